package obvatia.swing.calendar;

import java.util.EventObject;

/**
 * The date of a date field changed; the values are Calendars, null for an empty field.
 */
public class DateChangeEvent extends EventObject {

	private final Object oldValue;
	private final Object newValue;

	public DateChangeEvent(Object source, Object oldValue, Object newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
