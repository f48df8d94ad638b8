/*
 * Extends the child persistence delegate of DatabaseScriptCustomer with one lookup: from a
 * customer's ID to the DatabaseScript objects linked to that customer.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of DatabaseScriptCustomer objects.
 */
public interface IPDDatabaseScriptCustomer extends IPDPOChild<DatabaseScriptCustomer> {

	public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException;
}
