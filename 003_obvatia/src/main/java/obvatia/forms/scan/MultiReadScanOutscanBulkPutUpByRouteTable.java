/*
 * Lists the contents of the current multi-read batch for the bulk-put-up-by-route screen, with six
 * columns sized from the shared table dimensions. Rows come from the scan manager for the batch
 * held by the batch manager, and no data-entry dialog is offered.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadScanOutscanBulkPutUpByRouteTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadScanOutscanBulkPutUpByRouteTable extends
	MultiReadBatchContentsTable {
	
	public MultiReadScanOutscanBulkPutUpByRouteTable(Frame f) {
		super(f, 0);
	}

	@Override
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		
		// Returns null rather than an empty collection when no batch is in progress.
		if (batch == null) {
			return null;
		}
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForOutscanPool(batch.getID());
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadScanOutscanBulkPutUpByRouteTableModel();
	}

	/**
	 * Uses six columns, their widths from the current table dimensions.
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, getColumnSizes().get(0)));
		tcm.addColumn(new TableColumn(1, getColumnSizes().get(1)));
		tcm.addColumn(new TableColumn(2, getColumnSizes().get(2)));
		tcm.addColumn(new TableColumn(3, getColumnSizes().get(3)));
		tcm.addColumn(new TableColumn(4, getColumnSizes().get(4)));
		tcm.addColumn(new TableColumn(5, getColumnSizes().get(5)));
		
		return tcm;
	}

	/**
	 * Each call copies the current sizes into a new list, so callers can change it freely;
	 * initTableColumnModel needs at least six entries, or get throws IndexOutOfBoundsException.
	 */
	public ArrayList<Integer> getColumnSizes() {
		return new ArrayList<Integer>(TableDimensionsFactory.getTableDimensions().getColumnSizes());
	}


}
