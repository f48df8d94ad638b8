/*
 * Edits one flex characteristic's value as plain text: setFlexObject shows a value, and
 * getFlexObject builds a new FlexObject from the text, tagged with the characteristic's datatype.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;

/**
 * Text field for a flex characteristic of the string datatype.
 */
public class JFlexStringTextField extends JABSStringTextField implements IFlexField {

	private final Characteristic characteristic;

	public JFlexStringTextField(Characteristic characteristic, int columns) {
		super(columns);
		this.characteristic = characteristic;
	}

	public void setFlexObject(FlexObject flexObject) {
		// A null object or a null value shows an empty field.
		setText(flexObject == null || flexObject.getValue() == null ? "" : flexObject.getValue().toString());
	}

	public FlexObject getFlexObject() {
		FlexObject flexObject = new FlexObject();
		flexObject.setDatatype(characteristic.getDatatype());
		// The text is stored unparsed as a String, so an empty field gives an empty value rather
		// than null.
		flexObject.setValue(getText());
		return flexObject;
	}

	public boolean isForCharacteristic(Characteristic c) {
		return characteristic != null && characteristic.equals(c);
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}
}
