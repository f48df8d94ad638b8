/*
 * Carries one ERP log message as plain properties with no checks: an ERP table name and a transfer
 * ID, the pair that IApplicationAccessMgr.markToDeleteERPLogMessage and callErpProcedure take,
 * plus int process and transfer status codes and a text; it mirrors EDILogMessage field for field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ERPLogMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String erpTableName;
	private int processStatus;
	private String text;
	private long tranferID;
	private int transferStatus;

	public ERPLogMessage() {
	}

	public String getERPTableName() {
		return erpTableName;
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
	public void setERPTableName(String erpTableName) {
		this.erpTableName = erpTableName;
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
