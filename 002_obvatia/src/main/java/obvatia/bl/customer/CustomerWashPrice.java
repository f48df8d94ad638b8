package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;

public class CustomerWashPrice extends GenericWashPrice {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashPrice() {
	}

	/** a wash price of a product list per customer: its ID, price and start date */
	public CustomerWashPrice(long id, double price, java.sql.Date startDate, ProductListPerCustomer productListPerCustomer) {
		super(id);
		setPrice(price);
		setStartDate(startDate);
		this.productListPerCustomer = productListPerCustomer;
	}

	/** the same, with its creation and its ratification (start date, user and time) */
	public CustomerWashPrice(long id, double price, java.sql.Date startDate, ProductListPerCustomer productListPerCustomer, long creationUserID,
			Timestamp creationTimestamp, java.sql.Date ratificationStartDate, long ratificationUserID, Timestamp ratificationTimestamp) {
		this(id, price, startDate, productListPerCustomer, creationUserID, creationTimestamp);
		setRatificationStartDate(ratificationStartDate);
		setRatificationUserID(ratificationUserID);
		setRatificationTimestamp(ratificationTimestamp);
	}

	/** the same, with the user and time of its creation */
	public CustomerWashPrice(long id, double price, java.sql.Date startDate, ProductListPerCustomer productListPerCustomer, long creationUserID,
			Timestamp creationTimestamp) {
		this(id, price, startDate, productListPerCustomer);
		setCreationUserID(creationUserID);
		setCreationTimestamp(creationTimestamp);
	}

	public CustomerWashPrice(long id) {
		super(id);
	}

	@Override
	public Date getEndDate() {
		return endDate;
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
}
