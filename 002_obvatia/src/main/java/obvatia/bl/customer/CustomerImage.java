package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Customer Image of the customer domain, as its callers use it.
 */
public class CustomerImage implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerImage() {
	}
}
