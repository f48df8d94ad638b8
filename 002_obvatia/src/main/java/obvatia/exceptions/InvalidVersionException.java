package obvatia.exceptions;

/**
 * A component version does not match the one the server needs.
 */
public class InvalidVersionException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidVersionException(String message) {
        super(message);
    }
}
