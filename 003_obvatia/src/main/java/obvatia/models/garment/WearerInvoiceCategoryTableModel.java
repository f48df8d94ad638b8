/*
 * Turns each WearerInvoiceCategory row into four cells, each read straight from the category. The
 * system user ID is turned into a name through the app server proxy. Names come from the
 * WearerInvoiceCategory_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WearerInvoiceCategory rows: code, description, system user, timestamp.
 */
public class WearerInvoiceCategoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
		// Only column 3 is a Timestamp; every other index, including one out of range, reports
		// String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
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
		// A null row or one of another type gives null in every column.
		if (!(getObjectAt(row) instanceof WearerInvoiceCategory)) {
			return null;
		}
		WearerInvoiceCategory wearerInvoiceCategory = (WearerInvoiceCategory) getObjectAt(row);
		switch (col) {
		case 0:
			return wearerInvoiceCategory.getCode();
		case 1:
			return wearerInvoiceCategory.getDescription();
		case 2:
			// The name is fetched again through the proxy each time getValueAt asks for this cell.
			return ProxyAppServer.getInstance().getSysUserName(wearerInvoiceCategory.getSystemUserID());
		case 3:
			return wearerInvoiceCategory.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only code and description have a property path; the other columns return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
