package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * User Group Per Workflow of the applicationaccess domain, as its callers use it.
 */
public class UserGroupPerWorkflow extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String groupName;

	public UserGroupPerWorkflow() {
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
