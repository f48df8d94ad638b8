package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * The session is locked by a running job (such as an invoice run), so its business unit or
 * language cannot be changed now.
 */
public class SessionLockedException extends ServerArchipelException {
	private static final long serialVersionUID = 1L;

	public SessionLockedException(String message) {
		super(message);
	}
}
