package obvatia.forms.scan;

import obvatia.scan.multiread.view.table.TableDimensionsFactory;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Column headers of the multi-read tables: the column name centred, in the bold form of the font
 * that all multi-read tables share, so the headers stay readable from a distance.
 */
@SuppressWarnings("serial")
class MultiReadTableHeaderCellRenderer extends DefaultTableCellRenderer {

	public MultiReadTableHeaderCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JTableHeader header = table != null ? table.getTableHeader() : null;
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
		}
		setFont(TableDimensionsFactory.getTableDimensions().getDefaultFont().deriveFont(Font.BOLD));
		setText(value != null ? value.toString() : "");
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
