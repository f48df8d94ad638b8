package obvatia.bl.product;

/**
 * Which prices the special size charge (setting SIZESPECIALCHARGEOPTIONS) applies to.
 */
public class PriceTypeBySSChargeSpecialSize {

	/** the options of the setting SIZESPECIALCHARGEOPTIONS: one bit for each kind of price */
	public static final int RENT_PRICE = 1;
	public static final int SALES_PRICE = 2;
	public static final int REPLACEMENT_PRICE = 4;

	/** true when the special size charge applies to rent prices */
	public static boolean isForRentPrice(int options) {
		return (options & RENT_PRICE) != 0;
	}

	/** true when the special size charge applies to replacement prices */
	public static boolean isForReplacementPrice(int options) {
		return (options & REPLACEMENT_PRICE) != 0;
	}

	/** true when the special size charge applies to sales prices */
	public static boolean isForSalesPrice(int options) {
		return (options & SALES_PRICE) != 0;
	}
}
