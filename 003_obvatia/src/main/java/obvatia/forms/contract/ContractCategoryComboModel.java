package obvatia.forms.contract;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * Radio-button model for the contract category, pairing each shown label with a stored value.
 * Primary stores 3 and secondary stores 1; route service, storing 4, is added only when the flag
 * is true. So false gives values {3, 1} and true gives {3, 1, 4}.
 */
public class ContractCategoryComboModel extends ABSRBBtnGroupModel {

    public ContractCategoryComboModel(boolean hasRouteAssistantContract) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
        optionValues = new int[hasRouteAssistantContract ? 3 : 2];
        optionText = new String[hasRouteAssistantContract ? 3 : 2];

        optionValues[0] = 3;
        optionText[0] = res.getString("lblContractCategoryPrimary");

        optionValues[1] = 1;
        optionText[1] = res.getString("lblContractCategorySecondary");

        if (hasRouteAssistantContract) {
            optionValues[2] = 4;
            optionText[2] = res.getString("lblContractCategoryRouteService");
        }

    }

    public String getColumnName(int col) {
        // The column name is always empty.
        return "";
    }
}
