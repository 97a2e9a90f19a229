/*
 * Keeps a string array in memory only, with an optional two-way mapping between source entries and
 * mapped strings. Mapped strings are held in value and their source entries in unmapped. set turns
 * mapped strings into source entries through the reverse map, while setUnmapped does the opposite
 * and also writes the mapped strings to the property source. Listeners are told only when the
 * mapped array actually changes.
 */
package selrenex.tvbutilities.properties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * String array property whose value is kept in memory and not loaded from
 * its property source.
 */
public class VoltileObjectArrayProperty extends Property {
	String key;
	String[] value = null;
	Object[] unmapped = null;
	String[] defaultvalue = null;
	HashMap srcToMapped = null;
	HashMap mappedToSrc = null;

	public VoltileObjectArrayProperty(final PropertySource props,
			final VoltileObjectArrayProperty src) {
		super(props);
		set(src);
	}

	public VoltileObjectArrayProperty(final PropertySource props,
			final String key, final String[] defaultvalue,
			final HashMap srcToMapped) {
		super(props);
		this.key = key;
		setMapper(srcToMapped);
		this.defaultvalue = defaultvalue;
	}

	public VoltileObjectArrayProperty(final String[] value,
			final String[] defaultvalue, final HashMap srcToMapped) {
		super(null);
		this.key = null;
		this.value = value;
		setMapper(srcToMapped);
		this.defaultvalue = defaultvalue;
	}

	private void load() {
	}

	public String[] get() {
		return this.value;
	}

	public void set(final String[] v) {
		if (Arrays.equals(v, this.value)) {
			return;
		}
		if (this.srcToMapped != null) {
			this.unmapped = new String[v.length];
			for (int i = 0; i < v.length; i++) {
				// Entries missing from the reverse map become null: with mapping {"a"->"A"},
				// set(["A","B"]) gives unmapped ["a", null].
				this.unmapped[i] = (String) this.mappedToSrc.get(v[i]);
			}
			this.value = v;
		} else {
			this.unmapped = null;
			this.value = v;
		}
		fireChanged();
	}

	public Object[] getUnmapped() {
		return this.unmapped;
	}

	public void set(final VoltileObjectArrayProperty src) {

		this.key = src.key;
		// Arrays are shared by reference with src, not copied.
		this.value = src.value;
		this.unmapped = src.unmapped;
		this.defaultvalue = src.defaultvalue;

		if (src.srcToMapped != null) {
			this.srcToMapped = new HashMap();
			this.srcToMapped.putAll(src.srcToMapped);
			this.mappedToSrc = new HashMap();
			this.mappedToSrc.putAll(src.mappedToSrc);
		}
		fireChanged();
	}

	/**
	 * The default counts as mapped strings, so with a mapping it is turned back into source
	 * entries.
	 */
	@Override
	public void reset() {
		set(this.defaultvalue);
	}

	/**
	 * When two keys map to the same value, the reverse map keeps whichever key is visited last.
	 */
	private void setMapper(final HashMap srcToMapped) {
		this.srcToMapped = srcToMapped;
		if (srcToMapped != null) {
			this.mappedToSrc = new HashMap();
			final Iterator it = srcToMapped.keySet().iterator();
			while (it.hasNext()) {
				final Object k = it.next();
				final Object v = srcToMapped.get(k);
				this.mappedToSrc.put(v, k);
			}
		} else {
			this.mappedToSrc = null;
		}
	}

	/**
	 * Needs a non-null mapping; unknown entries become null.
	 */
	public void setUnmapped(final Object[] src) {
		final String[] v = new String[src.length];

		for (int i = 0; i < v.length; i++) {
			v[i] = (String) this.srcToMapped.get(src[i]);
		}

		// The mapped results are compared, so different source arrays giving the same strings
		// change nothing.
		if (Arrays.equals(v, this.value)) {
			return;
		}

		this.unmapped = src;

		this.value = v;
		setStringArrayProperty(key, v);
		fireChanged();
	}
}
