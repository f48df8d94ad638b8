package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Process Credit Card Transaction Common of the billing domain, as its callers use it.
 */
public class ProcessCreditCardTransactionCommon implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessCreditCardTransactionCommon() {
	}
}
