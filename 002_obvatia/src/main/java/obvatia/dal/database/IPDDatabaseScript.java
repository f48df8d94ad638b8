/*
 * Extends the generic persistence delegate of DatabaseScript with four more operations. One of
 * them runs against an invoice header with a language code and returns a raw list.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of DatabaseScript objects, implemented by PDDatabaseScript.
 */
public interface IPDDatabaseScript extends IPersistenceDelegate<DatabaseScript> {

	public int executeScript(DatabaseScript script) throws ServerArchipelException;

	public boolean validateDatabaseScript(String script) throws ServerArchipelException;

	public boolean getActiveScript(long scriptID) throws ServerArchipelException;

	public ArrayList executeInvoiceScript(DatabaseScript script, long invoiceHeaderID, String languageCode)
			throws ServerArchipelException;
}
