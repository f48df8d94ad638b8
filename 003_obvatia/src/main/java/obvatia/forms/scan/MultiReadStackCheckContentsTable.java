package obvatia.forms.scan;

import obvatia.models.scan.MultiReadStackCheckContentsTableModel;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The items of the stack on the conveyor, one line per tag read (ID code, product or pack,
 * customer, pieces); the stack check screen sets its lines.
 */
@SuppressWarnings("serial")
public class MultiReadStackCheckContentsTable extends MultiReadBatchContentsTable {

	public MultiReadStackCheckContentsTable() {
		super(null, 32);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadStackCheckContentsTableModel(true);
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 250));
		tcm.addColumn(new TableColumn(3, 100));
		return tcm;
	}

	/** @return the number of pieces in the table */
	public int getNoOfItemsInMainTable() {
		return (int) getNoOfApprovedItems();
	}
}
