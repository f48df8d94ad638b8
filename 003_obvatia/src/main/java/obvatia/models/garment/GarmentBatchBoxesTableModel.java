/*
 * Shows the boxes of a garment batch in six columns. Headings and classes come from two parallel
 * arrays, and the values are read from each GarmentBatchSort row object.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GarmentBatchSort;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * The boxes of a garment batch (GarmentBatchSort rows): box number, sort string, customer number
 * and name, system user, timestamp.
 */
public class GarmentBatchBoxesTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentBatch_Res");
	/**
	 * COLUMNS holds bundle keys and CLASSES the matching value classes. The two are indexed
	 * together and must keep the same length and order, and getColumnCount takes its size from
	 * COLUMNS.
	 */
	private static final String[] COLUMNS = {"colBoxNumber", "colSortString", "colCustomerNumber", "colCustomerName",
			"colSystemUser", "colTimestamp"};
	private static final Class[] CLASSES = {Long.class, String.class, Long.class, String.class, String.class,
			Timestamp.class};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		// An index outside the arrays throws ArrayIndexOutOfBoundsException instead of returning a
		// default.
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return CLASSES[col];
	}

	public Object getValueAt(int row, int col) {
		// Every row object must be a GarmentBatchSort; the cast has no type check, so any other
		// type throws ClassCastException.
		GarmentBatchSort box = (GarmentBatchSort) getObjectAt(row);
		switch (col) {
		case 0:
			return box.getBoxNumber();
		case 1:
			return box.getSortString();
		case 2:
			// The customer number is boxed as Long to match CLASSES[2]; a box with no customer
			// link shows null.
			return box.getCustomerLink() == null ? null : Long.valueOf(box.getCustomerLink().getCustomerNumber());
		case 3:
			// The name needs both the customer link and its customer; either one missing gives
			// null.
			return box.getCustomerLink() == null || box.getCustomerLink().getCustomer() == null ? null
					: box.getCustomerLink().getCustomer().getName();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(box.getSystemUserID());
		case 5:
			return box.getTimestamp();
		}
		// An index outside 0 to 5 returns null.
		return null;
	}

	public String getColumnProperty(int col) {
		// No column has a property path.
		return null;
	}
}
