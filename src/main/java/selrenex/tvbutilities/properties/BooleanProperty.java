/*
 * Boolean setting stored under a key, read lazily from the property source on the first get with
 * the default as fallback; set writes through to the source and fires a change.
 */
package selrenex.tvbutilities.properties;

public class BooleanProperty extends Property {

	String key;
	boolean value = false;
	boolean defaultvalue;
	boolean loaded = false;

	public BooleanProperty(PropertySource props, String key, boolean defaultvalue) {
		super(props);
		this.key = key;
		this.defaultvalue = defaultvalue;
	}

	public BooleanProperty(PropertySource props, BooleanProperty src) {
		super(props);
		this.key = src.key;
		this.defaultvalue = src.defaultvalue;
		this.value = src.get();
		this.loaded = true;
	}

	/**
	 * Without a source or key the value starts loaded, so get never reads storage.
	 */
	public BooleanProperty(boolean value, boolean defaultvalue) {
		super(null);
		this.key = null;
		this.defaultvalue = defaultvalue;
		this.value = value;
		this.loaded = true;
	}

	private void load() {
		value = getBoolProperty(key, defaultvalue);
		loaded = true;
	}

	public boolean get() {
		if (!loaded) {
			load();
		}
		return value;
	}

	public void set(boolean v) {
		value = v;
		setBoolProperty(key, v);
		fireChanged();
	}

	public void reset() {
		set(defaultvalue);
	}

}
