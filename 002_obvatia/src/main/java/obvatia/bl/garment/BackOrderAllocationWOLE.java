/*
 * Records one allocation of stock to a BackOrderExecutionWOLE: the StockReservationPerGrade it
 * draws on, the number of units, a sequence number and a stock type. Every accessor stores or
 * returns its field as is. The quantity is not checked against the reservation or the execution's
 * ordered quantity.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class BackOrderAllocationWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Refers only to the WOLE kind of execution; BackOrderAllocationWOL is its WOL counterpart.
	 */
	private BackOrderExecutionWOLE backOrderExecutionWOLE;
	private int quantityAllocated;
	private int sequenceNumber;
	private StockReservationPerGrade stockReservationPerGrade;
	/**
	 * An int code whose values this class does not define; a new allocation holds 0.
	 */
	private int stockType;

	public BackOrderAllocationWOLE() {
	}

	public BackOrderAllocationWOLE(long id) {
		super(id);
	}

	public BackOrderExecutionWOLE getBackOrderExecutionWOLE() {
		return backOrderExecutionWOLE;
	}

	public void setBackOrderExecutionWOLE(BackOrderExecutionWOLE backOrderExecutionWOLE) {
		this.backOrderExecutionWOLE = backOrderExecutionWOLE;
	}

	public int getQuantityAllocated() {
		return quantityAllocated;
	}

	public void setQuantityAllocated(int quantityAllocated) {
		this.quantityAllocated = quantityAllocated;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}
}
