package obvatia.bl.ors;

import java.io.Serializable;

/**
 * Shipment List Line ORPack of the ors domain, as its callers use it.
 */
public class ShipmentListLineORPack implements Serializable {

	private static final long serialVersionUID = 1L;


	public ShipmentListLineORPack() {
	}
}
