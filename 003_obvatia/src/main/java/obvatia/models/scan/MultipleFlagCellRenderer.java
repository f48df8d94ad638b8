package obvatia.models.scan;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.Flag;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;

/**
 * Shows a cell that holds the flags of an item: the flag codes separated by commas, the flag
 * descriptions as tooltip, and, when not selected, the colour of the first flag that has one as
 * background. Any other value is shown as text.
 */
public class MultipleFlagCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String text = null;
		String tooltip = null;
		Color flagColor = null;
		if (value instanceof Collection) {
			StringBuilder codes = new StringBuilder();
			StringBuilder descriptions = new StringBuilder();
			for (Object o : (Collection) value) {
				if (!(o instanceof Flag)) {
					continue;
				}
				Flag flag = (Flag) o;
				if (codes.length() > 0) {
					codes.append(", ");
					descriptions.append("<br>");
				}
				codes.append(flag.getCode());
				DescriptionObject desc = flag.getDescription(ABSSettings.getCurrentLanguage());
				descriptions.append(flag.getCode()).append(" ").append(desc == null || desc.getDescription() == null ? "" : desc.getDescription());
				if (flagColor == null && flag.getColor() != null) {
					flagColor = ABSUtil.getColorFromHexaValue(flag.getColor());
				}
			}
			text = codes.toString();
			tooltip = descriptions.length() > 0 ? "<html>" + descriptions + "</html>" : null;
		} else if (value != null) {
			text = value.toString();
		}
		// Set before the super call, which keeps an explicitly set unselected background.
		setBackground(flagColor);
		Component comp = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		setToolTipText(tooltip);
		return comp;
	}
}
