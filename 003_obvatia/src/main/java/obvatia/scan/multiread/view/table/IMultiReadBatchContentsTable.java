package obvatia.scan.multiread.view.table;

import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * The table of a multi-read screen that shows the contents of the scan batch.
 */
public interface IMultiReadBatchContentsTable {

	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception;

	public IABSTableModel getTableModel();

	public void populate();

	public void clearTable();

	public boolean actionDestroy(boolean pool);

	/** @return the number of items the validation approved */
	public long getNoOfApprovedItems();

	/** @return the customer, department and route of the batch's row, null when the table has none */
	public BatchTableRowInfo getTableRowInfo();

	/** Passes the table an object it needs before it is populated. */
	public void init(Object rtm);
}
