package obvatia.dto.garment;

import obvatia.bl.PersistentObject;

/**
 * DTOCorrect Received Qty SDO of the garment domain, as its callers use it.
 */
public class DTOCorrectReceivedQtySDO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DTOCorrectReceivedQtySDO() {
	}
}
