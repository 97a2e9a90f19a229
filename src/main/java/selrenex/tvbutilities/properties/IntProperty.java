package selrenex.tvbutilities.properties;

public class IntProperty extends Property {

	String key;
	int value = 0;
	int defaultvalue;
	boolean loaded = false;

	/**
	 * Creates a new instance of this property modeled by another
	 * 
	 * @param src
	 *            Property to take values from
	 */
	public IntProperty(PropertySource props, IntProperty src) {
		super(props);
		// Writes src's value into the new source under src's key and fires a change event.
		setInt(src);
	}

	/**
	 * Creates a new instance of this property without an IO (neither load or
	 * save will work)
	 * 
	 * @param value
	 *            the actual value of this property
	 * @param defaultValue
	 *            the default value of this property
	 */
	public IntProperty(int value, int defaultValue) {
		// Marked loaded with no source, so getInt never reads.
		super(null);
		this.key = null;
		this.value = value;
		this.defaultvalue = defaultValue;
		this.loaded = true;
	}

	/**
	 * Creates a new {@link IntProperty}
	 */
	public IntProperty(PropertySource props, String key, int defaultvalue) {
		super(props);
		this.key = key;
		this.defaultvalue = defaultvalue;
	}

	private void load() {
		value = getIntProperty(key, defaultvalue);
		loaded = true;
	}

	public void setInt(IntProperty src) {
		if (!src.loaded) {
			src.load();
		}
		this.key = src.key;
		this.defaultvalue = src.defaultvalue;
		// Marked loaded before setInt, so the copied value is never overwritten by a later load.
		loaded = true;
		setInt(src.value);
	}

	public int getInt() {
		if (!loaded) {
			load();
		}
		return value;
	}

	public void setInt(int v) {
		this.value = v;
		// Writes and fires even when the value is unchanged.
		setIntProperty(key, v);
		fireChanged();
	}

	public void reset() {
		// The default is also written to the source.
		setInt(defaultvalue);
	}

}
