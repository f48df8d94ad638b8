/*
 * Insurance price for a customer's product list entry: a price and the date it applies from, added
 * to the inherited rent price data.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;

public class PLPCInsurancePrice extends GenericRentPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	private ProductListPerCustomer productListPerCustomer;
	private java.sql.Date startDate;

	public PLPCInsurancePrice() {
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setStartDate(Date startDate) {
		// Null stays null; any other java.util.Date is copied into a new java.sql.Date with the
		// same milliseconds.
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public double getPrice() {
		return price;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}
}
