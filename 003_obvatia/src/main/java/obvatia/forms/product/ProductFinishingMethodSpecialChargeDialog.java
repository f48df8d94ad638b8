/*
 * Data entry dialog for finishing method special charges per product. Its presentation object is
 * kept in a public field when it is created.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ProductFinishingMethodSpecialChargeDialog extends JDataEntryDialog
{
	ABSResourceBundle res;

	public JProductFinishingMethodSpecialCharge jabsPresentationObject;

	public ProductFinishingMethodSpecialChargeDialog(int accessLevel, IABSTableModel myModel) throws Exception
	{
		super(accessLevel, myModel, false);
		res = ABSResourceBundle.getBundle("Product_Res");
		setTitleForm(res.getString("titleFinishingMethodPerProduct"));
	}

	protected JABSPresentationObject createPresentationObject()
	{
		// This is the only place that sets the public field.
		jabsPresentationObject = new JProductFinishingMethodSpecialCharge();
		return jabsPresentationObject;
	}
}
