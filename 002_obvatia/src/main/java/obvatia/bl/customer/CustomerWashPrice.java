package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Customer Wash Price of the customer domain, as its callers use it.
 */
public class CustomerWashPrice extends GenericWashPrice {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	private ProductListPerCustomer productListPerCustomer;
	private Date ratificationTimestamp;
	private long ratificationUserID;

	public CustomerWashPrice() {
	}

	public CustomerWashPrice(long ratificationUserID, double amount, java.sql.Date date, Object value) {
		this.ratificationUserID = ratificationUserID;
	}

	public CustomerWashPrice(long ratificationUserID, double amount, java.sql.Date date, ProductListPerCustomer productListPerCustomer, long id2, Timestamp timestamp, java.sql.Date date2, long id3, Timestamp timestamp2) {
		this.ratificationUserID = ratificationUserID;
		this.productListPerCustomer = productListPerCustomer;
	}

	public CustomerWashPrice(long ratificationUserID, double amount, java.sql.Date date, ProductListPerCustomer productListPerCustomer, long id2, Timestamp timestamp) {
		this.ratificationUserID = ratificationUserID;
		this.productListPerCustomer = productListPerCustomer;
	}

	public CustomerWashPrice(long id) {
		super(id);
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setRatificationTimestamp(Date ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}
}
