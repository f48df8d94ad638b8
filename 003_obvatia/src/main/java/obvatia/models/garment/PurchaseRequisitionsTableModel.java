package obvatia.models.garment;

import obvatia.util.ABSResourceBundle;

/**
 * Table model of the purchase requisitions. Holds the display text of a price terms level:
 * 1 by model, 2 by product, 3 by product size (as PurchaseOrderProcessing reads them).
 */
public class PurchaseRequisitionsTableModel {

	public static String getPriceTermsLevel(int level) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
		switch (level) {
		case 1:
			return res.getString("lblPriceTermsLevelModel");
		case 2:
			return res.getString("lblPriceTermsLevelProduct");
		case 3:
			return res.getString("lblPriceTermsLevelProductSize");
		default:
			return String.valueOf(level);
		}
	}
}
