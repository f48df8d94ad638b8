package obvatia.bl.product;

import java.io.Serializable;

/**
 * Price Type By SSCharge Special Size of the product domain, as its callers use it.
 */
public class PriceTypeBySSChargeSpecialSize implements Serializable {

	private static final long serialVersionUID = 1L;


	public PriceTypeBySSChargeSpecialSize() {
	}

	public static boolean isForRentPrice(int number) {
		return false; // GENERATED: needs its rule
	}

	public static boolean isForReplacementPrice(int number) {
		return false; // GENERATED: needs its rule
	}

	public static boolean isForSalesPrice(int number) {
		return false; // GENERATED: needs its rule
	}
}
