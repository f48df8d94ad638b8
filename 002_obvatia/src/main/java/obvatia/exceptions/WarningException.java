package obvatia.exceptions;

/**
 * A condition the user is warned about, e.g. a search that finds nothing under the current filters.
 */
public class WarningException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public WarningException(String message, String originalMessage) {
        this(message, originalMessage, 0);
    }

    /**
     * @param reason the code of the reason found, e.g. why no employee matched
     */
    public WarningException(String message, String originalMessage, int reason) {
        super(message, originalMessage);
    }
}
