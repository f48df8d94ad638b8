/*
 * Presents BackOrderExecutionWOL objects in nine columns with WorkOrder_Res headers. Compared with
 * BackOrderWOLInternalSupplierTableModel, it adds the supplier name in front and the quantity
 * ordered after the quantity filled. So bill to company through quantity filled sit one place
 * further right, and user and timestamp two places. The user column turns the stored ID into a
 * name through the ProxyAppServer singleton on each read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BackOrderExecutionWOL rows: supplier name, bill to company, delivery point code,
 * error code, execution type, quantity filled, quantity ordered, system user, timestamp.
 */
public class BackOrderWOLExternalSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSupplierName");
		case 1:
			return res.getString("colBillToCompany");
		case 2:
			return res.getString("colDeliveryPointCode");
		case 3:
			return res.getString("colErrorCode");
		case 4:
			return res.getString("colExecutionType");
		case 5:
			return res.getString("colQuantityFilled");
		case 6:
			return res.getString("colQuantityOrdered");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 0 is String because it holds the supplier's name; columns 1 and 3 to 6 are
		// Integer.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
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
			// An execution with no supplier shows an empty name cell; the delivery point column
			// handles a missing link the same way.
			return backOrderExecutionWOL.getSupplier() == null
					? null : backOrderExecutionWOL.getSupplier().getName();
		case 1:
			return backOrderExecutionWOL.getBillToCompany();
		case 2:
			return backOrderExecutionWOL.getDeliveryPoint() == null
					? null : backOrderExecutionWOL.getDeliveryPoint().getCode();
		case 3:
			return backOrderExecutionWOL.getErrorCode();
		case 4:
			return backOrderExecutionWOL.getExecutionType();
		case 5:
			return backOrderExecutionWOL.getQuantityFilled();
		case 6:
			return backOrderExecutionWOL.getQuantityOrdered();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(backOrderExecutionWOL.getSystemUserID());
		case 8:
			return backOrderExecutionWOL.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The dotted paths "supplier.name" and "deliveryPoint.code" follow the linked objects read
		// in getValueAt; user and timestamp return null.
		switch (col) {
		case 0:
			return "supplier.name";
		case 1:
			return "billToCompany";
		case 2:
			return "deliveryPoint.code";
		case 3:
			return "errorCode";
		case 4:
			return "executionType";
		case 5:
			return "quantityFilled";
		case 6:
			return "quantityOrdered";
		default:
			return null;
		}
	}
}
