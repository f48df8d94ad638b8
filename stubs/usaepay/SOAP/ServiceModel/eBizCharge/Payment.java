/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

/** A payment received through a form (the stand-in receives none). */
public class Payment implements java.io.Serializable {

	private String merchantId;

	private String currency;

	private String refNum;

	private String last4;

	private String paymentMethod;

	private String datePaid;

	private String paidAmount;

	private String invoiceNumber;

	private String transactionLookupKey;

	public String getMerchantId() {
		return merchantId;
	}

	public String getCurrency() {
		return currency;
	}

	public String getRefNum() {
		return refNum;
	}

	public String getLast4() {
		return last4;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getDatePaid() {
		return datePaid;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public String getTransactionLookupKey() {
		return transactionLookupKey;
	}
}
