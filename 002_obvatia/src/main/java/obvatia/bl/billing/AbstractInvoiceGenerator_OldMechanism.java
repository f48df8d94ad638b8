/*
 * Holds the shared groundwork for invoice generation. A @PostConstruct step reads plant system
 * settings, module flags and database-code flags into fields. initializeGeneralData then loads the
 * plant language and currency, the plant's invoice line types indexed by type number, and the note
 * and invoice statuses; on request it also loads turnover groups, tax types and the AR transaction
 * type. The helpers build invoice headers, resolve tax groups, turn delivery and stock lines into
 * priced product-list entries, convert invoices into extra currencies and write time-stamped logs.
 * Master-data caches are cleared by actionsAfterSwitchingCustomer when the customer language
 * changes.
 */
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
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import org.apache.log4j.Logger;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import javax.annotation.PostConstruct;
import org.apache.log4j.Level;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SeasonWeek;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.bl.product.PackContents;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.Iterator;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.util.SelectionCriteria;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.scan.RepairHistory;

public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

	/**
	 * Bundle of localized texts, loaded in initialize for the session's language. It must be set
	 * before any system setting is read, because the getXxxSystemSetting helpers build their error
	 * messages from it.
	 */
	protected  ABSResourceBundle res;

	/**
	 * createInvoiceHeader treats invoice frequency IDs below 100 as week based and the rest as
	 * month based; this constant holds that same boundary value.
	 */
	protected final static int
		MONTHLY_START = 100;
	protected final static String
		TAX_US = "US";


	/**
	 * Pieces for building log and message lines. NEWLINE is the CR LF pair, the same line ending
	 * that addToLogForInvoiceJob writes after each FileWriter line.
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
	protected final static char DASH_CH = '-';
	/**
	 * Base names for the log files. These are instance fields, not constants.
	 * createLogFileForInvoice appends the session object ID to PROCESSING_FILE_NAME,
	 * MISSING_PRICE_FILE_NAME and NOT_PROCESSED_FILE_NAME, and passes the bare name along as the
	 * sub file name.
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
	 * Log mask pattern with minute resolution, for example "_14h07" after the day part. Two log
	 * files requested within the same minute would get equal masks, so createLogFile and
	 * createLogFileForInvoice move a repeated mask forward by whole minutes.
	 */
	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");


	/**
	 * Most recent mask handed out by createLogFile or createLogFileForInvoice. It is static, so
	 * every generator instance in the JVM draws from one strictly increasing sequence of masks. It
	 * is read and written only under the class lock.
	 */
	protected static String
		lastLogMask = "";

	/**
	 * Session captured when the object is created. Every plant lookup in this class goes through
	 * session.getCurrentBusinessUnit().getPlant(), so the generator works for the business unit
	 * that was current at construction.
	 */
	protected Session session = AppServer.getCurrentSession();

    // internal DLs and session parameters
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
    // Data Access Layer interface objects
    protected IPDCustomerActivities pdCustomerActivities;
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
	/**
	 * Price and discount finder, assigned in initializeDelegates. getDummyPLPC,
	 * getDummyPLPCfromCDN and getDummyPLPCsForInsurance call it, so initializeDelegates must run
	 * before them.
	 */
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
	/**
	 * Assigned as a bean in initializeDelegates. shouldBillRentFromSDL calls the static
	 * isDeliverySchemeActive instead of going through this field.
	 */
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

	/**
	 * Assigned as a bean in initializeDelegates together with pdPrices.
	 */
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
	 * Plant invoice line types, indexed by the line type's type number (1 to 34, slot 0 unused).
	 * retrievePlantInvoiceLineTypes fills the array. A null slot means the plant has not defined
	 * that type, and isInvoiceLineTypeDefined tests exactly that.
	 */
	protected InvoiceLineType[]
		invoiceLineTypes;


	/**
	 * Plant sequence number per invoice line type, indexed like invoiceLineTypes. Slots for
	 * undefined types hold 0.
	 */
	protected int[]
		invoiceLineSequences;

	/**
	 * Turnover group per invoice line type, indexed by the line type's database ID, not by its
	 * type number. initializeGeneralData sizes it to the number of line types plus one.
	 */
	protected TurnoverGroup[]
		turnoverGroups;
	/**
	 * Needed only when USETURNOVERGROUP is on. tgCreditSqueeze is required when credit squeeze
	 * goes to AR, and tgRoundInvoiceAmnt when total invoice rounding is active.
	 * initializeGeneralData throws when a required group is missing.
	 */
	protected TurnoverGroup
		tgCreditSqueeze,
		tgRoundInvoiceAmnt;

	/**
	 * Tax type per invoice line type, indexed by line type ID like turnoverGroups. Entries stay 0
	 * for IDs that have no line type.
	 */
	protected int[] taxTypes;

	/**
	 * AR transaction type looked up with the key pair "D", 1 in initializeGeneralData when
	 * additional data is requested.
	 */
	protected ARTransactionType
		invARTransactionType;

	/**
	 * Threshold for showDebugMessage: a message is written only when its level is at most this
	 * value. logSystemSettingsAndModules, logStatusIDs and logCustomerInformation return at once
	 * when it is 0.
	 */
	protected int DEBUG_LEVEL = 0;
	/**
	 * Value of TAXDEFINITION. "US" switches getTaxGroupPerInvoiceLineType and
	 * getApplicableTaxGroup to country tax groups and skips customer-specific taxes;
	 * createInvoiceHeader then also attaches US tax authorities.
	 */
	protected String taxDefinition;
	/**
	 * Derived in initialize from ZEROAMOUNTINVOICELINES: false only when the setting is 3. See
	 * deleteZeroLines for the other values.
	 */
	protected boolean zeroLines;
	protected boolean deliveryDaysUS;
	protected int creditSqueezeType;


	/**
	 * Copy of FILLARTRANSACTIONDATE. Any value above 0 makes computeArTransactionDate prefer the
	 * invoice end date (or next period start) over the invoice date.
	 */
	protected int fillARTransactionDateSysSetting;

	/**
	 * Initial values on these settings fields are overwritten in initialize. A failed read leaves
	 * false there, not these defaults, because getBooleanSystemSetting returns false on error.
	 */
	protected boolean noRentOnDeliveryStop = false;

	protected boolean useLegalNameBillTo = true;

	protected boolean useLegalNameDelTo = true;

	protected boolean onlyMinAmountInvoice = false;

	/**
	 * True only when ZEROAMOUNTINVOICELINES is 2. Together with zeroLines: 2 gives (true, true), 3
	 * gives (false, false), and 0 or 1 give (true, false).
	 */
	protected boolean deleteZeroLines;

	protected boolean useTurnoverGroup;

	protected boolean creditSqueezeToAR = false; 

	protected boolean recOnSiteInventory;

	protected boolean sqOnWearerLevel = false;

	/**
	 * Value of ROUNDTOTALINVOICEAMNT. A value above 0 together with useTurnoverGroup requires the
	 * plant's round-amount turnover group in initializeGeneralData.
	 */
	protected int roundTotalAmntInvoice = 0;

	protected boolean setPricePerChange = false;

	/**
	 * Overwritten from WEIGHTDECIMALSMANUALINPUT in initialize. A failed read yields 0, not this
	 * default of 1, because getIntSystemSetting returns 0 on error.
	 */
	protected int weightDecimals = 1;

	protected int weeksWarnLossCharge = 0;

	protected int warnLossPeriod = 0;

	/**
	 * Value of FINALIZEZEROAMTINVOICES, read in initialize.
	 */
	protected boolean bFinalizeZeroAmount = false;

	// plant dependent parameters
	protected Language plantLanguage; 

	/**
	 * Default currency of the plant's country, set by initializeGeneralData after the country is
	 * loaded.
	 */
	protected Currency plantCurrency;

	protected ArrayList plantInvoiceLineTypes;

	protected boolean exportProteus; 

 	/**
 	 * Set from the UNDERUSE module in initialize. prepareDeliveryNoteLines queries it again
 	 * through hasUnderUseModule, and the value is passed to ProductListPerCustomer.shouldInvoice.
 	 * createOrUpdateInvoiceHeaderCurrencyWithLines also reads it for under-use totals.
 	 */
 	protected boolean hasUnderUse;

 	protected boolean hasModuleWashChangesPerWeek;

 	boolean hasModuleCorrectionsInvoicesInAdvance;

 	protected boolean hasVariableServices;

	protected StatusQuoScheduledProcess sqProcess = null;

	/**
	 * ACCEPTGIROFORMAT value. Any nonzero value makes initialize fetch the InvoiceFinalization
	 * bean; with 0, invoiceFinalization stays null.
	 */
	protected int acceptGiroFormat;

	/**
	 * Only set when acceptGiroFormat is nonzero; otherwise null.
	 */
	protected InvoiceFinalization invoiceFinalization;

	protected boolean invoiceCollapseModels; 

	/**
	 * INVOICEINSURANCEMETHOD value. initialize replaces 0, which also results from a failed read,
	 * with 1.
	 */
	protected int invoiceInsuranceMethod; 

	// company dependent flags
	protected boolean forCompanySTE;

	/**
	 * The company flags around here are true only when AppServer's database code equals the
	 * literal that initialize compares against. The comparison is exact and case-sensitive, and
	 * any failure leaves the flag false.
	 */
	protected boolean isCustomerBNL;

	protected boolean forCompanyWMU;

	protected boolean forCompanyARW;

	protected boolean forCompanyLLG;

	protected boolean forCompanySGS;

	protected boolean forCompanySMG;

	/**
	 * INVPRICEDETERMMETHOD value, read in initialize and not used by the helpers in this class.
	 */
	protected int invoicePriceDeterminationMethod;

	/**
	 * True only when CHARGEWASHCOGCHG/WEEK is on and CHANGESWEEKRELATEDTOMAX equals 2. It is
	 * passed to ProductListPerCustomer.shouldInvoice for wash lines.
	 */
	protected boolean ssCogEnabled = false;

	protected boolean ssChargeWashChangesWeek = false;

	/**
	 * CHECKINVOICEBUSINESSUNIT value. Unlike most flags here, a failed read sets it to true rather
	 * than false.
	 */
	protected boolean checkInvoicedBU;

	/**
	 * NETPRICEONINVOICE value. includeDiscountInPrice returns false whenever it is off.
	 */
	protected boolean isNETPRICEONINVOICE;

	protected boolean hasBDE;

	// time stamp and memory tracking
		protected boolean DISPLAY_TIME_MEMORY = false;

		/**
		 * Time of the last displayTimeAndMemory call.
		 */
		protected Timestamp crtTimeStamp; 

		/**
		 * Used-memory value from the previous displayTimeAndMemory call, the base for its DELTA.
		 * It starts at 0, so the first delta equals the full used memory.
		 */
		protected long lastMemoryValue;

		protected boolean runGarbageCollector = false;	

		/**
		 * products, sizeDefinitions, finMethods and productGroups cache loaded master data.
		 * Lookups use indexOf, so they rely on the element classes' equals. emptyBasicInfoLists
		 * clears them when the customer language changes, because the cached objects carry
		 * language-specific descriptions.
		 */
		protected ArrayList products = new ArrayList();

		protected ArrayList sizeDefinitions = new ArrayList();

		protected ArrayList finMethods = new ArrayList();

		protected ArrayList productGroups = new ArrayList();

  //fill product group description
  protected Hashtable productGroupsPerCustomer = new Hashtable();

		/**
		 * Language of the customer handled before the current one. actionsAfterSwitchingCustomer
		 * compares against it to decide whether the language-dependent caches must be emptied.
		 */
		private Language previousLanguage=null;

		protected boolean hasModuleMasterAccountManagement;

		protected int underUseMethod;

		protected boolean hasInvoiceSubscriptions;

		/**
		 * Tax groups to suppress, keyed by States and filled by loadStatesTaxGroup. Neither
		 * customer switching nor language switching clears it.
		 */
		protected Hashtable suppressTaxesPerStatePerTaxGroup = new Hashtable();

		protected boolean hasRENTBASEDONMAX;	

		protected boolean isInvoiceFuturePrice;

		protected int invoiceInactiveCustomer;

	    /**
	     * Logger named after the runtime class. initialize forces its level to INFO, so addToLog
	     * also writes each message there.
	     */
	    protected Logger logger = Logger.getLogger(this.getClass());

	    /**
	     * FILLCLUSTER value. When on and no cluster is passed in, the invoice header builders take
	     * the cluster from the customer or debtor.
	     */
	    private boolean fillCluster=false;

	    boolean hasInvoicePerActivity;

	    boolean freeOfChargeInCplPerDate;

	    boolean hasModuleOutScanNoDelivery;

	    boolean isCustomerEUT;

	    /**
	     * RECORDPASSIVETRUCKSTOCK value. Only when it is on does
	     * createStockTransactionsForSalesNotes look up a truck location and decrease truck stock.
	     */
	    private boolean recordPassiveTruckStock;

	    /**
	     * Fixed to 450 in initialize. It is passed as the stock room argument for driver sales or
	     * when a truck location was found.
	     */
	    private long soldFromTruckStockID; 

	    /**
	     * Fixed to 50 in initialize. It is used for sales notes that are not driver sales and have
	     * no truck location.
	     */
	    private long soldFromStockID;

  // ------------------------------------------------------------
  protected boolean hasImageCare = false;

	    /**
	     * Lazily loaded map from invoice line subtype number (as a String) to InvoiceLineSubType.
	     * After a failed load it stays null, so the next call tries again.
	     */
	    protected Hashtable invoiceLineSubtypeDescriptionHS=null;

	    /**
	     * CLUSTERSELECTION value: 1 takes the customer's invoice cluster in createInvoiceHeader,
	     * anything else the debtor's. createClientInvoiceHeader ignores it and always uses the
	     * debtor's.
	     */
	    protected int clusterSelection; 

    /**
     * Static, so the last instance to run initialize sets the log destination for all instances in
     * the JVM.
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

	    /**
	     * SPECCHARGEPRINTEDNOTE value. With 0, getDistinctDeliveryDatesNoCorrTickets collects one
	     * DTOPackingNote per note; otherwise it collects plain dates, so several notes on one day
	     * count once.
	     */
	    protected int ssSpcChargePerDelNot;

	    protected boolean hasRouteAssistant;

	    protected boolean hasContractPO;

	    protected boolean minimumInvoiceAmtPDA;

	    /**
	     * Cache for loadContractPOLineFromList. Nothing in this class clears it.
	     */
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
	     * Reset to null by actionsAfterSwitchingCustomer for each new customer.
	     */
	    protected CostCenter lastInvoicedCostCenter=null;

	    protected boolean hasInvoiceCurrency;

	    /**
	     * EXCHANGERATEDETERMINATION value: 0 takes the Currency object's own rate when currency
	     * rows are created, anything else looks the rate up for a date.
	     */
	    protected int exchangeRateDetermination;

	    /**
	     * EXCHRATEDATEDETERMINATION value: 0 uses the invoice date as the exchange rate date,
	     * anything else the day before.
	     */
	    protected int exchangeRateDateDetermination;

	    protected boolean hasBudgetProtection;

	    protected boolean hasCustomGarmentCharge;

	    /**
	     * Counters for the missing-price, not-processed, not-invoiced and not-closed logs. They
	     * start at 0 and are not updated in this class.
	     */
	    protected int noOfMissingPrices=0;

	    protected int noOfNotProcessedNotes=0;

	    protected int noOfNotInvoicedActivities=0;

	    protected int noOfNotInvoicedCustomers=0;

	    protected int noOfNotClosedBatches=0;

	    protected ArrayList invoiceCreated;

  // 0: the weekly price is turned into a rounded monthly price; any other value keeps the weekly price
  protected int coefficientCalculationSS = 0;


    @PostConstruct
    private void initialize() throws ServerArchipelException {
        // Must come first: getIntSystemSetting and its siblings call res.getString while reporting
        // a failed read, and would fail themselves without the bundle.
        res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage()
            .getCode()));

        // Read right after the bundle so that any debug output during setup already respects the
        // level.
        DEBUG_LEVEL = getIntSystemSetting("DEBUG_LEVEL");

        // get system settings

        /* read TAXDEFINITION */
        taxDefinition = getStringSystemSetting("TAXDEFINITION");

        /* ZEROAMOUNTINVOICELINES */
        zeroLines = (getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3);

        // Each getXxxSystemSetting call reports a failure through ExceptionHandlerServer and
        // returns false, 0 or null. A missing setting therefore looks the same as one set to that
        // value.
        bFinalizeZeroAmount = getBooleanSystemSetting("FINALIZEZEROAMTINVOICES");
        /* read DELIVERYDAYS_US */
        deliveryDaysUS = getBooleanSystemSetting("DELIVERYDAYS_US");

        /* SQONWEARERLEVEL */
        sqOnWearerLevel = getBooleanSystemSetting("SQONWEARERLEVEL");

        /* USELEGALNAMEBILLTO */
        useLegalNameBillTo = getBooleanSystemSetting("USELEGALNAMEBILLTO");

        /* USELEGALNAMEDELTO */
        useLegalNameDelTo = getBooleanSystemSetting("USELEGALNAMEDELTO");

        /* CREDITSQUEEZETYPE */
        creditSqueezeType = getIntSystemSetting("CREDITSQUEEZETYPE");

        /* FILLARTRANSACTIONDATE */
        fillARTransactionDateSysSetting = getIntSystemSetting("FILLARTRANSACTIONDATE");

        /* CREDITSQUEEZETOAR */
        creditSqueezeToAR = getBooleanSystemSetting("CREDITSQUEEZETOAR");

        /* NORENTONDELIEVERYSTOP */
        noRentOnDeliveryStop = getBooleanSystemSetting("NORENTONDELIEVERYSTOP");

        /* ONLYMINAMOUNTINVOICE */
        onlyMinAmountInvoice = getBooleanSystemSetting("ONLYMINAMOUNTINVOICE");
        /* RECORDONSITEINVENTORY */
        recOnSiteInventory = getBooleanSystemSetting("RECORDONSITEINVENTORY");
        // Reads the same setting as zeroLines a second time. Only the value 2 turns on deletion of
        // zero-amount lines.
        deleteZeroLines = (getIntSystemSetting("ZEROAMOUNTINVOICELINES") == 2);

        useTurnoverGroup = getBooleanSystemSetting("USETURNOVERGROUP");
        roundTotalAmntInvoice = getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
        setPricePerChange = getBooleanSystemSetting("SETPRICEPERCHANGE");
        weightDecimals = getIntSystemSetting("WEIGHTDECIMALSMANUALINPUT");
        invoiceCollapseModels = getBooleanSystemSetting("INVCOLLAPSEMODELS");
        invoiceInsuranceMethod = getIntSystemSetting("INVOICEINSURANCEMETHOD");
        isInvoiceFuturePrice = getBooleanSystemSetting("INVOICEFUTUREPRICE");
        invoiceInactiveCustomer = getIntSystemSetting("INVOICEINACTIVECUSTOMER");
        inAdvancePriceDate = getIntSystemSetting("INADVANCEPRICEDATE");
        clientInvoicedBasedOn = getIntSystemSetting("CLIENTINVOICEDBASEDON");
        settingEmblemsOnSalesNote = getIntSystemSetting("EMBLEMSONSALESNOTE");
        bm3RentBasedOnRQA = getIntSystemSetting("BM3RENTBASEDONRQA");

        // an unset insurance method falls back to method 1
        if (invoiceInsuranceMethod == 0) {
            // A stored 0 and a failed read both end up here and become method 1.
            invoiceInsuranceMethod = 1;
        }

        weeksWarnLossCharge = getIntSystemSetting("WEEKSWARNLOSSCHARGE");
        warnLossPeriod = getIntSystemSetting("WARNLOSSPERIOD");

        invoicePriceDeterminationMethod = getIntSystemSetting("INVPRICEDETERMMETHOD");
        underUseMethod = getIntSystemSetting("UNDERUSEMETHOD");

        invoiceInactiveCPLProducts = getIntSystemSetting("INVOICEINACTIVECPLPRODUCT");

        lossForPoolMethod = getIntSystemSetting("LOSSFORPOOLMETHOD");

        // Feeds transformInMonthlyPriceOnlyWhenMonthlyPriceIsShownInsteadOfWeekly: 0 converts
        // weekly prices to rounded monthly prices, any other value leaves them weekly.
        coefficientCalculationSS = getIntSystemSetting("COEFFICIENTCALCULATION");

        try {
            // Read directly from AppServer rather than through getBooleanSystemSetting, so that a
            // failure can default to true.
            checkInvoicedBU = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "CHECKINVOICEBUSINESSUNIT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error _getting") + " " +                                    // NOI18N
                    "CHECKINVOICEBUSINESSUNIT" + " " + res.getString("systemsetting_"), false, true); // NOI18N               
            checkInvoicedBU = true;// in case of error
        }

        isNETPRICEONINVOICE = getBooleanSystemSetting("NETPRICEONINVOICE");

        // Overwrites the static destination used by every instance's log file helpers.
        settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());

        try {
            // Module checks follow one pattern: true only if the plant has the module, and false
            // on any exception, mostly without logging.
            hasUnderUse = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE") ? true : false);
        } catch (Exception ex) {
            hasUnderUse = false;
        }

        try {
            hasModuleWashChangesPerWeek = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "WASHCHANGESPERWEEK") ? true : false);
        } catch (Exception ex) {
            hasModuleWashChangesPerWeek = false;
        }

        try {
            hasModuleMasterAccountManagement = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "MASTERACCOUNTMANAGEMENT") ? true : false);
        } catch (Exception ex) {
            hasModuleMasterAccountManagement = false;
        }

        try {
            hasModuleCorrectionsInvoicesInAdvance = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "CORRECTIONSINVOICESINADVANCE") ? true : false);
        } catch (Exception ex) {
            hasModuleCorrectionsInvoicesInAdvance = false;
        }

        try {
            hasVariableServices = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "VARIABLESERVICES") ? true : false);
        } catch (Exception ex) {
            hasVariableServices = false;
        }

        try {
            exportProteus = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "EXPORTPROTEUS") ? true : false);
        } catch (Exception ex) {
            exportProteus = false;
        }

        // Fetched unconditionally, unlike invoiceFinalization below.
        sqProcess = Main.getBean(StatusQuoScheduledProcess.class);

        acceptGiroFormat = 0;
        try {
            acceptGiroFormat = getIntSystemSetting("ACCEPTGIROFORMAT");
        } catch (Exception e) {
            acceptGiroFormat = 0;
        }
        // invoiceFinalization stays null unless the giro format setting is nonzero.
        if (acceptGiroFormat != 0) {
            invoiceFinalization = Main.getBean(InvoiceFinalization.class);
        }

        forCompanySTE = false;
        try {
            // Each company flag asks AppServer for the database code again. A null code leaves the
            // flag false, and so does any exception.
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("STE")) {
                forCompanySTE = true;
            }
        } catch (Exception e) {
            forCompanySTE = false;
        }

        isCustomerBNL = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("BNL")) {
                isCustomerBNL = true;
            }
        } catch (Exception e) {
            isCustomerBNL = false;
        }

        forCompanyWMU = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("WMU")) {
                forCompanyWMU = true;
            }
        } catch (Exception e) {
            forCompanyWMU = false;
        }

        forCompanyARW = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("ARW")) {
                forCompanyARW = true;
            }
        } catch (Exception e) {
            forCompanyARW = false;
        }

        forCompanyLLG = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("LLG")) {
                forCompanyLLG = true;
            }
        } catch (Exception e) {
            forCompanyLLG = false;
        }

        forCompanySGS = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("SGS")) {
                forCompanySGS = true;
            }
        } catch (Exception e) {
            forCompanySGS = false;
        }

        forCompanySMG = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("SMG")) {
                forCompanySMG = true;
            }
        } catch (Exception e) {
            forCompanySMG = false;
        }

        // Plant of the current business unit, reused for the settings read below.
        Plant plant = session.getCurrentBusinessUnit().getPlant();
        try {
            // Both settings must hold. On an exception the flag keeps its field default of false
            // and the error is logged only.
            ssCogEnabled = (AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCOGCHG/WEEK")
                && AppServer.getInstance().getIntSettingValue(plant, "CHANGESWEEKRELATEDTOMAX") == 2);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        }

        try {
            ssChargeWashChangesWeek = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCHG/WEEK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        }

        try {
            hasBDE = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BDE") ? true : false);
        } catch (Exception ex) {
            hasBDE = false;
        }

        try {
            hasInvoiceSubscriptions = AppServer.getInstance().hasInvoiceSubscriptions(session.getCurrentBusinessUnit().getPlant().getCode());
        } catch (Exception ex) {
            hasInvoiceSubscriptions = false;
        }

        try {
            hasRENTBASEDONMAX = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONMAX");
        } catch (Exception ex) {
            hasRENTBASEDONMAX = false;
        }

        try {
            fillCluster = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "FILLCLUSTER");
        } catch (Exception eFillCluster) {
            fillCluster = false;
            ExceptionHandlerServer.handleWithLogOnly(eFillCluster, "Error finding SystemSetting fillCluster");
        }

        // Set to false first so that a failed read, which is reported but not rethrown, leaves it
        // off.
        recordPassiveTruckStock = false;
        try {
            recordPassiveTruckStock = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(),
                "RECORDPASSIVETRUCKSTOCK");

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        // Fixed stock room values for createStockTransactionsForSalesNotes, set here and not read
        // from settings.
        soldFromTruckStockID = 450L;
        soldFromStockID = 50L;
        try {
            // The next few flags also report their failures through ExceptionHandlerServer.handle
            // before falling back to false or 0.
            hasImageCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "IMAGECARE");
        } catch (Exception e) {
            hasImageCare = false;
            ExceptionHandlerServer.handle(e);
        }

        try {
            hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception e) {
            hasEasyCare = false;
            ExceptionHandlerServer.handle(e);
        }
        try {
            hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "CUSTOMERINSURANCEPRICEPRODUCT");
        } catch (Exception e) {
            hasCustomerInsurancePriceProduct = false;
            ExceptionHandlerServer.handle(e);
        }
        try {
            // A failed read leaves 0, which makes createInvoiceHeader use the debtor's invoice
            // cluster.
            clusterSelection = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CLUSTERSELECTION");
        } catch (Exception e) {
            clusterSelection = 0;
            ExceptionHandlerServer.handle(e);
        }
        try {
            specialChargeDelPerPieceRent = AppServer.getInstance()
                    .getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SPECIALCHARGEDELPIECERENT");
        } catch (Exception e) {
            specialChargeDelPerPieceRent = false;
            ExceptionHandlerServer.handle(e);
        }
        try {
            hasLoadOptimizer = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "LOADOPTIMIZER");
        } catch (Exception e) {
            hasLoadOptimizer = false;
            ExceptionHandlerServer.handle(e);
        }

        try {
            hasSERVICECOSTS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "SERVICECOSTS");
        } catch (Exception ex) {
            hasSERVICECOSTS = false;
        }

        try {
            hasWeekStatistics = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "WEEKSTATISTICS");
        } catch (Exception ex) {
            hasWeekStatistics = false;
        }

        try {
            hasModuleCUSTOMERAUDITREPORTS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "CUSTOMERAUDITREPORTS");
        } catch (Exception e) {
            hasModuleCUSTOMERAUDITREPORTS = false;
        }

        try {
            hasModuleFAKT = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FAKT");
        } catch (Exception e) {
            hasModuleFAKT = false;
        }

        try {
            hasModuleDIRECTINVOICEALLSERVICES = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "DIRECTINVOICEALLSERVICES");
        } catch (Exception e) {
            hasModuleDIRECTINVOICEALLSERVICES = false;
        }

        try {
            hasModulePWBBASIS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        } catch (Exception e) {
            hasModulePWBBASIS = false;
        }
        // Set to false first, and set to false again on failure with a log entry.
        hasExportInvoicesSMG = false;
        try {
            hasExportInvoicesSMG = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "EXPORTINVOICESSMG");
        } catch (Exception ex) {
            hasExportInvoicesSMG = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check EXPORTINVOICESSMG module!");
        }

        try {
            hasCappedClientInvoices = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
        } catch (Exception e) {
            hasCappedClientInvoices = false;
        }
        /*  CLIENTCEILINGAMOUNT */
        try {
            // The field is named after flat rates, but it holds the CLIENTCEILINGAMOUNT module
            // flag.
            hasResidentialFlatRate = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
        } catch (Exception e) {
            hasResidentialFlatRate = false;
        }
        // Read through the helper, so a failure is reported and yields false.
        settlementActive = getBooleanSystemSetting("SETTLEMENTACTIVE");

        try {
            hasTrade = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "TRADE");
        } catch (Exception ex) {
            hasTrade = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check TRADE module!");
        }
        try {
            hasTextileControlling = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "TEXTILECONTROLLING");
        } catch (Exception ex) {
            hasTextileControlling = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check TEXTILECONTROLLING module!");
        }
        try {
            hasBUDGETMGMTINVOICING = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "BUDGETMGMTINVOICING");
        } catch (Exception ex) {
            hasBUDGETMGMTINVOICING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check BUDGETMGMTINVOICING module!");
        }
        // Must follow both module reads: having BUDGETMGMTINVOICING turns hasTextileControlling on
        // even without the TEXTILECONTROLLING module.
        hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;

        try {
            // Asks for the same PWBBASIS module as hasModulePWBBASIS above, so the two agree
            // unless one of the lookups throws.
            hasPWBBasis = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "PWBBASIS");
        } catch (Exception ex) {
            hasPWBBasis = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            hasPWBRent = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "PWBRENT");
        } catch (Exception ex) {
            hasPWBRent = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBRent module!");
        }
        try {
            hasBM2Excess = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "BM2EXCESS");
        } catch (Exception ex) {
            hasBM2Excess = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            hasRELATEDLOANBILLING = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "RELATEDLOANBILLING");
        } catch (Exception ex) {
            hasRELATEDLOANBILLING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            hasHeavySoil = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "HEAVYSOIL");
        } catch (Exception ex) {
            hasHeavySoil = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            // Calling equals on the literal keeps a null database code from throwing; the result
            // is simply false.
            databasecodeURM = "URM".equals(AppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            databasecodeURM = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check database code!");
        }
        try {
            ssSpcChargePerDelNot = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "SPECCHARGEPRINTEDNOTE");
        } catch (Exception e) {
            ssSpcChargePerDelNot = 0;
            ExceptionHandlerServer.handle(e);
        }

        hasRouteAssistant = false;
        try {
            // Checks two module names at once, without the plant code the other module checks
            // pass.
            hasRouteAssistant = AppServer.getInstance().hasOneOfModules("ROUTEASSISTANT",
                "ROUTEASSISTANTANDROID");
        } catch (Exception e) {
            hasRouteAssistant = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        minimumInvoiceAmtPDA = false;
        try {
            // True only for the setting value 2; other values and failures give false.
            minimumInvoiceAmtPDA = (AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                "MINIMUMINVOICEAMTPDA") == 2);
        } catch (Exception e) {
            minimumInvoiceAmtPDA = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        bm2TemporaryStopRentSetting = 0;
        try {
            bm2TemporaryStopRentSetting = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "BM2TEMPORARYSTOPRENT");
        } catch (Exception ex) {
            bm2TemporaryStopRentSetting = 0;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        hasContractPO = false;
        try {
            hasContractPO = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
        } catch (Exception e) {
            hasContractPO = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            isRouteObligated = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "ROUTEOBLIGATED");
        } catch (Exception ex) {
            isRouteObligated = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            hasFreeCleanChange = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "FREECLEANCHANGE");
        } catch (Exception ex) {
            hasFreeCleanChange = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            hasResidualValueHistory = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
        } catch (Exception ex) {
            hasResidualValueHistory = false;
        }
        try {
            hasMinResidualValueAmount = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "MINRESIDUALVALUEAMOUNT");
        } catch (Exception ex) {
            hasMinResidualValueAmount = false;
        }
        try {
            settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "STORETESTINVINVOICEJOB");
        } catch (Exception ex) {
            settingStoreTestInvoiceJob = false;
        }

        // get invoice currency settings
        try {
            // One try block covers three reads. If the module check throws, the two exchange-rate
            // settings are never read and keep their field default of 0, which selects the
            // currency's own rate and the invoice date.
            hasInvoiceCurrency = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "INVOICECURRENCY");

            exchangeRateDetermination = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "EXCHANGERATEDETERMINATION");

            exchangeRateDateDetermination = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(),
                "EXCHRATEDATEDETERMINATION");

        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        // budget protection
        try {
            hasBudgetProtection = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
        } catch (Exception ex) {
            hasBudgetProtection = false;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // custom garment charge
        try {
            hasCustomGarmentCharge = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMGARMENTCHARGE");
        } catch (Exception ex) {
            hasCustomGarmentCharge = false;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // Forces INFO on this class's log4j logger, so addToLog and addToLogForInvoiceJob echo
        // every message there.
        logger.setLevel(Level.INFO);
    }


 /**
  * Reduces the truck stock quantity (if passive truck stock is recorded) for the lines of driver sales
  * and sales notes from truck load, and creates the stock and reason code transactions for them.
  */
 protected void createStockTransactionsForSalesNotes(ArrayList workOrders, Date invoiceDate)
         throws ServerArchipelException {
  // A null list is a no-op. Each work order is otherwise processed independently, and several
  // transactions may be created per line.
  if (workOrders == null)
   return;

  Iterator it = workOrders.iterator();
  while (it.hasNext()) {
   WorkOrder wo = (WorkOrder)it.next();
   // Skips orders that are not driver sales, unless they have origin 6, no mounting order, and
   // count as a sales note from truck load. Short-circuiting means the database check runs only
   // for origin-6 orders without a mounting order.
   if (!wo.isDriverSales()
    && (wo.getOrigin() != 6
                                                                   || wo.getMountingOrder() != null || !pdWorkOrder.isSalesNoteFromTruckLoad(wo.getID())))
    continue;

   // The truck location is looked up only when recording passive truck stock and the order has a
   // route control. When it stays null, stock is not decreased at a truck, and non-driver-sales
   // orders book against soldFromStockID.
   StockRoomLocation truckLocation = null;
   if (wo.getRouteControl() != null && recordPassiveTruckStock)
     truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(wo.getRouteControl().getID());

   Iterator itLines = wo.getAllWorkOrderLines().iterator();
   while (itLines.hasNext()) {
    WorkOrderLine wol = (WorkOrderLine)itLines.next();

    // First get default SRG...
    StockReservationPerGrade srpg = null;
    // Each entry is a two-element list [Long reservation ID, Integer quantity]. If the order has
    // no processing stock room, the list stays empty and the line creates no transaction.
    ArrayList srpgIDs = new ArrayList();
    if (wo.getProcessingStockRoom() != null) {
        // Picked orders whose product delivers from the pick list (flag 1) take their reservations
        // and quantities from the pick list, which may spread one line over several reservations.
        if (wo.isWorkOrderPicked() && wol.getProduct().getDeliverFromOnPickListRSCSN() == 1)
            srpgIDs = pdWorkOrderLine.getSRGForPickedSN(wol.getID());
        else {
            // Otherwise one reservation is used: the one for the stock room, product, size and
            // requested grade. If it does not exist, createOrGetStockDefinitionPerItem and
            // createOrGetStockReservationPerGrade create it.
            srpg = stockRoomService.findStockReservationPerGrade(wo.getProcessingStockRoom().getID(),
                  wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(),
                                                                                                          false);
                    long srpgId;
            if (srpg == null) {
              long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(wo.getProcessingStockRoom().getID(),
                  wol.getProduct().getID(), wol.getSizeDefinition().getID(), 0, false, true);
                        srpgId =
                    stockRoomService.createOrGetStockReservationPerGrade(sdpiID,
                            wol.getRequestedGrade().getID(), true);
            }
            else
                srpgId = srpg.getID();

            // Same pair format as the pick-list result, so the loop below handles both sources
            // alike. The quantity is the line's filled quantity.
            ArrayList srpgAR = new ArrayList(2);
            srpgAR.add(Long.valueOf(srpgId));
            srpgAR.add(Integer.valueOf(wol.getQuantityFilled()));
            srpgIDs.add(srpgAR);
        }
    }

        // For each reservation and quantity pair: an optional truck stock decrease, a stock
        // transaction for minus the quantity, an update of that transaction, and a link record to
        // the work order line.
        for (int j = 0; j < srpgIDs.size(); j++) {
            ArrayList srpgAR = (ArrayList)srpgIDs.get(j);
            long srpgID = ((Long)srpgAR.get(0)).longValue();
            int qty = ((Integer)srpgAR.get(1)).intValue();

   // Update Stock Location...
    if (recordPassiveTruckStock && truckLocation != null) {
    // Only the truck location's quantity drops here. The overall stock change comes from the
    // negative quantity in the stock transaction created next.
    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpgID, truckLocation.getID(), qty, wol.isCodeUniquely());
    }

    // ...and last update the rest: Overall Stock, Reason Code Transactions; SRG record for Reason Code
    long stockTransID =
     stockRoomService.createOrStoreStockTransaction(srpgID, wol.getReasonCode().getID(), -qty, wol.isCodeUniquely(),
      (!wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID)/*stockRoomID*/, false/*ValidatedForInvoice*/,
      invoiceDate, ABSUtil.getTimestampForDateWithSystemTime(invoiceDate),
                                                                                                            (truckLocation !=
                                                                                                             null?
                                                                                                             truckLocation.getID():
                                                                                                             -1),
                                                                                                           -1, -1, ""/*externalJLCodeLink*/);
            // Writes the same stock room choice as the create call, plus the reservation, the work
            // order number and the value 6 onto the new transaction.
            pdStockTransaction.updateStockTransaction(
                    stockTransID,
                    (!wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID),
                    srpgID,
                    wo.getWorkOrderNumber(),
                    6);

    WorkOrderStockTransaction wost = new WorkOrderStockTransaction();
    wost.setStockTransaction(new StockTransaction(stockTransID));
    wost.setWorkOrderLine(wol);
    // Records the quantity of this reservation, so lines split over several reservations from the
    // pick list are counted once in total.
    wost.setQuantity(qty);
    // The link record ties the stock transaction to the work order line.
    pdWorkOrderStockTransaction.create(wost);
   } // srpgIDs
  } // allWorkOrderLines
  } // workOrders
 }

 /**
  * Attaches each line to its work order, provided that order (matched by equals) is in the
  * invoiced list; lines of other orders are ignored. Lines are appended, so calling it twice for
  * the same lists adds each line twice.
  */
 protected void relinkWorkOrderLines(ArrayList salesAndCreditNotesInvoiced, ArrayList salesAndCreditNotesLines) {
   if (salesAndCreditNotesInvoiced == null || salesAndCreditNotesLines == null)
     return;

   Iterator itLines = salesAndCreditNotesLines.iterator();
   while (itLines.hasNext()) {
     WorkOrderLine wol = (WorkOrderLine)itLines.next();
     int idx = salesAndCreditNotesInvoiced.indexOf(wol.getWorkOrder());
     if (idx >= 0) {
       WorkOrder wo = (WorkOrder)salesAndCreditNotesInvoiced.get(idx);
       if (wo.getAllWorkOrderLines() == null)
         wo.setAllWorkOrderLines(new ArrayList());
       wo.getAllWorkOrderLines().add(wol);
     }
   }
 }

 /**
  * Passing -1 as the customer country makes the US branch fall back to the taxable country.
  */
 protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID) throws ServerArchipelException {
   return getTaxGroupPerInvoiceLineType(allowedTaxGroups, customerID, -1);
 }

 // Customer's localisation
 protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID, long customerCountryID) throws ServerArchipelException {
   // onlyCustomerTax false lets the non-US branch fall back to the country tax group when the
   // customer has none.
   return getTaxGroupPerInvoiceLineType(allowedTaxGroups, customerID, customerCountryID, false/*onlyCustomerTax*/);
 }

 // Customer's country tax
 protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID, long customerCountryID, boolean onlyCustomerTax) throws ServerArchipelException {
  // Size 35 matches invoiceLineTypes: slots 1 to 34 follow the type number and slot 0 stays null.
  // retrievePlantInvoiceLineTypes must have run, and the US branch also needs taxableCountry
  // unless a customer country is passed.
  TaxGroup taxGroups[] = new TaxGroup[35];

  // US: tax group related to the customer's (or the taxable) country, only if allowed for the customer
  if (taxDefinition.equals("US")) {

    for (int i=1;i<=34;i++) {
      // US: a slot gets a tax group only if the type is defined, has a nonzero tax type and
      // allowed groups were passed. The group is looked up by line type ID and country, then
      // dropped unless it appears in allowedTaxGroups at the index of the line type ID.
      if(isInvoiceLineTypeDefined(i) && invoiceLineTypes[i].getTaxType() != 0 && allowedTaxGroups != null) {
        taxGroups[i] = pdTaxGroup.getRelatedTaxGroup(4, invoiceLineTypes[i].getID(),
         (customerCountryID!=-1? customerCountryID : taxableCountry.getID()));
        // tax group does need to be allowed for the customer
        if (allowedTaxGroups[(int)invoiceLineTypes[i].getID()] == null || !allowedTaxGroups[(int)invoiceLineTypes[i].getID()].contains(taxGroups[i]))
         taxGroups[i] = null;
      }
      else
       taxGroups[i] = null;
    }
  }
  else {
    for (int i=1;i<=34;i++) {
      // Non-US: every defined type gets getApplicableTaxGroup with tax type 0 and no end date, so
      // customer-specific groups come first. The customer country and allowedTaxGroups play no
      // part here.
      if(isInvoiceLineTypeDefined(i))
        taxGroups[i] = getApplicableTaxGroup(4, invoiceLineTypes[i].getID(), taxableCountry!= null? taxableCountry.getID() : -1, customerID,
                0, null, onlyCustomerTax);
      else
        taxGroups[i] = null;
    }
  }
  return taxGroups; //NB. array holds nulls where no tax group applies
 }

    /**
     * Determines if rent needs to be billed for this {@link StandardDeliveryLine}.
     *
     * @param checkDeliveryScheme whether the delivery scheme must be present and active
     */
    protected boolean shouldBillRentFromSDL(StandardDeliveryLine sdl, Date invoiceDate, boolean checkDeliveryScheme)
 {
  // Season weeks are not checked in this overload.
  return shouldBillRentFromSDL(sdl,invoiceDate,checkDeliveryScheme,false);
 }

    /**
     * Checks run in order: active state, delivery scheme, week stop, year-week stop, date stop,
     * then season. The first failing check returns false.
     */
    protected boolean shouldBillRentFromSDL(StandardDeliveryLine sdl, Date invoiceDate, boolean checkDeliveryScheme, boolean billSeason)
 {
  // An inactive line is still billed when INVOICEINACTIVECPLPRODUCT is nonzero.
  if (!sdl.isActive(invoiceDate) && invoiceInactiveCPLProducts == 0)
    return false;

  if (checkDeliveryScheme) {
   // With the scheme check on, a line without a scheme, or whose scheme is not active on the
   // invoice date, bills no rent.
   if (sdl.getDeliveryScheme() == null)
    return false;
   if (!DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), invoiceDate))
    return false;
  }//scheme check

  // Check for rent stoppages
  TemporaryDeliveryStop tdsWeek = sdl.getWeekStop(invoiceDate);
  // Any one of the three temporary stop kinds that applies on the invoice date suppresses rent.
  if (tdsWeek != null && tdsWeek.isTempRentStopWeek())
   return false;
  TemporaryDeliveryStop tdsYearWeek = sdl.getYearWeekStop(invoiceDate);
  if (tdsYearWeek != null && tdsYearWeek.isTempRentStopYearWeek())
   return false;
  TemporaryDeliveryStop tdsDateStop = sdl.getDateStop(invoiceDate);
  if (tdsDateStop != null && tdsDateStop.isTempStopRentForDate())
   return false;

  // For season billing, a season without weeks bills nothing. Otherwise rent is billed only if the
  // week number of the invoice date is one of the season weeks. Only the week number is compared,
  // not the year.
  if (billSeason && sdl.getSeason() != null) {
      if (sdl.getSeason().getAllWeeks() == null || sdl.getSeason().getAllWeeks().size() == 0) {
          return false;
      }
      int week = ABSUtil.getWeekNumber(invoiceDate);
      Iterator it = sdl.getSeason().getAllWeeks().iterator();
      SeasonWeek sw = null;
      while (it.hasNext()) {
          sw = (SeasonWeek)it.next();
          if (sw.getWeekNumber() == week)
              return true;
      }
      return false;
  }

  return true;
 }

 /**
  * Asks AppServer again on every call instead of using the hasUnderUse field. Errors are logged
  * and yield false.
  */
 public boolean hasUnderUseModule() {
     boolean hasUnderuse = false;
     try {
       hasUnderuse = AppServer.getInstance().hasModule(
               session.getCurrentBusinessUnit().getPlant().getCode(),
               "UNDERUSE");
     } catch (Exception e) {
       ExceptionHandlerServer.handleWithLogOnly(e, "");
     }
     return hasUnderuse;
 }

 protected void prepareDeliveryNoteLines(
   ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
   ArrayList plpcLines, ArrayList deliveryNotes, boolean skipLines)
  throws ServerArchipelException  {
  // Nothing to prepare without CPL lines or without notes.
  if (plpcLines == null || plpcLines.size() == 0)
   return;
  if (deliveryNotes == null || deliveryNotes.size() == 0)
      return;

  Iterator it = plpcLines.iterator();
        // Refreshed here because shouldInvoice below receives it for every CPL line.
        hasUnderUse = hasUnderUseModule();
  while (it.hasNext()) {
   ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();

   // Prepare PACK lines for invoicing if no cost..
   if (plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) ||
    plpc.shouldInvoice(5, 0) || plpc.shouldInvoice(1, -1)) {

    // Pack charging 2 or 3 expands matching pack lines into one virtual line per pack content.
    // With 2 the pack line itself is removed, with 3 it stays beside its contents.
    if (plpc.getChargeWashesPack() == 2 || plpc.getChargeWashesPack() == 3) {
     showDebugMessage(proxyPL, logProcessing, 2,
      "PREPARE " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode());
     Iterator itDN = deliveryNotes.iterator();
     while (itDN.hasNext()) {
      PackingNote packingNote = (PackingNote)itDN.next();
      // Free-of-charge notes, notes outside the CPL line's active period and notes without lines
      // are left unchanged.
      if (packingNote.getFreeOfChargeReason() != null
        || !plpc.isActive(packingNote.getDeliveryDate()) //Check just in case
        || packingNote.getAllPackingNoteLines() == null)
       continue;

      Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
      ArrayList linesToAdd = new ArrayList();
      while (itLines.hasNext()) {
       PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
                  // Set default visible
                  pnLine.setDbFlag('X');
       // A line matches when its product is a pack with contents and has the CPL product, the same
       // finishing method, and the same size or a CPL size of "*".
       if (pnLine.getProduct().isPack() && pnLine.getProduct().getAllPackContents() != null &&
        plpc.getProduct().getID() == pnLine.getProduct().getID() &&
        (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()
        || plpc.getSizeDefinition().getCode().equals("*")) &&
        plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {

        // Create virtual lines for the pack contents
        Iterator itPack = pnLine.getProduct().getAllPackContents().iterator();
        while (itPack.hasNext()) {
         PackContents pc = (PackContents)itPack.next();
         // The virtual line has no database ID of its own; setPnlIdForPACK points it to the pack
         // line it came from.
         PackingNoteLine pnl = new PackingNoteLine();
         pnl.setPnlIdForPACK(pnLine.getID());
                 
         pnl.setProduct(pc.getProduct());
         pnl.setSizeDefinition(pc.getSizeDefinition());
         pnl.setFinishingMethod(pc.getFinishingMethod());
         // Content quantity times delivered packs. For example, a pack holding 2 shirts delivered
         // 5 times gives a virtual line of 10 shirts.
         pnl.setDeliveredAmount(pc.getAmount() * pnLine.getDeliveredAmount());
         linesToAdd.add(pnl);
        }

        if (plpc.getChargeWashesPack() == 2) {
         // Remove the pack line itself
         itLines.remove();
        }

       }
      }//itLines

      // Lines cannot be added while iterating the list, so they are added afterwards
      if (linesToAdd != null && linesToAdd.size() != 0)
       packingNote.getAllPackingNoteLines().addAll(linesToAdd);
     }//deliverynotes
    }//pack cost

   } else if (skipLines) {
       // Reached only when the CPL line fails all three shouldInvoice tests and skipLines is set.
       // Its lines are then removed from every note with exact size matching, so a "*" size
       // removes nothing by itself.
       showDebugMessage(proxyPL,
           logProcessing, 2,
         "SKIP " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode());
    // ..remove items from delivery notes
       removeMatchingLines(plpc, deliveryNotes, true);
   }//active

  }//plpclines

 }

 /**
  * Removes, in place, every note line whose product equals the CPL product or the line's
  * substitute product, whose size equals the CPL size or the substitute size, and whose finishing
  * method is equal. Without exactMatch, a CPL size "*" matches any size. The notes' line ID lists
  * are not touched.
  */
 protected void removeMatchingLines(ProductListPerCustomer plpc, ArrayList deliveryNotes, boolean exactMatch) {
  Iterator it = deliveryNotes.iterator();
  while (it.hasNext()) {
   PackingNote packingNote = (PackingNote)it.next();
   if (packingNote.getAllPackingNoteLines() == null)
    continue;

   Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
   while (itLines.hasNext()) {
    PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
              boolean sizeMatch = plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID() ;
              if (!exactMatch)
                  sizeMatch = sizeMatch || "*".equals(plpc.getSizeDefinition().getCode());
    if ((plpc.getProduct().getID() == pnLine.getProduct().getID() || plpc.getProduct().getID() == pnLine.getSubstituteProductID())
                 && sizeMatch &&
     plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
     itLines.remove();
    }
   }//itLines
  }//deliverynotes
 }

 // Collective invoice for products that are not in the CPL but appear on client delivery notes
 protected ProductListPerCustomer getDummyPLPCfromCDN(ArrayList cDeliveryNoteLines, Customer customer, Date invoiceDate,
   ArrayList priceLists, ArrayList discountLists, int typeOfMerchandise,
   ArrayList customerActivities /*pre-filtered customer activities needed for work order invoicing of defined products on CPL for collective invoice*/)
  throws ServerArchipelException {
  // Builds a priced CPL entry for the first client note line of the requested merchandise type
  // that passes the checks, and returns it. Lines whose invoice line type is undefined are removed
  // from the caller's list on the way. Returns null when the list is null or exhausted.
  if (cDeliveryNoteLines == null)
   return null;

  Iterator it = cDeliveryNoteLines.iterator();
  while (it.hasNext()) {
   ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();

   //prepare dummy product
   ProductListPerCustomer plpc = new ProductListPerCustomer();
   plpc.setCustomerID(customer.getID());
   plpc.setBillingMethod(4); // Deliberately triggering old mechanism
    plpc.setProduct(cdnl.getProduct());
   plpc.setSizeDefinition(cdnl.getSizeDefinition());
   plpc.setFinishingMethod(cdnl.getFinishingMethod());
   // The entry is active from the client note's delivery date up to the invoice date.
   plpc.setDateActive(cdnl.getClientDeliveryNote().getDeliveryDate());
   plpc.setDateInactive(invoiceDate);
             
             // Master data must be loaded before the merchandise test, because the product's type
             // is only known after loading.
             loadProductFromList(cdnl.getProduct());
             loadSizeDefinitionFromList(cdnl.getSizeDefinition());
             loadFinishingMethodFromList(cdnl.getFinishingMethod());

   // Only lines of the requested merchandise type
   if (plpc.getProduct().getTypeOfMerchandise() != typeOfMerchandise)
    continue;

   // Merchandise type 3: price only, no discount
   if (plpc.getProduct().getTypeOfMerchandise() == 3) {
    // Merchandise type 3 needs invoice line type 5, every other type needs 26. Without it, the
    // line is removed from the caller's list and the next one is tried.
    if (!isInvoiceLineTypeDefined(5)) {
     it.remove();
     continue;
    }
    // Price kind 4 from the given price lists, with no discount.
    plpc.setCurrentPrice(4,
       pdPrices.findPrice(4, priceLists, plpc, invoiceDate));
   }
   else {
    if (!isInvoiceLineTypeDefined(26)) {
     it.remove();
     continue;
    }
    // Price and discount kind 1 from the given lists, looked up at the invoice date.
    plpc.setCurrentPrice(1,
          pdPrices.findPrice(1, priceLists, plpc, invoiceDate));
    plpc.setCurrentDiscount(1,
         pdPrices.findDiscount(1, discountLists, plpc, invoiceDate));
   }

   // Billing method 4 was set before the price lookups; 0 is restored once prices are known.
   plpc.setBillingMethod(0);

             // Picks the customer-language description, with the plant language as fallback, on
             // the loaded master data.
             updateStrDescription(plpc.getProduct(), customer.getLanguage());
   updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage());
   updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage());

             // Customer-specific product group record takes precedence
             boolean found = false;
             // If loadInfo finds no customer-specific product group, it throws before the process
             // BU is assigned, so the returned entry then keeps its default process BU.
             try {
       ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
                 pgpc.setCustomer(customer);
       pgpc.setProductGroup(plpc.getProduct().getProductGroup());
       pdProductGroupPerCustomer.loadInfo(pgpc, false);//last boolean protect PRODUCT GROUP

       // fix process BU for this product!
       // BU is taken from the client delivery note's invoice BU
       if (cdnl.getClientDeliveryNote().getInvoiceBU() != null)
        plpc.setProcessBU_ID(cdnl.getClientDeliveryNote().getInvoiceBU().getID());
       //else fall back on default
       else
        plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));

       // A custom code replaces the group code and adds a custom description to the shared group
       // object, and the shared product group cache is not consulted.
       if (pgpc.getCustomCode() != null) {
              plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
              plpc.getProduct().getProductGroup().addDescription(
                    new DescriptionObject('X',null,pgpc.getCustomDescription()));
        found = true;
       }
             } catch (NoDataFoundException e) {
                 // Cannot find with these query parameters
             }

             // Without a custom record, the group comes from the productGroups cache and gets its
             // language description.
             if (!found) {
        getProductGroupFromList(plpc.getProduct().getProductGroup());
        updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage());
       }

             // Check for a matching activity, otherwise the product is not invoiced: remove it
   if (hasInvoicePerActivity && customerActivities!= null) {
    //Setup data for matching activity checks
        pdProductGroup.loadInfo(plpc.getProduct().getProductGroup());
        // Loads the product group so its activity is known, then looks for that activity among the
        // pre-filtered customer activities.
        long activityID = plpc.getProduct().getProductGroup().getActivity().getID();

    boolean activityToBeInvoiced = false;
    Iterator cua = customerActivities.iterator();
    while (cua.hasNext()) {
     if (activityID == ((CustomerActivities)cua.next()).getActivity().getID()) {
      activityToBeInvoiced = true;
      break;
     }
    }//pre-filtered customer activities

    // Without a matching activity, the line is removed from the list. The entry is still returned,
    // but with customer ID -1.
    if (!activityToBeInvoiced) {
     plpc.setCustomerID(-1);
     it.remove();
    }
   }

   // Returns inside the loop, so each call yields at most one entry.
   return plpc;

  }//cDeliveryNoteLines

  // Reached when no line qualified or the list ran out.
  return null;
 }

 // Overload without the last parameter
 protected ProductListPerCustomer getDummyPLPC(ArrayList allDeliveries, Customer customer, Date invoiceDate,
   ArrayList wPriceLists, ArrayList wDiscountLists, ArrayList sPriceLists,
   boolean hasClientInvoiceProducts) throws ServerArchipelException {
     // Passes no list of existing dummy entries.
     return getDummyPLPC(allDeliveries, customer, invoiceDate, wPriceLists, wDiscountLists, sPriceLists, hasClientInvoiceProducts, null);
   }


	/**
	 * Builds a priced CPL entry for the first packing note line that survives the checks.
	 * Free-of-charge notes and notes without lines are skipped, and rejected lines are removed
	 * from their note. The directInvoiceAllServices parameter hides the field of the same name,
	 * and it selects which existence check is used.
	 */
	protected ProductListPerCustomer getDummyPLPC(ArrayList deliveryNotes, Customer customer, Date date, ArrayList wPriceLists, ArrayList wDiscountLists, ArrayList sPriceLists, boolean directInvoiceAllServices, ArrayList plpclistdummy) throws ServerArchipelException
	{
		if (deliveryNotes == null)
			return null;

		Iterator it = deliveryNotes.iterator();
		while (it.hasNext())
		{

			PackingNote packingNote = (PackingNote) it.next();
			if (packingNote.getAllPackingNoteLines() == null)
				continue;

			if (packingNote.getFreeOfChargeReason() != null)
				continue;

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();

			while (itLines.hasNext())
			{
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();

				ProductListPerCustomer plpc = new ProductListPerCustomer();
				plpc.setCustomerID(customer.getID());
				plpc.setBillingMethod(4);
				plpc.setProduct(pnLine.getProduct());
				plpc.setSizeDefinition(pnLine.getSizeDefinition());
				plpc.setFinishingMethod(pnLine.getFinishingMethod());

				// Result of the CPL existence check. 0 means no CPL entry, and 1 and 2 are handled
				// alike below.
				int isPLPC = 0;
				if (directInvoiceAllServices)
					isPLPC = pdProductListPerCustomer.existsProductListPerCustomer(plpc, true, true);
				else
					isPLPC = pdProductListPerCustomer.existsProductListPerCustomer(plpc);

				// Loads master data first, because the merchandise type decides the branch.
				loadProductFromList(plpc.getProduct());
				loadSizeDefinitionFromList(plpc.getSizeDefinition());
				loadFinishingMethodFromList(plpc.getFinishingMethod());

				if (plpc.getProduct().getTypeOfMerchandise() == 3)
				{
					// Skip the line when its invoice line type is not defined

					if (!isInvoiceLineTypeDefined(5))
					{
						// Removes the line ID and the line together, so getPackingNoteLinesIds
						// stays in step with the line list.
						packingNote.getPackingNoteLinesIds().remove(Long.valueOf(pnLine.getID()));
						itLines.remove();
						continue;
					} else
					{
						plpc.setCurrentPrice(4, pdPrices.findPrice(4, sPriceLists, plpc, date));
					}

				} else
				{

					// Skip the line when its invoice line type is not defined

					if (!isInvoiceLineTypeDefined(2))
					{
						packingNote.getPackingNoteLinesIds().remove(Long.valueOf(pnLine.getID()));
						itLines.remove();
						continue;
					} else
					{

						// A line that exists on the CPL is removed when it fails the wash test or
						// passes the test for kind 5. This removal leaves the ID list unchanged.
						if ((isPLPC == 2 || isPLPC == 1) && (!plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) || plpc.shouldInvoice(5, 0)))
						{
							itLines.remove();
							continue;
						}

						// For lines not on the CPL and one database-code flag, washes are charged
						// without COG restriction.
						if (isPLPC == 0 && forCompanyLLG)
						{
							plpc.setChargeWashesOnlyForCOG(0);
						}

						// Wash price and discount of kind 1, looked up at the given date.
						plpc.setCurrentPrice(1, pdPrices.findPrice(1, wPriceLists, plpc, date));
						plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, wDiscountLists, plpc, date));

					}
				}

				// Billing method 4 served the existence check and pricing; 0 is set before
				// returning.
				plpc.setBillingMethod(0);

				updateStrDescription(plpc.getProduct(), customer.getLanguage());
				updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage());
				updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage());
				boolean found = false;
				try
				{

					ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
					pgpc.setCustomer(customer);
					pgpc.setProductGroup(plpc.getProduct().getProductGroup());
					// Loads the customer-specific group. If none exists, the exception skips the
					// process BU assignment below.
					pdProductGroupPerCustomer.loadInfo(pgpc, false);

					plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));

					if (pgpc.getCustomCode() != null)
					{
						plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
						plpc.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
						found = true;
					}

				} catch (NoDataFoundException nodataexp)
				{
				}

				// Without a custom code, the shared product group cache supplies code and
				// descriptions.
				if (!found)
				{
					getProductGroupFromList(plpc.getProduct().getProductGroup());
					updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage());
				}

				if (plpclistdummy != null)
				{
					Iterator itDummy = plpclistdummy.iterator();
					while (itDummy.hasNext())
					{
						ProductListPerCustomer plpcDumy = (ProductListPerCustomer) itDummy.next();
						if (plpcDumy.getProduct() != null && plpc.getProduct() != null && plpcDumy.getProduct().getID() == plpc.getProduct().getID() && plpcDumy.getSizeDefinition() != null && plpc.getSizeDefinition() != null && plpcDumy.getSizeDefinition().getID() == plpc.getSizeDefinition().getID() && plpcDumy.getFinishingMethod() != null && plpc.getFinishingMethod() != null && plpcDumy.getFinishingMethod().getID() == plpc.getFinishingMethod().getID())
						{
						}
					}
				}

				// Returns after the first line that got this far; remaining lines are handled by
				// later calls.
				return plpc;

			}

		}

		// No usable line in any note.
		return null;
	}

	protected InvoiceHeader createInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, RouteControl routeControl, RouteStop routeStop, Stop stop, BusinessUnit invoiceBU, int invoiceType, Date startDate, Date endDate, Date invoiceDate, Cluster cluster, String extraName1, String extraName2) throws ServerArchipelException
	{
		// Ordinary, non-revenue header.
		return createInvoiceHeader(customer, address, invoiceFrequency, routeControl, routeStop, stop, invoiceBU, invoiceType, startDate, endDate, invoiceDate, cluster, extraName1, extraName2, false);

	}

	protected InvoiceHeader createInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, RouteControl routeControl, RouteStop routeStop, Stop stop, BusinessUnit invoiceBU, int invoiceType, Date startDate, Date endDate, Date invoiceDate, Cluster cluster, String extraName1, String extraName2, boolean generateRevenueInvoices) throws ServerArchipelException
	{
		CustomerBillingComment custBillingComment;

		// With audit reports, the start date moves back to the previous billed (type 'B') garment
		// delivery day. If the start day has an earlier B day in the week, say day 2 with the
		// start on day 5, the start moves back 3 days. The arithmetic assumes the days are listed
		// in ascending order.
		if (hasModuleCUSTOMERAUDITREPORTS)
		{
			// Move the start date back to the previous garment delivery day of type 'B'
			ArrayList deliveryDaysG = customer.getGarmentDeliveryDays();
			int day = ABSUtil.getABSDayOfWeek(startDate);

			if (deliveryDaysG != null && deliveryDaysG.size() > 0)
			{
				Iterator it = deliveryDaysG.iterator();
				byte previousday = -1;
				boolean startdateShouldBeChanged = false;

				while (it.hasNext())
				{
					DeliveryDay dd = (DeliveryDay) it.next();

					if (dd.getDeliveryType() != 'B')
						continue;

					if (dd.getDayNumber() == day)
					{
						startdateShouldBeChanged = true;

						if (previousday != -1)
						{
							startDate = ABSUtil.getDatePlusDays(startDate, -(day - previousday));
							startdateShouldBeChanged = false;
						}
						continue;
					}

					previousday = dd.getDayNumber();
				}

				// If the start day was the first B day, the start moves back to the last B day of
				// the previous week: start day 1 with last B day 4 gives -(7 - 4 + 1) = -4 days,
				// and no other B day gives -7. The move is kept only if compareSQLDates ranks the
				// customer's inactive date at or after the new start.
				if (startdateShouldBeChanged)
				{
					Date startDateForSetting = null;

					if (previousday == -1)
					{
						// this case the Invoice will be shown in the beginning of the whole week.
						startDateForSetting = ABSUtil.getDatePlusDays(startDate, -7);
					} else
					{
						startDateForSetting = ABSUtil.getDatePlusDays(startDate, -(7 - previousday + day));
					}

					if (ABSUtil.compareSQLDates(customer.getDateInactive(), startDateForSetting) >= 0)
						startDate = startDateForSetting;
				}
			}

		}

		// Check that the customer has a valid invoice address.

		if (address == null)
			throw new ServerArchipelException(this.res.getString("Customer1") + " " + customer.getDebtor().getNumber() + " " + this.res.getString("has_no_invoice_address"));

		// Overwrites the legal names on the passed customer and debtor objects themselves, so
		// later users of those objects see the changed names.
		if (!useLegalNameBillTo)
			customer.getDebtor().setLegalName(customer.getDebtor().getName());
		if (!useLegalNameDelTo)
			customer.setLegalName(customer.getName());

		// Loaded here and applied further down, only if its start and end dates enclose the
		// invoice date.
		custBillingComment = this.pdCustomerBillingComment.loadInvoiceComment(customer.getID());
		ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);
		ContractCustomer custContractMasterAcc = null;

		// The contract customer record is fetched only with master account management.
		if (this.hasModuleMasterAccountManagement)
			custContractMasterAcc = pdContractCustomer.getActiveContractCustomer(customer.getID(), invoiceDate);

		InvoiceHeader invoiceHeader = new InvoiceHeader();
		// Document type 4 for revenue invoices, 1 otherwise.
		invoiceHeader.setDocumentType(generateRevenueInvoices ? 4 : 1);
		invoiceHeader.setInvoiceNumber(-999L);
		invoiceHeader.setInvoiceDate(invoiceDate);
		invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
		invoiceHeader.setDebtor(customer.getDebtor());
		invoiceHeader.setCustomer(customer);

		invoiceHeader.setHouseNumber(address.getHouseNr());
		invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
		invoiceHeader.setAddress(address);

		invoiceHeader.setInvoiceFrequency(invoiceFrequency);

		// Period fields. Frequency 0 outside direct-all-services invoicing gives zeros. A customer
		// frequency below 100 gives weeks and week years. The BNL-flag case (customer frequency
		// 110 to 170 except 115, header frequency not a monthly price, rent period 1 or 2) gives
		// weeks and months. Otherwise months only.
		if (invoiceFrequency.getID() == 0L && !directInvoiceAllServices)
		{
			invoiceHeader.setStartYear(0);
			invoiceHeader.setEndYear(0);
			invoiceHeader.setStartMonth(0);
			invoiceHeader.setEndMonth(0);
			invoiceHeader.setStartWeek(0);
			invoiceHeader.setEndWeek(0);
		} else if (customer.getInvoiceFrequency().getID() < 100L)
		{
			invoiceHeader.setStartMonth(0);
			invoiceHeader.setEndMonth(0);
			invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
			invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
			invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
			invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
		} else if (this.isCustomerBNL && customer.getInvoiceFrequency().getID() >= 110L && customer.getInvoiceFrequency().getID() <= 170L && customer.getInvoiceFrequency().getID() != 115L && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2))
		{
			invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
			invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
			invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
			invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
			invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
			invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
		} else
		{
			invoiceHeader.setStartWeek(0);
			invoiceHeader.setEndWeek(0);
			invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
			invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
			invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
			invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
		}

		invoiceHeader.setRouteControl(routeControl);
		invoiceHeader.setRouteStop(routeStop);

		invoiceHeader.setStop(stop);

		// Send-invoice-to 1 takes the debtor's invoice contact person, any other value the
		// customer's.
		invoiceHeader.setContactPerson(this.pdContactPerson.getInvoiceContactPerson(customer.getSendInvoiceTo() == 1 ? customer.getDebtor().getID() : customer.getID()));

		invoiceHeader.setEmailStatus(0);
		invoiceHeader.setInvoiceType(invoiceType);
		invoiceHeader.setOriginalCollectionType(customer.getPaymentMethod());
		invoiceHeader.setRealCollectionType(customer.getPaymentMethod());
		// statusInvoice must already have been loaded by retrieveStatuses.
		invoiceHeader.setStatus(this.statusInvoice);

		invoiceHeader.setAdjustmentReason(null);
		invoiceHeader.setTotalMinusAdjustment(0.0);
		invoiceHeader.setTotalPlusAdjustment(0.0);

		invoiceHeader.setExported(false);

		invoiceHeader.setCurrency(customer.getCurrency());
		// The comment applies when its start date is on or before the invoice date and its end
		// date on or after it.
		if (custBillingComment != null && ABSUtil.compareSQLDates(custBillingComment.getStartDate(), invoiceHeader.getInvoiceDate()) <= 0 && ABSUtil.compareSQLDates(custBillingComment.getEndDate(), invoiceHeader.getInvoiceDate()) >= 0)
			invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
		else
			invoiceHeader.setInvoiceComments(null);

		// With the SMG export module and frequency 0 or 5, the external print date is set to
		// today's system date.
		if (hasExportInvoicesSMG && invoiceFrequency != null && (invoiceFrequency.getID() == 0L || invoiceFrequency.getID() == 5L)) invoiceHeader.setExternalPrintDate(new java.sql.Date(System.currentTimeMillis()));
		else invoiceHeader.setExternalPrintDate(null);

		// With master account management and contract usage 1, PO, code and start come from the
		// contract customer. The end date is the earlier of its end date and the customer
		// contract's inactive date, or just its own when there is no customer contract.
		if (this.hasModuleMasterAccountManagement && customer.getContractUsage() == 1)
		{
			if (custContractMasterAcc != null)
			{
				invoiceHeader.setPurchaseOrder(custContractMasterAcc.getPurchaseOrder());
				invoiceHeader.setContractCode(custContractMasterAcc.getCode());
				invoiceHeader.setContractStartDate(custContractMasterAcc.getStartDate());
				if (custContract != null)
				{
					invoiceHeader.setContractEndDate(ABSUtil.compareSQLDates(custContractMasterAcc.getEndDate(), custContract.getDateInactive()) <= 0 ? custContractMasterAcc.getEndDate() : custContract.getDateInactive());
				} else
				{
					invoiceHeader.setContractEndDate(custContractMasterAcc.getEndDate());
				}
			} else
			{
				invoiceHeader.setPurchaseOrder(null);
				invoiceHeader.setContractCode(null);
				invoiceHeader.setContractStartDate(null);
				invoiceHeader.setContractEndDate(null);
			}
		} else
		{
			if (custContract != null)
			{
				invoiceHeader.setContractCode(custContract.getCode());
				invoiceHeader.setContractStartDate(custContract.getDateActive());
				invoiceHeader.setContractEndDate(custContract.getDateInactive());
				invoiceHeader.setPurchaseOrder(custContract.getPurchaseOrder());
			} else
			{
				invoiceHeader.setPurchaseOrder(null);
				invoiceHeader.setContractCode(null);
				invoiceHeader.setContractStartDate(null);
				invoiceHeader.setContractEndDate(null);
			}
		}

		// A positive credit squeeze percentage wins; otherwise the payment discount of the
		// debtor's payment terms is used.
		if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc() > 0)
			invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
		else
			invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());

		invoiceHeader.setConvertedFromLegacy(false);

		// With FILLCLUSTER and no cluster passed, clusterSelection 1 picks the customer's invoice
		// cluster and anything else the debtor's.
		if (this.fillCluster && cluster == null)
			invoiceHeader.setCluster(this.clusterSelection == 1 ? customer.getInvoiceCluster() : customer.getDebtor().getInvoiceCluster());
		else
			invoiceHeader.setCluster(cluster);

		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);

		invoiceHeader.setExtraName1(extraName1);
		invoiceHeader.setExtraName2(extraName2);
		invoiceHeader.setParentInvoiceHeaderID(-999L);

		// Payment terms
		invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
		invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
		// changePaymentTermsDescValues fills in the placeholders. While the header has no positive
		// invoice number, [INVOICENR] becomes "[INV-NO]".
		if (customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(this.session.getCurrentLanguage()) != null)
			invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(this.session.getCurrentLanguage()).toString(), invoiceHeader));
		else
			invoiceHeader.setPaymentTermsDescription("");
		invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
		invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
		invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());

		invoiceHeader.setDeliveryAddress(customer.getVisitAddress());

		// US taxes also need the customer's state, city and county tax authorities on a linked
		// header part.
		if ("US".equals(this.taxDefinition))
		{
			InvoiceHeaderUS invoiceHeaderUS = new InvoiceHeaderUS();
			invoiceHeaderUS.setTaxStates(customer.getStates());
			invoiceHeaderUS.setTaxCity(customer.getCityTaxAuthority());
			invoiceHeaderUS.setTaxCounty(customer.getCountyTaxAuthority());
			invoiceHeader.setInvoiceHeaderUS(invoiceHeaderUS);
		}

		Date referenceDate = invoiceHeader.getInvoiceDate();
		int netPaymentMonths = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentMonths();
		int paymentTermsType = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentTermType();

        // A negative pre-billed amount is due on the invoice date
		if (invoiceHeader.getDocumentType() == 2 && invoiceHeader.getPreBilledAmount() < 0)
		{
            invoiceHeader.setPaymentTermsDueDate(referenceDate);
		}
		else
		if (paymentTermsType != 0 && !(invoiceHeader.getPayThisAmount() < 0))
		{
			if (paymentTermsType == 1)
			{
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(referenceDate, invoiceHeader.getNetPaymentDays()));
			} else if (paymentTermsType == 2)
			{
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfMonth(referenceDate), invoiceHeader.getNetPaymentDays()));
			} else if (paymentTermsType == 3)
			{
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(ABSUtil.getDatePlusMonths(referenceDate, netPaymentMonths), invoiceHeader.getNetPaymentDays()));
			} else if (paymentTermsType == 5){
				Date paymentTermsDueDate = ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(referenceDate, invoiceHeader.getNetPaymentDays()));
				invoiceHeader.setPaymentTermsDueDate(paymentTermsDueDate);
			} else
			{
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(ABSUtil.getDateLastDayOfMonth(referenceDate), netPaymentMonths)), invoiceHeader.getNetPaymentDays()));
			}
		} else
		{
			invoiceHeader.setPaymentTermsDueDate(referenceDate);
		}
		
		// Invoice type 7 marks the header as containing residential service.
		if (invoiceType == 7)
			invoiceHeader.setContainResidentialService(1);

		invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
		return invoiceHeader;

	}


    protected InvoiceHeader createClientInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, BusinessUnit invoiceBU,
            int invoiceType, Date startDate, Date endDate, Date invoiceDate, String extraName1, String extraName2, ClientContactPerson clientContactPerson, Client client,
            Cluster cluster, boolean generateRevenueInvoices, int clientInvoiceType) throws ServerArchipelException
    {
        // Same legal-name overrides as createInvoiceHeader, applied to the passed objects.
        if (!useLegalNameBillTo)
        {
            customer.getDebtor().setLegalName(customer.getDebtor().getName());
        }
        if (!useLegalNameDelTo)
        {
            customer.setLegalName(customer.getName());
        }

        CustomerBillingComment custBillingComment = pdCustomerBillingComment.loadInvoiceComment(customer.getID());
        ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);

        InvoiceHeader invoiceHeader = new InvoiceHeader();
        // Client invoices use document type 5 for revenue, 3 otherwise.
        invoiceHeader.setDocumentType(generateRevenueInvoices ? 5 : 3);
        invoiceHeader.setInvoiceNumber(-999L);
        invoiceHeader.setInvoiceDate(invoiceDate);
        invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
        invoiceHeader.setDebtor(customer.getDebtor());
        invoiceHeader.setCustomer(customer);
        // House number 0 is written, while the extension is still copied from the address.
        invoiceHeader.setHouseNumber(0L);
        invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
        invoiceHeader.setAddress(address);
        invoiceHeader.setInvoiceFrequency(invoiceFrequency);
        // Period fields follow the same rules as createInvoiceHeader.
        if (invoiceFrequency.getID()==0L && !directInvoiceAllServices)
        {
        	invoiceHeader.setStartYear(0);
        	invoiceHeader.setEndYear(0);
        	invoiceHeader.setStartMonth(0);
        	invoiceHeader.setEndMonth(0);
        	invoiceHeader.setStartWeek(0);
        	invoiceHeader.setEndWeek(0);
        }
        else if (customer.getInvoiceFrequency().getID() < 100L)
        {
            // weekly based frequencies
            invoiceHeader.setStartMonth(0);
            invoiceHeader.setEndMonth(0);
            invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
            invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
            invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
            invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
        }
        else
        {
            if (isCustomerBNL && customer.getInvoiceFrequency().getID() >= 110L
                    && customer.getInvoiceFrequency().getID() <= 170L && customer.getInvoiceFrequency().getID()!=115L
                    && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())
                    && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) 
            {

                invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
                invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
                invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
                invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
                invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
                invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
            }
            else
            {
                invoiceHeader.setStartWeek(0);
                invoiceHeader.setEndWeek(0);
                invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
                invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
                invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
                invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
            }
       }

        // Client invoices carry no route control, route stop or stop.
        invoiceHeader.setRouteControl(null);
        invoiceHeader.setRouteStop(null);
        invoiceHeader.setStop(null);
        // The invoice contact is a new ContactPerson holding only the client contact's name,
        // e-mail and phone. Without a client contact it is null.
        ContactPerson dummyContactPerson = null;
        if (clientContactPerson != null)
        {
            dummyContactPerson = new ContactPerson();
            dummyContactPerson.setName(clientContactPerson.getName());
            dummyContactPerson.setEMail(clientContactPerson.getEmail());
            dummyContactPerson.setPhone(clientContactPerson.getPhone());
        }
        invoiceHeader.setContactPerson(dummyContactPerson);
        invoiceHeader.setEmailStatus(0);
        invoiceHeader.setInvoiceType(invoiceType);
        // Collection types come from the client's billing info, not from the customer.
        invoiceHeader.setOriginalCollectionType(client.getBillingInfo().getPaymentType());
        invoiceHeader.setRealCollectionType(client.getBillingInfo().getPaymentType());
        invoiceHeader.setStatus(statusInvoice);
        invoiceHeader.setAdjustmentReason(null);
        invoiceHeader.setTotalMinusAdjustment(0.0);
        invoiceHeader.setTotalPlusAdjustment(0.0);
        invoiceHeader.setExported(false);
        invoiceHeader.setCurrency(customer.getCurrency());

        if (custBillingComment != null && ABSUtil.compareSQLDates(custBillingComment.getStartDate(), invoiceHeader.getInvoiceDate()) <= 0
                && ABSUtil.compareSQLDates(custBillingComment.getEndDate(), invoiceHeader.getInvoiceDate()) >= 0)
        {
            invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
        }
        else
        {
            invoiceHeader.setInvoiceComments(null);
        }

        // The contract code is set only when the contract is active on the current system date,
        // not on the invoice date. The purchase order stays empty for client invoices either way.
        if (custContract != null)
        {
            if (custContract.isActive(new Date(System.currentTimeMillis())))
            {
                invoiceHeader.setContractCode(custContract.getCode());
                invoiceHeader.setContractStartDate(custContract.getDateActive());
                invoiceHeader.setContractEndDate(custContract.getDateInactive());
            }
            else
            {
                invoiceHeader.setContractCode(null);
            }
            invoiceHeader.setPurchaseOrder(null);
        }
        else
        {
            invoiceHeader.setPurchaseOrder(null);
            invoiceHeader.setContractCode(null);
        }
        
        // Credit limit precedence: the category's squeeze percentage, then the debtor's, then the
        // category terms' payment discount, then the debtor terms' payment discount.
        if (client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc()>0.0)
        {
        	invoiceHeader.setCreditLimitPerc(client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
        }
        else if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc()>0.0)
        {
        	invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
        }
        else if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms()!=null)
        {
        	invoiceHeader.setCreditLimitPerc(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount());
        }
        else
        {
        	invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
        }
        
        invoiceHeader.setConvertedFromLegacy(false);
        // With FILLCLUSTER and no cluster passed, the debtor's invoice cluster is taken;
        // clusterSelection plays no part here.
        if (fillCluster && cluster == null)
        {
            invoiceHeader.setCluster(customer.getDebtor().getInvoiceCluster());
        }
        else
        {
            invoiceHeader.setCluster(cluster);
        }
        invoiceHeader.setStartDate(startDate);
        invoiceHeader.setEndDate(endDate);
        invoiceHeader.setExtraName1(extraName1);
        invoiceHeader.setExtraName2(extraName2);
        invoiceHeader.setParentInvoiceHeaderID(-999L);
        // Discount days come from the category's payment terms when it has any, otherwise from the
        // debtor's. Net payment days below always come from the debtor's terms.
        if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms()!=null)
        {
            invoiceHeader.setPaymentDiscountDays(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays());
        }
        else
        {
            invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
        }
        invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
        invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
        // Every client invoice is marked as containing residential service.
        invoiceHeader.setContainResidentialService(1);
        
        
        // Terms type, description, discounts and second discount come from the category's payment
        // terms when present, otherwise from the debtor's. No due date is computed in this method.
        if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms()!=null)
        {
            invoiceHeader.setPaymentTermsType(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentTermType());
            if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDescription(session.getCurrentLanguage())!=null)
                invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(),invoiceHeader));
            else
                invoiceHeader.setPaymentTermsDescription("");
            invoiceHeader.setPaymentDiscount(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount());
            invoiceHeader.setDiscountdays2(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays2());
            invoiceHeader.setPaymentDiscount2(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount2());
        }
        else
        {
            invoiceHeader.setPaymentTermsType(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentTermType());
            if (customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage())!=null)
            {   
            	invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(), invoiceHeader));
            }
            else
            {
            	invoiceHeader.setPaymentTermsDescription("");
            }
            invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
            invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
            invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
        }
        invoiceHeader.setPaymentType(client.getBillingInfo().getPaymentType());
        InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
        invoiceHeaderClient.setClient(client);
        invoiceHeaderClient.setSendInvoiceTo(client.getBillingInfo().getSendInvoiceTo());
        // The client invoice type is stored only when it equals 1.
        if (clientInvoiceType == 1)
        {
            invoiceHeaderClient.setClientInvoiceType(clientInvoiceType);
        }
        // client type: 0 = resident, 1 = private person with delivery point, 2 = private person without one
        if (client instanceof ClientResident)
        {
            invoiceHeaderClient.setClientType(0);
        }
        else if (client instanceof ClientPrivatePerson)
        {
            if (((ClientPrivatePerson) client).getDeliveryPoint() != null)
            {
                invoiceHeaderClient.setClientType(1);
            }
            else
            {
                invoiceHeaderClient.setClientType(2);
            }
        }
        invoiceHeader.setInvoiceHeaderClient(invoiceHeaderClient);
        invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
        return invoiceHeader;
    }

    /**
     * Completes a client invoice header with the latest client note, the invoice address, the
     * delivery address, the client name and the room number.
     */
    protected void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote latestClientDeliveryNote, Client client, Customer customer,
            ClientContactPerson clientContactPerson) throws ServerArchipelException
    {
        if (latestClientDeliveryNote != null)
        {
            // loadInfo would replace the note's invoice line, so the line is kept aside and put
            // back afterwards.
            InvoiceLine invLine = latestClientDeliveryNote.getInvoiceLine();
            pdClientDeliveryNote.loadInfo(latestClientDeliveryNote);
            latestClientDeliveryNote.setInvoiceLine(invLine);
        }
        Address address = null;
        Address deliveryAddress = null;
        // A private person without a delivery point, under customer client setting 1 and with a
        // note, is addressed from the note. The delivery address then holds "-" placeholders.
        if (customer.getCustomerResidentialSettings().getCustomerClients() == 1 && client instanceof ClientPrivatePerson
                && ((ClientPrivatePerson) client).getDeliveryPoint() == null && latestClientDeliveryNote != null)
        {
            address = new Address();
            address.setStreet(latestClientDeliveryNote.getStreet());
            address.setStreet2(null);
            // A null zip code becomes "" and then, like a blank one, "-". City works the same way,
            // so both always have text.
            address.setZipCode(latestClientDeliveryNote.getZipCode() != null ? latestClientDeliveryNote.getZipCode() : "");
            if (address.getZipCode() == null || address.getZipCode().trim().equals(""))
            {
                address.setZipCode("-");
            }
            address.setCity(latestClientDeliveryNote.getCity());
            if (address.getCity() == null || address.getCity().trim().equals(""))
            {
                address.setCity("-");
            }
            address.setState(latestClientDeliveryNote.getState());
            address.setCounty(null);

            deliveryAddress = new Address();
            deliveryAddress.setStreet(null);
            deliveryAddress.setStreet2(null);
            deliveryAddress.setZipCode("-");
            deliveryAddress.setCity("-");
            deliveryAddress.setState(null);
            deliveryAddress.setCounty(null);
            invoiceHeader.setDeliveryAddress(deliveryAddress);
        }
        else
        {
            // Send-invoice-to 0 keeps the header address. 1 with a contact address uses the
            // contact's address and takes the delivery address from the client's delivery point.
            // 2, or 1 without a contact address, uses the delivery point's address for both. Any
            // other value leaves the address null.
            if (client.getBillingInfo().getSendInvoiceTo() == 0)
            {
                address = invoiceHeader.getAddress();
            }
            else if (client.getBillingInfo().getSendInvoiceTo() == 1 && clientContactPerson != null
                    && clientContactPerson.getAddress() != null)
            {
                address = clientContactPerson.getAddress();
                // check customer residential settings
                DeliveryPoint deliveryPoint = null;
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && client instanceof ClientResident)
                {
                    deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
                }
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 1 && client instanceof ClientPrivatePerson)
                {
                    deliveryPoint = ((ClientPrivatePerson) client).getDeliveryPoint();
                }
                // The delivery point is dereferenced without a null check. It is set for residents
                // with customer client setting 0 and for private persons with setting 1.
                pdDeliveryPoint.load(deliveryPoint);
                deliveryAddress = deliveryPoint.getDeliveryAddress();
                if (deliveryAddress != null)
                {
                    invoiceHeader.setDeliveryAddress(deliveryAddress);
                }
            }
            else if (client.getBillingInfo().getSendInvoiceTo() == 2
                    || (client.getBillingInfo().getSendInvoiceTo() == 1 && (clientContactPerson == null || clientContactPerson.getAddress() == null)))
            {
                DeliveryPoint deliveryPoint = null;
                // check customer residential settings
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && client instanceof ClientResident)
                {
                    deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
                }
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 1 && client instanceof ClientPrivatePerson)
                {
                    deliveryPoint = ((ClientPrivatePerson) client).getDeliveryPoint();
                }
                pdDeliveryPoint.load(deliveryPoint);
                // Invoice and delivery address are the same object here.
                address = deliveryPoint.getDeliveryAddress();
                deliveryAddress = deliveryPoint.getDeliveryAddress();
                if (deliveryAddress != null)
                {
                    invoiceHeader.setDeliveryAddress(deliveryAddress);
                }
            }
        }

        // Clears house number and extension on the chosen address object itself, which may be the
        // header's, the contact's or the delivery point's address.
        if (address != null)
        {
            address.setHouseNr(0L);
            address.setHouseNrExt(null);
        }

        invoiceHeader.setAddress(address);

        if (latestClientDeliveryNote != null)
        {
            // Renames the client object on the header to the name on the latest note.
            invoiceHeader.getInvoiceHeaderClient().getClient().setName(latestClientDeliveryNote.getName());
        }

        if (client instanceof ClientResident)
        {
            // Residents also get their department room number on the header.
            invoiceHeader.getInvoiceHeaderClient().setRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
        }
    }

    /**
     * Reads a plant string setting. On any error it reports through ExceptionHandlerServer, with a
     * localized message naming the setting, and returns null.
     */
    protected String getStringSystemSetting(String settingName) throws ServerArchipelException
    {
        try
        {
            return AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error_getting") + " " + settingName + " " + res.getString("systemsetting_"),
                    false, true);
            return null;
        }
    }

    /**
     * Reads a plant boolean setting. Errors are reported and yield false.
     */
    protected boolean getBooleanSystemSetting(String settingName) throws ServerArchipelException
    {
        try
        {
            return AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error_getting") + " " + settingName + " " + res.getString("systemsetting_"),
                    false, true);
            return false;
        }
    }

    /**
     * Reads a plant integer setting. Errors are reported and yield 0, so 0 also means that the
     * read failed.
     */
    protected int getIntSystemSetting(String settingName) throws ServerArchipelException
    {
        try
        {
            return AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error_getting") + " " + settingName + " " + res.getString("systemsetting_"),
                    false, true);
            return 0;
        }
    }

    /**
     * Rebuilds invoiceLineTypes and invoiceLineSequences from the plant's configured line types
     * and loads the taxable country. It returns false when the plant has no line types, or when
     * none of types 1 to 4 is defined and a listener is given.
     */
    protected boolean retrievePlantInvoiceLineTypes(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
    {
        invoiceLineTypes = new InvoiceLineType[35];
        invoiceLineSequences = new int[35];
        // Clears all 35 slots so that types removed since an earlier run do not survive.
        for (int i = 0; i < invoiceLineTypes.length; i++)
        {
            invoiceLineTypes[i] = null;
            invoiceLineSequences[i] = 0;
        }

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), 9);
        // This local list hides the plantInvoiceLineTypes field of the same name.
        ArrayList plantInvoiceLineTypes = pdPlantInvoiceLineType.getCollection(sc);

        if (plantInvoiceLineTypes == null || plantInvoiceLineTypes.size() == 0)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage"));
            }
            return false;
        }
        else
        {
            Iterator itInvLineTypes = plantInvoiceLineTypes.iterator();
            while (itInvLineTypes.hasNext())
            {
                PlantInvoiceLineType pInvLineType = (PlantInvoiceLineType) itInvLineTypes.next();

                //check whether special charges are needed for invoice line type
                if (pInvLineType.getInvoiceLineType().isDefineSpecialCharge())
                {
                    // Types that define special charges get the linked charges whose FIXEDAMOUNT
                    // is 'N', loaded with this query keyed by the line type ID.
                    pInvLineType.getInvoiceLineType().setSpecialCharges(
                            pdSpecialCharge.loadRelatedChildren("select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID, "
                            + "        INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP from INVOICELINETYPECHARGE, "
                            + "SPECIALCHARGE where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? " + "    and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID "
                            + "    and SPECIALCHARGE.FIXEDAMOUNT = 'N' ", pInvLineType.getInvoiceLineType().getID(), "obvatia.bl.billing.SpecialCharge"));
                }

                // Slots are indexed by type number, so a type value outside 0 to 34 would not fit.
                // If two plant rows share a type, the later one wins.
                invoiceLineTypes[pInvLineType.getInvoiceLineType().getType()] = pInvLineType.getInvoiceLineType();
                invoiceLineSequences[pInvLineType.getInvoiceLineType().getType()] = pInvLineType.getSequenceNumber();
            }

            boolean found = isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2)
                    || isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(4);
            if (!found && proxyPL != null)
            {
                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage1") + " " + res.getString("invoice_line_types"));
                return false;
            }                        
            // Loaded only on the success path; the tax group helpers depend on it.
            taxableCountry = pdCountry.getTaxableCountry();            
        }
        return true;
    }    


 /**
  * Valid after retrievePlantInvoiceLineTypes for numbers 0 to 34.
  */
 protected boolean isInvoiceLineTypeDefined(int invoiceLineType) {
	return (invoiceLineTypes[invoiceLineType] != null);
}

 /**
  * Loads seven statuses by their (status type, code) unique index. statusWTicket is not loaded
  * here.
  */
 protected void retrieveStatuses() throws ServerArchipelException  {
    statusInvoice = new Status();
    statusInvoice.setStatusType("IN");
    statusInvoice.setCode("1");
    pdStatus.loadByUniqueIndex(statusInvoice);

     statusFinalInvoice = new Status();
    statusFinalInvoice.setStatusType("IN");
    statusFinalInvoice.setCode("2");
    pdStatus.loadByUniqueIndex(statusFinalInvoice);


    statusPackingNote = new Status();
    statusPackingNote.setStatusType("PN");
    statusPackingNote.setCode("10");
    pdStatus.loadByUniqueIndex(statusPackingNote);

     statusDelNoteInProgress = new Status();
    statusDelNoteInProgress.setStatusType("PN");
    statusDelNoteInProgress.setCode("20");
    pdStatus.loadByUniqueIndex(statusDelNoteInProgress);

     statusDelNotePrinted = new Status();
    statusDelNotePrinted.setStatusType("PN");
    statusDelNotePrinted.setCode("30");
    pdStatus.loadByUniqueIndex(statusDelNotePrinted);

      statusWNoteInProgress= new Status();
    statusWNoteInProgress.setStatusType("WN");
    statusWNoteInProgress.setCode("20");
    pdStatus.loadByUniqueIndex(statusWNoteInProgress);

       statusWNotePrinted= new Status();
    statusWNotePrinted.setStatusType("WN");
    statusWNotePrinted.setCode("30");
    pdStatus.loadByUniqueIndex(statusWNotePrinted);
 }

