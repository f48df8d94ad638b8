package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	
	private IPDSizeBillingGroup pdSizeBillingGroup;

	private boolean hasUnderUse;

	/** Prices in Release->Ratification->Limitation section, incl. sizeBillingGroup */
	private boolean hasPriceRatification;
	
	/** Charge special size. Product based on size will be charged different. */
	private boolean hasChargeSpecialSize;    
    
	/**
	 * This method finds a price from a general price list based on given date
	 * and product. First price that is found will be returned.
	 * 
	 * @param generalPriceList
	 *            general price list object
	 * @param plpc
	 *            list of products per customer
	 * @param date
	 *            date from
	 * @param replacement
	 *            true if replacement price is needed
	 * 
	 * @return price object
	 * @throws ServerArchipelException 
	 */
	private GenericPrice findGeneralReplacementSalesPrice(
		GeneralPriceList generalPriceList,
		ProductListPerCustomer plpc,
		Date date,
		boolean replacement) throws ServerArchipelException {                              
		
        ResultSet rs = null;
		PreparedStatement stmt = null;
        // look up the price in the transaction's price cache first
        Object cacheKey = "#" + GenericPrice.class + "#" + generalPriceList.getID() + "#" + plpc.getID() + "#" + date.toString() + "#" + replacement + "#";
        // The cache is used only for saved rows (ID above zero), since unsaved ones share ID
        // values and would collide in the key. Cache errors are only logged, so a broken cache
        // falls back to the database.
        if (plpc.getID() > 0) {
            try {
                if (Transaction.isCaching() && AppServer.getCurrentTransaction().getCacheManager().getCache(5).isCached(cacheKey)) {
                    return (GenericPrice)AppServer.getCurrentTransaction().getCacheManager().getCache(5).get(cacheKey);
                }
            }
            catch(Exception ex) {
                ExceptionHandlerServer.addToLogOnly(ex.toString());
            }
        }

		try {
            // Only the first row is used, so the result depends on the row order of the statement
            // built by selectGeneralReplacementSalesPrice.
            stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpc, date, replacement, -1);                    	
			rs = stmt.executeQuery();
			// Null means no price, and also any failure, because the catch below returns null too.
			if (!rs.next()) // no price
				return null;
			GenericPrice po = null;
			if (replacement) // replacement price
			{
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(1));
				grp.setPrice(rs.getDouble(2));
				grp.setStartDate(rs.getDate(3));
				grp.setGeneralPriceList(generalPriceList);
				grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				grp.setCreationTimestamp(rs.getTimestamp(7));
				grp.setCreationUserID(rs.getLong(8));
                // handle SizeBillingGroup
                long sizeBillingGroupID = rs.getLong(10);
                if (sizeBillingGroupID > 0) {
                    grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                    // Loads the group's details in place, one extra query per price that has a
                    // group.
                    pdSizeBillingGroup.load(grp.getSizeBillingGroup());
                }                
				po = grp;
			}
			else // sales price
			{
				GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
				gsp.setPrice(rs.getDouble(2));
				gsp.setStartDate(rs.getDate(3));
				gsp.setGeneralPriceList(generalPriceList);
				gsp.setProduct(plpc.getProduct());
                gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				gsp.setCreationTimestamp(rs.getTimestamp(7));
				gsp.setCreationUserID(rs.getLong(8));
                // handle SizeBillingGroup
                long sizeBillingGroupID = rs.getLong(10);
                if (sizeBillingGroupID > 0) {
                    gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                    pdSizeBillingGroup.load(gsp.getSizeBillingGroup());
                }                
				po = gsp;
			}
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
            // store the price in the transaction's price cache
            try {
                // Same condition as the lookup, so only entries that can later be read are stored.
                if (Transaction.isCaching() && plpc.getID() > 0) {
                    AppServer.getCurrentTransaction().getCacheManager().getCache(5).addToCache(cacheKey, po);
                }
            }
            catch(Exception ex) {
                ExceptionHandlerServer.addToLogOnly(ex.toString());      
            }
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return null;
		} finally {
            DbUtils.close(rs, stmt);
		}

	}

    /**
     * True only when a general sales price row exists and its first row's price is above zero; a
     * missing row, a zero or negative price, or any exception gives false.
     */
    public boolean existsAndNotZeroGeneralSalesPriceForReleasedContractProduct(GeneralPriceList generalPriceList, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpc, date, false, -1);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false; // General sales price does not exist
            }
            return (rs.getDouble(2) > 0);  // Check for a non-zero price
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Method that fetches all general price based on given date and product.
     * 
     * @param generalPriceList
     *            general price list object
     * @param plpc
     *            list of products per customer
     * @param date
     *            date from
     * @param replacement
     *            true if replacement price is needed
     * 
     * @return object array
     * @throws ServerArchipelException 
     */
    private ArrayList findGeneralReplacementSalesPrice(
		GeneralPriceList generalPriceList,
		ProductListPerCustomer plpc,
		Date date,
		boolean replacement, Date endDate, boolean forContractProduct) throws ServerArchipelException {
        ResultSet rs = null;
		PreparedStatement stmt = null;
		try 
        {
            // The query is bounded by endDate, but the loop below stops on date. Rows start at
            // endDate and go back until the first one that starts before date.
            stmt = 
                selectGeneralReplacementSalesPrice(
                    generalPriceList, plpc, endDate, replacement, -1, forContractProduct);
			rs = stmt.executeQuery();
			GenericPrice po = null;
			HashSet<GenericPrice> result = new HashSet<GenericPrice>();

            boolean found = false;
            Date dt = null;
            // found is set while a row is being handled, so that row is still added and the loop
            // stops before reading the next one.
            while (rs.next() && !found)
            {
                dt = rs.getDate(3);
    			if (replacement) // replacement price
    			{
    				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(1));
    				grp.setPrice(rs.getDouble(2));
    				grp.setStartDate(dt);
    				grp.setGeneralPriceList(generalPriceList);
    				grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
    				grp.setCreationTimestamp(rs.getTimestamp(7));
    				grp.setCreationUserID(rs.getLong(8));
                    // handle SizeBillingGroup
                    long sizeBillingGroupID = rs.getLong(10);
                    if (sizeBillingGroupID > 0) {
                        grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                        pdSizeBillingGroup.load(grp.getSizeBillingGroup());
                    }
    				po = grp;
    			}
    			else // sales price
    			{
    				GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
    				gsp.setPrice(rs.getDouble(2));
    				gsp.setStartDate(dt);
    				gsp.setGeneralPriceList(generalPriceList);
    				gsp.setProduct(plpc.getProduct());
                    gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
    				gsp.setCreationTimestamp(rs.getTimestamp(7));
    				gsp.setCreationUserID(rs.getLong(8));
                    long sizeBillingGroupID = rs.getLong(10);
                    if (sizeBillingGroupID > 0) {
                        gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                        pdSizeBillingGroup.load(gsp.getSizeBillingGroup());
                    }
    				po = gsp;
    			}
    			po.setSystemUserID(rs.getLong(4));
    			po.setTimestamp(rs.getTimestamp(5));
                // find out if price is already added 
                // so later it won't be needed find the least/most expensive 
                if (hasChargeSpecialSize() && (plpc.getCustomer().isUseProdSizeSurchargePricing() || forContractProduct))
                {
                    boolean priceAlreadyAdded = false;
                    for (GenericPrice gp : result)
                    {
                        if (gp.getID() == po.getID())
                        {
                            priceAlreadyAdded = true;
                        }
                    }
                    if (!priceAlreadyAdded)
                    {
    			        result.add(po);
                    }
                }
                else
                {
                    // stop after the first price starting before the given date
                    if (ABSUtil.compareSQLDates(dt, date) < 0)
                    {
                        found = true;
                    }
                    result.add(po);
                }
            }
			// Built from a HashSet, so the list order does not follow the query order. Null is
			// returned on any exception.
			return new ArrayList<GenericPrice>(result);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return null;
		} finally {
            DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<GenericPrice> getAllCustomerReplacementSalesPrice(ProductListPerCustomer plpc, boolean replacement)  throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList al = null;
		String text =replacement? "REPLACEMENT" : "SALES";
		// Without a product and size definition the query cannot be bound, so an empty list is
		// returned and no query runs.
		if (plpc.getProduct() == null || plpc.getSizeDefinition() == null)
			return new ArrayList<GenericPrice>();
		try {
				String sqlStatement =
						"select CUSTOMER"
							+ text
							+ "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP ";
				if (replacement == false)
				{
					sqlStatement += " , VOLUMEPRICE ";
				}	
				// The column order here must match the index reads below. The ratification columns
				// come before SIZEBILLINGGROUP_ID only when hasPriceRatification is true.
				sqlStatement += " , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" +  
					(hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "") +
                    " , SIZEBILLINGGROUP_ID \n" +
					"from CUSTOMER"
						+ text
						+ "PRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";

			
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, plpc.getCustomerID());
				stmt.setLong(2, plpc.getProduct().getID());
				stmt.setLong(3, plpc.getSizeDefinition().getID());
			
				rs = stmt.executeQuery();
				// getFetchSize is only a capacity hint. The list still grows as rows are added.
				al = new ArrayList<GenericPrice>(rs.getFetchSize());

			while (rs.next()) {
				PersistentObject po = null;
				int index = 1;
				if (replacement) // replacement price
				{
					CustomerReplacementPrice crp =
						new CustomerReplacementPrice(rs.getLong(index++));					
					crp.setPrice(rs.getDouble(index++));
					crp.setStartDate(rs.getDate(index++));
					crp.setCustomerID(plpc.getCustomerID());
					crp.setProduct(plpc.getProduct());
					crp.setSizeDefinition(plpc.getSizeDefinition());
					// Skips SYSTEMUSER_ID and TIMESTAMP (columns 4 and 5), which are read by fixed
					// position after the branch.
					index++;
					index++;
					crp.setCreationUserID(rs.getLong(index++));
					crp.setCreationTimestamp(rs.getTimestamp(index++));

					if (hasPriceRatification())
					{
            			crp.setRatificationStartDate(rs.getDate(index++));
						crp.setRatificationUserID(rs.getLong(index++));
						crp.setRatificationTimestamp(rs.getTimestamp(index++));
					}

                    long sizeBillingGroupID = rs.getLong(index++); 
                    // wasNull separates a real NULL from a stored 0, unlike the ID above zero
                    // check used for general prices.
                    if (!rs.wasNull())
					{
                        crp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                        pdSizeBillingGroup.load(crp.getSizeBillingGroup());
					}

	                po = crp;
				}
				else // sales price
				{
					CustomerSalesPrice csp =
						new CustomerSalesPrice(rs.getLong(index++));
					csp.setPrice(rs.getDouble(index++));
					csp.setStartDate(rs.getDate(index++));
					csp.setCustomerID(plpc.getCustomerID());
					// Columns 4 and 5 are skipped here too. For sales prices VOLUMEPRICE is column
					// 6, so it is read right after them.
					index++;
					csp.setProduct(plpc.getProduct());
					index++;
					csp.setSizeDefinition(plpc.getSizeDefinition());
					csp.setVolume(rs.getInt(index++));
					csp.setCreationUserID(rs.getLong(index++));
					csp.setCreationTimestamp(rs.getTimestamp(index++));

					if (hasPriceRatification())
					{
            			csp.setRatificationStartDate(rs.getDate(index++));
						csp.setRatificationUserID(rs.getLong(index++));
						csp.setRatificationTimestamp(rs.getTimestamp(index++));
					}

                    long sizeBillingGroupID = rs.getLong(index++); 
                    if (!rs.wasNull())
					{
                        csp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                        pdSizeBillingGroup.load(csp.getSizeBillingGroup());
					}

	                po = csp;
				}
                // Columns 4 and 5 are always SYSTEMUSER_ID and TIMESTAMP in both shapes of the
                // query, so fixed indexes are valid.
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
            DbUtils.close(rs, stmt);
		}
		// If an exception comes before the list is created, null is returned. If it comes later,
		// the rows read so far are returned.
		return al;
	}


	private GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date) throws ServerArchipelException 
    {
    	// Always limited to prices that start on or before date.
    	return findCustomerRepairPrice(repairType, customer, date, true);
    }
    @Override
    public GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean searchPriorTo) throws ServerArchipelException 
    {
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
		try {
        	Connection con = Transaction.getConnection();
			String sqlStatement = "select CUSTOMERREPAIRPRICE_ID, PRICE, PRICEPERMINUTE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERREPAIRPRICE where CUSTOMER_ID = ? and REPAIRTYPE_ID = ? ";
            // When searchPriorTo is false, date is ignored and the newest price is returned, even
            // one that starts after date.
            if (searchPriorTo)
            {
                sqlStatement += "and STARTDATE <= ? ";
            }
            sqlStatement += "order by STARTDATE desc";

            stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer.getID());
			stmt.setLong(2, repairType.getID());
			// The third parameter exists only in the prior-to form of the query, so it must be
			// bound under the same condition.
			if (searchPriorTo)
            {
			    stmt.setDate(3, date);
            }
            rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			CustomerRepairPrice crp = new CustomerRepairPrice(rs.getLong(1));
			crp.setPrice(rs.getDouble(2));
			crp.setPricePerMinute(rs.getDouble(3));
			crp.setStartDate(rs.getDate(4));
			crp.setCustomer(customer);
			crp.setRepairType(repairType);
			crp.setSystemUserID(rs.getLong(5));
			crp.setTimestamp(rs.getTimestamp(6));
			return crp;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return null;
		} finally {
            DbUtils.close(rs, stmt);
		}
	}

	private GenericRepairPrice findGeneralRepairPrice(
		GeneralPriceList generalPriceList,
		RepairType repairType,
		Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
		try {
			String sqlStatement = "select GENERALREPAIRPRICE_ID, PRICE, PRICEPERMINUTE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
					 + "from GENERALREPAIRPRICE where GENERALPRICELIST_ID = ? and REPAIRTYPE_ID = ? and STARTDATE <= ? order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, generalPriceList.getID());
			stmt.setLong(2, repairType.getID());
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			GeneralRepairPrice grp = new GeneralRepairPrice(rs.getLong(1));
			grp.setPrice(rs.getDouble(2));
			grp.setPricePerMinute(rs.getDouble(3));
			grp.setStartDate(rs.getDate(4));
			grp.setGeneralPriceList(generalPriceList);
			grp.setRepairType(repairType);
			grp.setSystemUserID(rs.getLong(5));
			grp.setTimestamp(rs.getTimestamp(6));
			return grp;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return null;
		} finally {
            DbUtils.close(rs, stmt);
		}
	}

    private ArrayList findCustomerChangesPerWeekPrices(ProductListPerCustomer plpc, Date date, int priority, ArrayList result, boolean checkFreq, boolean checkSizeBillingGroup) throws ServerArchipelException 
    {
        // Rent prices apply only to billing method 1 with changes per week or rent price
        // frequency, or billing method 3 with an invoice frequency related rent price. Otherwise
        // null is returned, not the result list.
        if (!(    
            ((plpc.getBillingMethod() == 1) && (plpc.isChangesPerWeek() || plpc.isRentPriceFrequency()))
            || ((plpc.getBillingMethod() == 3) && (plpc.isInvoiceFreqRelatedRentPrice()))))
            return null;
        
        PreparedStatement stmt = null;    	    	
    	ResultSet rs = null;
        try
		{
			Connection con = Transaction.getConnection();
            String sqlStatement = "select CUSTOMERRENTPRICE_ID, CHANGESPERWEEK, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER, CONTRACTCOEFFICIENT, SIZEBILLINGGROUP_ID"
				+ " from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ? and STARTDATE <= ? "
                + (isSetPricePerChange() && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek() ? "" : " and CHANGESPERWEEK <> -1 ")
                + "order by STARTDATE desc, nvl(SIZEBILLINGGROUP_ID, 0) ";
			
                stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getID());
			// The same rent type is used for the filter and for the objects below, so they always
			// agree.
			stmt.setInt(2, plpc.getRentType(hasUnderUse()));
			stmt.setDate(3, date);
            
			rs = stmt.executeQuery();
			while (rs.next())
			{
				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
				crp.setChangesPerWeek(rs.getInt(2));
				crp.setPrice(rs.getDouble(3));
				crp.setStartDate(rs.getDate(4));
				crp.setProductListPerCustomer(plpc);
				crp.setTypeOfRent(plpc.getRentType(hasUnderUse()));
				crp.setSystemUserID(rs.getLong(5));
				crp.setTimestamp(rs.getTimestamp(6));
                crp.setInvoiceFrequencyNumber(rs.getInt(7));
                crp.setCoefficient(rs.getDouble(8));

                long sizeBillingGroupID = rs.getLong(9); 
                if (!rs.wasNull())
                {
                    crp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                    pdSizeBillingGroup.load(crp.getSizeBillingGroup());
                }

                // result is filled in place and may already hold prices from other priorities.
                // Only prices not yet matched are added, each tagged with this call's priority.
                if (!isChangesPerWeekPriceFound(crp, result, checkFreq, checkSizeBillingGroup))
                {
                    crp.setPriority(priority);
                    result.add(crp);
                }
			}
            return result;
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
            // On failure null is returned, and rows already added stay in the caller's list.
            return null;
		}
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

}
