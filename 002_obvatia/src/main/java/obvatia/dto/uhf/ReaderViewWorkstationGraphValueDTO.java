/*
 * One point of a workstation's scan graph: a quantity for the interval between two x-axis times,
 * tagged with the workstation ID.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

public class ReaderViewWorkstationGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int quantity;
	private int workStationID;
	/**
	 * Times are held as Strings, so they arrive already formatted; nothing here parses or orders
	 * them.
	 */
	private String xAxisIntervalEndTime;
	private String xAxisIntervalStartTime;

	public ReaderViewWorkstationGraphValueDTO() {
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getWorkStationID() {
		return workStationID;
	}

	public void setWorkStationID(int workStationID) {
		this.workStationID = workStationID;
	}

	public void setxAxisIntervalEndTime(String xAxisIntervalEndTime) {
		this.xAxisIntervalEndTime = xAxisIntervalEndTime;
	}

	public void setxAxisIntervalStartTime(String xAxisIntervalStartTime) {
		this.xAxisIntervalStartTime = xAxisIntervalStartTime;
	}
}
