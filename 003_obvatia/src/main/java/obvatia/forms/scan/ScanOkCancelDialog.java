package obvatia.forms.scan;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base of the small modal dialogs of the scan forms: a grid of fields with OK and Cancel; OK
 * closes the dialog when actionOk succeeds.
 */
abstract class ScanOkCancelDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final ABSGridBagPanel fieldsPanel = new ABSGridBagPanel();

	ScanOkCancelDialog(Window owner, String title) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		JABSOKButton btnOk = new JABSOKButton(true);
		btnOk.addActionListener(e -> {
			if (actionOk()) {
				dispose();
			}
		});
		JABSCancelButton btnCancel = new JABSCancelButton(true);
		btnCancel.addActionListener(e -> actionClose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldsPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** Shows the dialog centred over its owner. */
	protected void showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/** @return whether the dialog may close */
	public abstract boolean actionOk();

	/** Closes the dialog without doing anything. */
	public boolean actionClose() {
		dispose();
		return true;
	}
}
