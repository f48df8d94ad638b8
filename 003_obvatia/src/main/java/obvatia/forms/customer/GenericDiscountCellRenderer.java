package obvatia.forms.customer;

import obvatia.bl.customer.GenericDiscount;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a generic discount in a grid as the discount field does: the percentage in the colours of
 * a discount of a general discount list or of a customer specific discount, white when no discount
 * is defined and gray when no discount applies.
 */
public class GenericDiscountCellRenderer extends DefaultTableCellRenderer implements IGenericPriceColors {

	private static final long serialVersionUID = 1L;

	public GenericDiscountCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		Object text = "";
		if (value instanceof GenericDiscount && ((GenericDiscount) value).getDiscount() != null) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			text = nf.format(((GenericDiscount) value).getDiscount().doubleValue());
		}
		Component comp = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
		if (!isSelected) {
			if (value instanceof GenericDiscount) {
				boolean general = ((GenericDiscount) value).getGeneralDiscountList() != null;
				comp.setBackground(general ? BK_GENERAL : BK_SPECIFIC);
				comp.setForeground(general ? FG_GENERAL : FG_SPECIFIC);
			} else if (NOT_APPLICABLE_PPRICE.equals(value)) {
				comp.setBackground(BK_NOT_APPLICABLE);
				comp.setForeground(table.getForeground());
			} else {
				comp.setBackground(BK_DISC_NOT_DEFINED);
				comp.setForeground(table.getForeground());
			}
		}
		return comp;
	}
}
