/*
 * Holds one contract record of a customer as a PersistentObject: the customer, contact and
 * employees involved, the active window, commission and service flags, six fixed percentages, gain
 * and loss details, notice and signaling periods and purchase-order data. Values go in and out
 * through plain getters and setters with no checks. The exceptions are the five date setters,
 * which take any java.util.Date and store a new java.sql.Date built from its getTime(), with null
 * kept as null. isActive reads the dateActive and dateInactive fields that those setters fill to
 * decide whether the record applies on a given date.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;

/**
 * Related records (customer, contact, employees, competitors, reasons) are held as object
 * references, not as ids, so whoever sets them decides which instance is shared.
 */
public class ContractsPerCustomer extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * This field and salesPerson each hold an Employee object; the two commission booleans beside
	 * them are set on their own and are not tied to whether either employee is present.
	 */
	private Employee accountManager;
	/**
	 * Whole number only, with no range check, so any int, negatives included, is stored as given;
	 * an unset value reads 0.
	 */
	private int anniversaryPriceAdj;
	private String code;
	private boolean commissionPayableAccMngr;
	private boolean commissionPayableSales;
	private ContactPerson contactPerson;
	private boolean continueService;
	private String contractDocument;
	private String contractDocumentURL;
	private boolean cpiBased;
	private Customer customer;
	/**
	 * Start of the window that isActive tests, inclusive; null means no lower bound.
	 */
	private Date dateActive;
	/**
	 * End of the window, exclusive: at this exact instant isActive already returns false; null
	 * leaves the window open at the end.
	 */
	private Date dateInactive;
	/**
	 * Starts as a space character rather than the char zero value, so a new object reads ' ' until
	 * setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	/**
	 * This value and the six fixed percentages below are doubles with no range check; an unset one
	 * reads 0.0.
	 */
	private double estimatedWeeklySales;
	private double fixedImageCarePerc;
	private double fixedRentPerc;
	private double fixedReplacePerc;
	private double fixedSalesPerc;
	private double fixedWashPerc;
	private double fixedWeightPerc;
	/**
	 * Gain and loss each pair a Competitor with a GainLostReason; all four are set independently,
	 * so any mix of nulls can occur.
	 */
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private Date nextAnniversaryDate;
	/**
	 * noticeWeeks and signalingWeeks are plain ints that default to 0, with no check against
	 * negative values.
	 */
	private int noticeWeeks;
	private String purchaseOrder;
	private Date purchaseOrderExpirationDate;
	private double purchaseOrderValue;
	private Employee salesPerson;
	private Date signDate;
	private int signalingWeeks;

	public ContractsPerCustomer() {
	}

	/**
	 * Hands the id to PersistentObject; every field here keeps its default, dbFlag ' ' included.
	 */
	public ContractsPerCustomer(long id) {
		super(id);
	}

	public ContractsPerCustomer(long id, boolean flag) {
		super(id);
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	/**
	 * Start is inclusive and end exclusive: with dateActive 1 March 00:00 and dateInactive 1 April
	 * 00:00, a date of 1 March 00:00 gives true, 31 March gives true and 1 April 00:00 gives
	 * false. Full millisecond values are compared, because the setters copy getTime() unchanged,
	 * so a time of day on either bound counts. When both bounds are null the result is true and
	 * date is never read; otherwise a null date throws NullPointerException.
	 */
	public boolean isActive(java.util.Date date) {
		// active on the date: on or after the active date and before the inactive date (open when null)
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || date.before(dateInactive));
	}

	public int getAnniversaryPriceAdj() {
		return anniversaryPriceAdj;
	}

	public void setAnniversaryPriceAdj(int anniversaryPriceAdj) {
		this.anniversaryPriceAdj = anniversaryPriceAdj;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCommissionPayableAccMngr() {
		return commissionPayableAccMngr;
	}

	public void setCommissionPayableAccMngr(boolean commissionPayableAccMngr) {
		this.commissionPayableAccMngr = commissionPayableAccMngr;
	}

	public boolean isCommissionPayableSales() {
		return commissionPayableSales;
	}

	public void setCommissionPayableSales(boolean commissionPayableSales) {
		this.commissionPayableSales = commissionPayableSales;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public boolean isContinueService() {
		return continueService;
	}

	public void setContinueService(boolean continueService) {
		this.continueService = continueService;
	}

	public String getContractDocument() {
		return contractDocument;
	}

	public void setContractDocument(String contractDocument) {
		this.contractDocument = contractDocument;
	}

	public String getContractDocumentURL() {
		return contractDocumentURL;
	}

	public void setContractDocumentURL(String contractDocumentURL) {
		this.contractDocumentURL = contractDocumentURL;
	}

	public boolean isCpiBased() {
		return cpiBased;
	}

	public void setCpiBased(boolean cpiBased) {
		this.cpiBased = cpiBased;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Returns the held java.sql.Date instance itself, not a copy.
	 */
	public Date getDateActive() {
		return dateActive;
	}

	/**
	 * Copies the millisecond value into a new java.sql.Date, so later changes to the caller's
	 * object do not reach this field; java.sql.Date and java.sql.Timestamp arguments are accepted
	 * too, as both extend java.util.Date.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new Date(dateActive.getTime());
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	/**
	 * Same copy-on-set as setDateActive; passing null reopens the window at the end.
	 */
	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new Date(dateInactive.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getEstimatedWeeklySales() {
		return estimatedWeeklySales;
	}

	public void setEstimatedWeeklySales(double estimatedWeeklySales) {
		this.estimatedWeeklySales = estimatedWeeklySales;
	}

	public double getFixedImageCarePerc() {
		return fixedImageCarePerc;
	}

	public void setFixedImageCarePerc(double fixedImageCarePerc) {
		this.fixedImageCarePerc = fixedImageCarePerc;
	}

	public double getFixedRentPerc() {
		return fixedRentPerc;
	}

	public void setFixedRentPerc(double fixedRentPerc) {
		this.fixedRentPerc = fixedRentPerc;
	}

	public double getFixedReplacePerc() {
		return fixedReplacePerc;
	}

	public void setFixedReplacePerc(double fixedReplacePerc) {
		this.fixedReplacePerc = fixedReplacePerc;
	}

	public double getFixedSalesPerc() {
		return fixedSalesPerc;
	}

	public void setFixedSalesPerc(double fixedSalesPerc) {
		this.fixedSalesPerc = fixedSalesPerc;
	}

	public double getFixedWashPerc() {
		return fixedWashPerc;
	}

	public void setFixedWashPerc(double fixedWashPerc) {
		this.fixedWashPerc = fixedWashPerc;
	}

	public double getFixedWeightPerc() {
		return fixedWeightPerc;
	}

	public void setFixedWeightPerc(double fixedWeightPerc) {
		this.fixedWeightPerc = fixedWeightPerc;
	}

	public Competitor getGainCompetitor() {
		return gainCompetitor;
	}

	public void setGainCompetitor(Competitor gainCompetitor) {
		this.gainCompetitor = gainCompetitor;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public Competitor getLostCompetitor() {
		return lostCompetitor;
	}

	public void setLostCompetitor(Competitor lostCompetitor) {
		this.lostCompetitor = lostCompetitor;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	/**
	 * Same null-keeping copy into a new java.sql.Date as the other date setters.
	 */
	public void setNextAnniversaryDate(java.util.Date nextAnniversaryDate) {
		this.nextAnniversaryDate = nextAnniversaryDate == null ? null : new Date(nextAnniversaryDate.getTime());
	}

	public int getNoticeWeeks() {
		return noticeWeeks;
	}

	public void setNoticeWeeks(int noticeWeeks) {
		this.noticeWeeks = noticeWeeks;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public Date getPurchaseOrderExpirationDate() {
		return purchaseOrderExpirationDate;
	}

	/**
	 * Copies the value like the other date setters; null clears the expiration date.
	 */
	public void setPurchaseOrderExpirationDate(java.util.Date purchaseOrderExpirationDate) {
		this.purchaseOrderExpirationDate = purchaseOrderExpirationDate == null ? null : new Date(purchaseOrderExpirationDate.getTime());
	}

	public double getPurchaseOrderValue() {
		return purchaseOrderValue;
	}

	public void setPurchaseOrderValue(double purchaseOrderValue) {
		this.purchaseOrderValue = purchaseOrderValue;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public Date getSignDate() {
		return signDate;
	}

	/**
	 * Copies the value like the other date setters; null clears the sign date.
	 */
	public void setSignDate(java.util.Date signDate) {
		this.signDate = signDate == null ? null : new Date(signDate.getTime());
	}

	public int getSignalingWeeks() {
		return signalingWeeks;
	}

	public void setSignalingWeeks(int signalingWeeks) {
		this.signalingWeeks = signalingWeeks;
	}
}
