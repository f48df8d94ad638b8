package obvatia.forms.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.util.ABSResourceBundle;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * After a multi-read scan of a shipment, shows the lines of its packing notes with what was
 * delivered; OK accepts the shipment, after which the scan screen is cleared.
 */
public class MultiReadShipmentAdjustmentsDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private boolean shouldClearMainScreen;

	public MultiReadShipmentAdjustmentsDialog(PackingNote packingNote, List packingNotes) {
		super(null, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleShipmentAdjustments"));
		DefaultListModel<String> lines = new DefaultListModel<String>();
		for (Object o : packingNotes) {
			PackingNote pn = (PackingNote) o;
			if (pn.getAllPackingNoteLines() == null) {
				continue;
			}
			for (PackingNoteLine line : pn.getAllPackingNoteLines()) {
				lines.addElement(pn.getID() + ": " + (line.getProduct() == null ? "" : line.getProduct().getCode())
						+ " " + line.getDeliveredAmount());
			}
		}
		fieldsPanel.addComponent(new JLabel(packingNote == null || packingNote.getCustomer() == null ? ""
				: packingNote.getCustomer().getName()), 1, 1);
		fieldsPanel.addComponent(new JScrollPane(new JList<String>(lines)), 2, 1);
	}

	/** Shows the dialog; returns when it is closed. */
	@Override
	public void showDialog() {
		super.showDialog();
	}

	/** @return whether the shipment was accepted, so the scan screen is to be cleared */
	public boolean isShouldClearMainScreen() {
		return shouldClearMainScreen;
	}

	@Override
	public boolean actionOk() {
		shouldClearMainScreen = true;
		return true;
	}
}
