package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;

/**
 * EDILog Message of the applicationaccess domain, as its callers use it.
 */
public class EDILogMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String ediTableName;
	private Status processStatus;
	private String text;
	private long tranferID;
	private Status transferStatus;

	public EDILogMessage() {
	}

	public String getEDITableName() {
		return ediTableName;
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
