/*
 * Data-entry dialog for a Currency. It passes the access level and the owning table's model to
 * JDataEntryDialog, sets a localized title, and supplies a JCurrency form as its presentation
 * object.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class CurrencyDialog extends JDataEntryDialog 
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");
	
	public CurrencyDialog(int accessLevel, IABSTableModel myModel) throws Exception 
	{
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleCurrency"));
	}


	protected JABSPresentationObject createPresentationObject() 
	{
		return new JCurrency();
	}
}
