package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ViewMiscFilter objects.
 */
public interface IPDViewMiscFilter {

	public void deleteViewMiscFiltersForGridView(long gvID) throws ServerArchipelException;

	public ArrayList<ViewMiscFilter> getViewMiscFiltersForGrid(long gridID) throws ServerArchipelException;

	public ArrayList<ViewMiscFilter> loadAll(long gridview_id) throws ServerArchipelException;
}
