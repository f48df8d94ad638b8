package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * What a process log job is created for (see LogProcessJob.createAbsLogProcessJobObject): the
 * dialog that started the work, or the plant process, with its plant and workstation. An ID of -1
 * leaves the reference out; a plant of -1 stands for the plant of the session.
 */
public class ContextAbsLogProcessJobCreation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String dialogCode;
	private long plantID = -1;
	private long plantProcessID = -1;
	private long workstationID = -1;

	/** @param dialogCode the code of the dialog that started the work, or null */
	public ContextAbsLogProcessJobCreation(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getPlantProcessID() {
		return plantProcessID;
	}

	public void setPlantProcessID(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
