package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.bl.contract.ContractEmbTempPrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductService;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.billing.IPDCustomerMinResValueAmount;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.contract.IPDContractEmbTempLinePrice;
import obvatia.dal.contract.IPDContractEmbTempPrice;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDEmblemTemplatePrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillGroupPerProdGroup;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, so the cached plant flags and the
 * plant process below are never shared between callers.
 */
@Service
@Scope("prototype")
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	ABSResourceBundle resServer = null;
	ABSResourceBundle resPrice = null;

	private static final String PRICE = "PRICE";
	private static final String DISCOUNT = "DISCOUNT";
	
 	private IPDGeneralPriceList pdGeneralPriceList;
 	private IPDGeneralDiscountList pdGeneralDiscountList;
 	private IPDCustomerWashPrice pdCustomerWashPrice;
 	private IPDCustomerRentPrice pdCustomerRentPrice;
 	private IPDCustomerReplacementPrice pdCustomerReplacementPrice;
 	private IPDCustomerSalesPrice pdCustomerSalesPrice;
 	private IPDCustomerWeightPrice pdCustomerWeightPrice;
 	private IPDCustomerWashDiscount pdCustomerWashDiscount;
 	private IPDCustomerRentDiscount pdCustomerRentDiscount;
 	private IPDCustomerWeightDiscount pdCustomerWeightDiscount;
 	private IPDSizeDefinition pdSizeDefinition;
 	private IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
 	private IPDEmblemTemplatePrice pdEmblemTemplatePrice;
 	private IPDCustomerImageCarePrice pdCustomerImageCarePrice;
 	private IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
 	private IPDPLPCInsurancePrice pdPLPCInsurancePrice;
 	private IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;
 	private IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
 	private IPDCustomerResidentialRentPrice pdCustomerResidentialRentPrice;
 	private IPDContractsPerCustomer pdContractsPerCustomer;
 	private IPDWearerEmpPrice pdWearerEmpPrice;
 	private IPDWearerInvPrice pdWearerInvPrice;
 	private IPDProductListPerCustomer pdProductListPerCustomer;
 	private IPDInvoiceFrequency pdInvoiceFrequency;
 	private IPDSysUserProfile pdSysUserProfile;
 	private IPDDefaultWearerPrice pdDefaultWearerPrice;
 	private IPDFinishingMethod pdFinishingMethod;
 	private IPDContract pdContract;
	private Session session = null;
	private PlantProcess plantProcess = null;
	private IPDCustomerMinResValueAmount pdCustomerMinResValueAmount;
	
	private IPDCustomer pdCustomer;
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;

	private boolean hasUnderUse;
	private String previousPlantCode = null;
	private boolean ssCogEnabled;
	private boolean ssCogEnabledRead = false;
	private boolean washCOGPriceSeparate = false, washCOGPrice = false;
	private boolean ssSetPricePerChange;
	private boolean ssSetPricePerChangeRead = false;
	private boolean isVEN = false;
	
 	private boolean hasPriceRatification;
	private String  previousPlantCodeRatification = null;

	private IPDGeneralWashPrice pdGeneralWashPrice;
 	private IPDGeneralRentPrice pdGeneralRentPrice;
 	private IPDGeneralReplacementPrice pdGeneralReplacementPrice;
 	private IPDGeneralSalesPrice pdGeneralSalesPrice;
 	private IPDGeneralInsurancePrice pdGeneralInsurancePrice;
 	private IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
 	private IPDGeneralWashDiscount pdGeneralWashDiscount;
 	private IPDGeneralRentDiscount pdGeneralRentDiscount;
	private IPDPLPCBudgetProtection pdPLPCBudgetProtection;
	private IPDProductGroup pdProductGroup;
	private IPDSizeBillGroupPerProdGroup pdSizeBillGroupPerProdGroup;
		
	private IPDContractEmbTempPrice pdContractEmbTempPrice;
	private IPDContractEmbTempLinePrice pdContractEmbTempLinePrice;
	private boolean hasChargeSpecialSize; 
	private int ssSizeSpecialChargeOptions;
	private String previousPlantCodeForChargeSpecialSize = null;
	
	protected ProductService productService;
		
	private IPDContractComponentGrmCharges pdContractComponentGrmCharges;
	private IPDContractPriceList pdContractPriceList;
	
	private IPDGeneralEmblemPrice pdGeneralEmblemPrice;
	
	public PricesPDHelper() {
		session = AppServer.getCurrentSession();
		resServer = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
		resPrice = ABSResourceBundle.getBundle("PriceUpdateMessages_Res", session.getLocale());
		try {
			// VEN is true only when the company short name matches the VEN customer code, ignoring
			// case. Any failure is logged and leaves the flag false.
			isVEN = CustomerCode.VEN.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			isVEN = false;
		}
	}
	
	@Override
	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	// The module flag is cached per plant code. A repeated call for the same plant skips the
	// server lookup. On failure the cached plant code is cleared so that the next call asks again
	// instead of reusing a false that was never read.
	public boolean hasChargeSpecialSize() {
		// The plant comes from the plant process when one was set, otherwise from the session's
		// current business unit.
		String plantCode = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant().getCode() : plantProcess.getPlant().getCode();
		if (plantCode != null && plantCode.equals(previousPlantCodeForChargeSpecialSize))
			return hasChargeSpecialSize;
		try {
			hasChargeSpecialSize = AppServer.getInstance().hasModule(plantCode, "CHARGESPECIALSIZE");
			previousPlantCodeForChargeSpecialSize = plantCode;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
			hasChargeSpecialSize = false;
			previousPlantCodeForChargeSpecialSize = null;
		}

		return hasChargeSpecialSize;
	}
	// This setting is not cached and is read again on every call. A failed read yields 0.
	private int getSSSizeSpecialChargeOptions() {
		Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
		try {
			ssSizeSpecialChargeOptions = AppServer.getInstance().getIntSettingValue(plant, "SIZESPECIALCHARGEOPTIONS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
			ssSizeSpecialChargeOptions = 0;
		}

		return ssSizeSpecialChargeOptions;
	}
	// Cached per plant code in the same way as hasChargeSpecialSize. A failed lookup clears the
	// cached code so the next call retries.
	private boolean hasUnderUse() {
		String plantCode = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant().getCode() : plantProcess.getPlant().getCode();
		if (plantCode != null && plantCode.equals(previousPlantCode))
			return hasUnderUse;
		try {
			hasUnderUse = AppServer.getInstance().hasModule(plantCode, "UNDERUSE");
			previousPlantCode = plantCode;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
			hasUnderUse = false;
			previousPlantCode = null;
		}

		return hasUnderUse;
	}
	
	// Read at most once per instance, whatever plant is current afterwards. The flag is true only
	// when the weekly COG charge setting is on and CHANGESWEEKRELATEDTOMAX equals exactly 2. For
	// example, a value of 1 or 3 gives false.
	private boolean hasSsCogEnabled() {
		if (ssCogEnabledRead)
			return ssCogEnabled;
		try {
			Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
			try {
				boolean s1 = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCOGCHG/WEEK");
				boolean s2 = AppServer.getInstance().getIntSettingValue(plant, "CHANGESWEEKRELATEDTOMAX") == 2;
				ssCogEnabled = s1 && s2;
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
			}
			ssCogEnabledRead = true;
		}
		catch (Exception ex) {
			ssCogEnabled = false;
			ssCogEnabledRead = false;
		}
		return ssCogEnabled;
	}
		
	// Returns an empty string when there is neither a business unit nor a plant process, and also
	// when the setting cannot be read.
	protected String getSSCogPriceTableCode() {
		if (session.getCurrentBusinessUnit() == null && plantProcess == null)
			return "";
		Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
		try {
			return AppServer.getInstance().getStringSettingValue(plant, "COGPRICETABLECODE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices") + " " + "COGPRICETABLECODE");
			return "";
		}
	}
	
	// Returns false when there is neither a business unit nor a plant process, and also when the
	// setting cannot be read.
	protected boolean getSSCogSelectSizeFM() {
		if (getSession().getCurrentBusinessUnit() == null && plantProcess == null)
			return false;
		Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
		try {
			return AppServer.getInstance().getBooleanSettingValue(plant, "COGSELECTSIZEFM");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices") + " " + "COGSELECTSIZEFM");
			return false;
		}
	}
	
	/*
	 * Find a sales price for a quantity, in the pricelists that are linked to the customer
	 */
	@Override
	public GenericPrice findPriceWithVolume(int priceType, PersistentObject po, java.sql.Date date, int qty) throws ServerArchipelException {		
		// Only price type 4 has volume pricing. Every other type yields null.
		if (priceType != 4)
			return null;
		Customer customer = new Customer(((ProductListPerCustomer)po).getCustomerID());
		// Price lists are tried in the order returned. The first list that yields a price wins,
		// and that list's priority is stamped on the price.
		ArrayList priceLists = getAllActivePriceLists(customer, priceType, date, true);
		if (priceLists == null || priceLists.size() == 0)
			return null;
		Iterator it = priceLists.iterator();
		while(it.hasNext()) { // for all the pricelists
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			GenericPrice price = null;
			// A link without a general price list stands for the customer's own price list.
			if (priceListPerCustomer.getGeneralPriceList() == null)
				price = findCustomerSalesPriceWithVolume((ProductListPerCustomer)po, date, qty);
			else
				price = findGeneralSalesPriceWithVolume(priceListPerCustomer.getGeneralPriceList(), (ProductListPerCustomer)po, date, qty);
			if (price != null) {
				price.setPriority(priceListPerCustomer.getPriority());
				return price;
			}
		}
		return null;
	}

	/*
	 * Find a price of one type, in the pricelists that are linked to the customer
	 */
	@Override
	public GenericPrice findPrice(int priceType, PersistentObject po, java.sql.Date date) throws ServerArchipelException {
		return findPrice(priceType, po, date,false);
	}

	@Override
	public GenericPrice findPrice(int priceType, PersistentObject po, java.sql.Date date, boolean exactMatchPLPC) throws ServerArchipelException {
		
			// Inapplicable types are rejected before any owner lookup or database access.
			if (!isPriceApplicable(priceType, po))
		return null;
			Customer customer = null;
			// Each branch below resolves the owning customer from the object type the price type
			// expects. The cast fails if po is of another type.
			if (priceType == 5) 
				customer = ((WeighingCategoryPerCustomer)po).getCustomer();
			else if (priceType == 7) {
				if (po instanceof ContractEmbTempLine) {
					if (((ContractEmbTempLine) po).getProduct() != null) {
						long contractID = ((ContractEmbTempLine)po).getContractEmbTemp().getContractID();
						// A contract emblem line with a product is priced from the first general
						// price list of type 7 for its contract. With no such list there is no
						// price.
						ArrayList<GeneralPriceList> generalpriceLists = pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, 7);
						if (generalpriceLists != null && generalpriceLists.size() > 0)
							return findGeneralPrice(priceType, generalpriceLists.get(0), po, date, true, false);
						else
							return null;
					}
					else// lines without a product take their price directly from the contract emblem template line
						return findContractEmblemTemplateLinePrice((ContractEmbTempLine) po, date);
				}
				else {
					customer = ((EmblemTemplateLine)po).getEmblemTemplate().getCustomer();
					if  (((EmblemTemplateLine)po).getProduct() == null)// lines without a product take their price directly from the emblem template line price
						return (GenericPrice) findCustomerEmblemPrice((EmblemTemplateLine) po, date);
				}
			}
			else if (priceType == 8) {
				// Contract templates are priced directly from the contract's own template prices,
				// without any customer lookup.
				if (po instanceof ContractEmbTemp) {
					return findContractEmblemTemplatePrice((ContractEmbTemp) po, date);
				}
				customer = ((EmblemTemplate)po).getCustomer();
				// Customer emblem templates are likewise priced directly, not through price lists.
				return (GenericPrice) findCustomerEmblemTemplatePrice((EmblemTemplate)po, date);
			}
			else if (priceType == 10)
				customer = ((CustomerSpecialCharge)po).getCustomer();
			else if (priceType == 4 && po instanceof EmblemTemplateLine) {
				// When the contract has no general list of type 4, customer stays null and the
				// method returns null below.
				if (po instanceof ContractEmbTempLine) {
					long contractID = ((ContractEmbTempLine)po).getContractEmbTemp().getContractID();
					ArrayList<GeneralPriceList> generalpriceLists = pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, 4);
					if (generalpriceLists != null && generalpriceLists.size() > 0)
						return findGeneralPrice(priceType, generalpriceLists.get(0), po, date, true, false);
				}
				else {
					customer = ((EmblemTemplateLine)po).getEmblemTemplate().getCustomer();
				}
			}
			else if (priceType == 106)
				customer = ((ResidentialRent)po).getCustomer();
			else if (po instanceof ProductListPerCustomer)
				customer = new Customer(((ProductListPerCustomer)po).getCustomerID());
			else if (po instanceof CustomerProdSizeFM)
				customer = ((CustomerProdSizeFM)po).getCustomer();
			// An object that matches none of the branches, or has no customer, has no price.
			if (customer == null)
				return null;
			// Some types borrow another type's price lists. Types 104 and 106 search the lists of
			// type 2, and type 105 searches the lists of type 1.
			if (priceType == 104 && po instanceof ProductListPerCustomer) {
				ArrayList priceLists = getAllActivePriceLists(customer, 2, date, true);
				return findPrice(priceType, priceLists, po, date,exactMatchPLPC);
			}
			else if (priceType == 105 && po instanceof ProductListPerCustomer) {
				ArrayList priceLists = getAllActivePriceLists(customer, 1, date, true);
				return findPrice(priceType, priceLists, po, date,exactMatchPLPC);
			}
			else if (priceType == 106 && po instanceof ResidentialRent) {
				ArrayList priceLists = getAllActivePriceLists(customer, 2, date, true);
				return findPrice(priceType, priceLists, po, date,exactMatchPLPC);
			}
			else if (priceType == 108) {
				customer = ((ProductListPerCustomer)po).getCustomer();
					return findCustomerMinResValueAmount((ProductListPerCustomer)po, date, true);
			}
			// All other types search the customer's active price lists of the same type.
			ArrayList priceLists = getAllActivePriceLists(customer, priceType, date, true);
			return findPrice(priceType, priceLists, po, date,exactMatchPLPC);
		}

	private GenericPrice findContractEmblemTemplateLinePrice(ContractEmbTempLine contractEmbTempLine, java.sql.Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectContractEmblemTemplatePrice(contractEmbTempLine, date);
			rs = stmt.executeQuery();
			// Only the first row is used.
			if (!rs.next())
				return null;
			ContractEmbTempLinePrice po;
				po = new ContractEmbTempLinePrice(rs.getLong(1));
			po.setPrice(rs.getDouble(2));
			po.setStartDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			po.setContractEmbTempLine(contractEmbTempLine);
			return po;

		}
		catch (Exception e) {
			// Errors are passed to the server handler. If the handler returns, the method gives
			// null as when no row exists.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	// The caller owns the returned statement and must close it. On failure the statement is closed
	// here and null is returned.
	private PreparedStatement selectContractEmblemTemplatePrice(ContractEmbTempLine contractEmbTempLine,	java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try {
			// The date parameter takes no part in this query. Rows are ordered newest start date
			// first.
			String sqlStatement = "select CONTRACTEMBTEMPLINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP \r\n" + 
			"from CONTRACTEMBTEMPLINEPRICE  \n" + 
			"where CONTRACTEMBTEMPLINEPRICE.CONTRACTEMBTEMPLINE_ID = ? \n" + 
			"order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractEmbTempLine.getID());
			return stmt;
		}
		 catch (Exception e) {
			 ExceptionHandlerServer.handle(e);
			 DbUtils.close(stmt);
		 }
		return null;
	}
	
	//Gets the latest contract emblem template price that started on or before the date
	private GenericPrice findContractEmblemTemplatePrice(ContractEmbTemp contractEmbTemp, java.sql.Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectContractEmblemTemplatePrice(contractEmbTemp, date);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			ContractEmbTempPrice po;
				po = new ContractEmbTempPrice(rs.getLong(1));
				po.setPrice(rs.getDouble(2));
				po.setStartDate(rs.getDate(3));
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				po.setContractEmbTemp(contractEmbTemp);
			return po;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	private PreparedStatement selectContractEmblemTemplatePrice(ContractEmbTemp contractEmbTemp,java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try {
			// The STARTDATE filter together with the descending order makes the first row the
			// price that most recently took effect on or before the date. A date earlier than
			// every start date yields no row.
			String sqlStatement = "select CONTRACTEMBTEMPPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP \r\n" + 
			"from CONTRACTEMBTEMPPRICE  \n" + 
			"where CONTRACTEMBTEMP_ID = ? \n" + 
			"and STARTDATE <= ? \n" + 
			"order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractEmbTemp.getID());
			stmt.setDate(2, date);
			return stmt;
		}
		 catch (Exception e) {
			 ExceptionHandlerServer.handle(e);
			 DbUtils.close(stmt);
		 }
		return null;
	}

	/*
	 * find the prices of one type in the given pricelists, in the order of priority
	 */
	@Override
	public ArrayList findPrice(int priceType, ArrayList priceLists, PersistentObject po, java.sql.Date date, java.sql.Date endDate) throws ServerArchipelException {
		// Returns only the prices of the first price list that has any.
		return findAllPrices(priceType, priceLists, po, date, endDate,false);
	}

	@Override
	public ArrayList findAllPrices(int priceType, ArrayList priceLists, PersistentObject po, java.sql.Date date, java.sql.Date endDate, boolean findAllOfThem) throws ServerArchipelException {
		// Null, not an empty list, when there are no price lists or the type does not apply to po.
		if (priceLists == null || priceLists.size() == 0)
			return null;
		if (!isPriceApplicable(priceType, po))
			return null;
		Iterator it = priceLists.iterator();
		GenericPrice p=null;
		ArrayList allPricesForAllPriceLists = null;
		while(it.hasNext()) {	
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			ArrayList price = null;
			if (priceListPerCustomer.getGeneralPriceList() == null)//price of customer pricelist
				price = findCustomerPrice(priceType, po, date, endDate);
			else
				//price of general pricelist
				price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(), po, date, endDate);
			// Every price is tagged with its list's priority so that merged results can still be
			// ranked by list order.
			if (price != null && !price.isEmpty()) {
				if (allPricesForAllPriceLists == null)
					allPricesForAllPriceLists = new ArrayList();
				//set priority - price list order
				Iterator itp = price.iterator();
				while(itp.hasNext()) {
		    		p = (GenericPrice) itp.next();	
					p.setPriority(priceListPerCustomer.getPriority());
			    }
				// When collecting everything, lists are accumulated in iteration order. With
				// findAllOfThem the result is null when no list yields a price.
				if (!findAllOfThem)//go out of for in case of finding only one price
					return price;
				allPricesForAllPriceLists.addAll(price);
			}
		}
		if (findAllOfThem)//finds all prices for all concerning pricelists linked to the customer. go out of for to process all of them
			return allPricesForAllPriceLists;
		// Reached only when no list yielded a price and a single match was wanted.
		return null;
	}
	
}
