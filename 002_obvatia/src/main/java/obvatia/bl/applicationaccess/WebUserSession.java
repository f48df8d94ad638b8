/*
 * Pairs a customer with a web session ID string as a persistent bean; both start null and are
 * stored as given.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class WebUserSession extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Session ID text, not checked or parsed here.
	 */
	private String webSessionID;

	public WebUserSession() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setWebSessionID(String webSessionID) {
		this.webSessionID = webSessionID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getWebSessionID() {
		return webSessionID;
	}
}
