/*
 * Shows the contents of the current batch for flag scanning, building on
 * MultiReadBatchContentsTable with configuration 32. Rows come from getBatchContentsForFlagScan
 * for the batch held by MultiReadScanBatchManager. Its six column widths come from the shared
 * table dimensions, and footer values come from the model for the column under the view index.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadFlagScanBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadFlagScanBatchContentsTable extends MultiReadBatchContentsTable {

	public MultiReadFlagScanBatchContentsTable(Frame f) {
		// Passes 32 as the configuration value to the base batch contents table.
		super(f, 32);
	}	
	@Override
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		// With no current batch, null is returned and no server call is made.
		if(batch==null) return null;
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForFlagScan(batch.getID());
	}
	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadFlagScanBatchContentsTableModel();
	}
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The dimensions list must have at least six entries, or get throws
		// IndexOutOfBoundsException.
		tcm.addColumn(new TableColumn(0, getColumnSizes().get(0)));
		tcm.addColumn(new TableColumn(1, getColumnSizes().get(1)));
		tcm.addColumn(new TableColumn(2, getColumnSizes().get(2)));
		tcm.addColumn(new TableColumn(3, getColumnSizes().get(3)));
		tcm.addColumn(new TableColumn(4, getColumnSizes().get(4)));
		tcm.addColumn(new TableColumn(5, getColumnSizes().get(5)));
		return tcm;
	}
	private List<Integer> getColumnSizes() {
		return TableDimensionsFactory.getTableDimensions().getColumnSizes();
	}
	@Override
	public Object getColumnFooterValueFromSelectedRows(int columnIndex) { 
		// The view index is converted to a model index because a column may be moved in the view;
		// the footer value comes from the model for that column.
		return ((MultiReadFlagScanBatchContentsTableModel)getTableModel())
				.getColumnFooterValue(table.convertColumnIndexToModel(columnIndex));
	}
}
