/*
 * Feeds a six-column grid of a customer's invoice appendices, one CustomerInvoiceAppendix per row.
 * Each cell read fetches the row object and its InvoiceAppendixDefinition: columns 0 to 3 come
 * from the definition, and 4 and 5 come from the appendix itself. The type description is looked
 * up in an InvoiceAppendixTableModel that is built on the first read of column 2 and reused for
 * every later row.
 */
package obvatia.models.customer;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.models.billing.InvoiceAppendixTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInvoiceAppendix rows: the appendix definition's type and report name (as the appendix
 * definition combo shows a definition), the type's description and the user defined report's description (which the
 * customer's grid leaves out), system user, timestamp.
 */
public class CustomerInvoiceAppendixTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
	private transient ABSResourceBundle resAppendix = ABSResourceBundle.getBundle("InvoiceAppendix_Res");
	/**
	 * Stays null until column 2 is first read, then is kept for later cells; being transient, it
	 * is left out of Java serialization, and the null check rebuilds it.
	 */
	private transient InvoiceAppendixTableModel appendixTypes;

	@Override
	public int getColumnCount() {
		// Columns run 0 to 5, and getColumnName, getColumnClass and getValueAt all use the same
		// numbering.
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return resAppendix.getString("colAppendixType");
		case 1:
			return resAppendix.getString("colReportName");
		case 2:
			return resAppendix.getString("colType");
		case 3:
			return resAppendix.getString("colDescription");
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
			return Integer.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row whose object is not a CustomerInvoiceAppendix, null included, shows empty in every
		// column.
		if (!(getObjectAt(row) instanceof CustomerInvoiceAppendix)) {
			return null;
		}
		CustomerInvoiceAppendix customerInvoiceAppendix = (CustomerInvoiceAppendix) getObjectAt(row);
		InvoiceAppendixDefinition definition = customerInvoiceAppendix.getInvoiceAppendixDefinition();
		switch (col) {
		case 0:
			// When the appendix has no definition, each of columns 0 to 3 returns null.
			return definition == null ? null : Integer.valueOf(definition.getInvoiceAppendixType());
		case 1:
			return definition == null ? null : definition.getReportName();
		case 2:
			if (appendixTypes == null)
				appendixTypes = new InvoiceAppendixTableModel();
			return definition == null ? null : appendixTypes.getDescriptionForInvoiceAppendixType(definition.getInvoiceAppendixType());
		case 3:
			// Null when either the definition or its user defined report is missing.
			return definition == null || definition.getUserDefinedReport() == null ? null : definition.getUserDefinedReport().getDescription();
		case 4:
			// The system user ID is turned into a name through the application server proxy on
			// every cell read.
			return ProxyAppServer.getInstance().getSysUserName(customerInvoiceAppendix.getSystemUserID());
		case 5:
			return customerInvoiceAppendix.getTimestamp();
		default:
			return null;
		}
	}
}
