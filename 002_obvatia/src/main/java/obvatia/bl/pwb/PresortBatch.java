/*
 * A presort part of a batch, numbered by presortNumber, with its delivery date, closed state,
 * scanned-out percentage and an rdnCreated count.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class PresortBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Batch batch;
	private boolean closed;
	/**
	 * Held as java.sql.Date, so the getter returns the SQL type while the setter accepts any
	 * java.util.Date.
	 */
	private java.sql.Date deliveryDate;
	private double percentageScannedOut;
	private int presortNumber;
	private int rdnCreated;

	public PresortBatch() {
	}

	public PresortBatch(long id) {
		super(id);
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		// Builds a new java.sql.Date from the same millisecond time and keeps null as null;
		// because a new object is built, later changes to the caller's date do not reach this
		// field.
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	/**
	 * This class has no getter for the percentage.
	 */
	public void setPercentageScannedOut(double percentageScannedOut) {
		this.percentageScannedOut = percentageScannedOut;
	}

	public int getPresortNumber() {
		return presortNumber;
	}

	public void setPresortNumber(int presortNumber) {
		this.presortNumber = presortNumber;
	}

	public int getRdnCreated() {
		return rdnCreated;
	}

	public void setRdnCreated(int rdnCreated) {
		this.rdnCreated = rdnCreated;
	}
}
