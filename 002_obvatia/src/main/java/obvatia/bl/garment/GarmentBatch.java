/*
 * Holds one garment batch as a persistent record: its business unit, workstation, delivery date,
 * number, year, week and sequence, a status number, an infection switch, a remark, the box sort
 * currently in use, and scan and box counters. The delivery date setter copies any java.util.Date
 * into a new java.sql.Date of the same milliseconds, and null stays null. Every other member is a
 * plain accessor that checks nothing.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

public class GarmentBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Status kept as a bare int; nothing in this class gives its values meaning or checks them, so
	 * any number is stored.
	 */
	private int batchStatus;
	private BusinessUnit businessUnit;
	/**
	 * GarmentBatchSort has its own garmentBatch field pointing back here; setting this side does
	 * not set that one, so the two links are kept in step only by the code that sets both.
	 */
	private GarmentBatchSort currentGarmentBatchSort;
	private java.sql.Date deliveryDate;
	private long garmentBatchNumber;
	private boolean infection;
	private long inscans;
	private int noOfBoxes;
	private long outscans;
	/**
	 * A double with no range enforced; this class neither computes it from the inscan and outscan
	 * counters nor checks it against them.
	 */
	private double percentageOutscanned;
	private String remark;
	private int sequenceNumber;
	private int week;
	private Workstation workstation;
	private int year;

	public GarmentBatch() {
	}

	/**
	 * Builds a batch that already carries the given persistent ID; every other field starts at its
	 * Java default.
	 */
	public GarmentBatch(long id) {
		super(id);
	}

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public GarmentBatchSort getCurrentGarmentBatchSort() {
		return currentGarmentBatchSort;
	}

	public void setCurrentGarmentBatchSort(GarmentBatchSort currentGarmentBatchSort) {
		this.currentGarmentBatchSort = currentGarmentBatchSort;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		// Null stays null; otherwise the value is copied through getTime into a new java.sql.Date,
		// so later changes to the caller's Date do not reach the batch.
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public long getGarmentBatchNumber() {
		return garmentBatchNumber;
	}

	public void setGarmentBatchNumber(long garmentBatchNumber) {
		this.garmentBatchNumber = garmentBatchNumber;
	}

	public boolean isInfection() {
		return infection;
	}

	public void setInfection(boolean infection) {
		this.infection = infection;
	}

	public void setInscans(long inscans) {
		this.inscans = inscans;
	}

	public void setNoOfBoxes(int noOfBoxes) {
		this.noOfBoxes = noOfBoxes;
	}

	public void setOutscans(long outscans) {
		this.outscans = outscans;
	}

	public void setPercentageOutscanned(double percentageOutscanned) {
		this.percentageOutscanned = percentageOutscanned;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
