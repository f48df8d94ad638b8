package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Stock Value Avgpp of the garment domain, as its callers use it.
 */
public class StockValueAvgpp implements Serializable {

	private static final long serialVersionUID = 1L;


	public StockValueAvgpp() {
	}
}
