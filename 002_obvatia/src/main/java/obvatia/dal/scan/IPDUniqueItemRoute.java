/*
 * Declares the UniqueItemRoute persistence delegate. It adds route lookups, bulk updates of unique
 * items when stops are cancelled or moved, and delivery-date determination in variants named
 * Clean, Soil and PWBSoil. Several operations come in pairs that take either one stop ID or a raw
 * list of stops. loadInfo takes a caller-supplied PreparedStatement and throws plain Exception,
 * while the other methods throw ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Data access of UniqueItemRoute objects, implemented by PDUniqueItemRoute.
 */
public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute> {

	public void loadInfo(PreparedStatement stmt, UniqueItemRoute po) throws Exception;

	public void createOrStoreInscan(UniqueItemRoute uniqueitemroute) throws ServerArchipelException;

	public UniqueItemRoute getUniqueItemRouteLastOutRoute(UniqueItemRoute uir, long uiID) throws ServerArchipelException;

	/**
	 * The single-stop and list forms share their last five parameters: the planned out route, stop
	 * and date, and whether that date is updated.
	 */
	public void updateUniqueItemsForCancelOrMoveStop(long stopID, boolean isMoveStop, long plannedOutRouteId, long plannedOutStopId, Date plannedOutDate, boolean updatePlannedOutDate)
			throws ServerArchipelException;

	public void updateUniqueItemsForCancelOrMoveStop(ArrayList stopList, boolean isMoveStop, long plannedOutRouteId, long plannedOutStopId, Date plannedOutDate, boolean updatePlannedOutDate)
			throws ServerArchipelException;

	public void updateUniqueItemsForMoveStop(long oldLastOutStopID, long packingNoteId, long newLastOutRouteId, long newLastOutStopId, java.sql.Date newLastOutDate)
			throws ServerArchipelException;

	public void updateUniqueItemsForMoveStop(ArrayList stopList, long packingNoteId, long newLastOutRouteId, long newLastOutStopId, java.sql.Date newLastOutDate)
			throws ServerArchipelException;

	/**
	 * Only the Clean variant takes fillLast. The two Soil overloads differ by a trailing
	 * fillOnlyPlannedOutDate flag, and the PWBSoil form has no param_typeofmerch or param_plpc_id.
	 */
	public UniqueItemRoute determineDeliveryDateRouteClean(long param_plant_id, long param_customer_id, long param_delpoint_id, long param_department_id, int param_typeofmerch, Date param_date, long param_plpc_id, long param_distributionpoint_id, String param_log, boolean fillLast)
			throws ServerArchipelException;

	public UniqueItemRoute determineDeliveryDateRouteSoil(long param_plant_id, long param_customer_id, long param_delpoint_id, long param_department_id, int param_typeofmerch, Date param_date, long param_plpc_id, long param_distributionpoint_id, String param_log)
			throws ServerArchipelException;

	public UniqueItemRoute determineDeliveryDateRouteSoil(long param_plant_id, long param_customer_id, long param_delpoint_id, long param_department_id, int param_typeofmerch, Date param_date, long param_plpc_id, long param_distributionpoint_id, String param_log, boolean fillOnlyPlannedOutDate)
			throws ServerArchipelException;

	public UniqueItemRoute determineDeliveryDatePWBSoil(long param_plant_id, long param_customer_id, long param_delpoint_id, long param_department_id, Date param_date, long param_distributionpoint_id, String param_log, boolean fillOnlyPlannedOutDate)
			throws ServerArchipelException;

	public boolean existsUniqueItemRouteForUI(long uniqueItemID) throws ServerArchipelException;

	public UniqueItemRoute getReturnRouteInfoForPickUpDateAndDistributionPoint(long plantID, java.sql.Date lastInDate, long distributionPointID)
			throws ServerArchipelException;
}
