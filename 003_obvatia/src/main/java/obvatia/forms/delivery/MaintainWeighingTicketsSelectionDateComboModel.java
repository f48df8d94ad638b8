/*
 * Holds the six date-selection choices for weighing tickets: codes 1 to 6, each paired with a
 * localized label. Odd codes pick "on" and even codes pick "from" the creation, delivery or
 * processing date.
 */
package obvatia.forms.delivery;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class MaintainWeighingTicketsSelectionDateComboModel extends ABSRBBtnGroupModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");
    MaintainWeighingTicketsSelectionDateComboModel(){
        // Both arrays stay parallel, so index i links a code to its label.
        optionValues = new int[6];
        optionText = new String[6];
        optionValues[0] = 1;
        optionText[0] = res.getString("OnCreationDate");
        optionValues[1] = 2;
        optionText[1] = res.getString("FromCreationDate");
        optionValues[2] = 3;
        optionText[2] = res.getString("OnDeliveryDate");
        optionValues[3] = 4;
        optionText[3] = res.getString("FromDeliveryDate");
        optionValues[4] = 5;
        optionText[4] = res.getString("OnProcessingDate");
        optionValues[5] = 6;
        optionText[5] = res.getString("FromProcessingDate");

    }
}
