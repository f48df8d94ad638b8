/*
 * A filter of a grid view tied to a named component rather than to a grid column, holding its
 * value as text beside a one-character dbFlag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ViewMiscFilter extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String componentName;
	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private GridView gridView;
	private String value;

	public ViewMiscFilter() {
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public GridView getGridView() {
		return gridView;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
