package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;

/**
 * ERPLog Message of the applicationaccess domain, as its callers use it.
 */
public class ERPLogMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String erpTableName;
	private Status processStatus;
	private String text;
	private long tranferID;
	private Status transferStatus;

	public ERPLogMessage() {
	}

	public String getERPTableName() {
		return erpTableName;
	}

	public Status getProcessStatus() {
		return processStatus;
	}

	public String getText() {
		return text;
	}

	public long getTranferID() {
		return tranferID;
	}

	public Status getTransferStatus() {
		return transferStatus;
	}
}
