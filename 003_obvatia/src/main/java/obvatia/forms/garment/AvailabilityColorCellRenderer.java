package obvatia.forms.garment;

import obvatia.models.garment.WorkOrderLinesTableModel;
import obvatia.util.ABSStyleProperties;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the stock availability of a work order (line) as its text, on green when available (1, or
 * 2 with shared stock), yellow when partially available (5, or 6 with shared stock) and red when
 * not available (4); not defined (0) keeps the colour of the grid.
 */
public class AvailabilityColorCellRenderer extends DefaultTableCellRenderer {

	private final WorkOrderLinesTableModel.AvailabilityRBBtnGroup options = new WorkOrderLinesTableModel.AvailabilityRBBtnGroup();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		int availability = value instanceof Number ? ((Number) value).intValue() : 0;
		Component comp = super.getTableCellRendererComponent(table, value instanceof Number ? options.getOptionText(availability) : value,
				isSelected, hasFocus, row, column);
		if (!isSelected) {
			switch (availability) {
				case 1:
				case 2:
					comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
					break;
				case 5:
				case 6:
					comp.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
					break;
				case 4:
					comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					break;
				default:
					comp.setBackground(table.getBackground());
			}
		}
		return comp;
	}
}
