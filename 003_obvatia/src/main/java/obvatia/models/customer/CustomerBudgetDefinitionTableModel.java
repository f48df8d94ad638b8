/*
 * Shows CustomerBudgetDefinition objects in nine columns: code, description, budget type, the
 * customer's name, end and start dates, the invoicing flag, the last system user and the
 * timestamp. getValueAt reads each value from the row object, following the customer reference for
 * the name and resolving the user through ProxyAppServer. getColumnProperty maps the first seven
 * columns to bean property names, including the nested customer.name; the user and timestamp
 * columns have none.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CustomerBudgetDefinition rows: code, description, budget type, customer name, end
 * date, start date, used for invoicing, system user, timestamp.
 */
public class CustomerBudgetDefinitionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");

	@Override
	public int getColumnCount() {
		// Column 4 is the end date and column 5 the start date. Keep that order in all four
		// switches, or headers, classes, values and properties will stop lining up.
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colBudgetType");
		case 3:
			return res.getString("colCustomerName");
		case 4:
			return res.getString("colEndDate");
		case 5:
			return res.getString("colStartDate");
		case 6:
			return res.getString("colUsedForInvoicing");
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
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			// The budget type is declared Integer, so the table sorts and aligns it as a number.
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			// This column uses java.util.Date, unlike ContractsByPriceListTableModel, which uses
			// java.sql.Date.
			return Date.class;
		case 5:
			return Date.class;
		case 6:
			return Boolean.class;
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
		// instanceof also rejects null, so empty or foreign rows give blank cells.
		if (!(getObjectAt(row) instanceof CustomerBudgetDefinition)) {
			return null;
		}
		CustomerBudgetDefinition customerBudgetDefinition = (CustomerBudgetDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return customerBudgetDefinition.getCode();
		case 1:
			return customerBudgetDefinition.getDescription();
		case 2:
			return customerBudgetDefinition.getBudgetType();
		case 3:
			// A definition without a customer shows an empty name cell instead of throwing.
			return customerBudgetDefinition.getCustomer() == null
					? null : customerBudgetDefinition.getCustomer().getName();
		case 4:
			return customerBudgetDefinition.getEndDate();
		case 5:
			return customerBudgetDefinition.getStartDate();
		case 6:
			return customerBudgetDefinition.isUsedForInvoicing();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(customerBudgetDefinition.getSystemUserID());
		case 8:
			return customerBudgetDefinition.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "budgetType";
		case 3:
			// A nested path through the customer reference, matching the value in column 3.
			return "customer.name";
		case 4:
			return "endDate";
		case 5:
			return "startDate";
		case 6:
			return "usedForInvoicing";
		default:
			return null;
		}
	}
}
