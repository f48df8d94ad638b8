/*
 * Declares the SpecialCharge persistence contract by adding four queries to
 * IPersistenceDelegate<SpecialCharge>, each of which throws ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SpecialCharge objects, implemented by PDSpecialCharge.
 */
public interface IPDSpecialCharge extends IPersistenceDelegate<SpecialCharge> {

	/**
	 * Returns a raw ArrayList keyed by productGroupID and finMethodID, so the implementation sets
	 * the element type and callers cast.
	 */
	public ArrayList getAllPGFMSpecialCharges(long productGroupID, long finMethodID) throws ServerArchipelException;

	/**
	 * Returns a count as a long rather than a list.
	 */
	public long getNoOfCustGDefTaxChangedForSpecialCharge(long specialChargeID, long newTaxID)
			throws ServerArchipelException;

	public ArrayList getAllSpecialChargesForClientInvoiceCategory() throws ServerArchipelException;

	/**
	 * Only this query is typed ArrayList<SpecialCharge>, while the other two leave their elements
	 * unchecked.
	 */
	public ArrayList<SpecialCharge> getAllSpecialChargesForSpecialChargeControl(long customerID)
			throws ServerArchipelException;
}
