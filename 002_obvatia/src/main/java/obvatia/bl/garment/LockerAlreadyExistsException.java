package obvatia.bl.garment;

/**
 * Locker Already Exists Exception of the garment domain, as its callers use it.
 */
public class LockerAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;


	public LockerAlreadyExistsException() {
	}

	/** the locker is already stored: cause is the unique constraint that the store broke */
	public LockerAlreadyExistsException(Throwable cause) {
		super(cause);
	}
}
