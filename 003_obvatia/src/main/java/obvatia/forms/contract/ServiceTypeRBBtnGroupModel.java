/*
 * Defines five service-type radio options, pairing values 0 to 4 with localized labels for no
 * service, one-, two- and four-weekly service, and loss charge.
 */
package obvatia.forms.contract;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class ServiceTypeRBBtnGroupModel extends ABSRBBtnGroupModel{
    public ServiceTypeRBBtnGroupModel() {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");
        
        // Both arrays are parallel: the value at each index belongs to the label at that index.
        optionValues = new int[5];
        optionText = new String[5];
        
        optionValues[0] = 0;
        optionText[0] = res.getString("serviceTypeNoService");
        
        optionValues[1] = 1;
        optionText[1] = res.getString("serviceTypeOneWeeklyService");
        
        optionValues[2] = 2;
        optionText[2] = res.getString("serviceTypeTwoWeeklyService");
        
        optionValues[3] = 3;
        optionText[3] = res.getString("serviceTypeFourWeeklyService");
        
        optionValues[4] = 4;
        optionText[4] = res.getString("serviceTypeLossCharge");
    }
}
