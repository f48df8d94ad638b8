package obvatia.bl.billing;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Customer Min Res Value Amount of the billing domain, as its callers use it.
 */
public class CustomerMinResValueAmount extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	private ProductListPerCustomer productListPerCustomer;
	private java.sql.Date startDate;
	private long systemUserID;
	private Timestamp timestamp;

	public CustomerMinResValueAmount() {
	}

	public CustomerMinResValueAmount(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}
}
