/*
 * Signals a violated unique or primary key constraint; the two-argument form passes false, so the
 * error counts as not yet written to the database log.
 */
package obvatia.exceptions;

/**
 * A unique or primary key constraint was violated.
 */
public class UniqueConstrainedException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public UniqueConstrainedException(String message, String originalMessage) {
        super(message, originalMessage);
    }

    public UniqueConstrainedException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
