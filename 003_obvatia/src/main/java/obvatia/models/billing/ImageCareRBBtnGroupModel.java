/*
 * Supplies eight radio options with values 0 to 7, each paired by array index with a label from
 * the ProductListPerCustomer_Res bundle.
 */
package obvatia.models.billing;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class ImageCareRBBtnGroupModel extends ABSRBBtnGroupModel {
	private ABSResourceBundle res;
	
	public ImageCareRBBtnGroupModel() {
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
		// Both arrays have eight slots, and each value equals its index. Each combined option's
		// value is the sum of the single options it names; for example, ForRepLoss_Text is 3 = 1 +
		// 2.
		optionValues = new int[8];
		optionText = new String[8];

		optionValues[0] = 0;
		optionText[0] = res.getString("NotCharged_Text");

		optionValues[1] = 1;
		optionText[1] = res.getString("ForRep_Text");

		optionValues[2] = 2;
		optionText[2] = res.getString("ForLoss_Text");

		optionValues[3] = 3;
		optionText[3] = res.getString("ForRepLoss_Text");

		optionValues[4] = 4;
		optionText[4] = res.getString("ForRes_Text");

		optionValues[5] = 5;
		optionText[5] = res.getString("ForRepRes_Text");

		optionValues[6] = 6;
		optionText[6] = res.getString("ForResLoss_Text");

		optionValues[7] = 7;
		optionText[7] = res.getString("ForAll_Text");
	}
}
