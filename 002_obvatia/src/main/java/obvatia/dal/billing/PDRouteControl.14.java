package obvatia.dal.billing;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

    private IPDEmployee pdEmployee;
	private IPDStop pdStop;

	@Override
	public void assignManualInvoicesToRouteControl(RouteControl routeControl, RouteStop routeStop) throws ServerArchipelException {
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
			// Picks this customer's invoices for the route, dated up to the driving date, that are
			// not yet tied to a stop and whose status has code "1". The document and invoice type
			// values 1 and 2 are bound below.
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
				// Payment method 1 adds to the COD totals and 2 to the charge totals; any other
				// method adds to neither. The pre-billed amount is used for both the pre-billed
				// and the pay-this totals.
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
			// The route control is changed in memory only when at least one invoice matched, and
			// this method does not store it.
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
			// Each method sends errors to ExceptionHandlerServer; methods that return a value then
			// give their default (-1, 0, false or null).
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateRouteControlPocketPcStatus(String routeControlIDs, int pocketPCStatus) throws ServerArchipelException {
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
			// Placeholders follow the three SET parameters, so id i binds at index i + 4. An empty
			// or non-numeric entry makes Long.parseLong throw, which goes to the handler and
			// leaves the update unexecuted; "1, 2" works because each id is trimmed.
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
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteControl rc = null;
		try {

			// The driving date filter is added only when a date is given, so parameter 3 exists
			// only then. Only the first business unit found is returned, and -1 if none.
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
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The status is written together with the current user and time, as the other updates
			// here do.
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
		return "BDE".equals(AppServer.getInstance().getDatabaseCode());
	}
	
	@Override
	public void updateEmailCNTUsageRpt(long routeControlID, boolean checkForStatusNotApplicable) throws ServerArchipelException {
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// With checkForStatusNotApplicable the status becomes 0 when the stops' statuses sum
			// to 0, else the lowest stop status above 0. Without it, the lowest status above 0 is
			// used, and if no stop has one the column is set to null.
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
			// The two bind values of the case branch come first, in text order, so the later
			// indexes shift by two when it is present.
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
		Employee driver = obj.getDriver();
    	if (driver == null) {
    		Employee routeDriver = pdEmployee.getDriverForRoute(obj.getRoute().getID());
    		if (routeDriver != null)
    			obj.setDriver(routeDriver);
    	}    		
	}
	
	@Override
	public boolean existsPickUpContainersForThisDateAndCustomer(Date collectionDate, long distrPointID) throws ServerArchipelException {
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
				// Each element must be a Long; any other type throws ClassCastException, which is
				// only logged, so no row is updated.
				stmt.setLong(i + 4, (Long)pnIDs.get(i));				
			}	

			long rows = stmt.executeUpdate();
			logger.debug("updatePackingStatusAfterPNReduce, rows updated=" + rows);
		} catch (Exception e) {
			// Unlike the other methods, a failure here is only logged and not passed on through
			// the handler.
			ExceptionHandlerServer.handleWithLogOnly(e, "updatePackingStatusAfterPNReduce: " + e.getMessage());
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID,
			long masterAccountID, Date deliveryDateDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// route controls found for the selected customers
		Set<RouteControl> al = new HashSet<>();

		long customerID = -1;
		// only the first route control of each customer is kept
		long previousCustomerID = -1;
		try {
			// A delivery date equal to the ABS max date means no date was chosen; then route
			// controls from today on are taken instead of one exact date.
			boolean selectionByDeliveryDate = ABSUtil.compareSQLDates(deliveryDateDate, ABSUtil.getABSMaxDate()) != 0;
			String sqlStatement = " select C.CUSTOMER_ID, RC.ROUTECONTROL_ID \n" + "  from ROUTECONTROL RC, STOP S, ROUTE R, CUSTOMER C \n"
					+ " where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID \n" + "   and RC.ROUTE_ID = R.ROUTE_ID \n"
					+ "   and S.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n";

			// The customer number range applies only when both bounds are positive; the maximum is
			// bound first to match the "<=" condition.
			if (minCustomerNumber > 0 && maxCustomerNumber > 0) {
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
				// Only the first row of each customer is kept, which by the ordering is its
				// earliest original driving date. For rows (7, 10), (7, 11), (8, 12), route
				// controls 10 and 12 are returned.
				if (previousCustomerID != -1 && customerID == previousCustomerID) {
					continue;
				}
				RouteControl rc = new RouteControl(rs.getLong(index++));
				// flag route controls that contain only pick-up stops
				load(rc);
				rc.setHasOnlyPickStops(pdStop.routeControlHasOnlyPickUpStops(rc.getID()));
				// The result is a HashSet, so the returned list has no set order and duplicates
				// are dropped as RouteControl.equals decides.
				al.add(rc);
				previousCustomerID = customerID;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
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

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // 0 is returned when the stop is not found.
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
            // Settlement status 3 is the value this check treats as settled; a missing route
            // control also gives false.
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
    
}
