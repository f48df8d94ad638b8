package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ViewMiscFilter.
 */
@Repository
public class PDViewMiscFilter implements IPDViewMiscFilter {


	@Override
	public void deleteViewMiscFiltersForGridView(long gvID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ViewMiscFilter> getViewMiscFiltersForGrid(long gridID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ViewMiscFilter> loadAll(long gridview_id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
