package obvatia.dal.customer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> 
	implements IPDStandardDeliveryLine {	
	
	/**
	 * Returns the first line active on the given date for this distribution point, product, size
	 * and finishing method, or null. With several overlapping lines the row picked is not defined,
	 * since the query has no ordering.
	 */
	@Override
	public StandardDeliveryLine getStandardDeliveryLine(long distributionPointID, 
			long productID, long sizeDefinitionID, long finishingMethodID, Date date) 
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                "select SDL.STANDARDDELIVERYLINE_ID " +
                "from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP " +
                "where " +
                "SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND " +
                "PLPDP.DISTRIBUTIONPOINT_ID = ? AND " +
                "PLPDP.PRODUCT_ID = ? AND " +
                "PLPDP.SIZEDEFINITION_ID = ? AND " +
                "PLPDP.FINISHINGMETHOD_ID = ? AND " +
                "SDL.DATEACTIVE <= ? AND " +
                "SDL.DATEINACTIVE >= ? ";
            stmt = con.prepareStatement(sqlStatement);
	    	stmt.setLong(1, distributionPointID);
	    	stmt.setLong(2, productID);
	    	stmt.setLong(3, sizeDefinitionID);
	    	stmt.setLong(4, finishingMethodID);
	    	// The same date fills both bounds, so the line must be active on that day inclusive at
	    	// both ends.
	    	stmt.setDate(5, date);
	    	stmt.setDate(6, date);
            rs = stmt.executeQuery();

            int amount = 0;

            if (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                // This method fills the line with loadInfo, whereas the other lookups use load.
                loadInfo(sdl);
                return sdl;
            }

            return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}
	
	/**
	 * Returns the most recently activated matching line, because the query sorts by dateactive
	 * descending; null when none match or on failure.
	 */
	@Override
	public StandardDeliveryLine getStandardDeliveryLine(long productListPerDistributionPointID
			, Date date, boolean checkAlsoDateActive)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                "select sdl.standarddeliveryline_id\n"
                + "  from standarddeliveryline sdl\n"
                + getSQLWhereForProductConversionProcessing(checkAlsoDateActive)
                + " order by sdl.dateactive desc"
                ;
                
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productListPerDistributionPointID);
	    	stmt.setDate(idx++, date);
	    	
	    	// Binds the second date only when the where builder added its dateactive placeholder.
	    	if(checkAlsoDateActive) {
	    		stmt.setDate(idx++, date);
	    	}

            rs = stmt.executeQuery();

            if (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                load(sdl);
                return sdl;
            }

            return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}

	/**
	 * Like the single-line lookup but returns every match, newest activation first. On failure the
	 * list gathered so far is returned rather than null.
	 */
	@Override
	public List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long productListPerDistributionPointID
	    	, Date date, boolean checkAlsoDateActive)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<StandardDeliveryLine> sdlList = new ArrayList<StandardDeliveryLine>();

        try {
            String sqlStatement =
                "select sdl.standarddeliveryline_id\n"
                + "  from standarddeliveryline sdl\n"
                + getSQLWhereForProductConversionProcessing(checkAlsoDateActive)
                + " order by sdl.dateactive desc"
                ;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productListPerDistributionPointID);
	    	stmt.setDate(idx++, date);
	    	
	    	if(checkAlsoDateActive) {
	    		stmt.setDate(idx++, date);
	    	}

            rs = stmt.executeQuery();

            while(rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                load(sdl);
                sdlList.add(sdl);
            }

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sdlList;
	}

	
	/**
	 * Shared by the select and update methods so both see the same rows. Adds one placeholder when
	 * checkAlsoDateActive is false and two when true; every caller must bind the same count in
	 * this order.
	 */
	private String getSQLWhereForProductConversionProcessing(boolean checkAlsoDateActive) {
		return
    		" where sdl.productlistperdistribpoint_id = ?\n"
    		+ "   and sdl.dateinactive > ?\n"
    		+ (checkAlsoDateActive ? "   and sdl.dateactive <= ?\n" : "")
    		;
	}

	/**
	 * Moves dateinactive on all lines selected by the shared where clause and stamps the current
	 * user and time. Failures are passed to the exception handler and not rethrown.
	 */
	@Override
	public void updateDateInactiveOnStandardDeliveryLines(
			long productListPerDistributionPointID, Date dateForCheck
			, boolean checkAlsoDateActive
			, Date dateInactiveForUpdate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement =
                "update standarddeliveryline sdl\n"
                + "   set sdl.dateinactive = ?,\n"
                + "       sdl.systemuser_id = ?,\n"
                + "       sdl.timestamp = ?\n"
                + getSQLWhereForProductConversionProcessing(checkAlsoDateActive)
                ;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The three set-clause values come before the where-clause values, so they take
            // indexes 1 to 3.
            stmt.setDate(idx++, dateInactiveForUpdate);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, productListPerDistributionPointID);
	    	stmt.setDate(idx++, dateForCheck);
            // Must mirror checkAlsoDateActive in the where builder, otherwise the placeholder
            // count and bound values disagree.
            if(checkAlsoDateActive) {
                stmt.setDate(idx++, dateForCheck);
            }
            stmt.executeUpdate();
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

    
    /**
     * Gibt alle StandardDeliveryLines zurück, die eine FreeOfCharge-Menge haben
     */
    @Override
    public ArrayList getSDLinesWithFreeOfCharge(
    		long productID, long sizeDefID, long finishingMethodID
            , long costCenterID, long distributionPointID
            , Date endDate, int invoiceFrequencyID)
            throws ServerArchipelException {
        Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;

        // Joins the delivery scheme with an inner join, so lines without a scheme are never
        // returned. The subselect yields at most the rent price of the linked customer product
        // list, and a constant 0 fills the last column expected by the row mapper.
        try {
            StringBuffer sqlStatement = new StringBuffer();

            // hole die StandardDeliveryLines, insbesondere unter Beachtung eines möglichen FinishingMethods
            sqlStatement.append("select SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID, PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID, SDL.QTYFREEOFCHARGE, SDL.FREEQTYFREQUENCY, (select plpc.invoicefreqrelatedrentprice\n  from productlistpercustomer plpc\n       where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id) , 0\n");
            sqlStatement.append("from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS , PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP ");
            sqlStatement.append("where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID ");
            sqlStatement.append("and PLPDP.PRODUCT_ID = ? ");
            sqlStatement.append("and PLPDP.SIZEDEFINITION_ID = ? ");
            sqlStatement.append("and PLPDP.FINISHINGMETHOD_ID = ? ");
            sqlStatement.append("and SDL.DATEACTIVE <= ? ");
            sqlStatement.append("and SDL.DATEINACTIVE >= ? ");
            sqlStatement.append("and DIP.COSTCENTER_ID = ? ");
            sqlStatement.append("and DIP.DISTRIBUTIONPOINT_ID = ? ");
            // Only lines with a positive free-of-charge quantity are returned, sorted by
            // free-quantity frequency.
            sqlStatement.append("and SDL.QTYFREEOFCHARGE > 0 ");
            sqlStatement.append("order by SDL.FREEQTYFREQUENCY");

            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeDefID);
            stmt.setLong(3, finishingMethodID);
            stmt.setDate(4, endDate);
            stmt.setDate(5, endDate);
            stmt.setLong(6, costCenterID);
            stmt.setLong(7, distributionPointID);
            rs = stmt.executeQuery();

            // The four nulls leave the optional filters of the row mapper unset; the invoice
            // frequency is passed through.
            return getStandardDeliveryLinesFromRS(rs,null,null,null,null,invoiceFrequencyID);

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Find all StandardDeliveryLines of the customer that are active at the lost date.
     * They are returned in aggregated form.
     */
    @Override
    public ArrayList getLinesToRecordLostCustomer(long customerID, Date lostDate) throws ServerArchipelException {
    	Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        
        ArrayList lines = new ArrayList();
        
        try {
            String sqlStatement =
            	"select PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID, SUM(SDL.FIXEDRENTQUANTITY) "+
            	"from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT, PRODUCT " +
            	"where " +
            	"SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
            	"and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
            	"and SDL.DATEACTIVE <= ? " +
            	"and SDL.DATEINACTIVE > ? " +
            	"and DIP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
            	"and DEPARTMENT.CUSTOMER_ID = ? " +
            	"and PRODUCT.PRODUCT_ID = PLPDP.PRODUCT_ID " +
            	"and SDL.FIXEDRENTQUANTITY != 0 " +
            	"group by PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID " +
            	"order by PRODUCT.CODE"
            	
                ;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, lostDate);
            stmt.setDate(2, lostDate);
            stmt.setLong(3, customerID);
            rs = stmt.executeQuery();
            
            while(rs.next()) {
            	StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine();
            	standardDeliveryLine.setProductListPerDistrPoint(new ProductListPerDistributionPoint());
            	standardDeliveryLine.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(1)));
            	standardDeliveryLine.getProductListPerDistrPoint().getProduct().setCode(rs.getString(2));
            	standardDeliveryLine.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition(rs.getLong(3)));
            	// The fixed rent quantity now holds the sum over all matching lines of that
            	// product and size.
            	standardDeliveryLine.setFixedRentQuantity(rs.getInt(4));
            	lines.add(standardDeliveryLine);
            }
            
            return lines;
            
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * get the amount value for a certain day from the amounts table by taking the link
     *
     * @param stdDeliveryLine_id
     * @param day_id -> for that data should be returned
     *
     * @return amount of a day
     */
    @Override
    public int getAmountForStdDeliveryLine(long stdDeliveryLine_id, long day_id)
        throws ServerArchipelException {
        Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;

        try {
            String sqlStatement =
        			"select " +
        				"b.amount " +
        			"from " +
        				"standarddeliveryamount b " +
        			"where " +
        				"b.standarddeliveryline_id = ? " +
        			"and " +
        				"b.day_id = ?"
                ;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stdDeliveryLine_id);
            stmt.setLong(2, day_id);
            rs = stmt.executeQuery();

            int amount = 0;

            if (rs.next()) {
                amount = rs.getInt(1);
            }

            return amount;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* Diese Methode ist zum Updaten der Standarddeliveryamounts.
    */
    @Override
    public int updateStdDelAmntForAvgCalculation(long dipID, long prodID, long sizeID, long fmID,
                                          int dayID, int amnt, Date date) throws  ServerArchipelException {
        Connection         m_con                             = Transaction.getConnection();
        PreparedStatement  stmt = null;
        Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

        try {
            String sqlStatement =
                            ("update standarddeliveryamount " +
                            "set " +
                            "standarddeliveryamount.amount        = ?, " +
                            "standarddeliveryamount.systemuser_id = ?, " +
                            "standarddeliveryamount.timestamp     = ? " +
                            "where " +
                            ((dayID != -1) ? " standarddeliveryamount.day_id = ? and " : " ")+
                            " exists " +
                            "(select standarddeliveryline.standarddeliveryline_id "+
                            "from standarddeliveryline, productlistperdistribpoint " +
                            "where " +
                            "standarddeliveryline.standarddeliveryline_id = standarddeliveryamount.standarddeliveryline_id and " +
                            "standarddeliveryline.productlistperdistribpoint_id = productlistperdistribpoint.productlistperdistribpoint_id and " +
                            "standarddeliveryline.dateinactive >= ? and " +
                            "standarddeliveryline.dateactive <= ? and " +
                            "productlistperdistribpoint.distributionpoint_id = ? and " +
                            "productlistperdistribpoint.product_id = ? and " +
                            "productlistperdistribpoint.sizedefinition_id = ? and " +
                            "productlistperdistribpoint.finishingmethod_id = ?) ");
            stmt = m_con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setInt(index++, amnt);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, timestamp);
            // The day placeholder exists only when the day filter is in the text, so all later
            // indexes shift by one accordingly.
            if(dayID != -1)  stmt.setInt(index++, dayID);
            stmt.setDate(index++, date);
            stmt.setDate(index++, date);
            stmt.setLong(index++, dipID);
            stmt.setLong(index++, prodID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, fmID);
            int noRec = stmt.executeUpdate();

            return noRec;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return 0;
    }
    
    /**
     * prepares PreparedStatement for exporting of route info,
     * returns the prepared Statement. Only for certain productgroups
     * identified by their legacy product group codes.
     * @returns PreparedStatement 
     *  */
    @Override
    public PreparedStatement prepareStatementRouteStopsForRouteInfoExport(boolean isMer, boolean isSte, String[] legacyCodes) throws Exception {
    	
        // A null code array yields no statement at all; callers must handle a null return.
        if(legacyCodes == null) return null;
    	
        // create IN Statement
        String strIn =  " (";
        StringBuffer sbIN = new StringBuffer(strIn);
        // Builds one placeholder per legacy code, comma-separated except after the last; for 3
        // codes this gives " (?, ?, ? ) ". An empty array gives " () ", which is not a valid IN
        // list, so callers should pass at least one code.
        for(int i=1; i<=legacyCodes.length; i++) {
        	sbIN.append("?" + (i < legacyCodes.length ? ", " : " "));
        }
        sbIN.append(") ");
        strIn = sbIN.toString();

    	// Rows match if the line is active on the first date pair or starts within the second date
    	// range, so lines beginning inside the export window are included even if not yet active
    	// at its start. Season and delivery scheme are outer-joined, so their columns may be null.
    	String sqlStatement = "select " +
    		"pg.legacyproductgroupcode, SDL.STANDARDDELIVERYLINE_ID, SDL.DELIVERYSCHEME_ID, " +
    		"DS.CODE, DS.OFFSETWEEK, DS.FREQUENCY, \n" +
    		"        SDL.SEASON_ID, SEASON.CODE, \n" +
    		"        PLPD.HOLIDAYUSAGEFACTOR \n" + 
    		"        , plpd.product_id, p.code, p.productgroup_id, pg.code \n" +
    		"        , SDL.DATEACTIVE, SDL.DATEINACTIVE \n" +
    		" from standarddeliveryline sdl \n" +
    		"        left outer join SEASON  on SDL.SEASON_ID = SEASON.SEASON_ID \n" +
    		"        left outer join DELIVERYSCHEME DS on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID \n" +
    		"      , productlistperdistribpoint plpd, product p, productgroup pg, finishingmethod fm \n" +
    		"      , DISTRIBUTIONPOINT DIP, DEPARTMENT DEP \n" +
    		" where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id \n" +
            "       and plpd.product_id = p.product_id \n" +
            "       and p.productgroup_id = pg.productgroup_id \n" +
            "       and pg.legacyproductgroupcode IN " + strIn + " \n" +
            "       and plpd.finishingmethod_id = fm.finishingmethod_id \n" +
    		"       and plpd.distributionpoint_id = dip.distributionpoint_id \n" +
    		"       and dip.department_id = dep.department_id \n" +
            "       and dep.customer_id = ? \n " +
           (isMer ? " and (pg.active = 'Y' and pg.code = '30') " : " ") + " \n " +
           (isSte ? " and fm.code not in ('2', '4', '5', 'DEPOT') " : " ") + " \n" +
    		"       and ((sdl.dateactive <= ? and sdl.dateinactive >= ?) \n" +
    		"           or \n" +
    		"            (sdl.dateactive >= ? and sdl.dateactive <= ?) \n" +
    		"           )  order by pg.legacyproductgroupcode, sdl.standarddeliveryline_id ";

	    // The statement is returned unbound and open; the caller must set, in order, each legacy
	    // code, then the customer id, then four dates (active-on check pair, then active-in-range
	    // pair), and must close it.
	    PreparedStatement stmt = Transaction.getConnection().prepareStatement(sqlStatement);

	    return stmt;
    }

}
