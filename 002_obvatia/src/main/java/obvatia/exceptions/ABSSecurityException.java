package obvatia.exceptions;

/**
 * The caller is not allowed to use the requested function.
 */
public class ABSSecurityException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public ABSSecurityException() {
        super("");
    }
}
