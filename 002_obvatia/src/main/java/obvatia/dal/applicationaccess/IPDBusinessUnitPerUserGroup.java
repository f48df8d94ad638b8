/*
 * Extends the child-delegate contract for BusinessUnitPerUserGroup with checks and lookups that
 * relate user groups, business units, plants and users. It also removes one link by parent ID and
 * business-unit ID. Every method declares ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of BusinessUnitPerUserGroup objects, implemented by PDBusinessUnitPerUserGroup.
 */
public interface IPDBusinessUnitPerUserGroup extends IPDPOChild<BusinessUnitPerUserGroup> {

	public void removeBusinessUnitPerUserGroup(long parentID, long buID) throws ServerArchipelException;

	public ArrayList<Long> getAllBusinessUnitIdsForUserGroup(long userGroupId) throws ServerArchipelException;

	/**
	 * The argument order here is buID then userGroupID, the reverse of the checks below, which
	 * take the user group first. Both are long, so swapped arguments still compile.
	 */
	public boolean isExistingRecord(long buID, long userGroupID) throws ServerArchipelException;

	public int getNrOfBUPerUserGroup(long userGroupID) throws ServerArchipelException;

	public boolean existsBusinessUnitDefinedForUserGroup(long userGroupID, String buCode) throws ServerArchipelException;

	public boolean existsBusinessUnitDefinedForUserGroupAndPlant(long userGroupID, long plantID)
			throws ServerArchipelException;

	/**
	 * This lookup is keyed by a system user ID instead of a user group, and it returns a
	 * BusinessUnit.
	 */
	public BusinessUnit getFirstBusinessUnitForSystemUser(long sysUserID) throws ServerArchipelException;

	public boolean isBusinessUnitDefinedForUser(long userID, long buID) throws ServerArchipelException;
}
