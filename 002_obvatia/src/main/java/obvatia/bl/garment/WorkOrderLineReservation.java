/*
 * Holds one stock reservation for a work order line: a quantity, a sequence number, a stock type
 * code, and the StockReservationPerGrade it draws on.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderLineReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * quantity and sequenceNumber are longs, wider than the int counts on WorkOrderLine.
	 */
	private long quantity;
	private long sequenceNumber;
	private StockReservationPerGrade stockReservationPerGrade;
	private int stocktype;
	/**
	 * Refers to the line by numeric ID rather than by a WorkOrderLine object; it stays 0 until
	 * setWorkOrderLineID is called.
	 */
	private long workOrderLineID;

	public WorkOrderLineReservation() {
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getStocktype() {
		return stocktype;
	}

	public void setStocktype(int stocktype) {
		this.stocktype = stocktype;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}
}
