/*
 * Data entry dialog for one sorting device: it hands the access level and table model to
 * JDataEntryDialog, takes its title from the SortingDevice_Res bundle and shows a JSortingDevice
 * form.
 */
package obvatia.forms.pwb;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SortingDeviceDialog extends JDataEntryDialog{
	
	private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingDevice_Res");
	
	public SortingDeviceDialog(int accessLevel,IABSTableModel myModel) throws Exception{
		super(accessLevel, myModel, true);
        setTitleForm(i18n.getString("titleSortingDevice"));
	}
	
	protected JABSPresentationObject createPresentationObject() {
        return new JSortingDevice();
   }
}
