/*
 * Generic delegate for MenuItem with one read-only check.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MenuItem objects.
 */
public interface IPDMenuItem extends IPersistenceDelegate<MenuItem> {

	/**
	 * The answer depends on the user group as well as on the menu item.
	 */
	public boolean isMenuItemReadOnly(long userGroupID, long menuItemID) throws ServerArchipelException;
}
