/*
 * Serializable line of a continuous multi-read inscan batch for one ID code, holding the approved
 * item count, an exception ID and extra info. The info and scan timestamp are typed as Object, so
 * any value may be stored and callers must cast what they read back. An exception ID of zero is
 * the default when none is set.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class MultiReadInscanContinuousBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private long approvedItems;
	private String idCode;
	private Object info;
	private long multiReadEceptionID;
	private Object scanTimestamp;

	public MultiReadInscanContinuousBatchContents() {
	}

	public long getApprovedItems() {
		return approvedItems;
	}

	public String getIDCode() {
		return idCode;
	}

	public Object getInfo() {
		return info;
	}

	public long getMultiReadEceptionID() {
		return multiReadEceptionID;
	}

	public Object getScanTimestamp() {
		return scanTimestamp;
	}

	public void setApprovedItems(long approvedItems) {
		this.approvedItems = approvedItems;
	}

	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}

	public void setInfo(Object info) {
		this.info = info;
	}

	public void setMultiReadEceptionID(long multiReadEceptionID) {
		this.multiReadEceptionID = multiReadEceptionID;
	}

	public void setScanTimestamp(Object scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}
}
