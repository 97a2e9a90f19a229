/*
 * Color setting with an optional enabling condition from ConditionalProperty; a null value field
 * means not yet loaded, so getColor reads from the source, with the default as fallback, on first
 * use.
 */
package selrenex.tvbutilities.properties;

import java.awt.Color;

public class ColorProperty extends ConditionalProperty {

	private String key;
	private Color value = null;
	private Color defaultvalue;

	/**
	 * Creates a new instance of ColorProperty
	 */
	public ColorProperty(PropertySource props, ColorProperty src) {
		super(props);
		setColor(src);
	}

	/**
	 * Creates a new instance of ColorProperty
	 */
	public ColorProperty(PropertySource props, String key, Color defaultvalue) {
		super(props);
		this.key = key;
		this.defaultvalue = defaultvalue;
	}

	/**
	 * Creates a new instance of ColorProperty
	 */
	public ColorProperty(PropertySource props, String key, Color defaultvalue, String padkey,
			boolean padvalue) {
		super(props, padkey, padvalue);
		this.key = key;
		this.defaultvalue = defaultvalue;

	}

	private void load() {
		this.value = getColorProperty(key, defaultvalue);
	}

	public Color getColor() {
		if (value == null) {
			load();
		}
		return value;
	}

	public void setColor(boolean padEnable, Color c) {
		// The condition changes without its own event; the single fireChanged below covers both.
		setCondition(padEnable, false);
		value = c;
		setColorProperty(key, c);
		fireChanged();
	}

	public void setColor(Color c) {
		value = c;
		setColorProperty(key, c);
		fireChanged();
	}

	public void setColor(ColorProperty src) {
		// Copies the source's condition, key and default, loading the source color first, then
		// writes that color under the copied key and fires once.
		super.setCondition(src, false);
		if (src.value == null) {
			src.load();
		}
		this.key = src.key;
		this.defaultvalue = src.defaultvalue;
		this.value = src.value;
		setColorProperty(key, value);
		fireChanged();
	}

}
