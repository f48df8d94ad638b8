package obvatia.bl.billing;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDActivityPerInvoice;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineSubType;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDWCPCSpecialCharge;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.dal.customer.IPDCustomerServiceCostsPrice;
import obvatia.dal.customer.IPDCustomerStmtHandlingPrice;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDPlpcFixedWearers;
import obvatia.dal.customer.IPDPlpcServiceCostsPrice;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTemporaryRentStop;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDDeliveredQtyPerInventory;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDSQMatInCirculation;
import obvatia.dal.garment.IPDSQMaxItemInCirculation;
import obvatia.dal.garment.IPDSQSetInCirculation;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.garment.IPDSQWearer;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDTemporaryGarmentRentStop;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.garment.SQProcessHelper;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.plant.IPDPlantStmtHandlingPrice;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientCategory;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dal.pwb.IPDClientRentAdjustment;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.util.ABSResourceBundle;
import java.text.SimpleDateFormat;

/**
 * This class holds the shared state behind invoice generation: the services, the persistence
 * fields, the statuses and the settings. Every field is protected so that subclasses can fill them
 * in and use them. Apart from the constants and the session, nothing here is initialised, so each
 * reference starts out null.
 */
public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

	protected  ABSResourceBundle res;

	/**
	 * This is a compile-time constant, so classes that reference it get the value copied in when
	 * they compile. Changing it needs those classes to be recompiled too.
	 */
	protected final static int
		MONTHLY_START = 100;
	/**
	 * As a static final String, this value is inlined wherever it is used. Classes compiled
	 * against an old value keep that old value until they are rebuilt.
	 */
	protected final static String
		TAX_US = "US";


	/**
	 * These separators are compile-time constants. COMMA carries a trailing space, so the text it
	 * joins already has the gap and no extra SPACE should be added.
	 */
	protected final static String
		TAB = "\t",
		SPACE = " ",
		COMMA = ", ",
		NEWLINE = "\r\n",
		SLASH = "/",
		POINTS = ":",
		LOG_SEPARATOR = ";",
		DASH = "-";
	/**
	 * This is the char form of DASH, for places that need a char instead of a String. Keep the two
	 * values the same.
	 */
	protected final static char DASH_CH = '-';
	/**
	 * These names are written in upper case but are neither static nor final. Each instance can
	 * reassign them, and a change made on one object does not affect the others.
	 */
	protected String
		PROCESSING_FILE_NAME = "GenerateTestInvoices",
		PROCESSING_FILE_NAME_FINALIZATION = "FinalizeInvoices",
		MISSING_PRICE_FILE_NAME = "MissingPrices",
		NOT_PROCESSED_FILE_NAME = "NotProcessedNotes",
		NOT_INVOICED_ACTIVITTIES_FILE_NAME = "NotInvoicedActivities",
		NOT_INVOICED_CUSTOMERS_FILE_NAME = "NotInvoicedCustomers",
		NOT_CLOSED_BATCHES_FILE_NAME = "Batches",
		
		DIRECT_PROCESSING_FILE_NAME = "GenerateDirectInvoices",
		DIRECT_MISSING_PRICE_FILE_NAME = "MissingPricesOnDirectInvoice",
		DIRECT_NOT_PROCESSED_FILE_NAME = "NotProcessedNotesOnDirectInvoice",
		DIRECT_NOT_CLOSED_BATCHES_FILE_NAME = "BatchesNotClosedOnDirectInvoice",
		PROCESSING_FILE_NAME_SALES_NOTE = "GenerateSalesNotesInvoices";
	
	/**
	 * SimpleDateFormat keeps mutable parse state, so one shared instance is not safe to use from
	 * concurrent threads. The pattern writes the day as eight digits, then an underscore, then the
	 * time with a literal 'h', so 14:05 comes out as "14h05".
	 */
	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");


	/**
	 * This field is static and not final, so every instance and every thread reads and writes the
	 * same value. It starts as an empty string until something assigns it.
	 */
	protected static String
		lastLogMask = "";

	/**
	 * The session is captured once, when the object is constructed, from whatever is current at
	 * that moment. An instance later used under a different current session still holds the
	 * original one.
	 */
	protected Session session = AppServer.getCurrentSession();

	protected StockRoomService stockRoomService;
	protected GarmentService garmentService;
	protected BillingService billingService;
	protected HelperService helperService;


	// PD's
	protected Country
		taxableCountry;
	protected IPDARTransaction
		pdARTransaction;
	protected IPDARTransactionType
		pdARTransactionType;
	protected IPDCityCounty
		pdCityCounty;
	protected IPDClient
		pdClient;
	protected IPDClientBillingInfo
		pdClientBillingInfo;
	protected IPDClientInvoiceCategory
		pdClientInvoiceCategory;
	protected IPDClientDeliveryNote
		pdClientDeliveryNote;
	protected IPDClientDeliveryNoteLine
		pdClientDeliveryNoteLine;
	protected IPDPrintQueueResidentialItem
		pdPrintQueueResidential;
	protected IPDClientDeliveryNoteSpecCharge
		pdClientDeliveryNoteSpecCharge;
	protected IPDClientInvoiceCategoryCharge
		pdClientInvoiceCategoryCharge;
	protected IPDClientCategory
		pdClientCategory;
	protected IPDCostCenter
		pdCostCenter;
	protected IPDCountry
		pdCountry;
	protected IPDCustomer
		pdCustomer;
	protected IPDCurrency
		pdCurrency;
	protected IPDCustomerActivities
		pdCustomerActivities;
	protected IPDCustomerBillingComment
		pdCustomerBillingComment;
	protected IPDCustomerBillingInfo
		pdCustomerBillingInfo;
	protected IPDCustomerDeliveryScheme
		pdCustomerDeliveryScheme;
	protected IPDCustomerInsurancePrice
		pdCustomerInsurancePrice;
	protected IPDCustomerPrepCharge
		pdCustomerPrepCharge;
	protected IPDCustomerSpecialCharge
		pdCustomerSpecialCharge;
	protected IPDCostCenterSpecialCharge
		pdCostCenterSpecialCharge;
	protected IPDCustomerStockChargePrice
		pdCustomerStockChargePrice;
	protected IPDCustomerRestockingFeePrice
		pdCustomerRestockingFeePrice;
	protected IPDContactPerson
		pdContactPerson;
	protected IPDClientContactPerson
		pdClientContactPerson;
	protected IPDContractsPerCustomer
		pdContractsPerCustomer;
	protected IPDContractCustomer
		pdContractCustomer;
	protected IPDDeliveredQtyPerInventory
		pdDeliveredQtyPerInventory;
	protected IPDEmblemHistory
		pdEmblemHistory;
	protected IPDFinanceCharge
		pdFinanceCharge;
	protected IPDFinishingMethod
		pdFinishingMethod;
	protected IPDGarmentSalesHistory
		pdGarmentSalesHistory;
	protected IPDPrintQueue
		pdPrintQueue;
	protected IPDInvoiceFrequency
		pdInvoiceFrequency;
	protected IPDInvoiceHeader
		pdInvoiceHeader;
	protected IPDInvoiceLine
		pdInvoiceLine;
	protected IPDInvoiceLineType
		pdInvoiceLineType;
	protected IPDIssueHistory
		pdIssueHistory;
	protected IPDCustomerLockerPrice
		pdCustomerLockerPrice;
	protected IPDMiscellaneousCharge
		pdMiscellaneousCharge;
	protected IPDCustomerLabelLayoutPrice
		pdCustomerLabelLayoutPrice;
	protected IPDLabelLayoutPrice
		pdLabelLayoutPrice;
	protected IPDNonBusinessDay
		pdNonBusinessDay;
	protected IPDOnSiteInventoryAdjustment
		pdOnSiteInventoryAdjustment;
	protected IPDOutOfCirculationHistory
		pdOutOfCirculationHistory;
	protected IPDPackingNote
		pdPackingNote;
	protected IPDPackingNoteLine
		pdPackingNoteLine;
	protected IPDPlant
		pdPlant;
	protected IPDPlantDepartment
		pdPlantDepartment;
	protected IPDPlantInvoiceLineType
		pdPlantInvoiceLineType;
	protected IPDProduct
		pdProduct;
	protected IPDProductFinishingMethod
		pdProductFinishingMethod;
	protected IPDProductGroup
		pdProductGroup;
	protected IPDProductGroupPerCustomer
		pdProductGroupPerCustomer;
	protected IPDProductListPerCustomer
		pdProductListPerCustomer;
	protected IPDRentalQuantityAdjustment
		pdRentalQuantityAdjustment;
	protected IPDRepairHistory
		pdRepairHistory;
	protected IPDRoute
		pdRoute;
	protected IPDRouteControl
		pdRouteControl;
	protected IPDRouteStop
		pdRouteStop;
	protected IPDSizeDefinition
		pdSizeDefinition;
	protected IPDSoilTicket
		pdSoilTicket;
	protected IPDSoilTicketLine
		pdSoilTicketLine;
	protected IPDSpecialCharge
		pdSpecialCharge;
	protected IPDSQItemInCirculation
		pdSQItemInCirculation;
	protected IPDSQMaxItemInCirculation
		pdSQMaxItemInCirculation;
	protected IPDSQSetInCirculation
		pdSQSetInCirculation;
	protected IPDSQWearer
		pdSQWearer;
	protected IPDSQLease
		pdSQLease;
	protected IPDSQStockCharge
		pdSQStockCharge;
	protected IPDSQMatInCirculation
		pdSQMatInCirculation;
	protected IPDStandardDeliveryLine
		pdStandardDeliveryLine;
	protected IPDStandardInventory
		pdStandardInventory;
	protected IPDStates
		pdStates;
	protected IPDStatus
		pdStatus;
	protected IPDStop
		pdStop;
	protected IPDTaxDefinition
		pdTaxDefinition;
	protected IPDTaxGroup
		pdTaxGroup;
	protected IPDTemporaryGarmentRentStop
		pdTemporaryGarmentRentStop;
	protected IPDUnrelatedLoan
		pdUnrelatedLoan;
	protected IPDWearer
		pdWearer;
	protected IPDWearerEmployment
		pdWearerEmployment;
	protected IPDWearerEmploymentLink
		pdWearerEmploymentLink;
	protected IPDWearerInventory
		pdWearerInventory;
	protected IPDWeighingCategoryPerCustomer
		pdWeighingCategoryPerCustomer;
	protected IPDWeighingTicket
		pdWeighingTicket;
	protected IPDWeighingTicketLine
		pdWeighingTicketLine;
	protected IPricesPDHelper
		pdPrices;
	protected IPDUniqueItem
		pdUniqueItem;
	protected IPDDeliveryScan
		pdDeliveryScan;
	protected IPDWorkOrder
		pdWorkOrder;
	protected IPDWorkOrderLine
		pdWorkOrderLine;
	protected IPDPaymentTerms
		pdPaymentTerms;
	protected IPDStatusQuoHeader
		pdStatusQuoHeader;
	protected IPDDeliveryPoint
		pdDeliveryPoint;
	protected IPDPlantProcess
		pdPlantProcess;
	protected IPDDistributionPoint
		pdDistributionPoint;
	protected IPDTemporaryDeliveryStop
		pdTemporaryDeliveryStop;
	protected IPDTemporaryRentStop
		pdTemporaryRentStop;
	protected IPDCostCenterHistInvData
		pdCostCenterHistInvData;
	protected IPDInvoiceCorrectionType
		pdInvoiceCorrectionType;
	protected IPDDeliveryScheme
		pdDeliveryScheme;
	protected IPDPlantInvoiceFrequency
		pdPlantInvoiceFrequency;
	protected IPDDeliveryVariations
		pdDeliveryVariation;
	protected IPDAddress
		pdAddress;
	protected IPDLanguage
		pdLanguage;
	protected IPDUniqueItemNonPool
		pdUniqueItemNonPool;
	protected IPDNonUniqueItem
		pdNonUniqueItem;
	protected IPDUniqueItemFixedInfo
		pdUniqueItemFixedInfo;
	protected IPDPlpcServiceCostsPrice
		pdPLPCServiceCostsPrice;
	protected IPDCustomerServiceCostsPrice
		pdCustomerServiceCostsPrice;
	protected IPDWCPCSpecialCharge
		pdWCPCSpecialCharge;
	protected IPDBusinessUnit
		pdBusinessUnit;
	protected IPDActivityPerInvoice
		pdActivityPerInvoice;
	protected IPDUniqueItemLoss
		pdUniqueItemLoss;
	protected IPDInvoiceLineSubType
		pdInvoiceLineSubType;
	protected IPDDeliveryTerm
		pdDeliveryTerm;
	protected IPDContractPurchaseOrderLine
		pdContractPurchaseOrderLine;
	protected IPDClientRentAdjustment
		pdClientRentAdjustment;
	protected IPDDefaultWearerPrice
		pdDefaultWearerPrice;
	protected IPDCustomerBudgetDefinition
		pdCustomerBudgetDefinition;
	protected IPDAutoSoilQuantity 
		pdAutoSoilQuantity;
	protected IPDStockQuantity 
		pdStockQuantity;
	protected IPDStockRoomLocation 
		pdStockRoomLocation;
	protected IPDWorkOrderStockTransaction
		pdWorkOrderStockTransaction;
	protected IPDStockTransaction
		pdStockTransaction;
	protected IPDSoilBagTag
		pdSoilBagTag;
	protected IPDSeasonType
		pdSeasonType;
	protected IPDBatch
		pdBatch;
	protected IPDInventoryCategoryProduct 
		pdInventoryCategoryProduct;
	protected IPDWeekStatistics 
		pdWeekStatistics;
	protected IPDPurchaseOrderHeader 
		pdPurchaseOrderHeader;
	protected IPDCostCenterGroup
		pdCostCenterGroup;
	protected DeliverySchemeProcedures
		deliverySchemeProcedures;
	protected IPDCustomerDownPayment
		pdCustomerDownPayment;
	protected IPDCustomerDownPaymentInvLine
		pdCustomerDownPaymentInvLine;
	protected IPDPlpcFixedWearers
		pdPlpcFixedWearers;
	protected IPDInvoiceHeaderCurrency
		pdInvoiceHeaderCurrency;
	protected IPDInvoiceLineVariousCurrency
		pdInvoiceLineVariousCurrency;
	protected IPDInvoiceLineCurrency
		pdInvoiceLineCurrency;
	protected IPDCurrencyExchangeRate
		pdCurrencyExchangeRate;
	protected IPDCustomerStmtHandlingPrice
		pdCustomerStmtHandlingPrice;
	protected IPDPlantStmtHandlingPrice
		pdPlantStmtHandlingPrice;
	protected IPDCustomerBudgetProtection
		pdCustomerBudgetProtection;
	protected IPDResidualValueScheme
		pdResidualValueScheme;

	protected SQProcessHelper
		sqProcessHelper;

	// Statuses
	protected Status
		statusInvoice,
		statusFinalInvoice,
		statusWTicket,
		statusPackingNote,
		statusDelNotePackNote,
		statusDelNoteInProgress,
		statusDelNotePrinted,
		statusWNoteInProgress,
		statusWNotePrinted;

	/**
	 * The array references are null until assigned. Reading their length or an element before then
	 * throws an exception.
	 */
	protected InvoiceLineType[]
		invoiceLineTypes;


	protected int[]
		invoiceLineSequences;

	protected TurnoverGroup[]
		turnoverGroups;
	/**
	 * These two groups are separate fields as well as being part of the array. Nothing in this
	 * class guarantees that they are elements of turnoverGroups.
	 */
	protected TurnoverGroup
		tgCreditSqueeze,
		tgRoundInvoiceAmnt;

	protected int[] taxTypes;

	protected ARTransactionType
		invARTransactionType;

	/**
	 * This is an instance field, not a constant, and it defaults to 0. Each object can carry its
	 * own level.
	 */
	protected int DEBUG_LEVEL = 0;
	protected String taxDefinition;
	/**
	 * When these are never set, the booleans default to false and creditSqueezeType defaults to 0.
	 * A value of 0 cannot be told apart from "not configured".
	 */
	protected boolean zeroLines;
	protected boolean deliveryDaysUS;
	protected int creditSqueezeType;

}
