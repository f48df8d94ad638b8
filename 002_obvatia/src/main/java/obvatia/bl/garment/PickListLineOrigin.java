/*
 * Links a pick list line to the base line it came from, named by a table name, a link number and a
 * type. It also tracks how much is to be picked, has been picked, is pending and is allowed at
 * most, plus a completed flag.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class PickListLineOrigin extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The table name and the link number are two independent fields with no check here that they
	 * agree.
	 */
	private String baseLineTable;
	private long baseLineTableLink;
	private int baseLineType;
	private boolean completed;
	/**
	 * maxQtyAllowed, pendingQty, qtyPicked and qtyToPick are stored as given; no method here
	 * derives one from another or sets completed when the picked quantity reaches a limit.
	 */
	private int maxQtyAllowed;
	private int pendingQty;
	private PickListLine pickListLine;
	private int qtyPicked;
	private int qtyToPick;

	public PickListLineOrigin() {
	}

	public PickListLineOrigin(long id) {
		super(id);
	}

	public String getBaseLineTable() {
		return baseLineTable;
	}

	public void setBaseLineTable(String baseLineTable) {
		this.baseLineTable = baseLineTable;
	}

	public long getBaseLineTableLink() {
		return baseLineTableLink;
	}

	public void setBaseLineTableLink(long baseLineTableLink) {
		this.baseLineTableLink = baseLineTableLink;
	}

	public int getBaseLineType() {
		return baseLineType;
	}

	public void setBaseLineType(int baseLineType) {
		this.baseLineType = baseLineType;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getMaxQtyAllowed() {
		return maxQtyAllowed;
	}

	public int getPendingQty() {
		return pendingQty;
	}

	public void setPendingQty(int pendingQty) {
		this.pendingQty = pendingQty;
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	/**
	 * Back reference only; setting it does not change the line's own fields.
	 */
	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	/**
	 * Only sets the flag; the quantities are left as they are.
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setMaxQtyAllowed(int maxQtyAllowed) {
		this.maxQtyAllowed = maxQtyAllowed;
	}
}
