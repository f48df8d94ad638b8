package obvatia.exceptions;

/**
 * The system user is already logged in; the message is the code of the new workstation.
 */
public class SysUserAlreadyLoggedInException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public SysUserAlreadyLoggedInException(String message) {
        super(message);
    }
}
