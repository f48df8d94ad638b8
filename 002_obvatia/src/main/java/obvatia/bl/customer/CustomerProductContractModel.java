package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Customer Product Contract Model of the customer domain, as its callers use it.
 */
public class CustomerProductContractModel implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerProductContractModel() {
	}

	public Object getValidFinishingMethods(long id) {
		return null; // GENERATED: needs its rule
	}

	public Object getValidSizeDefinitions(long id) {
		return null; // GENERATED: needs its rule
	}
}
