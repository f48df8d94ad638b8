package obvatia.dto.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;

/**
 * DTOCustomer of the customer domain, as its callers use it.
 */
public class DTOCustomer extends CustomerLink {

	private static final long serialVersionUID = 1L;

	private String defaultBUcode;

	public DTOCustomer(long id) {
		super(id);
	}

	public DTOCustomer(long id, long id2, String defaultBUcode, Currency currency) {
		this.defaultBUcode = defaultBUcode;
	}

	public String getDefaultBUcode() {
		return defaultBUcode;
	}

	public void setDefaultBUcode(String defaultBUcode) {
		this.defaultBUcode = defaultBUcode;
	}
}
