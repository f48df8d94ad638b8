/*
 * Declares persistence typed on the PersistentObject base, adding one query by weighing category
 * and customer.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDWCPCSpecialCharge.
 */
public interface IPDWCPCSpecialCharge extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Returns a raw ArrayList, so callers cast its elements.
	 */
	public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID)
			throws ServerArchipelException;
}
