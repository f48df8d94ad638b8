package obvatia.exceptions;

/**
 * The license is for another environment stage.
 */
public class InvalidEnvironmentStageException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidEnvironmentStageException(String message) {
        super(message);
    }
}
