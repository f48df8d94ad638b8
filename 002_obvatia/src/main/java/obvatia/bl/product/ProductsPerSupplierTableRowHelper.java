/*
 * Serializable table-row helper that takes a requested quantity as a long; the value starts at
 * zero and is written through its one setter.
 */
package obvatia.bl.product;

import java.io.Serializable;

public class ProductsPerSupplierTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private long requestedQuantity;

	public ProductsPerSupplierTableRowHelper() {
	}

	public void setRequestedQuantity(long requestedQuantity) {
		this.requestedQuantity = requestedQuantity;
	}
}
