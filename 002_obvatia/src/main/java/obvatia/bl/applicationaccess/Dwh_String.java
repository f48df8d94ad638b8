package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Dwh_String of the applicationaccess domain, as its callers use it.
 */
public class Dwh_String extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Dwh_String() {
	}
}
