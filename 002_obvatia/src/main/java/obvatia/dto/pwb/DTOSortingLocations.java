/*
 * Holds one sorting-station location by ID, with its row code and position code.
 */
package obvatia.dto.pwb;

import java.io.Serializable;

public class DTOSortingLocations implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set, and the two codes stay null.
	 */
	private long sortingStationLocationID;
	private String rowCode;
	private String positionCode;

	public DTOSortingLocations() {
	}

	public long getSortingStationLocationID() {
		return sortingStationLocationID;
	}

	public void setSortingStationLocationID(long sortingStationLocationID) {
		this.sortingStationLocationID = sortingStationLocationID;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}
}
