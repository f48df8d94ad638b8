/*
 * Shows a modal dialog that closes a sterilization charge for a set of carts with one of three
 * actions. Each action is sent to the server together with the carts and the charge's sterilizer,
 * charge number, treatment type, employee and reason code. A reject needs a reason code and is
 * refused with a message when none is chosen; approve and cancel send the reason only if one is
 * chosen. After a successful call the dialog is disposed and clearParentForm is told whether the
 * action was anything but a reject. A failure goes to the exception handler and keeps the dialog
 * open.
 */
package obvatia.forms.ors;

import obvatia.bl.garment.ReasonCode;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Ends a sterilization charge of the scanned carts: approve it (action 1), reject it with a
 * reason (action 2) or cancel its packs (action 3). The parent form is told whether the packs were
 * approved or cancelled, so it can start a new charge.
 */
public class ConfirmSterilizationSelectionDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * These values are passed unchanged to the server call as its last argument.
	 */
	public static final int ACTION_APPROVE = 1;
	public static final int ACTION_REJECT = 2;
	public static final int ACTION_CANCEL_PACKS = 3;

	/**
	 * Supplies the cart list and the charge data sent with every action.
	 */
	private final ConfirmSterilizationForm.CartsToProcessDTO carts;
	private final ReasonCodeComboBox cmbReasonCode;
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

	public ConfirmSterilizationSelectionDlg(Frame parentFrame, String title, ConfirmSterilizationForm.CartsToProcessDTO carts) {
		// true makes the dialog modal, so setVisible at the end of this constructor blocks until
		// the dialog is closed.
		super(parentFrame, title, true);
		this.carts = carts;
		cmbReasonCode = ReasonCodeComboBox.createComboBox();
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		JButton btnApprove = new JButton(res.getString("btnApprove"));
		btnApprove.addActionListener(e -> process(ACTION_APPROVE));
		JButton btnReject = new JButton(res.getString("btnReject"));
		btnReject.addActionListener(e -> process(ACTION_REJECT));
		JButton btnCancelPacks = new JButton(res.getString("btnCancelPacks"));
		btnCancelPacks.addActionListener(e -> process(ACTION_CANCEL_PACKS));
		JButton btnClose = new JButton(res.getString("btnClose"));
		btnClose.addActionListener(e -> dispose());
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblReasonCode")), 1, 1);
		panel.addComponent(cmbReasonCode, 1, 2);
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(btnApprove);
		buttons.add(btnReject);
		buttons.add(btnCancelPacks);
		buttons.add(btnClose);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parentFrame);
		setVisible(true);
	}

	/** Hook: the parent form clears itself when the packs were approved or cancelled. */
	protected void clearParentForm(boolean isApproveOrCancelPacks) {
	}

	private void process(int action) {
		// With no selection in the combo the reason is null, which the reject check below catches.
		ReasonCode reason = (ReasonCode) cmbReasonCode.getSelectedItem();
		if (action == ACTION_REJECT && reason == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeRequired"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// Each missing optional object is sent as -1, and an empty list fills the second
			// argument.
			ProxyAppServer.getInstance().getOrsMgr().processingConfirmSterilization(carts.getCartList(), new ArrayList(),
					carts.getSterilizer() != null ? carts.getSterilizer().getID() : -1, carts.getChargeNr(),
					carts.getTreatmentType() != null ? carts.getTreatmentType().getID() : -1,
					carts.getEmployee() != null ? carts.getEmployee().getID() : -1,
					reason != null ? reason.getID() : -1, action);
			dispose();
			// Runs after dispose. For example, action 2 (reject) passes false, while actions 1 and
			// 3 pass true.
			clearParentForm(action != ACTION_REJECT);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
