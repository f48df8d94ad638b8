package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * DTOSorting Locations of the pwb domain, as its callers use it.
 */
public class DTOSortingLocations implements Serializable {

	private static final long serialVersionUID = 1L;

	private long sortingStationLocationID;

	public DTOSortingLocations() {
	}

	public long getSortingStationLocationID() {
		return sortingStationLocationID;
	}
}
