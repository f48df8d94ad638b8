/*
 * Holds one out-of-circulation record as an invoice line. The record covers the garment and who it
 * belongs to (unique item, product, size, quality grade, wearer employment, customer, distribution
 * point), why it left circulation, the business units involved, its dates and weeks of use, and
 * its charge figures. Every member is a plain getter or setter over its own field, and nothing
 * here derives one value from another. Whoever fills the record must therefore keep related fields
 * consistent, such as the out-of-circulation date against its day, week and year. The ID comes
 * from the inherited setID, and dates passed as java.util.Date are stored as java.sql.Date copies.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class OutOfCirculationHistory extends InvoiceLine {

	private static final long serialVersionUID = 1L;

	/**
	 * The charged amount is set by the caller and is not computed here from residualValue or the
	 * percentages.
	 */
	private double amount;
	private String areaCode;
	/**
	 * A raw int that the class neither range-checks nor interprets, so callers must agree on the
	 * codes.
	 */
	private int chargeType;
	private Currency currency;
	private Customer customer;
	private boolean customerOwned;
	private boolean customerRelated;
	private DistributionPoint distributionPoint;
	/**
	 * Held as a bare ID rather than as an object like product or stockRoom, and stays 0 when never
	 * set.
	 */
	private long dummyFinishingMethodID;
	/**
	 * Null until set; its setter always stores a fresh java.sql.Date.
	 */
	private java.sql.Date endDateFullRent;
	/**
	 * enteredPercentage, theoreticalPercentage and toBeChargePercentage are three independent
	 * values, so setting one leaves the other two and amount unchanged.
	 */
	private double enteredPercentage;
	private BusinessUnit forBusinessUnit;
	private java.sql.Date inCircDate;
	/**
	 * invoiceHeaderID and invoiceNumber start at 0, so through these fields alone a record never
	 * given them cannot be told apart from one given 0.
	 */
	private long invoiceHeaderID;
	private long invoiceNumber;
	/**
	 * forBusinessUnit, invoicedBusinessUnit and processBusinessUnit are separate references and
	 * may point to different units or to the same one.
	 */
	private BusinessUnit invoicedBusinessUnit;
	private String locationCode;
	private boolean minimumAmountCharged;
	private int normLifeTime;
	/**
	 * Kept as the Timestamp reference given, unlike the two java.sql.Date fields, which are copied
	 * on set.
	 */
	private Timestamp outOfCircDate;
	/**
	 * Day, week and year are separate ints and are not derived from outOfCircDate. A caller that
	 * sets the date must set these too; setting only the date on a new record leaves a year of 0.
	 */
	private int outOfCircDay;
	private int outOfCircWeek;
	private int outOfCircYear;
	private long packingNoteID;
	private String primaryID;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private QualityGrade qualityGrade;
	private int quantity;
	private RagReason ragReason;
	private ReasonCode reasonCode;
	private double residualValue;
	private String rowCode;
	private SizeDefinition sizeDefinition;
	/**
	 * A raw int status with no range check or meaning given here.
	 */
	private int status;
	private StockRoom stockRoom;
	private double theoreticalPercentage;
	private double toBeChargePercentage;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	/**
	 * Weeks in use for the previous issue and for this issue are kept apart; any total of the two
	 * is left to the caller.
	 */
	private int weeksInUsePrevIssue;
	private int weeksInUseThisIssue;
	private String workstationCode;

	/**
	 * Leaves every field at its default: null references, 0 numbers and false flags.
	 */
	public OutOfCirculationHistory() {
	}

	/**
	 * Sets only the inherited ID; every field of this class keeps its default.
	 */
	public OutOfCirculationHistory(long id) {
		setID(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * customerOwned and customerRelated are independent flags that both default to false, and
	 * either may be true without the other.
	 */
	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getDummyFinishingMethodID() {
		return dummyFinishingMethodID;
	}

	public void setDummyFinishingMethodID(long dummyFinishingMethodID) {
		this.dummyFinishingMethodID = dummyFinishingMethodID;
	}

	/**
	 * Returns the stored java.sql.Date itself, so a caller changing it changes this record.
	 */
	public java.sql.Date getEndDateFullRent() {
		return endDateFullRent;
	}

	/**
	 * Builds a new java.sql.Date with the argument's millisecond time, so later changes to the
	 * argument do not reach this field. For example, a Date at 0 ms becomes a java.sql.Date at 0
	 * ms, and null stays null.
	 */
	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent == null ? null : new java.sql.Date(endDateFullRent.getTime());
	}

	public double getEnteredPercentage() {
		return enteredPercentage;
	}

	public void setEnteredPercentage(double enteredPercentage) {
		this.enteredPercentage = enteredPercentage;
	}

	public BusinessUnit getForBusinessUnit() {
		return forBusinessUnit;
	}

	public void setForBusinessUnit(BusinessUnit forBusinessUnit) {
		this.forBusinessUnit = forBusinessUnit;
	}

	public java.sql.Date getInCircDate() {
		return inCircDate;
	}

	/**
	 * Same conversion as setEndDateFullRent: null stays null, otherwise a new java.sql.Date of the
	 * same time is stored.
	 */
	public void setInCircDate(Date inCircDate) {
		this.inCircDate = inCircDate == null ? null : new java.sql.Date(inCircDate.getTime());
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	/**
	 * Only records the flag; it does not change amount.
	 */
	public boolean isMinimumAmountCharged() {
		return minimumAmountCharged;
	}

	public void setMinimumAmountCharged(boolean minimumAmountCharged) {
		this.minimumAmountCharged = minimumAmountCharged;
	}

	public int getNormLifeTime() {
		return normLifeTime;
	}

	public void setNormLifeTime(int normLifeTime) {
		this.normLifeTime = normLifeTime;
	}

	public Timestamp getOutOfCircDate() {
		return outOfCircDate;
	}

	/**
	 * Keeps the given Timestamp reference, so later changes the caller makes to it show through
	 * here.
	 */
	public void setOutOfCircDate(Timestamp outOfCircDate) {
		this.outOfCircDate = outOfCircDate;
	}

	public int getOutOfCircDay() {
		return outOfCircDay;
	}

	public void setOutOfCircDay(int outOfCircDay) {
		this.outOfCircDay = outOfCircDay;
	}

	public int getOutOfCircWeek() {
		return outOfCircWeek;
	}

	public void setOutOfCircWeek(int outOfCircWeek) {
		this.outOfCircWeek = outOfCircWeek;
	}

	public int getOutOfCircYear() {
		return outOfCircYear;
	}

	public void setOutOfCircYear(int outOfCircYear) {
		this.outOfCircYear = outOfCircYear;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public double getResidualValue() {
		return residualValue;
	}

	/**
	 * Stored as given; no link to normLifeTime or the weeks in use is kept here.
	 */
	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public double getTheoreticalPercentage() {
		return theoreticalPercentage;
	}

	public void setTheoreticalPercentage(double theoreticalPercentage) {
		this.theoreticalPercentage = theoreticalPercentage;
	}

	public double getToBeChargePercentage() {
		return toBeChargePercentage;
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		this.toBeChargePercentage = toBeChargePercentage;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getWeeksInUsePrevIssue() {
		return weeksInUsePrevIssue;
	}

	public void setWeeksInUsePrevIssue(int weeksInUsePrevIssue) {
		this.weeksInUsePrevIssue = weeksInUsePrevIssue;
	}

	public int getWeeksInUseThisIssue() {
		return weeksInUseThisIssue;
	}

	public void setWeeksInUseThisIssue(int weeksInUseThisIssue) {
		this.weeksInUseThisIssue = weeksInUseThisIssue;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
}
