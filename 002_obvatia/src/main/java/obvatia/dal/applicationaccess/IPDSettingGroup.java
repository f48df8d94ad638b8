/*
 * Generic delegate for SettingGroup with one listing.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SettingGroup objects, implemented by PDSettingGroup.
 */
public interface IPDSettingGroup extends IPersistenceDelegate<SettingGroup> {

	/**
	 * Takes no arguments and returns a raw ArrayList.
	 */
	public ArrayList getSettingCollection() throws ServerArchipelException;
}
