package obvatia.dto.garment;

import java.io.Serializable;

/**
 * DTOCorrect Received Qty SDO of the garment domain, as its callers use it.
 */
public class DTOCorrectReceivedQtySDO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	public DTOCorrectReceivedQtySDO() {
	}

	public long getID() {
		return id;
	}
}
