package obvatia.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer of yes/no values that may be unknown: a check box for true and false, an empty cell
 * for null.
 */
public class BooleanNollAllowedCellRenderer implements TableCellRenderer {

	private final MyBooleanRenderer booleanRenderer = new MyBooleanRenderer();
	private final DefaultTableCellRenderer emptyRenderer = new DefaultTableCellRenderer();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (value == null) {
			return emptyRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		}
		return booleanRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
