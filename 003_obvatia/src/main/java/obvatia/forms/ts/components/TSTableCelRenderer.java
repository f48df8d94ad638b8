/*
 * Renders touch screen cells as text in a 24-point font, formatting java.sql.Date values with the
 * default date format and showing null as an empty string.
 */
package obvatia.forms.ts.components;

import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Date;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for touch screen tables; dates use the default date format.
 */
public class TSTableCelRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int rowIndex, final int vColIndex) {

		if (value instanceof Date) {
			setText(ABSUtil.getABSDateFormattedDefaultDateFormat(Locale.getDefault(), (Date) value));
		} else {
			setText(value != null ? value.toString() : "");
		}

		// One instance is returned for every cell, so font and colour are set on each call rather
		// than carried over.
		setFont(new Font("Arial", Font.PLAIN, 24));

		if (isSelected) {
			setForeground(Color.WHITE);
		} else {
			setForeground(Color.BLACK);
		}

		return this;
	}

}
