package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.swing.JABSPresentationObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Predefined values of a characteristic of data type number: the number of each row, with the characteristic's decimals.
 */
public class CharacteristicPredefinedNumberValuesTable extends CharacteristicPredefinedValuesTable {

	private int noOfDecimals = 0;

	public CharacteristicPredefinedNumberValuesTable(JABSPresentationObject parent) {
		super(parent);
	}

	/** numbers typed from now on are rounded to this many decimals */
	public void setNoOfDecimals(int decimals) {
		noOfDecimals = decimals;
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
			return;
		}
		double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
		cpv.setNumberValue(BigDecimal.valueOf(number).setScale(noOfDecimals, RoundingMode.HALF_UP).doubleValue());
	}
}
