/*
 * Holds one accounts-receivable transaction as a persistent bean: its amounts, dates, customer
 * links, currency, invoice, route, period and the state used while payments are applied to it.
 * Nearly every member only stores or returns its field; beyond the four date setters, only
 * getAmountOpen, getProcessBusinessUnit and setBusinessUnit work anything out. Dates come in as
 * java.util.Date and are kept as java.sql.Date, which is also the type the date getters return.
 * Links such as parentARTransaction, originalArtransaction and cashApplicationID tie transactions
 * together by reference or by ID without this class following them.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientLink;
import obvatia.dto.billing.DTOInvoiceHeader;
import obvatia.dto.delivery.DTORoute;

public class ARTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The ARBalance period the transaction is counted in; a plain reference, null until
	 * setARBalance is called, and nothing here reads its totals.
	 */
	private ARBalance arBalance;
	private ARTransactionExtendedInfo arTransactionExtendedInfo;
	private ARTransactionType arTransactionType;
	private int age;
	/**
	 * A raw ArrayList, so element types are not checked at compile time; the setter keeps the
	 * caller's own list, so changes made to that list later show through the getter.
	 */
	private ArrayList allARTransactionDetails;
	/**
	 * The figure getAmountOpen starts from; amountPlantCurrency, amountChildRecords and taxAmount
	 * are set on their own and are never derived from it here.
	 */
	private double amount;
	private double amountChildRecords;
	/**
	 * A double kept apart from the Object-typed openDifference and from getAmountOpen; none of the
	 * three is computed from another in this class.
	 */
	private double amountOpenDifference;
	private double amountPlantCurrency;
	/**
	 * Not used by getAmountOpen, which subtracts totalAppliedAmount instead; the two fields are
	 * set independently and can differ.
	 */
	private double appliedAmount;
	private boolean appliedArtransaction;
	private java.sql.Date artransactionDate;
	private double balanceForward;
	private CustomerLink billToCustomerLinK;
	private BusinessUnit businessUnit;
	/**
	 * A long ID rather than a reference, so nothing is loaded through it here; it reads 0 until
	 * set.
	 */
	private long cashApplicationID;
	private ClientLink clientLink;
	private boolean commissionCalculated;
	private CreditCardTransaction creditCardTransaction;
	private int creditCardTransactionStatus;
	private Currency currency;
	private CustomerLink dtoBillToCustomerLinK;
	private CustomerLink dtoDelToCustomerLink;
	private DTOInvoiceHeader dtoInvoiceHeader;
	private DTORoute dtoRoute;
	// empty until a side is chosen: the entry form leaves its debit/credit buttons as they are
	private String debitCredit = "";
	private CustomerLink delToCustomerLink;
	/**
	 * The discount and the discounted flag are set separately; setting a discount does not turn
	 * the flag on.
	 */
	private double discount;
	private boolean discounted;
	/**
	 * A primitive, so it reads 0.0 until set; this class converts no amount with it.
	 */
	private double exchangeRate;
	private java.sql.Date exchangeRateDate;
	private boolean existcreditcardtransaction;
	private int exportStatus;
	private GLExport glexport;
	private InvoiceHeader invoiceHeader;
	private boolean invoiceInEarlyPaymentTerm;
	/**
	 * Kept on its own, not read from invoiceHeader, so the number and the header can point at
	 * different invoices if only one is updated.
	 */
	private long invoiceNumber;
	/**
	 * The accessors of this field and of isOpen_YN carry a doubled is prefix (isIsOpen_YN), so
	 * bean introspection names the properties isOpenArOnStatementLine and isOpen_YN.
	 */
	private boolean isOpenArOnStatementLine;
	private boolean isOpen_YN;
	private java.sql.Date lastApplyDate;
	/** the running total of the transaction's month, null on rows that show none */
	private Double monthTotal;
	private long newDebtorID;
	private Object openDifference;
	/**
	 * A plain int code with no check on its range; it reads 0 until set.
	 */
	private int origin;
	private String originalArtransTypeDesc;
	// -1: a new transaction is its own original (the delegate stores its own ID), as open credits and debits are found by it
	private long originalArtransaction = -1;
	private java.sql.Date originalArtransactionDate;
	/**
	 * Another ARTransaction held by reference; setParentARTransaction only stores it and adds
	 * nothing to the parent, so a parent cannot list its children from here.
	 */
	private ARTransaction parentARTransaction;
	/**
	 * A raw list like allARTransactionDetails; the setter stores the given list itself rather than
	 * a copy.
	 */
	private ArrayList payments;
	private int paymenttype;
	private Currency plantCountryCurrency;
	private BusinessUnit processBusinessUnit;
	private boolean reloaded;
	private String remark;
	private RemitBatch remitBatch;
	private String remitIdentification;
	private Route route;
	private boolean selected;
	private double taxAmount;
	/**
	 * Together with amount, the only input to getAmountOpen; it starts at 0.0, so a new
	 * transaction is open for its full amount.
	 */
	private double totalAppliedAmount;
	/**
	 * Holds an ARTransactionType, not an amount.
	 */
	private ARTransactionType writeOff;

	/**
	 * Relies on PersistentObject's no-argument constructor; every field keeps its declared
	 * default, so debitCredit is empty and originalArtransaction is -1.
	 */
	public ARTransaction() {
	}

	public ARTransaction(long id) {
		super(id);
	}

	public ARTransaction(long id, Object value) {
		super(id);
	}

	public ARTransaction(int number, Object value) {
		super(number);
	}

	public ARBalance getARBalance() {
		return arBalance;
	}

	public void setARBalance(ARBalance arBalance) {
		this.arBalance = arBalance;
	}

	public ARTransactionExtendedInfo getARTransactionExtendedInfo() {
		return arTransactionExtendedInfo;
	}

	public void setARTransactionExtendedInfo(ARTransactionExtendedInfo arTransactionExtendedInfo) {
		this.arTransactionExtendedInfo = arTransactionExtendedInfo;
	}

	public ARTransactionType getARTransactionType() {
		return arTransactionType;
	}

	public void setARTransactionType(ARTransactionType arTransactionType) {
		this.arTransactionType = arTransactionType;
	}

	public int getAge() {
		return age;
	}

	public ArrayList getAllARTransactionDetails() {
		return allARTransactionDetails;
	}

	public void setAllARTransactionDetails(ArrayList allARTransactionDetails) {
		this.allARTransactionDetails = allARTransactionDetails;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountChildRecords() {
		return amountChildRecords;
	}

	public void setAmountChildRecords(double amountChildRecords) {
		this.amountChildRecords = amountChildRecords;
	}

	/** @return what is still open of the amount: the amount less what was applied to it */
	public Double getAmountOpen() {
		// Computed on each call and boxed into a new Double: amount 100.0 with totalAppliedAmount
		// 40.0 gives 60.0, and 100.0 against 120.0 gives -20.0, since nothing clamps the result.
		return Double.valueOf(amount - totalAppliedAmount);
	}

	public double getAmountOpenDifference() {
		return amountOpenDifference;
	}

	public void setAmountOpenDifference(double amountOpenDifference) {
		this.amountOpenDifference = amountOpenDifference;
	}

	public double getAmountPlantCurrency() {
		return amountPlantCurrency;
	}

	public void setAmountPlantCurrency(double amountPlantCurrency) {
		this.amountPlantCurrency = amountPlantCurrency;
	}

	public double getAppliedAmount() {
		return appliedAmount;
	}

	public void setAppliedAmount(double appliedAmount) {
		this.appliedAmount = appliedAmount;
	}

	public boolean isAppliedArtransaction() {
		return appliedArtransaction;
	}

	public void setAppliedArtransaction(boolean appliedArtransaction) {
		this.appliedArtransaction = appliedArtransaction;
	}

	public java.sql.Date getArtransactionDate() {
		return artransactionDate;
	}

	public void setArtransactionDate(Date artransactionDate) {
		// Builds a new java.sql.Date from the millisecond time, so a later setTime on the caller's
		// argument leaves this field unchanged; null stores null. The getter returns the stored
		// object itself, so only this side copies.
		this.artransactionDate = artransactionDate == null ? null : new java.sql.Date(artransactionDate.getTime());
	}

	public double getBalanceForward() {
		return balanceForward;
	}

	public void setBalanceForward(double balanceForward) {
		this.balanceForward = balanceForward;
	}

	public CustomerLink getBillToCustomerLinK() {
		return billToCustomerLinK;
	}

	public void setBillToCustomerLinK(CustomerLink billToCustomerLinK) {
		this.billToCustomerLinK = billToCustomerLinK;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	/** the business unit, or a DTOCodeDesc read as its ID, code and description */
	public void setBusinessUnit(PersistentObject businessUnit) {
		// Accepts any PersistentObject, so the value stored is whatever BusinessUnit.of returns
		// for the argument; getProcessBusinessUnit falls back to it.
		this.businessUnit = BusinessUnit.of(businessUnit);
	}

	public long getCashApplicationID() {
		return cashApplicationID;
	}

	public void setCashApplicationID(long cashApplicationID) {
		this.cashApplicationID = cashApplicationID;
	}

	public ClientLink getClientLink() {
		return clientLink;
	}

	public void setClientLink(ClientLink clientLink) {
		this.clientLink = clientLink;
	}

	public boolean isCommissionCalculated() {
		return commissionCalculated;
	}

	public void setCommissionCalculated(boolean commissionCalculated) {
		this.commissionCalculated = commissionCalculated;
	}

	public CreditCardTransaction getCreditCardTransaction() {
		return creditCardTransaction;
	}

	public void setCreditCardTransaction(CreditCardTransaction creditCardTransaction) {
		this.creditCardTransaction = creditCardTransaction;
	}

	public void setCreditCardTransactionStatus(int creditCardTransactionStatus) {
		this.creditCardTransactionStatus = creditCardTransactionStatus;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public CustomerLink getDTOBillToCustomerLinK() {
		return dtoBillToCustomerLinK;
	}

	public CustomerLink getDTODelToCustomerLink() {
		return dtoDelToCustomerLink;
	}

	public DTOInvoiceHeader getDTOInvoiceHeader() {
		return dtoInvoiceHeader;
	}

	public DTORoute getDTORoute() {
		return dtoRoute;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public CustomerLink getDelToCustomerLink() {
		return delToCustomerLink;
	}

	public void setDelToCustomerLink(CustomerLink delToCustomerLink) {
		this.delToCustomerLink = delToCustomerLink;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public boolean isDiscounted() {
		return discounted;
	}

	public void setDiscounted(boolean discounted) {
		this.discounted = discounted;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public java.sql.Date getExchangeRateDate() {
		return exchangeRateDate;
	}

	public void setExchangeRateDate(Date exchangeRateDate) {
		// Copies the time into a new java.sql.Date, as setArtransactionDate does; null stays null.
		this.exchangeRateDate = exchangeRateDate == null ? null : new java.sql.Date(exchangeRateDate.getTime());
	}

	public void setExistcreditcardtransaction(boolean existcreditcardtransaction) {
		this.existcreditcardtransaction = existcreditcardtransaction;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public GLExport getGlexport() {
		return glexport;
	}

	public void setGlexport(GLExport glexport) {
		this.glexport = glexport;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public InvoiceHeader getInvoiceHeader(boolean flag) {
		// the reference as it is held; the persistence delegate fills it when the object is loaded
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public boolean isInvoiceInEarlyPaymentTerm() {
		return invoiceInEarlyPaymentTerm;
	}

	public void setInvoiceInEarlyPaymentTerm(boolean invoiceInEarlyPaymentTerm) {
		this.invoiceInEarlyPaymentTerm = invoiceInEarlyPaymentTerm;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public boolean isIsOpenArOnStatementLine() {
		return isOpenArOnStatementLine;
	}

	public void setIsOpenArOnStatementLine(boolean isOpenArOnStatementLine) {
		this.isOpenArOnStatementLine = isOpenArOnStatementLine;
	}

	public boolean isIsOpen_YN() {
		return isOpen_YN;
	}

	public void setIsOpen_YN(boolean isOpen_YN) {
		this.isOpen_YN = isOpen_YN;
	}

	public java.sql.Date getLastApplyDate() {
		return lastApplyDate;
	}

	public void setLastApplyDate(Date lastApplyDate) {
		// The same copy into a new java.sql.Date as the other date setters; null stays null.
		this.lastApplyDate = lastApplyDate == null ? null : new java.sql.Date(lastApplyDate.getTime());
	}

	public Double getMonthTotal() {
		return monthTotal;
	}

	public void setMonthTotal(Double monthTotal) {
		this.monthTotal = monthTotal;
	}

	public void setNewDebtorID(long newDebtorID) {
		this.newDebtorID = newDebtorID;
	}

	public Object getOpenDifference() {
		return openDifference;
	}

	/**
	 * Accepts any object, so callers must cast what getOpenDifference returns.
	 */
	public void setOpenDifference(Object openDifference) {
		this.openDifference = openDifference;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getOriginalArtransTypeDesc() {
		return originalArtransTypeDesc;
	}

	public java.sql.Date getOriginalArtransactionDate() {
		return originalArtransactionDate;
	}

	public void setOriginalArtransTypeDesc(String originalArtransTypeDesc) {
		this.originalArtransTypeDesc = originalArtransTypeDesc;
	}

	public long getOriginalArtransaction() {
		return originalArtransaction;
	}

	/**
	 * Replaces the -1 start value with another transaction's ID; only the number is stored, and
	 * the original transaction is not looked up here.
	 */
	public void setOriginalArtransaction(long originalArtransaction) {
		this.originalArtransaction = originalArtransaction;
	}

	public void setOriginalArtransactionDate(Date originalArtransactionDate) {
		this.originalArtransactionDate = originalArtransactionDate == null ? null : new java.sql.Date(originalArtransactionDate.getTime());
	}

	public ARTransaction getParentARTransaction() {
		return parentARTransaction;
	}

	public void setParentARTransaction(ARTransaction parentARTransaction) {
		this.parentARTransaction = parentARTransaction;
	}

	public ArrayList getPayments() {
		return payments;
	}

	public void setPayments(ArrayList payments) {
		this.payments = payments;
	}

	public int getPaymenttype() {
		return paymenttype;
	}

	public void setPaymenttype(int paymenttype) {
		this.paymenttype = paymenttype;
	}

	public Currency getPlantCountryCurrency() {
		return plantCountryCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	/** @return the business unit that processed the transaction; one entered by hand is processed by its own business unit */
	public BusinessUnit getProcessBusinessUnit() {
		// With processBusinessUnit null and businessUnit set to unit A it returns A; once
		// setProcessBusinessUnitID(B) has run it returns B, even if businessUnit later changes.
		return processBusinessUnit != null ? processBusinessUnit : getBusinessUnit();
	}

	/**
	 * Stores the BusinessUnit object as given; passing null brings back the fallback to
	 * getBusinessUnit.
	 */
	public void setProcessBusinessUnitID(BusinessUnit processBusinessUnitID) {
		this.processBusinessUnit = processBusinessUnitID;
	}

	public boolean isReloaded() {
		return reloaded;
	}

	public void setReloaded(boolean reloaded) {
		this.reloaded = reloaded;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public RemitBatch getRemitBatch() {
		return remitBatch;
	}

	public void setRemitBatch(RemitBatch remitBatch) {
		this.remitBatch = remitBatch;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public Route getRoute() {
		return route;
	}

	public Route getRoute(boolean flag) {
		// the reference as it is held; the persistence delegate fills it when the object is loaded
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public double getTotalAppliedAmount() {
		return totalAppliedAmount;
	}

	/**
	 * Changes what getAmountOpen returns straight away, since the open amount is not stored but
	 * worked out from this field on each call.
	 */
	public void setTotalAppliedAmount(double totalAppliedAmount) {
		this.totalAppliedAmount = totalAppliedAmount;
	}

	public ARTransactionType getWriteOff() {
		return writeOff;
	}

	public void setWriteOff(ARTransactionType writeOff) {
		this.writeOff = writeOff;
	}
}
