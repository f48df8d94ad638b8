package obvatia.comm;

/**
 * Thrown when the serial port that a device is configured on does not exist.
 */
public class ComPortNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComPortNotFoundException(String message) {
		super(message);
	}

	public ComPortNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
