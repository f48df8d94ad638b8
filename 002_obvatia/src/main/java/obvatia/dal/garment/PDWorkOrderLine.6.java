package obvatia.dal.garment;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Work order line data access: reservation lookups, priority checks and
 * bulk updates.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    private IPDCustomer pdCustomer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProductSize pdProductSize;

    @Override
    public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated,
                                                     long customerID, boolean storeNonUniquePerLocation,
                                                     long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtPLPC = null;
        ResultSet rs = null;
        ResultSet rsPLPC = null;
        ArrayList al = new ArrayList();
        boolean plpcCustomerRelated = false;
        boolean hasPSPOOS = false;

        // True when PSPOOS module has been bought
        try {
            // A failing module check is handled and treated as the module not being present, so no
            // OOS filter is added.
            hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        try {

            // The star size is the fallback size for the product list lookup below.
            long starSizeID = pdSizeDefinition.getSizeStarID();
            long standardSizeID = -1;

            boolean allowAlternativeSizes = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");

            if (allowAlternativeSizes) {
                // Resolved only when alternative sizes are allowed; it stays -1 otherwise or when
                // no standard size is found.
                ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(productID, sizeID);
                if (standardSize != null)
                    standardSizeID = standardSize.getID();
            }

            AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");

            // customerrelated: T -> only reservations linked to the owner are found
            // F -> both stock linked to the owner and non-owned items are found

            // Rows for the exact size come first (prio 1), rows for the star size second (prio 2);
            // only the first row is used
            stmtPLPC = con.prepareStatement(
                    "select plpc.customerrelated, 1 as prio_size " +
                            "\tfrom productlistpercustomer plpc, workorderline wol  \n" +
                            "\twhere plpc.customer_id = ? and \n" +
                            "\t\t\t\tplpc.product_id = wol.product_link_id and \n" +
                            "\t\t\t\tplpc.sizedefinition_id = wol.sizedefinition_link_id and \n" +
                            "\t\t\t\tplpc.finishingmethod_id = wol.finishingmethod_id and \n" +
                            "\t\t\t\twol.workorderline_id = ? and \n" +
                            "\t\t\t\t? between plpc.dateactive and plpc.dateinactive " +
                            "UNION " +
                            "select plpc.customerrelated, 2 as prio_size " +
                            " from productlistpercustomer plpc, workorderline wol  \n" +
                            " where plpc.customer_id = ? and \n" +
                            "       plpc.product_id = wol.product_link_id and \n" +
                            "       plpc.sizedefinition_id = ? and \n" +
                            "       plpc.finishingmethod_id = wol.finishingmethod_id and \n" +
                            "       wol.workorderline_id = ? and \n" +
                            "       ? between plpc.dateactive and plpc.dateinactive " +
                            "ORDER BY prio_size");

            int indexPLPC = 1;
            // Seven parameters across both UNION branches; the current date is bound twice because
            // each branch checks its own active period.
            stmtPLPC.setLong(indexPLPC++, customerID);
            stmtPLPC.setLong(indexPLPC++, workOrderLineID);
            stmtPLPC.setDate(indexPLPC++, new Date(System.currentTimeMillis()));
            stmtPLPC.setLong(indexPLPC++, customerID);
            stmtPLPC.setLong(indexPLPC++, starSizeID);
            stmtPLPC.setLong(indexPLPC++, workOrderLineID);
            stmtPLPC.setDate(indexPLPC++, new Date(System.currentTimeMillis()));

            rsPLPC = stmtPLPC.executeQuery();
            // Only the first row is read: ORDER BY prio_size makes the exact-size entry win over
            // the star-size entry. With no matching entry plpcCustomerRelated stays false and only
            // non-owned, non-customer stock is selected.
            if (rsPLPC.next()) {
                // A null customerrelated value throws and ends the whole lookup in the outer catch
                // with an empty or partial list.
                plpcCustomerRelated = rsPLPC.getString(1).equals("Y");
            }

            String sqlStatement = "select g.code,q2.code," +
                    "(select sum(sq.qtyunique)+sum(sq.qtyuniquewithmodifications) " +
                    " from stockquantity sq,stockroomlocation sl ";
            if (storeNonUniquePerLocation) {
                sqlStatement += ", locationtype lt ";
            }
            sqlStatement += " where sq.stockreservationpergrade_id = b.stockreservationpergrade_id and  " +
                    "sq.stockroomlocation_id = sl.stockroomlocation_id and sl.stockroom_id = g.stockroom_id ";
            if (storeNonUniquePerLocation) {
                sqlStatement += " and sl.locationtype_id = lt.locationtype_id and lt.pickinglocation ='Y' ";
            }
            sqlStatement += "), b.qtynonunique, " +
                    "(select sum(quantity) from workorderlinereservation d where d.workorderline_id = " +
                    "a.workorderline_id and d.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                    "and d.stocktype <> 1), " +
                    "(select sum(quantity) from workorderlinereservation d where d.workorderline_id = " +
                    "a.workorderline_id and d.stockreservationpergrade_id = b.stockreservationpergrade_id and d.stocktype = 1), " +
                    "size1.code, size1.unfinishedlength, c.customerowned " +
                    ", c.customer_id ";

            // ALTERNATIVE_SIZE is 'Y' only when the stock size is registered as an alternative of
            // the size requested on the line.
            sqlStatement +=
                    ", DECODE ( C.SIZEDEFINITION_ID ,  " +
                            "(SELECT ASD.ALTERNATIVESIZEDEFINITION_ID  " +
                            "FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD  " +
                            "WHERE ASD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND  " +
                            "ASD.ALTERNATIVESIZEDEFINITION_ID = C.SIZEDEFINITION_ID AND  " +
                            "ASD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID ),  " +
                            "'Y',  " +
                            "'N' ) AS ALTERNATIVE_SIZE ";

            // Keeps the column count stable whether or not alternative sizes are allowed, so the
            // positional reads below do not move.
            sqlStatement += allowAlternativeSizes ? ", (select ps.standardlength from productsize ps where ps.product_id=c.product_id and ps.sizedefinition_id=c.sizedefinition_id ) " : ", 'N' ";

            if (storeNonUniquePerLocation) {
                sqlStatement += ", (select sum(sq.qtynonunique) " +
                        " from stockquantity sq,stockroomlocation sl, locationtype lt " +
                        " where sq.stockreservationpergrade_id = b.stockreservationpergrade_id and  " +
                        "sq.stockroomlocation_id = sl.stockroomlocation_id and sl.stockroom_id = g.stockroom_id " +
                        " and sl.locationtype_id = lt.locationtype_id and lt.pickinglocation ='Y')";

            }

            sqlStatement += " ,p.code, wolr.stocktype ";

            sqlStatement += "from workorderline a, workorderlinereservation wolr, " +
                    "stockreservationpergrade b, stockdefinitionperitem c, stockroom g, " +
                    "product p , " +
                    "workorder w left outer join customer " +
                    "on w.customer_link_id = customer.customer_id , " +
                    "qualitygrade q1, qualitygrade q2, stockroomsservicingbu f, " +
                    "sizedefinition size1 " +
                    "where a.workorderline_id = ? " +
                    "and w.workorder_id = a.workorder_id " +
                    "and a.workorderline_id = wolr.workorderline_id " +
                    "and wolr.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                    "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id " +
                    "and c.product_id = p.product_id  " +
                    "and a.requestedgrade_id = q1.qualitygrade_id " +
                    "and b.qualitygrade_id = q2.qualitygrade_id " +
                    "and ((b.qualitygrade_id = a.requestedgrade_id) " +
                    "or (q1.priority > q2.priority)) " +
                    "and f.businessunit_id = w.businessunit_id " +
                    "and f.stockroom_id = g.stockroom_id " +
                    "and c.stockroom_id = g.stockroom_id " +
                    "and c.sizedefinition_id = size1.sizedefinition_id ";

            // When the customer product list does not mark the item customer related, only stock
            // with no customer and not customer owned qualifies.
            if (!plpcCustomerRelated) {
                sqlStatement += " and nvl(c.customer_id, 0) = 0 and c.customerowned = 'N' ";
            } else {
                int customerrelated = 0;
                try {

                    // A failure here is handled and leaves customerrelated at 0, which behaves
                    // like case 1 and matches on the work order customer itself.
                    customerrelated = pdCustomer.getCustomerRelatedValue(customerID);

                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }

                // T ==> only customerowned
                // F ==> own + non-owned
                switch (customerrelated) {
                    case 0:   // stock for own customer and customer's owner/corporate
                    case 1:
                        sqlStatement += " and ((c.customer_id =  customer.customer_id) ";
                        break;
                    case 2:
                        sqlStatement += " and ((c.customer_id =  customer.debtor_id) ";
                        break;
                    case 3:
                        sqlStatement += " and ((c.customer_id =  customer.masteraccount_id) ";
                        break;
                    case 4:
                        sqlStatement += " and ((c.customer_id =  customer.commoncustomer_id) ";
                        break;
                    case 5:
                        sqlStatement += " and ((c.customer_id =  customer.othercustomer_id) ";
                        break;
                }

                // stock for own customer and customer's owner/corporate AND non-allocated stock
                if (customerrelated >= 0)
                    sqlStatement += " or( nvl(c.customer_id, 0) = 0 and c.customerowned = 'N')) ";

            }

            // Inject OOS restriction into the reservation selection - PSPOOS module is bought
            if (hasPSPOOS) {
                sqlStatement +=
                        " AND (NOT exists\n" +
                                "        (SELECT osp.status\n" +
                                "           FROM outofserviceproduct osp\n" +
                                "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
                                "                b.stockreservationpergrade_id\n" +
                                "            AND osp.sequencenumber =\n" +
                                "                (SELECT max(osp.sequencenumber)\n" +
                                "                   FROM outofserviceproduct osp\n" +
                                "                  WHERE osp.stockreservationpergrade_id =\n" +
                                "                        b.stockreservationpergrade_id)) OR not exists\n" +
                                "        (SELECT sa.oosrestriction_id\n" +
                                "           FROM stockroomoosactions sa\n" +
                                "          WHERE sa.stockroom_id = c.stockroom_id\n" +
                                "            AND sa.oosaction_id =  ?\n" +
                                "            AND sa.oosrestriction_id = ?)) ";
            }

            // The group by must list every non-aggregated selected column, including those used
            // only inside the correlated subselects.
            sqlStatement += " group by g.code,\n" +
                    "         q2.code,\n" +
                    "         b.stockreservationpergrade_id,\n" +
                    "         wolr.stocktype,\n" +
                    "         b.qtynonunique,\n" +
                    "         size1.code,\n" +
                    "         size1.unfinishedlength,\n" +
                    "         c.customerowned,\n" +
                    "         c.customer_id,\n" +
                    "         C.SIZEDEFINITION_ID,\n" +
                    "         p.code,\n" +
                    "         f.priority,\n" +
                    "         g.stockroom_id,\n" +
                    "         a.workorderline_id,\n" +
                    "         A.SIZEDEFINITION_LINK_ID,\n" +
                    "         c.product_id";

            // Stockrooms are returned in the servicing business unit's priority order, so callers
            // can consume the rows first come, first used.
            sqlStatement += " order by f.priority ";


            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // Bind order must follow the order the placeholders were appended: the work order line
            // id first, then the three OOS placeholders only when they were added to the SQL.
            // Adding a placeholder earlier in the statement means shifting these binds too.
            stmt.setLong(index++, workOrderLineID);

            // Inject OOS restriction into the reservation selection - PSPOOS module is bought
            if (hasPSPOOS) {
                // Binds the OOS status compared with osp.status, the action id and the restriction
                // id, in that order, matching the three placeholders of the NOT EXISTS block. Any
                // of these three binds that is left out makes the statement fail.
                stmt.setLong(index++, 1);
                stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
                stmt.setLong(index++, 2);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                ArrayList record = new ArrayList();
                // Column reads are positional and must match the select list exactly: the extra
                // picking-location column exists only when storeNonUniquePerLocation is true, so
                // the product code and stock type shift one place with that flag.
                int idx = 1;
                record.add(rs.getString(idx++));

                record.add(rs.getString(idx++));
                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYUNIQUE
                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYNONUNIQE

                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYNRES
                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYURES

                record.add(rs.getString(idx++));                // SIZECODE
                // equals is called on the column value, so a null unfinished length or customer
                // owned value throws here.
                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y"))); // MADETOLENGTH
                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y"))); // CUSTOMEROWNED

                // The customer id value itself is discarded; only whether it was SQL NULL matters,
                // so a row with any customer id sets SAMECUSTOMERCOULD to true.
                rs.getInt(idx++);
                record.add(Boolean.valueOf(!rs.wasNull()));     // SAMECUSTOMERCOULD

                // ALTERNATIVESIZE        selected at this point as a virtual column
                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y")));
                // STANDARDLENGTH

                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y")));

                // QTYNONUNIQUEPERLOCATION
                if (storeNonUniquePerLocation) {
                    record.add(Long.valueOf(rs.getLong(idx++)));
                }
                record.add(rs.getString(idx++));               // productCode
                record.add(Integer.valueOf(rs.getInt(idx++)));                  // stockType
                al.add(record);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Both statement pairs are closed even when the main query was never prepared.
            DbUtils.close(rsPLPC, stmtPLPC);
            DbUtils.close(rs, stmt);
        }
        // Exceptions are handled inside, so callers get an empty list instead of an exception on
        // failure.
        return al;
    }

    @Override
    public boolean isPriorityFound(long workOrderLineID, int priorityID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select count(*) from WORKORDERLINERESERVATION WOLR, " +
                            "STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG " +
                            "where WOLR.WORKORDERLINE_ID = ? " +
                            "and WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
                            "and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID " +
                            "and QG.PRIORITY = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            stmt.setInt(2, priorityID);
            rs = stmt.executeQuery();

            // count(*) always returns one row, so the exhausted-result branch is not expected to
            // be reached.
            if (rs.next()) {
                return (rs.getInt(1) != 0);
            } else {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception; the result then reads as "not found".
        return false;
    }

    @Override
    public void updateWorkOrders(long statusID, long wearerEmploymentID, long productID,
                                 long sizeDefinitionID, long finishingMethodID, int difference)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {

            // Subtracts difference from the ordered quantity of every line that matches the
            // status, wearer, product, size and finishing method; a negative difference increases
            // it. Every matching line is changed, not just one.
            String sqlStatement =
                    " update WORKORDERLINE " +
                            "set WORKORDERLINE.QUANTITYORDERED = WORKORDERLINE.QUANTITYORDERED - ?, " +
                            "WORKORDERLINE.SYSTEMUSER_ID = ?, " +
                            "WORKORDERLINE.TIMESTAMP = ? " +
                            "where exists " +
                            "(select WO.WORKORDERLINE_ID from WORKORDERLINE WO, WORKORDER W " +
                            "where WO.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID " +
                            "and WO.WORKORDER_ID = W.WORKORDER_ID " +
                            "and W.STATUS_ID = ? " +
                            "and W.WEAREREMPLOYMENT_LINK_ID = ? " +
                            "and WO.PRODUCT_LINK_ID = ? " +
                            "and WO.SIZEDEFINITION_LINK_ID = ? " +
                            "and WO.FINISHINGMETHOD_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);
            // Parameter order follows the SET clause first and then the EXISTS filter.
            stmt.setInt(1, difference);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, statusID);
            stmt.setLong(5, wearerEmploymentID);
            stmt.setLong(6, productID);
            stmt.setLong(7, sizeDefinitionID);
            stmt.setLong(8, finishingMethodID);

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
     * Removes the purchase request info
     *
     * @param stockRoomID Indicates the stock room
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public void clearPurchaseRequestInfo(long stockRoomID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();

        try {

            // Unlinks every work order line whose purchase request belongs to the stock room, and
            // stamps the current user and time on each of them.
            stmt = con.prepareStatement(
                    "update workorderline wol\n" +
                            "      set    wol.purchaserequest_id = null, wol.systemuser_id = ?, wol.timestamp = ?\n" +
                            "      where  exists (select po.purchaserequest_id\n" +
                            "              from   purchaserequest po\n" +
                            "              where  po.stockroom_id = ?\n" +
                            "              and    wol.purchaserequest_id = po.purchaserequest_id)");
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, stockRoomID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Removes the purchase order line info
     *
     * @param purchaseOrderHeaderID Indicates the purchase order header
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public void clearPurchaseOrderLineInfo(long purchaseOrderHeaderID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();

        try {

            // Unlinks the work order lines of all lines under this purchase order header; lines
            // with no purchase order line are untouched.
            stmt = con.prepareStatement(
                    "UPDATE WORKORDERLINE set PURCHASEORDERLINE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                            "WHERE PURCHASEORDERLINE_ID IN (SELECT PURCHASEORDERLINE_ID " +
                            "FROM PURCHASEORDERLINE " +
                            "WHERE PURCHASEORDERHEADER_ID = ? ) ");
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, purchaseOrderHeaderID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    private String getPurchaseWorkOrderLinesLinkedSelectUnion1(boolean onlyDirectIssue, boolean getWorkOrderEmblem, SelectionCriteria sc) {


        // distinct removes duplicate rows caused by a line that has several emblems.
        String sqlStatement = "select distinct a.workorder_id, b.workorderline_id, a.workordernumber , c.name,c.customernumber,d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp," +
                "a.requestdate, a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") +
                " , a.origin, b.requestedgrade_id, (select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id)  " +
                ",b.purchaseorderline_id ";

        // Placeholder column, so this select lines up column for column with the other branch of
        // the union it belongs to.
        sqlStatement += ", null ";
        sqlStatement += " , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp " +
                ", B.PRODUCT_LINK_ID, PRD.CODE, " + getCFsDescriptionSubSelect("B.PRODUCT_LINK_ID", "PRODUCT") +
                ",  B.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + getCFsDescriptionSubSelect("B.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION");

        sqlStatement += " from workorder a left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id " +

                "left outer join customer c on a.customer_link_id = c.customer_id left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id, " +
                "workorderline b join product prd on b.product_link_id=prd.product_id " +
                "                 join SIZEDEFINITION SDEF on B.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID ";

        // The nested join syntax ties the emblem purchase-order link to the emblem before the
        // emblem is joined to the line.
        if (getWorkOrderEmblem) {
            sqlStatement += " left outer join  workorderlineemblem e ";
            sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
            sqlStatement += " on e.workorderline_id = b.workorderline_id ";
        }


        sqlStatement += " where (a.workorder_id = b.workorder_id) ";

        // Callers bind the purchase order line id once, or twice when emblems are included, and
        // then deliverfrom when onlyDirectIssue is true.
        sqlStatement += "and ( (b.purchaseorderline_id = ?)";
        if (getWorkOrderEmblem) {
            sqlStatement += " or (e.purchaseorderline_id = ?) ";
        }

        sqlStatement += ")";


        if (onlyDirectIssue) {
            sqlStatement += " and (a.deliverfrom = ?) ";
        }

        return sqlStatement;
    }

}
