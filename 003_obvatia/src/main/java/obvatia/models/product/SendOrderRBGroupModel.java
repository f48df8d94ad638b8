package obvatia.models.product;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * How purchase orders go to a supplier. Each option value equals its index; 2 sends them
 * automatically by e-mail (the supplier needs an e-mail address) and 5 by electronic data
 * transfer (the supplier needs a data transfer).
 */
public class SendOrderRBGroupModel extends ABSRBBtnGroupModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public SendOrderRBGroupModel() {
        optionValues = new int[6];
        optionText = new String[6];
        for (int i = 0; i < 6; i++) {
            optionValues[i] = i;
            optionText[i] = res.getString("rbSendOrder" + i);
        }
    }
}
