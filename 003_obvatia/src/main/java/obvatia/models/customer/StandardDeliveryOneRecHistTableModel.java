package obvatia.models.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The history of one standard delivery line: the line and its related (earlier) lines, each with
 * its delivery scheme, active period, user, timestamp, fixed rent quantity and day amounts.
 */
public class StandardDeliveryOneRecHistTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDeliveryHistory_Res");

	/** Shows the line given and the lines related to it. */
	public void setStandardDeliveryLine(StandardDeliveryLine sdl) {
		ArrayList rows = new ArrayList();
		if (sdl != null) {
			rows.add(sdl);
			if (sdl.getAllRelatedLines() != null)
				rows.addAll(sdl.getAllRelatedLines());
		}
		setDataArray(rows);
	}

	public int getColumnCount() {
		return 13;
	}

	/** the StandardDeliveryHistory_Res column of each of this model's columns */
	private static final int[] HISTORY_COLUMN = {9, 11, 12, 16, 17, 35, 20, 21, 22, 23, 24, 25, 26};

	public String getColumnName(int col) {
		return res.getString("col" + HISTORY_COLUMN[col]);
	}

	public Object getValueAt(int row, int col) {
		StandardDeliveryLine sdl = (StandardDeliveryLine) getObjectAt(row);
		if (col >= 6) {
			ArrayList<AmountPerDay> amounts = sdl.getAllAmounts();
			return amounts != null && col - 6 < amounts.size() ? Integer.valueOf(amounts.get(col - 6).getAmount()) : null;
		}
		switch (col) {
		case 0:
			return sdl.getDeliveryScheme();
		case 1:
			return sdl.getDateActive();
		case 2:
			return sdl.getDateInactive();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(sdl.getSystemUserID());
		case 4:
			return sdl.getTimestamp();
		default:
			return Integer.valueOf(sdl.getFixedRentQuantity());
		}
	}
}
