package selrenex.tvbutilities.properties;

/**
 * Class for handling properties with controlling parameter. This parameter is
 * stored as boolean property. Usualy a set of properties (check box + element)
 */
public class ConditionalProperty extends Property {

	private String condkey;
	private boolean cond = false;
	private boolean defaultcond;
	private boolean loaded = false;

	/**
	 * Creates a new {@link ConditionalProperty}, the controlling parameter is
	 * always true
	 * 
	 * @param props
	 */
	ConditionalProperty(PropertySource props) {
		// Without a condition key, the condition starts true and is never written to the source.
		super(props);
		condkey = null;
		defaultcond = true;
		cond = true;
	}

	/**
	 * Creates a new {@link ConditionalProperty}
	 * 
	 * @param condkey
	 * @param defaultcond
	 */
	ConditionalProperty(PropertySource props, String condkey, boolean defaultcond) {
		super(props);
		this.condkey = condkey;
		this.defaultcond = defaultcond;
	}

	private void load() {
		if (condkey != null) {
			cond = getBoolProperty(condkey, defaultcond);
		} else {
			// Without a key, loading always yields true.
			cond = true;
		}
		loaded = true;
	}

	/**
	 * sets the condition und save it in case of a available key
	 * 
	 * @param cond
	 */
	public void setCondition(boolean cond) {
		setCondition(cond, true);
	}

	/**
	 * sets the condition und save it in case of a available key
	 * 
	 * @param cond
	 */
	public void setCondition(boolean cond, boolean fireNofiy) {
		// An unchanged value causes neither a write nor an event.
		if (condition() == cond) {
			return;
		}
		this.cond = cond;
		if (condkey != null) {
			this.cond = cond;
			setBoolProperty(condkey, cond);
		}
		this.loaded = true;
		// Passing false lets ColorProperty and FontProperty change the condition and the value
		// with a single event.
		if (fireNofiy) {
			fireChanged();
		}
	}

	public boolean condition() {
		if (!loaded) {
			load();
		}
		return cond;
	}

	public boolean useCondition() {
		if (condkey != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * set this conditional Property by copy
	 */
	public void setCondition(ConditionalProperty src) {
		setCondition(src, true);
	}

	/**
	 * set this conditional Property by copy
	 */
	public void setCondition(ConditionalProperty src, boolean fireNofiy) {
		// Loads src first, so its stored condition is what gets copied.
		if (!src.loaded) {
			src.load();
		}
		this.condkey = src.condkey;
		this.defaultcond = src.defaultcond;
		// Only when there is a key is src's condition taken over and written. Without a key, this
		// property keeps its own condition.
		if (condkey != null) {
			setBoolProperty(condkey, cond = src.cond);
		}
		this.loaded = true;
		if (fireNofiy) {
			fireChanged();
		}
	}

	/**
	 * Restores only the condition. ColorProperty and FontProperty keep their values on reset.
	 */
	public void reset() {
		setCondition(defaultcond);
	}

}
