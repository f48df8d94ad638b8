package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
	ABSResourceBundle							resServer										= null;
	private IPDSizeDefinition					pdSizeDefinition;
	private IPDPLPCInsurancePrice				pdPLPCInsurancePrice;
	private IPDCustomerBgProtectionPrice		pdCustomerBgProtectionPrice;
	private IPDFinishingMethod					pdFinishingMethod;
	private PlantProcess						plantProcess;
	private IPDCustomer							pdCustomer;
	private IPDProductSize						pdProductSize;
	private IPDSizeBillingGroup					pdSizeBillingGroup;
	private boolean	hasUnderUse;
	private boolean						hasPriceRatification;
	private String							previousPlantCodeRatification					= null;
	private IPDGeneralWashPrice					pdGeneralWashPrice;
	private IPDGeneralRentPrice					pdGeneralRentPrice;
	private IPDGeneralReplacementPrice			pdGeneralReplacementPrice;
	private IPDGeneralSalesPrice				pdGeneralSalesPrice;
	private IPDGeneralInsurancePrice			pdGeneralInsurancePrice;
	private IPDGeneralBgProtectionPrice			pdGeneralBgProtectionPrice;
	private IPDGeneralWashDiscount				pdGeneralWashDiscount;
	private IPDGeneralRentDiscount				pdGeneralRentDiscount;
	private IPDPLPCBudgetProtection				pdPLPCBudgetProtection;
	
	public GenericPrice findEasyCarePrice(long customerID, long productID, 
			long sizeDefinitionID, long finishingMethodID, 
			java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// The subquery must yield at most one productlistpercustomer row active on the date.
			// The active window includes dateactive and excludes dateinactive. If several rows
			// overlap, the = comparison fails and the error is handled, returning null.
			String sqlStatement = "  select price\n" +
					"  from customereasycareprice\n" +
					"  where productlistpercustomer_id =\n" +
					"                   (select plpc.productlistpercustomer_id\n" +
					"                    from productlistpercustomer plpc \n" +
					"                    where plpc.customer_id = ? and " +
					"                          plpc.product_id = ? and \n" +
					"                          plpc.sizedefinition_id = ? and \n" +
					"                          plpc.finishingmethod_id = ? and \n" +
					"                          ? >= plpc.dateactive and \n" +
					"                          ? < plpc.dateinactive)\n" +
					"  and startdate <= ?\n" +
					"  order by startdate desc\n";
					
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			// The same date is bound three times: for dateactive, dateinactive and startdate, in
			// that order.
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);

			rs = stmt.executeQuery();
			// The query orders by startdate descending, so the first row is the latest price in
			// effect on the date. No row means no price, and null is returned.
			if (!rs.next())
				return null;

			// The -1 ID marks a price object that was only read for its value and is not tied to a
			// persisted row.
			GenericPrice cp = new GenericPrice(-1);
			cp.setPrice(rs.getDouble(1));
			return cp;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	public GenericPrice findPLPCInsurancePrice(long customerID, long productID, 
			long sizeDefinitionID, long finishingMethodID, 
			java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// This has the same structure and binding order as the easy care lookup, but reads
			// plpcinsuranceprice.
			String sqlStatement = "  select price\n" +
					"  from plpcinsuranceprice\n" +
					"  where productlistpercustomer_id =\n" +
					"                   (select plpc.productlistpercustomer_id\n" +
					"                    from productlistpercustomer plpc \n" +
					"                    where plpc.customer_id = ? and " +
					"                          plpc.product_id = ? and \n" +
					"                          plpc.sizedefinition_id = ? and \n" +
					"                          plpc.finishingmethod_id = ? and \n" +
					"                          ? >= plpc.dateactive and \n" +
					"                          ? < plpc.dateinactive)\n" +
					"  and startdate <= ?\n" +
					"  order by startdate desc\n";
					
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);

			rs = stmt.executeQuery();
			if (!rs.next())
				return null;

			GenericPrice cp = new GenericPrice(-1);
			cp.setPrice(rs.getDouble(1));
			return cp;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, 
			long productID, long sizeDefinitionID, long finishingMethodID,
			Date date) throws ServerArchipelException {
		return pdPLPCInsurancePrice.findPLPCInsurancePriceForInvoiceLines(customerID, productID, 
				sizeDefinitionID, finishingMethodID, date);
	}

	protected boolean hasImageCare() {
		boolean hasImageCare = false;
		// The plant comes from plantProcess when it is set, otherwise from the session's current
		// business unit. If neither is available, the module counts as absent.
		if (getSession().getCurrentBusinessUnit() != null || plantProcess != null) {
			Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess
					.getPlant();
			try {
				hasImageCare = AppServer.getInstance().hasModule(plant.getCode(), "IMAGECARE");
			} catch (Exception e) {
				hasImageCare = false;
				ExceptionHandlerServer.handleWithLogOnly(e, resServer.getString("Prices"));
			}
		}
		return hasImageCare;
	}

	protected boolean hasEasyCare() {
		boolean hasEasyCare = false;
		if (getSession().getCurrentBusinessUnit() != null || plantProcess != null) {
			Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess
					.getPlant();
			try {
				hasEasyCare = AppServer.getInstance().hasModule(plant.getCode(), "EASYCARE");
			} catch (Exception e) {
				hasEasyCare = false;
				ExceptionHandlerServer.handleWithLogOnly(e, resServer.getString("Prices"));
			}
		}
		return hasEasyCare;
	}

	protected boolean hasCustomerInsurancePriceProduct() {
		boolean hasCustomerInsurancePriceProduct = false;
		if (getSession().getCurrentBusinessUnit() != null || plantProcess != null) {
			Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess
					.getPlant();
			try {
				hasCustomerInsurancePriceProduct = 
					AppServer.getInstance().hasModule(plant.getCode(), "CUSTOMERINSURANCEPRICEPRODUCT");
			} catch (Exception e) {
				hasCustomerInsurancePriceProduct = false;
				ExceptionHandlerServer.handleWithLogOnly(e, resServer.getString("Prices"));
			}
		}
		return hasCustomerInsurancePriceProduct;
	}

	protected boolean hasBudgetProtection() {
		boolean hasBudgetProtection = false;
		if (getSession().getCurrentBusinessUnit() != null || plantProcess != null) {
			Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess
					.getPlant();
			try {
				hasBudgetProtection = AppServer.getInstance().hasModule(plant.getCode(), "BUDGETPROTECTION");
			} catch (Exception e) {
				hasBudgetProtection = false;
				ExceptionHandlerServer.handleWithLogOnly(e, resServer.getString("Prices"));
			}
		}
		return hasBudgetProtection;
	}

	/**
	 * Returns -1 when the lookup fails. The failure is logged only.
	 */
	private long getSpecialSizeStarID() throws ServerArchipelException {
		long specialSizeID = -1;
		try {
			specialSizeID = pdSizeDefinition.getSizeStarID();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
		}
		return specialSizeID;
	}

	/**
	 * Returns -1 when the lookup fails. The failure is logged only.
	 */
	private long getSpecialFinishingMethodID() throws ServerArchipelException {
		long specialFinMethodID = -1;
		try {
			specialFinMethodID = pdFinishingMethod.getFinishingMethodStarID();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
		}
		return specialFinMethodID;
	}

	public GenericPrice findCustomerMinResValueAmount(ProductListPerCustomer plpc,
			java.sql.Date date, boolean searchPriorTo) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerMinResValueAmount(plpc, date, searchPriorTo);

			rs = stmt.executeQuery();
			if (!rs.next())
				return null;

			// The columns are read by position: ID, amount, start date, user and timestamp. The
			// extra constant column in the select is not read.
			CustomerMinResValueAmount po = new CustomerMinResValueAmount(rs.getLong(1));
			po.setProductListPerCustomer(plpc);
			po.setPrice(rs.getDouble(2));
			po.setStartDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private PreparedStatement selectCustomerMinResValueAmount(ProductListPerCustomer plpc, 
			java.sql.Date date, boolean searchPriorTo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = 
				"SELECT cmrva.customerminresvalueamount_id,       " +
				"cmrva.amount,       " +
				"cmrva.startdate,       " +
				"cmrva.systemuser_id,       " +
				"cmrva.timestamp, 1 " + 
				" FROM customerminresvalueamount cmrva " + 
				"where cmrva.productlistpercustomer_id = ? ";
			// When searchPriorTo is false, every amount for the list entry is considered and the
			// one with the newest start date is returned, whatever the date is. The date parameter
			// is then ignored.
			if (searchPriorTo) {
				sqlStatement += "and cmrva.startdate <= ? ";
			}
			sqlStatement += "order by cmrva.startdate desc";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plpc.getID());
			if (searchPriorTo) {	
				stmt.setDate(index++, date);
			}
			// The caller owns the returned statement and must close it. If preparation fails, null
			// is returned, and the caller's executeQuery call then throws into its own handler.
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	public ArrayList getAllCustomerMinResValueAmounts(ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = 
				"SELECT cmrva.customerminresvalueamount_id,       " +
				"cmrva.amount,       " +
				"cmrva.startdate,       " +
				"cmrva.systemuser_id,       " +
				"cmrva.timestamp " + 
				" FROM customerminresvalueamount cmrva " + 
				"where cmrva.productlistpercustomer_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getID());

			rs = stmt.executeQuery();

			// The fetch size is only a hint used as the initial capacity. It may be 0.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				CustomerMinResValueAmount cmrva = new CustomerMinResValueAmount(rs.getLong(1));
				cmrva.setPrice(rs.getDouble(2));
				cmrva.setStartDate(rs.getDate(3));
				cmrva.setSystemUserID(rs.getLong(4));
				cmrva.setTimestamp(rs.getTimestamp(5));
				cmrva.setProductListPerCustomer(plpc);
				al.add(cmrva);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure the list built so far is returned, which can be partial or null.
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The result is cached per plant code, and the cache is refreshed only when the plant changes.
	 * After an error the cached code is cleared, so the next call asks again.
	 */
	private boolean hasPriceRatification() {
		// Unlike the other module checks, this one assumes a plant is available. Without a
		// business unit or plantProcess it throws a NullPointerException.
		String plantCode = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant().getCode() : plantProcess
				.getPlant().getCode();
		if (plantCode != null && plantCode.equals(previousPlantCodeRatification))
			return hasPriceRatification;

		try {
			hasPriceRatification = AppServer.getInstance().hasModule(plantCode, "PRICERATIFICATION");
			previousPlantCodeRatification = plantCode;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
			hasPriceRatification = false;
			previousPlantCodeRatification = null;
		}
		return hasPriceRatification;
	}

	@Override
	public void deleteGeneralPriceDiscount(int priceType,
			PersistentObject genericPriceDiscount, boolean price) throws ServerArchipelException {
		// Price types map to delegates for wash (1), rent (2), replacement (3), sales (4) and
		// insurance (9). Discounts exist only for types 1 and 2. Any other type maps to null, and
		// then nothing is removed.
		IPersistenceDelegate<? extends GenericPrice> pd = getGeneralPricePDForType(priceType);
		if (!price) {
			pd = getGeneralDiscountPDForType(priceType);
		}
		if (pd != null) {
			pd.remove(genericPriceDiscount.getID());
		}
	}

	private IPersistenceDelegate<? extends GenericPrice> getGeneralPricePDForType(int priceType) {
		switch (priceType) {
			case 1 : {
				return pdGeneralWashPrice;
			}
			case 2 : {
				return pdGeneralRentPrice;
			}
			case 3 : {
				return pdGeneralReplacementPrice;
			}
			case 4 : {
				return pdGeneralSalesPrice;
			}
			case 9 : {
				return pdGeneralInsurancePrice;
			}
		}
		return null;
	}
	
	private IPersistenceDelegate getGeneralDiscountPDForType(int priceType) {
		switch (priceType) {
			case 1 : {
				return pdGeneralWashDiscount;
			}
			case 2 : {
				return pdGeneralRentDiscount;
			}
		}
		return null;
	}

	public GenericPrice findCustomerBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID,
			int priceComponent, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		GenericPrice cp = null;
		try {
			Connection con = Transaction.getConnection();
			// The latest budget protection price whose startdate is on or before the date is
			// returned for this customer, product, size and component. If no row matches or an
			// error is handled, null is returned.
			String sqlStatement = "select CBGP.PRICE "
					+ "  from CUSTOMERBGPROTECTIONPRICE CBGP "
					+ " where CBGP.CUSTOMER_ID = ? "
					+ "   and CBGP.PRODUCT_ID = ? "
					+ "   and CBGP.SIZEDEFINITION_ID = ? "
					+ "   and CBGP.PRICECOMPONENT = ? "
					+ "   and CBGP.STARTDATE <= ? "
					+ " order by CBGP.STARTDATE desc";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setInt(index++, priceComponent);
			stmt.setDate(index++, date);

			rs = stmt.executeQuery();
			if (rs.next()) {
				cp = new GenericPrice(-1);
				cp.setPrice(rs.getDouble(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cp;

	}

	@Override
	public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria sc) throws ServerArchipelException {
		List<GenericPrice> prices = new ArrayList<GenericPrice>();
		// Without a CUSTOMER_ID condition, -1 is used for the percentage lookup. A CUSTOMER_ID
		// condition with -1 is then added to the criteria before the general prices are read.
		long customerID = -1;
		SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMER_ID");
		if (co != null) {
			customerID = (Long) co.value;
		}
		prices.addAll(pdCustomerBgProtectionPrice.getCollectionExtended(sc));
		prices.addAll(pdPLPCBudgetProtection.getPLPCMaterialProtectionPercentage(customerID));
		// The condition is read again, but the criteria are not changed between the two reads. The
		// addition therefore happens only when CUSTOMER_ID was absent from the start.
		co = sc.getConditionForField("CUSTOMER_ID");
		if (co == null) {
			// This changes the caller's SelectionCriteria object in place.
			sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(customerID), 9);
		}
		prices.addAll(pdGeneralBgProtectionPrice.getCollectionExtended(sc));
		return prices;
	}

	@Override
	public boolean shouldChargeSpecialRentPrice(long customerID) {
		try {
			boolean customerUsesSurchargePricing = pdCustomer.getUseProdSizeSurchargePricing(customerID);
			// Special rent pricing applies only when the size special charge options enable it for
			// rent and the customer uses surcharge pricing. Any error gives false.
			return PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions())
					&& customerUsesSurchargePricing;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
			return false;
		}
	}

	/*
	 * Looks up the rent price for the product's size billing group, then for the standard
	 * size billing group, and finally falls back to the general rent price.
	 */
	private GeneralRentPrice findGeneralRentPriceBySizeBillingGroup(GeneralPriceList priceList, ProductListPerCustomer plpc,
			Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
		// Resolves the product's own size billing group. A result of -1 means the product size has
		// no group, and the standard group is used instead. The standard group is also -1 when
		// none is defined.
		long sizeBillingGroupID = pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition()
				.getID());
		long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? pdSizeBillingGroup
				.getStandardSizeBillingGroup().getID() : -1;
		sizeBillingGroupID = sizeBillingGroupID != -1 ? sizeBillingGroupID : standardSizeBillingGroupID;

		GeneralRentPrice generalRentPrice = findGeneralRentPriceBySizeBillingGroup(priceList, plpc, date,
				orderStartDateDesc, exactMatchStartDate, sizeBillingGroupID);
		if (generalRentPrice != null) {
			return generalRentPrice;
		}
		// The second query runs only when the first query did not already use the standard group,
		// so the same lookup is never repeated. When both IDs are -1, the fallback goes straight
		// to the general rent price.
		if (sizeBillingGroupID != standardSizeBillingGroupID) {
			generalRentPrice = findGeneralRentPriceBySizeBillingGroup(priceList, plpc, date, orderStartDateDesc,
					exactMatchStartDate, standardSizeBillingGroupID);
			if (generalRentPrice != null) {
				return generalRentPrice;
			}
		}
		// This is the last fallback. The cast assumes the rent-price lookup returns a
		// GeneralRentPrice whenever it returns anything.
		return (GeneralRentPrice) findGeneralRentPriceDiscount(priceList, plpc, date, true, orderStartDateDesc,
				exactMatchStartDate);
	}

	private GeneralRentPrice findGeneralRentPriceBySizeBillingGroup(GeneralPriceList priceDiscountList,
			ProductListPerCustomer plpc, Date date, boolean orderStartDateDesc,
			boolean exactMatchStartDate, long sizeBillingGroupID) throws ServerArchipelException {
		// Rent types 2 and 4 have no price by size billing group
		if ((plpc.getRentType(hasUnderUse()) == 2 || plpc.getRentType(hasUnderUse()) == 4)) {
			// These rent types skip the size billing group lookup. The caller then falls through
			// to the general rent price.
			return null;
		}

		ResultSet rs = null;
		PreparedStatement stmt = null;
		GeneralRentPrice grp = null;

		try {
			// The rent type is read again inside the try block. It is passed to the query and
			// stored on the result, so the returned price records which rent type it was found
			// for.
			int typeOfRent = plpc.getRentType(hasUnderUse());

			stmt = selectGeneralRentPriceBySizeBillingGroup(priceDiscountList.getID(), plpc, date,
					typeOfRent, orderStartDateDesc, exactMatchStartDate, sizeBillingGroupID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				grp = new GeneralRentPrice(rs.getLong(index++));
				grp.setPrice(rs.getDouble(index++));
				grp.setStartDate(rs.getDate(index++));
				grp.setSystemUserID(rs.getLong(index++));
				grp.setTimestamp(rs.getTimestamp(index++));
				grp.setProduct(plpc.getProduct());
				// The row carries only the IDs of the size definition and finishing method. These
				// are placeholder objects that hold just the ID, not fully loaded entities.
				grp.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				grp.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				grp.setGeneralPriceList(priceDiscountList);
				grp.setTypeOfRent(typeOfRent);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return grp;
	}

}
