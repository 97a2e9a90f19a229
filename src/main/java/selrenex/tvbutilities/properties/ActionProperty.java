package selrenex.tvbutilities.properties;

import java.awt.event.ActionEvent;

/**
 * This class is used to bind actions to menu items or buttons
 */
public abstract class ActionProperty extends Property {

	/**
	 * Creates a new instance of this type of property
	 */
	public ActionProperty() {
		// No property source is used; this property carries only the bound action, no stored
		// value.
		super(null);
	}

	/**
	 * Resets the status of this property (not functioning in this implementation)
	 */
	public void reset() {
	}

	/**
	 * Method that is called when the binded ActionEvent is performed
	 * 
	 * @param e
	 *            action performed
	 */
	public abstract void actionPerformed(ActionEvent e);

}
