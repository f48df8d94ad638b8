/*
 * Plain holder of an item number, a quantity and untyped instructions for one PackingNoteLine,
 * which it references back; every setter stores its value as given and every getter returns it,
 * with no checks or derived values.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class PackingNoteLineDetails extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object, so a caller must cast the value back to whatever type it stored.
	 */
	private Object instructions;
	private int itemNumber;
	private PackingNoteLine packingNoteLine;
	private int quantity;

	public PackingNoteLineDetails() {
	}

	public void setInstructions(Object instructions) {
		this.instructions = instructions;
	}

	public int getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(int itemNumber) {
		this.itemNumber = itemNumber;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Object getInstructions() {
		return instructions;
	}

	public int getQuantity() {
		return quantity;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}
}
