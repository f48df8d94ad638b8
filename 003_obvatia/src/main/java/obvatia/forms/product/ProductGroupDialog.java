/*
 * Data-entry dialog for product groups: it takes the caller's access level and table model, titles
 * itself from the ProductGroup_Res bundle, and supplies a JProductGroup as its editing form.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class ProductGroupDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductGroup_Res");


	public ProductGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception{
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleProductGroup"));
	}
		
	protected JABSPresentationObject createPresentationObject() {
		return new JProductGroup();
	}

}
