package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Soil Bag Tag of the billing domain, as its callers use it.
 */
public class SoilBagTag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private SoilTicket soilTicket;

	public SoilBagTag() {
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}
}
