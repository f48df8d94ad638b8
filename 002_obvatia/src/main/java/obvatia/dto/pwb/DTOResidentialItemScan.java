package obvatia.dto.pwb;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;

/**
 * One scan of a unique residential item, as the item's scan history shows it: when and where it
 * was scanned, the kind of scan, the status it got and the client delivery note it went on.
 */
public class DTOResidentialItemScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp scanTimestamp;
	private String transactionTypeDesc;
	private String statusDesc;
	private String scanStation;
	private String businessUnitCode;
	private long clientDeliveryNoteNumber;

	public DTOResidentialItemScan() {
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public String getTransactionTypeDesc() {
		return transactionTypeDesc;
	}

	public void setTransactionTypeDesc(String transactionTypeDesc) {
		this.transactionTypeDesc = transactionTypeDesc;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public long getClientDeliveryNoteNumber() {
		return clientDeliveryNoteNumber;
	}

	public void setClientDeliveryNoteNumber(long clientDeliveryNoteNumber) {
		this.clientDeliveryNoteNumber = clientDeliveryNoteNumber;
	}
}
