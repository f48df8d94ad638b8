/*
 * Generic delegate for Menu with queries by user group, plant and dialog code, plus reading and
 * updating the menus of a user group. Most methods return raw ArrayLists, so callers cast the
 * elements; only getMenuTreeForUserGroup is typed on Menu.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Menu;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Menu objects.
 */
public interface IPDMenu extends IPersistenceDelegate<Menu> {

	/**
	 * Takes a user group ID and a plant ID and returns a raw ArrayList.
	 */
	public ArrayList getCollectionPerSystemUser(long userGroupID, long plantID) throws ServerArchipelException;

	/**
	 * Returns menu item IDs as a raw ArrayList; isDialogDefinedForUserGroup takes the same two
	 * arguments and returns only a boolean.
	 */
	public ArrayList getMenuItemsIDsIfDialogDefinedForUserGroup(long userGroupID, String dialogCode) throws ServerArchipelException;

	/**
	 * Scoped by plant alone, with no user group filter.
	 */
	public ArrayList getMenuTree(long plantID) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList of Menu for a user group within a plant.
	 */
	public ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID) throws ServerArchipelException;

	/**
	 * Overload that adds a menu ID to search for and returns a List rather than an ArrayList.
	 */
	public List<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID, long menuToSearchID) throws ServerArchipelException;

	/**
	 * Takes a user group ID and a raw ArrayList of menus and returns a raw ArrayList.
	 */
	public ArrayList getMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	public boolean isDialogDefinedForUserGroup(long userGroupID, String dialogCode) throws ServerArchipelException;

	/**
	 * Takes the same arguments as getMenusPerUserGroup and also returns a raw ArrayList.
	 */
	public ArrayList updateMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;
}
