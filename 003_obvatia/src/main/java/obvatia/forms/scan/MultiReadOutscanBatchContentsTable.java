package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadOutscanBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.BatchTableRowInfo;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The outscan batch: one line per delivery date, route, customer, department and wearer with the
 * quantity scanned. The route is grouped on only when the plant scans by route (SCANBYROUTE).
 */
@SuppressWarnings("serial")
public class MultiReadOutscanBatchContentsTable extends MultiReadBatchContentsTable {

	public MultiReadOutscanBatchContentsTable(Frame f) {
		super(f, 32);
	}

	@Override
	public Collection<MultiReadOutscanBatchContentsLine> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		// With no current batch, null is returned and the server is not asked.
		if (batch == null)
			return null;
		boolean scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
		// The model always shows the department and the wearer, so the lines are grouped on them.
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForOutscan(batch.getID(), scanByRoute, true, true);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadOutscanBatchContentsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		int[] widths = { 110, 0, 150, 0, 250, 0, 200, 200, 80 };
		for (int col = 0; col < widths.length; col++)
			tcm.addColumn(new TableColumn(col, widths[col]));
		return tcm;
	}

	/**
	 * @return the customer, department, route and delivery date of the first line (an outscan batch
	 *         goes to one of each); null when the table has no lines
	 */
	@Override
	public BatchTableRowInfo getTableRowInfo() {
		if (getTableModel().getRowCount() == 0)
			return null;
		MultiReadOutscanBatchContentsLine line = (MultiReadOutscanBatchContentsLine) getTableModel().getDataArray().get(0);
		BatchTableRowInfo info = new BatchTableRowInfo();
		info.setCustomerID(line.getCustomerID());
		info.setCustomerName(line.getCustomerName());
		info.setDepartmentID(line.getDepartmentID());
		info.setDepartmentDescription(line.getDepartmentDescription());
		info.setRouteID(line.getRouteID());
		info.setRouteDescription(line.getRouteDescription());
		if (line.getRouteNumber() != null && line.getRouteNumber().trim().matches("\\d+"))
			info.setRouteNumber(Integer.parseInt(line.getRouteNumber().trim()));
		if (line.getDeliveryDate() != null)
			info.setDeliveryDate(new java.sql.Date(line.getDeliveryDate().getTime()));
		return info;
	}
}
