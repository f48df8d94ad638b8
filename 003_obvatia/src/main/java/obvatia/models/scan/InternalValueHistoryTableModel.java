/*
 * Presents InternalValueHistory objects as rows of a four-column table: number of washes,
 * percentage, week and year. Each cell is read on demand from the row object that getObjectAt
 * returns. The column classes are Integer for the counts and dates and Double for the percentage.
 * getColumnProperty names the row object's property behind each of the four columns.
 */
package obvatia.models.scan;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of InternalValueHistory rows: number of washes, percentage, week, year.
 */
public class InternalValueHistoryTableModel extends ABSPOTableModel {

	/**
	 * Column headers come from this bundle; it is transient, so it is left out of the object's
	 * serialized form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colNumberOfWashes");
		case 1:
			return res.getString("colPercentage");
		case 2:
			return res.getString("colWeek");
		case 3:
			return res.getString("colYear");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Double.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not an InternalValueHistory shows as empty in every column; this includes
		// null, since instanceof is false for null.
		if (!(getObjectAt(row) instanceof InternalValueHistory)) {
			return null;
		}
		InternalValueHistory internalValueHistory = (InternalValueHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return internalValueHistory.getNumberOfWashes();
		case 1:
			return internalValueHistory.getPercentage();
		case 2:
			return internalValueHistory.getWeek();
		case 3:
			return internalValueHistory.getYear();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "numberOfWashes";
		case 1:
			return "percentage";
		case 2:
			return "week";
		case 3:
			return "year";
		default:
			return null;
		}
	}
}
