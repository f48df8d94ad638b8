package obvatia.swing.table;

import obvatia.swing.JABSDateField;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for a date, with the date field of the forms.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final JABSDateField dateField;

	public DateCellEditor(JABSDateField dateField) {
		this.dateField = dateField;
		dateField.addDateActionListener(e -> stopCellEditing());
	}

	public static DateCellEditor createDateCellEditor() {
		return new DateCellEditor(new JABSDateField());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		dateField.setDate(value instanceof Date ? (Date) value : null);
		return dateField;
	}

	/** @return the day as a java.sql.Date, null for an empty field */
	public Object getCellEditorValue() {
		return dateField.getSQLDate();
	}
}
