/*
 * Declares storage operations for CustomerReason records keyed by customer and reason code,
 * including customer lookups, bulk updates and deletion; every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.CustomerReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDCustomerReasonCode.
 */
public interface IPDCustomerReasonCode extends IPersistenceDelegate<CustomerReason> {

	public ArrayList<CustomerReason> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns full Customer objects, where the rag reason counterpart returns DTOs.
	 */
	public ArrayList<Customer> getAllCustomersForReasonCode(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, unchecked by the compiler.
	 */
	public void updateCustomerReasonCodes(ArrayList customerReasonCodes) throws ServerArchipelException;

	public void deleteCustomerReasonCodes(long customerID, long reasonCodeID) throws ServerArchipelException;
}
