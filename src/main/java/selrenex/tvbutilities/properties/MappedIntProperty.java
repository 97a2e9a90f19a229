/*
 * Presents an IntProperty as strings through an Integer-to-String map plus a reverse map that lets
 * set turn a string back into an int; changes of the int property are passed on as this property's
 * changes.
 */
package selrenex.tvbutilities.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MappedIntProperty extends MappedProperty {

	IntProperty src;

	HashMap srcToMapped;

	HashMap mappedToSrc;

	public MappedIntProperty(PropertySource props, IntProperty src, HashMap srcToMapped) {
		super(props);
		this.srcToMapped = srcToMapped;
		this.src = src;
		src.addListener(new Listener() {

			public void changedProperty(Property p) {
				fireChanged();
			}
		});

		// If two keys share a string, the reverse map keeps whichever key the iteration reaches
		// last.
		Iterator it = srcToMapped.keySet().iterator();
		mappedToSrc = new HashMap();
		while (it.hasNext()) {
			Integer i = (Integer) it.next();
			String v = (String) srcToMapped.get(i);
			mappedToSrc.put(v, i);
		}
	}

	public void reset() {
		src.reset();
	}

	public String get() {
		Integer i = new Integer(src.getInt());
		return (String) srcToMapped.get(i);
	}

	public void set(String v) {
		Integer i = (Integer) mappedToSrc.get(v);
		src.setInt(i.intValue());
	}

	public Vector getMappedValues() {
		return new Vector(srcToMapped.values());
	}

}
