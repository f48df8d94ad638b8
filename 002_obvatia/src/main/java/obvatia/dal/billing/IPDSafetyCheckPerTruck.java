package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SafetyCheckPerTruck objects, implemented by PDSafetyCheckPerTruck.
 */
public interface IPDSafetyCheckPerTruck extends IPersistenceDelegate<SafetyCheckPerTruck> {

	public void removeSafetyCheckPerTruck(long parentID, long safetyCheckID) throws ServerArchipelException;

	/** Stores the safety check of the truck. */
	public void storeSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException;
}
