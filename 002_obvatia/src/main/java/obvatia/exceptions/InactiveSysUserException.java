/*
 * The no-argument form passes an empty message; the other passes its message to the base class
 * unchanged.
 */
package obvatia.exceptions;

/**
 * The system user is not active.
 */
public class InactiveSysUserException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InactiveSysUserException() {
        super("");
    }

    public InactiveSysUserException(String message) {
        super(message);
    }
}
