package obvatia.dal.garment;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.ProductSizePerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

/**
 * Oracle-backed persistence for stock rooms: per-product stock rows and per-size stock figures
 * built from stock definition items, reservations per quality grade, transfers, pick lists and
 * out-of-service records.
 */
@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

    /**
     * Returns a respective product per stockroom
     */
    @Override
    public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException {
        // Passes null for the fourth filter, so only stock room, ownership, customer and product
        // narrow the search; the first match wins and null is returned when there is none.
        ArrayList data = getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, null, productID);

        if (data != null && data.size() != 0) {
            return (ProductPerStock) data.get(0);
        }

        return null;
    }
    
    /**
     * Maps a UI/filter property name to the SQL column or subselect used in stock room queries.
     * Matching is exact and case sensitive; an unknown name throws IllegalArgumentException, and a
     * null name fails on equals.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("stockroom_id")) {
            return "STOCKROOM_ID";
        }
        if (property.equals("managedByBU")) {
            return "A.MANAGEDBYBU_ID";
        }
        if (property.equals("code")) {
            return "product.code";
        }
        if (property.equals("model")) {
            return "product.model";
        }
        if (property.equals("fabric")) {
            return "(select F.CODE from FABRIC F where F.FABRIC_ID = PRODUCT.FABRIC_ID)";
        }
        if (property.equals("color")) {
            return "(select C.CODE from COLOR C where C.COLOR_ID = PRODUCT.COLOR_ID)";
        }
        if (property.equals("supplier")) {
            return "supplier.name";
        }
        if (property.equals("internalCustomer")) {
            return "A.INTERNALCUSTOMER";
        }
        if (property.equals("productGroup")) {
            return "Product.PRODUCTGROUP_ID";
        }
        if (property.equals("serviceNonGarment")) {
            return "A.SERVICENONGARMENT";
        }
        if (property.equals("serviceGarment")) {
            return "A.SERVICEGARMENT";
        }
        if (property.equals("serviceDisposible")) {
            return "A.SERVICEDISPOSIBLE";
        }
        if (property.equals("serviceEmblem")) {
            return "A.SERVICEEMBLEM";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * perGrade chooses between one row per quality grade and the new/used variant; both take the
     * same list of stock definition item ids.
     */
    @Override
    public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException {
        if (perGrade) {
            return getAllSizesPerStockRoomPerGrade(stockDefinitionItems);
        } else {
            return getAllSizesPerStockRoomPerNewUsed(stockDefinitionItems);
        }
    }

    /**
     * Returns a two-element list: index 0 holds one ProductSizePerStock per grade row, index 1
     * holds those rows summed per size, new/used and defect flag. The ids must be Long; any other
     * type fails the cast and ends in the exception handler. On any error the handler is called
     * and an empty list is returned instead.
     */
    public ArrayList getAllSizesPerStockRoomPerGrade(ArrayList stockDefinitionItems) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        ArrayList result = new ArrayList();
        getSession().getCurrentLanguage().getID();

        try {
            try {
                AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWPICKED");
            } catch (Exception e) {
            }

            boolean hasAdvancedPurchasing = false;
            try {
                hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.addToLogOnly("Error loading module ADVANCEDPURCHASING. " + e.getMessage());
            }
            String sqlStatement =
                    "select a.product_id,"
                    + "d.sizedefinition_id, d.code coded,"
                    + getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION")
                    + ", qualitygrade.qualitygrade_id,qualitygrade.code,"
                    + "qualitygrade.newgarment,b.qtynonunique,b.qtynonuniquereserved, b.qtyuniquereserved, "
                    + "b.qtyuniquewiithmodifreserved, b.qtyuniqueordered,b.qtynonuniqueordered, "
                    + "a.minqtynew,a.minqtyused, "
                    + "a.maxqtynew,a.maxqtyused, "
                    + "(select sum(qtyunique + qtyuniquewithmodifications + qtynonunique) from stockquantity where stockquantity.stockreservationpergrade_id = b.stockreservationpergrade_id),"
                    + "a.stockdefinitionperitem_id, "
                    + "b.qtyuniqueordereddirectissue ,"
                    + "b.qtynonuniqueordereddirectissue , "
                    // quantity in blocked locations
                    + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id =  " + 11 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id), "
                    // quantity in truck locations
                    + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id = " + 8 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id) , "
                    + "a.stockroom_id, qualitygrade.defectitem, "
                    + "  (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED)"
                    + "        FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH"
                    + "        WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                    + "              AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID "
                    + "              AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID "
                    + "              AND STH.TARGETSTOCKROOM_ID = A.STOCKROOM_ID "
                    + "            AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                    + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                    + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0) OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))"
                    + ") "
                    + "SUMTRANSIN, "
                    + "  (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED)"
                    + "       FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH "
                    + "       WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                    + "            AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID"
                    + "            AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID "
                    + "            AND STH.SOURCESTOCKROOM_ID =A.STOCKROOM_ID "
                    + "            AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                    + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                    + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0) OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))"
                    + ") "
                    + "SUMTRANSOUT, "
                    + "  greatest ( "
                    + "(SELECT SUM(PLL.QTYPICKED - (SELECT SUM(greatest(PLO.QTYISSUED, plo.qtypicked) + PLO.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO WHERE PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID)) "
                    + "      FROM PICKLISTLINE PLL "
                    + "      WHERE PLL.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID) ,"
                    + " 0 ) "
                    + "SUMPICK "
                    + " ,qualitygrade.STOCKVALUATIONMETHOD, "
                    + "a.productconsumptionranking, "
                    + " oosp.STOCKRESERVATIONPERGRADE_ID,\n"
                    + " oosp.outofservicedate,\n"
                    + " oosp.sequencenumber,\n"
                    + " oosp.status,\n"
                    + " oosp.remark,\n"
                    + " oosp.systemuser_id \n"
                    + (hasAdvancedPurchasing
                    ? ", NVL((SELECT SUM(BOAWOL.QUANTITYALLOCATED) "
                    + "         FROM BACKORDERALLOCATIONWOL BOAWOL "
                    + "        WHERE BOAWOL.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID), 0) "
                    + " +  "
                    + " NVL((SELECT SUM(BOAWOLE.QUANTITYALLOCATED) "
                    + "         FROM BACKORDERALLOCATIONWOLE BOAWOLE "
                    + "        WHERE BOAWOLE.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID), 0)"
                    + " SUMALLOCATIONS "
                    : "")
                    + "from stockdefinitionperitem a, stockreservationpergrade b left outer join outofserviceproduct oosp on b.stockreservationpergrade_id=oosp.stockreservationpergrade_id,"//join for OutOfService products
                    + "sizedefinition d,"
                    + "qualitygrade "
                    + "where a.sizedefinition_id = d.sizedefinition_id and "
                    + " a.stockdefinitionperitem_id = b.stockdefinitionperitem_id "
                    + " and "
                    //outofserviceproducts
                    + " (oosp.sequencenumber is null or oosp.sequencenumber=( select max(oosp1.sequencenumber) from outofserviceproduct oosp1\n"
                    + "                                                                where oosp1.stockreservationpergrade_id=b.stockreservationpergrade_id)) \n"
                    + "   and b.qualitygrade_id = qualitygrade.qualitygrade_id and ";


            // the ids are split into IN lists of at most 1000 entries each
            Iterator it = stockDefinitionItems.iterator();
            // Oracle rejects IN lists longer than 1000 entries, so the ids are emitted as several
            // IN groups joined by OR inside one parenthesis. With 2500 ids this gives groups of
            // 1000, 1000 and 500.
            int j = 0;
            StringBuffer sqlWhere = new StringBuffer("");
            StringBuffer sbSqlStatement = new StringBuffer(sqlStatement);
            while (it.hasNext()) {
                if (j == 0) {
                    sbSqlStatement.append(" ( ");
                } else {
                    sbSqlStatement.append(" or ");
                }
                // j is reset per group; the j == 0 test above is true only before the first group,
                // because every finished group leaves j above zero.
                j = 0;
                sqlWhere.setLength(0);
                sbSqlStatement.append(" a.stockdefinitionperitem_id in (");
                while (it.hasNext() && j < 1000) {
                    j++;
                    if (!sqlWhere.toString().equals("")) {
                        sqlWhere.append(",");
                    }
                    sqlWhere.append(((Long) it.next()).longValue());
                }
                sbSqlStatement.append(sqlWhere);
                sbSqlStatement.append(")");
            }
            sqlStatement = sbSqlStatement.toString() + ")";
            // The second branch adds rows for items that have no stock reservation per grade at
            // all, using only the priority 1 grade, zero quantities and 999 as min and max. Its
            // column count and order must stay identical to the first select, including the
            // optional SUMALLOCATIONS column, or UNION ALL fails.
            sqlStatement += " union all "
                    + " select "
                    + "       a.product_id, "
                    + "       d.sizedefinition_id, "
                    + "       d.code coded, "
                    + "       (select DESCRIPTION "
                    + "          from SIZEDEFINITION_DESC "
                    + "         where SIZEDEFINITION_DESC.SIZEDEFINITION_ID = d.sizedefinition_id "
                    + "           and LANGUAGE_ID = ?), "
                    + "       qualitygrade.qualitygrade_id, "
                    + "       qualitygrade.code, "
                    + "       'Y', " //new Garment
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       999, "
                    + "       999, "
                    + "       0, "
                    + "       a.stockdefinitionperitem_id, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       a.stockroom_id, "
                    + "       'N', " //defectItem
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       qualitygrade.STOCKVALUATIONMETHOD, "
                    + "       a.productconsumptionranking,  0,\n null,\n 0,\n 0,\n null,\n 0 \n"
                    + (hasAdvancedPurchasing ? ", 0 SUMALLOCATIONS " : "")
                    + "  from stockdefinitionperitem a,"
                    + "        sizedefinition d,"
                    + "        qualitygrade "
                    + "  where  ";

            // The same id list is walked again to build the identical IN groups for the second
            // branch.
            it = stockDefinitionItems.iterator();
            j = 0;
            sqlWhere = new StringBuffer("");
            StringBuffer sbSqlStatment = new StringBuffer(sqlStatement);
            while (it.hasNext()) {
                if (j == 0) {
                    sbSqlStatment.append(" ( ");
                } else {
                    sbSqlStatment.append(" or ");
                }
                j = 0;
                sqlWhere = new StringBuffer("");
                sbSqlStatment.append(" a.stockdefinitionperitem_id in (");
                while (it.hasNext() && j < 1000) {
                    j++;
                    if (!sqlWhere.toString().equals("")) {
                        sqlWhere.append(",");
                    }
                    sqlWhere.append(((Long) it.next()).longValue());
                }
                sbSqlStatment.append(sqlWhere);
                sbSqlStatment.append(")");
            }
            sqlStatement = sbSqlStatment.toString() + ")";
            sqlStatement += " and a.sizedefinition_id = d.sizedefinition_id "
                    + "       and a.stockdefinitionperitem_id not in (select srg.stockdefinitionperitem_id from stockreservationpergrade srg ) "
                    + "       and qualitygrade.priority = 1 ";
            // The loop below merges consecutive rows with the same size, new flag and defect flag,
            // so this ordering must keep those rows adjacent; changing it splits groups into
            // separate entries.
            sqlStatement += " order by coded, "
                    + "         newgarment, "
                    + "         defectitem, "
                    + "          qualitygrade_id ";
            // The language id is bound once per placeholder in statement order; adding a
            // placeholder anywhere requires another bind in the right position.
            int j1 = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(j1++, getSession().getCurrentLanguage().getID());
            stmt.setLong(j1++, getSession().getCurrentLanguage().getID());

            rs = stmt.executeQuery();

            long prevSizeID = 0, sizeID = 0;
            boolean prevNewItem = false, newItem = false;
            long qtyInStock = 0, qtyReserved = 0, qtyEconomic = 0;
            long transitIn = 0, transitOut = 0, picked = 0, blocked = 0, truck = 0, available = 0,
             allocations = 0;
            boolean prevDefectItem = false, defectItem = false;
            ProductSizePerStock ps1 = null;
            ArrayList al1 = new ArrayList();
            //OutOfService
            long oosSRG;
            boolean existsOOS = false;

            while (rs.next()) {
                ProductSizePerStock pps = new ProductSizePerStock();
                //product
                pps.setProductID(rs.getLong(1));
                //set sizedefinition_id
                pps.setSizeID(rs.getLong(2));
                // set sizedefinition code
                pps.setSizeCode(rs.getString(3));
                //set sizedefinition description
                pps.setSizeDescription(rs.getString(4));
                //setting grades
                pps.setQualityGradeID(rs.getLong(5));
                pps.setGradeCode(rs.getString(6));
                pps.setNewGarment("Y".equals(rs.getString(7)));
                // Column 18 is the summed stock quantity; a SQL null sum reads as 0.
                pps.setInStock(rs.getLong(18));
                // Reserved is non-unique plus unique plus unique-with-modifications reservations.
                pps.setReservedQty(rs.getLong(9) + rs.getLong(10) + rs.getLong(11));
                // Economic stock adds both ordered quantities and subtracts reservations and both
                // direct-issue orders. Example: in stock 10, ordered 3 and 2, reserved 4, direct
                // issue 1 and 0 gives 10 + 5 - 4 - 1 = 10.
                pps.setEconomicQty(pps.getInStock() + rs.getLong(12) + rs.getLong(13) - pps.getReservedQty() - rs.getLong(20) - rs.getLong(21));
                // Min and max come from the new or used columns depending on the grade's
                // new-garment flag.
                if (pps.isNewGarment()) {
                    pps.setMinQty(rs.getLong(14));
                    pps.setMaxQty(rs.getLong(16));
                } else {
                    pps.setMinQty(rs.getLong(15));
                    pps.setMaxQty(rs.getLong(17));
                }
                pps.setStockDefinitionPerItemID(rs.getLong(19));
                pps.setBlocked(rs.getLong(22));
                pps.setTruck(rs.getLong(23));
                // Available excludes reservations and stock in blocked and truck locations.
                // Example: in stock 10, reserved 4, blocked 1, truck 2 gives 3.
                pps.setAvailable((pps.getInStock() - pps.getReservedQty() - pps.getBlocked() - pps.getTruck()));
                long stockroomID = rs.getLong(24);
                pps.setDefectItem("Y".equals(rs.getString(25)));
                pps.setTransitIn(rs.getLong(26));
                pps.setTransitOut(rs.getLong(27));
                pps.setPicked(rs.getLong(28));
                pps.setStockValMethod(rs.getInt(29));
                pps.setProductConsumptionRanking(rs.getInt(30));

                oosSRG = rs.getLong(31);
                // getLong returns 0 for a SQL null, so wasNull decides whether a record was
                // joined. Rows from the second union branch select 0 here, not null, and so count
                // as having out-of-service data with id 0.
                existsOOS = !rs.wasNull();
                if (existsOOS) {
                    pps.setOOSstockReservationPerGradeID(oosSRG);
                    pps.setOOSDate(rs.getDate(32));
                    pps.setOOSsequencenumber(rs.getInt(33));
                    pps.setOOSstatus(rs.getInt(34));
                    pps.setOOSremark(rs.getString(35));
                    pps.setOOSSystemUserID(rs.getLong(36));
                }

                // Column 37 exists only when the module is active, because the SQL adds
                // SUMALLOCATIONS under the same flag.
                if (hasAdvancedPurchasing) {//alloc
                    pps.setAllocations(rs.getLong(37));

                    // The setting is read per row for the row's stock room; only the value 1 makes
                    // allocations reduce economic and available quantities.
                    int backOrdersInAvailabilityCalculation = getBackOrdersInAvailabilityCalculation(stockroomID);
                    if (backOrdersInAvailabilityCalculation == 1) {
                        pps.setEconomicQty(pps.getEconomicQty() - pps.getAllocations());
                        pps.setAvailable(pps.getAvailable() - pps.getAllocations());
                    }
                }
                al.add(pps);
                sizeID = pps.getSizeID();
                newItem = pps.isNewGarment();
                defectItem = pps.isDefectItem();
                // A change in size, new flag or defect flag closes the current group and starts a
                // new one.
                if (prevSizeID != sizeID || prevNewItem != newItem || prevDefectItem != defectItem) {
                    //don't add the first time
                    if (prevSizeID != 0) {
                        al1.add(ps1);
                    }
                    prevSizeID = sizeID;
                    prevNewItem = newItem;
                    prevDefectItem = defectItem;
                    //reset product per size
                    ps1 = new ProductSizePerStock();
                    qtyInStock = 0;
                    qtyReserved = 0;
                    qtyEconomic = 0;
                    transitIn = 0;
                    transitOut = 0;
                    picked = 0;
                    blocked = 0;
                    truck = 0;
                    available = 0;
                    allocations = 0;
                }
                //populate global product per size
                ps1.setProductID(pps.getProductID());
                ps1.setSizeID(pps.getSizeID());
                ps1.setSizeCode(pps.getSizeCode());
                ps1.setSizeDescription(pps.getSizeDescription());
                ps1.setNewGarment(newItem);
                ps1.setDefectItem(defectItem);
                //add quantities
                qtyInStock += pps.getInStock();
                qtyReserved += pps.getReservedQty();
                qtyEconomic += pps.getEconomicQty();
                transitIn += pps.getTransitIn();
                transitOut += pps.getTransitOut();
                picked += pps.getPicked();
                blocked += pps.getBlocked();
                truck += pps.getTruck();
                available += pps.getAvailable();
                allocations += pps.getAllocations();
                // Quantities are running sums over the group, while ids, min, max, valuation
                // method, ranking and out-of-service fields are overwritten, so the group keeps
                // the last row's values for them.
                ps1.setStockDefinitionPerItemID(pps.getStockDefinitionPerItemID());
                ps1.setInStock(qtyInStock);
                ps1.setReservedQty(qtyReserved);
                ps1.setEconomicQty(qtyEconomic);
                ps1.setMinQty(pps.getMinQty());
                ps1.setMaxQty(pps.getMaxQty());
                ps1.setTransitIn(transitIn);
                ps1.setTransitOut(transitOut);
                ps1.setPicked(picked);
                ps1.setStockValMethod(pps.getStockValMethod());
                ps1.setBlocked(blocked);
                ps1.setTruck(truck);
                ps1.setAvailable(available);
                ps1.setProductConsumptionRanking(pps.getProductConsumptionRanking());
                //OOS
                ps1.setOOSstockReservationPerGradeID(pps.getOOSstockReservationPerGradeID());
                ps1.setOOSDate(pps.getOOSDate());
                ps1.setOOSsequencenumber(pps.getOOSsequencenumber());
                ps1.setOOSstatus(pps.getOOSstatus());
                ps1.setOOSremark(pps.getOOSremark());
                ps1.setOOSSystemUserID(pps.getOOSSystemUserID());
                ps1.setAllocations(allocations);
            }
            // The loop only stores a group when the next one starts, so the last group is added
            // here; with no rows ps1 stays null and the second list is empty.
            if (ps1 != null) {
                al1.add(ps1);
            }
            // Callers read the per-grade list at index 0 and the aggregated list at index 1.
            result.add(0, al);
            result.add(1, al1);

        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally { //close resources
            // Closes result set and statement even after a failure; the connection belongs to the
            // transaction and is left open.
            DbUtils.close(rs, stmt);
        }

        return result;
    }

}
