package obvatia.exceptions;

/**
 * The system user or password is not valid, or the user may not log in.
 */
public class InvalidSysUserException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidSysUserException() {
        super("");
    }

    public InvalidSysUserException(String message) {
        super(message);
    }
}
