/*
 * Serializable holder of the data for one eBizCharge payment form. The caller fills it and passes
 * it to USAEPayWebClient.getEbizWebFormURL, which converts it through EbizWebFormAdapter before
 * the service call. Its transactionLookupKey is what searchEbizWebFormReceivedPayments later
 * matches, as a decimal string, against each received payment, so it ties the form to the payments
 * made through it. The fields are plain values with no checks. Each setter stores exactly what it
 * is given.
 */
package obvatia.ws.usaepay.web.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * The payment form that the eBizCharge web service opens for a customer's web payment.
 */
public class EbizWebFormDto implements Serializable {

	/**
	 * Kept at 1 so that objects serialized before a compatible change still read back; raise it
	 * when a change breaks the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private String emailAddress;
	private boolean sendEmailToCustomer;
	/**
	 * A long, so a form that never had it set carries customer 0.
	 */
	private long customerId;
	private String custFullName;
	private String invoiceNumber;
	private String poNum;
	/**
	 * The setter keeps the caller's own Date object, so changing that object afterwards also
	 * changes this form's date.
	 */
	private Date date;
	private Date dueDate;
	/**
	 * The three amounts are doubles that default to 0.0 and are not checked against each other,
	 * for example amountDue against totalAmount.
	 */
	private double totalAmount;
	private double amountDue;
	private double taxAmount;
	private String description;
	private String approvedURL;
	private String declinedURL;
	private String errorURL;
	/**
	 * A number, not a flag, passed on as it is set; it is 0 when never set.
	 */
	private long displayDefaultResultPage;
	private boolean savePaymentMethod;
	private boolean showSavedPaymentMethods;
	private String countryCode;
	private String currencyCode;
	private String processingCommand;
	private String softwareId;
	/**
	 * searchEbizWebFormReceivedPayments keeps a payment only when its lookup key equals
	 * String.valueOf of this value: a key of 1234 matches payments keyed "1234" and not "01234". A
	 * form that never had the key set carries 0 and matches payments keyed "0".
	 */
	private long transactionLookupKey;
	private String clerk;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isSendEmailToCustomer() {
		return sendEmailToCustomer;
	}

	public void setSendEmailToCustomer(boolean sendEmailToCustomer) {
		this.sendEmailToCustomer = sendEmailToCustomer;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getCustFullName() {
		return custFullName;
	}

	public void setCustFullName(String custFullName) {
		this.custFullName = custFullName;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getPoNum() {
		return poNum;
	}

	public void setPoNum(String poNum) {
		this.poNum = poNum;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Stores the reference; a null is kept as null.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApprovedURL() {
		return approvedURL;
	}

	public void setApprovedURL(String approvedURL) {
		this.approvedURL = approvedURL;
	}

	public String getDeclinedURL() {
		return declinedURL;
	}

	public void setDeclinedURL(String declinedURL) {
		this.declinedURL = declinedURL;
	}

	public String getErrorURL() {
		return errorURL;
	}

	public void setErrorURL(String errorURL) {
		this.errorURL = errorURL;
	}

	public long getDisplayDefaultResultPage() {
		return displayDefaultResultPage;
	}

	public void setDisplayDefaultResultPage(long displayDefaultResultPage) {
		this.displayDefaultResultPage = displayDefaultResultPage;
	}

	public boolean isSavePaymentMethod() {
		return savePaymentMethod;
	}

	public void setSavePaymentMethod(boolean savePaymentMethod) {
		this.savePaymentMethod = savePaymentMethod;
	}

	public boolean isShowSavedPaymentMethods() {
		return showSavedPaymentMethods;
	}

	public void setShowSavedPaymentMethods(boolean showSavedPaymentMethods) {
		this.showSavedPaymentMethods = showSavedPaymentMethods;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getProcessingCommand() {
		return processingCommand;
	}

	public void setProcessingCommand(String processingCommand) {
		this.processingCommand = processingCommand;
	}

	public String getSoftwareId() {
		return softwareId;
	}

	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}

	public long getTransactionLookupKey() {
		return transactionLookupKey;
	}

	/**
	 * Set it before the form is opened, because the search for received payments needs the same
	 * value later.
	 */
	public void setTransactionLookupKey(long transactionLookupKey) {
		this.transactionLookupKey = transactionLookupKey;
	}

	public String getClerk() {
		return clerk;
	}

	public void setClerk(String clerk) {
		this.clerk = clerk;
	}
}
