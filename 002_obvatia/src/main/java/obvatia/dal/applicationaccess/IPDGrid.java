/*
 * Extends the generic delegate for Grid with a lookup by name and an update of the grid's default
 * view.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Grid;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Grid objects.
 */
public interface IPDGrid extends IPersistenceDelegate<Grid> {

	/**
	 * Finds one grid by its String name.
	 */
	public Grid findGridByName(String gridName) throws ServerArchipelException;

	/**
	 * Takes the grid ID and the ID of the view to store as its default; returns nothing.
	 */
	public void updateDefaultGridView(long gridID, long sharedViewAllID) throws ServerArchipelException;
}
