package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroupPerWorkflow;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UserGroupPerWorkflow objects.
 */
public interface IPDUserGroupPerWorkflow extends IPersistenceDelegate<UserGroupPerWorkflow> {

	public void removeUserGroupPerWorkflow(long workflowID, long userGroupID) throws ServerArchipelException;
}
