package obvatia.forms.scan;

import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.FooterCellRendererFromSelectedRows;
import obvatia.swing.JABSTablePanel;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Footer line of the multi-read tables: the panel's footer values (its totals), in the font that
 * all multi-read tables share.
 */
@SuppressWarnings("serial")
class MultiReadTableFooterRenderer extends FooterCellRendererFromSelectedRows {

	public MultiReadTableFooterRenderer(JABSTablePanel panel) {
		super(panel);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		c.setFont(TableDimensionsFactory.getTableDimensions().getDefaultFont());
		return c;
	}
}
