package obvatia.dto;

import java.io.Serializable;

/**
 * DTODelivery Date With Route Stop of the dto domain, as its callers use it.
 */
public class DTODeliveryDateWithRouteStop implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTODeliveryDateWithRouteStop() {
	}
}
