package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

/**
 * LTXSorting Station of the pwb domain, as its callers use it.
 */
public class LTXSortingStation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allSortingStationLocations;
	private Object sortingDevice;
	private Workstation workstation;

	public LTXSortingStation(long id) {
		super(id);
	}

	public ArrayList getAllSortingStationLocations() {
		return allSortingStationLocations;
	}

	public void setAllSortingStationLocations(ArrayList allSortingStationLocations) {
		this.allSortingStationLocations = allSortingStationLocations;
	}

	public Object getSortingDevice() {
		return sortingDevice;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
