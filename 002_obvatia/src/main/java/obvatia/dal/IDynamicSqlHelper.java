package obvatia.dal;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * A source of the column names from which PersistenceDelegateHelper builds the dynamic SQL of a
 * search grid: the column of each criteria property, the column of each grid column index and the
 * duplicate and additional columns per grid column.
 */
public interface IDynamicSqlHelper {

	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/** @return the database column that a selection criteria property stands for */
	String getDBColumnByProperty(String property);

	/** @return the database column of a grid column index, "" when the index has none */
	String getDBColumnNameByIndex(int index);

	/**
	 * @return per row: grid column indexes of which only the first is selected when it is visible
	 */
	int[][] getDuplicateColumnsByRowNumOverride();

	/**
	 * @return per row: grid column indexes followed by the database column that is selected when
	 *         any of those columns is visible
	 */
	Object[][] getAdditionalColumnsByRowNumOverride();
}
