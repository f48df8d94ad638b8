package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {
    public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
                                                               int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws
                                                                                                                                                     ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList result = new ArrayList();

        long languageID = getSession().getCurrentLanguage().getID();

        try {

            String stockGradeSelection = " ";

            // 1 = new, 2 = used without defect, 3 = new or used without defect, 4 = used with defect
            switch (stockGradeType) {

                case 1:
                    stockGradeSelection = " and (qg.newgarment = 'Y') ";
                    break;

                case 2:
                    stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'N') ";
                    break;

                case 3:
                    stockGradeSelection = " and ((qg.newgarment = 'Y') or (qg.newgarment = 'N' and qg.defectitem = 'N')) ";
                    break;

                case 4:
                    stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'Y') ";
                    break;
            }

            String sqlStatement =
                "select srg.stockreservationpergrade_id, sdi.stockdefinitionperitem_id, \n" +
                "       p.product_id, p.code, \n" +
                "       (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = " +
                languageID + "), \n" +
                "       sz.sizedefinition_id, sz.code,\n" +
                "       (select szd.description from sizedefinition_desc szd where szd.sizedefinition_id = sz.sizedefinition_id and szd.language_id = " +
                languageID + "),\n" +
                "       qg.qualitygrade_id, qg.code, \n" + "       sdi.customer_id, (select c.customernumber from customer c where sdi.customer_id = c.customer_id), \n" +
                "       sdi.customerowned, sq.qtyunique, sq.qtyuniquewithmodifications, \n" + "       srg.qtynonunique, sq.qtynonunique \n" +
                "from stockquantity sq, stockreservationpergrade srg \n" + "     , stockdefinitionperitem sdi \n" +
                "     , qualitygrade qg \n" + "     , product p \n" + "     , sizedefinition sz \n" + "where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id \n" +
                "      and srg.stockreservationpergrade_id = sq.stockreservationpergrade_id \n" +
                "      and qg.qualitygrade_id = srg.qualitygrade_id \n" + "      and sdi.product_id = p.product_id \n" +
                "      and sdi.sizedefinition_id = sz.sizedefinition_id \n" +
                "      and sq.stockroomlocation_id = " + stockRoomLocationID + " \n" +
                ((minProductCode != null && maxProductCode != null) ? "      and p.code >= ? and p.code <= ? \n" : " ") +
                ((minSizeCode != null && maxSizeCode != null) ? "      and sz.code >= ? and sz.code <= ? \n" : " ") +
                " " + stockGradeSelection + " \n" +
                (customerRelatedStock ? "      and (sdi.customer_id = " + customerID + " and sdi.customerowned = " + (customerOwnedStock ? "'Y'" : "'N'") + ") \n" :
                 "      and (nvl(sdi.customer_id, 0) = 0 and sdi.customerowned = 'N') \n") +
                " ";

            // Results are sorted by product code, then size code.
            sqlStatement = sqlStatement + " order by p.code, sz.code ";

            stmt = con.prepareStatement(sqlStatement);

            // Placeholders are bound in the order they appear in the SQL: the product code range
            // first, then the size code range. Each pair is only present when both of its bounds
            // are non-null.
            int idx = 1;

            // These conditions must match the ones that added the placeholders to the SQL. If only
            // one bound is given, neither the filter nor the binding is added, so a half-open
            // range is ignored.
            if (minProductCode != null && maxProductCode != null) {
                stmt.setString(idx++, minProductCode);
                stmt.setString(idx++, maxProductCode);
            }
            if (minSizeCode != null && maxSizeCode != null) {
                stmt.setString(idx++, minSizeCode);
                stmt.setString(idx++, maxSizeCode);
            }

            rs = stmt.executeQuery();

            StockDefinitionPerItem sdi = null;
            StockReservationPerGrade srg = null;
            StockQuantity stockquantity = null;
            DescriptionObject dobj = null;

            while (rs.next()) {
                idx = 1;

                // Columns are read strictly by position, so idx must advance in the same order as
                // the select list: reservation, item definition, product id, code, description,
                // size id, code, description, grade id, code, customer id, customer number, owned
                // flag, then the four quantities.
                srg = new StockReservationPerGrade(rs.getLong(idx++));
                sdi = new StockDefinitionPerItem(rs.getLong(idx++));
                stockquantity = new StockQuantity();

                srg.setStockDefinitionPerItem(sdi);
                stockquantity.setStockReservationPerGrade(srg);

                sdi.setProduct(new Product(rs.getLong(idx++)));
                sdi.getProduct().setCode(rs.getString(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getProduct().addDescription(dobj);

                sdi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                sdi.getSizeDefinition().setCode(rs.getString(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getSizeDefinition().addDescription(dobj);

                srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
                srg.getQualityGrade().setCode(rs.getString(idx++));

                // getLong returns 0 for a SQL null, so wasNull is the only way to tell stock
                // without a customer from a customer id of 0.
                long custoemrID = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    sdi.setCustomer(new Customer(custoemrID));
                    sdi.getCustomer().setNumber(rs.getLong(idx++));
                } else {
                    idx++;
                }

                sdi.setCustomerOwned("Y".equals(rs.getString(idx++)));

                stockquantity.setQtyUnique(rs.getLong(idx++));
                stockquantity.setQtyUniqueWithModifications(rs.getLong(idx++));

                // The second-to-last column is the reserved non-unique quantity from the
                // reservation row. The last one is the quantity stored per stock quantity row.
                srg.setQtyNonUnique(rs.getLong(idx++));
                stockquantity.setQtyNonUnique(rs.getLong(idx++));

                result.add(stockquantity);
            }
        } catch (Exception e) {
            // Errors are passed to the handler rather than returned here. If the handler does not
            // throw, the caller gets whatever rows were collected before the failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }


    /**
     * Builds the rows for moving stock within one stockroom location. When products is non-empty,
     * it selects exactly those reservation ids, and the product, size, grade and customer filters
     * are ignored. Rows with no positive non-unique quantity are always excluded.
     */
    public ArrayList getCollectionForMoveStockWithinStockroomProcess(long stockroomID, long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
                                                                     int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID,
                                                                     boolean isStoreNonUniqueQtyPerLocationSysSetting, ArrayList products) throws
                                                                                                                                                   ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList result = new ArrayList();

        long languageID = getSession().getCurrentLanguage().getID();

        try {

            String sqlStatement =
                "select srg.stockreservationpergrade_id, sdi.stockdefinitionperitem_id, \n" +
                "       p.product_id, p.code, P.VOLUMEUNITS, \n" +
                "       (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = " +
                languageID + "), \n" +
                "       sz.sizedefinition_id, sz.code,\n" +
                "       (select szd.description from sizedefinition_desc szd where szd.sizedefinition_id = sz.sizedefinition_id and szd.language_id = " +
                languageID + "),\n" +
                "       qg.qualitygrade_id, qg.code, \n" + "       sdi.customer_id, (select c.customernumber from customer c where sdi.customer_id = c.customer_id), \n" +
                "       sdi.customerowned, sq.qtyunique, sq.qtyuniquewithmodifications, \n" + "       srg.qtynonunique, sq.qtynonunique \n" +
                "from stockquantity SQ, stockreservationpergrade SRG \n" + "     , stockdefinitionperitem SDI \n" +
                "     , qualitygrade QG \n" + "     , product P \n" + "     , sizedefinition SZ \n" + "where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id \n" +
                "      and srg.stockreservationpergrade_id = sq.stockreservationpergrade_id \n" +
                "      and qg.qualitygrade_id = srg.qualitygrade_id \n" + "      and sdi.product_id = p.product_id \n" +
                "      and sdi.sizedefinition_id = sz.sizedefinition_id \n"
                + "      and SDI.Stockroom_Id = " + stockroomID + " \n"
                + "      and sq.stockroomlocation_id = " + stockRoomLocationID + " \n"
                ;

            // Reservation ids are written into the IN list as literal numbers with no
            // placeholders, so nothing has to be bound for this branch. For ids 4, 7 and 9 this
            // gives "IN (4, 7, 9) ".
            if (products != null && products.size() != 0) {
                sqlStatement += " AND srg.stockreservationpergrade_id IN (";

                StringBuffer sb = new StringBuffer(sqlStatement);
                for (int i = 0; i < products.size(); i++) {
                    sb.append(((StockReservationPerGrade)products.get(i)).getID() + ((i < products.size() - 1) ? ", " : ""));
                }

                sqlStatement = sb.toString() + ") ";
            } else {

                String stockGradeSelection = " ";

                // 1 = new, 2 = used without defect, 3 = new or used without defect, 4 = used with defect
                switch (stockGradeType) {

                    case 1:
                        stockGradeSelection = " and (qg.newgarment = 'Y') ";
                        break;

                    case 2:
                        stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'N') ";
                        break;

                    case 3:
                        stockGradeSelection = " and ((qg.newgarment = 'Y') or (qg.newgarment = 'N' and qg.defectitem = 'N')) ";
                        break;

                    case 4:
                        stockGradeSelection = " and (qg.newgarment = 'N' and qg.defectitem = 'Y') ";
                        break;
                }

                sqlStatement += ((minProductCode != null && maxProductCode != null) ?
                    "      and p.code >= ? and p.code <= ? \n" :
                    " ") + ((minSizeCode != null && maxSizeCode != null) ?
                    "      and sz.code >= ? and sz.code <= ? \n" : " ") +
                    " " + stockGradeSelection + " \n" +
                    (customerRelatedStock ?
                     "      and (sdi.customer_id = " + customerID + " and sdi.customerowned = " + (customerOwnedStock ? "'Y'" : "'N'") + ") \n" :
                     "      and (nvl(sdi.customer_id, 0) = 0 and sdi.customerowned = 'N') \n") +
                    " ";
            }

            // The setting picks which non-unique quantity must be positive: the one stored per
            // location, or the one stored on the reservation.
            sqlStatement += isStoreNonUniqueQtyPerLocationSysSetting ? " AND SQ.QTYNONUNIQUE > 0 " : " AND SRG.QTYNONUNIQUE > 0 ";
            sqlStatement = sqlStatement + " order by p.code, sz.code ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // Placeholders exist only when the SQL was built in the filter branch, so binding is
            // skipped whenever an explicit product list was given.
            if (products == null || products.size() == 0) {
                if (minProductCode != null && maxProductCode != null) {
                    stmt.setString(idx++, minProductCode);
                    stmt.setString(idx++, maxProductCode);
                }
                if (minSizeCode != null && maxSizeCode != null) {
                    stmt.setString(idx++, minSizeCode);
                    stmt.setString(idx++, maxSizeCode);
                }
            }

            rs = stmt.executeQuery();

            StockDefinitionPerItem sdi = null;
            StockReservationPerGrade srg = null;
            StockQuantity stockquantity = null;
            DescriptionObject dobj = null;

            while (rs.next()) {
                idx = 1;

                // This read order matches the first query, except that the volume units column
                // follows the product code.
                srg = new StockReservationPerGrade(rs.getLong(idx++));
                sdi = new StockDefinitionPerItem(rs.getLong(idx++));
                stockquantity = new StockQuantity();

                srg.setStockDefinitionPerItem(sdi);
                stockquantity.setStockReservationPerGrade(srg);
                // Every row belongs to the requested location, so the location is set from the
                // argument instead of being read from the result.
                stockquantity.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));

                sdi.setProduct(new Product(rs.getLong(idx++)));
                sdi.getProduct().setCode(rs.getString(idx++));
                sdi.getProduct().setVolumeUnits(rs.getFloat(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getProduct().addDescription(dobj);

                sdi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                sdi.getSizeDefinition().setCode(rs.getString(idx++));

                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(idx++));

                dobj.setLanguage(new Language(languageID));
                sdi.getSizeDefinition().addDescription(dobj);

                srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
                srg.getQualityGrade().setCode(rs.getString(idx++));

                long custoemrID = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    sdi.setCustomer(new Customer(custoemrID));
                    sdi.getCustomer().setNumber(rs.getLong(idx++));
                } else {
                    idx++;
                }

                sdi.setCustomerOwned("Y".equals(rs.getString(idx++)));

                stockquantity.setQtyUnique(rs.getLong(idx++));
                stockquantity.setQtyUniqueWithModifications(rs.getLong(idx++));

                srg.setQtyNonUnique(rs.getLong(idx++));
                stockquantity.setQtyNonUnique(rs.getLong(idx++));

                result.add(stockquantity);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;

    }

    /**
     * Decreases both the ordered quantity and the direct-issue ordered quantity by the same
     * amount, floored at 0. For example, 3 minus 5 becomes 0, while 8 minus 5 becomes 3. The
     * unique flag selects which pair of columns is changed.
     */
    public void updateQtyOrderedDirectIssue(long stockReservationPerGradeID, int quantity, boolean unique) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            String colNameDirectIssue = unique ? "QTYUNIQUEORDEREDDIRECTISSUE" : "QTYNONUNIQUEORDEREDDIRECTISSUE";
            String colName = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED";

            // The same quantity is bound to each of the three placeholders in a CASE expression,
            // so all six bindings must stay equal. A null column value matches neither branch and
            // leaves null.
            String sqlStatement =
                "update STOCKRESERVATIONPERGRADE set "+colNameDirectIssue+" = (case when ("+colNameDirectIssue+"- ?)<=0 then 0 when ("+colNameDirectIssue+"- ?)>0 then "+colNameDirectIssue+"- ? end )," +
                colName+" = (case when ("+colName+"- ?)<=0 then 0 when ("+colName+"- ?)>0 then "+colName+"- ? end ),SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(1, quantity);
            stmt.setInt(2, quantity);
            stmt.setInt(3, quantity);

            stmt.setInt(4, quantity);
            stmt.setInt(5, quantity);
            stmt.setInt(6, quantity);

            // Each update also records the current system user and a timestamp.
            stmt.setLong(7, getSysUserID());
            stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(9, stockReservationPerGradeID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Failures while closing are handed to the same handler as failures during the update.
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Adds to the ordered and direct-issue ordered columns by separate amounts, with no lower
     * bound, so negative arguments can push a column below 0. If no row has the given id, nothing
     * is changed.
     */
    public void updateQtyOrderedDirectIssue(long stockReservationPerGradeID, int quantityOrdered, int quantityOrderedDirectIssue, boolean unique) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            String colNameDirectIssue = unique ? "QTYUNIQUEORDEREDDIRECTISSUE" : "QTYNONUNIQUEORDEREDDIRECTISSUE";
            String colName = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED";

            String sqlStatement = "update STOCKRESERVATIONPERGRADE set "+colName+" =  " + colName + " + ? ," + colNameDirectIssue +" = " + colNameDirectIssue + " + ? ,SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(1, quantityOrdered);
            stmt.setInt(2, quantityOrderedDirectIssue);

            stmt.setLong(3, getSysUserID());
            stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(5, stockReservationPerGradeID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }
}