/**
 * Writes the message only when level <= DEBUG_LEVEL. It is indented by one tab per level, so level
 * 2 gets two tabs, and logged with priority 5.
 */
protected void showDebugMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, int level, String message)  {
	if (level <= DEBUG_LEVEL){
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < level; i++) {
			ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{"\t"});
		}
		if (proxyPL != null)
			proxyPL.setMessage(builder.toString() + message);
		if (fw != null) {
			try {
				addToLog(fw, builder.toString() + message, 5);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}
}

/**
 * Progress listener message plus log entry with priority 1. A failed log write is logged only.
 */
protected void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)  {
	if (proxyPL != null)
		proxyPL.setMessage(message);
	if (fw != null) {
		try {
			addToLog(fw, message, 1);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
		}
	}
}

/**
 * Error variant: the listener's error channel and log priority 3.
 */
protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)  {
	if (proxyPL != null)
		proxyPL.setErrorMessage(message);
	if (fw != null) {
		try {
			addToLog(fw, message, 3);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
		}
	}
}

/**
 * Warning variant: the listener's warning channel and log priority 2.
 */
protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)  {
	if (proxyPL != null)
		proxyPL.setWarningMessage(message);
	if (fw != null) {
		try {
			addToLog(fw, message, 2);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
		}
	}
}

