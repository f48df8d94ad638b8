package obvatia.swing;

import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;

/**
 * An input control for the value of one flex characteristic of a dialog.
 */
public interface IFlexField {

	/** shows the stored value */
	void setFlexObject(FlexObject flexObject);

	/** @return the entered value, typed by the characteristic's datatype */
	FlexObject getFlexObject();

	boolean isForCharacteristic(Characteristic c);

	Characteristic getCharacteristic();
}
