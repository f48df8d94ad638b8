/*
 * Lists ContractPurchaseOrder rows in four columns: start date, business unit code, the name of
 * the system user behind the row, and its timestamp. Headings come from the
 * ContractCustomerAdd_Res bundle. The user name is looked up through the application server proxy
 * each time the cell is read.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ContractPurchaseOrder rows: start date, business unit code, system user,
 * timestamp.
 */
public class PONumbersTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colBusinessUnitCode");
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
		case 0:
			return Date.class;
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
		if (!(getObjectAt(row) instanceof ContractPurchaseOrder)) {
			return null;
		}
		ContractPurchaseOrder contractPurchaseOrder = (ContractPurchaseOrder) getObjectAt(row);
		switch (col) {
		case 0:
			return contractPurchaseOrder.getStartDate();
		case 1:
			return contractPurchaseOrder.getBusinessUnit() == null
					? null : contractPurchaseOrder.getBusinessUnit().getCode();
		case 2:
			// The row holds only a user id; ProxyAppServer turns it into a name on every call, so
			// each read of this column goes through the proxy.
			return ProxyAppServer.getInstance().getSysUserName(contractPurchaseOrder.getSystemUserID());
		case 3:
			return contractPurchaseOrder.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only start date and business unit code have a property path; the looked-up user name and the
	 * timestamp return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "startDate";
		case 1:
			return "businessUnit.code";
		default:
			return null;
		}
	}
}
