/*
 * Persistent record of one ID code read in a multi-read scan batch, with the batch, the sub-batch
 * number and the scan time. Values are set through setters, and only the batch link can be read
 * back here.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class MultiReadScanBatchContKnt extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private MultiReadScanBatch multiReadScanBatch;
	private Date scanTimestamp;
	private int subBatchNumber;

	public MultiReadScanBatchContKnt() {
	}

	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}

	public void setMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) {
		this.multiReadScanBatch = multiReadScanBatch;
	}

	public void setScanTimestamp(Date scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public void setSubBatchNumber(int subBatchNumber) {
		this.subBatchNumber = subBatchNumber;
	}

	public MultiReadScanBatch getMultiReadScanBatch() {
		return multiReadScanBatch;
	}
}
