package obvatia.comm;

/**
 * Thrown when a socket connection to a device cannot be opened, written, read or closed.
 */
public class ABSSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public ABSSocketException(String message) {
		super(message);
	}

	public ABSSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
