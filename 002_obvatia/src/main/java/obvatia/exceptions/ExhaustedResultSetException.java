package obvatia.exceptions;

/**
 * A result set had no (more) rows to read.
 */
public class ExhaustedResultSetException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public ExhaustedResultSetException(String message) {
        super(message);
    }

    public ExhaustedResultSetException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
