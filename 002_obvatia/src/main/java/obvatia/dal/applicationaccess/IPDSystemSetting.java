/*
 * Declares data access for SystemSetting with filtered listing, a nested table of all settings,
 * copying and inserting settings from one plant to another, and a per-plant hours value. The copy
 * and insert methods share one signature of source plant, destination plant and a flag for path
 * settings.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Data access of SystemSetting objects, implemented by PDSystemSetting.
 */
public interface IPDSystemSetting extends IPersistenceDelegate<SystemSetting> {

	/**
	 * Filters by plant ID, group name and name; the shouldExcludeCurrentPlant flag is passed with
	 * them.
	 */
	public ArrayList<SystemSetting> getSystemSettingCollection(long plantID, String groupName, String name, boolean shouldExcludeCurrentPlant)
			throws ServerArchipelException;

	/**
	 * Returns a Hashtable keyed by Plant whose values map a String to SystemSettingMin.
	 */
	public Hashtable<Plant,Hashtable<String,SystemSettingMin>> getSystemSettingList() throws ServerArchipelException;

	/**
	 * Takes a source plant ID, a destination plant ID and an excludePathSettings flag.
	 */
	public void copySystemSettings(long sourcePlantID, long destinationPlantID, boolean excludePathSettings)
			throws ServerArchipelException;

	/**
	 * Returns an int for one plant ID.
	 */
	public int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException;

	/**
	 * Same arguments as copySystemSettings, declared as a separate method.
	 */
	public void insertSystemSettings(long sourcePlantID, long destinationPlantID, boolean excludePathSettings)
			throws ServerArchipelException;
}
