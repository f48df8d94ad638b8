/*
 * Shows OrderDeadLine rows as delivery day, order day and deadline time, turning each Day into
 * text through getDayText.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.DescriptionObject;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Time;

/**
 * Table model of OrderDeadLine rows: delivery day, order day, deadline time.
 */
public class OrderDeadLineTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OrderDeadLine_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveryDay");
		case 1:
			return res.getString("colOrderDay");
		case 2:
			return res.getString("colDeadlineTime");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only the deadline time is not text, since both days are returned as strings.
		return col == 2 ? Time.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not an OrderDeadLine, null included, shows null in every column.
		if (!(getObjectAt(row) instanceof OrderDeadLine)) {
			return null;
		}
		OrderDeadLine deadLine = (OrderDeadLine) getObjectAt(row);
		switch (col) {
		case 0:
			return getDayText(deadLine.getDeliveryDay());
		case 1:
			return getDayText(deadLine.getOrderDay());
		case 2:
			return deadLine.getDeadlineTime();
		default:
			return null;
		}
	}

	/** The day's name in the user's language. */
	private static String getDayText(Day day) {
		// A missing day gives a blank cell.
		if (day == null) {
			return null;
		}
		// When the day has no description in the current language, its number is shown instead, so
		// day number 3 appears as "3".
		DescriptionObject code = day.getCode(ABSSettings.getCurrentLanguage());
		return code == null ? String.valueOf(day.getDayNumber()) : code.getDescription();
	}

	@Override
	public String getColumnProperty(int col) {
		// The properties name the raw day fields, not the text that getValueAt builds from them.
		switch (col) {
		case 0:
			return "deliveryDay";
		case 1:
			return "orderDay";
		case 2:
			return "deadlineTime";
		default:
			return null;
		}
	}
}
