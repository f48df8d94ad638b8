/*
 * Holds the billing settings of a client: bank account and IBAN strings, a debtor number,
 * insurance data, invoice options and payment codes, with two separate BankInstitution links.
 * Every member is a plain getter or setter with no checks. The codes kept in byte and int fields
 * accept any value of their type, and every object reference may be null.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Customer;

/**
 * Client reaches this object through getBillingInfo and setBillingInfo; nothing in this class
 * refers back to the client.
 */
public class ClientBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String bankAccount;
	/**
	 * bankInstitution and laundryBankInstitution are independent references, and setting one never
	 * changes the other.
	 */
	private BankInstitution bankInstitution;
	private long debtorNr;
	private String ibanNumber;
	/**
	 * Typed as Customer, so the insurance company is held as a customer record.
	 */
	private Customer insuranceCompany;
	private String insurancePolicyNumber;
	/**
	 * Kept as a byte, like sendInvoiceTo, while paymentType, selfPayment and sendInvoiceBy are
	 * ints. Each setter takes the same type as its field, so no narrowing happens here.
	 */
	private byte invoiceAppendExcessAmounts;
	private ClientInvoiceCategory invoiceCategory;
	private int labelsFreeOfCharge;
	private BankInstitution laundryBankInstitution;
	private int paymentType;
	private int selfPayment;
	private int sendInvoiceBy;
	private byte sendInvoiceTo;

	/**
	 * Fields start at null or zero.
	 */
	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		super(id);
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public BankInstitution getBankInstitution() {
		return bankInstitution;
	}

	public void setBankInstitution(BankInstitution bankInstitution) {
		this.bankInstitution = bankInstitution;
	}

	public long getDebtorNr() {
		return debtorNr;
	}

	public void setDebtorNr(long debtorNr) {
		this.debtorNr = debtorNr;
	}

	public String getIbanNumber() {
		return ibanNumber;
	}

	public void setIbanNumber(String ibanNumber) {
		this.ibanNumber = ibanNumber;
	}

	public Customer getInsuranceCompany() {
		return insuranceCompany;
	}

	public void setInsuranceCompany(Customer insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	public String getInsurancePolicyNumber() {
		return insurancePolicyNumber;
	}

	public void setInsurancePolicyNumber(String insurancePolicyNumber) {
		this.insurancePolicyNumber = insurancePolicyNumber;
	}

	public byte getInvoiceAppendExcessAmounts() {
		return invoiceAppendExcessAmounts;
	}

	public void setInvoiceAppendExcessAmounts(byte invoiceAppendExcessAmounts) {
		this.invoiceAppendExcessAmounts = invoiceAppendExcessAmounts;
	}

	public ClientInvoiceCategory getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(ClientInvoiceCategory invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public int getLabelsFreeOfCharge() {
		return labelsFreeOfCharge;
	}

	public void setLabelsFreeOfCharge(int labelsFreeOfCharge) {
		this.labelsFreeOfCharge = labelsFreeOfCharge;
	}

	public BankInstitution getLaundryBankInstitution() {
		return laundryBankInstitution;
	}

	public void setLaundryBankInstitution(BankInstitution laundryBankInstitution) {
		this.laundryBankInstitution = laundryBankInstitution;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getSelfPayment() {
		return selfPayment;
	}

	public void setSelfPayment(int selfPayment) {
		this.selfPayment = selfPayment;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public byte getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(byte sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}
}
