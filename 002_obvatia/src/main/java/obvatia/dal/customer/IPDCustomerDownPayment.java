package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDownPayment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerDownPayment objects, implemented by PDCustomerDownPayment.
 */
public interface IPDCustomerDownPayment extends IPersistenceDelegate<CustomerDownPayment> {

	public boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, Date startDate, Date endDate)
			throws ServerArchipelException;

	public boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID)
			throws ServerArchipelException;
}
