/*
 * A GenericDiscount tied to one product-list-per-customer entry and a type of rent, both set after
 * construction. The long constructor hands the ID to the superclass.
 */
package obvatia.bl.customer;

public class CustomerRentDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Held in a byte, so only values from -128 to 127 fit.
	 */
	private byte typeOfRent;

	public CustomerRentDiscount() {
	}

	public CustomerRentDiscount(long id) {
		super(id);
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}



	public byte getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(byte typeOfRent) {
		this.typeOfRent = typeOfRent;
	}
}
