package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A user group that runs a workflow,
 * under the ID of the user group, stored with its workflow.
 */
public class UserGroupPerWorkflow extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String description;
	private String groupName;
	private char dbFlag = ' ';

	public UserGroupPerWorkflow() {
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
