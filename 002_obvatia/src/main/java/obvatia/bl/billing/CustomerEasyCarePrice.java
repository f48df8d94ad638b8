/*
 * GenericPrice subtype holding a price, its start date and the ProductListPerCustomer it applies
 * to. Its setters store values as given, except the start date, which is copied into a new
 * java.sql.Date.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;

public class CustomerEasyCarePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	private ProductListPerCustomer productListPerCustomer;
	private java.sql.Date startDate;

	public CustomerEasyCarePrice() {
	}

	public CustomerEasyCarePrice(long id) {
		super(id);
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	/**
	 * Null clears the date; otherwise the millisecond value is kept in a fresh object.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public double getPrice() {
		return price;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}
}
