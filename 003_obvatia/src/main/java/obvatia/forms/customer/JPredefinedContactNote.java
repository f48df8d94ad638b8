/*
 * Edits the text of one predefined contact note as a description in the current language.
 * mapObjectToScreen shows that language's description, and mapScreenToObject adds the edited
 * description object to the note. create sets the sequence number only when this form was opened
 * from the notes dialog; load, remove and store are generic customer manager calls on
 * PredefinedContactNotes.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of one predefined contact note: its text; a new note takes the next unused sequence number
 * of the list it is added to.
 */
public class JPredefinedContactNote extends JABSPresentationObject {
	private JLabel lblDescription;
	private JABSDescriptionField txtDescription;

	public JPredefinedContactNote() {
		setCurrentObject(new PredefinedContactNotes());
	}

	public void create() throws Exception {
		PredefinedContactNotes note = (PredefinedContactNotes) getCurrentObject();
		// When the parent form is any other kind, the note keeps whatever sequence number it
		// already holds.
		if (getParentDataEntryForm() instanceof PredefinedContactNotesTable.PredefinedContactNotesDialog) {
			note.setSequenceNumber(((PredefinedContactNotesTable.PredefinedContactNotesDialog) getParentDataEntryForm())
					.getNextSequenceNumber());
		}
		// Sets the ID returned by the server on the note, which later store and remove calls use.
		note.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(note));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, PredefinedContactNotes.class);
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), PredefinedContactNotes.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * Adds the field's description object to the note rather than replacing a plain string, so the
	 * text is kept per language.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		((PredefinedContactNotes) po).addDescription(txtDescription.getDescriptionObject());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		txtDescription.setDescriptionObject(((PredefinedContactNotes) po).getDescription(ABSSettings.getCurrentLanguage()));
	}

	public JComponent getFocusedComponent(int mode) {
		// The description is the only input, so it receives focus in every mode.
		return txtDescription;
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PredefinedContactNotes_Res");
		lblDescription = new JLabel(res.getString("lblDescription_Text"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setNotNull(true);
		// The note text is required and limited to 100 characters.
		txtDescription.setNoOfChars(100);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblDescription, 1, 1);
		gridBagPanel.addComponent(txtDescription, 1, 2);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
