package obvatia.forms.scan;

import obvatia.models.scan.MultiReadStackCheckContentsTableModel;
import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.ISortGridLastView;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The items of the stack that the stack check rejected (an item of another customer or product, a
 * tag without product), one line each; the stack check screen sets its lines.
 */
@SuppressWarnings("serial")
public class MultiReadStackCheckExceptionsTable extends JABSTablePanel implements IMultiReadExceptionReasonInfoTable, ISortGridLastView {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");

	public MultiReadStackCheckExceptionsTable() {
		super(true, 0, false, false, true);
		table.setRowHeight(TableDimensionsFactory.getTableDimensions().getRowHeight());
		table.setDefaultRenderer(String.class, new MultiReadDefaultTableRenderer());
		table.setDefaultRenderer(Long.class, new MultiReadDefaultTableRenderer());
		table.getTableHeader().setDefaultRenderer(new MultiReadTableHeaderCellRenderer());
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		setTitle(res.getString("lblExceptions"));
	}

	/** @return the number of rejected lines */
	@Override
	public long getNoOfRejectedItems() {
		return getTableModel().getRowCount();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadStackCheckContentsTableModel(true);
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 60));
		return tcm;
	}

	/** The lines are set by the stack check screen, not read here. */
	@Override
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}
}
