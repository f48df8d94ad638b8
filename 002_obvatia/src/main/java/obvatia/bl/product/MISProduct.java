package obvatia.bl.product;

import java.io.Serializable;

/**
 * MISProduct of the product domain, as its callers use it.
 */
public class MISProduct implements Serializable {

	private static final long serialVersionUID = 1L;


	public MISProduct() {
	}
}
