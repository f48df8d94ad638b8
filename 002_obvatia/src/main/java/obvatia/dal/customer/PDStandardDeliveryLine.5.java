package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.session.AppServer;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.LifeSpanException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("rawtypes")
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {
	
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDSeason pdSeason;
	private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
	private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	public void load(StandardDeliveryLine obj) throws ServerArchipelException {
		StandardDeliveryLine sdl = (StandardDeliveryLine)obj;
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
        		"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,"+
                ("DAY_ID") +
                ",AMOUNT,PREVIOUSAMOUNT,"+
                ("SYSTEMUSER_ID") +
                ",TIMESTAMP) values ("+getParams(6)+")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",getSession());
        try {
        	stmt = con.prepareStatement(LOAD);
        	stmt.setLong(1,sdl.getID());
        	rs = stmt.executeQuery();
        	// When the first query returns no row, reload supplies the result set; every read
        	// below assumes rs is positioned on a row.
        	if (!rs.next()) { rs = reload(stmt, obj); }
            
            // Column 1 is the line's own ID, which is already known, so reading starts at column
            // 2; idx must advance in exactly the column order of LOAD.
            int idx = 2;
            sdl.setStandardDelivery(new StandardDelivery(rs.getLong(idx++)));
            sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(idx++)));
            sdl.setLocation(rs.getString(idx++));
            sdl.setRemarkForPackingInstructions(rs.getString(idx++));
            long seasonID = rs.getLong(idx++);
            if (rs.wasNull()) {
            	sdl.setSeason(null);
            } else  { sdl.setSeason(new Season(seasonID)); }
            sdl.setFixedRentQuantity(rs.getInt(idx++));
            sdl.setDateActive(rs.getDate(idx++));
            sdl.setDateInactive(rs.getDate(idx++));
            long dsID = rs.getLong(idx++);
            if (rs.wasNull()) {
                sdl.setDeliveryScheme(null);
            } else {
            	sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
            }
            long plpcID = rs.getLong(idx++);
            // A null product list per customer is stored as -1, not 0.
            sdl.setProductListPerCustomerID(rs.wasNull() ? -1 : plpcID );
            sdl.setSystemUserID(rs.getLong(idx++));
            sdl.setTimestamp(rs.getTimestamp(idx++));
            sdl.setQtyFreeOfCharge(rs.getInt(idx++));
            sdl.setFreeQtyFrequency(rs.getInt(idx++));
            // A null in this column throws here, because equals is called on the returned string.
            sdl.setAverageBasedStandard(rs.getString(idx++).equals("Y"));
            sdl.setAllAmounts(pdDeliverAmount.loadAll(con,sdl.getID()));
            sdl.setAllAmountsDetails(pdStandardDeliveryAmntDetails
					.loadAllStandardDeliveryAmntDetails(sdl.getID()));

            genericLoad(sdl.getProductListPerDistrPoint());

            // Stays -1 when the line has no delivery scheme; loadRelatedLines then receives -1 for
            // a season line without a scheme.
            long customerID = -1;
            if (sdl.getDeliveryScheme() != null) {
            	customerID = findCustomerID(sdl.getStandardDelivery().getID(), false);
            	//get da, hh, mm of delivery days
                genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
            }

            if (sdl.getSeason() != null) {
                genericLoadInfo(sdl.getSeason());
                genericLoadInfo(sdl.getSeason().getSeasonType());
                // Related lines are only loaded for seasonal lines, and they borrow this line's
                // season type, so the season info must be loaded first.
                loadRelatedLines(sdl, customerID);
            }

            sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
            sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));

            // These renewal and stock columns come after the timestamp and free-of-charge columns
            // in LOAD, so they are read only after the related loads above; moving them changes no
            // result as long as idx keeps its order.
            sdl.setRenewal(rs.getString(idx++).equals("Y"));
            sdl.setRenewalStartDate(rs.getDate(idx++));
            sdl.setRenewalEndDate(rs.getDate(idx++));
            sdl.setRenewalStandardDeliveryLineID(rs.getLong(idx++));
            sdl.setRenewalDone(rs.getString(idx++).equals("Y")); 
            
            sdl.setRecalculateMinStockQty("Y"
					.equalsIgnoreCase(rs.getString(idx++)));
            sdl.setRecalculateStdDeliveryQty("Y"
            		.equalsIgnoreCase(rs.getString(idx++)));
            int minAmt = rs.getInt(idx++);
            // getInt returns 0 for SQL null, so wasNull is what keeps "no minimum" apart from a
            // minimum of 0.
            sdl.setMinStockQty(rs.wasNull() ? null : minAmt);
            int maxAmt = rs.getInt(idx++);
            sdl.setMaxStockQty(rs.wasNull() ? null : maxAmt);
            String sqlFirstDelivery = " select coalesce(sum(quantityfirstdelivery), 0 ) from RENTALQTYADJUSTMENT where 1 = 1 ";
            int qtyFirstDelivery = 0;
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition(
					  "PRODUCTLISTPERDISTRIBPOINT_ID", 
					  1,
					  Long.valueOf(sdl.getProductListPerDistrPoint().getID()), 
					  9);
            sc.addCondition(
					"ADJUSTMENTDATE",
					5, new Date(System.currentTimeMillis()),
					9);
            // Sums first-delivery quantities of adjustments for this distribution point up to
            // today; an unparsable result becomes -1, while no rows yields 0 through coalesce.
            qtyFirstDelivery = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlFirstDelivery, sc), -1);
            sdl.setQtyFirstDelivery(qtyFirstDelivery);
        } catch(Exception e) { 
        	ExceptionHandlerServer.handle(e);
        } finally { 
            DbUtils.close(rs,stmt);
        } 
        // Runs after the main result set is closed; stmt is reused for a second query, and any
        // failure in the first block has already been handled, so sdl may be only partly filled
        // here.
        if (isFreeOfChargeInCplPerDate()) {
        	final String SQL_LOAD_PRICEADD = "select " + sqlAditionalInfo("?", true)+"from "+"STANDARDDELIVERYLINE where "+"STANDARDDELIVERYLINE"+("_ID") +" = ? ";
			ResultSet rs1 = null;
 			try {
				stmt = con.prepareStatement(SQL_LOAD_PRICEADD);
				int idx = 1;
				// The parameter order must match the placeholders produced by sqlAditionalInfo
				// followed by the line ID.
				stmt.setLong(idx++,sdl.getProductListPerDistrPoint().getID());
	            stmt.setDate(idx++,new java.sql.Date(System.currentTimeMillis()));
	            stmt.setLong(idx++,sdl.getProductListPerDistrPoint().getID());
				stmt.setLong(idx++,sdl.getID());
				rs1 = stmt.executeQuery();
				// A missing row is turned into a NO_DATA_FOUND SQLException so the common handler
				// processes it.
				if (!rs1.next()) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				sdl.getProductListPerDistrPoint().setFreeOfChargeQuantity(rs1.getInt(1));
				sdl.setInvFreqNo(getPriceInvoiceFreqFromInvFreq(rs1.getInt(2)));
			} catch(Exception e) { 
				ExceptionHandlerServer.handle(e); 
			} finally {
				try {
					DbUtils.close(stmt);
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
        }
	}
	
	/**
	 * Maps an invoice frequency number to a price invoice frequency: 40 stays 40, the listed codes
	 * map to 110, and every other value, including 0, maps to 10. For example, 121 gives 110 and
	 * 150 gives 10.
	 */
	private int getPriceInvoiceFreqFromInvFreq(int invoiceFrequencyNumber) {
		int result = 10;
		if (invoiceFrequencyNumber == 40) {
			return 40;
		}
		if (invoiceFrequencyNumber == 105 ||
				invoiceFrequencyNumber == 110 ||
				invoiceFrequencyNumber == 120 ||
				invoiceFrequencyNumber == 130 ||
				invoiceFrequencyNumber == 140 || 
				invoiceFrequencyNumber == 160 || 
				invoiceFrequencyNumber == 115 || 
				invoiceFrequencyNumber == 111 ||
				invoiceFrequencyNumber == 121 ||
				invoiceFrequencyNumber == 131 ||
				invoiceFrequencyNumber == 141 ||
				invoiceFrequencyNumber == 161 ||
				invoiceFrequencyNumber == 171 ||
				invoiceFrequencyNumber == 170) {
			return 110;
		}
		return result;
	}

	/**
	 * Loads lines with the same distribution point, standard delivery and active and inactive
	 * dates as stdDelLine, excluding stdDelLine itself, and attaches them as related lines.
	 */
	private void loadRelatedLines(StandardDeliveryLine stdDelLine,
			long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
        		"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,"+
                ("DAY_ID") +
                ",AMOUNT,PREVIOUSAMOUNT,"+
                ("SYSTEMUSER_ID") +
                ",TIMESTAMP) values ("+getParams(6)+")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",getSession());
        try {
			sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.LOCATION, SDL.REMARKFORPACKINGINSTRUCTIONS, SDL.SEASON_ID, SEASON.CODE, "+
						   "SDL.FIXEDRENTQUANTITY, SDL.DELIVERYSCHEME_ID, DS.CODE, "+
						   getCFsDescriptionSubSelect("SDL.DELIVERYSCHEME_ID", "DELIVERYSCHEME")+", "+
						   "SDL.SYSTEMUSER_ID, SDL.TIMESTAMP, SDL.renewal, SDL.renewalstartdate, SDL.renewalenddate, SDL.renewalstddeliveryline_id "+
						   "from STANDARDDELIVERYLINE SDL left outer join "+ 
						   " SEASON on SDL.SEASON_ID = SEASON.SEASON_ID , DELIVERYSCHEME DS where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ? and "+
						   "SDL.STANDARDDELIVERY_ID = ? and SDL.DATEACTIVE = ? and SDL.DATEINACTIVE = ? and "+
						   "SDL.STANDARDDELIVERYLINE_ID != ? and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID ";

			stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is the language for the description subselect, which comes before the
            // WHERE placeholders in the SQL.
            stmt.setLong(1,getSession().getCurrentLanguage().getID());
            stmt.setLong(2, stdDelLine.getProductListPerDistrPoint().getID());
            stmt.setLong(3, stdDelLine.getStandardDelivery().getID());
            stmt.setDate(4, stdDelLine.getDateActive());
            stmt.setDate(5, stdDelLine.getDateInactive());
            stmt.setLong(6, stdDelLine.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
				sdl.setLocation(rs.getString(2));
				sdl.setRemarkForPackingInstructions(rs.getString(3));
				long seasonID = rs.getLong(4);
				sdl.setSeason(rs.wasNull() ? null : new Season(seasonID));
				if (sdl.getSeason() != null) { 
					sdl.getSeason().setCode(rs.getString(5));
					sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
					// The related line shares the season type object of stdDelLine, so it is not
					// loaded separately.
					sdl.getSeason().setSeasonType(stdDelLine.getSeason().getSeasonType());
				}
				sdl.setFixedRentQuantity(rs.getInt(6));
				long delSchemeID = rs.getLong(7);
				if (rs.wasNull())  {
					sdl.setDeliveryScheme(null);
				} else {
					sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(delSchemeID));
					sdl.getDeliveryScheme().setCode(rs.getString(8));
					sdl.getDeliveryScheme().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(9)));
					sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
				}
				sdl.setSystemUserID(rs.getLong(10));
				sdl.setTimestamp(rs.getTimestamp(11));
	            sdl.setRenewal(rs.getString(12).equals("Y"));
	            sdl.setRenewalStartDate(rs.getDate(13));
	            sdl.setRenewalEndDate(rs.getDate(14));
	            sdl.setRenewalStandardDeliveryLineID(rs.getLong(15));
				
	            // Fields that the query matched on are copied from stdDelLine rather than reread.
	            sdl.setProductListPerDistrPoint(stdDelLine.getProductListPerDistrPoint());
	            sdl.setStandardDelivery(stdDelLine.getStandardDelivery());
	            sdl.setDateActive(stdDelLine.getDateActive());
	            sdl.setDateInactive(stdDelLine.getDateInactive());
	            sdl.setProductListPerCustomerID(stdDelLine.getProductListPerCustomerID());
	            
	            sdl.setAllAmounts(pdDeliverAmount.loadAll(con ,sdl.getID()));
	            
	            sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
	            sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
	            
	            stdDelLine.addRelatedLine(sdl);
			}
		} catch(Exception ex) { 
			ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs,stmt);
        }
	}
	   
	/**
	 * actionsAfterStore runs first, so amounts and child records exist before the free-of-charge
	 * adjustment is created.
	 */
	protected void actionsAfterCreate(StandardDeliveryLine po) throws ServerArchipelException {
		this.actionsAfterStore(po);
		ProductListPerDistributionPoint plpd = po.getProductListPerDistrPoint();
		//check if this is the only CPL
		if ((plpd != null) && (plpd.getID() > 0)) { 
			// The adjustment is only created when exactly one is pending; with zero or several,
			// nothing is created here.
			if ((plpd.getAllFreeOfChargeAdjustments() != null) &&
					(plpd.getAllFreeOfChargeAdjustments().size() == 1)
					) {
				try {
					FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment)	plpd.getAllFreeOfChargeAdjustments().get(0);
					fca.setProductListPerDistributionPoint(plpd);
					pdFreeOfChargeAdjustment.create(fca);
					pdFreeOfChargeAdjustment.actionsAfterCreateFromDialog(fca);
				} catch(ServerArchipelException ex) {
					// A failure here is handled without stopping creation of the line.
					ExceptionHandlerServer.handle(ex, null, null, false, false);
				}
			}
		}
	} 
	protected void actionsAfterStore(StandardDeliveryLine po) throws ServerArchipelException {
		StandardDeliveryLine sdl =  po;
		
		AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
        		"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,"+
                ("DAY_ID") +
                ",AMOUNT,PREVIOUSAMOUNT,"+
                ("SYSTEMUSER_ID") +
                ",TIMESTAMP) values ("+getParams(6)+")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",getSession());

        // delete # store all delivery amount days/hours which are linked to the sdl
        try { 
        	// storeAll replaces all amount rows of the line (delete, then insert), so an empty
        	// list clears them.
        	pdDeliverAmount.storeAll(Transaction.getConnection(), sdl.getID(), sdl.getAllAmounts());
        } catch (SQLException sqle) { 
        	ExceptionHandlerServer.handle(sqle);
        }
        //DeliveryStandardDeliveryAmntDetails
        try { 
        	pdStandardDeliveryAmntDetails.createAll(Transaction.getConnection(), sdl.getID(), sdl.getAllAmountsDetails());
        } catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
        // Billing and delivery percentages and rental adjustments are only written for a
        // distribution point that is already persisted (ID > 0).
        if (sdl.getProductListPerDistrPoint() != null &&
        		sdl.getProductListPerDistrPoint().getID() > 0) {
	        try {
	        	pdProductListPerDistributionPoint.updatePLPDForBillingAndDeliveryPercentage(sdl.getProductListPerDistrPoint().getID(),
	        			sdl.getProductListPerDistrPoint().getBillingPercentage(),
	        			sdl.getProductListPerDistrPoint().getDeliveryPercentage());
				pdRentalQuantityAdjustment.storeAllForProductListPerDistribPoint(
						sdl.getProductListPerDistrPoint().getAllRentalQuantitiesAdjustment(), sdl.getProductListPerDistrPoint().getID());
	        } catch  (ServerArchipelException ex) {
	        	ExceptionHandlerServer.handle(ex, null, null, false, false);
	        }
        }
        genericStoreAll(sdl.getID(), sdl.getTemporaryDeliveryStops());
        genericStoreAll(sdl.getID(), sdl.getTemporaryRentStops());
	}
	
	/**
	 * The optional delivery scheme and season take part in the overlap check only when set, so
	 * that column names and bind values stay paired by index.
	 */
	public void checkLifespan(StandardDeliveryLine sdl) throws ServerArchipelException{
		ArrayList addWhere = new ArrayList();
	    addWhere.add("PRODUCTLISTPERDISTRIBPOINT_ID");
	    addWhere.add("STANDARDDELIVERY_ID");
	    if (sdl.getDeliveryScheme() != null) { addWhere.add("DELIVERYSCHEME_ID"); }
	    if (sdl.getSeason() != null) { addWhere.add("SEASON_ID"); }
	    ArrayList addWhereBind = new ArrayList();
	    addWhereBind.add(sdl.getProductListPerDistrPoint().getID());
	    addWhereBind.add(sdl.getStandardDelivery().getID());
	    if (sdl.getDeliveryScheme() != null) { addWhereBind.add(sdl.getDeliveryScheme().getID()); }
	    if (sdl.getSeason() != null) { addWhereBind.add(sdl.getSeason().getID()); }
	    // A period that overlaps another line with the same keys raises a LifeSpanException naming
	    // the start and end dates.
	    if (!checkLifeSpan(sdl.getID(), sdl.getDateActive(), sdl.getDateInactive(), addWhere, addWhereBind)) {
	        throw new LifeSpanException(getResourceBundle().getString("There_is_another1")+"(SD = "+sdl.getDateActive()+", ED = "+sdl.getDateInactive()+")!","");
	    }
		
	}
	/**
	 * A failure reading the setting is only logged and counts as false.
	 */
	private boolean isFreeOfChargeInCplPerDate() {
		boolean freeOfChargeInCplPerDate = false;
		try {
			freeOfChargeInCplPerDate = AppServer.getBooleanSettingValue(
					"FREEOFCHARGEINCPLPERDATE"); 
		} catch (Exception ex) { 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return freeOfChargeInCplPerDate;
  }
	
	/**
	 * A failure reading the setting is only logged and counts as false, which means the lifespan
	 * check is enforced.
	 */
	private boolean allowDuplCPL() {
		boolean allowDuplCPL = false;
		try {
			allowDuplCPL = AppServer.getBooleanSettingValue("ALLOWDUPLICATECPL"); 
    	} catch (Exception ex) { 
    		ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ALLOWDUPLICATECPL System setting");
    	}
    	return allowDuplCPL;
	}
	
	 protected void actionsBeforeCreate(StandardDeliveryLine po) throws ServerArchipelException {
		  StandardDeliveryLine sdh = (StandardDeliveryLine)po;
	      if (!allowDuplCPL()) { 
	    	  this.checkLifespan(sdh); 
	      }
	 }
	
	protected void actionsBeforeStore(StandardDeliveryLine po) throws ServerArchipelException {
		StandardDeliveryLine sdh =  po;
		if (!allowDuplCPL()) {
			this.checkLifespan(sdh); 
		}
	
	}
}
