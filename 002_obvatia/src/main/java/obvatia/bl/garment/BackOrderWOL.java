/*
 * Holds one back order for a WorkOrderLine. It carries the ordered and filled quantities, the
 * StockReservationPerGrade it draws on and the list of BackOrderExecutionWOL records under it. All
 * state sits in plain fields behind getters and setters, and no method here computes or checks
 * anything.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class BackOrderWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setBackOrderExecutionList is called. The getter returns the stored list itself,
	 * so a caller that adds to it changes this back order.
	 */
	private ArrayList<BackOrderExecutionWOL> backOrderExecutionList;
	/**
	 * Nothing here ties quantityFilled to quantity, so keeping the two consistent, for example 3
	 * filled of 5, is up to the caller.
	 */
	private int quantity;
	private int quantityFilled;
	private StockReservationPerGrade stockReservationPerGrade;
	private WorkOrderLine workOrderLine;

	/**
	 * Leaves the id at whatever PersistentObject's no-argument constructor sets.
	 */
	public BackOrderWOL() {
	}

	/**
	 * Hands the id to PersistentObject.
	 */
	public BackOrderWOL(long id) {
		super(id);
	}

	public ArrayList<BackOrderExecutionWOL> getBackOrderExecutionList() {
		return backOrderExecutionList;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public void setBackOrderExecutionList(ArrayList<BackOrderExecutionWOL> backOrderExecutionList) {
		this.backOrderExecutionList = backOrderExecutionList;
	}
}
