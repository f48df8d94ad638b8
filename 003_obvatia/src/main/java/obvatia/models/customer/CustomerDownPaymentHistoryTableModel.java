package obvatia.models.customer;

import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of CustomerDownPaymentInvLine rows: credit invoice line code, invoice line code.
 */
public class CustomerDownPaymentHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCreditInvoiceLineCode");
		case 1:
			return res.getString("colInvoiceLineCode");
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerDownPaymentInvLine)) {
			return null;
		}
		CustomerDownPaymentInvLine customerDownPaymentInvLine = (CustomerDownPaymentInvLine) getObjectAt(row);
		switch (col) {
		case 0:
			return customerDownPaymentInvLine.getCreditInvoiceLine() == null
					? null : customerDownPaymentInvLine.getCreditInvoiceLine().getCode();
		case 1:
			return customerDownPaymentInvLine.getInvoiceLine() == null
					? null : customerDownPaymentInvLine.getInvoiceLine().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "creditInvoiceLine.code";
		case 1:
			return "invoiceLine.code";
		default:
			return null;
		}
	}
}
