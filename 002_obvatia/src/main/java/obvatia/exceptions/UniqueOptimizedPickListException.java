package obvatia.exceptions;

/**
 * No optimized pick list was created; the exception type is the reason the database procedure returned.
 */
public class UniqueOptimizedPickListException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int exceptionType;

    public UniqueOptimizedPickListException(int exceptionType) {
        super("");
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
