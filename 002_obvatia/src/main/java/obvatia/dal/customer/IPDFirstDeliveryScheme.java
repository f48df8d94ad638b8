/*
 * Declares FirstDeliveryScheme persistence with one extra query returning the schemes for a plant.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of FirstDeliveryScheme objects, implemented by PDFirstDeliveryScheme.
 */
public interface IPDFirstDeliveryScheme extends IPersistenceDelegate<FirstDeliveryScheme> {

	/**
	 * Implicitly public despite lacking the modifier.
	 */
	ArrayList<FirstDeliveryScheme> getAllFirstDeliverySchemesForRA(long plantID) throws ServerArchipelException;
}
