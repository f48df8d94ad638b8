/*
 * Lists exception reasons for direct issue pool batch contents in a two-column read-only grid.
 * getCollection loads nothing here, so rows reach the model by another path. getNoOfRejectedItems
 * treats every model row as MultiReadDirectIssuePoolBatchContents and sums their quantities.
 * Styling follows the other multi-read reason grids, but it adds an Integer renderer and sets no
 * preferred size.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.MultiReadExceptionReasonInfo;
import obvatia.models.scan.MultiReadExceptionReasonIssueInfoTableModel;
import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.ISortGridLastView;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Font;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Panel with table containing reasons for status <i>e</i> and {@link MultiReadDirectIssuePoolBatchContents} with this status. */
public class MultiReadExceptionReasonIssueInfoTable extends JABSTablePanel implements IMultiReadExceptionReasonInfoTable, ISortGridLastView{
	/**
	 * Unlike the sibling tables, this bundle field is not transient.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	public MultiReadExceptionReasonIssueInfoTable() {
		super(true, 0, false, false, true);		
		if(titleLabel!=null)
			titleLabel.setFont(new Font(titleLabel.getFont().getFamily(), titleLabel.getFont().getStyle(), titleFont.getSize()));
		table.setRowHeight(TableDimensionsFactory.getTableDimensions().getRowHeight());
		// The renderers use the no-argument constructor, and Integer also gets one, presumably
		// because quantities in these rows are int.
		table.setDefaultRenderer(String.class, new MultiReadDefaultTableRenderer());
		table.setDefaultRenderer(Long.class, new MultiReadDefaultTableRenderer());
		table.setDefaultRenderer(Integer.class, new MultiReadDefaultTableRenderer());
		table.getTableHeader()
				.setDefaultRenderer(new MultiReadTableHeaderCellRenderer());
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		setTitle(res.getString("titleMultiReadExceptionReasonInfos"));
	}
	/** Summarizes values from column <i>quantity</i>. */
	@Override
	public long getNoOfRejectedItems() {
		// Each row is cast to MultiReadDirectIssuePoolBatchContents, so any other row type throws
		// ClassCastException. The int sum is widened to long on return: rows with quantities 3 and
		// 4 give 7.
		return getTableModel().getDataArray().stream()
			.mapToInt(e->  ((MultiReadDirectIssuePoolBatchContents) e).getQuantity())
			.sum();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadExceptionReasonIssueInfoTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();		 
		// The first column is 300 wide and the second 100.
		tcm.addColumn(new TableColumn(0, 300));
		tcm.addColumn(new TableColumn(1, 100));
		return tcm;
	}
	@Override
	public Collection<MultiReadExceptionReasonInfo> getCollection(SelectionCriteria conditions) throws Exception {
		// Returns null for any criteria, so a populate through this method leaves no rows to load.
		return null;
	}
	@Override
	public void deleteRecord(long id) throws Exception {}
}
