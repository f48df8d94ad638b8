/*
 * Declares, beyond IPersistenceDelegate on the general PersistentObject type, one method that
 * takes a PlantProcess, returns nothing and fails with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDDeliveryAverage.
 */
public interface IPDDeliveryAverage extends IPersistenceDelegate<PersistentObject> {

	public void processFillDeliveryAverage(PlantProcess plantprocess) throws ServerArchipelException;
}
