/*
 * Links one StockTransaction to the WorkOrderLine it concerns, with a quantity, as a Serializable
 * value that does not extend PersistentObject.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class WorkOrderStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, so it can exceed the int range of the quantity counters on WorkOrderLine.
	 */
	private long quantity;
	private StockTransaction stockTransaction;
	private WorkOrderLine workOrderLine;

	public WorkOrderStockTransaction() {
	}

	/**
	 * Sets both links but leaves quantity at 0 until setQuantity is called.
	 */
	public WorkOrderStockTransaction(StockTransaction stockTransaction, WorkOrderLine workOrderLine) {
		this.stockTransaction = stockTransaction;
		this.workOrderLine = workOrderLine;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}
}
