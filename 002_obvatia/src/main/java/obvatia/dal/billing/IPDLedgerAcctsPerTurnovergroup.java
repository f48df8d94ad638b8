/*
 * Declares persistence for LedgerAcctsPerTurnovergroup objects, adding to the generic delegate a
 * lookup by three IDs and a bulk store, both working on raw lists.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LedgerAcctsPerTurnovergroup objects, implemented by PDLedgerAcctsPerTurnovergroup.
 */
public interface IPDLedgerAcctsPerTurnovergroup extends IPersistenceDelegate<LedgerAcctsPerTurnovergroup> {

	/**
	 * Country, market segment and tgID are passed together as the key; the raw ArrayList has no
	 * element type, so callers must cast each entry.
	 */
	public ArrayList loadAllSpecific(long countryID, long marketSegmentID, long tgID) throws ServerArchipelException;

	public void storeAllSpecific(ArrayList specificLedgerAccounts) throws ServerArchipelException;
}
