package selrenex.tvbutilities.properties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Propertys can depend on a key into a property source. either to load its
 * initial value (when first calling get()) or to save any changes (on calling
 * set())
 * 
 * Whenever using a internal mapping, you must only modify the external
 * representation, i.e. the map this property was constructed with or the arrays
 * passed to get(), set() or setUnmapped() to keep consistent with the internal
 * mapped representation
 */
public class StringArrayProperty extends Property {
	String key;
	String[] value = null;
	String[] unmapped = null;
	String[] defaultvalue = null;
	HashMap srcToMapped = null;
	HashMap mappedToSrc = null;

	public StringArrayProperty(final PropertySource props,
			final StringArrayProperty src) {
		super(props);
		set(src);
	}

	public StringArrayProperty(final PropertySource props, final String key,
			final String[] defaultvalue, final HashMap srcToMapped) {
		super(props);
		this.key = key;
		setMapper(srcToMapped);
		this.defaultvalue = defaultvalue;
	}

	public StringArrayProperty(final String[] value,
			final String[] defaultvalue, final HashMap srcToMapped) {
		super(null);
		this.key = null;
		this.value = value;
		setMapper(srcToMapped);
		this.defaultvalue = defaultvalue;
	}

	private void load() {
		this.value = getStringArrayProperty(this.key, this.defaultvalue);
		// The source holds the unmapped entries, mapped here; the default is mapped already.
		if (this.srcToMapped != null && this.value != this.defaultvalue) {
			this.unmapped = this.value;
			this.value = new String[this.unmapped.length];
			for (int i = 0; i < this.value.length; i++) {
				this.value[i] = (String) this.srcToMapped.get(this.unmapped[i]);
			}
		}
	}

	public String[] get() {
		if (this.value == null) {
			load();
		}
		return this.value;
	}

	public void set(final String[] v) {
		// Arrays.equals compares element by element, so an equal copy causes no write and no
		// notification.
		if (Arrays.equals(v, this.value)) {
			return;
		}
		// Each mapped value is translated back through the reverse map; values missing from the
		// map become null entries.
		if (this.srcToMapped != null) {
			// Passing null here, as reset() does when the default is null, throws
			// NullPointerException.
			this.unmapped = new String[v.length];
			for (int i = 0; i < v.length; i++) {
				this.unmapped[i] = (String) this.mappedToSrc.get(v[i]);
			}
			this.value = v;

			setStringArrayProperty(key, this.unmapped);
		} else {
			this.unmapped = null;
			this.value = v;
			setStringArrayProperty(this.key, this.value);

		}
		fireChanged();
	}

	public String[] getUnmapped() {
		return this.unmapped;
	}

	/**
	 * The mapper is copied into fresh maps, so later changes to src's maps do not reach this
	 * property; the current value is written to this property's own source.
	 */
	public void set(final StringArrayProperty src) {

		this.key = src.key;
		this.value = src.get();
		this.unmapped = src.unmapped;
		this.defaultvalue = src.defaultvalue;

		// Without a mapper in src, this property keeps whatever maps it had before.
		if (src.srcToMapped != null) {
			this.srcToMapped = new HashMap();
			this.srcToMapped.putAll(src.srcToMapped);
			this.mappedToSrc = new HashMap();
			this.mappedToSrc.putAll(src.mappedToSrc);

			setStringArrayProperty(key, this.unmapped);
		} else {
			setStringArrayProperty(key, this.value);
		}
		fireChanged();
	}

	@Override
	public void reset() {
		set(this.defaultvalue);
	}

	/**
	 * Stores the mapping and builds its reverse.
	 * @param srcToMapped
	 */
	private void setMapper(final HashMap srcToMapped) {
		// The reverse map keeps only one key per value; if two keys map to the same value, the one
		// iterated last wins.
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
	 * Requires a mapper; keys that are missing from it become null entries in the mapped value.
	 */
	public void setUnmapped(final String[] src) {
		final String[] v = new String[src.length];

		for (int i = 0; i < v.length; i++) {
			v[i] = (String) this.srcToMapped.get(src[i]);
		}

		if (Arrays.equals(v, this.value)) {
			return;
		}

		this.unmapped = src;
		this.value = v;

		setStringArrayProperty(key, this.unmapped);

		fireChanged();
	}
}
