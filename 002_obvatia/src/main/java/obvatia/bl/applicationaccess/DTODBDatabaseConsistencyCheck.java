package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * DTODBDatabase Consistency Check of the applicationaccess domain, as its callers use it.
 */
public class DTODBDatabaseConsistencyCheck extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DTODBDatabaseConsistencyCheck(int number, String text) {
	}

	public DTODBDatabaseConsistencyCheck(long id, String text) {
	}
}
