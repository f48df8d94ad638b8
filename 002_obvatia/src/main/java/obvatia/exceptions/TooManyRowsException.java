package obvatia.exceptions;

/**
 * A single-row query returned more than one row (ORA-01422).
 */
public class TooManyRowsException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public TooManyRowsException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
