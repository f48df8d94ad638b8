package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.billing.RouteTransaction;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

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

	/** The delivery points of the customers, for the route assistant's handheld. */
	public ArrayList<DeliveryPoint> getAllDeliveryPointsForRA(List<Long> customerIDList) throws ServerArchipelException;

	/** The delivery points of the customers in the transparency overview of the customer with the number (node 3). */
	public ArrayList<DeliveryPoint> getDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException;

	/** Points the delivery points' contact person at the person that replaces it. */
	public void updateDeliveryPointForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException;

	/**
	 * Writes the GPS coordinates of the transaction (string value 1 latitude, 2 longitude) to the
	 * delivery address of the delivery point, or (deliveryPointID -1) to the customer's visit address.
	 */
	public void updateGPSCoordinates(long deliveryPointID, long customerID, RouteTransaction gpsTrans) throws ServerArchipelException;
}
