/*
 * Adds one query to the generic ProductionProcessBuffer delegate, which returns the Workstation
 * objects for a parent ID as a typed list.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of ProductionProcessBuffer objects, implemented by PDProductionProcessBuffer.
 */
public interface IPDProductionProcessBuffer extends IPersistenceDelegate<ProductionProcessBuffer> {

	public List<Workstation> getScanStationsFeedingThisBuffer(long parentID) throws ServerArchipelException;
}
