/*
 * Extends IPDPOChild for LTXSortingStationLocation with two queries, one keyed by a sort session
 * and one by a sorting station.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingStationLocation;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LTXSortingStationLocation objects.
 */
public interface IPDLTXSortingStationLocation extends IPDPOChild<LTXSortingStationLocation> {

	/**
	 * Is keyed by a sort session ID and returns a raw ArrayList.
	 */
	public ArrayList getAllSortingStationLocationsForDeviceScanInfo(long sortSessionID) throws ServerArchipelException;

	/**
	 * Is keyed by a sorting station ID rather than a session ID.
	 */
	public ArrayList getSortingstationLocationForSortDeviceScan(long ltxSortingStationID) throws ServerArchipelException;
}
