package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Context Abs Log Process Job Creation of the applicationaccess domain, as its callers use it.
 */
public class ContextAbsLogProcessJobCreation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long plantID;
	private long plantProcessID;
	private int workstationID;

	public ContextAbsLogProcessJobCreation(Object value) {
	}

	public ContextAbsLogProcessJobCreation(String text) {
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public void setPlantProcessID(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public void setWorkstationID(int workstationID) {
		this.workstationID = workstationID;
	}
}
