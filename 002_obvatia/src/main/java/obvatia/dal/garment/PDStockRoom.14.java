package obvatia.dal.garment;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueDTO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

    @Override
    public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID, boolean determineValuationMethod)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockValueDTO valueDTO = new StockValueDTO();
        int valMethod = 0;
        double value = 0.0;
        double valueTotal = 0.0;
        String sqlStatement = "";
        long qualityGrade_ID = 0;
        long sdi_ID = 0;
        ProductSizeQuality psq;

        try {
            if (prodList.size() > 0) {
                Iterator it = prodList.iterator();

                while (it.hasNext()) {
                    psq = (ProductSizeQuality) it.next();
                    qualityGrade_ID = psq.getQualityGradeId();

                    if (determineValuationMethod) {
                        sqlStatement = " SELECT QG.STOCKVALUATIONMETHOD, QG.QUALITYGRADE_ID "
                                + " FROM STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG "
                                + " WHERE SRG.QUALITYGRADE_ID=QG.QUALITYGRADE_ID "
                                + " AND SRG.STOCKRESERVATIONPERGRADE_ID = ? ";

                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, psq.getStockReservationPerGrade_ID());

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            valMethod = rs.getInt(1);
                        }

                        rs.close();
                        stmt.close();
                    } else {
                        valMethod = psq.getValuationMethod();
                    }

                    // A stock definition id of 0 means the item carries only its reservation id.
                    // Both the definition id and the quality grade are then read from that
                    // reservation row, overriding the grade taken from the item.
                    if (psq.getStockDefinitionPerItem_ID() == 0) {
                        sqlStatement = " SELECT STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID "
                                + "  FROM STOCKRESERVATIONPERGRADE "
                                + " WHERE STOCKRESERVATIONPERGRADE_ID = ?";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, psq.getStockReservationPerGrade_ID());

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            sdi_ID = rs.getLong(1);
                            qualityGrade_ID = rs.getLong(2);
                        }

                        rs.close();
                        stmt.close();
                    } else {
                        sdi_ID = psq.getStockDefinitionPerItem_ID();
                    }

                    if (defaultSupplierID < 0) {
                        sqlStatement = " SELECT DEFAULTSUPPLIER_ID "
                                + " FROM STOCKDEFINITIONPERITEM "
                                + " WHERE STOCKDEFINITIONPERITEM_ID = ?";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, sdi_ID);

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            // Once a supplier has been found here, defaultSupplierID is no longer
                            // negative, so later items in the same call reuse this supplier
                            // without looking it up again.
                            defaultSupplierID = rs.getLong(1);
                        }

                        rs.close();
                        stmt.close();
                    }

                    switch (valMethod) {
                        case 0: //Purchaseprice
                            sqlStatement = " SELECT F_PURCHASEPRICE(?, SDI.PRODUCT_ID,SDI.SIZEDEFINITION_ID,SYSDATE) "
                                    + " FROM STOCKDEFINITIONPERITEM SDI "
                                    + " WHERE SDI.STOCKDEFINITIONPERITEM_ID = ? ";
                            stmt = con.prepareStatement(sqlStatement);
                            stmt.setLong(1, defaultSupplierID);
                            stmt.setLong(2, sdi_ID);

                            rs = stmt.executeQuery();

                            if (rs.next()) {
                                // Variables such as value, valMethod, sdi_ID and defaultSupplierID
                                // keep their values across loop iterations. If a lookup returns no
                                // row, the value left over from the previous item is used instead.
                                value = rs.getDouble(1);
                            }
                            break;

                        case 1: // FIFO		
                                // transaction types 13 and 16 are valued by recalculation
                                if (psq.getTransactionTypeId() == ABSUtil.toLong(Long.valueOf(13L), -1)
                                        || psq.getTransactionTypeId() == ABSUtil.toLong(Long.valueOf(16L), -1))
                                {
                                    //berekent de waarde
                                    value = recalculateStockValueFIFO(psq.getStockTransactionId(), psq.getStockReservationPerGrade_ID());
                                } else {
                                    // DECODE returns 0 when the total quantity is 0, which avoids
                                    // a division by zero. Otherwise the result is the
                                    // quantity-weighted average piece value, so 2 pieces at 10 and
                                    // 3 pieces at 20 give (20 + 60) / 5 = 16.
                                    sqlStatement = " SELECT DECODE (SUM(SF.QTYACTUALSTOCK), 0 , 0, SUM(SF.QTYACTUALSTOCK * SF.PIECEVALUE) / SUM(SF.QTYACTUALSTOCK)) "
                                            + " FROM STOCKVALUEFIFO SF,STOCKRESERVATIONPERGRADE SRG "
                                            + " WHERE SF.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                                            + " AND SRG.STOCKDEFINITIONPERITEM_ID = ? "
                                            + " AND SRG.QUALITYGRADE_ID = ?";
                                    stmt = con.prepareStatement(sqlStatement);
                                    stmt.setLong(1, sdi_ID);
                                    stmt.setLong(2, qualityGrade_ID);
                                    rs = stmt.executeQuery();

                                    if (rs.next()) {
                                        value = rs.getDouble(1);
                                    }
                                }
                            break;

                        case 2: //Averageprice
                            sqlStatement = " SELECT  F_GETAVGPURCHASEPRICE(SRG.STOCKRESERVATIONPERGRADE_ID) "
                                    + " FROM STOCKRESERVATIONPERGRADE SRG "
                                    + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = ? "
                                    + " AND SRG.QUALITYGRADE_ID = ?";
                            stmt = con.prepareStatement(sqlStatement);
                            stmt.setLong(1, sdi_ID);
                            stmt.setLong(2, qualityGrade_ID);
                            rs = stmt.executeQuery();

                            if (rs.next()) {
                                value = rs.getDouble(1);
                            }
                            break;

                        case 3: //FixedPrice
                            sqlStatement = " SELECT  F_GetFixedSettlePrice(srg.StockReservationPerGrade_ID) "
                                    + " FROM StockReservationPerGrade srg "
                                    + " WHERE srg.StockDefinitonPerItem_ID = ? "
                                    + " AND srg.QualityGrade_ID = ?";
                            stmt = con.prepareStatement(sqlStatement);
                            stmt.setLong(1, sdi_ID);
                            stmt.setLong(2, qualityGrade_ID);
                            rs = stmt.executeQuery();

                            if (rs.next()) {
                                // The fixed price is read as a long, so any fractional part is
                                // dropped before it is stored in the double.
                                value = rs.getLong(1);
                            }
                            value += 0;
                            break;
                    }

                    // Each branch of the switch leaves its statement and result set open, and they
                    // are closed here. When determineValuationMethod is set and no branch matches,
                    // these refer to objects that were already closed earlier in this iteration.
                    if (rs != null) {
                        rs.close();
                    }

                    if (stmt != null) {
                        stmt.close();
                    }

                    valueTotal += value;
                }

                // The sum is divided by the list size, so the result is the plain mean of the
                // per-item values, not weighted by quantity. For example, two items valued 10.0
                // and 20.0 give 15.0.
                valueTotal = valueTotal / prodList.size();
            }

            // When several items are valued, only the valuation method of the last item processed
            // ends up on the DTO. An empty list leaves it at 0.
            valueDTO.setStockValuationMethod(valMethod);
            valueDTO.setCalculationPrice(valueTotal);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Returning from finally discards any exception that was still propagating, so this
            // method always hands back a DTO, even when a query failed before the first item was
            // valued.
            DbUtils.close(rs, stmt);
            valueDTO.setCalculationPrice(valueTotal);
            return valueDTO;
        }
    }

    @Override
    public long getPicked(long stockRoomID,
            long customerRelatedID,
            long productID,
            long sizeID,
            long qualityGradeID,
            boolean newItem,
            int unique,
            boolean defectItem) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int i = 1;
        try {
            // For each picklist line, the quantity already issued or picked (whichever is greater)
            // plus the cancelled quantity is subtracted from the picked quantity. The total is
            // floored at 0, so over-issued lines never produce a negative result.
            String sqlStatement = " SELECT greatest( SUM(PLL.QTYPICKED - (SELECT SUM(greatest(PLO.QTYISSUED, plo.qtypicked) + PLO.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO WHERE PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID)), 0 ) "
                    + " FROM PICKLISTLINE PLL, QUALITYGRADE QG, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG "
                    + " WHERE PLL.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                    + " AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + " AND SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID ";

            // A value of 2 restricts the query to stock types 2 and 3, and 0 restricts it to type
            // 1. Any other value adds no stock type filter, so all types are counted.
            if (unique == 2) {
                sqlStatement += " AND PLL.STOCKTYPE IN (2,3) "; //Both
            }

            if (unique == 0) {
                sqlStatement += " AND PLL.STOCKTYPE = 1 ";
            }

            sqlStatement += " AND SDI.STOCKROOM_ID = ? ";

            // The conditions below append placeholders in a fixed order, and the setLong calls
            // that follow must add their parameters in exactly the same order and under the same
            // conditions. Otherwise the parameter indexes will not line up with the placeholders.
            if (customerRelatedID > 0) {
                sqlStatement += " AND SDI.CUSTOMER_ID = ? ";
            } else {
                // Without a customer, only stock definitions that have no customer (a null or 0
                // customer id) are counted.
                sqlStatement += " AND nvl(SDI.CUSTOMER_ID, 0) = 0 ";
            }

            // A size or quality grade of 0 or less means no filter, so all sizes or all grades are
            // summed together.
            if (sizeID > 0) {
                sqlStatement += " AND SDI.SIZEDEFINITION_ID = ? ";
            }

            sqlStatement += " AND SDI.PRODUCT_ID = ? ";

            if (qualityGradeID > 0) {
                sqlStatement += " AND SRG.QUALITYGRADE_ID = ? ";
            }

            sqlStatement += " AND QG.NEWGARMENT = ? AND QG.DEFECTITEM = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(i++, stockRoomID);

            if (customerRelatedID > 0) {
                stmt.setLong(i++, customerRelatedID);
            }

            if (sizeID > 0) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, productID);

            if (qualityGradeID > 0) {
                stmt.setLong(i++, qualityGradeID);
            }

            // The quality grade flags are stored as the strings "Y" and "N".
            stmt.setString(i++, newItem ? "Y" : "N");

            stmt.setString(i++, defectItem ? "Y" : "N");

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public long getAllocations(long stockRoomID,
            long customerRelatedID,
            long productID,
            long sizeID,
            long qualityGradeID,
            boolean newItem,
            boolean unique,
            boolean defectItem) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int i = 1;

        try {
            // Each allocation table is summed separately and defaulted to 0 with NVL, so that a
            // reservation with no rows in one table still counts the allocations from the other
            // table.
            String sqlStatement = " SELECT NVL((SELECT SUM(BOAWOL.QUANTITYALLOCATED) "
                    + "           FROM BACKORDERALLOCATIONWOL BOAWOL "
                    + "          WHERE BOAWOL.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID"
                    + (unique ? " AND BOAWOL.STOCKTYPE IN (2,3) " : " AND BOAWOL.STOCKTYPE = 1 ")
                    + "), 0) "
                    + " + NVL((SELECT SUM(BOAWOLE.QUANTITYALLOCATED) "
                    + "           FROM BACKORDERALLOCATIONWOLE BOAWOLE "
                    + "          WHERE BOAWOLE.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID"
                    + (unique ? " AND BOAWOLE.STOCKTYPE IN (2,3) " : " AND BOAWOLE.STOCKTYPE = 1 ")
                    + "), 0) "
                    + " FROM QUALITYGRADE QG, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG "
                    + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + " AND SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID ";

            sqlStatement += " AND SDI.STOCKROOM_ID = ? ";

            if (customerRelatedID > 0) {
                sqlStatement += " AND SDI.CUSTOMER_ID = ? ";
            } else {
                sqlStatement += " AND nvl(SDI.CUSTOMER_ID, 0) = 0 ";
            }

            if (sizeID > 0) {
                sqlStatement += " AND SDI.SIZEDEFINITION_ID = ? ";
            }

            sqlStatement += " AND SDI.PRODUCT_ID = ? ";

            if (qualityGradeID > 0) {
                sqlStatement += " AND SRG.QUALITYGRADE_ID = ? ";
            }

            sqlStatement += " AND QG.NEWGARMENT = ? AND QG.DEFECTITEM = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(i++, stockRoomID);

            if (customerRelatedID > 0) {
                stmt.setLong(i++, customerRelatedID);
            }

            if (sizeID > 0) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, productID);

            if (qualityGradeID > 0) {
                stmt.setLong(i++, qualityGradeID);
            }

            stmt.setString(i++, newItem ? "Y" : "N");

            stmt.setString(i++, defectItem ? "Y" : "N");

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            // The query returns one row per matching reservation, but only the first row is read
            // here. If more than one row matches, the allocations of the remaining rows are not
            // included.
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public boolean isBUManagedByStockroom(long stockRoomID, long buID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        String sql = " select count (*) from stockroom a "
                + "    where 1 = 1 ";

        sc.addCondition("A.MANAGEDBYBU_ID", 1, Long.valueOf(buID), 9);
        sc.addCondition("A.STOCKROOM_ID", 1, Long.valueOf(stockRoomID), 9);

        // selectOneColumnGeneric is given the criteria separately, and they are expected to be
        // appended after the "where 1 = 1" clause. A result that cannot be converted becomes -1,
        // which is reported as false.
        int count = ABSUtil.toInt(selectOneColumnGeneric(sql, sc), -1);

        return count > 0 ? true : false;
    }

    @Override
    public String getStockroomPassword(long stockRoomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "SELECT  S.PASSWORDAPPROVEWO FROM STOCKROOM S "
                    + "					   WHERE S.STOCKROOM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);

            rs = stmt.executeQuery();

            // If the stockroom does not exist or an error occurs, an empty string is returned
            // rather than null.
            if (!rs.next()) {
                return "";
            }

            return rs.getString(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return "";
    }

    @Override
    public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList stockrooms;
        StockRoom sr;
        try {
            stockrooms = new ArrayList();
            String sqlStatement = "select s.stockroom_id,s.code,s.name\n"
                    + "                from stockroom s\n"
                    + "                where s.managedbybu_id in (select bu.businessunit_id from businessunit bu where bu.plant_id = ?)\n";

            // Each case adds one "Y" placeholder, and case 3 adds two. The parameter binding below
            // depends on this numbering.
            switch (typeOfMerchandise) {
                case 1: // non-garment
                    sqlStatement += "and s.servicenongarment = ? ";
                    break;

                case 2: // garment
                    sqlStatement += "and s.servicegarment = ? ";
                    break;

                case 3: // both
                    sqlStatement += "and (s.servicenongarment = ? or s.servicegarment = ?)";
                    break;

                case 4: // emblem
                    sqlStatement += "and s.serviceemblem = ? ";
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, plantID);

            // other types add no filter and therefore no second parameter
            if (typeOfMerchandise >= 1 && typeOfMerchandise <= 4) {
                stmt.setString(2, "Y");
            }

            if (typeOfMerchandise == 3) {
                stmt.setString(3, "Y");
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));

                stockrooms.add(sr);
            }

            return stockrooms;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // This point is reached only after an exception has been passed to the handler, so callers
        // can receive null instead of an empty list.
        return null;
    }

    @Override
    public StockRoom getDefaultStockroomForPLPC(long customerID,
            long productID,
            long sizeID,
            long finishingMethodID,
            long reasonCodeID,
            boolean checkAlsoPLPC) throws ServerArchipelException {

        // The extra argument -1 is passed to the overload that takes one more parameter.
        return getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkAlsoPLPC, -1);
    }
}
