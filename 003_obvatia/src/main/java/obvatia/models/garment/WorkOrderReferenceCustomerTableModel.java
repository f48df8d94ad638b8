/*
 * Extends ABSPOChildTableModel and overrides getValueAtColumn, which receives the row's child
 * object instead of a row index. Each column reads the child's customer, timestamp or expected
 * complete date, or turns the system user ID into a name through the app server proxy. Column
 * names come from the WorkOrderReferenceNumber_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of the WorkOrderReferenceCustomer children of a reference number: customer number, customer name, system
 * user, timestamp, expected complete date. They are stored with their reference number, as their flags say.
 */
public class WorkOrderReferenceCustomerTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerNumber");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colExpectedCompleteDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 0 is typed Long for the customer number, column 3 as a Timestamp and column 4 as
		// a plain Date; every other index reports String.
		switch (col) {
		case 0:
			return Long.class;
		case 3:
			return Timestamp.class;
		case 4:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		// The cast expects the base model to pass only WorkOrderReferenceCustomer children; no
		// type check is made here.
		WorkOrderReferenceCustomer workOrderReferenceCustomer = (WorkOrderReferenceCustomer) poChild;
		switch (col) {
		case 0:
			// Both customer columns give null when the child has no customer.
			return workOrderReferenceCustomer.getCustomer() == null
					? null : workOrderReferenceCustomer.getCustomer().getNumber();
		case 1:
			return workOrderReferenceCustomer.getCustomer() == null
					? null : workOrderReferenceCustomer.getCustomer().getName();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(workOrderReferenceCustomer.getSystemUserID());
		case 3:
			return workOrderReferenceCustomer.getTimestamp();
		case 4:
			return workOrderReferenceCustomer.getExpectedCompleteDate();
		default:
			return null;
		}
	}

	/**
	 * The expected complete date has a property path, unlike the user and timestamp columns.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.number";
		case 1:
			return "customer.name";
		case 4:
			return "expectedCompleteDate";
		default:
			return null;
		}
	}
}
