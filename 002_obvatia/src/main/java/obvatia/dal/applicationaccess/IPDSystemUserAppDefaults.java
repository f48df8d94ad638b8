/*
 * Adds one existence check, keyed by a user ID, to the generic persistence delegate for
 * SystemUserAppDefaults.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SystemUserAppDefaults;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SystemUserAppDefaults objects.
 */
public interface IPDSystemUserAppDefaults extends IPersistenceDelegate<SystemUserAppDefaults> {

	/**
	 * Despite the "current" in its name, the user is passed as an ID, so the caller decides which
	 * user is checked.
	 */
	public boolean existsRecordForCurrentSystemUser(long userID) throws ServerArchipelException;
}
