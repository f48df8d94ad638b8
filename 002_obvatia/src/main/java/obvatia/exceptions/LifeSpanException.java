package obvatia.exceptions;

/**
 * Another record already covers the life span.
 */
public class LifeSpanException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public LifeSpanException(String message, String originalMessage) {
        super(message, originalMessage);
    }
}
