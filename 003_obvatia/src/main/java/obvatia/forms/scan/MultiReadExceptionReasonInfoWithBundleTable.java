/*
 * Shows reject reasons together with bundle data for the current batch from
 * MultiReadScanBatchManager, in three columns. Unlike the plain reason table, it keeps no local
 * rows and takes no background color. Rows come straight from
 * getAllRejectReasonsForBatchWithBundle on the scan manager. Delete and data entry are disabled,
 * and the rejected total is read from its own table model.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadExceptionReasonInfo;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadExceptionReasonInfoWithBundleTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.infopanel.MultiReadLabelsFont;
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

/** Panel with table containing reasons for status <i>e</i> and number of items with this status (<i>quantity</i>). */
public class MultiReadExceptionReasonInfoWithBundleTable extends JABSTablePanel implements IMultiReadExceptionReasonInfoTable, ISortGridLastView {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	/**
	 * Apart from the color argument and the local length row, this constructor styles the grid
	 * exactly as MultiReadExceptionReasonInfoTable does.
	 */
	public MultiReadExceptionReasonInfoWithBundleTable() {
		super(true, 0, false, false, true);
		if(titleLabel!=null)
			titleLabel.setFont(new Font(titleLabel.getFont().getFamily(), titleLabel.getFont().getStyle(), titleFont.getSize()));
		table.setRowHeight(TableDimensionsFactory.getTableDimensions().getRowHeight());
		// Null is passed as the color, so the renderers use whatever default they apply when no
		// color is given.
		table.setDefaultRenderer(String.class, new MultiReadDefaultTableRenderer(null));
		table.setDefaultRenderer(Long.class, new MultiReadDefaultTableRenderer(null));
		table.getTableHeader()
				.setDefaultRenderer(new MultiReadTableHeaderCellRenderer());
		// The grid is read-only, so focus and row selection are turned off.
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		MultiReadLabelsFont multiReadLabelsFont = new MultiReadLabelsFont();
		setPreferredSize(multiReadLabelsFont.getProcessScanInfoPanelPreferredDimension());
		setTitle(res.getString("titleMultiReadExceptionReasonInfos"));
	}

	/** The conditions argument is ignored, because 
	 * method retrieves all for {@linkplain MultiReadScanBatch batch} returned by {@link MultiReadScanBatchManager}. */ 
	@Override
	public Collection<MultiReadExceptionReasonInfo> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch multiReadScanBatch = MultiReadScanBatchManager.getInstance().get();
		// Returns null, not an empty list, when no batch is current.
		if(multiReadScanBatch == null) return null;
		// Only the batch ID is sent, and the server result is returned as is, with nothing
		// appended.
		Collection<MultiReadExceptionReasonInfo> result = ProxyAppServer.getInstance()
							.getScanMgr().getAllRejectReasonsForBatchWithBundle(multiReadScanBatch.getID());			
		return result;
	}
	@Override
	public void deleteRecord(long id) throws Exception {}
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadExceptionReasonInfoWithBundleTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		 
		// Column widths are 150, 100 and 80 for model columns 0, 1 and 2; a model with fewer
		// columns would not match this layout.
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 80));

		return tcm;
	}
	/** @see MultiReadExceptionReasonInfoWithBundleTableModel#getNoOfRejectedItems() */
	@Override
	public long getNoOfRejectedItems() {
		// The cast holds because initTableModel always creates a
		// MultiReadExceptionReasonInfoWithBundleTableModel.
		return ((MultiReadExceptionReasonInfoWithBundleTableModel)getTableModel()).getNoOfRejectedItems();
	}

}
