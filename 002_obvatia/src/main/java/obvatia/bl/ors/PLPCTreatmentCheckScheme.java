/*
 * Persistent record that links a ProductListPerCustomer to a double factor; it is built from an
 * existing id and filled through plain setters, with no checks on either value.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

public class PLPCTreatmentCheckScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0.0 until set, and no range is enforced, so negative or zero values are stored
	 * unchanged.
	 */
	private double factor;
	private ProductListPerCustomer productListPerCustomer;

	public PLPCTreatmentCheckScheme(long id) {
		super(id);
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
