/*
 * Adds an existence check and three priority-numbered PLC config lookups to the child persistence
 * delegate for WorkstationPLCConfig.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkstationPLCConfig objects.
 */
public interface IPDWorkstationPLCConfig extends IPDPOChild<WorkstationPLCConfig> {

	public boolean existsPLCConfigForWorkstation(long workstationID) throws ServerArchipelException;

	/**
	 * The three Prio lookups have identical parameters, a workstation ID and a workorder ID, and
	 * differ only in name; the interface does not fix the order in which callers try them.
	 */
	public WorkstationPLCConfig getPLCConfigForWorkorderPrio1(long workstationID, long workorderID) throws ServerArchipelException;

	public WorkstationPLCConfig getPLCConfigForWorkorderPrio2(long workstationID, long workorderID) throws ServerArchipelException;

	public WorkstationPLCConfig getPLCConfigForWorkorderPrio3(long workstationID, long workorderID) throws ServerArchipelException;
}
