package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.billing.BillingService;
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
import obvatia.dal.garment.IPDRagReasonDialogs;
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
import obvatia.dal.scan.IPDUniqueItemImage;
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
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteBox;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.Transaction;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ABSUtil;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.LabelLayout;
import obvatia.cache.CacheManager;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.scan.DTOUniqueItemInfoForScansAndCounts;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ResourceBusyException;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.Supplier;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.FinishingMethod;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.PlantDepartment;
import obvatia.util.ABSFolders;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.product.SortingColor;
import obvatia.bl.product.TreatmentType;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import javax.swing.JOptionPane;
import obvatia.cache.UniqueItemScanInfoMultiReadCache;
import obvatia.dto.multiread.MultiReadDTO;
import java.util.stream.Collectors;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.dto.DTONumber;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ShipmentProcedures;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.delivery.Container;
import obvatia.dto.customer.DTOCustomerForRagReason;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.Session;
import obvatia.mail.MailSender;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.Format;
import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.bl.uhf.UhfService;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.dto.scan.DTOItemDetailsRouteReturns;

/**
 * The class-based scoped proxy means callers hold a generated subclass of ScanMgr rather than the
 * interface alone. Methods that must pass through the proxy therefore have to stay overridable, so
 * they must not be made final.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
	private transient BillingService billingService;
	private transient ContractService contractService;
	private transient CustomerService customerService;
	private transient DeliveryService deliveryService;
	private transient ScanService scanService;
	private transient UhfService uhfService;
	private transient StockCountingService stockCountingService;
	private transient StockRoomService stockRoomService;
	/**
	 * These data-access fields are transient, so they are left out when the manager is serialized.
	 * After deserialization they are null unless they are set again.
	 */
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private transient IPDRaggedItem pdRaggedItem;
	private transient IPDRagReasonDialogs pdRagReasonDialogs;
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
	private transient IPDUniqueItemImage pdUniqueItemImage;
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
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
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


	public UniqueItem getUniqueItemForReceivePushOrder(String IDCode, long managingBU, long targetStockroom,
			long workOrderID, boolean overflow) throws ServerArchipelException {
		long itemID = -1;
		// With the setting on, the ID code is looked up once for the current business unit and the
		// push order is checked before loading; otherwise the managing business unit is searched
		// separately.
		if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, false, false, true, true, getSession().getCurrentBusinessUnit().getID(),
					false, true);
			if (itemID > 0) {
				WorkOrder wo = scanService.checkPushOrder(itemID, workOrderID);
				UniqueItem ui = scanService.getUniqueItem(itemID);
				if (ui != null) {
					// Push order receive info is loaded into the item before the delivery work
					// order is attached to it.
					pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, false);
					ui.setStockDeliveryWorkOrder(wo);
				}
				return (ui);
			}
		} else {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, getSession().getCurrentBusinessUnit().getID(),
					false, false);
			long anotherItemID = -1;
			// A second lookup in the managing business unit runs only when it is set and differs
			// from the current one, so the same ID code can be found in both.
			if (managingBU > 0 && managingBU != getSession().getCurrentBusinessUnit().getID()) {
				anotherItemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, managingBU, false, false);
			}
			if (itemID > 0) {

				// The same ID code existing in both the current and the managing business unit is
				// rejected with the managing unit's description in the message; if that unit
				// cannot be loaded, processing goes on.
				if (managingBU > 0 && managingBU != getSession().getCurrentBusinessUnit().getID() && anotherItemID > 0) {
					BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(managingBU);
					if (bu != null) {
						String msg = getResourceBundle().getString("msgDuplicateIDPushOrder1") + " " + bu.getDescription() + ". "
								+ getResourceBundle().getString("msgDuplicateIDPushOrder2");
						throw new ServerArchipelException(msg, msg);
					}
				}
				// the pushorder is not related to a work order
				// try to check if there are items with the same idcode, ready
				// to push in the stockroom
				if (managingBU < 0) {
					long uniqueItemID = -1;
					try {
						uniqueItemID = pdUniqueItem.getUniqueItemForReceivePushOrder(IDCode, targetStockroom);
					} catch (SQLException e) {
						ExceptionHandlerServer.handle(e);
					}

					try {
						if (uniqueItemID > -1) {
							WorkOrder wo = scanService.checkPushOrder(uniqueItemID, workOrderID);
							UniqueItem ui = scanService.getUniqueItem(uniqueItemID);
							if (ui != null) {
								pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, null);
								ui.setStockDeliveryWorkOrder(wo);
							}
							return (ui);
						}
					} catch (Exception e) {
						// item not present
						ExceptionHandlerServer.handle(e);
					}
				}
			} else {
				// An item found only in the managing business unit is taken from there; the push
				// order is checked only when a work order is given.
				if (anotherItemID > 0) {
					if (workOrderID > 0) {
						scanService.checkPushOrder(anotherItemID, workOrderID);
					}
					UniqueItem ui = scanService.getUniqueItem(anotherItemID);
					if (ui != null) {
						pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, null);
					}
					return (ui);
				}
				// the pushorder is not related to a work order
				// try to check if there are items with the same idcode, ready
				// to push in the stockroom
				long uniqueItemID = -1;
				try {
					uniqueItemID = pdUniqueItem.getUniqueItemForReceivePushOrderAccepted(IDCode, targetStockroom);
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(e);
				}
				// The accepted lookup returns -1 when no matching item waits for this stockroom;
				// any SQL error is handled and leaves it at -1.
				if (uniqueItemID > -1) {
					UniqueItem ui = scanService.getUniqueItem(uniqueItemID);
					if (ui != null) {
						pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, null);
					}
					return (ui);
				}
			}
		}
		// Every path that finds no usable item ends here with the "ID code not found" message.
		throw new ServerArchipelException(getResourceBundle().getString("msgIDCodeNotFound"),
				getResourceBundle().getString("msgIDCodeNotFound"));
	}

	/**
	 * Returns null when the ID code is not a ragged item; otherwise the item is loaded with its
	 * extra info.
	 */
	public PersistentObject getRagItem(String idCodeStr) throws ServerArchipelException {
		long itemID = -1;
		PersistentObject raggedItem = null;
		itemID = pdRaggedItem.getUniqueItemID(idCodeStr);
		if (itemID != -1)// is it a ragItem?
		{
			raggedItem = new RaggedItem(itemID);
			pdRaggedItem.load((RaggedItem) raggedItem);// extra info needed
		}
		return raggedItem;
	}

	/**
	 * Only ScanException is passed to the caller as is, so the client can show the localized
	 * rejection text.
	 */
	@AbsTransactional(throwToCaller = { ScanException.class })
	public PersistentObject getUniqueItemForMoveStockWithinStockRoom(String idCodeStr, long fromStockRoomID,
			long fromStockRoomLocationID, String fromStockRoomLocationRowCode, String fromStockRoomLocationLocationCode,
			long toStockRoomID, long toStockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode,
			String maxSizeCode, int stockGradeType, boolean stockCustomerRelated, boolean stockCustomerOwned,
			long stockRelatedCustomerID, boolean overflowLocation, boolean changeGrade, QualityGrade qualityGrade)
			throws ServerArchipelException, ScanException {
		long itemID = -1;
		UniqueItem uniqueItem = null;
		// Messages come from the form's bundle in the session language, with the server's default
		// country.
		ABSResourceBundle res5 = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res",
				new Locale(getSession().getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		itemID = pdUniqueItem.getUniqueItemID(idCodeStr, false, false, true, true);
		if (itemID != -1)// is it a UniqueItem?
		{
			uniqueItem = pdUniqueItem.getInfoForMoveStockWithinStockRoom(itemID, fromStockRoomID);
		}
		if (uniqueItem == null) {
			throw new ScanException(res5.getString("ID_Code") + " " + idCodeStr + " " + res5.getString("msghas_not_been_found_"));
		}
		// The target stockroom must be serviced by the item's business unit; the other overload
		// checks the source stockroom instead.
		if (!pdStockRoom.isBUServicingStockroom(toStockRoomID, uniqueItem.getBusinessUnit().getID())) {
			throw new ScanException(res5.getString("msgWrongBU") + " " + res5.getString("msgNotAccepted"));
		}
		// product/size relation
		if (uniqueItem.getStatus().getStatusType().equals("UI") && uniqueItem.getStatus().getCode().equals("10")) {
			// Product and size ranges apply only when both bounds are given; the bounds are
			// compared as strings, so "10" sorts before "9".
			if (minProductCode != null && maxProductCode != null
					&& (uniqueItem.getProduct().getCode().compareTo(minProductCode) < 0 || uniqueItem.getProduct().getCode()
							.compareTo(maxProductCode) > 0)) {
				throw new ScanException(res5.getString("msgWrongProduct") + " " + res5.getString("msgNotAccepted"));
			}
			if (minSizeCode != null && maxSizeCode != null
					&& (uniqueItem.getSizeDefinition().getCode().compareTo(minSizeCode) < 0 || uniqueItem.getSizeDefinition().getCode()
							.compareTo(maxSizeCode) > 0)) {
				throw new ScanException(res5.getString("msgWrongSize") + " " + res5.getString("msgNotAccepted"));
			}
			// stockGradeType 1 accepts only new garments; 2 rejects new garments and, with 3,
			// rejects defect items; 4 accepts only defect items.
			if (stockGradeType == 1 && !uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
				throw new ScanException(res5.getString("msgNotNewUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockGradeType == 2 && uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
				throw new ScanException(res5.getString("msgNewUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			// defect items are not accepted for grade types 2 and 3
			if (((stockGradeType == 2) || (stockGradeType == 3))
					&& (!uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment() && uniqueItem.getUniqueItemFixedInfo()
							.getQualityGrade().isDefectItem())) {
				throw new ScanException(res5.getString("msgDefectUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockGradeType == 4 && !uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isDefectItem()) {
				throw new ScanException(res5.getString("msgNotDefectUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			// related to customer
			if (!stockCustomerRelated && (uniqueItem.isCustomerOwned() || uniqueItem.getRelatedCustomer() != null)) {
				throw new ScanException(res5.getString("msgRelatedToCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockCustomerRelated && uniqueItem.getRelatedCustomer() == null) {
				throw new ScanException(res5.getString("msgNotRelatedToCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			// A related customer ID of 0 or less accepts any related customer.
			if (stockCustomerRelated && stockRelatedCustomerID > 0 && uniqueItem.getRelatedCustomer() != null
					&& uniqueItem.getRelatedCustomer().getID() != stockRelatedCustomerID) {
				throw new ScanException(res5.getString("msgRelatedToAnotherCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockCustomerOwned && !uniqueItem.isCustomerOwned()) {
				throw new ScanException(res5.getString("msgNotOwnedByCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			if (!stockCustomerOwned && uniqueItem.isCustomerOwned()) {
				throw new ScanException(res5.getString("msgOwnedByCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			// Overflow locations skip the standard location check; the new quality grade is passed
			// only when the grade is being changed.
			if (!overflowLocation) {
				boolean b = pdStandardLocationPerProduct.isLocationDefinedAsStandardAndActive(toStockRoomLocationID,
						stockCustomerRelated, stockRelatedCustomerID, stockCustomerOwned, false, uniqueItem, (changeGrade && qualityGrade != null ? qualityGrade : null));
				if (!b) {
					throw new ScanException(res5.getString("msgWrongLocation") + " " + res5.getString("msgNotAccepted"));
				}
			}

			// An item with no stock room location passes both the stockroom and the location
			// checks.
			if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
					&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID() != fromStockRoomID) {
				throw new ScanException(res5.getString("msgWrongStockRoom") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
					&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID() != fromStockRoomLocationID) {
				throw new ScanException( res5.getString("msgDifferentUILocation") + "<"
						+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() + "> " + ", " + "<"
						+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode() + ">" + ", "
						+ res5.getString("msgDifferentUILocation2") + "<" + fromStockRoomLocationRowCode + "> " + ", "
						+ "<" + fromStockRoomLocationLocationCode + ">" + " " + res5.getString("msgNotAccepted"));

			}
		} else {
			throw new ScanException(res5.getString("msgWrongStock") + " " + res5.getString("msgNotAccepted"));
		}
		return uniqueItem;
	}

	/**
	 * Variant for moves out of a source stockroom, which can also check against a check-in stock
	 * reservation.
	 */
	@AbsTransactional(throwToCaller = { ScanException.class })
	public PersistentObject getUniqueItemForMoveStockWithinStockRoom(String idCodeStr, long fromStockRoomID,
			long fromStockRoomLocationID, String fromStockRoomLocationRowCode, String fromStockRoomLocationLocationCode,
			boolean calledFromCheckInMonitor, StockReservationPerGrade srg) throws ServerArchipelException, ScanException {
		long itemID = -1;
		UniqueItem uniqueItem = null;
		ABSResourceBundle res5 = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res",
				new Locale(getSession().getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		itemID = pdUniqueItem.getUniqueItemID(idCodeStr, false, false, true, true);
		if (itemID != -1)// is it a UniqueItem?
		{
			uniqueItem = pdUniqueItem.getInfoForMoveStockWithinStockRoom(itemID, fromStockRoomID);
		}
		if (uniqueItem == null) {
			throw new ScanException(res5.getString("ID_Code") + " " + idCodeStr + " " + res5.getString("msghas_not_been_found_"));
		}
		if (!pdStockRoom.isBUServicingStockroom(fromStockRoomID, uniqueItem.getBusinessUnit().getID())) {
			throw new ScanException(res5.getString("msgWrongBU") + " " + res5.getString("msgNotAccepted"));
		}
		// Unlike the other overload, the status check comes before the location checks, so a wrong
		// status is reported first.
		if (!uniqueItem.getStatus().getStatusType().equals("UI") || !uniqueItem.getStatus().getCode().equals("10")) {
			throw new ScanException(res5.getString("msgWrongStock") + " " + res5.getString("msgNotAccepted"));
		}
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
				&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID() != fromStockRoomID) {
			throw new ScanException(res5.getString("msgWrongStockRoom") + " " + res5.getString("msgNotAccepted"));
		}
		// In check-in mode srg must be given; the product, size and quality grade must match the
		// reservation, and the location type must be 13.
		if (calledFromCheckInMonitor) {
			if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
					&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationType().getID() != 13) {
				throw new ScanException(res5.getString("msgNotCheckInLocation") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getProduct().getID() != srg.getStockDefinitionPerItem().getProduct().getID()) {
				throw new ScanException(res5.getString("msgCheckInProduct") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getSizeDefinition().getID() != srg.getStockDefinitionPerItem().getSizeDefinition().getID()) {
				throw new ScanException(res5.getString("msgCheckInProductSize") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID() != srg.getQualityGrade().getID()) {
				throw new ScanException(res5.getString("msgCheckInQualityGrade") + " " + res5.getString("msgNotAccepted"));
			}
		}
		// An item whose last delivery note number is 0 or less is rejected as having no default
		// location.
		if (uniqueItem.getLastDeliveryNoteNumber() <= 0) {
			throw new ScanException(res5.getString("ID_Code") + " " + idCodeStr + " " + res5.getString("msgNotHaveDefaultLocation"));
		}
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
				&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID() != fromStockRoomLocationID) {
			throw new ScanException( res5.getString("msgDifferentUILocation") + "<"
					+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() + "> " + ", " + "<"
					+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode() + ">" + ", "
					+ res5.getString("msgDifferentUILocation2") + "<" + fromStockRoomLocationRowCode + "> " + ", "
					+ "<" + fromStockRoomLocationLocationCode + ">" + " " + res5.getString("msgNotAccepted"));
		}
		return uniqueItem;
	}

	/**
	 * Commits when done; the unique item is updated only if bUpdateUI is set, but open work order
	 * lines are updated whenever the finishing method changes.
	 */
	@AbsTransactional(doCommit = true)
	public void updateFinishingMethodForWearerInv(long wearerEmpl_id, long wearerInv_id, long product_id, long size_id,
			long newsize_id, long finishingMethod_id, long newFinishingMethod_id, long flagID, long reasoncode_id,
			boolean bUpdateUI) throws ServerArchipelException {
		if (bUpdateUI)
			pdUniqueItem.updateFinishingMethodForWearerInv(wearerEmpl_id, wearerInv_id, product_id, size_id, newsize_id,
					newFinishingMethod_id, flagID, reasoncode_id);
		if (newFinishingMethod_id != finishingMethod_id) {
			// The lines are selected by the old finishing method, so the lookup has to use
			// finishingMethod_id, not the new value.
			ArrayList workorderlines = pdWearerInventory.getAllNotCompletedWorkOrderLinesForWearerInventory(wearerEmpl_id, product_id,
					size_id, finishingMethod_id);
			if (workorderlines.size() > 0) {
				Iterator it = workorderlines.iterator();
				while (it.hasNext()) {
					// Each entry is a work order line ID stored as a Long.
					long id = ((Long) (it.next())).longValue();
					this.pdWorkOrderLine.updateColumn("WORKORDERLINE", "FINISHINGMETHOD_ID", id, Long.valueOf(newFinishingMethod_id),
							2);
				}
			}
		}
	}

	public long getUniqueItemID(String idCodeStr) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemID(idCodeStr);
	}

	public long getUniqueItemID(String idCodeStr, boolean checkOnBU) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemID(idCodeStr, checkOnBU);
	}

	public ArrayList getScans(SelectionCriteria sc) throws ServerArchipelException {
		return pdScan.getCollection(sc);
	}

	/**
	 * Commits when done; the work itself is done by the MakeUniqueProcedure bean.
	 */
	@AbsTransactional(doCommit = true)
	public PersistentObject makeUnique(CallbackObject pl, Customer customer, String idCode, boolean customerOwned,
			boolean customerRelated, NonUniqueItem nonuniqueitem, String sequence) throws ServerArchipelException {
		return Main.getBean(MakeUniqueProcedure.class).makeUnique(pl, customer, idCode, customerOwned, customerRelated, nonuniqueitem,
				sequence);
	}

	/**
	 * justActive chooses whether inactive flags are left out or included.
	 */
	public ArrayList getAllUniqueItemFlags(long uniqueItemID, /** specifies if it will include inactive flags too or not Active->excluded, inactive->included**/
			boolean justActive) throws ServerArchipelException {
		return pdUniqueItemFlag.loadAll(uniqueItemID, justActive);

	}

	@AbsTransactional(doCommit = true)
	public void storeAllUniqueItemFlags(long uniqueItemID, ArrayList flags, boolean removeWorkOrder, boolean clearDeliveryDate) throws ServerArchipelException {
		boolean shouldDeleteReplacementAutomaticFlag = false;
		if (removeWorkOrder) {
			// The plant ID falls back to -1 when there is no session, no current business unit or
			// no plant, so the lookup still runs outside a normal user session.
			Flag autoReplacementFlag = AppServer.getInstance().getAutoFlag(4,
					getSession() != null && getSession().getCurrentBusinessUnit() != null
							&& getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit()
							.getPlant().getID() : -1);
			Iterator it = flags.iterator();
			UniqueItemFlag crtFlag = null;
			while (it.hasNext()) {
				crtFlag = (UniqueItemFlag) it.next();
				// Only a flag whose DB flag is 'D' and which equals the automatic flag counts;
				// other flags in the list never trigger the work order removal.
				if (crtFlag.getDbFlag() == 'D' && crtFlag.equals(autoReplacementFlag)) {
					shouldDeleteReplacementAutomaticFlag = true;
				}
			}
		}
		pdUniqueItemFlag.storeAll(uniqueItemID, flags);
		// The work order behind the item is cancelled only when the caller asked to remove it and
		// the saved list marked the automatic replacement flag with 'D'; the flags are stored
		// first, so the flag deletion is persisted even when no replacement work order line is
		// found.
		if (removeWorkOrder && shouldDeleteReplacementAutomaticFlag) {
			long workOrderLineID = pdUniqueItem.clearReplacementWorkOrder(uniqueItemID);
			// -1 means the item had no replacement work order line to clear, so no work order
			// status is touched.
			if (workOrderLineID != -1) {
				// The work order ID is read from the work order line row, so the whole work order
				// is set to cancelled, not just the line.
				long workOrderID = HelperService.getIDByCode("WORKORDERLINE", "WORKORDERLINE_ID", "WORKORDER_ID", Long.valueOf(workOrderLineID));
				pdWorkOrder.updateWorkOrderStatusToCancel(workOrderID);
			}
		}
		if (clearDeliveryDate)
			pdUniqueItem.clearPlannedDeliveryDate(uniqueItemID);
	}


	/**
	 * Adds the given flags to every unique item in the list, leaving out flags an item already
	 * carries. An empty item list stores nothing.
	 */
	@AbsTransactional(doCommit = true)
	public void storeFlagsOfAllUniqueItem(ArrayList uniqueItems, ArrayList flags) throws ServerArchipelException {
		Iterator it = uniqueItems.iterator();
		while (it.hasNext()) {
			UniqueItemNonPool ui = (UniqueItemNonPool) it.next();
			ArrayList uifList = ui.getAllUniqueItemFlags();
			// Works on a fresh copy for each item, so removing flags the item already holds never
			// changes the caller's list or what the next item sees.
			ArrayList flagCopy = new ArrayList(flags.size());
			flagCopy.addAll(flags);
			Iterator itUIFlags = uifList.iterator();
			while (itUIFlags.hasNext()) {
				UniqueItemFlag uif = (UniqueItemFlag) itUIFlags.next();
				Iterator itFlags = flagCopy.iterator();
				while (itFlags.hasNext()) {
					UniqueItemFlag uif1 = (UniqueItemFlag) itFlags.next();
					// Compares IDs with ==, so the match is on the getID() value of each flag.
					if (uif.getID() == uif1.getID()) {
						itFlags.remove();
					}
				}
			}
			if (flagCopy == null || flagCopy.size() < 1)
				continue;
			// Stores only the flags this item does not have yet. An item that already has every
			// flag is skipped.
			pdUniqueItemFlag.storeAll(ui.getID(), flagCopy);
		}
	}

	public boolean existsUniqueItem(long businessUnitID, String IDCode, boolean checkRag) throws ServerArchipelException {
		try {
			// in the business unit given (-1: any); an ID code of no item gives none
			return pdUniqueItem.getUniqueItemByIDCode(businessUnitID, IDCode, checkRag, AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) != null;
		} catch (NoDataFoundException ex) {
			// A NoDataFoundException means the item does not exist. Any other exception still goes
			// to the caller.
			return false;
		}
	}

	public void setIsInscanDate(boolean isInscanDate) throws ServerArchipelException {
		getScanProcedures().setIsInscanDate(isInscanDate);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long inscanlDate) throws ServerArchipelException, ScanException {
		// -1 stands for no pool distribution point, no clean room batch, no pick list and no
		// delivery load.
		return getUniqueItemInfoForScan(-1, -1, IDCode, scanType, inscanlDate, -1, -1);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScan(long dpForPool, long cleanRoomBatchId, String IDCode, int scanType, long scanDate, long pickListID, long deliveryLoadID) throws ServerArchipelException, ScanException {
		// The scan date arrives as a long and is turned into a SQL Date before it is handed to the
		// procedures.
		Date scanDate1 = ABSUtil.fromLongToDate(scanDate);
		ScanProcedures sp = getScanProcedures();
		// Scan type 1 sets the inscan date and 54 sets the lot delivery date. Any other type
		// leaves both dates at their current values.
		if (scanType == 1) {
			sp.setInscanDate(scanDate1);
		} else if (scanType == 54) {
			sp.setLotDeliveryDate(scanDate1);
		}
		try {
			return sp.getUniqueItemInfoForScan(IDCode, scanType, pickListID, -1, null, false, dpForPool, cleanRoomBatchId, deliveryLoadID);
		} finally {
			// reset the procedure dates to the current date
			sp.setInscanDate(new Date(System.currentTimeMillis()));
			sp.setLotDeliveryDate(new Date(System.currentTimeMillis()));
		}
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemInfoForScan(IDCode, scanType);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItem getUniqueItemForScan(String IDCode, int scanType) throws ServerArchipelException, ScanException {
		return getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scanType) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemForScan(IDCode, businessUnitID, scanType);
	}

	/**
	 * Updates the given UniqueItem and their StockInfo.
	 * 
	 * @param uniqueItem the UniqueItem to update
	 */
	@AbsTransactional(doCommit = true)
	public void updateUniqueItemAndStockInfo(UniqueItem uniqueItem) throws ServerArchipelException {
		scanService.updateUniqueItemAndStockInfo(uniqueItem);
	}

	public ArrayList getAllRepairHistoriesForTsServiceRegistration(long customerId, long distributionPointId, long dateL, long uniqueItemId) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(dateL);
		return pdRepairHistory.getAllRepairHistoriesForTsServiceRegistration(customerId, distributionPointId, date, uniqueItemId);
	}

	@AbsTransactional(doCommit = true)
	public void updateRepairHistoriesForTsServiceRegistration(ArrayList repairHistories) throws ServerArchipelException {
		// A null or empty list is a no-op.
		if (repairHistories == null || repairHistories.size() == 0)
			return;
		Iterator it = repairHistories.iterator();
		RepairHistory rh = null;
		while (it.hasNext()) {
			rh = (RepairHistory) it.next();
			// The DB flag decides the action: 'I' creates a row and writes the new ID back to the
			// object, 'U' stores it, and any other flag is ignored.
			switch (rh.getDbFlag()) {
			case 'I': {
				rh.setID(pdRepairHistory.create(rh));
				break;
			}
			case 'U':
				pdRepairHistory.store(rh);
				break;
			default:
				break;
			}

		}
	}

	public ArrayList calculateResidualValueActualWeeksInUse(ResidualValueScheme rvs, UniqueItem ui, double replacementPrice, ResidualValueHistory rvh, boolean loadResidualValueHistory) throws ServerArchipelException {
		return getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, ui, replacementPrice, rvh, loadResidualValueHistory);
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public ArrayList processScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber, long inscanlDate, long qualityTestType_ID, long pickListID, long outscanDate, long outgoingRouteID, long outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, String container, double productWeight, long sterilizationDate, long dpForPool, long deliveryLoadID) throws ServerArchipelException, ScanException {
		return scanService.processScanWithinTrans(uiID, scanFlags, scantype, accept, cleanroomBatchNumber, inscanlDate, qualityTestType_ID, pickListID, outscanDate, outgoingRouteID, outgoingRouteDate, outgoingStopId, cleanroomBatch, container, productWeight, sterilizationDate, dpForPool, deliveryLoadID);
	}

	public UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo uisi) throws ServerArchipelException {
		return pdUniqueItem.getRouteInfo(uisi);
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public int processRepairScan(long uiID, ArrayList scanFlags, ArrayList repairs, boolean accept, int scanType) throws ServerArchipelException, ScanException {
		int ret = 0;
		UniqueItem ui = scanService.getUniqueItem(uiID);
		// The outscan sort batch is undone before the repair scan is processed, and its result is
		// what this method returns. The fourth argument is 3 when the no-delivery-reasons module
		// is active and 0 otherwise.
		ret = getScanProcedures().undoOutscanSortBatch(ui.getPrimaryID(), null, false, scanService.hasModuleNoDeliveryReasons() ? 3 : 0, false, scanType);
		getScanProcedures().processRepairScan(uiID, scanFlags, repairs, accept, false, true);
		return ret;
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public long processGarmentScanForCRBL(CleanRoomBoxLocation crbl, long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID) throws ServerArchipelException, ScanException {

		long pnlID = -1;

		UniqueItemPool uip = new UniqueItemPool(uiID);
		pdUniqueItem.load(uip);

		HashMap<Long, ArrayList<PrintQueue>> hm = getScanProcedures().processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2L, true, null, null, null, null, pnID);

		// Keeps only the key of the last entry the iteration returns. With several entries the
		// earlier keys are dropped, and with an empty map the method returns -1.
		Iterator iter = hm.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Long, ArrayList> entry = (Map.Entry<Long, ArrayList>) iter.next();
			pnlID = entry.getKey();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, uip.getID(), 9);
		sc.addCondition("PACKINGNOTE_ID", 1, pnID, 9);
		sc.addCondition("PRODUCT_LINK_ID", 1, uip.getProduct().getID(), 9);
		ArrayList delScans = pdDeliveryScan.getCollection(sc);
		// Only the first matching delivery scan gets the container ID as its batch number. When
		// there is no match, nothing is stored.
		if (delScans != null && delScans.size() > 0) {
			DeliveryScan ds = (DeliveryScan) delScans.get(0);
			ds.setBatchNumber(String.valueOf(crbl.getContainer().getID()));
			pdDeliveryScan.store(ds);
		}
		// The container row is created at most once per packing note and container pair. Weights
		// start at zero and all three timestamps are set to now.
		if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pnID, crbl.getContainer().getID())) {
			PackingNoteContainer pnc = new PackingNoteContainer();
			pnc.setPackingNoteID(pnID);
			pnc.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(pnID));
			pnc.setContainer(crbl.getContainer());
			pnc.setTareWeight(0.0);
			pnc.setGrossWeight(0.0);
			pnc.setSoilPortion(0.0);
			pnc.setWeightDecimals(0);
			pnc.setWeighingTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setDeliveryScanTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setWeightOverride(null);
			pdPackingNoteContainer.create(pnc);
		}

		if (!pdPackingNoteBox.existsPackingNoteBoxForContainer(pnID, crbl.getContainer().getID())) {
			PackingNoteBox pnb = new PackingNoteBox();
			pnb.setPackingNote(new PackingNote(pnID));
			// Unlike the pack variant, the box number here is the next free number on the packing
			// note, and the box is not linked to the container.
			pnb.setBoxNumber(pdPackingNoteBox.getNextAvailableBoxNrForPackingNote(pnID));
			pdPackingNoteBox.create(pnb);
			// Commits the new box right away, before the box quantity update below, which looks
			// the box up by packing note and container.
			Transaction.commit();
		}

		pdPackingNoteBoxQuantity.updateBoxQuantityForPNLAndPNB(pnID, uip.getProduct().getID(), uip.getSizeDefinition().getID(), crbl.getContainer().getID(), false);

		// The box location is filled only on the first garment, when it has no product yet. It is
		// updated if it already has an ID and created otherwise.
		if (crbl.getProduct() == null) {
			crbl.setProduct(uip.getProduct());
			crbl.setPackingNote(new PackingNote(pnID));
			if (crbl.getID() > 0)
				pdCleanRoomBoxLocation.store(crbl);
			else
				pdCleanRoomBoxLocation.create(crbl);
		}
		return pnlID;
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public long processOutScanOnDeliveryNoteForCRBLORPack(CleanRoomBoxLocation crbl, long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID) throws ServerArchipelException, ScanException {

		long pnlID = -1;

		UniqueItemPool uip = new UniqueItemPool(uiID);
		pdUniqueItem.load(uip);

		HashMap<Long, ArrayList<PrintQueue>> hm = getScanProcedures().processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, pnID);

		Iterator iter = hm.entrySet().iterator();

		// Same rule as the CRBL garment scan: the last key iterated wins, and the result is -1
		// when the map is empty.
		while (iter.hasNext()) {
			Map.Entry<Long, ArrayList> entry = (Map.Entry<Long, ArrayList>) iter.next();
			pnlID = entry.getKey();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, uip.getID(), 9);
		sc.addCondition("PACKINGNOTE_ID", 1, pnID, 9);
		sc.addCondition("PRODUCT_LINK_ID", 1, uip.getProduct().getID(), 9);
		ArrayList delScans = pdDeliveryScan.getCollection(sc);
		if (delScans != null && delScans.size() > 0) {
			DeliveryScan ds = (DeliveryScan) delScans.get(0);
			ds.setBatchNumber(String.valueOf(crbl.getContainer().getID()));
			pdDeliveryScan.store(ds);
		}
		if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pnID, crbl.getContainer().getID())) {
			PackingNoteContainer pnc = new PackingNoteContainer();
			pnc.setPackingNoteID(pnID);
			pnc.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(pnID));
			pnc.setContainer(crbl.getContainer());
			pnc.setTareWeight(0.0);
			pnc.setGrossWeight(0.0);
			pnc.setSoilPortion(0.0);
			pnc.setWeightDecimals(0);
			pnc.setWeighingTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setDeliveryScanTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setWeightOverride(null);
			pdPackingNoteContainer.create(pnc);
		}

		if (!pdPackingNoteBox.existsPackingNoteBoxForContainer(pnID, crbl.getContainer().getID())) {
			PackingNoteBox pnb = new PackingNoteBox();
			pnb.setPackingNote(new PackingNote(pnID));
			// The box number is the container's primary ID parsed as an int. A primary ID that is
			// not numeric throws NumberFormatException before the box is created.
			pnb.setBoxNumber(Integer.parseInt(crbl.getContainer().getPrimaryID()));
			pnb.setContainer(crbl.getContainer());
			pdPackingNoteBox.create(pnb);
			// Commits the new box before the quantity update below, as in the CRBL garment scan.
			Transaction.commit();
		}

		pdPackingNoteBoxQuantity.updateBoxQuantityForPNLAndPNB(pnID, uip.getProduct().getID(), uip.getSizeDefinition().getID(), crbl.getContainer().getID(), false);
		return pnlID;
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID, boolean setPutUpType) throws ServerArchipelException, ScanException {
		// Passes 2L, true and four nulls to the procedures, the same fixed values the CRBL garment
		// scan uses.
		return getScanProcedures().processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2L, true, null, null, null, null, pnID, setPutUpType);
	}

	public ArrayList getShowFlagsPerDialog(int scanType) throws ServerArchipelException {
		return getScanProcedures().getShowFlagsPerDialog(scanType);
	}

	public ArrayList getFlagSoundsForDialog(int scantype) throws ServerArchipelException {
		return getScanProcedures().getFlagSoundsForDialog(scantype);
	}

	public boolean isSecondaryIdCodeConfigured(int packageType, SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueIdConfiguration.isSecondaryIdCodeConfigured(packageType, sc);
	}


	 /**
	  * Replaces a unique item's primary or secondary ID code and records the change as a pair of
	  * web service transactions ("D" then "A") and a pair of scans (90 then 91), plus a pair of GD
	  * transactions when the item's wearer uses a garment dispenser. Returns the ID code actually
	  * applied, which is a freshly generated one when isGenerate is true.
	  */
	 @SuppressWarnings("null")
	@AbsTransactional(doCommit = true)
	   public String changeIDCode(UniqueItem uniqueItem, String newIDCode, boolean isPrimary, boolean isGenerate) throws ServerArchipelException {
		   boolean exportSecondary = false;
		   // If the setting cannot be read, the error is only logged and exportSecondary stays
		   // false, so only primary ID changes pass the GD export check below unless the interface
		   // type is 5 or 6.
		   try {exportSecondary = AppServer.getBooleanSettingValue("EXPORTSECONDARYIDCODE"); } catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, ""); } 
		   // Captured before anything is changed, because the item object still carries the old
		   // code until it is reassigned after the first scan.
		   String oldIDCode="";
		   if (isPrimary){
			   oldIDCode=uniqueItem.getPrimaryID();
		   }
		   else{
			   oldIDCode=uniqueItem.getSecondaryID();
		   }
		   // generate idcode if needed
		   String bucode=getSession().getCurrentBusinessUnit().getCode();
		   long buID=getSession().getCurrentBusinessUnit().getID();
		   // The item's own business unit takes precedence over the session's, but only when it
		   // has a code; otherwise both ID and code come from the session business unit, so the
		   // pair always belongs to one unit.
		   if (uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getCode() != null)
		   {
			   buID=uniqueItem.getBusinessUnit().getID();
			   bucode=uniqueItem.getBusinessUnit().getCode();
		   }
		   
		   if (isGenerate){
			   newIDCode = scanService.generateIdCodeBU(1, buID, bucode);
		   }
		   // create webservicetransaction
		   long oldWebServiceTransactionID=pdUniqueItem.createWebServiceTransaction(uniqueItem, "D", -1L);
	       
		   // update in uniqueItem table the idcode
		   pdUniqueItem.changeUniqueItemIDCode(uniqueItem.getID(), newIDCode, isPrimary);
		   // Stock transfer lines keyed by the old code are repointed to the new one in the same
		   // transaction.
		   pdStockTransferUniqueItem.updatePrimaryIDForStockTransferUniqueItem(uniqueItem.getID(), oldIDCode, newIDCode);

		   // create webservicetransaction
		   long newWebServiceTransactionID=pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1L);
		   
		   // make a scan of that action
		   Scan scan=uniqueItem.makeScan(getSession().toUserSession(), 90);
		   pdScan.create(scan);
		   pdWebServiceTransaction.updateScanID(oldWebServiceTransactionID, scan.getID());

		   // make another scan after assigning the new IDcode
		   if (isPrimary){
			   uniqueItem.setPrimaryID(newIDCode);
		   }
		   else{
			   uniqueItem.setSecondaryID(newIDCode);
		   }
		   Scan newScan=uniqueItem.makeScan(getSession().toUserSession(), 91);
		   // Stamped one second later so the scan with the new code sorts after the scan with the
		   // old code even when both are made in the same instant.
		   newScan.setScanTimestamp(new Timestamp(System.currentTimeMillis()+1000));
		   pdScan.create(newScan);
		   
		   pdWebServiceTransaction.updateScanID(newWebServiceTransactionID, newScan.getID());
		   
			if (pdUniqueItem.isUniqueItemConnectedToWearerWithGD(uniqueItem.getID())){
				
				int GDInterfaceType=pdCustomerGarmentDispenser.getCGDInterfaceType(uniqueItem.getCustomer().getID());
				
				/* code piece below to mark changeid for GD dispensers */
				   if ((exportSecondary && !isPrimary) || (!exportSecondary && isPrimary) || GDInterfaceType==5 || GDInterfaceType==6){
					   Status statusNewGD=null;
					   // On failure the status stays null and the GD transactions are created
					   // without a status.
					   try {statusNewGD = new Status (AppServer.getInstance().getStatusID("GD","10",getSession().getLocale()));} catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, ""); } 
					   // The cast means this branch expects a non-pool item. The wearer's object
					   // flag is the fallback value, and the stored DummyForPool column, compared
					   // with "Y", overrides it when the lookup succeeds.
					   boolean wearerDummyForPool = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().isDummyForPool();
					   try {
						 wearerDummyForPool = "Y".equals(HelperService.getObjectByCode("wearer", "DummyForPool", 1, new String[]{"wearer_id"}, new Object[]{((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getID()}));  
					   } catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, ""); }

					   GDTransaction gd = new GDTransaction();
					   gd.setBusinessUnit(getSession().getCurrentBusinessUnit());
					   gd.setCustomer(uniqueItem.getCustomer());
					   gd.setGdTransactionType(22);
					   gd.setCreationDate(new Timestamp(System.currentTimeMillis()));
					   gd.setStatus(statusNewGD);
					   gd.setGarmentDispenserCode(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser().getCode());
					   gd.setWearerNumber(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getWearerNumber());
					   // Type 22 carries the codes as they were before the change: the old code in
					   // the changed slot and the current value in the other.
					   gd.setPrimaryID(isPrimary ? oldIDCode:uniqueItem.getPrimaryID());
					   gd.setSecondaryID(isPrimary ? uniqueItem.getSecondaryID():oldIDCode);
					   gd.setLastIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
					   gd.setProductCode(uniqueItem.getProduct().getCode());
					   gd.setSizeCode(uniqueItem.getSizeDefinition().getLegacySizeCode()!=null ? uniqueItem.getSizeDefinition().getLegacySizeCode() : uniqueItem.getSizeDefinition().getCode());
					   gd.setGradeCode(uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getCode());
					   gd.setNumberOfWashings(uniqueItem.getWashesTotal());
					   gd.setCustomerOwned(uniqueItem.isCustomerOwned());
					   if (((UniqueItemNonPool)uniqueItem).getWearerInventory()!=null){
						   // Refreshes the wearer inventory before its personalized flag is read
						   // on the next line.
						   pdWearerInventory.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerInventory()); // GD: filling with current info
						   }
					   gd.setPersonalizedItem(((UniqueItemNonPool)uniqueItem).getWearerInventory().isPersonalizedGarment());
					   gd.setAdminNr(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getCustomerEmployeeNumber());
					   gd.setWearerName(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getFullName());
					   gd.setDummyForPool(wearerDummyForPool);
					   gd.setCustomerOwned(uniqueItem.isCustomerOwned());
					   pdGDTransaction.create(gd);
					   
					   // second transaction with the new ID codes
					   gd.setGdTransactionType(20);
					   gd.setPrimaryID(uniqueItem.getPrimaryID());
					   gd.setSecondaryID(uniqueItem.getSecondaryID());
					   gd.setDummyForPool(wearerDummyForPool);
					   gd.setCustomerOwned(uniqueItem.isCustomerOwned());
					   pdGDTransaction.create(gd);
				   }
			}
		   return newIDCode;
	   }

	/**
	 * To generate a new IDCode
	*/
	public String generateIdCode(int  packageType) throws ServerArchipelException {
       return scanService.generateIdCode(packageType); 
	}

	public ArrayList getAllNotProcessedDeliveryScansOld(int tableType, SelectionCriteria sc) throws ServerArchipelException {
            	return pdDeliveryScan.getAllNotProcessedDeliveryScansOld(tableType,sc); 
	}

	public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException {
        return scanService.getConfiguredLabelPrinter(labelLayoutID,workStationID);
    }

	public LabelLayout getConfiguredLabelLayout(long customerID, long wearerFunctionID, int labelType) throws ServerArchipelException
	  {
	    return pdUniqueItem.getConfiguredLabelLayout(customerID, wearerFunctionID, labelType);
	  }

	@AbsTransactional(doCommit = true)
	   public String addSecondaryID(UniqueItem uniqueItem, String newIDCode,boolean isGenerate) throws ServerArchipelException {  
		   newIDCode=generateSecondaryID(uniqueItem,newIDCode,isGenerate);
		   // update in uniqueItem table
		   pdUniqueItem.addSecondaryID(uniqueItem.getID(), newIDCode,uniqueItem.getPrimaryID());
		   return newIDCode;
	   }

	/**
	 * Returns newIDCode unchanged unless isGenerate is true. In that case it generates one code
	 * for the item's business unit, or for the session's unit when the item has no unit code.
	 */
	public String generateSecondaryID(UniqueItem uniqueItem, String newIDCode,boolean isGenerate) throws ServerArchipelException {
 
		   String bucode=getSession().getCurrentBusinessUnit().getCode();
		   long buID=getSession().getCurrentBusinessUnit().getID();
		   if (uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getCode() != null)
		   {
			   buID=uniqueItem.getBusinessUnit().getID();
			   bucode=uniqueItem.getBusinessUnit().getCode();
		   }
		   if (isGenerate){
			   	newIDCode = scanService.generateIdCodeBU(1, buID, bucode);
			   	return newIDCode;
		   }else{
		   		return newIDCode;
		   }
	   }

	   public ArrayList<AutomaticFlag> getAllAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException {
	      // A null criteria is replaced by an empty one, so every flag is returned.
	      if (sc == null) { sc = new SelectionCriteria();}
	      return pdAutomaticFlag.getCollection(sc); //AutomaticFlag loaded from DB
	   }

	   @AbsTransactional(doCommit = true)
	   public void updateAutomaticFlag(AutomaticFlag obj) throws ServerArchipelException {
		  pdAutomaticFlag.store(obj);
		  // pass the changed flag on to the application server
		  AutomaticFlag autoFlag=(AutomaticFlag)obj;
		  // The application server is updated after the store, so its copy follows the stored
		  // value.
		  AppServer.getInstance().updateAutoFlag((int)autoFlag.getID(),autoFlag.getFlag());
	   }

	   @AbsTransactional(doCommit = true)
	   public int validateAutomaticFlag(AutomaticFlag obj) throws ServerArchipelException {
		   try { 
                      // Any failure is logged and reported as -1 instead of being thrown.
                      return scanService.validateAutomaticFlag(obj); 
                  } catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, ""); return -1;}
	   }

	   public PersistentObject getAutomaticFlag(long id) throws ServerArchipelException {
	      AutomaticFlag obj = new AutomaticFlag();
	      obj.setID(id);
	      pdAutomaticFlag.load(obj);
	      return obj; //AutomaticFlag loaded from DB
	   }

	   public ArrayList getAllTransactionTypes(SelectionCriteria sc) throws ServerArchipelException{
	      return pdTransactionType.getCollection(sc);
	   }

	   @AbsTransactional(doCommit = true)
	   public void updateTransactionType(TransactionType obj) throws ServerArchipelException {
		  pdTransactionType.store(obj);
	   }

	   public PersistentObject getTransactionType(long id) throws ServerArchipelException {
	    	  TransactionType obj = new TransactionType();
	    	  obj.setID(id);
	    	  pdTransactionType.load(obj);
	    	  return obj;
	   }

	   public String getPrimaryOrSecondaryID(long id, boolean primary) throws ServerArchipelException {
		   return pdUniqueItem.getPrimaryOrSecondaryID(id, primary);
	   }

	   public ArrayList getAllRepairHistorys(SelectionCriteria sc) throws ServerArchipelException {
		   // Object caching is switched on for the current transaction before the collection is
		   // loaded.
		   Transaction.startCaching(CacheManager.OBJECTS);
		   return pdRepairHistory.getCollection(sc); // RepairHistory loaded from DB
	   }

	   public ArrayList getDetailsRepairHistory(SelectionCriteria sc) throws ServerArchipelException {
		   return pdRepairHistory.dynamicGetCollection(sc);
	   }

	   @AbsTransactional(doCommit = true)
	   public void updateRepairHistory(RepairHistory obj) throws ServerArchipelException {
		      pdRepairHistory.store(obj);
	   }

	   public ArrayList getRepairsForUniqueItem(long businessUnitID, long uniqueItemID, long lrepairDate)
	      throws ServerArchipelException
	   {
	      // The repair date arrives as a long and is converted to java.sql.Date before the query.
	      java.sql.Date repairDate = ABSUtil.fromLongToDate(lrepairDate);
	      return pdRepairHistory.getRepairsForUniqueItem(businessUnitID, uniqueItemID, repairDate);
	   }

	   public List<RepairType> getAllRepairTypesDefaultFor() throws ServerArchipelException {
		      return pdRepairType.getAllRepairTypesDefaultFor();
	   }

	   public ArrayList getAllAutoAddRepairTypes(long uniqueItemID) throws ServerArchipelException {
	      // When the session has no current business unit, -1 is passed as the business unit ID.
	      return pdRepairType.getAllAutoAddRepairTypes(uniqueItemID, getSession().getCurrentBusinessUnit()==null?-1:getSession().getCurrentBusinessUnit().getID());
	   }

	   public ArrayList<RepairType> getAllRepairTypesForRepairPointer() throws ServerArchipelException {
		   // Requires a current business unit in the session; unlike getAllAutoAddRepairTypes,
		   // there is no fallback here.
		   return pdRepairType.getCollectionForRepairPointer(getSession().getCurrentBusinessUnit().getID());
	   }


    /**
     * Get active Unique Item Info by the input id code
     *
     * @param IDCode                  input id code String
     * @return required Unique Item Info
     * @throws ScanException
     * @throws ServerArchipelException
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public PersistentObject getUniqueItemInforForScansAndCounts(
            String IDCode, long processingBusinessUnitId, long internalBusinessUnitId)
            throws ScanException, ServerArchipelException {
        DTOUniqueItemInfoForScansAndCounts dto = null;
        String msg = "";
        Plant plant = this.getSession().getCurrentBusinessUnit().getPlant();
        boolean isOverAllUniqueGarmentID = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        boolean hasInternalCalc = AppServer.getInstance().hasModule(plant.getCode(), "INTERNALCALC");
        // Without the INTERNALCALC module the internal business unit is passed as -1 so the item
        // lookup does not filter on it.
        long internalBUID = internalBusinessUnitId;
        if (!hasInternalCalc) {
            internalBUID = -1;
        }
        UniqueItem ui = null;
        try {
            boolean hasCentralStock = false;
            // A failure to read the CENTRALSTOCK module is only logged and treated as "no central
            // stock", so the scan still goes on with the narrower business unit check.
            try {
                hasCentralStock = AppServer.getInstance().hasModule(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
            } catch (Exception ex) {
                hasCentralStock = false;
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

            boolean checkForCurrentBU = true;
            // When garment ids are unique over all business units, or the plant has central stock,
            // the lookup is not limited to the current business unit, since the item may be held
            // by another one.
            if (isOverAllUniqueGarmentID || hasCentralStock) {
                checkForCurrentBU = false;
            }

            ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(processingBusinessUnitId, IDCode, false,
                    isOverAllUniqueGarmentID, false, false, -1, false, null, internalBUID, hasCentralStock, checkForCurrentBU);

        } catch (NoDataFoundException e) {
            ui = null;
        }
        if (ui == null) {
            return null;
        } else {
            UniqueItemRoute uir = new UniqueItemRoute(ui.getID());
            // Route info is optional for the scan; if loading it fails the item keeps no route,
            // and the DTO later falls back to the next delivery date.
            try {
                pdUniqueItemRoute.loadInfo(uir, false);
                // The planned outgoing route takes precedence over the last outgoing route, which
                // matches the order used when the DTO route fields are filled below.
                if (uir.getPlannedOutRoute() != null) {
                    pdRoute.loadInfo(uir.getPlannedOutRoute());
                } else if (uir.getLastOutRoute() != null) {
                    pdRoute.loadInfo(uir.getLastOutRoute());
                }
                ui.setUniqueItemRoute(uir);
            } catch (Exception e) {
                ui.setUniqueItemRoute(null);
            }
        }

        dto = new DTOUniqueItemInfoForScansAndCounts();
        DeliveryPoint delPoint = null;
        DistributionPoint dip = null;
        Customer cust = null;

        // Pool item 0 means the item is still in corner stock, so it cannot be scanned or counted
        // and the user gets a stock message.
        if (ui.getPoolItem() == 0) {// if unique item is still in corner stock
            ABSResourceBundle bundle = getResourceBundle("PersistenceDelegateMessages_Res");
            String message = bundle.getString("msgItemStillStock");
            throw new ServerArchipelException(message);
        }

        // Non pool items take their delivery point from the wearer employment, checked in order:
        // direct delivery point, then the garment dispenser's, then the locker's. Pool items take
        // it from their distribution point.
        if (ui instanceof UniqueItemNonPool) {
            pdUniqueItemNonPool.loadDetails((UniqueItemNonPool) ui);

            WearerEmployment wEmp = ((UniqueItemNonPool) ui).getWearerEmployment();

            if (wEmp.getDeliveryPoint() != null)
                delPoint = wEmp.getDeliveryPoint();
            else if (wEmp.getGarmentDispenser() != null)
                delPoint = wEmp.getGarmentDispenser().getDeliveryPoint();
            else if (wEmp.getLocker() != null)
                delPoint = wEmp.getLocker().getDeliveryPoint();

            dip = wEmp.getDistributionPoint();
            cust = wEmp.getWearer().getCustomer();
        } else {
            pdUniqueItem.loadInfo(ui);
            if (((UniqueItemPool) ui).getDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) ui).getDistributionPoint());
            }
            dip = ((UniqueItemPool) ui).getDistributionPoint();
            if (dip != null) {
                delPoint = dip.getDeliveryPoint();
                // For pool items with a distribution point, the customer comes from the department
                // and cust stays null, so the block below resets the customer id and number to -1
                // again.
                dto.setCustomerId(dip.getDepartment().getCustomer().getID());
                dto.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
            } else if (ui.getCustomer() != null) {
                cust = pdCustomer.getCustomerMinimalInfo(ui.getCustomer().getID());
            }
        }
        // With internal calculation, a customer who has no processed and internal activities for
        // this pair of business units is refused with a ScanException.
        if (hasInternalCalc && cust != null
                && !pdCustomerActivities.hasCustomerActivitiesProcessedAndInternal(cust.getID(),
                processingBusinessUnitId, internalBusinessUnitId)) {
            throw new ScanException(getResourceBundle().getString("msgNoCustomerActivities"));
        }
        dto.setDeliveryPointId(delPoint != null ? delPoint.getID() : -1);
        // If no distribution point object was loaded, the id stored on the item itself is used.
        dto.setDistributionPointId(dip == null ? ui.getDistributionPointID() : dip.getID());
        dto.setDepartmentId(dip != null && dip.getDepartment() != null ? dip.getDepartment().getID() : -1);

        if (cust == null) {
            dto.setCustomerId(-1);
            dto.setCustomerNumber(-1);
            dto.setCustomerName(null);
        } else {
            dto.setCustomerId(cust.getID());
            dto.setCustomerNumber(cust.getNumber());
            dto.setCustomerName(cust.getName());
        }

        // A planned out date wins even when no planned route is set; in that case only the date is
        // filled and the route id stays at its default.
        if (ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getPlannedOutDate() != null) {
            if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
                dto.setRouteId(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
                dto.setRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
                dto.setRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
            }
            dto.setRouteDate(ui.getUniqueItemRoute().getPlannedOutDate());
        } else if (ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getLastOutRoute() != null) {
            dto.setRouteId(ui.getUniqueItemRoute().getLastOutRoute().getID());
            dto.setRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
            dto.setRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
            dto.setRouteDate(ui.getUniqueItemRoute().getLastOutDate());
        } else {
            dto.setRouteId(-1);
            dto.setRouteNumber(-1);
            dto.setRouteDescription("");
            dto.setRouteDate(null);
        }

        Date sysDate = new Date(System.currentTimeMillis());
        // When no route date is known but a customer is, the next delivery date from the contract
        // service is used, starting today.
        if (dto.getRouteDate() == null && dto.getCustomerId() > 0) {
            Date nextDeliveryDate = contractService.getNextDeliveryDateWithRouteStop(sysDate,
                    dto.getCustomerId(), -1, 2, true, dto.getDeliveryPointId());

            dto.setRouteDate(nextDeliveryDate);
        }
        boolean existsActiveStopInRsc = false;
        // The active stop check only runs with a real route, a date and a customer; otherwise the
        // flag stays false.
        if (dto.getRouteId() > 0 && dto.getRouteDate() != null && dto.getCustomerId() > 0) {
            existsActiveStopInRsc = pdStop.getActiveStop(dto.getRouteId(), dto.getRouteDate(),
                    dto.getCustomerId(), dto.getDeliveryPointId()) > 0;
        }
        dto.setExistsActiveStopInRsc(existsActiveStopInRsc);

        if (dto.getRouteDate() != null) {
            int noDaysUserInstrScAndCount = AppServer.getInstance().getIntSettingValue(plant, "NODAYSUSERINSTRSCANDCOUNT");
            // The user instruction is only looked up when the setting is positive and the route
            // date lies after today by more than that many days. For example, with a setting of 3
            // and a route date 5 days ahead, the instruction is shown.
            if (noDaysUserInstrScAndCount > 0 && ABSUtil.compareSQLDates(sysDate, dto.getRouteDate()) < 0) {

                int daysInBetween = ABSUtil.getNoDaysInBetween(sysDate, dto.getRouteDate());
                if (daysInBetween > noDaysUserInstrScAndCount) {
                    String code = AppServer.getInstance().getStringSettingValue(plant, "SCANANDCOUNTUSERINSTR");
                    // A missing SCANANDCOUNTUSERINSTR setting is reported in the message, and that
                    // message is kept over any later one because each later step only sets the
                    // message when it is still null.
                    if (code == null || "".equals(code.trim())) {
                        msg = "SCANANDCOUNTUSERINSTR " + this.getResourceBundle().getString("msgEmptySysSetting");
                        dto.setMessage(msg);
                    }
                    GeneralUserInstruction instr = pdGeneralUserInstruction.getGeneralUserInstructionsForCode(code, sysDate);
                    if (instr == null) {
                        msg = this.getResourceBundle().getString("msgNoActiveUserInstruction") + " " + code + "";
                        dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());
                    } else {
                        DescriptionObject dObj = instr.getInstruction(this.getSession().getCurrentLanguage());
                        msg = dObj == null ? null : dObj.getDescription();
                        // If the text is empty in the session language, the English (US) languages
                        // are tried one by one until a non-empty description turns up.
                        if (msg == null || "".equals(msg.trim())) {
                            ArrayList<Language> additionalLanguages = this.pdLanguage.getAllLanguagesForCode("EN", "US");
                            if (additionalLanguages != null && additionalLanguages.size() > 0) {
                                Iterator<Language> it = additionalLanguages.iterator();
                                Language lang = null;
                                while (it.hasNext() && (msg == null || "".equals(msg.trim()))) {
                                    lang = it.next();
                                    dObj = instr.getInstruction(lang);
                                    msg = dObj == null ? null : dObj.getDescription();
                                }
                            }
                        }
                        // An instruction that has no text in any of the tried languages gives an
                        // "empty user instruction" message that names the code.
                        if (msg == null || "".equals(msg.trim())) {
                            msg = this.getResourceBundle().getString("msgEmptyUserInstruction") + " " + code + "";
                            dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());
                        }
                        dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());
                    }
                }
            }
        }

        // The message is never left null: if no step set it, msg is used, which is still "" when
        // no instruction check ran.
        dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());

        return dto;
    }

    /**
     * Same stop check as in getUniqueItemInforForScansAndCounts, for a route date passed as a
     * long; it returns false when any key value is missing.
     */
    public boolean existsActiveStopInRsc(long routeId, long dateL, long customerId, long deliveryPointId) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(dateL);
        if (routeId > 0 && date != null && customerId > 0) {
            return pdStop.getActiveStop(routeId, date, customerId, deliveryPointId) > 0;
        }
        return false;
    }

    /**
     * Get the Expected Unique Items
     *
     * @throws ServerArchipelException
     */
    public ArrayList getExpectedUniqueItems(
            long ldateOfNextDelivery, long customerID, long departmentID, long routeID,
            boolean showAllInOutscanSort, String batchNumber, long processingBusinessUnitID, long processingPlantDepartmentID,
            long internalBusinessUnitID, long internalPlantDepartmentID, int plantDepartmentSelection, boolean isGarmentBatchSort) throws ServerArchipelException {
        Date dateOfNextDelivery = ABSUtil.fromLongToDate(ldateOfNextDelivery);
        return pdUniqueItem.getExpectedUniqueItems(
                dateOfNextDelivery, customerID, departmentID, routeID, showAllInOutscanSort, batchNumber, processingBusinessUnitID, processingPlantDepartmentID,
                internalBusinessUnitID, internalPlantDepartmentID, plantDepartmentSelection, isGarmentBatchSort);
    }

    /**
     * Get the count of Unique Items that satisfy the criteria for mass application of the specified flag
     *
     * @param bPutFlag   true if flag is to be applied, false if flag is to be removed from Unique Items
     * @param flag       the flag itself
     * @param lflagDate  the starting date of the Unique Item Flag
     * @param filter     the filter to use for Unique Items selection
     * @param flagRemark Unique Item flag explanatory remark
     * @return the number of UniqueItems that satisfy the criteria
     * @throws ServerArchipelException if a data access problem occurs
     */
    public long getCountForUniqueItemsFlag(boolean bPutFlag, Flag flag, String flagRemark, long lflagDate, UniqueItemsSelectFilter filter)
            throws ServerArchipelException {
        Date flagDate = ABSUtil.fromLongToDate(lflagDate);
        return pdUniqueItemFlag.getCountForUniqueItemsFlag(bPutFlag, flag, flagRemark, flagDate, filter);
    }

    /**
     * Apply the specified flag to all Unique Items that satisfy the filter criteria
     *
     * @param pl         callback to procedure call method
     * @param bPutFlag   true if flag is to be applied, false if flag is to be removed from Unique Items
     * @param flag       the flag itself
     * @param lflagDate  the starting date of the Unique Item Flag
     * @param filter     the filter to use for Unique Items selection
     * @param flagRemark Unique Item flag explanatory remark
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, long lflagDate, UniqueItemsSelectFilter filter)
            throws ServerArchipelException {
        Date flagDate = ABSUtil.fromLongToDate(lflagDate);
        pdUniqueItemFlag.putUniqueItemsFlag(pl, bPutFlag, flag, flagRemark, flagDate, filter);
    }

    /**
     * Get Unique Item for Return to Stock by specified id code
     *
     * @param idCodeStr the specified id code to be loaded
     * @return the specified Unique Item
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public PersistentObject getUniqueItemForReturnToStock(String idCodeStr) throws ServerArchipelException, ScanException {
        return Main.getBean(ReturnToStockOrRagProcess.class).getUniqueItemForReturnToStock(idCodeStr);
    }

    /**
     * Return To Stock a specified Unique Item after detaching its emblems
     *
     * @param uniqueitem                              the Unique Item
     * @param prevSize                                for upsize, the size that was associated with the UI before
     * @param enteredPercentage                       the entered residual value percentage
     * @param calculatedPercentage                    the residual value percentage to be used for the calculations
     * @param normLifeTime                            Norm lifetime of the garment
     * @param prevQuality                             Previous quality grade of a Unique Item - if changed
     * @param scanFlags                               list of flags to be assigned to the UniqueItem
     * @param createWearerGarmBudgetTrans             true if wearer budget transactions are to be created
     * @param plpc                                    required Product List Per Customer
     * @param action                                  the specified Return To Stock Action
     * @param replacementWorkOrderID                  the ID of the replacement Work Order
     * @param residualValueHistoryTransactionType     the cause for the residual value transaction
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void returnToStockUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage, int normLifeTime,
                                        QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans,
                                        ProductListPerCustomer plpc, int action, long replacementWorkOrderID, int residualValueHistoryTransactionType) throws ServerArchipelException {
        //detach all emblems of the unique item

        if (uniqueitem.getAllEmblems() != null && uniqueitem.getAllEmblems().size() > 0) {
            for (Iterator it = uniqueitem.getAllEmblems().iterator(); it.hasNext(); ) {
                UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
                scanService.detachUniqueEmblem(uniqueitem, uie, null);
            }
        }
        getScanProcedures().returnToStockUniqueItem(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, prevQuality, scanFlags, createWearerGarmBudgetTrans, plpc, action, replacementWorkOrderID, residualValueHistoryTransactionType);
    }

    @Override
    public void returnToStockUniqueItemInBatch(List<DTOUniqueItemReturnToStock> uniqueitemDTOList) throws ServerArchipelException {
        for (DTOUniqueItemReturnToStock uniqueitemDTO : uniqueitemDTOList) {
            UniqueItem ui = uniqueitemDTO.getUniqueItem();
            ui.getUniqueItemFixedInfo().setStockRoomLocation(uniqueitemDTO.getStandardLocation());
            // Emblems are cleared before the call so returnToStockUniqueItem skips its emblem
            // detach loop for batch returns.
            ui.setAllEmblems(null);
            // The call goes through self(this) rather than this so that the proxy applies the
            // REQUIRES_NEW transaction of returnToStockUniqueItem, giving each item its own
            // commit; a failure on one item does not roll back the items already returned.
            this.self(this).returnToStockUniqueItem(ui, ui.getSizeDefinition(), uniqueitemDTO.getResidualValuePercentage(),
                    uniqueitemDTO.getResidualValuePercentage(), -1, ui.getUniqueItemFixedInfo().getQualityGrade(), null, false,
                    uniqueitemDTO.getResidualPlpc(), uniqueitemDTO.getReturnAction(), -1, 2);
        }
    }

    @Override
    public void ragUniqueItemInBatch(List<DTOUniqueItemReturnToStock> uniqueitemDTOList, RagReason ragReason) throws ServerArchipelException {
        for (DTOUniqueItemReturnToStock uniqueitemDTO : uniqueitemDTOList) {
            UniqueItem ui = uniqueitemDTO.getUniqueItem();
            // Emblems are cleared here as well, keeping the batch rag from touching emblem data.
            ui.setAllEmblems(null);
            // Same as above, calling through self(this) so each rag runs in its own new
            // transaction. Status code "20" selects residual value transaction type 3, every other
            // status uses 4; a wearer budget transaction is created only for items that are not
            // customer owned.
            this.self(this).ragUniqueItem(ui, ui.getSizeDefinition(), uniqueitemDTO.getResidualValuePercentage(),
                    uniqueitemDTO.getResidualValuePercentage(), -1, ragReason, ui.getUniqueItemFixedInfo().getQualityGrade(), null,
                    !ui.isCustomerOwned(), uniqueitemDTO.getResidualPlpc(), uniqueitemDTO.getReturnAction(), -1,
                    ui.getStatus().getCode().equals("20") ? 3 : 4);
        }
    }

    @AbsTransactional(doCommit = true)
    public void ragUniqueItemForOutscanSortBatch(long uniqueitemID, RagReason ragReason, ReasonCode reasonCode)
            throws ServerArchipelException {

        int normLifeTime = 0;
        double calculatedPercentage = 0;
        boolean createGarmentBugetTrans = false;
        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueitemID);
        ProductListPerCustomer plpc = null;
        SizeDefinition size = uniqueItem.getSizeDefinition();
        QualityGrade prevQuality = uniqueItem.getUniqueItemFixedInfo().getQualityGrade();
        // Only non pool items have their norm lifetime, residual percentage and product list
        // computed from the reason code; pool items are ragged with 0, 0 and no product list.
        if (uniqueItem instanceof UniqueItemNonPool) {
            ArrayList normValueAndResValue = getScanProcedures().
                    determineResidualValue(uniqueItem, reasonCode, new Date(System.currentTimeMillis()));
            // The list from determineResidualValue is read by position: 0 is the norm lifetime, 1
            // the residual percentage, 2 the product list per customer.
            normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
            calculatedPercentage = ((Double) normValueAndResValue.get(1)).doubleValue();
            plpc = (ProductListPerCustomer) normValueAndResValue.get(2);
        }

        // The wearer garment budget transaction is created only when the item's customer has the
        // wearer garments budget setting.
        if (uniqueItem.getCustomer() != null) {
            Customer customer = new Customer();
            customer.setID(uniqueItem.getCustomer().getID());
            pdCustomer.loadInfo(customer);
            createGarmentBugetTrans = customer.isWearerGarmentsBudget();
        }
        scanService.ragUniqueItemOnTrans(uniqueItem, size, calculatedPercentage, calculatedPercentage, normLifeTime,
                ragReason, reasonCode, prevQuality, null, createGarmentBugetTrans, plpc, -1);
    }

    /**
     * Rag a specified Unique Item and Update all related information (Ignore Reason Code!)
     *
     * @param uniqueitem                          the Unique Item
     * @param prevSize                            for upsize, the size that was associated with the UI before
     * @param enteredPercentage                   the entered residual value percentage
     * @param calculatedPercentage                the residual value percentage to be used for the calculations
     * @param normLifeTime                        Norm lifetime of the garment
     * @param ragReason                           RAG Reason of this Unique Item been scanned as Rag
     * @param prevQuality                         Previous quality grade of a Unique Item - if changed
     * @param scanFlags                           list of flags to be assigned to the UniqueItem
     * @param createWearerGarmBudgetTrans         true if wearer budget transactions are to be created
     * @param plpc                                required Product List Per Customer
     * @param action                              the specified Return To Stock Action
     * @param workOrderReplacementID              the ID of the replacement Work Order
     * @param residualValueHistoryTransactionType the cause for the residual value transaction
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage,
                              double calculatedPercentage, int normLifeTime, RagReason ragReason,
                              QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans,
                              ProductListPerCustomer plpc, int action, long workOrderReplacementID, int residualValueHistoryTransactionType)
            throws ServerArchipelException {
        // This variant passes a null reason code to the full ragUniqueItem, running in its own new
        // transaction.
        this.ragUniqueItem(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason, null,
                prevQuality, scanFlags, createWearerGarmBudgetTrans, plpc, action, workOrderReplacementID, residualValueHistoryTransactionType);
    }

    /**
     * Rag a specified Unique Item and Update all related information
     *
     * @param uniqueitem                          the Unique Item
     * @param prevSize                            for upsize, the size that was associated with the UI before
     * @param enteredPercentage                   the entered residual value percentage
     * @param calculatedPercentage                the residual value percentage to be used for the calculations
     * @param normLifeTime                        Norm lifetime of the garment
     * @param ragReason                           RAG Reason of this Unique Item been scanned as Rag
     * @param reasonCode                          Reason Code of this Unique Item been scanned as Rag
     * @param prevQuality                         Previous quality grade of a Unique Item - if changed
     * @param scanFlags                           list of flags to be assigned to the UniqueItem
     * @param createWearerGarmBudgetTrans         true if wearer budget transactions are to be created
     * @param plpc                                required Product List Per Customer
     * @param action                              the specified Return To Stock Action
     * @param workOrderReplacementID              the ID of the replacement Work Order
     * @param residualValueHistoryTransactionType the cause for the residual value transaction
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void ragUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage,
                              int normLifeTime, RagReason ragReason, ReasonCode reasonCode,
                              QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans,
                              ProductListPerCustomer plpc, int action, long workOrderReplacementID, int residualValueHistoryTransactionType)
            throws ServerArchipelException {
        scanService.ragUniqueItemOnTrans(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime,
                ragReason, reasonCode, prevQuality, scanFlags, createWearerGarmBudgetTrans,
                plpc, action, workOrderReplacementID, residualValueHistoryTransactionType);
    }

    /**
     * Get All EmblemHistorys according to the specified Selection Criteria
     *
     * @param sc Selection criteria
     * @return EmblemHistory list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getAllEmblemHistorys(SelectionCriteria sc) throws ServerArchipelException {
        // Object caching is switched on for the transaction before the collection is loaded.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdEmblemHistory.getCollection(sc);
    }

    /**
     * Get EmblemHistory Details according to the specified Selection Criteria
     *
     * @param sc Selection criteria
     * @return EmblemHistory Details list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getDetailsEmblemHistory(SelectionCriteria sc) throws ServerArchipelException {
        return pdEmblemHistory.dynamicGetCollection(sc);
    }

    /**
     * Save an instance of the EmblemHistory specified.
     *
     * @param obj Specified instance
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void updateEmblemHistory(EmblemHistory obj) throws ServerArchipelException {
        pdEmblemHistory.store(obj);
    }

    /**
     * Get All IssueHistorys according to the specified Selection Criteria
     *
     * @param sc the Selection criteria
     * @return IssueHistory list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getAllIssueHistorys(SelectionCriteria sc) throws ServerArchipelException {
        // Object caching is switched on for the transaction before the collection is loaded.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdIssueHistory.getCollection(sc);
    }

    /**
     * Get IssueHistory Details according to the specified Selection Criteria
     *
     * @param sc Selection criteria
     * @return IssueHistory Details list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getDetailsIssueHistory(SelectionCriteria sc) throws ServerArchipelException {
        return pdIssueHistory.dynamicGetCollection(sc);
    }

    /**
     * Save an instance of the IssueHistory specified.
     *
     * @param obj Specified instance
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void updateIssueHistory(IssueHistory obj) throws ServerArchipelException {
        pdIssueHistory.store(obj);
    }


    @AbsTransactional(doCommit = true)
    public void updateTransactionTypeForLastScan(PersistentObject obj, long oldTransactionTypeID, long newTransactionTypeID) throws ServerArchipelException
    {
        // A null object, or one that is not a UniqueItem, is ignored silently.
        if(obj == null)
            return;

        if(obj instanceof UniqueItem)
            pdScan.updateTransactionForLastScan(((UniqueItem)obj).getID(),
                    (((UniqueItem)obj).getStay() != null ? ((UniqueItem)obj).getStay().getID() : -1), oldTransactionTypeID, newTransactionTypeID);

    }

    @Override
    public PersistentObject getIssueHistory(long id) throws ServerArchipelException {
        IssueHistory ih = new IssueHistory(id);
        pdIssueHistory.load(ih);
        return ih;
    }

    @Override
    @AbsTransactional(doCommit = true)
    public ArrayList issuePoolItem(boolean isUniqueItem, boolean isDirectIssue, boolean isGenerate, int quantity, long workOrderID,
                                   long workOrderLineID, long customerID, long productID, long sizeDefID,
                                   long finMethodID, long reasonCodeID, long requestedQualityGradeID,
                                   long issuedQualityGradeID, String primaryID,
                                   long codeLabelLayoutID, long nameLabelLayoutID,
                                   ArrayList emblemTemplateLines, long lendDateFullRent,
                                   boolean isCustomerOwnedStock, boolean isCustomerRelatedStock, long uniqueItemID,
                                   boolean calledFromReceiveItemsFromPO, boolean issueAsLeaseItem, double replacementPrice,
                                   boolean putMissingFlag, long lmissingFlagDate,
                                   String missingFlagRemark, boolean itemWillBeSold,
                                   ArrayList reservations, int quantDirect, boolean fromUniqueStock, long pickListId,
                                   long pickListLineOriginId, boolean isWorkOrderLineLinkedToPickList, PickListLine pll,
                                   int reference, long purchaseOrderLineId, String secondaryID, String referenceImmediateIssue,
                                   int chipItems, long[] fabricCharges)
                                   throws ServerArchipelException {

        // The leading true is a fixed argument of this entry point, and the two nulls fill
        // parameters that this path never supplies.
        return scanService.issuePoolItem(true, isUniqueItem, isDirectIssue, isGenerate, quantity, workOrderID, workOrderLineID,
        								 customerID, productID, sizeDefID, finMethodID, reasonCodeID, requestedQualityGradeID,
                                         issuedQualityGradeID, primaryID,
                                         codeLabelLayoutID, nameLabelLayoutID,
                                         emblemTemplateLines, lendDateFullRent,
                                         isCustomerOwnedStock, isCustomerRelatedStock, uniqueItemID,
                                         calledFromReceiveItemsFromPO, issueAsLeaseItem, replacementPrice,
                                         putMissingFlag, lmissingFlagDate, missingFlagRemark, itemWillBeSold, reservations,
                                         quantDirect, fromUniqueStock, null, null, pickListId, pickListLineOriginId,
                                         isWorkOrderLineLinkedToPickList, pll, reference, purchaseOrderLineId, secondaryID, referenceImmediateIssue,
                                         chipItems, fabricCharges);
    }

    @Override
    public UniqueItem getUniqueItemForIssue(String IDCode) throws ServerArchipelException {
        return getUniqueItemForIssue(IDCode, false);
    }

    @Override
    public UniqueItem getUniqueItemForIssue(String IDCode, boolean fromReceiveItemsPO) throws ServerArchipelException {
        // When garment IDs are not unique over all business units, and the call is not from
        // receiving a purchase order, the lookup is limited to the current business unit.
        // Otherwise the item is found by its ID code alone.
        if (!AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() && !fromReceiveItemsPO) {
            UniqueItem ui = getScanProcedures().getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);

            if(ui != null) {
                pdUniqueItem.loadInfoForIssue(ui);
                return ui;
            }
        } else {
            long itemID = pdUniqueItem.getUniqueItemID(IDCode, false);
            if(itemID != -1) {
                UniqueItem ui = null;
                // The concrete type depends on whether a non-pool record exists for the ID. Any
                // other item is loaded as a pool item.
                if (pdUniqueItem.uniqueItemNonPoolExists(itemID))
                {
                    ui = new UniqueItemNonPool(itemID);
                }
                else
                {
                    ui = new UniqueItemPool(itemID);
                }
                pdUniqueItem.load(ui);
                // Registers the loaded item with the scan procedures, so later calls by ID can
                // find it, for example the reservation check.
                getScanProcedures().addUI(ui);
                return ui;
            }
        }

        return null;
    }

    @Override
    public boolean existsWorkOrderlineReservation(long workOrderLineID) throws ServerArchipelException {
        return pdWorkOrderLineReservation.existsWorkOrderlineReservation(workOrderLineID);
    }

    @Override
    public boolean isUniqueItemReservationOK(long uiID, long workOrderLineID) throws ServerArchipelException {
        UniqueItem uniqueItem = getScanProcedures().getCurrentUniqueItem(uiID);

        StockRoomLocation srl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
        // An item with no stock room location cannot be matched to a stock reservation per grade,
        // so it never counts as reserved.
        if(srl == null)
            return false;

        pdStockRoomLocation.loadInfo(srl);
        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
                srl.getStockRoom().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
                uniqueItem.isCustomerOwned(),
                uniqueItem.getRelatedCustomer() == null ? -1 : uniqueItem.getRelatedCustomer().getID(),
                uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID()
                );
        if(srg == null)
            return false;

        // Locks the reservations of the work order line without waiting. A null result is treated
        // the same as "no match", while an empty list means the line has no reservation at all.
        ArrayList woReservations = pdWorkOrderLineReservation.lockAllWorkOrderlineReservation(workOrderLineID, false);
        if(woReservations != null && woReservations.size() == 0)
            return false;//no reservation on this woorder line

        if (woReservations != null)
        {
            Iterator it = woReservations.iterator();
            while(it.hasNext())
            {
                WorkOrderLineReservation wolr = (WorkOrderLineReservation)it.next();
                // The item fits the reservation only when one of the line's reservations points at
                // the same stock reservation per grade. That record is found from the item's stock
                // room, product, size, ownership, related customer and quality grade.
                if(wolr.getStockReservationPerGrade().getID() == srg.getID())
                    return true;
            }
        }
        return false;
    }

    @Override
    public int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException {
        return scanService.getNextSequenceWI(wearerInventoryID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void returnToStockNonUniqueItem(ArrayList nonUniqueItems, long product_id, long size_id, long customer_id, long customerDefBU_id,
                                           long weareremployment_id, long dpoint_id, double calculatedPercentage, double enteredPercentage,
                                           ReasonCode reasonCode, long quality_id, boolean customerRelated, int normLifeTime,
                                           long stockRoom_id, ArrayList locations, ArrayList emblems, boolean createWearerGarmBudgetTrans, int action)
                                          throws ServerArchipelException {

        // Emblems are detached once per template line, and each call is given the number of items
        // being returned. Here the rag reason is always null, while the rag path passes its
        // reason.
        if(emblems != null && emblems.size() > 0)
        {
            Iterator it = emblems.iterator();
            while(it.hasNext())
            {
                EmblemTemplateLine etl = (EmblemTemplateLine)it.next();

                // This uses nonUniqueItems.size(). When the list comes from the NoWait variant,
                // that count leaves out the locked items.
                scanService.detachNonUniqueEmblem(etl, null, nonUniqueItems.size(), customer_id, weareremployment_id, dpoint_id);
            }
        }

        getScanProcedures().returnToStockNonUniqueItem(nonUniqueItems, product_id, size_id, customer_id, customerDefBU_id, weareremployment_id,
                dpoint_id, calculatedPercentage, enteredPercentage,
                reasonCode, quality_id, customerRelated, normLifeTime, stockRoom_id, locations, createWearerGarmBudgetTrans, action);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void returnToStockNonUniqueItemNoWait(ArrayList nonUniqueItemsOrig, long product_id, long size_id, long customer_id, long customerDefBU_id,
                                           long weareremployment_id, long dpoint_id, double calculatedPercentage, double enteredPercentage,
                                           ReasonCode reasonCode, long quality_id, boolean customerRelated, int normLifeTime,
                                           long stockRoom_id, ArrayList locations, ArrayList emblems, boolean createWearerGarmBudgetTrans, int action)
                                          throws ServerArchipelException {

        ArrayList<NonUniqueItem> nonUniqueItems = new ArrayList<NonUniqueItem>();

        String notProcessedNUI = "";
        Iterator<NonUniqueItem> itNui = nonUniqueItemsOrig.iterator();
        while(itNui.hasNext())
        {
            NonUniqueItem nui = itNui.next();
            try {
                // Each item is locked with NOWAIT so that one item held by another process does
                // not block the whole batch. A busy item is only logged and skipped, and the rest
                // go on.
                pdNonUniqueItem.lockAndGetUpdateInfo(nui, "NOWAIT");
                nonUniqueItems.add(nui);
            } catch (ResourceBusyException ex) {
                // Every skipped sequence number gets a ", " prefix, so the message below strips
                // the first two characters. For example, ", 12, 15" is shown as "12, 15".
                notProcessedNUI = notProcessedNUI.concat(", " + nui.getSequenceNumber());
                ExceptionHandlerServer.addToLogOnly("ResourceBusyException - non unique item id = " + nui.getID() + " can not be returned to stock now. It is locked by another process.");
            }
        }

        // The call goes through self(this) rather than directly, so the proxied, transactional
        // version of the method is used. It is skipped when every item was locked, so an empty
        // list never reaches the detach and return steps.
        if(nonUniqueItems.size() > 0)
            self(this).returnToStockNonUniqueItem(nonUniqueItems, product_id, size_id, customer_id, customerDefBU_id, weareremployment_id,
                dpoint_id, calculatedPercentage, enteredPercentage,
                reasonCode, quality_id, customerRelated, normLifeTime, stockRoom_id, locations, emblems, createWearerGarmBudgetTrans, action);

        // Commits the work on the items that could be locked before the exception below is raised,
        // so a partial batch is kept even though the caller sees a failure.
        Transaction.commit();

        // Raised only after the commit, so it reports the skipped items without undoing the ones
        // already done.
        if(!"".equals(notProcessedNUI))
            throw new ServerArchipelException("", "Non unique item(s) id = " + notProcessedNUI.substring(2) + " are locked by another process and can not be returned to stock.");
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void returnNonUniqueFromCustomerToStock(long product_id, long size_id, long customer_id,
                                                   ReasonCode reasonCode, long quality_id,
                                                   int quantity,
                                                   long stockRoom_id, ArrayList locations, String remark, long plpd_id) throws ServerArchipelException {

        // The constant 18 and the -1 are fixed arguments of this return from a customer. No unique
        // item or other variable is involved here.
        getScanProcedures().updateStockQuantityForReturnToStockNonUnique(false, -1, stockRoom_id, product_id, size_id, quality_id, 18,
                quantity, reasonCode, locations, customer_id, remark, plpd_id);

    }

    @Override
    @AbsTransactional(doCommit = true)
    public void ragNonUniqueItemNoWait(ArrayList nonUniqueItemsOrig, long product_id, long size_id, long customer_id,
                                   long customerDefBU_id, long weareremployment_id, long dpoint_id,
                                   double calculatedPercentage, double enteredPercentage,
                                   ReasonCode reasonCode, RagReason ragreason, boolean customerRelated, int normLifeTime,
                                   ArrayList emblems, boolean createWearerGarmBudgetTrans, int action) throws ServerArchipelException {

        ArrayList<NonUniqueItem> nonUniqueItems = new ArrayList<NonUniqueItem>();

        String notProcessedNUI = "";
        Iterator<NonUniqueItem> itNui = nonUniqueItemsOrig.iterator();
        while(itNui.hasNext())
        {
            NonUniqueItem nui = itNui.next();
            try {
                // Each item is locked with NOWAIT so that one item held by another process does
                // not block the whole batch. A busy item is only logged and skipped, and the rest
                // go on.
                pdNonUniqueItem.lockAndGetUpdateInfo(nui, "NOWAIT");
                nonUniqueItems.add(nui);
            } catch (ResourceBusyException ex) {
                notProcessedNUI = notProcessedNUI.concat(", " + nui.getSequenceNumber());
                ExceptionHandlerServer.addToLogOnly("ResourceBusyException - non unique item id = " + nui.getID() + " can not be ragged now. It is locked by another process.");
            }
        }

        // The call goes through self(this) rather than directly, so the proxied, transactional
        // version of the method is used. It is skipped when every item was locked, so an empty
        // list never reaches the detach and return steps.
        if(nonUniqueItems.size() > 0)
            self(this).ragNonUniqueItem(nonUniqueItems,
                product_id, size_id,
                customer_id, customerDefBU_id,
                weareremployment_id, dpoint_id,
                calculatedPercentage, enteredPercentage,
                reasonCode, ragreason, customerRelated, normLifeTime,
                emblems, createWearerGarmBudgetTrans, action);

        // Commits the ragged items that could be locked before the exception below is raised, so
        // the rag of the free items is kept even though the caller sees a failure.
        Transaction.commit();

        if(!"".equals(notProcessedNUI))
            throw new ServerArchipelException("", "Non unique item(s) id = " + notProcessedNUI.substring(2) + " are locked by another process and can not be ragged.");
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void ragNonUniqueItem(ArrayList nonUniqueItems, long product_id, long size_id, long customer_id,
                                   long customerDefBU_id, long weareremployment_id, long dpoint_id, 
                                   double calculatedPercentage, double enteredPercentage,
                                   ReasonCode reasonCode, RagReason ragreason, boolean customerRelated, int normLifeTime,
                                   ArrayList emblems, boolean createWearerGarmBudgetTrans, int action) throws ServerArchipelException {

        if(emblems != null && emblems.size() > 0)
        {
            Iterator it = emblems.iterator();
            while(it.hasNext())
            {
                EmblemTemplateLine etl = (EmblemTemplateLine)it.next();

                // The count passed here is the number of items actually being ragged. When called
                // from the NoWait variant, that excludes any items that were locked.
                scanService.detachNonUniqueEmblem(etl, ragreason, nonUniqueItems.size(), customer_id, weareremployment_id, dpoint_id);
            }
        }

        getScanProcedures().ragNonUniqueItem(nonUniqueItems,
                product_id, size_id,
                customer_id, customerDefBU_id,
                weareremployment_id, dpoint_id,
                calculatedPercentage, enteredPercentage,
                reasonCode, ragreason, customerRelated, normLifeTime, false, createWearerGarmBudgetTrans, action);
    }

    @Override
    public ArrayList getAllOutOfCirculationHistorys(SelectionCriteria sc) throws ServerArchipelException
    {
        // Turns on object caching for the transaction before loading the collection. The detail
        // and restocking queries below do not turn it on.
        Transaction.startCaching(CacheManager.OBJECTS);
        return (pdOutOfCirculationHistory.getCollection(sc));
    }

    @Override
    public ArrayList getDetailsOutOfCircHistory(SelectionCriteria sc) throws ServerArchipelException
    {
        return (pdOutOfCirculationHistory.getCollectionPerf(sc));
    }

    @Override
    public ArrayList getDetailsRestocking(SelectionCriteria sc) throws ServerArchipelException
    {
        return (pdOutOfCirculationHistory.getRestockingCollectionPerf(sc));
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateOutOfCirculationHistory(OutOfCirculationHistory obj ) throws ServerArchipelException
    {
        pdOutOfCirculationHistory.store(obj);
    }

    @Override
    public PersistentObject getOutOfCirculationHistory(long id) throws ServerArchipelException
    {
        OutOfCirculationHistory ih = new OutOfCirculationHistory(id);
        pdOutOfCirculationHistory.load(ih);
        return ih;
    }

    @Override
    @AbsTransactional(doCommit = true)
    public ArrayList issueNonPoolItemDirect(long ldeliveryDate,
                               long routeID, long wearerInventoryID, long processBusinessUnitID,
                               boolean issueUnique,
                               long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
                               int startRentFrom, long lstartDateFullRent, long lendDateFullRent,
                               long lflagStartDate, boolean itemFreeOfCharge, boolean itemWillBeSold, boolean customerRelated,
                               boolean outscanDelivery, String IDCode, int quantity,
                               ArrayList modifications, ArrayList emblems,
                               long codeLabelLayoutID, long nameLabelLayoutID,
                               boolean issueAsLeaseItem, double replacementPrice,
                               boolean putMissingFlag, long lmissingFlagDate,
                               String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize,
                                 ArrayList reservations, boolean issueSubstitutionFromStock, ArrayList uiFlagMissingModifications,
                                 long wearerEmploymentID, long customerID, long plpcID, String secondaryIDCode, long stopID, DTONumber2 dtoPhaseInQty) throws ServerArchipelException
    {
        // The dates arrive as long values and are converted here before delegating. The conversion
        // of any sentinel value is left to ABSUtil.fromLongToDate.
        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        Date startDateFullRent = ABSUtil.fromLongToDate(lstartDateFullRent);
        Date endDateFullRent = ABSUtil.fromLongToDate(lendDateFullRent);
        Date flagStartDate = ABSUtil.fromLongToDate(lflagStartDate);
        Date missingFlagDate = ABSUtil.fromLongToDate(lmissingFlagDate);

        // The leading 0 is a fixed argument of this direct non-pool issue path.
        return scanService.issueNonPoolItemDirect(0, deliveryDate,
                                routeID, wearerInventoryID, processBusinessUnitID,
                                issueUnique,
                                reasonCodeID, reqQualityGradeID, qualityGradeID,
                                startRentFrom, startDateFullRent, endDateFullRent,
                                flagStartDate, itemFreeOfCharge, itemWillBeSold, customerRelated, outscanDelivery,
                                IDCode, quantity,
                                modifications, emblems,
                                codeLabelLayoutID, nameLabelLayoutID, issueAsLeaseItem, replacementPrice, putMissingFlag,
                                missingFlagDate, missingFlagRemark, substProduct, substSize, reservations,
                                issueSubstitutionFromStock, uiFlagMissingModifications, wearerEmploymentID, customerID, plpcID, secondaryIDCode, stopID, dtoPhaseInQty);
    }


    @AbsTransactional(doCommit = true)
    public ArrayList issueNonPoolItemFromStock(long ldeliveryDate,
            long routeID, long wearerInventoryID, long processBusinessUnitID, boolean issueUnique,
            long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
            int startRentFrom, long lstartDateFullRent, long lendDateFullRent, long lflagStartDate,
            boolean itemFreeOfCharge, boolean itemWillBeSold, boolean customerRelated,
            boolean outscanDelivery, boolean fromUniqueStock,
            ArrayList typeOfStock, String IDCode, int quantity,
            ArrayList modifications, ArrayList emblems, long codeLabelLayoutID,
            long nameLabelLayoutID, ArrayList stockReservations, boolean issueAsLeaseItem,
            double replacementPrice, boolean putMissingFlag, long lmissingFlagDate,
            String missingFlagRemark, SubstituteProduct substProduct,
            SubstituteSize substSize, boolean updateUniqueItemsProductSize,
            boolean calledFromDirectIssue, ArrayList uiFlagMissingModifications,
            long wearerEmploymentID, long customerID, long plpcID, long stopID,
            DTONumber2 dtoPhaseInQty, String secondaryID)
            throws ServerArchipelException {
        ArrayList valuesToReturn = new ArrayList();
        // convert parameters
        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        Date startDateFullRent = ABSUtil.fromLongToDate(lstartDateFullRent);
        Date endDateFullRent = ABSUtil.fromLongToDate(lendDateFullRent);
        Date flagStartDate = ABSUtil.fromLongToDate(lflagStartDate);
        Date missingFlagDate = ABSUtil.fromLongToDate(lmissingFlagDate);
       
        UniqueItemNonPool uniqueItem = null;
        SizeDefinition unfinishedSDef = null;
        boolean fromModifiedStock = false;
        boolean oldCustomerOwned = false;
        Customer oldCustomerRelated = null;
        Product oldProduct = null;
        // Check again if the expected wearer budget for the product category is still valid
        int wearerGarmentBudgetValue = -1;
        // The budget check only runs when employment, customer and plpc are all known; otherwise
        // the value stays -1 and is passed on as such to the budget update at the end.
        if (wearerEmploymentID > 0 && customerID > 0 && plpcID > 0)
            wearerGarmentBudgetValue = scanService.validateWearerGarmentBudget(
                    wearerEmploymentID, customerID, plpcID, (IDCode != null && !IDCode.equals("") ? 1 : quantity));

        // retrieve info
        WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);

        // The wearer inventory row is locked before loading, so the quantity counters read here
        // and written back at storeInfo are not changed by a concurrent issue within this
        // transaction.
        pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
        pdWearerInventory.loadInfo(wearerInventory);
        pdProduct.loadInfo(wearerInventory.getProduct());
        pdWearerEmployment.loadRelatedInfo(wearerInventory.getWearerEmployment());

        // calculate the quantity to be issued
        int qtyToIssue = itemFreeOfCharge ? (wearerInventory.getMaxFreeOfCharge() - wearerInventory.getFreeOfChargerQty())
                : (wearerInventory.getMaxInventory() - wearerInventory.getCircInventory());
        // determine the supplier
        Supplier supplier;
        if (scanService.hasAdvancedPurchasing()) {
            supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(
                    processBusinessUnitID);
        } else {
            supplier = pdProduct.getSupplierInfo(wearerInventory.getProduct().getID());
        }
        // get business unit
        BusinessUnit processBusinessUnit = new BusinessUnit(
                processBusinessUnitID);
        // get route
        Route route = null;
        if (routeID != -1) {
            route = new Route(routeID);
        }
        if (route != null) {
            pdRoute.loadInfo(route);
        }
        ReasonCode reasonCode = new ReasonCode(reasonCodeID);

        // determine the related customer
        Customer relatedCustomer = null;
        if (customerRelated) {
            relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer().getRelatedCustomer();
        }

        // determine the quality grades
        QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
        // in case of a substitute product, the quality grade comes from
        // the size of the substitute product
        if (substProduct != null && substSize.getQualityGrade() != null) {
            qualityGrade = substSize.getQualityGrade();
        }
        QualityGrade requestedGrade = new QualityGrade(reqQualityGradeID);
        List<QualityGrade> cachedQG = new ArrayList<QualityGrade>();
        
        long codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(
                codeLabelLayoutID);
        long nameLabelPrinterID = scanService.getConfiguredLabelPrinterID(
                nameLabelLayoutID);

        // declare the stockroom location
        long oldQualityGradeID = -1;
        StockRoomLocation oldSrl = null;
        ScanProcedures scanProcedures = getScanProcedures();

        if (IDCode != null && !IDCode.equals("")) {
            // pair one uniqueItem to the ID code
            quantity = 1;
        }

        // go through all the quantity
        UniqueItemNonPool[] uinpGenerated = new UniqueItemNonPool[quantity];
        // With an ID code, quantity has been forced to 1 above, so only one item is paired to the
        // code and the budget check counts 1.
        for (int i = 0; i < quantity; i++) {
            // issue one at a time
            int garmSeqNo = scanService.getNextSequenceWI(wearerInventory.getID());
            if (issueUnique) {
                if (fromUniqueStock) {
                    // issue from unique stock
                    uniqueItem = (UniqueItemNonPool) scanService.
                            getUniqueItemForIssue(IDCode);
                    // An item first registered under a temporary ID takes the scanned code as its
                    // primary ID and loses the temporary mark.
                    if (uniqueItem.getUniqueItemFixedInfo().isTemporaryID()) {
                        // uniqueItem exists but as a temporaryID
                        uniqueItem.setPrimaryID(IDCode);
                        uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
                    }
                    // The state before the issue is kept so the stock update after the loop can
                    // move stock away from the old grade, location, ownership and product.
                    oldQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
                    oldSrl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
                    oldCustomerOwned = uniqueItem.isCustomerOwned();
                    oldCustomerRelated = uniqueItem.getRelatedCustomer();
                    unfinishedSDef = uniqueItem.getSizeDefinition();
                    oldProduct = uniqueItem.getProduct();

                    // We have to check if we issue modified items from standards stock
                    ArrayList modificatons = pdUniqueItem.loadAllModifications(uniqueItem.getID());
                    if (modificatons != null && modificatons.size() != 0) {
                        Iterator it = modificatons.iterator();
                        // Stops at the first modification not stocked with the standard size; one
                        // such modification is enough to treat the item as coming from modified
                        // stock.
                        while (it.hasNext() && (!fromModifiedStock)) {
                            Modification m = (Modification) it.next();
                            if (m != null && !m.isStockWithStandardSize())
                                fromModifiedStock = true;
                        }
                    }
                } else {
                    // create a uniqueItem
                    uniqueItem = new UniqueItemNonPool();
                    if (IDCode != null && !IDCode.equals("")) {
                        // use the supplied ID code
                        uniqueItem.setPrimaryID(IDCode);
                    } else {
                        // generate a new ID code
                        uniqueItem.setPrimaryID(scanService.generateIdCode(1));
                    }
                    // The newly assigned primary ID is copied to the secondary ID when the
                    // business unit is configured for it; an explicit secondaryID below overrides
                    // this.
                    if (scanService.isAssignIDCodeToSecondary(processBusinessUnitID, 1, uniqueItem.getPrimaryID())) {
                        uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
                    }
                    uinpGenerated[i] = uniqueItem;
                }
                
                if (secondaryID != null) {
                    uniqueItem.setSecondaryID(secondaryID);
                }

                // stock type 3 marks customer owned stock
                int stockType = ((Integer) typeOfStock.get(i)).intValue();
                // Stock type 3 marks customer owned stock; typeOfStock must hold one Integer per
                // issued item, read by loop index.
                boolean fromCustomerOwnedStock = stockType == 3;
                boolean issueCustomerOwned = itemWillBeSold
                        || uniqueItem.isCustomerOwned() || fromCustomerOwnedStock;
                // a related customer has to be set if issue customer owned
                if (issueCustomerOwned && (relatedCustomer == null)) {
                    relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
                }
              
                valuesToReturn.addAll(scanProcedures.issueNonPoolUniqueItem(false,
                        wearerInventory,
                        wearerInventory.getProduct(),
                        wearerInventory.getSizeDefinition(),
                        wearerInventory.getFinishingMethod(),
                        wearerInventory.getWearerEmployment(), -1, processBusinessUnit,
                        deliveryDate, route, startRentFrom,
                        startDateFullRent, endDateFullRent, reasonCode,
                        flagStartDate, supplier, supplier.getCurrency(),
                        relatedCustomer, itemWillBeSold, itemFreeOfCharge,
                        qualityGrade, requestedGrade, garmSeqNo, true,
                        uniqueItem, modifications, emblems, codeLabelLayoutID,
                        nameLabelLayoutID, codeLabelPrinterID,
                        nameLabelPrinterID, fromUniqueStock, issueAsLeaseItem,
                        replacementPrice, fromCustomerOwnedStock, putMissingFlag,
                        missingFlagDate, missingFlagRemark, substProduct,
                        substSize, qtyToIssue, null, issueCustomerOwned,
                        updateUniqueItemsProductSize, calledFromDirectIssue,
                        uiFlagMissingModifications, 0,stopID, dtoPhaseInQty, cachedQG));
                // if this issue does not result in an outscan, the uniqueItem
                // has to be flagged out
                if (!outscanDelivery) {
                    // clear all the flags before doing the out scan
                    uniqueItem.setAllUniqueItemFlags(null);
                    if (uniqueItem.getUniqueItemRoute() != null) {
                        uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
                        uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
                    }
                    if (uniqueItem.getFinishingMethod() == null) {
                        uniqueItem.setFinishingMethod(wearerInventory.getFinishingMethod());
                    }
                    // process the out scan
                    scanProcedures.processOutScan(uniqueItem, null,
                            true, true, null, null, -1, true, 0, null, false, null, reasonCodeID, -1);
                }
            } else {
                // do a non-unique issue
                valuesToReturn.addAll(scanProcedures.issueNonPoolNonUniqueItem(
                        wearerInventory, wearerInventory.getWearerEmployment(),
                        processBusinessUnit, deliveryDate, route,
                        startRentFrom, startDateFullRent, endDateFullRent,
                        flagStartDate, reasonCode,
                        wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                        relatedCustomer,
                        itemWillBeSold, itemFreeOfCharge, qualityGrade,
                        requestedGrade, garmSeqNo, true, emblems,
                        codeLabelLayoutID, nameLabelLayoutID,
                        codeLabelPrinterID, nameLabelPrinterID,
                        putMissingFlag, missingFlagDate, substProduct,
                        substSize, 0,stopID));
            }
        }


        // create the issuehistories when the items did not come from unique stock
        if (!fromUniqueStock) {
            if (!issueUnique) {
                StockReservationPerGrade srg = null;

                if (stockReservations != null && stockReservations.size() != 0) {
                    // copy the first reservation and load its details
                    StockReservationPerGrade srg1 = (StockReservationPerGrade) stockReservations.get(0);
                    // A copy of the first reservation is loaded so the stock room and original
                    // grade can be read without changing the caller's reservation list.
                    srg = (StockReservationPerGrade) srg1.makeCopy();
                    pdStockReservationPerGrade.loadInfo(srg);
                    pdStockDefinitionPerItem.loadInfo(srg.getStockDefinitionPerItem());
                }

                IssueHistory issueHistory =
                        NonUniqueItem.makeIssueHistory(
                        this.getSession().toUserSession(),
                        processBusinessUnit,
                        wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                        relatedCustomer,
                        startRentFrom == 1 ? new Date(System.currentTimeMillis()) : deliveryDate,
                        itemFreeOfCharge,
                        itemWillBeSold,
                        qualityGrade,
                        requestedGrade,
                        reasonCode,
                        wearerInventory.getProduct(),
                        wearerInventory.getSizeDefinition(),
                        wearerInventory.getWearerEmployment());
                
                issueHistory.setQuantity(quantity);
                if (srg != null && srg.getStockDefinitionPerItem() != null)
                    issueHistory.setStockRoom(srg.getStockDefinitionPerItem().getStockRoom());

                // For a substitute, the history records the delivered substitute as product and
                // size and keeps the wearer's own product and size as the substituted ones.
                if (substProduct != null) {
                    issueHistory.setProduct(substProduct.getProduct());
                    issueHistory.setSizeDefinition(substSize.getSize());
                    if (substSize.getQualityGrade() != null) {
                        issueHistory.setIssueGrade(substSize.getQualityGrade());
                    }

                    issueHistory.setSubstituteProduct(wearerInventory.getProduct());
                    issueHistory.setSubstituteSizeDefinition(wearerInventory.getSizeDefinition());
                }
                // check if the first issue per location
                if (issueHistory.getIssueStatus() == 0 && wearerInventory.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                    boolean firstIssue = scanProcedures.isFirstIssuePerEmployment(wearerInventory.getWearerEmployment().getID());
                    // When an earlier issue exists for this employment the whole batch is status
                    // 1; on a first issue of several, one piece is stored at status 0 and the rest
                    // goes in a second record at status 1, so only one unit counts as the first
                    // issue.
                    if (firstIssue == false) {
                        issueHistory.setIssueStatus(1);
                    } else if (quantity > 1) {
                        issueHistory.setQuantity(1);
                        pdIssueHistory.create(issueHistory);
                        //create with the rest of the items
                        issueHistory.setIssueStatus(1);
                        issueHistory.setQuantity(quantity - 1);
                    }
                }

                issueHistory.setWorkOrder(null);
                issueHistory.setOriginalGrade(srg != null ? srg.getQualityGrade() : null);
                issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
                issueHistory.setStockRoomLocation(srg != null ? srg.getFirstLocation() : null);
                issueHistory.setFromNonUniqueStock(true);
                
                pdIssueHistory.create(issueHistory);

                scanProcedures.updateUIEmblems(
                        emblems, null, wearerInventory.getProduct(), issueHistory,
                        wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                        wearerInventory.getWearerEmployment().getDistributionPoint(),
                        wearerInventory.getWearerEmployment(), reasonCode, issueHistory.getIssueStatus(), qtyToIssue, quantity,0);

                if (itemWillBeSold) {

                    WearerEmployment wearerEmployment = wearerInventory.getWearerEmployment();
                    Customer customer = wearerInventory.getWearerEmployment().getWearer().getCustomer();

                    scanProcedures.createGarmentSalesHistory(
                            null, customer,
                            wearerEmployment.getDistributionPoint().getDepartment(),
                            wearerEmployment.getDistributionPoint(), wearerEmployment,
                            wearerInventory.getProduct(),
                            wearerInventory.getSizeDefinition(), requestedGrade, customerRelated,
                            quantity, 0, (srg != null && srg.getStockDefinitionPerItem() != null) ? srg.getStockDefinitionPerItem().getStockRoom() : null, null, 0,
                            reasonCode);
                }

            } else {

                // Counts down once per generated item, so each emblem update sees the room left
                // before that item, starting at qtyToIssue.
                int stillToIssue = qtyToIssue;
                // create a list of issuehistories for every uniqueItem
                for (int i = 0; i < uinpGenerated.length; i++) {

                    StockReservationPerGrade srg = null;

                    if (stockReservations != null && stockReservations.size() != 0) {
                        // copy the first reservation and load its details
                        StockReservationPerGrade srg1 = (StockReservationPerGrade) stockReservations.get(0);
                        srg = (StockReservationPerGrade) srg1.makeCopy();
                        pdStockReservationPerGrade.loadInfo(srg);
                        pdStockDefinitionPerItem.loadInfo(srg.getStockDefinitionPerItem());
                    }
                    // uinpGenerated is only filled when a new unique item was created, which is
                    // this branch (not from unique stock); the status test uses the last
                    // uniqueItem handled by the loop, not element i.
                    IssueHistory issueHistory =
                            uinpGenerated[i].makeIssueHistory(
                            this.getSession().toUserSession(),
                            uniqueItem.getStatus().getCode().equals("20") ? new Date(System.currentTimeMillis()) : null,
                            wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                            requestedGrade.getID(),
                            itemFreeOfCharge);

                    if (srg != null && srg.getStockDefinitionPerItem() != null)
                        issueHistory.setStockRoom(srg.getStockDefinitionPerItem().getStockRoom());

                    if (substProduct != null) {
                        issueHistory.setProduct(substProduct.getProduct());
                        issueHistory.setSizeDefinition(substSize.getSize());
                        if (substSize.getQualityGrade() != null) {
                            issueHistory.setIssueGrade(substSize.getQualityGrade());
                        }

                        issueHistory.setSubstituteProduct(wearerInventory.getProduct());
                    }
                    // Unlike the product, the substituted size is set on every history here, even
                    // without a substitute product.
                    issueHistory.setSubstituteSizeDefinition(
                            wearerInventory.getSizeDefinition());
                    // check if the first issue per location
                    if (issueHistory.getIssueStatus() == 0 && wearerInventory.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                        boolean firstIssue = scanProcedures.isFirstIssuePerEmployment(wearerInventory.getWearerEmployment().getID());
                        if (firstIssue == false) {
                            issueHistory.setIssueStatus(1);
                        }
                    }

                    issueHistory.setWearerEmployment(wearerInventory.getWearerEmployment());
                    issueHistory.setDistributionPoint(wearerInventory.getWearerEmployment().getDistributionPoint());

                     // The invoiced business unit can only be looked up when the history has a
                     // customer.
                     if (issueHistory.getCustomer() != null) {
                        issueHistory.setInvoicedBusinessUnit(
                        pdProduct.getInvoiceBusinessUnit(
                        issueHistory.getCustomer().getID(), issueHistory.getProduct().getID(),
                        true, false));
                     }

                    issueHistory.setWorkOrder(null);
                    pdIssueHistory.create(issueHistory);

                    // the emblems may have a quantity that is more than 1,
                    // so spread it over the items
                    ArrayList processedEmblems = new ArrayList();
                    if (emblems != null)
                    {
                        Iterator ite = emblems.iterator();
                        while(ite.hasNext())
                        {
                            UniqueItemEmblem uie = (UniqueItemEmblem)ite.next();
                            UniqueItemEmblem uie1 = (UniqueItemEmblem)uie.makeCopy();
                            // Integer division: an emblem quantity of 5 over 2 items gives 2 per
                            // item, so the remainder of 1 is not attached to any item.
                            uie1.setQuantity(uie.getQuantity() / quantity);
                            processedEmblems.add(uie1);
                        }
                    }

                    scanProcedures.updateUIEmblems(
                            processedEmblems, uinpGenerated[i], wearerInventory.getProduct(),
                            issueHistory,
                            wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                            wearerInventory.getWearerEmployment().getDistributionPoint(),
                            wearerInventory.getWearerEmployment(), reasonCode, issueHistory.getIssueStatus(), stillToIssue, 1,0);

                    stillToIssue--;
                }

            }
        }

        // adjust the numbers
        if (wearerInventory.getFreeOfChargerQty() + wearerInventory.getCircInventory() == 0) {
            // Active Date has to be set
            Date today = new Date(System.currentTimeMillis());
            wearerInventory.setDateActive(today);
            if (wearerInventory.getDateInActive().before(today)) {
                wearerInventory.setDateInActive(today);
            }
        }
        if (itemFreeOfCharge) {
            wearerInventory.setFreeOfChargerQty(wearerInventory.getFreeOfChargerQty() + quantity);
        } else {
            wearerInventory.setCircInventory(wearerInventory.getCircInventory() + quantity);

            // For swing suit customers, going above half the maximum marks status 1 unless the
            // status is already 2. Example: max 4 needs a circulating count of 3 or more, since 4
            // / 2 = 2.
            if (wearerInventory.getWearerEmployment().getWearer().getCustomer().isSwingSuitDelivery()) {
                if (wearerInventory.getCircInventory() > (wearerInventory.getMaxInventory() / 2) &&
                        wearerInventory.getSwingSuitStatus() != 2)
                    wearerInventory.setSwingSuitStatus((short) 1);
            }
        }
        pdWearerInventory.storeInfo(wearerInventory);

        // update the stock only if the product records passive stock
        if (wearerInventory.getProduct().isRecordPassiveStock() && substProduct == null) {
            if (fromUniqueStock) {
                // The original location is put back before the stock update so stock is taken from
                // where the item was.
                uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);
                scanService.updateUniqueStockNoWO(
                        uniqueItem, unfinishedSDef, fromModifiedStock,
                        oldQualityGradeID, oldCustomerOwned, oldCustomerRelated,
                        reasonCodeID, oldProduct, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()));
            } else {
                // The non-substitute path passes 0 as quantity, while the substitute path passes
                // the issued quantity.
                scanService.updateNonUniqueStockNoWO(stockReservations, oldCustomerOwned, 0, reasonCodeID, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), wearerInventory);
            }
        } 
        if (substProduct != null && substProduct.getProduct().isRecordPassiveStock()) {
             if (fromUniqueStock) {
                uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);
                scanService.updateUniqueStockNoWO(
                        uniqueItem, unfinishedSDef, fromModifiedStock,
                        oldQualityGradeID, oldCustomerOwned, oldCustomerRelated,
                        reasonCode.getID(), oldProduct, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()));
            } else {
                scanService.updateNonUniqueStockNoWO(stockReservations, oldCustomerOwned, quantity, reasonCode.getID(), pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), wearerInventory);
            }
        }
        
        if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
            Customer c = pdCustomer.getCustomerMinimalInfo(customerID);
            if (c.isWearerGarmentsBudget()) {
                // Index 1 and 2 of the actual budget are passed as the current figures for the
                // budget update.
                long[] wearerActBudget = new long[4];
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, 
                    new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
                pdWearerBudgetTransaction.updateBudgetForIssue(wearerEmploymentID, wearerInventory.getProduct().getID(), -1,
                        wearerGarmentBudgetValue, (int)wearerActBudget[1], 
                        (int)wearerActBudget[2], quantity, issueUnique);
            }
        }
        
        return valuesToReturn;
    }


    @Override
    @AbsTransactional(doCommit = true)
    public ArrayList issueNonPoolItemDirectWO(long ldeliveryDate,
            long routeID, long wearerInventoryID, long workOrderLineID,
            long workOrderID, long wearerEmploymentID,
            long processBusinessUnitID, boolean issueUnique, long reasonCodeID,
            long reqQualityGradeID, long qualityGradeID, int startRentFrom,
            long lstartDateFullRent, long lendDateFullRent,
            long lflagStartDate, boolean itemFreeOfCharge,
            boolean itemWillBeSold, boolean customerRelated,
            boolean outscanDelivery, String IDCode, int quantity,
            ArrayList modifications, ArrayList emblems, long codeLabelLayoutID,
            long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
            boolean issueAsLeaseItem, double replacementPrice,
            boolean putMissingFlag, long lmissingFlagDate,
            String missingFlagRemark, SubstituteProduct substProduct,
            SubstituteSize substSize, ArrayList reservations,
            boolean issueSubstitutionFromStock,
            long uniqueItemToBeReplacedId, ArrayList uiFlagMissingModifications,
            int optionSelected, long pickListId, long pickListLineOriginId,
            String secondaryIDCode, long stopID, DTONumber2 dtoPhaseInQty,
            String referenceImmediateIssue) throws ServerArchipelException {

        ArrayList valuesToReturn = new ArrayList();
        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        Date startDateFullRent = ABSUtil.fromLongToDate(lstartDateFullRent);
        Date endDateFullRent = ABSUtil.fromLongToDate(lendDateFullRent);
        Date flagStartDate = ABSUtil.fromLongToDate(lflagStartDate);
        Date missingFlagDate = ABSUtil.fromLongToDate(lmissingFlagDate);
        UniqueItemNonPool uniqueItem = null;
        // A pick list based issue needs both IDs to be positive; if either is 0 or negative, the
        // pick list issued quantity is never updated at the end.
        boolean fromPLBasedIssue = pickListId > 0 && pickListLineOriginId > 0;
        // ---------------- Get information objects ----------------------------
        // Created an empty WorkOrder object
        WorkOrder workOrder = new WorkOrder(workOrderID);
        // Load the Work Order's info to the object
        pdWorkOrder.loadInfo(workOrder);
        // The work order status is checked before any row is locked, so a work order that is
        // cancelled or completed is rejected without touching the inventory, line or purchase
        // order rows.
        long statusID = workOrder.getStatus().getID();
        //check the object's status
        if (statusID == AppServer.getInstance().getStatusID(
                "WO",
                "40", getSession().getLocale())) {
            throw new ServerArchipelException(
                    "Work order was set to cancelled!",
                    "Work order was set to cancelled!");
        }
        if (statusID == AppServer.getInstance().getStatusID(
                "WO",
                "30", getSession().getLocale())) {
            throw new ServerArchipelException(
                    "Work order was set to completed!",
                    "Work order was set to completed!");
        }
        WearerInventory wearerInventory = new WearerInventory(
                wearerInventoryID);
        WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
        WearerEmployment wearerEmployment = new WearerEmployment(
                wearerEmploymentID);
        // lock the Wearer Inventory object.
        pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
        // update the info for wearer Inventory object.
        pdWearerInventory.loadInfo(wearerInventory);
        // lock the Work Order Line object.
        pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
        // Update the Work Order Line info.
        pdWorkOrderLine.loadInfo(workOrderLine);
        workOrderLine.setWorkOrder(workOrder);
        // load the info for the object.
        pdWearerEmployment.loadRelatedInfo(wearerEmployment);

        // Remaining open quantity on the line, e.g. 5 ordered - (2 filled + 1 cancelled) = 2. It
        // is decremented once per unique item issued and passed on to the emblem update, so it
        // must be computed before the quantity filled is raised further down.
        int qtyToIssue = workOrderLine.getQuantityOrdered()
                - (workOrderLine.getQuantityFilled()
                + workOrderLine.getQuantityCancelled());
        if (calledFromReceiveItemsFromPO
                && workOrderLine.getPurchaseOrderLine() != null) {
            // The purchase order line and header are loaded first and then locked, because the
            // header is only reachable through the loaded line.
            pdPurchaseOrderLine.loadInfo(workOrderLine.getPurchaseOrderLine());
            // Load the purchase order header.
            pdPurchaseOrderHeader.loadInfo(workOrderLine.getPurchaseOrderLine()
                    .getPurchaseOrderHeader());
            // Lock the purchase order line and header.
            pdPurchaseOrderLine.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine());
            pdPurchaseOrderHeader.lockAndGetUpdateInfo(workOrderLine
                    .getPurchaseOrderLine().getPurchaseOrderHeader());
        }
        /*
         * Get the supplier: with advanced purchasing the default supplier of
         * the process business unit, otherwise the product's supplier.
         */
        Supplier supplier;
        if (scanService.hasAdvancedPurchasing()) {
            supplier = stockRoomService
                    .getProductDefaultSupplierForAdvancePurchasing(processBusinessUnitID);
        } else {
            supplier = pdProduct.getSupplierInfo(workOrderLine.getProduct()
                    .getID());
        }
        BusinessUnit processBusinessUnit = new BusinessUnit(
                processBusinessUnitID);
        /*
         * Get the Route information
         * A route ID of -1 means no Route object is attached
         */
        Route route = null;
        // -1 is the only value meaning no route; any other value, including 0, creates a Route
        // object.
        if (routeID != -1) {
            route = new Route(routeID);
        }
        //Get the reason code.
        ReasonCode reasonCode = new ReasonCode(reasonCodeID);
        pdReasonCode.loadInfo(reasonCode);
        Customer relatedCustomer = null;
        /*
         * If Customer Related Delivery has been checked, then
         * we set the Related Customer of the Wearer's Customer
         */
        if (customerRelated) {
            relatedCustomer = wearerEmployment.getWearer().getCustomer()
                    .getRelatedCustomer();
        }
        //Get the quality grade.
        QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
        // Get the requested quality grade.
        QualityGrade requestedGrade = new QualityGrade(
                reqQualityGradeID);
        // Seeded with the loaded issue quality grade and handed to every unique item issue, so the
        // list is shared across all loop iterations.
        List cachedQG = new ArrayList();
        // Get the required data
        Date today = new Date(System.currentTimeMillis());
        boolean hasBatchJob = false;
        // A failure to read the module is only logged, and the issue goes on as if there were no
        // batch job module.
        try {
            hasBatchJob = AppServer.getInstance().hasModule(
                    "BATCHJOB");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        int determineStartRent = 0;
        // If the setting can't be read it falls back to 0, which makes the start rent dates be
        // written to the work order further down.
        try {
            determineStartRent = AppServer.getIntSettingValue("DETERMINESTARTRENT");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            determineStartRent = 0;
        }
        long codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(codeLabelLayoutID);
        long nameLabelPrinterID = scanService.getConfiguredLabelPrinterID(nameLabelLayoutID);

        // The reference is kept only when the line has a purchase order header whose order type is
        // 0; in every other case it is cleared before it reaches the stock history.
        if (workOrderLine.getPurchaseOrderLine() == null
                || workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader()
                == null || (workOrderLine.getPurchaseOrderLine().
                getPurchaseOrderHeader().getOrdertype()
                != 0)) {
            referenceImmediateIssue = null;
        }

        // An ID code identifies a single item, so only one is issued.
        if (IDCode != null && !IDCode.equals("")) {
            // A given ID code names a single garment, so the requested quantity is overridden to
            // 1, and every later quantity-based update uses 1.
            quantity = 1;
        }
        ArrayList custActivities = null;
        // Customer activities are only looked up when an ID code must be generated and the work
        // order has a customer; position 0 is read as a Long and position 1 as a String when the
        // code is generated.
        if ((IDCode == null || IDCode.equals(""))
                && workOrder.getCustomer() != null) {
            custActivities = pdCustomerActivities
                    .getProcessBUCodeForProduct(
                    workOrder.getCustomer().getID(),
                    wearerInventory.getProduct().getID());
        }
        String plantCode = pdPlant.getPlantCodeForBusinessUnit(processBusinessUnitID);

        pdQualityGrade.loadInfo(qualityGrade);
        cachedQG.add(qualityGrade);
        ProductListPerCustomer plpc = scanService.getProductListPerCustomer(
            wearerEmployment.getWearer().getCustomer().getID(),
            workOrderLine.getProduct().getID(),
            workOrderLine.getSizeDefinition().getID(),
            workOrderLine.getFinishingMethod().getID(),
            ABSUtil.fromDateToLong(deliveryDate));
        ScanProcedures scanProcedures = getScanProcedures();
        for (int i = 0; i < quantity; i++) {
            // A new garment sequence number is drawn for every item, in both the unique and the
            // non-unique branch.
            int garmSeqNo = scanService.getNextSequenceWI(wearerInventoryID);
            if (issueUnique) {
                if (!issueSubstitutionFromStock) {
                    uniqueItem = new UniqueItemNonPool();
                } else {
                    // With substitution from stock, the existing item found by the ID code is
                    // reused instead of creating a new one, and a temporary ID on it is replaced
                    // by the scanned code.
                    uniqueItem = (UniqueItemNonPool) scanProcedures.
                            getCurrentUniqueItem(IDCode);
                    if (uniqueItem.getUniqueItemFixedInfo().isTemporaryID()) {
                        //overwrite the temp. id
                        uniqueItem.setPrimaryID(IDCode);
                        uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
                    }
                }
                // A non-empty ID code always wins; otherwise a code is generated, per business
                // unit when customer activities were found, or a plain one.
                if (IDCode != null && !IDCode.equals("")) {
                    uniqueItem.setPrimaryID(IDCode);
                } else {
                    if (workOrder.getCustomer() != null) {
                        if (custActivities != null) {
                            uniqueItem.setPrimaryID(scanService.generateIdCodeBU(
                                    1,
                                    (Long) custActivities.get(0),
                                    (String) custActivities.get(1)));
                        } else {
                            uniqueItem.setPrimaryID(scanService.generateIdCode(
                                    1));
                        }
                    } else {
                        uniqueItem.setPrimaryID(scanService.generateIdCode(
                                1));
                    }
                }
                if (secondaryIDCode != null) {
                    uniqueItem.setSecondaryID(secondaryIDCode);
                }
                //assign the idcode to the secondary as well when configured
                if (scanService.isAssignIDCodeToSecondary(
                        processBusinessUnitID, 1, uniqueItem.getPrimaryID(), plantCode)) {
                    uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
                }
                ArrayList processedEmblems = new ArrayList();
                if (emblems != null) {
                    Iterator ite = emblems.iterator();
                    while (ite.hasNext()) {
                        UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
                        UniqueItemEmblem uie1 = (UniqueItemEmblem) uie
                                .makeCopy();
                        // Emblem quantities are spread evenly over the items by integer division,
                        // e.g. 5 emblems over a quantity of 2 gives 2 per item and the remainder
                        // is dropped. The loop never runs for a quantity of 0, so this line is not
                        // reached then.
                        uie1.setQuantity(uie.getQuantity() / quantity);
                        processedEmblems.add(uie1);
                    }
                }
                if (substProduct != null) {
                    uniqueItem.setSubstituteWorkOrderLine(workOrderLine);
                }
                // For a sold or customer-owned item without a related customer, the wearer's
                // customer is used. The variable keeps that value for the rest of the loop and for
                // the issue history written later.
                boolean issueCustomerOwned = itemWillBeSold
                        || uniqueItem.isCustomerOwned();
                if (issueCustomerOwned && relatedCustomer == null) {
                    relatedCustomer = wearerEmployment.getWearer().getCustomer();
                }
                valuesToReturn.addAll(scanProcedures.issueNonPoolUniqueItem(
                        true, wearerInventory,
                        workOrderLine.getProduct(),
                        workOrderLine.getSizeDefinition(),
                        workOrderLine.getFinishingMethod(),
                        wearerEmployment, workOrderID,
                        processBusinessUnit,
                        deliveryDate,
                        route, startRentFrom, startDateFullRent,
                        endDateFullRent, reasonCode, flagStartDate, supplier,
                        supplier.getCurrency(), relatedCustomer,
                        itemWillBeSold, itemFreeOfCharge,
                        qualityGrade, requestedGrade, garmSeqNo, false,
                        uniqueItem, modifications, processedEmblems,
                        codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID,
                        nameLabelPrinterID, true, calledFromReceiveItemsFromPO,
                        workOrderLine.getPurchaseOrderLine(),
                        issueAsLeaseItem, replacementPrice, false,
                        putMissingFlag, missingFlagDate,
                        missingFlagRemark, substProduct, substSize,
                        qtyToIssue, workOrderLine, issueCustomerOwned, false,
                        false, uiFlagMissingModifications,
                        optionSelected, stopID, dtoPhaseInQty, plpc, cachedQG));

                // Without outscan delivery, the item is out-scanned right away. Its flags are
                // cleared and its last out route and date are set before the out-scan runs.
                if (!outscanDelivery) {
                    getSession().setCurrentBatchJob(null);
                    uniqueItem.setAllUniqueItemFlags(null);
                    if (uniqueItem.getUniqueItemRoute() != null) {
                        uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
                        uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
                    }
                    scanProcedures.processOutScan(uniqueItem, null, true, true, null, null, -1L, true, 0L,
                            null, false, null, reasonCodeID, -1);
                }
                // Create the Receive in StockRoom History
                if (calledFromReceiveItemsFromPO) {
                    ReceiveInStockHistory receiveInStockHistory = uniqueItem
                            .makeReceiveInStockHistory(getSession().toUserSession(),
                            workOrderLine.getPurchaseOrderLine()
                            .getPurchaseOrderHeader().getStockRoom(), workOrderLine
                            .getPurchaseOrderLine().getPurchaseOrderHeader()
                            .getCustomer(), 0,
                            workOrderLine.getPurchaseOrderLine()
                            .getPurchaseOrderHeader().getPurchaseOrderNumber(),
                            referenceImmediateIssue);
                    pdReceiveInStockHistory.create(receiveInStockHistory);
                }
                qtyToIssue--;
                if (scanService.hasModuleNoDeliveryReasons() && hasBatchJob) {
                    // The item to be replaced is linked only on the first iteration; later items
                    // pass -1.
                    pdWorkOrderLineReplacement.updateWorkOrderLineReplacementForIssue(
                        workOrderLineID, i == 0 ? uniqueItemToBeReplacedId : -1L,
                            uniqueItem.getID(), wearerInventory.getID());
                }
            } else {
                // The employment is attached to the inventory before the non-unique issue, which
                // reads it from there.
                wearerInventory.setWearerEmployment(wearerEmployment);
                valuesToReturn.addAll(scanProcedures.issueNonPoolNonUniqueItem(
                        wearerInventory, wearerEmployment,
                        processBusinessUnit, deliveryDate, route, startRentFrom, startDateFullRent,
                        endDateFullRent, flagStartDate, reasonCode,
                        wearerEmployment.getWearer().getCustomer(),
                        relatedCustomer, itemWillBeSold, itemFreeOfCharge,
                        qualityGrade, requestedGrade,
                        garmSeqNo, false, emblems, codeLabelLayoutID,
                        nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID,
                        putMissingFlag, missingFlagDate,
                        substProduct, substSize, workOrderLineID, stopID));
            }
        }
        // Update the Unique Item Flag Object.
        boolean detStartRentNotAtMomentOfGenWO = (determineStartRent
                == 1);
        // A setting value of 1 uses the plain flag update. Any other value also passes the start
        // rent mode and date. Either way the return value is the number of flags that were
        // updated.
        int qtyUpdated = detStartRentNotAtMomentOfGenWO
                ? pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(workOrderLineID,
                -1L, quantity)
                : pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(
                Transaction.getConnection(), workOrderLineID, -1L, quantity,
                true, startRentFrom, startDateFullRent, true, true);
        // Flags not covered by unique items go to the non-unique flags, e.g. quantity 3 with 2
        // unique flags updated leaves 1 non-unique flag to update.
        if (qtyUpdated < quantity) {
            pdNonUniqueItem.updateNonUniqueItemFlagWhenReplaced(workOrderLineID,
                    -1L, quantity - qtyUpdated);
        }
        // The substitute flags are only updated when this issue is not itself a substitution but
        // the line already holds substitute quantity.
        if (substProduct == null && workOrderLine.getQuantitySubstitute() > 0) {
            int qtyUpdated2 = pdUniqueItemFlag.updateUniqueItemFlagWhenSubstitute(
                    workOrderLineID, quantity);
            if (qtyUpdated2 < quantity) {
                pdNonUniqueItem.updateNonUniqueItemFlagWhenSubstitute(
                        workOrderLineID, quantity - qtyUpdated2);
            }
        }
        if (!issueUnique) {
            if (calledFromReceiveItemsFromPO) {
                ReceiveInStockHistory receiveInStockHistory =
                        new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
                        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom(),
                        reasonCode, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader()
                        .getCustomer(), workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
                        requestedGrade, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader()
                        .getCustomer() != null, 0, 0, quantity, workOrderLine.getPurchaseOrderLine().
                        getPurchaseOrderHeader().getPurchaseOrderNumber(), getSession()
                        .getWorkstationCode());
                receiveInStockHistory.setSupplierDelNoteNumber(referenceImmediateIssue);
                pdReceiveInStockHistory.create(receiveInStockHistory);
            }

            IssueHistory issueHistory = NonUniqueItem.makeIssueHistory(getSession().
                    toUserSession(), processBusinessUnit, wearerEmployment.getWearer().
                    getCustomer(),
                    relatedCustomer,
                    startRentFrom == 1 ? new Date(System.currentTimeMillis())
                    : deliveryDate, itemFreeOfCharge, itemWillBeSold,
                    qualityGrade, requestedGrade, reasonCode, workOrderLine.getProduct(),
                    workOrderLine.getSizeDefinition(), wearerEmployment);
            issueHistory.setQuantity(quantity);
            if (substProduct != null) {
                issueHistory.setProduct(substProduct.getProduct());
                issueHistory.setSizeDefinition(substSize.getSize());
                if (substSize.getQualityGrade() != null) {
                    issueHistory.setIssueGrade(substSize.getQualityGrade());
                }
                issueHistory.setSubstituteProduct(workOrderLine.getProduct());
                issueHistory.setSubstituteSizeDefinition(
                        wearerInventory.getSizeDefinition());
            }
            if (calledFromReceiveItemsFromPO) {
                if (workOrderLine.getPurchaseOrderLine() != null) {
                    issueHistory.setStockRoom(
                            workOrderLine.getPurchaseOrderLine()
                            .getPurchaseOrderHeader().getStockRoom());
                }
            }
            // For a flat-rated customer, only the first garment of an employment's first issue
            // keeps status 0. For example, quantity 3 on a first issue stores one record (qty 1,
            // status 0) here and a second one (qty 2, status 1) below. On a later issue, all of
            // them get status 1.
            if (issueHistory.getIssueStatus()
                    == 0
                    && wearerEmployment.getDistributionPoint().
                    getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                //First issue for this employment?
                boolean firstIssue = scanProcedures.isFirstIssuePerEmployment(
                        wearerEmployment.getID());
                if (!firstIssue) {
                    issueHistory.setIssueStatus(1);
                } else {
                    // Mark the first garment as flat monthly fee
                    if (quantity > 1) {
                        issueHistory.setQuantity(1);
                        pdIssueHistory.create(issueHistory);
                        // Mark the other garments with the next issue status.
                        issueHistory.setIssueStatus(1);
                        issueHistory.setQuantity(quantity - 1);
                    }
                }
            }
            issueHistory.setWorkOrder(workOrder);
            // When the first-issue split above ran, this is the second record for the remaining
            // garments.
            pdIssueHistory.create(issueHistory);
            // ---------------- Update the emblem Realisation ---------------------
            scanProcedures.updateUIEmblems(emblems, null, workOrderLine
                    .getProduct(), issueHistory, wearerEmployment.getWearer()
                    .getCustomer(), wearerEmployment
                    .getDistributionPoint(), wearerEmployment, reasonCode,
                    issueHistory.getIssueStatus(), qtyToIssue,
                    quantity, workOrderLine.getID());
            if (itemWillBeSold) {
                Customer customer = wearerInventory.getWearerEmployment()
                        .getWearer().getCustomer();
                StockRoom stockRoom = null;
                if (calledFromReceiveItemsFromPO) {
                    if (workOrderLine.getPurchaseOrderLine() != null) {
                        stockRoom = workOrderLine.getPurchaseOrderLine()
                                .getPurchaseOrderHeader().getStockRoom();
                    }
                }
                scanProcedures.createGarmentSalesHistory(null, customer,
                        wearerEmployment.getDistributionPoint().getDepartment(), wearerEmployment.
                        getDistributionPoint(), wearerEmployment, workOrderLine.getProduct(),
                        workOrderLine.getSizeDefinition(), requestedGrade, customerRelated,
                        quantity, 0.0, stockRoom, workOrderLine, 0,
                        reasonCode);
            }
        }
        boolean isWorkorderLineCompleted = false;
        //replacement without substitution
        if (substProduct == null) {
            // Completion compares the ordered quantity with either the filled or the substitute
            // quantity alone, never with their sum.
            workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + quantity);
            isWorkorderLineCompleted = workOrderLine.getQuantityOrdered()
                    == workOrderLine.getQuantityFilled();
        } else {// substitution
            workOrderLine.setQuantitySubstitute(workOrderLine.getQuantitySubstitute()
                    + quantity);
            isWorkorderLineCompleted = workOrderLine.getQuantityOrdered()
                    == workOrderLine.getQuantitySubstitute();
        }
        // Completion date is set as soon as nothing remains to do, also when the quantity is
        // overshot.
        if (workOrderLine.getQuantityTODO() <= 0) {
            workOrderLine.setCompletionDate(new Date(System.currentTimeMillis()));
        }
        if (workOrderLine.getReplaceOption() == 1
                && workOrderLine.getOldWearerInventory() != null) {
            pdWearerInventory.updateQtyToBeReturnedDecreaseMaxForOldWI(
                    workOrderLine.getOldWearerInventory().getID(), workOrderLine, quantity);
        }
        // Setting values 0 and 2 write the start rent mode and date onto the line, the work order
        // and all its lines; a value of 1 leaves them as they were.
        if (determineStartRent == 0
                || determineStartRent == 2) {
            workOrderLine.setStartRentDate(startDateFullRent);
            // Set the new startRentFrom and startDateFullRent
            workOrder.setStartRentFrom(startRentFrom);
            workOrder.setStartRentDate(startDateFullRent);
            // Update the start rent date on the work order's lines
            pdWorkOrderLine.updateStartRentDateForWorkOrder(workOrder
                    .getID(), startDateFullRent, true);
            pdWorkOrder.storeInfo(workOrder);
        }
        // Update the workorder line
        pdWorkOrderLine.storeInfo(workOrderLine);
        // Updates the Work Order
        long newWorkOrderStatusID = pdWorkOrder.updateWorkOrderStatus(workOrderID);
        // Update Wearer Inventory for the issue.
        pdWearerInventory.updateWearerInventoryForIssueWO(wearerInventoryID,
                quantity, itemFreeOfCharge,
                wearerEmployment.getWearer().getCustomer().isSwingSuitDelivery(),
                workOrderLine.getID(), workOrderLine.getWorkOrder().getRequestDate(),
                false, true, isWorkorderLineCompleted);

        // Update stock and purchase order info when the items were received
        // from a purchase order.
        if (calledFromReceiveItemsFromPO
                && workOrderLine.getPurchaseOrderLine() != null) {
            scanService.updateStockAndPurchaseOrderInfo(true,
                    workOrderLine, quantity, reqQualityGradeID);
        }
        if (substProduct != null && substProduct.getProduct().isRecordPassiveStock()) {
            scanService.updateNonUniqueStockNoWO(reservations, false, quantity,
                    reasonCodeID, pdWearerInventory.isSales(reasonCodeID,
                    wearerInventory.getID()));
        }
        if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
            // The work order is loaded again so its customer and wearer employment are filled in
            // for the budget update.
            pdWorkOrder.loadInfo(workOrderLine.getWorkOrder());
            Customer c = pdCustomer.getCustomerMinimalInfo(workOrderLine
                    .getWorkOrder().getCustomer().getID());
            if (c.isWearerGarmentsBudget()) {
                //get information about wearer budget for given date range
                long[] wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID,
                        today, today);
                pdWearerBudgetTransaction.updateBudgetForIssue(workOrderLine.getWorkOrder()
                        .getWearerEmployment().getID(),
                        workOrderLine.getProduct().getID(), workOrderLine.getWorkOrder().
                        getWorkOrderNumber(), workOrderLine.getWearerGarmentBudgetValue(),
                        (int) wearerActBudget[1], (int) wearerActBudget[2], quantity, issueUnique);
            }
        }

        //Picklist based issue
        if (fromPLBasedIssue) {
            pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(quantity,
                    pickListId, pickListLineOriginId, workOrderID);
        }
        // The work order status is always placed first, shifting the issue results one position
        // later.
        valuesToReturn.add(0, Long.valueOf(newWorkOrderStatusID));
        return valuesToReturn;
    }


	@AbsTransactional(doCommit = true)
	public ArrayList issueNonPoolItemFromStockWO(long ldeliveryDate, long routeID, long wearerInventoryID, long workOrderLineID, long workOrderID,
			long wearerEmploymentID, long processBusinessUnitID, boolean issueUnique, long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
			int startRentFrom, long lstartDateFullRent, long lendDateFullRent, long lflagStartDate, boolean itemFreeOfCharge, boolean itemWillBeSold,
			boolean customerRelated, boolean outscanDelivery, boolean fromUniqueStock, ArrayList typeOfStock, String IDCode, int quantity,
			ArrayList modifications, ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
			boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag, long lmissingFlagDate, String missingFlagRemark, SubstituteProduct substProduct,
			SubstituteSize substSize, ArrayList reservations, boolean updateUniqueItemsProductSize, boolean calledFromDirectIssue, int quantDirect, long uniqueItemToBeReplacedId,
			ArrayList uiFlagMissingModifications, int optionSelected, long pickListId, long pickListLineOriginId, DTONumber2 dtoPhaseInQty, String secondaryIDCode, long stopID,
			boolean		isWorkOrderLineLinkedToPickList,long purchaseOrderLineID, PickListLine pll, int reference, String referenceImmediateIssue
			) throws ServerArchipelException {
		return scanService.issueNonPoolItemFromStockWO(ldeliveryDate, routeID, wearerInventoryID, workOrderLineID, workOrderID, wearerEmploymentID,
				processBusinessUnitID, issueUnique, reasonCodeID, reqQualityGradeID, qualityGradeID, startRentFrom, lstartDateFullRent, lendDateFullRent,
				lflagStartDate, itemFreeOfCharge, itemWillBeSold, customerRelated, outscanDelivery, fromUniqueStock, typeOfStock, IDCode, quantity,
				modifications, emblems, codeLabelLayoutID, nameLabelLayoutID, calledFromReceiveItemsFromPO, issueAsLeaseItem, replacementPrice, putMissingFlag,
				lmissingFlagDate, missingFlagRemark, substProduct, substSize, reservations, updateUniqueItemsProductSize, calledFromDirectIssue, quantDirect,
				uniqueItemToBeReplacedId, uiFlagMissingModifications, optionSelected, pickListId, pickListLineOriginId, dtoPhaseInQty, secondaryIDCode,stopID,
				isWorkOrderLineLinkedToPickList, purchaseOrderLineID, pll, reference, referenceImmediateIssue);
	}

	@AbsTransactional(doCommit = true)
	public long issueSalesItem(long workOrderLineID, long processBusinessUnitID, String IDCode, int quantity, long ragReasonID, ArrayList modifications,
			ArrayList reservations, ArrayList emblems, boolean putMissingFlag, long missingFlagDate, String missingFlagRemark, ArrayList uiFlagMissingModifications,
			boolean calledFromReceiveItemsFromPO, int quantityDirect, boolean uniquelyCoded, long pickListId, long pickListLineOriginId,
			boolean isWorkOrderLineLinkedToPickList, long purchaseOrderLineID, String referenceImmediateIssue) throws ServerArchipelException {
		return scanService.issueSalesItem(workOrderLineID, processBusinessUnitID, IDCode, quantity, ragReasonID, modifications, reservations, emblems,
				putMissingFlag, missingFlagDate, missingFlagRemark, uiFlagMissingModifications, calledFromReceiveItemsFromPO, quantityDirect, uniquelyCoded,
				pickListId, pickListLineOriginId, isWorkOrderLineLinkedToPickList, purchaseOrderLineID, referenceImmediateIssue);
	}

	public PersistentObject getUniqueItemForRagFromStock(String idCodeStr) throws ServerArchipelException {
		long itemID = -1;
		try {
			itemID = pdUniqueItem.getUniqueItemIDCheckTemporary(idCodeStr);
			// -1 means the code is not a unique item. The code is then tried as a ragged item, and
			// an exception is raised if it is not found there either.
			if (itemID != -1) {
				UniqueItem ui = null;
				// The item is built as the non-pool or the pool subclass before it is loaded, so
				// that load fills the matching subclass.
				if (pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
					ui = new UniqueItemNonPool(itemID);
				} else {
					ui = new UniqueItemPool(itemID);
				}
				pdUniqueItem.load(ui);
				// make sure all needed references are loaded
				if (ui.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
					pdStockRoomLocation.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation());
					pdStockRoom.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
				}
				pdColor.loadInfo(ui.getProduct().getColor());
				pdFabric.loadInfo(ui.getProduct().getFabric());
				pdWashingProcess.loadInfo(ui.getProduct().getWashingProcess());
				pdQualityGrade.loadInfo(ui.getUniqueItemFixedInfo().getQualityGrade());
				return ui;
			} else {
				itemID = pdRaggedItem.getUniqueItemID(idCodeStr);
				if (itemID == -1) {
					throw new ServerArchipelException(getResourceBundle().getString("ID_Code") + " " + idCodeStr + " " + getResourceBundle().getString("msghas_not_been_found_"),
							"");
				}
				return new RaggedItem(itemID);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}

	/**
	 * Rags a unique item from stock, detaching its emblems first
	 */
	@AbsTransactional(doCommit = true)
	public void ragUniqueItemFromStock(boolean forRagBatch, UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock, boolean correction, ReasonCode reason)
			throws ServerArchipelException {
		Iterator it;
		UniqueItemEmblem uie;
		// All emblems are detached from the item before the item itself is ragged.
		if ((uniqueitem.getAllEmblems() != null) && (uniqueitem.getAllEmblems().size() > 0)) {
			it = uniqueitem.getAllEmblems().iterator();
			while (it.hasNext()) {
				uie = (UniqueItemEmblem) it.next();
				scanService.detachUniqueEmblem(uniqueitem, uie, ragReason);
			}
		}
		getScanProcedures().ragUniqueItemFromStock(forRagBatch, uniqueitem, ragReason, modifiedStock, correction, reason);
	}

	@AbsTransactional(doCommit = true)
	public void ragNonUniqueItemFromStock(long stockRoomID, boolean customerOwned, long customerID, long productID, long supplierID, long sizeID, long gradeID,
			long ragReasonID, int quantity, long reasonCodeID, boolean storeNonUniqueLoc, long locationID, long stockResGradeID) throws ServerArchipelException {
		getScanProcedures().ragNonUniqueItemFromStock(stockRoomID, customerOwned, customerID, productID, supplierID, sizeID, gradeID, ragReasonID, quantity, reasonCodeID,
				storeNonUniqueLoc, locationID, stockResGradeID);
	}

	/**
	 * Method for garment dispenser
	 */
	public ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemsInGarmentDispenser(sc);
	}

	/**
	 * Batch to rag multiple items
	 */
	@AbsTransactional(doCommit = true)
	public void ragItemsInBatch(final CallbackObject progress, SelectionCriteria sc, String dialogCode, ArrayList stays) throws ServerArchipelException {

		long absLogProcessJobID = -1;
		final int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
		// A process log job is created only for a log destination setting of 0 or greater, other
		// than 1. For any other setting, -1 is passed on as the job ID. A null job also leaves the
		// ID at -1.
		if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}
		getScanProcedures().ragItemsInBatch(progress, sc, settingLogDestination, absLogProcessJobID, stays);
	}

	/**
	 * Gets informations from container using the barcode
	 */
	@AbsTransactional(throwToCaller = ScanException.class)
	public ContainerScanInfo getContainerInfoForScan(String IDCode) throws ServerArchipelException, ScanException {
		return getScanProcedures().getContainerInfoForScan(IDCode);
	}

	/**
	 * Processes a container scan with the given tare weight
	 */
	@AbsTransactional(doCommit = true)
	public void processContainerScan(long transactionTypeID, double tareWeight) throws ServerArchipelException {
		getScanProcedures().processContainerScan(transactionTypeID, tareWeight);
	}

	/**
	 * Storage station scan functionality
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public void processStorageScan(long uiID, ArrayList scanFlags, ActiveStockLocation activeStockLocation) throws ServerArchipelException, ScanException {
		ScanProcedures scanProcedures = getScanProcedures();
		try {
			scanProcedures.processStorageScan(uiID, scanFlags, activeStockLocation);
		} finally {
			scanProcedures.removeUI(uiID);
		}
	}

	/**
	 * Treatment station scan functionality
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public int processTreatmentScan(long uiID, boolean accept, ArrayList scanFlags, ArrayList registeredTreatments, String batchNumber, long treatmentDateL)
			throws ServerArchipelException, ScanException {
		Date treatmentDate = ABSUtil.fromLongToDate(treatmentDateL);
		ScanProcedures scanProcedures = getScanProcedures();
		int ret = 0;
		try {
			// undo any (logistic) transactions still left on this item before processing the treatment
			UniqueItem ui = scanService.getUniqueItem(uiID);
			// The 7 versus 0 choice depends on whether the no-delivery-reasons module is present.
			ret = scanProcedures.undoOutscanSortBatch(ui.getPrimaryID(), null, false, scanService.hasModuleNoDeliveryReasons() ? 7 : 0, false,
					25);
			scanProcedures.processTreatmentScan(uiID, accept, scanFlags, registeredTreatments, batchNumber, treatmentDate);
		} finally {
			scanProcedures.removeUI(uiID);
		}
		return ret;
	}

	/**
	 * Determines an active stock location for the unique item
	 */
	@AbsTransactional(throwToCaller = ScanException.class)
	public ActiveStockLocation determineActiveStockLocation(long uiID) throws ServerArchipelException, ScanException {
		return getScanProcedures().determineActiveStockLocation(uiID);
	}

	public ActiveStockLocation getActiveStockLocation(String idCode) throws ServerArchipelException {
		try {
			// lookup barcode
			long id = HelperService.getIDByCode("ACTIVESTOCKLOCATION", "ACTIVESTOCKLOCATION_ID", "UNIQUEID", idCode,
					"BUSINESSUNIT_ID", Long.valueOf(getSession().getCurrentBusinessUnit().getID()));
			// load data
			ActiveStockLocation activeStockLocation = new ActiveStockLocation(id);
			pdActiveStockLocation.load(activeStockLocation);
			return activeStockLocation;
		} catch (ExhaustedResultSetException e) {
			return null;
		}
	}

	public ArrayList getUniqueItemsForActiveStockLocation(long activeStockLocationID) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemsForActiveStockLocation(activeStockLocationID);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public boolean checkActiveStockLocationDeliverySchemeAndDay(long uiID, ActiveStockLocation asl) throws ServerArchipelException, ScanException {
		return getScanProcedures().checkActiveStockLocationDeliverySchemeAndDay(uiID, asl);
	}

	public ArrayList getUniqueItemsSmall(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemsSmall(sc);
	}

	@AbsTransactional(doCommit = true)
	public void copyActiveStockLocations(String fromSection, String toSection, boolean copyDays, boolean copyStandardDeliveries) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only active locations of the source section are copied.
		sc.addCondition("section", 1, fromSection, 9);
		sc.addCondition("active", 1, "Y", 9);
		ArrayList fromData = pdActiveStockLocation.getCollection(sc);
		if (fromData == null) {
			return;
		}
		Iterator it = fromData.iterator();
		ActiveStockLocation newActiveStockLocation;

		while (it.hasNext()) {
			ActiveStockLocation activeStockLocation = (ActiveStockLocation) it.next();
			pdActiveStockLocation.loadInfo(activeStockLocation);
			if (copyDays) {
				activeStockLocation.setAllDays(pdActiveStockLocationDay.loadAll(activeStockLocation.getID()));
			} else {
				// When days or delivery schemes are not wanted, they are cleared on the source
				// object before makeCopy, so the copy does not carry them.
				activeStockLocation.setAllDays(null);
			}
			if (copyStandardDeliveries) {
				activeStockLocation.setAllDelSchemes(pdActiveStockLocationDelScheme.loadAll(activeStockLocation.getID()));
			} else {
				activeStockLocation.setAllDelSchemes(null);
			}
			newActiveStockLocation = (ActiveStockLocation) activeStockLocation.makeCopy();
			newActiveStockLocation.setSection(toSection);
			// The unique ID is cleared on the copy, since it would otherwise duplicate the
			// source's ID.
			newActiveStockLocation.setUniqueID(null);
			try {
				// A copy that breaks a unique constraint is skipped silently, and the loop goes on
				// with the next location.
				pdActiveStockLocation.create(newActiveStockLocation, false);
			} catch (UniqueConstrainedException ex) {
			}
		}
	}

	@AbsTransactional(doCommit = true)
	public void clearUniqueItemActiveLocation(long uniqueItemID) throws ServerArchipelException {
		// Sets the item's active stock location to null, which detaches it from any location.
		pdUniqueItem.updateColumn("UNIQUEITEM", "ACTIVESTOCKLOCATION_ID", uniqueItemID, null, 2);
	}

	public long noOfCustomersInUniqueItems(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.noOfCustomersInUniqueItems(sc);
	}

	public long noOfProductSizesInUniqueItems(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.noOfProductSizesInUniqueItems(sc);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateActiveStockDelivery(long routeControlID) throws ServerArchipelException {
		return scanService.generateActiveStockDelivery(routeControlID, true);
	}

	/**
	 * @param productID
	 * @param sizeID
	 * @param customerID
	 */
	public ArrayList getExpectedItemsForActiveOutscan(long productID, long sizeID, long customerID) throws ServerArchipelException {
		return pdUniqueItem.getExpectedItemsForActiveOutscan(productID, sizeID, customerID);
	}

	/**
	 * @param activeStockDeliveryID
	 * @param activeStockLocationID
	 * @param activeStockDeliveryDetailID
	 */
	public void setActiveStockOutscanDelivery(long activeStockDeliveryID, long activeStockLocationID, long activeStockDeliveryDetailID)
			throws ServerArchipelException {
		ActiveStockDelivery asd = new ActiveStockDelivery(activeStockDeliveryID);
		pdActiveStockDelivery.load(asd);
		ActiveStockLocation asl = null;
		// An ID of 0 or below means no location or detail, and null is passed on for it. The
		// location is not loaded, only its ID is set.
		if (activeStockLocationID > 0) {
			asl = new ActiveStockLocation(activeStockLocationID);
		}
		ActiveStockDeliveryDetail asdd = null;
		if (activeStockDeliveryDetailID > 0) {
			asdd = new ActiveStockDeliveryDetail(activeStockDeliveryDetailID);
			pdActiveStockDeliveryDetail.load(asdd);
		}
		getScanProcedures().setActiveStockOutscanDelivery(asd, asl, asdd);
	}

	@AbsTransactional(doCommit = true)
	public void expectedItemNotFoundOnActiveStock(long uniqueItemID, String primaryID) throws ServerArchipelException {
		getScanProcedures().expectedItemNotFoundOnActiveStock(uniqueItemID, primaryID);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateActiveStockDeliveryPerRoute(long routeControlID) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		// Each packing note line is matched to an existing delivery row on route, product, size,
		// finishing method and deliver-from 2. If a row matches, the line's standard and variation
		// amounts are added to it. If none matches, a new row is created. A lookup that finds
		// nothing leaves id at 0, and that takes the create branch.
		pdActiveStockDelivery.updateQuantityRequested(routeControlID);
		ArrayList pnLines = pdPackingNoteLine.getLinesForOutscanPerRoute(routeControlID);
		String[] fieldNames = { "ROUTECONTROL_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID",
				"FINISHINGMETHOD_ID", "DELIVERFROM" };
		if (pnLines != null) {
			Iterator it = pnLines.iterator();
			while (it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine) it.next();
				ActiveStockDelivery asd = new ActiveStockDelivery();
				// The 2 here must stay the same as the deliver-from value set on newly created
				// rows below. Otherwise the lookup would never find the rows this method created
				// on an earlier pass.
				Object[] values = { routeControlID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), 2 };
				long id = 0;
				try {
					id = HelperService.getIDByCode("ACTIVESTOCKDELIVERY", "ACTIVESTOCKDELIVERY_ID", 5, fieldNames, values);
				} catch (ExhaustedResultSetException ex) {
				}
				if (id > 0) {
					asd.setID(id);
					pdActiveStockDelivery.loadInfo(asd);
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setQuantityRequested(asd.getQuantityRequested() + pnl.getStandardAmount() + pnl.getVariationAmount());
					pdActiveStockDelivery.store(asd);
				} else {
					asd.setBusinessUnit(getSession().getCurrentBusinessUnit());
					asd.setRouteControl(new RouteControl(routeControlID));
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setFinishingMethod(pnl.getFinishingMethod());
					asd.setDeliverFrom(2);
					asd.setQuantityRequested(pnl.getStandardAmount() + pnl.getVariationAmount());
					asd.setID(pdActiveStockDelivery.create(asd));
				}
				// Only deliveries with quantity still open are returned. For example, requested
				// 10, delivered 6 and substituted 4 leaves 0, so the delivery is left out, while
				// requested 10 and delivered 7 leaves 3 and is kept.
				if (asd.getQuantityRequested() - asd.getQuantityDelivered() - asd.getQuantitySubstituted() > 0) {
					// Several packing note lines can match the same delivery row. The earlier
					// entry is removed so that the list holds the delivery only once, carrying its
					// latest accumulated quantity. This relies on the equals of
					// ActiveStockDelivery.
					int i = all.indexOf(asd);
					if (i >= 0) {
						all.remove(i);
					}
					all.add(asd);
				}
			}
		}
		// This runs after every packing note line has been merged, so rows left with a zero
		// quantity for the route are dropped from storage as well.
		pdActiveStockDelivery.removeAllZeroQuantitiesPerRoute(routeControlID);
		return all;
	}

	/**
	 * This method will be used to set the normal mode for outscanning per route.
	 * 
	 * @param normalOutscanPerRoute
	 * @throws ServerArchipelException
	 */
	public void setNormalModeOutscanPerRoute(boolean normalOutscanPerRoute) throws ServerArchipelException {
		getScanProcedures().setNormalModeOutscanPerRoute(normalOutscanPerRoute);
	}


	@Override
	public long getReportParamsForResValuePerWearerReport(CallbackObject progressBar, String natAccountCode,
			String chainCode, long masterAccountID, long debtorID, long minCustNo, long maxCustNo,
			boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer,
			long maxWearer, boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions,
			String minFunction, String maxFunction, boolean allProducts, String minProduct, String maxProduct,
			boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag,
			String maxFlag, boolean onlyInactiveWearers, long lresValueDate, double minResidualValue, boolean isCustomerBNL, boolean useLinearDepreciation)
			throws ServerArchipelException {

		double price = 0;
		Date resValueDate = ABSUtil.fromLongToDate(lresValueDate);

		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
		ArrayList uniqueItems = null;
		ProxyCallbackProgressListener proxyPL = null;
		uniqueItems = this.pdUniqueItem.getAllForResValuePerWearerReport(natAccountCode, chainCode, masterAccountID,
				debtorID, minCustNo, maxCustNo, allDepartments, minDepartment, maxDepartment, allWearers, minWearer,
				maxWearer, allEmployments, minEmployment, maxEmployment, allFunctions, minFunction, maxFunction,
				allProducts, minProduct, maxProduct, allFinishing, minFinishing, maxFinishing, allFlags, minFlag,
				maxFlag, onlyInactiveWearers);

		if (uniqueItems != null && uniqueItems.size() != 0) {
			proxyPL = new ProxyCallbackProgressListener(progressBar);
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(uniqueItems.size());

			long prevProductID = -1;
			long prevSizeDefID = -1;
			long prevFinMethodID = -1;
			long prevCustomerID = -1;
			long rvsID = -1;
			// The previous product, size, finishing method and customer IDs and price act as a
			// one-entry price cache: a price is looked up again only when one of the four IDs
			// differs from the item before, so runs of equal items share one lookup. The -1
			// starting IDs force a lookup on the first item.
			double prevPrice = 0;

			ArrayList reportParams = new ArrayList();

			Iterator it = uniqueItems.iterator();
			while (it.hasNext()) {
				UniqueItem ui = (UniqueItem) it.next();
				double percentage = 0;
				double amount = 0;

				if (useLinearDepreciation) {
					/*
					 * Berekening restwaardepercentage op basis van lineaire afschrijving
					 */
					Date cDate = resValueDate;
					// An item whose full-rent end date lies before the report date has no residual
					// value left; the price is set to 0 here but is still looked up again below.
					if (ABSUtil.compareSQLDates(ui.getUniqueItemFixedInfo().getEndDateFullRent(), cDate) < 0) {
						percentage = 0;
						price = 0;
					} else {
						double d1 = ABSUtil.getNoDaysInBetween(cDate, ui.getUniqueItemFixedInfo().getFirstIssueDate());
						d1 = (d1 / 7); // Aantal weken n.a.v. eerste uitgifte
						// tot moment rapport.
						double issueWeeks = ABSUtil.roundUp(d1); // hele weken
						d1 = ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getEndDateFullRent(), ui
								.getUniqueItemFixedInfo().getFirstIssueDate());
						d1 = (d1 / 7); // Aantal weken n.a.v. eerste uitgifte
						// tot moment waarop het artikel waarde
						// 0 moet krijgen
						double rentWeeks = ABSUtil.roundUp(d1); // hele weken
						// A full-rent end in the same week as the first issue would divide by
						// zero, so the percentage is 0 instead.
						if (rentWeeks != 0) {
							// Linear depreciation over whole weeks. Example: 26 weeks since first
							// issue and 104 weeks from first issue to the full-rent end give 100 -
							// 100 * 26 / 104 = 75 percent. The result is rounded to a whole
							// percent and floored at 0.
							d1 = 100 - (100 * (issueWeeks / rentWeeks));
							percentage = (long) ABSUtil.round(d1, 0);
							percentage = ((percentage < 0) ? 0 : percentage);
						} else {
							percentage = 0;
						}
					}

					// bepalen kostprijs voor waardeberekening
					if ((prevProductID == ui.getProduct().getID())
							&& (prevSizeDefID == ui.getSizeDefinition().getID())
							&& (prevFinMethodID == ui.getFinishingMethod().getID() && (prevCustomerID == ((UniqueItemNonPool) ui)
									.getWearerEmployment().getWearer().getCustomer().getID()))) {
						price = prevPrice;
					} else {
						price = scanService.determinePriceForResValueWearerReport(
								((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID(),
								ui.getProduct(), ui.getSizeDefinition(), ui.getFinishingMethod(), lresValueDate,
								true);
						prevPrice = price;
					}
					amount = price * percentage / 100;

					prevProductID = ui.getProduct().getID();
					prevSizeDefID = ui.getSizeDefinition().getID();
					prevFinMethodID = ui.getFinishingMethod().getID();
					prevCustomerID = ((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID();
				} else {
					/*
					 * RESTWAARDEPERCENTAGE OP BASIS VAN RESTWAARDESCHEMA...
					 */

					amount = ui.getResidualValueAmount();

					// When a stored residual amount exists for a BNL customer, that amount and the
					// item's own residual percentage are used as they are, and no scheme or price
					// lookup is done.
					if (amount != 0 && isCustomerBNL) {
						percentage = ui.getResidualValue();
					} else {

						rvsID = pdResidualValueScheme.getResidualValueSchemeID(ui);
						ResidualValueScheme rvs = null;
						// Without a scheme ID, a fresh ResidualValueScheme is used, so its
						// calculation basis and ranges decide the outcome.
						if (rvsID > 0) {
							rvs = new ResidualValueScheme(rvsID);
							pdResidualValueScheme.load(rvs);
						} else {
							rvs = new ResidualValueScheme();
						}
						int age = 0;
						if (rvs.getCalculationBasis() == 1) {
							// With calculation basis 1, age is in weeks of circulation: the days
							// from earlier issues plus the days since the last issue up to the
							// report date, divided by 7 and rounded up. Example: 10 + 25 days
							// gives ceil(35 / 7) = 5 weeks. Any other basis counts washes.
							age = (int) Math.ceil((Math.abs(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue()) + ABSUtil
									.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), resValueDate)) / 7.0);
						} else {
							age = ui.getWashesTotal();
						}
						// An age of 0, or an age inside the scheme range with no matching
						// definition, keeps the full 100 percent. Only an age beyond a positive
						// maximum range drops the value to 0.
						if (age != 0) {
							ResValSchemeDefinition def = rvs.getProperDefinition(age);
							if (def != null) {
								percentage = def.getCalculatedValue(age);
							} else if (rvs.getMaxResidualValueSchemeRange() > 0
									&& age > rvs.getMaxResidualValueSchemeRange()) {
								percentage = 0.0;
							} else {
								percentage = 100.0;
							}
						} else {
							percentage = 100.0;
						}

						// bepalen kostprijs voor restwaardeberekening
						if ((prevProductID == ui.getProduct().getID())
								&& (prevSizeDefID == ui.getSizeDefinition().getID())
								&& (prevFinMethodID == ui.getFinishingMethod().getID() && (prevCustomerID == ((UniqueItemNonPool) ui)
										.getWearerEmployment().getWearer().getCustomer().getID()))) {
							price = prevPrice;
						} else {
							
							boolean useGeneralPriceList;
							// The general price list is used when the residual value history
							// module is absent, or when the scheme's replacement price type is 1.
							// Otherwise the actual replacement price is calculated from the
							// customer's product list and the scheme.
							if (!hasResidualValueHistory || (hasResidualValueHistory && rvs.getReplacementPriceType() == 1)) {
								useGeneralPriceList = true;
							} else {
								useGeneralPriceList = false;
							}
							price = scanService.determinePriceForResValueWearerReport(
									((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID(),
									ui.getProduct(), ui.getSizeDefinition(), ui.getFinishingMethod(), lresValueDate,
									false);
							prevPrice = price;
							// The customer-specific price is tried first. Only when it is 0 is the
							// general list (last argument true) asked.
							if (useGeneralPriceList) {
								if (price == 0) {
									price = scanService.determinePriceForResValueWearerReport(
											((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer()
													.getID(), ui.getProduct(), ui.getSizeDefinition(), ui
													.getFinishingMethod(), lresValueDate, true);
									prevPrice = price;
								}
							} else {
								ProductListPerCustomer plpc = new ProductListPerCustomer();
								plpc
										.setCustomer(new Customer(((UniqueItemNonPool) ui).getWearerEmployment()
												.getWearer().getCustomer().getID()));
								plpc.setProduct(ui.getProduct());
								plpc.setSizeDefinition(ui.getSizeDefinition());
								plpc.setFinishingMethod(ui.getFinishingMethod());
								plpc.setResidualValueScheme(rvs);
								price = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
							}
						}
						amount = price * percentage / 100;
					}
					// These fields are updated even when the stored BNL amount skipped the price
					// lookup, so a later item can reuse a prevPrice that belongs to an earlier
					// combination.
					prevProductID = ui.getProduct().getID();
					prevSizeDefID = ui.getSizeDefinition().getID();
					prevFinMethodID = ui.getFinishingMethod().getID();
					prevCustomerID = ((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID();
				}

				// For BNL customers the percentage is raised to minResidualValue. The amount is
				// then recalculated from the replacement price at the current time, not at the
				// report date.
				if (isCustomerBNL && percentage < minResidualValue) {
					percentage = minResidualValue;
					price = getScanProcedures().getReplacementPriceForUI(ui, new Date(System.currentTimeMillis()));
					amount = price * percentage / 100;
				}

				// Lees vlaggen. Als allFlags, dan eerste vlaggen selecteren.
				// Anders
				// moet vlag binnen ingevoerde range vallen.
				String flagCode = "";
				// With allFlags the item's first flag is reported. Otherwise the first flag whose
				// code falls inside minFlag..maxFlag, compared as strings, is used. If none fits,
				// the code stays empty.
				if (ui.getAllUniqueItemFlags() != null && ui.getAllUniqueItemFlags().size() > 0) {
					if (allFlags) {
						Flag flag = (Flag) ui.getAllUniqueItemFlags().get(0);
						flagCode = flag.getCode();
					} else {
						Iterator it2 = ui.getAllUniqueItemFlags().iterator();
						while (it2.hasNext() && flagCode.equals("")) {
							Flag flag = (Flag) it2.next();
							if (flag.getCode().compareTo(minFlag) >= 0 && flag.getCode().compareTo(maxFlag) <= 0) {
								flagCode = flag.getCode();
							}
						}
					}
				}

				ReportParam rp = new ReportParam(ui.getID());
				rp.setNumber5Value(percentage);
				rp.setNumber3Value(amount);
				rp.setStringValue(flagCode);
				reportParams.add(rp);
				proxyPL.incrementBar();
			}

			return pdReportParam.createReportParams(reportParams);
		} else {
			// -1 means no items matched and no report parameters were created.
			return -1;
		}
	}

	/**
	 * Works like the scheme branch of the residual value per wearer report, but on flat DTO rows.
	 * Route and chain bounds are copied into every row, and one extra row with ID -1 is always
	 * added.
	 */
	public long getReportParamsForNotScannedProductsReport(CallbackObject progressBar, boolean allRoutes,
			long minRoute, long maxRoute, boolean allCustomers, long minCustNo, long maxCustNo, boolean allDepartments,
			long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer,
			boolean allProductGroups, String minProductGroup, String maxProductGroup, boolean allProducts,
			String minProduct, String maxProduct, boolean allSizes, String minSize, String maxSize,
			boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag,
			String maxFlag, boolean allStays, String minStay, String maxStay, long lresValueDate, boolean allChains,
			String minChainCode, String maxChainCode, long notScannedAfter, long businessUnitID, String statusCode)
			throws ServerArchipelException {
		double price = 0;
		Date resValueDate = ABSUtil.fromLongToDate(lresValueDate);
		Date notScannedAfterDate = ABSUtil.fromLongToDate(notScannedAfter);

		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");

		List<UniqueItemNonPoolDTO> uniqueItems = null;

		ProxyCallbackProgressListener proxyPL = null;
		uniqueItems = this.pdUniqueItem.getReportParamsForNotScannedProductsReport(allRoutes, minRoute, maxRoute,
				allCustomers, minCustNo, maxCustNo, allDepartments, minDepartment, maxDepartment, allWearers, minWearer,
				maxWearer, allProductGroups, minProductGroup, maxProductGroup, allProducts, minProduct, maxProduct,
				allSizes, minSize, maxSize, allFinishing, minFinishing, maxFinishing, allFlags, minFlag, maxFlag,
				allStays, minStay, maxStay, allChains, minChainCode, maxChainCode, notScannedAfterDate, businessUnitID, statusCode);



		if (uniqueItems != null && !uniqueItems.isEmpty()) {
			proxyPL = new ProxyCallbackProgressListener(progressBar);
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(uniqueItems.size());

			long prevProductID = -1;
			long prevSizeDefID = -1;
			long prevFinMethodID = -1;
			long prevCustomerID = -1;
			long rvsID = -1;
			double prevPrice = 0;

			ArrayList reportParams = new ArrayList();

			Iterator<UniqueItemNonPoolDTO> itUniqueItems = uniqueItems.iterator();
			double amount = 0;
			double percentage = 0;
			String flagCode = "";
			// A single Product, SizeDefinition, FinishingMethod, Wearer, WearerEmployment and
			// Customer instance is reused for every row. Only the IDs change, so anything kept
			// from an earlier row sees the current row's IDs.
			Product product = new Product();
			SizeDefinition sizeDefinition = new SizeDefinition();
			FinishingMethod finishingMethod = new FinishingMethod();
			Wearer wearer = new Wearer();
			WearerEmployment wearerEmployment = new WearerEmployment();
			Customer customer = new Customer();
			while (itUniqueItems.hasNext()) {
				UniqueItemNonPoolDTO ui = itUniqueItems.next();
				percentage = 0;
				amount = 0;
				amount = ui.getResidualValueAmount();

				UniqueItem uniqueItem = new UniqueItemNonPool();
				product.setID(ui.getProductID());
				uniqueItem.setProduct(product);
				sizeDefinition.setID(ui.getSizeDefinitionID());
				uniqueItem.setSizeDefinition(sizeDefinition);
				finishingMethod.setID(ui.getFinishingMethodID());
				uniqueItem.setFinishingMethod(finishingMethod);
				customer.setID(ui.getCustomerID());
				wearer.setCustomer(customer);
				wearerEmployment.setWearer(wearer);
				((UniqueItemNonPool) uniqueItem).setWearerEmployment(wearerEmployment);

				rvsID = pdResidualValueScheme.getResidualValueSchemeID(uniqueItem);
				ResidualValueScheme rvs = null;

				if (rvsID > 0) {
					rvs = new ResidualValueScheme(rvsID);
					pdResidualValueScheme.load(rvs);
				} else {
					rvs = new ResidualValueScheme();
				}
				int age = 0;
				if (rvs.getCalculationBasis() == 1) {
					age = (int) Math.ceil((Math.abs(ui.getDaysInCircPrevIssue()) + ABSUtil.getDaysBetween(ui.getLastIssueDate(), resValueDate)) / 7.0);
				} else {
					age = ui.getWashesTotal();
				}
				if (age != 0) {
					ResValSchemeDefinition def = rvs.getProperDefinition(age);
					if (def != null) {
						percentage = def.getCalculatedValue(age);
					} else if (rvs.getMaxResidualValueSchemeRange() > 0
							&& age > rvs.getMaxResidualValueSchemeRange()) {
						percentage = 0.0;
					} else {
						percentage = 100.0;
					}
				} else {
					percentage = 100.0;
				}

				// bepalen kostprijs voor restwaardeberekening
				if ((prevProductID == ui.getProductID()) && (prevSizeDefID == ui.getSizeDefinitionID())
						&& (prevFinMethodID == ui.getFinishingMethodID() && (prevCustomerID == ui.getCustomerID()))) {
					price = prevPrice;
				} else {
					boolean useGeneralPriceList;
					if (!hasResidualValueHistory
							|| (hasResidualValueHistory && rvs.getReplacementPriceType() == 1)) {
						useGeneralPriceList = true;
					} else {
						useGeneralPriceList = false;
					}
					price = scanService.determinePriceForResValueWearerReport(ui.getCustomerID(), product,
							sizeDefinition, finishingMethod, lresValueDate, false);
					prevPrice = price;
					if (useGeneralPriceList) {
						if (price == 0) {
							price = scanService.determinePriceForResValueWearerReport(ui.getCustomerID(), product,
									sizeDefinition, finishingMethod, lresValueDate, true);
							prevPrice = price;
						}
					} else {
						ProductListPerCustomer plpc = new ProductListPerCustomer();
						plpc.setCustomer(customer);
						plpc.setProduct(product);
						plpc.setSizeDefinition(sizeDefinition);
						plpc.setFinishingMethod(finishingMethod);
						plpc.setResidualValueScheme(rvs);
						price = contractService.calculateActualReplacementPrice(plpc, ui.getHistReplacementPriceFirstUse(), ui.getHistReplacementPriceLastUse());
					}
				}
				amount = price * percentage / 100;

				prevProductID = ui.getProductID();
				prevSizeDefID = ui.getSizeDefinitionID();
				prevFinMethodID = ui.getFinishingMethodID();
				prevCustomerID = ui.getCustomerID();

				flagCode = ui.getUniqueItemFlagCode();

				ReportParam rp = new ReportParam(ui.getID());
				rp.setNumber5Value(percentage);
				rp.setNumber3Value(amount);
				rp.setNumber2Value(maxRoute);
				rp.setNumber1Value(minRoute);
				rp.setStringValue(flagCode);
				rp.setStringValue1(minChainCode);
				rp.setStringValue2(maxChainCode);
				
				reportParams.add(rp);
				proxyPL.incrementBar();
			}

			// The closing row with ID -1 carries only the selection bounds. It is written even
			// when no items matched, so the report always has its header values.
			ReportParam rp = new ReportParam(-1);
			rp.setNumber5Value(0);
			rp.setNumber3Value(0);
			rp.setNumber2Value(maxRoute);
			rp.setNumber1Value(minRoute);
			rp.setStringValue(null);
			rp.setStringValue1(minChainCode);
			rp.setStringValue2(maxChainCode);
			reportParams.add(rp);
			proxyPL.incrementBar();

			return pdReportParam.createReportParams(reportParams);
		} else {
			ArrayList reportParams = new ArrayList();
			ReportParam rp = new ReportParam(-1);
			rp.setNumber5Value(0);
			rp.setNumber3Value(0);
			rp.setNumber2Value(maxRoute);
			rp.setNumber1Value(minRoute);
			rp.setStringValue(null);
			rp.setStringValue1(minChainCode);
			rp.setStringValue2(maxChainCode);
			reportParams.add(rp);
			return pdReportParam.createReportParams(reportParams);
		}
	}

	public ArrayList getResidualValueWithLinearDepreciation(UniqueItem ui, long resValueDate)
			throws ServerArchipelException {

		return scanService.getResidualValueWithLinearDepreciation(ui, ABSUtil.fromLongToDate(resValueDate));
	}

	/**
	 * Runs with commit. For each active stock delivery of this route control with a delivery
	 * source of 2 and a positive delivered plus substituted quantity, the matching packing note
	 * lines are marked fully delivered. Then the route control is flagged as completed.
	 */
	@AbsTransactional(doCommit = true)
	public void completeRouteControlOutscanPerRoute(RouteControl rc) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", 1, rc.getID(), 9);
		sc.addCondition("deliverFrom", 1, 2, 9);

		ArrayList deliveries = pdActiveStockDelivery.getCollection(sc);
		ArrayList pnLines = pdPackingNoteLine.getLinesForOutscanPerRoute(rc.getID());

		/*
		 * Packing notes still at status '10' move to status '20'.
		 */
		long statusID = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());

		

		// With no deliveries or no lines, no packing note changes; the route control is still
		// updated below.
		if (deliveries != null && pnLines != null && pnLines.size() > 0) {
			Iterator it = deliveries.iterator();
			while (it.hasNext()) {
				ActiveStockDelivery asd = (ActiveStockDelivery) it.next();
				if ((asd.getQuantityDelivered() + asd.getQuantitySubstituted()) > 0) {
					Iterator it2 = pnLines.iterator();
					while (it2.hasNext()) {
						PackingNoteLine pnl = (PackingNoteLine) it2.next();
						// Lines match on product, size and finishing method. Deliveries without a
						// finishing method never match.
						if (pnl.getProduct().getID() == asd.getProduct().getID()
								&& pnl.getSizeDefinition().getID() == asd.getSizeDefinition().getID()
								&& asd.getFinishingMethod() != null
								&& (pnl.getFinishingMethod().getID() == asd.getFinishingMethod().getID())) {
							if (pnl.getPackingNote().getStatus().getCode().equals("10")) {
								pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), statusID);
							}

							// update gelever aantal op pakbon
							pdPackingNoteLine.loadInfo(pnl);
							// The delivered amount becomes standard plus variation, replacing any
							// value stored before. The line is loaded fully first, so storing it
							// does not drop fields that the outscan query left out.
							pnl.setDeliveredAmount(pnl.getStandardAmount() + pnl.getVariationAmount());
							pdPackingNoteLine.store(pnl);

						}
					}
				}
			}
		}

		/*
		 * Status aanpassen en opslaan
		 */
		if (rc.getPackingstatus() < 3) {
			// omzetten naar 3 spanband gereed. Zet hem niet terug!
			rc.setPackingstatus(3);
		}
		rc.setBulkPutUpRouteCompleted(true);
		pdRouteControl.store(rc);

	}


    public long getReportParamsForLeaseBuyOutReport(long customerID, 
                    boolean allDepartments, long minDepartment, long maxDepartment,
                    boolean allWearers, long minWearer, long maxWearer,
                    boolean allEmployments, int minEmployment, 
                    int maxEmployment, boolean allFunctions,
                    String minFunction, String maxFunction, boolean allProducts,
                    String minProduct, String maxProduct, boolean allFinishing,
                    String minFinishing, String maxFinishing, boolean allFlags,
                    String minFlag, String maxFlag) throws ServerArchipelException {
        // With the setting on, the residual value stored on each item is reported unchanged;
        // otherwise it is recomputed as of today. A failed read of the setting is reported and the
        // recomputation is used.
        boolean sqFreezeResidualValue = false;
        try {
            sqFreezeResidualValue = AppServer.getBooleanSettingValue("FREEZERESVALUEQUITWEARER");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "Error", getResourceBundle().getString("msgSQError_getting")+" FREEZERESVALUEQUITWEARER "+getResourceBundle().getString("systemsetting_"), false, true);
        }
        ArrayList uniqueItems = pdUniqueItem.getAllForLeaseBuyOutReport(customerID, 
                    allDepartments, minDepartment, maxDepartment, allWearers, minWearer, maxWearer,
                    allEmployments, minEmployment, maxEmployment, allFunctions, minFunction, maxFunction,
                    allProducts, minProduct, maxProduct, allFinishing, minFinishing, maxFinishing,
                    allFlags, minFlag, maxFlag);
        // -1 signals that no items matched the selection, and no report parameters are written.
        if (uniqueItems == null || uniqueItems.size() == 0) {
            return -1;
        } else {
            ArrayList reportParams = new ArrayList();
            Iterator it = uniqueItems.iterator();
            while (it.hasNext()) {
                UniqueItem ui = (UniqueItem)it.next();
                double percentage = 0.0d;
                double amount = 0.0d;
                if (sqFreezeResidualValue) {
                    percentage = ui.getResidualValue();
                    amount = ui.getResidualValueAmount();
                } else {
                    ScanProcedures sp = getScanProcedures();
                    ArrayList resValues = sp.determineResidualValue(ui, new Date(System.currentTimeMillis()));
                    // Index 1 of the residual value result is read as the percentage. The amount
                    // is that share of today's replacement price, e.g. 40% of 25.00 gives 10.00.
                    percentage = ((Double)resValues.get(1)).doubleValue();
                    double price = sp.getReplacementPriceForUI(ui, new Date(System.currentTimeMillis()));
                    amount = price * percentage / 100;
                }
                //flag: language dependent !!!
                String flagCode = "";
                if (ui.getAllUniqueItemFlags() != null && ui.getAllUniqueItemFlags().size() > 0) {
                    // With all flags selected, the description of the first flag is used;
                    // otherwise it is the first flag whose code lies within minFlag..maxFlag,
                    // compared as strings, both bounds included.
                    if (allFlags) {
                        try {
                            // A missing description in the session language yields an empty flag
                            // text instead of failing the whole report.
                            flagCode = ((Flag)ui.getAllUniqueItemFlags().get(0)).getDescription(getSession().getCurrentLanguage()).getDescription();
                        } catch (NullPointerException e) {
                            flagCode = "";
                        }
                    } else {
                        Iterator it2 = ui.getAllUniqueItemFlags().iterator();
                        while (it2.hasNext() && flagCode.equals("")) {
                            Flag flag = (Flag)it2.next();
                            if (flag.getCode().compareTo(minFlag) >= 0 && flag.getCode().compareTo(maxFlag) <= 0) {
                                try {
                                    flagCode = flag.getDescription(getSession().getCurrentLanguage()).getDescription();
                                } catch (NullPointerException e) {
                                    flagCode = "";
                                }
                            }
                        }
                    }
                }
                // Each item becomes one parameter row: number5 holds the percentage, number3 the
                // amount and the string holds the flag text.
                ReportParam rp = new ReportParam(ui.getID());
                rp.setNumber5Value(percentage);
                rp.setNumber3Value(amount);
                rp.setStringValue(flagCode);
                reportParams.add(rp);
            }
            return pdReportParam.createReportParams(reportParams);
        }
    }

    @AbsTransactional(doCommit=true)
    public void buyOut(CallbackObject pl, ProductListPerCustomer plpc, ArrayList wearerinventories) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            // A product list takes priority; the wearer inventories are used, and must be
            // non-null, only when no product list is given.
            if (plpc != null) {
                proxyPL.setNoOfUnitsBar(1);
                scanService.buyOut(proxyPL, plpc, null);
            } else {
                proxyPL.setNoOfUnitsBar(wearerinventories.size());
                Iterator it = wearerinventories.iterator();
                while (it.hasNext()) {
                    WearerInventory wi = (WearerInventory)it.next();
                    scanService.buyOut(proxyPL, null, wi);
                    proxyPL.incrementBar();
                }   
            }
        } finally {
            // The progress bar is closed even when a buy-out throws, so the caller is not left
            // waiting.
            proxyPL.endProcess(getSession());
        }
    }

    public void setOutgoingRouteAsPlannedOutRoute(long uiID) throws ServerArchipelException {
        getScanProcedures().setOutgoingRouteAsPlannedOutRoute(uiID);
    }

    /**
     * Checks whether a stock correction is possible for the given id code
     * @return the check result, value 1 when the check failed with an error
     */
    public CheckUniqueItemValue checkIDCodeForCorrectionUnique(String IDCode, long productID, long sizeID, long gradeID, int stockType, long stockRoomLocationID) throws ServerArchipelException {
        try {
            return getScanProcedures().checkIDCodeForCorrectionUnique(IDCode, productID, sizeID, gradeID, stockType, stockRoomLocationID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // A value of 1 tells the caller the check itself failed; the error has already been
            // handed to the exception handler.
            CheckUniqueItemValue checkUniqueItemValue = new CheckUniqueItemValue();
            checkUniqueItemValue.setValue(1);
            return checkUniqueItemValue;
        }
    }

    /**
     * @return the current stockroom location
     */
    public StockRoomLocation getCurrentStockRoomLocation() {
        return getScanProcedures().getCurrentStockRoomLocation();
    }

    @AbsTransactional(doCommit=true)
    public void processStockCorrectionUnique(long uiID, boolean changeLocation, ReasonCode reason, StockQuantity stockQuantity, int diff) throws ServerArchipelException {
        try {
            getScanProcedures().processStockCorrectionUnique(uiID, changeLocation, reason);
            // The stock quantity record is only adjusted when one is given and the difference is
            // nonzero.
            if (stockQuantity != null && diff != 0) {
                pdStockQuantity.updateStockDifference(stockQuantity, diff);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Processes the correction of the uniqueItem to reason Rag/Missing
     * @param idCode the idCode 
     */
    @AbsTransactional(doCommit=true)
    public void ragUniqueItemFromStockCorrection(String idCode, RagReason ragReason, ReasonCode reason) throws ServerArchipelException {
        long itemID = pdUniqueItem.getUniqueItemIDCheckTemporary(idCode);
        UniqueItem ui = null;
        // An unknown ID code, where the lookup gives -1, is silently ignored.
        if (itemID != -1L) {
            // The item is loaded as non-pool or pool according to which kind is stored, so the
            // matching subclass state gets filled.
            if (pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
                ui = new UniqueItemNonPool(itemID);
            } else { 
                ui = new UniqueItemPool(itemID);
            }
            pdUniqueItem.load(ui);
            // Location and stock room details are loaded only when the item has a location; the
            // product reference data and quality grade are always loaded.
            if (ui.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
                pdStockRoomLocation.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation());
                pdStockRoom.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
            }
            pdColor.loadInfo(ui.getProduct().getColor());
            pdFabric.loadInfo(ui.getProduct().getFabric());
            pdWashingProcess.loadInfo(ui.getProduct().getWashingProcess());
            pdQualityGrade.loadInfo(ui.getUniqueItemFixedInfo().getQualityGrade());
                        
            // One modification kept without a standard size is enough for the item to be treated
            // as non-standard-size stock.
            boolean isStockWithStandardSize = true;
            if (ui.getAllUniqueItemModifications() != null) {
                Iterator it = ui.getAllUniqueItemModifications().iterator();
                while (it.hasNext()) {
                    UniqueItemModification uim = (UniqueItemModification)it.next();
                    if (!uim.isStockWithStandardSize()) {
                        isStockWithStandardSize = false;
                    }
                }
            }
            getScanProcedures().ragUniqueItemFromStockCorrection(ui, ragReason, !isStockWithStandardSize, reason);
        }

    }    

    @AbsTransactional(doCommit=true)
    public void processUniqueBundle(long uiID, ArrayList scanFlags, boolean accept, int maxQuantity, long customerID) throws ServerArchipelException {
        try {
            getScanProcedures().processUniqueBundle(uiID, scanFlags, accept, maxQuantity, customerID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    @AbsTransactional(doCommit=true)
    public String createBundle(String idCode, boolean generate, int maxInventory) throws ServerArchipelException {
        // With generate set, the passed ID code is discarded and a new one generated; the code
        // actually used is returned.
        if (generate) {
            idCode = scanService.generateIdCode(4);
        }
        getScanProcedures().createBundle(idCode, maxInventory);
        return idCode;
    }

    public PersistentObject getUnfinishedBundle() throws ServerArchipelException {
        try {
            // The unfinished bundle is the one whose primary ID is "Dummy" plus the workstation
            // code, within the current business unit.
            long id = HelperService.getIDByCode("UNIQUEBUNDLE", "UNIQUEBUNDLE_ID", "PRIMARYID", "Dummy"+getSession().getWorkstationCode(), "BUSINESSUNIT_ID", Long.valueOf(getSession().getCurrentBusinessUnit().getID()));
            UniqueBundle ub = new UniqueBundle(id);
            pdUniqueBundle.load(ub);
            return ub;
        } catch (ServerArchipelException e) {
            return null;
        }
    }

    public void setCurrentUniqueBundle(UniqueBundle ub) throws ServerArchipelException {
        getScanProcedures().setCurrentUniqueBundle(ub);
    }

    public ArrayList<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
        try {
            return pdProduct.getAllBundleProducts(customerID, productID, shortDesc, distinct);
        } catch (Exception e) {
            // Errors are only logged and null is returned, so callers must handle null as well as
            // an empty list.
            ExceptionHandlerServer.handleWithLogOnly(e,"");
            return null;
        }
    }

    @AbsTransactional(doCommit=true)
    public ArrayList createBundles(String idCode, boolean generate, int nrBundles,
        long customerID, long productID, long sizeID, long finishingMethodID,                                            
        int qty, int maxQty, ArrayList<BundleSortBoxContents> bsbcList) throws ServerArchipelException {
        return getScanProcedures().createBundles(idCode, generate, nrBundles,
            customerID, productID, sizeID, finishingMethodID,                                            
            qty, maxQty, bsbcList);
    }

    public ArrayList getAllUniqueBundleItemLinks(SelectionCriteria sc) throws ServerArchipelException {
        // Object caching is switched on for the transaction before the links are read.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdUniqueBundleItemLink.getCollection(sc);
    }

    @AbsTransactional(doCommit = true)
    public void deleteUniqueBundleItemLink(long id) throws ServerArchipelException {
        pdUniqueBundleItemLink.remove(id);
    }

    @AbsTransactional(doCommit = true)
    public void deleteUniqueBundles(ArrayList uniqueBundles) throws ServerArchipelException {
        Iterator it = uniqueBundles.iterator();
        while (it.hasNext()) {
            UniqueBundle ub = (UniqueBundle)it.next();
            pdUniqueBundle.remove(ub.getID());
        }
    }

    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public boolean attachMaxXXWashesFlag(long uiID, int scanType) throws ServerArchipelException, ScanException {
        return getScanProcedures().attachMaxXXWashesFlag(uiID, scanType);
    }

    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public ArrayList getAndRefreshUniqueItemFlagsPerDialog(long uiID, int scanType) throws ServerArchipelException, ScanException {
        return getScanProcedures().getAndRefreshUniqueItemFlagsPerDialogWithinTrans(uiID, scanType);
    }

    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public void updateUniqueItemDepositStockLocation(long uiID, String depositStockScanLocation) throws ServerArchipelException, ScanException {
        getScanProcedures().updateUniqueItemDepositStockLocation(uiID, depositStockScanLocation);
    }

    @AbsTransactional(throwToCaller=ScanException.class)
    public UniqueBundle getUniqueBundleForPoolOutScan(String IDCode, long customerID) throws ServerArchipelException, ScanException {
        return getScanProcedures().getUniqueBundleForPoolOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode, customerID);
    }

    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public ArrayList processOutScanBundleOnDeliveryNote(long customerID, PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException, ScanException {
        return getScanProcedures().processOutScanBundleOnDeliveryNote(customerID, pnl, statusChanged);
    }

    @AbsTransactional(doCommit=true)
    public void updateMaxQuantityUniqueBundle(int maxQuantity) throws ServerArchipelException {
        getScanProcedures().updateMaxQuantityUniqueBundle(maxQuantity);
    }

    @AbsTransactional(doCommit=true)
    public void createUniqueItemFromRag() throws ServerArchipelException {
        getScanProcedures().createUniqueItemFromRag();
    }

    public ArrayList getUniqueItemEmblems(SelectionCriteria sc) throws ServerArchipelException {
        return pdUniqueItemEmblem.getCollectionForUI(sc);
    }

    public ArrayList getAllUniqueItemEmblems(SelectionCriteria sc) throws ServerArchipelException {
        return pdUniqueItemEmblem.getCollection(sc);
    }

    public ArrayList getUniqueIemEmblemsToAttachET(long emblemTemplateID, long uniqueItemID, boolean onlyNotAttached) throws ServerArchipelException {
        ArrayList etLines = pdEmblemTemplateLine.loadAll(emblemTemplateID);
        // Returns null, not an empty list, when the template has no lines, so callers must check
        // for null.
        if (etLines == null || etLines.size() == 0) {
            return null;
        }
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
        ArrayList uieLines = pdUniqueItemEmblem.getCollection(sc);
        // A null result of the earlier emblem lookup is treated as none attached yet.
        if (uieLines == null) {
            uieLines = new ArrayList();
        }
        ArrayList result = new ArrayList(etLines.size());
        Iterator it = etLines.iterator();
        while (it.hasNext()) {
            EmblemTemplateLine etl = (EmblemTemplateLine) it.next();
            Iterator itUIELines = uieLines.iterator();
            // Quantities of every earlier emblem record that matches this template line are summed
            // here, and each match is removed from the working list so no later template line can
            // count it again.
            long attachedBeforeQty = 0L;
            long uieID = -1L;
            while (itUIELines.hasNext()) {
                UniqueItemEmblem uie = (UniqueItemEmblem)itUIELines.next();
                if (uie.belongsTo(etl.getProduct(), etl.getSizeDefinition(), etl.getDescription(), etl.getEmblemType())) {
                    // The ID is taken only from a matching record without a product; otherwise it
                    // stays -1, so the returned emblem carries no existing record ID.
                    if (uie.getProduct() == null) {
                        uieID = uie.getID();
                    }
                    attachedBeforeQty += uie.getQuantity();
                    itUIELines.remove();
                }
            }
            // With onlyNotAttached set, a line already covered is skipped, e.g. 2 attached of 2
            // per garment gives no entry, 1 of 2 gives one.
            if (!onlyNotAttached || attachedBeforeQty < etl.getQtyPerGarment()) {
                UniqueItemEmblem uie = new UniqueItemEmblem(uieID);
                uie.setEmblemTemplateLineID(etl.getID());
                // The marker -999 on the work-order emblem line ID means the entry comes from an
                // emblem template, not a work order line.
                uie.setWOEmblemLineID(-999L);
                uie.setRequestedQty(etl.getQtyPerGarment());
                uie.setAttachedBeforeQty(attachedBeforeQty);
                // The quantity starts at zero; attachedBeforeQty holds what was already attached
                // and requestedQty holds the target.
                uie.setQuantity(0L);
                uie.setFromStock(etl.getProduct()!=null?etl.getProduct().isRecordPassiveStock():false);
                uie.setEmblemType(etl.getEmblemType());
                uie.setProduct(etl.getProduct());
                uie.setSizeDefinition(etl.getSizeDefinition());
                uie.setDescription(etl.getDescription());
                uie.setAttachDate(new Date(System.currentTimeMillis()));
                uie.setEmblemTemplateLine(etl);
                result.add(uie);
            }
        }
        return result;
    }

    public ArrayList getUniqueIemEmblemsToAttachWOL(long woLineID, long uniqueItemID) throws ServerArchipelException {
        WorkOrderLine wol = new WorkOrderLine(woLineID);
        pdWorkOrderLine.loadInfo(wol);
        // Returns null, not an empty list, when the work order line has no emblem lines, as the
        // template variant does.
        ArrayList etLines = pdWorkOrderLineEmblem.loadAll(woLineID);
        if (etLines == null || etLines.size() == 0) {
            return null;
        }
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
        ArrayList uieLines = pdUniqueItemEmblem.getCollection(sc);
        if (uieLines == null) {
            uieLines = new ArrayList();
        }
        ArrayList result = new ArrayList(etLines.size());
        Iterator it = etLines.iterator();
        while (it.hasNext()) {
            WorkOrderLineEmblem wole = (WorkOrderLineEmblem) it.next();
            Iterator itUIELines = uieLines.iterator();
            long attachedBeforeQty = 0L;
            long uieID = -1L;
            int emblemType = 0;
            Product product = null;
            SizeDefinition sizeDefinition = null;
            // Product, size and emblem type come from the line's own product if it has one, else
            // from its emblem template line; data that has neither is rejected outright.
            if (wole.getProduct() != null) {
                if (wole.getProduct().getEmblemProduct() == null) {
                    throw new NullPointerException("WRONG DATA: Emblem product without emblem part !!!");
                }
                emblemType = wole.getProduct().getEmblemProduct().getEmblemType();
                product = wole.getProduct();
                sizeDefinition = wole.getSizeDefinition();
            } else {
                if (wole.getEmblemTemplateLine() == null) {
                    throw new NullPointerException("WRONG DATA: Work Order Line without product and emblem line !!!");
                }
                emblemType = wole.getEmblemTemplateLine().getEmblemType();
                product = wole.getEmblemTemplateLine().getProduct();
                sizeDefinition = wole.getEmblemTemplateLine().getSizeDefinition();
            }
            String description = null;
            if (wole.getEmblemTemplateLine() != null) {
                description = wole.getEmblemTemplateLine().getDescription();
            }
            while (itUIELines.hasNext()) {
                UniqueItemEmblem uie = (UniqueItemEmblem)itUIELines.next();
                // Without a template line, the stored description of each candidate is passed back
                // in, so description does not narrow the match and only product, size and emblem
                // type do.
                if (uie.belongsTo(product, sizeDefinition, wole.getEmblemTemplateLine() == null ? uie.getDescription() : description, emblemType)) {
                    if (uie.getProduct() == null) {
                        uieID = uie.getID();
                    }
                    attachedBeforeQty += uie.getQuantity();
                    itUIELines.remove();
                }
            }
            
            UniqueItemEmblem uie = new UniqueItemEmblem(uieID);
            // The marker -999 stays as the template line ID unless this work order emblem line
            // points to an emblem template line.
            uie.setEmblemTemplateLineID(-999L);
            if (wole.getEmblemTemplateLine() != null) {
                EmblemTemplateLine e = wole.getEmblemTemplateLine();
                uie.setEmblemTemplateLineID(e.getID());
                // The lettering of the work order line is copied onto the shared template line
                // object before it is attached to the returned emblem.
                e.setEmbroideryLettering(wole.isEmbroideryLettering());
                e.setEmbroideryLetteringLine1(wole.getEmbroideryLetteringLine1());
                e.setEmbroideryLetteringLine2(wole.getEmbroideryLetteringLine2());
                e.setEmbroideryLetteringLine3(wole.getEmbroideryLetteringLine3());
                uie.setEmblemTemplateLine(e);
            }
            uie.setWOEmblemLineID(wole.getID());
            // The work order emblem total is spread over the garments still ordered and rounded
            // up, e.g. 5 emblems over 3 active garments (4 ordered, 1 cancelled) gives 2 per item.
            // It divides by zero when every ordered garment is cancelled.
            uie.setRequestedQty(ABSUtil.roundUp((double)wole.getQtyRequested() / (wol.getQuantityOrdered()-wol.getQuantityCancelled())));
            uie.setAttachedBeforeQty(attachedBeforeQty);
            uie.setQuantity(0L);
            uie.setFromStock(wole.getProduct()!=null?wole.getProduct().isRecordPassiveStock():false);
            uie.setEmblemType(emblemType);
            uie.setProduct(product);
            uie.setSizeDefinition(sizeDefinition);
            uie.setDescription(description);
            uie.setAttachDate(new Date(System.currentTimeMillis()));
            result.add(uie);
        }
        return result;
    }


	@AbsTransactional(doCommit = true)
	public void processUniqueItemEmblems(long uiID, ReasonCode reasonCode, ArrayList uniqueItemEmblems) throws ServerArchipelException {

		UniqueItem uniqueItem = scanService.getUniqueItem(uiID);

		DistributionPoint dip = null;
		WearerEmployment wEmp = null;
		// Status 1 is set for free extra garments, and also when the reason code's inventory
		// trigger is 5; otherwise it stays 0.
		int status = 0;
		if (uniqueItem instanceof UniqueItemNonPool) {
			wEmp = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();
			// Related info is loaded first so the distribution point can be read from the wearer
			// employment.
			pdWearerEmployment.loadRelatedInfo(wEmp);
			dip = wEmp.getDistributionPoint();
			if (((UniqueItemNonPool) uniqueItem).isFreeExtraGarment()) {
				status = 1;
			}
		} else if (uniqueItem instanceof UniqueItemPool) {
			// Pool items take the distribution point directly and have no wearer employment.
			dip = ((UniqueItemPool) uniqueItem).getDistributionPoint();
		}

		// determine reasoncode
		if (reasonCode != null) {
			// The reason code is loaded before its inventory trigger is read.
			pdReasonCode.loadInfo(reasonCode);
			if (reasonCode.getInventoryTrigger() == 5) {
				status = 1;
			}
		}

		getScanProcedures().updateUIEmblems(uniqueItemEmblems, uniqueItem, uniqueItem.getProduct(),
				null, uniqueItem.getCustomer(), dip, wEmp, reasonCode, status, 1, 1, 0L);
	}

	public boolean hasAutoFlagDefined(long uiID, int autoFlagID) throws ServerArchipelException {
		ArrayList flags = getAllUniqueItemFlags(uiID, false);
		if ((flags == null) || (flags.size() == 0)) {
			return false;
		}
		// Without a session, business unit or plant, plant ID -1 is passed for the auto flag
		// lookup.
		Flag autoFlag = AppServer.getInstance().getAutoFlag(autoFlagID, getSession() == null || getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null ? -1 : getSession().getCurrentBusinessUnit().getPlant().getID());
		if (autoFlag == null) {
			return false;
		}
		for (Iterator it = flags.iterator(); it.hasNext();) {
			UniqueItemFlag uif = (UniqueItemFlag) it.next();
			// The flag matches when the item flag's ID equals the auto flag's ID.
			if (uif.getID() == autoFlag.getID()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if there exist unique items in deposit stock related on deposit stock for the specified pc (customer-product-size-finishing-method)
	 * 
	 * @param customerID
	 * @param productID
	 * @param sizeID
	 * @param finMethID
	 * @return <code>true</code> if at least one garment exists in deposit stock, <code>false</code> otherwise
	 * @throws ServerArchipelException
	 */
	public boolean checkExistsUIDepositStock(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		// Any nonzero count, not only a positive one, counts as present.
		return pdUniqueItem.countUniqueItemsInDepositStock(customerID, productID, sizeID, finMethID) != 0;
	}

	@AbsTransactional(doCommit = true)
	public void detachUniqueItemEmblems(UniqueItem ui, ArrayList uniqueItemEmblems, Boolean[] putOnStock, ReasonCode[] rc) throws ServerArchipelException {

		boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

		Iterator it = uniqueItemEmblems.iterator();
		int i = 0;
		while (it.hasNext()) {
			UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
			// putOnStock and rc are indexed in parallel with the emblem list; when putOnStock is
			// non-null, both arrays must be at least as long as the list. Emblems without a
			// product are never returned to stock.
			if ((putOnStock != null) && putOnStock[i] && (uie.getProduct() != null)) {
				uie.setDetach(true);
				uie.setReturnToStock(true);
				long qualitygradeID = 0;
				// Returned emblems are stocked in the quality grade with priority 1.
				qualitygradeID = HelperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", new Integer(1));
				// With per-location storage, no default return stockroom is chosen here.
				if (!storeNonUniquePerLocation) {
					uie.setReturnStockroom(pdStockRoom.getDefaultStockroomForReturnEmblem(uie.getProduct().getID(), uie.getSizeDefinition().getID(), qualitygradeID));
				}
				uie.setReturnReason(rc[i]);
				scanService.detachUniqueEmblem(ui, uie, null);
			} else {
				// Emblems not returned to stock are removed outright instead of being detached.
				pdUniqueItemEmblem.remove(uie.getID());
			}
			i++;
		}
	}

	@AbsTransactional(doCommit = true)
	public void detachUniqueItemEmblems(UniqueItem ui, ArrayList uiEmblemLines) throws ServerArchipelException {

		// A null or empty list is a no-op.
		if ((uiEmblemLines == null) || (uiEmblemLines.size() == 0)) {
			return;
		}
		Iterator it = uiEmblemLines.iterator();
		while (it.hasNext()) {
			UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
			scanService.detachUniqueEmblem(ui, uie, null);
		}
	}

	public boolean shouldDetachEmblems(long uniqueItemID, long emblemTemplateID, long workOrderLineID) throws ServerArchipelException {

		ArrayList listToCompare = null;
		if (emblemTemplateID != -1) {
			listToCompare = getUniqueIemEmblemsToAttachET(emblemTemplateID, -1, false);
		} else if (workOrderLineID != -1) {
			listToCompare = getUniqueIemEmblemsToAttachWOL(workOrderLineID, -1);
		}

		// now load all emblems of unique item
		SelectionCriteria sc = new SelectionCriteria();
		// Selects all emblems linked to this unique item.
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, new Long(uniqueItemID), 9);
		ArrayList uiEmblemLines = pdUniqueItemEmblem.getCollection(sc);

		// No emblems attached means nothing to detach, whatever the target list holds.
		if ((uiEmblemLines == null) || (uiEmblemLines.size() == 0)) {
			return false;
		}

		// Attached emblems with nothing to compare against, either because neither ID was given
		// (both -1) or because the list is empty, always require detachment.
		if ((listToCompare == null) || (listToCompare.size() == 0)) {
			return true;
		}
		Iterator it = uiEmblemLines.iterator();
		while (it.hasNext()) {
			UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
			// check if uie exists on emblem template or work order
			Iterator it1 = listToCompare.iterator();
			boolean found = false;
			while (it1.hasNext() && !found) {
				UniqueItemEmblem uie1 = (UniqueItemEmblem) it1.next();

				// When the compared emblem has no template line, the item emblem's own description
				// and type are passed, so only product and size decide the match.
				if (uie.belongsTo(uie1.getProduct(), uie1.getSizeDefinition(), uie1.getEmblemTemplateLine() == null ? uie.getDescription() : uie1
						.getDescription(), uie1.getEmblemTemplateLine() == null ? uie.getEmblemType() : uie1.getEmblemType())) {
					found = true;
				}
			}
			// One attached emblem that matches nothing in the target list is enough to detach all
			// of them.
			if (!found) {
				return true; // needs detachment of all attached emblems
			}
		}
		return false;
	}

	/**
	 * Checks how many of the requested non unique items of the given product and size are available on stock in the
	 * stockrooms for emblems of the current business unit, using the quality grade with priority 1.
	 * 
	 * @param productID
	 *            ID of the product we look for items for for outscan
	 * @param sizeDefinitionID
	 *            ID of the size definition
	 * @param requestedQuantity
	 *            The quantity of the product for which we display non unique items stock.
	 * @return no of availabe emblems on stock
	 * @throws ServerArchipelException
	 */
	public long getNoOfAvailableEmblemsOnStock(long productID, long sizeDefinitionID, long requestedQuantity) throws ServerArchipelException {
		boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
		// Only stockrooms for emblems that serve the current business unit are considered.
		ArrayList stockRooms = pdStockRoomServicingBU.loadAllForEmblems(getSession().getCurrentBusinessUnit().getID());
		SelectionCriteria sc = new SelectionCriteria();
		// Loads quality grades with priority 1; the first one found is used.
		sc.addCondition("priority", 1, new Long(1), 9);
		ArrayList qualityGrades = pdQualityGrade.getCollection(sc);

		long qualityGradeID = -1;
		if ((qualityGrades != null) && (qualityGrades.size() > 0)) {
			qualityGradeID = ((QualityGrade) qualityGrades.get(0)).getID();
			if ((stockRooms != null) && (stockRooms.size() > 0)) {

				long rest = requestedQuantity;
				Iterator itSR = stockRooms.iterator();
				// Walks the stockrooms in list order, subtracting each stockroom's available
				// quantity from what is still needed, until the request is covered or the
				// stockrooms run out. For example, a request of 10 against stockrooms holding 4
				// and 3 returns 7, and against 4 and 8 it returns 10.
				while (rest > 0) {
					if (itSR.hasNext()) {
						StockRoom stockRoom = (StockRoom) itSR.next();
						StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(stockRoom.getID(), productID, sizeDefinitionID, false, -1,
								qualityGradeID);
						if (srg != null && storeNonUniquePerLocation) {
							// With per-location storage, the grade reservation is replaced by the
							// available stock quantity, and the ordered non-unique quantity is
							// read from it instead of the plain non-unique quantity.
							srg = (StockReservationPerGrade) pdStockQuantity.getAvailableStockQuantity(srg.getID(), storeNonUniquePerLocation);
						}
						if ((srg != null)
								&& ((!storeNonUniquePerLocation && (srg.getQtyNonUnique() > 0)) || (storeNonUniquePerLocation && (srg.getQtyNonUniqueOrdered() > 0)))) {
							long qty = (storeNonUniquePerLocation ? srg.getQtyNonUniqueOrdered() : srg.getQtyNonUnique());
							if (rest > qty) {
								rest -= qty;
							} else {
								rest = 0; // get out of while
							}
						}
					} else {// there are no more stockrooms, which means there is an insufficient quantity
						// The result is only what was found: requested minus the uncovered rest,
						// never more than requestedQuantity.
						if (rest > 0) {
							return (requestedQuantity - rest);
						}
					}
				}
				// Reached only when rest dropped to zero, so the full request is available.
				return requestedQuantity; // all items are available
			} else { // no defined stockrooms, none of the requested items can be found
				return 0;
			}

		} else {
			// Priority 1 must exist as a quality grade; without it no stock can be evaluated, so
			// this fails instead of returning 0.
			throw new ServerArchipelException("No quality grade with priority 1 !!!");
		}
	}

	public ArrayList getUniqueGarmentsPerPLPC(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		return pdUniqueItem.getUniqueGarmentsPerPLPC(customerID, productID, sizeID, finMethID);
	}

	public ArrayList getUniqueGarmentsPerWePLPC(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		return pdUniqueItem.getUniqueGarmentsPerWePLPC(customerID, productID, sizeID, finMethID);
	}

	public long countUniqueItemFlagForQuitMat(long customerID, long ldate, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// The long date is converted to a SQL date before counting.
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdUniqueItem.countUniqueItemFlagForQuitMat(customerID, date, productID, sizeID, finishingMethodID);
	}

	@AbsTransactional(doCommit = true)
	public void outscanActiveStockAlternativeProcedure(CallbackObject pl, long routeControlID) throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		FileWriter logProcessing = null;
		final String NEWLINE = "\r\n";
		String message = "";
		try {
			proxyPL.startProcess();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
			// Each run writes its own log file, named with the minute it started.
			logProcessing = new FileEncodingWriter(new File(ABSFolders.getInstance().getLogFolder(), "ActiveStock_AlternativeProcedure_" + sdf.format(Calendar.getInstance().getTime()) + ".log"));
			message = getResourceBundle().getString("titleActiveStockAlternativeProcedure");
			proxyPL.setMessage(message);
			logProcessing.write(message + NEWLINE);
			RouteControl routeControl = new RouteControl(routeControlID);
			pdRouteControl.load(routeControl);
			message = getResourceBundle().getString("msgRoute") + " : " + routeControl.getRoute().getRouteNumber() + " " + getResourceBundle().getString("msgDrivingDate") + " : "
					+ routeControl.getDrivingDate();
			proxyPL.setMessage(message);
			logProcessing.write(message + NEWLINE);
			// A put-up report setting of 2 reverses the stop order; any other value sorts
			// ascending.
			boolean ascendingOrder = (routeControl.getRoute().getPutUpReportPerRouteStop() != 2);

			ArrayList allActiveStockDeliveries = scanService.generateActiveStockDelivery(routeControlID, false);

			if ((allActiveStockDeliveries == null) || (allActiveStockDeliveries.size() == 0)) {
				message = getResourceBundle().getString("NoActiveStockDeliveriesFound");
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				return; // nothing to do
			}

			AlternativeComparator comparator = new AlternativeComparator(ascendingOrder);
			Collections.sort(allActiveStockDeliveries, comparator);

			Iterator it = allActiveStockDeliveries.iterator();
			while (it.hasNext()) {
				message = "  ";
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				ActiveStockDelivery asd = (ActiveStockDelivery) it.next();
				// Only deliveries with deliver-from value 1 and a related customer are reserved
				// here; the others are skipped after the blank separator line is written.
				if (asd.getDeliverFrom() != 1) {
					continue;
				}
				if (asd.getRelatedCustomer() == null) {
					continue;
				}
				message = getResourceBundle().getString("msgStopNumber") + " : " + asd.getStopNumber() + " " + getResourceBundle().getString("Customer") + " : "
						+ asd.getRelatedCustomer().getNumber() + " " + getResourceBundle().getString("msgPackingNote") + " : " + asd.getPackingNoteLine().getPackingNote().getNoteNumber();
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				message = getResourceBundle().getString("Product") + " : " + asd.getProduct().getCode() + " " + getResourceBundle().getString("Size1") + " : " + asd.getSizeDefinition().getCode()
						+ " " + getResourceBundle().getString("msgRequested") + " : " + asd.getQuantityRequested() + " " + getResourceBundle().getString("msgDelivered") + " : "
						+ asd.getQuantityDelivered();
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				ArrayList foundUniques = pdUniqueItem.getUniqueItemsForActiveOutscanAlternativeProcedure(asd.getProduct().getID(), asd.getSizeDefinition().getID(), asd.getRelatedCustomer().getID());
				if ((foundUniques != null) && (foundUniques.size() != 0)) {
					Iterator it2 = foundUniques.iterator();
					int noAsdd = pdActiveStockDeliveryDetail.getNoOfEmergencyDetails(asd.getID());
					// noAsdd counts emergency details already created for this delivery, so reruns
					// only reserve items for the still-open quantity. It is incremented per new
					// detail, so the loop stops once requested minus delivered minus reserved
					// reaches zero.
					while (it2.hasNext() && ((asd.getQuantityRequested() - asd.getQuantityDelivered() - noAsdd) > 0)) {
						UniqueItem ui = (UniqueItem) it2.next();
						ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
						asdd.setActiveStockDelivery(asd);
						asdd.setUniqueID(ui.getPrimaryID());
						asdd.setActiveStockLocation(ui.getActiveStockLocation());
						asdd.setDetailInfo(4);
						pdActiveStockDeliveryDetail.create(asdd);
						message = getResourceBundle().getString("msgReserved") + " : " + ABSUtil.LeftPad(ui.getPrimaryID(), 24, ' ') + " " + getResourceBundle().getString("msgSection") + " : "
								+ ABSUtil.LeftPad(ui.getActiveStockLocation().getSection(), 10, ' ') + " " + getResourceBundle().getString("msgLocation") + " : "
								+ ABSUtil.LeftPad(ui.getActiveStockLocation().getLocation(), 10, ' ') + " ";
						proxyPL.setMessage(message);
						logProcessing.write(message + NEWLINE);
						noAsdd++;
					}
				} else {
					message = getResourceBundle().getString("msgNoMatsFound");
					proxyPL.setMessage(message);
					logProcessing.write(message + NEWLINE);
				}
			}
			proxyPL.incrementBar();
		} catch (ProcessCancelledException e) {
			return;
		} catch (Exception ex) {
			proxyPL.setErrorMessage("Error" + ex.getMessage());
			// Writing the error to the log must not hide the original exception, so an I/O failure
			// here is ignored.
			try {
				if (logProcessing != null) {
					logProcessing.write("Error" + ex.getMessage() + NEWLINE);
				}
			} catch (IOException e) {
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
			// endProcess runs on every path, including the early return when no deliveries are
			// found.
			proxyPL.endProcess(getSession());
		}
	}

	@AbsTransactional(doCommit = true)
	public void clearActiveStockLocationsAlternativeProcedure(long routeControlID) throws ServerArchipelException {

		getScanProcedures().clearActiveStockLocationsAlternativeProcedure(routeControlID);

	}

	/**
	 * Delegates with no persistent object.
	 */
	public void setScanMode(int scanMode, String batchnumber) throws ServerArchipelException {
		setScanMode(scanMode, batchnumber, null);
	}

	public void setScanMode(int scanMode, String batchnumber, PersistentObject po) throws ServerArchipelException {
		getScanProcedures().setScanMode(scanMode, batchnumber, po);
	}

	public void printBundleLabels(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException {
		String companyShortName = AppServer.getInstance().getCompanyShortName();
        // Bundle labels are printed only for the LAV company code; for any other company this does
        // nothing.
        if (CustomerCode.LAV.getCode().equalsIgnoreCase(companyShortName)) {
        	Main.getBean(PrintBundleStickersLavantex.class).printStickers(pl, idList, buID);
        }
	}

	public boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException {
		return pdAutomaticFlag.existsItemsLinkedToFlag(flagID);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public PersistentObject getUniqueItemForReturnCreditItems(String IDCode, long productID, long sizeID, long workorderID)
			throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemForReturnCreditItems(IDCode, productID, sizeID, workorderID);
	}

	@AbsTransactional(doCommit = true)
	public void returnCreditItems(UniqueItem uniqueItem, long workorderID, boolean updateStatusToInProgress, boolean updateStatusToCompleted, long workorderLineID, int qtyReturned, boolean unique,
			StockRoomLocation srl, boolean customerRelated, long sizeID, QualityGrade grade, boolean rag, RagReason ragReason) throws ServerArchipelException {
		// first detach all emblems of the unique item
		if ((uniqueItem != null) && (uniqueItem.getAllEmblems() != null) && (uniqueItem.getAllEmblems().size() > 0)) {
			Iterator it = uniqueItem.getAllEmblems().iterator();
			while (it.hasNext()) {
				UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
				scanService.detachUniqueEmblem(uniqueItem, uie, null);
			}
		}
		getScanProcedures().returnCreditItems(uniqueItem, workorderID, updateStatusToInProgress, updateStatusToCompleted, workorderLineID, qtyReturned, unique, srl, customerRelated, sizeID, grade, rag,
				ragReason);
	}

	@AbsTransactional(doCommit = true)
	public void importInOutScans(CallbackObject pl, boolean importInscans, boolean importOutscans) throws ServerArchipelException {
		Main.getBean(ImportInOutScans.class).importInOutScans(pl, importInscans, importOutscans);
	}

	public InternalValueHistory getLastInternalValueHistory(SelectionCriteria sc) throws ServerArchipelException {
		return pdInternalValueHistory.getLastInternalValueHistory(sc);
	}

	@AbsTransactional(doCommit = true)
	public BatchJob createNewBatchJob(PlantDepartment pd) throws ServerArchipelException {

		BatchJob bj = new BatchJob();
		bj.setPlant(getSession().getCurrentBusinessUnit().getPlant());
		bj.setPlantDepartment(pd);
		bj.setCreationDate(new Date(System.currentTimeMillis()));
		bj.setYear(ABSUtil.getYearNumber(bj.getCreationDate()));
		// New batch jobs start with status 1.
		bj.setStatus(1);
		// The prefix is week number times 100 plus the numeric department code. For week 23 and
		// department code 7 the prefix is 2307. The code must parse as an integer, and codes of
		// 100 or more overlap the next week's range.
		int prefix = (ABSUtil.getWeekNumber(bj.getCreationDate()) * 100) + Integer.parseInt(pd.getCode());
		// Batch numbers are allocated per plant from this prefix.
		bj.setBatchnumber(pdBatchJob.getNextFreeBatchNumber(prefix, getSession().getCurrentBusinessUnit().getPlant().getID()));

		bj.setWorkstation(getSession().getWorkstation());

		pdBatchJob.create(bj);
		// The new job becomes the session's current batch job.
		getSession().setCurrentBatchJob(bj);
		return bj;
	}


	@AbsTransactional(doCommit=true)
	public CleanroomBatch createNewCleanroomBatchForTreatmentScan(PlantDepartment pd, Workstation creationWorkstation, String remark, TreatmentType treatmentType, long cleanroomBatchNumber) throws ServerArchipelException {
		CleanroomBatch cleanroomBatch = null;
		try {
			cleanroomBatch = scanService.createNewCleanroomBatchForTreatmentScan(pd, creationWorkstation, remark, treatmentType, cleanroomBatchNumber);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		return cleanroomBatch;
	}

	public long getNextCleanroomBatchNumber() throws ServerArchipelException{
		// This stays -1 when neither the first fetch nor the retry yields a number.
		long batchNumber = -1;
		try {
			batchNumber = scanService.getNextCleanroomBatchNumber();
		} catch (Exception e) {
			try {
				// The sequence is created only after the first fetch throws, so any failure there
				// counts as a missing sequence. It is made for the current business unit, starting
				// at 1 with an upper bound of 99999999999999, and the fetch is retried once.
				pdBusinessUnit.createSequence("SEQ_CLEANROOMBATCHNR", getSession().getCurrentBusinessUnit().getCode(), 1L, 99999999999999L);
				// The commit must come before the retry so that the new sequence can be read. If
				// the retry also fails, the error goes to the handler and the method returns -1.
				Transaction.commit();
				batchNumber = scanService.getNextCleanroomBatchNumber();
			} catch (Exception e2) {
				ExceptionHandlerServer.handle(e2);
			}
		}
		return batchNumber;
	}

	public ArrayList getAllBatchJobContentsForDepartment(long departmentID) throws ServerArchipelException {
		return pdBatchJobContent.getAllBatchJobContentsForDepartment(departmentID);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList getAllBatchJobs(SelectionCriteria sc) throws ServerArchipelException {
		// Batch jobs that are unused and not closed are removed before the list is read. That is
		// why this read commits.
		pdBatchJob.cleanUpNotUsedAndNotClosedBatchJobs();
		return pdBatchJob.getCollection(sc);
	}

	public ArrayList getAllBatchJobsForInscan(SelectionCriteria sc) throws ServerArchipelException {
        return pdBatchJob.loadAllBatchJobs(sc);
    }

	public ArrayList<CleanroomBatch> getAllCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException {
		return scanService.getAllCleanroomBatches(sc);
	}

	public ArrayList getAllBatchJobContents(long parentID) throws ServerArchipelException {
		return pdBatchJobContent.loadAll(parentID);
	}

	public void lockBatchJob(BatchJob batchJob) throws ServerArchipelException {
		// The session's current batch job is cleared first. If the lock check or the closed check
		// throws, the session is then left with no current batch job.
		getSession().setCurrentBatchJob(null);
		AppServer.getInstance().checkIfBatchJobIsLockedByAnotherSession(batchJob, getSession());
		pdBatchJob.load(batchJob);
		// Status 3 marks a closed batch job. A closed job is never set as current, and the user
		// gets the batch-closed message.
		if (batchJob.getStatus() != 3){
			getSession().setCurrentBatchJob(batchJob);
		} else {
			throw new ServerArchipelException(getResourceBundle().getString("msgErrBatchClosed1"), getResourceBundle().getString("msgErrBatchClosed2"));
		}
	}

	@AbsTransactional(doCommit=true)
	public void releaseBatchJob(boolean fromInscan) throws ServerArchipelException {
		// The current batch job is only closed when the release comes from inscan. In every case
		// the session's current batch job is cleared at the end.
		if ((getSession().getCurrentBatchJob() != null) && (fromInscan == true)){
			ArrayList childs = pdBatchJobContent.loadAll(getSession().getCurrentBatchJob().getID());
			// A batch job that still has contents is left open. A null or empty content list
			// counts as empty.
			if ((childs == null) || (childs.size() == 0)){
                /*close the empty batch job only when no other session holds its lock*/
                if(!AppServer.getInstance().isBatchJobLockedByAnotherSession(getSession().getCurrentBatchJob(), getSession())){
				    // The job is reloaded before status 3 is set, so the store writes over the
				    // latest row and not the session copy.
				    pdBatchJob.load(getSession().getCurrentBatchJob());
                    getSession().getCurrentBatchJob().setStatus(3);
                    pdBatchJob.store(getSession().getCurrentBatchJob());
                }
			}
		}
		getSession().setCurrentBatchJob(null);
	}

	public SortingColor getLastSortingColor() throws ServerArchipelException{
		ScanProcedures sp =getScanProcedures();
        try {
            // A failed synchronize is logged only. The last colour is then read from whatever
            // state remains.
            sp.synchronizeSortingColorsForBatchJob();
        } catch ( Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
		return sp.getLastSortingColor();
	}

	/**
	 * Any failure here is logged only and null is returned. The comment below says this must never
	 * be a fatal error.
	 */
	public SortingColor getLastSortingColor (Department dep) throws ServerArchipelException {
        /*dit mag nooit een fatale fout opleveren*/
        try {
            ScanProcedures sp = getScanProcedures();
            sp.synchronizeSortingColorsForBatchJob();
            return sp.getLastSortingColor(dep);
        } catch (Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            return null;
        }
	}

	public ArrayList<CustomerProcessListDetail> getAllCustomerProcessListDetails(SelectionCriteria sc, long batchJobId) throws ServerArchipelException {
		return pdCustomerProcessListDetail.getCollection(sc, batchJobId);
	}

	@AbsTransactional(doCommit = true)
	public void actionReleaseCustomerProcessList(PersistentObject po) throws ServerArchipelException{
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		CustomerProcessListDetail cpld = (CustomerProcessListDetail)po;
        SortingColor color = cpld.getCustomerProcessList().getSortingcolor();
        CustomerProcessList cpl = cpld.getCustomerProcessList();
        // The sorting colour is captured from the detail before loadInfo, so the colour released
        // at the end is the one the caller saw, even though the list's colour is cleared here.
        pdCustomerProcessList.loadInfo(cpl);
        // The list is only stored when a colour is actually set, which avoids a needless write.
        if (cpl.getSortingcolor() != null){
            cpl.setSortingcolor(null);
            pdCustomerProcessList.store(cpl);
        }
        ArrayList bjcToUpdate = pdBatchJobContent.getAllBatchJobContentsForCPL(cpld);
		if ((bjcToUpdate != null) && (!bjcToUpdate.isEmpty())){
			Iterator it = bjcToUpdate.iterator();
			while (it.hasNext()) {
				BatchJobContent bjc = (BatchJobContent) it.next();
                pdBatchJobContent.loadInfo(bjc);
                bjc.setStatus(3);
                pdBatchJobContent.store(bjc);
				// Only for the BDE company is the parent batch job closed, by setting STATUS to 3,
				// and only once none of its contents are new or in progress. The check runs again
				// after each content is stored.
				if ((CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName)) && (pdBatchJob.hasBatchJobContentsNewOrInProgress(bjc.getBatchJob().getID()) == false)){
					pdBatchJob.updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(),
                        Integer.valueOf(3), 2);
				}
			}
		}
        ScanProcedures sp= getScanProcedures();
        // The colours are synchronized before the captured colour is released, so the release
        // works on the current colour state.
        sp.synchronizeSortingColorsForBatchJob();
        sp.releaseColor(color);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCPLForBatchContents(ArrayList<CustomerProcessListDetail> contents) throws ServerArchipelException{
		for (CustomerProcessListDetail cpld : contents) {
			ArrayList bjcToUpdate = pdBatchJobContent.getAllBatchJobContentsForCPL(cpld);
			if ((bjcToUpdate != null) && (bjcToUpdate.size() > 0)){
				Iterator it = bjcToUpdate.iterator();
				while (it.hasNext()) {
					BatchJobContent bjc = (BatchJobContent) it.next();
					// The process lists are deleted for each batch job content that is linked to
					// each detail. A detail with no contents is skipped.
					pdCustomerProcessList.deleteCPLForBatchJobContent(bjc.getID());
				}
			}
		}
	}

	@AbsTransactional(doCommit=true)
	public int undoOutscan(String idCode) throws  ServerArchipelException{
		// This overload passes 0 for outScanNoDelivery.
		return undoOutscan(idCode, 0);
	}

	@AbsTransactional(doCommit=true)
	public int undoOutscan(String idCode, int outScanNoDelivery) throws  ServerArchipelException{
		return scanService.undoOutscanSortBatch(idCode, outScanNoDelivery);
	}

	public void setCurrentPlantDepartment(long plantDepartmentID) throws ServerArchipelException {
		getSession().setCurrentPlantDepartmentID(plantDepartmentID);
	}

	@AbsTransactional(doCommit=true, throwToCaller =ScanException.class)
	public int rewashFromOutscanSortBatch (String idCode) throws ServerArchipelException, ScanException{
		ScanProcedures scanProcedures = getScanProcedures();
		// The sort-batch outscan is undone before the rewash scan is processed. The returned value
		// is passed back to the caller unchanged.
		int ret = scanProcedures.undoOutscanSortBatch(idCode, null, false, 0, true, 4);
		UniqueItem ui = scanProcedures.getUniqueItemForRewashScan(getSession().getCurrentBusinessUnit().getID(), idCode);
		try {
			scanProcedures.addUI(ui);
			scanProcedures.processScan(ui.getID(), null, 4, true, null, new java.sql.Date(Calendar.getInstance().getTime().getTime()), -1, -1, -1, -1, null, -1, null, -1, null, null, 0, -1, -1, -1);
		} finally {
			// The item is always removed from the scan procedures, even when processing throws, so
			// it does not stay registered.
			scanProcedures.removeUI(ui.getID());
		}
		return ret;
	}

	@AbsTransactional(doCommit=true, throwToCaller =ScanException.class)
	public int repairFromOutscanSortBatch (ArrayList repairs, String idCode) throws ServerArchipelException, ScanException {
		ScanProcedures scanProcedures = getScanProcedures();
		// Passing 3 instead of 0 depends on the no-delivery-reasons module being present.
		int ret = scanProcedures.undoOutscanSortBatch(idCode, scanService.hasModuleNoDeliveryReasons() ? 3 : 0);
		UniqueItem ui = scanProcedures.getUniqueItemForRepairScan(getSession().getCurrentBusinessUnit().getID(), idCode);
		try {
			scanProcedures.addUI(ui);
			// The last argument is true whenever the undo did not return 1.
			scanProcedures.processRepairScan(ui.getID(), null, repairs, true, true, ret != 1);
		} finally {
			// The item is removed again in finally, the same as in the rewash path.
			scanProcedures.removeUI(ui.getID());
		}
		return ret;
	}

	public void canCreateDeliveryNoteFromOutscanSortBatch(CustomerProcessListDetail cpld, BatchJobContent bjc) throws ServerArchipelException{
		long departmentID=0;
		long bjcID=0;
		long cpldID=0;
		java.sql.Date date = null;
		// A non-null cpld takes priority and its IDs come through its batch job content. Otherwise
		// bjc must be non-null, and cpldID stays 0.
		if (cpld != null){
			departmentID = cpld.getBatchJobContent().getDepartment().getID();
			bjcID = cpld.getBatchJobContent().getID();
			date = cpld.getBatchJobContent().getPlannedDeliveryDate();
			cpldID = cpld.getID();
		}else{
			departmentID = bjc.getDepartment().getID();
			bjcID = bjc.getID();
			date = bjc.getPlannedDeliveryDate();
		}

		if (pdCustomerProcessList.existsAnotherCPL(departmentID, bjcID, cpldID, date)){
			throw new ServerArchipelException(getResourceBundle().getString("msgDeliveryNoteCannotBeCreated"));
		}
		String check = pdBatchJobContent.getOtherBatchLinkedToDepartment(bjcID, departmentID, date);
		// An empty string means no other batch is linked. Any other value is added to the error
		// message.
		if (!check.equals("")){
			throw new ServerArchipelException(getResourceBundle().getString("msgDeliveryNoteCannotBeCreated2") + " " + check);		
		}			
	}

	public ArrayList getOptimaStationLineInformation() throws ServerArchipelException {
		ArrayList info = new ArrayList();
		// The first entry is the rounded line value for true and the second is the value for
		// false, both as Long.
		info.add(Long.valueOf(Math.round(pdOptimaHistory.getOptimaStationLine(true))));
		info.add(Long.valueOf(Math.round(pdOptimaHistory.getOptimaStationLine(false))));
		return info;
	}

	public String useAtAnotherWorkstation (long departmentID) throws ServerArchipelException{
		return pdBatchJobContent.useAtAnotherWorkstation(departmentID);
	}

	@AbsTransactional(doCommit = true)
	public void processOfflineScan (CallbackObject pl, ArrayList allLines) throws ServerArchipelException {
		getScanProcedures().processOfflineScan(pl, allLines);
	}

	@AbsTransactional(doCommit=true)
	public void actionReleaseBatchJobContent(PersistentObject po) throws ServerArchipelException{
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		BatchJobContent bjc = (BatchJobContent)po;
		// The content is stored as released with status 3 without being reloaded first. The
		// BDE-only rule below then closes the parent batch job.
		bjc.setStatus(3);
		pdBatchJobContent.store(bjc);
		if ((CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName)) && (pdBatchJob.hasBatchJobContentsNewOrInProgress(bjc.getBatchJob().getID()) == false)){
			pdBatchJob.updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(),
                Integer.valueOf(3), 2);
		}
	}

	public void convertItemsOwnedProperty(CallbackObject pl, int convertFrom, int action, int convertItems, int customerRelated, long customerID, 
			long minWearerNr, long maxWearerNr, String minFunction, String maxFunction, String minProduct, String maxProduct, String minSize,
			String maxSize, String minFinMeth, String maxFinMeth, boolean convertInactiveWearers, boolean putFlag, long reasonCodeID, long flagID)throws ServerArchipelException{
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(pl, convertFrom, action, convertItems, customerRelated, customerID, minWearerNr, maxWearerNr, minFunction, maxFunction, minProduct, maxProduct, minSize, maxSize, minFinMeth, maxFinMeth, convertInactiveWearers, putFlag, reasonCodeID, flagID);
	}

	public long getCurrentBatchJobNumber() throws ServerArchipelException {
		if (getSession().getCurrentBatchJob() != null){
			return getSession().getCurrentBatchJob().getBatchnumber();
		}else{
			// 0 is returned when no batch job is current.
			return 0;
		}
	}

	@AbsTransactional(doCommit = true)
	public void moveGarmentToAnotherCustomer(long uniqueItemID, long customerID, boolean temporary) throws ServerArchipelException{
		getScanProcedures().moveGarmentToAnotherCustomer(uniqueItemID, customerID, temporary);		
	}

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerRouteDate(conditions);
	}

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(long[] routeControlIDs, SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerRouteDateDetails(routeControlIDs, conditions);
	}

	public ArrayList getScansAndCountsPerRoute(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerRoute(conditions);
	}

	public ArrayList getScansAndCountsPerCustomer(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerCustomer(conditions);
	}

	public ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerDistributionPoint(conditions);
	}

	@AbsTransactional(doCommit=true)
	public void outScanWorkOrdersInBatch(CallbackObject pl, long customerID, long minWearer, long maxWearer, long minWorkOrder, long maxWorkOrder, long minAssignDate, long maxAssignDate, long deliveryDate, long employeeID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
			proxyPL.startProcess();
			proxyPL.setMessage (getResourceBundle().getString("msgOutscanWorkOrdersInBatch"));
			proxyPL.setMessage (getResourceBundle().getString("msgSPDateTime") + " : " + new java.sql.Timestamp(System.currentTimeMillis()));
			proxyPL.setMessage (getResourceBundle().getString("msgSystemUser") + " : " + getSession().getSysUserProfile().getName());
			proxyPL.setMessage ("");
			proxyPL.setMessage (getResourceBundle().getString("Customer") + " : " + customer.getNumber() + " " + customer.getName());
			// A minWearer of 0 or less, or a minWorkOrder of 0 or less, is reported as "All". In
			// the same way, -999 means "All" for the assign dates.
			if (minWearer <= 0){
				proxyPL.setMessage (getResourceBundle().getString("proxyPL_Message2") + getResourceBundle().getString("All"));			
			}else{
				proxyPL.setMessage (getResourceBundle().getString("proxyPL_Message2") + minWearer + " " + getResourceBundle().getString("to") + " " + maxWearer);
			}
			if (minWorkOrder <= 0){
				proxyPL.setMessage (getResourceBundle().getString("msgFromWorkOrder") + " : " + getResourceBundle().getString("All"));			
			}else{
				proxyPL.setMessage (getResourceBundle().getString("msgFromWorkOrder") + " : " + minWorkOrder + " " + getResourceBundle().getString("to") + " " + maxWorkOrder);
			}
			if (minAssignDate == -999){
				proxyPL.setMessage (getResourceBundle().getString("msgFromAssignDate") + " : " + getResourceBundle().getString("All"));			
			}else{
				proxyPL.setMessage (getResourceBundle().getString("msgFromAssignDate") + " : " + minAssignDate + " " + getResourceBundle().getString("to") + " " + maxAssignDate);
			}
			// A deliveryDate of -999 means no delivery date. In that case delivery scans are still
			// generated, but no delivery notes are made.
			if (!(deliveryDate == -999)){
				proxyPL.setMessage (getResourceBundle().getString("Delivery_date") + " : " + deliveryDate);			
			}
			ArrayList items = pdUniqueItemNonPool.getUniqueItemsForOutscanWorkOrdersInBatch(customerID, minWearer, maxWearer, minWorkOrder, maxWorkOrder, null, null, ABSUtil.fromLongToDate(minAssignDate), ABSUtil.fromLongToDate(maxAssignDate));
			if(items!= null && items.size() > 0){
				ArrayList deliveryScans = scanService.generateDeliveryScanForOutScanWorkOrdersInBatch(proxyPL, items, customerID, ABSUtil.fromLongToDate(deliveryDate));
				Thread.sleep(1);
				ArrayList customers = new ArrayList();
				customers.add(new CustomerLink(customerID));
				ArrayList departments = new ArrayList();
				// A link ID of -1 is passed for department, distribution point and route control.
				// Only the customer has a real ID.
				departments.add(new DepartmentLink(-1));
				ArrayList distributionPoints = new ArrayList();
				distributionPoints.add(new DistributionPointLink(-1));
				ArrayList routeControls = new ArrayList();
				routeControls.add(new RouteControl(-1));
				if (!(deliveryDate == -999)){
					proxyPL.setMessage(getResourceBundle().getString("msgPackingNotes"));
					DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
					dnp.initialize(false,  null);
					// The delivery note processing and the scan procedures come as fresh beans and
					// are initialized before use.
					ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
					scanProcedures.initialize(null);
					dnp.generateDeliveryNotesFromDeliveryScans(proxyPL, employeeID, deliveryScans, ABSUtil.fromLongToDate(deliveryDate), scanProcedures);
				}
			}
			else {
				proxyPL.setMessage (getResourceBundle().getString("msgNoGarmentsFound"));
			}
		} catch (Exception e) {
			proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
			return;
		} finally{
			proxyPL.endProcess(getSession());
		}
	}

	public PersistentObject getRouteItemInformation(long uniqueID) throws ServerArchipelException {
		UniqueItemRoute uir = new UniqueItemRoute(uniqueID);
		Route r = null;
		try {
			// After each route is loaded, the route object is set back on uir. Any failure while
			// loading is logged only, and uir is returned as far as it was filled.
			pdUniqueItemRoute.loadInfo(uir, false);
			if (uir.getLastOutRoute() != null) {
				r = uir.getLastOutRoute();
				pdRoute.loadInfo(uir.getLastOutRoute());
				// A route's driving day is loaded together with the route itself.
				pdDay.loadInfo(uir.getLastOutRoute().getDrivingDay());
				uir.setLastOutRoute(r);
			}
			if (uir.getPlannedOutRoute() != null) {
				r = uir.getPlannedOutRoute();
				pdRoute.loadInfo(uir.getPlannedOutRoute());
				pdDay.loadInfo(uir.getPlannedOutRoute().getDrivingDay());
				uir.setPlannedOutRoute(r);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return uir;
	}


	@AbsTransactional(doCommit = true)
	public void putRagItemBackOnStock(RaggedItem raggedItem, QualityGrade qd, ReasonCode rc, StockRoomLocation srl)
			throws ServerArchipelException {
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis()); // Day of
																				// today
		Date todayDate = new Date(System.currentTimeMillis());

		// data to finish unique item
		UniqueItemPool uniqueItem = new UniqueItemPool(raggedItem.getID());
		Status statusInStock = new Status(
				AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale())); // in-stock
		Status prevStatus = new Status(
				AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale()));
		Stay stayInStock = new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())); // In-stock
		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
		int cogRuleReissuedRaggedItem = 0;

		try {
			// A missing setting is only logged and leaves the rule at 0, so the carry-over branch
			// below is taken.
			cogRuleReissuedRaggedItem = AppServer.getIntSettingValue("COGRULEREISSUEDRAGGEDITEM");
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly("System setting COGRULEREISSUEDRAGGEDITEM not found !");
		}
		uniqueItem.setPrimaryID(raggedItem.getPrimaryID()); // Primary ID
		uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit()); // Current BU
		uniqueItem.setIdCodeSequenceNumber(1); // sequence number is 1 by
												// default
		uniqueItem.setStatusChangeDate(todayTimestamp); // Status change date
		uniqueItem.setStayChangeDate(todayTimestamp); // Stay change
														// date
		uniqueItem.setLastInScanDate(null); // Last in-scan date
		uniqueItem.setLastOutScanDate(null); // Last out-scan
														// date
		uniqueItem.setLastScanDate(todayTimestamp); // Last scan date
		uniqueItem.setItemInfoUpdateDate(todayDate); // Item info
														// update date
		uniqueItem.setWashesTotal(raggedItem.getWashesTotal());
		uniqueItem.setRepairsTotal(raggedItem.getRepairsTotal());
		uniqueItem.setRewashTotal(raggedItem.getRewashTotal());
		uniqueItem.setCustomerOwned(raggedItem.isCustomerOwned());

		// to assign to correct bu
		if (srl != null) {
			long buSRL = pdStockRoomLocation.getBUFromStockRoomLocation(srl.getID());
			if (buSRL > 0)
				uniqueItem.setBusinessUnit(new BusinessUnit(buSRL));
		}

		// in-stock
		uniqueItem.setStatus(statusInStock); // Status
		uniqueItem.setPrevStatus(prevStatus); // Previous Status
		uniqueItem.setPrevStay(stayInStock); // Previous Stay
		uniqueItem.setStay(stayInStock);
		uniqueItem.setProduct(new Product(raggedItem.getProductLink().getID())); // Set
																					// product
		uniqueItem.setSizeDefinition(new SizeDefinition(raggedItem.getSizeDefinitionLink().getID())); // Set
																										// sizedefinition
		uniqueItem.setRelatedCustomer(raggedItem.getRelatedCustomer()); // Related
																		// customer

		uniqueItem.setFinishingMethod(null); // Finishing Method
		uniqueItem.setPoolItem(0);

		uniqueItem.setDistributionPoint(null);

		// The current distribution point wins over the last one, so the new item keeps a delivery
		// trail even after the link was cleared on the rag.
		if (raggedItem.getDistributionPointLink() != null || raggedItem.getLastDistributionPointLink() != null) {
			uniqueItem.setLastDistributionPointLink(
					new DistributionPointLink(raggedItem.getDistributionPointLink() != null
							? raggedItem.getDistributionPointLink().getID()
							: raggedItem.getLastDistributionPointLink().getID()));
		}

		uniqueItem.setPlannedDeliveryDate(null);
		uniqueItem.setDeliveryFromStock(false);
		uniqueItem.setStartRentFrom(0);
		uniqueItem.setUnrelatedLoan(null);

		// Only items with pool flag 2 get a customer lookup and a recomputed replacement price.
		// All other items copy the percentage and amount straight from the ragged item, and their
		// replacement price is never set here.
		if (raggedItem.getPoolItem() == 2) {
			WearerEmployment we = null;
			long distributionPoint_id = -1;
			long customer_id = -1;

			if (raggedItem.getWearerEmploymentLink() != null)
				we = new WearerEmployment(raggedItem.getWearerEmploymentLink().getID());
			else if (raggedItem.getLastWearerEmploymentLink() != null)
				we = new WearerEmployment(raggedItem.getLastWearerEmploymentLink().getID());

			if (raggedItem.getDistributionPointLink() != null) {
				distributionPoint_id = raggedItem.getDistributionPointLink().getID();
			} else if (raggedItem.getLastDistributionPointLink() != null) {
				distributionPoint_id = raggedItem.getLastDistributionPointLink().getID();
			}

			try {
				if (we == null) {
					throw new NoDataFoundException(getResourceBundle().getString("msgWearerEmploymentNull"), "");
				}

				pdWearerEmployment.loadInfo(we);
				pdWearer.loadInfo(we.getWearer());

				if (we.getWearer() == null || we.getWearer().getCustomer() == null
						|| we.getWearer().getCustomer().getID() <= 0) {
					throw new NoDataFoundException(getResourceBundle().getString("msgWearerOrCustomerNull"), "");
				} else
					customer_id = we.getWearer().getCustomer().getID();
			} catch (NoDataFoundException e) {
				try {
					if (distributionPoint_id > 0) {
						Customer cust = (Customer) pdCustomer.getCustomerForDistributionPoint(distributionPoint_id);
						if (cust == null || cust.getID() <= 0) {
							throw new NoDataFoundException(
									getResourceBundle().getString("msgCustomerOnDistributionPointNull"), "");
						} else
							customer_id = cust.getID();
					}
				} catch (NoDataFoundException ex) {
					// Runs inside a server transaction but opens a Swing dialog. It only warns
					// that the replacement price will be zero, and the move to stock still goes
					// ahead.
					JOptionPane.showMessageDialog(null,
							getResourceBundle().getString("msgNoLastCustomerZeroReplacementPrice"),
							getResourceBundle().getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				}
			}

			double replacementPrice = 0.0;
			if (customer_id > 0) {
				replacementPrice = getScanProcedures().determineReplacementPriceForRaggedItem(raggedItem);
			}

			ResidualValueHistory rvh = null;
			if (hasResidualValueHistory) {
				SelectionCriteria sc = new SelectionCriteria();

				// Looks up history rows by uniqueItem.getID(), which at this point is still the
				// ragged item's ID passed to the constructor, because the new ID is only returned
				// by create further down. If several rows match, the first one returned is used.
				sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItem.getID()), 9);
				ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
				if (list != null && list.size() > 0)
					rvh = list.get(0);
			}

			// With the setting at 0, or missing and left at 0, the charged flag on the ragged item
			// is ignored and values are always carried over. Any other value resets them to zero
			// once the residual value was charged.
			if (cogRuleReissuedRaggedItem == 0) {
				if (!hasResidualValueHistory) {
					uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
					uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
					uniqueItem.setReplacementPrice(replacementPrice);
				} else {
					if (rvh != null) {
						uniqueItem.setResidualValue((long) rvh.getResidualValuePercentage());
						uniqueItem.setReplacementPrice(rvh.getReplacementPrice());
						// Derived amount, e.g. 40 percent of a replacement price of 50.00 gives
						// 20.00. The percentage is read as a whole number from 0 to 100.
						uniqueItem
								.setResidualValueAmount((rvh.getResidualValuePercentage() * rvh.getReplacementPrice()) / 100);
					} else {
						uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
						uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
						uniqueItem.setReplacementPrice(replacementPrice);
					}
				}
			} else {
				if (raggedItem.getResValueCharged() == 0) {
					if (!hasResidualValueHistory) {
						uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
						uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
						uniqueItem.setReplacementPrice(replacementPrice);
					} else {
						if (rvh != null) {
							uniqueItem.setResidualValue((long) rvh.getResidualValuePercentage());
							uniqueItem.setReplacementPrice(rvh.getReplacementPrice());
							uniqueItem.setResidualValueAmount(
									(rvh.getResidualValuePercentage() * rvh.getReplacementPrice()) / 100);
						} else {
							uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
							uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
							uniqueItem.setReplacementPrice(replacementPrice);
						}
					}
				} else {// Residual value history was charged for ragged item ->
						// reset it for new UniqueItem
					uniqueItem.setResidualValue(0);
					uniqueItem.setReplacementPrice(0);
					uniqueItem.setResidualValueAmount(0);
				}
			}
		} else {
			// value from ragged item
			uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
			uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
		}

		if (raggedItem.getReplacementWorkOrderID() != null && raggedItem.getReplacementWorkOrderID() > 0)
			uniqueItem.setReplacementWorkOrder(new WorkOrder(raggedItem.getReplacementWorkOrderID().longValue()));

		if (raggedItem.getWearerEmployment() != null || raggedItem.getLastWearerEmploymentLink() != null)
			uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(
					raggedItem.getWearerEmployment() != null ? raggedItem.getWearerEmployment().getID()
							: raggedItem.getLastWearerEmploymentLink().getID()));

		// INFORMATION FROM RAGGEDITEM
		UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(raggedItem.getID());
		uniqueItemFixedInfo.setPurchaseDate(raggedItem.getPurchaseDate());
		uniqueItemFixedInfo.setLastOnStockDate(todayDate);
		uniqueItemFixedInfo.setFirstIssueDate(raggedItem.getFirstIssueDate());
		uniqueItemFixedInfo.setLastIssueDate(raggedItem.getLastIssueDate());
		uniqueItemFixedInfo.setNumberOfIssues(raggedItem.getNumberOfIssues());
		uniqueItemFixedInfo.setEndDateFullRent(ABSUtil.getABSMaxDate());
		uniqueItemFixedInfo.setDaysInCircPrevIssue(raggedItem.getDaysInCircPrevIssue());
		uniqueItemFixedInfo.setDaysInStockPrevious(raggedItem.getDaysInStock());
		uniqueItemFixedInfo.setPurchasePrice(raggedItem.getPurchasePrice());
		uniqueItemFixedInfo.setQualityGrade(new QualityGrade(qd.getID()));

		Supplier sup = raggedItem.getSupplier();// Supplier
		uniqueItemFixedInfo.setSupplier(sup);
		// Assumes the ragged item always has a supplier with a currency. A null here fails before
		// anything is written.
		uniqueItemFixedInfo.setCurrency(new Currency(sup.getCurrency().getID())); // currency
		uniqueItemFixedInfo.setReasonCode(rc);
		uniqueItemFixedInfo.setTemporaryID(false);
		uniqueItemFixedInfo.setStockRoomLocation(srl);

		uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
		uniqueItemFixedInfo.setPurchaseOrderLine(raggedItem.getPurchaseOrderLine());
		uniqueItemFixedInfo.setSupplierDelNoteNumber(raggedItem.getSupplierDelNoteNumber());
		uniqueItemFixedInfo.setIssuedByWorkOrder(raggedItem.getIssuedByWorkOrder());
		uniqueItemFixedInfo.setHistReplacementPriceFirstUse(raggedItem.getHistReplacementPriceFirstUse());
		uniqueItemFixedInfo.setHistReplacementPriceLastUse(raggedItem.getHistReplacementPriceLastUse());

		// Modifications keep their slot order, 1 to 3. Empty slots are skipped without closing the
		// gap, so a lone modification 3 keeps sequence number 3.
		ArrayList uiModifications = new ArrayList();
		UniqueItemModification uim = null;
		if (raggedItem.getModification1() != null) {
			uim = new UniqueItemModification(raggedItem.getModification1().getID());
			uim.setSequenceNumber((short) 1);
			uiModifications.add(uim);
		}
		if (raggedItem.getModification2() != null) {
			uim = new UniqueItemModification(raggedItem.getModification2().getID());
			uim.setSequenceNumber((short) 2);
			uiModifications.add(uim);
		}
		if (raggedItem.getModification3() != null) {
			uim = new UniqueItemModification(raggedItem.getModification3().getID());
			uim.setSequenceNumber((short) 3);
			uiModifications.add(uim);
		}
		uniqueItem.setAllUniqueItemModifications(uiModifications);
		uniqueItem.setReissue(true);
		// The new unique item must exist before the secondary ID, the rag link update, the content
		// transfer and the scan, because they all use the returned ID. The ragged item is removed
		// only after its content has been moved.
		long id = pdUniqueItem.create(uniqueItem);
		scanService.updateCleanroomBatchContentForRaggedItem(id, raggedItem);

		// Any failure from here on is passed to the handler instead of being rethrown. The unique
		// item already created and the residual value undo below still run.
		try {
			/* Set secondary id as original first */
			if (raggedItem.getSecondaryID() != null) {
				pdUniqueItem.addSecondaryID(id, raggedItem.getSecondaryID(), raggedItem.getPrimaryID(),
						raggedItem.getBusinessUnit().getID());
			}
			pdUniqueItem.updateUniqueItemLinkOnRag(id);
			scanService.transferUniqueORPackRagContentToUniqueContent(raggedItem.getID(), id);
			pdRaggedItem.remove(raggedItem.getID());

			/* Create Scan object */
			long transactionTypeID = 13L;

			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
			scan.setReasonCode(rc);
			scan.setQualityGrade(qd);
			pdScan.create(scan);

			int value = ServerMgr.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),
					"MAG");

			// Passive stock quantities are only updated when the plant does not have the MAG
			// module, that is when hasModule returns 0, and only for products that record passive
			// stock.
			if (value == 0) {
				pdProduct.loadInfo(uniqueItem.getProduct());
				if (uniqueItem.getProduct().isRecordPassiveStock()) {
					pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
					getScanProcedures().updateStockQuantityForReturnToStock(uniqueItem, transactionTypeID);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// The product list per customer is looked up only when a customer is set. Otherwise null
		// goes to the undo call, with -1 standing for no finishing method.
		ProductListPerCustomer plpc = null;
		if (uniqueItem.getCustomer() != null) {
			// find product list per customer for res value history action
			plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(new Date(System.currentTimeMillis()),
					uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(),
					uniqueItem.getFinishingMethod() == null ? -1L : uniqueItem.getFinishingMethod().getID());
		}
		// Resets the ID from the newly created one back to the ragged item's ID before undoing the
		// rag history, so the undo works on the rows filed under the ragged item.
		uniqueItem.setID(raggedItem.getID());
		scanService.undoRagResidualValueHistory(uniqueItem, plpc, null, 7, 0.0, 0.0, raggedItem.getResValueCharged());

	}

	@AbsTransactional(doCommit = true)
	public int outLineFromOutscanSortBatch(String idCode) throws ServerArchipelException {
		int ret = 0;
		try {
			ScanProcedures scanProcedures = getScanProcedures();
			// Undoes the sort batch first and then replays the item as an out-line scan (type 5).
			// The item is added to the procedures' working set only for the length of that scan.
			// Errors are passed to the handler, so the count from the undo is returned even when
			// the rescan fails.
			ret = scanProcedures.undoOutscanSortBatch(idCode,
					scanService.hasModuleNoDeliveryReasons() ? 4 : 0);
			UniqueItem ui = scanProcedures.getUniqueItemForOutLineScan(getSession().getCurrentBusinessUnit().getID(),
					idCode);

			scanProcedures.addUI(ui);
			scanProcedures.processScan(ui.getID(), null, 5, true, null,
					new Date(Calendar.getInstance().getTime().getTime()), -1L, -1L, -1L, -1L, null, -1L, null, -1L,
					null, null, 0.0, -1L, -1L, -1L);
			scanProcedures.removeUI(ui.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return ret;
	}

	public long getNoOfScansPerCleanroomBatch(long businessUnitID, String workstationCode, String cleanroomBatchNumber)
			throws ServerArchipelException {
		return pdScan.getNoOfScansPerCleanroomBatch(businessUnitID, workstationCode, cleanroomBatchNumber);
	}

	public long getNoOfItemsForReplacementFlag(long wiID) throws ServerArchipelException {
		// Total is unique non-pool items plus non-unique items carrying the replacement flag for
		// this wearer inventory.
		return pdScan.getNoOfUniqueItemNonPoolForReplacementFlag(wiID, true, null, true)
				+ pdScan.getNoOfNonUniqueItemForReplacementFlag(wiID);
	}

	public long getNoOfUniqueItemNonPool_ChargedForLoss(long wiID) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemNonPool_ChargedForLoss(wiID);
	}

	public PersistentObject getUniqueItemForLossCharge(long wiID) throws ServerArchipelException {
		return pdUniqueItemFixedInfo.getUniqueItemForLossCharge(wiID);
	}

	public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItem.existsCustomerOwnedOrLeaseItemsInCirculation(wearerInventoryID);
	}

	public boolean checkRelatedCustomerForMoveUniqueItems(ArrayList uniqueItemsIDs, long destinationCustomerID)
			throws ServerArchipelException {
		return pdUniqueItem.checkRelatedCustomerForMoveUniqueItems(uniqueItemsIDs, destinationCustomerID);
	}

	public ArrayList getAllWorkOrdersForMoveUniqueItems(long sourceWearerInventoryID, long destEmploymentID,
			long destFinMethodID) throws ServerArchipelException {
		WearerInventory sourceWearerInventory = new WearerInventory(sourceWearerInventoryID);
		// The source inventory must be loaded first, because its product and size filter the work
		// orders that can take the moved items.
		pdWearerInventory.loadInfo(sourceWearerInventory);

		return pdWorkOrder.getAllWorkOrdersForMoveUniqueItems(destEmploymentID, sourceWearerInventory.getProduct().getID(),
				sourceWearerInventory.getSizeDefinition().getID(), destFinMethodID);
	}	

	@AbsTransactional(doCommit = true)
	public boolean moveUniqueItems(CallbackObject pl, ArrayList uniqueItems, long sourceWearerInventoryID,
			long destCustomerID, long destEmploymentID, long destFinMethodID, long destWearerInventoryID,
			boolean increaseDestMaxInventory, boolean decreaseSourceMaxInventory, boolean makeSourceInventoryInactive,
			boolean makeCustomerOwned, long reasonCodeID, long flagID, ArrayList pendingWorkorders)
			throws ServerArchipelException {

		return scanService.moveUniqueItems(pl, uniqueItems, sourceWearerInventoryID, destCustomerID, destEmploymentID,
				destFinMethodID, destWearerInventoryID, increaseDestMaxInventory, decreaseSourceMaxInventory,
				makeSourceInventoryInactive, makeCustomerOwned, reasonCodeID, flagID, pendingWorkorders);
	}

	public ArrayList getAllTreatmentScansForMaintainTreatmentScan(SelectionCriteria sc, int maxNoOfRecords)
			throws ServerArchipelException {
		return pdTreatmentScan.getCollectionForMaintainTreatmentScan(sc, maxNoOfRecords);
	}

	public PersistentObject getTreatmentScanDeatils(long id) throws ServerArchipelException {
		TreatmentScan ts = new TreatmentScan(id);
		pdTreatmentScan.load(ts);

		// Loads the linked scan as well, so the returned treatment scan comes back with its scan
		// details.
		pdScan.loadInfoForTreatmentScan(ts.getScan());
		return ts;
	}

	public ArrayList getAllRepairTypesPerBU(long businessUnitID) throws ServerArchipelException {
		return pdRepairTypesPerBU.loadAll(businessUnitID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRepairTypesPerBU(long businessUnitID, ArrayList allRepairTypesPerBU)
			throws ServerArchipelException {
		// Stores the whole list for the business unit in one call, in its own committed
		// transaction.
		pdRepairTypesPerBU.storeAll(businessUnitID, allRepairTypesPerBU);
	}


	@AbsTransactional(doCommit = true)
	public void deleteRepairTypesPerBU(long businessUnitID, long repairTypeID)
		throws ServerArchipelException {
		pdRepairTypesPerBU.removeRepairTypesPerBU(businessUnitID, repairTypeID);
	}

    public boolean hasUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
	    boolean b = false;
	    // The item counts as present when the lookup returns an ID greater than 0. A result of 0
	    // or below means no item.
	    long id = pdUniqueItemNonPool.getOneUniqueItemNonPoolForReplacementWorkOrderLine(workOrderLineID);
	    b = id > 0;

	    return b;
    }

	//cust = null if Customer is unknown
	@AbsTransactional(doCommit = true)
	public UniqueItemScanInfo validateDeliveryNote_UniqueItem(
		String IDCode,
		Customer cust,
		PackingNote pn,
		int type)
		throws ServerArchipelException {

		long customerID = (cust != null) ? cust.getID() : -1;
		long debtorID =
			(cust != null)
				? cust.getDebtor().getID()
				: -1;
		long masterAccountID = (cust != null)
				? cust.getMasterAccount().getID()
				: -1;
		int customerRelatedTo = (cust != null) ? cust.getCustomerRelated() : 0;
		
		UniqueItemScanInfo uisi = scanService.validateDeliveryNote_UniqueItemWithinTrans(IDCode,customerID,debtorID,masterAccountID,customerRelatedTo,pn.getID(),type);
		
		int settingUseTreatmentCheck = 0; 
		// When the setting cannot be read, the failure is only logged and the value stays 0. The
		// scan then goes on without the treatment check instead of failing.
		try
		{
			settingUseTreatmentCheck = AppServer.getIntSettingValue("USETREATMENTCHECK");
		} catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Both the treatment check and the flags are skipped when the scan returned no item.
		if (settingUseTreatmentCheck == 1 && uisi != null)
		{
			uisi.setTreatmentCheckNeeded(treatmentCheckNeeded(type, uisi));
			uisi.setFlags(getAllUniqueItemFlags(uisi.getId(), false));		
		}
		return uisi;
	}

	/**
	 * Unpacks the DTO and passes its fields to the list-based overload. The reader configuration
	 * ID is taken from the DTO.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int registerScannedTagsForMultiRead(
		int screenType,
		int operationOnIDCodes,
		MultiReadDTO params)
		throws ServerArchipelException {
		// The ID codes are copied into a new list before the overload that takes a list is called.
		List<String> idCodes = (List) params.getIdcodes().stream().collect(Collectors.toList());
		long multiReadScanBatchID = params.getBatch().getID();
		int subatch = params.getBatch().getSubatch();
		boolean isContainer = params.isContainer();
		boolean useVirtualBundles = params.isVirtualBundles();
		long uhfConfigurationID = params.getUhfReaderConfigurationID();
		return registerScannedTagsForMultiRead(screenType, idCodes, multiReadScanBatchID, subatch, operationOnIDCodes, params.getParams(), isContainer, useVirtualBundles, uhfConfigurationID);
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int registerScannedTagsForMultiRead(
		int screenType,
		List<String> IDCodes,
		long multiReadScanBatchID,
		int subBatchNumber,
		int operationOnIDCodes,
		Map<String, String> params,
		boolean isContainer,
		long uhfReaderConfigurationID)
		throws ServerArchipelException {
		// This overload is fixed to non-virtual bundles.
		return registerScannedTagsForMultiRead(screenType, IDCodes, multiReadScanBatchID,subBatchNumber,operationOnIDCodes,params,isContainer,false,uhfReaderConfigurationID);
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int registerScannedTagsForMultiRead(
		int screenType,
		List<String> IDCodes,
		long multiReadScanBatchID,
		int subBatchNumber,
		int operationOnIDCodes,
		Map<String, String> params,
		boolean isContainer,
		boolean useVirtualBundles,
		long uhfReaderConfigurationID)
		throws ServerArchipelException {
		int result = 0;
		// Each step is called through self(this), so its own transaction annotation applies.
		// Bundle creation therefore commits before the reader status is changed and before the
		// procedure runs. A failure in a later step does not roll back the rows an earlier step
		// already committed.
		try
		{
			// each step is called through the proxy so it commits on its own
			boolean batchHasContent = ((ScanMgr)self(this)).createMultiReadScanBatchBundles(
						IDCodes,
						multiReadScanBatchID,
						subBatchNumber,
						isContainer,
						useVirtualBundles, params);
			// The reader status update and the multi-read procedure only run when at least one ID
			// code added batch content. In every other case the method returns 0.
			if (batchHasContent)
			{
                ((ScanMgr)self(this)).updateStatusForAttendedUhfReaderConfiguration(uhfReaderConfigurationID,1);				
				result = ((ScanMgr)self(this)).doMultiReadProcedure(screenType,multiReadScanBatchID,subBatchNumber, operationOnIDCodes,params);
			}
		}
		catch (Exception thr)
		{
			// Integrity-constraint-parent SQL errors get an extra log line with the batch keys.
			// Every exception is then passed to the handler, and the caller receives -1 instead of
			// an exception.
			if (thr instanceof SQLException)
			{
				int sqlErrorCode = ((SQLException) thr).getErrorCode();
				if (sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT)
				{
					ExceptionHandlerServer.addToLog(
						"INTEGRITY_CONSTRAINT_PARENT - SCREEN TYPE: "
							+ screenType
							+ " MULTIREADSCANBATCH_ID: "
							+ multiReadScanBatchID
							+ " SUBBATCHNUMBER: "
							+ subBatchNumber
							+ " OPERATION_ON_ID_CODES: "
                        + operationOnIDCodes);
                }
            }
            ExceptionHandlerServer.handle(thr);
            return -1;
        }
        return result;
    }

	@AbsTransactional(doCommit = true)
    public int doMultiReadProcedure(
        int screenType,
        long multiReadScanBatchID,
        int subBatchNumber,
        int operationOnIDCodes,
        Map<String, String> params)
        throws ServerArchipelException {
        return scanService.doMultiReadProcedure(screenType,multiReadScanBatchID,subBatchNumber, operationOnIDCodes,params);
    }

	@AbsTransactional(doCommit = true)
	public boolean createMultiReadScanBatchBundles(
		List<String> IDCodes,
		long multiReadScanBatchID,
		int subBatchNumber,
		boolean isContainer,
		boolean useVirtualBundles,
		Map<String, String> params)
		throws ServerArchipelException {
		boolean batchHasContent = false;
		// Non-container reads add each ID code as virtual or non-virtual bundle content. Container
		// reads always use the Knt variant, whatever the virtual-bundle flag says.
		if (!isContainer)
		{
		    // The container primary id comes from the "PRIMARYID" entry in params. It stays null
		    // when params is null or has no such key.
		    String containerPrimaryId = null;
		    if (params != null)
		        containerPrimaryId = (String)params.get("PRIMARYID");
			for (String IDCode : IDCodes) {
			    if (useVirtualBundles)    {
			        // The service call is on the left of ||, so it runs for every ID code even
			        // after content has been found. The result is true when any single code added
			        // content. An empty IDCodes list gives false.
			        batchHasContent = scanService.createMultiReadScanBatchContentsForVirtualBundles(
			            multiReadScanBatchID,
			            subBatchNumber,
			            IDCode) ||
			            batchHasContent;
			    }
			    else    {
			        batchHasContent = scanService.createMultiReadScanBatchContentsForNonVirtualBundles(
			            multiReadScanBatchID,
			            subBatchNumber,
			            IDCode,
			            containerPrimaryId) ||
				        batchHasContent;
			    }
			}
		}
		else
		{
			for (String IDCode : IDCodes) {
     	    // Same pattern as above: each code is always processed, and the results are OR-ed
     	    // together.
     	    batchHasContent = 
   	    	    scanService.createMultiReadScanBatchContentKnt(
 					multiReadScanBatchID,
					subBatchNumber,
					IDCode) ||
		    	    	    batchHasContent;
	       			}
		}
		return batchHasContent;
	}

	@AbsTransactional(doCommit = true)
	public long doStackCheckProcessing(long multiReadScanBatchID, int stackSize,int result) throws ServerArchipelException {
		return pdMultiReadScanBatch.doStackCheckProcessing(multiReadScanBatchID,stackSize,result);
	}

	@AbsTransactional(doCommit = true)
	public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.doCompleteBundleOutscan(multiReadScanBatchID);
	}

	@AbsTransactional(doCommit = true)
	public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.doCompleteBundleReceiveScan(multiReadScanBatchID);
	}

	@AbsTransactional(doCommit = true)
	public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.doUpPhaseProcessing(multiReadScanBatchID);
	}

	@AbsTransactional(doCommit = true)
	public int doMultiReadProcedure(
		int screenType,
		long multiReadScanBatchID,
		int operationOnIDCodes,
		Map<String, String> params)
		throws ServerArchipelException {
		// This overload is fixed to sub-batch 0.
		return scanService.doMultiReadProcedure(screenType,multiReadScanBatchID,0, operationOnIDCodes,params);
	}

	//Clears the multi read scan info kept in the session cache.
	public void clearUniqueItemScanInfoMultiReadCache() {
		// Uses the same session key as the lookups in processDeliveryNote_UniqueItemMultiRead, so
		// clearing here empties the cache they read from.
		UniqueItemScanInfoMultiReadCache uismrCache =  SessionCache.getSessionVariable(ScanMgr.class, "uismrCache", new UniqueItemScanInfoMultiReadCache());
		uismrCache.clear();
	}

	//Looks up the given items in the session cache and processes them for the packing note.
	public UniqueItemScanInfoMultiRead[] processDeliveryNote_UniqueItemMultiRead(
		long[] itemIDsToBeProcessed,
		long customerID,
		long packingNoteID)
		throws ServerArchipelException {
		// result stays null, so the method returns null when itemIDsToBeProcessed is null or
		// empty. In that case the service is not called.
		UniqueItemScanInfoMultiRead[] result = null;
		// The cache lives in the session under the key "uismrCache". If no cache is stored there
		// yet, the new instance given here is what is used.
		UniqueItemScanInfoMultiReadCache uismrCache =  SessionCache.getSessionVariable(ScanMgr.class, "uismrCache", new UniqueItemScanInfoMultiReadCache());
		if (itemIDsToBeProcessed != null && itemIDsToBeProcessed.length != 0) {
			UniqueItemScanInfoMultiRead[] itemsToBeProcessed = new UniqueItemScanInfoMultiRead[itemIDsToBeProcessed.length];
			for (int i = 0; i < itemIDsToBeProcessed.length; i++) {
				// Lookup works by building a probe object from the ID alone. Each array slot holds
				// whatever the cache returns for that ID.
				itemsToBeProcessed[i] = uismrCache.get(new UniqueItemScanInfoMultiRead(itemIDsToBeProcessed[i]));		
			}
			return  scanService.processDeliveryNote_UniqueItemMultiRead(itemsToBeProcessed, customerID, packingNoteID);
		}
		return result;
	}

	public ArrayList<Boolean> validateDeliveryNote(
		UniqueItemScanInfo uisi,
		Customer cust,
		PackingNote pn,
		boolean useFM)
		throws ServerArchipelException {
		
		return scanService.validateDeliveryNote(uisi,cust,pn, useFM);
	}

	public long getFlagID_LinkedToAutomaticFlag(long automatFlagID)
		throws ServerArchipelException {
		return pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(automatFlagID);
	}

	@AbsTransactional(doCommit = true)
	public void unlinkFlag_idFromAutomaticFlags(long flagID) throws ServerArchipelException {
		pdAutomaticFlag.unlinkFlag_idFromAutomaticFlags(flagID);
	}

	/**
	 * flagStartDate is a long and is turned into a Date before it reaches the data object.
	 */
	public void createOrUpdateUniqueItemFlag(long customer_ID, long flagStartDate) throws ServerArchipelException {
		pdUniqueItemFlag.createOrUpdateUniqueItemFlag(customer_ID,ABSUtil.fromLongToDate(flagStartDate));
	}

	@AbsTransactional(doCommit = true)
	public void removeUniqueItemFlag(
		long customer_ID
		) throws ServerArchipelException {
		pdUniqueItemFlag.removeUniqueItemFlag(customer_ID);
	}

	@AbsTransactional(doCommit = true)
    public long issueStockDelivery(
        long workOrderLineID,
        long workOrderID,
        long reasonCodeID,
        long qualityGradeID,
        String IDCode,
        int quantity,
        boolean calledFromReceiveItemsFromPO,
        SubstituteProduct substProduct,
        ArrayList<StockReservationPerGrade> reservations,
        boolean isGeneratedQty,
		long pickListId,
		long pickListLineOriginId,
		PickListLine pll,
		int reference,
		String referenceImmediateIssue)
        throws ServerArchipelException {
        return scanService.issueStockDelivery(
            workOrderLineID,
            workOrderID,
            reasonCodeID,
            qualityGradeID,
            IDCode,
            quantity,
            calledFromReceiveItemsFromPO,
            substProduct,
            reservations,
            isGeneratedQty,
				pickListId,
				pickListLineOriginId,
				pll,
				reference,
				referenceImmediateIssue );
	}

    /**
     * Same as the overload above, with two more flags for issuing from back orders and from
     * reservations.
     */
    @AbsTransactional(doCommit = true)
public long issueStockDelivery(
    long workOrderLineID,
    long workOrderID,
    long reasonCodeID,
    long qualityGradeID,
    String IDCode,
    int quantity,
    boolean calledFromReceiveItemsFromPO,
    SubstituteProduct substProduct,
    ArrayList<StockReservationPerGrade> reservations,
    boolean isGeneratedQty,
	long pickListId,
	long pickListLineOriginId,
	PickListLine pll,
	int reference,
	String referenceImmediateIssue,
	boolean issueFromBackOrders,
	boolean issueFromReservations)
    	throws ServerArchipelException {
    return scanService.issueStockDelivery(
        workOrderLineID,
        workOrderID,
        reasonCodeID,
        qualityGradeID,
        IDCode,
        quantity,
        calledFromReceiveItemsFromPO,
        substProduct,
        reservations,
        isGeneratedQty,
			pickListId,
			pickListLineOriginId,
			pll,
			reference,
			referenceImmediateIssue,
			issueFromBackOrders,
			issueFromReservations);
}

/**
 * A ScanException is passed on to the caller instead of being handled here.
 */
@AbsTransactional(doCommit=true,throwToCaller = ScanException.class)
public UniqueItem getUniqueItemForPickingScan(long businessUnitID,String IDCode, long pickListID) throws ServerArchipelException, ScanException {
	return getScanProcedures().getUniqueItemForPickingScan(businessUnitID,IDCode,pickListID);
}

/**
 * A ScanException is passed on to the caller instead of being handled here.
 */
@AbsTransactional(throwToCaller = ScanException.class)
public boolean isCreatedStockTransferUniqueItem(
	long stockTransferHeaderId,
	String IDCode,
	boolean accepted) throws ServerArchipelException, ScanException {
	return scanService.isCreatedStockTransferUniqueItem(stockTransferHeaderId,IDCode,accepted);
}

@AbsTransactional(doCommit = true)
public String getWOFromStockTransferUniqueItem(String IDCode)
		throws ServerArchipelException {
	return pdStockTransferUniqueItem.getWOFromStockTransferUniqueItem(IDCode);
}

	@AbsTransactional(doCommit = true)
	public PersistentObject getCustomerForDistributionPoint(long id)
		throws ServerArchipelException {
		return pdCustomer.getCustomerForDistributionPoint(id);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList parseAndProcessShuttleImportLine(long businessUnitID, String importLine)
		throws ServerArchipelException {
		return Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(businessUnitID,importLine);
	}

	public void recalculateEndDateForRent(
		CallbackObject pl,
		long minCustomer,
		long maxCustomer,
		String minProduct,
		String maxProduct,
		String minSize,
		String maxSize,
		long minDate,
		long maxDate,
		boolean isTestRun)
		throws ServerArchipelException {
		Date minimumDate = ABSUtil.fromLongToDate(minDate);
		Date maximumDate = ABSUtil.fromLongToDate(maxDate);
		// Nothing is committed on a test run. A cancelled process is only logged, while every
		// other exception goes to the handler. In neither case is anything thrown to the caller.
		try {
			RecalculateEndDateForRentProcedures r = Main.getBean(RecalculateEndDateForRentProcedures.class);
			r.doRecalculate(pl,minCustomer,maxCustomer,minProduct,maxProduct,minSize,maxSize,minimumDate,maximumDate,isTestRun,-1);
			// The commit happens only after doRecalculate returns normally.
			if (!isTestRun)
				Transaction.commit();
		} catch (ProcessCancelledException pce)
		{
			ExceptionHandlerServer.handleWithLogOnly(pce, "");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void receiveItemsFromDismountingOrderUnique(
		UniqueItem uniqueitem,
		int normLifeTime,
		WorkOrder workOrder,
		long wolID,
		long qualityGradeID,
			boolean isCustomerRelated)
		throws ServerArchipelException {
		// The workstation issue is marked with false before the inner receive runs. The finally
		// block sets it to true again, even when the receive fails. Each step is called through
		// the proxy so that it commits by itself.
		try
		{
			
			((ScanMgr)self(this)).updateIssueAtWorkstation(workOrder);
			((ScanMgr)self(this)).receiveItemsFromDismountingOrderUniqueInner(uniqueitem,normLifeTime,workOrder,wolID,qualityGradeID,isCustomerRelated);
        }
        catch (Exception ex)
        {
			ExceptionHandlerServer.handle(ex);
			return;
		}
		finally {
			((ScanMgr)self(this)).updateIssueAtWkst(workOrder);
		}
	}

	@AbsTransactional(doCommit = true)
	public void updateIssueAtWkst(WorkOrder workOrder)
		throws ServerArchipelException {
		pdWorkOrder.updateIssueAtWorkstation(workOrder, true);
	}

	@AbsTransactional(doCommit = true)
	public void receiveItemsFromDismountingOrderUniqueInner(
			UniqueItem uniqueitem,
			int normLifeTime,
			WorkOrder workOrder,
			long wolID,
			long qualityGradeID,
				boolean isCustomerRelated) throws ServerArchipelException,
				ScanException {
		getScanProcedures().receiveItemsFromDismountingOrderUnique(uniqueitem,normLifeTime,workOrder,wolID,qualityGradeID,isCustomerRelated);
	}

	@AbsTransactional(doCommit = true)
	public void updateIssueAtWorkstation(WorkOrder workOrder) throws ServerArchipelException {
		pdWorkOrder.updateIssueAtWorkstation(workOrder,false);
	}

	@AbsTransactional(doCommit = true)
	public void receiveItemsFromDismountingOrderNonUnique(
		WorkOrder workOrder,
		WorkOrderLine workOrderLine,
		int normLifeTime,
			boolean customerRelated,
		ReasonCode reasonCode,
		long qualityGradeID,
		ArrayList stockRoomLocations,
		int quantity)
		throws ServerArchipelException {
		// Same sequence as the unique-item variant: flag false, receive, then flag true.
		try
		{
			((ScanMgr)self(this)).updateIssueAtWorkstation(workOrder);
			((ScanMgr)self(this)).receiveItemsFromDismpountingOrderNonUniqueInner(workOrder,workOrderLine,normLifeTime,customerRelated,reasonCode,qualityGradeID,stockRoomLocations,quantity);
        }
        catch (Exception ex)
        {
			ExceptionHandlerServer.handle(ex);
			return;
        }finally {
        	// Unlike the unique-item variant, this reset calls the data object directly instead of
        	// going through the proxy.
        	pdWorkOrder.updateIssueAtWorkstation(workOrder,true);
        }
	}

	@AbsTransactional(doCommit = true)
	public void receiveItemsFromDismpountingOrderNonUniqueInner(
			WorkOrder workOrder,
			WorkOrderLine workOrderLine,
			int normLifeTime,
				boolean customerRelated,
			ReasonCode reasonCode,
			long qualityGradeID,
			ArrayList stockRoomLocations,
			int quantity
				) throws ServerArchipelException, ScanException {
		getScanProcedures().receiveItemsFromDismountingOrderNonUnique(workOrder,workOrderLine,normLifeTime,customerRelated,reasonCode,qualityGradeID,stockRoomLocations,quantity);
	}

	/**
	 * This methode return the number of unique items for wich the chip has to
	 * be assigned
	 *
	 */
	public long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID)
		throws ServerArchipelException {

		return pdUniqueItem.getNumberOfChipsToBeAssignedForWorkOrder(workOrderID);

	}

	@AbsTransactional(doCommit = true)
	public void assignChipCodeToUniqueItem(
		long uniqueItemID,
		String newChipCode,
		int mode) throws ServerArchipelException {
		// A failed assignment is handed to the exception handler and not rethrown by this method.
		try {
			getScanProcedures().assignChipCodeToUniqueItem(uniqueItemID,newChipCode,mode);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	 }

	public boolean validateChipCodeForAssignChipCodeScan(String IDCode)
	 throws ServerArchipelException {
		// The chip code is validated against the business unit of the current session.
		return pdUniqueItem.validateChipCodeForAssignChipCodeScan(getSession().getCurrentBusinessUnit().getID(), IDCode);
	}

	public String getSortAdressForUniqueItem(long uniqueItemId) throws ServerArchipelException {
		return pdUniqueItem.getSortAdressForUniqueItem(uniqueItemId);
	}

	public ArrayList getAllDrivenDaysForRouteNoAndPlant(int routeNumber, long plantID) throws ServerArchipelException {
		return pdRoute.getAllDrivenDaysForRouteNoAndPlant(routeNumber, plantID);
	}

	public int getNoOfUniqueItemNonPoolForFlag(long wiID, int automaticFlag, Boolean free) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemNonPoolForFlag(wiID, automaticFlag, free);
	}

	public ArrayList getWorkOrderlineReservationsGrade(long workOrderLineID) throws ServerArchipelException {
		return pdWorkOrderLineReservation.getWorkOrderlineReservationsGrade(workOrderLineID);
	}

	public ArrayList getUniqueGarmentsFlagsPerWearer(long wearer_id, short emplSeqNr,	WearerInventory wi, long id)
		throws ServerArchipelException {
	
		return pdUniqueItem.getUniqueGarmentsFlagsPerWearer(wearer_id,emplSeqNr,wi,id);
	}

	public PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException {
		return pdAutomaticFlag.getAutomaticFlagForFlagID(flagID);
	}

	@AbsTransactional(doCommit = true)
	public void deleteUniqueItemFlag(long parentId, long flagID)
		throws ServerArchipelException {
		pdUniqueItemFlag.removeUniqueItemFlagForFlag(parentId,flagID);
}


	@AbsTransactional(doCommit=true)
	public List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException 
	{
		return this.pdAutomaticFlag.getGeneralOrPlantSpecificAutomaticFlags(sc);
	}

	@AbsTransactional(doCommit=true)
	public int treatmentCheckNeeded(int dialogType, UniqueItemScanInfo uisi) throws ServerArchipelException
	{
        return this.getScanProcedures().treatmentCheckNeeded(dialogType, uisi);
	}

    public TreatmentScan getTreatmentScanInfo(long scanID) throws ServerArchipelException
    {
        return this.pdScan.getTreatmentScanInfo(scanID);
    }

    public ArrayList getTreatmentScanCharacteristics(long treatmentScanID) throws ServerArchipelException
    {
        return this.pdScan.getTreatmentScanCharacteristics(treatmentScanID);
    }

    public Flag getAutoFlag(int type) throws ServerArchipelException
    {
    	int ret = -1;
    	// Falls back to plant -1 when there is no session, business unit or plant.
    	return AppServer.getInstance().getAutoFlag(type, (this.getSession() == null || this.getSession().getCurrentBusinessUnit() == null || this.getSession().getCurrentBusinessUnit().getPlant() == null ? -1L : this.getSession().getCurrentBusinessUnit().getPlant().getID()));
    }

    public ArrayList getScanHistory(long uniqueItemID, int rowCount) throws ServerArchipelException
    {
        return this.pdScan.getScanHistory(uniqueItemID, rowCount);
    }   

    public ArrayList getAllTreatmentTypesForUniqueItem(long uniqueItemID) throws ServerArchipelException
    {
        return this.pdUniqueItemFlag.getAllTreatmentTypesForUniqueItem(uniqueItemID);
    }

	@AbsTransactional(throwToCaller=ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScanQuickAssembleORS(String IDCode, UniqueItemScanInfo uniqueItemScanInfoFirst, int scanType, boolean sameIDCode) throws ServerArchipelException, ScanException 
	{ 
		return this.getScanProcedures().getUniqueItemInfoForScanQuickAssembleORS(IDCode,uniqueItemScanInfoFirst,scanType,sameIDCode);
	}

	public ArrayList getRepairTypesForCombo(int categ) throws ServerArchipelException
	{
		return this.pdRepairType.getCollectionForCombo(categ);
	}

	public ArrayList getModChargesForCombo(int selection) throws ServerArchipelException
	{
		// Category 3 is the modification charge category passed to the combo lookup.
		return this.pdRepairType.getCollectionForCombo(3,selection);
	}

	public ArrayList getAllVarServHistoryForUniqueItem(long uID) throws ServerArchipelException
	{
		return this.pdRepairHistory.getAllVarServHistoryForUniqueItem(uID);
	}

	/**
	 * loads the full contents of non-pool item or data for pool-item for a pool-pack
	 */
	public PersistentObject getUniqueItemORPackContents(String idCodeStr) throws ServerArchipelException
    {
    	long itemID = -1;

    	// -1 means no item matched the code. In that case a localized "not found" exception is
    	// thrown instead of returning null.
    	itemID = this.pdUniqueItem.getUniqueItemID(idCodeStr, false, false, true, true, -1L, true); 
    	
        if(itemID != -1)	
		{
        	UniqueItem uniqueItem = scanService.getUniqueItem(itemID);
			// Fills in the stock room location, filtered by the item's product when one is known,
			// plus the currency and bundle, so the caller receives a fully loaded item.
			if(uniqueItem.getUniqueItemFixedInfo() != null)
			{
				if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null)
				{
					SelectionCriteria sc = new SelectionCriteria();
			        sc.addCondition("stockRoomLocation", 1, uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), 9);
			        if(uniqueItem.getProduct() != null) sc.addCondition("product", 1, uniqueItem.getProduct().getID(), 9);
			        pdStockRoomLocation.loadStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation(), sc);
				}
				if(uniqueItem.getUniqueItemFixedInfo().getCurrency() != null)
				{
					pdCurrency.loadInfo(uniqueItem.getUniqueItemFixedInfo().getCurrency());
				}
			}
			if(uniqueItem.getUniqueBundle() != null)
			{
				this.pdUniqueBundle.loadInfo(uniqueItem.getUniqueBundle());
			}
			return uniqueItem;
		}
		throw new ServerArchipelException(getResourceBundle().getString("ID_Code")+ " "+idCodeStr + " "+ getResourceBundle().getString("msghas_not_been_found_"), "");
    }

	public ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException
	{
		return this.pdRepairTypesPerBU.loadRepairTypes(customerOwned,customerID);
	}

	@AbsTransactional(doCommit=true)
	public int withdrawalFromOutscanSortBatch(String idCode) throws ServerArchipelException
	{
		// 5 is the undo mode passed for a withdrawal.
		return this.getScanProcedures().undoOutscanSortBatch(idCode, 5);
	}

	public ArrayList getModificationFlag(ArrayList modifications) throws ServerArchipelException
	{
		return this.pdModification.getModificationFlag(modifications);
	}

	@AbsTransactional(doCommit=true)	
	public void updateNoChargeLoss(long wearerInventoryID ) throws ServerArchipelException
	{
		this.pdUniqueItem.updateNoChargeLoss(wearerInventoryID);
	}

	public long validateChipCodeForIssuebagContentsScan(String IDCode) throws ServerArchipelException
	{
		// Requires a session with a current business unit.
		return this.pdUniqueItem.validateChipCodeForIssuebagContentsScan(getSession().getCurrentBusinessUnit().getID(), IDCode);
	}

	@AbsTransactional(doCommit=true)	
	public void processChipCodeForIssuebagContentsScan(long uniqueItemID, String idCode, WearerInventory wi) throws ServerArchipelException
	{
		this.getScanProcedures().processChipCodeForIssuebagContentsScan(uniqueItemID, idCode, wi);
	}	

	public ArrayList getGarmentsPerWearer(SelectionCriteria sc, boolean inCircGarments, boolean unique, boolean nonUnique) throws ServerArchipelException
	{
		ArrayList garmentsPerWearer = new ArrayList();
		
		// A null selection yields an empty list rather than an error.
		if(sc == null)
		{
			return garmentsPerWearer;
		}
		
		// In-circulation mode drops the product and size filters before querying. The remaining
		// conditions are copied to sc1 so they can be added back to sc after the unique-item
		// query, which may consume or alter sc, and before the non-unique query.
		if(inCircGarments)
		{
			SelectionCriteria.ConditionObject co = sc.getConditionForField("productID");
			if(sc != null && co != null)
			{
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("sizeID");
			if(sc != null && co != null)
			{
				sc.removeCondition(co);
			}
			// copy of the conditions, added again to sc after the unique item selection
			SelectionCriteria sc1 = new SelectionCriteria();
			Iterator it = sc.getConditions().iterator();
			while(it.hasNext())
			    sc1.addCondition((SelectionCriteria.ConditionObject)it.next());
			if(unique)
			{
				//select for unique items
				ArrayList uniqueItems = dynamicGetCollectionUnique(sc);
				if(uniqueItems != null)
				{
					garmentsPerWearer.addAll(uniqueItems);
				}
				it = sc1.getConditions().iterator();
				while(it.hasNext())
			    sc.addCondition((SelectionCriteria.ConditionObject)it.next());
			}
			if (nonUnique)
			{
				//select for nonUnique items
				ArrayList nonUniqueItems = dynamicGetCollectionNonUnique(sc);
				if(nonUniqueItems != null)
				{
					garmentsPerWearer.addAll(nonUniqueItems);
				}
			}
		}
		else
		{		
			// Rag items are selected without the wearer inventory filter.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("wearerInventoryID");
			if(sc != null && co != null)
			{
				sc.removeCondition(co);
			}
			//ragitems
			ArrayList ragItems = dynamicGetCollectionRags(sc);
			if(ragItems != null)
			{
				garmentsPerWearer.addAll(ragItems);
			}
		}
						
		return garmentsPerWearer;
	}

	   public ArrayList dynamicGetCollectionUnique(SelectionCriteria sc) throws ServerArchipelException
	    {

	        return this.pdUniqueItem.dynamicGetCollectionUnique(sc);
	    }

	    public ArrayList dynamicGetCollectionNonUnique(SelectionCriteria sc) throws ServerArchipelException
	    {
	        
	        return this.pdUniqueItem.dynamicGetCollectionNonUnique(sc);
	    }

	    public ArrayList dynamicGetCollectionRags(SelectionCriteria sc) throws ServerArchipelException
	    {
	        
	        return this.pdUniqueItem.dynamicGetCollectionRags(sc);
	    }

	    public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(
	    		ArrayList<Long> scannedIds, long wearerId, long outRouteId, long outRouteDateL) throws ServerArchipelException
	    {
			Date outRouteDate = ABSUtil.fromLongToDate(outRouteDateL);
	    	return this.pdUniqueItem.getMissingUniqueItemsForFinalInspection(scannedIds, wearerId, outRouteId, outRouteDate);
	    }

	    public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(String IDCode, long businessUnitId) throws ServerArchipelException
	    {
	    	return this.pdUniqueItem.getUniqueItemInfoForFinalInspection(IDCode, businessUnitId);
	    }

	    public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wiID, boolean selectionOnDate, Boolean free) throws ServerArchipelException
	    {
	    	return this.pdScan.getNoOfUniqueItemNonPoolForBothReplacementFlag(wiID, selectionOnDate,free);
	    }

	    /**
	     * Processes list of ids for issuing
	     * @return ArrayList<MultiReadDirectIssuePoolBatchContents>
	     * @throws ServerArchipelException
	     */
	    @AbsTransactional(doCommit=true)
	    public ArrayList<MultiReadDirectIssuePoolBatchContents> processIDCodes(long customerID, long workOrderID, long workorderLineID, 
				long productID, long sizeID, long finishingMethodID, long reasoncodeID,
				long wolrGradeID, long issuedGradeID, LabelLayout codeLabelLayout,
				long endDateRent, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock,
				boolean itemWillBeSold, ArrayList<String> idCodesList, boolean isDirectIssue, boolean isUniqueStock, boolean validate,
				boolean process, PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException
	    {
	    	ArrayList<MultiReadDirectIssuePoolBatchContents> validated = new ArrayList<MultiReadDirectIssuePoolBatchContents>();

	    	// Reused across iterations. It stays null when validate is false, and the process
	    	// condition relies on that.
	    	MultiReadDirectIssuePoolBatchContents validatedItem = null;
	    	
			LabelLayout theCodeLabelLayout = codeLabelLayout;
			LabelLayout theNameLabelLayout = pdLabelLayout.getDefaultLabelLayout(2);

	    	WorkOrderLine workOrderLine = null;
			WorkOrder workOrder = null;
			
			workOrderLine = new WorkOrderLine(workorderLineID);
			workOrder = new WorkOrder(workOrderID);
			
			// The work order line is locked before it is loaded. This serialises concurrent issues
			// against the same line within this committing transaction.
			pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
			
			pdWorkOrderLine.loadInfo(workOrderLine);
			pdWorkOrder.load(workOrder);
			workOrderLine.setWorkOrder(workOrder);
			

			if (workOrder.getDistributionPoint() != null)
			{
				pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
				pdDepartment.loadInfo(workOrder.getDistributionPoint().getDepartment());

			}

			// Code label layout precedence: the argument, then the work order customer's layout,
			// then default layout type 1.
			if (theCodeLabelLayout == null && workOrder.getCustomer() != null)
			{
				pdCustomer.load(workOrder.getCustomer());
				if (workOrder.getCustomer().getCodeLabelLayout() != null)
				{
					theCodeLabelLayout = workOrder.getCustomer().getCodeLabelLayout();
				}
			}
			
			if (theCodeLabelLayout == null)
			{
				theCodeLabelLayout = pdLabelLayout.getDefaultLabelLayout(1);
			}

			// no code label layout when labels for multi-read issue are set
			if(theCodeLabelLayout != null)
			{
				int labelsForMultiRead = 0;
				try 
				{
					labelsForMultiRead = AppServer.getIntSettingValue("LABELSFORMULTIREADISSUE");
				} 
				catch (Exception e) 
				{
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
				if (labelsForMultiRead > 0)
				{
					theCodeLabelLayout = null;
				}
			}

			for (String IDCode : idCodesList)
			{
				long uniqueItemID = -1;
				uniqueItemID = this.pdUniqueItem.getUniqueItemID(IDCode);
				
				UniqueItem uniqueItem = null;
				if (uniqueItemID != -1)
				{
					// A unique item found without a non-pool record is treated as a pool item.
					if (this.pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID))
					{
						uniqueItem = new UniqueItemNonPool(uniqueItemID);
					}
					else
					{
						uniqueItem = new UniqueItemPool(uniqueItemID);
					}

					pdUniqueItem.loadInfo(uniqueItem);
					pdUniqueItem.loadInfoForIssue(uniqueItem);
				}
				if (validate)
				{
					validatedItem = new MultiReadDirectIssuePoolBatchContents();
					
					validatedItem.setIDCode(IDCode);
					// Direct issue and non-unique stock look the code up across all business units
					// (-1). Unique stock restricts the lookup to the session's current business
					// unit.
					boolean uniqueItemExists = uniqueItemExists(IDCode, (isDirectIssue || !isUniqueStock) ? -1L : this.getSession().getCurrentBusinessUnit().getID());
					// The meaning of "exists" flips with the stock type. Unique stock needs the
					// code to exist already. Direct issue and pool stock need it to be new, so an
					// existing code fails with IDCodeAlreadyExists.
					validatedItem.setValidatedOK(isUniqueStock ? uniqueItemExists : !uniqueItemExists);
					if (!validatedItem.isValidatedOK())
					{
						if(isDirectIssue || !isUniqueStock)
						{
							validatedItem.setErrorMessage("IDCodeAlreadyExists");
						}
						else //for unique stock items
						{
							validatedItem.setErrorMessage("IDCodeDoesNotExist");
						}
					}
					// The detailed checks run only for an existing code that is still valid, so
					// uniqueItem was loaded above. Each check after the status test runs only
					// while the item is still valid, so the first failure's message is the one
					// reported. The size and product checks are the exception: they overwrite any
					// earlier message.
					if (uniqueItemExists && validatedItem.isValidatedOK())
					{
						long statusIDStock = AppServer.getInstance().getStatusID("UI", "10", this.getSession().getLocale());

						String statusDescription = null;
						try
						{
							// The status text is looked up in the current language first. If that
							// lookup fails or returns nothing, the language-neutral factory
							// description is used instead. Both lookups swallow their errors, so
							// the description may end up null.
							statusDescription = (String)HelperService.getObjectByCode("status_desc",
									"description", 2,new String[]{"status_id","language_id"},new Object[]{uniqueItem.getStatus().getID(),this.getSession().getCurrentLanguage().getID()});		
						}
						catch (ServerArchipelException e)
						{
							//status_desc has not been filled 
						}

						if(statusDescription == null) //take description from status table
						{
							try
							{
								statusDescription = (String)HelperService.getObjectByCode("status",
										"factorydescription", 1,new String[]{"status_id"},new Object[]{uniqueItem.getStatus().getID()});		
							}
							catch (ServerArchipelException e)
							{
							}
						}

						// Only items whose status matches the stock status code "10" for the "UI"
						// type can be issued. The status text is attached so the caller can show
						// the item's actual status.
						if (uniqueItem.getStatus().getID() !=  statusIDStock)
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("GarmentNOTAcceptedStatusIs");
							validatedItem.setStatusDescription(statusDescription);

						}
						// work order no customer 
						if (workOrder.getCustomer() == null && uniqueItem.isCustomerOwned() && validatedItem.isValidatedOK())
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("NotAllowedCustOwnedAsGeneralPool");
						}
						// work order customer
						if (workOrder.getCustomer() != null && validatedItem.isValidatedOK())
						{
							//Checking for Customer Ownership

							long woCustomerID = workOrder.getCustomer().getID();
							long billToCustomerID = workOrder.getCustomer().getDebtor().getID();
							long masterAccountID = workOrder.getCustomer().getMasterAccount().getID();
							// A customer-owned item is accepted only when its owner is the work
							// order's customer, that customer's debtor, or its master account. An
							// owned item with no customer set passes this check.
							if(uniqueItem.isCustomerOwned() && (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getID() != woCustomerID  && uniqueItem.getCustomer().getID() != billToCustomerID
									&& uniqueItem.getCustomer().getID() != masterAccountID ))
							{
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("GarmentNOTAcceptedIsOwnedByOtherCust");

							}

							if (uniqueItem.getRelatedCustomer() != null && uniqueItem.getRelatedCustomer().getID() != woCustomerID
									&& uniqueItem.getRelatedCustomer().getID() != billToCustomerID
									&& uniqueItem.getRelatedCustomer().getID() != masterAccountID && validatedItem.isValidatedOK())
							{
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("GarmentNOTRelatedToAnotherCust");

							}

						}else if (validatedItem.isValidatedOK())
						{
							if (uniqueItem.getRelatedCustomer() != null)
							{
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("GarmentCustRelatedAndWOGeneralPool");

							}
							if(uniqueItem.getLeaseWeeks() != null && validatedItem.isValidatedOK()){
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("ItemIsLeaseIssueToCustRelatedWO");
							}
						}				

						if(uniqueItem.getSizeDefinition() != null && workOrderLine.getSizeDefinition() != null && uniqueItem.getSizeDefinition().getID() != workOrderLine.getSizeDefinition().getID())
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("GarmentNotAcceptedDifferentSize");					
						}

						if(uniqueItem.getProduct() != null && workOrderLine.getProduct() != null && uniqueItem.getProduct().getID() != workOrderLine.getProduct().getID())
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("GarmentNotAcceptedDifferentProduct");
						}
					}
					validated.add(validatedItem);
				}
				
				// Items run through issuePoolItem when process is set and either validation is off
				// or this item passed it. With validate off, every code in the list is issued,
				// whether or not a unique item was found for it.
				if (process && (!validate || validatedItem != null && validatedItem.isValidatedOK()))
				{
					scanService.issuePoolItem(false, true, isDirectIssue, false, 1, 
							workOrderID, workorderLineID, customerID, 
							productID, sizeID, finishingMethodID, reasoncodeID,
							wolrGradeID,  issuedGradeID, 
							IDCode, (theCodeLabelLayout != null ? theCodeLabelLayout.getID() : -1),
							(theNameLabelLayout != null ? theNameLabelLayout.getID() : -1), null,
							endDateRent, isCustomerOwnedStock, isCustomerRelatedStock, 
							uniqueItemID, 
							purchaseOrderLine != null && purchaseOrderLine.getID() > 0,
							false, 0,false,
							-1, null, itemWillBeSold,null, 0, isUniqueStock, 
							workOrder, workOrderLine,-1L, -1, false,
							null, 0, 
							(purchaseOrderLine != null && purchaseOrderLine.getID() > 0 ? purchaseOrderLine.getID() : -1),
							null, null, -999, null
							);
				}
			}
			return validated;
	    }


	/**
	 * Issuing stock at Outscan
	 */
	@AbsTransactional(doCommit=true)
	public java.util.ArrayList<MultiReadDirectIssuePoolBatchContents> processIDCodesIssueFromStock(java.util.ArrayList<String> idCodesList,long workOrderLineID, long workOrderID, long processBusinessUnitID, long reasonCodeID, long issuedQualityGradeID, long reqQualityGradeID,
                                                       boolean customerRelated, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct,
                                                       java.util.ArrayList reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, 
                                                       Customer customer, int workOrderOrigin, boolean validate, boolean process) throws ServerArchipelException{
		
		ArrayList<MultiReadDirectIssuePoolBatchContents> validated = new ArrayList<MultiReadDirectIssuePoolBatchContents>();
		MultiReadDirectIssuePoolBatchContents validatedItem = null;
		UniqueItemNonPool uin = null;
		for (String IDCode : idCodesList) {
			// -1 marks a code with no unique item; in that case the item is not loaded and stays
			// null.
			long uniqueItemID = -1;
			uniqueItemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, processBusinessUnitID);
			UniqueItem uniqueItem = null;
			// load the unique item as non pool or pool item
			if (uniqueItemID != -1) {
				if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
					uniqueItem = new UniqueItemNonPool(uniqueItemID);
				} else {
					uniqueItem = new UniqueItemPool(uniqueItemID);
				}
				pdUniqueItem.loadInfo(uniqueItem);
				pdUniqueItem.loadInfoForIssue(uniqueItem);
			}
			if (validate) {
				validatedItem = new MultiReadDirectIssuePoolBatchContents();
				WorkOrderLine workOrderLine = null;
				WorkOrder workOrder = null;
				try {
					// Customer, debtor, master account and common customer IDs fall back to -1
					// when no customer is given; the common customer ID is passed twice.
					uin = getUniqueItemFromUniqueStock(IDCode, customer != null ? customer.getID() : -1, customer != null ? customer.getDebtor().getID() : -1, 
							customer != null ? customer.getMasterAccount().getID() : -1, 
							customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1) : -1, 
									customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1) : -1, true, false, workOrderOrigin);
					workOrderLine = new WorkOrderLine(workOrderLineID);
					workOrder = new WorkOrder(workOrderID);
					pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
					pdWorkOrderLine.loadInfo(workOrderLine);
					pdWorkOrder.load(workOrder);
					workOrderLine.setWorkOrder(workOrder);
					
					// A size mismatch is a rejection only when both sides carry a size definition;
					// a missing size on either side passes.
					if ((uniqueItem.getSizeDefinition() != null) && (workOrderLine.getSizeDefinition() != null) && (uniqueItem.getSizeDefinition().getID() != workOrderLine.getSizeDefinition().getID())){
						validatedItem.setValidatedOK(false);
						validatedItem.setErrorMessage("ItemNotAcceptedDifferentSize");
					} else{
						validatedItem.setValidatedOK(true);
					}
				} catch(ServerArchipelException | ScanException se){
					validatedItem.setValidatedOK(false);
				}
				validatedItem.setIDCode(IDCode);
				validated.add(validatedItem);
			}
			// Without validation every code is issued; with validation only codes that passed are
			// issued.
			if (process && (!validate || (validatedItem != null && validatedItem.isValidatedOK()))){
				// in the grade chosen to issue, else the line's requested grade (as the single issue of the form does)
				scanService.issueStockDelivery(workOrderLineID, workOrderID, reasonCodeID, issuedQualityGradeID > 0 ? issuedQualityGradeID : reqQualityGradeID, IDCode, quantity, calledFromReceiveItemsFromPO,
						substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, null);
			}
		}
		// Empty when validate is false, because results are collected only in the validation
		// branch.
		return validated;
	}

	/**
	 * Issues the given ID codes as pool items on the work order line
	 */
	public ArrayList processIDCodes(CallbackObject pl, long customerID, long workOrderID, long workorderLineID, long productID, long sizeID, long finishingMethodID, 
			long reasoncodeID, long wolrGradeID, long issuedGradeID, LabelLayout codeLabelLayout, long endDateRent, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock,
			boolean itemWillBeSold, java.util.ArrayList idCodesList) throws ServerArchipelException {
		
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		Iterator it;
		ArrayList valueToReturn = new ArrayList();

		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(idCodesList.size());

			WorkOrderLine workOrderLine = new WorkOrderLine(workorderLineID);
			WorkOrder workOrder = new WorkOrder(workOrderID);
			pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
			pdWorkOrderLine.loadInfo(workOrderLine);
			pdWorkOrder.loadInfo(workOrder);
			workOrderLine.setWorkOrder(workOrder);
			if (workOrder.getDistributionPoint() != null){
				pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
				pdDepartment.loadInfo(workOrder.getDistributionPoint().getDepartment());
			}

			it = idCodesList.iterator();
			int nrRec = 0;
			long statusID = -1;
			
			while (it.hasNext()) {
				String IDCode = (String) it.next();
				ArrayList ar = null;
				String st = null;
				ArrayList statusIDAndPrintQueue = scanService.issuePoolItem(false, true,
						true, false, 1, workOrderID, workorderLineID, customerID, productID, 
						sizeID, finishingMethodID, reasoncodeID, wolrGradeID, issuedGradeID, 
						IDCode, codeLabelLayout!= null? codeLabelLayout.getID():-1, -1, ar, endDateRent, isCustomerOwnedStock,
						isCustomerRelatedStock,-1,false,false,0,false,-1,st,itemWillBeSold,ar,0,false,workOrder, workOrderLine,-1,-1,false,null,0,-1,null,null,-999,null); 
			
				proxyPL.setMessage("idcode " + IDCode);
				proxyPL.incrementBar();
				// Commits every batch of scanned codes so one long run does not hold a single
				// transaction; the counter is compared before it is incremented, so the first
				// commit comes after the 501st code and each later one after another 501.
				if (nrRec++ == 500) {
					Transaction.commit();
					nrRec = 0;
				}
				if(statusIDAndPrintQueue!=null) {
					// The first element returned by issuePoolItem is the status ID; it is removed
					// so only the print queue entries that follow are added to the result.
					statusID=(Long)statusIDAndPrintQueue.get(0);
					statusIDAndPrintQueue.remove(0);
					if(statusIDAndPrintQueue.size()>0)
						valueToReturn.addAll(statusIDAndPrintQueue);

				}
			}
		    // Only the status of the last code that returned a result ends up at index 0; it stays
		    // -1 when the list is empty or every call returned null.
		    valueToReturn.add(0, statusID);
			Transaction.commit();
		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (Exception ex) {
			proxyPL.setMessage("error " + ex.getMessage());
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Ends the progress display on every path, including cancellation and errors.
			proxyPL.endProcess(getSession());
			// the collected values are returned in every case
			return valueToReturn;
		}
	}

	public boolean uniqueItemExists(String idCode, long businessUnitID) throws ServerArchipelException {
		return uniqueItemExists(idCode, businessUnitID, true);
	}

	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean considerOverAllDBSetting) throws ServerArchipelException {
		return scanService.uniqueItemExists(idCode, businessUnitID, considerOverAllDBSetting);
	}

	@AbsTransactional(doCommit=true)
	public void processContainerForContainerShippingScan(ContainerScanInfo containerInfo, ArrayList packingNotes, 
			long delivdate, double realweight, double totalCalculatedWeight,
			long weightOverrideUserID ) throws ServerArchipelException {
		long lastPN_Number=-1, lastDistribPointID=-1;
		Date date = ABSUtil.fromLongToDate(delivdate);
		try {
			// The first packing note supplies the note number and distribution point for the
			// container scan, so the list must hold at least one note.
			PackingNote pn = (PackingNote) packingNotes.get(0);
			lastPN_Number = pn.getNoteNumber();
			lastDistribPointID = pn.getDistributionPoint().getID();
			// transmite info for container
			getContainerInfoForScan(containerInfo.getContainerIDCode());
			getScanProcedures().processContainerScanForOutscan(545,
						lastPN_Number,
						lastDistribPointID);
			for (int i=0; i<packingNotes.size(); i++){
				pn = (PackingNote) packingNotes.get(i);
				// if one of the pn has changed its delrout need update the pn and reset the route info for container
				if (ABSUtil.compareSQLDates(date, pn.getDeliveryDate()) != 0){
					Stop stop = pdStop.getStopForContainerShippingScan(pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), date);
					pdPackingNote.updateDeliveryDateAndRouteInfo(pn.getID(), date, (stop!=null?stop.getID():-1), 
							(stop!=null?stop.getStopNumber():-1), (stop!=null&&stop.getRouteControl()!=null?stop.getRouteControl().getID():-1), 
									(stop!=null&&stop.getRouteControl()!=null&&stop.getRouteControl().getRoute()!=null?stop.getRouteControl().getRoute().getID():-1));
				}
			}
			int noOfDecimals = AppServer.getIntSettingValue("WEIGHTDECIMALSMANUALINPUT");
			WeightOverride weightOverride = null;
			
			// create the WeightOverride when an override user is given
			if (weightOverrideUserID > 0){
				weightOverride = new WeightOverride();
				weightOverride.setCalculatedWeight(totalCalculatedWeight);
				weightOverride.setRealWeight(realweight);
				// pn at this point is the last note of the loop above, so the override is tied to
				// that note's customer.
				weightOverride.setCustomer(pn.getCustomer());
				weightOverride.setContainer(getScanProcedures().getCurrentContainer());
				weightOverride.setOverrideTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
				weightOverride.setOverrideUser(new SysUserProfile(weightOverrideUserID));
				weightOverride.setWorkstation(new Workstation(getSession().getWorkstationID()));
				
				long weightOvveride_ID = pdWeightOverride.create(weightOverride);
				weightOverride.setID(weightOvveride_ID);
			}
			// Scale factor from calculated to real weight, e.g. a real weight of 90 against a
			// calculated 100 gives 0.9.
			double factor = (double)realweight/(double)totalCalculatedWeight;
			 
			DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
			dnp.initialize(false,null);
			double totalSUM = 0 ;
			// create the PackingNoteContainers for all pn's for each weighing category separated
			PackingNoteContainer pnContainerMax = null;
			ArrayList<PackingNoteContainer> pnContainerList = new ArrayList<PackingNoteContainer>();
			for (int i=0; i<packingNotes.size(); i++){
				PackingNote note = (PackingNote) packingNotes.get(i);	
					
				ArrayList noteLines = pdPackingNoteLine.loadLinesForContainerShipping(note.getID());
				if (noteLines != null){
				
					HashMap grossWeightPerCategory = new HashMap();
					for (int j=0; j<noteLines.size(); j++){
						PackingNoteLine line = (PackingNoteLine) noteLines.get(j);
						Long weingCategID = new Long(line.getProduct().getWeighingCategory().getID());
						// Gross weight of a line is delivered amount times amount, summed per
						// weighing category of the note.
						double sum = line.getDeliveredAmount() * line.getAmount();
						
						if (grossWeightPerCategory.containsKey(weingCategID)){
							sum += (Double)grossWeightPerCategory.get(weingCategID);
							grossWeightPerCategory.put(weingCategID, Double.valueOf(sum));
						} else {
							grossWeightPerCategory.put(weingCategID, Double.valueOf(sum));
						}
					}
					Long categoryMax = null;
					
					Iterator it = grossWeightPerCategory.keySet().iterator();
					while (it.hasNext()) {
						Long category = (Long)it.next();
						double sum = (Double)grossWeightPerCategory.get(category);
						sum *= factor;	
						totalSUM += sum;
						grossWeightPerCategory.put(category, Double.valueOf(sum));
					}
					// one PackingNoteContainer per weighing category, with the weight scaled by realweight/totalCalculatedWeight
					it = grossWeightPerCategory.keySet().iterator();
					// Sequence numbers restart at 1 for each packing note, one per weighing
					// category.
					short seqNo =0;
					while (it.hasNext()) {
						seqNo++;
						Long categoryID = (Long)it.next();
						double sum = (Double)grossWeightPerCategory.get(categoryID);
						PackingNoteContainer pnContainer = new PackingNoteContainer();
						pnContainer.setContainer(getScanProcedures().getCurrentContainer());
						pnContainer.setContainerType(getScanProcedures().getCurrentContainer().getContainerType());
						pnContainer.setGrossWeight(sum);
						// Tracks the heaviest container across all notes so rounding surplus can
						// be taken from it.
						if (pnContainerMax == null || sum > pnContainerMax.getGrossWeight())
							pnContainerMax = pnContainer;
						pnContainer.setPackingNoteID(note.getID());
						pnContainer.setSequenceNumber(seqNo);
						pnContainer.setTareWeight(0);
						pnContainer.setWeighingCategory(new WeighingCategory(categoryID));
						pnContainer.setWeighingTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
						pnContainer.setSoilPortion(0);
						pnContainer.setWeightDecimals(noOfDecimals);
						pnContainer.setWeightOverride(weightOverride);
						pnContainerList.add(pnContainer);
					}
				}				
			}
			// When the scaled sums exceed the real weight, the surplus is subtracted from the
			// heaviest container, e.g. totals of 90.02 against 90 take 0.02 off it. A shortfall is
			// left as it is.
			if ( totalSUM > realweight  &&  pnContainerMax != null) {
				double sum = pnContainerMax.getGrossWeight();
				sum -= (totalSUM - realweight);
				pnContainerMax.setGrossWeight(sum);
			}
			PackingNoteContainer packingNoteContainer=null;
			for (int i =0 ; i< pnContainerList.size() ; i++){
				try {
					packingNoteContainer = (PackingNoteContainer)pnContainerList.get(i);
					pdPackingNoteContainer.onlyCreate(packingNoteContainer);
				} catch (UniqueConstrainedException uce){
					long id = HelperService.getIDByCode("PACKINGNOTECONTAINER", "PACKINGNOTECONTAINER_ID", 
							"PACKINGNOTE_ID", String.valueOf(packingNoteContainer.getPackingNoteID()), "SEQUENCENUMBER", 
							String.valueOf(packingNoteContainer.getSequenceNumber()));
					
					double grossWeight = packingNoteContainer.getGrossWeight();
					short sequenceNumber = packingNoteContainer.getSequenceNumber();
					WeightOverride wghtOverride =packingNoteContainer.getWeightOverride();
					
					packingNoteContainer.setID(id);
					ContainerType containerType = packingNoteContainer.getContainerType();
					WeighingCategory wCategory = packingNoteContainer.getWeighingCategory();
					Timestamp wTimestamp = packingNoteContainer.getWeighingTimestamp();
					int wDecimals = packingNoteContainer.getWeightDecimals();
					pdPackingNoteContainer.loadInfo(packingNoteContainer);
					
					packingNoteContainer.setGrossWeight(grossWeight);
					packingNoteContainer.setSequenceNumber(sequenceNumber);
					packingNoteContainer.setWeightOverride(wghtOverride);
					packingNoteContainer.setContainerType(containerType);
					packingNoteContainer.setWeighingCategory(wCategory);
					packingNoteContainer.setWeighingTimestamp(wTimestamp);
					packingNoteContainer.setWeightDecimals(wDecimals);
					
					pdPackingNoteContainer.store(packingNoteContainer);
				}
			}
			
			// process the delivery note of each PN when the workstation is set to do so
			for (int i=0; i<packingNotes.size(); i++){
				PackingNote note = (PackingNote) packingNotes.get(i);
				// Delivery notes are processed only for workstation settings 1 and 2; origin 3 is
				// passed as a flag to the processing.
				if (getSession().getWorkstation().getDelNotePrintAndProcessing() == 1 || 
						getSession().getWorkstation().getDelNotePrintAndProcessing() == 2) {
					dnp.processDeliveryNote(note.getID(), 
							getSession().getCurrentBusinessUnit().getPlant(), note.getOrigin() == 3, true);
				}
			}
		} catch(Exception ex){
			// Any failure in the shipping scan goes to the server exception handler instead of
			// propagating directly.
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Issuing stock at Push Order
	 */
	@AbsTransactional(doCommit=true)
	public long issuePushOrder(ArrayList scannedItems, long workOrderID, boolean complete) throws ServerArchipelException {
		// 1. get the work order for the ID received from client
		WorkOrder workOrder = pdWorkOrder.getWorkOrderForPushOrder(workOrderID);
		
		// 2. create or update the stock transfer header
		StockTransferHeader sth = pdStockTransferHeader.createOrUpdateStockTransferHeaderForPushOrder(workOrder);
		
		// 3. process the scanned items
		scanService.issuePushOrderProcessing(scannedItems, workOrder, sth, complete);
		
		// Always returns -1; the result carries no ID.
		return -1;
	}

	/********************************************************************************
	 * Returns the internal business unit for the given customer and product
	 * ********************************************************************************/
	public BusinessUnit getInternalBUForProduct(
			long customerID,
			long productID,
			long processBUID) throws ServerArchipelException {
			return pdCustomerActivities.getInternalBUForProduct(customerID, productID, processBUID);
		}


	/**
	 * Resolves the unique item behind an ID code for undoing a stock reception. It returns only an
	 * item that is in stock status and has a matching reception history row for the given purchase
	 * order; every other case throws with a message built from the resource bundle.
	 */
	public UniqueItem getUniqueItemForUndoStockReception(String IDCode, String purchaseOrderNumber, long receiveInStockHistoryID) throws ServerArchipelException {
		long managingBU = -1L;
		long targetStockroom = -1L;
		long workOrderID = -1L;
		long itemID = -1L;
		// When the database setting for unique garment IDs across all units is on, the lookup uses
		// a different flag set than the per-unit lookup in the else branch. The current session
		// business unit is passed in both cases.
		if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, false, false, true, true, getSession().getCurrentBusinessUnit().getID(), false, true);
		} else {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, getSession().getCurrentBusinessUnit().getID(), false, false);
			long anotherItemID = -1L;
			// The second lookup in the managing business unit runs only when that unit is set and
			// differs from the session's unit.
			if (managingBU > 0L && managingBU != getSession().getCurrentBusinessUnit().getID()) {
				anotherItemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, managingBU, false, false);
			}
			// the ID code also exists in the managing business unit
			if (itemID > 0L && managingBU > 0L && managingBU != getSession().getCurrentBusinessUnit().getID() && anotherItemID > 0L) {
				BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(managingBU);
				if (bu != null) {
					String msg = getResourceBundle().getString("msgDuplicateIDPushOrder1") + " " + bu.getDescription() + ". " + getResourceBundle().getString("msgDuplicateIDPushOrder2");
					throw new ServerArchipelException(msg, msg);
				}
			}
		}
		// The ID code was not found as a unique item, so ragged items are checked only to pick the
		// message. This branch always throws, either "ragged" or "not found".
		if (itemID == -1L) {
			itemID = pdRaggedItem.getUniqueItemID(IDCode);
			if (itemID != -1L) {
				throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgUniqueItemRagged"),
						getResourceBundle().getString("msgUniqueItemRagged"));
			}
			throw new ServerArchipelException(getResourceBundle().getString("msgIDCodeNotFound") + " (" + IDCode + ")",
					getResourceBundle().getString("msgIDCodeNotFound") + " (" + IDCode + ")");
		}
		// The stock status is resolved by type "UI" and code "10" for the session locale. The item
		// must be in exactly that status, and any other status throws with its factory
		// description.
		long statusStockID = AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale());
		UniqueItem ui = scanService.getUniqueItem(itemID);
		if (ui.getStatus().getID() != statusStockID) {
			throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgNotOnStock") + " "
					+ getResourceBundle().getString("msgStatusIs") + " " + ui.getStatus().getFactoryDescription(),
					getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgNotOnStock") + " "
					+ getResourceBundle().getString("msgStatusIs") + " " + ui.getStatus().getFactoryDescription());
		}
		// All conditions must match together. The stockroom is derived from the item's stockroom
		// location, so the item's fixed info and location must be present at this point.
		SelectionCriteria sc = new SelectionCriteria();
		long stockRoomID = HelperService.getIDByCode("StockRoomLocation", "StockRoomLocation_ID", "StockRoom_ID", Long.valueOf(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID()));
		sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
		sc.addCondition("purchaseordernumber", 1, purchaseOrderNumber, 9);
		sc.addCondition("product", 1, Long.valueOf(ui.getProduct().getID()), 9);
		sc.addCondition("sizeDefinition", 1, Long.valueOf(ui.getSizeDefinition().getID()), 9);
		sc.addCondition("primaryId", 1, IDCode, 9);
		ArrayList<ReceiveInStockHistory> list = pdReceiveInStockHistory.getCollection(sc);
		if (list != null && !list.isEmpty()) {
			// The first matching history row wins. Its ID replaces the value passed in as
			// receiveInStockHistoryID, so the caller's argument is not used for the check below.
			receiveInStockHistoryID = list.get(0).getID();
			// The row-location check is skipped when the item has no fixed info or no stockroom
			// location.
			if (receiveInStockHistoryID != -1L && ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
				boolean checkRowLoc = pdReceiveInStockHistory.checkRowLocation(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID(), receiveInStockHistoryID);
				if (!checkRowLoc) {
					throw new ServerArchipelException(getResourceBundle().getString("msgRowLocation1"),
							getResourceBundle().getString("msgNotReceivedWithPO"));
				}
			}
			return ui;
		}
		// Reached only when no reception history row matches the stockroom, purchase order,
		// product, size and ID code.
		throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgNotReceivedWithPO"),
				getResourceBundle().getString("msgNotReceivedWithPO"));
	}

	/**
	 * Undoes every reception history row in the list within one committing call. An exception on
	 * one row leaves the loop, so the rows after it are not processed.
	 */
	@AbsTransactional(doCommit = true)
	public void undoStockReception(long stockRoomID, ArrayList<ReceiveInStockHistory> receiveInStockHistoryList, PurchaseOrderLine purchaseOrderLine, long stockTransferHeaderID, long stockTransferLineID) throws ServerArchipelException {
		ScanProcedures scanProcedures = getScanProcedures();

		for (ReceiveInStockHistory receiveInStockHistory : receiveInStockHistoryList) {
			// A row with a primary ID belongs to a unique item. A row without one is a non-unique
			// quantity.
			boolean forUnique = (receiveInStockHistory.getPrimaryId() != null);

			logger.debug("---undoStockReception CMU, receiveInStockHistoryID = " + receiveInStockHistory.getID() + ", forUnique = " + forUnique + ", scanProcedures=" + scanProcedures);

			if (forUnique) {
				// The purchase order number is turned into a string by concatenation. -1 is passed
				// as the history ID because the lookup replaces it with the matched row's ID.
				UniqueItem uniqueitem = getUniqueItemForUndoStockReception(receiveInStockHistory.getPrimaryId(), receiveInStockHistory.getPurchaseOrderNumber() + "",
						-1);
				scanProcedures.undoStockReceptionUnique(stockRoomID, uniqueitem, receiveInStockHistory, purchaseOrderLine);
			} else {
				// The history quantity is narrowed to int before it is passed on.
				int quantity = (int) receiveInStockHistory.getQuantity();
				scanProcedures.undoStockReceptionNonUnique(stockRoomID, receiveInStockHistory, purchaseOrderLine, stockTransferHeaderID, stockTransferLineID, quantity);
			}
		}
	}

	@AbsTransactional(throwToCaller = { ScanException.class })
	public BagTagScanInfo getBagTagInfoForReceiveScan(String IDCode, long pickUpDateL, Route pickUpRoute) throws ServerArchipelException, ScanException {
		Date pickUpDate = ABSUtil.fromLongToDate(pickUpDateL);
		return getScanProcedures().getBagTagInfoForScan(IDCode, pickUpDate, pickUpRoute);
	}

	@AbsTransactional(doCommit = true)
	public void processBagTagReceiveScan(BagTagScanInfo bagTag) throws ServerArchipelException {
		getScanProcedures().processReceiveScanBagTag(bagTag);
	}

	@AbsTransactional(doCommit = true)
	public int getNoOfUniqueItemsCustomerOwned(long wiID, Boolean free) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemsCustomerOwned(wiID, free);
	}

	@AbsTransactional(throwToCaller = { ScanException.class })
	public UniqueItem getUniqueItemForStockInventory(long businessUnitID, String IDCode, long stockRoomLocationID) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemForStockInventory(businessUnitID, IDCode, stockRoomLocationID);
	}

	@AbsTransactional(doCommit = true)
	public void processUniqueItemForStockInventory(UniqueItem ui, long srlID) throws ServerArchipelException {
		try {
			// Any exception is routed to the server exception handler instead of leaving this
			// method directly.
			getScanProcedures().processUniqueItemForStockInventory(ui, srlID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public boolean isStockInventoryAlreadyScanned(String IDCode) throws ServerArchipelException {
		return pdScan.isStockInventoryAlreadyScanned(IDCode);
	}

	@AbsTransactional(doCommit = true)
	public void activateReplacementFlagForAllOldItems(long workOrderID, int startRentFrom, long startRentDate) throws ServerArchipelException {
		// The value stays -1 when the setting cannot be read, so the flag passed below is then
		// true.
		int detStartRentNotAtMomentOfGenWO = -1;
		try {
			// A failure to read the setting is only logged and does not stop the replacement
			// update.
			detStartRentNotAtMomentOfGenWO = AppServer.getIntSettingValue("DETERMINESTARTRENT");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Unique and non-unique items of the work order are both flagged as replaced. The flag
		// derived from the setting is true unless the setting equals 1.
		pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(Transaction.getConnection(), -1, workOrderID, -1, false, startRentFrom, ABSUtil.fromLongToDate(startRentDate), (detStartRentNotAtMomentOfGenWO != 1), true);
		pdNonUniqueItem.updateNonUniqueItemFlagWhenReplaced(-1, workOrderID, -1);

	}

	public BagTagScanInfo getBagTagScanInfo(String IDCode) throws ServerArchipelException {
		BagTagScanInfo bagTagScanInfo = pdBagTag.getBagTagScanInfo(IDCode);
		//we assign the time 
		String time = ABSUtil.getDateTime().substring(10);
		bagTagScanInfo.setScanTime(time);
		return bagTagScanInfo;
	}

	@AbsTransactional(doCommit = true)
	public BagTagScanInfo processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
		pdBagTag.processScanBagTag(bagTagScanInfo);
		// The bag tag is read again after processing, so the caller receives the stored state
		// rather than the object it passed in.
		return pdBagTag.getBagTagScanInfo(bagTagScanInfo.getBagTagIDCode());
	}

	@AbsTransactional(doCommit = true)
	public void quitScanBagTag(long pickUpDateL, long workstationID) throws ServerArchipelException {
		Date pickUpDate = ABSUtil.fromLongToDate(pickUpDateL);
		pdStop.quitScanBagTag(pickUpDate, workstationID);
	}

	public int getNumberOfScannedBags(long workstationID, long lastScanDateL) throws ServerArchipelException {
		Date lastScanDate = ABSUtil.fromLongToDate(lastScanDateL);
		return pdBagTag.getNumberOfScannedBags(workstationID, lastScanDate);

	}

	public ArrayList getAllMultiReadExceptionReasons(SelectionCriteria sc) throws ServerArchipelException {
		return pdMultiReadExceptionReason.getCollection(sc);
	}

	public List<MultiReadInscanBatchContents> getAllContentsForBatch(long multiScanBatchID, boolean groupBySize) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForInscan(multiScanBatchID, groupBySize);
	}

	public List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForFlagScan(multiScanBatchID);
	}

	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscanPool(multiScanBatchID);
	}

	public List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long packingNoteId) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getPNLForOutscanPool(packingNoteId);
	}

	public List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getContainerBatchContentsForOutscanPool(multiScanBatchID);
	}

	public DTONumber getNoOfContainersScannedInOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContKnt.getNoOfContainersScannedInOutscanPool(multiScanBatchID);
	}

	public MultiReadStackCheckStackGroupedContents getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber, boolean grouped) throws ServerArchipelException {
		return scanService.getBatchContentsForStackCheck(multiScanBatchID, subBatchNumber, grouped);
	}

	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForInscanContinuous(multiScanBatchID);
	}

	public boolean existsUHFTagForContainers() throws ServerArchipelException {
		return pdUHFTagFilter.existsUHFTagForContainers();
	}

	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForRewashContinuous(multiScanBatchID);
	}

	public List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long multiScanBatchID, boolean scanByRoute, boolean showDepartment, boolean showWearer) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscan(multiScanBatchID, scanByRoute, showDepartment, showWearer);
	}

	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatch(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadExceptionReason.getAllRejectReasonsForBatch(multiReadScanBatchID);
	}

	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatchWithBundle(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadExceptionReason.getAllRejectReasonsForBatchWithBundle(multiReadScanBatchID);
	}

	public ArrayList<SpecialScan> getAllAvailableTransaction() throws ServerArchipelException {
		return pdWorkstationSpecialScans.getAllAvailableTransaction();
	}

	public ArrayList<SpecialScan> getAllTransactionsForWorkstation(long workstationId) throws ServerArchipelException {
		return pdWorkstationSpecialScans.getAllTransactionsForWorkstation(workstationId);
	}

	public ArrayList<RepairPointerInfo> getAllRepairPointers(SelectionCriteria selections) throws ServerArchipelException {
		return pdUniqueItemFlag.getAllRepairPointers(selections);
	}

	/**
	 * Returns the non-unique quantity for the quality grade with priority 1. A missing stock row
	 * or a quantity of zero or less gives 0.
	 */
	public long getNoOfAvailableEmblemsOnStockroomLocation(long productID, long sizeDefinitionID, long stockroomID, long stockRoomLocationID) throws ServerArchipelException {
		long qty = 0;

		SelectionCriteria sc = new SelectionCriteria();
		// If several grades have priority 1, only the first returned is used.
		sc.addCondition("priority", 1, Long.valueOf(1), 9);
		ArrayList qualityGrades = pdQualityGrade.getCollection(sc);

		long qualityGradeID = -1;

		if (qualityGrades != null && qualityGrades.size() > 0) {
			qualityGradeID = ((QualityGrade) qualityGrades.get(0)).getID();

			StockQuantity sq = pdStockQuantity.getStockQuantityPerFields(stockRoomLocationID, productID, sizeDefinitionID, qualityGradeID, false, -1, stockroomID);

			if (sq != null && sq.getQtyNonUnique() > 0) {
				qty = sq.getQtyNonUnique();
			}
		} else {
			// Missing priority-1 grade is treated as a setup error and throws rather than
			// returning 0.
			throw new ServerArchipelException("No quality grade with priority 1 !!!");
		}

		return qty;
	}

	@AbsTransactional(doCommit = true)
	public int deleteMultiReadBatchesConnectedTo(long workstationID) throws ServerArchipelException {
		return pdMultiReadScanBatch.deleteMultiReadBatchesConnectedTo(workstationID);
	}

	public boolean areProcessedSoilForBagTag(long distributionPointID, long bagTagPlannedDeliveryDateL) throws ServerArchipelException {
		Date bagTagPlannedDeliveryDate = ABSUtil.fromLongToDate(bagTagPlannedDeliveryDateL);
		return pdDeliveryVariations.areProcessedSoilForBagTag(distributionPointID, bagTagPlannedDeliveryDate);
	}

	public boolean existsProcessedPackingNoteContainer(long containerID) throws ServerArchipelException {
		return pdPackingNoteContainer.existsProcessedPackingNoteContainer(containerID);
	}

	public ArrayList<PackingNote> getScannedPackingNoteForContainer(long containerID) throws ServerArchipelException {
		return pdPackingNoteContainer.getScannedPackingNoteForContainer(containerID);
	}

	public String getRouteNumberAndDescriptioForScanDisplay(long routeID, long stopID) throws ServerArchipelException {
		return pdRoute.getRouteNumberAndDescriptioForScanDisplay(routeID, stopID);
	}

	public int getNumberOfBoxesInBatch(long batchID) throws ServerArchipelException {
		return pdGarmentBatch.getNumberOfBoxesInBatch(batchID);
	}

	public long getGarmentBatchNextId() throws ServerArchipelException {
		return pdGarmentBatch.getGarmentBatchNextId();
	}

	public ArrayList<GarmentBatch> loadAllActiveGarmentBatches() throws ServerArchipelException {
		return pdGarmentBatch.loadAllActiveGarmentBatches();
	}

	@AbsTransactional(doCommit = true)
	public void closeGarmentBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.closeGarmentBatch(batchID);
	}

	@AbsTransactional(doCommit = true)
	public void releaseWorkstationForGarmentBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.releaseWorkstationForGarmentBatch(batchID);
	}

	public ArrayList<GarmentBatch> loadAllClosedAndSortedGarmentBatches() throws ServerArchipelException {
		return pdGarmentBatch.loadAllClosedAndSortedGarmentBatches();
	}

	@AbsTransactional(doCommit = true)
	public void sortBoxesForBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.sortBoxesForBatch(batchID);
	}

	public boolean isCustomerScannedInBatch(long batchID, long customerID) throws ServerArchipelException {
		return pdGarmentBatchSort.isCustomerScannedInBatch(batchID, customerID);
	}

	public int getBoxNumberInBatchForId(long batchID, long itemID) throws ServerArchipelException {
		return pdGarmentBatchSort.getBoxNumberInBatchForId(batchID, itemID);
	}

	public ArrayList getCollectionForGarmentBatchCompletnessCheck(long batchId, SelectionCriteria sc) throws ServerArchipelException {
		return pdGarmentBatch.getCollectionForGarmentBatchCompletnessCheck(batchId, sc);
	}

	public ArrayList<GarmentBatchCustDep> loadGarmentBatchDetailsForDeliveryNote(long batchID) throws ServerArchipelException {
		return pdGarmentBatch.loadGarmentBatchDetailsForDeliveryNote(batchID);
	}

	@AbsTransactional(doCommit = true)
	public void setToCompletedGarmentBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.setToCompletedGarmentBatch(batchID);
	}


    /**
     * Records one out-scan against a packing note line and also counts it in the numbered box of
     * that packing note. Returns the packing note line ID found by the scan, or -1 when the scan
     * result map is empty.
     */
    @AbsTransactional(doCommit=true, throwToCaller = ScanException.class)
    public long  processOutScanOnDeliveryNoteBoxLabels( long uniqueItemInfoID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine packingNoteLine, boolean statusChanged, long pnID, boolean setPutUpType, int boxNumber) throws ServerArchipelException, ScanException
    {
        long pnlID = -1;
        // The returned map is only used for its keys here; the print queues in its values are not
        // handled by this method.
        HashMap<Long, ArrayList<PrintQueue>> hm = this.getScanProcedures().processOutScanOnDeliveryNote(uniqueItemInfoID, scanFlags, accept, customerID, packingNoteLine, statusChanged, 2L, true, null, null, null, null, pnID, setPutUpType);
        // Each pass overwrites pnlID, so the last key seen wins. HashMap has no defined order, so
        // if the map ever holds more than one entry, which key is returned is not predictable.
        Iterator iter = hm.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<Long,ArrayList> entry = (Map.Entry<Long,ArrayList>)iter.next();
            pnlID = entry.getKey();
        }

        // Boxes are identified by packing note plus box number. The first scan for a number
        // creates the box, so box numbers need no setup beforehand.
        PackingNoteBox box = pdPackingNoteBox.loadBoxLabelWithNumber(packingNoteLine.getPackingNote().getID(), boxNumber);
        if(box == null)
        {
            box = new PackingNoteBox();
            box.setPackingNote(packingNoteLine.getPackingNote());
            box.setBoxNumber(boxNumber);
            box.setID(pdPackingNoteBox.create(box));
        }

        // There is at most one quantity row per packing note line and box. This lookup keys on the
        // line ID and the box ID, not on the box number.
        PackingNoteBoxQuantity boxQuantity = pdPackingNoteBoxQuantity.loadBoxLabelWithNumber(packingNoteLine.getID(), box.getID());
        // The first item of this line in this box starts at 1; every later scan adds 1. For
        // example, three scans of the same line into box 2 leave a delivered quantity of 3.
        if(boxQuantity == null)
        {
            boxQuantity = new PackingNoteBoxQuantity();
            boxQuantity.setPackingNoteBox(box);
            boxQuantity.setPackingNoteLine(packingNoteLine);
            boxQuantity.setDeliveredQuantity(1L);
            boxQuantity.setID(pdPackingNoteBoxQuantity.create(boxQuantity));
        }
        else
        {
            boxQuantity.setDeliveredQuantity(boxQuantity.getDeliveredQuantity() + 1L);
            pdPackingNoteBoxQuantity.store(boxQuantity);
        }

        return pnlID;
    }

    /**
     * This is the bundle variant of the method above. It keeps the same box and quantity
     * bookkeeping, but returns the scan procedure's list unchanged.
     */
    @AbsTransactional(doCommit=true)
    public ArrayList processOutScanBundleOnDeliveryNoteBoxLabels( long customerID, PackingNoteLine packingNoteLine, boolean statusChanged,int boxNumber) throws ServerArchipelException, ScanException
    {
        ArrayList list = this.getScanProcedures().processOutScanBundleOnDeliveryNote( customerID, packingNoteLine, statusChanged);
        PackingNoteBox box = pdPackingNoteBox.loadBoxLabelWithNumber(packingNoteLine.getPackingNote().getID(), boxNumber);
        if(box == null)
        {
            box = new PackingNoteBox();
            box.setPackingNote(packingNoteLine.getPackingNote());
            box.setBoxNumber(boxNumber);
            box.setID(pdPackingNoteBox.create(box));
        }

        PackingNoteBoxQuantity boxQuantity = pdPackingNoteBoxQuantity.loadBoxLabelWithNumber(packingNoteLine.getID(), box.getID());
        // A bundle scan adds 1 to the box quantity, the same as a single item. It is not the
        // number of items in the bundle.
        if(boxQuantity == null)
        {
            boxQuantity = new PackingNoteBoxQuantity();
            boxQuantity.setPackingNoteBox(box);
            boxQuantity.setPackingNoteLine(packingNoteLine);
            boxQuantity.setDeliveredQuantity(1L);
            boxQuantity.setID(pdPackingNoteBoxQuantity.create(boxQuantity));
        }
        else
        {
            boxQuantity.setDeliveredQuantity(boxQuantity.getDeliveredQuantity() + 1L);
            pdPackingNoteBoxQuantity.store(boxQuantity);
        }

        return list;
    }

    @AbsTransactional(doCommit = true)
    public void saveNewQuantitiesForBoxLabels(ArrayList<PackingNoteBoxQuantity> list) throws ServerArchipelException
    {
        scanService.saveNewQuantitiesForBoxLabels(list);
    }

    public ArrayList getAllForOutscanBulkByRoute(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdActiveStockDelivery.getAllForOutscanBulkByRoute(sc);
    }

    /**
     * Rows for the given routes are inserted first, so that the load below also finds routes that
     * had no active stock delivery yet.
     */
    @AbsTransactional(doCommit = true)
    public ArrayList<BulkPutUpRouteView> addRoutesInOutscanBulkByRoute(ArrayList<Long> routeIDs) throws ServerArchipelException
    {
        pdActiveStockDelivery.addMissingActiveStockDeliveryForOutscanBulk(routeIDs);
        ArrayList<BulkPutUpRouteView> loadedRoutes = pdActiveStockDelivery.loadRoutesForOutscanBulkByRoute(routeIDs);
        // Route controls are only updated when at least one route was loaded, and they are always
        // increased here. A null or empty result is returned as is.
        if(loadedRoutes != null && loadedRoutes.size() > 0)
        {
            pdRouteControl.updateAllRouteControlsForOutscanBulk(loadedRoutes, true);
        }

        return loadedRoutes;
    }

    public ArrayList<BulkPutUpRouteView> loadRoutesForOutscanBulkByRoute(ArrayList<Long> routeIDs) throws ServerArchipelException
    {
        return pdActiveStockDelivery.loadRoutesForOutscanBulkByRoute(routeIDs);
    }

    @AbsTransactional(doCommit = true)
    public void updateAllRouteControlsForOutscanBulk(ArrayList routeList, boolean increase)  throws ServerArchipelException
    {
         pdRouteControl.updateAllRouteControlsForOutscanBulk(routeList, increase);
    }

    @AbsTransactional(doCommit = true, throwToCaller=ScanException.class)
    public void completeRouteForOutscanBulk(long routeControlID) throws ServerArchipelException, ScanException
    {
        // The route control is loaded first so its invoice status can be checked before anything
        // is completed.
        RouteControl rc = new RouteControl(routeControlID);
        pdRouteControl.load(rc);
        // invoice generation is still running for this route
        if (rc.getInvoicesGenStatus() == 2)
        {
            pdRoute.load(rc.getRoute());

            throw new ScanException(getResourceBundle().getString("errorInvoiceGeneration") + rc.getRoute().getRouteNumber() + " " +
                    rc.getRoute().getDescription() + " - " + rc.getDrivingDate().toString() + ". " +
                    getResourceBundle().getString("errorTryAgainLater"));
        }

        pdRouteControl.completeRouteForOutscanBulk(routeControlID);
    }

    @AbsTransactional(throwToCaller = ScanException.class)
    public UniqueItemScanInfo getUniqueItemInfoForScan(String idCode, int scanType, long inscanlDate, long pickListID, long customerID, ArrayList routeControlID) throws ServerArchipelException, ScanException
    {
        return getUniqueItemInfoForScan(idCode, scanType, inscanlDate, pickListID, customerID, routeControlID, false);
    }

    /**
     * The inscan date is set on the shared ScanProcedures only for this lookup and is then put
     * back to the current time. If the lookup throws, the reset is skipped and the given date
     * stays set.
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public UniqueItemScanInfo getUniqueItemInfoForScan(String idCode, int scanType, long inscanlDate, long customerID, long distributionPointID) throws ServerArchipelException, ScanException
    {
        Date inscanDate = ABSUtil.fromLongToDate(inscanlDate);
        ScanProcedures sp = this.getScanProcedures();
        sp.setInscanDate(inscanDate);
        // The pick list, route controls and the last two IDs are passed as -1 or null, so this
        // overload looks items up by customer and distribution point only.
        UniqueItemScanInfo uisi = sp.getUniqueItemInfoForScan(idCode, scanType, -1L, customerID, null, false, distributionPointID, -1L, -1L);
        sp.setInscanDate(new Date(System.currentTimeMillis()));
        return uisi;
    }

    @AbsTransactional(throwToCaller = ScanException.class)
    public UniqueItem getUniqueItemForFlagScan(String idCode, long cleanroomBatchID) throws ServerArchipelException, ScanException
    {
        ScanProcedures sp = this.getScanProcedures();
        UniqueItem ui = sp.getUniqueItemForFlagScan(idCode, cleanroomBatchID);
        return ui;
    }

    public ArrayList loadProductsForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException
    {
        return  pdActiveStockDelivery.loadProductsForOutscanBulkByRoute(routeControlID);
    }

    @AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
    public void cancelOutscanBulkPutUpByRoute(long activeStockDeliveryID, String uniqueItemPrimaryID, long uniqueItemID)  throws ServerArchipelException, ScanException
    {
        getScanProcedures().cancelOutscanBulkPutUpByRoute(activeStockDeliveryID, uniqueItemPrimaryID, uniqueItemID);
    }

    public BulkPutUpRouteView loadRouteForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException
    {
        return  pdActiveStockDelivery.loadRouteForOutscanBulkByRoute(routeControlID);
    }

    public ArrayList loadAllRoutesForFullLoadStatusControl(long startDate, long endDate, int statusOfRoute) throws ServerArchipelException
    {
        return pdActiveStockDelivery.loadAllRoutesForFullLoadStatusControl(ABSUtil.fromLongToDate(startDate), ABSUtil.fromLongToDate(endDate), statusOfRoute);
    }

    public ArrayList loadAllProductGroupsForFullLoadStatusControl(long startDate, long endDate, SelectionCriteria sc) throws ServerArchipelException
    {
        return pdActiveStockDelivery.loadAllProductGroupsForFullLoadStatusControl(ABSUtil.fromLongToDate(startDate), ABSUtil.fromLongToDate(endDate), sc);
    }

    public ArrayList loadAllProductsForFullLoadStatusControl(long startDate, long endDate, SelectionCriteria sc) throws ServerArchipelException
    {
        return pdActiveStockDelivery.loadAllProductsForFullLoadStatusControl(ABSUtil.fromLongToDate(startDate), ABSUtil.fromLongToDate(endDate), sc);
    }

    public ArrayList loadAllRouteProductsForFullLoadStatusControl(long routeControlID, SelectionCriteria sc ) throws ServerArchipelException
    {
        return pdActiveStockDelivery.loadAllRouteProductsForFullLoadStatusControl(routeControlID, sc);
    }

    public boolean isWorkOrderLineLinkedToPickList( long workOrderLineID, ArrayList possiblePickListStatuses) throws ServerArchipelException
    {
        return pdWorkOrderLine.isWorkOrderLineLinkedToPickList(workOrderLineID, possiblePickListStatuses);
    }

    /**
     * Returns the last batch of the workstation only while at least one sort box is registered for
     * that workstation. Otherwise it returns null, even if older batches exist.
     */
    public CGPBatch getCurrentCGPBatch(long relatedWorkstationID) throws ServerArchipelException
    {
        SelectionCriteria sc = new SelectionCriteria();
        // The arguments 1 and 9 are condition codes of SelectionCriteria; they are passed through
        // unchanged.
        sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(relatedWorkstationID), 9);

        ArrayList cgpSortBoxes = pdCGPSortBox.getCollection(sc);
        if(cgpSortBoxes != null && cgpSortBoxes.size() != 0)
        {
            return pdCGPBatch.getLastBatch(relatedWorkstationID);
        }
        else
        {
            return null;
        }
    }

    /**
     * Emblems and modifications are only added for non-pool items that have a wearer inventory.
     * Any other item is returned exactly as loaded.
     */
    public UniqueItem getUniqueItemInfoForCGP(long uiID, boolean withEmblems, boolean withModifications) throws ServerArchipelException
    {
        UniqueItem ui = scanService.getUniqueItem(uiID, false);

        if(ui instanceof UniqueItemNonPool && ((UniqueItemNonPool) ui).getWearerInventory() != null)
        {
            WearerInventory wearerInventory = ((UniqueItemNonPool) ui).getWearerInventory();
            if(withEmblems)
            {
                long emblemTemplateId = -1;

                // When the inventory object carries no emblem template, the template ID is read
                // straight from the table. A missing or unparsable value becomes -1.
                if(wearerInventory.getEmblemTemplate() == null)
                {
                    emblemTemplateId = ABSUtil.toLong(pdWearerInventory.selectOneColumnGeneric("select emblemtemplate_id from wearerinventory where wearerinventory_id = " + wearerInventory.getID()), -1L);
                }
                else
                {
                    emblemTemplateId = wearerInventory.getEmblemTemplate().getID();
                }

                // Only IDs greater than 0 count as a template. With -1 or 0 the item keeps
                // whatever emblems it already had.
                if(emblemTemplateId > 0)
                        ui.setAllEmblems(pdEmblemTemplateLine.loadAll(emblemTemplateId));
            }

            if(withModifications)
            {
                ui.setAllUniqueItemModifications(pdWearerInventory.loadAllModifications(wearerInventory.getID()));
            }

        }

        return ui;
    }

    /**
     * The long inscan date is converted to a date before it is passed on; all other arguments go
     * through unchanged.
     */
    @AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
     public long processCGPScan(long currentUniqueItemInfoID, int scanType, ArrayList scanFlags, boolean accept, long currentBatchID, long inScanDate, int cartNumber, int batchNumber) throws ServerArchipelException, ScanException
    {
        return this.getScanProcedures().processCGPScan(currentUniqueItemInfoID, scanType, scanFlags, accept, currentBatchID, ABSUtil.fromLongToDate(inScanDate), cartNumber, batchNumber);
    }

    @AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
    public CGPSortBox processCGPCleanSortScan(long currentUniqueItemInfoID, int scanType, ArrayList scanFlags, long currentBatchID, CGPBatchContents batchContents) throws ServerArchipelException, ScanException
    {
        return this.getScanProcedures().processCGPCleanSortScan(currentUniqueItemInfoID, scanType, scanFlags, currentBatchID, batchContents);
    }

    @AbsTransactional(doCommit = true)
    public PackingNote processCGPCleanSortScanForManco(long currentUniqueItemInfoID, int scanType, ArrayList scanFlags, long currentBatchID, CGPBatchContents batchContents) throws ServerArchipelException
    {
        return this.getScanProcedures().processCGPCleanSortScanForManco( currentUniqueItemInfoID, scanType, scanFlags,  currentBatchID, batchContents);
    }

    /**
     * Checkpoint, rewash and repair scans all detach the item from its sort box through the same
     * call. They differ only in the two trailing codes: 33/6, 31/4 and 32/3.
     */
    @AbsTransactional(doCommit = true)
    public void processCGPCheckPointScan(long currentUniqueItemID, float volume, int boxNumber) throws ServerArchipelException
    {
        this.getScanProcedures().cgpDisconnectFromSortBoxAndUpdateScan(currentUniqueItemID, volume, boxNumber, 33, 6L);
    }

    @AbsTransactional(doCommit = true)
    public void processCGPRewashScan(long currentUniqueItemID, float volume, int boxNumber) throws ServerArchipelException
    {
        this.getScanProcedures().cgpDisconnectFromSortBoxAndUpdateScan(currentUniqueItemID, volume, boxNumber, 31, 4L);
        // The issue counters only exist for non-pool items. A rewash counts both as a wash and as
        // a rewash in this issue, adding 1 to each.
        if(pdUniqueItem.uniqueItemNonPoolExists(currentUniqueItemID))
        {
            pdUniqueItemNonPool.updateByAddingToColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", currentUniqueItemID, "WASHESTHISISSUE", 1);
            pdUniqueItemNonPool.updateByAddingToColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", currentUniqueItemID, "REWASHTHISISSUE", 1);
        }
    }

    public ArrayList getRepairTypesForCGP(int repairOnScan ) throws ServerArchipelException
    {
        return pdRepairType.getCollectionForCombo(1, Integer.valueOf(repairOnScan));
    }

    /**
     * Detaches the item from its sort box and books one repair per checked type. The item's
     * product volume units are used as the volume.
     */
    @AbsTransactional(doCommit = true)
    public void processCGPSelectedRepairTypes(UniqueItem currentUniqueItem, ArrayList checkedRepTypes, int boxNumber) throws ServerArchipelException
    {
        this.getScanProcedures().cgpDisconnectFromSortBoxAndUpdateScan(currentUniqueItem.getID(), currentUniqueItem.getProduct().getVolumeUnits(), boxNumber, 32, 3L);

        Iterator it = checkedRepTypes.iterator();
        while( it.hasNext() )
        {
            RepairType repairType = (RepairType)it.next();

            // Repeats of the same repair type for this item are merged into one history record
            // instead of creating a new one each time.
            long repID = pdRepairHistory.existsRepairHistoryForUniqueItemAndDate( currentUniqueItem.getID(), repairType.getID() );
            if( repID == -1 )
            {
                RepairHistory repairHistory = new RepairHistory();
                repairHistory.setProduct( currentUniqueItem.getProduct() );

                // Wearer employment and customer are only set for non-pool items. Pool items get a
                // history record without a customer.
                if (currentUniqueItem instanceof UniqueItemNonPool)
                {
                    repairHistory.setWearerEmployment( ( (UniqueItemNonPool) currentUniqueItem).getWearerEmployment());
                    // This chain assumes the wearer employment, its wearer and that wearer's
                    // customer are all loaded.
                    repairHistory.setCustomer(repairHistory.getWearerEmployment().getWearer().getCustomer());
                }
                repairHistory.setRepairType( repairType );
                repairHistory.setUniqueItem(currentUniqueItem);
                repairHistory.setBusinessUnit(currentUniqueItem.getBusinessUnit());

                repairHistory.setRepairDate(new Timestamp(System.currentTimeMillis()));
                repairHistory.setMinutes( repairType.getDefaultTime() );

                // Year, week and day come from a second timestamp. Across midnight this can differ
                // by a moment from the repair date set above.
                Timestamp now = new Timestamp(System.currentTimeMillis());
                repairHistory.setYear(ABSUtil.getYearNumber( now ) );
                repairHistory.setWeek(ABSUtil.getWeekNumber(now ) );
                repairHistory.setDay(ABSUtil.getABSDayOfWeek( now ) );

                if( currentUniqueItem instanceof UniqueItemNonPool )
                    repairHistory.setPool( false );
                else
                    repairHistory.setPool( true );

                // Customer-owned items are charged by the customer's ChargeRepairCog setting, all
                // others by ChargeRepairs. In both cases a value of 0 or 1 gives status 1, any
                // other value gives status 0.
                if( currentUniqueItem.isCustomerOwned() )
                {
                    // Unlike the fields above, this reads the customer from the item, so pool
                    // items need a customer here too.
                    if( ( currentUniqueItem.getCustomer().getChargeRepairCog() == 0 ||
                        currentUniqueItem.getCustomer().getChargeRepairCog() == 1 ) )
                    {

                        repairHistory.setStatus( 1 );
                    }
                    else
                        repairHistory.setStatus( 0 );
                }
                else
                {
                    if( ( currentUniqueItem.getCustomer().getChargeRepairs() == 0 ||
                        currentUniqueItem.getCustomer().getChargeRepairs() == 1 ) )
                    {

                        repairHistory.setStatus( 1 );
                    }
                    else
                        repairHistory.setStatus( 0 );
                }

                repairHistory.setInvoicedBusinessUnit( currentUniqueItem.getBusinessUnit() );
                repairHistory.setPrimaryID( currentUniqueItem.getPrimaryID() );
                // The amount always starts at 0.0, with a quantity of 1 per new record.
                repairHistory.setAmount( 0.0 );
                repairHistory.setQuantity( 1 );

                repairHistory.setCustomerOwned( currentUniqueItem.isCustomerOwned() );

                pdRepairHistory.create( repairHistory );
            }
            else
            {
                // For a merged repair, the type's default minutes and 1 are added to the stored
                // totals. For example, 10 stored minutes plus a 5-minute default gives 15, with
                // quantity 2.
                RepairHistory repairHistory = new RepairHistory( repID );
                pdRepairHistory.load( repairHistory );
                repairHistory.setMinutes( repairHistory.getMinutes() + repairType.getDefaultTime() );
                repairHistory.setQuantity( repairHistory.getQuantity() + 1 );
                pdRepairHistory.store( repairHistory );
            }
        }

        // The issue counter grows by the number of checked types, including ones merged into
        // existing records. An empty list adds 0.
        if(pdUniqueItem.uniqueItemNonPoolExists(currentUniqueItem.getID()))
            pdUniqueItemNonPool.updateByAddingToColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", currentUniqueItem.getID(), "REPAIRSTHISISSUE", checkedRepTypes.size() );
    }

    /**
     * Out-scans from the packing screen, with one delivery scan result per packed item. Each
     * packed item is removed from the sort box right after its scan.
     */
    @AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
    public ArrayList processCGPScanForPackingScreen(CGPSortBox cgpSortBox, long currentUniqueItemInfoID, int scanType, ArrayList scanFlags,  boolean accept, long currentBatchID, int mainPackingMode) throws ServerArchipelException, ScanException
    {
        ArrayList deliveryScans = new ArrayList();
        ScanProcedures scanProcedures = this.getScanProcedures();
        long packingNote = -1;
        UniqueItem uniqueItem = scanProcedures.getCurrentUniqueItem(currentUniqueItemInfoID);
        long transactionType = 2L;

        // The scan mode must be set to the batch before any out-scan below runs.
        setScanMode(3, String.valueOf(currentBatchID), null);


        // mode 1 packs every item of the sort box, otherwise only the scanned item
        if(mainPackingMode == 1)
        {
            // In this mode, every item still linked to the sort box is out-scanned, whether or not
            // it was the scanned one. The list holds Long unique item IDs.
            ArrayList uniqueItemsFromSortBox =  pdCGPSortBoxUniqueItem.getCGPSortBoxUniqueItemForSortBox(cgpSortBox.getID());
            UniqueItem ui = null;
            Iterator it = uniqueItemsFromSortBox.iterator();
            while( it.hasNext() )
            {
                long uniqueItemID = ((Long)it.next()).longValue();
                ui = scanService.getUniqueItem(uniqueItemID);
                // Each item is removed from the sort box only after its out-scan returns. An
                // exception therefore leaves the remaining items linked.
                deliveryScans.add(scanProcedures.processOutScan(ui, scanFlags, accept, false, transactionType, scanType));
                pdCGPSortBoxUniqueItem.removeCGPSortBoxUniqueItem(cgpSortBox.getID(), ui.getID());
            }
        }
        else
        {
            deliveryScans.add(scanProcedures.processOutScan(uniqueItem, scanFlags, accept, false, transactionType, scanType));
            pdCGPSortBoxUniqueItem.removeCGPSortBoxUniqueItem(cgpSortBox.getID(), uniqueItem.getID());
        }

        // Only the scanned item is released from ScanProcedures, even when the whole box was
        // packed.
        scanProcedures.removeUI(uniqueItem);

        return deliveryScans;
    }

    public boolean isCGPSortBoxUniqueItemInSortBox(long sortBoxID, long uniqueItemID) throws ServerArchipelException
    {
        // Any link count above 0 means the item is in the box.
        return pdCGPSortBoxUniqueItem.getCGPSortBoxUniqueItemForUIAndSortBox(sortBoxID, uniqueItemID) > 0;
    }


	/**
	 * Retrieve the quantity of unique items on a sort box. The status of the
	 * sort box is only set to 'filled' if the sort box can actually be found.
	 * @param sortBoxID Identifier of the sort box
	 * @return Quantity of unique items on the sort box
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public int getSortBoxQtyAndUpdateSBStatus(long sortBoxID) throws ServerArchipelException
	{
		// Passing -1L as the unique item identifier counts all unique items on the sort box
		// instead of one specific item; the count is taken before the status update and is
		// returned even when the sort box record does not exist.
		int sortBoxQty = pdCGPSortBoxUniqueItem.getCGPSortBoxUniqueItemForUIAndSortBox(sortBoxID, -1L);
		
		// Mark an existing sort box as 'filled'
		if (pdCGPSortBox.existsCGPSortBox(sortBoxID))
		{
			CGPSortBox cgpSortBox = new CGPSortBox(sortBoxID);
			
			pdCGPSortBox.load(cgpSortBox);
			// Status 1 is the value this method uses for a filled sort box.
			cgpSortBox.setStatus(1);
			pdCGPSortBox.store(cgpSortBox);
		}
		
		return sortBoxQty;
	}

	/**
	 * Update the status of a 'CGP' batch.
	 * @param CGPBatchID Identifier of the CGP batch record to update.
	 * @param newStatus New status of the CGP batch.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void updateCGPBatchStatus(long CGPBatchID, int newStatus) throws ServerArchipelException
	{
		CGPBatch cgpBatch = new CGPBatch(CGPBatchID);
		
		pdCGPBatch.load(cgpBatch);
		cgpBatch.setStatus(newStatus);
		pdCGPBatch.store(cgpBatch);
	}

	/**
	 * Retrieves CGP sort box unique items for a specified sortbox.
	 * @param sortboxID Identifier of the sort box to which the unique items are related.
	 * @return CGP sort box unique items for CGP sort box screen.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCGPSortBoxUniqueItemForSortBox(long sortboxID) throws ServerArchipelException
	{
		return pdCGPSortBoxUniqueItem.getCGPSortBoxUniqueItemForSortBox(sortboxID);
	}

	/**
	 * Retrieves the sort boxes for the packing screen.
	 * @return List of sort boxes for the packing screen.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getSortBoxesForPackingScreen() throws ServerArchipelException
	{
		return pdCGPSortBox.getSortBoxesForPackingScreen();
	}

	/**
	 * Retrieves the CGP manco items of a customer.
	 * 
	 * @param customerID
	 * @return ArrayList of CGP manco items.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCGPMancoItemsForCustomer(long customerID) throws ServerArchipelException
	{
		return pdUniqueItem.getCGPMancoItemsForCustomer(customerID);
	}

	/**
	 * Determine the highest CGP batch sequence number for a specified year, week and region.
	 * @param year Year of the CGP batch.
	 * @param week Week number of the CGP batch.
	 * @param region Region of the CGP batch.
	 * @return Highest CGP batch sequence number.
	 */
	@Override
	public String determineHighestCGPBatchSequenceNumber(String year, String week, int region) throws ServerArchipelException
	{
		return pdCGPBatch.determineHighestCGPBatchSequenceNumber(year, week, region);
	}

	/**
	 * Process a scan in a CGP manco screen: the unique item is scanned out and removed.
	 * 
	 * @param id Identifier of the scanned unique item
	 * @param sortBoxID Identifier of the sort box.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void processCGPMancoScan(long id, long sortBoxID) throws ServerArchipelException
	{
		ScanProcedures scanProcedures = getScanProcedures();
		
		UniqueItem ui = scanProcedures.getCurrentUniqueItem(id);
		
		// The item is scanned out with no target and -1 for the remaining identifiers; removal
		// must follow the out scan so the item cannot be recycled afterwards.
		scanProcedures.processOutScan(ui, null, true, false, -1L, -1);
		
		//Make sure the UI cannot be recycled
		scanProcedures.removeUI(ui);
	}

	/**
	 * Deletes all CGP Sortboxes for the related workstation.
	 * @param workstationID Identifier for the workstation record.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void deleteCGPSortBoxesForWorkstation(long workstationID) throws ServerArchipelException
	{
		// Removes every sort box row whose workstation column matches, so calling it for a
		// workstation without sort boxes removes nothing.
		pdCGPSortBox.removeRecords("CGPSORTBOX", "WORKSTATION_ID", Long.valueOf(workstationID));
	}

	/**
	 * This method processes the scan on a work order for a related shipment list.
	 * 
	 * @param			scannedWOIDCode			IDCode of the work order.
	 * @param			shipmentListID			ID of the shipment list to which to append item.
	 * @param			shipToBUId				ID of the business unit to ship to.
	 * @param			supplyingStockRoomId	ID of the supplying stock room.
	 * @param			transportUnitNo			Transport unit number.
	 * 
	 * @throws	 ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public ArrayList processWOScanForShipmentList(String scannedWOIDCode, long shipmentListID, long shipToBUId, long supplyingStockRoomId, int transportUnitNo) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		return shipmentProcedures.scanWOForShipmentList(scannedWOIDCode, shipmentListID, shipToBUId, supplyingStockRoomId, transportUnitNo);
	}

	/**
	 * This method processes the scan of an OR pack for adding it to a shipment list.
	 * 
	 * @throws	 ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public long processORPackScanForAddToShipmentList(String scannedORPackIDCode, long shipmentListID,
	                                                  long shipToBUId, long shipByBUId, int transportUnitNo)
	                                         throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		return shipmentProcedures.scanORPackForAddToShipmentList(scannedORPackIDCode, shipmentListID, shipToBUId, shipByBUId, transportUnitNo);
	}

	/**
	 * This method processes the scan of an OR pack within a receiving shipment list.
	 * @throws	 ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public boolean processORPackScanForReceiveShipmentList(String scannedORPackIDCode, long shipmentListID, long shipByBUId)
	                                          throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		return shipmentProcedures.scanORPackForReceiveShipmentList(scannedORPackIDCode, shipmentListID, shipByBUId);
	}

	/**
	 * Retrieves all items scanned to the shipment list lines with the given IDs.
	 *
	 * @param shipmentListLineIDs	Given list of shipment list line IDs.
	 * 
	 * @throws ServerArchipelException
	 * 
	 * @return an ArrayList with <b>IssueHistory</b> items, related to the shipment list line ID(s).
	 */
	@Override
	public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> shipmentListLineIDs) throws ServerArchipelException
	{
		return pdIssueHistory.getItemsOnShipmentList(shipmentListLineIDs);
	}

	/**
	 * @param issueHistoryID - identifier of the issueHistory record which needs to be deleted.
	 * @param shipmentListLineID - identifier of the shipment list line.
	 * @param uniqueItemID - identifier of the unique item which relates to the issuehistory record.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public void deleteItemFromShipmentList(long issueHistoryID, long shipmentListLineID, long uniqueItemID) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		shipmentProcedures.deleteItemFromShipmentList(issueHistoryID, shipmentListLineID, uniqueItemID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteItemFromShipmentListOR(DTOShipmentListLineORPack dtoShipmentListLineORPack, String shipmentListNoAndTransportUnitNo) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		shipmentProcedures.deleteItemFromShipmentListOR(dtoShipmentListLineORPack, shipmentListNoAndTransportUnitNo);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void cancelItemFromShipmentListOR(List<DTOShipmentListLineORPack> listORsToBeCancelled) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		shipmentProcedures.cancelItemFromShipmentListOR(listORsToBeCancelled);
	}

	/**
	 * Use to retrieve UniqueItem related information for a new scan operation.
	 * @param IDCode						Read identification code.
	 * @param scanType						The type of scan transaction.
	 * @param inscanlDate					Date of an inscan transaction.
	 * @param pickListID					Identifier of the pick list.
	 * @param customerID 					Customer ID
	 * @param routeControlID 				The ID of the Route Control
	 * @param isSubstituteMode				Is the search mode for a UI to substitute on a pick list line.
	 * @return UniqueItemScanInfo holding primary (non string bound) read scan contents.
	 * @exception ServerArchipelException
	 */
	@AbsTransactional (doCommit = true, throwToCaller = ScanException.class)
	@Override
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long inscanlDate, long pickListID, long customerID, ArrayList routeControlID, boolean isSubstituteMode)
	throws ServerArchipelException, ScanException
	{
		Date inscanDate = ABSUtil.fromLongToDate(inscanlDate);
		
		ScanProcedures sp = getScanProcedures();
		
		sp.setInscanDate(inscanDate);
		// The inscan date is set on the shared scan procedures only for the duration of this
		// lookup; the three trailing -1L values mean no machine, job or customer job step applies
		// to this scan.
		UniqueItemScanInfo ret = sp.getUniqueItemInfoForScan(IDCode,
															scanType,
															pickListID,
															customerID,
															routeControlID,
															isSubstituteMode,
															-1L, //machineid, job id and customer job step are not used for this scan
															-1L,
															-1L);
		//reset to the operational date (=system date)
		sp.setInscanDate(new Date(System.currentTimeMillis()));
		// The inscan date has already been reset to the system date at this point, so later scans
		// through the same procedures do not inherit the supplied inscan date.
		return ret;
	}

	/**
	 * Generate packing notes for the given shipment lists and mark their lines
	 * as having delivery notes generated.
	 * @param progress Callback object for reporting on the generation process.
	 * @param employeeID Identifier of the current employee.
	 * @param routeControls Route controls to be considered.
	 * @param customers Customers to be considered.
	 * @param departments Departments to be considered.
	 * @param distributionPoints Distribution points to be considered.
	 * @param ldeliveryDate Delivery date for the delivery processing selection.
	 * @param plantDepartmentID Identifier of the plant department to be considered.
	 * @param deliveryScans Collection of DeliveryScan objects.
	 * @param bjc Batch job for which the processing has to take place.
	 * @param dialogCode Code of the dialog to use in case a message gets shown.
	 * @param processingBusinessUnitId Identifier of the processing business unit.
	 * @param internalBusinessUnitId Identifier of the internal processing business unit.
	 * @param internalPlantDepartmentId Identifier of the internal processing plant department.
	 * @param customerDeliverypointsToBeProcessed Delivery points per customer that should be processed.
	 * @param deliveryDateSelectionMode Delivery date selection mode.
	 * @param finalizePackingNotes Indicates whether the created packing notes have to be finalized upon creation
	 * or not.
	 * @param plantDepartmentSelection Plant department selection.
	 * @param deliveryScansReferenceDateL Reference date of the delivery scans.
	 * @param deliveryPointsPerCustomerId Delivery points per customer.
	 * @param workOrderIDs IDs of the related work orders.
	 * @param shipmentListIDs IDs of the related shipment lists.
	 * @return null
	 * @throws ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public ArrayList generatePackingNoteFromShipmentList(CallbackObject progress,
														 long employeeID,
														 ArrayList routeControls,
														 ArrayList customers,
														 ArrayList departments,
														 ArrayList distributionPoints,
														 long ldeliveryDate,
														 long plantDepartmentID,
														 ArrayList deliveryScans,
														 BatchJobContent bjc,
														 String dialogCode,
														 long processingBusinessUnitId,
														 long internalBusinessUnitId,
														 long internalPlantDepartmentId,
														 HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
														 int deliveryDateSelectionMode,
														 boolean finalizePackingNotes,
														 int plantDepartmentSelection,
														 long deliveryScansReferenceDateL,
														 HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerId,
														 ArrayList workOrderIDs,
														 ArrayList shipmentListIDs) throws ServerArchipelException
	{
		// The try/catch/finally guarantees endProcess is called on the progress listener even when
		// generation fails; errors are reported to the listener first and then passed to the
		// server exception handler, so the caller always receives null rather than an exception.
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(progress , "ShipmentList", "GeneratePackingNoteFromShipmentList", this.getSession());
		try
		{
			// Unique items for the given work orders and shipment lists are retrieved in batch
			// before packing notes are generated; all other filters are passed as -1L or null so
			// only the work order and shipment list identifiers restrict the selection.
			this.pdUniqueItemNonPool.getUniqueItemsForOutscanWorkOrdersInBatch(-1L, -1L, -1L, -1L, -1L, workOrderIDs, shipmentListIDs, null, null);
			proxyPL.setMessage(getResourceBundle().getString("msgPackingNotes"));

			DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
			
			// The processor is initialised with the shipment list status control context before
			// generation; generation must follow initialisation.
			dnp.initialize(false, "ShipmentListStatusControl");
			
			dnp.generateDeliveryNotesFromDeliveryScans(proxyPL,
														   employeeID,
														   routeControls,
														   customers,
														   departments,
														   distributionPoints,
														   ABSUtil.fromLongToDate(ldeliveryDate),
														   plantDepartmentID,
														   bjc,
														   false,
														   processingBusinessUnitId,
														   internalBusinessUnitId,
														   internalPlantDepartmentId,
														   null,
														   deliveryDateSelectionMode,
														   finalizePackingNotes,
														   plantDepartmentSelection,
														   null,
														   null,
			                                               -1L,
		                                                   shipmentListIDs,
			                                               1,
			                                               null);
			
			// Shipment list lines are marked as having delivery notes generated only after
			// generation returned without an exception, because a failure jumps to the catch block
			// and skips this call.
			pdShipmentListLine.updateShipmentListLineDNGenerated(shipmentListIDs);
		}
		catch(Exception e)
		{
			proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			proxyPL.endProcess(this.getSession());
		}
		// The result is always null, both on success and after a handled failure.
		return null;
	}

	/**
	 * Method is used in CRBL and creates a packing note for a unique item.
	 * @param uisi: Holds info about the unique item.
	 * @param plantDepartmentId Identifier of the plant department.
	 * @return an existing or a new PackingNote
	 * @throws ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public PackingNote createPackingNoteForCRBL(UniqueItemScanInfo uisi, long plantDepartmentId)
											throws ServerArchipelException
	{
		PackingNote pn = null;
		
		UniqueItemPool uip = new UniqueItemPool(uisi.getId());
		pdUniqueItem.load(uip);
		
		DistributionPoint dip = null;
		
		//Do we have a DistributionPoint for this UniqueItem ?
		if(uip.getDistributionPoint() == null)
		{
			dip = pdDistributionPoint.getDistributionPointForUniqueItemCRBL(uip.getID());

			if (dip!=null)
				uip.setDistributionPoint(dip);
			else
			{
				dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(uisi.getCustomerID());
				uip.setDistributionPoint(dip);
			}
		}
		
		
		//Check if there is already a PackingNote for this DistribPoint
		long pnID = pdPackingNote.existsPackingNoteForDistribPoint(plantDepartmentId, uip.getDistributionPoint().getID());
		// A positive identifier means a packing note already exists for this plant department and
		// distribution point and is reused; otherwise a new note is built and created.
		if (pnID>0)
		{
			pn = new PackingNote(pnID);
			pdPackingNote.load(pn);
		}
		else
		{
			//Create a new one
			
			//Retrieve the UIR for the plannedDelDate
			UniqueItemRoute uir = new UniqueItemRoute(uip.getID());
			
			// The route is loaded only when one exists for the item; otherwise the unloaded route
			// object with only the identifier is attached, and its planned out date, route and
			// stop fall back to the defaults below.
			if(pdUniqueItemRoute.existsUniqueItemRouteForUI(uisi.getId()))
				pdUniqueItemRoute.load(uir);
			
			uip.setUniqueItemRoute(uir);

			
			pn = new PackingNote();
			pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit().getCode()));
			pn.setEmployee(null); //Not known
			pn.setProductionDate(new Date(System.currentTimeMillis()));
			// The delivery date falls back to the current date when the route has no planned out
			// date.
			pn.setDeliveryDate(uip.getUniqueItemRoute().getPlannedOutDate() != null ? uip.getUniqueItemRoute().getPlannedOutDate() : new Date(System.currentTimeMillis()));
			pn.setDistributionPoint(uip.getDistributionPoint());
			
			DeliveryPoint delP = pdDeliveryPoint.getDeliveryPointForDistribPoint(uip.getDistributionPoint().getID());
			pn.setDeliveryPoint(delP);
			
			pn.setPlantDepartment(new PlantDepartment(plantDepartmentId));
			// The new note starts in packing note status code 20, resolved for the session locale.
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale())));
			pn.setRemark(uip.getDistributionPoint().getRemarkOnPackingNote());
			
			pn.setProcessBU(getSession().getCurrentBusinessUnit());
			
			//We have to look-up which InternalBU is set at the CustomerActivities for the combination CUSTOMER+BU+PRODUCT of the UniqueItem.
			if (uip.getProduct()==null)
			{
				long prodID = pdUniqueItem.getProductForUniqueItem(uip.getID());
				if (prodID>0)
				{
					Product p = new Product(prodID);
					pdProduct.load(p);
					uip.setProduct(p);
				}
			}
			pn.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(uisi.getCustomerID(), uip.getProduct().getID(), getSession().getCurrentBusinessUnit().getID()));
			
			pn.setRoute(uip.getUniqueItemRoute().getPlannedOutRoute());
			pn.setStop(uip.getUniqueItemRoute().getPlannedOutStop());
			// The route control comes from the planned out stop and stays null when there is no
			// stop.
			pn.setRouteControl(uip.getUniqueItemRoute().getPlannedOutStop() !=null ? uip.getUniqueItemRoute().getPlannedOutStop().getRouteControl() : null);
			pn.setCleanReturn(false);
			pn.setTransportArticle((TransportArticle)pdTransportArticle.getDefaultTransportArticle());
			pn.setSequenceNumber((byte)1);
			
			pn.setInvoiceBU(new BusinessUnit(pdCustomerActivities.getInvoiceBUForProduct(uisi.getCustomerID(), uip.getProduct().getID())));
			pn.setOrigin(2);
			
			//Set ED4UD
			if (uip.getPlannedDeliveryDate()!=null)
			{
				pn.setOriginalDate(uip.getPlannedDeliveryDate());
				pn.setEndDateForUse(uip.getPlannedDeliveryDate());
			}
			else if (uip.getUniqueItemRoute().getPlannedOutDate()!=null)
			{
				pn.setOriginalDate(uip.getUniqueItemRoute().getPlannedOutDate());
				pn.setEndDateForUse(uip.getUniqueItemRoute().getPlannedOutDate());
			}
			else
			{
				pn.setOriginalDate(new Date(System.currentTimeMillis()));
				pn.setEndDateForUse(new Date(System.currentTimeMillis()));
			}
			
			//Retrieve the correct department and its customer
			Department dep = new Department(uisi.getDepartmentID());
			pdDepartment.load(dep);

			Customer cust = new Customer(dep.getCustomer().getID());
			pdCustomer.load(cust);

			dep.setCustomer(cust);
			pn.getDistributionPoint().setDepartment(dep);

			// The identifier returned by creation is stored on the note so the returned object
			// refers to the persisted record.
			pn.setID(pdPackingNote.create(pn));
		}
		
		RouteControl rc = pn.getRouteControl();
		// A route control in packing status 2 is moved to status 3 when a packing note is obtained
		// for it, for both reused and newly created notes.
		if (rc!=null && rc.getPackingstatus()==2)
		{
			rc.setPackingstatus(3);
			pdRouteControl.store(rc);
		}
		return pn;
	}

	/**
	 * Find a PackingNoteLine for a PackingNote and a UniqueItem. This is used if the
	 * UniqueItem fits with an existing line based on identical product, sizedef & FinMtd.
	 * <br>
	 * The PackingNoteLine will be created UNCOMMITTED.
	 * @param uiID Identifier of the uniqueItem for which a PackingNoteLine is searched.
	 * @return A PackingNoteLine (UNCOMMITTED !!!)
	 */
	@Override
	public PackingNoteLine createPackingNoteLineForCRBL(long uiID, PackingNote pn)	throws ServerArchipelException
	{
		PackingNoteLine pnl = null;
		
		UniqueItemPool uip = new UniqueItemPool(uiID);
		pdUniqueItem.load(uip);
		
		//Determine the existing PackingNoteLine
		long pnlID = pdPackingNoteLine.existsPackingNoteLineForPNAndUI(pn.getID(),
				uip.getProduct().getID(),
				uip.getSizeDefinition().getID(),
				uip.getFinishingMethod().getID()
			);
		if (pnlID>0) 
		{
			pnl = new PackingNoteLine(pnlID);
			pdPackingNoteLine.load(pnl);
			// A matching line has its delivered amount raised by one for this item; the line is
			// returned without being stored.
			pnl.setDeliveredAmount(pnl.getDeliveredAmount() +1);
		}
		else
		{
			//Create a new one
			pnl = new PackingNoteLine();
			pnl.setPackingNote(pn);
			pnl.setPackingSequence(uip.getProduct().getPackingSequence());
			pnl.setProduct(uip.getProduct());
			pnl.setSizeDefinition(uip.getSizeDefinition());
			pnl.setFinishingMethod(uip.getFinishingMethod());
			pnl.setDeliveredAmount(1);
			pnl.setOrigin(2);
		}
		return pnl;
	}

	/**
	 * Get an existing packing note for the given plant department and distribution point.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public PackingNote getPackingNoteForORPackCRBL(long plantDepartmentId, long distributionPointID)
											throws ServerArchipelException
	{
		PackingNote pn = null;
		
		//Check if there is already a PackingNote for this DistribPoint
		long pnID = pdPackingNote.existsPackingNoteForDistribPoint(plantDepartmentId, distributionPointID);
		// Returns null when no packing note exists for the plant department and distribution
		// point; no new note is created.
		if (pnID>0)
		{
			pn = new PackingNote(pnID);
			pdPackingNote.load(pn);
		}
		return pn;
	}

	/**
	 * Return a collection of SizeDefinitionCodes and FinishingMethodCodes
	 * @param uiid
	 * @return A collection with SizeDefinitionCode and FinishingMethodCode objects
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getSizeAndFinishingMethodCodes(long uiid) throws ServerArchipelException
	{
		return pdUniqueItem.getSizeAndFinishingMethodCodes(uiid);
	}


	/**
	 * OR-pack
	 * Creates or load packing note for given BU, customer, UniqueItem and distribution point
	 * @param uisi
	 *            - scanned unique item for which packing note is created or loaded
	 * @param plantDepID
	 *            - ID of plant department for which the packing note is created or loaded
	 * @param customer
	 *            Customer
	 * @param distributionPoint
	 *            DistributionPoint
	 * @return packing note
	 * @throws ServerArchipelException
	 *             - Archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public PackingNote createPackingNoteForORPackCRBL(UniqueItemScanInfo uisi, long plantDepID, Customer customer,
			DistributionPoint distributionPoint) throws ServerArchipelException {
		// Reuses the open packing note for this plant department and distribution point when one
		// exists; otherwise builds and creates a new one. The route-control step at the end runs
		// in both cases.
		PackingNote pn = null;
		UniqueItemPool uip = new UniqueItemPool(uisi.getId());
		pdUniqueItem.load(uip);
		// The distribution point is set before the lookup below, so the search uses the passed-in
		// distribution point, not the one stored on the item.
		uip.setDistributionPoint(distributionPoint);
		// The scan info carries the customer from here on; the internal and invoice BU lookups
		// below read it back through uisi.getCustomerID().
		uisi.setCustomerID(customer.getID());
		long pnID = pdPackingNote.existsPackingNoteForDistribPoint(plantDepID, uip.getDistributionPoint().getID());
		if (pnID > 0) {
			pn = new PackingNote(pnID);
			pdPackingNote.load(pn);
		} else {
			// When no route row exists, this stays an unloaded route with the item's ID. Its
			// planned out values are then what the constructor leaves, and the date fallbacks
			// below handle a null planned out date.
			UniqueItemRoute uir = new UniqueItemRoute(uip.getID());
			if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uisi.getId())) {
				pdUniqueItemRoute.load(uir);
			}
			uip.setUniqueItemRoute(uir);
			pn = new PackingNote();
			// The note number is drawn per business unit code of the session, so two plants get
			// independent number series.
			pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit()
					.getCode()));
			pn.setEmployee(null);
			pn.setProductionDate(new Date(System.currentTimeMillis()));
			// The delivery date falls back to today when the route has no planned out date, e.g.
			// for an item without a route row.
			pn.setDeliveryDate(uip.getUniqueItemRoute().getPlannedOutDate() != null ? uip.getUniqueItemRoute()
					.getPlannedOutDate() : new java.sql.Date(System.currentTimeMillis()));
			pn.setDistributionPoint(uip.getDistributionPoint());
			DeliveryPoint delP = pdDeliveryPoint.getDeliveryPointForDistribPoint(uip.getDistributionPoint().getID());
			pn.setDeliveryPoint(delP);
			pn.setPlantDepartment(new PlantDepartment(plantDepID));
			// A new note starts in status type "PN" with code "20", the same status
			// processPackingNoteForCRBL sets.
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", this.getSession().getLocale())));
			pn.setRemark(uip.getDistributionPoint().getRemarkOnPackingNote());
			pn.setProcessBU(getSession().getCurrentBusinessUnit());
			// The product is looked up only when the pool item has none. The two BU lookups below
			// read uip.getProduct().getID(), so this must run before them.
			if (uip.getProduct() == null) {
				long prodID = pdUniqueItem.getProductForUniqueItem(uip.getID());
				if (prodID > 0) {
					Product p = new Product(prodID);
					pdProduct.load(p);
					uip.setProduct(p);
				}
			}
			pn.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(uisi.getCustomerID(), uip
					.getProduct().getID(), getSession().getCurrentBusinessUnit().getID()));
			pn.setRoute(uip.getUniqueItemRoute().getPlannedOutRoute());
			pn.setStop(uip.getUniqueItemRoute().getPlannedOutStop());
			// The route control comes from the planned out stop; without a stop it stays null and
			// the packing status step at the end is skipped.
			pn.setRouteControl(uip.getUniqueItemRoute().getPlannedOutStop() != null ? //
					uip.getUniqueItemRoute().getPlannedOutStop().getRouteControl() : null);
			pn.setCleanReturn(false);
			pn.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
			pn.setSequenceNumber((byte) 1);
			pn.setInvoiceBU(new BusinessUnit(pdCustomerActivities.getInvoiceBUForProduct(uisi.getCustomerID(),
					uip.getProduct().getID())));
			pn.setOrigin(0);
			// Original and end date follow one order of precedence: the item's planned delivery
			// date, then the route's planned out date, then today. Both fields always get the same
			// value.
			if (uip.getPlannedDeliveryDate() != null) {
				pn.setOriginalDate(uip.getPlannedDeliveryDate());
				pn.setEndDateForUse(uip.getPlannedDeliveryDate());
			} else if (uip.getUniqueItemRoute().getPlannedOutDate() != null) {
				pn.setOriginalDate(uip.getUniqueItemRoute().getPlannedOutDate());
				pn.setEndDateForUse(uip.getUniqueItemRoute().getPlannedOutDate());
			} else {
				pn.setOriginalDate(new Date(System.currentTimeMillis()));
				pn.setEndDateForUse(new Date(System.currentTimeMillis()));
			}
			// The department's customer is replaced by a fully loaded one and attached to the
			// note's distribution point before create, so the note is persisted with a complete
			// department.
			Department dep = pdDepartment.getDepartmentForCustomerDistributionPoint(customer.getID(), distributionPoint
					.getID(), true);
			Customer cust = new Customer(dep.getCustomer().getID());
			pdCustomer.load(cust);
			dep.setCustomer(cust);
			pn.getDistributionPoint().setDepartment(dep);
			// create returns the new key; it is set on the note so callers get a note with a
			// usable ID.
			pn.setID(pdPackingNote.create(pn));
		}
		// Applies to both reused and new notes. Status 2 is advanced to 3 and stored at once; any
		// other status is left alone, so a repeated call does not change it again.
		RouteControl rc = pn.getRouteControl();
		// packing status 2 moves on to 3
		if (rc != null && rc.getPackingstatus() == 2) {
			rc.setPackingstatus(3);
			pdRouteControl.store(rc);
		}
		return pn;
	}

	/**
	 * Gets number of unique item modifications for uniqueItemId
	 * @param uniqueItemId
	 * @return long number of existing modifications
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	public long getNoOfExistingModifications(long uniqueItemId) throws ServerArchipelException {
		return pdUniqueItem.getNoOfExistingModifications(uniqueItemId);
	}

	/**
	 * Adds clean room container, or stores it when its workstation and location already exist
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void addCleanRoomContainer(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		// Workstation and location together identify a clean room slot. Any existing row for that
		// pair means the slot is updated in place rather than inserted a second time.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(crbl.getWorkstation().getID()), 9);
		sc.addCondition("LOCATION", 1, Byte.valueOf(crbl.getLocation()), 9);
		ArrayList<CleanRoomBoxLocation> crbls = pdCleanRoomBoxLocation.getCollection(sc);
		boolean alreadyExists = false;
		Iterator it = crbls.iterator();
		if (it.hasNext()) {
			alreadyExists = true;
		}
		if (alreadyExists) {
			pdCleanRoomBoxLocation.store(crbl);
		} else {
			pdCleanRoomBoxLocation.create(crbl);
		}
	}

	/**
	 * Gets location for crbl
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @return int product location
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public int getProductLocationForCleanRoom(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		return pdCleanRoomBoxLocation.getProductLocationForCleanRoom(crbl);
	}

	/**
	 * Moves container from scanned location to new location
	 * @param fromLocationCRB
	 *            CleanRoomBoxLocation scanned location
	 * @param toLocation
	 *            int new location
	 * @return boolean true if success else false
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public boolean moveContainerForCleanRoom(CleanRoomBoxLocation fromLocationCRB, int toLocation)
			throws ServerArchipelException {
		return pdCleanRoomBoxLocation.moveContainer(fromLocationCRB, toLocation);
	}

	/**
	 * Releases location of given clean room box location
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @return boolean true if success else false
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public boolean releaseLocationForCleanRoom(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		return pdCleanRoomBoxLocation.releaseLocation(crbl);
	}

	/**
	 * Stores given clean room box location
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateCleanRoomBoxLocation(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(crbl.getWorkstation().getID()), 9);
		sc.addCondition("LOCATION", 1, Byte.valueOf(crbl.getLocation()), 9);
		pdCleanRoomBoxLocation.store(crbl);
	}

	/**
	 * Gets all CRBLs for packing note and workstation
	 * @param workstationID
	 * @param packingNoteID
	 * @return ArrayList all CRBLs for packing note and workstation, null if none
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	public ArrayList getCRBLsForPackingNoteAndWorkstation(long workstationID, long packingNoteID) throws ServerArchipelException {
		// Returns null, not an empty list, when the query finds nothing; callers must check for
		// null.
		ArrayList crbls = null;
		ArrayList result = null;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(workstationID), 9);
		sc.addCondition("PACKINGNOTE_ID", 1, Long.valueOf(packingNoteID), 9);
		crbls = pdCleanRoomBoxLocation.getCollection(sc);
		if (crbls != null && crbls.size() > 0) {
			result = new ArrayList();
			Iterator it = crbls.iterator();
			while (it.hasNext()) {
				CleanRoomBoxLocation crbl = (CleanRoomBoxLocation) it.next();
				// The product is optional on a box location; when present it is loaded and its
				// description is replaced by the one from getProductDescriptionForProduct.
				if (crbl.getProduct() != null) {
					Product p = crbl.getProduct();
					pdProduct.load(p);
					p.setDescription(pdProduct.getProductDescriptionForProduct(p.getID()));
					crbl.setProduct(p);
				}
				// Every row is expected to have a container; it is loaded unconditionally.
				Container c = crbl.getContainer();
				pdContainer.load(c);
				crbl.setContainer(c);
				result.add(crbl);
			}
		}
		
		return result;
	}

	/**
	 * Undoes outscan of unique item and decrements quantities of packing note line, packing note box and container
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @param uisi UniqueItemScanInfo
	 * @param pnID long packing note id
	 * @param dialogType int
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateBoxQuantityForCleanRoom(CleanRoomBoxLocation crbl, UniqueItemScanInfo uisi, long pnID, 
			int dialogType) throws ServerArchipelException {
		// Quantities are only touched when undoOutscan reports that something was undone, so a
		// call for an item with nothing to undo changes nothing.
		if (undoOutscan(uisi.getPrimaryID()) != 0) { // outscan undone, decrement quantity for packingnoteline and packingnotebox
			// Only these two dialog types put the item back to status type "OR" code "20" with a
			// fresh change time; for other dialogs the item status is left as undoOutscan left it.
			if (dialogType == 27
					|| dialogType == 45) {
				UniqueItemPool ui = new UniqueItemPool(uisi.getId());
				pdUniqueItem.load(ui);
				ui.setStatus(new Status(AppServer.getInstance().getStatusID("OR", "20", this.getSession().getLocale()))); 
				ui.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
				pdUniqueItem.store(ui);
			}
			// The packing note line is matched on note, product, size and finishing method of the
			// scanned item.
			SelectionCriteria sc1 = new SelectionCriteria();
			sc1.addCondition("PACKINGNOTE_ID", 1, Long.valueOf(pnID), 9);
			sc1.addCondition("PRODUCT_ID", 1, Long.valueOf(uisi.getProductID()),
					9);
			sc1.addCondition("SIZEDEFINITION_ID", 1, Long.valueOf(uisi.getSizeID()),
					9);
			sc1.addCondition("FINISHINGMETHOD_ID", 1, Long.valueOf(uisi.getFinishingMethodID()),
					9);
			ArrayList<PackingNoteLine> pnls = pdPackingNoteLine.getCollection(sc1);
			// Only the first matching line is used. Line, box quantity and box location are each
			// decremented by exactly one per call; with no matching line none of them changes.
			if(pnls.size() > 0) {
				PackingNoteLine pnl = pnls.get(0);
				pnl.setDeliveredAmount(pnl.getDeliveredAmount() - 1);
				pdPackingNoteLine.store(pnl);
				// The size for the box quantity comes from the stored unique item, not from the
				// scan info.
				pdPackingNoteBoxQuantity.
					updateBoxQuantityForPNLAndPNB(pnl.getPackingNote().getID(), pnl.getProduct().getID(), 
						scanService.getUniqueItem(uisi.getId()).getSizeDefinition().getID(), crbl.getContainer().getID(),
						true);
				crbl.setQuantity(crbl.getQuantity() - 1);
				pdCleanRoomBoxLocation.store(crbl);
			}
		}
	}

	/**
	 * Checks whether crbl with container exists in other packing note
	 * @param containerID id of container on crbl
	 * @return boolean - true if crbl with container exists and false if not 
	 * @throws ServerArchipelException server archipel exception
	 */
	public boolean existsCRBLForOtherPN(long containerID) throws ServerArchipelException {
		return pdCleanRoomBoxLocation.existsCRBLForOtherPN(containerID);
	}

	/**
	 * Gets packing note for note number and workstation plant department
	 * @param noteNumber long packing note number
	 * @param wsPlantDepID long workstation plant department id
	 * @return PackingNote
	 * @throws ServerArchipelException server archipel exception
	 */
	public PackingNote getPNForCRBLWorkstationPlantDep(long noteNumber, long wsPlantDepID) throws ServerArchipelException {
		return pdPackingNote.getPNForCRBLWorkstationPlantDep(noteNumber, wsPlantDepID);
	}

	/**
	 * Updates packing note status for CRBL and, when packing status of its route control is 2, sets it to 3
	 * @param idCode String - packing note number
	 * @param wsPlantDepID long workstation plant department id
	 * @throws ServerArchipelException server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void processPackingNoteForCRBL(String idCode, long wsPlantDepID) throws ServerArchipelException {
		// The idCode must be numeric; Long.parseLong throws NumberFormatException otherwise. With
		// no matching note nothing is stored.
		PackingNote pn = pdPackingNote.getPNForCRBLWorkstationPlantDep(Long.parseLong(idCode), wsPlantDepID);
		if (pn != null) {
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", this.getSession().getLocale())));
			// A route control with ID 0 or less is treated as absent, so no store is attempted for
			// it.
			if (pn.getRouteControl() != null
					&& pn.getRouteControl().getID() > 0
					&& pn.getRouteControl().getPackingstatus() == 2) {
				RouteControl rc = pn.getRouteControl();
				rc.setPackingstatus(3);
				pn.setRouteControl(rc);
				pdRouteControl.store(rc);
			}
			// The note is stored after the route control, and in every case, so the status change
			// to "PN"/"20" is always saved.
			pdPackingNote.store(pn);
		}
	}

	/**
	 * Gets replaced (non-pool) Items for work order
	 * @param workOrderID - id for work order
	 * @return ArrayList
	 * @throws ServerArchipelException
	 	*/
	public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		return pdUniqueItemNonPool.getReplacedItemsForWorkOrder(workOrderID);
	}

	/**
	 * Gets issued pull items history for work order
	 * @param workOrderID - id for work order
	 * @return ArrayList
	 * @throws ServerArchipelException
	 	*/
	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		return pdIssueHistory.getIssuedItemsForWorkOrder(workOrderID);
	}

	/*
	* Updates cart status for scan
	*/
	@AbsTransactional(doCommit = true)
	public void updateCartStatusForScan(long cartID, long sterilizationRunID, String statusType) throws ServerArchipelException {
		pdCart.updateCartStatusForScan(cartID, sterilizationRunID, statusType);
	}

	/*
	* Retrieves unique items included in OR-packs
	*/
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getCollectionUniqueItemORPack(sc);
	}

	/*
	* Retrieves unique items of type pool or non-pool
	*/
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getCollectionUniqueItemPoolOrNonPool(sc);
	}

	/*
	* Counts unique items for packing note: OR-pack items for pack type 2, otherwise pool or non-pool items
	*/
	public int getCountUniqueItemForPackingNote(long packingNoteID, int packType) throws ServerArchipelException {
		// Pack type 2 counts OR-pack items; every other value counts pool and non-pool items.
		if (packType == 2) 
			return pdUniqueItem.getCountUniqueItemORPack(packingNoteID);
		return pdUniqueItem.getCountUniqueItemPoolOrNonPool(packingNoteID);
	}

	/*
	* Checks whether unique item of type pool or non-pool exist
	*/
	public boolean existsUIforPoolNonPool(String IDCode, long packingNoteID) throws ServerArchipelException {
		return pdUniqueItem.existsUIforPoolNonPool(IDCode, packingNoteID);
	}

	/*
	* Checks whether delivery scan or scan (cleanroom) exists for packing note and unique item
	 */
	public boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem(long packingNoteID, String IDCode) throws ServerArchipelException {
		return pdDeliveryScan.existsDeliveryScanOrScanForPackingNoteAndUniqueItem(packingNoteID, IDCode);
	}

	/*
	* Checks whether unique item exists for disconnect or-pack
	 */
	public boolean existsUIforDisconnectORPacks(String IDCode, long businessUnitID) throws ServerArchipelException {
		return pdUniqueItem.existsUIforDisconnectORPacks(IDCode, businessUnitID);
	}

	/*
	* Retrieve DTO unique item for undo outscan
	 */
	public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String IDCode, long packingNoteId
			, boolean forORPack, boolean forCustomerPackingNote) throws ServerArchipelException {
		return pdUniqueItem.getDTOUniqueItemForUndoOutScanByIDCode(IDCode, packingNoteId, forORPack, forCustomerPackingNote);
	}

	/**
	 * updates status for unique item to decomissioned in database
	 * @param uiID long uniqueItemID
	 */
	@AbsTransactional(doCommit = true)
	public void updateStayStatus(long uiID) throws ServerArchipelException {
		// Any exception, including ServerArchipelException from the calls below, is passed to
		// ExceptionHandlerServer rather than propagated directly.
		try {
			// Uses the same stay arguments as handleUniqueItemAtCustomer, so both paths set the
			// same stay status.
			long stayID = AppServer.getInstance().getStayID(1,
															30,
															this.getSession().getLocale());
			pdUniqueItem.updateStayStatus(uiID, stayID, false);
			// The item is read back after the stay update so the cancelled transaction is built
			// from the updated state.
			UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uiID);
			scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Retrieves assembled quantity for packing note line
	 * @param pnlID id packing note line for which assembled quantity should be returned
	*/
	public int getAssembledQtyForPNL(long pnlID) throws ServerArchipelException {
		return pdPackingNoteLine.getAssembledQtyForPNL(pnlID);
	}

	/**
	 * If unique item is located at a customer, sets it to decomissioned and registers a cancelled transaction
	 * @param IDCode String identification code of unique item (either barcode or serial number)
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void handleUniqueItemAtCustomer(String IDCode) throws ServerArchipelException {
		// The lookup is limited to the session's current business unit.
		UniqueItem uniqueItem = getScanProcedures().getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);
		// Items not at a customer are left unchanged and get no cancelled transaction.
		if (pdUniqueItem.isAtCustomer(uniqueItem.getID())) {
			long stayID = AppServer.getInstance().getStayID(1, 30, this.getSession().getLocale());
			pdUniqueItem.updateStayStatus(uniqueItem.getID(), stayID, false);
			scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);
		}
	}

	/**
	 * Check whether id code range is marked for given package type and business unit
	 * @param packageType
	 * @param businessUnitID
	 * @return true if a generate configuration exists
	 * @throws ServerArchipelException
	 */
	public boolean existsIDCodeRangeMarkedForGenerateCodes(int packageType, long businessUnitID) throws ServerArchipelException {
		UniqueIdConfiguration uniqueIdConfiguration = pdUniqueIdConfiguration.getGenerateConfigurationBU(packageType, businessUnitID);
		// A null configuration means no code range is marked for generating codes.
		return uniqueIdConfiguration != null;
	}

	/**
	 * Processes outscan from stock after stock taking (scans and counts)
	 * @param uiID unique item ID
	 * @param newFmID long finishing method id
	 * @param customerID long customer id
	 * @param refDate long reference date
	 * @param depID long department id
	 * @param dipID long distribution point id
	 * @param scanFlags ArrayList list of scan type flags
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public void processOutScanFromScansAndCounts(long uiID, long newFmID, long customerID, long refDate, 
			long depID, long dipID, ArrayList scanFlags) throws ServerArchipelException, ScanException {
		// refDate arrives as a long and is converted to a date before being passed on.
		getScanProcedures().processOutScanFromScansAndCounts(
				uiID, newFmID, customerID, ABSUtil.fromLongToDate(refDate), depID, dipID, scanFlags);
	}

	/**
	 * Processes outscan for pool after cleanroom process
	 * @param cleanRoomBatchNumber String clearoom batch number
	 * @param cleanroomBatchId long cleanroom batch id
	 * @param uiID long unique item id
	 * @param customerID long customer id
	 * @param depID long department id
	 * @param dipID long distribution point id
	 * @param scanFlags ArrayList list of scan type flags
	 * @param customerContainer String
	 * @param productWeight double
	 * @param updateCleanroomBatchStatus boolean indicator whether to update clean room batch status
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public void processPoolOutscanFromCleanroomBatch(String cleanRoomBatchNumber, long cleanroomBatchId, long uiID
			, long customerID, long depID, long dipID, ArrayList scanFlags
			, String customerContainer, double productWeight, boolean updateCleanroomBatchStatus) throws ServerArchipelException, ScanException {
		getScanProcedures().processPoolOutscanFromCleanroomBatch(
				cleanRoomBatchNumber, cleanroomBatchId, uiID, customerID, depID, dipID, scanFlags
				, customerContainer, productWeight, updateCleanroomBatchStatus);
	}

	/**
	 *  <p>
	 *  Retrieves all residual value histories considering given the selection criteria.
	 *  </p>
	 *  @param sc, contains the criteria to select
	 *  @return ArrayList, a collection of residual value histories
	 *	@throws ServerArchipelException
	 */
	public ArrayList<ResidualValueHistory> getAllResidualValueHistorys(SelectionCriteria sc) throws ServerArchipelException {
		return pdResidualValueHistory.getCollection(sc);
	}

	/**
	 * Deletes MultiReadScanBatchContents for given id codes and batch
	 * @param multiReadScanBatchId
	 *            - ID of MultiReadScanBatch for which the contents should be removed
	 * @param idCodes
	 *            - ArrayList with identification codes which should not be removed
	 * @throws ServerArchipelException
	 *             - the archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public void deleteContentsForBatch(long multiReadScanBatchId, ArrayList<String> idCodes) throws ServerArchipelException {
		// Runs on the current transaction's connection, so the delete commits or rolls back
		// together with the rest of this call. Contents whose codes are in idCodes are kept.
		pdMultiReadScanBatchContents.deleteContentsForBatch(Transaction.getConnection(), multiReadScanBatchId, idCodes);
	}

	/**
	 * Retrieves all customer rag reason entries which match the selection criteria.
	 *
	 * @param sc
	 *            contains the criteria to select
	 * @return ArrayList, a collection of customer rag reasons
	 * @throws ServerArchipelException
	 *             , the archipel server exception
	 */
	public ArrayList<CustomerRagReason> getAllCustomerRagReasons(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerRagReason.getCollection(sc);
	}

	/**
	 * Retrieves all data for Customer for Rag Reason using given selection criteria
	 *
	 * @param sc
	 *            - SelectionCriteria contains condition to retrieve customers
	 * @return ArrayList - list for Customers
	 * @throws ServerArchipelException
	 *             - server archipel exception
	 */
	public ArrayList<DTOCustomerForRagReason> getAllCustomersForRagReason(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerRagReason.getAllCustomersForRagReason(sc);
	}

	/**
 	 * Updates Customer Rag Reasons for supplied collection
	 *
	 * @param customerRagReasons
	 *            - ArrayList with Customer Rag Reasons as element
	 * @throws ServerArchipelException
	 *             - the archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateCustomerRagReasons(ArrayList customerRagReasons) throws ServerArchipelException {
		pdCustomerRagReason.updateCustomerRagReasons(customerRagReasons);
	}

	/**
 	 * Deletes Customer Rag Reasons for supplied customer and rag reason
	 *
	 * @param customerID
	 *            - id of the customer
	 * @param ragReasonID
	 *            - id of the rag reason
	 * @throws ServerArchipelException
	 *             - the archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public void deleteCustomerRagReasons(long customerID, long ragReasonID) throws ServerArchipelException {
		pdCustomerRagReason.deleteCustomerRagReasons(customerID, ragReasonID);
	}

	/*
	 * Retrieves and fetches businessUnit information for a uniqueItem based on
	 * given IdCode
	 * @param IDCode, chamber code and serialnumber without separator
	 * @returns String pool, bu-code, bu-dept-code
	 */
	public String getBusinessUnitInformationForUniqueItem (String IDCode )  throws ServerArchipelException {
	    // The result combines pool, BU code and BU department code in one string, per the contract
	    // above.
	    return scanService.getBusinessUnitInformationForUniqueItem(IDCode);
	}


    /**
     * Populates uisi with the finishing method, the treatment check data and
     * the on-site inventory limit quantity.
     *
     * @param uisi
     * @param custID
     * @return the populated uisi
     * @throws ServerArchipelException
     */
    public UniqueItemScanInfo validateAndReturnDataFromUisi(UniqueItemScanInfo uisi, long custID, long date, int useTreatmentCheck, boolean settingCheckOnSiteInvLimit3) throws ServerArchipelException {
        // determine the finishing method from the customer's product list
        uisi.setFinishingMethodID(pdProductListPerCustomer.getPLPCFinishingMethodForUISI(custID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID(), date));
        // treatment check
        if (useTreatmentCheck == 1) {
            // -1 is passed as the first argument to the treatment check, and the flags are only
            // loaded when the treatment check is switched on.
            uisi.setTreatmentCheckNeeded(treatmentCheckNeeded(-1, uisi));
            uisi.setFlags(getAllUniqueItemFlags(uisi.getId(), false));
        }

        if (settingCheckOnSiteInvLimit3) {
            // the exception message holds the quantity
            try {
                // A quantity of 1 is checked at the given date; when the check passes without
                // throwing, the limit quantity on uisi is left unchanged.
                deliveryService.checkOnSiteInvLimitCircInventory(custID, uisi.getProductID(), uisi.getSizeID(),
                        uisi.getFinishingMethodID(), 1, ABSUtil.fromLongToDate(date));
            } catch (Exception e) {
                // The limit check reports its quantity by throwing: the exception message is
                // parsed as an integer, so any other failure with a non-numeric message surfaces
                // here as a NumberFormatException.
                uisi.setQtyCheckOnSiteInvLimit3(Integer.parseInt(e.getMessage()));
            }
        }
        return uisi;
    }

    /* (non-Javadoc)
    * @see obvatia.bl.scan.IScanMgr#getProductListPerCustomer(long, long, long, long, long)
    */
    public ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
        return scanService.getProductListPerCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, ldate);
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#confirmORPackForWeb(obvatia.bl.customer.WEBUser, obvatia.bl.customer.Customer)
     */
    @AbsTransactional(doCommit=true)
    public ArrayList<WebOrder> confirmORPackForWeb(WEBUser webUser,Customer customer) throws ServerArchipelException {
        ArrayList<WebOrder> ordersToProcess = new ArrayList<WebOrder>(); // this arraylist will contain all the wo of the customer
        // resource bundle in the language of the plant
        ABSResourceBundle res = null;
        if (customer.getDefaultBU().getPlant().getLanguage() != null) {
            // The language code is split as a two-letter language, a separator and a country part,
            // so a code shorter than three characters makes substring throw before any bundle is
            // loaded.
            Locale locale = new Locale(customer.getDefaultBU().getPlant().getLanguage().getCode().substring(0,2).toLowerCase(), customer.getDefaultBU().getPlant().getLanguage().getCode().substring(3).toUpperCase());
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
        } else {
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res");
        }
        String fileName;
        String path;
        String file;
        // The same name is rebuilt in sendMailToConfirmORPackForWeb to attach and then delete this
        // file, so both places must build it identically.
        fileName = "WebOrders_"+webUser.getID()+"_"+customer.getNumber()+".txt";
        path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        file = path + File.separatorChar + fileName;

        // create a simulated session
        Session dummySession = AppServer.getInstance().createDummySession(null);
        dummySession.setBusinessUnit(customer.getDefaultBU());

        try {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                // Only the last folder level is created; if the log folder itself is absent, mkdir
                // fails silently and opening the writer throws an IOException.
                dir.mkdir();
            }
            try (FileWriter fw = new FileEncodingWriter(file, false)) {
                try (PrintWriter logpw = new PrintWriter(fw)) {
                // The nested session runs on the dummy session bound to the customer's default
                // business unit, and the finally block always ends it, even when opening the file
                // fails before it was started.
                AppServer.startNestedSession(dummySession);
//---------------------------------------------------------------------------------------------------
//                  write the header in the text file
//---------------------------------------------------------------------------------------------------
                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    Format format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    logpw.println(res.getString("orscanning.mail.title"));
                    logpw.println(res.getString("orscanning.mail.by")+" "+webUser.getLoginName());
                    logpw.println(res.getString("orscanning.mail.confirmdate")+" "+format.format(date));
//---------------------------------------------------------------------------------------------------
//                 identify the ordered used orpacks and the webuser for the current customer
//---------------------------------------------------------------------------------------------------
                    SelectionCriteria sc = new SelectionCriteria();
                    // Only OR packs with process status 0 for this web user and customer are
                    // picked up; each one is set to 1 at the end of its iteration, so a second
                    // call does not order the same pack again.
                    sc.addCondition(OrderedUsedORPack.PROCESSSTATUS, 1, 0, 9);//0=this orpack has not been processed yet
                    sc.addCondition(OrderedUsedORPack.WEBUSER, 1, webUser.getID(), 9);
                    sc.addCondition(OrderedUsedORPack.CUSTOMER, 1, customer.getID(), 9);
                    ArrayList<OrderedUsedORPack> ouorpList = pdOrderedUsedORPack.getCollection(sc);
                    for (OrderedUsedORPack ouorp : ouorpList) {
                        UniqueItem ui = new UniqueItemPool(ouorp.getUniqueItemID());
                        pdUniqueItem.load(ui);

                        // link the customer to the unique item
                        if (ui.getDepartment()!=null) {
                            ui.getDepartment().setCustomer(customer);
                        } else {
                            ui.setRelatedCustomer(customer);
                        }
//---------------------------------------------------------------------------------------------------
//                     define if there is one existing webOrder in the database
//---------------------------------------------------------------------------------------------------
                        WebOrder wo = pdWebOrder.getWebOrderForWeb(0L, customer.getID(), webUser.getID());

                        if (wo == null) {
//---------------------------------------------------------------------------------------------------
//                             create a new webOrder
//---------------------------------------------------------------------------------------------------
                            wo = new WebOrder();
                            wo.setProcessingBusinessUnit(ui.getBusinessUnit());
                            wo.setCustomer(customer);
                            wo.setOrderEntryDate(new java.sql.Date(now));
                            // get the next delivery date for the customer, starting from tomorrow
                            Date deliveryDate = customerService.getNextDeliveryDateForCustomer(customer.getID(), ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1));
                            wo.setDeliveryDate(deliveryDate);
                            wo.setOverruleDelStd("Y");
                            wo.setStatus(0);
                            wo.setCreationWebUser(webUser);
                            wo.setWebUser(webUser);
                            wo.setOrigin(2);
                            // The created order is taken from the return value so its generated ID
                            // can be used for the duplicate check and the order lines below.
                            wo = pdWebOrder.createWebOrder(wo,false);
                        }
                        // collect each web order once for processing
                        boolean alreadyAdded = false;
                        for (WebOrder w : ordersToProcess) {
                            // Orders are compared by ID, not by reference, because each loop
                            // iteration fetches a new WebOrder object for the same database row.
                            if (w.getID() == wo.getID()) {
                                alreadyAdded = true;
                                break;
                            }
                        }
                        if (!alreadyAdded) {
                            ordersToProcess.add(wo);
                        }
                        // select webOrderLine
                        WebOrderLine wol = pdWebOrderLine.getWebOrderLineForWeb(wo.getID(), ouorp.getDistributionPoint().getID(), ouorp.getProduct().getID(), ouorp.getSizeDefinition().getID(), ouorp.getFinishingMethod().getID(), ouorp.getWebUser().getID());
                        if (wol != null) {
//---------------------------------------------------------------------------------------------------
//                             reuse the existing web order line
//---------------------------------------------------------------------------------------------------
                            wol.setQuantityOrdered(wol.getQuantityOrdered() + 1);
                            pdWebOrderLine.store(wol);
                        } else {
//---------------------------------------------------------------------------------------------------
//                             create a new web order line
//---------------------------------------------------------------------------------------------------
                            wol = new WebOrderLine();
                            // The line refers to the order by ID only, through a bare WebOrder
                            // object.
                            wol.setWebOrder(new WebOrder(wo.getID()));
                            wol.setDistributionPoint(ouorp.getDistributionPoint());
                            wol.setProduct(ouorp.getProduct());
                            wol.setSizeDefinition(ouorp.getSizeDefinition());
                            wol.setFinishingMethod(ouorp.getFinishingMethod());
                            wol.setCreationWebUser(ouorp.getWebUser());
                            wol.setWebUser(ouorp.getWebUser());
                            // set the initial quantity
                            wol.setQuantityOrdered(1);
                            wol.setID(pdWebOrderLine.create(wol));
                        }
//---------------------------------------------------------------------------------------------------
//                       register the unique item as inscanned
//---------------------------------------------------------------------------------------------------
                        getScanProcedures().registerInscanORPack(ui, 27, wol, webUser.getTruncatedLoginName(12));
//---------------------------------------------------------------------------------------------------
//                            mark the orpack as processed to prevent double processing
//---------------------------------------------------------------------------------------------------
                        ouorp.setProcessStatus(1);//means processed
                        pdOrderedUsedORPack.store(ouorp);
                    }
                    // process the collected web orders
                    stockCountingService.processWebOrders(customer.getID(), webUser.getID(), ordersToProcess, false, logpw, customer.getDefaultBU().getPlant().getLanguage());
                    fw.flush();
                }
            }
        } catch (IOException | ServerArchipelException e) {
            // Errors are passed to the handler and not rethrown, so the caller still receives the
            // orders collected up to the failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            AppServer.endNestedSession();
        }
        return ordersToProcess;
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#sendMailToConfirmORPackForWeb(obvatia.bl.customer.WEBUser, obvatia.bl.customer.Customer, java.util.ArrayList)
     */
    @AbsTransactional(doCommit = true)
    public void sendMailToConfirmORPackForWeb(WEBUser webUser, Customer customer, ArrayList<OrderedUsedORPack> ouorpList) throws ServerArchipelException {
        // resource bundle in the language of the plant
        ABSResourceBundle res = null;
        if (customer.getDefaultBU().getPlant().getLanguage() != null) {
            Locale locale = new Locale(customer.getDefaultBU().getPlant().getLanguage().getCode().substring(0,2).toLowerCase(), customer.getDefaultBU().getPlant().getLanguage().getCode().substring(3).toUpperCase());
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
        } else {
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res");
        }
        BusinessUnit bu = customer.getDefaultBU();
        // compute file name
        try {
            String fileName = "WebOrders_"+webUser.getID()+"_"+customer.getNumber()+".txt";
            String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
            String file = path + File.separatorChar + fileName;
            // Nothing is sent, and the OR packs keep their email status, when the business unit
            // has no recipient address.
            if (bu.getRecipientEmailAddressNoErros() != null) {
                // read from settings the emailaddress, cc address and bcc address
                SelectionCriteria sc4 = new SelectionCriteria();
                sc4.addCondition("PLANT_ID", 1, bu.getPlant().getID(), 9);
                sc4.addCondition("documentType", 1, 21L, 9);
                ArrayList alEmailSettings = pdEmailSetting.getCollection(sc4);
                // Exactly one email setting of document type 21 must exist for the plant; zero or
                // several raise the error below.
                if (alEmailSettings != null && alEmailSettings.size() == 1) {
                    MailSender mailSender = billingService.getMailSender(bu.getPlant().getID());
                    EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);
                    String[] to = {bu.getRecipientEmailAddressNoErros()};
                    String[] toCC = {emailSetting.getToCC()};
                    String[] toBCC = {emailSetting.getToBCC()};
                    
                    // CC and BCC are passed as null instead of a one-element array holding null
                    // when the setting has no address.
                    mailSender.sendEmail(to, 
                                         toCC[0] == null ? null : toCC,
                                         toBCC[0] == null ? null : toBCC,
                                         emailSetting.getFromAccount(),
                                         emailSetting.getSubject(),
                                         emailSetting.getBody(),
                                         file);

                    File f = new File(file);
                    if (f.exists()) {
                        try {
                            // The log file is deleted after sending, so a later confirmation
                            // starts a new file.
                            f.delete();
                        } catch (Exception e) { }
                    }  
                    // update the email status of the ordered used orpacks
                    pdOrderedUsedORPack.updateEmailStatus(ouorpList);
                } else {
                    throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " " + bu.getPlant().getCode() + " " + getResourceBundle().getString("msgEmail2"));
                }   
            }
            
        } catch (Exception e) {
             // Every failure, including the missing-setting error above, is handled here with the
             // recipient address appended, and nothing is rethrown to the caller.
             ExceptionHandlerServer.handle(e, res.getString("error.send.mail")+" "+bu.getRecipientEmailAddressNoErros()+". ");
        }
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#processRepairScan(long, java.util.ArrayList, int, boolean, java.lang.String, long, long, long, long, long)
     */
    @AbsTransactional(doCommit=true, throwToCaller = ScanException.class)
    public void processRepairScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber, long inscanDate, long qualityTestType_ID, long pickListID, long employeeID, long washingProcessID) throws ServerArchipelException, ScanException {
        ScanProcedures scanProcedures = getScanProcedures();
        // The unique item held in the current scan procedure is preferred; it is only loaded from
        // the service when none is held.
        UniqueItem ui = scanProcedures.getCurrentUniqueItem(uiID);
        if (ui == null) {
            ui = scanService.getUniqueItem(uiID);
        }
        if (ui instanceof UniqueItemPool) {
            if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)ui).getDistributionPoint());
            }
            if (((UniqueItemPool)ui).getLastDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)ui).getLastDistributionPoint());
            }
        }
        // undo the outscan sort batch of the unique item
        scanProcedures.undoOutscanSortBatch(ui.getPrimaryID(), (scanService.hasModuleNoDeliveryReasons() ? 4 : 0));
        // full normal scan procedure now
        scanProcedures.processScan(uiID,scanFlags,scantype,accept,cleanroomBatchNumber,ABSUtil.fromLongToDate(inscanDate),qualityTestType_ID,pickListID,employeeID,washingProcessID,null,-1L,null,-1L,null,null,0.0,-1L,-1L,-1L);
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#validateOrderedUsedORPack(java.util.Locale, java.lang.String, long, obvatia.bl.plant.BusinessUnit, long, java.lang.String, obvatia.bl.customer.Language)
     */
    @AbsTransactional(doCommit=true, throwToCaller = ScanException.class)
    public OrderedUsedORPack validateOrderedUsedORPack(Locale locale, String IDCode, long customerId, BusinessUnit defaultBusinessUnt, long webUserId, String webUserLoginName, Language language) throws ServerArchipelException, ScanException {
        ABSResourceBundle res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
        OrderedUsedORPack ouorp = null;
        try {
            // 0. Simulate session
            Session dummySession = AppServer.getInstance().createDummySession(null);
            dummySession.setBusinessUnit(defaultBusinessUnt);
            try {
                AppServer.startNestedSession(dummySession);
                
                // 1. Look up the unique item by its identification code
                UniqueItem ui =  (UniqueItem)scanService.getUniqueItem(IDCode, false, false, false);
                if (ui == null) {
                    throw new ScanException(res.getString("error.errorUINotExists"));
                }
                // 2. Load distribution point and department from unique item
                DistributionPoint distributionPoint = null;
                if (ui instanceof UniqueItemNonPool) {
                    if (((UniqueItemNonPool)ui).getWearerEmployment() != null) {
                        distributionPoint = ((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint();
                    } else if (((UniqueItemNonPool)ui).getLastWearerEmploymentLink() != null && ((UniqueItemNonPool)ui).getLastWearerEmploymentLink().getDistributionPoint() != null) {
                        // Only the ID of the last linked distribution point is kept, so the
                        // department is loaded in the step below.
                        distributionPoint = new DistributionPoint(((UniqueItemNonPool)ui).getLastWearerEmploymentLink().getDistributionPoint().getID());
                    }
                } 
                if (ui instanceof UniqueItemPool) {
                    if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                        distributionPoint = ((UniqueItemPool)ui).getDistributionPoint();
                    } else if (((UniqueItemPool)ui).getLastDistributionPointLink() != null) {
                        // Same as the non-pool case: a new object is built from the last link's
                        // ID.
                        distributionPoint = new DistributionPoint(((UniqueItemPool)ui).getLastDistributionPointLink().getID());
                    }
                } 
                // Runs before the null check in step 6, so it also receives a null distribution
                // point.
                pdDistributionPoint.loadDepartmentInfo(distributionPoint);
                // 3. Is this id code for an OR pack? 
                if (ui.getPoolItem() != 3) {
                    throw new ScanException(res.getString("error.errorUINotORPack"));
                }
                // 4. Check if current user's BU is the same as for work order for this unique item 
                if (ui.getBusinessUnit().getID() != defaultBusinessUnt.getID()) {
                    throw new ScanException(res.getString("error.errorUIOtherBU"));
                }
                // 5. Check for correct status of the unique item
                if (!ui.getStatus().getCode().equals("40")) { // status codes are compared as strings
                    // Status 40 is the only one accepted; 50 gets its own message, and any other
                    // status is loaded to show its description.
                    if (ui.getStatus().getCode().equals("50")) {
                        throw new ScanException(res.getString("error.errorPackAlreadyScanned"));
                    }
                    pdStatus.load(ui.getStatus());
                    throw new ScanException(res.getString("error.errorStatusOfPackIs") + " " + ui.getStatus().getDescription(language));
                }
                // 6. Check if distribution point exists for unique item
                if (distributionPoint == null) {
                    throw new ScanException(res.getString("error.errorUniqueItemWithoutDistributionpoint"));
                } 
                // 7. Check if unique item distribution point has a department
                if (distributionPoint.getDepartment() == null) {
                    throw new ScanException(res.getString("error.errorPackDeliveredToOtherCustomer"));
                } 
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("DEPARTMENT_ID", 1, distributionPoint.getDepartment().getID(), 9);
                // The single CUSTOMER_ID value is read as a BigDecimal and narrowed to a long.
                long depCustomerId = ((BigDecimal)pdDepartment.selectOneColumnGeneric("SELECT CUSTOMER_ID FROM DEPARTMENT WHERE 0 = 0", sc)).longValue();
                // 8. Check if current logged-in customer is the same as the distribution point's department customer
                if (depCustomerId != customerId) {
                    throw new ScanException(res.getString("error.errorPackDeliveredToOtherCustomer"));
                }
                // 9. Check if this WebUser is allowed to scan this Unique Item:
                // checkDep1 : if you had at least 1 department (this customer) assigned to you
                boolean checkDep1 = pdWEBUser.existsDepartmentsForWEBUserAndCustomer(webUserId, customerId);
                // checkDep2 : if you have actually that department assigned to you
                boolean checkDep2 = pdWEBUser.existsDepartmentsForWEBUserAndCustomer(webUserId, customerId, distributionPoint.getDepartment().getID());
                // if you have a specific setup of departments and not this one
                if (checkDep1 && !checkDep2) {
                    throw new ScanException(res.getString("error.errorNotAuthorizedForDep"));
                }

                // 11. Create OrderedUsedORPack 
                Timestamp scanTimestamp = new Timestamp(System.currentTimeMillis());
                ouorp = new OrderedUsedORPack();
                ouorp.setCustomer(ui.getCustomer());
                ouorp.setOrPackIDCode(IDCode); // the one currently being scanned
                ouorp.setProduct(ui.getProduct());
                ouorp.setSizeDefinition(ui.getSizeDefinition());
                ouorp.setFinishingMethod(ui.getFinishingMethod());
                ouorp.setImportDate(scanTimestamp);
                ouorp.setDepartment(ui.getDepartment());
                ouorp.setDistributionPoint(distributionPoint);
                ouorp.setUniqueItemID(ui.getID());
                WEBUser webuser = new WEBUser(webUserId);
                webuser.setLoginName(webUserLoginName);
                ouorp.setWebUser(webuser);
                ouorp.setInputString(webuser.getTruncatedLoginName(43)); //no person or cost center for this
                ouorp.setUsageDate(scanTimestamp);
                // Overwrites the unique item's department set above with the distribution point's
                // department.
                ouorp.setDepartment(distributionPoint.getDepartment());
                ouorp.setDeliveryPoint(distributionPoint.getDeliveryPoint());
                ouorp.setProcessStatus(0);//means not yet processed
                
                long buId = pdOrderedUsedORPack.getORServicingBUId(ui.getBusinessUnit().getID());
                ouorp.setOrServicingBu(new BusinessUnit(buId));
    
                // set customer and department for web order line
                ouorp.setDepartment(ouorp.getDistributionPoint().getDepartment());
                // Overwrites the unique item's customer set above with the logged-in customer.
                ouorp.setCustomer(new Customer(customerId));
    
                // validate if OrderedUsedORPack already exist
                OrderedUsedORPack dbOuorpRecord = pdOrderedUsedORPack.getOrderedUsedORPackIdForWebUser(ouorp.getUniqueItemID(), 0, webUserId);
                if (dbOuorpRecord != null) {
                    if (dbOuorpRecord.getWebUser().getID() != webUserId) {
                        throw new ScanException(res.getString("error.errorUIScannedForOtherUser"));
                    } else {
                        ScanException se = new ScanException("OrderedUsedORPack already exists!");
                        // Box number -999 lets the caller recognise a repeated scan by the same
                        // user apart from a real error.
                        se.setBoxNumber(-999);
                        throw se;
                    }
                }
                ouorp.setID(pdOrderedUsedORPack.create(ouorp));
            } 
            finally {
                AppServer.endNestedSession();
            }
        } catch (ScanException ex) {
            // Scan exceptions are rethrown to the caller; other errors go to the handler, and null
            // is returned when the failure happened before the pack was created.
            throw ex;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } 
        return ouorp;
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#getActiveTreatmentTypesForBatch()
     */
    public List<TreatmentType> getActiveTreatmentTypesForBatch() throws ServerArchipelException {
        return scanService.getActiveTreatmentTypesForBatch();
    }

    /**
     * Closes a cleanroom batch with the given status
     * @param batch
     * @param status
     * @param timestamp
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit=true)
    public void closeCleanroomBatch(CleanroomBatch batch, int status, long timestamp) throws ServerArchipelException {
        scanService.closeCleanroomBatch(batch, status, timestamp);
    }

    /**
     * Completes a Cleanroom Batch
     * @param batchID
     * @param status
     * @param timestamp
     * @param washCycleNumber
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit=true)
    public void completeCleanroomBatch(long batchID, int status, long timestamp, String washCycleNumber) throws ServerArchipelException {
       scanService.completeCleanroomBatch(batchID, status, timestamp, washCycleNumber);
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#getCleanroomBatchContents(obvatia.util.SelectionCriteria)
     */
    public List<CleanroomBatchContent> getCleanroomBatchContents(SelectionCriteria sc) throws ServerArchipelException {
        return scanService.getCleanroomBatchContents(sc);
    }

     /**
     * Counts the contents of the given cleanroom batch
     */
    public int countCleanroomBatchContentsForBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        return pdCleanroombatchContent.countBatchContent(cleanroomBatch);
    }


	/**
	 * Treatment types set at PLPC level take priority. The product-level list is used only when
	 * the PLPC query gives null or an empty list. Each returned type is then loaded with its
	 * dependencies. The result can still be null.
	 */
	@Override
	public List<TreatmentType> getTreatmentTypesForUIForInscanInCleanroomBatch(String primaryID) throws ServerArchipelException {
		List<TreatmentType> list = null;
		//try the PLPC level first for the UI
		//if it is empty fall back to the product level

		list = pdTreatmentType.getTreatmentTypesForUIFromPLPCLevel(primaryID);
		if  (list == null || list.isEmpty()){
			list = pdTreatmentType.getTreatmentTypesForUIFromProductLevel(primaryID);
		}
		//obtain dependencies
		if (list != null && ! list.isEmpty()){
			for (TreatmentType tt : list){
				pdTreatmentType.load(tt);
			}
		}
		return list;
	}

	/**
	 * Writes only the treatment type column of the batch row and leaves the other columns alone.
	 * The batch must already have a treatment type, or getID on it fails.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void changeTreatmentType(CleanroomBatch batch) throws ServerArchipelException {
		pdCleanroomBatch.updateColumn(
				"CLEANROOMBATCH", "CLEANROOMBATCH_ID", Long.valueOf(batch.getID()),
				"TREATMENTTYPE_ID", Long.valueOf(batch.getTreatmentType().getID()),
				2);

	}

	@Override
	public List<CleanroomBatch> findCleanroomBatchForUIAndStatus(int batchstatus, String primaryid) throws ServerArchipelException {
		return pdCleanroomBatch.findCleanroomBatchForUIAndStatus(batchstatus, primaryid);
	}

	@Override
	public boolean isWearerInventoryInBatch(String strSearchField, long[] searchIds) throws ServerArchipelException {
		return pdCleanroomBatch.isWearerInventoryInBatch(strSearchField,searchIds);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void rejectCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		scanService.rejectCleanroomBatch(cleanroomBatch);
	}

	/**
	 * Loads the batch first so storing it only changes the treatment type and does not overwrite
	 * the other fields with values from the caller's copy. Afterwards every flag that carries a
	 * treatment type is dropped from each item in the batch.
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public void executeTreatmentOnCleanroomBatch(CleanroomBatch cleanroomBatch, TreatmentType treatmentType)
			throws ServerArchipelException {
		// Reload so the stored batch keeps its current columns and only the treatment type is
		// replaced.
		pdCleanroomBatch.load(cleanroomBatch);
		cleanroomBatch.setTreatmentType(treatmentType);
		pdCleanroomBatch.store(cleanroomBatch);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCH", 1, Long.valueOf(cleanroomBatch.getID()), 9);
		List<CleanroomBatchContent> batchContents = pdCleanroombatchContent.getCollection(sc);
		//remove the flag once is executed
		if (batchContents != null){
			for(CleanroomBatchContent cbc : batchContents){
				pdUniqueItem.load(cbc.getUniqueItem());
				UniqueItem ui =cbc.getUniqueItem();
				// Removal goes through the iterator so the item's flag collection can be changed
				// while it is walked. A plain for-each with a remove call would throw
				// ConcurrentModificationException.
				for (Iterator<UniqueItemFlag> it = ui.getAllUniqueItemFlags().iterator();it.hasNext();){
					UniqueItemFlag uif = it.next();
					if (uif.getTreatmentType() != null){
						it.remove();
						// The in-memory removal and the stored row removal must stay paired, or
						// the item's flags and the database drift apart. Flags without a treatment
						// type are left untouched.
						pdUniqueItemFlag.removeUniqueItemFlag(ui.getID(), uif.getID());
					}
				}
			}
		}
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void cloneBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		scanService.cloneBatch(cleanroomBatch);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void addTreatmentScanAndCharacteristics(CleanroomBatch cleanroomBatch, ArrayList<TreatmentScan> characteristics,
			boolean storeCharacteristics) throws ServerArchipelException {
		scanService.addTreatmentScanAndCharacteristics(cleanroomBatch,characteristics,storeCharacteristics);
	}

	@Override
	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID)
			throws ServerArchipelException {
		return pdBundleSortBox.getBundleSortBoxWithContents(uniqueItemID, productID, sizeID, customerID);
	}

	@Override
	public boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException {
		return pdBundleSortBox.existsBundleSortBoxContent(uniqueItemID);
	}

	/**
	 * The items' reference to the box is cleared before the box row is removed, so no item is left
	 * pointing at a deleted box.
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public void clearBox(long id) throws ServerArchipelException {

		BundleSortBox bsb = null;

		pdBundleSortBox.updateUIWhenRemoveBundleSortBox(id);
		pdBundleSortBox.remove(id);
	}

	@Override
	public ArrayList<BundleSortBox> getAllBundleSortBoxes(SelectionCriteria sc) throws ServerArchipelException {
		return pdBundleSortBox.getCollection(sc);
	}

	@Override
	public TreatmentScan findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		return scanService.findTreatmentScanForCleanroomBatch(cleanroomBatch);
	}

	@Override
	public boolean hasClone(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		return scanService.hasClone(cleanroomBatch);
	}

	/**
	 * Issues the items into the bundle sort box and then checks whether that box has reached
	 * bundleQuantity. The result has three entries in a fixed order: the issue result, then the
	 * box (null when it was bundled), then the list of created bundle codes (empty when nothing
	 * was bundled).
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public ArrayList processIssueItemsForBundleSortScan(int qty, String primaryID, long productID, long sizeID,
			int poolType, long customerID, int qualityGradeType, long reasonCodeID, boolean printLabels,
			long bundleSortBoxID, int bundleQuantity) throws ServerArchipelException {

		ArrayList result = new ArrayList(3);
		ScanProcedures scanProcedures = getScanProcedures();
		result.add(scanProcedures.issueItemsForBundleSortScan(qty, primaryID, productID, sizeID, poolType,
				customerID, qualityGradeType, reasonCodeID, printLabels, bundleSortBoxID));

		ArrayList<String> bundles = new ArrayList<String>(1);
		// The box is looked up by product, size and customer with uniqueItemID -1, because after
		// an issue there is no single scanned item to locate it by.
		BundleSortBox bsb = pdBundleSortBox.getBundleSortBoxWithContents(-1, productID, sizeID, customerID, true);

		// A box holding exactly bundleQuantity items is bundled too. If bundleQuantity is 0 or
		// less, any existing box is always bundled. All contents go into the bundles, not just
		// bundleQuantity of them.
		if (bsb != null && bsb.getNumberOfItems() >= bundleQuantity){
			// a full box is bundled, so no box is returned to the caller
			bundles = getScanProcedures().createBundles("", true, 1, customerID, productID, sizeID, -1, bsb.getNumberOfItems(), bundleQuantity, bsb.getAllBundleSortBoxContents());
			bsb = null;
		}
		result.add(bsb);
		result.add(bundles);
		return result;
	}

	/**
	 * Returns two entries: the box holding the scanned item, then the created bundle codes. Unlike
	 * the issue variant, the box is still returned after it has been bundled, so callers must not
	 * take a non-null box to mean it is still open.
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	@Override
	public ArrayList processBundleSortScan(long uniqueItemID, ArrayList scanFlags, boolean accept, int bundleQuantity)
			throws ServerArchipelException, ScanException {
		ArrayList result = new ArrayList(2);
		ScanProcedures scanProcedures = getScanProcedures();

		UniqueItem uniqueItem = scanProcedures.processBundleSortScan(uniqueItemID, scanFlags, accept);

		ArrayList<String> bundles = new ArrayList<String>(1);

		// The box is found only through the scanned item, so product, size and customer are passed
		// as -1.
		BundleSortBox bsb = pdBundleSortBox.getBundleSortBoxWithContents(uniqueItem.getID(), -1, -1, -1);
		if (bsb != null && bsb.getNumberOfItems() >= bundleQuantity){
			bundles = scanProcedures.createBundles("", true, 1,
					uniqueItem.getCustomer() != null ? uniqueItem.getCustomer().getID() : -1,
							uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
									uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1,
											bsb.getNumberOfItems(), bundleQuantity, bsb.getAllBundleSortBoxContents());
		}
		result.add(bsb);
		result.add(bundles);
		return result;
	}

	@Override
	public void setCurrentBatchJob(BatchJob bj) throws ServerArchipelException {
		getSession().setCurrentBatchJob(bj);
	}

	@Override
	public ArrayList<CustomerReason> getAllCustomerReasonCodes(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerReasonCode.getCollection(sc);
	}

	@Override
	public ArrayList<Customer> getAllCustomersForReasonCode(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerReasonCode.getAllCustomersForReasonCode(sc);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateCustomerReasonCodes(ArrayList customerReasonCodes) throws ServerArchipelException {
		pdCustomerReasonCode.updateCustomerReasonCodes(customerReasonCodes);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteCustomerReasonCodes(long customerID, long reasonCodeID) throws ServerArchipelException {
		pdCustomerReasonCode.deleteCustomerReasonCodes(customerID, reasonCodeID);
	}

	@Override
	public List<PackingNote> findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(long childPackingNoteNumber)
			throws ServerArchipelException {
		return scanService.findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(childPackingNoteNumber);
	}

	@Override
	public boolean hasDeliveryScansForPackingNote(long packingNoteNumber) throws ServerArchipelException {
		return pdPackingNote.hasDeliveryScansForPackingNote(packingNoteNumber);
	}

	@Override
	public int getVirtualNumberMultiRead(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.getVirtualNumber(multiReadScanBatchID);
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiScanBatchID)
			throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscanPoolTrackingOnly(multiScanBatchID);
	}

	/**
	 * Using the given parentID it returns the WorkstationUHFReader entities that are on use by the UHFConcentrator whose ID is parentID
	 */
	@Override
	public List<WorkstationUHFReader> getWorkstationsInUseByUHFConcentrator(long parentID) throws ServerArchipelException {
		return pdUHFConcentrator.getWorkstationsInUseByUHFConcentrator(parentID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void storeWashCycleNumber(long batchID, String washCycleNumber) throws ServerArchipelException {
		pdCleanroomBatch.storeWashCycleNumber(batchID,washCycleNumber);
	}

	/**
	 * An id of 0 or less means no reader configuration is attended, so nothing is looked up or
	 * changed.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void updateStatusForAttendedUhfReaderConfiguration(long uhfReaderConfigurationId, int status) throws ServerArchipelException {
		//if there is no uhfReaderConfiguration then end
		if (uhfReaderConfigurationId <= 0){
			return;
		}
		//get the reader status
		UHFReaderStatus uhfReaderStatus = pdUhfReaderStatus.findUHFReaderStatus(uhfReaderConfigurationId);
		//pass the status to the service
		uhfService.updateStatusForUhfReaderConfiguration(uhfReaderStatus, uhfReaderConfigurationId, status);
	}

	@Override
	public List<Workstation> getScanStationsFeedingThisBuffer(long parentID) throws ServerArchipelException {
		return pdProductionProcessBuffer.getScanStationsFeedingThisBuffer(parentID);
	}

	@Override
	public List<UniqueItem> calculateUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters, CallbackObject progressBar) throws ServerArchipelException {
		return scanService.calculateUniqueItemsForReportMissingItems(parameters,progressBar);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public long cloneCleanroomBatchFromRejected(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch) throws ServerArchipelException {
		return scanService.cloneCleanroomBatchFromRejected(rejectedCleanroomBatch,clonedCleanroomBatch);
	}

	@Override
	public ArrayList<UniqueItem> getAllUniqueItemsForReceiveInStock(String IDCode) throws ServerArchipelException {
		return pdUniqueItem.getAllUniqueItemsForReceiveInStock(IDCode);
	}

	@Override
	public boolean existsOverallPrimaryOrSecondary(String IDCode) throws ServerArchipelException {
		return pdUniqueItem.existsOverallPrimaryOrSecondary(IDCode);
	}

	@Override
	public StockTransferHeader getStockTransferHeader(long stockTransferHeaderId) throws ServerArchipelException {
		return pdStockTransferHeader.getStockTransferHeader(stockTransferHeaderId);
	}

	@Override
	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode)
			throws ServerArchipelException {
		return scanService.getDistributionPointForPrimaryOrSecondaryID(idCode);
	}

	@Override
	public List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(
			long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscanPoolScanAndCount(multiScanBatchID);
	}

	/**
	 * Looks the item up through the scan procedures, passing false as the third argument.
	 */
	@Override
	public UniqueItem getUniqueItemByIDCode(long buID, String IDCode) throws ServerArchipelException {
		return getScanProcedures().getUniqueItemByIDCode(buID, IDCode, false);
	}

	/**
	 * The delivery date comes in as a long and is turned into a SQL date before the query runs.
	 */
	@Override
	public int getNumberOfNewBatches(long delDate, long depID) throws ServerArchipelException {
		Date dDelDate = ABSUtil.fromLongToDate(delDate);
		return pdBatchJobContent.getNumberOfNewBatches(dDelDate, depID);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public long processStockroomShippingScan(UniqueItem uniqueItem, Workstation workstation, long workOrderID) throws ServerArchipelException {
		return scanService.processStockroomShippingScan(uniqueItem, workstation, workOrderID);
	}

	/**
	 * Registers the outscan, picks the next delivery date from today for the work order's
	 * customer, generates the packing notes and clears this workstation's stockroom shipping
	 * scans. The scans are cleared only after the notes exist, so a failure partway keeps the
	 * scans for a retry.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public List<PackingNote> processWOForStockroomShipping(WorkOrder workOrder, long businessUnitID, long employeeID) throws ServerArchipelException {

		try {
			scanService.registerOutscanForStockroomShippingScan(workOrder.getID(), businessUnitID);

			Date deliveryDate = contractService.getNextDeliveryDateWithinTrans(new Date(System.currentTimeMillis()), workOrder.getCustomer().getID(), -1, 2, true, false, 0L, -2);

			// Generate packing notes
			ArrayList<PackingNote> packingNotes = deliveryService.generateDeliveryNotesFromWorkOrder(null,employeeID, deliveryDate,
					-1, workOrder);

			pdStockroomShippingScan.removeStockroomShippingScansForWS(getSession().getWorkstation().getID());

			// The generated notes are copied into a new list, so later changes by the caller do
			// not touch the list the delivery service returned.
			return packingNotes.stream().collect(Collectors.toList());

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return Collections.emptyList();
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void marryChipCodeToUniqueItem(UniqueItem uniqueItem, String newChipCode)
			throws ServerArchipelException {
		scanService.marryChipCodeToUniqueItem(uniqueItem, newChipCode);
	}

	/**
	 * The expected quantity is the number of unique items found for outscan on this work order. An
	 * order with no such items gives 0.
	 */
	@Override
	public int getStockroomShippingQtyExpectedForWO(long workOrderID) throws ServerArchipelException {
		return pdUniqueItem.getAllUniqueItemsForOutscanStockroomShipping(workOrderID).size();
	}

	@Override
	public List<WorkOrderLine> getAllWorkOrderLineForIssueSDO(SelectionCriteria sc) throws ServerArchipelException {
		return scanService.getAllWorkOrderLineForIssueSDO(sc);
	}

	@AbsTransactional(throwToCaller=ScanException.class)
	@Override
	public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode, long customerID, long billToCustomerID,
			long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales,
			int workOrderOrigin, boolean issueForBackOrder) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemFromUniqueStock(IDCode,customerID,billToCustomerID,
				masterAccountID,commonCustomerID,otherCustomerID,checkRag,isSales,workOrderOrigin, issueForBackOrder);
	}

	@Override
	public List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long multiReadBatchId)
			throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getMultiReadExchangeCartCleanReturnCollection(multiReadBatchId);
	}

	@Override
	public List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeCartSoilInscansCollection(long multiReadBatchId)
			throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getMultiReadExchangeSoilWeighingCollection(multiReadBatchId);
	}

	@Override
	public int getQuantityPreparedNotIssued(boolean forWOL, long id) throws ServerArchipelException {
		return pdWorkOrderLinePreparation.getQuantityPreparedNotIssued(forWOL, id);
	}

	/**
	 * The customer row holds two repair switches. The second value applies to COG items and the
	 * first to all others, and any nonzero value allows the repair. For example, values (0, 1)
	 * allow repairs only on COG items. When no customer data is found, repair is refused.
	 */
	@Override
	public boolean isAllowedToRepair(long uniqueItemID, long custId) throws ServerArchipelException {
		boolean isCOG = pdUniqueItem.isUniqueItemCOG(uniqueItemID);
		DTONumber2 customerChargeRepairs = pdCustomer.getChargeRepairsAndRepairsCOG(custId);

		boolean allowToRepair = false;
		if(customerChargeRepairs != null) {
			allowToRepair = isCOG ? customerChargeRepairs.getNumber2() != 0 : customerChargeRepairs.getNumber() != 0;
		}
		return allowToRepair;
	}


    /* 
     *  Use this variant of receiveItemIntoStock(...) when more Id codes need to be moved at the same time
     */
    public ArrayList<MultiReadDirectIssuePoolBatchContents> receiveItemIntoStockMultiRead(
            boolean forUnique, boolean isGenerate, List<String> primaryIDList,
            long uniqueItemID, long stockRoomID, long productID,
            long sizeDefinitionID, long qualityGradeID, int ageInWeeks,
            int noOfWashes, long reasonCodeID, boolean customerOwned,
            long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities,
            boolean isTemporaryID,
            Modification modification1, Modification modification2,
            Modification modification3, LabelLayout labelLayout,
            long stockTransferHeaderID, boolean isUpdatingTransferStock, String lotNumber,
            long stockTransferLineID,
            boolean undoPickAndReturnToStock,
            boolean isOverAllUniqueID, boolean validate) throws ServerArchipelException
    {
        // when only validating, the movements are made and then rolled back at the end
        
        QualityGrade quality = new QualityGrade(qualityGradeID);
        // The quality grade must be fully loaded before it is passed on, because the transaction
        // type is derived from it.
        pdQualityGrade.loadInfo(quality);
        // The transaction type is resolved once for the whole list, so every ID code in one call
        // is received with the same type.
        long transType = stockRoomService.findTransactionType(undoPickAndReturnToStock, quality);
        ArrayList<MultiReadDirectIssuePoolBatchContents> result = new ArrayList<>();
        for (String primaryID : primaryIDList)
        {
            // The result entry is added before the try block, so every input ID code gets exactly
            // one entry, including codes that later fail. Duplicate codes in the input produce
            // duplicate entries. An empty list returns an empty result.
            MultiReadDirectIssuePoolBatchContents cont = new MultiReadDirectIssuePoolBatchContents();
            cont.setIDCode(primaryID);
            // Starts as valid. The checks below only switch it to false, so an entry stays valid
            // unless a check fails.
            cont.setValidatedOK(true);
            result.add(cont);

            try
            {
                // A positive line ID selects the transfer-stock acceptance checks. A zero or
                // negative ID only checks global uniqueness, and only when isOverAllUniqueID is
                // set.
                if (stockTransferLineID > 0) // checks from accepting Transfer Stock UI
                {
                    if (isOverAllUniqueID)
                    {
                        scanService.validateIDCodeForTransferStock(stockTransferHeaderID, primaryID, cont);
                    } else
                    {
                        StockTransferHeader sth = getStockTransferHeader(stockTransferHeaderID);
                        // If the transfer targets the current business unit, the shared transfer
                        // validation applies. Otherwise the item is checked against the source
                        // business unit.
                        if (sth.getTargetBusinessUnit().getID() == getSession().getCurrentBusinessUnit().getID())
                        {
                            scanService.validateIDCodeForTransferStock(stockTransferHeaderID, primaryID, cont);
                        } else
                        {
                            BusinessUnit sourceBU = sth.getSourceBusinessUnit();

                            if (uniqueItemExists(primaryID, sourceBU.getID(), false))
                            {
                                UniqueItem ui = getUniqueItemByIDCode(sourceBU.getID(), primaryID);
                                Status status = genericLoad(ui.getStatus().getID(), Status.class);
                                // These three checks are independent. When several fail, the later
                                // message overwrites the earlier one, so only the last failing
                                // reason is reported.
                                if (!"35".equals(status.getCode())) // only items already sent should be accepted
                                {
                                    cont.setValidatedOK(false);
                                    cont.setErrorMessage("msgUniqueItemNotAccepted");
                                }
                                if (isCreatedStockTransferUniqueItem(stockTransferHeaderID, primaryID, true))
                                {
                                    cont.setValidatedOK(false);
                                    cont.setErrorMessage("msgUniqueItemNotAccepted");
                                }
                                // This rejects the item if the same ID code already exists in the
                                // receiving business unit.
                                if (uniqueItemExists(primaryID, getSession().getCurrentBusinessUnit().getID(), false))
                                {
                                    cont.setValidatedOK(false);
                                    cont.setErrorMessage("msgUniqueItemsNotAcceptedBU1");
                                }
                            } else
                            {
                                // This branch is reached when the ID code is not found in the
                                // source business unit.
                                cont.setValidatedOK(false);
                                cont.setErrorMessage("msgIDCodeAlreadyExists");
                            }
                        }
                    }
                } else
                {
                    if (isOverAllUniqueID)
                        if (existsUniqueItem(-1l, primaryID, false))
                        {
                            cont.setValidatedOK(false);
                            cont.setErrorMessage("msgIDCodeAlreadyExists");
                        }
                }

                // Only entries that passed every check are received. Failed entries keep their
                // error message and cause no movement.
                if (cont.isValidatedOK()) // will make movements
                {
                    // The second-to-last positional argument is !validate, so a validation-only
                    // call passes false here. Many arguments are fixed constants, so keep their
                    // order in step with the callee's signature.
                    stockRoomService.receiveItemIntoStock(forUnique, isGenerate, primaryID,
                            uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID,
                            ageInWeeks, noOfWashes, reasonCodeID, customerOwned,
                            customerRelatedID, stockRoomLocations, quantities, isTemporaryID,
                            modification1, modification2, modification3, labelLayout,
                            stockTransferHeaderID, isUpdatingTransferStock, null, true, 0l, 0l, 0d, transType, 0l,
                            false, lotNumber, stockTransferLineID, null, null, !validate, null);
                    // This reasserts success after the receive call returned without throwing.
                    cont.setValidatedOK(true);
                }
            } catch (Exception e)
            {
                // Any exception affects only the current ID code. It is marked failed with a
                // generic message and only logged, and the loop goes on with the next code.
                cont.setValidatedOK(false);
                cont.setErrorMessage("msgCannot_receive_item_s_");
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
        if (validate)
        {
            // In validation mode, the rollback undoes the movements for every ID code in this
            // call, including those made by earlier successful entries. The caller only gets the
            // per-code results.
            Transaction.rollback(); // cancel all changes
        }
        return result;
    }    

     /**
     * Handles Quick Scan logic in Deposit process
     *
     * @throws ScanException
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public UniqueORPack getUniqueORPackForDepositQuickScan(String idCode) throws ServerArchipelException, ScanException
    {
      ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
      return shipmentProcedures.getUniqueORPackForDepositQuickScan(idCode); 
    }

    public boolean existsOutscanRecordForCurrentBatch(long cleanroomBatchID,long uniqueItemID)throws ServerArchipelException
    {
        return pdCleanroombatchContent.existsOutscanRecordForCurrentBatch(cleanroomBatchID,uniqueItemID);
    }

    public int getIDCodeConfigurationTypeForProduct(String IDCode, long businessUnitID) throws ServerArchipelException
    {
        UniqueIdConfiguration uniqueIdConfiguration = pdUniqueIdConfiguration.
                getMatchedConfigurationForIDCode(businessUnitID, 1, IDCode);
        
        // Returns -1 when no configuration matches the ID code for the business unit.
        return uniqueIdConfiguration != null?uniqueIdConfiguration.getType():-1;
    }

    public boolean existsDeliveryScanForChildCustomerPackingNotes(long customerPackingNoteID, int scanLevel) throws ServerArchipelException
    {
        return pdDeliveryScan.existsDeliveryScanForChildCustomerPackingNotes(customerPackingNoteID, scanLevel);
    }

    public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String IDCode) throws ServerArchipelException
    {
        return pdDeliveryScan.existsDeliveryScanForPackingNoteAndUniqueItem(packingNoteID, IDCode);
    }

    public ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException
    {
        return pdUniqueItem.getUniqueItemsPerFabricCharge(fabricChargeID);
    }

    public ArrayList<RaggedItem> getRaggedItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException
    {
        return pdRaggedItem.getRaggedItemsPerFabricCharge(fabricChargeID);
    }

    public long[] checkFabricChargesForIssue(long productID, long stockroomID) throws ServerArchipelException
    {
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        return scanProcedures.checkFabricChargesForIssue(productID, stockroomID);
    }

    /**
     * This method commits on completion, so the flag changes persist even if the caller's work
     * later fails.
     */
    @AbsTransactional(doCommit = true)
    public void putOrRemoveFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID, String freeText, boolean putFlag)
        throws ServerArchipelException
    {
        scanService.putOrRemoveFlagForUniqueItemsPerFabricCharge(uniqueItems, flagID, freeText, putFlag);
    } 

     public boolean hasAutoFlagForRepairWEB(long unqiueID) throws ServerArchipelException
     {
         return pdAutomaticFlag.hasAutoFlagForRepairWEB(unqiueID);
     }

     public boolean existsAutoFlagForRepairWEB() throws ServerArchipelException
     {
         return pdAutomaticFlag.existsAutoFlagForRepairWEB();
     }

     /**
      * This method commits on completion.
      */
     @AbsTransactional(doCommit = true)
     public void storeAutoFlagForRepairWEB(long uniqueID, String remark) throws ServerArchipelException
     {
         pdAutomaticFlag.storeAutoFlagForRepairWEB(uniqueID, remark);
     }

    public ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int tableType, SelectionCriteria sc) throws ServerArchipelException
    {
        return pdDeliveryScan.getAllNotProcessedDeliveryScans(tableType, sc);
    }

    public ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int tabNumber, SelectionCriteria sc) throws ServerArchipelException
    {
        return pdDeliveryScan.getAllNotProcessedProducts(tabNumber, sc);
    }

    @AbsTransactional(doCommit = true)
    public void processAssignFlag(Flag flag, String freeText,
        List<UniqueItem> uniqueItemsToBeFlagged, CleanroomBatch cleanroomBatch) throws ServerArchipelException
    {
        scanService.processAssignFlag(flag, freeText,
                    uniqueItemsToBeFlagged, cleanroomBatch);
    }   

    /**
     * This method commits on completion, so the deletion is not tied to any caller transaction.
     */
    @AbsTransactional(doCommit = true)
    public void deleteDuplicateNotProcessedDeliveryScans(long businessUnitId) throws ServerArchipelException
    {
        pdDeliveryScan.deleteDuplicateNotProcessedDeliveryScans(businessUnitId);
    }

    /**
     * This method commits its own changes. clearUniqueItemModifications relies on that to persist
     * each item separately.
     */
    @AbsTransactional(doCommit = true)
    public void updateUniqueItemModifications(UniqueItem ui) throws ServerArchipelException
    {
        pdUniqueItem.storeAllModifications(ui);
    }

    /**
     * SUPPORTS joins a caller transaction if there is one, but does not start one itself. The
     * per-item commits come from the called method.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void clearUniqueItemModifications(List<UniqueItem> uiList) throws ServerArchipelException
    {
        for (UniqueItem ui : uiList)
        {
            // Clears all modifications of the item in memory before the store call writes that
            // state.
            ui.setAllUniqueItemModifications(null);
            // This is called through self(this) rather than directly, so the call passes through
            // the proxy and the committing annotation on updateUniqueItemModifications applies. A
            // direct call would bypass it. If an item fails, the items already processed stay
            // committed.
            self(this).updateUniqueItemModifications(ui);
            // all changes must be committed immediately
        }
    }

    public ProductListPerCustomer getProductListPerCustomer(long dateL, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,int billingMethod,
        boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate,boolean checkFutureActive, boolean loadDeliveryDays) throws ServerArchipelException
    {
        
        // The date arrives as a long and is converted to a Date before the lookup. All flags are
        // passed through unchanged.
        return pdProductListPerCustomer.getProductListPerCustomer(
            ABSUtil.fromLongToDate(dateL), customerID, productID, sizeDefinitionID, 
            finishingMethodID,billingMethod, bLoadInfo, useSizeStar, exactMatchOnStartDate, checkFutureActive, loadDeliveryDays);
        
    }

    /**
     * A ScanException from the return-to-stock process is passed to the caller unchanged.
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public DTOUniqueItemReturnToStock getUniqueItemForReturnToStockInBatch(long stockroomID,String idCodeStr,
            boolean returnToStock) throws ServerArchipelException, ScanException {
       return Main.getBean(ReturnToStockOrRagProcess.class).
               getUniqueItemForReturnToStockInBatch(stockroomID,idCodeStr, returnToStock);
    }

    @AbsTransactional(throwToCaller = ScanException.class)
    public void validateUIForReturnToStockOrRag(UniqueItem uniqueitem,int action, boolean returnToStock) throws ServerArchipelException, ScanException {
      Main.getBean(ReturnToStockOrRagProcess.class).
              validateUIForReturnToStockOrRag(uniqueitem,action, returnToStock);
    }

    public int getNoScannedBundles(long multiScanBatchID) throws ServerArchipelException
    {
        return pdMultiReadScanBatchContents.getNoScannedBundles(multiScanBatchID);
    }

    public DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String IDCode) throws ServerArchipelException
    {
        return pdDeliveryScan.getDeliveryScanForUniqueItem(IDCode);
    }

    public ProductListPerDistributionPoint getPLPD(long distributionPointID, long productID, long sizeDefinitionID, long fmID) throws ServerArchipelException
    {
        return pdProductListPerDistributionPoint.getPLPD(distributionPointID, productID, sizeDefinitionID, fmID);
    }

    /**
     * This method commits on completion, so a label that has been issued stays recorded even if
     * the caller's later steps fail.
     */
    @AbsTransactional(doCommit = true)
    public String getNewStackLabel() throws ServerArchipelException
    {
        return Main.getBean(StackCheckProcesses.class).getNewStackLabel();
    }

    public RouteReturnsPO getAndValidateUniqueItemForRouteReturnsScan(String idCode, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).getAndValidateUniqueItemForScan(idCode, routeControlId);
    }

    public RouteReturnsPO getAndValidateSmartBarcodeForRouteReturnsScan(String idCode, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).getAndValidateSmartBarcodeForScan(idCode, routeControlId);
    }

    /**
     * This and the following route-return methods commit on completion, so each scan step persists
     * on its own.
     */
    @AbsTransactional(doCommit = true)
    public RouteReturnsPO processUniqueItemForRouteReturnsScan(RouteReturnsPO routeReturnsPO, long routeControlId, boolean updateRouteControl) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).processUniqueItemForScan(routeReturnsPO, routeControlId, updateRouteControl);
    }

    @AbsTransactional(doCommit = true)
    public RouteReturnsPO validateAndBuildUIFromSmartBarcode(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).validateAndBuildUI(routeReturnsPO, routeControlId);
    }

    @AbsTransactional(doCommit = true)
    public RouteReturnsPO selectWearerInventoryProductAndBuildUIFromSmartBarcode(String idCode, RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException
    {
        // The idCode parameter is not passed on. Only the PO and the route control ID reach the
        // process.
        return Main.getBean(RouteReturnsProcedures.class).selectWearerInventoryProduct(routeReturnsPO, routeControlId);
    }

    @AbsTransactional(doCommit = true)
    public RouteReturnsPO selectWearerInventorySizeAndBuildUIFromSmartBarcode(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).selectWearerInventorySizeAndProcessSmartBarcode(routeReturnsPO, routeControlId);
    }

    /**
     * SUPPORTS: the tag registration and the contents read run in the caller's transaction when
     * there is one.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public MultiReadStackCheckStackGroupedContents doValidateScanStackCheck(MultiReadDTO multiReadDTO, boolean refreshUponRemovedItems) throws ServerArchipelException
    {
        // The scanned tags must be registered before the batch contents are read, or the grouped
        // contents would not include this scan. The error code is kept and attached to the
        // returned contents.
        int packingNoteErrorCode = registerScannedTagsForMultiRead(5, 3, multiReadDTO);
        MultiReadStackCheckStackGroupedContents multiReadStackCheckStackGroupedContents =
                                                   self(this).getBatchContentsForStackCheck(multiReadDTO.getBatch().getID(), multiReadDTO.getBatch().getSubatch(), !refreshUponRemovedItems);
        multiReadStackCheckStackGroupedContents.setPackingNoteErrorCode(packingNoteErrorCode);
        return multiReadStackCheckStackGroupedContents;
    }

    public ArrayList<DeliveryLoad> getDeliveryLoadCodesInProgress(long deliveryDate) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLoadCodesInProgress(deliveryDate);
    }

    public ArrayList<String> getDeliveryLoadSequenceNumberInProgress(long deliveryDate, String deliveryLotCode) throws ServerArchipelException
      {
          return pdDeliveryLoad.getDeliveryLoadSequenceNumberInProgress(deliveryDate, deliveryLotCode);
      }

    public boolean existsOpenLot(long deliverydate, long deliverypointID, long wearerInventoryID) throws ServerArchipelException
    {
        return pdDeliveryLoad.existsOpenLot(deliverydate, deliverypointID, wearerInventoryID);
    }

    public WearerTempAssignment getWearerTempAssignment(long uniqueItemID) throws ServerArchipelException
    {
        return pdWearerTempAssignment.getWearerTempAssignment(uniqueItemID);
    }

    public WearerTempAssignment getWearerTempAssignmentDetailsForLastUser(long uniqueItemID) throws ServerArchipelException
    {
        return pdWearerTempAssignment.getWearerTempAssignmentDetailsForLastUser(uniqueItemID);
    }

    /**
     * This method commits the return status immediately.
     */
    @AbsTransactional(doCommit = true)
    public void updateRouteControlReturnStatus(long routeControlID, int returnStatus) throws ServerArchipelException
    {
        pdRouteControl.updateRouteControlReturnStatus(routeControlID, returnStatus);
    }

    public ArrayList<UniqueItem> getPoolGarmentsPerWearer(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdUniqueItem.dynamicGetCollectionUniquePool(sc);
    }

    public List<DeliveryLoadDetail> getDeliveryLots(String idCode, long deliveryDate, String lotNr, String sequenceNr) throws ServerArchipelException
    {
        return pdDeliveryLoadDetail.getDeliveryLots(idCode, deliveryDate, lotNr, sequenceNr);
    }

    /**
     * This method commits immediately, so a closed lot stays closed regardless of what the caller
     * does afterwards.
     */
    @AbsTransactional(doCommit = true)
    public void closeLot(long deliveryLoadID) throws ServerArchipelException
    {
        pdDeliveryLoad.closeLot(deliveryLoadID);
    }

    public ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long deliveryLoadID) throws ServerArchipelException
    {
        return pdDeliveryScan.getDeliveryScansForUniqueItemDeliveryLoad(deliveryLoadID);
    }

    public DeliveryLoadDetail getDeliveryLoadDetailForConfirmSortPosition(long deliveryLoadID, long uniqueItemID) throws ServerArchipelException
    {
        return pdDeliveryLoadDetail.getDeliveryLoadDetailForConfirmSortPosition(deliveryLoadID, uniqueItemID);
    }

    /**
     * This method has no committing annotation, so its effect depends on the class-level
     * transaction settings.
     */
    public void callInitializeDeliveryLoad(long deliveryLoadID) throws ServerArchipelException
    {
        pdDeliveryLoad.callInitializeDeliveryLoad(deliveryLoadID);
    }

    public List<DeliveryLoad> getDeliveryLotList(DTODeliveryLotMonitor dtoDeliveryLotMonitor) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLotList(dtoDeliveryLotMonitor);
    }

    public ArrayList<Customer> getDeliveryLoadCustomers(long deliverydate) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLoadCustomers(deliverydate);
    }

    public ArrayList<DeliveryPoint> getDeliveryPointsForCustomer(long deliverydate, long customerID) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryPointsForCustomer(deliverydate, customerID);
    }

    public ArrayList<DeliveryLoad> getDeliveryLoadCodes(long deliverydate, long customerID, long deliveryPointID) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLoadCodes(deliverydate, customerID, deliveryPointID);
    }

    public List<DeliveryLoadDetail> getDeliveryLoadDetails(long deliveryLoadID) throws ServerArchipelException
    {
        return pdDeliveryLoadDetail.getDeliveryLoadDetails(deliveryLoadID);
    }


	/**
	 * Commits on success; all writes in this method share one transaction.
	 */
	@AbsTransactional(doCommit = true)	
	public void updateStatusAndDecreaseWIForRouteReturnedToStock(UniqueItem ui) throws ServerArchipelException
	{
		// only non pool items that are still in a wearer inventory are processed
		if (ui != null && ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerInventory() != null)
		{
			// The wearer inventory check above does not guarantee an employment; the null checks
			// below guard the chain up to the customer.
			WearerEmployment wearerEmployment = ((UniqueItemNonPool)ui).getWearerEmployment();
			
			if (wearerEmployment != null && wearerEmployment.getWearer() != null && wearerEmployment.getWearer().getCustomer() != null)
			{
				// The customer is needed to look up the product list price valid on the current
				// date.
				long custID = wearerEmployment.getWearer().getCustomer().getID();
				Date currentDate = new Date(System.currentTimeMillis());
				
				// A missing finishing method is passed as -1 rather than null, so the lookup
				// always gets a number. Product and size definition are read without null checks
				// and must be set.
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(currentDate, custID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod() == null ? -1 : ui.getFinishingMethod().getID());
				// The wearer inventory and inventory credit are updated before the item status
				// changes, within the same committed transaction.
				getScanProcedures().createOrUpdateWearerInvAndInvCredit(ui, plpc, 2, currentDate);
			}
			// The status update runs even when no customer was found, so the item still leaves the
			// wearer flow without an inventory or credit adjustment.
			pdUniqueItem.updateStatusForRouteReturnedToStock(ui.getID());
		}
	}

	/**
	 * Method that fetches the delivery load details for temp garment assignment.
	 * @param pDeliveryLoadID - the id of the delivery load.
	 * @return DeliveryLoad - the object returned.
	 * @throws ServerArchipelException - exception thrown from the server.
	 */	
	public DeliveryLoad getDeliveryLoadForWearerTempAssignment(long pDeliveryLoadID) throws ServerArchipelException
	{
		return pdDeliveryLoad.getDeliveryLoadDetailsForTempGarmentAssignment(pDeliveryLoadID);
	}

   public Customer getLastScannedCustomer(long pBusinessUnitID, String pScanStation) throws ServerArchipelException
   {
      return pdScan.getLastScannedCustomer(pBusinessUnitID, pScanStation);
   }

	/**
	 * Method that is used to fetch the customer details for delivery load.
	 * @param pDeliveryLoadID - the id of the delivery load.
	 * @return DeliveryLoad - the return object.
	 * @throws ServerArchipelException - exception thrown from the server.
	 */
	public DeliveryLoad getDeliveryLoadCustomerDetails(long pDeliveryLoadID) throws ServerArchipelException
	{
		return pdDeliveryLoad.getDeliveryLoadCustomerDetails(pDeliveryLoadID);
	}

	/**
	 * Method to check if the quantity of a unique item is fully delivered.
	 * @param pDeliveryLoadID - the id of the delivery load header.
	 * @param pUniqueItemID - the id of the unique item.
	 * @return boolean - true if quantity is fully delivered
	 */		
	public boolean isAllQuantityDelivered(long pDeliveryLoadID, long pUniqueItemID) throws ServerArchipelException
	{
		return pdDeliveryLoad.isAllQuantityDelivered(pDeliveryLoadID, pUniqueItemID); 
	}

	/**
	 * Method that makes the assignment of the garment item to the temporary
	 * assign pool
	 * 
	 * @param pScanInfo
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public int processUniqueItemForTemporaryAssign(UniqueItemScanInfo pScanInfo,
			WearerEmployment pWearerEmployment, DeliveryLoad pDeliveryLoad)
			throws ServerArchipelException
	{
		// The bean is fetched at call time from Main rather than injected, so each call uses
		// whatever instance the container hands out.
		return Main.getBean(TemporaryAssignPoolProcess.class).processTemporaryAssignPoolGarments(pScanInfo, pWearerEmployment, pDeliveryLoad);
	}

	/**
	 * Method that retrieves what was returned to stock using a route return process.
	 * @param pRouteControlID - the id of the route control
	 * @param pLanguageID - the id of the language
	 * @param pShowRouteCodeColumn - whether the route code column is shown
	 * @return List - the list of unique items returned to stock
	 * @throws ServerArchipelException - the exception thrown by the database
	 */	
	public List<DTOItemDetailsRouteReturns> getItemsReturned(long pRouteControlID, long pLanguageID, boolean pShowRouteCodeColumn) throws ServerArchipelException
	{
		return pdRouteTransaction.getItemsReturned(pRouteControlID, pLanguageID, pShowRouteCodeColumn);
	}

	/**
	 * Commits the stack check result; the returned int comes straight from the scan service.
	 */
	@AbsTransactional(doCommit = true)
	public int doStackCheckAfterPackingNoteError(long multiReadScanBatchID, int stackSize, long packingNoteID) throws ServerArchipelException
	{
		return scanService.doStackCheckAfterPackingNoteError(multiReadScanBatchID, stackSize, packingNoteID);
	}

	public boolean existsDummyForPoolWearer(long uniqueItemID)throws ServerArchipelException
	{
		return pdUniqueItem.existsDummyForPoolWearer(uniqueItemID);
	}

	/**
	 * This method determines whether the whole quantities have been delivered for the 
	 * unique items relative to the delivery load header.
	 * @param pDeliveryLoadHeaderID id of the delivery load header
	 * @return boolean true if all quantities have been delivered
	 * @throws ServerArchipelException exception thrown by the application
	 */
	public boolean isDeliveryLoadComplete(long pDeliveryLoadHeaderID) throws ServerArchipelException
	{
		return pdDeliveryLoad.isDeliveryLoadCompleted(pDeliveryLoadHeaderID);
	}

	/**
	 * Retrieve the route transaction for a delivery load detail entry.
	 *
	 * @param pDeliveryLoadDetailID the delivery load detail id
	 *
	 * @return the route transaction id
	 *
	 * @throws ServerArchipelException thrown if an error has occurred
	 */
	public long getRouteIDForDeliveryLoadDetail(long pDeliveryLoadDetailID)
		throws ServerArchipelException
	{
		return pdDeliveryLoadDetail.getRouteIDForDeliveryLoadDetail(pDeliveryLoadDetailID);
	}

	/**
	 * Method that retrieves the Delivery Point of a wearer employment.
	 * @param pWearerEmploymentID - the id of the wearer employment
	 * @return DeliveryPoint - the delivery point of the wearer employment
	 */
	public DeliveryPoint getDeliveryPointForWearerEmployment(long pWearerEmploymentID) throws ServerArchipelException
	{
		return pdDeliveryPoint.getDeliveryPointForWearerEmployment(pWearerEmploymentID);
	}

	/**
	 * Method that rags the unique item of the given return to stock DTO
	 * with the given rag reason.
	 * 
	 * @param pUniqueItemDTO
	 * @param pRagReason
	 * 
	 */	
	@AbsTransactional(doCommit = true)
	public void ragUniqueItem(DTOUniqueItemReturnToStock pUniqueItemDTO, RagReason pRagReason) throws ServerArchipelException
	{
		UniqueItem lUniqueItem = pUniqueItemDTO.getUniqueItem();
		// Emblems are cleared on the item before ragging, so the rag step below receives it with
		// no emblems set.
		lUniqueItem.setAllEmblems(null);
		
		// Residual value is passed twice, as both the residual and the rag residual value, so the
		// two always match. Mark on stock is the inverse of customer ownership: a customer owned
		// item is never marked on stock. The last argument depends on the current status: code
		// "20" gives 3, any other code gives 4. getStatus() must not be null here or the call
		// throws a NullPointerException.
		ragUniqueItem(lUniqueItem, 									// unique item
				lUniqueItem.getSizeDefinition(), 					// size
				pUniqueItemDTO.getResidualValuePercentage(),		// resid. value	
				pUniqueItemDTO.getResidualValuePercentage(),		// rag resid. value	
				-1, 												// stock number
				pRagReason,											// rag reason
				lUniqueItem.getUniqueItemFixedInfo().getQualityGrade(), // quality grade		
				null,												// forecast type	
				!lUniqueItem.isCustomerOwned(), 					// mark on stock
				pUniqueItemDTO.getResidualPlpc(),
				2,
				-1L,
				lUniqueItem.getStatus().getCode().equals("20") ? 3 : 4);
	}

	/**
	 * Method that processes route return complete and is called when a user has returned all
	 * laundry for route customer encode or closes the scan unique item screen
	 * @param pRouteControlID - the id of the route control completed
	 */
	@AbsTransactional(doCommit = true)
	public void processRouteComplete(long pRouteControlID) throws ServerArchipelException
	{
		// Like the temporary assign call, the procedures bean is looked up at call time and runs
		// inside this committed transaction.
		Main.getBean(RouteReturnsProcedures.class).
			processRouteComplete(pRouteControlID);
		
	}

	/**
	 * Moves the items, grouped by the wearer inventory they are on, as the move with its options
	 * moves them: onto the line of the employment with the same product, size and finishing method
	 * (a new line when there is none), the maxima of both lines going with the items. A temporary
	 * move keeps the item's first wearer employment and inventory and the day it was moved, from
	 * which the scheduled job (module TEMPMOVEGARMENT) moves it back.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void moveUniqueItems(ArrayList<String> primaryIDs, long wearerEmploymentID, boolean temporary)
			throws ServerArchipelException {
		java.util.LinkedHashMap<Long, ArrayList<Long>> itemsPerInventory = new java.util.LinkedHashMap<Long, ArrayList<Long>>();
		for (String primaryID : primaryIDs) {
			long id = pdUniqueItem.getUniqueItemID(primaryID);
			if (id <= 0 || !pdUniqueItem.uniqueItemNonPoolExists(id))
				throw new ServerArchipelException("No garment of a wearer has the ID code " + primaryID);
			UniqueItemNonPool uinp = new UniqueItemNonPool(id);
			pdUniqueItemNonPool.loadInfo(uinp);
			itemsPerInventory.computeIfAbsent(uinp.getWearerInventory().getID(), k -> new ArrayList<Long>()).add(id);
		}
		obvatia.bl.garment.WearerEmployment destWE = pdWearerEmployment.getWearerEmploymentForMovingUniqueItems(wearerEmploymentID);
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		for (java.util.Map.Entry<Long, ArrayList<Long>> e : itemsPerInventory.entrySet()) {
			obvatia.bl.garment.WearerInventory source = new obvatia.bl.garment.WearerInventory(e.getKey());
			pdWearerInventory.loadInfo(source);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("wearerEmployment", 1, wearerEmploymentID, 9);
			sc.addCondition("product", 1, source.getProduct().getID(), 9);
			sc.addCondition("sizeDefinition", 1, source.getSizeDefinition().getID(), 9);
			sc.addCondition("finishingMethod", 1, source.getFinishingMethod().getID(), 9);
			ArrayList dest = pdWearerInventory.getCollection(sc);
			long destWIID = dest == null || dest.isEmpty() ? -1 : ((PersistentObject) dest.get(0)).getID();
			scanService.moveUniqueItems(null, e.getValue(), source.getID(), destWE.getWearer().getCustomer().getID(), wearerEmploymentID,
					source.getFinishingMethod().getID(), destWIID, true, true, false, false, -1, -1, null);
			if (!temporary)
				continue;
			for (Long id : e.getValue()) {
				UniqueItemNonPool uinp = new UniqueItemNonPool(id);
				pdUniqueItemNonPool.loadInfo(uinp);
				if (uinp.getOriginalWearerEmployment() == null) {
					uinp.setOriginalWearerEmployment(source.getWearerEmployment());
					uinp.setOriginalWearerInventory(source);
				}
				uinp.setMovedDate(today);
				pdUniqueItemNonPool.store(uinp);
			}
		}
	}

	/**
	 * Assigns the pool garments for a while to the wearer of the delivery lot's line, each as the
	 * temporary assign scan assigns one (processUniqueItemForTemporaryAssign).
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void assignPoolGarmentsTemporarily(long deliveryLoadDetailID, ArrayList<String> primaryIDs)
			throws ServerArchipelException {
		DeliveryLoadDetail dld = new DeliveryLoadDetail(deliveryLoadDetailID);
		pdDeliveryLoadDetail.loadInfo(dld);
		pdWearerInventory.loadInfo(dld.getWearerInventory());
		long deliveryLoadID = obvatia.dal.SqlHelper.queryLong(-1, "select DELIVERYLOAD_ID from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ?",
				deliveryLoadDetailID);
		for (String primaryID : primaryIDs) {
			long id = pdUniqueItem.getUniqueItemID(primaryID);
			if (id <= 0 || !pdUniqueItem.isPoolItem(id))
				throw new ServerArchipelException("No pool garment has the ID code " + primaryID);
			UniqueItemScanInfo uisi = new UniqueItemScanInfo();
			uisi.setId(id);
			uisi.setPoolItem(true);
			Main.getBean(TemporaryAssignPoolProcess.class).processTemporaryAssignPoolGarments(uisi,
					new obvatia.bl.garment.WearerEmployment(dld.getWearerInventory().getWearerEmployment().getID()),
					deliveryLoadID > 0 ? new DeliveryLoad(deliveryLoadID) : null);
		}
	}

	/**
	 * The rag reasons (active ones only, if asked) to choose from for a customer's garment: those given to the dialog
	 * (all without a dialog code) that are of no customer or the customer's own or ragReasonCustomerID's own (as the
	 * rag reasons' customerRagReason selection); by code. No table links rag reasons to a product, size or finishing
	 * method.
	 */
	@Override
	public ArrayList getAllRagReasonsForEasyCare(boolean onlyActive, long customerID, long productID, long sizeID,
			long finishingMethodID, String dialogCode, long ragReasonCustomerID) throws ServerArchipelException {
		String ofCustomer = "R.RAGREASON_ID in (select CR.RAGREASON_ID from CUSTOMERRAGREASON CR where CR.CUSTOMER_ID = ?)";
		StringBuilder sql = new StringBuilder("select R.RAGREASON_ID from RAGREASON R where (R.RAGREASON_ID not in (select RAGREASON_ID from "
				+ "CUSTOMERRAGREASON) or " + ofCustomer + " or " + ofCustomer + ")");
		ArrayList<Object> values = new ArrayList<Object>(java.util.Arrays.asList(customerID, ragReasonCustomerID));
		if (onlyActive)
			sql.append(" and nvl(R.ACTIVE, 'Y') = 'Y'");
		if (dialogCode != null) {
			sql.append(" and R.RAGREASON_ID in (select RD.RAGREASON_ID from RAGREASONDIALOGS RD join DIALOGS D on D.DIALOG_ID = RD.DIALOG_ID where D.CODE = ?)");
			values.add(dialogCode);
		}
		ArrayList<RagReason> result = new ArrayList<RagReason>();
		for (Long id : obvatia.dal.SqlHelper.longs(sql.append(" order by R.CODE, R.RAGREASON_ID").toString(), values.toArray()))
			result.add(genericLoad(id, RagReason.class));
		return result;
	}

	@Override
	public ArrayList getDialogsForNewRagReason(long ragReasonID) throws ServerArchipelException {
		return pdRagReasonDialogs.getDialogsForNewRagReason(ragReasonID);
	}

	/**
	 * The completeness check of a customer (department, route) on a date: per product the customer's garments in (laundry
	 * stay 30), in repair (32), in rewash (31), late (36), in stock (10), elsewhere in the laundry (33 to 38), out (scanned
	 * out that day to the customer), bundled (39), and of those in the laundry the ones to be replaced, flagged by that day
	 * (to be withdrawn) and not on a product line of their distribution point. Each row holds the product and the counts
	 * in the order that CompletnessCheckProductsTableModel reads.
	 */
	@Override
	public ArrayList getCollectionForCompletnessCheck(SelectionCriteria sc) throws ServerArchipelException {
		java.sql.Date date = (java.sql.Date) conditionValue(sc, "date");
		if (date == null)
			date = new java.sql.Date(System.currentTimeMillis());
		String day = "trunc(cast(? as date))";
		String laundry = "S.STAYNR between 30 and 39";
		StringBuilder sql = new StringBuilder("select UI.PRODUCT_ID, "
				+ "sum(case when S.STAYNR = 30 then 1 else 0 end), sum(case when S.STAYNR = 32 then 1 else 0 end), "
				+ "sum(case when S.STAYNR = 31 then 1 else 0 end), sum(case when S.STAYNR = 36 then 1 else 0 end), "
				+ "sum(case when S.STAYNR = 10 then 1 else 0 end), sum(case when S.STAYNR between 33 and 38 and S.STAYNR <> 36 then 1 else 0 end), "
				+ "sum(case when S.STAYNR between 20 and 29 and trunc(UI.LASTOUTSCANDATE) = " + day + " then 1 else 0 end), "
				+ "sum(case when S.STAYNR = 39 then 1 else 0 end), "
				+ "sum(case when " + laundry + " and UI.REPLACEMENTWORKORDER_ID is not null then 1 else 0 end), "
				+ "sum(case when " + laundry + " and exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "and UIF.STARTDATE <= " + day + ") then 1 else 0 end), "
				+ "sum(case when " + laundry + " and not exists (select 1 from PRODUCTLISTPERDISTRIBPOINT PL where PL.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID "
				+ "and PL.PRODUCT_ID = UI.PRODUCT_ID) then 1 else 0 end) "
				+ "from UNIQUEITEM UI join STAY S on S.STAY_ID = UI.STAY_ID where UI.RELATEDCUSTOMER_ID is not null");
		ArrayList<Object> values = new ArrayList<Object>(java.util.Collections.nCopies(2, date));
		long customerID = conditionID(sc, "customer");
		if (customerID > 0) {
			sql.append(" and UI.RELATEDCUSTOMER_ID = ?");
			values.add(customerID);
		}
		long departmentID = conditionID(sc, "department");
		if (departmentID > 0) {
			sql.append(" and UI.DISTRIBUTIONPOINT_ID in (select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?)");
			values.add(departmentID);
		}
		long routeID = conditionID(sc, "route");
		if (routeID > 0) {
			sql.append(" and UI.RELATEDCUSTOMER_ID in (select CUSTOMER_ID from ROUTESTOP where ROUTE_ID = ? and " + day + " between DATEACTIVE and DATEINACTIVE)");
			values.add(routeID);
			values.add(date);
		}
		ArrayList<ArrayList<Object>> result = new ArrayList<ArrayList<Object>>();
		for (Object[] row : obvatia.dal.SqlHelper.rows(sql.append(" group by UI.PRODUCT_ID order by UI.PRODUCT_ID").toString(), values.toArray())) {
			int[] counts = new int[11];
			for (int i = 0; i < counts.length; i++)
				counts[i] = ((Number) row[i + 1]).intValue();
			ArrayList<Object> line = new ArrayList<Object>();
			line.add(genericLoad(((Number) row[0]).longValue(), obvatia.bl.product.Product.class));
			line.add(counts);
			result.add(line);
		}
		return result;
	}

	/** the value of the first condition on the field, null without one */
	private static Object conditionValue(SelectionCriteria sc, String field) {
		SelectionCriteria.ConditionObject condition = sc == null ? null : sc.getConditionForField(field);
		return condition == null ? null : condition.value;
	}

	/** the ID of the first condition on the field, -1 without one */
	private static long conditionID(SelectionCriteria sc, String field) {
		Object value = conditionValue(sc, field);
		return value instanceof Number ? ((Number) value).longValue() : -1;
	}

	@Override
	public ArrayList<byte[]> getUniqueItemImages(long uniqueItemID) throws ServerArchipelException {
		return pdUniqueItemImage.getImages(uniqueItemID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int addUniqueItemImage(long uniqueItemID, byte[] image) throws ServerArchipelException {
		pdUniqueItemImage.addImage(uniqueItemID, image, getSession().getSysUserProfile().getID());
		return pdUniqueItemImage.getNumberOfImages(uniqueItemID);
	}

	@Override
	public ArrayList<obvatia.dto.stackcheck.DTOPackingNoteStackCheck> getPackingNotesForStackCheck(int selection, long customerID,
			String otherCustomerName, long productID, long sizeID) throws ServerArchipelException {
		return pdMultiReadScanBatch.getPackingNotesForStackCheck(selection, customerID, otherCustomerName, productID, sizeID);
	}
}
