package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.swing.JABSPresentationObject;

/**
 * Predefined values of a characteristic of data type string: the text of each row.
 */
public class CharacteristicPredefinedStringValuesTable extends CharacteristicPredefinedValuesTable {

	public CharacteristicPredefinedStringValuesTable(JABSPresentationObject parent) {
		super(parent);
	}

	protected Class getValueClass() {
		return String.class;
	}

	protected Object getValue(CharacteristicPredefValue cpv) {
		return cpv.getStringValue();
	}

	/** an empty text clears the value */
	protected void setValue(CharacteristicPredefValue cpv, Object value) {
		String text = value == null ? null : value.toString();
		cpv.setStringValue(text == null || text.length() == 0 ? null : text);
	}
}
