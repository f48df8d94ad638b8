/*
 * Binds a flex characteristic's numeric value to a real-number text field: setFlexObject shows a
 * FlexObject's value or clears the field, and getFlexObject builds a fresh FlexObject carrying the
 * characteristic's datatype.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;

/**
 * Number field for a flex characteristic of datatype 1; an empty field gives no value.
 */
public class JFlexRealTextField extends JABSRealTextField implements IFlexField {

	private final Characteristic characteristic;

	public JFlexRealTextField(Characteristic characteristic, int columns, int decimals) {
		super(columns, decimals);
		this.characteristic = characteristic;
	}

	public void setFlexObject(FlexObject flexObject) {
		if (flexObject == null || flexObject.getValue() == null) {
			clearField();
		} else {
			// The stored value may be any Number; it is widened to double for display.
			setValue(((Number) flexObject.getValue()).doubleValue());
		}
	}

	public FlexObject getFlexObject() {
		FlexObject flexObject = new FlexObject();
		flexObject.setDatatype(characteristic.getDatatype());
		// Blank or whitespace-only text gives a null value instead of a number.
		flexObject.setValue(getText().trim().isEmpty() ? null : Double.valueOf(getValue()));
		return flexObject;
	}

	public boolean isForCharacteristic(Characteristic c) {
		return characteristic != null && characteristic.equals(c);
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}
}
