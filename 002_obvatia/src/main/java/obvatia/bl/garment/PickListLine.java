/*
 * Holds one line of a pick list as a persistent child record: required, to-pick and picked
 * quantities, a truck difference, the stock reservation it serves and the stockroom locations it
 * is picked from. It points back to its PickList and holds its own list of line locations, and
 * nothing here keeps either link in step with the other side. Quantities and flags are plain
 * fields stored as given.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class PickListLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a single space until setDbFlag changes it; no other method here touches it.
	 */
	private char dbFlag = ' ';

	/**
	 * Stays null until set; the setter keeps the caller's list and the getter returns that same
	 * list, so changes made through either side show on both.
	 */
	private ArrayList<PickListLineLocation> allPickListLineLocation;
	private boolean confirmedCompletely;
	private long lineNumber;
	/**
	 * Back reference to the owning list; setting it does not add this line to that list's lines.
	 */
	private PickList pickList;
	private boolean pickWithDiff;
	private int qtyPicked;
	private int qtyRequired;
	private int qtyToPick;
	/**
	 * Stored as given, with no sign or range check; it is not derived from the other quantities
	 * here.
	 */
	private int qtyTruckDifference;
	private String rowLocation;
	private StockReservationPerGrade stockReservationPerGrade;
	private int stockType;

	/**
	 * The only constructor, so each line needs an ID when built.
	 */
	public PickListLine(long id) {
		super(id);
	}

	public ArrayList<PickListLineLocation> getAllPickListLineLocation() {
		return allPickListLineLocation;
	}

	public boolean isConfirmedCompletely() {
		return confirmedCompletely;
	}

	public void setConfirmedCompletely(boolean confirmedCompletely) {
		this.confirmedCompletely = confirmedCompletely;
	}

	public long getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public PickList getPickList() {
		return pickList;
	}

	public void setPickList(PickList pickList) {
		this.pickList = pickList;
	}

	public boolean isPickWithDiff() {
		return pickWithDiff;
	}

	public void setPickWithDiff(boolean pickWithDiff) {
		this.pickWithDiff = pickWithDiff;
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public void setQtyRequired(int qtyRequired) {
		this.qtyRequired = qtyRequired;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public int getQtyTruckDifference() {
		return qtyTruckDifference;
	}

	public void setRowLocation(String rowLocation) {
		this.rowLocation = rowLocation;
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

	public void setAllPickListLineLocation(ArrayList<PickListLineLocation> allPickListLineLocation) {
		this.allPickListLineLocation = allPickListLineLocation;
	}

	public void setQtyTruckDifference(int qtyTruckDifference) {
		this.qtyTruckDifference = qtyTruckDifference;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
