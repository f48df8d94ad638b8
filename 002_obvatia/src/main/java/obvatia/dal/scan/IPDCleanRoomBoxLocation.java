/*
 * Declares CleanRoomBoxLocation storage operations: product location and count for a box, moving
 * and releasing locations, and existence checks by workstation and container; every method can
 * throw ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.CleanRoomBoxLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CleanRoomBoxLocation objects, implemented by PDCleanRoomBoxLocation.
 */
public interface IPDCleanRoomBoxLocation extends IPersistenceDelegate<CleanRoomBoxLocation> {

	public int getProductLocationForCleanRoom(CleanRoomBoxLocation crbl) throws ServerArchipelException;

	/**
	 * The source is a full CleanRoomBoxLocation but the destination only an int location, and a
	 * boolean reports the outcome.
	 */
	public boolean moveContainer(CleanRoomBoxLocation fromLocationCRB, int toLocation) throws ServerArchipelException;

	public boolean releaseLocation(CleanRoomBoxLocation crbl) throws ServerArchipelException;

	public int getNoProductsFromBox(CleanRoomBoxLocation crbl) throws ServerArchipelException;

	/**
	 * This and the other exists methods key on long workstation and container IDs rather than on a
	 * location object.
	 */
	public boolean existsCRBLForWorkstationAndContainer(long workstationID, long containerID)
			throws ServerArchipelException;

	public boolean existsCRBLLoadingForWorkstation(long workstationID) throws ServerArchipelException;

	public boolean existsCRBLForOtherPN(long containerID) throws ServerArchipelException;
}
