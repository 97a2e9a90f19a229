package selrenex.tvbutilities.properties;

/**
 * Object property whose value is neither loaded from nor saved to its
 * property source.
 */
public class VoltileObjectProperty extends ObjectProperty {
	public VoltileObjectProperty(final PropertySource props,
			final VoltileObjectProperty src) {
		super(props, src);
	}

	public VoltileObjectProperty(final PropertySource props, final String key,
			final Object defaultvalue) {
		super(props, key, defaultvalue);
	}

	public VoltileObjectProperty(final Object value,
			final Object defaultvalue) {
		super(value, defaultvalue);
	}

	/**
	 * Empty load() leaves the value null until set, so get() returns null rather than the default.
	 */
	@Override
	protected void load() {
	}

	/**
	 * Empty save() keeps changes in memory only, while listeners are still notified by set().
	 */
	@Override
	protected void save() {
	}
}
