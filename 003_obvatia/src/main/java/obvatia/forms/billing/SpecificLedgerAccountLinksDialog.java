/*
 * Data entry dialog for one specific ledger account link. Its title comes from the
 * SpecificLedgerAccountLink_Res bundle, and its content is a JSpecificLedgerAccountLinks
 * presentation bound to this dialog and the given table model.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SpecificLedgerAccountLinksDialog extends JDataEntryDialog 
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");

    public SpecificLedgerAccountLinksDialog(int accessType, IABSTableModel myModel) throws Exception {
		
		super(accessType, myModel);
		setTitleForm(res.getString("titleSpecificLedgerAccountLinks"));
    }
    
    protected JABSPresentationObject createPresentationObject(){
    	return new JSpecificLedgerAccountLinks(this);
    }
}
