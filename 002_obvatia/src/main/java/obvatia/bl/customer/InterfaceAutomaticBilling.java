package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Interface Automatic Billing of the customer domain, as its callers use it.
 */
public class InterfaceAutomaticBilling implements Serializable {

	private static final long serialVersionUID = 1L;


	public InterfaceAutomaticBilling() {
	}
}
