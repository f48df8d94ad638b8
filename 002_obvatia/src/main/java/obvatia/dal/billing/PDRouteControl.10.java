package obvatia.dal.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl
		extends PersistenceDelegate<RouteControl>
		implements IPDRouteControl {


	/**
	 * Sets on each route control of rclist whether unlinked packing notes exist:
	 * <ul>
	 *   <li>0 - none</li>
	 *   <li>1 - only with a delivery date after the driving date</li>
	 *   <li>2 - with a delivery date on or before the driving date</li>
	 * </ul>
	 */
	private ArrayList<RouteControl> calculateAssignNotLinkedForRouteControls(ArrayList<RouteControl> rclist) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		HashMap<Long,Integer> dnNotAssignedMap = new HashMap<Long,Integer>();

		// Unlinked means the packing note has neither a route control nor a stop; it is matched to
		// route controls through a stop of the same customer and delivery point in the same plant.
		// For past driving dates, notes delivered after the driving date are dropped, so for those
		// only the result 2 can come out.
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
			// Parameter order must follow the placeholders: status type, the three status codes,
			// then the plant.
			stmt.setString(index++, "PN");
			stmt.setString(index++, "10");
			stmt.setString(index++, "20");
			stmt.setString(index++, "30");
			// Only route controls of the plant of the current business unit are counted, whatever
			// is in rclist.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				// The aggregate is read with getInt, so the sign values -1, 0 and 1 come through
				// unchanged.
				dnNotAssignedMap.put(rs.getLong(index++), rs.getInt(index++));
			}
			Iterator<RouteControl> it = rclist.iterator();
			while (it.hasNext()) {

				RouteControl rc = it.next();
				// Route controls absent from the query result keep 0, meaning no unlinked packing
				// notes.
				int dnNotAssigned = 0;

				if (dnNotAssignedMap.containsKey(rc.getID())) {
					// A key is present only when at least one unlinked packing note matched; the
					// aggregate is the max of sign(drivingdate - deliverydate), so 1 or 0 means
					// some note is due on or before the driving date (2), and -1 means all are
					// later (1).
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// This hint lacks the '+', so Oracle reads it as a plain comment rather than an index
		// hint.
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

			// Grouping by the single route control yields at most one row; with no row the method
			// falls through and returns 0.
			if (rs.next()) {
				int dnNotAssigned = rs.getInt(1);

				// Example: a max of 0 (delivery on the driving date) gives 2, a max of -1 gives 1.
				return dnNotAssigned >= 0 ? 2 : 1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// Also reached when the query fails and the handler does not throw.
		return 0;
	}


	@Override
	public boolean calculateDnNotLinked(
			ArrayList<RouteControl> rclist) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx=1;
		boolean notLinked=false;

		HashMap<Long,Integer> hmap =  new HashMap<Long,Integer>();
		String sqlStatement="SELECT rc.routecontrol_id, F_assignedDN(rc.routecontrol_id)\n" +
							"  FROM ROUTECONTROL rc\n" +
							"WHERE " + ABSUtil.prepareConditionsForSqlInSplitted("rc.routecontrol_id",rclist.size());

		// Every id starts at -1 so that ids the query does not return count as not unlinked below.
		Iterator<RouteControl> it=rclist.iterator();
		while (it.hasNext()){
			long id=it.next().getID();
			hmap.put(id, -1);
		}

		// Ids are bound in the key-set order of the map; the order does not matter for an IN list,
		// but the number of distinct ids must equal the placeholders built from rclist.size().
		try {
			stmt = con.prepareStatement(sqlStatement);
			Iterator<Long> keySetIterator = hmap.keySet().iterator(); 
			while(keySetIterator.hasNext()){
				stmt.setLong(idx++, keySetIterator.next());
			}
			rs = stmt.executeQuery();
			while (rs.next()) { 
				hmap.put(rs.getLong(1), rs.getInt(2));
				// notLinked becomes true as soon as any route control has a positive F_assignedDN
				// result.
				if (rs.getInt(2)>0) notLinked=true;
			}
			it=rclist.iterator();
			while (it.hasNext()) {
				RouteControl rc = it.next();
				// hmap holds every id from rclist, so get never returns null here; 0 or -1 yields
				// false.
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
		// The language id feeds the description sub-selects for cases 46, 86 and 87.
		long languageID = 0;
		languageID = getSession().getCurrentLanguage().getID();

		// The index is a display column position; each case returns a SQL expression over alias A
		// for ROUTECONTROL plus ROUTE, DEPOT, DS and MNG, which the caller's query must provide.
		switch(index) {
		case 0:     // Driving Date
			return "A.DRIVINGDATE";
		case 1:     // Day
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

		// Percentage of collection stops with a soil count or inscan start; the case guards a zero
		// stop count. Example: 3 of 4 stops started gives 100 * 3 / 4 = 75.
		case 52: {// Completed collection pct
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
			
		// 1 when every stop has unloading status 1, 3 when every stop has status 3, otherwise 2; a
		// route control with no stops yields 1.
		case 54: //Unloading all stops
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

		// Same 1, 3 or 2 scheme as case 54, using the sorting status of the stops.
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
			return "(select DD.CODE from DAY_DESC DD where A.PACKINGDAY_ID = DD.DAY_ID and DD.LANGUAGE_ID = " + languageID + ")";
			
		case 87: //day desc from cfs
			return PersistenceDelegate.getCFsDescriptionSubSelect("A.PACKINGDAY_ID", "DAY", String.valueOf(languageID));
			
		case 89: //route code
			return "ROUTE.ROUTECODE";
			
		case 90: //return status
			return "A.RETURNSTATUS";
			
		// Unmapped indexes, including the gaps in the numbering, give an empty string.
		default: return "";
		}
	}

	@Override
	public RouteControl getRouteControlForOutscanSortBatch(Date plannedDate,long custID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteControl rc = null;
		try {
			// Finds a route control on the planned date that has a stop for the customer whose
			// status is neither 1 nor 2.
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
			// With several matching route controls only the first row returned is used, and that
			// order is not defined by the query.
			if (rs.next()) {
				rc = new RouteControl(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null when nothing matches or when the query failed.
		return rc;
	}

	@Override
	public double getMileagePrevDay(String truckCode, Date routeControlDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double endMileage = 0;

		try {
			// Descending order makes the first row the latest driving date before routeControlDate
			// for this truck.
			String sqlString = " SELECT RC.Endmileage " + 
					" FROM  ROUTECONTROL RC " + 
					" WHERE RC.TRUCKCODE =  ? " +
					"  AND RC.DRIVINGDATE  < ?  ORDER BY RC.DRIVINGDATE DESC";

			stmt = con.prepareStatement(sqlString);
			stmt.setString(1, truckCode);
			stmt.setDate(2,  routeControlDate);
			rs = stmt.executeQuery();

			if (rs.next()) {
				// A null end mileage reads as 0, which is also the result when no earlier route
				// control exists.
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String statusCode = "-1";
		try {
			// min over the code strings compares as text; with only '10', '20' and '30' allowed
			// this matches numeric order. '-1' is returned when the route control has no packing
			// note in these states.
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
		// movedIN is not used; the packing status is recalculated the same way for all three
		// cases.
		updateRouteControlPackingStatus(routeControl);
	}
	
}
