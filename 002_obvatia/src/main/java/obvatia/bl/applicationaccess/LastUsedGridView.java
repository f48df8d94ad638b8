/*
 * Stores, as a persistent record, a grid together with the grid view last used for it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LastUsedGridView extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Grid grid;
	private GridView view;

	public LastUsedGridView() {
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public GridView getView() {
		return view;
	}

	public void setView(GridView view) {
		this.view = view;
	}
}
