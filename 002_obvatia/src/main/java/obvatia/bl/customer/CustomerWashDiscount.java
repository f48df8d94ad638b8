package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

public class CustomerWashDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashDiscount() {
	}

	/** a wash discount of a product list per customer: its ID, percentage and start date */
	public CustomerWashDiscount(long id, double discount, Date startDate, ProductListPerCustomer productListPerCustomer) {
		super(id);
		setDiscount(Double.valueOf(discount));
		setStartDate(startDate);
		this.productListPerCustomer = productListPerCustomer;
	}

	/** the same, with its creation and its ratification (start date, user and time) */
	public CustomerWashDiscount(long id, double discount, Date startDate, ProductListPerCustomer productListPerCustomer, long creationUserID,
			Timestamp creationTimestamp, Date ratificationStartDate, long ratificationUserID, Timestamp ratificationTimestamp) {
		this(id, discount, startDate, productListPerCustomer, creationUserID, creationTimestamp);
		setRatificationStartDate(ratificationStartDate);
		setRatificationUserID(ratificationUserID);
		setRatificationTimestamp(ratificationTimestamp);
	}

	/** the same, with the user and time of its creation */
	public CustomerWashDiscount(long id, double discount, Date startDate, ProductListPerCustomer productListPerCustomer, long creationUserID,
			Timestamp creationTimestamp) {
		this(id, discount, startDate, productListPerCustomer);
		setCreationUserID(creationUserID);
		setCreationTimestamp(creationTimestamp);
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
