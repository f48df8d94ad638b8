/*
 * Declares data access for WEBUserCustomer links, the records that tie web users to customers, on
 * top of the generic IPDPOChild operations. The added methods manage the departments of a link,
 * answer yes-or-no checks by customer and web user, and list customers in LA, GA and item-dispense
 * DTO forms. Every added method throws ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.id.ItemDispenseCustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of WEBUserCustomer objects, implemented by PDWEBUserCustomer.
 */
public interface IPDWEBUserCustomer extends IPDPOChild<WEBUserCustomer> {

	/**
	 * Returns a raw ArrayList, so the element type is not checked.
	 */
	public ArrayList getAllDepartments(long webUserCustomerID) throws ServerArchipelException;

	/**
	 * Removes one department by parent id and department id; removeAllDepartments clears them all
	 * for one link id.
	 */
	public void removeDepartment(long parentID, long depID) throws ServerArchipelException;

	public void removeAllDepartments(long webUserCustomerID) throws ServerArchipelException;

	/**
	 * Keyed by web user and customer ids, not by a WEBUserCustomer id.
	 */
	public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException;

	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException;

	public ArrayList<LACustomerDTO> getWebUserCustomersForLA(long webUserID) throws ServerArchipelException;

	public ArrayList<GACustomerDTO> getWebUserCustomersForGA(long webUserID) throws ServerArchipelException;

	/**
	 * The masterAccount flag sits alongside the customer and web user ids.
	 */
	public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount)
			throws ServerArchipelException;

	public List<ItemDispenseCustomerDTO> getWebUserCustomersForItemDispense(long webUserId) throws ServerArchipelException;

	/**
	 * Keyed by customer id first, then web user id.
	 */
	public boolean isWorkorderApprovalRequired(long customerID, long webUserId) throws ServerArchipelException;
}
