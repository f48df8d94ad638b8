/*
 * A persistent object type with no fields of its own, built through one of two constructors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class DTODBDatabaseConsistencyCheck extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DTODBDatabaseConsistencyCheck(int number, String text) {
	}

	public DTODBDatabaseConsistencyCheck(long id, String text) {
	}
}
