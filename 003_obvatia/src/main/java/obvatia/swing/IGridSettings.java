package obvatia.swing;

import obvatia.bl.applicationaccess.GridView;
import obvatia.swing.table.ABSGridInfo;
import obvatia.swing.table.IABSTableModel;

import java.awt.Window;
import java.util.List;

import javax.swing.table.TableColumnModel;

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

	/** @return the buttons configuration of the grid (0x10: reuse the last selection) */
	int getCurrentConfig();

	/** @return whether the model column is offered to the user at all */
	boolean isColumnSuposeToShow(int column);

	/** @return the columns the grid shows before the user chose any */
	TableColumnModel getDefaultTableColumnModel();

	/**
	 * @return whether the grid loads its rows a page at a time, as the user's chunk size setting
	 *         says
	 */
	default boolean isFetchOnePage() {
		return ABSSettings.getChunkSizeRowLoad() != 0;
	}
}
