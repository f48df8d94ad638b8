/*
 * Signals a missing sequence, carrying the user message and the technical database text; without
 * the flag the error counts as not logged to the database.
 */
package obvatia.exceptions;

/**
 * A sequence does not exist (ORA-02289).
 */
public class SequenceNotFound extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public SequenceNotFound(String message, String originalMessage) {
        super(message, originalMessage);
    }

    public SequenceNotFound(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
