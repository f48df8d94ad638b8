package obvatia.bl.applicationaccess;


/**
 * An access rights list given to a user group; it is handled as a user's one.
 */
public class UserGroupAccessRightsList extends UserAccessRightsList {

	private static final long serialVersionUID = 1L;


	public UserGroupAccessRightsList() {
	}
}
