/*
 * Lists the contents of whichever multi-read scan batch MultiReadScanBatchManager currently holds,
 * in two columns whose widths come from TableDimensionsFactory. When no batch is current,
 * getCollection returns null instead of calling the server.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadRagPoolBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadRagPoolBatchContentsTable extends MultiReadBatchContentsTable {

	public MultiReadRagPoolBatchContentsTable(Frame frame) {
		super(frame, 32);
	}

	@Override
	public Collection<MultiReadInscanBatchContents> getCollection(
			SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch multiReadScanBatch = MultiReadScanBatchManager.getInstance().get();
		if (multiReadScanBatch == null) {
			return null;
		}
		
		// The selection criteria are not used; the current batch's ID alone decides the rows.
		return ProxyAppServer.getInstance().getScanMgr().getAllContentsForBatch(multiReadScanBatch.getID(), true);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadRagPoolBatchContentsTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		// The dimensions list needs at least two entries: index 0 sizes model column 0, index 1
		// sizes model column 1, and any further entries are ignored here.
		tcm.addColumn(new TableColumn(0, getColumnSizes().get(0)));
		tcm.addColumn(new TableColumn(1, getColumnSizes().get(1)));
		
		return tcm;
	}
	
	private List<Integer> getColumnSizes() {
		return TableDimensionsFactory.getTableDimensions().getColumnSizes();
	}
}
