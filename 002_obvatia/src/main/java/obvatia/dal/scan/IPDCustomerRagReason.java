/*
 * Declares storage operations linking customers to rag reasons: a customer list as DTOs, bulk
 * update, and deletion by customer and rag reason IDs.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.CustomerRagReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOCustomerForRagReason;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CustomerRagReason objects, implemented by PDCustomerRagReason.
 */
public interface IPDCustomerRagReason extends IPersistenceDelegate<CustomerRagReason> {

	public ArrayList<DTOCustomerForRagReason> getAllCustomersForRagReason(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so the compiler does not check what the list holds.
	 */
	public void updateCustomerRagReasons(ArrayList customerRagReasons) throws ServerArchipelException;

	public void deleteCustomerRagReasons(long customerID, long ragReasonID) throws ServerArchipelException;
}
