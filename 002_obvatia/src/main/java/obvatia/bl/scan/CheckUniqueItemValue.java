/*
 * Persistent object carrying one int value, zero until setValue stores another; nothing here
 * limits its range.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class CheckUniqueItemValue extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int value;

	public CheckUniqueItemValue() {
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
