package obvatia.dal.garment;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> 
														implements IPDStockReservationPerGrade {
    private IPDProductSize pdProductSize;

	@Override
    public void loadInfo(PreparedStatement stmt, StockReservationPerGrade po) throws Exception {
        int index = 1;
        StockReservationPerGrade stockreservationpergrade = (StockReservationPerGrade) po;
        // Only the ID is bound, so the load statement must have exactly one parameter. The columns
        // are read starting at index 2, which suggests column 1 is the ID.
        stmt.setLong(1, stockreservationpergrade.getID());
        ++index;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column order must match the order of the setters in createOrStore, apart from
                // the leading ID.
                index = 2;
                stockreservationpergrade.setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(index++)));
                stockreservationpergrade.setQualityGrade(new QualityGrade(rs.getLong(index++)));
                stockreservationpergrade.setQtyUniqueReserved(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUniqueReserved(rs.getLong(index++));
                stockreservationpergrade.setQtyUniqueWithModifReserved(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUnique(rs.getLong(index++));
                stockreservationpergrade.setQtyUniqueOrdered(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUniqueOrdered(rs.getLong(index++));
                stockreservationpergrade.setSystemUserID(rs.getLong(index++));
                stockreservationpergrade.setTimestamp(rs.getTimestamp(index++));
                stockreservationpergrade.setQtyUniqueOrderedDirectIssue(rs.getLong(index++));
                stockreservationpergrade.setQtyNonUniqueOrderedDirectIssue(rs.getLong(index++));
            } else {
                // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code
                // rather than returning silently.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(StockReservationPerGrade obj) throws ServerArchipelException {
        StockReservationPerGrade srpg = obj;
        if(srpg.getQualityGrade() != null) genericLoadInfo(srpg.getQualityGrade());
    }

    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,  boolean createOperation)  throws Exception {
        long id = 0;
        int index = 1;
        StockReservationPerGrade stockreservationpergrade = (StockReservationPerGrade) po;
        // On create, the new ID is the first parameter and is also written back to the object. On
        // store, the ID is bound last for the where clause, so the two SQL statements must list
        // their columns in these positions.
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "STOCKRESERVATIONPERGRADE");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        stmt.setLong(index++, stockreservationpergrade.getStockDefinitionPerItem().getID());
        stmt.setLong(index++, stockreservationpergrade.getQualityGrade().getID());
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueReserved());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUniqueReserved());
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueWithModifReserved());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUnique());
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueOrdered());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUniqueOrdered());
        stmt.setLong(index++, sysUserID);
        // The timestamp is always taken at save time, not from the object. The same applies to
        // sysUserID.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, stockreservationpergrade.getQtyUniqueOrderedDirectIssue());
        stmt.setLong(index++, stockreservationpergrade.getQtyNonUniqueOrderedDirectIssue());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no rows is treated as a missing record. An insert has no such
        // check.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns 0 for store, since id is only assigned when creating.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public PersistentObject getStockReservationPerGrade(long stockRoomID, long productID,
                                                        long sizeID, boolean customerOwned,
                                                        long customerID, long qualityGradeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select b.stockreservationpergrade_id " +
                                  "   from stockdefinitionperitem a, stockreservationpergrade b " +
                                  " where a.stockdefinitionperitem_id = b.stockdefinitionperitem_id " +
                                  "    and a.stockroom_id = ? " +
                                  "   and a.product_id = ? " +
                                  "   and a.sizedefinition_id = ? " +
                                  "   and a.customerowned = ? " +
                                  "   and b.qualitygrade_id = ? ";
            // A customerID of 0 or less selects only rows with no customer, where null counts as
            // 0.
            if (customerID > 0) sqlStatement += " and a.customer_id = ? ";
            else sqlStatement += " and nvl(a.customer_id, 0) = 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            // customerOwned is stored as a "Y"/"N" string.
            stmt.setString(4, customerOwned ? "Y" : "N");
            stmt.setLong(5, qualityGradeID);
            if (customerID > 0) stmt.setLong(6, customerID);
            rs = stmt.executeQuery();
            // Only the first matching row is used, and null means no reservation exists for these
            // keys.
            if (rs.next()) {
                StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
                loadInfo(srg);
                return srg;
            } else return null;
        } catch(Exception e) {
            // Errors are passed to the handler, and null is returned, the same as "not found".
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public PersistentObject getStockReservationPerGrade(long stockDefPerItemID,  long qualityGradeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select b.stockreservationpergrade_id " +
                                  "from stockreservationpergrade b" +
                                  " where b.stockdefinitionperitem_id = ? " +
                                  "and  b.qualitygrade_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockDefPerItemID);
            stmt.setLong(2, qualityGradeID);
            rs = stmt.executeQuery();
            // The first row for this item and grade is loaded in full, and null is returned when
            // there is none.
            if (rs.next()) {
                StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
                loadInfo(srg);
                return srg;
            } else return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getMixedStockReservationsPerGrade(long stockRoomID, long productID,
            long sizeID, boolean customerOwned, boolean customerRelatedLaundryOwned, long customerID,
            int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	// declared here so the statement and result set used inside the while-loop can be closed at the end
    	PreparedStatement stmt2 = null;
    	ResultSet rs2 = null;
    	ArrayList result = new ArrayList();
    	long standardSizeID = -1;
    	boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

    	try {
	    	// The standard size is needed only when the alternative-size clause is added below,
	    	// where it is bound as an extra accepted size.
	    	if (hasAlternativeSize) {//if products first size is not standard
	    		ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(productID, sizeID);
	    		if (standardSize != null) standardSizeID = standardSize.getID();
	    	}
	    	String sqlStatement = "select SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QUALITYGRADE_ID, QG.CODE, SRG.QTYNONUNIQUE, " +
	                              "SRG.QTYNONUNIQUERESERVED, SRG.SYSTEMUSER_ID, SRG.TIMESTAMP, SD.CODE, SD.UNFINISHEDLENGTH, " +
	                              "SDI.CUSTOMEROWNED, SDI.CUSTOMER_ID " +
	                              (workOrderLineID > -1 ? ", (select sum(WOR.QUANTITY) from WORKORDERLINERESERVATION WOR where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID AND WOR.STOCKTYPE = 1) " :
	                            	  ", 0 ") +
	                              " , CASE WHEN SDI.SIZEDEFINITION_ID = ? THEN 1 " +
	                              "            WHEN (SDI.SIZEDEFINITION_ID IN " +
	                              "                 (SELECT SD1.SIZEDEFINITION_ID " +
	                              "                FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1 " +
	                              "                WHERE ASD.SIZEDEFINITION_ID = ? " +
	                              "                AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID " +
	                              "                 )  ) THEN 2 " +
	                              ( unfinishedSizeID > -1 ?
	                            		  "            WHEN SDI.SIZEDEFINITION_ID = ? THEN 3 " :
	                            			  "") +
	                              "            END ABSSIZE " +
	                              " , SDI.CUSTOMEROWNED || to_char(SDI.CUSTOMER_ID) custOwnedAndNr  " +
	    						 ( storeNonUniquePerLocation ? ", SQ.QTYNONUNIQUE, SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE  " : "") +
	                             //location priorities per product/customer
	                             (storeNonUniquePerLocation ?
	                                 ", (select SLPP.priority " +
	                                 "          from StandardLocationPerProduct SLPP " +
	                                 "         where " +
	                                 "           SLPP.Product_ID = SDI.Product_ID " +
	                                 "           and SLPP.StockroomLocation_ID = SQ.StockroomLocation_ID " +
	                                 "           and SLPP.CustomerOwned = SDI.CustomerOwned " +
	                                 "           and (SLPP.Customer_ID is null or SLPP.Customer_ID = SDI.Customer_ID) " +
	                                 "           and SLPP.Active = 'Y' " +
	                                 "           and ((SLPP.DefinePerSize = 'N') or exists " +
	                                 "                (select 1 " +
	                                 "                   from StandardLocationPerSize SLPS " +
	                                 "                  where SLPS.StandardLocationPerProduct_ID = " +
	                                 "                        SLPP.StandardLocationPerProduct_ID " +
	                                 "                    and SLPS.SizeDefinition_ID = SDI.SizeDefinition_ID))) PRIORITY " :
	                                 ", null PRIORITY ") +
	                             "from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, SIZEDEFINITION SD " +
	                             (storeNonUniquePerLocation ? ", STOCKROOMLOCATION SRL, LOCATIONTYPE LT " : " " ) +
	                             (storeNonUniquePerLocation ? ", STOCKQUANTITY SQ " : "") +
	                             "where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
	                             "and SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
	                             "and SDI.STOCKROOM_ID = ? " +
	                             "and SDI.PRODUCT_ID = ? " +
	                             "and ( SDI.SIZEDEFINITION_ID in (? " + (unfinishedSizeID > -1 ? " , ? " : "") + ") " +
	                             (hasAlternativeSize ? " OR " +
	                             " (  SDI.SIZEDEFINITION_ID IN" +
	                             " (  " +
	                             "( SELECT SD1.SIZEDEFINITION_ID " +
	                             " FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD1 " +
	                             "WHERE ASD.SIZEDEFINITION_ID = ? " +
	                             " AND ASD.ALTERNATIVESIZEDEFINITION_ID = SD1.SIZEDEFINITION_ID " +
	                 			 "  ))" +
	                 			 "  OR SDI.SIZEDEFINITION_ID = ? ) " : "") +
	                             ") and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID " +
	                             "and QG.PRIORITY <= ? " +
	                             "and (nvl(SDI.CUSTOMER_ID, 0) = 0 "; //free
	            // When both flags are set, any row for this customer matches regardless of
	            // CUSTOMEROWNED. When only one flag is set, the row's CUSTOMEROWNED must also
	            // match that flag.
	            if (customerOwned && customerRelatedLaundryOwned) sqlStatement += " OR SDI.CUSTOMER_ID = ? "; //customer owned items or customer related laundry
	            else if ((customerOwned && !customerRelatedLaundryOwned) || (!customerOwned && customerRelatedLaundryOwned)) sqlStatement += " OR (SDI.CUSTOMER_ID = ? and SDI.CUSTOMEROWNED = ?) ";//customer owned items OR customer related laundry
	            sqlStatement += ") ";
			            if (storeNonUniquePerLocation) sqlStatement += "AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID " +
						                        "AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " +
						                        "AND LT.PICKINGLOCATION = 'Y' ";
			            if (storeNonUniquePerLocation) sqlStatement +=  "AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";
			            // The sort order is: customer-specific rows before free ones
			            // (custOwnedAndNr desc), then exact size (1) before alternative (2) before
			            // unfinished (3), then location priority, then higher grade priority, then
			            // the largest non-unique quantity. Callers that consume the list in order
			            // depend on this ranking.
			            sqlStatement +=  "ORDER BY custOwnedAndNr desc, absSize, PRIORITY asc, QG.PRIORITY desc, (SRG.QTYNONUNIQUE " +
                                     (storeNonUniquePerLocation ? "+ SQ.QTYNONUNIQUE " : " ") + ") desc  ";
				//only used when storeNonUniquePerLocation is off; otherwise the main query already yields the location
				stmt2 = con.prepareStatement("select srl.STOCKROOMLOCATION_ID, srl.ROWCODE, srl.LOCATIONCODE, srl.AREACODE " +
						" from STOCKQUANTITY sq, STOCKROOMLOCATION srl " +
						"where sq.STOCKROOMLOCATION_ID = srl.STOCKROOMLOCATION_ID " +
						"and sq.STOCKRESERVATIONPERGRADE_ID = ? ");
			
	            
	            stmt = con.prepareStatement(sqlStatement);
	            int index = 1;
	            // Placeholders are bound in the order they appear in the SQL text: the optional
	            // work-order-line subquery, the two size checks in the ABSSIZE case, the optional
	            // unfinished size, then the where clause. Moving any of these lines, or any
	            // conditional fragment in the SQL, shifts every later parameter index.
	            if (workOrderLineID > -1) stmt.setLong(index++, workOrderLineID);
	            stmt.setLong(index++, sizeID);
	            stmt.setLong(index++, sizeID);
	            if (unfinishedSizeID > -1) stmt.setLong(index++, unfinishedSizeID);
	            stmt.setLong(index++, stockRoomID);
	            stmt.setLong(index++, productID);
	            stmt.setLong(index++, sizeID);
	            if (unfinishedSizeID > -1) stmt.setLong(index++, unfinishedSizeID);
	            if (hasAlternativeSize) {
		        	stmt.setLong(index++, sizeID);
		        	// standardSizeID stays -1 when no standard size was found. The "OR
		        	// SDI.SIZEDEFINITION_ID = ?" test then matches no size ID.
		        	stmt.setLong(index++, standardSizeID);
                } 
	            stmt.setInt(index++, priorityGrade);
	            // Exactly one customer ID is bound whenever either flag is set, which matches both
	            // the plain "OR SDI.CUSTOMER_ID = ?" and the "(CUSTOMER_ID = ? and CUSTOMEROWNED =
	            // ?)" branches. When neither flag is set, nothing is bound and only free items
	            // match.
	            if (customerOwned || customerRelatedLaundryOwned) stmt.setLong(index++, customerID);
	            // The CUSTOMEROWNED value is bound only when exactly one flag is set, because only
	            // that branch adds the second placeholder. Customer-owned alone gives "Y", and
	            // customer-related laundry alone gives "N".
	            if (customerOwned && !customerRelatedLaundryOwned) stmt.setString(index++, "Y");
	            else if (!customerOwned && customerRelatedLaundryOwned) stmt.setString(index++, "N");
	            rs = stmt.executeQuery();
	            while (rs.next()) {
	               int idx = 1;
	               StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(idx++));
	               srg.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
	               srg.getQualityGrade().setCode(rs.getString(idx++));
	               srg.setQtyNonUnique(rs.getLong(idx++));
	               srg.setQtyNonUniqueReserved(rs.getLong(idx++));
	               srg.setSystemUserID(rs.getLong(idx++));
	               srg.setTimestamp(rs.getTimestamp(idx++));
	               srg.setStockDefinitionPerItem(new StockDefinitionPerItem());
	               srg.getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition());
	               srg.getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(idx++));
	               // getString returns null for a null column, so equals would fail on a null
	               // UNFINISHEDLENGTH or CUSTOMEROWNED. The exception is then handled and null is
	               // returned.
	               srg.getStockDefinitionPerItem().getSizeDefinition().setUnfinishedLength(rs.getString(idx++).equals("Y"));
	               srg.getStockDefinitionPerItem().setCustomerOwned(rs.getString(idx++).equals("Y"));
	               long idCustomer = rs.getLong(idx++);
	               //no customer <=> stockDefinitionPerItem is free
	               if (rs.wasNull()) srg.getStockDefinitionPerItem().setCustomer(null);
	               else srg.getStockDefinitionPerItem().setCustomer(new Customer(idCustomer));
	               // When no work order line is given, the SQL selects a literal 0 in this column.
	               // idx still has to advance past it so later columns stay aligned.
	               if (workOrderLineID > -1)
	            	   srg.getStockDefinitionPerItem().setSystemUserID(rs.getLong(idx++));
	               else {
	            	   srg.getStockDefinitionPerItem().setSystemUserID(0);
	            	   idx++;
	               }
	               // ABSSIZE is 2 only for rows matched through ALTERNATIVESIZEDEFINITION. Exact
	               // (1), unfinished (3) and unmatched (null, read as 0) rows are not marked as
	               // alternative.
	               srg.setAlternativeSize((rs.getInt(idx++) == 2));
	               // custOwnedAndNr is selected only so the ORDER BY can use its alias, so it is
	               // skipped here.
	               idx++; //to skip the field custOwnedAndNr
	               //the location comes from the main query if storeNonUniquePerLocation, else from stmt2
	               StockRoomLocation firstLocation = null;
	               if (!storeNonUniquePerLocation) {
	            	   stmt2.setLong(1, srg.getID()); /* stmt2 prepared before while loop*/
	                   rs2 = stmt2.executeQuery();
	                   if (rs2.next()) {
	                	   firstLocation = new StockRoomLocation(rs2.getLong(1));
	                	   firstLocation.setRowCode(rs2.getString(2));
	                       firstLocation.setLocationCode(rs2.getString(3));
	                       firstLocation.setAreaCode(rs2.getString(4));
	                   }
	                   //if there's more than one position for the quantity of this srg,
	                   //provide a fictive location: "<Multiple>", without rowcode
	                   if (firstLocation != null && rs2.next()) {
	                	   firstLocation.setRowCode("");
	                       firstLocation.setLocationCode("<" + getResourceBundle().getString("Multiple") + ">");
	                       firstLocation.setAreaCode("<" + getResourceBundle().getString("Multiple") + ">");
	                   }
	                   srg.setFirstLocation(firstLocation);
	               } else {
	            	   // With per-location storage, the main query returns one row per picking
	            	   // location. The quantity read earlier is overwritten with the quantity at
	            	   // this location, so the same reservation can appear several times in the
	            	   // result.
	            	   srg.setQtyNonUnique(rs.getLong(idx++));//quantity at this location
	            	   firstLocation = new StockRoomLocation(rs.getLong(idx++));
	            	   firstLocation.setRowCode(rs.getString(idx++));
	            	   firstLocation.setLocationCode(rs.getString(idx++));
	            	   firstLocation.setAreaCode(rs.getString(idx++));
	            	   srg.setFirstLocation(firstLocation);
	               }
	               int priority = rs.getInt(idx++);
	               // A null priority means no active standard location applies, or per-location
	               // storage is off. Using 1000 keeps such rows behind any defined priority.
	               if (rs.wasNull()) priority = 1000;
	               srg.setPriority(priority);
	               result.add(srg);
	            }
            } catch (Exception e) {
            	// On any failure the method returns null instead of a partial list, so callers
            	// must handle null as well as an empty list.
            	ExceptionHandlerServer.handle(e);
            	return null;
            } finally {
    	        try{
    	        	DbUtils.close(rs, stmt);
    	        	// rs2 is reassigned once per loop iteration, so only the last result set is
    	        	// closed here.
    	        	if (rs2 != null) rs2.close();
    	        	if (stmt2 != null) stmt2.close();
    	        } catch(Exception e) {
    	            ExceptionHandlerServer.handle(e);
    	        }
	        }
            return result;
    }
}
