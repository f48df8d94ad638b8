package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PaymentTerms objects, implemented by PDPaymentTerms.
 */
public interface IPDPaymentTerms extends IPersistenceDelegate<PaymentTerms> {

	public int getPaymentTermsTypeFromCustomerBillinInfo(long customerID);
}
