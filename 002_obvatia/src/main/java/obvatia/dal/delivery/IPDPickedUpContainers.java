/*
 * Declares lookups of picked-up container records by route control, one of them narrowed to a
 * customer, plus a create method. The delegate is typed on PersistentObject, yet the finders
 * return List<PickedUpContainers> and create takes a PickedUpContainers, so these methods are the
 * typed entry points for this class.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PickedUpContainers;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of PickedUpContainers objects, implemented by PDPickedUpContainers.
 */
public interface IPDPickedUpContainers extends IPersistenceDelegate<PersistentObject> {

	public List<PickedUpContainers> findContainersForCustomer(RouteControl routeControl, Customer customer)
			throws ServerArchipelException;

	public List<PickedUpContainers> findContainersForRouteControl(RouteControl routeControl)
			throws ServerArchipelException;

	public List<PickedUpContainers> findContainerPickupToAddToRouteControl(RouteControl routeControl)
			throws ServerArchipelException;

	public void create(PickedUpContainers p) throws ServerArchipelException;
}
