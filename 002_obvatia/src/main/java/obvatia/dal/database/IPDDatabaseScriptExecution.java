package obvatia.dal.database;

import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DatabaseScriptExecution objects.
 */
public interface IPDDatabaseScriptExecution extends IPersistenceDelegate<DatabaseScriptExecution> {
}
