/*
 * Adds bulk delete and load by grid or grid view ID to the child persistence delegate for
 * ViewMiscFilter.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ViewMiscFilter objects.
 */
public interface IPDViewMiscFilter extends IPDPOChild<ViewMiscFilter> {

	public void deleteViewMiscFiltersForGridView(long gvID) throws ServerArchipelException;

	/**
	 * Keyed by a grid ID, whereas loadAll and the delete are keyed by a grid view ID, so the two
	 * IDs must not be mixed up.
	 */
	public ArrayList<ViewMiscFilter> getViewMiscFiltersForGrid(long gridID) throws ServerArchipelException;

	/**
	 * Returns a typed list for one gridview_id.
	 */
	public ArrayList<ViewMiscFilter> loadAll(long gridview_id) throws ServerArchipelException;
}
