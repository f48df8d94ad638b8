package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;

/**
 * A correction ticket: a delivery note that corrects the quantities or weights of an earlier
 * note, entered on the date of the correction.
 */
public class JCorrectionTicket extends JDeliveryNote {

	JABSDateField txtCorrectionDate;
	private JABSDeliveryNoteSearchField srfCorrectionForNote;

	public JCorrectionTicket() {
		super();
	}

	protected void initialize() {
		super.initialize();
		txtCorrectionDate = new JABSDateField();
		srfCorrectionForNote = new JABSDeliveryNoteSearchField();
		srfCorrectionForNote.setFilterForOriginNOTCorrectionTicket(true);
		srfNumber.setFilterForOriginCorrectionTicket(true);
	}

	protected void jbInit() {
		super.jbInit();
		ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		header.addComponent(new JLabel(res.getString("lblCorrectionDate")), 7, 1);
		header.addComponent(txtCorrectionDate, 7, 2);
		header.addComponent(new JLabel(res.getString("lblCorrectionForNote")), 8, 1);
		header.addComponent(srfCorrectionForNote, 8, 2);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		PackingNote pn = (PackingNote) po;
		if (pn != null) {
			txtCorrectionDate.setDate(pn.getDeliveryDate());
			srfCorrectionForNote.setPersistentObject(pn.getCorrectionForNoteID() > 0 ? new PackingNote(pn.getCorrectionForNoteID()) : null);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
		PackingNote corrected = srfCorrectionForNote.getSelectedNote();
		if (corrected != null) {
			((PackingNote) po).setCorrectedNoteNumber(corrected.getNoteNumber());
		}
	}

	/** ID of the note this ticket corrects, or -1 when none is chosen. */
	public long getCorrectedNoteNumberID() {
		PackingNote corrected = srfCorrectionForNote.getSelectedNote();
		return corrected == null ? -1 : corrected.getID();
	}

	/** The correction lines changed: the ticket must be saved and its buttons follow the note. */
	public void productsTableChanged() {
		setSomethingChanged(true);
		enableDisableButtons((PackingNote) getCurrentObject());
	}
}
