/*
 * Renders table cell values through the default renderer and right-aligns anything numeric. A
 * string that parses as a whole number or a decimal is handed on as a Long or Double, and
 * non-string values are treated as numbers.
 */
package obvatia.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class StringOrNumberCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if (value == null)
			return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		
		if (value instanceof String) {
			// Long is tried first, so "42" stays whole. "4.5" fails there and becomes a Double,
			// while "abc" fails both and is shown as its original text.
			try {
				Long i = Long.valueOf((String) value);
				this.setHorizontalAlignment(SwingConstants.RIGHT);
				return super.getTableCellRendererComponent(table, i, isSelected, hasFocus, row, column);
			} catch (NumberFormatException nfe) {
				try {
					Double i = Double.valueOf((String) value);
					this.setHorizontalAlignment(SwingConstants.RIGHT);
					return super.getTableCellRendererComponent(table, i, isSelected, hasFocus, row, column);
				} catch (NumberFormatException nfe2) {
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}
			}
		} else {
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

}
