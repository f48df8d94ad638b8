/*
 * Adds removal of a single report-to-group link to the child persistence delegate for
 * UserGroupPerUserDefinedRpt.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UserGroupPerUserDefinedRpt objects.
 */
public interface IPDUserGroupPerUserDefinedRpt extends IPDPOChild<UserGroupPerUserDefinedRpt> {

	/**
	 * Removes by the pair of report ID and group ID, so the caller does not need the link object
	 * itself.
	 */
	public void removeUserGroupPerUserDefinedRpt(long userDefinedReportID, long userGroupID) throws ServerArchipelException;
}
