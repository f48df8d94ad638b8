package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * A plant process that the master of a cluster watches while it runs, with the application server
 * that runs it, so that it can be started elsewhere when that server fails. Two fail-over
 * processes are equal when they are for the same plant process.
 */
public class FailOverProcess implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long plantProcessID;
	private PlantProcess plantProcess;
	private ApplicationServer applicationServer;

	public FailOverProcess(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public FailOverProcess(PlantProcess plantProcess, ApplicationServer applicationServer) {
		this(plantProcess.getID());
		this.plantProcess = plantProcess;
		this.applicationServer = applicationServer;
	}

	public long getPlantProcessID() {
		return plantProcessID;
	}

	/** @return the plant process, or null when this was built from the ID alone */
	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	/** @return the server that runs the process, or null when this was built from the ID alone */
	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FailOverProcess && ((FailOverProcess) obj).plantProcessID == plantProcessID;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(plantProcessID);
	}

	@Override
	public String toString() {
		return "FailOverProcess[" + plantProcessID + (applicationServer != null ? " on " + applicationServer : "") + "]";
	}
}
