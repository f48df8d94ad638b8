package obvatia.bl.customer;

import java.io.Serializable;
import java.util.Locale;

/**
 * Price Updates of the customer domain, as its callers use it.
 */
public class PriceUpdates implements Serializable {

	private static final long serialVersionUID = 1L;


	public PriceUpdates() {
	}

	public static String getPriceListTypeCode(int number, boolean flag, Locale locale) {
		return null; // GENERATED: needs its rule
	}
}
