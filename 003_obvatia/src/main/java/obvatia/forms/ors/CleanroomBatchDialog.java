/*
 * Shows a non-modal dialog for replacing a rejected cleanroom batch. On Create, the server first
 * records the rejection with the rejected batch's cart ID. A new batch is then built: it refers
 * back to the original batch, takes over the rejected batch's cart, machine compartment and
 * washing process, gets the current business unit, and is added on the server. A successful create
 * or Cancel disposes the dialog. A failure goes to the exception handler and leaves the dialog
 * open.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Rejects a cleanroom batch and starts a new batch in its place: the new batch is cloned from the
 * original one and takes over its cart, machine compartment and washing process.
 */
public class CleanroomBatchDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public CleanroomBatchDialog(Frame parentFrame, CleanroomBatch originalBatch, CleanroomBatch rejectedBatch) {
		// false makes the dialog modeless, so the constructor returns right after setVisible at
		// its end and the parent frame stays usable.
		super(parentFrame, false);
		ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
		setTitle(res.getString("titleNewBatchFromRejected"));
		JButton btnCreate = new JButton(res.getString("btnCreateBatch"));
		btnCreate.addActionListener(e -> {
			try {
				// -1 stands for "no cart" when the rejected batch holds none; the cart itself,
				// null or not, is still handed to the new batch below.
				long cartID = rejectedBatch.getInternalCart() != null ? rejectedBatch.getInternalCart().getID() : -1;
				// The rejection is recorded before the new batch is built; if this call throws, no
				// new batch is created.
				ProxyAppServer.getInstance().getOrsMgr().updateAfterBatchRejection(rejectedBatch, cartID);
				CleanroomBatch newBatch = new CleanroomBatch();
				newBatch.setClonedFromBatch(originalBatch);
				newBatch.setInternalCart(rejectedBatch.getInternalCart());
				newBatch.setMachineCompartment(rejectedBatch.getMachineCompartment());
				newBatch.setWashingProcess(rejectedBatch.getWashingProcess());
				newBatch.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
				ProxyAppServer.getInstance().getOrsMgr().addCleanroomBatch(newBatch);
				// Reached only when both server calls succeeded.
				dispose();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		});
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(btnCreate);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(res.getString("lblRejectedBatch") + " " + rejectedBatch.getCleanRoomBatchNumber()),
				BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parentFrame);
		setVisible(true);
	}
}
