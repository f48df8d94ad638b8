package obvatia.swing.table;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.TableModel;

/**
 * Table model of the ObvaTia grids: each row shows one object of the data array.
 */
public interface IABSTableModel extends TableModel {

	/** @return the objects shown, one per row */
	ArrayList getDataArray();

	void setDataArray(ArrayList dataArray);

	/** @return the object of the model row */
	Object getObjectAt(int row);

	/** Replaces the rows by the objects of the collection. */
	void populate(Collection objects);

	void addObject(Object obj) throws TableModelConstraintException;

	void updateObject(int row, Object obj) throws TableModelConstraintException;

	/** Replaces the object of the row without telling the listeners. */
	void updateObjectWithoutFire(int row, Object obj);

	void removeRow(int row);

	void removeAllRows();

	/** @return the bean property shown in the column, used to sort and to store grid layouts */
	String getColumnProperty(int column);

	/** @return the name of the column that shows the property */
	String getColumnName(String property);

	/** @return the database column behind the model column, null when none */
	String getDBColumnName(int column);

	/** @return the value shown under the column in the footer of the grid, null for none */
	Object getColumnFooterValue(int column);

	/** @return whether the column is shown to the user at all */
	boolean isColumnSuposeToShow(int column);
}
