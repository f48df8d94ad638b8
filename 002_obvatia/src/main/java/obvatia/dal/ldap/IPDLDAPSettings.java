package obvatia.dal.ldap;

import obvatia.bl.ldap.LDAPSettings;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LDAPSettings objects, implemented by PDLDAPSettings.
 */
public interface IPDLDAPSettings extends IPersistenceDelegate<LDAPSettings> {
}
