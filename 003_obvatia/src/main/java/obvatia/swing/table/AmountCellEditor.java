package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.JABSRealTextField;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Cell editor for an amount with a fixed number of decimals.
 */
public class AmountCellEditor extends ABSDefaultCellEditor {

	private final JABSRealTextField amountField;

	private AmountCellEditor(JABSRealTextField amountField) {
		super(amountField);
		this.amountField = amountField;
	}

	/**
	 * @param noDigits digits before the decimal separator
	 * @param noDecimals digits after it
	 * @param positive whether only amounts of zero or more are taken
	 */
	public static AmountCellEditor createAmountCellEditor(int noDigits, int noDecimals, boolean positive) {
		JABSRealTextField field = new JABSRealTextField(noDigits, noDecimals);
		field.setUsedInCustomControl(true);
		field.setPositive(positive);
		return new AmountCellEditor(field);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		amountField.setValue(value instanceof Number ? ((Number) value).doubleValue() : 0);
		amountField.selectAll();
		return amountField;
	}

	/** @return the amount as a Double */
	public Object getCellEditorValue() {
		return Double.valueOf(amountField.getValue());
	}
}
