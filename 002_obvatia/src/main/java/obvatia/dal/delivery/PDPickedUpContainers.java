/*
 * Reads and writes the PICKEDUPCONTAINERS rows that tie a stop to a distribution point and a
 * container type. It uses its own SQL through SqlHelper rather than the statement hooks of
 * PersistenceDelegate. All three finders return rows of three numeric IDs in the same order: stop,
 * distribution point, container type. The shared list method turns each row into a
 * PickedUpContainers holding ID-only Stop, DistributionPoint and ContainerType objects. create
 * writes one such triple back as a row.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.PickedUpContainers;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PickedUpContainers.
 */
@Repository
public class PDPickedUpContainers extends PersistenceDelegate<PersistentObject> implements IPDPickedUpContainers {


	/**
	 * SELECT ends on the route control placeholder, so callers append further "and" conditions and
	 * an order by, and the route control ID is always bound first.
	 */
	private static final String SELECT = "select PC.STOP_ID, PC.DISTRIBUTIONPOINT_LINK_ID, PC.CONTAINERTYPE_ID from PICKEDUPCONTAINERS PC, STOP S"
			+ " where S.STOP_ID = PC.STOP_ID and S.ROUTECONTROL_ID = ?";

	/** the containers picked up at the stops of the customer on the route control */
	@Override
	public List<PickedUpContainers> findContainersForCustomer(RouteControl routeControl, Customer customer) throws ServerArchipelException {
		// Binds the route control to the first placeholder and the customer to the second; a
		// customer with several stops on the route control gets rows for each, in stop-number
		// order.
		return list(SqlHelper.rows(SELECT + " and S.CUSTOMER_LINK_ID = ? order by S.STOPNUMBER", routeControl.getID(), customer.getID()));
	}

	@Override
	public List<PickedUpContainers> findContainersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
		// Every picked-up container on any stop of the route control, grouped by stop number.
		return list(SqlHelper.rows(SELECT + " order by S.STOPNUMBER", routeControl.getID()));
	}

	/**
	 * the containers that stand at the distribution points of the customers of the route control's stops that were
	 * neither moved out nor cancelled (status 0 or 3), each to be picked up at its customer's stop
	 */
	@Override
	public List<PickedUpContainers> findContainerPickupToAddToRouteControl(RouteControl routeControl) throws ServerArchipelException {
		// Joins each stop's customer through its departments and their distribution points to the
		// containers there. A customer with two open stops gets every container once per stop.
		// Containers with no type are skipped, since list could not turn a null third column into
		// a ContainerType. Sorting by stop number, then container ID, keeps a stop's containers
		// together.
		return list(SqlHelper.rows("select S.STOP_ID, C.DISTRIBUTIONPOINT_ID, C.CONTAINERTYPE_ID from STOP S, DEPARTMENT DEP, DISTRIBUTIONPOINT DP,"
				+ " CONTAINER C where S.ROUTECONTROL_ID = ? and S.STATUS in (0, 3) and DEP.CUSTOMER_ID = S.CUSTOMER_LINK_ID"
				+ " and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and C.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and C.CONTAINERTYPE_ID is not null"
				+ " order by S.STOPNUMBER, C.CONTAINER_ID", routeControl.getID()));
	}

	@Override
	public void create(PickedUpContainers p) throws ServerArchipelException {
		// Stop, distribution point and container type must all be set; the row has no ID column of
		// its own.
		SqlHelper.execute("insert into PICKEDUPCONTAINERS (STOP_ID, DISTRIBUTIONPOINT_LINK_ID, CONTAINERTYPE_ID) values (?, ?, ?)", p.getStop().getID(),
				p.getDistributionPoint().getID(), p.getContainerType().getID());
	}

	/**
	 * Columns are read as Number, so the IDs convert whatever numeric type the driver returns. A
	 * null column throws NullPointerException.
	 */
	private static List<PickedUpContainers> list(List<Object[]> rows) {
		List<PickedUpContainers> result = new ArrayList<PickedUpContainers>();
		for (Object[] r : rows)
			result.add(new PickedUpContainers(new Stop(((Number) r[0]).longValue()), new DistributionPoint(((Number) r[1]).longValue()),
					new ContainerType(((Number) r[2]).longValue())));
		// No rows give an empty list, not null.
		return result;
	}

	/**
	 * The generic PersistenceDelegate hooks are not used by this delegate; any call through them
	 * throws UnsupportedOperationException.
	 */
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

	/**
	 * Selection criteria are not supported; callers use the finders above.
	 */
	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPickedUpContainers reads and writes with its own queries");
	}
}
