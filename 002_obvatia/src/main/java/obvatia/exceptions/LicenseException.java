package obvatia.exceptions;

/**
 * The license does not allow the log on.
 */
public class LicenseException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
