/*
 * Carries one customer record from the ERP transfer as a plain bean: every field has a getter and
 * a setter that store or return the value unchanged, with no checks or conversions. The number
 * fields are typed Object, so their actual type is whatever the caller stores, and readers must
 * cast. The two existence flags are set by the caller, and nothing here derives them from the
 * numbers they describe.
 */
package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

/**
 * A customer as the ERP system hands it over: a row of ERP_I_CUSTOMER, whose ID is its transfer ID. The business units and
 * the SIC code are the ERP's codes; the debtor (bill-to customer) and the master account exist when the row names none or
 * the program has a customer of that number.
 */
public class Erp_I_Customer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Object billToCustomerNumber;
	private String businessUnit;
	private String customerName;
	private Object customerNumber;
	/**
	 * Independent of customerNumber: setting one leaves the other unchanged.
	 */
	private Object customerNumber_old;
	/**
	 * Plain flags: setting billToCustomerNumber or masterAccountNumber does not change
	 * debtorExists or masterAccountExists, so callers must set each pair together.
	 */
	private boolean debtorExists;
	/**
	 * An Object, while businessUnit is a String, so comparing them needs a conversion first: a
	 * String "10" never equals an Integer 10.
	 */
	private Object defaultInvBu;
	/**
	 * Integer rather than int, so null (no value) stays distinct from 0; unboxing a null into an
	 * int throws NullPointerException.
	 */
	private Integer financeChargeDays;
	private Integer financeChargePutOn;
	private boolean fullPaymentOnDelivery;
	private String invoiceLayoutCode;
	private String mailAddress;
	private String mailAddress2;
	private String mailCity;
	private String mailZipCode;
	private String marketSegmentCode;
	private boolean masterAccountExists;
	private Object masterAccountNumber;
	private String nationalAccountCode;
	private String sicCode;
	/**
	 * Typed Object, unlike the String invoiceLayoutCode.
	 */
	private Object statementLayoutcode;
	/**
	 * A plain int that is 0 on a new record; this class gives its values no meaning.
	 */
	private int transfer_status;

	/**
	 * Only this no-argument constructor exists, so a record cannot be created with its transfer ID
	 * here.
	 */
	public Erp_I_Customer() {
	}

	public Object getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public void setBillToCustomerNumber(Object billToCustomerNumber) {
		this.billToCustomerNumber = billToCustomerNumber;
	}

	public String getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(String businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Object getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(Object customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Object getCustomerNumber_old() {
		return customerNumber_old;
	}

	public void setCustomerNumber_old(Object customerNumber_old) {
		this.customerNumber_old = customerNumber_old;
	}

	public boolean isDebtorExists() {
		return debtorExists;
	}

	public void setDebtorExists(boolean debtorExists) {
		this.debtorExists = debtorExists;
	}

	public Object getDefaultInvBu() {
		return defaultInvBu;
	}

	public void setDefaultInvBu(Object defaultInvBu) {
		this.defaultInvBu = defaultInvBu;
	}

	public Integer getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(Integer financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public Integer getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(Integer financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public boolean isFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	public String getInvoiceLayoutCode() {
		return invoiceLayoutCode;
	}

	public void setInvoiceLayoutCode(String invoiceLayoutCode) {
		this.invoiceLayoutCode = invoiceLayoutCode;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getMailAddress2() {
		return mailAddress2;
	}

	public void setMailAddress2(String mailAddress2) {
		this.mailAddress2 = mailAddress2;
	}

	public String getMailCity() {
		return mailCity;
	}

	public void setMailCity(String mailCity) {
		this.mailCity = mailCity;
	}

	public String getMailZipCode() {
		return mailZipCode;
	}

	public void setMailZipCode(String mailZipCode) {
		this.mailZipCode = mailZipCode;
	}

	public String getMarketSegmentCode() {
		return marketSegmentCode;
	}

	public void setMarketSegmentCode(String marketSegmentCode) {
		this.marketSegmentCode = marketSegmentCode;
	}

	public boolean isMasterAccountExists() {
		return masterAccountExists;
	}

	public void setMasterAccountExists(boolean masterAccountExists) {
		this.masterAccountExists = masterAccountExists;
	}

	public Object getMasterAccountNumber() {
		return masterAccountNumber;
	}

	public void setMasterAccountNumber(Object masterAccountNumber) {
		this.masterAccountNumber = masterAccountNumber;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public String getSicCode() {
		return sicCode;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public Object getStatementLayoutcode() {
		return statementLayoutcode;
	}

	public void setStatementLayoutcode(Object statementLayoutcode) {
		this.statementLayoutcode = statementLayoutcode;
	}

	public int getTransfer_status() {
		return transfer_status;
	}

	public void setTransfer_status(int transfer_status) {
		this.transfer_status = transfer_status;
	}
}
