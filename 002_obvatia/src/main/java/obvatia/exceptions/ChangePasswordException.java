package obvatia.exceptions;

/**
 * The password must be changed, or changing it failed. The error type tells which case it is
 * (e.g. 1 the password expires soon, 7 it must be changed now, 8 it has expired).
 */
public class ChangePasswordException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private int numberOfExpirationDays;

    private final int errorType;

    public ChangePasswordException(int errorType) {
        this(errorType, "");
    }

    public ChangePasswordException(int errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setNumberOfExpirationDays(int numberOfExpirationDays) {
        this.numberOfExpirationDays = numberOfExpirationDays;
    }
}
