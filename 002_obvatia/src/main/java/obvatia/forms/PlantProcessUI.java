/*
 * Holds one run of a plant process as an immutable, serializable snapshot for the processes table;
 * a change of end or status is made by building a new instance that copies the other fields from
 * the old one.
 */
package obvatia.forms;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A run of a plant process as the server window shows it.
 */
public class PlantProcessUI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long executionId;
	private final String plant;
	private final String plantProcessDescription;
	private final Timestamp startTimestamp;
	/**
	 * May be null; the table then shows an empty cell for the end.
	 */
	private final Timestamp endTimestamp;
	/**
	 * Shown through the resource key msgProcessStatus followed by this number, so a status without
	 * such a key has no text.
	 */
	private final int status;

	public PlantProcessUI(long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp,
			Timestamp endTimestamp, int status) {
		this.executionId = executionId;
		this.plant = plant;
		this.plantProcessDescription = plantProcessDescription;
		this.startTimestamp = startTimestamp;
		this.endTimestamp = endTimestamp;
		this.status = status;
	}

	public long getExecutionId() {
		return executionId;
	}

	public String getPlant() {
		return plant;
	}

	public String getPlantProcessDescription() {
		return plantProcessDescription;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public int getStatus() {
		return status;
	}
}
