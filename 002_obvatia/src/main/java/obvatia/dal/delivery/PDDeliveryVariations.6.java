package obvatia.dal.delivery;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {


	/**
	 * Looks for an unprocessed origin-2 variation with the same distribution point, product, size,
	 * finishing method, delivery date and update-rent-quantity flag, and no packing note or cause
	 * note. If there is one, it is marked processed and dv is stored; if there is none, nothing is
	 * written.
	 */
	@Override
	public void updateNotProcessedStockCountDeliveryVariation(PersistentObject po) throws ServerArchipelException{
	    DeliveryVariations dv = (DeliveryVariations)po;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		try {
			String sqlStatement = "select DELIVERYVARIATIONS_ID, PRODUCT_ID, DELIVERYDATE, FINISHINGMETHOD_ID, " +
			        "FIXEDAMOUNT,  DISTRIBUTIONPOINT_ID, SIZEDEFINITION_ID,  REFERENCE, AMOUNT, SYSTEMUSER_ID, " +
			        "TIMESTAMP, UPDATERENTQTY, ADJUSTMENTREASON_ID, PLANTDEPARTMENT_ID, OLDPLANTDEPARTMENT_ID from DELIVERYVARIATIONS " +
			        "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
			        "SIZEDEFINITION_ID = ? and  " +
			        "FINISHINGMETHOD_ID = ? and nvl(PACKINGNOTE_ID, 0) = 0 and PROCESSED = 'N' and DELIVERYDATE = ? and ORIGIN = 2 and " +
			        "nvl(CAUSENOTE_ID, 0) = 0 and UPDATERENTQTY = ? ";
	        stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dv.getDistributionPoint().getID());
			stmt.setLong(2, dv.getProduct().getID());
			stmt.setLong(3, dv.getSizeDefinition().getID());
			stmt.setLong(4, dv.getFinishingMethod().getID());
			stmt.setDate(5, dv.getDeliveryDate());
            stmt.setString(6, dv.isUpdateRentQty() ? "Y" : "N");
	        rs = stmt.executeQuery();
	        // Only the first matching row is used; any further matches are left as they are.
	        if (rs.next()){
	            DeliveryVariations dvu = new DeliveryVariations(rs.getLong(1));
	            dvu.setProduct(new Product(rs.getLong(2)));
	            dvu.setPackingNote(null);
	            dvu.setCauseNote(null);
	            dvu.setDeliveryDate(rs.getDate(3));
	            dvu.setOrigin(2);
	            dvu.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
	            // A NULL in FIXEDAMOUNT or UPDATERENTQTY would throw here; the exception goes to
	            // the handler below.
	            dvu.setFixedAmount(rs.getString(5).equals("Y"));
	            dvu.setDistributionPoint(new DistributionPoint(rs.getLong(6)));
	            dvu.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
	            dvu.setReference(rs.getString(8));
	            dvu.setAmount(rs.getInt(9));
	            dvu.setSystemUserID(rs.getLong(10));
	            dvu.setTimestamp(rs.getTimestamp(11));
	            // The update-rent-quantity flag and the three nullable references below are copied
	            // onto dv, not dvu, so the row that is stored takes these values from the existing
	            // record.
	            dv.setUpdateRentQty(rs.getString(12).equals("Y"));

				// wasNull is checked right after each getLong because a SQL NULL reads as 0; this
				// keeps a missing reason or department as null rather than an object with ID 0.
				long id13 = rs.getLong(13);
				if (rs.wasNull()){
					dv.setAdjustmentReason(null);
				} else {
					dv.setAdjustmentReason(new ReasonCode(id13));
				}

				long idPlantDepartment = rs.getLong(14);
				if (rs.wasNull()){
					dv.setPlantDepartment(null);
				} else {
					dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));
				}

				long idOldPlantDepartment = rs.getLong(15);
				if (rs.wasNull()){
					dv.setOldPlantDepartment(null);
				} else {
					dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
				}

	            // The matching row is marked processed and written back before dv is stored, so
	            // that after this method one unprocessed row remains for the same key instead of
	            // two.
	            dvu.setProcessed(true);
	            updateProcessedStockCountDeliveryVariation(dvu);
	            // The amount is saved before getDeliveryVariationID and set again after it, so dv
	            // keeps its own amount whatever that lookup does to the object.
	            int amnt = dv.getAmount();
	            long id = getDeliveryVariationID(dv);
	            dv.setID(id);
	            dv.setAmount(amnt);
	            store(dv);
	        }
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
	        DbUtils.close(rs, stmt);
		}
	}

	 /**
	  * Returns the adjustments still open for one distribution point, product, size and finishing
	  * method, ordered by delivery date. populateShowOption 1 leaves out reasons with inventory
	  * trigger 3, 2 keeps open-ended non-sample reasons, 3 keeps only trigger-3 reasons, and any
	  * other value adds no filter. On error the list may be empty or partly filled.
	  */
	 @Override
	 public ArrayList getFutureAdjustments(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID,
			 				int populateShowOption) throws ServerArchipelException {
	   	    Connection con = Transaction.getConnection();
	   	    PreparedStatement stmt = null;
	   	    ResultSet rs = null;
	   	    ArrayList al = null;
	   	    String additionalWhere = "";
	   	    ArrayList all =new ArrayList();
	   	    try {
	    	        String sqlStatement ="select DV.DELIVERYVARIATIONS_ID, DV.DELIVERYDATE, DV.ADJUSTMENTREASON_ID, " +
	    	        						"DV.AMOUNT, DV.REFERENCE, DV.ORIGIN," +
	    	        						"DV.PACKINGNOTE_ID, PN.NOTENUMBER, DV.SYSTEMUSER_ID, DV.TIMESTAMP, DV.CHARGESTARTDATE " +
	    	        						"FROM DELIVERYVARIATIONS DV " +
	    	                             " left outer join (PACKINGNOTE PN left outer join STATUS on PN.STATUS_ID = STATUS.STATUS_ID) on " +
	    	                             "DV.PACKINGNOTE_ID = PN.PACKINGNOTE_ID" +
	    	                             (populateShowOption == 2 ? ", REASONCODE RC " : "")  + " " + 
	    	                             "WHERE DV.DISTRIBUTIONPOINT_ID = ? AND " +
	    	                             "DV.PRODUCT_ID = ? AND " +
	    	                             "DV.SIZEDEFINITION_ID = ? AND " +
	    	                             "DV.FINISHINGMETHOD_ID = ? AND " +
	    	                              "DV.UPDATERENTQTY = 'Y' AND " +
	    	                              "DV.ADDTOEXISTINGPN = 'N' AND " +
	    	                             "((nvl(DV.PACKINGNOTE_ID, 0) = 0 AND " +
	    	                             "DV.PROCESSED = 'N') ";

	    	        // With settlement off, lines already on a packing note still count as future
	    	        // adjustments while the note's status code is neither 30 nor 40 and the amount
	    	        // is positive; with settlement on, only unprocessed lines without a packing
	    	        // note are returned.
	    	        if (!AppServer.getBooleanSettingValue("SETTLEMENTACTIVE")){
	    	            sqlStatement += " OR (DV.PACKINGNOTE_ID IS NOT NULL AND STATUS.CODE <> '30' AND STATUS.CODE <> '40' AND " +
	    	                              "DV.AMOUNT > 0)";
	    	        }
	   	    	// Closes the parenthesis opened before the packing-note condition, so the optional
	   	    	// OR clause stays grouped and the filters appended below apply to both branches.
	   	    	sqlStatement += ")";

	    	        // Add populateShowOption to query.
	   	    	switch (populateShowOption) {
	   	    		case 1:
    	    				sqlStatement += " AND NOT EXISTS (SELECT 1 FROM REASONCODE RC WHERE RC.REASONCODE_ID = DV.ADJUSTMENTREASON_ID " +
		    				"AND RC.INVENTORYTRIGGER = 3)";
	   	    			break;
	   	    		case 2:
	   	    			// Option 2 needs RC here, which is why the FROM clause adds "REASONCODE
	   	    			// RC" only for this option; other options must not reference RC outside a
	   	    			// subquery.
	   	    			sqlStatement += " AND DV.ENDDATE IS NULL AND " +
	   	    				"DV.ADJUSTMENTREASON_ID = RC.REASONCODE_ID AND " +
	   	    				"RC.SAMPLEISSUE = 'N' "; 
	   	    			break;
	   	    		case 3:
	   	    			sqlStatement += " AND EXISTS (SELECT 1 FROM REASONCODE RC WHERE RC.REASONCODE_ID = DV.ADJUSTMENTREASON_ID " +
				    				"AND RC.INVENTORYTRIGGER = 3) ";
	   	    			break;
	   	    		default:
	   	    			break;
	   	    	}

	   	    	sqlStatement += " ORDER BY DV.DELIVERYDATE";
	   	    	stmt = con.prepareStatement(sqlStatement);
	   	    	stmt.setLong(1, distributionPointID);
	            stmt.setLong(2, productID);
	            stmt.setLong(3, sizeDefinitionID);
	            stmt.setLong(4, finishingMethodID);
	            rs = stmt.executeQuery();
	            while (rs.next()){
	            	DeliveryVariations dv = new DeliveryVariations(rs.getLong(1));
	            	dv.setDeliveryDate(rs.getDate(2));
	            	// ADJUSTMENTREASON_ID is read without a wasNull check, so a NULL reason
	            	// becomes a ReasonCode with ID 0.
	            	dv.setAdjustmentReason(new ReasonCode(rs.getLong(3)));
	            	dv.setAmount(rs.getInt(4));
	            	dv.setReference(rs.getString(5));
	            	dv.setOrigin(rs.getInt(6));
					long id6 = rs.getLong(7);
					if (rs.wasNull()){
						dv.setPackingNote(null);
					} else {
						dv.setPackingNote(new PackingNote(id6));
						dv.getPackingNote().setNoteNumber(rs.getLong(8));
					}
	            	dv.setSystemUserID(rs.getLong(9));
	            	dv.setTimestamp(rs.getTimestamp(10));
	            	dv.setChargeStartDate(rs.getDate(11));
	            	genericLoadInfo(dv.getAdjustmentReason());
	            	all.add(dv);
	            }
	   	    } catch (Exception e){
	   	    	ExceptionHandlerServer.handle(e);
	   	    } finally {
   	            DbUtils.close(rs, stmt);
   	    	}
	   	    return all;
	 }
	 
	 /**
	  * Returns the ID (Long) and amount (Integer) of the first matching unprocessed variation with
	  * no packing note or cause note, or null when no row matches.
	  */
	 @Override
	 public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long dipID, long productID, long sizeID, long finishingID,
	 		Date deliveryDate, int origin, boolean updRentQty) throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;
	    	int qty=0;
	    	long id = 0;
	    	ArrayList al = null;
	    	try {
	    	    String sqlStatement = "select x.deliveryvariations_id, x.amount  " +
	                "from deliveryvariations x  " +
	                "where x.distributionpoint_id = ? " +
	                "   and x.product_id = ? " +
	                "   and x.sizedefinition_id = ? " +
	                "   and x.finishingmethod_id = ? " +
	                "   and x.deliverydate = ? " +
	                "   and x.origin = ? " +
	                "   and x.updaterentqty = ? " +
					"   and x.processed = 'N' and nvl(x.packingnote_id, 0) = 0 and nvl(x.causenote_id, 0) = 0";
	    	    stmt = con.prepareStatement(sqlStatement);
	    	    stmt.setLong(1, dipID);
				stmt.setLong(2, productID);
				stmt.setLong(3, sizeID);
			  	stmt.setLong(4, finishingID);
			  	stmt.setDate(5, deliveryDate);
			  	stmt.setInt(6, origin);
			  	stmt.setString(7, updRentQty ? "Y" : "N");
			  	rs = stmt.executeQuery();
			  	if (!rs.next()){
			   	    return null;
			    }
			    al = new ArrayList(2);
			    id = rs.getLong(1);
			    qty = rs.getInt(2);
			    al.add(Long.valueOf(id));
			    al.add(Integer.valueOf(qty));
			} catch (Exception e){
			   	ExceptionHandlerServer.handle(e);
			} finally {
			   	DbUtils.close(rs, stmt);
			}
			return al;
		}

	    /**
	     * Maps a property name to its column, ignoring case. Some names come back with the DV.
	     * alias and others without, so each result only fits queries that use the same alias. An
	     * unknown name throws IllegalArgumentException.
	     */
	    @Override
	    public String getDBColumnByProperty(String property) {
	    	property = property.toLowerCase();
	        if (property.equals("distributionpoint_id")) { return "DV.DISTRIBUTIONPOINT_ID"; }
	        if (property.equals("origin")) { return "ORIGIN"; }
	        if (property.equals("packingnote_id")) { return "PACKINGNOTE_ID"; }
	        if (property.equals("causenote_id")) { return "CAUSENOTE_ID"; }
	        if (property.equals("processed")) { return "PROCESSED"; }
	        if (property.equals("dv.processed")) { return "DV.PROCESSED"; }
	        if (property.equals("deliverydate")) { return "DELIVERYDATE"; }
	        if (property.equals("amount")) { return "AMOUNT"; }
	        if (property.equals("updateRentQty".toLowerCase())) return "DV.UPDATERENTQTY";
	        if (property.equals("product".toLowerCase())) return "DV.PRODUCT_ID";
	        if (property.equals("finishingMethod".toLowerCase())) return "DV.FINISHINGMETHOD_ID";
	        if (property.equals("sizeDefinition".toLowerCase())) return "DV.SIZEDEFINITION_ID";
			throw new IllegalArgumentException("Wrong property : " + property);
	    }
	    
	    /**
	     * An origin of -1 means no origin filter; any origin of 0 or less does the same.
	     */
	    @Override
	    public int getQuantityOutstandingDeliveryVariations(long customerID, long productID, long sizeID, long finishingID, Date startDate,
	    		Date endDate, long excludingID) throws ServerArchipelException {
	    	return getQuantityOutstandingDeliveryVariations(customerID, productID, sizeID, finishingID, startDate, endDate, excludingID, -1);
	    }
	
		/**
		 * Sums the unprocessed amounts without a packing note for a customer across all its
		 * distribution points, with both date bounds inclusive. The placeholders are numbered in
		 * the same order as the optional clauses, so the bind order below must follow the SQL.
		 * When SUM is NULL because no row matches, getInt returns 0.
		 */
		@Override
		public int getQuantityOutstandingDeliveryVariations(long customerID, long productID, long sizeID, long finishingID, Date startDate,
		    		Date endDate, long excludingID, int origin) throws ServerArchipelException {
		    Connection con = Transaction.getConnection();
		    PreparedStatement stmt = null;
		    ResultSet rs = null;
		    try {
		        String sqlStatement = "select sum(dv.amount)  " +
		    	    "from deliveryvariations dv,distributionpoint b ,department c  " +
		        	"where dv.distributionpoint_id = b.distributionpoint_id " +
		        	" and b.department_id = c.department_id " +
		        	" and c.customer_id = ? " +
		        	" and dv.product_id = ? " +
		        	" and dv.sizedefinition_id = ? " +
				    " and dv.finishingmethod_id = ? " +
				    " and dv.deliverydate >= ? " +
				    " and dv.deliverydate <= ? " +
				    " and dv.processed = 'N' and nvl(dv.packingnote_id, 0) = 0 ";
		        if (excludingID > 0) sqlStatement += " and dv.deliveryvariations_id <> ? ";
		        if (origin > 0) sqlStatement += " and dv.origin = ? ";
		        int i = 1;
		        stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(i++, customerID);
				stmt.setLong(i++, productID);
				stmt.setLong(i++, sizeID);
				stmt.setLong(i++, finishingID);
				stmt.setDate(i++, startDate);
				stmt.setDate(i++, endDate);
				if (excludingID > 0) stmt.setLong(i++, excludingID);
		        if (origin > 0) stmt.setLong(i++, origin);
				rs = stmt.executeQuery();
				if (!rs.next()){
		    	    return 0;
		        }
			    return rs.getInt(1);
			} catch (Exception e){
			    ExceptionHandlerServer.handle(e);
			} finally {
			    DbUtils.close(rs, stmt);
			}
	 		return 0;
	    }
	
		/**
		 * A count query always returns exactly one row, so the empty-result branch only guards
		 * against an unexpected driver result.
		 */
		@Override
		public boolean existsOutstandingDeliveryVariations(long customerID) throws ServerArchipelException {
		    Connection con = Transaction.getConnection();
		    PreparedStatement stmt = null;
		    ResultSet rs = null;
		    try {
		        String sqlStatement = "select count(*) " +
		        	            "from DELIVERYVARIATIONS DV, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP " +
		        	            "where DV.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and " +
		        	            "DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and " +
		        	            "DEP.CUSTOMER_ID = ? and " +
		        	            "DV.PROCESSED = 'N' ";
		        stmt = con.prepareStatement(sqlStatement);
		        stmt.setLong(1, customerID);
		        rs = stmt.executeQuery();
		        if (!rs.next()){
		        	throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
		        }
		        return (rs.getInt(1) != 0);
		    } catch (Exception e){
		        ExceptionHandlerServer.handle(e);
		    } finally {
		        DbUtils.close(rs, stmt);
		    }
		    return false;
		}
	
		/**
		 * Selects with FOR UPDATE so the row stays locked until the transaction ends.
		 */
		private static String getLockAndGetUpdateInfo(){
		    return "select systemuser_id, timestamp from DELIVERYVARIATIONS where deliveryvariations_id = ? for update";
		}

	/**
	 * Moves variations that have no packing note from the source to the destination finishing
	 * method. When sizeID equals sizeStarID, every size is affected. The result holds the updated
	 * count and the count of rows skipped on a duplicate-value error; it is null if any other
	 * error occurs.
	 */
	@Override
	public ArrayList changeFinishingMethod(long dipID, long productID, long sizeID,
										   long sourceFinMethID, long destinationFinMethID, long sizeStarID)
			throws ServerArchipelException {


		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ArrayList result = null;

		try {
			String sqlStatement = "select d.deliveryvariations_id " +
					"\tfrom deliveryvariations d " +
					"\twhere d.distributionpoint_id = ? and " +
					"\t\t\t\td.product_id = ? and " +
					(sizeID != sizeStarID ? "\t\t\t\td.sizedefinition_id = ? and " : "") +
					"\t\t\t\td.finishingmethod_id = ? and " +
					"       nvl(d.packingnote_id, 0) = 0";
			stmt = conn.prepareStatement(sqlStatement);

			sqlStatement = "update deliveryvariations " +
					"\tset finishingmethod_id = ?, " +
					"systemuser_id = ?, " +
					"timestamp = ? " +
					"\twhere deliveryvariations_id = ?";
			stmtUpd = conn.prepareStatement(sqlStatement);

			int i = 1;
			stmt.setLong(i++, dipID);
			stmt.setLong(i++, productID);
			if (sizeID != sizeStarID) {
				stmt.setLong(i++, sizeID);
			}
			stmt.setLong(i++, sourceFinMethID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				try {
					stmtUpd.setLong(1, destinationFinMethID);
					stmtUpd.setLong(2, this.getSession().getSysUserProfile().getID());
					stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtUpd.setLong(4, rs.getLong(1));
					stmtUpd.executeUpdate();
					countUpdated++;
				} catch (Exception ex) {
					// A duplicate-index error only skips that row, and the loop keeps going. Any
					// other error closes the statements and is thrown again, which ends the whole
					// run.
					if (ex instanceof SQLException && ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
						countNotUpdated++;
					} else {
						DbUtils.close(rs, stmt);
						if (stmtUpd != null)
							stmtUpd.close();
						throw ex;
					}
				}
			}
			result = new ArrayList(2);
			result.add(Integer.valueOf(countUpdated));
			result.add(Integer.valueOf(countNotUpdated));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtUpd);
		}
		return result;
	}

	@Override
	public int getNumberOfDeliveries(DeliveryVariations dv) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The lower bound subtracts 24*7 = 168 days from the delivery date using date
			// arithmetic, so the window covers the 168 days up to and including the delivery date.
			String sqlStatement = "select count(distinct a.deliverydate) " +
										   "from deliveryhistory a " +
										   "where a.distributionpoint_link_id = ? " +
										   	"and a.deliverydate >= ? - 24*7 " +
										   	"and a.deliverydate <= ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dv.getDistributionPoint().getID());
			stmt.setDate(2, dv.getDeliveryDate());
			stmt.setDate(3, dv.getDeliveryDate());
			rs = stmt.executeQuery();
			if (!rs.next()){
				return 0;
			}
			return rs.getInt(1);
		} catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public int getDeliveredQty(DeliveryVariations dv) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
		// Uses the same 168-day window as getNumberOfDeliveries, but narrowed to the variation's
		// product, size and finishing method. When no history row matches, the NULL sum comes back
		// as 0.
		String sqlStatement = "select sum(a.amountdelivered) " +
		              "from deliveryhistory a " +
		              "where a.distributionpoint_link_id = ? and " +
		              	"a.deliverydate >= ? - 24*7 and " +
		              	"a.deliverydate <= ? and " +
		              	"a.product_link_id = ? and " +
		              	"a.sizedefinition_link_id = ? and " +
		              	"a.finishingmethod_id = ? ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, dv.getDistributionPoint().getID());
		stmt.setDate(2, dv.getDeliveryDate());
		stmt.setDate(3, dv.getDeliveryDate());
		stmt.setLong(4, dv.getProduct().getID());
		stmt.setLong(5, dv.getSizeDefinition().getID());
		stmt.setLong(6, dv.getFinishingMethod().getID());
		rs = stmt.executeQuery();
		if (!rs.next()){
			return 0;
		}
		return rs.getInt(1);
		} catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

}
