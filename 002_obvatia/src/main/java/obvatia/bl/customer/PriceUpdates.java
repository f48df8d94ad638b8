package obvatia.bl.customer;

import java.io.Serializable;
import java.util.Locale;

import obvatia.util.ABSResourceBundle;

/**
 * Texts of the price updates (ratifications) of price lists.
 */
public class PriceUpdates implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceUpdates() {
	}

	/**
	 * @param priceListType the price type of a price list (1 wash, 2 rent, 3 replacement, 4 sales,
	 *        5 weight, 6 repair, 7 emblem, 9 insurance, 10 special charge, 12 special size charge,
	 *        106 residential rent)
	 * @param forImageCare whether type 9 is shown as ImageCare rather than insurance
	 * @return the name of the price type in the language of the locale; the number itself for an
	 *         unknown type
	 */
	public static String getPriceListTypeCode(int priceListType, boolean forImageCare, Locale locale) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res", locale);
		switch (priceListType) {
			case 1: return res.getString("Wash");
			case 2: return res.getString("Rent");
			case 3: return res.getString("Replacement");
			case 4: return res.getString("Sales");
			case 5: return res.getString("Weight");
			case 6: return res.getString("Repair");
			case 7: return res.getString("Emblem");
			case 9: return res.getString(forImageCare ? "lblImageCare_Text" : "Insurance");
			case 10: return res.getString("SpecialCharge");
			case 12: return res.getString("SpecialSizeChargeType");
			case 106: return res.getString("ResidentialRent");
			default: return String.valueOf(priceListType);
		}
	}
}
