package obvatia.forms.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadOutscanPoolBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The pool outscan batch against a packing note: per product, size and finishing method the
 * quantity ordered, delivered, the balance, and what this batch and all scans approved. The
 * packing note is the one fixed for the scan.
 */
@SuppressWarnings("serial")
public class MultiReadOutscanPoolBatchContentsTable extends MultiReadBatchContentsTable {

	public MultiReadOutscanPoolBatchContentsTable(Frame f, int configuration, int screenType) {
		super(f, configuration);
	}

	@Override
	public Collection<? extends MultiReadOutscanPoolBatchContents> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		// With no current batch, null is returned and the server is not asked.
		if (batch == null)
			return null;
		((MultiReadOutscanPoolBatchContentsTableModel) getTableModel())
				.setPackingNote((PackingNote) MultiReadFixedParametersManager.getInstance().getParams().get("packingNote"));
		return getBatchContents(batch.getID());
	}

	/** @return the lines of the batch from the server */
	protected List<? extends MultiReadOutscanPoolBatchContents> getBatchContents(long batchID) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForOutscanPool(batchID);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadOutscanPoolBatchContentsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 300));
		tcm.addColumn(new TableColumn(1, 110));
		tcm.addColumn(new TableColumn(2, 150));
		for (int col = 3; col < 8; col++)
			tcm.addColumn(new TableColumn(col, 100));
		return tcm;
	}
}
