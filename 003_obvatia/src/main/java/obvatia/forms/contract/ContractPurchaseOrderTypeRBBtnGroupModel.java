package obvatia.forms.contract;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * How the purchase orders of a contract are kept: 0 none, 1 one purchase order for the contract,
 * 2 a purchase order per customer, 3 (with the USPS module) USPS purchase orders.
 */
public class ContractPurchaseOrderTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

	public ContractPurchaseOrderTypeRBBtnGroupModel(boolean hasUSPS) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		int count = hasUSPS ? 4 : 3;
		optionValues = new int[count];
		optionText = new String[count];
		for (int i = 0; i < count; i++) {
			optionValues[i] = i;
			optionText[i] = res.getString("rbPurchaseOrderType_" + i);
		}
	}
}
