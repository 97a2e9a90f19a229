/*
 * Font setting with an optional enabling condition, stored through the source's font methods under
 * a base key; a null value means not loaded, so getFont reads it, with the default as fallback, on
 * first use.
 */
package selrenex.tvbutilities.properties;

import java.awt.Font;

public class FontProperty extends ConditionalProperty {

	private String basekey;
	private Font value = null;
	private Font defaultvalue;

	public FontProperty(PropertySource props, FontProperty src) {
		super(props);
		setFont(src);
	}

	public FontProperty(PropertySource props, String basekey, Font defaultvalue) {
		super(props);
		this.basekey = basekey;
		this.defaultvalue = defaultvalue;
	}

	public FontProperty(PropertySource props, String basekey, Font defaultvalue, String padkey,
			boolean padvalue) {
		super(props, padkey, padvalue);
		this.basekey = basekey;
		this.defaultvalue = defaultvalue;
	}

	public void setFont(FontProperty src) {
		super.setCondition(src, false);
		if (src.value == null) {
			src.load();
		}
		this.basekey = src.basekey;
		this.defaultvalue = src.defaultvalue;
		// Ending in setFont(Font) writes the copied font under the copied key and fires a single
		// change.
		setFont(src.value);
	}

	private void load() {
		this.value = getFontProperty(basekey, defaultvalue);
	}

	public Font getFont() {
		if (value == null) {
			load();
		}
		return value;
	}

	public void setFont(boolean padEnable, Font f) {
		setCondition(padEnable, false);
		setFont(f);
	}

	public void setFont(Font f) {
		value = f;
		setFontProperty(basekey, f);
		fireChanged();
	}

}
