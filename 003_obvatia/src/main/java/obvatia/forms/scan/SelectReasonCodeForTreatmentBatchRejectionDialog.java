/*
 * Rejects a cleanroom batch with a mandatory reason code and an optional remark. The constructor
 * builds the fields and shows the dialog itself. Because the base dialog is application-modal, the
 * constructor does not return until the dialog closes. On OK the batch gets the reason, remark and
 * current time, the scan manager rejects it, and the last treatment batch is cleared.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Rejects a treatment batch: a reason code must be chosen and a remark may be given. The dialog is
 * modal and shown at once.
 */
public class SelectReasonCodeForTreatmentBatchRejectionDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final CleanroomBatch batch;
	private final ReasonCodeComboBox cmbReasonCode = ReasonCodeComboBox.createComboBox();
	private final JABSStringTextField txtRemark = new JABSStringTextField();

	public SelectReasonCodeForTreatmentBatchRejectionDialog(CompleteTreatmentBatchDialog parent, CleanroomBatch batch) {
		// The bundle is fetched again here because an instance field such as res cannot be used in
		// the arguments of the super call.
		super(parent, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleRejectTreatmentBatch"));
		this.batch = batch;
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		fieldsPanel.addComponent(new JLabel(res.getString("lblReasonCode")), 1, 1);
		fieldsPanel.addComponent(cmbReasonCode, 1, 2);
		fieldsPanel.addComponent(new JLabel(res.getString("lblRemark")), 2, 1);
		fieldsPanel.addComponent(txtRemark, 2, 2);
		// Showing from the constructor blocks here until the dialog is disposed, so callers get
		// control back only after OK succeeds or Cancel.
		showDialog();
	}

	@Override
	public boolean actionOk() {
		if (cmbReasonCode.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeMissing"), getTitle(), JOptionPane.ERROR_MESSAGE);
			// Keeping the dialog open lets the user choose a code instead of losing the entry.
			return false;
		}
		batch.setRejectionReasonCode((ReasonCode) cmbReasonCode.getSelectedItem());
		batch.setRemark(txtRemark.getText());
		// The rejection time is the client clock at the moment OK is pressed.
		batch.setRejectedDate(new Timestamp(System.currentTimeMillis()));
		try {
			ProxyAppServer.getInstance().getScanMgr().rejectCleanroomBatch(batch);
			// After a successful rejection no treatment batch stays current.
			LastTreatmentBatchContainer.getInstance().setBatch(null);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// On a failed server call the dialog stays open so the user can try again or cancel.
			return false;
		}
	}
}
