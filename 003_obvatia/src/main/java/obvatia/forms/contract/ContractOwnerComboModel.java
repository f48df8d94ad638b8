/*
 * Holds the contract owner type choices as parallel value and label arrays, with labels from the
 * contract bundle. Positions and values differ: position 2 holds value 5 and position 3 holds
 * value 4. The master agreement option, value 3, is added in a fifth slot only when
 * hasContractManagement is true.
 */
package obvatia.forms.contract;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * Contract owner type selection
 *
 */

public class ContractOwnerComboModel extends ABSRBBtnGroupModel{

    public ContractOwnerComboModel(boolean hasContractManagement) {
        super();

        ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        optionValues = new int[hasContractManagement ? 5 : 4];
        optionText = new String[hasContractManagement ? 5 : 4];

        optionValues[0]   = 1;
        optionText[0]     = res.getString("lblCustomer");
        
        optionValues[1]   = 2;
        optionText[1]     = res.getString("lblExternal");

        optionValues[2]   = 5;
        optionText[2]     = res.getString("lblLaundry");
        
        
        optionValues[3]   = 4;
        optionText[3]     = res.getString("lblContractCategoryPrimary");

        if (hasContractManagement) {
            optionValues[4] = 3;
            optionText[4]   = res.getString("lblMasterAgreement");
        }

    }

     /**
      * Returns an empty header in every case.
      */
     public String getColumnName (int col){
       return "";
    }
}
