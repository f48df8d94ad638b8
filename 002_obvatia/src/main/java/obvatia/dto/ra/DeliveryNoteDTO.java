package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Delivery Note DTO of the ra domain, as its callers use it.
 */
public class DeliveryNoteDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public DeliveryNoteDTO() {
	}
}
