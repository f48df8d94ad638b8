package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Customer Reason of the scan domain, as its callers use it.
 */
public class CustomerReason extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CustomerReason() {
	}
}
