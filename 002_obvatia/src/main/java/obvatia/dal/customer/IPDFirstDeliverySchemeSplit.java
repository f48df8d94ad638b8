package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of FirstDeliverySchemeSplit objects, implemented by PDFirstDeliverySchemeSplit.
 */
public interface IPDFirstDeliverySchemeSplit extends IPersistenceDelegate<FirstDeliverySchemeSplit> {

	/** @return the delivery splits of the scheme, by sequence */
	ArrayList<FirstDeliverySchemeSplit> loadAll(long firstDeliverySchemeID) throws ServerArchipelException;

	/** stores the scheme's delivery splits as the scheme holds them, when it holds them: new ones are added, the others changed, the rest removed */
	void storeAll(FirstDeliveryScheme scheme) throws ServerArchipelException;
}
