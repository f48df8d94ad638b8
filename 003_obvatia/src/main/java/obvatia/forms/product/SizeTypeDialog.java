/*
 * Data entry dialog for one size type: it takes its title from the SizeType_Res bundle and shows a
 * JSizeType form bound to the given table model.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog to edit Size_Type data
 * 
 */
public final class SizeTypeDialog extends JDataEntryDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");
    
	public SizeTypeDialog(int accessLevel, IABSTableModel myModel)
			throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleSize_Type"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JSizeType();
	}
}
