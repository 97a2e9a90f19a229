/*
 * Shows a StringProperty as other strings through a replaceable lookup map and its reverse; get
 * maps the stored string for display, set maps a display string back and stores it, and source
 * changes are forwarded as this property's changes.
 */
package selrenex.tvbutilities.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MappedStringProperty extends MappedProperty {

	StringProperty src;

	HashMap srcToMapped;

	HashMap mappedToSrc;

	public MappedStringProperty(PropertySource props, StringProperty src, HashMap srcToMapped) {
		super(props);
		this.src = src;
		setMapper(srcToMapped);
	}

	public void setMapper(HashMap srcToMapped) {
		this.srcToMapped = srcToMapped;
		// The listener on src is added on the first call only. Unlike the object variant, setMapper
		// fires no event itself.
		if (mappedToSrc == null) {
			src.addListener(new Listener() {

				public void changedProperty(Property p) {
					fireChanged();
				}
			});
		}

		Iterator it = srcToMapped.keySet().iterator();
		// The reverse map is rebuilt from scratch so no entries of a previous mapping remain.
		mappedToSrc = new HashMap();
		while (it.hasNext()) {
			String k = (String) it.next();
			String v = (String) srcToMapped.get(k);
			mappedToSrc.put(v, k);
		}
	}

	public void reset() {
		src.reset();
	}

	public String get() {
		String s = src.get();
		return (String) srcToMapped.get(s);
	}

	public void set(String v) {
		// Example: with the map {"0" to "Off"}, set("Off") stores "0" into the source.
		String s = (String) mappedToSrc.get(v);
		src.set(s);
	}

	public Vector getMappedValues() {
		return new Vector(srcToMapped.values());
	}

}
