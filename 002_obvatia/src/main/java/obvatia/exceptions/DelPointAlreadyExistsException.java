/*
 * Adds no state; message and original message go unchanged to the base class constructor.
 */
package obvatia.exceptions;

/**
 * The delivery point already exists.
 */
public class DelPointAlreadyExistsException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public DelPointAlreadyExistsException(String message, String originalMessage) {
        super(message, originalMessage);
    }
}
