package obvatia.loadbalancer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The state a heartbeat reports: the server's status (3 reachable, 4 going away), whether the
 * master has to reload its plant process list or its list of servers, and the status of each plant
 * process the server runs.
 */
public class HeartBeatStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private int applicationServerStatus;
	private boolean plantProcessListNeedsRefresh;
	private boolean slaveListNeedsRefresh;
	private ArrayList<PlantProcessStatus> plantProcessStatuses = new ArrayList<PlantProcessStatus>();

	public int getApplicationServerStatus() {
		return applicationServerStatus;
	}

	public void setApplicationServerStatus(int applicationServerStatus) {
		this.applicationServerStatus = applicationServerStatus;
	}

	public boolean isPlantProcessListNeedsRefresh() {
		return plantProcessListNeedsRefresh;
	}

	public void setPlantProcessListNeedsRefresh(boolean plantProcessListNeedsRefresh) {
		this.plantProcessListNeedsRefresh = plantProcessListNeedsRefresh;
	}

	public boolean isSlaveListNeedsRefresh() {
		return slaveListNeedsRefresh;
	}

	public void setSlaveListNeedsRefresh(boolean slaveListNeedsRefresh) {
		this.slaveListNeedsRefresh = slaveListNeedsRefresh;
	}

	public ArrayList<PlantProcessStatus> getPlantProcessStatuses() {
		return plantProcessStatuses;
	}

	public void setPlantProcessStatuses(ArrayList<PlantProcessStatus> plantProcessStatuses) {
		this.plantProcessStatuses = plantProcessStatuses;
	}
}
