package obvatia.models.garment;

import obvatia.bl.garment.POLineConfirmation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of POLineConfirmation rows: system user, timestamp.
 */
public class POLineConfirmationsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSystemUser");
		case 1:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof POLineConfirmation)) {
			return null;
		}
		POLineConfirmation poLineConfirmation = (POLineConfirmation) getObjectAt(row);
		switch (col) {
		case 0:
			return ProxyAppServer.getInstance().getSysUserName(poLineConfirmation.getSystemUserID());
		case 1:
			return poLineConfirmation.getTimestamp();
		default:
			return null;
		}
	}
}
