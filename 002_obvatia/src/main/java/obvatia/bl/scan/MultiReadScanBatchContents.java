/*
 * Persistent record of one ID code within a multi-read scan batch, holding the batch it belongs
 * to, its sub-batch number, a unique item batch number and the time it was last scanned. The
 * unique item batch number is text while the sub-batch number is an int, and the last scan
 * timestamp is a java.util.Date that stays null until set. Getters return the stored values
 * unchanged.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class MultiReadScanBatchContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private Date lastScanTimestamp;
	private MultiReadScanBatch multiReadScanBatch;
	private int subBatchNumber;
	private String uniqueItemBatchNumber;

	public MultiReadScanBatchContents() {
	}

	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}

	public void setLastScanTimestamp(Date lastScanTimestamp) {
		this.lastScanTimestamp = lastScanTimestamp;
	}

	public void setMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) {
		this.multiReadScanBatch = multiReadScanBatch;
	}

	public void setSubBatchNumber(int subBatchNumber) {
		this.subBatchNumber = subBatchNumber;
	}

	public void setUniqueItemBatchNumber(String uniqueItemBatchNumber) {
		this.uniqueItemBatchNumber = uniqueItemBatchNumber;
	}

	public String getIDCode() {
		return idCode;
	}

	public Date getLastScanTimestamp() {
		return lastScanTimestamp;
	}

	public MultiReadScanBatch getMultiReadScanBatch() {
		return multiReadScanBatch;
	}

	public int getSubBatchNumber() {
		return subBatchNumber;
	}

	public String getUniqueItemBatchNumber() {
		return uniqueItemBatchNumber;
	}
}
