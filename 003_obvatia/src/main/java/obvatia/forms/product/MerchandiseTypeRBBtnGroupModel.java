package obvatia.forms.product;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The types of merchandise of a product: 1 linen (non-garments), 2 garments, 3 sales, 4 emblems,
 * 5 customer owned goods.
 */
public class MerchandiseTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

	public MerchandiseTypeRBBtnGroupModel() {
		super();
		optionValues = new int[5];
		optionText = new String[5];
		for (int i = 0; i < 5; i++) {
			optionValues[i] = i + 1;
			optionText[i] = res.getString("rbTypeOfMerchandise" + (i + 1));
		}
	}
}
