/*
 * Signals a database division by zero, passing the user message, the technical text and the
 * logged-to-database flag straight to the base exception.
 */
package obvatia.exceptions;

/**
 * The database divided by zero (ORA-01476).
 */
public class ZeroDivideException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public ZeroDivideException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
