package obvatia.ldap;

/**
 * The LDAP settings cannot be had or do not allow a connection.
 */
public class LDAPException extends Exception {

    private static final long serialVersionUID = 1L;

    public LDAPException(String message) {
        super(message);
    }

    public LDAPException(String message, Throwable cause) {
        super(message, cause);
    }
}
