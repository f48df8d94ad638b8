package obvatia.forms.scan;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints a Color value as the cell background without text (the sorting colour columns of the
 * customer process list tables); a null value gives no explicit background.
 */
class MyColorCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Set before the super call, which keeps an explicitly set unselected background.
		setBackground((Color) value);
		return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
	}
}
