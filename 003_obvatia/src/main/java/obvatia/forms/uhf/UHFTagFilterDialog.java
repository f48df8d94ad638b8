/*
 * Opens the data-entry dialog for adding a UHF tag filter and shows a JUHFTagFilter form against
 * the given table model.
 */
package obvatia.forms.uhf;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * class for "Add UHF Filter" form
 */
public class UHFTagFilterDialog extends JDataEntryDialog 
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("UHFTagFilter_Res");
	
	public UHFTagFilterDialog(int accessLevel, IABSTableModel myModel) throws Exception
	{
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleAddUHFTagFilter"));
		// Fixed size of 550 by 310 pixels, set after the title.
		setSize(550, 310);
	}

	protected JABSPresentationObject createPresentationObject()
	{
		return new JUHFTagFilter();
	}
}
