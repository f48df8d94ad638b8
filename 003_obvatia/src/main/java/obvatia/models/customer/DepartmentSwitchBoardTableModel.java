/*
 * Lists departments with their customer, delivery point address, cost center and consumption point
 * details in seventeen columns. getValueAt walks from each Department to its customer, delivery
 * point address or cost center, and returns null when that link is missing. getColumnProperty
 * gives a dotted property path for columns 0 to 14 that follows the same getters getValueAt uses.
 * getRowIDCPL reads the dummy distribution point ID of a row.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Department;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of Department rows: customer active, customer date inactive, customer name, customer
 * number, delivery point address street, delivery point address street2, delivery point address
 * zip code, delivery point address city, cost center code, cost center description, cost center po
 * number, number, description, consumption point number, consumption point desc, system user,
 * timestamp.
 */
public class DepartmentSwitchBoardTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DepartmentSwitchBoard_Res");

	@Override
	public int getColumnCount() {
		// Columns run 0 to 16, and getColumnName, getColumnClass, getValueAt and getColumnProperty
		// must keep the same numbering.
		return 17;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerActive");
		case 1:
			return res.getString("colCustomerDateInactive");
		case 2:
			return res.getString("colCustomerName");
		case 3:
			return res.getString("colCustomerNumber");
		case 4:
			return res.getString("colDeliveryPointAddressStreet");
		case 5:
			return res.getString("colDeliveryPointAddressStreet2");
		case 6:
			return res.getString("colDeliveryPointAddressZipCode");
		case 7:
			return res.getString("colDeliveryPointAddressCity");
		case 8:
			return res.getString("colCostCenterCode");
		case 9:
			return res.getString("colCostCenterDescription");
		case 10:
			return res.getString("colCostCenterPONumber");
		case 11:
			return res.getString("colNumber");
		case 12:
			return res.getString("colDescription");
		case 13:
			return res.getString("colConsumptionPointNumber");
		case 14:
			return res.getString("colConsumptionPointDesc");
		case 15:
			return res.getString("colSystemUser");
		case 16:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// The customer's active flag is shown as a Boolean.
			return Boolean.class;
		case 1:
			return Date.class;
		case 2:
			return String.class;
		case 3:
			// Customer number (3), department number (11) and consumption point number (13) are
			// declared Long.
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Long.class;
		case 12:
			return String.class;
		case 13:
			return Long.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 16:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a Department, null included, shows empty in every column.
		if (!(getObjectAt(row) instanceof Department)) {
			return null;
		}
		Department department = (Department) getObjectAt(row);
		switch (col) {
		case 0:
			// Columns 0 to 3 return null when the department has no customer.
			return department.getCustomer() == null ? null : department.getCustomer().isActive();
		case 1:
			return department.getCustomer() == null ? null : department.getCustomer().getDateInactive();
		case 2:
			return department.getCustomer() == null ? null : department.getCustomer().getName();
		case 3:
			return department.getCustomer() == null ? null : department.getCustomer().getNumber();
		case 4:
			// Columns 4 to 7 return null when the department has no delivery point address.
			return department.getDeliveryPointAddress() == null
					? null : department.getDeliveryPointAddress().getStreet();
		case 5:
			return department.getDeliveryPointAddress() == null
					? null : department.getDeliveryPointAddress().getStreet2();
		case 6:
			return department.getDeliveryPointAddress() == null
					? null : department.getDeliveryPointAddress().getZipCode();
		case 7:
			return department.getDeliveryPointAddress() == null
					? null : department.getDeliveryPointAddress().getCity();
		case 8:
			// Columns 8 to 10 return null when the department has no cost center.
			return department.getCostCenter() == null ? null : department.getCostCenter().getCode();
		case 9:
			return department.getCostCenter() == null ? null : department.getCostCenter().getDescription();
		case 10:
			return department.getCostCenter() == null ? null : department.getCostCenter().getPONumber();
		case 11:
			return department.getNumber();
		case 12:
			return department.getDescription();
		case 13:
			return department.getConsumptionPointNumber();
		case 14:
			return department.getConsumptionPointDesc();
		case 15:
			// The system user name is looked up through the proxy on each cell read.
			return ProxyAppServer.getInstance().getSysUserName(department.getSystemUserID());
		case 16:
			return department.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Each path follows the getter chain of the matching value, so "customer.active"
			// mirrors getCustomer().isActive() and "costCenter.pONumber" mirrors
			// getCostCenter().getPONumber().
			return "customer.active";
		case 1:
			return "customer.dateInactive";
		case 2:
			return "customer.name";
		case 3:
			return "customer.number";
		case 4:
			return "deliveryPointAddress.street";
		case 5:
			return "deliveryPointAddress.street2";
		case 6:
			return "deliveryPointAddress.zipCode";
		case 7:
			return "deliveryPointAddress.city";
		case 8:
			return "costCenter.code";
		case 9:
			return "costCenter.description";
		case 10:
			return "costCenter.pONumber";
		case 11:
			return "number";
		case 12:
			return "description";
		case 13:
			return "consumptionPointNumber";
		case 14:
			return "consumptionPointDesc";
		// System user (15) and timestamp (16) have no property and return null.
		default:
			return null;
		}
	}

	/**
	 * @return the ID of the standard delivery on the row, by which the CPL products form loads it; -1 for no row
	 */
	public long getRowIDCPL(int row) {
		Object obj = getObjectAt(row);
		// A row index whose object is not a Department, such as a row past the end that yields no
		// object, gives -1L; otherwise the result is getDummyDistributionPointID.
		return obj instanceof Department ? ((Department) obj).getDummyDistributionPointID() : -1L;
	}
}
