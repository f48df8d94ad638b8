/*
 * Adds no fields; both constructors hand their arguments to the base class, the three-argument one
 * also whether the message was already logged to the database.
 */
package obvatia.exceptions;

/**
 * A parent or child key constraint was violated.
 */
public class IntegrityConstraintException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public IntegrityConstraintException(String message, String originalMessage) {
        super(message, originalMessage);
    }

    public IntegrityConstraintException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
