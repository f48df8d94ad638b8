package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.swing.JABSPresentationObject;

/**
 * Predefined values of a characteristic of data type scientific number: the number of each row, typed as e.g. 1.5E-3.
 */
public class CharacteristicPredefinedScientificNumberValuesTable extends CharacteristicPredefinedValuesTable {

	public CharacteristicPredefinedScientificNumberValuesTable(JABSPresentationObject parent) {
		super(parent);
	}

	protected Class getValueClass() {
		return Double.class;
	}

	protected Object getValue(CharacteristicPredefValue cpv) {
		return cpv.getNumberValue();
	}

	/** an empty cell clears the value */
	protected void setValue(CharacteristicPredefValue cpv, Object value) {
		if (value == null || value.toString().trim().length() == 0) {
			cpv.setNumberValue((Double) null);
		} else {
			cpv.setNumberValue(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim()));
		}
	}
}
