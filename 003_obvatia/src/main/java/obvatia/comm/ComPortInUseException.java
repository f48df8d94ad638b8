package obvatia.comm;

/**
 * Thrown when the serial port that a device is configured on is already opened.
 */
public class ComPortInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComPortInUseException(String message) {
		super(message);
	}

	public ComPortInUseException(String message, Throwable cause) {
		super(message, cause);
	}
}
