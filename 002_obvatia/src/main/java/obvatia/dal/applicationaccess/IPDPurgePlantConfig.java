/*
 * Generic delegate for PurgePlantConfig with a per-plant delete, a plant list for copying, and a
 * lookup by plant and purge table.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PurgePlantConfig objects.
 */
public interface IPDPurgePlantConfig extends IPersistenceDelegate<PurgePlantConfig> {

	/**
	 * Takes only the destination plant ID and returns nothing.
	 */
	public void deleteAllConfigurationsForPlant(long destinationPlantId) throws ServerArchipelException;

	/**
	 * The given plant ID is the one left out of the returned raw ArrayList.
	 */
	public ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded) throws ServerArchipelException;

	/**
	 * A configuration is picked by the pair of destination plant ID and purge table ID.
	 */
	public PurgePlantConfig getUnique(long destinationPlantId, long purgeTableID) throws ServerArchipelException;
}
