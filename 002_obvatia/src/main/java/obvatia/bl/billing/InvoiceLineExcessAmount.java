/*
 * Extends the invoice line with a capped amount, a list of client rest amounts, an insurance
 * policy number, a customer to invoice, a byte choosing whom to invoice, a flag for whether the
 * line went to the customer and the id of a linked customer invoice line.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;

public class InvoiceLineExcessAmount extends InvoiceLine {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so the element type is not checked and readers must cast; the getter returns
	 * the stored list itself, so changes made through it show here.
	 */
	private ArrayList allClientRestAmounts;
	private double cappedAmount;
	/** -999: not linked to a customer invoice line yet (stored as null) */
	private long customerInvoiceLineID = -999;
	private String insurancePolicyNumber;
	private Customer invoiceCustomer;
	/**
	 * A byte code for which this class defines no values and checks no range.
	 */
	private byte invoiceTo;
	private boolean invoicedToCustomer;

	public InvoiceLineExcessAmount(long id) {
		super(id);
	}

	public ArrayList getAllClientRestAmounts() {
		return allClientRestAmounts;
	}

	public void setAllClientRestAmounts(ArrayList allClientRestAmounts) {
		this.allClientRestAmounts = allClientRestAmounts;
	}

	public double getCappedAmount() {
		return cappedAmount;
	}

	public void setCappedAmount(double cappedAmount) {
		this.cappedAmount = cappedAmount;
	}

	public long getCustomerInvoiceLineID() {
		return customerInvoiceLineID;
	}

	/**
	 * Passing -999 marks the line as unlinked again, the same as its starting value.
	 */
	public void setCustomerInvoiceLineID(long customerInvoiceLineID) {
		this.customerInvoiceLineID = customerInvoiceLineID;
	}

	public String getInsurancePolicyNumber() {
		return insurancePolicyNumber;
	}

	public void setInsurancePolicyNumber(String insurancePolicyNumber) {
		this.insurancePolicyNumber = insurancePolicyNumber;
	}

	public Customer getInvoiceCustomer() {
		return invoiceCustomer;
	}

	public void setInvoiceCustomer(Customer invoiceCustomer) {
		this.invoiceCustomer = invoiceCustomer;
	}

	public byte getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(byte invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

	public boolean isInvoicedToCustomer() {
		return invoicedToCustomer;
	}

	public void setInvoicedToCustomer(boolean invoicedToCustomer) {
		this.invoicedToCustomer = invoicedToCustomer;
	}
}
