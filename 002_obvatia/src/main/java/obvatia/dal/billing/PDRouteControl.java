package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for route controls: SQL text for loading and storing route controls,
 * session-driven column visibility and the query builder for route control listings.
 */
@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {
	private IPDEmployee pdEmployee;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDStop pdStop;
	private IPDBagTag pdBagTag;

	/**
	 * The CREATE text has 66 placeholders, and values must be bound in the same order as the
	 * column list. STORE leaves out LOCKWORKSTATION_ID and LOCKTIMESTAMP, so an ordinary update
	 * never touches the lock columns. TABLE_FIELDS reads a computed f_assignedDN(routecontrol_id)
	 * between the lock columns and reliefdriver, so read positions after it are shifted by one
	 * against CREATE.
	 */
	public PDRouteControl() {
		// CREATE
		CREATE = "insert into ROUTECONTROL (routecontrol_id, route_id, routelistprinted, soilticketsprinted, invoicesgenerated, soilcountstatus " +
				"\t, settlementstatus, packingstatus, originaldrivingdate, drivingdate, drivernumber, packingday_id " +
				"\t, overageamount, voucheramount, totalcashcollected, totalcoddelayed, totalcodpaythisamnt, totalcodundelivered " +
				"\t, totalcodplusadj, totalcodminusadj, totalcodprebilled, totalchargecollections, totalchargepaythisamnt, totalchargeundelivered " +
				"\t, totalchargeplusadj, totalchargeminusadj, totalchargeprebilled, returntime, returndate, starttime " +
				"\t, loadingdock, packingdeadline, truckcode, plant_id, systemuser_id, timestamp " +
				"\t, arbalance_id, pocketpcstatus, startmileage, endmileage, straightevenreturnstatus, routesettlementprinted " +
				"\t, activestockcompleted, bulkputuproutecompleted, safetyremarks, optimizingStatus, exportdate, truckreloadcalculated, sortingStatus, deliverynotesprinted " +
				" , scrutinystatus, packingnotegeneration, noofconnectedusers, collectworkstation_id " +
				" , expenseparking, expensetolls, expensefuel, expenserepair, expensefood, expenselodging, raandroidversion, emailstatuscntusagerpt" +
				", LOCKWORKSTATION_ID, LOCKTIMESTAMP, RELIEFDRIVER, returnstatus" +
				") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
				", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
				", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
				", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
				", ?, ?, ?, ?, ?, ?, ? " +
				", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// STORE
		STORE = "update ROUTECONTROL set route_id = ?, routelistprinted = ?, soilticketsprinted = ?, invoicesgenerated = ?,  " +
				"\tsoilcountstatus = ?, settlementstatus = ?, packingstatus = ?, originaldrivingdate = ?, drivingdate = ?, drivernumber = ?,  " +
				"\tpackingday_id = ?, overageamount = ?, voucheramount = ?, totalcashcollected = ?, totalcoddelayed = ?, totalcodpaythisamnt = ?,  " +
				"\ttotalcodundelivered = ?, totalcodplusadj = ?, totalcodminusadj = ?, totalcodprebilled = ?, totalchargecollections = ?, totalchargepaythisamnt = ?,  " +
				"\ttotalchargeundelivered = ?, totalchargeplusadj = ?, totalchargeminusadj = ?, totalchargeprebilled = ?, returntime = ?, returndate = ?,  " +
				"\tstarttime = ?, loadingdock = ?, packingdeadline = ?, truckcode = ?, plant_id = ?, systemuser_id = ?,  " +
				"\ttimestamp = ?, arbalance_id = ?, pocketpcstatus = ?, startmileage = ?, endmileage = ?, straightevenreturnstatus = ?,  " +
				"\troutesettlementprinted = ?, activestockcompleted = ?, bulkputuproutecompleted = ?, safetyremarks = ?, optimizingStatus = ?,  exportdate = ?, truckreloadcalculated = ?, sortingStatus = ?, deliverynotesprinted = ?" +
				", scrutinystatus = ?, packingnotegeneration = ?, noofconnectedusers = ?, collectworkstation_id = ?, " +
				" expenseparking = ?, expensetolls = ?, expensefuel = ?, expenserepair = ?, expensefood = ?, expenselodging = ?, raandroidversion = ?, emailstatuscntusagerpt = ?" +
				", reliefdriver = ?, returnstatus = ? " +
				" where routecontrol_id = ? ";

		// TABLE_FIELDS
		TABLE_FIELDS = " route_id, routelistprinted, soilticketsprinted, invoicesgenerated, soilcountstatus " +
				"\t, settlementstatus, packingstatus, originaldrivingdate, drivingdate, drivernumber, packingday_id " +
				"\t, overageamount, voucheramount, totalcashcollected, totalcoddelayed, totalcodpaythisamnt, totalcodundelivered " +
				"\t, totalcodplusadj, totalcodminusadj, totalcodprebilled, totalchargecollections, totalchargepaythisamnt, totalchargeundelivered " +
				"\t, totalchargeplusadj, totalchargeminusadj, totalchargeprebilled, returntime, returndate, starttime " +
				"\t, loadingdock, packingdeadline, truckcode, plant_id, systemuser_id, timestamp " +
				"\t, arbalance_id, pocketpcstatus, startmileage, endmileage, straightevenreturnstatus, routesettlementprinted " +
				"\t, activestockcompleted, bulkputuproutecompleted, safetyremarks, optimizingStatus, exportdate, truckreloadcalculated " +
				" , sortingStatus, deliverynotesprinted, scrutinystatus, packingnotegeneration, noofconnectedusers, collectworkstation_id " +
				" , expenseparking, expensetolls, expensefuel, expenserepair, expensefood, expenselodging, raandroidversion, emailstatuscntusagerpt " +
				" , LOCKWORKSTATION_ID, locktimestamp, f_assignedDN(routecontrol_id), reliefdriver, returnstatus ";

		// LOAD
		LOAD = "select " + TABLE_FIELDS + "from ROUTECONTROL where routecontrol_id = ? ";

		// REMOVE
		REMOVE = "delete from ROUTECONTROL where routecontrol_id = ?";

		// LOCK_AND_GET_UPD_INFO
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ROUTECONTROL where routecontrol_id = ? for update";

		duplicateColumnsByRowNum = new int[][] {
				{0, 1},
				{30, 31}
		};

		additionalColumnsByRowNum = new Object[][] {
				{1, "A.DRIVINGDATE"},
				{31, "A.ORIGINALDRIVINGDATE"},
				{11, 37, "EMPLOYEE.EMPLOYEE_ID"},
				{11, 37, "EMPLOYEE.NAME"},
				{11, 37, "EMPLOYEE.Mobiledevice_Id"},
				{43, "TRUCK.TRUCK_ID"},
				{43, "TRUCK.DESCRIPTION"},
				{65, 66, "ROUTE.ROUTEMANAGER_ID"},
		};
	}


	/**
	 * Runs after the new row is inserted. Stops are created for the route control before its
	 * packing status is updated.
	 */
	@Override
	protected void actionsAfterCreatePO(RouteControl obj) throws ServerArchipelException {
		RouteControl rc = obj;
		pdStop.createStopsForRouteControl(rc);
		updateRouteControlPackingStatus(rc);
	}

	private void setShowColumns(String visibleColumns, int idxRouteSpare, int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage) {
		// With no column selection (null or empty), every optional column group is switched on and
		// the full joined values are selected.
		if ((visibleColumns == null) || (visibleColumns.equals(""))) {
			setSessionVariable("SHOWCOLUMNROUTE", true);
			setSessionVariable("SHOWCOLUMNDRIVER", true);
			setSessionVariable("SHOWCOLUMNTRUCK", true);
			setSessionVariable("SHOWCOLUMNNOSTOPS", true);
			setSessionVariable("SHOWDELIVERYSCHEME", true);
			setSessionVariable("SHOWDEPOT", true);
		} else {
			// Wraps the list in commas so the first and last entries are delimited the same way as
			// the middle ones. A lone "," is left unchanged.
			if (!visibleColumns.equals(","))
				visibleColumns = "," + visibleColumns + ",";

			setSessionVariable("SHOWCOLUMNROUTE", Boolean.valueOf(
					isVisibleCol(visibleColumns, 2) || isVisibleCol(visibleColumns, 3) || isVisibleCol(visibleColumns, 44) || isVisibleCol(visibleColumns, 45) || isVisibleCol(visibleColumns, 46) || isVisibleCol(visibleColumns, idxRouteSpare)));

			// The driver column is always shown
			setSessionVariable("SHOWCOLUMNDRIVER", true);
			setSessionVariable("SHOWCOLUMNTRUCK", Boolean.valueOf(isVisibleCol(visibleColumns, 43)));
			setSessionVariable("SHOWCOLUMNNOSTOPS", Boolean.valueOf(isVisibleCol(visibleColumns, indexOfNoStops)
					|| isVisibleCol(visibleColumns, indexOfStopsInProgress)
					|| isVisibleCol(visibleColumns, indexOfPercentage)));

			// This assignment replaces the value set a few lines above. From here on,
			// SHOWCOLUMNROUTE depends only on columns 45 and 46, and SHOWDEPOT below reads this
			// final value.
			setSessionVariable("SHOWCOLUMNROUTE", Boolean.valueOf(isVisibleCol(visibleColumns, 45) || isVisibleCol(visibleColumns, 46)));
			// The depot code is selected only when route columns are shown and column 3 is
			// visible.
			setSessionVariable("SHOWDEPOT", (Boolean) getSessionVariable("SHOWCOLUMNROUTE") && isVisibleCol(visibleColumns, 3));
		}
	}

	/**
	 * When the driver is hidden, the two literals still fill the EMPLOYEE_ID and NAME positions,
	 * so later columns keep their index.
	 */
	private String getDriverStr() {
		if (!(Boolean) getSessionVariable("SHOWCOLUMNDRIVER"))
			return " 0, '', ";

		return " EMPLOYEE.EMPLOYEE_ID, EMPLOYEE.NAME, ";
	}

	/**
	 * Like the driver placeholders: two literals stand in for TRUCK_ID and DESCRIPTION when the
	 * truck column is hidden.
	 */
	private String getTruckStr() {
		if (!(Boolean) getSessionVariable("SHOWCOLUMNTRUCK"))
			return " 0, '', ";

		return " TRUCK.TRUCK_ID, TRUCK.DESCRIPTION, ";
	}

	/**
	 * Builds the route control listing query. The returned list holds the full SQL, then the WHERE
	 * text from the criteria (or "" if there is none), then the business unit filter when one was
	 * applied. That gives 2 or 3 entries, or null on any exception.
	 */
	private ArrayList getSQLStatementRC(SelectionCriteria sc, String visibleColumns, int idxRouteSpare, int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage) throws ServerArchipelException {
		ArrayList rsList = new ArrayList();

		try {
			setShowColumns(visibleColumns, idxRouteSpare, indexOfNoStops, indexOfStopsInProgress, indexOfPercentage);

			// Result columns are read by position. Every conditional part emits the same number of
			// columns whichever branch is taken, for example "0, 0, " in place of
			// ROUTE.ROUTENUMBER, ROUTE.DEPOT_ID.
			String sqlStatement = "SELECT A.ROUTECONTROL_ID," +
					"A.ROUTE_ID," +
					"A.ROUTELISTPRINTED," +
					"A.SOILTICKETSPRINTED," +
					"A.INVOICESGENERATED," +
					"A.SOILCOUNTSTATUS, " +
					"A.SETTLEMENTSTATUS," +
					"A.PACKINGSTATUS," +
					"A.ORIGINALDRIVINGDATE," +
					"A.DRIVINGDATE," +
					"A.DRIVERNUMBER," +
					"A.PACKINGDAY_ID," +
					"A.OVERAGEAMOUNT," +
					"A.VOUCHERAMOUNT," +
					"A.TOTALCASHCOLLECTED," +
					"A.TOTALCODDELAYED," +
					"A.TOTALCODPAYTHISAMNT," +
					"A.TOTALCODUNDELIVERED," +
					"A.TOTALCODPLUSADJ," +
					"A.TOTALCODMINUSADJ," +
					"A.TOTALCODPREBILLED," +
					"A.TOTALCHARGECOLLECTIONS," +
					"A.TOTALCHARGEPAYTHISAMNT," +
					"A.TOTALCHARGEUNDELIVERED," +
					"A.TOTALCHARGEPLUSADJ," +
					"A.TOTALCHARGEMINUSADJ," +
					"A.TOTALCHARGEPREBILLED," +
					"A.RETURNTIME," +
					"A.RETURNDATE," +
					"A.STARTTIME," +
					"A.LOADINGDOCK," +
					"A.PACKINGDEADLINE," +
					"A.TRUCKCODE," +
					"A.SYSTEMUSER_ID," +
					"A.TIMESTAMP, " +
					((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "0, 0, " : "ROUTE.ROUTENUMBER, ROUTE.DEPOT_ID,") +
					((!(Boolean) getSessionVariable("SHOWDEPOT")) ? "''," : "DEPOT.CODE, ") +
					getDriverStr() +  // EMPLOYEE_ID and NAME
					getTruckStr() +   // TRUCK_ID and DESCRIPTION
					"A.PLANT_ID," +
					((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "''," : " ROUTE.DESCRIPTION, ") +
					"A.POCKETPCSTATUS, " +
					"A.STARTMILEAGE, " +
					"A.ENDMILEAGE, " +
					"A.STRAIGHTEVENRETURNSTATUS, ";

			// With an explicit column selection, the eight route report flags are replaced by
			// eight literals: 0, '', '', 0, '', PRINTORDERFORM or 0, 0, 0. This matches the eight
			// ROUTE columns of the else branch and keeps later positions stable.
			if ((visibleColumns != null) && !(visibleColumns.equals(""))) {
				sqlStatement += " 0, '', '',  0, ''," + ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "0, " : "ROUTE.PRINTORDERFORM, ") + "0, 0, ";
			} else {
				sqlStatement += "ROUTE.PUTUPREPORTPERCUSTOMER, ROUTE.PUTUPREPORTPERROUTE, ROUTE.PUTUPREPORTPERDEPOT, ROUTE.PUTUPREPORTROUTESTOP, ROUTE.PRINTSOILTICKET,ROUTE.PRINTORDERFORM, ROUTE.bundletagsflatw, ROUTE.bundletagsgarm, ";
			}

			sqlStatement += "A.ROUTESETTLEMENTPRINTED, " +
					"A.ACTIVESTOCKCOMPLETED, " +
					"A.BULKPUTUPROUTECOMPLETED, " +
					"A.SAFETYREMARKS, " +
					((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "''," : " ROUTE.SPAREROUTE, ") +
					" A.OPTIMIZINGSTATUS, A.EXPORTDATE ";

			// Counts stops whose status is 0, 3 or 4 and that have no route stop or a route stop
			// type other than 1. A stop counts as in progress once a soil count or inscan start
			// date is set. When the counts are skipped, two zeros keep the column count.
			if (hasBDE() && (Boolean) getSessionVariable("SHOWCOLUMNNOSTOPS")) {
				sqlStatement += ", (select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) NumberOfStops, " +
						"(select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) StopsInProgress ";
			} else {
				sqlStatement += ", 0, 0 ";
			}

			sqlStatement += ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? ",''" : ", ROUTE.SPLITPERPACKINGDEPT");
			sqlStatement += ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? ",0," : " ,ROUTE.DELIVERYSCHEME_ID, ");
			sqlStatement += (((Boolean) getSessionVariable("SHOWDELIVERYSCHEME")) ? "'',''"
					: "  DS.CODE,  (select DES.DESCRIPTION from DELIVERYSCHEME_DESC DES where   DES.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and DES.LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + " ) ");
			sqlStatement += (!((Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? ",0,"
					: ", ROUTE.DRIVINGDAY_ID, ");
			// SHOWCOLUMNDRIVER is set to true on both paths of setShowColumns, so Mobiledevice_Id
			// is selected here.
			sqlStatement += (!((Boolean) getSessionVariable("SHOWCOLUMNDRIVER")) ? "0,"
					: "EMPLOYEE.Mobiledevice_Id,");
			sqlStatement += "A.TRUCKRELOADCALCULATED, "
					+ "A.SORTINGSTATUS, "
					+ " A.TRUCKCODE,"
					+ ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "''" : "ROUTE.PRINTPICKLISTRSC ")
					+ ", A.DELIVERYNOTESPRINTED, "
					+ "A.SCRUTINYSTATUS, "
					+ "A.PACKINGNOTEGENERATION, "
					+ "A.COLLECTWORKSTATION_ID , A.LOCKWORKSTATION_ID, A.LOCKTIMESTAMP "
					+ "  FROM ROUTECONTROL A "
					+ ((!(Boolean) getSessionVariable("SHOWCOLUMNTRUCK")) ? ""
					: "  left outer join TRUCK on A.TRUCKCODE = TRUCK.CODE AND A.PLANT_ID = TRUCK.PLANT_ID ")
					+ "  left outer join EMPLOYEE          on A.DRIVERNUMBER = EMPLOYEE.EMPLOYEENUMBER AND A.PLANT_ID = EMPLOYEE.PLANT_ID "
					+ " , ROUTE "
					+ "  left outer join DEPOT on ROUTE.DEPOT_ID = DEPOT.DEPOT_ID "
					+ " , DELIVERYSCHEME DS "
					+ " WHERE A.ROUTE_ID = ROUTE.ROUTE_ID "
					+ " AND DS.DELIVERYSCHEME_ID = ROUTE.DELIVERYSCHEME_ID ";

			String sqlFiltersBU = null;

			// The business unit condition is removed from the criteria so getSQLWhere does not
			// render it a second time. Its value is not written into the SQL; the "?" in the
			// filter has to be bound separately. Route controls without any invoice header also
			// pass this filter.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("checkInvoiceBU");
			if (co != null) {
				sqlFiltersBU = "(exists (select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id and INVOICEHEADER.Invoicebusinessunit_Id = ?)"
						+ " or not exists (select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id))";
				sc.removeCondition(co);
			}

			if (sqlFiltersBU != null) {
				sqlStatement += " AND " + sqlFiltersBU;
			}

			// Fill in the values
			String sqlWhere = getSQLWhere(sc);
			// Criteria conditions are appended after the fixed join conditions and the business
			// unit filter.
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// The listing is always ordered by driving date.
			sqlStatement = sqlStatement.concat(" ORDER BY A.DRIVINGDATE");
			rsList.add(sqlStatement);
			if (sqlWhere != null)
				rsList.add(sqlWhere);
			else
				rsList.add("");

			if (sqlFiltersBU != null)
				rsList.add(sqlFiltersBU);

		} catch (Exception e) {
			// Any failure while building the query is passed to the server exception handler, and
			// null is returned instead of a list, so callers must check for null.
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return rsList;
	}

}
