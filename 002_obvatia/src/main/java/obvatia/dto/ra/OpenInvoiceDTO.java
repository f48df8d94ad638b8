/*
 * Describes one open item on a customer's account: the amount still open, a debit or credit
 * marker, a description, an invoice flag and a transaction date, keyed by its own ID and the
 * customer ID.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class OpenInvoiceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String debitCredit;
	private String description;
	private long id;
	private boolean invoiceYN;
	private double openAmount;
	/**
	 * Stored as a plain long rather than a date type; it holds whatever number the caller passes.
	 */
	private long transactionDate;

	public OpenInvoiceDTO() {
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInvoiceYN(boolean invoiceYN) {
		this.invoiceYN = invoiceYN;
	}

	public void setOpenAmount(double openAmount) {
		this.openAmount = openAmount;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}
}
