package obvatia.dal.delivery;

import java.sql.Timestamp;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContainerScan objects, implemented by PDContainerScan.
 */
public interface IPDContainerScan extends IPersistenceDelegate<ContainerScan> {

	long getNrOfScannedContainersByCustomer(int number, long customerID) throws ServerArchipelException;
}
