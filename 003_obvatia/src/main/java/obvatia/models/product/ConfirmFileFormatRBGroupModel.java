/*
 * Defines three purchase-order confirmation file format options for a radio button group, pairing
 * stored values 0, 1 and 2 with localized labels for not applicable, standard and a third named
 * format, matched by array index.
 */
package obvatia.models.product;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class ConfirmFileFormatRBGroupModel extends ABSRBBtnGroupModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public ConfirmFileFormatRBGroupModel() {
        optionValues = new int[3];
        optionText = new String[3];

        optionValues[0] = 0;
        optionText[0] = res.getString("rbPOConfirmFileFormatNotApplicable");

        optionValues[1] = 1;
        optionText[1] = res.getString("rbPOConfirmFileFormatStandard");

        optionValues[2] = 2;
        optionText[2] = res.getString("rbPOConfirmFileFormatMulliez");
    }
}
