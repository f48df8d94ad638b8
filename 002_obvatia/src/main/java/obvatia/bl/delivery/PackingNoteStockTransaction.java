/*
 * Records a quantity against a PackingNoteLine; built with an id, it offers only setters, so its
 * values cannot be read back through this class.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class PackingNoteStockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PackingNoteLine packingNoteLine;
	private int quantity;

	public PackingNoteStockTransaction(long id) {
		super(id);
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
