/*
 * Holds the state of one tracked residential item as a mutable bean built on PersistentObject. It
 * covers identifiers, links to product, client and business unit, and wash, rewash and repair
 * counters. It also covers scan, repair, print and status times, and both the current and the
 * previous status and stay. Callers fill it through setters and read it back through getters, and
 * no method derives one field from another, so keeping counters, dates and statuses consistent is
 * left to the calling code. Most date setters take any java.util.Date and store a new
 * java.sql.Date or Timestamp built from its milliseconds.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;

public class RaggedResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields that hold a calendar day use java.sql.Date, and point-in-time fields (scans, stay,
	 * status change, rag) use java.sql.Timestamp; the matching setters do the conversion from
	 * java.util.Date.
	 */
	private java.sql.Date assignDate;
	private BusinessUnit businessunit;
	private Client client;
	private FinishingMethod finishingMethod;
	private java.sql.Date lastChangeDate;
	private java.sql.Timestamp lastInScanDate;
	private java.sql.Timestamp lastOutScanDate;
	private java.sql.Date lastRepairDate;
	private java.sql.Date lastRewashDate;
	/**
	 * lastStatus and lastStay sit beside status and stay, and setting one pair never touches the
	 * other, so a caller that moves the current value into the last value must make both calls.
	 */
	private Status lastStatus;
	private Stay lastStay;
	private java.sql.Timestamp lastStayDate;
	/**
	 * The counters are plain ints with no lower bound or overflow check, so any value a setter
	 * receives, including a negative one, is stored unchanged.
	 */
	private int numberOfImages;
	private int numberOfRepairs;
	private int numberOfRewashes;
	private int numberOfWashes;
	private double price;
	private String primaryid;
	private java.sql.Date printDate;
	private Product product;
	private java.sql.Timestamp ragTimestamp;
	private String remark;
	private String secondaryid;
	private int sequenceNumber;
	private SizeDefinition sizeDefinition;
	private Color specificColor;
	private WashingProcess specificWashingProcess;
	private Status status;
	private java.sql.Timestamp statusChangeDate;
	private Stay stay;
	/**
	 * This is the only date field typed as java.util.Date rather than a java.sql type; its setter
	 * does no conversion.
	 */
	private Date lastChangeTimestamp;

	/**
	 * Needs no arguments: every reference field starts as null and every number as zero until a
	 * setter runs.
	 */
	public RaggedResidentialItem() {
	}

	public java.sql.Date getAssignDate() {
		// Returns the stored object itself, so changing the returned date also changes this item.
		return assignDate;
	}

	/**
	 * The value is copied through getTime(), so later changes to the caller's Date do not reach
	 * this field, and null clears it; a Date of 86400000 ms is stored as a new java.sql.Date
	 * holding 86400000 ms.
	 */
	public void setAssignDate(java.util.Date assignDate) {
		this.assignDate = assignDate == null ? null : new java.sql.Date(assignDate.getTime());
	}

	public BusinessUnit getBusinessunit() {
		return businessunit;
	}

	public void setBusinessunit(BusinessUnit businessunit) {
		this.businessunit = businessunit;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public java.sql.Date getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(java.util.Date lastChangeDate) {
		this.lastChangeDate = lastChangeDate == null ? null : new java.sql.Date(lastChangeDate.getTime());
	}

	public java.sql.Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	/**
	 * A Timestamp built from getTime() keeps only millisecond precision, so a Timestamp argument
	 * with nanos 123456789 is stored with nanos 123000000.
	 */
	public void setLastInScanDate(java.util.Date lastInScanDate) {
		this.lastInScanDate = lastInScanDate == null ? null : new java.sql.Timestamp(lastInScanDate.getTime());
	}

	public java.sql.Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(java.util.Date lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate == null ? null : new java.sql.Timestamp(lastOutScanDate.getTime());
	}

	public java.sql.Date getLastRepairDate() {
		return lastRepairDate;
	}

	public void setLastRepairDate(java.util.Date lastRepairDate) {
		this.lastRepairDate = lastRepairDate == null ? null : new java.sql.Date(lastRepairDate.getTime());
	}

	public java.sql.Date getLastRewashDate() {
		return lastRewashDate;
	}

	public void setLastRewashDate(java.util.Date lastRewashDate) {
		this.lastRewashDate = lastRewashDate == null ? null : new java.sql.Date(lastRewashDate.getTime());
	}

	public Status getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(Status lastStatus) {
		this.lastStatus = lastStatus;
	}

	public Stay getLastStay() {
		return lastStay;
	}

	public void setLastStay(Stay lastStay) {
		this.lastStay = lastStay;
	}

	public java.sql.Timestamp getLastStayDate() {
		return lastStayDate;
	}

	public void setLastStayDate(java.util.Date lastStayDate) {
		this.lastStayDate = lastStayDate == null ? null : new java.sql.Timestamp(lastStayDate.getTime());
	}

	/**
	 * Stored as given, with no check for a negative count.
	 */
	public void setNumberOfImages(int numberOfImages) {
		this.numberOfImages = numberOfImages;
	}

	public int getNumberOfRepairs() {
		return numberOfRepairs;
	}

	public void setNumberOfRepairs(int numberOfRepairs) {
		this.numberOfRepairs = numberOfRepairs;
	}

	public int getNumberOfRewashes() {
		return numberOfRewashes;
	}

	public void setNumberOfRewashes(int numberOfRewashes) {
		this.numberOfRewashes = numberOfRewashes;
	}

	public int getNumberOfWashes() {
		return numberOfWashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPrimaryid() {
		return primaryid;
	}

	/**
	 * primaryid and secondaryid are independent strings, and nothing here rejects null, empty or
	 * duplicate values.
	 */
	public void setPrimaryid(String primaryid) {
		this.primaryid = primaryid;
	}

	public java.sql.Date getPrintDate() {
		return printDate;
	}

	public void setPrintDate(java.util.Date printDate) {
		this.printDate = printDate == null ? null : new java.sql.Date(printDate.getTime());
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public java.sql.Timestamp getRagTimestamp() {
		return ragTimestamp;
	}

	public void setRagTimestamp(java.util.Date ragTimestamp) {
		this.ragTimestamp = ragTimestamp == null ? null : new java.sql.Timestamp(ragTimestamp.getTime());
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSecondaryid() {
		return secondaryid;
	}

	public void setSecondaryid(String secondaryid) {
		this.secondaryid = secondaryid;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Color getSpecificColor() {
		return specificColor;
	}

	public void setSpecificColor(Color specificColor) {
		this.specificColor = specificColor;
	}

	public WashingProcess getSpecificWashingProcess() {
		return specificWashingProcess;
	}

	public void setSpecificWashingProcess(WashingProcess specificWashingProcess) {
		this.specificWashingProcess = specificWashingProcess;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public java.sql.Timestamp getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(java.util.Date statusChangeDate) {
		this.statusChangeDate = statusChangeDate == null ? null : new java.sql.Timestamp(statusChangeDate.getTime());
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	/**
	 * Unlike the other date setters, this one keeps the caller's reference unconverted, so later
	 * changes to that Date show up here, and a Timestamp passed in stays a Timestamp.
	 */
	public void setLastChangeTimestamp(Date lastChangeTimestamp) {
		this.lastChangeTimestamp = lastChangeTimestamp;
	}
}
