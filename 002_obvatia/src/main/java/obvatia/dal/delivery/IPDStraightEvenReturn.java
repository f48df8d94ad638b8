/*
 * Declares data access for straight even return records, which its methods tie to stops, packing
 * notes, route controls and customers. Many methods update these records when a stop or packing
 * note is deleted, cancelled, moved or changes business unit. Others check for outstanding records
 * or read and write deliveries and pick-ups for a route control. Every method except
 * mixArrayListsSC throws ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of StraightEvenReturn objects, implemented by PDStraightEvenReturn.
 */
public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

	public Stop getStopMinInfo(long stopID) throws ServerArchipelException;

	public void updateRecordsForStop(long customerID, java.sql.Date date, long stopID, DeliveryPoint deliveryPoint, long rcPlantID)
			throws ServerArchipelException;

	/**
	 * The per-department variant adds a min and a max packing department code to the key of the
	 * method at 406.
	 */
	public void updateRecordsForStopPerPlantDepartment(long customerID, java.sql.Date date, long stopID, DeliveryPoint deliveryPoint, long rcPlantID, String minPackingDepartmentCode, String maxPackingDepartmentCode)
			throws ServerArchipelException;

	public void updateRecordsForDeletedStop(long stopID) throws ServerArchipelException;

	public void updateRecordsForDeletedPackingNote(long packingNoteID) throws ServerArchipelException;

	public boolean checkForOutstandingRecords(long packingNoteID) throws ServerArchipelException;

	public void updateRecordsForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * There are three overloads, and each adds one flag to the previous one: allowReasonCodeOnStop
	 * at 423, then checkOnPLPCEndDate at 426.
	 */
	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id)
			throws ServerArchipelException;

	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id, boolean allowReasonCodeOnStop)
			throws ServerArchipelException;

	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id, boolean allowReasonCodeOnStop, boolean checkOnPLPCEndDate)
			throws ServerArchipelException;

	/**
	 * This is the only method here that declares no ServerArchipelException. It takes a list of
	 * deliveries and pick-ups and a list of soil counts and returns one ArrayList.
	 */
	public ArrayList mixArrayListsSC(ArrayList deliveryAndPickUps, ArrayList soilCounts);

	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps)
			throws ServerArchipelException;

	public void updateAllPNLs(ArrayList allDeliveriesAndPickUps) throws ServerArchipelException;

	/**
	 * The ranges come as min and max pairs of customer, department and distribution point numbers,
	 * plus a pick-up date range and a status code.
	 */
	public ArrayList cleanUpPickUpQuantities(java.sql.Date fromPickUpDate, java.sql.Date toPickUpDate, long minCustomerNo, long maxCustomerNo, long minDepartmentNo, long maxDepartmentNo, long minDistributionPointNo, long maxDistributionPointNo, String statusCode)
			throws ServerArchipelException;

	/**
	 * The outstanding check has three overloads. They key by customer, by route stop and customer,
	 * or by business unit with dipID, product, size, finMethID and delivery scheme IDs.
	 */
	public boolean existsOutstandingStraightEvenReturns(long customerID) throws ServerArchipelException;

	public boolean existsOutstandingStraightEvenReturns(long routeStopID, long customerID) throws ServerArchipelException;

	public boolean existsOutstandingStraightEvenReturns(long businessUnitID, long dipID, long productID, long sizeID, long finMethID, long deliverySchemeID)
			throws ServerArchipelException;

	public void updateRecordsForMoveStop(long oldStopID, long newStopID) throws ServerArchipelException;

	public void updateRecordsForCancelStop(long stopID) throws ServerArchipelException;

	/**
	 * This overload of 448 takes a raw list of stops instead of one stop ID.
	 */
	public void updateRecordsForCancelStop(ArrayList stopList) throws ServerArchipelException;

	public void updateRecordsForChangeBU(long stopID, long fromBUID, long toBUID) throws ServerArchipelException;

	/**
	 * It takes both the new and the old delivery scheme ID plus a pick-up date, on the same
	 * business unit, dipID, product, size and finMethID key as the check at 443.
	 */
	public void updateOutstandingStraightEvenReturns(long businessUnitID, long dipID, long productID, long sizeID, long finMethID, long newDeliverySchemeID, long oldDeliverySchemeID, java.sql.Date pickUpDate)
			throws ServerArchipelException;

	public boolean existsRecordsInYearlyStop(long customerID, java.sql.Date date, DeliveryPoint deliveryPoint)
			throws ServerArchipelException;

	public long getQtyToPick(long custID, long stopID, long productID, long sizeDefID, long finMethodID, java.sql.Date invoiceDate)
			throws ServerArchipelException;

	public ArrayList getAllDeliveriesAndPickUpsForRAImport(long custID, long stopID, long productID, long sizeDefID, long finMethodID, java.sql.Date invoiceDate, int pickUpQty)
			throws ServerArchipelException;

	public boolean existsStraightEvenReturnsForRouteControl(long routeControlID) throws ServerArchipelException;

	public RouteControl getRouteControlPerStraightEvenReturn(long strID) throws ServerArchipelException;

	public ArrayList getOutstandingSERLinkedToInvoicedPNL() throws ServerArchipelException;

	public void updateStraightEvenReturnForUndeliverableStop(long stop_id) throws ServerArchipelException;
}
