/*
 * Data entry dialog for MRPCode records; it titles itself from the MRPCode_Res bundle and builds a
 * JMRPCode form as its content.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Title:        MRPCodeDialog.java
 * Description:  Dialog for an MRPCode
 * <p>
 *
 */
public class MRPCodeDialog extends JDataEntryDialog
{
	/**
	 * Initialized before the constructor body runs, so the title lookup can use it.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MRPCode_Res");

	public MRPCodeDialog(int accessLevel, IABSTableModel myModel) throws Exception
	{
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleMRPCode"));
	}
	
	protected JABSPresentationObject createPresentationObject()
	{
		return new JMRPCode();
	}

}
