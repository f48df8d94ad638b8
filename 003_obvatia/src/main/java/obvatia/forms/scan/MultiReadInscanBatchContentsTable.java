/*
 * Shows the contents of the current inscan batch in three columns, building on
 * MultiReadBatchContentsTable. Rows come from getAllContentsForBatch on the scan manager with the
 * flag set to true; the continuous subclass reuses everything but passes false. Creating records
 * through a dialog is disabled.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadInscanBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadInscanBatchContentsTable extends MultiReadBatchContentsTable {

	public MultiReadInscanBatchContentsTable(Frame f) {
		// Uses 32 as the default configuration when none is given.
		super(f, 32);
	}
	/**
	 * Lets a subclass choose the configuration passed to the base table.
	 */
	public MultiReadInscanBatchContentsTable(Frame f, int config) {
		super(f, config);
	}	
	@Override
	public Collection<MultiReadInscanBatchContents> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		// Returns null without a server call when no batch is current.
		if(batch==null) return null;
		return ProxyAppServer.getInstance().getScanMgr().getAllContentsForBatch(batch.getID(), true);
	}
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadInscanBatchContentsTableModel();
	}
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths 400, 300 and 170 for model columns 0, 1 and 2.
		tcm.addColumn(new TableColumn(0, 400));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 170));
		return tcm;
	}
}
