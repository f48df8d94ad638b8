/*
 * Presents DistributionPoint records as an eight-column table. Four switch methods share the same
 * column numbering and must stay in step: getColumnName reads a localized header from the
 * Department_Res bundle, getColumnClass declares the cell type, getValueAt reads the cell and
 * getColumnProperty names the backing property. Linked objects such as the cost center or
 * department are followed one level and shown as null when missing. getRowIDCPL turns a row into
 * its record's ID.
 */
package obvatia.models.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of DistributionPoint rows: description, cost center code, deliver remark end date,
 * delivery point code, department description, department link description, system user,
 * timestamp.
 */
public class DistributionPointTableModel extends ABSPOChildTableModel {

	/**
	 * Marked transient, so Java serialization skips it; the bundle is obtained once, when the
	 * model is constructed.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

	@Override
	public int getColumnCount() {
		// Must equal the number of columns the switches below handle, indexes 0 to 7.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colCostCenterCode");
		case 2:
			return res.getString("colDeliverRemarkEndDate");
		case 3:
			return res.getString("colDeliveryPointCode");
		case 4:
			return res.getString("colDepartmentDescription");
		case 5:
			return res.getString("colDepartmentLinkDescription");
		case 6:
			return res.getString("colSystemUser");
		case 7:
			return res.getString("colTimestamp");
		default:
			// Any index outside 0 to 7 gets an empty header rather than a bundle lookup.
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
			return Date.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row object, or one of another type, gives an empty cell, so the cast below only
		// ever runs on a DistributionPoint.
		if (!(getObjectAt(row) instanceof DistributionPoint)) {
			return null;
		}
		DistributionPoint distributionPoint = (DistributionPoint) getObjectAt(row);
		switch (col) {
		case 0:
			return distributionPoint.getDescription();
		case 1:
			// A point with no cost center yields null here instead of throwing on getCode.
			return distributionPoint.getCostCenter() == null
					? null : distributionPoint.getCostCenter().getCode();
		case 2:
			return distributionPoint.getDeliverRemarkEndDate();
		case 3:
			return distributionPoint.getDeliveryPoint() == null
					? null : distributionPoint.getDeliveryPoint().getCode();
		case 4:
			return distributionPoint.getDepartment() == null
					? null : distributionPoint.getDepartment().getDescription();
		case 5:
			return distributionPoint.getDepartmentLink() == null
					? null : distributionPoint.getDepartmentLink().getDescription();
		case 6:
			// The user name is not stored on the record; it is resolved from the system user ID
			// through the ProxyAppServer singleton on every call.
			return ProxyAppServer.getInstance().getSysUserName(distributionPoint.getSystemUserID());
		case 7:
			return distributionPoint.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "description";
		case 1:
			return "costCenter.code";
		case 2:
			return "deliverRemarkEndDate";
		case 3:
			return "deliveryPoint.code";
		case 4:
			return "department.description";
		case 5:
			return "departmentLink.description";
		// System user (6) and timestamp (7) have no property and return null, like unknown
		// indexes.
		default:
			return null;
		}
	}

	/**
	 * @return the ID of the record on the row, by which its form loads it; -1 for no row
	 */
	public long getRowIDCPL(int row) {
		// A null row object or anything that is not a PersistentObject gives -1; a row whose
		// record has ID 42 returns 42.
		Object obj = getObjectAt(row);
		return obj instanceof PersistentObject ? ((PersistentObject) obj).getID() : -1L;
	}
}
