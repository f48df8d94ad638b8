/*
 * Serializable value holding one quantity for a pair of a Day and a ProductListPerCustomer entry,
 * with plain accessors and no persistence identity of its own.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class AutoSoilQuantity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Day day;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * 0 until set, with no sign or range check.
	 */
	private int quantity;

	public AutoSoilQuantity() {
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Day getDay() {
		return day;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public int getQuantity() {
		return quantity;
	}
}
