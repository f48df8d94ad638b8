package obvatia.dal.billing;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CGPSortBox;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.dto.billing.DTOStopDetailsCGP;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

	/**
	 * Links packing notes that have no stop yet to the stops of one route control, matching on
	 * route, either driving date, customer and plant. With isForFixedDelPoint only stops with a
	 * delivery point are used and the delivery point must match too; otherwise only stops without
	 * one are used. Stops with status 1 or 2 are skipped. Errors go to ExceptionHandlerServer
	 * instead of being thrown from here.
	 */
	private void updateNotConnectedNotes(long routeControlId, boolean isForFixedDelPoint) throws ServerArchipelException {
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
					// The four route-control columns are read only from the first row, since every
					// row carries the same routecontrol values; the index is advanced past them so
					// the stop columns that follow still line up.
					idx++; idx++; idx++; idx++;
				}
				s = new Stop(rs.getLong(idx++));
				s.setStopNumber(rs.getInt(idx++));
				s.setCustomer(new Customer(rs.getLong(idx++)));
				// deliverypoint_id can be SQL NULL; getLong then returns 0, so wasNull decides
				// between no delivery point and a real one.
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
				// All notes linked in one call share this user and the single timestamp taken at
				// the start of the method.
				stmtUpdate.setLong(idx++, getSysUserID());
				stmtUpdate.setTimestamp(idx++, sysDateTime);

				stmtUpdate.setLong(idx++, s.getRouteControl().getRoute().getID());
				// The driving date and the original driving date both bind to the deliverydate OR
				// test, so a packing note on either date is linked to this stop.
				stmtUpdate.setDate(idx++, s.getRouteControl().getDrivingDate());
				stmtUpdate.setDate(idx++, s.getRouteControl().getOriginalDrivingDate());
				stmtUpdate.setLong(idx++, s.getCustomer().getID());
				stmtUpdate.setLong(idx++, s.getRouteControl().getPlant().getID());
				if (isForFixedDelPoint) {
					// Only reached for fixed delivery points, where the select filtered on
					// deliverypoint_id IS NOT NULL, so the delivery point is set here.
					stmtUpdate.setLong(idx++, s.getDeliveryPoint().getID());
				}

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

				idx = 1;
				int notPackedBatches = rs.getInt(idx++);
				int toalBatches = rs.getInt(idx++);
				int packedBatches = toalBatches-notPackedBatches;
				// Packed share in percent, rounded to two decimals; for example 10 batches with 3
				// not packed gives 70.0. With no batches at all it stays 0, which avoids dividing
				// by zero.
				percentageComplete = (toalBatches == 0) ? 0 : ABSUtil.round(100 * (packedBatches / (double) toalBatches), 2);
				dto.setNoOfBatchesNotPacked(notPackedBatches);
				dto.setPercentageComplete(percentageComplete);
				dto.setNoOfPackingNotesFromStorage(rs.getInt(idx++));

				// Closed here because stmt and rs are reassigned for the next query, and the
				// finally block only closes the last ones.
				rs.close();
				stmt.close();
			} else {
				return null;
			}


			// Set only when at least one stop has a packing note, so the per-note correction query
			// is skipped when there is nothing to count.
			boolean shouldCaclulcateCounts = false;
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
				byte cgpSeal = rs.getByte(idx++);
				byte cgpContainer = rs.getByte(idx++);
				s.setCity(rs.getString(idx++));

				boolean fromStorage = false;
				s.setPnId(rs.getLong(idx++));
				// The outer join yields NULL packing-note columns for stops without a note; the
				// five columns after the id are then skipped so the subquery columns are read at
				// the right positions.
				if (!rs.wasNull()) {
					shouldCaclulcateCounts = true;	// voor pn's per stop die worden aangemaakt
					s.setPnNumber(rs.getLong(idx++));
					s.setPnOrigin(rs.getInt(idx++));
					fromStorage = ("Y".equalsIgnoreCase(rs.getString(idx++)));
					s.setPnCgpWorkstationId(rs.getLong(idx++));
					s.setPnCgpWorkstationDescription(rs.getString(idx++));
				} else {
					s.setPnId(0);
					idx += 5;
				}

				s.setCgpManco(rs.getInt(idx++));
				s.setPnTotalDeliveredAmount(rs.getInt(idx++));
				int noOfBatchContents = rs.getInt(idx++);
				// A COUNT subquery gives a number rather than NULL; this guard keeps the value at
				// 0 if no row comes back.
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

				// The fromStorage test here is redundant, because status would already be 1 for a
				// note from storage; only the pnId check matters.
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
					// Stops without a packing note were given pnId 0 above and get no count.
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
						// For each product/size/finishing group that is still short: variation
						// minus delivered minus what processed correction notes (origin 3)
						// delivered. For example 10, 6 and 2 add 2. The SUM of the correction
						// lines is NULL when there are none, and getInt then gives 0.
						cgpCount = cgpCount + rs.getInt(1) - rs.getInt(2) - rs.getInt(3);
					}
					stop.setCgpCount(cgpCount);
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

			// The WHERE fragment from the criteria must have its placeholders in the same order
			// that doBindVariables binds them.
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
		Connection con = null;

		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
		
			StringBuilder rcIDS = new StringBuilder("");
			for (int i = 0; i < routeControls.size(); i++) {
				ABSUtil.concatenateStringsToStringBuilder(rcIDS, new String[] { "?", "," } );
			}			
			// The trailing 0 ends the comma list, so an empty list still gives a valid "in (0)".
			rcIDS.append("0");
			
			String sqlStatement = "update routecontrol rc \n" +
								  "set rc.collectworkstation_id = ?, rc.timestamp = ?, rc.systemuser_id = ? \n" +
								  "where rc.routecontrol_id in (" + rcIDS.toString() + ")";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID); 
			stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, getSession().getSysUserProfile().getID());

			// Placeholders 1 to 3 are used by the SET clause, so the id placeholders start at 4.
			int idx = 4;
			for (int i = 0; i < routeControls.size(); i++) {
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
}
