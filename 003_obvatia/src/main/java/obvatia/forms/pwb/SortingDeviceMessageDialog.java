/*
 * Data entry dialog for one sorting device message: it hands the access level and table model to
 * JDataEntryDialog, takes its title from the SortingDevice_Res bundle and shows a
 * JSortingDeviceMessage form.
 */
package obvatia.forms.pwb;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SortingDeviceMessageDialog extends JDataEntryDialog{
	
	private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingDevice_Res");
	
	public SortingDeviceMessageDialog(int accessLevel,IABSTableModel myModel) throws Exception{
		super(accessLevel, myModel, true);
        setTitleForm(i18n.getString("titleSortingDeviceMessage"));
	}
	
	protected JABSPresentationObject createPresentationObject() {
        return new JSortingDeviceMessage();
   }
}
