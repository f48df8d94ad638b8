/*
 * Edit dialog for one access-rights entry, built on a JSecurityAccessRightsList form and opened
 * read-only when the access level is 1.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SecurityAccessRightsListDialog extends JDataEntryDialog {

	ABSResourceBundle res = ABSResourceBundle.
			getBundle("AccessRightsList_Res");
	/**
	 * po has no initializer, so it keeps any value createPresentationObject stored while the
	 * superclass constructor ran; the constructor reads it for the read-only case.
	 */
	JSecurityAccessRightsList po;

	public SecurityAccessRightsListDialog(final int accessLevel,
			final IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true, true);
		setTitleForm(res.getString("Title"));

		if (accessLevel == 1) {
			po.setReadOnly();
		}
	}

	protected JABSPresentationObject createPresentationObject() {
		po = new JSecurityAccessRightsList();
		return po;
	}

	// reloads the object of the given row and refreshes it in the table model
	protected void updatePresentationObject(final int modelIndex)
			throws Exception {
		PersistentObject po = absPresentationObject.load(tableModel.
				getRowID(modelIndex));
		absPresentationObject.setCurrentObject(po);
		// Replacing the row's object keeps the table in step with the reloaded copy the form now
		// shows.
		tableModel.updateObject(modelIndex, po);
	}

}
