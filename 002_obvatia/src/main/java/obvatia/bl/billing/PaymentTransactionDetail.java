package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Payment Transaction Detail of the billing domain, as its callers use it.
 */
public class PaymentTransactionDetail implements Serializable {

	private static final long serialVersionUID = 1L;


	public PaymentTransactionDetail() {
	}
}
