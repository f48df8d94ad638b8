package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * National Account of the customer domain, as its callers use it.
 */
public class NationalAccount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public NationalAccount() {
	}

	public String getCode() {
		return code;
	}
}
