/*
 * One filter of a grid view on a grid column: an operator given as an int and a comparison value
 * kept as text, with a one-character dbFlag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ViewFilter extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private GridColumn gridColumn;
	private GridView gridView;
	private int operator;
	/**
	 * Text whatever the column's data, so reading a number or date form out of it is left to
	 * whoever uses the filter.
	 */
	private String value;

	public ViewFilter() {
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

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
