/*
 * Holds a client's view of its server session as a plain serializable value. Three parts are fixed
 * when it is built, and the user profile, business unit and language can be replaced later through
 * setters. Nothing here checks its arguments, so a null passed in is stored and handed back as it
 * is.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

/**
 * What a client keeps of its session on the server: the UUID it sends with every call, and the
 * user, business unit, language and workstation it works with.
 */
public class UserSession implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving the ID from the shape of the
	 * class, so adding or removing fields does not by itself make older serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private final long objectID;
	private final String sessionUUID;
	private SysUserProfile sysUserProfile;
	private BusinessUnit businessUnit;
	private Language currentLanguage;
	private final Workstation workstation;

	public UserSession(long objectID, String sessionUUID, SysUserProfile sysUserProfile, BusinessUnit businessUnit,
			Language currentLanguage, Workstation workstation) {
		this.objectID = objectID;
		this.sessionUUID = sessionUUID;
		this.sysUserProfile = sysUserProfile;
		this.businessUnit = businessUnit;
		this.currentLanguage = currentLanguage;
		this.workstation = workstation;
	}

	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
