package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of FailOverProcess objects: the failover table FAILOVERPROCESS tells which
 * application server runs which plant process.
 */
public interface IPDFailOverProcess extends IPersistenceDelegate<PersistentObject> {

	/** records that the application server runs the plant process */
	void createFailOverProcess(long plantProcessID, long applicationServerID) throws ServerArchipelException;

	/** the plant process is no longer run by any server */
	void deleteFailOverProcess(long plantProcessID) throws ServerArchipelException;

	/** the application server runs no plant process any more */
	void deleteFailOverProcessesForApplicationServer(long applicationServerID) throws ServerArchipelException;

	/** stamps the records of the given plant processes run by the server with the current time */
	void updateFailOverProcesses(long applicationServerID, ArrayList<Long> plantProcessIDs) throws ServerArchipelException;

	/** @return the plant processes run by the servers of the cluster, each with its server */
	ArrayList<FailOverProcess> getAllFailOverProcesses(long appServerClusterID) throws ServerArchipelException;
}
