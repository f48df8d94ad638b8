package obvatia.forms.product;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class EmblemTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

  /** Resource Bundle
     */
   ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    /** End Of Resource Bundles
     */
 /** Creates a new instance of EmblemTypeRBBtnGroupModel */
    public EmblemTypeRBBtnGroupModel() {
       // Emblem type:, Name, Company, Other
        optionValues = new int[3];
        // Array position is display order; the stored values differ from it: Name is 2, Company 1,
        // Other 3.
        optionText = new String[3];

        optionValues[0] = 2;
        optionText[0] = res.getString("rbName");

        optionValues[1] = 1;
        optionText[1] = res.getString("rbCompany");

        optionValues[2] = 3;
        optionText[2] = res.getString("rbOther");


    }

}
