/*
 * Presents BackOrderExecutionWOLE objects in six columns, with the same row type and WorkOrder_Res
 * headers as BackOrderWOLEExternalSupplierTableModel. It drops that model's quantity and sequence
 * number columns, so system user and timestamp move up to columns 4 and 5. The user column turns
 * the stored ID into a name through the ProxyAppServer singleton on each read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BackOrderExecutionWOLE rows: bill to company, delivery point code, error code,
 * execution type, system user, timestamp.
 */
public class BackOrderWOLEInternalSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBillToCompany");
		case 1:
			return res.getString("colDeliveryPointCode");
		case 2:
			return res.getString("colErrorCode");
		case 3:
			return res.getString("colExecutionType");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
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
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows of another type, and null rows, show empty cells.
		if (!(getObjectAt(row) instanceof BackOrderExecutionWOLE)) {
			return null;
		}
		BackOrderExecutionWOLE backOrderExecutionWOLE = (BackOrderExecutionWOLE) getObjectAt(row);
		switch (col) {
		case 0:
			return backOrderExecutionWOLE.getBillToCompany();
		case 1:
			// An execution with no delivery point shows an empty cell instead of failing.
			return backOrderExecutionWOLE.getDeliveryPoint() == null
					? null : backOrderExecutionWOLE.getDeliveryPoint().getCode();
		case 2:
			return backOrderExecutionWOLE.getErrorCode();
		case 3:
			return backOrderExecutionWOLE.getExecutionType();
		case 4:
			// Column 4 here is the user name, not the quantity filled that column 4 holds in the
			// external model.
			return ProxyAppServer.getInstance().getSysUserName(backOrderExecutionWOLE.getSystemUserID());
		case 5:
			return backOrderExecutionWOLE.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the first four columns have properties; user and timestamp return null.
		switch (col) {
		case 0:
			return "billToCompany";
		case 1:
			return "deliveryPoint.code";
		case 2:
			return "errorCode";
		case 3:
			return "executionType";
		default:
			return null;
		}
	}
}
