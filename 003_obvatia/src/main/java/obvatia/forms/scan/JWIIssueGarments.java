package obvatia.forms.scan;

import obvatia.bl.customer.Customer;

/**
 * Issue of garments to the wearers of a customer, directly or from stock: the customer is chosen
 * first and the work order lines of the customer are issued as in the work order issue.
 */
public class JWIIssueGarments extends JWOIssueGarments {

	private static final long serialVersionUID = 1L;

	public JWIIssueGarments() {
		super();
	}

	/** Fills the fields that depend on the customer chosen. */
	public void populateFields() {
		Customer selected = (Customer) srfCustomer.getPersistentObject();
		if (selected != null) {
			customer = selected;
		}
		dfDeliveryDate.setDate(new java.util.Date());
		srfCustomer.setEnabled(true);
	}
}
