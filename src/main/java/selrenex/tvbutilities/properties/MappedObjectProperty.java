/*
 * Shows an ObjectProperty as strings through a replaceable lookup map and its reverse; get maps
 * the source value, set maps back and stores into the source, and source changes are forwarded.
 */
package selrenex.tvbutilities.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MappedObjectProperty extends MappedProperty {

	ObjectProperty src;

	HashMap srcToMapped;

	HashMap mappedToSrc;

	public MappedObjectProperty(PropertySource props, ObjectProperty src, HashMap srcToMapped) {
		super(props);
		this.src = src;
		setMapper(srcToMapped);
	}

	public void setMapper(HashMap srcToMapped) {
		this.srcToMapped = srcToMapped;
		// The listener on src is added on the first call only, so a new mapping adds no second one.
		if (mappedToSrc == null) {
			src.addListener(new Listener() {
				public void changedProperty(Property p) {
					fireChanged();
				}
			});
		}
		Iterator it = srcToMapped.keySet().iterator();
		// Rebuilding from scratch drops entries of any earlier mapping; if two keys share a value,
		// the last one iterated wins.
		mappedToSrc = new HashMap();
		while (it.hasNext()) {
			Object k = it.next();
			Object v = srcToMapped.get(k);
			mappedToSrc.put(v, k);
		}
		// Lets listeners re-read the display string under the new mapping.
		fireChanged();
	}

	public void reset() {
		src.reset();
	}

	public String get() {
		Object s = src.get();
		return (String) srcToMapped.get(s);
	}

	public void set(String v) {
		Object s = mappedToSrc.get(v);
		src.set(s);
	}

	public Vector getMappedValues() {
		return new Vector(srcToMapped.values());
	}

}
