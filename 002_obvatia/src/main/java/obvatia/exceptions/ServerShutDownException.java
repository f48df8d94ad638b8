/*
 * Signals a shutting-down server; the error always counts as not yet written to the database log.
 */
package obvatia.exceptions;

/**
 * The server is shutting down.
 */
public class ServerShutDownException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public ServerShutDownException(String message, String originalMessage) {
        super(message, originalMessage);
    }
}
