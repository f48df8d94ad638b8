/*
 * Declares data access for washing processes with one extra lookup.
 */
package obvatia.dal.product;

import obvatia.bl.product.WashingProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WashingProcess objects.
 */
public interface IPDWashingProcess extends IPersistenceDelegate<WashingProcess> {

	/**
	 * Selects one washing process from a customer, product and size definition ID triple.
	 */
	WashingProcess getWashingProcesForOutscan(long customerID, long productID, long sizeDefinitionID)
			throws ServerArchipelException;
}
