/*
 * Links one customer down payment to two invoice lines: the line that charges it and a second line
 * named as its credit. Both lines can then be traced back to the same down payment and its amount.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;

public class CustomerDownPaymentInvLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These three references are null until set, and only their plain setters fill them.
	 */
	private InvoiceLine creditInvoiceLine;
	private CustomerDownPayment customerDownPayment;
	private InvoiceLine invoiceLine;

	public CustomerDownPaymentInvLine() {
	}

	public InvoiceLine getCreditInvoiceLine() {
		return creditInvoiceLine;
	}

	public void setCreditInvoiceLine(InvoiceLine creditInvoiceLine) {
		this.creditInvoiceLine = creditInvoiceLine;
	}

	public CustomerDownPayment getCustomerDownPayment() {
		return customerDownPayment;
	}

	public void setCustomerDownPayment(CustomerDownPayment customerDownPayment) {
		this.customerDownPayment = customerDownPayment;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}
}
