package obvatia.bl.billing;

import java.io.Serializable;

/**
 * ARTransaction Shadow of the billing domain, as its callers use it.
 */
public class ARTransactionShadow implements Serializable {

	private static final long serialVersionUID = 1L;


	public ARTransactionShadow() {
	}
}
