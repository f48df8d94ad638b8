package obvatia.dal.delivery;

import java.sql.Timestamp;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContainerScan objects, implemented by PDContainerScan.
 */
public interface IPDContainerScan extends IPersistenceDelegate<ContainerScan> {

	long getNrOfScannedContainersByCustomer(int days, long customerID) throws ServerArchipelException;

	/** The first scan of the container after the given time, null when there is none. */
	ContainerScan getNextContainerScan(Timestamp scanTimestamp, String primaryID) throws ServerArchipelException;

	/** Sets the previous stay of the scan. */
	void updateNextContainerScan(long containerScanID, long prevStayID) throws ServerArchipelException;

	/** The latest scan of the container with its stay and previous stay. */
	ContainerScan getCurrentAndPreviousStay(String primaryID) throws ServerArchipelException;
}
