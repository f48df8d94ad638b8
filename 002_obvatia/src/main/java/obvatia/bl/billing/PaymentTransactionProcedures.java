package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.session.Session;

/**
 * Payment Transaction Procedures of the billing domain, as its callers use it.
 */
public class PaymentTransactionProcedures implements Serializable {

	private static final long serialVersionUID = 1L;


	public PaymentTransactionProcedures(Session session) {
	}
}
