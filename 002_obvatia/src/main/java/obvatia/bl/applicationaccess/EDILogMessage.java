/*
 * Carries one EDI log message as plain properties with no checks: an EDI table name and a transfer
 * ID, the pair that IApplicationAccessMgr.markToDeleteEDILogMessage and callEdiProcedure take,
 * plus int process and transfer status codes and a text.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class EDILogMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String ediTableName;
	/**
	 * No range is checked, and both status codes are zero until set.
	 */
	private int processStatus;
	private String text;
	private long tranferID;
	private int transferStatus;

	public EDILogMessage() {
	}

	public String getEDITableName() {
		return ediTableName;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public String getText() {
		return text;
	}

	public long getTranferID() {
		return tranferID;
	}

	public int getTransferStatus() {
		return transferStatus;
	}
	public void setEDITableName(String ediTableName) {
		this.ediTableName = ediTableName;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTranferID(long tranferID) {
		this.tranferID = tranferID;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}
}
