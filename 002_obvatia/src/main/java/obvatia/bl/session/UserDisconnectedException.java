package obvatia.bl.session;

/**
 * The caller's session is no longer known to the application server (logged out or timed out), so
 * the client has to log in again.
 */
public class UserDisconnectedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UserDisconnectedException(String message) {
		super(message);
	}
}
