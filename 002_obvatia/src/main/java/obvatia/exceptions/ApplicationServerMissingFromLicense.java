package obvatia.exceptions;

/**
 * The license does not name this application server; the message lists the licensed hardware keys.
 */
public class ApplicationServerMissingFromLicense extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public ApplicationServerMissingFromLicense(String message) {
        super(message);
    }
}
