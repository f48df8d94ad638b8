/*
 * Holds the data of one scan as a persistent object: when and where it happened (timestamp,
 * station, business unit, week, year, day number), the item, product, size, customer, department
 * and wearer it concerned, its status and stays, and its quality, treatment and washing details.
 * Every getter and setter stores or returns the reference as given, with no checks and no derived
 * values, so keeping the fields consistent with each other is up to whoever fills the object.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.QualityTestType;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.WashingProcess;

public class Scan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared apart from the alphabetical block below; its setter and getter sit at the end of
	 * the class.
	 */
	private Date pickupDate;

	/**
	 * Raw list, so the compiler checks nothing about its elements; readers must cast each element
	 * themselves, and a wrong cast fails only at run time with ClassCastException.
	 */
	private ArrayList allFlags;
	private String batchnumber;
	private BusinessUnit businessUnit;
	private CustomerLink customerLink;
	/**
	 * Primitive flags such as this one start false, and the int and long fields start at zero, so
	 * an unset value cannot be told apart from a real false or 0.
	 */
	private boolean customerOwned;
	private int dayNo;
	private int daysLate;
	private DepartmentLink departmentLink;
	private DistributionPointLink distributionPointLink;
	private boolean hasTreatmentScan;
	/**
	 * A java.sql.Date, unlike the java.util.Date of lastDeliveryDate and pickupDate, so a
	 * java.util.Date value must be converted before it can be set here, e.g. new
	 * java.sql.Date(d.getTime()).
	 */
	private java.sql.Date issueDate;
	private Date lastDeliveryDate;
	private long lastDeliveryNoteNumber;
	private int minutesInPreviousBuffer;
	private int minutesSinceInscan;
	/**
	 * Null until set, like every object field here, so readers must check before use.
	 */
	private MultiReadExceptionReason multiReadExceptionReason;
	/**
	 * The previous stay is held separately from stay below; no method here derives one from the
	 * other, so each must be set on its own.
	 */
	private Stay prevStay;
	private String primaryID;
	private ProductLink productLink;
	private String productionProcessBufferDescription;
	private QualityGrade qualityGrade;
	private QualityTestType qualityTestType;
	private ReasonCode reasonCode;
	private long rejectedScanID;
	private Route route;
	private int scanDateOffset;
	private String scanStation;
	/**
	 * Timestamp keeps nanoseconds that the plain Date fields lack; compare it with those fields
	 * through getTime() only, since Timestamp.equals is false against a plain Date.
	 */
	private Timestamp scanTimestamp;
	private String secondaryID;
	private SizeDefinitionLink sizeDefinitionLink;
	private Status status;
	private Stay stay;
	private TransactionType transactionType;
	private TreatmentType treatmentType;
	private UniqueItemLink uniqueItemLink;
	private boolean virtual;
	private WashingProcess washingProcess;
	private WearerEmploymentLink wearerEmploymentLink;
	/**
	 * Week and year are set on their own and are not checked against scanTimestamp, so a scan can
	 * carry a week and year that differ from its timestamp if the caller sets them so.
	 */
	private int week;
	private int year;

	public Scan() {
	}

	/**
	 * Passes the id to PersistentObject; the no-argument constructor above leaves the id to the
	 * superclass default.
	 */
	public Scan(long id) {
		super(id);
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from it changes this
	 * scan's flags.
	 */
	public ArrayList getAllFlags() {
		return allFlags;
	}

	/**
	 * Keeps the caller's list by reference; later changes the caller makes to that list show up in
	 * this scan.
	 */
	public void setAllFlags(ArrayList allFlags) {
		this.allFlags = allFlags;
	}

	public void setBatchnumber(String batchnumber) {
		this.batchnumber = batchnumber;
	}

	/**
	 * Reader of the value given to setBatchnumber, under this name as it stands.
	 */
	public String getBathcnumber() {
		return batchnumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getDayNo() {
		return dayNo;
	}

	public void setDayNo(int dayNo) {
		this.dayNo = dayNo;
	}

	public int getDaysLate() {
		return daysLate;
	}

	public void setDaysLate(int daysLate) {
		this.daysLate = daysLate;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setHasTreatmentScan(boolean hasTreatmentScan) {
		this.hasTreatmentScan = hasTreatmentScan;
	}

	public java.sql.Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(java.sql.Date issueDate) {
		this.issueDate = issueDate;
	}

	public void setLastDeliveryDate(Date lastDeliveryDate) {
		this.lastDeliveryDate = lastDeliveryDate;
	}

	public long getLastDeliveryNoteNumber() {
		return lastDeliveryNoteNumber;
	}

	public void setLastDeliveryNoteNumber(long lastDeliveryNoteNumber) {
		this.lastDeliveryNoteNumber = lastDeliveryNoteNumber;
	}

	public void setMinutesInPreviousBuffer(int minutesInPreviousBuffer) {
		this.minutesInPreviousBuffer = minutesInPreviousBuffer;
	}

	public void setMinutesSinceInscan(int minutesSinceInscan) {
		this.minutesSinceInscan = minutesSinceInscan;
	}

	public MultiReadExceptionReason getMultiReadExceptionReason() {
		return multiReadExceptionReason;
	}

	public void setMultiReadExceptionReason(MultiReadExceptionReason multiReadExceptionReason) {
		this.multiReadExceptionReason = multiReadExceptionReason;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public void setProductionProcessBufferDescription(String productionProcessBufferDescription) {
		this.productionProcessBufferDescription = productionProcessBufferDescription;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public QualityTestType getQualityTestType() {
		return qualityTestType;
	}

	public void setQualityTestType(QualityTestType qualityTestType) {
		this.qualityTestType = qualityTestType;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRejectedScanID(long rejectedScanID) {
		this.rejectedScanID = rejectedScanID;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getScanDateOffset() {
		return scanDateOffset;
	}

	public void setScanDateOffset(int scanDateOffset) {
		this.scanDateOffset = scanDateOffset;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Stores the reference as given; a java.util.Date is mutable, so a caller that later changes
	 * the same instance changes this scan's pickup date too.
	 */
	public void setPickupDate(Date pickupDate) {
		this.pickupDate = pickupDate;
	}

	public Date getPickupDate() {
		return pickupDate;
	}
}
