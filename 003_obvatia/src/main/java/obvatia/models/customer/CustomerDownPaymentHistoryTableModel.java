/*
 * Turns CustomerDownPaymentInvLine objects into thirteen cells drawn from three linked objects.
 * The invoice line and its header give the number, date and invoiced amount. The down payment
 * gives the cost center, payment terms, period and amount. The credit invoice line's header gives
 * the credit number and date. getValueAt walks each chain and returns null as soon as a link is
 * missing, so a partly linked line still fills the columns it can.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of the invoiced down payments of a customer (CustomerDownPaymentInvLine rows), in the
 * columns of CustomerDownPaymentsHistoryTable: invoice number and date, cost center (code,
 * description), the amount invoiced (which the table renders as an amount), payment terms, the
 * down payment's period and amount, the credit note (number, date), timestamp and system user.
 */
public class CustomerDownPaymentHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");

	@Override
	public int getColumnCount() {
		// The columns run from 0 to 12, and the timestamp (11) comes before the system user (12);
		// the other table models here put the user first.
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceNumber");
		case 1:
			return res.getString("colInvoiceDate");
		case 2:
			return res.getString("colCostCenter");
		case 3:
			return res.getString("colCostCenterDescription");
		case 4:
			return res.getString("colInvoicedAmount");
		case 5:
			return res.getString("colPaymentTerms");
		case 6:
			return res.getString("colStartDate");
		case 7:
			return res.getString("colEndDate");
		case 8:
			return res.getString("colAmount");
		case 9:
			return res.getString("colCreditInvoiceNumber");
		case 10:
			return res.getString("colCreditInvoiceDate");
		case 11:
			return res.getString("colTimestamp");
		case 12:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Invoice numbers are Long, so they sort as numbers rather than as text.
			return Long.class;
		case 1:
			return Date.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			// Column 4 holds the invoiced amount from the invoice line, and column 8 the down
			// payment's own amount.
			return Double.class;
		case 5:
			return String.class;
		case 6:
			return Date.class;
		case 7:
			return Date.class;
		case 8:
			return Double.class;
		case 9:
			return Long.class;
		case 10:
			return Date.class;
		case 11:
			return Timestamp.class;
		case 12:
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
			// Both the invoice line and its header must exist. For example, a line that has an
			// invoice line but no header gives null in columns 0 and 1, while column 4 still shows
			// the amount.
			return customerDownPaymentInvLine.getInvoiceLine() == null || customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader() == null
					? null : customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().getInvoiceNumber();
		case 1:
			return customerDownPaymentInvLine.getInvoiceLine() == null || customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader() == null
					? null : customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().getInvoiceDate();
		case 2:
			// The cost center columns need both the down payment and its cost center. A down
			// payment without a cost center leaves columns 2 and 3 empty, but columns 5 to 8 still
			// fill as far as their own links allow.
			return customerDownPaymentInvLine.getCustomerDownPayment() == null || customerDownPaymentInvLine.getCustomerDownPayment().getCostCenter() == null
					? null : customerDownPaymentInvLine.getCustomerDownPayment().getCostCenter().getCode();
		case 3:
			return customerDownPaymentInvLine.getCustomerDownPayment() == null || customerDownPaymentInvLine.getCustomerDownPayment().getCostCenter() == null
					? null : customerDownPaymentInvLine.getCustomerDownPayment().getCostCenter().getDescription();
		case 4:
			// Only the invoice line is checked, because the amount is read from the line, not from
			// its header.
			return customerDownPaymentInvLine.getInvoiceLine() == null
					? null : customerDownPaymentInvLine.getInvoiceLine().getAmount();
		case 5:
			// Payment terms are shown by code only; missing terms leave the cell empty.
			return customerDownPaymentInvLine.getCustomerDownPayment() == null || customerDownPaymentInvLine.getCustomerDownPayment().getPaymentTerms() == null
					? null : customerDownPaymentInvLine.getCustomerDownPayment().getPaymentTerms().getCode();
		case 6:
			// The period and the amount depend on the down payment alone.
			return customerDownPaymentInvLine.getCustomerDownPayment() == null
					? null : customerDownPaymentInvLine.getCustomerDownPayment().getStartDate();
		case 7:
			return customerDownPaymentInvLine.getCustomerDownPayment() == null
					? null : customerDownPaymentInvLine.getCustomerDownPayment().getEndDate();
		case 8:
			return customerDownPaymentInvLine.getCustomerDownPayment() == null
					? null : customerDownPaymentInvLine.getCustomerDownPayment().getAmount();
		case 9:
			// The credit columns follow the credit invoice line, which is guarded like the others;
			// a line without one shows no credit number or date.
			return customerDownPaymentInvLine.getCreditInvoiceLine() == null || customerDownPaymentInvLine.getCreditInvoiceLine().getInvoiceHeader() == null
					? null : customerDownPaymentInvLine.getCreditInvoiceLine().getInvoiceHeader().getInvoiceNumber();
		case 10:
			return customerDownPaymentInvLine.getCreditInvoiceLine() == null || customerDownPaymentInvLine.getCreditInvoiceLine().getInvoiceHeader() == null
					? null : customerDownPaymentInvLine.getCreditInvoiceLine().getInvoiceHeader().getInvoiceDate();
		case 11:
			return customerDownPaymentInvLine.getTimestamp();
		case 12:
			// The line stores only a user ID; the proxy resolves the name each time the cell is
			// read.
			return ProxyAppServer.getInstance().getSysUserName(customerDownPaymentInvLine.getSystemUserID());
		default:
			return null;
		}
	}
}
