/*
 * Entry dialog for one cart type, titled from the CartType_Res bundle, whose editing form is a
 * JCartType working on the table model passed in.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class CartTypeDialog extends JDataEntryDialog {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CartType_Res");
	
	public CartTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);		
		
		this.setTitleForm(res.getString("titleCartType"));			
		
	}
	

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JCartType();
	}
}
