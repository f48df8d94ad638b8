package obvatia.forms.scan;

import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Direct issue of pool items with a multi-read (RFID) scanner: the items are read in the
 * multi-read dialog of the direct pool issue (screen 6), which validates and issues them.
 */
public class JIssuePoolItemMultiRead extends JIssuePoolItem {

	private static final long serialVersionUID = 1L;

	/** the multi-read screen of the direct issue of pool garments */
	public static final int SCREEN_DIRECT_ISSUE_POOL = 6;

	private MultiReadScanDialog multiReadDialog;

	public JIssuePoolItemMultiRead(DataEntryFormIC parent) {
		super(parent);
	}

	/** Adds the button that opens the multi-read dialog. */
	@Override
	public ArrayList getToolBarButtons() {
		ArrayList buttons = super.getToolBarButtons();
		JABSButton btnMultiRead = new JABSButton(ABSResourceBundle.getBundle("IssuePoolItem_Res").getString("btnMultiread"));
		btnMultiRead.addActionListener(e -> openMultiRead());
		buttons.add(btnMultiRead);
		return buttons;
	}

	private void openMultiRead() {
		if (multiReadDialog == null) {
			multiReadDialog = new MultiReadScanDialog(getParentFrame(), this, null, SCREEN_DIRECT_ISSUE_POOL);
		}
		multiReadDialog.showDialog(getParentFrame());
	}

	/** @return whether codes were read in a batch that is still open */
	public boolean areIDCodesNotProcessed() {
		return multiReadDialog != null && multiReadDialog.isVisible()
				&& MultiReadScanBatchManager.getInstance().get() != null;
	}

	/** Stops the reader and closes the multi-read dialog. */
	public void closeReader() {
		if (multiReadDialog != null) {
			multiReadDialog.actionClose();
			multiReadDialog.dispose();
			multiReadDialog = null;
		}
		if (idCodesPanel != null) {
			idCodesPanel.closeCOMPorts();
		}
	}
}
