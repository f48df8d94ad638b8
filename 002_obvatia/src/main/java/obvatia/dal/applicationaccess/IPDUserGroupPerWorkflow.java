/*
 * Adds removal of a single workflow-to-group link to the child persistence delegate for
 * UserGroupPerWorkflow.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroupPerWorkflow;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UserGroupPerWorkflow objects.
 */
public interface IPDUserGroupPerWorkflow extends IPDPOChild<UserGroupPerWorkflow> {

	/**
	 * Removes by the pair of workflow ID and group ID instead of by a link object.
	 */
	public void removeUserGroupPerWorkflow(long workflowID, long userGroupID) throws ServerArchipelException;
}
