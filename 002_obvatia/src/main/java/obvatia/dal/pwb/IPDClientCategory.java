/*
 * Declares ClientCategory data access: the inherited operations plus one lookup that returns a
 * Boolean array for a customer, a client category and an onlyActive flag.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ClientCategory objects.
 */
public interface IPDClientCategory extends IPersistenceDelegate<ClientCategory> {

	public Boolean[] getAllUsedForOptionSelectedPerClientCategory(long customerID, long clientCategoryID, boolean onlyActive) throws ServerArchipelException;
}
