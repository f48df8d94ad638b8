package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown when a locker already exists, by service
 * methods that declare ServerArchipelException.
 */
public class LockerAlreadyExistsException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/** the locker is already stored: cause is the unique constraint that the store broke */
	public LockerAlreadyExistsException(Throwable cause) {
		super(cause.getMessage());
		initCause(cause);
	}
}
