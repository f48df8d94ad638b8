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
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.scan.RepairType;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Timestamp;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import java.util.Hashtable;
import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWashPrice;
import java.util.HashSet;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.dto.billing.DTOPriceUpdate;
import java.util.Calendar;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import obvatia.dal.PersistenceDelegate;
import obvatia.bl.HelperService;
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.garment.Wearer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.util.SelectionCriteria;
import java.util.List;
import obvatia.bl.customer.GenericPriceMultiple;

/**
 * Prototype scope gives each injection point its own instance, so the cached plant flags and the
 * plant process below are never shared between callers.
 */
@Service
@Scope("prototype")
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	ABSResourceBundle resServer = null;
	/**
	 * Must be set before priceUpdateAtAnniversaryDate runs, because the log headers read messages
	 * from it.
	 */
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
	
	/**
	 * When set, customer queries select three more columns (8 to 10), and the ratification
	 * constructors read them.
	 */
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
	/** Charge special size. Product based on size will be charged different. */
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
	

	@Override
	public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date) throws ServerArchipelException {
		return findPrice(priceType, priceLists, po, date, false);
	}

	/**
	 * Price lists are tried in the given order, and the first one that yields a price wins. The
	 * winning list's priority is stamped onto the price. A null or empty list, or a price type not
	 * applicable to po, gives null.
	 */
	@Override
    public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date, boolean exactMatchPLPC) throws ServerArchipelException {
    	GenericPrice price = null;
    	if (priceLists == null || priceLists.isEmpty()) return null;

    	if (!isPriceApplicable(priceType, po)) return null;
    	
        for (final Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	// A price list with no general price list means the customer's own prices. Otherwise
        	// the general price list it names is searched.
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		price = findCustomerPrice(priceType, po, date, exactMatchPLPC, true);
        	} else {
        		price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				po, date, true, false);
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	} 
        }
        return null;
    }

    /**
     * Looks up a price starting on dateNext. When date is given, each list is first tried at date,
     * and dateNext is only the fallback. When date is null, the dateNext lookup requires an exact
     * start-date match.
     */
    @Override
    public GenericPrice findFuturePrice(int priceType, ArrayList priceLists, PersistentObject po, 
    		Date dateNext, boolean exactMatchPLPC, Date date) throws ServerArchipelException {

    	// A null date means only a price starting exactly on dateNext qualifies.
    	boolean exactMatchStartDate = date == null ? true:false;
    	
    	GenericPrice price = null;
    	if (priceLists == null || priceLists.size() == 0) return null;

    	if (!isPriceApplicable(priceType, po)) return null;
    	
        for (final Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		if (date != null) price = findCustomerPrice(priceType, po,
        				date, exactMatchPLPC, true, false);
        		if (price == null) {
        			price = findCustomerPrice(priceType, po,
    					dateNext, exactMatchPLPC, false, exactMatchStartDate);
        		}
        	} else {
        		if (date != null) price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				po, date, true, false);
        		if (price == null) {
        			price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				po, dateNext, false, exactMatchStartDate);
        		}
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	} 
        }
        return null;
    }    

    /**
     * Same first-match-by-list-order rule as findPrice, for repair prices. No applicability check
     * is made here.
     */
    @Override
    public GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repairType, Customer customer, Date date) throws ServerArchipelException {
    	GenericRepairPrice price = null;
    	if (priceLists == null || priceLists.size() == 0) return null;
    	
        for (final Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		price = findCustomerRepairPrice(repairType, customer, date);
        	} else {
        		price = findGeneralRepairPrice(priceListPerCustomer.getGeneralPriceList(), repairType, date);
        	}
        	
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	} 
        }
        return null;
    }

	@Override
	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date) throws ServerArchipelException {
		return findChangesPerWeekPrices(po, date, false);
	}

	/**
	 * findChangesPerWeekPrices whether to check product list frequency or not
	 */
	@Override
    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date, boolean checkFreq) throws ServerArchipelException {
		return findChangesPerWeekPrices(po, date, checkFreq, false);
	}

	/**
	 * @param po
	 * @param date
	 * @param checkFreq whether to check product list frequency or not
	 * @param matchExactCustomerFrequency
	 */
	@Override
    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date, boolean checkFreq, boolean matchExactCustomerFrequency) throws ServerArchipelException {
		// 2 is the price type passed for rent prices throughout this class, and 1 for wash.
		if (!isPriceApplicable(2, po)) return null;
    	
		Customer customer = new Customer(po.getCustomerID());
		ArrayList priceLists = getAllActivePriceLists(customer, 2, date, true);
		
    	return findChangesPerWeekPrices(priceLists, po, date, checkFreq, matchExactCustomerFrequency);
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean useSysSettingSetPricePerChange) throws ServerArchipelException{
		return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
				customerID, productID, sizeDefinitionID, finishingMethodID, date, false, useSysSettingSetPricePerChange);
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException{
		return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
				customerID, productID, sizeDefinitionID, finishingMethodID, date, false, false);
	}

    @Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
    	return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
    			customerID, productID, sizeDefinitionID, finishingMethodID, date, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, false);
    }

	@Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
    		long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
    		boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, boolean fromWearerInv) throws ServerArchipelException {
    	// In best-fit mode, a price whose changes per week differs from noOfChanges (and is not
    	// -1) is held back. Scanning goes on, and the held-back price with the highest changes per
    	// week wins. A price that matches exactly, or is -1, is returned at once with its list's
    	// priority.
    	GenericRentPrice price = null;
    	GenericRentPrice bestFitRentPrice = null;
    	Customer customer = new Customer(customerID);
		ArrayList priceLists = getAllActivePriceLists(customer, 2, date, true);
		if ((priceLists == null) || (priceLists.size() == 0)) return null;

		Iterator it = priceLists.iterator();
		// The caller's flag counts only if the system setting also enables set price per change.
		useSysSettingSetPricePerChange = useSysSettingSetPricePerChange && isSetPricePerChange();

    	int changesPerWeekPricing = 0;
    	// Any failure reading the CHANGESPERWEEKPRICING setting counts as 0. With 0, the fallback
    	// lookups below pass true in the argument they are given, so they also try the looser
    	// frequency-based match.
    	try {
    		changesPerWeekPricing = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CHANGESPERWEEKPRICING");
    	} catch(Exception ex) {
    		changesPerWeekPricing = 0;
    	}
    	
        while (it.hasNext()) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	
        	if (priceListPerCustomer.getGeneralPriceList() == null) {

        		if (this.hasChargeSpecialSize() && shouldChargeSpecialRentPrice(customerID)) {
	        		price = findCustomerChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, 
	            			productID, sizeDefinitionID, 
	            			finishingMethodID, date, false, useSysSettingSetPricePerChange);
	        		
	        		//*for price books with 'APPLY TO ALL SIZES = N'
	            	if ((price == null) && (typeOfRent == 2) && (sizeDefinitionID == pdSizeDefinition.getSizeStarID())) {
	            		price = findCustomerChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, 
		            			productID, sizeDefinitionID, 
		            			finishingMethodID, date, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange);
	            	}
            	} else {
            		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
            				productID, sizeDefinitionID, 
            			finishingMethodID, date, true, true, true, false, useSysSettingSetPricePerChange);
            		
            		// From wearer inventory, the fallback runs for any size. Otherwise it is
            		// limited to the star size.
            		if (fromWearerInv) {
	            		//* special case: from wearer inventory - where we do not care whether the price is based
	            		//* on products.frequency or changesPerWeek					
	                	if ((price == null) && (typeOfRent == 2)) {
	                		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
		                			productID, sizeDefinitionID, 
		                			finishingMethodID, date, true, true, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange);
	                	}
            		} else {
	                	//* for price books with specific size configured
	                	if ((price == null) && (typeOfRent == 2) && (sizeDefinitionID == pdSizeDefinition.getSizeStarID())) {
	                		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
		                			productID, sizeDefinitionID, 
		                			finishingMethodID, date, true, true, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange);
	                	}
            		}
            	}
        	} else {
				if (this.hasChargeSpecialSize()) {
		    		if(shouldChargeSpecialRentPrice(customerID)) {
			    		price = findGeneralChangesPerWeekRentPriceBySizeBillingGroup(
			            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID, 
			            		finishingMethodID, date, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange, false);
		    		} else {
			    		price = findGeneralChangesPerWeekStandardRentPriceBySizeBillingGroup(
			            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID, 
			            		finishingMethodID, date, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange, false);
		    		}
    		    } else {
    		    	//Consider ChangesPerWeek as well as Rental Frequency for General PriceList if  no proper match found
            		price = findGeneralCWPrice(
                		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID, 
                		finishingMethodID, date, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange, false);
    		    }
        	}
        	
        	if (findBestFitPriceForGivenNoOfChanges) {
        		if (price != null) {
	        		if ((price.getChangesPerWeek() != noOfChanges) && (price.getChangesPerWeek() != -1)) {
	        			//decide later, which is best fit price based on no of changes
	        			if (bestFitRentPrice == null) {
	        				bestFitRentPrice = price;
	        			} else {
	        				// Only a strictly higher changes-per-week value replaces the held-back
	        				// candidate. On ties the price list iterated first is kept, e.g.
	        				// candidates of 3, 5 and 5 keep the first 5.
	        				if (price.getChangesPerWeek() > bestFitRentPrice.getChangesPerWeek()) {
	        					bestFitRentPrice = price;
	        				}
	        			}
	        			// Skips setPriority, so a best-fit price returned after the loop keeps
	        			// whatever priority it came with, not that of its price list.
	        			continue;
	        		}
	        		price.setPriority(priceListPerCustomer.getPriority());
	        		return price;
	        	}
        	} else {
        		if (price != null) {
	        		price.setPriority(priceListPerCustomer.getPriority());
	        		return price;
        		}
        	}
        }
		// Without best-fit mode nothing is ever held back, so a miss on every list returns null.
		if (!findBestFitPriceForGivenNoOfChanges) {
			return null;
		}
        return bestFitRentPrice;
    }

	/**
	 * Future rent-price variant. priceLists must not be null, because it is iterated without a
	 * check. For general lists, a miss at dateNext is retried with the alternate flags, but only
	 * when CHANGESPERWEEKPRICING is 0.
	 */
	@Override
    public GenericRentPrice findChangesPerWeekFuturePrice(int typeOfRent, int noOfChanges, long customerID, long productID,
            long sizeDefinitionID, long finishingMethodID, Date dateNext, ArrayList priceLists, Date date) throws ServerArchipelException {

		GenericRentPrice price = null;

		Iterator it = priceLists.iterator();
    	// A null date restricts the general-list fallback to prices starting exactly on dateNext.
    	boolean exactMatchStartDate = date == null ? true:false;
    	int changesPerWeekPricing = 0;
    	try {
    		changesPerWeekPricing = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CHANGESPERWEEKPRICING");
    	} catch(Exception ex) {
    		changesPerWeekPricing = 0;
    	}

        while (it.hasNext()) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		if (date != null) price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID,
        			productID, sizeDefinitionID, finishingMethodID, date, true, true, true, false, false, false);
        		if (price == null) {
    	    		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID,
        					productID, sizeDefinitionID, finishingMethodID, dateNext, true, true, false, (changesPerWeekPricing == 0), false, false);
        		}
        	} else {
        		if (date != null) price = findGeneralCWPrice(
            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID,
            		finishingMethodID, date, true);
        		if (price == null) {
    	            price = findGeneralCWPrice(
    	            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID,
    	            		finishingMethodID, dateNext, true, false, false, exactMatchStartDate);
                	if ((price == null) && (changesPerWeekPricing == 0)) {
        	            price = findGeneralCWPrice(
        	            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID,
        	            		finishingMethodID, dateNext, false, true, false, exactMatchStartDate);
                	}
        		}
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	}
        }
        return null;
    }

    @Override
    public ArrayList findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
    		long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, Date endDate) throws ServerArchipelException{
    	return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
    			customerID, productID, sizeDefinitionID, finishingMethodID, date, endDate, false);
    }

    /**
     * Collects prices from every price list rather than stopping at the first one. Each price
     * keeps its own list's priority. Active lists are taken as of endDate, not date.
     */
    @Override
    public ArrayList findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
    		long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, Date endDate,
    		boolean useSysSettingSetPricePerChange) throws ServerArchipelException {

    	Customer customer = new Customer(customerID);
		ArrayList priceLists = getAllActivePriceLists(customer, 2, endDate, true);
		if ((priceLists == null) || (priceLists.size() == 0)) return null;

    	PriceListPerCustomer priceListPerCustomer = null;
    	ArrayList allPrices = new ArrayList();
    	ArrayList prices = null;
    	GenericRentPrice gp = null;
    	
        Iterator it = priceLists.iterator();
        useSysSettingSetPricePerChange = useSysSettingSetPricePerChange && isSetPricePerChange();
        while (it.hasNext()) {
        	priceListPerCustomer = (PriceListPerCustomer)it.next();
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		prices = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
        			productID, sizeDefinitionID, finishingMethodID, date, true, true, endDate, priceListPerCustomer.getPriority(), false, useSysSettingSetPricePerChange);
        	} else {
        		prices = findGeneralCWPrice(
                		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(),
                		productID, sizeDefinitionID, finishingMethodID, date, endDate, priceListPerCustomer.getPriority(), useSysSettingSetPricePerChange);
        	}

        	// Lists that yield nothing are skipped, so the result can be empty but is never null
        	// once lists exist.
        	if (prices == null || prices.size() <=0) continue;

        	Iterator itp = prices.iterator();
        	while (itp.hasNext()) {
        		gp = (GenericRentPrice)itp.next();
        		// Duplicates are removed by the prices' equals, and the first occurrence keeps its
        		// position.
        		if (!allPrices.contains(gp)) allPrices.add(gp);
        	}
            
        }

        return allPrices;
    }

    /**
     * @param priceLists
     * @param po
     * @param date
     * @return ArrayList
     * @throws ServerArchipelException 
     */
    @Override
    public ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date) throws ServerArchipelException {
    	return findChangesPerWeekPrices(priceLists, po, date, false);
    }

    public ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date, boolean checkFreq) throws ServerArchipelException {
    	return findChangesPerWeekPrices(priceLists, po, date, checkFreq, false);
    }

    /**
     * @param priceLists
     * @param po
     * @param date
     * @param checkFreq whether to check product list frequency or not
     * @param matchExactCustomerFrequency
     * @throws ServerArchipelException
     */
    public ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date, 
    		boolean checkFreq, boolean matchExactCustomerFrequency) throws ServerArchipelException{
    	
    	if ((priceLists == null) || (priceLists.size() == 0)) return null;
    	
    	if (!isPriceApplicable(2, po)) return null;

		// A product list that is none of changes-per-week, rent-frequency or invoice-frequency
		// rent has no rent prices here.
		if (!po.isChangesPerWeek() && !po.isRentPriceFrequency() && !po.isInvoiceFreqRelatedRentPrice()) return null;
    	
    	Iterator it = priceLists.iterator();
    	ArrayList result = new ArrayList();
    	// Stops at the first price list that yields a non-empty result. It also stops if a lookup
    	// returns null, and that null is then returned.
    	while (it.hasNext() && (result != null) && (result.isEmpty()) ) {
    		PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
    		if (priceListPerCustomer.getGeneralPriceList() == null) {
    			if (this.hasChargeSpecialSize()) {
    				if (shouldChargeSpecialRentPrice(po.getCustomer().getID())) {
    					// The previous, still empty result is passed in and replaced by the
    					// returned list.
    					result = findCustomerChangesPerWeekPrices(po, date, priceListPerCustomer.getPriority(), result, checkFreq, true);
    				} else {
    					result = findCustomerChangesPerWeekPrices(po, date, priceListPerCustomer.getPriority(), result, checkFreq, false);
    				}
    			} else {
    				result = findCustomerChangesPerWeekPrices(po, date, priceListPerCustomer.getPriority(), result, checkFreq, false);
    			}
    		} else {
    			if (this.hasChargeSpecialSize()) {
				    if(shouldChargeSpecialRentPrice(po.getCustomer().getID())) {
    					result = findGeneralChangesPerWeekRentPricesBySizeBillingGroup(priceListPerCustomer, po, date, priceListPerCustomer.getPriority());
				    } else {
					    result = findGeneralChangesPerWeekStandardRentPricesBySizeBillingGroup(priceListPerCustomer, po, date, priceListPerCustomer.getPriority());
				    }
				} else {
					//* Freq.related rental prices; general pricelist
					result = findGeneralChangesPerWeekPrices(priceListPerCustomer.getGeneralPriceList(), po, date, priceListPerCustomer.getPriority(), result, matchExactCustomerFrequency);
				}
    		}
    	}
    	return result;
    }

    @Override
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, Date date, long plpcID) throws ServerArchipelException {
		return findWashPrice(priceType, customerID, productID, sizeDefinitionID, finishingMethodID, date, false, plpcID);
	}

    @Override
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, Date date, boolean priceCOG, long plpcID) throws ServerArchipelException {
		
		GenericWashPrice price = null;
		
		Customer customer = new Customer(customerID);
		ArrayList priceLists = getAllActivePriceLists(customer, 1, date, true);
		if ((priceLists == null) || (priceLists.size() == 0)) return null;

        for (Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		price = findCustomerWashPrice(priceType, customerID, productID, sizeDefinitionID, 
        				finishingMethodID, date, true, true, priceCOG, plpcID);
        	} else {
        		price = findGeneralWashPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				productID, sizeDefinitionID, finishingMethodID, date);
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	}
        }
        return null;
	}

	@Override
	public ArrayList findWashPrices(ProductListPerCustomer po, Date date) throws ServerArchipelException {
		
    	if (!isPriceApplicable(1, po)) return null;
    	
		Customer customer = new Customer(po.getCustomerID());
		ArrayList priceLists = getAllActivePriceLists(customer, 1, date, true);
    	return findWashPrices(priceLists, po, date);
	}

	/**
	 * @param priceLists
	 * @param po
	 * @param date
	 * @return ArrayList
	 * @throws ServerArchipelException 
	 */
	@Override
	public ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer po, Date date) throws ServerArchipelException{
    	
    	if ((priceLists == null) || (priceLists.size() == 0)) return null;
    	
    	if (!isPriceApplicable(1, po)) return null;
    	
    	// Wash prices apply only when COG is enabled for this product list, given the system COG
    	// setting.
    	if(!po.isCOGEnabled(hasSsCogEnabled())) return null;
    	
    	Iterator it = priceLists.iterator();
    	ArrayList result = new ArrayList();
    	// Unlike the rent variant, every list is visited, and each lookup receives the running
    	// result, so it can accumulate across lists.
    	while (it.hasNext() ) {
    		PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
    		if (priceListPerCustomer.getGeneralPriceList() == null) {
    			result = findCustomerWashPrices(po, date, priceListPerCustomer.getPriority(), result);
    		} else {
    			result = findGeneralWashPrices(priceListPerCustomer.getGeneralPriceList(), po, date, priceListPerCustomer.getPriority(), result);
    		}
    	}
    	return result;
    }


    @Override
    public GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean hasImageCare) throws ServerArchipelException {
        Customer customer = new Customer(customerID);

        // Only the active price lists of type 9 at the given date are fetched. The lists are
        // walked in the order they are returned, and the first price found wins and takes that
        // list's priority.
        ArrayList priceLists = getAllActivePriceLists(customer, 9, date, true);
        if (priceLists != null && priceLists.size() != 0) {
            Iterator it = priceLists.iterator();
            while (it.hasNext()) {
                PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
                GenericPrice price = null;
                // A price list without a general price list is the customer's own list. Its price
                // then comes from the first matching source in this order: image care when
                // requested, easy care, and then the customer insurance product. Each attempt
                // falls back to the special size "star" ID when the exact size gives no price.
                if (priceListPerCustomer.getGeneralPriceList() == null) {
                    if (hasImageCare) {
                        price = findImageCarePrice(customerID, productID, sizeDefinitionID, date);
                        if (price == null) {
                            price = findImageCarePrice(customerID, productID, getSpecialSizeStarID(), date);
                        }
                    } else if (hasEasyCare()) {
                        price = findEasyCarePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                        if (price == null) {
                            price = findEasyCarePrice(customerID, productID, getSpecialSizeStarID(), finishingMethodID, date);
                        }
                    } else if (hasCustomerInsurancePriceProduct()) {
                        price = findPLPCInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                        if (price == null) {
                            price = findPLPCInsurancePrice(customerID, productID, getSpecialSizeStarID(), finishingMethodID, date);
                        }
                    }
                } else {
                    price = findGeneralInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                    if (price == null) {
                        price = findGeneralInsurancePrice(customerID, productID, getSpecialSizeStarID(), finishingMethodID, date);
                    }
                }

                if (price != null) {
                    price.setPriority(priceListPerCustomer.getPriority());
                    return price;
                }
            }
            // No list gave a price, and the empty or null list case below also yields null, so
            // callers cannot tell these two cases apart.
            return null;
        }
        return null;
    }

    @Override
    public GenericPrice findBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, Date date) throws ServerArchipelException {

        Customer customer = new Customer(customerID);

        ArrayList priceLists = getAllActivePriceLists(customer, 9, date, true);
        if (priceLists == null || priceLists.isEmpty()) {
            return null;
        } else {
            Iterator it = priceLists.iterator();
            while (it.hasNext()) {
                PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
                GenericPrice price = null;
                // The customer's own budget protection price is tried only with the exact size,
                // with no fallback to the special size star. The general list lookup does fall
                // back to it.
                if (priceListPerCustomer.getGeneralPriceList() == null) {
                    price = findCustomerBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, date);

                } else {
                    price = findGeneralBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, date);
                    if (price == null) {
                        price = findGeneralBudgetProtectionPrice(customerID, productID, getSpecialSizeStarID(), priceComponent, date);
                    }
                }

                if (price != null) {
                    price.setPriority(priceListPerCustomer.getPriority());
                    return price;
                }
            }
            return null;
        }
    }

    /**
     * This tells whether a price type applies to the given object. The first four object kinds
     * delegate to the object's own rule with the under-use and COG settings. The remaining kinds
     * each accept exactly one fixed type, and any other object gets false.
     */
    private boolean isPriceApplicable(int priceType, PersistentObject po) {
        boolean ssChargeWashChgWeek = false;
        try {
            // A failure while reading the plant setting is only logged, and the flag then stays
            // false. The plant is taken from the process when one is set and from the current
            // session's business unit otherwise.
            Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
            ssChargeWashChgWeek = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCHG/WEEK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
        }
        if (po instanceof WeighingCategoryPerCustomer) {
            // Weighing categories only ever take price type 5, so any other type is rejected
            // before their own rule is consulted.
            if (priceType != 5) {
                return false;
            }
            WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) po;

            return wcpc.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled());

        } else if (po instanceof ProductListPerCustomer) {
            ProductListPerCustomer plpc = (ProductListPerCustomer) po;

            // Only product list entries treat the plant's weekly wash-charge setting as equivalent
            // to SS COG being enabled.
            return plpc.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled() || ssChargeWashChgWeek);

        } else if (po instanceof EmblemTemplateLine) {
            EmblemTemplateLine etl = (EmblemTemplateLine) po;

            return etl.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled());

        } else if (po instanceof EmblemTemplate) {
            EmblemTemplate etl = (EmblemTemplate) po;

            return etl.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled());

        } else if (po instanceof CustomerProdSizeFM) {
            return priceType == 9;
        } else if (po instanceof CustomerSpecialCharge) {
            return priceType == 10;
        } else if (po instanceof ResidentialRent) {
            return priceType == 106;
        } else if (po instanceof IssueHistory) {
            return priceType == 12;
        }

        return false;
    }

    private Session getSession() {
        return AppServer.getCurrentSession();
    }

    /**
     * This private overload always searches any matching price, passing searchAny as true.
     */
    private ArrayList findCustomerPrice(int priceType, PersistentObject po, Date date, Date endDate) throws ServerArchipelException {
        return findCustomerPrice(priceType, po, date, true, endDate);
    }

    @Override
    public ArrayList findCustomerPrice(int priceType, PersistentObject po, Date date, boolean searchAny, Date endDate) throws ServerArchipelException {
        // Types not listed here, such as 6 and any value of 10 or more, return null and not an
        // empty list.
        switch (priceType) {
            case 1:
                ProductListPerCustomer plpc = (ProductListPerCustomer) po;
                int priceType1 = 1;
                // A COG-enabled product without LOG looks up wash type 2 instead of 1.
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled()) {
                    priceType1 = 2;
                }
                return findCustomerWashPriceDiscount(plpc, date, true, true, searchAny, priceType1, endDate);
            case 2:
                return findCustomerRentPriceDiscount((ProductListPerCustomer) po, date, true, true, searchAny, endDate);
            case 3:
                return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, true, true, searchAny, endDate);
            case 4:
                return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, false, true, searchAny, endDate);
            case 5:
                return findCustomerWeightPriceDiscount((WeighingCategoryPerCustomer) po, date, true, endDate);
            case 7:
                return findCustomerEmblemPrice((EmblemTemplateLine) po, date, endDate);
            case 8:
                return findCustomerEmblemTemplatePrice((EmblemTemplate) po, date, endDate);
            case 9:
                return findCustomerImageCarePrice((ProductListPerCustomer) po, date, true, true, endDate);
        }

        return null;
    }

    @Override
    public GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date) throws ServerArchipelException {
        return findCustomerPrice(priceType, po, date, false, false);
    }

    @Override
    public GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date, boolean exactMatchPLPC, boolean orderStartDateDesc) throws ServerArchipelException {
        return findCustomerPrice(priceType, po, date, exactMatchPLPC, orderStartDateDesc, false);
    }

    /**
     * This dispatches single-price lookups by price type, and unknown types return null. Each case
     * casts po to the class it expects, so passing the wrong object for a type throws
     * ClassCastException.
     */
    public GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date, boolean exactMatchPLPC, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {

        switch (priceType) {

            case 1:
                ProductListPerCustomer plpc = (ProductListPerCustomer) po;
                int priceType1 = 1;
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled()) {
                    priceType1 = 2;
                }
                // The first attempt uses the COG wash type only when COG is on and LOG is off. If
                // that finds nothing, the lookup is repeated with type 2 whenever COG is on,
                // whatever LOG says. When both COG and LOG are enabled, that second pass moves
                // from type 1 to type 2; in every other case it repeats the first query.
                GenericPrice gp = (GenericPrice) findCustomerWashPriceDiscount(plpc, date, true, true, true, priceType1, exactMatchPLPC);
                if (gp != null) {
                    return gp;
                } else {
                    if (plpc.isCOGEnabled(hasSsCogEnabled())) {
                        priceType1 = 2;
                    }
                    return (GenericPrice) findCustomerWashPriceDiscount(plpc, date, true, true, true, priceType1, exactMatchPLPC);
                }
            case 2:
                if (hasChargeSpecialSize() && shouldChargeSpecialRentPrice(((ProductListPerCustomer) po).getCustomerID())) {
                    return findCustomerRentPriceBySizeBillingGroup((ProductListPerCustomer) po, date, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate);
                }
                return (GenericPrice) findCustomerRentPriceDiscount((ProductListPerCustomer) po, date, true, true, true, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate);
            case 3:
                if (hasChargeSpecialSize() && shouldChargeSpecialReplacementPrice(((ProductListPerCustomer) po).getCustomer().getID())) {
                    return findCustomerReplacementSalesPriceBySizeBillingGroup((ProductListPerCustomer) po, date, true, true, true);
                } else {
                    return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, true);
                }
            case 4:
                // Sales prices, type 4, are served for either product list entries or emblem
                // template lines. An emblem line yields a price only when both its product and its
                // size are set.
                if (po instanceof ProductListPerCustomer) {
                    if (hasChargeSpecialSize() && shouldChargeSpecialSalesPrice(((ProductListPerCustomer) po).getCustomer().getID())) {
                        return findCustomerReplacementSalesPriceBySizeBillingGroup((ProductListPerCustomer) po, date, false, true, true);
                    } else {
                        return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, false);
                    }
                } else {
                    if (((EmblemTemplateLine) po).getProduct() != null && ((EmblemTemplateLine) po).getSizeDefinition() != null) {
                        return (GenericPrice) findCustomerEmblemSalesPrice((EmblemTemplateLine) po, date);
                    } else {
                        return null;
                    }
                }

            case 5:
                return (GenericPrice) findCustomerWeightPriceDiscount((WeighingCategoryPerCustomer) po, date, true);
            case 7:
                return (GenericPrice) findCustomerEmblemPrice((EmblemTemplateLine) po, date);
            case 8:
                return (GenericPrice) findCustomerEmblemTemplatePrice((EmblemTemplate) po, date);
            case 9:
                // When image care is on, the image care price is used and the other branches are
                // not reached. Otherwise product list entries try easy care first and then the
                // customer insurance product.
                if (hasImageCare()) {
                    return findCustomerImageCarePrice((ProductListPerCustomer) po, date, true, true);
                } else if (po instanceof ProductListPerCustomer) {
                    // Each missing reference is passed on as -1 rather than failing.
                    long customerID = ((ProductListPerCustomer) po).getCustomer() != null ? ((ProductListPerCustomer) po).getCustomer().getID() : (long) -1;
                    long productID = ((ProductListPerCustomer) po).getProduct() != null ? ((ProductListPerCustomer) po).getProduct().getID() : (long) -1;
                    long sizeDefinitionID = ((ProductListPerCustomer) po).getSizeDefinition() != null ? ((ProductListPerCustomer) po).getSizeDefinition().getID() : (long) -1;
                    long finishingMethodID = ((ProductListPerCustomer) po).getFinishingMethod() != null ? ((ProductListPerCustomer) po).getFinishingMethod().getID() : (long) -1;
                    if (hasEasyCare()) {
                        return findEasyCarePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                    } else if (hasCustomerInsurancePriceProduct()) {
                        return findPLPCInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                    }
                }
                // A CustomerProdSizeFM retries with the special size star ID when the exact size
                // has no insurance price. The product list branch above makes no such retry.
                if (po instanceof CustomerProdSizeFM && hasCustomerInsurancePriceProduct()) {
                    CustomerProdSizeFM customerProdSizeFM = (CustomerProdSizeFM) po;
                    GenericPrice price = findPLPCInsurancePrice(customerProdSizeFM.getCustomer().getID(),
                            customerProdSizeFM.getProduct().getID(),
                            customerProdSizeFM.getSizeDefinition().getID(),
                            customerProdSizeFM.getFinishingMethod().getID(),
                            date);
                    if (price == null) {
                        price = findPLPCInsurancePrice(customerProdSizeFM.getCustomer().getID(),
                                customerProdSizeFM.getProduct().getID(),
                                getSpecialSizeStarID(),
                                customerProdSizeFM.getFinishingMethod().getID(),
                                date);
                    }
                    return price;
                }
                return null;
            case 10:
                return findCustomerSpecialChargePrice((CustomerSpecialCharge) po, ((CustomerSpecialCharge) po).getCustomer(), date);
            case 100:
                return (GenericPrice) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, true, true, true, 2, exactMatchPLPC);
            case 104:
                return findCustomerLoanPrice((ProductListPerCustomer) po, date);
            case 105:
                return (GenericPrice) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, true, true, true, 5, exactMatchPLPC);
            case 106:
                return findCustomerResidentialRentPrice((ResidentialRent) po, date);
            case 108:
                return findCustomerMinResValueAmount((ProductListPerCustomer) po, date, true);
            case 1000:
                return (GenericPrice) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, true, true, true, 3, exactMatchPLPC);
        }
        return null;
    }

    @Override
    public GenericDiscount findCustomerDiscount(int priceType, PersistentObject po, Date date) throws ServerArchipelException {

        // Discounts exist only for wash (1), rent (2) and weight (5) prices, and every other type
        // gives null.
        switch (priceType) {

            case 1:
                return (GenericDiscount) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, false, 0);
            case 2:
                return (GenericDiscount) findCustomerRentPriceDiscount((ProductListPerCustomer) po, date, false);
            case 5:
                return (GenericDiscount) findCustomerWeightPriceDiscount((WeighingCategoryPerCustomer) po, date, false);
        }
        return null;
    }

    public ArrayList findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject po, Date date, Date endDate) throws ServerArchipelException {
        return findGeneralPrice(priceType, priceList, po, date, endDate, true, false);
    }

    @Override
    public ArrayList findGeneralPrice(int priceType, PersistentObject priceList, PersistentObject po, Date date, Date endDate, boolean price, boolean forContractProduct) throws ServerArchipelException {
        switch (priceType) {
            case 1:
                return findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, price, endDate, forContractProduct);
            case 2:
                return findGeneralRentPriceDiscount(priceList, (ProductListPerCustomer) po, date, price, endDate, forContractProduct);
            case 3:
                return findGeneralReplacementSalesPrice((GeneralPriceList) priceList, (ProductListPerCustomer) po, date, price, endDate, forContractProduct);
            case 4:
                return findGeneralReplacementSalesPrice((GeneralPriceList) priceList, (ProductListPerCustomer) po, date, false, endDate, forContractProduct);
            case 5:
                return findGeneralWeightPriceDiscount(priceList, (WeighingCategoryPerCustomer) po, date, price, endDate);
            case 7:
                return findGeneralEmblemPrice((GeneralPriceList) priceList, (EmblemTemplateLine) po, date, endDate);
            case 9:
                // With no price list, type 9 breaks out of the switch and returns null.
                if (priceList != null) {
                    if (po instanceof ProductListPerCustomer) {
                        // A product list entry is copied into a CustomerProdSizeFM with the last
                        // argument set to 0, so the same general insurance lookup serves both
                        // kinds of object.
                        CustomerProdSizeFM custProdFM = new CustomerProdSizeFM(((ProductListPerCustomer) po).getCustomer(),
                                ((ProductListPerCustomer) po).getProduct(),
                                ((ProductListPerCustomer) po).getSizeDefinition(),
                                ((ProductListPerCustomer) po).getFinishingMethod(), 0);
                        return findGeneralInsurancePriceForGPL((GeneralPriceList) priceList, custProdFM, date, endDate);
                    } else if (po instanceof CustomerProdSizeFM) {
                        return findGeneralInsurancePriceForGPL((GeneralPriceList) priceList, (CustomerProdSizeFM) po, date, endDate);
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public GenericPrice findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject po, Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
        switch (priceType) {
            case 1:
                ProductListPerCustomer plpc = (ProductListPerCustomer) po;
                int priceType1 = 1;
                // washCOGPrice is a field read further down the wash lookup, so it is raised only
                // for the span of this one call and lowered again afterwards. The condition is
                // evaluated twice and must stay the same in both places, or the flag can be left
                // raised for every later lookup on this prototype-scoped instance.
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled() && washCOGPriceSeparate) {
                    washCOGPrice = true;
                }
                GenericPrice gp = (GenericPrice) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, true);
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled() && washCOGPriceSeparate) {
                    washCOGPrice = false;
                }
                return gp;
            case 2:
                long custId = ((ProductListPerCustomer) po).getCustomer().getID();
                // This resolves to -1 when there is no standard size billing group, and that -1 is
                // then passed as the group ID to the narrowed rent lookups.
                long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null
                        ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : (long) -1;
                if (hasChargeSpecialSize()) {
                    // A customer ID of zero or less, as when no real customer is attached, is
                    // treated the same as a customer charged special sizes, so the lookup is not
                    // narrowed to the standard billing group.
                    if (custId <= 0 || shouldChargeSpecialRentPrice(custId)) {
                        return findGeneralRentPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, orderStartDateDesc, exactMatchStartDate);
                    }
                    return findGeneralRentPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, orderStartDateDesc, exactMatchStartDate, standardSizeBillingGroupID);
                }
                return findGeneralRentPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, orderStartDateDesc, exactMatchStartDate, standardSizeBillingGroupID);
            case 3:
                // The size-billing-group lookup is used only when special size charging is on and
                // the SS options select this price type.
                if (hasChargeSpecialSize() && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(getSSSizeSpecialChargeOptions())) {
                    return findGeneralReplacementSalesPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, true);
                }               
                return findGeneralReplacementSalesPrice(priceList, (ProductListPerCustomer) po, date, true);				
            case 4:
                if (po instanceof ProductListPerCustomer) {                    
                    if (hasChargeSpecialSize() && PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSSSizeSpecialChargeOptions())) {
                        return findGeneralReplacementSalesPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, false);
                    }
                    return findGeneralReplacementSalesPrice(priceList, (ProductListPerCustomer) po, date, false);
                } else {
                    if (((EmblemTemplateLine) po).getProduct() != null && ((EmblemTemplateLine) po).getSizeDefinition() != null) {
                        return findGeneralEmblemSalesPrice(priceList, (EmblemTemplateLine) po, date);
                    } else {
                        return null;
                    }
                } 
            case 5:
                return (GenericPrice) findGeneralWeightPriceDiscount(priceList, (WeighingCategoryPerCustomer) po, date, true);
            case 7:
                return findGeneralEmblemPrice(priceList, (EmblemTemplateLine) po, date);
            case 9:
                if (po instanceof ProductListPerCustomer) {
                    CustomerProdSizeFM custProdFM = new CustomerProdSizeFM(((ProductListPerCustomer) po).getCustomer(),
                            ((ProductListPerCustomer) po).getProduct(),
                            ((ProductListPerCustomer) po).getSizeDefinition(),
                            ((ProductListPerCustomer) po).getFinishingMethod(), 0);
                    return findGeneralInsurancePriceForGPL(priceList, custProdFM, date);
                } else if (po instanceof CustomerProdSizeFM) {
                    return findGeneralInsurancePriceForGPL(priceList, (CustomerProdSizeFM) po, date);
                }
                // any other object continues with the special charge lookup
            case 10:
                return findGeneralSpecialChargePrice(priceList, (CustomerSpecialCharge) po, date);
            case 100:
                // Price type 100 always asks for the COG wash price, but the flag is only raised
                // when the COG price is held separately. It is reset straight after the lookup so
                // later calls on this instance see the default.
                if (washCOGPriceSeparate) {
                    washCOGPrice = true;
                }
                gp = (GenericPrice) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, true);
                if (washCOGPriceSeparate) {
                    washCOGPrice = false;
                }
                return gp;
            case 104:
                return findGeneralLoanRentPrice(priceList, (ProductListPerCustomer) po, date);
            case 105:
                return (GenericPrice) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, true, 5);
            case 106:
                return findGeneralResidentialRentPrice(priceList, (ResidentialRent) po, date);
            case 12:
                return findGeneralSpecialSizeChargeRentPrice(priceList, (IssueHistory) po, date);
            default:
                return null;
        }
    }


	// For rent prices only//
	private GenericPrice findGeneralSpecialSizeChargeRentPrice(
			GeneralPriceList generalPriceList, IssueHistory ih, Date date) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx;

		try {
			sqlStatement = " "
					+ "select GENERALSPECSIZECHARGEPRICE_ID, GENERALPRICELIST_ID, TIMESTAMP, SYSTEMUSER_ID, PRICE, STARTDATE "
					+ " from GENERALSPECSIZECHARGEPRICE "
					+ " where GENERALPRICELIST_ID = ? "
					+ " and PRODUCT_ID = ? and SIZEDEFINITION_ID =? "
					+ " and STARTDATE <= ? order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, generalPriceList.getID());
			stmt.setLong(idx++, ih.getProduct().getID());
			stmt.setLong(idx++, ih.getSizeDefinition().getID());
			stmt.setDate(idx++, date);

			rs = stmt.executeQuery();
			// No row means no special-size charge applies on this date, and the caller gets null
			// rather than an exception.
			if (!rs.next())
				return null;

			// Product and size are taken from ih, not read back, because the query has already
			// filtered on exactly those IDs. Column 2 is selected but never read.
			GeneralSpecSizeChargePrice grp = new GeneralSpecSizeChargePrice(rs.getLong(1));
			grp.setGeneralPriceList(generalPriceList);
			grp.setProduct(ih.getProduct());
			grp.setSizeDefinition(ih.getSizeDefinition());
			grp.setTimestamp(rs.getTimestamp(3));
			grp.setSystemUserID(rs.getLong(4));
			grp.setPrice(rs.getDouble(5));
			grp.setStartDate(rs.getDate(6));
			return (GenericPrice) (Object) grp;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes the result set and statement on every path, including the early null return.
			// The connection stays open because it belongs to the current Transaction.
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public GenericDiscount findGeneralDiscount(int priceType,
			GeneralDiscountList priceList, PersistentObject po, Date date)
					throws ServerArchipelException {

		// Price type 2 is rent, 1 is wash and 5 is weight, as shown by the finder each one calls.
		// Any other type returns null, and po must be the matching type or the cast throws
		// ClassCastException.
		switch (priceType) {
		case 2:
			return (GenericDiscount) findGeneralRentPriceDiscount(priceList, (ProductListPerCustomer) po, date, false, true, false);
		case 1:
			return (GenericDiscount) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, false);
		case 5:
			return (GenericDiscount) findGeneralWeightPriceDiscount(priceList, (WeighingCategoryPerCustomer) po, date, false);
		default:
			return null;
		}
	}

	/**
	 * @return customer-specific or general discount
	 */
	@Override
	public GenericDiscount findDiscount(int priceType, PersistentObject po,
			Date date) throws ServerArchipelException {

		// This check runs before the casts below, so a price type that does not apply, or a po
		// without the data it needs, returns null instead of failing a cast.
		if (!isPriceApplicable(priceType, po))
			return null;

		Customer customer = null;

		// For weight discounts the customer comes from the weighing category. For the others a
		// bare Customer is built from the ID alone, with no load, so that branch never yields
		// null.
		if (priceType == 5)
			customer = ((WeighingCategoryPerCustomer) po).getCustomer();
		else
			customer = new Customer(((ProductListPerCustomer) po).getCustomerID());

		if (customer == null)
			return null;

		ArrayList discountLists = getAllActivePriceLists(customer, priceType, date, false);
		return findDiscount(priceType, discountLists, po, date);
	}

	@Override
	public GenericDiscount findDiscount(int priceType, ArrayList discountLists, PersistentObject po, Date date) throws ServerArchipelException {
		// Delegates with checkPriceApplicable set to true, so callers using this overload always
		// get the applicability check.
		return findDiscount(priceType, discountLists, po, date, true);
	}

	/**
	 * check for customer-specific and general discounts
	 * @throws ServerArchipelException
	 */
	@Override
	public GenericDiscount findDiscount(int priceType, ArrayList discountLists, PersistentObject po, Date date, boolean checkPriceApplicable) throws ServerArchipelException {

		// check if specified price type is valid and data required is available
		if (checkPriceApplicable && !isPriceApplicable(priceType, po))
			return null;

		// check if not empty
		if ((discountLists == null) || (discountLists.size() == 0))
			return null;

		// The first list in iteration order that yields a discount wins, so the caller must pass
		// the lists sorted by priority. The winning list's priority is copied onto the discount
		// that is returned.
		Iterator it = discountLists.iterator();
		
		/*
		 * The list should be sorted by priorities
		 */
		while (it.hasNext()) {
			DiscountListPerCustomer discountListPerCustomer = (DiscountListPerCustomer) it.next();
			GenericDiscount discount = null;

			// An entry with no general discount list stands for the customer's own discounts, so
			// those are searched instead of a general list.
			if (discountListPerCustomer.getGeneralDiscountList() == null)
				discount = findCustomerDiscount(priceType, po, date);
			else
				discount = findGeneralDiscount(priceType, discountListPerCustomer.getGeneralDiscountList(), po, date);

			if (discount != null) {
				discount.setPriority(discountListPerCustomer.getPriority());
				return discount;
			}
		}
		return null;
	}

	@Override
	public void saveAllCustomerPrices(int priceType, PersistentObject parent, ArrayList prices) throws ServerArchipelException {
		// Delegates with contractPrices set to false, so the prices are always saved through the
		// delegate for their price type.
		saveAllCustomerPrices(priceType, parent, prices, false);
	}

	/**
	 * Saves the prices of the parent; with contractPrices set, prices of a contract
	 * emblem template (line) are saved through the contract's price list where needed.
	 */
	@Override
	public void saveAllCustomerPrices(int priceType, PersistentObject parent, ArrayList prices, boolean contractPrices) throws ServerArchipelException {
		if ((prices == null) || prices.isEmpty())
			return;

		// The delegate may be null for some price types. The loop below then still links each
		// price to its parent but persists nothing.
		IPersistenceDelegate pd = getPricePDForType(priceType);
		GenericPrice gp = null;

		if(contractPrices){
			if(parent instanceof ContractEmbTemp){
				pd = pdContractEmbTempPrice;
			}
			if(parent instanceof ContractEmbTempLine) {
				// A type 7 price on an emblem template line with no product is kept as a line
				// price. Any other line price is written into the contract's general price list
				// instead, and the method returns early, so the per-price loop never runs.
				if(priceType == 7  &&  ((ContractEmbTempLine) parent).getProduct() == null)
					pd = pdContractEmbTempLinePrice;
				else {
					long contractID = ((ContractEmbTempLine) parent).getContractEmbTemp().getContractID();
					Contract  contract = new Contract (contractID);
					// The contract is loaded first because saveAllGeneralContractPrices reads its
					// code, currency, user group and dates when it has to create a new price list.
					pdContract.loadInfo(contract);
					saveAllGeneralContractPrices(priceType, contract, prices);
					return;
				}	
			}
		}

		Iterator it = prices.iterator();
		while (it.hasNext()) {
			gp = (GenericPrice) it.next();
			// Each price is linked to the parent before it is persisted, so new rows carry the
			// parent reference. A parent of the wrong type makes the cast throw.
			if (gp instanceof CustomerRentPrice)
				((CustomerRentPrice) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if (gp instanceof CustomerWashPrice)
				((CustomerWashPrice) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if(gp instanceof EmblemTemplateLinePrice)
				((EmblemTemplateLinePrice) gp).setEmblemTemplateLine((EmblemTemplateLine)parent);
			if((Object) gp instanceof EmblemTemplatePrice)
				((EmblemTemplatePrice) (Object) gp).setEmblemTemplate((EmblemTemplate)parent);
			if (gp instanceof CustomerMinResValueAmount)
				((CustomerMinResValueAmount) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if(gp instanceof ContractEmbTempPrice)
				((ContractEmbTempPrice) gp).setContractEmbTemp((ContractEmbTemp) parent);
			if(gp instanceof ContractEmbTempLinePrice)
				((ContractEmbTempLinePrice) gp).setContractEmbTempLine((ContractEmbTempLine) parent);

			if (pd != null) {
				// The DB flag decides the action: 'I' creates, 'U' stores and 'D' removes by ID.
				// Any other flag is skipped without any change.
				switch (gp.getDbFlag()) {
				case 'I':
					if(parent instanceof ProductListPerCustomer) {
						// The size billing group must be set before create, so that the stored row
						// carries it. Special-size copies are then created from this
						// already-created base price.
						setSizeBillingGroup(parent, gp);
						pd.create(gp);
						if (gp instanceof CustomerRentPrice) {
							createSpecialCustomerRentPrices((ProductListPerCustomer)parent, (CustomerRentPrice) gp);
						} else if (gp instanceof CustomerSalesPrice) {
							createSpecialCustomerSalesPrices((ProductListPerCustomer)parent, (CustomerSalesPrice) gp);
						} else if (gp instanceof CustomerReplacementPrice) {	
							createSpecialCustomerReplacementPrices((ProductListPerCustomer)parent, (CustomerReplacementPrice) gp);
						}
					} else {
						pd.create(gp);
					}
					break;
				case 'U':
					pd.store(gp);
					break;
				case 'D':
					pd.remove(gp.getID());
				}
			}
		}
	}

	@Override
	public ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract, ArrayList prices) throws ServerArchipelException {

		// Reuses the contract's general price list for this price type if it has one. Otherwise it
		// creates a new active, default list with automatic price updates, and links it to the
		// contract over the contract's start and end dates, marked as agreed.
		ContractPriceList cpl = pdContractPriceList.getGeneralPriceListForContract(priceType, contract, true);

		if (cpl != null) {
			// Replaces the price lines of the existing list, then saves the changes through
			// actionsAfterStorePO.
			cpl.getGeneralPriceList().setPriceLines(prices);
			pdGeneralPriceList.actionsAfterStorePO(cpl.getGeneralPriceList());
		} else {
			GeneralPriceList generalpricelist = new GeneralPriceList();
			generalpricelist.setPriceType(priceType);
			generalpricelist.setCode(contract.getCode());
			generalpricelist.setDescription(contract.getDescription());
			generalpricelist.setActive(true);
			generalpricelist.setAutoPriceUpdate(true);
			generalpricelist.setPriceIndexCode(null);
			generalpricelist.setCurrency(contract.getCurrency());
			generalpricelist.setSystemUserID(getSession().getSysUserProfile().getID());
			generalpricelist.setTimestamp(new Timestamp(System.currentTimeMillis()));
			generalpricelist.setUsage(1);
			generalpricelist.setUserGroup(contract.getUserGroup());

			generalpricelist.setDefaultPriceList(true);

			generalpricelist.setPriceLines(prices);
			pdGeneralPriceList.create(generalpricelist);

			cpl = new ContractPriceList();
			cpl.setContract(contract);
			cpl.setGeneralPriceList(generalpricelist);
			cpl.setStartDate(contract.getStartDate());
			cpl.setEndDate(contract.getEndDate());
			cpl.setAgreed(true);
			cpl.setSystemUserID(getSession().getSysUserProfile().getID());
			cpl.setTimestamp(new Timestamp(System.currentTimeMillis()));
			cpl.setPriceType((short) priceType);
			pdContractPriceList.create(cpl);
		}

		return cpl;
	}

	@Override
	public void setSizeBillingGroup(PersistentObject parent, GenericPrice gp) throws ServerArchipelException {

		// Only rent, sales and replacement prices carry a size billing group, so every other price
		// type is left unchanged.
		if(!(gp instanceof CustomerRentPrice) 
				&& !(gp instanceof CustomerSalesPrice)
				&& !(gp instanceof CustomerReplacementPrice))
			return;

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(((ProductListPerCustomer) parent).getCustomer().getID());

		if(hasChargeSpecialSize()  &&  customerUsesSPecialPrices) {

			// The size code "*" means the price covers all sizes, so it gets the standard billing
			// group. A specific size gets the default billing group for its product and size.
			if("*".equals(((ProductListPerCustomer) parent).getSizeDefinition().getCode())) { 
				SizeBillingGroup standardSizeBillingGroup = pdSizeBillingGroup.getStandardSizeBillingGroup();
				setBillingGroupsForSpecialPrices(gp, standardSizeBillingGroup);

			} else {
				setBillingGroupsForSpecialPrices(gp,
						productService.getDefaultSizeBillingGroupForProductSize(
								((ProductListPerCustomer) parent).getProduct().getID(), 
								((ProductListPerCustomer) parent).getSizeDefinition().getID()));
			}
		}
	}

	private void setBillingGroupsForSpecialPrices(GenericPrice gp,
			SizeBillingGroup standardSizeBillingGroup) {
		if (gp instanceof CustomerRentPrice)
			((CustomerRentPrice) gp).setSizeBillingGroup(standardSizeBillingGroup);
		if (gp instanceof CustomerSalesPrice)
			((CustomerSalesPrice) gp).setSizeBillingGroup(standardSizeBillingGroup);
		if (gp instanceof CustomerReplacementPrice)
			((CustomerReplacementPrice) gp).setSizeBillingGroup(standardSizeBillingGroup);
	}

	@Override
	public void createSpecialCustomerRentPrices(ProductListPerCustomer plpc, CustomerRentPrice customerRentPrice) throws ServerArchipelException {

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());

		// Copies are made only for an all-sizes ("*") rent price, when special-size charging is
		// on, the customer uses surcharge pricing, and the options cover rent prices.
		if(hasChargeSpecialSize()  &&  "*".equals(plpc.getSizeDefinition().getCode())  &&  customerUsesSPecialPrices
				&& PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions())) {

			ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(plpc.getProduct().getID());
			ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

			for(SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
				CustomerRentPrice customerRentPriceCopy = (CustomerRentPrice) customerRentPrice.makeCopy();
				customerRentPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
				double price = customerRentPriceCopy.getPrice();
				// Each copy is the base price raised by its billing group's surcharge percentage.
				// For example, a base of 20.00 with a 15% surcharge gives 20.00 * 115 / 100 =
				// 23.00, and with 0% the price stays the same. There is one copy per size billing
				// group of the product's group.
				customerRentPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100);
				pdCustomerRentPrice.create(customerRentPriceCopy);
			}
		}
	}

	@Override
	public void createSpecialCustomerSalesPrices(ProductListPerCustomer plpc, CustomerSalesPrice customerSalesPrice) throws ServerArchipelException {

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());

		// These are the same conditions and the same surcharge copies as for rent prices, applied
		// to sales prices when the options cover sales.
		if(hasChargeSpecialSize()  &&  "*".equals(plpc.getSizeDefinition().getCode())  &&  customerUsesSPecialPrices
				&& PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSSSizeSpecialChargeOptions())) {

			ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(plpc.getProduct().getID());
			ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

			for(SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
				CustomerSalesPrice customerSalesPriceCopy = (CustomerSalesPrice) customerSalesPrice.makeCopy();
				customerSalesPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
				double price = customerSalesPriceCopy.getPrice();
				customerSalesPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100);
				pdCustomerSalesPrice.create(customerSalesPriceCopy);
			}
		}
	}

	@Override
	public void createSpecialCustomerReplacementPrices(ProductListPerCustomer plpc, CustomerReplacementPrice customerReplacementPrice) throws ServerArchipelException {

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());

		// These are the same conditions and the same surcharge copies as for rent prices, applied
		// to replacement prices when the options cover replacement.
		if(hasChargeSpecialSize()  &&  "*".equals(plpc.getSizeDefinition().getCode())  &&  customerUsesSPecialPrices
				&& PriceTypeBySSChargeSpecialSize
				.isForReplacementPrice(getSSSizeSpecialChargeOptions())) {

			ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(plpc.getProduct().getID());
			ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

			for(SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
				CustomerReplacementPrice customerReplacementPriceCopy = (CustomerReplacementPrice) customerReplacementPrice.makeCopy();
				customerReplacementPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
				double price = customerReplacementPriceCopy.getPrice();
				customerReplacementPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100);
				pdCustomerReplacementPrice.create(customerReplacementPriceCopy);
			}
		}
	}

	@Override
	public void saveAllCustomerDiscounts(int priceType, PersistentObject parent, ArrayList discounts) throws ServerArchipelException {


		if ((discounts == null) || discounts.isEmpty())
			return;

		// Unlike saving prices, this delegate is used without a null check, so a discount type
		// with no delegate throws a NullPointerException on the first flagged discount.
		IPersistenceDelegate pd = getDiscountPDForType(priceType);

		GenericDiscount gp = null;

		Iterator it = discounts.iterator();

		while (it.hasNext()) {
			gp = (GenericDiscount) it.next();
			if ((Object) gp instanceof CustomerRentDiscount)
				((CustomerRentDiscount) (Object) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if ((Object) gp instanceof CustomerWashDiscount)
				((CustomerWashDiscount) (Object) gp).setProductListPerCustomer((ProductListPerCustomer) parent);

			// 'I' creates, 'U' stores and 'D' removes. Any other flag leaves the discount
			// unchanged.
			switch (gp.getDbFlag()) {
			case 'I':
				pd.create(gp);
				break;
			case 'U':
				pd.store(gp);
				break;
			case 'D':
				pd.remove(gp.getID());
			}

		}

	}


    // //////////////////////////////////////////////////////
    @Override
    public ArrayList getAllCustomerPrices(int priceType, PersistentObject parent) throws ServerArchipelException {
        // Price types that do not apply to the parent give null, not an empty list, and so do
        // types that no case handles.
        if (!isPriceApplicable(priceType, parent)) {
            return null;
        }
        switch (priceType) {
        case 1:
            return getAllCustomerWashPriceDiscounts((ProductListPerCustomer) parent, true);
        case 2:
            ProductListPerCustomer plpc = (ProductListPerCustomer) parent;
            // Rent types 2 and 4 are priced per changes per week and type 8 per invoice frequency;
            // every other rent type uses the ordinary rent price and discount rows.
            if ((plpc.getRentType(hasUnderUse()) == 2) || (plpc.getRentType(hasUnderUse()) == 4)) {
                return getAllCustomerChangesPerWeekPrices((ProductListPerCustomer) parent);
            } else if (plpc.getRentType(hasUnderUse()) == 8) {
                return getAllCustomerInvoiceFrequencyPrices((ProductListPerCustomer) parent);
            }
            return getAllCustomerRentPriceDiscounts((ProductListPerCustomer) parent, true);
        case 3:
            return getAllCustomerReplacementSalesPrice((ProductListPerCustomer) parent, true);
        case 4:
            // A contract emblem line linked to a type 4 general price list takes its sales prices
            // from the first list returned; otherwise it falls back to the customer sales prices
            // below.
            if (parent instanceof ContractEmbTempLine) {
                // check if it has link to artikls-preis
                long contractID = ((ContractEmbTempLine) parent).getContractEmbTemp().getContractID();
                ArrayList<GeneralPriceList> generalpriceLists = pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, 4);
                if (generalpriceLists != null && generalpriceLists.size() > 0) {
                    return getAllGeneralEmblemSalesPrices(generalpriceLists.get(0), (ContractEmbTempLine)parent, null);
                }
            }
            if(parent instanceof EmblemTemplateLine) {
                //customers
                return getAllCustomerSalesPrice((EmblemTemplateLine) parent);
            }
            // Anything that is neither a contract emblem line with a general list nor an emblem
            // template line must be a ProductListPerCustomer, or this cast throws.
            return getAllCustomerReplacementSalesPrice((ProductListPerCustomer) parent, false);
        case 5:
            return getAllCustomerWeighPriceDiscounts((WeighingCategoryPerCustomer) parent, true);
        case 7:
            if (parent instanceof ContractEmbTempLine) {
                // Only product-bound contract emblem lines use a general type 7 list, and they
                // return null when none exists; lines without a product keep their own contract
                // prices.
                if (((ContractEmbTempLine) parent).getProduct() != null) {
                    long contractID = ((ContractEmbTempLine) parent).getContractEmbTemp().getContractID();
                    ArrayList<GeneralPriceList> generalpriceLists = pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, 7);
                    if (generalpriceLists != null && generalpriceLists.size() > 0) {
                        return getAllGeneralEmblemPrices(generalpriceLists.get(0),
                                                         (ContractEmbTempLine) parent,
                                                         null);
                    }
                    return null;
                } else {
                    return getAllContractEmbTempLinePrices((ContractEmbTempLine) parent);
                }
            }
            return getAllCustomerEmblemPrices((EmblemTemplateLine) parent);
        case 8:
            // A contract emblem template keeps its own prices; any other parent must be an
            // EmblemTemplate.
            if (parent instanceof ContractEmbTemp) {
                return getAllContractEmbTempPrices((ContractEmbTemp) parent);
            }
            return getAllCustomerEmblemTemplatePrices((EmblemTemplate) parent);
        case 9:
            return getAllInsurancePrices(parent);
        case 10:
            return getAllCustomerSpecialChargePrices((CustomerSpecialCharge) parent);
        case 104:
            return getAllCustomerLoanPrices((ProductListPerCustomer) parent);
        case 105:
            // Types 105 and 1000 both read wash prices, filtered by sub-type 5 and 3 respectively.
            return getAllCustomerWashPricesType((ProductListPerCustomer) parent, 5);
        case 106:
            return getAllCustomerResidentialRentPrices((ResidentialRent) parent);
        case 108:
            return getAllCustomerMinResValueAmounts((ProductListPerCustomer) parent);
        case 1000:
            return getAllCustomerWashPricesType((ProductListPerCustomer) parent, 3);
        }
        return null;
    }

    @Override
    public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parent, int priceComponent) throws ServerArchipelException {
        return pdCustomerBgProtectionPrice.getAllCustomerBgProtectionPrices((ProductListPerCustomer) parent, priceComponent);
    }

    private ArrayList getAllInsurancePrices(PersistentObject parent) throws ServerArchipelException {
        // The checks run in a fixed order, so when several insurance products are enabled, image
        // care wins over easy care and easy care over the per-product insurance price.
        // getPricePDForType uses the same order, so reads and deletes hit the same table.
        if (hasImageCare()) {
            return pdCustomerImageCarePrice.getAllCustomerImageCarePrices((ProductListPerCustomer) parent);
        }
        if (hasEasyCare()) {
            return pdCustomerEasyCarePrice.getAllCustomerEasyCarePrices((ProductListPerCustomer) parent);
        }
        if (hasCustomerInsurancePriceProduct()) {
            return pdPLPCInsurancePrice.getAllPLPCInsurancePrices((ProductListPerCustomer) parent);
        }
        return null;
    }

    @Override
    public ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parent) throws ServerArchipelException {
        if (!isPriceApplicable(priceType, parent)) {
            return null;
        }
        switch (priceType) {
        case 1:
            return getAllCustomerWashPriceDiscounts((ProductListPerCustomer) parent, false);
        case 2:
            return getAllCustomerRentPriceDiscounts((ProductListPerCustomer) parent, false);
        case 5:
            return getAllCustomerWeighPriceDiscounts((WeighingCategoryPerCustomer) parent, false);
        }
        return null;
    }

    @Override
    public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
        // The price class decides over the type: general emblem, general sales and contract
        // template prices are removed through their own delegate whatever priceType says.
        IPersistenceDelegate<? extends GenericPrice> pd = getPricePDForType(priceType);
        if (price instanceof GeneralEmblemPrice) {
            pd = pdGeneralEmblemPrice;
        }
        if (price instanceof GeneralSalesPrice) {
            pd = pdGeneralSalesPrice;
        }
        if (price instanceof ContractEmbTempPrice) {
            pd = pdContractEmbTempPrice;
        }
        if (price instanceof ContractEmbTempLinePrice) {
            pd = pdContractEmbTempLinePrice;
        }
        // A type with no delegate, for example an unknown number, deletes nothing and raises no
        // error.
        if (pd != null) {
            pd.remove(price.getID());
        }
    }

    @Override
    public void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException {
        IPersistenceDelegate pd = getDiscountPDForType(priceType);
        // Only types 1, 2 and 5 have a discount delegate; any other type leaves pd null and the
        // remove call throws a NullPointerException.
        pd.remove(discount.getID());
    }

    @Override
    public Hashtable getSpecificPriceListPriorities(long customerID, Date date) throws ServerArchipelException {
        return getSpecificListPriorities(customerID, date, true);
    }

    @Override
    public Hashtable getSpecificDiscountListPriorities(long customerID, Date date) throws ServerArchipelException {
        return getSpecificListPriorities(customerID, date, false);
    }

    @Override
    public double findCustomerProductPrice(long customerID, long productID, Date date) throws ServerArchipelException {
        // Looks up the first finishing method of the product for the customer on the date; -1
        // means the customer does not carry the product.
        long finishingMethodID = pdProductListPerCustomer.getFirstFinishingMethodForProduct(customerID, productID, date, 3, true);
        if (finishingMethodID == -1) {
            // -999.0 is the "no price" marker for callers, both for a missing product and for a
            // missing rent price, and is never a real price here.
            return -999.0d;
        }
        // Builds a transient per-customer line only as a search key for a type 2 rent price, using
        // the special size, billing method 1 and no changes per week.
        ProductListPerCustomer plpc = new ProductListPerCustomer();
        plpc.setCustomer(new Customer(customerID));
        plpc.setProduct(new Product(productID));
        plpc.setSizeDefinition(new SizeDefinition(getSpecialSizeStarID()));
        plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
        plpc.setBillingMethod(1);
        plpc.setChangesPerWeek(false);
        GenericPrice gp = findPrice(2, plpc, date);
        if (gp == null) {
            return -999.0d;
        }
        return gp.getPrice();
    }

    private Hashtable getSpecificListPriorities(long customerID, Date date, boolean price) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Hashtable hashtable = null;
        String text = price ? "PRICE" : "DISCOUNT";
        try {
            // Only customer-specific lists are counted: rows linked to a general list are filtered
            // out by the nvl check, and only lists active on the date qualify.
            String sqlStatement = "select distinct PRICETYPE, PRIORITY from " + text + "LISTPERCUSTOMER where CUSTOMER_ID = ? "
                    + "and nvl(GENERAL" + text + "LIST_ID, 0) = 0 " + "and DATEACTIVE <= ? and DATEINACTIVE >= ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            stmt.setDate(3, date);
            rs = stmt.executeQuery();
            hashtable = new Hashtable();
            while (rs.next()) {
                // Maps price type to priority; when one type has several distinct priorities, the
                // last row read overwrites the earlier ones.
                hashtable.put(rs.getInt(1), rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error the table may be null or only partly filled, so callers must handle both.
            return hashtable;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return hashtable;
    }

    // ///////////////////////////////////
    private IPersistenceDelegate<? extends GenericPrice> getPricePDForType(int priceType) {
        switch (priceType) {
        case 1:
        case 100:
        case 105:
            return pdCustomerWashPrice;
        case 2:
        case 104:
            return pdCustomerRentPrice;
        case 3:
            return pdCustomerReplacementPrice;
        case 4:
            return pdCustomerSalesPrice;
        case 5:
            return pdCustomerWeightPrice;
        case 7:
            return pdEmblemTemplateLinePrice;
        case 8:
            return pdEmblemTemplatePrice;
        case 9:
            if (hasImageCare()) {
                return pdCustomerImageCarePrice;
            }
            if (hasEasyCare()) {
                return pdCustomerEasyCarePrice;
            }
            if (hasCustomerInsurancePriceProduct()) {
                return pdPLPCInsurancePrice;
            }
            // Budget protection is checked only here; getAllInsurancePrices never returns budget
            // protection prices, which are read through getAllBudgetProtectionCustomerPrices
            // instead.
            if (hasBudgetProtection()) {
                return pdCustomerBgProtectionPrice;
            }
            // no insurance product: falls through to the special charge delegate
        case 10:
            return pdCustomerSpecialChargePrice;
        case 106:
            return pdCustomerResidentialRentPrice;
        case 108:
            return pdCustomerMinResValueAmount;
        }
        return null;
    }

    private IPersistenceDelegate getDiscountPDForType(int priceType) {
        switch (priceType) {
        case 1:
            return pdCustomerWashDiscount;
        case 2:
            return pdCustomerRentDiscount;
        case 5:
            return pdCustomerWeightDiscount;
        }
        return null;
    }

    // ///////////////////////////////////////////
    @Override
    public ArrayList getAllActivePriceLists(Customer customer, int priceType, Date date, boolean price) throws ServerArchipelException {
        if (customer == null) {
            return null;
        }
        // Type 100 shares the wash price lists of type 1, matching getPricePDForType, which maps
        // 100 to the wash delegate.
        if (priceType == 100) {
            priceType = 1;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;
        String text = price ? "PRICE" : "DISCOUNT";
        try {
            sqlStatement = "select " + text + "LISTPERCUSTOMER_ID, PRIORITY, DATEACTIVE, DATEINACTIVE, GENERAL" + text + "LIST_ID from " + text + "LISTPERCUSTOMER "
                    + "where CUSTOMER_ID = ? and PRICETYPE = ? and DATEACTIVE <= ? and DATEINACTIVE >= ? order by PRIORITY asc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customer.getID());
            stmt.setInt(2, priceType);
            // inactive customer lists can't be used for prices
            stmt.setDate(3, date);
            stmt.setDate(4, date);
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint and can be 0; it only sets the starting capacity,
            // never limits the rows read.
            resultArrayList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                if (price) {
                    PriceListPerCustomer priceList = new PriceListPerCustomer(rs.getLong(1), (short) priceType, rs.getShort(2), rs.getDate(3), rs.getDate(4), customer);
                    long generalListID = rs.getLong(5);
                    // Price lists treat a general list ID of 0 as "no general list", but discount
                    // lists below only test for SQL null, so a 0 there still triggers a general
                    // list lookup.
                    if (!rs.wasNull() && (generalListID > 0)) {
                        priceList.setGeneralPriceList(new GeneralPriceList(generalListID));
                        // A linked general list has to be loaded before isActive can be tested; a
                        // customer list that points to an inactive general list is left out of the
                        // result.
                        pdGeneralPriceList.loadInfo(priceList.getGeneralPriceList());
                        // inactive generalPriceList is not counted
                        if (priceList.getGeneralPriceList().isActive()) {
                            resultArrayList.add(priceList);
                        }
                    } else {
                        resultArrayList.add(priceList);
                    }
                } else {
                    DiscountListPerCustomer discountList = new DiscountListPerCustomer(rs.getLong(1),
                                                                                       (short) priceType,
                                                                                       rs.getShort(2),
                                                                                       rs.getDate(3),
                                                                                       rs.getDate(4),
                                                                                       customer);
                    long generalListID = rs.getLong(5);
                    if (!rs.wasNull()) {
                        discountList.setGeneralDiscountList(new GeneralDiscountList(generalListID));
                        pdGeneralDiscountList.loadInfo(discountList.getGeneralDiscountList());
                        // inactive generalDiscountList is not counted
                        if (discountList.getGeneralDiscountList().isActive()) {
                            resultArrayList.add(discountList);
                        }
                    } else {
                        resultArrayList.add(discountList);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Rows read before the failure are still returned, so a partial list can reach the
            // caller.
            return resultArrayList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }

    // ///////////////////////////////////////////////////
    private ArrayList findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, Date endDate)
            throws ServerArchipelException {
        // Delegates with searchPriorTo set to true.
        return findCustomerWeightPriceDiscount(weighCategPerCustomer, date, price, true, endDate);
    }

    /**
     * Returns the weight price or weight discount for a specific weighing category.
     */
    private PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price)
            throws ServerArchipelException {
        return findCustomerWeightPriceDiscount(weighCategPerCustomer, date, price, true);
    }

    private PreparedStatement selectCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo,
            boolean soil) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        String text = price ? "PRICE" : "DISCOUNT";
        try {
            // ratification columns are only selected when price ratification is enabled
            String sqlStatement = "select CUSTOMERWEIGHT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n"
                    + (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "")
                    + "from CUSTOMERWEIGHT" + text + " where WEIGHINGCATEGPERCUSTOMER_ID = ? ";
            if (searchPriorTo) {
                sqlStatement += "and STARTDATE <= ? ";
            }
            sqlStatement += "and SOIL = ? ";
            // Newest start date first, so the caller that reads only the first row gets the price
            // in force on the date (or the latest one overall when searchPriorTo is false).
            sqlStatement += "order by STARTDATE desc ";
            stmt = con.prepareStatement(sqlStatement);
            // Parameter indexes are counted so the optional STARTDATE bind does not shift the SOIL
            // bind; with searchPriorTo false SOIL is parameter 2, otherwise 3.
            int i = 1;
            stmt.setLong(i++, weighCategPerCustomer.getID());
            if (searchPriorTo) {
                stmt.setDate(i++, date);
            }
            stmt.setString(i++, soil ? "Y" : "N");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On a failure the caller gets null and its executeQuery call then throws, which its
            // own catch turns into a null result.
            return null;
        }
        return stmt;
    }

    @Override
    public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo)
            throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // invoice methods 2 and 4 are priced on soil weight
        boolean soil = (weighCategPerCustomer.getInvoiceMethod() == 2) || (weighCategPerCustomer.getInvoiceMethod() == 4);
        try {
            stmt = selectCustomerWeightPriceDiscount(weighCategPerCustomer, date, price, searchPriorTo, soil);
            rs = stmt.executeQuery();
            // No row for the category and date gives null, not a zero price.
            if (!rs.next()) {
                return null;
            }
            PersistentObject po = null;
            if (price) {
                // The ten-argument constructor reads columns 8 to 10, which the select only
                // contains when hasPriceRatification() is true, so both checks must read the same
                // setting or the result set lookup fails.
                if (hasPriceRatification()) {
                    po = new CustomerWeightPrice(rs.getLong(1),
                                                 rs.getDouble(2),
                                                 rs.getDate(3),
                                                 weighCategPerCustomer,
                                                 soil,
                                                 rs.getLong(6),
                                                 rs.getTimestamp(7),
                                                 rs.getDate(8),
                                                 rs.getLong(9),
                                                 rs.getTimestamp(10));
                } else {
                    po = new CustomerWeightPrice(rs.getLong(1),
                                                 rs.getDouble(2),
                                                 rs.getDate(3),
                                                 weighCategPerCustomer,
                                                 soil,
                                                 rs.getLong(6),
                                                 rs.getTimestamp(7));
                }
            } else {
                if (hasPriceRatification()) {
                    po = new CustomerWeightDiscount(rs.getLong(1),
                                                    rs.getDouble(2),
                                                    rs.getDate(3),
                                                    weighCategPerCustomer,
                                                    soil,
                                                    rs.getLong(6),
                                                    rs.getTimestamp(7),
                                                    rs.getDate(8),
                                                    rs.getLong(9),
                                                    rs.getTimestamp(10));
                } else {
                    po = new CustomerWeightDiscount(rs.getLong(1),
                                                    rs.getDouble(2),
                                                    rs.getDate(3),
                                                    weighCategPerCustomer,
                                                    soil,
                                                    rs.getLong(6),
                                                    rs.getTimestamp(7));
                }
            }
            // Columns 4 and 5 always exist whatever the ratification setting, because the optional
            // ratification columns are appended after CREATIONTIMESTAMP and start at index 8.
            po.setSystemUserID(rs.getLong(4));
            po.setTimestamp(rs.getTimestamp(5));
            return po;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Any SQL or mapping failure is passed to the exception handler and reported as "no
            // price" with null.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


	@SuppressWarnings("resource")
	public ArrayList findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo, Date endDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// Invoice methods 2 and 4 select the SOIL = 'Y' rows; every other method reads the 'N'
		// rows.
		boolean soil = weighCategPerCustomer.getInvoiceMethod() == 2 || weighCategPerCustomer.getInvoiceMethod() == 4;
		try {
			// The query is bounded by endDate, not by date; date only decides where the loop
			// stops.
			stmt = selectCustomerWeightPriceDiscount(weighCategPerCustomer, endDate, price, searchPriorTo, soil);
			rs = stmt.executeQuery();
			PersistentObject po = null;
			ArrayList result = new ArrayList();
			boolean found = false;
			Date dt = null;
			// Rows arrive newest start date first. For prices, every row starting on or after date
			// is kept, plus the first one starting before it, which was in force on date. For
			// discounts only the newest row is kept. Example: start dates 1 Mar, 1 Feb and 1 Jan
			// with date 15 Feb keep 1 Mar and 1 Feb.
			while (rs.next() && !found) {
				dt = rs.getDate(3);
				if (price) {
					if (hasPriceRatification()) {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7));
					}
					// A strict "< 0" keeps a row starting exactly on date and goes on to the next,
					// older row as well.
					if (ABSUtil.compareSQLDates(dt, date) < 0) {
						found = true;
					}
				} else {
					// Setting found before the row is added still adds this row, because the loop
					// condition is only checked on the next pass.
					found = true;
					if (hasPriceRatification()) {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7));
					}
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
			}
			// An empty list means no row matched; it is not an error.
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns instead of throwing.
		return null;
	}

	/**
	 * Same as findGeneralWeightPriceDiscount, searching only entries starting
	 * on or before date.
	 */
	private PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price) throws ServerArchipelException {
		// With searchPriorTo true, the newest row starting on or before date is returned.
		return findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, date, price, true);
	}

	/**
	 * Same as findGeneralWeightPriceDiscount with an endDate, returning the
	 * entries of all start dates.
	 */
	private ArrayList findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, Date endDate) throws ServerArchipelException {
		// With searchPriorTo false, date only marks where the loop in the endDate variant stops.
		return findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, date, price, false, endDate);
	}

	private PreparedStatement selectGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo, boolean soil) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;		
		String text = price ? "PRICE" : "DISCOUNT";
		try {
			// The table and column names come from text, so the GENERALWEIGHTPRICE and
			// GENERALWEIGHTDISCOUNT tables need the same column layout.
			String sqlStatement = "select GENERALWEIGHT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from GENERALWEIGHT" + text 
									+ " where GENERAL" + text + "LIST_ID = ? and WEIGHINGCATEGORY_ID = ? and SOIL = ? ";
			if (searchPriorTo) {
				sqlStatement += "and STARTDATE <= ? "; 
			}
			// Newest first, so callers that read one row get the latest start date.
			sqlStatement += "order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			
			// The bind order must follow the placeholder order, with the optional date last.
			int index = 1;
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, weighCategPerCust.getWeighingCategory().getID());
			stmt.setString(index++ , soil ? "Y" : "N");
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	public PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo) 
		throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean soil = weighCategPerCust.getInvoiceMethod() == 2 || weighCategPerCust.getInvoiceMethod() == 4;
		try {
			stmt = selectGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, date, price, searchPriorTo, soil);
			
			rs = stmt.executeQuery();
			// Only the first row is used: the newest start date that passes the filter.
			if (!rs.next()) {
				return null;
			} else {
				PersistentObject po = null;
				if (price) {
					po = new GeneralWeightPrice(rs.getLong(1), rs.getDouble(2), rs.getDate(3), weighCategPerCust.getWeighingCategory(), soil, (GeneralPriceList)priceDiscountList);
				} else {
					po = new GeneralWeightDiscount(rs.getLong(1), rs.getDouble(2), rs.getDate(3), weighCategPerCust.getWeighingCategory(), soil, (GeneralDiscountList)priceDiscountList);
				}			
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				return po;	
			}					
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@SuppressWarnings("resource")
	public ArrayList findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo, Date endDate) 
		throws ServerArchipelException {		
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean soil = weighCategPerCust.getInvoiceMethod() == 2 || weighCategPerCust.getInvoiceMethod() == 4;
		try {		
			// endDate is passed as the bound date, so with searchPriorTo the rows start on or
			// before endDate, and date only stops the loop.
			stmt = selectGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, endDate, price, searchPriorTo, soil);
			rs = stmt.executeQuery();
			PersistentObject po = null;
			ArrayList result = new ArrayList();
			boolean found = false;
			Date dt = null;
			// Same stop rule as the customer variant. Prices run back to the first row starting
			// before date, and discounts take only the newest row.
			while (rs.next() && !found) {
				dt = rs.getDate(3);
				if (price) {					
					po = new GeneralWeightPrice(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCust.getWeighingCategory(), soil, (GeneralPriceList)priceDiscountList);
					if (ABSUtil.compareSQLDates(dt, date) < 0) {
						found = true;
					}
				} else {
					found = true;
					po = new GeneralWeightDiscount(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCust.getWeighingCategory(), soil, (GeneralDiscountList)priceDiscountList);
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
			}
			return result;				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private ArrayList getAllCustomerWeighPriceDiscounts(WeighingCategoryPerCustomer wCatPerCust, boolean price) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String text = price ? "PRICE" : "DISCOUNT";
		boolean soil = wCatPerCust.getInvoiceMethod() == 2 || wCatPerCust.getInvoiceMethod() == 4;
		try { 
			// The query has no ORDER BY, so rows come back in the order the database returns them.
			// Columns 8 to 10 exist only when ratification is on.
			String sqlStatement = "select CUSTOMERWEIGHT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP ".concat(" , CREATIONUSER_ID \n") 
									.concat(" , CREATIONTIMESTAMP \n") 
									.concat(	hasPriceRatification()
											? (" , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP ") 
											: "")
											
									+ "from CUSTOMERWEIGHT" + text + " where WEIGHINGCATEGPERCUSTOMER_ID = ? and SOIL = ? ";
					  
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, wCatPerCust.getID());
			stmt.setString(index++ , soil ? "Y" : "N");
			
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PersistentObject po = null;
				if (price) {
					if (hasPriceRatification()) {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7));
					}
				} else {
					if (hasPriceRatification()) {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7));
					}
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null is returned if the handler returns after an exception.
		return al;
	}

	@SuppressWarnings("rawtypes")
	private PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, int priceType) throws ServerArchipelException {
		// Defaults: search only on or before date and also try the wildcard size and finishing
		// method.
		return findCustomerWashPriceDiscount(plpc, date, price, true, true, priceType);
	}

	/**
	 * Same as findCustomerWashPriceDiscount with an endDate.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, int priceType, Date endDate) throws ServerArchipelException {
		return findCustomerWashPriceDiscount(plpc, date, price, true, true, priceType, endDate);
	}

	private PreparedStatement selectCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, int priceType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		String text = price ? "PRICE" : "DISCOUNT";
		try {
			// The constant in column 8 ranks each UNION branch: 1 is the exact size and finishing
			// method, 2 is any size, 3 is any finishing method, and 4 is both. The prio subquery
			// adds a second customer placeholder to each branch.
			String sqlStatement = "select CWP.CUSTOMERWASH" + text + "_ID, CWP." + text + ", CWP.STARTDATE, CWP.SYSTEMUSER_ID, CWP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 1 "
					+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
					+ " and plc.generalpricelist_id is null) prio from CUSTOMERWASH"
					+ text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " + "and PLPC.CUSTOMER_ID = ? "
					+ "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " + "and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
			if (searchPriorTo) {
				sqlStatement += "and CWP.STARTDATE <= ? ";
			}
			// Only price tables are filtered on PRICETYPE. Discounts bind no price type.
			if (price) {
				sqlStatement += "and CWP.PRICETYPE = ? ";
			}
			if (searchAny) {
				// search for any size, any finishing method, or both
				sqlStatement += " UNION ALL ";
				sqlStatement += "select CWP.CUSTOMERWASH" + text + "_ID, " + "CWP." + text + ", " + "CWP.STARTDATE, " + "CWP.SYSTEMUSER_ID, " + "CWP.TIMESTAMP, " + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 2 "
						+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
						+ " and plc.generalpricelist_id is null) prio from " + "CUSTOMERWASH" + text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
						+ "and PLPC.CUSTOMER_ID = ? " + "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " +
						"and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
				if (searchPriorTo) {
					sqlStatement += "and CWP.STARTDATE <= ? ";
				}
				if (price) {
					sqlStatement += "and CWP.PRICETYPE = ? ";
				}
				sqlStatement += " UNION ALL ";
				sqlStatement += "select CWP.CUSTOMERWASH" + text + "_ID, " + "CWP." + text + ", " + "CWP.STARTDATE, " + "CWP.SYSTEMUSER_ID, " + "CWP.TIMESTAMP, " + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 3 "
						+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
						+ " and plc.generalpricelist_id is null) prio from CUSTOMERWASH" + text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
						+ "and PLPC.CUSTOMER_ID = ? " + "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " + "and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
				if (searchPriorTo) {
					sqlStatement += "and CWP.STARTDATE <= ? ";
				}
				if (price) {
					sqlStatement += "and CWP.PRICETYPE = ? ";
				}
				sqlStatement += " UNION ALL ";
				sqlStatement += "select CWP.CUSTOMERWASH" + text + "_ID, " + "CWP." + text + ", " + "CWP.STARTDATE, " + "CWP.SYSTEMUSER_ID, " + "CWP.TIMESTAMP, " + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 4 "
						+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
						+ " and plc.generalpricelist_id is null) prio from CUSTOMERWASH" + text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
						+ "and PLPC.CUSTOMER_ID = ? " + "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " + "and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
				if (searchPriorTo) {
					sqlStatement += "and CWP.STARTDATE <= ? ";
				}
				if (price) {
					sqlStatement += "and CWP.PRICETYPE = ? ";
				}
				// The order is by rank and then newest start date, so the first row is the most
				// specific match that is also the latest.
				sqlStatement += " order by 8 asc, 3 desc";
			} else {
				// Without the wildcard branches, only the exact match is searched, newest first.
				sqlStatement += " order by CWP.STARTDATE desc";
			}
			// Every bind below must follow the placeholder order above: subquery customer,
			// customer, product, size, finishing method, optional ID, optional date, optional
			// price type. Each branch repeats this order.
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, plpc.getCustomerID());
			stmt.setLong(index++, plpc.getCustomerID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
			stmt.setLong(index++, plpc.getFinishingMethod().getID());
			if (plpc.getID() > 0)
				stmt.setLong(index++, plpc.getID());
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			if (price) {
				stmt.setInt(index++, priceType);
			}
			if (searchAny) {
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getProduct().getID());
				// Branch 2 binds the wildcard size in place of the real one.
				stmt.setLong(index++, getSpecialSizeStarID());
				stmt.setLong(index++, plpc.getFinishingMethod().getID());
				if (plpc.getID() > 0)
					stmt.setLong(index++, plpc.getID());
				if (searchPriorTo) {
					stmt.setDate(index++, date);
				}
				if (price) {
					stmt.setInt(index++, priceType);
				}
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getProduct().getID());
				stmt.setLong(index++, plpc.getSizeDefinition().getID());
				// Branch 3 binds the wildcard finishing method.
				stmt.setLong(index++, getSpecialFinishingMethodID());
				if (plpc.getID() > 0)
					stmt.setLong(index++, plpc.getID());
				if (searchPriorTo) {
					stmt.setDate(index++, date);
				}
				if (price) {
					stmt.setInt(index++, priceType);
				}
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getProduct().getID());
				// Branch 4 binds both wildcards.
				stmt.setLong(index++, getSpecialSizeStarID());
				stmt.setLong(index++, getSpecialFinishingMethodID());
				if (plpc.getID() > 0)
					stmt.setLong(index++, plpc.getID());
				if (searchPriorTo) {
					stmt.setDate(index++, date);
				}
				if (price) {
					stmt.setInt(index++, priceType);
				}
			}

			return stmt;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, int priceType) throws ServerArchipelException {
		// The trailing false picks the overload that returns one object rather than a list.
		return findCustomerWashPriceDiscount(plpc, date, price, searchPriorTo, searchAny, priceType, false);
	}


    @Override
    public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, 
														  Date date, 
														  boolean price,
                                                          boolean searchPriorTo,
														  boolean searchAny,
														  int priceType,
														  boolean exactMatchPLPC) throws ServerArchipelException {
		
		
        
        // Price type 5 bypasses the COG check entirely; for other types a price lookup is skipped
        // when washes are charged only for COG (1) and billing method is not 1, unless COG prices
        // are kept separate.
        if(priceType != 5){
			if (!washCOGPriceSeparate) {
				if(price && plpc.getChargeWashesOnlyForCOG() == 1 && plpc.getBillingMethod() != 1) {
					return null;
				}
			}
		} 
		
		
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerWashPriceDiscount(plpc, date, price, searchPriorTo, searchAny, priceType);
			rs = stmt.executeQuery();
			PersistentObject po = null;
            
            long plpcID;
			// Rows are assumed ordered by the select with the best candidate first; only the first
			// row that passes the exact-match filter is returned.
			while (rs.next()) {
                plpcID = rs.getLong(6);
                // With exactMatchPLPC set, rows belonging to another product list per customer are
                // skipped instead of being used as a fallback.
                if(exactMatchPLPC && plpcID != plpc.getID()){
                    continue;
                }
				if (price) {
					po = new CustomerWashPrice(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  (plpcID == plpc.getID()? 
                                            plpc:
                                            new ProductListPerCustomer(plpcID)));
					((CustomerWashPrice) po).setPriceType(priceType);
                    ((CustomerWashPrice) po).setPriority(rs.getInt(9));
				} else {
					po = new CustomerWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  (plpcID == plpc.getID()? 
                                            plpc:
                                            new ProductListPerCustomer(plpcID)));
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				return po;
			}
			// Null means no matching row, the COG rule blocked the lookup, or an error was already
			// handled above.
			return null;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
    }

	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, 
                                                  Date date, boolean price, boolean searchPriorTo, 
                                                  boolean searchAny, int priceType, Date endDate) throws ServerArchipelException {
        // Unlike the single-result overload this uses isCOGEnabled and has no washCOGPriceSeparate
        // or price-type-5 exception.
        if (price && plpc.isCOGEnabled(hasSsCogEnabled()) && plpc.getBillingMethod() != 1) {
            return null;
        }
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            // The query is bounded by endDate, so rows run from endDate backwards; collection
            // continues until the first price that starts before date, which is included as the
            // one in force at the period start.
            stmt = selectCustomerWashPriceDiscount(plpc, endDate, price, searchPriorTo, searchAny, priceType);
            rs = stmt.executeQuery();

            PersistentObject po = null;
            long plpcID = 0;
            ArrayList result = new ArrayList();
            boolean found = false;
            Date dt = null;
			Date inactivateDateOfThePlpc = null;
            // A discount stops the loop after the first row, so the list then holds at most one
            // entry.
            while (rs.next() && !found) {
                plpcID = rs.getLong(6);
                dt = rs.getDate(3);
				inactivateDateOfThePlpc = rs.getDate(7);
                if (price) {
                    po = new CustomerWashPrice(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            (plpcID == plpc.getID()
                            ? plpc
                            : new ProductListPerCustomer(plpcID)));
                    ((CustomerWashPrice) po).setPriceType(priceType);
                    
                    // Example: date 2024-03-01, rows starting 2024-05-01, 2024-04-01, 2024-02-01
                    // give three entries; the third ends the loop.
                    if(ABSUtil.compareSQLDates(dt, date) < 0){
                        found =  true;
                    }
					((CustomerWashPrice) po).setEndDate(inactivateDateOfThePlpc);
                } else {
                    found =  true;
                    po = new CustomerWashDiscount(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            (plpcID == plpc.getID()
                            ? plpc
                            : new ProductListPerCustomer(plpcID)));
                }
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                result.add(po);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

	private PreparedStatement selectGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
            ProductListPerCustomer plpc, Date date, boolean price, int priceType) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String text = (price ? "PRICE" : "DISCOUNT");
        // PRICETYPE is concatenated into the SQL rather than bound, so it adds no parameter and
        // the bind indexes below stay at five per branch. Discounts have no PRICETYPE filter.
        String addWhere = (price ? " and PRICETYPE = " + priceType : " ");

        try {
    
            // Exact size and finishing method first, then the star size, the special finishing method and both
            String sqlStatement =
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 1, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
                    " where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
                    "SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " + addWhere +
                    " UNION ALL " +
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 2, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
                    " where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
                    "SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? "  + addWhere +
                    " UNION ALL " +
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 3, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
                    " where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
                    "SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " + addWhere +
                    " UNION ALL " +
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 4, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
					" where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
					"SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " + addWhere +
					" order by 8 asc, 3 desc";
			// The connection belongs to the current transaction and is not closed here; callers
			// close only the statement and result set.
			stmt = con.prepareStatement(sqlStatement);
			// Bind order must follow the four UNION branches exactly: list, product, size,
			// finishing method, date, five parameters per branch, twenty in all.
			int index = 1;
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
            stmt.setLong(index++, plpc.getFinishingMethod().getID());
			stmt.setDate(index++, date);
			
            stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, plpc.getFinishingMethod().getID());
			stmt.setDate(index++, date);

			stmt.setLong(index++, priceDiscountList.getID());
            stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
            stmt.setLong(index++, getSpecialFinishingMethodID());
			stmt.setDate(index++, date);

            stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, getSpecialFinishingMethodID());
			stmt.setDate(index++, date);

			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
    }

    private PersistentObject findGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
                                                      ProductListPerCustomer plpc, 
                                                      Date date,
                                                      boolean price) throws ServerArchipelException {
        return findGeneralWashPriceDiscount(priceDiscountList, plpc, date, price, -1);
    }

    private PersistentObject findGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
                                                      ProductListPerCustomer plpc, 
                                                      Date date,
                                                      boolean price,
                                                      int priceType) throws ServerArchipelException {
		
		// Price lookup is skipped for COG-enabled lists unless billing method is 1, or billing
		// method is 3 with price usage 1.
		if (!washCOGPriceSeparate) {
			if (price && plpc.isCOGEnabled(hasSsCogEnabled()) && (plpc.getBillingMethod() != 1 && (plpc.getBillingMethod() != 3 || plpc.getPriceUsage() != 1))) {
				return null;
			}
		}
        
		ResultSet rs = null;
		PreparedStatement stmt = null;
        // A negative priceType means derive it from the list: 1 by default, 2 for COG-only washes
        // (3) or when washCOGPrice is set, and price usage 1 overrides both with 4.
        if(priceType < 0){
            priceType = 1;
			if ((!washCOGPriceSeparate && plpc.getChargeWashesOnlyForCOG() == 3) || washCOGPrice) {
				priceType = 2;
			}
			if(plpc.getPriceUsage() == 1){
				priceType = 4;
			}
        }
		try {
            
            // Cache
            Object cacheKey = "#GeneralWashPriceDiscount#" + priceDiscountList.getID() + "#" + plpc.getID() + "#" + date.toString() + "#" + price + "#" + priceType;
            // Only persisted lists (positive id) are cached, because an unsaved id would not
            // identify a distinct list in the key.
            if(plpc.getID() > 0){
                try{
                    if (Transaction.isCaching() && 
                            AppServer.getCurrentTransaction().getCacheManager().getCache(4).isCached(cacheKey)){ 
                        return (PersistentObject)AppServer.getCurrentTransaction().getCacheManager().getCache(4).get(cacheKey);
                    }
                }catch(Exception ex){
                    ExceptionHandlerServer.addToLogOnly(ex.toString());
                }
            }
            stmt = selectGeneralWashPriceDiscount(priceDiscountList, plpc, date, price, priceType);
			rs = stmt.executeQuery();

			// The first row is the best match thanks to the query ordering; further rows are
			// ignored.
			if (!rs.next()) {
				return null;
			}

			PersistentObject po = null;
			if (price) {
				// Size and finishing method come from the row, not the plpc, because the match may
				// be the star size or special finishing method.
				po = new GeneralWashPrice(rs.getLong(1),
										  rs.getDouble(2),
											rs.getDate(3),
											plpc.getProduct(),
											new SizeDefinition(rs.getLong(6)),
                                            new FinishingMethod(rs.getLong(7)),
											(GeneralPriceList) priceDiscountList);
                
                ((GeneralWashPrice) po).setCreationTimestamp(rs.getTimestamp(9));
                ((GeneralWashPrice) po).setCreationUserID(rs.getLong(10));
            } else {
                
                // Discounts take size and finishing method from the plpc even when a wildcard row
                // matched.
                po = new GeneralWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
                                          rs.getDate(3),
										  plpc.getProduct(),
                                          plpc.getSizeDefinition(),
                                          plpc.getFinishingMethod(),
										  (GeneralDiscountList) priceDiscountList);                
                
                ((GeneralWashDiscount) po).setCreationTimestamp(rs.getTimestamp(9));
                ((GeneralWashDiscount) po).setCreationUserID(rs.getLong(10));
            }
            po.setSystemUserID(rs.getLong(4));
            po.setTimestamp(rs.getTimestamp(5));
            
            // Cache
            try{
                if(Transaction.isCaching() && plpc.getID() > 0){
                    AppServer.getCurrentTransaction().getCacheManager().getCache(4).addToCache(cacheKey, po);
                }
                // The result is returned whether caching succeeded or not.
                return po;
            }catch(Exception ex){                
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

    private ArrayList findGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
                                                      ProductListPerCustomer plpc, 
                                                      Date date,
                                                      boolean price,
                                                      Date endDate,
                                                      boolean forContractProduct) throws ServerArchipelException {
        if (price && plpc.isCOGEnabled(hasSsCogEnabled()) && (plpc.getBillingMethod() != 1 && (plpc.getBillingMethod() != 3 || plpc.getPriceUsage() != 1))) {
            return null;
        }
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // This overload picks type 2 when getChargeWashesOnlyForCOG is 1, unlike the single-result
        // overload which tests for 3.
        int priceType = 1;
        if(plpc.getChargeWashesOnlyForCOG() == 1){
            priceType = 2;
        }
        if(plpc.getPriceUsage() == 1){
            priceType = 4;
        }
        try {
			stmt = selectGeneralWashPriceDiscount(priceDiscountList, plpc, endDate, price, priceType);
            rs = stmt.executeQuery();

            PersistentObject po = null;
            // A HashSet drops duplicates per the objects' equals, so the returned list order is
            // not the query order.
            HashSet result = new HashSet();
            boolean found = false;
            Date dt = null;
            while (rs.next() && !found) {
                dt = rs.getDate(3);
                if (price) {
                    po = new GeneralWashPrice(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            plpc.getProduct(),
                            new SizeDefinition(rs.getLong(6)),
                            new FinishingMethod(rs.getLong(7)),
                            (GeneralPriceList) priceDiscountList);
                    ((GeneralWashPrice) po).setCreationTimestamp(rs.getTimestamp(9));
                    ((GeneralWashPrice) po).setCreationUserID(rs.getLong(10));
                    // For contract products every matching row up to endDate is collected;
                    // otherwise the scan stops at the first price starting before date.
                    if (ABSUtil.compareSQLDates(dt, date) < 0 && !forContractProduct) {
                        found = true;
                    }
                } else {
                    if(!forContractProduct){
                        found = true;
                    }
                    po = new GeneralWashDiscount(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            plpc.getProduct(),
                            plpc.getSizeDefinition(),
                            plpc.getFinishingMethod(),
                            (GeneralDiscountList) priceDiscountList);

                    ((GeneralWashDiscount) po).setCreationTimestamp(rs.getTimestamp(9));
                    ((GeneralWashDiscount) po).setCreationUserID(rs.getLong(10));
                }
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                result.add(po);
            }
            return new ArrayList(result);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public boolean existsGeneralWashPriceForReleaseContractProduct(PersistentObject priceList, ProductListPerCustomer plpc, Date date) throws ServerArchipelException{
        ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
            // True when any general price row (any size or finishing-method fallback) exists at
            // date for the list's wash price type.
            stmt = selectGeneralWashPriceDiscount(priceList, plpc, date, true, getWashPriceType(plpc));
            rs = stmt.executeQuery();
            if(!rs.next()){
                return false;
            }
            return true;
        } catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}        
    }

	/**
	 * COG takes precedence over price usage: a list that is both COG-only (3) and price usage 1
	 * gets type 2.
	 */
	public int getWashPriceType(ProductListPerCustomer plpc) {
		if ((!washCOGPriceSeparate && plpc.getChargeWashesOnlyForCOG() == 3) || washCOGPrice) {
			return 2;
		}
		if(plpc.getPriceUsage() == 1){
			return 4;
		}
		return 1;
	}

    private ArrayList getAllCustomerWashPriceDiscounts(ProductListPerCustomer plpc, boolean price) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String text = (price ? "PRICE" : "DISCOUNT");
        String textPriceType = (price ? ", PRICETYPE " : "");

        try {
            // Column positions shift with price: with PRICETYPE at 6 the creation user is 7,
            // without it the creation user is 6; the readers below depend on this.
            String sqlStatement =
                    "select CUSTOMERWASH" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + textPriceType + " , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" +
					(hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "") +
					"from CUSTOMERWASH" + text + " where PRODUCTLISTPERCUSTOMER_ID = ? ";
            int priceType = 0;
            // Price type 0 means no PRICETYPE filter, which happens when the list is not
            // COG-only-enabled but charges washes only for COG (1).
            if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled()) {
                priceType = 2;
            }else if(plpc.getChargeWashesOnlyForCOG() != 1){
                priceType = 1;
            }
            if(priceType != 0 && price){
                sqlStatement += " and PRICETYPE = " + priceType;
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getID());
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint used as the initial capacity, not a row count.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                PersistentObject po = null;
                if (price) {
					if (hasPriceRatification()) {
						po = new CustomerWashPrice(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(7),
										  rs.getTimestamp(8),
										  rs.getDate(9),
										  rs.getLong(10),
										  rs.getTimestamp(11));
					}else {
						po = new CustomerWashPrice(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(7),
										  rs.getTimestamp(8));
					}
					((CustomerWashPrice) po).setPriceType(rs.getInt(6));
                } else {
					if (hasPriceRatification()) {
						po = new CustomerWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(6),
										  rs.getTimestamp(7),
										  rs.getDate(8),
										  rs.getLong(9),
										  rs.getTimestamp(10));
					}else {
						po = new CustomerWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(6),
										  rs.getTimestamp(7));
					}
				}
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                al.add(po);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error the rows read so far are returned; al is null if the failure happened
            // before the query ran.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
		
        return al;
    }	

    private GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer plpc, 
														   Date date,
														   boolean replacement) throws ServerArchipelException  {
        return findCustomerReplacementSalesPrice(plpc, date, replacement, true, true);
    }

    private ArrayList findCustomerImageCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny, Date endDate) throws ServerArchipelException {
        ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
            stmt = selectCustomerImageCarePrice(plpc, endDate, searchPriorTo, searchAny);
            rs = stmt.executeQuery();

			GenericPrice po = null;
            ArrayList result = new ArrayList();
            boolean found = false;
            Date dt = null;
            // Rows run from endDate backwards; the first price starting before date is kept and
            // ends the scan.
            while (rs.next() && !found) {
                dt = rs.getDate(3);
                CustomerImageCarePrice cip = new CustomerImageCarePrice(rs.getLong(1));
                cip.setPrice(rs.getDouble(2));
                cip.setStartDate(dt);
                cip.setCustomer(plpc.getCustomer());
                cip.setProduct(plpc.getProduct());
                cip.setSizeDefinition(new SizeDefinition(rs.getLong(6)));

                po = cip;
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                result.add(po);
                if(ABSUtil.compareSQLDates(dt, date) < 0){
                    found =  true;
                }
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


  private PreparedStatement selectCustomerImageCarePrice(ProductListPerCustomer plpc, java.sql.Date date,
                                                         boolean searchPriorTo, boolean searchAny)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String text = "IMAGECARE";
    try {
      String sqlStatement =
          "select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 1 " +
          " from CUSTOMER" + text + "PRICE " +
          "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
          (searchPriorTo ? "and STARTDATE <= ? " : "");

      if (searchAny) {
        sqlStatement +=
            " UNION ALL select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 2 " +
            " from CUSTOMER" + text + "PRICE " +
            "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
            (searchPriorTo ? "and STARTDATE <= ? " : "");
        // Rows from the exact size carry 1 in column 7 and rows from the special size star carry
        // 2, so sorting on column 7 first always puts an exact-size price ahead of any star price,
        // and only then the latest STARTDATE; the caller reads just the first row.
        sqlStatement += "order by 7 asc, 3 desc";
      }
      else
        sqlStatement += "order by STARTDATE desc";
      stmt = con.prepareStatement(sqlStatement);
      // Parameters must be bound in the same order as the placeholders appear in the text; the
      // optional date appears once per branch, so each branch binds three or four values.
      int index = 1;
      stmt.setLong(index++, plpc.getCustomerID());
      stmt.setLong(index++, plpc.getProduct().getID());
      stmt.setLong(index++, plpc.getSizeDefinition().getID());
      if (searchPriorTo)
        stmt.setDate(index++, date);
      if (searchAny) {
        stmt.setLong(index++, plpc.getCustomerID());
        stmt.setLong(index++, plpc.getProduct().getID());
        // The second branch of the union looks up the same customer and product under the special
        // size star definition instead of the plan's own size, which makes the star rows a
        // fallback.
        stmt.setLong(index++, getSpecialSizeStarID());
        if (searchPriorTo)
          stmt.setDate(index++, date);
      }
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }

  }

  /**
   * Reads the current image care price of a customer product.
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param searchPriorTo only prices starting on or before the date
   * @param searchAny also search the special size star definition
   * @throws ServerArchipelException
   * @return GenericPrice
   */
  @Override
  public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer plpc, java.sql.Date date,
                                                 boolean searchPriorTo, boolean searchAny) throws
      ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      stmt = selectCustomerImageCarePrice(plpc, date, searchPriorTo, searchAny);
      rs = stmt.executeQuery();
      // No row means no image care price exists for this key, and null is returned rather than an
      // empty price object.
      if (!rs.next())
        return null;
      GenericPrice po = null;
      CustomerImageCarePrice cicp = new CustomerImageCarePrice(rs.getLong(1));
      cicp.setPrice(rs.getDouble(2));
      cicp.setStartDate(rs.getDate(3));
      cicp.setCustomer(plpc.getCustomer());
      cicp.setProduct(plpc.getProduct());
      cicp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
      po = cicp;
      po.setSystemUserID(rs.getLong(4));
      po.setTimestamp(rs.getTimestamp(5));
      return po;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }

  }

  /**
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param replacement replacement or sales
   * @param searchPriorTo only prices starting on or before the date
   * @param searchAny also search the special size star definition
   * @param sizeBillingGroupID sizeBillingGroupID
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectCustomerReplacementSalesPrice(ProductListPerCustomer plpc, java.sql.Date date,
                                                                boolean replacement,
                                                                boolean searchPriorTo, boolean searchAny,
                                                                long sizeBillingGroupID)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String text = replacement ? "REPLACEMENT" : "SALES";
    // For a replacement search with no explicit billing group the replacement option is checked;
    // in every other case, including replacement with a group above 0, the sales option decides.
    boolean checkStandardSizeBilling = (sizeBillingGroupID <= 0 && replacement) ? PriceTypeBySSChargeSpecialSize.
        isForReplacementPrice(
            getSSSizeSpecialChargeOptions()) : PriceTypeBySSChargeSpecialSize.isForSalesPrice(
            getSSSizeSpecialChargeOptions());
    // The standard group ID is fetched only when it will be bound, so pdSizeBillingGroup is
    // touched only when checkStandardSizeBilling is true.
    long standardSizeBillingGroupID = checkStandardSizeBilling ?
        pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;

    try {
      String sqlStatement =
          "select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 1 " +

          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) " : "") +
          "from CUSTOMER" + text + "PRICE " +
          "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
          (searchPriorTo ? "and STARTDATE <= ? " : "") +
           ((sizeBillingGroupID > 0) ? "and SIZEBILLINGGROUP_ID = ? " :
            (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID , 0) in (?, ?) " : ""));
      if (searchAny) {
        sqlStatement +=
            " UNION ALL select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 2 " +
            (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) " : "") +
            "from CUSTOMER" + text + "PRICE " +
            "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
            (searchPriorTo ? "and STARTDATE <= ? " : "") +
            ((sizeBillingGroupID > 0) ? " and SIZEBILLINGGROUP_ID = ? " :
            (checkStandardSizeBilling ? " and nvl(SIZEBILLINGGROUP_ID , 0) in (?, ?) " : ""));
        // Among equal rank and start date, rows without a billing group (0) come before
        // standard-group rows, provided the standard group ID is positive.
        sqlStatement += "order by 7 asc, 3 desc" + (checkStandardSizeBilling ? ", 8" : "");
      }
      else {
        // This ordering names SIZEBILLINGGROUP_ID directly rather than by position, so it also
        // works when that column is not selected.
        sqlStatement += "order by STARTDATE desc, nvl(SIZEBILLINGGROUP_ID , 0)";
      }
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, plpc.getCustomerID());//value(:CUSTOMER_ID)
      stmt.setLong(index++, plpc.getProduct().getID());//value(:PRODUCT_ID)
      stmt.setLong(index++, plpc.getSizeDefinition().getID());
      if (searchPriorTo)
        stmt.setDate(index++, date);//value(:STARTDATE)
      // The billing binds must follow the date bind to match where the filters sit in the text:
      // either one group value, or the pair 0 and the standard group ID for the "in (?, ?)" test.
      if (sizeBillingGroupID > 0)
        stmt.setLong(index++, sizeBillingGroupID);
      else if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      // The star branch repeats the same bind sequence as the first branch, with the special size
      // star ID in place of the plan's size definition.
      if (searchAny) {
        stmt.setLong(index++, plpc.getCustomerID());//value(:CUSTOMER_ID)
        stmt.setLong(index++, plpc.getProduct().getID());//value(:PRODUCT_ID)
        stmt.setLong(index++, getSpecialSizeStarID());//value(:SIZEDEFINITION_ID)
        if (searchPriorTo)
          stmt.setDate(index++, date);
        if (sizeBillingGroupID > 0)
          stmt.setLong(index++, sizeBillingGroupID);
        else if (checkStandardSizeBilling) {
          stmt.setLong(index++, 0);
          stmt.setLong(index++, standardSizeBillingGroupID);
        }
      }
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  /**
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param replacement Replacement or Sales
   * @param searchPriorTo only prices starting on or before the date
   * @param searchAny also search the special size star definition
   * @throws ServerArchipelException
   * @return GenericPrice
   */
  @Override
  public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer plpc,
                                                        java.sql.Date date,
                                                        boolean replacement,
                                                        boolean searchPriorTo,
                                                        boolean searchAny)
      throws ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      // Passing -1 means no explicit billing group, so the filter comes only from the
      // standard-size billing option.
      stmt = selectCustomerReplacementSalesPrice(plpc, date, replacement, searchPriorTo, searchAny, -1);
      rs = stmt.executeQuery();
      if (!rs.next())
        return null;
      GenericPrice po = null;
      if (replacement) {
        CustomerReplacementPrice crp = new CustomerReplacementPrice(rs.getLong(1));
        crp.setPrice(rs.getDouble(2));
        crp.setStartDate(rs.getDate(3));
        crp.setCustomerID(plpc.getCustomerID());
        crp.setProduct(plpc.getProduct());
        crp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
        po = crp;
      }
      else {
        CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
        csp.setPrice(rs.getDouble(2));
        csp.setStartDate(rs.getDate(3));
        csp.setCustomerID(plpc.getCustomerID());
        csp.setProduct(plpc.getProduct());
        csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
        po = csp;
      }
      // These two fields are set through the common GenericPrice type so both branches share them.
      po.setSystemUserID(rs.getLong(4));
      po.setTimestamp(rs.getTimestamp(5));
      return po;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Reads the customer sales price with volume price.
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param qty quantity
   * @throws ServerArchipelException
   * @return GenericPrice
   */
  public GenericPrice findCustomerSalesPriceWithVolume(ProductListPerCustomer plpc,
      Date date, int qty) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    ResultSet rs = null;
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try {
      sqlStatement = "select CUSTOMERSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       1\n" +
          "  from CUSTOMERSALESPRICE\n" +
          " where CUSTOMER_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   and VOLUMEPRICE <= ?\n" +
          "UNION ALL\n" +
          "select CUSTOMERSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       2\n" +
          "  from CUSTOMERSALESPRICE\n" +
          " where CUSTOMER_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   and VOLUMEPRICE <= ?\n" +
          " order by 8 asc, VOLUMEPRICE desc, 3 desc";

      // Ten parameters in all: five for the exact size and five for the special size star, in the
      // same order as the placeholders.
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, plpc.getCustomerID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, plpc.getSizeDefinition().getID());
      stmt.setDate(idx++, date);
      // Only volume tiers whose threshold is at or below the ordered quantity qualify. For
      // example, with tiers 1, 10 and 50 and qty 20, tiers 1 and 10 match, and the descending
      // VOLUMEPRICE sort picks 10.
      stmt.setInt(idx++, qty);
      stmt.setLong(idx++, plpc.getCustomerID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, getSpecialSizeStarID());
      stmt.setDate(idx++, date);
      stmt.setInt(idx++, qty);

      // Ranking is exact size before star, then the highest qualifying volume tier, then the
      // latest start date; only the first row is read.
      rs = stmt.executeQuery();
      if (!rs.next()) return null;
      idx = 1;
      CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(idx++));
      csp.setPrice(rs.getDouble(idx++));
      csp.setStartDate(rs.getDate(idx++));
      csp.setCustomerID(plpc.getCustomerID());
      csp.setProduct(plpc.getProduct());
      csp.setSystemUserID(rs.getLong(idx++));
      csp.setTimestamp(rs.getTimestamp(idx++));
      csp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
      // The column order here must match the select list, because idx runs through it in order.
      csp.setVolume(rs.getInt(idx++));
      return csp;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Collects the prices up to endDate, stopping after the first one that starts before date.
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param replacement boolean
   * @param searchPriorTo boolean
   * @param searchAny boolean
   * @param endDate Date
   * @throws ServerArchipelException
   * @return ArrayList
   */
  public ArrayList findCustomerReplacementSalesPrice(ProductListPerCustomer plpc,
                                                     java.sql.Date date,
                                                     boolean replacement,
                                                     boolean searchPriorTo,
                                                     boolean searchAny,
                                                     java.sql.Date endDate)
      throws ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      // The query is bounded by endDate, not by date, so prices starting after date but no later
      // than endDate are included.
      stmt = selectCustomerReplacementSalesPrice(plpc, endDate,
          replacement, searchPriorTo, searchAny, -1);
      rs = stmt.executeQuery();
      GenericPrice po = null;
      ArrayList result = new ArrayList();
      boolean found = false;
      // dt is read once per row and reused both for the start date and for the stop test.
      Date dt = null;
      // found is tested after rs.next(), so one extra row is fetched from the cursor when the loop
      // stops, but that row is never added.
      while (rs.next() && !found) {
        dt = rs.getDate(3);
        if (replacement) {
          CustomerReplacementPrice crp = new CustomerReplacementPrice(rs.getLong(1));
          crp.setPrice(rs.getDouble(2));
          crp.setStartDate(dt);
          crp.setCustomerID(plpc.getCustomerID());
          crp.setProduct(plpc.getProduct());
          crp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
          po = crp;
        }
        else {
          CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
          csp.setPrice(rs.getDouble(2));
          csp.setStartDate(dt);
          csp.setCustomerID(plpc.getCustomerID());
          csp.setProduct(plpc.getProduct());
          csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
          po = csp;
        }
        po.setSystemUserID(rs.getLong(4));
        po.setTimestamp(rs.getTimestamp(5));
        result.add(po);
        // Rows arrive newest first, so the list keeps every price inside the window and also the
        // first one starting strictly before date, which is the one in force on date. If no price
        // starts before date, all rows are returned.
        if (ABSUtil.compareSQLDates(dt, date) < 0)
          found = true;
      }
      return result;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * @param generalPriceList GeneralPriceList
   * @param plpc ProductListPerCustomer
   * @param sizeBillingGroupID if greater than 0 the billing criterion will be included in the search query
   * @param date Date
   * @param replacement SearchType
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectGeneralReplacementSalesPrice(GeneralPriceList generalPriceList,
                                                               ProductListPerCustomer plpc,
                                                               java.sql.Date date,
                                                               boolean replacement,
                                                               long sizeBillingGroupID)
      throws ServerArchipelException {
    // This overload always applies the billing-group filter when sizeBillingGroupID is above 0,
    // because forContractProduct is false.
    return selectGeneralReplacementSalesPrice(generalPriceList,
        plpc,
        date,
        replacement,
        sizeBillingGroupID,
        false);
  }

  /**
   * Version which constructs a different query if the called is getting a Price for a contract product
   * i.e., if the size billing criterion is ignored and the product is part of a contract.
   * @param generalPriceList GeneralPriceList
   * @param plpc ProductListPerCustomer
   * @param sizeBillingGroupID if greater than 0 the billing criterion will be included in the search query
   * @param date Date
   * @param replacement SearchType
   * @param forContractProduct boolean
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectGeneralReplacementSalesPrice(GeneralPriceList generalPriceList,
                                                               ProductListPerCustomer plpc,
                                                               java.sql.Date date,
                                                               boolean replacement,
                                                               long sizeBillingGroupID,
                                                               boolean forContractProduct)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String text = replacement ? "REPLACEMENT" : "SALES";
    try {
      String sqlStatement =
          "select GENERAL" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, " +

          "CREATIONTIMESTAMP, CREATIONUSER_ID, 1 , nvl(SIZEBILLINGGROUP_ID, 0) from GENERAL" + text + "PRICE " +
          "where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and STARTDATE <= ? " +
          (forContractProduct ? "" :
           sizeBillingGroupID > 0 ? " and SIZEBILLINGGROUP_ID = ? " : " ") +
          " UNION ALL select GENERAL" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, " +
          "SIZEDEFINITION_ID, CREATIONTIMESTAMP, CREATIONUSER_ID, 2, nvl(SIZEBILLINGGROUP_ID, 0) from GENERAL" + text + "PRICE " +
          "where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and STARTDATE <= ? " +
          (forContractProduct ? "" :
           sizeBillingGroupID > 0 ? " and SIZEBILLINGGROUP_ID = ? " : " ") +
          "order by 9 asc, 3 desc";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, generalPriceList.getID());
      stmt.setLong(index++, plpc.getProduct().getID());
      stmt.setLong(index++, plpc.getSizeDefinition().getID());
      stmt.setDate(index++, date);
      // This guard must match the condition used when building the text, or the placeholder count
      // and the bound values would differ.
      if (!forContractProduct && sizeBillingGroupID > 0)
        stmt.setLong(index++, sizeBillingGroupID);

      stmt.setLong(index++, generalPriceList.getID());
      stmt.setLong(index++, plpc.getProduct().getID());
      // The second branch uses the same price list and product but the special size star
      // definition.
      stmt.setLong(index++, getSpecialSizeStarID());
      stmt.setDate(index++, date);
      if (!forContractProduct && sizeBillingGroupID > 0)
        stmt.setLong(index++, sizeBillingGroupID);

      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  /*
   * Reads the general sales price with volume price.
   */
  private GenericPrice findGeneralSalesPriceWithVolume(GeneralPriceList generalPriceList,
                                                       ProductListPerCustomer plpc,
                                                       Date date, int qty) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    ResultSet rs = null;
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try {
      sqlStatement =
          "select GENERALSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       1\n" +
          "  from GENERALSALESPRICE\n" +
          " where GENERALPRICELIST_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   AND VOLUMEPRICE <= ?\n" +
          "UNION ALL\n" +
          "select GENERALSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       2\n" +
          "  from GENERALSALESPRICE\n" +
          " where GENERALPRICELIST_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   AND VOLUMEPRICE <= ?\n" +
          " order by 8 asc, VOLUMEPRICE desc, 3 desc";
      // Binding follows the customer variant, with the price list ID where the customer ID would
      // be, five values per branch.
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, generalPriceList.getID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, plpc.getSizeDefinition().getID());
      stmt.setDate(idx++, date);
      stmt.setInt(idx++, qty);
      stmt.setLong(idx++, generalPriceList.getID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, getSpecialSizeStarID());
      stmt.setDate(idx++, date);
      stmt.setInt(idx++, qty);

      rs =  stmt.executeQuery();
      // Null means no general price qualifies for this quantity and date.
      if (!rs.next()) return null;
      idx = 1;
      GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(idx++));
      gsp.setPrice(rs.getDouble(idx++));
      gsp.setStartDate(rs.getDate(idx++));
      gsp.setGeneralPriceList(generalPriceList);
      gsp.setProduct(plpc.getProduct());
      gsp.setSystemUserID(rs.getLong(idx++));
      gsp.setTimestamp(rs.getTimestamp(idx++));
      gsp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
      gsp.setVolume(rs.getInt(idx++));
      return gsp;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }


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


    /**
     * Finds and returns a list of GeneralRentPrice objects for the product list line.<br>
     * The exact size and finishing method are searched first, then the special size star and finishing method star entries;<br>
     * the first search that yields prices ends the lookup. Prices not already in the result are added with the given priority.
     * @param priceDiscountList GeneralPriceList object
     * @param plpc product list per customer object
     * @param date start date to search for in the list
     * @param priority priority to set this price in result list
     * @param result result list
     * @param matchExactCustomerFrequency whether to perform Exact Frequency Match (based on INVOICEFREQUENCYNUMBER field) or not
     * @return general rent prices list, or null if the billing method does not use such prices
     * @throws ServerArchipelException if something is wrong
     */
    private ArrayList findGeneralChangesPerWeekPrices(PersistentObject priceDiscountList, ProductListPerCustomer plpc, Date date, int priority, ArrayList result, boolean matchExactCustomerFrequency) throws ServerArchipelException
    {
        // Only billing method 1 with changes per week or a frequency-based rent price, or billing
        // method 3 with an invoice-frequency-related rent price, uses general rent prices.
        if(
            (plpc.getBillingMethod() == 1 &&
                (plpc.isChangesPerWeek() ||
                plpc.isRentPriceFrequency())
            )
            ||
            (plpc.getBillingMethod() == 3 &&
                plpc.isInvoiceFreqRelatedRentPrice()
            )
        )
        {
            int customerInvoiceFreq = pdInvoiceFrequency.getInvoiceFrequencyForPLPC(plpc.getCustomerID(), plpc.getProduct().getID());
            // The exact invoice frequency filter stays on only if a matching row exists. Otherwise
            // the search falls back to prices of any frequency rather than finding nothing.
            matchExactCustomerFrequency = matchExactCustomerFrequency && existsExactCustomerFrequency(priceDiscountList, plpc, date, matchExactCustomerFrequency, customerInvoiceFreq);
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String sqlStatement;
            try
            {
                sqlStatement = "select GENERALRENTPRICE_ID, PRICE, CHANGESPERWEEK, STARTDATE, " +
                        "SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALRENTPRICE " +
                        "where GENERALPRICELIST_ID = ? " +
                        "and PRODUCT_ID = ? " +
                        "and SIZEDEFINITION_ID = ? " +
                        "and FINISHINGMETHOD_ID = ? " +
                        "and TYPEOFRENT = ? " +
                        "and STARTDATE <= ?" + (matchExactCustomerFrequency ? "  and INVOICEFREQUENCYNUMBER = ? " : " ") +
                        (isSetPricePerChange() && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()?
                                "" :
                                " and CHANGESPERWEEK <> -1 ") +
                        "order by STARTDATE desc";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, plpc.getSizeDefinition().getID());
                stmt.setLong(4, plpc.getFinishingMethod().getID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    // A price already in the list keeps its earlier, higher priority. Only new
                    // prices get this call's priority.
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }
                // The result list may already hold entries passed in by the caller. If it does,
                // the lookup ends here even when this query added nothing.
                if(result != null && result.size() > 0)
                {
                    return result;
                }
                // The same prepared statement is reused for each fallback search. Only the
                // parameters are rebound, so the previous result set is closed first.
                rs.close();

                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                // First fallback: the special size star entry with the exact finishing method.
                stmt.setLong(3, getSpecialSizeStarID());
                stmt.setLong(4, plpc.getFinishingMethod().getID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }

                if(result != null && result.size() > 0)
                {
                    return result;
                }
                rs.close();

                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, plpc.getSizeDefinition().getID());
                // Second fallback: the exact size with the special finishing method star.
                stmt.setLong(4, getSpecialFinishingMethodID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();

                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }

                if(result != null && result.size() > 0)
                {
                    return result;
                }
                rs.close();

                // Last fallback: both stars. The list is returned even when it is still empty.
                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, getSpecialSizeStarID());
                stmt.setLong(4, getSpecialFinishingMethodID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();

                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }
                // An empty list here means the billing method uses these prices but none were
                // found. The null below means the billing method does not use them at all.
                return result;
            }
            catch(Exception e)
            {
                // After the handler runs, execution continues to return null unless the handler
                // throws.
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                // This runs on every early return as well, closing the last result set and the
                // statement.
                DbUtils.close(rs, stmt);
            }
        }
        return null;
    }

    /**
     * Helper method for selecting Customer Changes Per Week price ({@link CustomerRentPrice} object).
     * @param typeOfRent type of rent
     * @param noOfChanges number of changes per week for which to search price
     * @param customerID customer id
     * @param productID product id
     * @param sizeDefinitionID size definition id
     * @param finishingMethodID finishing method id
     * @param date date for which to search a price (should be include in the active and inactive date intervals of ProductListPerCustomer objects)
     * @param searchPriorTo to perform search in the past (true) or not (false)
     * @param searchAny whether to search for price with special product size star id as well
     * @param orderStartDateDesc whether to sort the result by start date desc (true) or asc (false)
     * @return  result prepared statement
     * @throws ServerArchipelException if something is wrong
     */
    private PreparedStatement selectCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, boolean exactMatchStartDate) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        String sqlStatement;
        Connection con = Transaction.getConnection();
        try
        {
            // The size billing group filter and sort apply only when the standard size special
            // charge option covers rent prices.
            boolean checkStandardSizeBilling = PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions());
            // When the filter is off, -1 is never bound.
            long standardSizeBillingGroupID = checkStandardSizeBilling? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;

            int idx = 1;
            // The literal idx is selected as column 9 so each UNION ALL branch carries its own
            // rank: 1 for the exact-size rows, then 2, 3 and 4 in the order the branches are
            // appended below. The "order by 9 asc" clauses rely on this rank to put exact-size
            // prices before the size star prices.
            sqlStatement = "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                    "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                    (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                    " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP  " +
                    "where PLPC.CUSTOMER_ID = ? " +
                    "and PLPC.PRODUCT_ID = ? " +
                    "and PLPC.SIZEDEFINITION_ID = ? " +
                    "and PLPC.FINISHINGMETHOD_ID = ? ";
            // Without a date, the active and inactive window of the product list line is not
            // checked and its two parameters are skipped.
            if(date != null)
            {
                sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
            }
            sqlStatement +=
                    "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                    "and CRP.TYPEOFRENT = ? ";
            if(findBestFitPriceForGivenNoOfChanges)
            {
                sqlStatement += " and CRP.CHANGESPERWEEK <= ? ";
            }
            else
            {
                sqlStatement += " and CRP.CHANGESPERWEEK = ? ";
            }

            if(searchPriorTo)
            {
                // exactMatchStartDate asks for a price starting exactly on the date. Otherwise the
                // price must start on or before it.
                sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
            }
            if(checkStandardSizeBilling)
            {
                // This keeps prices with no size billing group (read as 0) and prices of the
                // standard size billing group.
                sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
            }

            // This branch adds the customer's rent price per entry rows to the same result set.
            // They rank after the changes per week rows of the same size.
            if(useSysSettingSetPricePerChange)
            {
                //if price per change is enabled in the settings and the line found is for rent price per entry:
                idx++;
                sqlStatement +=  "UNION ALL ";
                sqlStatement += "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                        "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                        (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                        " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP " +
                        "where PLPC.CUSTOMER_ID = ? " +
                        "and PLPC.PRODUCT_ID = ? " +
                        "and PLPC.SIZEDEFINITION_ID = ? " +
                        "and PLPC.FINISHINGMETHOD_ID = ? ";
                if(date != null)
                {
                    sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
                }
                sqlStatement +=
                        "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                        "and CRP.TYPEOFRENT = 2 " +
                        "and CRP.CHANGESPERWEEK = -1 ";
                if(searchPriorTo)
                {
                    sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") +  " ? ";
                }
                if(checkStandardSizeBilling)
                {
                    sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
                }
            }
            // The special size star branches are appended after the exact-size ones. Their larger
            // rank keeps them behind the exact-size prices in the ordering.
            if(searchAny)
            {
                idx++;
                sqlStatement +=  "UNION ALL ";
                sqlStatement += "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                        "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                        (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                        " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP " +
                        "where PLPC.CUSTOMER_ID = ? " +
                        "and PLPC.PRODUCT_ID = ? " +
                        "and PLPC.SIZEDEFINITION_ID = ? " +
                        "and PLPC.FINISHINGMETHOD_ID = ? ";
                if(date != null)
                {
                    sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
                }
                sqlStatement +=
                        "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                        "and CRP.TYPEOFRENT = ? ";
                if(findBestFitPriceForGivenNoOfChanges)
                {
                    sqlStatement += " and CRP.CHANGESPERWEEK <= ? ";
                }
                else
                {
                    sqlStatement += " and CRP.CHANGESPERWEEK = ? ";
                }

                if(searchPriorTo)
                {
                    sqlStatement += "and CRP.STARTDATE " +  (exactMatchStartDate ? "=" : "<=") + " ? ";
                }
                if(checkStandardSizeBilling)
                {
                    sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
                }
                //if price per change is enabled in the settings and the line found is for rent price per entry:
                if(useSysSettingSetPricePerChange)
                {
                    idx++;
                    sqlStatement +=  "UNION ALL ";
                    sqlStatement += "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                            "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                            (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                            " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP " +
                            "where PLPC.CUSTOMER_ID = ? " +
                            "and PLPC.PRODUCT_ID = ? " +
                            "and PLPC.SIZEDEFINITION_ID = ? " +
                            "and PLPC.FINISHINGMETHOD_ID = ? ";
                    if(date != null)
                    {
                        sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
                    }
                    sqlStatement +=
                            "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                            "and CRP.TYPEOFRENT = 2 " +
                            "and CRP.CHANGESPERWEEK = -1 ";

                    if(searchPriorTo)
                    {
                        sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                    }
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
                    }
                }
                if(findBestFitPriceForGivenNoOfChanges)
                {
                    // After UNION ALL the ordering uses column positions: 9 is the branch rank, 7
                    // is CHANGESPERWEEK and 3 is STARTDATE. Ranking by 7 desc puts the highest
                    // number of changes not above noOfChanges first within each branch. Column 10
                    // exists only when the size billing group column was selected.
                    sqlStatement += "order by 9 asc, 7 desc, 3 " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", 10";
                    }
                }
                else
                {
                    // Within each branch the start date decides, as orderStartDateDesc asks. With
                    // checkStandardSizeBilling the size billing group column breaks ties.
                    sqlStatement += "order by 9 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", 10";
                    }
                }
            }
            else
            {
                // With a single branch, or only the per-change branch added, the ordering uses
                // column names and no branch rank.
                if(findBestFitPriceForGivenNoOfChanges)
                {
                    sqlStatement += "order by CRP.CHANGESPERWEEK desc, CRP.STARTDATE " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", nvl(SIZEBILLINGGROUP_ID , 0)";
                    }
                }
                else
                {
                    sqlStatement += "order by CRP.STARTDATE " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", nvl(SIZEBILLINGGROUP_ID , 0)";
                    }
                }
            }

            stmt = con.prepareStatement(sqlStatement);
            // Parameters must be bound in the exact order the fragments were appended above,
            // branch by branch, with the same date, searchPriorTo and checkStandardSizeBilling
            // conditions. Any new placeholder in the SQL needs a matching bind at the same
            // position here.
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            if(date != null)
            {
                stmt.setDate(index++, date);
                stmt.setDate(index++, date);
            }
            stmt.setInt(index++, typeOfRent);
            // With findBestFitPriceForGivenNoOfChanges this value is an upper bound. Without it,
            // the value must match exactly.
            stmt.setInt(index++, noOfChanges);
            if(searchPriorTo)
            {
                stmt.setDate(index++, date);
            }
            if(checkStandardSizeBilling)
            {
                stmt.setLong(index++, 0);
                stmt.setLong(index++, standardSizeBillingGroupID);
            }
            // The per-change branches have TYPEOFRENT = 2 and CHANGESPERWEEK = -1 written into the
            // SQL. So, unlike the main branches, they bind no typeOfRent or noOfChanges values.
            if(useSysSettingSetPricePerChange)
            {
                stmt.setLong(index++, customerID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefinitionID);
                stmt.setLong(index++, finishingMethodID);
                if(date != null)
                {
                    stmt.setDate(index++, date);
                    stmt.setDate(index++, date);
                }
                if(searchPriorTo)
                {
                    stmt.setDate(index++, date);
                }
                if(checkStandardSizeBilling)
                {
                    stmt.setLong(index++, 0);
                    stmt.setLong(index++, standardSizeBillingGroupID);
                }
            }

            if(searchAny)
            {
                stmt.setLong(index++, customerID);
                stmt.setLong(index++, productID);
                // The searchAny branches differ from the main ones only in size. They look up the
                // special size star entry in place of sizeDefinitionID.
                stmt.setLong(index++, getSpecialSizeStarID());
                stmt.setLong(index++, finishingMethodID);
                if(date != null)
                {
                    stmt.setDate(index++, date);
                    stmt.setDate(index++, date);
                }
                stmt.setInt(index++, typeOfRent);
                stmt.setInt(index++, noOfChanges);
                if(searchPriorTo)
                {
                    stmt.setDate(index++, date);
                }
                if(checkStandardSizeBilling)
                {
                    stmt.setLong(index++, 0);
                    stmt.setLong(index++, standardSizeBillingGroupID);
                }
                if(useSysSettingSetPricePerChange)
                {
                    stmt.setLong(index++, customerID);
                    stmt.setLong(index++, productID);
                    stmt.setLong(index++, getSpecialSizeStarID());
                    stmt.setLong(index++, finishingMethodID);
                    if(date != null)
                    {
                        stmt.setDate(index++, date);
                        stmt.setDate(index++, date);
                    }
                    if(searchPriorTo)
                    {
                        stmt.setDate(index++, date);
                    }
                    if(checkStandardSizeBilling)
                    {
                        stmt.setLong(index++, 0);
                        stmt.setLong(index++, standardSizeBillingGroupID);
                    }
                }
            }
            // The caller executes the statement and must close it. On an error that the handler
            // does not rethrow, null is returned.
            return stmt;
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        return null;
    }

    /**
     * Finds a customer changes per week rent price, without searching for the best fitting number of changes.
     * @throws ServerArchipelException if case of error
     */
    @Override
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc) throws ServerArchipelException
    {
        // This overload does not search for the best fitting number of changes: noOfChanges must
        // match exactly.
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, searchPriorTo, searchAny, orderStartDateDesc, false);
    }

    /**
     * Finds a customer changes per week rent price.
     * @throws ServerArchipelException if case of error
     */
    @Override
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges) throws ServerArchipelException
    {
        // Both trailing flags are passed as false to the full overload.
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
                searchPriorTo, searchAny, orderStartDateDesc, false, false);
    }


    @Override
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID,
                                                long productID, long sizeDefinitionID, long finishingMethodID,
                                                Date date, boolean searchPriorTo, boolean searchAny,
                                                boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges,
                                                boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID,
                finishingMethodID, date, searchPriorTo, searchAny, orderStartDateDesc, findBestFitPriceForGivenNoOfChanges,
                useSysSettingSetPricePerChange, false);
    }

    /**
     * Returns only the first row of the query, so ordering and the best fit flags decide which
     * price wins. Null means either no row or an exception already passed to
     * ExceptionHandlerServer.
     */
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID,
                                                long productID, long sizeDefinitionID, long finishingMethodID,
                                                Date date, boolean searchPriorTo, boolean searchAny,
                                                boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges,
                                                boolean useSysSettingSetPricePerChange, boolean exactMatchStartDate) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = this.selectCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID,
                    finishingMethodID, date, searchPriorTo, searchAny, orderStartDateDesc, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, exactMatchStartDate);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Columns follow the select built by selectCustomerCWPrice: 1 id, 2 price, 3 start
                // date, 4 user, 5 timestamp, 6 product list per customer id, 7 changes per week, 8
                // coefficient.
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
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    public ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges,
                                         long customerID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date date, boolean searchPriorTo,
                                         boolean searchAny, Date endDate, int priority) throws ServerArchipelException {
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
                searchPriorTo, searchAny, endDate, priority, true);
    }

    public ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges,
                                         long customerID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date date, boolean searchPriorTo,
                                         boolean searchAny, Date endDate, int priority, boolean orderStartDateDesc) throws ServerArchipelException {
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
                searchPriorTo, searchAny, endDate, priority, orderStartDateDesc, false);
    }

    /**
     * Returns the price history covering a period. The query is bound to endDate, not date, so
     * every price starting up to the end is read. Rows are collected until one starts before date,
     * which sets the price in force at the period's start.
     */
    @Override
    public ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges,
                                         long customerID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date date, boolean searchPriorTo,
                                         boolean searchAny, Date endDate, int priority, boolean orderStartDateDesc, boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = this.selectCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID,
                    finishingMethodID, endDate, searchPriorTo, searchAny, orderStartDateDesc, false, useSysSettingSetPricePerChange, false);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            CustomerRentPrice crp = null;
            // With ascending order the stop rule fires at the first row, so callers are expected
            // to pass orderStartDateDesc true for a full period list.
            boolean found = false;
            // collect prices until the first one starting before the given date
            while (rs.next() && !found) {
                crp = new CustomerRentPrice(rs.getLong(1));
                crp.setPrice(rs.getDouble(2));
                crp.setStartDate(rs.getDate(3));
                crp.setTypeOfRent(typeOfRent);
                crp.setSystemUserID(rs.getLong(4));
                crp.setTimestamp(rs.getTimestamp(5));
                crp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(6)));
                // Priority comes from the caller and column 7 is not read here, so changes per
                // week stays unset on these objects.
                crp.setPriority(priority);
                crp.setCoefficient(rs.getDouble(8));
                result.add(crp);
                if (ABSUtil.compareSQLDates(crp.getStartDate(), date) < 0) {
                    found = true;
                }
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Convenience lookup that passes the boolean flags positionally as searchPriorTo and
     * searchAny.
     */
    private PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price) throws ServerArchipelException {
        return this.findCustomerRentPriceDiscount(plpc, date, price, true, true);
    }

    private PreparedStatement selectCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date,
                                                              boolean price, boolean searchPriorTo, boolean searchAny, int typeOfRent,
                                                              boolean orderStartDateDesc) throws ServerArchipelException {
        // Passing -999 means no invoice frequency filter and a <= start date comparison.
        return selectCustomerRentPriceDiscount(plpc, date, price, searchPriorTo, searchAny, typeOfRent, orderStartDateDesc, -999, false);
    }

    /**
     * Builds one select over CUSTOMERRENTPRICE or CUSTOMERRENTDISCOUNT, chosen by price. Bind
     * order must mirror the text exactly: customer, product, optional size, optional finishing
     * method, type of rent unless specialDiscount, invoice frequency when price and not -999, date
     * when searchPriorTo, PLPC id when price and id > 0. Any clause added to one union branch
     * needs the same bind added, in the same position, to the matching block below.
     */
    private PreparedStatement selectCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date,
                                                              boolean price, boolean searchPriorTo, boolean searchAny, int typeOfRent,
                                                              boolean orderStartDateDesc, int invoiceFrequencyNumber, boolean exactMatchStartDate) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        String text = price ? "PRICE" : "DISCOUNT";
        // Discounts for rent type 7 or 1 match either type, so the type clause is a literal list
        // and no type parameter is bound in any branch.
        boolean specialDiscount = (!price && (typeOfRent == 7 || typeOfRent == 1));

        try {
            // Column 7 is a literal rank (1 to 4) naming which union branch produced the row; the
            // searchAny ordering sorts on it. Price rows also carry invoice frequency as column 8
            // and contract coefficient as column 9, so column numbers differ between prices and
            // discounts.
            String sqlStatement = "select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                    "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 1 " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                    "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                    "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                    "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and " +
                    ((plpc.getSizeDefinition() == null && plpc.getDTOSizeDefinition() == null) ? "" : "PLPC.SIZEDEFINITION_ID = ? and ") +
                    ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                    (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                    (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " ");
            if (searchPriorTo) {
                sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
            }
            if (plpc.getID() > 0 && price) {
                sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
            }
            // Fallback branches. Rank 2 replaces the size with the id from getSpecialSizeStarID
            // and always binds a size, even when plpc has no size definition.
            if (searchAny) {
                sqlStatement += (" UNION ALL select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                        "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 2  " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                        "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                        "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                        "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and " +
                        ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                        (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                        (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " "));
                if (searchPriorTo) {
                    sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                }

                if (plpc.getID() > 0 && price) {
                    sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
                }

                // Ranks 3 and 4 are added only when a finishing method is present. Rank 3 keeps
                // the real size and uses getSpecialFinishingMethodID; rank 4 uses both special
                // ids. Without a finishing method there are only ranks 1 and 2.
                if (!(plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)) {
                    sqlStatement += (" UNION ALL select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                            "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 3  " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                            "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                            "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                            "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and " +
                            ((plpc.getSizeDefinition() == null && plpc.getDTOSizeDefinition() == null) ? "" : "PLPC.SIZEDEFINITION_ID = ? and ") +
                            ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                            (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                            (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " "));
                    if (searchPriorTo) {
                        sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                    }

                    if (plpc.getID() > 0 && price) {
                        sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
                    }

                    sqlStatement += (" UNION ALL select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                            "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 4 " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                            "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                            "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                            "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and " +
                            ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                            (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                            (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " "));
                    if (searchPriorTo) {
                        sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                    }

                    if (plpc.getID() > 0 && price) {
                        sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
                    }

                }
                // Sorting by rank first makes the exact product list row win over the fallbacks,
                // then start date decides within a rank. For example, a rank 1 row from March
                // comes before a rank 2 row from May even when ordering dates descending.
                sqlStatement += "order by 7 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ");

            } else {
                // Without unions the real column name can be used; with unions only positional
                // ordering applies to the combined result.
                sqlStatement += "order by CRP.STARTDATE " + (orderStartDateDesc ? "desc " : "asc ");
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, plpc.getCustomerID());
            // The product comes from the entity if set, otherwise from the DTO, and one of them
            // must be non-null.
            stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
            if (plpc.getSizeDefinition() != null) {
                stmt.setLong(index++, plpc.getSizeDefinition().getID());
            } else if (plpc.getDTOSizeDefinition() != null) {
                stmt.setLong(index++, plpc.getDTOSizeDefinition().getID());
            }
            if (plpc.getFinishingMethod() != null) {
                stmt.setLong(index++, plpc.getFinishingMethod().getID());
            } else if (plpc.getDTOFinMethod() != null) {
                stmt.setLong(index++, plpc.getDTOFinMethod().getID());
            }
            if (!specialDiscount) {
                stmt.setInt(index++, typeOfRent);
            }
            if (price && invoiceFrequencyNumber != -999) {
                stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
            }
            if (searchPriorTo) {
                stmt.setDate(index++, date);
            }
            if (plpc.getID() > 0 && price) {
                stmt.setLong(index++, plpc.getID());
            }
            if (searchAny) {
                stmt.setLong(index++, plpc.getCustomerID());
                stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
                // Binds the special size id for the rank 2 branch in place of the real size.
                stmt.setLong(index++, getSpecialSizeStarID());
                if (plpc.getFinishingMethod() != null) {
                    stmt.setLong(index++, plpc.getFinishingMethod().getID());
                } else if (plpc.getDTOFinMethod() != null) {
                    stmt.setLong(index++, plpc.getDTOFinMethod().getID());
                }
                if (!specialDiscount) {
                    stmt.setInt(index++, typeOfRent);
                }
                if (price && invoiceFrequencyNumber != -999) {
                    stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
                }
                if (searchPriorTo) {
                    stmt.setDate(index++, date);
                }
                if (plpc.getID() > 0 && price) {
                    stmt.setLong(index++, plpc.getID());
                }

                if (!(plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)) {
                    stmt.setLong(index++, plpc.getCustomerID());
                    stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
                    if (plpc.getSizeDefinition() != null) {
                        stmt.setLong(index++, plpc.getSizeDefinition().getID());
                    } else if (plpc.getDTOSizeDefinition() != null) {
                        stmt.setLong(index++, plpc.getDTOSizeDefinition().getID());
                    }
                    // Rank 3 keeps the real size bind and replaces the finishing method with the
                    // special id.
                    stmt.setLong(index++, getSpecialFinishingMethodID());
                    if (!specialDiscount) {
                        stmt.setInt(index++, typeOfRent);
                    }
                    if (price && invoiceFrequencyNumber != -999) {
                        stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
                    }
                    if (searchPriorTo) {
                        stmt.setDate(index++, date);
                    }
                    if (plpc.getID() > 0 && price) {
                        stmt.setLong(index++, plpc.getID());
                    }

                    stmt.setLong(index++, plpc.getCustomerID());
                    stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
                    stmt.setLong(index++, getSpecialSizeStarID());
                    stmt.setLong(index++, getSpecialFinishingMethodID());
                    if (!specialDiscount) {
                        stmt.setInt(index++, typeOfRent);
                    }
                    if (price && invoiceFrequencyNumber != -999) {
                        stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
                    }
                    if (searchPriorTo) {
                        stmt.setDate(index++, date);
                    }
                    if (plpc.getID() > 0 && price) {
                        stmt.setLong(index++, plpc.getID());
                    }

                }
            }
            // The caller owns the statement and must close it. On error the handler runs and null
            // is returned, so a caller calling executeQuery on null would fail.
            return stmt;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    @Override
    public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price,
                                                          boolean searchPriorTo, boolean searchAny) throws ServerArchipelException {
        return findCustomerRentPriceDiscount(plpc, date, price, searchPriorTo, searchAny, false, true, false);
    }

    /**
     * Returns the first matching row, which is the best ranked one and, with desc ordering, the
     * latest start date not after date.
     */
    public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price,
                                                          boolean searchPriorTo, boolean searchAny, boolean exactMatchPLPC,
                                                          boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // The rent type comes from the product list and is affected by hasUnderUse, so the same
        // plpc can resolve to different rows.
        int typeOfRent = plpc.getRentType(hasUnderUse());
        try {
            stmt = selectCustomerRentPriceDiscount(plpc, date, price, searchPriorTo, searchAny, typeOfRent, orderStartDateDesc, -999, exactMatchStartDate);
            rs = stmt.executeQuery();
            PersistentObject po = null;
            while (rs.next()) {
                long plpcID = rs.getLong(6);
                // With exactMatchPLPC, rows from other product lists, including union fallback
                // ranks, are skipped, and the next row is tried.
                if (exactMatchPLPC && plpcID != plpc.getID()) {
                    continue;
                }
                if (price) {
                    CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
                    crp.setPrice(rs.getDouble(2));
                    crp.setStartDate(rs.getDate(3));
                    // The caller's plpc is reused only for its own row. A fallback row gets a new
                    // object that holds only its id.
                    if (plpcID != plpc.getID()) {
                        crp.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                    } else {
                        crp.setProductListPerCustomer(plpc);
                    }
                    crp.setTypeOfRent((byte) typeOfRent);
                    // Columns 8 and 9 exist only in the price variant of the select. Discounts
                    // must not read them.
                    crp.setInvoiceFrequencyNumber(rs.getInt(8));
                    crp.setCoefficient(rs.getDouble(9));
                    po = crp;
                } else {
                    CustomerRentDiscount crd = new CustomerRentDiscount(rs.getLong(1));
                    crd.setDiscount(rs.getDouble(2));
                    crd.setStartDate(rs.getDate(3));
                    if (plpcID != plpc.getID()) {
                        crd.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                    } else {
                        crd.setProductListPerCustomer(plpc);
                    }
                    crd.setTypeOfRent((byte) typeOfRent);
                    po = crd;
                }
                // Common fields are set after the branch, so both price and discount objects
                // receive the user and timestamp.
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                return po;
            }
            return null;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


  @Override
public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer
    plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny,
    Date endDate) throws ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    PersistentObject po = null;
    int typeOfRent = plpc.getRentType(hasUnderUse());
    try {
      stmt = selectCustomerRentPriceDiscount(plpc, endDate, price,
          searchPriorTo, searchAny, typeOfRent, true);
      rs = stmt.executeQuery();
      ArrayList result = new ArrayList();
      boolean found = false;
      // Rows are read until one is found whose start date lies before the given date. For prices,
      // the rows whose start date is on or after that date are kept too, along with the first
      // earlier one that ends the search. A discount always stops after the first row.
      while (rs.next() && !found) {
        if (price) {
          CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
          crp.setPrice(rs.getDouble(2));
          crp.setStartDate(rs.getDate(3));
          long plpcID = rs.getLong(6);
          // The caller's plpc instance is reused when the row belongs to it. Otherwise only an
          // ID-bearing placeholder is attached.
          if (plpcID != plpc.getID()) {
            crp.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
          }
          else {
            crp.setProductListPerCustomer(plpc);
          }
          // The rent type is stored as a byte, so values outside -128..127 would wrap.
          crp.setTypeOfRent( (byte) typeOfRent);
          crp.setInvoiceFrequencyNumber(rs.getInt(8));
          crp.setCoefficient(rs.getDouble(9));
          if (ABSUtil.compareSQLDates(crp.getStartDate(), date) < 0) {
            found = true;
          }
          po = crp;
        }
        else {
          found = true;
          CustomerRentDiscount crd = new CustomerRentDiscount(rs.getLong(1));
          crd.setDiscount(rs.getDouble(2));
          crd.setStartDate(rs.getDate(3));
          long plpcID = rs.getLong(6);
          if (plpcID != plpc.getID()) {
            crd.setProductListPerCustomer( (new ProductListPerCustomer(plpcID)));
          }
          else {
            crd.setProductListPerCustomer(plpc);
          }
          crd.setTypeOfRent( (byte) typeOfRent);
          po = crd;
        }
        po.setSystemUserID(rs.getLong(4));
        po.setTimestamp(rs.getTimestamp(5));
        result.add(po);
      }
      return result;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // On any failure the handler is called and null, not an empty list, is returned.
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  private PreparedStatement selectGeneralCWPrice(int typeOfRent,
                                                 int noOfChanges,
                                                 GeneralPriceList priceList,
                                                 long productID,
                                                 long sizeDefinitionID,
                                                 long finishingMethodID,
                                                 Date date,
                                                 boolean orderStartDateDesc,
                                                 boolean
                                                 findBestFitPriceForGivenNoOfChanges,
                                                 boolean
                                                 useSysSettingSetPricePerChange,
                                                 boolean exactMatchStartDate) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      boolean checkStandardSizeBilling = PriceTypeBySSChargeSpecialSize.
          isForRentPrice(
          getSSSizeSpecialChargeOptions());
      long standardSizeBillingGroupID = (checkStandardSizeBilling) ?
          pdSizeBillingGroup.getStandardSizeBillingGroup().
          getID() : -1;
      // Each UNION ALL branch tags its rows with a constant rank in column 7 (1 to 4), and the
      // final "order by 7 asc" puts branches in that order. Branch 1 matches the given size
      // definition and finishing method, 2 uses getSpecialSizeStarID() for the size, 3 uses
      // getSpecialFinishingMethodID() for the finishing method, and 4 uses both. The most specific
      // match therefore comes first.
      String sqlStatement =
          "select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 1 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      // The CHANGESPERWEEK clause must be added to every branch in the same form, because the
      // binding code below sets exactly one noOfChanges parameter per branch. A CHANGESPERWEEK of
      // -1 is accepted as a match for any number of changes only in the system-setting mode.
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
      }
      else {
        sqlStatement += "   and CHANGESPERWEEK <= ? ";
      }

      sqlStatement +=
          " UNION ALL select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 2 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
      }
      else {
        sqlStatement += "   and CHANGESPERWEEK <= ? ";
      }

      sqlStatement +=
          " UNION ALL select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 3 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
      }
      else {
        sqlStatement += "   and CHANGESPERWEEK <= ? ";
      }

      sqlStatement +=
          " UNION ALL select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 4 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      // The last branch also carries the ORDER BY, which in a UNION applies to the whole result.
      // Sorting is by rank, then start date (newest first when searching up to a date), then, in
      // system-setting mode, CHANGESPERWEEK descending so a specific value sorts before -1.
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
        sqlStatement += " order by 7 asc" + ", 3 " + ( (orderStartDateDesc) ?
            "desc " : "asc ") +
            (useSysSettingSetPricePerChange ? ", 6 desc" : "");
        sqlStatement += (checkStandardSizeBilling ?
                         ", nvl(SIZEBILLINGGROUP_ID , 0) " : "");
      }
      else {
        // In best-fit mode, rows with CHANGESPERWEEK up to noOfChanges are sorted by descending
        // CHANGESPERWEEK within each rank. The nearest lower range comes first: for noOfChanges 3
        // with rows 1, 2 and 5, the row with 2 leads.
        sqlStatement += "   and CHANGESPERWEEK <= ? order by 7 asc, 6 desc, " +
            " 3 " + ( (orderStartDateDesc) ? "desc " : "asc ");
        sqlStatement += (checkStandardSizeBilling ? ", SBG " : "");
      }
      stmt = con.prepareStatement(sqlStatement);
      // The binding order must mirror the SQL text exactly. For each of the four branches it binds
      // list, product, size, finishing method, type of rent, an optional date, an optional pair
      // 0/standard group, then noOfChanges. Each branch only swaps in the special size and/or
      // special finishing method IDs. Adding a clause to one branch means adding its parameter to
      // all four blocks.
      int index = 1;
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, sizeDefinitionID);
      stmt.setLong(index++, finishingMethodID);
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, getSpecialSizeStarID());
      stmt.setLong(index++, finishingMethodID);
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, sizeDefinitionID);
      stmt.setLong(index++, getSpecialFinishingMethodID());
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, getSpecialSizeStarID());
      stmt.setLong(index++, getSpecialFinishingMethodID());
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      // The caller owns the returned statement and must close it. If an error occurs, null is
      // returned after the handler runs.
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  //Finds one rent price for given product, sizedef, finishing method, typeofrent, date
  private GeneralRentPrice findGeneralCWPrice(int typeOfRent, int noOfChanges,
                                              GeneralPriceList priceList,
                                              long productID,
                                              long sizeDefinitionID,
                                              long finishingMethodID, Date date,
                                              boolean orderStartDateDesc) throws
      ServerArchipelException {
    return findGeneralCWPrice(typeOfRent, noOfChanges, priceList, productID,
                              sizeDefinitionID, finishingMethodID, date,
                              orderStartDateDesc, false, false, false);
  }

  /**
   * Finds one rent price for given product, sizedef, finishing method, typeofrent, date
   *
   * @param date Date
   * @param orderStartDateDesc boolean
   * @param findBestFitPriceForGivenNoOfChanges boolean
   * @param useSysSettingSetPricePerChange boolean
   * @param exactMatchStartDate boolean
   * @return GeneralRentPrice
   */
  private GeneralRentPrice findGeneralCWPrice(int typeOfRent, int noOfChanges,
                                              GeneralPriceList priceList,
                                              long productID,
                                              long sizeDefinitionID,
                                              long finishingMethodID, Date date,
                                              boolean orderStartDateDesc,
                                              boolean
                                              findBestFitPriceForGivenNoOfChanges,
                                              boolean
                                              useSysSettingSetPricePerChange,
                                              boolean
                                              exactMatchStartDate) throws
      ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    GeneralRentPrice price = null;
    GeneralRentPrice firstFound = null;
    try {
      stmt = selectGeneralCWPrice(typeOfRent, noOfChanges, priceList, productID,
                                  sizeDefinitionID,
                                  finishingMethodID, date, orderStartDateDesc,
                                  findBestFitPriceForGivenNoOfChanges,
                                  useSysSettingSetPricePerChange,
                                  exactMatchStartDate);
      rs = stmt.executeQuery();
      while (rs.next()) {
        GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
        grp.setPrice(rs.getDouble(2));
        grp.setStartDate(rs.getDate(3));
        grp.setProduct(new Product(productID));
        grp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        grp.setFinishingMethod(new FinishingMethod(finishingMethodID));
        grp.setGeneralPriceList(priceList);
        grp.setSystemUserID(rs.getLong(4));
        grp.setTimestamp(rs.getTimestamp(5));
        grp.setChangesPerWeek(rs.getInt(6));
        // The first row in query order is kept as the fallback in case no row matches noOfChanges
        // exactly or carries -1.
        if (firstFound == null) {
          firstFound = grp;
          //If not searching for the best price as per no. of changes and
          //the system setting price per change is used,
          //the first row is taken without iterating through other ranges
          if (!findBestFitPriceForGivenNoOfChanges &&
              useSysSettingSetPricePerChange) {
            break;
          }
        }
        // An exact CHANGESPERWEEK match, or -1 meaning any number of changes, is preferred over
        // the fallback. Rows are scanned in rank and date order, so the first such row wins.
        if (noOfChanges == grp.getChangesPerWeek() ||
            grp.getChangesPerWeek() == -1) {
          price = grp;
          break;
        }
      }
      if (price == null) {
        price = firstFound;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // This returns null if no rows were found or the query failed; errors are handled here and not
    // rethrown.
    return price;
  }

  private ArrayList findGeneralCWPrice(int typeOfRent, int noOfChanges,
                                       GeneralPriceList priceList,
                                       long productID, long sizeDefinitionID,
                                       long finishingMethodID, Date date,
                                       Date endDate, int priority,
                                       boolean useSysSettingSetPricePerChange) throws
      ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      // endDate, not date, bounds the query ("STARTDATE <= endDate", newest first). date only
      // decides where collection stops, so the list holds every price starting within the period
      // plus the first one starting before it.
      stmt = selectGeneralCWPrice(typeOfRent, noOfChanges, priceList, productID,
                                  sizeDefinitionID,
                                  finishingMethodID, endDate, true, false,
                                  useSysSettingSetPricePerChange, false);
      rs = stmt.executeQuery();
      GeneralRentPrice grp = null;
      ArrayList result = new ArrayList();
      boolean found = false;
      while (rs.next() && !found) {
        grp = new GeneralRentPrice(rs.getLong(1));
        grp.setPrice(rs.getDouble(2));
        grp.setStartDate(rs.getDate(3));
        grp.setProduct(new Product(productID));
        grp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        grp.setFinishingMethod(new FinishingMethod(finishingMethodID));
        grp.setGeneralPriceList(priceList);
        grp.setSystemUserID(rs.getLong(4));
        grp.setTimestamp(rs.getTimestamp(5));
        // Every row returned by this query gets the same caller-supplied priority, not the rank
        // computed in column 7.
        grp.setPriority(priority);
        result.add(grp);
        if (ABSUtil.compareSQLDates(grp.getStartDate(), date) < 0) {
          found = true;
        }
      }
      return result;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  private PreparedStatement selectGeneralRentPriceDiscount(PersistentObject
      priceDiscountList, ProductListPerCustomer plpc, Date date, boolean price,
      int typeOfRent, boolean orderStartDateDesc) throws
      ServerArchipelException {
    // This overload passes -999 and false as fixed values for the extra parameters of the full
    // variant.
    return selectGeneralRentPriceDiscount(priceDiscountList, plpc, date, price,
                                          typeOfRent, orderStartDateDesc, -999,
                                          false);
  }

  /**
   * Creates select statement for general replacement price
   * @param priceDiscountList PersistentObject
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param exactMatchStartDate boolean
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectGeneralReplacePrice(PersistentObject
      priceDiscountList, ProductListPerCustomer plpc, Date date,
      boolean exactMatchStartDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement =
          "select GENERALREPLACEMENTPRICE_ID, STARTDATE, SYSTEMUSER_ID, " +
          "TIMESTAMP, 1, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALREPLACEMENTPRICE " +
          "where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and STARTDATE " +
          (exactMatchStartDate ? "=" : "<=") +
          " ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, priceDiscountList.getID());
      // The product ID is taken from the product when it is set, and otherwise from the DTO
      // product. If both are null, a NullPointerException occurs and is passed to the handler.
      stmt.setLong(index++,
        (plpc.getProduct() != null ? plpc.getProduct().getID() :
      plpc.getDTOProduct().getID()));
      stmt.setDate(index++, date);

      // The caller is responsible for executing and closing this statement.
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }


	/**
	 * returns prepared statement for select from GENERALRENTPRICE or GENERALRENTDISCOUNT
	 * the search is based on product, sizedefinition, finishingmethod(if exists)
	 * and date; rows for the special "*" size and finishing method are included
	 */
	private PreparedStatement selectGeneralRentPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc,Date date, boolean price, int typeOfRent, boolean orderStartDateDesc, int invoiceFrequencyNumber, boolean exactMatchStartDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		String text = null;
		if(price) text = "PRICE"; else text = "DISCOUNT";
		String changesPerWeek = "";
		if (typeOfRent == 2 || typeOfRent == 4)
			changesPerWeek = ", CHANGESPERWEEK ";
		try {
			// Four ranked branches are joined with UNION ALL, numbered in column 6: 1 is the exact
			// size and finishing method, 2 is the "*" size with the exact finishing method, 3 is
			// the exact size with the "*" finishing method, 4 is "*" for both. Ordering by column
			// 6 first puts the most specific match ahead of any wildcard row, so callers that read
			// only the first row get the most specific price.
			sqlStatement =
				"select GENERALRENT"+ text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 1, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? " +				
				" UNION ALL " +
				"select GENERALRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 2, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? " +				
				(((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? " " :
				" UNION ALL " +
				"select GENERALRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 3, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? " +						
				" UNION ALL " +
				"select GENERALRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 4, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID  " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE  " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? ")
				) +
				"order by 6 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ") + (price ? ",11 asc" : "");
			// The number and order of the bind calls below must mirror the SQL text exactly. The
			// finishing-method and invoice-frequency placeholders appear only under the same
			// conditions used to build the string, so changing one condition without the other
			// shifts every later parameter.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Branch 1: list, product, own size, optional finishing method, rent type, optional
			// frequency, date.
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : plpc.getDTOSizeDefinition().getID());
			if (plpc.getFinishingMethod() != null || plpc.getDTOFinMethod() != null)
				stmt.setLong(index++,
						plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : plpc.getDTOFinMethod().getID());
			stmt.setInt(index++, typeOfRent);
			// -999 means "any invoice frequency": no INVOICEFREQUENCYNUMBER filter is added and
			// nothing is bound here.
			if(price && invoiceFrequencyNumber != -999)
			    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));    
			stmt.setDate(index++, date);
			// Branch 2 binds the same values as branch 1, but uses the special "*" size instead of
			// the product list entry's own size.
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
			stmt.setLong(index++, getSpecialSizeStarID());
			if (plpc.getFinishingMethod() != null || plpc.getDTOFinMethod() != null)
				stmt.setLong(index++,
						plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : plpc.getDTOFinMethod().getID());
			stmt.setInt(index++, typeOfRent);
			if(price && invoiceFrequencyNumber != -999)
			    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
			stmt.setDate(index++, date);
			// Branches 3 and 4 exist in the SQL only when a finishing method is set, so their
			// parameters are bound only then.
			if (plpc.getFinishingMethod() != null || plpc.getDTOFinMethod() != null) {
				stmt.setLong(index++, priceDiscountList.getID());
				stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
				stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : plpc.getDTOSizeDefinition().getID());
				stmt.setLong(index++, getSpecialFinishingMethodID());
				stmt.setInt(index++, typeOfRent);
				if(price && invoiceFrequencyNumber != -999)
				    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
				stmt.setDate(index++, date);
				stmt.setLong(index++, priceDiscountList.getID());
				stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
				stmt.setLong(index++, getSpecialSizeStarID());
				stmt.setLong(index++, getSpecialFinishingMethodID());
				stmt.setInt(index++, typeOfRent);
				if(price && invoiceFrequencyNumber != -999)
				    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		// Reached only after a failure has been passed to the handler, so callers that call
		// executeQuery straight away on the result will throw and end up in their own catch.
		return null;
	}

	/**
	 * searches for generalRentPrice/Discount according to given parameters
	 */
	private PersistentObject findGeneralRentPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc,Date date, boolean price, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
		// A single general price is never looked up for rent types 2 and 4, which are the
		// changes-per-week types that add CHANGESPERWEEK to the select. In that case null means
		// "not applicable", not "not found".
		if(price && (plpc.getRentType(hasUnderUse()) == 2 || plpc.getRentType(hasUnderUse()) == 4)) return null;
		ResultSet rs =  null;
		PreparedStatement stmt = null;
		PersistentObject po = null;
		//in case of discount is search only for rent type = 1
		int typeOfRent = plpc.getRentType(hasUnderUse());
		if(!price) typeOfRent = 1;
		try {
			// -999 means the query does not filter on invoice frequency.
			stmt = selectGeneralRentPriceDiscount(priceDiscountList, plpc, date, price, typeOfRent, orderStartDateDesc, -999, exactMatchStartDate);

			rs = stmt.executeQuery();
			// Only the first row is used: the lowest rank, then the earliest or latest start date
			// depending on orderStartDateDesc.
			if(!rs.next()){//no general price/discount found
				return null;
			}
			else {
				if(price) {
					// This single-row lookup does not read column 11, so no size billing group is
					// attached to the price here.
					po = new GeneralRentPrice(rs.getLong(1));
					((GeneralRentPrice)po).setPrice(rs.getDouble(2));
					((GeneralRentPrice)po).setStartDate(rs.getDate(3));
					((GeneralRentPrice)po).setProduct(plpc.getProduct());
					((GeneralRentPrice)po).setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					((GeneralRentPrice)po).setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					((GeneralRentPrice)po).setCreationTimestamp(rs.getTimestamp(9));
					((GeneralRentPrice)po).setCreationUserID(rs.getLong(10));
					((GeneralRentPrice)po).setGeneralPriceList((GeneralPriceList)priceDiscountList);
					((GeneralRentPrice)po).setTypeOfRent(typeOfRent);
				}
				else {
					po = new GeneralRentDiscount(rs.getLong(1));
					((GeneralRentDiscount)po).setDiscount(rs.getDouble(2));
					((GeneralRentDiscount)po).setStartDate(rs.getDate(3));
					((GeneralRentDiscount)po).setProduct(plpc.getProduct());
					((GeneralRentDiscount)po).setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					((GeneralRentDiscount)po).setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					((GeneralRentDiscount)po).setCreationTimestamp(rs.getTimestamp(9));
					((GeneralRentDiscount)po).setCreationUserID(rs.getLong(10));
					((GeneralRentDiscount)po).setGeneralDiscountList((GeneralDiscountList)priceDiscountList);
					((GeneralRentDiscount)po).setTypeOfRent((byte)typeOfRent);
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return po;
	}

	/**
	 * Unlike the price lookup, this check also runs for rent types 2 and 4 and passes the plpc's
	 * own rent type through unchanged.
	 */
	public boolean existsGeneralRentPriceForReleaseProduct(PersistentObject priceList, ProductListPerCustomer plpc,Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
	    
 		ResultSet rs =  null;
		PreparedStatement stmt = null;
		try {
		    // Any failure, including a null statement, is logged through the handler and reported
		    // as "no price".
		    stmt = selectGeneralRentPriceDiscount(priceList, plpc, date, true, plpc.getRentType(hasUnderUse()), orderStartDateDesc, -999, exactMatchStartDate);

			rs = stmt.executeQuery();
			if(!rs.next())//no general rent price found
				return false;
			else
				return true;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}

	public boolean existsGeneralReplacePriceForReleaseProduct(PersistentObject priceList, ProductListPerCustomer plpc,Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
	    
 		ResultSet rs =  null;
		PreparedStatement stmt = null;
		try {
		    stmt = selectGeneralReplacePrice(priceList, plpc, date, exactMatchStartDate);

			rs = stmt.executeQuery();
			if(!rs.next())//no general replace price found
				return false;
			else
				return true;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}	

	/**
	 * searches for generalRentPrice/Discount according to given parameters
	 * but unlike 'findGeneralRentPriceDiscount' here all entries up to endDate
	 * are returned, newest start date first
	 */
	private ArrayList findGeneralRentPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc,Date date, boolean price, Date endDate, boolean forContractProduct) throws ServerArchipelException {
		// Returns null both for rent types 2 and 4 and on failure, but an empty list when no rows
		// match.
		if(price && (plpc.getRentType(hasUnderUse()) == 2 || plpc.getRentType(hasUnderUse()) == 4)) return null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		PersistentObject po = null;
		boolean found = false;
		//in case of discount is search only for rent type = 1
		int typeOfRent = plpc.getRentType(hasUnderUse());
		if(!price) typeOfRent = 1;
		try {
			// Rows are read newest start date first, bounded by endDate. The scan keeps every row
			// down to and including the first one that starts before date: that row is the price
			// already in force at date. For contract products the scan never stops early.
			stmt = selectGeneralRentPriceDiscount(priceDiscountList, plpc, endDate, price, typeOfRent, true);
			rs = stmt.executeQuery();
			// Putting rows into a HashSet removes duplicates, but it also drops the query's
			// ordering, so the returned list is in no particular order.
			HashSet result = new HashSet();
			while(rs.next() && !found){
				if(price) {
					GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
					grp.setPrice(rs.getDouble(2));
					grp.setStartDate(rs.getDate(3));
					grp.setProduct(plpc.getProduct());
					grp.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grp.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grp.setCreationTimestamp(rs.getTimestamp(9));
					grp.setCreationUserID(rs.getLong(10));
					long sizeBillingGroupID = rs.getLong(11);//check whether it exists
					// The select reports a missing group as 0 through nvl, so 0 here means "no
					// size billing group".
					if(sizeBillingGroupID != 0){
						grp.setSizeBillingGroup(new SizeBillingGroup(rs.getLong(11)));
						pdSizeBillingGroup.load(grp.getSizeBillingGroup());
					}
					grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
					grp.setTypeOfRent(typeOfRent);
					//stop after the first price starting before date
					if(ABSUtil.compareSQLDates(grp.getStartDate(), date) < 0 && !forContractProduct){
						found = true;
					}
					po = grp;
				}
				else {
					// For discounts, only the first row, the most specific match, is taken unless
					// the lookup is for a contract product.
					if (!forContractProduct)
						found = true;
					GeneralRentDiscount grd = new GeneralRentDiscount(rs.getLong(1));
					grd.setDiscount(rs.getDouble(2));
					grd.setStartDate(rs.getDate(3));
					grd.setProduct(plpc.getProduct());
					grd.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grd.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grd.setCreationTimestamp(rs.getTimestamp(9));
					grd.setCreationUserID(rs.getLong(10));
					grd.setGeneralDiscountList((GeneralDiscountList)priceDiscountList);
					grd.setTypeOfRent((byte)typeOfRent);
					po = grd;
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
			}
			return new ArrayList(result);
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	/**
	 * returns all customer rent prices of the given plpc for its rent type
	 */
	@Override
    public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Returns null when the plpc uses none of the changes-per-week, frequency or
		// invoice-frequency pricing modes.
		if(!plpc.isChangesPerWeek() && !plpc.isRentPriceFrequency() && !plpc.isInvoiceFreqRelatedRentPrice()) return null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			// Column positions depend on hasPriceRatification(), which adds three columns before
			// SIZEBILLINGGROUP_ID. The read loop below advances its index in the same order.
			String sqlStatement = "select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, CHANGESPERWEEK, SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER, CONTRACTCOEFFICIENT  , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" +
			(hasPriceRatification() ? ", RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " :  "") +
			" , SIZEBILLINGGROUP_ID \n" +
			"from CUSTOMERRENTPRICE " +
			"where PRODUCTLISTPERCUSTOMER_ID = ? and " +
			"TYPEOFRENT = ?" +
			(isSetPricePerChange() ? "" : " and CHANGESPERWEEK <> -1 " );
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getID());
			stmt.setInt(2, plpc.getRentType(hasUnderUse()));
			rs = stmt.executeQuery();
			// getFetchSize is only a driver hint and is used here as the initial capacity, so it
			// does not limit how many rows are read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				// A byte index is enough, because there are at most 14 columns.
				byte index = 1;
				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(index++));
				crp.setPrice(rs.getDouble(index++));
				crp.setStartDate(rs.getDate(index++));
				crp.setProductListPerCustomer(plpc);
				crp.setChangesPerWeek(rs.getShort(index++));
				crp.setTypeOfRent((byte)plpc.getRentType(hasUnderUse()));
				crp.setSystemUserID(rs.getLong(index++));
				crp.setTimestamp(rs.getTimestamp(index++));
				crp.setInvoiceFrequencyNumber(rs.getInt(index++));
				crp.setCoefficient(rs.getDouble(index++));
				crp.setCreationUserID(rs.getLong(index++));
				crp.setCreationTimestamp(rs.getTimestamp(index++));
				if (hasPriceRatification()) {
					crp.setRatificationStartDate(rs.getDate(index++));
					crp.setRatificationUserID(rs.getLong(index++));
					crp.setRatificationTimestamp(rs.getTimestamp(index++));
				}
				long sizeBillingGroupID = rs.getLong(index++);
				// SIZEBILLINGGROUP_ID is read without nvl here, so a missing group is detected
				// with wasNull rather than by comparing with 0.
				if(!rs.wasNull()){
					crp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					pdSizeBillingGroup.load(crp.getSizeBillingGroup());
				}
				al.add(crp);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// On failure the handler is called and the list built so far is returned, which may hold
		// only part of the rows, or null if the failure happened before any row was read.
		return al;
	}	


	private ArrayList getAllCustomerRentPriceDiscounts(ProductListPerCustomer plpc, boolean price) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String text = price ? "PRICE" : "DISCOUNT";
		int typeOfRent = plpc.getRentType(hasUnderUse());
		boolean specialDiscount = false;
		if (!price) {
			// For rent types 7 and 1, discounts of both types are read together, so the query
			// matches TYPEOFRENT in (7, 1) and binds no type parameter. Each discount is still
			// stamped with the caller's own type below.
			specialDiscount = typeOfRent == 7 || typeOfRent == 1;
		}
		try {
			String sqlStatement = "select CUSTOMERRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" + (price ? " , CONTRACTCOEFFICIENT, SIZEBILLINGGROUP_ID \n" : "") + (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "") + "from CUSTOMERRENT" + text + " where PRODUCTLISTPERCUSTOMER_ID = ? and " + (specialDiscount ? " TYPEOFRENT in (7, 1) " : " TYPEOFRENT = ? ");
			if (price) {
				// Only prices without changes per week are loaded here.
				sqlStatement = sqlStatement + " and CHANGESPERWEEK = 0";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, plpc.getID());
			// The number of bound parameters must follow the SQL text: the type placeholder exists
			// only when specialDiscount is false.
			if (!specialDiscount) {
				stmt.setInt(idx++, typeOfRent);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint; the list still grows for each row.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				PersistentObject po = null;
				if (price) {
					CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(index++));
					crp.setPrice(rs.getDouble(index++));
					crp.setStartDate(rs.getDate(index++));
					crp.setProductListPerCustomer(plpc);
					crp.setTypeOfRent((byte) typeOfRent);
					// Skips the SYSTEMUSER_ID and TIMESTAMP columns here; they are read for both
					// branches after the if, from fixed positions 4 and 5.
					index += 2;
					crp.setCreationUserID(rs.getLong(index++));
					crp.setCreationTimestamp(rs.getTimestamp(index++));
					crp.setCoefficient(rs.getDouble(index++));
					long sizeBillingGroupID = rs.getLong(index++);
					// A SQL NULL reads back from getLong as 0, so wasNull is the only way to tell
					// a missing size billing group from an ID of 0; with NULL the price keeps no
					// size billing group and nothing is loaded.
					if (!rs.wasNull()) {
						crp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
						pdSizeBillingGroup.load(crp.getSizeBillingGroup());
					}
					// These three columns follow SIZEBILLINGGROUP_ID only in the price query; the
					// column order here must match the select built above.
					if (hasPriceRatification()) {
						crp.setRatificationStartDate(rs.getDate(index++));
						crp.setRatificationUserID(rs.getLong(index++));
						crp.setRatificationTimestamp(rs.getTimestamp(index++));
					}
					po = crp;
				} else {
					// The discount query has neither CONTRACTCOEFFICIENT nor SIZEBILLINGGROUP_ID,
					// so the ratification columns start at position 8 here, not 10 as in the price
					// query.
					CustomerRentDiscount crd = new CustomerRentDiscount(rs.getLong(1));
					crd.setDiscount(rs.getDouble(2));
					crd.setStartDate(rs.getDate(3));
					crd.setProductListPerCustomer(plpc);
					crd.setTypeOfRent((byte) typeOfRent);
					crd.setCreationUserID(rs.getLong(6));
					crd.setCreationTimestamp(rs.getTimestamp(7));
					if (hasPriceRatification()) {
						crd.setRatificationStartDate(rs.getDate(8));
						crd.setRatificationUserID(rs.getLong(9));
						crd.setRatificationTimestamp(rs.getTimestamp(10));
					}
					po = crd;
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns null when the query fails and the handler does not throw, and an empty list when
		// no rows match.
		return al;
	}

	private boolean isChangesPerWeekPriceFound(GenericRentPrice grp, ArrayList result) {
		return isChangesPerWeekPriceFound(grp, result, false, false);
	}

	private boolean isChangesPerWeekPriceFound(GenericRentPrice grp, ArrayList result, boolean checkFreq, boolean checkSizeBillingGroup) {
		Iterator it = result.iterator();
		while (it.hasNext()) {
			GenericRentPrice grp1 = (GenericRentPrice) it.next();
			// Two prices count as the same when changes per week match. With checkFreq, the
			// invoice frequency must also match, but only when the stored price has rent type 8.
			// With checkSizeBillingGroup, the size billing groups must share an ID or both be
			// null. Because of how the final "or" groups, two prices that both lack a size billing
			// group match on that test alone, even when checkSizeBillingGroup is false.
			if (grp1.getChangesPerWeek() == grp.getChangesPerWeek() && (!checkFreq || (grp1.getTypeOfRent() != 8 || grp1.getInvoiceFrequencyNumber() == grp.getInvoiceFrequencyNumber())) && (!checkSizeBillingGroup || (grp1.getSizeBillingGroup() != null && grp.getSizeBillingGroup() != null && grp1.getSizeBillingGroup().getID() == grp.getSizeBillingGroup().getID()) || (grp1.getSizeBillingGroup() == null && grp.getSizeBillingGroup() == null))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an open statement that the caller must execute and close. It returns null if
	 * preparing fails and the handler does not throw. With a date, only prices that start on or
	 * before it are selected, newest first.
	 */
	private PreparedStatement selectGeneralEmblemPrice(GeneralPriceList generalPriceList, EmblemTemplateLine emblem, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "select GENERALEMBLEMPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from   GENERALEMBLEMPRICE where  GENERALPRICELIST_ID = ? and    PRODUCT_ID = ? and    SIZEDEFINITION_ID = ? " + (date != null ? " and STARTDATE <= ? " : "") + "order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, generalPriceList.getID());
			stmt.setLong(index++, emblem.getProduct().getID());
			stmt.setLong(index++, emblem.getSizeDefinition().getID());
			if (date != null) {
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Returns the newest general emblem price that starts on or before date, or the newest of all
	 * when date is null. Returns null when the line has no product or no row matches.
	 */
	private GenericPrice findGeneralEmblemPrice(GeneralPriceList generalPriceList, EmblemTemplateLine emblem, Date date) throws ServerArchipelException {
		if (emblem.getProduct() == null) {
			return null;
		}
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectGeneralEmblemPrice(generalPriceList, emblem, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			GenericPrice po = null;
			GeneralEmblemPrice gep = new GeneralEmblemPrice(rs.getLong(1));
			gep.setPrice(rs.getDouble(2));
			gep.setStartDate(rs.getDate(3));
			gep.setGeneralPriceList(generalPriceList);
			gep.setProduct(emblem.getProduct());
			gep.setSizeDefinition(emblem.getSizeDefinition());
			po = gep;
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Collects prices from newest to oldest, starting with those that begin on or before endDate.
	 * It stops after the first one that begins before date. For example, with starts 1 Mar, 1 Feb
	 * and 1 Jan, and date set to 15 Feb, it returns the 1 Mar and 1 Feb prices.
	 */
	private ArrayList findGeneralEmblemPrice(GeneralPriceList generalPriceList, EmblemTemplateLine emblem, Date date, Date endDate) throws ServerArchipelException {
		if (emblem.getProduct() == null) {
			return null;
		}
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			try {
				stmt = selectGeneralEmblemPrice(generalPriceList, emblem, endDate);
				rs = stmt.executeQuery();
				GenericPrice po = null;
				ArrayList result = new ArrayList();
				boolean found = false;
				while (rs.next() && !found) {
					GeneralEmblemPrice gep = new GeneralEmblemPrice(rs.getLong(1));
					gep.setPrice(rs.getDouble(2));
					gep.setStartDate(rs.getDate(3));
					gep.setGeneralPriceList(generalPriceList);
					gep.setProduct(emblem.getProduct());
					gep.setSizeDefinition(emblem.getSizeDefinition());
					po = gep;
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					result.add(po);
					/* stop after the first price that starts before the requested date */
					if (ABSUtil.compareSQLDates(gep.getStartDate(), date) < 0) {
						found = true;
					}
				}
				return result;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	private PersistentObject findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date) throws ServerArchipelException {
		return findCustomerEmblemTemplatePrice(emblem, date, true);
	}

	private ArrayList findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, Date endDate) throws ServerArchipelException {
		return findCustomerEmblemTemplatePrice(emblem, date, true, endDate);
	}

	/**
	 * Same contract as selectGeneralEmblemPrice. When searchPriorTo is false, the date is ignored
	 * and all prices are returned, newest first.
	 */
	private PreparedStatement selectCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try {
			String sqlStatement = "select EMBLEMTEMPLATEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATE_ID = ? ";
			if (searchPriorTo) {
				sqlStatement = sqlStatement + "and STARTDATE <= ? ";
			}
			sqlStatement = sqlStatement + "order by STARTDATE desc ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, emblem.getID());
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Returns the newest template price, limited to those starting on or before date when
	 * searchPriorTo is set. Returns null when none exist. The emblem template is not set on the
	 * result.
	 */
	public PersistentObject findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerEmblemTemplatePrice(emblem, date, searchPriorTo);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			EmblemTemplatePrice po = new EmblemTemplatePrice(rs.getLong(1));
			po.setPrice(rs.getDouble(2));
			po.setStartDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The query is bounded by endDate, and the loop stops after the first price that starts before
	 * date. The result always includes that price, which is the one in force at date, if one
	 * exists.
	 */
	public ArrayList findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, boolean searchPriorTo, Date endDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			try {
				stmt = selectCustomerEmblemTemplatePrice(emblem, endDate, searchPriorTo);
				rs = stmt.executeQuery();
				EmblemTemplatePrice po = null;
				ArrayList result = new ArrayList();
				boolean found = false;
				while (rs.next() && !found) {
					po = new EmblemTemplatePrice(rs.getLong(1));
					po.setPrice(rs.getDouble(2));
					po.setStartDate(rs.getDate(3));
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					result.add(po);
					/* stop after the first price that starts before the requested date */
					if (ABSUtil.compareSQLDates(po.getStartDate(), date) < 0) {
						found = true;
					}
				}
				return result;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns every price of the template in no defined order, each linked to the template.
	 */
	private ArrayList getAllCustomerEmblemTemplatePrices(EmblemTemplate emblem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select EMBLEMTEMPLATEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, emblem.getID());
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PersistentObject po = null;
				EmblemTemplatePrice tep = new EmblemTemplatePrice(rs.getLong(1));
				tep.setPrice(rs.getDouble(2));
				tep.setStartDate(rs.getDate(3));
				tep.setEmblemTemplate(emblem);
				po = tep;
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date) throws ServerArchipelException {
		return findCustomerEmblemPrice(emblem, date, true);
	}

	private ArrayList findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, Date endDate) throws ServerArchipelException {
		return findCustomerEmblemPrice(emblem, date, true, endDate);
	}

	private PreparedStatement selectCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try {
			String sqlStatement = "select EMBLEMTEMPLATELINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = ? ";
			if (searchPriorTo) {
				sqlStatement = sqlStatement + "and STARTDATE <= ? ";
			}
			sqlStatement = sqlStatement + "order by STARTDATE desc ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, emblem.getID());
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	@Override
	public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerEmblemPrice(emblem, date, searchPriorTo);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			EmblemTemplateLinePrice po = new EmblemTemplateLinePrice(rs.getLong(1));
			po.setPrice(rs.getDouble(2));
			po.setStartDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Mirrors the template version: the query is bounded by endDate, and the result runs down to
	 * and includes the first price that starts before date.
	 */
	public ArrayList findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo, Date endDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			try {
				stmt = selectCustomerEmblemPrice(emblem, endDate, searchPriorTo);
				rs = stmt.executeQuery();
				EmblemTemplateLinePrice po = null;
				ArrayList result = new ArrayList();
				boolean found = false;
				while (rs.next() && !found) {
					po = new EmblemTemplateLinePrice(rs.getLong(1));
					po.setPrice(rs.getDouble(2));
					po.setStartDate(rs.getDate(3));
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					result.add(po);
					// stop after the first price that starts before the requested date
					if (ABSUtil.compareSQLDates(po.getStartDate(), date) < 0) {
						found = true;
					}
				}
				return result;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns every price of the line in no defined order, each linked to the line.
	 */
	private ArrayList getAllCustomerEmblemPrices(EmblemTemplateLine emblem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select EMBLEMTEMPLATELINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, emblem.getID());
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PersistentObject po = null;
				EmblemTemplateLinePrice tep = new EmblemTemplateLinePrice(rs.getLong(1));
				tep.setPrice(rs.getDouble(2));
				tep.setStartDate(rs.getDate(3));
				tep.setEmblemTemplateLine(emblem);
				po = tep;
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public int getSpecificPriceListPriority(long customerID, int priceType, Date date) throws ServerArchipelException {
		String text = "PRICE";
		return getSpecificPriceListPriority(customerID, priceType, date, text);
	}

	@Override
	public int getSpecificPriceListPriority(long customerID, int priceType, Date date, String text) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select PRIORITY from " + text + "LISTPERCUSTOMER where CUSTOMER_ID = ? and nvl(GENERAL" + text + "LIST_ID, 0) = 0 and DATEACTIVE <= ? and DATEINACTIVE >= ? and PRICETYPE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			stmt.setInt(4, priceType);
			rs = stmt.executeQuery();
			// -1 means that no specific list is active. If several rows match, the priority of
			// whichever row comes first is returned.
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}


	/**
	 * @see IPricesPDHelper#findWearerPrice(WearerEmployment, WearerInventory, Date, boolean)
	 */
	@Override
	public PersistentObject findWearerPrice(WearerEmployment wearerEmp, WearerInventory wearerInv, Date date, boolean searchPriorTo)
		throws ServerArchipelException {
		// Exactly one of the two must be given. It decides which table is queried and which price
		// type is returned.
		if (wearerEmp == null && wearerInv == null) {
			throw new IllegalArgumentException("Wearer employment and wearer inventory must not be both null.");
		} else if (wearerEmp != null && wearerInv != null) {
			throw new IllegalArgumentException("Wearer employment and wearer inventory must not be both NOT null.");
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PersistentObject po = null;
		String sqlStatement = "";
		long id = 0;
		try {
			if (wearerEmp != null) {
				sqlStatement = "select wearerempprice_id, startdate, price from wearerempprice p " +
									"	where p.weareremployment_id = ? ";
				id = wearerEmp.getID();
				po = new WearerEmpPrice();
				((WearerEmpPrice)po).setWearerEmployment(wearerEmp);
			}
			if (wearerInv != null) {
				sqlStatement = "select wearerinvprice_id, startdate, price from wearerinvprice p " +
					"	where p.wearerinventory_id = ? ";
				id = wearerInv.getID();
				po = new WearerInvPrice();
				((WearerInvPrice)po).setWearerInventory(wearerInv);
			}
			// Without searchPriorTo the date is neither bound nor used, and the result is the
			// price with the latest start date overall.
			if (searchPriorTo) {
				sqlStatement += "and p.startdate <= ? ";
			}
			sqlStatement += "order by p.startdate desc ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			// Parameter 2 exists only when the startdate condition was appended above.
			if (searchPriorTo) {
				stmt.setDate(2, date);
			}
			rs = stmt.executeQuery();
			// Returns null when no price row matches. po then stays unsaved and is discarded.
			if (!rs.next())
				return null;
			// The query is ordered by startdate desc, so only the first row, the newest applicable
			// price, is read.
			po.setID(rs.getLong(1));
			if (wearerEmp != null) {
				((WearerEmpPrice)po).setStartDate(rs.getDate(2));
				((WearerEmpPrice)po).setPrice(rs.getDouble(3));
			}
			if (wearerInv != null) {
				((WearerInvPrice)po).setStartDate(rs.getDate(2));
				((WearerInvPrice)po).setPrice(rs.getDouble(3));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Errors are reported to ExceptionHandlerServer and show up to the caller as null, the
			// same as "no price".
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return po;
	}

	/**
	 * Builds query for general insurance prices
	 */
	private PreparedStatement selectGeneralInsurancePrice(GeneralPriceList generalPriceList, CustomerProdSizeFM prodSizeFM, Date date) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

  	    try {
	          // The four UNION ALL branches are fallbacks in priority order, tagged 1 to 4 in
	          // column 8: exact size and finishing method, star size, special finishing method,
	          // then both special. Ordering by 8 asc, 3 desc makes the first row the most specific
	          // match with the latest start date not after the given date. The statement has 20
	          // placeholders, 5 per branch, and they are bound in this branch order below.
	          String sqlStatement = "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 1, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
	          " UNION ALL " +
	          "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 2, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
			  " UNION ALL " +
			  "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 3, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
			  " UNION ALL " +
			  "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 4, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
			  "order by 8 asc, 3 desc";

	          stmt = con.prepareStatement(sqlStatement);
	          int index = 1;
	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, prodSizeFM.getSizeDefinition().getID());
	          stmt.setLong(index++, prodSizeFM.getFinishingMethod().getID());
	          stmt.setDate(index++, date);

	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, getSpecialSizeStarID());
	          stmt.setLong(index++, prodSizeFM.getFinishingMethod().getID());
	          stmt.setDate(index++, date);

	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, prodSizeFM.getSizeDefinition().getID());
	          stmt.setLong(index++, getSpecialFinishingMethodID());
	          stmt.setDate(index++, date);

	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, getSpecialSizeStarID());
	          stmt.setLong(index++, getSpecialFinishingMethodID());
	          stmt.setDate(index++, date);

  	    }
  	    catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On failure this returns null, so the caller's executeQuery throws. That exception is
			// caught and handled there as well.
			return null;
		}
  	    return stmt;

	}

	private GenericPrice findGeneralInsurancePriceForGPL(GeneralPriceList generalPriceList, CustomerProdSizeFM prodSizeFM, Date date)
		throws ServerArchipelException{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		GenericPrice po = null;
	    GeneralInsurancePrice gip = new GeneralInsurancePrice();
        gip.setGeneralPriceList(generalPriceList);
        gip.setProduct(prodSizeFM.getProduct());
        gip.setSizeDefinition(prodSizeFM.getSizeDefinition());
        gip.setFinishingMethod(prodSizeFM.getFinishingMethod());

	    try {
          stmt = selectGeneralInsurancePrice(generalPriceList, prodSizeFM, date);
	      rs = stmt.executeQuery();
          if (!rs.next()) {
			return null;
		  }
		  else{
			  gip.setID(rs.getLong(1));
			  gip.setPrice(rs.getDouble(2));
			  gip.setStartDate(rs.getDate(3));
			  // Size and finishing method are overwritten with the matched row's values. For
			  // branches 2 to 4 these are the star size or special finishing method, not the ones
			  // of prodSizeFM.
			  gip.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
			  gip.setFinishingMethod(new FinishingMethod(rs.getLong(7)));
			  gip.setCreationTimestamp(rs.getTimestamp(9));
			  gip.setCreationUserID(rs.getLong(10));
			  po = gip;
			  po.setSystemUserID(rs.getLong(4));
			  po.setTimestamp(rs.getTimestamp(5));
		  }
	      return po;
	    }
	    catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}

	}

	private ArrayList<GenericPrice> findGeneralInsurancePriceForGPL(GeneralPriceList generalPriceList, CustomerProdSizeFM prodSizeFM, Date date, Date endDate)
			throws ServerArchipelException{
			ResultSet rs = null;
			PreparedStatement stmt = null;
			GenericPrice po = null;
			GeneralInsurancePrice gip = null;
		    try {
	          stmt = selectGeneralInsurancePrice(generalPriceList, prodSizeFM, endDate);
		      rs = stmt.executeQuery();
		      HashSet result = new HashSet();
		      boolean found = false;
		      // Rows arrive by priority, then newest start first. Rows are collected from endDate
		      // backwards until the first one starting before date. That row is added before the
		      // loop stops, so the price already in effect at date is included. If a branch has no
		      // row before date, collection carries on into the next branch. The HashSet drops the
		      // row order, so callers must not rely on the list order.
		      while (rs.next() && !found) {
		    	gip = new GeneralInsurancePrice();
		        gip.setGeneralPriceList(generalPriceList);
		        gip.setProduct(prodSizeFM.getProduct());
		        gip.setSizeDefinition(prodSizeFM.getSizeDefinition());
		        gip.setFinishingMethod(prodSizeFM.getFinishingMethod());
				gip.setID(rs.getLong(1));
				gip.setPrice(rs.getDouble(2));
				gip.setStartDate(rs.getDate(3));
				gip.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				gip.setFinishingMethod(new FinishingMethod(rs.getLong(7)));
				gip.setCreationTimestamp(rs.getTimestamp(9));
				gip.setCreationUserID(rs.getLong(10));
				po = gip;
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
				if (ABSUtil.compareSQLDates(gip.getStartDate(), date) < 0) {
					found = true;
				}
			  }
		     // Returns null on error, so callers must tell null apart from an empty list, which
		     // means no matching price.
		     return new ArrayList(result);
		    }
		    catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
				return null;
		    }
			finally {
				DbUtils.close(rs, stmt);
			}
	}

	@Override
	public void priceUpdateAtAnniversaryDate(PersistentObject obj) throws ServerArchipelException {
		PlantProcess plantProcess = (PlantProcess)obj;
		Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ScheduledProcessLogFile logAutomaticUpdate = null;
        ScheduledProcessLogFile logSignalList = null;
        long plantID = 0;
        double cpiPerc = 0;
        boolean isWearerInvPrice = false;
        boolean groupByRoute = false;
        int daysInAdvance = 0;
        Date checkDate = null;

        DTOPriceUpdate dtoPriceUpdate = new DTOPriceUpdate();
		boolean hasImageCare = false;
		boolean hasEasyCare = false;
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;

		try {
			con = Transaction.getConnection();

        	if (plantProcess.getAbsLogProcessJob() != null) {
        		absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
        	}

        	plantID = plantProcess.getPlant().getID();
        	// The CPI percentage is rounded to 6 decimals before being applied to customer prices.
        	cpiPerc = ABSUtil.round(AppServer.getInstance().getFloatSettingValue(plantProcess.getPlant(), "CPI_INCREASEPERCENTAGE").floatValue(), 6);
        	isWearerInvPrice = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "WEARERINVENTPRICE");
            daysInAdvance = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "DAYSINADVANCEANNIVUPD");
            // The check date is today plus the DAYSINADVANCEANNIVUPD setting. For example, with 14
            // and today the 1st, anniversaries up to the 15th are processed.
            checkDate = ABSUtil.getDatePlusDays(new Date(Calendar.getInstance().getTime().getTime()), daysInAdvance);
            hasImageCare = AppServer.getInstance().hasModule(plantProcess.getPlant().getCode(), "IMAGECARE");
            hasEasyCare = AppServer.getInstance().hasModule(plantProcess.getPlant().getCode(), "EASYCARE");
            groupByRoute = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "GROUPBYROUTEANNIVUPD");
            settingLogDestination = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "LOGDESTINATION");
            // Both logs share the process log name with a suffix, "s" here and "SignalList" below.
            // They are stamped with the process's last run time.
            logAutomaticUpdate = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName() + "s", ABSUtil.getTimestampToString(plantProcess.getLastRun()), absLogProcessJobID, settingLogDestination);
            logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_13")+" "+checkDate+" ("+resPrice.getString("msgUpdPriceAnniversaryDate_today")+" + "+daysInAdvance+" "+resPrice.getString("msgUpdPriceAnniversaryDate_days")+")");
			logAutomaticUpdate.addMessageLine("");
            logSignalList = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName() + "SignalList", ABSUtil.getTimestampToString(plantProcess.getLastRun()), absLogProcessJobID, settingLogDestination);
            logSignalList.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_13")+" "+checkDate+" ("+resPrice.getString("msgUpdPriceAnniversaryDate_today")+" + "+daysInAdvance+" "+resPrice.getString("msgUpdPriceAnniversaryDate_days")+")");
            logSignalList.addMessageLine("");
            logSignalList.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_2"));
            logSignalList.addMessageLine("");
            // When grouping by route the header is left out here, and processCustomer is passed
            // groupByRoute.
            if (groupByRoute == false) {
            	writeHeaderLogSign(logSignalList);
            }

            // These objects are created once and passed to processCustomer for every customer row
            // instead of being created per customer.
            ContractsPerCustomer contractsPerCustomer = new ContractsPerCustomer();
            ProductListPerCustomer productListPerCustomer = new ProductListPerCustomer();
            Product product = new Product();
            SizeDefinition sizeDefinition = new SizeDefinition();
            WeighingCategoryPerCustomer weighingCategoryPerCustomer = new WeighingCategoryPerCustomer();
            WearerEmployment wearerEmployment = new WearerEmployment();
            WearerInventory wearerInventory = new WearerInventory();
            CustomerWashPrice customerWashPrice = new CustomerWashPrice();
            CustomerRentPrice customerRentPrice = new CustomerRentPrice();
            CustomerReplacementPrice customerReplacementPrice = new CustomerReplacementPrice();
            CustomerSalesPrice customerSalesPrice = new CustomerSalesPrice();
            CustomerWeightPrice customerWeightPrice = new CustomerWeightPrice();
            CustomerImageCarePrice customerImageCarePrice = new CustomerImageCarePrice();
            CustomerEasyCarePrice customerEasyCarePrice = new CustomerEasyCarePrice();
            WearerEmpPrice wearerEmpPrice = new WearerEmpPrice();
            WearerInvPrice wearerInvPrice = new WearerInvPrice();
            DefaultWearerPrice defaultWearerPrice = new DefaultWearerPrice();
			WearerFunction wearerFunction = new WearerFunction();

			stmt = preparePriceUpdateAtAnniversaryDateCustomer(con, groupByRoute);

			int index = 1;
			// The plant ID is followed by checkDate four times. This must match the placeholder
			// order of the statement built by preparePriceUpdateAtAnniversaryDateCustomer for the
			// chosen groupByRoute variant.
			stmt.setLong(index++ , plantID);
			stmt.setDate(index++ , checkDate);
			stmt.setDate(index++ , checkDate);
			stmt.setDate(index++ , checkDate);
			stmt.setDate(index++ , checkDate);

			rs = stmt.executeQuery();

			boolean success = true;
			while(rs.next()) {
				// once a customer has failed, the remaining ones are no longer processed
				try {
					// The call goes through the bean returned by Main.getBean rather than through
					// this, so processCustomer runs on a container-managed PricesPDHelper
					// instance. Because of the && short-circuit, once success is false
					// processCustomer is no longer called for the rest of the rows; the loop still
					// reads them to the end.
					success = success && ((PricesPDHelper) Main.getBean(PricesPDHelper.class)).processCustomer(rs, cpiPerc, groupByRoute, dtoPriceUpdate, plantID, logAutomaticUpdate, logSignalList, contractsPerCustomer, productListPerCustomer,
														product, sizeDefinition, weighingCategoryPerCustomer, wearerEmployment, wearerInventory, customerWashPrice,
														customerRentPrice, customerReplacementPrice, customerSalesPrice, customerWeightPrice,
														customerImageCarePrice, customerEasyCarePrice, wearerEmpPrice,
														wearerInvPrice, defaultWearerPrice,wearerFunction, hasImageCare, hasEasyCare, isWearerInvPrice, checkDate);
				}
				catch (ServerArchipelException sae) {
					// A failing customer is recorded, and because of the short-circuit above no
					// further customers are processed.
					success = false;
				}
			}
			// This exception is caught by the catch below, which rolls back and hands it to
			// ExceptionHandlerServer. It leaves this method only if the handler rethrows it.
			if(!success)
				throw new ServerArchipelException("Process Anniversary price update failed.");

		} catch(Exception ex) {
			// Any failure, including the one thrown when a customer failed, rolls back the whole
			// transaction on this connection.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);

		} finally {
			// The logs are ended even after a failure or rollback. Errors while ending them are
			// only reported, so they do not replace the original outcome.
			DbUtils.close(rs, stmt);
			try {
			    if (logAutomaticUpdate != null)
			    	logAutomaticUpdate.end();
            	if (logSignalList != null)
                	logSignalList.end();
  			} catch (Exception ex) {
  				ExceptionHandlerServer.handle(ex);
  			}
		}
	}


	/**
	 * Processes the current row of the customer result set: either updates the prices at the
	 * anniversary date (automatic update) or writes the customer to the signal list when the
	 * anniversary date lies within the signaling weeks.
	 * 
	 * @return true when the customer was processed without errors
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(propagation = AbsPropagation.NESTED, doCommit = true)
	private boolean processCustomer (ResultSet rsCustomer, double cpiPercentage, boolean groupByRoute,
			DTOPriceUpdate dtoPriceUpdate, long plantID, ScheduledProcessLogFile logAutomaticUpdate,
			ScheduledProcessLogFile logSignalList, ContractsPerCustomer contractsPerCustomer,
			ProductListPerCustomer productListPerCustomer, Product product, SizeDefinition sizeDefinition,
			WeighingCategoryPerCustomer weighingCategoryPerCustomer, WearerEmployment wearerEmployment,
			WearerInventory wearerInventory, CustomerWashPrice customerWashPrice, CustomerRentPrice customerRentPrice,
			CustomerReplacementPrice customerReplacementPrice, CustomerSalesPrice customerSalesPrice,
			CustomerWeightPrice customerWeightPrice, CustomerImageCarePrice customerImageCarePrice,
			CustomerEasyCarePrice customerEasyCarePrice, WearerEmpPrice wearerEmploymentPrice,
			WearerInvPrice wearerInventoryPrice, DefaultWearerPrice defaultWearerPrice, WearerFunction wearerFunction,
			boolean hasImageCare, boolean hasEasyCare, boolean isWearerInvPrice, Date checkDate)
			throws ServerArchipelException {
		boolean				success					= true;
		int					index					= 1;
		PreparedStatement	stmtWash				= null;
		PreparedStatement	stmtRent				= null;
		PreparedStatement	stmtImageCare			= null;
		PreparedStatement	stmtReplacement			= null;
		PreparedStatement	stmtSales				= null;
		PreparedStatement	stmtWeight				= null;
		PreparedStatement	stmtWearerEmployment	= null;
		PreparedStatement	stmtWearerInventory		= null;
		PreparedStatement	stmtRoute				= null;
		ResultSet			rsRoute					= null;
		PreparedStatement	stmtDefaultWearer		= null;
		PreparedStatement	stmtEasyCare			= null;
		Connection			conn					= null;
		
		try {
			// Columns are read strictly by position, so the order of reads here must match the
			// select list of preparePriceUpdateAtAnniversaryDateCustomer; inserting a column there
			// shifts every index after it.
			long customerID					= rsCustomer.getLong(index++);
			int anniversaryPriceAdjustment	= rsCustomer.getInt(index++);
			Date nextDate					= rsCustomer.getDate(index++);
			// The start date of the new prices is the later of today and the next anniversary
			// date, so a price is never started in the past.
			Date startDateMax				= ABSUtil.getMaxDate(new Date(Calendar.getInstance().getTime().getTime()), nextDate);
			int signWeeks					= rsCustomer.getInt(index++);
			boolean cpiBased				= "Y".equals(rsCustomer.getString(index++));
			int decimals					= rsCustomer.getInt(index++);
			
			// fixed percentages are only used when the contract is not CPI based
			double rentPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double washPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double weightPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double replacementPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double salesPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double imageCarePercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			// Easy care has no percentage column of its own and always follows the image care
			// percentage.
			double easyCarePercentage = imageCarePercentage;
			
			String customerNumber	= String.valueOf(rsCustomer.getLong(index++));
			String customerName		= rsCustomer.getString(index++);
			long contractID			= rsCustomer.getLong(index++);
			
			// garment rent specification decides which wearer prices are updated
			boolean allowWearerTotalPrice	= rsCustomer.getInt(index) == 3 || rsCustomer.getInt(index) == 5;
			boolean allowDefaultWearerPrice	= rsCustomer.getInt(index) == 7;
			index++;
			
			conn = Transaction.getConnection();
			stmtWash				= preparePriceUpdateAtAnniversaryDateWash(conn);
			stmtRent				= preparePriceUpdateAtAnniversaryDateRent(conn);
			stmtSales				= preparePriceUpdateAtAnniversaryDateSales(conn);
			stmtReplacement			= preparePriceUpdateAtAnniversaryDateRepl(conn);
			stmtWeight				= preparePriceUpdateAtAnniversaryDateWeight(conn);
			stmtWearerEmployment	= preparePriceUpdateAtAnniversaryWearerEmp(conn);
			stmtWearerInventory		= preparePriceUpdateAtAnniversaryWearerInv(conn);
			stmtDefaultWearer		= preparePriceUpdateAtAnniversaryDateWearerFunction(conn);
			if (groupByRoute) {
				stmtRoute = preparePriceUpdateAtAnniversaryDateRoute(conn);
			}
			if (hasImageCare) {
				stmtImageCare = preparePriceUpdateAtAnniversaryDateImageCare(conn);
			}
			if (hasEasyCare) {
				stmtEasyCare = preparePriceUpdateAtAnniversaryDateEasyCare(conn);
			}
			
			if (groupByRoute) {
				// The route number is only selected when grouping by route, as the last column,
				// which is why it is read after the garment rent specification and only in this
				// branch.
				dtoPriceUpdate.setRouteNumber(rsCustomer.getLong(index++));
				dtoPriceUpdate.setRouteDescription(null);
				// wasNull must be checked right after getLong, because getLong returns 0 for a
				// null route and 0 would otherwise be taken as a real route number.
				if (rsCustomer.wasNull()) {
					// -999 marks a customer without route
					dtoPriceUpdate.setRouteNumber(-999L);
					dtoPriceUpdate.setRouteNumberString(null);
				} else {
					dtoPriceUpdate.setRouteNumberString(String.valueOf(dtoPriceUpdate.getRouteNumber()));
				}
				// only look up the route description when the route changed
				if (dtoPriceUpdate.getRouteNumber() != -999L && (dtoPriceUpdate.getRouteNumber()
						!= dtoPriceUpdate.getRouteNumberOldAutomaticUpdate()
						|| dtoPriceUpdate.getRouteNumber() != dtoPriceUpdate.getRouteNumberOldSignalOnly())) {
					stmtRoute.setLong(1, dtoPriceUpdate.getRouteNumber());
					stmtRoute.setLong(2, plantID);
					rsRoute = stmtRoute.executeQuery();
					// The result of next() is not checked, so a route number without a route row
					// in this plant fails on getString and ends in the outer catch, marking the
					// customer as not processed.
					rsRoute.next();
					dtoPriceUpdate.setRouteDescription(rsRoute.getString(1));
				}
			}
			
			// Value 2 selects the automatic update; any other value only signals, and only when
			// the anniversary date falls in the window below.
			if (anniversaryPriceAdjustment == 2) {
				// automatic price update
				try {
					// A route header with blank lines above it is written only when the route
					// differs from the last route written to this log, which relies on customers
					// arriving ordered by route.
					if (groupByRoute
							&& dtoPriceUpdate.getRouteNumber() != dtoPriceUpdate.getRouteNumberOldAutomaticUpdate()) {
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_14")
								+ ": " + dtoPriceUpdate.getRouteNumberString() + " "
								+ dtoPriceUpdate.getRouteDescription());
					}
					// This is stored even without grouping by route, so the next customer compares
					// against the current one.
					dtoPriceUpdate.setRouteNumberOldAutomaticUpdate(dtoPriceUpdate.getRouteNumber());
					logAutomaticUpdate.addLinePrice(customerNumber, customerName, "", "");
					
					// All price types use the same statements, start date and decimals; each has
					// its own percentage, and a ServerArchipelException from any of them skips the
					// anniversary date move below.
					createPriceUpdateAtAnniversaryDate(stmtWash, customerWashPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, washPercentage, decimals,
							startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtRent, customerRentPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, rentPercentage, decimals,
							startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtSales, customerSalesPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, salesPercentage, decimals,
							startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtReplacement, customerReplacementPrice,
							productListPerCustomer, weighingCategoryPerCustomer, product, sizeDefinition, customerID,
							replacementPercentage, decimals, startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtWeight, customerWeightPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, weightPercentage,
							decimals, startDateMax, logAutomaticUpdate);
					if (allowDefaultWearerPrice) {
						createWearerFunctionPriceUpdateAtAnniversaryDate(stmtDefaultWearer, defaultWearerPrice,
								wearerFunction, customerID, rentPercentage, decimals, startDateMax, logAutomaticUpdate);
					}
					if (hasImageCare) {
						createPriceUpdateAtAnniversaryDate(stmtImageCare, customerImageCarePrice,
								productListPerCustomer, weighingCategoryPerCustomer, product, sizeDefinition,
								customerID, imageCarePercentage, decimals, startDateMax, logAutomaticUpdate);
					}
					if (hasEasyCare) {
						createPriceUpdateAtAnniversaryDate(stmtEasyCare, customerEasyCarePrice, productListPerCustomer,
								weighingCategoryPerCustomer, product, sizeDefinition, customerID, easyCarePercentage,
								decimals, startDateMax, logAutomaticUpdate);
					}
					// Wearer total price and wearer inventory price exclude each other; the total
					// price wins when the garment rent specification allows it. Both use the rent
					// percentage.
					if (allowWearerTotalPrice) {
						createWearerEmpPriceUpdateAtAnniversaryDate(stmtWearerEmployment, wearerEmploymentPrice,
								wearerEmployment, customerID, rentPercentage, decimals, startDateMax,
								logAutomaticUpdate);
					} else if (isWearerInvPrice) {
						createWearerInvPriceUpdateAtAnniversaryDate(stmtWearerInventory, wearerInventoryPrice,
								wearerInventory, customerID, rentPercentage, decimals, startDateMax, logAutomaticUpdate);
					}
					
					// move the next anniversary date one year ahead
					contractsPerCustomer.setID(contractID);
					pdContractsPerCustomer.loadInfo(contractsPerCustomer);
					logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgIncreasedNextAnniversaryDate")
							+ " " + contractsPerCustomer.getNextAnniversaryDate().toString() + " "
							+ resPrice.getString("msgwithOneYear"));
					contractsPerCustomer.setNextAnniversaryDate(ABSUtil.getDatePlusMonths(contractsPerCustomer.getNextAnniversaryDate(),
							12));
					pdContractsPerCustomer.store(contractsPerCustomer);
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handle(e);
					logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgRollbackForCustomer") + " "
							+ customerNumber + " " + customerName);
					success = false;
				}
			} else if (ABSUtil.getDatePlusWeeks(nextDate, -signWeeks).compareTo(checkDate) <= 0
					&& ABSUtil.getDatePlusWeeks(nextDate, signWeeks).compareTo(checkDate) >= 0) {
				// signal only: anniversary date within the signaling weeks
				if (groupByRoute && dtoPriceUpdate.getRouteNumber() != dtoPriceUpdate.getRouteNumberOldSignalOnly()) {
					logSignalList.addMessageLine("");
					logSignalList.addMessageLine("");
					logSignalList.addMessageLine("");
					logSignalList.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_14") + ": "
							+ dtoPriceUpdate.getRouteNumberString() + " " + dtoPriceUpdate.getRouteDescription());
					// The column header is repeated under each route heading, so every route block
					// in the signal list carries its own header.
					writeHeaderLogSign(logSignalList);
				}
				dtoPriceUpdate.setRouteNumberOldSignalOnly(dtoPriceUpdate.getRouteNumber());
				writeLineLogSign(logSignalList, customerNumber, customerName, nextDate,
						getAverageTurnoverOverLast26Weeks(customerID), cpiBased, rentPercentage, washPercentage,
						replacementPercentage, salesPercentage, weightPercentage);
			}
			dtoPriceUpdate.setRouteNumberOld(dtoPriceUpdate.getRouteNumber());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			success = false;
			return success;
		} finally {
			// Statements that were never prepared are still null here, so each close must tolerate
			// null.
			DbUtils.close(stmtWash);
			DbUtils.close(stmtRent);
			DbUtils.close(stmtReplacement);
			DbUtils.close(stmtSales);
			DbUtils.close(stmtWeight);
			DbUtils.close(stmtWearerEmployment);
			DbUtils.close(stmtWearerInventory);
			DbUtils.close(stmtDefaultWearer);
			DbUtils.close(rsRoute, stmtRoute);
			DbUtils.close(stmtImageCare);
			DbUtils.close(stmtEasyCare);
		}
		return success;
	}

	/**
	 * Writes the column header of the signal list.
	 * 
	 * @param ScheduledProcessLogFile log
	 * @throws ServerArchipelException
	 */
	private void writeHeaderLogSign (ScheduledProcessLogFile log) throws ServerArchipelException {
		// The ruler lines are 132 characters wide to match the combined width of the padded
		// columns below.
		log.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 132, '-'));
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(" ", 35, ' ') + " "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_22"), 12, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_24"), 15, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_26"), 5, ' ') + "  "
				+ ABSUtil.rightPad(" ", 57, ' '));
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_20"), 9, ' ')
				+ " " + ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_21"), 24, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_23"), 12, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_25"), 15, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_27"), 5, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_4") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_5") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_30") + "%", 12, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_7") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_8") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_31") + "%", 7, ' ') + "  ");
		log.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 132, '-'));
	}

	/**
	 * Writes one customer line of the signal list.
	 * 
	 * @throws ServerArchipelException
	 */
	private void writeLineLogSign (ScheduledProcessLogFile log, String customerNumber, String customerName, Date dt,
			long weeks, boolean cpiBased, double rent, double wash, double repl, double sales, double weight)
			throws ServerArchipelException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		// Column widths here must match writeHeaderLogSign so the values line up under their
		// captions; the customer name is cut to 24 characters so a long name cannot shift the
		// later columns.
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(customerNumber, 9, ' ') + " "
				+ ABSUtil.rightPadAndTrim(customerName, 24, ' ') + "  " + ABSUtil.rightPad(df.format(dt), 12, ' ')
				+ "  " + ABSUtil.LeftPad("" + weeks, 15, ' ') + "  " + ABSUtil.rightPad(cpiBased
				? resPrice.getString("msgUpdPriceAnniversaryDate_28")
				: resPrice.getString("msgUpdPriceAnniversaryDate_29"), 5, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && rent != 0.0 ? formatPercentage(rent) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && wash != 0.0 ? formatPercentage(wash) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && repl != 0.0 ? formatPercentage(repl) + "%" : " ", 12, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && sales != 0.0 ? formatPercentage(sales) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && weight != 0.0 ? formatPercentage(weight) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && rent != 0.0 ? formatPercentage(rent) + "%" : " ", 7, ' ') + "  ");
	}

	/**
	 * Formats a percentage with two decimals, left padded to 5 characters.
	 * 
	 * @param double val
	 * @return String
	 */
	private String formatPercentage (double val) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// At most two integer digits are kept, so 125.5 is printed as 25.50; two fraction digits
		// always show, so 3 becomes 3.00. The decimal separator follows the default locale.
		nf.setMaximumIntegerDigits(2);
		nf.setGroupingUsed(false);
		return ABSUtil.LeftPad(nf.format(val), 5, ' ');
	}

	/**
	 * This method returns a prepared statement for selecting the customers for the price update at anniversary date.
	 * 
	 * @param 	conn
	 * @param 	groupByRoute
	 * @return PreparedStatement
	 * @throws 	SQLException
	 */
	private PreparedStatement preparePriceUpdateAtAnniversaryDateCustomer(Connection conn, boolean groupByRoute) throws SQLException {
		String sql = "";
		
		// Both queries take the same five parameters in the same order: plant, then the check date
		// for dateactive, nextanniversarydate, and the two dateinactive tests. Contracts with
		// anniversarypriceadj 1 are never selected.
		if (groupByRoute) {
			// The route variant adds the lowest route number of the customer in the plant as the
			// last column and sorts by it first; customers without a route get null there.
			sql = "select c.customer_id, cpc.anniversarypriceadj, cpc.nextanniversarydate,  \t\t\t\tcpc.signalingweeks, cpc.cpibased, cc.decimals,  \t\t\t\tcpc.fixedrentperc, cpc.fixedwashperc, cpc.fixedweightperc,         cpc.fixedreplaceperc, cpc.fixedsalesperc, cpc.fixedimagecareperc,         c.customernumber, c.name, cpc.contractspercustomer_id,         c.garmentrentspecification,  \t\t\t\t(select min(r.routenumber) from route r, routestop rs \t\t\t\t\twhere c.customer_id = rs.customer_id and rs.route_id = r.route_id and r.plant_id = b.plant_id) routeNumber \tfrom contractspercustomer cpc,  \t\t\t\tcustomer c,   \t\t\t\tcurrency cc, businessunit b   \twhere cpc.customer_id = c.customer_id and  \t\t\t\tc.currency_id = cc.currency_id and  \t\t\t\tc.defaultbusinessunit_id = b.businessunit_id and  \t\t\t\tb.plant_id = ? and  \t\t\t\tcpc.dateactive = (select max(y.dateactive) from contractspercustomer y   \t\t\t\t\t\t\t\t\t\t\t\twhere y.dateactive <= ? and   \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.anniversarypriceadj != 1 and   \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.nextanniversarydate <= ? and  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.customer_id = cpc.customer_id) and  \t\t\t\t( cpc.dateinactive >= ? OR ( cpc.dateinactive <= ? and cpc.continueservice = 'Y' ) )    order by routeNumber, c.customernumber ";
			return conn.prepareStatement(sql);
		}
		
		sql = "select cpc.customer_id, cpc.anniversarypriceadj, cpc.nextanniversarydate, \t\t\t\tcpc.signalingweeks, cpc.cpibased, cc.decimals, \t\t\t\tcpc.fixedrentperc, cpc.fixedwashperc, cpc.fixedweightperc,        cpc.fixedreplaceperc, cpc.fixedsalesperc, cpc.fixedimagecareperc,        c.customernumber, c.name, cpc.contractspercustomer_id,        c.garmentrentspecification \tfrom contractspercustomer cpc, customer c,  currency cc, businessunit b  \twhere cpc.customer_id = c.customer_id and \t\t\t\tc.currency_id = cc.currency_id and \t\t\t\tc.defaultbusinessunit_id = b.businessunit_id and \t\t\t\tb.plant_id = ? and \t\t\t\tcpc.dateactive = (select max(y.dateactive) from contractspercustomer y  \t\t\t\t\t\t\t\t\t\t\t\twhere y.dateactive <= ? and  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.anniversarypriceadj != 1 and  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.nextanniversarydate <= ? and \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.customer_id = cpc.customer_id) and \t\t\t\t( cpc.dateinactive >= ? OR ( cpc.dateinactive <= ? and cpc.continueservice = 'Y' ) )   order by c.customernumber ";
		return conn.prepareStatement(sql);
	}


	private PreparedStatement preparePriceUpdateAtAnniversaryDateWash(Connection conn) 
			throws SQLException {
		String SQL;
		// Returns the latest wash price that started before the date, only when no price starting
		// on or after that date exists yet, and only for product list lines active on the date.
		// Parameters in order: date for startdate, date for the max subquery, date for the not
		// exists check, the active-window date twice, then the customer id.
		SQL =  "select a.productlistpercustomer_id, null, a.price, " + 
						"			C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, E.CODE, " +
						"			a.pricetype " +
						"from customerwashprice a, productlistpercustomer b, product c, sizedefinition d, finishingmethod e " + 
						"where a.productlistpercustomer_id = b.productlistpercustomer_id and " +
						"			b.product_id = c.product_id and " +
						"			b.sizedefinition_id = d.sizedefinition_id and " +
						"			b.finishingmethod_id = e.finishingmethod_id and " +
						"			a.startdate < ? and " +
						"			a.startdate = (select max(y.startdate) from customerwashprice y  " +
						"										where y.productlistpercustomer_id = a.productlistpercustomer_id and " +
						"													y.startdate < ? ) and  " +
						"			not exists (select x.customerwashprice_id from customerwashprice x  " +
						"										where x.productlistpercustomer_id = a.productlistpercustomer_id and  " +
						"													x.startdate >= ?) and " +
						"			exists (select z.productlistpercustomer_id from productlistpercustomer z " + 
						"										where a.productlistpercustomer_id = z.productlistpercustomer_id and " +
						"													z.dateactive <= ? and ? <= z.dateinactive) and " +
						"			b.customer_id = ?";
					 	
		// The statement is returned unbound; the caller owns it and must bind all six parameters
		// and close it.
		return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateImageCare(Connection conn) 
			throws SQLException {
		String SQL;
		// The null or empty string columns keep all the product queries on a common layout: id,
		// second id, price, product code, description, size code, finishing code. Image care has
		// no finishing method, so the seventh column is an empty string. Parameters: three dates,
		// then the customer id.
		SQL =  "select c.product_id, d.sizedefinition_id, a.price, " + 
						"    C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, '' " + 
						" from CUSTOMERIMAGECAREPRICE a, product c, sizedefinition d " +
						" where a.product_id = c.product_id and " +
						"       a.sizedefinition_id = d.sizedefinition_id and " +
						"       a.startdate < ? and " +
						"       a.startdate = (select max(y.startdate) from CUSTOMERIMAGECAREPRICE y " +                
						"                       where y.customer_id = a.customer_id and " +
						"                             y.product_id = a.product_id and " +
						"                             y.sizedefinition_id = a.sizedefinition_id and " +
						"                             y.startdate < ?) and " +
						"       not exists (select x.CUSTOMERIMAGECAREPRICE_id from CUSTOMERIMAGECAREPRICE x " +
						"                   where x.customer_id = a.customer_id and " +
						"                         x.product_id = a.product_id and " + 
						"                         x.sizedefinition_id = a.sizedefinition_id and " +
						"                         x.startdate >= ?) and " +
						"       a.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateWearerFunction(Connection conn) 
			throws SQLException {
		String SQL;
		// Unlike the other queries, the customer id is the first parameter here, followed by three
		// dates for the max subquery, the startdate filter and the not exists check. Binding in
		// the usual date-first order would compare a customer id against startdate.
		SQL =  "select distinct f.wearerfunction_id, d.price, f.code, f.description \n" + 
						"from  wearerfunction f, defaultwearerprice d \n" + 
						"where d.wearerfunction_id = f.wearerfunction_id\n" + 
						"and f.customer_id = ?\n" + 
						"and d.startdate = (select max(dd.startdate) from defaultwearerprice dd where dd.wearerfunction_id = f.wearerfunction_id and dd.startdate < ?)\n" + 
						"and d.startdate < ?\n" + 
						"and not exists (select dd.defaultwearerprice_id from defaultwearerprice dd where dd.wearerfunction_id = f.wearerfunction_id and dd.startdate >= ?)\n" + 
						"order by f.code";

		return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateRent(Connection conn) 
			throws SQLException {
		String SQL;
		// The latest price is chosen per combination of changesperweek, typeofrent and
		// invoicefrequencynumber, so one product list line can return several rows, one for each
		// rent variant that has no price starting on or after the date.
		SQL =  "select a.productlistpercustomer_id, null, a.price, " + 
		       "       C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, E.CODE, " +
					 " 		 a.changesperweek, a.typeofrent, a.invoicefrequencynumber " +
					 " from customerrentprice a, productlistpercustomer b, product c, sizedefinition d, finishingmethod e " +
					 " where a.productlistpercustomer_id = b.productlistpercustomer_id and " +
					 "       b.product_id = c.product_id and " + 
					 "       b.sizedefinition_id = d.sizedefinition_id and " +
					 "       b.finishingmethod_id = e.finishingmethod_id and " +
					 "       a.startdate < ? and " +
					 "       a.startdate = (select max(y.startdate) from customerrentprice y " +
					 "                        where y.productlistpercustomer_id = a.productlistpercustomer_id and " +
					 "                             y.startdate < ? and y.changesperweek = a.changesperweek and y.typeofrent = a.typeofrent and " +
					 "                             y.invoicefrequencynumber = a.invoicefrequencynumber) and " + 
					 "        not exists (select x.customerrentprice_id from customerrentprice x " +
					 "                    where x.productlistpercustomer_id = a.productlistpercustomer_id and " +
					 "                          x.startdate >= ? and x.changesperweek = a.changesperweek and x.typeofrent = a.typeofrent and " +
					 "                         x.invoicefrequencynumber = a.invoicefrequencynumber) and " +
					 "       exists (select z.productlistpercustomer_id from productlistpercustomer z " +
					 "                   where a.productlistpercustomer_id = z.productlistpercustomer_id and " +
					 "                         z.dateactive <= ? and ? <= z.dateinactive) and " +
					 "       b.customer_id = ?";
		 
		return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateRepl(Connection conn) 
			throws SQLException {
		String SQL;
		// Same shape and four parameters as the image care query. The latest price is taken per
		// customer, product and size, so a product only appears if it has no price starting on or
		// after the date.
		SQL =  "select c.product_id, d.sizedefinition_id, a.price, " + 
						"    C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, '' " + 
						"	from customerreplacementprice a, product c, sizedefinition d " +
						"	where a.product_id = c.product_id and " +
						"				a.sizedefinition_id = d.sizedefinition_id and " +
						"				a.startdate < ? and " +
						"				a.startdate = (select max(y.startdate) from customerreplacementprice y " +                
						"											where y.customer_id = a.customer_id and " +
						"														y.product_id = a.product_id and " +
						"														y.sizedefinition_id = a.sizedefinition_id and " +
						"														y.startdate < ?) and " +
						"				not exists (select x.customerreplacementprice_id from customerreplacementprice x " +
						"											where x.customer_id = a.customer_id and " +
						"														x.product_id = a.product_id and " + 
						"														x.sizedefinition_id = a.sizedefinition_id and " +
						"														x.startdate >= ?) and " +
						"				a.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateSales(Connection conn) 
			throws SQLException {
		String SQL;
		// Same shape and four parameters as the replacement query, run against sales prices.
		SQL =  "select c.product_id, d.sizedefinition_id, a.price, " + 
						"    C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, '' " + 
						"	from customersalesprice a, product c, sizedefinition d " +
						"	where a.product_id = c.product_id and " +
						"				a.sizedefinition_id = d.sizedefinition_id and " +
						"				a.startdate < ? and " +
						"				a.startdate = (select max(y.startdate) from customersalesprice y " +                
						"											where y.customer_id = a.customer_id and " +
						"														y.product_id = a.product_id and " +
						"														y.sizedefinition_id = a.sizedefinition_id and " +
						"														y.startdate < ?) and " +
						"				not exists (select x.customersalesprice_id from customersalesprice x " +
						"											where x.customer_id = a.customer_id and " +
						"														x.product_id = a.product_id and " + 
						"														x.sizedefinition_id = a.sizedefinition_id and " +
						"														x.startdate >= ?) and " +
						"				a.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateWeight(Connection conn) 
			throws SQLException {
		String SQL;
		// Prices are grouped per weighing category and soil, so each soil value gets its own
		// latest price. The soil is the eighth column, after two empty code columns, so that it
		// sits past the same seven leading columns the product queries return.
		SQL =  "select a.weighingcategpercustomer_id, null, a.price, " + 
		 				"				C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY") + ", '', '', A.SOIL " + 
		 				"	from customerweightprice a, weighingcategpercustomer b, weighingcategory c " +
		 				"	where a.weighingcategpercustomer_id = b.weighingcategpercustomer_id and " +
		 				"				b.weighingcategory_id = c.weighingcategory_id and " +
		 				"				a.startdate < ? and " +
		 				"				a.startdate = (select max(y.startdate) from customerweightprice y " +
		 				"											where y.weighingcategpercustomer_id = a.weighingcategpercustomer_id and " +
		 				"														y.soil = a.soil and " +
		 				"														y.startdate < ?) and " +
		 				"				not exists (select x.customerweightprice_id from customerweightprice x " +
		 				"										where x.weighingcategpercustomer_id = a.weighingcategpercustomer_id and " +
		 				"													x.soil = a.soil and " +
		 				"													x.startdate >= ?) and " +
						"				exists (select z.weighingcategpercustomer_id from weighingcategpercustomer z " +
						"								where a.weighingcategpercustomer_id = z.weighingcategpercustomer_id and " +
						"								z.dateactive <= ? and ? <= z.dateinactive) and " +
		 				"				b.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryWearerEmp(Connection conn) 
			throws SQLException {
		String SQL;
		// Returns one row per wearer employment whose latest price starts before the date and has
		// no later price. The wearer must be active on the date. Parameters: three dates, the
		// active window date twice, then the customer id.
		SQL =  "select b.weareremployment_id, a.price, c.wearernumber, c.fullname, b.sequencenumber " + 
		 				"	from wearerempprice a, weareremployment b, wearer c " +
		 				"	where a.weareremployment_id = b.weareremployment_id and " +
		 				"				b.wearer_id = c.wearer_id and " +
		 				"				a.startdate < ? and " +
		 				"				a.startdate = (select max(y.startdate) from wearerempprice y " +
		 				"											where y.weareremployment_id = a.weareremployment_id and " +
		 				"														y.startdate < ?) and " +
		 				"				not exists (select x.wearerempprice_id from wearerempprice x " +
		 				"										where x.weareremployment_id = a.weareremployment_id and " +
		 				"													x.startdate >= ?) and " +
						"				exists (select z.wearer_id from wearer z " +
						"								where c.wearer_id = z.wearer_id and " +
						"								z.dateactive <= ? and ? <= z.dateinactive) and " +
		 				"				c.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryWearerInv(Connection conn) 
			throws SQLException {
		String SQL;
		// Eight parameters: three price dates, the inventory active window (two), the wearer
		// active window (two), then the customer id. Both the inventory line and its wearer must
		// be active on the date for a row to be returned.
		SQL =  "select b.wearerinventory_id, a.price, d.wearernumber, d.fullname, " + 
						"				P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", S.CODE, F.CODE " + 
						"	from wearerinvprice a, wearerinventory b, weareremployment c, wearer d, " + 
						"				product p, sizedefinition s, finishingmethod f " +
						"	where a.wearerinventory_id = b.wearerinventory_id and " +
						"				b.weareremployment_id = c.weareremployment_id and " +
						"				c.wearer_id = d.wearer_id and " +
		 				"				b.product_id = p.product_id and " +
		 				"				b.sizedefinition_id = s.sizedefinition_id and " +
		 				"				b.finishingmethod_id = f.finishingmethod_id and " +
		 				"				a.startdate < ? and " +
		 				"				a.startdate = (select max(y.startdate) from wearerinvprice y " +
		 				"											where y.wearerinventory_id = a.wearerinventory_id and " +
		 				"														y.startdate < ?) and " +
		 				"				not exists (select x.wearerinvprice_id from wearerinvprice x " +
		 				"										where x.wearerinventory_id = a.wearerinventory_id and " +
		 				"													x.startdate >= ?) and " +
		 				"				exists (select wi.wearerinventory_id from wearerinventory wi " +
		 				"								where b.wearerinventory_id = wi.wearerinventory_id and " +
		 				"								wi.dateactive <= ? and ? <= wi.dateinactive) and " +
		 				"				exists (select w.wearer_id from wearer w " +
		 				"								where d.wearer_id = w.wearer_id and " +
		 				"								w.dateactive <= ? and ? <= w.dateinactive) and " +
		 				"				d.customer_id = ? ";
	
  return conn.prepareStatement(SQL);
	}

	private PreparedStatement preparePriceUpdateAtAnniversaryDateRoute(Connection conn) 
			throws SQLException {
		String SQL;
		// Can return several rows for one route and plant, one per driving day, ordered by
		// drivingday_id. Parameters: route number, then plant id.
		SQL =  "select description from route where routenumber = ? and plant_id = ? order by drivingday_id";
	
  return conn.prepareStatement(SQL);
	}


	/**
	 * Raises every price of one type for a customer by perc percent from checkDate on, by creating
	 * new records that start at checkDate. The concrete type of price decides the log title, the
	 * extra date parameters, and how columns 8 and up are read. The stmt must already be prepared
	 * with the matching query.
	 */
	private void createPriceUpdateAtAnniversaryDate(PreparedStatement stmt, GenericPrice price, ProductListPerCustomer plpc,
			WeighingCategoryPerCustomer wcpc, Product product, SizeDefinition size,
			long customerID, double perc, int decimals,
			Date checkDate, ScheduledProcessLogFile log) throws ServerArchipelException {
		
		long firstID, secondID;
		double priceOld, priceNew;
		int i;
		String productCode, productDesc, sizeCode, finMethCode;
		ResultSet rs = null;
		String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
		String msgDuplicatePriceFound = resPrice.getString("msgDuplicatePriceFound");
		
		String msg = "";
		// Only one of these checks should match, because the price types are separate classes.
		if (price instanceof CustomerRentPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_4");} 
		if (price instanceof CustomerWashPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_5");} 
		if (price instanceof CustomerReplacementPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_6");} 
		if (price instanceof CustomerSalesPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_7");} 
		if (price instanceof CustomerWeightPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_8");} 
		if (price instanceof CustomerImageCarePrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_15");} 
		if (price instanceof CustomerEasyCarePrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_16");} 

		log.addMessageLine("");
		log.addMessageLinePlusNewLine(msg + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
		
		try {
			i = 1;
			// Parameters are bound in placeholder order. The first is the session language,
			// presumably used for translated descriptions.
			stmt.setLong(i++, getSession().getCurrentLanguage().getID()); 
			stmt.setDate(i++, checkDate); 
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			// Rent, wash, weight and easy-care queries take two more date parameters than the
			// others, so their statements have five date placeholders between the language and the
			// customer ID. Adding a price type here, or changing one of these queries, means
			// keeping this list and the placeholder count in step.
			if (price instanceof CustomerRentPrice || 
					price instanceof CustomerWashPrice || 
					price instanceof CustomerWeightPrice || 
					price instanceof CustomerEasyCarePrice) {
				stmt.setDate(i++, checkDate);
				stmt.setDate(i++, checkDate); 
			}
			stmt.setLong(i++, customerID);
			rs = stmt.executeQuery();
			
			int cnt = 0;
			while (rs.next()) {
				firstID = rs.getLong(1);
				secondID = rs.getLong(2);
				priceOld = rs.getDouble(3);
				
				productCode = rs.getString(4);
				// A null text column becomes an empty string so the log line never prints "null".
				if (rs.wasNull()) productCode = "";
				
				productDesc = rs.getString(5);
				if (rs.wasNull()) productDesc = "";
				
				sizeCode = rs.getString(6);
				if (rs.wasNull()) sizeCode = "";
				
				finMethCode = rs.getString(7);
				if (rs.wasNull()) finMethCode = "";
				
				// The new price is the old price increased by perc percent, then rounded. Example:
				// 12.50 at 3% with 2 decimals gives 12.50 + 0.375 = 12.875, which rounds to 12.88
				// or 12.87 depending on ABSUtil.round. A negative perc lowers the price.
				priceNew = ABSUtil.round(priceOld+((priceOld*perc)/100), decimals);
				//if old price equals new price (due to rounding), do not create a new price record, just add a line to the log
				//If price has changed create new record
				if (priceOld != priceNew) {
					// One price object, and one plpc, product, size or wcpc object, is reused for
					// every row. Every field the create needs must therefore be set again on each
					// pass, or values from the previous row leak into the next record.
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					// extra check if CustomerWashPrice
					if (price instanceof CustomerWashPrice) {
						// For wash, rent and easy-care prices, column 1 is the product list per
						// customer ID and column 2 is not used. Columns 8 and up hold the
						// type-specific key fields.
						plpc.setID(firstID);
						((CustomerWashPrice) price).setProductListPerCustomer(plpc);
						((CustomerWashPrice) price).setPriceType(rs.getInt(8));
						try {
							pdCustomerWashPrice.create((CustomerWashPrice) price);
						} catch (Exception ex) {
							// The lookup fields and values must match the unique key of
							// CustomerWashPrice position by position, with firstID standing for
							// the product list per customer.
							String[] fields = new String[]{"Productlistpercustomer_Id", "Startdate", "Pricetype"};
							Object[] values = new Object[]{firstID,                     checkDate, ((CustomerWashPrice) price).getPriceType()};
							long ID = HelperService.getIDByCode("CustomerWashPrice", "CustomerWashPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerWashPrice.loadInfo((CustomerWashPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);							
							throw new ServerArchipelException(ex.getMessage());
						}
					}	
					// extra check if CustomerRentPrice
					if (price instanceof CustomerRentPrice) {
						plpc.setID(firstID);
						((CustomerRentPrice) price).setProductListPerCustomer(plpc);
						((CustomerRentPrice) price).setChangesPerWeek(rs.getInt(8));
						((CustomerRentPrice) price).setTypeOfRent(rs.getInt(9));
						((CustomerRentPrice) price).setInvoiceFrequencyNumber(rs.getInt(10));
						try {
							pdCustomerRentPrice.create((CustomerRentPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"Productlistpercustomer_Id", "Startdate", "Changesperweek", "Typeofrent", "Invoicefrequencynumber"};
							Object[] values = new Object[]{firstID,                     checkDate, ((CustomerRentPrice) price).getChangesPerWeek(), ((CustomerRentPrice) price).getTypeOfRent(), ((CustomerRentPrice) price).getInvoiceFrequencyNumber()};
							long ID = HelperService.getIDByCode("CustomerRentPrice", "CustomerRentPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerRentPrice.loadInfo((CustomerRentPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);	
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerSalesPrice
					if (price instanceof CustomerSalesPrice) {
						// For sales, replacement and image-care prices, column 1 is the product ID
						// and column 2 is the size definition ID.
						product.setID(firstID);
						size.setID(secondID);
						((CustomerSalesPrice) price).setProduct(product);
						((CustomerSalesPrice) price).setSizeDefinition(size);
						((CustomerSalesPrice) price).setCustomerID(customerID);
						try {
							pdCustomerSalesPrice.create((CustomerSalesPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"customer_id", "product_id", "sizedefinition_id", "startdate"};
							Object[] values = new Object[]{customerID, firstID, secondID, checkDate};
							long ID = HelperService.getIDByCode("CustomerSalesPrice", "CustomerSalesPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerSalesPrice.loadInfo((CustomerSalesPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);	
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerReplacementPrice
					if (price instanceof CustomerReplacementPrice) {
						product.setID(firstID);
						size.setID(secondID);
						((CustomerReplacementPrice) price).setProduct(product);
						((CustomerReplacementPrice) price).setSizeDefinition(size);
						((CustomerReplacementPrice) price).setCustomerID(customerID);
						try {
							pdCustomerReplacementPrice.create((CustomerReplacementPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"customer_id", "product_id", "sizedefinition_id", "startdate"};
							Object[] values = new Object[]{customerID, firstID, secondID, checkDate};
							long ID = HelperService.getIDByCode("CustomerReplacementPrice", "CustomerReplacementPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerReplacementPrice.loadInfo((CustomerReplacementPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerWeightPrice
					if (price instanceof CustomerWeightPrice) {
						// For weight prices, column 1 is the weighing category per customer ID.
						// Column 8 is a "Y"/other flag, and a null in that column throws a
						// NullPointerException.
						wcpc.setID(firstID);
						((CustomerWeightPrice) price).setWeighingCategPercustomer(wcpc);
						((CustomerWeightPrice) price).setSoil(rs.getString(8).equals("Y")); 
						try {
							pdCustomerWeightPrice.create((CustomerWeightPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"weighingcategpercustomer_id", "soil", "startdate"};
							Object[] values = new Object[]{firstID,                     ((CustomerWeightPrice) price).isSoil(), checkDate};
							long ID = HelperService.getIDByCode("CustomerWeightPrice", "CustomerWeightPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerWeightPrice.loadInfo((CustomerWeightPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerImageCarePrice
					if (price instanceof CustomerImageCarePrice) {
						product.setID(firstID);
						size.setID(secondID);
						((CustomerImageCarePrice) price).setProduct(product);
						((CustomerImageCarePrice) price).setSizeDefinition(size);
						((CustomerImageCarePrice) price).setCustomer(new Customer(customerID));
						try {
							pdCustomerImageCarePrice.create((CustomerImageCarePrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"customer_id", "product_id", "sizedefinition_id", "startdate"};
							Object[] values = new Object[]{customerID, firstID, secondID, checkDate};
							long ID = HelperService.getIDByCode("CustomerImageCarePrice", "CustomerImageCarePrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerImageCarePrice.loadInfo((CustomerImageCarePrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);							
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerEasyCarePrice
					if (price instanceof CustomerEasyCarePrice) {
						plpc.setID(firstID);
						((CustomerEasyCarePrice) price).setProductListPerCustomer(plpc);
						try {
							pdCustomerEasyCarePrice.create((CustomerEasyCarePrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"Productlistpercustomer_Id", "startdate"};
							Object[] values = new Object[]{firstID,                     checkDate};
							long ID = HelperService.getIDByCode("CustomerEasyCarePrice", "CustomerEasyCarePrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerEasyCarePrice.loadInfo((CustomerEasyCarePrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);							
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// A success line is logged only after the create has returned; a failure
					// rethrows before it gets here.
					log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, priceNew);
				} else {
					log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, msgNotUpd);
				}
				cnt++;
			}
			// Rows whose price was left unchanged still count, so this message appears only when
			// the query returned no rows at all.
			if (cnt == 0) {
				log.addMessageLinePlusNewLine(resPrice.getString("msgNoPricesFound"));
				log.addMessageLinePlusNewLine(" ");
			}
	
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set is always closed, and a failure while closing goes to the handler so
			// it does not hide the original error.
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Works like the generic version, but for prices per wearer employment. The statement takes
	 * five dates followed by the customer ID.
	 */
	private void createWearerEmpPriceUpdateAtAnniversaryDate(PreparedStatement stmt, WearerEmpPrice price, WearerEmployment wearerEmp,
			long customerID, double perc, int decimals,
			Date checkDate, ScheduledProcessLogFile log) throws ServerArchipelException {
		
		double priceOld, priceNew;
		int i;
		long wearerNumber;
		String wearerName;
		ResultSet rs = null;
		String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
		
		int sequence;

		log.addMessageLine("");
		log.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_11") + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
		
		try {
			i = 1;
			// Five date placeholders, then the customer ID. This order must match the prepared
			// SQL.
			stmt.setDate(i++, checkDate); 
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setLong(i++, customerID);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				wearerEmp.setID(rs.getLong(1));
				priceOld = rs.getDouble(2);
				wearerNumber=rs.getLong(3);
				wearerName=rs.getString(4);
				sequence=rs.getInt(5);
				
				priceNew = ABSUtil.round(priceOld+((priceOld*perc)/100), decimals);
				//If price has changed create new record
				if (priceOld != priceNew) {
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					price.setWearerEmployment(wearerEmp);
					try {
						// create
						pdWearerEmpPrice.create(price);
					} catch (Exception ex) {
						String[] fields = new String[]{"weareremployment_id","startdate"};
						Object[] values = new Object[]{price.getWearerEmployment().getID(), checkDate};
						long ID = HelperService.getIDByCode("WearerEmpPrice","WearerEmpPrice_id",fields.length,fields,values);
						price.setID(ID);
						pdWearerEmpPrice.loadInfo(price);
						String message = resPrice.getString("msgDuplicatePriceFound")+" "+pdSysUserProfile.getUserNameByID(price.getSystemUserID())+" - "+price.getTimestamp();
						// The wearer number, name and sequence go in the first three log columns,
						// and the unused columns are left empty.
						log.addLinePrice(String.valueOf(wearerNumber), wearerName, String.valueOf(sequence), "", "", "", "", priceOld, message);
						throw new ServerArchipelException(ex.getMessage());
					}
					log.addLinePrice(String.valueOf(wearerNumber), wearerName, String.valueOf(sequence), "", "", "", "", priceOld, priceNew);
				} else {
					log.addLinePrice(String.valueOf(wearerNumber), wearerName, String.valueOf(sequence), "", "", "", "", priceOld, msgNotUpd);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Default price per wearer function. Unlike the other methods, the customer ID is bound first,
	 * followed by three dates.
	 */
	private void createWearerFunctionPriceUpdateAtAnniversaryDate(PreparedStatement stmt, DefaultWearerPrice price, WearerFunction wearerFunction,
			long customerID, double perc, int decimals,
			Date checkDate, ScheduledProcessLogFile log) throws ServerArchipelException {
		
		double priceOld, priceNew;
		int i;
		ResultSet rs = null;
		String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
		log.addMessageLine("");
		log.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_11") + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
		
		try {
			i = 1;
			stmt.setLong(i++, customerID);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				// The same wearerFunction object is filled in from each row, so every created
				// price refers to the current row's function.
				wearerFunction.setID(rs.getLong(1));
				priceOld = rs.getDouble(2);
				wearerFunction.setCode(rs.getString(3));
				wearerFunction.setDescription(rs.getString(4));
				
				priceNew = ABSUtil.round(priceOld+((priceOld*perc)/100), decimals);
				//If price has changed create new record
				if (priceOld != priceNew) {
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					price.setWearerFunction(wearerFunction);
					try {
						// create the wearerprice
						pdDefaultWearerPrice.create(price);
					} catch (Exception ex) {
						// The duplicate lookup key is the wearer function together with the start
						// date.
						String[] fields = new String[]{"wearerfunction_id","startdate"};
						Object[] values = new Object[]{price.getWearerFunction().getID(), checkDate};
						long ID = HelperService.getIDByCode("defaultwearerprice","defaultwearerprice_id",fields.length,fields,values);
						price.setID(ID);
						pdDefaultWearerPrice.loadInfo(price);
						String message = resPrice.getString("msgDuplicatePriceFound")+" "+pdSysUserProfile.getUserNameByID(price.getSystemUserID())+" - "+price.getTimestamp();
						// This call passes fewer columns than the success and unchanged lines
						// below it, so it goes to a different addLinePrice overload.
						log.addLinePrice("", "", "", "", priceOld, message);
						throw new ServerArchipelException(ex.getMessage());
					}
					log.addLinePrice("","","", "", "", "", "", priceOld, priceNew);
				} else {
					log.addLinePrice("","", "", "", "", "", "", priceOld, msgNotUpd);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}


    /**
     * The statement is owned by the caller and is not closed here. Only the result set is closed.
     */
    private void createWearerInvPriceUpdateAtAnniversaryDate(PreparedStatement stmt, WearerInvPrice price, WearerInventory wearerInv, long customerID, double perc, int decimals, Date checkDate, ScheduledProcessLogFile log)
            throws ServerArchipelException {
        double priceOld = 0;
        long wearerNumber = 0;
        String wearerName = "";
        double priceNew = 0;
        String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
        log.addMessageLine("");
        log.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_12") + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
        ResultSet rs = null;
        try {

            // Placeholder order must match the query: language first, then checkDate seven times,
            // then the customer.
            int i = 1;
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setLong(i++, customerID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // The same wearerInv and price objects are reused for every row. Each create call
                // receives them with the fields of the current row only.
                wearerInv.setID(rs.getLong(1));
                priceOld = rs.getDouble(2);
                wearerNumber = rs.getLong(3);
                wearerName = rs.getString(4);
                String productCode = rs.getString(5);
                // wasNull refers to the column just read, so each check has to follow its own
                // getString.
                if (rs.wasNull()) {
                    productCode = "";
                }
                String productDesc = rs.getString(6);
                if (rs.wasNull()) {
                    productDesc = "";
                }
                String sizeCode = rs.getString(7);
                if (rs.wasNull()) {
                    sizeCode = "";
                }
                String finMethCode = rs.getString(8);
                if (rs.wasNull()) {
                    finMethCode = "";
                }
                // Raises by perc percent, then rounds to decimals places. For example, 12.50 at 4%
                // with 2 decimals gives 13.00, and 0.10 at 4% gives 0.104, which rounds back to
                // 0.10 and so is logged as not updated.
                priceNew = ABSUtil.round(priceOld + (priceOld * perc / 100), decimals);
                // Only a price that changes after rounding gets a new row, so a zero perc or a
                // zero old price never creates one.
                if (priceOld != priceNew) {
                    price.setPrice(priceNew);
                    price.setStartDate(checkDate);
                    price.setWearerInventory(wearerInv);
                    try {
                        pdWearerInvPrice.create(price);
                    } catch (Exception ex) {
                        // A price already exists for this date: report who created it
                        String[] fields = {"wearerinventory_id", "startdate"};
                        // The lookup key is the pair of inventory and start date that the failed
                        // create tried to insert.
                        Object[] values = {price.getWearerInventory().getID(), checkDate};
                        long ID = HelperService.getIDByCode("WearerInvPrice", "WearerInvPrice_id", fields.length, fields, values);
                        price.setID(ID);
                        pdWearerInvPrice.loadInfo(price);
                        // The existing row's creating user and timestamp are logged before the
                        // rethrow, so the log shows which price blocked the run.
                        String message = resPrice.getString("msgDuplicatePriceFound") + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
                        log.addLinePrice(String.valueOf(wearerNumber), wearerName, "", productCode, productDesc, sizeCode, finMethCode, priceOld, message);
                        // Rethrowing stops the loop at the first failed insert, so later rows are
                        // neither priced nor logged.
                        throw new ServerArchipelException(ex.getMessage());
                    }
                    log.addLinePrice(String.valueOf(wearerNumber), wearerName, "", productCode, productDesc, sizeCode, finMethCode, priceOld, priceNew);
                } else {
                    log.addLinePrice(String.valueOf(wearerNumber), wearerName, "", productCode, productDesc, sizeCode, finMethCode, priceOld, msgNotUpd);
                }

            }

        } catch (SQLException ex) {
            // SQL errors go to the handler instead of being thrown directly.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

    }


	/**
	 * Get the list of general price considering the input filter fields and price type
	 */
	@Override
	public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, boolean applyCurrency, long currencyID, boolean allChains, String fromChainCode, String toChainCode, Date startDate, Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException {
		ArrayList al = null;
		String sqlStatement = "";
		String priceTypeName = "err";
		String orderby2 = "";
		String orderby = "";

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The language ID is inlined into the description sub-select, so it is read before the SQL
		// is built.
		long languageID = this.getSession().getCurrentLanguage().getID();

		con = Transaction.getConnection();
		
		// The CHAIN join is added only when chains are filtered, because ch.CODE appears in the
		// WHERE clause only in that case.
		String sqlJoinChain = allChains? "" : "left outer join CHAIN ch on l.chain_id = ch.chain_id ";
		
		// Sysadmins never get the user-group filter, because both values keep their defaults for
		// them.
		boolean hasModulePRICELISTUSERGROUPACCESS = false;
		int ssPRICELISTMAINTBYUSERGROUP = 0;		
		if (!this.getSession().getSysUserProfile().isSysadmin()) {
			hasModulePRICELISTUSERGROUPACCESS = AppServer.getInstance().hasModule("PRICELISTUSERGROUPACCESS");
			ssPRICELISTMAINTBYUSERGROUP = AppServer.getIntSettingValue("PRICELISTMAINTBYUSERGROUP");
		}		
		// The filter applies only when the module is present and the setting is exactly 1.
		boolean filterOnUserGroup = hasModulePRICELISTUSERGROUPACCESS && ssPRICELISTMAINTBYUSERGROUP == 1;
		String sqlJoinPriceListUserGroup = filterOnUserGroup ?
				" join PRICELISTUSERGROUP ug on l.generalpricelist_id = ug.generalpricelist_id " :
				""; 
		// This condition is appended after every other WHERE condition and just before ORDER BY,
		// so its parameter is bound last.
		String sqlFilterOnUserGroup = filterOnUserGroup ?				
				" and ug.usergroup_id = ? " :
				"";

		// Each case sets the select list, which fixes the column order that the read loop below
		// consumes with next++. Adding or reordering a column in one case means changing the
		// matching priceUpdateListType branch as well.
		switch (priceType) {
		case 1:
			priceTypeName = "WASH";

			// The range filters sit in the ON clauses of left outer joins, not in WHERE. A detail
			// row outside a range therefore keeps its price list row, but the joined codes come
			// back as null instead of the row being dropped.
			sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE " + ",x.FINISHINGMETHOD_ID, f.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

			// Join on corresponding general price table
					+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "

					+ ((priceUpdateListType == 1) ? " and x.PRICETYPE = 1" : " ") + getUndoPriceDateSQL(undoPriceUpdateDate) + ")" 	
					+ sqlJoinChain
					+ sqlJoinPriceListUserGroup
					// Join on product
					+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
					+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

					// Join on product group
					" left outer join PRODUCTGROUP g on p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID " +

					// Join on size
					" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
					+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

					// Join on finishing method
					" left outer join FINISHINGMETHOD f on " + " (x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
					+ (!allFinishingMethods ? " and f.CODE >= ? and f.CODE <= ? " : " ") + ") "

					// Select
					+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

			// orderby2 adds the detail codes after l.CODE, so the rows of one price list come out
			// together and in a stable order.
			orderby2 = ",p.CODE, s.CODE, f.CODE";

			break;

			case 2:
				priceTypeName = "RENT";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE " + ",x.FINISHINGMETHOD_ID, f.CODE " + ",x.CHANGESPERWEEK, x.invoicefrequencynumber, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "

						// The filter condition on typeofrent is added only in
						// case of rent price type
						+ ((priceUpdateListType == 2) ? " and x.TYPEOFRENT = 1" : " ") + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "  
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup						
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

						// Join on finishing method
						" left outer join FINISHINGMETHOD f on " + " (x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
						+ (!allFinishingMethods ? " and f.CODE >= ? and f.CODE <= ? " : " ") + ") " +

						// Select
						" where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",p.CODE, s.CODE, f.CODE ";

				break;

			case 3:
				priceTypeName = "REPLACEMENT";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "  
						+ sqlJoinChain 
						+ sqlJoinPriceListUserGroup
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

						// Select
						" where l.AUTOPRICEUPDATE = 'Y' " + " and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",p.CODE, s.CODE ";

				break;

			case 4:
				priceTypeName = "SALES";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup 
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

						// Select
						" where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",p.CODE, s.CODE ";

				break;

			case 5:
				priceTypeName = "WEIGHT";

				// Wet weights (list type 5) match price rows with SOIL 'Y'; any other list type
				// matches 'N'. This is a fixed literal, so it needs no bound parameter.
				String soil = priceUpdateListType == 5 ?
				// if the wet weights are considered the Soil of the general
				// weight prices is equal to "Y"
				"'Y'" :
				// ... otherwise if the dry weights are considered
						"'N'";

				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " +
						"l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.WEIGHINGCATEGORY_ID, w.CODE " +
						" from GENERALPRICELIST l "

				// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + "and x.SOIL=" + soil + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup
						// Join on weighing category
						+ " left outer join WEIGHINGCATEGORY w on" + " (x.WEIGHINGCATEGORY_ID = w.WEIGHINGCATEGORY_ID"
						+ " and w.ACTIVE='Y'" + (!allWeighingCategories ? " and w.CODE>=? and w.CODE<=? " : " ") + ") "

						// Select
						+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

				orderby2 = ",w.CODE ";

				break;

			case 6:
				priceTypeName = "REPAIR";

				// The repair-type range adds an empty string rather than a space when it is
				// unused. This is harmless because ") " follows.
				sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.REPAIRTYPE_ID, t.CODE " + " from GENERALPRICELIST l " 
						// Join on corresponding general price table
						+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain
						+ sqlJoinPriceListUserGroup
						// Join on repair type
						+ " left outer join REPAIRTYPE t on" + " (x.REPAIRTYPE_ID = t.REPAIRTYPE_ID "
						+ "and t.ACTIVE='Y' " + (!allRepairTypes ? " and t.CODE>=? and t.CODE<=? " : "") + ") "

						// Select
						+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

			orderby2 = ",t.CODE ";

			break;

		case 7:
			priceTypeName = "EMBLEM";

			sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.PRODUCT_ID, p.CODE " + ",x.SIZEDEFINITION_ID, s.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + " from GENERALPRICELIST l "
					// Join on corresponding general price table
					+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID " + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
					+ sqlJoinChain
					+ sqlJoinPriceListUserGroup
					// Join on product
					+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
					+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

					// Join on product group
					" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "

					+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

					// Join on size
					" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
					+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

					// Select
					" where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";

			orderby2 = ",p.CODE, s.CODE ";

			break;

		case 9:
			// When budget protection is active, price type 9 reads GENERALBGPROTECTIONPRICE and
			// breaks. Otherwise control drops through to the insurance query in the same case.
			if (hasBudgetProtection()) {
				priceTypeName = "BGPROTECTION";

				sqlStatement = "select distinct "
						+ "       l.GENERALPRICELIST_ID, l.CODE, l.DESCRIPTION, l.PRICEINDEXCODE, l.CURRENCY_ID, l.PRICEUPDATELOCKDATE "
						+ "       , x.PRODUCT_ID, p.CODE "
						+ "       , x.SIZEDEFINITION_ID, s.CODE "
						+ "       , x.PRICECOMPONENT "
						+ "       , "
						+ PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
						+ " from GENERALPRICELIST l "
						// Join on corresponding general price table
						+ " left outer join GENERAL"
						+ priceTypeName
						+ "PRICE x on "
						+ " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "
						+ ((hasBudgetProtection() && !allBudgetProtectionComponents) ? " and x.pricecomponent >= ? and x.pricecomponent <= ? "
								: " ") + getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
						+ sqlJoinChain 
						+ sqlJoinPriceListUserGroup
						// Join on product
						+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
						+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

						// Join on product group
						" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
						+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

						// Join on size
						" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
						+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") "

						// Select
						+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE = ? ";

				orderby2 = ",p.CODE, s.CODE ";

				break;
			}
			// Automatic fall thru to insurance
			priceTypeName = "INSURANCE";

			sqlStatement = "select distinct "
					+ "       l.GENERALPRICELIST_ID, l.CODE, l.DESCRIPTION, l.PRICEINDEXCODE, l.CURRENCY_ID, l.PRICEUPDATELOCKDATE "
					+ "       , x.PRODUCT_ID, p.CODE "
					+ "       , x.SIZEDEFINITION_ID, s.CODE "
					+ "       , x.FINISHINGMETHOD_ID, f.CODE "
					+ "       , "
					+ PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
					+ " from GENERALPRICELIST l "
					// Join on corresponding general price table
					+ " left outer join GENERAL"
					+ priceTypeName
					+ "PRICE x on "
					+ " (x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "
					+ getUndoPriceDateSQL(undoPriceUpdateDate) + ") "
					+ sqlJoinChain 
					+ sqlJoinPriceListUserGroup
					// Join on product
					+ " left outer join PRODUCT p on " + " (x.PRODUCT_ID = p.PRODUCT_ID "
					+ (!allProducts ? " and p.CODE >=? and p.CODE <=? " : " ") + ")" + " " +

					// Join on product group
					" left outer join PRODUCTGROUP g on " + " (p.PRODUCTGROUP_ID = g.PRODUCTGROUP_ID "
					+ (!allProductGroups ? " and g.CODE >= ? and g.CODE <= ? " : " ") + ") " +

					// Join on size
					" left outer join SIZEDEFINITION s on " + " (x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
					+ (!allSizes ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") " +

					// Join on finishing method
					" left outer join FINISHINGMETHOD f on " + " (x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
					+ (!allFinishingMethods ? " and f.CODE >= ? and f.CODE <= ? " : " ") + ") "

					// Select
					+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE = ? ";

			orderby2 = ",p.CODE, s.CODE, f.CODE ";

			break;

		case 10:
			priceTypeName = "SPECIALCHARGE";

			// Here the undo-date and special-charge range conditions sit in the SPECIALCHARGE
			// join, not in the price table join. Only special charges with fixedamount 'Y' are
			// joined.
			sqlStatement = "select distinct l.GENERALPRICELIST_ID, l.CODE, " + "l.DESCRIPTION, l.PRICEINDEXCODE, " + "l.CURRENCY_ID, l.PRICEUPDATELOCKDATE " + ",x.Specialcharge_Id, s.CODE " + " from GENERALPRICELIST l " 
					// Join on corresponding general price table
					+ " left outer join GENERAL" + priceTypeName + "PRICE x on " + "x.GENERALPRICELIST_ID = l.GENERALPRICELIST_ID "
					+ sqlJoinChain + sqlJoinPriceListUserGroup + " left outer join SPECIALCHARGE s on " + " (x.Specialcharge_Id = s.Specialcharge_Id "
					+ "and s.fixedamount = 'Y' "
					+ getUndoPriceDateSQL(undoPriceUpdateDate)
					+ (!allSpecialCharges ? " and s.CODE >= ? and s.CODE <= ? " : " ") + ") "
					// Select
					+ " where l.AUTOPRICEUPDATE = 'Y' and l.ACTIVE = 'Y' and L.USAGE = 0 " + " and l.PRICETYPE=? ";
			orderby2 = ",s.CODE ";

			break;

		}

		// The WHERE clause is extended in a fixed order: chain, price index, currency, price list
		// code, then the wash and rent list-type conditions, then user group. The bindings further
		// down follow this same order.
		if (!allChains) {
			sqlStatement += " and ch.CODE>=? and ch.CODE<=? ";
		}
		if (!allPriceIndexCodes) {
			// If both index bounds are null, the query selects only lists without a price index
			// code, and no parameter is added.
			sqlStatement += fromPriceIndexCode != null
					|| toPriceIndexCode != null ?
					" and l.priceindexcode>=? and l.priceindexcode<=? and l.PRICEINDEXCODE is NOT NULL "
							: " and l.PRICEINDEXCODE is NULL ";
		}
		// The currency filter is used only for a positive ID. With applyCurrency true and
		// currencyID 0, it is silently ignored.
		if (applyCurrency && currencyID > 0) {
			sqlStatement += " and l.CURRENCY_ID=? ";
		}

		if (!allPriceList) {
			sqlStatement += "and l.CODE>=? and l.CODE<=? ";
		}

		// These helpers append further conditions, depending on the list type, after the price
		// list code range.
		sqlStatement = setWashPriceTypeSql(priceUpdateListType, sqlStatement);
		sqlStatement = getRentPriceTypeSql(priceType, priceUpdateListType, allChanges, sqlStatement);
		
		sqlStatement += sqlFilterOnUserGroup;

		// Example: for rent the result is " order by l.CODE,p.CODE, s.CODE, f.CODE ".
		orderby = " order by l.CODE" + orderby2;

		sqlStatement += orderby;
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			// JDBC parameters are 1-based. Each setter below must run in the same order as its '?'
			// appears in the final SQL text. First come the placeholders inside the join ON
			// clauses, then l.PRICETYPE, then the WHERE additions made after the switch.
			int next = 1;

			// Only price type 9 with budget protection adds the component range, and it is the
			// first placeholder inside the price table join.
			if(priceType == 9 && hasBudgetProtection() && !allBudgetProtectionComponents) {
				stmt.setInt(next++, fromBudgetProtectionComponent);
				stmt.setInt(next++, toBudgetProtectionComponent);
			}
			
			// The undo date is bound right after the component range. This matches the placement
			// of getUndoPriceDateSQL in the price table join.
			if (undoPriceUpdateDate != null) {
				stmt.setDate(next++, undoPriceUpdateDate);
			}

			// Repair and weighing category ranges are bound before the product ranges, in the
			// order their joins appear in their own queries.
			if (!allRepairTypes) {
				stmt.setString(next++, fromRepairTypeCode);
				stmt.setString(next++, toRepairTypeCode);
			}

			if (!allWeighingCategories) {
				stmt.setString(next++, fromWeighingCategoryCode);
				stmt.setString(next++, toWeighingCategoryCode);
			}

			if (!allProducts) {
				stmt.setString(next++, fromProductCode);
				stmt.setString(next++, toProductCode);
			}
			if (!allProductGroups) {
				stmt.setString(next++, fromProductGroupCode);
				stmt.setString(next++, toProductGroupCode);
			}

			if (!allSizes) {
				stmt.setString(next++, fromSizeCode);
				stmt.setString(next++, toSizeCode);
			}

			if (!allFinishingMethods) {
				stmt.setString(next++, fromFinishingMethodCode);
				stmt.setString(next++, toFinishingMethodCode);
			}

			if (!allSpecialCharges) {
				stmt.setString(next++, fromSpecialChargeCode);
				stmt.setString(next++, toSpecialChargeCode);
			}

			// l.PRICETYPE is the first WHERE placeholder, so it follows every ON-clause parameter
			// and precedes the later additions.
			stmt.setLong(next++, priceType);

			if (!allChains) {
				stmt.setString(next++, fromChainCode);
				stmt.setString(next++, toChainCode);
			}

			// Bound only when both bounds are set, which pairs with the range clause built above.
			if (!allPriceIndexCodes && fromPriceIndexCode != null && toPriceIndexCode != null) {
				stmt.setString(next++, fromPriceIndexCode);
				stmt.setString(next++, toPriceIndexCode);
			}

			if (applyCurrency && currencyID > 0) {
				stmt.setLong(next++, currencyID);
			}

			if (!allPriceList) {
				stmt.setString(next++, fromPriceCode);
				stmt.setString(next++, toPriceCode);
			}

			// Changes are bound for list type 3 unless all changes are wanted, and frequency
			// always for list type 4. Both come after the price list code range, where the rent
			// helper appends its conditions.
			if (priceUpdateListType == 3 && !allChanges) {
				stmt.setLong(next++, fromChanges);
				stmt.setLong(next++, toChanges);
			}
			if (priceUpdateListType == 4) {
				stmt.setLong(next++, fromFrequency);
				stmt.setLong(next++, toFrequency);
			}
			
			if(filterOnUserGroup) {
				// The user group ID comes from the session profile, not from the caller's
				// arguments.
				stmt.setLong(next++, this.getSession().getSysUserProfile().getUserGroup().getID());
			}
			
			rs = stmt.executeQuery();

			// getFetchSize() is only a driver hint, so the list still grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			GeneralPriceList generalPriceList;

			while (rs.next()) {
				// Column reading restarts at 1 for each row. The six GeneralPriceList columns are
				// common to every query.
				next = 1;

				generalPriceList = new GeneralPriceList(rs.getLong(next++));
				generalPriceList.setCode(rs.getString(next++));
				generalPriceList.setDescription(rs.getString(next++));
				generalPriceList.setPriceIndexCode(rs.getString(next++));
				generalPriceList.setCurrency(new Currency(rs.getLong(next++)));
				generalPriceList.setPriceUpdateLockDate(rs.getDate(next++));

				// Built from priceUpdateListType, which must fit the priceType used for the SQL,
				// or the columns will not line up. A list type with no case here adds nothing to
				// the result.
				switch (priceUpdateListType) {

				case 1:
				case 13:
				case 15:
				case 24: {
					
					GeneralWashPrice gp = new GeneralWashPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					// wasNull() refers to the product ID just read. For a list with no price row,
					// getLong returned 0, and the remaining detail columns are skipped.
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						gp.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
						gp.getFinishingMethod().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
						
						// Maps the list type to the wash price type it updates. Example: list type
						// 13 sets price type 2.
						if (priceUpdateListType == 1)
							gp.setPriceType(1);
						else if (priceUpdateListType == 13)
							gp.setPriceType(2);
						else if (priceUpdateListType == 15)
							gp.setPriceType(4);
						else if (priceUpdateListType == 24)
							gp.setPriceType(5);
					}
					al.add(gp);
					break;
				}

				case 2:
				case 3:
				case 4:
				
				case 14:
				case 16: 
				case 17:
				
				case 21: 
				case 22:
				case 23: {
					
					GeneralRentPrice gp = new GeneralRentPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						gp.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
						gp.getFinishingMethod().setCode(rs.getString(next++));

						// Maps the list type to a rent type code. Example: list type 17 gives rent
						// type 5, and 14 gives 6. Any other listed type leaves 0.
						int rentType = 0;
						if (priceUpdateListType == 2)
							rentType = 1;
						else if (priceUpdateListType == 3)
							rentType = 2;
						else if (priceUpdateListType == 4)
							rentType = 4;
						else if (priceUpdateListType == 17)
							rentType = 5;
						else if (priceUpdateListType == 14)
							rentType = 6;
						else if (priceUpdateListType == 16)
							rentType = 7;
						else if (priceUpdateListType == 21)  
							rentType = 8;
						else if (priceUpdateListType == 22)
							rentType = 9;
						else if (priceUpdateListType == 23)
							rentType = 10;
						
						gp.setTypeOfRent(rentType);

						// Changes per week and invoice frequency are read in this order because
						// only the rent query selects these two columns, placed after the
						// finishing method code.
						gp.setChangesPerWeek(rs.getInt(next++));
						
						gp.setInvoiceFrequencyNumber(rs.getInt(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}
					
				case 5:
				case 6: {
					
					GeneralWeightPrice wp = new GeneralWeightPrice();
					wp.setGeneralPriceList(generalPriceList);
					wp.setWeighingCategory(new WeighingCategory(rs.getLong(next++)));
					if (!rs.wasNull()) {
						wp.getWeighingCategory().setCode(rs.getString(next++));
						// Matches the SOIL literal used in the query: list type 5 means soiled
						// weights.
						wp.setSoil(priceUpdateListType == 5 ? true : false);
					}
					al.add(wp);
					break;
				}

				case 7: {

					GeneralSalesPrice gp = new GeneralSalesPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}

				case 8: {
					
					GeneralReplacementPrice gp = new GeneralReplacementPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}

				case 10: {
					
					GeneralEmblemPrice gp = new GeneralEmblemPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}
				
				case 28: {
					
					GeneralBgProtectionPrice gp = new GeneralBgProtectionPrice();
					
					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if(!rs.wasNull()){
						gp.getProduct().setCode(rs.getString(next++));
						
						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						// The price component column comes before the description, as in the
						// budget protection select list.
						gp.setPriceComponent(rs.getInt(next++));
						
						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}				

				case 9: {
					
					GeneralRepairPrice gp = new GeneralRepairPrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setRepairType(new RepairType(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getRepairType().setCode(rs.getString(next++));
					}
					al.add(gp);
					break;
				}

				case 18:
				case 19:
				case 26:
				case 27: {
					
					GeneralInsurancePrice gp = new GeneralInsurancePrice();

					gp.setGeneralPriceList(generalPriceList);
					gp.setProduct(new Product(rs.getLong(next++)));
					if (!rs.wasNull()) {
						gp.getProduct().setCode(rs.getString(next++));

						gp.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
						gp.getSizeDefinition().setCode(rs.getString(next++));

						gp.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
						gp.getFinishingMethod().setCode(rs.getString(next++));

						String desc = rs.getString(next++);
						gp.getProduct().addDescription(
								new DescriptionObject('X',
										this.getSession().getCurrentLanguage(), desc));
					}
					al.add(gp);
					break;
				}

				case 20: {
					
					GeneralSpecialChargePrice wp = new GeneralSpecialChargePrice();

					wp.setGeneralPriceList(generalPriceList);
					wp.setSpecialCharge(new SpecialCharge(rs.getLong(next++)));
					if (!rs.wasNull()) {
						wp.getSpecialCharge().setCode(rs.getString(next++));
					}
					al.add(wp);
					break;
				}

				}
			}

		} catch (Exception ex) {
			// Any failure, including SQL errors, is passed to the server exception handler. If
			// that handler returns, al may still be null when the failure came before the list was
			// created.
			ExceptionHandlerServer.handle(ex);

		} finally {

			// Only the result set and statement are closed here. The connection came from
			// Transaction and is left open.
			DbUtils.close(rs, stmt);

		}

		return al;
	}


    /**
     * Returns a STARTDATE filter fragment only when a date is given. The caller must bind one
     * extra parameter in that case.
     */
    private String getUndoPriceDateSQL(Date undoPriceUpdateDate)
    {
        String sql = "";

        if (undoPriceUpdateDate != null)
            sql = " and x.STARTDATE=? ";

        return (sql);
    }

    /**
     * Adds a TYPEOFRENT filter for rent prices (simplePriceType 2), except for list types 2 and
     * 28, which get no filter. List type 3 without allChangesPerWeek, and list type 4, add two
     * CHANGESPERWEEK bounds the caller must bind. List types not in the switch leave a dangling
     * "x.TYPEOFRENT = ".
     */
    private String getRentPriceTypeSql(int simplePriceType, int simplePriceListType, boolean allChangesPerWeek, String sqlStatement
    )
    {
        String sql = sqlStatement;

        if ((simplePriceType == 2)
                && (simplePriceListType != 28)
                && (simplePriceListType != 2))
        {
            sql += " and x.TYPEOFRENT = ";

            switch (simplePriceListType)
            {
                case 3:
                    sql += 2 + (allChangesPerWeek ? "" : " and x.CHANGESPERWEEK>=? and x.CHANGESPERWEEK<=? ");
                    break;
                case 4:
                    sql += 4 + " and x.CHANGESPERWEEK>=? and x.CHANGESPERWEEK<=? ";
                    break;
                case 14:
                    sql += 6;
                    break;
                case 16:
                    sql += 7;
                    break;
                case 17:
                    sql += 5;
                    break;
                case 21:
                    sql += 8;
                    break;
                case 22:
                    sql += 9;
                    break;
                case 23:
                    sql += 10;
                    break;
            }
        }

        sql += " ";

        return (sql);
    }

    /**
     * Adds a PRICETYPE filter for list types 13, 15 and 24. Other types leave the SQL unchanged
     * apart from the trailing space.
     */
    private String setWashPriceTypeSql(int simplePriceListType, String sqlStatement
    )
    {
        String sql = sqlStatement;

        switch (simplePriceListType)
        {
            case 13:
                sql += "and x.PRICETYPE = " + 2;
                break;
            case 15:
                sql += "and x.PRICETYPE = " + 4;
                break;
            case 24:
                sql += "and x.PRICETYPE = " + 5;
                break;
        }

        sql += " ";

        return (sql);
    }

    @Override
    public int getLastPriceForUpdateGPL(long generalPriceListID
            , long productID
            , long sizeDefinitionID
            , long finishingMethodID
            , boolean bPriorTo
            , GenericPrice genericPrice
            , int simplePriceType
            , int simplePriceListType
            , boolean applyCurrencyCode
            , long currencyID
            , Date startDate
    ) throws ServerArchipelException
    {
        // Delegates with bgProtectionComponent -1, which is only bound when price type 9 takes the
        // budget-protection branch.
        return getLastPriceForUpdateGPL(generalPriceListID, productID, sizeDefinitionID, finishingMethodID, bPriorTo, genericPrice, simplePriceType, simplePriceListType, applyCurrencyCode, currencyID, startDate, -1);
    }

    // Returns 2 when a price was found and filled in, 1 when none was found or an error occurred.
    @Override
    public int getLastPriceForUpdateGPL(long generalPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bPriorTo, GenericPrice genericPrice, int simplePriceType, int simplePriceListType, boolean applyCurrencyCode, long currencyID, Date startDate, int bgProtectionComponent) throws ServerArchipelException
    {
        int next = 1;
        int res = 1;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rsPrice = null;
        String sqlStatement = "", sqlStatement2 = "", priorTo = null;
        String priceType = "err";

        // Each price type picks its own GENERAL<type>PRICE table and key columns. sqlStatement
        // holds the outer filter and sqlStatement2 the open subquery that selects the newest
        // STARTDATE for the same key. An unlisted simplePriceType leaves both empty, giving
        // invalid SQL that ends in the catch and returns 1.
        switch (simplePriceType)
        {
            case 1:
                priceType = "WASH";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s , FINISHINGMETHOD f where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and x.FINISHINGMETHOD_ID=? and x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID ";
                // The PRICETYPE filter is applied to both the outer query and the subquery, so the
                // max date is taken among rows of the same price type.
                if (simplePriceListType == 1)
                    sqlStatement += "and x.PRICETYPE = " + 1 + " ";
                if (simplePriceListType == 13)
                    sqlStatement += "and x.PRICETYPE = " + 2 + " ";
                if (simplePriceListType == 15)
                    sqlStatement += "and x.PRICETYPE = " + 4 + " ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? and FINISHINGMETHOD_ID=? ";
                if (simplePriceListType == 1)
                    sqlStatement2 += "and PRICETYPE = " + 1 + " ";
                if (simplePriceListType == 13)
                    sqlStatement2 += "and PRICETYPE = " + 2 + " ";
                if (simplePriceListType == 15)
                    sqlStatement2 += "and PRICETYPE = " + 4 + " ";
                break;
            case 2:
                priceType = "RENT";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s , FINISHINGMETHOD f where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and x.FINISHINGMETHOD_ID=? and x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID and x.TYPEOFRENT=? ";
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    sqlStatement += "and x.CHANGESPERWEEK=? ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? and FINISHINGMETHOD_ID=? and TYPEOFRENT=? ";
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    sqlStatement2 += "and CHANGESPERWEEK=? ";
                break;
            case 4:
                priceType = "SALES";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? ";
                break;
            case 3:
                priceType = "REPLACEMENT";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? ";
                break;
            case 7:
                priceType = "EMBLEM";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? ";
                break;
            case 6:
                priceType = "REPAIR";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID, x.PRICEPERMINUTE from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l , REPAIRTYPE t where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.REPAIRTYPE_ID=? and t.REPAIRTYPE_ID=x.REPAIRTYPE_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and REPAIRTYPE_ID=? ";
                break;
            case 9:
                // hasBudgetProtection() decides both the SQL here and the bindings below. It must
                // return the same value on each call within one invocation.
                if (hasBudgetProtection())
                {
                    priceType = "BGPROTECTION";
                    sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x " +
                            "     , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID " +
                            "      and x.GENERALPRICELIST_ID = ? " +
                            "      and x.PRODUCT_ID = ? " +
                            "      and x.PRODUCT_ID = p.PRODUCT_ID " +
                            "      and x.SIZEDEFINITION_ID = ? " +
                            "      and x.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID " +
                            "      and x.PRICECOMPONENT = ? ";

                    sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE " +
                            "                   where GENERALPRICELIST_ID = ? " +
                            "                   and PRODUCT_ID = ? " +
                            "                   and SIZEDEFINITION_ID = ? " +
                            "\t\t\t\t\t\t\t\t\t\tand PRICECOMPONENT = ? ";
                }
                else
                {
                    priceType = "INSURANCE";
                    sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x " +
                            "     , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s, FINISHINGMETHOD f where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID " +
                            "      and x.GENERALPRICELIST_ID = ? " +
                            "      and x.PRODUCT_ID = ? " +
                            "      and x.PRODUCT_ID = p.PRODUCT_ID " +
                            "      and x.SIZEDEFINITION_ID = ? " +
                            "      and x.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID " +
                            "      and x.FINISHINGMETHOD_ID = ? and x.FINISHINGMETHOD_ID = f.FINISHINGMETHOD_ID ";

                    sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE " +
                            "                   where GENERALPRICELIST_ID = ? " +
                            "                   and PRODUCT_ID = ? " +
                            "                   and SIZEDEFINITION_ID = ? " +
                            "                   and FINISHINGMETHOD_ID = ? ";
                }

                break;
        }

        // The currency filter is added only for a positive currencyID. The binding below uses the
        // same condition, so the marker count stays in step.
        if (applyCurrencyCode == true && currencyID > 0)
            sqlStatement += " and l.CURRENCY_ID=? ";

        sqlStatement += sqlStatement2;
        priorTo = " and STARTDATE <= ?";

        try
        {
            // The closing parenthesis ends the max(STARTDATE) subquery opened in sqlStatement2.
            // With bPriorTo the latest price is restricted to STARTDATE on or before startDate.
            if (bPriorTo == true)
                sqlStatement += priorTo + ")";
            else
                sqlStatement += ")";

            con = Transaction.getConnection();
            stmt = con.prepareStatement(sqlStatement);

            // Parameters bind in the exact order the ? markers were appended: the outer filter
            // first, then the currency marker, then the max(STARTDATE) subquery, then the optional
            // start date. Any change to the SQL built above must be mirrored here and again in the
            // subquery block below.
            next = 1;
            stmt.setLong(next++, generalPriceListID);
            if (simplePriceType == 1 || simplePriceType == 2 || simplePriceType == 4 || simplePriceType == 3 || simplePriceType == 7 || simplePriceType == 9)
            {
                stmt.setLong(next++, productID);
                stmt.setLong(next++, sizeDefinitionID);
            }
            if (simplePriceType == 1 || simplePriceType == 2)
                stmt.setLong(next++, finishingMethodID);
            if (simplePriceType == 9)
            {
                if (hasBudgetProtection())
                    stmt.setInt(next++, bgProtectionComponent);
                else
                    stmt.setLong(next++, finishingMethodID);
            }
            // The rent SQL always contains a TYPEOFRENT marker, but it is only bound when
            // genericPrice is a GeneralRentPrice. With any other GenericPrice, the positions shift
            // and the query fails or matches wrongly.
            if (simplePriceType == 2 && genericPrice instanceof GeneralRentPrice)
            {
                GeneralRentPrice grp = (GeneralRentPrice) genericPrice;
                stmt.setLong(next++, grp.getTypeOfRent());
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    stmt.setLong(next++, grp.getChangesPerWeek());
            }
            // For repair prices (type 6) productID is bound to the REPAIRTYPE_ID marker. Repair
            // has no product, size or finishing-method columns.
            if (simplePriceType == 6)
                stmt.setLong(next++, productID);

            //put the currencyId but not where currency id is -1 because it finds nothing
            if (applyCurrencyCode == true && currencyID > 0)
                stmt.setLong(next++, currencyID);

            // Second pass binds the max(STARTDATE) subquery with the same key values as the outer
            // filter, so the row returned is the latest price for that key.
            stmt.setLong(next++, generalPriceListID);
            if (simplePriceType == 1 || simplePriceType == 2 || simplePriceType == 4 || simplePriceType == 3 || simplePriceType == 7 || simplePriceType == 9)
            {
                stmt.setLong(next++, productID);
                stmt.setLong(next++, sizeDefinitionID);
            }
            if (simplePriceType == 1 || simplePriceType == 2)
                stmt.setLong(next++, finishingMethodID);
            if (simplePriceType == 9)
            {
                if (hasBudgetProtection())
                    stmt.setInt(next++, bgProtectionComponent);
                else
                    stmt.setLong(next++, finishingMethodID);
            }
            if (simplePriceType == 2 && genericPrice instanceof GeneralRentPrice)
            {
                GeneralRentPrice grp = (GeneralRentPrice) genericPrice;
                stmt.setLong(next++, grp.getTypeOfRent());
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    stmt.setLong(next++, grp.getChangesPerWeek());
            }
            if (simplePriceType == 6)
                stmt.setLong(next++, productID);

            if (bPriorTo == true)
                stmt.setDate(next++, startDate);

            rsPrice = stmt.executeQuery();

            // Only the first row is used. Several rows can share the maximum STARTDATE, for
            // example across currencies when no currency filter is applied.
            if (rsPrice.next() == true)
            {
                next = 1;
                genericPrice.setPrice(rsPrice.getDouble(next++));
                genericPrice.setStartDate(rsPrice.getDate(next++));
                // Column order follows the select list: price, STARTDATE, CURRENCY_ID, then
                // PRICEPERMINUTE for repair only.
                genericPrice.getGeneralPriceList().setCurrency( new Currency( rsPrice.getLong( next++ ) ) );

                if (simplePriceType == 6 && genericPrice instanceof GeneralRepairPrice)
                {
                    GeneralRepairPrice grp = (GeneralRepairPrice) genericPrice;
                    grp.setPricePerMinute(rsPrice.getDouble(next++));
                }

                res = 2;
            } // end if

            else
                res = 1;

        } // end try

        catch (Exception ex1)
        {
            ExceptionHandlerServer.handle(ex1);

            res = 1;
        }
        finally
        {
            try
            {
                if (rsPrice != null)
                    rsPrice.close();
                rsPrice = null;
                DbUtils.close(stmt);
            }
            catch (Exception ex2)
            {
                ExceptionHandlerServer.handle(ex2);
            }
        } // end finally

        return (res);
    }

    /**
     * Returns the active customers of a business unit matching the given ranges, ordered by number
     * and name. On a query error, the error is reported and null or a partly filled list is
     * returned.
     */
    @Override
    public ArrayList getCustomersForPriceUpdate(long businessUnitID, boolean allSegments, String fromSegmentCode, String toSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long fromCustomerNumber, long toCustomerNumber, boolean equalCurrency, long currencyID, Date startDate, boolean updateMoreCustomerPriceListType, boolean allIndex, String index, int indexType) throws ServerArchipelException
    {
        ArrayList<Customer> al = null;
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int next = 0;
        String sqlStatement = null;

        con = Transaction.getConnection();

        // With updateMoreCustomerPriceListType the query reads PRICELISTPERCUSTOMER rows, one per
        // matching customer price list, and skips the date and segment filters. Otherwise it
        // checks that the customer is active on startDate and joins the market segment. A non-null
        // index filters on that code. A null index with allIndex false selects rows without a
        // code.
        sqlStatement = "select c.CUSTOMER_ID, c.CUSTOMERNUMBER, c.NAME, c.CURRENCY_ID " + (updateMoreCustomerPriceListType ? ", plc.PRICEUPDATELOCKDATE, plc.PRICELISTPERCUSTOMER_ID, plc.PRICETYPE, plc.PRICEINDEXCODE, plc.GENERALPRICELIST_ID " : "") + " from CUSTOMER c left outer join CHAIN ch on c.chain_id = ch.chain_id,  V_CUSTOMERSPERBUSINESSUNITDI cb, " + (updateMoreCustomerPriceListType ? "PRICELISTPERCUSTOMER plc " : "MARKETSEGMENT m ") +
                "where c.CUSTOMER_ID=cb.CUSTOMER_ID and c.ACTIVE='Y' " + (!updateMoreCustomerPriceListType ? " and c.DATEACTIVE <= ? and c.DATEINACTIVE >= ? " : "") + "and cb.BUSINESSUNIT_ID = ? " + (updateMoreCustomerPriceListType ? " and plc.CUSTOMER_ID=c.CUSTOMER_ID and plc.PRICETYPE=? " + (index != null ? " and plc.PRICEINDEXCODE=? " : (!allIndex ? " and plc.PRICEINDEXCODE is null " : "")) : " and c.MARKETSEGMENT_ID=m.MARKETSEGMENT_ID ");

        // Segment bounds only make sense when MARKETSEGMENT is joined, so they are skipped in the
        // price-list mode.
        if (((allSegments == false) || (allChains == false)) && !updateMoreCustomerPriceListType)
        {
            if (allSegments == false)
                sqlStatement += "and m.CODE>=? and m.CODE<=? ";
        } // end outer if

        if (equalCurrency == true && currencyID > 0)
            sqlStatement += "and c.CURRENCY_ID = ? ";

        if (allCustomers == false)
            sqlStatement += "and c.CUSTOMERNUMBER>=? and c.CUSTOMERNUMBER<=? ";

        // CHAIN is left-outer-joined, so this range filter drops customers without a chain.
        if (allChains == false)
            sqlStatement += " and ch.CODE>=? and ch.CODE<=? ";

        String orderby = " order by c.CUSTOMERNUMBER, c.NAME ";

        sqlStatement += orderby;

        try
        {
            try
            {
                stmt = con.prepareStatement(sqlStatement);

                // Binding order must match the order in which fragments were appended to
                // sqlStatement above.
                next = 1;

                if ( !updateMoreCustomerPriceListType )
                {
                    // startDate is bound twice, for DATEACTIVE and DATEINACTIVE.
                    stmt.setDate( next++, startDate );
                    stmt.setDate( next++, startDate );
                }

                stmt.setLong( next++, businessUnitID );

                if ( updateMoreCustomerPriceListType )
                {
                    stmt.setInt( next++, indexType );
                    if ( index != null )
                        stmt.setString( next++, index );
                }

                if ( ( ( allSegments == false ) || ( allChains == false ) ) && !updateMoreCustomerPriceListType )
                {
                    if ( allSegments == false )
                    {
                        stmt.setString( next++, fromSegmentCode );
                        stmt.setString( next++, toSegmentCode );
                    }
                }

                if ( equalCurrency == true && currencyID > 0 )
                    stmt.setLong( next++, currencyID );

                if ( allCustomers == false )
                {
                    stmt.setLong( next++, Long.valueOf( fromCustomerNumber ) );
                    stmt.setLong( next++, Long.valueOf( toCustomerNumber ) );
                }

                if ( allChains == false )
                {
                    stmt.setString( next++, fromChainCode );
                    stmt.setString( next++, toChainCode );
                }

                rs = stmt.executeQuery();

                // The fetch size is only a capacity hint. The list still grows as rows are added.
                al = new ArrayList<Customer>( rs.getFetchSize() );

                while ( rs.next() )
                {
                    Customer c = new Customer();

                    c.setID(rs.getLong(1));
                    c.setNumber(rs.getLong(2));
                    c.setName(rs.getString(3));
                    c.setCurrency(new Currency(rs.getLong(4)));

                    // In price-list mode the extra columns are stored in Customer fields named for
                    // other purposes: lock date in LostDate, PRICELISTPERCUSTOMER_ID in
                    // TransferId, PRICETYPE in AssociationType, index code in LoadingProgram, and
                    // GENERALPRICELIST_ID in SicCodeId. Readers of these customers must use the
                    // same mapping.
                    if (updateMoreCustomerPriceListType == true)
                    {
                        c.setLostDate(rs.getDate(5));
                        c.setTransferId(rs.getLong(6));
                        c.setAssociationType(rs.getInt(7));
                        c.setLoadingProgram(rs.getString(8));
                        c.setSicCodeId(rs.getLong(9));
                    }

                    al.add(c);

                } // end while

            } // end try

            catch ( Exception ex1 )
            {
                ExceptionHandlerServer.handle(ex1);
            } // end catch

        } // end try

        finally
        {
            DbUtils.close(rs, stmt);
        }

        return (al);

    }


    /**
     * Builds one SQL query for the chosen price list type, binds its parameters in placeholder
     * order and maps each row to a business object. The element type of the list depends on
     * priceUpdateListType. Types 1, 7, 8, 13, 15, 18, 24, 26, 27, 28 and 19 (with an insurance
     * product) give ProductListPerCustomer. Rent types give CustomerRentPrice. Type 9 gives
     * RepairType, 10 EmblemTemplateLine, 5 and 6 WeighingCategoryPerCustomer, 11 WearerEmployment,
     * 12 WearerInventory, 20 SpecialCharge and 25 WearerFunction. Range bounds are inclusive on
     * both ends, and the codes compare as strings in the database.
     */
    @Override
    // priceUpdateListType: 1-articles ; 2-hiring per week; 3-hiring per changes per week; 4-hiring lease
    // 5-soil weight; 6: clean weight; 7: sales; 8: replacement; 9: repair;
    //10: emblem; 11: employment editing; 12: clothes editing; 13: prepurchase article
    //14: pd (hiring) ; 15: prepurchase components; 16: 8-week rent
    //17: soil bundle; 18: image care; 19: airport insurance;
    //20: special charge; 21: pd hiring 8-week; 22: bundle 10-week
    //23: clean bundle; 24: plp; 25: default wearer price
    //26: Easy Care; 27:  Online-Airport Insurance; 28: BudgetProtection
    public ArrayList getProductsForPriceUpdatePLPC(long customerID, int priceType, int priceUpdateListType,
            boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories,
            boolean allRepairTypes, boolean allSpecialCharges, boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode,
            String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
            String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges,
            long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode,
            String toSpecialChargeCode, String fromWearerFunctionCode, String toWearerFunctionCode, Date startDate, boolean includeInactive,
            Date undoPriceUpdateDate,
            boolean allBudgetComponents, int fromBudgetComponent, int toBudgetComponent) throws ServerArchipelException {

        // Stays null until the query has run, so a failure before execution returns null rather
        // than an empty list.
        ArrayList al = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String orderby = "";
        String orderby2 = "";
        String priceTypeName = "";
        // Passed to every description sub-select, so product descriptions come back in the
        // session's current language only.
        long languageID;

        //language
        languageID = this.getSession().getCurrentLanguage().getID();

        //sql
        switch (priceUpdateListType) {
            //product list per customer--------------------------------------------------------------
            case 1://articles
            case 13://prepurchase articles
            case 15://prepurchase components
            case 24://PLP
                // The active-date placeholders come before CUSTOMER_ID in this text. The binding
                // below sets the two dates first for these types to keep that order.
                sqlStatement = "select distinct "
                        + "  p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE , f.FINISHINGMETHOD_ID, f.CODE, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + ", x.PRODUCTLISTPERCUSTOMER_ID "
                        + " from PRODUCTLISTPERCUSTOMER x , PRODUCT p , PRODUCTGROUP g , "
                        + "SIZEDEFINITION s , FINISHINGMETHOD f where "
                        + (includeInactive ? "" : "x.DATEACTIVE <= ? and x.DATEINACTIVE >= ? and ")
                        + "x.CUSTOMER_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and "
                        + "x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID "
                        + (undoPriceUpdateDate != null
                        ? "and exists (select 1 \n  from customerwashprice cwp \n where cwp.productlistpercustomer_id = x.productlistpercustomer_id\n   and cwp.startdate = ?) "
                        : "");
                // The order by text is appended only after all optional range clauses, so every
                // case must set orderby2.
                orderby2 = "p.CODE, s.CODE, f.CODE";
                break;
            //rent prices---------------------------------------------------------------------------------
            case 2://hiring per week
            case 3://hiring per changes per week
            case 4://hiring lease
            case 14://product (hiring)
            case 16://8W
            case 17://soil bundle
            case 21://product (hiring) 8W
            case 22://bundle 10W
            case 23://Clean bundle
                // TYPEOFRENT is the last placeholder in this text. It is bound after the customer
                // and the active dates, from the rentType mapping further down.
                sqlStatement = "select distinct "
                        + "  p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE , f.FINISHINGMETHOD_ID, f.CODE , x.CHANGESPERWEEK , x.invoicefrequencynumber, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + ", plpc.PRODUCTLISTPERCUSTOMER_ID "
                        + " from PRODUCTLISTPERCUSTOMER plpc , CUSTOMERRENTPRICE x , PRODUCT p , PRODUCTGROUP g , "
                        + "SIZEDEFINITION s , FINISHINGMETHOD f where plpc.PRODUCTLISTPERCUSTOMER_ID = x.PRODUCTLISTPERCUSTOMER_ID "
                        + (includeInactive ? "" : " and plpc.DATEACTIVE <= ? and plpc.DATEINACTIVE >= ? ")
                        + "and plpc.CUSTOMER_ID=? and plpc.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "plpc.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and "
                        + "plpc.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID and x.TYPEOFRENT=? ";
                // Changes per week is part of the sort key because one product, size and finishing
                // method can have several rent rows that differ only in it.
                orderby2 = "p.CODE, s.CODE, f.CODE, x.CHANGESPERWEEK";
                break;
            //technical prices-----------------------------------------------
            case 5://soil weight
            case 6://clean weight
                priceTypeName = "WEIGHT";
                // The table name is composed from priceTypeName. Soil weight (5) selects SOIL='Y'
                // and clean weight (6) selects SOIL='N'. Only active weighing categories are
                // listed.
                sqlStatement = "select distinct "
                        + "t.WEIGHINGCATEGPERCUSTOMER_ID, w.WEIGHINGCATEGORY_ID, w.CODE "
                        + "from CUSTOMER" + priceTypeName + "PRICE x , WEIGHINGCATEGPERCUSTOMER t , WEIGHINGCATEGORY w where "
                        + "t.CUSTOMER_ID=? and "
                        + "x.WEIGHINGCATEGPERCUSTOMER_ID = t.WEIGHINGCATEGPERCUSTOMER_ID and "
                        + "t.WEIGHINGCATEGORY_ID=w.WEIGHINGCATEGORY_ID and "
                        + "w.ACTIVE='Y' and x.SOIL=" + (priceUpdateListType == 6 ? "'N'" : "'Y'") + " ";
                orderby2 = "w.CODE ";
                break;
            //products-tied prices------------------------------------------------------
            case 7://sales
            case 8://replacement
            case 18://image care
                switch (priceUpdateListType) {
                    case 7:
                        priceTypeName = "SALES";
                        break;
                    case 8:
                        priceTypeName = "REPLACEMENT";
                        break;
                    case 18:
                        priceTypeName = "IMAGECARE";
                        break;
                }
                // Here the active-date placeholders sit inside the exists sub-select, after
                // CUSTOMER_ID. For 7, 8 and 18 the dates are therefore bound after the customer,
                // not before it. A price row is listed only if the customer's product list still
                // holds that product and size.
                sqlStatement = "select distinct "
                        + "  p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + "from CUSTOMER" + priceTypeName + "PRICE x "
                        + ", PRODUCT p , PRODUCTGROUP g , SIZEDEFINITION s where x.CUSTOMER_ID=? and "
                        + "x.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
                        + " and exists (select 1 from productlistpercustomer plpc \n"
                        + "                  where plpc.customer_id = x.customer_id \n"
                        + "                        and plpc.product_id = x.product_id \n"
                        + "                        and plpc.sizedefinition_id = x.sizedefinition_id \n"
                        + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? \n")
                        + "                 )";
                orderby2 = "p.CODE, s.CODE";
                break;
            //technical prices----------------------------------------------------------
            case 9://repair
                priceTypeName = "REPAIR";
                sqlStatement = "select distinct x.REPAIRTYPE_ID, t.CODE "
                        + "from CUSTOMER" + priceTypeName + "PRICE x , REPAIRTYPE t where "
                        + "x.CUSTOMER_ID=? and "
                        + "x.REPAIRTYPE_ID = t.REPAIRTYPE_ID and "
                        + "t.ACTIVE='Y' ";
                orderby2 = "t.CODE ";
                break;
            //technical prices-----------------------------------------------
            case 10://emblem
                // Emblem lines reach the customer through their template, and inactive status is
                // not filtered here. When undoing, only lines with a price starting exactly on the
                // undo date qualify.
                sqlStatement = "select distinct x.EMBLEMTEMPLATELINE_ID , p.PRODUCT_ID, p.CODE , s.SIZEDEFINITION_ID, s.CODE, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + " from EMBLEMTEMPLATELINE x , EMBLEMTEMPLATE t , PRODUCT p , PRODUCTGROUP g , "
                        + "SIZEDEFINITION s where t.CUSTOMER_ID=? and "
                        + "x.EMBLEMTEMPLATE_ID=t.EMBLEMTEMPLATE_ID and "
                        + "x.PRODUCT_ID=p.PRODUCT_ID and "
                        + "p.PRODUCTGROUP_ID=g.PRODUCTGROUP_ID and "
                        + "x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID "
                        + (undoPriceUpdateDate != null
                        ? "and exists (select 1 \n  from emblemtemplatelineprice etlp \n where etlp.emblemtemplateline_id = x.emblemtemplateline_id\n   and etlp.startdate = ?) "
                        : "");
                orderby2 = "p.CODE, s.CODE";
                break;
            //fixed prices-----------------------------------------------
            case 11://Employment editing
                // Lists only customers with garment rent specification 3 or 5. Type 12 covers the
                // complementary customers, so one customer never appears in both lists. The wearer
                // date placeholders come before the customer placeholder.
                sqlStatement = "select distinct we.weareremployment_id, w.wearer_id, w.wearernumber, w.fullname, we.sequencenumber "
                        + "\tfrom customer c, wearer w, weareremployment we, wearerempprice x "
                        + "\twhere c.customer_id = w.customer_id and "
                        + "\t\t\t\tw.wearer_id = we.wearer_id and "
                        + "\t\t\t\twe.weareremployment_id = x.weareremployment_id and "
                        + "\t\t\t\tw.dateactive <= ? and ? <= w.dateinactive and "
                        + "\t\t\t\tc.customer_id = ? and "
                        + "\t\t\t\t(c.garmentrentspecification = 3 or c.garmentrentspecification = 5)";
                orderby2 = "w.wearernumber, we.sequencenumber";
                break;
            //fixed static prices-----------------------------------------------
            case 12://Clothes editing
                // The placeholder order is wearer dates, then inventory dates, then customer. The
                // binding below follows that order for type 12.
                sqlStatement = "select distinct wi.wearerinventory_id, we.weareremployment_id, w.wearer_id, w.wearernumber, w.fullname, "
                        + "\t\t\t\tp.product_id, p.code, s.sizedefinition_id, s.code, f.finishingmethod_id, f.code, "
                        + PersistenceDelegate.getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
                        + "\tfrom customer c, wearer w, weareremployment we, wearerinventory wi, wearerinvprice x, "
                        + "\t\t\t\tproduct p, sizedefinition s, finishingmethod f "
                        + "\twhere c.customer_id = w.customer_id and "
                        + "\t\t\t\tw.wearer_id = we.wearer_id and "
                        + "\t\t\t\twe.weareremployment_id = wi.weareremployment_id and "
                        + "\t\t\t\twi.wearerinventory_id = x.wearerinventory_id and "
                        + "\t\t\t\twi.product_id = p.product_id and "
                        + "\t\t\t\twi.sizedefinition_id = s.sizedefinition_id and "
                        + "\t\t\t\twi.finishingmethod_id = f.finishingmethod_id and "
                        + "\t\t\t\tw.dateactive <= ? and ? <= w.dateinactive and "
                        + "\t\t\t\twi.dateactive <= ? and ? <= wi.dateinactive and "
                        + "\t\t\t\tc.customer_id = ? and "
                        + "\t\t\t\t(c.garmentrentspecification != 3 and c.garmentrentspecification != 5)";
                orderby2 = "w.wearernumber, p.CODE, s.CODE, f.CODE";
                break;
            case 19://Default airport insurance price
            case 27://Default Online airport insurance price
                //only when the customer has an insurance price product
                if (hasCustomerInsurancePriceProduct()) {
                    // The query text is built only when the customer has an insurance price
                    // product. The binding and mapping for 19 repeat the same check, so the three
                    // places must stay consistent.
                    sqlStatement = "select distinct pro.product_id,\n "
                            + "               pro.code,\n "
                            + "               sd.sizedefinition_id,\n "
                            + "               sd.code,\n "
                            + "               fm.finishingmethod_id,\n "
                            + "               fm.code, \n"
                            + PersistenceDelegate.getCFsDescriptionSubSelect(" pro.product_id", "product",
                                    String.valueOf(languageID))
                            + "  from productlistpercustomer plpc,\n "
                            + "      plpcinsuranceprice  x,\n "
                            + "      product                pro,\n "
                            + "      sizedefinition         sd,\n "
                            + "      finishingmethod        fm\n "
                            + "where plpc.productlistpercustomer_id = x.productlistpercustomer_id\n "
                            + "  and plpc.customer_id = ?\n "
                            + "  and plpc.product_id = pro.product_id\n "
                            + "  and plpc.sizedefinition_id = sd.sizedefinition_id\n "
                            + "  and plpc.finishingmethod_id = fm.finishingmethod_id"
                            + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? ");

                    orderby2 = "pro.code, sd.code, fm.code";
                }
                break;
            //special price
            case 20://special price
                priceTypeName = "SPECIALCHARGE";
                // Only special charges with a fixed amount take part in a price update.
                sqlStatement = "select distinct x.SPECIALCHARGE_ID, t.CODE "
                        + "from CUSTOMER" + priceTypeName + "PRICE x , SPECIALCHARGE t where "
                        + "x.CUSTOMER_ID= ? and "
                        + "x.SPECIALCHARGE_ID = t.SPECIALCHARGE_ID and t.fixedamount = 'Y' ";
                orderby2 = "t.CODE ";
                break;
            //wearerfunction price
            case 25://wearerfunction price
                // Default wearer prices are tied to the customer through the wearer function
                // itself, not through the price row.
                sqlStatement = "select distinct t.wearerfunction_id, t.code\n"
                        + "from defaultwearerprice x, wearerfunction t\n"
                        + "where x.wearerfunction_id = t.wearerfunction_id\n"
                        + "and t.customer_id = ? \n";
                orderby2 = "t.CODE ";
                break;
            // EasyCare
            case 26://Default easycare price
                sqlStatement = "select distinct pro.product_id,\n "
                        + "               pro.code,\n "
                        + "               sd.sizedefinition_id,\n "
                        + "               sd.code,\n "
                        + "               fm.finishingmethod_id,\n "
                        + "               fm.code, \n"
                        + PersistenceDelegate.getCFsDescriptionSubSelect(" pro.product_id", "product",
                                String.valueOf(languageID))
                        + "  from productlistpercustomer plpc,\n "
                        + "      customereasycareprice  x,\n "
                        + "      product                pro,\n "
                        + "      sizedefinition         sd,\n "
                        + "      finishingmethod        fm\n "
                        + "where plpc.productlistpercustomer_id = x.productlistpercustomer_id\n "
                        + "  and plpc.customer_id = ?\n "
                        + "  and plpc.product_id = pro.product_id\n "
                        + "  and plpc.sizedefinition_id = sd.sizedefinition_id\n "
                        + "  and plpc.finishingmethod_id = fm.finishingmethod_id"
                        + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? ");

                orderby2 = "pro.code, sd.code, fm.code";
                break;
            case 28: //BudgetProtection
                //Budget protection per budget component
                sqlStatement = "select distinct P.PRODUCT_ID, \n"
                        + "                P.CODE, \n"
                        + "                SD.SIZEDEFINITION_ID, \n"
                        + "                SD.CODE, \n"
                        + PersistenceDelegate.getCFsDescriptionSubSelect(" p.product_id", "product",
                                String.valueOf(languageID))
                        + "                , CBP.PRICECOMPONENT \n"
                        + "  from CUSTOMERBGPROTECTIONPRICE CBP, \n"
                        + "       PRODUCTLISTPERCUSTOMER    PLPC, \n"
                        + "       PRODUCT                   P, \n"
                        + "       SIZEDEFINITION            SD \n"
                        + " where CBP.CUSTOMER_ID = PLPC.CUSTOMER_ID \n"
                        + "   and CBP.PRODUCT_ID = PLPC.PRODUCT_ID \n"
                        + "   and CBP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \n"
                        + "   and CBP.CUSTOMER_ID = ? \n"
                        + "   and PLPC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n"
                        + "   and PLPC.PRODUCT_ID = P.PRODUCT_ID \n"
                        + (allBudgetComponents
                                ? ""
                                : "and cbp.pricecomponent >= ? and cbp.pricecomponent <= ? ")
                        + (includeInactive ? "" : " and plpc.dateactive <= ? and plpc.dateinactive >= ? ");
                orderby2 = "p.code, sd.code ";

                break;
            default:
        }

        //undo price update: only the prices with exactly the given start date
        if (undoPriceUpdateDate != null) {
            // These types already test the undo date inside their exists sub-select. Appending
            // x.STARTDATE as well would add a second placeholder and would hit a table alias that
            // differs per type.
            if (!(priceUpdateListType == 1 || priceUpdateListType == 13 || priceUpdateListType == 24 || priceUpdateListType == 15 || priceUpdateListType == 10)) {
                sqlStatement += "and x.STARTDATE = ? ";
            }
        }

        //if wildcards, optional clauses needed
        //product group is not in all cases available
        if (!allProductGroups) {
            // Each range filter names a fixed alias (g, p, s, f, t, w). It is valid only for query
            // types that define that alias, so the caller has to pass the matching "all" flag as
            // true for every dimension the chosen type lacks.
            sqlStatement += "and g.CODE>=? and g.CODE<=? ";
        }
        //products are not in all cases available
        if (!allProducts) {
            sqlStatement += "and p.CODE>=? and p.CODE<=? ";
        }
        if (!allSizes) {
            sqlStatement += "and s.CODE>=? and s.CODE<=? ";
        }
        if (!allFinishingMethods) {
            sqlStatement += "and f.CODE>=? and f.CODE<=? ";
        }
        // Only types 3 and 4 append a changes-per-week range. For 4 it is filled from the
        // frequency bounds, further down.
        if (priceUpdateListType == 3 || priceUpdateListType == 4) {
            sqlStatement += "and x.CHANGESPERWEEK>=? and x.CHANGESPERWEEK<=? ";
        }
        if (!allRepairTypes) {
            // Repair types, special charges and wearer functions all use the alias t. Enabling
            // more than one of these filters appends several ranges on the same column.
            sqlStatement += "and t.CODE>=? and t.CODE<=? ";
        }
        if (!allWeighingCategories) {
            sqlStatement += "and w.CODE>=? and w.CODE<=? ";
        }
        if (!allSpecialCharges) {
            sqlStatement += "and t.CODE>= ? and t.CODE<= ? ";
        }
        if (!allWearerFunction) {
            sqlStatement += "and t.CODE>= ? and t.CODE<= ? ";
        }

        // The order by comes last, after every optional where clause, so the clauses above can
        // keep appending with a leading "and".
        orderby = " order by " + orderby2;
        sqlStatement += orderby;

        try {
            con = Transaction.getConnection();
            stmt = con.prepareStatement(sqlStatement);
            // Parameter indexes are handed out in sequence. Every setter below must run in exactly
            // the order its placeholder appears in the SQL text, or values land in the wrong
            // columns.
            int next = 1;

            //active dates of the product list per customer
            if (!includeInactive
                    && (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3
                            || priceUpdateListType == 4 || priceUpdateListType == 21 || priceUpdateListType == 16
                            || priceUpdateListType == 13 || priceUpdateListType == 14
                            || priceUpdateListType == 17 || priceUpdateListType == 22
                            || priceUpdateListType == 23 || priceUpdateListType == 24 || priceUpdateListType == 15)) {
                // Both bounds use the same date, which keeps list rows whose active period
                // contains startDate.
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }

            //active dates of the wearer
            if (priceUpdateListType == 11 || priceUpdateListType == 12) {
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }
            //active dates of the wearer inventory
            if (priceUpdateListType == 12) {
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }

            // The customer is always bound, because every query type has a customer placeholder.
            stmt.setLong(next++, customerID);
            // Bound right after the customer, to match where the budget component clause sits in
            // the type 28 text.
            if (priceUpdateListType == 28 && !allBudgetComponents) {
                stmt.setInt(next++, fromBudgetComponent);
                stmt.setInt(next++, toBudgetComponent);
            }

            //active dates for technical prices or product-tied
            if (!includeInactive
                    && (priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 18
                            || priceUpdateListType == 26 || priceUpdateListType == 27 || priceUpdateListType == 28
                            || (priceUpdateListType == 19
                                    && hasCustomerInsurancePriceProduct()))) {
                stmt.setDate(next++, startDate);
                stmt.setDate(next++, startDate);
            }

            // Translates the list type into the TYPEOFRENT code stored with rent prices. For
            // example, list type 2 selects code 1, 3 selects 2, 4 selects 4 and 14 selects 6. For
            // non-rent types the value stays 0, so nothing is bound.
            int rentType = 0;
            if (priceUpdateListType == 2) {
                rentType = 1;
            }
            else if (priceUpdateListType == 3) {
                rentType = 2;
            }
            else if (priceUpdateListType == 4) {
                rentType = 4;
            }
            else if (priceUpdateListType == 16) {
                rentType = 7;
            }
            else if (priceUpdateListType == 21) {
                rentType = 8;
            }
            else if (priceUpdateListType == 17) {
                rentType = 5;
            }
            else if (priceUpdateListType == 14) {
                rentType = 6;
            }
            else if (priceUpdateListType == 22) {
                rentType = 9;
            }
            else if (priceUpdateListType == 23) {
                rentType = 10;
            }
            if (rentType > 0) {
                stmt.setLong(next++, rentType);
            }

            // Bound after TYPEOFRENT because the STARTDATE clause, or the exists sub-select,
            // precedes every range filter in the SQL text.
            if (undoPriceUpdateDate != null) {
                //there must be a record with this exact date in case of undo price update
                stmt.setDate(next++, undoPriceUpdateDate);
            }

            //set wildcards if selected
            if (!allProductGroups) {
                stmt.setString(next++, fromProductGroupCode);
                stmt.setString(next++, toProductGroupCode);
            }
            if (!allProducts) {
                stmt.setString(next++, fromProductCode);
                stmt.setString(next++, toProductCode);
            }
            if (!allSizes) {
                stmt.setString(next++, fromSizeCode);
                stmt.setString(next++, toSizeCode);
            }
            if (!allFinishingMethods) {
                stmt.setString(next++, fromFinishingMethodCode);
                stmt.setString(next++, toFinishingMethodCode);
            }
            // Types 3 and 4 each have one changes-per-week placeholder pair. Type 3 fills it from
            // the changes bounds and type 4 from the frequency bounds.
            if (priceUpdateListType == 3) {
                stmt.setLong(next++, fromChanges);
                stmt.setLong(next++, toChanges);
            }
            if (priceUpdateListType == 4) {
                stmt.setLong(next++, fromFrequency);
                stmt.setLong(next++, toFrequency);
            }
            if (!allRepairTypes) {
                stmt.setString(next++, fromRepairTypeCode);
                stmt.setString(next++, toRepairTypeCode);
            }
            if (!allWeighingCategories) {
                stmt.setString(next++, fromWeighingCategoryCode);
                stmt.setString(next++, toWeighingCategoryCode);
            }
            if (!allSpecialCharges) {
                stmt.setString(next++, fromSpecialChargeCode);
                stmt.setString(next++, toSpecialChargeCode);
            }
            if (!allWearerFunction) {
                stmt.setString(next++, fromWearerFunctionCode);
                stmt.setString(next++, toWearerFunctionCode);
            }

            rs = stmt.executeQuery();
            // The fetch size only sizes the list's initial capacity. The list still grows to hold
            // every row.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Column reading restarts at 1 for each row and must follow the select list of the
                // chosen type exactly.
                next = 1;
                if (priceUpdateListType == 1 || priceUpdateListType == 7
                        || priceUpdateListType == 8 || priceUpdateListType == 13
                        || priceUpdateListType == 18 || priceUpdateListType == 24
                        || priceUpdateListType == 15 || priceUpdateListType == 26
                        || priceUpdateListType == 27 || priceUpdateListType == 28
                        || (priceUpdateListType == 19
                                && hasCustomerInsurancePriceProduct())) {
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    plpc.setProduct(new Product(rs.getLong(next++)));
                    plpc.getProduct().setCode(rs.getString(next++));
                    plpc.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
                    plpc.getSizeDefinition().setCode(rs.getString(next++));
                    // Only these types select finishing method columns, so for 7, 8, 18, 26, 27,
                    // 28 and 19 the description is read straight after the size code.
                    if (priceUpdateListType == 1 || priceUpdateListType == 13
                            || priceUpdateListType == 24 || priceUpdateListType == 15) {
                        plpc.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
                        plpc.getFinishingMethod().setCode(rs.getString(next++));
                    }
                    String desc = rs.getString(next++);

                    plpc.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    // Only these types select the list id after the description. Type 13 selects
                    // it too, but it is left unread here.
                    if (priceUpdateListType == 1 || priceUpdateListType == 24
                            || priceUpdateListType == 15) {
                        plpc.setID(rs.getLong(next++));
                    }

                    // The budget protection component is the last selected column for type 28.
                    if (priceUpdateListType == 28) {
                        int priceComponent = rs.getInt(next++);

                        PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection();
                        switch (priceComponent) {
                            case 1:
                                plpcBudgetProtection
                                        .setGarmentMaintenance(true);
                            case 2:
                                plpcBudgetProtection
                                        .setGarmentSetup(true);
                            case 3:
                                plpcBudgetProtection
                                        .setGarmentLoss(true);
                            case 4:
                                plpcBudgetProtection
                                        .setGarmentRepair(true);
                        }

                        plpc.setPlpcBudgetProtection(plpcBudgetProtection);
                    }
                    al.add(plpc);
                }
                else if (priceUpdateListType == 2 || priceUpdateListType == 3
                        || priceUpdateListType == 4 || priceUpdateListType == 21
                        || priceUpdateListType == 16 || priceUpdateListType == 14
                        || priceUpdateListType == 17 || priceUpdateListType == 22
                        || priceUpdateListType == 23) {
                    CustomerRentPrice rentPrice = new CustomerRentPrice();
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    plpc.setProduct(new Product(rs.getLong(next++)));
                    plpc.getProduct().setCode(rs.getString(next++));
                    plpc.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
                    plpc.getSizeDefinition().setCode(rs.getString(next++));
                    plpc.setFinishingMethod(new FinishingMethod(rs.getLong(next++)));
                    plpc.getFinishingMethod().setCode(rs.getString(next++));
                    // The rent type comes from the list type, not from the row, because the query
                    // already restricted TYPEOFRENT to this value.
                    rentPrice.setTypeOfRent(rentType);
                    rentPrice.setChangesPerWeek(rs.getInt(next++));
                    rentPrice.setInvoiceFrequencyNumber(rs.getInt(next++));

                    String desc = rs.getString(next++);

                    plpc.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    plpc.setID(rs.getLong(next++));

                    rentPrice.setProductListPerCustomer(plpc);
                    al.add(rentPrice);
                }
                else if (priceUpdateListType == 9) {
                    RepairType repairType = new RepairType();
                    repairType.setID(rs.getLong(next++));
                    repairType.setCode(rs.getString(next++));
                    al.add(repairType);
                }
                else if (priceUpdateListType == 10) {
                    EmblemTemplateLine emblem = new EmblemTemplateLine();
                    emblem.setID(rs.getLong(next++));
                    emblem.setProduct(new Product(rs.getLong(next++)));
                    emblem.getProduct().setCode(rs.getString(next++));
                    emblem.setSizeDefinition(new SizeDefinition(rs.getLong(next++)));
                    emblem.getSizeDefinition().setCode(rs.getString(next++));
                    String desc = rs.getString(next++);

                    emblem.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    al.add(emblem);
                }
                else if (priceUpdateListType == 6 || priceUpdateListType == 5) {
                    WeighingCategoryPerCustomer w = new WeighingCategoryPerCustomer(rs.getLong(next++));
                    w.setWeighingCategory(new WeighingCategory(rs.getLong(next++)));
                    w.getWeighingCategory().setCode(rs.getString(next++));
                    // Soil weight (5) maps to invoice method 2 and clean weight (6) maps to
                    // invoice method 3.
                    w.setInvoiceMethod(priceUpdateListType == 5 ? 2 : 3);
                    al.add(w);
                }
                else if (priceUpdateListType == 11) {
                    // Fixed column positions are used here because the type 11 query has no
                    // description sub-select.
                    WearerEmployment we = new WearerEmployment(rs.getLong(1));
                    Wearer w = new Wearer(rs.getLong(2));
                    we.setWearer(w);
                    w.setWearerNumber(rs.getLong(3));
                    w.setFullName(rs.getString(4));
                    we.setSequenceNumber(rs.getShort(5));

                    al.add(we);
                }
                else if (priceUpdateListType == 12) {
                    WearerInventory wi = new WearerInventory(rs.getLong(1));
                    WearerEmployment we = new WearerEmployment(rs.getLong(2));
                    Wearer w = new Wearer(rs.getLong(3));
                    wi.setWearerEmployment(we);
                    we.setWearer(w);
                    w.setWearerNumber(rs.getLong(4));
                    w.setFullName(rs.getString(5));
                    Product p = new Product(rs.getLong(6));
                    p.setCode(rs.getString(7));
                    SizeDefinition s = new SizeDefinition(rs.getLong(8));
                    s.setCode(rs.getString(9));
                    FinishingMethod f = new FinishingMethod(rs.getLong(10));
                    f.setCode(rs.getString(11));
                    wi.setProduct(p);
                    wi.setSizeDefinition(s);
                    wi.setFinishingMethod(f);
                    //the description follows the eleven fixed columns
                    String desc = rs.getString(12);

                    p.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), desc));
                    al.add(wi);
                }
                else if (priceUpdateListType == 20) {//special charge
                    // Columns 1 and 2 are the charge id and code from the type 20 select list.
                    SpecialCharge specialCharge = new SpecialCharge(rs.getLong(1));
                    specialCharge.setCode(rs.getString(2));
                    al.add(specialCharge);
                }
                else if (priceUpdateListType == 25) {
                    //wearerfunction price
                    WearerFunction wearerFunction = new WearerFunction(rs.getLong(1));
                    wearerFunction.setCode(rs.getString(2));
                    al.add(wearerFunction);
                }
            }
            // Returns an empty list when no rows match.
            return al;
        }
        catch(Exception ex){
            // The exception is handed to the server handler instead of being rethrown. The caller
            // then receives whatever the list held, which is null if the failure came before
            // execution.
            ExceptionHandlerServer.handle(ex);
            return al;
        }
        finally {
            // Only the result set and the statement are closed here. The connection comes from
            // Transaction and is left open.
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Collects the customer wash prices of the plpc that start on or before the date, keeping the latest price of
     * each price type.
     *
     * @param plpc
     * @param date
     * @param priority
     * @param result
     * @return
     * @throws ServerArchipelException
     */
    private ArrayList findCustomerWashPrices(ProductListPerCustomer plpc, Date date, int priority, ArrayList result) throws ServerArchipelException {
        // Customer wash prices are read only when COG is enabled and the billing method is not 1.
        // Otherwise null is returned, not an empty list.
        if (plpc.isCOGEnabled(hasSsCogEnabled()) && plpc.getBillingMethod() != 1) {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                Connection con = Transaction.getConnection();

                String sqlStatement = "select " +
                        "CUSTOMERWASHPRICE_ID, " +
                        "PRICETYPE, " +
                        "PRICE, " +
                        "STARTDATE, " +
                        "SYSTEMUSER_ID, " +
                        "TIMESTAMP " +
                        "from CUSTOMERWASHPRICE " +
                        "where PRODUCTLISTPERCUSTOMER_ID = ? " +
                        "and STARTDATE <= ? " +
                        "order by STARTDATE desc ";
                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, plpc.getID());
                stmt.setDate(2, date);
                rs = stmt.executeQuery();
                // The passed-in result is replaced, not appended to, so any prices the caller
                // collected before are not part of what this returns.
                result = new ArrayList();
                while (rs.next()) {
                    CustomerWashPrice crp = new CustomerWashPrice(rs.getLong(1));
                    crp.setPriceType(rs.getInt(2));
                    crp.setPrice(rs.getDouble(3));
                    crp.setStartDate(rs.getDate(4));
                    crp.setProductListPerCustomer(plpc);
                    crp.setSystemUserID(rs.getLong(5));
                    crp.setTimestamp(rs.getTimestamp(6));
                    // The rows arrive newest first, so the first row of each price type is the one
                    // that is in effect on the date. Older rows of the same type are dropped.
                    if (!isWashPriceFound(crp, result)) {
                        crp.setPriority(priority);
                        result.add(crp);
                    }
                }
                return result;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            } finally {
                // The result set and statement are closed on every path. The connection stays open
                // because it belongs to the transaction.
                DbUtils.close(rs, stmt);
            }
        }
        return null;
    }

    /**
     * Collects the product-size-finishing general prices of the plpc in the price list. Price types not found yet are
     * then searched with special size - normal finishing, with normal size - special finishing and with special size -
     * special finishing.
     *
     * @param priceDiscountList
     * @param plpc
     * @param date
     * @param priority
     * @param result
     * @return
     * @throws ServerArchipelException
     */
    private ArrayList findGeneralWashPrices(PersistentObject priceDiscountList, ProductListPerCustomer plpc, Date date, int priority, ArrayList result) throws ServerArchipelException {
        // Returns null, not the passed-in list, when COG is disabled, so callers lose any prices
        // they had accumulated.
        if (!plpc.isCOGEnabled(hasSsCogEnabled())) {
            return null;
        }
        // Uses the plant of the plant process when one is set, otherwise the plant of the
        // session's current business unit.
        Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
        int bill3PriceType = 0;

        // If the setting cannot be read, the error is only logged and bill3PriceType stays 0,
        // which turns split pricing off.
        try {
            bill3PriceType = AppServer.getInstance().getIntSettingValue(plant, "BILL3PRICETYPE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
        }

        // Split pricing applies only when BILL3PRICETYPE is non-zero and the plpc price usage is
        // 1. This flag flips the price type filter below between "= 4" and "!= 4", so exactly one
        // of the two families of price types is collected.
        boolean findSplitPrice = bill3PriceType != 0 && plpc.getPriceUsage() == 1;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A null result is replaced by a new list so the found checks and adds below always have a
        // list to work on.
        if (result == null) {
            result = new ArrayList();
        }

        try {
            String sqlStatement = "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "PRICETYPE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and STARTDATE <= ? "
                    + "and PRICETYPE " + (findSplitPrice ? "=" : " != ") + " ? "
                    + "order by STARTDATE desc";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, plpc.getSizeDefinition().getID());
            stmt.setLong(4, plpc.getFinishingMethod().getID());
            stmt.setDate(5, date);
            // This bound value is the 4 compared in the PRICETYPE filter. It is not reset before
            // the later queries, so it applies unchanged to all four searches.
            stmt.setInt(6, 4);
            rs = stmt.executeQuery();
            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                // The result may already hold prices from an earlier, higher-ranked source passed
                // in by the caller. A type already present is kept, and later sources only fill
                // the gaps.
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            //SPECIAL SIZE - NORMAL FINISHING
            rs.close();
            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, getSpecialSizeStarID());
            stmt.setLong(4, plpc.getFinishingMethod().getID());
            stmt.setDate(5, date);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                // The price is filed under the plpc's own size and finishing even when it came
                // from the special size or special finishing row.
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            //NORMAL SIZE - SPECIAL FINISHING
            rs.close();
            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, plpc.getSizeDefinition().getID());
            stmt.setLong(4, getSpecialFinishingMethodID());
            stmt.setDate(5, date);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            rs.close();

            //SPECIAL SIZE - SPECIAL FINISHING
            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, getSpecialSizeStarID());
            stmt.setLong(4, getSpecialFinishingMethodID());
            stmt.setDate(5, date);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Matches on price type alone, so at most one price of each type can be in the list. A null
     * list counts as empty.
     */
    private boolean isWashPriceFound(GenericWashPrice gwp, ArrayList result) {
        if (result == null) {
            return false;
        }
        Iterator it = result.iterator();
        while (it.hasNext()) {
            GenericWashPrice gwp1 = (GenericWashPrice) it.next();
            if (gwp1.getPriceType() == gwp.getPriceType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find customer wash price by passed criteria. If priceType is 4, it is replaced by 2 when priceCOG is true,
     * otherwise by 1.
     *
     * @param priceType
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param finishingMethodID finishing method ID
     * @param date date on or prior to which the price must start
     * @param searchPriorTo true if the method must just find the last price prior to the passed date, otherwise false
     * @param searchAny true if the method may search the special size price when the exact size price is missing, otherwise false
     * @return CustomerWashPrice
     *
     * @throws ServerArchipelException
     */
    public GenericWashPrice findCustomerWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean priceCOG, long plpcID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A price type of 4 is never searched directly here: it is mapped to 2 when priceCOG
            // is true and to 1 otherwise, and the mapped value is also the type stored on the
            // returned price.
            if (priceType == 4) {
                priceType = priceCOG ? 2 : 1;
            }
            Connection con = Transaction.getConnection();

            String sqlStatement = "select "
                    + "CWP.CUSTOMERWASHPRICE_ID, "
                    + "CWP.PRICE, "
                    + "CWP.STARTDATE, "
                    + "CWP.SYSTEMUSER_ID, "
                    + "CWP.TIMESTAMP, "
                    + "PLPC.PRODUCTLISTPERCUSTOMER_ID "
                    + "from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERWASHPRICE CWP "
                    + "where PLPC.CUSTOMER_ID = ? "
                    + "and PLPC.PRODUCT_ID = ? "
                    + "and PLPC.SIZEDEFINITION_ID = ? "
                    + "and PLPC.FINISHINGMETHOD_ID = ? "
                    + "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CWP.PRODUCTLISTPERCUSTOMER_ID "
                    + "and " + (plpcID > -1 ? "PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and " : " \n")
                    + "CWP.PRICETYPE = ? ";
            // Without searchPriorTo, every start date matches, so the newest price is returned
            // even if it starts after the date.
            if (searchPriorTo) {
                sqlStatement += "and CWP.STARTDATE <= ? ";
            }
            sqlStatement += "order by CWP.STARTDATE desc ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            if (plpcID > -1) {
                stmt.setLong(index++, plpcID);
            }
            stmt.setInt(index++, priceType);
            if (searchPriorTo) {
                stmt.setDate(index++, date);
            }

            rs = stmt.executeQuery();

            if (!rs.next()) {
                //SPECIAL SIZE - NORMAL FINISHING
                rs.close();
                // The special size fallback is tried only when searchAny is true. There is no
                // special finishing fallback here, unlike for general prices.
                if (!searchAny) {
                    return null;
                }
                // The fallback rebinds every parameter in the same order as the first query, so
                // the placeholder positions still line up with the same SQL text.
                stmt.clearParameters();
                index = 1;
                stmt.setLong(index++, customerID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, getSpecialSizeStarID());
                stmt.setLong(index++, finishingMethodID);
                if (plpcID > -1) {
                    stmt.setLong(index++, plpcID);
                }
                stmt.setInt(index++, priceType);
                if (searchPriorTo) {
                    stmt.setDate(index++, date);
                }

                rs = stmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
            }

            // Only the first row, the one with the latest start date, is used.
            CustomerWashPrice cwp = new CustomerWashPrice(rs.getLong(1));
            cwp.setPrice(rs.getDouble(2));
            cwp.setStartDate(rs.getDate(3));
            cwp.setPriceType(priceType);
            cwp.setSystemUserID(rs.getLong(4));
            cwp.setTimestamp(rs.getTimestamp(5));
            cwp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(6)));
            return cwp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find general wash price by passed criteria.
     *
     * @param priceType
     * @param priceList general price list
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param finishingMethodID finishing method ID
     * @param date date on or prior to which the price must start
     * @return general wash price
     * @throws ServerArchipelException
     */
    private GeneralWashPrice findGeneralWashPrice(int priceType, GeneralPriceList priceList, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "1 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + " UNION ALL "
                    + "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "2 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + " UNION ALL "
                    + "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "3 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + " UNION ALL "
                    + "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "4 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + "order by 6 asc, 3 desc ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            //SPECIAL SIZE - NORMAL FINISHING
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, finishingMethodID);
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            //NORMAL SIZE - SPECIAL FINISHING
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, getSpecialFinishingMethodID());
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            //SPECIAL SIZE - SPECIAL FINISHING
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, getSpecialFinishingMethodID());
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            }
            GeneralWashPrice gwp = new GeneralWashPrice(rs.getLong(1));
            gwp.setPrice(rs.getDouble(2));
            gwp.setStartDate(rs.getDate(3));
            // The returned price carries the requested size and finishing ids even when a special
            // size or special finishing row matched.
            gwp.setProduct(new Product(productID));
            gwp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
            gwp.setFinishingMethod(new FinishingMethod(finishingMethodID));
            gwp.setGeneralPriceList(priceList);
            gwp.setPriceType(priceType);
            gwp.setSystemUserID(rs.getLong(4));
            gwp.setTimestamp(rs.getTimestamp(5));
            return gwp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find image care price that is active at specified date
     *
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param date prices valid prior or on the date are searched
     * @return price
     * @throws ServerArchipelException
     */
    public GenericPrice findImageCarePrice(long customerID, long productID, long sizeDefinitionID, Date date) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "select "
                    + " CP.PRICE \n"
                    + "from CUSTOMERIMAGECAREPRICE CP\n"
                    + "where CP.CUSTOMER_ID = ?\n"
                    + "AND CP.PRODUCT_ID = ?\n"
                    + "AND CP.SIZEDEFINITION_ID = ?\n"
                    + "AND CP.STARTDATE <= ? \n"
                    + "ORDER BY CP.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            // The returned price has id -1, which means it is not tied to a stored price row. Only
            // the newest price on or before the date is taken.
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

    /**
     * Find general insurance price that is active at specified date
     *
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param finishingMethodID finishing method ID
     * @param date prices valid prior or on the date are searched
     * @return price with its general price list
     * @throws ServerArchipelException
     */
    private GenericPrice findGeneralInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "SELECT GIP.PRICE, GIP.GENERALPRICELIST_ID \n"
                    + "    FROM GENERALINSURANCEPRICE GIP, GENERALPRICELIST GPL\n"
                    + "    JOIN PRICELISTPERCUSTOMER PRLPC ON PRLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n"
                    + "    WHERE GPL.PRICETYPE = ? \n"
                    + "    AND GIP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n"
                    + "    AND PRLPC.CUSTOMER_ID = ? \n"
                    + "    AND GIP.PRODUCT_ID = ? \n"
                    + "    AND GIP.SIZEDEFINITION_ID = ? \n"
                    + "    AND GIP.FINISHINGMETHOD_ID = ? \n"
                    + "    AND GIP.STARTDATE <= ?     "
                    + "order by GIP.STARTDATE desc ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Only general price lists whose PRICETYPE is 9 are searched for insurance prices.
            stmt.setLong(index++, 9L);
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            GenericPrice cp = new GenericPrice(-1);
            cp.setPrice(rs.getDouble(1));
            // The general price list id is attached so callers know which list supplied the price.
            cp.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
            return cp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find general budget protection price that is active at specified date
     *
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param date prices valid prior or on the date are searched
     * @return price with its general price list
     * @throws ServerArchipelException
     */
    private GenericPrice findGeneralBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, Date date) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = " select GIP.PRICE, GIP.GENERALPRICELIST_ID \n"
                    + "  from GENERALBGPROTECTIONPRICE GIP \n"
                    + "  join PRICELISTPERCUSTOMER PRLPC \n"
                    + "    on PRLPC.GENERALPRICELIST_ID = GIP.GENERALPRICELIST_ID \n"
                    + " where PRLPC.CUSTOMER_ID = ? \n"
                    + "   and GIP.PRODUCT_ID = ? \n"
                    + "   and GIP.SIZEDEFINITION_ID = ? \n"
                    + "   and GIP.PRICECOMPONENT = ? \n"
                    + "   and GIP.STARTDATE <= ? \n"
                    + " order by GIP.STARTDATE desc";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            // priceComponent picks which budget protection price part is read. Together with the
            // customer's price lists it selects the newest matching price on or before the date.
            stmt.setLong(index++, priceComponent);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            GenericPrice cp = new GenericPrice(-1);
            cp.setPrice(rs.getDouble(1));
            cp.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
            return cp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns number of prices with a start date outside of a contract's lifespan
     *
     * @param plpc
     * @param rent             true for rental prices, false for wash prices
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer plpc, boolean rent) throws ServerArchipelException {
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();

            // The table name is built from the flag: CUSTOMERRENTPRICE when rent is true,
            // otherwise CUSTOMERWASHPRICE.
            String sqlStatement = "select " +
                    "count(*) " +
                    "from CUSTOMER" + (rent ? "RENT" : "WASH") + "PRICE CWP " +
                    "where CWP.PRODUCTLISTPERCUSTOMER_ID = ? " +
                    "and (CWP.STARTDATE < ? or CWP.STARTDATE > ?) ";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, plpc.getID());
            stmt.setDate(index++, plpc.getDateActive());
            stmt.setDate(index++, plpc.getDateInactive());

            rs = stmt.executeQuery();
            // A count query always returns one row, so the row is read without a check.
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception, so a failure reports 0 prices outside the
        // lifespan.
        return 0;
    }


	/**
	 * Average weekly invoiced turnover (excl. VAT) of the customer over the last 26 weeks.
	 */
	public long getAverageTurnoverOverLast26Weeks(long customerID) throws ServerArchipelException {

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			con = Transaction.getConnection();

			String sqlStatement = 
				"select sum(a.totalamountexclvat) from invoiceheader a, status s" +
				" where a.status_id = s.status_id and s.statustype = ?" +
				" and s.code = ? and a.invoicedate >= ? and a.invoicedate <= ? and a.deltocustomer_link_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setString(1, "IN");
			stmt.setString(2, "2");
			// The window runs from 26 weeks before today up to today, with both ends inclusive in
			// the query.
			stmt.setDate(3, ABSUtil.getDatePlusWeeks(new java.sql.Date(System.currentTimeMillis()), -26) );
			stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()) );
			stmt.setLong(5, customerID);
			rs = stmt.executeQuery();

			// An aggregate query always returns one row, so this guard only protects against an
			// unexpected empty result.
			if (!rs.next())
				return 0;

			// Divides the 26-week sum by a fixed 26, so weeks without invoices count as zero. For
			// example, 52,000 invoiced gives 2,000 per week. A null sum reads as 0.0 through
			// getDouble.
			return Math.round(rs.getDouble(1) / 26d);
		}
		catch( Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs,  stmt );
		}

		// Reached only after the exception handler returns without rethrowing; the caller then
		// sees 0 rather than an error.
		return 0;
	}

	/**
	 * Reports whether a price list with the COG table code and price type 1 exists; the same code
	 * and type are used by all COG lookups below.
	 */
	@Override
	public boolean isWashCOGPriceDefined() throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection con = Transaction.getConnection();

			String sqlStatement = 
				" select count(*) from  GENERALPRICELIST GPL  " +
				" WHERE GPL.CODE = ? AND GPL.PRICETYPE = ? ";
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L );
			rs = stmt.executeQuery();

			if (!rs.next())
				return false;

			return rs.getInt(1) > 0;
		}
		catch( Exception e ) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );
		}

		return false;

	}

	/**
	 * Lists products with merchandise type 2 that have at least one wash price in the COG price
	 * list, ordered by code. The description column comes from the subselect in the current
	 * session language.
	 */
	@Override
	public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;
		long languageID = getSession().getCurrentLanguage().getID();

		try {
			sqlStatement =  "select distinct P.PRODUCT_ID" +
				" , P.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"P.PRODUCT_ID",
						"PRODUCT",
						String.valueOf(languageID)) + 
						" from PRODUCT P, GENERALWASHPRICE GWP, GENERALPRICELIST GPL " +
						" where " +
						" P.TYPEOFMERCHANDISE = "+String.valueOf(2) +
						" and GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID " +
						" and GWP.PRODUCT_ID = P.PRODUCT_ID " +
						" and GPL.CODE = ? " +
						" and GPL.PRICETYPE = ? ";

			// The extra placeholder is added only for VEN, so the bind code below must add its
			// parameter under the same condition to keep the indexes aligned.
			if(isVEN)
				sqlStatement += " and P.RECORDPASSIVESTOCK = ? ";

			sqlStatement += " order by P.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L);

			if(isVEN)
				stmt.setString(index++, "N"); // choose only the non passive products

			rs = stmt.executeQuery();
			// Null is returned on any failure, while an empty list means no priced products.
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode( rs.getString(2) );
				product.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
				resultArrayList.add(product);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}

	@Override
	public ArrayList getAllSizesWithCOGPrice(long productID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = new ArrayList();
		String sqlStatement = null;
		long languageID = getSession().getCurrentLanguage().getID();
		SizeDefinition sizeStar = null;

		try {
			sqlStatement =
				"select distinct SD.SIZEDEFINITION_ID" +
				" , SD.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"SD.SIZEDEFINITION_ID",
						"SIZEDEFINITION",
						String.valueOf(languageID)) +
						" from SIZEDEFINITION SD, GENERALWASHPRICE GWP, GENERALPRICELIST GPL " +
						" where " +
						" GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID " +
						" and GWP.PRODUCT_ID = ?" +
						" and SD.SIZEDEFINITION_ID = GWP.SIZEDEFINITION_ID " +
						" and GPL.CODE = ? " +
						" and GPL.PRICETYPE = ? ";

			// The first query looks only for the special "star" size among the priced sizes; its
			// result decides which branch below is taken.
			stmt = con.prepareStatement(sqlStatement + " AND SD.SIZEDEFINITION_ID = ? order by SD.CODE ");

			int index = 1;

			stmt.setLong(index++, productID);
			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, getSpecialSizeStarID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				sizeStar = new SizeDefinition(rs.getLong(1));
				sizeStar.setCode( rs.getString(2) );
				sizeStar.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
			}

			stmt.close();

			// Without size/finishing-method selection the caller gets a single size: the star size
			// if it is priced, otherwise the first priced size by code, or null if the product has
			// no priced size at all.
			if (!getSSCogSelectSizeFM()) {

				if( sizeStar != null) {
					resultArrayList.add(sizeStar);
					return resultArrayList;
				}

				stmt = con.prepareStatement(sqlStatement + " order by SD.CODE ");
				index = 1;
				stmt.setLong(index++, productID);
				stmt.setString(index++, getSSCogPriceTableCode());
				stmt.setLong(index++, 1L);
				rs = stmt.executeQuery();

				if (rs.next()) {
					SizeDefinition sd = new SizeDefinition(rs.getLong(1));
					sd.setCode(rs.getString(2));
					sd.addDescription( new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					resultArrayList.add(sd);
					return resultArrayList;
				}

				return null;
			}

			stmt = con.prepareStatement(sqlStatement + " order by SD.CODE ");
			index = 1;
			stmt.setLong(index++, productID);
			stmt.setString(index++, getSSCogPriceTableCode());
			stmt.setLong(index++, 1L);
			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				sd.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)));
				resultArrayList.add(sd);
			}

			// When the star size is priced, every size linked to the product in PRODUCTSIZE is
			// offered instead of only the priced ones, so the list built above is replaced, not
			// extended.
			if (sizeStar != null) {
				stmt.close();
				sqlStatement =
					"select distinct PS.SIZEDEFINITION_ID" +
					" , SD.CODE," +
					PersistenceDelegate.getCFsDescriptionSubSelect(
							"PS.SIZEDEFINITION_ID",
							"SIZEDEFINITION",
							String.valueOf(languageID)) +
							" from PRODUCTSIZE PS, SIZEDEFINITION SD" +
							" where " +
							" PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID order by SD.CODE ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, productID);
				rs = stmt.executeQuery();
				resultArrayList = new ArrayList(rs.getFetchSize());

				while (rs.next()) {
					SizeDefinition sd = new SizeDefinition(rs.getLong(1));
					sd.setCode(rs.getString(2));
					sd.addDescription(new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					// The contains check only removes duplicates if SizeDefinition equality is
					// defined on its fields; the query already uses distinct.
					if(!resultArrayList.contains(sd))
						resultArrayList.add(sd);
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;
	}

	@Override
	public ArrayList getAllFinMethodsWithCOGPrice(long productID,
			long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = new ArrayList();
		String sqlStatement = null;
		long languageID = getSession().getCurrentLanguage().getID();
		FinishingMethod finMethStar = null;

		try {
			sqlStatement =
				"select distinct FM.FINISHINGMETHOD_ID" +
				", FM.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"FM.FINISHINGMETHOD_ID",
						"FINISHINGMETHOD",
						String.valueOf(languageID)) +
						" from FINISHINGMETHOD FM, GENERALWASHPRICE GWP, GENERALPRICELIST GPL " +
						"  where " +
						" GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID "+
						" and GWP.PRODUCT_ID = ?  " +
						" and (GWP.SIZEDEFINITION_ID = ? or GWP.SIZEDEFINITION_ID = ?) "+
						" and FM.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID " +
						" and GPL.CODE = ? "+
						" and GPL.PRICETYPE = ? ";

			// Finds whether the special finishing method is priced for this product, for either
			// the requested size or the star size.
			stmt = con.prepareStatement(sqlStatement + " AND FM.FINISHINGMETHOD_ID = ? order by FM.CODE ");

			int index = 1;

			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, getSpecialSizeStarID());
			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, getSpecialFinishingMethodID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				finMethStar = new FinishingMethod(rs.getLong(1));
				finMethStar.setCode( rs.getString(2) );
				finMethStar.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
			}

			stmt.close();

			// This query excludes the special finishing method and also requires the method to be
			// linked to the product through PRODUCTFINISHINGMETHOD. The bind order must follow the
			// placeholders: the product ID is bound twice, at positions 1 and 4.
			sqlStatement =
				"select distinct FM.FINISHINGMETHOD_ID" +
				", FM.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"FM.FINISHINGMETHOD_ID",
						"FINISHINGMETHOD",
						String.valueOf(languageID)) +
						" from FINISHINGMETHOD FM, GENERALWASHPRICE GWP, GENERALPRICELIST GPL, PRODUCTFINISHINGMETHOD PFM " +
						" where GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID "+
						" and GWP.PRODUCT_ID = ? " +
						" and  (GWP.SIZEDEFINITION_ID = ? or GWP.SIZEDEFINITION_ID = ?) "+
						" and PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
						" and FM.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID "+
						" and GPL.CODE = ? and GPL.PRICETYPE = ? "+
						" and FM.FINISHINGMETHOD_ID <> ?  order by FM.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, getSpecialSizeStarID());
			stmt.setLong(index++, productID);
			stmt.setString(index++, getSSCogPriceTableCode());
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, getSpecialFinishingMethodID());

			rs = stmt.executeQuery();

			// Without size/finishing-method selection a single method is returned. This is the
			// first priced non-special method by code, or else, if the special method is priced,
			// the first method linked to the product. If neither exists the result is null.
			if (!getSSCogSelectSizeFM()) {

				if (rs.next()) {
					FinishingMethod fm = new FinishingMethod(rs.getLong(1));
					fm.setCode(rs.getString(2));
					fm.addDescription(new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					resultArrayList.add(fm);
					return resultArrayList;
				}
				else if (finMethStar != null) {
					stmt.close();
					sqlStatement =
						"select distinct FM.FINISHINGMETHOD_ID" +
						", FM.CODE," +
						PersistenceDelegate.getCFsDescriptionSubSelect(
								"FM.FINISHINGMETHOD_ID",
								"FINISHINGMETHOD",
								String.valueOf(languageID)) +
								" from FINISHINGMETHOD FM, PRODUCTFINISHINGMETHOD PFM " +
								"  where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
								" order by FM.CODE ";

					stmt = con.prepareStatement(sqlStatement);
					index = 1;
					stmt.setLong(index++, productID);
					rs = stmt.executeQuery();

					if (rs.next()) {
						FinishingMethod fm = new FinishingMethod(rs.getLong(1));
						fm.setCode(rs.getString(2));
						fm.addDescription(new DescriptionObject(
								'X',
								getSession().getCurrentLanguage(),
								rs.getString(3)));
						resultArrayList.add(fm);
						return resultArrayList;
					}
				}
				return null;
			}

			// The fetch size is only a driver hint used as the initial capacity; it does not bound
			// the number of rows.
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				FinishingMethod fm = new FinishingMethod(rs.getLong(1));
				fm.setCode(rs.getString(2));
				fm.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
				resultArrayList.add(fm);
			}

			// When the special method is priced, all methods linked to the product replace the
			// priced list, so a product with a star price can be finished with any of its methods.
			if (finMethStar != null) {
				stmt.close();
				sqlStatement =
					"select distinct FM.FINISHINGMETHOD_ID" +
					", FM.CODE," +
					PersistenceDelegate.getCFsDescriptionSubSelect(
							"FM.FINISHINGMETHOD_ID",
							"FINISHINGMETHOD",
							String.valueOf(languageID)) +
							" from FINISHINGMETHOD FM, PRODUCTFINISHINGMETHOD PFM " +
							"  where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
							" order by FM.CODE ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, productID);
				rs = stmt.executeQuery();
				resultArrayList = new ArrayList(rs.getFetchSize());

				while (rs.next()) {
					FinishingMethod fm = new FinishingMethod(rs.getLong(1));
					fm.setCode(rs.getString(2));
					fm.addDescription(new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					resultArrayList.add(fm);
				}
			}
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;
	}

	@Override
	public void setWashCOGPriceSeparate(boolean b) {
		washCOGPriceSeparate = b;
	}

	/**
	 * Returns null when the price is not tied to the invoice frequency. Otherwise it returns every
	 * rent price of this product list for the current rent type.
	 */
	public ArrayList getAllCustomerInvoiceFrequencyPrices(ProductListPerCustomer plpc)
	throws ServerArchipelException {

		if (!plpc.isInvoiceFreqRelatedRentPrice()) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			String sqlStatement =
				"select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE," +
				" INVOICEFREQUENCYNUMBER, SYSTEMUSER_ID, TIMESTAMP  " +
				" , CREATIONUSER_ID \n " +
				" , CREATIONTIMESTAMP \n" +
				(hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" )+
				" , SIZEBILLINGGROUP_ID from CUSTOMERRENTPRICE " +
				" where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getID());
			stmt.setInt(2, plpc.getRentType( hasUnderUse() ) );
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				int index = 1;

				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(index++));
				crp.setPrice( rs.getDouble( index++ ) );
				crp.setStartDate(rs.getDate(index++));
				crp.setProductListPerCustomer(plpc);
				crp.setInvoiceFrequencyNumber(rs.getInt(index++));
				crp.setTypeOfRent( (byte) plpc.getRentType( hasUnderUse()) );
				crp.setSystemUserID(rs.getLong(index++));
				crp.setTimestamp(rs.getTimestamp(index++));
				crp.setCreationUserID( rs.getLong( index++ ) );
				crp.setCreationTimestamp( rs.getTimestamp( index++ ) );

				if( hasPriceRatification() ) {
					crp.setRatificationStartDate(rs.getDate( index++ ));
					crp.setRatificationUserID( rs.getLong( index++ ) );
					crp.setRatificationTimestamp( rs.getTimestamp( index++ ) );
				}

				// getLong returns 0 for SQL NULL, so wasNull must be checked immediately after
				// this read to tell a missing size billing group from ID 0.
				long sizeBillingGroupID = rs.getLong(index++);
				if(!rs.wasNull()){
					crp.setSizeBillingGroup( new SizeBillingGroup(sizeBillingGroupID));
					pdSizeBillingGroup.load( crp.getSizeBillingGroup() );
				}

				al.add( crp );
			}
		}
		catch ( Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );
		}

		// Null here means the query failed and the handler did not rethrow.
		return al;
	}

	/**
	 * Collects the distinct dates strictly inside the period on which a price or discount list of
	 * price type 2 starts or ends, in ascending order. The union removes duplicate dates.
	 */
	@Override
	public ArrayList getAllChangingDaysForPriceLists(Customer customer,
			java.sql.Date startDate, java.sql.Date endDate, boolean price)
	throws ServerArchipelException {

		if (customer == null ) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;
		// The flag picks the table name prefix, PRICELISTPERCUSTOMER or DISCOUNTLISTPERCUSTOMER.
		// Only these two fixed strings are concatenated into the SQL.
		String text = price ? "PRICE" : "DISCOUNT";

		try {
			sqlStatement =
				"select DATEACTIVE changingDay " +
				" from " +text+"LISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and DATEACTIVE > ? and DATEACTIVE < ? " +
				" union select DATEINACTIVE changingDay from " +text+"LISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? " +
				" and DATEINACTIVE > ? and DATEINACTIVE < ? " +
				" order by 1 asc";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer.getID());
			stmt.setInt(2, 2);
			stmt.setDate(3, startDate);
			stmt.setDate(4, endDate);
			stmt.setLong(5, customer.getID());
			stmt.setInt(6, 2);
			stmt.setDate(7, startDate);
			stmt.setDate(8, endDate);
			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				resultArrayList.add(rs.getDate(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;
	}


	public ArrayList findCustomerInvFreqRelatedPrice( ProductListPerCustomer plpc, Date date,
													  Date endDate, boolean price, boolean searchPriorTo, boolean searchAny,
													  boolean descending, int invoiceFrequencyNumber, boolean correction, boolean searchInInvoicePeriod, Date priceSearchDate ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// The 8 and the final false are passed unchanged to the statement builder; the
			// searchInInvoicePeriod and priceSearchDate parameters only affect how many rows are
			// read.
			stmt = selectCustomerRentPriceDiscount( plpc, date, price, searchPriorTo, searchAny, 8, descending, invoiceFrequencyNumber, false );

			ArrayList result = new ArrayList();
			boolean inInvoicePeriod = false;
			rs = stmt.executeQuery();
			// The loop ends at the first break, either when no rows remain or when the continue
			// condition fails after adding a row.
			do
			{
				if( rs.next() )
				{
					PersistentObject po = null;
					if( price )
					{
						CustomerRentPrice crp = new CustomerRentPrice( rs.getLong( 1 ) );
						crp.setPrice( rs.getDouble( 2 ) );
						crp.setStartDate( rs.getDate( 3 ) );
						crp.setProductListPerCustomer( new ProductListPerCustomer( rs.getLong( 6 ) ) );
						po = crp;
						// False whenever priceSearchDate is null; otherwise true when the start
						// date lies between priceSearchDate and date, both ends included.
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, crp.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( crp.getStartDate(), date ) <= 0 );
					}
					else
					{
						CustomerRentDiscount crd = new CustomerRentDiscount( rs.getLong( 1 ) );
						crd.setDiscount( rs.getDouble( 2 ) );
						crd.setStartDate( rs.getDate( 3 ) );
						crd.setProductListPerCustomer( new ProductListPerCustomer( rs.getLong( 6 ) ) );
						po = crd;
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, crd.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( crd.getStartDate(), date ) <= 0 );
					}

					po.setSystemUserID( rs.getLong( 4 ) );
					po.setTimestamp( rs.getTimestamp( 5 ) );

					result.add( po );

					//keep reading for a correction, for an ascending search over a period, or while the price starts inside the invoice period
					if( correction || (!descending && !date.equals( endDate ) ) || inInvoicePeriod )
						continue;
				}

				break;
			}while( true );

			return result;
		}
		catch( Exception e )
		{
			ExceptionHandlerServer.handle( e );
			// Errors are handed to the exception handler, and callers get null; callers here treat
			// null the same as an empty list.
			return null;
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}

	/*
	 * this method finds the rent prices or discounts of the first list that has any for this date
	 * 
	 */
	@Override
	public ArrayList findInvFreqRelatedPrice( ArrayList priceLists,ProductListPerCustomer plpc, Date date, Date endDate, int invoiceFrequencyNumber, boolean descending, boolean price, boolean correction, boolean searchInInvoicePeriod, Date priceSearchDate ) throws ServerArchipelException
	{
		// Null, not an empty list, is returned when there are no lists, while an empty list means
		// no list had any matching rows.
		if( priceLists == null || priceLists.size() == 0 )
			return null;

		Iterator it = priceLists.iterator();
		ArrayList result = new ArrayList();
		// Lists are taken in the order given, and the first one that yields rows wins. A list with
		// no general list falls back to the customer's own prices; customer prices ignore which
		// list they came from.
		if( price )
		{
			while( it.hasNext() )
			{
				PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
				if( priceListPerCustomer.getGeneralPriceList() == null )
				{
					// searchPriorTo and searchAny are always true on this path.
					ArrayList rentPrices = findCustomerInvFreqRelatedPrice( plpc, date, endDate, price, true, true, descending, invoiceFrequencyNumber, correction, searchInInvoicePeriod, priceSearchDate );
					if( rentPrices != null && rentPrices.size() > 0 )
					{
						result.addAll( rentPrices );
						break;
					}
				}
				else
				{
					ArrayList rentPrices = findGeneralInvFreqRelatedPrice( priceListPerCustomer.getGeneralPriceList(), plpc, invoiceFrequencyNumber ,date, endDate,price, descending,correction, priceSearchDate );
					if( rentPrices != null && rentPrices.size() > 0 )
					{
						result.addAll( rentPrices );
						break;
					}
				}
			}
		}
		else
		{
			while( it.hasNext() )
			{
				DiscountListPerCustomer discountList = (DiscountListPerCustomer)it.next();
				if( discountList.getGeneralDiscountList() == null )
				{
					ArrayList discountPrices = findCustomerInvFreqRelatedPrice( plpc, date, endDate, price, true, true, descending, invoiceFrequencyNumber, correction, searchInInvoicePeriod, priceSearchDate );
					if( discountPrices != null && discountPrices.size() > 0 )
					{
						result.addAll( discountPrices );
						break;
					}
				}
				else
				{
					ArrayList discountPrices = findGeneralInvFreqRelatedPrice( discountList.getGeneralDiscountList(), plpc, invoiceFrequencyNumber ,date, endDate,price, descending, correction, priceSearchDate );
					if( discountPrices != null && discountPrices.size() > 0 )
					{
						result.addAll( discountPrices );
						break;
					}
				}
			}
		}
		return result;
	}

	private ArrayList findGeneralInvFreqRelatedPrice( PersistentObject priceDiscountList, ProductListPerCustomer plpc,  int invoiceFrequencyNumber ,Date date, Date endDate,
													  boolean price, boolean descending, boolean correction , Date priceSearchDate ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Price searches pass 8 and discount searches pass 1 to the statement builder.
			stmt = selectGeneralRentPriceDiscount( priceDiscountList, plpc,date,price,price?8:1, descending, invoiceFrequencyNumber, false );

			ArrayList result = new ArrayList();
			boolean inInvoicePeriod = false;
			rs = stmt.executeQuery();
			do
			{
				if( rs.next() )
				{
					PersistentObject po = null;
					if( price )
					{
						GeneralRentPrice grp = new GeneralRentPrice( rs.getLong( 1 ) );
						grp.setPrice( rs.getDouble( 2 ) );
						grp.setStartDate( rs.getDate( 3 ) );
						// The product comes from plpc, not from the row; columns 7 to 10 are read
						// only on the general-list path.
						grp.setProduct( plpc.getProduct() );
						grp.setSizeDefinition( new SizeDefinition ( rs.getLong( 7 ) ) );
						grp.setFinishingMethod( new FinishingMethod( rs.getLong( 8 ) ) );
						grp.setCreationTimestamp( rs.getTimestamp( 9 ) );
						grp.setCreationUserID( rs.getLong( 10 ) );
						grp.setGeneralPriceList( (GeneralPriceList)priceDiscountList );
						po = grp;
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, grp.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( grp.getStartDate(), date ) <= 0 );
					}
					else
					{
						GeneralRentDiscount grd = new GeneralRentDiscount( rs.getLong( 1 ) );
						grd.setDiscount( rs.getDouble( 2 ) );
						grd.setStartDate( rs.getDate( 3 ) );
						grd.setProduct( plpc.getProduct() );
						grd.setSizeDefinition( new SizeDefinition ( rs.getLong( 7 ) ) );
						grd.setFinishingMethod( new FinishingMethod( rs.getLong( 8 ) ) );
						grd.setCreationTimestamp( rs.getTimestamp( 9 ) );
						grd.setCreationUserID( rs.getLong( 10 ) );
						grd.setGeneralDiscountList( (GeneralDiscountList)priceDiscountList );
						po = grd;
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, grd.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( grd.getStartDate(), date ) <= 0 );
					}

					po.setSystemUserID( rs.getLong( 4 ) );
					po.setTimestamp( rs.getTimestamp( 5 ) );

					result.add( po );

					//keep reading for a correction, for an ascending search over a period, or while the price starts inside the invoice period
					if( correction || (!descending && !date.equals( endDate ) ) || inInvoicePeriod )
						continue;
				}

				break;
			}while( true );

			return result;
		}
		catch( Exception e )
		{
			ExceptionHandlerServer.handle( e );
			return null;
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}

	/**
	 * This method will find the appropriate rent price-per-invoice-frequency based on
	 * the size billing group of the product size. If we could not find specific rent 
	 * price-per-invoice-frequency for this size billing group 
	 * then we try to find standard <code>SizeBillingGroup</code> price. 
	 * If this attempt in turn is unsuccessful then we find any rent price-per-invoice-frequency. 
	 *  
	 * @param plpc
	 * @param date
	 * @return <code>CustomerRentPrice</code> for specific or standard size billing group
	 *  or any rent price-per-invoice-frequency 
	 * @throws ServerArchipelException
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup ( ProductListPerCustomer plpc, Date date ) throws ServerArchipelException 
	{
		//1. find CustomerRentPrice base on specific size billing group
		long sizeBillingGroupID = pdProductSize.getSizeBillingGroup( plpc.getProduct().getID(), plpc.getSizeDefinition().getID() );
		CustomerRentPrice price = findCustomerChangesPerWeekFrequency( plpc, date, sizeBillingGroupID ); 
	
		//2. find CustomerRentPrice base on standard size billing group
		if( price != null )
			return price;
		
		// -1 is used when no standard group is configured; it never equals a real ID, so that case
		// goes straight to the search in step 3.
		long standardSizeBillingGroupID = (pdSizeBillingGroup.getStandardSizeBillingGroup() != null) ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		
		// Repeating the search when the group already is the standard group would only return the
		// same null again.
		if ( sizeBillingGroupID != standardSizeBillingGroupID )
			price = findCustomerChangesPerWeekFrequency( plpc, date, standardSizeBillingGroupID );
		if( price != null )
		{
			return price;
		}
		
		//3. find CustomerRentPrice without specific size billing group
		return findCustomerChangesPerWeekFrequency( plpc, date, -1 );
	}

	@Override
	public CustomerRentPrice findCustomerChangesPerWeekFrequency( ProductListPerCustomer plpc, Date date )    throws ServerArchipelException 
	{
		// -1 means no size billing group filter beyond the standard-group rule applied inside.
		return findCustomerChangesPerWeekFrequency( plpc, date, -1 );
	}

	/**
	 * Searches for a rent customer price per week or rent price-per-invoice-frequency for a 
	 * {@LinK ProductListPerCustomer} and a {@LinK SizeBillingGroup} ID with a starting date 
	 * which is not after the day specified.
	 * @param ProductListPerCustomer plpc
	 * @param Date date
	 * @param long sizeBillingGroupID - if the argument is greater than zero method look 
	 * 		for for <code>CustomerRentPrice</code> based on specific size billing group. 
	 * 		Otherwise method return latest <code>CustomerRentPrice</code> based on any provided size billing group.
	 * @return CustomerRentPrice
	 * @throws ServerArchipelException 
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequency( ProductListPerCustomer plpc, Date date, long sizeBillingGroupID )    throws ServerArchipelException 
	{
		//Change per week is searched only for billing method 1 with changes per week or rent price frequency
		if( ! ( plpc.getBillingMethod() == 1 &&  ( plpc.isChangesPerWeek() || plpc.isRentPriceFrequency() ) ) )
			return null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CustomerRentPrice crp = null;
		try
		{
			/*
			 * SizeBillingGroup will be specified as argument for 1st call, if this price is not found we try with standard size billing group
			 * */
			boolean checkStandardSizeBilling = PriceTypeBySSChargeSpecialSize.isForRentPrice( getSSSizeSpecialChargeOptions() ); 
			// Only read when the charge option applies to rent. A null standard group here throws,
			// and the catch below turns that into a null result.
			long standardSizeBillingGroupID = ( checkStandardSizeBilling ) ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
			
			Connection con = Transaction.getConnection();
			// The size billing group filter picks one of three forms: an exact match when an ID
			// above zero is given, "no group or the standard group" when the sale-size charge
			// option applies to rent, and no filter otherwise. The bind calls below must mirror
			// this choice one for one.
			String sqlStatement = "select CUSTOMERRENTPRICE_ID, CHANGESPERWEEK, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ? and STARTDATE <= ? " 
								+ ( ( sizeBillingGroupID > 0 ) ? " and SIZEBILLINGGROUP_ID = ? " : ( checkStandardSizeBilling ) ? " and nvl (SIZEBILLINGGROUP_ID , 0)in (?, ?) " : "" )
								+ "order by CHANGESPERWEEK asc , STARTDATE desc";
			// Appended after the fixed "order by" so CHANGESPERWEEK and STARTDATE still decide
			// first; the size billing group only breaks ties, putting rows with no group (read as
			// 0) ahead of the standard group.
			if ( checkStandardSizeBilling )//we want to stay first those prices which have SIZEBILLINGGROUP_ID=0
				sqlStatement += ", nvl(SIZEBILLINGGROUP_ID , 0)";
			stmt = con.prepareStatement ( sqlStatement );
			int idx = 1;
			stmt.setLong ( idx++, plpc.getID() );
			stmt.setInt ( idx++, plpc.getRentType( false ) );
			stmt.setDate ( idx++, date );
			// Binds must follow the branch order used to build the SQL text; binding both
			// standard-group values while an exact ID was chosen would overflow the placeholders.
			if ( sizeBillingGroupID > 0 )
				stmt.setLong( idx++, sizeBillingGroupID );
			else if ( checkStandardSizeBilling )//we want to stay first those prices which have SIZEBILLINGGROUP_ID=0
			{
				stmt.setLong( idx++, 0 );//no size billing group
				stmt.setLong( idx++, standardSizeBillingGroupID ); //if there is no size billing group but we are pricing rent per sale size, select price for standard size billing group
			}
			rs = stmt.executeQuery();
			// Only the first row is used: the lowest CHANGESPERWEEK, then the latest start date
			// not after the given date.
			if ( rs.next() )
			{
				idx = 1;
				crp = new CustomerRentPrice ( rs.getLong( idx++ ) );
				crp.setChangesPerWeek ( rs.getInt( idx++ ) );
				crp.setPrice ( rs.getDouble( idx++ ) );
				crp.setStartDate ( rs.getDate( idx++ ) );
				crp.setProductListPerCustomer ( plpc );
				// The query filters on the rent type without underuse, but the returned object is
				// tagged with the type computed with underuse, so the two can differ.
				crp.setTypeOfRent( plpc.getRentType( hasUnderUse() ) );
				crp.setSystemUserID( rs.getLong( idx++ ) );
				crp.setTimestamp( rs.getTimestamp( idx++ ) );
				crp.setInvoiceFrequencyNumber( rs.getInt( idx++ ) );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle ( e );
			return null;
		}
		finally
		{
			DbUtils.close ( rs, stmt );
		}
		return crp;
	}

	private boolean existsExactCustomerFrequency( PersistentObject priceDiscountList, ProductListPerCustomer plpc, Date date, boolean matchExactCustomerFrequency, int customerInvoiceFreq ) throws ServerArchipelException
	{
		// Returns false when no exact match is requested, so callers skip the frequency check.
		if( !matchExactCustomerFrequency )
			return matchExactCustomerFrequency;
		
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String sqlStatement = "select GENERALRENTPRICE_ID from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? and STARTDATE <= ? AND INVOICEFREQUENCYNUMBER = ?  order by STARTDATE desc";
            

            stmt = con.prepareStatement( sqlStatement );

            stmt.setLong( 1, priceDiscountList.getID() );
            stmt.setLong( 2, plpc.getProduct().getID() );
            stmt.setLong( 3, plpc.getSizeDefinition().getID() );
            stmt.setLong( 4, plpc.getFinishingMethod().getID() );
            // The rent type is bound as a long although getRentType is bound with setInt
            // elsewhere.
            stmt.setLong( 5, plpc.getRentType( hasUnderUse() ) );
            stmt.setDate( 6, date );
            stmt.setInt( 7, customerInvoiceFreq );

            
            rs = stmt.executeQuery();
            if( !rs.next() )
            	return false;
        }
        catch( Exception e )
        {
            ExceptionHandlerServer.handle( e );
            return false;
        }
        finally
        {
            DbUtils.close( rs, stmt );
        }
        
        // True means at least one general rent price with this exact invoice frequency starts on
        // or before date. Query errors are reported and count as false.
        return true;
				
	}

	/**
	 * Gets whether there is a SS SetPricePerChange or not.
	 */
	protected boolean isSetPricePerChange()
	{
		// The setting is read at most once per instance. Since the helper is prototype-scoped,
		// that means once per injected helper.
		if( ssSetPricePerChangeRead )//enforcing lazy initialization
			return ssSetPricePerChange;
		
		try
		{
			// With no plant process, the plant of the session's current business unit is used.
			Plant plant = ( plantProcess == null ) ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
			try
			{
				ssSetPricePerChange = AppServer.getInstance().getBooleanSettingValue( plant, "SETPRICEPERCHANGE" );
			}
			catch (Exception ex)
			{
				// A failure to read the setting is only logged; ssSetPricePerChange keeps its
				// previous value and is still marked as read.
				ExceptionHandlerServer.handleWithLogOnly( ex, resServer.getString( "Prices" ) + " " + "SETPRICEPERCHANGE" );
			}
			ssSetPricePerChangeRead = true;
		}
		catch ( Exception ex )
		{
			// Only failures before the read is attempted (for example resolving the plant) reset
			// the flag, so a later call tries again.
			ssSetPricePerChange = false;
			ssSetPricePerChangeRead = false;
		}
		return ssSetPricePerChange;
	}

	@Override
	public GenericPrice findSalesPrice( long customerID, ProductListPerCustomer po, Date date, Date endDate ) throws ServerArchipelException
	{
		Customer customer = new Customer( customerID);
		// Price lists are taken in the order returned, and the first one that yields a price wins.
		// The winning list's priority is stamped on the price.
		ArrayList priceLists = getAllActivePriceLists( customer, 4, date, true );
		
		if( priceLists == null || priceLists.size() == 0 )
			return null;
		
		Iterator it = priceLists.iterator();
		while( it.hasNext() )
		{
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
			GenericPrice price = null;
			if( priceListPerCustomer.getGeneralPriceList() == null )
			{
				// The flag arguments here differ from those in the general-list branch.
				price = findCustomerReplacementSalesPrice( po, date, false, true, true );
			}
			else
			{
				price = findGeneralReplacementSalesPrice( priceListPerCustomer.getGeneralPriceList(), po, date, false );
			}
			if( price != null )
			{
				price.setPriority( priceListPerCustomer.getPriority() );
				return price;
			}
		}
		return null;		
	}

	@Override
	public ArrayList<GenericPrice> findAllSalesPrices( ProductListPerCustomer plpc, Date date ) throws ServerArchipelException
	{
		Customer customer = new Customer( plpc.getCustomerID() );
		ArrayList priceLists = getAllActivePriceLists( customer, 4, date, true );
		if( priceLists == null || priceLists.isEmpty() )
			return null;
		
		Iterator it = priceLists.iterator();
		ArrayList prices = new ArrayList();
		while( it.hasNext() )
		{
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
			if( priceListPerCustomer.getGeneralPriceList() == null )
				prices = findCustomerSalesPrices( plpc, priceListPerCustomer.getPriority() );
			else
				prices = findAllGeneralSalesPrices(priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority() );
			
			// A null from either finder would throw here. findCustomerSalesPrices returns null if
			// its query fails before the list is created.
			if( !prices.isEmpty() )
				break;
		}
		
		// Returns the prices from the first list that has any, or an empty list if none had a
		// match.
		return prices;
	}		

	private ArrayList findCustomerSalesPrices( ProductListPerCustomer plpc, int priority ) throws ServerArchipelException
	{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // Without a product or size definition the result is an empty list and no query is run.
        if( plpc.getProduct() == null || plpc.getSizeDefinition() == null )
			return new ArrayList();
        
        try
        {
        	// Every start date is returned, newest first, and there is no date filter. The
        	// ratification columns are present only when ratification is enabled, which shifts the
        	// size billing group column index.
        	String sqlStatement = " select CUSTOMERSALESPRICE_ID, PRICE, STARTDATE,  VOLUMEPRICE, SYSTEMUSER_ID, TIMESTAMP " +
        				   " , CREATIONUSER_ID \n" +
        				   " , CREATIONTIMESTAMP \n" +
        				   ( hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" ) +
        				   " , SIZEBILLINGGROUP_ID \n from CUSTOMERSALESPRICE  where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?  order by STARTDATE desc, VOLUMEPRICE desc, nvl(SIZEBILLINGGROUP_ID, 0) ";
        				   
            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong( 1, plpc.getCustomerID() );
            stmt.setLong( 2, plpc.getProduct().getID() );
            stmt.setLong( 3, plpc.getSizeDefinition().getID() );

		    rs = stmt.executeQuery();
		    // getFetchSize is only used as a capacity hint for the list.
		    al = new ArrayList( rs.getFetchSize() );
		    
			while( rs.next() )
			{
				int i = 1;
			    CustomerSalesPrice csp = new CustomerSalesPrice( rs.getLong( i++ ) );
			    csp.setPrice( rs.getDouble( i++ ) );
			    csp.setStartDate( rs.getDate( i++ ) );
			    csp.setCustomerID( plpc.getCustomerID() );
			    csp.setProduct( plpc.getProduct() );
			    csp.setSizeDefinition( plpc.getSizeDefinition() );
			    csp.setVolume( rs.getInt( i++ ) );
			    csp.setSystemUserID( rs.getLong( i++ ) );
			    csp.setTimestamp( rs.getTimestamp( i++ ) );
			    csp.setPriority( priority );
			    csp.setCreationUserID( rs.getLong( i++ ) );
			    csp.setCreationTimestamp( rs.getTimestamp( i++ ) );
			    if( hasPriceRatification() )
			    {
				    csp.setRatificationStartDate( rs.getDate( i++ ) );
				    csp.setRatificationUserID( rs.getLong( i++ ) );
				    csp.setRatificationTimestamp( rs.getTimestamp( i++ ) );
			    }
			    
			    // The size billing group column must be read last, to match the column order in
			    // the SQL. wasNull tells a missing group apart from ID 0.
			    long sizeBillingGroupId = rs.getLong ( i++ );
			    if( ! rs.wasNull () )
			    {
			    	csp.setSizeBillingGroup (  new SizeBillingGroup ( sizeBillingGroupId ) );
			    	// The group is loaded once for each price row.
			    	pdSizeBillingGroup.load( csp.getSizeBillingGroup () );
			    }
				al.add( csp );
			}
        }
        catch( Exception e )
		{
            // The error is reported, and any rows read before the failure are still returned; if
            // the query itself failed, null is returned.
            ExceptionHandlerServer.handle( e );
        }
		finally
		{
			DbUtils.close( rs, stmt );
		}
        
        return al;
	}


	/**
	 * Loads every general sales price of the list for the product and size that started on or
	 * before day d, newest first. Each row is stamped with the given priority and list, so callers
	 * can rank rows from several lists.
	 */
	private ArrayList<GeneralSalesPrice> findAllGeneralSalesPrices(GeneralPriceList gpl, ProductListPerCustomer plpc, Date d, int priority) throws ServerArchipelException {


		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralSalesPrice> al = new ArrayList<GeneralSalesPrice>();
		Connection con;
		try {
			con = Transaction.getConnection();

			// The column order here must match the reads in the loop. The three ratification
			// columns are only selected when hasPriceRatification() is true, which moves
			// sizebillinggroup_id from column 9 to column 12.
			String s = "SELECT gsp.generalsalesprice_id, "
				+ "gsp.startdate, gsp.price, gsp.volumeprice, gsp.systemuser_id, "
				+ "gsp.timestamp, gsp.creationuser_id, gsp.creationtimestamp " 
				+(hasPriceRatification()?", gsp.ratificationstartdate, gsp.ratificationuser_id, gsp.ratificationtimestamp ":"")
				+", gsp.sizebillinggroup_id FROM generalsalesprice gsp "
				+"WHERE gsp.generalpricelist_id = ? AND gsp.product_id = ? "
				+"AND gsp.sizedefinition_id = ? and trunc(gsp.startdate) <= trunc(?) "+
				"ORDER BY gsp.startdate desc, gsp.volumeprice desc";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, gpl.getID());
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());
			stmt.setDate(4, d);
	
			rs = stmt.executeQuery();
			int j = 1;
			while (rs.next()) {
				// j must restart at 1 for every row, because the reads below advance it by 9 or 12
				// columns per row.
				j=1;
				GeneralSalesPrice gsp = new GeneralSalesPrice();
				gsp.setID(rs.getLong(j++));
				gsp.setStartDate(rs.getDate(j++));
				gsp.setPrice(rs.getDouble(j++));
				gsp.setVolume(rs.getInt(j++));
	
				gsp.setSystemUserID(rs.getLong(j++));
				gsp.setTimestamp(rs.getTimestamp(j++));
	
				gsp.setCreationUserID(rs.getLong(j++));
				gsp.setCreationTimestamp(rs.getTimestamp(j++));
	
				if(hasPriceRatification()){
					gsp.setRatificationStartDate(rs.getDate(j++));
					gsp.setRatificationUserID(rs.getLong(j++));
					gsp.setRatificationTimestamp(rs.getTimestamp(j++));
				}
	
				long sizeBillingGroupID = rs.getLong(j++);
	
				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell "no billing
				// group" from id 0. It must follow the getLong call directly.
				if(!rs.wasNull()){
					gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					// This loads the billing group for each row through pdSizeBillingGroup, so
					// that field must be set before this method runs.
					pdSizeBillingGroup.load(gsp.getSizeBillingGroup());
				}
	
				gsp.setPriority(priority);
				gsp.setGeneralPriceList(gpl);
				al.add(gsp);
			}
	
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns without throwing. The caller
		// then gets null instead of a list.
		return null;
	}

	/**
	 * Walks the price lists in the order given and returns the first price found, so list order
	 * decides precedence. A null or empty list gives null.
	 */
	@Override
	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, Date startDate) throws ServerArchipelException {

		if (priceLists == null || priceLists.size() == 0)
			return null;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			GenericSpecialChargePrice price = null;

			// A PriceListPerCustomer without a general price list means the customer's own prices.
			if (priceListPerCustomer.getGeneralPriceList() == null) {
				// customer
				price = findCustomerSpecialChargePrice(specialCharge, customer, startDate);
			} else {
				// algemene gewone prijs
				price = findGeneralSpecialChargePrice(priceListPerCustomer.getGeneralPriceList(), specialCharge, startDate);
			}

			if (price != null){
				// The priority comes from the list that supplied the price, not from the price
				// row.
				price.setPriority(priceListPerCustomer.getPriority());
				return price;
			}
		}

		return null;		
	}

	/**
	 * Always limits the search to prices that started on or before the date.
	 */
	private GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date) throws ServerArchipelException 
	{
		return findCustomerSpecialChargePrice(specialCharge, customer, date, true);	
	}

	/**
	 * Returns the newest customer price for the special charge. With searchPriorTo false the date
	 * filter is dropped: the date is ignored and the latest start date overall wins, even one in
	 * the future.
	 */
	@Override
	public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date, boolean searchPriorTo) throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try {
			Connection con = Transaction.getConnection();
	
			String s = "select CUSTOMERSPECIALCHARGEPRICE_ID, PRICE, STARTDATE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, "
				+ "SYSTEMUSER_ID, TIMESTAMP  from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? " 
					+ (searchPriorTo? "and STARTDATE <= ? ":"") + 
					"order by STARTDATE desc";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, customer.getID());
			stmt.setLong(2, specialCharge.getID());
			// Parameter 3 exists only when the STARTDATE clause was appended above; binding it
			// otherwise would fail.
			if(searchPriorTo){
				stmt.setDate(3, date);
			}
	
			rs = stmt.executeQuery();
			// Only the first row is used, which is the newest one because of the ORDER BY.
			if (rs.next()) {
				CustomerSpecialChargePrice cscp = new CustomerSpecialChargePrice(rs.getLong(1));
				cscp.setPrice(rs.getDouble(2));
				cscp.setStartDate(rs.getDate(3));
				cscp.setPercentage(rs.getDouble(4));
	
				// getDouble gives 0 for NULL, so wasNull is checked. A NULL minimum is stored as
				// -999.0 rather than 0.
				double minimumAmount = rs.getDouble(5);
				if (!rs.wasNull()) {
					cscp.setMinimumAmount(minimumAmount);
				} else {
					cscp.setMinimumAmount(-999.0);
				}
	
				double maximumAmount = rs.getDouble(6);
				if (!rs.wasNull()) {
					cscp.setMaximumAmount(maximumAmount);
				} else {
					cscp.setMaximumAmount(-999.0);
				}
	
				cscp.setCustomer(customer);
				cscp.setSpecialCharge(specialCharge);
	
				cscp.setSystemUserID(rs.getLong(7));
				cscp.setTimestamp(rs.getTimestamp(8));
	
				return cscp;
			} else {
				// geen sales price kunnen vinden
				return null;
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	/**
	 * Like the customer variant, but the date is always applied and is required.
	 */
	@Override
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String s = "select GENERALSPECIALCHARGEPRICE_ID, PRICE, STARTDATE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, "
					+ "SYSTEMUSER_ID, TIMESTAMP from GENERALSPECIALCHARGEPRICE where GENERALPRICELIST_ID = ? and SPECIALCHARGE_ID = ? " 
					+ "and STARTDATE <= ? order by STARTDATE desc";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, generalPriceList.getID());
			stmt.setLong(2, specialCharge.getID());
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			// No row means the list has no price for this charge on or before the date.
			if (!rs.next()) {
				// geen sales price kunnen vinden
				return null;
			} else {
				GeneralSpecialChargePrice gscp = new GeneralSpecialChargePrice(rs.getLong(1));
				gscp.setPrice(rs.getDouble(2));
				gscp.setStartDate(rs.getDate(3));
				gscp.setPercentage(rs.getDouble(4));
	
				// NULL minimum and maximum become -999.0, the same as in the customer lookup.
				double minAmount = rs.getDouble(5);
				if (rs.wasNull()) {
					gscp.setMinimumAmount(-999.0);
				} else {
					gscp.setMinimumAmount(minAmount);
				}
	
				double maxAmount = rs.getDouble(6);
				if (rs.wasNull()) {
					gscp.setMaximumAmount(-999.0);
				} else {
					gscp.setMaximumAmount(maxAmount);
				}
	
				gscp.setSystemUserID(rs.getLong(7));
				gscp.setTimestamp(rs.getTimestamp(8));
				gscp.setGeneralPriceList(generalPriceList);
				gscp.setSpecialCharge(specialCharge);
				return gscp;
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns all customer prices for this special charge, with no date filter and no ordering.
	 * SPECIALCHARGE_ID is bound from csc.getID().
	 */
	public ArrayList getAllCustomerSpecialChargePrices(CustomerSpecialCharge csc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
	
		try {
			String s = "select CUSTOMERSPECIALCHARGEPRICE_ID, STARTDATE, PRICE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, "
				+ "SYSTEMUSER_ID, TIMESTAMP  from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? ";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, csc.getCustomer().getID());
			stmt.setLong(2, csc.getID());
			rs = stmt.executeQuery();
			long id;
			int index;
			// getFetchSize is only a driver hint and may be 0. It sets the initial capacity and
			// never limits the rows.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				id = rs.getLong(1);
				// The column layout here differs from findCustomerSpecialChargePrice: STARTDATE is
				// column 2 and PRICE column 3.
				index = 1;
				// skip the id column, already read
				index++;
				CustomerSpecialChargePrice customerspecialchargeprice = new CustomerSpecialChargePrice(id);
	
				// Fresh Customer and SpecialCharge objects carry only the IDs, not the instances
				// passed in.
				customerspecialchargeprice.setCustomer(new Customer(csc.getCustomer().getID()));
				customerspecialchargeprice.setSpecialCharge(new SpecialCharge(csc.getID()));
				customerspecialchargeprice.setStartDate(rs.getDate(index++));
				customerspecialchargeprice.setPrice(rs.getDouble(index++));
				customerspecialchargeprice.setPercentage(rs.getDouble(index++));
	
				double minimumAmount = rs.getDouble(index++);
				if (!rs.wasNull()) {
					customerspecialchargeprice.setMinimumAmount(minimumAmount);
				} else {
					customerspecialchargeprice.setMinimumAmount(-999.0);
				}
	
				double maximumAmount = rs.getDouble(index++);
				if (!rs.wasNull()) {
					customerspecialchargeprice.setMaximumAmount(maximumAmount);
				} else {
					customerspecialchargeprice.setMaximumAmount(-999.0);
				}
				customerspecialchargeprice.setSystemUserID(rs.getLong(index++));
				customerspecialchargeprice.setTimestamp(rs.getTimestamp(index++));
				al.add(customerspecialchargeprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns the prepared but unexecuted statement. The caller must execute and close it. Returns
	 * null if preparation failed and the handler did not throw.
	 */
	private PreparedStatement selectCustomerEmblemSalesPrice(EmblemTemplateLine etl, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String s = "select CUSTOMERSALESPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID from CUSTOMERSALESPRICE "
					+ "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
					"and STARTDATE <= ? ";
	
			stmt = con.prepareStatement(s);
			int index = 1;
			stmt.setLong(index++, etl.getCustomerID());
			stmt.setLong(index++, etl.getProduct().getID());
			stmt.setLong(index++, etl.getSizeDefinition().getID());
			stmt.setDate(index++, date);
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Returns the first customer sales price row for the emblem line's product and size that
	 * started on or before the date, or null.
	 */
	public PersistentObject findCustomerEmblemSalesPrice(EmblemTemplateLine etl, Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerEmblemSalesPrice(etl, date);
			rs = stmt.executeQuery();
			GenericPrice po = null;
			if (!rs.next()) {
				// geen sales price kunnen vinden
				return null;
			} else {
				CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
				csp.setPrice(rs.getDouble(2));
				csp.setStartDate(rs.getDate(3));
				// The customer ID comes from the emblem template's customer, while the query was
				// bound with etl.getCustomerID().
				csp.setCustomerID(etl.getEmblemTemplate().getCustomer().getID());
				csp.setProduct(etl.getProduct());
				// Columns are read out of order: SIZEDEFINITION_ID is column 6, the user and
				// timestamp columns are 4 and 5.
				csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				csp.setSystemUserID(rs.getLong(4));
				csp.setTimestamp(rs.getTimestamp(5));
				po = csp;
			}
			return po;
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns every customer sales price for the line's product and size, regardless of date.
	 */
	private ArrayList getAllCustomerSalesPrice(EmblemTemplateLine etl) throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		// Without a product or size definition no query runs, and an empty list is returned rather
		// than null.
		if(etl.getProduct()!=null&& etl.getSizeDefinition()!=null){
	
			try {
				String s = "select CUSTOMERSALESPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  "	
					+" , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n"
					+(hasPriceRatification()?", RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP ":"")
					+" , SIZEBILLINGGROUP_ID \n"
					+ "from CUSTOMERSALESPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";
	
				stmt = con.prepareStatement(s);
				stmt.setLong(1, etl.getCustomerID());
				stmt.setLong(2, etl.getProduct().getID());
				stmt.setLong(3, etl.getSizeDefinition().getID());
				rs = stmt.executeQuery();
				// byte is enough for column numbers, since at most 9 columns are read.
				byte index, idColumn, priceColumn, startDateColumn, systemUserColumn, timestampColumn
				,creationUserColumn, creationTimestampColumn
				,ratificationStartDateColumn,ratificationUserColumn,ratificationTimestampColumn
				,sizeBillingGroupColumn;
				al = new ArrayList(rs.getFetchSize());
				while (rs.next()) {
					index = 1;
					idColumn = index++;
					CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(idColumn));
					priceColumn = index++;
					csp.setPrice(rs.getDouble(priceColumn));
					startDateColumn = index++;
					csp.setStartDate(rs.getDate(startDateColumn));
					csp.setCustomerID(etl.getCustomerID());
					csp.setProduct(etl.getProduct());
					csp.setSizeDefinition(etl.getSizeDefinition());
					systemUserColumn = index++;
					csp.setSystemUserID(rs.getLong(systemUserColumn));
					timestampColumn = index++;
					csp.setTimestamp(rs.getTimestamp(timestampColumn));
					
					creationUserColumn = index++;
					csp.setCreationUserID(rs.getLong(creationUserColumn));
	
					creationTimestampColumn = index++;
					csp.setCreationTimestamp(rs.getTimestamp(creationTimestampColumn));

					if(hasPriceRatification()){
						ratificationStartDateColumn = index++;
						csp.setRatificationStartDate(rs.getDate(ratificationStartDateColumn));
		
						ratificationUserColumn = index++;
						csp.setRatificationUserID(rs.getLong(ratificationUserColumn));
		
						ratificationTimestampColumn = index++;
						csp.setRatificationTimestamp(rs.getTimestamp(ratificationTimestampColumn));
					}
					// The billing group is the last column, 7 without ratification and 10 with it.
					sizeBillingGroupColumn = index++;
					long sizeBillingGroupId = rs.getLong(sizeBillingGroupColumn);
					if(!rs.wasNull()){
						csp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupId));
						pdSizeBillingGroup.load(csp.getSizeBillingGroup());
					}
	
					al.add(csp);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}else{
			return new ArrayList<CustomerSalesPrice>();
		}
		return al;
	}

	/**
	 * Uses the statement from selectGeneralEmblemSalesPrice and reads only its first row.
	 */
	private GenericPrice findGeneralEmblemSalesPrice(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {

			stmt = selectGeneralEmblemSalesPrice(generalPriceList, etl, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// geen sales price kunnen vinden
				return null;
			} else {
				GenericPrice po = null;
				GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
				gsp.setPrice(rs.getDouble(2));
				gsp.setStartDate(rs.getDate(3));
				gsp.setGeneralPriceList(generalPriceList);
				gsp.setProduct(etl.getProduct());
				gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				gsp.setSystemUserID(rs.getLong(4));
				gsp.setTimestamp(rs.getTimestamp(5));
				po = gsp;
				return po;
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	private PreparedStatement selectGeneralEmblemSalesPrice(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String s = "select GENERALSALESPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID from GENERALSALESPRICE " 
				+"where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?  "
				+ (date!=null?" and STARTDATE <= ? ":" order by STARTDATE desc");
	
			stmt = con.prepareStatement(s);
			int index = 1;
			stmt.setLong(index++, generalPriceList.getID());
			stmt.setLong(index++, etl.getProduct().getID());
			stmt.setLong(index++, etl.getSizeDefinition().getID());
			// Binds the date only when the STARTDATE clause was appended.
			if(date!=null){
				stmt.setDate(index++, date);
			}
	
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Returns all loan prices of the product list entry, regardless of date.
	 */
	@Override
	public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String s = "select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  "+
			" , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n"
			+ (hasPriceRatification()?" , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP ":"")+
			"from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ?";
	
			stmt = con.prepareStatement(s);
			stmt.setLong(1, plpc.getID());
			// type of rent 10: loan
			stmt.setInt(2, 10);
			rs = stmt.executeQuery();
			byte index, idColumn, priceColumn, startDateColumn, systemUserColumn, timestampColumn, creationUserColumn,creationTimestampColumn,
			ratificationStartDateColumn,ratificationUserColumn, ratificationTimestampColumn;
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				index = 1;
				idColumn = index++;
				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(idColumn));
	
				priceColumn = index++;
				crp.setPrice(rs.getDouble(priceColumn));
	
				startDateColumn = index++;
				crp.setStartDate(rs.getDate(startDateColumn));
	
				crp.setProductListPerCustomer(plpc);
				// Set to 10 to match the TYPEOFRENT value used in the query.
				crp.setTypeOfRent(10);
	
				systemUserColumn = index++;
				crp.setSystemUserID(rs.getLong(systemUserColumn));
	
				timestampColumn = index++;
				crp.setTimestamp(rs.getTimestamp(timestampColumn));
				
				creationUserColumn = index++;
				crp.setCreationUserID(rs.getLong(creationUserColumn));

				creationTimestampColumn = index++;
				crp.setCreationTimestamp(rs.getTimestamp(creationTimestampColumn));
				
				// The ratification reads must match the optional columns in the SELECT, or the
				// column positions shift.
				if(hasPriceRatification()){
					ratificationStartDateColumn = index++;
					crp.setRatificationStartDate(rs.getDate(ratificationStartDateColumn));
	
					ratificationUserColumn = index++;
					crp.setRatificationUserID(rs.getLong(ratificationUserColumn));
	
					ratificationTimestampColumn = index++;
					crp.setRatificationTimestamp(rs.getTimestamp(ratificationTimestampColumn));
				}
	
				al.add(crp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


    /**
     * Builds the easy care price query for one customer, product and size definition. When
     * searchPriorTo is false the date is ignored and prices with any start date are returned. The
     * caller owns the returned statement and must close it.
     */
    private PreparedStatement  selectCustomerEasyCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny) throws ServerArchipelException {

      Connection con = Transaction.getConnection();
            PreparedStatement stmt       = null;

            try {

                String sqlStatement = "SELECT cecp.customereasycareprice_id,\n" +
"       cecp.productlistpercustomer_id,\n" +
"       cecp.price,\n" +
"       cecp.startdate,\n" +
"       cecp.systemuser_id,\n" +
"       cecp.timestamp, 1\n" +
"  FROM customereasycareprice cecp, productlistpercustomer plpc\n" +
" where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
"   and plpc.customer_id = ?\n" +
"   and plpc.product_id = ?\n" +
"   and plpc.sizedefinition_id = ? ";
                if (searchPriorTo) {
                    sqlStatement += "and cecp.startdate <= ? ";
                }

                if (searchAny) {
                    // The fallback branch repeats the first query with the size taken from
                    // getSpecialSizeStarID() instead of the product list's own size definition, so
                    // a caller reading only the first row gets the exact size when one exists and
                    // the special size otherwise.
                    sqlStatement += " UNION ALL SELECT cecp.customereasycareprice_id,\n" +
"       cecp.productlistpercustomer_id,\n" +
"       cecp.price,\n" +
"       cecp.startdate,\n" +
"       cecp.systemuser_id,\n" +
"       cecp.timestamp, 2\n" +
"  FROM customereasycareprice cecp, productlistpercustomer plpc\n" +
" where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
"   and plpc.customer_id = ?\n" +
"   and plpc.product_id = ?\n" +
"   and plpc.sizedefinition_id = ?";
                    if (searchPriorTo) {
                        sqlStatement += "and cecp.startdate <= ? ";
                    }
                    // Both branches of the UNION ALL end in a literal seventh column, 1 for the
                    // exact size and 2 for the special size star, so ordering by column 7 first
                    // returns every exact-size row ahead of any fallback row, and column 4
                    // (startdate) descending then puts the newest price first within each group.
                    sqlStatement += "order by 7 asc, 4 desc";
                } else {
                    sqlStatement += "order by cecp.startdate desc";
                }
                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, plpc.getCustomerID());
                stmt.setLong(index++, plpc.getProduct().getID());
                stmt.setLong(index++, plpc.getSizeDefinition().getID());
                // The date is bound only when searchPriorTo added its placeholder; binding it
                // unconditionally would shift every later index by one.
                if (searchPriorTo) {
                    stmt.setDate(index++, date);
                }

                // Parameters are bound in the same order the placeholders were appended: three
                // ids, an optional date, then three more ids and an optional date for the fallback
                // branch. With both flags set there are eight parameters; with only searchAny
                // there are six.
                if (searchAny) {
                    stmt.setLong(index++, plpc.getCustomerID());
                    stmt.setLong(index++, plpc.getProduct().getID());
                    stmt.setLong(index++, getSpecialSizeStarID());
                    if (searchPriorTo) {
                    stmt.setDate(index++, date);
                    }
                }
                
                // The statement is returned open; findCustomerEasyCarePrice closes it together
                // with its result set.
                return stmt;

            } catch (Exception e) {

                ExceptionHandlerServer.handle(e);
                // When ExceptionHandlerServer.handle returns instead of throwing, the caller
                // receives null.
                return null;
            }
    }

    /**
     * @param date Date
     * @throws ServerArchipelException
     * @return GenericPrice
     */
    @Override
    public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny) throws ServerArchipelException {

        ResultSet         rs         = null;
        PreparedStatement stmt       = null;

            try {
                // A null statement from selectCustomerEasyCarePrice would make executeQuery throw,
                // and that exception goes to the catch block below.
                stmt = selectCustomerEasyCarePrice(plpc, date, searchPriorTo, searchAny);
                rs = stmt.executeQuery();
                // Only the first row is used, which is the newest price after the ordering built
                // above, taking the exact size before the special size when searchAny is set.
                if (!rs.next()) {
                    return null;
                }

                GenericPrice po = null;
                CustomerEasyCarePrice cecp = new CustomerEasyCarePrice(rs.getLong(1));
                cecp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(2)));
                cecp.setPrice(rs.getDouble(3));
                cecp.setStartDate(rs.getDate(4));
                po = cecp;
                po.setSystemUserID(rs.getLong(5));
                po.setTimestamp(rs.getTimestamp(6));

                return po;

            } catch (Exception e) {

                ExceptionHandlerServer.handle(e);
                return null;
            } finally {
              DbUtils.close(rs, stmt);
            }
        
    }

    /**
     * Returns the newest customer rent price of rent type 10 for this product list per customer
     * that starts on or before startDate, or null when none exists.
     */
    private  GenericPrice findCustomerLoanPrice (ProductListPerCustomer plpc, Date startDate) throws ServerArchipelException {

       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet         rs   = null;
       GenericPrice po   = null;
       try {

            String sqlStatement = "select " +
"CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTPRICE where " +
"PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? and TYPEOFRENT = ? order by STARTDATE desc";
            stmt =  con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getID());
            stmt.setDate(2, startDate);
            // Rent type 10 is also written into the returned object below, so both values must
            // change together.
            stmt.setInt(3, 10);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
            crp.setPrice(rs.getDouble(2));
            crp.setStartDate(rs.getDate(3));
            crp.setProductListPerCustomer(plpc);
            crp.setTypeOfRent(10);
            crp.setSystemUserID(rs.getLong(4));
            crp.setTimestamp(rs.getTimestamp(5));

            po = crp;
            return po;

      } catch (Exception e) {

        ExceptionHandlerServer.handle(e);
        return po;

      }  finally {
          DbUtils.close(rs, stmt);
      }
    }

    /**
     * Falls back to the general price list price of rent type 10 for the product, size definition
     * and finishing method of plpc, taking the newest price that starts on or before the date.
     */
    private GenericPrice findGeneralLoanRentPrice(GeneralPriceList gpl, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt       = null;
        ResultSet         rs         = null;
        GenericPrice po         = null;
        try {

              String sqlStatement = "select " +
"GENERALRENTPRICE_ID, GENERALPRICELIST_ID, TIMESTAMP, SYSTEMUSER_ID, PRICE, STARTDATE " +
"from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and " +
"PRODUCT_ID = ? and SIZEDEFINITION_ID =? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? and TYPEOFRENT = ? order by STARTDATE desc";
                stmt =  con.prepareStatement(sqlStatement);

                stmt.setLong(1, gpl.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, plpc.getSizeDefinition().getID());
                stmt.setLong(4, plpc.getFinishingMethod().getID());
                stmt.setDate(5, date);
                stmt.setInt(6, 10);
                rs = stmt.executeQuery();

                if (!rs.next()) {
                    return null;
                }

                GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                grp.setGeneralPriceList(gpl);
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setTimestamp(rs.getTimestamp(3));
                grp.setSystemUserID(rs.getLong(4));
                grp.setPrice(rs.getDouble(5));
                grp.setStartDate(rs.getDate(6));
                grp.setTypeOfRent(10);
                // The product, size and finishing method are copied from plpc rather than read
                // back, because the query already filtered on those same ids.
                po = grp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }  finally {
            DbUtils.close(rs, stmt);
        }
        return po;

    }

/**
 * @param startDate Date
 * @throws ServerArchipelException
 * @return GenericPrice
 */
@Override
public GenericPrice findCustomerResidentialRentPrice(ResidentialRent rentParent, Date startDate) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt       = null;
    ResultSet         rs         = null;
    CustomerResidentialRentPrice price = null;

    try {

         // The id column is spelled CUSTOMERRESIDENTALRENTPRICE_ID while the table is
         // CUSTOMERRESIDENTIALRENTPRICE; the query must keep the column name exactly as the schema
         // has it.
         String sqlStatement = "select CUSTOMERRESIDENTALRENTPRICE_ID, PRICE, STARTDATE, " +
                                 "SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND " +
                                 "FINISHINGMETHOD_ID = ? and STARTDATE <= ? order by STARTDATE desc";

           stmt  = con.prepareStatement(sqlStatement);

           stmt.setLong(1, rentParent.getCustomer().getID());
           stmt.setLong(2, rentParent.getProduct().getID());
           stmt.setLong(3, rentParent.getSizedefinition().getID());
           stmt.setLong(4, rentParent.getFinishingMethod().getID());
           stmt.setDate(5, startDate);
           rs  = stmt.executeQuery();

           if (!rs.next()) {
              return null;
           }

           CustomerResidentialRentPrice crp = new CustomerResidentialRentPrice(rs.getLong(1));
           crp.setPrice(rs.getDouble(2));
           crp.setStartDate(rs.getDate(3));
           crp.setSystemUserID(rs.getLong(4));
           crp.setTimestamp(rs.getTimestamp(5));
           crp.setProduct(rentParent.getProduct());
           crp.setSizeDefinition(rentParent.getSizedefinition());
           crp.setFinishingMethod(rentParent.getFinishingMethod());
           crp.setCustomer(rentParent.getCustomer());

           return crp;

    } catch (Exception e) {

        ExceptionHandlerServer.handle(e);
        // price is never assigned, so the catch path returns null whenever the exception handler
        // returns.
        return  (GenericPrice) price;

    }  finally {
        DbUtils.close(rs, stmt);
    }
  }

  /**
   * Same lookup as findGeneralLoanRentPrice but with rent type 9 and the keys taken from the
   * residential rent parent.
   */
  private GenericPrice findGeneralResidentialRentPrice(GeneralPriceList gpl, ResidentialRent rentParent, Date date) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt       = null;
        ResultSet         rs         = null;
        GenericPrice po         = null;
        try {
              String sqlStatement = "select " +
                                     "GENERALRENTPRICE_ID, GENERALPRICELIST_ID, TIMESTAMP, SYSTEMUSER_ID, PRICE, STARTDATE " +
                                     "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and " +
                                     "PRODUCT_ID = ? and SIZEDEFINITION_ID =? and FINISHINGMETHOD_ID = ? " +
                                     "and STARTDATE <= ? and TYPEOFRENT = ? order by STARTDATE desc";

                stmt =  con.prepareStatement(sqlStatement);

                stmt.setLong(1, gpl.getID());
                stmt.setLong(2, rentParent.getProduct().getID());
                stmt.setLong(3, rentParent.getSizedefinition().getID());
                stmt.setLong(4, rentParent.getFinishingMethod().getID());
                stmt.setDate(5, date);
                // Rent type 9 is bound here and set on the result below; the two values must stay
                // equal.
                stmt.setInt(6, 9);
                rs = stmt.executeQuery();

                if (!rs.next()) {
                  return null;
                }

                GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                grp.setGeneralPriceList(gpl);
                grp.setProduct(rentParent.getProduct());
                grp.setSizeDefinition(rentParent.getSizedefinition());
                grp.setFinishingMethod(rentParent.getFinishingMethod());
                grp.setTimestamp(rs.getTimestamp(3));
                grp.setSystemUserID(rs.getLong(4));
                grp.setPrice(rs.getDouble(5));
                grp.setStartDate(rs.getDate(6));
                grp.setTypeOfRent(9);
                po = grp;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }  finally {
           DbUtils.close(rs, stmt);
        }
        return po;
  }

    /**
     * Prepares the query for the easy care price update at the anniversary date
     * @param connection Connection
     * @throws SQLException
     * @return PreparedStatement
     */
    private PreparedStatement preparePriceUpdateAtAnniversaryDateEasyCare(Connection connection) throws
        SQLException { 
        // Selects, for one customer, the latest easy care price that started before the reference
        // date of each product list per customer, but only when no price starts on or after that
        // date and the product list per customer is active on it. Every placeholder is expected to
        // take the same date except the last, which takes the customer id, so there are six
        // parameters in total.
        PreparedStatement query = connection.prepareStatement("" + 
                                                              "select plpc.productlistpercustomer_id, sd.sizedefinition_id,cecp.price, \n" +
                                                              "       pro.code, \n"+ 
                                                              PersistenceDelegate.getCFsDescriptionSubSelect("pro.PRODUCT_ID", "PRODUCT") +
                                                              "      , sd.code, fm.code \n" +
                                                              "  from customereasycareprice  cecp,\n" +                                                                
                                                              "       productlistpercustomer plpc,\n" +
                                                              "       product                pro,\n" +
                                                              "       sizedefinition         sd, \n" +
                                                              "       finishingmethod        fm \n" +
                                                              " where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
                                                              "   and plpc.product_id = pro.product_id\n" +
                                                              "   and plpc.sizedefinition_id = sd.sizedefinition_id\n" +
                                                              "   and plpc.finishingmethod_id = fm.finishingmethod_id \n" +
                                                              "   and cecp.startdate < ?\n" +                                                              
                                                              "   and cecp.startdate =\n" +
                                                              "       (select max(y.startdate) --//      this is the maximum start date less than today\n" +
                                                              "          from customereasycareprice y\n" +
                                                              "         where y.productlistpercustomer_id = cecp.productlistpercustomer_id\n" +
                                                              "           and y.startdate < ?)\n" +
                                                              "   and not exists\n" +
                                                              " (select x.customereasycareprice_id -- //   // there is no other price in the future\n" +
                                                              "          from customereasycareprice x\n" +
                                                              "         where x.productlistpercustomer_id = cecp.productlistpercustomer_id\n" +
                                                              "           and x.startdate >= ?)\n" +                                                                   
                                                              "   and exists\n" +
                                                              " (select z.productlistpercustomer_id --/ // plpc is active\n" +
                                                              "          from productlistpercustomer z\n" +
                                                              "         where cecp.productlistpercustomer_id = z.productlistpercustomer_id\n" +
                                                              "           and z.dateactive <= ?\n" +
                                                              "           and ? <= z.dateinactive)\n" +
                                                              "   and plpc.customer_id = ?");

        return query;

    }

    /**
     * Returns every wash price of the given price type for the product list per customer, in no
     * set order. The result is null only when the exception handler returns before the list is
     * created; otherwise an empty list means no rows.
     */
    public ArrayList getAllCustomerWashPricesType(ProductListPerCustomer plpc, int washType) throws ServerArchipelException {

        Connection con                = Transaction.getConnection();
        PreparedStatement stmt        = null;
        ResultSet         rs          = null;
        ArrayList         al          = null;

        try {

            String sqlStatement = "select CUSTOMERWASHPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n" +
                                        " , CREATIONTIMESTAMP \n" +
                                        (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" ) +
                                        "from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and PRICETYPE = ?";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getID());
            stmt.setInt(2, washType);
            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint for the list; the number of rows is what the
            // loop adds.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                // The column counter restarts at 1 on each row. A byte is enough because a row has
                // at most ten columns.
                byte i = 1;
                CustomerWashPrice crp = new CustomerWashPrice(rs.getLong(i++));
                crp.setPrice(rs.getDouble(i++));
                crp.setStartDate(rs.getDate(i++));
                crp.setProductListPerCustomer(plpc);
                crp.setPriceType(washType);
                crp.setSystemUserID(rs.getLong(i++));
                crp.setTimestamp(rs.getTimestamp(i++));
                crp.setCreationUserID(rs.getLong(i++));
                crp.setCreationTimestamp(rs.getTimestamp(i++));
                if (hasPriceRatification()) {
                    crp.setRatificationStartDate(rs.getDate(i++));
                    crp.setRatificationUserID(rs.getLong(i++));
                    crp.setRatificationTimestamp(rs.getTimestamp(i++));
                }
                al.add(crp);
            }

        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;

    }

    /**
     * Returns every residential rent price for the customer, product, size definition and
     * finishing method of the rent parent, each marked with rent type 9. The list is null if an
     * exception is handled before it is created.
     */
    public ArrayList<CustomerResidentialRentPrice> getAllCustomerResidentialRentPrices(ResidentialRent rentParent)
    throws ServerArchipelException {
        Connection con                = Transaction.getConnection();
        PreparedStatement stmt        = null;
        ResultSet         rs          = null;
        ArrayList<CustomerResidentialRentPrice>  al                  = null;

        try {

            String sqlStatement = "select CUSTOMERRESIDENTALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n" +
                                        " , CREATIONTIMESTAMP \n" +
                                        (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" ) +
                                        "from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, rentParent.getCustomer().getID());
            stmt.setLong(2, rentParent.getProduct().getID());
            stmt.setLong(3, rentParent.getSizedefinition().getID());
            stmt.setLong(4, rentParent.getFinishingMethod().getID());
            rs = stmt.executeQuery();

            al = new ArrayList<CustomerResidentialRentPrice>(rs.getFetchSize());

            while (rs.next()) {
                byte i = 1;
                CustomerResidentialRentPrice crp = new CustomerResidentialRentPrice(rs.getLong(i++));
                crp.setPrice(rs.getDouble(i++));
                crp.setStartDate(rs.getDate(i++));
                // This table has no rent type column, so type 9 is set here to match the general
                // residential rent prices.
                crp.setTypeOfRent(9);
                crp.setSystemUserID(rs.getLong(i++));
                crp.setTimestamp(rs.getTimestamp(i++));
                crp.setProduct(rentParent.getProduct());
                crp.setSizeDefinition(rentParent.getSizedefinition());
                crp.setFinishingMethod(rentParent.getFinishingMethod());
                crp.setCustomer(rentParent.getCustomer());
                crp.setCreationUserID(rs.getLong(i++));
                crp.setCreationTimestamp(rs.getTimestamp(i++));
                if (hasPriceRatification()) {
                    crp.setRatificationStartDate(rs.getDate(i++));
                    crp.setRatificationUserID(rs.getLong(i++));
                    crp.setRatificationTimestamp(rs.getTimestamp(i++));
                }
                al.add(crp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;

    }

  @Override
  public ArrayList loadBothPricelists(final long contractID,final int pricelTypeFilter,final long customerID,final Date date) throws ServerArchipelException {

            Connection con = Transaction.getConnection();
            PreparedStatement stmt       = null;
            ResultSet         rs         = null;
            ArrayList         all        = new ArrayList();
            GeneralPriceList  gpl        = null;
            int               index;


            try {

                String sqlStatement =
                               "select cpl.generalpricelist_id,\n" +
                               "       gpl.pricetype,\n" +
                               "       gpl.code,\n" +
                               "       gpl.description,\n" +
                               "       gpl.active,\n" +
                               "       gpl.autopriceupdate,\n" +
                               "       gpl.priceindexcode,\n" +
                               "       gpl.currency_id,\n" +
                               "       gpl.systemuser_id,\n" +
                               "       gpl.timestamp,\n" +
                               "       gpl.USAGE,\n" +
                               "       gpl.USERGROUP_ID,\n" +
                               "       gpl.AUTHORISED_ID,\n" +
                               "       gpl.AUTHORISEDTIMESTAMP \n" +
                               "  from contractpricelist cpl, GENERALPRICELIST gpl, pricelistpercustomer pricelpc\n" +
                               " where cpl.contract_id = ?\n" +
                               "   and gpl.generalpricelist_id = cpl.generalpricelist_id\n" +
                               "   and pricelpc.generalpricelist_id = gpl.generalpricelist_id\n" +
                               "   and pricelpc.customer_id = ?\n" +
                               "   and cpl.startdate <= ?" +
                               "   and cpl.enddate >= ?"+(pricelTypeFilter>-1?" and gpl.pricetype = ? ":"")+
                               "   order by pricelpc.priority asc, cpl.startdate desc";

                stmt = con.prepareStatement(sqlStatement);
                index = 1;
                stmt.setLong(index++, contractID);
                stmt.setLong(index++, customerID);
                stmt.setDate(index++, date);
                stmt.setDate(index++, date);
                if (pricelTypeFilter>-1){
                    stmt.setInt(index++, pricelTypeFilter);
                }
                rs = stmt.executeQuery();

                while (rs.next()) {

                    index = 1;
                    // The second constructor argument is false, and the lists are flagged with 'X'
                    // before they are added, so these objects are never new in-memory lists.
                    gpl = new GeneralPriceList(rs.getLong(index++), false);
                    gpl.setPriceType(rs.getShort(index++));
                    gpl.setCode(rs.getString(index++));
                    gpl.setDescription(rs.getString(index++));
                    // active and autopriceupdate are stored as "Y" or other values; a null in
                    // either column makes equals throw here, and the remaining rows are then not
                    // read.
                    gpl.setActive(rs.getString(index++).equals("Y"));
                    gpl.setAutoPriceUpdate(rs.getString(index++).equals("Y"));
                    gpl.setPriceIndexCode(rs.getString(index++));
                    gpl.setCurrency(new Currency(rs.getLong(index++)));
                    gpl.setSystemUserID(rs.getLong(index++));
                    gpl.setTimestamp(rs.getTimestamp(index++));
                    gpl.setUsage(rs.getInt(index++));
                    // USERGROUP_ID and AUTHORISED_ID may be null; wasNull is checked so that a
                    // null column, which getLong reads as 0, does not become an object with id 0.
                    long id = rs.getLong(index++);
                    if (!rs.wasNull()) {
                        gpl.setUserGroup(new UserGroup(id));
                    }
                    id = rs.getLong(index++);
                    if (!rs.wasNull()) {
                        gpl.setAuthorisedUser(new SysUserProfile(id));
                    }
                    gpl.setAuthorisedTimestamp(rs.getTimestamp(index++));
                    gpl.setDbFlag('X');
                    all.add(gpl);
                }
            } catch (Exception e) {

                ExceptionHandlerServer.handle(e);

            } finally {
                DbUtils.close(rs, stmt);
            }
        return all;
  }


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

	/**
	 * Takes the product choice of the customer's price grids (JPriceListPerCustomer.getProductSelection) off the criteria:
	 * showOnlyProducts 2 the products of the customer's product list, 3 those of its contracts, with
	 * showOnlyProductsOwnedByContract of the contracts it owns; 1 or none all products.
	 * @return the condition (" and exists ...") on the product column of the customer column, "" for all products
	 */
	public static String takeProductSelection(SelectionCriteria sc, String product, String customer) {
		SelectionCriteria.ConditionObject option = sc.getAndRemoveCondition("showOnlyProducts");
		SelectionCriteria.ConditionObject owned = sc.getAndRemoveCondition("showOnlyProductsOwnedByContract");
		int selection = option == null || option.value == null ? 1 : ((Number) option.value).intValue();
		if (selection == 2)
			return " and exists (select 1 from PRODUCTLISTPERCUSTOMER PSL where PSL.CUSTOMER_ID = " + customer + " and PSL.PRODUCT_ID = " + product + ")";
		if (selection == 3)
			return " and exists (select 1 from CONTRACTPRODUCT PSP, CONTRACTCUSTOMER PSC, CONTRACT PSK where PSC.CONTRACT_ID = PSP.CONTRACT_ID"
					+ " and PSK.CONTRACT_ID = PSP.CONTRACT_ID and PSC.CUSTOMER_LINK_ID = " + customer + " and PSP.PRODUCT_ID = " + product
					+ (owned != null && Boolean.TRUE.equals(owned.value) ? " and PSK.CUSTOMER_LINK_ID = " + customer : "") + ")";
		return "";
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
		// the products that the grid's product choice leaves, null for all
		String productSelection = takeProductSelection(sc, "P.PRODUCT_ID", "?");
		HashSet<Long> products = null;
		if (!productSelection.isEmpty()) {
			products = new HashSet<Long>();
			int marks = productSelection.length() - productSelection.replace("?", "").length();
			for (Object[] row : obvatia.dal.SqlHelper.rows("select P.PRODUCT_ID from PRODUCT P where 1 = 1" + productSelection,
					java.util.Collections.nCopies(marks, customerID).toArray()))
				products.add(((Number) row[0]).longValue());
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
		if (products != null)
			for (Iterator<GenericPrice> it = prices.iterator(); it.hasNext();) {
				GenericPrice price = it.next();
				Product product = price instanceof obvatia.bl.customer.CustomerBgProtectionPrice ? ((obvatia.bl.customer.CustomerBgProtectionPrice) price).getProduct()
						: price instanceof obvatia.bl.customer.GeneralBgProtectionPrice ? ((obvatia.bl.customer.GeneralBgProtectionPrice) price).getProduct()
						: price instanceof obvatia.bl.customer.MmpSpecificPercentage ? ((obvatia.bl.customer.MmpSpecificPercentage) price).getProduct() : null;
				if (product == null || !products.contains(product.getID()))
					it.remove();
			}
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


	private GeneralRentPrice findGeneralChangesPerWeekRentPriceBySizeBillingGroup(int typeOfRent, int noOfChanges, GeneralPriceList generalPriceList, long productID, long sizeDefinitionID,
																				  long finishingMethodID, Date date,
																				  boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges,
																				  boolean useSysSettingSetPricePerChange, boolean exactMatchStartDate, long sizeBillingGroupID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		GeneralRentPrice price = null;
		GeneralRentPrice firstFoundPrice = null;
		try {
			String sqlStatement =
					getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 1, sizeBillingGroupID) + "union all \n" +
							getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 2, sizeBillingGroupID) + "union all \n" +
							getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 3, sizeBillingGroupID) + "union all \n" +
							getSqlStatementGeneralChargesPerWeekRentPrice(findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, 4, sizeBillingGroupID);

			// With neither best fit nor the system setting, no ORDER BY is added and the first row
			// returned is whatever the database yields.
			if (!findBestFitPriceForGivenNoOfChanges) {
				if (useSysSettingSetPricePerChange) {
					// Column 7 is the priority literal, so exact size and finishing method rows
					// come first; column 3 is STARTDATE and column 6 is CHANGESPERWEEK, which puts
					// a specific count ahead of the -1 wildcard within the same date.
					sqlStatement += " order by 7 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ") + ", 6 desc";
				}
			} else {
				// In best-fit mode CHANGESPERWEEK <= ? is used, so ordering column 6 descending
				// makes the highest count not above the requested one come first; for 3 requested
				// and rows 1, 2, 4 the 2 row wins.
				sqlStatement += "order by 7 asc, 6 desc,  3 " + (orderStartDateDesc ? "desc " : "asc ");
			}

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, sizeDefinitionID, finishingMethodID, typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			// Second branch: real finishing method with the special size star in place of the size
			// definition.
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, getSpecialSizeStarID(), finishingMethodID, typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			// Third branch: real size definition with the special finishing method.
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, sizeDefinitionID, getSpecialFinishingMethodID(), typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			// Fourth branch: both special IDs, the broadest fallback.
			index = setGeneralRentPriceSqlStatementParams(stmt, index, generalPriceList.getID(), productID, getSpecialSizeStarID(), getSpecialFinishingMethodID(), typeOfRent,
					orderStartDateDesc || exactMatchStartDate ? date : null, sizeBillingGroupID, noOfChanges);

			rs = stmt.executeQuery();
			while (rs.next()) {
				int index1 = 1;
				GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(index1++));
				grp.setPrice(rs.getDouble(index1++));
				grp.setStartDate(rs.getDate(index1++));
				// Product, size and finishing method are set from the arguments, not from the row,
				// so a row found through a star or special branch still reports the requested IDs.
				grp.setProduct(new Product(productID));
				grp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				grp.setFinishingMethod(new FinishingMethod(finishingMethodID));
				grp.setGeneralPriceList(generalPriceList);
				grp.setSystemUserID(rs.getLong(index1++));
				grp.setTimestamp(rs.getTimestamp(index1++));
				grp.setChangesPerWeek(rs.getInt(index1++));
				// The first row after ordering is kept as a fallback for when no row matches the
				// requested count or the -1 wildcard.
				if (firstFoundPrice == null) {
					firstFoundPrice = grp;

					// In this mode the SQL already restricts to the requested count or -1, so the
					// first ordered row is the answer.
					if (!findBestFitPriceForGivenNoOfChanges && useSysSettingSetPricePerChange) {
						break;
					}
				}
				// A row with CHANGESPERWEEK -1 is accepted as valid for any number of changes.
				if (noOfChanges == grp.getChangesPerWeek() || grp.getChangesPerWeek() == -1) {
					price = grp;
					break;
				}
			}
			if (price == null) price = firstFoundPrice;
			return price;
		} catch (Exception e) {
			// Errors are passed to the handler and null is returned, which callers cannot tell
			// apart from no price found.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Column order here is what the reader in findGeneralChangesPerWeekRentPriceBySizeBillingGroup
	 * and the ORDER BY positions 3, 6 and 7 depend on.
	 */
	private String getSqlStatementGeneralChargesPerWeekRentPrice(boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, int priority, long sizeBillingGroupID) {
		String sqlStatement =
				"select GENERALRENTPRICE_ID, \n" +
						"       PRICE, \n" +
						"       STARTDATE, \n" +
						"       SYSTEMUSER_ID, \n" +
						"       TIMESTAMP, \n" +
						"       CHANGESPERWEEK, \n" +
						priority + " \n" +
						"  from GENERALRENTPRICE \n" +
						" where GENERALPRICELIST_ID = ? \n" +
						"   and PRODUCT_ID = ? \n" +
						"   and SIZEDEFINITION_ID = ? \n" +
						"   and FINISHINGMETHOD_ID = ? \n" +
						"   and TYPEOFRENT = ? \n" +
						"   and STARTDATE <= ? \n" +
						(sizeBillingGroupID > 0 ? "   and SIZEBILLINGGROUP_ID = ? \n" : "");
		// The number of ? placeholders depends on sizeBillingGroupID > 0, and the parameter setter
		// must bind the same count.
		if (!findBestFitPriceForGivenNoOfChanges) {
			if (useSysSettingSetPricePerChange)
				sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
			else
				sqlStatement += "   and CHANGESPERWEEK = ? ";
		} else {
			sqlStatement += "   and CHANGESPERWEEK <= ? ";
		}
		return sqlStatement;
	}

	@Override
	public void fillRentSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date, boolean exactMatchPLPC) throws ServerArchipelException {
		if (priceLists == null || priceLists.size() == 0) return;
		if (!shouldChargeSpecialRentPrice(plpc.getCustomer().getID())) return;
		SelectionCriteria sc = new SelectionCriteria();
		// Only billing groups not flagged as standard are treated as special sizes.
		sc.addCondition(SizeBillingGroup.STANDARD, 1, "N", 9);
		List<SizeBillingGroup> specialSizeBillingGroupList = pdSizeBillingGroup.getCollection(sc);
		if (specialSizeBillingGroupList == null || specialSizeBillingGroupList.isEmpty()) return;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			// The counter restarts for every price list so each list maps its groups to the same
			// slots 200 to 203 in list order; only the first four groups get a slot.
			int noSizeBillingGroup = 1;
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			for (SizeBillingGroup sizeBillingGroup : specialSizeBillingGroupList) {
				GenericPrice o = null;

				if (priceListPerCustomer.getGeneralPriceList() == null) {
					// customer
					if (plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()) {
						double calculatedPrice = getCustomerChangesPerWeekRentPricesBySizeBillingGroup(plpc.getID(), date, sizeBillingGroup.getID());
						// A result of -1 means several changes-per-week prices apply, shown as a
						// GenericPriceMultiple; 0 means no price; a positive value is the price
						// itself.
						if (calculatedPrice == -1) {
							o = new GenericPriceMultiple();
						}
						if (calculatedPrice == 0) {
							o = null;
						}
						if (calculatedPrice > 0) {
							o = new GenericPrice();
							o.setPrice(calculatedPrice);
						}
					} else {
						o = findCustomerRentPriceBySizeBillingGroup(plpc, date, true, true, false, sizeBillingGroup.getID());
					}
				} else {
					// general
					if (plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()) {
						o = calculateGeneralRentChangesPerWeekPriceBySizeBillingGroup(plpc, date, priceListPerCustomer, sizeBillingGroup, o);
					} else {
						o = findGeneralRentPriceBySizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, true, false, sizeBillingGroup.getID());
					}
				}
				// A lower priority value wins; an existing price with equal priority is kept, so
				// the earlier price list prevails on ties.
				if (o != null) {
					o.setPriority(priceListPerCustomer.getPriority());
					switch (noSizeBillingGroup) {
						case 1:
							GenericPrice currentPrice1 = plpc.getCurrentPrice(200);
							if (currentPrice1 == null || currentPrice1.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(200, o);
							}
							break;
						case 2:
							GenericPrice currentPrice2 = plpc.getCurrentPrice(201);
							if (currentPrice2 == null || currentPrice2.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(201, o);
							}
							break;
						case 3:
							GenericPrice currentPrice3 = plpc.getCurrentPrice(202);
							if (currentPrice3 == null || currentPrice3.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(202, o);
							}
							break;
						case 4:
							GenericPrice currentPrice4 = plpc.getCurrentPrice(203);
							if (currentPrice4 == null || currentPrice4.getPriority() > o.getPriority()) {
								plpc.setCurrentPrice(203, o);
							}
							break;
					}
				}
				// Unlike the sales and replacement variants, the slot counter advances even when
				// no price was found, so a group keeps its slot here.
				noSizeBillingGroup++;
			}
		}
	}

	protected GenericPrice calculateGeneralRentChangesPerWeekPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date, PriceListPerCustomer priceListPerCustomer, SizeBillingGroup sizeBillingGroup, GenericPrice price)
			throws ServerArchipelException {
		GenericPrice po;
		po = price;
		ArrayList changesPerWeekPrices = findGeneralChangesPerWeekRentPricesBySizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority(), sizeBillingGroup.getID());

		// More than one applicable changes-per-week price yields a GenericPriceMultiple marker;
		// exactly one is returned as is; none leaves the passed price unchanged.
		if (changesPerWeekPrices != null && changesPerWeekPrices.size() > 1) {
			po = new GenericPriceMultiple();
		}

		if (changesPerWeekPrices != null && changesPerWeekPrices.size() == 1) {
			po = (GenericPrice) changesPerWeekPrices.get(0);
		}
		return po;
	}

	private GenericPrice findGeneralReplacementSalesPriceBySizeBillingGroup(GeneralPriceList generalPriceList, ProductListPerCustomer plpc, Date date, boolean replacement) throws ServerArchipelException {
		// Falls back to -1 when no standard group exists, so the standard group retry below only
		// runs when an ID differs from -1.
		long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		boolean customerUsesSurchargePricing = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());
		// Only customers using surcharge pricing look up the product size's own billing group;
		// others go straight to the standard group.
		long sizeBillingGroupID = customerUsesSurchargePricing ? pdProductSize.getSizeBillingGroup(plpc.getProduct().getID(), plpc.getSizeDefinition().getID()) : standardSizeBillingGroupID;
		GenericPrice po = findGeneralReplacementSalesPriceBySizeBillingGroup(generalPriceList, plpc, date, replacement, standardSizeBillingGroupID, sizeBillingGroupID);
		return po;
	}

	protected GenericPrice findGeneralReplacementSalesPriceBySizeBillingGroup(GeneralPriceList generalPriceList, ProductListPerCustomer plpc, Date date, boolean replacement,
																			  long standardSizeBillingGroupID, long sizeBillingGroupID) throws ServerArchipelException {
		GenericPrice po = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpc, date, replacement, sizeBillingGroupID);
			rs = stmt.executeQuery();
			long sizeID = plpc.getSizeDefinition().getID();
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			// The fallback searches alter a copy so the caller's size definition is left as it
			// was.
			ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
			// isBeforeFirst returns false on an empty result, so each step retries only when the
			// previous query found no rows. The order is: real size with the group, size star with
			// the group, real size with the standard group, real size with no group, size star
			// with no group.
			if (!rs.isBeforeFirst() && sizeStarID != sizeID) {
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, sizeBillingGroupID);
				rs = stmt.executeQuery();
			}
			if (!rs.isBeforeFirst() && standardSizeBillingGroupID != sizeBillingGroupID) {
				DbUtils.close(rs, stmt);
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeID));
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, standardSizeBillingGroupID); // standard sizeBillingGroup, real size definition
				rs = stmt.executeQuery();
			}
			if (!rs.isBeforeFirst()) {
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeID));
				DbUtils.close(rs, stmt);
				// Passing 0 drops the billing group condition from the query.
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, 0); // no sizeBillingGroup, real size definition
				rs = stmt.executeQuery();
			}
			if (!rs.isBeforeFirst()) {
				plpcCopy.setSizeDefinition(new SizeDefinition(sizeStarID));
				DbUtils.close(rs, stmt);
				stmt = selectGeneralReplacementSalesPrice(generalPriceList, plpcCopy, date, replacement, 0); // no sizeBillingGroup, size star
				rs = stmt.executeQuery();
			}
			if (!rs.next()) {
				return po;
			}

			if (replacement) {
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(1));
				grp.setPrice(rs.getDouble(2));
				grp.setStartDate(rs.getDate(3));
				grp.setGeneralPriceList(generalPriceList);
				grp.setProduct(plpc.getProduct());
				// Column 6 is the size definition the row was stored with, which may be the star
				// size rather than the requested one.
				grp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				po = grp;
			} else {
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

		} catch (Exception e) {
			// On failure the error is handled and po stays null, or partly filled if the failure
			// came after it was built.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return po;
	}

	@Override
	public void fillSalesSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		if (priceLists == null || priceLists.size() == 0) return;

		if (!shouldChargeSpecialSalesPrice(plpc.getCustomer().getID())) return;

		// Special groups are taken per product here, whereas the rent variant uses every
		// non-standard group.
		List<SizeBillingGroup> specialSizeBillingGroupList = pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(plpc.getProduct().getID());
		if (specialSizeBillingGroupList == null || specialSizeBillingGroupList.isEmpty()) return;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			int noSizeBillingGroup = 1;
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			for (SizeBillingGroup sizeBillingGroup : specialSizeBillingGroupList) {
				GenericPrice price = null;
				if (priceListPerCustomer.getGeneralPriceList() == null) {

					price = findSpecificCustomerReplacementSalesPriceForSizeBillingGroup(plpc, date, false, false, true, sizeBillingGroup.getID());
				} else
					price = findSpecificGeneralReplacementSalesPriceForSizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, false, sizeBillingGroup.getID());
				if (price != null) {
					price.setPriority(priceListPerCustomer.getPriority());
					switch (noSizeBillingGroup) {
						case 1:
							GenericPrice currentPrice1 = plpc.getCurrentPrice(204);
							if (currentPrice1 == null || currentPrice1.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(204, price);
							}
							break;
						case 2:
							GenericPrice currentPrice2 = plpc.getCurrentPrice(205);
							if (currentPrice2 == null || currentPrice2.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(205, price);
							}
							break;
						case 3:
							GenericPrice currentPrice3 = plpc.getCurrentPrice(206);
							if (currentPrice3 == null || currentPrice3.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(206, price);
							}
							break;
						case 4:
							GenericPrice currentPrice4 = plpc.getCurrentPrice(207);
							if (currentPrice4 == null || currentPrice4.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(207, price);
							}
							break;
					}
					// The slot counter advances only when a price was found, so the first priced
					// group takes slot 204 even if earlier groups had none.
					noSizeBillingGroup++;
				}
			}
		}
	}

	@Override
	public void fillReplacementSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		if (priceLists == null || priceLists.size() == 0) return;

		if (!shouldChargeSpecialReplacementPrice(plpc.getCustomer().getID())) return;

		List<SizeBillingGroup> specialSizeBillingGroupList = pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(plpc.getProduct().getID());
		if (specialSizeBillingGroupList == null || specialSizeBillingGroupList.isEmpty()) return;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			int noSizeBillingGroup = 1;
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			for (SizeBillingGroup sizeBillingGroup : specialSizeBillingGroupList) {
				GenericPrice price = null;
				if (priceListPerCustomer.getGeneralPriceList() == null) {
					price = findSpecificCustomerReplacementSalesPriceForSizeBillingGroup(plpc, date, true, false, true, sizeBillingGroup.getID());
				} else
					price = findSpecificGeneralReplacementSalesPriceForSizeBillingGroup(priceListPerCustomer.getGeneralPriceList(), plpc, date, true, sizeBillingGroup.getID());
				if (price != null) {
					price.setPriority(priceListPerCustomer.getPriority());
					switch (noSizeBillingGroup) {
						case 1:
							GenericPrice currentPrice1 = plpc.getCurrentPrice(208);
							if (currentPrice1 == null || currentPrice1.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(208, price);
							}
							break;
						case 2:
							GenericPrice currentPrice2 = plpc.getCurrentPrice(209);
							if (currentPrice2 == null || currentPrice2.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(209, price);
							}
							break;
						case 3:
							GenericPrice currentPrice3 = plpc.getCurrentPrice(210);
							if (currentPrice3 == null || currentPrice3.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(210, price);
							}
							break;
						case 4:
							GenericPrice currentPrice4 = plpc.getCurrentPrice(211);
							if (currentPrice4 == null || currentPrice4.getPriority() > price.getPriority()) {
								plpc.setCurrentPrice(211, price);
							}
							break;
					}
					// As in the sales variant, slots 208 to 211 are filled in order of the groups
					// that yielded a price, not in group order.
					noSizeBillingGroup++;
				}
			}
		}
	}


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


    public ArrayList findContractChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date, boolean checkFreq, boolean matchExactCustomerFrequency) throws ServerArchipelException {
		if(priceLists == null || priceLists.size() == 0) {
			return null;
		} else {
			// Kontrolle ob es sich um eine Produktlinie handelt, die bei dem verwendeten Kunden angehakt ist
			if (!isPriceApplicable(2, po))
				return null;
			// Only product lines selected for a changes per week or frequency related rent price are searched here
			if (po.isChangesPerWeek() || po.isRentPriceFrequency() || po.isInvoiceFreqRelatedRentPrice()) {
				Iterator it = priceLists.iterator();
				ArrayList result = new ArrayList();
				// The loop stops at the first price list that yields a non-empty result, so list
				// order sets precedence; a null result from the lookup also ends the loop and null
				// is returned to the caller.
				while(it.hasNext() && result != null && result.isEmpty()){
					GeneralPriceList priceList = (GeneralPriceList)it.next();
					// dummy entity PriceListPerCustomer holding the price list
					PriceListPerCustomer dummyPriceListPerCustmer = new PriceListPerCustomer();
					dummyPriceListPerCustmer.setCustomer(po.getCustomer());
					dummyPriceListPerCustmer.setGeneralPriceList(priceList);
					dummyPriceListPerCustmer.setPriceType((short)2);
					dummyPriceListPerCustmer.setPriority((short)1);
					// The dummy PriceListPerCustomer built above is not passed on; only the price
					// list itself and the product line reach the lookup.
					result = findContractChangesPweWeekPriceDiscount(priceList, po, true, date);
				}
				return result;
			} else
				return null;
		}
	}

	public boolean isContractProdSizeSurchargePricing(long contractID){
		boolean contractUsesSurchargePricing = false;
		try{
			 contractUsesSurchargePricing = pdContractComponentGrmCharges.isContractProdSizeSurchargePricing(contractID);
			 // True only when the contract uses size surcharge pricing and the special size charge
			 // option applies to rent prices.
			 if (PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions()) && contractUsesSurchargePricing)
				 return true;
			 else
				 return false;
			
		} catch (Exception ex){
			 // Errors are only logged; the method then returns whatever the contract check had set
			 // before the failure, false if it failed first.
			 ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
		}
		return contractUsesSurchargePricing;
	}

	public ArrayList findContractChangesPweWeekPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc, boolean price, Date endDate) throws ServerArchipelException {
		// Prices are only searched for the frequency related rent types 2 and 4
		if (price && plpc.getRentType(hasUnderUse()) != 2 && plpc.getRentType(hasUnderUse()) != 4)
			return null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		int typeOfRent = plpc.getRentType(hasUnderUse()); 
		// Discounts are always looked up with rent type 1, whatever rent type the product line
		// has.
		if (!price)
			typeOfRent = 1;
		ArrayList result = null;
		try{
			stmt = selectGeneralRentPriceDiscount(priceDiscountList, plpc, endDate, price, typeOfRent, true);
			rs = stmt.executeQuery();
			PersistentObject po = null;
			HashSet hs = new HashSet();
			while(rs.next()){
				if (price) {
					GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
					grp.setPrice(rs.getDouble(2));
					grp.setStartDate(rs.getDate(3));
					grp.setProduct(plpc.getProduct());
					grp.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grp.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grp.setCreationTimestamp(rs.getTimestamp(9));
					grp.setCreationUserID(rs.getLong(10));
					long sizeBillingGroupID = rs.getLong(11);
					// A size billing group id of 0 or less means no group, so nothing is set or
					// loaded.
					if(sizeBillingGroupID > 0) {
						grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
						pdSizeBillingGroup.load(grp.getSizeBillingGroup());
					}
					// Column 12 is read only for the frequency related rent types 2 and 4; for
					// other types the changes per week value stays unset.
					if (typeOfRent == 2 || typeOfRent == 4) 
						grp.setChangesPerWeek(rs.getInt(12));
					grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
					grp.setTypeOfRent(typeOfRent);
					po = grp;
				}else {
					GeneralRentDiscount grd = new GeneralRentDiscount(rs.getLong(1));
					grd.setDiscount(rs.getDouble(2));
					grd.setStartDate(rs.getDate(3));
					grd.setProduct(plpc.getProduct());
					grd.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grd.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grd.setCreationTimestamp(rs.getTimestamp(9));
					grd.setCreationUserID(rs.getLong(10));
					grd.setGeneralDiscountList((GeneralDiscountList)priceDiscountList);
					grd.setTypeOfRent((byte)typeOfRent);
					po = grd;
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				hs.add(po);
			}
			// Rows are collected in a HashSet, so entries that compare equal are kept once and the
			// order of the result list does not follow the query order.
			result = new ArrayList(hs);	
		} catch (Exception e) {
			// After a handled exception the result stays null unless the handler throws.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return result;
	}

	public boolean existsGeneralReplacePriceForReleaseProduct(GeneralPriceList priceList, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try{
			// Passing -1L as the last argument; any matching row at all counts as an existing
			// replacement price.
			stmt = selectGeneralReplacementSalesPrice(priceList, plpc, date, true, -1L);
			rs = stmt.executeQuery();
			if(rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A failed lookup is reported as no replacement price.
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}		
	}	

	// Ermittlung aller Vertragsvorlagepreise
	private ArrayList getAllContractEmbTempPrices(ContractEmbTemp contractEmblTemp) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			String sqlStatement = "select CONTRACTEMBTEMPPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMP_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractEmblTemp.getID());
			rs = stmt.executeQuery();
				// The fetch size is only a capacity hint; the list still grows with every row
				// read.
				al = new ArrayList(rs.getFetchSize());
				while(rs.next()) {
					PersistentObject po = null;
					ContractEmbTempPrice tep = new ContractEmbTempPrice(rs.getLong(1));
					tep.setPrice(rs.getDouble(2));
					tep.setStartDate(rs.getDate(3));
					tep.setContractEmbTemp(contractEmblTemp);
					po = tep;   
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					al.add(po);
			}		
		} catch (Exception e) {
			// If an error is handled without a throw, null is returned instead of a list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return al;
	}

	// Ermittlung aller Zeilenpreise des Vertragsvorlagenpreises
	private ArrayList getAllContractEmbTempLinePrices(ContractEmbTempLine contractEmblTempLine) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			String sqlStatement = "select CONTRACTEMBTEMPLINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractEmblTempLine.getID());
			rs = stmt.executeQuery();
				al = new ArrayList(rs.getFetchSize());
				while(rs.next()) {
					ContractEmbTempLinePrice tep = new ContractEmbTempLinePrice(rs.getLong(1));
					tep.setPrice(rs.getDouble(2));
					tep.setStartDate(rs.getDate(3));
					tep.setContractEmbTempLine(contractEmblTempLine);
					tep.setSystemUserID(rs.getLong(4));
					tep.setTimestamp(rs.getTimestamp(5));
					al.add(tep);
			}		
		} catch (Exception e) {
			// If an error is handled without a throw, null is returned instead of a list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return al;
	}

	private ArrayList<GenericPrice> getAllGeneralEmblemSalesPrices(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList<GenericPrice> prices = null;
		try{
			stmt = selectGeneralEmblemSalesPrice(generalPriceList, etl, date);
			rs = stmt.executeQuery();
			prices = new ArrayList<GenericPrice>(rs.getFetchSize());
			while(rs.next()) {		
		    	GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
		    	gsp.setPrice(rs.getDouble(2));       
		    	gsp.setStartDate(rs.getDate(3));
		    	gsp.setGeneralPriceList(generalPriceList);
		    	gsp.setProduct(etl.getProduct());
		    	// The size definition comes from column 6 of the row, unlike the emblem prices
		    	// below, which take it from the template line.
		    	gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
		    	gsp.setSystemUserID(rs.getLong(4));
		    	gsp.setTimestamp(rs.getTimestamp(5));
		    	prices.add(gsp);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		// Returns null on a handled error, so callers must tell this apart from an empty list.
		return null;
		}		
		finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
		
	}

	// Ermittlung aller Zeilenpreise
	private ArrayList<GenericPrice> getAllGeneralEmblemPrices(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList<GenericPrice> prices = null;
		try{
			stmt = selectGeneralEmblemPrice(generalPriceList, etl, date);
			rs = stmt.executeQuery();
			prices = new ArrayList<GenericPrice>(rs.getFetchSize());
			while(rs.next()) {
		    	GeneralEmblemPrice gsp = new GeneralEmblemPrice(rs.getLong(1));
		    	gsp.setPrice(rs.getDouble(2));
		    	gsp.setStartDate(rs.getDate(3));
		    	gsp.setGeneralPriceList(generalPriceList);
		    	gsp.setProduct(etl.getProduct());
		    	// Every price gets the size definition of the template line, not one read from the
		    	// row.
		    	gsp.setSizeDefinition(etl.getSizeDefinition());
		    	gsp.setSystemUserID(rs.getLong(4));
		    	gsp.setTimestamp(rs.getTimestamp(5));
		    	prices.add(gsp);
			}
			
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Returns null on a handled error, so callers must tell this apart from an empty list.
			return null;
		}		
		finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	// Wenn kein Preis gefunden wurde, wird -999 zurueckgegeben, so dass andere Behandlung als einfach für preis=0
	public double getGeneralRentPriceForReleaseProduct(PersistentObject priceList, ProductListPerCustomer plpc, Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try{
			// The -999 passed here and returned below marks "no price found", so callers can tell
			// a missing price apart from a stored price of 0.
			stmt = selectGeneralRentPriceDiscount(priceList, plpc, date, true, plpc.getRentType(hasUnderUse()), orderStartDateDesc, -999, exactMatchStartDate);
			rs = stmt.executeQuery();
			if(rs.next()) {
				// Only the first row is used, so the order chosen through orderStartDateDesc
				// decides which price wins.
				return rs.getDouble(2);
			} else {
				return -999;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -999;
		} finally {
			DbUtils.close(rs, stmt);
		}	
	}

}
