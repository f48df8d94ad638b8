/*
 * Adds to the IPDPOChild contract for DepartmentRoom one load by a single ID.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DepartmentRoom objects.
 */
public interface IPDDepartmentRoom extends IPDPOChild<DepartmentRoom> {

	/**
	 * Returns a DepartmentRoom for a single long ID.
	 */
	public DepartmentRoom getDepartmentRoomDetails(long departmentRoomID) throws ServerArchipelException;
}
