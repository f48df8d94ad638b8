package obvatia.swing;

import obvatia.bl.applicationaccess.GridView;
import obvatia.swing.table.ABSGridInfo;
import obvatia.swing.table.IABSTableModel;

import java.awt.Window;
import java.util.List;

/**
 * A grid whose layout the user stores as named grid views and chooses from.
 */
public interface IGridSettings {

	/** @return the stored views of the grid, the user's own first, then the shared ones */
	List<GridView> getAllGridViews();

	GridView getCurrentGridView();

	/** @return the window the grid stands in */
	Window getParentWindow();

	JABSTable getTable();

	IABSTableModel getTableModel();

	/** @return the layout of the grid as it is now */
	ABSGridInfo getABSGridInfo() throws IllegalAccessException;

	/** Runs after the user chose the columns shown. */
	void actionsAfterShowColumns();
}
