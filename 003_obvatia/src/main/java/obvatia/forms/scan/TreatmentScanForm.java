package obvatia.forms.scan;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.scan.JGenericScanPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Scan of the items treated in the current treatment batch: each item scanned is shown with its
 * product and customer, and refused when no treatment batch is chosen.
 */
public class TreatmentScanForm extends JGenericScanPanel {

	private static final long serialVersionUID = 1L;

	/** the scan type of the treatment scan */
	public static final int SCAN_TYPE_TREATMENT = 25;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");

	public TreatmentScanForm(Frame parentFrame) throws Exception {
		super(parentFrame, SCAN_TYPE_TREATMENT);
		setTitle(res.getString("titleTreatmentScan"));
	}

	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo info) throws Exception {
		if (!LastTreatmentBatchContainer.getInstance().hasBatch()) {
			txtMessageArea.setText(res.getString("msgNoTreatmentBatch"));
			return false;
		}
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
}
