/*
 * Generic delegate for LastUsedGridView with one query by grid view and one by grid and user.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LastUsedGridView;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LastUsedGridView objects.
 */
public interface IPDLastUsedGridView extends IPersistenceDelegate<LastUsedGridView> {

	/**
	 * Keyed by the grid view ID alone; no user ID is taken.
	 */
	public boolean existsLastUsedGridView(long gridview_id) throws ServerArchipelException;

	/**
	 * Needs both the grid ID and the system user ID to return one entry.
	 */
	public LastUsedGridView getLastUsedGridViewForGrid(long gridId, long systemUserId) throws ServerArchipelException;
}
