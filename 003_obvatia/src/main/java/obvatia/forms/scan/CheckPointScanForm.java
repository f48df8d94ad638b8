package obvatia.forms.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.scan.JGenericScanPanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.Date;

/**
 * Check point scan: each garment scanned is shown; from here a garment can be replaced through a
 * replacement work order or ragged (the return to stock form tells the scan when it ragged one).
 */
public class CheckPointScanForm extends JGenericScanPanel {

	private static final long serialVersionUID = 1L;

	/** the scan type of the check point scan */
	public static final int SCAN_TYPE_CHECKPOINT = 6;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");

	public CheckPointScanForm(Frame parentFrame) throws Exception {
		super(parentFrame, SCAN_TYPE_CHECKPOINT);
		setTitle(res.getString("titleCheckPointScan"));
	}

	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo info) throws Exception {
		return true;
	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo info) throws Exception {
		txtMessageArea.setText(info.getPrimaryID() + " " + info.getProductDescription() + " " + info.getCustomerName());
	}

	@Override
	protected void scanStart() {
	}

	@Override
	protected void scanEnd() {
	}

	/** Tells that the garment was ragged. */
	public void itemRagged(UniqueItem uniqueItem) {
		txtMessageArea.setText(res.getString("msgItemRagged") + " " + (uniqueItem == null ? "" : uniqueItem.getPrimaryID()));
	}

	/** Replaces the garment through a replacement work order made with the given order data. */
	public void startReplace(UniqueItem uniqueItem, String customerReference, Date orderedDate, Date requestedDate,
			ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag,
			boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID,
			long workOrderReferenceNumberID) {
		if (!(uniqueItem instanceof UniqueItemNonPool)) {
			return;
		}
		JUniqueItem.startReplacement((UniqueItemNonPool) uniqueItem, customerReference, orderedDate, requestedDate,
				reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, printWorkOrders, remark, stockroomID,
				isExpressOrder, priorityID, workOrderReferenceNumberID, null, new ABSProcessListener() {
					public void processStarted() {
					}

					public void processFinished() {
						txtMessageArea.setText(res.getString("msgReplaced"));
					}
				});
	}
}
