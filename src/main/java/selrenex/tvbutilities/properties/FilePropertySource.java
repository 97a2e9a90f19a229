package selrenex.tvbutilities.properties;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Class that implements a PropertySource storing properties in a java.util.Properties file
 */
public class FilePropertySource extends PropertySource {

	/**
	 * If null, every get returns its default, every set is ignored and the key enumeration is
	 * empty.
	 */
	private Properties props = null;

	/**
	 * Creates a new instance of this properties
	 * 
	 * @param props
	 *            the properties of the source to be used
	 */
	public FilePropertySource(Properties props) {
		this.props = props;
	}

	/**
	 * Retrieves the Font property defined by a base key. Font property are
	 * formed by get/setStringProperty for size, name and style:<br>
	 * - basekey + ".style" = 0 (NORMAL) 1 (BOLD) 2 (ITALIC) 3 (BOLDITALIC)<br>
	 * - basekey + ".name" = String<br>
	 * - basekey + ".size" = int<br>
	 * 
	 * @param basekey
	 *            the key of this property
	 * @param defaultvalue
	 *            the default value of this property
	 * @return the property value
	 */
	public Font getFontProperty(String basekey, Font defaultvalue) {
		if (props == null) {
			return defaultvalue;
		}
		// Without a default, the font is style 0 (plain) with size 8 and an empty name.
		int style = (defaultvalue != null) ? defaultvalue.getStyle() : 0;
		String name = (defaultvalue != null) ? defaultvalue.getName() : "";
		int size = (defaultvalue != null) ? defaultvalue.getSize() : 8;

		// Each part is read separately, and a missing key keeps the default's part. For example, a
		// default Dialog bold 10 with only ".size"=12 stored gives Dialog bold 12.
		style = getIntProperty(basekey + ".style", style);
		name = getProperty(basekey + ".name", name);
		size = getIntProperty(basekey + ".size", size);

		return new Font(name, style, size);
	}

	/**
	 * sets a font property defined by a base key. Font property are formed by
	 * get/setStringProperty for size, name and style:<br>
	 * - basekey + ".style" = 0 (NORMAL) 1 (BOLD) 2 (ITALIC) 3 (BOLDITALIC)<br>
	 * - basekey + ".name" = String<br>
	 * - basekey + ".size" = int<br>
	 * 
	 * @param basekey
	 *            the key of this property
	 * @param value
	 *            the new value of this property
	 */
	public void setFontProperty(String basekey, Font value) {
		if (props == null) {
			return;
		}

		// value must not be null. For base key "title" this writes title.style, title.name and
		// title.size.
		setIntProperty(basekey + ".style", value.getStyle());
		setProperty(basekey + ".name", value.getName());
		setIntProperty(basekey + ".size", value.getSize());
	}

	/**
	 * Sets a property with the given key or removes the key and its
	 * corresponding property
	 * 
	 * @param key
	 *            the key that will be linked to the property
	 * @param value
	 *            the value to be stored as property (<code>null</code> to
	 *            remove it)
	 */
	public String setProperty(String key, String value) {
		if (props == null) {
			return null;
		}
		// A null value removes the key. Either way, the previous value or null is returned.
		if (value == null) {
			// Properties is a Hashtable, so a non-String value put there directly makes this cast
			// throw ClassCastException.
			return (String) props.remove(key);
		}

		return (String) props.setProperty(key, value);
	}

	/**
	 * Gets the property with the specified key in this poperty list. If the key
	 * is not found in this property list, the default property list and its
	 * defaults, recursively, are then checked. The method returns the default
	 * value argument if the property is not found.
	 * 
	 * @param key
	 *            the hashtable key.
	 * @param defaultvalue
	 *            a default value.
	 * @return the value in this property list with the specified key value.
	 * @see java.util.Properties
	 */
	public String getProperty(String key, String defaultvalue) {
		if (props == null) {
			return defaultvalue;
		}
		// Properties.getProperty also checks its defaults list, and returns null for non-String
		// values, which then yields defaultvalue.
		String result = props.getProperty(key);
		if (result == null) {
			return defaultvalue;
		}
		return result;
	}

	/**
	 * Retrieves the enumeration of all property keys
	 * 
	 * @return the enumeration of all property key
	 */
	public Enumeration getPropertyKeys() {
		if (props != null) {
			// Keys held only in the defaults list of the Properties are not enumerated.
			return props.keys();
		} else {
			return new Enumeration() {
				public boolean hasMoreElements() {
					return false;
				}

				public Object nextElement() {
					return null;
				}
			};
		}
	}

	/**
	 * Retrieves the properties
	 * 
	 * @return the properties of this source
	 */
	public Map getProperties() {
		// Returns the live Properties object, not a copy; this may be null.
		return props;
	}

}
