/*
 * Declares no fields beyond its serialVersionUID, so an instance carries no data of its own.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOWearerInventorySmall implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOWearerInventorySmall() {
	}
}
