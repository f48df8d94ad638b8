package obvatia.dal.garment;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    private IPDFinishingMethod pdFinishingMethod;

    private IPDReasonCode pdReasonCode;

    private IPDQualityGrade pdQualityGrade;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    public void updateWOLPurchaseOrderLine(long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;

        try {
            // One timestamp is shared by both inserts so the two link tables carry the same
            // creation time.
            Timestamp today = new java.sql.Timestamp(System.currentTimeMillis());

            // Copies every work order line requirement of the purchase request onto the purchase
            // order line in one statement. All requested stock goes to qtyorderedstock and direct
            // issue is 0; a request with no linked lines inserts nothing.
            sqlStatement = "insert into workorderlinepurchordline(workorderlinepurchordline_id, workorderline_id, purchaseorderline_id, " +
                    "qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) " +
                    "  (select seq_workorderlinepurchordline.nextval, " +
                    "          wolpr.workorderline_id, " +
                    "          ?, " +
                    "          wolpr.requestedstock, " +
                    "          0, " +
                    "          ?, " +
                    "          ? " +
                    "     from workorderlinepurchreq wolpr " +
                    "    where wolpr.purchaserequest_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, purchaseOrderLineID);
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, today);
            stmt.setLong(4, purchaseRequestID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // Emblem requirements are copied the same way, but direct issue is stored as null
            // instead of 0.
            sqlStatement = "insert into workorderlineemblempoline(workorderlineemblempoline_id, workorderlineemblem_id, purchaseorderline_id, " +
                    "qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) " +
                    "  (select seq_workorderlineemblempoline.nextval, " +
                    "          wolepr.workorderlineemblem_id, " +
                    "          ?, " +
                    "          wolepr.requestedstock, " +
                    "          ?, " +
                    "          ?, " +
                    "          ? " +
                    "     from workorderlineembpurchreq wolepr " +
                    "    where wolepr.purchaserequest_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, purchaseOrderLineID);
            stmt.setNull(2, Types.NUMERIC);
            stmt.setLong(3, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(4, today);
            stmt.setLong(5, purchaseRequestID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    public boolean existsUniqueWorkOrderLineForPR(long purchaseRequestID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // True as soon as any uniquely coded work order line is linked to the request; a
            // request with no such line, or a failed query, gives false.
            sqlStatement = "select count(1) " +
                    "from workorderlinepurchreq wolpr, " +
                    "workorderline wol " +
                    "where wolpr.workorderline_id = wol.workorderline_id " +
                    "and wol.codeuniquely = 'Y' " +
                    "and wolpr.purchaserequest_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, purchaseRequestID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                int i = rs.getInt(1);
                if (i > 0) {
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

    public int getDifferenceToPickForWorkOrderLine(long workOrderLineID, int stockType, long qgId, long srpgId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        int toBePicked = 0;

        try {
            // Remaining quantity to pick is the view quantity minus what open pick lists still
            // expect to issue. For example, 100 ordered with one open line of 30 to pick, 10
            // issued and 5 cancelled gives 100 - 15 = 85. The result can be negative if pick lists
            // ask for more than the view quantity.
            sqlStatement = "select t.QUANTITY - " +
                    "       (select nvl(sum(plo.qtytopick - plo.qtyissued - plo.qtycancelled - plo.qtycancelledpl), 0) " +
                    "          from picklist pl, picklistline pll, picklistlineorigin plo " +
                    "         where pll.picklist_id = pl.picklist_id " +
                    "           and plo.picklistline_id = pll.picklistline_id " +
                    "           and plo.baselinetype = t.origin " +
                    "           and plo.baselinetable = ? " +
                    "           and plo.baselinetable_link_id = t.workorderline_id " +
                    "           and pl.status_id in (select s.status_id from status s where s.statustype = ? and s.code not in (?, ?)) " +
                    "           and pll.stocktype = t.STOCKTYPE " +
                    "           and pll.stockreservationpergrade_id = t.STOCKRESERVATIONPERGRADE_ID) " +
                    "  from v_createpicklist t " +
                    " where t.workorderline_id = ? " +
                    " and t.STOCKTYPE = ? "
                    + " and t.QUALITYGRADE_ID = ? "
                    + " and t.STOCKRESERVATIONPERGRADE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, "WORKORDERLINE");
            stmt.setString(index++, "PL");
            // Pick lists whose status code is 40 or 60 under the PL status type are left out of
            // the outstanding sum; every other pick list status counts.
            stmt.setString(index++, "40");
            stmt.setString(index++, "60");
            stmt.setLong(index++, workOrderLineID);
            stmt.setInt(index++, stockType);
            stmt.setLong(index++, qgId);
            stmt.setLong(index++, srpgId);

            rs = stmt.executeQuery();
            if (rs.next()) {
                // With no matching view row the method returns 0, the same as a fully picked line.
                toBePicked = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return toBePicked;
    }

    public ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Long> result = null;

        try {
            // "0 = 0" lets each criteria clause be appended with a leading AND whether or not it
            // is the first.
            sqlStatement = "SELECT WORKORDERLINE_ID\n" +
                    "  FROM WORKORDERLINE A\n" +
                    " WHERE 0 = 0 ";

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Bind variables are set only when a where clause was built, keeping placeholders and
            // bindings in step.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            result = new ArrayList<Long>();
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Stays null if the query fails, but is an empty list when no rows match.
        return result;
    }

    private void updateWorkOrderLineExecutedBy(long workOrderlineID) throws ServerArchipelException {
        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            int execBy = 1;//giving 1 as default

            String sqlExec =
                    "(select nvl(max(m.executedby), 1) " +
                            "   from workorderlinemodification wolm, modification m " +
                            "   where  wolm.workorderline_id =   " + workOrderlineID +
                            "   and m.modification_id = wolm.modification_id) " +

                            " union ( " +
                            " select decode ( ps.executedby, 0 , greatest (sd.executedby, 1), " +
                            " ps.executedby ) " +

                            " from workorderline wol, productsize ps, sizedefinition sd " +
                            " where wol.product_link_id=ps.product_id " +
                            " and ps.sizedefinition_id=wol.sizedefinition_link_id " +
                            "  and ps.sizedefinition_id=sd.sizedefinition_id " +
                            " and wol.workorderline_id =   " + workOrderlineID +
                            " ) order by 1 desc ";


            // A null or non-numeric result falls back to 1, so executedby is never written as null
            // by this method.
            execBy = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlExec), 1);

            sqlStatement = " update workorderline wolupd " +
                    "   set wolupd.executedby = ? " +
                    " where wolupd.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, execBy);
            stmt.setLong(2, workOrderlineID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    public boolean linkedToPurchReqOrPurchOrder(long woID, long wolID, boolean checkPRLink, boolean checkPOLink, boolean checkBoth) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The first pass checks the direct link columns on workorderline; nvl maps missing
            // links to 0 so max is 0 only when no line is linked. A negative woID or wolID drops
            // that filter, so passing both negative checks every work order line.
            sqlStatement = "select max(nvl(wol.purchaseorderline_id, 0)), " +
                    " max(nvl(wol.purchaserequest_id, 0)) " +
                    " from workorderline wol, workorder wo " +
                    " where wo.workorder_id = wol.workorder_id "
                    + (woID >= 0L ? " and wo.workorder_id = ? " : "")
                    + (wolID >= 0L ? " and wol.workorderline_id = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            // Bind positions follow the filters that were actually appended, so the index only
            // advances for non-negative IDs.
            int i = 1;
            if (woID >= 0L) {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0L) {
                stmt.setLong(i++, wolID);
            }
            rs = stmt.executeQuery();

            if (rs.next()) {
                // With checkBoth set, both a purchase order link and a purchase request link are
                // needed, and the other two flags are ignored.
                if (checkBoth) {
                    if (rs.getLong(1) != 0 && rs.getLong(2) != 0) {
                        return true;
                    }
                } else if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0)) {
                    return true;
                }
            }

            // Closed by hand here because stmt and rs are reused; only the last pair is closed in
            // finally.
            rs.close();
            stmt.close();

            // The second pass checks the link tables, one row per work order line. Only the first
            // row returned is evaluated, so with several lines the answer depends on row order.
            sqlStatement = "select (select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), " +
                    " (select count(1) from workorderlinepurchreq wolpr where wolpr.workorderline_id = wol.workorderline_id) " +
                    " from workorderline wol, workorder wo " +
                    " where wo.workorder_id = wol.workorder_id "
                    + (woID >= 0L ? " and wo.workorder_id = ? " : "")
                    + (wolID >= 0L ? " and wol.workorderline_id = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            i = 1;
            if (woID >= 0L) {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0L) {
                stmt.setLong(i++, wolID);
            }
            rs = stmt.executeQuery();

            if (rs.next()) {
                if (checkBoth) {
                    if (rs.getLong(1) != 0 && rs.getLong(2) != 0) {
                        return true;
                    }
                } else if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0)) {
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

    public WorkOrderLine getWOLForCancelPO(long workOrderID, long productID, long sizeDefinitionID, boolean codeUniquely, long qualityGradeID) throws ServerArchipelException {


        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        WorkOrderLine wol = null;

        try {
            // Only a line whose reason code equals the work order's reason code qualifies, which
            // leaves out lines created with another reason code. Only the first matching row is
            // returned, and null means none was found.
            sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, WOL.QUANTITYORDERED, WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED " +
                    " FROM WORKORDERLINE WOL, WORKORDER WO " +
                    " WHERE " +
                    " WOL.WORKORDER_ID = ? " +
                    " AND WOL.PRODUCT_LINK_ID = ? " +
                    " AND WOL.SIZEDEFINITION_LINK_ID = ? " +
                    " AND WOL.REASONCODE_ID = WO.REASONCODE_ID " +
                    " AND WOL.WORKORDER_ID=WO.WORKORDER_ID " +
                    " AND WOL.CODEUNIQUELY =? " +
                    " AND WOL.REQUESTEDGRADE_ID = ?\t";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            // The flag is stored as 'Y' or 'N' in CODEUNIQUELY.
            stmt.setString(idx++, codeUniquely ? "Y" : "N");
            stmt.setLong(idx++, qualityGradeID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                wol = new WorkOrderLine();
                int index = 1;
                wol.setID(rs.getLong(index++));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                wol.setQuantityOrdered(rs.getInt(index++));
                wol.setQuantityFilled(rs.getInt(index++));
                wol.setQuantityCancelled(rs.getInt(index++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return wol;
    }

    public long getProcessingBusinessUnitForWOL(long workOrderLineID) throws ServerArchipelException {


        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long buID = -1L;

        try {
            // The internal processing business unit wins when set; otherwise the process business
            // unit of the customer activity for the product's group is used. -1 means no customer
            // activity matched.
            sqlStatement = " SELECT NVL(CA.INTERNALPROCESSINGBU_ID, CA.PROCESSBUSINESSUNIT_ID) " +
                    " FROM WORKORDERLINE WOL, WORKORDER WO, CUSTOMER C, PRODUCT P, " +
                    "      PRODUCTGROUP PG, ACTIVITY A, CUSTOMERACTIVITIES CA " +
                    " WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID " +
                    " AND WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
                    " AND C.CUSTOMER_ID = CA.CUSTOMER_ID " +
                    " AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID " +
                    " AND P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID " +
                    " AND PG.ACTIVITY_ID = A.ACTIVITY_ID " +
                    " AND A.ACTIVITY_ID = CA.ACTIVITY_ID " +
                    " AND WOL.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                buID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return buID;
    }

    /**
     * Prewash comes from the customer's product list when a customer is given and the
     * PREWASHFORGARMENTS setting is non-zero or used as default. Without a customer list entry,
     * the product's ALLOWPREWASH is used, or 0 if that is missing. With a customer but the setting
     * off and not default, the result is always 0.
     */
    public int calculateWOLPrewash(long woOrigin, Date wolExpectedDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        int wolPrewash = 0;
        int productPrewash = 0;

        int prewashForGarments = AppServer.getIntSettingValue("PREWASHFORGARMENTS");
        boolean isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(getSession().getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
        ProductListPerCustomer plpc = null;

        if (customerID > 0L) {
            if (prewashForGarments != 0 || isPrewashForGarmentsDefault) {
                try {
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(wolExpectedDate, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true);

                    if (plpc != null) {
                        wolPrewash = plpc.getAllowPreWash();
                    } else {
                        productPrewash =
                                ABSUtil.toInt(HelperService.getObjectByCode("PRODUCT", "ALLOWPREWASH", 1, new String[]{"PRODUCT_ID"}, new Long[]{productID}), 0);

                        wolPrewash = productPrewash;
                    }
                } catch (ServerArchipelException e) {
                    // A lookup failure is only logged, and the method then returns whatever
                    // prewash value had been reached, normally 0.
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
            }
        } else {
            productPrewash =
                    ABSUtil.toInt(HelperService.getObjectByCode("PRODUCT", "ALLOWPREWASH", 1, new String[]{"PRODUCT_ID"}, new Long[]{productID}), 0);

            wolPrewash = productPrewash;
        }

        return wolPrewash;
    }

    public long getBackOrderQtyForWOL(long wolID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        long backOrderQty = 0;

        try {
            // SUM over no rows is null, which getLong reads as 0, so a line without back orders
            // reports 0.
            sqlStatement = "SELECT SUM(bo.quantity) FROM backorderwol bo WHERE bo.workorderline_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                backOrderQty = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return backOrderQty;
    }

    public boolean isWOLLinkedToPurchaseRequisition(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean linked = false;

        try {
            // Counts back orders of the line that went through an execution row and then a
            // requisition row; a back order without both is not treated as linked.
            sqlStatement = " SELECT COUNT(1) \n" +
                    "  FROM BACKORDERWOL            BO, \n" +
                    "       BACKORDEREXECUTIONWOL   BOE, \n" +
                    "       BACKORDERREQUISITIONWOL BOR \n" +
                    " WHERE BO.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
                    "   AND BOE.BACKORDEREXECUTIONWOL_ID = BOR.BACKORDEREXECUTIONWOL_ID \n" +
                    "   AND BO.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    linked = true;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return linked;
    }

    public WorkOrderLine createWOLReplenishmentForPurchaseRequisition(PurchaseRequisition pr, WorkOrder wo, int qtyAdjustment, long replenishmentFinMethodID) throws ServerArchipelException {
        WorkOrderLine wol = null;

        try {

            // The new line takes product, size and grade from the requisition, and its reason code
            // from the work order, with the quantity given as the adjustment.
            wol = new WorkOrderLine();
            wol.setProduct(pr.getProduct());
            wol.setSizeDefinition(pr.getSizeDefinition());
            wol.setRequestedGrade(pr.getRequestedGrade());
            wol.setFinishingMethod(new FinishingMethod(replenishmentFinMethodID));
            wol.setQuantityOrdered(qtyAdjustment);
            wol.setReasonCode(wo.getReasonCode());
            wol.setWorkOrder(wo);
            // The sequence is the current maximum for the work order plus one. Two concurrent
            // creations inside the same work order could read the same maximum.
            int replenishmentSeq = getMaxReplenishmentSeq(wol.getWorkOrder().getID());
            wol.setReplenishmentSequenceNumber(replenishmentSeq + 1);

            // The generated ID is set back on the object; on failure the returned line has no
            // stored ID.
            wol.setID(this.create(wol));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        return wol;
    }

    public WorkOrderLine createWOLForReplenishment(WorkOrderLine wol) throws ServerArchipelException {
        try {

            // The caller's line is changed in place: grade, finishing method, reason code and
            // sequence are overwritten with the replenishment defaults before it is stored.
            long reasonCodeID = pdReasonCode.getReasonCodeIDForStockReplenishment();
            long replenishmentFinMethodID = pdFinishingMethod.getFinishingMethodIDForStockReplenishment();
            // The high priority quality grade is used as the requested grade for every
            // replenishment line.
            QualityGrade gradeNew = pdQualityGrade.getQualityGradeForHighPriority(true, false);

            int replenishmentSeq = getMaxReplenishmentSeq(wol.getWorkOrder().getID());

            wol.setRequestedGrade(gradeNew);
            wol.setFinishingMethod(new FinishingMethod(replenishmentFinMethodID));
            wol.setReplenishmentSequenceNumber(replenishmentSeq + 1);
            wol.setReasonCode(new ReasonCode(reasonCodeID));

            wol.setID(this.create(wol));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        return wol;
    }

}
