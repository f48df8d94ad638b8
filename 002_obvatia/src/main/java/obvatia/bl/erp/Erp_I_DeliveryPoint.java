package obvatia.bl.erp;

import java.io.Serializable;

/**
 * Erp_I_Delivery Point of the erp domain, as its callers use it.
 */
public class Erp_I_DeliveryPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean customerExists;

	public Erp_I_DeliveryPoint() {
	}

	public boolean isCustomerExists() {
		return customerExists;
	}
}
