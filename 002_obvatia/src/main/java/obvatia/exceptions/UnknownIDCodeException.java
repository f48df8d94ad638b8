package obvatia.exceptions;

/**
 * The ID code is not known.
 */
public class UnknownIDCodeException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public UnknownIDCodeException(String message) {
        super(message);
    }
}
