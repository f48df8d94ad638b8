/*
 * Holds a named setting group as a persistent object with an access flag and a password; two
 * groups are equal when their names are.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class SettingGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean absAccesOnly;
	private String groupName;
	private String password;

	public SettingGroup() {
	}

	public SettingGroup(String groupName) {
		this.groupName = groupName;
	}

	public void setABSAccesOnly(boolean absAccesOnly) {
		this.absAccesOnly = absAccesOnly;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Groups are told apart by their name, their key. */
	@Override
	public boolean equals(Object obj) {
		// Any id kept by PersistentObject plays no part, and two groups that both lack a name are
		// equal.
		return obj instanceof SettingGroup && java.util.Objects.equals(groupName, ((SettingGroup) obj).groupName);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal names give equal hashes, and a null name hashes to 0.
		return java.util.Objects.hashCode(groupName);
	}
}
