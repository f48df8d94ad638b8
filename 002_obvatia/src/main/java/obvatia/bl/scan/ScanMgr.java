package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDGeneralUserInstruction;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentBatch;
import obvatia.dal.garment.IPDGarmentBatchSort;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDStockroomShippingScan;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWearerTempAssignment;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.garment.IPDWorkOrderLineReplacement;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDOrderedUsedORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFabric;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.product.IPDWebOrder;
import obvatia.dal.product.IPDWebOrderLine;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDActiveStockDeliveryDetail;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDActiveStockLocationDay;
import obvatia.dal.scan.IPDActiveStockLocationDelScheme;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDBundleSortBox;
import obvatia.dal.scan.IPDCGPBatch;
import obvatia.dal.scan.IPDCGPSortBox;
import obvatia.dal.scan.IPDCGPSortBoxUniqueItem;
import obvatia.dal.scan.IPDCleanRoomBoxLocation;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDCustomerProcessListDetail;
import obvatia.dal.scan.IPDCustomerRagReason;
import obvatia.dal.scan.IPDCustomerReasonCode;
import obvatia.dal.scan.IPDDeliveryLoad;
import obvatia.dal.scan.IPDDeliveryLoadDetail;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDInternalValueHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDMultiReadExceptionReason;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContKnt;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDProductionProcessBuffer;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDRepairTypesPerBU;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueBundleItemLink;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dal.scan.IPDWeightOverride;
import obvatia.dal.scan.IPDWorkstationSpecialScans;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dal.webservice.IPDWebServiceTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SessionCache;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The class-based scoped proxy means callers hold a generated subclass of ScanMgr rather than the
 * interface alone. Methods that must pass through the proxy therefore have to stay overridable, so
 * they must not be made final.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
	/**
	 * These data-access fields are transient, so they are left out when the manager is serialized.
	 * After deserialization they are null unless they are set again.
	 */
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private transient IPDRaggedItem pdRaggedItem;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDWearerEmployment pdWearerEmployment;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDWearer pdWearer;
	private transient IPDCustomer pdCustomer;
	private transient IPDScan pdScan;
	private transient IPDNonUniqueItem pdNonUniqueItem;
	private transient IPDUniqueItemFlag pdUniqueItemFlag;
	private transient IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private transient IPDDeliveryScan pdDeliveryScan;
	private transient IPDDeliveryVariations pdDeliveryVariations;
	private transient IPDAutomaticFlag pdAutomaticFlag;
	private transient IPDTransactionType pdTransactionType;
	private transient IPDWashingProcess pdWashingProcess;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDResidualValueHistory pdResidualValueHistory;
	private transient IPDRepairHistory pdRepairHistory;
	private transient IPDRepairType pdRepairType;
	private transient IPDRepairTypesPerBU pdRepairTypesPerBU;
	private transient IPDEmblemHistory pdEmblemHistory;
	private transient IPDIssueHistory pdIssueHistory;
	private transient IPDProduct pdProduct;
	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDWorkOrderLine pdWorkOrderLine;
	private transient IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private transient IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private transient IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	private transient IPDLabelLayout pdLabelLayout;
	private transient IPDStockReservationPerGrade pdStockReservationPerGrade;
	private transient IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private transient IPDStockRoomLocation pdStockRoomLocation;
	private transient IPDStockRoom pdStockRoom;
	private transient IPDStockRoomServicingBU pdStockRoomServicingBU;
	private transient IPDReasonCode pdReasonCode;
	private transient IPDDepartment pdDepartment;
	private transient IPDCurrency pdCurrency;
	private transient IPDColor pdColor;
	private transient IPDFabric pdFabric;
	private transient IPDQualityGrade pdQualityGrade;
	private transient IPDPurchaseOrderLine pdPurchaseOrderLine;
	private transient IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private transient IPDReceiveInStockHistory pdReceiveInStockHistory;
	private transient IPDActiveStockLocation pdActiveStockLocation;
	private transient IPDActiveStockLocationDay pdActiveStockLocationDay;
	private transient IPDActiveStockLocationDelScheme pdActiveStockLocationDelScheme;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDActiveStockDelivery pdActiveStockDelivery;
	private transient IPDActiveStockDeliveryDetail pdActiveStockDeliveryDetail;
	private transient IPDReportParam pdReportParam;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDGDTransaction pdGDTransaction;
	private transient IPDUniqueBundle pdUniqueBundle;
	private transient IPDUniqueBundleItemLink pdUniqueBundleItemLink;
	private transient IPDResidualValueScheme pdResidualValueScheme;
	private transient IPDUniqueItemEmblem pdUniqueItemEmblem;
	private transient IPDEmblemTemplateLine pdEmblemTemplateLine;
	private transient IPDStandardLocationPerProduct pdStandardLocationPerProduct;
	private transient IPDTransportArticle pdTransportArticle;
	private transient IPDInternalValueHistory pdInternalValueHistory;
	private transient IPDBatchJob pdBatchJob;
	private transient IPDBatchJobContent pdBatchJobContent;
	private transient IPDCustomerProcessList pdCustomerProcessList;
	private transient IPDCustomerProcessListDetail pdCustomerProcessListDetail;
	private transient IPDOptimaHistory pdOptimaHistory;
	private transient IPDUniqueItemRoute pdUniqueItemRoute;
	private transient IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private transient IPDWebServiceTransaction pdWebServiceTransaction;
	private transient IPDTreatmentScan pdTreatmentScan;
	private transient IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
	private transient IPDStop pdStop;
	private transient IPDWeightOverride pdWeightOverride;
	private transient IPDPackingNoteContainer pdPackingNoteContainer;
	private transient IPDWorkstationSpecialScans pdWorkstationSpecialScans;
	private transient IPDCGPSortBox pdCGPSortBox;
	private transient IPDCGPSortBoxUniqueItem pdCGPSortBoxUniqueItem;
	private transient IPDCart pdCart;
	private transient IPDRoute pdRoute;
	private transient IPDDay pdDay;
	private transient IPDPickListLineOrigin pdPickListLineOrigin;
	private transient IPDMultiReadExceptionReason pdMultiReadExceptionReason;
	private transient IPDStockTransferHeader pdStockTransferHeader;
	private transient IPDStockTransferUniqueItem pdStockTransferUniqueItem;
	private transient IPDModification pdModification;
	private transient IPDStockQuantity pdStockQuantity;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDBagTag pdBagTag;
	private transient IPDGeneralUserInstruction pdGeneralUserInstruction;
	private transient IPDLanguage pdLanguage;
	private transient IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
	private transient IPDUHFTagFilter pdUHFTagFilter;
	private transient IPDMultiReadScanBatchContKnt pdMultiReadScanBatchContKnt;
	private transient IPDMultiReadScanBatch pdMultiReadScanBatch;
	private transient IPDGarmentBatch pdGarmentBatch;
	private transient IPDGarmentBatchSort pdGarmentBatchSort;
	private transient IPDPackingNoteBox pdPackingNoteBox;
	private transient IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
	private transient IPDCleanRoomBoxLocation pdCleanRoomBoxLocation;
	private transient IPDCGPBatch pdCGPBatch;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDShipmentListLine pdShipmentListLine;
	private transient IPDCustomerRagReason pdCustomerRagReason;
	private transient IPDCustomerReasonCode pdCustomerReasonCode;
	private transient IPDContainer pdContainer;
	private transient IPDOrderedUsedORPack pdOrderedUsedORPack;
	private transient IPDWebOrder pdWebOrder;
	private transient IPDWebOrderLine pdWebOrderLine;
	private transient IPDEmailSetting pdEmailSetting;
	private transient IPDStatus pdStatus;
	private transient IPDWEBUser pdWEBUser;
	private transient IPDBundleSortBox pdBundleSortBox;
	private transient IPDTreatmentType pdTreatmentType;
	private transient IPDCleanroomBatch pdCleanroomBatch;
	private transient IPDCleanroomBatchContent pdCleanroombatchContent;
	private transient IPDUHFConcentrator pdUHFConcentrator;
	private transient IPDUHFReaderStatus pdUhfReaderStatus;
	private transient IPDProductionProcessBuffer pdProductionProcessBuffer;
	private transient IPDPlant pdPlant;
	private transient IPDStockroomShippingScan pdStockroomShippingScan;
	private transient IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private transient IPDDeliveryLoad pdDeliveryLoad;
	private transient IPDWearerTempAssignment pdWearerTempAssignment;
	private transient IPDDeliveryLoadDetail pdDeliveryLoadDetail;
	private transient IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private transient IPDRouteTransaction pdRouteTransaction;
	
	/**
	 * This accessor only hands back the scan service's procedures object. It declares SUPPORTS
	 * propagation, unlike the class default, so that it can be called inside a caller's
	 * transaction as well as outside one.
	 */
	@AbsTransactional( propagation = AbsPropagation.SUPPORTS )
	public ScanProcedures getScanProcedures(){
		return scanService.getScanProcedures();
	}
	
	/**
	 * Initialization reads the session variable "plantProcess" keyed by this class. When the
	 * session holds no value, the procedures receive null.
	 */
	@AbsTransactional
	public void initializeScanProcedures( ScanProcedures p ) throws ServerArchipelException{
		p.initialize( SessionCache.getSessionVariable( ScanMgr.class, "plantProcess", null ) );
	}
	
	/**
	 * Checks if a scan is a rag.
	 * @param IDCode	specifies the code to check if it is a rag.
	 * @return			true if it is a rag, false otherwise.
	 * @throws ServerArchipelException
	 */
	public boolean isRag(String IDCode) throws ServerArchipelException{
		return pdUniqueItem.isRag(IDCode);
	}
	
	/**
	 * Gets a unique item out of the unique stock through the scan procedures.
	 * @param IDCode is the barcode of the unique item
	 * @param customerID the customer 
	 * @param billToCustomerID the selected bill to customer
	 * @param masterAccountID the master account
	 * @param commonCustomerID in case of a dual account
	 * @param otherCustomerID the other customer
	 */
	@AbsTransactional(throwToCaller=ScanException.class)
	public UniqueItemNonPool getUniqueItemFromUniqueStock( String IDCode, long customerID, long billToCustomerID, long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales )throws ServerArchipelException, ScanException{
		// The customer IDs are passed through in the same order. Callers must keep the order
		// customer, bill-to, master account, common, other, because every argument is a long and a
		// swap would still compile.
		return getScanProcedures().getUniqueItemFromUniqueStock(IDCode, customerID, billToCustomerID, masterAccountID, commonCustomerID, otherCustomerID, checkRag, isSales);
	}
	/**
	 * This overload adds the work order origin and otherwise delegates exactly like the one above.
	 */
	@AbsTransactional(throwToCaller=ScanException.class)
	public UniqueItemNonPool getUniqueItemFromUniqueStock( String IDCode, long customerID, long billToCustomerID, long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales, int workOrderOrigin )throws ServerArchipelException, ScanException{
		return getScanProcedures().getUniqueItemFromUniqueStock(IDCode, customerID, billToCustomerID, masterAccountID, commonCustomerID, otherCustomerID, checkRag, isSales, workOrderOrigin );
	}
	
	/**
	 * Lookup by ID goes through the transactional variant of the scan service. This is not the
	 * same call that getStandardStockroomLocations uses for an ID.
	 */
	public PersistentObject getUniqueItem(long itemID) throws ServerArchipelException {
		return scanService.getUniqueItemOnTrans(itemID);
	}
	/**
	 * The store is committed when this method ends, so the change is not held until an outer unit
	 * of work finishes.
	 */
	@AbsTransactional( doCommit = true )
	public void updateUniqueItem( UniqueItem obj ) throws ServerArchipelException {
		pdUniqueItem.store(obj);
	}
	
	/**
	 * Returns a unique item by its code, with all its information loaded.
	 * @param idCodeStr			string representation of the code
	 * @throws ServerArchipelException
	 * @see UniqueItemNonPool
	 * @see UniqueBundle
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm) throws ServerArchipelException {
		// Defaults are not an internal business unit and all information loaded.
		return getUniqueItem(idCodeStr, isAmm, false, true);
	}

	/**
	 * Same as above, but the caller chooses the internal business unit flag. Full loading is kept.
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU) throws ServerArchipelException {
		return getUniqueItem(idCodeStr, isAmm, internalBU, true);
	}

	/**
	 * Loads a reduced set of data, with loadAll set to false and no internal business unit.
	 * Callers must not rely on details that only a full load fills in.
	 */
	public PersistentObject getUniqueItemSmallInfo(String idCodeStr, boolean isAmm) throws ServerArchipelException {
		return getUniqueItem(idCodeStr, isAmm, false, false);
	}
	/**
	 * Looks up a unique item by its code; timing is logged when extra scan logging is enabled.
	 * @param idCodeStr
	 * @param isAmm
	 * @param internalBU
	 * @param loadAll
	 * @throws ServerArchipelException
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU, boolean loadAll) throws ServerArchipelException {

        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // must not be shared between threads. The pattern uses "hh", a 1 to 12 hour field with no
        // AM/PM marker, so 14:05:09 and 02:05:09 both print as 02:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        // The extra-logging flag is read here and again after the lookup. If it changes in
        // between, only one of the BEFORE/AFTER lines is written, so log readers must not expect
        // them to come in pairs.
        if (AppServer.getInstance().isScansExtraloggingEnabled()) {
            ExceptionHandlerServer.addToLog("=====================================================================");
            // java.sql.Date is formatted from the full millisecond value, so the hour, minute and
            // second are printed even though the type is a date.
            ExceptionHandlerServer.addToLog(" BEFORE getUniqueItem: " + idCodeStr + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
        }


        // Both log lines bracket only this call, so the gap between their timestamps is the lookup
        // time at one-second resolution.
        PersistentObject po = scanService.getUniqueItem(idCodeStr, isAmm, internalBU, loadAll, true);

        if (AppServer.getInstance().isScansExtraloggingEnabled()) {
            ExceptionHandlerServer.addToLog(" AFTER getUniqueItem: " + idCodeStr + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
            ExceptionHandlerServer.addToLog("=====================================================================");
        }

        // The logging has no effect on the result. The object from the scan service is returned as
        // is.
        return po;
	}
	
	/**
	 * the standard stockroom locations of a specific item if it has one or more  
	 * @param itemId
	 * @throws ServerArchipelException
	 */
	public ArrayList<StockRoomLocation> getStandardStockroomLocations( long itemId, long managingBU, long targetStockroom )throws ServerArchipelException{
		ArrayList<StockRoomLocation> standardLocations = null;
		// The item is fetched by ID first because the stockroom location lookup takes the item
		// object rather than its ID.
		UniqueItem ui = scanService.getUniqueItem(itemId);
		// The managing business unit and target stockroom are forwarded unchanged. The method
		// returns whatever list the lookup yields.
		standardLocations = pdUniqueItem.getStandardStockroomLocations( ui, managingBU, targetStockroom );
		return standardLocations;
	}

}
