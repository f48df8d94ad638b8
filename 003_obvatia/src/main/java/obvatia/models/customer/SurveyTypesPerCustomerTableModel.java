package obvatia.models.customer;

import obvatia.bl.customer.CustomerSurveyType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CustomerSurveyType rows: contact person name, customer name, employee name, last
 * survey date, system user, timestamp.
 */
public class SurveyTypesPerCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colContactPersonName");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colEmployeeName");
		case 3:
			return res.getString("colLastSurveyDate");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return String.class;
		case 3:
			return Date.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerSurveyType)) {
			return null;
		}
		CustomerSurveyType customerSurveyType = (CustomerSurveyType) getObjectAt(row);
		switch (col) {
		case 0:
			return customerSurveyType.getContactPerson() == null
					? null : customerSurveyType.getContactPerson().getName();
		case 1:
			return customerSurveyType.getCustomer() == null
					? null : customerSurveyType.getCustomer().getName();
		case 2:
			return customerSurveyType.getEmployee() == null
					? null : customerSurveyType.getEmployee().getName();
		case 3:
			return customerSurveyType.getLastSurveyDate();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(customerSurveyType.getSystemUserID());
		case 5:
			return customerSurveyType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "contactPerson.name";
		case 1:
			return "customer.name";
		case 2:
			return "employee.name";
		case 3:
			return "lastSurveyDate";
		default:
			return null;
		}
	}
}
