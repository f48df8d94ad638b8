package obvatia.bl.plant;

import java.io.Serializable;

/**
 * Service Charge Event of the plant domain, as its callers use it.
 */
public class ServiceChargeEvent implements Serializable {

	private static final long serialVersionUID = 1L;


	public ServiceChargeEvent() {
	}
}
