package obvatia.ldap;

/**
 * Gives the connections to the LDAP directory.
 */
public class LDAPConnectionFactory {

    public LDAPConnection getLDAPConnection() {
        return new LDAPConnection();
    }
}
