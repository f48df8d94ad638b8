/*
 * Adds a bulk load and bulk deletes by grid view ID to the child persistence delegate for
 * ViewColumn.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ViewColumn objects.
 */
public interface IPDViewColumn extends IPDPOChild<ViewColumn> {

	public void deleteViewColumnsForGridView(long gvID) throws ServerArchipelException;

	/**
	 * Returns a typed list of the columns for one gridview_id.
	 */
	public ArrayList<ViewColumn> loadAll(long gridview_id) throws ServerArchipelException;

	/**
	 * Like deleteViewColumnsForGridView it works on a grid view ID, but it also carries a
	 * throwNoDataFound flag that the other method lacks.
	 */
	public void removeAll(long defaultGridViewID, boolean throwNoDataFound) throws ServerArchipelException;
}
