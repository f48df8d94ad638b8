/*
 * Pairs a calculation price with a stock valuation method code, the same two values the document
 * constructor of StockTransaction takes; both default to zero.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class StockValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private double calculationPrice;
	private int stockValuationMethod;

	public StockValueDTO() {
	}

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}
}
