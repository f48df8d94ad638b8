package obvatia.forms;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupDialogAccess;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

/**
 * Controlling access to various bits in dialogs according to administrative settings for current user group
 * 
 */
public class AccessController {

	private UserGroupDialogAccess userGroupDialogAccess;

	/**
	 * Initialize access controller for given dialog code
	 *
	 * @param dialogCode
	 */
	public AccessController(String dialogCode) {
		UserGroup ug = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup();
		// An empty access list is taken as not loaded, so the group is fetched again. If that
		// fails, the cached group with its empty list is used.
		if (ug.getAllUserGroupDialogAccess() == null || ug.getAllUserGroupDialogAccess().size() == 0) {
			try {
				ug = (UserGroup) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ug.getID(), UserGroup.class);
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
		}
		userGroupDialogAccess = ug.getUserGroupDialogAccessForDialogCode(dialogCode);
		// A missing entry falls back to a default UserGroupDialogAccess; what that grants depends
		// on its default field values.
		if (userGroupDialogAccess == null) {
			userGroupDialogAccess = new UserGroupDialogAccess();
		}
	}

	/**
	 *
	 * @return true if current user have full access to the dialog
	 */
	public boolean isFullAccess() {
		// A profile of 0 means full access; any other value means limited, so isLimitedAccess is
		// always the negation of this.
		return userGroupDialogAccess.getProfile() == 0; //full access
	}

	/**
	 *
	 * @return true if current user have limited access to the dialog (less than full)
	 */
	public boolean isLimitedAccess() {
		return userGroupDialogAccess.getProfile() != 0; //if limited access
	}

	/**
	 *
	 * @return true if current user can add in the given dialog
	 */
	public boolean allowAdd() {
		return userGroupDialogAccess.getButtonAdd() == 0; //nothing prohibited
	}

	/**
	 *
	 * @return true if current user can modify in the given dialog
	 */
	public boolean allowModify() {
		return userGroupDialogAccess.getButtonModify() == 0; //nothing prohibited
	}

	/**
	 *
	 * @return true if current user can delete in the given dialog
	 */
	public boolean allowDelete() {
		return userGroupDialogAccess.getButtonDelete() == 0; //nothing prohibited
	}
}
