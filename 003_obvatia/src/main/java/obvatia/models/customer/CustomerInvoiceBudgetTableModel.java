package obvatia.models.customer;

import obvatia.bl.customer.CustomerInvoiceBudget;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInvoiceBudget rows: customer budget definition code, month, quantity,
 * year, system user, timestamp.
 */
public class CustomerInvoiceBudgetTableModel extends ABSPOTableModel {

	/** the year the grid shows; a budget added without a year gets it */
	private int year;

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public void addObject(Object obj) throws obvatia.swing.table.TableModelConstraintException {
		if (obj instanceof CustomerInvoiceBudget && ((CustomerInvoiceBudget) obj).getYear() == 0)
			((CustomerInvoiceBudget) obj).setYear(year);
		super.addObject(obj);
	}


	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerInvoiceBudget_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerBudgetDefinitionCode");
		case 1:
			return res.getString("colMonth");
		case 2:
			return res.getString("colQuantity");
		case 3:
			return res.getString("colYear");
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
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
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
		if (!(getObjectAt(row) instanceof CustomerInvoiceBudget)) {
			return null;
		}
		CustomerInvoiceBudget customerInvoiceBudget = (CustomerInvoiceBudget) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInvoiceBudget.getCustomerBudgetDefinition() == null
					? null : customerInvoiceBudget.getCustomerBudgetDefinition().getCode();
		case 1:
			return customerInvoiceBudget.getMonth();
		case 2:
			return customerInvoiceBudget.getQuantity();
		case 3:
			return customerInvoiceBudget.getYear();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(customerInvoiceBudget.getSystemUserID());
		case 5:
			return customerInvoiceBudget.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerBudgetDefinition.code";
		case 1:
			return "month";
		case 2:
			return "quantity";
		case 3:
			return "year";
		default:
			return null;
		}
	}
}
