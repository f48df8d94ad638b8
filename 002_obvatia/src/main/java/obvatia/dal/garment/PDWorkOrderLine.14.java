package obvatia.dal.garment;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Repository for reading and updating WorkOrderLine data.
 *
 */

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine{

    /** @see IPDWorkOrderLine#existsWOsForPurchaseOrderHeaders(java.util.ArrayList) */
    @Override
    public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException {
        // A null or empty list returns false without a query, because an empty IN () list would be
        // invalid SQL.
        if(purchaseOrderHeaders == null || purchaseOrderHeaders.size() == 0) return false;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement= "   select count(1) " +
                    "    from workorderline wol, purchaseorderline pol, purchaseorderheader poh " +
                    "   where wol.purchaseorderline_id = pol.purchaseorderline_id " +
                    "     and pol.purchaseorderheader_id = poh.purchaseorderheader_id " +
                    "     and poh.purchaseorderheader_id in ("+getParams(purchaseOrderHeaders.size())+") ";
            stmt =con.prepareStatement(sqlStatement);
            int index = 1;
            // The placeholders are bound in list order, and each element must be a Long; any other
            // type throws a ClassCastException, which is handled below and yields false.
            for (Iterator it = purchaseOrderHeaders.iterator(); it.hasNext();)
                stmt.setLong(index++,((Long)it.next()).longValue());
            rs = stmt.executeQuery();
            // A count query always returns one row, so reaching this throw means the database
            // behaved unexpectedly.
            if(!rs.next())
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            return rs.getInt(1) != 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Errors are passed to the handler, and when it returns the result is reported as "no
            // work orders" instead of a failure.
            return false;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#getPurchaseWorkOrderLinesWebSrv(long) */
    @Override
    public ArrayList getPurchaseWorkOrderLinesWebSrv(long purchaseOrderLineID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = "select w.workorderline_id "+
                    "from workorderline w "+
                    "where w.purchaseorderline_id = ? ";

            stmt =con.prepareStatement(sqlStatement);
            stmt.setLong(1,purchaseOrderLineID);

            rs = stmt.executeQuery();
            while(rs.next()) {
                WorkOrderLine line = new WorkOrderLine();
                line.setID(rs.getLong(1));
                al.add(line);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#updateIssuedQuantitiesForActiveStockPicking(long) */
    @Override
    public int updateIssuedQuantitiesForActiveStockPicking(long pickListID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int noOfRecs = 0;
        try {
            // QUANTITYFILLED is set to QUANTITYFIRSTDELIVERY when the parent work order has origin
            // 10, otherwise to ordered minus cancelled. For example, 100 ordered with 20 cancelled
            // gives 80. Only lines linked to the given pick list through an origin row whose
            // BASELINETYPE equals the work order origin are updated.
            String sqlStatement = " UPDATE WORKORDERLINE WOL " +
                    "   SET " +
                    "  WOL.QUANTITYFILLED = DECODE( " +
                    "                      (SELECT WO.ORIGIN FROM WORKORDER WO WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID), 10, " +
                    "                        WOL.QUANTITYFIRSTDELIVERY, (WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) " +
                    "                        ) " +
                    " WHERE WOL.WORKORDERLINE_ID IN " +
                    " (SELECT WOL.WORKORDERLINE_ID " +
                    " FROM PICKLISTLINEORIGINAS PLOAS, PICKLISTLINEAS PLLAS, WORKORDERLINE WOL, WORKORDER WO " +
                    "    WHERE PLOAS.PICKLISTLINEAS_ID = PLLAS.PICKLISTLINEAS_ID " +
                    "  AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
                    " AND PLLAS.PICKLIST_ID = ? " +
                    "   AND UPPER(PLOAS.BASELINETABLE) = UPPER(?) " +
                    "   AND PLOAS.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " +
                    "   AND PLOAS.BASELINETYPE = WO.ORIGIN " +
                    " ) " +
                    " ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,pickListID);
            // The table name is compared case-insensitively on the database side, so the case of
            // this literal does not matter.
            stmt.setString(idx++,"WORKORDERLINE");
            noOfRecs = stmt.executeUpdate();
            if(logger.isDebugEnabled())
                logger.debug(" UPDATE WOL FOR ACTIVE STOCK, rows updated = "+noOfRecs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return noOfRecs;
        }
        finally {
            DbUtils.close(stmt);
        }
        return noOfRecs;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#getSRGForPickedSN(long) */
    @Override
    public ArrayList getSRGForPickedSN(long woID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        try {
            // Only origins of baseline type 6 on this work order line are considered, and only the
            // first matching row is returned as [reservation id (Long), qty picked (Integer)]. The
            // result is empty when nothing matches and otherwise has exactly one entry, even if
            // several pick list lines qualify.
            String sqlStatement = "select pl.stockreservationpergrade_id, po.qtypicked  " +
                    " from  workorderline wol, picklistlineorigin po, picklistline pl " +
                    " where  po.baselinetype = 6 " +
                    "  and po.baselinetable_link_id=wol.workorderline_id  " +
                    "  and po.baselinetable='WORKORDERLINE'  " +
                    "  and pl.picklistline_id = po.picklistline_id " +
                    "  and wol.workorderline_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,woID);
            rs = stmt.executeQuery();
            if(rs.next()) {
                ArrayList result1 = new ArrayList(2);
                result1.add(Long.valueOf(rs.getLong(1)));
                result1.add(Integer.valueOf(rs.getInt(2)));
                result.add(result1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#isWorkOrderLineLinkedToPickList(long, java.util.ArrayList) */
    @Override
    public boolean isWorkOrderLineLinkedToPickList(long workOrderLineID, ArrayList possibleStatuses) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {

            // With null statuses, the STATUS join and filter are left out completely, so any
            // linked pick list counts. With a list, only pick lists of status type 'PL' whose code
            // is in the list count.
            String sqlStatement = " SELECT COUNT(*) " +
                    " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, PICKLISTLINE PL, PICKLIST P " +
                    (possibleStatuses != null ? ", STATUS S " : "") +
                    " WHERE WOL.WORKORDERLINE_ID = ? " +
                    "        AND PLO.BASELINETABLE = ? " +
                    "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " +
                    "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID " +
                    "        AND PL.PICKLIST_ID = P.PICKLIST_ID " +
                    (possibleStatuses != null ?
                            " AND S.STATUS_ID = P.STATUS_ID" +
                                    " AND S.STATUSTYPE='PL'" +
                                    " AND "+ABSUtil.prepareConditionsForSqlInSplitted("S.CODE",possibleStatuses.size()) : "");
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,workOrderLineID);
            stmt.setString(idx++,"WORKORDERLINE");
            if(possibleStatuses != null) {
                // Each status is bound by its string form, which must match the number of
                // placeholders produced above for the same list size.
                for (int i = 0; i < possibleStatuses.size(); i++)
                    stmt.setString(idx++,possibleStatuses.get(i)+"");
            }
            rs = stmt.executeQuery();
            // COUNT(*) always yields one row, so the unchecked next() is sufficient.
            rs.next();
            if(rs.getInt(1) > 0) result = true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#getStockDeliveryLine(long, long, long, long) */
    @Override
    public WorkOrderLine getStockDeliveryLine(long workOrderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLine wol = null;
        try {
            //get current quality grade
            QualityGrade qq = new QualityGrade(qualityGradeID); genericLoadInfo(qq);
            // get workorderLine from delivery same or higher priority product/grade
            String sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, Q.PRIORITY " +
                    " FROM WORKORDERLINE WOL, QUALITYGRADE Q " +
                    " WHERE " +
                    " WOL.WORKORDER_ID = ? " +
                    " AND WOL.PRODUCT_LINK_ID = ? " +
                    " AND WOL.SIZEDEFINITION_LINK_ID = ? " +
                    " AND WOL.REQUESTEDGRADE_ID = Q.QUALITYGRADE_ID " +
                    " AND Q.PRIORITY >= ? " +
                    " ORDER BY Q.PRIORITY ASC";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,workOrderID);
            stmt.setLong(idx++,productID);
            stmt.setLong(idx++,sizeDefinitionID);
            stmt.setInt(idx++,qq.getPriority());
            rs = stmt.executeQuery();
            if(rs.next()) {
                wol = new WorkOrderLine(); int index = 1;
                wol.setID(rs.getLong(index++));
                // Only the grade id is set; the priority column is selected but not read.
                wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return wol;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return wol;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#updateQtyFilledForActiveStock(java.util.ArrayList) */
    @Override
    public int updateQtyFilledForActiveStock(ArrayList workOrderLineIDs) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int noOfRecs = 0;
        try {
            // Each line's QUANTITYFILLED becomes the outstanding quantity (to pick minus picked)
            // summed over all listed lines' type-6 origins, not only its own. For example, one
            // line with 10 to pick and 4 picked gets 6. With no origins, NVL stores 0 instead of
            // null.
            String sqlStatement = new StringBuilder()
                    .append(" UPDATE WORKORDERLINE WOL ")
                    .append("  SET WOL.QUANTITYFILLED = ")
                    .append("  (SELECT NVL(SUM(PLLOAS.QTYTOPICK-PLLOAS.QTYPICKED), 0) ")
                    .append("      FROM PICKLISTLINEORIGINAS PLLOAS ")
                    .append("   WHERE ")
                    .append(ABSUtil.prepareConditionsForOptimizedSqlIn("PLLOAS.BASELINETABLE_LINK_ID", workOrderLineIDs))
                    .append("     AND PLLOAS.BASELINETABLE='WORKORDERLINE'")
                    .append("      AND PLLOAS.BASELINETYPE=")
                    .append(6)
                    .append("  ) ")
                    .append(" WHERE ")
                    .append(ABSUtil.prepareConditionsForOptimizedSqlIn("WOL.WORKORDERLINE_ID", workOrderLineIDs))
                    .toString();
            // No parameters are bound; the IDs are already placed in the SQL text by the condition
            // helper.
            stmt = con.prepareStatement(sqlStatement);
            noOfRecs = stmt.executeUpdate();
            if(logger.isDebugEnabled())
                logger.debug(" UPDATE WOL.QUANTITYFILLED FOR ACTIVE STOCK, rows updated = "+noOfRecs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return noOfRecs;
        }
        finally {
            DbUtils.close(stmt);
        }
        return noOfRecs;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#removeWorkOrderlineReservationsForWOL(long) */
    @Override
    public void removeWorkOrderlineReservationsForWOL(long workOrderLineID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Second statement for the per-stock-type SRG updates; it stays null until the first group
        // is read and is closed separately in the finally block.
        PreparedStatement stmtUpdate = null;
        ResultSet rs = null;
        try {
            String sqlSrg = "SELECT WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.STOCKTYPE, SUM(WOLR.QUANTITY) \n"+
                    "FROM WORKORDERLINERESERVATION WOLR \n"+
                    "WHERE WOLR.WORKORDERLINE_ID = ? \n" +
                    "GROUP BY WOLR.STOCKRESERVATIONPERGRADE_ID,WOLR.STOCKTYPE  ";
            stmt = con.prepareStatement(sqlSrg);
            stmt.setLong(1,workOrderLineID);
            rs = stmt.executeQuery();
            // for each WOLR group do update on SRG, on the NONUNIQUE, UNIQUE or UNIQUEWITHMOD column given by the stock type
            int previousType = 0;
            while(rs.next()) {
                int type = rs.getInt(2);
                if(previousType != type) {
                    String sqlQuantity = "UPDATE STOCKRESERVATIONPERGRADE SRG SET ";
                    // Type 1 maps to the non-unique column and type 2 to the unique column; every
                    // other value, including 0 or an unexpected code, falls through to the
                    // unique-with-modification column.
                    if(type == 1)
                        sqlQuantity+=" SRG.QTYNONUNIQUERESERVED = SRG.QTYNONUNIQUERESERVED - ? \n";
                    else if (type == 2)
                        sqlQuantity+=" SRG.QTYUNIQUERESERVED = SRG.QTYUNIQUERESERVED - ? \n";
                    else sqlQuantity+=" SRG.QTYUNIQUEWIITHMODIFRESERVED = SRG.QTYUNIQUEWIITHMODIFRESERVED - ? \n";
                    sqlQuantity+=" WHERE SRG.STOCKRESERVATIONPERGRADE_ID = ?  ";
                    // Closes the statement built for the previous type before a new one replaces
                    // it, so only one update statement is open at a time.
                    DbUtils.close(stmtUpdate);
                    stmtUpdate =con.prepareStatement(sqlQuantity);
                    previousType = type;
                }
                // Parameter 1 is the summed reserved quantity for this reservation and type,
                // subtracted from the chosen column; parameter 2 selects the reservation row.
                stmtUpdate.setInt(1,rs.getInt(3));
                stmtUpdate.setLong(2,rs.getLong(1));
                stmtUpdate.executeUpdate();
            }
            // The reservations are deleted only after every grade counter has been reduced,
            // because the sums are read from those same rows. If this point is not reached, the
            // delete is skipped and the reservations remain.
            DbUtils.close(rs, stmt);
            // Removes all reservations of the line in one statement, including those whose summed
            // quantity was zero.
            String sqlStatement = "DELETE FROM WORKORDERLINERESERVATION WOLR WHERE WOLR.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,workOrderLineID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        }
        finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtUpdate);
        }
    }

    /** @see IPDWorkOrderLine#getParentWONumber(long) */
    @Override
    public long getParentWONumber(long wolID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned when the line does not exist or the query fails.
        long woNumber = -1;
        try {
            sqlStatement  =
                    " select wo.workordernumber " +
                            "   from workorderline wol, workorder wo " +
                            "  where wol.workorder_id = wo.workorder_id " +
                            "    and wol.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                woNumber = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return woNumber;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return woNumber;
    }

    /** @see IPDWorkOrderLine#getParentWOID(long) */
    @Override
    public long getParentWOID(long wolID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned when the line does not exist or the query fails.
        long woID = -1;
        try {
            sqlStatement  =
                    " select wo.workorder_id " +
                            "   from workorderline wol, workorder wo " +
                            "  where wol.workorder_id = wo.workorder_id " +
                            "    and wol.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                woID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return woID;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return woID;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#findSalesEmployeeForCredit(long, long, long, long, long, int) */
    @Override
    public Employee findSalesEmployeeForCredit(long p_woID, long p_prodID, long p_sizeID, long p_fmID, long p_RegGradeID, int p_idx)
    throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long salesEmplID = -1;
        try {
            // -1 in any key means "unset", so no query is run and null is returned.
            if (p_prodID  == -1 || p_sizeID  == -1 || p_fmID  == -1 || p_RegGradeID  == -1 || p_woID  == -1)
                return null;
            sqlStatement =
                    " select wol.salesemployee"+p_idx+"_id " +
                            "         from workorderline wol " +
                            "          where wol.workorder_id = ? " +
                            "        and wol.product_link_id  = ? " +
                            "        and wol.sizedefinition_link_id = ? " +
                            "        and wol.finishingmethod_id = ? " +
                            "       and wol.requestedgrade_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,p_woID);
            stmt.setLong(2,p_prodID);
            stmt.setLong(3,p_sizeID);
            stmt.setLong(4,p_fmID);
            stmt.setLong(5,p_RegGradeID);
            rs = stmt.executeQuery();
            // When several lines match the key, only the first returned row is used.
            if (rs.next())
                salesEmplID = rs.getLong(1);
            else
                return null;
            // An id of 0 or less means no employee is assigned, and null is returned. A failed
            // load is only logged, and null is also returned.
            if (salesEmplID > 0)
                try {
                    Employee emp = new Employee(salesEmplID);
                    genericLoad(emp);
                    return emp;
                } catch (Exception ex) {
                    ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = "+salesEmplID);
                }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

}
