package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for stock reservations per quality grade.
 */
@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade{

    private IPDSupplier pdSupplier;

    @Override
    public StockReservationPerGrade getStockReservationPerGradeFirstLocation(long stockDefPerItemID, long qualityGradeID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
            // Column order fixes the indexes read below; with per-location storage enabled,
            // columns 11 and 12 are appended and column 11 replaces the non-unique quantity from
            // column 3.
            String sqlStatement = "SELECT SRG.STOCKRESERVATIONPERGRADE_ID, SRG.STOCKDEFINITIONPERITEM_ID, SRG.QTYNONUNIQUE, "                                                                                                + " SRG.QTYUNIQUERESERVED, SRG.QTYNONUNIQUERESERVED, SRG.QTYUNIQUEWIITHMODIFRESERVED, "                                             + " SRG.QTYUNIQUEORDERED, SRG.QTYNONUNIQUEORDERED, SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, "                                                   + " SRG.QTYUNIQUEORDEREDDIRECTISSUE ";      
            if( storeNonUniquePerLocation ){
                sqlStatement += ", SQ.QTYNONUNIQUE, SQ.STOCKROOMLOCATION_ID ";
            }                    
            sqlStatement += " FROM  STOCKRESERVATIONPERGRADE SRG  ";
            if( storeNonUniquePerLocation ){
                sqlStatement += ", STOCKQUANTITY SQ ";
            }                            
            sqlStatement += " WHERE "
                         +  " SRG.STOCKDEFINITIONPERITEM_ID = ? "+ "   AND SRG.QUALITYGRADE_ID = ? ";
            if( storeNonUniquePerLocation ){
                // Oracle outer join: the reservation row is still returned when it has no stock
                // quantity rows, with NULL location and quantity read back as 0.
                sqlStatement += "AND SQ.STOCKRESERVATIONPERGRADE_ID (+)= SRG.STOCKRESERVATIONPERGRADE_ID ";
            }                                
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockDefPerItemID);
            stmt.setLong(2, qualityGradeID);

            rs = stmt.executeQuery();
            StockReservationPerGrade srg = null;
            // Only the first row is used; with several stock locations, which location comes first
            // is not fixed because the query has no ORDER BY. Returns null when no reservation
            // exists for the item and grade.
            if (rs.next()) {
                srg = new StockReservationPerGrade(rs.getLong(1));
                srg.setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(2)));
                srg.setQtyNonUnique(rs.getLong(3));
                srg.setQtyUniqueReserved(rs.getLong(4));
                srg.setQtyNonUniqueReserved(rs.getLong(5));
                srg.setQtyUniqueWithModifReserved(rs.getLong(6));
                srg.setQtyUniqueOrdered(rs.getLong(7));
                srg.setQtyNonUniqueOrdered(rs.getLong(8));
                srg.setQtyNonUniqueOrderedDirectIssue(rs.getLong(9));
                srg.setQtyUniqueOrderedDirectIssue(rs.getLong(10));
                
                if( storeNonUniquePerLocation ){                    
                    StockRoomLocation firstLocation= null;
                    srg.setQtyNonUnique(rs.getLong(11));
                    firstLocation = new StockRoomLocation(rs.getLong(12));
                    srg.setFirstLocation(firstLocation);
                }
            }
            return srg;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally{
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void updateQtyOrdered(long stockReservationPerGradeID, int quantityOrdered, boolean unique) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Only the column name is concatenated into the SQL and it is one of two fixed
            // literals; the quantity itself is bound as a parameter.
            String colName = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED"; 
            // lowers the ordered quantity, never below zero
            String sqlStatement = "update STOCKRESERVATIONPERGRADE set " + colName + " = (case "
                                + "when (" + colName + " - ? ) <= 0 then 0 "
                                + "when (" + colName + " - ? ) > 0 then " + colName + "- ? end ), "
                                + "SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                                + "where STOCKRESERVATIONPERGRADE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            // The same quantity fills all three placeholders of the CASE expression. Example: 5
            // ordered minus 8 gives 0, while 10 minus 4 gives 6.
            stmt.setInt(1, quantityOrdered);
            stmt.setInt(2, quantityOrdered);
            stmt.setInt(3, quantityOrdered);
            stmt.setLong(4, getSysUserID());
            stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(6, stockReservationPerGradeID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally{
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC(ArrayList<Long> IDlist) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SrpgApparelCenter> srgList = new ArrayList<SrpgApparelCenter>();
        // One "?" per requested work order ID; the IN list is split into chunks of at most 999
        // entries, which keeps each chunk within Oracle's IN-list limit.
        ArrayList<String> bindingList = new ArrayList<String>(IDlist.size());
        for (int i = 0; i < IDlist.size(); i++) {
            bindingList.add("?");
        }

        List<Class<?>> cache = Arrays.asList(StockRoomSupplier.class, StockDefinitionPerItem.class, Supplier.class);

        try {
            // Supplier, stockroom supplier and stock definition lookups are cached for the
            // duration of the loop; stopCaching in finally ends caching even when an exception
            // occurs.
            Transaction.startCaching(cache);

            long statusPOWaitingForApproval = AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale());

            // Columns 1 to 10 are constant placeholders keeping the same column layout as the
            // per-grade reservation query; stock and reservation quantities here are therefore
            // always 0.
            String sqlStatement =
                    " SELECT -1, /*STOCKRESERVATIONPERGRADE.STOCKRESERVATIONPERGRADE_ID,*/ "
                            + "      null, /*STOCKDEFINITIONPERITEM.STOCKDEFINITIONPERITEM_ID, */ "
                            + "      null, /*STOCKDEFINITIONPERITEM.MINQTYNEW,*/ "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      0, "
                            + "      (SELECT SUM(POL.QUANTITYORDERED - POL.QUANTITYORDEREDDIRECTISSUE) "
                            + "         FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER PO "
                            + "        WHERE POL.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "           AND POL.SIZEDEFINITION_LINK_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                            + "           AND PO.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID "
                            + "          AND nvl(PO.CUSTOMER_LINK_ID, 0) = 0 "
                            + "          AND PO.STATUS_ID = ? ), "
                            + "      PR.Supplier_Id SUPP, "
                            + "       WORKORDER.PROCESSINGSTOCKROOM_ID SR, "
                            + "       WORKORDER.WORKORDER_ID, "
                            + "      WORKORDER.NEEDEDDATE, "
                            + "      WORKORDERLINE.WORKORDERLINE_ID, "
                            + "      WORKORDERLINE.PRODUCT_LINK_ID, "
                            + "      WORKORDERLINE.SIZEDEFINITION_LINK_ID, "
                            + "      (SELECT SUM(WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED) "
                            + "         FROM WORKORDERLINE WOL2 "
                            + "        WHERE WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "          AND WOL2.SIZEDEFINITION_LINK_ID = "
                            + "              WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                            + "          AND PR.FULFILLMENTGROUP = 4 "
                            + "          AND NOT EXISTS "
                            + "        (SELECT 0 "
                            + "                 FROM WORKORDERLINEEMBLEM WOLE_DIRECT_EMBROIDERY "
                            + "                WHERE WOLE_DIRECT_EMBROIDERY.WORKORDERLINE_ID = "
                            + "                      WOL2.WORKORDERLINE_ID "
                            + "                  AND WOLE_DIRECT_EMBROIDERY.ATTACHMENTBY = 2)), "
                            + "      PR.CODE, "
                            + "      SD.CODE, "
                            + "      PR.RECORDPASSIVESTOCK, "    //22
                            + "      (SELECT SUM(WOL2.QUANTITYORDERED - WOL2.QUANTITYCANCELLED - " //23
                            + "                  GREATEST(WOL2.QUANTITYPICKED, WOL2.QUANTITYFILLED)) "
                            + "         FROM WORKORDERLINE WOL2 "
                            + "         WHERE WOL2.PRODUCT_LINK_ID = WORKORDERLINE.PRODUCT_LINK_ID "
                            + "          AND WOL2.SIZEDEFINITION_LINK_ID = "
                            + "              WORKORDERLINE.SIZEDEFINITION_LINK_ID "
                            + "          AND WOL2.WORKORDER_ID = WORKORDER.WORKORDER_ID ), "    //23
                            + "      WORKORDER.DELIVERFROM, "  //24
                            + "      WORKORDER.WORKORDERNUMBER " //25
                            + " FROM WORKORDERLINE, WORKORDER, PRODUCT PR, SIZEDEFINITION SD"
                            + " WHERE WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID " + "   AND "
                            + ABSUtil.prepareConditionsForSqlInSplitted("WORKORDER.WORKORDER_ID", bindingList, 999) + "   AND "
                            + "WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID "
                            + "   AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID "
                            + "   AND WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID ORDER BY SUPP, SR, PR.PRODUCT_ID, SD.SIZEDEFINITION_ID ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // Parameter order must follow placeholder order: the purchase order status in the
            // first subquery comes before the work order IDs of the IN condition.
            stmt.setLong(idx++, statusPOWaitingForApproval);

            for (Iterator<Long> idIterator = IDlist.iterator(); idIterator.hasNext(); ) {
                stmt.setLong(idx++, idIterator.next());
            }

            rs = stmt.executeQuery();

            long crtProduct = -1;
            long prevProduct = -1;
            long crtSize = -1;
            long prevSize = -1;

            SrpgApparelCenter srpgApparelCenter = null;
            StockRoomSupplier stockRoomSupplier = null;
            String buyerCode = null;

            // The buyer code of the apparel-center supplier is read once here and then used for
            // every entry, so the per-row lookup below runs only when no such supplier exists.
            stockRoomSupplier = pdSupplier.getSupplierForApparelCenter();

            if(stockRoomSupplier != null) {
                genericLoadInfo(stockRoomSupplier.getSupplier());
                String sql = " SELECT SRS.BUYERCODE " +
                             " FROM STOCKROOMSUPPLIER SRS " +
                             " WHERE 0 = 0 ";
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("SRS.SUPPLIER_ID", 1, stockRoomSupplier.getSupplier().getID(), 9);
                sc.addCondition("SRS.STOCKROOM_ID", 1, stockRoomSupplier.getStockroom().getID(), 9);

                buyerCode = (String)selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
            }

            // fetch-loop
            while (rs.next()) {
                // Rows arrive ordered by supplier, stockroom, product and size, so rows of one
                // product/size pair are adjacent only within the same supplier and stockroom. A
                // new entry starts whenever product or size differs from the previous row; a pair
                // split by a different supplier or stockroom yields two entries.
                crtProduct = rs.getLong(17);
                crtSize = rs.getLong(18);

                if ((crtProduct != prevProduct) || (crtSize != prevSize)) {
                    srpgApparelCenter = new SrpgApparelCenter();
                    StockReservationPerGrade srg = new StockReservationPerGrade(-1);
                    // The stock definition is looked up by processing stockroom, product and size;
                    // its minimum new quantity falls back to column 3 when the lookup returns no
                    // stored record (ID -1), and column 3 is always NULL, so rs.getLong gives 0.
                    StockDefinitionPerItem sdi = (StockDefinitionPerItem)getStockDefinitionPerItem(rs.getLong(13), crtProduct, crtSize,false,-1);
                    sdi.setMinQtyNew(sdi.getID()>-1?sdi.getMinQtyNew():rs.getLong(3));
                    srpgApparelCenter.setStockDefinitionPerItem(sdi);
                    srpgApparelCenter.setQtyPhysicalOnStock(rs.getLong(4));
                    srpgApparelCenter.setQtyReserved(rs.getLong(5) + rs.getLong(6));
                    srg.setQtyUniqueOrdered(rs.getLong(7));
                    srg.setQtyNonUniqueOrdered(rs.getLong(8));
                    srg.setQtyUniqueOrderedDirectIssue(rs.getLong(9));
                    srg.setQtyNonUniqueOrderedDirectIssue(rs.getLong(10));

                    // Only the null test of the purchase order subquery matters: SUM over no
                    // matching lines is NULL, which means no open purchase order line exists in
                    // the awaiting-approval status.
                    rs.getLong(11);

                    if (rs.wasNull()) {
                        srpgApparelCenter.setExistPurchaseOrderLine(false);
                    } else {
                        srpgApparelCenter.setExistPurchaseOrderLine(true);
                    }

                    long id = rs.getLong(12);

                    // An apparel-center supplier, when configured, overrides everything; otherwise
                    // the item's default supplier wins when its ID is positive, and the product's
                    // supplier from the row is the fallback.
                    if(stockRoomSupplier != null) {
                        srpgApparelCenter.setSupplier(stockRoomSupplier.getSupplier());
                    } else if (rs.wasNull()) {
                        srpgApparelCenter.setSupplier(sdi.getDefaultSupplier() != null && sdi.getDefaultSupplier().getID() > 0 ? sdi.getDefaultSupplier() : null);
                    } else {
                        srpgApparelCenter.setSupplier(sdi.getDefaultSupplier() != null && sdi.getDefaultSupplier().getID() > 0 ? sdi.getDefaultSupplier() : new Supplier(id));
                        genericLoadInfo(srpgApparelCenter.getSupplier());
                    }

                    // Column 13 is the work order's processing stockroom; when it is null the item
                    // definition's stockroom is used if it has a positive ID.
                    id = rs.getLong(13);

                    if (rs.wasNull()) {
                        srpgApparelCenter.setStockRoom(sdi.getStockRoom() != null && sdi.getStockRoom().getID() > 0 ? sdi.getStockRoom() : null);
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

                    // Without a fixed buyer code, one query is issued per entry, and only when
                    // both supplier and stockroom are known.
                    if(buyerCode != null) {
                        srpgApparelCenter.setBuyerCode(buyerCode);
                    } else if (srpgApparelCenter.getSupplier() != null && srpgApparelCenter.getStockRoom() != null) {
                        String sql = " SELECT SRS.BUYERCODE " +
                                     " FROM STOCKROOMSUPPLIER SRS " +
                                     " WHERE 0 = 0 ";
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("SRS.SUPPLIER_ID", 1, srpgApparelCenter.getSupplier().getID(), 9);
                        sc.addCondition("SRS.STOCKROOM_ID", 1, srpgApparelCenter.getStockRoom().getID(), 9);

                        String s = (String)selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
                        srpgApparelCenter.setBuyerCode(s);
                    }

                    srpgApparelCenter.setQtyOrdererd(rs.getLong(23));

                    srpgApparelCenter.getWorkOrder().setDeliverFrom(rs.getLong(24));
                    srpgApparelCenter.getWorkOrder().setWorkOrderNumber(rs.getLong(25));
                    // On the first row the log string is null, so no separator is added and it
                    // becomes the plain work order number, e.g. "4711".
                    srpgApparelCenter.setWorkOrderNumbersForLog(
                            (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ") +
                            srpgApparelCenter.getWorkOrder().getWorkOrderNumber());

                    prevProduct = crtProduct;
                    prevSize = crtSize;
                    srgList.add(srpgApparelCenter);
                } else {
                    WorkOrderLine wol = new WorkOrderLine(rs.getLong(16));
                    wol.setProduct(new Product(rs.getLong(17)));
                    wol.getProduct().setRecordPassiveStock("Y".equals(rs.getString(22)));
                    wol.setWorkOrder(new WorkOrder(rs.getLong(14)));
                    srpgApparelCenter.getWorkOrderLines().add(wol);

                    // Follow-up rows of the same product/size add their own open quantity (column
                    // 23) to the running total and contribute one more work order line; all other
                    // fields keep the values of the first row.
                    srpgApparelCenter.setQtyOrdererd(srpgApparelCenter.getQtyOrdererd() + rs.getLong(23));

                    // A work order number is appended only if its digits do not already occur in
                    // the log string; this is a substring test, so number 12 is skipped when 123
                    // is already listed.
                    if (srpgApparelCenter.getWorkOrderNumbersForLog() != null &&
                       !srpgApparelCenter.getWorkOrderNumbersForLog().contains(rs.getLong(25) + "")) {
                        srpgApparelCenter.setWorkOrderNumbersForLog(
                                srpgApparelCenter.getWorkOrderNumbersForLog() +
                                (srpgApparelCenter.getWorkOrderNumbersForLog() == null ? "" : ", ") +
                                rs.getLong(25));
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            Transaction.stopCaching(cache);
            DbUtils.close(rs, stmt);
        }

        // On an exception the entries collected so far are returned rather than an empty list.
        return srgList;
    }

    @Override
    public QualityGrade getSRGQuality(long srgID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        QualityGrade qg = new QualityGrade();
        try {
            String sqlStatement = " SELECT "                            +
                    "Q.QUALITYGRADE_ID, "            +
                    "Q.NEWGARMENT, "                 +
                    "Q.STOCKVALUATIONMETHOD, "       +
                    "Q.CODE "                        +
                    "FROM STOCKRESERVATIONPERGRADE SRG, "       +
                    "QUALITYGRADE Q "                    +
                    "WHERE SRG.QUALITYGRADE_ID = Q.QUALITYGRADE_ID "   +
                    "AND SRG.STOCKRESERVATIONPERGRADE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, srgID);
            rs = stmt.executeQuery();

            // Assumes the reservation exists; if it does not, reading the first column fails and
            // the exception handler runs, leaving the empty QualityGrade created above as the
            // result.
            rs.next();
            qg = new QualityGrade(rs.getLong(1));
            // NEWGARMENT holds "Y" for new garments; any other value means false.
            qg.setNewGarment(rs.getString(2).equals("Y"));
            qg.setStockValuationMethod(rs.getInt(3));
            qg.setCode(rs.getString(4));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally{
            DbUtils.close(rs, stmt);
        }

        return qg;
    }

}
