package obvatia.swing.table;

import obvatia.util.ABSColoredInteger;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of whole numbers, right aligned, on a coloured background: a number that carries its
 * colour ({@link ABSColoredInteger}) gets that colour, any other number the colour of its sign.
 */
public class ABSColourIntegerCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer {

	private final Color negativeColor;
	private final Color zeroColor;
	private final Color positiveColor;

	/** only numbers that carry their colour are coloured */
	public ABSColourIntegerCellRenderer() {
		this(null, null, null);
	}

	public ABSColourIntegerCellRenderer(Color negativeColor, Color zeroColor, Color positiveColor) {
		this.negativeColor = negativeColor;
		this.zeroColor = zeroColor;
		this.positiveColor = positiveColor;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (isSelected) {
			return this;
		}
		Color color = null;
		if (value instanceof ABSColoredInteger) {
			ABSColoredInteger ci = (ABSColoredInteger) value;
			color = ci.getColor() != null ? ci.getColor() : colorOfSign(ci.getValue());
		} else if (value instanceof Number) {
			color = colorOfSign(((Number) value).longValue());
		}
		setBackground(color != null ? color : table.getBackground());
		return this;
	}

	private Color colorOfSign(long n) {
		return n < 0 ? negativeColor : n == 0 ? zeroColor : positiveColor;
	}
}
