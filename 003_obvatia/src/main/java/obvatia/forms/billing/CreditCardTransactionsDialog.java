/*
 * Data entry dialog for one credit card transaction. It passes the access level and table model to
 * JDataEntryDialog with the flag true, takes its title from the bundle and shows a
 * JCreditCardTransaction as its form.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class CreditCardTransactionsDialog extends JDataEntryDialog
    {
	ABSResourceBundle res=ABSResourceBundle.getBundle("CreditCardTransaction_Res");
							
    /** Creates a new instance of CreditCardTransactionsDialog */
    public CreditCardTransactionsDialog(int accessLevel,IABSTableModel myModel) throws Exception
        {
        super(accessLevel,myModel,true);
        setTitleForm(res.getString("titleCredit_Card"));
        }
    
	protected JABSPresentationObject createPresentationObject()
        {
        return new JCreditCardTransaction();
        }
	}
