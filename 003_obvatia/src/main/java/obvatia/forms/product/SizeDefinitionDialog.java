/*
 * Edit dialog for a single size definition, built around a JSizeDefinition form and titled from
 * the size type bundle.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SizeDefinitionDialog extends JDataEntryDialog{

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");
	
	public SizeDefinitionDialog(int accessLevel, IABSTableModel myModel)
			throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleSize_Definition"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JSizeDefinition();
	}
}
