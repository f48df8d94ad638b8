package obvatia.models.billing;

import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colours the tax export status of an invoice: green when exported, orange with a warning, red
 * when the tax authority refused it.
 */
public class HuTaxExportStatusColorCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		if (!isSelected) {
			switch (HUTaxExportStatuses.levelOfText(value)) {
			case 0:
				comp.setForeground(ABSStyleProperties.NEW_GREEN_COLOR.darker());
				break;
			case 1:
				comp.setForeground(Color.ORANGE.darker());
				break;
			case 2:
				comp.setForeground(ABSStyleProperties.NEW_RED_COLOR);
				break;
			default:
				comp.setForeground(table.getForeground());
			}
		}
		return comp;
	}
}
