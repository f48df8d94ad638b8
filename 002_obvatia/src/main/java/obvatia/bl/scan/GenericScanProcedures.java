package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.BillingService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.product.SortingColor;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerReissuePrice;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDSortBatchContents;
import obvatia.dal.delivery.IPDSortBatchDefinition;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentBatch;
import obvatia.dal.garment.IPDGarmentBatchScan;
import obvatia.dal.garment.IPDGarmentBatchSort;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDLocationType;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.garment.IPDPickListStockTransaction;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDSound;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWearerInventoryCredit;
import obvatia.dal.garment.IPDWearerTempAssignment;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.ors.IPDPLPCTreatmentCheckScheme;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDTreatmentCheckScheme;
import obvatia.dal.ors.IPDTreatmentCheckSchemeDetail;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackRagContents;
import obvatia.dal.ors.IPDUniqueORPackUniqueContents;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDFabricCharge;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSortingColor;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDActiveStockDeliveryDetail;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDBundleSortBox;
import obvatia.dal.scan.IPDCGPBatch;
import obvatia.dal.scan.IPDCGPBatchContents;
import obvatia.dal.scan.IPDCGPSortBox;
import obvatia.dal.scan.IPDCGPSortBoxUniqueItem;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDCustomerProcessListDetail;
import obvatia.dal.scan.IPDCustomerRagReason;
import obvatia.dal.scan.IPDDeliveryLoad;
import obvatia.dal.scan.IPDDeliveryLoadDetail;
import obvatia.dal.scan.IPDDeliveryLoadDetailScan;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDOutOfStockHistory;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueBundleItemLink;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemImage;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemReturnRent;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dal.webservice.IPDWebServiceTransaction;
import obvatia.util.ABSResourceBundle;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.Main;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.Calendar;
import java.util.Hashtable;
import org.apache.log4j.Logger;
import java.util.Enumeration;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WashingProcess;
import java.util.Iterator;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerFlag;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormatSymbols;
import java.util.Collections;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.WebOrderLine;
import java.util.Comparator;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.Session;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.customer.Day;
import obvatia.bl.ors.PLPCTreatmentCheckScheme;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.ors.TreatmentCheckSchemeDetail;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.WearerEmploymentLink;

/**
 * Scan procedures with their shared state: service and data-access handles,
 * plant and stock settings, and the current scan context.
 */
public class GenericScanProcedures implements MethodObject, IGenericScanProcedures
{

	/**
	 * Carriage return plus line feed. writeToLog, writeWarningMessage and getMatLabel write the
	 * same pair as string literals.
	 */
	public static final String NEW_LINE	= "\r\n";
	public static final String SPACE	= " ";
	public static final String LINE		= "-";

	public static final String LOCATION_INSPECT= "INSPECT";


	/* --------------------------- variables ---------------------------------------- */

	/* services */
	protected HelperService helperService;  
	/**
	 * Used to compute the actual replacement price of an item from a PLPC and the item's fixed
	 * info in determineReplacementPriceForRaggedItem, setValuesForUniqueItemNonPoolFromRagged and
	 * makeOutOfCirculationHistory.
	 */
	protected ContractService contractService;
	/**
	 * Loads loss-charge invoice lines by ID in createUpdateWearerInventoryCredit. A failed load is
	 * logged and the line's ID is reset to 0.
	 */
	protected BillingService billingService;
	/**
	 * Supplies the next garment sequence number per wearer inventory for reissued rags, and the
	 * PLPC lookup by customer, product, size, finishing method and date in
	 * makeOutOfCirculationHistory.
	 */
	protected ScanService scanService;
	protected DeliveryService deliveryService;
    /** The database processors. */
    protected StockRoomService stockRoomService;
	/**
	 * Receives the log call that createDeliveryVariation makes when no delivery date could be
	 * determined for a pool item.
	 */
	protected ApplicationAccessService applicationAccessService;
	protected GarmentService garmentService;

    // Data Access Objects
    protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDUniqueItemFlag pdUniqueItemFlag;
	protected IPDUniqueItemRoute pdUniqueItemRoute;
	/**
	 * Creates the scan rows in putAssignedInCirculation and reads stored sort strings for
	 * determineSortString.
	 */
	protected IPDScan pdScan;
	/**
	 * Resolves the invoicing business unit for emblem and sales histories and gives the
	 * product-level default treatment check scheme.
	 */
	protected IPDProduct pdProduct;
	protected IPDProductGroup pdProductGroup;
	protected IPDProductORPack pdProductORPack;
	protected IPDUniqueORPack pdUniqueORPack;
	protected IPDSizeDefinition pdSizeDefinition;
	/**
	 * Gets the plant process in initializeDelegates when one is set. It serves PLPC lookups for
	 * items, sort addresses, automatic sales checks and the end date of full rent.
	 */
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	protected IPDRoute pdRoute;
	protected IPDRouteStop pdRouteStop;
	/**
	 * Source of the UI scan statuses. getScanStatuses caches them on first use.
	 */
	protected IPDStatus pdStatus;
	protected IPDStay pdStay;
	protected IPDWashingProcess pdWashingProcess;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDWearer pdWearer;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDDepartment pdDepartment;
	/**
	 * Source of the flag options per dialog code. getFlagsForMultipleDialogs loads them in bulk,
	 * and refreshFlagList loads one dialog at a time.
	 */
	protected IPDFlagOptions pdFlagOptions;
	/**
	 * Loads flag details: wearer flags in buildFlagsList and the prohibit-delivery switch in
	 * treatmentCheckNeeded.
	 */
	protected IPDFlag pdFlag;
	/**
	 * Finds the existing route control for a route and a date, and creates new ones in
	 * createRouteControl.
	 */
	protected IPDRouteControl pdRouteControl;
	protected IPDAutomaticFlag pdAutomaticFlag;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDLocker pdLocker;
	protected IPDGarmentDispenser pdGarmentDispenser;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	/**
	 * Loads delivery points before their code and description are read for sorting info and sort
	 * strings.
	 */
	protected IPDDeliveryPoint pdDeliveryPoint;
	/**
	 * Gives the active flag sounds per dialog code. getFlagSoundsForDialog calls it on every
	 * request, with no cache.
	 */
	protected IPDSound pdSound;
	protected IPDImage pdImage;
	protected IPDRepairHistory pdRepairHistory;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	protected IPDRaggedItem pdRaggedItem;
	protected IPDCustomer pdCustomer;
	protected IPDIssueHistory pdIssueHistory;
	protected IPDEmblemHistory pdEmblemHistory;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDPackingNote pdPackingNote;
	protected IPDDeliveryVariations pdDeliveryVariations;
	protected IPDDeliveryScheme pdDeliveryScheme;
	protected IPDGarmentSalesHistory pdGarmentSalesHistory;
	protected IPDResidualValueScheme pdResidualValueScheme;
	protected IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	protected IPDStockReservationPerGrade pdStockReservationPerGrade;
	protected IPDStockRoomLocation pdStockRoomLocation;
	protected IPDLocationType pdLocationType;
	protected IPDUnrelatedLoan pdUnrelatedLoan;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDOutOfStockHistory pdOutOfStockHistory;
	protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	protected IPDWorkstation pdWorkstation;
	protected IPDServiceTeam pdServiceTeam;
	protected IPDContainer pdContainer;
	protected IPDContainerScan pdContainerScan;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDStandardDelivery pdStandardDelivery;
	protected IPDActiveStockLocation pdActiveStockLocation;
	protected IPDActiveStockDelivery pdActiveStockDelivery;
	protected IPDActiveStockDeliveryDetail pdActiveStockDeliveryDetail;
	/**
	 * initializeDelegates overwrites this with the bean from Main.getBean, so any value set before
	 * initialize is replaced.
	 */
	protected IPricesPDHelper pdPrices;
	protected IPDStockRoom pdStockRoom;
	protected IPDSupplier pdSupplier;
	protected IPDUniqueBundleItemLink pdUniqueBundleItemLink;
	protected IPDUniqueBundle pdUniqueBundle;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDStockRoomServicingBU pdStockRoomServicingBU;
	protected IPDUniqueItemEmblem pdUniqueItemEmblem;
	protected IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	protected IPDProductSize pdProductSize;
	protected IPDSortBatchDefinition pdSortBatchDefinition;
	protected IPDSortBatch pdSortBatch;
	protected IPDSortBatchContents pdSortBatchContents;
	protected IPDWearerInventoryCredit pdWearerInventoryCredit;
	protected IPDReasonCode pdReasonCode;
	protected IPDCurrency pdCurrency;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDBatchJob pdBatchJob;
	protected IPDBatchJobContent pdBatchJobContent;
	/**
	 * Read by synchronizeSortingColorsForBatchJob with a condition on orderedByColorNumber.
	 */
	protected IPDSortingColor pdSortingColor;
	/**
	 * Reports the sorting colors already in use, finds and stores the process list of a
	 * department, and tests whether a color is taken at the workstation.
	 */
	protected IPDCustomerProcessList pdCustomerProcessList;
	protected IPDCustomerProcessListDetail pdCustomerProcessListDetail;
	protected IPDPlantDepartment pdPlantDepartment;
	protected IPDOptimaHistory pdOptimaHistory;
	protected IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;	
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	/**
	 * Updates the stop for an inscan and finds the stop of a customer on a route for a date and a
	 * delivery point.
	 */
	protected IPDStop pdStop;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDStockQuantity pdStockQuantity;
	protected IPDPickList pdPickList;
	protected IPDPickListLine pdPickListLine;
	protected IPDPickListLineLocation pdPickListLineLocation;
	protected IPDStockTransaction pdStockTransaction;
	protected IPDWebServiceTransaction pdWebServiceTransaction;
	protected IPDTreatmentScan pdTreatmentScan;
	protected IPDTruck pdTruck;
	protected IPDTreatmentCheckScheme pdTreatmentCheckScheme;
	protected IPDTreatmentCheckSchemeDetail pdTreatmentCheckSchemeDetail;
	protected IPDPlantProductSettings pdPlantProductSettings;
	protected IPDPLPCTreatmentCheckScheme pdPLPCTreatmentCheckScheme;
	protected IPDPickListStockTransaction pdPickListStockTransaction;
	protected IPDPackContents pdPackContents;

	protected IPDUniqueORPackUniqueContents pdUniqueORPackUniqueContents;
	protected IPDUniqueORPackRagContents pdUniqueORPackRagContents;
	protected IPDPlant pdPlant;
	protected IPDProductConversionLine pdProductConversionLine;
	protected IPDProductConversionSize pdProductConversionSize;
	protected IPDModification pdModification;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDUniqueItemLoss pdUniqueItemLoss;
	protected IPDPurchaseOrderLine pdPurchaseOrderLine;
	protected IPDReceiveInStockHistory pdReceiveInStockHistory;
	protected IPDStockTransferHeader pdStockTransferHeader;
	protected IPDStockTransferLine pdStockTransferLine;
	protected IPDBagTag pdBagTag;
	protected IPDDay pdDay;
	protected IPDMobileDevice pdMobileDevice;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDUniqueItemReturnRent pdUniqueItemReturnRent;
	protected IPDEmblemTemplate pdEmblemTemplate;
	protected IPDEmblemTemplateLine pdEmblemTemplateLine;
	protected IPDUniqueItemImage pdUniqueItemImage;
	protected IPDResidualValueHistory pdResidualValueHistory;
	protected IPDCustomerReissuePrice pdCustomerReissuePrice;
	protected IPDCustomerRagReason pdCustomerRagReason;
	protected IPDRagReason pdRagReason;
	protected IPDProductConversionCPL pdProductConversionCPL;
	protected IPDProductConversion pdProductConversion;
	protected IPDGarmentBatchSort pdGarmentBatchSort;
	protected IPDGarmentBatch pdGarmentBatch;
	protected IPDGarmentBatchScan pdGarmentBatchScan;
	protected IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
	protected IPDCGPBatch pdCGPBatch;
	protected IPDCGPBatchContents pdCGPBatchContents;
	protected IPDCGPSortBox pdCGPSortBox;
	protected IPDCGPSortBoxUniqueItem pdCGPSortBoxUniqueItem;
	protected IPDBundleSortBox pdBundleSortBox;
	protected IPDCleanroomBatchContent pdCleanroomBatchContent;

	protected IPDCleanroomBatch pdCleanroomBatch;

	protected IPDCleanroomBatchCustomer pdCleanroomBatchCust;
	/**
	 * Asked in createDeliveryVariation whether a temporary delivery stop exists, but only when
	 * ALWAYSCONSIDERDELSTOPCPL is 2. Because it is transient, Java serialization skips it.
	 */
	private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;


	protected IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
	protected IPDWearerTempAssignment pdWearerTempAssignment;
	protected IPDFabricCharge pdFabricCharge;
	protected IPDCountry pdCountry;
	protected IPDDeliveryLoad pdDeliveryLoad;  
	protected IPDDeliveryLoadDetail pdDeliveryLoadDetail;  
	protected IPDDeliveryLoadDetailScan pdDeliveryLoadDetailScan;
    /**
     *   Current PlantProcess
     *
     */
    protected PlantProcess plantProcess;
	
	/**
	 * Filled on the first call of getScanStatuses and not reset anywhere here. getStatus searches
	 * it by code.
	 */
	private ArrayList scanStatuses;
	/**
	 * Maps dialog codes such as InScan or OutScan to their flag options.
	 * getFlagsForMultipleDialogs fills it once with ten codes. refreshFlagList replaces or adds
	 * single entries, so codes such as RewashScan or FlagScan exist only after their scan type has
	 * been refreshed.
	 */
	protected HashMap<String, ArrayList<FlagOptions>> flagOptionsPerDialog;

	/* Translations */
	/**
	 * Resource bundle
	 */
	protected ABSResourceBundle res;

	/**
	 * Array of day descriptions
	 */
	protected String [] dayDesc;

	protected IPDNonUniqueItem pdNonUniqueItem;
	/**
	 * Set by getContainerInfoForScan once a container passes the existence and date checks, and
	 * returned by getCurrentContainer.
	 */
	protected Container currentContainer;
	protected StandardDeliveryLine currentSdl;
	protected ArrayList allStandardDeliveries;
	/**
	 * Set by setActiveStockOutscanDelivery. getMatLabel reads its packing note for every label and
	 * its customer for items without a customer, so it must be set before labels are built.
	 */
	protected ActiveStockDelivery activeStockDelivery;
	protected ActiveStockDeliveryDetail activeStockDeliveryDetail;
	protected ActiveStockLocation activeStockLocation;
	/**
	 * Set through setNormalModeOutscanPerRoute.
	 */
	protected boolean normalOutscanPerRoute;  
	/**
	 * Returned by getCurrentStockRoomLocation. The code here assigns it nowhere.
	 */
	protected StockRoomLocation currentStockRoomLocation;  
	protected StockRoomLocation stockRoomLocation;  
	/**
	 * The bundle being filled. createBundle stores it and then clears it to null.
	 * updateMaxQuantityUniqueBundle stores it without clearing it and needs it to be non-null.
	 */
	protected UniqueBundle currentUniqueBundle;  

	/* --------------------------- members ---------------------------------------- */

	/**
	 * Company name
	 */
	String companyName;
	/**
	 * BundleTag
	 */
	protected UniqueBundle uniqueBundle;	

	/**
	 * The last scanned rag item.
	 */
	RaggedItem currentRaggedItem;

	/**
	 * This and the other fields without a modifier are package-private. Classes in
	 * obvatia.bl.scan can reach them, but subclasses in other packages cannot, unlike the
	 * protected fields. Booleans start false, so each setting is off until it is assigned.
	 */
	boolean reissue;
	
	/**
	 * Flag indicating whether the material storage functionality should be used or not
	 */
	boolean useMatStorage;
	/**
	 * Flag indicating whether the sorting system functionality should be used or not
	 */
	boolean useSortingSystem;
	/**
	 * True only when the SORTINGSYSTEM module value equals DVT. initializeDelegates first sets it
	 * from an empty string, so it stays false whenever no plant can be resolved.
	 */
	boolean useDVTSortingSystem;	

	/**
	 * From the BATCHINSCAN module of the plant.
	 */
	boolean useBatchInscan;
	/**
	 * Needs both the PRINTCRSTICKER module and the workstation's own isPrintCrSticker switch.
	 */
	boolean usePrintCrSticker;
	/**
	 * From the MULTIPLANTSETTINGS module of the plant.
	 */
	boolean useMultiPlantSetting;

	RouteStop outgoingRouteStop;

	/**
	 * Scan mode (normal or with batches)
	 * @see BATCH_MODE_NONE
	 * @see BATCH_MODE_GARMENTSORT
	 * @see BATCH_MODE_CLEANROOMBATCHES
	 */
	int scanMode;
	/**
	 * Values for scanMode. setScanMode stores whichever one the caller passes.
	 */
	public static final int BATCH_MODE_NONE=0;
	public static final int BATCH_MODE_GARMENTSORT=2;
	public static final int BATCH_MODE_CLEANROOMBATCHES=5;

	/**
	 * Batch number passed to setScanMode together with the mode.
	 */
	String batchnumber;
	/**
	 * Company short name from AppServer, read in initializeDelegates independently of the plant.
	 */
	String companyCode;
	/**
	 * Does client use batchJob?	  
	 */
	boolean useBatchJob;
	/**
	 * From the OUTSCANPLANTDEPTCHECK boolean setting. A failed read is reported and leaves it
	 * false.
	 */
	boolean isOutscanPlantDeptCheck;
	Date m_planneddeliverydate;
	Timestamp m_lastoutscandate;
	boolean m_increaseWashes;
	/**
	 * Colors loaded by synchronizeSortingColorsForBatchJob, but only when useBatchJob is true.
	 * Otherwise it stays null, and getFirstFreeSortingColor then returns null.
	 */
	private List<SortingColor> sortingColors;
	/**
	 * Colors already taken: the last color of sortingColors, the colors pdCustomerProcessList
	 * reports in use, and every color that getFirstFreeSortingColor has tried. It is rebuilt from
	 * scratch on each synchronize.
	 */
	private List<SortingColor> usedSortingColors;
	/**
	 * The color of the most recent process list handled by createBatchJobContentAndCpl or
	 * getLastSortingColor. It is always taken from the sortingColors instances, or null.
	 */
	SortingColor lastSortingColor;

    // UniqueItems retrieved in this dialog, mapped to the time they were added
    protected Hashtable currentUniqueItems;

    /**
     * Packing notes mapped to the moment they were added or re-added. addPN purges entries older
     * than half an hour.
     */
    protected Hashtable<PackingNote, java.util.Date> currentPackingNotes;

    /**
     * From the WSP module of the plant.
     */
    boolean useWsp;

    /**
     * Serves as "today" in buildFlagsList and calculateDeliveryDateForUniqueItem.
     * initializeDelegates sets it to the current time, and setInscanDate can replace it.
     */
    protected Date m_inscanDate;

	/**
	 * Only assigned through setLotDeliveryDate.
	 */
	protected java.sql.Date lotDeliveryDate = null;

    /**
     * Only assigned through setIsInscanDate.
     */
    protected boolean m_bIsSetInscanDate = false;

    /**
     * Default for the short putAssignedInCirculation overload. When true, the scan gets status 30,
     * the issue count is not raised and the circulation date of the issue history is not updated.
     */
    protected boolean bDelayInCirc;

	/**
	 * Created with getClass(), so a subclass logs under its own class name.
	 */
	protected Logger logger = Logger.getLogger(getClass());

    /**
     * From the PHASEINOUTPLPC module. It is reset to false before the read.
     */
    protected boolean hasCustomerConversionProduct;

    /**
     * From the NODELIVERYREASONS module. A failed read is logged and forces false.
     */
    protected boolean hasModuleNODELIVERYREASONS;

	/**
	 * From the GARMENTBATCHSORT module. A failed read is logged and forces false.
	 */
	protected boolean hasGarmentBatchSort;

	/**
	 * From the ITEMDISPENSE module. A failed read is logged and forces false.
	 */
	protected boolean hasItemDispense;

	/**
	 * From the SORTINGSUPPORT module. It is passed to pdScan when the sort string is read from the
	 * database.
	 */
	boolean hasSortingSupport;

	/**
	 * From the UNIQUEBUNDLESMULTIREAD module. It is reset to false before the read.
	 */
	boolean hasUniqueBundlesMultiRead;

	/**
	 * True only when the database uses overall unique garment IDs, the plant has INTERNALCALC and
	 * lacks BATCHJOB. updateUniqueItemRouteInfoForInscan then takes the route plant from the
	 * item's business unit.
	 */
	boolean checkForInternalProcessingBU;

	/**
	 * From the INTERNALCALC module. It is read in the same try block as the two flags next to it.
	 */
	boolean hasInternalCalc;

	/**
	 * From the database settings. When it is true, the lookups by ID code drop the check on the
	 * current business unit.
	 */
	boolean isOverAllUniqueGarmentID;

    // used if the batch number is linked to a garment batch.
    GarmentBatch currentGarmentBatch;

/* Inscan date, used instead of the current date when determining the delivery date */
	private ScanProcedures scanProcedures;

	/**
	 * From the CGPWORKSPOTS module. getSortingSystemStringForCGP returns null while it is false.
	 */
	boolean hasCGPWorkSpots;

	/**
	 * Built once in initialize from the msgStatusOfPackOfUniqueItemIs text, so it is null until
	 * initialize has run.
	 */
	protected ScanException scanExceptionScannedContainingUIPackStatus;

    /**
     * Must run before any method that uses res, the caches or the module flags. The order of steps
     * matters: res is loaded before the scan exception is built from it, and initializeDelegates
     * runs last because its error paths build messages from res.
     */
    public void initialize(PlantProcess plantProcess) throws ServerArchipelException{	   
    	
    	this.plantProcess = plantProcess;
    	   	
        // A Hashtable, so each single get and put is synchronized. The add, remove and find
        // methods below also synchronize on this instance, so the purge and the insert run as one
        // step relative to each other.
        currentUniqueItems = new Hashtable();
        
        currentPackingNotes = new Hashtable();
                         
        // Loads ServerMessages_Res for the session locale and fills dayDesc with weekday names for
        // the session language.
        setABSResourceBundleAndDayDesc(ABSResourceBundle.getBundle("ServerMessages_Res", getSession().getLocale()));
        
        scanExceptionScannedContainingUIPackStatus = new ScanException(res.getString("msgStatusOfPackOfUniqueItemIs"));
         
    	initializeDelegates();
    }

	/**
	 * Acts only when useBatchJob is true. Otherwise sortingColors and usedSortingColors keep what
	 * they held before, possibly null. Each call replaces usedSortingColors with a new list, so
	 * colors that getFirstFreeSortingColor marked earlier are forgotten unless a stored process
	 * list still reports them.
	 */
	protected void synchronizeSortingColorsForBatchJob() throws ServerArchipelException {
		if (useBatchJob) {
	    	usedSortingColors = new ArrayList<SortingColor>();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("orderedByColorNumber", 1, null, 9);
	        sortingColors = pdSortingColor.getCollection(sc);
	        // A null result becomes an empty list, so the indexOf and iteration calls made later
	        // do not fail on null.
	        if(sortingColors == null){
                sortingColors = new ArrayList<SortingColor>();
            }
			// The last color of the loaded list is reserved up front by putting it in the used
			// list, so getFirstFreeSortingColor never hands it out. It is also the first used
			// color, which getLastSortingColor falls back to.
			if (!sortingColors.isEmpty()) {
	            usedSortingColors.add(sortingColors.get(sortingColors.size() - 1));
			}
			// Colors already held by stored customer process lists are marked as used, so no two
			// lists are given the same color.
			List<SortingColor> used = pdCustomerProcessList.getUsedSortingColors();
			if (used != null && !used.isEmpty()) {
				usedSortingColors.addAll(used);
			}
		}
	}

    /**
     * Loads the statuses of type UI once. Later calls return the cached list even if the data has
     * changed since. The criteria object is built on every call but is used only on the first.
     */
    private ArrayList getScanStatuses() throws ServerArchipelException{
    	SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("type", 1, "UI", 1);
        if (scanStatuses == null) {
            scanStatuses = pdStatus.getCollection(sc);
            // A null result becomes an empty list. getStatus treats an empty list as "no statuses"
            // and throws.
            if(scanStatuses == null){
                scanStatuses = new ArrayList();
            }
        }
        return scanStatuses;
    }

    /**
     * Wires the plant context into some helpers and reads every module flag and setting of the
     * plant. Each flag is reset to false before its read, so a failed read leaves it off. When
     * neither plantProcess nor a session plant is available, only the inscan date is set and the
     * method returns, with every flag false and companyName empty.
     */
    protected void initializeDelegates() throws ServerArchipelException{
    	
    	// Without a plant process, the PLPC, batch-job and route helpers are not given a plant
    	// here and keep the context they already had.
    	if(plantProcess != null){
    		pdProductListPerCustomer.setPlantProcess(plantProcess);
    	}
        
    	pdPrices = Main.getBean(PricesPDHelper.class);
        
        if(plantProcess != null  && plantProcess.getPlant()!=null){
        	pdBatchJob.setPlantID(plantProcess.getPlant().getID());
        	pdRoute.setPlantID(plantProcess.getPlant().getID());
        }
            
        // Flag options are loaded even when no plant is known, because this call comes before the
        // early return.
        getFlagsForMultipleDialogs();
        
        companyName = "";
        
        useMatStorage = false;
        
        useSortingSystem = false;
        
        useBatchJob = false;
        
        isOutscanPlantDeptCheck = false;
        
        String dvt = "";
        
        // dvt is still empty at this point, so this always yields false. The real module value is
        // read further down, once the plant is known.
        useDVTSortingSystem = dvt != null && dvt.equals("DVT");
        
        useBatchInscan = false;
        
        useWsp = false;
        
        useMultiPlantSetting = false;

        usePrintCrSticker = false;
        
        hasUniqueBundlesMultiRead = false;
        
        // Without a plant process and without a session plant, none of the plant-code lookups
        // below could work, so the method stops after setting the inscan date to now.
        if(plantProcess == null && (getSession().getCurrentBusinessUnit() == null 
        		|| getSession().getCurrentBusinessUnit().getPlant() == null)){
          	setInscanDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
          	
            return;
        }
        
    	try{
    		// companyName takes the MATSTORAGE module value. A failure goes to handleWithLogOnly
    		// and leaves companyName empty.
    		companyName=AppServer.getInstance().getModuleValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "MATSTORAGE");
        }catch(Exception e){
        	ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
    	
        // Each module read has its own try block, so one failing read leaves the others
        // unaffected. Every read picks the plant code of plantProcess when it is set and otherwise
        // the code of the session's business-unit plant.
        try{
	    	useMatStorage=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "MATSTORAGE");
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
	    	
        try{
	    	useSortingSystem=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "SORTINGSYSTEM");
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
		
	    try{
			useMultiPlantSetting = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "MULTIPLANTSETTINGS");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} 
	    
