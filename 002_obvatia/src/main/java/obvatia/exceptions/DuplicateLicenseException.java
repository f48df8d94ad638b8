package obvatia.exceptions;

/**
 * The uploaded license is already stored; the message is the license file name.
 */
public class DuplicateLicenseException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public DuplicateLicenseException(String message) {
        super(message);
    }
}
