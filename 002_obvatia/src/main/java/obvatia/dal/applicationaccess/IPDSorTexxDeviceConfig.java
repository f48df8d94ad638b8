/*
 * Generic delegate for SorTexxDeviceConfig with a lookup by workstation and a list of workstations
 * not yet linked.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of SorTexxDeviceConfig objects.
 */
public interface IPDSorTexxDeviceConfig extends IPersistenceDelegate<SorTexxDeviceConfig> {

	/**
	 * One config ID is passed to exclude, and loadDetails is passed as a flag.
	 */
	public SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId, boolean loadDetails) throws ServerArchipelException;

	/**
	 * Takes a config ID to except and a plant ID, and returns a typed List of Workstation.
	 */
	public List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId) throws ServerArchipelException;
}
