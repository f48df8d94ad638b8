/*
 * Dialog for editing one client delivery note: it passes the access level and table model to
 * JDataEntryDialog with an extra true argument, takes its title from
 * MaintainClientDeliveryNotes_Res and shows its fields through a JClientDeliveryNote.
 */
package obvatia.forms.pwb;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Entry dialog for one client delivery note, opened from the delivery notes grid.
 */
public class ClientDeliveryNoteDialog extends JDataEntryDialog {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

	public ClientDeliveryNoteDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleClientDeliveryNote"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JClientDeliveryNote();
	}
}