protected void addToLog(ScheduledProcessLogFile fw, String message) throws IOException {
	// Priority -1 when the caller gives none.
	addToLog(fw, message, -1);
}

/**
 * Echoes to log4j at INFO, then appends to the file. The file's ServerArchipelException is
 * swallowed without a trace, and a null file is skipped.
 */
protected void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
	if (logger.isInfoEnabled())
		logger.info(message);
	if (fw != null) {
		try {
		fw.addMessageLinePlusNewLine(message, priority);
		} catch (ServerArchipelException ex) {}
	}
}

/**
 * Unlike addToLog, a write failure here is logged, and the file must be non-null.
 */
protected void addToLogForInvoiceJob(IScheduledProcessLogFile fw, String message) throws IOException {
	if (logger.isInfoEnabled())
		logger.info(message);
	try {
		fw.addMessageLinePlusNewLine(message);
	} catch (ServerArchipelException ex) {
		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	}
}

/**
 * Writes the message followed by CR LF; flushing and closing are up to the caller.
 */
protected void addToLogForInvoiceJob(FileWriter fw, String message) throws IOException {
	if (logger.isInfoEnabled())
		logger.info(message);
	fw.write(message + "\r\n");
}

/**
 * Picks the description in the customer's language, or failing that the plant's, and clears its
 * language in place. Objects from the shared caches carry this change to later users.
 */
