package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSValidator;
import obvatia.swing.JABSNumberTextField;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Cell editor for a whole number; a validator may refuse the value, which keeps the editor open.
 */
public class NumberCellEditor extends ABSDefaultCellEditor {

	private final JABSNumberTextField numberTextField;
	private ABSValidator validator;
	private boolean allowNull;
	/** class of the column being edited: an Integer column gets an Integer */
	private Class<?> columnClass;

	private NumberCellEditor(JABSNumberTextField numberTextField) {
		super(numberTextField);
		this.numberTextField = numberTextField;
	}

	public static NumberCellEditor createNumberCellEditor(int noOfChars) {
		return createNumberCellEditor(noOfChars, false);
	}

	public static NumberCellEditor createNumberCellEditor(int noOfChars, boolean positive) {
		return createNumberCellEditor(noOfChars, positive, null, null);
	}

	/**
	 * @param minValue the lowest number, null for none
	 * @param maxValue the highest number, null for none
	 */
	public static NumberCellEditor createNumberCellEditor(int noOfChars, boolean positive,
			Long minValue, Long maxValue) {
		JABSNumberTextField field = new JABSNumberTextField(noOfChars);
		field.setNoOfChars(noOfChars);
		field.setPositive(positive);
		field.setUsedInCustomControl(true);
		if (minValue != null) {
			field.setMinValue(minValue.longValue());
		}
		if (maxValue != null) {
			field.setMaxValue(maxValue.longValue());
		}
		return new NumberCellEditor(field);
	}

	/**
	 * @param allowNull whether an empty cell gives null instead of 0
	 */
	public static NumberCellEditor createNumberCellEditor(int noOfChars, boolean positive,
			Long minValue, Long maxValue, boolean allowNull) {
		NumberCellEditor editor = createNumberCellEditor(noOfChars, positive, minValue, maxValue);
		editor.allowNull = allowNull;
		return editor;
	}

	public void setValidator(ABSValidator validator) {
		this.validator = validator;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		columnClass = table.getColumnClass(column);
		numberTextField.setText(value == null ? "" : String.valueOf(((Number) value).longValue()));
		numberTextField.selectAll();
		return numberTextField;
	}

	/** @return the number as an Integer in an Integer column, else as a Long */
	public Object getCellEditorValue() {
		if (allowNull && numberTextField.getText().trim().length() == 0) {
			return null;
		}
		if (columnClass == Integer.class) {
			return Integer.valueOf((int) numberTextField.getValue());
		}
		return Long.valueOf(numberTextField.getValue());
	}

	public boolean stopCellEditing() {
		if (validator != null && !validator.validateObject(getCellEditorValue())) {
			return false;
		}
		return super.stopCellEditing();
	}
}
