package obvatia.dal.garment;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#getMaxReplenishmentSeq(long)
     */
    @Override
    public int getMaxReplenishmentSeq(long workOrderID) throws ServerArchipelException {
        // MAX over no matching rows still returns one row holding NULL, and getInt reads that NULL
        // as 0. A work order without lines therefore yields 0, not an empty result.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement
            = " SELECT MAX(A.REPLENISHMENTSEQUENCENUMBER) "
            + " FROM WORKORDERLINE A "
            + " WHERE A.WORKORDER_ID = ? ";

        int replSeq = 0;

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                replSeq = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return replSeq;
    }

    /**
     * Returns the highest POL sequence among lines sharing this line's work order, product, size,
     * requested grade, reason code and code-uniquely flag. It returns 0 when no such line exists,
     * because the MAX of no rows is NULL and getInt reads that as 0.
     */
    public int getMaxPolSeq(WorkOrderLine wol) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement
                = " SELECT MAX(WOL.POLSEQUENCENUMBER)\r\n"
                + "  FROM WORKORDERLINE WOL\r\n"
                + " WHERE WOL.WORKORDER_ID = ?\r\n"
                + "   AND WOL.PRODUCT_LINK_ID = ?\r\n"
                + "   AND WOL.SIZEDEFINITION_LINK_ID = ?\r\n"
                + "   AND WOL.REQUESTEDGRADE_ID = ?\r\n"
                + "   AND WOL.REASONCODE_ID = ?\r\n"
                + "   AND WOL.CODEUNIQUELY = ? ";

        int replSeq = 0;

        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Product, size definition, requested grade and reason code must all be set on the
            // line, since their IDs are read here to fill the parameters.
            stmt.setLong(index++, wol.getWorkOrder().getID());
            stmt.setLong(index++, wol.getProduct().getID());
            stmt.setLong(index++, wol.getSizeDefinition().getID());
            stmt.setLong(index++, wol.getRequestedGrade().getID());
            stmt.setLong(index++, wol.getReasonCode().getID());
            // The flag is stored as "Y"/"N", so the boolean is mapped to the same letters to
            // match.
            stmt.setString(index++, wol.isCodeUniquely() ? "Y" : "N");
            rs = stmt.executeQuery();
            if (rs.next()) {
                replSeq = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return replSeq;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#loadWOLForReplenishment(long, long, long)
     */
    @Override
    public WorkOrderLine loadWOLForReplenishment(long workOrderID, long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoad = null;
        ResultSet rs = null;
        WorkOrderLine workorderline = null;
        // Lines already tied to a backorder requisition or a backorder purchase order through
        // their backorder execution are excluded. The descending sort puts the line with the
        // highest replenishment sequence first.
        String sqlStatement
            = "SELECT A.WORKORDERLINE_ID, A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.REQUESTEDGRADE_ID, "
            + " A.QUANTITYORDERED, A.QUANTITYFILLED, A.QUANTITYCANCELLED, A.REPLENISHMENTSEQUENCENUMBER, "
            + " A.SYSTEMUSER_ID, A.TIMESTAMP "
            + " FROM WORKORDERLINE A "
            + " WHERE NOT EXISTS\n"
            + " (SELECT 1\n"
            + "          FROM BACKORDERREQUISITIONWOL BR,\n"
            + "               BACKORDEREXECUTIONWOL   BOE,\n"
            + "               BACKORDERWOL            BW\n"
            + "         WHERE BR.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\r\n"
            + "           AND BOE.BACKORDERWOL_ID = BW.BACKORDERWOL_ID\n"
            + "           AND BW.WORKORDERLINE_ID = A.WORKORDERLINE_ID)\n"
            + "   AND NOT EXISTS\n"
            + " (SELECT 1\n"
            + "          FROM BACKORDERPURCHASEORDERWOL BP,\n"
            + "               BACKORDEREXECUTIONWOL     BOE,\n"
            + "               BACKORDERWOL              BW\n"
            + "         WHERE BP.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\n"
            + "           AND BOE.BACKORDERWOL_ID = BW.BACKORDERWOL_ID\n"
            + "           AND BW.WORKORDERLINE_ID = A.WORKORDERLINE_ID)\n"
            + " AND A.PRODUCT_LINK_ID = ? "
            + " AND A.SIZEDEFINITION_LINK_ID = ? "
            + " AND A.WORKORDER_ID = ? "
            + "\tORDER BY A.REPLENISHMENTSEQUENCENUMBER DESC";
        try {
            stmtLoad = con.prepareStatement(sqlStatement);
            // The bind order must follow the placeholders: product, size, then work order.
            int i = 1;
            stmtLoad.setLong(i++, productID);
            stmtLoad.setLong(i++, sizeID);
            stmtLoad.setLong(i++, workOrderID);
            rs = stmtLoad.executeQuery();
            // Only the first row is read, so the result is the remaining line with the highest
            // replenishment sequence. It is null when none is left.
            if (rs.next()) {
                int idx = 1;
                long workOrderLineID = rs.getLong(idx++);

                workorderline = new WorkOrderLine(workOrderLineID);
                workorderline.setProduct(new Product(rs.getLong(idx++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
                workorderline.setQuantityOrdered(rs.getInt(idx++));
                workorderline.setQuantityFilled(rs.getInt(idx++));
                workorderline.setQuantityCancelled(rs.getInt(idx++));
                workorderline.setReplenishmentSequenceNumber(rs.getInt(idx++));
                workorderline.setSystemUserID(rs.getLong(idx++));
                workorderline.setTimestamp(rs.getTimestamp(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoad != null) {
                    stmtLoad.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workorderline;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#updateQuantityOrdered(long, int)
     */
    @Override
    public void updateQuantityOrdered(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement
                = " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYORDERED = WORKORDERLINE.QUANTITYORDERED + ?, "
                + " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? "
                + " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, quantity);
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, getSession().getSysUserProfile().getID());
            stmt.setLong(4, workOrderLineID);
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

    @Override
    public boolean createWorkOrderLineModifications(long woID,
            long wolID, long modification1ID, long modification2ID, long modification3ID) throws ServerArchipelException {
        // Stays true unless an exception is thrown. In that case the error is passed to the
        // handler and false is returned instead of being rethrown.
        boolean result = true;
        try {
            ArrayList modifications = new ArrayList();
            // An ID of zero or below means the slot is empty. Each slot's position becomes the
            // sequence number of its modification.
            if (modification1ID > 0) {
                WorkOrderLineModification wolm = new WorkOrderLineModification(modification1ID);
                wolm.setSequenceNumber((short) 1);
                modifications.add(wolm);
            }
            if (modification2ID > 0) {
                WorkOrderLineModification wolm = new WorkOrderLineModification(modification2ID);
                wolm.setSequenceNumber((short) 2);
                // The duplicate check relies on WorkOrderLineModification equality. With IDs (5,
                // 5, 7), only 5 at sequence 1 and 7 at sequence 3 are stored, so a repeated ID
                // keeps its earliest slot.
                if (!modifications.contains(wolm)) {
                    modifications.add(wolm);
                }
            }
            if (modification3ID > 0) {
                WorkOrderLineModification wolm = new WorkOrderLineModification(modification3ID);
                wolm.setSequenceNumber((short) 3);
                if (!modifications.contains(wolm)) {
                    modifications.add(wolm);
                }
            }
            // Nothing is stored when all three IDs are zero or below.
            if (modifications.size() > 0) {
                storeAllModifications(wolID, modifications);
            }
        } catch (Exception ex) {
            result = false;
            ExceptionHandlerServer.handle(ex, " ");
        }
        return result;
    }

    @Override
    public WorkOrderLine createWOLForInternalPO(long woID, long prodID, long sizeID, long fmID,
            long reqGradeID, long reasonCodeID, String uniqueItem,
            int qrtOrdered, String instructions, int prewash) throws ServerArchipelException {
        WorkOrderLine wol = new WorkOrderLine();
        wol.setWorkOrder(new WorkOrder(woID));
        wol.setProduct(new Product(prodID));
        wol.setSizeDefinition(new SizeDefinition(sizeID));
        wol.setFinishingMethod(new FinishingMethod(fmID));
        wol.setRequestedGrade(new QualityGrade(reqGradeID));
        // A reason code ID of -1 means the line has no reason code.
        if (reasonCodeID != -1) {
            wol.setReasonCode(new ReasonCode(reasonCodeID));
        }
        // uniqueItem must not be null. Only exactly "Y" counts as true.
        wol.setCodeUniquely(uniqueItem.equals("Y"));
        // The completion date starts at the application's maximum date. It is reset to the actual
        // date once the line is fully filled or cancelled in
        // updateQuantityFilledAndCompletionDate.
        wol.setCompletionDate(ABSUtil.getABSMaxDate());
        wol.setQuantityOrdered(qrtOrdered);
        wol.setInstructions(instructions);
        wol.setPrewash(prewash);
        // The next POL sequence continues the numbering of the group of lines sharing these
        // attributes. The first line of a group gets 1, since the max of an empty group reads as
        // 0.
        int maxPolSeq = this.getMaxPolSeq(wol);
        wol.setPolSequenceNumber(maxPolSeq + 1);
        // The line is inserted before the method returns. The ID produced by create is copied onto
        // the returned object.
        wol.setID(create(wol));
        return wol;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#getWorkOrderLineForPOL(long, long, long, obvatia.bl.garment.PurchaseOrderLine)
     */
    @Override
    public WorkOrderLine getWorkOrderLineForPOL(long workOrderID,
            long finMethodID, long reasonCodeID, PurchaseOrderLine pol)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoad = null;
        ResultSet rs = null;
        WorkOrderLine workorderline = null;
        // The search covers only ordinary lines, excluding those tied to a rental quantity
        // adjustment and those carrying a replenishment sequence.
        StringBuffer sqlStatement = new StringBuffer(
                "SELECT WOL.WORKORDERLINE_ID, WOL.QUANTITYORDERED \n"
                + "  FROM WORKORDERLINE WOL \n"
                + " WHERE WOL.WORKORDER_ID = ? \n"
                + "   AND WOL.PRODUCT_LINK_ID = ? \n"
                + "   AND WOL.SIZEDEFINITION_LINK_ID = ? \n"
                + "   AND WOL.FINISHINGMETHOD_ID = ? \n"
                + "   AND WOL.REQUESTEDGRADE_ID = ? \n"
                + "   AND WOL.REASONCODE_ID = ? \n"
                + "   AND WOL.CODEUNIQUELY = ? \n"
                + "   AND WOL.PREWASH = ? \n"
                + "   AND WOL.RENTALQTYADJUSTMENT_ID IS NULL \n"
                + "   AND WOL.REPLENISHMENTSEQUENCENUMBER IS NULL \n");

        // When the order line has no modifications, the work order line must have no modification
        // rows at all.
        if (pol.getModification1() == null
                && pol.getModification2() == null
                && pol.getModification3() == null) {
            sqlStatement.append(" AND NOT EXISTS (SELECT 1 \n"
                    + "             FROM WORKORDERLINEMODIFICATION WOLM \n"
                    + "            WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID) \n");
        } else {
            // Each modification the order line has must sit at the same sequence slot on the work
            // order line. Slots left empty on the order line are not checked.
            if (pol.getModification1() != null) {
                sqlStatement.append(" AND EXISTS (SELECT 1 \n"
                        + "           FROM WORKORDERLINEMODIFICATION WOLM \n"
                        + "          WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"
                        + "            AND WOLM.MODIFICATION_ID = ? \n"
                        + "            AND WOLM.SEQUENCENUMBER = 1) \n");
            }
            if (pol.getModification2() != null) {
                sqlStatement.append(" AND EXISTS (SELECT 1 \n"
                        + "           FROM WORKORDERLINEMODIFICATION WOLM \n"
                        + "          WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"
                        + "            AND WOLM.MODIFICATION_ID = ? \n"
                        + "            AND WOLM.SEQUENCENUMBER = 2) \n");
            }
            if (pol.getModification3() != null) {
                sqlStatement.append(" AND EXISTS (SELECT 1 \n"
                        + "           FROM WORKORDERLINEMODIFICATION WOLM \n"
                        + "          WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"
                        + "            AND WOLM.MODIFICATION_ID = ? \n"
                        + "            AND WOLM.SEQUENCENUMBER = 3) \n");
            }
        }


        try {
            stmtLoad = con.prepareStatement(sqlStatement.toString());
            // Parameters are bound in the same order as the clauses were appended. The
            // modification IDs therefore come last, in slot order, and only for slots that are
            // set.
            int index = 1;
            stmtLoad.setLong(index++, workOrderID);
            stmtLoad.setLong(index++, pol.getProduct().getID());
            stmtLoad.setLong(index++, pol.getSizeDefinition().getID());
            stmtLoad.setLong(index++, finMethodID);
            stmtLoad.setLong(index++, pol.getQualityGrade().getID());
            stmtLoad.setLong(index++, reasonCodeID);
            stmtLoad.setString(index++, pol.isUniqueitem() ? "Y" : "N");
            stmtLoad.setInt(index++, pol.getPrewashBySupplier());
            if(pol.getModification1() != null){
                stmtLoad.setLong(index++, pol.getModification1().getID());
            }
            if(pol.getModification2() != null){
                stmtLoad.setLong(index++, pol.getModification2().getID());
            }
            if(pol.getModification3() != null){
                stmtLoad.setLong(index++, pol.getModification3().getID());
            }
            rs = stmtLoad.executeQuery();
            // Only the first matching row is used, and only its ID and ordered quantity are
            // loaded. The result is null when no line matches.
            if (rs.next()) {
                int idx = 1;
                long workOrderLineID = rs.getLong(idx++);

                workorderline = new WorkOrderLine(workOrderLineID);
                workorderline.setQuantityOrdered(rs.getInt(idx));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoad);
        }
        return workorderline;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#updateQuantityFilledAndCompletionDate(long, int)
     */
    @Override
    public void updateQuantityFilledAndCompletionDate(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // The quantity is bound twice. The CASE expression sees the quantity filled as it was
            // before this update, so the new quantity must be subtracted again. For example, with
            // 10 ordered, 6 filled, 1 cancelled and quantity 3, the result is 10 - 6 - 3 - 1 = 0,
            // so the completion date becomes sysdate. Otherwise the existing completion date is
            // kept.
            String sqlStatement
                    = "update workorderline wol\r\n"
                    + "   set wol.quantityfilled = wol.quantityfilled + ?,\r\n"
                    + "       wol.completiondate = case\r\n"
                    + "                              when wol.quantityordered - wol.quantityfilled - ? -\r\n"
                    + "                                   wol.quantitycancelled <= 0 then\r\n"
                    + "                               sysdate\r\n"
                    + "                              else\r\n"
                    + "                               wol.completiondate\r\n"
                    + "                            end,\r\n"
                    + "       wol.systemuser_id  = ?,\r\n"
                    + "       wol.timestamp      = ? \r\n"
                    + " where wol.workorderline_id = ? ";

            // The completion date comes from the database clock (sysdate), while the timestamp
            // below comes from the application server's clock.
            stmt = con.prepareStatement(sqlStatement);
            // The bind order must follow the placeholders: quantity for the increment, quantity
            // for the CASE, user, timestamp, then line ID.
            int index = 1;
            stmt.setInt(index++, quantity);
            stmt.setInt(index++, quantity);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, workOrderLineID);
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

    @Override
    public void updateExpectedDateForAdvancedPurchasing(
            long workOrderLineID,
            Date expectedDeliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement
                    = " UPDATE WORKORDERLINE WOL \n"
                    + "   SET WOL.EXPECTEDDATE = ?, WOL.TIMESTAMP = ?, WOL.SYSTEMUSER_ID = ? \n"
                    + " WHERE WOL.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The expected date is written as given, and a null date is bound as SQL NULL.
            stmt.setDate(index++, expectedDeliveryDate);
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, workOrderLineID);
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
}
