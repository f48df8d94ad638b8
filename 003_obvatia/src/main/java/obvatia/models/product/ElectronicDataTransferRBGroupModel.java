/*
 * Defines three electronic data transfer options for a radio button group, pairing stored values
 * 0, 1 and 2 with localized labels for not used, file and EDI, kept in parallel arrays matched by
 * index.
 */
package obvatia.models.product;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class ElectronicDataTransferRBGroupModel extends ABSRBBtnGroupModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public ElectronicDataTransferRBGroupModel() {
        optionValues = new int[3];
        optionText = new String[3];

        optionValues[0] = 0;
        optionText[0] = res.getString("rbElectronicDataTransferNotUsed");

        optionValues[1] = 1;
        optionText[1] = res.getString("rbElectronicDataTransferFile");

        optionValues[2] = 2;
        optionText[2] = res.getString("rbElectronicDataTransferEDI");
    }
}
