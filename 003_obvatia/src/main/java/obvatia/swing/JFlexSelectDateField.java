/*
 * Binds a flex characteristic's date value to a date selection field: setFlexObject shows a
 * FlexObject's date or clears it, getFlexObject wraps the selected date in a fresh FlexObject
 * tagged with the characteristic's datatype, and isForCharacteristic matches the field to a
 * characteristic by equals.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;

import java.sql.Date;

/**
 * Date field for a flex characteristic of datatype 3.
 */
public class JFlexSelectDateField extends JABSSelectDateField implements IFlexField {

	private final Characteristic characteristic;

	public JFlexSelectDateField(Characteristic characteristic, int dateType, Date defaultDate,
			JABSPresentationObject parentPresObject, boolean useDateControl, boolean dateControlNotNull,
			boolean useAcceleratorKeys) {
		super(dateType, defaultDate, parentPresObject, useDateControl, dateControlNotNull, useAcceleratorKeys);
		this.characteristic = characteristic;
	}

	public void setFlexObject(FlexObject flexObject) {
		Object value = flexObject == null ? null : flexObject.getValue();
		// Any java.util.Date, such as a Timestamp, is turned into a java.sql.Date by its
		// millisecond time; a null FlexObject or value clears the date.
		setDate(value == null ? null : new Date(((java.util.Date) value).getTime()));
	}

	public FlexObject getFlexObject() {
		FlexObject flexObject = new FlexObject();
		flexObject.setDatatype(characteristic.getDatatype());
		flexObject.setValue(getDate());
		return flexObject;
	}

	/** shows the text as tool tip of the date */
	public void setToolTip(String text) {
		getDfDate().setToolTipText(text);
	}

	public boolean isForCharacteristic(Characteristic c) {
		return characteristic != null && characteristic.equals(c);
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}
}
