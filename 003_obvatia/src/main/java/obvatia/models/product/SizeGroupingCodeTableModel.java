/*
 * Lists SizeGroupingCode rows in four columns: code, description, the name of the user who last
 * saved the row, and its timestamp. getColumnClass picks Timestamp for index 3 and String for
 * every other index, which fits the three text columns before it.
 */
package obvatia.models.product;

import obvatia.bl.product.SizeGroupingCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SizeGroupingCode rows: code, description, system user, timestamp.
 */
public class SizeGroupingCodeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeGroupingCodes_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblCode");
		case 1:
			return res.getString("lblDescription");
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
		// Only index 3 needs its own case; the default covers 0 to 2 and any out-of-range index.
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SizeGroupingCode)) {
			return null;
		}
		SizeGroupingCode sizeGroupingCode = (SizeGroupingCode) getObjectAt(row);
		switch (col) {
		case 0:
			return sizeGroupingCode.getCode();
		case 1:
			return sizeGroupingCode.getDescription();
		case 2:
			// The name comes through the ProxyAppServer singleton on each read of the cell.
			return ProxyAppServer.getInstance().getSysUserName(sizeGroupingCode.getSystemUserID());
		case 3:
			return sizeGroupingCode.getTimestamp();
		default:
			return null;
		}
	}
}
