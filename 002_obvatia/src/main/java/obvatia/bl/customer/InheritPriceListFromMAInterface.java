package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Inherit Price List From MAInterface of the customer domain, as its callers use it.
 */
public class InheritPriceListFromMAInterface implements Serializable {

	private static final long serialVersionUID = 1L;


	public InheritPriceListFromMAInterface() {
	}
}
