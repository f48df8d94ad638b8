/*
 * Places one grid column in a grid view: its width, its position by sequence number, and its sort
 * order and sort priority, with a one-character dbFlag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ViewColumn extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int columnWidth;
	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private GridColumn gridColumn;
	private GridView gridView;
	/**
	 * A short, so positions run from -32768 to 32767, and an int must be cast to short before the
	 * setter takes it.
	 */
	private short sequenceNumber;
	/**
	 * Sort order and priority are plain ints; which values mean what is not fixed in this class.
	 */
	private int sortingOrder;
	private int sortingPriority;

	public ViewColumn() {
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public GridColumn getGridColumn() {
		return gridColumn;
	}

	public void setGridColumn(GridColumn gridColumn) {
		this.gridColumn = gridColumn;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public GridView getGridView() {
		return gridView;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getSortingOrder() {
		return sortingOrder;
	}

	public void setSortingOrder(int sortingOrder) {
		this.sortingOrder = sortingOrder;
	}

	public int getSortingPriority() {
		return sortingPriority;
	}

	public void setSortingPriority(int sortingPriority) {
		this.sortingPriority = sortingPriority;
	}
}
