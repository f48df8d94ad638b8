/*
 * Supplies a three-choice radio group whose values 0, 1 and 2 pair with localized yes, no and all
 * labels.
 */
package obvatia.forms.garment;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class OptionRBGroupModel extends ABSRBBtnGroupModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("IntercompanyOrderingMonitor_Res");
    
    public OptionRBGroupModel() {
        // Both arrays are indexed together, so each value and its label must share an index.
        optionValues = new int[3];
        optionText = new String[3];
        
        optionValues[0]=0;
        optionText[0]=res.getString("rbYes"); 
        
        
        optionValues[1]=1;
        optionText[1]=res.getString("rbNo");
        
        optionValues[2]=2;
        optionText[2]=res.getString("rbAll");
       
    }
    
}
