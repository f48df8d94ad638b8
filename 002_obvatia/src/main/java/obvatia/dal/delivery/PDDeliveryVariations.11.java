package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.DeliveryVariations;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

    @Override
    public void updateProcessedDVNotOnPN(ArrayList idArray) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            StringBuilder result = new StringBuilder();
            Iterator iterator = idArray.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                ABSUtil.concatenateStringsToStringBuilder(result, new String[]{", ", "?"});
            }
            String idString = result.toString();
            // Each id contributes ", ?" so the leading ", " is cut off; for three ids this yields
            // "(?, ?, ?)". An empty list leaves an empty string, so substring(2) throws and the
            // failure goes to the exception handler without any update.
            idString = "(" + idString.substring(2) + ")";
            String sqlStatement
                    = " update deliveryvariations \n "
                    + " set processed = 'Y', reference = deliveryvariations_id, systemuser_id = ?, timestamp = ? \n "
                    + " where deliveryvariations_id in " + idString;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            // the ids follow the user and timestamp parameters
            int idx = 3;
            for (Object id : idArray) {
                // Ids are bound as strings, so every element must be a String or the cast fails
                // and the whole update is abandoned through the handler.
                stmt.setString(idx++, (String) id);
            }
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void approveScrutiny(DistributionPoint dp, Date deliveryDate, boolean onlyWithReference, String reference) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        PreparedStatement stmt3 = null;
        PreparedStatement stmt4 = null;
        PreparedStatement stmt5 = null;
        PreparedStatement stmtAllDV = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        ResultSet rsAllDV = null;
        ArrayList<DeliveryVariations> allDeliveryVariations = new ArrayList<DeliveryVariations>();
        String sqlStatementAllDeliveryVariations
                = " SELECT DV.DELIVERYVARIATIONS_ID "
                + "  FROM DELIVERYVARIATIONS DV"
                + " WHERE DV.DISTRIBUTIONPOINT_ID = ? "
                + "   AND DV.PROCESSED = 'N' AND DV.DELIVERYDATE = ? ";

        // The reference filter and its third parameter are added together, so the query text and
        // the bound parameters stay in step.
        if (onlyWithReference) {
            sqlStatementAllDeliveryVariations
                    = sqlStatementAllDeliveryVariations + " "
                    + "  AND DV.REFERENCE = ? ";
        }

        try {
            stmtAllDV = con.prepareStatement(sqlStatementAllDeliveryVariations);
            stmtAllDV.setLong(1, dp.getID());
            stmtAllDV.setDate(2, deliveryDate);
            if (onlyWithReference) {
                stmtAllDV.setString(3, reference);
            }
            rsAllDV = stmtAllDV.executeQuery();
            // Only ids are loaded; the list is read fully and its statement closed before any
            // update runs.
            while (rsAllDV.next()) {
                DeliveryVariations dv = new DeliveryVariations(rsAllDV.getLong(1));
                allDeliveryVariations.add(dv);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rsAllDV, stmtAllDV);
        }

        // Status 30 is written to the variation first, because the count query below only counts
        // variations still at 11 or 21, and this one must no longer count against its stop.
        String sqlStatementUpdateDV
                = " update deliveryvariations dv "
                + " set dv.scrutinystatus =  30"
                + " where dv.deliveryvariations_id = ? ";
        // For each stop and route control linked to the variation, this counts other unprocessed
        // variations on the same driving date that still wait at status 11 or 21. A stop matches
        // when it has no route stop, when its route stop has no delivery point, or when the
        // delivery points agree.
        String sqlStatementSelectRCStopCount
                = " select rc1.routecontrol_id, "
                + "       s1.stop_id, "
                + "       (select count(distinct dv.deliveryvariations_id) "
                + "         from deliveryvariations dv, "
                + "              distributionpoint  dp, "
                + "              department         d, "
                + "              stop               s, "
                + "              routecontrol       rc  "
                + "        where dv.distributionpoint_id = dp.distributionpoint_id "
                + "          and dp.department_id = d.department_id "
                + "          and d.customer_id = s.customer_link_id "
                + "          and (nvl(s.routestop_id, 0) = 0 or "
                + "              (select nvl(rs.deliverypoint_id, 0) "
                + "                  from routestop rs "
                + "                 where rs.routestop_id = s.routestop_id) = 0 or "
                + "              (select nvl(rs.deliverypoint_id, 0) "
                + "                  from routestop rs "
                + "                 where rs.routestop_id = s.routestop_id) = "
                + "              dp.deliverypoint_id) "
                + "          and dv.deliverydate = rc.drivingdate "
                + "          and dv.processed = 'N' "
                + "          and (dv.scrutinystatus = 11 or dv.scrutinystatus = 21) "
                + "          and s.routecontrol_id = rc.routecontrol_id "
                + "          and s.stop_id = s1.stop_id) noDvNotApproved "
                + " from deliveryvariations dv1, "
                + "      distributionpoint  dp1, "
                + "      department         d1, "
                + "      stop               s1, "
                + "      routecontrol       rc1 "
                + " where dv1.distributionpoint_id = dp1.distributionpoint_id "
                + "   and dp1.department_id = d1.department_id "
                + "   and d1.customer_id = s1.customer_link_id "
                + "   and (nvl(s1.routestop_id, 0) = 0 or "
                + "       (select nvl(rs.deliverypoint_id, 0) "
                + "           from routestop rs "
                + "          where rs.routestop_id = s1.routestop_id) = 0 or "
                + "       (select nvl(rs.deliverypoint_id, 0) "
                + "           from routestop rs "
                + "          where rs.routestop_id = s1.routestop_id) = dp1.deliverypoint_id) "
                + "   and dv1.deliverydate = rc1.drivingdate "
                + "   and dv1.processed = 'N' "
                + "   and s1.routecontrol_id = rc1.routecontrol_id "
                + "   and dv1.deliveryvariations_id = ?";
        String sqlStatementUpdateStop
                = " update stop s "
                + " set s.scrutinystatus = 30"
                + " where s.stop_id = ?";
        // This returns a row only when no stop of the route control is still at 11, 21 or 20, so
        // the route control is promoted only after its last open stop.
        String sqlStatementCheckRouteControl
                = " select 1 "
                + "   from routecontrol rc "
                + "  where rc.routecontrol_id = ? "
                + "    and not exists "
                + "         (select 1 "
                + "          from stop s "
                + "         where s.routecontrol_id = rc.routecontrol_id "
                + "           and (s.scrutinystatus = 11 or s.scrutinystatus = 21 or s.scrutinystatus = 20))";
        String sqlStatementUpdateRouteControl
                = " update routecontrol rc "
                + " set rc.scrutinystatus = 30"
                + " where rc.routecontrol_id = ?";
        // Each delivery variation is handled in its own try block, so a failure on one is passed
        // to the handler and the loop goes on with the next.
        for (DeliveryVariations dv : allDeliveryVariations) {

            try {
                stmt = con.prepareStatement(sqlStatementUpdateDV);
                stmt.setLong(1, dv.getID());
                stmt.executeUpdate();
                stmt2 = con.prepareStatement(sqlStatementSelectRCStopCount);
                stmt3 = con.prepareStatement(sqlStatementUpdateStop);
                stmt4 = con.prepareStatement(sqlStatementCheckRouteControl);
                stmt5 = con.prepareStatement(sqlStatementUpdateRouteControl);

                stmt2.setLong(1, dv.getID());
                rs = stmt2.executeQuery();
                while (rs.next()) {
                    // Only a stop with no variations left waiting is promoted to 30; a count of 2,
                    // for example, leaves the stop untouched.
                    if (rs.getInt(3) == 0) {
                        long routeControlID = rs.getLong(1);
                        long stopID = rs.getLong(2);
                        stmt3.setLong(1, stopID);
                        stmt3.executeUpdate();
                        stmt4.setLong(1, routeControlID);
                        rs2 = stmt4.executeQuery();
                        // At most one row comes back, so the route control update runs at most
                        // once per stop row.
                        while (rs2.next()) {
                            stmt5.setLong(1, routeControlID);
                            stmt5.executeUpdate();
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            } finally {
                // Statements are prepared again on every pass of the loop, so all of them are
                // closed here for each variation.
                DbUtils.close(rs, stmt2);
                DbUtils.close(rs2);
                DbUtils.close(stmt);
                DbUtils.close(stmt3);
                DbUtils.close(stmt4);
                DbUtils.close(stmt5);

            }
        }
    }

    /**
     * Returns 0 when the distribution point has no row or when the query fails.
     */
    private int getCustomerScrutinyExcludeCheckDV(long distributionPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            String sqlStatement
                    = "SELECT C.SCRUTINYEXCLUDECHECKDV "
                    + "FROM DISTRIBUTIONPOINT DP, DEPARTMENT DT, CUSTOMER C "
                    + "WHERE DP.DEPARTMENT_ID= DT.DEPARTMENT_ID AND DT.CUSTOMER_ID = C.CUSTOMER_ID "
                    + "AND DP.DISTRIBUTIONPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionPointID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean areProcessedSoilForBagTag(long distributionPointID, Date bagTagPlannedDeliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean processedDV = false;

        try {
            String sqlStatement = "SELECT COUNT(DV.DELIVERYVARIATIONS_ID) "
                    + "FROM DELIVERYVARIATIONS DV "
                    + "WHERE DV.PROCESSED = ? AND DV.ORIGIN = ? AND DV.DISTRIBUTIONPOINT_ID = ? AND DV.DELIVERYDATE = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "Y");
            // Only origin 1 rows with processed 'Y' count here.
            stmt.setInt(2, 1);
            stmt.setLong(3, distributionPointID);
            stmt.setDate(4, bagTagPlannedDeliveryDate);
            rs = stmt.executeQuery();
            // COUNT always yields exactly one row, so next() is not checked.
            rs.next();
            processedDV = rs.getInt(1) > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return processedDV;
    }

    @Override
    protected void actionsBeforeCreatePO(DeliveryVariations obj) throws ServerArchipelException {
        DeliveryVariations dv = obj;
        boolean checkScrutiny = false;
        // When the scrutiny check throws, the handler is called and checkScrutiny stays false, so
        // the status falls to 10.
        if (hasScrutiny()) {
            try {
                checkScrutiny = checkForScrutiny(dv.getDistributionPoint().getID(),
                        (dv.getReasonCode() != null) ? dv.getReasonCode().getID() : -1L);
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Status 0 means no scrutiny and 10 means the check did not ask for it. 11 is set only
        // when no status was given before, so a status the caller already set is kept.
        if (!hasScrutiny()) {
            dv.setScrutinyStatus(0);
        } else if (!checkScrutiny) {
            dv.setScrutinyStatus(10);
        } else if (dv.getScrutinyStatus() == 0) {
            dv.setScrutinyStatus(11);
        }
        // The adjustment reason falls back to the reason code for variations that update rent
        // quantity; the same rule is applied on store.
        if (dv.isUpdateRentQty() && dv.getAdjustmentReason() == null) {
            dv.setAdjustmentReason(dv.getReasonCode());
        }
    }

    @Override
    protected void actionsBeforeStorePO(DeliveryVariations obj) throws ServerArchipelException {
        DeliveryVariations dv = obj;
        if (dv.isUpdateRentQty() && dv.getAdjustmentReason() == null) {
            dv.setAdjustmentReason(dv.getReasonCode());
        }
    }

    @Override
    public void updateDeliveryVariationsForLoadOptimizer(Date deliveryDate, long deliverySchemeID, long deliveryVariationsID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Moves every variation that matches the given one on all grouping fields to the new
            // date and scheme. The given variation matches itself, so it is always moved when it
            // is unprocessed and has no packing note.
            String sqlStatement
                    = " update deliveryvariations dv3\n "
                    + "         set dv3.deliverydate = ?, dv3.deliveryscheme_id = ?, dv3.systemuser_id = ?, dv3.timestamp = ?\n "
                    + "         where dv3.deliveryvariations_id in (\n"
                    + "                   select dv.deliveryvariations_id from deliveryvariations dv,deliveryvariations dv2\n"
                    + "                   where DV.PRODUCT_ID = dv2.product_id\n"
                    + "                   and DV.SIZEDEFINITION_ID = dv2.sizedefinition_id\n"
                    + "                   and DV.FINISHINGMETHOD_ID = dv2.finishingmethod_id\n"
                    + "                   and DV.Distributionpoint_Id = dv2.distributionpoint_id\n"
                    + "                   and NVL(DV.PACKINGNOTE_ID, 0) = 0\n"
                    + "                   and DV.PROCESSED = 'N'\n"
                    + "                   and dv2.deliverydate=DV.DELIVERYDATE\n"
                    + "                   and DV.ORIGIN=dv2.origin\n"
                    + "                   and DV.UPDATERENTQTY=dv2.updaterentqty\n"
                    + "                   and DV.SOILCOUNTSUBTYPE = dv2.soilcountsubtype\n"
                    + "                   and ( DV.WEBORDERLINE_ID=dv2.weborderline_id or ( nvl(0,dv2.weborderline_id)=0 and nvl(0,DV.WEBORDERLINE_ID)=0 ))\n"
                    + "                   and ( DV.REFERENCE=dv2.reference or ( dv.reference is null and dv2.reference is null ))\n"
                    + "                   and ( DV.REASONCODE_ID=dv2.reasoncode_id or ( nvl(0,dv2.reasoncode_id)=0 and nvl(0,dv.reasoncode_id)=0 ))\n"
                    + "                   and ( DV.ADJUSTMENTREASON_ID=dv2.adjustmentreason_id or ( nvl(0,dv2.adjustmentreason_id)=0 and nvl(0,dv.adjustmentreason_id)=0 ))\n"
                    + "                   and ( DV.ENDDATE=dv2.enddate or ( dv2.enddate is null and dv.enddate is null ))\n"
                    + "                   and ( DV.CHARGESTARTDATE=dv2.chargestartdate or ( dv2.chargestartdate is null and dv.chargestartdate is null ))\n"
                    + "                   and ( DV.SOILCOUNTDATE=dv2.soilcountdate or ( dv2.soilcountdate is null and dv.soilcountdate is null ))\n"
                    + "                   and DV.FIXEDAMOUNT=dv2.fixedamount\n"
                    + "                   and DV.scrutinystatus=dv2.scrutinystatus \n"
                    + "                   and dv2.deliveryvariations_id=? \n"
                    + "            )";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, deliveryDate);
            // A scheme id of 0 or less is stored as NULL.
            if (deliverySchemeID > 0) {
                stmt.setLong(idx++, deliverySchemeID);
            } else {
                stmt.setNull(idx++, Types.NUMERIC);
            }
            // The user id here comes from the session profile, while other methods use
            // getSysUserID().
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(idx++, deliveryVariationsID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public Date getCauseNoteDeliveryDate(long deliveryVarID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = "SELECT PN.DELIVERYDATE "
                    + "FROM PACKINGNOTE PN, DELIVERYVARIATIONS DV "
                    + "WHERE PN.PACKINGNOTE_ID = DV.CAUSENOTE_ID "
                    + "AND DV.DELIVERYVARIATIONS_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliveryVarID);
            rs = stmt.executeQuery();
            // No row, meaning no cause note or no such variation, gives null, the same as a failed
            // query.
            if (!rs.next()) {
                return null;
            }
            return rs.getDate(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public int getQuantityOutstandingDeliveryVariationsPerDP(long distributionPointID, long productID,
            long sizeID,
            long finishingID,
            Date startDate,
            Date endDate,
            int origin)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Date bounds are inclusive on both ends. SUM over no rows gives one row holding NULL,
            // and getInt reads that as 0.
            String sqlStatement = "select sum(dv.amount) "
                    + " from deliveryvariations dv "
                    + " where dv.distributionpoint_id = ? "
                    + " and dv.product_id = ? "
                    + " and dv.sizedefinition_id = ? "
                    + " and dv.finishingmethod_id = ? "
                    + " and dv.deliverydate >= ? "
                    + " and dv.deliverydate <= ? "
                    + " and dv.processed = 'N' and nvl(dv.packingnote_id, 0) = 0 ";
            // An origin of 0 or less means any origin; the extra parameter is bound only when the
            // filter is added.
            if (origin > 0) {
                sqlStatement += " and dv.origin = ? ";
            }
            int i = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(i++, distributionPointID);
            stmt.setLong(i++, productID);
            stmt.setLong(i++, sizeID);
            stmt.setLong(i++, finishingID);
            stmt.setDate(i++, startDate);
            stmt.setDate(i++, endDate);
            if (origin > 0) {
                stmt.setLong(i++, origin);
            }

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public int getAmountForAddToCCDPackingNoteLinesCGP(CleanCountDelivery ccd) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int amount = 0;

        try {
            // This selection must stay the same as the update in
            // updateDVForCleanCountDeliveriesCGP, so the summed amount covers exactly the rows
            // that are later linked to the packing note.
            String sqlStatement = "select sum(a.amount) "
                    + "from deliveryvariations a "
                    + " where a.distributionpoint_id = ? "
                    + "and nvl(a.packingnote_id, 0) = 0 "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? "
                    + "and a.processed = 'N' "
                    + "and a.origin = ? ";

            // When a cleanroom batch is set it takes the place of the delivery date as the filter.
            if (ccd.getCleanroomBatch() != null) {
                sqlStatement += " and a.CLEANROOMBATCH_ID = ?";
            } else {
                // No space is added before "and" here; it relies on the trailing space of the
                // previous line.
                sqlStatement += "and a.deliverydate = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, ccd.getDistributionPoint().getID());
            stmt.setLong(idx++, ccd.getProduct().getID());
            stmt.setLong(idx++, ccd.getSizeDefinition().getID());
            stmt.setLong(idx++, ccd.getFinishingMethod().getID());
            stmt.setLong(idx++, 1L);

            if (ccd.getCleanroomBatch() != null) {
                stmt.setLong(idx++, ccd.getCleanroomBatch().getID());
            } else {
                stmt.setDate(idx++, ccd.getDeliveryDate());
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                amount = rs.getInt(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return amount;
    }

    @Override
    public void updateDVForCleanCountDeliveriesCGP(CleanCountDelivery ccd, long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Rows are marked processed and linked to the packing note; the nvl filter leaves rows
            // already on a note untouched, so running this twice changes nothing the second time.
            String sqlStatement = "update deliveryvariations a "
                    + "set a.packingnote_id = ?, a.processed = 'Y',  a.systemuser_id = ?, a.timestamp = ? "
                    + "where a.distributionpoint_id = ? "
                    + "and nvl(a.packingnote_id, 0) = 0 "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? "
                    + "and a.processed = 'N' "
                    + "and a.origin = ? ";

            if (ccd.getCleanroomBatch() != null) {
                sqlStatement += " and a.cleanroombatch_id = ?";
            } else {
                sqlStatement += "and a.deliverydate = ? ";
            }
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, packingNoteID);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, ccd.getDistributionPoint().getID());
            stmt.setLong(idx++, ccd.getProduct().getID());
            stmt.setLong(idx++, ccd.getSizeDefinition().getID());
            stmt.setLong(idx++, ccd.getFinishingMethod().getID());
            // Origin 1, the same as in the amount query.
            stmt.setLong(idx++, 1L);

            if (ccd.getCleanroomBatch() != null) {
                stmt.setLong(idx++, ccd.getCleanroomBatch().getID());
            } else {
                stmt.setDate(idx++, ccd.getDeliveryDate());
            }
            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
