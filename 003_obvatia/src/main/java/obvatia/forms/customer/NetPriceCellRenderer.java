package obvatia.forms.customer;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the net price of a row (the price less its discount) as an amount with the number of
 * decimals of the currency; a cell without a number stays empty.
 */
public class NetPriceCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private int noOfDecimals = 2;

	public NetPriceCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setNoOfDecimals(int noOfDecimals) {
		this.noOfDecimals = noOfDecimals;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		Object text = "";
		if (value instanceof Number) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(noOfDecimals);
			nf.setMaximumFractionDigits(noOfDecimals);
			text = nf.format(((Number) value).doubleValue());
		}
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
	}
}
