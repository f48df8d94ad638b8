/*
 * Extends IPDPOChild with customer-keyed queries: four loadAll overloads that differ in how many
 * booleans follow the customer ID, a removal by customer and special charge IDs, a yes/no check
 * and two single-charge calls.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerSpecialCharge objects, implemented by PDCustomerSpecialCharge.
 */
public interface IPDCustomerSpecialCharge extends IPDPOChild<CustomerSpecialCharge> {

	/**
	 * Java picks among the loadAll overloads by argument count at compile time, so adding or
	 * dropping one boolean silently calls a different overload.
	 */
	public ArrayList loadAll(long customerID, boolean flag, boolean flag2, boolean flag3)
			throws ServerArchipelException;

	public ArrayList loadAll(long customerID, boolean withTurnoverGroups) throws ServerArchipelException;

	public ArrayList loadAll(long customerID, boolean flag, boolean onlyPerWeight) throws ServerArchipelException;

	public void removeRecordsAndConnectedCharges(long customer_id, long specialcharge_id)
			throws ServerArchipelException;

	public ArrayList loadAll(long customerID, boolean flag, boolean flag2, boolean flag3, boolean flag4)
			throws ServerArchipelException;

	public boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException;

	public void loadCustomerSpecialCharge(CustomerSpecialCharge csc, boolean withTurnoverGroups) throws ServerArchipelException;

	/**
	 * It has no public modifier, but interface methods are implicitly public, so it is as visible
	 * as the others.
	 */
	CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerID, String invoiceLineCode) throws ServerArchipelException;
}
