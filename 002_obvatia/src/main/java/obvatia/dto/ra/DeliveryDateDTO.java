package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Delivery Date DTO of the ra domain, as its callers use it.
 */
public class DeliveryDateDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public DeliveryDateDTO() {
	}
}
