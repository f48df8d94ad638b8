/*
 * One slot of a sorting station, identified by row and position numbers with their display codes,
 * an active flag, and a dbFlag for storing the slot as a child of its station.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class LTXSortingStationLocation extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a new location stays inactive until setActive(true) is called.
	 */
	private boolean active;
	private char dbFlag = ' ';
	private int position;
	/**
	 * The row and position codes reach the service through the location DTOs, and the service
	 * copies them into each sort session location.
	 */
	private String positionCode;
	private int row;
	private String rowCode;
	private LTXSortingStation sortingStation;

	public LTXSortingStationLocation() {
	}

	public LTXSortingStationLocation(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public LTXSortingStation getSortingStation() {
		return sortingStation;
	}

	public void setSortingStation(LTXSortingStation sortingStation) {
		this.sortingStation = sortingStation;
	}
}
