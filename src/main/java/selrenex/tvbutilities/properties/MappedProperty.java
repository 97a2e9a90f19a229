package selrenex.tvbutilities.properties;

import java.util.Vector;

/**
 * Abstract Class to Map a Property
 */
public abstract class MappedProperty extends Property {

	public MappedProperty(PropertySource props) {
		super(props);
	}

	/**
	 * @return the actual mapped value of this property
	 */
	public abstract String get();

	/**
	 * set the mapped value; the underlying property gets the corresponding
	 * source value
	 * 
	 * @param value
	 */
	public abstract void set(String value);

	/**
	 * set can map back only strings taken from this list.
	 */
	public abstract Vector getMappedValues();

}
