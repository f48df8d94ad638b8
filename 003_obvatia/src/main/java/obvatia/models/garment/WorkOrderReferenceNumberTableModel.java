/*
 * A three-column model of the reference number, the system user and the timestamp. The system user
 * ID is turned into a name through the app server proxy. Column names come from the
 * WorkOrderReferenceNumber_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WorkOrderReferenceNumber rows: reference number, system user, timestamp.
 */
public class WorkOrderReferenceNumberTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colReferenceNumber");
		case 1:
			return res.getString("colSystemUser");
		case 2:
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
			return String.class;
		case 2:
			// Only column 2 is a Timestamp; the others, and any index out of range, report String.
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or one of another type gives null in every column.
		if (!(getObjectAt(row) instanceof WorkOrderReferenceNumber)) {
			return null;
		}
		WorkOrderReferenceNumber workOrderReferenceNumber = (WorkOrderReferenceNumber) getObjectAt(row);
		switch (col) {
		case 0:
			return workOrderReferenceNumber.getReferenceNumber();
		case 1:
			// The name is fetched again through the proxy each time this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(workOrderReferenceNumber.getSystemUserID());
		case 2:
			return workOrderReferenceNumber.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the reference number has a property path; the user and timestamp columns return
		// null.
		switch (col) {
		case 0:
			return "referenceNumber";
		default:
			return null;
		}
	}
}
