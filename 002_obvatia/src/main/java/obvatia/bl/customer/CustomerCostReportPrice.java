package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Customer Cost Report Price of the customer domain, as its callers use it.
 */
public class CustomerCostReportPrice implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerCostReportPrice() {
	}
}
