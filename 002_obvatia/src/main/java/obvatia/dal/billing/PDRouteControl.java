/*
 * Persistence for route controls, each one a route driven on one date, kept in ROUTECONTROL
 * together with its print flags, statuses, money totals, mileage, expenses and lock fields. The
 * inherited CREATE, STORE, LOAD and REMOVE templates set in the constructor are filled by
 * createOrStore and read back by loadInfo, and their column order must match that code exactly.
 * Listing queries build their SQL from session flags: setShowColumns writes SHOWCOLUMN* variables,
 * the SQL builder and the row readers then read them, so the same call must set them before either
 * runs. Further methods run narrow updates of packing, sorting, pocket PC, settlement, return and
 * lock state, and lookups over stops, packing notes, bag tags, invoices and stock room views.
 * Errors almost always go to ExceptionHandlerServer, and the method returns whatever it had built,
 * often null or a partial list.
 */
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
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.plant.DTOEmployee;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import obvatia.bl.billing.ARBalance;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.plant.BusinessUnit;
import java.util.Iterator;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.plant.DistrictPlant;
import java.util.HashMap;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.scan.CGPSortBox;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.dto.billing.DTOStopDetailsCGP;
import java.sql.Types;
import java.util.Collections;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.RouteStop;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.ra.DeliveryDateDTO;

/**
 * Persistence delegate for route controls: SQL text for loading and storing route controls,
 * session-driven column visibility and the query builder for route control listings.
 */
