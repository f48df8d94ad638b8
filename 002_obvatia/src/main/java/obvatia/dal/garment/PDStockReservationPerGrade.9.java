package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {
    private IPDProductSize pdProductSize;

    @Override
    public ArrayList getMixedStockReservationsPerGradePerLocation(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelatedLaundryOwned, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement stmt2 = null;
        ResultSet rs2 = null;
        ArrayList result = new ArrayList();
        try {
            // -1 means no standard size, either because there is no alternative size or because
            // the lookup returned null. It is only bound when hasAlternativeSize is true.
            long standardSizeID=-1;
            if(hasAlternativeSize){
                ProductSize standardSize=pdProductSize.getStandardSizeForProductSize(productID, sizeID);
                if(standardSize!=null)
                    standardSizeID=standardSize.getID();
            }
            String sqlStatement = "select SRG.STOCKRESERVATIONPERGRADE_ID, "
                                  + "SRG.QUALITYGRADE_ID, "
                                  + "QG.CODE, "
                                  + "SRG.QTYNONUNIQUERESERVED, "
                                  + "SRG.SYSTEMUSER_ID, "
                                  + "SRG.TIMESTAMP, "
                                  + "SD.CODE, "
                                  + "SD.UNFINISHEDLENGTH, "
                                  + "SDI.CUSTOMEROWNED, "
                                  + "SDI.CUSTOMER_ID "
                                    + (workOrderLineID > -1  ? ", (select sum(WOR.QUANTITY) "
                                  + "from WORKORDERLINERESERVATION WOR "
                                  + "where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID AND WOR.STOCKTYPE = 1)"
                                  + " "
                                                    : ", 0 ")
                                   +" , CASE WHEN SDI.SIZEDEFINITION_ID = ? THEN 1 "
                                   +"            WHEN ( SDI.SIZEDEFINITION_ID IN "
                                   +"                  (SELECT SD1.SIZEDEFINITION_ID "
                                   +"                 FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1 "
                                   +"                 WHERE ASD.SIZEDEFINITION_ID = ? "
                                   +"                 AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID )   ) THEN 2 "
                                     + (unfinishedSizeID > -1 ?
                                   "            WHEN SDI.SIZEDEFINITION_ID = ? THEN 3 " : "")
                                   +"            END ABSSIZE "
                                   +"  , SDI.CUSTOMEROWNED || to_char(SDI.CUSTOMER_ID) custOwnedAndNr "
                                   +"  , SQ.QTYNONUNIQUE, SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE, SRL.LOCATIONTYPE_ID, "
                                   + PersistenceDelegate.getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID","QUALITYGRADE") + ", "
                                   + PersistenceDelegate.getCFsDescriptionSubSelect("SRL.LOCATIONTYPE_ID","LOCATIONTYPE") + ", "
                                   + "QG.NEWGARMENT, QG.DEFECTITEM ";
            // The priority is null when the location is not an active standard location for this
            // product, ownership, customer and size. The reader turns null into 1000 so these rows
            // count as lowest priority.
            sqlStatement=sqlStatement+", (select SLPP.priority "
            	              +"          from StandardLocationPerProduct SLPP "
            	              +"         where "
            	              +"           SLPP.Product_ID = SDI.Product_ID "
            	              +"           and SLPP.StockroomLocation_ID = SQ.StockroomLocation_ID "
            	              +"           and SLPP.CustomerOwned = SDI.CustomerOwned "
            	              +"           and (SLPP.Customer_ID is null or SLPP.Customer_ID = SDI.Customer_ID) "
            	              +"           and SLPP.Active = 'Y' "
            	              +"           and ((SLPP.DefinePerSize = 'N') or exists "
            	              +"                (select 1 "
            	              +"                   from StandardLocationPerSize SLPS "
            	              +"                  where SLPS.StandardLocationPerProduct_ID = "
            	              +"                        SLPP.StandardLocationPerProduct_ID "
            	              +"                    and SLPS.SizeDefinition_ID = SDI.SizeDefinition_ID))) PRIORITY ";
	    
            // When there is no alternative size the placeholder 'N' keeps the column count the
            // same, so the reader always reads the standard-length column.
            sqlStatement = sqlStatement + (hasAlternativeSize? ", (select ps.standardlength from productsize ps where ps.product_id=sdi.product_id and ps.sizedefinition_id=SDI.sizedefinition_id ) ": ", 'N' ");
            sqlStatement = sqlStatement + "from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, SIZEDEFINITION SD , STOCKROOMLOCATION SRL, LOCATIONTYPE LT , STOCKQUANTITY SQ ";
            sqlStatement = sqlStatement + "where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and ( SDI.SIZEDEFINITION_ID in (? "   + (unfinishedSizeID > -1 ? " , ? " : "") + ") " + (hasAlternativeSize ?
             								  			" OR " +
             											" ( SDI.SIZEDEFINITION_ID IN (  "+
             								  			" ( SELECT SD1.SIZEDEFINITION_ID " +
             								  			" FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1"+
             								  			" WHERE ASD.SIZEDEFINITION_ID = ? "+
             								  			" AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID " +
             								  			"  )) OR SDI.SIZEDEFINITION_ID = ?)" : "" )  + ") and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY <= ? and (nvl(SDI.CUSTOMER_ID, 0) = 0 ";

            if (customerOwned && customerRelatedLaundryOwned) {
                sqlStatement = sqlStatement + " OR SDI.CUSTOMER_ID = ? ";
            } else if (customerOwned && !customerRelatedLaundryOwned || !customerOwned && customerRelatedLaundryOwned) {
                sqlStatement = sqlStatement + " OR (SDI.CUSTOMER_ID = ? and SDI.CUSTOMEROWNED = ?) ";
            }
            sqlStatement = sqlStatement + ") ";
            sqlStatement = sqlStatement + "AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID AND LT.PICKINGLOCATION = 'Y' ";
            sqlStatement = sqlStatement + "AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";
            // The order sets pick preference. custOwnedAndNr desc puts customer rows before stock
            // with no customer, absSize ranks exact size (1), then alternative (2), then
            // unfinished (3), then standard-location priority, higher quality-grade priority
            // first, and smaller quantities first.
            sqlStatement = sqlStatement + "ORDER BY custOwnedAndNr desc, absSize, PRIORITY asc, QG.PRIORITY desc, SQ.QTYNONUNIQUE ";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters are bound in the order their placeholders appear in the SQL text:
            // optional work-order line, the two size slots of the ABSSIZE case, the optional
            // unfinished size, two language IDs from the description sub-selects, then the WHERE
            // clause. Any change to the SQL must keep this sequence in step.
            int index = 1;
            if (workOrderLineID > -1) stmt.setLong(index++, workOrderLineID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, sizeID);
            if (unfinishedSizeID > -1) {
                stmt.setLong(index++, unfinishedSizeID);
            }
            // These two bindings assume each getCFsDescriptionSubSelect call adds exactly one
            // placeholder, for the current language: one for quality grade, one for location type.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, stockRoomID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            if (unfinishedSizeID > -1) {
                stmt.setLong(index++, unfinishedSizeID);
            }
            // Binds the alternative-size sub-select key and the standard size. When no standard
            // size was found, -1 is bound and that OR branch matches nothing.
            if(hasAlternativeSize){
            	stmt.setLong(index++, sizeID);
            	stmt.setLong(index++, standardSizeID);
            }
            stmt.setInt(index++, priorityGrade);
            // The bindings here must mirror the customer branches above: the customer ID is bound
            // when either flag is set, and the CUSTOMEROWNED value only when exactly one is set.
            // With both set the clause has only one placeholder; with neither it has none.
            if (customerOwned || customerRelatedLaundryOwned) {
                stmt.setLong(index++, customerID);
            }
            if (customerOwned && !customerRelatedLaundryOwned) {
                stmt.setString(index++, "Y");
            } else if (!customerOwned && customerRelatedLaundryOwned) {
                stmt.setString(index++, "N");
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                int idx = 1;
                StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(idx++));
                srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
                srg.getQualityGrade().setCode(rs.getString(idx++));
                srg.setQtyNonUniqueReserved(rs.getLong(idx++));
                srg.setSystemUserID(rs.getLong(idx++));
                srg.setTimestamp(rs.getTimestamp(idx++));
                srg.setStockDefinitionPerItem(new StockDefinitionPerItem());
                srg.getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition());
                srg.getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(idx++));
                // A null UNFINISHEDLENGTH or CUSTOMEROWNED would throw here. The catch then turns
                // the whole call into a null result.
                srg.getStockDefinitionPerItem().getSizeDefinition().setUnfinishedLength(rs.getString(idx++).equals("Y"));
                srg.getStockDefinitionPerItem().setCustomerOwned(rs.getString(idx++).equals("Y"));
                long idCustomer = rs.getLong(idx++);
                if (rs.wasNull()) srg.getStockDefinitionPerItem().setCustomer(null);
                else
                    srg.getStockDefinitionPerItem().setCustomer(new Customer(idCustomer));
                // The column is always there, as a sum or 0, so the index moves on in both
                // branches. A null sum, meaning no reservation on this line, reads as 0.
                if (workOrderLineID > -1) {
                    srg.getStockDefinitionPerItem().setSystemUserID(rs.getLong(idx++));
                } else {
                    srg.getStockDefinitionPerItem().setSystemUserID(0);
                    idx++;
                }
               	// The flag is true only for alternative-size rows (2). Exact size (1), unfinished
               	// (3) and null all give false.
               	srg.setAlternativeSize(rs.getInt(idx++)==2?true:false); // 1 =  same size, 2 = alternative size, 3 = unfinished
                idx++; // skip custOwnedAndNr, it is only used for sorting
                StockRoomLocation firstLocation = null;
                srg.setQtyNonUnique(rs.getLong(idx++));
                firstLocation = new StockRoomLocation(rs.getLong(idx++));
                firstLocation.setRowCode(rs.getString(idx++));
                firstLocation.setLocationCode(rs.getString(idx++));
                firstLocation.setAreaCode(rs.getString(idx++));
                firstLocation.setLocationType(new LocationType(rs.getLong(idx++)));
                srg.setFirstLocation(firstLocation);
                DescriptionObject dobj1 = new DescriptionObject();
                dobj1.setDescription(rs.getString(idx++));
                dobj1.setLanguage(getSession().getCurrentLanguage());
                srg.getQualityGrade().addDescription(dobj1);
                DescriptionObject dobj2 = new DescriptionObject();
                dobj2.setDescription(rs.getString(idx++));
                dobj2.setLanguage(getSession().getCurrentLanguage());
                firstLocation.getLocationType().addDescription(dobj2);
                srg.getQualityGrade().setNewGarment("Y".equals(rs.getString(idx++)));
                srg.getQualityGrade().setDefectItem("Y".equals(rs.getString(idx++)));
                // getInt returns 0 for SQL null, so wasNull is checked to tell a real priority
                // from a missing one.
                int priority = rs.getInt(idx++);
                if(rs.wasNull())
                	priority=1000;
                srg.setPriority(priority);
                srg.setStandardLength("Y".equals(rs.getString(idx++)));
                result.add(srg);
            }
        } catch (Exception e) {
            // Any failure returns null instead of a partial list, so callers must handle null as
            // well as an empty list.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
                // stmt2 and rs2 are never assigned in this method, so these closes have nothing to
                // act on.
                if (rs2 != null) rs2.close();
                if (stmt2 != null) stmt2.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }    

    /**
     * Reads the size, and whether it has unfinished length, for one stock reservation per grade.
     */
    @Override
    public SizeDefinition getSRGSize(long srgID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SizeDefinition sz = null;
        try {
            String sqlStatement = "SELECT SDI.SIZEDEFINITION_ID, SZ.UNFINISHEDLENGTH FROM STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, SIZEDEFINITION SZ WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID AND SDI.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND SRG.STOCKRESERVATIONPERGRADE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, srgID);
            rs = stmt.executeQuery();
            // The result of next() is not checked. When the ID has no row, getLong throws, the
            // handler runs, and sz is still null when returned.
            rs.next();
            sz = new SizeDefinition(rs.getLong(1));
            sz.setUnfinishedLength(rs.getString(2).equals("Y"));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sz;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sz;
    }

    /**
     * Finds the stock definition for a stockroom, product, size and ownership. customerID <= 0
     * means rows with no customer. When nothing is found or an error occurs, a definition with ID
     * -1 is returned rather than null.
     */
    public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " SELECT sdi.stockdefinitionperitem_id,\n" +
                                  "       sdi.stockroom_id,\n" +
                                  "       sdi.product_id,\n" +
                                  "       sdi.sizedefinition_id,\n" +
                                  "       sdi.customer_id,\n" +
                                  "       sdi.customerowned,\n" +
                                  "       sdi.minqtynew,\n" +
                                  "       sdi.minqtyused,\n" +
                                  "       sdi.maxqtynew,\n" +
                                  "       sdi.maxqtyused,\n" +
                                  "       sdi.systemuser_id,\n" +
                                  "       sdi.timestamp,\n" +
                                  "       sdi.defaultsupplier_id,\n" +
                                  "       SUP.SUPPLIERTYPE" +
                                  " FROM STOCKDEFINITIONPERITEM SDI, SUPPLIER SUP " +
                                  " WHERE " +
                                  "  SDI.STOCKROOM_ID = ? AND  SDI.PRODUCT_ID = ? AND  SDI.SIZEDEFINITION_ID = ?  AND SDI.CUSTOMEROWNED = ? " +
                                  " AND SDI.DEFAULTSUPPLIER_ID = SUP.SUPPLIER_ID";
            // A customerID of 0 or below matches a null or 0 CUSTOMER_ID. The bind at index 5
            // happens only under the same condition.
            if (customerID > 0) {
                sqlStatement = sqlStatement + " AND SDI.CUSTOMER_ID = ? ";
            } else {
                sqlStatement = sqlStatement + " AND NVL(SDI.CUSTOMER_ID, 0) = 0 ";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setString(4, customerOwned ? "Y" : "N");
            if (customerID > 0) {
                stmt.setLong(5, customerID);
            }
            rs = stmt.executeQuery();
            // Only the first row is used if several match.
            if (rs.next()) {
                int index = 1;
                StockDefinitionPerItem stockdefinitionperitem = new StockDefinitionPerItem(rs.getLong(index++));
                long idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setStockRoom(null);
                } else {
                    stockdefinitionperitem.setStockRoom(new StockRoom(idValue));
                }
                idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setProduct(null);
                } else {
                    stockdefinitionperitem.setProduct(new Product(idValue));
                }
                idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setSizeDefinition(null);
                } else {
                    stockdefinitionperitem.setSizeDefinition(new SizeDefinition(idValue));
                }
                idValue = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockdefinitionperitem.setCustomer(null);
                } else {
                    stockdefinitionperitem.setCustomer(new Customer(idValue));
                }
                stockdefinitionperitem.setCustomerOwned("Y".equals(rs.getString(index++)));
                stockdefinitionperitem.setMinQtyNew(rs.getLong(index++));
                stockdefinitionperitem.setMinQtyUsed(rs.getLong(index++));
                stockdefinitionperitem.setMaxQtyNew(rs.getLong(index++));
                stockdefinitionperitem.setMaxQtyUsed(rs.getLong(index++));
                stockdefinitionperitem.setSystemUserID(rs.getLong(index++));
                stockdefinitionperitem.setTimestamp(rs.getTimestamp(index++));
                stockdefinitionperitem.setDefaultSupplier(new Supplier(rs.getLong(index++)));
                stockdefinitionperitem.getDefaultSupplier().setSupplierType(rs.getInt(index++));
                // Loads the rest of the supplier data on top of the ID and type read here.
                genericLoadInfo(stockdefinitionperitem.getDefaultSupplier());
                return stockdefinitionperitem;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return new StockDefinitionPerItem(-1L);
    }
}
