/*
 * Links one access rights list to a system user and a user group, carrying a one-character dbFlag
 * beside them; each owner has its own setter and nothing here requires that either is set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class UserAccessRightsList extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private AccessRightsList arl;
	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private SysUserProfile systemUser;
	private UserGroup userGroup;

	public UserAccessRightsList() {
	}

	public AccessRightsList getArl() {
		return arl;
	}

	public void setArl(AccessRightsList arl) {
		this.arl = arl;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setSystemUser(SysUserProfile systemUser) {
		this.systemUser = systemUser;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public SysUserProfile getSystemUser() {
		return systemUser;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}
}
