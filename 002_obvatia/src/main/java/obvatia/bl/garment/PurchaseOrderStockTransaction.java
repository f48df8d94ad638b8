/*
 * Pairs a stock transaction with the purchase order line it books against, carrying the quantity
 * moved and the supplier's delivery note number.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class PurchaseOrderStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockTransaction stockTransaction;
	private PurchaseOrderLine purchaseOrderLine;
	private long quantity;
	private String supplierDelNoteNumber;

	/**
	 * Both links are fixed here and have no setters, so a different pairing needs a new object;
	 * quantity starts at 0 and the note number at null.
	 */
	public PurchaseOrderStockTransaction(StockTransaction stockTransaction, PurchaseOrderLine purchaseOrderLine) {
		this.stockTransaction = stockTransaction;
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}
}
