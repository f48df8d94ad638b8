package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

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
public class PDPickedUpContainers extends PersistenceDelegate<PersistentObject> implements IPDPickedUpContainers {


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

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPickedUpContainers reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPickedUpContainers reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDPickedUpContainers reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPickedUpContainers reads and writes with its own queries");
	}
}
