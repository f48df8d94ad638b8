/*
 * Radio-button options for priority category, with values 1 to 5 paired with labels from the
 * employee bundle.
 */
package obvatia.forms.plant;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class PriorityCategoryOptionRBGroup extends ABSRBBtnGroupModel {
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

  public PriorityCategoryOptionRBGroup() {
    super();
    // Parallel arrays: index i holds value i + 1 and its label, in display order.
    optionValues = new int[5];
    optionText = new String[5];
    optionValues[0] = 1;
    optionText[0] = res.getString("priorityCategoryAll");
    optionValues[1] = 2;
    optionText[1] = res.getString("priorityCategoryNewContract");
    optionValues[2] = 3;
    optionText[2] = res.getString("priorityCategoryRenewal");
    optionValues[3] = 4;
    optionText[3] = res.getString("priorityCategoryReplacement");
    optionValues[4] = 5;
    optionText[4] = res.getString("priorityCategoryIncreaseStockLevel");    

  }
     
}
