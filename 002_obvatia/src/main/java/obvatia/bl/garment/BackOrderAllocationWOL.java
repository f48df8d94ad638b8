/*
 * Records one allocation of stock to a BackOrderExecutionWOL: the StockReservationPerGrade it
 * draws on, how many units it takes, its sequence number and its stock type. Each accessor stores
 * or returns its field unchanged. Nothing checks the quantity against the reservation or against
 * the execution's ordered quantity.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class BackOrderAllocationWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Refers only to the WOL kind of execution; BackOrderAllocationWOLE holds the WOLE kind.
	 */
	private BackOrderExecutionWOL backOrderExecutionWOL;
	/**
	 * A plain int with no range check; a new allocation holds 0.
	 */
	private int quantityAllocated;
	private int sequenceNumber;
	private StockReservationPerGrade stockReservationPerGrade;
	private int stockType;

	public BackOrderAllocationWOL() {
	}

	public BackOrderAllocationWOL(long id) {
		super(id);
	}

	public BackOrderExecutionWOL getBackOrderExecutionWOL() {
		return backOrderExecutionWOL;
	}

	public void setBackOrderExecutionWOL(BackOrderExecutionWOL backOrderExecutionWOL) {
		this.backOrderExecutionWOL = backOrderExecutionWOL;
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
