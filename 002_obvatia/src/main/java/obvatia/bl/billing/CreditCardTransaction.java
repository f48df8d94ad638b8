/*
 * Persistent record of one card payment: amount and refund amount, response and status codes with
 * their messages, profile data, and links to the customer, web user, business unit, invoice header
 * and ARTransaction. Through originalTransaction a transaction can refer to another of its kind.
 * Each date-valued setter accepts any java.util.Date and stores a fresh java.sql copy, while the
 * getters return the stored object. Every other accessor stores or returns its field unchecked.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.BusinessUnit;

public class CreditCardTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private int approvalStatus;
	private ARTransaction artransaction;
	private String authorizationCode;
	private BusinessUnit businessUnit;
	private String cardBrand;
	private java.sql.Date creationDate;
	private Customer customer;
	/**
	 * Starts as a space character, so a transaction that never had setDBFlag called returns ' '
	 * rather than the char 0.
	 */
	private char dbFlag = ' ';
	private InvoiceHeader invoiceHeader;
	private java.sql.Timestamp lastExportTimestamp;
	private long merchantID;
	private int origin;
	/**
	 * Refers to another instance of this same class; the setter accepts any instance, including
	 * this one.
	 */
	private CreditCardTransaction originalTransaction;
	private String procStatus;
	private String procStatusMessage;
	private String profileNumber;
	private String profileProcStatus;
	private String profileProcStatusMsg;
	private double refundAmount;
	private String respCode;
	private String respCodeMessage;
	private java.sql.Timestamp respDateTime;
	private long retryTrace;
	private int status;
	private String txRefNum;
	private int txRefldx;
	private WEBUser webUser;

	public CreditCardTransaction() {
	}

	/**
	 * Takes the id as a boxed Long; a call with a literal such as 5L picks the long overload
	 * below, while a Long variable picks this one.
	 */
	public CreditCardTransaction(Long longValue) {
		super(longValue);
	}

	public CreditCardTransaction(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	public java.sql.Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Copies the argument into a new java.sql.Date with the same millisecond value, so later
	 * changes to the caller's Date do not reach this field; null clears it.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate == null ? null : new java.sql.Date(creationDate.getTime());
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDBFlag() {
		return dbFlag;
	}

	public void setDBFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public java.sql.Timestamp getLastExportTimestamp() {
		return lastExportTimestamp;
	}

	/**
	 * Stores a new Timestamp built from getTime(), so passing a Timestamp back in keeps whole
	 * milliseconds only: nanos of 123456789 come back as 123000000.
	 */
	public void setLastExportTimestamp(Date lastExportTimestamp) {
		this.lastExportTimestamp = lastExportTimestamp == null ? null : new java.sql.Timestamp(lastExportTimestamp.getTime());
	}

	public long getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(long merchantID) {
		this.merchantID = merchantID;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public CreditCardTransaction getOriginalTransaction() {
		return originalTransaction;
	}

	public void setOriginalTransaction(CreditCardTransaction originalTransaction) {
		this.originalTransaction = originalTransaction;
	}

	public String getProcStatus() {
		return procStatus;
	}

	public void setProcStatus(String procStatus) {
		this.procStatus = procStatus;
	}

	public String getProcStatusMessage() {
		return procStatusMessage;
	}

	public void setProcStatusMessage(String procStatusMessage) {
		this.procStatusMessage = procStatusMessage;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}

	public String getProfileProcStatus() {
		return profileProcStatus;
	}

	public void setProfileProcStatus(String profileProcStatus) {
		this.profileProcStatus = profileProcStatus;
	}

	public String getProfileProcStatusMsg() {
		return profileProcStatusMsg;
	}

	public void setProfileProcStatusMsg(String profileProcStatusMsg) {
		this.profileProcStatusMsg = profileProcStatusMsg;
	}

	public double getRefundAmount() {
		return refundAmount;
	}

	/**
	 * Kept apart from amount and never compared with it, so any refund value is stored as given.
	 */
	public void setRefundAmount(double refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespCodeMessage() {
		return respCodeMessage;
	}

	public void setRespCodeMessage(String respCodeMessage) {
		this.respCodeMessage = respCodeMessage;
	}

	public java.sql.Timestamp getRespDateTime() {
		return respDateTime;
	}

	/**
	 * Same conversion as setLastExportTimestamp: null clears, otherwise a fresh Timestamp at
	 * millisecond precision.
	 */
	public void setRespDateTime(Date respDateTime) {
		this.respDateTime = respDateTime == null ? null : new java.sql.Timestamp(respDateTime.getTime());
	}

	public long getRetryTrace() {
		return retryTrace;
	}

	public void setRetryTrace(long retryTrace) {
		this.retryTrace = retryTrace;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is stored with no range check, and the same holds for approvalStatus and origin.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getTxRefNum() {
		return txRefNum;
	}

	public void setTxRefNum(String txRefNum) {
		this.txRefNum = txRefNum;
	}

	public int getTxRefldx() {
		return txRefldx;
	}

	public void setTxRefldx(int txRefldx) {
		this.txRefldx = txRefldx;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
