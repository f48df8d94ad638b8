package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data access for WORKORDERLINE rows. Every method runs on the connection held by the current
 * Transaction and closes only the statements and result sets it opens, never the connection.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    /**
     * Lists the work order lines that are back-ordered against one purchase order line and still
     * open. A line is open while QUANTITYORDERED > QUANTITYFILLED - QUANTITYCANCELLED. For
     * example, ordered 10, filled 7 and cancelled 2 gives 10 > 5, so the line is kept. The result
     * is never null: it is empty when nothing matches.
     */
    @Override
    public List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(
            long purchaseOrderLineID, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
        // The DELIVERFROM filter and its placeholder are added only for settings 2 and 3. Any
        // other value leaves one fewer parameter, so the binding below must test the same
        // condition.
        boolean checkWoDeliverFrom = (ssUpdateEddOnConfirmPO == 2
                || ssUpdateEddOnConfirmPO == 3);
        try {
            // CUSTOMER and WEAREREMPLOYMENT are outer-joined, so their columns may be NULL. The
            // column order here must match the read order in the loop below.
            String sqlStatement = "" +
                    "SELECT WOL.WORKORDERLINE_ID," + "\n" +
                    "       WOL.PREWASH," + "\n" +
                    "       P.PRODUCT_ID," + "\n" +
                    "       P.TYPEOFMERCHANDISE," + "\n" +
                    "       WO.WORKORDER_ID," + "\n" +
                    "       C.CUSTOMER_ID," + "\n" +
                    "       WE.WEAREREMPLOYMENT_ID," + "\n" +
                    "       WE.WEARER_ID," + "\n" +
                    "       WE.DISTRIBUTIONPOINT_ID," + "\n" +
                    "       (SELECT DEP.DEPARTMENT_ID" + "\n" +
                    "          FROM DISTRIBUTIONPOINT DP, DEPARTMENT DEP" + "\n" +
                    "         WHERE DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID" + "\n" +
                    "           AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID) DEPARTMENT_ID," + "\n" +
                    "       S.STOCKROOM_ID," + "\n" +
                    "       WO.BUSINESSUNIT_ID" + "\n" +
                    "  FROM PURCHASEORDERLINEDETAIL   POLD," + "\n" +
                    "       BACKORDERPURCHASEORDERWOL BOPO," + "\n" +
                    "       BACKORDEREXECUTIONWOL     BOE," + "\n" +
                    "       BACKORDERWOL              BO," + "\n" +
                    "       WORKORDERLINE             WOL," + "\n" +
                    "       PRODUCT                   P," + "\n" +
                    "       WORKORDER                 WO" + "\n" +
                    "  LEFT JOIN CUSTOMER C" + "\n" +
                    "    ON WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID" + "\n" +
                    "  LEFT JOIN WEAREREMPLOYMENT WE" + "\n" +
                    "    ON WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID," + "\n" +
                    "       STOCKROOM S, STOCKROOMSSERVICINGBU SRBU" + "\n" +
                    " WHERE POLD.PURCHASEORDERLINEDETAIL_ID = BOPO.PURCHASEORDERLINEDETAIL_ID" + "\n" +
                    "   AND BOPO.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID" + "\n" +
                    "   AND BOE.BACKORDERWOL_ID = BO.BACKORDERWOL_ID" + "\n" +
                    "   AND BO.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" + "\n" +
                    "   AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID" + "\n" +
                    "   AND WOL.WORKORDER_ID = WO.WORKORDER_ID" + "\n" +
                    "   AND WO.PROCESSINGSTOCKROOM_ID = S.STOCKROOM_ID" + "\n" +
                    "   AND WO.BUSINESSUNIT_ID = SRBU.BUSINESSUNIT_ID" + "\n" +
                    "   AND WO.PROCESSINGSTOCKROOM_ID = SRBU.STOCKROOM_ID" + "\n" +
                    "   AND WOL.QUANTITYORDERED > (WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED)" + "\n" +
                    "   AND WO.STATUS_ID <> ? " +
                    "   AND WO.STATUS_ID <> ? " +
                    "   AND WO.CUSTOMER_LINK_ID IS NOT NULL " +
                    "   AND WO.ORIGIN <> ? " +
                    "   AND WO.ORIGIN <> ? " +
                    "   AND WO.ORIGIN <> ? " +
                    (checkWoDeliverFrom ? " AND WO.DELIVERFROM = ? " : "") +
                    "   AND POLD.PURCHASEORDERLINE_ID = ? ";

            // Parameters are bound in the order their placeholders appear: two excluded statuses,
            // three excluded origins, the optional DELIVERFROM and the purchase order line.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            stmt.setInt(idx++, 8);
            stmt.setInt(idx++, 9);
            stmt.setInt(idx++, 12);

            // Setting 2 binds DELIVERFROM 2 and setting 3 binds 1. The outer test already
            // guarantees one of the two branches runs, so the placeholder count stays in step.
            if (checkWoDeliverFrom) {
                if (ssUpdateEddOnConfirmPO == 2)
                    stmt.setLong(idx++, 2L);
                else if (ssUpdateEddOnConfirmPO == 3)
                    stmt.setLong(idx++, 1L);
            }
            stmt.setLong(idx++, purchaseOrderLineID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                // Columns are read by position, so this sequence must follow the SELECT list
                // exactly.
                final WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setPrewash(rs.getInt(idx++));
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));

                long customerID = rs.getLong(idx++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing customer
                // apart from ID 0.
                if (!rs.wasNull())
                    wol.getWorkOrder().setCustomer(new Customer(customerID));

                long wemID = rs.getLong(idx++);
                // Wearer, distribution point and department are read only when a wearer employment
                // is present. Inside this block their own NULLs become IDs of 0.
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setWearerEmployment(
                            new WearerEmployment(wemID));
                    wol.getWorkOrder().getWearerEmployment().setWearer(
                            new Wearer(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().setDistributionPoint(
                            new DistributionPoint(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().getDistributionPoint()
                            .setDepartment(new Department(rs.getLong(idx++)));
                } else {
                    // Skips the three unread columns (wearer, distribution point, department) so
                    // stock room and business unit are still read from the right positions.
                    idx += 3;
                }

                long stockRoomID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setProcessingStockRoom(
                            new StockRoom(stockRoomID));

                long businessUnitID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setBusinessUnit(new BusinessUnit(businessUnitID));

                woLines.add(wol);
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return woLines;
    }

    /**
     * Lists the lines of one work order that are linked directly to a purchase order line. Only
     * lines whose EXPECTEDDATE differs from GETABSMAXDATE are returned, and two statuses are
     * excluded. All joins here are inner, so a row appears only when its customer, stock room,
     * stock-room/business-unit pairing and wearer employment all exist.
     */
    @Override
    public List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(
            long purchaseOrderLineID, long workorderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
        try {
            String sqlStatement = "" +
                    " SELECT WOL.WORKORDERLINE_ID,"
                    + "\n"
                    + "       WO.WORKORDER_ID,"
                    + "\n"
                    + "       C.CUSTOMER_ID,"
                    + "\n"
                    + "       WE.WEAREREMPLOYMENT_ID,"
                    + "\n"
                    + "       WE.WEARER_ID,"
                    + "\n"
                    + "       WE.DISTRIBUTIONPOINT_ID,"
                    + "\n"
                    + "       (SELECT DEP.DEPARTMENT_ID"
                    + "\n"
                    + "          FROM DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
                    + "\n"
                    + "         WHERE DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
                    + "\n"
                    + "           AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID) DEPARTMENT_ID,"
                    + "\n"
                    + "       S.STOCKROOM_ID,"
                    + "\n"
                    + "       WO.BUSINESSUNIT_ID"
                    + "\n"
                    + "  FROM PURCHASEORDERLINE     POL,"
                    + "\n"
                    + "       WORKORDERLINE         WOL,"
                    + "\n"
                    + "       WORKORDER             WO,"
                    + "\n"
                    + "       CUSTOMER              C,"
                    + "\n"
                    + "       STOCKROOM             S,"
                    + "\n"
                    + "       STOCKROOMSSERVICINGBU SRBU,"
                    + "\n"
                    + "       WEAREREMPLOYMENT      WE"
                    + "\n"
                    + " WHERE POL.PURCHASEORDERLINE_ID = WOL.PURCHASEORDERLINE_ID"
                    + "\n"
                    + "   AND POL.PURCHASEORDERLINE_ID = ?"
                    + "\n"
                    + "   AND WO.WORKORDER_ID = ?"
                    + "\n"
                    + "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID"
                    + "\n"
                    + "   AND WO.PROCESSINGSTOCKROOM_ID = S.STOCKROOM_ID"
                    + "\n"
                    + "   AND WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID"
                    + "\n"
                    + "   AND SRBU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID"
                    + "\n"
                    + "   AND SRBU.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID"
                    + "\n"
                    + "   AND WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID"
                    + "\n"
                    + "   AND WOL.EXPECTEDDATE <> GETABSMAXDATE"
                    + "\n"
                    + "   AND WO.STATUS_ID <> ?"
                    + "\n"
                    + "   AND WO.STATUS_ID <> ?"
                    + "\n";

            // Binding order follows the placeholders: purchase order line, work order, then the
            // two excluded statuses.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, purchaseOrderLineID);
            stmt.setLong(idx++, workorderID);
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));

            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                // Positional reads must match the SELECT list. It has no prewash or product
                // columns, unlike the method above.
                final WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));

                long customerID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setCustomer(new Customer(customerID));

                long wemID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setWearerEmployment(
                            new WearerEmployment(wemID));
                    wol.getWorkOrder().getWearerEmployment().setWearer(
                            new Wearer(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().setDistributionPoint(
                            new DistributionPoint(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().getDistributionPoint()
                            .setDepartment(new Department(rs.getLong(idx++)));
                } else {
                    // Keeps the column index aligned past wearer, distribution point and
                    // department when no wearer employment was read.
                    idx += 3;
                }

                long stockRoomID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setProcessingStockRoom(
                            new StockRoom(stockRoomID));

                long businessUnitID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setBusinessUnit(new BusinessUnit(businessUnitID));

                woLines.add(wol);
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return woLines;
    }

    /**
     * Sets both dates in one statement and stamps the row with the current time and the session
     * user.
     */
    @Override
    public void updateInternalShippingDateAndExpectedDeliveryDate(
            long workOrderLineID, Date isd, Date edd) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = ""
                    + " UPDATE WORKORDERLINE "
                    + "    SET INTERNALSHIPPINGDATE = ?, "
                    + "\t\t\t\t EXPECTEDDATE = ?, "
                    + "        TIMESTAMP = ?, "
                    + "        SYSTEMUSER_ID = ? "
                    + " WHERE WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, isd);
            stmt.setDate(2, edd);
            // The audit time comes from the application server clock, not the database.
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, getSession().getSysUserProfile().getID());
            stmt.setLong(5, workOrderLineID);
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

    /**
     * Adds to the cancelled quantity rather than replacing it. A negative quantity lowers it. The
     * statement does not check the total against the ordered quantity.
     */
    @Override
    public void updateCancelledQuantity(long workOrderLineID, int quantity)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;

        try {
            String sqlStatement = "" +
                    "UPDATE WORKORDERLINE " + "\n" +
                    "   SET WORKORDERLINE.QUANTITYCANCELLED = WORKORDERLINE.QUANTITYCANCELLED + ?, " + "\n" +
                    "       WORKORDERLINE.TIMESTAMP      = ?, " + "\n" +
                    "       WORKORDERLINE.SYSTEMUSER_ID  = ? " + "\n" +
                    " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(index++, quantity);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, workOrderLineID);
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns ordered minus cancelled for the line, for example 10 ordered and 3 cancelled gives
     * 7. It returns 0 when the line does not exist.
     */
    @Override
    public int getOrderedQuantity(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int orderedQty = 0;

        try {
            String sqlStatement = "" +
                    " select WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED " + "\n" +
                    "  from WORKORDERLINE WOL " + "\n" +
                    " where WOL.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next())
                orderedQty = rs.getInt(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return orderedQty;
    }

    /**
     * Lists the lines reached through the back-order chain from every line of one purchase order
     * header. Only work orders with origin 12 whose processing stock room is the header's stock
     * room are included.
     */
    @Override
    public List<WorkOrderLine> getReplenishmentForPOHOrderingStockroom(long pohID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
        try {
            String sqlStatement = "" +
                    "select WOL.WORKORDERLINE_ID " + "\n" +
                    "  from PURCHASEORDERHEADER       POH, " + "\n" +
                    "       PURCHASEORDERLINE         POL, " + "\n" +
                    "       PURCHASEORDERLINEDETAIL   POLD, " + "\n" +
                    "       BACKORDERPURCHASEORDERWOL BOPO, " + "\n" +
                    "       BACKORDEREXECUTIONWOL     BOE, " + "\n" +
                    "       BACKORDERWOL              BO, " + "\n" +
                    "       WORKORDERLINE             WOL, " + "\n" +
                    "       WORKORDER                 WO " + "\n" +
                    " where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + "\n" +
                    "   and POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID " + "\n" +
                    "   and POLD.PURCHASEORDERLINEDETAIL_ID = BOPO.PURCHASEORDERLINEDETAIL_ID " + "\n" +
                    "   and BOPO.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID " + "\n" +
                    "   and BOE.BACKORDERWOL_ID = BO.BACKORDERWOL_ID " + "\n" +
                    "   and BO.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID " + "\n" +
                    "   and WOL.WORKORDER_ID = WO.WORKORDER_ID " + "\n" +
                    "   and WO.PROCESSINGSTOCKROOM_ID = POH.STOCKROOM_ID " + "\n" +
                    "   and WO.ORIGIN = ? " + "\n" +
                    "   and POH.PURCHASEORDERHEADER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, 12);
            stmt.setLong(index++, pohID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                // Only the ID comes from this query; loadInfo fills in the rest of each line.
                final WorkOrderLine wol = new WorkOrderLine(rs.getLong(index++));
                loadInfo(wol);
                woLines.add(wol);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return woLines;
    }

    /**
     * Returns the first line, by lowest ID, for this work order, product and size where ordered
     * plus cancelled still exceeds the scans already recorded at this workstation. Returns null
     * when none qualifies. For example, ordered 3, cancelled 0 and 2 scans makes 3 > 2, so the
     * line qualifies. A third scan removes it.
     */
    @Override
    public WorkOrderLine getWorkOrderLineForStockroomShippingScan(
            long workOrderID, long productID, long sizeDefinitionID, long workstationID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "" +
                    "select WOL.WORKORDERLINE_ID" + "\r\n" +
                    "  from WORKORDERLINE WOL" + "\r\n" +
                    " where WOL.WORKORDER_ID = ?" + "\r\n" +
                    "   and WOL.PRODUCT_LINK_ID = ?" + "\r\n" +
                    "   and WOL.SIZEDEFINITION_LINK_ID = ?" + "\r\n" +
                    "   and (WOL.QUANTITYORDERED + WOL.QUANTITYCANCELLED >" + "\r\n" +
                    "       (select count(*)" + "\r\n" +
                    "           from STOCKROOMSHIPPINGSCAN SSS" + "\r\n" +
                    "          where SSS.WORKSTATION_ID = ?" + "\r\n" +
                    "            and SSS.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID))" + "\r\n" +
                    " order by WOL.WORKORDERLINE_ID";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefinitionID);
            stmt.setLong(4, workstationID);

            rs = stmt.executeQuery();

            // No qualifying line means every matching line already has enough scans at this
            // workstation.
            if (!rs.next()) {
                return null;
            }

            // Only the ID is set on the returned line.
            return new WorkOrderLine(rs.getLong(1));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the exception handler returns instead of throwing.
        return null;
    }

    /**
     * Sets only EXPECTEDDATE. Unlike updateInternalShippingDateAndExpectedDeliveryDate, it leaves
     * TIMESTAMP and SYSTEMUSER_ID as they were.
     */
    @Override
    public void updateExpectedDate(long workOrderLineID, Date defaultDeliveryDate)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE WORKORDERLINE SET WORKORDERLINE.EXPECTEDDATE = ? WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, defaultDeliveryDate);
            stmt.setLong(2, workOrderLineID);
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

    /**
     * Sets only INTERNALSHIPPINGDATE, leaving TIMESTAMP and SYSTEMUSER_ID untouched. The parameter
     * name does not change which column is written.
     */
    @Override
    public void updateInternalShippingDate(long workOrderLineID, Date defaultDeliveryDate)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE WORKORDERLINE SET WORKORDERLINE.INTERNALSHIPPINGDATE = ? WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, defaultDeliveryDate);
            stmt.setLong(2, workOrderLineID);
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
