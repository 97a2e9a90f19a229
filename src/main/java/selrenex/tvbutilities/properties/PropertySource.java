package selrenex.tvbutilities.properties;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a Property Source implemented as an map from string-typed property
 * names to string-typed property values. Methods are provided for storing and
 * retrieving more complex values like boolean, float and integer -array.
 */

public abstract class PropertySource {

	/**
	 * Parse the string representation of an integer obtained from a property
	 * file. If it cannot be converted, the default value is returned.
	 */
	public static int convStringToInt(final String val, final int defaultValue) {
		try {
			// Null and empty strings fall back to the default before parsing is tried.
			if (val == null || val.length() == 0) {
				return defaultValue;
			}

			return Integer.parseInt(val);
		} catch (final NumberFormatException nfe) {
			return defaultValue;
		}
	}

	public static String convIntToString(final int value) {
		return Integer.toString(value);
	}

	/**
	 * Parse the string representation of an integer array obtained from a
	 * property file. If it cannot be converted, the default value is returned.
	 */
	public static int[] convStringToIntArray(final String val,
			final int[] defaultValue) {
		if (val == null || val.trim().length() < 2) {
			return defaultValue;
		}
		final Vector numbers = new Vector();
		// strip the enclosing brackets
		final String inner = val.trim().substring(1, val.trim().length() - 1);
		try {
			String[] array;
			array = inner.split(",");
			int i;
			for (i = 0; i < array.length; i++) {
				array[i] = array[i].trim();
				// Empty pieces are skipped, so "[]" yields an empty array and "[1,,2]" yields {1,
				// 2}.
				if (array[i].length() > 0) {
					numbers.add(new Integer(array[i]));
				}
			}
			final int[] result = new int[numbers.size()];
			for (i = 0; i < result.length; i++) {
				result[i] = ((Integer) numbers.get(i)).intValue();
			}
			return result;
		} catch (final NumberFormatException nfe) {
			return defaultValue;
		}
	}

	public static String convIntArrayToString(final int[] value) {
		return Arrays.toString(value);
	}

	/**
	 * Replace all newlines with the string \n
	 * 
	 * @param s
	 */
	public static String mask(String s) {
		s = s.replace("\n", "\\n");
		return s;
	}

	/**
	 * Replace all the string \n with a newline (\n)
	 * 
	 * @param s
	 */
	public static String unmask(String s) {
		s = s.replace("\\n", "\n");
		return s;
	}

	/**
	 * Join the masked strings with newlines. An empty array gives null.
	 */
	public static String convStringArrayToString(final String[] value) {
		// An empty array is written as null, which reads back as the default rather than as an
		// empty array.
		if (value.length == 0) {
			return null;
		}
		final StringBuffer sb = new StringBuffer();
		// Elements are joined with newlines after masking, so {"a", "b\nc"} becomes "a\nb\\nc" and
		// splits back into the same two elements.
		for (int i = 0; i < value.length - 1; i++) {
			sb.append(mask(value[i]));
			sb.append("\n");
		}
		// write out last element w/o a trailing \n:
		sb.append(mask(value[value.length - 1]));
		return sb.toString();

	}

	/**
	 * Split a newline separated string into its unmasked parts. If value is
	 * null, the default value is returned.
	 */
	public static String[] convStringToStringArray(final String value,
			final String[] defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// String.split drops trailing empty strings, so trailing empty elements are lost on
		// reading back.
		final String[] array = value.split("\n");
		for (int i = 0; i < array.length; i++) {
			array[i] = unmask(array[i]);
		}
		return array;
	}

	public static String convBoolToString(final boolean value) {
		return value ? "true" : "false";
	}

	public static boolean convStringToBool(final String value,
			final boolean defaultval) {
		boolean result = defaultval;
		if (value != null) {
			// Any non-null text other than "true" in any case yields false, not the default.
			result = value.trim().equalsIgnoreCase("true");
		}
		return result;
	}

	public static String convFloatToString(final float value) {
		return Float.toString(value);
	}

	public static float convStringToFloat(final String value,
			final float defaultval) {
		float result = defaultval;
		if (value != null) {
			try {
				result = Float.parseFloat(value);
			} catch (final NumberFormatException e) {
			}
		}
		return result;
	}



	public static String convLongToString(final long value) {
		return Long.toString(value);
	}

	public static long convStringToLong(final String value, final long defaultval) {
		long result = defaultval;
		if (value != null) {
			try {
				result = Long.parseLong(value);
			} catch (final NumberFormatException e) {
			}
		}
		return result;
	}



