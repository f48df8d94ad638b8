package obvatia.forms;

import java.io.Serializable;

/**
 * A user session as the server window shows it: user name, session, whether the user has a
 * single task licence, and the workstation.
 */
public class UserUI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final long sessionID;
	private final boolean singleTask;
	private String workstation;

	public UserUI(String name, long sessionID, boolean singleTask, String workstation) {
		this.name = name;
		this.sessionID = sessionID;
		this.singleTask = singleTask;
		this.workstation = workstation;
	}

	public String getName() {
		return name;
	}

	public long getSessionID() {
		return sessionID;
	}

	public boolean isSingleTaskUser() {
		return singleTask;
	}

	public String getWorkstation() {
		return workstation;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}
}
