package obvatia.bl.scan;

import obvatia.bl.GenericService;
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

/**
 * Service for scan handling of unique items; it holds one data access object per table it reads or
 * writes.
 */
@Service
public class ScanService extends GenericService {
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
}
