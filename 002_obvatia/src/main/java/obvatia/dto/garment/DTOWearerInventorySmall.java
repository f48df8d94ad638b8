package obvatia.dto.garment;

import java.io.Serializable;

/**
 * DTOWearer Inventory Small of the garment domain, as its callers use it.
 */
public class DTOWearerInventorySmall implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOWearerInventorySmall() {
	}
}
