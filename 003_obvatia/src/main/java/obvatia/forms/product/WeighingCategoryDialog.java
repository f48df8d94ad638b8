/*
 * Dialog for entering or editing a weighing category; it titles itself from the
 * WeighingCategory_Res bundle and uses a JWeighingCategory as its form.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Purpose: Dialog to introduce/edit WeighingCategorys.
 */
public final class WeighingCategoryDialog extends JDataEntryDialog{

	ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingCategory_Res");
	/**
	 * @throws java.lang.Exception
	 */
	public WeighingCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleWeighingCategory"));
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JDataEntryDialog#createPresentationObject()
	 */
	protected JABSPresentationObject createPresentationObject() {
		return new JWeighingCategory();
	}	
}
