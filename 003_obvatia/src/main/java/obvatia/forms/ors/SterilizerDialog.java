/*
 * Opens the entry dialog for a single sterilizer. The title comes from Sterilizer_Res, the access
 * level and table model go on to JDataEntryDialog, and the form built for the dialog is
 * JSterilizer.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Data entry dialog for one sterilizer, on the form JSterilizer.
 */
public class SterilizerDialog extends JDataEntryDialog {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Sterilizer_Res");

	public SterilizerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		this.setTitleForm(res.getString("titleSterilizer"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JSterilizer();
	}
}
