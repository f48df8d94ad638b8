/*
 * Serializable wrapper around one StockCountSchedule, fixed by the constructor since there is no
 * setter; the no-argument constructor leaves it null.
 */
package obvatia.bl.delivery;

import java.io.Serializable;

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
