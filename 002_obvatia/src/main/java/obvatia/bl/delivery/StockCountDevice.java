package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * Stock Count Device of the delivery domain, as its callers use it.
 */
public class StockCountDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockCountSchedule stockCountSchedule;

	public StockCountDevice() {
	}

	public StockCountDevice(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}
}
