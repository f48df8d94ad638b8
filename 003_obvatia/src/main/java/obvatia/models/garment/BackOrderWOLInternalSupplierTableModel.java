/*
 * Presents BackOrderExecutionWOL objects in seven columns with WorkOrder_Res headers. Unlike
 * BackOrderWOLExternalSupplierTableModel, it has no supplier name or quantity ordered column, so
 * quantity filled sits at column 4 and the user name at column 5. The user column turns the stored
 * ID into a name through the ProxyAppServer singleton on each read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BackOrderExecutionWOL rows: bill to company, delivery point code, error code,
 * execution type, quantity filled, system user, timestamp.
 */
public class BackOrderWOLInternalSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 7;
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
			return res.getString("colQuantityFilled");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 4, quantity filled, is Integer like the codes and execution type; column 5 holds
		// the user name as a String.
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
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows of another type, and null rows, show empty cells.
		if (!(getObjectAt(row) instanceof BackOrderExecutionWOL)) {
			return null;
		}
		BackOrderExecutionWOL backOrderExecutionWOL = (BackOrderExecutionWOL) getObjectAt(row);
		switch (col) {
		case 0:
			return backOrderExecutionWOL.getBillToCompany();
		case 1:
			// An execution with no delivery point shows an empty code cell.
			return backOrderExecutionWOL.getDeliveryPoint() == null
					? null : backOrderExecutionWOL.getDeliveryPoint().getCode();
		case 2:
			return backOrderExecutionWOL.getErrorCode();
		case 3:
			return backOrderExecutionWOL.getExecutionType();
		case 4:
			return backOrderExecutionWOL.getQuantityFilled();
		case 5:
			// Each read of this cell asks the app server proxy for the name; the model keeps no
			// copy.
			return ProxyAppServer.getInstance().getSysUserName(backOrderExecutionWOL.getSystemUserID());
		case 6:
			return backOrderExecutionWOL.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 to 4 have properties; user and timestamp return null.
		switch (col) {
		case 0:
			return "billToCompany";
		case 1:
			return "deliveryPoint.code";
		case 2:
			return "errorCode";
		case 3:
			return "executionType";
		case 4:
			return "quantityFilled";
		default:
			return null;
		}
	}
}
