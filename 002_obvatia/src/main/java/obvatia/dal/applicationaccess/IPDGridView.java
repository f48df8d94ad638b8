/*
 * Extends the generic delegate for GridView with queries scoped by grid ID and, for two of them,
 * also by system user profile ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GridView;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of GridView objects.
 */
public interface IPDGridView extends IPersistenceDelegate<GridView> {

	/**
	 * The first String argument is matched as a view name within the given grid.
	 */
	public GridView findGridViewByName(String lastUsedSelectionCriteria, long gridID) throws ServerArchipelException;

	/**
	 * Takes no user profile, so the result is not narrowed to one user, unlike the next method.
	 */
	public ArrayList<GridView> getAllGridViewsForGrid(long gridId) throws ServerArchipelException;

	/**
	 * Narrows the grid's views by the given system user profile ID.
	 */
	public ArrayList<GridView> getGridViewsForGrid(long gridID, long sysUserProfileID) throws ServerArchipelException;

	/**
	 * Returns a single view for the grid rather than a list.
	 */
	public GridView getLastGridView(long gridId) throws ServerArchipelException;

	/**
	 * Also narrowed by grid and user profile, like getGridViewsForGrid, but declared as a separate
	 * query.
	 */
	public ArrayList<GridView> getPersonalNonSharedGridViews(long gridID, long sysUserProfileID) throws ServerArchipelException;
}
