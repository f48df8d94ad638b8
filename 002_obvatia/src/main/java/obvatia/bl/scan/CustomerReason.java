package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Customer Reason of the scan domain, as its callers use it.
 */
public class CustomerReason implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerReason() {
	}
}
