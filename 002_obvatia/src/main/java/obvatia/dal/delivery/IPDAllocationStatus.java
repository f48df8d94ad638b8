/*
 * Adds to the shared IPersistenceDelegate methods for AllocationStatus one lookup that takes a
 * java.sql.Date and two IDs, returns a long and fails with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of AllocationStatus objects, implemented by PDAllocationStatus.
 */
public interface IPDAllocationStatus extends IPersistenceDelegate<AllocationStatus> {

	public long getAllocationStatusForConsumptionPoint(Date requestedDeliveryDate, long replenishmentScheduleID, long consumptionPointID)
			throws ServerArchipelException;
}
