/*
 * Shows the splits of a first delivery scheme in a four-column grid built on POSequenceTableModel,
 * with headers from FirstDeliveryScheme_Res. Besides the usual column switches it overrides
 * removeRow. That override works on the inherited objectList and visibleIndexes, so deleting a
 * displayed row removes the matching split from the list.
 */
package obvatia.models.customer;

import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of FirstDeliverySchemeSplit rows: sequence, percentage, system user, timestamp.
 */
public class FirstDeliverySchemeSplitTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblSequence");
		case 1:
			return res.getString("lblPercentage");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Both sequence and percentage are Integer columns, so they render as numbers.
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof FirstDeliverySchemeSplit)) {
			return null;
		}
		FirstDeliverySchemeSplit firstDeliverySchemeSplit = (FirstDeliverySchemeSplit) getObjectAt(row);
		switch (col) {
		case 0:
			return firstDeliverySchemeSplit.getSequenceNumber();
		case 1:
			return firstDeliverySchemeSplit.getPercentage();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(firstDeliverySchemeSplit.getSystemUserID());
		case 3:
			return firstDeliverySchemeSplit.getTimestamp();
		default:
			return null;
		}
	}

	/** the grid deletes a split from the database at once (FirstDeliverySchemeSplitTable), so it leaves the scheme's splits */
	@Override
	public void removeRow(int row) {
		// visibleIndexes maps the displayed row to its position in objectList, and it is read
		// before updateVisibleRows so the lookup uses the mapping under which the row was shown;
		// if displayed row 0 maps to 2, objectList element 2 is removed.
		objectList.remove(((Integer) visibleIndexes.get(row)).intValue());
		updateVisibleRows(false);
		// The event carries the displayed row index, so the table drops exactly that row.
		fireTableRowsDeleted(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "sequenceNumber";
		case 1:
			return "percentage";
		default:
			return null;
		}
	}
}
