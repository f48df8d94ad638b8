/*
 * Pairs one pick list line with one stock transaction and the quantity involved.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Implements Serializable directly instead of extending PersistentObject, so it carries no ID of
 * its own and is known only by the line and transaction it links.
 */
public class PickListStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private PickListLine pickListLine;
	/**
	 * Any int is accepted, including zero and negative values.
	 */
	private int quantity;
	private StockTransaction stockTransaction;

	public PickListStockTransaction() {
	}

	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	public int getQuantity() {
		return quantity;
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}
}
