package obvatia.bl.applicationaccess;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

/**
 * One run of a plant process: when it started and ended and the status it ended with (the
 * statuses of PlantProcess).
 */
public class PlantProcessHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PlantProcess plantProcess;
	private Timestamp startTimestamp;
	private Timestamp endTimestamp;
	private int status;

	public PlantProcessHistory() {
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
