/*
 * Serializable holder of one payment received through the web form. PaymentAdapter builds it from
 * the service's Payment inside USAEPayWebClient.searchEbizWebFormReceivedPayments. The class only
 * holds the values, with getters and setters and no checks.
 */
package obvatia.ws.usaepay.web.domain;

import java.io.Serializable;
import java.sql.Date;

/**
 * A payment received through the eBizCharge web form, as the program books it.
 */
public class PaymentDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private long merchantId;
	private long currency;
	private String refNum;
	private String last4;
	private String paymentMethod;
	/**
	 * A java.sql.Date, not the java.util.Date that EbizWebFormDto uses, so callers have to supply
	 * that type.
	 */
	private Date datePaid;
	/**
	 * A double, 0.0 when never set.
	 */
	private double paidAmount;
	/**
	 * A long here while EbizWebFormDto keeps the invoice number as a String, so only numeric
	 * invoice numbers fit.
	 */
	private long invoiceNumber;
	/**
	 * A single string, separate from invoiceNumber, for payments that cover more than one invoice.
	 */
	private String multipleInvoices;

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public long getCurrency() {
		return currency;
	}

	public void setCurrency(long currency) {
		this.currency = currency;
	}

	public String getRefNum() {
		return refNum;
	}

	public void setRefNum(String refNum) {
		this.refNum = refNum;
	}

	public String getLast4() {
		return last4;
	}

	public void setLast4(String last4) {
		this.last4 = last4;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public Date getDatePaid() {
		return datePaid;
	}

	public void setDatePaid(Date datePaid) {
		this.datePaid = datePaid;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getMultipleInvoices() {
		return multipleInvoices;
	}

	public void setMultipleInvoices(String multipleInvoices) {
		this.multipleInvoices = multipleInvoices;
	}
}
