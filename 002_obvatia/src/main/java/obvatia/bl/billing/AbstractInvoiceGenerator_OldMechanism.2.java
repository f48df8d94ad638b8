package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import org.apache.log4j.Logger;

/**
 * Shared state for invoice generation: system settings, module flags, company flags and run
 * counters are held as fields so the generation steps can read them without passing parameters.
 * Most are not set here, so any field without an initializer starts as Java's default (false, 0 or
 * null) until it is assigned.
 */
public class AbstractInvoiceGenerator_OldMechanism implements MethodObject
{
	protected int fillARTransactionDateSysSetting;
	protected boolean noRentOnDeliveryStop = false;
	/**
	 * Defaults to true, so names on bill-to and delivery-to use the legal name unless a setting
	 * turns this off.
	 */
	protected boolean useLegalNameBillTo = true;
	protected boolean useLegalNameDelTo = true;
	protected boolean onlyMinAmountInvoice = false;
	protected boolean deleteZeroLines;
	
	protected boolean useTurnoverGroup;
	protected boolean creditSqueezeToAR = false; 
	protected boolean recOnSiteInventory;
	protected boolean sqOnWearerLevel = false;
	protected int roundTotalAmntInvoice = 0;
	protected boolean setPricePerChange = false;
	/**
	 * Defaults to one decimal place for weights unless a setting overrides it.
	 */
	protected int weightDecimals = 1;
	protected int weeksWarnLossCharge = 0;
	protected int warnLossPeriod = 0;
	protected boolean bFinalizeZeroAmount = false;
	
	// plant dependent parameters
	protected Language plantLanguage; 
	protected Currency plantCurrency;
	protected ArrayList plantInvoiceLineTypes;
	protected boolean exportProteus; 

 	protected boolean hasUnderUse;
 	protected boolean hasModuleWashChangesPerWeek;
 	boolean hasModuleCorrectionsInvoicesInAdvance;
 	protected boolean hasVariableServices;

	protected StatusQuoScheduledProcess sqProcess = null;
	
	protected int acceptGiroFormat;
	protected InvoiceFinalization invoiceFinalization;
	protected boolean invoiceCollapseModels; 
	protected int invoiceInsuranceMethod; 
	// company dependent flags
	protected boolean forCompanySTE;
	protected boolean isCustomerBNL;
	protected boolean forCompanyWMU;
	protected boolean forCompanyARW;
	protected boolean forCompanyLLG;
	protected boolean forCompanySGS;
	protected boolean forCompanySMG;

	protected int invoicePriceDeterminationMethod;
	protected boolean ssCogEnabled = false;
	protected boolean ssChargeWashChangesWeek = false;
	protected boolean checkInvoicedBU;
	
	protected boolean isNETPRICEONINVOICE;
	protected boolean hasBDE;

	// time stamp and memory tracking
		protected boolean DISPLAY_TIME_MEMORY = false;
		protected Timestamp crtTimeStamp; 
		protected long lastMemoryValue;
	
		protected boolean runGarbageCollector = false;	
		/**
		 * These collections start empty rather than null, so they can be added to or iterated over
		 * without a null check.
		 */
		protected ArrayList products = new ArrayList();
		protected ArrayList sizeDefinitions = new ArrayList();
		protected ArrayList finMethods = new ArrayList();
		protected ArrayList productGroups = new ArrayList();
		protected java.util.Hashtable productGroupsPerCustomer = new java.util.Hashtable();
		/**
		 * Starts as null, so the first language checked always counts as a change from the
		 * previous one.
		 */
		private Language previousLanguage=null;
		
		protected boolean hasModuleMasterAccountManagement;
		protected int underUseMethod;
		protected boolean hasInvoiceSubscriptions;
		protected Hashtable suppressTaxesPerStatePerTaxGroup = new Hashtable();
		protected boolean hasRENTBASEDONMAX;	
		protected boolean isInvoiceFuturePrice;
		protected int invoiceInactiveCustomer;
		  
