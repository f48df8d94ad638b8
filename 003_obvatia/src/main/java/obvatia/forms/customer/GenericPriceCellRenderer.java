package obvatia.forms.customer;

import obvatia.bl.customer.GenericPrice;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a generic price in a grid as the price field does: the amount in the colours of a price
 * of a general price list or of a customer specific price, red when no price is defined, gray when
 * no price applies and orange when there are several prices.
 */
public class GenericPriceCellRenderer extends DefaultTableCellRenderer implements IGenericPriceColors {

	private static final long serialVersionUID = 1L;

	private int noOfDecimals = 2;

	public GenericPriceCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setNoOfDecimals(int noOfDecimals) {
		this.noOfDecimals = noOfDecimals;
	}

	/** @return the amount with the number of decimals */
	protected String format(double amount) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(noOfDecimals);
		nf.setMaximumFractionDigits(noOfDecimals);
		return nf.format(amount);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		Object text = "";
		if (value instanceof GenericPrice) {
			text = format(((GenericPrice) value).getPrice());
		}
		Component comp = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
		if (!isSelected) {
			if (value instanceof GenericPrice) {
				boolean general = ((GenericPrice) value).getGeneralPriceList() != null;
				comp.setBackground(general ? BK_GENERAL : BK_SPECIFIC);
				comp.setForeground(general ? FG_GENERAL : FG_SPECIFIC);
			} else if (NOT_APPLICABLE_PPRICE.equals(value)) {
				comp.setBackground(BK_NOT_APPLICABLE);
				comp.setForeground(table.getForeground());
			} else if (MULTIPLE_PRICE.equals(value)) {
				comp.setBackground(BK_MULTIPLE);
				comp.setForeground(table.getForeground());
			} else {
				comp.setBackground(BK_PRC_NOT_DEFINED);
				comp.setForeground(table.getForeground());
			}
		}
		return comp;
	}
}
