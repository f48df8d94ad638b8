package obvatia.bl.ldap;

import obvatia.bl.PersistentObject;

/**
 * The settings of the LDAP directory that users can sign in with: its server, domain and the
 * account the application binds with.
 */
public class LDAPSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String loginType;
	private String ldapType;
	private String hostname;
	private int portnumber;
	private String domain;
	private String fqDomainName;
	private String groupSearchName;
	private String rdnAttribute;
	private String bindUsername;
	private String bindPassword;

	public LDAPSettings() {
	}

	/** @return how users sign in with LDAP */
	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/** @return the kind of directory server */
	public String getLDAPType() {
		return ldapType;
	}

	public void setLDAPType(String ldapType) {
		this.ldapType = ldapType;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPortnumber() {
		return portnumber;
	}

	public void setPortnumber(int portnumber) {
		this.portnumber = portnumber;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/** @return the fully qualified domain name */
	public String getFqDomainName() {
		return fqDomainName;
	}

	public void setFqDomainName(String fqDomainName) {
		this.fqDomainName = fqDomainName;
	}

	public String getGroupSearchName() {
		return groupSearchName;
	}

	public void setGroupSearchName(String groupSearchName) {
		this.groupSearchName = groupSearchName;
	}

	/** @return the attribute of the relative distinguished name of a user */
	public String getRdnAttribute() {
		return rdnAttribute;
	}

	public void setRdnAttribute(String rdnAttribute) {
		this.rdnAttribute = rdnAttribute;
	}

	public String getBindUsername() {
		return bindUsername;
	}

	public void setBindUsername(String bindUsername) {
		this.bindUsername = bindUsername;
	}

	public String getBindPassword() {
		return bindPassword;
	}

	public void setBindPassword(String bindPassword) {
		this.bindPassword = bindPassword;
	}
}
