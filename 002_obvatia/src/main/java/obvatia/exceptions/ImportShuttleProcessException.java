package obvatia.exceptions;

/**
 * An import line of the shuttle process failed. Exception type 2 marks a line that was processed with a warning.
 */
public class ImportShuttleProcessException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int exceptionType;

    public ImportShuttleProcessException(String message) {
        this(message, 0);
    }

    public ImportShuttleProcessException(String message, int exceptionType) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
