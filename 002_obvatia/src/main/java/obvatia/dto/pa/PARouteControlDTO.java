/*
 * Holds one route control row, namely the route number and description, control ID, packing
 * deadline and the packed and parked percentages.
 */
package obvatia.dto.pa;

import java.io.Serializable;

public class PARouteControlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The percentages are plain ints. The class does not keep them within 0 to 100 or require
	 * their sum to stay at or below 100.
	 */
	private int packedPercent;
	private int packingDeadline;
	private int parkedPercent;
	private long routeControlId;
	private String routeDescription;
	private long routeNumber;

	public PARouteControlDTO() {
	}

	public void setPackedPercent(int packedPercent) {
		this.packedPercent = packedPercent;
	}

	public void setPackingDeadline(int packingDeadline) {
		this.packingDeadline = packingDeadline;
	}

	public void setParkedPercent(int parkedPercent) {
		this.parkedPercent = parkedPercent;
	}

	public void setRouteControlId(long routeControlId) {
		this.routeControlId = routeControlId;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setRouteNumber(long routeNumber) {
		this.routeNumber = routeNumber;
	}
}