	    try{
			// The module value, not just whether the module is present, decides the DVT mode. On
			// failure dvt is reset to empty, so the flag ends false.
			dvt =  AppServer.getInstance().getModuleValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "SORTINGSYSTEM");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			dvt = "";
		} 
	    
	    useDVTSortingSystem = dvt != null && dvt.equals("DVT");
	    
		try{
			useBatchInscan = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "BATCHINSCAN");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
	    try{
	    	// Company short name, read independently of the plant.
	    	companyCode=AppServer.getInstance().getCompanyShortName();
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
	    
	    try{
	    	useBatchJob=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "BATCHJOB");
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
	    
		try {
			// This reads a boolean setting and passes the Plant object rather than its code. The
			// error message is built from res, which initialize has loaded by now.
			isOutscanPlantDeptCheck = AppServer.getInstance().getBooleanSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "OUTSCANPLANTDEPTCHECK");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"OUTSCANPLANTDEPTCHECK"  +" "+ res.getString("systemsetting_"), false, true);
		}	    

		try {
			useWsp = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "WSP");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	    
		try {
			// hasModule is asked only when the session has a workstation. Without one the flag is
			// still false on the next line, so the && short-circuits and the missing workstation
			// is never dereferenced.
			if(getSession().getWorkstation()!=null)
				usePrintCrSticker=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "PRINTCRSTICKER");
			usePrintCrSticker = usePrintCrSticker && getSession().getWorkstation().isPrintCrSticker();
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		
		/** set inscan date to current date and time */
      	setInscanDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
      	
		// The inscan date was just set to the current time. Each flag below is set to false before
		// its read and forced back to false in its catch block.
		hasCustomerConversionProduct = false;
		
		try {
			hasCustomerConversionProduct = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "PHASEINOUTPLPC");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		
		hasModuleNODELIVERYREASONS = false;
		try {
	        hasModuleNODELIVERYREASONS = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "NODELIVERYREASONS");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module NODELIVERYREASONS");
			hasModuleNODELIVERYREASONS = false;
		}
		
		hasGarmentBatchSort = false;
		try {
	        hasGarmentBatchSort = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "GARMENTBATCHSORT");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module GARMENTBATCHSORT");
			hasGarmentBatchSort = false;
		}
		
		hasSortingSupport = false;
		try {
	        hasSortingSupport = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "SORTINGSUPPORT");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module SORTINGSUPPORT");
			hasSortingSupport = false;
		}
		
		try {
			hasUniqueBundlesMultiRead = AppServer.getInstance().hasModule(plantProcess==null?getSession().getCurrentBusinessUnit().getPlant().getCode():plantProcess.getPlant().getCode(), "UNIQUEBUNDLESMULTIREAD");
	    } catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		checkForInternalProcessingBU = false;
		
		hasInternalCalc = false;
		
		isOverAllUniqueGarmentID = false;
		
		try{
			// All three values are read in one try block. If any read fails, the catch resets all
			// three to false together. BATCHJOB is read again here instead of taken from
			// useBatchJob.
			isOverAllUniqueGarmentID = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
			hasInternalCalc = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "INTERNALCALC");
			checkForInternalProcessingBU = isOverAllUniqueGarmentID && !AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "BATCHJOB") && hasInternalCalc;
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting module INTERNALCALC");
			hasInternalCalc = false;
			isOverAllUniqueGarmentID = false;
			checkForInternalProcessingBU = false;
		}
		
		hasCGPWorkSpots = false;
		try {
	        hasCGPWorkSpots = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "CGPWORKSPOTS");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module CGPWORKSPOTS");
			hasCGPWorkSpots = false;
		}
		
		hasItemDispense = false;
		try {
			hasItemDispense = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "ITEMDISPENSE");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module ITEMDISPENSE");
			hasItemDispense = false;
		}
		
    }

    /**
     * Resolution order: with a plant process, the first plant department of that plant. Otherwise,
     * for a non-server session with a workstation, the workstation's department, or the first
     * department of the session plant when the workstation has none, or -1 when no plant is known.
     * The server session, or a session without a workstation, yields 0. createOptimaHistory gives
     * up on values of -1 or less.
     */
    protected long getPlantDepartmentID() throws ServerArchipelException{
    	
    	long plantDepID=0;
    	
		if(plantProcess == null){
			
			if(!getSession().equals(AppServer.getInstance().getServerSession())){
				
				if(getSession().getWorkstation() != null){
					
					if(getSession().getWorkstation().getPlantDepartment() == null){
						
						if(getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant()!=null){
							
							// Asks helperService for the first PLANTDEPARTMENT_ID whose PLANT_ID
							// matches the session plant.
							plantDepID = helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", getSession().getCurrentBusinessUnit().getPlant().getID());
							
						}else{
							
							plantDepID = -1;
						} 
					}else{
						
						plantDepID =  getSession().getWorkstation().getPlantDepartment().getID();
					}
				}
			}		
		}else{
			
			plantDepID =  helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", plantProcess.getPlant().getID());
		}
		
		return plantDepID;
    }

    /**
     * Loads the flag options of ten dialog codes in one call and caches them. It returns at once
     * when the map already has entries, so reloading a single dialog goes through refreshFlagList.
     * A code that is missing from the returned map is stored with a null value.
     */
    protected void getFlagsForMultipleDialogs() throws ServerArchipelException{
    	
    	if (flagOptionsPerDialog!=null && !flagOptionsPerDialog.isEmpty())
    		return;
    	
		// Dialogs outside this list, such as RewashScan, ContainerInScan or FlagScan, enter the
		// map only through refreshFlagList.
		ArrayList<String> dialogCodes = new ArrayList();
		
		dialogCodes.add("InScan");
		dialogCodes.add("OutScan");
		dialogCodes.add("RepairScan");
		dialogCodes.add("CheckPointScan");
		dialogCodes.add("ReturnToStock");
		dialogCodes.add("DepositStockScan");
		dialogCodes.add("SoilReceiving");
		dialogCodes.add("Presort");
		dialogCodes.add("SortDeviceScan");
		dialogCodes.add("OutscanDeliveryLot");
		
		HashMap<String, ArrayList<FlagOptions>> cachedFlagsForDialogs = pdFlagOptions.getFlagsForMultipleDialogs(dialogCodes);
		
		// A new map replaces the field, so entries that were added earlier through refreshFlagList
		// are dropped. This happens only when the map was null or empty.
		flagOptionsPerDialog = new HashMap();
		
		flagOptionsPerDialog.put("InScan", cachedFlagsForDialogs.get("InScan"));
		flagOptionsPerDialog.put("OutScan", cachedFlagsForDialogs.get("OutScan"));		
		flagOptionsPerDialog.put("RepairScan", cachedFlagsForDialogs.get("RepairScan"));
		flagOptionsPerDialog.put("CheckPointScan", cachedFlagsForDialogs.get("CheckPointScan"));
		flagOptionsPerDialog.put("ReturnToStock", cachedFlagsForDialogs.get("ReturnToStock"));
		flagOptionsPerDialog.put("DepositStockScan", cachedFlagsForDialogs.get("DepositStockScan"));
		flagOptionsPerDialog.put("SoilReceiving", cachedFlagsForDialogs.get("SoilReceiving"));
		flagOptionsPerDialog.put("Presort", cachedFlagsForDialogs.get("Presort"));
		flagOptionsPerDialog.put("SortDeviceScan", cachedFlagsForDialogs.get("SortDeviceScan"));
		flagOptionsPerDialog.put("OutscanDeliveryLot", cachedFlagsForDialogs.get("OutscanDeliveryLot"));
    }

    /**
     * Only replaces the field. Helpers that initializeDelegates configured keep the plant they
     * were given, until initializeDelegates runs again.
     */
    public void setPlantProcess(PlantProcess pp) {
    	plantProcess = pp;
    }

    /**
     * Reads OUTSCANALLOWHOURINTERVAL for the plant of plantProcess or of the session. Any failure
     * is reported through the handler with a localized message, and 0 is returned.
     */
    public int getOutscanAllowHourInterval() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getIntSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "OUTSCANALLOWHOURINTERVAL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"OUTSCANALLOWHOURINTERVAL"  +" "+ res.getString("systemsetting_"), false, true);
			return 0;
		}    	
    }

    /**
     * Unlike most readers here, this one always uses the plant of the session's business unit,
     * even when plantProcess is set. It returns 0 on failure.
     */
    public int getUseTreatmentCheck() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "USETREATMENTCHECK");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"USETREATMENTCHECK"  +" "+ res.getString("systemsetting_"), false, true);
			return 0;
		}    	
    }

    /**
     * createBatchJobContentAndCpl calls this only when there is no plant process. It returns false
     * on failure, after reporting through the handler.
     */
    public boolean isScanByRoute() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getBooleanSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "SCANBYROUTE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"SCANBYROUTE"  +" "+ res.getString("systemsetting_"), false, true);
			
			return false;
		}    	
    }

    /**
     * Always uses the session's plant. It returns false when the setting cannot be read.
     */
    protected boolean isOutscanConfirmChangeRoute() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OUTSCANCONFIRMROUTECHANGE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"OUTSCANCONFIRMROUTECHANGE"  +" "+ res.getString("systemsetting_"), false, true);
			
			return false;
		}    	
    }

    /**
     * Same pattern as the outscan interval, for INSCANALLOWHOURINTERVAL. It returns 0 on failure.
     */
    protected int getInscanAllowHourInterval() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getIntSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "INSCANALLOWHOURINTERVAL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"INSCANALLOWHOURINTERVAL"  +" "+ res.getString("systemsetting_"), false, true);
			return 0;
		}
    	
    }

    /**
     * Only the ROUTECONTROLCREATION values 3 and 4 let createRouteControl create new route
     * controls. For example, 2 returns false, so a missing control stays null. A failed read also
     * returns false.
     */
    protected boolean isCreateRouteControl() throws ServerArchipelException {
		try {
			int val = AppServer.getInstance().getIntSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(),"ROUTECONTROLCREATION");
			return val == 3 || val == 4;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),res.getString("Error_getting2"),false, true);
			return false;
		}
    	
    }

    /**
     * treatmentCheckNeeded compares the result with 'I' and 'O'. An empty setting makes charAt(0)
     * throw, and the catch turns that into a blank char that matches neither.
     */
    public char getCountWashesAt() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getStringSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(),"COUNTWASHESAT").charAt(0);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"COUNTWASHESAT"  +" "+ res.getString("systemsetting_"), false, true);
			return ' ';
		}
    	
    }


    /**
     * A non-zero value turns on the quality-grade part of the status test in
     * makeOutOfCirculationHistory. It returns 0 on failure.
     */
    protected int getChargeResValueForGrade()
            throws ServerArchipelException {
        try {
            return AppServer
                    .getInstance()
                    .getIntSettingValue(
                            (plantProcess == null) ? getSession()
                                    .getCurrentBusinessUnit().getPlant()
                                    : plantProcess.getPlant(), "CHARGERESVALUEFORGRADE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(
                    ex,
                    res.getString("Scanning"),
                    res.getString("Error_getting1") + " " + "CHARGERESVALUEFORGRADE"
                            + " " + res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    /**
     * In calculateOutgoingRoute, 0 and 1 select the two determination branches.
     * calculateDeliveryDateForUniqueItem treats 0 as one path and any other value as the other. A
     * failed read yields 0.
     */
    public int getDeliveryDetermination() throws ServerArchipelException {
        try {
            return AppServer
                    .getInstance()
                    .getIntSettingValue(
                            (plantProcess == null) ? getSession()
                                    .getCurrentBusinessUnit().getPlant()
                                    : plantProcess.getPlant(), "DELIVERYDETERMINATION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(
                    ex,
                    res.getString("Scanning"),
                    res.getString("Error_getting1") + " " + "DELIVERYDETERMINATION"
                            + " " + res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    /**
     * Reads RETURNDELIVERYSCAN for the plant of plantProcess or of the session, and returns 0 on
     * failure.
     */
    public int getReturnDeliveryScan() throws ServerArchipelException {
        try {
            return AppServer
                    .getInstance()
                    .getIntSettingValue(
                            (plantProcess == null) ? getSession()
                                    .getCurrentBusinessUnit().getPlant()
                                    : plantProcess.getPlant(), "RETURNDELIVERYSCAN");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(
                    ex,
                    res.getString("Scanning"),
                    res.getString("Error_getting1") + " " + "RETURNDELIVERYSCAN"
                            + " " + res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    /**
     * Synchronized on this instance like the other cache methods, so the purge and the insert
     * happen as one step relative to them. Removing keys while walking keys() does not throw,
     * because Hashtable enumerations are not fail-fast.
     */
    public synchronized void addPN(PackingNote pn) {
        // Check for old pn's and delete them when time > 30 minutes
        Enumeration<PackingNote> it = currentPackingNotes.keys();
        while (it.hasMoreElements()) {
            PackingNote pn1 = it.nextElement();
            java.util.Date date = currentPackingNotes.get(pn1);
            // 1,800,000 ms is thirty minutes. For example, a note stamped 31 minutes ago is
            // dropped on the next add.
            if (System.currentTimeMillis() - date.getTime() > 1800000) {
                currentPackingNotes.remove(pn1);
            }
        }
        // The remove followed by put gives a note that is already present a fresh timestamp,
        // instead of keeping its old one.
        currentPackingNotes.remove(pn);
        currentPackingNotes.put(pn, new java.util.Date());
    }

    public synchronized void removePN(PackingNote pn) {
        currentPackingNotes.remove(pn);
    }

    /**
     * Removes the first note with that ID and stops. It does nothing when no note matches.
     */
    public synchronized void removePN(long id) {
        Enumeration<PackingNote> it = currentPackingNotes.keys();
        while (it.hasMoreElements()) {
            PackingNote pn = it.nextElement();
            if (pn.getID() == id) {
                currentPackingNotes.remove(pn);
                return;
            }
        }
    }
    /**
     * Linear search by ID over the cached notes. It returns null when none match.
     */
    public synchronized PackingNote getCurrentPackingNote(long id) {
        Enumeration<PackingNote> it = currentPackingNotes.keys();
        while (it.hasMoreElements()) {
            PackingNote pn = it.nextElement();
            if (pn.getID() == id) {
                return pn;
            }
        }
        return null;
    }
    /**
     * addUI
     * Adds an UniqueItem to UniqueItems
     *
     * @param   ui  UniqueItem to add
     */
    public synchronized void addUI(UniqueItem ui) {
        // Check for old uniqueItems and delete them when time > 1 hour
        Enumeration it = currentUniqueItems.keys();
        // Same expiry pattern as addPN, but with a one-hour window of 3,600,000 ms.
        while (it.hasMoreElements()) {
            UniqueItem ui1 = (UniqueItem) it.nextElement();
            java.util.Date date = (java.util.Date) currentUniqueItems
                    .get(ui1);
            if (System.currentTimeMillis() - date.getTime() > 3600000) {
                currentUniqueItems.remove(ui1);
            }
        }
        // Re-inserting refreshes the timestamp of an item that is already cached. Which entry
        // counts as "the same" is decided by UniqueItem's equals and hashCode.
        currentUniqueItems.remove(ui);
        currentUniqueItems.put(ui, new java.util.Date());

    }
    /**
     * removeUI
     * Remove an UniqueItem from UniqueItems
     *
     * @param   ui  UniqueItem to remove
     */
    public synchronized void removeUI(UniqueItem ui) {
        currentUniqueItems.remove(ui);
    }
    /**
     * removeUI
     * Remove an UniqueItem from UniqueItems
     *
     * @param   id  the id of the UniqueItem to remove
     */
    public synchronized void removeUI(long id) {
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if (ui.getID() == id) {
                currentUniqueItems.remove(ui);
                return;
            }
        }
    }
    /**
     * getCurrentUniqueItem
     * get an UniqueItem with the id in the local list out currentUniqueItems
     *
     * @param   id long the id of the UniqueItem to get
     */
    public synchronized UniqueItem getCurrentUniqueItem(long id) {
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if (ui.getID() == id) {
                return ui;
            }
        }
        return null;
    }
    /**
     * Two passes: the first compares the code with each item's primary ID, the second with its
     * secondary ID. A primary-ID match therefore wins even when another item whose secondary ID
     * matches comes earlier in enumeration order. Calling IDCode.equals on the second pass
     * tolerates items without a secondary ID. It returns null when neither pass matches.
     */
    public synchronized UniqueItem getCurrentUniqueItem(String IDCode) {
        // Loop MainID locally
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if (ui.getPrimaryID().equals(IDCode)) {
                return ui;
            }
        }

        // Loop ReferenceID locally
        it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if ((IDCode.equals(ui.getSecondaryID()))) {
                return ui;
            }
        }
        return null;
    }

    /**
     * getUniqueItemByIDCodeCheckForORBU
     *
     * @param   businessUnitID long
     *          the unique business-unit ID to select from
     * @param   IDCode String
     *          the IDCode to select the IUniqueItem
     * @return UniqueItem
     *
     * The selected UniqueItem
     */
    public UniqueItem getUniqueItemByIDCodeCheckForORBU(long businessUnitID, String IDCode, boolean checkRag, boolean checkForORBU) throws ServerArchipelException {
        // Defaults: items in stock are allowed, and only items in circulation are checked.
        return getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, checkRag, checkForORBU, true, true);
    }

    /**
     * Works out three lookup options before asking pdUniqueItem. The internal business unit ID is
     * the session's unit only when AppServer reports internal processing for the plant, and -1
     * otherwise. The current-unit check is dropped when IDs are unique over all units or the plant
     * has CENTRALSTOCK. The item found is recorded through addUI.
     */
    public UniqueItem getUniqueItemByIDCodeCheckForORBU(long businessUnitID, String IDCode, boolean checkRag, boolean checkForORBU, boolean allowUniqueItemsInStock, boolean checkOnlyForItemsInCirculation) throws ServerArchipelException {
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        long internalBusinessUnitID = (AppServer.getInstance().checkForInternalProcessingBU(currentPlant)) ?
                getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStockModule = hasCentralStockModule();
        boolean checkForCurrentBU = true;
        if (isOverAllUniqueGarmentID || hasCentralStockModule) {
            checkForCurrentBU = false;
        }

        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID,
                IDCode,
                checkRag,
                isOverAllUniqueGarmentID,
                true,
                checkForORBU,
                -1L,
                false,
                null,
                internalBusinessUnitID,
                hasCentralStockModule,
                checkForCurrentBU,
                allowUniqueItemsInStock,
                checkOnlyForItemsInCirculation,
                false
        );
        // Caching the result lets later calls by ID, such as setOutgoingRouteAsPlannedOutRoute or
        // getAndRefreshUniqueItemFlagsPerDialogWithinTrans, find this item.
        this.addUI(ui);
        return ui;
    }

    /**
     * The shortest overload. It chains through the other getUniqueItemByIDCode overloads down to
     * the six-argument form with isOverAllUniqueGarmentID, loadAlsoStatusCode and checkForOrBU all
     * false.
     */
    public UniqueItem getUniqueItemByIDCode(long businessUnitID, String IDCode, boolean checkRag) throws ServerArchipelException {
        return getUniqueItemByIDCode(businessUnitID, IDCode, checkRag, false);
    }

    public UniqueItem getUniqueItemByIDCode(long businessUnitID, String IDCode, boolean checkRag,
                                            boolean isOverAllUniqueGarmentID) throws ServerArchipelException {
        return getUniqueItemByIDCode(businessUnitID, IDCode, checkRag, isOverAllUniqueGarmentID, false);
    }

    /**
     * The isOverAllUniqueGarmentID parameter shadows the field of the same name, so the caller's
     * value is used and the field is ignored here.
     */
    public UniqueItem getUniqueItemByIDCode(long businessUnitID,
                                            String IDCode,
                                            boolean checkRag,
                                            boolean isOverAllUniqueGarmentID,
                                            boolean loadAlsoStatusCode,
                                            boolean checkForOrBU) throws ServerArchipelException {
        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID,
                IDCode,
                checkRag,
                isOverAllUniqueGarmentID,
                loadAlsoStatusCode,
                checkForOrBU);
        this.addUI(ui);
        return ui;
    }

    public UniqueItem getUniqueItemByIDCodeCheckForORPack(long businessUnitID,
                                                          String IDCode,
                                                          boolean checkRag,
                                                          boolean loadAlsoStatusCode,
                                                          boolean checkForOrBU) throws ServerArchipelException {
        // Same option logic as getUniqueItemByIDCodeCheckForORBU, but it passes the caller's
        // loadAlsoStatusCode and checkForOrBU, false in the overall-unique position, and true for
        // the last three flags.
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        long internalBusinessUnitID = (AppServer.getInstance().checkForInternalProcessingBU(currentPlant)) ?
                getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStockModule = hasCentralStockModule();
        boolean checkForCurrentBU = true;
        if (isOverAllUniqueGarmentID || hasCentralStockModule) {
            checkForCurrentBU = false;
        }
        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, checkRag, false, loadAlsoStatusCode, checkForOrBU,
                -1L, false, null, internalBusinessUnitID, hasCentralStockModule, checkForCurrentBU,
                true, true, true);
        addUI(ui);
        return ui;
    }

    /**
     * Checks CENTRALSTOCK for the session plant. A failed read is logged and counts as absent.
     * Applying |= to a false start is the same as a plain assignment.
     */
    private boolean hasCentralStockModule() {
        boolean hasCentralStockModule = false;
        try {
            hasCentralStockModule |= AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return hasCentralStockModule;
    }

    /**
     * Fills in loadAlsoStatusCode as false and passes everything else through to the six-argument
     * form.
     */
    public UniqueItem getUniqueItemByIDCode(long businessUnitID,
                                            String IDCode,
                                            boolean checkRag,
                                            boolean isOverAllUniqueGarmentID,
                                            boolean checkForOrBU) throws ServerArchipelException {
        return getUniqueItemByIDCode(businessUnitID,
                IDCode,
                checkRag,
                isOverAllUniqueGarmentID,
                false,
                checkForOrBU);
    }

    /**
     * Maps a scan type to a dialog code and returns that dialog's cached flag options. It reloads
     * the dialog first, so the result reflects current data. Several types share a dialog: 15, 16
     * and 17 read OutScan, 6 and 14 read CheckPointScan, and 21 and 37 read Presort. The listed
     * flag-less types return null, and unknown types throw IllegalArgumentException.
     */
    public ArrayList getShowFlagsPerDialog(int scanType)
            throws ServerArchipelException {

        // refreshFlagList itself calls getFlagsForMultipleDialogs first, so the second call here
        // finds the map filled and returns at once.
        this.refreshFlagList(scanType);

        this.getFlagsForMultipleDialogs();

        switch (scanType) {
            case 1:
                return flagOptionsPerDialog.get("InScan");
            case 2:
                return flagOptionsPerDialog.get("OutScan");
            case 3:
                return flagOptionsPerDialog.get("RepairScan");
            case 4:
                return flagOptionsPerDialog.get("RewashScan");
            case 6:
                return flagOptionsPerDialog.get("CheckPointScan");
            case 7:
                return flagOptionsPerDialog.get("ReturnToStock");
            case 13:
                return flagOptionsPerDialog.get("ContainerInScan");
            case 14:
                return flagOptionsPerDialog.get("CheckPointScan");
            case 15:
                return flagOptionsPerDialog.get("OutScan");
            case 16:
                return flagOptionsPerDialog.get("OutScan");
            case 17:
                return flagOptionsPerDialog.get("OutScan");
            case 18:
                return flagOptionsPerDialog.get("DepositStockScan");
            case 19:
                return flagOptionsPerDialog.get("SoilReceiving");
            case 20:
                return flagOptionsPerDialog.get("OutscanSort");
            case 21:
            case 37:
                return flagOptionsPerDialog.get("Presort");
            case 22:
                return flagOptionsPerDialog.get("OutScanSortBatch");
            case 24:
                return flagOptionsPerDialog.get("PickingScan");
            case 25:
                return flagOptionsPerDialog.get("TreatmentScan");
            case 32:
                return flagOptionsPerDialog.get("AssemblePackScan");
            case 34:
                return flagOptionsPerDialog.get("SortDeviceScan");
            case 53:
                return flagOptionsPerDialog.get("FlagScan");
            case 54:
                return flagOptionsPerDialog.get("OutscanDeliveryLot");
            case 55:
                return flagOptionsPerDialog.get("TemporaryAssignPoolGarments");
            case 23:
            case 26:
            case 27:
            case 33:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 47:
                    // These ScanTypes do not have flags
                return null;

            default:
                throw new IllegalArgumentException("Scan Type " + scanType + " not known !!!");
        }
    }
    /**
     * refreshFlagList()
     * Reloads the flag options of the dialog that belongs to the scan type.
     */
    protected void refreshFlagList(int scanType)
            throws ServerArchipelException {

        // Makes sure the map exists before put is called on it. The bulk load is skipped when the
        // map already has entries.
        this.getFlagsForMultipleDialogs();

        // Each case replaces one map entry with a fresh read from pdFlagOptions. Types that share
        // a dialog reload the same entry.
        switch (scanType) {
            case 1:
                this.flagOptionsPerDialog.put("InScan", pdFlagOptions.getFlagsForDialog("InScan"));
                break;
            case 2:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 3:
                this.flagOptionsPerDialog.put("RepairScan", pdFlagOptions.getFlagsForDialog("RepairScan"));
                break;
            case 4:
                this.flagOptionsPerDialog.put("RewashScan", pdFlagOptions.getFlagsForDialog("RewashScan"));
                break;
            case 6:
                this.flagOptionsPerDialog.put("CheckPointScan", pdFlagOptions.getFlagsForDialog("CheckPointScan"));
                break;
            case 7:
                this.flagOptionsPerDialog.put("ReturnToStock", pdFlagOptions.getFlagsForDialog("ReturnToStock"));
                break;
            case 13:
                this.flagOptionsPerDialog.put("ContainerInScan", pdFlagOptions.getFlagsForDialog("ContainerInScan"));
                break;
            case 14:
                // Type 14 is stored under StorageScan, using the CheckPointScan options.
                this.flagOptionsPerDialog.put("StorageScan", pdFlagOptions.getFlagsForDialog("CheckPointScan"));
                break;
            case 15:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 16:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 17:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 18:
                this.flagOptionsPerDialog.put("DepositStockScan", pdFlagOptions.getFlagsForDialog("DepositStockScan"));
                break;
            case 19:
                this.flagOptionsPerDialog.put("SoilReceiving", pdFlagOptions.getFlagsForDialog("SoilReceiving"));
                break;
            case 20:
                this.flagOptionsPerDialog.put("OutscanSort", pdFlagOptions.getFlagsForDialog("OutscanSort"));
                break;
            case 21:
            case 37:
                this.flagOptionsPerDialog.put("Presort", pdFlagOptions.getFlagsForDialog("Presort"));
                break;
            case 22:
                this.flagOptionsPerDialog.put("OutScanSortBatch", pdFlagOptions.getFlagsForDialog("OutScanSortBatch"));
                break;
            case 53:
                this.flagOptionsPerDialog.put("FlagScan", pdFlagOptions.getFlagsForDialog("FlagScan"));
                break;
            case 54:
                this.flagOptionsPerDialog.put("OutscanDeliveryLot", pdFlagOptions.getFlagsForDialog("OutscanDeliveryLot"));
                break;
            case 32:
                this.flagOptionsPerDialog.put("AssemblePackScan", pdFlagOptions.getFlagsForDialog("AssemblePackScan"));
                break;
            case 24:
                this.flagOptionsPerDialog.put("PickingScan", pdFlagOptions.getFlagsForDialog("PickingScan"));
                break;
            case 25:
                this.flagOptionsPerDialog.put("TreatmentScan", pdFlagOptions.getFlagsForDialog("TreatmentScan"));
                break;
            case 34:
                this.flagOptionsPerDialog.put("SortDeviceScan", pdFlagOptions.getFlagsForDialog("SortDeviceScan"));
                break;
            case 36:
                this.flagOptionsPerDialog.put("BagTagSortScan", pdFlagOptions.getFlagsForDialog("BagTagSortScan"));
                break;
            case 55:
                this.flagOptionsPerDialog.put("TemporaryAssignPoolGarments", pdFlagOptions.getFlagsForDialog("TemporaryAssignPoolGarments"));
                break;
            case 23:
            case 26:
            case 27:
            case 33:
            case 35:
            case 38:
            case 39:
            case 40:
                // These ScanTypes do not have flags
                break;
            default:
                throw new IllegalArgumentException("Scan Type " + scanType + " not known !!!");
        }

    }
    /**
     * This function returns all the active sounds and names
     * for the scantype
     */
    public ArrayList getFlagSoundsForDialog(int scantype) throws ServerArchipelException {
        // Reads the sounds from pdSound on every call, with no cache. Its type-to-dialog table is
        // not identical to the flag tables: type 33 returns the IssuebagContentsScan sounds here,
        // and types 27 and 47 have no case, so they throw IllegalArgumentException.
        switch (scantype) {
            case 1:
                return pdSound.getAllFlagSoundsForDialog("InScan");
            case 2:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 3:
                return pdSound.getAllFlagSoundsForDialog("RepairScan");
            case 4:
                return pdSound.getAllFlagSoundsForDialog("RewashScan");
            case 6:
                return pdSound.getAllFlagSoundsForDialog("CheckPointScan");
            case 7:
                return pdSound.getAllFlagSoundsForDialog("ReturnToStock");
            case 13:
                return pdSound.getAllFlagSoundsForDialog("ContainerInScan");
            case 14:
                return pdSound.getAllFlagSoundsForDialog("CheckPointScan");
            case 15:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 16:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 17:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 18:
                return pdSound.getAllFlagSoundsForDialog("DepositStockScan");
            case 19:
                return pdSound.getAllFlagSoundsForDialog("SoilReceiving");
            case 54:
                return pdSound.getAllFlagSoundsForDialog("OutscanDeliveryLot");
            case 20:
                return pdSound.getAllFlagSoundsForDialog("OutscanSort");
            case 22:
                return pdSound.getAllFlagSoundsForDialog("OutScanSortBatch");
            case 53:
                return pdSound.getAllFlagSoundsForDialog("FlagScan");
            case 24:
                return pdSound.getAllFlagSoundsForDialog("PickingScan");
            case 25:
                return pdSound.getAllFlagSoundsForDialog("TreatmentScan");
            case 55:
                return pdSound.getAllFlagSoundsForDialog("TemporaryAssignPoolGarments");
            case 21:
            case 37:
                return pdSound.getAllFlagSoundsForDialog("Presort");
            case 32:
                return pdSound.getAllFlagSoundsForDialog("AssemblePackScan");
            case 33:
                return pdSound.getAllFlagSoundsForDialog("IssuebagContentsScan");
            case 34:
                return pdSound.getAllFlagSoundsForDialog("SortDeviceScan");
            case 23:
            case 26:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
                return null;
            default:
                throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
        }
    }

  /**
   * Fills the scan info's sorting fields from the OutScanSort code of the item's customer. 1 gives
   * department number and description, 2 and 8 locker bank and locker, 3 garment dispenser, 4
   * delivery point, 5 service team, 6 finishing method, 7 size, 9 a sort address and 10 a washing
   * process with its color. Codes 2, 3, 4 and 8 cast the item to UniqueItemNonPool. Other codes
   * leave sortingInfo1 and sortingInfo2 unset.
   */
  protected void setSortingInfo(UniqueItem ui, UniqueItemScanInfo uisi,long businessUnitID) throws ServerArchipelException, ScanException {
    // Without a customer nothing at all is set, not even the sort code or the secondary ID.
    if (ui.getCustomer() == null) return;

    uisi.setSortingInfo(ui.getCustomer().getOutScanSort());
    uisi.setSecondaryID(ui.getSecondaryID());
    switch (ui.getCustomer().getOutScanSort()) {
      case 1:
       uisi.setSortingInfo1("" + ui.getDepartment().getNumber());
       uisi.setSortingInfo2(ui.getDepartment().getDescription());
       break;
      case 2:
      case 8:
       // Codes 2 and 8 share the locker branch, which also records the locker ID. Without a locker
       // both fields become empty strings.
       if (((UniqueItemNonPool) ui).getWearerEmployment().getLocker() != null) {
         uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getBank());
         uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getLocker());
         uisi.setLockerID(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getID());
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;
      case 3:
       if (((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser() != null) {
         uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getCode());
         uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDescription());
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;

      case 4:
       // Fallback chain: the employment's own delivery point, else the dispenser's, else the
       // locker's. The linked delivery point is loaded before its code and description are read.
       // With none of the three, both fields become empty strings.
       if (((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint() != null) {
         uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getCode());
         uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getDescription());
       } else {
          if (((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser() != null) {
            pdDeliveryPoint.loadInfo(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDeliveryPoint());
            uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getCode());
            uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getDescription());
          }
          else {
             if (((UniqueItemNonPool) ui).getWearerEmployment().getLocker() != null) {
                pdDeliveryPoint.loadInfo(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getDeliveryPoint());
                uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getDeliveryPoint().getCode());
                uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getDeliveryPoint().getDescription());
             }
             else {
               uisi.setSortingInfo1("");
               uisi.setSortingInfo2("");
             }
          }
       }
       break;

      case 5:
       if (ui.getCustomer().getServiceTeam() != null) {
         uisi.setSortingInfo1(ui.getCustomer().getServiceTeam().getCode());
         uisi.setSortingInfo2(ui.getCustomer().getServiceTeam().getDescription());
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;

      case 6:
       if (ui.getFinishingMethod() != null) {
         uisi.setSortingInfo1(ui.getFinishingMethod().getCode());
         // The description for the session language may be missing, and then sortingInfo2 is set
         // to an empty string.
         if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
           uisi.setSortingInfo2(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
         }
         else {
           uisi.setSortingInfo2("");
         }
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;

      case 7:
       // The size definition is loaded before its code and localized description are read.
       pdSizeDefinition.loadInfo(ui.getSizeDefinition());
       uisi.setSortingInfo1(ui.getSizeDefinition().getCode());
       if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
         uisi.setSortingInfo2(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
       }
       else {
         uisi.setSortingInfo2("");
       }
       break;
      case 9:
        // Only sortingInfo1 is set, to the sort address for this business unit, customer, product,
        // size and finishing method.
        String sortAddress = pdProductListPerCustomer.getSortAddressPerCustProdSizeFmForOutscanScreen(businessUnitID,ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(),ui.getFinishingMethod().getID());        
        uisi.setSortingInfo1(sortAddress);
        break;
      case 10:
        // When no washing process is found, nothing is set, not even empty strings.
        WashingProcess wp = pdWashingProcess.getWashingProcesForOutscan(ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
        if(wp!=null)
        {    uisi.setSortingInfo1(wp.getCode());
             uisi.setSortingInfo2(wp.getDescription(getSession().getCurrentLanguage()).getDescription());
             uisi.setWashingProcessColor(wp.getColor());            
        }
        break;
    }

  }

  /**
   * Variant for pool items. The sort code comes from the customer given by ID, which is loaded
   * here, not from the item, and code 4 uses the delivery point of the given distribution point.
   * Only codes 4, 5, 6, 7, 9 and 10 are handled. Any field still null at the end becomes an empty
   * string.
   */
  protected void setOutscanPoolSortingInfo(UniqueItem ui, UniqueItemScanInfo uisi, long businessUnitID, long customerID, long distributionPointID) throws ServerArchipelException, ScanException {

    Customer outscanCustomer = new Customer(customerID);
    pdCustomer.loadInfo(outscanCustomer);

    uisi.setSortingInfo(outscanCustomer.getOutScanSort());
    uisi.setSecondaryID(ui.getSecondaryID());
    switch (outscanCustomer.getOutScanSort()) {
      case 4:
          DeliveryPoint dp = pdDeliveryPoint.getDeliveryPointForDistribPoint(distributionPointID);
          if (dp != null) {
            uisi.setSortingInfo1(dp.getCode());
            uisi.setSortingInfo2(dp.getDescription());
          }
     break;

      case 5:
       if (outscanCustomer.getServiceTeam() != null) {
         // The service team is loaded before its code and description are read.
         pdServiceTeam.load(outscanCustomer.getServiceTeam());
         uisi.setSortingInfo1(outscanCustomer.getServiceTeam().getCode());
         uisi.setSortingInfo2(outscanCustomer.getServiceTeam().getDescription());
       }
       break;

      case 6:
       if (ui.getFinishingMethod() != null) {
         uisi.setSortingInfo1(ui.getFinishingMethod().getCode());
         if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
          uisi.setSortingInfo2(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
         }
       }
       break;

      case 7:
       pdSizeDefinition.loadInfo(ui.getSizeDefinition());
       uisi.setSortingInfo1(ui.getSizeDefinition().getCode());
       if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
         uisi.setSortingInfo2(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
       }
       break;

      case 9:
       String sortAddress = pdProductListPerCustomer.getSortAddressPerCustProdSizeFmForOutscanScreen(businessUnitID, outscanCustomer.getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(),ui.getFinishingMethod().getID());
       uisi.setSortingInfo1(sortAddress);
       break;

       case 10:
        WashingProcess wp = pdWashingProcess.getWashingProcesForOutscan(outscanCustomer.getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
        if(wp!=null)
        {    uisi.setSortingInfo1(wp.getCode());
             uisi.setSortingInfo2(wp.getDescription(getSession().getCurrentLanguage()).getDescription());
             uisi.setWashingProcessColor(wp.getColor());
        }
        break;
    }

    // The final null guards stand in for the empty-string else branches that setSortingInfo has
    // per case.
    if (uisi.getSortingInfo1() == null) {
      uisi.setSortingInfo1("");
    }
    if (uisi.getSortingInfo2() == null) {
      uisi.setSortingInfo2("");
    }
  }

  /**
   * Builds one line of comma-separated, double-quoted fields: the 15 values from
   * getInfoForMatLabel, the item's primary ID and the session user's profile name, ended by CR LF.
   * Without an item customer, the customer of activeStockDelivery is used. The packing note always
   * comes from activeStockDelivery. Any exception is logged and yields an empty string.
   */
  protected String getMatLabel(UniqueItem ui) {
    String matLabel = "";
    try {
      long customerID = 0;
      if(ui.getCustomer()!=null)
      {
        customerID = ui.getCustomer().getID();
      }
      else
      {
        customerID = activeStockDelivery.getCustomer().getID();
      }
      ArrayList info = pdActiveStockDelivery.getInfoForMatLabel(customerID,ui.getProduct().getID(),ui.getSizeDefinition().getID(),activeStockDelivery.getPackingNoteLine().getPackingNote().getID());
      // A short list gives an empty label instead of a partial one. For example, 14 values return
      // "".
      if (info == null || info.size() < 15) return "";
      // Each value is wrapped in double quotes and followed by a comma. The char '"' joins the
      // string as a single character.
      matLabel += "\"" + info.get(0) + '"' + ",";
      matLabel += "\"" + info.get(1) + '"' + ",";
      matLabel += "\"" + info.get(2) + '"' + ",";
      matLabel += "\"" + info.get(3) + '"' + ",";
      matLabel += "\"" + info.get(4) + '"' + ",";
      matLabel += "\"" + info.get(5) + '"' + ",";
      matLabel += "\"" + info.get(6) + '"' + ",";
      matLabel += "\"" + info.get(7) + '"' + ",";
      matLabel += "\"" + info.get(8) + '"' + ",";
      matLabel += "\"" + info.get(9) + '"' + ",";
      matLabel += "\"" + info.get(10) + '"' + ",";
      matLabel += "\"" + info.get(11) + '"' + ",";
      matLabel += "\"" + info.get(12) + '"' + ",";
      matLabel += "\"" + info.get(13) + '"' + ",";
      matLabel += "\"" + info.get(14) + '"' + ",";
      matLabel += "\"" + ui.getPrimaryID() + '"' + ","; // Serial number
      // The last field has no trailing comma, so the line ends with the user name and the line
      // break.
      matLabel += '"' + getSession().getSysUserProfile().getName() + '"'; // Userprofile name
      matLabel += "\r\n";
    }
    catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "Error");
    }
    return matLabel;
  }

  /**
   * Builds the sorting-system string only when the plant has DIGISORT and the workstation has a
   * sorting system attached. The address comes from the first item flag with a non-empty sort
   * address, then from the customer's OutScanSort code, then from the OVERFLOWSORTADDRESS setting.
   * Any exception is logged and leaves the string unset.
   */
  protected void calculateSortingSystemString(UniqueItem ui, UniqueItemScanInfo uisi) {
      boolean useDigisort = isUseDigisort();
      try {
          if (useDigisort && pdWorkstation.isSortingSystemAtached(getSession().getWorkstation().getID())) {
            //check for flag
            ArrayList flags = ui.getAllUniqueItemFlags();
            String sortaddress = "";
// The labeled break leaves the whole block at the first flag that carries an address, so the flags
// after it are ignored.
run:        if (flags != null) {
              for (Iterator it = flags.iterator();it.hasNext();) {
                Flag uif = (Flag) it.next();
                if (uif.getSortAddress() != null && !uif.getSortAddress().equals("")) {
                  sortaddress = uif.getSortAddress();
                  break run;
                }
              }
            }
            //not yet found -> get from sorttype on customer
            if (sortaddress.equals("")) {
              // Codes 1 to 4 reach through UniqueItemNonPool. Codes 5 to 7 load the service team,
              // finishing method or size before reading its address. Codes without a case leave
              // the address empty.
              switch (ui.getCustomer().getOutScanSort()) {
               case 1:
                 sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getSortAddress();
                break;
               case 2:
                if (((UniqueItemNonPool) ui).getWearerEmployment().getLocker() != null) {
                   sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getSortAddress();
                 }
                 break;
               case 3:
                if (((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser() != null) {
                  sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getSortAddress1();
                  }
                 break;
               case 4:
                 if (((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint() != null) {
                   sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getSortAddress();
                 }
                 break;
                case 5:
                  if (ui.getCustomer().getServiceTeam() != null) {
                    pdServiceTeam.load(ui.getCustomer().getServiceTeam());
                    sortaddress = ui.getCustomer().getServiceTeam().getSortAddress();
                  }
                  break;
                case 6:
                  if (ui.getFinishingMethod() != null) {
                    pdFinishingMethod.load(ui.getFinishingMethod());
                    sortaddress = ui.getFinishingMethod().getSortAddress();
                  }
                  break;
                case 7:
                  pdSizeDefinition.load(ui.getSizeDefinition());
                  sortaddress = ui.getSizeDefinition().getSortAddress();
                  break;
              }
            }
            // A null address from any of the lookups becomes empty, so the equals tests below
            // cannot fail on null.
            if (sortaddress == null) sortaddress = "";
            // no sortaddress found while the customer has an outscan sort: use the overflow sortaddress
            if (sortaddress.equals("") && ui.getCustomer().getOutScanSort() != 0) {
              // For example, a customer with OutScanSort 9 has no case above, so an item without a
              // flag address goes to the overflow address. Customers with OutScanSort 0 never use
              // it.
              sortaddress = getOverflowSortaddress();
            }

            // A one-character address is left-padded with 0, so 7 becomes 07. Only the first two
            // characters are used. The frame is char 15, the literal 001, the first character of
            // the workstation code, the two address characters and char 3.
            if(!sortaddress.equals("")) {
              if (sortaddress.length() < 2)
                sortaddress = "0" + sortaddress;
              uisi.setSortingsystemString( String.valueOf((char) 15) + "001" + getSession().getWorkstationCode().substring(0, 1) + sortaddress.substring(0, 2) + String.valueOf((char) 3));
            }
          }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }

  /**
   * Only stores the flag.
   */
  public void setIsInscanDate(boolean bIsSetInscanDate){
    m_bIsSetInscanDate = bIsSetInscanDate;
  }

/**
 * Updates uniqueItemRoute with data from uniqueItem if present,
 * creates a routecontrol where needed,
 * updates the stop
 * and create/store the uniqueItemRoute
 * @param uniqueItem UniqueItem
 * @param scanByRoute boolean
 * @throws ServerArchipelException
 */
  protected void updateUniqueItemRouteInfoForInscan(UniqueItem uniqueItem, boolean scanByRoute) throws ServerArchipelException {
    // Pool items lose their planned out route and date first. For them the planned delivery date
    // below becomes null, and createRouteControl receives a null route, returns null and skips the
    // stop work.
    if(uniqueItem instanceof UniqueItemPool)
    {
      if(uniqueItem.getUniqueItemRoute()!=null)
      {
        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
        uniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
      }
    }

    // The planned delivery date always follows the route's planned out date, whether or not
    // scanning is by route.
    if (uniqueItem.getUniqueItemRoute() != null) {
      // planned delivery date follows the planned out date
      uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
    }

    if (scanByRoute) {
      if (uniqueItem.getUniqueItemRoute() != null) {
          // The route row is keyed by the item's own ID before it is stored.
          uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
          Plant routePlant = null;
          // routePlant is set only under the internal-processing check and for products whose
          // OrPackContentsAllowed is 0. Otherwise it stays null.
          if (
              checkForInternalProcessingBU &&
              uniqueItem.getProduct().getOrPackContentsAllowed() == 0) {
            // take the plant of the item's business unit
            if (uniqueItem.getBusinessUnit().getPlant() != null && uniqueItem.getBusinessUnit().getPlant().getID() > 0) {
              routePlant = uniqueItem.getBusinessUnit().getPlant();
            }
            else {
              // When the business unit carries no plant with a positive ID, the plant is looked up
              // for the unit's ID.
              long idPlant = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
              routePlant = new Plant(idPlant);
            }
          }

          RouteControl rc = createRouteControl(uniqueItem.getUniqueItemRoute().getPlannedOutRoute(), uniqueItem.getUniqueItemRoute().getPlannedOutDate(), routePlant);

          // Without a route control there is no stop update and the route row is not stored.
          if (rc != null) {
            // update stop
            long delPoint_ID = -1;
            // For non-pool items the delivery point is the employment's own, else the dispenser's,
            // else the locker's. Pool items, and employments with none of these, keep -1.
            if(uniqueItem instanceof UniqueItemNonPool){
              UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;
              WearerEmployment wearerEmployment = uinp.getWearerEmployment();

              DeliveryPoint delPoint = null;
              if(wearerEmployment.getDeliveryPoint() != null)
                delPoint = wearerEmployment.getDeliveryPoint();
              else if(wearerEmployment.getGarmentDispenser() != null)
                delPoint = wearerEmployment.getGarmentDispenser().getDeliveryPoint();
              else if (wearerEmployment.getLocker() != null)
                delPoint = wearerEmployment.getLocker().getDeliveryPoint();
              if(delPoint != null)
                delPoint_ID = delPoint.getID();
            }

            pdStop.updateStopForInscan(uniqueItem.getCustomer().getID(), rc.getID(), delPoint_ID);

            // The planned out stop is looked up only when it is missing and a planned out date is
            // known. The stop's route control is copied along with it.
            if (uniqueItem.getUniqueItemRoute().getPlannedOutStop() == null && uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null) {
              // get the planned out stop if not yet set
              Stop plannedOutStop = null;
              plannedOutStop = pdStop.getStopForCustomerForRoute(uniqueItem.getCustomer().getID(),uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID(), uniqueItem.getUniqueItemRoute().getPlannedOutDate(),delPoint_ID);
              uniqueItem.getUniqueItemRoute().setPlannedOutStop(plannedOutStop);
              if (plannedOutStop != null) {
                uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(plannedOutStop.getRouteControl());
              }
            }

            // Stored only on the path where a route control was found or created.
            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
          }
      }

    }
    else {
      // Without scanning by route, the item only takes over the planned out date. Nothing is
      // stored here.
      if (uniqueItem.getUniqueItemRoute() != null) {
        uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
      }
    }
  }

  /**
   * Finds a cached UI status by code, such as "10" or "20". It throws
   * UnsupportedOperationException when no statuses are cached and IllegalArgumentException when
   * the code is absent, so it never returns null.
   */
  protected Status getStatus(String code) throws ServerArchipelException {
    if (getScanStatuses() == null || getScanStatuses().size() == 0) {
      throw new UnsupportedOperationException("No SCAN STATUS FOUND !!!");
    }
    Status oStatus = null;
    // Iterates the field directly, which the getScanStatuses calls just above have filled.
    for (Iterator it = scanStatuses.iterator(); it.hasNext(); ) {
      Status status = (Status) it.next();
      if (status.getCode().equals(code)) {
        oStatus = status;
        return oStatus;
      }
    }
    throw new IllegalArgumentException("No SCAN STATUS of code " + code + " FOUND !!!");
  }

  /**
   * The shorter overloads all funnel into the five-argument form. The defaults are a null repair
   * flag and fromOutscan false.
   */
  protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags) throws ServerArchipelException {
    updateFlagsList(uniqueItem,scanFlags,allowedFlags,false);
  }

  protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags,Flag flagRepairPointer) throws ServerArchipelException {
    updateFlagsList(uniqueItem,scanFlags,allowedFlags,flagRepairPointer,false);
  }

  protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags, boolean fromOutscan) throws ServerArchipelException {
    updateFlagsList(uniqueItem,scanFlags,allowedFlags,null,fromOutscan);
  }


    /**
     * Trims the item's flag list in place to the flags allowed for the dialog. A kept flag that
     * needs no confirmation is also added to scanFlags as a ScanFlag VO. For real UniqueItemFlag
     * entries whose option has remove set, the database flag is marked 'D' when no confirmation is
     * needed, when the confirmed scan flag answered Y, or when it is the given repair flag. Other
     * generated flags are removed from the list.
     */
    protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags, Flag flagRepairPointer, boolean fromOutscan) throws ServerArchipelException {

        if(uniqueItem.getAllUniqueItemFlags() != null && uniqueItem.getAllUniqueItemFlags().size() != 0) {
            //alleen iets doen als deze lijst niet null is
            Iterator it = uniqueItem.getAllUniqueItemFlags().iterator();
            Flag flag;
            while(it.hasNext()) {
                flag = (Flag)it.next();
                // A null allowedFlags becomes an empty list, so every flag then fails indexOf and
                // is removed.
                if (allowedFlags == null) {
                  allowedFlags = new ArrayList();
                }
                int index = allowedFlags.indexOf(flag);
                if (index != -1) {
                    FlagOptions fo = (FlagOptions)allowedFlags.get(allowedFlags.indexOf(flag));
                    if (!fo.isConfirm()) {
                       // flags without confirmation are passed on as scan flags
                       if (scanFlags == null) scanFlags = new ArrayList();
                       ScanFlag sf = new ScanFlag(flag, null);
                       scanFlags.add(sf.createVO());
                    }
                    if ((Object) flag instanceof UniqueItemFlag) {
                        UniqueItemFlag uiFlag = (UniqueItemFlag)(Object)flag;
                        Flag autoFlag = AppServer.getInstance().getAutoFlag(20, (getSession()!=null && getSession().getCurrentBusinessUnit()!=null && getSession().getCurrentBusinessUnit().getPlant()!=null?getSession().getCurrentBusinessUnit().getPlant().getID():-1));
                        // Auto flag type 20 for the session plant, with -1 as plant ID when there
                        // is no session, unit or plant. When no such flag exists,
                        // specialReplFlagID is -2L, so the comparison below is true for any flag.
                        long specialReplFlagID = autoFlag!=null?autoFlag.getID():-2L;
                        
                        // Removal needs the option's remove switch, and the special replacement
                        // flag is never marked for removal during an outscan.
                        if (fo.isRemove() && (flag.getID()!=specialReplFlagID || !fromOutscan)) {
                            //haal flag uit de db na FLAGEINDE
                            if (!fo.isConfirm()) {
                                uiFlag.setDbFlag('D');
                            }
                            else if (scanFlags!=null) {
                                int sIndex = scanFlags.indexOf(flag);
                                if (sIndex != -1) {
                                    ScanFlagVO sFlag = ScanFlagVO.extractVO(scanFlags.get(sIndex));
                                    if ("Y".equals(sFlag.getFlagResponse())) {
                                        uiFlag.setDbFlag('D');
                                    }
                                }
                            }
                            if ((flagRepairPointer != null) && (flag.equals(flagRepairPointer))) {
                                uiFlag.setDbFlag('D');
                            }
                        }
                    }
                    else {
                        it.remove(); //haal alle gegenereerde flags (vb wearerflag) uit de lijst, want deze mogen niet voorkomen in uniqueitem.allUniqueitemflags
                    }
                    
                    
                } else {
                    it.remove();
                }
            } // while
        }
    }

    /**
     * Loads every flag of the item. For non-pool items not in status 10, it adds the employment's
     * and the wearer's flags when their start date, compared with compareSQLDates, is not after
     * the inscan date. It keeps only flags in allowedFlags, or all when that is null, sorts them
     * with ABSUtil.MyFlagComparator built on allowedFlags, and replaces the item's flag list.
     */
    protected void buildFlagsList(UniqueItem uniqueItem, ArrayList allowedFlags) throws ServerArchipelException {
        ArrayList allFlags = pdUniqueItemFlag.loadAll(uniqueItem.getID(), true);
        if (allFlags == null) allFlags = new ArrayList();
        if (uniqueItem instanceof UniqueItemNonPool) {
            UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;
            // The field itself is set, so later calls also use this date until setInscanDate
            // changes it.
            if (m_inscanDate == null) {
                // no inscan date set yet, use today
                m_inscanDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
            }
            java.sql.Date today = m_inscanDate;
            // getStatus("10") throws when the status cache is empty, so an empty status table
            // stops flag building here.
            if (uniqueItem.getStatus().getID() != getStatus("10").getID()) {
                if (uinp.getWearerEmployment() != null && uinp.getWearerEmployment().getFlag() != null) {
                    if (ABSUtil.compareSQLDates(uinp.getWearerEmployment().getFlagStartDate(), today) <= 0) {
                        WearerFlag wf = new WearerFlag(uinp.getWearerEmployment().getFlag(), uinp.getWearerEmployment().getFlagStartDate());
                        pdFlag.loadInfo(wf);
                        // contains uses Flag equality, so a wearer flag that is already loaded is
                        // not added twice.
                        if (!allFlags.contains(wf)) {
                            allFlags.add(wf);
                        }
                    }
                }
                if (uinp.getWearerEmployment() != null && uinp.getWearerEmployment().getWearer().getFlag() != null) {
                    if (ABSUtil.compareSQLDates(uinp.getWearerEmployment().getWearer().getFlagStartDate(), today) <= 0) {
                        WearerFlag wf = new WearerFlag(uinp.getWearerEmployment().getWearer().getFlag(), uinp.getWearerEmployment().getWearer().getFlagStartDate());
                        pdFlag.loadInfo(wf);
                        if (!allFlags.contains(wf)) {
                            allFlags.add(wf);
                        }
                    }
                }
            }
        }
        //nu kunnen we alle dingen filteren die we niet in deze methode willen zien.
        Iterator it = allFlags.iterator();
        while (it.hasNext()) {
            Flag flag = (Flag)it.next();
            // With a null allowedFlags nothing is filtered out. The comparator then gets an empty
            // list.
            if (allowedFlags != null) {
                if (!allowedFlags.contains(flag)) {
                    it.remove();
                }
            }
        }
        if (allowedFlags == null) allowedFlags = new ArrayList();
        Collections.sort(allFlags, new ABSUtil.MyFlagComparator(allowedFlags));
        uniqueItem.setAllUniqueItemFlags(allFlags);
    }

    /**
     * Type 0 writes msgGDAutomaticFlagDecreaseMaxInv and any other type writes
     * msgGDAutomaticFlagReplacementWearerInv, prefixed by the ID code. The CR LF goes only to the
     * ASCII file. A null log does nothing, and a failure is only logged.
     */
    protected void writeWarningMessage(String IDCode, int type, ScheduledProcessLogFile log) {
        if (log != null) {
            try {
                String msg = "";
                if (type == 0) msg = res.getString("msgGDAutomaticFlagDecreaseMaxInv");
                else msg = res.getString("msgGDAutomaticFlagReplacementWearerInv");
                log.addMessageLine(IDCode + " " + msg);
                log.addMessageLineOnlyInASCIIfile("\r\n");
            }
            catch(ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    /**
     * Same message choice as the other overload, but written to a stream that is flushed after
     * each message. An IOException is logged, not thrown.
     */
    protected void writeWarningMessage(String IDCode, int type, OutputStreamWriter log) {
        if (log != null) {
            try {
                String msg = "";
                if (type == 0) msg = res.getString("msgGDAutomaticFlagDecreaseMaxInv");
                else msg = res.getString("msgGDAutomaticFlagReplacementWearerInv");
                log.write(IDCode + " " + msg);
                log.write("\r\n");
                log.flush();
            }
            catch(IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "");
            }
        }
    }

    /**
     * Returns AppServer's auto flag of the given type for the session plant, with -1 as plant ID
     * when there is no session, unit or plant. It returns null when there is no such flag or when
     * the lookup throws.
     */
    public Flag getAutomaticFlag(int type) {
        Flag flag = null;
        try {
        	flag = AppServer.getInstance().getAutoFlag(type, (getSession()!=null && getSession().getCurrentBusinessUnit()!=null && getSession().getCurrentBusinessUnit().getPlant()!=null?getSession().getCurrentBusinessUnit().getPlant().getID():-1));
        }
        catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return flag;
    }

    /**
     * Delegates with a null route plant.
     */
    public RouteControl createRouteControl(Route route, Date deliveryDate) throws ServerArchipelException {
    	return createRouteControl(route, deliveryDate, null);
    }

    /**
     * Returns the existing route control for the route and date. When there is none and
     * isCreateRouteControl allows creation, it builds one from the route's data with statuses 1,
     * printed switches false, times null and all totals 0, and creates it. It returns null for a
     * null route, a route ID of 0 or less, or when creation is not allowed.
     */
    public RouteControl createRouteControl(Route route, Date deliveryDate, Plant routePlant) throws ServerArchipelException {
        RouteControl routeControl = null;
        if (route != null && route.getID()>0)
        routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
        if (route != null && route.getID()>0 && routeControl==null && isCreateRouteControl()) {
            // The route is loaded before its plant, driver, packing data, dock and truck are
            // copied onto the new control.
            pdRoute.loadInfoForCreateRouteControl(route);
            routeControl =
                new RouteControl(-1);
            routeControl.setPlant(route.getPlant());
            routeControl.setDrivingDate(deliveryDate);
            routeControl.setRoute(route);
            routeControl.setOriginalDrivingDate(deliveryDate);
            routeControl.setPackingstatus(1);
            routeControl.setSettlementstatus(1);
            routeControl.setSoilcountstatus(1);
            routeControl.setInvoicesGenStatus(1);
            routeControl.setSoilTicketPrinted(false);
            routeControl.setRouteListPrinted(false);
            routeControl.setDriver(route.getDriver());
            routeControl.setPackingDay(route.getPackingDay());
            routeControl.setPackingDeadline(route.getPackingDeadLine());
            routeControl.setLoadingDock(route.getLoadingDock());
            routeControl.setStartTime(null);
            routeControl.setReturnDate(null);
            routeControl.setReturnTime(null);
            routeControl.setTotalChargePreBilled(0);
            routeControl.setTotalChargeMinusAdj(0);
            routeControl.setTotalChargePlusAdj(0);
            routeControl.setTotalChargeUndelivered(0.0);
            routeControl.setTotalChargePayThisAmnt(0);
            routeControl.setTotalCodPreBilled(0);
            routeControl.setTotalCodMinusAdj(0);
            routeControl.setTotalCodPlusAdj(0);
            routeControl.setTotalCodUndelivered(0);
            routeControl.setTotalCodPayThisAmnt(0);
            routeControl.setTotalCodDelayed(0);
            routeControl.setTotalCashCollected(0);
            routeControl.setVoucherAmount(0);
            routeControl.setOverageAmount(0);
            routeControl.setTotalChargeCollections(0);
            routeControl.setTruck(route.getTruck());
            pdRouteControl.create(routeControl);
        }
        return routeControl;
    }

    public void setABSResourceBundleAndDayDesc(ABSResourceBundle res) {
        setABSResourceBundle(res);
        // getWeekdays returns an array indexed from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        // Index 0 is not used by that API.
        dayDesc = new DateFormatSymbols(ABSUtil.getLocale(getSession().getCurrentLanguage().getCode())).getWeekdays();
    }

    public void setABSResourceBundle(ABSResourceBundle res) {
        this.res = res;
    }

    /**
     * Adds qty times the PLPC's wearer garments budget value to the wearer's budget. The customer
     * comes from the item when one is given, else from cust_id. Nothing happens unless the
     * customer uses the wearer garments budget and a PLPC exists for today. A loaded origin 8
     * transaction of today, for the same product or with no product, is increased. Otherwise a new
     * origin 8 transaction is created.
     */
    protected void createWearerBudgetTransaction(UniqueItem uniqueitem, long cust_id, long wearerEmployment_id, long product_id, long size_id, long finmeth_id, int qty) throws ServerArchipelException {
        // the id parameters are only used when uniqueitem is null
        Customer cust = null;
        if (uniqueitem != null) {
            cust = new Customer(uniqueitem.getCustomer().getID());
            pdCustomer.loadInfo(cust);
            if (!cust.isWearerGarmentsBudget()) return;
        }
        else {
            cust = new Customer(cust_id);
            pdCustomer.loadInfo(cust);
            if (!cust.isWearerGarmentsBudget()) return; //wearerGarmentsBudget is dan false
        }
        Date currentDate = new Date(System.currentTimeMillis());
        ProductListPerCustomer plpc = null;
        if (uniqueitem != null) {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, uniqueitem.getCustomer().getID(), uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(), uniqueitem.getFinishingMethod().getID());
        }
        else {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, cust_id, product_id, size_id, finmeth_id);
        }
        if (plpc != null) { //enkel als we de product- klantcombinatie vinden, maken we een wearerbudgetTransaction aan
            // The returned array is used as follows: index 0 is the ID of the transaction loaded
            // next, index 1 the actual budget base and index 2 the reserved amount.
            long[] wearerActBudget = pdWearerEmployment.getWearerActualBudget((uniqueitem!=null?((UniqueItemNonPool)uniqueitem).getWearerEmployment().getID():wearerEmployment_id), currentDate, currentDate);
            WearerBudgetTransaction wbt = new WearerBudgetTransaction(wearerActBudget[0]);
            try {
                pdWearerBudgetTransaction.loadInfo(wbt);
            }
            catch(Exception e) {
                // A failed load yields a transaction with ID -1, which sends control to the create
                // branch.
                wbt = new WearerBudgetTransaction(-1);
            }
            if (wbt!=null && wbt.getID() != -1 && (uniqueitem==null || wbt.getProduct()==null || (wbt.getProduct()!=null && wbt.getProduct().getID()==uniqueitem.getProduct().getID())) && (uniqueitem != null || wbt.getProduct()==null || (wbt.getProduct()!=null && wbt.getProduct().getID()==product_id)) && wbt.getOrigin() == 8 && ABSUtil.compareSQLDates(wbt.getTransactionDate(), currentDate) == 0) {
                // For example, qty 2 with a budget value of 15 adds 30 to both the adjustment and
                // the actual budget of the existing transaction.
                wbt.setBudgetAdjustment(wbt.getBudgetAdjustment() + (qty * plpc.getWearerGarmentsBudgetValue()));
                wbt.setActualBudget(wbt.getActualBudget() + (qty * plpc.getWearerGarmentsBudgetValue()));
                pdWearerBudgetTransaction.store(wbt);
            }
            else {
                wbt = new WearerBudgetTransaction();
                wbt.setWearerEmployment((uniqueitem!=null?((UniqueItemNonPool)uniqueitem).getWearerEmployment():new WearerEmployment(wearerEmployment_id)));
                wbt.setTransactionDate(currentDate);
                wbt.setBudgetAdjustment(qty * plpc.getWearerGarmentsBudgetValue());
                // The new actual budget is the base plus the adjustment. For example, a base of
                // 100 plus 30 gives 130.
                wbt.setActualBudget((int)wearerActBudget[1] + wbt.getBudgetAdjustment());
                wbt.setActualReserved((int)wearerActBudget[2]);
                wbt.setOrigin((byte) 8);
                wbt.setProduct((uniqueitem!=null?uniqueitem.getProduct():new Product(product_id)));
                pdWearerBudgetTransaction.create(wbt);
            }
        }
    }

    /**
     * Returns one of eight IDs. A direct issue without a work order gives 21, with one 20. A
     * non-direct issue without a work order gives 23, with one 22. Status code 30 adds 10 to each,
     * for example 31 instead of 21. A null status code throws.
     */
    protected long getTransactionTypeID(boolean issueDirect, boolean withoutWO, String uniqueItemStatusCode) {
        // status code "30" has its own transaction type ids
        if (issueDirect) {
            if (withoutWO) {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 21L;
                }
                else {
                    return 31L;
                }
            }
            else {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 20L;
                }
                else {
                    return 30L;
                }
            }
        }
        else {
            if (withoutWO) {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 23L;
                }
                else {
                    return 33L;
                }
            }
            else {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 22L;
                }
                else {
                    return 32L;
                }
            }
        }
    }

    /**
     * Creates an emblem history row for today, with year-of-week, week and day from ABSUtil. It
     * copies the emblem's product as an EmblemProduct, its size, type and template line, and sets
     * invoice header -999 and charge 0. The given status is used only when the reason code charges
     * emblems, otherwise 1. The row is persisted before it is returned.
     */
    public EmblemHistory createEmblemHistory(UniqueItem uniqueItem, Customer customer, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, UniqueItemEmblem uie, Product product, IssueHistory issueHistory, int status, long quantity, StockRoom stockRoom, ReasonCode reasonCode) throws ServerArchipelException {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        int year = ABSUtil.getYearNumberOfWeek(calendar.getTime());
        int week = ABSUtil.getWeekNumber(calendar.getTime());
        int day = ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        // The reason code is loaded first because isChargeEmblem is read further down.
        pdReasonCode.loadInfo(reasonCode);
        EmblemHistory emblemHistory = new EmblemHistory();
        emblemHistory.setIssueHistory(issueHistory);
        emblemHistory.setBusinessUnit(getSession().getCurrentBusinessUnit());
        emblemHistory.setUniqueItem(uniqueItem);
        if (uniqueItem != null) {
            emblemHistory.setPrimaryID(uniqueItem.getPrimaryID());
        }
        emblemHistory.setIssueDate(today);
        emblemHistory.setYear(year);
        emblemHistory.setWeek(week);
        emblemHistory.setDay(day);
        if (uie.getProduct() != null) {
            emblemHistory.setEmblemProduct(new EmblemProduct(uie.getProduct().getID()));
        }
        else {
            emblemHistory.setEmblemProduct(null);
        }
        emblemHistory.setSizeDefinition(uie.getSizeDefinition());
        emblemHistory.setEmblemType(uie.getEmblemType());
        // A template line ID of -999 is stored as no template line.
        emblemHistory.setEmblemTemplateLine((uie.getEmblemTemplateLineID()==-999L?null:new EmblemTemplateLine(uie.getEmblemTemplateLineID())));
        emblemHistory.setQuantity(quantity);
        emblemHistory.setCustomer(customer);
        emblemHistory.setDistributionPoint(distributionPoint);
        emblemHistory.setWearerEmployment(wearerEmployment);
        emblemHistory.setInvoiceHeaderID(-999);
        emblemHistory.setProduct(product);
        emblemHistory.setWorkstationCode(getSession().getWorkstationCode());
        emblemHistory.setReasonCode(reasonCode);
        emblemHistory.setEmblemCharge(0);
        emblemHistory.setCurrency(null);
        emblemHistory.setStockRoom(stockRoom);
        emblemHistory.setStatus(reasonCode.isChargeEmblem()?status:1);
        // The test looks at the issue history's customer, while the ID passed is that of the
        // customer argument set above. Without an issue customer, -1 is passed.
        if (issueHistory != null && issueHistory.getCustomer() != null) {
            emblemHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(emblemHistory.getCustomer().getID(), emblemHistory.getProduct().getID(), true, false));    
        }
        else {
            emblemHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1, emblemHistory.getProduct().getID(), true, false));
        }
        pdEmblemHistory.create(emblemHistory);
        return emblemHistory;
    }

    /**
     * Records a sale with the current timestamp and week fields. The invoice business unit falls
     * back to the session's unit. For work order lines whose work order has origin 6, the price,
     * discount, currency and amount are filled in. For example, 3 at 10.00 with 20% discount gives
     * 24.00, rounded to the currency's invoice decimals. The reason code is set only when its ID
     * is positive.
     */
    public void createGarmentSalesHistory(UniqueItem uniqueItem, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition size, QualityGrade qualityGrade, boolean customerRelated, int quantity, double residualValue, StockRoom stockRoom, WorkOrderLine wol, int status, ReasonCode reason) throws ServerArchipelException {
        Timestamp today = new Timestamp(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        int year = ABSUtil.getYearNumberOfWeek(calendar.getTime());
        int week = ABSUtil.getWeekNumber(calendar.getTime());
        int day = ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        GarmentSalesHistory history = new GarmentSalesHistory();
        history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
        history.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(customer.getID(), product.getID(), true, false));
        if (history.getInvoiceBusinessUnit()==null) history.setInvoiceBusinessUnit(history.getProcessBusinessUnit());
        history.setCustomer(customer);
        history.setDepartment(department);
        history.setDistributionPoint(distributionPoint);
        history.setWearerEmployment(wearerEmployment);
        history.setProduct(product);
        history.setSizeDefinition(size);
        history.setQualityGrade(qualityGrade);
        history.setUniqueItem(uniqueItem);
        history.setSalesdate(today);
        history.setCustomerRelated(customerRelated);
        history.setStatus(status);
        history.setYear(year);
        history.setWeek(week);
        history.setDay(day);
        history.setQuantity(quantity);
        if (uniqueItem != null) {
            history.setPrimaryID(uniqueItem.getPrimaryID());
        }
        history.setResValPercentage(residualValue);
        history.setStockRoom(stockRoom);
        history.setWorkOrderLine(wol);
        if (wol != null && wol.getWorkOrder().getOrigin() == 6) {
            //dan nog discount % en salesprice en am invullen
            if (customer.getCurrency() == null) {
                Customer c = new Customer(customer.getID());
                pdCustomer.loadInfo(c);
                pdCurrency.loadInfo(c.getCurrency());
                customer.setCurrency(c.getCurrency());
            }
            if (customer.getCurrency().getCode() == null) {
                pdCurrency.loadInfo(customer.getCurrency());
            }
            history.setSalesPrice(wol.getSalesPrice());
            history.setDiscountPercentage(wol.getDiscount());
            history.setAmount(ABSUtil.round((history.getQuantity() * wol.getSalesPrice()) * (100 - wol.getDiscount()) / 100.0, customer.getCurrency().getInvoiceAmountDecimals()));
            history.setCurrency(customer.getCurrency());
        }
        if (reason != null && reason.getID() > 0) {
            history.setReasonCode(reason);
        }
        pdGarmentSalesHistory.create(history);
    }


	/**
	 * Builds a PLPC that is never stored, from the item's customer, product, size and, when
	 * present, finishing method, and asks pdPrices for price type 3 at the reference date. It
	 * returns 0 when no price is found or when anything throws. The exception goes to the handler.
	 */
	public double getReplacementPriceForUI(UniqueItem ui, Date referenceDate) throws ServerArchipelException {
		try {
			ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
			dummyPLPC.setBillingMethod(1); // a PLPC object is needed to find the best matching price; the billing method is not known here, so 1 is assumed
			dummyPLPC.setCustomer(ui.getCustomer());
			dummyPLPC.setProduct(ui.getProduct());
			dummyPLPC.setSizeDefinition(ui.getSizeDefinition());
			if ( ui.getFinishingMethod() != null ) {
				dummyPLPC.setFinishingMethod(ui.getFinishingMethod());
			}	
			GenericPrice price = pdPrices.findPrice(3, dummyPLPC, referenceDate);
			if (price == null) {
				return 0;
			}
			return price.getPrice();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;		
	}

	/**
	 * Check if the plant of the current business unit uses the Digisort module
	 * @return .
	 */
	protected boolean isUseDigisort() {
		// Checks DIGISORT for the session plant and ignores plantProcess. A failed read is logged
		// and yields false.
		try {
			return AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "DIGISORT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}

	protected boolean isUseImageViewer() {
		try {
			String plantCode = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant().getCode() : plantProcess.getPlant().getCode();
			// use plantProcess to get the plant when plantProcess is not null
			return AppServer.getInstance().hasModule(plantCode, "IMAGEVIEWER");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}

	/**
	 * True only when the work order exists and has a reason code with inventory trigger 6,
	 * activate-replacement value 3 and start-rent-from value 3. Otherwise false.
	 */
	protected boolean isReplacementWorkOrder(long workOrderID) throws ServerArchipelException {
		WorkOrder wo = pdWorkOrder.getMinimumInfoForReplacement(workOrderID);
		if ( wo != null ) {
			return wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 6 && 
					wo.getActivateReplacementFlag() == 3 &&
					wo.getStartRentFrom() == 3;
		}
		return false;
	}

	/**
	 * @return OVERFLOWSORTADDRESS system setting
	 * @throws ServerArchipelException
	 */
	protected String getOverflowSortaddress() throws ServerArchipelException {
		// Falls back to 01 when the setting cannot be read. calculateSortingSystemString pads or
		// cuts the result to two characters.
		try {
			return AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OVERFLOWSORTADDRESS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex,res.getString("Scanning"), res.getString("Error_getting1")+" "+ "OVERFLOWSORTADDRESS" + " " + res.getString("systemsetting_"), false, true);
		}
		return "01";
	}

	/**
	 * get info for container scanning, and set the currentContainer 
	 * @param IDCode 
	 * @return ContainerScanInfo
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	protected ContainerScanInfo getContainerInfoForScan(String IDCode) throws ServerArchipelException, ScanException {
		// Rejects unknown containers, and containers outside their active period, with a
		// ScanException carrying a localized message. Other failures go to the handler and yield
		// null. On success currentContainer is set before the info is built, so the field changes
		// even if building fails later.
		try {
			Container container = (Container)pdContainer.getContainer(IDCode);
			if (container == null) {
				throw new ScanException(res.getString("msgContainerNotExist"));
			}
			// Valid when compareSQLDates shows the active date not after today and the inactive
			// date not before today.
			if (ABSUtil.compareSQLDates(container.getDateActive(), new Date(System.currentTimeMillis())) > 0 ||
				ABSUtil.compareSQLDates(container.getDateInactive(), new Date(System.currentTimeMillis())) < 0) {
				throw new ScanException(res.getString("msgContainerActive"));
			}				
			currentContainer = container;
			ContainerScanInfo uisi = new ContainerScanInfo();
			if (container.getBusinessUnit() != null) {
				uisi.setBusinessUnitCode(container.getBusinessUnit().getCode());
				uisi.setBusinessUnitDescr(container.getBusinessUnit().getDescription());
				uisi.setBuID(container.getBusinessUnit().getID());
			}
			if (container.getDistributionPoint() != null) {
				// Customer data is reached through distribution point, department and customer,
				// all of which must be linked.
				uisi.setCustomerNumber(container.getDistributionPoint().getDepartment().getCustomer().getNumber());
				uisi.setCustomerName(container.getDistributionPoint().getDepartment().getCustomer().getName());
				uisi.setDepartmentNumber(container.getDistributionPoint().getDepartment().getNumber());
				uisi.setDepartmentDescription(container.getDistributionPoint().getDepartment().getDescription());
				uisi.setConsPointNumber(container.getDistributionPoint().getDistributionPointNumber());
				uisi.setConsPointDescription(container.getDistributionPoint().getDescription());
				uisi.setDipID(container.getDistributionPoint().getID());
				uisi.setCustomerID(container.getDistributionPoint().getDepartment().getCustomer().getID());
			}
			
			uisi.setContainerTypeCode(container.getContainerType().getCode());
			DescriptionObject dObj = container.getContainerType().getDescription(getSession().getCurrentLanguage());
			// A missing description for the session language becomes an empty string.
			uisi.setContainerTypeDescr(dObj == null ? "" : dObj.getDescription());
			uisi.setStayNr(container.getStay().getStayNr());
		
			dObj = container.getStay().getDescription(getSession().getCurrentLanguage());
			uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
			uisi.setStayChangeDate(container.getStayChangeDate());
			uisi.setTareWeight(container.getTareWeight());
			// set disinfect if set for the containertype
			if ( container.getContainerType().isDisinfectBeforeDelivery() ) {
				// The literal Disinfect is set only when the container type asks for disinfection
				// before delivery.
				uisi.setDisinfect("Disinfect");
			}
			// -1 marks a container without an owning business unit or customer.
			uisi.setOwnerBU_ID(container.getOwnerBusinessUnit() != null ? container.getOwnerBusinessUnit().getID() : -1);
			uisi.setOwnerCustomer_ID(container.getOwnerCustomer() != null ? container.getOwnerCustomer().getID() : -1);
			uisi.setLastOutscanDate(container.getLastOutScanDate());
			uisi.setLastInscanDate(container.getLastInScanDate());
			uisi.setUsedByOtherBU(container.isUsedByOtherBU());
			uisi.setStayID(container.getStay().getID());
			uisi.setContainerIDCode(IDCode);
			uisi.setContainerID(container.getID());
			uisi.setContainerTypeID(container.getContainerType().getID()); 
			uisi.setOwnerCustomerName(container.getOwnerCustomer()!=null?container.getOwnerCustomer().getName():null);
			uisi.setOwnerCustomerNumber(container.getOwnerCustomer() != null ? container.getOwnerCustomer().getNumber(): -1);

			uisi.setPackingStatus(container.getPackingStatus());
			
			return uisi;
		} catch (ScanException se) {
			throw se;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return null;
	}

	/**
	 * @return "MATINSCANREQUIRED" system setting
	 * @throws ServerArchipelException
	 */
	protected boolean isMatInscanRequired() throws ServerArchipelException {
		// Uses the session plant. A failed read is reported and yields false.
		try {
			return AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "MATINSCANREQUIRED");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex,res.getString("Scanning"), res.getString("Error_getting1")+" "+ "MATINSCANREQUIRED" + " " + res.getString("systemsetting_"), false, true);
		}
		return false;
	}

	/**
	 * Sets the active stock delivery, location and delivery detail used at outscan
	 */
	public void setActiveStockOutscanDelivery(ActiveStockDelivery asd, ActiveStockLocation asl, ActiveStockDeliveryDetail asdd){
		// These three values are only stored here. getMatLabel later reads the delivery's customer
		// and packing note.
		this.activeStockDelivery = asd;
		this.activeStockLocation = asl;
		this.activeStockDeliveryDetail = asdd;
	}

	/**
	 * Sets whether the normal outscan mode works per route
	 * @param b
	 */
	public void setNormalModeOutscanPerRoute(boolean b) {
		this.normalOutscanPerRoute = b;
	}

	/**
	 * Copies the planned out date and route to the last out date and route on the cached item. It
	 * does nothing when the item is not in currentUniqueItems or has no route. The change is not
	 * stored here.
	 */
	public void setOutgoingRouteAsPlannedOutRoute(long uiID) {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem != null && currentUniqueItem.getUniqueItemRoute() != null) {
			currentUniqueItem.getUniqueItemRoute().setLastOutDate(currentUniqueItem.getUniqueItemRoute().getPlannedOutDate());
			currentUniqueItem.getUniqueItemRoute().setLastOutRoute(currentUniqueItem.getUniqueItemRoute().getPlannedOutRoute());
		}
	}

	/**
	 * Get maximum number of wash permitted on the unique item. This can be a poolitem or a hotelitem.
	 * When plpc is null, the PLPC is retrieved here.
	 * @param uniqueItem
	 * @param plpc
	 * @return
	 * @throws ServerArchipelException 
	 */
	protected int getMaxWashes(UniqueItem uniqueItem, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Pool items (poolItem 1) without a related customer use the product's maximum. Otherwise
		// today's PLPC is looked up when none is given, and a PLPC maximum above 0 wins over the
		// product's. For example, PLPC 0 and product 80 give 80.
		if (uniqueItem.getPoolItem() == 1 && uniqueItem.getRelatedCustomer() == null) {
			return uniqueItem.getProduct().getMaxWashes();
		}
		if (plpc == null && uniqueItem.getCustomer() != null) {
			plpc = pdProductListPerCustomer
					.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), 
							uniqueItem, -1, false, true);
		}
		if (plpc == null) {
			return uniqueItem.getProduct().getMaxWashes();
		} else {
			return plpc.getMaxWashes() > 0 ? plpc.getMaxWashes() : uniqueItem.getProduct().getMaxWashes();
		}
		
	}

	/**
	 * @param uniqueItem
	 * @return maximum number of repairs
	 * @throws ServerArchipelException
	 */
	public int getMaxRepairs(UniqueItem uniqueItem) throws ServerArchipelException {
		// Same rule as getMaxWashes, but the PLPC is always looked up and there is no pool
		// shortcut.
		ProductListPerCustomer plpc = null;
		if (uniqueItem.getCustomer() != null) {
			plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), 
						uniqueItem, -1, false, true);
		}
		if ( plpc == null ) {
			return uniqueItem.getProduct().getMaximumNumberOfRepairs();
		} else {
			return plpc.getMaxNumberOfRepairs() > 0 ? plpc.getMaxNumberOfRepairs() : 
								uniqueItem.getProduct().getMaximumNumberOfRepairs();
		}
	}

	/** 
	 * Returns the current {@link StockRoomLocation}.
	 * @return
	 */
	public StockRoomLocation getCurrentStockRoomLocation() { 
		return currentStockRoomLocation; 
	}

	/**
	 * Rebuilds the flags of the unique item for the dialog of the scan type and returns them
	 * @param uiID
	 * @param scanType
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ArrayList getAndRefreshUniqueItemFlagsPerDialogWithinTrans(long uiID, int scanType) throws ServerArchipelException {
		// The item must already be in currentUniqueItems. getShowFlagsPerDialog reloads that
		// dialog's options, which then filter the rebuilt list.
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		buildFlagsList(currentUniqueItem, getShowFlagsPerDialog(scanType));
		return currentUniqueItem.getAllUniqueItemFlags();
	}

	// MyRagItemsComparator : compares UniqueItemNonPool obj with the NonUniqueItem obj. Sort by :  1. customer number  2. wearer number  3. unique items before non-unique items  4. primary ID, or product & sizedef code   
	protected static class MyRagItemsComparator implements Comparator {
		
		MyRagItemsComparator() { }
		
		/**
		 * Keys are read per object: a UniqueItemNonPool through its customer and wearer, any other
		 * object through a cast to NonUniqueItem and its wearer inventory. Other types throw
		 * ClassCastException. For the same customer and wearer, unique items sort first. Two
		 * unique items compare by primary ID, two non-unique ones by product code and then size
		 * code.
		 */
		public int compare(Object o1, Object o2) {
			long customerNumber1 = 0;
			long customerNumber2 = 0;
			long wearerNumber1 = 0;
			long wearerNumber2 = 0;
			if (o1 instanceof UniqueItemNonPool) {
				customerNumber1 = ((UniqueItemNonPool)o1).getCustomer().getNumber(); 
				wearerNumber1 = ((UniqueItemNonPool)o1).getWearerEmployment().getWearer().getWearerNumber();
			} else {
				customerNumber1 = ((NonUniqueItem)o1).getWearerInventory().getWearerEmployment().getWearer().getCustomer().getNumber();
				wearerNumber1 = ((NonUniqueItem)o1).getWearerInventory().getWearerEmployment().getWearer().getWearerNumber();
			}
			if (o2 instanceof UniqueItemNonPool) {
				customerNumber2 = ((UniqueItemNonPool)o2).getCustomer().getNumber(); 
				wearerNumber2 = ((UniqueItemNonPool)o2).getWearerEmployment().getWearer().getWearerNumber();
			} else {
				customerNumber2 = ((NonUniqueItem)o2).getWearerInventory().getWearerEmployment().getWearer().getCustomer().getNumber();
				wearerNumber2 = ((NonUniqueItem)o2).getWearerInventory().getWearerEmployment().getWearer().getWearerNumber();
			}
			if (customerNumber1 != customerNumber2) {
				// Long.compare avoids the overflow that subtracting two large numbers could cause.
				return Long.compare(customerNumber1, customerNumber2); 
			} else {
				if (wearerNumber1 != wearerNumber2) {
					return Long.compare(wearerNumber1, wearerNumber2);
				} else {
					if (o1 instanceof UniqueItemNonPool && o2 instanceof NonUniqueItem) {
						return -1;
					} else if (o1 instanceof NonUniqueItem && o2 instanceof UniqueItemNonPool) {
						return 1;
					} else {
						if (o1 instanceof UniqueItemNonPool && o2 instanceof UniqueItemNonPool) {
							return ((UniqueItemNonPool)o1).getPrimaryID().compareTo(((UniqueItemNonPool)o2).getPrimaryID());
						} else {
							Product product1 = ((NonUniqueItem)o1).getWearerInventory().getProduct();
							Product product2 = ((NonUniqueItem)o2).getWearerInventory().getProduct();
							// Product equality decides whether to compare codes. Equal products
							// fall through to the size code comparison.
							if (!product1.equals(product2)) {
								return product1.getCode().compareTo(product2.getCode());
							} else {
								SizeDefinition sizeDef1 = ((NonUniqueItem)o1).getWearerInventory().getSizeDefinition(); 
								SizeDefinition sizeDef2 = ((NonUniqueItem)o2).getWearerInventory().getSizeDefinition();
								return sizeDef1.getCode().compareTo(sizeDef2.getCode());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Creates or increases a delivery variation for a pool item with delayed even exchange
	 * 
	 * @param uniqueItem
	 * @param plpc
	 * @param initialdip
	 * @param isORPack
	 * @param wol 
	 * @throws ServerArchipelException
	 */
	public  void createDeliveryVariation(UniqueItem uniqueItem, ProductListPerCustomer plpc, DistributionPoint initialdip, boolean isORPack, WebOrderLine wol) throws ServerArchipelException {
		// Acts only for pool items with a PLPC whose delayed even exchange is above 0 and with a
		// known initial distribution point. It records one unit for the date from
		// calculateDeliveryDateForUniqueItem, possibly converted to a phase-out destination
		// product. A new variation is created, or an existing match found by getUnique is stored
		// with a raised amount.
		if (plpc != null && plpc.getDelayedEvenExchange() > 0 && uniqueItem instanceof UniqueItemPool && initialdip != null) {
			// add to DeliveryVariations 
			UniqueItemPool uip = (UniqueItemPool) uniqueItem;
			Date deliveryDate = calculateDeliveryDateForUniqueItem(uniqueItem, plpc, uip);
			if ( deliveryDate == null ) {
				// Without a determinable date, today with the time cleared is used, and the
				// fallback is logged.
				deliveryDate = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
				applicationAccessService.logNoPackdeterminedelivery(getSession(), "NOPACKDETERMDELIVERYCREATEDV", Thread.currentThread().getStackTrace()[3], uniqueItem);
			}
			// skip an inactive PLPC of an OR pack when no phase-out conversion product is found
			if ( isORPack && ABSUtil.compareSQLDates(plpc.getDateInactive(), new Date(System.currentTimeMillis())) <= 0 ) {
				// For OR packs whose PLPC is no longer active, the variation is made only when a
				// phase-out conversion product exists, that is an ID of 0 or more.
				if ( pdProductConversionCPL.getPhaseOutConversionProduct(plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
										plpc.getFinishingMethod().getID(), initialdip.getID(), deliveryDate) < 0 ) {
					return;
				}
			}
			DeliveryVariations delVars = new DeliveryVariations(-1); 
			// OR packs take product, size and finishing method from the PLPC. Other items take
			// them from the pool item.
			if ( isORPack ) {  
				delVars.setDistributionPoint(initialdip);
				delVars.setProduct(plpc.getProduct());
				delVars.setSizeDefinition(plpc.getSizeDefinition());
				delVars.setFinishingMethod(plpc.getFinishingMethod());
			} else {
				delVars.setDistributionPoint(initialdip);
				delVars.setProduct(uip.getProduct());
				delVars.setSizeDefinition(uip.getSizeDefinition());
				delVars.setFinishingMethod(uip.getFinishingMethod());
			}	
			// ADDORSTOEXISTINGPN marks OR-pack variations to be added to an existing packing note.
			boolean ssAddORSToExistingPN = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(),"ADDORSTOEXISTINGPN");
			if ( isORPack && ssAddORSToExistingPN ) {
				delVars.setAddToExistingPN(true);
			}
			delVars.setDeliveryDate(deliveryDate);
			delVars.setAmount(1);
			delVars.setFixedAmount(false);
			final int ssAlwaysConsiderDelStopCPL = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL");
			// With ALWAYSCONSIDERDELSTOPCPL set to 2 and a temporary delivery stop for this
			// product, size, finishing method, distribution point and date, the variation starts
			// out processed.
			if(ssAlwaysConsiderDelStopCPL == 2 && pdTemporaryDeliveryStop.hasTemporaryDeliveryStop(delVars.getProduct().getID(),
					delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(),
					delVars.getDistributionPoint().getID(),
					delVars.getDeliveryDate())) {
				delVars.setProcessed(true);
			} else {
				delVars.setProcessed(false);
			}
			// Origin 1 without a web order line, 6 with one.
			delVars.setOrigin(wol == null?1:6);
			delVars.setSoilCountSubType(7);
			delVars.setUpdateRentQty(false);
			delVars.setWebOrderLine(wol);
			// check for product conversion phase-out
			long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(),
					delVars.getDistributionPoint().getID(), delVars.getDeliveryDate());
			// When a phase-out product applies, product, size and finishing method are replaced by
			// the three destination IDs in list order.
			if ( phaseOutProdID > 0 ) {
				ArrayList prodSizeFM =  pdProductConversion.getPhaseOutDestinationProdSizeFM(delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), 
						delVars.getFinishingMethod().getID(), phaseOutProdID);
				if ( prodSizeFM.size() > 0 ) {
					delVars.setProduct(new Product(((Long)prodSizeFM.get(0)).longValue()));
					delVars.setSizeDefinition(new SizeDefinition(((Long)prodSizeFM.get(1)).longValue()));
					delVars.setFinishingMethod(new FinishingMethod(((Long)prodSizeFM.get(2)).longValue()));
				}
			}
		
			// getUnique returns -1 when no matching variation exists. Otherwise the amount on this
			// object rises from 1 to 2 before store.
			long id = pdDeliveryVariations.getUnique(delVars);
			if (id == -1) {
				pdDeliveryVariations.create(delVars);
			} else {
				delVars.setAmount(delVars.getAmount() + 1);
				pdDeliveryVariations.store(delVars);
			}
		}
	}

	/*
	 * Determine delivery date or return a default duedate
	 * @param uniqueItem
	 * @return delivery date
	 */
	private Date calculateDeliveryDateForUniqueItem(UniqueItem uniqueItem, ProductListPerCustomer plpc, UniqueItemPool uip) {
		// Returns the route's planned out date when set. Otherwise it loads the pool item's
		// distribution point, or its last one, reloads the item and lets ScanProcedures fill the
		// route using m_inscanDate: determineAndFillRoute when DELIVERYDETERMINATION is 0,
		// determineDeliveryDateInscan otherwise. Any failure is logged and today's date is
		// returned.
		if ( uniqueItem.getUniqueItemRoute() != null ) {
			if ( uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null ) {
				return uniqueItem.getUniqueItemRoute().getPlannedOutDate();
			}
		}
		/* As last fallback we get the next delDate based on the current DIP. The default is the current date.*/
		Date nextVisitDate = new Date(System.currentTimeMillis());
		try {
			DistributionPoint dip = null;
			Date uniqueItemInscanDate = m_inscanDate;
			if(uip.getDistributionPoint() != null){
				dip = new DistributionPoint(uip.getDistributionPoint().getID());
				if(dip != null){
					pdDistributionPoint.loadInfo(dip);
					pdDistributionPoint.loadDepartmentInfo(dip);
					pdDepartment.load(dip.getDepartment());						
				}
			/* otherwise use the last dip */
			} else if(uip.getLastDistributionPoint() != null){
				dip = new DistributionPoint(uip.getLastDistributionPoint().getID());
				if(dip != null){
					pdDistributionPoint.loadInfo(dip);
					pdDistributionPoint.loadDepartmentInfo(dip);
					pdDepartment.load(dip.getDepartment());						
				}
			}
			// Created once per instance and initialized without a plant process, so its settings
			// come from the session plant.
			if (scanProcedures == null) {
				scanProcedures = Main.getBean(ScanProcedures.class);
				scanProcedures.initialize(null);
			}
			pdUniqueItem.load(uip);
			if ( getDeliveryDetermination() == 0 ) {
				scanProcedures.determineAndFillRoute(uip, false, uniqueItemInscanDate, plpc);
			} else {
				scanProcedures.determineDeliveryDateInscan(uip, uniqueItemInscanDate, plpc, true);
			}
			// If the item still has no route here, the NullPointerException lands in the catch and
			// today's date is kept.
			nextVisitDate = uip.getUniqueItemRoute().getPlannedOutDate();
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly("lastVisitDate2 not use the next del date, for reason : " + ex.getMessage());
		}
		return nextVisitDate;
	}

	/**
	 * Stores the current bundle with the new scanned bundleID and maximum quantity
	 * @param bundleID
	 * @param maxInventory
	 * @throws ServerArchipelException
	 */
	public void createBundle(String bundleID,int maxInventory) throws ServerArchipelException {
	
		// Does nothing without a current bundle. Otherwise it stores the new primary ID and
		// maximum quantity and clears currentUniqueBundle, so a second call does nothing until
		// setCurrentUniqueBundle runs again.
		if ( currentUniqueBundle != null ) {
			// update primaryID + qty
			currentUniqueBundle.setPrimaryID(bundleID);
			currentUniqueBundle.setMaxQuantity(maxInventory);
			pdUniqueBundle.storeInfo(currentUniqueBundle);
			currentUniqueBundle = null;
		}
	}


   public void setCurrentUniqueBundle(UniqueBundle ub) throws ServerArchipelException {
      currentUniqueBundle = ub;
   }

   public void updateUniqueItemDepositStockLocation(long uiID, String depositStockScanLocation) throws ServerArchipelException {
      // The item must be in currentUniqueItems and be non-pool, since it is cast to
      // UniqueItemNonPool.
      UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
      ((UniqueItemNonPool) currentUniqueItem).setDepositStockLocation(depositStockScanLocation);
      pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) currentUniqueItem);
   }

   public void updateMaxQuantityUniqueBundle (int maxQuantity) throws ServerArchipelException {
      // Needs a current bundle. Unlike createBundle, it keeps the bundle set after storing.
      currentUniqueBundle.setMaxQuantity(maxQuantity);
      pdUniqueBundle.storeInfo(currentUniqueBundle);
   }

   protected boolean isReissueRaggedItem() throws ServerArchipelException {
      try {
         // A failed read is reported through the handler and yields false.
         return AppServer.getInstance().getBooleanSettingValue(plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "REISSUERAGGEDITEM");
      } catch (Exception ex) {
         ExceptionHandlerServer.handle(ex, res.getString("Scanning"), res.getString("Error_getting1") + " " + "REISSUERAGGEDITEM" + " " + res.getString("systemsetting_"), false, true);
         return false;
      }
   }

   /**
    * Builds a UniqueItemNonPool that is never stored, from the rag's product, size, finishing
    * method, wearer employment link (current, else last) and historical replacement prices. It
    * finds today's PLPC for it, loads its residual value scheme and asks contractService for the
    * actual price. It returns 0.0 without a PLPC or when the calculation throws.
    */
   public double determineReplacementPriceForRaggedItem(RaggedItem rag) throws ServerArchipelException {
      WearerEmployment we = null;
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date today = new Date(timestamp.getTime());

      if (rag.getWearerEmploymentLink() != null) {
         // The link's ID is used directly as the WearerEmployment ID. Without either link the
         // employment stays null.
         we = new WearerEmployment(rag.getWearerEmploymentLink().getID());
      } else if (rag.getLastWearerEmploymentLink() != null) {
         we = new WearerEmployment(rag.getLastWearerEmploymentLink().getID());
      }
      UniqueItemNonPool ui = new UniqueItemNonPool();
      ui.setProduct(new Product(rag.getProductLink().getID()));
      ui.setSizeDefinition(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
      ui.setFinishingMethod(rag.getFinishingMethod());

      ui.setWearerEmployment(we);

      UniqueItemFixedInfo uif = new UniqueItemFixedInfo();
      uif.setHistReplacementPriceFirstUse(rag.getHistReplacementPriceFirstUse());
      uif.setHistReplacementPriceLastUse(rag.getHistReplacementPriceLastUse());
      ui.setUniqueItemFixedInfo(uif);

      ProductListPerCustomer plpc = null;
      plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(today, ui, -1, false, true);

      double replacementPrice = 0.0;
      if (plpc != null) {
         if (plpc.getResidualValueScheme() != null) {
            pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
         }
         try {
            replacementPrice = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      return replacementPrice;
   }

   /**
    * Turns currentRaggedItem back into a unique item. The base item and fixed info are built
    * first. Non-pool items then get wearer, inventory and residual data, and those checks can
    * throw before anything is created. Only after that is the item created under the rag's ID, the
    * secondary ID added, the rag removed and reissue set. A rag without a wearer employment link
    * is rejected up front.
    */
   public void createUniqueItemFromRag() throws ServerArchipelException {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date today = new Date(timestamp.getTime());
      boolean hasResidualValueHistory = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
      int cogRuleReissuedRaggedItem = 0;
      try {
         // A missing COGRULEREISSUEDRAGGEDITEM is logged and rule 0 applies.
         cogRuleReissuedRaggedItem = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "COGRULEREISSUEDRAGGEDITEM");
      } catch (Exception ex) {
         ExceptionHandlerServer.addToLogOnly("System setting " + "COGRULEREISSUEDRAGGEDITEM" + " not found !");
      }

      RaggedItem rag = currentRaggedItem;
      if (rag.getWearerEmploymentLink() == null) {
         throw new ServerArchipelException(res.getString("msgNoWearerEmployment"), res.getString("msgNoWearerEmployment"));
      }

      UniqueItem ui = null;
      ui = createUniqueItemFromRagged(timestamp, today, rag);
      UniqueItemFixedInfo uif = createUniqueItemFixedInfoFromRagged(today, rag);

      ui.setUniqueItemFixedInfo(uif);

      WearerEmployment we = null;
      // Value 2 follows createUniqueItemFromRagged, which builds a UniqueItemNonPool for exactly
      // that value.
      if (rag.getPoolItem() == 2) {
         ui.setPoolItem(2);
         setValuesForUniqueItemNonPoolFromRagged(today, hasResidualValueHistory, cogRuleReissuedRaggedItem, rag, ui, uif);
      } else {
         // createUniqueItemFromRagged sets poolItem to 2 for every item, so this branch is what
         // restores 1 for pool items.
         ui.setPoolItem(1);
         ((UniqueItemPool) ui).setDistributionPoint(rag.getDistributionPoint());
         // The wearer employment is validated for pool items too, and the wearer's customer
         // supplies the residual-value customer.
         we = getWearerEmploymentForRagged(today, rag);
         if (ui.getFinishingMethod() == null) {
            // When the rag carries no finishing method, the one recorded for the rag is looked up
            // by its ID.
            ui.setFinishingMethod(new FinishingMethod(pdRaggedItem.getFinishingMethodForRagged(rag.getID())));
         }
         setResidualValueOnUniqueItemCreatedFromRagged(hasResidualValueHistory, cogRuleReissuedRaggedItem, rag, ui, we.getWearer().getCustomer(), 0);
      }

      ui.setReissue(true);
      // The new item takes the rag's ID, and the rag row is removed right after the item is
      // created.
      ui.setID(rag.getID());
      pdUniqueItem.create(ui);
      if (rag.getSecondaryID() != null && !rag.getSecondaryID().equals("")) {
         // The secondary ID is added only when it is non-empty.
         pdUniqueItem.addSecondaryID(ui.getID(), rag.getSecondaryID(), rag.getPrimaryID());
      }
      pdRaggedItem.remove(rag.getID());
      reissue = true;
   }

   /**
    * Validates and fills the non-pool side. The wearer must be active, the customer active with an
    * inactive date after today, and a wearer inventory must exist for employment, product and size
    * and still be active. Each failure throws a localized ServerArchipelException. It then sets
    * sequence number, employment, inventory and modifications, raises CIRCINVENTORY by one, adds a
    * GD transaction when there is a dispenser, and applies the residual rules.
    */
   public void setValuesForUniqueItemNonPoolFromRagged(Date today, boolean hasResidualValueHistory, int cogRuleReissuedRaggedItem,
         RaggedItem rag, UniqueItem ui, UniqueItemFixedInfo uif) throws ServerArchipelException {
      Customer customer = null;
      WearerEmployment we = getWearerEmploymentForRagged(today, rag);
      pdCustomer.loadInfo(we.getWearer().getCustomer());
      customer = we.getWearer().getCustomer();
      if (! (customer.isActive() && ABSUtil.compareSQLDates(customer.getDateInactive(), today) > 0)) {
         ServerArchipelException ex = new ServerArchipelException(res.getString("msgCustomerNoActive"), res.getString("msgCustomerNoActive"));
         throw ex;
      }

      long wearerInventoryID = 0;
      try {
         // Three-key lookup on WEARERINVENTORY. ExhaustedResultSetException means no row, and
         // becomes the msgNoWearerInventory error.
         wearerInventoryID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "WEAREREMPLOYMENT_ID", we.getID(), "PRODUCT_ID", rag.getProductLink().getID(), "SIZEDEFINITION_ID", rag.getSizeDefinitionLink().getID());
      } catch (ExhaustedResultSetException e) {
         ServerArchipelException ex1 = new ServerArchipelException(res.getString("msgNoWearerInventory"), res.getString("msgNoWearerInventory"));
         throw ex1;
      }

      WearerInventory wi = new WearerInventory(wearerInventoryID);
      pdWearerInventory.loadInfo(wi);
      ui.setFinishingMethod(wi.getFinishingMethod());

      if (!(ABSUtil.compareSQLDates(wi.getDateInActive(), today) > 0)) {
         ServerArchipelException ex2 = new ServerArchipelException(res.getString("msgWearerInventoryInactive"), res.getString("msgWearerInventoryInactive"));
         throw ex2;
      }

      ProductListPerCustomer plpc = null;
      plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(today, ui, -1, false, true);

      double replacementPrice = 0.0;
      // status "40" of unique items marks a ragged item
      long ragStatusID = AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale());
      // createUniqueItemFromRagged sets exactly this previous status, so for items built there the
      // price is always computed when a PLPC exists.
      boolean reissueRag = ui.getPrevStatus() == null ? false : ui.getPrevStatus().getID() == ragStatusID;
      if (reissueRag) {
         if (plpc != null) {
            try {
               replacementPrice = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
            }
         }
      }
      ((UniqueItemNonPool)ui).setGarmentSequenceNumber(scanService.getNextSequenceWI(wearerInventoryID));

      ((UniqueItemNonPool)ui).setWearerEmployment(we);
      ((UniqueItemNonPool)ui).setFreeExtraGarment(false);
      ((UniqueItemNonPool)ui).setWearerInventory(wi);

      setModifficationForRagged(ui, wearerInventoryID);

      // For example, a circulation inventory of 4 is written as 5.
      pdWearerInventory.updateColumn("WEARERINVENTORY", "CIRCINVENTORY", wearerInventoryID, Integer.valueOf(wi.getCircInventory() + 1), 2);

      if (we.getGarmentDispenser() != null) {
         createGDTransactionForRagged(ui, uif, we, wi);
      }

      setResidualValueOnUniqueItemCreatedFromRagged(hasResidualValueHistory, cogRuleReissuedRaggedItem, rag, ui, customer, replacementPrice);
   }

   /**
    * Loads dispenser, product, size and, when set, quality grade before makeGDTransactionForIssue
    * builds the transaction with GD status 10. It then copies the personalized, pool-dummy,
    * secondary ID, customer-owned and admin-number values and creates it.
    */
   public void createGDTransactionForRagged(UniqueItem ui, UniqueItemFixedInfo uif, WearerEmployment we, WearerInventory wi) throws ServerArchipelException {
      pdGarmentDispenser.loadInfo(we.getGarmentDispenser());
      pdProduct.loadInfo(ui.getProduct());
      pdSizeDefinition.loadInfo(ui.getSizeDefinition());
      if (uif.getQualityGrade() != null) {
         pdQualityGrade.loadInfo(uif.getQualityGrade());
      }
      long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
      GDTransaction gdTransaction = ((UniqueItemNonPool)ui).makeGDTransactionForIssue(gdTransactionStatusID);

      gdTransaction.setPersonalizedItem(wi.isPersonalizedGarment());
      gdTransaction.setDummyForPool(we.getWearer().isDummyForPool());
      gdTransaction.setSecondaryID(ui.getSecondaryID());
      gdTransaction.setCustomerOwned(ui.isCustomerOwned());
      gdTransaction.setAdminNr(we.getWearer().getCustomerEmployeeNumber());
      pdGDTransaction.create(gdTransaction);
   }

   /**
    * Copies each wearer inventory modification as a UniqueItemModification with the same ID and
    * sequence number, marked 'I'. With no modifications the item's list is left as it was.
    */
   public void setModifficationForRagged(UniqueItem ui, long wearerInventoryID) throws ServerArchipelException {
      ArrayList modifications;
      modifications = pdWearerInventory.loadAllModifications(wearerInventoryID);
      if (modifications != null && modifications.size() > 0) {
         Iterator it = modifications.iterator();
         ArrayList allModif = new ArrayList();
         while (it.hasNext()) {
            WearerInventoryModification wim = (WearerInventoryModification) it.next();
            UniqueItemModification uim = new UniqueItemModification(wim.getID());
            uim.setSequenceNumber(wim.getSequenceNumber());
            uim.setDbFlag('I');
            allModif.add(uim);
         }
         ui.setAllUniqueItemModifications(allModif);
      }
   }

   /**
    * Loads the employment from the rag's link ID, where NoDataFoundException becomes
    * msgNoWearerEmployment. It then loads the wearer and rejects it unless its inactive date is
    * after today.
    */
   public WearerEmployment getWearerEmploymentForRagged(Date today, RaggedItem rag) throws ServerArchipelException {
      WearerEmployment we;
      we = new WearerEmployment(rag.getWearerEmploymentLink().getID());
      try {
         pdWearerEmployment.loadInfo(we);
      } catch (NoDataFoundException e) {
         ServerArchipelException ex = new ServerArchipelException(res.getString("msgNoWearerEmployment"), res.getString("msgNoWearerEmployment"));
         throw ex;
      }
      pdWearer.loadInfo(we.getWearer());
      if (!(ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), today) > 0)) {
         ServerArchipelException ex1 = new ServerArchipelException(res.getString("msgWearerNoActive"), res.getString("msgWearerNoActive"));
         throw ex1;
      }
      return we;
   }

   /**
    * Sets ownership and residual data under the COGRULEREISSUEDRAGGEDITEM rule. Rule 1 with
    * residual value not charged (0) makes the item owned by the given customer and sets residual
    * data. Charged (1) makes it owned by the rag's related customer, or the given one, with no
    * residual data. Rule 0 copies ownership from the rag. Other rule values change nothing.
    */
   public void setResidualValueOnUniqueItemCreatedFromRagged(boolean hasResidualValueHistory, int cogRuleReissuedRaggedItem,
         RaggedItem rag, UniqueItem ui, Customer customer, double replacementPrice) throws ServerArchipelException {
      ResidualValueHistory rvh = null;
      if (hasResidualValueHistory) {
         SelectionCriteria sc = new SelectionCriteria();
         // The residual value history is looked up by the item's current ID, and only the first
         // row found is used.
         sc.addCondition("UNIQUEITEM_LINK_ID", 1, ui.getID(), 9);
         ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
         if (list != null && list.size() > 0) {
            rvh = list.get(0);
         }
      }
      if (cogRuleReissuedRaggedItem == 1) {
         if (rag.getResValueCharged() == 0) {
            ui.setCustomerOwned(true);
            ui.setRelatedCustomer(customer);
            if(!hasResidualValueHistory) {
               ui.setResidualValue((long) rag.getResidualValuePercentage());
               ui.setReplacementPrice(replacementPrice);
               ui.setResidualValueAmount(rag.getResidualValue());
            } else if(rvh!=null) {
               ui.setResidualValue((long) rvh.getResidualValuePercentage());
               ui.setReplacementPrice(rvh.getReplacementPrice());
               // Amount = percentage times replacement price / 100. For example, 40% of 50.00
               // gives 20.00.
               ui.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
            } else {
               ui.setResidualValue((long) rag.getResidualValuePercentage());
               ui.setReplacementPrice(replacementPrice);
               ui.setResidualValueAmount(rag.getResidualValue());
            }
         } else if (rag.getResValueCharged() == 1) {
            if (rag.getRelatedCustomerLink() != null) {
               ui.setCustomerOwned(true);
               ui.setRelatedCustomer(rag.getRelatedCustomer());
            } else {
               ui.setCustomerOwned(true);
               ui.setRelatedCustomer(customer);
            }
         }
      } else if (cogRuleReissuedRaggedItem == 0) {
         ui.setCustomerOwned(rag.isCustomerOwned());
         ui.setRelatedCustomer(rag.getRelatedCustomer());
         // A customer-owned rag without a related customer is assigned the given customer.
         if (rag.isCustomerOwned() && rag.getRelatedCustomer() == null) {
            ui.setRelatedCustomer(customer);
         }
         if(!hasResidualValueHistory) {
            ui.setResidualValue((long) rag.getResidualValuePercentage());
            ui.setReplacementPrice(replacementPrice);
            ui.setResidualValueAmount(rag.getResidualValue());
         } else if(rvh!=null) {
            ui.setResidualValue((long) rvh.getResidualValuePercentage());
            ui.setReplacementPrice(rvh.getReplacementPrice());
            ui.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
         } else {
            ui.setResidualValue((long) rag.getResidualValuePercentage());
            ui.setReplacementPrice(replacementPrice);
            ui.setResidualValueAmount(rag.getResidualValue());
         }
      }
   }

   /**
    * Builds a pool or non-pool item from the rag without storing it. It gets status 20, previous
    * status 40, stay (1,30) and previous stay (1,20) from AppServer, one timestamp for all change
    * and scan dates, and counters copied from the rag. poolItem is set to 2 for every item, and
    * the caller overrides it for pool items.
    */
   public UniqueItem createUniqueItemFromRagged(Timestamp timestamp, Date today, RaggedItem rag) throws ServerArchipelException {
      UniqueItem ui;
      if (rag.getPoolItem() != 2) {
         ui = new UniqueItemPool(-1L);
      } else {
         ui = new UniqueItemNonPool();
      }
      ui.setBusinessUnit(rag.getBusinessUnit());
      ui.setPrimaryID(rag.getPrimaryID());
      ui.setIdCodeSequenceNumber(1);
      ui.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale())));
      ui.setPrevStatus(new Status(AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale())));
      ui.setStatusChangeDate(timestamp);
      ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 30, getSession().getLocale())));
      ui.setPrevStay(new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale())));
      ui.setStayChangeDate(timestamp);
      ui.setPlannedDeliveryDate(null);
      ui.setLastInScanDate(timestamp);
      ui.setLastScanDate(timestamp);

      ui.setItemInfoUpdateDate(today);
      ui.setProduct(new Product(rag.getProductLink().getID()));
      ui.setSizeDefinition(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
      ui.setFinishingMethod(rag.getFinishingMethod());
      ui.setPoolItem(2);
      ui.setWashesTotal(rag.getWashesTotal());
      ui.setRepairsTotal(rag.getRepairsTotal());
      ui.setRewashTotal(rag.getRewashTotal());
      ui.setLastWearerEmploymentLink(rag.getLastWearerEmploymentLink());
      return ui;
   }

   /**
    * Copies purchase, issue, stock, supplier, price and reason data from the rag and sets the end
    * of full rent to today. Days in circulation before the last issue are the rag's total minus
    * the days from the last issue to the rag time, floored at 0. For example, 100 total and 30
    * since the last issue give 70.
    */
   public UniqueItemFixedInfo createUniqueItemFixedInfoFromRagged(Date today, RaggedItem rag) throws ServerArchipelException {
      UniqueItemFixedInfo uif = new UniqueItemFixedInfo();
      uif.setPurchaseDate(rag.getPurchaseDate());
      uif.setLastOnStockDate(rag.getLastOnStockDate());
      uif.setFirstIssueDate(rag.getFirstIssueDate());
      uif.setLastIssueDate(rag.getLastIssueDate());
      uif.setNumberOfIssues(rag.getNumberOfIssues());
      uif.setEndDateFullRent(today);
      uif.setQualityGrade(rag.getQualityGrade());
      uif.setDaysInCircPrevIssue(rag.getDaysInCirculation() - ABSUtil.getDaysBetween(rag.getLastIssueDate(), new Date(rag.getRagTimestamp().getTime())));
      if (uif.getDaysInCircPrevIssue() < 0) {
         uif.setDaysInCircPrevIssue(0);
      }
      uif.setDaysInStockPrevious(rag.getDaysInStock());
      // The supplier is loaded before it is set on the fixed info.
      pdSupplier.loadInfo(rag.getSupplier());
      uif.setSupplier(rag.getSupplier());
      uif.setPurchasePrice(rag.getPurchasePrice());
      uif.setCurrency(rag.getCurrency());
      uif.setReasonCode(rag.getReasonCode());
      uif.setPurchaseOrderLine(rag.getPurchaseOrderLine());
      uif.setSupplierDelNoteNumber(rag.getSupplierDelNoteNumber());
      uif.setHistReplacementPriceFirstUse(rag.getHistReplacementPriceFirstUse());
      uif.setHistReplacementPriceLastUse(rag.getHistReplacementPriceLastUse());
      return uif;
   }


    /**
     * Return the ALLOWREPAIRSCAN setting , for the current plant
     * @return int
     */
    protected int getAllowRepairScan() throws ServerArchipelException
    {
        try
        {
            // A failed read is reported through the handler and yields 0.
            return AppServer.getInstance().getIntSettingValue(plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "ALLOWREPAIRSCAN");
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"), res.getString("Error_getting1") + " " + "ALLOWREPAIRSCAN" + " " + res.getString("systemsetting_"), false, true);
        }
        
        return 0;
    }

    /**
     * Update the Emblem Data on database, on the UniqueItem, and on the Wearer.
     * Update the non-unique stock count on database, on the stockroom where the garment comes from,
     * if it's a stock issuing.
     * 
     * @param uniqueItemEmblems the Emblems to update, related to this UniqueItem.
     * @param uniqueItem the UniqueItem
     * @param product the Product
     * @param issueHistory the history for this issuing
     * @param customer the customer
     * @param distributionPoint the department (where the extra garment is charged)
     * @param wearer the wearer who got the garment
     * @param reasonCode the code why the extra garment should be added (demand, lost, ...) 
     * @param status the status for the garment(s) (new, repaired, ...)
     * @param qtyToIssue quantity of item requested on the Wearer Order Line, to which this issuing is attached.
     * @param qtyIssued quantity of item issued on the Wearer's Order Line, to which this issuing is attached.
     * @param workOrderLineID the ID of the WorkOrderLineNonPool, to which this issuing is attached.
     * 
     * @see IGenericScanProcedures.updateUIEmblems()
     */
    public void updateUIEmblems(ArrayList uniqueItemEmblems, UniqueItem uniqueItem, Product product, 
                                IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint,
                                WearerEmployment wearer, ReasonCode reasonCode, int status, int qtyToIssue, int qtyIssued, long workOrderLineID) throws ServerArchipelException
    {
        // Delegates with fromIssueSalesItem false.
        updateUIEmblems(uniqueItemEmblems, uniqueItem, product, issueHistory, customer, distributionPoint,
                wearer, reasonCode, status, qtyToIssue, qtyIssued, workOrderLineID, false);
    }

    /**
     * Update the Emblem Data on database, on the UniqueItem, and on the Wearer.
     * Update the non-unique stock count on database, on the stockroom where the garment comes from,
     * if it's a stock issuing.
     * 
     * @param uniqueItemEmblems the Emblems to update, related to this UniqueItem.
     * @param uniqueItem the UniqueItem
     * @param product the Product
     * @param issueHistory the history for this issuing
     * @param customer the customer
     * @param distributionPoint the department (where the extra garment is charged)
     * @param wearer the wearer who got the garment
     * @param reasonCode the code why the extra garment should be added (demand, lost, ...) 
     * @param status the status for the garment(s) (new, repaired, ...)
     * @param qtyToIssue quantity of item requested on the Wearer Order Line, to which this issuing is attached.
     * @param qtyIssued quantity of item issued on the Wearer's Order Line, to which this issuing is attached.
     * @param workOrderLineID the ID of the WorkOrderLineNonPool, to which this issuing is attached.
     * @param fromIssueSalesItem false from Issue Items , true from Issue Sales Items screen.
     */
    public void updateUIEmblems(ArrayList uniqueItemEmblems, UniqueItem uniqueItem, Product product, 
                                IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint,
                                WearerEmployment wearer, ReasonCode reasonCode, int status, int qtyToIssue, int qtyIssued, long workOrderLineID,
                                boolean fromIssueSalesItem) throws ServerArchipelException
    {
        // Null emblems mean nothing to do. The loop below handles each emblem in turn: storing it,
        // updating stock, writing history, adjusting the work order line, and writing optional
        // sales notes.
        if (uniqueItemEmblems == null) return;
        
        // Stock transaction type 22 with a work order line and 23 without one. From the
        // sales-items screen with a work order line it is 50.
        long transactionID = ((workOrderLineID > 0) ? 22L : 23L);
        if(fromIssueSalesItem && workOrderLineID > 0){
            transactionID = 50L;
        }
        
        // The reservation helper is bound to the plant of plantProcess or of the session.
        ReserveProductSizeGradeOnStock reservePSGOnStock = Main.getBean(ReserveProductSizeGradeOnStock.class);
        reservePSGOnStock.initialize(plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant());

        // Both settings are read once, before the loop, and apply to every emblem.
        boolean storeNonUniquePerLocation = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
        int settingEmblemsOnSalesNote = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "EMBLEMSONSALESNOTE");

        // Stays true only while every emblem so far is fully attached. The flag is checked only
        // after the last pass, when every emblem has been counted.
        boolean allDone = true;
        for (Iterator it = uniqueItemEmblems.iterator(); it.hasNext(); )
        {
            UniqueItemEmblem uie = (UniqueItemEmblem)it.next();

            EmblemHistory embHistory = null;
            if (uniqueItem != null)
            {
                // Links the emblem to the item and takes its placement from the template line when
                // that has one.
                uie.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
                if( uie.getEmblemTemplateLine() != null )
                {
                    pdEmblemTemplateLine.loadInfo(uie.getEmblemTemplateLine());
                    if( uie.getEmblemTemplateLine().getPlacement() != null )
                        uie.setPlacement(uie.getEmblemTemplateLine().getPlacement());
                }
            }

            // For example, requested 3, this quantity 1 and attached before 1 leave one missing,
            // so the missing-emblem flag is kept.
            if (uie.getRequestedQty() > (uie.getQuantity() + uie.getAttachedBeforeQty())) allDone = false;

            // qty may be capped below and is then used for the rows, the stock and the histories.
            long qty = uie.getQuantity();
            if (uniqueItem instanceof UniqueItemNonPool)
            {
                // For non-pool items, the first template line with the same emblem type gives a
                // per-garment maximum. qtyDefault stays -1 when there is no template or no match,
                // and then no cap applies. For example, quantity 3 with qtyPerGarment 2 is cut to
                // 2.
                int qtyDefault = -1;
                ArrayList ar = ((((UniqueItemNonPool)uniqueItem).getWearerInventory() != null) && (((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate() != null)) ? ((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate().getAllEmblems() : null;

                // The template is loaded when the inventory's emblem list is missing or empty.
                if (((ar == null) || (ar.size() == 0)) && (((UniqueItemNonPool)uniqueItem).getWearerInventory() != null))
                {
                    pdEmblemTemplate.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate());
                    pdEmblemTemplate.loadDetails(((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate());
                    if ( ((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate() != null)
                        ar = ((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate().getAllEmblems();
                }

                if ((ar != null) && (ar.size() > 0))
                {
                    for (Iterator ite = ar.iterator(); ite.hasNext(); )
                    {
                        EmblemTemplateLine e = (EmblemTemplateLine)ite.next();

                        if (e.getEmblemType() == uie.getEmblemType())
                        {
                            qtyDefault = e.getQtyPerGarment();
                            break;
                        }
                    }
                }

                if ((qty > qtyDefault) && (qtyDefault > -1)) qty = qtyDefault;
            }

            if (uie.getProduct() == null)
            {
                // Without a product the loop runs qty times. An emblem with ID -1 is created, and
                // an existing one is reloaded and set to attached-before plus qty, or removed when
                // that total is 0.
                for (int i=0; i < qty; i++)
                {
                    if (uie.getID() == -1)
                    {
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        pdUniqueItemEmblem.create(uie);
                    }
                    else
                    {
                        //  The uniqueItemEmbl can already been there
                        pdUniqueItemEmblem.loadInfo(uie);
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        // For example, attached before 1 and qty 2 give a stored quantity of 3.
                        uie.setQuantity(uie.getAttachedBeforeQty() + qty);
                        if (uie.getQuantity() == 0)
                        {
                            pdUniqueItemEmblem.remove(uie.getID());
                        }
                        else
                        {
                            pdUniqueItemEmblem.storeInfo(uie);
                        }
                    }
                }
            }
            else
            {
                // With a product, each pass stores a row with quantity 1. Resetting the ID to -1
                // after create makes the next pass create another row, so qty 3 creates three
                // rows.
                for (int i=0; i < qty; i++)
                {
                    uie.setQuantity(1);
                    if (uie.getID() == -1){
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        pdUniqueItemEmblem.create(uie);
                        uie.setID(-1);  
                    }
                    else{
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        pdUniqueItemEmblem.storeInfo(uie);
                    }
                }
            }
            // The quantity is set back to the possibly capped qty, which the stock, history and
            // work order updates below read.
            uie.setQuantity(qty);           

            // Without a return stock room and a location, the emblem cannot come from stock.
            if( uie.getReturnStockRoom() == null && uie.getStockRoomLocation() == null )
                uie.setFromStock(false);
            if (uie.getProduct() != null && uie.getProduct().isRecordPassiveStock() && uie.isFromStock())
            {
                ArrayList stockRooms = new ArrayList();
                // The return stock room is used when per-location storage is on and one is given.
                // Otherwise all emblem stock rooms serving the session business unit are used.
                if( storeNonUniquePerLocation && uie.getReturnStockRoom() != null ) 
                    stockRooms.add( uie.getReturnStockRoom() );
                else
                    stockRooms = pdStockRoomServicingBU.loadAllForEmblems(getSession().getCurrentBusinessUnit().getID());

                // Get ID of Quality Grade
                SelectionCriteria sc = new SelectionCriteria();
                // Grade with priority 1. Without one the method throws before any stock is
                // touched.
                sc.addCondition("priority", 1, Long.valueOf(1L), 9);
                ArrayList qualityGrades = pdQualityGrade.getCollection(sc);
                long qualityGradeID = -1;
                if (qualityGrades != null && qualityGrades.size() > 0)
                {
                    qualityGradeID = ((QualityGrade)qualityGrades.get(0)).getID();
                }
                else
                {
                    throw new ServerArchipelException("No quality grade with priority 1 !!!");
                }

                if (stockRooms != null && stockRooms.size() > 0)
                {
                    // Takes from each stock room in turn until rest reaches 0. For example, rest 5
                    // with rooms holding 3 and 4: the first gives 3 and is set to 0, leaving rest
                    // 2, and the second drops to 2. Running out of rooms with rest left throws
                    // msgIssueNoEmblems.
                    long rest = uie.getQuantity();
                    Iterator itSR = stockRooms.iterator();
                    while (rest > 0){
                        if (itSR.hasNext())
                        {
                            StockRoom stockRoom = (StockRoom)itSR.next();
                            StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
                                    stockRoom.getID(), uie.getProduct().getID(), uie.getSizeDefinition().getID(),
                                    false, -1, qualityGradeID);
        
                            long qtyNonUnique = srg.getQtyNonUnique();
                            // With per-location storage, the available quantity is read from the
                            // stock quantity at the emblem's location instead of the grade total.
                            if( storeNonUniquePerLocation  )
                            {
                                StockQuantity sq = new StockQuantity();
                                sq.setStockReservationPerGrade(srg);
                                if( uie.getStockRoomLocation() != null )
                                {
                                    sq.setStockRoomLocation( uie.getStockRoomLocation() );
                                    pdStockQuantity.loadInfo(sq);
                                    qtyNonUnique = sq.getQtyNonUnique();
                                }
                            }
                            long stockTransactionID = -1;
                            
                            if (rest > qtyNonUnique){
                                
                                // History for the whole amount this room holds. The issue history
                                // is passed only when the call does not come from the sales-items
                                // screen.
                                embHistory = createEmblemHistory(uniqueItem, customer, distributionPoint, 
                                        wearer, uie, product, (!fromIssueSalesItem) ? issueHistory : null, status, qtyNonUnique, stockRoom, reasonCode);
                                                            
                                // STOCK UPDATE (STOCKTRANSACTION + STOCKQUANTITY)
                                // Update stock quantity of reservation per grade, and the corresponding stock
                                rest -= qtyNonUnique;
                                if( !storeNonUniquePerLocation )
                                    pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(), 0);
                                else
                                {
                                    StockRoomLocation srl = uie.getStockRoomLocation();
                                    pdStockQuantity.existsStockQuantityPerLocation( srl.getID(), srg.getID());
                                    pdStockQuantity.updateQtyNONUniqueSQ(srg.getID(), 0, srl.getID(), false );
                                }
                                
                                // The stock transaction is booked as a negative quantity, and is
                                // linked to the work order line when there is one.
                                stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCode.getID(), -1 * qtyNonUnique, false, transactionID);
                                if( workOrderLineID > 0 )
                                    stockRoomService.createOrStoreWorkOrderStockTransaction( stockTransactionID, workOrderLineID, -1 * qtyNonUnique );
                            }
                            else{
                                embHistory = createEmblemHistory(uniqueItem, customer, distributionPoint, 
                                        wearer, uie, product, (!fromIssueSalesItem) ? issueHistory : null, status, rest, stockRoom, reasonCode);
                               
                                if( !storeNonUniquePerLocation )
                                    pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(), (int)(qtyNonUnique - rest) );
                                else
                                {
                                    StockRoomLocation srl = uie.getStockRoomLocation();
                                    pdStockQuantity.existsStockQuantityPerLocation( srl.getID(), srg.getID());
                                    pdStockQuantity.updateQtyNONUniqueSQ(srg.getID(), (int)(qtyNonUnique - rest), srl.getID(), false);
                                }   
                                
                                long time = System.currentTimeMillis();                                
                                
                                // The longer overload also carries today's date, the timestamp
                                // and, with per-location storage, the location ID.
                                stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCode.getID(), -1 * rest, false, transactionID,
                                        false, new java.sql.Date(time), (new java.sql.Timestamp(time)), 
                                      (storeNonUniquePerLocation ? uie.getStockRoomLocation().getID() : -1), -1, -1, "");
                                if( workOrderLineID > 0 )
                                    stockRoomService.createOrStoreWorkOrderStockTransaction( stockTransactionID, workOrderLineID, -1 * rest );  
                                
                                rest = 0;
                            }
                            
                            // With a work order line the transaction becomes type 100122 with the
                            // parent work order number, otherwise it keeps the issue type with
                            // -999. The last argument is always 3.
                            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                   (workOrderLineID > 0) ? ABSUtil.toLong( Long.valueOf(100122L), -1) : transactionID,
                                   srg.getID(),
                                  (workOrderLineID > 0) ? pdWorkOrderLine.getParentWONumber(workOrderLineID) : -999,
                                  3);
                            
                                  
                        }else if(rest > 0){
                            String msg = res.getString("msgIssueNoEmblems") + " " +
                            uie.getProduct().getCode() + " " + res.getString("msgIssueInStock");
                            throw new ServerArchipelException(msg);
                        }                 
                    }
                }
                else
                {
                    // No serving stock rooms at all gives the same error as running out.
                    String msg = res.getString("msgIssueNoEmblems") + " " +
                            uie.getProduct().getCode() + " " + res.getString("msgIssueInStock");
                    throw new ServerArchipelException(msg);
                }
            }
            else
            {
                // Not from stock: one history for the whole quantity, without a stock room.
                embHistory = createEmblemHistory(uniqueItem, customer, distributionPoint, wearer, uie, product, (!fromIssueSalesItem) ? issueHistory : null, status, uie.getQuantity(), null, reasonCode);
                
            }

            // Update qty issued on emblem workorderline
            if (uie.getWOEmblemLineID() != -999)
            {
                // -999 means no work order emblem line. For example, requested 4, issued 1 and
                // quantity 2 become issued 3, and for passive-stock products the reservation
                // shrinks first.
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(uie.getWOEmblemLineID());
                pdWorkOrderLineEmblem.loadInfo(wole);

                // TODO: something when qtyissued > qtyrequested ?? set qtyrequested = qtyissued ?
                int qtyToIssueEmbl = wole.getQtyRequested() - wole.getQtyIssued();

                if (uie.getProduct() != null && uie.getProduct().isRecordPassiveStock()){
                    reservePSGOnStock.decreaseWorkOrderLineEmblemReservation( uie.getWOEmblemLineID(), qtyToIssueEmbl, qtyIssued );
                }

                // Update qty issued
                wole.setQtyIssued( wole.getQtyIssued() + (int)uie.getQuantity());
                pdWorkOrderLineEmblem.storeInfo(wole);
            }
            
            // Sales notes for emblems only with EMBLEMSONSALESNOTE set to 1 and an issue history.
            if (settingEmblemsOnSalesNote == 1 && issueHistory != null){
                WorkOrderLineEmblem wole = null;
                Product workorderLineEmblemProd = null;
                SizeDefinition workorderLineEmblemSizeDef = null;

                if (uie.getWOEmblemLineID() != -999)
                {
                    wole = new WorkOrderLineEmblem(uie.getWOEmblemLineID());
                    pdWorkOrderLineEmblem.loadInfo(wole);
                    workorderLineEmblemProd = wole.getProduct();
                    workorderLineEmblemSizeDef = wole.getSizeDefinition();
            }               
            
                // set emblems on sales note if there are salesprices on workorderline or reasoncodes emblems
                Date today = new Date(System.currentTimeMillis());
                // Automatic sales is checked for the customer, the issue's product and size, and
                // today.
                boolean isAutomaticSales = pdProductListPerCustomer.isAutomaticSales(customer.getID(), 
                        issueHistory.getProduct().getID(), issueHistory.getSizeDefinition().getID(), today);
                int origin = 0;
                if ((wole!= null) && (wole.getWorkOrderLine() != null))
                    origin = pdWorkOrderLine.getParentOrigin(wole.getWorkOrderLine().getID());
                // A sales row needs a product and size from the work order line or a product on
                // the template line. In addition, origin must be 6, the reason trigger 9, or
                // automatic sales must apply.
                if     (((workorderLineEmblemProd != null) && (workorderLineEmblemSizeDef != null))
                    || (uie.getEmblemTemplateLine().getProduct() != null)
                    ) 
                if ( (origin == 6) || (reasonCode.getInventoryTrigger() == 9)
                        || isAutomaticSales){
                   
                    GarmentSalesHistory gsh = new GarmentSalesHistory();
                    
                    // set in garmentsaleshistory
                    gsh.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
                    gsh.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(customer.getID(), issueHistory.getProduct().getID()));
                    gsh.setCustomer(issueHistory.getCustomer());
                    if (issueHistory.getDistributionPoint() != null) 
                    { // personal issuing
                        // Department and distribution point come from the issue's point for
                        // personal issuing, else from the wearer employment's point.
                        gsh.setDepartment(issueHistory.getDistributionPoint().getDepartment());
                    } else { // general issuing
                        gsh.setDepartment(issueHistory.getWearerEmployment().getDistributionPoint().getDepartment());
                    }
                    if (issueHistory.getDistributionPoint() != null) 
                    { // personal issuing
                        gsh.setDistributionPoint(issueHistory.getDistributionPoint());
                    } else { // general issuing
                        gsh.setDistributionPoint(issueHistory.getWearerEmployment().getDistributionPoint());
                    }
                    gsh.setWearerEmployment(issueHistory.getWearerEmployment());
                    if(workorderLineEmblemProd != null)
                        gsh.setProduct(workorderLineEmblemProd);
                    else
                        gsh.setProduct(uie.getEmblemTemplateLine().getProduct());
                    if(workorderLineEmblemSizeDef != null)
                        gsh.setSizeDefinition(workorderLineEmblemSizeDef);
                    else
                        gsh.setSizeDefinition(uie.getEmblemTemplateLine().getSizeDefinition());

                    gsh.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
                    gsh.setUniqueItem(uniqueItem);
                    gsh.setInvoiceHeader(null);
                    gsh.setSalesdate(new Timestamp(System.currentTimeMillis()));
                    gsh.setCustomerRelated(false);
                    gsh.setResValPercentage(0.0);      
                    // Origin 6 takes the line's sales price with status 1. Otherwise the price is
                    // 0, and the status comes from the issue when the reason charges emblems, else
                    // 1.
                    if (origin == 6){
                        gsh.setSalesPrice(wole.getSalesPrice());
                        gsh.setStatus(1);
                    }
                    else{
                        gsh.setSalesPrice(0.0);
                        gsh.setStatus((reasonCode.isChargeEmblem() ? issueHistory.getIssueStatus() : 1)); 
                    }
                    gsh.setYear(ABSUtil.getYearNumber(today));
                    gsh.setWeek(ABSUtil.getWeekNumber(today));
                    gsh.setDay(ABSUtil.getABSDayOfWeek(today));
                    gsh.setCurrency(customer.getCurrency());
                    int quantity = (int)uie.getQuantity();
                    gsh.setQuantity(quantity);
                    if (uniqueItem != null)
                        gsh.setPrimaryID(uniqueItem.getPrimaryID());
                    // For example, 2 emblems at 4.50 give 9.00, rounded to the customer's invoice
                    // decimals. A zero price gives 0.
                    if(wole != null && (wole.getSalesPrice() != 0))
                        gsh.setAmount(ABSUtil.round((quantity*wole.getSalesPrice()), customer.getCurrency().getInvoiceAmountDecimals()));
                    else
                        gsh.setAmount(0.0);
                    gsh.setStockRoom(uie.getReturnStockRoom());
                    gsh.setReasonCode(reasonCode);
                    if ((wole!= null) && (wole.getWorkOrderLine() != null))
                        gsh.setDiscountPercentage(wole.getWorkOrderLine().getDiscount());
                    gsh.setWorkOrderLineEmblem(wole);
                    pdGarmentSalesHistory.create(gsh);
                    
                    // The sales history is linked into this emblem's history and stored again.
                    embHistory.setGarmentSalesHistory(gsh);
                    pdEmblemHistory.store(embHistory);
                }
            }

            // Clear the missing emblem flag once all emblems are attached
            if (allDone && uniqueItem != null && !it.hasNext())
            {
                // Runs only after the last emblem, when no next element remains, and when all
                // emblems were fully attached. The auto flag of type 11 for the session plant is
                // then removed from the item.
                Flag missingEmblemFlag = null;
                try
                {
                    missingEmblemFlag = AppServer.getInstance().getAutoFlag(11,
                            (getSession().getCurrentBusinessUnit() != null) && (getSession().getCurrentBusinessUnit().getPlant() != null)
                            ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                }


                // A failed flag lookup has already gone to the handler. With no flag, nothing is
                // removed.
                if (missingEmblemFlag != null)
                {
                    // Remove missing emblem flag
                    UniqueItemFlag uif = pdUniqueItemFlag.getUniqueItemFlag(uniqueItem.getID(), missingEmblemFlag.getID());
                    if (uif != null)
                    {
                        pdUniqueItemFlag.removeUniqueItemFlag(uniqueItem.getID(), uif.getID());
                    }
                }
            }
        }
    }

    /**
     * Initialize the attributes relating to embroidery lettering from the template line,
     * when the template line has embroidery lettering.
     */
    private void initializerEmbroideryLettering(UniqueItemEmblem uie, EmblemTemplateLine etl) {
        // Copies the three lettering lines only when the template line has embroidery lettering.
        // Otherwise the emblem keeps its own values.
        if( uie != null && etl!=null )
            if( etl.isEmbroideryLettering() )
            {
                uie.setEmbroideryLettering( etl.isEmbroideryLettering() );
                uie.setEmbroideryLetteringLine1( etl.getEmbroideryLetteringLine1() );                    
                uie.setEmbroideryLetteringLine2( etl.getEmbroideryLetteringLine2() );                    
                uie.setEmbroideryLetteringLine3( etl.getEmbroideryLetteringLine3() );
            }
    }


    public boolean isFirstIssuePerEmployment(long wearerEmploymentID) throws ServerArchipelException {
        // True when no issue history ID above 0 is found for the employment, or when the lookup
        // throws. False when one exists.
        try {
            long issueID = HelperService.getIDByCode(
                "ISSUEHISTORY", "WEAREREMPLOYMENT_LINK_ID","ISSUEHISTORY_ID",
                Long.valueOf(wearerEmploymentID));
            if(issueID <= 0) return true;
            return false;
        } catch(ServerArchipelException ex) {
            return true;
        }
    }

    protected double getInscanMaxBatchWeight()
        throws ServerArchipelException {
        // The float setting is widened to double. A failed read yields 0.
        try {
            return AppServer.getInstance().getFloatSettingValue(
                plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() :
                    plantProcess.getPlant(),
                "INSCANMAXBATCHWEIGHT").floatValue();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
                            res.getString("Error_getting1") + " " +
                            "INSCANMAXBATCHWEIGHT" + " " +
                            res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    public void setScanMode(int scanMode, String batchnumber, PersistentObject po) throws ServerArchipelException {
        // Stores the mode and batch number. The garment batch is replaced only when po is a
        // GarmentBatch, so passing null keeps the previous batch.
        this.scanMode = scanMode;
        this.batchnumber = batchnumber;
        if (po != null && po instanceof GarmentBatch)
            currentGarmentBatch = (GarmentBatch)po;
    }

    public GarmentBatch getCurrentGarmentBatch() {
        return currentGarmentBatch;
    }

    // builds the sort string according to the customer's garment batch sorting
    public String getSortStringForUI(UniqueItemNonPool uinp) throws ScanException {
        // Builds the string by the customer's garment batch sorting code. Numbers are left-padded
        // to 24 by ABSUtil.LeftPad, and codes are right-padded with spaces to 6 or 12, so the
        // combined fields line up. Case 3 without a locker throws a ScanException. Codes 0 and
        // unknown ones return null.
        switch (uinp.getCustomer().getGarmentBatchSorting()) {
            case 0 : // none
                return null;
            case 1 : // Department
                return ABSUtil.LeftPad(Long.toString(uinp.getWearerEmployment().getDistributionPoint().getDepartment().getNumber()), 24);
            case 2 : // Delivery point
                if(uinp.getWearerEmployment().getDeliveryPoint() != null) {
                    try {
                        // A failed load is only logged, and the delivery point's code is still
                        // read.
                        pdDeliveryPoint.loadInfo(uinp.getWearerEmployment().getDeliveryPoint());
                    } catch (ServerArchipelException ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    }
                }
                return uinp.getWearerEmployment().getDeliveryPoint().getCode();
            case 3: // Delivery point Bank/Locker
                if(uinp.getWearerEmployment().getLocker() == null)
                    throw new ScanException(res.getString("errorScanCannotBeProcessed_SortingCriteriaNotValid"));
                else {
                    if(uinp.getWearerEmployment().getLocker().getDeliveryPoint() != null) {
                        try {
                            pdDeliveryPoint.loadInfo(uinp.getWearerEmployment().getLocker().getDeliveryPoint());
                        } catch (Exception e) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                        }
                    }
                    // Delivery point code (empty without one), bank and locker, each padded to 6
                    // characters.
                    return ABSUtil.RightPad(uinp.getWearerEmployment().getLocker().getDeliveryPoint() != null ? uinp.getWearerEmployment().getLocker().getDeliveryPoint().getCode() : "", 6, ' ') +
                        ABSUtil.RightPad(uinp.getWearerEmployment().getLocker().getBank(), 6, ' ') +
                        ABSUtil.RightPad(uinp.getWearerEmployment().getLocker().getLocker(), 6, ' ');
                }
            case 4 : // Wearer
                return ABSUtil.LeftPad(Long.toString(uinp.getWearerEmployment().getWearer().getWearerNumber()), 24);
            case 5 : // Product - Size
                return ABSUtil.RightPad(uinp.getProduct().getCode(), 12, ' ') +
                    ABSUtil.RightPad(uinp.getSizeDefinition().getCode(), 12, ' ');
            case 6 : // Product
                return uinp.getProduct().getCode();
            case 7 : // Size
                return uinp.getSizeDefinition().getCode();
        }
        return null;
    }

    private String getSortStringFromDB(long custID, long uiID, long rsID) throws ServerArchipelException {
        // Reads the stored sort string through pdScan, passing the SORTINGSUPPORT flag.
        return pdScan.getSortStringFromDB(custID, uiID, rsID, hasSortingSupport);
    }

    public String determineSortString(Customer customer, UniqueItem uniqueItem, RouteStop rs) throws ServerArchipelException {
        // Only the IDs of the customer, item and route stop are used.
        return getSortStringFromDB(customer.getID(), uniqueItem.getID(), rs.getID());
    }

    protected void writeToLog(OutputStreamWriter log, String text) throws IOException {
        // Appends CR LF and flushes on every write. An IOException goes to the caller.
        log.write(text + "\r\n");
        log.flush();
    }

    /**
     * returns the setting "work week grace period" - this is used to determine if a product loss should
     * be charged based on the last scan data, or if it should charged a free loss
     * @return int
     */
    public int getWeeksLossGracePeriod() throws ServerArchipelException {
        // Reads WEEKSLOSSGRACEPERIOD. A failed read is reported and yields 0.
        try {
            return AppServer.getInstance().getIntSettingValue(
                plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() :
                    plantProcess.getPlant(),
                "WEEKSLOSSGRACEPERIOD");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
                            res.getString("Error_getting1") + " " +
                            "WEEKSLOSSGRACEPERIOD" + " " +
                            res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    public boolean isLossChargeInventoryTypeBasedOnMax() throws ServerArchipelException {
        // A failed read is reported, leaves 0, and so yields false.
        int lossChargeInventoryType = 0;
        try {
            lossChargeInventoryType = AppServer.getInstance().getIntSettingValue(
                plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() :
                    plantProcess.getPlant(),
                    "LOSSCHARGEINVENTORYTYPE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
                            res.getString("Error_getting1") + " " +
                            "LOSSCHARGEINVENTORYTYPE" + " " +
                            res.getString("systemsetting_"), false, true);
        }
        // 2 = based only on max inventory
        return lossChargeInventoryType == 2;
    }

    // in this case the WIC will be created (or increased) to later be done maintenance
    protected long createUpdateWearerInventoryCredit(UniqueItem ui, WearerInventory wi, boolean freeExtraItem, int qty, int freeItems) throws ServerArchipelException {
        // Records returned items as a wearer inventory credit for today and invoice line. In
        // max-based mode freeItems becomes 0. Unless the items are free extras, the loss-charge
        // line comes from the item's fixed info, else from the wearer inventory. Amount = price
        // times (qty − freeItems) / price factor, for example 12 times (3 − 1) / 1 = 24, unless a
        // credit already exceeds the billed quantity.
        if(isLossChargeInventoryTypeBasedOnMax())
            freeItems = 0;
        double amount = 0;
        // ID 0 means no invoice line. The credit then carries no line.
        InvoiceLineProduct invLine = new InvoiceLineProduct(0);
        // If the items are added because free items, no amount is charged
        if(!freeExtraItem) {
            double invAmount = 0;
            if(ui != null &&
                ui.getUniqueItemFixedInfo().getLossChargeInvoiceLine() != null &&
                ui.getUniqueItemFixedInfo().getLossChargeInvoiceLine().getID() != 0) {
                invLine = ui.getUniqueItemFixedInfo().getLossChargeInvoiceLine();
                if(invLine.getID() > 0) {
                    try {
                        invLine = (InvoiceLineProduct) billingService.getInvoiceLine(invLine.getID());
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        // A failed load resets the ID to 0, so the wearer inventory's line is
                        // tried next.
                        invLine.setID(0);
                    }
                }
            }
            // otherwise take the loss charge invoice line of the wearer inventory
            if(invLine.getID() == 0) {
                if(wi.getLossChargeInvoiceLine() != null &&
                    wi.getLossChargeInvoiceLine().getID() != 0) {
                    invLine = wi.getLossChargeInvoiceLine();
                    try {
                        invLine = (InvoiceLineProduct) billingService.getInvoiceLine(invLine.getID());
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        invLine.setID(0);
                    }
                }
            }

            // The check for already-credited items runs only in max-based mode. Otherwise it
            // counts as false.
            boolean existsWearerInventoryCredit =
                (isLossChargeInventoryTypeBasedOnMax() ? pdWearerInventoryCredit.isNoOfReturnedItemsHigherThanNoOfBilledItemsPerWI(wi.getID(), invLine.getID(), invLine.getBilledQty()) : false);
            
            if(invLine.getID() > 0 && !existsWearerInventoryCredit) { //exists invoice line and no wear inv cred exists
                if(invLine.getAdjustmentReason() != null)
                    invAmount = invLine.getAdjustmentAmount();
                else
                    invAmount = invLine.getAmount();
                amount = (invLine.getPrice() * (qty - freeItems)) / invLine.getPriceFactor();
            }
        }
        // it is differentiated in the cration date and the invoice line
        WearerInventoryCredit wic = null;
        // Without a line no existing credit is looked up, so each such call creates a new credit.
        if(invLine.getID() > 0) {
            wic = pdWearerInventoryCredit.getWearerInventoryCredit(wi.getID(), new Date(System.currentTimeMillis()), invLine.getID());
        }
        if (wic != null) {
            wic.setQuantity(wic.getQuantity() + qty);
            wic.setAmount(wic.getAmount() + amount);
            pdWearerInventoryCredit.store(wic);
        } else {
            wic = new WearerInventoryCredit();
            wic.setWearerInventoryID(wi.getID());
            wic.setQuantity(qty);
            wic.setAmount(amount);
            wic.setReturnDate(new Date(System.currentTimeMillis()));
            wic.setInvoiceHeader(null);
            if(invLine.getID() > 0) {
                wic.setLossChargeInvoiceLine(invLine);
            } else {
                wic.setLossChargeInvoiceLine(null);
            }
            pdWearerInventoryCredit.create(wic);
        }
        return wic.getID();
    }

    // returns the first sorting color that is not used yet and not taken at the workstation
    protected SortingColor getFirstFreeSortingColor(PersistentObject po, boolean bCreateOrStore) {
        // Walks sortingColors in order and skips used ones. Each candidate is marked used before
        // testing, then set on the list, and returned unless existsColorPerWorkstation reports it
        // taken. A taken color stays marked until the next synchronize. An exception skips that
        // color. It returns null when sortingColors is null or no color is left. po must be a
        // CustomerProcessList.
        if (sortingColors == null) return null;
        Iterator it = sortingColors.iterator();
        while (it.hasNext()) {
            SortingColor sc = (SortingColor) it.next();
            if (!usedSortingColors.contains(sc)) {
                usedSortingColors.add(sc);
                try {
                    ((CustomerProcessList)po).setSortingcolor(sc);
                    if (pdCustomerProcessList.existsColorPerWorkstation(po, bCreateOrStore)) continue;
                    return sc;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public SortingColor getLastSortingColor(Department dep) {
        // Reloads the colors, then uses the color of the department's process list, swapped for
        // the matching instance from sortingColors, or null if it is not among them. Without a
        // color, it falls back to the first used color. When the department has no process list,
        // the previous lastSortingColor is kept. Exceptions are logged and yield null.
        try {
            synchronizeSortingColorsForBatchJob();
            //restore the color for department if it already exists in a customer process list
            CustomerProcessList cpl = pdCustomerProcessList.getCustomerProcessList(dep.getID());
            if (cpl != null) {
                lastSortingColor = cpl.getSortingcolor();
                if (lastSortingColor != null) {
                    int index = sortingColors.indexOf(cpl.getSortingcolor());
                    if (index >= 0) {
                        lastSortingColor = (SortingColor) sortingColors.get(index);
                    } else
                        lastSortingColor = null;
                }
            }
            // get the first color from the defined  used colors for scanning in case the department is not in a customer process list
            if (lastSortingColor == null && usedSortingColors != null && usedSortingColors.size() > 0)
                lastSortingColor = (SortingColor) usedSortingColors.get(0);
            return lastSortingColor;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                "Error initializing scan procedures !");
            return null;
        }
    }

    /**
     * Returns the stored color, filling it from the first used color only when it is still null.
     */
    public SortingColor getLastSortingColor() {
        // get the first color from the defined  used colors for scanning in case the department is not in a customer process list
        if (lastSortingColor == null && usedSortingColors != null && usedSortingColors.size() > 0)
            lastSortingColor = usedSortingColors.get(0);
        return lastSortingColor;
    }

    public void releaseColor(SortingColor color) {
        // A non-null color requires usedSortingColors to exist. removeUsedColor checks the list
        // for null too.
        if(color != null)
            usedSortingColors.remove(color);
    }

    public void removeUsedColor(SortingColor color) throws ServerArchipelException {
        if(color != null && usedSortingColors != null) {
            usedSortingColors.remove(color);
        }
    }

    public void createBatchJobContentAndCpl(Department dep, Date date) throws ServerArchipelException {
        // Defaults: no item, no date update, scan type -1 and no delivery scan.
        createBatchJobContentAndCpl(dep, date, null, false, -1, null);
    }

    /**
     * Makes sure the department has an active batch job content (status 2) in the session's batch
     * job and a customer process list with a detail and a sorting color. It optionally updates an
     * item's planned delivery date and route. A closed batch job throws. A batch job with status 1
     * is moved to 2 at the end. A session batch job must be set by then.
     */
    public void createBatchJobContentAndCpl(Department dep, Date date, UniqueItem uniqueItem, boolean updatePlannedDeliveryDate, int scanType, DeliveryScan deliveryScan) throws ServerArchipelException {
        boolean reactivate = false;
        BatchJobContent bjc = null;
        synchronizeSortingColorsForBatchJob();
        if(getSession().getCurrentBatchJob() != null) {
            pdBatchJob.loadInfo(getSession().getCurrentBatchJob());
            // status 3: batch job closed
            if(getSession().getCurrentBatchJob().getStatus() == 3)
                throw new ServerArchipelException(res.getString("msgErrBatchClosed1"), res.getString("msgErrBatchClosed2"));
        }
        // A content ID of 0 means none yet. The new ID is stored on the department object.
        if (dep.getBatchJobContentID() == 0) {
            bjc = new BatchJobContent();
            bjc.setBatchJob(getSession().getCurrentBatchJob());
            bjc.setDepartment(dep);
            bjc.setBulk(false);
            bjc.setPlannedDeliveryDate(date);
            bjc.setStatus(2);
            dep.setBatchJobContentID(pdBatchJobContent.create(bjc));
        } else {
            bjc = new BatchJobContent(dep.getBatchJobContentID());
            pdBatchJobContent.loadInfo(bjc);
            if(updatePlannedDeliveryDate)
                bjc.setPlannedDeliveryDate(date);
            //if its status is 3 or 4 set the status to active
            //and set reactivate to true(verify if a color is still available
            //for this batch job content)
            if (bjc.getStatus() == 3 || bjc.getStatus() == 4) {
                reactivate = true;
            }
            // Stored only when the status actually changes.
            if(bjc.getStatus() != 2) {
                bjc.setStatus(2);
                pdBatchJobContent.store(bjc);
            }
        }
        if(uniqueItem != null) {
            try { // set the planned delivery date to the unique item
                // The item takes the content's planned date, which may have just been updated.
                uniqueItem.setPlannedDeliveryDate(bjc.getPlannedDeliveryDate());

                // scan type 22: update of the last out route and the route control of the delivery scan
                if (scanType == 22 && uniqueItem instanceof UniqueItemNonPool) {
                    // For scan type 22 on a non-pool item, the last out date is set and, when
                    // found, the route and the delivery scan's route control.
                    Date plannedDate = bjc.getPlannedDeliveryDate();
                    int driveDay = obvatia.util.ABSUtil.getABSDayOfWeek(plannedDate);
                    if (uniqueItem.getUniqueItemRoute() != null) {
                        uniqueItem.getUniqueItemRoute().setLastOutDate(plannedDate);
                    }
                    if (((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null &&
                            ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer() != null &&
                            ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getCustomer() != null) {
                        long custId = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getCustomer().getID();
                        Route route = pdRoute.getRouteIDForOutscanSortBatch(driveDay, custId, plannedDate);
                        if (route != null && uniqueItem.getUniqueItemRoute() != null)
                            uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
                        RouteControl routeControl = pdRouteControl.getRouteControlForOutscanSortBatch(plannedDate, custId);
                        if (routeControl != null && deliveryScan != null)
                            deliveryScan.setRouteControl(routeControl);

                        pdDeliveryScan.store(deliveryScan);
                    }
                }
                // inscan for sorting - next route is set - trigger is "isScanByRoute" setting
                boolean scanByRoute = (plantProcess == null ? isScanByRoute() : false);

                if (scanByRoute && uniqueItem.getUniqueItemRoute() != null) {
                    Route route = pdRoute.getRouteByCustomerAndDeliveryDate(uniqueItem.getCustomer().getID(), uniqueItem.getPlannedDeliveryDate());
                    //check if the planned route is set in the ui route. otherwise it is override by the out scan if it is a standard scan.
                    if(uniqueItem.getUniqueItemRoute().getID() <= 0 || !pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getUniqueItemRoute().getID())){
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(route);
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getPlannedDeliveryDate());
                        pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                    }

                }

                // The item is stored. Any failure in this block goes to the handler instead of
                // being thrown.
                pdUniqueItem.storeInfo(uniqueItem);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Process lists are found per department. A new one gets the session workstation and a
        // free color.
        CustomerProcessList cpl = pdCustomerProcessList.getCustomerProcessList(dep.getID());
        if (cpl == null) {
            cpl = new CustomerProcessList();
            cpl.setWorkstation(getSession().getWorkstation());
            // The colors are reloaded before picking, so colors held by stored lists are excluded.
            synchronizeSortingColorsForBatchJob();
            cpl.setSortingcolor(getFirstFreeSortingColor(cpl, true));
            cpl.setID(pdCustomerProcessList.create(cpl));

            CustomerProcessListDetail cpld = new CustomerProcessListDetail();
            cpld.setCustomerProcessList(cpl);
            cpld.setBatchJobContent(new BatchJobContent(dep.getBatchJobContentID()));
            pdCustomerProcessListDetail.create(cpld);
        } else {
            CustomerProcessListDetail cpld = pdCustomerProcessListDetail.getCustomerProcessListDetail(cpl.getID(), bjc.getID());
            if (cpld == null)
            {
                cpld = new CustomerProcessListDetail();
                cpld.setCustomerProcessList(cpl);
                cpld.setBatchJobContent(new BatchJobContent(dep.getBatchJobContentID()));
                pdCustomerProcessListDetail.create(cpld);
            }
            // if re-reactivated we re-assign a free sorting color
            // also if there is no sorting color assigned for the cpl assign one
            if (reactivate || cpl.getSortingcolor() == null) {
                synchronizeSortingColorsForBatchJob();
                cpl.setSortingcolor(getFirstFreeSortingColor(cpl, false));
                pdCustomerProcessList.store(cpl);
            }
        }
        // The remembered color is the matching instance from sortingColors, or null.
        int index = sortingColors.indexOf(cpl.getSortingcolor());
        if  (index >= 0) {
            lastSortingColor = (SortingColor) sortingColors.get(index);
        } else
            lastSortingColor = null;

        // change status if new
        if (getSession().getCurrentBatchJob().getStatus() == 1) {
            try {
                getSession().getCurrentBatchJob().setStatus(2);
                pdBatchJob.store(getSession().getCurrentBatchJob());
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
        }
    }

    public void createOptimaHistory(Product product, double quantity, boolean increase) throws ServerArchipelException {
        // Delegates without an explicit plant department.
        createOptimaHistory(product, quantity, increase, null);
    }


	/*
	 * Update the OptimaHistory of today for the plant department and
	 * workstation with the optima figure of the product
	 * 
	 * @param quantity quantity to add or substract
	 */
	public void createOptimaHistory(Product product, double quantity, boolean increase, PlantDepartment plantDepartment)
			throws ServerArchipelException {
		// Optima figure = quantity / the product's optima factor, rounded to 3 decimals, or 0 when
		// the factor is 0. For example, 10 over 3 gives 3.333. Today's row for department and
		// workstation is raised or lowered. When no row exists, one is created only on increase,
		// so a decrease with no row does nothing.
		double optimaFigure = 0;
		if (product.getOptimaFactor() != 0) {
			optimaFigure = ABSUtil.round(quantity / product.getOptimaFactor(), 3);
		}

		OptimaHistory oh = new OptimaHistory();

		// Without a batch job and without a workstation, nothing is recorded.
		if (getSession().getCurrentBatchJob() == null && getSession().getWorkstation() == null) {
			return;
		}

		if (plantDepartment != null) {
			oh.setPlantDepartment(plantDepartment);
		} else {
			// Department order: batch job, then session department ID, then workstation, then
			// getPlantDepartmentID.
			if (getSession().getCurrentBatchJob() != null) {
				oh.setPlantDepartment(getSession().getCurrentBatchJob().getPlantDepartment());
			} else if (getSession().getCurrentPlantDepartmentID() > 0) {
				oh.setPlantDepartment(new PlantDepartment(getSession().getCurrentPlantDepartmentID()));
			} else if (getSession().getWorkstation() != null) {
				oh.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
			}

			// if still null, calculate one
			if (oh.getPlantDepartment() == null) {
				long savPlantDepID = getPlantDepartmentID();
				// -1 or less means no plant was found, so nothing is recorded.
				if (savPlantDepID <= -1) {
					return;
				}
				oh.setPlantDepartment(new PlantDepartment(savPlantDepID));
			}
		}

		oh.setWorkstation(getSession().getWorkstation());
		// A workstation is required for the row even when the department is known.
		if (oh.getWorkstation() == null) {
			return;
		}

		// Set to today
		oh.setDeliveryDate(new Date(System.currentTimeMillis()));

		try {
			pdOptimaHistory.loadInfo(oh, false);

			if (increase) {
				oh.setQuantity(oh.getQuantity() + optimaFigure);
			} else {
				oh.setQuantity(oh.getQuantity() - optimaFigure);
			}
			pdOptimaHistory.store(oh);

		} catch (NoDataFoundException e) {
			if (increase) {
				if (oh.getPlantDepartment() == null) {
					return;
				}
				oh.setQuantity(optimaFigure);
				pdOptimaHistory.create(oh);
			}
		}
	}

	/**
	 * Loads the item's existing route row, or null on failure. With DELIVERYDETERMINATION 0 it
	 * searches forward for the next delivery date with a route stop and sets last out route and
	 * date. With 1, for non-pool items, a stored procedure supplies the route, merged with the
	 * planned and last-in fields of an existing row. Nothing is stored here.
	 */
	public void calculateOutgoingRoute(UniqueItem uniqueItem) throws ServerArchipelException {
		// check if there's already outgoing routing info and assign it to the
		// uniqueItem (if it's null it doesnt matter
		UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		} catch (Exception e) {
			uniqueItem.setUniqueItemRoute(null);
		}

		int deliveryDetermination = getDeliveryDetermination();
		
		Date currentDate = new Date(System.currentTimeMillis());

		if (deliveryDetermination == 0) {

			Route outgoingRoute = null;
			Date routeDate = new Date(System.currentTimeMillis());

			// Look for the next routestop
			try {
				// Pool items fail this cast. The catch then hands it to the handler, leaving no
				// route and today's date.
				DeliveryPoint delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
				// First check if any routestops at all
				boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(uniqueItem.getCustomer().getID(), -1,
						plantProcess == null ? uniqueItem.getBusinessUnit().getPlant().getID()
								: plantProcess.getPlant().getID()) != 0;

				DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
				// Up to 365 attempts. Each moves to the customer's next delivery date and, when no
				// stop is found there, one more day.
				int count = 0;
				// Get the first possible next route then get the routestop for
				// the related delpoint 
				while (hasStops && count < 365 && outgoingRoute == null) {
					// get the next deliverydate for cust on every iteration
					routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate, uniqueItem.getCustomer().getID(),
							-1, 2, false);

					// Try to get the routestop for the related delpoint
					RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate,
							uniqueItem.getCustomer().getID(), delPoint == null ? -1 : delPoint.getID(),
							plantProcess == null ? uniqueItem.getBusinessUnit().getPlant() : plantProcess.getPlant(),
							0);

					if (routeStop != null) {
						// The route is given only this single stop.
						outgoingRoute = routeStop.getRoute();
						ArrayList rs = new ArrayList();
						rs.add(routeStop);
						outgoingRoute.setAllRouteStops(rs);
					} else {
						// if routestop could not be found, walk 1 day further
						// and try again
						routeDate = ABSUtil.getDatePlusDays(routeDate, 1);
					}
					count++;
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} // update the uniqueItem with outgoingroute info

			// With no loaded row, a new one with ID 0 is attached so the last-out fields can be
			// set.
			if (uniqueItem.getUniqueItemRoute() == null) {
				uir = new UniqueItemRoute(0);
				uniqueItem.setUniqueItemRoute(uir);
			}

			// When no stop was found, the route is null and the date is where the search stopped.
			uniqueItem.getUniqueItemRoute().setLastOutRoute(outgoingRoute);
			uniqueItem.getUniqueItemRoute().setLastOutDate(routeDate);

		} // CALCULATE the DELIVERY DATE AND ROUTE WITH STORED PROCEDURE CALL
		else if (deliveryDetermination == 1
				&& uniqueItem instanceof UniqueItemNonPool) {
			long plantID = uniqueItem.getBusinessUnit().getPlant().getID();
			long customerId = uniqueItem.getCustomer().getID();
			long delpointId = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint().getID();
			long departmentId = uniqueItem.getDepartment().getID();
			int typeOfMerch = uniqueItem.getProduct().getTypeOfMerchandise();
			ProductListPerCustomer plpc = pdProductListPerCustomer
					.getProductListPerCustomerForUniqueItem(currentDate, uniqueItem, -1, false, true);
			// Today's PLPC is tried first, then a lookup with a null date. With no PLPC at all,
			// msgNoPLPCReturnToStock is thrown.
			if (plpc == null) {
				plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(null, uniqueItem, -1, false, true);
			}
			if (plpc == null) {
				throw new ServerArchipelException(res.getString("msgNoPLPCReturnToStock"));
			}
			long plpcId = plpc.getID();
			long distributionpointId = uniqueItem.getDistributionPointID();
			String addToLog = "N";
			// get the data from a stored procedure
			UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(plantID, customerId,
					delpointId, departmentId, typeOfMerch, currentDate, plpcId, distributionpointId, addToLog, true);

			long uirID = 0;
			try {
				// 0 when no route row exists for the item or the lookup throws.
				uirID = HelperService.getIDByCode("UNIQUEITEMROUTE", "UNIQUEITEM_ID", "UNIQUEITEM_ID",
						uniqueItem.getID());
			} catch (Exception e) { // no unique item route or more than one
									// found
				uirID = 0;
			}
			if (uirID > 0) {
				UniqueItemRoute uir2 = new UniqueItemRoute(uirID);
				pdUniqueItemRoute.load(uir2);

				// Planned and last-in fields come from the stored row, while last-out fields come
				// from the procedure.
				uniqueitemroute.setPlannedRS(((UniqueItemRoute) uir2).getPlannedRS());
				uniqueitemroute.setPlannedRouteControl(((UniqueItemRoute) uir2).getPlannedRouteControl());
				uniqueitemroute.setPlannedOutRoute(((UniqueItemRoute) uir2).getPlannedOutRoute());
				uniqueitemroute.setPlannedOutRouteControl(((UniqueItemRoute) uir2).getPlannedOutRouteControl());
				uniqueitemroute.setPlannedOutStop(((UniqueItemRoute) uir2).getPlannedOutStop());
				uniqueitemroute.setPlannedOutDate(((UniqueItemRoute) uir2).getPlannedOutDate());
				uniqueitemroute.setLastInDate(((UniqueItemRoute) uir2).getLastInDate());
				uniqueitemroute.setLastInStop(((UniqueItemRoute) uir2).getLastInStop());
				uniqueitemroute.setLastInRoute(((UniqueItemRoute) uir2).getLastInRoute());
			}
			uniqueItem.setUniqueItemRoute(uniqueitemroute);
			// With a stored row, the item's ID is used. Otherwise the procedure's ID is kept.
			uniqueItem.getUniqueItemRoute().setID(uirID > 0 ? uniqueItem.getID() : uniqueItem.getUniqueItemRoute().getID());
			uniqueItem.getUniqueItemRoute().setLastOutDate(uniqueitemroute.getLastOutDate());
			uniqueItem.getUniqueItemRoute().setLastOutRoute(uniqueitemroute.getLastOutRoute());
			uniqueItem.getUniqueItemRoute().setLastOutStop(uniqueitemroute.getLastOutStop());
			if(uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
				try {
					// The route number is filled when it can be read. A failure leaves it unset.
					long lastOutRouteNumber = HelperService.getIDByCode("ROUTE", "ROUTE_ID", "ROUTENUMBER", uniqueItem.getUniqueItemRoute().getLastOutRoute().getID());
					uniqueItem.getUniqueItemRoute().getLastOutRoute().setRouteNumber((int) lastOutRouteNumber);
				} catch (ServerArchipelException se) {
					// Not able to retrieve lastoutroutenumber; don't use!
				}
			}
			if (uniqueItem.getUniqueItemRoute().getLastOutStop() != null) {
				// The stop number is read, and a single RouteStop for the last out route and stop
				// becomes the route's stop list.
				long lastOutStop = HelperService.getIDByCode("STOP", "STOP_ID", "STOPNUMBER", uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
				uniqueItem.getUniqueItemRoute().getLastOutStop().setStopNumber((int) lastOutStop);
				
				
				// now have to set the out stop in a collection
				RouteStop routeStop = new RouteStop();
				ArrayList rsList = new ArrayList();
				routeStop.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
				routeStop.setStopID(uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
				routeStop.setStopNumber(uniqueItem.getUniqueItemRoute().getLastOutStop().getStopNumber());
				rsList.add(routeStop);
				if (uniqueItem.getUniqueItemRoute().getLastOutRoute() != null)
					uniqueItem.getUniqueItemRoute().getLastOutRoute().setAllRouteStops(rsList);
			} else if (uniqueitemroute.getPlannedOutRS() != null && uniqueitemroute.getPlannedOutRS().getID() > 0
					&&  uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
				// Without a last out stop, the procedure's planned out route stop, with its
				// number, becomes the only stop.
				long stopNr = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "STOPNUMBER", uniqueitemroute.getPlannedOutRS().getID());
				uniqueitemroute.getPlannedOutRS().setStopNumber((int) stopNr);
				
				ArrayList rs = new ArrayList();
				rs.add(uniqueitemroute.getPlannedOutRS());
				uniqueItem.getUniqueItemRoute().getLastOutRoute().setAllRouteStops(rs);
			}
		}
	}

	protected boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		try {
			// Uses the session plant. A failed read is reported and yields false.
			boolean storeNonUniquePerLocation = AppServer.getInstance().getBooleanSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
			return storeNonUniquePerLocation;

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") + " " + "STORENONUNIQUEPERLOCATION" + " "
							+ res.getString("systemsetting_"),
					false, true);
			return false;
		}
	}

	public void setInscanDate(Date inscanDate) {
		// Also read by buildFlagsList and calculateDeliveryDateForUniqueItem as their "today".
		this.m_inscanDate = inscanDate;
	}

	public OutOfCirculationHistory makeOutOfCirculationHistory(Session session, UniqueItem uniqueitem, RagReason ragReason,
			double enteredPercentage, double calculatedPercentage, int normLifeTime, GenericPrice price,
			SizeDefinition prevSize, boolean forRagBatch, boolean pool, double ragResidualValue,
			ProductListPerCustomer plpc, QualityGrade prevQuality) throws ServerArchipelException {
		// Builds, without storing, the out-of-circulation history for an item taken out of use. It
		// computes the replacement price from a looked-up PLPC, only when none is given, or from
		// the given one. It then sets customer, packing note ID, status, employment, point and
		// charge data. Any exception inside the build is handled and yields null.
		int settingOutOfCircHistOpn = 0;
		try {
			settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");

		} catch (Exception e) {
			// A missing setting is logged and treated as 0.
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") + "OUTOFCIRCHISTORYTOPN");
			settingOutOfCircHistOpn = 0;
		}

		/*
		 * In case the plpc is not known: the plpc is found based on the
		 * customer, product, size and finishing method of the unique item.
		 */
		double replacementPrice = 0.0;
		ProductListPerCustomer plpc1 = null;
		if (plpc == null && uniqueitem.getCustomer() != null) {
			// Today is passed as a long through fromDateToLong. A missing finishing method passes
			// -1.
			plpc1 = scanService.getProductListPerCustomer(uniqueitem.getCustomer().getID(),
					uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(),
					uniqueitem.getFinishingMethod() != null ? uniqueitem.getFinishingMethod().getID() : -1,
					ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
		}

		if (plpc1 != null) {
			replacementPrice = contractService.calculateActualReplacementPrice(plpc1,
					uniqueitem.getUniqueItemFixedInfo());
		} else if (plpc != null) {
			replacementPrice = contractService.calculateActualReplacementPrice(plpc,
					uniqueitem.getUniqueItemFixedInfo());
		}

		try {
			OutOfCirculationHistory history = null;
			if (plantProcess == null)
				history = uniqueitem.makeOutOfCirculationHistory(((Session) getSession()).toUserSession(), ragReason);
			else {
				history = uniqueitem.makeOutOfCirculationHistory(null, ragReason);
				history.setProcessBusinessUnit(uniqueitem.getBusinessUnit());
				String importGDWorkstation = pdWorkstation.getFirstWorkstationCode(plantProcess.getPlant().getID());
				history.setWorkstationCode(importGDWorkstation);
			}
			// set the customer
			if (!pool)
				history.setCustomer(uniqueitem.getCustomer());
			else {
				// Pool customer: from the distribution point's department, else from the last
				// point's link chain, else the related customer.
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null)
					history.setCustomer(((UniqueItemPool) uniqueitem).getDistributionPoint().getDepartment().getCustomer());
				else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null)
					history.setCustomer(((UniqueItemPool) uniqueitem).getLastDistributionPointLink().getDepartmentLink()
							.getCustomerLink().getCustomer());
				else
					history.setCustomer(uniqueitem.getRelatedCustomer());
			}

			// d. check packingNoteID
			if (history.getCustomer() != null) {
				// Set used in printing to determine if we have to print a label
				// or not.
				history.getCustomer().setScansOnDeliveryNote(
						pdCustomer.getScansOnDeliveryNoteForCustomer(history.getCustomer().getID()));

				// -999 when the customer returns items to stock or the setting is 1, otherwise -1.
				// Without a customer it is also -1.
				if (history.getCustomer().isReturnedToStockItems() || settingOutOfCircHistOpn == 1)
					// send items directly back to stock
					history.setPackingNoteID(-999);
				else // still go through plpc -> further on
					history.setPackingNoteID(-1);
			} else {
				history.setPackingNoteID(-1);
			}

			// e. determine status
			if (uniqueitem.getLeaseWeeks() != null) { // status scrapped --> system item
				// Lease weeks give status 5. Since && binds tighter than ||, status 1 follows when
				// both reasons are normal, or the item is customer owned, or the grade rule
				// applies. Otherwise status is 0, and a plant process forces 1.
				history.setStatus(5);
			} else if (history.getReasonCode() != null && !history.getReasonCode().isChargeResidualValue() && // if the chosen scrap reason in the rag is "normal"
					history.getRagReason() != null && !history.getRagReason().isChargeResidualValue() || // and the chosen rag reason in the batch is "normal"
					uniqueitem.isCustomerOwned() || 
					(getChargeResValueForGrade() != 0 && plpc != null && plpc.isChargeResValueNewOnly()
							&& prevQuality != null && !prevQuality.isNewGarment())) {
				history.setStatus(1);
			} else {
				// usual case
				history.setStatus(0);
			}

			if (plantProcess != null) {
				history.setStatus(1);
			}

			// set wearerEmployment and distributionPoint
			if (uniqueitem.getPoolItem() == 2) {
				// Non-pool items take the employment and its point. The pool branch below clears
				// the employment.
				history.setWearerEmployment(((UniqueItemNonPool) uniqueitem).getWearerEmployment());
				history.setDistributionPoint(((UniqueItemNonPool) uniqueitem).getWearerEmployment()
						.getDistributionPoint());

			}
			if (pool) {
				history.setWearerEmployment(null);
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem).getDistributionPoint());
				} else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem).getLastDistributionPointLink()
							.getDistributionPoint());
				}
				// using the distribution point of the last department of the
				// unique item's related customer
				else if (uniqueitem.getRelatedCustomer() != null) {
					// Falls back to the last distribution point of the related customer's last
					// department.
					history.setDistributionPoint(new DistributionPoint(pdCustomer
							.getLastDistibutionOfLastDepartment(uniqueitem.getRelatedCustomer().getID())));
				}
			}
			history.setNormLifeTime(normLifeTime);
			history.setChargeType(1);
			if (!forRagBatch) {
				if (uniqueitem.getLeaseWeeks() == null) {
					history.setTheoreticalPercentage(calculatedPercentage);
					history.setEnteredPercentage(enteredPercentage);
					history.setToBeChargePercentage(enteredPercentage);

					// A price and a customer are required. Amount = residual value times entered
					// percent / 100, for example 80.00 at 25% gives 20.00, rounded to the customer
					// currency's decimals. After either branch the currency is set to the
					// customer's.
					if (price != null && uniqueitem.getCustomer() != null) {
						boolean hasResidualValueHistory = AppServer.getInstance().hasModule(
								getSession().getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
						if (!hasResidualValueHistory) {
							history.setResidualValue(price.getPrice());
							history.setAmount(ABSUtil.round(
									history.getResidualValue() * enteredPercentage / 100,
									uniqueitem.getCustomer().getCurrency().getDecimals()));
							history.setCurrency(uniqueitem.getCustomer().getCurrency());

						} else {
							history.setResidualValue(replacementPrice);
							history.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
						}
						history.setAmount(ABSUtil.round(history.getResidualValue() * enteredPercentage / 100,
								uniqueitem.getCustomer().getCurrency().getDecimals()));
						history.setCurrency(uniqueitem.getCustomer().getCurrency());
					}
				} else {
					// leased item: the entered percentage is the residual
					// value of the item
					history.setTheoreticalPercentage(calculatedPercentage);
					// A leased item is charged at its own residual value and amount, and the
					// entered percentage is replaced by the item's value.
					history.setEnteredPercentage(uniqueitem.getResidualValue());
					history.setToBeChargePercentage(enteredPercentage);
					history.setResidualValue(uniqueitem.getResidualValueAmount());
					history.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
					history.setAmount(uniqueitem.getResidualValueAmount());
				}
			} else { // In case of a rag batch: no entered percentage, the
						// theoretical percentage is charged.
				if (uniqueitem.getLeaseWeeks() == null) {
					// A rag batch charges the theoretical percentage, and the currency comes from
					// the customer.
					history.setTheoreticalPercentage(calculatedPercentage);
					history.setEnteredPercentage(0.0);
					history.setToBeChargePercentage(history.getTheoreticalPercentage());
					if (uniqueitem.getCustomer() != null) {
						history.setCurrency(pdCustomer.getCustomerCurrency(uniqueitem.getCustomer().getID()));
					}
				} else {
					// If the item has been leased, the variables in history are
					// different.
					history.setNormLifeTime(0);
					// A leased item in a rag batch uses its residual value as the percentage, norm
					// lifetime 0 and charge type 3.
					history.setTheoreticalPercentage(uniqueitem.getResidualValue());
					history.setEnteredPercentage(0.0);
					history.setToBeChargePercentage(history.getTheoreticalPercentage());
					history.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
					history.setChargeType(3);
				}
			}
			history.setSizeDefinition(prevSize);
			if (forRagBatch) {
				// A rag batch overrides quality grade with null and sets both value and amount to
				// ragResidualValue.
				history.setQualityGrade(null);
				// a rag batch uses the given residual value as value and
				// amount
				history.setResidualValue(ragResidualValue);
				history.setAmount(ragResidualValue);
			}
			return history;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}


    public ArrayList calculateResidualValue(ProductListPerCustomer plpc, UniqueItem uniqueitem, double replacementPrice)
             throws ServerArchipelException {


        // Returns [amount, percentage] as Doubles, or null without a scheme or fixed info. The age
        // is weeks or total washes, and basis 3 goes to calculateResidualValueActualWeeksInUse.
        // Age 0 means 100%. Otherwise the scheme's definition for that age gives the percentage,
        // or 0 when none matches. The amount is rounded only when the item has a currency.
        if (plpc.getResidualValueScheme() != null && uniqueitem.getUniqueItemFixedInfo() != null) {
            pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
            ArrayList result = new ArrayList();
            double residualValueAmount = 0.0;
            double residualValuePercentage = 0.0;

            int age = 0;
            // For example, 10 days before the last issue plus 25 days since give ceil(35 / 7) = 5
            // weeks, and 36 days give 6.
            int ageInWeeks = (int) Math.ceil((uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(uniqueitem.
                    getUniqueItemFixedInfo().getLastIssueDate(),
                    new Date(System.currentTimeMillis()))) / 7.0);
            if (plpc.getResidualValueScheme().getCalculationBasis() == 1) { // based on age in weeks
                age = ageInWeeks;
            } else if (plpc.getResidualValueScheme().getCalculationBasis() == 2) { // based on number of washes
                age = uniqueitem.getWashesTotal();
            } else if (plpc.getResidualValueScheme().getCalculationBasis() == 3) { // based on actual weeks in use
                return calculateResidualValueActualWeeksInUse(plpc.getResidualValueScheme(), uniqueitem, replacementPrice,
                        null, true);
            }
            if (age == 0) {
                residualValuePercentage = 100;
            } else {
                ResValSchemeDefinition def = plpc.getResidualValueScheme().getProperDefinition(age);
                if (def != null) {
                    residualValuePercentage = def.getCalculatedValue(age);
                }
            }
            // For example, a replacement price of 60.00 at 50% gives 30.00 before rounding.
            residualValueAmount = replacementPrice * residualValuePercentage / 100;
            if (uniqueitem.getUniqueItemFixedInfo().getCurrency() != null) {
                residualValueAmount = ABSUtil.round(residualValueAmount,
                        uniqueitem.getUniqueItemFixedInfo().getCurrency().getDecimals());
            }
            result.add(residualValueAmount);
            result.add(residualValuePercentage);
            return result;
        }
        return null;
    }

    /**
     * Calculates the residual values for actual usage based (number of weeks used)
     * @return amount and percentage, or null without a scheme
     * @throws ServerArchipelException
     */
    public ArrayList calculateResidualValueActualWeeksInUse(
            ResidualValueScheme rvs,
            UniqueItem ui,
            double replacementPrice,
            ResidualValueHistory rvh,
            boolean loadResidualValueHistory)
             throws
            ServerArchipelException {
        // Delegates with isInStock false.
        return calculateResidualValueActualWeeksInUse(rvs, ui, replacementPrice, rvh, loadResidualValueHistory, false);
    }

    public ArrayList calculateResidualValueActualWeeksInUse(
            ResidualValueScheme rvs,
            UniqueItem ui,
            double replacementPrice,
            ResidualValueHistory rvh,
            boolean loadResidualValueHistory,
            boolean isInStock)

             throws
            ServerArchipelException {

        // Returns [amount, percentage], or null without a scheme. Only basis 3 computes anything.
        // Other bases return [0.0, 0.0]. Weekly depreciation is the replacement price /
        // calculation weeks, or 0 when there are no weeks. For example, 52.00 over 52 weeks is
        // 1.00 a week.
        Date currentDate = new Date(System.currentTimeMillis());

        if (rvs == null) {
            return null;
        }

        pdResidualValueScheme.loadInfo(rvs);
        ArrayList result = new ArrayList();
        double residualValueAmount = 0;
        double residualValuePercentage = 0;
        double weeklyDepreciationAmount = rvs.getCalculationWeeks() != 0 ? replacementPrice /
                rvs.getCalculationWeeks() : 0.0;

        if (rvs.getCalculationBasis() == 3) { // based on actual weeks in use
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(ui.getID()), 9);
            // A loaded row replaces the passed rvh only when one is found.
            if (loadResidualValueHistory) {
                ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
                if (list != null && list.size() > 0) {
                    rvh = list.get(0);
                }
            }
            if (rvh != null) { // a previous calculation exists

                // if the last calculation is within the week
                if (ABSUtil.compareSQLDates(ABSUtil.fromTimestampToDate(rvh.getCalculationDate()),
                        ABSUtil.getDatePlusDays(currentDate, -7)) > 0) {
                    residualValueAmount = rvh.getResidualValueAmount();
                    residualValuePercentage = rvh.getResidualValuePercentage();

                    // status 20 or in stock: depreciate since the last calculation
                } else if (ui.getStatus().getCode().equals("20") ||
                        isInStock) {
                    int calcWeeks = (int) Math.ceil(ABSUtil.getNoDaysInBetween(
                            currentDate,
                            ABSUtil.fromTimestampToDate(rvh.getCalculationDate())) / 7.0);
                    // For example, a stored 30.00 with 15 days since the calculation loses ceil(15
                    // / 7) = 3 weeks, giving 27.00, that is 51.9% of 52.00. The result is floored
                    // at 0.
                    residualValueAmount = rvh.getResidualValueAmount() - weeklyDepreciationAmount * calcWeeks;
                    if (residualValueAmount < 0) {
                        residualValueAmount = 0;
                    }
                    if (replacementPrice != 0.0) {
                        residualValuePercentage = (residualValueAmount / replacementPrice) * 100;
                    }

                    // otherwise take the last calculation
                } else {
                    residualValueAmount = rvh.getResidualValueAmount();
                    residualValuePercentage = rvh.getResidualValuePercentage();
                }
            } else { // haven't been calculated yet
                if (ui.getStatus().getCode().equals("20") ||
                        isInStock) { // calculate

                    // First calculation: the item's own residual amount is depreciated by the
                    // weeks since its last issue.
                    int m_weeksInCirc = (int) Math.ceil(
                            ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(),
                            currentDate) / 7.0);
                    double m_depreciation = weeklyDepreciationAmount * m_weeksInCirc;
                    residualValueAmount = ui.getResidualValueAmount() - m_depreciation;
                    if (residualValueAmount < 0) {
                        residualValueAmount = 0;
                    }
                    if (replacementPrice != 0.0) {
                        residualValuePercentage = (residualValueAmount / replacementPrice) * 100;
                    }
                    // otherwise take the item's residual value
                } else {
                    // Other statuses keep the item's amount. The percentage is derived only when a
                    // replacement price is known.
                    residualValueAmount = ui.getResidualValueAmount();
                    if (replacementPrice != 0.0) {
                        residualValuePercentage = (residualValueAmount / replacementPrice) * 100;
                    }
                }
            }
        }
        result.add(residualValueAmount);
        result.add(residualValuePercentage);
        return result;
    }

    public long updateStockQuantityForReturnToStock(UniqueItem uniqueitem,
                                                   long transactionTypeID) throws ServerArchipelException {
        // Delegates with no work order line (-1).
        return updateStockQuantityForReturnToStock(uniqueitem, transactionTypeID, -1);
    }

    /**
     * Books one unique item back into the stock room of its location. It gets or creates the stock
     * definition per item and per grade, a stock quantity of 1 at the location, and a +1
     * transaction. Types 15, 53, 13 and 16 update the transaction, 15 and 53 with work order data.
     * A new, not customer-owned, FIFO-valued item also gets a FIFO line at its purchase price in
     * plant currency.
     */
    public long updateStockQuantityForReturnToStock(UniqueItem uniqueitem,
                                                   long transactionTypeID,
                                                   long wolID) throws ServerArchipelException {
        long stockTransactionID = -1;
        long time = System.currentTimeMillis();
        // Items not stocked with a standard size count as modified. The negated value is passed to
        // the stock quantity.
        boolean withModifications = (uniqueitem.isStockWithStandardSize() == false);

        // stock per item
        long stockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(
                                                            uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation()
                                                            .getStockRoom().getID(),
                                                            uniqueitem.getProduct().getID(),
                                                            uniqueitem.getSizeDefinition().getID(),
                                                            uniqueitem.getRelatedCustomer() == null ? -1 : uniqueitem.getRelatedCustomer().getID(),
                                                            uniqueitem.isCustomerOwned(), true);

        // stock per grade
        long stockReservationPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(
                                                                    stockDefinitionPerItemID,
                                                                    uniqueitem.getUniqueItemFixedInfo().getQualityGrade().
                                                                    getID(),
                                                                    true);
        // stock per location
        stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID,
                uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                1,
                 ! withModifications);

        // transaction
        stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockReservationPerGradeID,
                uniqueitem.getUniqueItemFixedInfo().
                getReasonCode().getID(),
                1L,
                 true,
                transactionTypeID,
                 false,
                new Date(time),
                new Timestamp(time),
                -1,
                uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                0, 0, null, 0,
                0.0,
                uniqueitem.getID(), // uniqueItemID
                -1,
                "");


        // The work order link is made only for a positive line ID.
        if (wolID > 0) {
            stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID,
                    wolID,
                     1L);
        }

        // Type 15 adds the parent work order number with 11 when the parent origin is 11. Type 53
        // always adds it with 7.
        if (transactionTypeID == 15L) {
            int origin = pdWorkOrderLine.getParentOrigin(wolID);
            if (origin == 11) {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionTypeID,
                                                         stockReservationPerGradeID,
                                                         pdWorkOrderLine.getParentWONumber(wolID),
                                                         11);
            } else {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionTypeID,
                                                         stockReservationPerGradeID);
            }
        } else if (transactionTypeID == 53L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionTypeID,
                                                     stockReservationPerGradeID,
                                                     pdWorkOrderLine.getParentWONumber(wolID),
                                                     7);
        } else if (transactionTypeID == 13L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionTypeID,
                                                     stockReservationPerGradeID);
        } else if (transactionTypeID == 16L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionTypeID,
                                                     stockReservationPerGradeID);
        }

        // create fifo transaction line
        if (!uniqueitem.isCustomerOwned() &&
                uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment() &&
                stockRoomService.hasModuleFifoValuation() &&
                uniqueitem.getUniqueItemFixedInfo().getQualityGrade()
                .getStockValuationMethod() == 1) {
            StockDefinitionPerItem sdi = new StockDefinitionPerItem(stockDefinitionPerItemID);
            pdStockDefinitionPerItem.loadInfo(sdi);

            // The supplier is loaded when its currency is missing, before the conversion reads it.
            if (sdi.getDefaultSupplier().getCurrency() == null) { // load the supplier when its currency is missing
                pdSupplier.loadInfo(sdi.getDefaultSupplier());
            }


            StockValueFifo svf = new StockValueFifo();
            svf.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
            svf.setTransactionDate(new Date(System.currentTimeMillis()));
            svf.setTransactionType(1);
            svf.setOrigin(3);

            svf.setPieceValue(
                    stockRoomService.convertToPlantCurrency(uniqueitem.getUniqueItemFixedInfo().getPurchasePrice(),
                    sdi.getDefaultSupplier().getCurrency()));

            svf.setQuantity(1);
            svf.setQtyActualStock(1);
            stockRoomService.createOrStoreStockValueFifo(svf);
        }

        return stockTransactionID;
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                             long stockRoom_id, long product_id, long size_id, long quality_id,
                                                             long transactionType, int items, ReasonCode reasonCode,
                                                             ArrayList locations, long returnedCustomerId, String remark,
                                                             long plpd_id) throws ServerArchipelException {
        // Variant with plpd_id. It passes no work order line (-1) and no delayed value (null).
        updateStockQuantityForReturnToStockNonUnique(customerRelated, customer_id, stockRoom_id, product_id, size_id,
                                                     quality_id,
                                                     -1, transactionType, items, reasonCode, null, locations,
                                                     returnedCustomerId, remark, plpd_id);
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                              long stockRoom_id, long product_id, long size_id, long quality_id,
                                                              long transactionType, int items, ReasonCode reasonCode,
                                                              ArrayList locations, long returnedCustomerId, String remark) throws
            ServerArchipelException {
        // Passes -1 as work order line, null as delayed value and -1 as plpd_id.
        updateStockQuantityForReturnToStockNonUnique(customerRelated, customer_id, stockRoom_id, product_id, size_id,
                                                     quality_id,
                                                     -1, transactionType, items, reasonCode, null, locations,
                                                     returnedCustomerId,
                                                     remark);
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                              long stockRoom_id, long product_id, long size_id, long quality_id,
                                                              long workOrderLine_id,
                                                              long transactionType, int items, ReasonCode reasonCode,
                                                              Boolean stockTransactionDelayed,
                                                              ArrayList locations, long returnedCustomerId, String remark) throws
            ServerArchipelException {
        // Passes -1 as plpd_id, so no rental or on-site corrections run.
        updateStockQuantityForReturnToStockNonUnique(customerRelated, customer_id, stockRoom_id, product_id, size_id,
                                                     quality_id,
                                                     workOrderLine_id, transactionType, items, reasonCode,
                                                     stockTransactionDelayed, locations,
                                                     returnedCustomerId,
                                                     remark, -1);
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                              long stockRoom_id, long product_id, long size_id, long quality_id,
                                                              long workOrderLine_id,
                                                              long transactionType, int items, ReasonCode reasonCode,
                                                              Boolean stockTransactionDelayed,
                                                              ArrayList locations, long returnedCustomerId, String remark,
                                                              long plpd_id) throws ServerArchipelException {
                                                                    // Books non-unique items into stock. Without
                                                                    // per-location storage the grade's non-unique
                                                                    // quantity grows by the items. With it, each given
                                                                    // location's quantity grows instead. Then the
                                                                    // transaction, work order link, FIFO or receive
                                                                    // history, and, for reason codes with inventory
                                                                    // trigger 1 and a plpd_id, rental and on-site
                                                                    // corrections are written.
                                                                    long time = System.currentTimeMillis();

        if (customerRelated) {
            // For customer-related returns, the customer ID is replaced by the one that
            // getCustomerRelatedInfo returns.
            Customer cust = pdCustomer.getCustomerRelatedInfo(customer_id);
            customer_id = cust.getID();
        }

        // stock per item
        long stockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(
                                                            stockRoom_id, product_id, size_id,
                                                            customerRelated ? customer_id : -1, false, true);
        // stock per grade
        long stockReservationPerGradeID =
                stockRoomService.createOrGetStockReservationPerGrade(stockDefinitionPerItemID,
                                                                    quality_id,
                                                                    true);
        StockReservationPerGrade srg = new StockReservationPerGrade(stockReservationPerGradeID);
        pdStockReservationPerGrade.loadInfo(srg);
        if (isStoreNonUniquePerLocation() == false) {
            srg.setQtyNonUnique(srg.getQtyNonUnique() + items);
        }
        // Stored even when the quantity did not change, as in the per-location mode.
        pdStockReservationPerGrade.storeInfo(srg);

        long toStockRoomLocation = -1; // to StockRoomLocation ID
        StockRoomLocation stockRoomLoc = null; // to Stockroom location object
        if (locations != null && locations.isEmpty() == false) {
            stockRoomLoc = (StockRoomLocation) locations.get(0);
        }
        // Only a single location becomes the transaction's target. With two or more the target
        // stays -1.
        if (locations != null && locations.size() == 1) {
            toStockRoomLocation = stockRoomLoc.getID();
        }

        // transaction
        long stockTransactionID = -1;
        stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),
                                                                            reasonCode.getID(),
                                                                            items,
                                                                            false,
                                                                            transactionType,
                                                                            false,
                                                                            new Date(time),
                                                                            new Timestamp(time),
                                                                            -1,
                                                                            toStockRoomLocation, // to Location
                                                                            returnedCustomerId,
                                                                            remark);

        // Types 15 and 18 add the parent work order number with 11 when the parent origin is 11.
        // Type 53 adds it with 7.
        if (transactionType == 15L ||
                transactionType == 18L) {
            int origin = pdWorkOrderLine.getParentOrigin(workOrderLine_id);
            if (origin == 11) {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionType,
                                                         stockReservationPerGradeID,
                                                         pdWorkOrderLine.getParentWONumber(workOrderLine_id),
                                                         11);
            } else {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionType,
                                                         stockReservationPerGradeID);
            }
        } else if (transactionType == 53L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionType,
                                                     stockReservationPerGradeID,
                                                     pdWorkOrderLine.getParentWONumber(workOrderLine_id),
                                                     7);
        }

        // mark the transaction as delayed when requested
        if (stockTransactionDelayed != null) {
            StockTransaction stockTransaction = new StockTransaction(stockTransactionID);
            pdStockTransaction.loadInfo(stockTransaction);
            stockTransaction.setDelayed(stockTransactionDelayed.booleanValue());
            pdStockTransaction.storeInfo(stockTransaction);
        }


        // Any line ID above -1 gets a work order link.
        if (workOrderLine_id > -1) {
            stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID,
                    workOrderLine_id,
                    items);
        }

        // stock per location - non unique
        if (locations != null) {
            Iterator it = locations.iterator();
            while (it.hasNext()) {
                long stockQuantityID = -1;
                StockRoomLocation srl = (StockRoomLocation) it.next();
                stockQuantityID =
                        stockRoomService.createOrStoreStockQuantity(srg.getID(),
                        srl.getID(), 0, true);

                // For example, two locations with 3 items add 3 to each location's quantity.
                if (isStoreNonUniquePerLocation()) {
                    StockQuantity stockQuantity = new StockQuantity(stockQuantityID);
                    stockQuantity.setStockReservationPerGrade(srg);
                    stockQuantity.setStockRoomLocation(srl);
                    pdStockQuantity.loadInfo(stockQuantity);
                    stockQuantity.setQtyNonUnique(stockQuantity.getQtyNonUnique() + items);
                    pdStockQuantity.store(stockQuantity);
                }
            }
        }

        // load the quality grade details
        pdQualityGrade.loadInfo(srg.getQualityGrade());

        // creates/updates FIFO transaction when no customer returned the items
        if (returnedCustomerId <= 0) {
            // The grade was loaded just before, so createFifoTransaction can read isNewGarment and
            // the valuation method.
            createFifoTransaction(items, stockDefinitionPerItemID, srg);
        }

        // receive in stock history for items returned by a customer
        if (returnedCustomerId > 0) {
            // Items returned by a customer get receive-in-stock history instead of a FIFO line.
            createReceiveInStockHistory(stockRoom_id,product_id,size_id, items, reasonCode, srg, stockRoomLoc,
                    transactionType);
        }


        // ++++++++++++++++++++++++++++++++++
        // run job on plid to Adjust Qty
        // ++++++++++++++++++++++++++++++++++
        if (reasonCode.getInventoryTrigger() == 1 && plpd_id > 0) {
            // Each correction is capped by the current balance, then by the total balance. For
            // example, 5 items with a current balance of 3 and a total of 4 correct 3. On-site
            // balances that are null count as 0.
            int m_CorrectionQty = items;
            // ========================================
            // Correct Adjustment
            // ========================================
            // correct qty for current balance
            int m_CurrentBalance = pdRentalQuantityAdjustment.getBalancePerPLPDip(plpd_id, true);
            if (m_CorrectionQty > m_CurrentBalance) {
                m_CorrectionQty = m_CurrentBalance;
            }
            // correct qty for total balance
            int m_TotalBalance = pdRentalQuantityAdjustment.getBalancePerPLPDip(plpd_id);
            if (m_CorrectionQty > m_TotalBalance) {
                m_CorrectionQty = m_TotalBalance;
            }
            if (m_CorrectionQty > 0) {
                pdRentalQuantityAdjustment.createRQARecordPerDistributionPoints(plpd_id,
                        m_CorrectionQty,
                        reasonCode,
                        quality_id);
            }

            // ========================================
            // Correct OnSite
            // ========================================
            m_CorrectionQty = items;
            // correct qty for current balance
            Integer m_CurBalance =
                    pdOnSiteInventoryAdjustment.getTotalOSIQuantity(plpd_id,
                     new Date(System.currentTimeMillis()));
            m_CurrentBalance = m_CurBalance == null ? 0 : m_CurBalance.intValue();
            if (m_CorrectionQty > m_CurrentBalance) {
                m_CorrectionQty = m_CurrentBalance;
            }
            // correct qty for total balance
            Integer m_TotBalance = pdOnSiteInventoryAdjustment.getTotalOSIQuantity(plpd_id);
            m_TotalBalance = m_TotBalance == null ? 0 : m_TotBalance.intValue();
            if (m_CorrectionQty > m_TotalBalance) {
                m_CorrectionQty = m_TotalBalance;
            }
            if (m_CorrectionQty > 0) {
                pdOnSiteInventoryAdjustment.createOnSiteInvAdj(plpd_id, m_CorrectionQty, reasonCode);
            }
        }
    }

    public void createReceiveInStockHistory(long stockRoom_id, long product_id, long size_id, int items, ReasonCode reasonCode, StockReservationPerGrade srg,
                                            StockRoomLocation stockRoomLoc, long transactionType) throws
            ServerArchipelException {
        // A receive history row for the session business unit. Row, location and area codes are
        // copied only when a location is given.
        ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
                                                                                new StockRoom(stockRoom_id),
                                                                                reasonCode,
                                                                                null,
                                                                                new Product(product_id),
                                                                                new
                SizeDefinition(size_id),
                srg.getQualityGrade(),
                false, 0, 0, items,
                -1);
        receiveInStockHistory.setWorkstationCode(getSession().getWorkstationCode());
        receiveInStockHistory.setLotNumber(null);
        receiveInStockHistory.setSupplierDelNoteNumber(null);
        receiveInStockHistory.setTransactionType(new TransactionType(transactionType));
        receiveInStockHistory.setStockReservationPerGrade(srg);
        receiveInStockHistory.setStockRoomLocation(stockRoomLoc);
        if (stockRoomLoc != null) {
            receiveInStockHistory.setRowCode(stockRoomLoc.getRowCode());
            receiveInStockHistory.setLocationCode(stockRoomLoc.getLocationCode());
            receiveInStockHistory.setAreaCode(stockRoomLoc.getAreaCode());
        }
        pdReceiveInStockHistory.create(receiveInStockHistory);
    }


    /**
    *  Creates a FIFO transaction when the item
    *  has the generic grade 'New' and if the StockValuationMethod = FIFO (1).
    *
    */
    public void createFifoTransaction(int items,
                                      long stockDefinitionPerItemID,
                                      StockReservationPerGrade srg) throws ServerArchipelException {

        // Only for new-garment grades with FIFO valuation (method 1) and the FIFO module. The
        // piece value comes from the stock definition and is converted to plant currency.
        if (srg.getQualityGrade().isNewGarment() &&
            stockRoomService.hasModuleFifoValuation() &&
            srg.getQualityGrade().getStockValuationMethod() == 1) {

            StockDefinitionPerItem sdi = new StockDefinitionPerItem(stockDefinitionPerItemID);
            pdStockDefinitionPerItem.loadInfo(sdi);
                                
            if (sdi.getDefaultSupplier().getCurrency() == null) {
                pdSupplier.loadInfo(sdi.getDefaultSupplier());
            }

            StockValueFifo svf = new StockValueFifo();
            svf.setStockReservationPerGrade(srg);
            svf.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
            svf.setTransactionType(1);
            svf.setOrigin(3);
            
            svf.setPieceValue(stockRoomService.convertToPlantCurrency(stockRoomService.getPieceValue(sdi), sdi.getDefaultSupplier().getCurrency()));            
            svf.setQuantity(items);
            svf.setQtyActualStock(items);

            stockRoomService.createOrStoreStockValueFifo(svf);
        }
    }

    public void putAssignedInCirculation(UniqueItem uniqueItem,
                                         Date date,
                                         Timestamp timestamp,
                                         long transactionTypeID,
                                         Date inscanDate) throws ServerArchipelException {
        // Uses decrementScanTimestamp true and the bDelayInCirc field.
        putAssignedInCirculation(uniqueItem, date, timestamp, transactionTypeID, true, inscanDate, bDelayInCirc);
    }

    /**
     * Creates the scan that puts an assigned item in circulation (or delays it)
     * and updates the fixed info of the item.
     */
    public void putAssignedInCirculation(UniqueItem uniqueItem,
                                         Date date,
                                         Timestamp timestamp,
                                         long transactionTypeID,
                                         boolean decrementScanTimestamp,
                                         Date inscanDate,
                                         boolean bDelayInCirc) throws ServerArchipelException {

        // The scan copies the given timestamp and gets year-of-week, week and day from it.
        Scan scan = uniqueItem.makeScan(null, transactionTypeID);
        scan.setScanTimestamp(new Timestamp(timestamp.getTime()));

        //Set the YearNumber, WeekNumber and DayNo
        Date tmpDate = new Date(timestamp.getTime());
        scan.setYear(ABSUtil.getYearNumberOfWeek(tmpDate));
        scan.setWeek(ABSUtil.getWeekNumber(tmpDate));
        scan.setDayNo(ABSUtil.getABSDayOfWeek(tmpDate));


        scan.setBusinessUnit(uniqueItem.getBusinessUnit());
        // A delayed item gets status 30, otherwise 20.
        if (bDelayInCirc) {
            scan.setStatus(getStatus("30"));
        } else {
            scan.setStatus(getStatus("20"));
        }
        scan.setIssueDate(date);
        scan.setDaysLate(0);
        scan.setReasonCode(uniqueItem.getUniqueItemFixedInfo().getReasonCode());
        scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
        pdScan.create(scan);

        //Also update the UniqueItemFixedInfo.
        //FirstIssueDate, LastIssueDate, NumberOfIssues, EndDateFullRent, DaysInStockPrevious
        //EndDateFullRent is only stored when the rent does not start from type 4 or 5
        if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
            // The first issue date is set only once, and the last issue date always takes the
            // inscan date, not the date argument.
            uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(inscanDate);
        }

        uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(inscanDate);

        // delayed items are not counted as an issue
        if (!bDelayInCirc)
        	uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
        
        // The end date of full rent is recomputed unless the rent starts from 4 or 5.
        if (uniqueItem.getStartRentFrom() != 4 &&
            uniqueItem.getStartRentFrom() != 5) {

            uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(pdProductListPerCustomer.getEndDateFullRent(uniqueItem.getCustomer().getID(),
                                                                                                               uniqueItem.getProduct().getID(),
                                                                                                               uniqueItem.getSizeDefinition().getID(),
                                                                                                               uniqueItem.getFinishingMethod().getID(),
                                                                                                               uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()));
        }
        //Update days in stock previous
        if (uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate() != null) {
            //Daysdifference between the issue date and last onstock date
            uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSUtil.getDaysBetween(date, uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate()));
        }

        // The fixed info is stored before a web service transaction U is created with this scan's
        // ID.
        pdUniqueItemFixedInfo.storeInfo(uniqueItem.getUniqueItemFixedInfo());

        pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", scan.getID());

        if (!bDelayInCirc) {
            //Update the in circulation date of the issue history
            pdIssueHistory.updateInCirculationDate(uniqueItem.getID(), date);
        }
    }

    public int treatmentCheckNeeded(UniqueItemScanInfo uisi) throws ServerArchipelException {
        // Delegates with dialog type -1, which always creates flags for matching details.
        return treatmentCheckNeeded(-1, uisi);
    }

    /* Check if the given item, need treatment and what kind */    
    public int treatmentCheckNeeded(int dialogType, UniqueItemScanInfo uisi) throws ServerArchipelException {
    
        // Returns 0 when no scheme applies or no detail matches the wash count, 2 when a matching
        // flag prohibits delivery, otherwise 1. The scheme is taken from the PLPC, then the plant
        // product settings, then the product default.
        TreatmentCheckScheme tcs = null;
        PlantProductSettings pps = null;
        ProductListPerCustomer plpc = null;
        boolean isValidForNumberOfWashes = false;
        
        // Non-pool items use their own PLPC. Pool items use the related customer's PLPC valid
        // today, and none without one.
        if (!uisi.isPoolItem()){
            //retrieve the PLPC for a non-pool item
            plpc = (ProductListPerCustomer)pdProductListPerCustomer.getPLPCForNonPoolItem(uisi.getId(),
                                                                                          uisi.getProductID(),
								                                                          uisi.getSizeID(),
								                                                          uisi.getFinishingMethodID());
        } 
        else 
            if (uisi.getRelatedCustomerID() > 0){
                //PLPC of the related customer, valid today
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()),
										  uisi.getRelatedCustomerID(),
										  uisi.getProductID(),
										  uisi.getSizeID(),
										  uisi.getFinishingMethodID(), 
										  -1,false, true, false, false);
            }    

        if ((plpc != null) ) {
          tcs = plpc.getTreatmentCheckScheme();
        }

        if (tcs == null) {
            //Try to find a treatment check scheme from the plant product settings
            pps = pdPlantProductSettings.getUnique(uisi.getPlantID(),uisi.getProductID());
            if (pps != null) {
                tcs = pps.getTreatmentCheckScheme();
            }
        }

        if (tcs == null) {
            //Get the treatment check scheme from the product (default) for that product
            tcs = pdProduct.getTreatmentCheckScheme(uisi.getProductID());
        }

        // if we found a treatment check scheme for this item
        if (tcs != null && tcs.getID() != 0) {
            // A scheme that cannot be found means no check. Other load errors go to the handler
            // and processing continues.
            try {
                pdTreatmentCheckScheme.load(tcs);
            }
            catch (Exception ex) {
                if (ex instanceof NoDataFoundException) {
                    return 0; // no treatment check needed for this
                }
                else {
                    ExceptionHandlerServer.handle(ex);
                }
            }
            char countWashesAt = getCountWashesAt();
            int actualNumberOfWashes = pdUniqueItem.getActualNumberOfWashes(uisi.getId());

            //By default the current wash is counted as well
            int numberOfWashes = actualNumberOfWashes + 1;

            //Inscan from treatment and count at inscan the numberofwashes
            if ( (dialogType == 11 &&
                  countWashesAt == 'I')) {
                numberOfWashes = actualNumberOfWashes;
            }

            //OUTSCAN and count at outscan the numberofwashes
            if ((dialogType == 1 &&
                 countWashesAt == 'O')) {
                numberOfWashes = actualNumberOfWashes;
            }

            //Get the detail information for the collected Treatment Check Scheme
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("tcsd.treatmentcheckscheme_id", 1,
                            Long.valueOf(tcs.getID()), 9);

            ArrayList tcsdList;
            tcsdList = pdTreatmentCheckSchemeDetail.getCollection(sc);

            // An empty detail list means no treatment check.
            if (tcsdList.isEmpty()) {
                return 0; // no treatment check needed for this
            }
            
            boolean addFlag = true;
            
            if (dialogType != -1){
                addFlag = false;

                // With a dialog type, flags are created only for the dialog and COUNTWASHESAT
                // combinations below. The treatment stay is (1,38).
                long treatmentStayID = AppServer.getInstance().getStayID(1,
                                                                         38,
                                                                         getSession().getLocale());
                
                //check options
                //o - outscan contains flags for treatment
                //                 ( condition 7 inscan from treatment)
                if (countWashesAt == 'O' && 
                    ((dialogType == 2 && uisi.getStayID() != treatmentStayID) ||
                    (dialogType == 22) || 
                      dialogType == 11 && uisi.getStayID() != treatmentStayID ) ){

                   addFlag = true;
                }

                //i - inscan contains the flags for treatment
                //                 ( condition 1 regular outsans)
                if (countWashesAt == 'I' &&  (dialogType == 1) ) {
                    addFlag = true;
                }

                //i - inscan contains the flags for treatment
                //   ((condition 7 inscan from treatment during outscan process)
                if (countWashesAt == 'I' &&  (dialogType == 2)) {

                    //the item should have previous stayID (should have an outscan) the INSCAN procedure
                    //occurs only after and OUTSCAN
                    long outscanStayID = AppServer.getInstance().getStayID(1,
                                                                           20,
                                                                           getSession().getLocale());

                    // Inscan during the outscan process requires the previous stay to be (1,20).
                    if (uisi.getPrevStayID() == outscanStayID) {
                       addFlag = true;
                    }
                }
            } // if notification

            boolean haveOneWithProhibitDelivery = false;
            Date sysDate = new Date(System.currentTimeMillis());
            UniqueItemFlag uif = null;
            for (Iterator it = tcsdList.iterator(); it.hasNext();) {
                TreatmentCheckSchemeDetail current = (TreatmentCheckSchemeDetail) it.next();

                // compare the actual number of washes with the number of washes in the detail
                if (current.isValidForNumberOfWashes(numberOfWashes) ) {

                    // This is set as soon as a detail matches, so the result can be 1 or 2 even
                    // when no new flag is created.
                    isValidForNumberOfWashes = true;
                    boolean processDetail = true;
                    // Percentage sampling: each matching scan adds pct/100 to the stored factor
                    // per PLPC and detail. The flag is raised only when the factor reaches 1, and
                    // then 1 is subtracted. Example with 25%: 0.25, 0.5, 0.75, then 1.0 flags and
                    // resets to 0, so one item in four is flagged. Without a PLPC every item is checked.
                    if (current.getCheckPercentage() < 100 && plpc != null) {
                        // the current tcs detail is only valid for a percentage
                        // of the uniqueitem's for this PLPC
                        // spread the percentages
                        PLPCTreatmentCheckScheme plpctcs = new PLPCTreatmentCheckScheme(current.getID());
                        plpctcs.setProductListPerCustomer(plpc);

                        // An ID above 0 means a stored sampling factor already exists for this
                        // PLPC and detail.
                        long ID = pdPLPCTreatmentCheckScheme.getUnique(plpctcs);
                        if (ID > 0) {
                            // raise the factor for later reference
                            plpctcs.setFactor(plpctcs.getFactor() + (double)current.getCheckPercentage() / (double)100);
                            if (plpctcs.getFactor() < 1) {
                                // this item is out of the subset
                                processDetail = false;
                            }
                            else {
                                plpctcs.setFactor(plpctcs.getFactor() - 1);
                            }

                            pdPLPCTreatmentCheckScheme.store(plpctcs);
                        }
                        else {
                            // first time
                            PLPCTreatmentCheckScheme p = new PLPCTreatmentCheckScheme(current.getID());
                            // First time: for example, 30% stores 0.3 and skips this item.
                            p.setProductListPerCustomer(new ProductListPerCustomer(plpc.getID()));
                            p.setFactor((double)current.getCheckPercentage() / (double)100);
                            if (p.getFactor() < 1) {
                                // this one is skipped
                                processDetail = false;
                            }
                            else {
                                p.setFactor(p.getFactor() - 1);
                            }

                            pdPLPCTreatmentCheckScheme.create(p);
                        }
                    }

                    if (processDetail && addFlag) {
                        
                        // skip when this flag already started for the item
                        uif = pdUniqueItemFlag.getUniqueItemFlag(uisi.getId(), current.getFlag().getID());
                        // A flag of that kind already started keeps the item as is, and continue
                        // also skips the prohibit test for it.
                        if (uif != null && ABSUtil.compareSQLDates(uif.getStartDate(), sysDate) <= 0) {
                            continue;
                        }

                        // set the uniqueitemflag info
                        uif = new UniqueItemFlag(current.getFlag().getID());
                        uif.setUniqueItemID(uisi.getId());
                        uif.setStartDate(new java.sql.Date(System.currentTimeMillis()));
                        uif.setFreeText(null);
                        uif.setTreatmentType(current.getTreatmentType());
                        pdUniqueItemFlag.create(uif);
                        
                        // do we for sure have to stop this item from being delivered
                        if (!haveOneWithProhibitDelivery) {
                            // Once a prohibiting flag is found, later flags are not loaded for
                            // this test.
                            Flag flag = new Flag(current.getFlag().getID());
                            pdFlag.load(flag);
                            if (flag.isProhibitDelivery()) {
                                // yes, as soon as we found one, we can stop this
                                haveOneWithProhibitDelivery = true;
                            }
                        }
                    }
                }
            }

            if (!isValidForNumberOfWashes){
              //condition 0 - no treatment check is needed
              return 0;
            }
            else {
               if (haveOneWithProhibitDelivery) {
                   //treatment check, delivery prohibited
                   return 2;
               }
               else {
                   //treatment check, delivery permitted
                   return 1;
               }
            }     
        }
        else {
            return 0;
        }
    }

    /*  Creates a new Issuehistory object */
    public long createIssueHistory(IssueHistory issueHistory) throws ServerArchipelException {
        // Returns the ID that create reports.
        return pdIssueHistory.create(issueHistory);
    }

    public Container getCurrentContainer() {
        return currentContainer;
    }

    /*
     * Gets the systemsettings 'INSCANBUNDLE' value for the plant of the current business unit,
     * 1 when it cannot be read
     *
     */
    public int getInscanBundle() throws ServerArchipelException {
        // A failed read is reported and yields 1.
        try {
            return AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
                                                              "INSCANBUNDLE");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex,
                                          res.getString("Scanning"),
                                          res.getString("Error_getting1") +
                                          " " +
                                          "INSCANBUNDLE" +
                                          " " +
                                          res.getString("systemsetting_"),
                                          false, true);
        }
        return 1;
    }

    /**
     * Collects the BagTag information, for scanning procedure
     * @param  IDCode the bag tag code
     * @param  pickUpDate the pick up date
     * @param  pickUpRoute the pick up route
     * @return BagTagScanInfo, or null when the bag tag is in stay 50 or 70
     * @throws ServerArchipelException
     * @throws ScanException when the bag tag does not exist
     */	
    public BagTagScanInfo getBagTagInfoForScan(String IDCode, Date pickUpDate, Route pickUpRoute) throws ServerArchipelException, ScanException {
        
        try {
            // An unknown tag throws a ScanException. Other errors go to the handler and yield
            // null. Otherwise priority is set and, from the route info list, the pick-up stop
            // (entry 0) and the return stop (entry 1) fill route, colors, deadline, weekday text
            // and planned date.
            BagTagScanInfo uisi = pdBagTag.getBagTagScanInfo(IDCode);
            if(uisi == null){
                throw new ScanException(res.getString("msgBagTagNotExist"));
            }
            
            // Stays 50 and 70 give no scan info at all.
            if (uisi.getStayNr() == 50  || uisi.getStayNr() == 70){
                return null;
            } 
   
            DistributionPoint dip = new DistributionPoint(uisi.getDipID());
            pdDistributionPoint.load(dip);
            
            // priority
            uisi.setPriority(pdCustomer.getCustomerSortingPriority(uisi.getCustomerID()));
	        
            ArrayList stops = pdRoute.getRoutesInfoForBagTag(uisi.getCustomerID(), pickUpDate, pickUpRoute, dip.getDeliveryPoint().getID());
            if(stops != null && stops.size() > 0){                 

                Stop picukUpStop = (Stop)stops.get(0);
                Stop returnStop = (Stop)stops.get(1);

                uisi.setPickUpDate(pickUpDate);
                
                if (picukUpStop != null){
                    uisi.setPickUpStopID(picukUpStop.getID());
                    uisi.setPikUpRouteID(picukUpStop.getRouteControl().getRoute().getID());    
                }
                
                if (returnStop != null){
                    uisi.setBagTagStopID(returnStop.getID());	
                    uisi.setBagTagRouteControlID(returnStop.getRouteControl().getID());
                    uisi.setRouteId(returnStop.getRouteControl().getRoute().getID());
                    pdRoute.load(returnStop.getRouteControl().getRoute());  
                    uisi.setRouteNumber(returnStop.getRouteControl().getRoute().getRouteNumber());
                    uisi.setRouteDesc(returnStop.getRouteControl().getRoute().getDescription());

                    uisi.setRouteColor(returnStop.getRouteControl().getRoute().getColor());
                    uisi.setRouteTextColor(returnStop.getRouteControl().getRoute().getTextColor());
                    uisi.setRoutePackingDeadLine(returnStop.getRouteControl().getRoute().getPackingDeadLine());

                    // The weekday text comes from the ABS day of the driving date, in the session
                    // language.
                    Day dayRouteControl = new Day(ABSUtil.getABSDayOfWeek(returnStop.getRouteControl().getDrivingDate()));
                    pdDay.loadInfo(dayRouteControl);
                    uisi.setDay(dayRouteControl.getDescription(getSession().getCurrentLanguage()).getDescription());
                    uisi.setBagTagPlannedDeliveryDate(returnStop.getRouteControl().getDrivingDate());
                }
            }
            return uisi;
        }catch (ScanException se){
            throw se;
        }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex); 
        }
        return null;
    }

    /**
     * Makes sure the bag tag has a route control and a return stop, then processes the receive scan of the bag tag
     * @param bagTagScanInfo the bag tag scan information
     * @throws ServerArchipelException if a failure occurs
     */
    public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
        
        // Makes sure there is a route control and a return stop, then passes the info to pdBagTag.
        DistributionPoint dip = null;
        
        // With a route but no control, createRouteControl finds one or, if allowed, creates one.
        // The stop for customer, route, date and delivery point is then looked up.
        if(bagTagScanInfo.getBagTagRouteControlID()<= 0 && bagTagScanInfo.getRouteId() > 0){
                                   
            Route bagTagRoute= new Route(bagTagScanInfo.getRouteId());
            // routecontrol must exists
            RouteControl rc = createRouteControl(bagTagRoute,bagTagScanInfo.getBagTagPlannedDeliveryDate());

            if (rc != null) {
                 bagTagScanInfo.setBagTagRouteControlID(rc.getID());
            	 
            	 dip = new DistributionPoint(bagTagScanInfo.getDipID());
            	 pdDistributionPoint.load(dip);
                
            	 Stop stop = pdStop.getStopForCustomerForRoute(bagTagScanInfo.getCustomerID(), bagTagScanInfo.getRouteId(),
				 bagTagScanInfo.getBagTagPlannedDeliveryDate(), dip.getDeliveryPoint().getID());
              
                 if (stop != null){
                     bagTagScanInfo.setBagTagStopID(stop.getID());
                 }
            }
        }

        // With a control but still no stop, a stop with status 0 and number 0 is created.
        if(bagTagScanInfo.getBagTagRouteControlID()> 0 && bagTagScanInfo.getBagTagStopID()<= 0){

            //create Stop
            Stop returnStop = new Stop();
            returnStop.setRouteControl(new RouteControl(bagTagScanInfo.getBagTagRouteControlID()));
            returnStop.setCustomer(new Customer(bagTagScanInfo.getCustomerID()));
            returnStop.setStatus(0);
            returnStop.setStopNumber(0);
            
            // The delivery point is set only when the first branch loaded the distribution point.
            if (dip != null){     
                returnStop.setDeliveryPoint(dip.getDeliveryPoint());
            }

            bagTagScanInfo.setBagTagStopID(pdStop.create(returnStop));
        }
        
        pdBagTag.processReceiveScanBagTag(bagTagScanInfo);
    }


	/**
	 * Creates one return rent record per week to be charged for the item.
	 * 
	 * @throws ServerArchipelException
	 */
	protected void createUniqueItemReturnRent(UniqueItem uniqueitem,
			java.sql.Date currentDate, boolean minRent, Customer cust)
			throws ServerArchipelException {

		// Creates one return-rent row per week charged. Normal return rent uses the customer's
		// return rent weeks. While minimum rent is still running, MINRENTRETURNRENTPRIORITY 1
		// charges only the weeks beyond it, 2 changes nothing, and 3 starts a week after it ends.
		// With minRent, the minimum weeks minus full weeks since the last issue are charged.
		// Without a customer no rows are made.
		int noOfWeeks = 0;
		int noOfWeeksInCirc = 0;
		int noOfWeeksLeft = 0;
		int noOfWeeksMinRent = 0;
		int noOfWeeksLeftMinRent = 0;
		java.sql.Date startDateReturnRent = currentDate;
		java.sql.Date endDateReturnRent = null;

		int minReturnRentPriority = AppServer.getInstance()
				.getIntSettingValue(
						getSession().getCurrentBusinessUnit().getPlant(),
						"MINRENTRETURNRENTPRIORITY");

		if (cust != null) {
			if (!minRent) {
				noOfWeeks = cust.getReturnRentWeeks();
				if (cust.getAllowChargeMinRent() == 1
						&& cust.getMinRentWeeks() > 0
						&& uniqueitem.getUniqueItemFixedInfo() != null
						&& uniqueitem.getUniqueItemFixedInfo()
								.getLastIssueDate() != null) {
					noOfWeeksMinRent = cust.getMinRentWeeks();
					// Integer division counts whole weeks. For example, 20 days give 2.
					noOfWeeksInCirc = ABSUtil.getNoDaysInBetween(currentDate,
							uniqueitem.getUniqueItemFixedInfo()
									.getLastIssueDate()) / 7;
					// For example, a minimum of 8 with 2 weeks in circulation leaves 6, and the
					// minimum rent ends 35 days after the current date.
					noOfWeeksLeftMinRent = noOfWeeksMinRent - noOfWeeksInCirc;
					java.sql.Date endDateMinRent = ABSUtil.getDatePlusDays(
							currentDate, (noOfWeeksLeftMinRent - 1) * 7);
					if (ABSUtil.compareSQLDates(startDateReturnRent,
							endDateMinRent) <= 0) {
						switch (minReturnRentPriority) {
						case 1:
							// For example, 10 return weeks with 6 left give 4 weeks starting where
							// the minimum rent ends. 4 return weeks give -2, and no rows are made.
							noOfWeeksLeft = noOfWeeks - noOfWeeksLeftMinRent;
							if (noOfWeeksLeft > 0) {
								noOfWeeks = noOfWeeksLeft;
								startDateReturnRent = endDateMinRent;
								endDateReturnRent = ABSUtil.getDatePlusDays(
										startDateReturnRent,
										(noOfWeeksLeft) * 7);
							} else {
								noOfWeeks = noOfWeeksLeft;
							}
							break;
						case 2:
							break;
						case 3:
							startDateReturnRent = ABSUtil.getDatePlusDays(
									endDateMinRent, 7);
							endDateReturnRent = ABSUtil.getDatePlusDays(
									startDateReturnRent, (noOfWeeks - 1) * 7);
							break;
						}

					}
				}
			} else {
				noOfWeeks = cust.getMinRentWeeks();
				if (uniqueitem.getUniqueItemFixedInfo() != null
						&& uniqueitem.getUniqueItemFixedInfo()
								.getLastIssueDate() != null) {
					noOfWeeksInCirc = ABSUtil.getNoDaysInBetween(currentDate,
							uniqueitem.getUniqueItemFixedInfo()
									.getLastIssueDate()) / 7;
					noOfWeeksLeft = noOfWeeks - noOfWeeksInCirc;
					noOfWeeks = noOfWeeksLeft;
				}
			}
		}

		// Default end date is the current date plus (weeks − 1) times 7 days. For example, 4 weeks
		// add 21 days.
		if (endDateReturnRent == null) {
			endDateReturnRent = ABSUtil.getDatePlusDays(currentDate,
					(noOfWeeks - 1) * 7);
		}

		// Zero or negative weeks create no rows.
		for (int w = 0; w < noOfWeeks; w++) {
			UniqueItemReturnRent uniqueItemReturnRent = new UniqueItemReturnRent();
			uniqueItemReturnRent.setUniqueItemLink(new UniqueItemLink(
					uniqueitem.getID()));
			// Type 2 for minimum rent, 1 otherwise. Each row gets the year and week of the start
			// date plus w weeks.
			uniqueItemReturnRent.setReturnRentType(minRent ? 2 : 1);
			uniqueItemReturnRent.setCustomerLink(new CustomerLink(uniqueitem
					.getCustomer().getID()));
			uniqueItemReturnRent.setWearerEmploymentLink(new WearerEmploymentLink(
					((UniqueItemNonPool) uniqueitem).getWearerEmployment()
							.getID()));
			// The substitute product and size are preferred over the item's own.
			uniqueItemReturnRent.setProduct(uniqueitem
					.getSubstituteProduct() == null ? uniqueitem.getProduct()
					: uniqueitem.getSubstituteProduct());
			uniqueItemReturnRent
					.setSizeDefinition(uniqueitem.getSubstituteSizeDefinition() == null ? uniqueitem
							.getSizeDefinition() : uniqueitem
							.getSubstituteSizeDefinition());
			uniqueItemReturnRent.setFinishingMethod(uniqueitem
					.getFinishingMethod());
			uniqueItemReturnRent.setOutofcircDate(currentDate);
			uniqueItemReturnRent.setEndDateReturnRent(endDateReturnRent);
			uniqueItemReturnRent.setRentYear(ABSUtil
					.getYearNumber(ABSUtil.getDatePlusDays(
							startDateReturnRent, w * 7)));
			uniqueItemReturnRent
					.setRentWeek(ABSUtil.getWeekNumber(ABSUtil
							.getDatePlusDays(startDateReturnRent, w * 7)));

			try {
				pdUniqueItemReturnRent.create(uniqueItemReturnRent);
			} catch (Exception e) {
				// A failed create for a week is logged and the loop continues with the next week.
				ExceptionHandlerServer
						.addToLog("The uniqueItemReturnRent already exists because the item is returned in the same week to the same customer!");
			}
		}
	}

	protected long createCGPBatch(int cartNumber, int batchNumber)
			throws ServerArchipelException {
		// Creates a batch for the session's workstation and user, with weight 0, status 0, the
		// workstation's district and empty clean fields. It returns the ID that create assigned.
		CGPBatch cgpBatch = new CGPBatch();
		cgpBatch.setBatchNumber(batchNumber);
		cgpBatch.setWashingProcess(null);

		cgpBatch.setSoilWorkstation(getSession().getWorkstation());
		cgpBatch.setSoilSystemUser(new SysUserProfile(getSession()
				.getSysUserProfile().getID()));
		cgpBatch.setSoilTimestamp(new java.sql.Timestamp(System
				.currentTimeMillis()));
		cgpBatch.setWeight(0.00);
		cgpBatch.setDistrict(getSession().getWorkstation().getCgpDistrict());
		cgpBatch.setCleanWorkstation(null);
		cgpBatch.setCleanSystemUser(null);
		cgpBatch.setCleanTimestamp(null);
		cgpBatch.setCartNumber(cartNumber);
		cgpBatch.setStatus(0);
		pdCGPBatch.create(cgpBatch);

		return cgpBatch.getID();

	}

	/***
	 * derive sorting string from sort definition field in customer for
	 * uniqueitem
	 * 
	 * @param ui
	 *            UniqueItem
	 * @return the sorting string, or null if none can be derived
	 */
	protected String getSortingSystemStringForCGP(UniqueItem ui) {
		String result = null;

		// Returns null unless CGPWORKSPOTS is on and the item has a customer.
		if (!hasCGPWorkSpots) {
			return null;
		}

		if (ui == null || ui.getCustomer() == null) {
			return null;
		}
		UniqueItemNonPool uinp = null;
		if (ui instanceof UniqueItemNonPool)
			uinp = ((UniqueItemNonPool) ui);
		// a level whose data is missing falls through to the next level
		switch (ui.getCustomer().getCgpSortDefinition()) {

		case 0:
			if (ui.getCustomer() != null)
				return String.valueOf(ui.getCustomer().getNumber());		

		case 1:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getDistributionPoint() != null
					&& uinp.getWearerEmployment().getDistributionPoint()
							.getDepartment() != null) {
				return String.valueOf(uinp.getWearerEmployment()
						.getDistributionPoint().getDepartment().getNumber());
			}

		case 2:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getLocker() != null) {
				return uinp.getWearerEmployment().getLocker().getBank();
			}

		case 3:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getLocker() != null) {
				// The bank is fixed to 6 characters, followed by the locker.
				return ABSUtil.getFixLengthString(uinp.getWearerEmployment()
						.getLocker().getBank(), 6)
						+ (uinp.getWearerEmployment().getLocker().getLocker());
			}

		case 4:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getWearer() != null) {
				return String.valueOf(uinp.getWearerEmployment().getWearer()
						.getWearerNumber());
			}

		case 5:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getWearer() != null
					&& uinp.getWearerEmployment().getWearer().getFullName() != null) {
				// falls before A, fall between A and B, fall between B and C
				String ssWearerNameGrouping = "";
				try {
					// WEARERNAMEGROUPING is read from the plant of plantProcess or of the session.
					// A failure is logged and leaves it empty.
					ssWearerNameGrouping = AppServer.getInstance()
							.getStringSettingValue(
									plantProcess == null ? getSession()
											.getCurrentBusinessUnit()
											.getPlant() : plantProcess
											.getPlant(),
									"WEARERNAMEGROUPING");
				} catch (ServerArchipelException e1) {
					ExceptionHandlerServer.handleWithLogOnly(e1,
							"Error getting system setting WEARERNAMEGROUPING!");
				}

				// Picks the last grouping character that is not above the name's first character.
				// For example, grouping AFM and a name starting with K give F. A name before all
				// of them gives '-'. Characters compare by code, so lower-case letters sort after
				// upper-case ones.
				if (ssWearerNameGrouping != null
						&& !ssWearerNameGrouping.equals(""))
				{
					char wearerNamefirstChar = uinp.getWearerEmployment()
							.getWearer().getFullName().charAt(0);
					char group = '-';
					char [] wearerNameGrouping = ssWearerNameGrouping.toCharArray();
					int i=0;
					while (i<wearerNameGrouping.length && wearerNameGrouping[i]<=wearerNamefirstChar)
					{
						group = wearerNameGrouping[i];
						i++;
					}
					return String.valueOf(group);
				}
				else
					return "-";

			}
		// Case 5 without a full name falls through to the product code.
		case 6:
			if (ui.getProduct() != null) {
				return ui.getProduct().getCode();
			}
		case 7:
			if (ui.getProduct() != null && ui.getSizeDefinition() != null) {
				// The product code fixed to 12 characters, followed by the size code.
				return ABSUtil.getFixLengthString(ui.getProduct().getCode(),
						12)
						+ (ui.getSizeDefinition().getCode());
			}
		}
		// null when even the last case lacks its data.
		return result;
	}

	/**
	 * Get the Session through the holder class of Session
	 * 
	 * @return the current Session
	 */
	protected Session getSession() {
		// Not cached, so each call returns the session current at that moment.
		return AppServer.getCurrentSession();
	}

	public void setLotDeliveryDate(java.sql.Date lotDeliveryDate) {
		// Only stores the date.
		this.lotDeliveryDate = lotDeliveryDate;
	}

}
