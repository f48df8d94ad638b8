package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScientificNumberTextField;
import obvatia.swing.table.ScientificNumberCellEditor;
import obvatia.swing.table.ScientificNumberCellRenderer;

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

	/** the value column shows and takes numbers in scientific notation; an empty cell stays empty */
	protected void configureTable() {
		super.configureTable();
		table.setCellRenderer(1, new ScientificNumberCellRenderer());
		table.setCellEditor(1, new ScientificNumberCellEditor(new JABSScientificNumberTextField(), true));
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
