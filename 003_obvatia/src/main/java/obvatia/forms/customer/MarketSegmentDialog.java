/*
 * The edit and new dialog for one market segment. It passes the access level and the table model
 * to JDataEntryDialog, takes its title from MarketSegment_Res and edits through a JMarketSegment
 * presentation object.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class MarketSegmentDialog extends JDataEntryDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res"); 
    
    /**
     * Constructs edit , new dialog
     * @param myModel IABSTableModel
     */
    public  MarketSegmentDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel);
        setTitleForm(res.getString("titleMarket_segment"));
    }    
   
    protected JABSPresentationObject createPresentationObject() {
    	return new JMarketSegment();
    }
}
