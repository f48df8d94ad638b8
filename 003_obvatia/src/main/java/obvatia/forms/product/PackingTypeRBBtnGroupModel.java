/*
 * Supplies a two-option radio group for packing type: value 1 with the lblBase text and value 2
 * with the lblSupplimentary text, both from Product_Res.
 */
package obvatia.forms.product;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class PackingTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public PackingTypeRBBtnGroupModel() {
        optionValues = new int[2];
        optionText = new String[2];
        optionValues[0] = 1;
        optionText[0] = res.getString("lblBase");
        optionValues[1] = 2;
        optionText[1] = res.getString("lblSupplimentary");
    }
}
