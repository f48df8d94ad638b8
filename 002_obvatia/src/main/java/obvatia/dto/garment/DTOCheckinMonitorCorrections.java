/*
 * Holds one check-in correction row. It records the receipt number, purchase order number, lot
 * number and supplier reference number, and the check-in date. Three quantities follow: checked
 * in, prepared and to correct. A system user ID and a timestamp complete the row. Most fields have
 * both accessors, but systemUserID and timestamp can only be set here.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class DTOCheckinMonitorCorrections implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.util.Date. The timestamp field below is a java.sql.Timestamp, so the two aren't
	 * interchangeable without a conversion.
	 */
	private Date checkinDate;
	private long id;
	private String lotNumber;
	private long purchaseOrderNumber;
	/**
	 * The quantity accessors are spelled getQTY... and setQTY..., so under the JavaBeans naming
	 * rule the properties are named QTYCheckedIn, QTYPrepared and QTYToCorrect. Code that binds by
	 * the field name qtyCheckedIn won't find them.
	 */
	private int qtyCheckedIn;
	private int qtyPrepared;
	/**
	 * Stored as given and not derived from the other two. Checked in 10 with prepared 7 still
	 * leaves qtyToCorrect at 0 until it is set.
	 */
	private int qtyToCorrect;
	private long receiptNumber;
	private String supplierReferenceNumber;
	/**
	 * Together with timestamp, has a setter only.
	 */
	private long systemUserID;
	private Timestamp timestamp;

	public DTOCheckinMonitorCorrections() {
	}

	public void setCheckinDate(Date checkinDate) {
		this.checkinDate = checkinDate;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public int getQTYCheckedIn() {
		return qtyCheckedIn;
	}

	public void setQTYCheckedIn(int qtyCheckedIn) {
		this.qtyCheckedIn = qtyCheckedIn;
	}

	public int getQTYPrepared() {
		return qtyPrepared;
	}

	public void setQTYPrepared(int qtyPrepared) {
		this.qtyPrepared = qtyPrepared;
	}

	public int getQTYToCorrect() {
		return qtyToCorrect;
	}

	public void setQTYToCorrect(int qtyToCorrect) {
		this.qtyToCorrect = qtyToCorrect;
	}

	public void setReceiptNumber(long receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public String getSupplierReferenceNumber() {
		return supplierReferenceNumber;
	}

	public void setSupplierReferenceNumber(String supplierReferenceNumber) {
		this.supplierReferenceNumber = supplierReferenceNumber;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public long getReceiptNumber() {
		return receiptNumber;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public Date getCheckinDate() {
		return checkinDate;
	}

	public String getLotNumber() {
		return lotNumber;
	}
}
