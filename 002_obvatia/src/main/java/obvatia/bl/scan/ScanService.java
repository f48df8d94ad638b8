package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.billing.BillingService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPlantFlagOptions;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDStockroomShippingScan;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.garment.IPDWorkOrderLineReplacement;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPackRagContents;
import obvatia.dal.ors.IPDUniqueORPackUniqueContents;
import obvatia.dal.plant.IPDBUServiceChargeEvent;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDActiveStockDeliveryDetail;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContKnt;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDTreatmentScanCharacteristic;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemBufferInfo;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemImage;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;

import org.springframework.stereotype.Service;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.cache.UniqueItemScanInfoMultiReadCache;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;
import java.util.Iterator;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.WearerGarmentsBudgetException;
import obvatia.bl.delivery.Route;
import obvatia.bl.product.Product;
import obvatia.bl.product.Supplier;
import java.util.List;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.exceptions.RecordChangedException;
import java.util.Collections;
import java.util.Hashtable;
import obvatia.dto.DTONumber;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockValueDTO;
import obvatia.dal.garment.IssueFromSDOBackOrdersProcessing;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import java.util.Enumeration;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockTransaction;
import obvatia.util.ABSResourceBundle;
import java.util.HashMap;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.Wearer;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.dal.PersistenceDelegate;
import java.util.Map;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.exceptions.WarningException;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.StockTransferHelper;
import obvatia.bl.product.SortingColor;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.product.TreatmentType;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.UniqueConstrainedException;
import java.sql.SQLException;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.callback.CallbackObject;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.util.ExceptionHandler;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.bl.garment.StockroomShippingScan;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import java.util.stream.Collectors;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.cache.CacheManager;
import obvatia.bl.billing.InvoiceLineProduct;
import java.util.Calendar;

/**
 * Service for scan handling of unique items; it holds one data access object per table it reads or
 * writes.
 */
@Service
public class ScanService extends GenericService {
	private BillingService billingService;
	private ContractService contractService;
	private DeliveryService deliveryService;
	private HelperService helperService;
	private ScanService scanService;
	private StockRoomService stockRoomService;
	private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDRaggedItem pdRaggedItem;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDCustomer pdCustomer;
    private IPDScan pdScan;
    private IPDProductConversion pdProductConversion;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDLabelPrinter pdLabelPrinter;
    private IPDWashingProcess pdWashingProcess;
    private IPDProduct pdProduct;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDUniqueItemEmblem pdUniqueItemEmblem;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDPlant pdPlant;
    private IPDMultiReadScanBatch pdMultiReadScanBatch;
    private IPDCleanroomBatch pdCleanroomBatch;
    private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
    private IPDUniqueORPackRagContents pdUniqueORPackRagContents;
    private IPDUniqueORPackUniqueContents pdUniqueORPackUniqueContents;
    private IPDBUServiceChargeEvent pdBUServiceChargeEvent;
    private IPDPriceListPerCustomer pdPriceListPerCustomer;
    private IPDUniqueItemBufferInfo pdUniqueItemBufferInfo;
    private IPDCart pdCart;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
    private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
    private IPDSterilizationRun pdSterilizationRun;
    private IPDCleanroomBatchContent pdCleanroomBatchContent;
    private IPDPackingNoteBox pdPackingNoteBox;
    private IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
    private IPDAutomaticFlag pdAutomaticFlag;
    private IPDFlagOptions pdFlagOptions;
    private IPDPlantFlagOptions pdPlantFlagOptions;
    private IPDDeliveryScan pdDeliveryScan;

    private IPDTransportArticle pdTransportArticle;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDResidualValueHistory pdResidualValueHistory;
    private IPDRepairHistory pdRepairHistory;
    private IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;
    private IPDRepairType pdRepairType;
    private IPDIssueHistory pdIssueHistory; 
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
    private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
    private IPDLabelLayout pdLabelLayout;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDStockRoom pdStockRoom;
    private IPDReasonCode pdReasonCode;
    private IPDDepartment pdDepartment;
    private IPDCurrency pdCurrency;
    private IPDQualityGrade pdQualityGrade;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    private IPDActiveStockLocation pdActiveStockLocation;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNote pdPackingNote;
    private IPDActiveStockDelivery pdActiveStockDelivery;
    private IPDActiveStockDeliveryDetail pdActiveStockDeliveryDetail;
    private IPDRouteControl pdRouteControl;
    private IPDUniqueBundle pdUniqueBundle;
    private IPDUniqueItemImage pdUniqueItemImage;
    private IPDResidualValueScheme pdResidualValueScheme;
    private IPDStandardLocationPerProduct pdStandardLocationPerProduct;
    private IPDRouteStop pdRouteStop;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private IPDStockTransaction pdStockTransaction;
    private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
	private IPDPickListLineOrigin pdPickListLineOrigin;
    private IPDStockTransferHeader pdStockTransferHeader;
    private IPDStockTransferLine pdStockTransferLine;
    private IPDStockTransferUniqueItem pdStockTransferUniqueItem;
    private IPDModification pdModification;
    private IPDStockQuantity pdStockQuantity;
    /**
     * Nineteen parameters in order: work order state, then the unique-item flag, then stock source
     * and labels; callers pass them positionally.
     */
    private IPDCustomerActivities pdCustomerActivities;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDMultiReadScanBatchContKnt pdMultiReadScanBatchContKnt;
    private IPDFlag pdFlag;
    private IPDTreatmentType pdTreatmentType;
    private IPDWorkstation pdWorkstation;
    private IPDTreatmentScanCharacteristic pdTreatmentScanCharacteristic;
    private IPDTreatmentScan pdTreatmentScan;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDUHFReaderStatus pdUhfReaderStatus;
    private IPDStockroomShippingScan pdStockroomShippingScan;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;


    // Constants
    public static final int CREATE_STOCKTRANSACTION = 0;
    public static final int NOT_CREATE_STOCKTRANSACTION = 1;
    public static final int IGNORE_STOCKTRANSACTION = -1;
    /**
     * Chipping modes: 1 chips items right away and 2 defers chipping until later.
     */
    public static final int CHIP_ITEMS_NOW = 1;
    public static final int CHIP_ITEMS_LATER = 2;

    /**
     * Sets the washing process on the item: the product's one for status "10",
     * otherwise the customer's product list setting, the plant setting (with the
     * MULTIPLANTSETTINGS module) or the product's one, in that order.
     */
    public void loadWashingProcessIntoUniqueItem(UniqueItem uniqueitem) throws ServerArchipelException {
        // Status code "10" bypasses every customer and plant setting; the item always gets the
        // product's washing process, even when it has a customer.
        if (uniqueitem.getStatus().getCode().equals("10")) {
            uniqueitem.setWashingProcess(uniqueitem.getProduct().getWashingProcess());
        } else {
            // Without a customer the method returns before the final loadInfo call, so the item's
            // washing process is left exactly as it was and its details are not loaded.
            if (uniqueitem.getCustomer() == null) {
                return;
            }
            // The lookup date is the current time, so the list entry chosen is the one valid
            // today, not at the item's scan or delivery date.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()),
                    uniqueitem, -1, false, true);
            if (plpc != null && plpc.getWashProcess() != null) {
                uniqueitem.setWashingProcess(plpc.getWashProcess());
            } else if (uniqueitem.getBusinessUnit() != null) {
                long plantID = -1L;
                // A failed plant lookup is swallowed and plantID stays -1, so the settings query
                // then runs with -1 as the plant and the product's own washing process becomes the
                // usual outcome.
                try {
                    // The business unit ID is mapped to its PLANT_ID through the BUSINESSUNIT
                    // table, because plant product settings are keyed by plant rather than
                    // business unit.
                    plantID = HelperService.getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "PLANT_ID",
                            Long.valueOf(uniqueitem.getBusinessUnit().getID()));
                } catch (Exception e) {}
                // The plant settings are read even when the MULTIPLANTSETTINGS module is off; only
                // their use depends on the module check below.
                PlantProductSettings pps = pdPlantProductSettings.findPlantProductSettingsForProduct(uniqueitem.getProduct()
                        .getID(), plantID);
                // All three conditions must hold to use the plant setting; if the module is
                // absent, no settings row exists, or the row has no washing process, the product
                // default applies.
                if (AppServer.getInstance().hasModule("MULTIPLANTSETTINGS") && pps != null
                        && pps.getWashProcess() != null) {
                    uniqueitem.setWashingProcess(pps.getWashProcess());
                } else {
                    uniqueitem.setWashingProcess(uniqueitem.getProduct().getWashingProcess());
                }
            }
        }
        // Any branch above can leave the washing process null (a product without one, or an
        // untouched item), so details are loaded only when one is set.
        if (uniqueitem.getWashingProcess() != null) {
            pdWashingProcess.loadInfo(uniqueitem.getWashingProcess());
        }
    }

    /**
     * Convenience overload that always passes true as the second argument of the two-argument
     * lookup.
     */
    public UniqueItem getUniqueItem(long itemID) throws ServerArchipelException {
        return getUniqueItem(itemID, true);
    }

	public UniqueItem getUniqueItem(long itemID, boolean allInfo) throws ServerArchipelException {
		boolean hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
		if (pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
			UniqueItemNonPool uniqueItemNonPool = new UniqueItemNonPool(itemID);
			pdUniqueItem.load(uniqueItemNonPool);

			if (hasPSPOOS && uniqueItemNonPool.getUniqueItemFixedInfo() != null) {
				boolean uiOOS = pdUniqueItemFixedInfo.checkOutOfService(itemID);
				uniqueItemNonPool.getUniqueItemFixedInfo().setOutOfService(uiOOS);
			}

			// A note number of 0 means none is stored on the item, so the latest packing note is
			// looked up. For non-pool items a missing note becomes -1, while the pool branch below
			// keeps 0; callers can tell "looked up, none found" (-1) from "never looked up" only
			// for non-pool items.
			if (uniqueItemNonPool.getLastDeliveryNoteNumber() == 0) {
				PackingNote packingNote = pdUniqueItem.getPackingNoteNumberForUniqueItem(itemID);
				uniqueItemNonPool.setLastDeliveryNoteNumber(packingNote != null ? packingNote.getNoteNumber() : -1);
				uniqueItemNonPool.setDeliveryDate(packingNote != null ? packingNote.getDeliveryDate() : null);
			}
			// The timestamp read here is put back after pdUniqueItemNonPool.load, so that load
			// cannot replace the value taken from the base load; later saves rely on the base
			// record's timestamp.
			Timestamp timeStamp = uniqueItemNonPool.getTimestamp();
			pdUniqueItemNonPool.load(uniqueItemNonPool);
			if (uniqueItemNonPool.getReplacementWorkOrderLine() != null) {
				pdWorkOrderLine.loadInfo(uniqueItemNonPool.getReplacementWorkOrderLine());
			}
			uniqueItemNonPool.setTimestamp(timeStamp);

			if (allInfo) {
				loadWashingProcessIntoUniqueItem(uniqueItemNonPool);
				loadRepairPointerInfoIntoUniqueItem(uniqueItemNonPool);

				if (uniqueItemNonPool.getActiveStockLocation() != null) {
					pdActiveStockLocation.loadInfo(uniqueItemNonPool.getActiveStockLocation());
				}

				// With allInfo the non-pool path assumes wearer employment, wearer, customer,
				// product, size definition and business unit are all present; any of them being
				// null throws a NullPointerException here or below.
				uniqueItemNonPool
						.setCodeLabelLayout(uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getCodeLabelLayout());
				boolean isPrintNameLabelOnEmblemTempl = pdUniqueItem.isPrintNameLabelOnEmblemTemplateLevel(
						uniqueItemNonPool.getProduct().getID(), uniqueItemNonPool.getSizeDefinition().getID(),
						uniqueItemNonPool.getWearerEmployment().getID());
				LabelLayout nameLL = null;
				if (isPrintNameLabelOnEmblemTempl) {
					long wearerFunctionID = -1;
					if (uniqueItemNonPool.getWearerEmployment().getWearerFunction() != null) {
						wearerFunctionID = uniqueItemNonPool.getWearerEmployment().getWearerFunction().getID();
					}

					nameLL = pdUniqueItem.getConfiguredLabelLayout(
							uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getID(), wearerFunctionID, 2);
					uniqueItemNonPool.setNameLabelLayout(nameLL);

					uniqueItemNonPool.setPrintNameLabelOnEmblemTempl(isPrintNameLabelOnEmblemTempl);
				}
				loadInternalBUs(uniqueItemNonPool, uniqueItemNonPool.getCustomer().getID(),
						uniqueItemNonPool.getProduct().getID(), uniqueItemNonPool.getBusinessUnit().getID());

				// The lookup result is cast to BigDecimal and unboxed, so a missing or non-numeric
				// customer setting fails here rather than defaulting.
				int customerPhasedDelivery = ((BigDecimal) HelperService.getObjectByCode("customer", "phaseddeliverywo", 1,
						new String[] { "customer_id" },
						new Object[] { uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getID() }))
						.intValue();
				uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().setPhasedDeliveryWO(customerPhasedDelivery);

				if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
					uniqueItemNonPool.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItemNonPool.getID()));
				}
			}

			// For status code "10" any flag on the wearer employment and on the wearer is cleared
			// on the returned object only. This runs whether or not allInfo is set.
			if (uniqueItemNonPool.getStatus().getCode().equals("10") && (uniqueItemNonPool.getWearerEmployment() != null)) {
				if (uniqueItemNonPool.getWearerEmployment().getFlag() != null) {
					uniqueItemNonPool.getWearerEmployment().setFlag(null);
				}

				if ((uniqueItemNonPool.getWearerEmployment().getWearer() != null)
						&& (uniqueItemNonPool.getWearerEmployment().getWearer().getFlag() != null)) {
					uniqueItemNonPool.getWearerEmployment().getWearer().setFlag(null);
				}
			}
			return uniqueItemNonPool;
		}
		UniqueItemPool uniqueItemPool = new UniqueItemPool(itemID);
		pdUniqueItem.load(uniqueItemPool);

		// Unlike the non-pool branch, a missing packing note leaves the number at 0 here, not -1.
		if (uniqueItemPool.getLastDeliveryNoteNumber() == 0) {
			PackingNote packingNote = pdUniqueItem.getPackingNoteNumberForUniqueItem(itemID);
			uniqueItemPool.setDeliveryDate(packingNote != null ? packingNote.getDeliveryDate() : null);
			uniqueItemPool.setLastDeliveryNoteNumber(packingNote != null ? packingNote.getNoteNumber() : 0L);
		}

		if ((allInfo) && (uniqueItemPool.getActiveStockLocation() != null)) {
			pdActiveStockLocation.loadInfo(uniqueItemPool.getActiveStockLocation());
		}

		if (hasPSPOOS && uniqueItemPool.getUniqueItemFixedInfo() != null) {
			boolean isUiOOS = pdUniqueItemFixedInfo.checkOutOfService(itemID);
			uniqueItemPool.getUniqueItemFixedInfo().setOutOfService(isUiOOS);
		}

		// The stock room location is only loaded for status codes "25" and "10" and a positive ID;
		// otherwise it stays as the bare reference from the base load.
		if ((uniqueItemPool.getUniqueItemFixedInfo() != null)
				&& (uniqueItemPool.getUniqueItemFixedInfo().getStockRoomLocation() != null)
				&& uniqueItemPool.getUniqueItemFixedInfo().getStockRoomLocation().getID() > 0
				&& (uniqueItemPool.getStatus().getCode().equals("25") || uniqueItemPool.getStatus().getCode().equals("10"))) {
			pdStockRoomLocation.loadInfo(uniqueItemPool.getUniqueItemFixedInfo().getStockRoomLocation());
		}

		// A pool item with a distribution point takes the code label layout from that point's
		// customer and never gets a name layout; only a related customer without a distribution
		// point gets both configured layouts (types 1 and 2, no wearer function, -1).
		if (allInfo && uniqueItemPool.getDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(uniqueItemPool.getDistributionPoint());
			uniqueItemPool.setCodeLabelLayout(
					uniqueItemPool.getDistributionPoint().getDepartment().getCustomer().getCodeLabelLayout());
			uniqueItemPool.setNameLabelLayout(null);
		} else if (allInfo && uniqueItemPool.getRelatedCustomer() != null) {
			uniqueItemPool.setCodeLabelLayout(
					pdUniqueItem.getConfiguredLabelLayout(uniqueItemPool.getRelatedCustomer().getID(), -1, 1));
			uniqueItemPool.setNameLabelLayout(
					pdUniqueItem.getConfiguredLabelLayout(uniqueItemPool.getRelatedCustomer().getID(), -1, 2));
		}

		if (allInfo && uniqueItemPool.getLastDistributionPointLink() != null) {
			pdDistributionPoint.loadRelatedInfoLink(uniqueItemPool.getLastDistributionPointLink());

			// The last distribution point link is copied into fresh DistributionPoint, Department
			// and Customer objects. It fills the item's distribution point only when the item has
			// none, so an existing one is never overwritten.
			if (uniqueItemPool.getLastDistributionPointLink() != null
					&& uniqueItemPool.getLastDistributionPointLink().getDepartmentLink() != null
					&& uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink() != null) {
				DistributionPoint dp = new DistributionPoint(
						uniqueItemPool.getLastDistributionPointLink().getID());
				Department dep = new Department(
						uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getID());
				pdDepartment.loadInfo(dep);
				pdDistributionPoint.loadInfo(dp);

				Customer c = new Customer(
						uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink().getID());
				c.setName(
						uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink().getName());
				c.setNumber(uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink()
						.getCustomerNumber());
				dep.setCustomer(c);
				dp.setDepartment(dep);

				if (uniqueItemPool.getDistributionPoint() == null) {
					uniqueItemPool.setDistributionPoint(dp);
				}
			}
		}

		if (allInfo) {
			// Missing customer, product or business unit are passed as -1, but loadInternalBUs
			// itself still reads the product and business unit from the item.
			loadInternalBUs(uniqueItemPool,
					uniqueItemPool.getCustomer() != null ? uniqueItemPool.getCustomer().getID() : -1,
					uniqueItemPool.getProduct() != null ? uniqueItemPool.getProduct().getID() : -1,
					uniqueItemPool.getBusinessUnit() != null ? uniqueItemPool.getBusinessUnit().getID() : -1);

			loadWashingProcessIntoUniqueItem(uniqueItemPool);

			loadRepairPointerInfoIntoUniqueItem(uniqueItemPool);

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				uniqueItemPool.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItemPool.getID()));
			}
		}

		return uniqueItemPool;
	}

	/**
	 * Sets the internal processing business unit on the item when one is found. A general pool
	 * item (pool flag 1, no related customer) takes element 1 of the returned list, every other
	 * item takes element 0, so each list must be at least that long. The customerID argument is
	 * used only in the general pool case; productID and buID are not used.
	 */
	public void loadInternalBUs(UniqueItem ui, long customerID, long productID, long buID)
			throws ServerArchipelException {

		BusinessUnit intBU = null;
		ArrayList buList = null;

		/*
		 * general pool item without related customer
		 */
		if (ui.getPoolItem() == 1 && ui.getRelatedCustomer() == null) {
			buList = pdCustomerActivities.getAllBUForGeneralPoolItem(customerID, ui.getProduct().getID(),
					ui.getBusinessUnit().getID());
			if (buList != null) {
				intBU = (BusinessUnit) buList.get(1);
			}

		} else {
			buList = pdCustomerActivities.getInternalAndInvBUForProduct(ui.getCustomer() != null ? ui.getCustomer().getID() : -1, ui.getProduct().getID(),
					ui.getBusinessUnit().getID());
			if (buList != null) {
				intBU = (BusinessUnit) buList.get(0);
			}
		}

		if (intBU != null) {
			// A new BusinessUnit with only ID, code and description is built rather than attaching
			// the loaded one.
			BusinessUnit internalBU = new BusinessUnit(intBU.getID());
			internalBU.setCode(intBU.getCode());
			internalBU.setDescription(intBU.getDescription());
			ui.setInternalProcessingBusinessUnit(internalBU);
		}
	}

	/**
	 * returns Unique- or RaggedItem
	 */
	public PersistentObject getUniqueItemOnTrans(long itemID) throws ServerArchipelException {
		// A non-null primary or secondary ID marks the item as a unique item; anything else is
		// loaded as a ragged item.
		if (pdUniqueItem.getPrimaryOrSecondaryID(itemID, true) != null) { // UniqueItem
			UniqueItem uniqueItem = getUniqueItem(itemID);

			if ((uniqueItem.getUniqueItemFixedInfo() != null)
					&& (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null)) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("stockRoomLocation", 1,
						uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), 9);

				if (uniqueItem.getProduct() != null) {
					sc.addCondition("product", 1, uniqueItem.getProduct().getID(), 9);
				}

				pdStockRoomLocation.loadStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation(),
						sc);
			}

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				uniqueItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItem.getID()));
			}

			return uniqueItem;

		} else { // RaggedItem
			RaggedItem raggedItem = new RaggedItem(itemID);
			pdRaggedItem.load(raggedItem);

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				raggedItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(raggedItem.getID()));
			}
			return raggedItem;
		}
	}

	/**
	 * This method may return:
	 * - a UniqueItemPool 
	 * - or a UniqueItemNonPool
	 * - or a RaggedItem
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU)
			throws ServerArchipelException {
		return getUniqueItem(idCodeStr, isAmm, internalBU, true);
	}

	/**
	 * This method may return:
	 * - a UniqueItemPool 
	 * - or a UniqueItemNonPool
	 * - or a RaggedItem
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU, boolean loadAll)
			throws ServerArchipelException {
		return getUniqueItem(idCodeStr, isAmm, internalBU, loadAll, false);
	}

	/**
	 * This method may return:
	 * - a UniqueItemPool 
	 * - or a UniqueItemNonPool
	 * - or a RaggedItem
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU, boolean loadAll, boolean loadBUInfo)
			throws ServerArchipelException {

		long itemID = -1;
		boolean isUniqueItemFromCurrentBU = false;
		boolean isRaggedItemFromCurrentBU = false;

		// Only a 7-character code counts as an AMM number; an AMM code of any other length is
		// treated as an ID code.
		if (isAmm && (idCodeStr.length() == 7)) { // 7-digit AMM scanned
			itemID = pdUniqueItem.getUniqueItemAMM(idCodeStr);
		} else { // ID Code scanned
			isUniqueItemFromCurrentBU = pdUniqueItem.isCurrentBusinessUnitForUniqueItem(idCodeStr);

			if (!isUniqueItemFromCurrentBU) {
				isRaggedItemFromCurrentBU = pdRaggedItem.isCurrentBusinessUnitForRaggedItem(idCodeStr);
			}

			// When the code is a ragged item of the current business unit, a null result from
			// getRaggedItem falls through with itemID still -1, and then to the ragged lookup
			// again below.
			if (!isRaggedItemFromCurrentBU) {
				itemID = pdUniqueItem.getUniqueItemID(idCodeStr, true, false, true, true, -1, false, internalBU);
			} else {
				RaggedItem raggedItem = getRaggedItem(idCodeStr, loadBUInfo);
				if (raggedItem != null) {
					return raggedItem;
				}
			}
		}

		if (itemID != -1) { // uniqueItem scanned
			UniqueItem uniqueItem = getUniqueItem(itemID, loadAll);

			if (uniqueItem.getUniqueItemFixedInfo() != null) {
				if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("stockRoomLocation", 1, uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), 9);

					if (uniqueItem.getProduct() != null) {
						sc.addCondition("product", 1, uniqueItem.getProduct().getID(), 9);
					}

					pdStockRoomLocation.loadStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation(), sc);
					pdStockRoom.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
				}

				if (uniqueItem.getUniqueItemFixedInfo().getCurrency() != null) {
					pdCurrency.loadInfo(uniqueItem.getUniqueItemFixedInfo().getCurrency());
				}
			}

			if (uniqueItem.getUniqueBundle() != null) {
				pdUniqueBundle.loadInfo(uniqueItem.getUniqueBundle());
			}

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				uniqueItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItem.getID()));
			}

			if (loadBUInfo && uniqueItem.getBusinessUnit() != null) {
				uniqueItem.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(uniqueItem.getBusinessUnit().getID()));
			}

			if (AppServer.getInstance().hasModule("UHFBUFFER")) 
				uniqueItem.setUniqueItemBufferInfo(pdUniqueItemBufferInfo.findUniqueItemBufferInfoForUniqueItemID(uniqueItem.getID()));
			
			return uniqueItem;

		} else if (!isAmm) { // raggedItem scanned
			RaggedItem raggedItem = getRaggedItem(idCodeStr, loadBUInfo);
			if (raggedItem != null) {
				return raggedItem;
			}
		}

		// Every path that finds nothing ends here with an exception; the message is refined to
		// name the owning business unit when one can be found.
		String msg = getResourceBundle().getString("ID_Code") + " " + idCodeStr + " "
				+ getResourceBundle().getString("msghas_not_been_found_");

		if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() && isAmm) {
			BusinessUnit bu = pdUniqueItem.getConnectedBU(idCodeStr, false, isAmm);
			if (bu != null) {
				msg = getResourceBundle().getString("msgConnectedBU") + " " + bu.getDescription() + ". "
						+ getResourceBundle().getString("msgScanNotAccepted");
			}
		} else {
			String businessUnitCodeAndDescription = null;
			// Failure of this extra lookup is logged and ignored so the generic "not found"
			// message is still thrown.
			try {
				businessUnitCodeAndDescription = getBusinessUnitInformationForUniqueItem(idCodeStr);
			} catch (Exception exception) {
				ExceptionHandlerServer.addToLogOnly(exception.getLocalizedMessage()); // no problem here, just try to retrieve a more exact Server Exception message than "has not been found"
			}

			if (businessUnitCodeAndDescription != null) {
				msg = getResourceBundle().getString("ID_Code") + " " + idCodeStr + " "
						+ getResourceBundle().getString("msgBelongsToBusinessUnit") + " "
						+ businessUnitCodeAndDescription;
			}
		}

		throw new ServerArchipelException(msg, msg);
	}

	/**
	 * Returns null when the item is a ragged item or when any step fails; errors are logged, not
	 * thrown. The scan ID is set from the value returned by pdScan.create.
	 */
	public Scan createScanForImageCapture(long itemId, long transactionTypeId) {
		Scan scan = null;
		try {
			PersistentObject po = getUniqueItemOnTrans(itemId);
			if (po instanceof UniqueItem) {
				scan = ((UniqueItem) po).makeScan(getSession().toUserSession(), transactionTypeId);
			}
			
			if (scan != null) {
				scan.setID(pdScan.create(scan));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		return scan;
	}

	/**
	 * Repair pointers are loaded only when an automatic flag of type 3 exists for the current
	 * plant, or for -1 when there is no session, business unit or plant. A failing flag lookup is
	 * logged and leaves the item unchanged.
	 */
	public void loadRepairPointerInfoIntoUniqueItem(UniqueItem uniqueItem) throws ServerArchipelException {
		Flag flagRepair = null;
		try{
			flagRepair = AppServer.getInstance().getAutoFlag(3, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		if (flagRepair == null) {
			return;
		}

		uniqueItem.setAllRepairPointers(pdUniqueItem.getRepairPointers(uniqueItem.getID(), flagRepair.getID()));
	}

	public String getBusinessUnitInformationForUniqueItem(String IDCode)
			throws ServerArchipelException {
		return pdUniqueItem.getBusinessUnitInformationForUniqueItem(IDCode);
	}


	public UniqueItem getUniqueItemForReplace(long itemID) throws ServerArchipelException {
		// Only items that have a non-pool record can be replaced; anything else is treated as a
		// pool item and rejected.
		if(!pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
			throw new ServerArchipelException("Cannot replace a pool item!", "Cannot replace a pool item!");
		}
		UniqueItemNonPool uniqueItemNonPool = new UniqueItemNonPool(itemID);
		pdUniqueItem.load(uniqueItemNonPool);
		Timestamp timeStamp = uniqueItemNonPool.getTimestamp();
		// The non-pool load overwrites the timestamp read from the base unique item load, so it is
		// saved first and restored after; the returned item keeps the base record's timestamp.
		pdUniqueItemNonPool.load(uniqueItemNonPool);
		uniqueItemNonPool.setTimestamp(timeStamp);
		
		return uniqueItemNonPool;
	}

	public WorkOrder checkPushOrder(long uiID, long workOrderID) throws ServerArchipelException{
		try{
			WorkOrder wo = pdWorkOrder.checkPushOrder(uiID);
			if (wo == null){
				return null;
			}
		
			// A workOrderID of -1 means no work order is expected, so any push order found for the
			// item is returned; otherwise the item must belong to that exact work order.
			if (workOrderID != -1 && wo.getID() != workOrderID){
				throw new ServerArchipelException(getResourceBundle().getString("msgItemsBelongsToDifferentWO1") + wo.getWorkOrderNumber() + getResourceBundle().getString("msgItemsBelongsToDifferentWO2"), getResourceBundle().getString("msgItemsBelongsToDifferentWO1") + wo.getWorkOrderNumber() + getResourceBundle().getString("msgItemsBelongsToDifferentWO2"));
			}
		
			return wo;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
		return null;
	}

	/**
	 * <p>
	 * Method to process multiple read scans, each item in its own transaction.
	 * @param uniqueItemIDs
	 * @param scanType
	 * @param scanFlags
	 * @param accept
	 * @param scanDateL
	 * @return
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public UniqueItemScanInfoMultiRead[] processMultiReadScansWithinTrans(long[] uniqueItemIDs, int scanType, ArrayList scanFlags, boolean accept, long scanDateL)
	throws ServerArchipelException, ScanException {
		UniqueItemScanInfoMultiRead[] itemsToReturn = null;
		// A null or empty ID array returns null rather than an empty array.
		if(uniqueItemIDs != null && uniqueItemIDs.length != 0) {
			itemsToReturn = new UniqueItemScanInfoMultiRead[uniqueItemIDs.length];
		}
		else {
			return itemsToReturn;
		}
		Date scanDate = ABSUtil.fromLongToDate(scanDateL);
        UniqueItemScanInfoMultiRead item = null;
        // The cache is kept per session under ScanMgr's key, so it is shared with whatever filled
        // it there; a fresh empty cache is the default.
        UniqueItemScanInfoMultiReadCache uismrCache = (UniqueItemScanInfoMultiReadCache)(SessionCache.getSessionVariable(ScanMgr.class, "uismrCache", new UniqueItemScanInfoMultiReadCache()));
		for(int i = 0; i < uniqueItemIDs.length; i ++) {
            // Get the item from the session cache
            item = (UniqueItemScanInfoMultiRead)(uismrCache.get(new UniqueItemScanInfoMultiRead(uniqueItemIDs[i])));
			((Object[])itemsToReturn)[i] = processOneItemMultiRead(item, scanType, scanFlags, accept, scanDate);
		}
		return itemsToReturn;
	}

    /**
     * Method that processes
     * a unique item scan
     * for a scan item passed in.
     *
     */
    public UniqueItemScanInfoMultiReadProcessed processOneItemMultiRead(UniqueItemScanInfoMultiRead item, int scanType, ArrayList scanFlags,
     boolean accept, Date scanDate) throws ServerArchipelException {
        // Items not found in the session cache come back as null entries in the result array
        // rather than stopping the batch.
        if(item == null) return null;
        UniqueItemScanInfoMultiReadProcessed uisim = null;
        String processingMessage = null;
        try {
            // Each item is committed or rolled back on its own, so one failing scan does not undo
            // the items processed before it in the same batch.
            getScanProcedures().processScan(item.getId(), scanFlags, scanType, accept, null, 
                scanDate, -1L, -1L, -1, -1L, null, -1L, null, -1L, null, null, 0, -1, -1, -1);
            Transaction.commit();
            //this says no message
            //that the scan has been
            //executed without errors
            processingMessage = null;
        }
        catch(Exception e) {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            //return possible errormessage if present
            processingMessage = 
                (e.getMessage() == null || e.getMessage().trim().equals( "") ? "Error" : e.getMessage());
        }
        uisim = UniqueItemScanInfoMultiReadProcessed.createNewUniqueItemScanInfoMultiReadProcessed(item, processingMessage);
        return uisim;
    }

    public void updateUniqueItemAndStockInfo(UniqueItem uniqueItem) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		UniqueItem oldUniqueItem = null;
		// Check if residual value history is used
		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
	    // The modification count is read before the item is stored, so it reflects the database
	    // state prior to this update.
	    long noOfExistingModifications = pdUniqueItem.getNoOfExistingModifications(uniqueItem.getID());
		if (uniqueItem instanceof UniqueItemNonPool) {
			oldUniqueItem = new UniqueItemNonPool(uniqueItem.getID());
		}
		else if (uniqueItem instanceof UniqueItemPool) {
			oldUniqueItem = new UniqueItemPool(uniqueItem.getID());
		}
		else {
			return;
		}
		try {
			// The old state is reloaded from the database to compare ownership, the free-extra
			// flag and modifications against the incoming item.
			pdUniqueItem.load(oldUniqueItem);
			if (oldUniqueItem instanceof UniqueItemNonPool) {
				pdUniqueItemNonPool.load((UniqueItemNonPool)oldUniqueItem);
			}
		}
		catch(NoDataFoundException ndfe) {
			throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItemNotFound"));
		}

		ResidualValueScheme rvs = null;

		// Becoming customer owned ends full rent today; returning from customer owned reopens it,
		// using the customer's end date when one is found and the maximum date otherwise.
		if (uniqueItem.isCustomerOwned() && !oldUniqueItem.isCustomerOwned()) {
			uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(today);
		}
		else if (!uniqueItem.isCustomerOwned() && oldUniqueItem.isCustomerOwned()) {
			Date endDateFullRent = ABSUtil.getABSMaxDate();
            if (uniqueItem.getCustomer() != null) {
                ArrayList returned = getEndDateFullRent(uniqueItem.getCustomer().getID(), today, uniqueItem);
                // The helper must return exactly [end date, residual value scheme]; any other
                // result falls back to the maximum date and no scheme.
                if (returned != null && returned.size() == 2) {
                    endDateFullRent = (Date) returned.get(0);
                    rvs = (ResidualValueScheme) returned.get(1);
                }
                else {
                    endDateFullRent = ABSUtil.getABSMaxDate();
                    rvs = null;
                }
            }
			uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(endDateFullRent);
		}

		boolean wasFreeExtra = false;
		boolean isFreeExtra = false;
		if (uniqueItem instanceof UniqueItemNonPool) {
			wasFreeExtra = ((UniqueItemNonPool)oldUniqueItem).isFreeExtraGarment();
			isFreeExtra = ((UniqueItemNonPool)uniqueItem).isFreeExtraGarment();
			// Check whether the free of charge flag should be removed
			if (uniqueItem.getAllUniqueItemFlags() != null && wasFreeExtra && !isFreeExtra) {
				// Plant -1 is used when the session has no business unit or plant.
				Flag flagFreeOfCharge = AppServer.getInstance().getAutoFlag(5, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
				if (flagFreeOfCharge != null) {
					// Get free of charge flag
					UniqueItemFlag uif = null;
					boolean found = false;
					Iterator it = uniqueItem.getAllUniqueItemFlags().iterator();
					while (it.hasNext() && !found) {
						uif = (UniqueItemFlag)it.next();
						if (uif.getID() == flagFreeOfCharge.getID()) {
							found = true;
							// Set status changed to deleted
							uif.setDbFlag('D');
						}
					}
				}
			}
		}
		
		pdUniqueItem.store(uniqueItem);
		pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1L);
		long stockQuantityID = updateStockWhenChangingUniqueItem(uniqueItem, oldUniqueItem);
		// Modifications and stock are stored here only when the stock update returned -1.
		if(stockQuantityID == -1) {
			pdUniqueItem.storeAllModificationsUpdateStock(uniqueItem, uniqueItem.getAllUniqueItemModifications(), noOfExistingModifications);
		}
		
		if (!uniqueItem.isCustomerOwned() && oldUniqueItem.isCustomerOwned()
			&& uniqueItem.getUniqueItemFixedInfo().getReasonCode().isChargeResidualValue() && uniqueItem.getCustomer() != null) {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue
				(new Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
				 uniqueItem.getFinishingMethod() == null ? -1 : uniqueItem.getFinishingMethod().getID());
			if(plpc != null) {
				// A scheme found while computing the end date takes precedence over the product
				// list's own scheme.
				if(rvs == null) {
					rvs = plpc.getResidualValueScheme();
				}
				pdResidualValueScheme.load(rvs);
			}
			IPricesPDHelper pdPrices = (IPricesPDHelper)Main.getBean(PricesPDHelper.class);
			ArrayList prices = pdPrices.getAllActivePriceLists(uniqueItem.getCustomer(), 3, today, true);
			ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
			dummyPlpc.setCustomerID(uniqueItem.getCustomer().getID());
			dummyPlpc.setProduct(uniqueItem.getProduct());
			dummyPlpc.setSizeDefinition(uniqueItem.getSizeDefinition());
			GenericPrice price = pdPrices.findPrice(3, prices, dummyPlpc, today);
			// Also calculate the residual value
			uniqueItem.getCustomer().setCurrency(pdCustomer.getCustomerCurrency(uniqueItem.getCustomer().getID()));
			int normLifeTime = 0;
			double calculatedPercentage = 0;
			ArrayList normValueAndResValue = null;
			// Without a scheme the norm lifetime and percentage stay 0.
			if(rvs != null) {
				normValueAndResValue = rvs.determineResidualValue(today, uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue(),
					uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), uniqueItem.getWashesTotal());
				normLifeTime = ((Integer)normValueAndResValue.get(0)).intValue();
				calculatedPercentage = ((Double)normValueAndResValue.get(1)).doubleValue();
			}
			OutOfCirculationHistory history = getScanProcedures().makeOutOfCirculationHistory(getSession(), uniqueItem, null, calculatedPercentage, calculatedPercentage,
				normLifeTime, price, uniqueItem.getSizeDefinition(), false, uniqueItem.getPoolItem()==1, 0, null, null);
			// For calculation basis 3 with the residual value history module, the amount and
			// theoretical percentage are recomputed from actual weeks in use; without the module
			// the amount is always zeroed.
			if (hasResidualValueHistory && rvs != null && rvs.getCalculationBasis() == 3) {
				normValueAndResValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, price != null ? price.getPrice() : 0, null, true);
				history.setTheoreticalPercentage(((Double)normValueAndResValue.get(1)).doubleValue());
				history.setAmount(((Double)normValueAndResValue.get(0)).doubleValue());
			}
			if (!hasResidualValueHistory) {
				history.setAmount(0d);
			}
			history.setStatus(0);
			createResidualValueHistory(uniqueItem, today, rvs, calculatedPercentage, history, 6);
		}

		if (uniqueItem.isCustomerOwned() && !oldUniqueItem.isCustomerOwned() 
			&& uniqueItem.getUniqueItemFixedInfo().getReasonCode().isChargeResidualValue() && uniqueItem.getCustomer() != null) {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue
				(new Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
				 uniqueItem.getFinishingMethod() == null ? -1 : uniqueItem.getFinishingMethod().getID());
			if(plpc != null) {
				rvs = null;
				boolean isBNLCustomer = false;
				try {
					isBNLCustomer = (CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()));
				}
				catch(Exception e) {
					ExceptionHandlerServer.addToLog(e.getMessage());
				}
				// Only for the BNL company is a scheme looked up per product-list entry and reason
				// code; otherwise, or if none is configured, the product list's scheme is used.
				if(isBNLCustomer) {
					rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID());
				}
				if(rvs == null) {
					rvs = plpc.getResidualValueScheme();
				}
				// Load residual value scheme
				pdResidualValueScheme.load(rvs);
			}
			// Make residual value history
			makeOutOfCircHistoryForCustOwned(uniqueItem, today, rvs);
		}
		if (uniqueItem instanceof UniqueItemNonPool) {
			// Update wearer inventory
			WearerInventory wearerInventory = ((UniqueItemNonPool)uniqueItem).getWearerInventory();
			// The wearer inventory changes only when the free-extra state flipped in either
			// direction.
			if (wearerInventory != null && ((!wasFreeExtra && isFreeExtra) || (wasFreeExtra && !isFreeExtra))) {
				pdWearerInventory.loadInfo(wearerInventory);
				pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
				// Check whether free of charge should be decreased or increased
				int adjustMaxInventAndMaxFree = 0;
				try {
					// If the setting cannot be read it counts as 0, so the maximum inventory and
					// maximum free quantities are left unchanged.
					adjustMaxInventAndMaxFree = AppServer.getIntSettingValue("ADJUSTMAXINVENTANDMAXFREE");
				}
				catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
				// Moving an item out of free-extra shifts one unit from free of charge to
				// circulation, and the reverse otherwise; decrements are clamped at 0, so for
				// example a free quantity of 0 stays 0 while circulation still rises by 1.
				if (wasFreeExtra && !isFreeExtra) {
					// Decrease free of charge quantity
					wearerInventory.setFreeOfChargerQty(Math.max((wearerInventory.getFreeOfChargerQty() - 1), 0));
					wearerInventory.setCircInventory((wearerInventory.getCircInventory() + 1));
					if (adjustMaxInventAndMaxFree == 1) {
						wearerInventory.setMaxFreeOfCharge(Math.max((wearerInventory.getMaxFreeOfCharge() - 1), 0));
						wearerInventory.setMaxInventory((wearerInventory.getMaxInventory() + 1));
					}
				}
				else {
					// Increase free of charge quantity
					wearerInventory.setFreeOfChargerQty(wearerInventory.getFreeOfChargerQty() + 1);
					wearerInventory.setCircInventory(Math.max((wearerInventory.getCircInventory() - 1), 0));
					if (adjustMaxInventAndMaxFree == 1) {
						wearerInventory.setMaxFreeOfCharge(wearerInventory.getMaxFreeOfCharge() + 1);
						wearerInventory.setMaxInventory(Math.max((wearerInventory.getMaxInventory() - 1), 0));
					}
				}
				// Store changes
				pdWearerInventory.storeInfo(wearerInventory);
			}
		}
		
		// Check if repair history must be created for the modifications that are added to the uniqueItem
		if(uniqueItem instanceof UniqueItemNonPool) {
			// Get the old modifications
			UniqueItemNonPool oldUinp = (UniqueItemNonPool)oldUniqueItem;
			ArrayList oldModif = (oldUinp.getAllUniqueItemModifications() != null ? oldUinp.getAllUniqueItemModifications() : new ArrayList());

			UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;
			ArrayList modif = (uinp.getAllUniqueItemModifications() != null ? uinp.getAllUniqueItemModifications() : new ArrayList());
			ArrayList addedModif = new ArrayList();
			if(modif != null && modif.size() > 0) {
				Iterator it = modif.iterator();
				while(it.hasNext()) {
					Modification mod = (Modification)it.next();
					// Added modifications are those in the new list that the old list does not
					// contain, as judged by their equals method.
					if(!oldModif.contains(mod)) {
						addedModif.add(mod);
					}
				}
			}
			
			// For the added modifications
			if(addedModif.size() > 0) {
				// By the configuration it has been determined if repair history must be created or not
				long varServ = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "VARIABLESERVICES", Long.valueOf(uinp.getWearerEmployment().getWearer().getCustomer().getID()));
				// A VARIABLESERVICES value of 0 means no repair history; 1 gives status 1 and any
				// other nonzero value status 0.
				if(varServ != 0) {
					// For each modification a repair history must be created
					Iterator it = addedModif.iterator();
					while(it.hasNext()) {
						UniqueItemModification mod = (UniqueItemModification)it.next();
						RepairHistory repairHistory = new RepairHistory();
						repairHistory.setCustomer(uinp.getWearerEmployment().getWearer().getCustomer());
						repairHistory.setDistributionPoint(uinp.getWearerEmployment().getDistributionPoint());
						repairHistory.setWearerEmployment(uinp.getWearerEmployment());
						repairHistory.setProduct(uinp.getProduct());
						repairHistory.setUniqueItem(uniqueItem);
						Timestamp now = new Timestamp(System.currentTimeMillis());
						repairHistory.setRepairDate(now);
						repairHistory.setYear(ABSUtil.getYearNumber(now));
						repairHistory.setWeek(ABSUtil.getWeekNumber(now));
						repairHistory.setDay(ABSUtil.getABSDayOfWeek(now));
						repairHistory.setBusinessUnit(getSession().getCurrentBusinessUnit());
						repairHistory.setPool(false);
						// -999 is kept as the unit price and price per minute exactly as set here;
						// the amount is 0 for one unit.
						repairHistory.setUnitPrice(-999);
						repairHistory.setPricePerMinute(-999);
						// The status depends on the variable services setting
						repairHistory.setStatus(varServ == 1 ? 1 : 0);
						repairHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(repairHistory.getCustomer().getID(), uinp.getProduct().getID(), true, false));
						repairHistory.setPrimaryID(uinp.getPrimaryID());
						repairHistory.setAmount(0);
						repairHistory.setQuantity(1);
						repairHistory.setCustomerOwned(uniqueItem.isCustomerOwned());
						// Now determine the repair type
						pdModification.loadInfo(mod);
						// Customer-owned items use the COG repair type, both on the modification
						// and on its group.
						if(!uniqueItem.isCustomerOwned()) {
							repairHistory.setRepairType(mod.getRepairType());
						}
						else {
							repairHistory.setRepairType(mod.getRepairTypeCOG());
						}
						// If repair type is null it can still be kept on the modificationgroup
						if(repairHistory.getRepairType() == null) {
							ModificationGroup modGroup = pdModification.getGroupByProductAndSeq(uinp.getProduct().getID(), (mod.getSequenceNumber()));
							if(modGroup != null) {
								if(!uniqueItem.isCustomerOwned()) {
									repairHistory.setRepairType(modGroup.getRepairType());
								}
								else {
									repairHistory.setRepairType(modGroup.getRepairTypeCOG());
								}
							}
						}
						// A repair history is only created when a repair type was found on the
						// modification or its group; otherwise that modification is skipped.
						if(repairHistory.getRepairType() != null) {
							pdRepairType.loadInfo(repairHistory.getRepairType());
							repairHistory.setMinutes(repairHistory.getRepairType().getDefaultTime());
							// Time to store the repair history
							pdRepairHistory.create(repairHistory);
						}
					}
				}
			}
			
		}
	}


    /**
     * Returns a two-element list: index 0 is the end date of full rent, index 1 is the residual
     * value scheme used, or null when none applies. Callers read the list by position, so the
     * order must stay as it is.
     */
    public ArrayList getEndDateFullRent(long customerID, Date baseDate, UniqueItem uniqueItem) throws ServerArchipelException
    {
        ProductListPerCustomer plpc = null;
        Date date = null;
        ResidualValueScheme rvs = null;
        
        // Looks up the product list entry with the item's finishing method first, then falls back
        // to the entry without one (-1) when there is no method or no match.
        if (uniqueItem.getFinishingMethod() != null)
        {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
                                                                      uniqueItem.getFinishingMethod().getID());
        }
        if (plpc == null)
        {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
                                                                      -1L);
        }
        if (plpc != null && plpc.getResidualValueScheme() != null)
        {
            // load the full residual value scheme
            pdResidualValueScheme.load(plpc.getResidualValueScheme());
            rvs = plpc.getResidualValueScheme();
            // End date is baseDate plus the scheme's calculation weeks in days, minus days already
            // in circulation before this issue and, for end-rent-date method 1, minus the days
            // between baseDate and the last issue date. Example: 8 calculation weeks, 10 previous
            // days, method 0 gives baseDate + 46 days.
            date = ABSUtil.getDatePlusDays(baseDate, 7 * rvs.getCalculationWeeks() - uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() - (plpc.getEndRentDateMethod() == 1 ? ABSUtil.getDaysBetween(baseDate, uniqueItem.getUniqueItemFixedInfo().getLastIssueDate()) : 0));
        }
        else
        {
            // Without a product list entry or a residual value scheme, full rent never ends, so
            // the maximum application date is returned.
            date = ABSUtil.getABSMaxDate();
        }

        ArrayList result = new ArrayList();
        result.add(date);
        result.add(rvs);
        return result;
    }

    /**
     * Records the change to a unique item as scans and returns the stock quantity ID from the
     * stock update, or -1 when stock is not touched.
     */
    public long updateStockWhenChangingUniqueItem(UniqueItem uniqueItem, UniqueItem oldUniqueItem) throws ServerArchipelException
    {
        boolean productChanged = !uniqueItem.getProduct().equals(oldUniqueItem.getProduct());
        boolean sizeChanged = !uniqueItem.getSizeDefinition().equals(oldUniqueItem.getSizeDefinition());
        boolean laundryOwnedChanged = uniqueItem.isCustomerOwned() != oldUniqueItem.isCustomerOwned();
        boolean rowLocationChanged = false;
        
        // A row location counts as changed when exactly one side has a stock room location, or
        // both have one and the row or location code differs.
        if((uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null) && (oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null))
        {
            rowLocationChanged = false;
        }
        else if((uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) && (oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null))
        {
            if((!uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode().equals(oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode()))||
                    (!uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode().equals(oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode())))
                    rowLocationChanged = true;
            else
                rowLocationChanged = false;
        }
        else
        {
            rowLocationChanged = true;
        }       
        
        long stockQuantityID = -1;
        long transactionTypeID = -1;
        
        // Only one transaction type is chosen, by priority: product change, then size, then
        // customer-owned flag, then row location, then 80 when nothing differs. A product change
        // that also moves the item is therefore recorded as 81, not 93.
        if (productChanged)
        {
          transactionTypeID = 81L;
        }
        else if (sizeChanged)
        {
          transactionTypeID = 82L;
        }
        else if (laundryOwnedChanged)
        {
            if (uniqueItem.isCustomerOwned())
            {
                transactionTypeID = 85L;
            }
            else
            {
                transactionTypeID = 86L;
            }
        }
        else if(rowLocationChanged)
        {
            transactionTypeID = 93L;
        }
        else
        {
            transactionTypeID = 80L;            
        }

        // record the change as a scan
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        // The scan carries the old customer-owned flag and no issue date or distribution point,
        // because it records the item's state before the change.
        scan.setCustomerOwned(oldUniqueItem.isCustomerOwned());
        scan.setIssueDate(null);
        scan.setDistributionPointLink(null);
        pdScan.create(scan);

        //create a Scan for inventory transactions also
        if ((uniqueItem.getUniqueItemFixedInfo() != null) && (uniqueItem.getUniqueItemFixedInfo().getReasonCode() != null) && (uniqueItem.getUniqueItemFixedInfo().getReasonCode().isStockInventoryTransaction()))
        {
            Scan scanInvTrans = uniqueItem.makeScan(getSession().toUserSession(), 65L);
            scanInvTrans.setCustomerOwned(oldUniqueItem.isCustomerOwned());
            scanInvTrans.setIssueDate(null);
            scanInvTrans.setDistributionPointLink(null);
            pdScan.create(scanInvTrans);
            
            // A move scan (93) is added only when the main scan was not already of type 93, so the
            // same move is not recorded twice.
            if (rowLocationChanged && (93L!=transactionTypeID))
            {
                Scan scanMove = uniqueItem.makeScan(getSession().toUserSession(), 93L);
                scanMove.setCustomerOwned(oldUniqueItem.isCustomerOwned());
                scanMove.setIssueDate(null);
                scanMove.setDistributionPointLink(null);
                pdScan.create(scanMove);
            }
        }
        

        // Stock is updated only when the MAG module is present and the item's status code is "10".
        if (AppServer.getInstance().hasModule("MAG") && uniqueItem.getStatus().getCode().equals("10"))
        {
            // update the stock based on this change
            stockQuantityID = stockRoomService.updateStockInfoForUniqueItem(oldUniqueItem, uniqueItem, transactionTypeID, uniqueItem.getUniqueItemFixedInfo().getReasonCode(), false);
        }
        return stockQuantityID;
    }

    /**
     * Creates an out-of-circulation history for a customer-owned item and then a residual value
     * history with transaction type 5. Without a scheme, the norm lifetime and percentage stay 0.
     */
    public void makeOutOfCircHistoryForCustOwned(UniqueItem uniqueItem, Date today, ResidualValueScheme rvs) throws ServerArchipelException
    {
        int normLifeTime = 0;
        double calculatedPercentage = 0.0;

        // we must make a new unique item residual value history    
        boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");

        if (rvs != null)
        {
            ArrayList normValueAndResValue = rvs.determineResidualValue(today, uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue(), uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), uniqueItem.getWashesTotal());
            // determineResidualValue returns the norm lifetime at index 0 and the percentage at
            // index 1.
            normLifeTime = (Integer)normValueAndResValue.get(0);
            calculatedPercentage = (Double)normValueAndResValue.get(1);
        }

        IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        ArrayList prices = pdPrices.getAllActivePriceLists(uniqueItem.getCustomer(), 3, today, true);
        // The dummy product list entry only carries customer, product and size, so findPrice can
        // match a price of type 3 against those.
        ProductListPerCustomer dummyPlpc = new ProductListPerCustomer(); // make dummy
        dummyPlpc.setCustomerID(uniqueItem.getCustomer().getID());
        dummyPlpc.setProduct(uniqueItem.getProduct());
        dummyPlpc.setSizeDefinition(uniqueItem.getSizeDefinition());
        GenericPrice price = pdPrices.findPrice(3, prices, dummyPlpc, today);
        
        uniqueItem.getCustomer().setCurrency(pdCustomer.getCustomerCurrency(uniqueItem.getCustomer().getID()));
        OutOfCirculationHistory history = getScanProcedures().makeOutOfCirculationHistory(getSession(), uniqueItem, null, calculatedPercentage, calculatedPercentage, normLifeTime, price, uniqueItem.getSizeDefinition(), false, uniqueItem.getPoolItem() == 1, 0.0, null, null);
        // The history is stored with status 0.
        history.setStatus(0);

        // For calculation basis 3 the amount and theoretical percentage are replaced by the
        // actual-weeks-in-use calculation, which returns the amount at index 0 and the percentage
        // at index 1. A missing price counts as 0.
        if (hasResidualValueHistory && (rvs != null) && (rvs.getCalculationBasis() == 3))
        {
            ArrayList normValueAndResValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, (price != null ? price.getPrice() : 0), null, true);
            history.setTheoreticalPercentage((Double)normValueAndResValue.get(1));
            history.setAmount((Double)normValueAndResValue.get(0));
        }
        pdOutOfCirculationHistory.create(history);

        createResidualValueHistory(uniqueItem, today, rvs, calculatedPercentage, history, 5);
    }

    /**
     * Does nothing unless the RESIDUALVALUEHISTORY module is present and the item has no lease
     * weeks. Transaction types 5 and 6 also write residual values back onto the unique item.
     */
    public void createResidualValueHistory(UniqueItem uniqueItem, Date today, ResidualValueScheme rvs, double calculatedPercentage, OutOfCirculationHistory history, int transactionType)
            throws ServerArchipelException
    {
        // we must make a new unique item residual value history
        boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
        if (hasResidualValueHistory && (uniqueItem.getLeaseWeeks() == null))
        {
            ResidualValueHistory rvh = new ResidualValueHistory();

            rvh.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
            rvh.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
            rvh.setDepartmentLink(new DepartmentLink(uniqueItem.getDepartment().getID()));
            rvh.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPointID()));
            // Only non-pool items carry a wearer employment link.
            if (uniqueItem instanceof UniqueItemNonPool)
            {
                WearerEmployment we = ((UniqueItemNonPool)uniqueItem).getWearerEmployment();
                if (we != null)
                {
                    rvh.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
                }
            }
            rvh.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
            rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
            rvh.setFinishingMethod(uniqueItem.getFinishingMethod());
            rvh.setCalculationDate(new Timestamp(today.getTime()));
            rvh.setYear(ABSUtil.getYearNumberOfWeek(today));
            rvh.setWeek(ABSUtil.getWeekNumber(today));

            ArrayList residValue = null;

            if (rvs != null)
            {
                rvh.setResidualValueScheme(rvs);
                rvh.setResidualValueSchemeCode(rvs.getCode());
                rvh.setBaseCalculationWeeks(rvs.getCalculationWeeks());
                rvh.setReplacementPriceType((byte)rvs.getReplacementPriceType());

                // determine the age used to pick the scheme definition
                int age = 0;
                // The age in weeks counts days before this issue plus days from the last issue
                // until now, rounded up to whole weeks. Example: 10 + 5 days gives 3 weeks.
                // Calculation basis 1 picks the scheme definition by weeks; any other basis picks
                // it by total washes.
                int ageInWeeks = (int)Math.ceil((uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), new Date(System.currentTimeMillis()))) / 7.0);
                if (rvs.getCalculationBasis() == 1)
                {
                    age = ageInWeeks;
                }
                else
                {
                    age = uniqueItem.getWashesTotal();
                }
                ResValSchemeDefinition def = rvs.getProperDefinition(age);
                if (def != null)
                {
                    rvh.setResValSchemeDefinition(def);
                    rvh.setDefinitionType((byte)def.getDefinitionType());
                    rvh.setStartRange(def.getRangeStart());
                    rvh.setEndRange(def.getRangeEnd());
                    rvh.setStartPercentage(def.getStartPercentage());
                    rvh.setEndPercentage(def.getEndPercentage());
                    rvh.setFixedPercentage(def.getFixedPercentage());
                }
            }

            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(today, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), ((uniqueItem.getFinishingMethod() == null) ? -1 : uniqueItem.getFinishingMethod().getID()));
            double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());			       
            rvh.setReplacementPrice(replacementPrice);
            rvh.setTransactionType(transactionType);

            // The amount is the percentage of the replacement price. Example: 40% of 25.00 gives
            // 10.00. Basis 3 overwrites it below.
            rvh.setResidualValueAmount(calculatedPercentage * replacementPrice / 100);
            rvh.setOnPassiveStock((byte)1);
            rvh.setResidualValuePercentage(calculatedPercentage);
            rvh.setCurrency(uniqueItem.getUniqueItemFixedInfo().getCurrency());
            rvh.setCalculationWeeks(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
            rvh.setWeeksInCirc(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
            // Days on stock are converted to weeks and rounded up.
            rvh.setWeeksOnStock((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious() / 7.0));

            rvh.setWashes(uniqueItem.getWashesTotal());
            if (rvs != null && rvs.getCalculationBasis() == 3)
            {
                residValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, replacementPrice, null, true);
            	rvh.setResidualValueAmount(((Double)residValue.get(0)).doubleValue());
            	rvh.setResidualValuePercentage(((Double)residValue.get(1)).doubleValue());
            	rvh.setCalculationBasis(3);
            }

            pdResidualValueHistory.create(rvh);


            // Type 6 stores the theoretical percentage truncated to a whole number and
            // recalculates the amount. Type 5 copies the values from the history as they are. The
            // item is reloaded before each store.
            if (transactionType == 6)
            {
                pdUniqueItem.load(uniqueItem);
                uniqueItem.setResidualValue((long)history.getTheoreticalPercentage());
                uniqueItem.setReplacementPrice(replacementPrice);
                uniqueItem.setResidualValueAmount(calculatedPercentage * replacementPrice / 100);
                pdUniqueItem.store(uniqueItem);
            }
            else if (transactionType == 5)
            {
                pdUniqueItem.load(uniqueItem);
                uniqueItem.setResidualValue(history.getTheoreticalPercentage());
                uniqueItem.setReplacementPrice(history.getResidualValue());
                uniqueItem.setResidualValueAmount(history.getAmount());
                pdUniqueItem.store(uniqueItem);
            }
        }
    }

    // processScanWithinTrans with input parameters for cleanroom
    public ArrayList processScanWithinTrans(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber, long inscanlDate, long qualityTestType_ID, long pickListID,
                                            long outscanDate, long outgoingRouteID, long outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, String container, double productWeight, long sterilizationDate, long dpForPool, long deliveryLoadID)
        throws ServerArchipelException, ScanException
    {
        // The two -1 arguments are passed as fixed values. Long dates are converted to dates
        // before the call.
        ArrayList printQueuesToReturn = getScanProcedures().processScan(uiID, scanFlags, scantype, accept, cleanroomBatchNumber, ABSUtil.fromLongToDate(inscanlDate), qualityTestType_ID, pickListID, 
            -1, -1, ABSUtil.fromLongToDate(outscanDate), outgoingRouteID, ABSUtil.fromLongToDate(outgoingRouteDate), outgoingStopId, cleanroomBatch, container, productWeight, sterilizationDate, dpForPool, deliveryLoadID);
        return printQueuesToReturn;
    }

    /**
     * The sequence name is built from the current business unit code and the package type. The
     * value is left-padded with '0' to the configured length.
     */
    public String generateIdCode(int packageType) throws ServerArchipelException
    {
        String seqName = "SEQ_UNIQUEITEM_" + getSession().getCurrentBusinessUnit().getCode()+ "_" + String.valueOf(packageType);
        UniqueIdConfiguration configuration = pdUniqueIdConfiguration.getGenerateConfiguration(packageType);
        
        try
        {
            return ABSUtil.LeftPad(pdUniqueItem.getStringSequenceNextVal(seqName), configuration.getLength(), '0');
        }
        catch (SequenceNotFound snf)
        {
            ExceptionHandlerServer.handle(snf,getResourceBundle().getString("msgConfigurationNotExist"));
        }
        catch (NullPointerException e)
        {
            ExceptionHandlerServer.handle(e,getResourceBundle().getString("msgConfigurationNotExist"));
        }
        catch (SeqNextValFailure snvf)
        {
            ExceptionHandlerServer.handle(snvf,getResourceBundle().getString("msgMaxCodeReached"));
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        // Reached only if the exception handler returns without throwing.
        return "";
    }

    public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException
    {
        return pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID, workStationID);
    }

    public void ragUniqueItemOnTrans(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage, int normLifeTime, RagReason ragReason, ReasonCode reasonCode, QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action) throws ServerArchipelException
    {
        // Uses -1 for both the work order replacement ID and the transaction type.
        ragUniqueItemOnTrans(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason, reasonCode, prevQuality, scanFlags, createWearerGarmBudgetTrans, plpc, action, -1, -1);
    }

    public void ragUniqueItemOnTrans(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage, int normLifeTime, RagReason ragReason, ReasonCode reasonCode, QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action, long workOrderReplacementID, int transactionType) throws ServerArchipelException
    {
        // All emblems are detached before the item is ragged.
        if ((uniqueitem.getAllEmblems() != null) && (uniqueitem.getAllEmblems().size() > 0))
        {
            Iterator it = uniqueitem.getAllEmblems().iterator();
            while(it.hasNext())
            {
                UniqueItemEmblem uie = (UniqueItemEmblem)it.next();
                detachUniqueEmblem(uniqueitem, uie, ragReason);
            }
        }
        getScanProcedures().ragUniqueItem(true, false, uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason, prevQuality, scanFlags, reasonCode, -1, createWearerGarmBudgetTrans, plpc, action, workOrderReplacementID, transactionType);
    }    


    public void updateStockAndPurchaseOrderInfo(boolean issueDirect, WorkOrderLine workOrderLine, int qty, long qualityGradeID) throws ServerArchipelException {
        //Modify stock info when product is part of the passive stock
        if (pdProduct.isRecordPassiveStock(workOrderLine.getProduct().getID())) {

            // The purchase order line decides whether the unique or the non-unique ordered
            // counters of the reservation are reduced.
            boolean updateUniqueOrderedSRPG = workOrderLine.getPurchaseOrderLine().isUniqueitem();
            long mOrdered = 0;
            // For a direct issue only the outstanding direct-issue quantity counts. Otherwise the
            // direct-issue part is subtracted from both ordered and received, leaving the
            // outstanding regular quantity. Example: ordered 20, direct ordered 5, received 8,
            // direct received 2 gives 20 - 5 - 8 + 2 = 9.
            if (issueDirect)
                mOrdered = workOrderLine.getPurchaseOrderLine().getQuantityOrderedDirrectIssue() - workOrderLine.getPurchaseOrderLine().getQuantityReceivedDirectIssue();
            else
                mOrdered = workOrderLine.getPurchaseOrderLine().getQuantityOrdered() - workOrderLine.getPurchaseOrderLine().getQuantityOrderedDirrectIssue() -
                        workOrderLine.getPurchaseOrderLine().getQuantityReceived() + workOrderLine.getPurchaseOrderLine().getQuantityReceivedDirectIssue();
            // Caps the reduction at the quantity being received and never below zero, so an
            // over-receipt or a line already fully received cannot drive the ordered count
            // negative. Example: 10 ordered, 7 received, qty 5 gives min(5, 3) = 3.
            mOrdered = Math.min(qty, mOrdered);
            mOrdered = Math.max(0, mOrdered);

            Customer cust = workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer();
            // A missing customer is passed as ID -1 with the customer flag false, so the stock
            // definition is created or found without a customer.
            long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(
                    workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom().getID(),
                    workOrderLine.getProduct().getID(),
                    workOrderLine.getSizeDefinition().getID(),
                    cust != null ? cust.getID() : -1,
                    cust != null, true,
                    workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getSupplier().getID()
            );
            // The reservation is resolved per quality grade, so receipts of different grades
            // reduce separate ordered counters.
            long srpgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, qualityGradeID, true);

            StockReservationPerGrade srpg = new StockReservationPerGrade(srpgID);
            pdStockReservationPerGrade.loadInfo(srpg);
            if (!updateUniqueOrderedSRPG) {
                // Each counter is floored at zero independently, and the direct-issue counter is
                // reduced only for direct issues, by the same amount.
                srpg.setQtyNonUniqueOrdered(Math.max(0, srpg.getQtyNonUniqueOrdered() - mOrdered));
                if (issueDirect)
                    srpg.setQtyNonUniqueOrderedDirectIssue(Math.max(0, srpg.getQtyNonUniqueOrderedDirectIssue() - mOrdered));
            } else {
                srpg.setQtyUniqueOrdered(Math.max(0, srpg.getQtyUniqueOrdered() - mOrdered));
                if (issueDirect)
                    srpg.setQtyUniqueOrderedDirectIssue(Math.max(0, srpg.getQtyUniqueOrderedDirectIssue() - mOrdered));
            }
            pdStockReservationPerGrade.store(srpg);
        }

        //Update purchase order info
        workOrderLine.getPurchaseOrderLine().setQuantityReceived(workOrderLine.getPurchaseOrderLine().getQuantityReceived() + qty);
        if (issueDirect)
            workOrderLine.getPurchaseOrderLine().setQuantityReceivedDirectIssue(workOrderLine.getPurchaseOrderLine().getQuantityReceivedDirectIssue() + qty);
        pdPurchaseOrderLine.storeInfo(workOrderLine.getPurchaseOrderLine());

        boolean existsLinesNotCompleted = pdPurchaseOrderLine.existsLinesNotCompleted(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID());
        Date today = new Date(System.currentTimeMillis());

        // A first receiving date at or beyond the system maximum date means nothing was received
        // yet, so today becomes the first receiving date.
        if (ABSUtil.compareSQLDates(
                workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getFirstReceivingDate(),
                ABSUtil.getABSMaxDate()) >= 0)
            workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setFirstReceivingDate(today);

        // Status code 30 is used while any line of the order is still open, 40 once every line is
        // completed.
        long statusId = -1;
        if (existsLinesNotCompleted)
            statusId = AppServer.getInstance().getStatusID("PO", "30", getSession().getLocale());
        else
            statusId = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());

        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setLastReceivingDate(today);
        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setStatus(new Status(statusId));
        // A business unit object with a non-positive ID is cleared to null before the header is
        // stored.
        if (workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCreationBusinessUnit() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCreationBusinessUnit().getID() <= 0)
            workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setCreationBusinessUnit(null);
        pdPurchaseOrderHeader.storeInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
    }

    /**
     * Returns the lowest sequence number from 1 upward that no unique or non-unique item of the
     * wearer inventory uses. Example: used {1, 2, 4} gives 3; used {1, 2, 3} gives 4.
     */
    public int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException {
        //Get the sequences already used by non-unique and unique items
        ArrayList nuSequences = pdNonUniqueItem.getUsedSequencesWI(wearerInventoryID);
        ArrayList uSequences = pdUniqueItemNonPool.getUsedSequencesWI(wearerInventoryID);

        // With n used sequences, a gap exists within 1..n unless they are exactly 1..n, so
        // checking up to n suffices.
        int totGarments = nuSequences.size() + uSequences.size();
        for (int i = 1; i <= totGarments; i++) {
            // contains is given an autoboxed Integer, so the returned lists must hold Integer
            // values for a match.
            if (!uSequences.contains(i) && !nuSequences.contains(i))
                return i;
        }
        return (totGarments + 1);
    }

    public boolean isAssignIDCodeToSecondary(long businessUnitID, int packageType, String IDCode) throws ServerArchipelException {
        return isAssignIDCodeToSecondary(businessUnitID, packageType, IDCode, null);
    }

    /**
     * An ID code is assigned as secondary only when a plant is found, the plant has the ASSIGNCHIP
     * module and the code does not match a primary-ID configuration. A code matching no
     * configuration counts as secondary.
     */
    public boolean isAssignIDCodeToSecondary(long businessUnitID, int packageType, String IDCode, String plantCode) throws ServerArchipelException {
        // A null plant code means it is looked up from the business unit.
        if (plantCode == null)
            plantCode = pdPlant.getPlantCodeForBusinessUnit(businessUnitID);
        if (plantCode == null)
            return false;
        boolean hasAssignChip = AppServer.getInstance().hasModule(plantCode, "ASSIGNCHIP");
        if (!hasAssignChip)
            return false;
        UniqueIdConfiguration config = pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(businessUnitID, packageType, IDCode);
        if (config != null && config.isPrimaryID())
            return false;
        return true;
    }

    /**
     * Checks the wearer budget for the given number of items
     *
     * @return the cost per item, or -1 when no wearer budget applies.
     * @throws ServerArchipelException if budget will be exceeded.
     */
    public int validateWearerGarmentBudget(long wearerEmploymentID, long customerID, long plpcID, int items) throws ServerArchipelException {
        //Checks Wearer budget
        if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
            Customer c = pdCustomer.getCustomerMinimalInfo(customerID);
            if (c.isWearerGarmentsBudget()) {
                // Element 1 of the returned array is used as the actual budget and element 2 as
                // the amount already used.
                long[] wearerActBudget = new long[4];
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
                int plpcBudgetValue = (int) HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "WEARERGARMENTSBUDGETVALUE", plpcID);
                // The cost is the per-item budget value of the product list entry times the item
                // count; it is computed in int arithmetic.
                int costs = plpcBudgetValue * items;

                int availableBudget = (int) wearerActBudget[1] - (int) wearerActBudget[2];
                // Spending exactly the available budget is allowed; only a cost above it throws.
                if (availableBudget < costs) {
                    throw new WearerGarmentsBudgetException("NeededExcedsAvailable", costs, availableBudget);
                } else
                    return plpcBudgetValue;
            }
        }
        return -1;
    }

    public ArrayList issueNonPoolItemDirect(
            int washesTotal,
            Date deliveryDate,
            long routeID,
            long wearerInventoryID,
            long processBusinessUnitID,
            boolean issueUnique,
            long reasonCodeID,
            long reqQualityGradeID,
            long qualityGradeID,
            int startRentFrom,
            Date startDateFullRent,
            Date endDateFullRent,
            Date flagStartDate,
            boolean itemFreeOfCharge,
            boolean itemWillBeSold,
            boolean customerRelated,
            boolean outscanDelivery,
            String IDCode,
            int quantity,
            ArrayList modifications,
            ArrayList emblems,
            long codeLabelLayoutID,
            long nameLabelLayoutID,
            boolean issueAsLeaseItem,
            double replacementPrice,
            boolean putMissingFlag,
            Date missingFlagDate,
            String missingFlagRemark,
            SubstituteProduct substProduct,
            SubstituteSize substSize,
            ArrayList stockReservations,
            boolean issueSubstitutionFromStock,
            ArrayList uiFlagMissingModifications,
            long wearerEmploymentID,
            long customerID,
            long plpcID,
            String secondaryIDCode,
            long stopID,
            DTONumber2 dtoPhaseInQty
    ) throws ServerArchipelException {
        // Delegates with the trailing flag set to false.
        return issueNonPoolItemDirect(
                washesTotal, deliveryDate, routeID, wearerInventoryID, processBusinessUnitID, issueUnique, reasonCodeID, reqQualityGradeID, qualityGradeID, startRentFrom, startDateFullRent, endDateFullRent,
                flagStartDate, itemFreeOfCharge, itemWillBeSold, customerRelated, outscanDelivery, IDCode, quantity, modifications, emblems, codeLabelLayoutID, nameLabelLayoutID, issueAsLeaseItem, replacementPrice,
                putMissingFlag, missingFlagDate, missingFlagRemark, substProduct, substSize, stockReservations, issueSubstitutionFromStock, uiFlagMissingModifications, wearerEmploymentID, customerID, plpcID, secondaryIDCode, stopID, dtoPhaseInQty,
                false);

    }


	public ArrayList issueNonPoolItemDirect(int washesTotal, Date deliveryDate, long routeID, long wearerInventoryID, long processBusinessUnitID, boolean issueUnique, long reasonCodeID, long reqQualityGradeID, long qualityGradeID, int startRentFrom, Date startDateFullRent, Date endDateFullRent, Date flagStartDate, boolean itemFreeOfCharge,
											boolean itemWillBeSold, boolean customerRelated, boolean outscanDelivery, String IDCode, int quantity, ArrayList modifications, ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
											Date missingFlagDate, String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize, ArrayList stockReservations, boolean issueSubstitutionFromStock, ArrayList uiFlagMissingModifications, long wearerEmploymentID, long customerID, long plpcID, String secondaryIDCode, long stopID, DTONumber2 dtoPhaseInQty, boolean customerOwned) throws ServerArchipelException
	{
		UniqueItemNonPool uniqueItem = null;
		ArrayList valuesToReturn = new ArrayList();
		try
		{
			int wearerGarmentBudgetValue = -1;
			if (wearerEmploymentID > 0L && customerID > 0L && plpcID > 0L) {
				// Budget is checked before the inventory lock is taken. A barcode issue counts as
				// one item whatever quantity was passed; otherwise quantity is used. The result is
				// kept for the budget update at the end and stays -1 when any of the three IDs is
				// not positive.
				wearerGarmentBudgetValue = validateWearerGarmentBudget(wearerEmploymentID, customerID, plpcID, (IDCode == null || IDCode.equals("") ? quantity : 1));
			}

			// read Wearer Inventory and lock
			WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
			// The inventory row is locked before its counters are read, so the circulation update
			// further down is based on the values read here.
			pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
			pdWearerInventory.loadInfo(wearerInventory);
			pdWearerEmployment.loadRelatedInfo(wearerInventory.getWearerEmployment());

			// Remaining allowance is computed before this issue changes any counters. Example: max
			// inventory 5 with 3 in circulation gives 3 as qtyToIssue. Free-of-charge issues use
			// the free-of-charge ceiling instead.
			int qtyToIssue = itemFreeOfCharge ? wearerInventory.getMaxFreeOfCharge() - wearerInventory.getFreeOfChargerQty() : wearerInventory.getMaxInventory() - wearerInventory.getCircInventory();

			Supplier supplier;
			if (hasAdvancedPurchasing())
				supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(processBusinessUnitID);
			else
				supplier = pdProduct.getSupplierInfo(wearerInventory.getProduct().getID());

			BusinessUnit processBusinessUnit = new BusinessUnit(processBusinessUnitID);

			Route route = null;
			if (routeID != -1L)
				route = new Route(routeID);
			ReasonCode reasonCode = new ReasonCode(reasonCodeID);
			pdReasonCode.loadInfo(reasonCode);

			Customer relatedCustomer = null;
			if (customerRelated)
				relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer().getRelatedCustomer();

			QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
			QualityGrade requestedGrade = new QualityGrade(reqQualityGradeID);
			List<QualityGrade> cachedQG = new ArrayList<QualityGrade>();

			long codeLabelPrinterID = getConfiguredLabelPrinterID(codeLabelLayoutID);
			long nameLabelPrinterID = getConfiguredLabelPrinterID(nameLabelLayoutID);

			// run barcode based issue procedure for every uniqueItem
			if (IDCode != null && !IDCode.equals(""))
			{
				uniqueItem = (UniqueItemNonPool) getScanProcedures().getCurrentUniqueItem(IDCode);
				// A scanned barcode identifies one garment, so the loop runs once whatever
				// quantity the caller sent. This reset also changes the quantity used later for
				// issue history, inventory counters and the budget.
				quantity = 1;
			}
			for (int i = 0; i < quantity; i++)
			{
				int garmSeqNo = getNextSequenceWI(wearerInventory.getID());
				if (issueUnique)
				{
					// A scanned item that still carries a temporary ID is reused and given the
					// scanned code as its real ID. Any other case creates a fresh unique item on
					// each pass.
					if (uniqueItem != null && quantity <= 1 && uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().isTemporaryID())
					{
						uniqueItem.setPrimaryID(IDCode);
						uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
					}
					else
					{
						uniqueItem = new UniqueItemNonPool();
						if (customerOwned)
							uniqueItem.setCustomerOwned(true);
					}
					if (IDCode != null && !IDCode.equals(""))
						uniqueItem.setPrimaryID(IDCode);
					else
						uniqueItem.setPrimaryID(generateIdCode(1));
					if (secondaryIDCode != null)
						uniqueItem.setSecondaryID(secondaryIDCode);

					if (isAssignIDCodeToSecondary(processBusinessUnitID, 1, uniqueItem.getPrimaryID()))
						uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());

					uniqueItem.setWashesTotal(washesTotal);
					ArrayList processedEmblems = new ArrayList();
					if (emblems != null)
					{
						for (Iterator ite = emblems.iterator(); ite.hasNext(); )
						{
							UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
							UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
							// Emblem quantities from the caller are treated as totals and split
							// per garment by integer division. Example: 5 emblems over 2 garments
							// gives 2 each, and the remainder is dropped. When the barcode path
							// set quantity to 1, the full emblem quantity goes onto the one item.
							uie1.setQuantity(uie.getQuantity() / quantity);
							processedEmblems.add(uie1);
						}
					}

					// Sold or customer-owned items need an owning customer. If no related customer
					// was requested, the wearer's own customer is used. Once set here, it stays
					// set for later iterations.
					boolean issueCustomerOwned = itemWillBeSold || uniqueItem.isCustomerOwned();
					if (issueCustomerOwned && relatedCustomer == null)
					{
						relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
					}
					valuesToReturn.addAll(getScanProcedures().issueNonPoolUniqueItem(true, wearerInventory, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getFinishingMethod(), wearerInventory.getWearerEmployment(), -1L, processBusinessUnit, deliveryDate, route,
							startRentFrom, startDateFullRent, endDateFullRent, reasonCode, flagStartDate, supplier, supplier.getCurrency(), relatedCustomer, itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade, garmSeqNo, false, uniqueItem, modifications,
							processedEmblems, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID, true, issueAsLeaseItem, replacementPrice, false, putMissingFlag, missingFlagDate, missingFlagRemark, substProduct, substSize, qtyToIssue, null, issueCustomerOwned, false,
							true, uiFlagMissingModifications, 0, stopID, dtoPhaseInQty, cachedQG));
					// Unless delivery is done by out-scan, the item is out-scanned straight away.
					// Its flags are cleared first, and its last route and date are set to this
					// delivery.
					if (!outscanDelivery)
					{
						uniqueItem.setAllUniqueItemFlags(new ArrayList());    // remove all flags
						if (uniqueItem.getUniqueItemRoute() != null)
						{
							uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
							uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
						}
						getScanProcedures().processOutScan(uniqueItem, null, true, true, null, null, -1L, true, 0L, null, false, null, reasonCodeID, -1);
					}
				}
				else
					valuesToReturn.addAll(getScanProcedures().issueNonPoolNonUniqueItem(wearerInventory, wearerInventory.getWearerEmployment(), processBusinessUnit, deliveryDate, route, startRentFrom, startDateFullRent, endDateFullRent, flagStartDate, reasonCode, wearerInventory.getWearerEmployment().getWearer().getCustomer(), relatedCustomer, itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade,
							garmSeqNo, false, emblems, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID, putMissingFlag, missingFlagDate, substProduct, substSize, 0L, stopID));
			}
			if (!issueUnique)
			{
				// create Issue History record
				IssueHistory issueHistory = NonUniqueItem.makeIssueHistory(getSession().toUserSession(), processBusinessUnit, wearerInventory.getWearerEmployment().getWearer().getCustomer(), relatedCustomer, startRentFrom == 1 ? new Date(System.currentTimeMillis()) : deliveryDate, itemFreeOfCharge, itemWillBeSold, qualityGrade, requestedGrade, reasonCode, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getWearerEmployment());
				if (substProduct != null)
				{
					issueHistory.setProduct(substProduct.getProduct());
					issueHistory.setSizeDefinition(substSize.getSize());
					if (substSize.getQualityGrade() != null)
						issueHistory.setIssueGrade(substSize.getQualityGrade());

					issueHistory.setSubstituteProduct(wearerInventory.getProduct());
					issueHistory.setSubstituteSizeDefinition(wearerInventory.getSizeDefinition());
				}
				issueHistory.setQuantity(quantity);
				// For flat-rated customers, only the first issue of an employment keeps status 0.
				// A later issue gets status 1. On a first issue of several items, one history row
				// is written for a single item with status 0, and the rest go into the second row
				// below with status 1.
				if (issueHistory.getIssueStatus() == 0 && wearerInventory.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge())
				{
					boolean firstIssue = getScanProcedures().isFirstIssuePerEmployment(wearerInventory.getWearerEmployment().getID());
					if (!firstIssue)
						issueHistory.setIssueStatus(1);
					else if (quantity > 1)
					{
						issueHistory.setQuantity(1);
						pdIssueHistory.create(issueHistory);
						issueHistory.setIssueStatus(1);
						issueHistory.setQuantity(quantity - 1);
					}
				}
				issueHistory.setWorkOrder(null);
				issueHistory.setOriginalGrade(issueHistory.getIssueGrade());
				issueHistory.setOriginalStockDefPerItem(null);
				issueHistory.setStockRoomLocation(null); // issueHistory not containing any location
				issueHistory.setFromNonUniqueStock(true);
				pdIssueHistory.create(issueHistory);
				// The emblem update receives the final issue status, so it has to run after the
				// status split above.
				getScanProcedures().updateUIEmblems(emblems, uniqueItem, wearerInventory.getProduct(), issueHistory, wearerInventory.getWearerEmployment().getWearer().getCustomer(), wearerInventory.getWearerEmployment().getDistributionPoint(), wearerInventory.getWearerEmployment(), reasonCode, issueHistory.getIssueStatus(), qtyToIssue, quantity, 0L);
				if (itemWillBeSold)
				{
					WearerEmployment wearerEmployment = wearerInventory.getWearerEmployment();
					Customer customer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
					int status = 0;
					getScanProcedures().createGarmentSalesHistory(null, customer, wearerEmployment.getDistributionPoint().getDepartment(), wearerEmployment.getDistributionPoint(), wearerEmployment, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), requestedGrade, customerRelated, quantity, 0D, null, null, status, new ReasonCode(reasonCodeID));
				}
			}
			// update Wearer Inventory
			if (wearerInventory.getFreeOfChargerQty() + wearerInventory.getCircInventory() == 0)
			{
				Date today = new Date(System.currentTimeMillis());
				wearerInventory.setDateActive(today);
				if (wearerInventory.getDateInActive().before(today))
					wearerInventory.setDateInActive(today);
			}
			if (itemFreeOfCharge)
			{
				wearerInventory.setFreeOfChargerQty(wearerInventory.getFreeOfChargerQty() + quantity);
			}
			else
			{
				wearerInventory.setCircInventory(wearerInventory.getCircInventory() + quantity);
				// For swing-suit customers, status becomes 1 once more than half of the maximum is
				// in circulation, unless the status is already 2. Example: max 5 gives half as 2
				// by integer division, so 3 or more triggers it.
				if (wearerInventory.getWearerEmployment().getWearer().getCustomer().isSwingSuitDelivery() && (wearerInventory.getCircInventory() > wearerInventory.getMaxInventory() / 2) && wearerInventory.getSwingSuitStatus() != 2)
				{
					wearerInventory.setSwingSuitStatus((short) 1);
				}
			}
			pdWearerInventory.storeInfo(wearerInventory);

			// recording stock levels for products when products are recorded

			if (wearerInventory.getProduct().isRecordPassiveStock() && substProduct == null)
			{
				UniqueItemNonPool tempUniqueItem = null;
				boolean fromUniqueStock = true;
				boolean fromModifiedStock = false;
				if (issueUnique)
				{
					Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
					try
					{
						// Any lookup failure is treated as the item not coming from unique stock.
						// In that case the stock update is skipped and no error is raised.
						tempUniqueItem = getScanProcedures().getUniqueItemFromUniqueStock(
								IDCode, (customer != null ? customer.getID() : -1L), (customer != null && customer.getDebtor() != null ? customer.getDebtor().getID() : -1L), (customer != null && customer.getMasterAccount() != null ? customer.getMasterAccount().getID() : -1L),
								(customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1L) : -1L), (customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1L) : -1L),
								true, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), 9);
					}
					catch (ServerArchipelException | ScanException e)
					{
						tempUniqueItem = null;
					}
					if (tempUniqueItem == null)
						fromUniqueStock = false;
					if (fromUniqueStock)
					{
						ArrayList modificatons = tempUniqueItem.getAllUniqueItemModifications();
						if (modificatons == null || modificatons.size() == 0)
							;
						else
						{
							Iterator it = modificatons.iterator();
							// Stock counts as modified if any modification is not stocked with a
							// standard size. The loop stops at the first such modification.
							while (it.hasNext() && !fromModifiedStock)
							{
								Modification m = (Modification) it.next();
								if (m != null && !m.isStockWithStandardSize())
									fromModifiedStock = true;
							}
						}
						// The stock-room location of the stock item is copied onto the issued item
						// before the stock level is adjusted.
						uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(tempUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
						updateUniqueStockNoWO(uniqueItem, tempUniqueItem.getSizeDefinition(), fromModifiedStock, tempUniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(), tempUniqueItem.isCustomerOwned(), tempUniqueItem.getRelatedCustomer(), reasonCodeID, tempUniqueItem.getProduct(), pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), 21L);
					}
				}
			}

			// Substitute issues are recorded against the substitute product's non-unique stock,
			// using the caller's reservations.
			if (substProduct != null && substProduct.getProduct().isRecordPassiveStock())
				updateNonUniqueStockNoWO(stockReservations, false, quantity, reasonCode.getID(), pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()));

			if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
				//update wearer budget
				Customer c = pdCustomer.getCustomerMinimalInfo(customerID);
				if (c.isWearerGarmentsBudget()) {
					// Indices 1 and 2 of the actual-budget array are passed on as the current
					// budget values. The budget is charged by the full issued quantity.
					long[] wearerActBudget = new long[4];
					wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
					pdWearerBudgetTransaction.updateBudgetForIssue(wearerEmploymentID, 
																	wearerInventory.getProduct().getID(), 
																	-1L, 
																	wearerGarmentBudgetValue, 
																	(int)wearerActBudget[1], 
																	(int)wearerActBudget[2], 
																	quantity, 
																	issueUnique);
				}
			}

			return valuesToReturn;
		}
		catch (ServerArchipelException ex)
		{
			// Errors are routed to the central handler, and the method then returns null. Callers
			// must treat null as a failure, as opposed to an empty list.
			ExceptionHandlerServer.handle(ex);
		}
		return null;//indicates exception
	}

	/*
	 Returns the ID of the label printer configured for the given label layout at the current workstation,
	 or -1 if the layout is -1 or no printer is configured (the latter is logged).
	 */
	public long getConfiguredLabelPrinterID(long labelLayoutID) throws ServerArchipelException
	{
		if (labelLayoutID == -1L)
			return -1;

		// The printer is looked up per layout and per the current session's workstation.
		LabelPrinter labelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID, getSession().getWorkstation().getID());
		if (labelPrinter != null)
			return labelPrinter.getID();
		else
		{
			LabelLayout labelLayout = new LabelLayout(labelLayoutID);
			pdLabelLayout.loadInfo(labelLayout);
			// A missing printer is only logged and is not thrown. Labels for this layout then get
			// printer -1.
			ExceptionHandlerServer.addToLogOnly(getResourceBundle().getString("msgScanMgr1") + " " + getSession().getWorkstationCode() + ", " + getResourceBundle().getString("msgScanMgr2") + labelLayout.getCode() + "! " + getResourceBundle().getString("msgScanMgr3"));
			return -1L;
		}
	}

	/**
	 * Overload that passes -1 as the final argument of the full variant.
	 */
	public StockReservationPerGrade updateUniqueStockNoWO(UniqueItem uniqueItem, SizeDefinition sdef, boolean fromModifiedStock, long oldQualityGradeID, boolean customerOwned, Customer customerRelated, long reasonCodeID, Product oldProduct, boolean isSales) throws ServerArchipelException
	{
		return updateUniqueStockNoWO(uniqueItem, sdef, fromModifiedStock, oldQualityGradeID, customerOwned, customerRelated, reasonCodeID, oldProduct, isSales, -1L);
	}


	/**
	 * Issues one unique item without a work order. Returns the grade record that was charged, or
	 * null as described below.
	 */
	public StockReservationPerGrade updateUniqueStockNoWO (UniqueItem uniqueItem,
            SizeDefinition sdef, boolean fromModifiedStock, long oldQualityGradeID, boolean customerOwned, Customer customerRelated,
            long reasonCodeID, Product oldProduct, boolean isSales, long transactionTypeID) throws ServerArchipelException
	    {
	    	boolean bIsUseWorkOrderPicking=AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
	    	
	        if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null)
	            throw new ServerArchipelException(getResourceBundle().getString("msgScanMgr4"), getResourceBundle().getString("msgScanMgr4"));

	        StockRoomLocation srl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
	        pdStockRoomLocation.loadInfo (srl);
	        StockReservationPerGrade srg 
	        	= (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade (
	            srl.getStockRoom().getID(), oldProduct.getID(),
	            sdef.getID(), customerOwned,
	            customerRelated == null ? -1 : customerRelated.getID(), oldQualityGradeID);

	        // A missing grade record is an error unless work order picking is on. In that case the
	        // caller gets null and no stock is touched.
	        if(srg == null)
	        {
	        	if (!bIsUseWorkOrderPicking)	{
	        		throw new ServerArchipelException(getResourceBundle().getString("msgScanMgr5"), getResourceBundle().getString("msgScanMgr5"));
	        	}
	        	return null;
	        }
	        long time = System.currentTimeMillis();
	        // Sales always use type 0X32, which is 50. Otherwise, a negative type defaults to 23.
	        if(isSales)
	            transactionTypeID = 0X32;
	        else
	        if(transactionTypeID < 0L)
	            transactionTypeID = 23;
	        long stockTransactionID = stockRoomService.createOrStoreStockTransaction (srg.getID(), reasonCodeID, -1L,
	            true, transactionTypeID, false, new Date(time), new Timestamp(time), -1L, -1L, 0,
	            0L, null, 0, 0.0D, uniqueItem.getID(), -1L, "");
	        // Sales transactions are re-typed to 100050 after creation. Every other type is stored
	        // unchanged.
	        pdStockTransaction.updateStockTransaction (stockTransactionID,
	            transactionTypeID != (long) 0X32 ? transactionTypeID : 100050L, srg.getID());
	        // The new size is recorded when the item's size differs from the one booked, or when
	        // its length is unfinished.
	        if(uniqueItem.getSizeDefinition().getID() != sdef.getID() || uniqueItem.getSizeDefinition().isUnfinishedLength())
	            pdStockTransaction.updateColumn ("STOCKTRANSACTION", "NEWSIZEDEFINITION_ID", stockTransactionID,
	                new Long(uniqueItem.getSizeDefinition().getID()));
	        // A quantity of -1 removes one unit from the location. The last argument is the
	        // negation of fromModifiedStock.
	        stockRoomService.createOrStoreStockQuantity (srg.getID(), srl.getID(), -1, !fromModifiedStock);
	        if(AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned)
	        {
	            QualityGrade qualityGrade = new QualityGrade(oldQualityGradeID);
	            pdQualityGrade.loadInfo (qualityGrade);
	            if(qualityGrade.isNewGarment())
	                stockRoomService.decreaseStockValueFifo (srg, 1, 2, null, null, null);
	        }
	        return srg;
	    }

	    public void updateUniqueStockWO (UniqueItem uniqueItem, SizeDefinition sdef, boolean fromModifiedStock,
	            long oldQualityGradeID, long workOrderLineID, boolean customerOwned, Customer customerRelated,
	            long newQualityGradeID, long workOrderID, boolean calledFromReceiveItemsFromPO,
	            SubstituteProduct substProduct, long reasonCodeID, long purchaseOrderLineID, boolean nuReservation,
	            Product oldProduct, boolean isStockUpdate, boolean fromPLBasedIssue, String referenceImmediateIssue) throws ServerArchipelException
	    {
	        // Delegates with moveItemsIntoTransit set to -1, so the stock transaction is always
	        // written.
	        updateUniqueStockWO(uniqueItem, sdef, fromModifiedStock, oldQualityGradeID,  workOrderLineID, customerOwned, customerRelated, newQualityGradeID, 
	        		 workOrderID,  calledFromReceiveItemsFromPO,  substProduct, reasonCodeID,  purchaseOrderLineID,  nuReservation,  oldProduct,  isStockUpdate,  fromPLBasedIssue, -1, referenceImmediateIssue);
	    }

	    public void updateUniqueStockWO (UniqueItem uniqueItem, SizeDefinition sdef, boolean fromModifiedStock,
	            long oldQualityGradeID, long workOrderLineID, boolean customerOwned, Customer customerRelated,
	            long newQualityGradeID, long workOrderID, boolean calledFromReceiveItemsFromPO,
	            SubstituteProduct substProduct, long reasonCodeID, long purchaseOrderLineID, boolean nuReservation,
	            Product oldProduct, boolean isStockUpdate, boolean fromPLBasedIssue, int moveItemsIntoTransit, String referenceImmediateIssue) throws ServerArchipelException
	    {
	    	boolean bIsUseWorkOrderPicking=AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
	    	boolean isRegisterPickingWO=false;
	    
	        StockRoomLocation srl = null;
	        StockReservationPerGrade srgRequested = null;
	        StockReservationPerGrade srg = null;
	        WorkOrder wo = null;
	        int originWo = 0;
	        int optionSelected=0;
	        boolean optionSelectedFixed=true;
	        // If reading the setting fails, the error is only logged. The defaults (0, fixed) then
	        // leave the grade update option off.
	        try {
	        	optionSelected = AppServer.getIntSettingValue("UPDATEGRADEUPONISSUE");
	            optionSelectedFixed = !AppServer.getInstance().isSettingUsedAsDefault(getSession().getCurrentBusinessUnit().getPlant(), "UPDATEGRADEUPONISSUE");
	        }catch(Exception e){
	        	ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
	        }
	        
	        if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
	            srl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
	            pdStockRoomLocation.loadInfo (((StockRoomLocation) (srl)));	            
	            srgRequested = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade (srl.getStockRoom().getID(), 
	            		oldProduct.getID(), sdef.getID(), customerOwned, customerRelated == null ? -1 : customerRelated.getID(), newQualityGradeID);
	            srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade (srl.getStockRoom().getID(), 
	            		oldProduct.getID(), sdef.getID(), customerOwned, customerRelated == null ? -1 : customerRelated.getID(), oldQualityGradeID);
	            // If either grade lookup finds no record, the other stands in for it. Both stay
	            // null only when neither grade has a record.
	            if(srgRequested == null)
                    srgRequested = srg;
                if(srg == null)
                    srg = srgRequested;
	        }
	        // originWo stays 0 without a work order, so the pick list updates tied to origins 6, 8
	        // and 9 only happen through the register-picking flag.
	        if(workOrderID > -1) 
	        {
	            wo = new WorkOrder(workOrderID);
	            pdWorkOrder.loadInfo (wo);
	            originWo = wo.getOrigin();
	            isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderID, "REGISTERPICKINGFORWORKORDER");
	        }
	        
	        long srgID = srg!=null ? srg.getID() : -1;
	        
	        // A value of 1 for moveItemsIntoTransit skips the stock transaction for this issue.
	        if(srg != null && (moveItemsIntoTransit != 1))
	        	updateStockTransactionsWO( calledFromReceiveItemsFromPO,  workOrderLineID,  purchaseOrderLineID,
	 	        		srgID,  reasonCodeID,  1,  1, true,
	 	        		srl != null ? srl.getID() : -1,  -1L,  -1,  uniqueItem.getID(), referenceImmediateIssue);	        

	        if(isStockUpdate)
	        {
	        	if((!calledFromReceiveItemsFromPO) && (srg!=null)) {
	        		stockRoomService.createOrStoreStockQuantity (srg.getID(), srl.getID(), -1, !fromModifiedStock);
	        	}
	            if(AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned && (srg!=null))
	            {
	                QualityGrade qualityGrade = new QualityGrade(oldQualityGradeID);
	                pdQualityGrade.loadInfo (qualityGrade);
	                if(qualityGrade.isNewGarment())
	                {
	                    if(workOrderID > -1)
	                    {
	                        long poNumber = uniqueItem.getUniqueItemFixedInfo().getPurchaseOrderLine() != null ? 
	                        		pdPurchaseOrderLine.getPurchaseOrderNumber(uniqueItem.getUniqueItemFixedInfo().getPurchaseOrderLine().getID()) : -1;
	                        stockRoomService.decreaseStockValueFifo (srg, 1, 1, Long.valueOf(wo.getWorkOrderNumber()),
	                            poNumber <= 0L ? null : Long.valueOf(poNumber), null);
	                    } else
	                    {
	                        stockRoomService.decreaseStockValueFifo (srg, 1, 2, null, null, null);
	                    }
	                }
	            }
	        }
	        // Reservations are consumed here only when work order picking is off and no substitute
	        // product is issued.
	        if(!bIsUseWorkOrderPicking && substProduct==null) {
		        boolean oneReservationDecreased = false;
		        // Stock type rules: 1 means non-unique reservation, 2 means unique stock that is
		        // not modified, and 3 means unique stock from modified stock.
		        int stockType = 3;
		        if(nuReservation)
		            stockType = 1;
		        else
		        if(!fromModifiedStock)
		            stockType = 2;
		        // Option values 2 and 4 allow issuing against a reservation of any grade. They
		        // take effect only when the setting is explicitly set for the plant rather than
		        // taken from the default.
		        boolean updateGradeUponIssue1_4Fixed = ((optionSelected == 2) || (optionSelected == 4)) && (optionSelectedFixed);
		        ArrayList woReservations = pdWorkOrderLineReservation.lockAllWorkOrderlineReservation(workOrderLineID, updateGradeUponIssue1_4Fixed);
		        if(woReservations != null && woReservations.size() != 0) {
		        	// The iterator is obtained before Collections.swap reorders the list. A swap
		        	// does not change the list's structure, so the iterator stays valid and
		        	// follows the new order.
		        	Iterator it = woReservations.iterator();
		        	
		        	// move the reservation matching the item's own grade to the front
		        	int positionSrgOld=0;
		        	int counter=0;
		        	// Find the index of the reservation whose stock reservation per grade matches
		        	// srg. If none matches, or srg is null, positionSrgOld stays 0 and no swap
		        	// happens. The list is reordered in place before iteration starts, so the
		        	// while loop below sees the matching reservation first.
		        	for(WorkOrderLineReservation wolr : (ArrayList<WorkOrderLineReservation>)woReservations) {
		        		if((srg!=null) && (wolr.getStockReservationPerGrade().getID()==srg.getID())) {
		        			positionSrgOld=counter;
		        			break;
		        		}
		        		counter++;
		        	}
		        	if(positionSrgOld>0) {
		        		Collections.swap(woReservations, positionSrgOld, 0);		        		
		        	}
		            // At most one reservation is decreased per call, because a unique item
		            // accounts for exactly one unit. The loop stops on the first reservation that
		            // matches the requested grade, or any grade when updateGradeUponIssue1_4Fixed
		            // is set, with the expected stock type.
		            while(it.hasNext() && !oneReservationDecreased) {
		                WorkOrderLineReservation wolr = (WorkOrderLineReservation)it.next();
		                
		                // If the item had no stock room location, srgRequested is still null here.
		                // The first reservation's grade record is then loaded and used as the
		                // requested one.
		                if(srgRequested==null) {
		                	srgRequested=wolr.getStockReservationPerGrade();
		                	pdStockReservationPerGrade.loadInfo (wolr.getStockReservationPerGrade());
		                }
		                
		                if((wolr.getStockReservationPerGrade().getID() == srgRequested.getID() || updateGradeUponIssue1_4Fixed) && wolr.getStocktype() == stockType)
		                {		                		
		                    oneReservationDecreased = true;
		                    wolr.setQuantity(wolr.getQuantity() - 1L);
		                    // With the fixed "update grade upon issue" option, the grade of the
		                    // reservation actually consumed becomes the requested grade. Later
		                    // reserved-quantity updates and pick list updates then apply to that
		                    // grade.
		                    if (updateGradeUponIssue1_4Fixed) {		                    
			                    srgRequested=wolr.getStockReservationPerGrade();
		                    }
		                    if (wolr.getQuantity() > 0L) {
		                        pdWorkOrderLineReservation.storeInfo (wolr);
		                    } else {
		                        pdWorkOrderLineReservation.removeWorkOrderLineReservation (wolr.getWorkOrderLineID(),
		                            wolr.getStocktype(), wolr.getStockReservationPerGrade().getID(),
		                            wolr.getSequenceNumber());
		                        // The reservation was deleted from the database, so it is also
		                        // dropped from the in-memory list through the iterator. Removing
		                        // it directly from the list would fail the next call to it.next().
		                        it.remove();
		                    }
		                    if(!fromPLBasedIssue && (isRegisterPickingWO || originWo == 6 || originWo == 8 || originWo == 9))
		                        pdPickListLineOrigin.updatePickListIssuedQuantity (1, wolr.getWorkOrderLineID(), originWo,
		                            srgRequested.getID(), stockType, workOrderID);
		                }
		                // This block also runs on iterations after the one that set
		                // oneReservationDecreased. It is only reached in that same iteration,
		                // though, because the loop condition stops right after.
		                if((isStockUpdate || calledFromReceiveItemsFromPO) && oneReservationDecreased)
		                {
		                    if(wolr.getStocktype() == 1) {		                    	
		                        // Each reserved counter is decremented by one and clamped at 0, so
		                        // a reserved quantity never goes negative. For example, 0 reserved
		                        // stays 0, not -1.
		                        srgRequested.setQtyNonUniqueReserved(srgRequested.getQtyNonUniqueReserved() - 1);
		                        if(srgRequested.getQtyNonUniqueReserved() < 0L)
		                        	srgRequested.setQtyNonUniqueReserved(0);
		                    }else
		                    if(fromModifiedStock && (wolr == null || wolr.getStocktype() != 2)) {
		                        srgRequested.setQtyUniqueWithModifReserved(srgRequested.getQtyUniqueWithModifReserved() - 1);
		                        if(srgRequested.getQtyUniqueWithModifReserved() < 0L)
		                        	srgRequested.setQtyUniqueWithModifReserved(0);
		                    } else {
		                        srgRequested.setQtyUniqueReserved(srgRequested.getQtyUniqueReserved() - 1);
		                        if(srgRequested.getQtyUniqueReserved() < 0L)
		                        	srgRequested.setQtyUniqueReserved(0);
		                    }
		                    // The non-unique quantity is zeroed before store, so storing this
		                    // grade record does not write back a non-unique quantity held in
		                    // memory.
		                    srgRequested.setQtyNonUnique(0L);
		                    pdStockReservationPerGrade.store (srgRequested);
		                }
		            }
		            WorkOrderLineReservation wolr = null;
		            // Fallback when no reservation matched the grade and stock type: the first
		            // reservation in the list is decreased instead. After the earlier swap, that
		            // is the one with the item's own grade if it exists. The removal below does
		            // not touch the in-memory list, because the list is not used again.
		            if(!oneReservationDecreased) {
		                    wolr = (WorkOrderLineReservation)woReservations.get(0);
		                wolr.setQuantity(wolr.getQuantity() - 1L);
		                if(wolr.getQuantity() > 0L) {
		                    pdWorkOrderLineReservation.storeInfo (wolr);
		                } else {
		                    pdWorkOrderLineReservation.removeWorkOrderLineReservation(wolr.getWorkOrderLineID(),
		                        wolr.getStocktype(), wolr.getStockReservationPerGrade().getID(),
		                        wolr.getSequenceNumber());
		                }
		                if(!fromPLBasedIssue && (isRegisterPickingWO || originWo == 6 || originWo == 8 || originWo == 9))
		                	pdPickListLineOrigin.updatePickListIssuedQuantity (1, wolr.getWorkOrderLineID(), originWo,
			                            wolr.getStockReservationPerGrade().getID(), stockType, workOrderID);
		                oneReservationDecreased = true;
		                srgRequested = wolr.getStockReservationPerGrade();
		                if(AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION"))
		                srgRequested.setQtyNonUnique(0);
		                if((isStockUpdate || calledFromReceiveItemsFromPO) && oneReservationDecreased)
		                {
		                    // The stock type of the fallback reservation overrides the caller's
		                    // nuReservation flag. This decides which reserved counter is
		                    // decremented.
		                    nuReservation = wolr.getStocktype() == 1;
		                    if(nuReservation) {
		                        srgRequested.setQtyNonUniqueReserved(srgRequested.getQtyNonUniqueReserved() - 1);
		                        if(srgRequested.getQtyNonUniqueReserved() < 0L)
		                        	srgRequested.setQtyNonUniqueReserved(0);
		                    }else
		                    if(fromModifiedStock && wolr.getStocktype() != 2) {
		                        srgRequested.setQtyUniqueWithModifReserved(srgRequested.getQtyUniqueWithModifReserved() - 1);
		                        if(srgRequested.getQtyUniqueWithModifReserved() < 0L)
		                        	srgRequested.setQtyUniqueWithModifReserved(0);
		                    } else {
		                        srgRequested.setQtyUniqueReserved(srgRequested.getQtyUniqueReserved() - 1);
		                        if(srgRequested.getQtyUniqueReserved() < 0L)
		                        	srgRequested.setQtyUniqueReserved(0);
		                    }		                    
		                    srgRequested.setQtyNonUnique(0L);
		                    pdStockReservationPerGrade.store (srgRequested);
		                }
		            }
		        }
	        }
	    }

	    public void updateNonUniqueStockNoWO (ArrayList stockReservations, boolean customerOwned, int qty, long reasonCodeID, boolean isSales) throws ServerArchipelException
	    {
	        updateNonUniqueStockNoWO(stockReservations, customerOwned, qty, reasonCodeID, isSales, null);
	    }

	    /**
	     * Issues each record's ordered non-unique quantity. A null or empty list does nothing.
	     */
	    public void updateNonUniqueStockNoWO(ArrayList stockReservations, boolean customerOwned, int qty, long reasonCodeID, boolean isSales, WearerInventory wearerInventory) throws ServerArchipelException 
	    {
	        try {
	        	 if(stockReservations == null || stockReservations.size() == 0) {
	                 return;
	             }
	        	 long transactionTypeIssueID = 23;
		       	 boolean storeNonUniquePerLocation=AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
	        	 final long transactionTypeCorrectionID = 84L;	       	    
	        	 
	        	 if(isSales) {
	                 transactionTypeIssueID = 50;   
	             }
	        	 
	        	 Iterator it = stockReservations.iterator();
	             while(it.hasNext()) {
	                 StockReservationPerGrade srg = (StockReservationPerGrade)it.next();
	                 // checkTimestamp detects a concurrent change. The resulting
	                 // RecordChangedException is rethrown below with a localized message.
	                 pdStockReservationPerGrade.checkTimestamp (srg);
	                 // The remaining quantity is clamped at 0. For example, 3 on hand with 5
	                 // ordered stores 0.
	                 int q = (int) (srg.getQtyNonUnique() - srg.getQtyNonUniqueOrdered());
	                 if (q < 0) {
	                	 q=0;
	                 }
	                 if(!storeNonUniquePerLocation) {
	                	 pdStockReservationPerGrade.updateQtyNONUnique (srg.getID(), q);
	                 }else {
	                	 stockRoomService.createOrStoreStockQuantityNonUnique (srg.getID(), srg.getFirstLocation().getID(), (int)-srg.getQtyNonUniqueOrdered(), true);
	                	 srg.setQtyNonUnique(q);
	                 } 
	                 
	                 // The full ordered quantity is booked as issued even when stock was short.
	                 // The shortfall is offset by the correction transaction that follows.
	                 int quantityIssued =  (int)srg.getQtyNonUniqueOrdered();

	                 long stockTransactionID = stockRoomService.createOrStoreStockTransaction(
	                     srg.getID(), reasonCodeID, -quantityIssued, false, transactionTypeIssueID);
	                 
	                 pdStockTransaction.updateStockTransaction (stockTransactionID,
	                         ABSUtil.toLong(Long.valueOf(100050L), -1L), srg.getID());
	                 
	                 if((wearerInventory != null)){
	                	 long wiSizeDefID=HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "SIZEDEFINITION_ID", Long.valueOf(wearerInventory.getID()));
	                	 SizeDefinition srgSize=pdStockReservationPerGrade.getSRGSize(srg.getID());
	                	 if((wiSizeDefID != srgSize.getID()) || srgSize.isUnfinishedLength()) {	                	
	                		 pdStockTransaction.updateColumn ("STOCKTRANSACTION", "NEWSIZEDEFINITION_ID", stockTransactionID,
	                				 new Long(srgSize.getID()));
	                	 }	                	 
	                 }

	                 // Because of the clamp above, this check triggers exactly when ordered
	                 // exceeds on hand. For example, 5 ordered with 3 on hand gives a +2
	                 // correction of type 84.
	                 if (quantityIssued > srg.getQtyNonUnique()) {
	                     stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCodeID, quantityIssued - srg.getQtyNonUnique(), false, transactionTypeCorrectionID);
	                     pdStockTransaction.updateStockTransaction (stockTransactionID, transactionTypeCorrectionID, srg.getID());
	                 }

	                 if(AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned)
	                 {
	                     QualityGrade qualityGrade = srg.getQualityGrade();
	                     pdQualityGrade.loadInfo (qualityGrade);
	                     if(qualityGrade.isNewGarment())
	                         stockRoomService.decreaseStockValueFifo (srg, srg.getQtyNonUniqueOrdered(), 2, null, null, null);
	                 }
	                 
	             }
	        } catch(RecordChangedException rce) { 
	            throw new RecordChangedException(rce.getPOUpdateInfo(), getResourceBundle().getString("msgScanMgr6"));
	        } 
	    }

	    /**
	     * Delegates with 0 for the extra int argument, which sits before referenceImmediateIssue.
	     */
	    public Hashtable updateNonUniqueStockWOAndReservations( int quantity, long workOrderLineID, long workOrderID, 
	    		boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID, 
	            ArrayList stockReservations, boolean isStockUpdate, int quantDirect, boolean fromPLBasedIssue, 
	            String referenceImmediateIssue) throws ServerArchipelException 
       {
	    	 return updateNonUniqueStockWOAndReservations( quantity,  workOrderLineID,  workOrderID,  customerOwned,
	    			 calledFromReceiveItemsFromPO,  reasonCodeID,  purchaseOrderLineID, 
	    	            stockReservations,  isStockUpdate,  quantDirect, fromPLBasedIssue, 0, referenceImmediateIssue); 	    	
	    }


    /**
    * Adjusts the quantities in the WorkOrderLineReservation and the StockQuantityNonUnique and
    * StockTablesNonUnique in the case a WorkItem type is generated and deleted on a WorkOrder.
    * Instead of just deleting all WorkOrderLineReservations for a WorkOrderLine, the
    * quantities in these tables have to be updated.
    *
    * @param quantity the change in the quantity. This is always considered to have reached the
    *   WorkOrderLine (for WorkOrderLines for customers)
    * @param workOrderLineID the ID of the WorkOrderLine
    * @param workOrderID the ID of the WorkOrder the WorkOrderLine belongs to. -1 for non-workorderline
	* based reservations
	* @param customerOwned whether the Stock process is performed for customer owned stock
    * @param calledFromReceiveItemsFromPO whether this update is at the reception of an accessory
    *   or printing package (same functionality for printing packages as for accessories)
    * @param reasonCodeID
	* @param purchaseOrderLineID relevant for receive on PO
	* @param stockReservations the stockReservations that are found for the Accessory
	*   (when isStockUpdate is true) -> receive on PO for workorder or shoppingcart
	* @param isStockUpdate true if stock quantities should also be updated (default);
	*   otherwise false
	* @param quantDirect If stock is allocated directly to the workorderline when
	*   receiving on the purchase order -> quantity allocated to the workorderline
	* @param fromPLBasedIssue normal reservationclass with the situation when called from
	*   an issue from picklistline
	* @return the updated stockquantities per stockroom
     */
	public Hashtable updateNonUniqueStockWOAndReservations(int quantity, long workOrderLineID,
			long workOrderID, boolean customerOwned, boolean calledFromReceiveItemsFromPO,
			long reasonCodeID, long purchaseOrderLineID, ArrayList stockReservations, boolean isStockUpdate,
				int quantDirect, boolean fromPLBasedIssue, int createTransaction, String referenceImmediateIssue) throws ServerArchipelException {
		// Defaults isGenerate to true and fromIssuePool to false.
		return updateNonUniqueStockWOAndReservations(quantity, workOrderLineID, workOrderID, customerOwned, calledFromReceiveItemsFromPO, reasonCodeID,
				purchaseOrderLineID, stockReservations, isStockUpdate, quantDirect, fromPLBasedIssue, createTransaction, referenceImmediateIssue, true, false);
	}

    /**
    * Adjusts the quantities in the WorkOrderLineReservation and the StockQuantityNonUnique and
    * StockTablesNonUnique in the case a WorkItem type is generated and deleted on a WorkOrder.
    * Instead of just deleting all WorkOrderLineReservations for a WorkOrderLine, the
    * quantities in these tables have to be updated.
    *
    * @param quantity the change in the quantity. This is always considered to have reached the
    *   WorkOrderLine (for WorkOrderLines for customers)
    * @param workOrderLineID the ID of the WorkOrderLine
    * @param workOrderID the ID of the WorkOrder the WorkOrderLine belongs to. -1 for non-workorderline
	* based reservations
	* @param customerOwned whether the Stock process is performed for customer owned stock
    * @param calledFromReceiveItemsFromPO whether this update is at the reception of an accessory
    *   or printing package (same functionality for printing packages as for accessories)
    * @param reasonCodeID
	* @param purchaseOrderLineID relevant for receive on PO
	* @param stockReservations the stockReservations that are found for the Accessory
	*   (when isStockUpdate is true) -> receive on PO for workorder or shoppingcart
	* @param isStockUpdate true if stock quantities should also be updated (default);
	*   otherwise false
	* @param quantDirect If stock is allocated directly to the workorderline when
	*   receiving on the purchase order -> quantity allocated to the workorderline
	* @param fromPLBasedIssue false for the normal reservationclass, true when called from
	*   a picklistline based issue
	* @param createTransaction 1 if no stock transaction has to be created
	* @param fromIssuePool wether the update is called from the issue pool or not
	* @return the updated stockquantities per stockroom
     */
    public Hashtable updateNonUniqueStockWOAndReservations(int quantity, long workOrderLineID,
    		long workOrderID, boolean customerOwned, boolean calledFromReceiveItemsFromPO,
    		long reasonCodeID, long purchaseOrderLineID, ArrayList stockReservations, boolean isStockUpdate,
    		int quantDirect, boolean fromPLBasedIssue, int createTransaction, String referenceImmediateIssue,
    		boolean isGenerate, boolean fromIssuePool)
			throws ServerArchipelException {
		try {
			// keep track of the stockquantities per stockroom
			Hashtable htable = new Hashtable();
			// Step 1 consumes quantity, so the originally requested amount is kept here for the
			// stock decrease in step 2, which also lowers it as stock is taken.
			long qtyRequestedSum = quantity;
			long qtyToDecreaseOneIteration = 0L;
			WorkOrder wo = null;
			int originWo = 0;
			boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
			boolean isRegisterPickingWO = false;
			// -1 means no work order: wo stays null, originWo stays 0 and the register-picking
			// flag stays false.
			if (workOrderID > -1) {
				wo = new WorkOrder(workOrderID);
				pdWorkOrder.loadInfo(wo);
				originWo = wo.getOrigin();
				isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderID, "REGISTERPICKINGFORWORKORDER");
			}

			// -------------- 1) Decrease the quantity in the ReservationTable ----------------//
			if (!AppServer.getBooleanSettingValue("USEWORKORDERPICKING")) {

				// get all reservations for this workorderline
				ArrayList woReservations = pdWorkOrderLineReservation.lockAllWorkOrderlineReservation(workOrderLineID, false);
				// With no reservations (null or empty), step 1 is skipped and the returned table
				// stays empty.
				if (woReservations != null && woReservations.size() > 0) {
					Iterator it = woReservations.iterator();
					long prevSrgId = -1L;
					long prevSeqNr = -1L;
					int prevStockType = -1;
					boolean deleted = false;
					// Reservations are consumed in list order until the requested quantity is used
					// up; later rows are left untouched.
					while (it.hasNext() && quantity > 0) {
						WorkOrderLineReservation wolr = (WorkOrderLineReservation) it.next();
						// keep track of the stockreservation to update it later in case the
						// stock is updated too
						StockReservationPerGrade srg = wolr.getStockReservationPerGrade();
						// skip further rows of a reservation that has just been deleted
						if (prevSrgId == srg.getID() && prevSeqNr == wolr.getSequenceNumber() && prevStockType == wolr.getStocktype() && deleted) {
							continue;
						}
						// Remember the identity (grade reservation, sequence number, stock type)
						// of this row so duplicates of a deleted reservation can be skipped.
						prevSrgId = srg.getID();
						prevSeqNr = wolr.getSequenceNumber();
						prevStockType = wolr.getStocktype();
						deleted = false;
						// The whole reservation row is consumed, so it is removed instead of being
						// reduced.
						if (quantity >= wolr.getQuantity()) { // so the wolr can be deleted
							// if there is stock then the srg has to be updated
							if (isStockUpdate) {
								// Stock type 1 lowers the non-unique reserved column and type 2
								// the unique reserved column; any other type changes no reserved
								// quantity, but the row is still removed.
								if (wolr.getStocktype() == 1) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), -1L * wolr.getQuantity(), 0L);
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - wolr.getQuantity());
									// Only the in-memory copy is clamped at zero; the stored value
									// is changed by the delta passed above.
									if (srg.getQtyNonUniqueReserved() < 0L) {
										srg.setQtyNonUniqueReserved(0L);
									}
								}
								else if (wolr.getStocktype() == 2) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), 0L, -1L * wolr.getQuantity());
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - wolr.getQuantity());
									if (srg.getQtyUniqueReserved() < 0L) {
										srg.setQtyUniqueReserved(0L);
									}
								}
							}
							pdWorkOrderLineReservation.removeWorkOrderLineReservation(workOrderLineID, wolr.getStocktype(), srg.getID(), wolr.getSequenceNumber());
							deleted = true;

							// The remainder moves on to the next reservation, e.g. 10 requested
							// against a row of 4 leaves 6.
							quantity = (int) (quantity - wolr.getQuantity());
							// keep track of the stockquantities per stockroom
							Long iQty = (Long) htable.get(srg.getStockDefinitionPerItem().getStockRoom());
							// First amount recorded for this stockroom.
							if (iQty == null) {
								iQty = wolr.getQuantity();
							}
							else {
								iQty = iQty + wolr.getQuantity();
							}
							htable.put(srg.getStockDefinitionPerItem().getStockRoom(), iQty);
						}
						// or the quantity has to be decreased
						else {
							// only one iteration so use the quantity
							if (isStockUpdate) {
								if (wolr.getStocktype() == 1) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), -1 * quantity, 0L);
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - quantity);
									if (srg.getQtyNonUniqueReserved() < 0L) {
										srg.setQtyNonUniqueReserved(0L);
									}
								}
								else if (wolr.getStocktype() == 2) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), 0L, -1 * quantity);
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - quantity);
									if (srg.getQtyUniqueReserved() < 0L) {
										srg.setQtyUniqueReserved(0L);
									}
								}
							}
							// Partial decrease, e.g. a row of 10 with 3 requested keeps 7;
							// quantity is then set to 0, which ends the loop.
							wolr.setQuantity(wolr.getQuantity() - quantity);
							pdWorkOrderLineReservation.storeInfo(wolr);
							// The pick list issued quantity is only updated on a partial decrease,
							// and not when the call itself comes from a pick list line based
							// issue.
							if (!fromPLBasedIssue) {
								if (isRegisterPickingWO
										|| originWo == 6
										|| originWo == 8
										|| originWo == 9) {
									pdPickListLineOrigin.updatePickListIssuedQuantity(quantity, wolr.getWorkOrderLineID(), originWo, wolr.getStockReservationPerGrade().getID(), wolr.getStocktype(), workOrderID);
								}
							}
							// keep track of the stockquantities per stockroom
							Long iQty = (Long) htable.get(srg.getStockDefinitionPerItem().getStockRoom());
							if (iQty == null) {
								iQty = new Long(quantity);
							}
							else {
								iQty = new Long(iQty.intValue() + quantity);
							}
							htable.put(srg.getStockDefinitionPerItem().getStockRoom(), iQty);

							// Nothing is left to take, so the loop stops after this row.
							quantity = 0;
						}
					}
				}
			}

			// -------------------- 2) Decrease the quantity in the StockRoom - NON UNIQUE --------------- //
			long qtyToDecreaseAllIterationForStockTransaction = 0;
			if (stockReservations != null && stockReservations.size() > 0 && isStockUpdate) {
				Iterator it = stockReservations.iterator();
				while (it.hasNext()) {
					StockReservationPerGrade srg = (StockReservationPerGrade) it.next();
					// Stock on hand before any change, passed to the stock transaction as the
					// prior quantity.
					int qtyExistingOnStock = (int) srg.getQtyNonUnique();
					// Stock is decreased when more was requested than allocated directly, e.g. 5
					// requested with 2 direct gives 3. If nothing is left after the direct
					// allocation, it is still decreased on a delete (isGenerate false) with no
					// direct allocation.
					if ((qtyRequestedSum-quantDirect) > 0 || (!isGenerate && qtyRequestedSum > 0 && quantDirect == 0)) {
						if (!calledFromReceiveItemsFromPO) {
							if (!storeNonUniquePerLocation) {
								// Without per-location storage, the ordered amount is taken from
								// the total, floored at 0, e.g. 10 on hand with 4 ordered leaves
								// 6.
								int q = (int) (srg.getQtyNonUnique() - srg.getQtyNonUniqueOrdered());
								if (q < 0) {
								q = 0;
								}
								pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(), q);
							}
							else {
								// Per location, the decrease is the smaller of on-hand and
								// ordered, so stock never goes below zero. The transaction total
								// below still adds the full ordered amount.
								if (srg.getQtyNonUnique() >= srg.getQtyNonUniqueOrdered()) {
									qtyToDecreaseOneIteration = srg.getQtyNonUniqueOrdered();
								}
								else {
									qtyToDecreaseOneIteration = srg.getQtyNonUnique();
								}
								qtyToDecreaseAllIterationForStockTransaction += srg.getQtyNonUniqueOrdered();
								DTONumber prevSQQtyNonUniqueDTO = new DTONumber();

								//substract from stock
								prevSQQtyNonUniqueDTO = stockRoomService.createOrStoreStockQuantityNonUnique(srg.getID(),
										srg.getFirstLocation().getID(), (int)-qtyToDecreaseOneIteration, true);

								// Lowering the requested sum lets the guard above stop further
								// decreases once the request is covered.
								qtyRequestedSum = qtyRequestedSum-qtyToDecreaseOneIteration;
							}
						}
						if (AppServer.getInstance().hasModule("FIFOVALUATION") &&
							!customerOwned) {
							Long workOrderNumber = wo.getWorkOrderNumber();
							QualityGrade qualityGrade = srg.getQualityGrade();
							pdQualityGrade.loadInfo(qualityGrade);
							if (qualityGrade.isNewGarment()) {
								if (createTransaction != 1) {
									stockRoomService.decreaseStockValueFifo(srg, srg.getQtyNonUniqueOrdered(), 1,
										workOrderNumber, null, null);
								}
							}
						}
					}

					if (createTransaction != 1) {
						// On generate, the transaction uses this reservation's ordered quantity;
						// otherwise it uses the running total of ordered quantities accumulated so
						// far.
						updateStockTransactionsWO(calledFromReceiveItemsFromPO, workOrderLineID, purchaseOrderLineID,
								srg.getID(), reasonCodeID, isGenerate ? (int) srg.getQtyNonUniqueOrdered() : (int)qtyToDecreaseAllIterationForStockTransaction, qtyExistingOnStock, false, srg.getFirstLocation() != null ? srg.getFirstLocation().getID() : -1L, -1L, referenceImmediateIssue);
					}

					// With a direct allocation outside the issue pool, only the first stock
					// reservation is processed.
					if (quantDirect > 0 && !fromIssuePool) {
						break;
					}
				}
			}
			return htable;
		} catch (RecordChangedException rce) {
			// Rethrown with a localized message, keeping the purchase order update info of the
			// original exception.
			throw new RecordChangedException(rce.getPOUpdateInfo(), getResourceBundle().getString("msgScanMgr6"));
		}
	}

    /**
    * Adjusts the quantities in the WorkOrderLineReservation and the StockQuantityNonUnique and
    * StockTablesNonUnique in the case a WorkItem type is generated and deleted on a WorkOrder.
    * Instead of just deleting all WorkOrderLineReservations for a WorkOrderLine, the
    * quantities in these tables have to be updated.
    *
    * @param quantity the change in the quantity. This is always considered to have reached the
    *   WorkOrderLine (for WorkOrderLines for customers)
    * @param workOrderLineID the ID of the WorkOrderLine
    * @param workOrderID the ID of the WorkOrder the WorkOrderLine belongs to. -1 for non-workorderline
	* based reservations
	* @param customerOwned whether the Stock process is performed for customer owned stock
    * @param calledFromReceiveItemsFromPO whether this update is at the reception of an accessory
    *   or printing package (same functionality for printing packages as for accessories)
    * @param reasonCodeID the ReasonCode. See StockTransaction for the reasoncodes.
    * @param isStockUpdate true if the stock has to be updated too (default) otherwise false
    * @param quantDirect If stock is allocated directly to the workorderline when
	*   receiving on the purchase order -> quantity allocated to the workorderline
    * @return the updated stockquantities per stockroom
     */
	public Hashtable updateNonUniqueStockWO(int quantity, long workOrderLineID, long workOrderID,
			boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID,
			boolean isStockUpdate, int quantDirect, long qualityGradeID, boolean fromPLBasedIssue, String referenceImmediateIssue) throws ServerArchipelException {
		// createTransaction 0 means stock transactions are created.
		return updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, customerOwned, calledFromReceiveItemsFromPO, reasonCodeID,
			purchaseOrderLineID, isStockUpdate, quantDirect, qualityGradeID, fromPLBasedIssue, 0, referenceImmediateIssue);
	}

	public Hashtable updateNonUniqueStockWO(int quantity, long workOrderLineID, long workOrderID,
			boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID,
			boolean isStockUpdate, int quantDirect, long qualityGradeID, boolean fromPLBasedIssue, int createTransaction, String referenceImmediateIssue) throws ServerArchipelException {
		return updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, customerOwned, calledFromReceiveItemsFromPO, reasonCodeID,
			purchaseOrderLineID, isStockUpdate, quantDirect, qualityGradeID, fromPLBasedIssue, 0, referenceImmediateIssue, true);
	}


	public Hashtable updateNonUniqueStockWO(int quantity, long workOrderLineID,
			long workOrderID, boolean customerOwned,
			boolean calledFromReceiveItemsFromPO, long reasonCodeID,
			long purchaseOrderLineID, boolean isStockUpdate, int quantDirect,
			long qualityGradeID, boolean fromPLBasedIssue,
			int createTransaction, String referenceImmediateIssue,
			boolean isGenerate) throws ServerArchipelException {
		try {
			StockReservationPerGrade srgTmp = null;
			boolean bUseWorkOrderPicking = AppServer
					.getBooleanSettingValue("USEWORKORDERPICKING");
			boolean storeNonUniquePerLocation = AppServer
					.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
			boolean isRegisterPickingWO = false;
			Long workOrderNumber = null;
			WorkOrder wo = null;
			int originWo = 0;
			int qtyToReduce = 0;
			StockReservationPerGrade srgGradeRequested = null;

			// A negative workOrderID means no work order; wo then stays null, and the FIFO branch
			// below dereferences it.
			if(workOrderID > -1) {
				wo = new WorkOrder(workOrderID);
				pdWorkOrder.loadInfo(wo);
				originWo = wo.getOrigin();
				isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderID, "REGISTERPICKINGFORWORKORDER");			
			}
			
			if (AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned) {			
				workOrderNumber = wo.getWorkOrderNumber();
			}

			// for each workorderline, which consists of less then quantity
			// reservations,
			// update reservation, store new stock values, and remove
			// workorderlinereservation
			ArrayList woReservations = pdWorkOrderLineReservation
					.lockAllWorkOrderlineReservation(workOrderLineID, false);
			Hashtable htable = new Hashtable();

			if (woReservations != null && woReservations.size() > 0) {
				Iterator it = woReservations.iterator();
				long oldIdSrg = 0;
				WorkOrderLineReservation wolrTemp = new WorkOrderLineReservation();
				// Reservations are used in list order until the requested quantity is covered; an
				// empty or null list returns an empty table.
				while (it.hasNext() && quantity > 0) {
					WorkOrderLineReservation wolr = (WorkOrderLineReservation) it
							.next();
					// skip a reservation with the same keys as the one
					// that has just been removed
					// wolrtemp contains the keys
					if ((wolrTemp.getWorkOrderLineID() != 0)
							&& (wolrTemp.getWorkOrderLineID() == wolr
									.getWorkOrderLineID())
							&& (wolrTemp.getStocktype() == wolr
									.getStocktype())
							&& (wolrTemp.getStockReservationPerGrade()
									.getID() == wolr
									.getStockReservationPerGrade()
									.getID())
							&& (wolrTemp.getSequenceNumber() == wolr
									.getSequenceNumber())) {
						continue;
					}
					wolrTemp = new WorkOrderLineReservation();
					if (quantity >= wolr.getQuantity()) {
						StockReservationPerGrade srg = wolr
								.getStockReservationPerGrade();
						// reload the srg quantities, when this reference is
						// the same as the previous
						if (oldIdSrg == srg.getID()) {
							// The same stock reservation can appear in several reservations in a
							// row; its quantities were already stored on the previous pass, so
							// they are reloaded to avoid subtracting from stale values.
							srgTmp = new StockReservationPerGrade(oldIdSrg);
							pdStockReservationPerGrade.load(srgTmp);
							srg.setQtyNonUnique(srgTmp.getQtyNonUnique());
							srg.setQtyNonUniqueReserved(srgTmp
									.getQtyNonUniqueReserved());
							srg.setQtyUniqueReserved(srgTmp
									.getQtyUniqueReserved());
						}
						// save the current srg reference for next use
						oldIdSrg = srg.getID();

						if (qualityGradeID > 0) {
							srgGradeRequested = pdStockReservationPerGrade
									.getStockReservationPerGradeFirstLocation(
											srg.getStockDefinitionPerItem()
													.getID(),
											qualityGradeID);
						} else {
							srgGradeRequested = null;
						}

						if (srgGradeRequested == null)
							srgGradeRequested = srg;

						if (isStockUpdate
								|| calledFromReceiveItemsFromPO) {
							
							// Reserved quantities are released here unless work-order picking is
							// on; receiving from a purchase order always releases them.
							if (!bUseWorkOrderPicking || calledFromReceiveItemsFromPO) {
								// 1 = non unique, 2 = unique
								if (wolr.getStocktype() == 1) {
									srg.setQtyNonUniqueReserved(srg
											.getQtyNonUniqueReserved()
											- wolr.getQuantity());

									if (srg.getQtyNonUniqueReserved() < 0)
										srg.setQtyNonUniqueReserved(0);

								} else if (wolr.getStocktype() == 2) {
									srg.setQtyUniqueReserved(srg
											.getQtyUniqueReserved()
											- wolr.getQuantity());

									if (srg.getQtyUniqueReserved() < 0)
										srg.setQtyUniqueReserved(0);

								}
							}

							if ((quantity - quantDirect) > 0 && !calledFromReceiveItemsFromPO) {
								if (!storeNonUniquePerLocation) {
									srgGradeRequested
											.setQtyNonUnique(srgGradeRequested
													.getQtyNonUnique()
													- wolr.getQuantity());

									if (srgGradeRequested.getQtyNonUnique() < 0)
										srgGradeRequested.setQtyNonUnique(0);
								} else {
									// reduce the stock on the first location,
									// this subtraction is not allowed to fail
									if (srgGradeRequested
											.getFirstLocation().getID() > 0)
										stockRoomService
												.createOrStoreStockQuantityNonUnique(
														srgGradeRequested
																.getID(),
														srgGradeRequested
																.getFirstLocation()
																.getID(),
														(int) -wolr
																.getQuantity(),
														true);
									else {
										throw new ServerArchipelException(
												getResourceBundle()
														.getString(
																"msgNoLocationDefined"));

									}
									// This overwrites the in-memory count with the requested
									// quantity rather than a balance; the value is only carried
									// into the stock transaction below, because the per-location
									// branch stores zero.
									srgGradeRequested
											.setQtyNonUnique(quantity);
								}
							}

							if (storeNonUniquePerLocation) {
								// The count is read from srg, not srgGradeRequested, so when a
								// different grade was requested the value restored after saving is
								// the reserved grade's count.
								long qtyTemp = srg.getQtyNonUnique();
								// With per-location storage the grade record is saved with zero
								// non-unique stock, since the amount lives on the location; the
								// in-memory value is put back afterwards for the transaction call.
								srgGradeRequested.setQtyNonUnique(0);
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
								srgGradeRequested.setQtyNonUnique(qtyTemp);
							} else {
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
							}
						}

						// A transaction is written only when createTransaction is not 1 and the
						// quantity is not entirely issued directly; outside generation, any direct
						// quantity suppresses it.
						if (createTransaction != 1 && (isGenerate
								|| (!isGenerate && quantDirect == 0))
								&& quantDirect != quantity) {
							updateStockTransactionsWO(
									calledFromReceiveItemsFromPO,
									workOrderLineID, purchaseOrderLineID,
									srgGradeRequested.getID(), reasonCodeID,
									(int) wolr.getQuantity(),
									(isStockUpdate ? (int) srgGradeRequested
											.getQtyNonUnique() : quantity),
											false, referenceImmediateIssue);
						}

						if (!bUseWorkOrderPicking) {
							pdWorkOrderLineReservation
									.removeWorkOrderLineReservation(
											workOrderLineID,
											wolr.getStocktype(),
											srg.getID(),
											wolr.getSequenceNumber());

							wolrTemp.setWorkOrderLineID(wolr
									.getWorkOrderLineID());
							wolrTemp.setStocktype(wolr.getStocktype());
							wolrTemp.setStockReservationPerGrade(wolr
									.getStockReservationPerGrade());
							wolrTemp
									.setSequenceNumber(wolr.getSequenceNumber());
						}

						if (isStockUpdate
								&& createTransaction != -1
								&& AppServer.getInstance().hasModule(
										"FIFOVALUATION") && !customerOwned) {
							QualityGrade qualityGrade = srg.getQualityGrade();
							pdQualityGrade.loadInfo(qualityGrade);
							if (qualityGrade.isNewGarment()) {
								stockRoomService.decreaseStockValueFifo(
										srgGradeRequested, wolr.getQuantity(),
										1, workOrderNumber, null, null);
							}
						}

						// Full use: the remaining quantity drops by the whole reservation, e.g. 10
						// requested against a reservation of 4 leaves 6 for the next reservation.
						quantity = (int) (quantity - wolr.getQuantity());
						qtyToReduce = (int) wolr.getQuantity();
						// The result maps each stock room to the total quantity taken from it;
						// these totals are returned to the caller.
						Long iQty = (Long) htable.get((wolr
								.getStockReservationPerGrade()
								.getStockDefinitionPerItem().getStockRoom()));

						if (iQty == null)
							iQty = new Long(wolr.getQuantity());
						else
							iQty = iQty.longValue() + wolr.getQuantity();

						htable.put(
								wolr.getStockReservationPerGrade()
										.getStockDefinitionPerItem()
										.getStockRoom(), iQty);
					} else // quantity < wolr.getQuantity)

					// only part of the workorder reservation can be used
					{
						// Partial use: only the remaining quantity is taken, and the reservation
						// keeps the rest, e.g. 3 left against a reservation of 5 stores the
						// reservation with 2.
						StockReservationPerGrade srg = wolr
								.getStockReservationPerGrade();

						if (qualityGradeID > 0) {
							srgGradeRequested = pdStockReservationPerGrade
									.getStockReservationPerGradeFirstLocation(
											srg.getStockDefinitionPerItem()
													.getID(), qualityGradeID);
						} else {
							srgGradeRequested = null;
						}
						// reload the srg, when this reference is the same as
						// the previous
						if (srg.getID() == oldIdSrg) {
							// loadInfo replaces the nested stock definition, so the stock room and
							// product are kept aside and set back on it after reloading.
							StockRoom stockRoom = srg
									.getStockDefinitionPerItem().getStockRoom();
							Product prod = srg.getStockDefinitionPerItem()
									.getProduct();

							pdStockReservationPerGrade.loadInfo(srg);

							srg.getStockDefinitionPerItem().setStockRoom(
									stockRoom);
							srg.getStockDefinitionPerItem().setProduct(prod);
						}

						if (srgGradeRequested == null)
							srgGradeRequested = srg;

						// In the partial branch, FIFO valuation is reduced only inside the stock
						// update, and createTransaction is not checked, unlike the full branch.
						if (isStockUpdate
								|| calledFromReceiveItemsFromPO) {
							
							if (!bUseWorkOrderPicking || calledFromReceiveItemsFromPO) {
								if (wolr.getStocktype() == 1) {
									srg.setQtyNonUniqueReserved(srg
											.getQtyNonUniqueReserved()
											- quantity);

									if (srg.getQtyNonUniqueReserved() < 0)
										srg.setQtyNonUniqueReserved(0);
								} else if (wolr.getStocktype() == 2) {
									srg.setQtyUniqueReserved(srg
											.getQtyUniqueReserved() - quantity);

									if (srg.getQtyUniqueReserved() < 0)
										srg.setQtyUniqueReserved(0);
								}
							}

							if ((quantity - quantDirect) > 0 && !calledFromReceiveItemsFromPO) {
								if (!storeNonUniquePerLocation) {
									srgGradeRequested
											.setQtyNonUnique(srgGradeRequested
													.getQtyNonUnique()
													- quantity);

									if (srgGradeRequested.getQtyNonUnique() < 0)
										srgGradeRequested.setQtyNonUnique(0);
								} else {
									// reduce the stock on the first location,
									// this subtraction is not allowed to fail
									stockRoomService
											.createOrStoreStockQuantityNonUnique(
													srgGradeRequested.getID(),
													srgGradeRequested
															.getFirstLocation()
															.getID(),
													-quantity, true);
									// if no exception occurs bring back the qty
									// to srg.qtyNonUnique
									srgGradeRequested.setQtyNonUnique(quantity);

								}
							}

							if (storeNonUniquePerLocation) {
								long qtyTemp = srgGradeRequested
										.getQtyNonUnique();
								srgGradeRequested.setQtyNonUnique(0);
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
								srgGradeRequested.setQtyNonUnique(qtyTemp);
							} else {
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
							}

							if (AppServer.getInstance().hasModule(
									"FIFOVALUATION") && !customerOwned) {
								QualityGrade qualityGrade = srg
										.getQualityGrade();
								pdQualityGrade.loadInfo(qualityGrade);
								if (qualityGrade.isNewGarment()) {
									stockRoomService.decreaseStockValueFifo(
											srgGradeRequested, quantity, 1,
											workOrderNumber, null, null);
								}
							}
						}

						// Here a transaction is written only when createTransaction is exactly 0.
						if (createTransaction == 0 && quantity != quantDirect)
							updateStockTransactionsWO(
									calledFromReceiveItemsFromPO,
									workOrderLineID, purchaseOrderLineID,
									srgGradeRequested.getID(), reasonCodeID,
									quantity,
									(isStockUpdate ? (int) srgGradeRequested
											.getQtyNonUnique() : quantity),
									false, referenceImmediateIssue);


						wolr.setQuantity(wolr.getQuantity() - quantity);
						pdWorkOrderLineReservation.storeInfo(wolr);

						qtyToReduce = quantity;

						Long iQty = (Long) htable.get((wolr
								.getStockReservationPerGrade()
								.getStockDefinitionPerItem().getStockRoom()));

						if (iQty == null)
							iQty = new Long(quantity);
						else
							iQty = new Long(iQty.intValue() + quantity);

						htable.put(
								wolr.getStockReservationPerGrade()
										.getStockDefinitionPerItem()
										.getStockRoom(), iQty);
						// The request is now fully covered, which ends the loop even when more
						// reservations remain.
						quantity = 0;
					}
					
					// Pick-list issued quantities are updated here unless the issue itself came
					// from a pick list, so the same issue is not counted twice.
					if (!fromPLBasedIssue) {
						if (isRegisterPickingWO || originWo == 6 ||
								originWo == 8 || originWo == 9) {
							pdPickListLineOrigin.updatePickListIssuedQuantity(qtyToReduce,
									wolr.getWorkOrderLineID(), originWo,
									srgGradeRequested.getID(),
									wolr.getStocktype(), workOrderID);
						}
					}
				}
			}

			return htable;
		} catch (RecordChangedException rce) {
			throw new RecordChangedException(rce.getPOUpdateInfo(),
					getResourceBundle().getString("msgScanMgr6"));
		}
	}

	public void updateNonUniqueStockWONoReservations(long workOrderLineID,
			long workOrderID, ArrayList stockReservations,
			boolean customerOwned, long reasonCodeID, boolean isSales)
			throws ServerArchipelException {
		try {
			boolean storeNonUniquePerLocation = AppServer
					.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
			// An empty or null list means there is nothing to issue.
			if ((stockReservations == null) || (stockReservations.size() == 0))
				return;
			Long workOrderNumber = null;
			if (AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned) {
				WorkOrder wo = new WorkOrder(workOrderID);
				pdWorkOrder.loadInfo(wo);
				workOrderNumber = wo.getWorkOrderNumber();
			}

			// Correction transactions always use type 84; issues use 50 for sales and 22
			// otherwise.
			long transactionTypeCorrectionID = 84L;
			long transactionTypeIssueID;
			if (isSales) {
				transactionTypeIssueID = 50L;
			} else {
				transactionTypeIssueID = 22L;
			}
			Iterator it = stockReservations.iterator();
			while (it.hasNext()) {
				StockReservationPerGrade srg = (StockReservationPerGrade) it
						.next();
				// Throws RecordChangedException if the record was changed since it was read; this
				// is rethrown below with its own message.
				pdStockReservationPerGrade.checkTimestamp(srg);
				// The remaining stock is on-hand minus ordered, floored at zero, e.g. 5 on hand
				// and 8 ordered leaves 0.
				int q = (int) (srg.getQtyNonUnique() - srg
						.getQtyNonUniqueOrdered());
				if (q < 0)
					q = 0;
				if (!storeNonUniquePerLocation)
					pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(),
							q);
				else {
					stockRoomService
							.createOrStoreStockQuantityNonUnique(srg.getID(),
									srg.getFirstLocation().getID(),
									(int) -srg.getQtyNonUniqueOrdered(), true);
					srg.setQtyNonUnique(q);
				}

				// The full ordered quantity is booked as issued, even when it exceeds what was in
				// stock.
				int quantityIssued = (int) srg.getQtyNonUniqueOrdered();
				long stockTransactionID = stockRoomService
						.createOrStoreStockTransaction(srg.getID(),
								reasonCodeID, -quantityIssued, false,
								transactionTypeIssueID);

				pdStockTransaction
						.updateStockTransaction(
								stockTransactionID,
								(isSales ? ABSUtil
										.toLong(
												new Long(100050L),
												-1) : ABSUtil
										.toLong(
												new Long(100022L),
												-1)), srg.getID(),
								pdWorkOrderLine
										.getParentWONumber(workOrderLineID),
								3);

				// store a correction when more was issued than was in stock
				if (quantityIssued > srg.getQtyNonUnique()) {
					stockTransactionID = stockRoomService
							.createOrStoreStockTransaction(srg.getID(),
									reasonCodeID, quantityIssued
											- srg.getQtyNonUnique(), false,
									transactionTypeCorrectionID);
					pdStockTransaction.updateStockTransaction(
							stockTransactionID, transactionTypeCorrectionID,
							srg.getID(),
							pdWorkOrderLine.getParentWONumber(workOrderLineID),
							3);
				}

				if (AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned) {
					QualityGrade qualityGrade = srg.getQualityGrade();
					pdQualityGrade.loadInfo(qualityGrade);
					if (qualityGrade.isNewGarment()) {
						stockRoomService.decreaseStockValueFifo(srg,
								srg.getQtyNonUniqueOrdered(), 1,
								workOrderNumber, null, null);
					}
				}
			}
		} catch (RecordChangedException rce) {
			throw new RecordChangedException(rce.getPOUpdateInfo(),
					getResourceBundle().getString("msgScanMgr6"));
		}

	}

	/**
	 * Overload that passes -1 for both locations, meaning no from- or to-location.
	 */
	public void updateStockTransactionsWO(
			boolean calledFromReceiveItemsFromPO, long workOrderLineID,
			long purchaseOrderLineID, long srgID, long reasonCodeID,
			int qtyToIssue, int qtyExistingOnStock, boolean unique,
			String referenceImmediateIssue) throws ServerArchipelException {
		updateStockTransactionsWO(calledFromReceiveItemsFromPO,
				workOrderLineID, purchaseOrderLineID, srgID, reasonCodeID,
				qtyToIssue, qtyExistingOnStock, unique, -1L, -1L,
				referenceImmediateIssue);
	}

	/**
	 * Overload that passes two further -1 arguments to the full variant.
	 */
	public void updateStockTransactionsWO(
			boolean calledFromReceiveItemsFromPO, long workOrderLineID,
			long purchaseOrderLineID, long srgID, long reasonCodeID,
			int qtyToIssue, int qtyExistingOnStock, boolean unique,
			long fromStockRoomLocationID, long toStockRoomLocationID,
			String referenceImmediateIssue) throws ServerArchipelException {
		updateStockTransactionsWO(calledFromReceiveItemsFromPO,
				workOrderLineID, purchaseOrderLineID, srgID, reasonCodeID,
				qtyToIssue, qtyExistingOnStock, unique,
				fromStockRoomLocationID, toStockRoomLocationID, -1L,
				-1L, referenceImmediateIssue);
	}


    public void updateStockTransactionsWO(boolean calledFromReceiveItemsFromPO, long workOrderLineID, long purchaseOrderLineID, long srgID, long reasonCodeID, int qtyToIssue, int qtyExistingOnStock, boolean unique, long fromStockRoomLocationID, long toStockRoomLocationID, long transactionTypeIssueID, long uniqueItemID, String referenceImmediateIssue) throws ServerArchipelException
    {
        long time = System.currentTimeMillis();
        long transactionTypeCorrectionID = 84;
        int woOrigin = pdWorkOrderLine.getParentOrigin(workOrderLineID);

        //if it's a common WO
        if (transactionTypeIssueID == -1) {

            if (woOrigin == 8
                    || woOrigin == 9) {

                transactionTypeIssueID = 409;
            } else if (woOrigin == 6
                    || pdWorkOrderLine.isSales(reasonCodeID, workOrderLineID)) {
                transactionTypeIssueID = 50; //isSales transaction type
            } else {
                // For a missing or non-unique item the status is not "30", so type 22 is used.
                String uniqueItemStatusCode = pdUniqueItem.getStatusForUniqueItem(uniqueItemID);
                if (!"30".equals(uniqueItemStatusCode)) {
                    transactionTypeIssueID = 22; //else transaction type
                } else {
                    transactionTypeIssueID = 32; //else transaction type
                }
            }
        }

        long transactionTypeReceivePOID = 12;
        int documentTypePO = 0;
        long documentNumberPO = -999;
        String documentPrefixPO = null;
        int stockValuationMethodPO = -999;
        ArrayList psqL = null;

        // Built before the issue is stored so the receipt at the end can reuse the grade,
        // valuation method and PO document data.
        if (calledFromReceiveItemsFromPO) {
            QualityGrade qg = pdStockReservationPerGrade.getSRGQuality(srgID);
            stockValuationMethodPO = qg.getStockValuationMethod();

            // Without a PO line the receipt keeps type 12, document type 0, number -999 and no
            // prefix.
            if (purchaseOrderLineID > 0) {
                PurchaseOrderHeader poh = pdPurchaseOrderHeader.getPOHMinimalInfoForPOLine(purchaseOrderLineID);
                documentNumberPO = poh.getPurchaseOrderNumber();
                // PO type 0 maps to document type 2, any other type to 1.
                documentTypePO = (poh.getPurchaseorderType() == 0 ? 2 : 1); //buyer or supplier PO

                /* Default Document Type & Transaction Type */
                boolean hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
                if (poh.getPurchaseorderType() == 1) {
                    documentPrefixPO = hasModuleHTSSTOCKTRANSACTIONS ? "E" : null; //'E' for POR
                    transactionTypeReceivePOID = 411;  //Default Transaction Type POR : 411
                } else {
                    documentPrefixPO = (hasModuleHTSSTOCKTRANSACTIONS ? "Z" : null);  //'Z' for POO
                    transactionTypeReceivePOID = 12;  //Default Transaction Type POO : 12
                }
            }

            ProductSizeQuality psq = new ProductSizeQuality();
            psq.setQualityGradeId(qg.getID());
            psq.setStockReservationPerGrade_ID(srgID);
            psq.setValuationMethod(qg.getStockValuationMethod());
            // A unique item always counts as one piece, whatever qtyToIssue says.
            psq.setQuantity(unique ? 1 : qtyToIssue);
            psqL = new ArrayList(1);
            psqL.add(psq);
        }

        /* Consider Stock Valuation on Issuing For Advanced Purchasing */
        int stockValuationMethod = 0;
        double stockTransactionPrice = 0.0;
        // Only origins 8 and 9 with advanced purchasing take a calculated price; this flag also
        // suppresses the correction transaction below.
        boolean calledFromIssueItemsFromSDO = hasAdvancedPurchasing() && (woOrigin == 8
                || woOrigin == 9);

        if (calledFromIssueItemsFromSDO) {

            WorkOrderLine wol = new WorkOrderLine(workOrderLineID);
            pdWorkOrderLine.loadInfo(wol);
            // The work order must be loaded so the price calculation can see it through wol.
            pdWorkOrder.loadInfo(wol.getWorkOrder());
            stockValuationMethod = wol.getRequestedGrade().getStockValuationMethod();
            StockValueDTO stv = Main.getBean(IssueFromSDOBackOrdersProcessing.class).calculateStockTransactionPrice(wol, srgID, qtyToIssue);
            stockTransactionPrice = stv.getCalculationPrice();
        }
        // Issue quantity is passed negated so this transaction lowers stock; the matching work
        // order link below also uses -qtyToIssue. Price and valuation method stay 0 unless the SDO
        // path computed them.
        long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, -qtyToIssue, unique,
            transactionTypeIssueID, false, new java.sql.Date(time), new java.sql.Timestamp(time), fromStockRoomLocationID, toStockRoomLocationID, 0,
            0, null, stockValuationMethod, stockTransactionPrice, uniqueItemID, -1, "");

        // Check if it is a common WO, TMG WO or shipping WO
        if (woOrigin == 8
                || woOrigin == 9) {

            // Only 8 or 9 reach here, so the document type equals the origin and -999 is never
            // kept.
            int documentType = -999;
            if (woOrigin == 8) {
                documentType = 8;
            } else if (woOrigin == 9) {
                documentType = 9;
            }
            pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeIssueID, srgID, pdWorkOrderLine.getParentWONumber(workOrderLineID), documentType);
        }//END if it is  a common WO, TMG WO or shipping WO
        else if (woOrigin == 6
                || pdWorkOrderLine.isSales(reasonCodeID, workOrderLineID)) {
            // woOrigin 1 selects the 100250 type and document type 3; every other sales origin
            // uses 100150 and document type 6.
            pdStockTransaction.updateStockTransaction(stockTransactionID, (woOrigin == 1 ? ABSUtil.toLong(Long.valueOf(100250L), -1L) : ABSUtil.toLong(Long.valueOf(100150L), -1L)), srgID, pdWorkOrderLine.getParentWONumber(workOrderLineID), (woOrigin == 1 ? 3 : 6));
        } else {
            pdStockTransaction.updateStockTransaction(stockTransactionID, ABSUtil.toLong(Long.valueOf(100122L), -1L), srgID, pdWorkOrderLine.getParentWONumber(workOrderLineID), 3);
        }
        /* Store new Size Definition if it is different */
        if (woOrigin != 8) {

            long wolSizeDefID = HelperService.getIDByCode("WORKORDERLINE", "WORKORDERLINE_ID", "SIZEDEFINITION_LINK_ID", workOrderLineID);
            SizeDefinition szW = new SizeDefinition(wolSizeDefID);
            pdSizeDefinition.loadInfo(szW);

            SizeDefinition srgSize = pdStockReservationPerGrade.getSRGSize(srgID);

            long sizedefID = wolSizeDefID;//default is wol's one

            // With a product conversion the stock item's size is recorded instead of the work
            // order line's size.
            if (existsProdConversionForWol(workOrderLineID, uniqueItemID)) {
                sizedefID = srgSize.getID();//else uI's size if exiostProdConversion
            }

            // NEWSIZEDEFINITION_ID is written only when the sizes differ or the work order line's
            // size has an unfinished length; otherwise the column is left untouched.
            if (wolSizeDefID != srgSize.getID() || szW.isUnfinishedLength()) {
                pdStockTransaction.updateColumn("STOCKTRANSACTION", "NEWSIZEDEFINITION_ID", stockTransactionID,
                        sizedefID);
            }
        }
        // Links the issue to the work order line with the same negative quantity; it must follow
        // the size update because it needs the issue's ID before it is overwritten.
        stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, workOrderLineID, -qtyToIssue);

        //if issued quantity is greater than existing, then create correction stock transaction
        if (!calledFromReceiveItemsFromPO && !calledFromIssueItemsFromSDO && qtyToIssue > qtyExistingOnStock) {

            long stockTransactionCorrID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, qtyToIssue - qtyExistingOnStock, unique,
                transactionTypeCorrectionID, false, new java.sql.Date(time), new java.sql.Timestamp(time), fromStockRoomLocationID, fromStockRoomLocationID, 0,
                0, null, 0, 0, -1, -1, "");
            pdStockTransaction.updateStockTransaction(stockTransactionCorrID, transactionTypeCorrectionID, srgID);
        }

        if (calledFromReceiveItemsFromPO) {
            // Prices the receipt from the single ProductSizeQuality built above; psqL is only
            // non-null on this path, so this block must stay guarded by
            // calledFromReceiveItemsFromPO.
            StockValueDTO stv = pdStockRoom.getProductValue(psqL, -1);
            // Reuses stockTransactionID, so after this point it refers to the receipt and not the
            // issue; any use of the issue ID must come before.
            stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, qtyToIssue, unique,
                transactionTypeReceivePOID, false, new java.sql.Date(time), new java.sql.Timestamp(time), -1, -1, documentTypePO, documentNumberPO, documentPrefixPO, stockValuationMethodPO, stv.getCalculationPrice(), -1, -1, "");
            if (purchaseOrderLineID > 0) {
                stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID, qtyToIssue, referenceImmediateIssue);
            }
        }
    }

    /**
     * Returns false for negative IDs, without the PHASEINOUTPLPC module, or when the work order
     * has no positive customer number, so no lookup runs in those cases.
     */
    public boolean existsProdConversionForWol(long workOrderLineID, long uniqueItemID) throws ServerArchipelException
    {
        if (workOrderLineID < 0 || uniqueItemID < 0) {
            return false;
        }

        if (!(AppServer.getInstance().hasModule("PHASEINOUTPLPC"))) {
            return false;

        }
        //get custID
        long custN = pdWorkOrder.getCustomerNumberForWO(pdWorkOrderLine.getParentWOID(workOrderLineID));
        if (custN <= 0) {
            return false;
        }

        long wolProdID = HelperService.getIDByCode("WORKORDERLINE", "WORKORDERLINE_ID", "PRODUCT_LINK_ID", workOrderLineID);
        long custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", custN);
        long uiProdID = pdUniqueItem.getProductForUniqueItem(uniqueItemID);

        return pdProductConversion.existsProductConversion(custID, wolProdID, uiProdID);
    }

    //signature for sales
    public long issueSalesItem(long workOrderLineID, long processBusinessUnitID, String IDCode, int quantity, long ragReasonID, ArrayList modifications, ArrayList reservations,
            ArrayList emblems, boolean putMissingFlag, long missingFlagDate, String missingFlagRemark,
            ArrayList uiFlagMissingModifications, boolean calledFromReceiveItemsFromPO, int quantityDirect, boolean uniquelyCoded,
            long pickListId, long pickListLineOriginId) throws ServerArchipelException
    {
        // Delegates to the full overload with false, -1 and null for the extra parameters.
        return issueSalesItem(workOrderLineID, processBusinessUnitID, IDCode, quantity, ragReasonID, modifications, reservations,
                emblems, putMissingFlag, missingFlagDate, missingFlagRemark,
                uiFlagMissingModifications, calledFromReceiveItemsFromPO, quantityDirect, uniquelyCoded,
                pickListId, pickListLineOriginId, false, -1, null);
    }


    /**
     * Issues a quantity of one work order line, either one uniquely coded item (IDCode set) or a
     * non-unique quantity, and returns the work order status ID computed after the line is stored.
     * When IDCode is non-empty, quantity is forced to 1.
     */
    public long issueSalesItem(long workOrderLineID,
                               long processBusinessUnitID,
                               String IDCode,
                               int quantity,
                               long ragReasonID,
                               ArrayList modifications,
                               ArrayList reservations,
                               ArrayList emblems,
                               boolean putMissingFlag,
                               long missingFlagDate,
                               String missingFlagRemark,
                               ArrayList uiFlagMissingModifications,
                               boolean calledFromReceiveItemsFromPO,
                               int quantityDirect,
                               boolean uniquelyCoded,
                               long pickListId,
                               long pickListLineOriginId,
                               boolean isWorkOrderLineLinkedToPickList,
                               long purchaseOrderLineID,
                               String referenceImmediateIssue) throws ServerArchipelException {
        UniqueItem uniqueItem = null;
        boolean fromModifiedStock = false;
        boolean oldCustomerOwned = false;
        long oldQualityGradeID = -1;
        Customer oldCustomerRelated = null;
        SizeDefinition unfinishedSDef = null;
        boolean isValueChangedForWO = false;

        // A pick-list-based issue needs both IDs to be positive; only then is the picked quantity
        // written back to the pick list line origin at the end.
        boolean fromPLBasedIssue = pickListId > 0 && pickListLineOriginId > 0 ? true : false;

        WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
        // Lock the work order line before loading it, so that the quantity filled read here and
        // written back later cannot be changed by a concurrent issue in between.
        pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
        pdWorkOrderLine.loadInfo(workOrderLine);
        pdWorkOrder.loadInfo(workOrderLine.getWorkOrder());
        pdCustomer.loadInfo(workOrderLine.getWorkOrder().getCustomer());
        pdDistributionPoint.loadInfo(workOrderLine.getWorkOrder().getDistributionPoint());
        pdProduct.loadInfo(workOrderLine.getProduct());

        // Captured before quantityFilled is raised, so it holds the quantity still open when the
        // call started; it seeds stilltoIssue and is passed to the emblem update.
        int qtyToIssue = (int) workOrderLine.getQuantityTODO();
        boolean unique = (IDCode != null && !IDCode.equals("")) ? true : false;

        if (unique)
            quantity = 1;

        BusinessUnit processBusinessUnit = new BusinessUnit(processBusinessUnitID);

        pdReasonCode.loadInfo(workOrderLine.getReasonCode());

        Customer relatedCustomer = null;
        // Sales are attributed to the related customer only when the work order bills that
        // customer; otherwise, or when there is none, the work order customer is used.
        if (workOrderLine.getWorkOrder().isBillToCustomerRelated())
            relatedCustomer = workOrderLine.getWorkOrder().getCustomer().getRelatedCustomer();
        if (relatedCustomer == null)
            relatedCustomer = workOrderLine.getWorkOrder().getCustomer();

        StockRoomLocation oldSrl = null;
        // Whether the stock room registers picking for sales notes
        boolean isPickingSalesNotes = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderLine.getWorkOrder().getID(), "REGISTERPICKINGFORSALESNOTE");

        // When receiving from a purchase order, link the given PO line for the rest of this call.
        // The flag makes sure the link is removed again before the line is stored below.
        if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() == null && purchaseOrderLineID != -1) {
            workOrderLine.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
            isValueChangedForWO = true;
        }

        if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null) {

            pdPurchaseOrderLine.loadInfo(workOrderLine.getPurchaseOrderLine());
            pdPurchaseOrderHeader.loadInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());

            // Info is loaded first and the rows are locked afterwards, so the stock and purchase
            // order update near the end works on locked PO line and header rows.
            pdPurchaseOrderLine.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine());
            pdPurchaseOrderHeader.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
        }

        if (unique) {
            // Capture the item's grade, location, ownership, related customer and size before they
            // are overwritten. The stock update further down needs these old values.
            uniqueItem = getScanProcedures().getCurrentUniqueItem(IDCode);
            oldQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
            oldSrl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
            oldCustomerOwned = uniqueItem.isCustomerOwned();
            oldCustomerRelated = uniqueItem.getRelatedCustomer();
            unfinishedSDef = uniqueItem.getSizeDefinition();
            // Mark the unique item as issued to the customer
            Timestamp cTimestamp = new Timestamp(System.currentTimeMillis());
            Date cDate = new Date(System.currentTimeMillis());

            UniqueItemPool uip = new UniqueItemPool(uniqueItem);
            uip.setPrevStatus(uniqueItem.getStatus());
            uip.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "50", getSession().getLocale())));
            uip.setStatusChangeDate(cTimestamp);

            uip.setPrevStay(uniqueItem.getStay());
            uip.setStay(new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale())));
            uip.setStayChangeDate(cTimestamp);
            uip.setCustomerOwned(true);

            uip.setDistributionPoint(workOrderLine.getWorkOrder().getDistributionPoint());
            uip.setRelatedCustomer(relatedCustomer);
            uip.setFinishingMethod(workOrderLine.getFinishingMethod());
            uip.setPoolItem(0);
            uip.setStartRentFrom(0);

            uip.setLastScanDate(cTimestamp);
            uip.setItemInfoUpdateDate(cDate);
            pdUniqueItem.storeInfo(uip);

            uip.getUniqueItemFixedInfo().setIssuedByWorkOrder(workOrderLine.getWorkOrder());
            uip.getUniqueItemFixedInfo().setStockRoomLocation(null);
            uip.getUniqueItemFixedInfo().setReasonCode(workOrderLine.getReasonCode());
            // Add the days spent in stock since the last on-stock date to the running total,
            // before the stock room location is cleared.
            uip.getUniqueItemFixedInfo().setDaysInStockPrevious(uip.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSUtil.getNoDaysInBetween(uip.getUniqueItemFixedInfo().getLastOnStockDate(), cDate));
            pdUniqueItemFixedInfo.storeInfo(uip.getUniqueItemFixedInfo());

            // Record a scan for the unique item
            Scan scan = uip.makeScan(getSession().toUserSession(), 50L);
            // One second is added to the scan timestamp, so this scan sorts after any scan
            // recorded by the same request at the current time.
            scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 1000));
            pdScan.create(scan);

            // Check if all modifications are on standard
            ArrayList modificatons = pdUniqueItem.loadAllModifications(uniqueItem.getID());
            if (modificatons != null && modificatons.size() != 0) {
                Iterator it = modificatons.iterator();
                // Stop at the first modification that is not on standard size; one such
                // modification marks the item as coming from modified stock.
                while (it.hasNext() && fromModifiedStock == false) {
                    Modification m = (Modification) it.next();
                    if (m != null) {
                        if (m.isStockWithStandardSize() == false) {
                            fromModifiedStock = true;
                        }
                    }
                }

            }

            // RAG item if needed
            if (ragReasonID != -1) {
                // Set to pool item
                uip.setPoolItem(1);
                getScanProcedures().ragUniqueItemFromStock(uip, new RagReason(ragReasonID), fromModifiedStock);
                // Remove from pool
                uip.setPoolItem(0);
            }
        }

        // The immediate-issue reference is kept only when the line has a PO header with order type
        // 0; in every other case it is cleared before any stock or history record uses it.
        if (workOrderLine.getPurchaseOrderLine() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null) {
            if (workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getOrdertype() != 0)
                referenceImmediateIssue = null;
        } else {
            referenceImmediateIssue = null;
        }

        if (unique) {
            // Without a distribution point, fall back to the customer's first one. The department
            // lookup below dereferences it.
            if (workOrderLine.getWorkOrder().getDistributionPoint() == null) {
                workOrderLine.getWorkOrder().setDistributionPoint(pdDistributionPoint.getFirstDistributionPointOfCustomer(workOrderLine.getWorkOrder().getCustomer().getID()));
            }
            getScanProcedures().createGarmentSalesHistory(uniqueItem, workOrderLine.getWorkOrder().getCustomer(),
                    workOrderLine.getWorkOrder().getDistributionPoint().getDepartment(), workOrderLine.getWorkOrder().getDistributionPoint(), null, workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
                    uniqueItem.getUniqueItemFixedInfo().getQualityGrade(), uniqueItem.getRelatedCustomer() != null, 1, 100, oldSrl.getStockRoom(), workOrderLine, 1, workOrderLine.getReasonCode());

            // Update the stocklevels
            if (workOrderLine.getWorkOrder().getDeliverFrom() == 2L
                    && workOrderLine.getProduct().isRecordPassiveStock()) {
                // Put the old location back on the in-memory item only, so the stock update knows
                // which stock room to decrement.
                uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);

                updateUniqueStockWO(uniqueItem,
                        unfinishedSDef,
                        fromModifiedStock,
                        oldQualityGradeID,
                        workOrderLine.getID(),
                        oldCustomerOwned,
                        oldCustomerRelated,
                        workOrderLine.getRequestedGrade().getID(),
                        workOrderLine.getWorkOrder().getID(),
                        calledFromReceiveItemsFromPO,
                        null,
                        workOrderLine.getReasonCode().getID(),
                        -1,
                        !workOrderLine.isCodeUniquely(),
                        uniqueItem.getProduct(),
                        !isPickingSalesNotes,
                        fromPLBasedIssue,
                        referenceImmediateIssue);
            }

            if (calledFromReceiveItemsFromPO) { //must add new ReceiveInStockHistory
                ReceiveInStockHistory receiveInStockHistory
                        = uniqueItem.makeReceiveInStockHistory(getSession().toUserSession(),
                        workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getStockRoom(),
                        workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getCustomer(),
                        0,
                        workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getPurchaseOrderNumber(),
                        referenceImmediateIssue);
                pdReceiveInStockHistory.create(receiveInStockHistory);
            }


        } else {
            // Stays null unless the order delivers from stock (deliverFrom 2) and the product
            // records passive stock. When filled, it maps each stock room to the quantity taken
            // from it.
            Hashtable htable = null;
            if (workOrderLine.getWorkOrder().getDeliverFrom() == 2L
                    && workOrderLine.getProduct().isRecordPassiveStock()) {
                if (reservations != null && reservations.size() != 0) {
                    htable = updateNonUniqueStockWOAndReservations(
                            quantity,
                            workOrderLine.getID(),
                            workOrderLine.getWorkOrder().getID(),
                            oldCustomerOwned,
                            calledFromReceiveItemsFromPO,
                            workOrderLine.getReasonCode().getID(),
                            (workOrderLine.getPurchaseOrderLine() != null
                                    ? workOrderLine.getPurchaseOrderLine().getID()
                                    : -1),
                            reservations,
                            !isPickingSalesNotes,
                            0,
                            fromPLBasedIssue, 0,
                            referenceImmediateIssue);

                } else
                    htable = updateNonUniqueStockWO(quantity, workOrderLine.getID(),
                            workOrderLine.getWorkOrder().getID(),
                            oldCustomerOwned,
                            calledFromReceiveItemsFromPO,
                            workOrderLine.getReasonCode().getID(),
                            (workOrderLine.getPurchaseOrderLine() != null
                                    ? workOrderLine.getPurchaseOrderLine().getID()
                                    : -1),
                            !isPickingSalesNotes,
                            quantityDirect, -1,
                            fromPLBasedIssue
                            , 0,
                            referenceImmediateIssue);

            }
            // Counts down by each stock room's share. Whatever is left after the loop is booked on
            // the processing stock room.
            int stilltoIssue = qtyToIssue;
            if (workOrderLine.getWorkOrder().getDistributionPoint() == null) {
                workOrderLine.getWorkOrder().setDistributionPoint(pdDistributionPoint.getFirstDistributionPointOfCustomer(workOrderLine.getWorkOrder().getCustomer().getID()));
            }
            if (htable != null && htable.keys() != null && htable.keys().hasMoreElements()) {
                int totalQty = 0;
                Enumeration enumIter = htable.keys();
                while (enumIter.hasMoreElements()) {
                    StockRoom stockRoom = (StockRoom) enumIter.nextElement();
                    Long iQty = (Long) htable.get(stockRoom);
                    getScanProcedures().createGarmentSalesHistory(null, workOrderLine.getWorkOrder().getCustomer(),
                            workOrderLine.getWorkOrder().getDistributionPoint().getDepartment(), workOrderLine.getWorkOrder().getDistributionPoint(), null, workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
                            workOrderLine.getRequestedGrade(), workOrderLine.getWorkOrder().isBillToCustomerRelated(), iQty.intValue(), 0, stockRoom, workOrderLine, 1, workOrderLine.getReasonCode());
                    totalQty += iQty.intValue();
                    stilltoIssue = stilltoIssue - iQty.intValue();
                }
                // Example: quantity 5, the table covers 3, qtyToIssue 5. The remaining 2 go to the
                // processing stock room. The remainder is taken from qtyToIssue, not from
                // quantity.
                if (totalQty != quantity) {
                    getScanProcedures().createGarmentSalesHistory(null, workOrderLine.getWorkOrder().getCustomer(),
                            workOrderLine.getWorkOrder().getDistributionPoint().getDepartment(), workOrderLine.getWorkOrder().getDistributionPoint(), null, workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
                            workOrderLine.getRequestedGrade(), workOrderLine.getWorkOrder().isBillToCustomerRelated(), stilltoIssue, 0, workOrderLine.getWorkOrder().getProcessingStockRoom(), workOrderLine, 1, workOrderLine.getReasonCode());

                }
            } else {
                getScanProcedures().createGarmentSalesHistory(null, workOrderLine.getWorkOrder().getCustomer(),
                        workOrderLine.getWorkOrder().getDistributionPoint().getDepartment(), workOrderLine.getWorkOrder().getDistributionPoint(), null, workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
                        workOrderLine.getRequestedGrade(), workOrderLine.getWorkOrder().isBillToCustomerRelated(), quantity, 0, workOrderLine.getWorkOrder().getProcessingStockRoom(), workOrderLine, 1, workOrderLine.getReasonCode());
            }

            if (calledFromReceiveItemsFromPO
                    && workOrderLine.getPurchaseOrderLine() != null) { //must add new ReceiveInStockHistory
                ReceiveInStockHistory receiveInStockHistory
                        = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
                        workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getStockRoom(),
                        workOrderLine.getReasonCode(),
                        workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getCustomer(),
                        workOrderLine.getProduct(),
                        workOrderLine.getSizeDefinition(),
                        workOrderLine.getRequestedGrade(),
                        (workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getCustomer() != null),
                        0,
                        0,
                        quantity,
                        workOrderLine.getPurchaseOrderLine().
                                getPurchaseOrderHeader().
                                getPurchaseOrderNumber(),
                        getSession().getWorkstationCode());
                // Set here because the constructor takes no delivery note number. It is null
                // unless the PO header has order type 0.
                receiveInStockHistory.setSupplierDelNoteNumber(referenceImmediateIssue);
                pdReceiveInStockHistory.create(receiveInStockHistory);
            }
        }

        // Create issue history
        IssueHistory issueHistory = NonUniqueItem.makeIssueHistory(getSession().toUserSession(),
                processBusinessUnit,
                workOrderLine.getWorkOrder().getCustomer(),
                relatedCustomer,
                new Date(System.currentTimeMillis()),
                false,
                false, workOrderLine.getRequestedGrade(), workOrderLine.getRequestedGrade(), workOrderLine.getReasonCode(), workOrderLine.getProduct(), workOrderLine.getSizeDefinition(), null);
        // Issue status 1 and the quantity are set before the emblem update, which receives this
        // history object.
        issueHistory.setQuantity(quantity);
        issueHistory.setDistributionPoint(workOrderLine.getWorkOrder().getDistributionPoint());
        issueHistory.setIssueStatus(1);

        // Update the emblems related to the issued items
        getScanProcedures().updateUIEmblems(emblems,
                uniqueItem,
                workOrderLine.getProduct(),
                issueHistory,
                workOrderLine.getWorkOrder().getCustomer(),
                workOrderLine.getWorkOrder().getDistributionPoint(),
                workOrderLine.getWorkOrder().getWearerEmployment(),
                workOrderLine.getReasonCode(),
                1,
                qtyToIssue,
                quantity,
                workOrderLineID,
                true
        );

        // Put MissingEmblem Flag if needed
        if (putMissingFlag) {
            // Automatic flag 11 is the missing-emblem flag. When it is not configured, nothing is
            // stored. The flag is attached to uniqueItem, so putMissingFlag expects a unique
            // issue.
            Flag flagMissingEmblem = getScanProcedures().getAutomaticFlag(11);
            if (flagMissingEmblem != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagMissingEmblem,
                        ABSUtil.fromLongToDate(missingFlagDate),
                        missingFlagRemark
                );
                // 'I' marks the flag as a new row to insert when the whole flag list is stored.
                uniqueItemFlag.setDbFlag('I');
                if (uniqueItem.getAllUniqueItemFlags() == null)
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);

                pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            }
        }

        if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null) {
            // The first argument is true when the work order delivers from source 1.
            updateStockAndPurchaseOrderInfo(workOrderLine.getWorkOrder().getDeliverFrom() == 1L, workOrderLine, quantity, workOrderLine.getRequestedGrade().getID());

            boolean hasTransferStock = AppServer.getInstance().hasModule("TRANSFERSTOCK");
            // Stock transfer objects are updated only when the TRANSFERSTOCK module is present and
            // the PO header's purchase order type is 1.
            if (hasTransferStock &&
                    workOrderLine.getPurchaseOrderLine() != null &&
                    workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null &&
                    workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseorderType() == 1) {
                updateStockTranferObjectsIssuePO(false, true, "",
                        workOrderLine.getProduct().getID(),
                        workOrderLine.getSizeDefinition().getID(),
                        workOrderLine.getRequestedGrade().getID(),
                        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer().getID() : -1,
                        quantity,
                        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID());
            }
        }

        // quantityTODO is read after quantityFilled is raised. Once nothing is left to do, the
        // completion date is set to today.
        workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + quantity);
        if (workOrderLine.getQuantityTODO() <= 0)
            workOrderLine.setCompletionDate(new Date(System.currentTimeMillis()));

        //store unique item's PO number before update the WO line
        PurchaseOrderLine pol = null;
        // A PO line linked only for this call is detached before storing, so the stored work order
        // line keeps no PO line. It is put back on the object right after.
        if (calledFromReceiveItemsFromPO && isValueChangedForWO && purchaseOrderLineID != -1) {
            if (workOrderLine != null && workOrderLine.getPurchaseOrderLine() != null) {
                pol = workOrderLine.getPurchaseOrderLine();
                workOrderLine.setPurchaseOrderLine(null);
            }
        }
        pdWorkOrderLine.storeInfo(workOrderLine);

        if (calledFromReceiveItemsFromPO && isValueChangedForWO && purchaseOrderLineID != -1) {
            if (workOrderLine != null) {
                // restore unique item's PO number after store of WO line
                workOrderLine.setPurchaseOrderLine(pol);
            }
        }

        // Update the work order status if needed
        long newWorkOrderStatusID = pdWorkOrder.updateWorkOrderStatus(workOrderLine.getWorkOrder().getID());

        if (fromPLBasedIssue) {
            pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(quantity, pickListId, pickListLineOriginId, workOrderLine.getWorkOrder().getID());
        }

        return newWorkOrderStatusID;
    }


	/**
	 * Creates one or more <em>issue-history</em> records for the given work order line, depending on the
	 * parameter <u>qty</u> and on the given generated unique items.
	 * 
	 * @param processBusinessUnit - the business unit where the issuing occurs
	 * @param wearerEmployment - the wearer employment the items are issued to
	 * @param wearerInventory - the wearer inventory whose size is used for the issue
	 * @param relatedCustomer - the related customer, or <u>null</u>
	 * @param startRentFrom - a value of <u>1</u> uses the current date as the start date;
	 *                        any other value uses <u>deliveryDate</u>
	 * @param deliveryDate - the date used when <u>startRentFrom</u> is not <u>1</u>
	 * @param itemFreeOfCharge - <u>true</u> if the item is issued free of charge
	 * @param itemWillBeSold - <u>true</u> if the item is sold; a garment sales history is then created
	 * @param qualityGrade - the issue grade
	 * @param requestedGrade - the requested grade
	 * @param rc - the reason code
	 * @param workOrderLine - the work order line that generated the issue
	 * @param qty - the quantity of items to be issued
	 * @param sr - the stock room
	 * @param emblems - the emblems of the issued items, or <u>null</u>
	 * @param customerRelated - passed on to the garment sales history
	 * @param calledFromReceiveItemsFromPO - <u>true</u> to take the stock room from the purchase order header
	 * @param sp - substitute product, or <u>null</u>
	 * @param ss - substitute size, used when <u>sp</u> is given
	 * @param genUniqueItems - generated unique items to issue one by one; they are removed from the list
	 * @param totalQty - total quantity used to divide the emblem quantities
	 * @param qtyToIssue - quantity still to issue, passed on to the emblem update
	 */
	public void updateIssue(BusinessUnit processBusinessUnit, WearerEmployment wearerEmployment,
			WearerInventory wearerInventory, Customer relatedCustomer,
			int startRentFrom, Date deliveryDate, boolean itemFreeOfCharge, boolean itemWillBeSold, QualityGrade qualityGrade,
			QualityGrade requestedGrade,
			ReasonCode rc, WorkOrderLine workOrderLine, int qty, StockRoom sr,
			ArrayList emblems, boolean customerRelated, boolean calledFromReceiveItemsFromPO,
			SubstituteProduct sp, SubstituteSize ss,
			ArrayList genUniqueItems, int totalQty, int qtyToIssue) throws ServerArchipelException {

		IssueHistory ih = NonUniqueItem.makeIssueHistory(getSession().toUserSession(),
				processBusinessUnit,
				wearerEmployment.getWearer().getCustomer(),
				relatedCustomer,
				(startRentFrom == 1) ? new Date(System.currentTimeMillis()) : deliveryDate,
				itemFreeOfCharge,
				itemWillBeSold,
				qualityGrade,
				requestedGrade,
				rc,
				workOrderLine.getProduct(),
				wearerInventory.getSizeDefinition(),
				wearerEmployment);

		// The substitute's product and size replace the issued ones, and the ordered product and
		// size move to the substitute fields; ss must be non-null whenever sp is.
		if (sp != null) {
			ih.setProduct(sp.getProduct());
			ih.setSizeDefinition(ss.getSize());
			if (ss.getQualityGrade() != null) {
				ih.setIssueGrade(ss.getQualityGrade());
			}

			ih.setSubstituteProduct(workOrderLine.getProduct());
			ih.setSubstituteSizeDefinition(wearerInventory.getSizeDefinition());
		}

		ih.setStockRoom(sr);
		// The purchase order header's stock room overrides sr only when the whole chain down to
		// the header is present; otherwise sr stays.
		if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null
				&& workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null) {
			ih.setStockRoom(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom());
		}

		if (workOrderLine.getWorkOrder() != null) {
			ih.setWorkOrder(workOrderLine.getWorkOrder());
		}

		// The invoiced business unit is looked up with the customer ID, or -1 when there is none,
		// for the product on ih, which is already the substitute product if one was given.
		if (ih.getCustomer() != null) {
			ih.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
					ih.getCustomer().getID(),
					ih.getProduct().getID(),
					true,
					false));
		} else {
			ih.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1L, ih.getProduct().getID(), true, false));
		}

		if (genUniqueItems != null && genUniqueItems.size() > 0) {
			boolean isFirst = getScanProcedures().isFirstIssuePerEmployment(wearerEmployment.getID());
			int realComputed = qtyToIssue;
			for (int i = 0; i < qty; i++) {
				// The list is consumed from the front: each pass reads element 0 and removes it
				// after the record is written, so the list must hold at least qty items or get(0)
				// throws once it runs out.
				final UniqueItem ui = (UniqueItem) genUniqueItems.get(0);

				// One issue-history record is created per unique item with quantity 1, reusing the
				// same ih object; fields set in one pass, such as the stock room location or the
				// raised issue status, carry over into the next record unless overwritten.
				ih.setQuantity(1);
				ih.setUniqueItem(ui);
				// for customers with 'flatrated type' charge, only the first issue per employment keeps status 0
				if (ih.getIssueStatus() == 0
						&& wearerEmployment.getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()
						&& !isFirst) {
					ih.setIssueStatus(1);
				}

				if (ui != null && ui.getUniqueItemFixedInfo() != null) {
					StockRoomLocation srl = ui.getUniqueItemFixedInfo().getStockRoomLocation();
					StockReservationPerGrade srg = null;
					try {
						// The stock room for the reservation lookup comes from sr, then from the
						// item's stock room location, then -1. A failed lookup is only logged, and
						// the original stock definition is then left null.
						srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
								(sr != null) ? sr.getID() : ((srl != null) ? srl.getStockRoom().getID() : -1L),
										ui.getProduct().getID(),
										ui.getSizeDefinition().getID(),
										ui.isCustomerOwned(),
										(relatedCustomer == null) ? -1L : relatedCustomer.getID(),
												ui.getUniqueItemFixedInfo().getQualityGrade().getID());
					} catch (ServerArchipelException sae) {
						ExceptionHandlerServer.handleWithLogOnly(sae, //
								"ERR-issueNonPoolUniqueItem-srg:"
										+ sae.getMessage());
					}

					ih.setOriginalGrade(qualityGrade);
					ih.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
					// Without a stock room location, a positive last delivery note number is used
					// to build a StockRoomLocation instead.
					ih.setStockRoomLocation((srl == null && ui.getLastDeliveryNoteNumber() > 0) ? new StockRoomLocation(ui.getLastDeliveryNoteNumber()) : srl);
					ih.setFromNonUniqueStock(true);
				}
				pdIssueHistory.create(ih);
				// After the first record is written, every later item of this call counts as a
				// repeat issue, so flat-rated customers get status 1 for it.
				isFirst = false;

				// Each issued unique item gets at most one of each emblem
				genUniqueItems.remove(0);
				ArrayList clonedEmblems = new ArrayList();
				if (emblems != null) {
					Iterator ite = emblems.iterator();
					while (ite.hasNext()) {
						final UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
						final UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
						// Emblems with quantity 0 or less keep their quantity; any positive
						// quantity is capped at one per unique item.
						if (uie.getQuantity() >= 1) {
							uie1.setQuantity(1);
						}
						clonedEmblems.add(uie1);
					}
				}
				getScanProcedures().updateUIEmblems(
						clonedEmblems,
						ui,
						workOrderLine.getProduct(),
						ih,
						wearerEmployment.getWearer().getCustomer(),
						wearerEmployment.getDistributionPoint(),
						wearerEmployment,
						rc,
						ih.getIssueStatus(),
						realComputed,
						1,
						workOrderLine.getID());
				// realComputed counts down from qtyToIssue, so the emblem update sees the
				// remaining quantity including the current item: 3, 2, 1 for three items.
				--realComputed;
			}
		} else {
			// The non-unique path writes the whole quantity as one record unless the flat-rated
			// split below applies.
			ih.setQuantity(qty);
			// for customers with 'flatrated type' charge, only the first issue per employment keeps status 0
			if (ih.getIssueStatus() == 0
					&& wearerEmployment.getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
				boolean isFirst = getScanProcedures().isFirstIssuePerEmployment(wearerEmployment.getID());
				if (!isFirst) {
					ih.setIssueStatus(1);
				} else {
					// Separate the 'first from the rest'
					if (qty > 1) {
						ih.setQuantity(1);
						// The first record must be created before the status and quantity change,
						// because the same ih object is written again below for the rest.
						pdIssueHistory.create(ih);
						ih.setIssueStatus(1);
						ih.setQuantity(qty - 1);
					}
				}
			}
			// In every path through this branch, this create writes the final or only record,
			// carrying quantity qty, or qty - 1 after a split.
			pdIssueHistory.create(ih);
			// Divide the emblem quantities over the issued quantity
			final ArrayList clonedEmblems = new ArrayList();
			if (emblems != null) {
				Iterator ite = emblems.iterator();
				while (ite.hasNext()) {
					final UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
					final UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
					// Integer division runs first, so the share is truncated before multiplying: 5
					// emblems, totalQty 2, qty 1 gives 5 / 2 * 1 = 2, and any emblem quantity
					// below totalQty becomes 0.
					uie1.setQuantity(uie.getQuantity() / totalQty * qty);
					clonedEmblems.add(uie1);
				}
			}
			getScanProcedures().updateUIEmblems(
					clonedEmblems,
					null,
					workOrderLine.getProduct(),
					ih,
					wearerEmployment.getWearer().getCustomer(),
					wearerEmployment.getDistributionPoint(),
					wearerEmployment,
					rc,
					ih.getIssueStatus(),
					qtyToIssue,
					qty,
					workOrderLine.getID());
		}

		// Create direct sales data (if applicable)
		if (itemWillBeSold) {
			final Customer customer = wearerEmployment.getWearer().getCustomer();

			getScanProcedures().createGarmentSalesHistory(
					null,
					customer,
					wearerEmployment.getDistributionPoint().getDepartment(),
					wearerEmployment.getDistributionPoint(),
					wearerEmployment,
					workOrderLine.getProduct(),
					workOrderLine.getSizeDefinition(),
					requestedGrade,
					customerRelated,
					qty,
					0D,
					sr,
					workOrderLine,
					0,
					rc);
		}
	}

	/** Returns the scan procedures cached in the session, creating and initializing them on first use. */
	public ScanProcedures getScanProcedures() {
		// Returns null if creating or initializing the procedures throws, since the exception is
		// only printed; callers then fail on their first use of the result.
		ScanProcedures sp = null;
		try {
			sp = SessionCache.getSessionVariable(ScanMgr.class, "scanProcedures", null);
			if (sp == null) {
				sp = Main.getBean(ScanProcedures.class);
				sp.initialize((PlantProcess) SessionCache.getSessionVariable(ScanMgr.class, "plantProcess"));
				SessionCache.setSessionVariable(ScanMgr.class, "scanProcedures", sp);
			}
		} catch (ServerArchipelException e) {
			e.printStackTrace();
		}
		return sp;

	}

	/** Generates the next id code from the database sequence of the given type, left-padded with zeros. */
	public String generateIdCodeDatabase(int TYPE_CODE) throws ServerArchipelException {
		String seqNameCode = "";
		// Only type 3 gets a name part, so type 3 uses SEQ_UNIQUEITEM_CONTAINER_3 and type 5 uses
		// SEQ_UNIQUEITEM__5, with a double underscore.
		if (TYPE_CODE == 3) {
			seqNameCode = "CONTAINER";
		}
		String sequenceName = "SEQ_UNIQUEITEM_" + seqNameCode + "_" + String.valueOf(TYPE_CODE);

		UniqueIdConfiguration uic = pdUniqueIdConfiguration.getGenerateConfigurationForDatabase(TYPE_CODE);
		try {
			// The sequence value is left-padded with zeros to the configured length, so value 42
			// with length 6 gives 000042. A missing configuration surfaces here as a
			// NullPointerException.
			return ABSUtil.LeftPad(pdUniqueItem.getStringSequenceNextVal(sequenceName), uic.getLength(), '0');
		} catch (SequenceNotFound snf) {
			ExceptionHandlerServer.handle(snf, getResourceBundle().getString("msgConfigurationNotExist"));
		} catch (NullPointerException e) {
			ExceptionHandlerServer.handle(e, getResourceBundle().getString("msgConfigurationNotExist"));
		} catch (SeqNextValFailure snvf) {
			ExceptionHandlerServer.handle(snvf, getResourceBundle().getString("msgMaxCodeReached"));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Reached only when the exception handler returns instead of throwing; callers then
		// receive an empty code.
		return "";
	}

	/** Loads each item, reports it to the progress listener and processes its out-scan. */
	public ArrayList<DeliveryScan> generateDeliveryScanForOutScanWorkOrdersInBatch(ProxyCallbackProgressListener proxyPL,
			ArrayList<UniqueItemNonPool> uniqueItems, long currentCustomerID, Date deliveryDateIfNotYetDone) throws ServerArchipelException,
			InterruptedException, Exception {

		ArrayList<DeliveryScan> deliveryScans = new ArrayList();
		proxyPL.setMessage(getResourceBundle().getString("msgOutscannedItems"));
		proxyPL.setMessage(ABSUtil.rightPad("-", 100, '-'));
		proxyPL.setMessage(
				ABSUtil.rightPad(getResourceBundle().getString("Wearer"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgWork"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("Product"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("Size"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("ID_Code"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgAssign"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgFlag_"), 10, ' '));
		proxyPL.setMessage(
				ABSUtil.rightPad(getResourceBundle().getString("Number"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("Order"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("code"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("code"), 10, ' ')
				+ ABSUtil.rightPad("", 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgDate"), 10, ' ')
				+ ABSUtil.rightPad("", 10, ' '));
		proxyPL.setMessage(ABSUtil.rightPad("-", 100, '-'));
		// The progress bar is sized to the item count and advanced once per processed item.
		proxyPL.setNoOfUnitsBar(uniqueItems.size());

		Iterator<UniqueItemNonPool> it = uniqueItems.iterator();
		while (it.hasNext()) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) it.next();
			pdUniqueItem.loadInfo(uinp);
			pdUniqueItemNonPool.loadInfo(uinp);

			// The business unit gets its plant attached before the out-scan runs.
			uinp.getBusinessUnit().setPlant(new Plant(pdPlant.getPlantForBusinessUnit(uinp.getBusinessUnit().getID())));

			final UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uinp.getID());
			pdUniqueItemFixedInfo.loadInfo(uif);
			uinp.setUniqueItemFixedInfo(uif);

			pdWearerEmployment.loadRelatedInfo(uinp.getWearerEmployment());
			pdProduct.loadInfo(uinp.getProduct());
			pdSizeDefinition.loadInfo(uinp.getSizeDefinition());

			long workOrderNr = 0L;
			if (uinp.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null) {
				pdWorkOrder.loadInfo(uinp.getUniqueItemFixedInfo().getIssuedByWorkOrder());
				workOrderNr = uinp.getUniqueItemFixedInfo().getIssuedByWorkOrder().getWorkOrderNumber();
			}

			final UniqueItemRoute uir = new UniqueItemRoute(uinp.getID());
			try {
				// A route that cannot be loaded is ignored, so the item keeps an empty route
				// object.
				pdUniqueItemRoute.loadInfo(uir, false);
			} catch (Exception e) { // Fail Safe
			}
			uinp.setUniqueItemRoute(uir);

			uinp.setAllUniqueItemFlags(pdUniqueItemFlag.loadAll(uinp.getID(), true));

			// The outgoing route is recalculated only when scanning by route is enabled, after the
			// flags and route are loaded.
			if (getScanProcedures().isScanByRoute()) {
				getScanProcedures().calculateOutgoingRoute(uinp);
			}

			String flags = "";
			// The flag column shows the single flag's code, the word for multiple when there are
			// several, and stays blank when there are none.
			if (uinp.getAllUniqueItemFlags() != null && uinp.getAllUniqueItemFlags().size() == 1) {
				flags = ((Flag) uinp.getAllUniqueItemFlags().get(0)).getCode();
			}
			if (uinp.getAllUniqueItemFlags() != null && uinp.getAllUniqueItemFlags().size() > 1) {
				flags = getResourceBundle().getString("Multiple");
			}

			proxyPL.setMessage(
					ABSUtil.rightPad(uinp.getWearerEmployment().getWearer().getWearerNumber() + "", 10, ' ')
					+ ABSUtil.rightPad(workOrderNr + "", 10, ' ')
					+ ABSUtil.rightPad(uinp.getProduct().getCode(), 10, ' ')
					+ ABSUtil.rightPad(uinp.getSizeDefinition().getCode(), 10, ' ')
					+ ABSUtil.rightPad(uinp.getPrimaryID(), 10, ' ')
					+ ABSUtil.rightPad(uinp.getUniqueItemFixedInfo().getLastIssueDate() == null
					? (deliveryDateIfNotYetDone == null ? "" : deliveryDateIfNotYetDone + "")
							: (uinp.getUniqueItemFixedInfo().getLastIssueDate() + ""), 10, ' ')
					+ flags);

			// PROCESS OUT-SCAN BASED ON UI PROPERTIES
			deliveryScans.add(getScanProcedures().processOutScan(
					uinp,
					null,
					true,
					false,
					95l,
					-1));

			proxyPL.incrementBar();
		}

		return deliveryScans;
	}


	/**
	 * Create the stock corrections by processing a pick list line from resume pick (Pick by scan).
	 * 
	 * @param pll the pick list line
	 * @param quantity the quantity to process
	 * @param reasonCodeId the reason code id
	 * @param moduleHTSStockTrans if true the companys uses HTS stock transaction
	 * @param ui the unique item to process in case of an issue from the high level stock rooms
	 * @param processingStockID the Stock Id for the issue by on site stock rooms
	 * @param issuedQualityGradeId the quality grade that has been issued
	 * @param fromModifiedStock if true we take the quantity difference from bulk with modifications in case of non-pool
	 * @param reference, 
	 *  			1 - operation type = issue by garment id and d&p scanning mode; 
	 *  		 	2 - return pool bundles to a stock room
	 * 			 	3 - recall pool bundles
	 *				4 - operation by scanning garment id for high level stock rooms in d&p scanning mode
	 * 				5 - reference facility access
	 * 				6 - return unique item
	 * 				7 Exchange Non Uniques
	 * @throws ServerArchipelException if any Error occurs
	 */
	public void createStockCorrectionsForPL(PickListLine pll, int quantity, long reasonCodeId, 
											boolean moduleHTSStockTrans, UniqueItem ui, 
											long processingStockID, long issuedQualityGradeId, 
											boolean fromModifiedStock, int reference) throws ServerArchipelException {
		int stockValuationMethInc = -1;
		int stockValuationMethDec = -1;
		double calcPriceIncrease = 0;
		double calcPriceDecrease = 0;
		
		PickListLineLocation plloc = new PickListLineLocation(0);
		StockTransaction st = null;
		
		StockQuantity sq;
		
		// Reference 0 means no stock correction is made at all.
		if (reference == 0)
			return;
		
		ABSResourceBundle corrRes = ABSResourceBundle.getBundle("Scan_Res", getSession().getLocale());
		
		try{
			// Both the increase and the decrease transaction use this one type.
			long transactionTypeId = 84; //84 = ONSITE INVENTORY CORRECTION 83 = INVENTORY CORRECTION FACILITY
			
			//INCREASE
			
			//Fill in stock reservation per grade
			StockReservationPerGrade srg = pll.getStockReservationPerGrade();
			pdStockReservationPerGrade.load(srg);
			
			//Fill in stockDefinitionPerItem(sdi)
			StockDefinitionPerItem sdi = srg.getStockDefinitionPerItem();
			pdStockDefinitionPerItem.load(sdi);
			
			//Fill in stock room location
			if (pll.getAllPickListLineLocation() != null && pll.getAllPickListLineLocation().size() > 0){
				// Only the first location of the line is used. Its stock room location receives
				// the increase, and for references 2, 3 and 7 it also supplies the decrease.
				plloc = (PickListLineLocation)pll.getAllPickListLineLocation().get(0);
			}else{
				throw new ServerArchipelException(corrRes.getString("msgNoPickListLocation"));
			}
			
			//Get Stock Quantity
			sq = pdStockQuantity.getStockQuantityInfoForPickingAssistant(plloc.getStockRoomLocation().getID(), srg.getID());
			
			if (sq == null)
				throw new ServerArchipelException(corrRes.getString("msgNoStockQuantityFound"));
			
			//Fill in quality grade
			QualityGrade issuedQG = new QualityGrade(issuedQualityGradeId);
			pdQualityGrade.loadInfo(issuedQG);
			
			
			// The increase is valued with the pick list line's own grade, and the decrease with
			// the issued grade. These can differ when a different grade was handed out.
			stockValuationMethInc = pll.getStockReservationPerGrade().getQualityGrade().getStockValuationMethod();
			stockValuationMethDec = issuedQG.getStockValuationMethod();
			
			//Create Stock Transaction Increase
			if (pll.getStockType() == 1){
				// No Unique
				sq.setQtyNonUnique(sq.getQtyNonUnique() + quantity);
			}else if (pll.getStockType() == 2){
				// Unique
				sq.setQtyUnique(sq.getQtyUnique() + quantity);
			}else if (pll.getStockType() == 3){
				// With modifications
				sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() + quantity);
			}
			
			pdStockQuantity.store(sq);
			
			// Any method other than 0 to 3 leaves the price at 0.
			switch (stockValuationMethInc) {
			case 0:
				//FOR PURCHASE PRICE
				//get price
				calcPriceIncrease = pdQualityGrade.callPurchasePrice(sdi);
				break;
			case 1:
				//FOR FIFO
				//get price
				calcPriceIncrease = pdQualityGrade.calcPriceIncreaseFifo(srg);
				break;
			case 2:
				//FOR AVERAGE COST PER ARTICLE
				//get price
				calcPriceIncrease = pdQualityGrade.callGetAvgPurchasePrice(srg);
				break;
			case 3:
				calcPriceIncrease = pdQualityGrade.callGetFixedSettlePriceAtDate(srg);
				break;
			}
			
			// Increase transaction: -1 is passed for the from-location and the picked location as
			// the to-location. The unique flag is true for every stock type except 1 (non-unique).
			st = new StockTransaction(srg.getID(), 
					new Date(System.currentTimeMillis()),
					reasonCodeId, 
					transactionTypeId,
					pll.getStockType() != 1,
					new Timestamp(System.currentTimeMillis()), 
					-1L,
					plloc.getStockRoomLocation().getID(), 0, 0L, moduleHTSStockTrans?"S":null, 
					stockValuationMethInc, calcPriceIncrease,null, quantity);
			
			// Each transaction is created first so the generated id exists, then reloaded and
			// stored with that id as its document number. The increase and decrease therefore get
			// separate document numbers.
			long stId = pdStockTransaction.create(st);
			pdStockTransaction.load(st);
			st.setDocumentNumber(stId);
			pdStockTransaction.store(st);
			
			//DECREASE
			StockReservationPerGrade srgSq = new StockReservationPerGrade();
			StockDefinitionPerItem sdiSq = new StockDefinitionPerItem();
			// Stays -1 for any reference not handled below, such as 0. The quantity lookup then
			// runs with -1 and may find nothing, which raises the exception.
			long stockRoomLocId = -1;
			// References 1, 4, 5 and 6 resolve stock from the scanned unique item, so ui must be
			// non-null here, with its product, size and fixed info loaded. A customer-owned item
			// with no related customer looks up with -1.
			if (reference == 1 || reference == 4 || reference == 5 || reference == 6) {

				// from stock roomslocation or from high level stock room scan
				// garments
				
				sdiSq = (StockDefinitionPerItem) pdStockDefinitionPerItem
				.getStockDefinitionPerItem(
						processingStockID, // this is the stockid of the onsite stock room  (or high level stock room incase of case 4)
						ui.getProduct().getID(), ui.getSizeDefinition()
								.getID(),
						ui.isCustomerOwned(), ui.getRelatedCustomer() != null ? ui.getRelatedCustomer().getID() : -1L);
				srgSq = (StockReservationPerGrade) pdStockReservationPerGrade
						.getStockReservationPerGrade(
								sdiSq.getID(), issuedQualityGradeId);
				
				stockRoomLocId = ui.getUniqueItemFixedInfo().getStockRoomLocation().getID();
			
			} 
			
			if(reference == 2){
				// bundles
				srgSq = srg;
				sdiSq = sdi;
				stockRoomLocId = plloc.getStockRoomLocation().getID();
			}
			
			// Bulk stock keeps the pick list line's definition but switches to the issued quality
			// grade, so the decrease can land on a different grade than the increase.
			if (reference == 3 || reference == 7) {
				// bulks
				sdiSq = sdi;
				srgSq = (StockReservationPerGrade) pdStockReservationPerGrade
						.getStockReservationPerGrade(sdiSq.getID(),
								issuedQualityGradeId);
				
				stockRoomLocId = plloc.getStockRoomLocation().getID();
			}
			
			//Get Stock Quantity
			sq = pdStockQuantity.getStockQuantityInfoForPickingAssistant(stockRoomLocId, srgSq.getID());
			
			if (sq == null)
				throw new ServerArchipelException(getResourceBundle().getString("msgNoStockQuantityFound"));
			
			// Decrease branch by reference: 2, 3 and 7 take non-unique stock and floor it at zero,
			// so a larger quantity never makes it negative. 1 and 4 with fromModifiedStock, and 5,
			// take one from unique-with-modifications stock. Every other reference takes one from
			// unique stock, so quantity only applies to the non-unique cases.
			if (reference == 2 || reference == 3 || reference == 7) 
				sq.setQtyNonUnique(Math.max(sq.getQtyNonUnique() - quantity, 0L));
			else if((reference == 1 || reference == 4) && fromModifiedStock || reference == 5)
				sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() - 1L);
			else 
				sq.setQtyUnique(sq.getQtyUnique() - 1L);
				 
			
			pdStockQuantity.store(sq);
			
			// The valuation method comes from the issued grade, but the price lookups use sdi and
			// srg from the pick list line, not srgSq and sdiSq. With reference 2 both pairs are
			// the same objects.
			switch (stockValuationMethDec) {
			case 0:
				//FOR PURCHASE PRICE
				//get price
				calcPriceDecrease = pdQualityGrade.callPurchasePrice(sdi);
				break;
			case 1:
				//FOR FIFO
				//get price
				calcPriceDecrease = pdQualityGrade.calcPriceIncreaseFifo(srg);
				break;
			case 2:
				//FOR AVERAGE COST PER ARTICLE
				//get price
				calcPriceDecrease = pdQualityGrade.callGetAvgPurchasePrice(srg);
				break;
			case 3:
				calcPriceDecrease = pdQualityGrade.callGetFixedSettlePriceAtDate(srg);
				break;
			}
			
			
			// The decrease transaction records its location as the from-location (stockRoomLocId),
			// with -1 as the to-location. The increase swaps these positions, so the pair reads as
			// a move between locations. The quantity is negated.
			st = new StockTransaction(srgSq.getID(), 
					new Date(System.currentTimeMillis()), 
					reasonCodeId, 
					transactionTypeId, 
					(reference == 2 || reference == 3 || reference == 7)? false : true, 
					new Timestamp(System.currentTimeMillis()), 
					stockRoomLocId, 
					-1L, 0, 0L, moduleHTSStockTrans?"S":null, 
					stockValuationMethDec, calcPriceDecrease, null, -1 * quantity);
			
			
			stId = pdStockTransaction.create(st);
			
			pdStockTransaction.load(st);
			st.setDocumentNumber(stId);
			pdStockTransaction.store(st);
		}catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage());
		}
	}

	/**
	 * Finds the unique item for an issue by its ID code. With the database setting for over-all
	 * unique garment IDs, it first tries the current item. Only if the CENTRALSTOCK module is
	 * present does it fall back to a company-wide lookup that passes -1 as the business unit.
	 * Otherwise the search is limited to the session's current business unit. The result is null
	 * when nothing is found.
	 */
	public UniqueItem getUniqueItemForIssue(String IDCode) throws ServerArchipelException {
		
		
			if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
		
				//search for active garment within the company
				UniqueItem uniqueItem = getScanProcedures().getCurrentUniqueItem(IDCode);

				// and if it not exists search in not active garments from the company but only
				// if some business unit has CentralStock module
				if (uniqueItem == null && Boolean.valueOf(AppServer.getInstance().hasModule("CENTRALSTOCK"))){
					uniqueItem = getScanProcedures().getUniqueItemByIDCode(-1L, 
																											   IDCode, true, 
																											   true, false);
					// Issue details are loaded only for items found through the fallback. The item
					// from getCurrentUniqueItem is returned as-is.
					if (uniqueItem != null)
						pdUniqueItem.loadInfoForIssue(uniqueItem);
				}
					
				
				return uniqueItem;
			} else {
				
				////EMPLOYEE DATABASE SETTING
				UniqueItem ui = getScanProcedures().getUniqueItemByIDCode(
						getSession().getCurrentBusinessUnit().getID(), 
						IDCode, true);
				if (ui != null) {
				
					pdUniqueItem.loadInfoForIssue(ui);
				}
				
				
				return ui;
			}
				
		
	}

	/**
	 * Delegates to the full overload, passing -1L, null, 0 and null for its four trailing extra
	 * parameters.
	 */
	public ArrayList issueNonPoolItemFromStockWO(long ldeliveryDate,
			long routeID, long wearerInventoryID, long workOrderLineID,
			long workOrderID, long wearerEmploymentID,
			long processBusinessUnitID, boolean issueUnique,
			long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
			int startRentFrom, long lstartDateFullRent, long lendDateFullRent,
			long lflagStartDate, boolean itemFreeOfCharge,
			boolean itemWillBeSold, boolean customerRelated,
			boolean outscanDelivery, boolean fromUniqueStock,
			ArrayList typeOfStock, String IDCode, int quantity,
			ArrayList modifications, ArrayList emblems, long codeLabelLayoutID,
			long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
			boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, long lmissingFlagDate,
			String missingFlagRemark, SubstituteProduct substProduct,
			SubstituteSize substSize, ArrayList reservations,
			boolean updateUniqueItemsProductSize, boolean calledFromDirectIssue,
			int quantDirect, long uniqueItemToBeReplacedId,
			ArrayList uiFlagMissingModifications, int optionSelected,
			long pickListId, long pickListLineOriginId, DTONumber2 dtoPhaseInQty, 
			String secondaryIDCode, long stopID, boolean isWorkOrderLineLinkedToPickList) throws ServerArchipelException {

		return issueNonPoolItemFromStockWO(ldeliveryDate, routeID,
				wearerInventoryID, workOrderLineID, workOrderID,
				wearerEmploymentID, processBusinessUnitID, issueUnique,
				reasonCodeID, reqQualityGradeID, qualityGradeID, startRentFrom,
				lstartDateFullRent, lendDateFullRent, lflagStartDate,
				itemFreeOfCharge, itemWillBeSold, customerRelated,
				outscanDelivery, fromUniqueStock, typeOfStock, IDCode,
				quantity, modifications, emblems, codeLabelLayoutID,
				nameLabelLayoutID, calledFromReceiveItemsFromPO,
				issueAsLeaseItem, replacementPrice, putMissingFlag,
				lmissingFlagDate, missingFlagRemark, substProduct, substSize,
				reservations, updateUniqueItemsProductSize,
				calledFromDirectIssue, quantDirect, uniqueItemToBeReplacedId,
				uiFlagMissingModifications, optionSelected, pickListId,
				pickListLineOriginId, dtoPhaseInQty, secondaryIDCode,stopID, isWorkOrderLineLinkedToPickList, -1L, null, 0, null);
	}


    /**
     * Issues non pool products from stock against a work order line.
     *
     * @return the issued values, with the new work order status ID first; null on error
     * @throws ServerArchipelException
     */
    public ArrayList issueNonPoolItemFromStockWO(long ldeliveryDate, long routeID, long wearerInventoryID,
            long workOrderLineID, long workOrderID, long wearerEmploymentID, long processBusinessUnitID,
            boolean issueUnique, long reasonCodeID, long reqQualityGradeID, long qualityGradeID, int startRentFrom,
            long lstartDateFullRent, long lendDateFullRent, long lflagStartDate, boolean itemFreeOfCharge,
            boolean itemWillBeSold, boolean customerRelated, boolean outscanDelivery, boolean fromUniqueStock,
            ArrayList typeOfStock, String IDCode, int quantity, ArrayList modifications, ArrayList emblems,
            long codeLabelLayoutID, long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
            boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag, long lmissingFlagDate,
            String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize, ArrayList reservations,
            boolean updateUniqueItemsProductSize, boolean calledFromDirectIssue, int quantDirect,
            long uniqueItemToBeReplacedId, ArrayList uiFlagMissingModifications, int optionSelected, long pickListId,
            long pickListLineOriginId, DTONumber2 dtoPhaseInQty,  String secondaryIDCode,long stopID, boolean isWorkOrderLineLinkedToPickList,
            long purchaseOrderLineID,PickListLine pll,      int reference, String referenceImmediateIssue) throws ServerArchipelException {

        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        Date startDateFullRent = ABSUtil.fromLongToDate(lstartDateFullRent);
        Date endDateFullRent = ABSUtil.fromLongToDate(lendDateFullRent);
        Date flagStartDate = ABSUtil.fromLongToDate(lflagStartDate);
        Date missingFlagDate = ABSUtil.fromLongToDate(lmissingFlagDate);

        UniqueItemNonPool uniqueItem = null;
        UniqueItemNonPool oldUniqueItem = new UniqueItemNonPool();
        SizeDefinition unfinishedSDef = null;
        boolean fromModifiedStock = false;
        boolean oldCustomerOwned = false;
        Customer oldCustomerRelated = null;
        Product oldProduct = null;
        ArrayList valuesToReturn = new ArrayList();

        long oldQualityGradeID = -1;
        StockRoomLocation oldSrl = null;

        boolean fromPLBasedIssue = pickListId > 0 && pickListLineOriginId > 0;
        boolean isValueChangedForWO = false;
        long origPurchaseOrderLineIDforWorkOrderline = -1;

        try {
            WorkOrder workOrder = new WorkOrder(workOrderID);
            pdWorkOrder.loadInfo(workOrder);

            long statusID = workOrder.getStatus().getID();
            // A cancelled or completed work order must not receive issues; both states stop the
            // call before any row is locked.
            if (statusID == AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()))                 { //: workOrder was set to cancelled
                throw new ServerArchipelException("Work order was set to cancelled!", "Work order was set to cancelled!");
            }
            if (statusID == AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale())) { //: workOrder was set to completed
                throw new ServerArchipelException("Work order was set to completed!", "Work order was set to completed!");
            }

            WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
            WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
            WearerEmployment wearerEmployment = new WearerEmployment(wearerEmploymentID);

            // The wearer inventory and work order line are locked before loading, so the
            // quantities read here are not changed by a parallel issue before they are stored.
            pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
            pdWearerInventory.loadInfo(wearerInventory);
            pdProduct.loadInfo(wearerInventory.getProduct());

            pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
            pdWorkOrderLine.loadInfo(workOrderLine);

            pdWearerEmployment.loadRelatedInfo(wearerEmployment);

            // Quantity still open on the line before this issue, taken before any update. Example:
            // 10 ordered, 6 filled, 1 cancelled gives 3. It is passed on per item and lowered
            // after each unique issue.
            int qtyToIssue = workOrderLine.getQuantityOrdered() - (workOrderLine.getQuantityFilled() + workOrderLine.getQuantityCancelled());
            workOrderLine.setWorkOrder(workOrder);

            // When receiving from a purchase order, the line is pointed at the given PO line for
            // this call. If it was linked to a different PO line, that ID is kept so it can be
            // written back at the end.
            if (calledFromReceiveItemsFromPO && purchaseOrderLineID != -1) {
                // Marks that the line had no PO line before, so the temporary link is removed
                // again before the line is stored.
                if (workOrderLine.getPurchaseOrderLine() == null) isValueChangedForWO = true;
                if (workOrderLine.getPurchaseOrderLine() != null && workOrderLine.getPurchaseOrderLine().getID() != -1 && workOrderLine.getPurchaseOrderLine().getID() != purchaseOrderLineID) {
                    //  We should temporarily store the actual PO Line and change it back later.
                    origPurchaseOrderLineIDforWorkOrderline = workOrderLine.getPurchaseOrderLine().getID();
                }
                workOrderLine.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
            }

             int determineStartRent = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "DETERMINESTARTRENT");

            // PO line and header are loaded before being locked, so their data is on hand while
            // the rows stay locked until the transaction ends.
            if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null && workOrderLine.getPurchaseOrderLine().getID() != -1) {
                pdPurchaseOrderLine.loadInfo(workOrderLine.getPurchaseOrderLine());
                pdPurchaseOrderHeader.loadInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());

                pdPurchaseOrderLine.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine());
                pdPurchaseOrderHeader.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
            }

            wearerInventory.setWearerEmployment(wearerEmployment);

            Supplier supplier;
            if (this.hasAdvancedPurchasing()){
                supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(processBusinessUnitID);
            }else {
                supplier = pdProduct.getSupplierInfo(workOrderLine.getProduct().getID());
            }

            BusinessUnit processBusinessUnit = new BusinessUnit(processBusinessUnitID);
            Route route = null;
            if (routeID > 0){
                route = new Route(routeID);
            }
            ReasonCode reasonCode = new ReasonCode(reasonCodeID);
            pdReasonCode.loadInfo(reasonCode);

            Customer relatedCustomer = null;
            if (customerRelated) {
                relatedCustomer = wearerEmployment.getWearer().getCustomer().getRelatedCustomer();
            }

            QualityGrade qualityGrade = new QualityGrade(qualityGradeID);

            // A substitute size that has its own grade overrides the grade passed in.
            if (substSize != null && substSize.getQualityGrade() != null  )
                qualityGrade =  substSize.getQualityGrade();

            QualityGrade requestedGrade =  new QualityGrade(reqQualityGradeID);
            long codeLabelPrinterID = getConfiguredLabelPrinterID(codeLabelLayoutID);
            long nameLabelPrinterID = getConfiguredLabelPrinterID(nameLabelLayoutID);

            // A failing module lookup is only logged; the module is then treated as absent.
            boolean hasBatchJob = false;
            try {
                hasBatchJob = AppServer.getInstance().hasModule("BATCHJOB");
            } catch (Exception ex) {
            	ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            boolean hasHtsStockTransactions = false;
            try {
                hasHtsStockTransactions = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
            } catch (Exception ex) {
            	ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            // the reference is only kept for purchase orders of order type 0
            if (workOrderLine.getPurchaseOrderLine() == null || workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() == null || workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getOrdertype() != 0)
                referenceImmediateIssue = null;
            // An ID code names one physical item, so whatever quantity was passed, exactly one
            // item is issued.
            if(IDCode!=null && !IDCode.equals(""))
                quantity=1;
            ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
            // The scan procedures take the plant process held in the session cache for ScanMgr.
            scanProcedures.initialize((PlantProcess) SessionCache.getSessionVariable(ScanMgr.class, "plantProcess"));
            ArrayList listCustActivities = pdCustomerActivities.getProcessBUCodeForProduct(workOrder.getCustomer().getID(), wearerInventory.getProduct().getID());
                         //find the ProductListPerCustomer for customer, product, size and finishing method, valid at the delivery date
            ProductListPerCustomer plpc = this.scanService.getProductListPerCustomer(wearerEmployment.getWearer().getCustomer().getID(), workOrderLine.getProduct().getID(),workOrderLine.getSizeDefinition().getID(),workOrderLine.getFinishingMethod().getID(),ABSUtil.fromDateToLong(deliveryDate));
            List<QualityGrade> listQG = new ArrayList<>();
            ArrayList genUniqueItems = new ArrayList();

            for (int i = 0; i < quantity; i++) {

                // Each item gets its own garment sequence number on the wearer inventory.
                int garmSeqNo = getNextSequenceWI(wearerInventoryID);

                // unique scan
                if (issueUnique) {
                    // From unique stock the item is looked up by ID code; if none exists, or the
                    // match is not a non-pool item, a new one is built in memory only.
                    if (fromUniqueStock) {
                        // get the uniqueItem by ID code
                        UniqueItem uniqueItemUI = getUniqueItemForIssue(IDCode);
                        if (uniqueItemUI instanceof UniqueItemNonPool) {
                            uniqueItem = (UniqueItemNonPool) uniqueItemUI;
                        }
                        // uniqueItem keeps its value across loop turns, so a null check here only
                        // catches the first turn or a failed cast.
                        if (uniqueItem == null) { // not found in database
                            // so create in memory only
                            uniqueItem = new UniqueItemNonPool();
                            if (IDCode != null && !IDCode.equals("")) {
                                uniqueItem.setPrimaryID(IDCode);
                            } else
                                uniqueItem.setPrimaryID(generateIdCode(1));
                            genUniqueItems.add(uniqueItem);
                        } else {
                            // An item stored with a temporary ID takes the scanned code as its
                            // real primary ID.
                            if (uniqueItem.getUniqueItemFixedInfo().isTemporaryID()) // means
                            // the blank temp IDCODE
                            {
                                uniqueItem.setPrimaryID(IDCode);
                                uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
                            }
                            // The copy and old values taken here record the state before issue;
                            // the stock update and pick-list corrections after the loop compare
                            // against them.
                            oldUniqueItem = (UniqueItemNonPool) uniqueItem.makeDeepCopy();

                            oldQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
                            oldSrl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
                            oldCustomerOwned = uniqueItem.isCustomerOwned();
                            oldCustomerRelated = uniqueItem.getRelatedCustomer();
                            unfinishedSDef = uniqueItem.getSizeDefinition();
                            oldProduct = uniqueItem.getProduct();

                            ArrayList modificatons = pdUniqueItem.loadAllModifications(uniqueItem.getID());
                            if (modificatons != null && modificatons.size() != 0) {
                                // The loop stops at the first modification not stocked with a
                                // standard size; one is enough to treat the item as coming from
                                // modified stock.
                                for (Iterator it = modificatons.iterator(); !fromModifiedStock && it.hasNext();) {
                                    Modification m = (Modification) it.next();
                                    if (m != null && !m.isStockWithStandardSize())
                                        fromModifiedStock = true;
                                }
                            }
                        }
                    } else {
                        //assign a new ID code
                        uniqueItem = new UniqueItemNonPool();
                        if (IDCode != null && !IDCode.equals(""))
                             uniqueItem.setPrimaryID(IDCode);
                        else{ // IDCode == null or ""
                            // generate idcode
                        	if(workOrder.getCustomer() != null){
                                // listCustActivities is read as a pair: business unit ID at index
                                // 0, code at index 1, used to generate an ID code per business
                                // unit.
                                if (listCustActivities != null) {
                                    uniqueItem.setPrimaryID(generateIdCodeBU(1, (long) listCustActivities.get(0), (String) listCustActivities.get(1)));
                                 }else
                                   uniqueItem.setPrimaryID(generateIdCode(1));
                            }else
                            	uniqueItem.setPrimaryID(generateIdCode(1));

                        }
                        if (isAssignIDCodeToSecondary(processBusinessUnitID, 1, uniqueItem.getPrimaryID() ) ) {
                            uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
                        }
                        // With reservations, the first reserved location's ID is stored in the
                        // delivery note number field; with no first location the field stays as
                        // is.
                        if (reservations != null && reservations.size() > 0) {
                            StockRoomLocation srlFirst = ((StockReservationPerGrade) reservations.get(0)).getFirstLocation();
                            uniqueItem.setLastDeliveryNoteNumber(srlFirst != null ? srlFirst.getID() : uniqueItem.getLastDeliveryNoteNumber());
                        }
                        genUniqueItems.add(uniqueItem);
                    }
                    if (secondaryIDCode != null) uniqueItem.setSecondaryID(secondaryIDCode);
                    if (substProduct != null) uniqueItem.setSubstituteWorkOrderLine(workOrderLine);

                    // typeOfStock must hold one Integer per item issued, indexed by loop turn;
                    // stock type 3 means customer-owned stock.
                    int stockType = ((Integer) typeOfStock.get(i)).intValue();
                    boolean fromCustomerOwnedStock = stockType == 3;
                    boolean issueCustomerOwned = itemWillBeSold
                            || uniqueItem.isCustomerOwned()
                            || fromCustomerOwnedStock;
                    // A customer-owned issue with no related customer falls back to the wearer's
                    // own customer.
                    if (issueCustomerOwned && relatedCustomer == null){
                        relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
                    }

                    // An issue is direct only when it is neither from unique stock nor covered by
                    // reservations.
                    boolean issueDirect = !fromUniqueStock && (reservations == null || reservations.isEmpty());
                    valuesToReturn.addAll(scanProcedures.issueNonPoolUniqueItem(
                            issueDirect,
                            wearerInventory,
                            workOrderLine.getProduct(),
                            workOrderLine.getSizeDefinition(),
                            workOrderLine.getFinishingMethod(),
                            wearerEmployment,
                            workOrderID,
                            processBusinessUnit,
                            deliveryDate,
                            route,
                            startRentFrom,
                            startDateFullRent,
                            endDateFullRent,
                            reasonCode,
                            flagStartDate,
                            supplier,
                            supplier.getCurrency(),
                            relatedCustomer,
                            itemWillBeSold,
                            itemFreeOfCharge,
                            qualityGrade,
                            requestedGrade,
                            garmSeqNo,
                            true,
                            uniqueItem,
                            modifications,
                            emblems,
                            codeLabelLayoutID,
                            nameLabelLayoutID,
                            codeLabelPrinterID,
                            nameLabelPrinterID,
                            fromUniqueStock,
                            calledFromReceiveItemsFromPO,
                            workOrderLine.getPurchaseOrderLine(),
                            issueAsLeaseItem,
                            replacementPrice,
                            fromCustomerOwnedStock,
                            putMissingFlag,
                            missingFlagDate,
                            missingFlagRemark,
                            substProduct,
                            substSize,
                            qtyToIssue,
                            workOrderLine,
                            issueCustomerOwned,
                            updateUniqueItemsProductSize,
                            calledFromDirectIssue,
                            uiFlagMissingModifications,
                            optionSelected,
                            stopID,
                            dtoPhaseInQty,
                            plpc,
                            listQG));
                    // Without an outscan delivery, the item is outscanned right away. Its flags
                    // are cleared and its route and date set first so the outscan uses the new
                    // values.
                    if (!outscanDelivery) {
                        uniqueItem.setAllUniqueItemFlags(null);
                        if (uniqueItem.getUniqueItemRoute() != null) {
                            uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
                            uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
                        }
                        if (uniqueItem.getFinishingMethod() == null) {
                            uniqueItem.setFinishingMethod(workOrderLine
                                    .getFinishingMethod());
                        }

                        scanProcedures.processOutScan(uniqueItem, null, true,
                                true, null, null, -1, true, 0, null, false,
                                null, workOrder.isReplacement() && workOrder.getReasonCode() != null ? workOrder.getReasonCode().getID() : -1,-1);
                    }

                    // The stock room, customer and PO number come from the PO header when present,
                    // else from the work order; the number is 0 without a header.
                    if (calledFromReceiveItemsFromPO) {
                        StockRoom stock = ((workOrderLine.getPurchaseOrderLine() != null &&  workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() != null) ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom());
                        Customer cust = ((workOrderLine.getPurchaseOrderLine() != null &&  workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() != null) ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() : workOrder.getCustomer());
                        long purchaseOrderNumber = ((workOrderLine.getPurchaseOrderLine() != null &&  workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null ) ?   workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber() : 0);

                        ReceiveInStockHistory receiveInStockHistory = uniqueItem
                                .makeReceiveInStockHistory(getSession().toUserSession(),
                                        stock,
                                        cust,
                                        0,
                                        purchaseOrderNumber,
                                        referenceImmediateIssue);
                        pdReceiveInStockHistory.create(receiveInStockHistory);
                    }

                    // Lowers the open quantity so the next item sees one fewer to issue.
                    qtyToIssue--;
                    if (AppServer.getInstance().hasModule("NODELIVERYREASONS") && hasBatchJob ) {
                        // Only the first item replaces the given old unique item; the others pass
                        // -1.
                        pdWorkOrderLineReplacement.updateWorkOrderLineReplacementForIssue(workOrderLineID,i == 0 ? uniqueItemToBeReplacedId : -1, uniqueItem.getID(),wearerInventory.getID());
                    }
                // non Unique scan
                } else {
                    valuesToReturn.addAll(scanProcedures.issueNonPoolNonUniqueItem(
                            wearerInventory,
                            wearerEmployment,
                            processBusinessUnit,
                            deliveryDate,
                            route,
                            startRentFrom,
                            startDateFullRent, endDateFullRent, flagStartDate,
                            reasonCode, wearerEmployment.getWearer()
                            .getCustomer(), relatedCustomer,
                            itemWillBeSold, itemFreeOfCharge, qualityGrade,
                            requestedGrade, garmSeqNo, true, emblems,
                            codeLabelLayoutID, nameLabelLayoutID,
                            codeLabelPrinterID, nameLabelPrinterID,
                            putMissingFlag, missingFlagDate, substProduct,
                            substSize,workOrderLineID,stopID));
                }
            }
            
            boolean detStartRentNotAtMomentOfGenWO = false;
            try {
            	// Setting 1 means the start rent is not fixed when the work order is made, so
            	// flags are updated with today's date and the work order's replacement activation
            	// (2 or 3). Otherwise the chosen start rent values are used.
            	int i = AppServer.getIntSettingValue("DETERMINESTARTRENT");
            	detStartRentNotAtMomentOfGenWO = (i == 1);
            } catch (Exception e) {
            	ExceptionHandlerServer.handleWithLogOnly(e, "");
            	detStartRentNotAtMomentOfGenWO = false;
            }            

            int qtyUpdated = (detStartRentNotAtMomentOfGenWO) ? pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(
            		Transaction.getConnection(), workOrderLineID, -1, quantity, false, 1, 
                    new Date(System.currentTimeMillis()), false, (workOrder.getActivateReplacementFlag() == 2) || (workOrder.getActivateReplacementFlag() == 3)) :
                pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(Transaction.getConnection(), workOrderLineID, -1, quantity, true, startRentFrom, startDateFullRent, true, true);

            // check if not all UniqueItemFlags are updated
            if (qtyUpdated < quantity) {
                pdNonUniqueItem.updateNonUniqueItemFlagWhenReplaced(
                        workOrderLineID, -1, quantity - qtyUpdated);
            }

            // update substitute flags when the remaining quantity is covered by substitutes
			if (substProduct == null && workOrderLine.getQuantitySubstitute() > 0
					&& workOrderLine.getQuantityOrdered() - workOrderLine.getQuantityFilled()
					- workOrderLine.getQuantityCancelled() <= workOrderLine.getQuantitySubstitute()) {

	            int qtyUpdated2 = pdUniqueItemFlag.updateUniqueItemFlagWhenSubstitute( workOrderLineID,quantity);
	            if (qtyUpdated2 < quantity) {
	                pdNonUniqueItem.updateNonUniqueItemFlagWhenSubstitute(workOrderLineID, quantity - qtyUpdated2);
	            }
			}

            // update workorderline of issued quantity
            boolean isWorkorderLineCompleted = false;
			// A substitute issue counts toward the substitute quantity, not the filled quantity,
			// and completion is judged on that count alone.
			if (substProduct == null) {
				workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + quantity);

				// a flag indicating if whole work order line is completed.
				isWorkorderLineCompleted = (workOrderLine.getQuantityOrdered() == workOrderLine.getQuantityFilled());

			} else {
				workOrderLine.setQuantitySubstitute(workOrderLine.getQuantitySubstitute() + quantity);
				isWorkorderLineCompleted = (workOrderLine.getQuantityOrdered() == workOrderLine.getQuantitySubstitute());
			}
			
			if (dtoPhaseInQty != null) {
				workOrderLine.setQuantityPhaseIn(workOrderLine.getQuantityPhaseIn() + quantity);
			}

            // when all items scanned
            if (workOrderLine.getQuantityTODO() <= 0)
                workOrderLine.setCompletionDate(new Date(System
                        .currentTimeMillis()));

            // decrease QtyToBeReturn with quantity. MaxReturn will also be
            // decreased
            if (workOrderLine.getReplaceOption() == 1 && workOrderLine.getOldWearerInventory() != null) {
                pdWearerInventory.updateQtyToBeReturnedDecreaseMaxForOldWI(
                        workOrderLine.getOldWearerInventory().getID(), workOrderLine, quantity);
            }

            PurchaseOrderLine pol = null; // Back up for later

            // The temporary PO link is removed before storing, so a line that had none is not
            // saved with one; it is put back on the object afterwards for the PO updates below.
            if (calledFromReceiveItemsFromPO && isValueChangedForWO && purchaseOrderLineID != -1 && workOrderLine != null && workOrderLine.getPurchaseOrderLine() != null) {
                pol = workOrderLine.getPurchaseOrderLine();
                workOrderLine.setPurchaseOrderLine(null);
            }

            // for settings 0 and 2 also store the start rent date on the work order
            if (			determineStartRent == 0 ||
            				determineStartRent == 2
            				) {
	        		if (startDateFullRent != null){
	            		workOrder.setStartRentFrom(startRentFrom);
	                    workOrder.setStartRentDate(startDateFullRent);
	                    pdWorkOrder.storeInfo(workOrder);
	
	                    workOrderLine.setStartRentDate(startDateFullRent);
	        		}
            }

            pdWorkOrderLine.storeInfo(workOrderLine);

            if (calledFromReceiveItemsFromPO && isValueChangedForWO && purchaseOrderLineID != -1 && workOrderLine != null)// add the changes back.
                workOrderLine.setPurchaseOrderLine(pol);
            // update WorkOrder status
            long newWorkOrderStatusID = pdWorkOrder.updateWorkOrderStatus(workOrderID);
            // The new work order status always goes first in the returned list, ahead of the
            // per-item values.
            valuesToReturn.add(0, Long.valueOf(newWorkOrderStatusID));

            pdWearerInventory.updateWearerInventoryForIssueWO(wearerInventoryID, quantity, itemFreeOfCharge, wearerEmployment.getWearer().getCustomer().isSwingSuitDelivery(), workOrderLine.getID(), workOrderLine.getWorkOrder().getRequestDate(),  dtoPhaseInQty != null , true, isWorkorderLineCompleted);
            
            // Phase-in moves the same quantity off the phase-in inventory, so the amount is passed
            // negative.
            if (dtoPhaseInQty != null) {
				pdWearerInventory.updateWearerInventoryForIssueWO(
						dtoPhaseInQty.getNumber(), -1 * quantity,
						itemFreeOfCharge, wearerEmployment.getWearer()
								.getCustomer().isSwingSuitDelivery(),
						workOrderLine.getID(), workOrderLine.getWorkOrder()
								.getRequestDate(), true, false, true);

			}

            // create receive into stock history for non-unique items
            // received from a purchase order
            if (!issueUnique && calledFromReceiveItemsFromPO) {
                Product product = workOrderLine.getProduct();
                SizeDefinition size = workOrderLine.getSizeDefinition();
                if (substProduct != null) {
                    product = substProduct.getProduct();
                    size = substSize.getSize();
                }
                ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(
                        getSession().getCurrentBusinessUnit(),
                        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom(),
                        reasonCode,
                        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() .getCustomer(),
                        product,
                        size,
                        requestedGrade,
                        (workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() .getCustomer() != null),
                        0, 0,
                        quantity,
                        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber(),getSession().getWorkstationCode());
                receiveInStockHistory.setSupplierDelNoteNumber(referenceImmediateIssue);
                pdReceiveInStockHistory.create(receiveInStockHistory);
            }

            if (fromUniqueStock) {
                // update stock only if product is record passive stock
                if (wearerInventory.getProduct().isRecordPassiveStock()) {
                    // If the loop built no stored item, it is read again by ID code to get its old
                    // stock location. This assumes the code matches a non-pool item.
                    if (uniqueItem == null
                            || uniqueItem.getUniqueItemFixedInfo() == null) {
                        uniqueItem = (UniqueItemNonPool) getUniqueItemForIssue(IDCode);
                        oldSrl = uniqueItem.getUniqueItemFixedInfo()
                                .getStockRoomLocation();
                    }
                    // reset the stock room location
                    uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(
                            oldSrl);
                    if (oldProduct == null) {
                        oldProduct = workOrderLine.getProduct();
                        unfinishedSDef = workOrderLine.getSizeDefinition();
                    }
                    int moveItemsIntoTransit = -1;
                    try {
                        // If the stock room has no transit setting, the value stays -1.
                        moveItemsIntoTransit = (int) HelperService.getIDByCode("stockRoom", "stockRoom_ID", "MoveItemsIntoTransit",oldSrl.getStockRoom().getID());
                    } catch (ServerArchipelException ignored) {
                    }
                    updateUniqueStockWO( uniqueItem,
                                         unfinishedSDef,
                                         fromModifiedStock,
                                         oldQualityGradeID,
                                         workOrderLineID,
                                         oldCustomerOwned,
                                         oldCustomerRelated,
                                         qualityGradeID,
                                         workOrderID, calledFromReceiveItemsFromPO,
                                         substProduct, reasonCodeID,
                            (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null) ? workOrderLine.getPurchaseOrderLine().getID() : -1, false, oldProduct,
                            !isWorkOrderLineLinkedToPickList,fromPLBasedIssue,moveItemsIntoTransit,referenceImmediateIssue);
                // Links the item to a purchase order line in first-in first-out order, using the
                // grade it had before issue; 0 or less leaves it unlinked.
                long poLineID = scanProcedures.determinePurchaseOrderLineForFIFOUniqueItem(uniqueItem.getUniqueItemFixedInfo(),(uniqueItem.getRelatedCustomer()!=null)?uniqueItem.getRelatedCustomer().getID():-1 ,uniqueItem.getProduct().getID(),uniqueItem.getSizeDefinition().getID(),oldQualityGradeID);
                if(poLineID > 0){
                    HashMap<String, Object> uniqueItemUpdatableFields = new HashMap<String, Object>();
                    uniqueItemUpdatableFields.put("purchaseorderline_id", poLineID);
                    helperService.updateColumns("UniqueItemFixedInfo","UNIQUEITEM_ID",
                            uniqueItem.getUniqueItemFixedInfo().getID(),uniqueItemUpdatableFields);
                }
                }
            } else {
                int moveItemsIntoTransit=pdWorkOrder.getStockMoveItemsIntoTransit(workOrderID);
                Hashtable htable = null;
                // Passive stock for the ordered product is only booked without a substitute; a
                // substitute's own stock is booked below when it keeps passive stock.
                if( wearerInventory.getProduct().isRecordPassiveStock() && substProduct == null) {
                    if (reservations != null  && reservations.size() != 0) {
                        htable = updateNonUniqueStockWOAndReservations(
                                quantity, workOrderLineID, workOrderID,
                                oldCustomerOwned,
                                calledFromReceiveItemsFromPO,
                                reasonCodeID, (workOrderLine.getPurchaseOrderLine() != null) ? workOrderLine.getPurchaseOrderLine().getID() : -1,reservations,true, quantDirect,fromPLBasedIssue,moveItemsIntoTransit,referenceImmediateIssue,quantity!=1, false);
                    } else {
                        htable = updateNonUniqueStockWO(quantity,
                                workOrderLineID, workOrderID,
                                oldCustomerOwned,
                                calledFromReceiveItemsFromPO,
                                reasonCodeID, (workOrderLine.getPurchaseOrderLine() != null) ? workOrderLine.getPurchaseOrderLine().getID() : -1,!isWorkOrderLineLinkedToPickList,quantDirect,-1,fromPLBasedIssue,moveItemsIntoTransit,referenceImmediateIssue,quantity!=1);
                    }
                }
                if(substProduct!=null && substProduct.getProduct().isRecordPassiveStock()) {
                        updateNonUniqueStockNoWO(         reservations,
                                false, quantity, reasonCodeID,
                                        pdWearerInventory.isSales(reasonCodeID,wearerInventory.getID()) );
                }
                
                // Starts from the quantity still open after the loop and is lowered per stock
                // room, so each call sees what remains.
                int stilltoIssue = qtyToIssue;
                if (htable != null) {
                    // The table gives the quantity taken from each stock room; each share is
                    // issued against its room.
                    int totalQty = 0;
                    Enumeration enumIter = htable.keys();
                    while (enumIter.hasMoreElements()) {
                        StockRoom stockRoom = (StockRoom) enumIter.nextElement();
                        Long iQty = (Long) htable.get(stockRoom);
                        updateIssue(
                            processBusinessUnit,
                            wearerEmployment,
                            wearerInventory,
                            relatedCustomer,
                            startRentFrom,
                            deliveryDate,
                            itemFreeOfCharge,
                            itemWillBeSold,
                            qualityGrade,
                            requestedGrade, reasonCode, workOrderLine,
                            iQty.intValue(), stockRoom, emblems,
                            customerRelated,
                            calledFromReceiveItemsFromPO,
                                substProduct,
                                substSize,genUniqueItems, quantity,
                                    stilltoIssue);
                        totalQty += iQty.intValue();
                        stilltoIssue -= iQty.intValue();
                    }
                    // Any amount not covered by the table is issued with no stock room, so the
                    // full quantity is always issued.
                    if (totalQty != quantity) { // something went wrong.. lets
                                                // issue the rest
                        updateIssue(
                            processBusinessUnit,
                            wearerEmployment,
                            wearerInventory,
                            relatedCustomer,
                            startRentFrom,
                            deliveryDate,
                            itemFreeOfCharge,
                            itemWillBeSold,
                            qualityGrade,
                            requestedGrade, reasonCode, workOrderLine,
                                        quantity - totalQty, null, emblems, customerRelated,
                                        calledFromReceiveItemsFromPO, substProduct, substSize,genUniqueItems, quantity, stilltoIssue);
                    }
                } else {
                    updateIssue(processBusinessUnit, wearerEmployment,
                                        wearerInventory, relatedCustomer,
                            startRentFrom, deliveryDate, itemFreeOfCharge,
                                        itemWillBeSold, qualityGrade, requestedGrade,
                                        reasonCode, workOrderLine, quantity, null, emblems,
                                        customerRelated, calledFromReceiveItemsFromPO,
                                        substProduct, substSize,
                                        genUniqueItems, quantity, qtyToIssue);
                }
            }

            if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null) {
                updateStockAndPurchaseOrderInfo(false, workOrderLine, quantity, reqQualityGradeID);
                // Update the original POLine for WorkOrderLine.
                if (origPurchaseOrderLineIDforWorkOrderline > -1)
                    pdWorkOrderLine.updateColumn("WorkOrderLine",   "PurchaseOrderLine_ID", workOrderLine.getID(), origPurchaseOrderLineIDforWorkOrderline);
                boolean hasTransferStock = AppServer.getInstance().hasModule("TRANSFERSTOCK");
                // Transfer stock objects are only updated for purchase order type 1.
                if (hasTransferStock && workOrderLine.getPurchaseOrderLine() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseorderType() == 1 ) {
                    updateStockTranferObjectsIssuePO(fromUniqueStock, !fromUniqueStock, IDCode,    workOrderLine.getProduct().getID(),  workOrderLine.getSizeDefinition().getID(),
                             requestedGrade.getID(),-1, quantity, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID()  );
                }
            }

            if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
                //update budget
                pdWorkOrder.loadInfo(workOrderLine.getWorkOrder());
                Customer c = pdCustomer.getCustomerMinimalInfo(workOrderLine.getWorkOrder().getCustomer().getID());
                if(c.isWearerGarmentsBudget()){
                    long [] wearerActBudget = new long[4];
                    // Budget values at index 1 and 2 are read for today and passed on as whole
                    // numbers.
                    wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID,new Date(System.currentTimeMillis()),new Date(System.currentTimeMillis()));
                    pdWearerBudgetTransaction.updateBudgetForIssue(workOrderLine.getWorkOrder().getWearerEmployment().getID(),
                                                                            workOrderLine.getProduct().getID(),
                                                                            workOrderLine.getWorkOrder().getWorkOrderNumber(),
                                                                            workOrderLine.getWearerGarmentBudgetValue(),
                                                                            (int)wearerActBudget[1],
                                                                            (int)wearerActBudget[2],
                                                                            quantity, issueUnique);
                }
            }
            
            if (fromPLBasedIssue) {
                pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(quantity, pickListId, pickListLineOriginId, workOrderID);
                // Stock corrections use the item's old grade when it had one, else the issue
                // grade; this needs the work order to have a reason code.
                createStockCorrectionsForPL(pll, quantity,workOrder.getReasonCode().getID(),hasHtsStockTransactions, oldUniqueItem, workOrder.getProcessingStockRoom().getID(), oldQualityGradeID >= 0 ? oldQualityGradeID : qualityGrade.getID(), fromModifiedStock,reference);
            }
            return valuesToReturn;
        } catch (ServerArchipelException ex) {
        	// Server errors are handled here and end in a null return, not a thrown exception, so
        	// callers must check for null.
        	ExceptionHandlerServer.handle(ex);
        	return null;
        }
    }


	public ArrayList generateActiveStockDelivery(long routeControlID, boolean quitMatsAlso) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		// Requested quantities are updated in storage before the lines are read, so a reused row
		// starts from the stored value that the loop then adds to.
		pdActiveStockDelivery.updateQuantityRequested(routeControlID);
		// When quit mats are included, packing notes and lines are created first so those mats
		// show up in getLinesForActiveStockDelivery below.
		if (quitMatsAlso) insertPackingNotesForActiveOutscan(routeControlID);
		String companyName = AppServer.getInstance().getModuleValue("MATSTORAGE");
		ArrayList pnLines = pdPackingNoteLine.getLinesForActiveStockDelivery(routeControlID);
		String[] fieldNames = new String[] { "ROUTECONTROL_ID", "PACKINGNOTELINE_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "FINISHINGMETHOD_ID", "DELIVERFROM" };
		if (pnLines != null) {
			Iterator it = pnLines.iterator();
			while (it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine)it.next();
				ActiveStockDelivery asd = new ActiveStockDelivery();
				Object[] values = new Object[] { new Long(routeControlID), new Long(pnl.getID()), new Long(pnl.getProduct().getID()), new Long(pnl.getSizeDefinition().getID()), new Long(pnl.getFinishingMethod().getID()), new Integer(1) };
				long id = 0;
				try {
					// The lookup key is the six columns in fieldNames, matched in order against
					// values, ending with DELIVERFROM 1. When no row matches, the
					// ExhaustedResultSetException is swallowed, so id stays 0 and the else branch
					// creates a new row.
					id = helperService.getIDByCode("ACTIVESTOCKDELIVERY", "ACTIVESTOCKDELIVERY_ID", 6, fieldNames, values);
				} catch (ExhaustedResultSetException ers) {}
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), pnl.getPackingNote().getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
				// If no current product list entry is found, an older one is used. plpc may still
				// be null, which skips the related-customer assignment and the second delivery
				// source.
				if (plpc == null) plpc = pdProductListPerCustomer.getOldProductListPerCustomer(new Date(System.currentTimeMillis()), pnl.getPackingNote().getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
				if (id > 0) {
					asd.setID(id);
					pdActiveStockDelivery.load(asd);
					if (quitMatsAlso) asd.setAllQuitMats(pdActiveStockDeliveryDetail.loadAll(asd.getID(), true));
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setCustomer(pdCustomer.getCustomerMinimalInfo(asd.getCustomer().getID()));
					if (asd.getRelatedCustomer() != null) asd.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(asd.getRelatedCustomer().getID()));
					asd.setStopNumber(pnl.getPackingNote().getStopNumber());
					// An existing ACTIVESTOCKDELIVERY row for the same route, line, product, size
					// and finishing method is topped up, not replaced. A stored 4 plus standard 3
					// and variation 1 becomes 8.
					asd.setQuantityRequested(asd.getQuantityRequested() + pnl.getStandardAmount() + pnl.getVariationAmount());
					pdActiveStockDelivery.store(asd);
				} else {
					asd.setBusinessUnit(getSession().getCurrentBusinessUnit());
					asd.setRouteControl(new RouteControl(routeControlID));
					asd.setStopNumber(pnl.getPackingNote().getStopNumber());
					asd.setPackingNoteLine(pnl);
					asd.setCustomer(pnl.getPackingNote().getCustomer());
					Customer customer = pnl.getPackingNote().getCustomer();
					boolean allowCommonCustomer = false;
					allowCommonCustomer = AppServer.getInstance().hasModule("BDE") || AppServer.getInstance().hasModule("BUSINESSINTELLIGENCE") || AppServer.getInstance().getDatabaseCode().equals("AMM");
					if (plpc != null && plpc.isCustomerRelated()) {
						// getCustomerRelated selects which customer the stock is tied to. Case 4
						// applies only when one of the listed modules or database code is present;
						// otherwise no related customer is set.
						switch (customer.getCustomerRelated()) {
							case 1: asd.setRelatedCustomer(customer); break;
							case 2:	asd.setRelatedCustomer(customer.getDebtor()); break;
							case 3: asd.setRelatedCustomer(customer.getMasterAccount()); break;
							case 4: 
								if (allowCommonCustomer)
									asd.setRelatedCustomer(customer.getCommonCustomer());
								break;
							case 5: asd.setRelatedCustomer(customer.getOtherCustomer()); break;
							default: break;
						}
					}
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setFinishingMethod(pnl.getFinishingMethod());
					asd.setDeliverFrom(1);
					asd.setQuantityRequested(pnl.getStandardAmount() + pnl.getVariationAmount());
					asd.setID(pdActiveStockDelivery.create(asd));
				}
				if (quitMatsAlso) {
					ArrayList quitMats = pdUniqueItem.getQuitMatUniqueItemsForActiveOutscan(routeControlID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getPackingNote().getCustomer().getID());
					if (quitMats != null) {
						ArrayList all2 = new ArrayList();
						Iterator it2 = quitMats.iterator();
						while (it2.hasNext()) {
							UniqueItem ui = (UniqueItem)it2.next();
							ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
							asdd.setActiveStockDelivery(asd);
							asdd.setUniqueID(ui.getPrimaryID());
							asdd.setActiveStockLocation(ui.getActiveStockLocation());
							asdd.setDetailInfo(6);
							pdActiveStockDeliveryDetail.create(asdd);
							all2.add(asdd);
						}
						asd.setAllQuitMats(all2);
					}
				}

				// Only lines with quantity still open, or with quit mats attached, are returned.
				// Requested 10 and delivered 10 with no quit mats drops the line. indexOf relies
				// on ActiveStockDelivery equality, so an entry already in the list is moved to the
				// end instead of appearing twice.
				if ((asd.getQuantityRequested() - asd.getQuantityDelivered()) > 0 || asd.hasQuitMats()) {
					int i = all.indexOf(asd);
					if (i >= 0) all.remove(i);
					all.add(asd);
				}

				// For the HUE storage company only, a qualifying line also gets a second delivery
				// row with DELIVERFROM 3. It must be merchandise type 1, a unique pool item, coded
				// uniquely, not customer related, with put-up type 1. companyName must be non-null
				// here or equals throws.
				if (companyName.equals(CustomerCode.HUE.getCode()) && pnl.getProduct().getTypeOfMerchandise() == 1
					&& pnl.getProduct().isUniquePoolItem() && plpc != null && plpc.isCodeUniquely() && !plpc.isCustomerRelated() && pnl.getPutUpType() == 1) {
					asd = new ActiveStockDelivery();
					Object[] values2 = new Object[] { new Long(routeControlID), new Long(pnl.getID()), new Long(pnl.getProduct().getID()), new Long(pnl.getSizeDefinition().getID()), new Long(pnl.getFinishingMethod().getID()), new Integer(3) };
					id = 0;
					try {
						id = helperService.getIDByCode("ACTIVESTOCKDELIVERY", "ACTIVESTOCKDELIVERY_ID", 6, fieldNames, values2);
					} catch (ExhaustedResultSetException ers) {}
					if (id > 0) {
						asd.setID(id);
						pdActiveStockDelivery.load(asd);
						asd.setProduct(pnl.getProduct());
						asd.setSizeDefinition(pnl.getSizeDefinition());
						asd.setCustomer(pdCustomer.getCustomerMinimalInfo(asd.getCustomer().getID()));
						asd.setStopNumber(pnl.getPackingNote().getStopNumber());
						asd.setQuantityRequested(asd.getQuantityRequested() + pnl.getStandardAmount() + pnl.getVariationAmount());
						pdActiveStockDelivery.store(asd);
					} else {
						asd.setBusinessUnit(getSession().getCurrentBusinessUnit());
						asd.setRouteControl(new RouteControl(routeControlID));
						asd.setStopNumber(pnl.getPackingNote().getStopNumber());
						asd.setPackingNoteLine(pnl);
						asd.setCustomer(pnl.getPackingNote().getCustomer());
						asd.setProduct(pnl.getProduct());
						asd.setSizeDefinition(pnl.getSizeDefinition());
						asd.setFinishingMethod(pnl.getFinishingMethod());
						asd.setDeliverFrom(3);
						asd.setQuantityRequested(pnl.getStandardAmount() + pnl.getVariationAmount());
						asd.setID(pdActiveStockDelivery.create(asd));
					}
					if ((asd.getQuantityRequested() - asd.getQuantityDelivered()) > 0) {
						int i = all.indexOf(asd);
						if (i >= 0) all.remove(i);
						all.add(asd);
					}
				}
			}
		}
		// Runs after every line has been added to, so rows left with zero quantity for this route
		// control are removed at the end.
		pdActiveStockDelivery.removeAllZeroQuantities(routeControlID);
		return all;
	}

	/**
	 * Creates at most one packing note line per related customer, product and size for quit mats
	 * on this route control. Rows are lists of [UniqueItem, packing note ID, packing note line
	 * ID].
	 */
	public void insertPackingNotesForActiveOutscan(long routeControlID) throws ServerArchipelException {
		ArrayList quitMats = pdUniqueItem.getQuitMatUniqueItemsForActiveOutscan(routeControlID);
		if (quitMats != null && quitMats.size() > 0) {
			RouteControl rc = new RouteControl(routeControlID);
			pdRouteControl.loadInfo(rc);
			Iterator it = quitMats.iterator();
			long prevCustomerID = 0;
			long prevProductID = 0;
			long prevSizeID = 0;
			long prevPNID = 0;
			// Falls back to the plant's first department when the workstation has none. pd can
			// still be null if the plant has no departments.
			PlantDepartment pd = getSession().getWorkstation().getPlantDepartment();
			if (pd == null) {
				ArrayList departments = getSession().getCurrentBusinessUnit().getPlant().getAllPlantDepartments();
				if (departments != null && departments.size() > 0) pd = (PlantDepartment)departments.get(0);
			}
			while (it.hasNext()) {
				ArrayList row = (ArrayList)it.next();
				UniqueItem ui = (UniqueItem)row.get(0);
				// Skips consecutive rows with the same customer, product and size. This only
				// removes duplicates when the query returns rows grouped by those keys.
				if (ui.getRelatedCustomer().getID() == prevCustomerID && ui.getProduct().getID() == prevProductID && ui.getSizeDefinition().getID() == prevSizeID) continue;
				long pnID = ((Long)row.get(1)).longValue();
				long pnlID = ((Long)row.get(2)).longValue();
				// A positive line ID means a line already exists, so nothing is created for this
				// row.
				if (pnlID > 0) continue;
				RouteStop rs = pdRouteStop.getRouteStopForCustomerForRoute(ui.getRelatedCustomer().getID(), rc.getRoute().getID(), rc.getDrivingDate());
				pdRouteStop.load(rs);
				long dpID = 0;
				if (rs.getDeliveryPoint() != null) dpID = rs.getDeliveryPoint().getID();
				DistributionPoint dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(ui.getRelatedCustomer().getID(), false, dpID);
				pdDepartment.loadInfo(dip.getDepartment());
				PackingNote pn = null;
				PackingNoteLine pnl = null;
				if (pnlID == 0) {
					// A new note is created only when there is no packing note yet and the
					// customer changed from the previous row. Otherwise the note just created for
					// this customer (prevPNID) is reused for the next product.
					if (pnID == 0 && ui.getRelatedCustomer().getID() != prevCustomerID) {
						pn = new PackingNote();
						pn.setProductionDate(new Date(System.currentTimeMillis()));
						pn.setDeliveryDate(rc.getDrivingDate());
						pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale())));
						pn.setRemark(dip.getRemarkOnPackingNote());
						pn.setDistributionPoint(dip);
						pn.setDeliveryPoint(dip.getDeliveryPoint());
						pn.setPlantDepartment(pd);
						pn.setTransportArticle((TransportArticle)pdTransportArticle.getDefaultTransportArticle());
						pn.setProcessBU(getSession().getCurrentBusinessUnit());
						pn.setRoute(rc.getRoute());
						pn.setStop(billingService.getStopForRouteControlAndCustomer(ui.getRelatedCustomer(), rc, rs));
						pn.setSequenceNumber((byte)1);
						pn.setOccupancy(dip.getDepartment().getOccupancy());
						pn.setInvoiceBU(pdProduct.getInvoiceBusinessUnit(ui.getRelatedCustomer().getID(), ui.getProduct().getID()));
						pn.setOrigin(2);
						pn.setRouteControl(rc);
						pn.setOriginalDate(rc.getDrivingDate());
						pn.setStopNumber(rs.getStopNumber());
						pn.setDayNumber(ABSUtil.getABSDayOfWeek(rc.getDrivingDate()));
						pn.setID(pdPackingNote.create(pn));
						pnID = pn.getID();
						prevPNID = pnID;
					} else {
						if (pnID != 0) pn = new PackingNote(pnID);
						else if (prevPNID != 0) pn = new PackingNote(prevPNID);
						if (pn != null) pdPackingNote.loadInfo(pn);
					}
					if (pn != null) {
						// Now insert line
						ProductListPerCustomer plpc = null;
						if (ui.getCustomer() != null) plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
						long finMethodID = pdProductListPerDistributionPoint.getFirstFinishingMethod(pn.getDistributionPoint().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
						pnl = new PackingNoteLine();
						pnl.setPackingNote(pn);
						pnl.setPackingSequence(ui.getProduct().getPackingSequence());
						pnl.setProduct(ui.getProduct());
						pnl.setSizeDefinition(ui.getSizeDefinition());
						// The distribution point's finishing method takes precedence; -1 means
						// none was found, and the customer product list is used instead.
						if (finMethodID != -1) pnl.setFinishingMethod(new FinishingMethod(finMethodID));
						else if (plpc != null) pnl.setFinishingMethod(plpc.getFinishingMethod());
						if (plpc != null) {
							pnl.setCustomDesc(plpc.getCustomDescription());
							pnl.setCustomCode(plpc.getCustomCode());
						}
						pnl.setOrigin(2);
						pnl.setID(pdPackingNoteLine.create(pnl));
						pnlID = pnl.getID();
					}
				}
				prevCustomerID = ui.getRelatedCustomer().getID();
				prevProductID = ui.getProduct().getID();
				prevSizeID = ui.getSizeDefinition().getID();
			}
		}
	}	

	/**
	 * Returns -999 internally as the "no price found" marker. The contract price is tried first.
	 * Any exception is only logged and treated as no price.
	 */
	public double determinePriceForResValueWearerReport(long customerID, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long lresValueDate, boolean useGeneralPriceList) throws ServerArchipelException {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		double price=-999;
		try {
			plpc.setCustomer(new Customer(customerID));
			plpc.setProduct(product);
			plpc.setSizeDefinition(sizeDefinition);
			plpc.setFinishingMethod(finishingMethod);
			
			GenericPrice genPrice = contractService.findPrice(3, plpc, ABSUtil.fromLongToDate(lresValueDate));
			price = (genPrice != null) ? genPrice.getPrice() : -999;
			
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly(new java.sql.Timestamp(System.currentTimeMillis()) + "--getReportParamsForResValuePerWearerReport, linearDepreciation=true--" + e.getMessage()); 
			price = -999;
		}	
		// With no contract price, the general price list is used only if requested; otherwise the
		// price is 0, so -999 is returned only if the general lookup returns it.
		if (price == -999) {
			if(useGeneralPriceList) {
				price = pdProductListPerCustomer.determinePriceForResValueWearerReport(customerID, product, sizeDefinition, finishingMethod, lresValueDate, useGeneralPriceList);
			} else {
				price = 0;
			}
		}
		return price;
	}	

	/**
	 * Returns [amount as Double, percentage as Long]. After the end of the full-rent period the
	 * value is 0.
	 */
	public ArrayList getResidualValueWithLinearDepreciation(UniqueItem ui, java.sql.Date resValueDate) throws ServerArchipelException{
		java.sql.Date cDate = resValueDate;
		long percentage = 0;
		double price = 0;
		double amount = 0;
		
		if (ABSUtil.compareSQLDates(ui.getUniqueItemFixedInfo().getEndDateFullRent(), cDate) < 0) {
			percentage = 0;
			price = 0;
		} else {
			// Weeks are rounded up. For example, 30 days issued gives 5 weeks, and a 100-day rent
			// gives 15 weeks, so the percentage is 100 - 100*5/15 = 66.67, rounded to 67.
			double d1 = ABSUtil.getNoDaysInBetween(cDate, ui.getUniqueItemFixedInfo().getFirstIssueDate());
			d1 = d1 / 7;
			double issueWeeks = ABSUtil.roundUp(d1);
		
			d1 = ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getEndDateFullRent(), ui.getUniqueItemFixedInfo().getFirstIssueDate());
			d1 = d1 / 7;
			double rentWeeks = ABSUtil.roundUp(d1);
			if (rentWeeks != 0) {
				d1 = 100 - (100 * (issueWeeks / rentWeeks));
				percentage = (long)ABSUtil.round(d1, 0);
				// Clamped at 0 when issued weeks exceed rent weeks; a zero-week rent period also
				// yields 0 to avoid division by zero.
				if (percentage < 0) percentage = 0;
			} else	percentage = 0;						
		}			
		// The price is fetched only for a non-zero percentage. Amount = price * percentage / 100,
		// e.g. 30.0 at 67% gives 20.1.
		if (percentage != 0) price = pdProductListPerCustomer.getResidualValueWithLinearDepreciationPrice(ui, resValueDate);
		else price = 0;
		
		amount = (price * percentage) / 100;
		
		ArrayList result = new ArrayList(2);
		result.add(new Double(amount));
		result.add(new Long(percentage));
		
		return result;
	}


  public void buyOut(ProxyCallbackProgressListener proxyPL, ProductListPerCustomer plpc, WearerInventory wi) throws ServerArchipelException
  {
    long statusUICirc = AppServer.getInstance().getStatusID("UI", "20", this.getSession().getLocale());
    long statusUIStock = AppServer.getInstance().getStatusID("UI", "10", this.getSession().getLocale());
    long productID = -1;
    long customerID = -1;



    java.util.Date currentDate = new java.util.Date(System.currentTimeMillis());
    try
    {
      ArrayList items = this.pdUniqueItem.getUniqueItemsForBuyOut(plpc, wi);
      if (items == null || items.size() < 1)
      {
        return;
      }
      else
      {//item(s) found
        proxyPL.setNoOfSubunitsBar(items.size());

        OutOfCirculationHistory outCircHist = new OutOfCirculationHistory();
        // Product and customer come from the product list when one is given, and otherwise from
        // the wearer inventory's distribution point chain. At least one of the two must be
        // non-null.
        if (plpc != null)
        {
          productID = plpc.getProduct().getID();
          customerID = plpc.getCustomer().getID();
        }
        else
        {
          productID = wi.getProduct().getID();
          customerID = wi.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().getID();
        }
        outCircHist.setProduct(new Product(productID));
        outCircHist.setCustomer(new Customer(customerID));
        // The status is 5 and the charge type is 4, the buy-out type. Each history row stands for
        // exactly one item.
        outCircHist.setStatus(5);
        outCircHist.setChargeType(4); //buy out
        outCircHist.setProcessBusinessUnit(this.getSession().getCurrentBusinessUnit());
        outCircHist.setQuantity(1); //quantity is always 1 in this use case
        outCircHist.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(currentDate));
        outCircHist.setOutOfCircWeek(ABSUtil.getWeekNumber(currentDate));
        outCircHist.setOutOfCircDay(ABSUtil.getABSDayOfWeek(currentDate));
        outCircHist.setNormLifeTime(0);
        outCircHist.setInvoiceNumber(0);
        outCircHist.setEnteredPercentage(0d);
        outCircHist.setWorkstationCode(this.getSession().getWorkstationCode());
        outCircHist.setForBusinessUnit(new BusinessUnit());
        outCircHist.setReasonCode(new ReasonCode());
        outCircHist.setDistributionPoint(new DistributionPoint());

        // One WearerEmployment and one DistributionPoint are reused for every item, just as
        // outCircHist itself is. Each pass overwrites their IDs before create, so a field that is
        // set only in one branch keeps its value from the item before.
        WearerEmployment we = new WearerEmployment();
        DistributionPoint dip = new DistributionPoint();
        outCircHist.setCurrency(new Currency());
        outCircHist.setSizeDefinition(new SizeDefinition());


        Iterator it = items.iterator();
        while (it.hasNext())
        {
          UniqueItem ui = (UniqueItem) it.next();

          // Every field that differs per item must be set again inside the loop, because the same
          // history object is written once per item.
          outCircHist.setOutOfCircDate(new Timestamp(System.currentTimeMillis()));

          outCircHist.setResidualValue(ui.getResidualValueAmount());
          outCircHist.setAmount(ui.getResidualValueAmount());
          outCircHist.getForBusinessUnit().setID(ui.getBusinessUnit().getID());
          outCircHist.setInCircDate(ui.getUniqueItemFixedInfo().getLastIssueDate());
          outCircHist.getReasonCode().setID(ui.getUniqueItemFixedInfo().getReasonCode().getID());
          // Weeks in use for the previous issue are rounded up, so any part week counts as a full
          // one: 10 days gives 10/7 = 1.43, stored as 2.
          outCircHist.setWeeksInUsePrevIssue ((int) ABSUtil.roundUp(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() /7d));
          outCircHist.setWeeksInUseThisIssue (0);

          if (ui instanceof UniqueItemNonPool)
          {
            if (ui.getStatus().getID() == statusUICirc)
            {
              // Only an item in circulation status gets weeks in use for this issue, rounded to
              // the nearest week: 10 days since the last issue gives 1.43, stored as 1. Every
              // other item keeps the 0 set above.
              outCircHist.setWeeksInUseThisIssue ((int) ABSUtil.round(((double)ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new Date(currentDate.getTime()))/7d),0));
            }

            // The history row gets a new object that carries only the item's ID, not the loaded
            // item itself.
            UniqueItem newUI = new UniqueItemNonPool(ui.getID());
            we.setID(((UniqueItemNonPool) ui).getWearerEmployment().getID());
            we.setDistributionPoint(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint());
            outCircHist.setWearerEmployment(we);
            dip.setID(we.getDistributionPoint().getID());
            outCircHist.setDistributionPoint(dip);
            ((UniqueItemNonPool) ui).getWearerEmployment().setWearer(new Wearer());
            ((UniqueItemNonPool) ui).getWearerEmployment().getWearer().setCustomer(new Customer(customerID));
            outCircHist.setUniqueItem(newUI);

          }
          else
          {
            UniqueItem newUI = new UniqueItemPool(ui.getID());
            // Pool items have no wearer, so the wearer employment is cleared here. Otherwise a
            // wearer left over from an earlier non-pool item in the loop would be written on this
            // row.
            outCircHist.setWearerEmployment(null);
            dip.setID(((UniqueItemPool) ui).getDistributionPoint().getID());
            outCircHist.setDistributionPoint(dip);
            outCircHist.setUniqueItem(newUI);
          }

          outCircHist.setPrimaryID(ui.getPrimaryID());
          outCircHist.setCustomerOwned(ui.isCustomerOwned());
          outCircHist.setCustomerRelated(ui.getRelatedCustomer() != null);
          outCircHist.getCurrency().setID(ui.getUniqueItemFixedInfo().getCurrency().getID());
          outCircHist.setTheoreticalPercentage(ui.getResidualValue());

          ArrayList resValues;
          if (plpc != null)
          {
            resValues = this.getScanProcedures().determineResidualValue(ui, new Date(currentDate.getTime()), plpc);
          }
          else
          {
            resValues = this.getScanProcedures().determineResidualValue(ui, new Date(currentDate.getTime()));
          }
          // Only the second entry of determineResidualValue's result is used, as the to-be-charged
          // percentage. When a product list is given, it is passed along to that calculation.
          outCircHist.setToBeChargePercentage(((Double) resValues.get(1)));
          outCircHist.setEndDateFullRent(ui.getUniqueItemFixedInfo().getEndDateFullRent());
          // The stock room is set only when the item has a location with a stock room. Because the
          // history object is reused, the stock room of an earlier item stays in place when this
          // item has none.
          if (ui.getUniqueItemFixedInfo().getStockRoomLocation() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom() != null)
          {
            outCircHist.setStockRoom(new StockRoom(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID()));
          }
          outCircHist.getSizeDefinition().setID(ui.getSizeDefinition().getID());
          this.pdOutOfCirculationHistory.create(outCircHist);


          //Set the new lease weeks

          ui.setLeaseWeeks(null);
          // After the history row is written, the item becomes customer owned and carries no
          // residual value. The history row has to be created first, because it records the
          // residual value from before this reset.
          ui.setResidualValueAmount(0d);
          ui.setResidualValue(0d);
          ui.setCustomerOwned(true);
          this.pdUniqueItem.updateResidualValueForLease(ui);
          
          // Start of MAG Extension
          if (ui.getStatus().getID() == statusUIStock)
          {
        	  // The move to customer-owned stock happens only for items still in stock status, and
        	  // only when the MAG module is present.
        	  if (AppServer.getInstance().hasModule("MAG"))
        		  this.stockRoomService.moveUIFromCustomerRelatedStockToCustomerOwnedStock(ui, customerID);
          }
      	  // End of MAG Extension

          proxyPL.setMessage(this.getResourceBundle().getString("msgBuyOut") + " " + ui.getPrimaryID());
          proxyPL.incrementSubUnitsBar();
        }

      }
    }
    catch (Exception e)
    {
      // Any failure stops the loop, so items that were already handled stay bought out. The error
      // message is passed to the progress listener and then to the server exception handler.
      proxyPL.setErrorMessage(this.getResourceBundle().getString("msgFailed_buy_out") + e.getMessage());
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Detaches a unique item's emblem. When the emblem returns to stock, an out-of-circulation row
   * is logged and, for products that record passive stock, the stock quantity is raised. In every
   * case the emblem link is removed at the end. Nothing happens if the emblem is not marked for
   * detach.
   */
  public void detachUniqueEmblem(UniqueItem uniqueitem, UniqueItemEmblem embl, RagReason ragReason) throws ServerArchipelException
  {
    boolean pool;
    long transactionTypeID = 15L;
    Date today = new Date (System.currentTimeMillis());
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());

    if (!embl.isDetach()) return;

    // Pool flag 1 means a pool item. Flag 2 is a non-pool item with a current wearer, and any
    // other value uses the last wearer or distribution point links.
    pool = (uniqueitem.getPoolItem() == 1);
    //DetachToStockReservationPerQualityGrade  --> retrieve the default quality grade
    long qualitygradeID = helperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", 1);

    if (embl.getProduct() != null && embl.isReturnToStock())
    {
      OutOfCirculationHistory oh = new OutOfCirculationHistory();
      oh.setProcessBusinessUnit(this.getSession().getCurrentBusinessUnit());
      oh.setForBusinessUnit(uniqueitem.getBusinessUnit());
      oh.setOutOfCircDate(timestamp);
      oh.setReasonCode(embl.getReturnReason());
      oh.setQuantity((int) (embl.getQuantity()));
      oh.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(today));
      oh.setOutOfCircWeek(ABSUtil.getWeekNumber(today));
      oh.setOutOfCircDay(ABSUtil.getABSDayOfWeek(today));
      oh.setRagReason(ragReason);
      if (!pool)
      {
        oh.setCustomer(uniqueitem.getCustomer());
      }
      else
      {// pool item
        // The customer of a pool item is found in this order: its current distribution point, then
        // its last distribution point link, then its related customer.
        if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null)
        {
          oh.setCustomer(((UniqueItemPool) uniqueitem).getDistributionPoint().getDepartment().getCustomer());
        }
        else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null)
        {
          oh.setCustomer(((UniqueItemPool) uniqueitem).getLastDistributionPointLink().getDepartmentLink().getCustomerLink().getCustomer());
        }
        else
        {
          oh.setCustomer(uniqueitem.getRelatedCustomer());
        }
      }
      oh.setStatus(1);

      if (!pool)
      {
        if (uniqueitem.getPoolItem() == 2)
        {  // item with already a actual wearer
          oh.setWearerEmployment(((UniqueItemNonPool) uniqueitem).getWearerEmployment());
          oh.setDistributionPoint(((UniqueItemNonPool) uniqueitem).getWearerEmployment().getDistributionPoint());
        }
        else if (uniqueitem.getLastWearerEmploymentLink() != null)
        {// item with link(s)
          WearerEmployment we = new WearerEmployment(uniqueitem.getLastWearerEmploymentLink().getID());
          this.pdWearerEmployment.loadWithoutWearerInventories(we);
          oh.setWearerEmployment(we);
          oh.setDistributionPoint(we.getDistributionPoint());
          // For a non-pool item without a direct customer, the customer is taken from the linked
          // wearer's or distribution point's department.
          if (oh.getCustomer() == null)
            oh.setCustomer(we.getDistributionPoint().getDepartment().getCustomer());
        }
        else if (uniqueitem.getLastDistributionPoint() != null)
        {
          DistributionPoint dp = uniqueitem.getLastDistributionPoint();
          this.pdDistributionPoint.loadRelatedInfo(dp);
          oh.setDistributionPoint(dp);
          if (oh.getCustomer() == null)
            oh.setCustomer(dp.getDepartment().getCustomer());
        }
      }
      else
      {// pool item

        oh.setWearerEmployment(null);

        if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null)
        {
          oh.setDistributionPoint(((UniqueItemPool) uniqueitem).getDistributionPoint());
        }
        else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null)
        {// item with link(s)
          oh.setDistributionPoint(((UniqueItemPool) uniqueitem).getLastDistributionPointLink().getDistributionPoint());
        }
        else
        {
          if (uniqueitem.getRelatedCustomer() != null)
          { // item with RelatedCustomer(not link)
            // When a pool item has only a related customer, the last distribution point of that
            // customer's last department is used.
            oh.setDistributionPoint(new DistributionPoint(this.pdCustomer.getLastDistibutionOfLastDepartment(uniqueitem.getRelatedCustomer().getID())));
          }
        }
      }
      oh.setProduct(embl.getProduct());
      oh.setSizeDefinition(embl.getSizeDefinition());
      oh.setWorkstationCode(this.getSession().getWorkstationCode());
      oh.setCustomerOwned(false);
      oh.setCustomerRelated(false);
      oh.setQualityGrade(new QualityGrade(qualitygradeID));
      oh.setStockRoom(embl.getReturnStockRoom());
      oh.setChargeType(1);
      // A history row is written only when a customer could be determined. Without one, no row is
      // created, but the stock booking below still goes ahead.
      if (oh.getCustomer() != null) // check if customer is known in history

        this.pdOutOfCirculationHistory.create(oh);
    }
    // The isDetach check is always true here because of the early return. Passive stock is
    // recorded only for products that have the flag set.
    if (embl.isDetach() && embl.isReturnToStock() && embl.getProduct() != null && embl.getProduct().isRecordPassiveStock())
    {

      //create or extend StockDefinitionPerItem
      long stockDefinitionPerItemID = this.stockRoomService.createOrGetStockDefinitionPerItem(
          embl.getReturnStockRoom().getID(),
          embl.getProduct().getID(),
          embl.getSizeDefinition().getID(),
          0,
          false, true,
          this.pdProduct.getSupplierInfo(embl.getProduct().getID()).getID());

      //create or extend StockReservationPerGrade
      long stockReservationPerGradeID = this.stockRoomService.createOrGetStockReservationPerGrade(stockDefinitionPerItemID, qualitygradeID, true);

      //create or extend StockQuantity
      if (embl.getStockRoomLocation() != null)
      {
        StockRoomLocation srl = null;
        srl = embl.getStockRoomLocation();
        // The return value of this call is not used. After it, the quantity at the emblem's
        // location is raised by the emblem quantity.
        this.pdStockQuantity.existsStockQuantityPerLocation(srl.getID(), stockReservationPerGradeID);
        this.pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, (int) embl.getQuantity(), srl.getID(), true);
      }
      else
      {
        // When the emblem has no location, the quantity is added to the grade reservation's
        // non-unique count instead.
        StockReservationPerGrade srpg = new StockReservationPerGrade(stockReservationPerGradeID);
        this.pdStockReservationPerGrade.loadInfo(srpg);
        srpg.setQtyNonUnique(srpg.getQtyNonUnique() + embl.getQuantity());
        this.pdStockReservationPerGrade.storeInfo(srpg);
      }
      //store StockTransaction
      long stockTransactionID = this.stockRoomService.createOrStoreStockTransaction(
          stockReservationPerGradeID,                         //stock StockReservationPerGradeID
          embl.getReturnReason().getID(), //reason ID
          embl.getQuantity(),                               //quantity
          false,                          //incremental
          transactionTypeID,              //transactionTypeID
          false,                          //isManual
          today,                          //transactionDate
          timestamp,                      //transactionTimeStamp
          -1,                             //dateSlip
          embl.getStockRoomLocation() != null ? embl.getStockRoomLocation().getID() : -1,
          -1,
          ""                              //reference
          );
      // The transaction is re-stamped with type 15 and its reservation once it has been created.
      this.pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, stockReservationPerGradeID);

      //create or extend SRLocationPerSRandProductAndCustomer
      ArrayList locations = new ArrayList();
      // A standard location is looked up only when the emblem has no location of its own. The
      // first non-customer-owned match gets a zero-quantity stock entry, so the product is placed
      // at that location.
      if (embl.getStockRoomLocation() == null)
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("stockRoom", 1, embl.getReturnStockRoom().getID(), 9);
        sc.addCondition("customer", 1, 0L, 9);
        sc.addCondition("product", 1, embl.getProduct().getID(), 9);
        sc.addCondition("customerOwned", 1, "N", 9);
        locations = this.pdStandardLocationPerProduct.getCollection(sc);
      }
      if (locations != null && locations.size() > 0)
      {
        StockRoomLocation srl = ((StandardLocationPerProduct) locations.get(0)).getStockRoomLocation();
        this.stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID, srl.getID(), 0, false);
      }

    }
    // The emblem link is removed even when nothing was returned to stock.
    this.pdUniqueItemEmblem.remove(embl.getID());
  }

  /**
   * Does the same work as detachUniqueEmblem for a template emblem, without a unique item. The
   * quantity is the quantity per garment times qty, for example 2 per garment on 3 garments gives
   * 6. Customer, wearer employment and distribution point come straight from the IDs passed in,
   * and the history row is written without a check for a customer.
   */
  public void detachNonUniqueEmblem(EmblemTemplateLine embl, RagReason ragReason, int qty, long customerID, long weareremploymentID, long dpointID) throws ServerArchipelException
  {
    if (!embl.isDetach()) return;

    Date today = new Date (System.currentTimeMillis());
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    long transactionTypeID = 15L;

    long qualitygradeID = helperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", 1);

    if (embl.getProduct() != null && embl.isReturnToStock())
    {
      OutOfCirculationHistory oh = new OutOfCirculationHistory();
      oh.setProcessBusinessUnit(this.getSession().getCurrentBusinessUnit());
      // Both the processing and the owning business unit are the session's current one.
      oh.setForBusinessUnit(this.getSession().getCurrentBusinessUnit());
      oh.setOutOfCircDate(timestamp);
      oh.setReasonCode(embl.getReturnReason());
      oh.setQuantity(embl.getQtyPerGarment() * qty);
      oh.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(today));
      oh.setOutOfCircWeek(ABSUtil.getWeekNumber(today));
      oh.setOutOfCircDay(ABSUtil.getABSDayOfWeek(today));
      oh.setRagReason(ragReason);
      oh.setCustomer(new Customer(customerID));
      oh.setStatus(1);
      oh.setWearerEmployment(new WearerEmployment(weareremploymentID));
      oh.setDistributionPoint(new DistributionPoint(dpointID));
      oh.setProduct(embl.getProduct());
      oh.setSizeDefinition(embl.getSizeDefinition());
      oh.setWorkstationCode(this.getSession().getWorkstationCode());
      oh.setCustomerOwned(false);
      oh.setCustomerRelated(false);
      oh.setQualityGrade(new QualityGrade(qualitygradeID));
      oh.setStockRoom(embl.getReturnStockRoom());
      oh.setChargeType(1);
      this.pdOutOfCirculationHistory.create(oh);
    }
    if (embl.isDetach() && embl.isReturnToStock() && embl.getProduct() != null && embl.getProduct().isRecordPassiveStock())
    {

      //create or extend StockDefinitionPerItem
      long stockDefinitionPerItemID = this.stockRoomService.createOrGetStockDefinitionPerItem(
          embl.getReturnStockRoom().getID(),
          embl.getProduct().getID(),
          embl.getSizeDefinition().getID(),
          0,
          false, true,
          this.pdProduct.getSupplierInfo(embl.getProduct().getID()).getID());

      //create or extend StockReservationPerGrade
      long stockReservationPerGradeID = this.stockRoomService.createOrGetStockReservationPerGrade(stockDefinitionPerItemID, qualitygradeID, true);

      //create or extend StockQuantity
      if (embl.getStockRoomLocation() != null)
      {
        StockRoomLocation srl = null;
        srl = embl.getStockRoomLocation();
        this.pdStockQuantity.existsStockQuantityPerLocation(srl.getID(), stockReservationPerGradeID);
        this.pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, (embl.getQtyPerGarment() * qty), srl.getID(), true);
      }
      else
      {
        StockReservationPerGrade srpg = new StockReservationPerGrade(stockReservationPerGradeID);
        this.pdStockReservationPerGrade.loadInfo(srpg);
        srpg.setQtyNonUnique(srpg.getQtyNonUnique() + embl.getQtyPerGarment() * qty);
        this.pdStockReservationPerGrade.storeInfo(srpg);
      }
      //store StockTransaction
      long stockTransactionID = this.stockRoomService.createOrStoreStockTransaction(
          stockReservationPerGradeID,                       //stock StockReservationPerGradeID
          embl.getReturnReason().getID(), //reason ID
          (embl.getQtyPerGarment() * qty),                        //quantity
          false,                          //incremental
          transactionTypeID,              //transactionTypeID
          false,                          //isManual
          today,                          //transactionDate
          timestamp,                      //transactionTimeStamp
          -1,                             //dateSlip
          embl.getStockRoomLocation() != null ? embl.getStockRoomLocation().getID() : -1,
          -1,
          ""                              //reference
          );
      this.pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, stockReservationPerGradeID);

      //create or extend SRLocationPerSRandProductAndCustomer
      ArrayList locations = new ArrayList();
      if (embl.getStockRoomLocation() == null)
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("stockRoom", 1, embl.getReturnStockRoom().getID(), 9);
        sc.addCondition("customer", 1, 0L, 9);
        sc.addCondition("product", 1, embl.getProduct().getID(), 9);
        sc.addCondition("customerOwned", 1, "N", 9);
        locations = this.pdStandardLocationPerProduct.getCollection(sc);
      }
      if (locations != null && locations.size() > 0)
      {
        StockRoomLocation srl = ((StandardLocationPerProduct) locations.get(0)).getStockRoomLocation();
        this.stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID, srl.getID(), 0, false);
      }
    }
  }


	public int undoOutscanSortBatch(String idCode) throws ServerArchipelException {
		// An outScanNoDelivery of 0 is passed when the caller does not give one.
		return getScanProcedures().undoOutscanSortBatch(idCode, 0);
	}	

	public int undoOutscanSortBatch(String idCode, int outScanNoDelivery) throws ServerArchipelException {
		return getScanProcedures().undoOutscanSortBatch(idCode, outScanNoDelivery);
	}

	public void undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer plpc, OutOfCirculationHistory history, int residualValueHistoryTransactionType, double enteredPercentage, double calculatedPercentage) throws ServerArchipelException {
		// This overload charges the residual value by passing resValueCharge as 1.
		undoRagResidualValueHistory(uniqueItem, plpc, history, residualValueHistoryTransactionType, enteredPercentage, calculatedPercentage, 1);
	}

	public void undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer plpc, OutOfCirculationHistory history, int residualValueHistoryTransactionType, double enteredPercentage, double calculatedPercentage, int resValueCharge) throws ServerArchipelException {
		// Without a product list entry nothing is written. A null plpc is a silent no-op, not an
		// error.
		if (plpc == null) {
			return;
		}

		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY"); 

		// This stays 0 when the setting is missing. Rule 0 means a copied type 7 record always
		// gets its amount recomputed, whatever resValueCharge says.
		int cogRuleReissuedRaggedItem = 0;
		try {
			cogRuleReissuedRaggedItem = AppServer.getIntSettingValue("COGRULEREISSUEDRAGGEDITEM");
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly("System setting COGRULEREISSUEDRAGGEDITEM not found !");
		}

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		Date currentDate = new Date(System.currentTimeMillis());

		if (hasResidualValueHistory) {
			double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());
			
			ResidualValueHistory rvh = null;
			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("UNIQUEITEM_LINK_ID", 1, uniqueItem.getID(), 9);
			ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
			
			// transaction type 7: copy the existing history record as a new one
			if (list != null && list.size() > 0 && residualValueHistoryTransactionType == 7) {
				rvh = list.get(0);
				// Resetting the ID makes the copy go through as a new row instead of overwriting
				// the row it was loaded from.
				rvh.setID(0);
				rvh.setCalculationDate(timestamp);
				rvh.setTransactionType(7);
				rvh.setYear(ABSUtil.getYearNumberOfWeek(currentDate));
				rvh.setWeek(ABSUtil.getWeekNumber(currentDate));
				if (cogRuleReissuedRaggedItem == 0) {
					// The amount is derived from the stored percentage and price. For example, 40
					// % of a replacement price of 25.00 gives 10.00.
					rvh.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
				} else {
					// With a non-zero COG rule, only resValueCharge 0 keeps a charge. Any other
					// value zeroes both the amount and the percentage.
					if (resValueCharge == 0) {
						rvh.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
					} else {
						rvh.setResidualValueAmount(0);
						rvh.setResidualValuePercentage(0);
					}
				}
			} else {
				rvh = new ResidualValueHistory();
				rvh.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));

				if (uniqueItem.getCustomer() != null) {
					rvh.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
				}

				if (uniqueItem.getDepartment() != null) {
					rvh.setDepartmentLink(new DepartmentLink(uniqueItem.getDepartment().getID()));
				}

				rvh.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPointID()));

				if (uniqueItem instanceof UniqueItemNonPool) {
					WearerEmployment we = ((UniqueItemNonPool)uniqueItem).getWearerEmployment();
					if (we != null) {
						rvh.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
					}
				}

				if (uniqueItem.getProduct() != null) {
					rvh.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
				}

				if (uniqueItem.getSizeDefinition() != null) {
					rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
				}

				rvh.setFinishingMethod(uniqueItem.getFinishingMethod());

				long now = System.currentTimeMillis();
				rvh.setCalculationDate(new Timestamp(now));
				rvh.setYear(ABSUtil.getYearNumberOfWeek(new Date(now)));
				rvh.setWeek(ABSUtil.getWeekNumber(new Date(now)));

				ResidualValueScheme rvs = plpc.getResidualValueScheme();
				ArrayList residualValue = null;
				if (rvs != null) {
					rvh.setResidualValueScheme(rvs);
					pdResidualValueScheme.load(rvs);
					rvh.setResidualValueSchemeCode(rvs.getCode());
					rvh.setBaseCalculationWeeks(rvs.getCalculationWeeks());
					rvh.setReplacementPriceType((byte)rvs.getReplacementPriceType());

					int age = 0;
					// Age in weeks counts the days in circulation before the last issue plus the
					// days since the last issue, rounded up. For example, 10 + 12 = 22 days gives
					// 22 / 7 = 3.14, which becomes 4.
					int ageInWeeks = (int)Math.ceil((uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis()))) / 7.0);

					// calculation basis 1 uses the age in weeks, otherwise the number of washes
					if (rvs.getCalculationBasis() == 1) {
						age = ageInWeeks;
					} else {
						age = uniqueItem.getWashesTotal();
					}
					// Basis 3 values are only computed outside type 7. For type 7, residualValue
					// stays null and the entered percentage is used further down.
					if (residualValueHistoryTransactionType != 7) {
						if (rvs.getCalculationBasis() == 3) {
							residualValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, replacementPrice, null, true, true); 
						}
					}

					rvh.setCalculationBasis(rvs.getCalculationBasis());

					ResValSchemeDefinition def = rvs.getProperDefinition(age);

					if (def != null) {
						rvh.setResValSchemeDefinition(def);
						rvh.setDefinitionType((byte)def.getDefinitionType());
						rvh.setStartRange(def.getRangeStart());
						rvh.setEndRange(def.getRangeEnd());
						rvh.setStartPercentage(def.getStartPercentage());
						rvh.setEndPercentage(def.getEndPercentage());
						rvh.setFixedPercentage(def.getFixedPercentage());
					}
					rvh.setReplacementPrice(replacementPrice);
					uniqueItem.setReplacementPrice(replacementPrice);
				}

				// Transaction type, amount and passive stock flag are set only for items without
				// lease weeks. Leased items keep the defaults of a new record for these.
				if (uniqueItem.getLeaseWeeks() == null) {
					if (residualValueHistoryTransactionType == 7) {
						rvh.setTransactionType(7);
					} else {
						rvh.setTransactionType(2);
					}
					// When resetting on reissue, the item's own amount is cleared here. The
					// record's amount is cleared again further down.
					if (plpc.getResetRvUponReissue() == 1) {
						uniqueItem.setResidualValueAmount(0);
					} else {
						// Index 0 of the basis 3 result is the amount and index 1 is the
						// percentage. Both are read only when that calculation ran.
						if (rvs != null && rvs.getCalculationBasis() == 3 && residualValue != null) {
							rvh.setResidualValueAmount((Double)residualValue.get(0));
						} else {
							// For example, a calculated percentage of 30 on a price of 50.00 gives
							// 15.00.
							rvh.setResidualValueAmount(calculatedPercentage * replacementPrice / 100.0);
						}
					}
					rvh.setOnPassiveStock((byte)1);
				}

				if (rvs != null && rvs.getCalculationBasis() == 3 && residualValue != null) {
					rvh.setResidualValuePercentage((Double)residualValue.get(1));
				} else {
					rvh.setResidualValuePercentage(enteredPercentage);
				}

				// This must come after the percentage and amount assignments above, so the reset
				// wins over any computed value.
				if (plpc.getResetRvUponReissue() == 1) {
					rvh.setResidualValueAmount(0);
					rvh.setResidualValuePercentage(0);
				}

				rvh.setCurrency(uniqueItem.getUniqueItemFixedInfo().getCurrency());
				// For type 7, values from the unique item replace the scheme-based amount,
				// percentage and price set earlier, so this block must stay last. Only the non-7
				// branch reads history.
				if (residualValueHistoryTransactionType == 7) {
					// Weeks are the days in circulation before the last issue, rounded up. For
					// example, 15 days gives 3.
					rvh.setCalculationWeeks((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() / 7.0));
					rvh.setWeeksInCirc((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() / 7.0));
					rvh.setResidualValueAmount(uniqueItem.getResidualValueAmount());
					rvh.setResidualValuePercentage(uniqueItem.getResidualValue());
					rvh.setReplacementPrice(uniqueItem.getReplacementPrice());
				} else {
					rvh.setCalculationWeeks(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
					rvh.setWeeksInCirc(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
				}
				rvh.setWeeksOnStock((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious() / 7.0));
				rvh.setWashes(uniqueItem.getWashesTotal());
			}

			// The record is stored first. If store reports no matching data, it is created
			// instead, which covers records whose ID is 0.
			try {
				pdResidualValueHistory.store(rvh);
			} catch (NoDataFoundException ex) {
				pdResidualValueHistory.create(rvh);
			}
		}
	}

	/**
	 * Processes a sub batch of a multi read scan batch unattended.
	 * @param multiReadScanBatchID id of the multi read scan batch
	 * @param subBatchNumber number of the sub batch to process
	 * @return the result of the procedure
	 * @throws ServerArchipelException a general exception
	 */
	public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
		return pdMultiReadScanBatch.doMultiReadProcedureUnattended(multiReadScanBatchID, subBatchNumber);
	}

	/**
	 * Processes a sub batch of a multi read scan batch.
	 * @param screenType type of the screen
	 * @param multiReadScanBatchID id of the multi read scan batch
	 * @param subBatchNumber number of the sub batch to process
	 * @param operationOnIDCodes operation to perform on the id codes
	 * @param params parameters handed down to the procedure
	 * @return the result of the procedure
	 * @throws ServerArchipelException a general exception
	 */
	public int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes, Map<String,String> params) throws ServerArchipelException {
		return pdMultiReadScanBatch.doMultiReadProcedure(screenType, multiReadScanBatchID, subBatchNumber, operationOnIDCodes, params);
	}

	/**
	 * A helper method checking if there is a PackingNoteLine existing for a product, size and a finishing method for a packing note. This is used for an outscan operation for a delivery note and if a product with a specified size and a finishing method exists in the delivery note, then it uses it, otherwise creates a new one
	 * @return PackingNoteLine
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public PackingNoteLine processDeliveryNote_UniqueItemMultiRead_createPnl(ABSResourceBundle delNoteRes, long customerID, PackingNote pn, UniqueItemScanInfoMultiReadProduct uisi, Status pnStatusInProgress, ArrayList outscanShowFlagsOptions, boolean settingCheckOnSiteInvLimit, boolean settingCheckOnSiteInvLimit3, int settingAllowOverDeliveryMultiRead, Flag autoFlagMaxWashes) throws ServerArchipelException, ScanException {
		PackingNoteLine pnl = null;

		Date currentDate = new Date(System.currentTimeMillis());

		boolean sizeLoaded = false;
		
		// Origins 11 and 12 are sales orders. They skip the on-site inventory checks in both
		// branches.
		boolean isSalesOrder = pn.getOrigin() == 11 || pn.getOrigin() == 12;
		
		// A line is matched on packing note, product, size and finishing method. A result of 0 or
		// less means no line exists yet.
		long packingNoteLineID = pdPackingNoteLine.getPackingNoteLine(pn.getID(), uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());

		if (packingNoteLineID <= 0) { // create new

			boolean addCog = false;
			boolean addAll = true;

			// If a season or COG lookup fails, the error is only logged. The line is then treated
			// as charged and not COG, because of the defaults above.
			try {
				addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(currentDate, customerID, uisi.getProductID(), uisi.getSizeID(), -1, ABSUtil.getWeekNumber(pn.getDeliveryDate()));
				if (uisi.isCustomerOwned()) {
					addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(pn.getDeliveryDate(), customerID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			pnl = new PackingNoteLine(0);
			pnl.setDbFlag('I'); // this should be new packing note line or there is no packing note line for this product/size/finish
			pnl.setDeliveredAmount(1); // initial amount delivery for the packing note line

			if (!addAll) {
				pnl.setNoChargeActiveSeason(1);
			}
			
			if (addCog) {
				pnl.setDeliveredCogQty(1);
			}

			pnl.setProduct(new Product(uisi.getProductID()));
			pnl.setSizeDefinition(new SizeDefinition(uisi.getSizeID()));
			pnl.setFinishingMethod(new FinishingMethod(uisi.getFinishingMethodID()));

			pnl.setPackingNote(pn);
			pnl.setOrigin(1);
			pnl.setToBeDeliveredAmount(1);
			pnl.setSystemUserID(getSession().getSysUserProfile().getID()); // set the current system user it because it is editted by the current system user
			pnl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis())); // set the current timestamp because this is the last timestamp of edit
			pnl.setPackingSequence(1);
			pnl.setFreeOfChargeReason(pn.getFreeOfChargeReason());
			pnl.setCreationTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			pnl.setCreationSystemUserId(getSession().getSysUserProfile().getID());
			
			if (!isSalesOrder) {
				// A new line is checked for a quantity of one before it is created, so a limit
				// breach throws before anything is written.
				checkOnSiteInventoryForMultiScan(customerID, pn.getDeliveryDate(), pnl, 1, delNoteRes, settingCheckOnSiteInvLimit, settingCheckOnSiteInvLimit3);
			}

			// After creating the line, its update info is reloaded so the line carries the user
			// and timestamp as persisted rather than the ones set locally.
			packingNoteLineID = pdPackingNoteLine.create(pnl); // create a new packing note line
			pnl.setID(packingNoteLineID); // assign the id of the newly created packing note line

			// get the info for the newly created packing note line
			POUpdateInfo po = PersistenceDelegate.getPOUpdateInfo("PACKINGNOTELINE", packingNoteLineID, getSession().getLocale());
			pnl.setSystemUserID(po.getSystemUserID()); // set the creation system user
			pnl.setTimestamp(po.getTimestamp()); // set the timestamp

		} else { // packing note line exists

			pnl = new PackingNoteLine(packingNoteLineID);
			pdPackingNoteLine.loadInfo(pnl); // load the existing packing note line

			// Just needs to increment the count ...
			if (!isSalesOrder) {
				// Here the check uses the delivered amount before this scan's increment.
				checkOnSiteInventoryForMultiScan(customerID, pn.getDeliveryDate(), pnl, pnl.getDeliveredAmount(), delNoteRes, settingCheckOnSiteInvLimit, settingCheckOnSiteInvLimit3);
			}

			// Delivered pieces not counted as COG are capped at 9999. The check runs before the
			// increment, so the line can reach 9999 plus one before the next scan is refused.
			if (pnl.getDeliveredAmount() - pnl.getDeliveredCogQty() >= 9999) {
				throw new ServerArchipelException(delNoteRes.getString("msgMaximum_number"));
			}

			boolean addCog = false;
			boolean addAll = true;

			try {
				addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(currentDate, customerID, uisi.getProductID(), uisi.getSizeID(), -1, ABSUtil.getWeekNumber(pn.getDeliveryDate()));
				if (uisi.isCustomerOwned()) {
					addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(pn.getDeliveryDate(), customerID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			if (!addAll) {
				// The no-charge and COG counters grow together with the delivered amount, one per
				// scanned item.
				pnl.setNoChargeActiveSeason(pnl.getNoChargeActiveSeason() + 1);
			}
				
			if (addCog) {
				pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + 1);
			}
			
			pnl.setDeliveredAmount(pnl.getDeliveredAmount() + 1); // increment the number of unique items

			// The increment above happens first, so with setting 2 the scan that would exceed the
			// amount to be delivered is refused. The size is loaded here only to name it in the
			// message.
			if (pnl.getDeliveredAmount() > pnl.getToBeDeliveredAmount() && settingAllowOverDeliveryMultiRead == 2) {
				pdSizeDefinition.load(pnl.getSizeDefinition());
				sizeLoaded = true;
				String sizeDescription = null;
				if (pnl.getSizeDefinition() != null && pnl.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
					sizeDescription = pnl.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription();
				}
				// If the size has no description in the current language, the message ends in
				// "null".
				String message = delNoteRes.getString("msgMultiScanExceeded1") + " " + pnl.getProduct().getCode() + " " + delNoteRes.getString("msgMultiScanExceeded2") + " " + sizeDescription;
				throw new ServerArchipelException(message);
			}
		}

		pdProduct.loadInfo(pnl.getProduct()); // load product info
		pdFinishingMethod.load(pnl.getFinishingMethod()); // load finishing method info
		// This avoids a second load when the over-delivery branch already loaded the size.
		if (!sizeLoaded) {
			pdSizeDefinition.load(pnl.getSizeDefinition()); // load size definition info
		}
		
		// Flags are re-read only when a max washes flag was actually attached, so that the scan
		// flags built below include it.
		if (autoFlagMaxWashes != null) {
			boolean maxXXWashesFlagAttached = getScanProcedures().attachMaxXXWashesFlag(uisi.getId(), 11);
			if (maxXXWashesFlagAttached) {
				// make sure to refresh the new flags
				uisi.setFlags(getScanProcedures().getAndRefreshUniqueItemFlagsPerDialogWithinTrans(uisi.getId(), 15));
			}
		}

		pnl.setPackingNote(pn); // connect the loaded packing note to the packing note line

		boolean statusChanged = false;
		// A packing note with status code "10" moves to the given in-progress status. Both the
		// note and the line's note reference are updated, and the change is passed on to the
		// outscan.
		if (pnl.getPackingNote().getStatus().getCode().equals("10")) { // open, change it in progress
			pn.setStatus(pnStatusInProgress);
			pnl.getPackingNote().setStatus(pnStatusInProgress);
			statusChanged = true;
		}

		// Now process the outscan
		ArrayList scanFlags = makeScanFlags(outscanShowFlagsOptions, uisi.getFlags());

		long pnlID = -1;
		// The outscan runs after the line exists and has a valid ID, because it receives the line
		// itself.
		HashMap<Long,ArrayList<PrintQueue>> hm = getScanProcedures().processOutScanOnDeliveryNote(uisi.getId(), scanFlags, true, customerID, pnl, statusChanged, 2L, true, null, null, null, null, pn, true);
		Iterator iter = hm.entrySet().iterator();
		while (iter.hasNext()) {
		        Map.Entry<Long,ArrayList> entry = (Map.Entry)iter.next();
		        pnlID = entry.getKey();
		}
		
		return pnl;
	}

	/**
	 * Throws a ServerArchipelException if there is an exception while checking if there are too many products of on site inv for size and product and finishing method.
	 * @param customerId
	 * @param pnl
	 * @param quantity
	 * @throws ServerArchipelException
	 */
	public void checkOnSiteInventoryForMultiScan(long customerId, Date deliveryDate, PackingNoteLine pnl, int quantity, ABSResourceBundle delNoteRes, boolean settingCheckOnSiteInvLimit, boolean settingCheckOnSiteInvLimit3) throws ServerArchipelException {

		if (settingCheckOnSiteInvLimit) {
			try {
				deliveryService.checkOnSiteInvLimit(customerId, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), quantity, deliveryDate);
			} catch (Exception e) {
				// The caught exception's message is parsed as an integer count of pieces still
				// possible. A positive count goes into the message, while zero or less gives the
				// plain limit message.
				int qty = Integer.parseInt(e.getMessage());
				if (qty > 0) {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInv2") + " " + qty + " " + delNoteRes.getString("msgPiecesPossible"));
				} else {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInv"));
				}
			}
		}
		// Both limits can apply. The circulating inventory check runs only after the first one
		// passed or was switched off.
		if (settingCheckOnSiteInvLimit3) {
			try {
				deliveryService.checkOnSiteInvLimitCircInventory(customerId, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), quantity, deliveryDate);
			} catch (Exception e) {
				int qty = Integer.parseInt(e.getMessage());
				if (qty > 0) {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInvCircInv2") + " " + qty + " " + delNoteRes.getString("msgPiecesPossible"));
				} else {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInvCircInv"));
				}
			}
		}
	}


    /***************************************************************************
     * validate the unique item provided. Throw warnings based on various parameters.
     * @throws ServerArchipelException
     **************************************************************************/
    public UniqueItemScanInfo validateDeliveryNote_UniqueItemWithinTrans(String IDCode, long customerID, long debtorID, long masterAccountID, int customerRelatedTo, long packingNoteID, int type) throws ServerArchipelException {
        UniqueItemScanInfo uisi = null;
        try {
            // A customerID of zero or less is passed on as -1.
            uisi = getScanProcedures().getUniqueItemInfoForScan(IDCode, type, -1L, customerID > 0 ? customerID : -1L);
        } catch (Exception ex) {
            // Lookup failures are always rethrown as ExhaustedResultSetException. If the cause
            // carries an original message, that message is kept and the scan-not-accepted text is
            // added to it.
            if ((ex instanceof ServerArchipelException) && ((ServerArchipelException) ex).getOriginalMessage() != null) {
                if (uisi == null) {
                    throw new ExhaustedResultSetException(((ServerArchipelException) ex).getOriginalMessage() + "\n" + getResourceBundle().getString("msgScan_not_accepted_VD3"));
                } else {
                    throw new ExhaustedResultSetException(ex.getMessage() + "\n" + ((ServerArchipelException) ex).getOriginalMessage());
                }
            } else {
                throw new ExhaustedResultSetException(ex.getMessage());
            }
        }
        // Type 27 skips every check below: the customer relation, the packing note line match and
        // the duplicate scan check. Any other type with a found item runs all three.
        if (uisi != null && type != 27) {
            // reject items related to another customer, unless the debtor or master account relation matches
            if (uisi.getRelatedCustomerID() > 0 && (customerID != uisi.getRelatedCustomerID())
                    && customerID > 0
                    && (customerRelatedTo <= 1
                    || customerRelatedTo == 2 && debtorID != uisi.getRelatedCustomerID()
                    || customerRelatedTo == 3 && masterAccountID != uisi.getRelatedCustomerID())) {
                throw new WarningException(getResourceBundle().getString("msgScan_not_accepted_VD"), "") ; 
            }
            int pnOrigin = (int) HelperService.getIDByCode("PACKINGNOTE", "PACKINGNOTE_ID", "ORIGIN", packingNoteID);
            // Only packing notes with origin 16 require an existing packing note line. That line
            // must match the item's product, size and finishing method.
            if (pnOrigin == 16) {
                // check if this unique item can be on this packing note
                long pnlId = pdPackingNoteLine.existsPackingNoteLineForPNAndUI(packingNoteID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
                if (pnlId <= 0) {
                    throw new WarningException(getResourceBundle().getString("msgScanNotAcceptedOnCustomerPackingNote"), "");
                }
            }

            // validate if this ID was already scanned
            checkIfIdCodeWasAlreadyScanned(packingNoteID, uisi);
            
            
            
        }
        return uisi;
    }

    /**
     * Throws a warning when this unique item already has a delivery scan on the same packing note.
     * An exhausted lookup means no scan exists and passes.
     */
    private void checkIfIdCodeWasAlreadyScanned(long packingNoteID, UniqueItemScanInfo uisi) throws ServerArchipelException {
        long existingID = -1L;
        try {
            // An ID above zero means a DELIVERYSCAN row already links this unique item to this
            // packing note.
            existingID = HelperService.getIDByCode("DELIVERYSCAN", "BUSINESSUNIT_ID", "UNIQUEITEM_LINK_ID", uisi.getId(), "PACKINGNOTE_ID", packingNoteID);
        } catch (ExhaustedResultSetException e) {
            existingID = 0L;
        }
        if (existingID > 0L) {
            throw new WarningException(getResourceBundle().getString("msgScan_not_accepted_VD2"), "");
        }
    }

    /***************************************************************************
     * Makes a stock delivery by delegating to IssueStockDeliveryProcessing.
     **************************************************************************/
    public long issueStockDelivery(long workOrderLineID, long destinationWorkOrderID, long reasonCodeID, long processingGradeIDIssued, String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue) throws ServerArchipelException {
        // This overload does not pass the back order and reservation flags.
        return Main.getBean(IssueStockDeliveryProcessing.class).issueStockDelivery(workOrderLineID, destinationWorkOrderID, reasonCodeID, processingGradeIDIssued, IDCode, quantity, calledFromReceiveItemsFromPO, substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, referenceImmediateIssue);
    }

    public long issueStockDelivery(long workOrderLineID, long destinationWorkOrderID, long reasonCodeID, long processingGradeIDIssued, String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue, boolean issueFromBackOrders, boolean issueFromReservations) throws ServerArchipelException {
        return Main.getBean(IssueStockDeliveryProcessing.class).issueStockDelivery(workOrderLineID, destinationWorkOrderID, reasonCodeID, processingGradeIDIssued, IDCode, quantity, calledFromReceiveItemsFromPO, substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, referenceImmediateIssue, issueFromBackOrders, issueFromReservations);
    }

    /***************************************************************************
     * Creates or updates the stock transfer header, lines and unique items for
     * an issue on a work order line. Returns the stock transfer header ID.
     **************************************************************************/
    public long createOrStoreStockTransferObjects(WorkOrderLine wol, long issuedGradeID, String IDCode, int qtyIssued, long uiID, ArrayList reservations, boolean issueFromBackOrders) throws ServerArchipelException {
        //create or update stock delivery header and line
        long stockTransferHeaderID = 0;
        long stockTransferHeaderAcceptedID = 0;
        PurchaseOrderHeader poh = null;
        long stockTransferLineID = 0;
        WorkOrder sourceWorkOrder = wol.getWorkOrder();
        // Null and empty codes both mean a quantity issue without a unique item.
        boolean bIssueUnique = (IDCode != null && !"".equals(IDCode));// control if a unique code has been issued or not
        long currencyCountryID = -1;
        Customer cust = null;
        try {
            // Any ServerArchipelException in this block, including one from the currency lookup,
            // leaves the header ID at 0. A new header is then created below.
            currencyCountryID = HelperService.getIDByCode("COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID", getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
            // For origin 8 the header is matched on the work order and its purchase order header.
            // For other origins it is matched on the work order alone, and the customer supplies
            // the target stockroom and business unit.
            if (sourceWorkOrder.getOrigin() == 8) {
                poh = pdPurchaseOrderHeader.getPOHForStockTransHeader(sourceWorkOrder);
                // mark the currently accepted header as not accepted

                String[] fieldNames = {"STOCKDELIVERYWORKORDER_ID", "INTERNALPURCHASEORDERHEADER_ID", "ACCEPTED"};
                // The header that is currently accepted for this work order and purchase order is
                // set to not accepted first. Then an unaccepted header for the same pair is looked
                // up for reuse.
                Object[] values = {sourceWorkOrder.getID(), poh.getID(), "Y"};
                try {
                    stockTransferHeaderAcceptedID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", 3, fieldNames, values);
                } catch (Exception e) {
                    stockTransferHeaderAcceptedID = 0;
                }
                if (stockTransferHeaderAcceptedID > 0) {
                    StockTransferHeader sthAccepted = new StockTransferHeader(stockTransferHeaderAcceptedID);
                    pdStockTransferHeader.loadInfo(sthAccepted);
                    sthAccepted.setAccepted(false);
                    pdStockTransferHeader.store(sthAccepted);
                }

                String[] fieldNamesNA = {"STOCKDELIVERYWORKORDER_ID", "INTERNALPURCHASEORDERHEADER_ID", "ACCEPTED"};
                Object[] valuesNA = {sourceWorkOrder.getID(), poh.getID(), "N"};
                stockTransferHeaderID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", 3, fieldNamesNA, valuesNA);

            } else {
                cust = pdCustomer.getCustomerMinimalInfo(sourceWorkOrder.getCustomer().getID());
                String[] fieldNames = {"STOCKDELIVERYWORKORDER_ID", "ACCEPTED"};
                Object[] values = {sourceWorkOrder.getID(), "N"};
                stockTransferHeaderID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", 2, fieldNames, values);
            }
        } catch (ServerArchipelException ex) {
            stockTransferHeaderID = 0;
        }
        // A new header is created only when no unaccepted header was found. Later issues for the
        // same work order then add to that header.
        if (stockTransferHeaderID <= 0) {
            // create stockdeliveryheader
            StockTransferHeader sth = new StockTransferHeader();
            sth.setStockDeliveryWorkOrder(sourceWorkOrder);
            // poh is null for origins other than 8. The target then falls back to the customer's
            // ordering stockroom and default business unit, or to null when neither is set.
            sth.setInternalPurchaseOrderHeader(poh);
            sth.setSourceStockroom(sourceWorkOrder.getProcessingStockRoom());
            sth.setSourceBusinessUnit(sourceWorkOrder.getBusinessUnit());
            sth.setTargetStockroom((poh != null ? poh.getStockRoom() : cust != null ? cust.getOrderingStockRoom() : null));
            sth.setTargetBusinessUnit((poh != null ? poh.getBusinessUnit() : cust != null ? cust.getDefaultBU() : null));
            //TODO: check this next piece, it is always setting to INTERNAL TRANSFER
            sth.setTransferType(2L);
            sth.setAccepted(false);
            sth.setDateCreated(new java.sql.Date(System.currentTimeMillis()));
            // use the max date instead of empty dates
            sth.setDateCancelled(ABSUtil.getABSMaxDate());
            sth.setDateAccepted(ABSUtil.getABSMaxDate());
            sth.setDateDelivered(ABSUtil.getABSMaxDate());
            sth.setDateRejected(ABSUtil.getABSMaxDate());

            sth.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
            sth.setCreationUser(getSession().getSysUserProfile());
            sth.setSystemUserID(getSession().getSysUserProfile().getID());
            stockTransferHeaderID = pdStockTransferHeader.create(sth,true);
        }
        Long uniquelyCoded = 0L;
        boolean createSTUI = false;
        // The field order must match the order of the values arrays passed with it.
        String[] fieldNames = {"STOCKTRANSFERHEADER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "QUALITYGRADE_ID", "CUSTOMER_LINK_ID", "CUSTOMEROWNED", "UNIQUELYCODED"};
        try {
            if (bIssueUnique) {
                // A unique issue always counts as one piece, whatever qtyIssued was passed. It is
                // marked with uniquelyCoded 2 so it matches only uniquely coded lines.
                uniquelyCoded =2L;
                qtyIssued =1;
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("stocktransferheader_id", 1, stockTransferHeaderID, 9);
                sc.addCondition("primary_id", 1, IDCode, 9);
                ArrayList<StockTransferUniqueItem> rs = pdStockTransferUniqueItem.getCollection(sc);
                // When the code is already on this header and has a line, that line is reused and
                // its quantity raised by one further down. createSTUI stays false, so no second
                // unique item record is written. If the code exists but has no line, a new unique
                // item record is still created.
                if (rs != null && rs.size()>0) {
                    StockTransferLine ss = ((StockTransferUniqueItem) rs.get(0)).getStockTransferLine();
                    if (ss != null) {
                        stockTransferLineID = ss.getID();
                    } else {
                        createSTUI =true;
                    }
                } else
                    createSTUI =true;
            } 
            // Without a reused line, a unique issue looks up a line by all seven fields. The
            // customer field is null for origins other than 8.
            if (stockTransferLineID <=0 && bIssueUnique) {
                if (sourceWorkOrder.getOrigin() == 8) {
                    // This lookup uses poh.getCustomer() without checking poh for null.
                    Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), issuedGradeID, ((poh.getCustomer() != null) ? poh.getCustomer().getID() : null), "N", uniquelyCoded};
                    stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                } else {
                    Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), issuedGradeID, null, "N", uniquelyCoded};
                    stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                }
            }
        } catch (ServerArchipelException ex) {
            stockTransferLineID = 0;
        }
        // Reaching this point means no existing line was found for a unique issue, or a quantity
        // issue is being made. Quantity issues never look up a line before this point.
        if (stockTransferLineID <= 0) {


            // Each reservation grade gets its own line, or adds to an existing one. After the
            // loop, stockTransferLineID holds the line of the last reservation. That line is the
            // one a new unique item is attached to.
            if (reservations != null && !reservations.isEmpty()) {
                Iterator it = reservations.iterator();
                while (it.hasNext()) {
                    StockReservationPerGrade srg = (StockReservationPerGrade) it.next();

                    try {
                        if (sourceWorkOrder.getOrigin() == 8) {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), srg.getQualityGrade().getID(), ((poh != null && poh.getCustomer() != null) ? poh.getCustomer().getID() : null), "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        } else {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), srg.getQualityGrade().getID(), null, "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        }
                    } catch (ServerArchipelException ex) {
                        stockTransferLineID = 0;
                    }
                    if (stockTransferLineID <= 0) {
                        StockTransferLine stl = new StockTransferLine();
                        stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
                        stl.setProductLink(wol.getProduct());
                        stl.setSizeDefinitionLink(wol.getSizeDefinition());
                        stl.setQualityGrade(srg.getQualityGrade());
                        stl.setCustomerLink((poh != null ? poh.getCustomer() : null));
                        stl.setCustomerOwned(false);
                        stl.setUniquelyCoded(uniquelyCoded.intValue());
                        stl.setPieceValue(0);
                        // The non-unique ordered quantity is used when it is positive, otherwise
                        // the unique ordered quantity. For example, non-unique 0 and unique 3 ship
                        // 3, while non-unique 5 ships 5. qtyIssued is not used on this path.
                        stl.setQtyShipped((srg.getQtyNonUniqueOrdered() > 0 ? (double) srg.getQtyNonUniqueOrdered() : srg.getQtyUniqueOrdered()));
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        stl.setShippingUser(getSession().getSysUserProfile());
                        // todo: check in order to change this currency
                        Currency cc = new Currency(currencyCountryID);
                        stl.setPieceValueCurrency(cc);
                        stockTransferLineID = pdStockTransferLine.create(stl);
                    } else {
                        // update the quantity shipped if exists
                        StockTransferLine stl = new StockTransferLine(stockTransferLineID);
                        pdStockTransferLine.load(stl);
                        stl.setQtyShipped(stl.getQtyShipped() + (srg.getQtyNonUniqueOrdered() > 0 ? (double) srg.getQtyNonUniqueOrdered() : srg.getQtyUniqueOrdered()));
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        pdStockTransferLine.store(stl);
                    }
                }
            } else{
                // Back order issues first look for a line in the work order line's requested
                // grade. A new line, however, is created with the issued grade.
                if (issueFromBackOrders) {
                    try {
                        if (sourceWorkOrder.getOrigin() == 8) {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(), ((poh != null && poh.getCustomer() != null) ? poh.getCustomer().getID() : null), "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        } else {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(), null, "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        }
                    } catch (ServerArchipelException e) {
                        stockTransferLineID = 0;
                    }
                    if (stockTransferLineID <= 0) {
                        StockTransferLine stl = new StockTransferLine();
                        stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
                        stl.setProductLink(wol.getProduct());
                        stl.setSizeDefinitionLink(wol.getSizeDefinition());
                        stl.setQualityGrade(new QualityGrade(issuedGradeID));
                        stl.setCustomerLink((poh != null ? poh.getCustomer() : null));
                        stl.setCustomerOwned(false);
                        stl.setUniquelyCoded(uniquelyCoded.intValue());
                        stl.setPieceValue(0);
                        stl.setQtyShipped(qtyIssued);
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        stl.setShippingUser(getSession().getSysUserProfile());
                        // todo: check in order to change this currency
                        Currency cc = new Currency(currencyCountryID);
                        stl.setPieceValueCurrency(cc);
                        stockTransferLineID = pdStockTransferLine.create(stl);
                    } else {
                        // update the quantity shipped if exists
                        StockTransferLine stl = new StockTransferLine(stockTransferLineID);
                        pdStockTransferLine.load(stl);
                        // The quantity issued is added to the amount already shipped on the
                        // existing line. For example, 4 already shipped plus 2 issued gives 6.
                        stl.setQtyShipped(stl.getQtyShipped() + qtyIssued);
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        pdStockTransferLine.store(stl);
                    }
                }
                // This runs when there are no reservations and no line was found or made for back
                // orders. The issued grade and qtyIssued are used.
                if (stockTransferLineID <= 0) {
                    StockTransferLine stl = new StockTransferLine();
                    stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
                    stl.setProductLink(wol.getProduct());
                    stl.setSizeDefinitionLink(wol.getSizeDefinition());
                    stl.setQualityGrade(new QualityGrade(issuedGradeID));
                    stl.setCustomerLink((poh != null ? poh.getCustomer() : null));
                    stl.setCustomerOwned(false);
                    stl.setUniquelyCoded(uniquelyCoded.intValue());
                    stl.setPieceValue(0);
                    stl.setQtyShipped(qtyIssued);
                    stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                    stl.setSystemUserID(getSession().getSysUserProfile().getID());
                    stl.setShippingUser(getSession().getSysUserProfile());
                    // todo: check in order to change this currency
                    Currency cc = new Currency(currencyCountryID);
                    stl.setPieceValueCurrency(cc);
                    stockTransferLineID = pdStockTransferLine.create(stl);
                }
            }
            // A unique code that reached this branch always gets a unique item record on the line
            // just found or created.
            if (bIssueUnique) 
                createSTUI =true;
        } else {
            // get current quantity and update qtyShipped
            StockTransferLine stl = new StockTransferLine(stockTransferLineID);
            pdStockTransferLine.load(stl);
            stl.setQtyShipped(stl.getQtyShipped() + qtyIssued);
            stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
            stl.setSystemUserID(getSession().getSysUserProfile().getID());
            pdStockTransferLine.store(stl);
        }
        // The unique item links the header, the line and the pool entry uiID under the scanned
        // primary ID.
        if (createSTUI) {
            // add unique item for this stock delivery
            StockTransferUniqueItem stui = new StockTransferUniqueItem();
            stui.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
            stui.setStockTransferLine(new StockTransferLine(stockTransferLineID));
            stui.setUniqueItemLink(new UniqueItemPool(uiID));
            stui.setPrimaryId(IDCode);
            stui.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
            stui.setSystemUserID(getSession().getSysUserProfile().getID());
            pdStockTransferUniqueItem.create(stui);
        }
        return stockTransferHeaderID;
    }


	public String generateIdCodeBU(int packageType, long buID, String codeBU) throws ServerArchipelException {

		// The sequence name is built from the business unit code and package type, so each pair
		// has its own counter, e.g. code "AB" and type 3 give SEQ_UNIQUEITEM_AB_3.
		String seqName =  "SEQ_UNIQUEITEM_"+ codeBU + "_"  + String.valueOf(packageType);
		
		UniqueIdConfiguration configuration = pdUniqueIdConfiguration.getGenerateConfigurationBU(packageType, buID);

		try {
			// A missing configuration surfaces as a NullPointerException on
			// configuration.getLength() and is reported with the same message as a missing
			// sequence. The sequence value is left-padded with '0' up to the configured length.
			return ABSUtil.LeftPad(pdUniqueItem.getStringSequenceNextVal(seqName), configuration.getLength(), '0');
		}
		catch (SequenceNotFound snf){
			ExceptionHandlerServer.handle(snf, getResourceBundle().getString("msgConfigurationNotExist"));
		}
		catch (NullPointerException e){
			ExceptionHandlerServer.handle(e, getResourceBundle().getString("msgConfigurationNotExist"));
		}
		catch (SeqNextValFailure snvf){
			ExceptionHandlerServer.handle(snvf, getResourceBundle().getString("msgMaxCodeReached"));
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		// Reached only when a handler returns instead of throwing; callers then get an empty code,
		// not null.
		return "";
	}

	public void updateStockTranferObjectsIssuePO(boolean forUnique, boolean isGenerate, String primaryID, long productID, long sizeDefinitionID, long qualityGradeID, long customerRelatedID,int quantity, long purchaseOrderID)throws ServerArchipelException{
		try
		{
			PurchaseOrderHeader po = new PurchaseOrderHeader(purchaseOrderID);
			pdPurchaseOrderHeader.loadInfo(po);
			
			boolean isBillToCustomerRelated = false;
			StockTransferHelper sth = Main.getBean(StockTransferHelper.class);
			String sqlSTH = " select STOCKTRANSFERHEADER_ID  from STOCKTRANSFERHEADER STH where STH.INTERNALPURCHASEORDERHEADER_ID = "+purchaseOrderID+" and STH.ACCEPTED='N' ";
			// Only the unaccepted transfer header of this purchase order is used; 0 means none was
			// found, and then nothing is updated and only a log line is written.
			long stockTransferHeaderID = ABSUtil.toInt(pdStockTransferHeader.selectOneColumnGeneric(sqlSTH),0);
			if(stockTransferHeaderID != 0l)
			{
				// The final argument is true only when a non-empty primary ID is given.
				boolean result = sth.updateTransferStock(quantity, customerRelatedID, productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID, primaryID, forUnique, true, isBillToCustomerRelated, isGenerate, (primaryID != null && primaryID.length() > 0));
				if(!result){
					ABSResourceBundle res2 = null;
					res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", getSession().getLocale());
					throw new ServerArchipelException(res2.getString("msgSelectedItem") + res2.getString("msgSelectedGradeBelongsWO2") + " " + po.getPurchaseOrderNumber());					
				}
			}
			else
			{
				ExceptionHandlerServer.addToLog("TransferHeader not found, for purchaseOrderID : "+purchaseOrderID);
			}
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	}

	public long issuePushOrderProcessing(ArrayList scannedItems, WorkOrder workOrder,StockTransferHeader sth , boolean complete) throws ServerArchipelException {
		
		// An empty or null list returns -1 with nothing written. Every path returns -1, so the
		// return value carries no result.
		if(scannedItems == null || scannedItems.size() == 0) return -1;

		WorkOrderLine wol;
		
		Scan scan;
		StockTransferLine stl;
		StockTransferUniqueItem stui;
		
		
		// One timestamp is taken for the whole batch so every item, scan and stock transaction of
		// this call carries the same time.
		long time = System.currentTimeMillis();
		long stockRoomLocationID = -1;
		long prevFinishingMethodID = -1;

		for(Iterator it = scannedItems.iterator();it.hasNext();){
			UniqueItem ui = (UniqueItem) it.next();
			// Reset per item; it stays -1 when the item has no fixed info, and then the stock
			// quantity and stock transaction steps below are skipped.
			stockRoomLocationID = -1;

			long productID = ui.getProduct().getID();
			long sizeDefinitionID = ui.getSizeDefinition().getID();
			long finishingMethodID = (ui.getFinishingMethod()!=null?ui.getFinishingMethod().getID():-1);
			long qualityGradeID = (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getQualityGrade() != null ? ui.getUniqueItemFixedInfo().getQualityGrade().getID() : -1);
			
			// Each scanned item adds a quantity of 1 to the matching work order line and stock
			// transfer line, so duplicates of the same product, size and grade accumulate on one
			// line.
			wol = pdWorkOrderLine.createOrUpdateWOLForPushOrder(workOrder,1,productID,sizeDefinitionID,finishingMethodID,qualityGradeID,true, -1);

			stl = pdStockTransferLine.createOrUpdateStockTransferlineForPushOrder(sth.getID(), 1, productID, sizeDefinitionID, qualityGradeID);

			stui = new StockTransferUniqueItem();
			stui.setStockTransferHeader(new StockTransferHeader(sth.getID()));
			stui.setStockTransferLine(new StockTransferLine(stl.getID()));
			stui.setUniqueItemLink(new UniqueItemPool(ui.getID()));
			stui.setPrimaryId(ui.getPrimaryID());
			
			pdStockTransferUniqueItem.create(stui);

			// The previous status and stay are saved before being overwritten, so the values
			// before the issue stay recorded on the item.
			ui.setPrevStatus(ui.getStatus());
			ui.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "35", getSession().getLocale())));
			ui.setStatusChangeDate(new Timestamp(time));
			
			ui.setPrevStay(ui.getStay());
			ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 26, getSession().getLocale())));
			ui.setStayChangeDate(new Timestamp(time));
			ui.setPoolItem(0);
			ui.setStartRentFrom(0);
			ui.setLastScanDate(new Timestamp(time));
			ui.setItemInfoUpdateDate(new Date(time));
			
			if(ui.getUniqueItemFixedInfo() != null){
				
				ui.getUniqueItemFixedInfo().setIssuedByWorkOrder(workOrder);
	
				// The location is read before it is cleared on the next line; it is needed later
				// to decrease stock in that location.
				stockRoomLocationID = ui.getUniqueItemFixedInfo().getStockRoomLocation().getID();
				
				ui.getUniqueItemFixedInfo().setStockRoomLocation(null);
				ui.getUniqueItemFixedInfo().setReasonCode(wol.getReasonCode());
				
				// Days since the last on-stock date are added to the running total, e.g. 10
				// previous days plus 4 more gives 14.
				ui.getUniqueItemFixedInfo().setDaysInStockPrevious(ui.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastOnStockDate(), new Date(time)));
			}
			else{
				ExceptionHandlerServer.addToLog("Unique item with code "+ui.getPrimaryID() +" has no uniqueitemfixedinfo linked. Stock will not decrease!");
			}
			// The item is stored before the scan is made so the scan reflects the new status and
			// stay.
			pdUniqueItem.store(ui);


			long transactionTypeID = 409; //issued to push order
			
			scan = ui.makeScan(getSession().toUserSession(), transactionTypeID);
			scan.setSecondaryID(null);
			scan.setCustomerLink(new CustomerLink(workOrder.getCustomer().getID()));
			scan.setCustomerOwned(ui.isCustomerOwned());
			pdScan.create(scan);

			boolean onlyCustomerOwnedStock = "Y".equals(helperService.getObjectByCode("product", "recordpassivestock", 1, new String[]{"product_id"}, new Object[]{productID}));
			long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(workOrder.getProcessingStockRoom().getID(), productID, sizeDefinitionID, -1, false, true);
			long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdiID, qualityGradeID, true);
			boolean fromModifiedStock = false;
			ArrayList modificatons = pdUniqueItem.loadAllModifications(ui.getID());
			// Stops at the first modification that is not stocked with standard size; the result
			// chooses between modified and standard stock when the quantity is updated.
			if(modificatons != null && modificatons.size() != 0)
				for(Iterator itModif = modificatons.iterator(); itModif.hasNext() && !fromModifiedStock; ){
					Modification m = (Modification)itModif.next();
					if(m != null && !m.isStockWithStandardSize()){
						fromModifiedStock = true;
					}
				}


			if(stockRoomLocationID != -1){
				long stockTransactionID = -1;
				// Without a location from fixed info no stock is decreased, as the log message
				// above warns.
				stockRoomService.createOrStoreStockQuantity(srgID, stockRoomLocationID, -1, !fromModifiedStock);
				stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, workOrder.getReasonCode().getID(), -1, true, transactionTypeID, false, new Date(time), new Timestamp(time), stockRoomLocationID, -1, 0, 0, null, 0, 0.0, ui.getID(), -1, "");
				int documentType=9;
				pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, srgID, workOrder.getWorkOrderNumber(), documentType);
				stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, wol.getID(), -1);
			}

			// Work order status is re-read on every item, so only the first item moves a new order
			// to in progress; later items see it already changed.
			Status statusNew = new Status(AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
			pdWorkOrder.loadInfo(workOrder);
			if(!complete){
				if(workOrder.getStatus().getID() == statusNew.getID()){
					Status statusInProgress = new Status(AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
					workOrder.setStatus(statusInProgress);
					pdWorkOrder.storeInfo(workOrder);
				}
			}
			else pdWorkOrder.updateWorkOrderStatusToCompleted(workOrder.getID());
		}

		return -1;
	}

	/**
	 * Returns null when flags is null. Every flag must be present in showFlagsOptions, since an
	 * index of -1 makes get fail. Only flags whose options are confirmed become scan flags with
	 * value "Y".
	 */
	private ArrayList makeScanFlags(ArrayList showFlagsOptions, ArrayList flags){
		ArrayList list = null;
		if(flags == null)	return list;

		list = new ArrayList();
		for(int i=0;i<flags.size();i++){
			Flag flag = (Flag) flags.get(i);
			int foIndex = showFlagsOptions.indexOf(flag);
			FlagOptions options = (FlagOptions) showFlagsOptions.get(foIndex);

			if(options.isConfirm()){
				ScanFlag sf = new ScanFlag(flag,"Y");
				list.add(sf.createVO());
			}
		}
		return list;
	}

	public void removeUniqueItemFlagForPLPC(long customer_ID,long prodID,long fmID,long sdID) throws ServerArchipelException
	{
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		//the size star is passed on as no size (-1)
		if(sizeStarID==sdID)
		{
			sdID=-1;
		}
		pdUniqueItemFlag.removeUniqueItemFlagForPLPC(customer_ID, prodID, fmID, sdID);
	}

	public void createOrUpdateUniqueItemFlagForPLPC(long customer_ID,long prodID,long fmID,long sdID,Date flagStartDate) throws ServerArchipelException
	{
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		//the size star is passed on as no size (-1)
		if(sizeStarID==sdID)
		{
			sdID=-1;
		}
		pdUniqueItemFlag.createOrUpdateUniqueItemFlagForPLPC(customer_ID, prodID, fmID, sdID, flagStartDate);
	}

	public SortingColor createBatchJobContentAndCpl(Department dep, Date date) throws ServerArchipelException{
		// Sorting colours are synchronized first so the batch job content is built with current
		// colours; the colour returned is read afterwards.
		getScanProcedures().synchronizeSortingColorsForBatchJob();
		getScanProcedures().createBatchJobContentAndCpl(dep,date);
		return getScanProcedures().getLastSortingColor();
	}

	public void createNewTransactionWithStatusCancelled(UniqueItem uniqueItem, String batchNumber)throws ServerArchipelException{

		try {
			// Transaction type 0 is used for the cancelled transaction; the batch number is set
			// only when given, otherwise the scan keeps its default.
			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0);
			if(batchNumber != null){
				scan.setBatchnumber(batchNumber);
			}
			pdScan.create(scan);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

	}

	/**
	 * The list holds two values in fixed order: charged washings in the active season, then
	 * charged washings for customer-owned goods. If the first lookup fails, the list comes back
	 * empty; if the second fails, it holds only the first value.
	 */
	public ArrayList<Boolean> validateDeliveryNote(UniqueItemScanInfo uisi, Customer cust, PackingNote pn, boolean useFM) throws ServerArchipelException{
		ArrayList<Boolean> listBool = new ArrayList<Boolean>();
		try{
			// The finishing method is matched only when useFM is set; otherwise -1 is passed. The
			// COG lookup below always passes it.
			boolean addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(pn.getDeliveryDate(), cust.getID(), uisi.getProductID(), uisi.getSizeID(), (useFM?uisi.getFinishingMethodID():-1), ABSUtil.getWeekNumber(pn.getDeliveryDate()));
			listBool.add(addAll);
			boolean addCog = false;
			if(uisi.isCustomerOwned()){
				addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(pn.getDeliveryDate(), cust.getID(), uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
			}
			listBool.add(addCog);
		}
		catch(ServerArchipelException ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return listBool;
	}

	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean considerOverAllDBSetting)throws ServerArchipelException{
		return pdUniqueItem.uniqueItemExists(idCode, businessUnitID, considerOverAllDBSetting);
	}

	public boolean isValidForStockTransfer(long purchaseOrderId, String idCode)throws ServerArchipelException 
	{
		return pdUniqueItem.isValidForStockTransfer(purchaseOrderId, idCode);
	}

	public ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException{
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);		
		if(plpc!=null)
		{	
			if(plpc.getResidualValueScheme()!=null)
			{
				pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
			}
			// The size definition is loaded unconditionally, so a found record is expected to have
			// one.
			pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
		}
		return plpc;
	}	

	public ProductListPerCustomer getProductListPerCustomerForResidualValueScheme(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException{
		Date date = ABSUtil.fromLongToDate(ldate);
		// Unlike getProductListPerCustomer, this passes false as the extra flag and does not load
		// the size definition.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, false);
		if(plpc!=null && plpc.getResidualValueScheme() != null)
		{
			pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
		}
		return plpc;
	}	


	/**
	 * Returns a list whose element 0 is always the new work order status ID as a Long, followed by
	 * any print queues made for unique items; returns null when any step throws, after the
	 * exception is passed to the handler.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList issuePoolItem(boolean loadWorkOrderData, boolean isUniqueItem, boolean isDirectIssue, 
			boolean isGenerate, int quantity, long workOrderID, long workOrderLineID, long customerID, 
			long productID, long sizeDefID, long finMethodID, long reasonCodeID, long requestedQualityGradeID, 
			long issuedQualityGradeID, String primaryID, long codeLabelLayoutID, long nameLabelLayoutID, 
			ArrayList emblemTemplateLines, long lendDate, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock, 
			long uniqueItemID, boolean calledFromReceiveItemsFromPO, boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, long lmissingFlagDate, String missingFlagRemark, boolean itemWillBeSold,
			ArrayList reservations, int quantDirect, boolean fromUniqueStock, WorkOrder wo, WorkOrderLine wol, long pickListId, long pickListLineOriginId,
			boolean isWorkOrderLineLinkedToPickList, PickListLine pll, int reference, long purchaseOrderLineId,
			String secondaryID, String referenceImmediateIssue, int chipItems, long[] fabricCharges)
	throws ServerArchipelException {
		
		Date lendDateFullRent	= ABSUtil.fromLongToDate(lendDate);
		Date lmissingFlagDateDate	= ABSUtil.fromLongToDate(lmissingFlagDate);
		
		boolean customerOwned = false;
		Customer customerRelated = null;
		
		ArrayList valueToReturn = new ArrayList();
		
		boolean fromPLBasedIssue = false;
		boolean fromModifiedStock = false;
		
		// Both IDs must be positive for the issue to count as pick-list based; one of them alone
		// is ignored.
		if (pickListId > 0 && pickListLineOriginId > 0)
			fromPLBasedIssue = true;

		try {

			boolean hasTransferStock = false;
			hasTransferStock = AppServer.getInstance().hasModule("TRANSFERSTOCK");
			// An existing unique item is always issued one piece at a time, so quantity only
			// applies when generating new items or issuing non-unique stock.
			int qty = (uniqueItemID > 0 && !isGenerate) ? 1 : quantity;
			
			long oldQualityGrade = -1;
			StockRoomLocation oldSrl = null;
			
			WorkOrderLine workOrderLine;
			WorkOrder workOrder;
				
			if(loadWorkOrderData){
				workOrderLine 	= new WorkOrderLine(workOrderLineID);
				workOrder 		= new WorkOrder(workOrderID);
				
				// The line is locked before it is loaded so that the quantities read below cannot
				// change under another issue until this transaction ends.
				pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
				
				pdWorkOrderLine.loadInfo(workOrderLine);
				
				pdWorkOrder.loadInfo(workOrder);
				workOrderLine.setWorkOrder(workOrder);
				
				// A sale needs a distribution point for the sales history written later, so the
				// customer's first active one is used when the work order has none.
				if(itemWillBeSold && workOrder.getDistributionPoint()==null && workOrder.getCustomer()!=null){
					workOrder.setDistributionPoint(pdDistributionPoint.getFirstActiveDistrbutionPoints(workOrder.getCustomer().getID()));
				}
				
				if(workOrder.getDistributionPoint()!=null){
					pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
					pdDepartment.loadInfo(workOrder.getDistributionPoint().getDepartment());
				}
			}
			else{
				// When the caller supplies the work order and line, they are used as given,
				// without a lock or a reload.
				workOrder 		= wo;
				workOrderLine   = wol;
			}
			
			if(uniqueItemID > 0) oldSrl = pdStockRoomLocation.getStockRoomLocationForUI(uniqueItemID);
			
			// Outstanding quantity on the line, e.g. 10 ordered, 6 filled and 1 cancelled leaves
			// 3; it is counted down once per unique item issued below.
			int qtyToIssue = workOrderLine.getQuantityOrdered() - (workOrderLine.getQuantityFilled() + workOrderLine.getQuantityCancelled());
			
			Date today 			     = new Date(System.currentTimeMillis());
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			
			if(calledFromReceiveItemsFromPO){
				if(workOrderLine.getPurchaseOrderLine() == null && purchaseOrderLineId > 0){
					workOrderLine.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineId));
				}
				
				if(workOrderLine.getPurchaseOrderLine() != null){
					pdPurchaseOrderLine.loadInfo(workOrderLine.getPurchaseOrderLine());
					pdPurchaseOrderHeader.loadInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
					// The purchase order line and header are loaded first and then locked before
					// their quantities are changed by the stock update further on.
					pdPurchaseOrderLine.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine());
					pdPurchaseOrderHeader.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
				}
			}
			
			BusinessUnit bu = getSession().getCurrentBusinessUnit();
			
			// A business unit configured for this customer and product replaces the session's one;
			// -1 from the lookup keeps the session's unit.
			if (customerID != -1 && productID != -1){
				long buID = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
				if (buID != -1)
					bu = new BusinessUnit(buID);
			}
			
			long codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(codeLabelLayoutID);
			long nameLabelPrinterID = scanService.getConfiguredLabelPrinterID(nameLabelLayoutID);

			Supplier supplier;
			if (hasAdvancedPurchasing()) { 
				supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(bu.getID());

			} else {
				supplier = pdProduct.getSupplierInfo(productID);
			}

			UniqueItem currentUI	= null;
			UniqueItem oldUniqueItem = null;

			// The immediate-issue reference is kept only for a purchase order whose header has
			// order type 0; in every other case it is cleared before any history is written.
			if(workOrderLine.getPurchaseOrderLine() == null || 
					workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() == null ||
					workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getOrdertype() != 0){

				referenceImmediateIssue = null;
				
			}
			
			if(isUniqueItem){
				
				// Existing items are read once up front so the old grade, old location, ownership
				// and a deep copy can be passed to the stock and pick list updates after the item
				// has changed.
				if(!isGenerate){
					
					qty				= 1;
					
					currentUI = getScanProcedures().getCurrentUniqueItem(uniqueItemID);
					
					if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null && currentUI.getUniqueItemFixedInfo().getQualityGrade() != null)
						oldQualityGrade = currentUI.getUniqueItemFixedInfo().getQualityGrade().getID();
					
					if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null)
						oldSrl = currentUI.getUniqueItemFixedInfo().getStockRoomLocation();
					
					if(currentUI != null){
						customerOwned = currentUI.isCustomerOwned();
						customerRelated = currentUI.getRelatedCustomer();
						
						oldUniqueItem = (UniqueItem)currentUI.makeDeepCopy();
					}
					
					ArrayList modificatons = pdUniqueItem.loadAllModifications(uniqueItemID);
					
					if(modificatons != null && modificatons.size() != 0){
						Iterator it = modificatons.iterator();
						
						// The scan stops at the first modification that is not stock with a
						// standard size; one such modification marks the whole item as coming from
						// modified stock.
						while(it.hasNext() && !fromModifiedStock){
							Modification m = (Modification) it.next();
							if(m != null){
								if(!m.isStockWithStandardSize())
									fromModifiedStock = true;
							}
						}
					}
				}
				
				for(int i = 1; i <= qty; i++){

					if(isGenerate){
						// Each generated item gets a fresh primary ID, so a caller-supplied ID is
						// only used when not generating.
						primaryID = scanService.generateIdCode(1);
					}

					ArrayList processedEmblems = new ArrayList();
					if (emblemTemplateLines != null){
						for (Iterator ite = emblemTemplateLines.iterator(); ite.hasNext();){

							UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();

							UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
							// Emblem quantities are shared evenly between the items with integer
							// division, e.g. 5 emblems over 2 items gives 2 each; copies are made
							// so the caller's template lines stay unchanged.
							uie1.setQuantity(uie.getQuantity()/qty);
							
							processedEmblems.add(uie1);
						} 
					}

					ArrayList uiAndPrintQueue = getScanProcedures().issuePoolItem(isUniqueItem, isDirectIssue, workOrderID, 
							customerID, productID, sizeDefID, finMethodID, reasonCodeID, requestedQualityGradeID, 
							issuedQualityGradeID, primaryID, codeLabelLayoutID, nameLabelLayoutID, processedEmblems, 
							lendDateFullRent, isCustomerOwnedStock, isCustomerRelatedStock, bu,
							supplier, codeLabelPrinterID, nameLabelPrinterID,
							uniqueItemID, calledFromReceiveItemsFromPO, workOrderLine.getPurchaseOrderLine(), issueAsLeaseItem, replacementPrice,
							putMissingFlag, lmissingFlagDateDate, missingFlagRemark,
							qtyToIssue, workOrderLine, workOrder.getDistributionPoint(), itemWillBeSold, secondaryID, 
							fabricCharges);

					if (uiAndPrintQueue != null){
						currentUI = (UniqueItem) uiAndPrintQueue.get(0);
						
						// The procedure returns the item at index 0 and, only when a label was
						// queued, the print queue at index 1.
						if (uiAndPrintQueue.size() == 2){
							PrintQueue printQueue = (PrintQueue) uiAndPrintQueue.get(1);
							valueToReturn.add(printQueue);
						}					
					}	
					
					if(calledFromReceiveItemsFromPO && currentUI != null){

						// The header is reloaded when its stock room or customer is missing, since
						// both are written into the receive history.
						if(workOrderLine.getPurchaseOrderLine() != null && 
								workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null &&
								(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() == null ||
										workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() == null)){
							pdPurchaseOrderHeader.load(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
						}
						
						ReceiveInStockHistory receiveInStockHistory	= currentUI.makeReceiveInStockHistory(getSession().toUserSession(), workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom(), workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() : null, 0, workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber() : -1, referenceImmediateIssue);
						
						pdReceiveInStockHistory.create(receiveInStockHistory);					
					}

					qtyToIssue -= 1;
					// The item is passed to removeUI after each piece, while currentUI still keeps
					// the last item for the stock update after the loop.
					getScanProcedures().removeUI(currentUI);
				}
			}
			else{

				Product product		= new Product(productID);
				SizeDefinition sizeDefinition	= new SizeDefinition(sizeDefID);
				FinishingMethod finishingMethod	= new FinishingMethod(finMethodID);
				
				// Rented stock that is not being sold is added to the rental quantities of the
				// distribution point; a product-list entry is created on demand when none exists.
				if(!itemWillBeSold && workOrder.getDistributionPoint()!=null){
					
					long pldpcID = -1;
					
					// A failed lookup is treated the same as no entry, so a new product-list entry
					// is created.
					try{
						pldpcID = pdProductListPerDistributionPoint.getPLPDPID(workOrder.getDistributionPoint().getID(), productID, sizeDefID, finMethodID);
					}catch (Exception  e) {
						pldpcID = -1;
					}
					
					if(pldpcID == -1){
						short maxCountSequence = 0;
						
						try{
							maxCountSequence = pdProductListPerDistributionPoint.getMaxCountSequence(workOrder.getDistributionPoint().getID());
						}catch(Exception exx){
							ExceptionHandlerServer.handleWithLogOnly(exx, "");
							maxCountSequence = 0;
						}
						
						// A new entry is given the next count sequence, starting at 1 when the
						// point has none or the lookup fails.
						if(maxCountSequence < 0)
							maxCountSequence = 0;
						
						maxCountSequence++;
						
						ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
						plpdp.setDistributionPoint(workOrder.getDistributionPoint());
						plpdp.setProduct(product);
						plpdp.setSizeDefinition(sizeDefinition);
						plpdp.setFinishingMethod(finishingMethod);
						plpdp.setCountSequence(maxCountSequence);
						plpdp.setOrderingMethod((byte)2);
						plpdp.setHolydayUsageFactor(100);
						
						pldpcID = pdProductListPerDistributionPoint.create(plpdp);
						
						pdStandardDeliveryLine.createNotExistingSDL(pldpcID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID());
						
					}
					
					RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
					rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(pldpcID));
					rqa.setAdjustmentDate(today);
					rqa.setReasonCode(workOrder.getReasonCode());
					
					// Only one adjustment per product-list entry, date and reason code is kept: an
					// existing one has the quantity added to it, otherwise a new one is created.
					long rqaID = pdRentalQuantityAdjustment.getUnique(rqa);
					
					if(rqaID > 0){
						rqa.setID(rqaID);
						pdRentalQuantityAdjustment.loadInfo(rqa);
						rqa.setQuantity(qty + rqa.getQuantity());
						pdRentalQuantityAdjustment.storeInfo(rqa);
					}
					else{
						rqa.setQuantity(qty);
						pdRentalQuantityAdjustment.create(rqa);
					}
				}

				IssueHistory issueHistory		= new IssueHistory();

				issueHistory.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
				issueHistory.setForBusinessUnit(bu);
				issueHistory.setUniqueItem(null);
				issueHistory.setReasonCode(new ReasonCode(reasonCodeID));
				issueHistory.setCustomer(workOrder.getCustomer());
				issueHistory.setWearerEmployment(null);
				issueHistory.setDistributionPoint(workOrder.getDistributionPoint());
				issueHistory.setProduct(product);
				issueHistory.setSizeDefinition(sizeDefinition);
				
				issueHistory.setAssignDate(timestamp);
				issueHistory.setAssignYear(ABSUtil.getYearNumberOfWeek(today));
				issueHistory.setAssignWeek(ABSUtil.getWeekNumber(today));
				issueHistory.setAssignDay(ABSUtil.getABSDayOfWeek(today));
				issueHistory.setInCircDate(today);
				issueHistory.setInCircYear(ABSUtil.getYearNumberOfWeek(today));
				issueHistory.setInCircWeek(ABSUtil.getWeekNumber(today));
				issueHistory.setInCircDay(ABSUtil.getABSDayOfWeek(today));
				
				// Status 1 only when there is a customer that is not charged in advance; no
				// customer or pre-charge gives 0.
				issueHistory.setIssueStatus(workOrder.getCustomer()!=null && !workOrder.getCustomer().isChargePreCharge()?1:0);
				issueHistory.setInvoiceHeaderID(0);
				issueHistory.setWorkstationCode(getSession().getWorkstationCode());
				
				// Customer ownership on the history follows the sale flag, not the ownership of
				// the stock.
				issueHistory.setCustomerOwned(itemWillBeSold);
				issueHistory.setCustomerRelated(workOrder.getCustomer()!=null);
				
				issueHistory.setIssueGrade(new QualityGrade(issuedQualityGradeID));
				issueHistory.setRequestedGrade(new QualityGrade(requestedQualityGradeID));

				issueHistory.setQuantity(qty);
				// Stock room precedence: when receiving, the purchase order header's room, else
				// the processing room; otherwise the processing room unless this is a direct
				// issue, which gets none.
				issueHistory.setStockRoom(calledFromReceiveItemsFromPO ? workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom() : !isDirectIssue ? workOrder.getProcessingStockRoom() : null);
				issueHistory.setWorkOrder(workOrder);

				if (issueHistory.getCustomer() != null){
					issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(), 
							issueHistory.getProduct().getID(), true, false));

				} else {
					issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1, 
							issueHistory.getProduct().getID(), true, false));
				}

				issueHistory.setOriginalGrade(new QualityGrade(issuedQualityGradeID));
				issueHistory.setStockRoomLocation(oldSrl);
				
				issueHistory.setFromNonUniqueStock(!isUniqueItem);

				pdIssueHistory.create(issueHistory);
				
				if(itemWillBeSold){
					// The distribution point is reloaded so that its department is filled in for
					// the sales history.
					pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
					getScanProcedures().createGarmentSalesHistory(null, workOrder.getCustomer(), workOrder.getDistributionPoint()
							.getDepartment(), workOrder.getDistributionPoint(), null, product, 
							sizeDefinition, new QualityGrade(requestedQualityGradeID), workOrder.getCustomer() != null, qty, 
							0, calledFromReceiveItemsFromPO ? workOrderLine.getPurchaseOrderLine() != null ? 
									workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom() : isDirectIssue ? workOrder.getProcessingStockRoom() : null, 
											workOrderLine, 0, new ReasonCode(reasonCodeID));
				}
		
				if(calledFromReceiveItemsFromPO){
					ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
							workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom(), new ReasonCode(reasonCodeID), 
							workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() : null, 
							workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getProduct() : product , workOrderLine.getPurchaseOrderLine() != null ? 
									workOrderLine.getPurchaseOrderLine().getSizeDefinition() : sizeDefinition, new QualityGrade(requestedQualityGradeID), 
									workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() != null : false, 0, 0, qty, workOrderLine.getPurchaseOrderLine() != null ? 
											workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber() : -1, getSession().getWorkstationCode());
					
					receiveInStockHistory.setSupplierDelNoteNumber(referenceImmediateIssue);
					
					pdReceiveInStockHistory.create(receiveInStockHistory);	
				}
			}

			// The line and work order status are updated after all history rows exist, so the
			// status change below counts this issue.
			pdWorkOrderLine.updateQuantity(workOrderLineID, qty);
			
			long newWorkOrderStatusID = pdWorkOrder.updateWorkOrderStatus(workOrderID);

			valueToReturn.add(0,Long.valueOf(newWorkOrderStatusID));
			// Passive stock is only recorded for issues that are not direct, and only for products
			// flagged for it.
			if(!isDirectIssue && pdProduct.isRecordPassiveStock(workOrderLine.getProduct().getID())){
				
				// A non-unique call with a quantity of zero but a primary ID counts as one piece
				// for the stock update.
				if(quantity == 0 && (primaryID != null && !primaryID.equals("")))
					quantity = 1;
				
				if(fromUniqueStock){
					
					if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null && 
							currentUI.getUniqueItemFixedInfo().getStockRoomLocation() == null){
						// The location that was read before the issue is put back where the issue
						// left the item without one, so the stock update finds the right location.
						currentUI.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);
					}
					
					// When the unique branch did not run, the item is read here so the same old
					// grade, location and ownership values are available.
					if(!isGenerate && currentUI == null){
						
						currentUI = getScanProcedures().getCurrentUniqueItem(uniqueItemID);
						
						if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null && currentUI.getUniqueItemFixedInfo().getQualityGrade() != null)
							oldQualityGrade = currentUI.getUniqueItemFixedInfo().getQualityGrade().getID();
						
						if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null)
							oldSrl = currentUI.getUniqueItemFixedInfo().getStockRoomLocation();
						
						if(currentUI != null){
							customerOwned = currentUI.isCustomerOwned();
							customerRelated = currentUI.getRelatedCustomer();
						}
					}
					
					if(currentUI != null){
						currentUI.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl != null ? oldSrl : currentUI.getUniqueItemFixedInfo().getStockRoomLocation());
						scanService.updateUniqueStockWO(currentUI, currentUI.getSizeDefinition(), false, oldQualityGrade, workOrderLineID, 
								customerOwned, customerRelated, issuedQualityGradeID, workOrderID, calledFromReceiveItemsFromPO, null, 
								reasonCodeID, calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : 0, false, 
										currentUI.getProduct(), isWorkOrderLineLinkedToPickList ? false : true, fromPLBasedIssue, referenceImmediateIssue);
					}
				}
				else{
					// The last numeric argument is 1 when quantDirect is negative or equals the
					// quantity, 0 when it is a positive part of it or is zero.
					if(reservations != null && reservations.size() != 0){
						scanService.updateNonUniqueStockWOAndReservations(quantity, workOrderLineID, workOrderID, customerOwned,
								calledFromReceiveItemsFromPO, reasonCodeID, calledFromReceiveItemsFromPO && 
								workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : 0, reservations, true, 
										quantDirect, fromPLBasedIssue, quantDirect != 0 ? (quantDirect > 0 ? (quantity == quantDirect ? 1 : 0) : 1) : 0, referenceImmediateIssue, isGenerate, true);
					}
					else
						scanService.updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, customerOwned,
								calledFromReceiveItemsFromPO, reasonCodeID, workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : -1, isWorkOrderLineLinkedToPickList ? false : true, quantDirect,
										-1, fromPLBasedIssue, quantDirect != 0 ? (quantDirect > 0 ? (quantity == quantDirect ? 1 : 0) : 1) : 0, referenceImmediateIssue, isGenerate);
				}
			}
			
			if(calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null){
				
				scanService.updateStockAndPurchaseOrderInfo(isDirectIssue, workOrderLine, qty, requestedQualityGradeID);
				
				// Stock transfer objects are only updated when the module is licensed and the
				// purchase order type is 1.
				if(hasTransferStock && workOrderLine.getPurchaseOrderLine() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseorderType() == 1)
					scanService.updateStockTranferObjectsIssuePO(isUniqueItem, isGenerate, primaryID, productID, sizeDefID, issuedQualityGradeID, customerRelated != null ? customerRelated.getID() : -1, quantity, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID());
			}
			
			if(fromPLBasedIssue){
				
				pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(qty, pickListId, pickListLineOriginId, workOrderID);
				
				boolean hasHtsStockTransactions = false;
				
				// A failure to read the module flag is logged only and the flag stays false, so
				// the pick list corrections still run.
				try{
					hasHtsStockTransactions = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
				}catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
				
				// The grade read from the item before the issue is preferred; the issued grade is
				// used when none was read (-1).
				scanService.createStockCorrectionsForPL(pll, quantity, workOrder.getReasonCode().getID(), hasHtsStockTransactions, oldUniqueItem, workOrder.getProcessingStockRoom().getID(), oldQualityGrade > -1 ? oldQualityGrade : issuedQualityGradeID, fromModifiedStock, reference);
			}
			
			return valueToReturn;
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}


	/**
	 * Creates a new cleanroom batch
	 * @param pd the plant department it is created for
	 * @param creationWorkstation the creation workstation
	 * @param remark 
	 * @param treatmentType
	 * @param cleanroomBatchNumber
	 * @return
	 * @throws ServerArchipelException
	 * @throws SQLException
	 */
	public CleanroomBatch createNewCleanroomBatchForTreatmentScan(PlantDepartment pd, Workstation creationWorkstation, 
			String remark, TreatmentType treatmentType, long cleanroomBatchNumber) throws ServerArchipelException, SQLException{
		CleanroomBatch batch = null;
			batch = new CleanroomBatch();
			batch.setBatchStatus(0);
			batch.setBusinessUnit(getSession().getCurrentBusinessUnit());
			batch.setCleanRoomBatchNumber(cleanroomBatchNumber);
			// creation timestamp
			batch.setCreationDate(new Timestamp (System.currentTimeMillis()));
			batch.setPlantDepartment(pd);
			batch.setRemark(remark);
			batch.setTreatmentType(treatmentType);
			batch.setWorkstation(creationWorkstation);
			// System user create
			batch.setCreationUser(getSession().getSysUserProfile().getID());
			// The wash cycle number stays null until completion stores it.
			batch.setWashCycleNumber(null);
			// create cleanroombatch
			pdCleanroomBatch.create(batch);
		
		return batch;
	}

	/**
	 * Copies the cleanroom batch contents onto a new batch and removes the rewash flag from their unique items.
	 * @param cleanroomBatch the batch to clone
	 * @throws ServerArchipelException
	 */
	public void cloneBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		try {
			// The number is one above the current maximum. For example, with a maximum of 41 the
			// new batch gets 42.
			long cleanroomBatchNumber = getNextCleanroomBatchNumber();
			// createNewCleanroomBatchForTreatmentScan
			CleanroomBatch newCleanroomBatch = scanService.createNewCleanroomBatchForTreatmentScan(cleanroomBatch.getPlantDepartment(), cleanroomBatch.getWorkstation(), 
					cleanroomBatch.getRemark(), cleanroomBatch.getTreatmentType(), cleanroomBatchNumber);
			Flag flag = pdFlag.getFlagForAutomaticFlagID(19L);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
			List<CleanroomBatchContent> batchContents = pdCleanroomBatchContent.getCollection(sc);
			if(batchContents != null){
				for (CleanroomBatchContent cbc : batchContents) {
					// Each content row read from the original batch is re-pointed at the new batch
					// and created again. The list was fetched once before the loop, so the rows
					// created here are not revisited.
					cbc.setCleanroomBatch(newCleanroomBatch);
					pdCleanroomBatchContent.create(cbc);
					pdUniqueItemFlag.removeUniqueItemFlag(cbc.getUniqueItem().getID(), flag.getID());
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}

	}

	/**
	 * Checks if the batch has been a rebatched one.
	 * @param cleanroomBatch
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean hasClone(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
		List<CleanroomBatchContent> cleanroomBatchContent = pdCleanroomBatchContent.getCollection(sc);
		if(cleanroomBatchContent != null && !cleanroomBatchContent.isEmpty()){
			// find out if the items have clones
			pdUniqueItem.load(cleanroomBatchContent.get(0).getUniqueItem());
			// Only the first content row's unique item is checked. Any batch with status 0 (the
			// status new batches get at creation) containing that item counts as a clone.
			List<CleanroomBatch> batches = pdCleanroomBatch.findCleanroomBatchForUIAndStatus(0, cleanroomBatchContent.get(0).getUniqueItem().getPrimaryID());			
			if(batches != null && !batches.isEmpty()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the treatment scan info and characteristics for each of the unique items
	 * @param cleanroomBatch
	 * @param characteristics
	 * @param storeCharacteristics
	 * @throws ServerArchipelException
	 */
	public void addTreatmentScanAndCharacteristics(CleanroomBatch cleanroomBatch, ArrayList<TreatmentScan> characteristics, boolean storeCharacteristics) throws ServerArchipelException{
		if(storeCharacteristics){
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
			List<CleanroomBatchContent> batchContents = pdCleanroomBatchContent.getCollection(sc);
			if(batchContents != null){
				for (CleanroomBatchContent cbc : batchContents) {
					// load UI and create treatmentscan for the UI
					pdUniqueItem.load(cbc.getUniqueItem());
					// One scan, and possibly one treatment scan, is written per unique item. All
					// of them carry the cleanroom batch number as their batch number.
					createUniqueItemScanForTreatmentScan(cbc.getUniqueItem(), cleanroomBatch, 63L, characteristics);
				}
			}
		}
		// The file name is updated even when no characteristics are stored. Called with null and
		// false, this is the only effect.
		changeTreatmentDocumentFileName(cleanroomBatch, cleanroomBatch.getCharacteristicsFile());
	}

	/**
	 * Private method for creating the scan and treatment scan and treatment scan characteristics for a unique item of a cleanroomBatch
	 * @param uniqueItem
	 * @param cleanroomBatch
	 * @param transactionTypeID
	 * @param characteristics
	 * @throws ServerArchipelException
	 */
	private void createUniqueItemScanForTreatmentScan(UniqueItem uniqueItem, CleanroomBatch cleanroomBatch, long transactionTypeID ,
			ArrayList<TreatmentScan> characteristics) throws ServerArchipelException{

		// create scan, batch number the cleanroombatch number
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		scan.setBatchnumber(String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()));
		// A fresh TreatmentType holding only the id is attached, not the loaded object.
		scan.setTreatmentType(new TreatmentType(cleanroomBatch.getTreatmentType().getID()));
		pdScan.create(scan);

		TreatmentScanCharacteristic tsc = null;
		TreatmentScan ts = null;

		if(characteristics != null && !characteristics.isEmpty()){
			// Only the first TreatmentScan in the list is used. Its characteristic objects are
			// re-linked to this item's treatment scan and created again for every unique item of
			// the batch.
			TreatmentScan t = characteristics.get(0);
			ArrayList cha = t.getAllTreatmentScanCharacteristics();

			ts = new TreatmentScan();
			ts.setNotes(t.getNotes());
			ts.setScan(scan);
			ts.setTreatmentType(new TreatmentType(cleanroomBatch.getTreatmentType().getID()));
			ts.setTreatmentDate(new Date(System.currentTimeMillis()));
			
			// create treatment scan
			pdTreatmentScan.create(ts);

			// create treatmentscancharacteristics
			if (cha != null && cha.size() > 0){
				for (int i = 0; i < cha.size(); i++) {
					tsc = (TreatmentScanCharacteristic)cha.get(i);
					tsc.setTreatmentScan(ts);
					pdTreatmentScanCharacteristic.create(tsc);
				}
			}
		}
	}

	/**
	 * Reject a cleanroom batch
	 * @param cleanroomBatch
	 * @throws ServerArchipelException
	 */
	public void rejectCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		// The rejection reason is read before the reload below, so the caller's value survives
		// load() overwriting the batch fields.
		ReasonCode rejectionReasonCode = cleanroomBatch.getRejectionReasonCode();

		// set reject cleanroom batch status - 3
		pdCleanroomBatch.load(cleanroomBatch);

		// The status and reason are set after load() so the reload cannot reset them. They are
		// stored before the flag lookup, so a missing flag still leaves the batch rejected with
		// its completion date set.
		cleanroomBatch.setBatchStatus(3);
		cleanroomBatch.setRejectionReasonCode(rejectionReasonCode);
		pdCleanroomBatch.store(cleanroomBatch);
		pdCleanroomBatch.setCompletionDate(cleanroomBatch);

		// set rewash flag on all unique items from the cb content
		Flag flag = pdFlag.getFlagForAutomaticFlagID(19L);
		if(flag != null){
			// One single-element flag list is built once and passed to storeAll for every unique
			// item of the batch.
			ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
			UniqueItemFlag uif = new UniqueItemFlag(flag, new Date(System.currentTimeMillis()), null);
			uif.setDbFlag('I');
			flags.add(uif);

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CLEANROOMBATCH", 1, cleanroomBatch.getID(), 9);
			List<CleanroomBatchContent> cleanroomBatchContent = pdCleanroomBatchContent.getCollection(sc);

			// A UniqueConstrainedException affects only its own item and the loop moves on. Any
			// other exception stops the remaining items, and the batch status stays as already
			// stored.
			for (CleanroomBatchContent cbc : cleanroomBatchContent) {
				try {
					// add rewash flags
					pdUniqueItemFlag.storeAll(cbc.getUniqueItem().getID(), flags);
				} catch (UniqueConstrainedException e) {
					// if a certain unique item has already the rewash flag don't toss an exception just continue
				}
			}

			// Reached only when the flag exists. Without it the method throws NO_REWASH_FLAG after
			// the status change above.
			registerTreatmentScanAtCompleteOrReject(cleanroomBatch);
		}else{
			throw new ServerArchipelException("NO_REWASH_FLAG");
		}
	}

	/**
	 * Called when a cleanroom batch is completed or rejected.
	 * For treatment types without a characteristics template the treatment document file name is updated
	 * without storing characteristics.
	 * @param cleanroomBatch
	 * @throws ServerArchipelException
	 */
	private void registerTreatmentScanAtCompleteOrReject(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		// only for treatment types without a characteristics template
		if(cleanroomBatch.getTreatmentType().getCharacteristicsTemplate() == null){
			// With null characteristics and false, only the treatment document file name is
			// changed.
			addTreatmentScanAndCharacteristics(cleanroomBatch, null, false);
		}
	}

	/**
	 * Get a collection of cleanroombatch content based on the selection criterias;
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<CleanroomBatchContent> getCleanroomBatchContents(SelectionCriteria sc) throws ServerArchipelException{
		ArrayList<CleanroomBatchContent> list = null;
		try {
			boolean loadSRChargeNumber = false;
			// A CHARGENUMBER condition is removed from the caller's criteria before the query, so
			// the passed object is changed. It then triggers a per-row charge number lookup on
			// each row's sterilization run instead of filtering.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("CHARGENUMBER");
			if (co != null) {
				loadSRChargeNumber = true;
				sc.removeCondition(co);
			}
			list = pdCleanroomBatchContent.getCollectionForTreatmentBatchContent(sc);
			for (CleanroomBatchContent cbc : list) {
				cbc.setFlags(getFlagsForCleanroomBatchContents(cbc));
				if (loadSRChargeNumber) {
					cbc.getSterilizationRun().setChargeNumber(pdSterilizationRun.getChargeNumberForUniqueItem(cbc.getUniqueItem().getID()));
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// The result is null if an SQLException was handled.
		return list;
	}

	/**
	 * Close the cleanroom batch given as parameter.
	 * @param batch the cleanroom batch to close.
	 * @param status 
	 * @param timestamp 
	 * @throws ServerArchipelException
	 */
	public void closeCleanroomBatch(CleanroomBatch batch, int status, long timestamp) throws ServerArchipelException{
		batch.setBatchStatus(status);
		batch.setClosingEmployee(getSession().getSysUserProfile().getEmployee());
		batch.setClosingDate(new Timestamp(timestamp));
		// The status and closing data are stored before the cart is released.
		pdCleanroomBatch.changeCleanroomBatchStatus(batch);
		// disconnect the cart being closed from cart pool
		pdCart.disconnectCartFromCleanroombatch(batch.getInternalCart() != null ? batch.getInternalCart().getID() : -1, batch.getID());
		// Call handler for closing date
		pdCleanroomBatch.setClosingDate(batch);
	}

	/**
	 * Complete the cleanroom batch: sets the completion date and stores the wash cycle number.
	 * @param batchID 
	 * @param status 
	 * @param timestamp 
	 * @param washCycleNumber 
	 * @throws ServerArchipelException 
	 */
	public void completeCleanroomBatch(long batchID, int status, long timestamp, String washCycleNumber) throws ServerArchipelException{
		try{
			// loadInfo fills the batch so the completion step and the treatment type check below
			// work on stored data.
			CleanroomBatch batch = new CleanroomBatch(batchID);
			pdCleanroomBatch.loadInfo(batch);
			pdCleanroomBatch.setCompletionDate(batch);
			pdCleanroomBatch.storeWashCycleNumber(batchID, washCycleNumber);

			registerTreatmentScanAtCompleteOrReject(batch);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Get the list of active treatment types
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<TreatmentType> getActiveTreatmentTypesForBatch() throws ServerArchipelException{
		try {
			List<TreatmentType> treatmentTypes = pdTreatmentType.getAllActiveTreatmentTypes();
			// load each treatment type
			for (TreatmentType tt : treatmentTypes) {
				pdTreatmentType.load(tt);
			}
			return treatmentTypes;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// The result is null when an SQLException was handled.
		return null;
	}

	/**
	 * Get all cleanroombatches based on the set SC
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<CleanroomBatch> getAllCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException{
		ArrayList<CleanroomBatch> list = pdCleanroomBatch.getCollection(sc);
		for (CleanroomBatch c : list) {
			if(c.getTreatmentType() != null){
				pdTreatmentType.load(c.getTreatmentType());
			}
			// The plant department is loaded for every batch. The other references are loaded only
			// when set.
			pdPlantDepartment.loadInfo(c.getPlantDepartment());
			if(c.getWorkstation() != null){
				pdWorkstation.loadInfo(c.getWorkstation());
			}
			if(c.getRejectionReasonCode() != null){
				pdReasonCode.loadInfo(c.getRejectionReasonCode());
			}			
			if(c.getClosingWorkstation() != null){
				pdWorkstation.loadInfo(c.getClosingWorkstation());
			}				
			if(c.getCompletionWorkstation() != null){
				pdWorkstation.loadInfo(c.getCompletionWorkstation());
			}				
		}
		return list;
	}

	/**
	 * Find treatmentscan starting from cleanroombatch.
	 * @param cleanroomBatch
	 * @return
	 * @throws ServerArchipelException
	 */
	public TreatmentScan findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException{
		TreatmentScan ts = null;
		try {
			long treatmentScanID = pdCleanroomBatch.findTreatmentScanForCleanroomBatch(cleanroomBatch);
			// An id of zero or less means no treatment scan exists, and null is returned.
			if(treatmentScanID > 0){
				ts = new TreatmentScan(treatmentScanID);
				pdTreatmentScan.load(ts);
			}
			return ts;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/**
	 * Change the name of the file for the cleanroombatch
	 * @param batch
	 * @param fileName
	 * @throws ServerArchipelException
	 */
	private void changeTreatmentDocumentFileName(CleanroomBatch batch, String fileName) throws ServerArchipelException{
		pdCleanroomBatch.changeTreatmentDocumentFileName(batch, fileName);
	}

	/**
	 * Returns a list of flags for a cleanroom batch content.
	 * @param cbc
	 * @return
	 * @throws SQLException
	 */
	private List<Flag> getFlagsForCleanroomBatchContents(CleanroomBatchContent cbc) throws SQLException{
		return pdCleanroomBatchContent.getFlagsForCleanroomBatchContent(cbc);
	}

	public long getNextCleanroomBatchNumber() throws ServerArchipelException {
		try {
			// A maximum of 41 yields 42. If the handler returns after an SQLException, -1 is
			// returned instead.
			return pdCleanroomBatch.getMaxBatchNumber() + 1L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/**
	 * Searches the database and returns the bulk packing note of which the childpackingnote is part
	 * @param childPackingNoteNumber
	 * @return null if there is no bulk packing note found.
	 * @throws ServerArchipelException
	 */
	public PackingNote getBulkPackingNoteForChild(long childPackingNoteNumber) throws ServerArchipelException{
		return pdPackingNote.getBulkPackingNoteForChild(childPackingNoteNumber);
	}

	/**
	 * 
	 * @param childPackingNoteNumber
	 * @return returns an object list of PackingNote that are within the bulk packing note of the given child packing note
	 * @throws ServerArchipelException
	 */
	public List<PackingNote> findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(long childPackingNoteNumber) throws ServerArchipelException{
		// get the bulk packing note
		PackingNote bulkPackingNote = pdPackingNote.getBulkPackingNoteForChild(childPackingNoteNumber);
		ArrayList<PackingNote> packingNotes = null;
		if(bulkPackingNote != null){
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("bulkpackingnote", 1, bulkPackingNote.getID(), 9);
			packingNotes = pdPackingNote.getCollection(sc);
		}
		
		// The result is null, not an empty list, when no bulk packing note is found.
		return packingNotes;
	}

	/**
	 * Method to persist Non Virtual Bundles to the database
	 * @param multiReadScanBatchID
	 * @param subBatchNumber
	 * @param IDCode
	 * @param containerPrimaryId
	 * @return
	 */
	public boolean createMultiReadScanBatchContentsForNonVirtualBundles(long multiReadScanBatchID, int subBatchNumber, String IDCode, String containerPrimaryId){
		MultiReadScanBatchContents line = null;
		line = new MultiReadScanBatchContents();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(IDCode);		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		line.setTimestamp(new Timestamp(System.currentTimeMillis()));
		// The batch number is set only when a container id is given.
		if (containerPrimaryId != null)
			line.setUniqueItemBatchNumber(containerPrimaryId);
		try {
			pdMultiReadScanBatchContents.create(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+IDCode+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}

	public boolean createMultiReadScanBatchUnattended(long multiReadScanBatchID, int subBatchNumber, UniqueItemDTO unqueItem){
		
		MultiReadScanBatchContents line = new MultiReadScanBatchContents();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(unqueItem.getIdCode());		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		// Both timestamps come from the reading time in the DTO, not from the server clock.
		line.setLastScanTimestamp(new Timestamp(unqueItem.getTimestamp()));
		line.setTimestamp(new Timestamp(unqueItem.getTimestamp()));
		try {
			pdMultiReadScanBatchContents.create(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+ unqueItem.getIdCode()+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; unique item timestamp: "+ unqueItem.getTimestamp()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}

	/**
	 * Method to persist Virtual Bundles in the database
	 * @param multiReadScanBatchID
	 * @param subBatchNumber
	 * @param IDCode
	 * @return
	 */
	public boolean createMultiReadScanBatchContentsForVirtualBundles(long multiReadScanBatchID, int subBatchNumber, String IDCode){
		MultiReadScanBatchContents line = null;
		line = new MultiReadScanBatchContents();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(IDCode);		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		line.setTimestamp(new Timestamp(System.currentTimeMillis()));
		try {
			// Unlike the other variants, this uses create-or-update, so a repeated id code can
			// update an existing line.
			pdMultiReadScanBatchContents.createOrUpdateContentsForVirtualBundles(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+IDCode+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}

	/**
	 * Method to persist a multi read scan batch content knt line to the database
	 * @param multiReadScanBatchID
	 * @param subBatchNumber
	 * @param IDCode
	 * @return
	 */
	public boolean createMultiReadScanBatchContentKnt(long multiReadScanBatchID, int subBatchNumber, String IDCode){
		MultiReadScanBatchContKnt line = null;
		line = new MultiReadScanBatchContKnt();
		line.setMultiReadScanBatch(new MultiReadScanBatch(multiReadScanBatchID));
		line.setSubBatchNumber(subBatchNumber);
		line.setIDCode(IDCode);		
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		line.setTimestamp(new Timestamp(System.currentTimeMillis()));
		// The two clock reads are separate calls and may differ by a millisecond.
		line.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		try {
			pdMultiReadScanBatchContKnt.create(line);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Exception adding multiread scan batch contents knt "+
				"; multireadscanbatch_id: "+multiReadScanBatchID+
				"; idcode: "+IDCode+
				"; systemuser_id: "+getSession().getSysUserProfile().getID()+
				"; timestamp: "+System.currentTimeMillis());
		}
		return false;
	}

	public void defineWorkstationsByTransactionTypeForUHFMonitor(Map<TransactionType, List<MonitorWorkstationDTO>> map, TransactionType tt, long plantID) throws ServerArchipelException {
	
		List<MonitorWorkstationDTO> workstationsListForUHFMonitor = new ArrayList<>();
		//unattended
		List<Workstation> workstations = pdWorkstation.getWorkstationsByMultiReadTransactionType(tt.getID(), plantID);
		// With no workstations, no entry is put, so the map lacks the key rather than holding an
		// empty list.
		if (workstations.size() == 0)
			return;			
		
		workstationsListForUHFMonitor = createUnattendedWorkstations(workstationsListForUHFMonitor, workstations, plantID, tt.getID());
				
	    map.put(tt, workstationsListForUHFMonitor);
	}


	private List<MonitorWorkstationDTO> createUnattendedWorkstations(List<MonitorWorkstationDTO> unattendedWorkstationsList,
			List<Workstation> workstations, long plantID, long transactionTypeID) throws ServerArchipelException {
		List<MonitorWorkstationDTO> monitorsDT = new ArrayList<MonitorWorkstationDTO>();

		Map<Workstation, Integer> minutesScannedPerWorkstation = null;

		Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphPerWorkstation = null;

		// 19 = production process scan
		if (19L == transactionTypeID) {
			minutesScannedPerWorkstation = pdWorkstation.getTimeLastScanUhfMonitorProductionProcessScan(workstations,
					plantID);

			graphPerWorkstation = pdWorkstation.getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(
					workstations, plantID);
		}

		else {
			minutesScannedPerWorkstation = pdWorkstation.getTimeLastScanUhfMonitorStandardScan(workstations,
					plantID, transactionTypeID);

			graphPerWorkstation = pdWorkstation.getUnattendedWorkstationScannedGraphValues(workstations,
					plantID, transactionTypeID);
		}

		// Every workstation gets an entry. A workstation with no recorded scan time shows 0
		// minutes, and its graph values may be null.
		for (Workstation w : workstations) {// populate all workstations of the
											// plant
			monitorsDT.add(createMonitorWorkstationDTO(w, plantID,
					minutesScannedPerWorkstation.get(w) != null ? minutesScannedPerWorkstation.get(w) : 0,
					graphPerWorkstation.get(w)));
		}

		return monitorsDT;
	}

	private MonitorWorkstationDTO createMonitorWorkstationDTO(Workstation w, long plantID,
			int numberOfMinutesLastScanned, List<ReaderViewWorkstationGraphValueDTO> graphValues)
			throws ServerArchipelException {

		// get the uhf status for this workstation
		UHFReaderStatus status = pdUhfReaderStatus.getUHFReaderStatusForWorkstation(w.getID());

		MonitorWorkstationDTO mw = new MonitorWorkstationDTO();
		// This mutates the caller's Workstation object to attach the plant before it is placed in
		// the DTO.
		w.setPlant(new Plant(plantID));

		mw.setWorkstation(w);
		mw.setUhfStatus(status);
		mw.setNumberOfMinutesLastScanned(numberOfMinutesLastScanned);
		mw.setScanGraphValues(graphValues);

		// Requires every workstation to have a UHF concentrator.
		mw.setConcentratorHostName(w.getUhfConcentrator().getHostName());
		mw.setConcentratorHTTPPort(w.getUhfConcentrator().getHttpPortNumber());
		mw.setAccessibleFromCentral(w.getUhfConcentrator().isAccessibleFromCentral());

		return mw;
	}

	public void transferUniqueORPackRagContentToUniqueContent(long raggedItemID, long uiID)
			throws ServerArchipelException {
		// get all contents for RaggedItem
		ArrayList<UniqueORPackRagContents> uniqueORPackRagContents = pdUniqueORPackRagContents
				.getAllUniqueORPackRagContentsForRaggedItem(raggedItemID);

		// transfer each row to UniqueItem and delete from UniqueORPackRagContents
		for (UniqueORPackRagContents uprg : uniqueORPackRagContents) {
			UniqueORPackUniqueContents upuc = new UniqueORPackUniqueContents();
			// The new row reuses the ID of the pack contents, so each pack contents entry can be
			// transferred to only one unique-contents row.
			upuc.setID(uprg.getUniqueORPackContents().getID());
			upuc.setUniqueItem(new UniqueItemPool(uiID));
			upuc.setUniqueORPackContents(uprg.getUniqueORPackContents());
			pdUniqueORPackUniqueContents.create(upuc);
			// Each rag-contents row is deleted right after its unique-contents copy is created, so
			// a failure partway leaves the earlier rows already moved.
			pdUniqueORPackRagContents.deleteORPackRagContentsForRaggedItem(uprg.getUniqueORPackContents().getID(),
					raggedItemID);
		}
	}

	public void createRepairHistoryForVariableServices(boolean recordAsRag,
			OutOfCirculationHistory outOfCirculationHistory, boolean isCustomerOwned) throws ServerArchipelException {

		// get the repairService that need to be charged
		BUServiceChargeEvent buServiceChargeEvent = getBUServiceChargeForEventType(recordAsRag, outOfCirculationHistory,
				isCustomerOwned);

		// generate a repairhistory
		if (buServiceChargeEvent != null) {
			RepairType repairType = buServiceChargeEvent.getVariableService();
			pdRepairType.loadInfo(repairType);

			// lets check if there is repair already created for the same outofcirc/uniqueitem and same variable service

			RepairHistory repairHistory = pdRepairHistory.getRepairHistoryForOutOfCirculation(outOfCirculationHistory,
					repairType.getID(), outOfCirculationHistory.getUniqueItem() != null, isCustomerOwned);

			// Repeated out-of-circulation events for the same item and variable service accumulate
			// as quantity on one row instead of creating duplicate rows.
			if (repairHistory != null) {
				// repairhistory already exists for the variable service, just increase quantity by 1
				repairHistory.setQuantity(repairHistory.getQuantity() + 1);
				pdRepairHistory.store(repairHistory);

			} else {//repairhistory does not exist yet, so create new repair history
				repairHistory = new RepairHistory();

				repairHistory.setSupplier(null);
				repairHistory.setCurrency(null);
				repairHistory.setCustomer(outOfCirculationHistory.getCustomer());
				repairHistory.setDistributionPoint(outOfCirculationHistory.getDistributionPoint());
				repairHistory.setWearerEmployment(outOfCirculationHistory.getWearerEmployment());
				repairHistory.setProduct(outOfCirculationHistory.getProduct());
				repairHistory.setRepairType(repairType);
				repairHistory.setUniqueItem(outOfCirculationHistory.getUniqueItem());
				repairHistory.setRepairDate(new Timestamp(System.currentTimeMillis()));
				repairHistory.setYear(outOfCirculationHistory.getOutOfCircYear());
				repairHistory.setWeek(outOfCirculationHistory.getOutOfCircWeek());
				repairHistory.setDay(outOfCirculationHistory.getOutOfCircDay());
				repairHistory.setPool(
						(outOfCirculationHistory.getUniqueItem() != null && outOfCirculationHistory.getUniqueItem().getPoolItem() == 1));
				// The status is 1 only when the customer's variable services equals exactly 1, so
				// value 2 creates rows with status 0.
				repairHistory.setStatus(
						(outOfCirculationHistory.getCustomer().getVariableServices() == 1) ? 1 : 0);

				// The invoiced business unit comes from the customer's activity setup when the
				// repair type has an activity. Otherwise it falls back to the processing business
				// unit.
				if (repairType.getActivity() != null) {
					repairHistory.setInvoicedBusinessUnit(new BusinessUnit(
							pdCustomerActivities.getInvoiceBUForActivity(outOfCirculationHistory.getCustomer().getID(),
									repairType.getActivity().getID())));
				} else {
					repairHistory.setInvoicedBusinessUnit(outOfCirculationHistory.getProcessBusinessUnit());
				}

				repairHistory.setBusinessUnit(outOfCirculationHistory.getProcessBusinessUnit());

				repairHistory.setPrimaryID(outOfCirculationHistory.getPrimaryID());
				// The amount stays 0. Only quantity and minutes are recorded at this point.
				repairHistory.setAmount(0.0); // no price applied
				repairHistory.setQuantity(1);
				repairHistory.setMinutes(repairType.getDefaultTime());
				repairHistory.setCustomerOwned(isCustomerOwned);

				pdRepairHistory.create(repairHistory);
			}
		}
	}

	private BUServiceChargeEvent getBUServiceChargeForEventType(boolean recordAsRag,
			OutOfCirculationHistory outOfCirculationHistory, boolean isCustomerOwned) throws ServerArchipelException {
		BUServiceChargeEvent buServiceChargeEvent = null;

		int customerVariableServices = pdCustomer
				.getVariableServicesForCustomer(outOfCirculationHistory.getCustomer().getID());

		// check variable service on customer level
		if (customerVariableServices != 0) {

			long eventType = determineEventTypeForOutOfCirculation(recordAsRag, outOfCirculationHistory,
					isCustomerOwned);

			buServiceChargeEvent = pdBUServiceChargeEvent.getBUServiceCharge(
					outOfCirculationHistory.getProcessBusinessUnit().getID(), eventType);

			// if variable service customer and for this event a service is predefined
			if (buServiceChargeEvent != null) {

				// Variable services value 2 charges only when a price exists for the service. Any
				// other nonzero value charges whenever the business unit defines a service for the
				// event.
				if (customerVariableServices == 2) {

					// only charge the variable service when a price is defined for it
					if (!existsPriceDefinedForServiceCharge(outOfCirculationHistory,
							buServiceChargeEvent.getVariableService())) {
						buServiceChargeEvent = null;
					}
				}

			}

		}
		return buServiceChargeEvent;
	}

	/**
	 * @return 1 = RAGREPAIRGARMENT 2= RAGCOLLECTSTOCK 3 RAGWRITEOFF 4 = REPAIRGARMENT 5 = COLLECTSTOCK 6= WRITEOFF
	 */
	private long determineEventTypeForOutOfCirculation(boolean recordAsRag,
			OutOfCirculationHistory outOfCirculationHistory, boolean isCustomerOwned) throws ServerArchipelException {
		long eventType = 0;

		if (isCustomerOwned) {
			// Customer-owned items skip the reason code check and map straight to 3 when ragged or
			// 6 otherwise.
			eventType = (recordAsRag ? 3L : 6L);
		} else {
			ReasonCode reasonCode = outOfCirculationHistory.getReasonCode();
			pdReasonCode.loadInfo(reasonCode);

			// Either the reason code or the rag reason requesting a residual value charge selects
			// the repair events 1 or 4. Otherwise the collect-stock events 2 or 5 are used.
			if (reasonCode.isChargeResidualValue() || (outOfCirculationHistory.getRagReason() != null && outOfCirculationHistory.getRagReason().isChargeResidualValue())) {
				eventType = (recordAsRag ? 1L
						: 4L);
			} else {
				eventType = (recordAsRag ? 2L
						: 5L);
			}
		}

		return eventType;
	}

	/**
	 * @return true if price defined for the given repairType so the variable service will be charged by price
	 */
	private boolean existsPriceDefinedForServiceCharge(OutOfCirculationHistory outOfCirculationHistory,
			RepairType repairType) throws ServerArchipelException {
		Date currentDate = new Date(System.currentTimeMillis());

		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,
				outOfCirculationHistory.getCustomer().getID(), outOfCirculationHistory.getProduct().getID(),
				outOfCirculationHistory.getSizeDefinition().getID(),
				(outOfCirculationHistory.getDummyFinishingMethodID() > 0 ? outOfCirculationHistory.getDummyFinishingMethodID() : -1));
		// if not found on size check with SizeStar
		if (plpc == null) {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,
					outOfCirculationHistory.getCustomer().getID(), outOfCirculationHistory.getProduct().getID(),
					pdSizeDefinition.getSizeStarID(),
					(outOfCirculationHistory.getDummyFinishingMethodID() > 0 ? outOfCirculationHistory.getDummyFinishingMethodID() : -1));
		}

		// check if repaircost is defined for the customer on one of its price lists
		IPricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);

		// Type 6 here and in the check below must match the same price-list type.
		ArrayList repairPriceLists = pricesPDHelper.getAllActivePriceLists(outOfCirculationHistory.getCustomer(),
				6, currentDate, true);

		GenericRepairPrice currentPrice = pricesPDHelper.findRepairPrice(repairPriceLists, repairType,
				outOfCirculationHistory.getCustomer(), currentDate);

		// The result depends only on whether a customer price list of type 6 exists for the
		// general price list of the found repair price. When no repair price is found, the list ID
		// -1 is used.
		boolean priceFound = pdPriceListPerCustomer.getPriceListPerCustomer(outOfCirculationHistory.getCustomer().getID(),
				6,
				(currentPrice != null && currentPrice.getGeneralPriceList() != null
						? currentPrice.getGeneralPriceList().getID() : -1L), new Date(System.currentTimeMillis())) != null;

		return priceFound;
	}

	/**
	 * Calculation basis of the residual value scheme:
	 * 1 - based on weeks
	 * 2 - based on washes
	 * 3 - based on actual weeks in use
	 * @param uniqueItem
	 * @return the residual value amount
	 * @throws ServerArchipelException
	 */
	public double getResidualValueForUniqueItem(UniqueItem uniqueItem) throws ServerArchipelException {

		double residualValue = uniqueItem.getResidualValueAmount();
		double replacementPrice = uniqueItem.getReplacementPrice();
		double calculatedValue = uniqueItem.getResidualValue();
		int age = 0;
		int daysInCirculationThisIssue = 0;
		UniqueItemFixedInfo uif = uniqueItem.getUniqueItemFixedInfo();
		Date currentDate = new Date(System.currentTimeMillis());

		try {
			long customerId = 0;
			// The customer is taken in priority order: current customer, then last customer, then
			// the customer reached through the last wearer employment link.
			if (uniqueItem.getCustomer() != null) {// current customer
				customerId = uniqueItem.getCustomer().getID();
			} else if (uniqueItem.getLastCustomer() != null) {// last customer
				customerId = uniqueItem.getLastCustomer().getID();
			} else if (uniqueItem.getLastWearerEmploymentLink() != null) {
				customerId = uniqueItem.getLastWearerEmploymentLink().getDistributionPoint().getDepartmentLink()
						.getCustomerLink().getCustomer().getID();
			}

			// No customer could be derived. A pool item keeps its last recorded amount and any
			// other item is worth 0.
			if (customerId == 0) {
				if (uniqueItem.getPoolItem() == 1) {
					return uniqueItem.getResidualValueAmount();//the latest recorded value
				}
				return 0;
			}

			Product prod = uniqueItem.getProduct();
			SizeDefinition size = uniqueItem.getSizeDefinition();
			FinishingMethod finMethod = uniqueItem.getFinishingMethod();
			ProductListPerCustomer plpc = getProductListPerCustomerForResidualValueScheme(customerId, prod.getID(),
					size.getID(), finMethod == null ? -1 : finMethod.getID(),
					ABSUtil.fromDateToLong(currentDate));

			if (plpc == null) {//No product list with a residual value scheme found
				return 0;
			}

			// Only counts days when the last issue date is today or earlier. A future issue date
			// leaves the days for this issue at 0.
			if ((uif.getLastIssueDate() != null) && (ABSUtil.compareSQLDates(uif.getLastIssueDate(), currentDate) <= 0))
				daysInCirculationThisIssue = ABSUtil.getNoDaysInBetween(uif.getLastIssueDate(), currentDate);
			else if ((uif.getLastIssueDate() == null) && (uif.getFirstIssueDate() != null))
				daysInCirculationThisIssue = ABSUtil.getNoDaysInBetween(currentDate, uif.getFirstIssueDate());

			int daysInCirculationTotal = daysInCirculationThisIssue + uif.getDaysInCircPrevIssue();
			// Rounds partial weeks up: 8 days gives ceil(8 / 7.0) = 2 weeks, and 0 days gives 0
			// weeks. Dividing by 7.0 rather than 7 keeps the division in floating point so the
			// ceiling can take effect.
			int weeksInCirculationTotal = (int) Math.ceil(daysInCirculationTotal / 7.0);

			ResidualValueScheme rvs = plpc.getResidualValueScheme();
			pdResidualValueScheme.load(rvs);

			GenericPrice genPrice = contractService.findPrice(3, plpc, currentDate);
			replacementPrice = genPrice != null ? genPrice.getPrice() : 0;

			if (replacementPrice == 0) {
				replacementPrice = pdProductListPerCustomer.determinePriceForResValueWearerReport(customerId, prod, size,
						plpc.getFinishingMethod(), ABSUtil.fromDateToLong(currentDate), true);
			}

			// A nonzero stored percentage is kept. The residual amount is then the item's stored
			// amount, not one derived from the replacement price just looked up.
			if (calculatedValue == 0) {//if there is no calculated residualValue already
				// Any calculation basis other than 1, including 3, takes the total washes as the
				// age here.
				int ageInWeeks = weeksInCirculationTotal;
				if (rvs.getCalculationBasis() == 1)
					age = ageInWeeks;
				else
					age = uniqueItem.getWashesTotal();
				calculatedValue = getResidualValueForAge(age, rvs);
				residualValue = (replacementPrice * calculatedValue) / 100.0;
			}

			// With this module present, the value is always recomputed from the scheme, replacing
			// both the stored amount and the result of the block above. Basis 3 is only handled
			// here.
			if (AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY")) {
				// recalculate the residual value from the scheme
				if (rvs.getCalculationBasis() == 1) {
					// Counts weeks from the last issue date even when it is null, unlike the
					// earlier branch that falls back to the first issue date.
					int ageInWeeks = (int) Math
							.ceil((uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil
									.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate))
									/ 7.0);
					residualValue = getResidualValueForAge(ageInWeeks, rvs);
				} else if (rvs.getCalculationBasis() == 2) {
					residualValue = getResidualValueForAge(uniqueItem.getWashesTotal(), rvs);
				} else if (rvs.getCalculationBasis() == 3) {
					residualValue = (Double) getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem,
							replacementPrice, null, true).get(0);
				}
				// Bases 1 and 2 yield a percentage of the replacement price and are scaled here.
				// For example, 40% of a price of 25.00 gives 10.00. Basis 3 already returns an
				// amount and is left as is.
				if (rvs.getCalculationBasis() != 3) {
					//for basis 3 the value is already an amount
					residualValue = (replacementPrice * residualValue) / 100.0d;
				}
			}

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		return residualValue;
	}

	/**
	 * @param age : the age in weeks for classes calculation base, the number of washes for wash calculation base
	 * @param rvs : the residualValueScheme
	 * @return the calculated value of the residual value of this item, percentage of initial value
	 */
	private double getResidualValueForAge(int age, ResidualValueScheme rvs) {
		// A non-positive age means the item is unused and is worth its full value, 100%. A
		// positive age with no matching scheme definition is worth 0%.
		double resValue = 100.00;
		if (age > 0) {
			resValue = 0.00;
			// get the proper definition for this age
			ResValSchemeDefinition def = rvs.getProperDefinition(age);
			if (def != null) {
				resValue = def.getCalculatedValue(age);
			}
		}
		return resValue;
	}

	public List<UniqueItem> calculateUniqueItemsForReportMissingItems(final DTOMissingItemsParameters parameters,
			CallbackObject progressBar) throws ServerArchipelException {
		ArrayList<UniqueItem> list = null;
		ProxyCallbackProgressListener proxyPL = null;

		if (progressBar != null) {
			proxyPL = new ProxyCallbackProgressListener(progressBar);
		}
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			list = pdUniqueItem.getUniqueItemsForReportMissingItems(parameters);
			if (proxyPL != null) {
				// The bar size is set only for a non-empty result. The units count equals one
				// increment per item.
				final int unitsBar = list.size();
				if (unitsBar > 0) {
					proxyPL.setNoOfUnitsBar(unitsBar);
				}
			}
			for (UniqueItem ui : list) {
				double residualValue = getResidualValueForUniqueItem(ui);
				ui.setResidualValue(residualValue);
				if (proxyPL != null) {
					proxyPL.incrementBar();
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
		// May return null if the item query itself throws.
		return list;
	}

	public boolean hasAdvancedPurchasing() {
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance()
					.hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasADVANCEDPURCHASING;
	}


	public void saveNewQuantitiesForBoxLabels(ArrayList<PackingNoteBoxQuantity> list) throws ServerArchipelException {
		int boxLabelUsage = AppServer.getIntSettingValue("BOXLABELSUSAGE");
		long box_id, previousDelivered;
		PackingNoteBoxQuantity previousQty = null, boxQty;
		long updateQty = 0;
		for (int i = 0; i < list.size(); i++) {
			boxQty = list.get(i);
			// A negative ID marks a box that is not stored yet; an existing box with the same
			// packing note and box number is reused rather than created twice, and -1 from the
			// lookup means none exists.
			if (boxQty.getPackingNoteBox().getID() < 0) {
				box_id = pdPackingNoteBox.existsBoxLabelWithNumber(boxQty.getPackingNoteBox().getPackingNote().getID(), boxQty.getPackingNoteBox().getBoxNumber());
				if (box_id == -1) {
					boxQty.getPackingNoteBox().setID(pdPackingNoteBox.create(boxQty.getPackingNoteBox()));
				} else {
					boxQty.getPackingNoteBox().setID(box_id);
				}
			}
			// A negative ID marks a new box quantity, whose whole delivered quantity counts as the
			// change to apply.
			if (boxQty.getID() < 0) {
				boxQty.setID(pdPackingNoteBoxQuantity.create(boxQty));
				updateQty = boxQty.getDeliveredQuantity();
			} else {
				previousQty = new PackingNoteBoxQuantity(boxQty.getID());
				pdPackingNoteBoxQuantity.loadInfo(previousQty);
				// For an existing row only the difference from the stored quantity is carried
				// forward, so re-saving the same box with unchanged quantities adds zero to the
				// packing note line; e.g. stored 5, new 8 gives 3.
				updateQty = boxQty.getDeliveredQuantity() - previousQty.getDeliveredQuantity(); // 8 - 5 = 3
				previousQty.setDeliveredQuantity(boxQty.getDeliveredQuantity());
				pdPackingNoteBoxQuantity.store(previousQty);
			}
			// The packing note line totals are only adjusted when the BOXLABELSUSAGE setting is 0;
			// with any other value only the box and box quantity rows are written.
			if (boxLabelUsage == 0) {
				previousDelivered = HelperService.getIDByCode("PACKINGNOTELINE", "PACKINGNOTELINE_ID", "DELIVEREDAMOUNT", Long.valueOf(boxQty.getPackingNoteLine().getID()));
				// The line's delivered amount is read fresh from PACKINGNOTELINE and increased by
				// the delta, so the box rows and the line total stay consistent only when this
				// runs for every saved box quantity; the sum is cast to int before storing.
				pdPackingNoteLine.updateDeliveredQty(true, (int) (updateQty + previousDelivered), boxQty.getPackingNoteLine().getID(), false); // 5 + 3 = 8
			}
		}
	}

	public long cloneCleanroomBatchFromRejected(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch) throws ServerArchipelException {
		long clonedCleanroomBatchID;
		pdCleanroomBatch.updateRejectedCleanroomBatch(rejectedCleanroomBatch);
		if (rejectedCleanroomBatch.getInternalCart() != null) {
			pdCleanroomBatch.clearInternalCartForCleanroomBatch(rejectedCleanroomBatch);
		}
		// The internal cart is dereferenced here regardless of the null check above, so a rejected
		// batch without an internal cart fails at this point.
		pdCart.disconnectCartFromCleanroombatch(rejectedCleanroomBatch.getInternalCart().getID(), -1);
		// The clone is created only after the rejected batch is updated and its cart released, so
		// the cart can then be connected to the clone.
		clonedCleanroomBatchID = pdCleanroomBatch.create(clonedCleanroomBatch);
		pdCart.connectCartToCleanroombatch(clonedCleanroomBatchID, clonedCleanroomBatch.getInternalCart().getID());
		SelectionCriteria scCleanroomBatchCustomer = new SelectionCriteria();
		scCleanroomBatchCustomer.addCondition("CLEANROOMBATCH", 1, Long.valueOf(rejectedCleanroomBatch.getID()), 9);
		List<CleanroomBatchCustomer> cleanroomBatchCustomer = Collections.<CleanroomBatchCustomer> emptyList();
		cleanroomBatchCustomer = pdCleanroomBatchCustomer.getCollection(scCleanroomBatchCustomer);
		long rejectedCustomerBatchId, cleanroomBatchCustomerID;
		// Each batch customer of the rejected batch is re-created under the clone; the old ID is
		// kept before create so its count and item contents can still be found.
		for (CleanroomBatchCustomer batchCustomer : cleanroomBatchCustomer) {
			rejectedCustomerBatchId = batchCustomer.getID();
			batchCustomer.setCleanroomBatch(clonedCleanroomBatch);
			cleanroomBatchCustomerID = pdCleanroomBatchCustomer.create(batchCustomer);
			// Contents are copied only when the new batch customer row was created with a positive
			// ID.
			if (cleanroomBatchCustomerID > 0) {
				cloneCleanroomBatchCountContents(cleanroomBatchCustomerID, rejectedCustomerBatchId);
				cloneCleanroomBatchContents(rejectedCleanroomBatch, clonedCleanroomBatch, cleanroomBatchCustomerID, rejectedCustomerBatchId);
			}
		}
		// Delivery variations are moved only when the clone received a positive ID; the second
		// update must follow the first because it selects rows by the clone's ID.
		if (clonedCleanroomBatchID > 0) {
			// move the rows in DELIVERYVARIATIONS from the rejected cleanroom batch to the cloned one
			pdDeliveryVariations.updateColumn("DELIVERYVARIATIONS", "CLEANROOMBATCH_ID", Long.valueOf(rejectedCleanroomBatch.getID()), "CLEANROOMBATCH_ID", Long.valueOf(clonedCleanroomBatchID), 1);
			// and set their reference to the number of the cloned cleanroom batch
			pdDeliveryVariations.updateColumn("DELIVERYVARIATIONS", "CLEANROOMBATCH_ID", Long.valueOf(clonedCleanroomBatchID), "REFERENCE", Long.valueOf(clonedCleanroomBatch.getCleanRoomBatchNumber()), 1);
		}
		return clonedCleanroomBatchID;
	}

	private void cloneCleanroomBatchContents(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch, long cloneCleanroomBatchCustomerID, long rejectedCleanroomBatchCustomerID) throws ServerArchipelException {
		SelectionCriteria scForBatchContent = new SelectionCriteria();
		scForBatchContent.addCondition("CLEANROOMBATCH", 1, Long.valueOf(rejectedCleanroomBatch.getID()), 9);
		scForBatchContent.addCondition("CLEANROOMBATCHCUSTOMER", 1, Long.valueOf(rejectedCleanroomBatchCustomerID), 9);
		List<CleanroomBatchContent> cleanroomBatchContents = Collections.<CleanroomBatchContent> emptyList();
		cleanroomBatchContents = pdCleanroomBatchContent.getCollection(scForBatchContent);
		// Each content row is re-created under the cloned batch and its new batch customer, and
		// the inscan record is relabelled with the clone's batch number so scans point to the
		// clone.
		for (CleanroomBatchContent cbc : cleanroomBatchContents) {
			cbc.setCleanroomBatch(clonedCleanroomBatch);
			cbc.setCleanroomBatchCustomer(new CleanroomBatchCustomer(cloneCleanroomBatchCustomerID));
			pdCleanroomBatchContent.create(cbc);
			// update the scanrecord
			pdScan.updateBatchNumberForScan(cbc.getInscanRecord().getID(), String.valueOf(clonedCleanroomBatch.getCleanRoomBatchNumber()));
		}
	}

	private void cloneCleanroomBatchCountContents(long cloneCleanroomBatchCustomerID, long rejectedCleanroomBatchCustomerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCHCUSTOMER_ID", 1, Long.valueOf(rejectedCleanroomBatchCustomerID), 9);
		List<CleanroomBatchCountContent> cleanroomBatchCountContents = pdCleanroomBatchCountContent.getCollection(sc);
		// A null result from the lookup is treated as no count contents to copy.
		if (cleanroomBatchCountContents != null) {
			for (CleanroomBatchCountContent cbcount : cleanroomBatchCountContents) {
				cbcount.setCleanroomBatchCustomer(new CleanroomBatchCustomer(cloneCleanroomBatchCustomerID));
				pdCleanroomBatchCountContent.create(cbcount);
			}
		}
	}

	/**
	 * Sources are tried in order from the most specific match to the batch customer level, and the
	 * first non-null result wins; null is returned when none of them matches.
	 */
	public Map<Date, Long> getRouteAndDateForUniqueItemOutscan(long cleanroomBatchID, UniqueItem uniqueItem) throws ServerArchipelException {
		Map<Date, Long> result = pdCleanroomBatchContent.getRouteAndDateForUniqueItem(cleanroomBatchID, uniqueItem);
		if (result == null) {
			result = pdCleanroomBatchContent.getRouteAndDateForUniqueItemWithSameProductSizeFM(cleanroomBatchID, uniqueItem);
		}
		if (result == null) {
			result = pdCleanroomBatchCountContent.getRouteAndDateForUniqueItem(cleanroomBatchID, uniqueItem);
		}
		if (result == null) {
			result = pdCleanroomBatchCustomer.getRouteAndDateForUniqueItem(cleanroomBatchID, uniqueItem);
		}
		return result;
	}

	public void updateCleanroomBatchContentForRaggedItem(long uniqueitemID, RaggedItem rag) throws ServerArchipelException {
		List<CleanroomBatch> cleanroomBatchList = pdCleanroomBatch.getCleanroomBatchForRaggedItem(rag.getID());
		for (CleanroomBatch cleanroomBatch : cleanroomBatchList) {
			// Batch status 2 keeps the contents and moves them to the replacing item; every other
			// status deletes them.
			if (cleanroomBatch.getBatchStatus() == 2) {
				// keep the content, link it to the new unique item that replaces the ragged article
				pdCleanroomBatchContent.updateCleanroomBatchContentForRaggedItem(uniqueitemID, rag.getID(), cleanroomBatch.getID());
			} else {
				// delete the content of the ragged item and every batch customer that has no records left
				List<Long> cleanroomBatchCustomerList = pdCleanroomBatchContent.getCleanroomBatchCustomerForRaggedItem(rag.getID(), cleanroomBatch.getID());
				// The affected batch customers are read before the delete, because afterwards the
				// contents linking them to the ragged item are gone.
				pdCleanroomBatchContent.deleteCleanroomBatchContentForRaggedItem(rag.getID(), cleanroomBatch.getID());
				for (Long l : cleanroomBatchCustomerList) {
					long cleanroomBatchCustomerId = l.longValue();
					boolean areStillCountsConnectedToCustomer = pdCleanroomBatchCountContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);
					boolean areStillUniqueItemsConnectedToCustomer = pdCleanroomBatchContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);
					// A batch customer is removed only when neither count contents nor unique item
					// contents still refer to it.
					if (!areStillCountsConnectedToCustomer && !areStillUniqueItemsConnectedToCustomer) {
						pdCleanroomBatchCustomer.remove(cleanroomBatchCustomerId);
					}
				}
			}
		}
	}

	private RaggedItem getRaggedItem(String idCodeStr, boolean loadBUInfo) throws ServerArchipelException {
		RaggedItem raggedItem = null;
		long itemID = pdRaggedItem.getUniqueItemID(idCodeStr);
		// -1 means no ragged item exists for the code, and null is returned.
		if (itemID != -1) {
			raggedItem = new RaggedItem(itemID);
			pdRaggedItem.load(raggedItem);
			// The image count is only loaded when the IMAGEVIEWER module is present; otherwise it
			// keeps its default.
			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				raggedItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(raggedItem.getID()));
			}
			if (loadBUInfo && (raggedItem.getBusinessUnit() != null)) {
				raggedItem.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(raggedItem.getBusinessUnit().getID()));
			}
		}
		return raggedItem;
	}

	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode) throws ServerArchipelException {
		DistributionPoint distributionPoint = null;
		try {
			distributionPoint = pdDistributionPoint.getDistributionPointForPrimaryOrSecondaryID(idCode);
			if (distributionPoint != null) {
				pdDistributionPoint.loadInfo(distributionPoint);
				pdDepartment.loadInfo(distributionPoint.getDepartment());
				pdCustomer.loadInfo(distributionPoint.getDepartment().getCustomer());
			}
		} catch (Exception e) {
			// Any failure while loading is passed to the handler, and whatever was found so far,
			// possibly null, is returned.
			ExceptionHandlerServer.handle(e);
		}
		return distributionPoint;
	}

	public MultiReadStackCheckStackGroupedContents getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber, boolean grouped) throws ServerArchipelException {
		MultiReadStackCheckStackGroupedContents contents = new MultiReadStackCheckStackGroupedContents();

		// Exception lines are only filled in grouped mode; the sub batch number is only used when
		// not grouped.
		if (grouped) {
			contents.setContents(pdMultiReadScanBatchContents.getBatchContentsForStackCheckGrouped(multiScanBatchID));
			contents.setExceptions(pdMultiReadScanBatchContents.getExceptionLinesForStackCheckGrouped(multiScanBatchID));
		} else {
			contents.setContents(pdMultiReadScanBatchContents.getBatchContentsForStackCheck(multiScanBatchID, subBatchNumber));
		}
		return contents;
	}

	public long processStockroomShippingScan(UniqueItem uniqueItem, Workstation workstation, long workOrderID) throws ServerArchipelException {
		StockroomShippingScan stockroomShippingScan = new StockroomShippingScan();
		stockroomShippingScan.setWorkstation(workstation);
		stockroomShippingScan.setUniqueItem(new UniqueItemLink(uniqueItem.getID()));
		// A substitute work order line on the item takes precedence over looking one up by work
		// order, product, size and workstation.
		if (uniqueItem.getSubstituteWorkOrderLine() != null) {
			stockroomShippingScan.setWorkOrderLine(uniqueItem.getSubstituteWorkOrderLine());
		} else {
			WorkOrderLine wol = pdWorkOrderLine.getWorkOrderLineForStockroomShippingScan(workOrderID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
					workstation.getID());
			// Without a matching work order line nothing is stored and a localized message is
			// raised.
			if (wol == null) {
				ABSResourceBundle res = ABSResourceBundle.getBundle("StockroomShipping_Res", getSession().getLocale());
				throw new ServerArchipelException(res.getString("msgNotRegisterStockroomShippingScan"));
			} else {
				stockroomShippingScan.setWorkOrderLine(wol);
			}
		}
		pdStockroomShippingScan.create(stockroomShippingScan);

		// create the corresponding scan record
		Scan scan = new Scan();
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setBusinessUnit(uniqueItem.getBusinessUnit());
		scan.setPrimaryID(uniqueItem.getPrimaryID());
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		scan.setSecondaryID(uniqueItem.getSecondaryID());
		if (uniqueItem.getRelatedCustomer() != null) {
			scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
		}
		scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		scan.setStay(uniqueItem.getStay());
		scan.setPrevStay(uniqueItem.getPrevStay());
		scan.setScanStation(workstation.getCode());
		scan.setStatus(uniqueItem.getStatus());
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
		// The scan record is written only after the shipping scan was created; the returned ID is
		// the work order line used for it.
		scan.setTransactionType(new TransactionType(38)); // hardcoded
		if (uniqueItem.getUniqueItemRoute() != null) {
			scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
		}
		scan.setCustomerOwned(uniqueItem.isCustomerOwned());
		scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
		// Year, week and day are all derived from one instant so they describe the same day.
		java.util.Date today = new java.util.Date(System.currentTimeMillis());
		scan.setYear(ABSUtil.getYearNumberOfWeek(today));
		scan.setWeek(ABSUtil.getWeekNumber(today));
		scan.setDayNo(ABSUtil.getABSDayOfWeek(today));
		pdScan.create(scan);

		return stockroomShippingScan.getWorkOrderLine().getID();
	}

	public void registerOutscanForStockroomShippingScan(long workOrderID, long businessUnitID) throws ServerArchipelException, ScanException {
		ArrayList<String> uniqueItemIDCodes = pdUniqueItem.getAllUniqueItemsForOutscanStockroomShipping(workOrderID).stream().collect(Collectors.toCollection(ArrayList::new));
		for (String IDCode : uniqueItemIDCodes) {
			// Each item is fetched and outscanned one by one, so a failure part way leaves earlier
			// outscans already processed.
			UniqueItem ui = getScanProcedures().getUniqueItemForOutScan(businessUnitID, IDCode);
			getScanProcedures().processOutScan(ui, null, true, false, businessUnitID, 2);
		}
	}

	public void marryChipCodeToUniqueItem(UniqueItem uniqueItem, String newChipCode) throws ServerArchipelException {
		ABSResourceBundle stockroomShippingRes = ABSResourceBundle.getBundle("StockroomShipping_Res", getSession().getLocale());
		// A true result means the chip code is already in use, which is reported to the user as an
		// error.
		boolean alreadyExistingChip = pdUniqueItem.addSecondaryID(uniqueItem.getID(), newChipCode, null, uniqueItem.getBusinessUnit().getID());
		if (alreadyExistingChip) {
			throw new ServerArchipelException(stockroomShippingRes.getString("msgChipAlreadyExisting"), stockroomShippingRes.getString("msgChipAlreadyExisting"));
		}
	}

	public void processOnSiteSoilScan(RALogFile log, ArrayList idCodes, long stopID, String MobileDeviceCode) throws ServerArchipelException{
		// A fresh bean is fetched and initialized for each call before processing.
		ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
		scanProcesses.initialize(null);
		scanProcesses.processOnSiteSoilScan(log, idCodes, stopID, MobileDeviceCode);	
	}


	/**
	 * This method processes items from scanning delivery notes multi-read
	 * @param itemsToBeProcessed
	 * @param customerID ID of Customer for which new PackingNoteLine is to be created - retrieved from client
	 * @param packingNoteID ID of PackingNote for which new PackingNoteLine is to be created - retrieved from client
	 * @return
	 * @throws ServerArchipelException
	 */
	public UniqueItemScanInfoMultiRead[] processDeliveryNote_UniqueItemMultiRead(UniqueItemScanInfoMultiRead[] itemsToBeProcessed, long customerID, long packingNoteID) throws ServerArchipelException {
		
//		Result variable to be returned
		UniqueItemScanInfoMultiRead[] items = null;
		
		// Null or empty input returns null rather than an empty array, so callers must handle a
		// null result.
		if (itemsToBeProcessed == null || itemsToBeProcessed.length == 0) return items;
		
		try {		
			
//			Let's start caching with Name specific for Delivery Note process of scanning multi-read
			Transaction.startCaching(CacheManager.SCAN_MULTI_READ_DELIVERY_NOTE);
			
			// Each setting is read in its own try block, so a missing or unreadable setting is
			// only logged and falls back to false or 0 instead of aborting the whole delivery
			// note.
			boolean settingCheckOnSiteInvLimit = false;
			try {
				settingCheckOnSiteInvLimit = AppServer.getBooleanSettingValue("CHECKONSITEINVLIMIT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			boolean settingCheckOnSiteInvLimit3 = false;
			try {
				settingCheckOnSiteInvLimit3 = AppServer.getBooleanSettingValue("CHECKONSITEINVLIMIT3");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			int settingAllowOverDeliveryMultiRead = 0;
			try {
				settingAllowOverDeliveryMultiRead = AppServer.getIntSettingValue("ALLOWOVERDELIVMULTIREAD");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			
			Flag autoFlagMaxWashes = AppServer.getInstance().getAutoFlag(6, this.getSession().getCurrentBusinessUnit().getPlant().getID());
			
			Status pnStatusInProgress = deliveryService.getStatusWithinTrans("PN", "20");
			
			ArrayList outscanShowFlagsOptions = getScanProcedures().getShowFlagsPerDialog(2);
			
			PackingNote pn = new PackingNote(packingNoteID);
			pdPackingNote.load(pn);
			
			ABSResourceBundle delNoteRes = ABSResourceBundle.getBundle("DeliveryNote_Res", this.getSession().getLocale());
			
			PackingNoteLine pnl = null;
			
			items = new UniqueItemScanInfoMultiRead[itemsToBeProcessed.length];
			
			PackingNoteLine pnlDummy = null;
			UniqueItemScanInfoMultiRead item = null;
			UniqueItemScanInfoMultiReadProcessed uisim = null;
			
			String processingMessage = null;
			// Each item is processed and committed on its own, so a failure on one item leaves the
			// items committed before it in place and does not stop the loop.
			for (int i = 0; i < itemsToBeProcessed.length; i++) {
				item = itemsToBeProcessed[i];				
				processingMessage = null;
				
				try {
				
					// The call goes through scanService rather than this, so whatever wraps that
					// bean applies to the per-item work; calling the method directly on this would
					// bypass it.
					pnl = this.scanService.processDeliveryNote_UniqueItemMultiRead_createPnl(delNoteRes, customerID, pn, (UniqueItemScanInfoMultiReadProduct) item, pnStatusInProgress, outscanShowFlagsOptions, settingCheckOnSiteInvLimit, settingCheckOnSiteInvLimit3, settingAllowOverDeliveryMultiRead, autoFlagMaxWashes);
					Transaction.commit();
					
					processingMessage = null;
					
				} catch (Exception e) {
					e.printStackTrace();
					
					if (!(e instanceof ScanException)) {
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}
					
					// A blank or missing exception message is replaced by "Error", so a failed
					// item always carries a non-empty message and can be told apart from a
					// successful one, whose message stays null.
					processingMessage = e.getMessage() != null && !e.getMessage().trim().equals("") ? e.getMessage() : "Error";
				}
				
				// The result array keeps the input order: position i always holds the processed
				// form of input item i, whether it succeeded or failed.
				uisim = UniqueItemScanInfoMultiReadProcessed.createNewUniqueItemScanInfoMultiReadProcessed(item, processingMessage);
				items[i] = uisim;
				
			}
			
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
		
		return items;
		
	}

	/**
	 * This method returns whether Archipel has Module No Delivery Reasons installed or not
	 * @return boolean value indicating if No Delivery Reasons Module is installed or not
	 */
	public boolean hasModuleNoDeliveryReasons() throws ServerArchipelException {
		boolean noDeliveryReasons = false;
		try {
			noDeliveryReasons = AppServer.getInstance().hasModule("NODELIVERYREASONS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On failure the module is treated as not installed, after the exception has been
			// passed to the handler.
			noDeliveryReasons = false;
		}
		
		return noDeliveryReasons;
	}

	/**
	 * This method is used to load the list of work order lines for issue SDO
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WorkOrderLine> getAllWorkOrderLineForIssueSDO(SelectionCriteria sc) throws ServerArchipelException {
		// For each line, emblems, modifications and the reserved and prepared quantities are
		// loaded separately, so the number of queries grows with the number of lines.
		List<WorkOrderLine> woLines = pdWorkOrderLine.getCollection(sc);
		
		if (woLines != null && !woLines.isEmpty()) {
			for (WorkOrderLine workorderline: woLines) {
				workorderline.setAllEmblems(pdWorkOrderLineEmblem.loadAll(workorderline.getID()));
				workorderline.setAllWorkOrderLineModification(pdWorkOrderLine.loadAllModifications(workorderline.getID()));
				workorderline.setQtyReserved(pdWorkOrderLineReservation.getQuantityReservedPerWOL(workorderline.getID()));
				workorderline.setQtyPrepared(pdWorkOrderLinePreparation.getQuantityPreparedNotIssued(true, workorderline.getID()));
			}
			return woLines;
		}
		
		// Returns an immutable empty list rather than null when nothing matches.
		return Collections.emptyList();
		
	}

	/**
	 * This method is used to validate if uniqueItems can be added into the Stock Transfer.
	 * <br>The uniqueItem is not accepted if its status code is not 35 or if it is already accepted in this Stock Transfer
	 * @param stockTransferHeaderID
	 * @param primaryID
	 * @param cont
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public void validateIDCodeForTransferStock(long stockTransferHeaderID, String primaryID, MultiReadDirectIssuePoolBatchContents cont) throws ServerArchipelException, ScanException  {
		UniqueItem scannedUniqueItem = this.getUniqueItemForIssue(primaryID);
		Status status = null;
		
		// An unknown item, or one without a status, returns without touching cont, so whatever
		// validation state cont already holds is kept.
		if (scannedUniqueItem == null || scannedUniqueItem.getStatus() == null) { return; }		
		
		status = (Status)this.genericLoad(scannedUniqueItem.getStatus().getID(), Status.class);
		// Both checks run independently and write the same message key, so an item that fails both
		// is reported once, with the same text.
		if (!"35".equals(status.getCode())) {
			cont.setValidatedOK(false);
			cont.setErrorMessage("msgUniqueItemNotAccepted");
		}
		
		// Only records already marked accepted ("Y") count as duplicates in this transfer.
		if (this.isCreatedStockTransferUniqueItem(stockTransferHeaderID, primaryID , true)) {
			cont.setValidatedOK(false);
			cont.setErrorMessage("msgUniqueItemNotAccepted");
		}
	}

	/**
	 * This method checks if is a PK from STOCKTRANSFERUNIQUEITEM collection.
	 * <br>If is not, then he is considered a Valid PrimaryID
	 * @param stockTransferHeaderId
	 * @param IDCode
	 * @param accepted
	 * @return
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public boolean isCreatedStockTransferUniqueItem(long stockTransferHeaderId, String IDCode, boolean accepted) throws ServerArchipelException, ScanException {
		UniqueItem ui=null;
		//Check if the ID Code is a PK from STOCKTRANSFERUNIQUEITEM collection. If not, then he is a Valid PrimaryID.
		long id = 0;
		try {
			String[] fieldNames = new String[3];
			fieldNames[0]="STOCKTRANSFERHEADER_ID";
			fieldNames[1]="PRIMARY_ID";
			fieldNames[2]="ACCEPTED";
			
			Object[] values = new Object[3];
			
			values[0]=stockTransferHeaderId;
			values[1]=IDCode;
			
			if(accepted)
				values[2]="Y";
			else
				values[2]="N";

			// The lookup matches on all three fields together; an id above 0 means such a row
			// exists.
			id = HelperService.getIDByCode("STOCKTRANSFERUNIQUEITEM", "STOCKTRANSFERUNIQUEITEM_ID", 3, fieldNames, values);
			Transaction.commit();
			return (id > 0);
		} catch (ServerArchipelException e) {
			return false;
		}
	}

	/**
	 * This validates the automatic flag.
	 * @param af
	 * @return 1 if the item may still be scanned for the flag, 0 otherwise
	 * @throws ServerArchipelException
	 */
	public int validateAutomaticFlag(AutomaticFlag af) throws ServerArchipelException {
		int iResult = 0;
		
		//Only for automatic flag event types 4, 7, 12 and 16
		if ((af.getID() == 4L) || (af.getID() == 7L) || (af.getID() == 12L) || (af.getID() == 16L)) {
			
			//Result is 1 if the flag linked to the event does not prohibit delivery
			long flagID = pdAutomaticFlag.getFlagIDForEventType((int)af.getID());
			if (flagID > 0) {
				Flag flag = new Flag(flagID);
				pdFlag.load(flag);
				if (!flag.isProhibitDelivery()) {
					iResult = 1;
				}
			}
			
            //Result is 1 if an outscan dialog does not show the flag or removes it
			ArrayList<FlagOptions> alFlagOptions = pdFlagOptions.getFlagOptionsForFlag(af.getFlag().getID());
			FlagOptions fo;
			Iterator it = alFlagOptions.iterator();
			while (it.hasNext()) {
				fo = (FlagOptions)it.next();
				Dialogs d = fo.getDialogs();
				// The same seven outscan dialog codes are listed again for the plant options
				// below; changing one list without the other makes the two sources disagree.
				if ((d != null) && (d.getCode().equals("OutScan") || d.getCode().equals("OutScanSortBatch") || d.getCode().equals("DeliveryNote") || d.getCode().equals("OutscanBulkPutUpByRoute") || d.getCode().equals("BundleSortScan") || d.getCode().equals("UniqueBundle") || d.getCode().equals("OutscanMultiRead"))) {
					if (!fo.isShow() || fo.isRemove()) {
						iResult = 1;
					}
				}
			}
			
			ArrayList<PlantFlagOptions> alPlantFlagOptions = pdPlantFlagOptions.getPlantFlagOptionsForFlag(af.getFlag().getID());
			PlantFlagOptions pfo;
			Iterator itPFO = alPlantFlagOptions.iterator();
			while (itPFO.hasNext()) {
				pfo = (PlantFlagOptions)itPFO.next();
				Dialogs d = pfo.getDialogs();
				if ((d != null) && (d.getCode().equals("OutScan") || d.getCode().equals("OutScanSortBatch") || d.getCode().equals("DeliveryNote") || d.getCode().equals("OutscanBulkPutUpByRoute") || d.getCode().equals("BundleSortScan") || d.getCode().equals("UniqueBundle") || d.getCode().equals("OutscanMultiRead"))) {
					if (!pfo.isShow() || pfo.isRemove()) {
						iResult = 1;
					}
				}
			}
			
		}
		return iResult;
	}

	/**
	 * This method puts a flag for unique items per fabric charge or removes the flag if <code>putFlag</code> is <code>false</code>
	 * @param uniqueItems
	 * @param flagID
	 * @param freeText
	 * @param putFlag
	 */
	public void putOrRemoveFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID, String freeText, boolean putFlag) throws ServerArchipelException {
		if (putFlag) {
			Flag f = new Flag(flagID); 
			Date currentDate = new Date(System.currentTimeMillis());
			// A single UniqueItemFlag object is reused for every item, with only its item id
			// changed before each create.
			UniqueItemFlag uif = new UniqueItemFlag(f, currentDate, freeText);
			
			for (UniqueItemPool ui: uniqueItems) {
				uif.setUniqueItemID(ui.getID());
				try {
					pdUniqueItemFlag.create(uif, false);
				} catch (UniqueConstrainedException e) {
				}
			}
		} else {
			pdUniqueItemFlag.removeFlagForUniqueItemsPerFabricCharge(uniqueItems, flagID);
		}
	}

	/**
	 * Assigns the flag to the given unique items and, for a cleaning batch, cancels or removes their outscan as the flag requires
	 */
	public void processAssignFlag(Flag flag, String freeText, List<UniqueItem> uniqueItemsToBeFlagged, CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		// A null flag, a null list or an empty list does nothing; a null cleanroomBatch is allowed
		// and only skips the batch handling.
		if (flag == null || uniqueItemsToBeFlagged == null || uniqueItemsToBeFlagged.size() == 0) { return; }
		
		Date currentDate = new Date(System.currentTimeMillis());
		String cleanroomBatchNumber = cleanroomBatch != null ? String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()) : null ;
		char countWashesAt = getCountWashesAt();
		for (UniqueItem uniqueItem: uniqueItemsToBeFlagged) {
			// Items that already had this flag are skipped completely: no flag scan is created and
			// no batch change is made, so calling this twice does not double the wash corrections.
			if (!createUniqueItemFlagIfNotExists(flag.getID(), uniqueItem.getID(), currentDate, freeText)) { continue; }
			
			// Create a new Flag Scan. If there is a Cleaning Batch Number then the number of the batch is added inside the flag scan
			createFlagScan(cleanroomBatchNumber, uniqueItem);
			
			// In case Cleaning Batch is linked to this flag scan
			if (cleanroomBatch != null) {
				// When an outscan exists in this batch, cancelling that scan takes priority over
				// the prohibit-delivery branch; the two branches never both run for one item.
				if (flag.isAssignFlagCancelScan() && pdCleanroomBatchContent.existsOutscanRecordForCurrentBatch(cleanroomBatch.getID(), uniqueItem.getID())) {
					// retrieve cleanroom batch content in order to remove the MD_Outscanned_ID Business Relation as the outscan will be cancelled
					clearCleanroomBatchContentBasedOnInscan(cleanroomBatch, uniqueItem);
					// cancel scan
					createNewTransactionWithStatusCancelled(uniqueItem, cleanroomBatchNumber);
					// delete all DeliveryScan
					pdDeliveryScan.deleteDeliveryScanForBatch(uniqueItem.getID(), cleanroomBatchNumber);
					// update to retrieve new value on uniqueItem
					pdUniqueItem.updateUniqueItemPreviousStayAndLastOutScanDate(uniqueItem);
					// if we have to add up for washes at OUTSCAN, we have to remove one wash
					updateUniqueItemWashes(countWashesAt, uniqueItem, -1);
				}
				else if (flag.isProhibitDelivery()) {
					// delete cleaning batch content record(s)
					pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem(uniqueItem.getID(), cleanroomBatch.getID());
					// delete all DeliveryScan
					pdDeliveryScan.deleteDeliveryScanForBatch(uniqueItem.getID(), cleanroomBatchNumber);
					// if we have to add up for washes at OUTSCAN, we have to add one wash
					updateUniqueItemWashes(countWashesAt, uniqueItem, 1);
				}
			}
		}
	}

	public void createFlagScan(String cleanroomBatchNumber, UniqueItem uniqueItem) throws ServerArchipelException {
		// The item is reloaded first so the scan is built from its stored state rather than the
		// caller's copy.
		pdUniqueItem.load(uniqueItem);
		// Flag scans are created with scan type 100, and the reason code is cleared explicitly.
		Scan scan = uniqueItem.makeScan(this.getSession().toUserSession(), 100L);
		scan.setReasonCode(null);
		if (cleanroomBatchNumber != null) {
			scan.setBatchnumber(cleanroomBatchNumber);
		}
		pdScan.create(scan);
	}

	public void clearCleanroomBatchContentBasedOnInscan(CleanroomBatch cleanroomBatch, UniqueItem uniqueItem) throws ServerArchipelException {
		// A content row that also records an inscan is kept, and only its outscan link is cleared.
		// A row created only by the outscan is deleted outright.
		if (pdCleanroomBatchContent.existsInscanRecordForCurrentBatch(cleanroomBatch.getID(), uniqueItem.getID())) {
			// update content record and set MD_OUTSCANNED_ID to null
			pdCleanroomBatchContent.clearOutscanRecordIDForUniqueItem(uniqueItem.getID(), cleanroomBatch.getID());
		}
		else {
			// delete content record as it has no MD_INSCANNED_ID
			pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem(uniqueItem.getID(), cleanroomBatch.getID());
		}
	}

	/**
	 * Returns true only when a new flag row was created, and false when the item already had this
	 * flag. Callers rely on false to skip further processing.
	 */
	public boolean createUniqueItemFlagIfNotExists(long flagID, long uniqueItemID, Date startDate, String freeText) throws ServerArchipelException {
		try {
			UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagID);
			uniqueItemFlag.setUniqueItemID(uniqueItemID);
			uniqueItemFlag.setStartDate(startDate);
			uniqueItemFlag.setFreeText(freeText);
			pdUniqueItemFlag.create(uniqueItemFlag);
			return true;
		} catch (UniqueConstrainedException ex) {
			// already existing flag for uniqueitem
			return false;
		}
	}

	public void updateUniqueItemWashes(char countWashesAt, UniqueItem uniqueItem, int washesToAdd) throws ServerArchipelException {
		// Wash totals change only when COUNTWASHESAT starts with 'O', and never go below zero. For
		// example, a total of 0 with -1 leaves it unchanged, while a total of 3 with -1 becomes 2.
		if (countWashesAt == 'O' && uniqueItem.getWashesTotal() + washesToAdd >= 0) {
			pdUniqueItem.updateUniqueItemWashesTotal(uniqueItem.getID(), uniqueItem.getWashesTotal() + washesToAdd);
			// Items of pool type 2 also get the washes added in the non-pool table
			if (uniqueItem.getPoolItem() == 2) {
				// For pool type 2 the same delta is also applied to the non-pool counter for the
				// current issue.
				pdUniqueItemNonPool.updateByAddingToWashesThisIssue(uniqueItem.getID(), washesToAdd);
			}
		}
	}

	public char getCountWashesAt() throws ServerArchipelException {
		try {
			// Only the first character of the plant setting is used. A missing or empty value,
			// which throws inside this block, is logged and yields ' ', which turns wash counting
			// off.
			return AppServer.getInstance().getStringSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(),"COUNTWASHESAT").charAt(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return ' ';
		}
	}


	//-----------------------------------------------------------------------
	public boolean moveUniqueItems(CallbackObject pl, ArrayList uniqueItems, long sourceWearerInventoryID, long destCustomerID, long destEmploymentID,
	long destFinMethodID, long destWearerInventoryID,
	boolean increaseDestMaxInventory, boolean decreaseSourceMaxInventory, boolean makeSourceInventoryInactive,
	boolean makeCustomerOwned, long reasonCodeID, long flagID, ArrayList pendingWorkorders) throws ServerArchipelException {
		String TAB = "\t";
		ProxyCallbackProgressListener proxyPL=null;
		// The progress listener is optional; every message and bar step below is guarded on
		// proxyPL, so a null pl runs the move silently.
		if(pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();
		}

		try {
			if(uniqueItems==null || uniqueItems.size()==0) {
				if (proxyPL != null) proxyPL.setErrorMessage(getResourceBundle().getString("moveUniqueItems_NothingToMove"));
				return false;
			}
			// One date is taken up front so every inventory, item, flag and scan written by this
			// call carries the same day.
			Date currentDate = new Date(Calendar.getInstance().getTime().getTime());
			int noOfMovedItems = uniqueItems.size(), freeOfChargeQty=0, circInventoryQty;
			UniqueItemNonPool uinp = null;
			long id = -1;
			Iterator it = uniqueItems.iterator();
			// First pass only counts: items marked as free extra garments go to the free-of-charge
			// quantity, the rest to circulating inventory. Example: 5 items with 2 free gives
			// freeOfChargeQty 2 and circInventoryQty 3.
			while (it.hasNext()) {
				id = ((Long)it.next()).longValue();
				uinp = new UniqueItemNonPool(id);
				pdUniqueItem.loadInfo(uinp);
				pdUniqueItemNonPool.loadInfo(uinp);
				if(uinp.isFreeExtraGarment()) freeOfChargeQty++;
			}
			circInventoryQty = noOfMovedItems - freeOfChargeQty;
			// One bar unit per item plus two, one after the work orders and one after the
			// inventory update.
			if (proxyPL != null) proxyPL.setNoOfUnitsBar(noOfMovedItems + 2);
			if (proxyPL != null) proxyPL.setMessage(" ");

			// A value of 2 ties changes per week to the max inventory; it is applied to the new,
			// the existing destination and the source inventory alike.
			int chngPerWeekRelatedtoMax = AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX");
		
			WearerInventory sourceWearerInventory = new WearerInventory(sourceWearerInventoryID);
			pdWearerInventory.loadInfo(sourceWearerInventory);
			WearerEmployment destWE = pdWearerEmployment.getWearerEmploymentForMovingUniqueItems(destEmploymentID);
			WearerEmployment sourceWE = pdWearerEmployment.getWearerEmploymentForMovingUniqueItems(sourceWearerInventory.getWearerEmployment().getID());
			ReasonCode rc = new ReasonCode(reasonCodeID);
		
			if (proxyPL != null) {
				// Extra source details are loaded only for the progress report, so without a
				// listener they are never read.
				pdWearerInventory.loadAdditionalInfoForMoveUniqueItems(sourceWearerInventory);
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Source"));
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Customer") + " " + sourceWE.getWearer().getCustomer().getNumber() + " " + sourceWE.getWearer().getCustomer().getName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Wearer") + " " + sourceWE.getWearer().getWearerNumber() + " " + sourceWE.getWearer().getFullName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Employment") + " " + sourceWE.getSequenceNumber());
				String hlp = sourceWearerInventory.getProduct().getDescription(getSession().getCurrentLanguage()) != null ? sourceWearerInventory.getProduct().getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Product") + " " + sourceWearerInventory.getProduct().getCode() + " " + hlp);
				hlp = sourceWearerInventory.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null ? sourceWearerInventory.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Size") + " " + sourceWearerInventory.getSizeDefinition().getCode() + " " + hlp);
				hlp = sourceWearerInventory.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null ? sourceWearerInventory.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_FinMeth") + " " + sourceWearerInventory.getFinishingMethod().getCode() + " " + hlp);
				proxyPL.setMessage(" ");
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Destination"));
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Customer") + " " + destWE.getWearer().getCustomer().getNumber() + " " + destWE.getWearer().getCustomer().getName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Wearer") + " " + destWE.getWearer().getWearerNumber() + " " + destWE.getWearer().getFullName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Employment") + " " + destWE.getSequenceNumber());
				if (destFinMethodID > 0) {
					FinishingMethod destFinM = genericLoad(destFinMethodID, FinishingMethod.class);
					hlp = destFinM.getDescription(getSession().getCurrentLanguage()) != null ? destFinM.getDescription(getSession().getCurrentLanguage()).getDescription() : "";
					proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_FinMeth") + " " + destFinM.getCode() + " " + hlp);
				}
				if (makeCustomerOwned) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_MakeCustomerOwned"));
				pdReasonCode.loadInfo(rc);
				hlp = rc.getDescription(getSession().getCurrentLanguage()) != null ? rc.getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_ReasonCode") + " " + rc.getCode() + " " + hlp);
				if (flagID > 0) {
					Flag flag = genericLoad(flagID, Flag.class);
					hlp = flag.getDescription(getSession().getCurrentLanguage()) != null ? flag.getDescription(getSession().getCurrentLanguage()).getDescription() : "";
					proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_PutFlag") + " " + flag.getCode() + " " + hlp);
				}
				proxyPL.setMessage(" ");
			}
		
			//----------------------------------------------------------
			// first modify all pending work orders
			//----------------------------------------------------------
			it = null;
			// Pending work orders are closed before anything moves. Each line's cancelled quantity
			// becomes ordered minus filled, leaving nothing open on that line.
			if (pendingWorkorders != null && pendingWorkorders.size() > 0) {
				if (proxyPL != null) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_ProcessingWorkOrders"));
				it = pendingWorkorders.iterator();
				ArrayList workordersToCheck = new ArrayList();
				long prevWorkOrderID=-1;
				WorkOrder wo = null;
				WorkOrderLine wol = null;
				while (it.hasNext()) {
					wol = (WorkOrderLine)it.next();
					// A work order is queued only when its ID differs from the previous line's, so
					// lines must arrive grouped by work order or the same order is queued and
					// checked twice.
					if (wol.getWorkOrder().getID() != prevWorkOrderID) {
						prevWorkOrderID = wol.getWorkOrder().getID();
						wo = new WorkOrder(prevWorkOrderID);
						workordersToCheck.add(wo);
					}
					pdWorkOrderLine.loadInfo(wol);
					wol.setQuantityCancelled(wol.getQuantityOrdered() - wol.getQuantityFilled());
					pdWorkOrderLine.store(wol);
				}
			
				if (workordersToCheck != null && workordersToCheck.size() > 0) {
					long statusCancelledID = AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale());
					AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale());
					it = workordersToCheck.iterator();
					while (it.hasNext()) {
						wo = (WorkOrder)it.next();
						pdWorkOrder.loadInfo(wo);
						wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
					
						// An order with at most one line is set to cancelled (status WO 40)
						// outright. Otherwise it is completed only if every line has ordered equal
						// to filled plus cancelled.
						if (wo.getAllWorkOrderLines()==null || wo.getAllWorkOrderLines().size()<=1) {
							if (proxyPL != null) proxyPL.setMessage(TAB + getResourceBundle().getString("moveUniqueItems_WorkOrder") + " " + wo.getWorkOrderNumber() + " " + getResourceBundle().getString("moveUniqueItems_WorkOrderCancelled"));
							wo.setStatus(new Status(statusCancelledID));
							pdWorkOrder.store(wo);
						} else {
							if (proxyPL != null) proxyPL.setMessage(TAB + getResourceBundle().getString("moveUniqueItems_WorkOrder") + " " + wo.getWorkOrderNumber());
							Iterator itLines = wo.getAllWorkOrderLines().iterator();
							boolean foundLineInProgress = false;
							while (!foundLineInProgress && itLines.hasNext()) {
								wol = (WorkOrderLine)itLines.next();
								if (wol.getQuantityOrdered() != (wol.getQuantityFilled() + wol.getQuantityCancelled())) foundLineInProgress=true;
							}
							if (!foundLineInProgress) {
								pdWorkOrder.updateWorkOrderStatusToCompleted(wo.getID());
							}
						}
					}
				}
			}
			pendingWorkorders = null;
			if (proxyPL != null) proxyPL.incrementBar();
			//----------------------------------------------------------
			// update wearer inventories
			//----------------------------------------------------------
			if (proxyPL != null) proxyPL.setMessage(" ");
			if (proxyPL != null) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_ChangingWearerInventories"));
			if (proxyPL != null) proxyPL.setMessage(" ");
			WearerInventory destWearerInventory = null;
			// No destination ID means a new inventory copied from the source, with its own
			// employment and finishing method, and with circulating and max quantities both set to
			// the moved counts; returned and to-be-returned quantities and any loss charge are
			// reset so the copy carries none of the source history.
			if (destWearerInventoryID <= 0) {
				destWearerInventory = (WearerInventory)sourceWearerInventory.makeCopy();

				destWearerInventory.setWearerEmployment(new WearerEmployment(destEmploymentID));
				destWearerInventory.setFinishingMethod(new FinishingMethod(destFinMethodID));
				destWearerInventory.setCircInventory(circInventoryQty);
				destWearerInventory.setFreeOfChargerQty(freeOfChargeQty);
				destWearerInventory.setMaxInventory(circInventoryQty);
				destWearerInventory.setMaxFreeOfCharge(freeOfChargeQty);
				if (chngPerWeekRelatedtoMax == 2) destWearerInventory.setChangesPerWeek(circInventoryQty);
				destWearerInventory.setDateActive(currentDate);
				destWearerInventory.setDateInActive(ABSUtil.getABSMaxDate());
				destWearerInventory.setReturnedQty(0);
				destWearerInventory.setQtyToBeReturnedReplacement(0);
				destWearerInventory.setQtyToBeReturnedDecreaseMax(0);
				destWearerInventory.setLossChargeDate(null);
				destWearerInventory.setLossChargeInvoiceLine(new InvoiceLineProduct(0L));
			
				// The inventory must be created before garment dispenser transactions are written
				// for it, since they reference its new ID.
				destWearerInventory.setID(pdWearerInventory.create(destWearerInventory));
				if(destWE.getGarmentDispenser() != null) {
					pdWearerEmployment.setWearer(destWE.getWearer());
					pdWearerEmployment.createGDTransactionsProductWearerInventory(destWE, destWearerInventory, false);
				}
			} else {
				destWearerInventory = new WearerInventory(destWearerInventoryID);
				pdWearerInventory.loadInfo(destWearerInventory);
				// Current quantities on an existing destination always grow by the moved counts;
				// the maxima grow only when increaseDestMaxInventory is set.
				destWearerInventory.setCircInventory(destWearerInventory.getCircInventory() + circInventoryQty);
				destWearerInventory.setFreeOfChargerQty(destWearerInventory.getFreeOfChargerQty() + freeOfChargeQty);
				if(increaseDestMaxInventory) {
					// This test adds circInventoryQty to a circulating quantity that already
					// includes it, and only picks which max pair is shown in the message; both
					// maxima are raised below either way.
					boolean isCircInvIncreased = 
						(destWearerInventory.getCircInventory() + circInventoryQty) 
						> destWearerInventory.getMaxInventory();
					if (proxyPL != null) proxyPL.setMessage(
						getResourceBundle().getString("moveUniqueItems_DestWI") 
						+ " " 
						+ (isCircInvIncreased ? destWearerInventory.getMaxInventory() : destWearerInventory.getMaxFreeOfCharge())
						+ " "
						+ getResourceBundle().getString("To")
						+ " "
						+ (isCircInvIncreased ? (destWearerInventory.getMaxInventory() + circInventoryQty) : (destWearerInventory.getMaxFreeOfCharge() + freeOfChargeQty))
					);
					destWearerInventory.setMaxInventory(destWearerInventory.getMaxInventory() + circInventoryQty);
					destWearerInventory.setMaxFreeOfCharge(destWearerInventory.getMaxFreeOfCharge() + freeOfChargeQty);
				}
				if (chngPerWeekRelatedtoMax == 2) destWearerInventory.setChangesPerWeek(destWearerInventory.getMaxInventory());
				pdWearerInventory.store(destWearerInventory);			
			}
			if (proxyPL != null) proxyPL.incrementBar();
			//----------------------------------------------------------
			// move unique items one by one
			//----------------------------------------------------------
			uinp = null;
			UniqueItemFixedInfo uif = null;
			Scan scan = null;
			id = -1;
			it = uniqueItems.iterator();
			while (it.hasNext()) {
				id = ((Long)it.next()).longValue();
				uinp = new UniqueItemNonPool(id);
				pdUniqueItem.loadInfo(uinp);
				pdUniqueItemNonPool.loadInfo(uinp);
				// Details are loaded so the fixed info is present for the reason code and the
				// full-rent end date set next.
				pdUniqueItem.loadDetails(uinp);
				uif = uinp.getUniqueItemFixedInfo();
				uif.setReasonCode(rc);
			
				if (proxyPL != null) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_MoveItem") + " " + uinp.getPrimaryID());
			
				uinp.setItemInfoUpdateDate(currentDate);
				uinp.setFinishingMethod(new FinishingMethod(destFinMethodID));
				// Only items not yet customer owned are changed; a related customer already on the
				// item is kept.
				if (makeCustomerOwned && !uinp.isCustomerOwned()) {
					uinp.getUniqueItemFixedInfo().setEndDateFullRent(currentDate);
					uinp.setCustomerOwned(true);
					if (uinp.getRelatedCustomer() == null) uinp.setRelatedCustomer(pdCustomer.getCustomerRelatedInfo(destCustomerID));
				}
			
				// The source dispenser transactions are written before the item's employment and
				// inventory are switched, so they still describe the item's old place.
				if(sourceWE.getGarmentDispenser() != null) {
					pdWearerEmployment.setWearer(sourceWE.getWearer());
					sourceWE.setPrevGarmentDispenser(sourceWE.getGarmentDispenser());
					pdWearerEmployment.createGDTransactionsRagOrDisconnectUniqueItems(sourceWE, sourceWearerInventory, true, uinp);
				}

				// The sequence is asked for with the passed destination ID, which is 0 or less
				// when a new inventory was created above.
				uinp.setGarmentSequenceNumber(getNextSequenceWI(destWearerInventoryID));
				uinp.setWearerEmployment(destWE);
				uinp.setWearerInventory(destWearerInventory);
				if (flagID > 0) {
					uinp.setAllUniqueItemFlags(new ArrayList());
					UniqueItemFlag f = new UniqueItemFlag(flagID);
					f.setDbFlag('I');
					f.setStartDate(currentDate);
					f.setFreeText(null);
					uinp.getAllUniqueItemFlags().add(f);
				}
			
				pdUniqueItem.store(uinp);

				// Issue transactions for the destination dispenser come after the store so they
				// see the item at its new inventory.
				if(destWE.getGarmentDispenser() != null) {
					pdWearerEmployment.setWearer(destWE.getWearer());
					pdWearerEmployment.createGDTransactionsIssueUniqueItems(destWE, destWearerInventory, uinp);
				}

				// Each moved item gets its own scan of transaction type 94 at this workstation,
				// and the scan ID links a web service update record marked U.
				scan = uinp.makeScan();
				scan.setBusinessUnit(uinp.getBusinessUnit());
				scan.setScanStation(getSession().getWorkstationCode());
				scan.setRoute(null);
				scan.setReasonCode(rc);
				scan.setTransactionType(new TransactionType(94));
				pdScan.create(scan);
				pdUniqueItem.createWebServiceTransaction(uinp, "U", scan.getID());
				if (proxyPL != null) proxyPL.incrementBar();
			}
		
			//----------------------------------------------------------
			// modify source wearer inventory
			//----------------------------------------------------------
			modifySourceWearerInventory(decreaseSourceMaxInventory, makeSourceInventoryInactive, currentDate, freeOfChargeQty, circInventoryQty, chngPerWeekRelatedtoMax, sourceWearerInventory);
		} catch (ServerArchipelException e) {
			if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
			return true;
		} finally {
			if (proxyPL != null) proxyPL.endProcess(getSession());
		}
		return true;
	}

	/**
	 * Subtracts the moved counts from the source's current quantities and, if asked, from its
	 * maxima. Nothing here stops a result below zero.
	 */
	private void modifySourceWearerInventory(boolean decreaseSourceMaxInventory, boolean makeSourceInventoryInactive, Date currentDate, int freeOfChargeQty, int circInventoryQty, int chngPerWeekRelatedtoMax, WearerInventory sourceWearerInventory) throws ServerArchipelException {
		sourceWearerInventory.setCircInventory(sourceWearerInventory.getCircInventory() - circInventoryQty);
		sourceWearerInventory.setFreeOfChargerQty(sourceWearerInventory.getFreeOfChargerQty() - freeOfChargeQty);
		if (decreaseSourceMaxInventory) {
			sourceWearerInventory.setMaxInventory(sourceWearerInventory.getMaxInventory() - circInventoryQty);
			sourceWearerInventory.setMaxFreeOfCharge(sourceWearerInventory.getMaxFreeOfCharge() - freeOfChargeQty);
		}
		// Setting the inactive date to today ends the source inventory as of this move.
		if (makeSourceInventoryInactive) sourceWearerInventory.setDateInActive(currentDate);
		if (chngPerWeekRelatedtoMax == 2) sourceWearerInventory.setChangesPerWeek(sourceWearerInventory.getMaxInventory());
		pdWearerInventory.store(sourceWearerInventory);		
	}

	/**
	 * Stores the packing note on the batch before validating the stack, since the validation runs
	 * after the update and returns its error value unchanged.
	 */
	public int doStackCheckAfterPackingNoteError(long multiReadScanBatchID, int stackSize, long packingNoteID) throws ServerArchipelException {
		pdMultiReadScanBatch.updateColumn("MULTIREADSCANBATCH", "PACKINGNOTE_ID", multiReadScanBatchID, Long.valueOf(packingNoteID));
		int packingNoteError = pdMultiReadScanBatch.doStackCheckValidation(multiReadScanBatchID, stackSize);
		return packingNoteError;
	}

}
