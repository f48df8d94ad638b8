package obvatia.forms.plant;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The specific order priority categories: those of PriorityCategoryOptionRBGroup without "all"
 * (new contract 2, renewal 3, replacement 4, increase of stock level 5).
 */
public class SpecificPriorityCategoryOptionRBGroup extends ABSRBBtnGroupModel {

    protected ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

    public SpecificPriorityCategoryOptionRBGroup() {
        super();
        optionValues = new int[] {2, 3, 4, 5};
        optionText = new String[] {res.getString("priorityCategoryNewContract"), res.getString("priorityCategoryRenewal"),
                res.getString("priorityCategoryReplacement"), res.getString("priorityCategoryIncreaseStockLevel")};
    }
}
