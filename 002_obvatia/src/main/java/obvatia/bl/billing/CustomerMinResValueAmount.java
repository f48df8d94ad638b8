/*
 * GenericPrice subtype whose only own field is the ProductListPerCustomer it belongs to; the id
 * constructor passes its id to GenericPrice.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;

public class CustomerMinResValueAmount extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;

	public CustomerMinResValueAmount() {
	}

	public CustomerMinResValueAmount(long id) {
		super(id);
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
