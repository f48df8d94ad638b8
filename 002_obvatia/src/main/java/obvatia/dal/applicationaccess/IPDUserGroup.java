/*
 * Adds UserGroup listings, by plant or for workflows, and a check keyed by a system user to the
 * generic persistence delegate.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of UserGroup objects.
 */
public interface IPDUserGroup extends IPersistenceDelegate<UserGroup> {

	/**
	 * Returns a typed list of UserGroup for one plant ID.
	 */
	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException;

	/**
	 * Takes no parameter, unlike the per-plant listing above it.
	 */
	public ArrayList<UserGroup> getUserGroupsForWorkflow() throws ServerArchipelException;

	/**
	 * Keyed by a system user ID rather than a user group ID, although it answers a question about
	 * user groups.
	 */
	public boolean isUserGroupAllowInvoicedTill(long systemUserID) throws ServerArchipelException;
}
