package obvatia.exceptions;

/**
 * Reversing a payment stopped. Exception type 1 means the NSF fee already exists.
 */
public class ReversePaymentException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int exceptionType;

    public ReversePaymentException(int exceptionType) {
        super("");
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
