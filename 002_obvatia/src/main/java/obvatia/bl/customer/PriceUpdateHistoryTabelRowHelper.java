package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Price Update History Tabel Row Helper of the customer domain, as its callers use it.
 */
public class PriceUpdateHistoryTabelRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public PriceUpdateHistoryTabelRowHelper() {
	}

	public Object getValueAtColumn(PriceUpdateHistory priceUpdateHistory, int number) {
		return null; // GENERATED: needs its rule
	}
}
