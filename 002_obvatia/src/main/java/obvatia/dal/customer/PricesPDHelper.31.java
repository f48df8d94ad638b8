package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	ABSResourceBundle resServer=null;

	private IPDCustomer pdCustomer;
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;

	private boolean hasUnderUse;

	/**
	 * Both the system setting and the customer flag must allow surcharge pricing. Any exception is
	 * only logged, and the method then answers false.
	 */
	@Override
	public boolean shouldChargeSpecialSalesPrice(long customerID) {
		try {			
			boolean customerUsesSurchargePricing = pdCustomer.getUseProdSizeSurchargePricing(customerID);
			return (PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSSSizeSpecialChargeOptions()) &&
					customerUsesSurchargePricing);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
		}
		return false;
	}
	
	/**
	 * Same rule as for the sales price, but checks the replacement price option. Errors are logged
	 * and yield false.
	 */
	@Override
	public boolean shouldChargeSpecialReplacementPrice(long customerID) {
		try {			
			boolean customerUsesSurchargePricing = pdCustomer.getUseProdSizeSurchargePricing(customerID);
			return (PriceTypeBySSChargeSpecialSize.isForReplacementPrice(getSSSizeSpecialChargeOptions()) &&
					customerUsesSurchargePricing);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
		}
		return false;
	}

	/**
	 * Lookup chain: first the product size's own billing group, then the standard billing group,
	 * then the discount lookup. The first non-null result wins.
	 */
	private CustomerRentPrice findCustomerRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date, boolean exactMatchPLPC, 
			boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
		long sizeBillingGroupID = this.pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition().getID());

		//get the price for the customer and the size billing group of the product size
		CustomerRentPrice customerRentPrice = findCustomerRentPriceBySizeBillingGroup(plpc, date, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate, sizeBillingGroupID);
		if (customerRentPrice != null) {
			return customerRentPrice;
		}

		//fall back to the standard size billing group
		long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		// Skips a second identical query when the product size already belongs to the standard
		// group.
		if (sizeBillingGroupID != standardSizeBillingGroupID) {
			customerRentPrice = findCustomerRentPriceBySizeBillingGroup(plpc, date, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate, standardSizeBillingGroupID);
			if (customerRentPrice != null)
				return customerRentPrice;
		}
		return (CustomerRentPrice)findCustomerRentPriceDiscount(plpc, date, true, true, true, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate);
	}
	
	/**
	 * Returns the first usable row of the prioritised UNION ALL, or null when nothing matches.
	 * Database errors go to ExceptionHandlerServer and also end in null.
	 */
	@Override
	public CustomerRentPrice findCustomerRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date, boolean exactMatchPLPC,
			boolean orderStartDateDesc, boolean exactMatchStartDate, long sizeBillingGroupID) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt  = null;
		CustomerRentPrice  crp  = null;
		int typeOfRent = plpc.getRentType(hasUnderUse());

		try
		{
			stmt = selectCustomerRentPriceBySizeBillingGroup(plpc, date, typeOfRent, orderStartDateDesc, exactMatchStartDate, sizeBillingGroupID);

			//Select statement with up to 4 combinations joined by UNION ALL, ordered by priority so the first matching row is used
			rs = stmt.executeQuery();
			// Rows arrive sorted by priority and then start date, so the loop stops at the first
			// row it accepts.
			while (rs.next())	{
				long plpcID = rs.getLong(6);
				// With exactMatchPLPC, rows belonging to any other PLPC are ignored, even when
				// they have a better priority.
				if (exactMatchPLPC && plpcID != plpc.getID()) {
					//if it is only exact match we are interested only in searching by the given PLPC
					continue;
				}
				crp = new CustomerRentPrice(rs.getLong(1));
				crp.setPrice(rs.getDouble(2));
				crp.setStartDate(rs.getDate(3));

				// A different PLPC only gets a stub object with its ID. The caller's fully loaded
				// PLPC is reused only when the IDs match.
				if (plpcID != plpc.getID()) {
					crp.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
				}
				else { //the retrieved PLPC is the same as the given PLPC, so we use the PLPC object that is passed as argument
					crp.setProductListPerCustomer(plpc);
				}
				
				// The rent type is stored as a byte, so values outside the byte range would not
				// survive.
				crp.setTypeOfRent((byte)typeOfRent);
				crp.setCoefficient(rs.getDouble(8));
				crp.setSystemUserID(rs.getLong(4));
				crp.setTimestamp(rs.getTimestamp(5));
				break;
			}
			return crp;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}



	/**
	 * The SQL text and the parameter bindings are built in the same order, fragment by fragment.
	 * Each binding call must match its fragment's placeholders, or later parameters shift into the
	 * wrong slots.
	 */
	private PreparedStatement selectCustomerRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date, int typeOfRent,
			boolean orderStartDateDesc, boolean exactMatchStartDate, long sizeBillingGroupID)
					throws ServerArchipelException {
		PreparedStatement stmt = null; 
		Connection con = Transaction.getConnection();

		try {
			boolean hasFinishingMethod = (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getID() > 0) ||  (plpc.getDTOFinMethod() != null && plpc.getDTOFinMethod().getID() > 0);
			long specialFMID = getSpecialFinishingMethodID();

			// Priorities 1 and 2 are the product size and the special "star" size, both with the
			// PLPC's own finishing method.
			String sqlStatement = getSqlStatementCustomerRentPrice(1,  hasFinishingMethod, exactMatchStartDate,  plpc.getID())
					+ " UNION ALL \n" + getSqlStatementCustomerRentPrice(2,  hasFinishingMethod, exactMatchStartDate, plpc.getID());				

			//if a special finishing method is defined -> also check the combinations with the special finishing method
			if (specialFMID > 0) {
				sqlStatement += " UNION ALL \n" + getSqlStatementCustomerRentPrice(3,  hasFinishingMethod, exactMatchStartDate, plpc.getID()); // customer, product, size, special finishing method

				sqlStatement += " UNION ALL \n" + getSqlStatementCustomerRentPrice(4,  hasFinishingMethod, exactMatchStartDate, plpc.getID()); // customer, product, star, special finishing method

			}
			// Column 7 is the literal priority and column 3 is the start date. With
			// orderStartDateDesc, the newest price inside a priority comes first.
			sqlStatement += "order by 7 asc, 3 " + (orderStartDateDesc ? " desc " : " asc "); 

			stmt = con.prepareStatement(sqlStatement);

			long customerID = plpc.getCustomerID();
			long productID = plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID();
			long sizeDefinitionID = plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : (plpc.getDTOSizeDefinition() != null ? plpc.getDTOSizeDefinition().getID() : -1);
			long finishingMethodID = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : plpc.getDTOFinMethod().getID();

			// index carries over between calls, so each fragment's parameters continue where the
			// previous fragment's ended.
			int index = 1; 
			index = setCustomerRentPriceSqlStatementParams(stmt, index, plpc.getID(), customerID, productID, sizeDefinitionID,finishingMethodID, typeOfRent, date, sizeBillingGroupID);

			//special size
			index = setCustomerRentPriceSqlStatementParams(stmt, index, plpc.getID(), customerID, productID, getSpecialSizeStarID(), finishingMethodID, typeOfRent, date, sizeBillingGroupID);

			// Must use the same condition as the SQL building above, so that fragments 3 and 4 get
			// parameters only when they exist.
			if (specialFMID > 0) {
				//size * special finishing method
				index = setCustomerRentPriceSqlStatementParams(stmt, index, plpc.getID(), customerID, productID, sizeDefinitionID, specialFMID, typeOfRent, date, sizeBillingGroupID);

				//special size * special finishing method
				setCustomerRentPriceSqlStatementParams(stmt, index, plpc.getID(), customerID, productID, getSpecialSizeStarID(), specialFMID, typeOfRent, date, sizeBillingGroupID);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return stmt;
	}


	/**
	 * priority is emitted as a literal column so the outer ORDER BY can rank the UNION ALL
	 * branches.
	 */
	private String getSqlStatementCustomerRentPrice(int priority, boolean hasFinishingMethod, boolean exactMatchStartDate, long plpcID) {
		String sqlStatement = "select CRP.CUSTOMERRENTPRICE_ID, \n" +
				"       CRP.PRICE, \n" +
				"       CRP.STARTDATE, \n" +
				"       CRP.SYSTEMUSER_ID, \n" +
				"       CRP.TIMESTAMP, \n" +
				"       PLPC.PRODUCTLISTPERCUSTOMER_ID, \n" +
				priority + ", \n" +
				"       CRP.CONTRACTCOEFFICIENT \n" +
				"  from CUSTOMERRENTPRICE CRP, PRODUCTLISTPERCUSTOMER PLPC \n" +
				" where CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
				"   and PLPC.CUSTOMER_ID = ? \n" +
				"   and PLPC.PRODUCT_ID = ? \n" +
				"   and PLPC.SIZEDEFINITION_ID = ? \n" +
				(hasFinishingMethod ? "   and PLPC.FINISHINGMETHOD_ID = ? \n" : "") +
				"   and CRP.TYPEOFRENT = ? \n" +
				"   and CRP.STARTDATE " + (exactMatchStartDate ? " = " : " <= ") + " ? \n";
		// The PLPC filter is only added for a stored PLPC (ID > 0). The binding method applies the
		// same test when it binds plpcID.
		if (plpcID > 0) {
			sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ? \n";
		}
		sqlStatement += " and CRP.SIZEBILLINGGROUP_ID = ? \n";
		return sqlStatement;
	}
	
	/**
	 * Binds one fragment's parameters starting at index and returns the next free index. Its
	 * conditions must stay in step with the placeholders in the matching SQL fragment.
	 */
	private int setCustomerRentPriceSqlStatementParams(
			PreparedStatement stmt, int index, long plpcID, long customerID,
			long productID, long sizeDefinitionID, long finishingMethodID, int typeOfRent, Date date, long sizeBillingGroupID) throws SQLException {
		stmt.setLong(index++, customerID);
		stmt.setLong(index++, productID);
		stmt.setLong(index++, sizeDefinitionID);
		if (finishingMethodID > 0) {
			stmt.setLong(index++, finishingMethodID);
		}
		stmt.setInt(index++, typeOfRent);
		stmt.setDate(index++, date);
		if (plpcID > 0) {
			stmt.setLong(index++, plpcID);
		}
		if (sizeBillingGroupID != 0) {
			stmt.setLong(index++, sizeBillingGroupID);
		}
		else {
			stmt.setNull(index++, 0);
		}
		return index;
	}


	
	/**
	 * This method tries to find the most recent customerRentPrice per changes per week for the given parameters:
	 * first for the size billing group of the product size, then for the standard size billing group,
	 * and finally it falls back to findCustomerCWPrice
	 */

	private CustomerRentPrice findCustomerChangesPerWeekRentPriceBySizeBillingGroup(int typeOfRent,
			int noOfChanges, long customerID,
			long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean findBestFitPriceForGivenNoOfChanges,
			boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
		
		long sizeBillingGroupID = this.pdProductSize.getSizeBillingGroup(productID, sizeDefinitionID);
		CustomerRentPrice customerRentPrice = findCustomerChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, sizeBillingGroupID);
		if (customerRentPrice != null) {
			return customerRentPrice;
		}

		long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		if (sizeBillingGroupID != standardSizeBillingGroupID) {
			customerRentPrice = findCustomerChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, findBestFitPriceForGivenNoOfChanges,
					useSysSettingSetPricePerChange, standardSizeBillingGroupID);
		}
		if (customerRentPrice != null) {
			return customerRentPrice;
		}
		return (CustomerRentPrice)findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, true, true, true, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange);
	}

	@Override
	/**
	 * This method searches for the price for the given parameters
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param date
	 * @param findBestFitPriceForGivenNoOfChanges
	 * @param useSysSettingSetPricePerChange
	 * @return
	 * @throws ServerArchipelException
	 */
	public CustomerRentPrice findCustomerChangesPerWeekRentPriceBySizeBillingGroup(
			int typeOfRent, int noOfChanges, long customerID,
			long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean findBestFitPriceForGivenNoOfChanges,
			boolean useSysSettingSetPricePerChange, long sizeBillingGroupID) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt  = null;
		try
		{
			stmt = selectCustomerChangesPerWeekPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
					findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, sizeBillingGroupID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
			crp.setPrice(rs.getDouble(2));
			crp.setStartDate(rs.getDate(3));

			crp.setTypeOfRent(typeOfRent);
			crp.setSystemUserID(rs.getLong(4));
			crp.setTimestamp(rs.getTimestamp(5));
			crp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(6)));
			crp.setChangesPerWeek(rs.getInt(7));
			crp.setCoefficient(rs.getDouble(8));

			return crp;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	/**
	 * Priorities: 1 is the exact size, 2 is the exact size with a set price per change, 3 is the
	 * star size, and 4 is the star size with a set price per change. Fragments 2 and 4 exist only
	 * with useSysSettingSetPricePerChange, and their bindings below follow the same condition.
	 */
	private PreparedStatement selectCustomerChangesPerWeekPriceBySizeBillingGroup(
			int typeOfRent, int noOfChanges, long customerID,
			long productID, long sizeDefinitionID, long finishingMethodID,
			Date date, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, long sizeBillingGroupID)
					throws ServerArchipelException {
		PreparedStatement stmt = null; 
		Connection con = Transaction.getConnection();

		try {
			//First try to find a price for the exact client, product, size and finishing method
			String sqlStatement = getSqlStatementCustomerChangesPerWeekPrice(1,  date, findBestFitPriceForGivenNoOfChanges);

			if (useSysSettingSetPricePerChange) {
				sqlStatement += " UNION ALL \n" + getSqlStatementCustomerChangesPerWeekPrice(2,  date, findBestFitPriceForGivenNoOfChanges); // customer, product, size, finishing method - set price per change
			}

			//Second try for the special size
			sqlStatement += " UNION ALL \n" + getSqlStatementCustomerChangesPerWeekPrice(3,  date, findBestFitPriceForGivenNoOfChanges); // customer, product, star, finishing method

			if (useSysSettingSetPricePerChange) {
				sqlStatement += " UNION ALL \n" + getSqlStatementCustomerChangesPerWeekPrice(4,  date, findBestFitPriceForGivenNoOfChanges); // customer, product, star, finishing method - set price per change
			}

			// Column 9 is the priority, column 7 the changes per week and column 3 the start date.
			// In best-fit mode the highest allowed number of changes wins. Example: asked for 3
			// with stored rows for 1, 2 and 5, the query keeps 1 and 2 (<= 3), and the row for 2
			// comes first.
			if (findBestFitPriceForGivenNoOfChanges) {
				sqlStatement += "order by 9 asc, 7 desc, 3 desc ";
			} else {
				sqlStatement += "order by 9 asc, 3 desc ";
			}
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			index = setCustomerChangesPerWeekRentPriceSqlStatementParams(stmt, index, customerID, productID, sizeDefinitionID, finishingMethodID, typeOfRent, noOfChanges, date, sizeBillingGroupID);

			if (useSysSettingSetPricePerChange) {
				// Set-price-per-change rows are looked up with rent type 2 and -1 changes per
				// week, whatever rent type and change count were asked for.
				index = setCustomerChangesPerWeekRentPriceSqlStatementParams(stmt, index, customerID, productID, sizeDefinitionID, finishingMethodID, 2, -1, date, sizeBillingGroupID);
			}

			//special size
			index = setCustomerChangesPerWeekRentPriceSqlStatementParams(stmt, index, customerID, productID, getSpecialSizeStarID(), finishingMethodID, typeOfRent, noOfChanges, date, sizeBillingGroupID);

			if (useSysSettingSetPricePerChange) {
				//special size - set price per change
				setCustomerChangesPerWeekRentPriceSqlStatementParams(stmt, index, customerID, productID, getSpecialSizeStarID(), finishingMethodID, 2, -1, date, sizeBillingGroupID);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return stmt;
	}

	/**
	 * The date parameter only decides whether the active/inactive clause is emitted. The value
	 * itself is bound separately, so both must see the same date.
	 */
	private String getSqlStatementCustomerChangesPerWeekPrice(int priority, Date date, boolean findBestFitPriceForGivenNoOfChanges) {
		String sqlStatement = //PARAMS: customer, product, size, finishingMethod, activeDate, inactiveDate, typeOfRent, changes, sizeBillingGroupID, date
			" select CRP.CUSTOMERRENTPRICE_ID, \n" +
					"       CRP.PRICE, \n" +
					"       CRP.STARTDATE, \n" +
					"       CRP.SYSTEMUSER_ID, \n" +
					"       CRP.TIMESTAMP,\r\n" + 
					"       PLPC.PRODUCTLISTPERCUSTOMER_ID, \n" +
					"       CRP.CHANGESPERWEEK, \n" +
					"       CRP.CONTRACTCOEFFICIENT, \n"+
					priority + " \n" +
					"  from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP \n" +
					" where PLPC.CUSTOMER_ID = ? \n" +
					"   and PLPC.PRODUCT_ID = ? \n" +
					"   and PLPC.SIZEDEFINITION_ID = ? \n" +
					"   and PLPC.FINISHINGMETHOD_ID = ? \n";
		// PLPC activity is checked only when a date is given. Without a date, any PLPC matches
		// regardless of its active period.
		if (date != null) {
			sqlStatement +=	 " and PLPC.DATEACTIVE <= ? \n" +
					"  and PLPC.DATEINACTIVE >= ? \n";
		}
		sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID \n" +
				" and CRP.TYPEOFRENT = ? \n";
		// Best fit accepts any stored change count up to the requested one; otherwise the count
		// must match exactly.
		if (findBestFitPriceForGivenNoOfChanges) {
			sqlStatement += " and CRP.CHANGESPERWEEK <= ? ";
		} else {
			sqlStatement += " and CRP.CHANGESPERWEEK = ? ";
		}
		sqlStatement +=	" and CRP.SIZEBILLINGGROUP_ID = ? \n" +
				" and CRP.STARTDATE <= ? \n";
		return sqlStatement;
	}

	/**
	 * Binding order must follow getSqlStatementCustomerChangesPerWeekPrice: customer, product,
	 * size, finishing method, then the two activity dates (only when date is non-null), rent type,
	 * changes, billing group and start date.
	 */
	private int setCustomerChangesPerWeekRentPriceSqlStatementParams(
			PreparedStatement stmt, int index, long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, int typeOfRent,
			int noOfChanges, Date date, long sizeBillingGroupID) throws SQLException {

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, productID);
		stmt.setLong(index++, sizeDefinitionID);
		stmt.setLong(index++, finishingMethodID);
		// The date is bound twice here because the activity clause uses it twice: once for
		// DATEACTIVE and once for DATEINACTIVE.
		if (date != null) {
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
		}
		stmt.setInt(index++, typeOfRent);
		stmt.setInt(index++, noOfChanges);
		stmt.setLong(index++, sizeBillingGroupID);
		stmt.setDate(index++, date);

		return index;
	}


}
