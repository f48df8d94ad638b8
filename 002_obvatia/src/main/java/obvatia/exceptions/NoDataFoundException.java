/*
 * Signals a query that found no row; the two-argument constructor passes false, so the error
 * counts as not yet written to the database log.
 */
package obvatia.exceptions;

/**
 * A query found no row (ORA-01403).
 */
public class NoDataFoundException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public NoDataFoundException(String message, String originalMessage) {
        super(message, originalMessage);
    }

    public NoDataFoundException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
