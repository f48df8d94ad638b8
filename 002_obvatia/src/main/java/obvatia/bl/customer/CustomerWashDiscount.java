package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Customer Wash Discount of the customer domain, as its callers use it.
 */
public class CustomerWashDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashDiscount() {
	}

	public CustomerWashDiscount(long id, double amount, Date date, Object value) {
	}

	public CustomerWashDiscount(long id, double amount, Date date, ProductListPerCustomer productListPerCustomer, long id2, Timestamp timestamp, Date date2, long id3, Timestamp timestamp2) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public CustomerWashDiscount(long id, double amount, Date date, ProductListPerCustomer productListPerCustomer, long id2, Timestamp timestamp) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
