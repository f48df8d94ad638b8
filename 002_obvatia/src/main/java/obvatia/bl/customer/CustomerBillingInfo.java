/*
 * Carries a customer's billing settings as one persistent record: where invoices and statements go
 * and how they are sent, bank and SEPA details, credit and finance-charge figures, and statement
 * scheduling. It holds data only. Every setter stores its argument as given, except the four date
 * setters, which turn a java.util.Date into a new java.sql.Date of the same instant. Primitive
 * settings default to 0 or false and object references to null until set, so readers must expect
 * null layouts, terms, addresses, banks and dates.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;

public class CustomerBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list with no element type. It starts null, so getAllStmtHandlingPrices can return null
	 * and callers must check before iterating.
	 */
	private ArrayList allStmtHandlingPrices;
	private boolean attachInvoiceCopies;
	private String bankAccount;
	private BankInstitution bankInstitution;
	/**
	 * Stored as given as a double. No sign or range is enforced here.
	 */
	private double ccWebPaymentSurcharge;
	private Employee collectionResponsible;
	/**
	 * Two separate flags. isConsolidateInvoice reads this one, while isConsolidatedInvoice and
	 * setConsolidatedInvoice work on consolidatedInvoice, so changing one never changes the other.
	 */
	private boolean consolidateInvoice;
	private boolean consolidatedInvoice;
	private FormLayout consolidatedInvoiceLayout;
	private boolean consolidatedReportInv;
	private ContactPerson contactPerson;
	private String creditCardInfo;
	/**
	 * Kept as a float, unlike the double amounts beside it, so only about seven significant digits
	 * survive. For example, 12345678.9 is stored as 12345679.0.
	 */
	private float creditLimit;
	private double creditSqueezePerc;
	private Customer customer;
	/**
	 * A byte, so only values from -128 to 127 fit. An int narrowed by a cast wraps: (byte) 200
	 * becomes -56.
	 */
	private byte customerRole;
	private int delinquentMarkAfter;
	private int district;
	private int emailConsolidatedInvoice;
	private String extraname1;
	private String extraname2;
	private int financeChargeDays;
	private int financeChargePutOn;
	private boolean fullPaymentOnDelivery;
	private int generatePayment;
	/**
	 * The balance and its date are set by separate calls, and nothing here keeps them in step.
	 */
	private double highestBalance;
	private Date highestBalanceDate;
	private String ibanno;
	private Address invoiceAddress;
	private BankInstitution laundryBankInstitution;
	private boolean mergePDF;
	/**
	 * The paying customer and its int type code are stored side by side, and each is set on its
	 * own.
	 */
	private Customer payByCustomer;
	private int payByCustomerType;
	private PaymentTerms paymentTerms;
	private int printInvoice;
	private String profileNumber;
	/**
	 * Reached through the getSEPA and setSEPA accessors, whose names differ in case from these
	 * fields.
	 */
	private String sepaAuthorizationNumber;
	private Date sepaEndDate;
	private boolean sendDirectInvoiceByEmail;
	private boolean sendDirectInvoiceByFax;
	/**
	 * An int code kept apart from the sendInvoiceByEmail and sendInvoiceByFax flags. Setting one
	 * of them does not update the others.
	 */
	private int sendInvoiceBy;
	private boolean sendInvoiceByEmail;
	private boolean sendInvoiceByFax;
	/**
	 * Likewise independent of sendStatementByEMail and sendStatementByFax; each is read and
	 * written on its own.
	 */
	private int sendStatement;
	private boolean sendStatementByEMail;
	private boolean sendStatementByFax;
	private boolean specStatementHandlingPrice;
	/**
	 * No range check, so zero or negative counts are stored as given.
	 */
	private int statementCopies;
	private Date statementCutOffDate;
	private int statementFlagCode;
	private InvoiceFrequency statementFrequency;
	private Date statementHandlingStartDate;
	private FormLayout statementLayout;
	private boolean statementPerCustomer;

	/**
	 * Leaves every field at its Java default of 0, false or null. The ID is whatever the
	 * no-argument constructor of PersistentObject gives.
	 */
	public CustomerBillingInfo() {
	}

	/**
	 * Passes the ID to PersistentObject. All billing fields still start at their defaults.
	 */
	public CustomerBillingInfo(long id) {
		super(id);
	}

	/**
	 * Returns the list object itself, not a copy, so changes made through it show up in this
	 * record. The result may be null.
	 */
	public ArrayList getAllStmtHandlingPrices() {
		return allStmtHandlingPrices;
	}

	public boolean isAttachInvoiceCopies() {
		return attachInvoiceCopies;
	}

	public void setAttachInvoiceCopies(boolean attachInvoiceCopies) {
		this.attachInvoiceCopies = attachInvoiceCopies;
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

	public double getCcWebPaymentSurcharge() {
		return ccWebPaymentSurcharge;
	}

	public void setCcWebPaymentSurcharge(double ccWebPaymentSurcharge) {
		this.ccWebPaymentSurcharge = ccWebPaymentSurcharge;
	}

	public Employee getCollectionResponsible() {
		return collectionResponsible;
	}

	public void setCollectionResponsible(Employee collectionResponsible) {
		this.collectionResponsible = collectionResponsible;
	}

	public boolean isConsolidateInvoice() {
		return consolidateInvoice;
	}

	public boolean isConsolidatedInvoice() {
		return consolidatedInvoice;
	}

	public void setConsolidatedInvoice(boolean consolidatedInvoice) {
		this.consolidatedInvoice = consolidatedInvoice;
	}

	public FormLayout getConsolidatedInvoiceLayout() {
		return consolidatedInvoiceLayout;
	}

	public void setConsolidatedInvoiceLayout(FormLayout consolidatedInvoiceLayout) {
		this.consolidatedInvoiceLayout = consolidatedInvoiceLayout;
	}

	/** @return the code of the consolidated invoice layout, or null when there is none */
	public String getConsolidatedInvoiceLayoutCode() {
		return consolidatedInvoiceLayout == null ? null : consolidatedInvoiceLayout.getCode();
	}

	public boolean isConsolidatedReportInv() {
		return consolidatedReportInv;
	}

	public void setConsolidatedReportInv(boolean consolidatedReportInv) {
		this.consolidatedReportInv = consolidatedReportInv;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getCreditCardInfo() {
		return creditCardInfo;
	}

	public void setCreditCardInfo(String creditCardInfo) {
		this.creditCardInfo = creditCardInfo;
	}

	public float getCreditLimit() {
		return creditLimit;
	}

	/**
	 * Stores the value as given. A double argument needs an explicit cast and loses precision as
	 * noted at the field.
	 */
	public void setCreditLimit(float creditLimit) {
		this.creditLimit = creditLimit;
	}

	public double getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setCreditSqueezePerc(double creditSqueezePerc) {
		this.creditSqueezePerc = creditSqueezePerc;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public byte getCustomerRole() {
		return customerRole;
	}

	public void setCustomerRole(byte customerRole) {
		this.customerRole = customerRole;
	}

	public int getDelinquentMarkAfter() {
		return delinquentMarkAfter;
	}

	public void setDelinquentMarkAfter(int delinquentMarkAfter) {
		this.delinquentMarkAfter = delinquentMarkAfter;
	}

	public int getDistrict() {
		return district;
	}

	public void setDistrict(int district) {
		this.district = district;
	}

	public int getEmailConsolidatedInvoice() {
		return emailConsolidatedInvoice;
	}

	public void setEmailConsolidatedInvoice(int emailConsolidatedInvoice) {
		this.emailConsolidatedInvoice = emailConsolidatedInvoice;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public int getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(int financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public boolean isFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	public int getGeneratePayment() {
		return generatePayment;
	}

	public void setGeneratePayment(int generatePayment) {
		this.generatePayment = generatePayment;
	}

	public double getHighestBalance() {
		return highestBalance;
	}

	public void setHighestBalance(double highestBalance) {
		this.highestBalance = highestBalance;
	}

	/**
	 * Returns the stored java.sql.Date itself, so a caller that calls setTime on the result
	 * changes this record.
	 */
	public Date getHighestBalanceDate() {
		return highestBalanceDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date with the same millisecond value,
	 * and null clears the field. Because of the copy, passing a date and then calling setTime(0)
	 * on it leaves the stored date unchanged.
	 */
	public void setHighestBalanceDate(java.util.Date highestBalanceDate) {
		this.highestBalanceDate = highestBalanceDate == null ? null : new Date(highestBalanceDate.getTime());
	}

	public String getIbanno() {
		return ibanno;
	}

	public void setIbanno(String ibanno) {
		this.ibanno = ibanno;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	/**
	 * Keeps the caller's Address object, so later changes to that object are visible here.
	 */
	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public BankInstitution getLaundryBankInstitution() {
		return laundryBankInstitution;
	}

	public void setLaundryBankInstitution(BankInstitution laundryBankInstitution) {
		this.laundryBankInstitution = laundryBankInstitution;
	}

	public boolean isMergePDF() {
		return mergePDF;
	}

	public void setMergePDF(boolean mergePDF) {
		this.mergePDF = mergePDF;
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public int getPayByCustomerType() {
		return payByCustomerType;
	}

	public void setPayByCustomerType(int payByCustomerType) {
		this.payByCustomerType = payByCustomerType;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public int getPrintInvoice() {
		return printInvoice;
	}

	public void setPrintInvoice(int printInvoice) {
		this.printInvoice = printInvoice;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}

	public String getSEPAAuthorizationNumber() {
		return sepaAuthorizationNumber;
	}

	public void setSEPAAuthorizationNumber(String sepaAuthorizationNumber) {
		this.sepaAuthorizationNumber = sepaAuthorizationNumber;
	}

	/**
	 * Returns the stored object itself, like the other date getters, not a copy.
	 */
	public Date getSEPAEndDate() {
		return sepaEndDate;
	}

	public void setSEPAEndDate(java.util.Date sepaEndDate) {
		// Same conversion as setHighestBalanceDate: null clears the end date, and any other date
		// is copied into a new java.sql.Date.
		this.sepaEndDate = sepaEndDate == null ? null : new Date(sepaEndDate.getTime());
	}

	public boolean isSendDirectInvoiceByEmail() {
		return sendDirectInvoiceByEmail;
	}

	public void setSendDirectInvoiceByEmail(boolean sendDirectInvoiceByEmail) {
		this.sendDirectInvoiceByEmail = sendDirectInvoiceByEmail;
	}

	public boolean isSendDirectInvoiceByFax() {
		return sendDirectInvoiceByFax;
	}

	public void setSendDirectInvoiceByFax(boolean sendDirectInvoiceByFax) {
		this.sendDirectInvoiceByFax = sendDirectInvoiceByFax;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public boolean isSendInvoiceByEmail() {
		return sendInvoiceByEmail;
	}

	public void setSendInvoiceByEmail(boolean sendInvoiceByEmail) {
		this.sendInvoiceByEmail = sendInvoiceByEmail;
	}

	public boolean isSendInvoiceByFax() {
		return sendInvoiceByFax;
	}

	public void setSendInvoiceByFax(boolean sendInvoiceByFax) {
		this.sendInvoiceByFax = sendInvoiceByFax;
	}

	public int getSendStatement() {
		return sendStatement;
	}

	public void setSendStatement(int sendStatement) {
		this.sendStatement = sendStatement;
	}

	public boolean isSendStatementByEMail() {
		return sendStatementByEMail;
	}

	public void setSendStatementByEMail(boolean sendStatementByEMail) {
		this.sendStatementByEMail = sendStatementByEMail;
	}

	public boolean isSendStatementByFax() {
		return sendStatementByFax;
	}

	public void setSendStatementByFax(boolean sendStatementByFax) {
		this.sendStatementByFax = sendStatementByFax;
	}

	public boolean isSpecStatementHandlingPrice() {
		return specStatementHandlingPrice;
	}

	public void setSpecStatementHandlingPrice(boolean specStatementHandlingPrice) {
		this.specStatementHandlingPrice = specStatementHandlingPrice;
	}

	public int getStatementCopies() {
		return statementCopies;
	}

	public void setStatementCopies(int statementCopies) {
		this.statementCopies = statementCopies;
	}

	public Date getStatementCutOffDate() {
		return statementCutOffDate;
	}

	public void setStatementCutOffDate(java.util.Date statementCutOffDate) {
		// Copies into a new java.sql.Date of the same instant; null clears the cut-off date.
		this.statementCutOffDate = statementCutOffDate == null ? null : new Date(statementCutOffDate.getTime());
	}

	public int getStatementFlagCode() {
		return statementFlagCode;
	}

	public void setStatementFlagCode(int statementFlagCode) {
		this.statementFlagCode = statementFlagCode;
	}

	public InvoiceFrequency getStatementFrequency() {
		return statementFrequency;
	}

	public void setStatementFrequency(InvoiceFrequency statementFrequency) {
		this.statementFrequency = statementFrequency;
	}

	public Date getStatementHandlingStartDate() {
		return statementHandlingStartDate;
	}

	public void setStatementHandlingStartDate(java.util.Date statementHandlingStartDate) {
		// Copies into a new java.sql.Date of the same instant; null clears the start date.
		this.statementHandlingStartDate = statementHandlingStartDate == null ? null : new Date(statementHandlingStartDate.getTime());
	}

	public FormLayout getStatementLayout() {
		return statementLayout;
	}

	public void setStatementLayout(FormLayout statementLayout) {
		this.statementLayout = statementLayout;
	}

	public boolean isStatementPerCustomer() {
		return statementPerCustomer;
	}

	public void setStatementPerCustomer(boolean statementPerCustomer) {
		this.statementPerCustomer = statementPerCustomer;
	}
}
