/*
 * Adds lookups over UniqueIdConfiguration records to the generic persistence delegate. They cover
 * overlap checks on ranges given as string minimum and maximum values, finding the configuration
 * used to generate or match an ID code, and listings per plant or business unit. Most lookups are
 * keyed by an int package type, and some also by a business unit or plant ID. Every method reports
 * failure as ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.UniqueIdConfigurationDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of UniqueIdConfiguration objects, implemented by PDUniqueIdConfiguration.
 */
public interface IPDUniqueIdConfiguration extends IPersistenceDelegate<UniqueIdConfiguration> {

	/**
	 * Takes an id, a business unit id, both bounds and a type, and returns a raw ArrayList whose
	 * element type the signature leaves open, so callers must cast its entries.
	 */
	public ArrayList checkOverlapMinMaxRanges(long id, long bu_id, String minValue, String maxValue, int type)
			throws ServerArchipelException;

	/**
	 * Takes the same id, bounds and type as checkOverlapMinMaxRanges but no business unit, and
	 * answers only yes or no.
	 */
	public boolean existsRangesOverlapForType(long id, String minValue, String maxValue, int type)
			throws ServerArchipelException;

	/**
	 * The only lookup here that takes SelectionCriteria as well as the package type.
	 */
	public boolean isSecondaryIdCodeConfigured(int packageType, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * One of three generate-configuration lookups; the BU form adds a business unit ID, and the
	 * ForDatabase form takes the same single package type.
	 */
	public UniqueIdConfiguration getGenerateConfiguration(int packageType) throws ServerArchipelException;

	/**
	 * Returns boxed Integer lengths for the given plant_id and type.
	 */
	public ArrayList<Integer> getAllDistinctIDLengths(long plant_id, int type) throws ServerArchipelException;

	/**
	 * Takes a concrete ID code together with a business unit and package type, and returns a
	 * single UniqueIdConfiguration.
	 */
	public UniqueIdConfiguration getMatchedConfigurationForIDCode(long businessUnitID, int packageType, String IDCode)
			throws ServerArchipelException;

	public UniqueIdConfiguration getGenerateConfigurationBU(int packageType, long buID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast its entries.
	 */
	public ArrayList getConfigurationForPackingAssistant(int packageType) throws ServerArchipelException;

	public boolean existsConfigurationForContainers() throws ServerArchipelException;

	public int getModeForAssignChipScan(long buID, int packageType) throws ServerArchipelException;

	public UniqueIdConfiguration getGenerateConfigurationForDatabase(int packageType) throws ServerArchipelException;

	/**
	 * Returns DTOs rather than business objects, and takes only the pack type, with no plant
	 * parameter.
	 */
	public List<UniqueIdConfigurationDTO> getConfigurationsForPlantAndPackType(int packType)
			throws ServerArchipelException;
}
