/*
 * Persistent child line of a payment transaction that links it to one invoice header with an
 * amount. Its fields are stored as given, and none is derived.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A line of a payment transaction: the invoice that the payment names and the amount paid on it.
 */
public class PaymentTransactionDetail extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds a blank space until it is set.
	 */
	private char dbFlag = ' ';
	/**
	 * Back reference to the owning transaction; it is not filled in automatically.
	 */
	private PaymentTransaction paymentTransaction;
	private InvoiceHeader invoiceHeader;
	/**
	 * Stored as given; nothing here keeps it within the amount of the transaction.
	 */
	private double amount;

	public PaymentTransactionDetail() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PaymentTransaction getPaymentTransaction() {
		return paymentTransaction;
	}

	public void setPaymentTransaction(PaymentTransaction paymentTransaction) {
		this.paymentTransaction = paymentTransaction;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
