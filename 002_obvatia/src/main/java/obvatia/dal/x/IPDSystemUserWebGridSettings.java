/*
 * Adds to the generic delegate a lookup of one system user's grid settings for a component.
 */
package obvatia.dal.x;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SystemUserWebGridSettings objects.
 */
public interface IPDSystemUserWebGridSettings extends IPersistenceDelegate<SystemUserWebGridSettings> {

	public SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long sysUserProfileID, String component) throws ServerArchipelException;
}
