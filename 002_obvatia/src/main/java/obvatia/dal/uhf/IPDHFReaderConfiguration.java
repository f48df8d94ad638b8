/*
 * Adds workstation-based data access for HF reader configurations to the inherited persistence
 * calls: finding the configuration of a workstation and storing the one a workstation holds.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of HFReaderConfiguration objects.
 */
public interface IPDHFReaderConfiguration extends IPersistenceDelegate<HFReaderConfiguration> {

	public HFReaderConfiguration findHFConfigurationForWorkstation(Workstation workstation) throws ServerArchipelException;

	public void updateHFConfigurationForWorkstation(Workstation ws) throws ServerArchipelException;
}
