package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTORouteControlPackingStatus;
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

    @Override
    public ArrayList getAllRouteControlForPackingAssistant(long plantID, long plantDepartmentID,
                                                           java.sql.Date referenceDate, short dateType)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl rc;
        ArrayList rcList = new ArrayList();
        try {
            // Only route controls with PACKINGSTATUS 2 or 3 are listed. Packing notes with no
            // department count toward every department's totals.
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
            // The three subqueries each take the department ID first, so it fills placeholders
            // 1-3; plant and date follow in text order as 4 and 5. Moving a subquery or the plant
            // filter shifts these indexes.
            stmt.setLong(1, plantDepartmentID);
            stmt.setLong(2, plantDepartmentID);
            stmt.setLong(3, plantDepartmentID);
            stmt.setLong(4, plantID);
            // The date binds against DRIVINGDATE when dateType is 0, otherwise against the
            // truncated PACKINGDEADLINE, so any time part of the deadline is ignored in that case.
            stmt.setDate(5, referenceDate);
            rc = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                rc = new RouteControl(rs.getLong(1));
                // Columns 1-4 come from the outer select; 5, 6 and 7 are the QTYNEW, QTYINPROGRESS
                // and QTYCOMPLETED subqueries in that order.
                rc.setDTORoute(rs.getLong(2), rs.getInt(3), rs.getString(4), false, 0, null);
                rc.setQtyNew(rs.getInt(5));
                rc.setQtyInProgress(rs.getInt(6));
                rc.setQtyCompleted(rs.getInt(7));
                rcList.add(rc);
            }
        } catch (Exception e) {
            // The handler may not rethrow, in which case the caller gets whatever rows were read
            // before the failure, possibly an empty list.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return rcList;
    }

    @Override
    public java.sql.Date getLastVisitedOnDate(long routeStopID) throws ServerArchipelException {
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
            // Today's date caps the search, so stops on future driving dates are never returned.
            // Stops with status 1 or 2 are skipped.
            stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 2);

            rs = stmt.executeQuery();

            // Rows are sorted newest first, so the first row is the latest visit; no matching stop
            // gives null.
            if (!rs.next())
                return null;

            return rs.getDate(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Failures also yield null, so callers cannot tell "never visited" from an error.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Any failure while checking the module is treated as the module being absent.
     */
    public boolean hasBagTag() {
        boolean hasBagTag = false;
        try {
            hasBagTag = AppServer.getInstance().hasModule("BAGTAGS");
        }
        catch (Exception err ) { hasBagTag = false; }
        return hasBagTag;
    }

    public boolean hasCGPWORKSPOTS() {
        boolean hasCGPWORKSPOTS = false;
        try {
            hasCGPWORKSPOTS = AppServer.getInstance().hasModule("CGPWORKSPOTS");
        }
        catch (Exception err ) { hasCGPWORKSPOTS = false; }
        return hasCGPWORKSPOTS;
    }

    @Override
    public void updatePackingStatusAfterPNProcessing(ArrayList routeControls) throws ServerArchipelException {
        // -1 is not positive, so no packing note is excluded.
        updatePackingStatusAfterPNProcessing(routeControls, -1);
    }

    @Override
    public void updatePackingStatusAfterPNProcessing(ArrayList routeControls, long pnIDToExclude) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
                // Sets status 4 only on route controls that have at least one packing note and no
                // note outside codes 30 and 40; a route control with no notes at all is left
                // unchanged. The excluded note ID is concatenated into the text rather than bound.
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

                // Placeholders come only from the ID condition, so the route control IDs start at
                // index 1; each list element must be a Long or the cast fails.
                for(int i=0; i < routeControls.size(); i++) {
                    stmt.setLong(i+1, (Long)routeControls.get(i));
                }

                long rows = stmt.executeUpdate();
                logger.debug("updatePackingStatusAfterPNProcessing, rows updated=" + rows);
            } catch (Exception e) {
                // Errors are only logged here, so a failed update leaves the packing status
                // unchanged without notifying the caller.
                ExceptionHandlerServer.handleWithLogOnly(e, "updatePackingStatusAfterPNProcessing: " + e.getMessage());
            } finally {
                DbUtils.close( stmt);
            }

    }

    @Override
    public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc, int daysBefore, int daysAfter) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<RouteControl> al = new ArrayList<RouteControl>();

        // Looked up before the try block, so a failure here is not passed to the local exception
        // handler.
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
                // -1 disables each bound. The date placeholders precede the selection criteria,
                // matching the binding order below.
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
            // Must run before doBindVariables so the numeric code, not the label, is bound. An
            // unknown label stays a string; a non-string value makes the cast fail.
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
                // Bounds are relative to today: daysBefore 3 and daysAfter 2 on the 10th give
                // driving dates from the 7th to the 12th.
                stmt.setDate(idx++, ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -daysBefore));
            }

            if (daysAfter != -1) {
                stmt.setDate(idx++, ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), daysAfter));
            }

            if (sqlWhere != null) {
                // Criteria binding continues from idx, after any date placeholders.
                doBindVariables(idx, stmt, sc);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Read order must match the select list exactly: 16 columns, from routecontrol_id
                // to timestamp.
                int index = 1;

                RouteControl rc = new RouteControl(rs.getLong(index ++));
                rc.setDrivingDate(rs.getDate(index ++));

                rc.setRoute(new Route(rs.getLong(index ++)));
                rc.getRoute().setRouteNumber(rs.getInt(index ++));
                rc.getRoute().setDescription(rs.getString(index ++));

                rc.setNoOfBagsGenerated(rs.getInt(index ++));
                rc.setNoOfBagsProcessed(rs.getInt(index ++));
                // The third count is bags whose tag is in a stay of type 6 with number 20 or 30.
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

        // -1 marks a status that was never computed, which is also what a null route control
        // returns.
        DTORouteControlPackingStatus dtoRouteControlPackingStatus = new DTORouteControlPackingStatus(-1);

        if (rc == null) {
            return dtoRouteControlPackingStatus;
        }

        boolean hasScrutinyModule = false;
        try {
            hasScrutinyModule = AppServer.getInstance().hasModule("SCRUTINY");
        }
        catch (Exception err ) { ExceptionHandlerServer.handleWithLogOnly(err, err.getMessage()); hasScrutinyModule = false; }

        int ssUpdatePackingStatus = 0;
        try {
            ssUpdatePackingStatus = AppServer.getInstance().getIntSettingValue("UPDATEPACKINGSTATUS");
        }
        catch (Exception err ) { ExceptionHandlerServer.handleWithLogOnly(err, err.getMessage()); ssUpdatePackingStatus = 0; }

        // The counters loaded here decide the status; the checks below run in priority order and
        // the first match wins.
        loadRouteControlPackingNoteStatus(rc.getID(), dtoRouteControlPackingStatus);

        // No counters in the first three groups gives status 1.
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

        // With setting UPDATEPACKINGSTATUS at 1, completion waits until invoice generation status
        // is 3; otherwise completion is written at once.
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

        // Without the scrutiny module the status set above is final. With it, the result is
        // overwritten with 1 or 2 depending on skipped stops, even after an earlier branch wrote
        // 4.
        if (!hasScrutinyModule) {
            return dtoRouteControlPackingStatus;
        }

        // check to see if there's any skipped stops for this route(routecontrol)
        boolean skipedStops = hasSkipedStops(rc.getID());

        int packingNoteGen = 2;
        if (skipedStops) {
            packingNoteGen = 1;
        }

        updateRouteControlPackingStatusCode(rc, dtoRouteControlPackingStatus, packingNoteGen);

        return dtoRouteControlPackingStatus;
    }

    public void updateRouteControlPackingStatusCode(RouteControl rc, DTORouteControlPackingStatus dtoRouteControlPackingStatus, int status) throws ServerArchipelException {
        // Writes the new status first, then records it on the DTO so the caller sees the value
        // actually written.
        updateColumn("ROUTECONTROL", "PACKINGSTATUS", rc.getID(), Integer.valueOf(status), 2);
        dtoRouteControlPackingStatus.setPackingStatusAfterUpdate(status);
    }

    public boolean hasSkipedStops(long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
            // Counts packing notes on the route control whenever some stop has a scrutiny status
            // other than 10 or 30; any such stop counts as skipped.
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
            // COUNT always returns one row, so next() is not checked.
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
            // Both route number bounds are inclusive.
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
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The counter is decremented without a lower bound, so repeated calls can take it
            // below zero.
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
        Connection con = null;
        PreparedStatement stmt = null;
        StringBuilder routeIDs = new StringBuilder("");
        try {           
            con = Transaction.getConnection();

            // IDs are joined into a comma list, e.g. 5, 7, 9 becomes "5,7,9". An empty list
            // produces "in ()", which is invalid SQL and goes to the handler.
            for ( int i = 0 ; i < routeList.size() ; i++) {                
                routeIDs.append(String.valueOf(((BulkPutUpRouteView)routeList.get(i)).getRouteControlID()));
                if (i < routeList.size() - 1) {
                    routeIDs.append(",");
                }
            }  

            String sqlStatement = "update routecontrol rc\n" +
                                  (increase?
                                    "   set rc.noofconnectedusers = rc.noofconnectedusers + 1,\n" :
                                    "   set rc.noofconnectedusers = rc.noofconnectedusers - 1,\n"                                    
                                  ) +                                  
                                  "   rc.timestamp=?, rc.systemuser_id = ? \n" +
                                  " where rc.routecontrol_id in (" + routeIDs.toString() + ")";

            // Only timestamp and user are bound; the IDs are already part of the SQL text.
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

        // Both variants run for the same route control, the true variant first.
        updateNotConnectedNotes(routeControlId, true);

        updateNotConnectedNotes(routeControlId, false);

    }



}
