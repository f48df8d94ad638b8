/*
 * Passes message, original message and whether the message was already logged to the database up
 * to the base class.
 */
package obvatia.exceptions;

/**
 * The database connection was closed.
 */
public class DbConnectionClose extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public DbConnectionClose(int sqlErrorCode, String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
