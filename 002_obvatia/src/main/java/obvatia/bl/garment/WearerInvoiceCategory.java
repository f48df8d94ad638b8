/*
 * Holds an invoice category for wearers: a code, a description, the owning customer and the
 * existsInWICP flag. All values are stored as given, and there is only a no-argument constructor,
 * unlike the wearer inventory classes, which also take an ID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class WearerInvoiceCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean existsInWICP;
	private String code;
	private Customer customer;
	private String description;

	public WearerInvoiceCategory() {
	}

	public String getCode() {
		return code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	/** true when the category is used by a wearer invoice category product (WICP) */
	public boolean existsInWICP() {
		// Returns the stored flag only; nothing here looks for such products, so it stays false
		// until setExistsInWICP is called.
		return existsInWICP;
	}

	public void setExistsInWICP(boolean existsInWICP) {
		this.existsInWICP = existsInWICP;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
