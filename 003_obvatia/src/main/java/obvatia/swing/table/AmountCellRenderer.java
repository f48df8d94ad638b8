/*
 * Renders amount cells as right-aligned text in the default locale's number format with a fixed
 * number of decimals; the constructors default to 2 decimals and not nullable. A null value shows
 * as a red "?" when marking is on, as blank when nullable, and as formatted zero otherwise. A
 * value that is neither null nor a Number keeps the text the superclass set.
 */
package obvatia.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell of an amount: right aligned with a fixed number of decimals. An empty value shows as
 * empty (nullable) or as zero, or as a red question mark when that is asked for.
 */
public class AmountCellRenderer extends DefaultTableCellRenderer {

	private final NumberFormat format = NumberFormat.getNumberInstance();
	private final boolean nullable;
	private boolean markNullValueWithRedQuestionMark = false;

	public AmountCellRenderer() {
		this(2, false);
	}

	public AmountCellRenderer(int fractionDigits) {
		this(fractionDigits, false);
	}

	public AmountCellRenderer(boolean nullable) {
		this(2, nullable);
	}

	public AmountCellRenderer(int fractionDigits, boolean nullable) {
		this.nullable = nullable;
		setFractionDigits(fractionDigits);
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Minimum and maximum are the same, so with 2 digits, 3.5 shows as 3.50 and 3.456 is rounded
	 * to 3.46.
	 */
	public void setFractionDigits(int fractionDigits) {
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
	}

	public void setMarkNULLValueWithRedQuestionMark(boolean mark) {
		markNullValueWithRedQuestionMark = mark;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The one renderer component paints every cell, so the colour is reset here; without this,
		// one red "?" would leave later cells red.
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		if (value == null) {
			if (markNullValueWithRedQuestionMark) {
				setText("?");
				setForeground(Color.red);
			} else {
				setText(nullable ? "" : format.format(0));
			}
		} else if (value instanceof Number) {
			setText(format.format(((Number) value).doubleValue()));
		}
		return this;
	}
}
