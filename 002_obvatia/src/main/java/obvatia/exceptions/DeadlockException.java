/*
 * Adds no state; message, original message and the logged-to-database flag go straight to the base
 * class.
 */
package obvatia.exceptions;

/**
 * The database detected a deadlock (ORA-00060).
 */
public class DeadlockException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public DeadlockException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
