/*
 * Extends the generic persistence contract for AccessRightsList with one query keyed by a
 * user-group ID. Its result is typed to UserAccessRightsList, not to AccessRightsList, the type
 * this delegate is declared for.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of AccessRightsList objects.
 */
public interface IPDAccessRightsList extends IPersistenceDelegate<AccessRightsList> {

	public ArrayList<UserAccessRightsList> getAllForUserGroup(long userGroup_id) throws ServerArchipelException;
}
