package obvatia.dal.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements
		IPDRouteControl {

	private IPDEmployee		pdEmployee;
	private IPDBagTag		pdBagTag;

	/**
	 * @param createOperation
	 *            if true, then it's a creation
	 * @return the new ID on creation, otherwise 0
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation) throws Exception {
		long id = 0l;
		RouteControl routecontrol = (RouteControl) po;
		int idx = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(),
					"ROUTECONTROL");
			// On create the new ID binds to the first parameter, so every later value is shifted
			// by one compared with an update; the insert statement must list ROUTECONTROL_ID
			// first.
			stmt.setLong(idx++, id);
			po.setID(id);
		}
		// The plant is replaced by the route's plant when it is missing or when both are set and
		// their IDs differ, so the stored plant always follows the route's plant whenever the
		// route has one.
		if (routecontrol.getPlant() == null
				|| (routecontrol.getRoute().getPlant() != null
						&& routecontrol.getPlant().getID() != routecontrol
								.getRoute().getPlant().getID())) {
			routecontrol.setPlant(routecontrol.getRoute().getPlant());
			// This only holds right after the reassignment above when the route's plant is null,
			// in which case the check is false; the mismatch is reported without throwing, so the
			// save goes on.
			if (routecontrol.getRoute().getPlant() != null
					&& routecontrol.getPlant().getID() != routecontrol
							.getRoute().getPlant().getID()) {
				Exception exception = new Exception(
						"Attempt to create/update route control with a different plant than the plant of the corresponding route!");
				ExceptionHandlerServer.handle(exception, getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getName() : "null",
						" ", false, true);
			}
		}
		// From here on the binding order must match the column order of the insert and update
		// statements exactly; adding, removing or moving one bind shifts all later parameters.
		stmt.setLong(idx++, routecontrol.getRoute().getID());
		stmt.setString(idx++, routecontrol.isRouteListPrinted() ? "Y" : "N");
		stmt.setString(idx++, routecontrol.isSoilTicketPrinted() ? "Y" : "N");
		stmt.setInt(idx++, routecontrol.getInvoicesGenStatus());
		stmt.setInt(idx++, routecontrol.getSoilcountstatus());
		stmt.setInt(idx++, routecontrol.getSettlementstatus());
		stmt.setInt(idx++, routecontrol.getPackingstatus());
		stmt.setDate(idx++, routecontrol.getOriginalDrivingDate());
		stmt.setDate(idx++, routecontrol.getDrivingDate());
		Route route = routecontrol.getRoute();
		if (routecontrol.getDriver() != null) {
			// A driver with a negative ID or no positive employee number is reloaded from the
			// database by this route control's ID; on create that ID was just assigned, so nothing
			// stored can be found yet.
			if (routecontrol.getDriver().getID() < 0
					|| routecontrol.getDriver().getEmployeeNumber() <= 0) {
				Employee driver = pdEmployee.getRCDriver(
						Transaction.getConnection(), routecontrol.getID());
				if (driver != null) {
					routecontrol.getDriver().setID(driver.getID());
					routecontrol.getDriver().setEmployeeNumber(
							driver.getEmployeeNumber());
				}
			}
			stmt.setLong(idx++, routecontrol.getDriver().getEmployeeNumber());
		} else if (route != null && route.getDriver() != null) {
			stmt.setLong(idx++, route.getDriver().getEmployeeNumber());
			ExceptionHandlerServer.addToLog(ABSUtil.getPrintStackTrace(0, -1));
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		// The packing day falls back to the route's packing day, and to NULL when neither is set.
		if (routecontrol.getPackingDay() == null) {
			if (route != null && route.getPackingDay() != null) {
				stmt.setLong(idx++, route.getPackingDay().getID());
			} else {
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			}
		} else {
			stmt.setLong(idx++, routecontrol.getPackingDay().getID());
		}
		stmt.setDouble(idx++, routecontrol.getOverageAmount());
		stmt.setDouble(idx++, routecontrol.getVoucherAmount());
		stmt.setDouble(idx++, routecontrol.getTotalCashCollected());
		stmt.setDouble(idx++, routecontrol.getTotalCodDelayed());
		stmt.setDouble(idx++, routecontrol.getTotalCodPayThisAmnt());
		stmt.setDouble(idx++, routecontrol.getTotalCodUndelivered());
		stmt.setDouble(idx++, routecontrol.getTotalCodPlusAdj());
		stmt.setDouble(idx++, routecontrol.getTotalCodMinusAdj());
		stmt.setDouble(idx++, routecontrol.getTotalCodPreBilled());
		stmt.setDouble(idx++, routecontrol.getTotalChargeCollections());
		stmt.setDouble(idx++, routecontrol.getTotalChargePayThisAmnt());
		stmt.setDouble(idx++, routecontrol.getTotalChargeUndelivered());
		stmt.setDouble(idx++, routecontrol.getTotalChargePlusAdj());
		stmt.setDouble(idx++, routecontrol.getTotalChargeMinusAdj());
		stmt.setDouble(idx++, routecontrol.getTotalChargePreBilled());
		if (routecontrol.getReturnTime() == null) {
			stmt.setNull(idx++, java.sql.Types.TIME);
		} else {
			stmt.setTime(idx++, routecontrol.getReturnTime());
		}
		stmt.setDate(idx++, routecontrol.getReturnDate());
		if (routecontrol.getStartTime() == null) {
			stmt.setNull(idx++, java.sql.Types.TIME);
		} else {
			stmt.setTime(idx++, routecontrol.getStartTime());
		}
		// An empty or missing loading dock falls back to the route's dock; only a non-empty route
		// dock leaves a stack trace in the log.
		if ((routecontrol.getLoadingDock() == null || routecontrol
				.getLoadingDock().isEmpty()) && route != null && route.getLoadingDock() != null) {
			stmt.setString(idx++, route.getLoadingDock());
			if (!route.getLoadingDock().isEmpty())
				ExceptionHandlerServer
						.addToLog(ABSUtil.getPrintStackTrace(0, -1));
		} else {
			stmt.setString(idx++, routecontrol.getLoadingDock());
		}
		// The packing deadline falls back to the route's deadline, which is logged with the call
		// stack the same way the other fallbacks are.
		if (routecontrol.getPackingDeadline() == null) {
			if (route != null && route.getPackingDeadLine() != null) {
				stmt.setTime(idx++, route.getPackingDeadLine());
				ExceptionHandlerServer
						.addToLog(ABSUtil.getPrintStackTrace(0, -1));
			} else {
				stmt.setNull(idx++, java.sql.Types.TIME);
			}
		} else {
			stmt.setTime(idx++, routecontrol.getPackingDeadline());
		}
		// The truck is written as its code, falling back to the route's truck and finally to an
		// empty string, not NULL.
		if (routecontrol.getTruck() != null) {
			stmt.setString(idx++, routecontrol.getTruck().getCode());
		} else if (route != null && route.getTruck() != null) {
			stmt.setString(idx++, route.getTruck().getCode());
			ExceptionHandlerServer
					.addToLog(ABSUtil.getPrintStackTrace(0, -1));
		} else {
			stmt.setString(idx++, "");
		}
		// This depends on the plant fix-up above; if both the route control and its route have no
		// plant, this line throws a NullPointerException.
		stmt.setLong(idx++, routecontrol.getPlant().getID());
		stmt.setLong(idx++, sysUserID);
		// The row timestamp is always the server's current time, whatever the object carries.
		stmt.setTimestamp(idx++, new Timestamp(System
				.currentTimeMillis()));
		if (routecontrol.getARBalance() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, routecontrol.getARBalance().getID());
		}

		stmt.setInt(idx++, routecontrol.getPocketPCStatus());

		stmt.setDouble(idx++, routecontrol.getStartMileage());
		stmt.setDouble(idx++, routecontrol.getEndMileage());
		stmt.setInt(idx++, routecontrol.getStraightEvenReturnStatus());

		stmt.setString(idx++, routecontrol.isRouteSettlementPrinted() ? "Y"
				: "N");
		stmt.setString(idx++, routecontrol.isActiveStockCompleted() ? "Y"
				: "N");
		stmt.setString(idx++, routecontrol.isBulkPutUpRouteCompleted() ? "Y"
				: "N");

		stmt.setString(idx++, routecontrol.getSafetyRemarks());

		stmt.setInt(idx++, routecontrol.getOptimizingStatus());

		if (routecontrol.getExportDate() != null) {
			stmt.setDate(idx++, routecontrol.getExportDate());
		} else {
			stmt.setNull(idx++, java.sql.Types.DATE);
		}

		stmt.setString(idx++, routecontrol.isTruckReloadCalculated() ? "Y"
				: "N");

		stmt.setInt(idx++, routecontrol.getSortingStatus());
		stmt.setString(idx++, routecontrol.isDeliveryNotesPrinted() ? "Y"
				: "N");

		stmt.setInt(idx++, routecontrol.getScrutinyStatus());

		stmt.setInt(idx++, routecontrol.getPackingNoteGeneration());

		stmt.setInt(idx++, routecontrol.getNoOfConnectedUsers());

		if (routecontrol.getCollectWorkstation() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, routecontrol.getCollectWorkstation().getID());
		}

		stmt.setDouble(idx++, routecontrol.getExpenseparking());
		stmt.setDouble(idx++, routecontrol.getExpensetolls());
		stmt.setDouble(idx++, routecontrol.getExpensefuel());
		stmt.setDouble(idx++, routecontrol.getExpenserepair());
		stmt.setDouble(idx++, routecontrol.getExpensefood());
		stmt.setDouble(idx++, routecontrol.getExpenselodging());

		stmt.setInt(idx++, routecontrol.getRaandroidversion());

		stmt.setInt(idx++, routecontrol.getEmailStatusCNTUsageRPT());

		// Lock workstation and lock timestamp are bound only on create, so the update statement
		// must leave out both columns. A workstation ID of zero or less is stored as NULL.
		if (createOperation) {
			if (routecontrol.getLockWorkstationID() > 0) {
				stmt.setLong(idx++, routecontrol.getLockWorkstationID());
			} else {
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			}
			if (routecontrol.getLockTimestamp() != null) {
				stmt.setTimestamp(idx++, routecontrol.getLockTimestamp());
			} else {
				stmt.setNull(idx++, java.sql.Types.TIMESTAMP);
			}
		}
		
		stmt.setString(idx++, routecontrol.isReliefDriver() ? "Y" : "N");
		stmt.setInt(idx++, routecontrol.getReturnStatus());

		// On update the last parameter is the WHERE key, the object's existing ID.
		if (!createOperation) {
			stmt.setLong(idx++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matches no row is raised as NO_DATA_FOUND, so a deleted or unknown ID is
		// not silently ignored. A create returns the new ID, and an update returns 0.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, RouteControl po, long sysUserID)
			throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RouteControl po, long sysUserID)
			throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * After a store, the bag tag driving dates are refreshed for this route control, but only when
	 * bag tags are enabled.
	 */
	@Override
	protected void actionsAfterStorePO(RouteControl obj)
			throws ServerArchipelException {
		if (hasBagTag()) {
			pdBagTag.updateDrivingDate(obj.getID());
		}
	}

	/**
	 * Maps a client-side property name to the SQL expression used in filtering and sorting;
	 * matching is exact and case-sensitive, and an unknown name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// The language ID is read from the session on every call, even for properties that never
		// use it, so a session without a current language fails here for every property.
		final String languageID = String.valueOf(getSession().getCurrentLanguage().getID());
		if (property.equals("routenr")) {
			// The aliases depend on the query that uses this mapping: A is the route control table
			// and ROUTE or R the route; the BTSC_ names use rc, r, d and dd, so they only work in
			// a query with those aliases.
			return "ROUTE.ROUTENUMBER";
		} else if (property.equals("route")) {
			return "R.ROUTENUMBER";
		} else if (property.equals("depot")) {
			return "DEPOT.CODE";
		} else if (property.equals("driver")) {
			return "EMPLOYEE.NAME";
		} else if (property.equals("drivernumber")) {
			return "EMPLOYEE.EMPLOYEENUMBER";
		} else if (property.equals("truck")) {
			return "TRUCK.DESCRIPTION";
		} else if (property.equals("drivingDate")) {
			return "A.DRIVINGDATE";
		} else if (property.equals("originalDrivingDate")) {
			return "A.ORIGINALDRIVINGDATE";
		} else if (property.equals("packingstatus")) {
			return "A.PACKINGSTATUS";
		} else if (property.equals("settlementstatus")) {
			return "A.SETTLEMENTSTATUS";
		} else if (property.equals("soilcountstatus")) {
			return "A.SOILCOUNTSTATUS";
		} else if (property.equals("invoicesGenerated")) {
			return "A.INVOICESGENERATED";
		} else if (property.equals("soilTicketPrinted")) {
			return "A.SOILTICKETSPRINTED";
		} else if (property.equals("routeListPrinted")) {
			return "A.ROUTELISTPRINTED";
		} else if (property.equals("packingDeadline")) {
			return "A.PACKINGDEADLINE";
		} else if (property.equals("loadingDock")) {
			return "A.LOADINGDOCK";
		} else if (property.equals("startTime")) {
			
			return "A.STARTTIME";
		} else if (property.equals("returnDate")) {
			return "A.RETURNDATE";
		} else if (property.equals("returnTime")) {
			return "A.RETURNTIME";
		} else if (property.equals("totalChargePreBilled")) {
			return "A.TOTALCHARGEPREBILLED";
		} else if (property.equals("totalChargeMinusAdj")) {
			return "A.TOTALCHARGEMINUSADJ";
		} else if (property.equals("totalChargePlusAdj")) {
			return "A.TOTALCHARGEPLUSADJ";
		} else if (property.equals("totalChargeUndelivered")) {
			return "A.TOTALCHARGEUNDELIVERED";
		} else if (property.equals("totalChargePayThisAmnt")) {
			return "A.TOTALCHARGEPAYTHISAMNT";
		} else if (property.equals("totalChargeCollections")) {
			return "A.TOTALCHARGECOLLECTIONS";
		} else if (property.equals("totalCodPreBilled")) {
			return "A.TOTALCODPREBILLED";
		} else if (property.equals("totalCodMinusAdj")) {
			return "A.TOTALCODMINUSADJ";
		} else if (property.equals("totalCodPlusAdj")) {
			return "A.TOTALCODPLUSADJ";
		} else if (property.equals("totalCodUndelivered")) {
			return "A.TOTALCODUNDELIVERED";
		} else if (property.equals("totalCodPayThisAmnt")) {
			return "A.TOTALCODPAYTHISAMNT";
		} else if (property.equals("totalCodDelayed")) {
			return "A.TOTALCODDELAYED";
		} else if (property.equals("totalCashCollected")) {
			return "A.TOTALCASHCOLLECTED";
		} else if (property.equals("voucherAmount")) {
			return "A.VOUCHERAMOUNT";
		} else if (property.equals("overageAmount")) {
			return "A.OVERAGEAMOUNT";
		} else if (property.equals("plant")) {
			return "A.PLANT_ID";
		} else if (property.equals("routeControlID")) {
			return "A.ROUTECONTROL_ID";
		} else if (property.equals("route_id")) {
			return "A.ROUTE_ID";
		} else if (property.equals("startmileage")) {
			return "A.STARTMILEAGE";
		} else if (property.equals("endmileage")) {
			return "A.ENDMILEAGE";
		} else if (property.equals("straightevenreturnstatus")) {
			return "A.STRAIGHTEVENRETURNSTATUS";
		} else if (property.equals("pocketpcstatus")) {
			return "A.POCKETPCSTATUS";
		} else if (property.equals("routesettlementprinted")) {
			return "A.ROUTESETTLEMENTPRINTED";
		} else if (property.equals("activestockcompleted")) {
			return "A.ACTIVESTOCKCOMPLETED";
		} else if (property.equals("bulkputuproutecompleted")) {
			return "A.BULKPUTUPROUTECOMPLETED";
		} else if (property.equals("OPTIMIZINGSTATUS")) {
			return "A.OPTIMIZINGSTATUS";
		} else if (property.equals("exportdate")) {
			return "A.EXPORTDATE";
		} else if (property.equals("DELIVERYSCHEMECODE")) {
			return "DS.CODE";
		} else if (property.equals("DELIVERYSCHEMEDESCRIPTION")) {
			return "DES.DESCRIPTION";
		} else if (property.equals("truckReloadCalculated")) {
			return "A.TRUCKRELOADCALCULATED";
		} else if (property.equals("sortingStatus")) {
			return "A.SORTINGSTATUS";
		} else if (property.equals("ROUTEMANAGER_NUMBER")) {
			return "MNG.EMPLOYEENUMBER";
		} else if (property.equals("ROUTEMANAGER_NAME")) {
			return "MNG.NAME";
		}else if (property.equals("RELIEFDRIVER")) {
			return "A.RELIEFDRIVER";
		} else if (property.equals("bdeScNoStops")) {
			// Counts the route control's stops with status 0, 3 or 4, excluding stops whose route
			// stop has stop type 1; a stop without a route stop is always counted.
			return " (select count(*) from stop st " +
					"   left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"   where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"   and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) ";
		} else if (property.equals("bdeScStopsInProgress")) {
			// Same stop set as bdeScNoStops, narrowed to stops where a soil count or inscan has
			// started.
			return "(select count(*) from stop st " +
					"left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
					"and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) ";
		} else if (property.equals("bdeScPercentage")) {
			// Percentage of started stops among counted stops, with 0 when there are no stops so
			// that it never divides by zero. For example, 3 started out of 12 gives 100 * 3 / 12 =
			// 25.
			return " ( case when  (select count(*) from stop st " +
					"   left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"   where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"   and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) " +
					" = 0 then 0 " +
					" else ( " +
					" 100 * (select count(*) from stop st " +
					"left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
					"and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) " +
					" / " +
					" (select count(*) from stop st " +
					"   left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"   where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"   and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) " +
					" ) " +
					" end) ";
		} else if (property.equals("deliveryNotesPrinted")) {
			return "A.DELIVERYNOTESPRINTED";
		} else if (property.equals("district")) {
			return "DI.CODE";
		} else if (property.equals("DEPOTID")) {
			return "route.depot_id ";
		} else if (property.equals("BTSC_DRIVINGDATE")) {
			return "rc.drivingdate";
		} else if (property.equals("BTSC_ROUTENUMBER")) {
			return "r.routenumber";
		} else if (property.equals("BTSC_ROUTEDESCRIPTION")) {
			return "r.description";
		} else if (property.equals("BTSC_PACKINGSTATUS")) {
			return "rc.packingstatus";
		} else if (property.equals("BTSC_ORIGINALDRIVINGDATE")) {
			return "rc.originaldrivingdate";
		} else if (property.equals("BTSC_PACKINGDEADLINE")) {
			return "rc.packingdeadline";
		}  else if (property.equals("BTSC_DAYNUMBER")) {
			return "d.daynumber";
		}  else if (property.equals("BTSC_DAYCODE")) {
			return "dd.code";
		}  else if (property.equals("BTSC_DAYDESCRIPTION")) {
			return "dd.description";
		} else if (property.equals("BTSC_TIMESTAMP")) {
			return "rc.timestamp";
		}else if (property.equals("ScrutinyStatus")) {
			return "A.SCRUTINYSTATUS";
		} else if (property.equals("PackingNoteGeneration")) {
			return "A.PACKINGNOTEGENERATION";
		} else if (property.equals("route.DISTRICT_ID")) {
			return "ROUTE.DISTRICT_ID";
		} else if (property.equals("CollectWorkstationID")) {
			return "A.COLLECTWORKSTATION_ID";
		} else if (property.equals("deliveryNotesPrinted")) {
			return "A.DELIVERYNOTESPRINTED";
		} else if (property.equals("plantDistrictManager")) {
			return "E.EMPLOYEE_ID";
		} else if (property.equals("routeManager")) {
			return "RM.EMPLOYEE_ID";
		} else if (property.equals("expenseparking")) {
			return "A.expenseparking";
		} else if (property.equals("expensetolls")) {
			return "A.expensetolls";
		} else if (property.equals("expensefuel")) {
			return "A.expensefuel";
		} else if (property.equals("expenserepair")) {
			return "A.expenserepair";
		} else if (property.equals("expensefood")) {
			return "A.expensefood";
		} else if (property.equals("expenselodging")) {
			return "A.expenselodging";
		}  else if (property.equals("raandroidversion")) {
			return "A.raandroidversion";
		} else if (property.equals("emailstatuscntusagerpt")) {
			return "A.EMAILSTATUSCNTUSAGERPT";
		} else if (property.equals("SCHEDULEDSTARTTIME")) {
			return "ROUTE.STARTTIME";
		} else if (property.equals("SCHEDULEDENDTIME")) {
			return "ROUTE.ENDTIME";
		} else if (property.equals("packingDay")) {
			// The packing day code is looked up in the session's language; the language ID is
			// concatenated into the SQL as a number.
			return "(select DD.CODE from DAY_DESC DD where A.PACKINGDAY_ID = DD.DAY_ID and DD.LANGUAGE_ID = "+ languageID + ")";
		} else if (property.equals("packingDayDesc")) {
			return PersistenceDelegate.getCFsDescriptionSubSelect("A.PACKINGDAY_ID", "DAY", languageID);
		} else if (property.equals("routeCode")) {
			return "ROUTE.ROUTECODE";
		} else if (property.equals("RETURNSTATUS")) {
			return "A.RETURNSTATUS";
		} else if (property.equals("PLANTID")) {
			return "A.PLANT_ID";
		} else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

}
