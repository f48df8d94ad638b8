/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

import java.math.BigDecimal;
import java.util.Calendar;

/** A payment form that the service would send to the customer. */
public class EbizWebForm implements java.io.Serializable {

	private String emailAddress;

	private boolean sendEmailToCustomer;

	private String customerId;

	private String custFullName;

	private String invoiceNumber;

	private String poNum;

	private Calendar date;

	private Calendar dueDate;

	private BigDecimal totalAmount;

	private BigDecimal amountDue;

	private BigDecimal taxAmount;

	private String description;

	private String approvedURL;

	private String declinedURL;

	private String errorURL;

	private int displayDefaultResultPage;

	private boolean savePaymentMethod;

	private boolean showSavedPaymentMethods;

	private String countryCode;

	private String currencyCode;

	private String processingCommand;

	private String softwareId;

	private String transactionLookupKey;

	private String clerk;

	private String payByType;

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setSendEmailToCustomer(boolean sendEmailToCustomer) {
		this.sendEmailToCustomer = sendEmailToCustomer;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustFullName(String custFullName) {
		this.custFullName = custFullName;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setPoNum(String poNum) {
		this.poNum = poNum;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public void setDueDate(Calendar dueDate) {
		this.dueDate = dueDate;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setAmountDue(BigDecimal amountDue) {
		this.amountDue = amountDue;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setApprovedURL(String approvedURL) {
		this.approvedURL = approvedURL;
	}

	public void setDeclinedURL(String declinedURL) {
		this.declinedURL = declinedURL;
	}

	public void setErrorURL(String errorURL) {
		this.errorURL = errorURL;
	}

	public void setDisplayDefaultResultPage(int displayDefaultResultPage) {
		this.displayDefaultResultPage = displayDefaultResultPage;
	}

	public void setSavePaymentMethod(boolean savePaymentMethod) {
		this.savePaymentMethod = savePaymentMethod;
	}

	public void setShowSavedPaymentMethods(boolean showSavedPaymentMethods) {
		this.showSavedPaymentMethods = showSavedPaymentMethods;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setProcessingCommand(String processingCommand) {
		this.processingCommand = processingCommand;
	}

	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}

	public void setTransactionLookupKey(String transactionLookupKey) {
		this.transactionLookupKey = transactionLookupKey;
	}

	public void setClerk(String clerk) {
		this.clerk = clerk;
	}

	public void setPayByType(String payByType) {
		this.payByType = payByType;
	}
}
