/*
 * Read-only input for processing one container: a clean count array, container and distribution
 * point IDs, an int count day, a plant code and a version. With no setters and no filling
 * constructor, its fields stay at 0 or null unless deserialization writes them.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class InputProcessContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private CleanCountStruct[] cleanCounts;
	private long containerID;
	private int countDay;
	private long distribPointID;
	private String plantCode;
	private String version;

	public InputProcessContainer() {
	}

	public CleanCountStruct[] getCleanCounts() {
		return cleanCounts;
	}

	public long getContainerID() {
		return containerID;
	}

	public int getCountDay() {
		return countDay;
	}

	public long getDistribPointID() {
		return distribPointID;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public String getVersion() {
		return version;
	}
}
