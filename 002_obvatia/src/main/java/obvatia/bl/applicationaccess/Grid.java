/*
 * Holds a named grid with its columns and a default view; getGridColumnByName finds a column by
 * its name field, and addColumn appends one, creating the list on first use.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class Grid extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private GridView defaultGridView;
	private ArrayList<GridColumn> gridColumns;
	private String name;

	public Grid() {
	}

	public Grid(long id) {
		super(id);
	}

	public GridView getDefaultGridView() {
		return defaultGridView;
	}

	public void setDefaultGridView(GridView defaultGridView) {
		this.defaultGridView = defaultGridView;
	}

	/** @return the column of the given name, or null */
	public GridColumn getGridColumnByName(String name) {
		// A null list gives null and columns with a null name are skipped; the scan is linear and
		// returns the first match, so with two columns named 'qty' the one added first is found.
		if (gridColumns != null)
			for (GridColumn column : gridColumns)
				if (column.getName() != null && column.getName().equals(name))
					return column;
		return null;
	}

	public ArrayList<GridColumn> getGridColumns() {
		return gridColumns;
	}

	public void setGridColumns(ArrayList<GridColumn> gridColumns) {
		this.gridColumns = gridColumns;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(GridColumn gridColumn) {
		// Neither sets the column's grid nor checks for duplicates.
		if (gridColumns == null)
			gridColumns = new ArrayList<GridColumn>();
		gridColumns.add(gridColumn);
	}
}