	    /**
	     * The logger is looked up with the runtime class, so log lines from a subclass appear
	     * under the subclass's name and not this one.
	     */
	    protected Logger logger = Logger.getLogger(this.getClass());
	    private boolean fillCluster=false;
	    boolean hasInvoicePerActivity;
	    boolean freeOfChargeInCplPerDate;
	    boolean hasModuleOutScanNoDelivery;
	    boolean isCustomerEUT;
	    private boolean recordPassiveTruckStock;
	    private long soldFromTruckStockID; 
	    private long soldFromStockID;
	    
	    protected boolean hasImageCare = false;
	    /**
	     * Null until filled, so code reading it must check for null first.
	     */
	    protected Hashtable invoiceLineSubtypeDescriptionHS=null;
	    protected int clusterSelection; 
	    /**
	     * Static, so one value is shared by every generator instance in the JVM; setting it on one
	     * instance changes it for all of them.
	     */
	    protected static int settingLogDestination;
	    protected boolean specialChargeDelPerPieceRent;
	    protected boolean doNotProcessInArrearPeriod = false; 
	    protected boolean hasLoadOptimizer=false;
	    
	    protected int inAdvancePriceDate;
	    protected int clientInvoicedBasedOn;
	    protected boolean hasSERVICECOSTS=false;
	    protected boolean hasWeekStatistics;
	    protected boolean hasModuleCUSTOMERAUDITREPORTS;
	    protected boolean directInvoiceAllServices;
	    protected boolean useSQItemFromPreviousWeek;
	    protected boolean hasLossForPool;
	    protected boolean hasModuleDIRECTINVOICEALLSERVICES;
	    protected boolean hasModulePWBBASIS;
	    protected boolean hasModuleFAKT;
	    private boolean hasExportInvoicesSMG;
	    protected boolean hasCappedClientInvoices;
	    protected boolean hasResidentialFlatRate;
	    protected int settingEmblemsOnSalesNote;
	    protected boolean hasTrade;
	    protected boolean settlementActive;
	    protected boolean hasPWBBasis;
	    protected boolean hasPWBRent;
	    protected boolean hasBM2Excess;
	    protected boolean hasRELATEDLOANBILLING;
	    protected boolean hasHeavySoil;
	    protected boolean hasTextileControlling;
	    protected boolean hasBUDGETMGMTINVOICING;
	    protected boolean databasecodeURM;
	    protected int ssSpcChargePerDelNot;
	    protected boolean hasRouteAssistant;
	    protected boolean hasContractPO;
	    protected boolean minimumInvoiceAmtPDA;
	    protected ArrayList contractPOLineList=new ArrayList();
	    
	    protected int bm2TemporaryStopRentSetting; 
	    protected boolean isRouteObligated; 
	    protected int invoiceInactiveCPLProducts;
	    protected int lossForPoolMethod;
	    protected int bm3RentBasedOnRQA; 
	    protected boolean hasEasyCare = false;
	    protected boolean hasCustomerInsurancePriceProduct;
	    protected boolean hasFreeCleanChange;
	    protected boolean hasResidualValueHistory;
	    protected boolean hasMinResidualValueAmount;
	    protected boolean settingStoreTestInvoiceJob;
	    /**
	     * Null until a cost center has been invoiced in this run.
	     */
	    protected CostCenter lastInvoicedCostCenter=null;
	    protected boolean hasInvoiceCurrency;
	    protected int exchangeRateDetermination;
	    protected int exchangeRateDateDetermination;
	    
	    protected boolean hasBudgetProtection;
	    protected boolean hasCustomGarmentCharge;
	    /**
	     * Run counters start at zero and only hold meaningful totals for the current generator
	     * instance.
	     */
	    protected int noOfMissingPrices=0;
	    protected int noOfNotProcessedNotes=0;
	    protected int noOfNotInvoicedActivities=0;
	    protected int noOfNotInvoicedCustomers=0;
	    protected int noOfNotClosedBatches=0;
	    /**
	     * Not initialized here, so it stays null until it is assigned; adding to it before then
	     * throws a NullPointerException.
	     */
	    protected ArrayList invoiceCreated;
	    
	    
	    protected int coefficientCalculationSS=0;
		
	
}
