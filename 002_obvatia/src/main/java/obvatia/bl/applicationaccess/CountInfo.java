/*
 * Carries the running counts of a counting workstation: the current batch number, weight and
 * total, the day total, the cleanroom batch and its total, the last customer container, and the
 * distribution point for pool items. It is a plain Serializable value object with no persistence
 * superclass. The count date is kept as java.sql.Date and converted in its setter.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.util.Date;

public class CountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * batchTotal is an int while dayTotal is a long; both start at zero and nothing here adds to
	 * them.
	 */
	private int batchTotal;
	/**
	 * Set through a java.util.Date and stored as a java.sql.Date with the same milliseconds; null
	 * stays null.
	 */
	private java.sql.Date countDate;
	private String currentBatchNo;
	private double currentBatchWeight;
	private long dayTotal;
	private long workStationID;
	/** the cleanroom batch being counted, its number and count, and the container scanned last */
	private long cleanroombatchId;
	private String cleanroomBatchNo;
	private int cleanroomBatchTotal;
	private String customerContainer;
	/** the distribution point the pool items are counted for, -1 for none */
	private long distrPointIdForPool = -1;

	/**
	 * Leaves the counts, weight and IDs at zero, the strings and the date null, and
	 * distrPointIdForPool at -1, so a fresh object has no pool distribution point.
	 */
	public CountInfo() {
	}

	public int getBatchTotal() {
		return batchTotal;
	}

	public void setBatchTotal(int batchTotal) {
		this.batchTotal = batchTotal;
	}

	public java.sql.Date getCountDate() {
		return countDate;
	}

	/**
	 * For example, a java.util.Date at 1,000 ms is stored as a new java.sql.Date at 1,000 ms, so
	 * later changes to the caller's object do not reach this field.
	 */
	public void setCountDate(java.util.Date countDate) {
		this.countDate = countDate == null ? null : new java.sql.Date(countDate.getTime());
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public double getCurrentBatchWeight() {
		return currentBatchWeight;
	}

	public void setCurrentBatchWeight(double currentBatchWeight) {
		this.currentBatchWeight = currentBatchWeight;
	}

	public long getDayTotal() {
		return dayTotal;
	}

	public void setDayTotal(long dayTotal) {
		this.dayTotal = dayTotal;
	}

	public long getWorkStationID() {
		return workStationID;
	}

	public void setWorkStationID(long workStationID) {
		this.workStationID = workStationID;
	}

	public void setCleanroombatchId(long cleanroombatchId) {
		this.cleanroombatchId = cleanroombatchId;
	}

	public String getCleanroomBatchNo() {
		return cleanroomBatchNo;
	}

	public void setCleanroomBatchNo(String cleanroomBatchNo) {
		this.cleanroomBatchNo = cleanroomBatchNo;
	}

	public int getCleanroomBatchTotal() {
		return cleanroomBatchTotal;
	}

	public void setCleanroomBatchTotal(int cleanroomBatchTotal) {
		this.cleanroomBatchTotal = cleanroomBatchTotal;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public void setDistrPointIdForPool(long distrPointIdForPool) {
		this.distrPointIdForPool = distrPointIdForPool;
	}
}
