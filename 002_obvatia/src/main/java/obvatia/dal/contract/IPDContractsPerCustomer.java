/*
 * Declares the data access of the contracts linked to customers as a child delegate typed on
 * ContractsPerCustomer. Besides the inherited operations it offers lookups of one contract per
 * customer ID, some at a given java.sql.Date, a raw-list loadAll with a flag, a price check, and
 * three updates driven by a customer, by two contact-person IDs, or by one ContractsPerCustomer.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of ContractsPerCustomer objects, implemented by PDContractsPerCustomer.
 */
public interface IPDContractsPerCustomer extends IPDPOChild<ContractsPerCustomer> {

	public ContractsPerCustomer getActiveContract(long customerID, Date date) throws ServerArchipelException;

	public ArrayList loadAll(long parentID, boolean justActiveContracts) throws ServerArchipelException;

	/**
	 * Alone among these methods it throws the checked SQLException instead of
	 * ServerArchipelException, so callers must handle JDBC errors here; it also takes a progress
	 * listener.
	 */
	public void setContractsPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate, GainLostReason lostReason, Competitor competitor)
			throws SQLException;

	public boolean hasAniversaryPrice(long customerID, Date startDate) throws ServerArchipelException;

	/**
	 * Overloaded: this form takes only the customer ID, the next one adds a java.sql.Date.
	 */
	public ContractsPerCustomer getYoungestAndActiveContract(long customerID) throws ServerArchipelException;

	public ContractsPerCustomer getYoungestAndActiveContract(long customerID, Date date) throws ServerArchipelException;

	public void updateContractsPerCustForReplacedPerson(long contactPersonID, long replaceContactPersonID)
			throws ServerArchipelException;

	public void updateContinueServiceForAllContracts(ContractsPerCustomer cpc) throws ServerArchipelException;
}
