/*
 * Edit dialog for a single size billing group, built around a JSizeBillingGroup form and titled
 * from the size billing groups bundle. After each save it reloads its table panel, so the list
 * shows the stored rows.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SizeBillingGroupDialog extends JDataEntryDialog{

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SizeBillingGroups_Res");
	
	public SizeBillingGroupDialog(int accessLevel, IABSTableModel myModel)
			throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleSizeBillingGroups"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JSizeBillingGroup(); 
	}
	
	@Override
	public void actionAfterSave() {
		super.actionAfterSave();
		
		// Reload the table after saving
		getTablePanel().populate(); 
	}
}
