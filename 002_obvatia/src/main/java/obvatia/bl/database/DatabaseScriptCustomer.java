package obvatia.bl.database;

import obvatia.bl.PersistentObject;

/**
 * Database Script Customer of the database domain, as its callers use it.
 */
public class DatabaseScriptCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DatabaseScriptCustomer() {
	}
}
