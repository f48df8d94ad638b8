/*
 * Data entry dialog for one activity, titled from Activity_Res and showing a new JActivity form
 * each time createPresentationObject is called.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class ActivityDialog extends JDataEntryDialog {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("Activity_Res");

	public ActivityDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleActivity"));
		
	}
	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JActivity();
	}
	

}