	public static Color convStringToColor(final String val,
			final Color defaultValue) {
		if (val == null || val.trim().length() < 2) {
			return defaultValue;
		}
		final Vector numbers = new Vector();
		// strip the enclosing parentheses
		final String inner = val.trim().substring(1, val.trim().length() - 1);
		try {
			String[] array;
			array = inner.split(",");
			int i;
			for (i = 0; i < array.length; i++) {
				array[i] = array[i].trim();
				if (array[i].length() > 0) {
					numbers.add(new Integer(array[i]));
				}
			}
			// Fewer than three numbers or values outside 0..255 give the default below.
			final int r = ((Integer) numbers.get(0)).intValue();
			final int g = ((Integer) numbers.get(1)).intValue();
			final int b = ((Integer) numbers.get(2)).intValue();
			final int a = numbers.size() > 3 ? ((Integer) numbers.get(3)).intValue()
					: 255;
			return new Color(r, g, b, a);
		} catch (final IllegalArgumentException | IndexOutOfBoundsException nfe) {
			return defaultValue;
		}
	}

	public static String convColorToString(final Color color) {
		if (color == null) {
			return null;
		}
		// Alpha is always written, so the stored form always has four components.
		return new StringBuffer("(").append(color.getRed()).append(",").append(
				color.getGreen()).append(",").append(color.getBlue()).append(
				",").append(color.getAlpha()).append(")").toString();
	}

	/**
	 * Get the value of an integer-property if it exists. Otherwise return the
	 * parameter defaultValue.
	 * 
	 * @param key
	 *            the key whose associated integer value is to be returned.
	 * @param defaultValue
	 *            the value to return if either the key is undefined or its
	 *            associated value is not an integer.
	 * @return the integer-separated version of the specified keys value , if
	 *         possible; returns defaultValue otherwise.
	 */
	public int getIntProperty(final String key, final int defaultValue) {
		return convStringToInt(getProperty(key, null), defaultValue);
	}

	// -------write-out-------------

	/**
	 * set the new value if a integer property.
	 */
	public void setIntProperty(final String key, final int value) {
		setProperty(key, convIntToString(value));
	}

	/**
	 * set the new value if a integer array property.
	 */
	public void setIntArrayProperty(final String key, final int[] value) {
		setProperty(key, convIntArrayToString(value));
	}

	/**
	 * @return the array of integers if key maps to a integer array-property.
	 *         Otherwise the defaultValue is returned.
	 */
	public int[] getIntArrayProperty(final String key, final int[] defaultValue) {
		return convStringToIntArray(getProperty(key, null), defaultValue);
	}

	public void setStringArrayProperty(final String key, final String[] value) {
		setProperty(key, convStringArrayToString(value));
	}

	public String[] getStringArrayProperty(final String key,
			final String[] defaultValue) {
		return convStringToStringArray(getProperty(key, null), defaultValue);
	}

	public void setBoolProperty(final String key, final boolean value) {
		setProperty(key, convBoolToString(value));
	}

	/**
	 * @return the boolean-value described by the property defined by key.
	 *         Otherwise the default value is returned.
	 */
	public boolean getBoolProperty(final String key, final boolean defaultval) {
		return convStringToBool(getProperty(key, null), defaultval);
	}

	/**
	 * float versions of read/write methods
	 */
	public void setFloatProperty(final String key, final float value) {
		setProperty(key, convFloatToString(value));
	}

	public float getFloatProperty(final String key, final float defaultval) {
		return convStringToFloat(getProperty(key, null), defaultval);
	}

	/**
	 * long versions of read/write methods
	 */
	public void setLongProperty(final String key, final long value) {
		setProperty(key, convLongToString(value));
	}

	public long getLongProperty(final String key, final long defaultval) {
		return convStringToLong(getProperty(key, null), defaultval);
	}

	/**
	 * Set the value associated with key to the given value
	 */
	public abstract String setProperty(String key, String value);

	/**
	 * Get the property value for the given key, or if unset the specified
	 * default value
	 */
	public abstract String getProperty(String key, String defaultValue);

	/**
	 * @return an string-enumeration over all property keys.
	 */
	public abstract Enumeration getPropertyKeys();

	public Color getColorProperty(final String key, final Color defaultValue) {
		return convStringToColor(getProperty(key, null), defaultValue);
	}

	public void setColorProperty(final String key, final Color color) {
		setProperty(key, convColorToString(color));
	}

	/**
	 * Helper method for getting and setting font-properties
	 * 
	 * @param key
	 * @param defaultValue
	 *            may be null
	 */
	public abstract Font getFontProperty(String key, Font defaultValue);

	public abstract void setFontProperty(String key, Font value);




}
