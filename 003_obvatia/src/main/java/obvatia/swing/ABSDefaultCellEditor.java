package obvatia.swing;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cell editor of the ObvaTia grids on a text field, check box or combo box; a text field starts
 * with its whole text selected, so typing replaces the value.
 */
public class ABSDefaultCellEditor extends DefaultCellEditor {

	public ABSDefaultCellEditor(JTextField textField) {
		super(textField);
		setClickCountToStart(1);
	}

	public ABSDefaultCellEditor(JCheckBox checkBox) {
		super(checkBox);
	}

	public ABSDefaultCellEditor(JComboBox comboBox) {
		super(comboBox);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (c instanceof JTextField) {
			((JTextField) c).selectAll();
		}
		return c;
	}

	/**
	 * Releases the editor's listeners when its grid is destroyed.
	 */
	public void actionDestroy() {
		for (javax.swing.event.CellEditorListener l : getCellEditorListeners()) {
			removeCellEditorListener(l);
		}
	}
}
