package selrenex.tvbutilities.properties;

/**
 * Propertys can depend on a key into a property source. either to load its
 * initial value (whn first calling get()) or to save any changes (on calling
 * set())
 */
public class StringProperty extends Property {
	String key;
	String value = null;
	String defaultvalue;

	public StringProperty(final PropertySource props, final StringProperty src) {
		super(props);
		set(src);

	}

	public StringProperty(final PropertySource props, final String key,
			final String defaultvalue) {
		super(props);
		this.key = key;
		this.defaultvalue = defaultvalue;
	}

	public StringProperty(final String value, final String defaultvalue) {
		super(null);
		this.key = null;
		this.value = value;
		this.defaultvalue = defaultvalue;
	}

	private void load() {
		this.value = getProperty(this.key, this.defaultvalue);
	}

	public String get() {
		if (this.value == null) {
			load();
		}
		return this.value;
	}

	public void set(final String v) {
		// A null argument throws NullPointerException, including from reset() when the default is
		// null.
		if (v.equals(this.value)) {
			return;
		}
		this.value = v;
		setProperty(key, v);
		fireChanged();
	}

	/**
	 * Takes src's value (read first if need be) and writes it to this property's source.
	 */
	public void set(final StringProperty src) {
		this.key = src.key;
		this.value = src.get();
		this.defaultvalue = src.defaultvalue;
		setProperty(this.key, this.value);
		fireChanged();
	}

	@Override
	public void reset() {
		set(this.defaultvalue);
	}

}
