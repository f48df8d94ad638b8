package obvatia.exceptions;

/**
 * The license file is not valid.
 */
public class InvalidLicenseException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidLicenseException(String message) {
        super(message);
    }
}
