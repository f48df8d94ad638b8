package obvatia.dal.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public final class PDRouteControl extends PersistenceDelegate<RouteControl>
    implements IPDRouteControl {

    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteControl#getRouteControlforPDA(java.lang.String, java.lang.String)
     */
    @Override
    public RouteControl getRouteControlforPDA (String plantCode, String mobileCode)
        throws ServerArchipelException{
        // -1 means no soil count line: the soil count tables and their join conditions are left
        // out of the query and no third parameter is bound.
        return getRouteControlforPDA(plantCode, mobileCode, -1);
    }

    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteControl#getRouteControlforPDA(java.lang.String, java.lang.String, long)
     */
    @Override
    public RouteControl getRouteControlforPDA (String plantCode, String mobileCode, long soilCountLineID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl rc = null;
        try {
            // The soil count tables and their conditions are added only when soilCountLineID is
            // not -1, and parameter 3 exists only then, so the test here and the binding below
            // must match.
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

            stmt.setString(1, plantCode);
            stmt.setString(2, mobileCode);
            if (soilCountLineID != -1) {
                stmt.setLong(3, soilCountLineID);
            }

            rs = stmt.executeQuery();
            // Rows come ordered by driving date, so the last one read is kept
            while (rs.next()) {
                // Each row replaces the previous one and loads its info again, so several matching
                // rows cost one load each while only the last, latest driving date, is returned.
                rc = new RouteControl(rs.getLong(1));
                loadInfo(rc);
                genericLoadInfo(rc.getRoute());
            }

        } catch (Exception e) {
            // On failure null is returned, even if an earlier row had already been loaded.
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

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlString =
                " SELECT ROUTECONTROL_ID, ROUTE_ID, ROUTENUMBER,  PRINTPICKLISTRSC, "
                    + "TRUCKCODE, TRUCK_ID,   STOCKROOM_ID, STOCKROOMLOCATION_ID, MANAGEDBYBU_ID, STOCKROOM_CODE, STOCKROOM_NAME  "
                    + "FROM V_STOCKROOMPERROUTE  ";

            // With an empty id list no WHERE is added and every row of the view is returned.
            if (routeControlIds.size() > 0) {
                sqlString += " WHERE " + ABSUtil.prepareConditionsForOptimizedSqlIn("ROUTECONTROL_ID", routeControlIds);
            }

            stmt = con.prepareStatement(sqlString);

            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint for the list; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;
                VStockRoomPerRoute vStockRoomPerRoute = new VStockRoomPerRoute();

                // Columns are read by position, so idx must follow the select list exactly; adding
                // or reordering a column shifts every read after it.
                vStockRoomPerRoute.setRouteControl(new RouteControl(rs.getLong(idx++)));

                vStockRoomPerRoute.setRoute(new Route(rs.getLong(idx++)));
                vStockRoomPerRoute.getRoute().setRouteNumber(rs.getInt(idx++));
                vStockRoomPerRoute.getRoute().setPrintPickListRSC("Y".equals(rs.getString(idx++)));
                vStockRoomPerRoute.getRouteControl().setTruckcode(rs.getString(idx++));

                vStockRoomPerRoute.setTruck(new Truck(rs.getLong(idx++)));
                long idStockRoom = rs.getLong(idx++);

                // wasNull must be checked right after getLong, because getLong returns 0 for a SQL
                // NULL; a null STOCKROOM_ID leaves the truck without a stock room instead of
                // pointing it at id 0.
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

                // The business unit, code and name columns are read only when the truck has a
                // stock room; otherwise they are skipped.
                if (vStockRoomPerRoute.getTruck().getStockRoom() != null) {
                    vStockRoomPerRoute.getTruck().getStockRoom()
                                      .setManagedByBU(new BusinessUnit(rs.getLong(idx++)));
                    vStockRoomPerRoute.getTruck().getStockRoom().setCode(rs.getString(idx++));
                    vStockRoomPerRoute.getTruck().getStockRoom().setName(rs.getString(idx++));
                } else {
                    // Keeps the column cursor aligned when there is no stock room, skipping
                    // MANAGEDBYBU_ID, STOCKROOM_CODE and STOCKROOM_NAME; no column is read after
                    // them, so this only matters if more columns are appended to the select.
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
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
      
        // Null or empty input updates nothing, which also keeps the IN list below from being
        // empty.
        if (routes==null || routes.size()==0){
            return;
        } 
        
            // Builds "a, b, c, " from the Long ids; each element must be a Long or the cast
            // throws. Example: ids 5 and 9 give "5, 9, " and trimming the last two characters
            // leaves "5, 9".
            Iterator it = routes.iterator();
            StringBuilder result = new StringBuilder("");
            while (it.hasNext()){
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

                // Sets the new status (parameter 1) and the required current status (parameter 4).
                // With any action other than 0, 1 or 2 these parameters stay unbound and
                // executeUpdate fails, which leads to the rollback below.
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
                // The whole transaction is rolled back, not only this statement.
                Transaction.rollback();
                ExceptionHandlerServer.handle(ex);
            } finally {
                DbUtils.close(stmt);
            }
    }
    

   
     @Override
     public RouteControl getRouteForMoveInvoice(long plantID,Date drivingDate,long routeNumber) throws ServerArchipelException{
      String sqlStatement = null;
              Connection con = Transaction.getConnection();
              PreparedStatement stmt = null;
              ResultSet rs = null;
              RouteControl rc=null;
              try{
              // Only route controls driven strictly after the given date, with settlement status 1
              // and pocket PC status 0 or 3, count; ordering ascending makes the first row the
              // nearest later driving date.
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
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement=
                    " SELECT A.ROUTECONTROL_ID "
                    + " FROM ROUTECONTROL A, ROUTE "
                    + " WHERE ROUTE.ROUTE_ID = A.ROUTE_ID ";

            // getSQLWhere returns null when there is nothing extra to filter on; the variables of
            // sc are bound only in that case so that the parameter count matches the SQL.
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
            al = new ArrayList(rs.getFetchSize());
            Long id =null;
            while (rs.next()) {
                // getLong returns 0 for a NULL id, which is then added as 0.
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

        // Both flags false: customers' stops with status 1, 2 or 4 exclude a route control and no
        // manual invoice filter is applied.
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
            // The placeholder order is the NOT EXISTS subquery, then the EXISTS subquery, plant,
            // settlement status, pocket PC status, optional route, then the criteria of sc; the
            // bindings below follow this order.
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
            // route_id of -1 or lower means all routes; this test must stay the same as the one
            // used when binding.
            if (route_id > -1)
                sqlStatement += " AND R.ROUTE_ID = ? ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Each subquery uses four placeholders: the customer and three stop statuses.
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
            // Settlement status must equal 1 and pocket PC status must differ from 1.
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 1);
            if (route_id > -1)
                stmt.setLong(index++, route_id);
            if (sqlWhere != null) {
                // The criteria of sc are bound from the running index so they follow the fixed
                // parameters.
                doBindVariables(index, stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                index = 1;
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

            // If several route controls share the route and date, only the first row returned is
            // used, in no defined order.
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

                // If there is no stock room, the remaining columns are left unread, because
                // nothing is read after them.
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

                // The code column is read only when a stock room id is present; otherwise the
                // stock room stays null.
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

}
