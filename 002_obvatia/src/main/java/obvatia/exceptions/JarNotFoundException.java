package obvatia.exceptions;

/**
 * A jar that the version check needs was not found; the message is its name.
 */
public class JarNotFoundException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public JarNotFoundException(String message) {
        super(message);
    }
}
