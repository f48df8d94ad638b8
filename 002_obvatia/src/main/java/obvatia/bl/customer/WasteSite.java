package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Waste Site of the customer domain, as its callers use it.
 */
public class WasteSite implements Serializable {

	private static final long serialVersionUID = 1L;


	public WasteSite() {
	}
}
