package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject
{
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	
	private boolean hasUnderUse;
	
	private PreparedStatement selectGeneralRentPriceBySizeBillingGroup(
			long priceListID, 
			ProductListPerCustomer plpc,
			Date date,
			int typeOfRent, 
			boolean orderStartDateDesc,
			boolean exactMatchStartDate,
			long sizeBillingGroupID) throws ServerArchipelException
	{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		try{
			// A finishing method or a DTO size definition counts as having a finishing method,
			// which adds the FINISHINGMETHOD_ID filter and the two extra union branches.
			boolean hasFinishingMethod = plpc.getFinishingMethod() != null || plpc.getDTOSizeDefinition() != null; 
			String sqlStatement = 
				getSqlStatementGeneralRentPrice(1, exactMatchStartDate, hasFinishingMethod, sizeBillingGroupID) + 
				"union all \n" +
				getSqlStatementGeneralRentPrice(2, exactMatchStartDate, hasFinishingMethod, sizeBillingGroupID);
				
			if(hasFinishingMethod){
				sqlStatement +=	"union all \n" +
					getSqlStatementGeneralRentPrice(3, exactMatchStartDate, hasFinishingMethod, sizeBillingGroupID) + 
					"union all \n" +
					getSqlStatementGeneralRentPrice(4, exactMatchStartDate, hasFinishingMethod, sizeBillingGroupID);
			}
			
			// Columns 8 and 3 are the priority literal and STARTDATE, so rows come grouped by
			// fallback level first (1 exact, 2 size star, 3 finishing method star, 4 both star)
			// and only then by start date within a level.
			sqlStatement += " order by 8 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ");

			stmt=con.prepareStatement(sqlStatement);
			
			long productID = plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID(); 
			// With no size definition on either the entity or the DTO, -1 is bound as the size ID,
			// so the exact-size branch matches no row unless the table holds that value.
			long sizeDefinitionID = plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : plpc.getDTOSizeDefinition() != null ? plpc.getDTOSizeDefinition().getID() : -1; 
			// Unlike product and size, there is no null fallback here; when both finishing method
			// sources are null this throws and the method returns null after the handler runs.
			long finishingMethodID = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : plpc.getDTOFinMethod().getID(); 
			
			// Placeholders are bound in the same order the union branches were appended; each call
			// returns the next free index, so adding or dropping a branch in the SQL must be
			// mirrored here or every later parameter shifts.
			int i = setGeneralRentPriceSqlStatementParams(stmt, 1, priceListID, productID, sizeDefinitionID, finishingMethodID, typeOfRent, date, sizeBillingGroupID);
			
			i = setGeneralRentPriceSqlStatementParams(stmt, i, priceListID, productID, getSpecialSizeStarID(), finishingMethodID, typeOfRent, date, sizeBillingGroupID);
			
			if(hasFinishingMethod){
				i = setGeneralRentPriceSqlStatementParams(stmt, i, priceListID, productID, sizeDefinitionID, getSpecialFinishingMethodID(), typeOfRent, date, sizeBillingGroupID);
				i = setGeneralRentPriceSqlStatementParams(stmt, i, priceListID, productID, getSpecialSizeStarID(), getSpecialFinishingMethodID(), typeOfRent, date, sizeBillingGroupID);
			}
			return stmt;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}
	
	/**
	 * The priority number is emitted as a literal eighth column so the caller can sort the union
	 * by fallback level.
	 */
	private String getSqlStatementGeneralRentPrice(int priority, boolean exactMatchStartDate, boolean hasFinishingMethod, long sizeBillingGroupID)
	{
		String sqlStatement = 
			" select GENERALRENTPRICE_ID, \n" +
			"       PRICE, \n" +
			"       STARTDATE, \n" +
			"       SYSTEMUSER_ID, \n" +
			"       TIMESTAMP, \n" +
			 "       SIZEDEFINITION_ID, \n" +
			 "       FINISHINGMETHOD_ID, \n" +
			  priority + " \n"
		+	"  from GENERALRENTPRICE GRP \n" +	
			" where GRP.GENERALPRICELIST_ID = ? \n" +
			"   and GRP.PRODUCT_ID = ? \n" +
			"   and GRP.SIZEDEFINITION_ID = ? \n" +
			(hasFinishingMethod ? "   and GRP.FINISHINGMETHOD_ID = ? \n": "") +
			"   and GRP.TYPEOFRENT = ? \n" +
			"   and STARTDATE " + (exactMatchStartDate ? "=":"<=") + " ? \n";
		// The size billing group filter is added only for a positive ID, matching the binder,
		// which binds it only under the same condition; -1 and 0 both mean no group filter.
		if(sizeBillingGroupID > 0){
			sqlStatement += " and GRP.SIZEBILLINGGROUP_ID = ?\n"; 
		}
		
		return sqlStatement;
		
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekRentPricesBySizeBillingGroup(
			PriceListPerCustomer priceListPerCustomer, 
			ProductListPerCustomer plpc,
			Date date,
			int priority) throws ServerArchipelException{
		
		// The product's own size billing group is tried first; if it yields nothing, the standard
		// group is tried, then prices without any group filter.
		long sizeBillingGroupID = 
			pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition().getID());
		
		ArrayList<GeneralRentPrice> result = findGeneralChangesPerWeekRentPricesBySizeBillingGroup(
				priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority(), sizeBillingGroupID);
		
		if(result != null && !result.isEmpty())
			return result;
		
		return findGeneralChangesPerWeekStandardRentPricesBySizeBillingGroup(priceListPerCustomer, plpc, date, priority);
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekStandardRentPricesBySizeBillingGroup(
			PriceListPerCustomer priceListPerCustomer, 
			ProductListPerCustomer plpc, 
			Date date, 
			int priority) throws ServerArchipelException{
		
		// When no standard size billing group exists, -1 disables the group filter for this
		// lookup.
		long standardSizeBillingGroupID = 
			pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? 
					pdSizeBillingGroup.getStandardSizeBillingGroup().getID(): -1 ;
		
		ArrayList<GeneralRentPrice> result =findGeneralChangesPerWeekRentPricesBySizeBillingGroup(
				priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority(), standardSizeBillingGroupID);
		
		if(result != null && !result.isEmpty())
			return result;
		
		// The last fallback receives the empty or null result from above.
		result = findGeneralChangesPerWeekPrices(priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority(), result, false);
		
		return result;
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekRentPricesBySizeBillingGroup(
			GeneralPriceList priceList, 
			ProductListPerCustomer plpc,
			Date date,
			int priority,
			long sizeBillingGroupID) throws ServerArchipelException
	{
		ArrayList<GeneralRentPrice> result = new ArrayList<GeneralRentPrice>();
		
		// Lookups run only for billing method 1 with changes per week or rent price frequency, or
		// billing method 3 with invoice-frequency-related rent price; otherwise an empty list is
		// returned.
		if((plpc.getBillingMethod() == 1 && 
					(plpc.isChangesPerWeek() || plpc.isRentPriceFrequency())) ||
					(plpc.getBillingMethod() == 3 && 
					plpc.isInvoiceFreqRelatedRentPrice()))
		{
			// exact match first, then size '*', then finishing method '*', then both '*'
			result = findGeneralChangesPerWeekRentPricesExactMatch(priceList, plpc, date, priority, sizeBillingGroupID);
		
			if(result != null && !result.isEmpty())
				return result;
			
			result = findGeneralChangesPerWeekRentPricesSizeStar(priceList, plpc, date, priority, sizeBillingGroupID);
			
			if(result != null && !result.isEmpty())
				return result;
			
			result = findGeneralChangesPerWeekRentPricesFinishingMethodStar(priceList, plpc, date, priority, sizeBillingGroupID);
	
			if(result != null && !result.isEmpty())
				return result;
			
			result = findGeneralChangesPerWeekRentPricesNotExactMatch(priceList, plpc, date, priority, sizeBillingGroupID);
		}
		return	result;
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekRentPricesExactMatch(
			GeneralPriceList priceList,
		  ProductListPerCustomer plpc, 
		  Date date,
		  int priority,
		  long sizeBillingGroupID) throws ServerArchipelException{
		
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList<GeneralRentPrice> result = new ArrayList<GeneralRentPrice>();
		try
		{
			// Rows with CHANGESPERWEEK -1 are left out unless price per change is set and the item
			// bills with method 1 by changes per week.
			boolean definedChangesPerWeek = !isSetPricePerChange() || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek();
			
			String sqlStatement = getSqlStatementGeneralChargesPerWeekRentPrice(definedChangesPerWeek, sizeBillingGroupID);

			stmt=con.prepareStatement(sqlStatement);
			
			int i = 1;
			// Exact match binds the item's own size and finishing method; the sibling lookups swap
			// in the star IDs for one or both.
			setGeneralRentPriceSqlStatementParams(stmt, i, priceList.getID(),plpc.getProduct().getID(), 
					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), plpc.getRentType(hasUnderUse()), date, sizeBillingGroupID);
			
			rs=stmt.executeQuery();
			
			result = processFromResultSetGeneralRentPrices(priceList, plpc, priority, rs, sizeBillingGroupID);
			
			return	 result;
			
		} catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// Any failure, including an SQL error or a null size or finishing method, is passed to
			// the handler and returns null, which the caller treats like an empty result.
			return null;
		} finally 
		{
			DbUtils.close(rs,stmt);
		}
		
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekRentPricesSizeStar(
			GeneralPriceList priceList, 
			ProductListPerCustomer plpc,
			Date date,
			int priority,
			long sizeBillingGroupID) throws ServerArchipelException{
		
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList<GeneralRentPrice> result = new ArrayList<GeneralRentPrice>();
		try
		{
			boolean definedChangesPerWeek = !isSetPricePerChange() || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek();
			
			String sqlStatement = getSqlStatementGeneralChargesPerWeekRentPrice(definedChangesPerWeek, sizeBillingGroupID);

			stmt=con.prepareStatement(sqlStatement);
			
			int i = 1;
			setGeneralRentPriceSqlStatementParams(stmt, i, priceList.getID(),plpc.getProduct().getID(), 
					getSpecialSizeStarID(), plpc.getFinishingMethod().getID(), plpc.getRentType(hasUnderUse()), date, sizeBillingGroupID);
			
			rs=stmt.executeQuery();
			
			result = processFromResultSetGeneralRentPrices(priceList, plpc, priority, rs, sizeBillingGroupID);
			
			return	 result;
			
		} catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		} finally 
		{
			DbUtils.close(rs,stmt);
		}
		
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekRentPricesFinishingMethodStar(
			GeneralPriceList priceList, 
			ProductListPerCustomer plpc,
			Date date,
			int priority,
			long sizeBillingGroupID) throws ServerArchipelException{
		
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList<GeneralRentPrice> result = new ArrayList<GeneralRentPrice>();
		try
		{
			boolean definedChangesPerWeek = !isSetPricePerChange() || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek();
			
			String sqlStatement = getSqlStatementGeneralChargesPerWeekRentPrice(definedChangesPerWeek, sizeBillingGroupID);

			stmt=con.prepareStatement(sqlStatement);
			
			int i = 1;
			setGeneralRentPriceSqlStatementParams(stmt, i, priceList.getID(),plpc.getProduct().getID(), 
					plpc.getSizeDefinition().getID(), getSpecialFinishingMethodID(), plpc.getRentType(hasUnderUse()), date, sizeBillingGroupID);
			
			rs=stmt.executeQuery();
			
			result = processFromResultSetGeneralRentPrices(priceList, plpc, priority, rs, sizeBillingGroupID);
			
			return	 result;
			
		} catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		} finally 
		{
			DbUtils.close(rs,stmt);
		}
	}
	
	private ArrayList<GeneralRentPrice> findGeneralChangesPerWeekRentPricesNotExactMatch(
			GeneralPriceList priceList, 
			ProductListPerCustomer plpc,
			Date date,
			int priority,
			long sizeBillingGroupID) throws ServerArchipelException{
		
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList<GeneralRentPrice> result = new ArrayList<GeneralRentPrice>();
		try
		{
			boolean definedChangesPerWeek = !isSetPricePerChange() || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek();
						
			String sqlStatement = getSqlStatementGeneralChargesPerWeekRentPrice(definedChangesPerWeek, sizeBillingGroupID);
			
			stmt=con.prepareStatement(sqlStatement);
			
			int i = 1;
			setGeneralRentPriceSqlStatementParams(stmt, i, priceList.getID(),plpc.getProduct().getID(),
					getSpecialSizeStarID(), getSpecialFinishingMethodID(), plpc.getRentType(hasUnderUse()), date, sizeBillingGroupID);
			
			rs=stmt.executeQuery();
			
			result = processFromResultSetGeneralRentPrices(priceList, plpc, priority, rs, sizeBillingGroupID);
			
			return	 result;
			
		} catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		} finally 
		{
			DbUtils.close(rs,stmt);
		}
	}
	
	private String getSqlStatementGeneralChargesPerWeekRentPrice(boolean definedChangesPerWeek, long sizeBillingGroupID)
	{
		return
			"select GENERALRENTPRICE_ID, \n" +
			"       PRICE, \n" +
			"       CHANGESPERWEEK, \n" +
			"       STARTDATE, \n" +
			"       SYSTEMUSER_ID, \n" +
			"       TIMESTAMP, \n" +
			"\t\t\t\tTYPEOFRENT, \n" +
			"\t\t\t\tSIZEBILLINGGROUP_ID \n" +
			"  from GENERALRENTPRICE \n" +
			" where GENERALPRICELIST_ID = ? \n" +		
			"   and PRODUCT_ID = ? \n" +
			"   and SIZEDEFINITION_ID = ? \n" +	
			"   and FINISHINGMETHOD_ID = ? \n" +
			"   and TYPEOFRENT = ? \n" +
			"   and STARTDATE <= ? \n" +
			(sizeBillingGroupID > 0 ? " and SIZEBILLINGGROUP_ID = ? \n" : "") +
			(definedChangesPerWeek ? " and CHANGESPERWEEK <> -1 " : "") + " order by STARTDATE desc, nvl(SIZEBILLINGGROUP_ID, 0 ) \n";
	}

	/**
	 * Binds five fixed parameters, then the date only if non-null and the group only if positive,
	 * and returns the next free index. For example, starting at 1 with a date and group 7, indexes
	 * 1 to 7 are used and 8 is returned.
	 */
	private int setGeneralRentPriceSqlStatementParams(PreparedStatement stmt, int index, long priceListID, long productID, long sizeDefinitionID, long finishingMethodID, int typeOfRent, Date date, long sizeBillingGroupID) throws SQLException
	{
		
		stmt.setLong(index++, priceListID);
		stmt.setLong(index++, productID);
		stmt.setLong(index++, sizeDefinitionID);
		stmt.setLong(index++, finishingMethodID);
		stmt.setInt(index++, typeOfRent);
		if(date != null)
			stmt.setDate(index++, date);
		
		if(sizeBillingGroupID > 0){
			stmt.setLong(index++, sizeBillingGroupID);
		}
		
		return index;
	}
	
	/**
	 * Same binding followed by the number of changes at the next index.
	 */
	private int setGeneralRentPriceSqlStatementParams(PreparedStatement stmt, int index, long priceListID, long productID, long sizeDefinitionID, long finishingMethodID, int typeOfRent, Date date, long sizeBillingGroupID, int noOfChanges) throws SQLException
	{
		index = setGeneralRentPriceSqlStatementParams(stmt, index, priceListID, productID, sizeDefinitionID, finishingMethodID, typeOfRent, date, sizeBillingGroupID);
		
		stmt.setInt(index++, noOfChanges);
		
		return index;
	}
	
	private ArrayList<GeneralRentPrice> processFromResultSetGeneralRentPrices(
			GeneralPriceList priceList, 
			ProductListPerCustomer plpc,
			int priority,
			ResultSet rs,
			long sizeBillingGroupID) throws Exception{
		ArrayList<GeneralRentPrice> rentPrices = new ArrayList<GeneralRentPrice>();
		while(rs.next())
		{
			// Column reads follow the select list of the changes-per-week query; reordering that
			// select list requires changing these reads in step.
			int index = 1;
			GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(index++));
			grp.setPrice(rs.getDouble(index++));
			grp.setChangesPerWeek(rs.getInt(index++));
			grp.setStartDate(rs.getDate(index++));		
			grp.setProduct(plpc.getProduct());
			grp.setSizeDefinition(plpc.getSizeDefinition());
			grp.setFinishingMethod(plpc.getFinishingMethod());
			grp.setGeneralPriceList(priceList);
			grp.setSystemUserID(rs.getLong(index++));
			grp.setTimestamp(rs.getTimestamp(index++));
			grp.setTypeOfRent(rs.getInt(index++));
			long grpSizeBillingGroupID = rs.getLong(index++);
			// A group requested by the caller takes precedence over the row's own group; either
			// way the row goes through group-aware duplicate checking instead of the plain check.
			if(sizeBillingGroupID > 0){
				setGRPSizeBillingGroup(priority, sizeBillingGroupID, rentPrices, grp);
				continue;
			}
			else if(grpSizeBillingGroupID > 0){
				setGRPSizeBillingGroup(priority, grpSizeBillingGroupID, rentPrices, grp);
				continue;
			}
			
			// Rows without any group keep only the first price per changes-per-week value, the
			// newest given the sort order.
			if(!isChangesPerWeekPriceFound(grp, rentPrices))
			{
				grp.setPriority(priority);
				rentPrices.add(grp);
			}
		}
		return rentPrices;
	}

	private void setGRPSizeBillingGroup(int priority, long sizeBillingGroupID,
			ArrayList<GeneralRentPrice> rentPrices, GeneralRentPrice grp)
			throws ServerArchipelException {
		grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
		// The group is loaded with its details before the duplicate check, which compares with the
		// group taken into account.
		pdSizeBillingGroup.loadInfo(grp.getSizeBillingGroup());
		if(!isChangesPerWeekPriceFound(grp, rentPrices, false, true))
		{
			grp.setPriority(priority);
			rentPrices.add(grp);
		}
	}
	
	
	private GeneralRentPrice findGeneralChangesPerWeekRentPriceBySizeBillingGroup(
			int typeOfRent,
			int noOfChanges,
			GeneralPriceList priceList,
			long productID, 
			long sizeDefinitionID,
			long finishingMethodID, 
			Date date,
			boolean orderStartDateDesc,
			boolean findBestFitPriceForGivenNoOfChanges,
			boolean useSysSettingSetPricePerChange,
			boolean exactMatchStartDate) throws ServerArchipelException
	{
		GeneralRentPrice price = null;
		
		long sizeBillingGroupID = pdProductSize.getSizeBillingGroup(productID, sizeDefinitionID);
		
		// The first lookup always sorts by start date descending without an exact start date
		// match, ignoring the caller's flags; those flags are passed on only to the standard-group
		// fallback.
		price = findGeneralChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, priceList, 
				productID, sizeDefinitionID, finishingMethodID, date, true, findBestFitPriceForGivenNoOfChanges, 
				useSysSettingSetPricePerChange, false, sizeBillingGroupID);
		if( price != null){
			return price;
		}
		
		return findGeneralChangesPerWeekStandardRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, priceList, 
				productID, sizeDefinitionID, finishingMethodID, date, orderStartDateDesc, findBestFitPriceForGivenNoOfChanges,
				useSysSettingSetPricePerChange, exactMatchStartDate);
	}
	
	private GeneralRentPrice findGeneralChangesPerWeekStandardRentPriceBySizeBillingGroup(
			int typeOfRent,
			int noOfChanges,
			GeneralPriceList priceList,
			long productID, 
			long sizeDefinitionID,
			long finishingMethodID, 
			Date date,
			boolean orderStartDateDesc,
			boolean findBestFitPriceForGivenNoOfChanges,
			boolean useSysSettingSetPricePerChange, 
			boolean exactMatchStartDate) throws ServerArchipelException
	{
		long standardSizeBillingGroupID = 
			pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? 
					pdSizeBillingGroup.getStandardSizeBillingGroup().getID(): -1 ;
					
		// The standard-group attempt also forces descending order and no exact match; if it finds
		// nothing, the lookup without a group runs with the same forced settings.
		GeneralRentPrice standardPrice =
			findGeneralChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, priceList, 
				productID, sizeDefinitionID, finishingMethodID, date, true, findBestFitPriceForGivenNoOfChanges, 
				useSysSettingSetPricePerChange, false, standardSizeBillingGroupID);
		if(standardPrice != null){
			return standardPrice;
		}
			
		return 
			findGeneralCWPrice(typeOfRent, noOfChanges, priceList, 
				productID, sizeDefinitionID, finishingMethodID, date, true, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, false);
	}
	
}
