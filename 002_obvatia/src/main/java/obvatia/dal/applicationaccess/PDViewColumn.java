package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ViewColumn.
 */
@Repository
public class PDViewColumn implements IPDViewColumn {


	@Override
	public void deleteViewColumnsForGridView(long gvID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ViewColumn> loadAll(long gridview_id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeAll(long defaultGridViewID, boolean arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
