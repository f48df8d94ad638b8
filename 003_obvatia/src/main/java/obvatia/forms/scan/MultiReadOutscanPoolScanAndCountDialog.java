package obvatia.forms.scan;

import obvatia.bl.scan.ScanAndCount;
import obvatia.scan.multiread.MultiReadFixedParametersManager;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * Multi-read outscan of pool items from the scans and counts (screen 16): the customer of the
 * scan and count is handed to the multi-read tasks; the scans and counts table is refreshed when
 * the dialog closes.
 */
public class MultiReadOutscanPoolScanAndCountDialog extends MultiReadScanDialog {

	private static final long serialVersionUID = 1L;

	private ProductScansAndCountsTable scansAndCountsTable;
	private ArrayList scansAndCounts;

	public MultiReadOutscanPoolScanAndCountDialog(Frame parentFrame, int screenType, boolean openComPorts) {
		super(parentFrame, null, null, screenType, openComPorts);
	}

	/** Sets what is outscanned: the customer of the scan and count and the rows of the table. */
	public void init(ScanAndCount scanAndCount, ProductScansAndCountsTable table, ArrayList rows) {
		this.scansAndCountsTable = table;
		this.scansAndCounts = rows;
		MultiReadFixedParametersManager.getInstance().getParams().put(HeaderInfoKeys.CUSTOMER.name(),
				scanAndCount == null ? null : scanAndCount.getCustomer());
	}

	/** @return the rows of the scans and counts the outscan is for */
	public ArrayList getScansAndCounts() {
		return scansAndCounts;
	}

	@Override
	public void actionClose() {
		super.actionClose();
		if (scansAndCountsTable != null) {
			scansAndCountsTable.actionRefreshGrid();
		}
	}
}
