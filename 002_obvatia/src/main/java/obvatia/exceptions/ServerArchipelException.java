package obvatia.exceptions;

/**
 * Base of the application's exceptions (unchecked: the clients call many server methods without catching it). Besides the message shown to the user it carries
 * the original (technical) message, e.g. the database error text, and whether the error was already
 * written to the database log. It travels over RMI, so it stays serializable.
 */
public class ServerArchipelException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private String originalMessage;
    private final boolean messageLoggedToDb;

    /**
     * The message is also the original message.
     */
    public ServerArchipelException(String message) {
        this(message, message, false);
    }

    public ServerArchipelException(String message, String originalMessage) {
        this(message, originalMessage, false);
    }

    public ServerArchipelException(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message);
        this.originalMessage = originalMessage;
        this.messageLoggedToDb = messageLoggedToDb;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    public boolean isMessageLoggedToDb() {
        return messageLoggedToDb;
    }
}
