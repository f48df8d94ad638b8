package obvatia.bl.pwb;

import java.io.Serializable;

/**
 * Residential Delivery PO of the pwb domain, as its callers use it.
 */
public class ResidentialDeliveryPO implements Serializable {

	private static final long serialVersionUID = 1L;


	public ResidentialDeliveryPO() {
	}
}
