/*
 * Property source that stores nothing: each getter returns the default it is given, each setter
 * discards its value, and the key enumeration is empty. Properties built on it act as in-memory
 * values that start at their defaults.
 */
package selrenex.tvbutilities.properties;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

/**
 * Class that implements a PropertySource without storing any properties
 */
public class DummyPropertySource extends PropertySource {

	public String setProperty(String key, String value) {
		// Returns null because no previous value exists.
		return null;
	}

	public String getProperty(String key, String defaultvalue) {
		return defaultvalue;
	}

	public Enumeration getPropertyKeys() {
		return new Enumeration() {
			// Reports no keys, so callers that check hasMoreElements never reach nextElement.
			public boolean hasMoreElements() {
				return false;
			}

			public Object nextElement() {
				return null;
			}
		};
	}

	public Font getFontProperty(String basekey, Font defaultvalue) {
		return defaultvalue;
	}

	public void setFontProperty(String basekey, Font value) {
	}

	public boolean getBoolProperty(String key, boolean defaultval) {
		return defaultval;
	}

	public Color getColorProperty(String key, Color defaultValue) {
		return defaultValue;
	}

	public float getFloatProperty(String key, float defaultval) {
		return defaultval;
	}

	public int[] getIntArrayProperty(String key, int[] defaultValue) {
		return defaultValue;
	}

	public int getIntProperty(String key, int defaultValue) {
		return defaultValue;
	}

	public long getLongProperty(String key, long defaultval) {
		return defaultval;
	}

	/**
	 * Setters keep nothing, so a fresh read returns the default again; only a property object's
	 * own cached value persists.
	 */
	public void setBoolProperty(String key, boolean value) {
	}

	public void setColorProperty(String key, Color color) {
	}

	public void setFloatProperty(String key, float value) {
	}

	public void setIntArrayProperty(String key, int[] value) {
	}

	public void setIntProperty(String key, int value) {
	}

	public void setLongProperty(String key, long value) {
	}

}
