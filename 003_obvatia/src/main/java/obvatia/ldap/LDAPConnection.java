package obvatia.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A connection to an LDAP directory through JNDI, with a simple bind.
 */
public class LDAPConnection {

    private static final int LDAPS_PORT = 636;
    private static final String CONNECT_TIMEOUT_MS = "10000";

    /**
     * Binds to the directory as the given user and closes the connection again.
     *
     * @param hostAndPort "host:port"; port 636 is reached over LDAPS
     * @param userName the user; taken as it is when it is already a DN, "user@domain" or
     *        "DOMAIN\\user"
     * @param rdnAttribute the attribute naming the user in its DN, e.g. "uid"
     * @param fqDomainName the fully qualified domain, e.g. "corp.example.com"
     * @param domain the short (NetBIOS) domain name, e.g. "CORP"
     * @throws LDAPException if the user name or password is empty (the directory would take
     *         that as an anonymous bind)
     * @throws NamingException if the directory cannot be reached or refuses the bind
     *         (javax.naming.AuthenticationException)
     */
    public void authenticate(String hostAndPort, String userName, String password, String rdnAttribute,
            String fqDomainName, String domain) throws LDAPException, NamingException {
        if (isBlank(userName) || isBlank(password)) {
            throw new LDAPException("The LDAP user name and password must not be empty.");
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (hostAndPort.endsWith(":" + LDAPS_PORT) ? "ldaps://" : "ldap://") + hostAndPort);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, principal(userName.trim(), rdnAttribute, fqDomainName, domain));
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put("com.sun.jndi.ldap.connect.timeout", CONNECT_TIMEOUT_MS);
        DirContext context = new InitialDirContext(env);
        context.close();
    }

    /**
     * The name to bind with: a DN "rdn=user,dc=corp,dc=example,dc=com" when an RDN attribute is
     * set and no short domain, else "user@fqdn", else "DOMAIN\\user", else the user name.
     */
    static String principal(String userName, String rdnAttribute, String fqDomainName, String domain) {
        if (userName.contains("=") || userName.contains("@") || userName.contains("\\")) {
            return userName;
        }
        if (!isBlank(rdnAttribute) && !isBlank(fqDomainName) && isBlank(domain)) {
            StringBuilder dn = new StringBuilder(rdnAttribute.trim()).append('=').append(userName);
            for (String part : fqDomainName.trim().split("\\.")) {
                dn.append(",dc=").append(part);
            }
            return dn.toString();
        }
        if (!isBlank(fqDomainName)) {
            return userName + "@" + fqDomainName.trim();
        }
        if (!isBlank(domain)) {
            return domain.trim() + "\\" + userName;
        }
        return userName;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
