package obvatia.exceptions;

/**
 * The system user is locked out.
 */
public class SysUserLockedOutException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public SysUserLockedOutException(String message, String originalMessage) {
        super(message, originalMessage);
    }
}
