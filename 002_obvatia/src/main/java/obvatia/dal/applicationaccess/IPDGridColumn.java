/*
 * Child-delegate contract for GridColumn, whose two queries are both scoped by a grid ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GridColumn;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of GridColumn objects, implemented by PDGridColumn.
 */
public interface IPDGridColumn extends IPDPOChild<GridColumn> {

	/**
	 * A column name picks a column only together with the grid ID passed with it.
	 */
	public GridColumn getGridColumnByName(String name, long gridID) throws ServerArchipelException;

	/**
	 * Returns all columns of one grid as a typed ArrayList.
	 */
	public ArrayList<GridColumn> getGridColumnsForGrid(long gridID) throws ServerArchipelException;
}
