package obvatia.exceptions;

/**
 * A database tool (script run, export) failed.
 */
public class DBToolException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public DBToolException(String message, String originalMessage) {
        super(message, originalMessage);
    }
}
