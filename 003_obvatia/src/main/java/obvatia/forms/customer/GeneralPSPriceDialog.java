/*
 * Abstract edit dialog whose constructor sets its title from the titleGeneral_EMBLEM_Price key of
 * the GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public abstract class GeneralPSPriceDialog extends JDataEntryDialog {
	
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    
    public GeneralPSPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
    	super(accessLevel, myModel, true);
        setTitleForm(res.getString("titleGeneral_EMBLEM_Price"));
    }
    
}
