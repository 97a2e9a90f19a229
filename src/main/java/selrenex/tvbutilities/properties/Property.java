package selrenex.tvbutilities.properties;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public abstract class Property {
	public interface Listener {
		void changedProperty(Property src);
	}

	private PropertySource src;

	Vector listener = new Vector();
	String name = "";

	public Property(final PropertySource src) {
		this.src = src;
	}

	public PropertySource getSource() {
		return this.src;
	}

	public void addListener(final Listener l) {
		this.listener.add(l);
	}

	public void removeListener(final Listener l) {
		this.listener.remove(l);
	}

	private boolean fireingChanged = false;

	/**
	 * The flag drops a nested fireChanged() raised by a listener on the same property, so a
	 * listener that calls set() cannot recurse without bound.
	 */
	protected synchronized void fireChanged() {
		if (this.fireingChanged) {
			return;
		}
		this.fireingChanged = true;
		// Listeners are notified from a copy, so one may add or remove listeners during the
		// callback without disturbing this iteration.
		final Iterator it = new Vector(this.listener).iterator();
		while (it.hasNext()) {
			final Listener l = (Listener) it.next();
			l.changedProperty(this);
		}
		// If a listener throws, this line is skipped and the flag stays true, silencing every
		// later notification.
		this.fireingChanged = false;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public abstract void reset();

	/**
	 * Get the value of an integer-property if it exists. Otherwise return the
	 * parameter defaultValue.
	 * 
	 * @param key
	 *            the key whose associated integer value is to be returned. This
	 *            value may be null or not defined
	 * @param defaultValue
	 *            the value to return if either the key is undefined or its
	 *            associated value is not an integer.
	 * @return the integer-separated version of the specified keys value , if
	 *         possible; returns defaultValue otherwise.
	 */
	public int getIntProperty(final String key, final int defaultValue) {
		// Every accessor below delegates to the source when there is one; with a null source,
		// getters return the default and setters do nothing.
		if (this.src != null) {
			return this.src.getIntProperty(key, defaultValue);
		}
		return defaultValue;
	}

	// -------write-out-------------

	/**
	 * set the new value if a integer property. Just no-op if src == null
	 */
	public void setIntProperty(final String key, final int value) {
		if (this.src != null) {
			this.src.setIntProperty(key, value);
		}
	}

	/**
	 * set the new value if a integer array property. Just no-op if src == null
	 */
	public void setIntArrayProperty(final String key, final int[] value) {
		if (this.src != null) {
			this.src.setIntArrayProperty(key, value);
		}
	}

	/**
	 * @return the array of integers if key maps to a integer array-property.
	 *         Otherwise the defaultValue is returned.
	 */
	public int[] getIntArrayProperty(final String key, final int[] defaultValue) {
		if (this.src != null) {
			return this.src.getIntArrayProperty(key, defaultValue);
		}
		return defaultValue;
	}

	public void setStringArrayProperty(final String key, final String[] value) {
		if (this.src != null) {
			this.src.setStringArrayProperty(key, value);
		}
	}

	public String[] getStringArrayProperty(final String key,
			final String[] defaultValue) {
		if (this.src != null) {
			return this.src.getStringArrayProperty(key, defaultValue);
		}
		return defaultValue;
	}

	public void setBoolProperty(final String key, final boolean value) {
		if (this.src != null) {
			this.src.setBoolProperty(key, value);
		}
	}

	/**
	 * @return the boolean-value described by the property defined by key.
	 *         Otherwise the default value is returned.
	 */
	public boolean getBoolProperty(final String key, final boolean defaultval) {
		if (this.src != null) {
			return this.src.getBoolProperty(key, defaultval);
		}
		return defaultval;
	}

	/**
	 * float versions of read/write methods
	 */
	public void setFloatProperty(final String key, final float value) {
		if (this.src != null) {
			this.src.setFloatProperty(key, value);
		}
	}

	public float getFloatProperty(final String key, final float defaultval) {
		if (this.src != null) {
			return this.src.getFloatProperty(key, defaultval);
		}
		return defaultval;
	}

	/**
	 * long versions of read/write methods
	 */
	public void setLongProperty(final String key, final long value) {
		if (this.src != null) {
			this.src.setLongProperty(key, value);
		}
	}

	public long getLongProperty(final String key, final long defaultval) {
		if (this.src != null) {
			return this.src.getLongProperty(key, defaultval);
		}
		return defaultval;
	}

	/**
	 * Set the value associated with key to the given value
	 */
	public String setProperty(final String key, final String value) {
		if (this.src != null) {
			return this.src.setProperty(key, value);
		}
		// With no source there is no previous value to report, so null is returned.
		return null;
	}

	/**
	 * Get the property value for the given key, or if unset the specified
	 * default value
	 */
	public String getProperty(final String key, final String defaultValue) {
		if (this.src != null) {
			return this.src.getProperty(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * @return an string-enumeration over all property keys.
	 */
	public Enumeration getPropertyKeys() {
		if (this.src != null) {
			return this.src.getPropertyKeys();
		}
		// An empty enumeration stands in for a missing source, so callers can loop without a null
		// check.
		return new Enumeration() {
			public boolean hasMoreElements() {
				return false;
			}

			public Object nextElement() {
				return null;
			}
		};
	}

	public Color getColorProperty(final String key, final Color defaultValue) {
		if (this.src != null) {
			return this.src.getColorProperty(key, defaultValue);
		}
		return defaultValue;
	}

	public void setColorProperty(final String key, final Color color) {
		if (this.src != null) {
			this.src.setColorProperty(key, color);
		}
	}

	/**
	 * Helper method for getting and setting font-properties
	 * 
	 * @param key
	 * @param defaultValue
	 *            may be null
	 */
	public Font getFontProperty(final String key, final Font defaultValue) {
		if (this.src != null) {
			return this.src.getFontProperty(key, defaultValue);
		}
		return defaultValue;
	}

	public void setFontProperty(final String key, final Font value) {
		if (this.src != null) {
			this.src.setFontProperty(key, value);
		}
	}

	/**
	 * Only bold and italic are carried into the style bits; the family and point size are read as
	 * stored in the style.
	 */
	public static Font getFontFromStyle(final Style style) {
		int s = Font.PLAIN;
		if (StyleConstants.isBold(style)) {
			s = s | Font.BOLD;
		}
		if (StyleConstants.isItalic(style)) {
			s = s | Font.ITALIC;
		}
		final String name = StyleConstants.getFontFamily(style);
		final int size = StyleConstants.getFontSize(style);

		return new Font(name, s, size);
	}

	/**
	 * The size of the font is not written to the style, so a round trip through getFontFromStyle
	 * keeps the style's previous size.
	 */
	public static void setFontForStyle(final Style style, final Font font) {
		StyleConstants.setFontFamily(style, font.getFamily());
		StyleConstants.setBold(style, font.isBold());
		StyleConstants.setItalic(style, font.isItalic());
	}
}
