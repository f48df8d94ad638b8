/*
 * Persistent link record pairing a ShipmentListLineOR with a UniqueORPack; both are set through
 * setters after the no-argument constructor, and each stays null until set.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.scan.UniqueORPack;

public class ShipmentListLineORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ShipmentListLineOR shipmentListLineOR;
	/**
	 * Typed as UniqueORPack although its accessors call it uniqueItem.
	 */
	private UniqueORPack uniqueItem;

	public ShipmentListLineORPack() {
	}

	public void setShipmentListLineOR(ShipmentListLineOR shipmentListLineOR) {
		this.shipmentListLineOR = shipmentListLineOR;
	}

	public void setUniqueItem(UniqueORPack uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public ShipmentListLineOR getShipmentListLineOR() {
		return shipmentListLineOR;
	}

	public UniqueORPack getUniqueItem() {
		return uniqueItem;
	}
}
