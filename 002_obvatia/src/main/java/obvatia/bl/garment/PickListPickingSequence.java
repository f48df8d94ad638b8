/*
 * Records a to-pick and a picked quantity for one picking step of a pick list line origin, as a
 * persistent object built only with an ID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class PickListPickingSequence extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only through setPickListLineOrigin; the origin's own quantities are not updated when
	 * this step's quantities change.
	 */
	private PickListLineOrigin pickListLineOrigin;
	private int qtyPicked;
	private int qtyToPick;

	public PickListPickingSequence(long id) {
		super(id);
	}

	public PickListLineOrigin getPickListLineOrigin() {
		return pickListLineOrigin;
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

	public void setPickListLineOrigin(PickListLineOrigin pickListLineOrigin) {
		this.pickListLineOrigin = pickListLineOrigin;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}
}
