/*
 * Draws the footer cell of an amount column. The superclass renders first, then the panel's table
 * model is asked for the footer value of the column.
 */
package obvatia.swing.table;

import obvatia.swing.FooterCellRenderer;
import obvatia.swing.JABSTablePanel;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

/**
 * Footer cell of an amount column: any number is shown with the given decimals and grouping.
 */
public class FooterAmountCellRenderer extends FooterCellRenderer {

	private final int decimals;

	public FooterAmountCellRenderer(JABSTablePanel panel, int decimals) {
		super(panel, decimals);
		this.decimals = decimals;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The view column is turned into the model column because the user may have moved the
		// columns.
		Object v = panel.getTableModel().getColumnFooterValue(table.convertColumnIndexToModel(column));
		// Doubles keep the superclass's text. Other numbers, such as an Integer 1234 with 2
		// decimals, are redone with grouping, giving 1,234.00 in an English locale.
		if (v instanceof Number && !(v instanceof Double)) {
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(decimals);
			nf.setMaximumFractionDigits(decimals);
			String text = nf.format(((Number) v).doubleValue());
			// An HTML text from the superclass stays bold HTML; plain text gets a leading space.
			setText(getText().startsWith("<html>") ? "<html><b>&nbsp;" + text + "</b></html>" : " " + text);
		}
		return this;
	}
}
