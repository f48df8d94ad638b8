/*
 * Shows a two-column grid of reject reasons and their counts for the batch that
 * MultiReadScanBatchManager currently holds, fetched from the scan manager on the app server.
 * Besides the server rows, the panel keeps one local row for scans rejected for exceeding bundle
 * length; increaseQuantityRejectionsBecauseOfLength builds that row and getCollection appends it
 * on each load. A reload is needed after a local rejection is counted before the new count
 * appears. Deleting and data entry are disabled, and the rejected total comes from the table
 * model.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadExceptionReasonInfo;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadExceptionReasonInfoTableModel;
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

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Panel with table containing reasons for status <i>e</i> and number of items with this status (<i>quantity</i>). */
public class MultiReadExceptionReasonInfoTable extends JABSTablePanel implements IMultiReadExceptionReasonInfoTable, ISortGridLastView {
	/**
	 * Holds the title text; marked transient, so it is not kept if the panel is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	/** Scans rejected because of exceeding bundle length.<br>
	 * They are not taken from the server, but kept here and added as an additional row.<br> 
	 * If there were no such rejections, this is null. */
	private MultiReadExceptionReasonInfo rejectionsBecauseOfLength;
	
	public MultiReadExceptionReasonInfoTable(Color color) {
		super(true, 0, false, false, true);
		// A null color leaves the grid's alternate row background as the superclass set it, while
		// the renderers below still receive null.
		if(color != null)
			getTable().setBackgroundAlt(color);
		if(titleLabel!=null)
			titleLabel.setFont(new Font(titleLabel.getFont().getFamily(), titleLabel.getFont().getStyle(), titleFont.getSize()));
		// Row height comes from the shared table dimensions so this grid matches the other
		// multi-read grids.
		table.setRowHeight(TableDimensionsFactory.getTableDimensions().getRowHeight());
		// String and Long cells get their own renderer instances built with the same color, so
		// both column types share one look.
		table.setDefaultRenderer(String.class, new MultiReadDefaultTableRenderer(color));
		table.setDefaultRenderer(Long.class, new MultiReadDefaultTableRenderer(color));
		table.getTableHeader()
				.setDefaultRenderer(new MultiReadTableHeaderCellRenderer());
		// The grid only displays counts, so it takes no focus and no row selection.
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
		// With no current batch there is nothing to show, and null is returned instead of an empty
		// collection.
		if(multiReadScanBatch == null) return null;
		Collection<MultiReadExceptionReasonInfo> result = ProxyAppServer.getInstance()
							.getScanMgr().getAllRejectReasonsForBatch(multiReadScanBatch.getID());
		// The local length-rejection row is appended after the server rows, so it always shows
		// last in the fetched order.
		if(rejectionsBecauseOfLength != null) {
			result.add(rejectionsBecauseOfLength);
		}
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
		return new MultiReadExceptionReasonInfoTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		 
		// Column 0 is 90 wide and column 1 is 150; the model indexes match the order the model
		// defines.
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 150));

		return tcm;
	}
	/** @see MultiReadExceptionReasonInfoTableModel#getNoOfRejectedItems() */
	@Override
	public long getNoOfRejectedItems() {
		// The cast holds because initTableModel always creates a
		// MultiReadExceptionReasonInfoTableModel.
		return ((MultiReadExceptionReasonInfoTableModel)getTableModel()).getNoOfRejectedItems();
	}
	public void setRejectionsBecauseOfLength(MultiReadExceptionReasonInfo rejectionsBecauseOfLength) {
		this.rejectionsBecauseOfLength = rejectionsBecauseOfLength;
	}
	public MultiReadExceptionReasonInfo getRejectionsBecauseOfLength() {
		return rejectionsBecauseOfLength;
	}
	/**
	 * The first call creates the row with quantity 1 and this message. Later calls only add one,
	 * so the first message is kept: after three calls the quantity is 3 and the description is
	 * still the first message.
	 */
	public void increaseQuantityRejectionsBecauseOfLength(String errorMessage) {
		if(rejectionsBecauseOfLength==null) {
			rejectionsBecauseOfLength = new MultiReadExceptionReasonInfo();
			rejectionsBecauseOfLength.setQuantity(1L);
			rejectionsBecauseOfLength.setReasonDescription(errorMessage);
		} else {
			rejectionsBecauseOfLength.setQuantity(rejectionsBecauseOfLength.getQuantity() + 1L);
		}
	}
}
