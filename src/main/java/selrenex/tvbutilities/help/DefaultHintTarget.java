/*
 * Holds a hint URL that falls back to a default and tells registered HintTargetListeners when it
 * changes; fireChangedHintTarget stores the new URL, then hands each listener the URL that
 * getHintTargetUrl resolves.
 */
package selrenex.tvbutilities.help;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

public class DefaultHintTarget implements HintTarget {

	Vector hintTargetListeners = new Vector();

	URL defaulthinturl = null;

	URL hinturl = null;

	HintTarget target = null;

	public DefaultHintTarget(URL defaulthinturl) {
		this(null, defaulthinturl);
	}

	public DefaultHintTarget(HintTarget target, URL defaulthinturl) {
		this.target = (target == null) ? this : target;
		this.defaulthinturl = defaulthinturl;
		this.hinturl = defaulthinturl;
	}

	public void addHintTargetListener(HintTargetListener l) {
		hintTargetListeners.add(l);
	}

	public void removeHintTargetListener(HintTargetListener l) {
		hintTargetListeners.remove(l);
	}

	public URL getHintTargetUrl() {
		return (hinturl != null) ? hinturl : defaulthinturl;
	}

	/**
	 * fire the event telling the Target of this HintTarget has changed.
	 * @param url the changed HintTarget Target
	 */
	public void fireChangedHintTarget(URL url) {
		this.hinturl = url;
		// Iterating a copy lets a listener add or remove listeners during notification without
		// disturbing this loop; passing null makes listeners receive the default URL.
		for (Iterator it = new Vector(hintTargetListeners).iterator(); it.hasNext();) {
			HintTargetListener l = (HintTargetListener) it.next();
			l.changedHintTarget(this, getHintTargetUrl());
		}
	}

}
