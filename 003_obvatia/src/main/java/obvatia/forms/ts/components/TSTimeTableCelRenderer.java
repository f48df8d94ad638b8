/*
 * Renders java.sql.Time cells as text in the default locale's time pattern, with null shown as
 * empty and white text on selected rows.
 */
package obvatia.forms.ts.components;

import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Time;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for time columns in touch screen tables
 */
public class TSTimeTableCelRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int rowIndex, final int vColIndex) {

		// Any non-null value is cast to Time, so the column may hold only Time values or nulls;
		// anything else raises ClassCastException.
		setText(value == null ? "" : String.valueOf(ABSUtil.getABSDateFormatted(Locale.getDefault(),
				ABSUtil.getTimePattern(Locale.getDefault()), (Time) value)));

		setFont(new Font("Arial", Font.PLAIN, 24));

		if (isSelected) {
			setForeground(Color.WHITE);
		} else {
			setForeground(Color.BLACK);
		}

		return this;
	}

}
