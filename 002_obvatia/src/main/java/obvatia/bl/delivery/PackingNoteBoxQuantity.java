/*
 * Records how many items of one packing note line were delivered in one packing note box, joining
 * the two as a persistent object. The quantity is a long with no range check, so it reads 0 until
 * set and accepts negative values.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class PackingNoteBoxQuantity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long rather than the int used for most quantities elsewhere. The setter stores the value
	 * unchecked.
	 */
	private long deliveredQuantity;
	private PackingNoteBox packingNoteBox;
	private PackingNoteLine packingNoteLine;

	public PackingNoteBoxQuantity() {
	}

	public PackingNoteBoxQuantity(long id) {
		super(id);
	}

	public long getDeliveredQuantity() {
		return deliveredQuantity;
	}

	public void setDeliveredQuantity(long deliveredQuantity) {
		this.deliveredQuantity = deliveredQuantity;
	}

	public PackingNoteBox getPackingNoteBox() {
		return packingNoteBox;
	}

	public void setPackingNoteBox(PackingNoteBox packingNoteBox) {
		this.packingNoteBox = packingNoteBox;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}
}
