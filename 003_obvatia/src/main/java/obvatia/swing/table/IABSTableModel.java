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

	/** adds the objects as rows after the present ones */
	void addObjects(ArrayList objects);

	void updateObject(int row, Object obj) throws TableModelConstraintException;

	/** Replaces the object of the row without telling the listeners. */
	void updateObjectWithoutFire(int row, Object obj);

	void removeRow(int row);

	void removeAllRows();

	/** @return the ID of the row's object, -1 when the row holds no stored object */
	long getRowID(int row);

	/** @return the model row of the object with this ID, -1 when it is not in the table */
	int getIndexOf(long id);

	/** @return the model column of the name, -1 when no column has it */
	int findColumn(String columnName);

	/** @return whether the user changed a cell since the rows were set */
	boolean isAnythingEdited();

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
