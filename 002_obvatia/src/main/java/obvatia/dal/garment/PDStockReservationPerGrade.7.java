package obvatia.dal.garment;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

    @Override
    public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList IDlist, int originWO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList srgList = new ArrayList<SrpgApparelCenter>();
        try {
            String sqlStatement
                    = " SELECT distinct STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID, "
                    + " STOCKDEFINITIONPERITEM.MINQTYNEW,"
                    + (isStoreNonUniquePerLocation()
                            ? " (SELECT SUM (SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) FROM STOCKQUANTITY SQ WHERE SQ.STOCKRESERVATIONPERGRADE_ID = STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID),"
                            : " STOCKRESERVATIONPERGRADE.QTYNONUNIQUE + (SELECT SUM (SQ.QTYUNIQUE ) FROM STOCKQUANTITY SQ WHERE SQ.STOCKRESERVATIONPERGRADE_ID = STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID),")
                    + " STOCKRESERVATIONPERGRADE.QTYUNIQUERESERVED, STOCKRESERVATIONPERGRADE.QTYNONUNIQUERESERVED,"
                    + " STOCKRESERVATIONPERGRADE.QTYUNIQUEORDERED, STOCKRESERVATIONPERGRADE.QTYNONUNIQUEORDERED, "
                    + " STOCKRESERVATIONPERGRADE.QTYUNIQUEORDEREDDIRECTISSUE, STOCKRESERVATIONPERGRADE.QTYNONUNIQUEORDEREDDIRECTISSUE,"
                    + " (SELECT SUM( POL.QUANTITYORDERED - POL.QUANTITYORDEREDDIRECTISSUE ) "
                    + " FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER PO "
                    + " WHERE POL.PRODUCT_LINK_ID = STOCKDEFINITIONPERITEM.PRODUCT_ID"
                    + " AND POL.SIZEDEFINITION_LINK_ID = STOCKDEFINITIONPERITEM.SIZEDEFINITION_ID"
                    + " AND PO.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID"
                    + " AND nvl(PO.CUSTOMER_LINK_ID, 0) = 0"
                    + " AND PO.STATUS_ID = (SELECT S.STATUS_ID FROM STATUS S WHERE S.STATUSTYPE='PO' AND S.CODE='05') )"
                    + (originWO == 4
                            ? " ,(SELECT SDI.DEFAULTSUPPLIER_ID FROM STOCKDEFINITIONPERITEM SDI"
                            + " WHERE SDI.STOCKROOM_ID =  "
                            + "( SELECT SBU.STOCKROOM_ID "
                            + "FROM  STOCKROOMSSERVICINGBU SBU "
                            + "  WHERE SBU.BUSINESSUNIT_ID=?  AND SBU.PRIORITY = "
                            + "( SELECT MIN(PRIORITY) FROM STOCKROOMSSERVICINGBU SBU2 "
                            + " WHERE SBU2.BUSINESSUNIT_ID=? ) ) "
                            + "AND SDI.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID"
                            + " AND SDI.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID"
                            + " AND SDI.CUSTOMEROWNED = 'N' AND nvl(SDI.CUSTOMER_ID, 0) = 0"
                            + " ) SUPP,"
                            : " ,"
                            + " STOCKDEFINITIONPERITEM.DEFAULTSUPPLIER_ID SUPP,  "
                    )
                    + (originWO == 4
                            ? "( SELECT SBU.STOCKROOM_ID "
                            + "FROM  STOCKROOMSSERVICINGBU SBU "
                            + "  WHERE SBU.BUSINESSUNIT_ID=?  AND SBU.PRIORITY = "
                            + "( SELECT MIN(PRIORITY) FROM STOCKROOMSSERVICINGBU SBU2 "
                            + " WHERE SBU2.BUSINESSUNIT_ID=? ) ) SR"
                            : "COALESCE (WORKORDER.PROCESSINGSTOCKROOM_ID, STOCKDEFINITIONPERITEM.STOCKROOM_ID ) SR"
                    )
                    + " ,"
                    + " WORKORDER.WORKORDER_ID, WORKORDER.NEEDEDDATE, WORKORDERLINE.WORKORDERLINE_ID, "
                    + " WORKORDERLINE.PRODUCT_LINK_ID, WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                    + " ,(SELECT SUM (WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED) "
                    + "                 FROM WORKORDERLINE WOL2 "
                    + "                 WHERE WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                    + "                 AND WOL2.SIZEDEFINITION_LINK_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                    + "                AND PR.FULFILLMENTGROUP = 4 "
                    + "                AND NOT EXISTS (SELECT 0 FROM WORKORDERLINEEMBLEM WOLE_DIRECT_EMBROIDERY "
                    + "                                WHERE WOLE_DIRECT_EMBROIDERY.WORKORDERLINE_ID = WOL2.WORKORDERLINE_ID "
                    + "                                AND WOLE_DIRECT_EMBROIDERY.ATTACHMENTBY = 2 "
                    + "                                ) ) "
                    + ", PR.CODE, SD.CODE, PR.RECORDPASSIVESTOCK "
                    + (originWO == 4
                            ? ", -999"
                            : " ,( SELECT SUM ( WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED - GREATEST( WOL2.QUANTITYPICKED, WOL2.QUANTITYFILLED ) ) "
                            + "                 FROM WORKORDERLINE WOL2, WORKORDER WO2 "
                            + "                 WHERE WO2.WORKORDER_ID=WOL2.WORKORDER_ID "
                            + "\t\t\t\t\t\t\t\t\tAND WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "                 AND WOL2.SIZEDEFINITION_LINK_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID  "
                            + "\t\t\t\t\t\t\t\tAND WOL2.WORKORDER_ID  = WORKORDER.WORKORDER_ID ) "
                    )
                    + " , WORKORDER.DELIVERFROM "
                    + " , WORKORDER.WORKORDERNUMBER "
                    + " FROM "
                    + " STOCKRESERVATIONPERGRADE, WORKORDERLINE,"
                    + (originWO == 4
                            ? " WORKORDERLINERESERVATION,"
                            : "")
                    + " STOCKDEFINITIONPERITEM, QUALITYGRADE, WORKORDER, "
                    + " PRODUCT PR, SIZEDEFINITION SD "
                    + " WHERE "
                    + " WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID "
                    + " AND STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID = STOCKRESERVATIONPERGRADE.STOCKDEFINITIONPERITEM_ID"
                    + " AND WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID "
                    + " AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID "
                    + " AND WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID"
                    + (originWO == 4
                            ? " AND " + ABSUtil.prepareConditionsForOptimizedSqlIn("WORKORDERLINE.WORKORDERLINE_ID", IDlist)
                            : " AND " + ABSUtil.prepareConditionsForOptimizedSqlIn("WORKORDER.WORKORDER_ID", IDlist)
                    )
                    + " AND STOCKRESERVATIONPERGRADE.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID"
                    + " AND ( STOCKDEFINITIONPERITEM.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID"
                    + " AND STOCKDEFINITIONPERITEM.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID)"
                    + ((originWO == 4)
                            ? " AND STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID = WORKORDERLINERESERVATION.STOCKRESERVATIONPERGRADE_ID"
                            + " AND WORKORDERLINE.WORKORDERLINE_ID = WORKORDERLINERESERVATION.WORKORDERLINE_ID"
                            : "AND STOCKDEFINITIONPERITEM.STOCKROOM_ID =  "
                            + "COALESCE (WORKORDER.PROCESSINGSTOCKROOM_ID, "
                            + "( SELECT SBU.STOCKROOM_ID "
                            + "FROM  STOCKROOMSSERVICINGBU SBU "
                            + "  WHERE SBU.BUSINESSUNIT_ID=?  AND SBU.PRIORITY = "
                            + "( SELECT MIN(PRIORITY) FROM STOCKROOMSSERVICINGBU SBU2 "
                            + " WHERE SBU2.BUSINESSUNIT_ID=? ) ) ) "
                            + " AND STOCKDEFINITIONPERITEM.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID"
                            + " AND STOCKDEFINITIONPERITEM.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID"
                            + " AND STOCKDEFINITIONPERITEM.CUSTOMEROWNED = 'N' AND nvl(STOCKDEFINITIONPERITEM.CUSTOMER_ID, 0) = 0"
                    )
                    + " ORDER BY SUPP, SR, STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID, STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID "
                    + " ";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters 1 and 2 are always the current business unit. With originWO 4 they fill
            // the SUPP subquery, otherwise they fill the stockroom fallback in the WHERE clause.
            // Placeholder order in the SQL text must match these indexes.
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            // With originWO 4 the SR column adds a second pair of business-unit placeholders, so
            // four parameters are bound instead of two. The stockroom subquery picks the servicing
            // stockroom with the lowest PRIORITY; more than one row at that priority would make
            // the scalar subquery fail.
            if (originWO == 4) {
                stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
                stmt.setLong(4, getSession().getCurrentBusinessUnit().getID());
            }

            rs = stmt.executeQuery();
            long crtSDI = -1, prevSDI = -1;
            long crtSRG = -1, prevSRG = -1;
            SrpgApparelCenter srpgApparelCenter = null;
            while (rs.next()) {
                crtSDI = rs.getLong(2);
                crtSRG = rs.getLong(1);
                // Grouping only works because the query orders by SUPP, SR, then
                // STOCKDEFINITIONPERITEM_ID. Rows of one stock definition arrive together, and a
                // new SrpgApparelCenter starts whenever that id changes. Dropping or reordering
                // the ORDER BY would split one definition into several entries.
                if (crtSDI != prevSDI) {
                    srpgApparelCenter = new SrpgApparelCenter();
                    StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
                    StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(2));
                    sdi.setMinQtyNew(rs.getLong(3));
                    srpgApparelCenter.setStockDefinitionPerItem(sdi);
                    srpgApparelCenter.setQtyPhysicalOnStock(rs.getLong(4)); //qtyOnStock
                    srpgApparelCenter.setQtyReserved(rs.getLong(5) + rs.getLong(6));
                    srg.setQtyUniqueOrdered(rs.getLong(7)); //Order Pending - #1
                    srg.setQtyNonUniqueOrdered(rs.getLong(8)); // Order Pending - #1
                    srg.setQtyUniqueOrderedDirectIssue(rs.getLong(9)); //Direct Issued - #2
                    srg.setQtyNonUniqueOrderedDirectIssue(rs.getLong(10)); //Direct Issued - #2

                    // Column 11 is a SUM over open purchase order lines; it is NULL when no line
                    // matches, and wasNull tells that apart from a real zero. With originWO 4 the
                    // value is still added to the ordered quantity, where NULL counts as 0.
                    long sumPOL = rs.getLong(11);
                    if (rs.wasNull()) {
                        srpgApparelCenter.setExistPurchaseOrderLine(false);
                    } else {
                        srpgApparelCenter.setExistPurchaseOrderLine(true);
                    }
                    // Column 12 is the supplier for the group. With originWO 4 it comes from the
                    // definition in the business unit's top-priority stockroom, otherwise from the
                    // row's own definition. It may be NULL, leaving the supplier unset.
                    long id = rs.getLong(12);
                    if (rs.wasNull()) {
                        srpgApparelCenter.setSupplier(null);
                    } else {
                        srpgApparelCenter.setSupplier(new Supplier(id));
                        genericLoadInfo(srpgApparelCenter.getSupplier());
                    }
                    // Column 13 is the stockroom: the business unit's top-priority stockroom for
                    // originWO 4, otherwise the work order's processing stockroom falling back to
                    // the definition's stockroom.
                    id = rs.getLong(13);
                    if (rs.wasNull()) {
                        srpgApparelCenter.setStockRoom(null);
                    } else {
                        srpgApparelCenter.setStockRoom(new StockRoom(id));
                    }
                    srpgApparelCenter.setStockReservationPerGrade(srg);
                    srpgApparelCenter.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    Date nd = rs.getDate(15);
                    if (!rs.wasNull()) {
                        srpgApparelCenter.getWorkOrder().setNeededDate(nd);
                    }
                    if (srpgApparelCenter.getWorkOrderLines() == null) {
                        srpgApparelCenter.setWorkOrderLines(new ArrayList<WorkOrderLine>());
                    }
                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    srpgApparelCenter.setProduct(new Product(rs.getLong(17)));
                    srpgApparelCenter.setSizeDefinition(new SizeDefinition(rs.getLong(18)));
                    srpgApparelCenter.setSumWolOrdered(rs.getLong(19));
                    srpgApparelCenter.getProduct().setCode(rs.getString(20));
                    srpgApparelCenter.getSizeDefinition().setCode(rs.getString(21));
                    srpgApparelCenter.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));

                    //BuyerCode
                    if (srpgApparelCenter.getSupplier() != null && srpgApparelCenter.getStockRoom() != null) {
                        String sql = " SELECT SRS.BUYERCODE FROM STOCKROOMSUPPLIER SRS WHERE 0 = 0 ";
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("SRS.SUPPLIER_ID", 1, Long.valueOf(srpgApparelCenter.getSupplier().getID()), 9);
                        sc.addCondition("SRS.STOCKROOM_ID", 1, Long.valueOf(srpgApparelCenter.getStockRoom().getID()), 9);
                        String s = (String) this.selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
                        srpgApparelCenter.setBuyerCode(s);
                    }

                    // For originWO 4 the ordered quantity is built from the reservation counters:
                    // ordered (#1) minus direct issued (#2) plus open purchase order quantity. For
                    // example, 10 + 5 ordered, 3 + 0 direct issued and 4 on purchase orders gives
                    // 16. Otherwise column 23 holds the remaining open work order quantity, which
                    // the query fills with -999 only when originWO is 4, so the two branches never
                    // read each other's meaning.
                    if (originWO == 4) {
                        srpgApparelCenter.setQtyOrdererd(srg.getQtyUniqueOrdered() + srg.getQtyNonUniqueOrdered()
                                - (srg.getQtyUniqueOrderedDirectIssue() + srg.getQtyNonUniqueOrderedDirectIssue())
                                + sumPOL
                        ); //#1- #2= #3
                    } else {
                        srpgApparelCenter.setQtyOrdererd(rs.getLong(23)); //#3 Order Pending
                    }
                    srpgApparelCenter.getWorkOrder().setDeliverFrom(rs.getLong(24));
                    srpgApparelCenter.getWorkOrder().setWorkOrderNumber(rs.getLong(25));

                    // On a new group the log string holds just the first work order number. The
                    // getter is read on a new object, so the separator prefix is normally empty.
                    srpgApparelCenter.setWorkOrderNumbersForLog(
                            (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ")
                            + srpgApparelCenter.getWorkOrder().getWorkOrderNumber()
                    );

                    prevSDI = crtSDI;
                    srgList.add(srpgApparelCenter);
                    logger.info("Adding srpgApparelCenter. qtyPhysicalOnStock = " + srpgApparelCenter.getQtyPhysicalOnStock() + ", qtyReserved=" + srpgApparelCenter.getQtyReserved() + ", qtyOrdererd=" + srpgApparelCenter.getQtyOrdererd() + ", WO=" + srpgApparelCenter.getWorkOrder().getWorkOrderNumber() + ", SRG=" + srpgApparelCenter.getStockReservationPerGrade());
                } else {
                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    // Further work order numbers are appended only if not already present. The
                    // check is a substring match, so a number contained in an earlier one (for
                    // example 12 inside 123) is not added.
                    if (
                            srpgApparelCenter.getWorkOrderNumbersForLog() != null
                            && !(srpgApparelCenter.getWorkOrderNumbersForLog()).contains(String.valueOf(rs.getLong(25)))
                            ) {
                        srpgApparelCenter.setWorkOrderNumbersForLog(srpgApparelCenter.getWorkOrderNumbersForLog()
                                + (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ") + rs.getLong(25));
                    }

                    //update values not added
                    logger.info("1. updating srpgApparelCenter... PhysicalOnStock=  " + rs.getLong(4) + ", QtyReserved = " + (rs.getLong(5) + rs.getLong(6)) + ", QtyUniqueOrdered = " + rs.getLong(7) + ", QtyNonUniqueOrdered = " + rs.getLong(8) + ", QtyUniqueOrderedDirectIssue = " + rs.getLong(9) + ", QtyNonUniqueOrderedDirectIssue = " + rs.getLong(10) + ", SRG=" + srpgApparelCenter.getStockReservationPerGrade());
                    // For later rows of the same definition, quantities are replaced only when the
                    // row starts a new reservation per grade and its availability falls below
                    // MINQTYNEW. Availability here is stock - unique reserved + non-unique
                    // reserved + ordered - direct issued; for example 20 - 5 + 2 + 3 + 0 - 1 - 0 =
                    // 19, below a minimum of 25. The replacement overwrites, not adds, so the last
                    // such row wins. The ordered value set here leaves out the purchase order sum
                    // used for originWO 4.
                    if (prevSRG != crtSRG && (rs.getLong(4) - rs.getLong(5) + rs.getLong(6) + rs.getLong(7) + rs.getLong(8) - rs.getLong(9) - rs.getLong(10) < rs.getLong(3))) {
                        srpgApparelCenter.setQtyPhysicalOnStock(rs.getLong(4));
                        srpgApparelCenter.setQtyReserved(rs.getLong(5) + rs.getLong(6));
                        srpgApparelCenter.setQtyOrdererd(rs.getLong(7) + rs.getLong(8) - rs.getLong(9) - rs.getLong(10));
                    }
                }
                // prevSRG follows every row, including the first of a group, so a reservation
                // repeated by joined work order lines is evaluated only once.
                prevSRG = crtSRG;
            }
        } catch (Exception e) {
            // Any failure, including SQL errors, is passed to the handler. The list built so far
            // is still returned if the handler does not throw.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return srgList;
    }

    /**
     * A missing or failing setting is logged and treated as false. In that case the stock column
     * uses the reservation's non-unique quantity plus summed unique quantities, rather than
     * summing both from STOCKQUANTITY.
     */
    private boolean isStoreNonUniquePerLocation() {
        boolean ret = false;
        try {
            ret = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        return ret;
    }

    @Override
    public int getProductPercentageForSRPG(long srgID) throws ServerArchipelException {
        String sqlStatement
                = " SELECT  PR.PERCENTAGEFIRSTDELIVERY"
                + " FROM STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, PRODUCT PR"
                + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
                + " AND SDI.PRODUCT_ID = PR.PRODUCT_ID"
                + " ";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("SRG.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srgID), 9);

        return ABSUtil.toInt(this.selectOneColumnGeneric(sqlStatement, sc), 0);

    }

}
