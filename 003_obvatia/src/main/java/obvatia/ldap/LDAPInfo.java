package obvatia.ldap;

import obvatia.bl.ldap.LDAPSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * The LDAP settings of the installation, as stored on the application server.
 */
public final class LDAPInfo {

    private static final LDAPInfo instance = new LDAPInfo();

    private LDAPInfo() {
    }

    public static LDAPInfo getInstance() {
        return instance;
    }

    /**
     * Reads the settings from the server each time, so that changes made meanwhile are used.
     *
     * @throws LDAPException if they cannot be read or none are stored
     */
    public LDAPSettings getLdapSettings() throws LDAPException {
        Collection<LDAPSettings> settings;
        try {
            settings = ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .genericGetAll(new SelectionCriteria(), LDAPSettings.class);
        } catch (Exception e) {
            throw new LDAPException("Cannot read the LDAP settings: " + e.getMessage(), e);
        }
        if (settings == null || settings.isEmpty()) {
            throw new LDAPException("No LDAP settings are stored.");
        }
        return settings.iterator().next();
    }
}
