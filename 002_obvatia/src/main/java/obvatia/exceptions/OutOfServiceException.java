package obvatia.exceptions;

/**
 * The requested item or stock is out of service.
 */
public class OutOfServiceException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public OutOfServiceException(String message) {
        super(message);
    }
}
