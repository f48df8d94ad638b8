package obvatia.comm;

/**
 * Thrown when a workstation has no serial device of the type asked for.
 */
public class BarCodeReaderNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public BarCodeReaderNotFoundException(String message) {
		super(message);
	}

	public BarCodeReaderNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
