package obvatia.exceptions;

/**
 * The user is not a system administrator.
 */
public class SysAdminException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public SysAdminException(String message) {
        super(message);
    }
}
