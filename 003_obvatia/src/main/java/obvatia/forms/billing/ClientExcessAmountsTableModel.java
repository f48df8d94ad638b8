/*
 * A table model that shows InvoiceLineExcessAmount rows in four columns: the customer number as a
 * Long, the customer name, the capped amount as a Double and the policy number. getColumnProperty
 * maps columns 0, 2 and 3 to property paths of the row object. The name column has no path.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the excess amounts of client invoice lines: invoice customer, capped excess amount and insurance policy.
 */
public class ClientExcessAmountsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomer_Number");
		case 1:
			return res.getString("colCustomer_Name");
		case 2:
			return res.getString("colClientExcessAmount");
		case 3:
			return res.getString("colInsurancePolicyNumber");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return Double.class;
		case 3:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row of any other type shows null in every column.
		if (!(getObjectAt(row) instanceof InvoiceLineExcessAmount)) {
			return null;
		}
		InvoiceLineExcessAmount o = (InvoiceLineExcessAmount) getObjectAt(row);
		switch (col) {
		case 0:
			// A line without an invoice customer shows null in both customer columns.
			return o.getInvoiceCustomer() == null ? null : Long.valueOf(o.getInvoiceCustomer().getNumber());
		case 1:
			return o.getInvoiceCustomer() == null ? null : o.getInvoiceCustomer().getName();
		case 2:
			// The capped amount is boxed as a Double to match the Double class given for column 2.
			return Double.valueOf(o.getCappedAmount());
		case 3:
			return o.getInsurancePolicyNumber();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "invoiceCustomer.number";
		case 2:
			return "cappedAmount";
		case 3:
			return "insurancePolicyNumber";
		// Column 1, the customer name, has no property path, so null is returned.
		default:
			return null;
		}
	}
}
