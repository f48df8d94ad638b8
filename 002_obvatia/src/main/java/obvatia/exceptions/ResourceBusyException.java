package obvatia.exceptions;

/**
 * A row was locked by another session (ORA-00054).
 */
public class ResourceBusyException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public ResourceBusyException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
