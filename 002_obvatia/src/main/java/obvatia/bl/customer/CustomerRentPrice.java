/*
 * A GenericRentPrice that adds only a link to its ProductListPerCustomer entry. The ID constructor
 * passes the ID up, and the link starts as null.
 */
package obvatia.bl.customer;

public class CustomerRentPrice extends GenericRentPrice {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;

	public CustomerRentPrice() {
	}

	public CustomerRentPrice(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}



}
