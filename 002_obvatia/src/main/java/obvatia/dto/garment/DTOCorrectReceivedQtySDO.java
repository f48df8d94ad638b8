/*
 * Declares no state of its own; whatever it holds comes from PersistentObject.
 */
package obvatia.dto.garment;

import obvatia.bl.PersistentObject;

public class DTOCorrectReceivedQtySDO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DTOCorrectReceivedQtySDO() {
	}
}
