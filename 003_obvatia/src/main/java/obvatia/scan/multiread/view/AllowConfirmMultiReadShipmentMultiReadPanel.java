package obvatia.scan.multiread.view;

import obvatia.scan.JScanButton;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.util.ABSIconProvider;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Confirm panel of the shipment screen (15), which reads from the start: the dialog around it
 * assigns the scanned items to the packing notes (operation 2, F7) and prints the process note
 * (operation 1, F8).
 */
public class AllowConfirmMultiReadShipmentMultiReadPanel extends AllowConfirmMultiReadPanel {

	private static final long serialVersionUID = 1L;

	private JScanButton btnPrintProcessNote;

	public AllowConfirmMultiReadShipmentMultiReadPanel(final int screenType) {
		super(screenType);
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		btnPrintProcessNote = new JScanButton(KeyEvent.VK_F8, res.getString("btnPrintProcessNote"), new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				printProcessNoteAction();
			}
		});
		btnPrintProcessNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
		btnPrintProcessNote.setEnabled(false);
		enlargeButton(btnPrintProcessNote);
	}

	@Override
	protected void addButtons() {
		southPanel.add(btnAssign);
		southPanel.add(btnPrintProcessNote);
	}

	/** The assign (F7) and print (F8) buttons can be used only while the reader reads. */
	public void setF7F8ButtonsActive(final boolean active) {
		btnAssign.setEnabled(active);
		btnPrintProcessNote.setEnabled(active);
	}

	@Override
	protected void assignAction() {
		getController().getContainer().processValidatedItems();
		doCompleteBundleAndUpPhaseProcessing();
		notifyPanelActionListeners(new GeneralMultiReadPanelActionEvent(2));
	}

	/**
	 * Processes the validated items and asks the dialog to print the process note.
	 */
	public void printProcessNoteAction() {
		getController().getContainer().processValidatedItems();
		notifyPanelActionListeners(new GeneralMultiReadPanelActionEvent(1));
	}

	@Override
	protected void doAtEachValidation() {
		super.doAtEachValidation();
		btnAssign.setEnabled(true);
		btnPrintProcessNote.setEnabled(true);
	}
}
