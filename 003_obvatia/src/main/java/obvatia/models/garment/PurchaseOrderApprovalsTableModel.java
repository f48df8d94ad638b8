/*
 * Fills a four-column table from the PurchaseOrderApproval objects held by ABSPOTableModel.
 * Employee number and name are read through the approval's employee, and the approval date is read
 * directly. Column 3 turns the stored approval user ID into a name through ProxyAppServer. Headers
 * come from the PurchaseOrder_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderApproval;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the approvals of one purchase order: employee number, employee name, approval
 * date and the user who recorded it.
 */
public class PurchaseOrderApprovalsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colApprovalEmployeeNumber");
		case 1:
			return res.getString("colApprovalEmployeeName");
		case 2:
			return res.getString("colApprovalDate");
		case 3:
			return res.getString("colApprovalUser_id");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 1 (name) and column 3 (the resolved user name) fall to String.
		switch (col) {
		case 0:
			return Long.class;
		case 2:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// This is a plain cast with no type test. A row holding another type throws
		// ClassCastException, while a null row object gives empty cells.
		PurchaseOrderApproval approval = (PurchaseOrderApproval) getObjectAt(row);
		if (approval == null) {
			return null;
		}
		switch (col) {
		case 0:
			// An approval without an employee leaves columns 0 and 1 empty; the date and user
			// columns are still filled.
			return approval.getEmployee() == null ? null : approval.getEmployee().getEmployeeNumber();
		case 1:
			return approval.getEmployee() == null ? null : approval.getEmployee().getName();
		case 2:
			return approval.getApprovalDate();
		case 3:
			// The ID is resolved to a user name on every read of the cell.
			return ProxyAppServer.getInstance().getSysUserName(approval.getApprovalUser_id());
		default:
			return null;
		}
	}
}
