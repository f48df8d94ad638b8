/*
 * Reads the invoice-generation configuration for the current session's plant once and exposes it
 * through getters. When Spring builds an instance, the field initializers capture the current
 * session and build a resource bundle in that session's language. initialize then asks the
 * application server for module licences and plant system settings and stores each answer in a
 * field. The getIntSystemSetting, getStringSystemSetting and getBooleanSystemSetting helpers pass
 * any read failure to the server exception handler and, if the handler returns, fall back to 0,
 * null or false. hasModule instead caches module lookups on demand in a per-instance map, and
 * isRentInAdvanceSubscriptions works out its answer on the first call and keeps it.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new instance for each injection or lookup. Each
 * instance therefore captures the session current at that moment and reads its settings afresh in
 * initialize. The stored fields do not follow later changes to the session or to the settings.
 */
@Service
@Scope("prototype")
public class InvoiceSettingAndModulesReader implements MethodObject{
	private int DEBUG_LEVEL = 0;
	private String taxDefinition;
    private boolean zeroLines; 
    protected boolean deliveryDaysUS;
    /**
     * The true initializer is overwritten in initialize by USELEGALNAMEBILLTO. If that read fails
     * and the handler returns, the field ends up false, not true.
     */
    private boolean useLegalNameBillTo = true; 
    private boolean useLegalNameDelTo = true;
    private boolean onlyMinAmountInvoice = false;
    /**
     * True only when ZEROAMOUNTINVOICELINES is 2. At that value zeroLines is also true, so both
     * flags can be set together.
     */
    private boolean deleteZeroLines;
    private boolean useTurnoverGroup;
    private boolean creditSqueezeToAR = false;
    private boolean recOnSiteInventory;
    private boolean sqOnWearerLevel = false;
    /**
     * Protected, like session, res and a few other fields, so subclasses can use it without the
     * getter. initialize fills it from ROUNDTOTALINVOICEAMNT.
     */
    protected int roundTotalAmntInvoice = 0;
    private boolean setPricePerChange = false;
    private int weightDecimals = 1;
    private String weightUnit;
    private int weeksWarnLossCharge = 0;
    private int warnLossPeriod = 0;
    private boolean bFinalizeZeroAmount = false;
    protected boolean moduleCUSTOMERAUDITREPORTS;
    private int useBillToAddress;
    private int clientInvoicedBasedOn;
    private boolean moduleUnderUse;
    private boolean moduleWashChangesPerWeek; 
    /**
     * Package-private, so classes in obvatia.bl.invgen.cust can read it directly as well as
     * through isModuleCorrectionsInvoicesInAdvance.
     */
    boolean moduleCorrectionsInvoicesInAdvance;
    private boolean moduleVariableServices;
    private boolean freeOfChargeInCplPerDate;
    private boolean delNoteAllowNegative;
    private int acceptGiroFormat;
    private boolean invoiceCollapseModels;
    private int invoiceInsuranceMethod;
    private boolean forCompanySTE;
    private boolean isCustomerBNL;
    private boolean forCompanyWMU;
    private boolean forCompanyARW;
    private boolean forCompanyLLG;
    private boolean forCompanySGS;
    private boolean forCompanySMG;
    private boolean forCompanyEUT;
    private int inAdvancePriceDate; 
    private int invoicePriceDeterminationMethod;
    /**
     * True only when CHARGEWASHCOGCHG/WEEK is true and CHANGESWEEKRELATEDTOMAX equals 2. For
     * example, true with 1 gives false, and true with a failed read (0) also gives false.
     */
    private boolean ssCogEnabled = false;
    private boolean ssChargeWashChangesWeek = false;
    private boolean ssChargeWashCOGChangesWeek = false;
    private boolean checkInvoicedBU;
    private boolean isNETPRICEONINVOICE;
    private boolean moduleBDE;
    private int changesWeekRelatedToMax;
    private int coefficientCalculationSS = 0;
    private boolean moduleMasterAccountManagement;
    private boolean specialChargeDelPerPieceRent;
    private int underUseMethod;
    private boolean isInvoiceFuturePrice;
    /**
     * getLogger(getClass()) names the logger after the runtime class, so a subclass instance logs
     * under the subclass name.
     */
    private Logger logger=Logger.getLogger(getClass());
    private boolean fillCluster = false;
    private int clusterSelection;
    private boolean hasModuleDirectInvoiceAllServices;
    private boolean modulePWBBASIS;
    private boolean moduleFAKT;
    private boolean moduleExportInvoicesSMG;
    private int settingEmblemsOnSalesNote;
    private int settingInternalBusinessUnit;
    private String creditSqueezeType;
    private String noRentOnDeliveryStop;
    private boolean moduleTrade;
    private boolean settlementActive;
    private boolean modulePWBBasis;
    private boolean modulePWBRent;
    private boolean moduleBM2Excess;
    private boolean moduleRELATEDLOANBILLING;
    private boolean moduleHeavySoil;
    private boolean moduleImageCare;
    private boolean moduleTextileControlling;
    private boolean moduleBUDGETMGMTINVOICING;
    private boolean databasecodeURM;
    private int ssSpcChargePerDelNot;
    private boolean moduleRouteAssistant;
    private boolean moduleContractPO;
    private boolean minimumInvoiceAmtPDA;
    private int bm2TemporaryStopRentSetting;
    private boolean isRouteObligated;
    private int invoiceInactiveCPLProducts;
    private int lossForPoolMethod;
    private int bm3RentBasedOnRQA;
    private boolean moduleEasyCare = false;
    private boolean moduleCustomerInsurancePriceProduct;
    private boolean moduleFreeCleanChange;
    private boolean moduleResidualValueHistory;
    private boolean moduleMinResidualValueAmount;
    private boolean settingStoreTestInvoiceJob;
    private boolean moduleCustomGarmentCharge;
    private boolean moduleInvoiceCurrency;
    private boolean moduleChargeSpecialSize;
    private boolean moduleAMMCustom;
    private boolean moduleBudgetProtection;
    protected boolean forCompanyHUE;
    private boolean forCompanyPCO; 
    private boolean fullUseDeliveryNote;
    private boolean splitSoilTickets;
    private boolean washOnWearerLevel;
    private boolean packingNoteObligated;
    private boolean AUS;
    private boolean moduleDeliveredQtyPerInventory;
    private boolean moduleSRCRENT;
    private boolean chargeReplacedProduct;
    private int chargeReplacement;
    private int directInvoiceHandlingCharges; 
    private int garmentInsuranceBillDay; 
    private int soilTicketCopySystemSetting;
    private int bm4BillOnBDayOnly;
    private int changesPerWeekPricing;
    private int sizeSpecialChargeOptions; 
    private boolean invoicePerActivity;
    private boolean rentBasedOnMax;
    private boolean recordPassiveTruckStock;
    private long soldFromTruckStockID;
    private long soldFromStockID;
    private boolean chargeSoilOnDelDate;
	private boolean hasInvoiceSubscriptions;
    private int insuranceLossWarningSS;
	private int lossChargeInventoryType;
    /**
     * Six slots so that columns can be indexed 1 to 5 directly. Slot 0 is never filled, so it
     * stays 0 here and null in descColumn.
     */
    private int[] lineNoForColumn;
    private String[] descColumn;
	/**
	 * Exposed through the static getMonthlyStart, so callers need no instance to read the value
	 * 100.
	 */
	private static final int MONTHLY_START = 100;
	/**
	 * Cache used by hasModule, keyed by module name. A missing key means the module has not been
	 * queried yet. The map lives only as long as this instance, and getModulesRead hands out the
	 * live map.
	 */
	private Map<String, Boolean> modulesRead = new HashMap<String, Boolean>();
    
