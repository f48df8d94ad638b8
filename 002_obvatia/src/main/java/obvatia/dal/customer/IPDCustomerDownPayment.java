package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerDownPayment objects, implemented by PDCustomerDownPayment.
 */
public interface IPDCustomerDownPayment extends IPersistenceDelegate<CustomerDownPayment> {

	public boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, Date startDate, Date endDate)
			throws ServerArchipelException;

	public boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID)
			throws ServerArchipelException;

	/** the customer's down payments of the date (started, not ended) that are not invoiced yet */
	public ArrayList<CustomerDownPayment> getDownPaymentsToInvoice(long customerID, Date date) throws ServerArchipelException;

	/**
	 * the invoice lines of the customer's down payments started by the date that are not credited
	 * yet, with their down payment and the invoiced line (ID, amount)
	 */
	public ArrayList<CustomerDownPaymentInvLine> getDownPaymentInvLinesToCredit(long customerID, Date date) throws ServerArchipelException;
}
