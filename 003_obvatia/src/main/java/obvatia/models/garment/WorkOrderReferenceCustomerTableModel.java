package obvatia.models.garment;

import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of WorkOrderReferenceCustomer rows: customer name, expected complete date.
 */
public class WorkOrderReferenceCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colExpectedCompleteDate");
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
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof WorkOrderReferenceCustomer)) {
			return null;
		}
		WorkOrderReferenceCustomer workOrderReferenceCustomer = (WorkOrderReferenceCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			return workOrderReferenceCustomer.getCustomer() == null
					? null : workOrderReferenceCustomer.getCustomer().getName();
		case 1:
			return workOrderReferenceCustomer.getExpectedCompleteDate();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "expectedCompleteDate";
		default:
			return null;
		}
	}
}
