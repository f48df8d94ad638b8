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

/**
 * Scan procedures with their shared state: service and data-access handles,
 * plant and stock settings, and the current scan context.
 */
public class GenericScanProcedures implements MethodObject, IGenericScanProcedures
{

	/**
	 * Carriage return plus line feed, two characters, fixed here rather than taken from the
	 * platform line separator, so text built with it is the same on every host.
	 */
	public static final String NEW_LINE	= "\r\n";
	public static final String SPACE	= " ";
	public static final String LINE		= "-";

	/**
	 * Location code compared as an exact string; it is case-sensitive, so "Inspect" would not
	 * match.
	 */
	public static final String LOCATION_INSPECT= "INSPECT";


	/* --------------------------- variables ---------------------------------------- */

	/* services */
	protected HelperService helperService;  
	protected ContractService contractService;
	protected BillingService billingService;
	protected ScanService scanService;
	protected DeliveryService deliveryService;
	protected StockRoomService stockRoomService;
	protected ApplicationAccessService applicationAccessService;
	protected GarmentService garmentService;

	/* PD */
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDUniqueItemFlag pdUniqueItemFlag;
	protected IPDUniqueItemRoute pdUniqueItemRoute;
	protected IPDScan pdScan;
	protected IPDProduct pdProduct;
	protected IPDProductGroup pdProductGroup;
	protected IPDProductORPack pdProductORPack;
	protected IPDUniqueORPack pdUniqueORPack;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	protected IPDRoute pdRoute;
	protected IPDRouteStop pdRouteStop;
	protected IPDStatus pdStatus;
	protected IPDStay pdStay;
	protected IPDWashingProcess pdWashingProcess;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDWearer pdWearer;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDDepartment pdDepartment;
	protected IPDFlagOptions pdFlagOptions;
	protected IPDFlag pdFlag;
	protected IPDRouteControl pdRouteControl;
	protected IPDAutomaticFlag pdAutomaticFlag;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDLocker pdLocker;
	protected IPDGarmentDispenser pdGarmentDispenser;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	protected IPDDeliveryPoint pdDeliveryPoint;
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
	protected IPDSortingColor pdSortingColor;
	protected IPDCustomerProcessList pdCustomerProcessList;
	protected IPDCustomerProcessListDetail pdCustomerProcessListDetail;
	protected IPDPlantDepartment pdPlantDepartment;
	protected IPDOptimaHistory pdOptimaHistory;
	protected IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;	
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDWearerBudgetTransaction pdWearerBudgetTransaction;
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
	 * This is the only field marked transient and the only data-access handle that is private.
	 * Java serialization skips it, so after deserialization it is null until it is assigned again.
	 * Subclasses cannot reach it directly, unlike the protected handles above.
	 */
	private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;


	protected IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
	protected IPDWearerTempAssignment pdWearerTempAssignment;
	protected IPDFabricCharge pdFabricCharge;
	protected IPDCountry pdCountry;
	protected IPDDeliveryLoad pdDeliveryLoad;  
	protected IPDDeliveryLoadDetail pdDeliveryLoadDetail;  
	protected IPDDeliveryLoadDetailScan pdDeliveryLoadDetailScan;
	protected PlantProcess plantProcess;
	
	/**
	 * Raw ArrayList with no element type, so the compiler does not check what goes in, and every
	 * read needs a cast. It is private, so only this class fills or reads it.
	 */
	private ArrayList scanStatuses;
	/**
	 * Keyed by a String per dialog, each mapping to its own list of flag options. A lookup for a
	 * dialog that was never put in the map returns null, not an empty list.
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
	protected Container currentContainer;
	protected StandardDeliveryLine currentSdl;
	protected ArrayList allStandardDeliveries;
	protected ActiveStockDelivery activeStockDelivery;
	protected ActiveStockDeliveryDetail activeStockDeliveryDetail;
	protected ActiveStockLocation activeStockLocation;
	/**
	 * Starts false, like every boolean field here, until it is set.
	 */
	protected boolean normalOutscanPerRoute;  
	/**
	 * Two separate StockRoomLocation fields. Assigning one does not change the other, so code must
	 * pick the one it means.
	 */
	protected StockRoomLocation currentStockRoomLocation;  
	protected StockRoomLocation stockRoomLocation;  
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
	boolean useDVTSortingSystem;	

	boolean useBatchInscan;
	boolean usePrintCrSticker;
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
	 * The batch mode values are 0, 2 and 5, not consecutive, so code must compare against these
	 * constants rather than treat scanMode as an index or a range. An int field starts at 0, so a
	 * scanMode that was never set means BATCH_MODE_NONE.
	 */
	public static final int BATCH_MODE_NONE=0;
	public static final int BATCH_MODE_GARMENTSORT=2;
	public static final int BATCH_MODE_CLEANROOMBATCHES=5;

	String batchnumber;
	String companyCode;
	/**
	 * Does client use batchJob?	  
	 */
	boolean useBatchJob;
	boolean isOutscanPlantDeptCheck;
	/**
	 * java.sql.Date carries only a date. java.sql.Timestamp below also keeps time of day down to
	 * nanoseconds. Both start null, so code reading them before they are set gets null.
	 */
	Date m_planneddeliverydate;
	Timestamp m_lastoutscandate;
	boolean m_increaseWashes;
	/**
	 * The full list and the used list of sorting colours are private to this class;
	 * lastSortingColor stays package-visible. Both lists start null until assigned.
	 */
	private List<SortingColor> sortingColors;
	private List<SortingColor> usedSortingColors;
	SortingColor lastSortingColor;
}