@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {
	/**
	 * Used by createOrStore to recover the driver ID and employee number stored for a route
	 * control, and by actionsBeforeCreatePO to take the route's driver when a new route control
	 * has none.
	 */
	private IPDEmployee pdEmployee;
    /**
     * Used by getRoutesForCheckInScreen to put invoice sums onto each route control; those sums
     * then replace ten of the totals read from ROUTECONTROL.
     */
    private IPDInvoiceHeader pdInvoiceHeader;
	/**
	 * Creates the stops of a newly inserted route control, removes stops for deleteStop, and tells
	 * getCollectionForSampleInvoices whether a route control has only pick-up stops.
	 */
	private IPDStop pdStop;
	/**
	 * Asked after every store to update driving dates for the stored route control, but only when
	 * the BAGTAGS module is present.
	 */
	private IPDBagTag pdBagTag;

	/**
	 * Sets the SQL templates the base class runs. CREATE names 66 columns and 66 placeholders.
	 * STORE sets 63 columns and binds the ID last, so it never writes LOCKWORKSTATION_ID or
	 * LOCKTIMESTAMP; after creation only updateRouteControlWorkstationLock changes them.
	 * TABLE_FIELDS starts at route_id rather than the ID and ends with
	 * f_assignedDN(routecontrol_id), reliefdriver and returnstatus. loadInfo reads it by position
	 * from 1, so a column added here must be added to the reader at the same place.
	 * LOCK_AND_GET_UPD_INFO selects the last editing user and timestamp with FOR UPDATE.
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

		// Pairs of grid column indexes, numbered as in getDBColumnNameByIndex, that come from the
		// same database value. 0 is the driving date and 1 its weekday, TO_CHAR(A.DRIVINGDATE,
		// 'D'). 30 and 31 both map to A.ORIGINALDRIVINGDATE.
		duplicateColumnsByRowNum = new int[][] {
				{0, 1},
				{30, 31}
		};

		// Extra select expressions tied to visible column indexes. The order of these rows is the
		// order of the extraColumns flags read in dynamicGetCollection: [0] driving date for index
		// 1, [1] original driving date for 31, [2]-[4] employee ID, name and mobile device for 11
		// or 37, [5]-[6] truck ID and description for 43, [7] route manager ID for 65 or 66.
		// Adding a row or changing the order moves every read after it.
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
	 * Runs after the route control row is inserted. The stops are created before the packing
	 * status is recomputed, so the skipped-stop check inside updateRouteControlPackingStatus
	 * already sees them when the SCRUTINY module is on.
	 */
	@Override
	protected void actionsAfterCreatePO(RouteControl obj) throws ServerArchipelException {
		RouteControl rc = obj;
		pdStop.createStopsForRouteControl(rc);
		updateRouteControlPackingStatus(rc);
	}

	/**
	 * Records in the session which column groups the listing query joins and reads. visibleColumns
	 * is a comma-separated list of grid indexes; null or empty turns every group on, and
	 * getCollection relies on that. Any other list is wrapped in commas before being searched, so
	 * "2,43" becomes ",2,43,". The driver group is always on. The truck group follows index 43,
	 * and the stop counters follow any of the three given indexes. The depot needs the route group
	 * and index 3.
	 */
	private void setShowColumns(String visibleColumns, int idxRouteSpare, int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage) {
		if ((visibleColumns == null) || (visibleColumns.equals(""))) {
			setSessionVariable("SHOWCOLUMNROUTE", true);
			setSessionVariable("SHOWCOLUMNDRIVER", true);
			setSessionVariable("SHOWCOLUMNTRUCK", true);
			setSessionVariable("SHOWCOLUMNNOSTOPS", true);
			setSessionVariable("SHOWDELIVERYSCHEME", true);
			setSessionVariable("SHOWDEPOT", true);
		} else {
			if (!visibleColumns.equals(","))
				visibleColumns = "," + visibleColumns + ",";

			setSessionVariable("SHOWCOLUMNROUTE", Boolean.valueOf(
					isVisibleCol(visibleColumns, 2) || isVisibleCol(visibleColumns, 3) || isVisibleCol(visibleColumns, 44) || isVisibleCol(visibleColumns, 45) || isVisibleCol(visibleColumns, 46) || isVisibleCol(visibleColumns, idxRouteSpare)));

			// The driver column is always shown
			setSessionVariable("SHOWCOLUMNDRIVER", true);
			// The TRUCK join and the truck columns 41 and 42 in getSQLStatementRC depend on this
			// flag, and so does the truck DTO in getCollectionPerformance.
			setSessionVariable("SHOWCOLUMNTRUCK", Boolean.valueOf(isVisibleCol(visibleColumns, 43)));
			// The three stop counter columns form one group. Any of number of stops, stops in
			// progress or percentage turns on both count subqueries, because the percentage is
			// computed from the other two while reading.
			setSessionVariable("SHOWCOLUMNNOSTOPS", Boolean.valueOf(isVisibleCol(visibleColumns, indexOfNoStops)
					|| isVisibleCol(visibleColumns, indexOfStopsInProgress)
					|| isVisibleCol(visibleColumns, indexOfPercentage)));

			// SHOWCOLUMNROUTE is written again here from indexes 45 and 46, the delivery scheme
			// code and description. The SQL builder reads this later value.
			setSessionVariable("SHOWCOLUMNROUTE", Boolean.valueOf(isVisibleCol(visibleColumns, 45) || isVisibleCol(visibleColumns, 46)));
			// The depot code is read only inside the route group in getCollectionPerformance, so
			// the depot also needs the route flag besides index 3. The cast unboxes the flag just
			// written above.
			setSessionVariable("SHOWDEPOT", (Boolean) getSessionVariable("SHOWCOLUMNROUTE") && isVisibleCol(visibleColumns, 3));
		}
	}

	/**
	 * Returns two select items, driver employee ID and name, or the literals 0 and '' when the
	 * driver group is hidden. Either way the list has two items, which keeps positions 39 and 40
	 * and every column after them in place.
	 */
	private String getDriverStr() {
		if (!(Boolean) getSessionVariable("SHOWCOLUMNDRIVER"))
			return " 0, '', ";

		return " EMPLOYEE.EMPLOYEE_ID, EMPLOYEE.NAME, ";
	}

	/**
	 * Returns the truck ID and description at positions 41 and 42, or 0 and '' when trucks are
	 * hidden. The literals replace the columns because the TRUCK join is also left out in that
	 * case.
	 */
	private String getTruckStr() {
		if (!(Boolean) getSessionVariable("SHOWCOLUMNTRUCK"))
			return " 0, '', ";

		return " TRUCK.TRUCK_ID, TRUCK.DESCRIPTION, ";
	}

	/**
	 * Builds the listing query shared by getCollection and getCollectionPerformance and returns it
	 * as a list: [0] the SQL, [1] the WHERE fragment from the criteria or "" when there is none,
	 * [2] the invoice business-unit filter, present only when a checkInvoiceBU condition was
	 * given. Hidden groups are replaced by literal placeholders instead of being dropped, so the
	 * select list always has 81 columns at fixed positions. On any exception the handler runs and
	 * null is returned.
	 */
	private ArrayList getSQLStatementRC(SelectionCriteria sc, String visibleColumns, int idxRouteSpare, int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage) throws ServerArchipelException {
		ArrayList rsList = new ArrayList();

		try {
			// Must come first: every ternary below reads the session flags this call writes.
			setShowColumns(visibleColumns, idxRouteSpare, indexOfNoStops, indexOfStopsInProgress, indexOfPercentage);

			// Positions 1-35 come directly from ROUTECONTROL. Then: 36 and 37 route number and
			// depot ID, or 0, 0; 38 depot code or ''; 39-42 driver and truck; 43 plant; 44 route
			// description or ''; 45-48 pocket PC status, start and end mileage, straight-even
			// return status.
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

			// Positions 49-56 hold the eight route put-up and print settings. With a column list
			// only 54, print order form, can be real and the other seven are literals. With no
			// list, as getCollection passes, all eight come from ROUTE.
			if ((visibleColumns != null) && !(visibleColumns.equals(""))) {
				sqlStatement += " 0, '', '',  0, ''," + ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "0, " : "ROUTE.PRINTORDERFORM, ") + "0, 0, ";
			} else {
				sqlStatement += "ROUTE.PUTUPREPORTPERCUSTOMER, ROUTE.PUTUPREPORTPERROUTE, ROUTE.PUTUPREPORTPERDEPOT, ROUTE.PUTUPREPORTROUTESTOP, ROUTE.PRINTSOILTICKET,ROUTE.PRINTORDERFORM, ROUTE.bundletagsflatw, ROUTE.bundletagsgarm, ";
			}

			// Positions 57-63: settlement printed, active stock completed, bulk put-up completed,
			// safety remarks, spare route or '', optimizing status and export date.
			sqlStatement += "A.ROUTESETTLEMENTPRINTED, " +
					"A.ACTIVESTOCKCOMPLETED, " +
					"A.BULKPUTUPROUTECOMPLETED, " +
					"A.SAFETYREMARKS, " +
					((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? "''," : " ROUTE.SPAREROUTE, ") +
					" A.OPTIMIZINGSTATUS, A.EXPORTDATE ";

			// Positions 64 and 65 are stop counts, computed by subquery per row only on a BDE
			// database with the stop group shown; otherwise two zeros. Both count stops in status
			// 0, 3 or 4 that have no route stop or a route stop of type other than 1. The second
			// also needs a soil count or inscan start date.
			if (hasBDE() && (Boolean) getSessionVariable("SHOWCOLUMNNOSTOPS")) {
				sqlStatement += ", (select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) NumberOfStops, " +
						"(select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) StopsInProgress ";
			} else {
				sqlStatement += ", 0, 0 ";
			}

			// Position 66 is split per packing department, 67 the route's delivery scheme ID, each
			// replaced by a literal when the route group is hidden.
			sqlStatement += ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? ",''" : ", ROUTE.SPLITPERPACKINGDEPT");
			sqlStatement += ((!(Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? ",0," : " ,ROUTE.DELIVERYSCHEME_ID, ");
			// Positions 68 and 69 are the delivery scheme code and its description in the session
			// language. The language ID is written into the SQL text, not bound.
			sqlStatement += ((!(Boolean) getSessionVariable("SHOWDELIVERYSCHEME")) ? "'',''"
					: "  DS.CODE,  (select DES.DESCRIPTION from DELIVERYSCHEME_DESC DES where   DES.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and DES.LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + " ) ");
			// Position 70 is the route's driving day, 71 the driver's mobile device, each a 0
			// literal when its group is hidden.
			sqlStatement += (!((Boolean) getSessionVariable("SHOWCOLUMNROUTE")) ? ",0,"
					: ", ROUTE.DRIVINGDAY_ID, ");
			sqlStatement += (!((Boolean) getSessionVariable("SHOWCOLUMNDRIVER")) ? "0,"
					: "EMPLOYEE.Mobiledevice_Id,");
			// Positions 72-81, then the FROM clause. TRUCK is joined only when truck columns are
			// selected, and EMPLOYEE is joined on driver number within the plant. DEPOT is an
			// outer join. ROUTE and DELIVERYSCHEME are joined through the WHERE clause, so a route
			// control whose route has no delivery scheme row is not listed.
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

			// Filter text for invoice business units; null means no such filter.
			String sqlFiltersBU = null;

			// checkInvoiceBU is not a column test, so it is taken out of the criteria before
			// getSQLWhere renders them. It is replaced by a filter that keeps route controls with
			// an invoice of the bound business unit, or with no invoice at all. The condition's
			// value is not used; callers bind the session's current business unit.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("checkInvoiceBU");
			if (co != null) {
				sqlFiltersBU = "(exists (select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id and INVOICEHEADER.Invoicebusinessunit_Id = ?)"
						+ " or not exists (select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id))";
				sc.removeCondition(co);
			}

			// The filter goes before the criteria fragment, so its single placeholder is the first
			// one in the statement.
			if (sqlFiltersBU != null) {
				sqlStatement += " AND " + sqlFiltersBU;
			}

			// Fill in the values
			String sqlWhere = getSQLWhere(sc);
			// The criteria fragment follows the business-unit filter, so its bind variables start
			// at index 2 when the filter is present and at 1 otherwise.
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// Rows always come sorted by driving date.
			sqlStatement = sqlStatement.concat(" ORDER BY A.DRIVINGDATE");
			// Callers read the SQL at [0], the WHERE fragment at [1], and the filter at [2]. A
			// list size above 2 is their only sign that the business unit must be bound first.
			rsList.add(sqlStatement);
			// "" rather than null is stored, so callers that test the value for null always go on
			// to bind the criteria.
			if (sqlWhere != null)
				rsList.add(sqlWhere);
			else
				rsList.add("");

			// Added only when present, which keeps the list at two entries otherwise.
			if (sqlFiltersBU != null)
				rsList.add(sqlFiltersBU);

		} catch (Exception e) {
			// Callers take get(0) of the returned list without a null check, so a failure here
			// shows up in the caller as a NullPointerException, which the caller's catch may not
			// cover.
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return rsList;
	}


	/**
	 * Lists route controls with every column group on: the empty column list makes setShowColumns
	 * enable all groups, so all 81 positions carry real values. Each row becomes a RouteControl
	 * with placeholder Route, Employee, Truck, Plant and Day objects that hold only the IDs and
	 * fields read here.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		java.sql.ResultSet rs = null;
		ArrayList al = null;
		PreparedStatement stmtRCCollection = null;
		Connection con = Transaction.getConnection();
		String sqlStatement = null;
		String sqlWhere = null;
		String sqlFiltersBU = null;
		try {
			// The four zero indexes are not used when the column list is empty.
			ArrayList rsList = getSQLStatementRC(sc, "", 0, 0, 0, 0);
			// Index 1 holds "" rather than null when there is no fragment, so the criteria binding
			// below runs in every case.
			sqlStatement = (String) rsList.get(0);
			if (rsList.size() > 1)
				sqlWhere = (String) rsList.get(1);
			if (rsList.size() > 2)
				sqlFiltersBU = (String) rsList.get(2);
			stmtRCCollection = con.prepareStatement(sqlStatement);
			int index = 1;
			if (sqlFiltersBU != null) {
				// The business-unit filter comes first in the WHERE text, so its value takes
				// parameter 1 and the criteria start at 2.
				stmtRCCollection.setLong(index, getSession().getCurrentBusinessUnit().getID());
				index++;
			}
			if (sqlWhere != null) {
				doBindVariables(index, stmtRCCollection, sc);
			}
			rs = stmtRCCollection.executeQuery();
			RouteControl routecontrol = null;
			long id = 0;
			// getFetchSize only sizes the list at the start; it still grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				id = rs.getLong(1);
				routecontrol = new RouteControl(id);
				id = rs.getLong(2);
				routecontrol.setRoute(new Route(id));
				// "Y" means true; "N", any other text and NULL all read as false.
				routecontrol.setRouteListPrinted(("Y").equals(rs.getString(3)));
				routecontrol.setSoilTicketPrinted(("Y").equals(rs.getString(4)));
				routecontrol.setInvoicesGenStatus(rs.getInt(5));
				routecontrol.setSoilcountstatus(rs.getInt(6));
				routecontrol.setSettlementstatus(rs.getInt(7));
				routecontrol.setPackingstatus(rs.getInt(8));
				routecontrol.setOriginalDrivingDate(rs.getDate(9));
				routecontrol.setDrivingDate(rs.getDate(10));
				// Only the employee number is known here; the ID and name come from positions 39
				// and 40 further down.
				Employee driver = null;
				driver = new Employee();
				driver.setEmployeeNumber(rs.getLong(11));
				routecontrol.setDriver(driver);
				// getLong returns 0 for NULL, so wasNull is what tells a missing packing day from
				// a real ID.
				long id12 = rs.getLong(12);
				if (rs.wasNull())
					routecontrol.setPackingDay(null);
				else
					routecontrol.setPackingDay(new Day(id12));
				routecontrol.setOverageAmount(rs.getDouble(13));
				routecontrol.setVoucherAmount(rs.getDouble(14));
				routecontrol.setTotalCashCollected(rs.getDouble(15));
				routecontrol.setTotalCodDelayed(rs.getDouble(16));
				routecontrol.setTotalCodPayThisAmnt(rs.getDouble(17));
				routecontrol.setTotalCodUndelivered(rs.getDouble(18));
				routecontrol.setTotalCodPlusAdj(rs.getDouble(19));
				routecontrol.setTotalCodMinusAdj(rs.getDouble(20));
				routecontrol.setTotalCodPreBilled(rs.getDouble(21));
				routecontrol.setTotalChargeCollections(rs.getDouble(22));
				routecontrol.setTotalChargePayThisAmnt(rs.getDouble(23));
				routecontrol.setTotalChargeUndelivered(rs.getDouble(24));
				routecontrol.setTotalChargePlusAdj(rs.getDouble(25));
				routecontrol.setTotalChargeMinusAdj(rs.getDouble(26));
				routecontrol.setTotalChargePreBilled(rs.getDouble(27));
				routecontrol.setReturnTime(rs.getTime(28));
				routecontrol.setReturnDate(rs.getDate(29));
				routecontrol.setStartTime(rs.getTime(30));
				routecontrol.setLoadingDock(rs.getString(31));
				routecontrol.setPackingDeadline(rs.getTime(32));
				// The truck starts with only its code from ROUTECONTROL; ID and description come
				// from the TRUCK join at 41 and 42.
				Truck truck = new Truck();
				truck.setCode(rs.getString(33));
				routecontrol.setTruck(truck);
				routecontrol.setSystemUserID(rs.getLong(34));
				routecontrol.setTimestamp(rs.getTimestamp(35));
				routecontrol.getRoute().setRouteNumber(rs.getInt(36));
				// A NULL depot ID leaves the route without a depot; a real one also gets its code
				// from position 38.
				long depot_id = rs.getLong(37);
				if (!rs.wasNull()) {
					routecontrol.getRoute().setDepot(new Depot(depot_id));
					routecontrol.getRoute().getDepot().setCode(rs.getString(38));
				} else
					routecontrol.getRoute().setDepot(null);
				// The driver is always set a few lines above, so this test always passes here.
				if (routecontrol.getDriver() != null) {
					routecontrol.getDriver().setID(rs.getLong(39));
					routecontrol.getDriver().setName(rs.getString(40));
				}
				routecontrol.getTruck().setID(rs.getLong(41));
				routecontrol.getTruck().setDescription(rs.getString(42));
				routecontrol.setPlant(new Plant(rs.getLong(43)));
				routecontrol.getRoute().setDescription(rs.getString(44));
				routecontrol.setPocketPCStatus(rs.getInt(45));
				routecontrol.setStartMileage(rs.getDouble(46));
				routecontrol.setEndMileage(rs.getDouble(47));
				routecontrol.setStraightEvenReturnStatus(rs.getInt(48));
				// The put-up settings 49-56 are real columns here, because getCollection passes an
				// empty column list.
				routecontrol.getRoute().setPutUpReportPerCustomer(rs.getInt(49));
				routecontrol.getRoute().setPutUpReportPerRoute(rs.getString(50).equals("Y") ? true : false);
				routecontrol.getRoute().setPutUpReportPerDepot(rs.getString(51).equals("Y") ? true : false);
				routecontrol.getRoute().setPutUpReportPerRouteStop(rs.getInt(52));
				routecontrol.getRoute().setPrintSoilTicket(rs.getString(53).equals("Y") ? true : false);
				routecontrol.getRoute().setPrintOrderForm(rs.getInt(54));
				routecontrol.getRoute().setBundleTagsFlatw(rs.getInt(55));
				routecontrol.getRoute().setBundleTagsGarm(rs.getInt(56));
				routecontrol.setRouteSettlementPrinted(rs.getString(57).equals("Y") ? true : false);
				routecontrol.setActiveStockCompleted(rs.getString(58).equals("Y") ? true : false);
				routecontrol.setBulkPutUpRouteCompleted(rs.getString(59).equals("Y") ? true : false);
				routecontrol.setSafetyRemarks(rs.getString(60));
				routecontrol.getRoute().setSpareRoute(rs.getString(61).equals("Y") ? true : false);
				routecontrol.setOptimizingStatus(rs.getInt(62));
				java.sql.Date exportDate = rs.getDate(63);
				routecontrol.setExportDate(rs.wasNull() ? null : exportDate);
				// The counters are selected only on BDE databases, so they are read only there.
				// The percentage is integer arithmetic: 3 of 12 stops in progress gives 25, 2 of 3
				// gives 66, and no stops gives 0 instead of a division by zero.
				if (hasBDE()) {
					routecontrol.setNumberOfStops(rs.getInt(64));
					// Position 65 is read as text and converted with 0 as the default when it does
					// not parse.
					int stops = ABSUtil.toInt(rs.getString(65), 0);
					routecontrol.setStopsInProgress(stops);
					if (rs.getInt(64) != 0 && stops != 0)
						routecontrol.setPercentage((100 * stops) / rs.getInt(64));
					else
						routecontrol.setPercentage(0);
				}
				routecontrol.getRoute().setSplitPerPackingDept(rs.getString(66).equals("Y") ? true : false);
				routecontrol.getRoute().setDeliveryScheme(new DeliveryScheme(rs.getLong(67)));
				routecontrol.getRoute().getDeliveryScheme().setCode(rs.getString(68));
				routecontrol.getRoute().getDeliveryScheme()
						.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(69)));
				// The driving day gets only its ID; getLong turns a NULL into day 0.
				routecontrol.getRoute().setDrivingDay(new Day(rs.getLong(70)));
				// mobile device of driver
				if (routecontrol.getDriver() != null) {
					long deviceID = rs.getLong(71);
					if (!rs.wasNull())
						routecontrol.getDriver().setMobileDevice(new MobileDevice(deviceID));
					else
						routecontrol.getDriver().setMobileDevice(null);
				}

				routecontrol.setTruckReloadCalculated(("Y").equals(rs.getString(72)));
				routecontrol.setSortingStatus(rs.getInt(73));

				// TruckVehiclenumber
				routecontrol.setTruckcode(rs.getString(74));
				routecontrol.getRoute().setPrintPickListRSC(("Y").equals(rs.getString(75)));
				// Position 76, delivery notes printed, is not read by this listing; scrutiny
				// status is 77.
				routecontrol.setScrutinyStatus(rs.getInt(77));

				routecontrol.setPackingNoteGeneration(rs.getInt(78));

				// collect workstation
				long collectWorkstationID = rs.getLong(79);
				if (rs.wasNull()) {
					routecontrol.setCollectWorkstation(null);
				} else {
					Workstation collectWorkstation = new Workstation(collectWorkstationID);
					genericLoad(collectWorkstation);
					routecontrol.setCollectWorkstation(collectWorkstation);
				}

				// lock
				routecontrol.setLockWorkstationID(rs.getLong(80));
				routecontrol.setLockTimestamp(rs.getTimestamp(81));

				al.add(routecontrol);
			}

		} catch (SQLException e) {
			// A SQL failure goes to the handler and the rows read so far are returned; al is still
			// null when the failure came before the query ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Result set and statement are closed in every case; a failure while closing also goes
			// to the handler.
			try {
				DbUtils.close(rs);
				if (stmtRCCollection != null)
					stmtRCCollection.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Runs the same query as getCollection but passes the caller's visible columns, so hidden
	 * groups become literals and are skipped while reading. Scalar fields go through the long
	 * RouteControl constructor. Related data is attached as DTOs only for groups that are shown.
	 * The four index arguments give the grid indexes of spare route, number of stops, stops in
	 * progress and percentage as the caller numbers them.
	 */
	@Override
	public ArrayList getCollectionPerformance(SelectionCriteria sc, String visibleColumns, int idxRouteSpare,
			int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage) throws ServerArchipelException {
		java.sql.ResultSet rs = null;
		ArrayList al = null;
		PreparedStatement stmtRCCollection = null;
		Connection con = Transaction.getConnection();
		String sqlStatement = null;
		String sqlWhere = null;
		String sqlFiltersBU = null;
		try {
			// Also sets the session flags read below, so those flags describe this query.
			ArrayList rsList = getSQLStatementRC(sc, visibleColumns, idxRouteSpare, indexOfNoStops,
					indexOfStopsInProgress, indexOfPercentage);

			sqlStatement = (String) rsList.get(0);
			if (rsList.size() > 1)
				sqlWhere = (String) rsList.get(1);
			if (rsList.size() > 2)
				sqlFiltersBU = (String) rsList.get(2);

			stmtRCCollection = con.prepareStatement(sqlStatement);
			// The business-unit value is bound before the criteria, matching their order in the
			// SQL.
			int index = 1;
			if (sqlFiltersBU != null) {
				stmtRCCollection.setLong(index, getSession().getCurrentBusinessUnit().getID());
				index++;
			}
			if (sqlWhere != null) {
				doBindVariables(index, stmtRCCollection, sc);
			}

			rs = stmtRCCollection.executeQuery();
			RouteControl routecontrol = null;
			long id = 0;
			// Unlike getCollection, no fetch-size hint is used for the initial capacity.
			al = new ArrayList();

			long empID = -1;
			while (rs.next()) {
				id = rs.getLong(1);
				// Constructor arguments by position: flags 3-4, statuses 5-8, dates 9-10, amounts
				// 13-27, times and dock 28-32, truck reload, sorting status and truck code 72-74,
				// pocket PC and mileage 45-48, flags 57-59, remarks 60, optimizing 62, user and
				// timestamp 34-35, delivery notes printed 76, scrutiny 77 and packing note
				// generation 78.
				routecontrol = new RouteControl(id, ("Y").equals(rs.getString(3)), ("Y").equals(rs.getString(4)),
						rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getDate(9), rs.getDate(10),
						rs.getDouble(13), rs.getDouble(14), rs.getDouble(15), rs.getDouble(16), rs.getDouble(17),
						rs.getDouble(18), rs.getDouble(19), rs.getDouble(20), rs.getDouble(21), rs.getDouble(22),
						rs.getDouble(23), rs.getDouble(24), rs.getDouble(25), rs.getDouble(26), rs.getDouble(27),
						rs.getTime(28), rs.getDate(29), rs.getTime(30), rs.getString(31), rs.getTime(32),
						("Y").equals(rs.getString(72)), rs.getInt(73), rs.getString(74), rs.getInt(45), rs.getDouble(46),
						rs.getDouble(47), rs.getInt(48), rs.getString(57).equals("Y"), rs.getString(58).equals("Y"),
						rs.getString(59).equals("Y"), rs.getString(60), rs.getInt(62), rs.getLong(34),
						rs.getTimestamp(35), ("Y").equals(rs.getString(76)), rs.getInt(77), rs.getInt(78));

				// A driver DTO is made only when the driver group is on and the EMPLOYEE join
				// matched, shown by a non-NULL ID at 39. Employee number 11 and name 40 go into
				// it, and the mobile device at 71 hangs off it.
				if (((Boolean) getSessionVariable("SHOWCOLUMNDRIVER")).booleanValue()) {
					empID = rs.getLong(39);
					if (!rs.wasNull()) {
						DTOEmployee driver = new DTOEmployee(empID, rs.getLong(11), rs.getString(40));
						routecontrol.setDTODriver(driver);

						// mobile device of driver
						long deviceID = rs.getLong(71);
						if (!rs.wasNull())
							routecontrol.getDTODriver().setDTOMobile(new DTONumber(deviceID));
						else
							routecontrol.getDTODriver().setDTOMobile(null);

					}
				}

				// Unlike getCollection, a NULL packing day leaves the field as the constructor
				// left it.
				long id12 = rs.getLong(12);
				if (!rs.wasNull())
					routecontrol.setPackingDay(new Day(id12));

				// A truck DTO needs a matched TRUCK row, a non-NULL ID at 41. Its code is the
				// route control's truck code at 33 and its description is position 42.
				if (((Boolean) getSessionVariable("SHOWCOLUMNTRUCK")).booleanValue()) {
					long truckID = rs.getLong(41);
					if (!rs.wasNull())
						routecontrol.setDTOTruck(new DTOCodeDesc(truckID, rs.getString(33), rs.getString(42)));
				}

				// The route DTO gets ID 2, number 36, description 44, spare flag 61 and print
				// order form 54. The delivery scheme (67-69) is attached only when
				// SHOWDELIVERYSCHEME is true. The depot (37, 38) is attached only when SHOWDEPOT
				// is true and the ID is not NULL.
				if (((Boolean) getSessionVariable("SHOWCOLUMNROUTE")).booleanValue()) {
					routecontrol.setDTORoute(rs.getLong(2), rs.getInt(36), rs.getString(44),
							rs.getString(61).equals("Y"), rs.getInt(54),
							((Boolean) getSessionVariable("SHOWDELIVERYSCHEME")).booleanValue()
									? new DeliveryScheme(rs.getLong(67), rs.getString(68), new DescriptionObject(' ',
											getSession().getCurrentLanguage(), rs.getString(69)))
									: null);
					if (((Boolean) getSessionVariable("SHOWDEPOT")).booleanValue()) {
						long depot_id = rs.getLong(37);
						if (!rs.wasNull())
							routecontrol.getDTORoute().setDepot(new Depot(depot_id, rs.getString(38)));
					}
				}

				// wasNull keeps a missing export date as null.
				java.sql.Date exportDate = rs.getDate(63);
				routecontrol.setExportDate(rs.wasNull() ? null : exportDate);

				// Stop counters need both a BDE database and the stop group; the percentage rule
				// is the same as in getCollection, e.g. 5 of 8 gives 62.
				if (hasBDE() && ((Boolean) getSessionVariable("SHOWCOLUMNNOSTOPS")).booleanValue()) {
					routecontrol.setNumberOfStops(rs.getInt(64));
					int stops = ABSUtil.toInt(rs.getString(65), 0);
					routecontrol.setStopsInProgress(stops);

					if (rs.getInt(64) != 0 && stops != 0)
						routecontrol.setPercentage((100 * stops) / rs.getInt(64));
					else
						routecontrol.setPercentage(0);
				}

				al.add(routecontrol);
			}
			// The list is returned from inside try, and the finally still closes the statement
			// first.
			return al;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On a SQL failure the rows read so far are returned, or null when the query never
			// ran.
			return al;
		} finally {

			try {
				DbUtils.close(rs);
				if (stmtRCCollection != null)
					stmtRCCollection.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Lists route controls with route number, description, plant, driver number and return status
	 * for the given criteria, then resolves each driver. The employee ID is looked up by employee
	 * number within the route control's plant, then the employee's info is loaded, which costs two
	 * extra lookups per row.
	 */
	@Override
	public List<RouteControl> getAvailableRouteControl(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RouteControl> al = null;
		try {
			String sqlStatement = "SELECT A.ROUTECONTROL_ID, A.ROUTE_ID, A.DRIVINGDATE, ROUTE.ROUTENUMBER, A.PLANT_ID, ROUTE.DESCRIPTION, A.DRIVERNUMBER, A.RETURNSTATUS  FROM ROUTECONTROL A, ROUTE WHERE A.ROUTE_ID = ROUTE.ROUTE_ID ";
			// The criteria may use the A and ROUTE aliases of this statement.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Here binding starts at parameter 1 because this statement has no placeholder of its
			// own.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<RouteControl>();
			RouteControl routecontrol = null;
			long id = 0;
			Plant plant = null;
			while (rs.next()) {
				id = rs.getLong(1);
				routecontrol = new RouteControl(id);
				id = rs.getLong(2);
				routecontrol.setRoute(new Route(id));
				routecontrol.setDrivingDate(rs.getDate(3));
				routecontrol.getRoute().setRouteNumber(rs.getInt(4));
				plant = new Plant(rs.getLong(5));
				routecontrol.setPlant(plant);
				routecontrol.getRoute().setDescription(rs.getString(6));
				Employee driver = null;
				driver = new Employee();
				driver.setEmployeeNumber(rs.getLong(7));
				routecontrol.setDriver(driver);
				routecontrol.setReturnStatus(rs.getInt(8));

				long idDriver = 0;
				// The driver is found by (EMPLOYEENUMBER, PLANT_ID) in EMPLOYEE, the same way
				// loadDetails finds it.
				idDriver = HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "EMPLOYEENUMBER",
						Long.valueOf(routecontrol.getDriver().getEmployeeNumber()), "PLANT_ID",
						Long.valueOf(routecontrol.getPlant().getID()));
				routecontrol.getDriver().setID(idDriver);
				// Fills the driver's remaining fields from the resolved ID.
				genericLoadInfo(routecontrol.getDriver());

				al.add(routecontrol);
			}
		} catch (Exception e) {
			// Any failure, including in the driver lookup, ends the loop; the rows read so far are
			// returned, or null if the list was not yet created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


    /**
     * Lists the route controls a driver may depart with in the session plant. A row qualifies when
     * its settlement status is 1 and either invoices generated is 3 on a non-spare route, or the
     * route is spare and some stop of it with status other than 1 and 2 has an invoice with at
     * least one line. onlyExported keeps pocket PC status 0; otherwise every status below 2 is
     * kept.
     */
    @Override
    public ArrayList getCollectionForDriverDeparture(long employeeNumber, boolean onlyExported) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // The day description subselect from getCFsDescriptionSubSelect sits before the driver
            // number in the text, and parameter 1 is bound to the language, so that subselect
            // holds the first placeholder. Driver number and plant follow as 2 and 3.
            String sqlStatement = "select distinct RC.ROUTECONTROL_ID, RC.DRIVINGDATE, RC.ROUTE_ID, RT.ROUTENUMBER, RT.DEPOT_ID, " +
                    "DEP.CODE, RT.DESCRIPTION, RT.DRIVINGDAY_ID, DAY.DAYNUMBER, " +
                    getCFsDescriptionSubSelect("RT.DRIVINGDAY_ID", "DAY") +
                    ", TR.TRUCK_ID, TR.CODE, TR.DESCRIPTION, RC.POCKETPCSTATUS   " +
                    "from ROUTECONTROL RC " +
                    "        left outer join TRUCK TR on RC.TRUCKCODE = TR.CODE and rc.plant_id =  TR.PLANT_ID " +
                    ", ROUTE RT " +
                    "        left outer join DEPOT DEP on RT.DEPOT_ID = DEP.DEPOT_ID , " +
                    "DAY where RC.DRIVERNUMBER = ? " +
                    "and RC.PLANT_ID = ? " +
                    "and RC.SETTLEMENTSTATUS = " + 1 +
                    " and  " +
                    "((RC.INVOICESGENERATED = " + 3 +
                    " and RT.SPAREROUTE = 'N' ) " +
                    "OR " +
                    "(  RT.SPAREROUTE = 'Y'  and \n" +
                    "    exists (select il.invoiceline_id from stop s , invoiceheader h , invoiceline il where\n" +
                    "                   s.routecontrol_id  = rc.routecontrol_id and \n" +
                    "                   s.routecontrol_id = h.routecontrol_id and\n" +
                    "                   s.stopnumber = h.stopnumber and \n" +
                    "                   h.INVOICEHEADER_ID =il.invoiceheader_id and\n" +
                    "                   s.status != " + 1 +
                    "                   and s.status != " + " " + 2 +
                    " ) \n" +
                    "           )  ) " +
                    "   and  " +
                    "RC.ROUTE_ID = RT.ROUTE_ID and  RT.DRIVINGDAY_ID = DAY.DAY_ID ";
            // The two branches differ only in the pocket PC test; the values are written into the
            // text, not bound.
            if (onlyExported) {
                sqlStatement = sqlStatement + " and RC.POCKETPCSTATUS = " + 0;
            } else {
                sqlStatement = sqlStatement + " and RC.POCKETPCSTATUS < " + 2;
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, employeeNumber);
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());

            rs = stmt.executeQuery();

            // Capacity hint only.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                RouteControl rc = new RouteControl(rs.getLong(1));
                rc.setDrivingDate(rs.getDate(2));
                rc.setRoute(new Route(rs.getLong(3)));
                rc.getRoute().setRouteNumber(rs.getInt(4));
                // A NULL depot ID leaves the route without a depot; otherwise the depot gets its
                // code from position 6.
                long id = rs.getLong(5);
                if (rs.wasNull()) {
                    rc.getRoute().setDepot(null);
                } else {
                    rc.getRoute().setDepot(new Depot(id));
                    rc.getRoute().getDepot().setCode(rs.getString(6));
                }
                rc.getRoute().setDescription(rs.getString(7));
                rc.getRoute().setDrivingDay(new Day(rs.getLong(8)));
                // The day number is read as a byte, the type setDayNumber takes.
                rc.getRoute().getDrivingDay().setDayNumber(rs.getByte(9));
                // The day's description is added under the session language with the 'X' marker.
                rc.getRoute().getDrivingDay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(10)));

                // A matched truck, with a non-NULL TRUCK_ID, is set on the route control with ID,
                // code and description.
                id = rs.getLong(11);
                if (rs.wasNull()) {
                    rc.getRoute().setTruck(null);
                } else {
                    rc.setTruck(new Truck(id));
                    rc.getTruck().setCode(rs.getString(12));
                    rc.getTruck().setDescription(rs.getString(13));
                }

                // Pocket PC status is read so the caller can tell exported (0) from other allowed
                // states.
                rc.setPocketPCStatus(rs.getInt(14));

                al.add(rc);
            }
        } catch (Exception e) {
            // Failures go to the handler; the rows read so far are returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Reads one route control row by ID into the given object. With the BAGTAGS module,
     * LOAD_BAGTAG appends eight bag and stop counters to TABLE_FIELDS; otherwise the LOAD template
     * is run. Columns are read by position from route_id onward, so the reading order here must
     * follow TABLE_FIELDS exactly. The stmtPD argument is not used; a new statement is prepared.
     * Unlike most methods here, exceptions are passed on to the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmtPD, RouteControl routecontrol) throws Exception {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // Checked once, so the SQL choice and the extra reads at the end agree.
        boolean hasBagTag = hasBagTag();
        try {
            if (hasBagTag) {
                // The first two extra columns collapse stop statuses into one value: 1 when no
                // stop has an unloading (or sorting) status other than 1, 3 when none has one
                // other than 3, else 2. With no stops both counts are 0, giving 1. The other six
                // count bag tags: bags of this route control's packing notes excluding extra bags,
                // and of those the ones whose note has status code '30'; bags picked up at its
                // stops and those with status 1; bags bound to its stops and those with status 1.
                final String LOAD_BAGTAG = "select " + TABLE_FIELDS +
                        ",(select case\n" +
                        "         when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.unloadingstatus <> 1\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          1\n" +
                        "          when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.unloadingstatus <> 3\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          3\n" +
                        "          else\n" +
                        "          2\n" +
                        "       end from dual) " +
                        " ,(select case\n" +
                        "         when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.sortingstatus <> 1\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          1\n" +
                        "          when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.sortingstatus <> 3\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          3\n" +
                        "          else\n" +
                        "          2\n" +
                        "       end from dual) " +
                        " ,(select count(bt.bagtag_id)\n" +
                        "  from bagtag bt, packingnote pn\n" +
                        " where bt.packingnote_id = pn.packingnote_id\n" +
                        "   and pn.routecontrol_id = ROUTECONTROL.routecontrol_id and bt.extrabag = 'N') " +
                        " ,(select count(bt.bagtag_id)\n" +
                        "  from bagtag bt, packingnote pn\n" +
                        " where bt.packingnote_id = pn.packingnote_id\n" +
                        "   and pn.routecontrol_id = ROUTECONTROL.routecontrol_id\n" +
                        "   and pn.status_id = (select status_id\n" +
                        "                         from status\n" +
                        "                        where statustype = 'PN'\n" +
                        "                          and code = '30') and bt.extrabag = 'N') " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.pickupstop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.pickupstop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id\n" +
                        "   and bt.status = 1) " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.stop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.stop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id\n" +
                        "   and bt.status = 1) from ROUTECONTROL where routecontrol_id = ? ";

                stmt = Transaction.getConnection().prepareStatement(LOAD_BAGTAG);
            } else {
                stmt = Transaction.getConnection().prepareStatement(LOAD);
            }
            stmt.setLong(1, routecontrol.getID());
            rs = stmt.executeQuery();

            // When no row comes back, the base class's reload gets the statement and this method
            // reads from the result set it returns.
            if (!rs.next()) {
                rs.close();
                rs = reload(stmt, routecontrol);
            }

            // idx walks the columns in TABLE_FIELDS order; every read below advances it exactly
            // once.
            int idx = 1;

            // Position 1 is route_id, because TABLE_FIELDS leaves out the ID.
            long routeID = rs.getLong(idx++);
            routecontrol.setRoute(new Route(routeID));

            routecontrol.setRouteListPrinted("Y".equals(rs.getString(idx++)));
            routecontrol.setSoilTicketPrinted("Y".equals(rs.getString(idx++)));
            routecontrol.setInvoicesGenStatus(rs.getInt(idx++));
            routecontrol.setSoilcountstatus(rs.getInt(idx++));
            routecontrol.setSettlementstatus(rs.getInt(idx++));
            routecontrol.setPackingstatus(rs.getInt(idx++));
            routecontrol.setOriginalDrivingDate(rs.getDate(idx++));
            routecontrol.setDrivingDate(rs.getDate(idx++));

            // Only the driver's employee number is stored on the row; loadDetails resolves the
            // rest.
            Employee driver = new Employee();
            driver.setEmployeeNumber(rs.getLong(idx++));
            routecontrol.setDriver(driver);

            // wasNull separates a missing packing day from ID 0.
            long packingDayID = rs.getLong(idx++);
            if (rs.wasNull()) {
                routecontrol.setPackingDay(null);
            } else {
                routecontrol.setPackingDay(new Day(packingDayID));
            }

            routecontrol.setOverageAmount(rs.getDouble(idx++));
            routecontrol.setVoucherAmount(rs.getDouble(idx++));
            routecontrol.setTotalCashCollected(rs.getDouble(idx++));
            routecontrol.setTotalCodDelayed(rs.getDouble(idx++));
            routecontrol.setTotalCodPayThisAmnt(rs.getDouble(idx++));
            routecontrol.setTotalCodUndelivered(rs.getDouble(idx++));
            routecontrol.setTotalCodPlusAdj(rs.getDouble(idx++));
            routecontrol.setTotalCodMinusAdj(rs.getDouble(idx++));
            routecontrol.setTotalCodPreBilled(rs.getDouble(idx++));
            routecontrol.setTotalChargeCollections(rs.getDouble(idx++));
            routecontrol.setTotalChargePayThisAmnt(rs.getDouble(idx++));
            routecontrol.setTotalChargeUndelivered(rs.getDouble(idx++));
            routecontrol.setTotalChargePlusAdj(rs.getDouble(idx++));
            routecontrol.setTotalChargeMinusAdj(rs.getDouble(idx++));
            routecontrol.setTotalChargePreBilled(rs.getDouble(idx++));

            routecontrol.setReturnTime(rs.getTime(idx++));
            routecontrol.setReturnDate(rs.getDate(idx++));
            routecontrol.setStartTime(rs.getTime(idx++));
            routecontrol.setLoadingDock(rs.getString(idx++));
            routecontrol.setPackingDeadline(rs.getTime(idx++));

            Truck truck = new Truck();
            truck.setCode(rs.getString(idx++));
            routecontrol.setTruck(truck);

            // Plant comes before user and timestamp here, following TABLE_FIELDS, whereas
            // getCollection's listing query orders them differently.
            routecontrol.setPlant(new Plant(rs.getLong(idx++)));
            routecontrol.setSystemUserID(rs.getLong(idx++));
            routecontrol.setTimestamp(rs.getTimestamp(idx++));

            // The AR balance link is optional; NULL clears it.
            long arBalanceID = rs.getLong(idx++);
            if (rs.wasNull()) {
                routecontrol.setARBalance(null);
            } else {
                routecontrol.setARBalance(new ARBalance(arBalanceID));
            }
            routecontrol.setPocketPCStatus(rs.getInt(idx++));
            routecontrol.setStartMileage(rs.getDouble(idx++));
            routecontrol.setEndMileage(rs.getDouble(idx++));
            routecontrol.setStraightEvenReturnStatus(rs.getInt(idx++));
            // These three flags use equals on the value, so they expect the column never to be
            // NULL.
            routecontrol.setRouteSettlementPrinted(rs.getString(idx++).equals("Y"));
            routecontrol.setActiveStockCompleted(rs.getString(idx++).equals("Y"));
            routecontrol.setBulkPutUpRouteCompleted(rs.getString(idx++).equals("Y"));
            routecontrol.setSafetyRemarks(rs.getString(idx++));
            routecontrol.setOptimizingStatus(rs.getInt(idx++));

            // A missing export date stays null rather than a 0 date.
            Date exportDate = rs.getDate(idx++);
            routecontrol.setExportDate(rs.wasNull() ? null : exportDate);

            routecontrol.setTruckReloadCalculated("Y".equals(rs.getString(idx++)));
            routecontrol.setSortingStatus(rs.getInt(idx++));
            routecontrol.setDeliveryNotesPrinted("Y".equals(rs.getString(idx++)));
            routecontrol.setScrutinyStatus(rs.getInt(idx++));
            routecontrol.setPackingNoteGeneration(rs.getInt(idx++));
            routecontrol.setNoOfConnectedUsers(rs.getInt(idx++));
            // Only the ID of the collect workstation is kept here; getCollection loads the full
            // object.
            long collectWorkstationID = rs.getLong(idx++);
            if (rs.wasNull()) {
                routecontrol.setCollectWorkstation(null);
            } else {
                routecontrol.setCollectWorkstation(new Workstation(collectWorkstationID));
            }
            routecontrol.setExpenseparking(rs.getDouble(idx++));
            routecontrol.setExpensetolls(rs.getDouble(idx++));
            routecontrol.setExpensefuel(rs.getDouble(idx++));
            routecontrol.setExpenserepair(rs.getDouble(idx++));
            routecontrol.setExpensefood(rs.getDouble(idx++));
            routecontrol.setExpenselodging(rs.getDouble(idx++));
            routecontrol.setRaandroidversion(rs.getInt(idx++));
            routecontrol.setEmailStatusCNTUsageRPT(rs.getInt(idx++));
            // Lock workstation is read as a long, so NULL becomes 0.
            routecontrol.setLockWorkstationID(rs.getLong(idx++));
            routecontrol.setLockTimestamp(rs.getTimestamp(idx++));
            // Position 64 is f_assignedDN(routecontrol_id), read as a boolean.
            routecontrol.setDnNotAssigned(rs.getBoolean(idx++));
            // Relief driver compares without regard to case, unlike the other Y/N flags.
            routecontrol.setReliefDriver("Y".equalsIgnoreCase(rs.getString(idx++)));
            routecontrol.setReturnStatus(rs.getInt(idx++));
            // The bag counters exist only in LOAD_BAGTAG. Three values are differences of read
            // counters, e.g. 10 bags generated and 7 processed gives 3 not processed; the same
            // applies to received minus sorted and to returned minus returned-sorted.
            if (hasBagTag) {
                routecontrol.setUnloadingStatus(rs.getInt(idx++));
                routecontrol.setSortingStatusBag(rs.getInt(idx++));
                routecontrol.setNoOfBagsGenerated(rs.getInt(idx++));
                routecontrol.setNoOfBagsProcessed(rs.getInt(idx++));
                routecontrol.setNoOfBagsNotProcessed(routecontrol.getNoOfBagsGenerated() - routecontrol.getNoOfBagsProcessed());
                routecontrol.setNoOfBagsReceived(rs.getInt(idx++));
                routecontrol.setNoOfBagsSorted(rs.getInt(idx++));
                routecontrol.setNoOfBagsToSort(routecontrol.getNoOfBagsReceived() - routecontrol.getNoOfBagsSorted());
                routecontrol.setNoOfBagsToBeReturned(rs.getInt(idx++));
                routecontrol.setNoOfBagsToBeReturnedSorted(rs.getInt(idx++));
                routecontrol.setNoOfBagsToBeReturnedToSort(routecontrol.getNoOfBagsToBeReturned() - routecontrol.getNoOfBagsToBeReturnedSorted());
            }
            // A separate query gives 0, 1 or 2 as in getDnNotAssignedForRouteControl; a failure
            // there is handled inside it and yields 0.
            routecontrol.setDnNotAssignedInteger(getDnNotAssignedForRouteControl(routecontrol.getID()));
        } finally {
            // Closes only the statement prepared here; stmtPD is left to its owner.
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Completes a route control already read by loadInfo. It loads the route, resolves the
     * driver's ID by employee number within the plant, loads the driver and its mobile device,
     * resolves the truck's ID by code within the plant, loads the packing day and, on a BDE
     * database, the stop counters.
     */
    @Override
    public void loadDetails(RouteControl routecontrol) throws ServerArchipelException {
        // Runs outside the try, so a failure loading the route reaches the caller.
        genericLoad(routecontrol.getRoute());
        long idDriver = 0;
        try {
            // The inner try lets a missing driver be logged without stopping the truck lookup.
            try
            {
                // the driver is looked up by employee number within the plant
                idDriver =HelperService.getIDByCode("EMPLOYEE",
                        "EMPLOYEE_ID",
                        "EMPLOYEENUMBER",
                        Long.valueOf(routecontrol.getDriver().getEmployeeNumber()),
                        "PLANT_ID",
                        Long.valueOf(routecontrol.getPlant().getID()));
                routecontrol.getDriver().setID(idDriver);
                genericLoadInfo(routecontrol.getDriver());
                // The mobile device is loaded only when the loaded driver has one.
                if (routecontrol.getDriver().getMobileDevice() != null){
                    genericLoadInfo(routecontrol.getDriver().getMobileDevice());
                }
            }
            catch(ExhaustedResultSetException erse)
            {
                // An unresolved driver is only logged; loading continues with the truck.
                ExceptionHandlerServer.handleWithLogOnly(erse, "");
            }


            // The variable is reused for the truck ID. Resetting it means a truck without a code
            // gets ID 0 at the assignment below instead of the driver's ID.
            idDriver = 0;
            try
            {
                //trucks are identified by PLANT_ID + CODE, if there is no truck assigned to the current routecontrol, TRUCK_ID is considered to be "0"
                if (routecontrol.getTruck() != null && routecontrol.getTruck().getCode()!=null)
                {
                    idDriver =HelperService.getIDByCode("TRUCK",
                            "TRUCK_ID",
                            "CODE",
                            routecontrol.getTruck().getCode(),
                            "PLANT_ID",
                            Long.valueOf(routecontrol.getPlant().getID()));
                    routecontrol.getTruck().setID(idDriver);
                }
                routecontrol.getTruck().setID(idDriver);
            }
            catch(ExhaustedResultSetException erse)
            {
                // An unresolved truck code is only logged, like the driver.
                ExceptionHandlerServer.handleWithLogOnly(erse, "");
            }



        } catch (Exception e) {
            // Other failures in either lookup go to the handler; the packing day and stop counters
            // are still loaded after it.
            ExceptionHandlerServer.handle(e);
        }
        // The packing day was read by loadInfo as an ID only; its info is loaded here.
        if (routecontrol.getPackingDay() != null) {
            genericLoadInfo(routecontrol.getPackingDay());
        }
        // Stop counters exist only on BDE databases.
        if (hasBDE()) {
            loadStopsInfoForBDE(routecontrol);
        }
    }

    /**
     * Counts the route control's relevant stops, and those in progress, with the same rules as the
     * listing query, and sets both counts and the percentage on rc. The percentage is integer
     * arithmetic: 100 * 5 / 8 = 62. When the ID does not exist, rc is left unchanged.
     */
    private void loadStopsInfoForBDE(RouteControl rc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = 0;

        try {
            String sqlStatement = "SELECT " +
                    " (select count(1) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id " +
                    "  where st.RouteControl_ID = ROUTECONTROL.routecontrol_id and st.status in (0, 3, 4) " +
                    "        and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) NumberOfStops, " +
                    "(select count(1) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id " +
                    "where st.RouteControl_ID = ROUTECONTROL.routecontrol_id and st.status in (0, 3, 4) " +
                    "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
                    "and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) StopsInProgress " +
                    " FROM ROUTECONTROL WHERE ROUTECONTROL.ROUTECONTROL_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, rc.getID());
            rs = stmt.executeQuery();
            // One row at most, since the outer query selects a single route control by ID.
            if (rs.next()) {
                int numberOfStops = rs.getInt(1);
                if (rs.wasNull()) {
                    numberOfStops = 0;
                }
                int stopsInProgress = rs.getInt(2);
                if (rs.wasNull()) {
                    stopsInProgress = 0;
                }
                rc.setNumberOfStops(numberOfStops);
                rc.setStopsInProgress(stopsInProgress);
                // Zero stops or zero in progress both give 0 without dividing.
                if (numberOfStops == 0 || stopsInProgress == 0) {
                    rc.setPercentage(0);
                } else {
                    rc.setPercentage((100 * stopsInProgress / numberOfStops));
                }
            }
        } catch (Exception ex) {
            // Failures are handled here, so loadDetails goes on.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }


	/**
	 * @param createOperation
	 *            if true, then it's a creation
	 * @return the new ID on creation, otherwise 0
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation) throws Exception {
		// Binds every placeholder of CREATE or STORE in order and runs the statement. Several
		// values fall back to the route's settings when the route control lacks them (driver,
		// packing day, loading dock, packing deadline, truck), and each fallback except the
		// packing day logs the current stack trace. The plant is aligned with the route's plant
		// before anything is written.
		long id = 0l;
		RouteControl routecontrol = (RouteControl) po;
		int idx = 1;
		if (createOperation) {
			// On create the next ROUTECONTROL ID is fetched, bound as parameter 1 and set on the
			// object, so the caller sees the new ID once this returns.
			id = getTableNextID(Transaction.getConnection(),
					"ROUTECONTROL");
			stmt.setLong(idx++, id);
			po.setID(id);
		}
		// When the route control has no plant, or its plant differs from the route's, it takes the
		// route's plant, so the stored plant follows the route.
		if (routecontrol.getPlant() == null
				|| (routecontrol.getRoute().getPlant() != null
						&& routecontrol.getPlant().getID() != routecontrol
								.getRoute().getPlant().getID())) {
			routecontrol.setPlant(routecontrol.getRoute().getPlant());
			if (routecontrol.getRoute().getPlant() != null
					&& routecontrol.getPlant().getID() != routecontrol
							.getRoute().getPlant().getID()) {
				Exception exception = new Exception(
						"Attempt to create/update route control with a different plant than the plant of the corresponding route!");
				ExceptionHandlerServer.handle(exception, getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getName() : "null",
						" ", false, true);
			}
		}
		// The route is not checked for null; a route control always needs one here.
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
		// When the attached driver has a negative ID or no positive employee number, the driver
		// stored for this route control is fetched and its ID and number are copied over, then the
		// number is written. Without a driver the route's driver number is used and a stack trace
		// is logged; with neither, NULL.
		if (routecontrol.getDriver() != null) {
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
		// Missing packing day: the route's packing day when it has one, else NULL, without a log
		// entry.
		if (routecontrol.getPackingDay() == null) {
			if (route != null && route.getPackingDay() != null) {
				stmt.setLong(idx++, route.getPackingDay().getID());
			} else {
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			}
		} else {
			stmt.setLong(idx++, routecontrol.getPackingDay().getID());
		}
		// Money totals are written as doubles in the column order of CREATE and STORE.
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
		// A missing return or start time is written as an explicit NULL of type TIME.
		if (routecontrol.getReturnTime() == null) {
			stmt.setNull(idx++, java.sql.Types.TIME);
		} else {
			stmt.setTime(idx++, routecontrol.getReturnTime());
		}
		// setDate receives the value directly; a null return date is passed as null.
		stmt.setDate(idx++, routecontrol.getReturnDate());
		if (routecontrol.getStartTime() == null) {
			stmt.setNull(idx++, java.sql.Types.TIME);
		} else {
			stmt.setTime(idx++, routecontrol.getStartTime());
		}
		// An empty or missing loading dock falls back to the route's dock. A log entry is written
		// only when that dock is not empty.
		if ((routecontrol.getLoadingDock() == null || routecontrol
				.getLoadingDock().isEmpty()) && route != null && route.getLoadingDock() != null) {
			stmt.setString(idx++, route.getLoadingDock());
			if (!route.getLoadingDock().isEmpty())
				ExceptionHandlerServer
						.addToLog(ABSUtil.getPrintStackTrace(0, -1));
		} else {
			stmt.setString(idx++, routecontrol.getLoadingDock());
		}
		// A missing packing deadline takes the route's deadline, with a log entry, or NULL.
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
		// Truck code: the route control's truck, else the route's truck with a log entry, else an
		// empty string rather than NULL.
		if (routecontrol.getTruck() != null) {
			stmt.setString(idx++, routecontrol.getTruck().getCode());
		} else if (route != null && route.getTruck() != null) {
			stmt.setString(idx++, route.getTruck().getCode());
			ExceptionHandlerServer
					.addToLog(ABSUtil.getPrintStackTrace(0, -1));
		} else {
			stmt.setString(idx++, "");
		}
		// The plant resolved at the top; the acting user and the current time follow as the row's
		// edit stamp.
		stmt.setLong(idx++, routecontrol.getPlant().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System
				.currentTimeMillis()));
		// The AR balance link is NULL when absent.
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

		// A missing export date is written as NULL of type DATE.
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

		// A missing collect workstation is written as NULL.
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

		// The lock columns have placeholders only in CREATE, so they are bound only on create:
		// NULL for a workstation ID of 0 or less or a missing timestamp.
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
		
		// Relief driver and return status are the last data columns of both templates.
		stmt.setString(idx++, routecontrol.isReliefDriver() ? "Y" : "N");
		stmt.setInt(idx++, routecontrol.getReturnStatus());

		// STORE's final placeholder is the WHERE routecontrol_id.
		if (!createOperation) {
			stmt.setLong(idx++, po.getID());
		}

		// Runs the statement the base class prepared from CREATE or STORE.
		int rows = stmt.executeUpdate();

		// An update that matched no row means the route control is gone. It is raised as a
		// SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND instead of passing silently.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// The new ID on create, 0 on store.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, RouteControl po, long sysUserID)
			throws Exception {
		// Inserts using the CREATE binding order.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RouteControl po, long sysUserID)
			throws Exception {
		// Updates using the STORE binding order; the lock columns are left untouched.
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	protected void actionsAfterStorePO(RouteControl obj)
			throws ServerArchipelException {
		// Only with the BAGTAGS module does a store reach the bag tag delegate.
		if (hasBagTag()) {
			pdBagTag.updateDrivingDate(obj.getID());
		}
	}

	/**
	 * Maps a selection-criteria property name to the SQL expression that criteria on that property
	 * use. Names are matched exactly and case-sensitively; unknown names throw
	 * IllegalArgumentException. Aliases belong to different queries: A, ROUTE, DEPOT, EMPLOYEE,
	 * TRUCK, DS and MNG to the listings; rc, r, d and dd to the bag transfer listing; E, RM, DI
	 * and R to others. A property only works in a query that defines its alias.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// The language ID is written into the packing day subselects below rather than bound.
		final String languageID = String.valueOf(getSession().getCurrentLanguage().getID());
		if (property.equals("routenr")) {
			return "ROUTE.ROUTENUMBER";
		} else if (property.equals("route")) {
			// route uses alias R while routenr uses ROUTE; which one works depends on the query's
			// FROM clause.
			return "R.ROUTENUMBER";
		} else if (property.equals("depot")) {
			return "DEPOT.CODE";
		} else if (property.equals("driver")) {
			return "EMPLOYEE.NAME";
		} else if (property.equals("drivernumber")) {
			// Filtering by driver number goes through the EMPLOYEE join, not A.DRIVERNUMBER.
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
			// The delivery scheme code needs the DS alias.
			return "DS.CODE";
		} else if (property.equals("DELIVERYSCHEMEDESCRIPTION")) {
			// DES is an alias that only a subselect defines in getSQLStatementRC.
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
			// The three BDE stop expressions repeat the stop count subqueries of the listing
			// query, so filters and sorting match the displayed counts.
			return " (select count(*) from stop st " +
					"   left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"   where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"   and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) ";
		} else if (property.equals("bdeScStopsInProgress")) {
			return "(select count(*) from stop st " +
					"left outer join routestop rs on st.routestop_id = rs.routestop_id " +
					"where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " +
					"and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
					"and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) ";
		} else if (property.equals("bdeScPercentage")) {
			// Zero stops gives 0; otherwise 100 times stops in progress over stops, kept as a
			// fraction by the database, e.g. 2 of 3 gives 66.67.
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
			// Route depot, used by getRouteControlWithPAStatusImported through
			// getAvailableRouteControl.
			return "route.depot_id ";
		} else if (property.equals("BTSC_DRIVINGDATE")) {
			// The BTSC_ properties use the aliases of getRouteControlForBagTransferStatusControl.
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
			// Packing day code in the session language, as a scalar subselect.
			return "(select DD.CODE from DAY_DESC DD where A.PACKINGDAY_ID = DD.DAY_ID and DD.LANGUAGE_ID = "+ languageID + ")";
		} else if (property.equals("packingDayDesc")) {
			// Packing day description through the shared subselect helper, in the session
			// language.
			return PersistenceDelegate.getCFsDescriptionSubSelect("A.PACKINGDAY_ID", "DAY", languageID);
		} else if (property.equals("routeCode")) {
			return "ROUTE.ROUTECODE";
		} else if (property.equals("RETURNSTATUS")) {
			return "A.RETURNSTATUS";
		} else if (property.equals("PLANTID")) {
			return "A.PLANT_ID";
		} else if (property.equals("ACTIVE")) {
			// The route's active flag, used by getAllSoilCountRoutesFromRouteControls.
			return "ROUTE.ACTIVE";
		} else
			throw new IllegalArgumentException("Wrong property : " + property);
	}


    @Override
    public RouteControl getRouteControlForRouteAndDate(final long routeID, final Date deliveryDate)
		    throws ServerArchipelException {
        // Neither completed nor invoiced route controls are excluded.
        return getRouteControlForRouteAndDate(routeID, deliveryDate, false);
    }

    @Override
    public RouteControl getRouteControlForRouteAndDate(final long routeID, final Date deliveryDate,
                                                       final boolean excludeCompletedRouteControl) throws ServerArchipelException {
        // Invoiced route controls are not excluded.
        return getRouteControlForRouteAndDate(routeID, deliveryDate, excludeCompletedRouteControl, false);
    }

    @Override
    public RouteControl getRouteControlForRouteAndDate(final long routeID, final Date deliveryDate,
                                                       final boolean excludeCompletedRouteControl, final boolean excludeInvoicedRouteControl)
    		throws ServerArchipelException {
        // Finds the route control of a route on a driving date, with its route, depot, plant and
        // the plant's default currency decimals. Optional filters drop route controls whose
        // invoices generated status is 3 or whose settlement status is 3. Only the first row is
        // read; null when nothing matches or the query fails before the object is made.
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long routecontrolID = 0L;
        var routecontrol = (RouteControl) null;
        Plant plant = null;

    	try {
    	    // PLANT, COUNTRY and CURRENCY are inner-joined, so a plant without a country or
    	    // default currency yields no route control. The filters are written into the text,
    	    // leaving exactly two placeholders.
    	    final var sqlStatement = "SELECT RC.ROUTECONTROL_ID, RC.ROUTE_ID, RC.ROUTELISTPRINTED, RC.SOILTICKETSPRINTED, "
					    		    		    + "RC.INVOICESGENERATED, "
					                            + "RC.SOILCOUNTSTATUS, RC.SETTLEMENTSTATUS, RC.PACKINGSTATUS, RC.ORIGINALDRIVINGDATE, RC.DRIVINGDATE, "
                                                + "RC.PACKINGDAY_ID, "
                                                + "RC.DRIVERNUMBER, RC.OVERAGEAMOUNT, RC.VOUCHERAMOUNT, RC.TOTALCASHCOLLECTED, RC.TOTALCODDELAYED, "
                                                + "RC.TOTALCODPAYTHISAMNT,RC.TOTALCODUNDELIVERED,RC.TOTALCODPLUSADJ, "
                                                + "RC.TOTALCODMINUSADJ,RC.TOTALCODPREBILLED,RC.TOTALCHARGECOLLECTIONS,"
                                                + "RC.TOTALCHARGEPAYTHISAMNT,RC.TOTALCHARGEUNDELIVERED,RC.TOTALCHARGEPLUSADJ,"
                                                + "RC.TOTALCHARGEMINUSADJ,RC.TOTALCHARGEPREBILLED,RC.RETURNTIME,RC.RETURNDATE, "
                                                + "RC.STARTTIME,RC.LOADINGDOCK,RC.PACKINGDEADLINE, "
                                                + "RC.SYSTEMUSER_ID, RC.TIMESTAMP, RC.PLANT_ID, CURRENCY.DECIMALS, "
                                                + "ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, " + "DEPOT.DEPOT_ID, DEPOT.CODE, DEPOT.DESCRIPTION, "
                                                + "CURRENCY.INVOICEAMOUNTDECIMALS, RC.STRAIGHTEVENRETURNSTATUS, RC.POCKETPCSTATUS "
						    			        + ", EMPLOYEE.EMPLOYEENUMBER "
                                                + " FROM ROUTECONTROL RC, PLANT, COUNTRY, CURRENCY " + "    , ROUTE left outer join DEPOT on DEPOT.DEPOT_ID = ROUTE.DEPOT_ID "
							    				+ "\t           left outer join EMPLOYEE on ROUTE.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID "
							    				+ "and ROUTE.PLANT_ID = EMPLOYEE.PLANT_ID "
							    				+ "   where RC.ROUTE_ID = ? and ROUTE.ROUTE_ID = RC.ROUTE_ID "
                                                + "and  RC.DRIVINGDATE = ? and RC.PLANT_ID = PLANT.PLANT_ID AND "
                                                + (excludeInvoicedRouteControl ?
                                                      " RC.INVOICESGENERATED != 3 AND "
                                                      : "")
                                                + (excludeCompletedRouteControl ?
                                                      " RC.SETTLEMENTSTATUS != 3 AND "
                                                      : "")
                                                + " PLANT.COUNTRY_ID = COUNTRY.COUNTRY_ID AND COUNTRY.DEFAULTCURRENCY_ID = "
                                                + "CURRENCY.CURRENCY_ID ";
			
			    stmt = con.prepareStatement(sqlStatement);
			    stmt.setLong(1, routeID);
	 	        stmt.setDate(2, deliveryDate);  
			
			    rs = stmt.executeQuery();
			
			    // Only the first matching row is used; the query has no ORDER BY.
			    if (rs.next()) {
				    routecontrolID = rs.getLong(1);
				    routecontrol = new RouteControl(routecontrolID);
				    routecontrol.setRoute(new Route(rs.getLong(2)));
                    routecontrol.setRouteListPrinted("Y".equals(rs.getString(3)));
                    routecontrol.setSoilTicketPrinted("Y".equals(rs.getString(4)));
                    routecontrol.setInvoicesGenStatus(rs.getInt(5));
                    routecontrol.setSoilcountstatus(rs.getInt(6)); 
                    routecontrol.setSettlementstatus(rs.getInt(7)); 
                    routecontrol.setPackingstatus(rs.getInt(8));
                    routecontrol.setOriginalDrivingDate(rs.getDate(9));
                    routecontrol.setDrivingDate(rs.getDate(10));

                    // wasNull keeps a missing packing day as null.
                    final var packingDayID = rs.getLong(11);

				    if (rs.wasNull()) {
					    routecontrol.setPackingDay(null);
				    }
				    else {
					    routecontrol.setPackingDay(new Day(packingDayID));
				    }

                    // Column 12 is the driver number of the route control.
                    final var driverNumber = rs.getLong(12);

				    // A NULL driver number leaves the route control without a driver, rather than
				    // employee number 0.
				    if (!rs.wasNull()) {
                        final var driver = new Employee();
                        driver.setEmployeeNumber(driverNumber);
                        routecontrol.setDriver(driver);
				    }

                    routecontrol.setOverageAmount(rs.getDouble(13));
                    routecontrol.setVoucherAmount(rs.getDouble(14));
                    routecontrol.setTotalCashCollected(rs.getDouble(15));
                    routecontrol.setTotalCodDelayed(rs.getDouble(16));
                    routecontrol.setTotalCodPayThisAmnt(rs.getDouble(17));
                    routecontrol.setTotalCodUndelivered(rs.getDouble(18));
                    routecontrol.setTotalCodPlusAdj(rs.getDouble(19));
                    routecontrol.setTotalCodMinusAdj(rs.getDouble(20));
                    routecontrol.setTotalCodPreBilled(rs.getDouble(21));
                    routecontrol.setTotalChargeCollections(rs.getDouble(22));
                    routecontrol.setTotalChargePayThisAmnt(rs.getDouble(23));
                    routecontrol.setTotalChargeUndelivered(rs.getDouble(24));
                    routecontrol.setTotalChargePlusAdj(rs.getDouble(25));
                    routecontrol.setTotalChargeMinusAdj(rs.getDouble(26));
                    routecontrol.setTotalChargePreBilled(rs.getDouble(27));

                    // Times and the packing deadline are set to null explicitly when the column is
                    // NULL.
                    var time = rs.getTime(28);

				    if (rs.wasNull()) {
					    routecontrol.setReturnTime(null);
				    } else {
					    routecontrol.setReturnTime(time);
                    }

                    routecontrol.setReturnDate(rs.getDate(29));

                    time = rs.getTime(30);

				    if (rs.wasNull()) {
					    routecontrol.setStartTime(null);
				    } else {
					    routecontrol.setStartTime(time);
                    }

                    routecontrol.setLoadingDock(rs.getString(31));

                    final var packingDate = rs.getTime(32);

				    if (rs.wasNull()) {
					    routecontrol.setPackingDeadline(null);
				    } else {
					    routecontrol.setPackingDeadline(packingDate);
                    }

                    routecontrol.setSystemUserID(rs.getLong(33));
				    routecontrol.setTimestamp(rs.getTimestamp(34));
				    // A plant with only its ID and a country carrying just the currency decimals;
				    // nothing else of them is loaded.
				    plant = new Plant(rs.getLong(35));

                    final var country = new Country();
                    final var currency = new Currency();

                    currency.setDecimals(rs.getInt(36));
                    // Invoice amount decimals is position 42, after the depot columns.
                    currency.setInvoiceAmountDecimals(rs.getInt(42));
				    country.setDefaultCurrency(currency);
				    plant.setCountry(country);
                    routecontrol.setPlant(plant);
                    routecontrol.getRoute().setRouteNumber(rs.getInt(37));
                    routecontrol.getRoute().setDescription(rs.getString(38));

                    // Depot set only when the outer join matched.
                    final var depotID = rs.getLong(39);

				    if (!rs.wasNull()) {
                        routecontrol.getRoute().setDepot(new Depot(depotID));
                        routecontrol.getRoute().getDepot().setCode(rs.getString(40));
                        routecontrol.getRoute().getDepot().setDescription(rs.getString(41));
				    }
                    routecontrol.setStraightEvenReturnStatus(rs.getInt(43));
                    routecontrol.setPocketPCStatus(rs.getInt(44));
			    }
            } catch (Exception e) {
        	    // A failure after the row was partly read returns the partly filled object.
        	    ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

            return routecontrol;
    }

    @Override
    public void lockRouteControl(final long routeControlID) throws ServerArchipelException {
        // Takes a row lock on the route control by selecting it FOR UPDATE. The lock lasts until
        // the surrounding transaction ends, not until this method returns, since only the result
        // set and statement are closed. A missing row locks nothing and raises no error.
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

	    try {
            final var sqlStatement = "select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID = ? for update";

		    stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(1, routeControlID);

		    rs = stmt.executeQuery();

	    } catch (Exception e) {
             // Failures go to the handler; the caller is not told whether the lock was taken.
             ExceptionHandlerServer.handle(e);
	    } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public boolean hasRouteControlPackingNotes(final long routeControlID, final long packingNoteID,
                                               final boolean isDeliveryNote, final boolean isPackingNote) throws ServerArchipelException {
	    // Tells whether the route control has a packing note other than packingNoteID in the
	    // chosen status group: code '30' for delivery notes, '10' for packing notes, else '10' or
	    // '20'. The given note is skipped in Java, so it never counts. Returns true at the first
	    // other note; false when there is none or on failure.
	    final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        var id = 0L;

        try {
			var sqlStatement = "select distinct p.packingnote_id from packingnote p, routecontrol r, "
									   + "status s ";
			
			// isDeliveryNote wins when both flags are set.
			if (isDeliveryNote) {
				sqlStatement += "where s.statustype = 'PN' and s.code='30' and ";
			}
            else if (isPackingNote) {
				sqlStatement += "where s.statustype = 'PN' and s.code='10' and ";
			}
			else {
                sqlStatement += "where s.statustype = 'PN' and (s.code='10' or s.code = '20') and ";
			}
			sqlStatement += "p.status_id = s.status_id and "
						  + "p.routecontrol_id = r.routecontrol_id and ";
			
			sqlStatement += "r.routecontrol_id = ?";
			
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);

			rs = stmt.executeQuery();
			
			while (rs.next()) {
				id = rs.getLong(1);
				
				// Excluding by comparison here lets the same query serve any note ID, including
				// one not in the group.
				if (id != packingNoteID) {
					return true;
				}
			}
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
		
        return false;
    }

    @Override
    public void updateStatusOfRouteControlAfterProcessingNote(final PackingNote pn)
		    throws ServerArchipelException {
        // Nothing is done for a packing note without a route control.
        if (pn.getRouteControl() != null) {
            final var rc = pn.getRouteControl();
            // load refreshes the route control from the database, so the store below writes
            // current values together with the new status.
            load(rc);

            if (!hasRouteControlPackingNotes(pn.getRouteControl().getID(), pn.getID(), true, false)) {
				// No other packing note of the route control has status code 30
				rc.setPackingstatus(3);
			}
	
            // Plant-level setting, read for the session's current plant.
            final var updatePackingStatusSS = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "UPDATEPACKINGSTATUS");
			final boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(
	                                                                          AppServer.getInstance().getCompanyShortName());
 		
			// Status 4 is considered when invoices generated is above 1, when UPDATEPACKINGSTATUS
			// is 0, or when the company short name matches CustomerCode.AMM and invoices generated
			// is 3. Then no other note may be new or in progress. E.g. invoices generated 2 with
			// all other notes at '30': status 4, replacing the 3 set above.
			if ((pn.getRouteControl().getInvoicesGenStatus() > 1) || (updatePackingStatusSS == 0) || (isAMM && pn.getRouteControl().getInvoicesGenStatus() == 3)) {
				if (!hasRouteControlPackingNotes(pn.getRouteControl().getID(), pn.getID(), false, false)) {
					// No other packing note of the route control is new or in progress
					rc.setPackingstatus(4);
                }
            }
			// Stored even when no status changed, which still rewrites the edit user and
			// timestamp.
			store(rc);
        }
    }

    @Override
    public void updateRouteControlAfterCancelInvoice(final long routeControlID)
		    throws ServerArchipelException {
        // Resets the route list and soil ticket printed flags to N and invoices generated to 1,
        // with the edit stamp. An unknown ID updates nothing and raises no error.
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;

	    try {
            sqlStatement = "UPDATE ROUTECONTROL SET "
					    		    + " ROUTELISTPRINTED =  ?, SOILTICKETSPRINTED = ?, INVOICESGENERATED = ?,  "
					    		    + "SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE ROUTECONTROL_ID = ? ";
			
		    stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "N");
            stmt.setString(2, "N");
            stmt.setInt(3, 1);
            stmt.setLong(4, getSysUserID());
		    stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(6, routeControlID);
		
		    // execute rather than executeUpdate; the row count is not checked.
		    stmt.execute();

	    } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateRouteControlPackingStatus(final long routeControlID, final int packingStatus)
		    throws ServerArchipelException {
        // Writes the given packing status without checking the current one, with the edit stamp.
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;

	    try {
            sqlStatement = "UPDATE ROUTECONTROL SET PACKINGSTATUS = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
                         + "WHERE ROUTECONTROL_ID = ? ";
			
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setInt(1, packingStatus);
            stmt.setLong(2, getSysUserID());
		    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, routeControlID);

		    stmt.executeUpdate();

	    } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList getOutstandingRecords(final long customerID, final long plantID,
                                           final long buID) throws ServerArchipelException {
        // Lists route controls, by route number then driving date, where the customer has a stop,
        // packing status is not 4, and some packing note processed by the business unit has status
        // code '10' or '20'. The route must belong to the plant. Each result holds only ID, route
        // number and driving date.
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final var records = new ArrayList();

        try {
            // Status IDs are resolved through AppServer for the session locale before the query
            // runs.
            final var statusPNNew = AppServer.getInstance().getStatusID("PN", "10",
				                                                                         getSession().getLocale());

            final var statusPNInProgress = AppServer.getInstance().getStatusID("PN", "20",
				                                                               	                         getSession().getLocale());
            sqlStatement = "SELECT DISTINCT ROUTECONTROL.ROUTECONTROL_ID, ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE "
                         + "FROM ROUTE, STOP, ROUTECONTROL, PACKINGNOTE PN "
                         + "WHERE STOP.CUSTOMER_LINK_ID = ? AND "
                         + "STOP.ROUTECONTROL_ID = ROUTECONTROL.ROUTECONTROL_ID AND "
                         + "ROUTECONTROL.PACKINGSTATUS <> ? AND PN.ROUTECONTROL_ID = ROUTECONTROL.ROUTECONTROL_ID AND PN.STATUS_ID in (?, ?) AND PN.PROCESSBUSINESSUNIT_ID = ? AND "
                         + "ROUTE.ROUTE_ID = ROUTECONTROL.ROUTE_ID AND "
                         + "ROUTE.PLANT_ID = ? "
                         + "ORDER BY  ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE ";
			
		    stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // Packing status 4 excluded.
            stmt.setInt(2, 4);
            stmt.setLong(3, statusPNNew);
            stmt.setLong(4, statusPNInProgress);
            stmt.setLong(5, buID);
		    stmt.setLong(6, plantID);
		
		    rs = stmt.executeQuery();
			
		    while (rs.next()) {
                final var rc = new RouteControl(rs.getLong(1));

                // A new Route without ID; only its number is filled.
                rc.setRoute(new Route());
                rc.getRoute().setRouteNumber(rs.getInt(2));
                rc.setDrivingDate(rs.getDate(3));
                records.add(rc);
		    }
        } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            try {
			    DbUtils.close(rs, stmt);
            } catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
        }
		
        return records;
    }

    @Override
    public ArrayList getOutstandingNotInvoicedRecords(final long customerID, final long buID)
    		throws ServerArchipelException {
        // Lists route controls with packing status above 0 that have a packing note for the
        // customer, found through distribution point and department. The note must be invoiced by
        // the business unit, have no invoice header, have status code '30', '10' or '20', and have
        // at least one line.
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final var records = new ArrayList();

        try {
		    // Get statuses:
            final var statusPNNew = AppServer.getInstance().getStatusID("PN", "10",
				                                                                         getSession().getLocale());

            final var statusPNInProgress = AppServer.getInstance().getStatusID("PN", "20",
                                                                               		     getSession().getLocale());
			
            final var statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30",
            		                                                          				  getSession().getLocale());

            sqlStatement = "SELECT ROUTECONTROL.ROUTECONTROL_ID, ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE, "
                         + "ROUTE.DESCRIPTION "
                         + "FROM ROUTE, ROUTECONTROL "
                         + "WHERE "
                         + "ROUTE.ROUTE_ID = ROUTECONTROL.ROUTE_ID AND "
                         + "ROUTECONTROL.PACKINGSTATUS > 0"
                                                                      + " AND "
                         + "ROUTECONTROL.ROUTECONTROL_ID in (select PACKINGNOTE.ROUTECONTROL_ID FROM "
                         + "PACKINGNOTE, DISTRIBUTIONPOINT, DEPARTMENT, PACKINGNOTELINE "
					               + "WHERE INVOICEBUSINESSUNIT_ID = ? and nvl(INVOICEHEADER_ID, 0) = 0 AND  "
                         + "PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND  "
                         + "DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID AND  "
                         + "DEPARTMENT.CUSTOMER_ID = ? and PACKINGNOTE.STATUS_ID in (?, ?, ?) AND PACKINGNOTELINE.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID) "
                         + "  order by ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE ";
			
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, buID);
            stmt.setLong(2, customerID);
            // Binding order of the three status IDs does not matter, since they fill one IN list.
            stmt.setLong(3, statusPNProcessed);
            stmt.setLong(4, statusPNNew);
            stmt.setLong(5, statusPNInProgress);

		    rs = stmt.executeQuery();
			
		    while (rs.next()) {
                final var rc = new RouteControl(rs.getLong(1));

                rc.setRoute(new Route());
                rc.getRoute().setRouteNumber(rs.getInt(2));
                rc.setDrivingDate(rs.getDate(3));
                rc.getRoute().setDescription(rs.getString(4));
                records.add(rc);
		    }
        } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            try {
			    DbUtils.close(rs, stmt);
            } catch (Exception ex) {
				// A failure while closing is only logged.
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
        }
		
        return records;
    }


    public int getNumberOfStops (long routeControlID) throws ServerArchipelException  {
        // Counts stops in status 0, 3 or 4 without a route stop or with a route stop of type other
        // than 1, the same rule as NumberOfStops in the listings. Returns 0 when the query fails.
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
        	sqlStatement = "select count(*) " + 
        			"from stop st " +
        			"     left outer join routestop rs on st.routestop_id = rs.routestop_id " +
        			"where st.RouteControl_ID = ? and st.status in (0, 3, 4) " +
        			"      and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            // A count query always returns one row.
            rs.next();
  			result = (rs.getInt(1)); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    public int getStopsInProgress (long routeControlID) throws ServerArchipelException  {
        // Same stops as getNumberOfStops, restricted to those with a soil count or inscan start
        // date. Returns 0 on failure.
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            sqlStatement = "(select count(*) " +
            		       "from stop st " +
            		       "left outer join routestop rs on st.routestop_id = rs.routestop_id " +
            		       "where st.RouteControl_ID = ? " +
            		       "and st.status in (0, 3, 4) " +
            		       "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
            		       "and (st.SoilCountStartDate is not null " +
            		       "or st.InscanStartDate is not null) ) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			result = (rs.getInt(1)); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    public int getPercentage (long routeControlID) throws ServerArchipelException  {
        // Runs the two counts one after the other and returns 100 * inProgress / total in integer
        // arithmetic, e.g. 7 of 9 gives 77. No stops gives 0, and a failed count stays at 0.
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        int nos = 0;
        int sip = 0;
        int result = 0;
        
        try {
            sqlStatement = "select count(*)" +
            		       "from stop st " +
            		       "     left outer join routestop rs on st.routestop_id = rs.routestop_id " +
            		       "where st.RouteControl_ID = ? and st.status in (0, 3, 4) " +
            		       "      and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			nos = rs.getInt(1); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // The first statement and result set are closed here, before stmt and rs are reused
            // for the second count.
            DbUtils.close(rs, stmt);
        }

        try {
            sqlStatement = "(select count(*) " +
            		       "from stop st " +
            		       "left outer join routestop rs on st.routestop_id = rs.routestop_id " +
            		       "where st.RouteControl_ID = ? " +
            		       "and st.status in (0, 3, 4) " +
            		       "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
            		       "and (st.SoilCountStartDate is not null " +
            		       "or st.InscanStartDate is not null) ) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			sip = rs.getInt(1); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Only the total is checked; a zero count in progress simply gives 0.
        if ( nos == 0 ) {
        	result = 0;
        }else{
        	result = 100 * sip/ nos;
        }
        
        return result;
    }

    @Override
    public void updateExportDate (long routeControlID) throws ServerArchipelException  {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            sqlStatement = "UPDATE ROUTECONTROL " +
                            "SET EXPORTDATE = ?, " +
                            " SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                            " WHERE ROUTECONTROL_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, routeControlID);
            stmt.executeUpdate();
            // Unlike most updates here, this one calls Transaction.commit itself right after the
            // update, and Transaction.rollback on failure.
            Transaction.commit();
     
            
        } catch (Exception ex) {
        	Transaction.rollback();
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public RouteControl getRCForOptimizingStatus(long routeID, Date minDrivingDate) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl rc = null;
        try {
        	
        	String sqlStmt = "select rc.routecontrol_id \n" + 
        			" from routecontrol rc, route r \n" +
        			" where rc.route_id = r.route_id \n" + 
        			"       and rc.drivingdate >= ? \n" + 
        			"       and r.route_id = ? \n" +
        			" order by rc.drivingdate asc ";
        
        	stmt = con.prepareStatement(sqlStmt);
        	stmt.setDate(1, minDrivingDate);
            stmt.setLong(2, routeID);
          
            rs = stmt.executeQuery();
            if (rs.next()) {
            	rc = new RouteControl(rs.getLong(1));
            	// loadInfo fills the object from the ID read above.
            	loadInfo(rc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return rc;
    }

    @Override
    public ArrayList getNotCompletePackingRouteControls(long routeID) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = null;
        try {
        	
        	String sqlStmt = "select rc.routecontrol_id, rc.drivingdate from routecontrol rc where rc.route_id = ? and rc.packingstatus <> 4 ";
        
        	stmt = con.prepareStatement(sqlStmt);
        	RouteControl rc = null;
            stmt.setLong(1, routeID);
          
            rs = stmt.executeQuery();
            while (rs.next()) {
            	rc = new RouteControl( rs.getLong(1) );
    			rc.setDrivingDate ( rs.getDate(2) );
    			// The list is created only on the first row, so the method returns null, not an
    			// empty list, when none qualify.
    			if ( result == null ) {
    				result = new ArrayList();
    			}
    			result.add(rc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean isRouteControlNotImportedFromPocketPC (long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            stmt = con.prepareStatement(
            "select count(rc.routecontrol_id) " +
            "\tfrom routecontrol rc " +
            "\twhere " +
            "((exists (select e.employee_id from employee e " +
            "                   where rc.drivernumber = e.employeenumber and (e.pdanumber != 0 or e.mobiledevice_id is not null)) and " +
            "\t\t\t\t  rc.pocketpcstatus = 0) or " +
            "\t\t\t\trc.pocketpcstatus = 1 or       rc.pocketpcstatus = 3) and " +
            "\t\t\t\trc.routecontrol_id = ?"	
            );
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
         
            // False also when the query fails, since result stays false.
            result = rs.getInt(1) == 1;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean canInvoiceForBU(long routeControlID, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = 0;
        try {
            String sqlStatement = "select count(*) from INVOICEHEADER "
                                  + "where Routecontrol_Id = ? "  
                                  + "and Invoicebusinessunit_Id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            stmt.setLong(2, buID);
            rs = stmt.executeQuery();
            // Returning here still runs the finally, which closes this first pair.
            if (rs.next() && rs.getInt(1) > 0) return true;
            
            // The first pair is closed before stmt and rs are reassigned; the finally closes the
            // second.
            rs.close();
            stmt.close();
            
            sqlStatement = "select count(*) from INVOICEHEADER where Routecontrol_Id = ? ";      
            	stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, routeControlID);
                rs = stmt.executeQuery();
                if (rs.next() && rs.getInt(1) == 0) {
                	return true;
                }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    private void loadRouteControlPackingNoteStatus(long routeControlID, 
            DTORouteControlPackingStatus dtoRouteControlPackingStatus) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            if(!dtoRouteControlPackingStatus.isCounterUpdated()){
            String sqlStatement = "select " +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id and r.routecontrol_id = ? " +
                           "and s.code = 10)," +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id " 
                           +"and r.routecontrol_id = ? "+
                           "and s.code = 20)," +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id " +
                           "and r.routecontrol_id = ? "+
                           "and s.code = 30)," +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id " +
                           "and r.routecontrol_id = ? "+
                           "and s.code = 40) from dual";
                           stmt = con.prepareStatement(sqlStatement);
                           stmt.setLong(1, routeControlID);
                           stmt.setLong(2, routeControlID);
                           stmt.setLong(3, routeControlID);
                           stmt.setLong(4, routeControlID);
                           rs = stmt.executeQuery();
                           if (rs.next()) {
                        	   dtoRouteControlPackingStatus.updateCounters(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
                           }
            }
                           
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure the DTO keeps whatever counters it had.
            return;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public void updateMarkTransfer(long routeControlID, int option, boolean packingNoteObligated, boolean hasOnlyPickStops) throws ServerArchipelException  {
        // Moves the pocket PC status for a transfer to a device. Each update only changes a row
        // still in the expected status, so a call for a route control in another state changes
        // nothing. The three branches share the same three placeholders.
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {
        	if ( option == 1) {
        		// On a BDE database, stops that need no visit are removed before the status moves
        		// from 0.
        		if ( hasBDE() ) {
        			updateMarkTransferForBDE( routeControlID );
        		}
        		
        		// With packing notes obligated and not only pick stops, packing status must be 2
        		// or more. E.g. packing status 1 in that case: no row changes.
        		sqlStatement = "UPDATE ROUTECONTROL" +
                        		" SET POCKETPCSTATUS = 3, " +
                        		" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        		" WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 0 " + 
                        		(!hasOnlyPickStops && packingNoteObligated ? "and PACKINGSTATUS >=2 " : "");
        		
        	}else if(option == 2){
        		// Option 2 moves the status back from 3 to 0.
        		sqlStatement = "UPDATE ROUTECONTROL" +
        						" SET POCKETPCSTATUS = 0, " +
        						" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        						" WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 3";
        	}else{
        		// Any other option moves it from 1 to 3.
        		sqlStatement =  "UPDATE ROUTECONTROL" +
        						" SET POCKETPCSTATUS = 3, " +
        						" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        						" WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 1";
        	}
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong   (1, getSysUserID());
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong   (3, routeControlID);
            stmt.executeUpdate();
           
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList getRouteControlforPDA(long employeeNr, long plantID) throws ServerArchipelException {
     Connection con = Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     boolean result = false;
     ArrayList routeControls = null;
     try {
         stmt = con.prepareStatement(
         "select rc.routecontrol_id, e.name, t.description  from routecontrol rc   \n left outer join truck t on rc.truckcode = t.code and t.plant_id = ?  ," +
         " employee e " +
         "  where rc.drivernumber = ? and rc.pocketpcstatus = 3  " +
         " and e.employeenumber = rc.drivernumber " +
         " and  e.plant_id = ? " +
         " and rc.plant_id = ? " +
         " order by rc.drivingdate " 
         );
         stmt.setLong(1, plantID);
         stmt.setLong(2, employeeNr);
         stmt.setLong(3, plantID);
         stmt.setLong(4, plantID);
         rs = stmt.executeQuery();
         routeControls = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
          	RouteControl rc = new RouteControl(rs.getLong(1) );
          	
    			loadInfo(rc);
    			genericLoadInfo(rc.getRoute());
    			// loadInfo always sets a driver and a truck, so both names are applied.
    			if ( rc.getDriver() != null ) {
    				rc.getDriver().setName( rs.getString(2) );
    			}
    			if ( rc.getTruck() != null ) {
    				rc.getTruck().setDescription( rs.getString(3) );
    			}
    			
    			routeControls.add(rc);
         }
         
     } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
     } finally {
         DbUtils.close(rs, stmt);
     }
     return routeControls;
    }

    public void updateMarkTransferForBDE (long routeControlID) throws ServerArchipelException  {
        // On a BDE database, removes stops that need no visit before the route control is sent to
        // the device. It acts only when the route control has pocket PC status 0 and packing
        // status 2 or more. Candidates are stops with a route stop, status other than 1, and no
        // packing note, straight-even return or invoice header. Deletion happens only when the
        // plant setting DELETENOTVISITEDSTOPS is not 0.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtRC = null;
        PreparedStatement stmt   = null;
        PreparedStatement stmtSDL   = null;
        PreparedStatement stmtPLPC   = null;
        
        ResultSet rsRC = null;
        ResultSet rs = null;
        ResultSet rsSDL   = null;
        ResultSet rsPLPC   = null;
        
        try {
        	int deleteNotVisitedStops = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "DELETENOTVISITEDSTOPS");

        	// The ID of size definition "*" lets the size match below also accept wildcard product
        	// list entries. Any failure gives -1, which drops that alternative from the SQL
        	// together with its placeholder.
        	long sizestar_id = -1;
        	try {
        		sizestar_id = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*"); 
        	}catch (Exception e) {
        		sizestar_id = -1;
        	}
        	
        	java.sql.Date drivingDate = null;
        	// Also serves as the state check: no row, or a NULL date, means nothing is done.
        	String sqlStatementRC = "SELECT  DRIVINGDATE " +
        					        " FROM ROUTECONTROL " +
        					        " WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 0 and PACKINGSTATUS >=2 ";
        	stmtRC = con.prepareStatement(sqlStatementRC);
        	stmtRC.setLong (1, routeControlID);
        	rsRC = stmtRC.executeQuery();
        	if ( rsRC.next() ) {
        		drivingDate = rsRC.getDate(1);
        	}
        	
        	if ( drivingDate != null ) {
        		String sqlStatement = " select stop_id from stop s " + 
        						      " where s.routestop_id is not null and s.status <> 1 and s.routecontrol_id = ? and \n" +
                                      " not exists (select pn.packingnote_id from packingnote pn where pn.routecontrol_id = ? and pn.stop_id = s.stop_id ) and \n"+
                                      " not exists (select sr.straightevenreturn_id  from straightevenreturn sr  where sr.stop_id = s.stop_id ) " +
                                      " and not exists (select ih.stop_id\n" + 
                                      " from invoiceheader ih\n" + 
                                      " where ih.stop_id = s.stop_id)";
        		stmt = con.prepareStatement(sqlStatement); 
        		stmt.setLong (1, routeControlID);
        		stmt.setLong (2, routeControlID);
        		rs = stmt.executeQuery(); 
        		
        		// Product list entries of the stop's customer active on the driving date with
        		// delayed even exchange and soil count method both non-zero. Prepared once and run
        		// once per stop.
        		String sqlStatementPLPC = "select plpc.productlistpercustomer_id  from  \n" + 
        								"                 productlistpercustomer plpc, stop s  where \n" +
        								"                 s.stop_id = ? and plpc.customer_id = s.customer_link_id and\n" +
        								"                  plpc.delayedevenexchange <> 0 and plpc.soilcountmethod <>0 and\n" +
        								"                  plpc.dateactive <= ? and plpc.dateinactive > ?   ";
        		stmtPLPC = con.prepareStatement(sqlStatementPLPC);
        		
        		
        		// Standard delivery lines linking such an entry to a matching distribution point
        		// entry by product, finishing method and size (or the wildcard size), both active
        		// on the driving date.
        		String sqlStatementSDL = "select sdl.standarddeliveryline_id  from     productlistpercustomer plpc, productlistperdistribpoint plpd, \n" +
        		                         "    standarddeliveryline sdl, stop s  where \n" +
        		                         "    s.stop_id = ? and plpc.customer_id = s.customer_link_id and plpc.delayedevenexchange <> 0 and \n" +
        		                         "    plpc.dateactive <= ? and plpc.dateinactive > ? and     plpc.soilcountmethod <> 0  and  plpc.product_id = plpd.product_id and \n" +
        		                         "    plpc.finishingmethod_id = plpd.finishingmethod_id and \n" +
        		                         ( sizestar_id != -1 ? " (plpc.sizedefinition_id = plpd.sizedefinition_id or plpc.sizedefinition_id = ?) and \n" :
        		                                               "    (plpc.sizedefinition_id = plpd.sizedefinition_id ) and \n") +
			                            "    sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id and \n" +
			                            "    sdl.productlistpercustomer_id = plpc.productlistpercustomer_id and \n" + 
			                            "    sdl.dateactive <= ? and sdl.dateinactive > ? ";
			                                          
        		
        		stmtSDL = con.prepareStatement(sqlStatementSDL);
        		        		
        		
        		// The prepared statements are reused for every candidate stop.
        		while (rs.next()) {
        			long stopid = rs.getLong(1);
        			stmtPLPC.setLong(1, stopid);
        			stmtPLPC.setDate(2, drivingDate);
        			stmtPLPC.setDate(3, drivingDate);
        			// The previous stop's result set is closed before the query runs again.
        			if ( rsPLPC != null ) {
        				rsPLPC.close();
        			}
        			rsPLPC = stmtPLPC.executeQuery();
        			// No qualifying product list entry with deletion allowed: the stop is removed
        			// and the line checks are skipped.
        			if ( !rsPLPC.next() && deleteNotVisitedStops != 0 ) {
        				//delete stop
        				deleteStop ( stopid );
        				continue;
        			}
        			
        			// Five placeholders normally, six when the wildcard size is known.
        			int idx = 1;
        			stmtSDL.setLong(idx++, stopid);
        			stmtSDL.setDate(idx++, drivingDate);
        			stmtSDL.setDate(idx++, drivingDate);
        			if ( sizestar_id != -1 ) {
        			  stmtSDL.setLong(idx++, sizestar_id);
        			}
        			stmtSDL.setDate(idx++, drivingDate);
        			stmtSDL.setDate(idx++, drivingDate);
        			if ( rsSDL != null ) {
        				rsSDL.close();
        			}
        			rsSDL = stmtSDL.executeQuery();
        			boolean plpcValid = true;
        			boolean deleteStop = true;
        			// Each line gets its temporary delivery stops loaded. Once any line has a
        			// temporary stop on the driving date, plpcValid stays false for the rest. So
        			// the stop is kept only when a line without one is read before any line that
        			// has one.
        			while ( rsSDL.next() && deleteStop ) {
        				StandardDeliveryLine sdl = new StandardDeliveryLine(rsSDL.getLong(1));
        				sdl.setTemporaryDeliveryStops( genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class) );
        				if ( sdl.hasYearWeekStop(drivingDate) || sdl.hasWeekStop(drivingDate) || sdl.hasDateStop ( drivingDate ) ) {
        					plpcValid = false;
        				}
        				
        				if ( plpcValid ) {
        					deleteStop = false;
        				}
        				
        			}
        			
        			// The same setting guards this second delete.
        			if ( deleteStop && deleteNotVisitedStops != 0 ) {
        				deleteStop( stopid );
        			}
        		}
        	}
        	
        	
        }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Each statement with its last result set, in reverse order of opening.
            DbUtils.close(rsSDL, stmtSDL);
            DbUtils.close(rsPLPC, stmtPLPC);
            DbUtils.close(rs, stmt);
            DbUtils.close(rsRC, stmtRC);
        }
    }

	/**
	 * Removes a stop through the stop delegate. Failures are handled here, so the loop in
	 * updateMarkTransferForBDE goes on with the next stop.
	 */
	public void deleteStop(long stopId) throws ServerArchipelException {
		try {
			pdStop.remove(stopId);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		
	}

	@Override
	public void updateRouteControlSettlementStatusInProgress(long routeControlID) throws ServerArchipelException {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            sqlStatement = "UPDATE ROUTECONTROL " + 
            				"SET SETTLEMENTSTATUS = ?,  SYSTEMUSER_ID = ?, " +
            				"TIMESTAMP = ?  " +
            				"WHERE ROUTECONTROL_ID = ? AND SETTLEMENTSTATUS = ? " ;
            stmt = con.prepareStatement(sqlStatement);
            // new settlement status: in progress
            stmt.setInt    (1, 2);
            stmt.setLong   (2, getSysUserID());
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong   (4, routeControlID);
            // only rows still in the preceding settlement status
            stmt.setInt    (5, 1);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteControl#getRouteControlforPDA(java.lang.String, java.lang.String)
     */
    @Override
    public RouteControl getRouteControlforPDA (String plantCode, String mobileCode)
        throws ServerArchipelException{
        // Without a soil count line, so only plant, device and pocket PC status select.
        return getRouteControlforPDA(plantCode, mobileCode, -1);
    }

    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteControl#getRouteControlforPDA(java.lang.String, java.lang.String, long)
     */
    @Override
    public RouteControl getRouteControlforPDA (String plantCode, String mobileCode, long soilCountLineID)
        throws ServerArchipelException {
        // Finds the route control with pocket PC status 1 driven by the employee linked to the
        // mobile device, in the plant given by code. With a soil count line ID, the driving date
        // must equal that soil count's count date. Any failure returns null.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl rc = null;
        try {
            stmt
                  = con.prepareStatement(
                "  select rc.routecontrol_id \n"
                        + "                 from routecontrol rc, plant p,\n"
                        + "                      mobiledevice md, employee e \n" + (soilCountLineID != -1 ? (" , soilcount sc, soilcountline scl ")
                                                                                                        : "")
                        + "                 where \n" +
                    "                      md.plant_id = p.plant_id and\n"
                        + "                      e.plant_id = p.plant_id and\n"
                        + "                      e.mobiledevice_id = md.mobiledevice_id and\n"
                        + "                      p.code = ? and \n" + "                      md.code = ? and\n"
                        + "                      rc.pocketpcstatus = "
                        + 1 + " and\n"
                        + "                      e.employeenumber = rc.drivernumber  \n"
                        + (soilCountLineID != -1 ? (" and rc.drivingdate = sc.countdate and \n"
                            + "                sc.soilcount_id = scl.soilcount_id and \n"
                            + "                scl.soilcountline_id = ?  ")
                                                : "")
                        + "                 order by rc.drivingdate ");

            // Plant code and device code are bound; the status value is written into the text.
            stmt.setString(1, plantCode);
            stmt.setString(2, mobileCode);
            if (soilCountLineID != -1) {
                stmt.setLong(3, soilCountLineID);
            }

            rs = stmt.executeQuery();
            // Rows come ordered by driving date, so the last one read is kept
            while (rs.next()) {
                // Every match is read in full with loadInfo, and the latest driving date wins
                // because it is read last.
                rc = new RouteControl(rs.getLong(1));
                loadInfo(rc);
                genericLoadInfo(rc.getRoute());
            }

        } catch (Exception e) {
            rc = null;
            ExceptionHandlerServer.handle (e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return rc;
    }

    @Override
    public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeControlIds)
        throws ServerArchipelException {

        // Reads rows of the V_STOCKROOMPERROUTE view for the given route control IDs, or all rows
        // when the list is empty. ABSUtil writes the IN condition into the SQL and nothing is
        // bound afterwards.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlString =
                " SELECT ROUTECONTROL_ID, ROUTE_ID, ROUTENUMBER,  PRINTPICKLISTRSC, "
                    + "TRUCKCODE, TRUCK_ID,   STOCKROOM_ID, STOCKROOMLOCATION_ID, MANAGEDBYBU_ID, STOCKROOM_CODE, STOCKROOM_NAME  "
                    + "FROM V_STOCKROOMPERROUTE  ";

            if (routeControlIds.size() > 0) {
                sqlString += " WHERE " + ABSUtil.prepareConditionsForOptimizedSqlIn("ROUTECONTROL_ID", routeControlIds);
            }

            stmt = con.prepareStatement(sqlString);

            rs = stmt.executeQuery();
            // Capacity hint only.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;
                VStockRoomPerRoute vStockRoomPerRoute = new VStockRoomPerRoute();

                vStockRoomPerRoute.setRouteControl(new RouteControl(rs.getLong(idx++)));

                vStockRoomPerRoute.setRoute(new Route(rs.getLong(idx++)));
                vStockRoomPerRoute.getRoute().setRouteNumber(rs.getInt(idx++));
                vStockRoomPerRoute.getRoute().setPrintPickListRSC("Y".equals(rs.getString(idx++)));
                vStockRoomPerRoute.getRouteControl().setTruckcode(rs.getString(idx++));

                vStockRoomPerRoute.setTruck(new Truck(rs.getLong(idx++)));
                long idStockRoom = rs.getLong(idx++);

                // A NULL stock room ID leaves the truck without a stock room.
                if (!rs.wasNull()) {
                    vStockRoomPerRoute.getTruck().setStockRoom(new StockRoom(idStockRoom));
                } else {
                    vStockRoomPerRoute.getTruck().setStockRoom(null);
                }

                long idStockRoomLocation = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    vStockRoomPerRoute.getTruck().setStockRoomLocation(new StockRoomLocation(idStockRoomLocation));
                } else {
                    vStockRoomPerRoute.getTruck().setStockRoomLocation(null);
                }

                // The managing business unit, code and name belong to the stock room. Without one,
                // their three positions are skipped so idx stays aligned for the next row's reads.
                if (vStockRoomPerRoute.getTruck().getStockRoom() != null) {
                    vStockRoomPerRoute.getTruck().getStockRoom()
                                      .setManagedByBU(new BusinessUnit(rs.getLong(idx++)));
                    vStockRoomPerRoute.getTruck().getStockRoom().setCode(rs.getString(idx++));
                    vStockRoomPerRoute.getTruck().getStockRoom().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                    idx++;
                }

                al.add(vStockRoomPerRoute);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Updates the sorting status column of the given route controls.
     * @param routes: This holds a collection of the ids of the route controls to update
     * @param action: The possible actions
     * <p>From status 0 to status 1 : action must be 0</p>
     * <p>From status 1 to status 0 : action must be 1</p>
     * <p>From status 2 to status 1 : action must be 2</p>
     */
    @Override
    public void updateRouteControlSortingStatus(ArrayList routes, int action) throws ServerArchipelException{
        // Changes sorting status only on rows still in the expected old status. Each element of
        // routes must be a Long, and the IDs are written into the SQL text.
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
      
        // A null or empty list returns at once, before any SQL is built.
        if (routes==null || routes.size()==0){
            return;
        } 
        
            Iterator it = routes.iterator();
            StringBuilder result = new StringBuilder("");
            while (it.hasNext()){
                // Each ID is followed by ", ", and the last two characters are cut below, e.g. "5,
                // 9, " becomes "5, 9".
                ABSUtil.concatenateStringsToStringBuilder(result, new String[]{(((Long)it.next()).longValue() + ", ")});
            }
            String routeControlIDs =result.toString();
            //Removes the last comma
            routeControlIDs = routeControlIDs.substring(0, routeControlIDs.length() - 2);
            //Only rows that still have the expected previous status are changed
            try {
                sqlStatement="UPDATE ROUTECONTROL SET SORTINGSTATUS = ?, "
                + " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " WHERE SORTINGSTATUS = ? AND  ROUTECONTROL_ID in ("+ routeControlIDs + ")";
                
                stmt = con.prepareStatement(sqlStatement);

                // Only actions 0, 1 and 2 bind parameters 1 and 4: new status 1 from 0, 0 from 1,
                // and 1 from 2.
                switch (action){
                    case 0:
                    stmt.setLong(1, 1L);
                    stmt.setLong(4, 0L);
                    break;
                    case 1:
                    stmt.setLong(1, 0L);
                    stmt.setLong(4, 1L);
                    break;
                    case 2:
                    stmt.setLong(1, 1L);
                    stmt.setLong(4, 2L);
                    break;
                }    
                
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));

                stmt.executeUpdate();

            } catch(Exception ex) {
                // A failure rolls back the whole transaction before the handler runs.
                Transaction.rollback();
                ExceptionHandlerServer.handle(ex);
            } finally {
                DbUtils.close(stmt);
            }
    }

     @Override
     public RouteControl getRouteForMoveInvoice(long plantID,Date drivingDate,long routeNumber) throws ServerArchipelException{
      // Earliest route control of the route number in the plant with a driving date strictly after
      // the given one, settlement status 1 and pocket PC status 0 or 3, fully read with loadInfo.
      // Null when none.
      String sqlStatement = null;
              Connection con = Transaction.getConnection();
              PreparedStatement stmt = null;
              ResultSet rs = null;
              RouteControl rc=null;
              try{
              sqlStatement = "select rc.ROUTECONTROL_ID from ROUTECONTROL rc, ROUTE r where r.ROUTE_ID=rc.ROUTE_ID"
              + " and rc.SETTLEMENTSTATUS = 1 and rc.PLANT_ID = ?"
              + " and rc.DRIVINGDATE > ? and r.ROUTENUMBER = ? and "
              + "(rc.POCKETPCSTATUS = 0 or rc.POCKETPCSTATUS = 3) "
              + "order by rc.DRIVINGDATE asc"
              ;
              stmt = con.prepareStatement(sqlStatement);
              stmt.setLong(1, plantID);
              stmt.setDate(2, drivingDate);
              stmt.setLong(3, routeNumber);
              
              //rs - result set
              rs = stmt.executeQuery();
              //If there's a route control, set the route control instance
              if (rs.next()) {
                  rc = new RouteControl(rs.getLong(1));
                  loadInfo(rc);
              } 
              } catch (Exception ex) {
              ExceptionHandlerServer.handle(ex);
              } finally {
                  DbUtils.close(rs, stmt);
              }
              return rc;
          }

    @Override
    public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria sc) throws ServerArchipelException{
        // Returns only the IDs, as Long values, of route controls matching the criteria, which may
        // use the A and ROUTE aliases.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement=
                    " SELECT A.ROUTECONTROL_ID "
                    + " FROM ROUTECONTROL A, ROUTE "
                    + " WHERE ROUTE.ROUTE_ID = A.ROUTE_ID ";

            String sqlWhere = getSQLWhere(sc);
            if ( sqlWhere != null) {
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            //rs - result set
            rs = stmt.executeQuery();
            // Capacity hint only.
            al = new ArrayList(rs.getFetchSize());
            Long id =null;
            while (rs.next()) {
                id =  rs.getLong(1);
                al.add(id);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils. close(rs, stmt);
        }
        return al;

    }

    @Override
    public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc,
                                                                       long cust_id, long route_id) throws ServerArchipelException {

        // With assignRoute false, route controls where the customer already has a stop in status
        // 1, 2 or 4 are left out.
        return getAllRouteControlsForSpecialOrders(sc, cust_id, route_id, false, false);

    }

    /**
     * Gets the route controls of the current plant with settlement status 1
     * and pocket PC status other than 1, together with their routes.
     * @param sc additional selection criteria
     * @param cust_id customer ID the stop conditions refer to
     * @param route_id restricts the search to this route when greater than -1
     * @param assignRoute when false, route controls having a stop of the customer
     * with status 1, 2 or 4 are left out
     * @param manualInvoice when true, only route controls having a stop of the customer
     * with status 0, 3 or 4 are kept
     * @return route controls with Routes
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc,
                                                                       long cust_id, long route_id,
                                                                       boolean assignRoute,
                                                                       boolean manualInvoice) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<RouteControl> al = null;
        try {
            con = Transaction.getConnection();
            rs = null;
            // The two optional blocks each bring four placeholders, customer and three statuses,
            // bound below in the same order.
            String sqlStatement =
                " SELECT DISTINCT R.ROUTE_ID,\n" + "                R.ROUTENUMBER,\n" +
                "                R.DESCRIPTION,\n" + "                A.Routecontrol_Id,\n" +
                "                A.Drivingdate\n" + "  FROM ROUTE R, ROUTECONTROL A \n" +
                " WHERE A.ROUTE_ID = R.ROUTE_ID\n" + (!assignRoute ?
                                                        "   AND NOT EXISTS (SELECT 1\n" +
                                                        "          FROM STOP S\n" +
                                                        "         WHERE S.ROUTECONTROL_ID = A.ROUTECONTROL_ID\n" +
                                                        "           AND S.Customer_Link_Id = ?\n" +
                                                        "           AND S.Status in (?, ?, ?)) " :
                                                        "") +
                (manualInvoice ?
                                                        " AND EXISTS (SELECT 1\n" +
                                                                "          FROM STOP S\n" +
                                                                "         WHERE S.ROUTECONTROL_ID = A.ROUTECONTROL_ID\n" +
                                                                "           AND S.Customer_Link_Id = ?\n" +
                                                                "           AND S.Status in (?, ?, ?)) " :
                                                        "") + "   AND A.PLANT_ID = ? \n" +
                "   AND A.SETTLEMENTSTATUS = ? \n" + "   AND A.POCKETPCSTATUS <> ? \n ";
            if (route_id > -1)
                sqlStatement += " AND R.ROUTE_ID = ? ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Placeholder order follows the text: the NOT EXISTS block, the EXISTS block, plant,
            // settlement status 1, excluded pocket PC status 1, the route when given, then the
            // criteria.
            int index = 1;
            if (!assignRoute) {
                // Customer Id
                stmt.setLong(index++, cust_id);
                stmt.setInt(index++, 1);
                stmt.setInt(index++, 2);
                stmt.setInt(index++, 4);
            }
            if (manualInvoice) {
                // Customer Id
                stmt.setLong(index++, cust_id);
                stmt.setInt(index++, 0);
                stmt.setInt(index++, 3);
                stmt.setInt(index++, 4);
            }

            stmt.setLong(index++,
                         getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 1);
            if (route_id > -1)
                stmt.setLong(index++, route_id);
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }

            rs = stmt.executeQuery();
            // Capacity hint only.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                index = 1;
                // Each route is a new object per row, even when several route controls share a
                // route.
                Route r = new Route(rs.getLong(index++));
                r.setRouteNumber(rs.getInt(index++));
                r.setDescription(rs.getString(index++));
                RouteControl rc = new RouteControl(rs.getLong(index++));
                rc.setDrivingDate(rs.getDate(index++));
                rc.setRoute(r);

                al.add(rc);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Receives a routeID and a Delivery Date
     * And have to return the vStockRoomPerRoute from the route that has 
     * RoutControl with that delivery date and route.
     * @param routeID 
     * @param deliveryDate
     * @return VStockRoomPerRoute
     */
    @Override
    public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeID, Date deliveryDate) throws ServerArchipelException {
        // Reads the stock room view row of the route control that drives the route on the date;
        // only the first row is used. The managing unit, code and name are read only when a stock
        // room exists.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        VStockRoomPerRoute vStockRoomPerRoute = null;
        try {
            String sqlString =
                " SELECT V.ROUTECONTROL_ID, V.ROUTE_ID, V.ROUTENUMBER,  "
                        + "V.TRUCKCODE, V.TRUCK_ID,   V.STOCKROOM_ID, V.STOCKROOMLOCATION_ID, V.MANAGEDBYBU_ID, V.STOCKROOM_CODE, V.STOCKROOM_NAME  "
                        + "FROM V_STOCKROOMPERROUTE V, ROUTECONTROL RC   " 
                        + "WHERE V.ROUTECONTROL_ID =  RC.ROUTECONTROL_ID "
                        + " AND RC.ROUTE_ID = ? "
                        + " AND RC.DRIVINGDATE = ? ";
            
            stmt = con.prepareStatement(sqlString);
            stmt.setLong(1, routeID);
            stmt.setDate(2, deliveryDate);
            rs = stmt.executeQuery();

            // No ORDER BY; with several rows the first one returned is used.
            if (rs.next()) {
                int idx = 1;
                vStockRoomPerRoute = new VStockRoomPerRoute();

                vStockRoomPerRoute.setRouteControl(new RouteControl(rs.getLong(idx++)));

                vStockRoomPerRoute.setRoute(new Route(rs.getLong(idx++)));
                vStockRoomPerRoute.getRoute().setRouteNumber(rs.getInt(idx++));
                vStockRoomPerRoute.getRouteControl().setTruckcode(rs.getString(idx++));

                vStockRoomPerRoute.setTruck(new Truck(rs.getLong(idx++)));
                long idStockRoom = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    vStockRoomPerRoute.getTruck().setStockRoom(new StockRoom(idStockRoom));
                } else {
                    vStockRoomPerRoute.getTruck().setStockRoom(null);
                }

                long idStockRoomLocation = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    vStockRoomPerRoute.getTruck().setStockRoomLocation(new StockRoomLocation(idStockRoomLocation));
                } else {
                    vStockRoomPerRoute.getTruck().setStockRoomLocation(null);
                }

                if (vStockRoomPerRoute.getTruck().getStockRoom() != null) {
                    vStockRoomPerRoute.getTruck().getStockRoom()
                                      .setManagedByBU(new BusinessUnit(rs.getLong(idx++)));
                    vStockRoomPerRoute.getTruck().getStockRoom().setCode(rs.getString(idx++));
                    vStockRoomPerRoute.getTruck().getStockRoom().setName(rs.getString(idx++));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return vStockRoomPerRoute;
    }

    /**
     * Receives a routecontrolID
     * And have to return the vStockRoomPerRoute from the route that has 
     * RoutControl with that id.
     * @param routeControlId 
     * @return VStockRoomPerRoute
     */
    @Override
    public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long routeControlId) throws ServerArchipelException {
        // Reads the stock room view row of one route control. This select has seven columns, and
        // the stock room code is at position 7 right after the stock room ID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        VStockRoomPerRoute vStockRoomPerRoute = null;
        try {
            String sqlString =
                " SELECT V.ROUTECONTROL_ID, V.ROUTE_ID, V.ROUTENUMBER,  "
                        + "V.TRUCKCODE, V.TRUCK_ID,   V.STOCKROOM_ID, V.STOCKROOM_CODE  "
                        + "FROM V_STOCKROOMPERROUTE V, ROUTECONTROL RC   " 
                        + "WHERE V.ROUTECONTROL_ID =  RC.ROUTECONTROL_ID "
                        + " AND RC.ROUTECONTROL_ID = ? ";

            
            stmt = con.prepareStatement(sqlString);
            stmt.setLong(1, routeControlId);
            rs = stmt.executeQuery();
            
            

            if (rs.next()) {
                int idx = 1;
                vStockRoomPerRoute = new VStockRoomPerRoute();

                vStockRoomPerRoute.setRouteControl(new RouteControl(rs.getLong(idx++)));

                vStockRoomPerRoute.setRoute(new Route(rs.getLong(idx++)));
                vStockRoomPerRoute.getRoute().setRouteNumber(rs.getInt(idx++));
                vStockRoomPerRoute.getRouteControl().setTruckcode(rs.getString(idx++));

                vStockRoomPerRoute.setTruck(new Truck(rs.getLong(idx++)));
                long idStockRoom = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    vStockRoomPerRoute.getTruck().setStockRoom(new StockRoom(idStockRoom));
                } else {
                    vStockRoomPerRoute.getTruck().setStockRoom(null);
                }

                // Only the code is read for the stock room here, not its managing unit or name.
                if (vStockRoomPerRoute.getTruck().getStockRoom() != null) {
                    vStockRoomPerRoute.getTruck().getStockRoom().setCode(rs.getString(idx++));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return vStockRoomPerRoute;
    }


    @Override
    public List<RouteControl> getImportedRouteControls(SelectionCriteria sc) throws ServerArchipelException {     
        // Lists route controls of the session plant with pocket PC status 2, with route, driving
        // day, depot, district and route driver, and counts of route assistant transactions not in
        // status 2 or 4: per transaction type 1 to 5 and in total. The plant ID is written into
        // the SQL; when the session has no business unit or plant it is -1.
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<RouteControl> al = null;
        boolean showPendingOnly = false;
        long plant_id = (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null)?getSession().getCurrentBusinessUnit().getPlant().getID():-1L; 
        try {
              String sqlStatement =     "SELECT A.ROUTECONTROL_ID,\n" + 
                                        "       A.ROUTE_ID,\n" + 
                                        "       A.DRIVINGDATE,\n" + 
                                        "       R.ROUTENUMBER,\n" + 
                                        "       R.DESCRIPTION,\n" + 
                                        "       DAY.DAYNUMBER, DAY_DESC.Description,\n" + 
                                        "       DEPOT.Depot_Id, DEPOT.CODE, DEPOT.DESCRIPTION,\n" + 
                                        "       DI.DISTRICT_ID,DI.CODE, DI.DESCRIPTION,\n" + 
                                        "       EMPLOYEE.Employee_Id, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME,\n" + 
                                        "      \n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 1) newProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 2) quiteProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 3) modifyQuantityPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 4) newTempStopsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 5) stopChangesPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)) totalPending                  \n" + 
                                        "       \n" + 
                                        "  FROM ROUTECONTROL A, \n" + 
                                        "  ROUTE R left outer join DEPOT on R.DEPOT_ID = DEPOT.DEPOT_ID \n" + 
                                        "          left outer join EMPLOYEE on R.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID\n" + 
                                        "          left outer join DAY_DESC DAY_DESC  on  R.DRIVINGDAY_ID = DAY_DESC.DAY_ID  AND DAY_DESC.LANGUAGE_ID = ? \n" + 
                                        " ,DAY, DISTRICT DI, DISTRICTPLANT DP\n" + 
                                        " WHERE A.ROUTE_ID = R.ROUTE_ID\n" + 
                                        "   AND R.DRIVINGDAY_ID = DAY.DAY_ID AND R.DISTRICT_ID = DI.DISTRICT_ID and DI.DISTRICT_ID = DP.DISTRICT_ID \n" + 
                                        "   AND DP.Plant_Id = R.Plant_Id\n" +
                                        "   AND A.Pocketpcstatus = 2    AND A.PLANT_ID = "+plant_id;
                                        
                if (sc != null) {	//take the showPendingOnly flag out of sc, it is not a column condition
    				SelectionCriteria.ConditionObject co = sc.getConditionForField("showPendingOnly");
	    			if(co != null){
	    				showPendingOnly = (Boolean)co.value; 
			            sc.removeCondition(co);
	    			}
		        }
		        
		        // With showPendingOnly, only route controls with at least one such pending
		        // transaction are kept.
		        if (showPendingOnly)
		        	sqlStatement += (" AND (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id and rat.status not in (2, 4)) > 0 \n ");
                        				
                
            int idx = 1;
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }            
            stmt = con.prepareStatement(sqlStatement);
            // The language placeholder comes before the criteria, so criteria binding starts at 2.
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID()); //language of the day descriptions
            
            if (sqlWhere != null)
                doBindVariables(idx,stmt, sc);
            
            rs = stmt.executeQuery();
            
            al = new ArrayList<RouteControl>();
            RouteControl routecontrol = null;
            // Columns are read by a running idx; every optional block skips its positions when
            // empty.
            while (rs.next()) {
                idx = 1;
                long id = rs.getLong (idx++);
                routecontrol = new RouteControl(id);
               
                //Setting the Route
                id = rs.getLong(idx++) ;
                routecontrol.setRoute(new Route(id));
                
                routecontrol.setDrivingDate(rs.getDate(idx++));
                
                routecontrol.getRoute().setRouteNumber(rs.getInt(idx++));
                routecontrol.getRoute().setDescription(rs.getString(idx++));
                
                //Setting the Driving Day   
                routecontrol.getRoute().setDrivingDay(new Day(rs.getLong(idx++)));
                // The day description is set for the session language; the day number column is
                // read as the day's ID.
                routecontrol.getRoute().getDrivingDay().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));                
                
                //Setting the Depot                
                id = rs.getLong(idx++);
                // No depot: its code and description positions are skipped.
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDepot(new Depot(id));
                	routecontrol.getRoute().getDepot().setCode(rs.getString(idx++));
                	routecontrol.getRoute().getDepot().setDescription(rs.getString(idx++));
                }                
                else //no depot: skip its code and description columns
                	idx += 2;                
                 
                //Setting the District             
                routecontrol.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
                // District and district plant are inner-joined, so the district columns are never
                // NULL and need no check.
                routecontrol.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                routecontrol.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                
                //Setting the Driver
                id = rs.getLong(idx++);
                // No route driver: its number and name positions are skipped.
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDriver(new Employee(id));
                	routecontrol.getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
                	routecontrol.getRoute().getDriver().setName(rs.getString(idx++));
                }                
                else //no driver: skip its number and name columns
                	idx += 2;                     

                // Six counters in select order: new products, quit products, modify quantity,
                // temporary stops, stop changes, total.
                routecontrol.setNewProductsPending(rs.getInt(idx++));                
                routecontrol.setQuitProductsPending(rs.getInt(idx++));                     
                routecontrol.setModifyQuantityPending(rs.getInt(idx++));
                routecontrol.setTempStopsPending(rs.getInt(idx++));
                routecontrol.setStopChangesPending(rs.getInt(idx++));
                routecontrol.setTotalPending(rs.getInt(idx++));               
            
                if (!al.add(routecontrol))
					break;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return al;         
    }    

    @Override
    public RouteControl loadRouteControlMinInfo(long routecontrol_id) throws ServerArchipelException {
        // Reads ID, route, driving date, route number, plant and description of one route control,
        // and loads all its route assistant transactions through genericLoadAll. Returns null when
        // the ID does not exist.
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl routecontrol = null;
          
        try {            
            
            String sqlStatement =  "SELECT A.ROUTECONTROL_ID, A.ROUTE_ID, A.DRIVINGDATE, ROUTE.ROUTENUMBER, A.PLANT_ID, ROUTE.DESCRIPTION  FROM ROUTECONTROL A, ROUTE WHERE A.ROUTE_ID = ROUTE.ROUTE_ID  AND A.ROUTECONTROL_ID = ? ";            
           
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routecontrol_id);    
            rs = stmt.executeQuery();
            if (rs.next()) {
                
                //Route control information
				long id = rs.getLong(1);
                routecontrol = new RouteControl(id);
                
                long id2 = rs.getLong(2);
                routecontrol.setRoute(new Route(id2));
                
                routecontrol.setDrivingDate(rs.getDate(3));
                
                routecontrol.getRoute().setRouteNumber(rs.getInt(4));   
                routecontrol.setPlant(new Plant(rs.getLong(5)));     
                routecontrol.getRoute().setDescription(rs.getString(6));
                
                routecontrol.setRouteAssistantTransaction(this.genericLoadAll(routecontrol.getID(),RouteAssistantTransaction.class));                          
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return routecontrol;        
    } 

    @Override
    public RouteControl getImportedRouteControlInfo(long routecontrol_id) throws ServerArchipelException { 
        // Same query and reading as getImportedRouteControls for one route control, whose ID is
        // written into the SQL text. Returns null when the route control is not imported (pocket
        // PC status 2) or not in the session plant.
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl routecontrol = null;
        long plant_id = (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null)?getSession().getCurrentBusinessUnit().getPlant().getID():-1L; 
        try {
              String sqlStatement =     "SELECT A.ROUTECONTROL_ID,\n" + 
                                        "       A.ROUTE_ID,\n" + 
                                        "       A.DRIVINGDATE,\n" + 
                                        "       R.ROUTENUMBER,\n" + 
                                        "       R.DESCRIPTION,\n" + 
                                        "       DAY.DAYNUMBER, DAY_DESC.Description,\n" + 
                                        "       DEPOT.Depot_Id, DEPOT.CODE, DEPOT.DESCRIPTION,\n" + 
                                        "       DI.DISTRICT_ID,DI.CODE, DI.DESCRIPTION,\n" + 
                                        "       EMPLOYEE.Employee_Id, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME,\n" + 
                                        "      \n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 1) newProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 2) quiteProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 3) modifyQuantityPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 4) newTempStopsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 5) stopChangesPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)) totalPending                  \n" + 
                                        "       \n" + 
                                        "  FROM ROUTECONTROL A, \n" + 
                                        "  ROUTE R left outer join DEPOT on R.DEPOT_ID = DEPOT.DEPOT_ID \n" + 
                                        "          left outer join EMPLOYEE on R.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID\n" + 
                                        "          left outer join DAY_DESC DAY_DESC  on  R.DRIVINGDAY_ID = DAY_DESC.DAY_ID  AND DAY_DESC.LANGUAGE_ID = ? \n" + 
                                        " ,DAY, DISTRICT DI, DISTRICTPLANT DP\n" + 
                                        " WHERE A.ROUTE_ID = R.ROUTE_ID\n" + 
                                        "   AND R.DRIVINGDAY_ID = DAY.DAY_ID AND R.DISTRICT_ID = DI.DISTRICT_ID and DI.DISTRICT_ID = DP.DISTRICT_ID \n" + 
                                        "   AND DP.Plant_Id = R.Plant_Id\n" +
                                        "   AND A.Pocketpcstatus = 2    AND A.PLANT_ID = "+plant_id+
                                        "   AND A.Routecontrol_Id = " + routecontrol_id;
                                        
                        				
            int idx = 1;                
            stmt = con.prepareStatement(sqlStatement);
            // Only the language is bound; the plant and route control ID are in the text.
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID()); //language of the day descriptions
            
            rs = stmt.executeQuery();
                        
            if (rs.next()) {
                idx = 1;
                long id = rs.getLong (idx++);
                routecontrol = new RouteControl(id);
               
                //Setting the Route
                id = rs.getLong(idx++) ;
                routecontrol.setRoute(new Route(id));
                
                routecontrol.setDrivingDate(rs.getDate(idx++));
                
                routecontrol.getRoute().setRouteNumber(rs.getInt(idx++));
                routecontrol.getRoute().setDescription(rs.getString(idx++));
                
                //Setting the Driving Day   
                routecontrol.getRoute().setDrivingDay(new Day(rs.getLong(idx++)));
                routecontrol.getRoute().getDrivingDay().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));                
                
                //Setting the Depot                
                id = rs.getLong(idx++);
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDepot(new Depot(id));
                	routecontrol.getRoute().getDepot().setCode(rs.getString(idx++));
                	routecontrol.getRoute().getDepot().setDescription(rs.getString(idx++));
                }                
                else //no depot: skip its code and description columns
                	idx += 2;                
                 
                //Setting the District             
                routecontrol.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
                routecontrol.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                routecontrol.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                
                //Setting the Driver
                id = rs.getLong(idx++);
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDriver(new Employee(id));
                	routecontrol.getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
                	routecontrol.getRoute().getDriver().setName(rs.getString(idx++));
                }                
                else //no driver: skip its number and name columns
                	idx += 2;                     

                routecontrol.setNewProductsPending(rs.getInt(idx++));                
                routecontrol.setQuitProductsPending(rs.getInt(idx++));                     
                routecontrol.setModifyQuantityPending(rs.getInt(idx++));
                routecontrol.setTempStopsPending(rs.getInt(idx++));
                routecontrol.setStopChangesPending(rs.getInt(idx++));
                routecontrol.setTotalPending(rs.getInt(idx++));
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return routecontrol; 
    } 


    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Grid listing whose select list depends on the criteria's visible columns. Indexes the
        // fixed list already covers are removed, derived counters get their inputs added, and
        // prepareDynamicSql builds the SQL from the FROM/WHERE text, the 21 fixed columns and the
        // hint. Rows are read as: fixed columns, then the extraColumns blocks, then one column per
        // visible index in ascending order. Every i++ skip keeps positions aligned when there is
        // no object to fill.
        ResultSet rs = null;
        ArrayList al = null;
        PreparedStatement stmtRCCollection = null;
        Connection con = Transaction.getConnection();
        StringBuffer sqlStatement = null;

        //put the conditions on the variables to be displayed to the sql statement
        String sqlWhere = null;

        boolean dnNotAssign = false;
        try {
            // Removed because their values come in the fixed list: route number 2, spare route 49,
            // printed flags 9 and 10, statuses 8, 7, 6 and 4, route description 44 and relief
            // driver 82. Index 31 arrives as additional column [1].
            sc.getVisibleColumns().remove(Integer.valueOf(2));
            sc.getVisibleColumns().remove(Integer.valueOf(49));
            sc.getVisibleColumns().remove(Integer.valueOf(9));
            sc.getVisibleColumns().remove(Integer.valueOf(10));
            sc.getVisibleColumns().remove(Integer.valueOf(8));
            sc.getVisibleColumns().remove(Integer.valueOf(7));
            sc.getVisibleColumns().remove(Integer.valueOf(6));
            sc.getVisibleColumns().remove(Integer.valueOf(4));
            sc.getVisibleColumns().remove(Integer.valueOf(44));
            sc.getVisibleColumns().remove(Integer.valueOf(31));
            sc.getVisibleColumns().remove(Integer.valueOf(82));

            // Derived counts need their inputs. 58 is bags generated 56 minus processed 57, 61 is
            // 59 minus 60, and 64 is 62 minus 63. Derived indexes have no column of their own;
            // their values are computed while reading.
            if (sc.getVisibleColumns().contains(58)) {
                if (!sc.getVisibleColumns().contains(56)) {
                    sc.getVisibleColumns().add(Integer.valueOf(56));
                }
                if (!sc.getVisibleColumns().contains(57)) {
                    sc.getVisibleColumns().add(Integer.valueOf(57));
                }
            }

            if (sc.getVisibleColumns().contains(61)) {
                if (!sc.getVisibleColumns().contains(59)) {
                    sc.getVisibleColumns().add(Integer.valueOf(59));
                }
                if (!sc.getVisibleColumns().contains(60)) {
                    sc.getVisibleColumns().add(Integer.valueOf(60));
                }
            }

            if (sc.getVisibleColumns().contains(64)) {
                if (!sc.getVisibleColumns().contains(62)) {
                    sc.getVisibleColumns().add(Integer.valueOf(62));
                }
                if (!sc.getVisibleColumns().contains(63)) {
                    sc.getVisibleColumns().add(Integer.valueOf(63));
                }
            }

            // Indexes 69-79 are always made visible. That keeps the workstation pair 69/70 in the
            // select, which lets the reader skip exactly two positions when the CGPWORKSPOTS
            // module is off.
            if (!sc.getVisibleColumns().contains(69)) {
                sc.getVisibleColumns().add(Integer.valueOf(69));
            }
            if (!sc.getVisibleColumns().contains(70)) {
                sc.getVisibleColumns().add(Integer.valueOf(70));
            }
            if (!sc.getVisibleColumns().contains(71)) {
                sc.getVisibleColumns().add(Integer.valueOf(71));
            }
            if (!sc.getVisibleColumns().contains(72)) {
                sc.getVisibleColumns().add(Integer.valueOf(72));
            }
            if (!sc.getVisibleColumns().contains(73)) {
                sc.getVisibleColumns().add(Integer.valueOf(73));
            }
            if (!sc.getVisibleColumns().contains(74)) {
                sc.getVisibleColumns().add(Integer.valueOf(74));
            }
            if (!sc.getVisibleColumns().contains(75)) {
                sc.getVisibleColumns().add(Integer.valueOf(75));
            }
            if (!sc.getVisibleColumns().contains(76)) {
                sc.getVisibleColumns().add(Integer.valueOf(76));
            }
            if (!sc.getVisibleColumns().contains(77)) {
                sc.getVisibleColumns().add(Integer.valueOf(77));
            }
            if (!sc.getVisibleColumns().contains(78)) {
                sc.getVisibleColumns().add(Integer.valueOf(78));
            }
            if (!sc.getVisibleColumns().contains(79)) {
                sc.getVisibleColumns().add(Integer.valueOf(79));
            }
            // 81 is not a column but a request to compute the unlinked packing note indicator
            // after reading.
            if (sc.getVisibleColumns().contains(81)) {
                dnNotAssign = true;
                sc.getVisibleColumns().remove(Integer.valueOf(81));
            }
            //put the conditions on the variables to be displayed to the sql statement
            int index = 1;
            // EMPLOYEE joins on driver number within the plant, or for employees with WORKSPOT 1.
            // MNG is the route manager and REMP the route's driver. Route control and route must
            // belong to the same plant.
            sqlStatement = new StringBuffer(" FROM ROUTECONTROL A "
                    + " left outer join TRUCK on A.TRUCKCODE = TRUCK.CODE AND A.PLANT_ID = TRUCK.PLANT_ID "
                    + " left outer join EMPLOYEE on A.DRIVERNUMBER = EMPLOYEE.EMPLOYEENUMBER AND (A.PLANT_ID = EMPLOYEE.PLANT_ID OR EMPLOYEE.WORKSPOT = 1) "
                    + ",\tROUTE left outer join DEPOT on ROUTE.DEPOT_ID = DEPOT.DEPOT_ID "
                    + "         left outer join EMPLOYEE MNG on ROUTE.ROUTEMANAGER_ID = MNG.EMPLOYEE_ID        "
                    + " left outer join EMPLOYEE REMP on ROUTE.DRIVER_ID = REMP.EMPLOYEE_ID "
                    + ", DELIVERYSCHEME DS "
                    + " where A.ROUTE_ID = ROUTE.ROUTE_ID "
                    + "\tand DS.DELIVERYSCHEME_ID = ROUTE.DELIVERYSCHEME_ID and A.plant_id = ROUTE.plant_id ");

            //Start column check invoice businessunit
            String sqlFiltersBU = null;
            // Same invoice business-unit filter as in getSQLStatementRC, taken out of the criteria
            // for the same reason.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("checkInvoiceBU");
            if (co != null) {
                sqlFiltersBU = "(exists (select INVOICEHEADER_ID from INVOICEHEADER "
                        + "\twhere INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id and "
                        + "\tINVOICEHEADER.Invoicebusinessunit_Id = ?) or "
                        + "\tnot exists (select INVOICEHEADER_ID from INVOICEHEADER "
                        + "\twhere INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id))";
                sc.removeCondition(co);
            }
            if (sqlFiltersBU != null) {
                sqlStatement.append(" AND ").append(sqlFiltersBU);
            }
            //End column check invoice businessunit

            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.append(" AND " + sqlWhere);
            }

            // The 21 fixed columns read first: route control and route fields, depot, relief
            // driver, route driver and its device, then flags, statuses, packing day, plant, dock
            // and truck reload.
            String sqlStatement1 = " A.ROUTECONTROL_ID, A.ROUTE_ID,ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, ROUTE.SPAREROUTE, ROUTE.PRINTORDERFORM, ROUTE.DELIVERYSCHEME_ID, ROUTE.DEPOT_ID, A.RELIEFDRIVER, ROUTE.DRIVER_ID, REMP.MOBILEDEVICE_ID, " +
                    " \n A.ROUTELISTPRINTED,A.SOILTICKETSPRINTED,A.INVOICESGENERATED,A.SOILCOUNTSTATUS, " +
                    " A.SETTLEMENTSTATUS,A.PACKINGSTATUS,A.PACKINGDAY_ID, A.PLANT_ID, A.LOADINGDOCK, A.TRUCKRELOADCALCULATED "
                    + " ";

            // One flag per grid index 0-90, and one per row of additionalColumnsByRowNum.
            boolean[] columns = getVisibleColumns(sc, 91);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);
            String sqlHint = "/*+ opt_param('optimizer_index_cost_adj', 1) INDEX_FFS(DEPOT) INDEX_FFS(ROUTE)" + "*/";
            // The criteria WHERE text is already in sqlStatement, so the helper receives it built.
            String myStatement = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement.toString(), sqlStatement1, "ROUTECONTROL_ID", this, null, sqlHint);
            stmtRCCollection = con.prepareStatement(myStatement);

            if (sqlWhere != null) {
                doBindVariables(index, stmtRCCollection, sc);
            }
            // Row-load variables are bound after the criteria; the helper decides their positions.
            doBindRowLoadVariables(stmtRCCollection, sc);
            rs = stmtRCCollection.executeQuery();
            al = new ArrayList();
            // A count select returns a single Long with the count.
            if (isCountSelect(sc) && rs.next()) {
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            long empID = -1L;
            RouteControl routecontrol;
            while (rs.next()) {
                int i = 1;
                long id = rs.getLong(i++);
                routecontrol = new RouteControl(id);
                // Fixed positions 2-7: route ID, number, description, spare flag, print order form
                // and delivery scheme ID.
                routecontrol.setDTORoute(rs.getLong(i++), rs.getInt(i++), rs.getString(i++), rs.getString(i++).equals("Y"), rs.getInt(i++), new DeliveryScheme(rs.getLong(i++)));
                long idDepot = rs.getLong(i++);
                // The depot ID is always selected but attached only when depot code (3) is visible
                // and the ID is not NULL.
                if (columns[3] && !rs.wasNull()) {
                    routecontrol.getDTORoute().setDepot(new Depot(idDepot));
                }
                routecontrol.setReliefDriver(("Y".equalsIgnoreCase(rs.getString(i++))));
                // Position 10 is the route's driver and 11 its mobile device; without a driver,
                // position 11 is skipped.
                long idRouteDriver = rs.getLong(i++);
                if (!rs.wasNull()) {
                    routecontrol.getDTORoute().setDriver(new DTOEmployee(idRouteDriver));
                    long deviceID = rs.getLong(i++);
                    if (!rs.wasNull()) {
                        routecontrol.getDTORoute().getDriver().setDTOMobile(new DTONumber(deviceID));
                    } else {
                        routecontrol.getDTORoute().getDriver().setDTOMobile(null);
                    }
                } else {
                    i++;
                }

                routecontrol.setRouteListPrinted(("Y".equals(rs.getString(i++))));
                routecontrol.setSoilTicketPrinted(("Y".equals(rs.getString(i++))));
                routecontrol.setInvoicesGenStatus(rs.getInt(i++));
                routecontrol.setSoilcountstatus(rs.getInt(i++));
                routecontrol.setSettlementstatus(rs.getInt(i++));
                routecontrol.setPackingstatus(rs.getInt(i++));
                long packingDayID = rs.getLong(i++);
                if (rs.wasNull()) {
                    routecontrol.setPackingDay(null);
                } else {
                    routecontrol.setPackingDay(new Day(packingDayID));
                }
                routecontrol.setPlant(new Plant(rs.getLong(i++)));
                routecontrol.setLoadingDock(rs.getString(i++));
                routecontrol.setTruckReloadCalculated(("Y".equals(rs.getString(i++))));

                // Extra columns come in the row order of additionalColumnsByRowNum.
                if (extraColumns[0]) {
                    routecontrol.setDrivingDate(rs.getDate(i++));
                }
                if (extraColumns[1]) {
                    routecontrol.setOriginalDrivingDate(rs.getDate(i++));
                }
                // only load PossibleDriver if there is a possibledriver
                if (extraColumns[2] || extraColumns[3] || extraColumns[4]) { // possible driver number, possible driver name, possible driver mobile
                    empID = rs.getLong(i++);
                    if (!rs.wasNull()) {
                        final DTOEmployee driver = new DTOEmployee(empID, (long) 0, rs.getString(i++));
                        routecontrol.setDTODriver(driver);
                        long deviceID = rs.getLong(i++);
                        if (!rs.wasNull()) {
                            routecontrol.getDTODriver().setDTOMobile(new DTONumber(deviceID));
                        } else {
                            routecontrol.getDTODriver().setDTOMobile(null);
                        }
                    } else {
                        i++;
                        i++;
                    }
                }
                // Two positions: truck ID and description. The code is left " " and filled from
                // index 43 further down.
                if (extraColumns[5] || extraColumns[6]) { // truck, truckdescription
                    long truckID = rs.getLong(i++);
                    if (!rs.wasNull()) {
                        routecontrol.setDTOTruck(new DTOCodeDesc(truckID, " ", rs.getString(i++)));
                    } else {
                        i++;
                    }
                }
                if (extraColumns[7]) { // routemanagerid
                    final long managerID = rs.getLong(i++);
                    // The manager is attached only with a route DTO and a non-NULL ID; 65 and 66
                    // then fill number and name.
                    if (!rs.wasNull() && routecontrol.getDTORoute() != null) {
                        routecontrol.getDTORoute().setRouteManager(new Employee(managerID));
                    }
                }

                // Visible columns in ascending index order from here on.
                if (columns[0]) {
                    routecontrol.setDrivingDate(rs.getDate(i++));
                }
                // Index 1, the weekday, is selected but not kept.
                if (columns[1]) {
                    i++;
                }
                // Depot code lands only when a depot was attached from the fixed columns.
                if (columns[3]) {
                    if (routecontrol.getDTORoute() != null && routecontrol.getDTORoute().getDepot() != null) {
                        routecontrol.getDTORoute().getDepot().setCode(rs.getString(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[5]) {
                    routecontrol.setPackingDeadline(rs.getTime(i++));
                }

                // The driver number lands only when the driver extra block made a DTO.
                if (columns[11]) {
                    if (routecontrol.getDTODriver() != null) {
                        routecontrol.getDTODriver().setNumber(rs.getLong(i++));
                    } else {
                        i++;
                    }
                }

                if (columns[12]) {
                    routecontrol.setStartTime(rs.getTime(i++));
                }
                if (columns[13]) {
                    routecontrol.setReturnDate(rs.getDate(i++));
                }
                if (columns[14]) {
                    routecontrol.setReturnTime(rs.getTime(i++));
                }

                // totals
                if (columns[15]) {
                    routecontrol.setTotalChargePreBilled(rs.getDouble(i++));
                }
                if (columns[16]) {
                    routecontrol.setTotalChargeMinusAdj(rs.getDouble(i++));
                }
                if (columns[17]) {
                    routecontrol.setTotalChargePlusAdj(rs.getDouble(i++));
                }
                if (columns[18]) {
                    routecontrol.setTotalChargeUndelivered(rs.getDouble(i++));
                }
                if (columns[19]) {
                    routecontrol.setTotalChargePayThisAmnt(rs.getDouble(i++));
                }
                if (columns[20]) {
                    routecontrol.setTotalChargeCollections(rs.getDouble(i++));
                }

                if (columns[21]) {
                    routecontrol.setTotalCodPreBilled(rs.getDouble(i++));
                }
                if (columns[22]) {
                    routecontrol.setTotalCodMinusAdj(rs.getDouble(i++));
                }
                if (columns[23]) {
                    routecontrol.setTotalCodPlusAdj(rs.getDouble(i++));
                }
                if (columns[24]) {
                    routecontrol.setTotalCodUndelivered(rs.getDouble(i++));
                }
                if (columns[25]) {
                    routecontrol.setTotalCodPayThisAmnt(rs.getDouble(i++));
                }
                if (columns[26]) {
                    routecontrol.setTotalCodDelayed(rs.getDouble(i++));
                }

                if (columns[27]) {
                    routecontrol.setTotalCashCollected(rs.getDouble(i++));
                }

                // overview
                if (columns[28]) {
                    routecontrol.setVoucherAmount(rs.getDouble(i++));
                }
                if (columns[29]) {
                    routecontrol.setOverageAmount(rs.getDouble(i++));
                }
                // Original driving date may already be set from extra column [1]; this overwrites
                // it with the same column.
                if (columns[30]) {
                    routecontrol.setOriginalDrivingDate(rs.getDate(i++));
                }

                // editdetails
                if (columns[32]) {
                    routecontrol.setSystemUserID(rs.getLong(i++));
                }
                if (columns[33]) {
                    routecontrol.setTimestamp(rs.getTimestamp(i++));
                }

                // kilometers
                if (columns[34]) {
                    routecontrol.setStartMileage(rs.getDouble(i++));
                }
                if (columns[35]) {
                    routecontrol.setEndMileage(rs.getDouble(i++));
                }

                // other totals (tab)
                if (columns[36]) {
                    routecontrol.setStraightEvenReturnStatus(rs.getInt(i++));
                }
                if (columns[37]) {
                    routecontrol.setPocketPCStatus(rs.getInt(i++));
                }
                if (columns[38]) {
                    routecontrol.setRouteSettlementPrinted(("Y".equals(rs.getString(i++))));
                }
                if (columns[39]) {
                    routecontrol.setActiveStockCompleted(("Y".equals(rs.getString(i++))));
                }
                if (columns[40]) {
                    routecontrol.setExportDate(rs.getDate(i++));
                }
                if (columns[41]) {
                    routecontrol.setBulkPutUpRouteCompleted(("Y".equals(rs.getString(i++))));
                }

                // safetyremarks
                if (columns[42]) {
                    routecontrol.setSafetyRemarks(rs.getString(i++));
                }

                // Truck code fills the DTO made by the extra block.
                if (columns[43]) {
                    if (routecontrol.getDTOTruck() != null) {
                        routecontrol.getDTOTruck().setCode(rs.getString(i++));
                    } else {
                        i++;
                    }
                }

                // The delivery scheme always exists here, since the fixed columns create it.
                if (columns[45]) {
                    if (routecontrol.getDTORoute().getDeliveryScheme() != null) {
                        routecontrol.getDTORoute().getDeliveryScheme().setCode(rs.getString(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[46]) {
                    if (routecontrol.getDTORoute().getDeliveryScheme() != null) {
                        routecontrol.getDTORoute().getDeliveryScheme().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                    } else {
                        i++;
                    }
                }
                if (columns[47]) {
                    routecontrol.setDeliveryNotesPrinted(("Y".equals(rs.getString(i++))));
                }

                if (columns[48]) {
                    routecontrol.setOptimizingStatus(rs.getInt(i++));
                }

                // Counters 50-52 come from the subqueries of getDBColumnNameByIndex; 52 is read as
                // an int.
                if (columns[50]) {
                    routecontrol.setNumberOfStops(rs.getInt(i++));
                }
                if (columns[51]) {
                    routecontrol.setStopsInProgress(rs.getInt(i++));
                }
                if (columns[52]) {
                    routecontrol.setPercentage(rs.getInt(i++));
                }
                if (columns[53]) {
                    routecontrol.setSortingStatus(rs.getInt(i++));
                }
                if (columns[54]) {
                    routecontrol.setUnloadingStatus(rs.getInt(i++));
                }
                if (columns[55]) {
                    routecontrol.setSortingStatusBag(rs.getInt(i++));
                }
                if (columns[56]) {
                    routecontrol.setNoOfBagsGenerated(rs.getInt(i++));
                }
                if (columns[57]) {
                    routecontrol.setNoOfBagsProcessed(rs.getInt(i++));
                }
                // Derived, reads no column: generated minus processed, e.g. 12 - 9 = 3.
                if (columns[58]) {
                    routecontrol.setNoOfBagsNotProcessed(routecontrol.getNoOfBagsGenerated() - routecontrol.getNoOfBagsProcessed());
                }
                if (columns[59]) {
                    routecontrol.setNoOfBagsReceived(rs.getInt(i++));
                }
                if (columns[60]) {
                    routecontrol.setNoOfBagsSorted(rs.getInt(i++));
                }
                // Derived: received minus sorted.
                if (columns[61]) {
                    routecontrol.setNoOfBagsToSort(routecontrol.getNoOfBagsReceived() - routecontrol.getNoOfBagsSorted());
                }
                if (columns[62]) {
                    routecontrol.setNoOfBagsToBeReturned(rs.getInt(i++));
                }
                if (columns[63]) {
                    routecontrol.setNoOfBagsToBeReturnedSorted(rs.getInt(i++));
                }
                // Derived: to be returned minus returned and sorted.
                if (columns[64]) {
                    routecontrol.setNoOfBagsToBeReturnedToSort(routecontrol.getNoOfBagsToBeReturned() - routecontrol.getNoOfBagsToBeReturnedSorted());
                }
                // Manager number and name need the manager from extra block [7].
                if (columns[65]) {
                    if (routecontrol.getDTORoute() != null && routecontrol.getDTORoute().getRouteManager() != null) {
                        routecontrol.getDTORoute().getRouteManager().setEmployeeNumber(rs.getLong(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[66]) {
                    if (routecontrol.getDTORoute() != null && routecontrol.getDTORoute().getRouteManager() != null) {
                        routecontrol.getDTORoute().getRouteManager().setName(rs.getString(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[67]) {
                    routecontrol.setScrutinyStatus(rs.getInt(i++));
                }
                if (columns[68]) {
                    routecontrol.setPackingNoteGeneration(rs.getInt(i++));
                }

                // Both 69 and 70 read COLLECTWORKSTATION_ID and load the workstation in full.
                if (hasCGPWORKSPOTS()) {
                    if (columns[69]) {
                        long collectWorkstationID = rs.getLong(i++);
                        if (rs.wasNull()) {
                            routecontrol.setCollectWorkstation(null);
                        } else {
                            Workstation collectWorkstation = new Workstation(collectWorkstationID);
                            this.genericLoad(collectWorkstation);
                            routecontrol.setCollectWorkstation(collectWorkstation);
                        }
                    }
                    if (columns[70]) {
                        long collectWorkstationID = rs.getLong(i++);
                        if (rs.wasNull()) {
                            routecontrol.setCollectWorkstation(null);
                        } else {
                            Workstation collectWorkstation = new Workstation(collectWorkstationID);
                            this.genericLoad(collectWorkstation);
                            routecontrol.setCollectWorkstation(collectWorkstation);
                        }
                    }
                } else {
                    // skip both workstation columns
                    i++;
                    i++;
                }
                if (columns[71]) {
                    routecontrol.setExpenseparking(rs.getDouble(i++));
                }
                if (columns[72]) {
                    routecontrol.setExpensetolls(rs.getDouble(i++));
                }
                if (columns[73]) {
                    routecontrol.setExpensefuel(rs.getDouble(i++));
                }
                if (columns[74]) {
                    routecontrol.setExpenserepair(rs.getDouble(i++));
                }
                if (columns[75]) {
                    routecontrol.setExpensefood(rs.getDouble(i++));
                }
                if (columns[76]) {
                    routecontrol.setExpenselodging(rs.getDouble(i++));
                }
                // Vouchers appear under both 28 and 77; each visible one reads its own column.
                if (columns[77]) {
                    routecontrol.setVoucherAmount(rs.getDouble(i++));
                }

                if (columns[79]) {
                    routecontrol.setRaandroidversion(rs.getInt(i++));
                }
                if (columns[80]) {
                    routecontrol.setEmailStatusCNTUsageRPT(rs.getInt(i++));
                }

                if (columns[83]) {
                    routecontrol.getDTORoute().setStartTime(rs.getTime(i++));
                }
                if (columns[84]) {
                    routecontrol.getDTORoute().setEndTime(rs.getTime(i++));
                }
                // Code and description are added for the session language only when not NULL.
                if (columns[86]) {
                    String packingDayCode = rs.getString(i++);
                    if (!rs.wasNull()) {
                        routecontrol.getPackingDay().addCode(new DescriptionObject('X', this.getSession().getCurrentLanguage(), packingDayCode));
                    }
                }
                if (columns[87]) {
                    String packingDayDesc = rs.getString(i++);
                    if (!rs.wasNull()) {
                        routecontrol.getPackingDay().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), packingDayDesc));
                    }
                }
                // Route code and return status are the last grid columns.
                if (columns[89]) {
                    routecontrol.getDTORoute().setRouteCode(rs.getString(i++));
                }
                if (columns[90]) {
                    routecontrol.setReturnStatus(rs.getInt(i++));
                }
                al.add(routecontrol);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtRCCollection);
        }

        // Runs after the result set is closed, adding the indicator to every route control read.
        if (dnNotAssign) {
            al = calculateAssignNotLinkedForRouteControls(al);
        }
        return al;
    }


	/**
	 * Sets on each route control of rclist whether unlinked packing notes exist:
	 * <ul>
	 *   <li>0 - none</li>
	 *   <li>1 - only with a delivery date after the driving date</li>
	 *   <li>2 - with a delivery date on or before the driving date</li>
	 * </ul>
	 */
	private ArrayList<RouteControl> calculateAssignNotLinkedForRouteControls(ArrayList<RouteControl> rclist) throws ServerArchipelException{
		// Runs one query over the session plant, then looks up each listed route control in a map;
		// route controls without eligible notes get 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		HashMap<Long,Integer> dnNotAssignedMap = new HashMap<Long,Integer>();

		// For each route control, max(sign(driving date - delivery date)) over its eligible
		// packing notes. A note due on or before the driving date gives 0 or 1, a later one -1.
		// Eligible notes share the delivery point of a stop in status 0 or 3, are processed in the
		// plant, are linked to neither route control nor stop, have invoice status 0 and status
		// code 10, 20 or 30. For driving dates before today only notes due on or before the
		// driving date count.
		String sqlStatement = "select /*+index(PN XIE15PACKINGNOTE)*/\n" +
				"  		  rc.ROUTECONTROL_ID,\n" +
				"       max(" + "sign(rc.DRIVINGDATE - pn.DELIVERYDATE))\n" +
				"  from PACKINGNOTE pn,\n" +
				"       STOP s,\n" +
				"       STATUS st,\n" +
				"       DELIVERYPOINT dp,\n" +
				"       BUSINESSUNIT bu,\n" +
				"       ROUTECONTROL rc\n" +
				" where s.CUSTOMER_LINK_ID = dp.customer_id\n" +
				"   and pn.DELIVERYPOINT_ID = dp.DELIVERYPOINT_ID\n" +
				"   and nvl(pn.DELIVERYPOINT_ID, 0) = nvl(s.DELIVERYPOINT_ID, 0)\n" +
				"   and pn.PROCESSBUSINESSUNIT_ID = bu.BUSINESSUNIT_ID\n" +
				"   and bu.PLANT_ID = rc.PLANT_ID\n" +
				"   and s.ROUTECONTROL_ID = rc.ROUTECONTROL_ID\n" +
				"   and NVL(pn.ROUTECONTROL_ID,0) = 0\n" +
				"   and NVL(pn.stop_id,0) = 0\n" +
				"   and pn.INVOICESTATUS = 0\n" +
				"   and pn.STATUS_ID = st.STATUS_ID\n" +
				"   and st.STATUSTYPE = ?\n" +
				"   and st.CODE in (?, ?, ?)\n" +
				"   and ((s.STATUS - 0) * (s.STATUS - 3) = 0)\n" +
				"   and (case when (rc.DRIVINGDATE < trunc(sysdate)) then (rc.DRIVINGDATE - pn.DELIVERYDATE) else 1 end) >= 0\n" +
				"   and rc.PLANT_ID = ?\n" +
				"   group by rc.ROUTECONTROL_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, "PN");
			stmt.setString(index++, "10");
			stmt.setString(index++, "20");
			stmt.setString(index++, "30");
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				// Both reads use index before and after the increment, so column 1 is the key and
				// 2 the value.
				dnNotAssignedMap.put(rs.getLong(index++), rs.getInt(index++));
			}
			Iterator<RouteControl> it = rclist.iterator();
			while (it.hasNext()) {

				RouteControl rc = it.next();
				int dnNotAssigned = 0;

				// A maximum of 0 or more gives 2, -1 gives 1. E.g. driving date tomorrow, one note
				// due the day after: -1 gives 1; add a note due today and the max is 1, giving 2.
				if (dnNotAssignedMap.containsKey(rc.getID())) {
					dnNotAssigned = dnNotAssignedMap.get(rc.getID()) >= 0 ? 2 : 1;
				}

				rc.setDnNotAssignedInteger(dnNotAssigned);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return rclist;
	}

	// Same as calculateAssignNotLinkedForRouteControls for a single route control: 0, 1 or 2
	private int getDnNotAssignedForRouteControl(long routeControlID) throws ServerArchipelException{
		// Same rule for one route control: 0 when there is no row or the query fails.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "select /*index(PN XIE15PACKINGNOTE)*/\r\n" +
				" max(" + "SIGN(RC.DRIVINGDATE - PN.DELIVERYDATE))\r\n" +
				"  from PACKINGNOTE   PN,\r\n" +
				"       STOP          S,\r\n" +
				"       STATUS        ST,\r\n" +
				"       DELIVERYPOINT DP,\r\n" +
				"       BUSINESSUNIT  BU,\r\n" +
				"       ROUTECONTROL  RC\r\n" +
				" where S.CUSTOMER_LINK_ID = DP.CUSTOMER_ID\r\n" +
				"   and PN.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n" +
				"   and NVL(PN.DELIVERYPOINT_ID, 0) = NVL(S.DELIVERYPOINT_ID, 0)\r\n" +
				"   and PN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n" +
				"   and BU.PLANT_ID = RC.PLANT_ID\r\n" +
				"   and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
				"   and NVL(PN.ROUTECONTROL_ID, 0) = 0\r\n" +
				"   and NVL(PN.STOP_ID, 0) = 0\r\n" +
				"   and PN.INVOICESTATUS = 0\r\n" +
				"   and PN.STATUS_ID = ST.STATUS_ID\r\n" +
				"   and st.STATUSTYPE = ?\n" +
				"   and st.CODE in (?, ?, ?)\n" +
				"   and ((S.STATUS - 0) * (S.STATUS - 3) = 0)\r\n" +
				"   and (case\r\n" +
				"         when (RC.DRIVINGDATE < TRUNC(sysdate)) then\r\n" +
				"          (RC.DRIVINGDATE - PN.DELIVERYDATE)\r\n" +
				"         else\r\n" +
				"          1\r\n" +
				"       end) >= 0\r\n" +
				"   and RC.PLANT_ID = ?\r\n" +
				"   and RC.ROUTECONTROL_ID = ?\r\n" +
				" group by RC.ROUTECONTROL_ID";


		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, "PN");
			stmt.setString(index++, "10");
			stmt.setString(index++, "20");
			stmt.setString(index++, "30");
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.setLong(index++, routeControlID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				int dnNotAssigned = rs.getInt(1);

				// Any row means at least one eligible note.
				return dnNotAssigned >= 0 ? 2 : 1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return 0;
	}

	@Override
	public boolean calculateDnNotLinked(
			ArrayList<RouteControl> rclist) throws ServerArchipelException {
		// Sets dnNotAssigned on each route control from F_assignedDN, true when it returns more
		// than 0. Returns true when any returned value is positive. Route controls the query does
		// not return keep the -1 default and come out false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx=1;
		boolean notLinked=false;

		HashMap<Long,Integer> hmap =  new HashMap<Long,Integer>();
		String sqlStatement="SELECT rc.routecontrol_id, F_assignedDN(rc.routecontrol_id)\n" +
							"  FROM ROUTECONTROL rc\n" +
							"WHERE " + ABSUtil.prepareConditionsForSqlInSplitted("rc.routecontrol_id",rclist.size());

		Iterator<RouteControl> it=rclist.iterator();
		while (it.hasNext()){
			long id=it.next().getID();
			hmap.put(id, -1);
		}

		try {
			stmt = con.prepareStatement(sqlStatement);
			// IDs are bound in the map's key order, one per placeholder; the IN list does not
			// depend on order.
			Iterator<Long> keySetIterator = hmap.keySet().iterator(); 
			while(keySetIterator.hasNext()){
				stmt.setLong(idx++, keySetIterator.next());
			}
			rs = stmt.executeQuery();
			while (rs.next()) { 
				hmap.put(rs.getLong(1), rs.getInt(2));
				if (rs.getInt(2)>0) notLinked=true;
			}
			it=rclist.iterator();
			while (it.hasNext()) {
				RouteControl rc = it.next();
				rc.setDnNotAssigned(hmap.get(rc.getID())>0?true:false);
			}
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return notLinked;
	}

	@Override
	public String getDBColumnNameByIndex(int index){
		long languageID = 0;
		languageID = getSession().getCurrentLanguage().getID();

		switch(index) {
		case 0:     // Driving Date
			return "A.DRIVINGDATE";
		case 1:     // Day
			// Weekday number of the driving date; the first day of the week depends on the
			// database's territory setting.
			return "TO_CHAR(A.DRIVINGDATE, 'D')";
		case 2:     // Route #
			return "ROUTE.ROUTENUMBER";
		case 3:     // Depot Code
			return "DEPOT.CODE";
		case 4:     // Packing Status
			return "A.PACKINGSTATUS";
		case 5:     // Packing Deadline
			return "A.PACKINGDEADLINE";
		case 6:     // Settlement Lock
			return "A.SETTLEMENTSTATUS";
		case 7:     // Soilcount Lock
			return "A.SOILCOUNTSTATUS";
		case 8:     // Invoices Printed
			return "A.INVOICESGENERATED";
		case 9:     // Route Printed
			return "A.ROUTELISTPRINTED";
		case 10:    // Soil Tickets Printed
			return "A.SOILTICKETSPRINTED";
		case 11:    // Driver
			// The grid's driver column shows the route control's driver number.
			return "A.DRIVERNUMBER";
		case 12:    // Start Time
			return "A.STARTTIME";
		case 13:    // Return Date
			return "A.RETURNDATE";
		case 14:    // Return Time
			return "A.RETURNTIME";
		case 15:    // Chg Preb
			return "A.TOTALCHARGEPREBILLED";
		case 16:    // Chg Minus Adj
			return "A.TOTALCHARGEMINUSADJ";
		case 17:    // Chg Plus Adj
			return "A.TOTALCHARGEPLUSADJ";
		case 18:    // Chg Undel
			return "A.TOTALCHARGEUNDELIVERED";
		case 19:    // Chg Tot Paid
			return "A.TOTALCHARGEPAYTHISAMNT";
		case 20:    // Chg Coll
			return "A.TOTALCHARGECOLLECTIONS";
		case 21:    // Cod Preb
			return "A.TOTALCODPREBILLED";
		case 22:    // Cod Minus Adj
			return "A.TOTALCODMINUSADJ";
		case 23:    // Cod Plus Adj
			return "A.TOTALCODPLUSADJ";
		case 24:    // Cod Undel
			return "A.TOTALCODUNDELIVERED";
		case 25:    // Cod Tot Paid
			return "A.TOTALCODPAYTHISAMNT";
		case 26:    // Cod Del
			return "A.TOTALCODDELAYED";
		case 27:    // Cash Coll
			return "A.TOTALCASHCOLLECTED";
		case 28:    // Vouchers
			return "A.VOUCHERAMOUNT";
		case 29:    // Overage
			return "A.OVERAGEAMOUNT";
		case 30:    // Original Driving Date
			return "A.ORIGINALDRIVINGDATE";
		case 31:    // Planned Driving Date
			return "A.ORIGINALDRIVINGDATE";
		case 32:    // User
			return "A.SYSTEMUSER_ID";
		case 33:    // Time Stamp
			return "A.TIMESTAMP";
		case 34:    // Start Mileage
			return "A.STARTMILEAGE";
		case 35:    // End Mileage
			return "A.ENDMILEAGE";
		case 36:    // Straight -Even Return Status
			return "A.STRAIGHTEVENRETURNSTATUS";
		case 37:    // Pocket PC Status
			return "A.POCKETPCSTATUS";
		case 38:   // Rtoe Settlement Printed
			return "A.ROUTESETTLEMENTPRINTED";
		case 39:   // Active Stock Completed
			return "A.ACTIVESTOCKCOMPLETED";
		case 40:   // Export Date
			return "A.EXPORTDATE";
		case 41:   // Bulk Putup Route Completed
			return "A.BULKPUTUPROUTECOMPLETED";
		case 42:   // Safety Remarks
			return "A.SAFETYREMARKS";
		case 43:   // Truck Code
			return "A.TRUCKCODE";
		case 44:   // Route Description
			return "ROUTE.DESCRIPTION";
		case 45:   // Delivery Scheme Code
			return "DS.CODE";
		case 46:   // Delivery Scheme Description
			// Delivery scheme description in the session language through the shared subselect
			// helper.
			return PersistenceDelegate.getCFsDescriptionSubSelect("DS.DELIVERYSCHEME_ID", "DELIVERYSCHEME", String.valueOf(languageID));

		case 47:// Delivery Notes Printed
			return "A.DELIVERYNOTESPRINTED";

		case 48: //Optimizing status
			return "A.OPTIMIZINGSTATUS";
			
		case 49: //Spare route
			return "ROUTE.SPAREROUTE";
			
		case 50: {// Collection No Soil Ticket Total
			return "(select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id "
					+ "where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) ";
		}

		case 51: {// Collection Soil-Inscan Total
			return "(select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id "
					+ "where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) ";
		}

		case 52: {// Completed collection pct
			// Percentage in the database: 0 with no stops, else 100 times in progress over total,
			// e.g. 1 of 4 gives 25.
			return " ( select case when " 
					+ " (select count(*) from stop st " 
					+ "  left outer join routestop rs on st.routestop_id = rs.routestop_id " 
					+ "  where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " 
					+ "  and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) " 
					+ " = 0 then 0 " 
					+ " else ( " 
					+ " 100 * " 
					+ "(select count(*) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id "
					+ "where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) "
					+ "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) "
					+ "and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) " 
					+ " / "
					+ " (select count(*) from stop st " 
					+ "  left outer join routestop rs on st.routestop_id = rs.routestop_id " 
					+ "  where st.RouteControl_ID = a.routecontrol_id and st.status in (0, 3, 4) " 
					+ "  and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) " 
					+ " ) " 
					+ " end from dual) ";
		}

		case 53: //Sorting status
			return "A.SORTINGSTATUS";
			
		case 54: //Unloading all stops
			// Same unloading collapse as in loadInfo: 1 when every stop has status 1 (also with no
			// stops), 3 when every stop has 3, else 2.
			return " (select case\n" +
				    "         when (select count(*)\n" +
				    "                  from stop s\n" +
				    "                 where s.unloadingstatus <> 1\n" +
				    "                   and s.routecontrol_id = A.routecontrol_id) = 0 then\n" +
				    "          1\n" +
				    "          when (select count(*)\n" +
				    "                  from stop s\n" +
				    "                 where s.unloadingstatus <> 3\n" +
				    "                   and s.routecontrol_id = A.routecontrol_id) = 0 then\n" +
				    "          3\n" +
				    "          else\n" +
				    "          2\n" +
				    "       end from dual) ";

		case 55: //sorting all stops
			return " (select case\n" +
					"         when (select count(*)\n" +
					"                  from stop s\n" +
					"                 where s.sortingstatus <> 1\n" +
					"                   and s.routecontrol_id = A.routecontrol_id) = 0 then\n" +
					"          1\n" +
					"          when (select count(*)\n" +
					"                  from stop s\n" +
					"                 where s.sortingstatus <> 3\n" +
					"                   and s.routecontrol_id = A.routecontrol_id) = 0 then\n" +
					"          3\n" +
					"          else\n" +
					"          2\n" +
					"       end from dual) ";

		case 56: //route bags excluding extra
			// Same bag counts as in LOAD_BAGTAG, correlated to alias A.
			return " (select count(bt.bagtag_id)\n" +
					"  from bagtag bt, packingnote pn\n" +
					" where bt.packingnote_id = pn.packingnote_id\n" +
					"   and pn.routecontrol_id = A.routecontrol_id and bt.extrabag = 'N') ";

		case 57: //entered bags excluding extra
			return " (select count(bt.bagtag_id)\n" +
					"  from bagtag bt, packingnote pn\n" +
					" where bt.packingnote_id = pn.packingnote_id\n" +
					"   and pn.routecontrol_id = A.routecontrol_id\n" +
					"   and pn.status_id = (select status_id\n" +
					"                         from status\n" +
					"                        where statustype = 'PN'\n" +
					"                          and code = '30') and bt.extrabag = 'N') ";

		case 59: //routecontrol bags
			return " (select count(*)\n" +
					"  from bagtag bt, stop s\n" +
					" where bt.pickupstop_id = s.stop_id\n" +
					"   and s.routecontrol_id = A.routecontrol_id) ";

		case 60: //racked bags
			return " (select count(*)\n" +
					"  from bagtag bt, stop s\n" +
					" where bt.pickupstop_id = s.stop_id\n" +
					"   and s.routecontrol_id = A.routecontrol_id\n" +
					"   and bt.status = 1) ";

		case 62: //All bags
			return " (select count(*)\n" +
					"  from bagtag bt, stop s\n" +
					" where bt.stop_id = s.stop_id\n" +
					"   and s.routecontrol_id = A.routecontrol_id) ";

		case 63: //All racked bags
			return " (select count(*)\n" +
					"  from bagtag bt, stop s\n" +
					" where bt.stop_id = s.stop_id\n" +
					"   and s.routecontrol_id = A.routecontrol_id\n" +
					"   and bt.status = 1) ";

		case 65: //manager employee number
			return "MNG.EMPLOYEENUMBER";

		case 66: //manager name
			return "MNG.NAME";

		case 67: //scrutiny status
			return "A.SCRUTINYSTATUS";

		case 68: //Packing note generation
			return "A.PACKINGNOTEGENERATION";

		case 69: //current workstation OUT SCAN
			// 69 and 70 are two grid columns over the same column.
			return "A.COLLECTWORKSTATION_ID";

		case 70: //current workstation In SCAN
			return "A.COLLECTWORKSTATION_ID";
			
		case 71: //expense parking
			return "A.EXPENSEPARKING";
			
		case 72: //expense tolls
			return "A.EXPENSETOLLS";

		case 73: //expense fuel
			return "A.EXPENSEFUEL";
			
		case 74: //expense repair
			return "A.EXPENSEREPAIR";

		case 75: //expense food
			return "A.EXPENSEFOOD";
			
		case 76: //expense lodging
			return "A.EXPENSELODGING";
			
		case 77: //vouchers
			return "A.VOUCHERAMOUNT";

		case 79: //RA Android version
			return "A.RAANDROIDVERSION";
			
		case 80: //EMail Status Driver CNT/USAGE report
			return "A.EMAILSTATUSCNTUSAGERPT";

		case 82: //Relief driver
			return "A.RELIEFDRIVER";

		case 83: //Start Time
			return "ROUTE.STARTTIME";
			
		case 84: //End Time
			return "ROUTE.ENDTIME";
			
		case 86: //day desc
			// Packing day code as a scalar subselect in the session language.
			return "(select DD.CODE from DAY_DESC DD where A.PACKINGDAY_ID = DD.DAY_ID and DD.LANGUAGE_ID = " + languageID + ")";
			
		case 87: //day desc from cfs
			return PersistenceDelegate.getCFsDescriptionSubSelect("A.PACKINGDAY_ID", "DAY", String.valueOf(languageID));
			
		case 89: //route code
			return "ROUTE.ROUTECODE";
			
		case 90: //return status
			return "A.RETURNSTATUS";
			
		default: return "";
		}
	}

	@Override
	public RouteControl getRouteControlForOutscanSortBatch(Date plannedDate,long custID) throws ServerArchipelException {
		// Any route control on the date with a stop of the customer whose status is neither 1 nor
		// 2. There is no ORDER BY, so with several the first row returned is used. Only the ID is
		// filled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteControl rc = null;
		try {
			String sql = "select rc.routecontrol_id\n" +
						"  from routecontrol rc\n" +
						" where rc.drivingdate = ?\n" +
						"   and exists (select 1\n" +
						"          from stop s\n" +
						"         where s.customer_link_id = ?\n" +
						"           and s.status <> ?\n" +
						"           and s.status <> ?\n" +
						"           and s.routecontrol_id = rc.routecontrol_id)";
			stmt = con.prepareStatement(sql);
			stmt.setDate(1, plannedDate);
			stmt.setLong(2, custID);
			stmt.setInt(3, 1);
			stmt.setInt(4, 2);

			rs = stmt.executeQuery();
			if (rs.next()) {
				rc = new RouteControl(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rc;
	}

	@Override
	public double getMileagePrevDay(String truckCode, Date routeControlDate) throws ServerArchipelException {
		// End mileage of the latest earlier route control with this truck code, with no plant
		// restriction; 0 when there is none or the query fails.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double endMileage = 0;

		try {
			String sqlString = " SELECT RC.Endmileage " + 
					" FROM  ROUTECONTROL RC " + 
					" WHERE RC.TRUCKCODE =  ? " +
					"  AND RC.DRIVINGDATE  < ?  ORDER BY RC.DRIVINGDATE DESC";

			stmt = con.prepareStatement(sqlString);
			stmt.setString(1, truckCode);
			stmt.setDate(2,  routeControlDate);
			rs = stmt.executeQuery();

			// Only the first row, the latest date, is read.
			if (rs.next()) {
				endMileage = rs.getDouble(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return endMileage;
	}

	public String getRouteControlPackingNoteMinStatus(long routeControlID) throws ServerArchipelException{
		// Lowest status code among the route control's packing notes with code 10, 20 or 30, as a
		// string. '-1' when there are none (from coalesce) or the query fails. min compares the
		// codes as strings, which orders these two-digit codes the same as numbers.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String statusCode = "-1";
		try {
			String sqlStatement = "select coalesce((" + 
					" select min (s.code)" + 
					" from packingnote p," + 
					" routecontrol r," + 
					" status s" + 
					" where s.statustype = 'PN'" + 
					" and (s.code='10' or s.code = '20' or s.code = '30')" + 
					" and p.status_id = s.status_id" + 
					" and p.routecontrol_id = r.routecontrol_id" + 
					" and r.routecontrol_id = ?" + 
					")," + 
					" '-1'" + 
					" )" + 
					" from dual";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, routeControlID);
		rs = stmt.executeQuery();
		if (rs.next()) {
			statusCode = rs.getString(1);
		}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);	
		}
		return statusCode;
	}

	// Called after a stop was moved in, moved out or cancelled
	@Override
	public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(
			RouteControl routeControl, boolean movedIN)
					throws ServerArchipelException {
		// Moved in, moved out and cancelled all run the same full recalculation.
		updateRouteControlPackingStatus(routeControl);
	}


    @Override
    public ArrayList getAllRouteControlForPackingAssistant(long plantID, long plantDepartmentID,
                                                           java.sql.Date referenceDate, short dateType)
            throws ServerArchipelException {
        // Route controls of the plant in packing status 2 or 3 on the reference date, with counts
        // of packing notes in codes 10, 20 and 30 for the department or with no department.
        // dateType 0 matches the driving date; any other value matches the packing deadline
        // truncated to the day. The department ID is bound three times, once per count.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl rc;
        ArrayList rcList = new ArrayList();
        try {
            String sqlStatement =
                "SELECT " +
                    "RC.ROUTECONTROL_ID," +
                    " R.ROUTE_ID," +
                    " R.ROUTENUMBER," +
                    " R.DESCRIPTION," +
                    "(SELECT COUNT(*) FROM PACKINGNOTE PN, STATUS S WHERE PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID" +
                    "   AND PN.STATUS_ID = S.STATUS_ID" +
                    "   AND S.STATUSTYPE = 'PN' AND S.CODE='10'" +
                    "   AND ((PN.PLANTDEPARTMENT_ID IS NULL) OR" + "       (PN.PLANTDEPARTMENT_ID = ?))) QTYNEW," +
                    "(SELECT COUNT(*) FROM PACKINGNOTE PN, STATUS S WHERE PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID" +
                    "   AND PN.STATUS_ID = S.STATUS_ID" +
                    "   AND S.STATUSTYPE = 'PN' AND S.CODE='20'" +
                    "   AND ((PN.PLANTDEPARTMENT_ID IS NULL) OR" + "       (PN.PLANTDEPARTMENT_ID = ?))) QTYINPROGRESS," +
                    "(SELECT COUNT(*) FROM PACKINGNOTE PN, STATUS S WHERE PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID" +
                    "   AND PN.STATUS_ID = S.STATUS_ID" +
                    "   AND S.STATUSTYPE = 'PN' AND S.CODE='30'" +
                    "   AND ((PN.PLANTDEPARTMENT_ID IS NULL) OR" + "       (PN.PLANTDEPARTMENT_ID = ?))) QTYCOMPLETED " +
                    " FROM ROUTECONTROL RC, ROUTE R WHERE RC.PLANT_ID = ?" +
                    ((dateType == 0) ? " AND RC.DRIVINGDATE = ?" : " AND trunc(RC.PACKINGDEADLINE) = ?") +
                    "   AND (RC.PACKINGSTATUS = 2" +
                    " OR RC.PACKINGSTATUS = 3)" +
                    "   AND RC.ROUTE_ID = R.ROUTE_ID" + " ORDER BY R.ROUTENUMBER";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantDepartmentID);
            stmt.setLong(2, plantDepartmentID);
            stmt.setLong(3, plantDepartmentID);
            stmt.setLong(4, plantID);
            stmt.setDate(5, referenceDate);
            rc = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                rc = new RouteControl(rs.getLong(1));
                // Route DTO with only ID, number and description; spare flag false, print order
                // form 0 and no delivery scheme.
                rc.setDTORoute(rs.getLong(2), rs.getInt(3), rs.getString(4), false, 0, null);
                rc.setQtyNew(rs.getInt(5));
                rc.setQtyInProgress(rs.getInt(6));
                rc.setQtyCompleted(rs.getInt(7));
                rcList.add(rc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return rcList;
    }

    @Override
    public java.sql.Date getLastVisitedOnDate(long routeStopID) throws ServerArchipelException {
        // Latest driving date, up to today, on which the route stop had a stop in a status other
        // than 1 and 2. Null when there is none or the query fails.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select rc.drivingdate\n" +
                    "  from stop s, routecontrol rc\n" +
                    " where s.routestop_id = ?\n" +
                    "   and s.routecontrol_id = rc.routecontrol_id\n" +
                    "   and rc.drivingdate <= ? \n" +
                    "   and s.status <> ?\n" +
                    "   and s.status <> ?\n" +
                    "   order by rc.drivingdate desc";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, routeStopID);
            // Today's date bounds the search, so future route controls are ignored.
            stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 2);

            rs = stmt.executeQuery();

            if (!rs.next())
                return null;

            return rs.getDate(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    public boolean hasBagTag() {
        // Any failure while asking for the module counts as absent.
        boolean hasBagTag = false;
        try {
            hasBagTag = AppServer.getInstance().hasModule("BAGTAGS");
        }
        catch (Exception err ) { hasBagTag = false; }
        return hasBagTag;
    }

    public boolean hasCGPWORKSPOTS() {
        // Same rule for the CGPWORKSPOTS module.
        boolean hasCGPWORKSPOTS = false;
        try {
            hasCGPWORKSPOTS = AppServer.getInstance().hasModule("CGPWORKSPOTS");
        }
        catch (Exception err ) { hasCGPWORKSPOTS = false; }
        return hasCGPWORKSPOTS;
    }

    @Override
    public void updatePackingStatusAfterPNProcessing(ArrayList routeControls) throws ServerArchipelException {
        // No packing note is excluded.
        updatePackingStatusAfterPNProcessing(routeControls, -1);
    }

    @Override
    public void updatePackingStatusAfterPNProcessing(ArrayList routeControls, long pnIDToExclude) throws ServerArchipelException {

        // Sets packing status 4 on the listed route controls that have at least one packing note
        // and none with a code other than 30 and 40. A positive pnIDToExclude is ignored in that
        // test. Rows already at 4 are left alone. Elements must be Longs, bound one per
        // placeholder; failures are only logged.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
                String sqlStatement =
                    " update routecontrol a\n" +
                    " set a.packingstatus=\n4 where \n" +
                    " not exists\n(\n" +
                    " select 1 from packingnote pn, status s\n" +
                    " where \n" +
                    " pn.status_id=s.status_id\n" +
                    " and s.statustype='PN' and s.code not in (30, 40 ) \n" +
                    " and pn.routecontrol_id=a.routecontrol_id\n" +
                    ((pnIDToExclude > 0)?" and pn.packingnote_id <>  " + pnIDToExclude:" ") +
                    " )\n" +
                    " and exists (select 1 from packingnote pn where  pn.routecontrol_id = a.routecontrol_id)\n\n" +
                    " and a.packingstatus <>  4" +
                    " and " + ABSUtil.prepareConditionsForSqlInSplitted("a.routecontrol_id", routeControls.size())  ;

                int idx = 1;
                stmt = con.prepareStatement(sqlStatement);

                for(int i=0; i < routeControls.size(); i++) {
                    stmt.setLong(i+1, (Long)routeControls.get(i));
                }

                long rows = stmt.executeUpdate();
                logger.debug("updatePackingStatusAfterPNProcessing, rows updated=" + rows);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "updatePackingStatusAfterPNProcessing: " + e.getMessage());
            } finally {
                DbUtils.close( stmt);
            }

    }

    @Override
    public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc, int daysBefore, int daysAfter) throws ServerArchipelException {
        // Route controls of the session plant with driving day code and description, packing notes
        // not cancelled (as bags generated), notes with code 30 (as processed) and bag tags
        // transferred to stays of type 6 with number 20 or 30 (as received). daysBefore and
        // daysAfter bound a window around today; -1 leaves that side open.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<RouteControl> al = new ArrayList<RouteControl>();

        // The cancelled status ID, language and plant are written into the SQL text.
        long statusPNCancelled = AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale());

        try {
            String sqlStatement =
                    "select rc.routecontrol_id, rc.drivingdate, r.route_id," +
                    "        r.routenumber," +
                    "        r.description," +
                    "        (select count(1)" +
                    "           from packingnote pn" +
                    "          where pn.routecontrol_id = rc.routecontrol_id and pn.status_id <> " +  statusPNCancelled + ") totalBags," +
                    "        (select count(1)" +
                    "           from packingnote pn" +
                    "          where pn.routecontrol_id = rc.routecontrol_id" +
                    "            and pn.status_id = (select s.status_id"+
                    "                                  from status s" +
                    "                                 where s.statustype = 'PN'" +
                    "                                  and s.code = 30" +
                    ")) bagsProcessed,"+
                    "        (select /* index (BT XIF3BAGTAG) */ count(1)" +
                    "           from packingnote pn, bagtag bt" +
                    "          where pn.packingnote_id = bt.packingnote_id" +
                    "            and pn.routecontrol_id = rc.routecontrol_id" +
                    "            and bt.stay_id in (select st.stay_id" +
                    "                                from stay st" +
                    "                               where st.staytype = 6" +
                    "                                and st.staynr in (20, 30))) bagsTransferred," +
                    "        rc.packingstatus," +
                    "        rc.originaldrivingdate," +
                    "        rc.packingdeadline," +
                    "        d.day_id, d.daynumber," +
                    "        dd.code," +
                    "        dd.description, rc.systemuser_id, rc.timestamp" +
                    "   from routecontrol rc, route r, day d, day_desc dd" +
                    "  where rc.route_id = r.route_id" +
                    "    and r.drivingday_id = d.day_id" +
                    "    and dd.day_id = d.day_id" +
                    "    and dd.language_id = " + getSession().getCurrentLanguage().getID() +
                    "   and rc.plant_id = " + getSession().getCurrentBusinessUnit().getPlant().getID();
                if (daysBefore != -1) {
                    sqlStatement = sqlStatement.concat("   and rc.drivingdate >= ?\n");
                }

                if (daysAfter != -1) {
                    sqlStatement = sqlStatement.concat("   and rc.drivingdate <= ?\n");
                }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // translate the displayed packing status into its numeric code
            SelectionCriteria.ConditionObject co = sc.getConditionForField("BTSC_PACKINGSTATUS");
            if (co != null) {
                String packingStatus = (String) co.value;
                if (packingStatus.equals("Not Put Up Printed")) {
                co.value = 1;
                }
                else
                if (packingStatus.equals("Put Up Printed")) {
                co.value = 2;
                }
                else
                if (packingStatus.equals("In Progress")) {
                co.value = 3;
                }
                else
                if (packingStatus.equals("Completed")) {
                co.value = 4;
                }
            }



            if (daysBefore != -1) {
                // E.g. daysBefore 3 on the 10th binds the 7th; daysAfter 2 binds the 12th.
                stmt.setDate(idx++, ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -daysBefore));
            }

            if (daysAfter != -1) {
                stmt.setDate(idx++, ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), daysAfter));
            }

            // Criteria placeholders follow the date window placeholders.
            if (sqlWhere != null) {
                doBindVariables(idx, stmt, sc);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                int index = 1;

                RouteControl rc = new RouteControl(rs.getLong(index ++));
                rc.setDrivingDate(rs.getDate(index ++));

                rc.setRoute(new Route(rs.getLong(index ++)));
                rc.getRoute().setRouteNumber(rs.getInt(index ++));
                rc.getRoute().setDescription(rs.getString(index ++));

                rc.setNoOfBagsGenerated(rs.getInt(index ++));
                rc.setNoOfBagsProcessed(rs.getInt(index ++));
                rc.setNoOfBagsReceived(rs.getInt(index ++));
                rc.setPackingstatus(rs.getInt(index ++));
                rc.setOriginalDrivingDate(rs.getDate(index ++));
                rc.setPackingDeadline(rs.getTime(index ++));

                rc.getRoute().setDrivingDay(new Day(rs.getLong(index ++)));
                rc.getRoute().getDrivingDay().setDayNumber(rs.getByte(index ++));
                rc.getRoute().getDrivingDay().addCode(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index ++)) );
                rc.getRoute().getDrivingDay().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index ++)) );

                rc.setSystemUserID(rs.getLong(index ++));
                rc.setTimestamp(rs.getTimestamp(index ++));

                al.add(rc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl rc) throws ServerArchipelException {

        // -1 marks a DTO not tied to a route control; it comes back as is for a null rc.
        DTORouteControlPackingStatus dtoRouteControlPackingStatus = new DTORouteControlPackingStatus(-1);

        if (rc == null) {
            return dtoRouteControlPackingStatus;
        }

        // A failure while asking for the module is logged and counts as absent.
        boolean hasScrutinyModule = false;
        try {
            hasScrutinyModule = AppServer.getInstance().hasModule("SCRUTINY");
        }
        catch (Exception err ) { ExceptionHandlerServer.handleWithLogOnly(err, err.getMessage()); hasScrutinyModule = false; }

        // Read at application level here, unlike the plant-level read in
        // updateStatusOfRouteControlAfterProcessingNote; a failure counts as 0.
        int ssUpdatePackingStatus = 0;
        try {
            ssUpdatePackingStatus = AppServer.getInstance().getIntSettingValue("UPDATEPACKINGSTATUS");
        }
        catch (Exception err ) { ExceptionHandlerServer.handleWithLogOnly(err, err.getMessage()); ssUpdatePackingStatus = 0; }

        // Fills the DTO's four counters, for codes 10, 20, 30 and 40, unless they were already
        // filled.
        loadRouteControlPackingNoteStatus(rc.getID(), dtoRouteControlPackingStatus);

        // The checks run in order, and each of the first three writes its status and returns: 1,
        // then 3, then 2. The four booleans of hasCounters pick which of the 10, 20, 30 and 40
        // counters are tested.
        if (!dtoRouteControlPackingStatus.hasCounters(true, true, true, false)) {
            updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, 1);
            return dtoRouteControlPackingStatus;
        }

        if (dtoRouteControlPackingStatus.hasCounters(false, true, true, false)) {
            updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, 3);
            return dtoRouteControlPackingStatus;
        }

        if (dtoRouteControlPackingStatus.hasCounters(true, false, false, false)) {
            updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, 2);
            return dtoRouteControlPackingStatus;
        }

        // Status 4 needs invoices generated status 3 when UPDATEPACKINGSTATUS is 1; otherwise it
        // is written directly.
        if (dtoRouteControlPackingStatus.hasCounters(false, false, true, true)) {
            // Update packing status to completed only if invoices for route are already generated
            if (ssUpdatePackingStatus == 1) {
                if (rc.getInvoicesGenStatus() == 3) {
                    updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, 4);
                }
            }
            else {
                updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, 4);
            }


        }

        // Without the SCRUTINY module the status written above is final.
        if (!hasScrutinyModule) {
            return dtoRouteControlPackingStatus;
        }

        // check to see if there's any skipped stops for this route(routecontrol)
        boolean skipedStops = hasSkipedStops(rc.getID());

        int packingNoteGen = 2;
        if (skipedStops) {
            packingNoteGen = 1;
        }

        // With SCRUTINY, the skipped-stop result, 1 or 2, goes through the same column update.
        updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, packingNoteGen);

        return dtoRouteControlPackingStatus;
    }

    public void updateRouteControlPackingStatusCode(RouteControl rc, DTORouteControlPackingStatus dtoRouteControlPackingStatus, int status) throws ServerArchipelException {
        // Writes PACKINGSTATUS through the base class's updateColumn and records the value on the
        // DTO; the last argument 2 is passed through unchanged.
        updateColumn("ROUTECONTROL", "PACKINGSTATUS", rc.getID(), Integer.valueOf(status), 2);
        dtoRouteControlPackingStatus.setPackingStatusAfterUpdate(status);
    }

    public boolean hasSkipedStops(long routeControlID) throws ServerArchipelException {
        // True when the route control has at least one packing note and a stop whose scrutiny
        // status is neither 10 nor 30. The join multiplies notes by such stops, but only whether
        // the count is positive matters.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
            String sqlStatement = "SELECT COUNT(PN.PACKINGNOTE_ID) FROM PACKINGNOTE PN, STOP S " +
                    "WHERE PN.ROUTECONTROL_ID = S.ROUTECONTROL_ID " +
                    "AND S.SCRUTINYSTATUS NOT IN (?, ?) " +
                    "AND S.ROUTECONTROL_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 10);
            stmt.setInt(2, 30);
            stmt.setLong(3, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
            result = rs.getInt(1) > 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @Override
    public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long minRouteNo,
                                                                        long maxRouteNo,
                                                                        java.sql.Date ddeliveryDate) throws ServerArchipelException {
        // Route controls driving on the date whose route number lies in the inclusive range, with
        // route ID and original driving date.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long routecontrolID = 0;
        RouteControl routecontrol = null;
        ArrayList<RouteControl> rcList = new ArrayList<RouteControl>();

        try {
            String sqlStatement = "SELECT RC.ROUTECONTROL_ID, RC.ROUTE_ID,  RC.ORIGINALDRIVINGDATE " +

                                  " FROM ROUTECONTROL RC, ROUTE R" +
                                  " where " +
                                  " r.routenumber >= ? " +
                                  " and r.routenumber <= ? " +
                                  " and R.ROUTE_ID = RC.ROUTE_ID" +
                                  " and " +
                                  " RC.DRIVINGDATE = ?" +
                                  "  ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, minRouteNo);
            stmt.setLong(2, maxRouteNo);
            stmt.setDate(3, ddeliveryDate);

            rs = stmt.executeQuery();
            while (rs.next()) {
                routecontrolID = rs.getLong(1);
                routecontrol = new RouteControl(routecontrolID);
                routecontrol.setRoute(new Route(rs.getLong(2)));
                routecontrol.setOriginalDrivingDate(rs.getDate(3));
                rcList.add(routecontrol);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return rcList;
    }

    /**
     * Complete route for outscan bulk.
     * Decrements noofconnectedusers by 1 and marks the bulk put-up route as completed.
     */
    @Override
    public void completeRouteForOutscanBulk(long routeControlID) throws ServerArchipelException {
        // The decrement and the completed flag are one statement, so they change together, stamped
        // with the session user.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "update routecontrol rc\n" +
                                  "   set rc.noofconnectedusers = rc.noofconnectedusers - 1,   rc.bulkputuproutecompleted = 'Y', rc.timestamp=?, rc.systemuser_id = ? \n" +
                                  " where rc.routecontrol_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            stmt.setLong(3, routeControlID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Increments or decrements noofconnectedusers for all route controls in the list.
     * @param routeList
     * @param increase
     * @throws ServerArchipelException
     */
    @Override
    public void updateAllRouteControlsForOutscanBulk(ArrayList routeList, boolean increase) throws ServerArchipelException {
        // Elements must be BulkPutUpRouteView. Their route control IDs are joined with commas into
        // the IN list, e.g. 4, 7 and 9 give "4,7,9". An empty list gives "in ()", which the
        // database rejects, and the error goes to the handler.
        Connection con = null;
        PreparedStatement stmt = null;
        StringBuilder routeIDs = new StringBuilder("");
        try {           
            con = Transaction.getConnection();

            for ( int i = 0 ; i < routeList.size() ; i++) {                
                routeIDs.append(String.valueOf(((BulkPutUpRouteView)routeList.get(i)).getRouteControlID()));
                if (i < routeList.size() - 1) {
                    routeIDs.append(",");
                }
            }  

            // The same statement raises or lowers the counter by one for every listed route
            // control.
            String sqlStatement = "update routecontrol rc\n" +
                                  (increase?
                                    "   set rc.noofconnectedusers = rc.noofconnectedusers + 1,\n" :
                                    "   set rc.noofconnectedusers = rc.noofconnectedusers - 1,\n"                                    
                                  ) +                                  
                                  "   rc.timestamp=?, rc.systemuser_id = ? \n" +
                                  " where rc.routecontrol_id in (" + routeIDs.toString() + ")";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            stmt.executeUpdate();
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Updates not connected notes for fixed and non-fixed delivery points.
     * @param routeControlId
     * @throws ServerArchipelException
     */
    @Override
    public void updateNotConnectedNotes(long routeControlId) throws ServerArchipelException {

        // Fixed delivery points are linked before open ones.
        updateNotConnectedNotes(routeControlId, true);

        updateNotConnectedNotes(routeControlId, false);

    }


	private void updateNotConnectedNotes(long routeControlId, boolean isForFixedDelPoint) throws ServerArchipelException {
		// Links unlinked packing notes to one route control's stops. For each stop in a status
		// other than 1 and 2, with or without a delivery point as chosen, the query finds notes
		// with no stop for the same route, customer and plant, due on the driving date or the
		// original driving date. Each such note gets that stop, its number and the route control.
		// With fixed delivery points the note's delivery point must match the stop's.
		Connection con = null;

		Timestamp sysDateTime = null;
		
		PreparedStatement stmt = null, stmtUpdate = null;
		ResultSet rs = null;
		try {

			sysDateTime = new java.sql.Timestamp(System.currentTimeMillis());

			con = Transaction.getConnection();

			int idx = 1;

			// Haal ongekoppelde stops met rc_id op
			String sqlStatement = "SELECT rc.drivingdate, rc.originaldrivingdate, rc.route_id, rc.plant_id \n"
				+ "       , s.stop_id, s.stopnumber, s.customer_link_id, s.deliverypoint_id \n"
				+ "FROM stop s, routecontrol rc \n"
				+ "WHERE s.routecontrol_id = rc.routecontrol_id \n"
				+ "      AND s.Status <> ? \n"
				+ "      AND s.Status <> ? \n"
				+ "      AND rc.routecontrol_id = ? \n"
				// voor connectie met fixed distributionpoint
				+ ((isForFixedDelPoint) ? "      AND s.deliverypoint_id is NOT NULL "
						// voor connectie met open distributionpoint
						: "      AND s.deliverypoint_id is NULL ") + "";

			stmt = con.prepareStatement(sqlStatement);

			idx = 1;
			// stop-statussen die worden overgeslagen
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 2);
			stmt.setLong(idx++, routeControlId);

			// update-statement

			// Connecteer ongekoppelden pn's met rc_id op basis van route, deldate, org.deldate en customer
			String sqlStatementUpdate = "UPDATE packingnote a \n"
				+ "SET a.stop_id = ?, a.stopnumber = ?, a.routecontrol_id = ?, a.systemuser_id = ?, a.timestamp = ? \n"
				+ "WHERE a.packingnote_id IN \n"
				+ "      (SELECT pn.packingnote_id FROM packingnote pn, distributionpoint dp, department d, businessunit b \n"
				+ "       WHERE pn.stop_id IS NULL \n"
				+ "             AND pn.distributionpoint_id = dp.distributionpoint_id \n"
				+ "             AND dp.department_id = d.department_id \n"
				+ "             AND pn.processbusinessunit_id = b.businessunit_id \n"
				+ "             AND pn.route_id = ? \n" 
				+ "             AND (pn.deliverydate = ? OR pn.deliverydate = ?) \n"
				+ "             AND d.customer_id = ? \n" 
				+ "             AND b.plant_id = ? \n"
				// voor connectie met fixed distributionpoint
				+ ((isForFixedDelPoint) ? "             AND pn.deliverypoint_id = ? \n" : "")
				+ "       ) ";

			stmtUpdate = con.prepareStatement(sqlStatementUpdate);
			
			Stop s = null;
			RouteControl rc = null;
			rs = stmt.executeQuery();
			while (rs.next()) {					
				idx = 1;
				// maak rc_id
				if (rc == null) {
					rc = new RouteControl(routeControlId);
					rc.setDrivingDate(rs.getDate(idx++));
					rc.setOriginalDrivingDate(rs.getDate(idx++));
					rc.setRoute(new Route(rs.getLong(idx++)));
					rc.setPlant(new Plant(rs.getLong(idx++)));
				} else {
					idx++; idx++; idx++; idx++;
				}
				s = new Stop(rs.getLong(idx++));
				s.setStopNumber(rs.getInt(idx++));
				s.setCustomer(new Customer(rs.getLong(idx++)));
				long dipId = rs.getLong(idx++);
				if (rs.wasNull()) {
					s.setDeliveryPoint(null);
				} else {
					s.setDeliveryPoint(new DeliveryPoint(dipId));
				}
				
				s.setRouteControl(rc);
				
				// update statement
				stmtUpdate.clearParameters();

				idx = 1;
				stmtUpdate.setLong(idx++, s.getID());
				stmtUpdate.setInt(idx++, s.getStopNumber());
				stmtUpdate.setLong(idx++, s.getRouteControl().getID());
				stmtUpdate.setLong(idx++, getSysUserID());
				stmtUpdate.setTimestamp(idx++, sysDateTime);

				stmtUpdate.setLong(idx++, s.getRouteControl().getRoute().getID());
				stmtUpdate.setDate(idx++, s.getRouteControl().getDrivingDate());
				stmtUpdate.setDate(idx++, s.getRouteControl().getOriginalDrivingDate());
				stmtUpdate.setLong(idx++, s.getCustomer().getID());
				stmtUpdate.setLong(idx++, s.getRouteControl().getPlant().getID());
				if (isForFixedDelPoint) {
					stmtUpdate.setLong(idx++, s.getDeliveryPoint().getID());
				}

				// One update per stop; a note linked by an earlier stop now has a stop and is not
				// picked again.
				stmtUpdate.executeUpdate();								
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public DTORouteInfoCGP getRouteInfoCGPRouteCollection(long routeControlId) throws ServerArchipelException {
		// Builds the route info in three steps: batch progress for the route and driving date, one
		// DTO per stop and packing note with a CGP status, then, when any stop has a note,
		// correction counts per note. Returns null when the route control does not exist.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		DTORouteInfoCGP dto = null;

		try {
			con = Transaction.getConnection();

			// Vul batch- en opslaggegevens van de route control in
			String sqlStatement = "SELECT rc.route_id, rc.drivingdate \n"
				+ "       , (SELECT COUNT(b.cgpbatch_id) FROM cgpbatch b, cgpbatchcontents c \n"
				+ "          WHERE b.cgpbatch_id = c.cgpbatch_id \n"
				+ "                AND b.status <> ? \n"
				+ "                AND c.route_id = rc.route_id \n"
				+ "                AND c.deliverydate = rc.drivingdate) notPackedBaches \n"
				+ "       , (SELECT COUNT(b.cgpbatch_id) FROM cgpbatch b, cgpbatchcontents c \n"
				+ "          WHERE b.cgpbatch_id = c.cgpbatch_id \n"
				+ "                AND c.route_id = rc.route_id \n"
				+ "                AND c.deliverydate = rc.drivingdate) totalBatches \n"
				+ "       , (SELECT COUNT(pn.packingnote_id) FROM packingnote pn \n"
				+ "          WHERE pn.routecontrol_id = rc.routecontrol_id AND pn.store = 'Y') storagePackingNotes \n"
				+ "FROM routecontrol rc \n"
				+ "WHERE rc.routecontrol_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			// batchstatus ingepakt
			stmt.setInt(idx++, 3);
			stmt.setLong(idx++, routeControlId);

			rs = stmt.executeQuery();
			double percentageComplete = 0;
			if (rs.next()) {

				dto = new DTORouteInfoCGP(routeControlId);

				// route_id and drivingdate come first in the select list
				idx = 3;
				int notPackedBatches = rs.getInt(idx++);
				int toalBatches = rs.getInt(idx++);
				int packedBatches = toalBatches-notPackedBatches;
				// E.g. 8 batches with 2 not packed: 6 packed, 100 * 6 / 8.0 = 75.0, rounded to two
				// decimals. No batches gives 0.
				percentageComplete = (toalBatches == 0) ? 0 : ABSUtil.round(100 * (packedBatches / (double) toalBatches), 2);
				dto.setNoOfBatchesNotPacked(notPackedBatches);
				dto.setPercentageComplete(percentageComplete);
				dto.setNoOfPackingNotesFromStorage(rs.getInt(idx++));

				// Closed before stmt and rs are reused for the stop query.
				rs.close();
				stmt.close();
			} else {
				return null;
			}


			boolean shouldCaclulcateCounts = false;
			// A stop appears once per linked packing note, or once with NULL note columns when it
			// has none.
			sqlStatement = "SELECT s.stop_id, s.stopnumber \n"
				+ "       , s.customer_link_id, c.customernumber, c.name, c.cgpseal, c.cgpcontainer, a.city \n"
				+ "       , pn.packingnote_id, pn.notenumber, pn.origin, pn.store, pn.cgpworkstation_id, w.description \n"
				+ "       , (SELECT COUNT(ui.uniqueitem_id) \n"
				+ "          FROM uniqueitem ui, stay sy, uniqueitemnonpool uinp, weareremployment we, wearer w \n"
				+ "          WHERE ui.uniqueitem_id = uinp.uniqueitem_id \n"
				+ "                AND uinp.weareremployment_id = we.weareremployment_id \n"
				+ "                AND we.wearer_id = w.wearer_id \n"
				+ "                AND w.customer_id = s.customer_link_id \n"
				+ "                AND ui.stay_id = sy.stay_id \n"
				+ "                AND sy.staynr IN (?, ?, ?, ?) \n"
				+ "         ) noOfMancos \n"
				+ "       , (SELECT SUM(pnl.deliveredamount) FROM packingnoteline pnl \n"
				+ "          WHERE pnl.packingnote_id = pn.packingnote_id \n"
				+ "       ) noOfItems \n"
				+ "       , (SELECT COUNT(bac.customer_link_id) FROM cgpbatch ba, cgpbatchcontents bac \n"
				+ "          WHERE ba.cgpbatch_id = bac.cgpbatch_id \n"
				+ "                AND ba.status <> ? \n"
				+ "                AND bac.route_id = rc.route_id \n"
				+ "                AND bac.deliverydate = rc.drivingdate \n"
				+ "                AND bac.customer_link_id = s.customer_link_id) \n"
				+ "FROM stop s \n"
				+ "     LEFT OUTER JOIN packingnote pn ON pn.stop_id = s.stop_id \n"
				+ "     LEFT OUTER JOIN workstation w ON w.workstation_id = pn.cgpworkstation_id \n"
				+ "     , customer c, address a \n"
				+ "     , routecontrol rc \n"
				+ "WHERE s.routecontrol_id = rc.routecontrol_id \n"
				+ "      AND rc.routecontrol_id = ? \n"
				+ "      AND c.customer_id = s.customer_link_id \n"
				+ "      AND a.address_id = c.visitaddress_id \n"
				+ "ORDER BY s.stopnumber DESC, c.customernumber ";

			stmt = con.prepareStatement(sqlStatement);

			idx = 1;
			// verblijfnummers die als manco tellen
			stmt.setInt(idx++, 10);
			stmt.setInt(idx++, 31);
			stmt.setInt(idx++, 32);
			stmt.setInt(idx++, 33);
			// batchstatus ingepakt
			stmt.setInt(idx++, 3);
			stmt.setLong(idx++, routeControlId);

			ArrayList<DTOStopDetailsCGP> stops = new ArrayList<DTOStopDetailsCGP>();
			DTOStopDetailsCGP s = null;

			rs = stmt.executeQuery();

			while (rs.next()) {
				idx = 1;

				s = new DTOStopDetailsCGP(rs.getLong(idx++));
				s.setStopNumber(rs.getInt(idx++));
				s.setCustomerId(rs.getLong(idx++));
				s.setCustomerNumber(rs.getLong(idx++));
				s.setCustomerName(rs.getString(idx++));
				// Seal and container flags are read as bytes and compared with 1 below.
				byte cgpSeal = rs.getByte(idx++);
				byte cgpContainer = rs.getByte(idx++);
				s.setCity(rs.getString(idx++));

				// The CGP status is the first rule that matches: note from storage 1, customer
				// with CGP seal 2, with CGP container 3, no note but open batch contents 5, a note
				// not from storage 6, otherwise 4. So 4 is reached only for stops without a note,
				// without open batch contents and without seal or container.
				boolean fromStorage = false;
				s.setPnId(rs.getLong(idx++));
				if (!rs.wasNull()) {
					shouldCaclulcateCounts = true;	// voor pn's per stop die worden aangemaakt
					s.setPnNumber(rs.getLong(idx++));
					s.setPnOrigin(rs.getInt(idx++));
					fromStorage = ("Y".equalsIgnoreCase(rs.getString(idx++)));
					s.setPnCgpWorkstationId(rs.getLong(idx++));
					s.setPnCgpWorkstationDescription(rs.getString(idx++));
				} else {
					s.setPnId(0);
					// No note: its five remaining columns are skipped and pnId is set to 0, which
					// the later checks rely on.
					idx += 5;
				}

				s.setCgpManco(rs.getInt(idx++));
				s.setPnTotalDeliveredAmount(rs.getInt(idx++));
				int noOfBatchContents = rs.getInt(idx++);
				if (rs.wasNull()) {
					noOfBatchContents = 0;
				}
				                                                                                             
				// pn is gemaakt vanuit de stocklevering
				int status = -1;
				if (fromStorage) {
					status = 1;
				}

				// as last, ook niet 'gelezen'
				if ((status == -1) && (cgpSeal == 1)) {
					status = 2;
				}

				// as last, ook niet 'gelezen'
				if ((status == -1) && (cgpContainer == 1)) {
					status = 3;
				}

				// Neem platte witjes
				if ((status == -1) && (s.getPnId() <= 0) && (noOfBatchContents > 0)) {
					status = 5;
				}

				if ((status == -1) && (s.getPnId() > 0) && (!fromStorage)) {
					status = 6;
				}

				if (status == -1) {
					status = 4;
				}
				s.setCgpStatus(status);

				stops.add(s);
			}

			if (shouldCaclulcateCounts) {
				rs.close();
				stmt.close();
	
				// bereken voor witjes het te 'fixen' aantal op basis van var-amt - del-amt  van pn  - del-amt van verwerkt correctienot
				sqlStatement = "SELECT SUM(PNL.VARIATIONAMOUNT), \n"
					+ "       SUM(PNL.DELIVEREDAMOUNT), \n"
					+ "       (SELECT SUM(CNL.DELIVEREDAMOUNT) \n"
					+ "        FROM PACKINGNOTE CN, PACKINGNOTELINE CNL \n"
					+ "        WHERE CN.ORIGIN = ? \n"
					+ "              AND CN.CORRECTIONFORNOTE_ID = PNL.PACKINGNOTE_ID \n"
					+ "              AND CN.PACKINGNOTE_ID = CNL.PACKINGNOTE_ID \n"
					+ "              AND CNL.PRODUCT_ID = PNL.PRODUCT_ID \n"
					+ "              AND CNL.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID \n"
					+ "              AND CNL.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID) \n"
					+ "FROM PACKINGNOTELINE PNL \n"
					+ "WHERE PNL.PACKINGNOTE_ID = ? \n"
					+ "      AND PNL.VARIATIONAMOUNT > PNL.DELIVEREDAMOUNT \n"
					+ "GROUP BY PNL.PACKINGNOTE_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID \n";
					
				
				stmt = con.prepareStatement(sqlStatement);
				for (DTOStopDetailsCGP stop : stops) {
					// Stops without a packing note keep their default count.
					if (stop.getPnId() <= 0) {
						continue;
					}
					stmt.clearParameters();
					idx = 1;
	
					// herkomst correctiebon
					stmt.setInt(idx++, 3);
					stmt.setLong(idx++, stop.getPnId());
	
					int cgpCount = 0;
					rs = stmt.executeQuery();
					
					while (rs.next()) {
						cgpCount = cgpCount + rs.getInt(1) - rs.getInt(2) - rs.getInt(3);
					}
					stop.setCgpCount(cgpCount);
					// Each note's result set is closed before the next run.
					rs.close();
				}
			}

			dto.setStops(stops);

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

		return dto;

	}

	@Override
	public ArrayList<RouteControl> getAllRoutesForCgpRouteCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Route controls with a collect workstation (inner join), with route, district and
		// workstation, for the criteria. Throws IllegalArgumentException when no condition is
		// given; runtime exceptions are passed on, others go to the handler.
		ArrayList<RouteControl> ret = null; 
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (sc == null || sc.getConditions() == null || sc.getConditions().size() == 0) {
				throw new IllegalArgumentException("Method should be called with at least on selection!!!");
			}
			
			con = Transaction.getConnection();

			String sqlStatement = "SELECT A.ROUTECONTROL_ID, A.DRIVINGDATE \n" +
					"       , ROUTE.ROUTE_ID, ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION \n" +
					"       , ROUTE.DISTRICT_ID, D.CODE, D.DESCRIPTION \n" +
					"       , A.COLLECTWORKSTATION_ID, W.CODE, W.DESCRIPTION \n" +
					"FROM ROUTECONTROL A JOIN WORKSTATION W ON W.WORKSTATION_ID = A.COLLECTWORKSTATION_ID \n" +
					"     , ROUTE, DISTRICT D \n" +
					"WHERE A.ROUTE_ID = ROUTE.ROUTE_ID \n" +
					"      AND ROUTE.DISTRICT_ID = D.DISTRICT_ID \n";

			// The criteria fragment is appended unconditionally, relying on the condition check
			// above.
			sqlStatement = sqlStatement.concat(" AND " + getSQLWhere(sc));
			sqlStatement = sqlStatement.concat(" ORDER BY ROUTE.ROUTENUMBER ");
			stmt = con.prepareStatement(sqlStatement);

			doBindVariables(stmt, sc);

			rs = stmt.executeQuery();

			int idx = 1;
			RouteControl rc = null;
			
			ret = new ArrayList<RouteControl>();
			while (rs.next()) {					
				idx = 1;
				
				rc = new RouteControl(rs.getLong(idx++));
				rc.setDrivingDate(rs.getDate(idx++));
				rc.setRoute(new Route(rs.getLong(idx++)));
				rc.getRoute().setRouteNumber(rs.getInt(idx++));
				rc.getRoute().setDescription(rs.getString(idx++));
				rc.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
				rc.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
				rc.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
				rc.setCollectWorkstation(new Workstation(rs.getLong(idx++)));
				rc.getCollectWorkstation().setCode(rs.getString(idx++));
				rc.getCollectWorkstation().setDescription(rs.getString(idx++));
				ret.add(rc);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	@Override
	public void updateRoutesControlCollectWorkstation(long districtID, long workstationID, ArrayList routeControls) throws ServerArchipelException {
		// Sets the collect workstation on the listed route controls with the session user's stamp.
		Connection con = null;

		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
		
			StringBuilder rcIDS = new StringBuilder("");
			for (int i = 0; i < routeControls.size(); i++) {
				// One "?," per ID with a trailing 0, e.g. three IDs give "?,?,?,0"; the 0 takes up
				// the last comma.
				ABSUtil.concatenateStringsToStringBuilder(rcIDS, new String[] { "?", "," } );
			}			
			rcIDS.append("0");
			
			String sqlStatement = "update routecontrol rc \n" +
								  "set rc.collectworkstation_id = ?, rc.timestamp = ?, rc.systemuser_id = ? \n" +
								  "where rc.routecontrol_id in (" + rcIDS.toString() + ")";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID); 
			stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, getSession().getSysUserProfile().getID());

			int idx = 4;
			for (int i = 0; i < routeControls.size(); i++) {
				// Elements are converted through their text, so Long values and numeric strings
				// both work.
				stmt.setLong(idx++, Long.parseLong(String.valueOf(routeControls.get(i)).trim()));
			}

			stmt.executeUpdate();
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public String getRouteControlCollectWorkstationForPackingScreenSortBox(CGPSortBox cgpSortBox) throws ServerArchipelException {
		// Code of the collect workstation of the route's route control on the sort box's delivery
		// date; "" when there is none or the query fails.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String result = "";
		try {
			String sqlString = " select ws.code\n" +
					"  from routecontrol rc, workstation ws\n" +
					" where rc.route_id = ?\n" +
					"   and rc.drivingdate = ?\n" +
					"   and rc.collectworkstation_id = ws.workstation_id";
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, cgpSortBox.getRoute().getID());
			stmt.setDate(2, cgpSortBox.getDeliveryDate());
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean isStoreSortBox(CGPSortBox cgpSortBox) throws ServerArchipelException {
		// True when the sort box's delivery date is after the route's earliest driving date; false
		// when on or before it, or when the query fails.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select min(rc.drivingdate) from routecontrol rc where rc.route_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cgpSortBox.getRoute().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (ABSUtil.compareSQLDates(rs.getDate(1), cgpSortBox.getDeliveryDate()) >= 0) {	// leverdatum niet na de laagste rijdatum van de route
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return false;
	}


    @Override
    public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
        // Check-in listing. The driver is resolved as the employee with the driver number in the
        // route control's plant, else the lowest employee ID with that number in any plant, else
        // the route's driver. District managers come from DISTRICTPLANT for the route control's
        // plant through inner joins, so a route whose district has no manager there is not listed.
        // Throws IllegalArgumentException without conditions.
        ArrayList<RouteControl> ret = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            if (conditions == null || conditions.getConditions() == null || conditions.getConditions().size() == 0) {
                throw new IllegalArgumentException("Method should be called with at least on selection!!!");
            }

            con = Transaction.getConnection();
            String sqlStatement = "SELECT A.ROUTECONTROL_ID,\n" +
                    "       A.drivingdate,\n" +
                    "       A.originaldrivingdate,\n" +
                    "       r.ROUTE_ID,\n" +
                    "       r.routenumber,\n" +
                    "       r.DESCRIPTION,\n" +
                    "       emp.employee_id,\n" +
                    "       emp.employeenumber driverNumber,\n" +
                    "       emp.name driverName,\n" +
                    "       A.pocketpcstatus,\n" +
                    "       A.settlementstatus,\n" +
                    "       A.starttime,\n" +
                    "       A.returntime,\n" +
                    "       A.endmileage,\n" +
                    "       A.startmileage,\n" +
                    "       A.totalcodprebilled,\n" +
                    "       A.totalchargeprebilled,\n" +
                    "       A.totalcodplusadj,\n" +
                    "       A.totalcodminusadj,\n" +
                    "       A.totalchargeplusadj,\n" +
                    "       A.totalchargeminusadj,\n" +
                    "       A.totalcodpaythisamnt,\n" +
                    "       A.totalchargepaythisamnt,\n" +
                    "(select sum(CASE\n" +
                    "             WHEN il.adjustmentreason_id IS NULL THEN\n" +
                    "              nvl(il.amount, 0)\n" +
                    "             ELSE\n" +
                    "              nvl(il.adjustedamount, 0)\n" +
                    "           END) loss_ruin_amt\n" +
                    "  from invoiceline il, invoiceheader ih\n" +
                    " where il.invoiceheader_id = ih.invoiceheader_id\n" +
                    "   and il.extend = 'Y'\n" +
                    "   and il.invoicelinetype_id in (7, 9, 10)\n" +
                    "   and ih.routecontrol_id =  A.ROUTECONTROL_ID) loss_ruin_amt, \n" +
                    "       A.totalcashcollected,\n" +
                    "       A.totalchargecollections,\n" +
                    "       A.totalcodundelivered,\n" +
                    "       A.totalchargeundelivered,\n" +
                    "       A.totalcoddelayed,\n" +
                    "       A.voucheramount,\n" +
                    "       A.safetyremarks,\n" +
                    "       r.depot_id,\n" +
                    "       DEPOT.Code,\n" +
                    "       DEPOT.DESCRIPTION,\n" +
                    "       r.DISTRICT_ID,\n" +
                    "       DI.CODE,\n" +
                    "       DI.DESCRIPTION,\n" +
                    "       DP.EMPLOYEE_ID, E.EMPLOYEENUMBER, E.NAME,\n" +
                    "       r.Truck_Id,\n" +
                    "       TRUCK.Code,\n" +
                    "       TRUCK.Description,\n" +
                    "       r.routemanager_id, rm.employeenumber, rm.name,\n" +
                    "       (select count (s.stop_id) from stop s where s.routecontrol_id = A.routecontrol_id and s.reasoncode_id is not null) undeliveredStops,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt, routetransactiontype rtt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.routetransactiontype_id = rtt.routetransactiontype_id\n" +
                    "           and rtt.routetransactioncategory_id <> 0) totalTransactions,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.approvalstatus = 0 ) transactionsForApproval,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.approvalstatus = 2) rejectedTransactions,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt, routetransactiontype rtt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.routetransactiontype_id = rtt.routetransactiontype_id\n" +
                    "           and rtt.routetransactioncategory_id = 1) invoiceLineAdjTransactions,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt, routetransactiontype rtt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.routetransactiontype_id = rtt.routetransactiontype_id\n" +
                    "           and rtt.routetransactioncategory_id = 2) ordersTransactions,\n" +
                    "     A.expenseparking , A.expensetolls, A.expensefuel, A.expenserepair, A.expensefood, A.expenselodging, A.SOILCOUNTSTATUS,\n" +
                    "     A.systemuser_id, A.timestamp\n" +
                    "  FROM ROUTECONTROL A\n" +
                    "       left outer join (select A2.routecontrol_ID,\n" +
                    "              coalesce((select e.employee_id from employee e where e.plant_id = A2.plant_id and e.employeenumber=A2.drivernumber),\n" +
                    "                       (select min(e.employee_id) from employee e where e.employeenumber=A2.drivernumber),\n" +
                    "                       (select r.driver_id from route r where r.route_id=A2.route_id)) emp_id\n" +
                    "                      from routecontrol A2 ) x left outer join employee emp on x.emp_id = emp.employee_id \n" +
                    "           on A.routecontrol_id = x.routecontrol_ID\n" +
                    "     left outer join TRUCK on A.TRUCKCODE = TRUCK.CODE AND A.PLANT_ID = TRUCK.PLANT_ID, \n" +
                    "    DISTRICT DI, DISTRICTPLANT DP, EMPLOYEE E, \n" +
                    "    ROUTE r\n" +
                    "      left outer join DEPOT on R.DEPOT_ID = DEPOT.DEPOT_ID\n" +
                    "      left outer join EMPLOYEE on R.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID\n" +
                    "      left outer join EMPLOYEE RM on r.ROUTEMANAGER_ID = RM.EMPLOYEE_ID\n" +
                    " WHERE A.ROUTE_ID = r.ROUTE_ID\n" +
                    "   AND r.DISTRICT_ID = DI.DISTRICT_ID\n" +
                    "   and DI.DISTRICT_ID = DP.DISTRICT_ID\n" +
                    "   and DP.EMPLOYEE_ID = E.EMPLOYEE_ID\n" +
                    "   and DP.Plant_Id = A.Plant_Id  \n";

            // drivingDate is taken out of the criteria and bound as TRUNC(?), so a value with a
            // time part still matches the whole day; the other criteria follow it.
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("drivingDate");
            java.sql.Date drivingDate = null;
            if (co != null) {
                drivingDate = (Date) co.value;
                sqlStatement = sqlStatement + " and A.DRIVINGDATE = TRUNC( ? ) ";
                conditions.removeCondition(co);
            }
            sqlStatement = sqlStatement.concat(" and " + getSQLWhere(conditions));
            sqlStatement = sqlStatement.concat(" ORDER BY r.ROUTENUMBER ");
            stmt = con.prepareStatement(sqlStatement);

            int startIndex = 1;
            if (co != null) {
                stmt.setDate(startIndex++, drivingDate);
            }
            // Criteria binding starts after the driving date when one was given.
            doBindVariables(startIndex, stmt, conditions);

            rs = stmt.executeQuery();
            int idx = 1;
            RouteControl rc = null;
            ret = new ArrayList<RouteControl>();
            long id = -1;
            while (rs.next()) {
                idx = 1;
                rc = new RouteControl(rs.getLong(idx++));
                rc.setDrivingDate(rs.getDate(idx++));
                rc.setOriginalDrivingDate(rs.getDate(idx++));
                rc.setRoute(new Route(rs.getLong(idx++)));
                rc.getRoute().setRouteNumber(rs.getInt(idx++));
                rc.getRoute().setDescription(rs.getString(idx++));
                id = rs.getLong(idx++); //EMPLOYEE_ID
                if (!rs.wasNull()) {
                    rc.setDriver(new Employee(id));
                    rc.getDriver().setEmployeeNumber(rs.getLong(idx++));
                    rc.getDriver().setName(rs.getString(idx++));
                } else {
                    rc.setDriver(null);
                    idx++;//employee number
                    idx++;//name
                }
                rc.setPocketPCStatus(rs.getInt(idx++));
                rc.setSettlementstatus(rs.getInt(idx++));
                rc.setStartTime(rs.getTime(idx++));
                rc.setReturnTime(rs.getTime(idx++));
                rc.setEndMileage(rs.getDouble(idx++));
                rc.setStartMileage(rs.getDouble(idx++));
                rc.setTotalCodPreBilled(rs.getDouble(idx++));
                rc.setTotalChargePreBilled(rs.getDouble(idx++));
                rc.setTotalCodPlusAdj(rs.getDouble(idx++));
                rc.setTotalCodMinusAdj(rs.getDouble(idx++));
                rc.setTotalChargePlusAdj(rs.getDouble(idx++));
                rc.setTotalChargeMinusAdj(rs.getDouble(idx++));
                rc.setTotalCodPayThisAmnt(rs.getDouble(idx++));
                rc.setTotalChargePayThisAmnt(rs.getDouble(idx++));
                // Loss and ruin: extended invoice lines of types 7, 9 and 10 on this route
                // control's invoices, using the adjusted amount when an adjustment reason exists.
                // No such lines read as 0.
                rc.setLossAndRuinAmnt(rs.getDouble(idx++));
                rc.setTotalCashCollected(rs.getDouble(idx++));
                rc.setTotalChargeCollections(rs.getDouble(idx++));
                rc.setTotalCodUndelivered(rs.getDouble(idx++));
                rc.setTotalChargeUndelivered(rs.getDouble(idx++));
                rc.setTotalCodDelayed(rs.getDouble(idx++));
                rc.setVoucherAmount(rs.getDouble(idx++));
                rc.setSafetyRemarks(rs.getString(idx++));
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    rc.getRoute().setDepot(new Depot(id));
                    rc.getRoute().getDepot().setCode(rs.getString(idx++));
                    rc.getRoute().getDepot().setDescription(rs.getString(idx++));
                } else {
                    rc.getRoute().setDepot(null);
                    idx++;//depot code
                    idx++;//depot desc
                }
                rc.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
                rc.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                rc.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                // Every row has a district manager, because of the inner joins.
                rc.getRoute().getDistrictPlant().setEmployee(new Employee(rs.getLong(idx++)));
                rc.getRoute().getDistrictPlant().getEmployee().setEmployeeNumber(rs.getLong(idx++));
                rc.getRoute().getDistrictPlant().getEmployee().setName(rs.getString(idx++));
                id = rs.getLong(idx++); //Truck_Id
                if (!rs.wasNull()) {
                    rc.setDTOTruck(new DTOCodeDesc(id, rs.getString(idx++), rs.getString(idx++)));
                } else {
                    rc.setDTOTruck(null);
                    idx++;//Truck code
                    idx++;//Truck desc
                }
                id = rs.getLong(idx++); //EMPLOYEE_ID
                if (!rs.wasNull()) {
                    rc.getRoute().setRouteManager(new Employee(id));
                    rc.getRoute().getRouteManager().setEmployeeNumber(rs.getLong(idx++));
                    rc.getRoute().getRouteManager().setName(rs.getString(idx++));
                } else {
                    rc.getRoute().setRouteManager(null);
                    idx++;//Employee Number
                    idx++;//Employee Name
                }
                rc.setNoOfUndeliveredStops(rs.getInt(idx++));
                rc.setNoOfTotalTransactions(rs.getInt(idx++));
                rc.setNoOfTransactionsForApproval(rs.getInt(idx++));
                rc.setNoOfRejectedTransactions(rs.getInt(idx++));
                rc.setNoOfInvoiceLineAdjTransactions(rs.getInt(idx++));
                rc.setNoOfOrderTransactions(rs.getInt(idx++));

                // Expenses, soil count status and the edit stamp are the last columns.
                rc.setExpenseparking(rs.getDouble(idx++));
                rc.setExpensetolls(rs.getDouble(idx++));
                rc.setExpensefuel(rs.getDouble(idx++));
                rc.setExpenserepair(rs.getDouble(idx++));
                rc.setExpensefood(rs.getDouble(idx++));
                rc.setExpenselodging(rs.getDouble(idx++));
                rc.setSoilcountstatus(rs.getInt(idx++));
                rc.setSystemUserID(rs.getLong(idx++));
                rc.setTimestamp(rs.getTimestamp(idx++));

                // Fill to RC amounts from header and invoices:
                pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(rc);
                // Replace the totals read above with the sums over the invoices.
                rc.setTotalCodPlusAdj(rc.getSumInvoicesTotalCODPlusAdj());
                // The invoice sums replace ten totals read from the row; prebilled, cash collected
                // and vouchers keep their row values.
                rc.setTotalCodMinusAdj(rc.getSumInvoicesTotalCODMinusAdj());
                rc.setTotalChargePlusAdj(rc.getSumInvoicesTotalChargePlusAdj());
                rc.setTotalChargeMinusAdj(rc.getSumInvoicesTotalChargeMinusAdj());
                rc.setTotalCodPayThisAmnt(rc.getSumInvoicesCODPayThisAmnt());
                rc.setTotalChargePayThisAmnt(rc.getSumInvoicesChargePayThisAmnt());
                rc.setTotalChargeCollections(rc.getSumInvoicesTotalChargeCollections());
                rc.setTotalCodUndelivered(rc.getSumInvoicesTotalCODUndelivered());
                rc.setTotalChargeUndelivered(rc.getSumInvoicesTotalChargeUndelivered());
                rc.setTotalCodDelayed(rc.getSumInvoicesTotalCODDelayed());
                ret.add(rc);
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ret;
    }

    @Override
    public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException {
        // routeCheckInFilter 1 lists distinct route managers and 2 distinct district managers of
        // the route controls matching the criteria. Any other value leaves the statement empty, so
        // preparing it fails and the handler runs.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String sqlStatement = "";
        try {

            int routeCheckInFilter = 0;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("routeCheckInFilter");
            if (co != null) {
                // The filter is not a column condition and is removed before getSQLWhere runs.
                routeCheckInFilter = (Integer) co.value;
                sc.removeCondition(co);
            }

            if (routeCheckInFilter == 1) {
                sqlStatement = "select distinct(RM.Employee_Id), RM.Employeenumber, RM.Name\n" +
                        "  from ROUTECONTROL A, ROUTE R, EMPLOYEE RM \n" +
                        " where A.ROUTE_ID = R.ROUTE_ID\n" +
                        "  and  R.ROUTEMANAGER_ID = RM.EMPLOYEE_ID\n";
            } else if (routeCheckInFilter == 2) {
                sqlStatement = "select distinct(E.employee_id),  E.employeenumber, E.name\n" +
                        "  from ROUTECONTROL A, DISTRICT DI, DISTRICTPLANT DP, EMPLOYEE E, ROUTE R\n" +
                        " where A.ROUTE_ID = R.ROUTE_ID \n" +
                        "   and R.DISTRICT_ID = DI.DISTRICT_ID\n" +
                        "   and DI.DISTRICT_ID = DP.DISTRICT_ID\n" +
                        "   and DP.EMPLOYEE_ID = E.EMPLOYEE_ID\n" +
                        "   and DP.Plant_Id = A.Plant_Id\n";
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) doBindVariables(stmt, sc);


            rs = stmt.executeQuery();
            al = new ArrayList();
            int idx = 1;
            Employee emp = null;
            while (rs.next()) {
                idx = 1;
                emp = new Employee(rs.getLong(idx++));
                emp.setEmployeeNumber(rs.getLong(idx++));
                emp.setName(rs.getString(idx++));
                al.add(emp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlList) throws ServerArchipelException {
        // Duplicates are kept, one entry per stop.
        return getAllCustomerForRC(routeControlList, false);
    }

    @Override
    public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlList, boolean distinct) throws ServerArchipelException {
        // Customer IDs of stops with status other than 2 in the listed route controls, whose IDs
        // are written into the SQL as "(1, 2, 3)". With distinct each customer appears once. Null
        // for a null or empty list. Customers carry only the ID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Customer> list = null;
        String sqlStatement = null;
        try {
            if (routeControlList == null || routeControlList.size() < 1) {
                return null;
            }
            if (distinct) {
                sqlStatement = "select distinct s.customer_link_id from stop s where s.status <> ? and s.routecontrol_id in \n";
            } else {
                sqlStatement = "select s.customer_link_id from stop s where s.status <> ? and s.routecontrol_id in \n";
            }

            StringBuilder rcIDs = new StringBuilder("(");
            Iterator<RouteControl> it = routeControlList.iterator();
            int index = 1;
            while (it.hasNext()) {
                RouteControl rc = it.next();
                // Each ID is followed by ", " except the last, which closes the list.
                ABSUtil.concatenateStringsToStringBuilder(rcIDs, new String[]{rc.getID() + ((index == routeControlList.size()) ? ")" : ", ")});
                index++;
            }
            sqlStatement = sqlStatement + rcIDs.toString();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 2);
            rs = stmt.executeQuery();
            list = new ArrayList<Customer>(rs.getFetchSize());
            while (rs.next()) {
                Customer cust = new Customer();
                cust.setID(rs.getLong(1));
                list.add(cust);
            }
            return list;

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl routeControl) throws ServerArchipelException {
        // Distinct customers of stops in status 0 or 3. Returns an empty list when the query
        // fails.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Customer> list = null;
        String sqlStatement = null;
        try {
            sqlStatement = "SELECT DISTINCT S.CUSTOMER_LINK_ID FROM STOP S WHERE S.ROUTECONTROL_ID = ? AND S.STATUS IN (0,3) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControl.getID());
            rs = stmt.executeQuery();
            list = new ArrayList<Customer>();
            while (rs.next()) {
                Customer cust = new Customer();
                cust.setID(rs.getLong(1));
                list.add(cust);
            }
            return list;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return Collections.emptyList();
    }

    @Override
    public void updateRouteControlWorkstationLock(long routeControlID, boolean unlock) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();

            String sqlStatement = "update routecontrol set    LOCKWORKSTATION_ID = ?, locktimestamp = ? where routecontrol_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            if (unlock) {
                stmt.setNull(1, Types.NUMERIC);//LOCKWORKSTATION_ID
                stmt.setNull(2, Types.TIMESTAMP);//locktimestamp
            } else {
                stmt.setLong(1, getSession().getWorkstation().getID());//LOCKWORKSTATION_ID
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));//locktimestamp
            }

            stmt.setLong(3, routeControlID);//where routecontrol_id = ?

            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }


	@Override
	public void assignManualInvoicesToRouteControl(RouteControl routeControl, RouteStop routeStop) throws ServerArchipelException {
		// Links the customer's open manual invoices for the route to a stop and this route
		// control. Candidates are invoice headers with document type 1, invoice type 2, status
		// code '1', no stop, dated on or before the driving date. Each is loaded, given the stop
		// and the route control, and stored. If any were found, the route control is reloaded and
		// the sums added to its totals, but it is not stored here.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InvoiceHeader ih;
		Stop stop;
		boolean found = false;
		double totalCodPreBilled = 0.0;
		double totalCodPayThisAmnt = 0.0;
		double totalCodPlusAdj = 0.0;
		double totalCodMinusAdj = 0.0;
		double totalChargePreBilled = 0.0;
		double totalChargePayThisAmnt = 0.0;
		double totalChargePlusAdj = 0.0;
		double totalChargeMinusAdj = 0.0;

		try {
			String sqlStatement = "SELECT IH.INVOICEHEADER_ID\n" + 
"  FROM INVOICEHEADER IH\n" + 
" WHERE IH.DELTOCUSTOMER_LINK_ID = ?\n" + 
"   AND IH.DOCUMENTTYPE = ?\n" + 
"   AND IH.INVOICETYPE = ?\n" + 
"   AND IH.INVOICEDATE <= ?\n" + 
"   AND IH.ROUTE_ID = ?\n" + 
"   AND IH.STOP_ID IS NULL\n" + 
"   AND IH.STATUS_ID IN (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE = ?)";
			  
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, routeStop.getCustomer().getID());
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 2);
			stmt.setDate(idx++, routeControl.getDrivingDate());
			stmt.setLong(idx++, routeControl.getRoute().getID());
			stmt.setString(idx++, "1");

			rs = stmt.executeQuery();
			while (rs.next()) {
				found = true;
				ih = new InvoiceHeader(rs.getLong(1));
				genericLoad(ih);
				// set the stop
				stop = new Stop(routeStop.getSystemUserID());
				genericLoad(stop);
				ih.setStop(stop);
				// Also set the route
				ih.setRouteControl(routeControl);
				// store the invoice header
				genericStore(ih);
				// Payment method 1 adds to the COD totals and 2 to the charge totals. E.g.
				// invoices prebilled 40.00 and 15.50 for a method-1 customer add 55.50 to both COD
				// prebilled and COD pay-this amount.
				if (routeStop.getCustomer().getPaymentMethod() == 1) {
					totalCodPreBilled += ih.getPreBilledAmount();
					totalCodPayThisAmnt += ih.getPreBilledAmount();
					totalCodPlusAdj += ih.getTotalPlusAdjustment();
					totalCodMinusAdj += ih.getTotalMinusAdjustment();
				}
				if (routeStop.getCustomer().getPaymentMethod() == 2){
		            totalChargePreBilled += ih.getPreBilledAmount();
		            totalChargePayThisAmnt += ih.getPreBilledAmount();
		            totalChargePlusAdj += ih.getTotalPlusAdjustment();
		            totalChargeMinusAdj += ih.getTotalMinusAdjustment();
				}
			}
			if (found) {
	            // re-read the route control from the DB before adding the invoice totals to it
	            load(routeControl);
	            routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() +totalCodPreBilled);
	            routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() +totalCodPayThisAmnt);
	            routeControl.setTotalCodPlusAdj(routeControl.getTotalCodPlusAdj() +totalCodPlusAdj);
	            routeControl.setTotalCodMinusAdj(routeControl.getTotalCodMinusAdj() +totalCodMinusAdj);

	            routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled() +totalChargePreBilled);
	            routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt() +totalChargePayThisAmnt);
	            routeControl.setTotalChargePlusAdj(routeControl.getTotalChargePlusAdj() +totalChargePlusAdj);
	            routeControl.setTotalChargeMinusAdj(routeControl.getTotalChargeMinusAdj() +totalChargeMinusAdj);

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateRouteControlPocketPcStatus(String routeControlIDs, int pocketPCStatus) throws ServerArchipelException {
		// IDs come as comma-separated text, e.g. "12, 15" binds 12 and 15 at parameters 4 and 5. A
		// null string does nothing; a non-numeric entry throws NumberFormatException, which the
		// handler receives.
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			if (routeControlIDs == null) {
				return;
			}
			// bind each id of the comma separated list instead of concatenating it into the statement
			String[] ids = routeControlIDs.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				placeholders.append(i == 0 ? "?" : ", ?");
			}
			sqlStatement = "UPDATE ROUTECONTROL SET POCKETPCSTATUS = ?, " + " SYSTEMUSER_ID = ?, TIMESTAMP = ? ";
			sqlStatement += " WHERE ROUTECONTROL_ID in (" + placeholders + ")";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, pocketPCStatus);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			for (int i = 0; i < ids.length; i++) {
				stmt.setLong(i + 4, Long.parseLong(ids[i].trim()));
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long getBusinessUnitIDForRouteControl(long routeID, long customerID, Date drivingDate) throws ServerArchipelException {
		// A business unit of the route control's plant for the route, and for the driving date
		// when one is given. customerID only requires that customer row to exist. With several
		// units the first row returned is used; -1 when there is none.
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteControl rc = null;
		try {

			sqlStatement = "select distinct bu.businessunit_id \n" + 
					"from routecontrol rc, customer c, businessunit bu, plant p \n" + 
					"where rc.route_id = ? \n" + 
					"and rc.plant_id = p.plant_id \n" + 
					"and bu.plant_id = p.plant_id \n" + 
					"and c.customer_id = ? \n" + (drivingDate != null ? "and rc.drivingdate = ? \n" : "");

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeID);
			stmt.setLong(2, customerID);
			if (drivingDate != null)
				stmt.setDate(3, drivingDate);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return -1;
	}

	@Override
	public void updateRouteControlEmailCNTUsageRpt(long routeControlID, int value) throws ServerArchipelException {
		// Writes the given email status with the edit stamp, unconditionally.
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			sqlStatement = "UPDATE routecontrol rc\n" + "   set rc.emailstatuscntusagerpt = ?, \n" + "       rc.systemuser_id = ?, \n"
					+ "       rc.timestamp =?  \n" + " WHERE rc.routecontrol_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, value);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, routeControlID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private boolean hasBDE() {
		// A BDE database is recognized only by the application's database code.
		return "BDE".equals(AppServer.getInstance().getDatabaseCode());
	}

	@Override
	public void updateEmailCNTUsageRpt(long routeControlID, boolean checkForStatusNotApplicable) throws ServerArchipelException {
		// Sets the route control's email status to the lowest stop status above 0, or NULL when no
		// stop has one. E.g. stops 0, 2 and 3 give 2. With checkForStatusNotApplicable, a route
		// control whose stop statuses sum to 0 gets 0 instead.
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			sqlStatement = 
					"UPDATE routecontrol rc\r\n" + 
					"   SET rc.emailstatuscntusagerpt =\r\n" + (checkForStatusNotApplicable ?
					"       (case when\r\n" + 
					"        ? = (select sum(s.emailstatuscntusagerpt)\r\n" + 
					"               from stop s\r\n" + 
					"              where s.routecontrol_id = rc.routecontrol_id) then ? \r\n" + 
					"        else\r\n" : "") + 
					"        (select min(s.emailstatuscntusagerpt)\r\n" + 
					"           from stop s\r\n" + 
					"          where s.routecontrol_id = rc.routecontrol_id\r\n" + 
					"            and s.emailstatuscntusagerpt > ?) " + (checkForStatusNotApplicable ? " end ), " : ", ")+ 
					"       rc.systemuser_id = ?,\r\n" + 
					"       rc.timestamp =? \r\n" + 
					" WHERE rc.routecontrol_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The two extra placeholders, comparison sum and result, come first, matching the CASE
			// at the start of the SET.
			if (checkForStatusNotApplicable) {
				stmt.setInt(idx++, 0);
				stmt.setInt(idx++, 0);
			}
			stmt.setInt(idx++, 0);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, routeControlID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	protected void actionsBeforeCreatePO(RouteControl obj) throws ServerArchipelException {
		// A new route control without a driver takes the route's driver when the route has one.
		Employee driver = obj.getDriver();
    	if (driver == null) {
    		Employee routeDriver = pdEmployee.getDriverForRoute(obj.getRoute().getID());
    		if (routeDriver != null)
    			obj.setDriver(routeDriver);
    	}    		
	}

	@Override
	public boolean existsPickUpContainersForThisDateAndCustomer(Date collectionDate, long distrPointID) throws ServerArchipelException {
		// True when a container was picked up for the distribution point at a stop of a route
		// control driving on the date.
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		ResultSet rs = null;		
		RouteControl rc = null;
		try {
			sqlStatement = 
					"SELECT COUNT(1)\r\n" + 
					"  FROM PICKEDUPCONTAINERS PC\r\n" + 
					"  JOIN STOP S\r\n" + 
					"    ON PC.STOP_ID = S.STOP_ID\r\n" + 
					"  JOIN ROUTECONTROL RC\r\n" + 
					"    ON RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\r\n" + 
					" WHERE PC.DISTRIBUTIONPOINT_LINK_ID = ?\r\n" + 
					"   AND RC.DRIVINGDATE = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distrPointID);
			stmt.setDate(2, collectionDate);
 			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1) > 0;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public void updatePackingStatusAfterPNReduce(ArrayList pnIDs) throws ServerArchipelException {
		// Sets packing status 2 on every route control owning one of the given packing notes.
		// Elements must be Longs, bound from parameter 4; failures are only logged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		try {
			/*set packing status to Partial*/
			String sqlStatement = "update routecontrol a set a.packingstatus= ?, a.systemuser_id = ?, a.timestamp = ?  where a.routecontrol_id in (select distinct pn.routecontrol_id from packingnote pn where " + ABSUtil.prepareConditionsForSqlInSplitted("pn.packingnote_id", pnIDs.size()) + ")"; 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, 2L);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			
			for(int i=0; i<pnIDs.size(); i++)  {
				stmt.setLong(i + 4, (Long)pnIDs.get(i));				
			}	

			long rows = stmt.executeUpdate();
			logger.debug("updatePackingStatusAfterPNReduce, rows updated=" + rows);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "updatePackingStatusAfterPNReduce: " + e.getMessage());
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID,
			long masterAccountID, Date deliveryDateDate) throws ServerArchipelException {

		// One route control per customer in the selection, with only pick-up stops flagged. Stops
		// in status 1 or 2 are ignored, and invoices generated must be 1. A deliveryDateDate equal
		// to ABSUtil's max date means no fixed date, and original driving dates from today on
		// qualify.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// route controls found for the selected customers
		Set<RouteControl> al = new HashSet<>();

		long customerID = -1;
		// only the first route control of each customer is kept
		long previousCustomerID = -1;
		try {
			// Compared with the ABSUtil max date to choose between equality and "from today".
			boolean selectionByDeliveryDate = ABSUtil.compareSQLDates(deliveryDateDate, ABSUtil.getABSMaxDate()) != 0;
			String sqlStatement = " select C.CUSTOMER_ID, RC.ROUTECONTROL_ID \n" + "  from ROUTECONTROL RC, STOP S, ROUTE R, CUSTOMER C \n"
					+ " where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID \n" + "   and RC.ROUTE_ID = R.ROUTE_ID \n"
					+ "   and S.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n";

			if (minCustomerNumber > 0 && maxCustomerNumber > 0) {
				// The maximum is bound first for <= and the minimum second for >=.
				sqlStatement += "   and C.CUSTOMERNUMBER <= ? \n" + "   and C.CUSTOMERNUMBER >= ? \n";
			}
			if (chainID > 0) {
				sqlStatement += "   and C.CHAIN_ID = ? \n";
			}
			if (masterAccountID > 0) {
				sqlStatement += "   and C.MASTERACCOUNT_ID = ? \n";
			}
			sqlStatement += "   and S.STATUS not in (?, ?) \n" + "   and RC.ORIGINALDRIVINGDATE  "
					+ (selectionByDeliveryDate ? "= ?" : ">= ?") + " \n" + "   and RC.INVOICESGENERATED = ? \n"
					+ " order by C.CUSTOMER_ID, RC.ORIGINALDRIVINGDATE ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			if (minCustomerNumber > 0 && maxCustomerNumber > 0) {
				stmt.setLong(index++, maxCustomerNumber);
				stmt.setLong(index++, minCustomerNumber);
			}
			if (chainID > 0) {
				stmt.setLong(index++, chainID);
			}
			if (masterAccountID > 0) {
				stmt.setLong(index++, masterAccountID);
			}
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 2);
			if (selectionByDeliveryDate) {
				stmt.setDate(index++, deliveryDateDate);
			} else {
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(index++, 1);

			rs = stmt.executeQuery();
			while (rs.next()) {
				// rows are ordered by customer, so repeated rows of the same customer are skipped
				index = 1;
				customerID = rs.getLong(index++);
				// Rows are ordered by customer and original driving date, so the first row per
				// customer, its earliest route control, is the one kept.
				if (previousCustomerID != -1 && customerID == previousCustomerID) {
					continue;
				}
				RouteControl rc = new RouteControl(rs.getLong(index++));
				// flag route controls that contain only pick-up stops
				load(rc);
				rc.setHasOnlyPickStops(pdStop.routeControlHasOnlyPickUpStops(rc.getID()));
				al.add(rc);
				previousCustomerID = customerID;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// The result follows the set's iteration order, not the query's order.
		return (ArrayList) al.stream().collect(Collectors.toList());
	}

	  /**
     * Returns the POCKETPCSTATUS of the RouteControl the given stop belongs to
     * @param stopID the id of the stop
     * @return int
     * @throws ServerArchipelException
     */
    @Override
    public int getRouteControlExportedToPDAStatus(long stopID) throws ServerArchipelException{

        // 0 when the stop is unknown or the query fails.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            stmt = con.prepareStatement("select RC.POCKETPCSTATUS   from ROUTECONTROL RC, STOP S " +
                                        " where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID   " +
                                        " and S.STOP_ID = ? ");
            stmt.setLong(1, stopID);
            rs = stmt.executeQuery();
            if (rs.next()){
                result = rs.getInt(1);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the driving date of the RouteControl holding the stop that was
     * moved to the given stop.
     * 
     * @param stopID the id of the stop the other stop was moved to
     * @return the driving date, or null if none was found
     * @throws ServerArchipelException
     */
    @Override
	public Date getRouteControlDateFromMovedStop(long stopID) throws ServerArchipelException{

        // The subquery must return at most one stop moved to the given stop; more than one makes
        // the query fail and null is returned.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "select rc.drivingdate\r\n" + 
        		"  from routecontrol rc\r\n" + 
        		" where rc.routecontrol_id =\r\n" + 
        		"       (select st.routecontrol_id from stop st where st.movedtostop_id = ?)";
        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, stopID);
            rs = stmt.executeQuery();
            if (rs.next()){
                return rs.getDate(1);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
	public boolean isRouteControlSettled(long routeControlID) throws ServerArchipelException{

        // Settled means settlement status 3; false when not or on failure.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = 
        		"select count(*)\r\n" + 
        		"  from ROUTECONTROL RC\r\n" + 
        		" where RC.ROUTECONTROL_ID = ?\r\n" + 
        		"   and RC.SETTLEMENTSTATUS = ?\r\n";
        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, routeControlID);
            stmt.setInt(2, 3);
            rs = stmt.executeQuery();
            if (rs.next()){
                return rs.getInt(1) > 0;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }


	@Override
	public List<PARouteControlDTO> getRouteControlListForPA(long plantDepartmentID, long deliveryDate) throws ServerArchipelException {
		// Per route control driving on the date with packing notes of the department: processed
		// notes, notes in progress parked by an employee, and all notes. Cancelled notes are
		// already excluded by the WHERE, so TOTAL is the note count and at least 1 per group.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PARouteControlDTO> routeControlList = new ArrayList<>();

		long statusProcessed = AppServer.getInstance().getStatusID("PN", "30",	getSession().getLocale());
		long statusinProgress = AppServer.getInstance().getStatusID("PN", "20",	getSession().getLocale());
		long statusCancelled = AppServer.getInstance().getStatusID("PN", "40",	getSession().getLocale());

		try {
			String sqlStatement = " select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.PACKINGDEADLINE, "
					+ "sum(case "
					+ "    when PN.STATUS_ID = ? then "
					+ "     1 "
					+ "    else "
					+ "     0 "
					+ "  end) PROCESSED, "
					+ "sum(case "
					+ "      when PN.STATUS_ID = ? and PN.PARKEDBYEMPLOYEE_ID is not null then "
					+ "      1 "
					+ "     else "
					+ "      0 "
					+ "   end) PARKED, "
					+ "sum(case "
					+ "     when PN.STATUS_ID != ? then "
					+ "      1 "
					+ "     else "
					+ "      0 "
					+ "   end) TOTAL"
					+ "	from PACKINGNOTE PN "
					+ "inner join ROUTECONTROL RC "
					+ "on RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID "
					+ "inner join ROUTE R "
					+ " on R.ROUTE_ID = RC.ROUTE_ID "
					+ "where RC.DRIVINGDATE = TRUNC(?) and PN.PLANTDEPARTMENT_ID = ? and PN.STATUS_ID != ? "
					+ " group by RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.PACKINGDEADLINE "
					+ "order by PACKINGDEADLINE, ROUTENUMBER";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, statusProcessed);
			stmt.setLong(index++, statusinProgress);
			stmt.setLong(index++, statusCancelled);
			// The date comes as a long and is converted; TRUNC drops any time part.
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryDate));
			stmt.setLong(index++, plantDepartmentID);
			stmt.setLong(index++, statusCancelled);

			rs = stmt.executeQuery();
			while (rs.next()) {

				index = 1;
				PARouteControlDTO paRouteControlDTO = new PARouteControlDTO();
				paRouteControlDTO.setRouteControlId(rs.getLong(index++));
				paRouteControlDTO.setRouteNumber(rs.getLong(index++));
				paRouteControlDTO.setRouteDescription(rs.getString(index++));
				// Only the hour of the packing deadline is kept.
				paRouteControlDTO.setPackingDeadline(ABSUtil.getHourOfDay(ABSUtil.fromTimestampToDate(rs.getTimestamp(index++))));

				float processedPackingNote = rs.getFloat(index++);
				float parkedPackingNotes = rs.getFloat(index++);
				float totalPnNumber = rs.getFloat(index++);

				// Calcolo le percentuali in modo da mostrare sempre qualcosa
				float packedPercent = (processedPackingNote * 100) / totalPnNumber;
				float parkedPercent = (parkedPackingNotes * 100) / totalPnNumber;

				// se una delle percentuali è maggiore di zero ma meno di 1 la setto a 1 per farla comunque vedere.
				// altrimenti la faccio vedere con un numero intero
				paRouteControlDTO.setPackedPercent((packedPercent > 0 && packedPercent < 1) ? 1 : Math.round(packedPercent));
				paRouteControlDTO.setParkedPercent((parkedPercent > 0 && parkedPercent < 1) ? 1 : Math.round(parkedPercent));

				routeControlList.add(paRouteControlDTO);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeControlList;
	}

	@Override
	public long getRouteIDForRouteControl(long routeControlID) throws ServerArchipelException {
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long routeId = 0;

		try {
			sqlStatement = "select rc.ROUTE_ID " + "from ROUTECONTROL rc " + "where rc.ROUTECONTROL_ID =?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				routeId = rs.getLong(1);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeId;
	}

	@Override
	public DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long routeControlID) throws ServerArchipelException {
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTORouteDeliveryDateInfo result = null;

		try {
			sqlStatement = "select R.ROUTENUMBER, " + "       R.DESCRIPTION, " + "       RC.DRIVINGDATE " + "  from ROUTECONTROL RC " + "  join ROUTE R "
					+ "    on R.ROUTE_ID = RC.ROUTE_ID " + " where RC.ROUTECONTROL_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				result = new DTORouteDeliveryDateInfo();
				result.setRouteNumber(rs.getLong(1));
				result.setRouteDescription(rs.getString(2));
				result.setDeliveryDate(rs.getDate(3));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public void updateRouteControlReturnStatus(long routeControlID, int newReturnStatus) throws ServerArchipelException {

		// Writes the new return status with the edit stamp, unconditionally.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// aggiorna lo stato di rientro della route
			String sqlStatement = "update ROUTECONTROL " + "   set RETURNSTATUS = ?, " + "        SYSTEMUSER_ID = ?, " + "        TIMESTAMP = ? " + " where ROUTECONTROL_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, newReturnStatus);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, routeControlID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	@Override
	public List<RouteControl> getRouteControlWithPAStatusImported(Date drivingDate, long plantID, long depotID) throws ServerArchipelException {
		// Builds criteria and reuses getAvailableRouteControl, which resolves drivers. Plant and
		// depot filters are used when positive; otherwise a depot condition with operator 13 and a
		// null value is added. Pocket PC status must be 2, plus the driving date.
		SelectionCriteria sc = new SelectionCriteria();
		if (plantID > 0) {
			sc.addEqualCondition("PLANTID", plantID);
		}

		if (depotID > 0) {
			sc.addEqualCondition("DEPOTID", depotID);
		} else {
			sc.addCondition("DEPOTID", 13, null, 9);
		}

		sc.addEqualCondition("pocketpcstatus", 2);
		sc.addCondition("drivingDate", 1, drivingDate, 9);

		return getAvailableRouteControl(sc);
	}

	/**
	 * The routes of the route controls that the selection criteria choose (properties of
	 * getDBColumnByProperty, ACTIVE: the route's active flag), once each, by route number
	 */
	@Override
	public ArrayList getAllRoutesFromRouteControls(SelectionCriteria sc) throws ServerArchipelException {
		// ROUTE is unaliased here, so only properties mapping to A or ROUTE expressions work.
		String sqlStatement = "SELECT DISTINCT ROUTE.ROUTE_ID, ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, ROUTE.DEPOT_ID FROM ROUTECONTROL A, ROUTE WHERE A.ROUTE_ID = ROUTE.ROUTE_ID ";
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null)
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		return selectRoutes(sqlStatement + " ORDER BY ROUTE.ROUTENUMBER", sc, sqlWhere != null);
	}

	/**
	 * The routes whose route control of the date in the plant has soil tickets, once each, by route
	 * number; routeActive "Y"/"N" keeps the active or inactive routes only, empty or null keeps all
	 */
	@Override
	public ArrayList getAllSoilCountRoutesFromRouteControls(Date date, long plantID, String routeActive) throws ServerArchipelException {
		// These criteria always have conditions, so the fragment is appended without a null check
		// and always bound.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("drivingDate", 1, date, 9);
		sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
		if (routeActive != null && !routeActive.equals(""))
			sc.addCondition("ACTIVE", 1, routeActive, 9);
		// Only route controls with at least one soil ticket count.
		String sqlStatement = "SELECT DISTINCT ROUTE.ROUTE_ID, ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, ROUTE.DEPOT_ID FROM ROUTECONTROL A, ROUTE WHERE A.ROUTE_ID = ROUTE.ROUTE_ID "
				+ " AND EXISTS (SELECT ST.SOILTICKET_ID FROM SOILTICKET ST WHERE ST.ROUTECONTROL_ID = A.ROUTECONTROL_ID) AND " + getSQLWhere(sc);
		return selectRoutes(sqlStatement + " ORDER BY ROUTE.ROUTENUMBER", sc, true);
	}

	/** the routes (ID, number, description, depot) that the statement selects */
	private ArrayList selectRoutes(String sqlStatement, SelectionCriteria sc, boolean bind) throws ServerArchipelException {
		// Reads route ID, number, description and depot from any statement with those four leading
		// columns; bind says whether criteria values are bound. Failures return the routes read so
		// far.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			if (bind)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route route = new Route(rs.getLong(1));
				route.setRouteNumber(rs.getInt(2));
				route.setDescription(rs.getString(3));
				long depotID = rs.getLong(4);
				if (!rs.wasNull())
					route.setDepot(new Depot(depotID));
				al.add(route);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public int updateARBalance(long plantID, long arBalanceID, Date endDate) throws ServerArchipelException {
		// Assigns the balance to route controls without one, driving on or before the end date,
		// whose route belongs to the plant. Returns the number of rows changed, 0 on failure.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set ARBALANCE_ID = ? where ARBALANCE_ID is null "
					+ "and DRIVINGDATE <= ? and ROUTE_ID in (select R.ROUTE_ID from ROUTE R where R.PLANT_ID = ?)");
			stmt.setLong(1, arBalanceID);
			stmt.setDate(2, endDate);
			stmt.setLong(3, plantID);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeARBalance(long arBalanceID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Clears the link from every route control that holds this balance.
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set ARBALANCE_ID = null where ARBALANCE_ID = ?");
			stmt.setLong(1, arBalanceID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Records what the wearers on the route control were delivered: per customer, wearer, product
	 * and size, the number of garments scanned out on the route control, with its driving date as
	 * the delivery date. The rows of an earlier run for the same route control are replaced.
	 */
	@Override
	public void fillWearerAccountabilityHist(long routeControlID) throws ServerArchipelException {
		// The delete and insert run in the caller's transaction; nothing is committed here. The
		// first statement is closed and set to null, so the finally closes only the second.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete from WEARERACCOUNTABILITYHIST where ROUTECONTROL_ID = ?");
			stmt.setLong(1, routeControlID);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = null;

			// Quantity is the number of delivery scans per customer, wearer employment, product
			// and size on this route control. Scans without a wearer employment are left out.
			stmt = con.prepareStatement("insert into WEARERACCOUNTABILITYHIST (WEARERACCOUNTABILITYHIST_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, "
					+ "WEAREREMPLOYMENT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, DELIVERYDATE, DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select SEQ_WEARERACCOUNTABILITYHIST.NEXTVAL, X.ROUTECONTROL_ID, X.CUSTOMER_LINK_ID, X.WEAREREMPLOYMENT_LINK_ID, "
					+ "X.PRODUCT_LINK_ID, X.SIZEDEFINITION_LINK_ID, X.DRIVINGDATE, X.QTY, ?, ? "
					+ "from (select DS.ROUTECONTROL_ID, DS.CUSTOMER_LINK_ID, DS.WEAREREMPLOYMENT_LINK_ID, DS.PRODUCT_LINK_ID, "
					+ "DS.SIZEDEFINITION_LINK_ID, RC.DRIVINGDATE, count(*) QTY "
					+ "from DELIVERYSCAN DS, ROUTECONTROL RC "
					+ "where DS.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and RC.ROUTECONTROL_ID = ? and DS.WEAREREMPLOYMENT_LINK_ID is not null "
					+ "group by DS.ROUTECONTROL_ID, DS.CUSTOMER_LINK_ID, DS.WEAREREMPLOYMENT_LINK_ID, DS.PRODUCT_LINK_ID, "
					+ "DS.SIZEDEFINITION_LINK_ID, RC.DRIVINGDATE) X");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, routeControlID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<DeliveryDateDTO> getWearerAccoutabilityHistForRa(List<Long> customerIDList, int lastXDays, Date drivingDate)
			throws ServerArchipelException {
		// Returns an empty list, without a query, for a null or empty ID list.
		List<DeliveryDateDTO> result = new ArrayList<DeliveryDateDTO>();
		if (customerIDList == null || customerIDList.isEmpty())
			return result;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, PRODUCT_LINK_ID, "
					+ "SIZEDEFINITION_LINK_ID, DELIVERYDATE, DELIVEREDQTY from WEARERACCOUNTABILITYHIST where "
					+ ABSUtil.prepareConditionsForSqlInSplitted("CUSTOMER_LINK_ID", customerIDList.size())
					+ " and DELIVERYDATE >= ? and DELIVERYDATE <= ? order by CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, DELIVERYDATE");
			int index = 1;
			for (Long id : customerIDList)
				stmt.setLong(index++, id.longValue());
			// Window from lastXDays before the driving date through it, inclusive; e.g. 14 days
			// before the 20th starts on the 6th. The 24L makes the millisecond arithmetic a long.
			stmt.setDate(index++, new Date(drivingDate.getTime() - lastXDays * 24L * 60 * 60 * 1000));
			stmt.setDate(index++, drivingDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryDateDTO dto = new DeliveryDateDTO();
				dto.setCustomerID(rs.getLong(1));
				dto.setWearerEmploymentID(rs.getLong(2));
				dto.setProductID(rs.getLong(3));
				dto.setSizeDefinitionID(rs.getLong(4));
				// The delivery date is returned as epoch milliseconds.
				dto.setDeliveryDate(rs.getDate(5).getTime());
				dto.setDeliveredQty(rs.getInt(6));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