protected void updateStrDescription(PersistentObjectDesc poDesc, Language customerLanguage) {
	DescriptionObject dObj = (DescriptionObject)poDesc.getDescription(customerLanguage);
	if (dObj == null){
		dObj = (DescriptionObject)poDesc.getDescription(plantLanguage);
	}
	if (dObj != null) {
		dObj.setLanguage(null);
	}
}

/**
 * Customer language, then plant language, then the type's factory description.
 */
protected String getInvLineDescription(InvoiceLineType invLineType, Language customerLanguage){
	DescriptionObject dObj = (DescriptionObject)invLineType.getDescription(customerLanguage);
	if (dObj == null){
		dObj = (DescriptionObject)invLineType.getDescription(plantLanguage);
	}
	if (dObj != null) {
		return dObj.getDescription();
	}
	return invLineType.getFactoryDescription();
}

/**
 * Same lookup as for line types, but an empty string when neither language has a description. The
 * caller must pass a non-null subtype.
 */
protected String getInvLineSubTypeDescription(InvoiceLineSubType invLineSubType, Language customerLanguage){
	DescriptionObject dObj = (DescriptionObject)invLineSubType.getDescription(customerLanguage);
	if (dObj == null){
		dObj = (DescriptionObject)invLineSubType.getDescription(plantLanguage);
	}
	if (dObj != null) {
		return dObj.getDescription();
	}
	return "";
}

