/*
 * Data entry dialog that takes its title from the FirstDeliveryScheme_Res bundle and supplies a
 * JFirstDeliveryScheme as its presentation object, leaving the rest to JDataEntryDialog.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class FirstDeliverySchemeDialog extends JDataEntryDialog {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");

	public FirstDeliverySchemeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleFirstDeliveryScheme"));
	}
	
	protected JABSPresentationObject createPresentationObject() {
		return new JFirstDeliveryScheme();
	}
}
