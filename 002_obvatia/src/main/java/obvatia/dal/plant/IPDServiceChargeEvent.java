package obvatia.dal.plant;

import obvatia.bl.plant.ServiceChargeEvent;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ServiceChargeEvent objects.
 */
public interface IPDServiceChargeEvent extends IPersistenceDelegate<ServiceChargeEvent> {
}
