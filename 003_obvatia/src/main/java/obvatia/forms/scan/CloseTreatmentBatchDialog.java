package obvatia.forms.scan;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Asks to close the current treatment batch; OK closes it on the server and forgets it as the
 * current batch. The dialog is modal and shown at once.
 */
public class CloseTreatmentBatchDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	/** the status of a closed treatment batch */
	private static final int STATUS_CLOSED = 1;

	private final CleanroomBatch batch;

	public CloseTreatmentBatchDialog(InScanForm parent, CleanroomBatch batch) {
		super(SwingUtilities.getWindowAncestor(parent), ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleCloseTreatmentBatch"));
		this.batch = batch;
		fieldsPanel.addComponent(new JLabel(ABSResourceBundle.getBundle("ScanDialogs_Res").getString("msgCloseTreatmentBatch")
				+ " " + (batch == null ? "" : String.valueOf(batch.getCleanRoomBatchNumber()))), 1, 1);
		showDialog();
	}

	@Override
	public boolean actionOk() {
		if (batch == null) {
			return true;
		}
		try {
			ProxyAppServer.getInstance().getOrsMgr().closeCleanroomBatch(batch, STATUS_CLOSED);
			LastTreatmentBatchContainer.getInstance().setBatch(null);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
