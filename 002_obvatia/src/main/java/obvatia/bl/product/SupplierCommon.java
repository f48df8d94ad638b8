package obvatia.bl.product;

import java.io.Serializable;

/**
 * Supplier Common of the product domain, as its callers use it.
 */
public class SupplierCommon implements Serializable {

	private static final long serialVersionUID = 1L;


	public SupplierCommon() {
	}
}
