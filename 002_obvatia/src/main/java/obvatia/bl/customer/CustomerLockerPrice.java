package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

/**
 * Customer Locker Price of the customer domain, as its callers use it.
 */
public class CustomerLockerPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pricetype;
	private Date startDate;

	public CustomerLockerPrice() {
	}

	public int getPricetype() {
		return pricetype;
	}

	public void setPricetype(int pricetype) {
		this.pricetype = pricetype;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}
}
