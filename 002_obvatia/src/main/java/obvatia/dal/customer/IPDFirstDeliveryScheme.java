package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of FirstDeliveryScheme objects, implemented by PDFirstDeliveryScheme.
 */
public interface IPDFirstDeliveryScheme extends IPersistenceDelegate<FirstDeliveryScheme> {

	Object getAllFirstDeliverySchemesForRA(long arg0) throws ServerArchipelException;
}
