/*
 * Turns Client rows into three table cells, reading headers from the ClientCategories_Res bundle
 * and mapping each column to a property path.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.Client;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Client rows: customer name, client number, name.
 */
public class ClientsPerClientInvoiceCategoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colClientNumber");
		case 2:
			return res.getString("colName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only column 1, the client number, is typed Long; the explicit String cases give the same
		// result as the default.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or non-Client rows yield null in every column.
		if (!(getObjectAt(row) instanceof Client)) {
			return null;
		}
		Client client = (Client) getObjectAt(row);
		switch (col) {
		case 0:
			// A client without a customer shows an empty cell rather than throwing.
			return client.getCustomer() == null ? null : client.getCustomer().getName();
		case 1:
			return client.getClientNumber();
		case 2:
			return client.getName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Each of the three columns maps to the property that getValueAt reads, for example column
		// 0 to customer.name; other indexes return null.
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "clientNumber";
		case 2:
			return "name";
		default:
			return null;
		}
	}
}
