package obvatia.scan.multiread.view.table;

import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * The table of a multi-read screen that shows why scanned items were rejected.
 */
public interface IMultiReadExceptionReasonInfoTable {

	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception;

	public IABSTableModel getTableModel();

	public void clearTable();

	public boolean actionDestroy(boolean pool);

	/** @return the number of items the validation rejected */
	public long getNoOfRejectedItems();
}
