/*
 * Shows the detail lines of one payment transaction in a four-column child grid. The first three
 * columns are read through the detail's invoice header. The fourth is the amount that the detail
 * itself carries.
 */
package obvatia.models.billing;

import obvatia.bl.billing.PaymentTransactionDetail;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the details of a payment transaction: the invoice paid, its date and amount, and the amount paid on it.
 * The details are children of the transaction.
 */
public class PaymentTransactionDetailTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PaymentTransactions_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceNumber");
		case 1:
			return res.getString("colInvoiceDate");
		case 2:
			return res.getString("colInvoiceAmount");
		case 3:
			return res.getString("colAmount");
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
			// The invoice date column is typed as java.sql.Date, not java.util.Date.
			return java.sql.Date.class;
		case 2:
			return Double.class;
		case 3:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PaymentTransactionDetail)) {
			return null;
		}
		PaymentTransactionDetail o = (PaymentTransactionDetail) getObjectAt(row);
		switch (col) {
		case 0:
			// With no invoice header, columns 0 to 2 are empty, while the detail's own amount in
			// column 3 is still shown.
			return o.getInvoiceHeader() == null ? null : Long.valueOf(o.getInvoiceHeader().getInvoiceNumber());
		case 1:
			return o.getInvoiceHeader() == null ? null : o.getInvoiceHeader().getInvoiceDate();
		case 2:
			// The invoice amount column shows the header's pay-this amount, boxed as a Double.
			return o.getInvoiceHeader() == null ? null : Double.valueOf(o.getInvoiceHeader().getPayThisAmount());
		case 3:
			return Double.valueOf(o.getAmount());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The invoice number names a nested path through the header and column 3 names the
		// detail's amount; the invoice date and amount return null.
		switch (col) {
		case 0:
			return "invoiceHeader.invoiceNumber";
		case 3:
			return "amount";
		default:
			return null;
		}
	}
}
