/*
 * Declares CustomerBillingInfo reads and updates keyed mostly by customer ID. Some members are
 * low-level: they take a caller's Connection or PreparedStatement, one accepts any
 * PersistentObject, and loadInfo may throw any Exception. The rest throw ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Data access of CustomerBillingInfo objects, implemented by PDCustomerBillingInfo.
 */
public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	public int retrievePayByCustomerType(long debtorID) throws ServerArchipelException;

	/**
	 * Fills the given CustomerBillingInfo from a statement the caller prepared. It declares plain
	 * Exception, so callers must handle every checked exception.
	 */
	public void loadInfo(PreparedStatement stmt, CustomerBillingInfo po) throws Exception;

	/**
	 * Runs on the Connection the caller passes instead of taking only an ID.
	 */
	public Address getInvoiceAddress(Connection con, long customerID) throws ServerArchipelException;

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * The return type is fully qualified because CustomerCreditHistory is not imported here.
	 */
	public obvatia.bl.billing.CustomerCreditHistory getCustomerCreditHistory(long customerID) throws ServerArchipelException;

	public ArrayList getAllPayByCustomersForCombo(long customerID, boolean sendPayByList) throws ServerArchipelException;

	/**
	 * Per-business-unit overload that adds a business-unit code range given as Strings, minBUCode
	 * then maxBUCode.
	 */
	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode)
			throws ServerArchipelException;

	public void updatePaymentTermForTheCustomerPaidBy(long customerID, long paymentTermsID) throws ServerArchipelException;

	public void updateStatementCutOffDate(long customerID, Date statementCutOffDate) throws ServerArchipelException;

	public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException;

	/**
	 * Accepts any PersistentObject rather than a CustomerBillingInfo, so the type system does not
	 * restrict what is passed.
	 */
	public void loadMinimalInfo(PersistentObject po) throws ServerArchipelException;

	public boolean existsCustomerWithStatementLayout(long formLayoutID) throws ServerArchipelException;

	public void updateFullPaymentOnDelivery(long customerID, boolean isFullPayment) throws ServerArchipelException;

	public boolean isChargeStatementHandlingOnLayout(long customerBillingInfoID) throws ServerArchipelException;

	public boolean isSpecStatementHandlingPrice(long customerBillingInfoID) throws ServerArchipelException;
}