protected synchronized ScheduledProcessLogFile createLogFileForInvoice(
		String fileName, long absLogProcessJobID ){
	// Uses the "INVOICE" subdirectory.
	return createLogFileForInvoice("INVOICE", fileName, absLogProcessJobID );
}

/**
 * Builds a ScheduledProcessLogFile named with a unique minute mask. Returns null and logs when
 * creation fails.
 */
protected synchronized ScheduledProcessLogFile createLogFileForInvoice(
		String directory, String fileName, long absLogProcessJobID
		){
	String logMask;
	synchronized (AbstractInvoiceGenerator_OldMechanism.class) {
		Calendar cal = Calendar.getInstance();
		logMask = sdf.format(cal.getTime());
		// keep the mask later than the previous one by moving forward a minute at a time
		while (logMask.compareTo(lastLogMask) <= 0){
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		// lastLogMask is static, so the uniqueness holds across all generator instances in this JVM,
		// and it is shared with createLogFile. The mask is chosen under a class-wide lock, so two
		// instances cannot read and write lastLogMask at the same time.
		lastLogMask = logMask;
	}
	
	String folder = null;
	// With a configured log folder, the directory name is appended to it; otherwise the relative
	// folder "INVOICE" is used.
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = ABSFolders.getInstance().getLogFolder() + directory;
	else
		folder = "INVOICE";
	
	String subFileName = null;
	// Per-session names: the three main logs get the session object ID appended, and the plain
	// name is passed as the sub file name.
	if (fileName.equals(PROCESSING_FILE_NAME) ||
			fileName.equals(MISSING_PRICE_FILE_NAME) ||
			fileName.equals(NOT_PROCESSED_FILE_NAME) )
	{
		subFileName = fileName;
		fileName = fileName + session.getObjectID();
	}
	try {
		return new ScheduledProcessLogFile(fileName, logMask, null, 0, absLogProcessJobID, settingLogDestination, folder, subFileName);
	} catch (ServerArchipelException e) {
		ExceptionHandlerServer.handleWithLogOnly(e, "");
	}
	return null;
}

/**
 * Every file of one job shares the mask from the job's start timestamp, so they land in one folder
 * named job code plus mask. The Summary file leaves out the business unit code. No uniqueness bump
 * applies, and null is returned on failure.
 */
protected synchronized ScheduledProcessLogFile createNewLogFileForInvoiceJob(String invoiceJobLogDir, String jobCode,
		String fileName, String buCode, Timestamp startTimestamp, long absLogProcessJob_ID)
{
	String logMask = sdf.format(startTimestamp);
	
	if (fileName.equals("Summary")){
		fileName = jobCode + "_" + logMask + "_"  + fileName;
	} else {
		fileName = jobCode + "_" + buCode + "_"  + logMask + "_"  + fileName;
	}
	
	String folder = null;
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = invoiceJobLogDir + File.separatorChar + jobCode + "_" + logMask;
	else
		folder = "INVOICE";
	
	try {
		return new ScheduledProcessLogFile(fileName, null, absLogProcessJob_ID, settingLogDestination, folder);
	} catch (ServerArchipelException e) {
		ExceptionHandlerServer.handleWithLogOnly(e, "");
	}
	return null;
}

protected synchronized File createLogFile(String fileName){
	// Uses the "INVOICE" subdirectory.
	return createLogFile("INVOICE", fileName);
}

/**
 * Plain-file counterpart of createLogFileForInvoice. The name gets "_" + mask + ".log", and the
 * folder is created before the File object is returned.
 */
protected synchronized File createLogFile(String directory, String fileName)
{
	String logMask;
	synchronized (AbstractInvoiceGenerator_OldMechanism.class) {
		Calendar cal = Calendar.getInstance();
		logMask = sdf.format(cal.getTime());
		// keep the mask later than the previous one by moving forward a minute at a time
		while (logMask.compareTo(lastLogMask) <= 0){
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		lastLogMask = logMask;
	}
	fileName += "_" + logMask + ".log";
	
	String folder = null;
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + directory;
	else
		folder = "INVOICE";
	HelperTools.makeFolder(folder);
	return new File(folder, fileName);
}

/**
 * Plain-file counterpart of createNewLogFileForInvoiceJob: same naming plus ".log", with the
 * folder created first.
 */
protected synchronized File createLogFileForInvoiceJob(String invoiceJobLogDir, String jobCode,
		String fileName, String buCode, Timestamp startTimestamp)
{
	String logMask = sdf.format(startTimestamp);
	
	if (fileName.equals("Summary")){
		fileName = jobCode + "_" + logMask + "_"  + fileName + ".log";
	} else {
		fileName = jobCode + "_" + buCode + "_"  + logMask + "_"  + fileName + ".log";
	}
	
	String folder = null;
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = invoiceJobLogDir + File.separatorChar + jobCode + "_" + logMask;
	else
		folder = "INVOICE";
	HelperTools.makeFolder(folder);
	return new File(folder, fileName);
}

 /**
  * Fetches the pricing, delivery scheme and status-quo beans and reads four more module or setting
  * flags. It must run before the dummy CPL builders, which use pdPrices.
  */
 protected void initializeDelegates() throws ServerArchipelException {
   deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
   pdPrices = Main.getBean(PricesPDHelper.class);
   sqProcessHelper = Main.getBean(SQProcessHelper.class);
   
   try {
      hasInvoicePerActivity = AppServer.getInstance().hasModule(
    		  session.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
   } catch (Exception e) {
	   hasInvoicePerActivity = false;
   }
   try {
      freeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(
    		  session.getCurrentBusinessUnit().getPlant(), "FREEOFCHARGEINCPLPERDATE");
   } catch (Exception e) {
	   freeOfChargeInCplPerDate = false;
   }
   try {
	   hasModuleOutScanNoDelivery = AppServer.getInstance().hasModule(
			   this.session.getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANNODELIVERY");
   } catch (Exception e) {
	   hasModuleOutScanNoDelivery = false;
   }
   try {
	   // A null database code throws here, and the catch turns that into false.
	   isCustomerEUT = AppServer.getInstance().getDatabaseCode().equals("EUT");
   } catch (Exception e) {
	   isCustomerEUT = false;
   }

   try {
	   hasLossForPool = AppServer.getInstance().hasModule(
			   this.session.getCurrentBusinessUnit().getPlant().getCode(), "LOSSFORPOOL");
   } catch (Exception e) {
	   hasLossForPool = false;
   }

 }

/**
 * Loads the subtype map once and keeps it. The arguments passed to the data layer are fixed, and a
 * failure leaves null, so the next call retries.
 */
private Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(){
	if (invoiceLineSubtypeDescriptionHS != null)
		return invoiceLineSubtypeDescriptionHS;
	try {
		invoiceLineSubtypeDescriptionHS = 
				pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(
						11, 0, 30, null);
	} catch (Exception e){
		invoiceLineSubtypeDescriptionHS = null;
	}
	return invoiceLineSubtypeDescriptionHS;
	
}

/**
 * Orders CPL lines with a concrete size before those with size "*", then by charge-excess value in
 * ascending order. For example, (M, 2), (*, 0) and (L, 1) sort as (L, 1), (M, 2), (*, 0).
 */
protected static class MyPLPCComparator implements Comparator {
	 public int compare(Object o1, Object o2) {
		 ProductListPerCustomer plpc1 = (ProductListPerCustomer)o1;
		 ProductListPerCustomer plpc2 = (ProductListPerCustomer)o2;
		 if (! plpc1.getSizeDefinition().getCode().equals("*") &&
				 plpc2.getSizeDefinition().getCode().equals("*")  ) {
			 return -1;
		 } 
		 if (plpc1.getSizeDefinition().getCode().equals("*") &&
				 	 ! plpc2.getSizeDefinition().getCode().equals("*")) {
			 return 1;
		 }
		return compare(plpc1.getChargeExcess(), plpc2.getChargeExcess());
	 }
	 /**
	  * Three-way integer comparison returning -1, 0 or 1.
	  */
	 public int compare( int v1, int v2 ) {
		if ( v1 == v2 ) {
			return 0;
		}
		if ( v1 < v2 ) {
			return -1;
		}
		if ( v1 > v2 ) {
			return 1;
		}
		return 0; // will never be executed
	}	
}

/**
 * Orders special charges with the ones independent of the invoice amount first. Within that group,
 * the given applied-to charge goes after the others and the rest follow code order.
 * Amount-dependent charges come last, in code order.
 */
public static class MySpecialChargeComparator implements Comparator {
	protected SpecialCharge spChargeAppliedToSpecialCharge;
	 public MySpecialChargeComparator(SpecialCharge spChargeAppliedToSpecialCharge) {
		 this.spChargeAppliedToSpecialCharge = spChargeAppliedToSpecialCharge;
	 }
	 
	 public int compare(Object o1, Object o2) {
		 SpecialCharge specialCharge1 = (SpecialCharge)o1;
		 SpecialCharge specialCharge2 = (SpecialCharge)o2;
		 if (specialCharge1.dependsOnInvoiceAmount() && specialCharge2.dependsOnInvoiceAmount()){
			 return specialCharge1.getCode().compareTo(specialCharge2.getCode());
		 }
		 else if (! specialCharge1.dependsOnInvoiceAmount() && specialCharge2.dependsOnInvoiceAmount()){
			 return -1;
		 }
		 else if (specialCharge1.dependsOnInvoiceAmount() && ! specialCharge2.dependsOnInvoiceAmount()){
			 return 1;
		 }
		 else if (spChargeAppliedToSpecialCharge != null){
			 if (specialCharge2.equals(spChargeAppliedToSpecialCharge)){
				 return -1;
			 } else if (specialCharge1.equals(spChargeAppliedToSpecialCharge)){
				 return 1;
			 }
		 }
		 return specialCharge1.getCode().compareTo(specialCharge2.getCode());
	 }
}

/**
 * Key for a year and ISO-style week pair. hashCode is year * 100 + week, which stays distinct for
 * week numbers below 100.
 */
protected static class YearWeek {
	int year;
	int week;
	YearWeek(Date date){
		// Calls getYearWeekNumber twice on the same date, taking the year from one result and the
		// week from the other.
		this ( ABSUtil.getYearWeekNumber(date)[0], ABSUtil.getYearWeekNumber(date)[1]);
	}
	YearWeek(int year, int week){
		this.year = year;
		this.week = week;
	}
	public boolean equals(Object obj) { 
			if (!(obj instanceof YearWeek)) {
				return false;
			}
			YearWeek yw = (YearWeek) obj;
			return ((year == yw.year) && (week == yw.week));
	}
	public int hashCode(){
		return (year*100) + week;
	}
}

/**
 * Delivery dates of chargeable notes, skipping those with a free-of-charge reason. Returns null,
 * not an empty set, when no such note exists.
 */
protected HashSet getDistinctDeliveryDates(ArrayList deliveryNotes){
	PackingNote pn;
	Iterator itDNotes;
	HashSet deliveryDates = null;
	if (deliveryNotes != null && deliveryNotes.size() >= 1){
		itDNotes = deliveryNotes.iterator();
		 while (itDNotes.hasNext()){
			pn = (PackingNote)itDNotes.next();
			if (pn.getFreeOfChargeReason() == null) {
				if (deliveryDates == null) {
					deliveryDates = new HashSet();
				}
				deliveryDates.add(pn.getDeliveryDate());
			}
		 }
	 }
	return deliveryDates;
}

/**
 * Builds a map from process BU to a map from cost-center ID to a set. Notes count only if they
 * have lines or containers, are not free of charge, do not have origin 3, and have a BU and a
 * positive cost-center ID. Returns null when nothing qualifies.
 */
protected HashMap getDistinctDeliveryDatesNoCorrTickets(ArrayList deliveryNotes){
	PackingNote pn;
	Iterator itDNotes;
	HashMap deliveryDatesPerBu = null;
	HashMap deliveryDatesPerCostCenter = null;
	HashSet deliveryDates = null;
	if (deliveryNotes != null && deliveryNotes.size() >= 1){
		itDNotes = deliveryNotes.iterator();
		 while (itDNotes.hasNext()){
			pn = (PackingNote)itDNotes.next();
			ArrayList pnContainer = pn.getAllPNContainers();
			if ((pn.getAllPackingNoteLines() == null || pn.getAllPackingNoteLines().size() == 0) &&
				    (pnContainer == null || pnContainer.size() == 0)) // no packing note lines and no containers
				continue;
			BusinessUnit processBU = pn.getProcessBU();
			long ccID = -1;
			if (pn.getDistributionPoint() != null && pn.getDistributionPoint().getCostCenter() != null)
				ccID = pn.getDistributionPoint().getCostCenter().getID();
			
			if (pn.getFreeOfChargeReason() != null || pn.getOrigin() == 3  ||
					processBU == null || ccID <= 0){
				continue;
			}
			
			if (deliveryDatesPerBu == null) {
				deliveryDatesPerBu = new HashMap();
			}
			
			deliveryDatesPerCostCenter = (HashMap)deliveryDatesPerBu.get(processBU);
			if (deliveryDatesPerCostCenter == null) {
				deliveryDatesPerCostCenter = new HashMap();
			}
			
			deliveryDates = (HashSet)deliveryDatesPerCostCenter.get(ccID);
			if (deliveryDates == null) {
				deliveryDates = new HashSet();
			}
			
			// With setting 0 each note is kept as its own entry carrying its date, so two notes on
			// one day count twice; otherwise equal dates merge.
			if (ssSpcChargePerDelNot == 0) {
				DTOPackingNote dtopn = new DTOPackingNote(pn.getID());
				dtopn.setDeliveryDate(pn.getDeliveryDate());
				deliveryDates.add(dtopn);
			} else {
				deliveryDates.add(pn.getDeliveryDate());
			}
			
			// Re-putting the inner map and set is harmless when they already existed and stores
			// them when they are new.
			deliveryDatesPerCostCenter.put(ccID, deliveryDates);
			deliveryDatesPerBu.put(processBU, deliveryDatesPerCostCenter);
		 }
	 }
	return deliveryDatesPerBu;
}

/**
 * End-of-week dates of chargeable packing notes and of client note lines, without duplicates, in
 * first-seen order. Returns an empty list, never null.
 */
protected ArrayList getDistinctEndOfWeeksDeliveryDates(ArrayList deliveryNotes, ArrayList cDeliveryNoteLines){
	PackingNote pn;
	Iterator itDNotes;
	ClientDeliveryNoteLine pnc;
	Iterator itCDNotes;
	ArrayList deliveryDates = new ArrayList();
	if (deliveryNotes != null && deliveryNotes.size() >= 1){
		itDNotes = deliveryNotes.iterator();
		 while (itDNotes.hasNext()){
			pn = (PackingNote)itDNotes.next();
			if (pn.getFreeOfChargeReason() == null) {
				Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());
				// For one database-code flag, the packing-note end of week moves one day earlier;
				// client notes are not shifted.
				if (forCompanyLLG) {
					endOfWeek = ABSUtil.getDatePlusDays(endOfWeek, -1);
				} 

				if (! deliveryDates.contains(endOfWeek)) {
					deliveryDates.add(endOfWeek);
				}
			}
		 }
	}
	if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1){
		itCDNotes = cDeliveryNoteLines.iterator();
		 while (itCDNotes.hasNext()){
			pnc = (ClientDeliveryNoteLine)itCDNotes.next();
			Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pnc.getClientDeliveryNote().getDeliveryDate());
			if (! deliveryDates.contains(endOfWeek)) {
				deliveryDates.add(endOfWeek);
			}	
		 }
	}
	return deliveryDates;
}


  /**
   * Adds each distinct delivery date of chargeable notes and client note lines to the caller's
   * list, which must not be null. Dates already present are not added again.
   */
  protected void getDistinctDeliveryDates(ArrayList deliveryNotes, ArrayList cDeliveryNoteLines, ArrayList salesWashPriceDates) {
    PackingNote pn;
    ClientDeliveryNoteLine cdnlLine;
    Date delDate;

    if(deliveryNotes != null && deliveryNotes.size() >= 1){
      Iterator itDNotes = deliveryNotes.iterator();
      while (itDNotes.hasNext()) {
        pn = (PackingNote) itDNotes.next();
        if (pn.getFreeOfChargeReason() != null) continue;
        delDate = pn.getDeliveryDate();
        if (!salesWashPriceDates.contains(delDate)) {
          salesWashPriceDates.add(delDate);
        }
      }
    }

    if(cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1){
      Iterator itCDNotes = cDeliveryNoteLines.iterator();
      while (itCDNotes.hasNext()) {
        cdnlLine = (ClientDeliveryNoteLine) itCDNotes.next();
        delDate = cdnlLine.getClientDeliveryNote().getDeliveryDate();
        if (!salesWashPriceDates.contains(delDate)) {
          salesWashPriceDates.add(delDate);
        }
      }
    }

  }

//if SpecialCharge, Min invoice amount = 100 and max invoice amount =-999, do not generate this special charge if the amount of all mounting invoice lines <= 100
  protected boolean shouldCreateSpChargeInvoiceLine(SpecialCharge specialCharge, ArrayList invoiceLines) {
    // -999 stands for no limit on either side, and with both unset the charge is always created.
    boolean ensp = specialCharge.getMinInvoiceAmount() == -999.0
                   &&
                   specialCharge.getMaxInvoiceAmount() == -999.0;

    if (ensp) return true;
    double overAmount = 0.0D;
    if (invoiceLines != null && invoiceLines.size() > 0) {
      Iterator it = invoiceLines.iterator();
      InvoiceLine il;
      while (it.hasNext()) {
        il = (InvoiceLine) it.next();
        if (il.getInvoiceLineType() != null) {
          // sum extended lines, skipping line type 16
          if (il.isExtend() && il.getInvoiceLineType().getType() != 16) {
            overAmount += il.getAmount();
          }
        }
      }
    }

    // Not created when the sum is at most the minimum or at least the maximum. For example, with
    // max 500 and lines of 300 and 200 the sum 500 blocks the charge, while 499.99 would not.
    boolean create = true;
      if (specialCharge.getMinInvoiceAmount() != -999.0 && overAmount <=
        specialCharge.getMinInvoiceAmount()) {
      create = false;
    }
      if (specialCharge.getMaxInvoiceAmount() != -999.0) {
      if (specialCharge.getMaxInvoiceAmount() <= overAmount) {
        create = false;
      }
    }
    return create;
  }

  /**
   * Applies a customer-specific product group code and description when one exists. Lookups are
   * cached per customer in productGroupsPerCustomer, but a group without a customer record is not
   * cached and is queried again each time.
   */
  protected void fillPGDescription(Customer c, ProductGroup pg) throws ServerArchipelException {
    ProductGroupPerCustomer pgpc = null;
    if (productGroupsPerCustomer.containsKey(pg)) {
      pgpc = (ProductGroupPerCustomer) productGroupsPerCustomer.get(pg);
    }
    else {
      pgpc = new ProductGroupPerCustomer();
      pgpc.setCustomer(c);
      pgpc.setProductGroup(pg);
      try {
        pdProductGroupPerCustomer.loadInfo(pgpc, false);
        productGroupsPerCustomer.put(pg, pgpc);
      }
      catch (NoDataFoundException ndfe) {
        pgpc = null;
      }
    }
    // Custom code found: the shared group gets the code and an extra description, and the general
    // cache is skipped.
    if (pgpc != null && pgpc.getCustomCode() != null) {
      pg.setCode(pgpc.getCustomCode());
      pg.addDescription(new DescriptionObject('X', null,
                                              pgpc.getCustomDescription()));
      return;
    }
    getProductGroupFromList(pg);
    updateStrDescription(pg, c.getLanguage());
  }

  public TaxGroup getApplicableTaxGroup(int type, long parentID, long taxableCountryID,
                                        long customerID, int taxType, Date endDate)
      throws ServerArchipelException {
    // Customer-specific tax may fall back to the country tax group.
    return getApplicableTaxGroup(type, parentID, taxableCountryID, customerID, taxType, endDate, false);
  }

//if OnlyCustomerTax => apply only customer taxes
  public TaxGroup getApplicableTaxGroup(int type, long parentID, long taxableCountryID,
                                        long customerID, int taxType, Date endDate,
                                        boolean onlyCustomerTax) throws ServerArchipelException {
    //if US TAX => do not search the customer-defined tax
    if (!taxDefinition.equals("US") && customerID > 0) {
      TaxGroup custTaxGroup =
          pdTaxGroup.getRelatedTaxGroupPerCustomer(type, parentID, customerID, taxType, endDate);
      if (custTaxGroup != null || onlyCustomerTax) {
        return custTaxGroup;
      }
    }

    if (taxableCountryID > 0) {
      return pdTaxGroup.getRelatedTaxGroup(type, parentID, taxableCountryID);
    }
    return null;
  }

  /**
   * Maps line type IDs to customer tax types: 1, 22, 11 and 30 give 1; 2 gives 2, or 5 for subtype
   * 15; 7, 8 and 9 give 3; 5 gives 4; all others give 0.
   */
  public static int getTaxTypeForCustomerSpecificTax(long invoiceLineTypeID, long invoiceLineSubtype) {
    if (invoiceLineTypeID == 1L ||
        invoiceLineTypeID == 22L ||
        invoiceLineTypeID == 11L ||
        invoiceLineTypeID == 30L) {
      return 1;
    }

    if (invoiceLineTypeID == 2L) {
      return invoiceLineSubtype == 15L ? 5 : 2;
    }
    else if (invoiceLineTypeID == 7L ||
        invoiceLineTypeID == 8L ||
        invoiceLineTypeID == 9L) {
      return 3;
    }
    else if (invoiceLineTypeID == 5L) {
      return 4;
    }
    return 0;
  }

// ------------------------------------------------------------
  protected int calculateDeliveredAmountSkipDate(ArrayList sdlLines, Hashtable delAmountsPerScheme) {
    // Skip variant: only every second line is read; see the three-argument method.
    return calculateDeliveredAmount(sdlLines, delAmountsPerScheme, true);
  }

  // ------------------------------------------------------------
  protected int calculateDeliveredAmount(ArrayList sdlLines, Hashtable delAmountsPerScheme) {
    return calculateDeliveredAmount(sdlLines, delAmountsPerScheme, false);
  }

  /**
   * Adds the delivered amount of each line's delivery scheme from the table, skipping lines
   * without a scheme or a table entry. Lines sharing a scheme add its amount once each. With
   * skipDate only elements 0, 2, 4 and so on are read, so five lines read indices 0, 2 and 4.
   */
  protected int calculateDeliveredAmount(ArrayList sdlLines, Hashtable delAmountsPerScheme, boolean skipDate) {
    if (sdlLines == null || sdlLines.size() == 0
                      || delAmountsPerScheme == null) return 0;


    Iterator it = sdlLines.iterator();
    StandardDeliveryLine sdl = null;
    int amount = 0;
    Integer val = null;
    while (it.hasNext()) {
      sdl = (StandardDeliveryLine) it.next();
      if (skipDate && it.hasNext()) it.next();
      if (sdl.getDeliveryScheme() != null) {
        val = (Integer) delAmountsPerScheme.get(sdl.getDeliveryScheme());
        if (val != null) {
          amount += val.intValue();
        }
      }
    }
    return amount;
  }

  /**
   * Same walk as calculateDeliveredAmount, but totals per cost center of each line's distribution
   * point. Returns null for empty input.
   */
  protected Hashtable calculateCCDeliveredAmount(ArrayList sdlLines, Hashtable delAmountsPerScheme, boolean skipDate) {
    if (sdlLines == null || sdlLines.size() == 0
                      || delAmountsPerScheme == null) return null;


    Hashtable ccamount =  new Hashtable();
    Iterator it = sdlLines.iterator();
    StandardDeliveryLine sdl = null;
    Integer val = null;
    while (it.hasNext()) {
      sdl = (StandardDeliveryLine) it.next();
      if (skipDate && it.hasNext()) it.next();
      if (sdl.getDeliveryScheme() != null) {
        val = (Integer) delAmountsPerScheme.get(sdl.getDeliveryScheme());
        if (val != null) {
          Integer amount1 = (Integer)ccamount.get(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
          int amt = amount1==null?0:amount1.intValue();
          amt += val.intValue();
          ccamount.put(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), amt);
        }
      }
    }
    return ccamount;
  }

  // ------------------------------------------------------------
  protected int getCCAmount(CostCenter cc, Hashtable ccAmounts){
    // A missing table or cost center counts as 0.
    if(ccAmounts==null) return 0;
    Integer amount1 = (Integer)ccAmounts.get(cc);
    return amount1==null?0:amount1.intValue();
  }

  /**
   * Same product and finishing method, and the same size unless the CPL size is "*". Comparison
   * uses equals.
   */
  protected boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition sizeDef, FinishingMethod finMeth) {
    return plpc.getProduct().equals(product) &&
           (plpc.getSizeDefinition().equals(sizeDef) || plpc.getSizeDefinition().getCode().equals("*")) &&
           plpc.getFinishingMethod().equals(finMeth);
  }

  /**
   * Returns [Integer subtype, String description] for an insurance line. Budget protection wins
   * over image or easy care. Without the subtype map, the result is subtype 0 with the "unknown"
   * text.
   */
  protected ArrayList getInfoForInsurance(Language customerLanguage, int customerGarmentInsurance, int plpcImageCare) throws ServerArchipelException {
    int invLineSubType = 0;
    String description = "";
    if (getDescriptionForInvoiceLineSubtypeBasedOnTypes() != null) {
      // Without image care, easy care or budget protection, the customer's garment insurance code
      // 1 to 7 maps to subtypes 19 to 25 with their descriptions.
      if (!hasImageCare && !hasEasyCare && ! hasBudgetProtection) {
        switch (customerGarmentInsurance) {
          case 1:
            invLineSubType = 19;
            description = getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(19)), customerLanguage);
            break;
          case 2:
            invLineSubType = 20;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(20)), customerLanguage);
            break;
          case 3:
            invLineSubType = 21;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(21)), customerLanguage);
            break;
          case 4:
            invLineSubType = 22;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(22)), customerLanguage);
            break;
          case 5:
            invLineSubType = 23;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(23)), customerLanguage);
            break;
          case 6:
            invLineSubType = 24;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(24)), customerLanguage);
            break;
          case 7:
            invLineSubType = 25;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(25)), customerLanguage);
            break;
          default:
            description = "Insurance unknown !!!";
            break;
        }
      }
      else if(this.hasBudgetProtection){
        // Budget protection maps codes 0 to 4 to subtypes 26 to 30 and leaves the description
        // empty. Other codes keep subtype 0 and get the "unknown" text.
        switch (customerGarmentInsurance) {
          case 0:
          invLineSubType = 26;
          break;
        case 1:
          invLineSubType = 27;
          break;
        case 2:
          invLineSubType = 28;
          break;
        case 3:
          invLineSubType = 29;
          break;
        case 4:
          invLineSubType = 30;
          break;

        default:
          description = "Insurance unknown !!!";
          break;
        }
      }
      else {
        // With image or easy care, the CPL line's code 1 to 7 decides, with the same mapping 19 to
        // 25.
        switch (plpcImageCare) {
          case 1:
            invLineSubType = 19;
            description = getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(19)), customerLanguage);
            break;
          case 2:
            invLineSubType = 20;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(20)), customerLanguage);
            break;
          case 3:
            invLineSubType = 21;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(21)), customerLanguage);
            break;
          case 4:
            invLineSubType = 22;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(22)), customerLanguage);
            break;
          case 5:
            invLineSubType = 23;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(23)), customerLanguage);
            break;
          case 6:
            invLineSubType = 24;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(24)), customerLanguage);
            break;
          case 7:
              invLineSubType = 25;
              description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(25)), customerLanguage);
              break;
          default:
            description = "Insurance unknown !!!";
            break;
        }
      }
    }
    else {
      description = "Insurance unknown !!!";
    }
    ArrayList infoForInsuranceLine = new ArrayList();
    infoForInsuranceLine.add(Integer.valueOf(invLineSubType));
    infoForInsuranceLine.add(description);
    return infoForInsuranceLine;
  }

  /**
   * One priced CPL entry per distinct product, size and finishing method among the status-quo
   * lines, built for insurance pricing. The list must not be null.
   */
  protected ArrayList getDummyPLPCsForInsurance(Customer customer, ArrayList sqItemLines, Date endDate) throws ServerArchipelException {
    ArrayList allDummyPLPCs = new ArrayList();
    Iterator it = sqItemLines.iterator();
    SQItemInCirculation sqic = null;
    ProductListPerCustomer plpc = null;
    boolean alreadyPutInArray;
    CustomerProdSizeFM custProdSizeFM;
    GenericPrice price = null;
    GeneralInsurancePrice generalInsurancePrice = null;

    while (it.hasNext()) {
      sqic = (SQItemInCirculation) it.next();
      plpc = new ProductListPerCustomer();
      plpc.setCustomerID(customer.getID());
      plpc.setProduct(sqic.getProduct());
      plpc.setSizeDefinition(sqic.getSizeDefinition());
      plpc.setFinishingMethod(sqic.getFinishingMethod());
      loadProductFromList(sqic.getProduct());
      loadSizeDefinitionFromList(sqic.getSizeDefinition());
      loadFinishingMethodFromList(sqic.getFinishingMethod());

      custProdSizeFM = new CustomerProdSizeFM(customer,
                                              sqic.getProduct(), sqic.getSizeDefinition(), sqic.getFinishingMethod(),
                                              0);

      // The price lookup may fall back to a generic size and update custProdSizeFM, so the entry
      // takes the size from there.
      if (hasCustomerInsurancePriceProduct) {
        price = pdPrices.findPrice(9, custProdSizeFM, endDate);
        plpc.setSizeDefinition(custProdSizeFM.getSizeDefinition());//in case we found the price for generic -> plpc must be adjusted
        plpc.setCurrentPrice(9, price);
      }
      else {

        generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9, custProdSizeFM,
        														endDate);
        
        // A general price found for another size moves the entry to that size.
        if(generalInsurancePrice!=null && !generalInsurancePrice.getSizeDefinition().equals(sqic.getSizeDefinition())){
          plpc.setSizeDefinition(generalInsurancePrice.getSizeDefinition());
        }   
        plpc.setCurrentPrice(9, generalInsurancePrice);
      }

      // Duplicates are detected after the size change, so lines that resolve to the same generic
      // size produce one entry.
      alreadyPutInArray = belongToArray(plpc, allDummyPLPCs);
      if (alreadyPutInArray) continue;

      loadSizeDefinitionFromList(plpc.getSizeDefinition());
      updateStrDescription(plpc.getProduct(), customer.getLanguage());
      updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage());
      updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage());
      boolean found = false;
      try {
        ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
        pgpc.setCustomer(customer);
        pgpc.setProductGroup(plpc.getProduct().getProductGroup());
        pdProductGroupPerCustomer.loadInfo(pgpc, false);
        plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));
        if (pgpc.getCustomCode() != null) {
          plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
          plpc.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null,
            pgpc.getCustomDescription()));
          found = true;
        }
      }
      catch (NoDataFoundException e) {
      }
      if (!found) {
        getProductGroupFromList(plpc.getProduct().getProductGroup());
        updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage());
      }
      allDummyPLPCs.add(plpc);
    }
    return allDummyPLPCs;
  }

  /**
   * True when an entry in the list has the same customer ID, product, size and finishing method,
   * compared with equals.
   */
  protected boolean belongToArray(ProductListPerCustomer plpc, ArrayList plpcs) {
    Iterator it = plpcs.iterator();
    ProductListPerCustomer crtPlpc;
    while (it.hasNext()) {
      crtPlpc = (ProductListPerCustomer) it.next();
      if (crtPlpc.getCustomerID() == plpc.getCustomerID() &&
          crtPlpc.getProduct().equals(plpc.getProduct()) &&
          crtPlpc.getSizeDefinition().equals(plpc.getSizeDefinition()) &&
          crtPlpc.getFinishingMethod().equals(plpc.getFinishingMethod())) return true;
    }
    return false;
  }

  // ------------------------------------------------------------
  protected boolean includeDiscountInPrice(int invoiceLineType) {
    if(!isNETPRICEONINVOICE) return false;
    if(invoiceLineType != 1 && invoiceLineType != 2 &&
    		invoiceLineType != 3 && invoiceLineType != 4) return false;
    return true;
  }

  /**
   * The price is reduced by the percentage and rounded. For example, 12.50 with a 10% discount and
   * 2 decimals gives 11.25.
   */
  protected double getNETPrice(double price, double discount, int priceDecimals){
    return ABSUtil.round(price*(100d-discount)/100d,priceDecimals);
  }

  /**
   * Unless the price is -999 or BM2 excess is active, setting 0 returns weekly price times
   * coefficient rounded to currency decimals: 2.00 * 4.33 gives 8.66. Any other setting returns
   * the weekly price unchanged, so the coefficient is then ignored.
   */
  protected double transformInMonthlyPriceOnlyWhenMonthlyPriceIsShownInsteadOfWeekly(double weeklyPrice, InvoiceHeader invoiceHeader,
      double coefficient){
    if (weeklyPrice != -999 && !hasBM2Excess) {
      double monthlyPrice = weeklyPrice * coefficient;
      if (coefficientCalculationSS == 0) {
        return ABSUtil.round(monthlyPrice, invoiceHeader.getCurrency().getDecimals());
      }
      else {
        return weeklyPrice;
      }
    }
    else {
      return weeklyPrice;
    }
  }

  // limits each delivery line to its active period inside [startDate, endDate]; lines with no such period are removed
  protected void fillDeliveryWeeksPerYear(ArrayList stdDelLines, Date startDate, Date endDate)
    throws ServerArchipelException {
  if(stdDelLines!=null && stdDelLines.size()>0){
      Iterator it =  stdDelLines.iterator();
      Date minDate, maxDate;
      int startYear, startWeek, endYear, endWeek;
      StandardDeliveryLine sdl;
      ArrayList deliveryYears ;
      int crtYear;
      try{
        while(it.hasNext()){
          sdl = (StandardDeliveryLine)it.next();
          //startWeek/endWeek are provided only for first and last year
          minDate = ABSUtil.getMaxDate(startDate, sdl.getDateActive()!=null?sdl.getDateActive():ABSUtil.getABSMinDate());
          // The window ends at the end of week before the earlier of the end date and the inactive
          // date, or the ABS maximum date when the line has none.
          maxDate = ABSUtil.getPrevEndOfWeekBeforeDate(ABSUtil.getMinDate(endDate, sdl.getDateInactive()!=null?sdl.getDateInactive():ABSUtil.getABSMaxDate()));
          if(ABSUtil.compareSQLDates(minDate, maxDate)>0){
            it.remove();
            continue;
          }
          startYear = ABSUtil.getYearNumberOfWeek(minDate);
          startWeek = ABSUtil.getWeekNumber(minDate);
          endYear = ABSUtil.getYearNumberOfWeek(maxDate);
          endWeek = ABSUtil.getWeekNumber(maxDate);

          deliveryYears = new ArrayList();
          // Collects the line's rent weeks year by year. Start week 50 of year Y to week 3 of Y+1
          // gives Y from 50 to its last week, then Y+1 from 1 to 3.
          if(startYear==endYear){
            deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, endWeek));
          }
          else{
            //start year
            deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, ABSUtil.getWeeksInYear(startYear)));

            //middle years
            for(crtYear=startYear+1; crtYear<=endYear-1;crtYear++){
              deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(crtYear, 1, ABSUtil.getWeeksInYear(crtYear)));
            }

            //end year
            deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(endYear, 1, endWeek));
          }
          sdl.setAllDeliveryWeeksPerYear(deliveryYears);
        }
      }
      catch(Exception e){
        // A failure ends the loop early, so later lines keep their old week data.
        ExceptionHandlerServer.handle(e);
      }
    }
  }


    /**
     * Does nothing unless DISPLAY_TIME_MEMORY is set. With cleanUp it runs garbage collection
     * first, then reports time, used memory and the change since the previous call.
     */
    protected void displayTimeAndMemory(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, String placeWhereCalled, boolean cleanUp) throws ServerArchipelException {
        if (!DISPLAY_TIME_MEMORY) {
            return;
        }

        try {
            if (cleanUp) {
                ABSUtil.runGC();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }

        crtTimeStamp = new Timestamp(System.currentTimeMillis());
        long crtMemoryValue = ABSUtil.usedMemory();

        showMessage(proxyPL, logProcessing, "~~~~~   ~~~~~   " + placeWhereCalled + ", Time=" + crtTimeStamp + ", MemoryUsed" + (cleanUp ? " after calling gc" : "") + "=" + crtMemoryValue
                  + ", DELTA Memory= " + (crtMemoryValue - lastMemoryValue));
        lastMemoryValue = crtMemoryValue;
    }

    /**
     * Writes the settings and modules at the configured debug level. Some settings are read again
     * live from AppServer, and any failure stops the remaining messages and is logged.
     */
    protected void logSystemSettingsAndModules(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
        try {
            if (DEBUG_LEVEL == 0) {
                return;
            }
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "System settings:     TAXDEFINITION=" + taxDefinition + ";\n" + "                   ZEROAMOUNTINVOICELINES=" + getIntSystemSetting("ZEROAMOUNTINVOICELINES") + ";\n" + "                   DELIVERYDAYS_US=" + deliveryDaysUS + ";\n" + "                   SQONWEARERLEVEL=" + sqOnWearerLevel + ";\n" + "                   USELEGALNAMEBILLTO=" + useLegalNameBillTo + ";\n" + "                   USELEGALNAMEDELTO=" + useLegalNameDelTo + ";\n" + "                   CREDITSQUEEZETYPE=" + creditSqueezeType + ";\n" + "                   CREDITSQUEEZETOAR=" + creditSqueezeToAR + ";\n" + "                   NORENTONDELIEVERYSTOP=" + noRentOnDeliveryStop + ";\n" + "                   ONLYMINAMOUNTINVOICE=" + onlyMinAmountInvoice + ";\n" + "                   RECORDONSITEINVENTORY=" + recOnSiteInventory + ";\n" + "                   USETURNOVERGROUP=" + useTurnoverGroup + ";\n" + "                   ROUNDTOTALINVOICEAMNT=" + roundTotalAmntInvoice + ";\n" + "                   SETPRICEPERCHANGE=" + setPricePerChange + ";\n" + "                   WEIGHTDECIMALSMANUALINPUT=" + weightDecimals + ";\n" + "                   INVCOLLAPSEMODELS=" + invoiceCollapseModels + ";\n" + "                   INVOICEINSURANCEMETHOD=" + invoiceInsuranceMethod + ";\n" + "                   WEEKSWARNLOSSCHARGE=" + weeksWarnLossCharge + ";\n" + "                   INVPRICEDETERMMETHOD=" + invoicePriceDeterminationMethod + ";\n" + "                   CHECKINVOICEBUSINESSUNIT=" + checkInvoicedBU + ";\n" + "                   NETPRICEONINVOICE=" + isNETPRICEONINVOICE + ";\n" + "                   CHARGEWASHCOGCHGWEEK=" + AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGEWASHCOGCHG/WEEK") + ";\n" + "                   CHARGEWASHCHGWEEK=" + AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGEWASHCHG/WEEK") + ";\n" +
            "                   CHANGESWEEKRELATEDTOMAX=" + AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHANGESWEEKRELATEDTOMAX") + ";\n" + "                   CHARGESOILWGHTONDELDATE=" + AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGESOILWGHTONDELDATE") + ";\n" + "                   UNDERUSEMETHOD=" + underUseMethod + ";\n" + "                   INADVANCEPRICEDATE=" + inAdvancePriceDate + ";\n" + "                   CLIENTINVOICEDBASEDON=" + clientInvoicedBasedOn + ";\n" + "                   INVOICEINACTIVECPLPRODUCT=" + invoiceInactiveCPLProducts + ";\n" + "                  LOSSFORPOOLMETHOD=" + lossForPoolMethod);
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "Modules        : UNDERUSE=" + hasUnderUse + ";\n" + "                WASHCHANGESPERWEEK=" + hasModuleWashChangesPerWeek + ";\n" + "                ACCEPTGIROFORMAT=" + acceptGiroFormat + ";\n" + "                MASTERACCOUNTMANAGEMENT=" + hasModuleMasterAccountManagement + ";\n" + "                BDE=" + hasBDE + ";\n" + "                CORRECTIONSINVOICESINADVANCE=" + hasModuleCorrectionsInvoicesInAdvance + ";\n" +
            "                RENTBASEDONMAX=" + hasRENTBASEDONMAX + ";\n" +
            "                INVOICEPERACTIVITY=" + hasInvoicePerActivity + ";\n" + "                BM2EXCESS=" + hasBM2Excess + ";\n" + "                RELATEDLOANBILLING=" + hasRELATEDLOANBILLING + ";\n" + "                INVOICECURRENCY=" + hasInvoiceCurrency + ";\n" + "                PWBRENT=" + hasPWBRent);
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "DATABASECODE    :" + AppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }

    /**
     * Needs retrieveStatuses first. Without it, the status IDs cannot be read, and that failure is
     * only logged.
     */
    protected void logStatusIDs(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
        try {
            if (DEBUG_LEVEL == 0) {
                return;
            }
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "Status IDs: INVOICE_UNSETTLED=" + statusInvoice.getID() + ";INVOICE_SETTLED=" + statusFinalInvoice.getID() + ";\n" + "            PACKINGNOTE=" + statusPackingNote.getID() + ";PACKINGNOTE_IN_PROGRESS=" + statusDelNoteInProgress.getID() + ";PACKINGNOTE_PRINTED=" + statusDelNotePrinted.getID() + ";\n" + "            WEIGHINGNOTE_IN_PROGRESS=" + statusWNoteInProgress.getID() + ";WEIGHINGNOTE_PRINTED=" + statusWNotePrinted.getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }

    /**
     * Dumps customer invoicing fields at the debug level. A failure while building the text, for
     * example a missing currency, is only logged.
     */
    private void logCustomerInformation(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer) throws ServerArchipelException {
        try {
            if (DEBUG_LEVEL == 0) {
                return;
            }
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "Customer information: DateActive =" + customer.getDateActive() + ";DateInactive = " + customer.getDateInactive() + ";\n                    SPLITINVOICES = " + customer.getSplitInvoices() + ";\n                    INVOICEADDRESS = " + customer.getInvoiceAddress() + ";\n                    InvoiceFrequency = " + customer.getInvoiceFrequency().getID() + ";\n                    Extraname1 = " + customer.getExtraname1() + ";" + "Extraname2 = " + customer.getExtraname2() + ";\n                    GarmentRentSpecification = " + customer.getGarmentRentSpecification() + ";\n                    Currency:CODE = " + customer.getCurrency().getCode() + ";" + "Decimals = " + customer.getCurrency().getDecimals() + ";" + "InvAmtDecimals = " + customer.getCurrency().getInvoiceAmountDecimals() + ";\n                    LanguageID = " + customer.getLanguage().getID() + ";\n                    RentPeriod = " + customer.getRentPeriod() + ";\n                    EmblemSpecification = " + customer.getEmblemSpecification() + ";\n                    InsurancePriceType = " + customer.getInsurancePriceType() + ";\n                    GarmentInsurance = " + customer.getGarmentInsurance() + ";\n" + "                    States=" + customer.getStates() + ";" + "CityTaxAuthority = " + customer.getCityTaxAuthority() + ";" + "CountyTaxAuthority = " + customer.getCountyTaxAuthority() + ";\n" +
            "                    MinimumInvoiceAmount = " + customer.getMinimumInvoiceAmount() + ";\n" +
            "                    DirectInvDeliveries = " + customer.isDirectInvDeliveries() + (customer.getCustomerLockerManagement() != null ? "\n" + "                    CustomerLockerManagement: ChargeRent =" + customer.getCustomerLockerManagement().getChargeRent() + ";" + "FixedNumberBank =" + customer.getCustomerLockerManagement().getFixedNumberBank() + ";" + "ChargeService =" + customer.getCustomerLockerManagement().getChargeService() : "\n                    CustomerLockerManagement = NULL "));
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }

    /**
     * Clears the per-customer group cache and the last cost center, then logs the customer. The
     * language-dependent caches are emptied only when the language differs from the previous
     * customer's.
     */
    protected void actionsAfterSwitchingCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer) throws ServerArchipelException {
        emptyBasicInfoListsPerCustomer();
        lastInvoicedCostCenter = null;
        logCustomerInformation(proxyPL, logProcessing, customer);
        // cached descriptions are language dependent
        if (previousLanguage != null && !customer.getLanguage().equals(previousLanguage)) {
            emptyBasicInfoLists();
        }
        previousLanguage = customer.getLanguage();
    }

    private void emptyBasicInfoListsPerCustomer() {
        productGroupsPerCustomer.clear();
    }

    /**
     * productGroups is both cleared and replaced, so no earlier reference to the list sees later
     * additions.
     */
    private void emptyBasicInfoLists() {
        productGroups.clear();
        productGroups = new ArrayList();
        products.clear();
        sizeDefinitions.clear();
        finMethods.clear();
    }

    /**
     * A cache hit copies code, descriptions and activity onto the caller's object. A miss loads
     * the caller's object and caches that same instance, so later changes to it are shared.
     */
    protected void getProductGroupFromList(ProductGroup productGroup) throws ServerArchipelException {
        int productGroupIndex = productGroups.indexOf(productGroup);
        if (productGroupIndex >= 0) {
            ProductGroup pg = (ProductGroup) productGroups.get(productGroupIndex);
            productGroup.setCode(pg.getCode());
            productGroup.setAllDescriptions(pg.getAllDescriptions());
            productGroup.setActivity(pg.getActivity());
        } else {
            pdProductGroup.loadInfo(productGroup);
            productGroups.add(productGroup);
        }
    }

    /**
     * A hit copies code, group, descriptions, merchandise type, pack contents and parent product.
     * Callers must be able to rely on exactly these fields after the call.
     */
    protected void loadProductFromList(Product product) throws ServerArchipelException {
        int productIndex = products.indexOf(product);
        if (productIndex >= 0) {
            Product prod = (Product) products.get(productIndex);
            product.setCode(prod.getCode());
            product.setProductGroup(prod.getProductGroup());
            product.setShortDescription(prod.getShortDescription());
            product.setAllDescriptions(prod.getAllDescriptions());
            product.setTypeOfMerchandise(prod.getTypeOfMerchandise());
            product.setAllPackContents(prod.getAllPackContents());
            product.setParentProduct(prod.getParentProduct());
        } else {
            pdProduct.loadInfo(product);
            products.add(product);
        }
    }

    /**
     * A hit copies only code and descriptions.
     */
    protected void loadSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
        int sizeDefinitionIndex = sizeDefinitions.indexOf(sizeDefinition);
        if (sizeDefinitionIndex >= 0) {
            SizeDefinition sizeDef = (SizeDefinition) sizeDefinitions.get(sizeDefinitionIndex);
            sizeDefinition.setCode(sizeDef.getCode());
            sizeDefinition.setAllDescriptions(sizeDef.getAllDescriptions());
        } else {
            pdSizeDefinition.loadInfo(sizeDefinition);
            sizeDefinitions.add(sizeDefinition);
        }
    }

    /**
     * A hit copies code, descriptions and price factor.
     */
    protected void loadFinishingMethodFromList(FinishingMethod finishingMethod) throws ServerArchipelException {
        int finishingMethodIndex = finMethods.indexOf(finishingMethod);
        if (finishingMethodIndex >= 0) {
            FinishingMethod finMeth = (FinishingMethod) finMethods.get(finishingMethodIndex);
            finishingMethod.setCode(finMeth.getCode());
            finishingMethod.setAllDescriptions(finMeth.getAllDescriptions());
            finishingMethod.setPriceFactor(finMeth.getPriceFactor());
        } else {
            pdFinishingMethod.loadInfo(finishingMethod);
            finMethods.add(finishingMethod);
        }
    }

    /**
     * A hit copies only price and quantity from the cached line.
     */
    protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException {
        int contractPOLineIndex = contractPOLineList.indexOf(contractPOLine);
        if (contractPOLineIndex >= 0) {
            ContractPurchaseOrderLine cpoLine = (ContractPurchaseOrderLine) contractPOLineList.get(contractPOLineIndex);
            contractPOLine.setPrice(cpoLine.getPrice());
            contractPOLine.setQuantity(cpoLine.getQuantity());
        } else {
            pdContractPurchaseOrderLine.loadInfo(contractPOLine);
            contractPOLineList.add(contractPOLine);
        }
    }

    // caches the tax groups to suppress per state
    protected void loadStatesTaxGroup(States states) throws ServerArchipelException {
        // Each state's list is loaded once per generator and then kept.
        if (suppressTaxesPerStatePerTaxGroup.containsKey(states)) {
            return;
        } else {
            ArrayList suppressPerTaxGroup = pdTaxDefinition.getTaxGroupsToSuppress(states);
            suppressTaxesPerStatePerTaxGroup.put(states, suppressPerTaxGroup);
        }
    }

    /**
     * Groups repair lines by subtype key. Items not owned by the customer map repair categories 1,
     * 2 and 3 to subtypes 0, 2 and 4, customer-owned ones to 1, 3 and 5, and other categories to
     * 0. Ownership is taken from the unique item when present, otherwise from the history record.
     */
    protected void splitRepairLinesPerSubtypes(ArrayList repairLines, Hashtable repairLinesPerSubtypes) {
        for (Iterator<RepairHistory> it = repairLines.iterator(); it.hasNext();) {
            RepairHistory rh = it.next();
            int subtype = 0;
            if (rh.getUniqueItem() == null && !rh.isCustomerOwned()
                    || rh.getUniqueItem() != null && !rh.getUniqueItem().isCustomerOwned()) {
                switch (rh.getRepairType().getCategory()) {
                    case 1:
                        subtype = 0;
                        break;
                    case 2:
                        subtype = 2;
                        break;
                    case 3:
                        subtype = 4;
                        break;
                }
            } else {
                switch (rh.getRepairType().getCategory()) {
                    case 1:
                        subtype = 1;
                        break;
                    case 2:
                        subtype = 3;
                        break;
                    case 3:
                        subtype = 5;
                        break;
                }
            }
            if (repairLinesPerSubtypes.get(String.valueOf(subtype)) == null) {
                repairLinesPerSubtypes.put(String.valueOf(subtype), new ArrayList());
            }
            ((ArrayList) repairLinesPerSubtypes.get(String.valueOf(subtype))).add(rh);
        }
    }

    /**
     * Subtype by ownership and setting: 0 gives 0 or 1, 1 gives 6 or 7, 2 gives 8 or 9, with
     * customer-owned items taking the second value.
     */
    protected void splitRepairLinesPerSubtypesNoVariableServices(ArrayList repairLines, Hashtable repairLinesPerRepairTypeAndSubtype, int customerRepairOnInvoice) {
        Iterator it = repairLines.iterator();
        RepairHistory rh;
        int subtype = 0;
        long repairTypeID = -1;
        while (it.hasNext()) {
            rh = (RepairHistory) it.next();
            subtype = 0;
            if (rh.getUniqueItem() == null && !rh.isCustomerOwned()
                    || rh.getUniqueItem() != null && !rh.getUniqueItem().isCustomerOwned()) {
                switch (customerRepairOnInvoice) {
                    case 0:
                        subtype = 0;
                        break;
                    case 1:
                        subtype = 6;
                        break;
                    case 2:
                        subtype = 8;
                        break;
                    default:
                        break;
                }
            } else {
                switch (customerRepairOnInvoice) {
                    case 0:
                        subtype = 1;
                        break;
                    case 1:
                        subtype = 7;
                        break;
                    case 2:
                        subtype = 9;
                        break;
                    default:
                        break;
                }
            }
            String key = null;
            repairTypeID = rh.getRepairType().getID();
            // key: subtype, repair type and subtype, or wearer, repair type and subtype
            if (customerRepairOnInvoice == 0) {
                key = String.valueOf(subtype);
            } else if (customerRepairOnInvoice == 1) {
                key = String.valueOf(repairTypeID) + '#' + String.valueOf(subtype);
            } else if (customerRepairOnInvoice == 2) {
                key = String.valueOf(rh.getWearerEmployment() != null ? rh.getWearerEmployment().getWearer().getID() : -1) + '$' + String.valueOf(repairTypeID) + '#' + String.valueOf(subtype);
            }
            
            if (repairLinesPerRepairTypeAndSubtype.get(key) == null) {
                repairLinesPerRepairTypeAndSubtype.put(key, new ArrayList());
            }
            ((ArrayList) repairLinesPerRepairTypeAndSubtype.get(key)).add(rh);
        }
    }

    /**
     * With a setting above 0, the AR date is the invoice end date, else the next period start,
     * else the invoice date. Otherwise it is always the invoice date.
     */
    public static final Date computeArTransactionDate(InvoiceHeader invoiceHeader, int fillARTransactionDateSysSetting) {
        Date arTransactionDate = invoiceHeader.getInvoiceDate();
        if (fillARTransactionDateSysSetting > 0) {
            if (invoiceHeader.getEndDate() == null) {
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    arTransactionDate = invoiceHeader.getInvoiceDate();
                } else {
                    arTransactionDate = invoiceHeader.getNextPeriodStartDate();
                }
            } else {
                arTransactionDate = invoiceHeader.getEndDate();
            }
        }
        return arTransactionDate;
    }


	/**
	 * Replaces placeholders in a payment terms text. With invoice date D, "[INVOICEDATE+30]"
	 * becomes D+30 followed by "(D + 30)". The offset must parse as an integer. After every "]" is
	 * removed, "[INVOICENR" becomes "[123]" for invoice 123, or "[INV-NO]" without a positive
	 * number.
	 */
	public String changePaymentTermsDescValues(String ptDesc, InvoiceHeader ih) {
		int noOfDays;
		String tempText;
		
		ptDesc = ptDesc.replace("[CUSTOMERNR]", String.valueOf(ih.getCustomer().getNumber()));
		ptDesc = ptDesc.replace("[DEBTORNR]", String.valueOf(ih.getDebtor().getNumber()));
		ptDesc = ptDesc.replace("[INVOICEDATE]", String.valueOf(ih.getInvoiceDate()));
		noOfDays = 0;
		if (ptDesc.contains("INVOICEDATE+")) {
			tempText = ptDesc.substring(ptDesc.indexOf("+")+1);
			tempText = tempText.substring(0,tempText.indexOf("]"));
			noOfDays=Integer.parseInt(tempText);
			ptDesc = ptDesc.replace("[INVOICEDATE+"+tempText+"]", String.valueOf(ABSUtil.getDatePlusDays(ih.getInvoiceDate(),noOfDays)+" ("+ih.getInvoiceDate()+" + "+tempText+")"));
			
		}
		ptDesc = ptDesc.replace("[DUEDATE]", String.valueOf(ih.getPaymentTermsDueDate()));
		ptDesc = ptDesc.replace("]", "");
		if (ih.getInvoiceNumber()>0) {
			ptDesc = ptDesc.replace("[INVOICENR", String.valueOf("[" + ih.getInvoiceNumber() + "]"));
		} else {
			ptDesc = ptDesc.replace("[INVOICENR", String.valueOf("[INV-NO]"));
		}
		// Any remaining "null" text, such as a missing date, becomes "-".
		ptDesc = ptDesc.replace("null", "-");
		return ptDesc;
	}

	protected Date computeArTransactionDate(InvoiceHeader invoiceHeader)
	{
		// Uses FILLARTRANSACTIONDATE as read in initialize.
		return computeArTransactionDate(invoiceHeader, fillARTransactionDateSysSetting);
	}

	protected boolean isFirstOfWeekBilledLinenOnDate (java.sql.Date invoiceDate, Customer cu) throws ServerArchipelException {				
		return isFirstOfWeekTypeOnDate (invoiceDate, cu.getLinenDeliveryDays(),'B', cu.getID());
	}

	protected boolean isFirstOfWeekBilledGarmentOnDate (java.sql.Date invoiceDate, Customer cu) throws ServerArchipelException {
		return isFirstOfWeekTypeOnDate (invoiceDate, cu.getGarmentDeliveryDays(),'B', cu.getID());
	}

	/**
	 * True only when the invoice date's weekday is a delivery day of the given type, and no
	 * earlier day of that type this week has a route stop for the customer. For example, with 'B'
	 * on days 2 and 4, day 4 qualifies only if day 2 had no stop.
	 */
	protected boolean isFirstOfWeekTypeOnDate (java.sql.Date invoiceDate, ArrayList dd, char chDeliveryType, long customerID) throws ServerArchipelException {
		int dayNumber;
		boolean isThisType = false;
		boolean isFirst = true;
		Date date;
		if (dd == null || dd.size() == 0) return false;					

		dayNumber = ABSUtil.getABSDayOfWeek(invoiceDate);
		for (Iterator it = dd.iterator();it.hasNext();) {
			DeliveryDay deliveryDay = (DeliveryDay) it.next();
			if ( deliveryDay.getDayNumber() == dayNumber ) {
				isThisType = deliveryDay.getDeliveryType() == chDeliveryType;
			}
			if ( deliveryDay.getDayNumber() < dayNumber && deliveryDay.getDeliveryType() == chDeliveryType ) {
				 date = ABSUtil.getDatePlusDays(invoiceDate, -(dayNumber - deliveryDay.getDayNumber()));
				 if ( pdRouteStop.checkIfExistsRouteStop(-1, date, -1, customerID, deliveryDay.getDayNumber()) ) isFirst = false;
			}
		}
		
		return isThisType && isFirst;
	}

	/**
	 * True for exactly the six listed frequency IDs; 151 is not among them.
	 */
	public boolean isMonthlyPrice1 (long invoiceFrequencyNumber)  {
		return (invoiceFrequencyNumber == 111L || invoiceFrequencyNumber == 121L || invoiceFrequencyNumber == 131L || invoiceFrequencyNumber == 141L || invoiceFrequencyNumber == 161L || invoiceFrequencyNumber == 171L);
	}

	public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException {
		return pdPurchaseOrderHeader.getPurchaseOrder(il);
	}

	/**
	 * The first cost center in the list with the same ID decides whether the group matches. A null
	 * or unlisted cost center gives false.
	 */
	public boolean costCenterBelongsToGroup (ArrayList<CostCenter> costCenters, CostCenter costCenter, long costCenterGroupID) {
		if (costCenter != null) {
			for (CostCenter cc : costCenters) {
				if (costCenter.getID() == cc.getID()) {
					return cc.getCostCenterGroup().getID() == costCenterGroupID;
				}
			}	
		}
		return false;
	}

	//creation or update values in invoice_header for a certain currency 
	protected void createOrUpdateInvoiceHeaderCurrency (InvoiceHeader ih, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency, Date exchangeRateDate, double exchangeRate, InvoiceHeaderCurrency ihc) throws ServerArchipelException {
		// For the header's own currency, the rate date follows EXCHRATEDATEDETERMINATION: the
		// invoice date, or the day before. Other currencies get the date passed in.
		ihc.setExchangeRateDate((sameCurrency ? (exchangeRateDateDetermination == 0 ? ih.getInvoiceDate() : ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1)) : exchangeRateDate));
		ihc.setExchangeRate(exchangeRate);
		// Currency type 0, and type 2 in the header currency, copy the header's rounding amount.
		// Type 1, and type 2 in another currency, round with roundEUAmounts.
		if (invoiceCurrencyType != 1 && (invoiceCurrencyType != 2 || sameCurrency)) {
			ihc.setRoundingAmount(ih.getRoundingAmount());
		} else {
			ihc.roundEUAmounts(ih.getRealCollectionType());
		}		

		if (create) {	
			pdInvoiceHeaderCurrency.create(ihc);
		} else {
			pdInvoiceHeaderCurrency.store(ihc);
		}
	}

	//creation  or update values in invoice_line for a certain currency
	protected InvoiceLineVariousCurrency createOrUpdateInvoiceLineVariousCurrency (InvoiceLineVarious invLine, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
		InvoiceLineVariousCurrency ilvc;
		double exchangeRate = currency.getExchangeRate();
			
		ilvc = new InvoiceLineVariousCurrency(invLine.getID());
		ilvc.setCurrency(currency);
		ilvc.setInvoiceCurrencyType(invoiceCurrencyType);
		
		// Type 18 rows are created even on an update pass.
		if (create == false) {
			if (invLine.getInvoiceLineType().getID() == 18L)
				create = true;
		}
		if (invLine.getInvoiceLineType().getID() == 16L) {
			if (invLine.getPrice() != -999)
				ilvc.setPrice(invLine.getPrice()*(sameCurrency ? 1 : exchangeRate));
		}
		// Amounts are multiplied by the currency's current exchange rate, or by 1 in the header
		// currency.
		ilvc.setOverAmount(invLine.getOverAmount()*(sameCurrency ? 1 : exchangeRate));
		ilvc.setVatAmount(invLine.getAmount()*(sameCurrency ? 1 : exchangeRate));

		if (sameCurrency == false) {
			// round 
			ilvc.setOverAmount(ABSUtil.round(ilvc.getOverAmount(), currency.getInvoiceAmountDecimals()));
			ilvc.setVatAmount(ABSUtil.round(ilvc.getVatAmount(), currency.getInvoiceAmountDecimals()));
			// For type 16 with a price and a nonzero quantity, the converted amount is recomputed
			// as rounded price times quantity. This keeps it consistent with the rounded price.
			if (invLine.getInvoiceLineType().getID() == 16L) {
				if (invLine.getPrice() != -999) {
					ilvc.setPrice(ABSUtil.round(ilvc.getPrice(), currency.getDecimals()));
					if (invLine.getBilledQty() != 0.0 && invLine.getPrice() != 0.0) {
						ilvc.setVatAmount(ABSUtil.round(ilvc.getPrice()*invLine.getBilledQty(), currency.getInvoiceAmountDecimals()));
					}
				}
			}
		}
		
		if (create) pdInvoiceLineVariousCurrency.create(ilvc);	
		return ilvc;
	}

	/**
	 * Builds the currency copy of a normal line. Type 17 rows are created even on updates, and
	 * other rows are stored only when created.
	 */
	protected InvoiceLineCurrency createOrUpdateInvoiceLineCurrency (InvoiceLine invLine, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
		InvoiceLineCurrency ilc;
		double exchangeRate = currency.getExchangeRate();
		
		ilc = new InvoiceLineCurrency(invLine.getID());
		ilc.setCurrency(currency);
		ilc.setInvoiceCurrencyType(invoiceCurrencyType);
		
		if (create == false) {
			if (invLine.getInvoiceLineType().getID() == 17L)
				create = true;
		}
		ilc.setRepairPricePerMinute(invLine.getRepairPricePerMinute()*(sameCurrency ? 1 : exchangeRate));
		if (sameCurrency) {
			if (invLine.getPrice() != -999)
				ilc.setPrice(invLine.getPrice());
			ilc.setAmount(invLine.getAmount());
		} else {
			// Another currency rounds the price to currency decimals and recomputes the amount.
			// Price 10.00 at rate 1.1 gives 11.00, and with factor 1, quantity 3 and 10% discount
			// the amount is 29.70. Lines without quantity or price convert the amount directly.
			if (invLine.getPrice() != -999)
				ilc.setPrice(ABSUtil.round(invLine.getPrice()*exchangeRate, currency.getDecimals()));
			int priceFactor = 1;
			if (invLine instanceof InvoiceLineProduct) {
				priceFactor = ((InvoiceLineProduct) invLine).getPriceFactor();
			}
			if (invLine.getBilledQty() != 0.0 && invLine.getPrice() != 0.0) {
				ilc.setAmount(ABSUtil.round(ilc.getPrice()/priceFactor*invLine.getBilledQty()*((100.0-invLine.getDiscountPercentage())/100.0), currency.getInvoiceAmountDecimals()));
			} else {
				ilc.setAmount(ABSUtil.round(invLine.getAmount()*exchangeRate, currency.getInvoiceAmountDecimals()));
			}
		}
		
		if (create) pdInvoiceLineCurrency.create(ilc);	
		return ilc;
	}

	//creates or updates values in invoice header currency and invoice line currency for the header, customer invoice and plant currency (invoice has collection invoiceLines inside)
	protected void createOrUpdateInvoiceHeaderCurrencyWithLines (InvoiceHeader invoiceHeader, boolean create) throws ServerArchipelException {
		ArrayList<Currency> currencies = new ArrayList<Currency>();
		currencies.add(invoiceHeader.getCurrency());
		currencies.add(invoiceHeader.getCustomer().getInvoiceCurrency());
		currencies.add(invoiceHeader.getCustomer().getPlantCurrency());
		InvoiceHeaderCurrency ihc;
		InvoiceLineCurrency ilc;
		InvoiceLineVariousCurrency ilvc;
		Date exchangeRateDate = (exchangeRateDateDetermination == 0 ? invoiceHeader.getInvoiceDate() : ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1));
		for (int i = 0; i <= 2;i++) {
			Currency currency = (Currency) currencies.get(i);
			if (currency != null) {
				double exchangeRate = 1.0;
				double amount = 0.0;
				double amountWithoutTax = 0.0;
				double amountUnderuse = 0;
				boolean sameCurrency = currency.equals(invoiceHeader.getCurrency());
				ihc = new InvoiceHeaderCurrency(invoiceHeader.getID());
				ihc.setCurrency(currency);
				ihc.setInvoiceCurrencyType(i);
				// The rate is set on the Currency object before the line loop because the line
				// helpers read currency.getExchangeRate(). New invoices take the currency's rate
				// or the dated table value; updates reuse the rate stored with the header.
				if (sameCurrency == false) {
					if (create) {
						if (exchangeRateDetermination == 0) {
							exchangeRate = currency.getExchangeRate();
						} else {
							// element 0 is the exchange rate, element 1 its date
							ArrayList exchangeRateValues = (pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(invoiceHeader.getCurrency().getID(), currency.getID(), exchangeRateDate));
							if (!exchangeRateValues.isEmpty()) {
								exchangeRate = ((Double) exchangeRateValues.get(0));
								currency.setExchangeRate(exchangeRate); 
								exchangeRateDate = (Date) exchangeRateValues.get(1);	
							}
						}
					} else {
						pdInvoiceHeaderCurrency.load(ihc);
						exchangeRate = ihc.getExchangeRate();
						currency.setExchangeRate(exchangeRate);
					}
				}
					

				// every line
				for (Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator(); itInvLines.hasNext();) {
					InvoiceLine invLine = (InvoiceLine) itInvLines.next();
					// Various lines add their converted amount when extended, and type 16 also
					// counts toward the total excluding VAT. Other lines add their amount when
					// extended and count toward the total excluding VAT, except non-extended type
					// 9.
					if (invLine.getInvoiceLineType().getID() == 18L || invLine.getInvoiceLineType().getID() == 16L) {
						ilvc = createOrUpdateInvoiceLineVariousCurrency((InvoiceLineVarious) invLine,create, currency, i, sameCurrency);
						if (invLine.isExtend()) {
							amount = amount + ilvc.getVatAmount();
							if (invLine.getInvoiceLineType().getID() == 16L) {
								amountWithoutTax = amountWithoutTax + ilvc.getVatAmount();
							}
						}
					} else {
						ilc = createOrUpdateInvoiceLineCurrency(invLine,create, currency, i, sameCurrency);
						if (invLine.isExtend()) {
							amount = amount + ilc.getAmount();
						}
						if (invLine.getInvoiceLineType().getID() != 9L || invLine.isExtend()) {
							amountWithoutTax = amountWithoutTax + ilc.getAmount();
						}
						
						// Under-use total: only with the module, method 2, line type 1 and subtype
						// 6.
						if (hasUnderUse) if (underUseMethod == 2) if (invLine.getInvoiceLineType().getID() == 1L) if (invLine.getInvoiceLineSubType() == 6L) amountUnderuse += ilc.getAmount();
					}
				}
				
				// A header whose parent ID is its own ID takes the total excluding VAT from the
				// header, converted, and adds it to the amount.
				if (invoiceHeader.getParentInvoiceHeaderID() == invoiceHeader.getID()) {//parent invoice: the total excl. vat is taken from the header total
					amountWithoutTax = invoiceHeader.getTotalAmountExclVAT() * exchangeRate;
					amount = amount + amountWithoutTax;
				}
				amountWithoutTax = ABSUtil.round(amountWithoutTax, currency.getInvoiceAmountDecimals());
				amount = ABSUtil.round(amount, currency.getInvoiceAmountDecimals());
				amountUnderuse = ABSUtil.round(amountUnderuse, currency.getInvoiceAmountDecimals());
				// The header-currency row copies the header totals; the other rows use the sums
				// computed above.
				ihc.setPreBillAmount(sameCurrency ? invoiceHeader.getPreBilledAmount() : amount);
				ihc.setPayThisAmount(sameCurrency ? invoiceHeader.getPayThisAmount() : amount);
				ihc.setTotalAmountExclVAT(sameCurrency ? invoiceHeader.getTotalAmountExclVAT() : amountWithoutTax);
				ihc.setUnderUseAmount(sameCurrency ? invoiceHeader.getUnderUseAmount() : amountUnderuse);
				createOrUpdateInvoiceHeaderCurrency (invoiceHeader, create, currency, i, currency.equals(invoiceHeader.getCurrency()), exchangeRateDate, exchangeRate, ihc);
			}
		}
	}

	protected void initLogMissingPricesInvoiceJob(ScheduledProcessLogFile logMissingPrices) throws IOException{
		// Column header line for the invoice-job missing price log, semicolon separated, priority
		// 3.
		addToLog(logMissingPrices, res.getString("Line_")+";"+res.getString("Type")+";"+res.getString("Bill_to_customer")+";"+res.getString("Del_to_customer")+";"+res.getString("Product")+";"+res.getString("Size")+";"+res.getString("Finishing_Method"), 3);
	}

	protected void initLogMissingPrices(ScheduledProcessLogFile logMissingPrices) throws IOException {
		addToLog(logMissingPrices, res.getString("Customer_")+";"+res.getString("invoicelinetype_")+";"+res.getString("invoiceline_")+";"+res.getString("code")+";"+res.getString("description")+";"+res.getString("quantity")+";"+res.getString("remark_"), 3);
	}

	protected void initLogNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes) throws IOException {
		addToLog(logNotProcessedNotes, res.getString("_Type_of_Note_")+";"+res.getString("Note_")+";"+res.getString("Customer_")+";"+res.getString("date")+";"+res.getString("status"), 3);
	}

	protected void initLogNotClosedBatches(ScheduledProcessLogFile logNotClosedBatches) throws IOException {
		// Fixed-width columns of 16, 6, 5, 10, 12, 30 and 10 characters, padded with spaces (char
		// 32). A 90-character line of '-' (char 45) follows.
		addToLog(logNotClosedBatches, ABSUtil.rightPad(res.getString("BusinessUnit"), 16, (char)32)+ABSUtil.rightPad(res.getString("Year"), 6, (char)32)+ABSUtil.rightPad(res.getString("Week"), 5, (char)32)+ABSUtil.rightPad(res.getString("Batch"), 10, (char)32)+ABSUtil.rightPad(res.getString("Day"), 12, (char)32)+ABSUtil.rightPad(res.getString("Customer"), 30, (char)32)+ABSUtil.rightPad(res.getString("NumberOfNotes"), 10, (char)32), 3);
		addToLog(logNotClosedBatches, ABSUtil.rightPad("-", 90, (char)45));
	
	}

	protected void initLogNotInvoicedActivities(ScheduledProcessLogFile logNotInvoicedActivities) throws IOException {
		addToLog(logNotInvoicedActivities, res.getString("Customer_")+";"+res.getString("msgActivityCode")+";"+res.getString("msgInvoicedTill"), 3);
	
	}

	protected void initLogNotInvoicedCustomers(ScheduledProcessLogFile logNotInvoicedCustomers) throws IOException {
		// An empty line precedes the column header.
		addToLog(logNotInvoicedCustomers, "\r\n", 1);
		addToLog(logNotInvoicedCustomers, res.getString("logCustomer")+";"+res.getString("logName")+";"+res.getString("logLastInvoiceDate")+";"+res.getString("logReason"), 3);
	}

	/**
	 * Loads plant language, country and currency, then the line types. It stops with false if
	 * those are unusable, then loads statuses and writes the debug logs. With alsoAdditional it
	 * also builds turnover group and tax type arrays indexed by line type ID, which must not
	 * exceed the number of line types.
	 */
	protected boolean initializeGeneralData(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, boolean alsoAdditional) throws ServerArchipelException {
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
		Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
		pdCountry.loadInfo(plantCountry);
		plantCurrency = plantCountry.getDefaultCurrency();
		if (!retrievePlantInvoiceLineTypes(proxyPL)) {
			return false;
		}
		retrieveStatuses();
		if (alsoAdditional) {
			ArrayList invoiceLineTypes = pdInvoiceLineType.getCollection(null);
			// arrays indexed by invoice line type ID
			turnoverGroups = new TurnoverGroup[invoiceLineTypes.size() + 1];
			taxTypes = new int[invoiceLineTypes.size() + 1];
			for (int i = 0; i < turnoverGroups.length; i++) {
				turnoverGroups[i] = null;
				taxTypes[i] = 0;
			}
			if (invoiceLineTypes != null) {
				for (Iterator it = invoiceLineTypes.iterator(); it.hasNext();) {
					InvoiceLineType invoiceLineType = (InvoiceLineType) it.next();
					turnoverGroups[(int) invoiceLineType.getID()] = invoiceLineType.getTurnoverGroup();
					taxTypes[(int) invoiceLineType.getID()] = invoiceLineType.getTaxType();
				}
			}
			// Credit squeeze to AR with turnover groups requires the business unit's credit
			// squeeze group, otherwise a ServerArchipelException stops initialization.
			if (useTurnoverGroup && creditSqueezeToAR) {
				tgCreditSqueeze = (TurnoverGroup) pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
				if (tgCreditSqueeze == null) {
					throw new ServerArchipelException(res.getString("Turnover_Group_for"), res.getString("Turnover_Group_for"));
				}
			}
			// Total rounding with turnover groups requires the plant's round-amount group,
			// otherwise an exception is thrown.
			if (useTurnoverGroup && roundTotalAmntInvoice > 0) {
				tgRoundInvoiceAmnt = session.getCurrentBusinessUnit().getPlant().getRoundAmntTurnoverGroup();
				if (tgRoundInvoiceAmnt == null) {
					throw new ServerArchipelException(res.getString("Turnover_Group_for_round"), res.getString("Turnover_Group_for_round"));
				}
			}
			invARTransactionType = (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);
		}
		// Logged last, so that the status IDs and line types are already loaded.
		logSystemSettingsAndModules(proxyPL, logProcessing);
		logStatusIDs(proxyPL, logProcessing);
		return true;
	}

}
