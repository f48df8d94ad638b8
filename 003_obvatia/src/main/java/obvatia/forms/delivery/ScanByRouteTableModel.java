/*
 * Maps delivery scans to seven table columns, each with a declared class so the table can handle
 * numbers and timestamps by type. Values are read through the scan's linked route control, stop,
 * customer and product, and are null where a link is missing. getColumnProperty names the bean
 * property behind the pieces, scan time and station columns, and returns null for the other
 * columns.
 */
package obvatia.forms.delivery;

import obvatia.bl.scan.DeliveryScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the delivery scans of routes: route, stop, customer, product, pieces, scan time and station.
 */
public class ScanByRouteTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanByRoute_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colRoute");
		case 1:
			return res.getString("colStop");
		case 2:
			return res.getString("colCustomer");
		case 3:
			return res.getString("colProduct");
		case 4:
			return res.getString("colPieces");
		case 5:
			return res.getString("colScanTime");
		case 6:
			return res.getString("colScanStation");
		default:
			// Column indexes past 6 get an empty name.
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return java.sql.Timestamp.class;
		case 6:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a delivery scan shows empty in every column.
		if (!(getObjectAt(row) instanceof DeliveryScan)) {
			return null;
		}
		DeliveryScan o = (DeliveryScan) getObjectAt(row);
		switch (col) {
		case 0:
			// Needs both the route control and its route; if either is missing the cell is empty.
			return o.getRouteControl() == null || o.getRouteControl().getRoute() == null ? null : Integer.valueOf(o.getRouteControl().getRoute().getRouteNumber());
		case 1:
			return o.getRouteStop() == null ? null : Integer.valueOf(o.getRouteStop().getStopNumber());
		case 2:
			return o.getCustomerLink() == null ? null : Long.valueOf(o.getCustomerLink().getCustomerNumber());
		case 3:
			return o.getProductLink() == null ? null : o.getProductLink().getCode();
		case 4:
			// Pieces are always a number, never null.
			return Integer.valueOf(o.getTotalNumberOfPieces());
		case 5:
			return o.getScanTimeStamp();
		case 6:
			return o.getScanStation();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 4:
			return "totalNumberOfPieces";
		case 5:
			return "scanTimeStamp";
		case 6:
			return "scanStation";
		default:
			return null;
		}
	}
}
