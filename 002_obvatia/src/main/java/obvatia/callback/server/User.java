package obvatia.callback.server;

import obvatia.forms.UserUI;

import java.io.Serializable;

/**
 * A change of a logged-in user for the consoles of the server window: added, updated or removed.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int ADDED = 1;
	public static final int UPDATED = 2;
	public static final int REMOVED = 3;

	private final UserUI userUI;
	private final int change;

	public User(UserUI userUI, int change) {
		this.userUI = userUI;
		this.change = change;
	}

	public UserUI getUserUI() {
		return userUI;
	}

	public boolean isAdded() {
		return change == ADDED;
	}

	public boolean isUpdated() {
		return change == UPDATED;
	}

	public boolean isRemoved() {
		return change == REMOVED;
	}
}
