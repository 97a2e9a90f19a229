package selrenex.tvbutilities.properties;

/**
 * Propertys can depend on a key into a property source. either to load its
 * initial value (whn first calling get()) or to save any changes (on calling
 * set())
 */
public abstract class ObjectProperty extends Property {
	String key;
	Object value = null;
	Object defaultvalue;

	public ObjectProperty(final PropertySource props, final ObjectProperty src) {
		super(props);
		this.key = src.key;
		this.value = src.value;
		this.defaultvalue = src.defaultvalue;

	}

	public ObjectProperty(final PropertySource props, final String key,
			final Object defaultvalue) {
		super(props);
		this.key = key;
		this.defaultvalue = defaultvalue;
	}

	/**
	 * Without a source, load() and save() in subclasses have nothing to read from or write to.
	 */
	public ObjectProperty(final Object value, final Object defaultvalue) {
		super(null);
		this.key = null;
		this.value = value;
		this.defaultvalue = defaultvalue;
	}

	protected abstract void load();

	protected abstract void save();

	/**
	 * A null value is treated as not yet loaded, so storing null makes the next get() call load()
	 * again.
	 */
	public Object get() {
		if (value == null) {
			load();
		}
		return value;
	}

	public void set(final Object v) {
		// Equal values (or both null) return early, so neither save() nor listeners run for a
		// no-op assignment.
		if (v == this.value || (v != null && v.equals(this.value))) {
			return;
		}
		this.value = v;
		save();
		fireChanged();
	}

	@Override
	public void reset() {
		set(this.defaultvalue);
	}
}
