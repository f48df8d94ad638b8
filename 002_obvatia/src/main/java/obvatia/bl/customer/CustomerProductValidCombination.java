package obvatia.bl.customer;

import java.io.Serializable;
import java.util.Date;

/**
 * Customer Product Valid Combination of the customer domain, as its callers use it.
 */
public class CustomerProductValidCombination implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	private Date startDate;

	public CustomerProductValidCombination() {
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}
}
