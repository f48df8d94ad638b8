package obvatia.bl.erp;

import java.io.Serializable;

/**
 * Erp_I_Cost Center of the erp domain, as its callers use it.
 */
public class Erp_I_CostCenter implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean customerExists;

	public Erp_I_CostCenter() {
	}

	public boolean isCustomerExists() {
		return customerExists;
	}
}
