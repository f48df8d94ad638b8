package obvatia.forms.customer;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The kinds of price a price update changes, with the option values that PriceUpdateForm maps to
 * price types and control sets (1 wash ... 28 budget protection).
 */
public class PriceUpdateTypeRBGroup extends ABSRBBtnGroupModel {

	private static final int NO_OF_TYPES = 28;

	public PriceUpdateTypeRBGroup() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PriceUpdateForm_Res");
		optionValues = new int[NO_OF_TYPES];
		optionText = new String[NO_OF_TYPES];
		for (int i = 0; i < NO_OF_TYPES; i++) {
			optionValues[i] = i + 1;
			optionText[i] = res.getString("priceUpdateType" + (i + 1));
		}
	}
}
