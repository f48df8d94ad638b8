package obvatia.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that shows the cells of a column on a background colour of their own.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer {

	private final Color color;

	public ColorCellRenderer(Color color) {
		this.color = color;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			setBackground(color);
		}
		return this;
	}
}
