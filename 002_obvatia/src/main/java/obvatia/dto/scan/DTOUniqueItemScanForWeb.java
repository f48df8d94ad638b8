package obvatia.dto.scan;

import java.io.Serializable;

/**
 * A scan of a garment as the web portal shows it: when, which transaction, the stay it left the
 * garment in (both in the web user's language, else the plant's) and the delivery note.
 */
public class DTOUniqueItemScanForWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	private java.sql.Timestamp scanTimestamp;
	private String transactionTypeDescription;
	private String stayDescription;
	private long deliveryNoteNumber;

	public DTOUniqueItemScanForWeb() {
	}

	/** @return when the item was scanned */
	public java.sql.Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(java.sql.Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	/** @return the transaction of the scan */
	public String getTransactionTypeDescription() {
		return transactionTypeDescription;
	}

	public void setTransactionTypeDescription(String transactionTypeDescription) {
		this.transactionTypeDescription = transactionTypeDescription;
	}

	/** @return the stay the scan left the item in */
	public String getStayDescription() {
		return stayDescription;
	}

	public void setStayDescription(String stayDescription) {
		this.stayDescription = stayDescription;
	}

	/** @return the delivery note of the scan, 0 if none */
	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}
}
