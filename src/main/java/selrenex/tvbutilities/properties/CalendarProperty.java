/*
 * Date-time setting held as epoch milliseconds and stored as a long under a key; the stored value
 * is read lazily on the first get, and every setter and reset writes the long back, marks it
 * loaded and fires a change.
 */
package selrenex.tvbutilities.properties;

import java.util.Calendar;
import java.util.Date;

public class CalendarProperty extends Property {

	private String key;
	private long value;
	private long defaultvalue;
	private boolean loaded = false;

	public CalendarProperty(PropertySource props, CalendarProperty src) {
		super(props);
		set(src);
	}

	public CalendarProperty(PropertySource props, String key, Calendar defaultvalue) {
		super(props);
		this.key = key;
		this.value = 0l;
		this.loaded = false;
		this.defaultvalue = defaultvalue.getTimeInMillis();
	}

	public CalendarProperty(Calendar value, Calendar defaultvalue) {
		super(null);
		key = null;
		this.value = value.getTimeInMillis();
		this.loaded = true;
		this.defaultvalue = defaultvalue.getTimeInMillis();
	}

	public void reset() {
		this.value = defaultvalue;
		setLongProperty(key, value);
		loaded = true;
		fireChanged();
	}

	private void load() {
		value = getLongProperty(key, defaultvalue);
		loaded = true;
	}

	public Calendar get() {
		if (!loaded) {
			load();
		}
		// A new Calendar is built on each call, so changing the returned object leaves the stored
		// value alone.
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(value);
		return result;
	}

	public void set(Calendar c) {
		this.value = c.getTimeInMillis();
		setLongProperty(key, value);
		loaded = true;
		fireChanged();
	}

	public void set(Date d) {
		this.value = d.getTime();
		setLongProperty(key, value);
		loaded = true;
		fireChanged();
	}

	/**
	 * Key and default are copied too, so this property then writes to the source's key; loading
	 * the source first copies its stored value rather than 0.
	 */
	public void set(CalendarProperty src) {
		if (!src.loaded) {
			src.load();
		}
		this.key = src.key;
		this.defaultvalue = src.defaultvalue;
		this.value = src.value;
		setLongProperty(key, value);
		loaded = true;
		fireChanged();
	}

}
