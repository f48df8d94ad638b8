/*
 * Holds one back order for a WorkOrderLineEmblem. It has the same shape as BackOrderWOL, with
 * ordered and filled quantities, the StockReservationPerGrade it draws on and a list of
 * BackOrderExecutionWOLE records. Fields are set and read only through plain accessors, and
 * nothing is derived.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class BackOrderWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setBackOrderExecutionWOLEList is called. The getter returns the stored list, not
	 * a copy, so edits through it reach this object.
	 */
	private ArrayList<BackOrderExecutionWOLE> backOrderExecutionWOLEList;
	/**
	 * quantity and quantityFilled are independent ints with no range check here. Both start at 0.
	 */
	private int quantity;
	private int quantityFilled;
	private StockReservationPerGrade stockReservationPerGrade;
	private WorkOrderLineEmblem workOrderLineEmblem;

	public BackOrderWOLE() {
	}

	/**
	 * Hands the id to PersistentObject.
	 */
	public BackOrderWOLE(long id) {
		super(id);
	}

	public ArrayList<BackOrderExecutionWOLE> getBackOrderExecutionWOLEList() {
		return backOrderExecutionWOLEList;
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

	public WorkOrderLineEmblem getWorkOrderLineEmblem() {
		return workOrderLineEmblem;
	}

	public void setWorkOrderLineEmblem(WorkOrderLineEmblem workOrderLineEmblem) {
		this.workOrderLineEmblem = workOrderLineEmblem;
	}

	public void setBackOrderExecutionWOLEList(ArrayList<BackOrderExecutionWOLE> backOrderExecutionWOLEList) {
		this.backOrderExecutionWOLEList = backOrderExecutionWOLEList;
	}
}