    /**
     * Assigned during construction, before initialize runs. Every plant-scoped read in this class
     * uses this session's current business unit, so a session must already exist on the
     * constructing thread. isHasInvoiceSubscriptions instead fetches the session again.
     */
    protected Session session = AppServer.getCurrentSession();
	/**
	 * Field initializers run in textual order, so session is already assigned when its language
	 * code is used here. The bundle supplies the error text built in the three setting helpers.
	 */
	protected ABSResourceBundle res = 
			ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	
	/**
	 * Static text constants available to this class and its subclasses for building output lines.
	 */
	protected static final String SPACE = " ";
	protected static final String TAB = "\t";
	protected static final String COMMA = ",";
	protected static final String NEWLINE = "\r\n";
	protected static final String SLASH = "/";
	protected static final String POINTS = ":";
    
    
    /**
     * Spring calls this once after constructing the bean. It reads the module flags first, then
     * the company flags from the database code, then the system settings. Nearly every check
     * passes the plant code of the session's current business unit, so all stored values describe
     * that one plant. Reads made through the helpers are routed to the exception handler on
     * failure. The direct AppServer calls have no such wrapper.
     */
    @PostConstruct
    private void initialize() throws ServerArchipelException{
    	moduleDeliveredQtyPerInventory
        	= AppServer.getInstance().hasModule(
        			session.getCurrentBusinessUnit().getPlant().getCode(),
        			"DELIVEREDQTYPERINVENTORY");
    	moduleCUSTOMERAUDITREPORTS
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"CUSTOMERAUDITREPORTS");
    	moduleMasterAccountManagement
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"MASTERACCOUNTMANAGEMENT");
    	moduleExportInvoicesSMG
       		= AppServer.getInstance().hasModule(
       				session.getCurrentBusinessUnit().getPlant().getCode(),
       				"EXPORTINVOICESSMG");
    	moduleBudgetProtection = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"BUDGETPROTECTION");
    	// Stored once here. isHasBDE, which isRentInAdvanceSubscriptions uses, asks for the same
    	// module again instead of reading this field.
    	moduleBDE
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"BDE");
    	moduleFAKT 
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"FAKT");
    	moduleSRCRENT
    		= AppServer.getInstance().hasModule(
    				session. getCurrentBusinessUnit().getPlant().getCode(),
    				"SRCRENT");
    	this.modulePWBBasis
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"PWBBASIS");
    	this.modulePWBRent
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"PWBRENT");
    	this.moduleBM2Excess
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"BM2EXCESS");
    	this.moduleRELATEDLOANBILLING
    		= AppServer.getInstance().hasModule(
    				session.getCurrentBusinessUnit().getPlant().getCode(),
    				"RELATEDLOANBILLING");
    	this.moduleHeavySoil 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"HEAVYSOIL");
		moduleEasyCare = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"EASYCARE");
		moduleUnderUse = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"UNDERUSE");
		moduleCustomGarmentCharge = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"CUSTOMGARMENTCHARGE");
    	moduleWashChangesPerWeek
        	= AppServer.getInstance().hasModule(
        			session.getCurrentBusinessUnit().getPlant().getCode(),
        			"WASHCHANGESPERWEEK");
    	this.moduleCorrectionsInvoicesInAdvance 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"CORRECTIONSINVOICESINADVANCE");
    	moduleTrade 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(), 
					"TRADE");
    	moduleVariableServices = AppServer.getInstance().hasModule(
    			session.getCurrentBusinessUnit().getPlant().getCode(), 
    			"VARIABLESERVICES");
		this.moduleImageCare 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"IMAGECARE");
		this.moduleCustomerInsurancePriceProduct 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"CUSTOMERINSURANCEPRICEPRODUCT");
		moduleTextileControlling 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(), 
					"TEXTILECONTROLLING");
		this.moduleBUDGETMGMTINVOICING 
		= AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(), 
				"BUDGETMGMTINVOICING");
		// Textile controlling counts as on when either TEXTILECONTROLLING or BUDGETMGMTINVOICING
		// is licensed. For example, false plus true gives true, so isModuleTextileControlling can
		// be true without the TEXTILECONTROLLING module itself. This line must stay after both
		// reads above.
		this.moduleTextileControlling = this.moduleTextileControlling || this.moduleBUDGETMGMTINVOICING;
		this.hasModuleDirectInvoiceAllServices = AppServer.getInstance().hasModule(
			session.getCurrentBusinessUnit().getPlant().getCode(),
			"DIRECTINVOICEALLSERVICES");
		// Unlike the other checks, this call passes no plant code. It is true when either of the
		// two named modules is present.
		moduleRouteAssistant = AppServer.getInstance().hasOneOfModules("ROUTEASSISTANT", "ROUTEASSISTANTANDROID");
		moduleContractPO
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"CONTRACTPO");
		this.moduleFreeCleanChange 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"FREECLEANCHANGE");
		this.moduleResidualValueHistory 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"RESIDUALVALUEHISTORY");
		this.moduleMinResidualValueAmount 
			= AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(),
					"MINRESIDUALVALUEAMOUNT");	
		this.moduleInvoiceCurrency 
			= AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"INVOICECURRENCY");
		this.moduleBudgetProtection = 
			AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"BUDGETPROTECTION");
		this.moduleCustomGarmentCharge = 
			AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"CUSTOMGARMENTCHARGE");
		this.moduleChargeSpecialSize = 
			AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"CHARGESPECIALSIZE");
		this.rentBasedOnMax = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"RENTBASEDONMAX");
		this.invoicePerActivity = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"INVOICEPERACTIVITY");
		moduleAMMCustom = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"AMMCUSTOM");
    	// The database code comes from the server, not from the plant. When it is null, every
    	// company flag below keeps its false default.
    	String customerCode = getDatabaseCode();
    	if (customerCode != null) {
			// Each comparison is exact and case-sensitive against a different literal, so at most
			// one of these flags can be true.
			isCustomerBNL = customerCode.equals("BNL");
    		forCompanyHUE = customerCode.equals("HUE");
    		forCompanyPCO = customerCode.equals("PCO");
    		forCompanySTE = customerCode.equals("STE");
            forCompanyWMU = customerCode.equals("WMU");
            forCompanyARW = customerCode.equals("ARW");
            forCompanyLLG = customerCode.equals("LLG");
            forCompanySGS = customerCode.equals("SGS");
            forCompanySMG = customerCode.equals("SMG");
            forCompanyEUT = customerCode.equals("EUT");
    	}
    	// Compares the server's company short name, not the database code, with the code held by
    	// CustomerCode.AUS, ignoring case.
    	AUS = CustomerCode.AUS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
    	// getDatabaseCode is called again here. With the literal first, a null code yields false
    	// instead of an exception.
    	databasecodeURM = "URM".equals(getDatabaseCode());
        
        acceptGiroFormat = getIntSystemSetting("ACCEPTGIROFORMAT");
       	bm3RentBasedOnRQA = getIntSystemSetting("BM3RENTBASEDONRQA");
        bFinalizeZeroAmount = getBooleanSystemSetting("FINALIZEZEROAMTINVOICES");
        chargeReplacement = getIntSystemSetting("CHARGEREPLACEMENT");
        chargeReplacedProduct = getBooleanSystemSetting("CHARGEREPLACEDPRODUCT");
        changesPerWeekPricing = getIntSystemSetting("CHANGESPERWEEKPRICING");
       	// Read directly from the server rather than through getBooleanSystemSetting. An exception
       	// here is not passed to the handler and not turned into false; it leaves initialize.
       	checkInvoicedBU
			= AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), 
					"CHECKINVOICEBUSINESSUNIT");
        // Stored through the public setter, so a caller may later replace the value read here.
        setClientInvoicedBasedOn(getIntSystemSetting("CLIENTINVOICEDBASEDON"));
        noRentOnDeliveryStop = getStringSystemSetting("NORENTONDELIEVERYSTOP");
        // Kept once for isRentInAdvanceSubscriptions. The public isHasInvoiceSubscriptions ignores
        // this field and queries again.
        hasInvoiceSubscriptions = AppServer.getInstance().hasInvoiceSubscriptions(
        					session.getCurrentBusinessUnit().getPlant().getCode());
        // Like the other direct getIntSettingValue, getBooleanSettingValue and
        // getStringSettingValue calls in this method, this skips the helper wrapper, so a failure
        // propagates instead of being handled.
        clusterSelection = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"CLUSTERSELECTION");
        creditSqueezeToAR = getBooleanSystemSetting("CREDITSQUEEZETOAR");
        DEBUG_LEVEL = getIntSystemSetting("DEBUG_LEVEL");
        deliveryDaysUS = getBooleanSystemSetting("DELIVERYDAYS_US");
        deleteZeroLines = getIntSystemSetting("ZEROAMOUNTINVOICELINES") == 2;
        directInvoiceHandlingCharges = getIntSystemSetting("DIRECTINVHANDLINGCHARGES");
        fullUseDeliveryNote = getBooleanSystemSetting("FULLUSEDELIVERYNOTE");
        garmentInsuranceBillDay = getIntSystemSetting("GARMENTINSURANCEBILLDAY");
        creditSqueezeType = getStringSystemSetting("CREDITSQUEEZETYPE");
        underUseMethod = getIntSystemSetting("UNDERUSEMETHOD");
        specialChargeDelPerPieceRent =
				AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
						"SPECIALCHARGEDELPIECERENT");
        invoiceInactiveCPLProducts = getIntSystemSetting("INVOICEINACTIVECPLPRODUCT");
        lossForPoolMethod = getIntSystemSetting("LOSSFORPOOLMETHOD");
        invoiceCollapseModels = getBooleanSystemSetting("INVCOLLAPSEMODELS");
        invoiceInsuranceMethod = getIntSystemSetting("INVOICEINSURANCEMETHOD");
        isInvoiceFuturePrice = getBooleanSystemSetting("INVOICEFUTUREPRICE");
        invoicePriceDeterminationMethod = getIntSystemSetting("INVPRICEDETERMMETHOD");
        inAdvancePriceDate = getIntSystemSetting("INADVANCEPRICEDATE");
        isNETPRICEONINVOICE = getBooleanSystemSetting("NETPRICEONINVOICE");
        this.recordPassiveTruckStock = getBooleanSystemSetting("RECORDPASSIVETRUCKSTOCK");
        this.chargeSoilOnDelDate = getBooleanSystemSetting("CHARGESOILWGHTONDELDATE");
        this.fillCluster
			= AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"FILLCLUSTER");
        onlyMinAmountInvoice = getBooleanSystemSetting("ONLYMINAMOUNTINVOICE");
        recOnSiteInventory = getBooleanSystemSetting("RECORDONSITEINVENTORY");
        roundTotalAmntInvoice = getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
        packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
        setPricePerChange = getBooleanSystemSetting("SETPRICEPERCHANGE");
        settlementActive = getBooleanSystemSetting("SETTLEMENTACTIVE");
        sqOnWearerLevel = getBooleanSystemSetting("SQONWEARERLEVEL");
        soilTicketCopySystemSetting = getIntSystemSetting("SOILTICKETCOPY");
        bm4BillOnBDayOnly = getIntSystemSetting("BM4BILLONBDAYONLY");
        splitSoilTickets = getBooleanSystemSetting("SPLITSOILTICKETS");
        // Combines two settings. CHARGEWASHCOGCHG/WEEK must be true and CHANGESWEEKRELATEDTOMAX
        // must be exactly 2. Both settings are read again on the following lines into their own
        // fields.
        ssCogEnabled = getBooleanSystemSetting("CHARGEWASHCOGCHG/WEEK") && getIntSystemSetting("CHANGESWEEKRELATEDTOMAX") == 2;
		ssChargeWashChangesWeek = getBooleanSystemSetting("CHARGEWASHCHG/WEEK");
		changesWeekRelatedToMax = getIntSystemSetting("CHANGESWEEKRELATEDTOMAX");
		ssChargeWashCOGChangesWeek = getBooleanSystemSetting("CHARGEWASHCOGCHG/WEEK");
		settingEmblemsOnSalesNote = getIntSystemSetting("EMBLEMSONSALESNOTE");
        settingInternalBusinessUnit = getIntSystemSetting("INTERNALBUSINESSUNIT");
		washOnWearerLevel = getBooleanSystemSetting("WASHONWEARERLEVEL");
        weightDecimals = getIntSystemSetting("WEIGHTDECIMALSMANUALINPUT");
        // Unlike getStringSystemSetting there is no handler around this read. setWeightUnit can
        // replace the value later.
        weightUnit = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), 
        		"WEIGHTUNIT");
        weeksWarnLossCharge = getIntSystemSetting("WEEKSWARNLOSSCHARGE");
        warnLossPeriod = getIntSystemSetting("WARNLOSSPERIOD");
        taxDefinition = getStringSystemSetting("TAXDEFINITION");
        useLegalNameBillTo = getBooleanSystemSetting("USELEGALNAMEBILLTO");
        useLegalNameDelTo = getBooleanSystemSetting("USELEGALNAMEDELTO");
        useBillToAddress = getIntSystemSetting("USBILLTOADDRESS");
        useTurnoverGroup = getBooleanSystemSetting("USETURNOVERGROUP");
		freeOfChargeInCplPerDate = getBooleanSystemSetting("FREEOFCHARGEINCPLPERDATE");
		delNoteAllowNegative = getBooleanSystemSetting("DELNOTEALLOWNEGATIVE");
		ssSpcChargePerDelNot = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), 
        		"SPECCHARGEPRINTEDNOTE");
		// Integer setting turned into a flag: 2 gives true, and any other value, 0 included, gives
		// false.
		minimumInvoiceAmtPDA = (AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), 
        		"MINIMUMINVOICEAMTPDA") == 2);
		bm2TemporaryStopRentSetting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), 
				"BM2TEMPORARYSTOPRENT");
		isRouteObligated = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), 
				"ROUTEOBLIGATED");
        this.settingStoreTestInvoiceJob
        	= AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), 
        			"STORETESTINVINVOICEJOB");
        settingStoreTestInvoiceJob = false;
        sizeSpecialChargeOptions = AppServer.getInstance().getIntSettingValue(
        		session.getCurrentBusinessUnit().getPlant(),
        		"SIZESPECIALCHARGEOPTIONS");
        // Fixed values, not read from any setting. Callers can change them through
        // setSoldFromTruckStockID and setSoldFromStockID.
        soldFromTruckStockID = 450L;
        soldFromStockID = 50L;
        // The arrays have six slots and the loop fills 1 to 5, so setting names line up with
        // indices. For i = 3 the code reads GARMENTRENTCOLUMNLINE3 into lineNoForColumn[3] and
        // GARMENTRENTCOLUMN3 into descColumn[3].
        lineNoForColumn = new int[6];
        descColumn = new String[6];
		for (int i = 1; i <= 5; i++) { 
			lineNoForColumn[i] = getIntSystemSetting("GARMENTRENTCOLUMNLINE" + i);
			descColumn[i] = getStringSystemSetting("GARMENTRENTCOLUMN" + i);
		}
		// Second read of ZEROAMOUNTINVOICELINES. Worked cases: 3 gives zeroLines false and
		// deleteZeroLines false, 2 gives both true, and 1 or 0 gives zeroLines true only.
		zeroLines = getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3;
		coefficientCalculationSS = getIntSystemSetting("COEFFICIENTCALCULATION");
		insuranceLossWarningSS = getIntSystemSetting("INSURANCELOSSWARNING");
		lossChargeInventoryType = getIntSystemSetting("LOSSCHARGEINVENTORYTYPE");
    }
    public boolean isSsChargeWashCOGChangesWeek() {
		return ssChargeWashCOGChangesWeek;
	}
    /**
     * Queries the server on every call, using the session current at call time. The answer can
     * therefore differ from the captured session field and from the hasInvoiceSubscriptions value
     * stored during initialize.
     */
    public boolean isHasInvoiceSubscriptions() throws ServerArchipelException {
		return AppServer.getInstance().hasInvoiceSubscriptions(
				AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode());
	}
    /**
     * Not cached; each call asks the server again. initialize checks the result for null before
     * comparing it.
     */
    public String getDatabaseCode() {
		return AppServer.getInstance().getDatabaseCode();
	}
	/**
	 * @return the invoicePerActivity
	 */
	public boolean isInvoicePerActivity() {
		return invoicePerActivity;
	}
	/**
	 * @return the rentBasedOnMax
	 */
	public boolean isRentBasedOnMax() {
		return rentBasedOnMax;
	}
	public boolean isAUS() {
		return AUS;
	}
	/**
	 * Reads an integer setting for the plant of the captured session. Any exception goes to
	 * ExceptionHandlerServer with a localized message naming the setting. If the handler returns,
	 * the result is 0, so a caller cannot tell a failed read from a stored 0.
	 */
	public int getIntSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return AppServer.getInstance().getIntSettingValue(
            		session.getCurrentBusinessUnit().getPlant(),
            		settingName);
        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), 
            		res.getString("Error_getting") 
            		+ " " + settingName + " " + res.getString("systemsetting_"), false,
            		true);
        }
        return 0;
    }
	/**
	 * Same pattern for string settings, with null as the fallback, which initialize stores
	 * unchanged. This helper is protected, while the integer and boolean helpers are public.
	 */
	protected String getStringSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), 
            		settingName);
        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), 
            		res.getString("Error_getting") 
            		+ " " + settingName + " " + res.getString("systemsetting_"), false,
            		true);
        }
        return null;
    }
	/**
	 * Same pattern for boolean settings. A failed read gives false, which also replaces any true
	 * field initializer.
	 */
	public boolean getBooleanSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return AppServer.getInstance().getBooleanSettingValue(
            		session.getCurrentBusinessUnit().getPlant(),
            		settingName);
        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), 
            		res.getString("Error_getting") 
            		+ " " + settingName + " " + res.getString("systemsetting_"), false,
            		true);
        }
        return false;
    }
	/**
	 * Speed up the reading on modules. They are read only once and then kept into cache
	 */
	private boolean hasUnderuse = false;
	/**
	 * Kept apart from modulesRead so that later calls skip even the map lookup. The answer also
	 * ends up in modulesRead under UNDERUSE, because it is obtained through hasModule.
	 */
	private boolean underUseModuleRead = false;
	/**
	 * Null until isRentInAdvanceSubscriptions first runs. After that it holds the first result for
	 * the life of the instance.
	 */
	private Boolean rentInAdvanceSubscriptions;
	
	/**
	 * Independent of moduleUnderUse, which initialize reads directly. Both ask about UNDERUSE for
	 * the same plant but are stored apart.
	 */
	public boolean hasUnderUseModule() {
		if (!underUseModuleRead) {
			hasUnderuse = hasModule("UNDERUSE");  
			underUseModuleRead = true;
		}
		return hasUnderuse;
	}
	/**
	 * Looks the name up in modulesRead and asks the server only on a miss, then stores the answer.
	 * Each module name is therefore queried at most once per instance. A false answer is cached
	 * like a true one, since only a missing entry reads back as null.
	 */
	public boolean hasModule(String moduleName) {
		Boolean b = modulesRead.get(moduleName);
		if (b == null) {
			b = AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(), 
					moduleName);
			this.modulesRead.put(moduleName, b);
		}
		return b;
	}
	public boolean isSettlementActive() {
		return settlementActive;
	}
	public boolean isFullUseDeliveryNote() {
		return fullUseDeliveryNote;
	}
	public int getInvoiceInactiveCPLProducts() {
		return invoiceInactiveCPLProducts;
	}
	/**
	 * @return the dEBUG_LEVEL
	 */
	public int getDEBUG_LEVEL() {
		return DEBUG_LEVEL;
	}
	public String getTaxDefinition() {
		return taxDefinition;
	}
	public boolean isZeroLines() {
		return zeroLines;
	}
	public boolean isDeliveryDaysUS() {
		return deliveryDaysUS;
	}
	public boolean isUseLegalNameBillTo() {
		return useLegalNameBillTo;
	}
	public boolean isUseLegalNameDelTo() {
		return useLegalNameDelTo;
	}
	public boolean isOnlyMinAmountInvoice() {
		return onlyMinAmountInvoice;
	}
	public boolean isDeleteZeroLines() {
		return deleteZeroLines;
	}
	public boolean isUseTurnoverGroup() {
		return useTurnoverGroup;
	}
	public boolean isCreditSqueezeToAR() {
		return creditSqueezeToAR;
	}
	public boolean isRecOnSiteInventory() {
		return recOnSiteInventory;
	}
	public boolean isSqOnWearerLevel() {
		return sqOnWearerLevel;
	}
	public int getRoundTotalAmntInvoice() {
		return roundTotalAmntInvoice;
	}
	public boolean isSetPricePerChange() {
		return setPricePerChange;
	}
	public int getWeightDecimals() {
		return weightDecimals;
	}
	public int getWeeksWarnLossCharge() {
		return weeksWarnLossCharge;
	}
	public int getWarnLossPeriod() {
		return warnLossPeriod;
	}
	public boolean isbFinalizeZeroAmount() {
		return bFinalizeZeroAmount;
	}
	public boolean isModuleCUSTOMERAUDITREPORTS() {
		return moduleCUSTOMERAUDITREPORTS;
	}
	/**
	 * The getter name follows the USBILLTOADDRESS setting, not the useBillToAddress field it
	 * returns.
	 */
	public int getUSBillToAddress() {
		return useBillToAddress;
	}
	public boolean isModuleUnderUse() {
		return moduleUnderUse;
	}
	public boolean isModuleWashChangesPerWeek() {
		return moduleWashChangesPerWeek;
	}
	public boolean isModuleCorrectionsInvoicesInAdvance() {
		return moduleCorrectionsInvoicesInAdvance;
	}
	public boolean isModuleVariableServices() {
		return moduleVariableServices;
	}
	public int getAcceptGiroFormat() {
		return acceptGiroFormat;
	}
	public boolean isInvoiceCollapseModels() {
		return invoiceCollapseModels;
	}
	public int getInvoiceInsuranceMethod() {
		return invoiceInsuranceMethod;
	}  
	public boolean isForCompanySTE() {
		return forCompanySTE;
	}
	public boolean isCustomerBNL() {
		return isCustomerBNL;
	}
	public boolean isForCompanyWMU() {
		return forCompanyWMU;
	}
	public boolean isForCompanyARW() {
		return forCompanyARW;
	}
	public boolean isForCompanyLLG() {
		return forCompanyLLG;
	}
	public boolean isForCompanySGS() {
		return forCompanySGS;
	}
	public boolean isForCompanySMG() {
		return forCompanySMG;
	}
	public boolean isForCompanyEUT() {
		return forCompanyEUT;
	}
	public int getInvoicePriceDeterminationMethod() {
		return invoicePriceDeterminationMethod;
	}
	public boolean isSsCogEnabled() {
		return ssCogEnabled;
	}
	public boolean isSsChargeWashChangesWeek() {
		return ssChargeWashChangesWeek;
	}
	public boolean isCheckInvoicedBU() {
		return checkInvoicedBU;
	}
	public boolean isNETPRICEONINVOICE() {
		return isNETPRICEONINVOICE;
	}
	public boolean isModuleBDE() {
		return moduleBDE;
	}
	public boolean isModuleModuleMasterAccountManagement() {
		return moduleMasterAccountManagement;
	}
	public int getUnderUseMethod() {
		return underUseMethod;
	}
	public boolean isInvoiceFuturePrice() {
		return isInvoiceFuturePrice;
	}
	public Logger getLogger() {
		return logger;
	}
	public boolean isFillCluster() {
		return fillCluster;
	}
	public int getClusterSelection() {
		return clusterSelection;
	}
	public boolean hasModuleDirectInvoiceAllServices() {
		return hasModuleDirectInvoiceAllServices;
	}
	/**
	 * Returns the same field as isModulePWBBasis, so both give the PWBBASIS flag read in
	 * initialize.
	 */
	public boolean isModulePWBBASIS() {
		return modulePWBBasis;
	}
	public boolean isModuleFAKT() {
		return moduleFAKT;
	}
	public boolean isModuleExportInvoicesSMG() {
		return moduleExportInvoicesSMG;
	}
	public int getSettingEmblemsOnSalesNote() {
		return settingEmblemsOnSalesNote;
	}
	public boolean isModuleTrade() {
		return moduleTrade;
	}
	public boolean isModulePWBBasis() {
		return modulePWBBasis;
	}
	public boolean isModulePWBRent() {
		return modulePWBRent;
	}
	public boolean isModuleBM2Excess() {
		return moduleBM2Excess;
	}
	public boolean isModuleRELATEDLOANBILLING() {
		return moduleRELATEDLOANBILLING;
	}
	public boolean isModuleHeavySoil() {
		return moduleHeavySoil;
	}
	/**
	 * Reflects the combined flag set in initialize, not the TEXTILECONTROLLING module alone.
	 */
	public boolean isModuleTextileControlling() {
		return moduleTextileControlling;
	}
	public boolean isModuleBUDGETMGMTINVOICING() {
		return moduleBUDGETMGMTINVOICING;
	}
	public boolean isDatabasecodeURM() {
		return databasecodeURM;
	}
	public int getSsSpcChargePerDelNot() {
		return ssSpcChargePerDelNot;
	}
	public boolean isModuleRouteAssistant() {
		return moduleRouteAssistant;
	}
	public boolean isModuleContractPO() {
		return moduleContractPO;
	}
	public boolean isMinimumInvoiceAmtPDA() {
		return minimumInvoiceAmtPDA;
	}
	public int getBm2TemporaryStopRentSetting() {
		return bm2TemporaryStopRentSetting;
	}
	public boolean isRouteObligated() {
		return isRouteObligated;
	}
	/**
	 * @return the lossForPoolMethod
	 */
	public int getLossForPoolMethod() {
		return lossForPoolMethod;
	}
	/**
	 * @return the bm3RentBasedOnRQA
	 */
	public int getBm3RentBasedOnRQA() {
		return bm3RentBasedOnRQA;
	}
	/**
	 * @return the moduleEasyCare
	 */
	public boolean isModuleEasyCare() {
		return moduleEasyCare;
	}
	/**
	 * @return the moduleCustomerInsurancePriceProduct
	 */
	public boolean isModuleCustomerInsurancePriceProduct() {
		return moduleCustomerInsurancePriceProduct;
	}
	/**
	 * @return the moduleFreeCleanChange
	 */
	public boolean isModuleFreeCleanChange() {
		return moduleFreeCleanChange;
	}
	/**
	 * @return the moduleResidualValueHistory
	 */
	public boolean isModuleResidualValueHistory() {
		return moduleResidualValueHistory;
	}
	/**
	 * @return the moduleMinResidualValueAmount
	 */
	public boolean isModuleMinResidualValueAmount() {
		return moduleMinResidualValueAmount;
	}
	/**
	 * @return the settingStoreTestInvoiceJob
	 */
	public boolean isSettingStoreTestInvoiceJob() {
		return settingStoreTestInvoiceJob;
	}
	/**
	 * @return the moduleInvoiceCurrency
	 */
	public boolean isModuleInvoiceCurrency() {
		return moduleInvoiceCurrency;
	}
	/**
	 * @return the moduleBudgetProtection
	 */
	public boolean isModuleBudgetProtection() {
		return moduleBudgetProtection;
	}
	/**
	 * @return the forCompanyHUE
	 */
	public boolean isForCompanyHUE() {
		return forCompanyHUE;
	}
	/**
	 * @return the forCompanyPCO
	 */
	public boolean isForCompanyPCO() {
		return forCompanyPCO;
	}
	/**
	 * @return the splitSoilTickets
	 */
	public boolean isSplitSoilTickets() {
		return splitSoilTickets;
	}
	/**
	 * @return the washOnWearerLevel
	 */
	public boolean isWashOnWearerLevel() {
		return washOnWearerLevel;
	}
	/**
	 * @return the packingNoteObligated
	 */
	public boolean isPackingNoteObligated() {
		return packingNoteObligated;
	}
	/**
	 * @return the moduleDeliveredQtyPerInventory
	 */
	public boolean isModuleDeliveredQtyPerInventory() {
		return moduleDeliveredQtyPerInventory;
	}
	/**
	 * @return the moduleSRCRENT
	 */
	public boolean isModuleSRCRENT() {
		return moduleSRCRENT;
	}
	/**
	 * @return the chargeReplacedProduct
	 */
	public boolean isChargeReplacedProduct() {
		return chargeReplacedProduct;
	}
	/**
	 * @return the chargeReplacement
	 */
	public int getChargeReplacement() {
		return chargeReplacement;
	}
	/**
	 * @return the directInvoiceHandlingCharges
	 */
	public int getDirectInvoiceHandlingCharges() {
		return directInvoiceHandlingCharges;
	}
	/**
	 * @return the garmentInsuranceBillDay
	 */
	public int getGarmentInsuranceBillDay() {
		return garmentInsuranceBillDay;  
	}
	/**
	 * @return the soilTicketCopySystemSetting
	 */
	public int getSoilTicketCopySystemSetting() {
		return soilTicketCopySystemSetting;
	}
	/**
	 * @return the bm4BillOnBDayOnly
	 */
	public int getBm4BillOnBDayOnly() {
		return bm4BillOnBDayOnly;
	}
	/**
	 * True only when BM4BILLONBDAYONLY is exactly 1 and bm is 4. For example, setting 1 with bm 4
	 * gives true, while setting 1 with bm 3, or setting 2 with bm 4, gives false.
	 */
	public boolean isBM4AndSSBm4BillOnBDayOnly(int bm){
		return getBm4BillOnBDayOnly() == 1 && bm == 4;
	}
	
	/**
	 * @return the changesPerWeekPricing
	 */
	public int getChangesPerWeekPricing() {
		return changesPerWeekPricing;
	}
	/**
	 * @return the lineNoForColumn
	 */
	public int[] getLineNoForColumn() {
		// Returns the internal array rather than a copy, so a caller's changes are seen by every
		// later caller of this instance. Index 0 is not filled.
		return lineNoForColumn;
	}
	/**
	 * @return the descColumn
	 */
	public String[] getDescColumn() {
		// Also the internal array. Entries 1 to 5 may be null when getStringSystemSetting fell
		// back.
		return descColumn;
	}
	/**
	 * @return the monthlyStart
	 */
	public static int getMonthlyStart() {
		return MONTHLY_START;
	}
	/**
	 * @return the session
	 */
	public Session getSession() {
		return session;
	}
	/**
	 * @return the res
	 */
	public ABSResourceBundle getRes() {
		return res;
	}
	/**
	 * @return the underUseModuleRead
	 */
	public boolean isUnderUseModuleRead() {
		return underUseModuleRead;
	}
	/**
	 * @return the modulesRead
	 */
	public Map<String, Boolean> getModulesRead() {
		// Hands out the live cache. Entries a caller adds or removes change what hasModule returns
		// afterwards.
		return modulesRead;
	}
	/**
	 * @return the moduleCustomGarmentCharge
	 */
	public boolean isModuleCustomGarmentCharge() {
		return moduleCustomGarmentCharge;
	}
	/**
	 * @return the moduleImageCare
	 */
	public boolean isModuleImageCare() {
		return moduleImageCare;
	}
	/**
	 * @return the specialChargeDelPerPieceRent
	 */
	public boolean isSpecialChargeDelPerPieceRent() {
		return specialChargeDelPerPieceRent;
	}
	/**
	 * @return the moduleChargeSpecialSize
	 */
	public boolean isModuleChargeSpecialSize() {
		return moduleChargeSpecialSize;
	}
	/**
	 * @param hasChargeSpecialSize the moduleChargeSpecialSize to set
	 */
	public void setHasChargeSpecialSize(boolean hasChargeSpecialSize) {
		// Replaces the CHARGESPECIALSIZE flag read in initialize. isModuleChargeSpecialSize
		// returns whatever was set last.
		this.moduleChargeSpecialSize = hasChargeSpecialSize;
	}
	/**
	 * @return the sizeSpecialChargeOptions
	 */
	public int getSizeSpecialChargeOptions() {
		return sizeSpecialChargeOptions;
	}
	/**
	 * @param sizeSpecialChargeOptions the sizeSpecialChargeOptions to set
	 */
	public void setSizeSpecialChargeOptions(int sizeSpecialChargeOptions) {
		this.sizeSpecialChargeOptions = sizeSpecialChargeOptions;
	}
	/**
	 * @return the clientInvoicedBasedOn
	 */
	public int getClientInvoicedBasedOn() {
		return clientInvoicedBasedOn;
	}
	/**
	 * @param clientInvoicedBasedOn the clientInvoicedBasedOn to set
	 */
	public void setClientInvoicedBasedOn(int clientInvoicedBasedOn) {
		this.clientInvoicedBasedOn = clientInvoicedBasedOn;
	}
	/**
	 * @return the settingInternalBusinessUnit
	 */
	public int getSettingInternalBusinessUnit() {
		return settingInternalBusinessUnit;
	}
    /**
	 * @return the recordPassiveTruckStock
	 */
	public boolean isRecordPassiveTruckStock() {
		return recordPassiveTruckStock;
	}
	/**
	 * @param recordPassiveTruckStock the recordPassiveTruckStock to set
	 */
	public void setRecordPassiveTruckStock(boolean recordPassiveTruckStock) {
		this.recordPassiveTruckStock = recordPassiveTruckStock;
	}
	/**
	 * @return the chargeSoilOnDelDate
	 */
	public boolean isChargeSoilOnDelDate() {
		return chargeSoilOnDelDate;
	}
	/**
	 * @param isChargeSoilOnDelDate the chargeSoilOnDelDate to set
	 */
	public void setChargeSoilOnDelDate(boolean isChargeSoilOnDelDate) {
		this.chargeSoilOnDelDate = isChargeSoilOnDelDate;
	} 
	public int getInAdvancePriceDate() {
		return this.inAdvancePriceDate;
	}
	public String getWeightUnit() {
		return weightUnit;
	}
	/**
	 * @param weightUnit the weightUnit to set
	 */
	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}
	/**
	 * @return the creditSqueezeType
	 */ 
	public String getCreditSqueezeType() {
		return creditSqueezeType;
	}
	public String getNoRentOnDeliveryStop(){
		return noRentOnDeliveryStop;
	}
	public int getChangesWeekRelatedToMax() {
		return changesWeekRelatedToMax;
	}
	/**
	 * Works out the answer once and keeps it in rentInAdvanceSubscriptions. Every later call
	 * returns that first answer and ignores its arguments, so the first call must carry the data
	 * the instance is meant to represent.
	 */
	public boolean isRentInAdvanceSubscriptions(ArrayList helperDates, InvoiceHeader previousIH, ArrayList plpcLines, InvoiceHeader invoiceHeader) {
		if (rentInAdvanceSubscriptions != null)
			return rentInAdvanceSubscriptions;
		rentInAdvanceSubscriptions = false;
		// The check applies only when no helper dates were passed and the plant had invoice
		// subscriptions at initialization. Otherwise the method returns false, and false is also
		// what stays cached.
		if ((helperDates == null || helperDates.size() == 0) && hasInvoiceSubscriptions) {
			// This branch needs all of the following: the BDE module, a previous invoice with a
			// next-period start, a current invoice without one, an end date on or after Thursday
			// in ABSUtil's weekday numbering, and start and end dates that compare equal. If they
			// hold, the product scan still runs. If not, and the current invoice has no
			// next-period start, the result is false.
			if (isHasBDE() && previousIH != null && previousIH.getNextPeriodStartDate() != null &&
   					invoiceHeader.getNextPeriodStartDate() == null &&  
   					ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate())  >= ABSUtil.fromJavaToABSDayOfWeek(Calendar.THURSDAY) &&
					ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) == 0) {
				// helperDates is null or empty at this point. Only an empty list gets the
				// end-of-week date of the invoice end date, and the caller sees the addition
				// because it is the same list.
				if (helperDates != null)
					helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
   			} else if (invoiceHeader.getNextPeriodStartDate() == null) {
   				rentInAdvanceSubscriptions = false;
				return rentInAdvanceSubscriptions;
   			}
			// A null or empty line list makes the cached answer false.
			if (plpcLines == null || plpcLines.size() == 0) {
				rentInAdvanceSubscriptions = false;
				return rentInAdvanceSubscriptions;
			}
   			Iterator itBDE = plpcLines.iterator();
   			ProductListPerCustomer plpcBDE = null;
   			// The loop stops at the first line whose product has type of merchandise 1, billing
   			// method 1 and no changes per week. For lines [type 2], [type 1, method 1, not per
   			// week], the second line sets true and the loop guard on the field ends iteration.
   			while (itBDE.hasNext() && !rentInAdvanceSubscriptions) {
   				plpcBDE = (ProductListPerCustomer) itBDE.next();
   				if (plpcBDE.getProduct().getTypeOfMerchandise() == 1 &&
   					plpcBDE.getBillingMethod() == 1 &&
   					!plpcBDE.isChangesPerWeek()) {
   					
   					rentInAdvanceSubscriptions = true;
   				}
   			}
   			return rentInAdvanceSubscriptions;
 		}
		return false;
	}
	/**
	 * Asks the server on every call rather than reading moduleBDE or the modulesRead cache.
	 */
	private boolean isHasBDE() {
		return AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
				"BDE");
	}
	/**
	 * @return the delNoteAllowNegative
	 */
	public boolean isDelNoteAllowNegative() {
		return delNoteAllowNegative;
	}
	/**
	 * @return the freeOfChargeInCplPerDate
	 */
	public boolean isFreeOfChargeInCplPerDate() {
		return freeOfChargeInCplPerDate;
	}
	/**
	 * @return the soldFromStockID
	 */
	public long getSoldFromStockID() {
		return soldFromStockID;
	}
	public void setSoldFromStockID(long soldFromStockID) {
		this.soldFromStockID = soldFromStockID;
	}
	public long getSoldFromTruckStockID() {
		return soldFromTruckStockID;
	}
	/**
	 * @param soldFromTruckStockID the soldFromTruckStockID to set
	 */
	public void setSoldFromTruckStockID(long soldFromTruckStockID) {
		this.soldFromTruckStockID = soldFromTruckStockID;
	}
	/**
	 * @return the coefficientCalculationSS
	 */
	public int getCoefficientCalculationSS() {
		return coefficientCalculationSS;
	}
	/**
	 * @return the insuranceLossWarningSS
	 */
	public int getInsuranceLossWarningSS() {
		return insuranceLossWarningSS;
	}
	/**
	 * @param insuranceLossWarningSS the insuranceLossWarningSS to set
	 */
	public void setInsuranceLossWarningSS(int insuranceLossWarningSS) {
		this.insuranceLossWarningSS = insuranceLossWarningSS;
	}
	/**
	 * @return the moduleAMMCustom
	 */
	public boolean isModuleAMMCustom() {
		return moduleAMMCustom;
	}
	public int getlossChargeInventoryType() {
		return lossChargeInventoryType;
	}
}
