package obvatia.forms.scan;

import obvatia.models.scan.MultiReadStackCheckContentsTableModel;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The items of the stack on the conveyor grouped by product (or pack) and customer, with their
 * pieces; the stack check screen sets its lines.
 */
@SuppressWarnings("serial")
public class MultiReadStackCheckGroupedContentsTable extends MultiReadBatchContentsTable {

	public MultiReadStackCheckGroupedContentsTable() {
		super(null, 32);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadStackCheckContentsTableModel(false);
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 400));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	/** @return the number of pieces in the table */
	public int getNoOfItemsInMainTable() {
		return (int) getNoOfApprovedItems();
	}
}
