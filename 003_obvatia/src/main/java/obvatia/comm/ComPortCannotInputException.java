package obvatia.comm;

/**
 * Thrown when a serial port is open but cannot take input from its device.
 */
public class ComPortCannotInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComPortCannotInputException(String message) {
		super(message);
	}

	public ComPortCannotInputException(String message, Throwable cause) {
		super(message, cause);
	}
}
