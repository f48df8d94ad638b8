/*
 * Describes one column of a grid: its name, which Grid.getGridColumnByName matches on, the table
 * model column's index, name and property, and a user-friendly name. It implements IPOChild
 * through its database flag accessors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class GridColumn extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank space until a caller sets another flag.
	 */
	private char dbFlag = ' ';
	/**
	 * Grid.addColumn does not set this back reference, so a caller that adds a column to a grid
	 * sets it separately.
	 */
	private Grid grid;
	private String name;
	/**
	 * Defaults to 0 until set.
	 */
	private int tableModelColumnIndex;
	private String tableModelColumnName;
	private String tableModelColumnProperty;
	private String userFriendlyColumnName;

	public GridColumn() {
	}

	public GridColumn(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTableModelColumnIndex() {
		return tableModelColumnIndex;
	}

	public void setTableModelColumnIndex(int tableModelColumnIndex) {
		this.tableModelColumnIndex = tableModelColumnIndex;
	}

	public String getTableModelColumnName() {
		return tableModelColumnName;
	}

	public void setTableModelColumnName(String tableModelColumnName) {
		this.tableModelColumnName = tableModelColumnName;
	}

	public void setTableModelColumnProperty(String tableModelColumnProperty) {
		this.tableModelColumnProperty = tableModelColumnProperty;
	}

	public String getUserFriendlyColumnName() {
		return userFriendlyColumnName;
	}
}
