package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements
        IPDStockRoom {

    @Override
    public boolean getReservationForStock(long stockRoomID, String minProductCode,
            String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade,
            boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String sqlTables = "";
        String sqlWhere = "";
        try {
            sqlStatement = "select sum(srg.qtyuniquereserved + srg.qtyuniquewiithmodifreserved) ";
            sqlTables = " from stockreservationpergrade srg, stockdefinitionperitem sdi, qualitygrade q, product p, sizedefinition s ";
            sqlWhere = " where  "
                    + "  srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                    + " and  sdi.stockroom_id = " + String.valueOf(stockRoomID)
                    + "  and srg.qualitygrade_id = q.qualitygrade_id  "
                    + " and p.product_id = sdi.product_id  "
                    + " and s.sizedefinition_id = sdi.sizedefinition_id ";

            // A single space in minProductCode means no product range; the max code is then
            // ignored. A null code throws before any SQL is built.
            if (!minProductCode.equals(" ")) {
                sqlWhere += " and  p.code >= ? and p.code <= ?";
            }
            // A single space in minSizeCode means no size range; the range check looks only at the
            // min code, so the max code is bound without a check of its own.
            if (!minSizeCode.equals(" ")) {
                sqlWhere += " and s.code >= ? and s.code <= ?";
            }

            // grade 3 means no grade filter, grade 1 means new garments
            if (stockGrade != 3) {
                if (stockGrade == 1) {
                    sqlWhere += " and q.newgarment  ='Y'";
                } else {
                    sqlWhere += " and q.newgarment  ='N'";
                }
            }

            // CUSTOMER RELATED
            if (bStockCustRelated) {
                sqlWhere += " and sdi.customer_id  = " + String.valueOf(stockCustomerNo);
                String stockCustOwned = "N";
                if (bStockCustOwned) {
                    stockCustOwned = "Y";
                }
                sqlWhere += " and sdi.customerowned = '" + stockCustOwned + "'";
            } else {
                // Stock that is not customer related is the stock with no customer (null or 0)
                // that the customer does not own.
                sqlWhere += " and nvl(sdi.customer_id, 0) = 0 "
                        + "and sdi.customerowned = 'N' ";
            }

            sqlStatement = sqlStatement + sqlTables + sqlWhere;

            stmt = con.prepareStatement(sqlStatement);

            // bind the code ranges in the order they were added to the where clause
            int paramIndex = 1;
            // These checks must match the ones that built the where clause exactly, or the
            // placeholder count and the bound values fall out of step.
            if (!minProductCode.equals(" ")) {
                stmt.setString(paramIndex++, minProductCode);
                stmt.setString(paramIndex++, maxProductCode);
            }
            if (!minSizeCode.equals(" ")) {
                stmt.setString(paramIndex++, minSizeCode);
                stmt.setString(paramIndex++, maxSizeCode);
            }

            rs = stmt.executeQuery();

            // The sum is null when no reservation line matches, which getDouble reads as 0, so an
            // empty match also returns false.
            if (rs.next() && rs.getDouble(1) > 0) {
                // there is reservation
                return true;
            } else {
                // there is no reservation
                return false;
            }

        } catch (Exception e) {
            // The handler gets the exception; if it returns instead of throwing, the method falls
            // through and answers false.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public StockQuantity decreaseUniqueStock(long uiID) throws ServerArchipelException {
        return decreaseUniqueStock(uiID, false);
    }
    
    
    /**
     * Takes one unit off the stock quantity line of the location holding the unique item, and
     * deletes that line when nothing could be taken off and its other quantities are zero. Returns
     * the line's keys, or null when the item matches no line.
     */
    @Override
    public StockQuantity decreaseUniqueStock(long uiID, boolean isCWS)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpdate1 = null;
        PreparedStatement stmtUpdate2 = null;
        PreparedStatement stmtDelete = null;
        ResultSet rs = null;
        String sqlStr = "";
        java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());

        try {
            // The join matches the item to its stock definition by product, size, customer
            // ownership and quality grade. An item without a related customer matches any
            // customer's definition; with distinct, only the first row found is handled.
            sqlStr = " select distinct sq.stockreservationpergrade_id "
                    + ", sq.stockroomlocation_id, sq.qtyuniquewithmodifications, sq.qtyunique,"
                    + " srg.qtynonunique,srg.qtyuniquewiithmodifreserved, "
                    + " (select min(m.modification_id) from uniqueitemmodification uim "
                    + ", modification m where uim.uniqueitem_id = ui.uniqueitem_id  "
                    + "and  m.modification_id = uim.modification_id and m.stockwithstandardsize = 'N')  "
                    + " from  uniqueitem ui, uniqueitemfixedinfo uif, stockquantity sq, "
                    + " stockreservationpergrade srg , stockdefinitionperitem sdi "
                    + " where sq.stockroomlocation_id = uif.stockroomlocation_id and "
                    + " uif.uniqueitem_id = ui.uniqueitem_id and srg.qualitygrade_id = "
                    + "uif.qualitygrade_id and srg.stockdefinitionperitem_id = "
                    + "sdi.stockdefinitionperitem_id and  sdi.product_id = ui.product_id "
                    + "and sdi.sizedefinition_id = ui.sizedefinition_id and "
                    + "(sdi.customer_id = ui.relatedcustomer_id  or nvl(ui.relatedcustomer_id, 0) = 0 ) "
                    + "and   sdi.customerowned = ui.customerowned and sq.stockreservationpergrade_id = "
                    + "srg.stockreservationpergrade_id and ui.uniqueItem_id = ?";
            stmt = con.prepareStatement(sqlStr);
            stmtUpdate1 = con.prepareStatement("update  stockquantity "
                    + "set qtyuniquewithmodifications = ? , SYSTEMUSER_ID = ? ,TIMESTAMP = ? "
                    + "where stockreservationpergrade_id = ? and stockroomlocation_id = ? ");
            stmtUpdate2 = con.prepareStatement("update  stockquantity set qtyunique = ? "
                    + ", SYSTEMUSER_ID = ? ,TIMESTAMP = ? "
                    + "where stockreservationpergrade_id = ? and stockroomlocation_id = ? ");

            stmtDelete = con.prepareStatement("delete from stockquantity "
                    + "where stockreservationpergrade_id = ? and stockroomlocation_id = ? ");

            stmt.setLong(1, uiID);
            rs = stmt.executeQuery();
            if (rs.next()) {

                StockQuantity sq = new StockQuantity();
                sq.setStockReservationPerGrade(new StockReservationPerGrade(rs
                        .getLong(1)));
                sq.setStockRoomLocation(new StockRoomLocation(rs.getLong(2)));

                boolean update = false;
                // Found on location

                // column 7 is the lowest modification id with a non-standard size;
                // when the item has such a modification the modified stock is
                // decreased, otherwise the plain unique stock
                rs.getLong(7);
                // wasNull reports on the getLong just read from column 7, so that read must come
                // directly before this check.
                if (!rs.wasNull()) {
                    // A quantity under 1 is left unchanged, so the stock never goes negative;
                    // update then stays false and the delete check below applies.
                    if (rs.getDouble(3) >= 1) {
                        // decrease the stock
                        stmtUpdate1.setDouble(1, rs.getDouble(3) - 1);
                        stmtUpdate1.setLong(2, this.getSysUserID());
                        stmtUpdate1.setTimestamp(3, timestamp);
                        stmtUpdate1.setLong(4, rs.getLong(1));
                        stmtUpdate1.setLong(5, rs.getLong(2));
                        stmtUpdate1.executeUpdate();
                        update = true;
                    }
                } else {
                    if (rs.getDouble(4) >= 1) {
                        // decrease the stock
                        stmtUpdate2.setDouble(1, rs.getDouble(4) - 1);
                        stmtUpdate2.setLong(2, this.getSysUserID());
                        stmtUpdate2.setTimestamp(3, timestamp);
                        stmtUpdate2.setLong(4, rs.getLong(1));
                        stmtUpdate2.setLong(5, rs.getLong(2));
                        stmtUpdate2.executeUpdate();
                        update = true;
                    }
                }

                // For CWS the line is deleted only when all four quantity columns are 0. Otherwise
                // only the non-unique and reserved modified quantities are checked, so the line
                // can be deleted while unique stock remains on it.
                if (isCWS) {
                    //delete stock quantity line if nothing was decreased and
                    //all quantity columns are 0
                    if (!update && rs.getDouble(6) == 0 && rs.getDouble(5) == 0
                            && rs.getDouble(4) == 0 && rs.getDouble(3) == 0) {
                        // delete line
                        stmtDelete.setLong(1, rs.getLong(1));
                        stmtDelete.setLong(2, rs.getLong(2));
                        stmtDelete.executeUpdate();
                    }

                } else {

                    //delete stock quantity line if nothing was decreased and
                    // the non-unique and reserved modified quantities are 0
                    if (!update && rs.getDouble(6) == 0 && rs.getDouble(5) == 0) {
                        // delete line
                        stmtDelete.setLong(1, rs.getLong(1));
                        stmtDelete.setLong(2, rs.getLong(2));
                        stmtDelete.executeUpdate();
                    }

                }

                // The returned object holds only the reservation and location ids, not the
                // quantities.
                return sq;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Each statement is closed separately because the close helper takes only one
            // statement; a close failure goes to the same handler.
            try {
                DbUtils.close(rs, stmt);
                if (stmtUpdate1 != null) {
                    stmtUpdate1.close();
                }
                if (stmtUpdate2 != null) {
                    stmtUpdate2.close();
                }
                if (stmtDelete != null) {
                    stmtDelete.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return null;
    }

    /**
     * Only the target location id is checked, not the grade or the product, so any stock quantity
     * line on that location counts.
     */
    public boolean isAlreadyStoredToLocation(long fromStockRoomID, long toStockRoomID,
            long maxLocationTo) throws ServerArchipelException {
        /*
         * true when both stock rooms are the same and a stock quantity line
         * exists on the target location
         */
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";

        try {
            if (fromStockRoomID != toStockRoomID) {
                // from and to stockroom are different
                return false;
            } else {
                //check the  locationTo
                sqlStatement = " select sq.stockroomlocation_id from stockquantity sq "
                        + "where sq.stockroomlocation_id = "
                        + String.valueOf(maxLocationTo);
                stmt = con.prepareStatement(sqlStatement);

                rs = stmt.executeQuery();
                if (rs.next()) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Counts the locations per reservation line (one per grade) and returns true as soon as any
     * count is above 1. For example, counts of 1 and 2 give true, and counts of 1 and 1 give
     * false.
     */
    @Override
    public boolean isStoredInMultipleLocation(long prodID, long sizeID)
            throws ServerArchipelException {
        /* for any reservationID (means any grade too)is the product + size stored more
         than 1 location ? */
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";

        try {
            sqlStatement = "select sq.stockreservationpergrade_id, count(sq.stockroomlocation_id ) "
                    + " from stockdefinitionperitem sdi, qualitygrade q, "
                    + "stockreservationpergrade srg , stockquantity sq "
                    + " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                    + "and  q.qualitygrade_id = srg.qualitygrade_id "
                    + "and   sq.stockreservationpergrade_id = srg.stockreservationpergrade_id "
                    + "and   sdi.product_id = " + String.valueOf(prodID)
                    + " and sdi.sizedefinition_id =  " + String.valueOf(sizeID)
                    + " group by sq.stockreservationpergrade_id";
            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();
            if (rs.next()) {
                do {
                    // Column 1 is read but not used; the decision rests on the count in column 2.
                    rs.getLong(1);
                    long reservID1 = rs.getLong(2);
                    if (reservID1 > 1) {
                        // for reservId there is more than  1 location for 
                        // product prodID and  size sizeID
                        return true;
                    }
                } while (rs.next());

            } else {
                // product + size is not stored. nothing to do
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * True when at least one stock definition row exists for the product and size; the case
     * expression adds a column but is not read, so no row is dropped when it is null.
     */
    @Override
    public boolean isValidLocation(long prodID, long sizeID, long maxLocationTo,
            boolean bChangeStockCustRelated, long changeCustomerNo)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String sqlTables = "";
        String sqlWhere = "";
        String sqlString = "";
        String sqlStringCase = "";
        String sqlStringCaseYes = "";
        String sqlStringCaseNo = "";
        String sqlStringSize = "";

        try {
            sqlStatement = " select sdi.stockdefinitionperitem_id "
                    + ", srg.stockreservationpergrade_id, q.newgarment ";
            sqlTables = "  from stockdefinitionperitem sdi, "
                    + "qualitygrade q, stockreservationpergrade srg  ";

            sqlWhere = "  where srg.stockdefinitionperitem_id "
                    + "= sdi.stockdefinitionperitem_id and "
                    + "  q.qualitygrade_id = srg.qualitygrade_id and "
                    + "  sdi.product_id = " + String.valueOf(prodID)
                    + " and sdi.sizedefinition_id =  " + String.valueOf(sizeID);

            // New garments need a standard location that allows grade N or B, and other grades
            // need one that allows U or B. Both branches share the product, customer and size
            // conditions.
            sqlStringCase = ", case when q.newgarment ='Y' then ";
            sqlString = " (select slp.standardlocationperproduct_id from "
                    + "standardlocationperproduct slp where "
                    + " slp.stockroomlocation_id = " + String.valueOf(maxLocationTo)
                    + " and slp.product_id =  sdi.product_id "
                    + " and slp.active = 'Y' ";

            // customer stock related?....
            if (bChangeStockCustRelated) {
                // This condition depends only on the change customer number; it does not use the
                // customer of the stock definition.
                sqlString += " and slp.customer_id = " + String.valueOf(changeCustomerNo);
                String custOwned = "N";
                if (bChangeStockCustRelated) {
                    custOwned = "Y";
                }

                sqlString += " and slp.customerowned = '" + custOwned + "'";

            } else {
                // An equals compare with null never matches, so definitions with no customer find
                // no standard location on this path.
                sqlString += " and slp.customer_id = sdi.customer_id and "
                        + "slp.customerowned = sdi.customerowned ";
            }

            sqlStringCaseYes = " and (slp.allowedgrade = 'N' or slp.allowedgrade = 'B') ";
            sqlStringCaseNo = " and (slp.allowedgrade = 'U' or slp.allowedgrade = 'B') ";

            // A location defined per size must list this size. A location not defined per size
            // accepts every size.
            sqlStringSize = " and ( ( slp.definepersize = 'Y'  "
                    + "and exists (select * from   standardlocationpersize sls "
                    + "where  slp.standardlocationperproduct_id = sls.standardlocationperproduct_id and "
                    + "sls.sizedefinition_id = sdi.sizedefinition_id))   "
                    + "or (slp.definepersize = 'N') ) ) ";

            // sqlString is used twice, once for each branch of the case, so it must be complete
            // before this line; the closing bracket in sqlStringSize ends the subselect.
            sqlString = sqlStringCase + sqlString + sqlStringCaseYes + sqlStringSize
                    + " else " + sqlString + sqlStringCaseNo + sqlStringSize + " end ";

            sqlStatement = sqlStatement + sqlString + sqlTables + sqlWhere;
            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                // there is no allowed location
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Lists product and size pairs with stock on one location of the source stock room, ordered by
     * product code and then size code. The reserved non-unique sum goes into maxQtyUsed, and the
     * non-unique quantity goes into maxQtyNew.
     */
    @Override
    public ArrayList getProductsForProcessNonUniqueStock(long fromStockRoomID,
            long toStockRoomID, long minLocationID, long maxLocationTo,
            String minProductCode, String maxProductCode, String minSizeCode,
            String maxSizeCode, int stockGrade, boolean bStockCustRelated,
            boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation,
            boolean bChangeStockCustRelated, boolean bChangeStockCustOwned,
            long changeCustomerNo, boolean isStoreNonUniqueQtyPerLocationSysSetting)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String sqlTables = "";
        String sqlWhere = "";

        ArrayList aResult = new ArrayList();
        try {
            // With the per-location setting, the non-unique quantity comes from the location line
            // and is added to the group by, so a product and size can appear once for each
            // distinct value. Without it, the grade lines are summed.
            sqlStatement = " select  sdi.product_id, sdi.sizedefinition_id, p.code, s.code, "
                    + "sum(srg.qtynonuniquereserved )," +
                    (isStoreNonUniqueQtyPerLocationSysSetting
                            ? " sq.qtynonunique "
                            : " sum( srg.qtynonunique)");

            sqlTables = "  from stockreservationpergrade srg, "
                    + "stockquantity sq , stockdefinitionperitem sdi, "
                    + "product p, sizedefinition s, "
                    + "  qualitygrade q ";

            sqlWhere = "  where "
                    + "srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                    + "and   p.product_id = sdi.product_id "
                    + "and srg.qualitygrade_id = q.qualitygrade_id "
                    + "  and s.sizedefinition_id = sdi.sizedefinition_id "
                    + "and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id "
                    + "and  sq.stockroomlocation_id = " + String.valueOf(minLocationID)
                    + " and  sdi.stockroom_id =" + String.valueOf(fromStockRoomID);

            if (!minProductCode.equals(" ")) {
                sqlWhere += " and  p.code >= ? and p.code <= ?";
            }
            if (!minSizeCode.equals(" ")) {
                sqlWhere += " and s.code >= ? and s.code <= ?";
            }

            // grade 3 means no grade filter, grade 1 means new garments
            if (stockGrade != 3) {
                if (stockGrade == 1) {
                    sqlWhere += " and q.newgarment  ='Y'";
                } else {
                    sqlWhere += " and q.newgarment  ='N'";
                }
            }

            // CUSTOMER RELATED
            if (bStockCustRelated) {
                sqlWhere += " and sdi.customer_id  = " + String.valueOf(stockCustomerNo);
                String stockCustOwned = "N";
                if (bStockCustOwned) {
                    stockCustOwned = "Y";
                }

                sqlWhere += " and sdi.customerowned = '" + stockCustOwned + "'";
            } else {
                // The positive stock filter is applied only when the stock is not customer
                // related; customer related stock rows are listed even when their quantity is
                // zero.
                sqlWhere += " and nvl(sdi.customer_id, 0) = 0 "
                        + "and sdi.customerowned = 'N' "
                        + (isStoreNonUniqueQtyPerLocationSysSetting
                                ? " and ( sq.qtynonunique + sq.qtyuniquewithmodifications ) > 0 "
                                : " and( ( srg.qtynonunique + srg.qtyuniquewiithmodifreserved )> 0) "
                        );
            }
            sqlStatement = sqlStatement + sqlTables + sqlWhere
                    + " group by sdi.product_id, sdi.sizedefinition_id, p.code, s.code "
                    + (isStoreNonUniqueQtyPerLocationSysSetting ? " , sq.qtynonunique " : "")
                    + "order by p.code, s.code  ";

            stmt = con.prepareStatement(sqlStatement);

            // bind the code ranges in the order they were added to the where clause
            int paramIndex = 1;
            // These checks must mirror the where clause above, so the placeholders are bound in
            // the same order.
            if (!minProductCode.equals(" ")) {
                stmt.setString(paramIndex++, minProductCode);
                stmt.setString(paramIndex++, maxProductCode);
            }
            if (!minSizeCode.equals(" ")) {
                stmt.setString(paramIndex++, minSizeCode);
                stmt.setString(paramIndex++, maxSizeCode);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                StockDefinitionPerItem sdi = new StockDefinitionPerItem();
                Product p = new Product(rs.getLong(1));
                p.setCode(rs.getString(3));
                sdi.setProduct(p);
                SizeDefinition s = new SizeDefinition(rs.getLong(2));
                s.setCode(rs.getString(4));

                sdi.setSizeDefinition(s);
                sdi.setMaxQtyNew(rs.getLong(6));
                sdi.setMaxQtyUsed(rs.getLong(5));
                aResult.add(sdi);
            }

            return aResult;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns instead of throwing, so callers can get null
        // rather than an empty list.
        return null;
    }
}
