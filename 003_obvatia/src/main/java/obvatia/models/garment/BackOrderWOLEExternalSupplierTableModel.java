/*
 * Presents BackOrderExecutionWOLE objects in nine columns, with headers from the WorkOrder_Res
 * bundle. BackOrderWOLEInternalSupplierTableModel reads the same row type; compared with it, this
 * model adds quantity filled, quantity ordered and sequence number between execution type and
 * system user. The system user column turns the stored ID into a name through the ProxyAppServer
 * singleton on each read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BackOrderExecutionWOLE rows: bill to company, delivery point code, error code,
 * execution type, quantity filled, quantity ordered, sequence number, system user, timestamp.
 */
public class BackOrderWOLEExternalSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 9;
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
			return res.getString("colQuantityOrdered");
		case 6:
			return res.getString("colSequenceNumber");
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
		// Bill to company, error code, execution type, both quantities and the sequence number are
		// Integer; the delivery point code and user name are String.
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
		// A row that is not a BackOrderExecutionWOLE, null included, shows empty cells.
		if (!(getObjectAt(row) instanceof BackOrderExecutionWOLE)) {
			return null;
		}
		BackOrderExecutionWOLE backOrderExecutionWOLE = (BackOrderExecutionWOLE) getObjectAt(row);
		switch (col) {
		case 0:
			return backOrderExecutionWOLE.getBillToCompany();
		case 1:
			// An execution with no delivery point shows an empty code cell instead of failing.
			return backOrderExecutionWOLE.getDeliveryPoint() == null
					? null : backOrderExecutionWOLE.getDeliveryPoint().getCode();
		case 2:
			return backOrderExecutionWOLE.getErrorCode();
		case 3:
			return backOrderExecutionWOLE.getExecutionType();
		case 4:
			return backOrderExecutionWOLE.getQuantityFilled();
		case 5:
			return backOrderExecutionWOLE.getQuantityOrdered();
		case 6:
			return backOrderExecutionWOLE.getSequenceNumber();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(backOrderExecutionWOLE.getSystemUserID());
		case 8:
			return backOrderExecutionWOLE.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 to 6 map to properties, the delivery point through the dotted path
		// "deliveryPoint.code". System user and timestamp return null.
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
		case 5:
			return "quantityOrdered";
		case 6:
			return "sequenceNumber";
		default:
			return null;
		}
	}
}
