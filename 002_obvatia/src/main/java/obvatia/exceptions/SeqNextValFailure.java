package obvatia.exceptions;

/**
 * A sequence could not give its next value (ORA-08004).
 */
public class SeqNextValFailure extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public SeqNextValFailure(String message, String originalMessage) {
        super(message, originalMessage);
    }

    public SeqNextValFailure(String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
    }
}
