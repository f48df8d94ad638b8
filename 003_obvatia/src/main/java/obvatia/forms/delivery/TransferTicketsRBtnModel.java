/*
 * Supplies the options for a three-button radio group. It fills the inherited parallel arrays so
 * that each index pairs a code (YES, NO or ALL) with its caption from the
 * MaintainWeighingTickets_Res bundle.
 */
package obvatia.forms.delivery;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class TransferTicketsRBtnModel extends ABSRBBtnGroupModel {
    
    public static final int YES = 1;
    public static final int NO = 2;
    public static final int ALL = 3;
     
    /**
     * This is set during field initialization, so it is ready before the constructor body looks up
     * the captions.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");
    
    /** Creates a new instance of TransferTicketsRBtnModel */
    public TransferTicketsRBtnModel() {
        optionValues = new int[3];
        optionText = new String[3];
        
        optionValues[0] = YES;
        optionText[0] = res.getString("btnYes");
        
        optionValues[1] = NO;
        optionText[1] = res.getString("btnNo");
        
        optionValues[2] = ALL;
        optionText[2] = res.getString("btnAll");
    }  
}
