/*
 * Links a customer to a transport article and marks whether that article is the customer's
 * default. It also carries a one-character database flag that starts as a blank space.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CustomerTransportArticle extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private char dbFlag = ' ';
	/**
	 * Starts false and is set per link. The object holds no reference to the customer's other
	 * links, so it cannot see whether another link is also marked as the default.
	 */
	private boolean defaultTransportArticle;
	private TransportArticle transportArticle;

	public CustomerTransportArticle() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefaultTransportArticle() {
		return defaultTransportArticle;
	}

	public void setDefaultTransportArticle(boolean defaultTransportArticle) {
		this.defaultTransportArticle = defaultTransportArticle;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}
}
