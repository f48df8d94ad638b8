package obvatia.loadbalancer;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The status of a running plant process (1 running, 2 finished, 3 failed, 4 killed) and when it
 * was last reported.
 */
public class PlantProcessStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private IPlantProcess plantProcess;
	private int status;
	private Timestamp lastUpdatedTimestamp;

	public IPlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(IPlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}

	public void setLastUpdatedTimestamp(Timestamp lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}
}
