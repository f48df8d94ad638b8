package obvatia.exceptions;

/**
 * The database could not convert a value to a number (ORA-01722).
 */
public class InvalidNumberException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidNumberException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
