package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Dwh_String of the applicationaccess domain, as its callers use it.
 */
public class Dwh_String implements Serializable {

	private static final long serialVersionUID = 1L;


	public Dwh_String() {
	}
}
