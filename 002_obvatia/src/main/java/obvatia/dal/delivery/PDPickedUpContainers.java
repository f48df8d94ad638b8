package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PickedUpContainers;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PickedUpContainers.
 */
@Repository
public class PDPickedUpContainers implements IPDPickedUpContainers {


	@Override
	public List<PickedUpContainers> findContainersForCustomer(RouteControl routeControl, Customer customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<PickedUpContainers> findContainersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<PickedUpContainers> findContainerPickupToAddToRouteControl(RouteControl routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void create(PickedUpContainers p) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
