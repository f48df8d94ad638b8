/*
 * Holds a group name and a description with a one-character dbFlag, and can only be built with a
 * row ID, which goes to PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class UserGroupPerUserDefinedRpt extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private String description;
	private String groupName;

	public UserGroupPerUserDefinedRpt(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
