package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.JABSComboBox;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Cell editor on an ObvaTia combo box: editing starts with the cell's object chosen, and the
 * edited value is the chosen object (null for the empty row).
 */
public class MyComboBoxCellEditor extends ABSDefaultCellEditor {

	private final JABSComboBox cmbField;

	public MyComboBoxCellEditor(JABSComboBox cmbField) {
		this(cmbField, true);
	}

	/**
	 * @param startOnSingleClick false: editing starts on a double click
	 */
	public MyComboBoxCellEditor(JABSComboBox cmbField, boolean startOnSingleClick) {
		super(cmbField);
		this.cmbField = cmbField;
		setClickCountToStart(startOnSingleClick ? 1 : 2);
	}

	public JABSComboBox getCmbField() {
		return cmbField;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (value == null) {
			cmbField.setSelectedNullItem();
		}
		return c;
	}

	public Object getCellEditorValue() {
		return cmbField.getObjectSelected();
	}
}
