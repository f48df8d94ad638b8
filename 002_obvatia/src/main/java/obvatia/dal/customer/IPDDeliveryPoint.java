package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.billing.RouteTransaction;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DeliveryPoint objects, implemented by PDDeliveryPoint.
 */
public interface IPDDeliveryPoint extends IPDPOChild<DeliveryPoint> {

	public long existsDeliveryPoint(long customerID, String code) throws ServerArchipelException;

	public boolean existsDeliveryPointForDistributionPoints(long deliveryPointID, long customerID, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo)
			throws ServerArchipelException;

	public Address getDeliveryPointAddressCoordinates(long deliveryPointID) throws ServerArchipelException;

	public DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointID) throws ServerArchipelException;

	public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(long custID) throws ServerArchipelException;

	public DeliveryPoint getDeliveryPointForWearerEmployment(long pWearerEmploymentID) throws ServerArchipelException;

	public DeliveryPoint getDeliveryPointWithDeliveryAddressDetails(long idDelPointID) throws ServerArchipelException;

}
