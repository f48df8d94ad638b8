package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * User Group Access Rights List of the applicationaccess domain, as its callers use it.
 */
public class UserGroupAccessRightsList implements Serializable {

	private static final long serialVersionUID = 1L;


	public UserGroupAccessRightsList() {
	}
}
