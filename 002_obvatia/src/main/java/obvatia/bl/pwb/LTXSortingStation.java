/*
 * A sorting station: the sorting device it drives, the workstation and business unit it belongs
 * to, and its locations.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

public class LTXSortingStation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Untyped list that starts empty; the setter stores the caller's list reference instead of a
	 * copy.
	 */
	private ArrayList allSortingStationLocations = new ArrayList();
	private LTXSortingDevice sortingDevice;
	private Workstation workstation;
	private BusinessUnit businessUnit;

	public LTXSortingStation() {
	}

	/**
	 * Lets callers refer to a stored station by its ID without setting any other field.
	 */
	public LTXSortingStation(long id) {
		super(id);
	}

	public ArrayList getAllSortingStationLocations() {
		return allSortingStationLocations;
	}

	public void setAllSortingStationLocations(ArrayList allSortingStationLocations) {
		this.allSortingStationLocations = allSortingStationLocations;
	}

	public LTXSortingDevice getSortingDevice() {
		return sortingDevice;
	}

	public void setSortingDevice(LTXSortingDevice sortingDevice) {
		this.sortingDevice = sortingDevice;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
