package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, so the fields below are not shared
 * between callers.
 */
@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject
{
	private IPDSizeDefinition pdSizeDefinition;
	private IPDContract pdContract;
	private IPDCustomer pdCustomer;
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private IPDGeneralRentPrice pdGeneralRentPrice;
	private IPDGeneralReplacementPrice pdGeneralReplacementPrice;
	private IPDGeneralSalesPrice pdGeneralSalesPrice;

	/**
	 * Returns the specific active CustomerSalesPrice or CustomerReplacementPrice
	 * by finding the size billing group that should be used for these prices 
	 * @param plpc Contains customer, product, size
	 * @param date Price date
	 * @param replacement Whether it is a replacement price or a sales one
	 * @param searchPriorTo If the date is not found, whether to search the previous dates
	 * @param searchAny Whether to return any price if the date was not found
	 * @return CustomerSalesPrice or CustomerReplacementPrice or null if not
	 * found
	 * @throws ServerArchipelException
	 */
	public GenericPrice findCustomerReplacementSalesPriceBySizeBillingGroup(
			ProductListPerCustomer plpc, Date date, boolean replacement,
			boolean searchPriorTo, boolean searchAny)
			throws ServerArchipelException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		GenericPrice po = null;
		try
		{
			// Falls back to -1 when no standard size billing group exists, so the equality checks
			// below still compare against a value that no real group ID is likely to match.
			long standardSizeBillingGroupID =
					pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? 
							pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
			boolean customerUsesSurchargePricing = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());
			// With surcharge pricing, the group comes from the product/size combination; otherwise
			// every lookup starts from the standard group, which makes the "general size billing
			// group" fallbacks below redundant and skipped.
			long sizeBillingGroupID = customerUsesSurchargePricing ? 
					pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition().getID()) 
						: standardSizeBillingGroupID;
			long sizeID = plpc.getSizeDefinition().getID();
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			// Find by the required date
			stmt = selectCustomerReplacementSalesPrice(plpc, date, replacement, searchPriorTo, searchAny, sizeBillingGroupID);
			rs = stmt.executeQuery();
			// The copy is what the fallback queries mutate, so plpc itself keeps its original size
			// definition for the result built below.
			ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
			// Find by non-special size
			if(!rs.isBeforeFirst() && sizeStarID != sizeID)
			{
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectCustomerReplacementSalesPrice(plpcCopy, date, replacement, searchPriorTo, searchAny, sizeBillingGroupID);
				rs = stmt.executeQuery();
			}
			// Find by general size billing group
			if(!rs.isBeforeFirst() && standardSizeBillingGroupID != sizeBillingGroupID)
			{
				DbUtils.close(rs, stmt);
				// The copy may still hold the star size from the previous step, so the exact size
				// is restored before querying the standard group.
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeID));
				stmt = selectCustomerReplacementSalesPrice(plpcCopy, date, replacement, searchPriorTo, searchAny, standardSizeBillingGroupID);
				rs = stmt.executeQuery();
			}
			// Find by non-special size by general size billing group
			if(!rs.isBeforeFirst() && sizeStarID != sizeID && standardSizeBillingGroupID != sizeBillingGroupID)
			{
				// This step only adds something when both the size and the group differ from their
				// fallbacks; otherwise it would repeat an earlier query.
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectCustomerReplacementSalesPrice(plpcCopy, date, replacement, searchPriorTo, searchAny, standardSizeBillingGroupID);
				rs = stmt.executeQuery();
			}
			// Find by general size billing group without speciality
			if(!rs.isBeforeFirst())
			{
				// These last two steps always run when nothing has been found yet, even if the
				// size is already the star size; in that case they issue the same query twice.
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeID));
				DbUtils.close(rs, stmt);
				stmt = selectCustomerReplacementSalesPrice(plpcCopy, date, replacement, searchPriorTo, searchAny, 0);
				rs = stmt.executeQuery();
			}
			// Find by non-special size by general size billing group without speciality
			if(!rs.isBeforeFirst())
			{
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectCustomerReplacementSalesPrice(plpcCopy, date, replacement, searchPriorTo, searchAny, 0);
				rs = stmt.executeQuery();
			}
			// Only the first row of whichever query succeeded is used, so the ordering inside
			// selectCustomerReplacementSalesPrice decides the winner.
			if (!rs.next())
				return po;
			if (replacement)
			{
				// Expected column layout: 1 ID, 2 price, 3 start date, 4 system user, 5 timestamp,
				// 6 size definition ID.
				CustomerReplacementPrice crp = new CustomerReplacementPrice(rs
						.getLong(1));
				crp.setPrice(rs.getDouble(2));
				crp.setStartDate(rs.getDate(3));
				crp.setCustomerID(plpc.getCustomerID());
				crp.setProduct(plpc.getProduct());
				// The size is taken from the row, not from plpc, so a price found through the star
				// fallback carries the star size ID.
				crp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = crp;
			}
			else
			{
				CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
				csp.setPrice(rs.getDouble(2));
				csp.setStartDate(rs.getDate(3));
				csp.setCustomerID(plpc.getCustomerID());
				csp.setProduct(plpc.getProduct());
				csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = csp;
			}
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		}
		catch (Exception e)
		{
			// Any failure is passed to the handler and reported as "not found" (null) rather than
			// propagated.
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return po;
	}
	
	/**
	 * Returns the latest CustomerRentPrice valid at the given date for the
	 * given plpcID and sizeBillingGroupID, grouped by type of rent, changes
	 * per week and invoice frequency
	 * 
	 * @param plpcID
	 * @param date
	 * @param sizeBillingGroupID
	 * @return The price if there is a single tuple that fulfills the
	 *         conditions, -1 if there are more tuples, 0 if there are none
	 * @throws ServerArchipelException
	 */
	private double getCustomerChangesPerWeekRentPricesBySizeBillingGroup(
			long plpcID, Date date, long sizeBillingGroupID)
			throws ServerArchipelException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		double price = 0;
		int count = 0;
		String sqlStatement =
			"select count(1), max(CRP.PRICE)\n" +
			"  from CUSTOMERRENTPRICE CRP, PRODUCTLISTPERCUSTOMER PLPC\n" +
			" where CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
			"   and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?\n" +
			"   and CRP.SIZEBILLINGGROUP_ID = ?\n" +
			"   and CRP.STARTDATE =\n" +
			"       (select max(C.STARTDATE)\n" +
			"          from CUSTOMERRENTPRICE C\n" +
			"         where C.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID\n" +
			"           and C.SIZEBILLINGGROUP_ID = CRP.SIZEBILLINGGROUP_ID\n" +
			"           and C.TYPEOFRENT = CRP.TYPEOFRENT\n" +
			"\t\t\t\t\t\tand C.CHANGESPERWEEK = CRP.CHANGESPERWEEK\n" + 
			"           and C.INVOICEFREQUENCYNUMBER = CRP.INVOICEFREQUENCYNUMBER\n" +
			"           and C.STARTDATE < = ?)\n" +
			" group by CRP.TYPEOFRENT, CRP.CHANGESPERWEEK, CRP.INVOICEFREQUENCYNUMBER";

		try
		{
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plpcID);
			stmt.setLong(index++, sizeBillingGroupID);
			stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			// Counts from all rent type, changes per week and invoice frequency groups are summed.
			// For example, two groups of one row each give a count of 2, so the method returns -1.
			// A single group with one row returns its price, and no rows return 0.
			while(rs.next())
			{
				// More than one tuple counted, return 
				count += rs.getInt(1);
				if(count > 1)
				{
					price = -1;	// Return -1 if there are more tuples to differentiate from results with exactly one rent price
					return price;
				}
				// The price is kept only while the running count is at most 1, so it always
				// belongs to the single matching tuple.
				price = rs.getDouble(2);
			}
			
		}
		catch (Exception e)
		{
			// After an error the method still returns whatever price was read before it, which is
			// 0 if nothing was read.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return price;
	}	
	
	/**
	 * Checks whether the the given price represents special pricing for the
	 * ProductListPerCustomer by finding whether the size of the created
	 * ProductListPerCustomer has size billing group which is not the standard
	 * one
	 * 
	 * @param plpc
	 *            The created ProductListPerCustomer with the ID which we want
	 *            to check
	 * @param price
	 *            The inserted price
	 * @param priceType
	 *            The type of price which the price it represents - rent,
	 *            replacement or sales
	 * @return Whether the given price should be specially updated
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public boolean isSpecialPrice(ProductListPerCustomer plpc, Date date, double price, int priceType)
	throws ServerArchipelException
	{
		// For empty products - no special case
		if(plpc == null)
			return false;
		// Without a size definition there is no product size group; -1 then falls through to the
		// standard group on the next line.
		long sizeBillingGroupID = plpc.getSizeDefinition() != null ? 
				pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition().getID()) : -1;
		long standardSizeBillingGroupID =
			pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? 
							      pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		// This may still be -1 when no standard group exists; the queries below add the group
		// filter only for positive IDs.
		sizeBillingGroupID = sizeBillingGroupID != -1 ? sizeBillingGroupID : standardSizeBillingGroupID;
		
		boolean isSpecialPrice = false;
		
		// Lists are checked in the returned order and the first one that reports a special price
		// ends the search; a false result from one list does not stop the loop.
		ArrayList<PriceListPerCustomer> priceLists = getAllActivePriceLists(plpc.getCustomer(), priceType, date, true);
		for(PriceListPerCustomer priceList : priceLists)
		{
			// For customer
			if(priceList.getGeneralPriceList() == null)
			{
				// 2 is the rent price type
				if(priceType == 2)
					isSpecialPrice = isSpecialPriceForCustomerRent(plpc.getID(), date, price, sizeBillingGroupID);
				else
					isSpecialPrice = isSpecialPriceForCustomerSalesOrReplacement(plpc, date, price, priceType);
			}
			// For general price list
			else
				isSpecialPrice = isSpecialPriceForGeneralList(priceList.getGeneralPriceList().getID(), plpc, date, price, priceType, sizeBillingGroupID);
			
			if(isSpecialPrice)
				return isSpecialPrice;
		}
		
		return isSpecialPrice;
	}
	
	private boolean isSpecialPriceForCustomerRent(long plpcID, Date date, double price, long sizeBillingGroupID)
	throws ServerArchipelException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		// The group filter and its bind are both conditional on sizeBillingGroupID > 0, so 0 or -1
		// means any group.
		String sqlStatement =
			" select SBG.STANDARD " + 
		   "   from CUSTOMERRENTPRICE CRP, SIZEBILLINGGROUP SBG " + 
		   "  where CRP.PRODUCTLISTPERCUSTOMER_ID = ? " +
		   "    and CRP.PRICE = ? " +
           "    and CRP.STARTDATE <= ? " +
		   "    and CRP.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID " + (sizeBillingGroupID > 0 ? " and SBG.SIZEBILLINGGROUP_ID = ? " : "") +
		   "  order by CRP.STARTDATE desc";
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plpcID);
			stmt.setDouble(index++, price);
			stmt.setDate(index++, date);
			if(sizeBillingGroupID > 0)
				stmt.setLong(index++, sizeBillingGroupID);
			rs = stmt.executeQuery();
			// Since it is ordered by Startdate desc, the first one is the one
			// that will be used
			if (!rs.next())
			{
				return false;
			}
			// A price counts as special when the most recent matching row belongs to a size
			// billing group whose STANDARD flag is "N". Any other value, including null, is not
			// special.
			return "N".equals(rs.getString(1));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	private boolean isSpecialPriceForCustomerSalesOrReplacement(ProductListPerCustomer plpc, Date date, double price, int priceType)
	throws ServerArchipelException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		
		// 4 is the sales price type
		String sqlStatement =
			priceType == 4 ?
					getSQLStatementForCustomerSales(plpc.getSizeDefinition()) : getSQLStatementForCustomerReplacement(plpc.getSizeDefinition()); 
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plpc.getProduct().getID());
			if(plpc.getSizeDefinition() != null)
			{
				stmt.setLong(index++, plpc.getSizeDefinition().getID());
				// The bind order must follow the SQL text: product, then (size, special star size)
				// only when a size is set, then customer, price and date. The IN clause lets the
				// star-size price match as well.
				stmt.setLong(index++, getSpecialSizeStarID());
			}
			stmt.setLong(index++, plpc.getCustomer().getID());
			stmt.setDouble(index++, price);
			stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			// Since it is ordered by Startdate desc, the first one is the one
			// that will be used
			if (!rs.next())
			{
				return false;
			}
			return "N".equals(rs.getString(1));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	private String getSQLStatementForCustomerReplacement(SizeDefinition sizeDefinition)
	{
		// The placeholder order here is fixed by isSpecialPriceForCustomerSalesOrReplacement;
		// adding or moving a condition requires changing the setLong/setDouble sequence there.
		return"  select SBG.STANDARD" + 
	   "   from CUSTOMERREPLACEMENTPRICE CRP," +
	   "       SIZEBILLINGGROUP         SBG" + 
	   "  where CRP.PRODUCT_ID = ?" +
	   (sizeDefinition != null ? "       and CRP.SIZEDEFINITION_ID in (?, ?)" : "") +
	   "       and CRP.CUSTOMER_ID = ?" + 
	   "       and CRP.PRICE = ?" +
	   "       and CRP.STARTDATE <= ?" +
	   "       and CRP.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID" +
	   "    \t order by CRP.STARTDATE desc";
	}
	
	private String getSQLStatementForCustomerSales(SizeDefinition sizeDefinition)
	{
		return"  select SBG.STANDARD" + 
		   "   from CUSTOMERSALESPRICE CSP," +
		   "       SIZEBILLINGGROUP         SBG" + 
		   "  where CSP.PRODUCT_ID = ?" +
		   (sizeDefinition != null ? "       and CSP.SIZEDEFINITION_ID in (?, ?)" : "") +
		   "       and CSP.CUSTOMER_ID = ?" + 
		   "       and CSP.PRICE = ?" +
		   "       and CSP.STARTDATE <= ?" +
		   "       and CSP.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID" +
		   "    \t order by CSP.STARTDATE desc";
	}
	
	private String getGeneralTableNameForPriceType(int priceType)
	{
        // 2 = rent, 4 = sales, 3 = replacement
        switch(priceType)
        {
	        case 2 : return "GENERALRENTPRICE";
	        case 4 : return "GENERALSALESPRICE";
	        case 3 : return "GENERALREPLACEMENTPRICE";
        }
        return null;
	}
	
	private boolean isSpecialPriceForGeneralList(long generalPriceListID, ProductListPerCustomer plpc, Date date, double price, int priceType, long sizeBillingGroupID)
		throws ServerArchipelException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		// Placeholder order: price list, product, optional group, optional (size, star size),
		// price and date. The binding below follows the same sequence, and the optional parts are
		// added under the same conditions on both sides.
		String sqlStatement =
			" select SBG.STANDARD from " + getGeneralTableNameForPriceType(priceType) + " GP, SIZEBILLINGGROUP SBG where " +
		    "GP.GENERALPRICELIST_ID = ? and " +
		    "GP.PRODUCT_ID = ?" + 
		    (sizeBillingGroupID > 0 ? " and SBG.SIZEBILLINGGROUP_ID = ? " : "") + 
		    (plpc.getSizeDefinition() != null ? " and GP.SIZEDEFINITION_ID in (?, ?)" : "") +
		    " and GP.PRICE = ? and GP.STARTDATE <= ? and GP.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID " +
		    "order by GP.STARTDATE desc";
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, generalPriceListID);
			stmt.setLong(index++, plpc.getProduct().getID());
			if(sizeBillingGroupID > 0)
				stmt.setLong(index++, sizeBillingGroupID);
			if(plpc.getSizeDefinition() != null)
			{
				stmt.setLong(index++, plpc.getSizeDefinition().getID());
				stmt.setLong(index++, getSpecialSizeStarID());
			}
			stmt.setDouble(index++, price);
			stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			// Since it is ordered by Startdate desc, the first one is the one
			// that will be used
			if (!rs.next())
			{
				return false;
			}
			return "N".equals(rs.getString(1));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Returns the specific active CustomerSalesPrice or CustomerReplacementPrice
	 * 
	 * @param plpc Contains customer, product, size
	 * @param date Price date
	 * @param replacement Whether it is a replacement price or a sales one
	 * @param searchPriorTo If the date is not found, whether to search the previous dates
	 * @param searchAny Whether to return any price if the date was not found
	 * @param sizeBillingGroupID if the sizeBillingGroupID should be taken in account 
	 * @return CustomerSalesPrice or CustomerReplacementPrice or null if not
	 * found
	 * @throws ServerArchipelException
	 */
	public GenericPrice findSpecificCustomerReplacementSalesPriceForSizeBillingGroup(
			ProductListPerCustomer plpc, Date date, boolean replacement,
			boolean searchPriorTo, boolean searchAny, long sizeBillingGroupID)
			throws ServerArchipelException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		GenericPrice po = null;
		try
		{
			stmt = selectCustomerReplacementSalesPrice(plpc, date, replacement, searchPriorTo, searchAny, sizeBillingGroupID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return po;
			if (replacement)
			{
				CustomerReplacementPrice crp = new CustomerReplacementPrice(rs
						.getLong(1));
				crp.setPrice(rs.getDouble(2));
				crp.setStartDate(rs.getDate(3));
				crp.setCustomerID(plpc.getCustomerID());
				crp.setProduct(plpc.getProduct());
				crp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = crp;
			}
			else
			{
				CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
				csp.setPrice(rs.getDouble(2));
				csp.setStartDate(rs.getDate(3));
				csp.setCustomerID(plpc.getCustomerID());
				csp.setProduct(plpc.getProduct());
				csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = csp;
			}
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return po;
	}
	
	/**
	 * The specific active GeneralSalesPrice or GeneralReplacementPrice is found
	 * 
	 * @param generalPriceList The GeneralPriceList which contains the price
	 *            that needs to be found
	 * @param plpc Contains the Product which needs to be used for setting
	 *            the prices of the Product
	 * @param date The date when the price needs to be started to be used
	 * @param replacement whether the replacement price or a sales price is
	 *            going to be found
	 * @return GeneralSalesPrice or GeneralReplacementPrice or null if not found
	 * @throws ServerArchipelException 
	 */
	protected GenericPrice findSpecificGeneralReplacementSalesPriceForSizeBillingGroup(GeneralPriceList generalPriceList,
			ProductListPerCustomer plpc, Date date, boolean replacement, long sizeBillingGroupID)
	throws ServerArchipelException
	{
		GenericPrice po = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try
		{
			stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpc, date, replacement, sizeBillingGroupID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return po;
			if (replacement)
			{
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs
						.getLong(1));
				grp.setPrice(rs.getDouble(2));
				grp.setStartDate(rs.getDate(3));
				grp.setGeneralPriceList(generalPriceList);
				grp.setProduct(plpc.getProduct());
				grp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = grp;
			}
			else
			{
				GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
				gsp.setPrice(rs.getDouble(2));
				gsp.setStartDate(rs.getDate(3));
				gsp.setGeneralPriceList(generalPriceList);
				gsp.setProduct(plpc.getProduct());
				gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = gsp;
			}
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return po;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return po;
	}
	
	/**
	 * The first active rent price of the customer's active price lists
	 * (customer or general) is found based on the given date
	 * 
	 * @param plpc Contains the Product which needs to be used for setting
	 *            the prices of the Product
	 * @param date The date at which the rent price is searched
	 * @return The rent price or null if not found
	 * @throws ServerArchipelException 
	 */
	@Override
	public GenericRentPrice findRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date) 
	throws ServerArchipelException
	{
		// A fresh Customer carrying only the ID is passed on, so the price list lookup cannot
		// depend on other fields of plpc's customer.
		Customer customer = new Customer(plpc.getCustomer().getID());
		boolean isContractUsingSurchargePricing = pdContract.isContractUsingSurchargePricing(plpc.getCustomer().getID());
		// 2 is the rent price type
		ArrayList<PriceListPerCustomer> priceLists = getAllActivePriceLists(customer, 2, date, true);
		if(priceLists == null || priceLists.isEmpty())
			return null;
		GenericRentPrice price = null;
		for(PriceListPerCustomer priceListPerCustomer : priceLists)
		{
			if(priceListPerCustomer.getGeneralPriceList() == null)
			{
				// With special rent charging, the lookup uses its own group resolution. Otherwise
				// it is limited to the standard group, but only for surcharge-pricing contracts;
				// for other contracts 0 is passed.
				if(shouldChargeSpecialRentPrice(plpc.getCustomerID()))
				{
					price = findCustomerRentPriceBySizeBillingGroup(plpc, date, true, true, false);
				}
				else
				{	
					// Note that this branch uses 0 when surcharge pricing is off, while the
					// general list branch below always uses the standard group ID.
					long standardSizeBillingGroupID = 0;
					if(isContractUsingSurchargePricing)
						standardSizeBillingGroupID =
							pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? 
									      pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
					price = findCustomerRentPriceBySizeBillingGroup(plpc, date, true, true, false, standardSizeBillingGroupID);
				}
			}
			else
			{
				// Without special pricing for this customer, use the standard size billing group
				if(shouldChargeSpecialRentPrice(plpc.getCustomer().getID()))
					price = findGeneralRentPriceBySizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, true, false);
				else
				{
					long standardSizeBillingGroupID =
						pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? 
								      pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
					price = findGeneralRentPriceBySizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, true, false, standardSizeBillingGroupID);
				}
			}
			// The first list that yields a price wins, so the order from getAllActivePriceLists
			// decides precedence between customer and general lists.
			if(price != null)
				break;
		}
		return price;
	}
	
	/**
	 * Returns the size special prices of the general price list of the given
	 * parent price, to be shown in a tooltip
	 * 
	 * @param priceType The type of the prices
	 * @param parentPrice The general price for which the size special prices
	 * will be taken
	 * @return The size special prices, or null for an unknown price type
	 * @throws ServerArchipelException 
	 */
	public ArrayList getGeneralSizeSpecialPricesForToolTip(int priceType, GenericPrice parentPrice) throws ServerArchipelException
	{
		// 2 = rent, 4 = sales, 3 = replacement
		switch(priceType)
		{
		// parentPrice must be of the class matching priceType; a mismatch fails on the cast with a
		// ClassCastException.
		case 2 : return pdGeneralRentPrice.getSizeSpecialRentPricesForToolTip((GeneralRentPrice)parentPrice);
		case 4 : return pdGeneralSalesPrice.getSizeSpecialSalesPricesForToolTip((GeneralSalesPrice)parentPrice);
		case 3 : return pdGeneralReplacementPrice.getSizeSpecialReplacementPricesForToolTip((GeneralReplacementPrice)parentPrice);
		}
		return null;
	}
}
