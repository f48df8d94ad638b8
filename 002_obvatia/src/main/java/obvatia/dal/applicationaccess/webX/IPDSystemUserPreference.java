/*
 * Declares reading a system user's web client preferences as a map, on top of the generic
 * persistence operations of IPersistenceDelegate.
 */
package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Map;

/**
 * Data access of SystemUserPreference objects.
 */
public interface IPDSystemUserPreference extends IPersistenceDelegate<SystemUserPreference> {

	/**
	 * PDSystemUserPreference fills the map keyed by preference code, in code order.
	 */
	public Map<String,SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException;
}
