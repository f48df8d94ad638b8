/*
 * Adds to the child persistence delegate for UserAccessRightsList a single lookup of rights by
 * user and dialog.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Data access of UserAccessRightsList objects.
 */
public interface IPDUserAccessRightsList extends IPDPOChild<UserAccessRightsList> {

	/**
	 * Keys are String and values Integer; because the result is a HashMap, get on a key that is
	 * absent returns null.
	 */
	public HashMap<String,Integer> getAccessRights(long userId, String dialogCode) throws ServerArchipelException;
}
