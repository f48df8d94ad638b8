/*
 * Builds replacement and renewal work orders for wearers' garments. For each ReplacementRenewal
 * selection it finds the matching wearer employments and wearer inventories, picks the unique and
 * non-unique garments to replace, and may create, extend or reuse a destination wearer inventory,
 * linking phase-out and phase-in inventories when a product conversion applies. It then creates or
 * reuses one work order per employment, adds work order lines, and flags the replaced garments.
 * All public replaceSelections* overloads fill in defaults and end in the
 * replaceSelectionsOnTransProcess overload that takes webUserID, whose result list holds the first
 * error message and, when no line failed, the work orders. Settings read in initialize are shared
 * with createWorkOrder and createWorkOrderLine, as are the per-run fields wearerInvList,
 * appendToExistingWorkOrder and replacementWO. Progress goes both to an optional progress listener
 * and to a ProcessLogFile text file.
 */
package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDPLPCBudgetProtection;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.UniqueConstrainedException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dto.product.DTOProductConversion;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.HelperService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ExpectedDeliveryDateHelper;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.util.ABSFolders;
import obvatia.util.ExceptionHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.time.LocalDate;

/**
 * <p><b>Procedure for the replacement and renewal of garments.
 * </b>
 * </p>
 */
@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

    protected static final String NEWLINE = "\r\n";
	/**
	 * Message bundle ServerMessages_Res in the session locale, loaded in initialize. Every
	 * user-visible and log text in the class is looked up here, including ProcessLogFile's start
	 * and finish lines, so it must be loaded before any run or log file is created.
	 */
	private ResourceBundle res; 
	/**
	 * Captured once, when the bean instance is constructed, from AppServer.getCurrentSession().
	 * All later plant, locale, language and user lookups in this class go through this captured
	 * session.
	 */
	private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDEmblemTemplate pdEmblemTemplate;
    private IPDProductListPerCustomer pdPLPC;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDUniqueItem pdUniqueItem;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDQualityGrade pdQualityGrade;
    private IPDWearer pdWearer;
    private IPDDialogs pdDialogs;
    private IPDProduct pdProduct;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProductConversion pdProductConversion;
    private IPDProductConversionSize pdProductConversionSize;
    private IPDProductConversionLine pdProductConversionLine;
    private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDStockRoom pdStockRoom;
    private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDModification pdModification;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWorkOrderReferenceCustomer pdWorkOrderReferenceCustomer;
    private IPDProductSize pdProductSize;
    private IPDWEBUserCustomer pdWEBUserCustomer;
    private IPDDepartment pdDepartment;
    private IPDPLPCBudgetProtection pdPLPCBudgetProtection;
    private IPDReasonCode pdReasonCode;
	/**
	 * WEARERINVENTPRICE setting of the session plant. displayHeader prints the flat-rate price
	 * line only when this is true and the customer does not allow a wearer total price.
	 */
	boolean settingWearerInventPrice; 
    /**
     * Charset name derived from the EXPORTCHARSET setting in initialize. ProcessLogFile.start
     * passes it to Charset.forName when it opens the log file.
     */
    protected String charsetName = "";
    /**
     * Set by createWorkOrder: false when a new work order is built, true when an existing work
     * order is returned for reuse. createWorkOrderLine then looks for a matching line to extend,
     * and the main loop uses it to choose between the in-progress warning and the append warning.
     */
    boolean appendToExistingWorkOrder;
    /**
     * PHASEINOUTPLPC module flag. When it is true, each selection is first checked for a committed
     * product conversion that redirects it to a destination product, size and finishing method.
     */
    private boolean hasProductConvertModule;
    /**
     * Name of the log file of the latest run, taken from ProcessLogFile.fileName at the start of
     * replaceSelectionsOnTransProcess. It stays empty until the first run.
     */
    public String logFileName;
    /**
     * REPLACEMENTWORKORDER setting, 1 when the read fails. In createWorkOrder, 2 never reuses an
     * existing work order, 1 reuses any that is found, and 3 reuses one only if it is not printed.
     * A run for a wearer of another business unit overwrites it with that plant's value, and the
     * new value stays for later calls on this instance.
     */
    private int replacementWO = 1;
    /**
     * Dialog id last looked up by createWorkOrder from the dialog code. It keeps its previous
     * value when the lookup fails.
     */
    private long dialogID;
    
    
    /**
     * Destination wearer inventories created or reused in the current run, added through
     * addGenerateWearerInvByReplacement. Each run replaces it with a new empty list.
     */
    private ArrayList<WearerInventory> wearerInvList;
    /**
     * BATCHJOB module flag. Together with NODELIVERYREASONS it makes the run record a
     * WorkOrderLineReplacement for each flagged unique garment.
     */
    private boolean hasBatchJob;
    /**
     * NODELIVERYREASONS module flag. It selects the mode passed to undoOutscanSortBatch, and with
     * fromOutscanSortBatch or hasBatchJob it enables WorkOrderLineReplacement records.
     */
    private boolean hasModuleNODELIVERYREASONS;
	/**
	 * CENTRALSTOCK module flag. It drives stock room choice in createWorkOrder and the
	 * servicing-business-unit check after lines are added, and it turns off web auto-approval of
	 * work orders.
	 */
	boolean hasCentralStock = false;
	/**
	 * INTERNALCALC module flag. When it is set and the selection names unique items,
	 * createWorkOrder takes the business unit from the first unique item and keeps the run's unit
	 * as the internal processing unit.
	 */
	boolean hasINTERNALCALC = false;
    /**
     * Quantity method set through setDiffCircMethod, 0 by default. Value 1 zeroes the source
     * inventory maximum and orders the destination maximum; value 2 orders the replaced quantity
     * or the circulating inventory; any other value keeps the default ordered quantity.
     */
    private int difCircMethod = 0;
    /**
     * CHARGEREPLACEDPRODUCT setting. When it is true, a source inventory whose garments move to a
     * destination inventory is marked as still to be charged, depending on the billing method of
     * its product list entry.
     */
    private boolean chargeReplacedProduct;
    /**
     * Provides undoOutscanSortBatch, which reverses the outscan of the garment when a run starts
     * from an outscan sort batch.
     */
    private ScanService scanService;
    /**
     * ADVANCEDPURCHASING module flag. updateExistingWOL synchronises back orders for extended
     * lines only when this flag is set and the work order's deliverFrom is 1.
     */
    private boolean hasAdvancedPurchasing;
	/**
	 * EXTENDEDCUSTOMERSERVICE module flag. It enables calculated expected and internal shipping
	 * dates on new lines and the needed-date calculation, and, together with FIXEDWOREFERENCE, the
	 * update of the reference's expected date.
	 */
	private boolean hasExtendedCustomerService = false;
    /**
     * FIXEDWOREFERENCE module flag, false when the lookup fails. It is only read together with
     * hasExtendedCustomerService.
     */
    private boolean hasFIXEDWOREFERENCE;
	/**
	 * PREWASHFORGARMENTS setting value. A non-zero value, or the setting being used as its
	 * default, makes new work order lines copy the prewash value of their product list entry.
	 */
	private int prewashForGarments = 0;
	private boolean isPrewashForGarmentsDefault = false;

    /**
     * Initialisation.
     */
    @PostConstruct
    private void initialize() {
        //ResourceBundle
        res = ResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
        // Each setting and module is read in its own try block. A missing or failing value is only
        // logged and leaves that field at its default, so none of these failures stops the bean
        // from being created.
        try {
            settingWearerInventPrice = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            // If this read fails, replacementWO keeps its field initialiser of 1, the mode in
            // which any open work order found for the employment is reused.
            replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        // 0 is the fallback selector when EXPORTCHARSET cannot be read.
        // ABSUtil.getCharsetForSystemSetting turns the selector into the charset name stored
        // below.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }
        hasProductConvertModule = false;
        try {
            hasProductConvertModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PHASEINOUTPLPC");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module PHASEINOUTPLPC");
            hasProductConvertModule = false;
        }
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        logFileName = "";
        try {
            // hasBatchJob is not reset in the catch, so it keeps the boolean default false when
            // the lookup fails.
            hasBatchJob = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        hasModuleNODELIVERYREASONS = false;
        try {
            hasModuleNODELIVERYREASONS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "NODELIVERYREASONS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module NODELIVERYREASONS");
            hasModuleNODELIVERYREASONS = false;
        }
        hasCentralStock = false;
        try {
            hasCentralStock = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            hasCentralStock = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        hasINTERNALCALC = false;
        try {
            hasINTERNALCALC = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        } catch (Exception ex) {
            hasINTERNALCALC = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        chargeReplacedProduct = false;
        try {
            chargeReplacedProduct = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGEREPLACEDPRODUCT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
        }
        hasAdvancedPurchasing = false;
        try {
            hasAdvancedPurchasing = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            hasAdvancedPurchasing = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        hasExtendedCustomerService = false;
        try {
            hasExtendedCustomerService = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
        } catch (Exception ex) {
            hasExtendedCustomerService = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        
           try {
            hasFIXEDWOREFERENCE = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDWOREFERENCE");
        } catch (Exception ex) {
            hasFIXEDWOREFERENCE = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            // Both values come from the same setting. If either call throws
            // ServerArchipelException, both are reset, so prewash is not enabled from a half-read
            // setting; other exception types are not caught here.
            prewashForGarments = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
            isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(session.getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
        } catch (ServerArchipelException ex) {
            prewashForGarments = 0;
            isPrewashForGarmentsDefault = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        
    }
    

    
    /**
     * Returns the id of the captured session's system user. It is stamped on work orders as
     * creation user, and on replacement work orders after their unique items are linked.
     */
    private long getSysUserID() {
        return session.getSysUserProfile().getID();
    }
    
    /**
     * Returns the destination inventories recorded during the latest run. Before the first run it
     * returns null, because the list is only created inside replaceSelectionsOnTransProcess.
     */
    public ArrayList getGeneratedWearerInvByReplacement () {
        return wearerInvList;
    }
    
    /**
     * Adds an inventory at most once. Duplicates are detected with List.contains, so
     * WearerInventory's equals decides what counts as the same inventory.
     */
    public void addGenerateWearerInvByReplacement(WearerInventory wInv) {
        if (!wearerInvList.contains(wInv)) {
            wearerInvList.add(wInv);
        }
    }
    /**
     * Overload for callers without a wearer. It passes wearerID -1, so no business unit lookup by
     * wearer takes place, no rag-after-replacement and no web user login name.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference,
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, long priorityID,
        long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1L,
            false, null, isExpressOrder, priorityID, workOrderReferenceNumberID, expectedDate);
    }

    /**
     * Overload for a given wearer id without an expected date. The expected date becomes
     * ABSUtil.getABSMaxDate(), the value that the date comparisons further down test against.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference,
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, long wearerID, boolean isExpressOrder, long priorityID,
        long workOrderReferenceNumberID) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, false, null, isExpressOrder,
            priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
    }


    /**
     * Entry point used by the return-to-stock batch. The transaction is committed inside only when
     * dialogCode is not "ReturnToStockOrRagInBatch", so for that dialog the caller owns the
     * commit. Origin is fixed to 1, and the result is the work order list, or null when the run
     * stopped with only an error message.
     */
    public ArrayList replaceSelectionsWithPhasedDelivery(CallbackObject pl, long customerID, ArrayList selections, boolean test, String customerReference,
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, boolean allowPhasedDelivery, long priorityID,
            long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, !(dialogCode.equals("ReturnToStockOrRagInBatch")), customerID, selections, test, customerReference, orderedDate,
            requestedDate, reasonCode, deliverFrom, customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch,
            dialogCode, stockroomID, -1L, false, null, isExpressOrder, 1, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, 
                businessUnit, reasonCodeFreeOfCharge, ABSUtil.getABSMaxDate(), null, -1L, false, proxyPL);
    }
   
    /**
     * Committing variant with an explicit expected date and phased-delivery flag. Wearer id, rag
     * option, web user, PDA logger, grade override and damage-scan search are all off, and origin
     * is 1.
     */
    public ArrayList replaceSelections(CallbackObject pl, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, long priorityID,
        long workOrderReferenceNumberID, Date expectedDate, boolean allowPhasedDelivery) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, true, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1L, false, null,
                isExpressOrder, 1, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, null, expectedDate, null, -1L, false);
    }
    
    /**
     * Web ordering entry. It calls the full process method directly, so its result keeps the raw
     * shape [errorMessage] or [errorMessage, workOrders] rather than being reduced to the work
     * order list. A positive webUserID switches on the customer's internet options, web approval
     * statuses and the reuse of an active destination inventory.
     */
    public ArrayList replaceSelectionsForWebApp(CallbackObject pl, long customerID, long wearerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, 
            long priorityID, BusinessUnit businessUnit, long webUserID, String webUserLoginName) throws ServerArchipelException {

        return replaceSelectionsOnTransProcess(pl, true, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, 
                false, webUserLoginName, isExpressOrder, 1, false, priorityID, -1L, businessUnit, null, webUserID, ABSUtil.getABSMaxDate(), null, -1L, 
                false, null);
    }
    
    /**
     * Committing variant that lets the caller choose rag-after-replacement. When it is true, no
     * replacement flags are written on the unique garments.
     */
    public ArrayList replaceSelections(CallbackObject pl, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
                boolean ragAfterReplacement, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, true, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1L, ragAfterReplacement, null,
                isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
    }
    
    /**
     * Transactional variant with wearer and rag options and no expected date. It fills in the max
     * date and no web user login name.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, long wearerID, boolean ragAfterReplacement,
            boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, null,
                isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
    }

    /**
     * Adds origin 1, no PDA import logger, grade id -1 and no damage-scan flag search. Because the
     * grade id is not positive, the destination's special grade is not overridden.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
            long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName,
                isExpressOrder, 1, priorityID, workOrderReferenceNumberID, expectedDate, null, -1L, false);
    }
    
    /**
     * Adds phased delivery off and no explicit business unit. The run then uses the session's
     * current unit unless a wearer id selects another one.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
            long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, long priorityID, long workOrderReferenceNumberID, 
            Date expectedDate, ImportPDAGarmentOrdering instanceOfImportPDA, long gradeID, boolean searchForDamageScanFlag) throws ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName,
                isExpressOrder, origin, false, priorityID, workOrderReferenceNumberID, null, expectedDate, instanceOfImportPDA, gradeID,
                    searchForDamageScanFlag);
    }


	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                                      long stockroomID,
                                                                                      long wearerID,
                                                                                      boolean ragAfterReplacement,
                                                                                      String webUserLoginName,
                                                                                      boolean isExpressOrder,
                                                                                      int origin,
                                                                                      boolean allowPhasedDelivery,
											long priorityID,
											long workOrderReferenceNumberID,
                                                                                      BusinessUnit businessUnit,
                                                                                      Date expectedDate,
                                                                                      ImportPDAGarmentOrdering instanceOfImportPDA,
                                                                                      long gradeID,
                                                                                      boolean searchForDamageScanFlag)throws ServerArchipelException {
		// Passes no free-of-charge reason code and no proxy listener. The process method builds
		// its own listener from pl when pl is given and ends it when the run finishes.
		return replaceSelectionsOnTrans(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,requestedDate,reasonCode,
										deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,
                                        ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
										priorityID,
										workOrderReferenceNumberID,
                                        businessUnit,
										null,expectedDate,instanceOfImportPDA,gradeID,
										searchForDamageScanFlag,
										null);
		
		
	}

	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                      long stockroomID,
                                                                      long wearerID,
                                                                      boolean ragAfterReplacement,
                                                                      String webUserLoginName,
                                                                      boolean isExpressOrder,
                                                                      int origin,
                                                                      boolean allowPhasedDelivery,
									long priorityID,
									long workOrderReferenceNumberID,
                                                                      BusinessUnit businessUnit,
                                                                      ReasonCode reasonCodeFreeOfCharge,
                                                                      Date expectedDate,
                                                                      ImportPDAGarmentOrdering instanceOfImportPDA,
                                                                      long gradeID,
                                                                      boolean searchForDamageScanFlag,
                                                                      ProxyCallbackProgressListenerWithLogger proxyPL)throws ServerArchipelException {
		
		// Runs the full process and reduces its result to the work order list.
		ArrayList retAr=replaceSelectionsOnTransProcess(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,
								requestedDate,reasonCode,deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
									priorityID,
									workOrderReferenceNumberID,
                                        businessUnit,
									reasonCodeFreeOfCharge,expectedDate,instanceOfImportPDA,gradeID,
									searchForDamageScanFlag,
									proxyPL);
		
		// the replaced selections are the second element of the process result
		if (retAr!=null){
			// One element means only the error message came back: either an early stop, or a
			// failed line that made the run leave out the work order list. Callers then see null,
			// the same as for a test run or an unexpected exception.
			if (retAr.size()==1){
				return null;
			}else if(retAr.size()==2){
				return (ArrayList)retAr.get(1);	
			}
		}
		return null;
	}

	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                      long stockroomID,
                                                                      long wearerID,
                                                                      boolean ragAfterReplacement,
                                                                      String webUserLoginName,
                                                                      boolean isExpressOrder,
                                                                      int origin,
                                                                      boolean allowPhasedDelivery,
									long priorityID,
									long workOrderReferenceNumberID,
                                                                      BusinessUnit businessUnit)throws ServerArchipelException {
			// Short process overload. It has no free-of-charge reason code, the max expected date,
			// no PDA logger, no grade override (-1), no damage-scan flag and no proxy listener.
			return 	replaceSelectionsOnTransProcess(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,
					requestedDate,reasonCode,deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
					priorityID,
					workOrderReferenceNumberID,
                                        businessUnit,
					null,ABSUtil.getABSMaxDate(),null, -1L, false, null);
	}

	/**
	 * Replaces all selected selections
	 * @CallbackObject progress listener
	 * @selections to be replaced
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl,boolean bCommitTrans,long customerID,ArrayList selections,
										boolean test,
										String customerReference,
										Date orderedDate,
										Date requestedDate,
										ReasonCode reasonCode,
										int deliverFrom,
										boolean customerOwned,
										boolean customerRelated,
										int activateReplacementFlag,
										String remark,
										boolean fromOutscanSortBatch,
										String dialogCode,
                                                                      long stockroomID,
                                                                      long wearerID,
                                                                      boolean ragAfterReplacement,
                                                                      String webUserLoginName,
                                                                      boolean isExpressOrder,
                                                                      int origin,
                                                                      boolean allowPhasedDelivery,
									long priorityID,
									long workOrderReferenceNumberID,
                                                                      BusinessUnit businessUnit,
                                                                      ReasonCode reasonCodeFreeOfCharge,
                                                                      Date expectedDate,
                                                                      ImportPDAGarmentOrdering instanceOfImportPDA,
                                                                      long gradeID,
                                                                      boolean searchForDamageScanFlag,
                                                                      ProxyCallbackProgressListenerWithLogger proxyPL)throws ServerArchipelException {
			// Adds webUserID -1, so none of the web-order branches apply.
			return 	replaceSelectionsOnTransProcess(pl,bCommitTrans,customerID,selections,test,customerReference,orderedDate,
					requestedDate,reasonCode,deliverFrom,customerOwned,customerRelated,activateReplacementFlag,remark,fromOutscanSortBatch,dialogCode,stockroomID,wearerID,ragAfterReplacement,webUserLoginName,isExpressOrder,origin,allowPhasedDelivery,
					priorityID,
					workOrderReferenceNumberID,
                                        businessUnit,
					reasonCodeFreeOfCharge, -1L, expectedDate,instanceOfImportPDA,gradeID,
					searchForDamageScanFlag,
					proxyPL);
	}


    /**
     * Replaces the given ReplacementRenewal selections at the database level.
     * 
     * @param pl                         progress listener
     * @param bCommitTrans               commit transaction flag
     * @param customerID                 Customer ID
     * @param selections                 replacement renewal selections (@See
     *                                   {@link ReplacementRenewal})
     * @param test                       test flag - if true, this is a test run that
     *                                   returns null, but log messages and warnings
     *                                   are displayed
     * @param customerReference          customer reference
     * @param orderedDate                ordered date
     * @param requestedDate              requested date
     * @param reasonCode                 reason code
     * @param deliverFrom                deliver from
     * @param customerOwned              customer owned flag
     * @param customerRelated            customer related flag
     * @param activateReplacementFlag    activation mode of the replacement flag
     * @param remark                     remark
     * @param fromOutscanSortBatch
     * @param dialogCode
     * @param stockroomID
     * @param wearerID
     * @param ragAfterReplacement
     * @param webUserLoginName
     * @param isExpressOrder
     * @param origin
     * @param allowPhasedDelivery
     * @param priorityID
     * @param workOrderReferenceNumberID
     * @param businessUnit
     * @param reasonCodeFreeOfCharge
     * @param webUserID
     * @param expectedDate
     * @param instanceOfImportPDA
     * @param gradeID
     * @param searchForDamageScanFlag
     * @param proxyPL
     * @return the error message and, if no work order line failed, the created
     *         work orders; null on a test run or an unexpected exception
     * @throws ServerArchipelException
     */
    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans, long customerID,
            ArrayList selections, boolean test, String customerReference, Date orderedDate, Date requestedDate,
            ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
            int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode,
            long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName,
            boolean isExpressOrder, int origin, boolean allowPhasedDelivery, long priorityID,
            long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge,
            long webUserID, Date expectedDate, ImportPDAGarmentOrdering instanceOfImportPDA, long gradeID,
            boolean searchForDamageScanFlag, ProxyCallbackProgressListenerWithLogger proxyPL)
            throws ServerArchipelException {
        // Only the first problem is kept: every later message is logged and shown, but it is
        // assigned only while this is still null.
        String errorMessage = null;
        ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>(1);
        // Element 0 is always errorMessage. Element 1, the work order list, is added only when the
        // run completes without a failed work order line.
        ArrayList result = new ArrayList(2);
        // Set when a work order line fails with OutOfServiceException. At the end of the run it
        // triggers the rollback and drops the work order list from the result.
        boolean woFailedToCreate = false;
        // Accumulates failures of earlier employments, because woFailedToCreate is cleared for
        // each employment to control that wearer's display line.
        boolean woFailedInRun = false;
        // True only when this method built the proxy listener itself. The finally block then ends
        // it; a listener passed in by the caller is started here but left for the caller to end.
        boolean endProxyPL = false;

        // Wraps the raw callback in a logging proxy named after the dialog code and the run type
        // ("TestRun" or "FinalRun").
        if (pl != null && proxyPL == null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, test ? "TestRun" : "FinalRun",
                    session, true);
            endProxyPL = true;
        }

        ProcessLogFile logFile = null;
        // Reset for every run, so getGeneratedWearerInvByReplacement reports only this run's
        // destination inventories.
        wearerInvList = new ArrayList<WearerInventory>();
        boolean isServicingBU = false;
        // Stays null unless searchForDamageScanFlag requests auto flag 32 for the plant.
        Flag damageScanFlag = null;
        try {
            // prepare customer
            Customer customer = new Customer(customerID);
            // The customer must load before the log file is created, because its number becomes
            // part of the log file name.
            pdCustomer.loadInfo(customer);
            logFile = new ProcessLogFile(res.getString("msg_repl_Replacement_") + customer.getNumber());

            // The name also carries a timestamp (see ProcessLogFile), so two runs for the same
            // customer write separate files.
            logFileName = logFile.fileName;
            // Opens the file and writes the start line. Every later addLine depends on this stream
            // being open.
            logFile.start();

            String message = "";
            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            // get auto flag for after replacement
            Flag flagShowOnRepl = AppServer.getInstance().getAutoFlag(20,
                    (session == null || session.getCurrentBusinessUnit() == null
                            || session.getCurrentBusinessUnit().getPlant() == null) ? -1L
                                    : session.getCurrentBusinessUnit().getPlant().getID());

            // Auto flag 20 of the session plant (or plant id -1 when there is none) must exist.
            // Without it the run stops before anything is changed, and the result holds only the
            // message.
            if (flagShowOnRepl == null) {
                message = res.getString("msg_repl_There_is_not_autoflag_before_replace");
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(message);
                }
                logFile.addLine(message);
                errorMessage = message;
                result.add(errorMessage);
                return result;
            }

            // Starts by reversing the outscan of the garment. The id is taken from the first
            // unique id of the first selection, so this path expects a non-empty selection list
            // whose first element names a unique item.
            if (fromOutscanSortBatch) {
                // undo outscan
                long id = ((Long) ((ReplacementRenewal) selections.get(0)).getUniqueIDs().get(0)).longValue();
                UniqueItemNonPool uinp = new UniqueItemNonPool();
                uinp.setID(id);
                pdUniqueItem.loadInfo(uinp);
                // Passes mode 6 when NODELIVERYREASONS is active and 0 otherwise.
                scanService.undoOutscanSortBatch(uinp.getPrimaryID(), hasModuleNODELIVERYREASONS ? 6 : 0);
            }

            // if it's an Internet order
            if (webUserID > 0 && customer.isInternetOrdering()) {
                // get extra options for web order
                CustomerInternetOptions cio = new CustomerInternetOptions();
                // The options object is attached before loading. If the customer has no internet
                // options and NoDataFoundException is swallowed,
                // customer.getCustomerInternetOptions() is still a non-null object holding only
                // the id, so later null checks on it pass.
                cio.setID(customer.getID());
                customer.setCustomerInternetOptions(cio);

                try {
                    pdCustomerInternetOptions.loadInfo(customer.getCustomerInternetOptions(), false);
                } catch (NoDataFoundException e) {
                    // $JL-EXC$
                    // this customer hasn't options for web order
                }
            }

            // Loads the detail of each quality grade the customer names, because these grade
            // objects are read later when createWorkOrderLine determines a default grade.
            if (customer.getFirstDaysGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }

            if (customer.getFirstIssueGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }

            if (customer.getQualityGrade() != null) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

            // Replacement flag: auto flag 4 of the session plant. It is written on every replaced
            // unique item and non-unique item.
            Flag flag = AppServer.getInstance().getAutoFlag(4,
                    (session == null || session.getCurrentBusinessUnit() == null
                            || session.getCurrentBusinessUnit().getPlant() == null) ? -1L
                                    : session.getCurrentBusinessUnit().getPlant().getID());

            if (searchForDamageScanFlag) {
                damageScanFlag = AppServer.getInstance().getAutoFlag(32,
                        (session == null || session.getCurrentBusinessUnit() == null
                                || session.getCurrentBusinessUnit().getPlant() == null) ? -1L
                                        : session.getCurrentBusinessUnit().getPlant().getID());
            }

            // The replacement flag is checked before the damage-scan flag, so when both are
            // missing only the replacement message is reported.
            if (flag == null) {
                errorMessage = composeErrorMessage(proxyPL, errorMessage, logFile,
                        res.getString("msg_repl_There_is_not_autoflag_replace"));
                result.add(errorMessage);
                return result;
            } else if (searchForDamageScanFlag && damageScanFlag == null) {
                errorMessage = composeErrorMessage(proxyPL, errorMessage, logFile,
                        res.getString("msg_repl_There_is_not_autoflag_damage"));
                result.add(errorMessage);
                return result;
            }

            // Business unit priority: an explicit businessUnit argument first, then the session's
            // current unit. A wearerID of 0 or more overrides both with the unit of that wearer's
            // first inventory line.
            BusinessUnit bu = (businessUnit != null ? businessUnit : session.getCurrentBusinessUnit());
            if (wearerID >= 0) {
                // A null unit stops the run. When the returned unit has id -1, the customer's
                // default unit is used instead.
                bu = pdWearerInventory.getBUOfFirstInventoryLine(wearerID);
                if (bu == null) {
                    message = res.getString("msg_BU_NotDetermine") + " : " + wearerID;
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(message);
                    }
                    logFile.addLine(message);
                    if (errorMessage == null) {
                        errorMessage = res.getString("msg_web_generatewo2") + res.getString("msg_web_generatewo3");
                    }
                    result.add(errorMessage);
                    return result;
                }

                if (bu.getID() == -1) {
                    bu = customer.getDefaultBU();
                }
                pdBusinessUnit.loadInfo(bu);
                pdPlant.load(bu.getPlant());
                logFile.addLine(res.getString("msg_BU_Determine") + " : " + wearerID + " BU Code " + bu.getCode());

                // if we are about to create a WO for a differend BU, we must check that setting
                if (bu.getID() != session.getCurrentBusinessUnit().getID()) {
                    try {
                        replacementWO = AppServer.getInstance().getIntSettingValue(
                                bu.getPlant(), "REPLACEMENTWORKORDER");
                    } catch (Exception e) {
                        // any exception on this stage will not stop the processing
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }

            }

            // A final run needs the per-unit sequence SEQ_WORKORDER_<unit code>. For example, a
            // unit with code AB needs SEQ_WORKORDER_AB; a test run skips this check.
            if (!test) {
                if (!pdWorkOrder.existsSequence("SEQ_WORKORDER_" + bu.getCode())) {
                    throw new SequenceNotFound(res.getString("msgWorkOrder"), "");
                }
            }

            // Holds the status returned for ("WO", "05"). Lines of work orders in this status get
            // max expected and shipping dates, and the web auto-approval check may switch a work
            // order to it.
            Status statusWaitForApprove = deliveryService.getStatus("WO", "05");

            Iterator it = selections.iterator();

            if (proxyPL != null) {
                // The bar is sized to the selection count. It advances before every selection
                // except the first and once more after the loop, so N selections give N
                // increments.
                proxyPL.setNoOfUnitsBar(selections.size());
            }
            // One reservation helper is shared by all lines of the run. It is initialised with the
            // session plant even when the run targets another unit's plant.
            ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main
                    .getBean(ReserveProductSizeGradeOnStock.class);
            reserve.initialize(session.getCurrentBusinessUnit().getPlant());
            boolean firstSelection = true;
            // loop over selections
            while (it.hasNext()) {
                // increment progressbar
                if (!firstSelection && (proxyPL != null)) {
                    proxyPL.incrementBar();
                }
                firstSelection = false;

                ReplacementRenewal replace = (ReplacementRenewal) it.next();
                boolean isConvertedProduct = false;
                // May rewrite the selection's destination product, size, finishing method and
                // start date from a committed product conversion. The returned flag changes
                // several checks below.
                if (hasProductConvertModule) {
                    isConvertedProduct = setDestinationProductAsConvertedProduct(replace, customerID);
                }
                // display Info
                if (proxyPL != null) {
                    displayHeader(customer, replace, proxyPL, logFile, test);
                }
                // Employments are selected by the selection's wearer, employment number,
                // department, function and start date filters, in wearer number order.
                ArrayList employments = getAllEmployments(customerID, replace);

                // No employment means a warning for this selection only; the loop continues with
                // the next selection, and nothing is committed for it.
                if (employments == null || employments.size() == 0) {
                    message = res.getString("msg_repl_No_Wearer_found_that");
                    if (proxyPL != null) {
                        proxyPL.setWarningMessage(message);
                    }
                    logFile.addLine(message);
                    if (errorMessage == null) {
                        errorMessage = message;
                    }
                } else {
                    // get target (create Destination WearerInventory), if the same exists already,
                    // then there must be an error message for this inventory

                    if (proxyPL != null) {
                        displayHeaderTable(proxyPL, logFile);
                    }

                    Iterator it2 = employments.iterator();
                    // loop over employments
                    while (it2.hasNext()) {
                        // Tracks whether this employment's wearer line was already written, so the
                        // line appears once before its first inventory detail.
                        boolean displayWearer = false;

                        // The failure flag is reset for each employment (it decides the wearer's
                        // display); a failure of an earlier employment is kept in woFailedInRun
                        // and reaches the final rollback check.
                        woFailedInRun |= woFailedToCreate;
                        woFailedToCreate = false;
                        WearerEmployment we = (WearerEmployment) it2.next();
                        // Loads the full employment and then its wearer, so the wearer's inactive
                        // date and dummy-for-pool flag are current before the checks below.
                        pdWearerEmployment.load(we);
                        // reload wearer
                        pdWearer.loadInfo(we.getWearer());

                        // replacement is not allowed for inactive wearers
                        Date today = new Date(System.currentTimeMillis());
                        // Skips wearers whose inactive date is before today. The warning goes only
                        // to the listener, not to the log file or errorMessage.
                        if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), today) < 0) {
                            message = res.getString("msg_inactive_Wearer");
                            // display warning
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            continue;
                        }

                        // One work order per employment. It is reused for all of that employment's
                        // inventories within this selection, and isWorkOrderCreatedBefore also
                        // finds it for later selections.
                        WorkOrder wo = null;
                        // get all wearerinventories of this employment
                        // that have to be replaced
                        ArrayList inventories = getAllInventories(we.getID(), replace);
                        if (inventories == null || inventories.size() == 0) {
                            if (pl != null) {
                                displayWearerInformation(we, proxyPL, logFile, "-");
                            } else {
                                displayWearerInformation(we, null, logFile, "-");
                            }
                            message = res.getString("msg_repl_No_wearer_inventories") + " "
                                    + we.getWearer().getWearerNumber() + " " + res.getString("Employment") + " "
                                    + we.getSequenceNumber();
                            // This check uses <= 0 where the skip above uses < 0. A wearer whose
                            // inactive date is exactly today passes the skip but gets the inactive
                            // suffix on this message.
                            if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(),
                                    new Date(System.currentTimeMillis())) <= 0) {
                                message += res.getString("msg_inactive_Wearer");
                            }
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = message;
                            }
                        } else {

                            // Size id used when searching product conversions for an existing
                            // destination inventory.
                            long sizeStarID = pdSizeDefinition.getSizeStarID();
                            Iterator it3 = inventories.iterator();
                            // Collected over all of this employment's inventories. It produces one
                            // free-of-charge warning after the inventory loop.
                            boolean bOldWearerInventoryContainsFOC = false;
                            // loop over all wearerinventories of wearer
                            while (it3.hasNext()) {
                                WearerInventory destWi = null;
                                WearerInventory wi = (WearerInventory) it3.next();

                                // no replacement for inactive inventories
                                if (!isConvertedProduct) {
                                    // Inventories inactive before today are skipped with a
                                    // warning. Converted products bypass this, so a product
                                    // conversion can still move an expired inventory.
                                    if (ABSUtil.compareSQLDates(wi.getDateInActive(), today) < 0) {
                                        String pattern = res.getString("msgWearerInventoryInactiveSince");
                                        MessageFormat messageFormat = new MessageFormat("");
                                        messageFormat.applyPattern(pattern);
                                        message = messageFormat.format(
                                                new String[] { String.valueOf(we.getWearer().getWearerNumber()),
                                                        wi.getProduct().getCode(),
                                                        ABSUtil.formatSimpleDate(wi.getDateInActive()) });
                                        if (proxyPL != null) {
                                            proxyPL.setWarningMessage(message);
                                        }
                                        logFile.addLine(message);
                                        continue;
                                    }
                                }

                                // Only dummy-for-pool wearers or personalized garments are
                                // replaced; any other inventory gets an error and is skipped.
                                if (we.getWearer().isDummyForPool() || wi.isPersonalizedGarment()) {
                                    if (!isConvertedProduct) {
                                        // When only a destination product is given, the source
                                        // size code must exist among that product's sizes. For
                                        // example, source size code 52 with destination sizes 48
                                        // and 50 is skipped, with a message sent only to the
                                        // listener.
                                        if (replace.getDestProduct() != null && replace.getDestSize() == null) {
                                            ArrayList<ProductSize> availableSizesOnDest = pdProductSize
                                                    .getAllProductSizes(replace.getDestProduct().getID());
                                            ArrayList<String> sizesCodes = new ArrayList<String>();
                                            for (ProductSize ps : availableSizesOnDest) {
                                                sizesCodes.add(ps.getCode());
                                            }
                                            if (!sizesCodes.contains(wi.getSizeDefinition().getCode())) {
                                                if (proxyPL != null) {
                                                    proxyPL.setErrorMessage(
                                                            res.getString("msgNoCorespondingSize1")
                                                                    + wi.getProduct().getCode() + "/"
                                                                    + wi.getSizeDefinition().getCode()
                                                                    + res.getString("msgNoCorespondingSize2")
                                                                    + replace.getDestProduct().getCode()
                                                                    + res.getString("msgNoCorespondingSize3")
                                                                    + wi.getProduct().getCode() + "/"
                                                                    + wi.getSizeDefinition().getCode()
                                                                    + res.getString("msgNoCorespondingSize4"));
                                                }

                                                continue;
                                            }
                                        }
                                    }
                                } else {
                                    // Inventory of a non-personalized garment for a normal wearer:
                                    // show the wearer and the source line, then report the error
                                    // and continue with the next inventory.
                                    if (!displayWearer) {
                                        displayWearerInformation(we, proxyPL, logFile, "-");
                                        displayWearer = true;
                                    }
                                    if (pl != null) {
                                        displayWearerInventorySource(wi, 0, wi.getMaxInventory(), proxyPL, logFile);
                                    } else {
                                        displayWearerInventorySource(wi, 0, wi.getMaxInventory(), null, logFile);
                                    }
                                    message = res.getString("msg_repl_not_personalized");
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(message);
                                    }
                                    logFile.addLine(message);
                                    if (errorMessage == null) {
                                        errorMessage = res.getString("msg_web_generatewo7") + " "
                                                + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()
                                                + "/" + wi.getFinishingMethod().getCode() + " "
                                                + res.getString("msg_web_generatewo8") + " "
                                                + res.getString("msg_web_generatewo3");
                                    }

                                    continue;
                                }
                                // Checked before any change for this inventory. When the run does
                                // not append to an existing work order, it raises the in-progress
                                // warning after the line is processed.
                                boolean existsWorkOrders = existsWorkOrdersInProgress(we.getID(),
                                        wi.getProduct().getID(), wi.getSizeDefinition().getID(),
                                        wi.getFinishingMethod().getID());

                                // get garment items of inventory
                                List<UniqueItemNonPool> uniques = getAllUniqueGarments(wi, replace);
                                // Either list may be null, when the selection names only the other
                                // kind of item. An empty list means nothing of that kind
                                // qualifies.
                                List<NonUniqueItem> nonUniques = getAllNonUniqueGarments(wi.getID(), replace);

                                // Nothing eligible to replace for this inventory: show the source
                                // line and a warning, and move on.
                                if ((uniques == null || uniques.size() == 0)
                                        && (nonUniques == null || nonUniques.size() == 0)) {
                                    if (!displayWearer) {
                                        displayWearerInformation(we, proxyPL, logFile, "-");
                                        displayWearer = true;
                                    }
                                    if (pl != null) {
                                        displayWearerInventorySource(wi, 0, wi.getMaxInventory(), proxyPL, logFile);
                                    } else {
                                        displayWearerInventorySource(wi, 0, wi.getMaxInventory(), null, logFile);
                                    }
                                    // no replacement for this inventory
                                    message = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber()
                                            + res.getString("msg_repl__employment_number") + " "
                                            + we.getSequenceNumber() + " "
                                            + res.getString("msg_repl__no_itmes_found_for_replace");
                                    if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(),
                                            new Date(System.currentTimeMillis())) <= 0) {
                                        message += res.getString("msg_inactive_Wearer");
                                    }

                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage(message);
                                    }
                                    logFile.addLine(message);
                                    if (errorMessage == null) {
                                        errorMessage = res.getString("msg_repl_Wearer") + " "
                                                + we.getWearer().getWearerNumber()
                                                + res.getString("msg_repl__employment_number") + " "
                                                + we.getSequenceNumber() + " " + res.getString("msg_web_generatewo13");
                                    }
                                    continue;
                                } else {
                                    // there is something to replace
                                    int replacedQty = (uniques == null ? 0 : uniques.size())
                                            + (nonUniques == null ? 0 : nonUniques.size());
                                    // replacedQty is the unique count plus the non-unique count.
                                    // The free-of-charge warning fires when the inventory holds
                                    // free garments and more than one item is replaced, or when
                                    // its maximum is 1; for example, 1 free garment with 2 items
                                    // replaced sets the flag.
                                    if (wi.getFreeOfChargerQty() > 0
                                            && (replacedQty > 1 || wi.getMaxInventory() == 1)) {
                                        // check if the wearerinventory contains free of charge garments
                                        bOldWearerInventoryContainsFOC = true;
                                    }
                                    // replace qty not unique wearerinv
                                    if (wearerID == -1 && replace.isReplaceOnlyQty()) {
                                        // Quantity-only replacement without a wearer caps the
                                        // quantity at the smaller of the source maximum and the
                                        // requested destination maximum, and writes it back into
                                        // the selection. For example, source max 5 and requested 3
                                        // gives 3; a later inventory with max 4 then also gives
                                        // min(4, 3) = 3.
                                        replacedQty = (wi.getMaxInventory() <= replace.getDestMaxInventory())
                                                ? wi.getMaxInventory()
                                                : replace.getDestMaxInventory();
                                        replace.setDestMaxInventory(replacedQty);
                                        replace.setDestChangesPerWeek(replacedQty);
                                    }

                                    // True when an existing inventory was stored rather than a new
                                    // one created. Error paths only remove destWi when this is
                                    // false, so a pre-existing inventory is never deleted.
                                    boolean updatedDestWi = false;
                                    if (hasProductConvertModule && isConvertedProduct) {
                                        // A converted product first looks for an existing
                                        // destination inventory of the employment. That
                                        // inventory's maximum grows by replacedQty instead of a
                                        // new inventory being created.
                                        destWi = getDestinationInventory(we.getID(), replace);
                                        if (destWi != null) {
                                            destWi.setMaxInventory(destWi.getMaxInventory() + replacedQty);
                                            ProductConversion pc = pdProductConversion
                                                    .getProductConversionForWearerInventory(destWi.getID(), sizeStarID,
                                                            true);
                                            // Changes per week are increased only when no product
                                            // conversion is registered for the destination
                                            // inventory.
                                            if (pc == null) {
                                                destWi.setChangesPerWeek(destWi.getChangesPerWeek() + replacedQty);
                                            }

                                            // compareSQLDates < 1 means the inactive date is today
                                            // or earlier. The destination is then reactivated with
                                            // the max date so it can receive the garments.
                                            if (ABSUtil.compareSQLDates(destWi.getDateInActive(), new Date(System.currentTimeMillis())) < 1) {
                                                destWi.setDateInActive(ABSUtil.getABSMaxDate());
                                            }

                                            // Stored even in a test run, because no test check
                                            // guards this path.
                                            pdWearerInventory.store(destWi);
                                            updatedDestWi = true;
                                        } else {
                                            // No existing destination: the new inventory created
                                            // below gets exactly the replaced quantity as maximum
                                            // and changes per week.
                                            replace.setDestMaxInventory(replacedQty);
                                            replace.setDestChangesPerWeek(replacedQty);
                                        }
                                    }

                                    // An explicit grade id overrides the selection's destination
                                    // special grade for this and every later inventory of the run.
                                    if (gradeID > 0) {
                                        replace.setDestSpecialGrade(new QualityGrade(gradeID));
                                        pdQualityGrade.load(replace.getDestSpecialGrade());
                                    }

                                    // A new destination inventory is built only when the product
                                    // or size really changes. A change of finishing method,
                                    // emblem, modification or grade alone is applied to the source
                                    // inventory in the else branch.
                                    if (destWi == null && ((replace.getDestProduct() != null
                                            && replace.getDestProduct().getID() != wi.getProduct().getID())
                                            || (replace.getDestSize() != null
                                                    && replace.getDestSize().getID() != wi.getSizeDefinition()
                                                            .getID()))) {
                                        // create destination wearerinventory
                                        destWi = createDestinationWearerInventory(wi, we, replace, replacedQty);

                                        // check whether the wearer already has a wearerinventory of this kind
                                        try {
                                            // Looks for an inventory of the same product and size
                                            // that already exists for the employment.
                                            WearerInventory wiOld = pdWearerInventory.hasAlreadyWearerInventory(
                                                    destWi.getProduct().getID(), destWi.getSizeDefinition().getID(),
                                                    we.getID());
                                            // Only if we are replacing items, not just quantities
                                            if (!replace.isReplaceOnlyQty()) {
                                                // For full item replacement, an old inventory that
                                                // is already inactive and has no circulating
                                                // garments is deleted, so a fresh one is created in
                                                // its place.
                                                Date currentDate = new Date(System.currentTimeMillis());
                                                if (wiOld != null
                                                        && wiOld.getDateInActive().compareTo(currentDate) <= 0) {
                                                    if (wiOld.getCircInventory() == 0) {
                                                        pdWearerInventory.deleteWearerInventory(wiOld.getID());
                                                        wiOld = null;
                                                    }
                                                }
                                            }

                                            // Becomes false when the phase-in inventory of the
                                            // conversion already exists, so the existing id is
                                            // reused instead of creating a duplicate.
                                            boolean createPhaseInWi = true;
                                            DTOPhaseOutWearerInventory dtoPhaseoutWi = null;
                                            // With no old inventory, the new one is created. When
                                            // a product conversion applies to the destination, it
                                            // is created together with its phase-in counterpart.
                                            if (wiOld == null) {
                                                // it will create the phase in wearer if a respective product conversion
                                                // exists
                                                dtoPhaseoutWi = buildPhaseOutWearerInventoryDTO(destWi,
                                                        replace.getAlternativePhaseInDestSizeID(),
                                                        replace.getAlternativePhaseInDestEmblemTemplateID());

                                                if (dtoPhaseoutWi != null) {
                                                    // maybe the phase in wearerinv already exists for the employment
                                                    long powiPhaseInProdID = dtoPhaseoutWi.getPhaseInWearerInventory()
                                                            .getProduct().getID();
                                                    long powiPhaseInSizeID = dtoPhaseoutWi.getPhaseInWearerInventory()
                                                            .getSizeDefinition().getID();

                                                    // Searches the selection's employment inventories
                                                    // for one with the phase-in product and size. Only
                                                    // the first match is used.
                                                    for (Iterator wiIt = replace.getWearerEmployment()
                                                            .getWearerInventories().iterator(); wiIt.hasNext();) {
                                                        WearerInventory nextWi = (WearerInventory) wiIt.next();
                                                        if (nextWi.getProduct().getID() == powiPhaseInProdID
                                                                && nextWi.getSizeDefinition().getID() == powiPhaseInSizeID) {
                                                            // this wi exists already, so we will use its id
                                                            dtoPhaseoutWi.getPhaseInWearerInventory()
                                                                    .setID(nextWi.getID());
                                                            createPhaseInWi = false;
                                                            break;
                                                        }
                                                    }

                                                    // Creates the destination and its phase-out link in
                                                    // one call, then copies the phase-in product and
                                                    // size codes onto destWi for the link checks below.
                                                    destWi.setID(pdWearerInventory.addWearerInventoryWithProductConversion(destWi, dtoPhaseoutWi, createPhaseInWi));
                                                    destWi.setPhaseInProductCode(dtoPhaseoutWi
                                                            .getPhaseInWearerInventory().getProduct().getCode());
                                                    destWi.setPhaseInSizeCode(dtoPhaseoutWi.getPhaseInWearerInventory()
                                                            .getSizeDefinition().getCode());

                                                } else {
                                                    // No product conversion applies: only the
                                                    // destination inventory is created.
                                                    destWi.setID(pdWearerInventory.create(destWi));
                                                }
                                            } else {
                                                // an active wearerinventory of this kind may only be reused by a web
                                                // user
                                                if ((ABSUtil.compareSQLDates(wiOld.getDateInActive(),
                                                        ABSUtil.getTruncSysdate()) > 0)
                                                        && ((webUserLoginName == null || webUserLoginName.isEmpty())
                                                                || (webUserID <= 0))) {
                                                    // An old inventory still active after today may only
                                                    // be reused by a web order carrying both a login
                                                    // name and a positive web user id. Otherwise the
                                                    // thrown exception is handled by the catch below as
                                                    // an "already uses" error.
                                                    throw new UniqueConstrainedException("",
                                                            res.getString("msg_repl_uses_already_the"));
                                                }

                                                // Reuse sets the old inventory's maximum to exactly
                                                // replacedQty; it is not added to the old value.
                                                destWi = wiOld;
                                                destWi.setMaxInventory(replacedQty);
                                                pdWearerInventory.store(destWi);
                                                updatedDestWi = true;
                                            }

                                            // update the objects to ensute consistancy with the DB
                                            we.getWearerInventories().add(destWi);
                                            // Keeps the in-memory employment in step with the rows
                                            // just written, so later inventories of this
                                            // employment see the new destination and phase-in
                                            // inventories.
                                            if (dtoPhaseoutWi != null && createPhaseInWi) {
                                                we.getWearerInventories().add(dtoPhaseoutWi.getPhaseInWearerInventory());
                                            }

                                            // Loads the selection's employment when its inventory
                                            // list is empty, so the phase-link pass below has
                                            // inventories to check.
                                            if (replace.getWearerEmployment() != null
                                                    && (replace.getWearerEmployment().getWearerInventories() == null
                                                            || replace.getWearerEmployment().getWearerInventories()
                                                                    .isEmpty())) {
                                                pdWearerEmployment.load(replace.getWearerEmployment());
                                            }
                                            if (replace.getWearerEmployment() != null
                                                    && replace.getWearerEmployment().getWearerInventories() != null) {
                                                Iterator wiIt = replace.getWearerEmployment().getWearerInventories()
                                                        .iterator();
                                                while (wiIt.hasNext()) {
                                                    WearerInventory nextWi = (WearerInventory) wiIt.next();
                                                    // if the produt included in the changes per week can be changed
                                                    // using
                                                    // product conversion, add links between the phase-out and
                                                    // phase-in wi's
                                                    // that do not already have a link between them

                                                    if (destWi.getProduct().getCode()
                                                            .equals(nextWi.getPhaseInProductCode())
                                                            && destWi.getSizeDefinition().getCode()
                                                                    .equals(nextWi.getPhaseInSizeCode())) {
                                                        // An inventory whose recorded phase-in codes equal
                                                        // the destination's product and size gets a new
                                                        // phase-out link when loading its link raises
                                                        // NoDataFoundException.
                                                        try {
                                                            pdPhaseOutWearerInventory.loadInfo(
                                                                    new PhaseOutWearerInventory(nextWi.getID()));
                                                        } catch (NoDataFoundException notfoundEx) {
                                                            // if there's no already a phase-in linked with this
                                                            // phase-in,
                                                            // we will then create on
                                                            linkByPhaseOutWearerInventory(customer.getID(), nextWi,
                                                                    destWi, true);
                                                        }
                                                    }
                                                    // if the produt included in the changes per week can be changed
                                                    // using
                                                    // product conversion, add a link between the phase-out and
                                                    // phase-in wi's

                                                    if (replace.getProduct().getCode()
                                                            .equals(nextWi.getPhaseInProductCode())
                                                            && replace.getSize().getCode()
                                                                    .equals(nextWi.getPhaseInSizeCode())) {
                                                        // An inventory whose phase-in codes equal the
                                                        // selection's source product and size is relinked to
                                                        // the new destination when a conversion from its
                                                        // product to the destination product exists.
                                                        if (pdProductConversion.existsProductConversion(
                                                                customer.getID(), nextWi.getProduct().getID(),
                                                                destWi.getProduct().getID())) {
                                                            linkByPhaseOutWearerInventory(customer.getID(), nextWi,
                                                                    destWi, false);
                                                        }
                                                    }

                                                }
                                            }
                                            // Records the destination inventory for
                                            // getGeneratedWearerInvByReplacement.
                                            addGenerateWearerInvByReplacement(destWi);

                                        } catch (UniqueConstrainedException e) {
                                            // The old inventory could not be reused: show source
                                            // and destination, report the error, and skip this
                                            // inventory without ordering.
                                            String message1;
                                            if (!displayWearer) {
                                                displayWearerInformation(we, proxyPL, logFile, "-");
                                                displayWearer = true;
                                            }
                                            // display info
                                            if (pl != null) {
                                                displayWearerInventorySource(wi, 0, wi.getMaxInventory(), proxyPL,
                                                        logFile);
                                                displayWearerInventoryDest(destWi, 0, proxyPL, logFile);
                                            } else {
                                                displayWearerInventorySource(wi, 0, wi.getMaxInventory(), null,
                                                        logFile);
                                                displayWearerInventoryDest(destWi, 0, null, logFile);
                                            }
                                            // error
                                            message1 = res.getString("msg_repl_Wearer") + " "
                                                    + we.getWearer().getWearerNumber() + " "
                                                    + res.getString("msg_repl_uses_already_the");
                                            if (proxyPL != null) {
                                                proxyPL.setErrorMessage(message1);
                                            }
                                            logFile.addLine(message1);
                                            if (errorMessage == null) {
                                                errorMessage = message1;
                                            }
                                            continue;
                                        }
                                    } else {
                                        // no new inventory to create - just REUSE emblem/modification of existing wi
                                        if (replace.getDestEmblemTemplate() != null
                                                && replace.getDestEmblemTemplate().getID() > 0) {
                                            // Positive emblem template id: it replaces the source
                                            // inventory's template. A negative id clears the
                                            // template; null leaves it unchanged.
                                            wi.setEmblemTemplate(replace.getDestEmblemTemplate());
                                        }
                                        if (replace.getDestEmblemTemplate() != null
                                                && replace.getDestEmblemTemplate().getID() < 0) {
                                            wi.setEmblemTemplate(null);
                                        }

                                        ArrayList modifications = new ArrayList();
                                        // Three modification slots. Id -2 drops the slot, id -1
                                        // keeps the source's current modification when it is valid
                                        // for the product, and any other id is inserted as a new
                                        // modification.
                                        for (int j = 0; j < 3; j++) {
                                            if (replace.getDestModification(j).getID() != -2) {
                                                if (replace.getDestModification(j).getID() == -1) {
                                                    WearerInventoryModification wim = getModification(wi.getID(),
                                                            wi.getProduct().getID(), (short) (j + 1));
                                                    if (wim != null) {
                                                        modifications.add(wim);
                                                    }
                                                } else {
                                                    WearerInventoryModification wim = new WearerInventoryModification(
                                                            replace.getDestModification(j).getID());
                                                    wim.setSequenceNumber((short) (j + 1));
                                                    wim.setDbFlag('I');
                                                    modifications.add(wim);
                                                }
                                            }
                                        }
                                        // The source inventory's modification list is replaced. It
                                        // is written by pdWearerInventory.store(wi) further down.
                                        wi.setAllModifications(modifications);
                                        if (replace.getDestSpecialGrade() != null) {
                                            wi.setSpecialGrade(replace.getDestSpecialGrade());
                                        }
                                    }

                                    // quantity to order on wol
                                    int orderedQty = replacedQty;
                                    // maxInventory is the source maximum before it is reduced
                                    // below. Display and the noItems count use this value.
                                    int maxInventory = wi.getMaxInventory();
                                    // The ordered quantity is capped at the source maximum when
                                    // that is positive. For example, 4 replaced with max 3 orders
                                    // 3; with max 0, all 4 are ordered.
                                    if (orderedQty > wi.getMaxInventory() && wi.getMaxInventory() > 0) {
                                        orderedQty = wi.getMaxInventory();
                                    }

                                    if (destWi != null) {
                                        // Product list entry of the source inventory, used only
                                        // for the charge marking below.
                                        ProductListPerCustomer wiPLPC = pdPLPC.getFirstActiveProductListPerCustomer(
                                                customerID, wi.getProduct().getID(), -1,
                                                wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), null);
                                        if (chargeReplacedProduct) {
                                            // Billing method 1 combined with changes-per-week
                                            // billing keeps the old changes per week for charging.
                                            // Billing method 3 with inventory billing type 2 only
                                            // marks the inventory as still to be charged.
                                            if (wiPLPC.getBillingMethod() == 1
                                                    && wiPLPC.isChangesPerWeek()) {
                                                wi.setOldChangesPerWeek(wi.getChangesPerWeek());
                                                wi.setReplStillToBeCharged("Y");
                                            } else if (wiPLPC.getBillingMethod() == 3
                                                    && wiPLPC.getInventoryBillingType() == 2) {
                                                wi.setReplStillToBeCharged("Y");
                                            }
                                        }
                                        wi.setOldMaxInventory(wi.getMaxInventory());
                                        // Moves the replaced quantity from source to destination.
                                        // For example, source max 5 with 3 replaced leaves 2; a
                                        // negative result, or method 1, sets the source maximum to
                                        // 0.
                                        wi.setMaxInventory(wi.getMaxInventory() - replacedQty);

                                        if (wi.getMaxInventory() < 0 || difCircMethod == 1) {
                                            wi.setMaxInventory(0);
                                        }
                                        // Method 2 orders exactly the replaced garments. Method 1
                                        // orders the replaced quantity into an extended existing
                                        // inventory, or the new inventory's full maximum.
                                        if (difCircMethod == 2) {
                                            orderedQty = replacedQty;
                                        } else if (difCircMethod == 1) {
                                            orderedQty = updatedDestWi ? replacedQty : destWi.getMaxInventory();
                                        }

                                    } else {
                                        // Same product and size: method 2 orders the circulating
                                        // count when it exceeds the maximum (circ 6, max 5 orders
                                        // 6), otherwise the replaced count. Method 1 orders the
                                        // full maximum.
                                        if (difCircMethod == 2) {
                                            orderedQty = wi.getCircInventory() > wi.getMaxInventory()
                                                    ? wi.getCircInventory()
                                                    : replacedQty;
                                        } else if (difCircMethod == 1) {
                                            orderedQty = wi.getMaxInventory();
                                        }
                                    }

                                    if (wo == null) {
                                        // Reuses a work order created earlier in this run for the
                                        // same employment before creating or fetching one.
                                        wo = isWorkOrderCreatedBefore(workOrders, we);

                                        if (wo == null) {
                                            // No workorder has ever been created
                                            // before in this runprocess of replace
                                            // so create a new workorder.
                                            try {
                                                // Falls back to the free-of-charge reason code when
                                                // no regular one is given. The work order is built
                                                // from the source inventory's product for reuse
                                                // matching and from the destination for the stock
                                                // room lookup.
                                                wo = createWorkOrder(customer, wi, customerReference, orderedDate,
                                                        requestedDate,
                                                        reasonCode != null ? reasonCode : reasonCodeFreeOfCharge,
                                                        deliverFrom, customerOwned, customerRelated, test, remark,
                                                        replace, activateReplacementFlag, dialogCode, stockroomID, bu,
                                                        webUserLoginName, isExpressOrder, (destWi == null ? wi : destWi),
                                                        origin, allowPhasedDelivery, priorityID,
                                                        workOrderReferenceNumberID, webUserID, expectedDate,
                                                        instanceOfImportPDA);

                                                // Only work orders obtained here are listed. The
                                                // cleanup after the loop removes newly created ones
                                                // that end up without lines.
                                                workOrders.add(wo);
                                            } catch (Exception e) {
                                                displayWearerInformation(we, proxyPL, logFile, "-");
                                                displayWearer = true;
                                                displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL,
                                                        logFile);
                                                displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty,
                                                        proxyPL, logFile);
                                                // display error message
                                                message = res.getString("msg_repl_Failed_to_create_wo") + " "
                                                        + e.getMessage();
                                                if (proxyPL != null) {
                                                    proxyPL.setErrorMessage(message);
                                                }
                                                logFile.addLine(message);
                                                if (errorMessage == null) {
                                                    errorMessage = message;
                                                }

                                                // A destination inventory created just now for this
                                                // inventory is removed in a final run, since no work
                                                // order will carry it.
                                                if (destWi != null && !updatedDestWi && !test) {
                                                    pdWearerInventory.remove(destWi.getID());
                                                }
                                                // wo stays null, so the next inventory of this
                                                // employment tries to create a work order again.
                                                continue;
                                            }
                                        }
                                    }

                                    WorkOrderLine wol = null;
                                    WorkOrderLine wolFreeOfCharge = null;
                                    // Count of free-of-charge garments, which are ordered on a
                                    // separate line with the free-of-charge reason code.
                                    int freeOrderedQty = 0;
                                    // Set when a line moves the work order's expected or internal
                                    // shipping date. Only then is the work order stored again.
                                    boolean woChanged = false;

                                    // the variable is true when the workOrder Expected or Internal date is changed
                                    try {
                                        // count the free of charge garments among the uniques
                                        if (uniques != null && reasonCodeFreeOfCharge != null) {
                                            // Each free extra garment moves one unit from the
                                            // regular line to the free line, but only when a
                                            // free-of-charge reason code is given. For example, 3
                                            // ordered with 1 free gives 2 + 1.
                                            for (UniqueItemNonPool uinp : uniques) {
                                                if (uinp.isFreeExtraGarment()) {
                                                    freeOrderedQty++;
                                                    orderedQty--;
                                                }
                                            }
                                        }

                                        // A quantity of 0 or less, for example when all replaced
                                        // garments are free, creates no regular line.
                                        if (orderedQty > 0) {

                                            // create workorderline with items
                                            // and make workorder changes
                                            // persistent

                                            try {
                                                wol = createWorkOrderLine(reserve, customer, we, wo,
                                                        ((destWi == null ? wi : destWi)), orderedQty, reasonCode, test,
                                                        replace.isReplaceOnlyQty(), replace.getReplaceOption(),
                                                        wi.getID());
                                            } catch (OutOfServiceException ex) {
                                                // OutOfServiceException does not stop the loop. It
                                                // marks the run as failed, which later rolls back
                                                // the transaction and drops the work order list from
                                                // the result.
                                                woFailedToCreate = true;
                                                if (proxyPL != null) {
                                                    proxyPL.setErrorMessage(ex.getMessage());
                                                }
                                            }
                                        }

                                        // wol for free of charge garments
                                        if (freeOrderedQty > 0) {
                                            // Free-of-charge line, created on the same work order
                                            // and destination inventory with
                                            // reasonCodeFreeOfCharge.
                                            try {
                                                wolFreeOfCharge = createWorkOrderLine(reserve, customer, we, wo,
                                                        (destWi == null ? wi : destWi), freeOrderedQty,
                                                        reasonCodeFreeOfCharge, test, replace.isReplaceOnlyQty(),
                                                        replace.getReplaceOption(), wi.getID());
                                            } catch (OutOfServiceException ex) {
                                                woFailedToCreate = true;
                                                if (proxyPL != null) {
                                                    proxyPL.setErrorMessage(ex.getMessage());
                                                }
                                            }
                                        }
                                        // With central stock, a processing stock room that does
                                        // not serve the work order's unit only produces an error
                                        // message; lines are kept.
                                        if (hasCentralStock && wo.getProcessingStockRoom() != null) {
                                            isServicingBU = pdStockRoom.isBUServicingStockroom(
                                                    wo.getProcessingStockRoom().getID(), wo.getBusinessUnit().getID());
                                            if (!isServicingBU) {
                                                message = res.getString("msg_repl_Processing_stockroom") + " "
                                                        + wo.getProcessingStockRoom().getCode() + " "
                                                        + res.getString("msg_repl_does_not_service_BU");
                                                if (proxyPL != null) {
                                                    proxyPL.setErrorMessage(message);
                                                }
                                                if (errorMessage == null) {
                                                    errorMessage = message + res.getString("msg_web_generatewo3");
                                                }
                                                logFile.addLine(message);
                                            }
                                        }

                                        // Ensures the line list exists, so appended lines are
                                        // counted by the empty-work-order cleanup after the loop.
                                        if (wo.getAllWorkOrderLines() == null) {
                                            wo.setAllWorkOrderLines(new ArrayList<WorkOrderLine>());
                                        }

                                        if (wol != null) {
                                            // if all settings for auto approval are enabled + no
                                            // centralstockroom, check the approval quantities
                                            if (webUserID > 0 && !hasCentralStock
                                                    && customer.getCustomerInternetOptions() != null
                                                    && customer.getCustomerInternetOptions()
                                                            .getAutoApproveWebWorkOrder() == 1) {
                                                // Web auto-approval: the plant-level minimum is used
                                                // when it is positive, otherwise the product's own
                                                // minimum. Ordering more than the minimum puts the
                                                // work order into the waiting status, for example a
                                                // plant minimum of 5 with 6 ordered.
                                                PlantProductSettings pps = new PlantProductSettings();
                                                pps.setProduct(wi.getProduct());
                                                pps.setPlant(session.getCurrentBusinessUnit().getPlant());
                                                try {
                                                    pdPlantProductSettings.load(pps);
                                                } catch (NoDataFoundException e) {
                                                    // $JL-EXC$ - no plant product settings
                                                }

                                                if ((pps.getMinApprovalQty() > 0
                                                        && wol.getQuantityOrdered() > pps.getMinApprovalQty())
                                                        || (pps.getMinApprovalQty() == 0
                                                                && wol.getProduct().getMinApprovalQty() > 0
                                                                && wol.getQuantityOrdered() > wol.getProduct()
                                                                        .getMinApprovalQty())) {
                                                    wo.setStatus(statusWaitForApprove);
                                                    pdWorkOrder.updateWorkOrderStatus(wo);
                                                }
                                            }
                                            // Lines of a waiting work order get the max expected
                                            // and shipping dates and are stored again in a final
                                            // run.
                                            if (statusWaitForApprove.equals(wo.getStatus())) {
                                                wol.setExpectedDate(ABSUtil.getABSMaxDate());
                                                wol.setInternalShippingDate(ABSUtil.getABSMaxDate());
                                                if (!test) {
                                                    pdWorkOrderLine.storeInfo(wol);
                                                }
                                            }
                                            // Appended to the work order's line list, which the
                                            // cleanup and later lines of this work order read.
                                            wo.getAllWorkOrderLines().add(wol);
                                            // The work order's expected date moves to the latest
                                            // real line date. When the work order still holds the
                                            // max date, the first real line date replaces it.
                                            if (ABSUtil.compareSQLDates(wol.getExpectedDate(),
                                                    ABSUtil.getABSMaxDate()) != 0) {
                                                if (ABSUtil.compareSQLDates(wol.getExpectedDate(),
                                                        wo.getExpectedCompleteDate()) > 0 || (ABSUtil
                                                                .compareSQLDates(wo.getExpectedCompleteDate(),
                                                                        ABSUtil.getABSMaxDate()) == 0)) {
                                                    wo.setExpectedCompleteDate(wol.getExpectedDate());
                                                    woChanged = true;
                                                }
                                            }
                                            // The same latest-date rule applied to the internal
                                            // shipping date.
                                            if (ABSUtil.compareSQLDates(wol.getInternalShippingDate(),
                                                    ABSUtil.getABSMaxDate()) != 0) {
                                                if (ABSUtil.compareSQLDates(wol.getInternalShippingDate(),
                                                        wo.getInternalShippingDate()) > 0
                                                        || (ABSUtil.compareSQLDates(wo.getInternalShippingDate(),
                                                                ABSUtil.getABSMaxDate()) == 0)) {
                                                    wo.setInternalShippingDate(wol.getInternalShippingDate());
                                                    woChanged = true;
                                                }
                                            }
                                        }

                                        // The free-of-charge line joins the work order and moves
                                        // its dates with the same latest-date rule.
                                        if (wolFreeOfCharge != null) {
                                            // the workorder must be changed
                                            wo.getAllWorkOrderLines().add(wolFreeOfCharge);
                                            if (ABSUtil.compareSQLDates(wolFreeOfCharge.getExpectedDate(),
                                                    ABSUtil.getABSMaxDate()) != 0) {
                                                if ((ABSUtil.compareSQLDates(wolFreeOfCharge.getExpectedDate(),
                                                        wo.getExpectedCompleteDate()) > 0) || (ABSUtil.compareSQLDates(
                                                                wo.getExpectedCompleteDate(),
                                                                ABSUtil.getABSMaxDate()) == 0)) {
                                                    wo.setExpectedCompleteDate(wolFreeOfCharge.getExpectedDate());
                                                    woChanged = true;
                                                }
                                            }
                                            if (ABSUtil.compareSQLDates(wolFreeOfCharge.getInternalShippingDate(),
                                                    ABSUtil.getABSMaxDate()) != 0) {
                                                if ((ABSUtil.compareSQLDates(wolFreeOfCharge.getInternalShippingDate(),
                                                        wo.getInternalShippingDate()) > 0) || (ABSUtil.compareSQLDates(
                                                                wo.getInternalShippingDate(),
                                                                ABSUtil.getABSMaxDate()) == 0)) {
                                                    wo.setInternalShippingDate(wolFreeOfCharge.getInternalShippingDate());
                                                    woChanged = true;
                                                }
                                            }
                                        }

                                        if (!test) {
                                            if (woChanged) {
                                                pdWorkOrder.storeInfo(wo);
                                                // With both FIXEDWOREFERENCE and
                                                // EXTENDEDCUSTOMERSERVICE, the customer's reference
                                                // number gets the work order's new expected date.
                                                if (hasFIXEDWOREFERENCE && hasExtendedCustomerService) {
                                                    pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(
                                                            wo.getExpectedCompleteDate(), workOrderReferenceNumberID,
                                                            customer.getID());
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any other line failure is reported and the inventory is
                                        // skipped. Unlike OutOfServiceException, it does not mark
                                        // the run as failed.
                                        String message1;
                                        if (proxyPL == null) {
                                            ExceptionHandlerServer.addToLog(e.getMessage());
                                        } else {
                                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                                        }
                                        // The work order number is shown only in a final run; in a
                                        // test run the column stays empty.
                                        displayWearerInformation(we, proxyPL, logFile, test ? "" : wo.getWorkOrderNumber() + "");
                                        displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
                                        displayWearerInventoryDest((destWi == null ? wi : destWi), orderedQty, proxyPL,
                                                logFile);
                                        message1 = res.getString("msg_repl_Failed_to_create_wol") + " " + e.getMessage();
                                        if (proxyPL != null) {
                                            proxyPL.setErrorMessage(message1);
                                        }

                                        logFile.addLine(message1);
                                        if (errorMessage == null) {
                                            errorMessage = message1;
                                        }
                                        // Removes a destination inventory created for this
                                        // inventory, so it is not left without an order.
                                        if (destWi != null && !updatedDestWi && !test) {
                                            pdWearerInventory.remove(destWi.getID());
                                        }
                                        continue;
                                    }

                                    // noItems counts how many replaced items still get a flag
                                    // starting today when the replacement flag is not activated.
                                    // For example, source max 5 moved to a destination max of 3
                                    // leaves 2.
                                    int noItems = 0;
                                    if (destWi != null && destWi.getMaxInventory() < maxInventory) {
                                        noItems = maxInventory - destWi.getMaxInventory();
                                    }
                                    // add the single WolReplacement for OutscantSortBatch
                                    if (fromOutscanSortBatch && hasModuleNODELIVERYREASONS) {
                                        // Outscan sort batch: one WorkOrderLineReplacement for the
                                        // garment named by the first selection, linked to the
                                        // regular line.
                                        long id = ((Long) ((ReplacementRenewal) selections.get(0)).getUniqueIDs()
                                                .get(0)).longValue();
                                        UniqueItemNonPool uinp = new UniqueItemNonPool(id);

                                        // add the WorkOrderLineReplacement for the replacement
                                        WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
                                        wolr.setWorkOrderLine(wol);
                                        wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
                                        wolr.setReplacementUniqueitemLink(null);
                                        pdWorkOrderLineReplacement.create(wolr);
                                    }

                                    // flag only for specific uniques if there are some uniques
                                    if (!ragAfterReplacement
                                            && ((!replace.isReplaceOnlyQty() || replace.getReplaceOption() != 1))
                                            && uniques != null) {
                                        // Unique garments get flags unless the run rags after
                                        // replacement, or it is a quantity-only replacement with
                                        // replace option 1.
                                        Iterator it5 = uniques.iterator();
                                        // loop over unique garments of wearerinventory
                                        int index = 1;
                                        // For quantity-only replacement, only as many uniques as
                                        // the destination maximum are flagged, in query order. For
                                        // example, a destination maximum of 2 flags the first two.
                                        while (it5.hasNext() && ((!replace.isReplaceOnlyQty())
                                                || ((destWi != null && index <= destWi.getMaxInventory())
                                                        || (destWi == null && index <= replace.getDestMaxInventory())))) {
                                            // Each unique gets the replacement flag, inserted or
                                            // updated depending on whether it already carries that
                                            // flag.
                                            UniqueItemNonPool uinp = (UniqueItemNonPool) it5.next();
                                            // create uniqueitemflag for Replacement
                                            UniqueItemFlag uif = prepareUniqueItemFlag(flag, uinp);

                                            // if we activate the replacement flag, the start date should be set to
                                            // current date
                                            if (activateReplacementFlag == 1) {
                                                // Mode 1 starts the flag today and, without a
                                                // damage-scan search, uses up one of the noItems
                                                // counted above. Other modes start it at the max
                                                // date.
                                                uif.setStartDate(new Date(System.currentTimeMillis()));
                                                if (!searchForDamageScanFlag) {
                                                    noItems--;
                                                }
                                            } else {
                                                // otherwise the flag starts at the max date
                                                uif.setStartDate(ABSUtil.getABSMaxDate());
                                            }
                                            // Writes the free text on the replacement flag and
                                            // returns the reason description, which is reused in
                                            // the after-replacement flag below.
                                            String descr = setUniqueItemFlagFreeText(reasonCode, reasonCodeFreeOfCharge,
                                                    wo, uinp, uif);

                                            // merchandise buy-out charge for the replaced garment
                                            if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")
                                                    && flag.getID() == uif.getID() && !uinp.isCustomerOwned()) {
                                                // Merchandise buy-out charge for each replaced
                                                // unique garment that is not customer owned, when
                                                // that module is active.
                                                MBYOProcessing mbyoProcessing = (MBYOProcessing) Main
                                                        .getBean(MBYOProcessing.class);
                                                mbyoProcessing.createUniqueMBYOForReplacement(customerID, wi, uinp,
                                                        uif);
                                            }

                                            // All flags for this unique are collected here and
                                            // written in one storeAll call.
                                            ArrayList allflags = new ArrayList();
                                            allflags.add(uif);

                                            // The damage-scan flag follows the same start-date
                                            // rule and free text as the replacement flag.
                                            if (searchForDamageScanFlag) {
                                                UniqueItemFlag uniqueItemDamageScanFlag = prepareUniqueItemFlag(
                                                        damageScanFlag, uinp);
                                                if (activateReplacementFlag == 1) {
                                                    uniqueItemDamageScanFlag.setStartDate(new Date(System.currentTimeMillis()));
                                                } else {
                                                    uniqueItemDamageScanFlag.setStartDate(ABSUtil.getABSMaxDate());
                                                }
                                                setUniqueItemFlagFreeText(reasonCode, reasonCodeFreeOfCharge, wo, uinp,
                                                        uniqueItemDamageScanFlag);
                                                allflags.add(uniqueItemDamageScanFlag);
                                            }

                                            // In a test run flags are not stored; they are only
                                            // prepared.
                                            if (!test) {
                                                if (activateReplacementFlag == 2
                                                        || activateReplacementFlag == 3) {
                                                    // Modes 2 and 3 also give the garment the
                                                    // after-replacement flag (auto flag 20), starting
                                                    // today, stamped with the session user and the
                                                    // current time.
                                                    UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(
                                                            flagShowOnRepl.getID());
                                                    uniqueItemFlag.setCode(flagShowOnRepl.getCode());
                                                    uniqueItemFlag.setAllDescriptions(flagShowOnRepl.getAllDescriptions());
                                                    uniqueItemFlag.setStartDate(new Date(System.currentTimeMillis()));
                                                    uniqueItemFlag.setSystemUserID(session.getSysUserProfile().getID());
                                                    uniqueItemFlag.setTimestamp(new Timestamp(System.currentTimeMillis()));
                                                    uniqueItemFlag.setUniqueItemID(uinp.getID());

                                                    // check whether the unique already has the flag for after
                                                    // replacement
                                                    if (pdUniqueItemFlag.existsFlagForUniqueItem(
                                                            flagShowOnRepl.getID(), uinp.getID())) {
                                                        // If the after-replacement flag already exists, it
                                                        // is marked for update instead of insert.
                                                        uniqueItemFlag.setDbFlag('U');
                                                    } else {
                                                        uniqueItemFlag.setDbFlag('I');
                                                    }

                                                    // The free text names the work order, the reason
                                                    // code and its description, and the work order entry
                                                    // date. It uses the free-of-charge reason for free
                                                    // extra garments, and is cut to 80 characters like
                                                    // the other flags.
                                                    if (uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null) {
                                                        uniqueItemFlag
                                                                .setFreeText(res.getString("msg_repl_uif_FreeText")
                                                                        + wo.getWorkOrderNumber() + ">,<"
                                                                        + reasonCodeFreeOfCharge.getCode() + " " + descr
                                                                        + "> " + ABSUtil.getABSDateFormatted(
                                                                                session.getLocale(), wo.getEntryDate()));
                                                    } else {
                                                        uniqueItemFlag
                                                                .setFreeText(res.getString("msg_repl_uif_FreeText")
                                                                        + wo.getWorkOrderNumber() + ">,<"
                                                                        + reasonCode.getCode() + " " + descr + "> "
                                                                        + ABSUtil.getABSDateFormatted(
                                                                                session.getLocale(), wo.getEntryDate()));
                                                    }

                                                    if (uniqueItemFlag.getFreeText().length() > 80) {
                                                        uniqueItemFlag.setFreeText(
                                                                uniqueItemFlag.getFreeText().substring(0, 80));
                                                    }

                                                    allflags.add(uniqueItemFlag);
                                                }

                                                // Persists every collected flag of this unique at
                                                // once.
                                                pdUniqueItemFlag.storeAll(uinp.getID(), allflags);

                                                // Links the unique to the line that ordered its
                                                // replacement: the free-of-charge line for a free
                                                // extra garment, otherwise the regular line. The
                                                // work order's timestamp and user are refreshed from
                                                // the update.
                                                if ((reasonCodeFreeOfCharge != null) && uinp.isFreeExtraGarment()
                                                        && wolFreeOfCharge != null) {
                                                    pdUniqueItemFlag.updateColumn("UNIQUEITEMNONPOOL",
                                                            "UNIQUEITEM_ID", Long.valueOf(uinp.getID()),
                                                            "REPLACEMENTWORKORDERLINE_ID",
                                                            Long.valueOf(wolFreeOfCharge.getID()), 2);
                                                    wolFreeOfCharge.getWorkOrder()
                                                            .setTimestamp(pdUniqueItem.updateReplacementWoForUI(
                                                                    wolFreeOfCharge.getWorkOrder().getID(),
                                                                    uinp.getID()));
                                                    wolFreeOfCharge.getWorkOrder().setSystemUserID(getSysUserID());
                                                } else if (wol != null) {
                                                    pdUniqueItemFlag.updateColumn("UNIQUEITEMNONPOOL",
                                                            "UNIQUEITEM_ID", Long.valueOf(uinp.getID()),
                                                            "REPLACEMENTWORKORDERLINE_ID",
                                                            Long.valueOf(wol.getID()), 2);
                                                    wol.getWorkOrder()
                                                            .setTimestamp(pdUniqueItem.updateReplacementWoForUI(
                                                                    wol.getWorkOrder().getID(), uinp.getID()));
                                                    wol.getWorkOrder().setSystemUserID(getSysUserID());
                                                }
                                                // add the WorkOrderLineReplacement for each unique if hasBatchJob == true
                                                if (hasBatchJob && hasModuleNODELIVERYREASONS) {
                                                    // With BATCHJOB and NODELIVERYREASONS, each flagged
                                                    // unique also gets a WorkOrderLineReplacement. A
                                                    // failure to create one is ignored and does not stop
                                                    // the run.
                                                    WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
                                                    if (reasonCodeFreeOfCharge != null && uinp.isFreeExtraGarment()
                                                            && wolFreeOfCharge != null) {
                                                        wolr.setWorkOrderLine(wolFreeOfCharge);
                                                    } else if (wol != null) {
                                                        wolr.setWorkOrderLine(wol);
                                                    }
                                                    wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
                                                    wolr.setReplacementUniqueitemLink(null);
                                                    try {
                                                        pdWorkOrderLineReplacement.create(wolr);
                                                    } catch (ServerArchipelException e) {
                                                        // $JL-EXC$
                                                    }
                                                }

                                            }
                                            // Counts uniques processed, for the quantity-only cap
                                            // in the loop condition.
                                            index++;
                                        }// end of while

                                    }
                                    // for non uniques that have to be replaced we set the flag and the replacement
                                    // work order line
                                    if (nonUniques != null) {
                                        // Non-unique items always get the replacement flag and the
                                        // regular line. Unlike uniques, they are not limited by
                                        // the rag or quantity-only options.
                                        Iterator it4 = nonUniques.iterator();

                                        // loop over non-unique items
                                        while (it4.hasNext()) {
                                            NonUniqueItem nui = (NonUniqueItem) it4.next();
                                            // Flag start: today when mode 1 is active or noItems
                                            // is still positive (then one is used up), otherwise
                                            // the max date. For example, with noItems 2 and mode
                                            // 0, the first two items start today and the rest
                                            // start at the max date.
                                            nui.setFlag(flag);

                                            // the flag starts now if the replacement flag is activated or items are
                                            // left to flag
                                            if ((activateReplacementFlag != 1) && noItems <= 0) {
                                                nui.setFlagStartDate(ABSUtil.getABSMaxDate());
                                            } else {
                                                nui.setFlagStartDate(new Date(System.currentTimeMillis()));
                                                noItems--;
                                            }

                                            nui.setReplacementWorkOrderLine(wol);
                                            // Non-unique items are stored only in a final run.
                                            if (!test) {
                                                pdNonUniqueItem.store(nui);
                                            }

                                            // create a MBYO billing item if not strike off
                                            if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
                                                // Merchandise buy-out charge for each non-unique
                                                // item unless its reason code's inventory trigger is
                                                // 9.
                                                if (9 != pdReasonCode
                                                        .getInventoryTrigger(nui.getReasonCode().getID())) {
                                                    // not strike off - merchandise by out-charge
                                                    MBYOProcessing mbyoProcessing = (MBYOProcessing) Main
                                                            .getBean(MBYOProcessing.class);
                                                    mbyoProcessing.createNonUniqueMBYOForReplacement(customerID, wi,
                                                            nui);
                                                }
                                            }
                                        } // loop over nonuniques

                                        // add a wearerinventoryprice
                                        // delete old prices for new product
                                        if (destWi == null) {
                                            // Prices stay on the source inventory when there is no
                                            // destination. The empty-price option marks all
                                            // existing prices for deletion, while a destination
                                            // price is inserted as the only price in the list.
                                            if (replace.getDestPrice() == null && replace.isNullPrice()) {
                                                ArrayList prices = pdWearerInvPrice.loadAll(wi.getID());
                                                if (prices != null) {
                                                    Iterator it4_1 = prices.iterator();
                                                    while (it4_1.hasNext()) {
                                                        WearerInvPrice wip = (WearerInvPrice) it4_1.next();
                                                        wip.setDbFlag('D');
                                                    }
                                                }
                                                wi.setDefaultPrices(prices);
                                            } else if (replace.getDestPrice() != null) {
                                                WearerInvPrice wip = replace.getDestPrice();
                                                wip.setDbFlag('I');
                                                ArrayList prices = new ArrayList();
                                                prices.add(wip);
                                                wi.setDefaultPrices(prices);
                                            }
                                        }

                                        // The source inventory is written only here, in a final
                                        // run, so its reduced maximum, modifications and prices
                                        // are stored only when the non-unique list is not null.
                                        // With mode 1, the replaced quantity is added to the
                                        // quantity to be returned.
                                        if (!test) {
                                            if (activateReplacementFlag == 1) {
                                                wi.setQtyToBeReturnedReplacement(
                                                        wi.getQtyToBeReturnedReplacement() + replacedQty);
                                            }
                                            pdWearerInventory.store(wi);
                                        }
                                    }

                                    // display info
                                    if (!woFailedToCreate) {
                                        // The wearer line is written only when no line of this
                                        // employment failed with OutOfServiceException. Source and
                                        // destination lines are always written.
                                        displayWearerInformation(we, proxyPL, logFile, test ? "" : (wo.getWorkOrderNumber() + ""));
                                    }
                                    // Shows the source after any reduction of its maximum, and the
                                    // destination with the ordered quantity.
                                    displayWearerInventorySource(wi, replacedQty, wi.getMaxInventory(), proxyPL,
                                            logFile);
                                    displayWearerInventoryDest((destWi == null ? wi : destWi), orderedQty, proxyPL,
                                            logFile);
                                    // Reports modifications of the line that are inactive at the
                                    // work order's needed date. The regular line is checked first,
                                    // the free line when there is no regular one.
                                    checkInactiveModifications(proxyPL, logFile,
                                            (wol != null) ? wol : wolFreeOfCharge,
                                            (wo.getNeededDate()));
                                    // A pending work order for the same product, size and
                                    // finishing method raises a warning unless the line was
                                    // appended to an existing work order.
                                    if (existsWorkOrders && !appendToExistingWorkOrder) {
                                        // display warning message
                                        message = res.getString("msg_repl_workorders_in_progress");
                                        if (proxyPL != null) {
                                            proxyPL.setWarningMessage(message);
                                        }
                                        logFile.addLine(message);
                                        if (errorMessage == null) {
                                            errorMessage = res.getString("msg_web_generatewo14");
                                        }
                                    }

                                    // Appending to an existing work order is reported with that
                                    // work order's number.
                                    if (appendToExistingWorkOrder) {
                                        // display warning message
                                        message = res.getString("msg_repl_appendToWo") + " " + wo.getWorkOrderNumber();
                                        if (proxyPL != null) {
                                            proxyPL.setWarningMessage(message);
                                        }
                                        logFile.addLine(message);
                                    }
                                } // something to replace
                            } // loop over all wearerinventories of wearer

                            // One warning per employment when any replaced inventory held
                            // free-of-charge garments.
                            if (bOldWearerInventoryContainsFOC && (proxyPL != null)) {
                                proxyPL.setWarningMessage(res.getString("msgWearerInventoryContainsFOC"));
                            }

                        } // wearerinventories found

                    } // loop over employments
                    // Folds earlier employments' failures back in, so the commit decision below
                    // covers the whole selection.
                    woFailedToCreate |= woFailedInRun;

                    // commit work for each selection
                    if (proxyPL != null) {
                        // With a listener only the footer is shown. Without one, each selection is
                        // committed on its own unless the run is a test, committing is off, or a
                        // line failed.
                        displayFooterTable(proxyPL, logFile);
                    } else {
                        if (!test && bCommitTrans && !woFailedToCreate) {
                            Transaction.commit();
                        }
                    }

                } // wearer found
            } // loop over ReplacementRenewal Objects

            // The final bar step (see the bar sizing above).
            if (proxyPL != null) {
                proxyPL.incrementBar();
            }
            // In a final run, work orders created in this run that ended without lines are deleted
            // and removed from the result. Reused existing work orders are kept.
            it = workOrders.iterator();
            while (it.hasNext() && !test) {
                WorkOrder wo = (WorkOrder) it.next();
                if (!wo.isCreateForReplacementNow()
                        || (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() != 0)) {
                    continue;
                }
                pdWorkOrder.remove(wo.getID());
                it.remove();
            }

            // A test run returns null, after the finally block closes the log and the listener.
            if (test) {
                return null;
            }

            // A failed line rolls back everything since the last commit, except for the batch
            // dialog, whose caller handles the transaction. Otherwise the run commits when
            // bCommitTrans is set.
            if (woFailedToCreate && !dialogCode.equals("ReturnToStockOrRagInBatch")) {
                Transaction.rollback();
            } else if (bCommitTrans) {
                Transaction.commit();
            }

            result.add(errorMessage);
            // For example, a run where one line hit OutOfServiceException returns [message] and is
            // rolled back; a clean run returns [first warning or null, work orders].
            if (!woFailedToCreate) {
                result.add(workOrders);
            }
            return result;
        } catch (RuntimeException e) {
            // Runtime exceptions propagate unchanged. Checked ones are logged and handled below,
            // and the method then returns null.
            throw e;
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("msg_repl_unexpected_exception") + " " + e.getMessage());
            }
            if (logFile != null) {
                logFile.addLine(res.getString("msg_repl_unexpected_exception") + " " + e.getMessage());
            }
            ExceptionHandlerServer.handle(e);
        } finally {
            // Always closes the log file and, when this method built it, the listener, including
            // after the early returns above.
            if (logFile != null) {
                logFile.end();
            }
            if ((proxyPL != null) && (endProxyPL)) {
                proxyPL.endProcess(session);
            }
        }
        return null;
    }


		/**
		 * Shows the message on the listener, writes it to the log, and returns the message as the
		 * new error message only when none was set before.
		 */
		private String composeErrorMessage(ProxyCallbackProgressListenerWithLogger proxyPL, String errorMessage, 
			                               ProcessLogFile logFile, String message) throws ServerArchipelException
		{
			if (proxyPL != null)
			{
				proxyPL.setErrorMessage(message);
			}	
			logFile.addLine(message);
			if (errorMessage == null)
			{
				errorMessage = message;
			}
			return errorMessage;
		}

		/**
		 * Builds the flag free text: the message prefix, work order number, reason code and
		 * localized description, and the work order entry date. Returns the description alone so
		 * callers can reuse it.
		 */
		private String setUniqueItemFlagFreeText(ReasonCode reasonCode, ReasonCode reasonCodeFreeOfCharge,
													WorkOrder wo, UniqueItemNonPool uinp, UniqueItemFlag uif)
		{
			String descr = "";
			// Free extra garments use the free-of-charge reason only when one is given; otherwise
			// the regular reason code is used, which must then be non-null.
			if (uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null)
			{
				if (reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()) != null)
				{
					descr = reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()).getDescription();
				}
				uif.setFreeText(res.getString("msg_repl_uif_FreeText")+wo.getWorkOrderNumber()+">,<"+
						reasonCodeFreeOfCharge.getCode()+" "+descr+"> "+
						ABSUtil.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
			}
			else
			{
				if (reasonCode.getDescription(session.getCurrentLanguage()) != null)
				{
					descr = reasonCode.getDescription(session.getCurrentLanguage()).getDescription();
				}
				uif.setFreeText(res.getString("msg_repl_uif_FreeText")+wo.getWorkOrderNumber()+">,<"+
								reasonCode.getCode()+" "+descr+"> "+
								ABSUtil.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
			}
			// Longer texts are truncated.
			if (uif.getFreeText().length() > 80)
			{
				uif.setFreeText(uif.getFreeText().substring(0, 80)); // freetext is max 80 chars
			}
			return descr;
		}

		/**
		 * Builds a flag of the given type for a unique item. It is marked 'U' when the item
		 * already carries that flag, so storeAll updates it, and 'I' otherwise.
		 */
		private UniqueItemFlag prepareUniqueItemFlag(Flag flag, UniqueItemNonPool uinp)
				throws ServerArchipelException
		{
			UniqueItemFlag uif = new UniqueItemFlag(flag.getID());
			uif.setFlagType(flag.getFlagType());
			if ( pdUniqueItemFlag.existsFlagForUniqueItem(flag.getID(), uinp.getID()))
			{
				uif.setDbFlag('U');
			}
			else
			{
				uif.setDbFlag('I');
			}
			return uif;
		}

		/**
		 * This method creates a new wearerinventory dto that is used to replace the original wearerinventory
		 * @param phaseOutWi, the wearerinventory that will be put mutation
		 * @param alternativeSizeID, a different size then the matching size
		 * @param alternativeEmblemTemplateID, a different emblemtemplatenID
		 * @return the phase-out dto, or null when no product conversion applies
		 * @throws ServerArchipelException
		 */
		private DTOPhaseOutWearerInventory buildPhaseOutWearerInventoryDTO(WearerInventory phaseOutWi, long alternativeSizeID, 
																		   long alternativeEmblemTemplateID) throws ServerArchipelException
		{

			// The customer is reached through the inventory's employment and wearer, so these must
			// be populated.
			long custID = phaseOutWi.getWearerEmployment().getWearer().getCustomer().getID();
			long prodID = phaseOutWi.getProduct().getID();
			long sizeID = phaseOutWi.getSizeDefinition().getID();
			long finMethID = phaseOutWi.getFinishingMethod().getID();
			DTOProductConversion dtoProdConv = null;
			ProductConversionSize pcSize = null;
			long destSizeID = -1;
			long destFmID = -1;
			EmblemTemplate destEmblemTemplate = null;
			DTOPhaseOutWearerInventory dtoPhaseOutWi = null;
			
			try
			{
				// lookup product conversion (dto)
				dtoProdConv = pdProductConversion.getProductConversionDTO(custID, prodID, true, -1);
				// No product conversion for the customer and product means no phase-in inventory:
				// the method returns null and the caller creates a plain inventory.
				if (dtoProdConv != null)
				{
					// lookup conversion size
					pcSize = pdProductConversionSize.getProductConversionSize (dtoProdConv.getID(), sizeID);
					
					// set destination size. If user provides size, use that one.
					// if no size provided by user, choose original mapping, otherwise the size is unknown
					if (alternativeSizeID != -1)
					{
						// An explicit alternative size wins. Otherwise the conversion's size
						// mapping for the source size is used, and -1 marks the destination size
						// as unknown.
						destSizeID = alternativeSizeID;
					}
					else
					{
						if (pcSize != null)
						{
							destSizeID = (pcSize.getDestinationSizeDefinition() != null) ? pcSize.getDestinationSizeDefinition().getID() : -1;
						}
						else
						{
							destSizeID = -1; //unknown
						}
					}
					
					// get source productlistpercustomer
					ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, custID, prodID, sizeID, 
							                                                            finMethID, -1, false, true);

					// find a productconversionline containing the source plpc
					ProductConversionLine pcLine = pdProductConversionLine.getProductLineToConvertTo(sourcePLPC.getID(), -1);
					// The destination finishing method comes from the conversion line's
					// destination product list entry, or -1 when there is none.
					if (pcLine != null)
					{
						destFmID = (pcLine.getDestinationPLPC().getFinishingMethod() != null) ? 
								pcLine.getDestinationPLPC().getFinishingMethod().getID() : -1;	
					}
					
					// clone a phase-in wearer inventory
					WearerInventory phaseInWi = (WearerInventory) phaseOutWi.makeCopy();
					// The phase-in inventory copies the phase-out one, then takes the conversion's
					// product, the chosen size and finishing method, zero quantities, and the
					// conversion start date as active date.
					if (phaseInWi != null)
					{
						phaseInWi.setProduct(new Product(dtoProdConv.getProductID()));
						pdProduct.load(phaseInWi.getProduct());							
						phaseInWi.setSizeDefinition(new SizeDefinition(destSizeID));
						pdSizeDefinition.load(phaseInWi.getSizeDefinition());
						phaseInWi.setFinishingMethod(new FinishingMethod(destFmID));
						pdFinishingMethod.load(phaseInWi.getFinishingMethod());
						phaseInWi.setMaxInventory(0);
						phaseInWi.setMaxFreeOfCharge(0);
						phaseInWi.setCircInventory(0);
						phaseInWi.setFreeOfChargerQty(0);
						phaseInWi.setChangesPerWeek(0);						
						phaseInWi.setDateActive(dtoProdConv.getStartDate());		
						
						// An explicit alternative emblem template wins. Otherwise the conversion's
						// template is used when its id is positive, and no template otherwise.
						if (alternativeEmblemTemplateID != -1)
						{		
							destEmblemTemplate = new EmblemTemplate(alternativeEmblemTemplateID);
						}
						else
						{
							destEmblemTemplate = (dtoProdConv.getEmblemTemplateID() > 0) ? new EmblemTemplate(dtoProdConv.getEmblemTemplateID()) : null;
						}
						
						phaseInWi.setEmblemTemplate(destEmblemTemplate);
						
						dtoPhaseOutWi = new DTOPhaseOutWearerInventory();
						dtoPhaseOutWi.setPhaseOutWearerInventory(phaseOutWi);
						dtoPhaseOutWi.setPhaseInWearerInventory(phaseInWi);
						// The size mapping is stored only when its destination size is the size
						// actually chosen, so an alternative size is not tied to a different
						// mapping.
						dtoPhaseOutWi.setProductConversionSize(
								((pcSize != null && pcSize.getDestinationSizeDefinition() != null) && (pcSize.getDestinationSizeDefinition().getID() == destSizeID)) ?
								pcSize : null);
						// The DTO is also registered on the employment, so its product-conversion
						// list includes this phase-out/phase-in pair.
						phaseOutWi.getWearerEmployment().getWearerInventoriesForProductConversion().add(dtoPhaseOutWi);				
					}
				}
			}
			catch (Exception Ex)
			{
				// Any failure is handled here and the method returns whatever DTO was built so
				// far, possibly null.
				ExceptionHandlerServer.handle(Ex, session.getSysUserProfile().getName());			
			}	
			return dtoPhaseOutWi;
		}

		/**
		 * Links sourceWi as phase-out inventory to destinationWi as phase-in. createPowi chooses
		 * between creating a new link row and storing over an existing one.
		 */
		private void linkByPhaseOutWearerInventory(long customerID, WearerInventory sourceWi, 
				WearerInventory destinationWi, boolean createPowi) throws Exception
		{
			PhaseOutWearerInventory storePowi = new PhaseOutWearerInventory(sourceWi.getID());
			storePowi.setPhaseInWearerInventory(destinationWi);
			
			// set productConversionSize if its destination size equals the source size
			ProductConversionSize newPcs = null;
			// The size mapping is attached only when it maps the source size onto itself. For
			// example, a source size mapped to a different destination size is stored without a
			// mapping.
			DTOProductConversion pc = pdProductConversion.getProductConversionDTO(customerID, sourceWi.getProduct().getID(), true, -1);
			if (pc != null)
			{
				ProductConversionSize pcs = pdProductConversionSize.getProductConversionSize(pc.getID(), sourceWi.getSizeDefinition().getID());	
				newPcs = (pcs != null && pcs.getDestinationSizeDefinition() != null &&
								pcs.getDestinationSizeDefinition().getID() == sourceWi.getSizeDefinition().getID()) ?
								pcs : 
								null;	
			}
			storePowi.setProductConversionSize(newPcs);
			// Copies the destination's product and size codes onto the source, so later runs
			// recognise the link by code.
			if ((destinationWi.getProduct() != null) &&
				(destinationWi.getProduct().getCode() != null))
			{
				sourceWi.setPhaseInProductCode(destinationWi.getProduct().getCode());
			}
			if ((destinationWi.getSizeDefinition() != null) &&
					(destinationWi.getSizeDefinition().getCode() != null))	
			{
				sourceWi.setPhaseInSizeCode(destinationWi.getSizeDefinition().getCode());			
			}
			if (createPowi)
			{
				pdPhaseOutWearerInventory.create(storePowi);
			}
			else
			{
				pdPhaseOutWearerInventory.store(storePowi);
			}
		}

		/**
		 * Based on the given replacementRenewal, the eventually destination product will be filled in
		 * @param replace
		 * @param customerID
		 * @return true if the destination was set from a committed product conversion
		 * @throws ServerArchipelException
		 */
		private boolean setDestinationProductAsConvertedProduct(ReplacementRenewal replace, long customerID) throws ServerArchipelException
		{
			// Returns true only when the selection's source product list entry has a conversion
			// line whose conversion has status 1 and starts on or before the selection's start
			// date.
			long product_id = 0;
			long size_id = 0;
			long  finishing_id = -1;
			if ( (replace != null) && (replace.getProduct() != null) && 
				 (replace.getSize() != null || replace.getDestSize() != null) )
			{
				product_id = replace.getProduct().getID();
				// The source size is the selection's size, or its destination size when no source
				// size is given.
				size_id = (replace.getSize() != null) ? replace.getSize().getID() : replace.getDestSize().getID();
				finishing_id = (replace.getFinishingMethod() != null) ? replace.getFinishingMethod().getID() : -1;
				ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, customerID, product_id, size_id, 
						                                                            finishing_id, -1, false, true);

				if (sourcePLPC == null )
				{
					return false;
				}
				ProductConversionLine conversionLine =  pdProductConversionLine.getProductLineToConvertTo(sourcePLPC.getID(), -1);
				if (conversionLine != null)
				{
					ProductConversion productConversion = conversionLine.getProductConversion();

					// A conversion whose status is not 1 is ignored, even when its line exists.
					if (productConversion.getStatus() != 1)
					{
						return false;
					}
					
					pdPLPC.loadInfo(conversionLine.getDestinationPLPC());
				
					// only convert when the conversion starts on or before the replacement start date
					if (ABSUtil.compareSQLDates(productConversion.getStartDate(), replace.getStartDate()) <= 0)
					{
						// Redirects the selection to the conversion's destination product, size
						// and finishing method. The destination start date becomes the conversion
						// start date.
						replace.setDestProduct(productConversion.getDestinationProduct());
						// The target size is resolved from the conversion's size mapping, with the
						// selection's wearer inventory id passed along.
						long sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(productConversion.getID(), size_id, replace.getWearerInventoryId());
						replace.setDestSize(new SizeDefinition(sizeToConvertTo));
						pdSizeDefinition.loadInfo(replace.getDestSize());					
						replace.setDestFinishingMethod(conversionLine.getDestinationPLPC().getFinishingMethod());
						pdFinishingMethod.loadInfo(replace.getDestFinishingMethod());
						replace.setDestStartDate(productConversion.getStartDate()); 
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		/**
		 * This method create a new wearerinventory based e.g. on the sourceWearerinventory or replacement-parms 
		 * @param wi
		 * @param we
		 * @param replace
		 * @param replacedQty
		 * @return the new destination wearerinventory
		 * @throws ServerArchipelException
		 */
		private WearerInventory createDestinationWearerInventory(WearerInventory wi, WearerEmployment we,
							ReplacementRenewal replace, int replacedQty) throws ServerArchipelException
		{
			// Builds the destination inventory in memory only; the caller persists it. Each
			// destination attribute falls back to the source value when the selection leaves it
			// null.
			WearerInventory destWi = new WearerInventory();
			destWi.setWearerEmployment(we);
			destWi.setProduct((replace.getDestProduct() == null) ? wi.getProduct() : replace.getDestProduct());
			destWi.setSizeDefinition((replace.getDestSize() == null) ? wi.getSizeDefinition() : replace.getDestSize());
			destWi.setFinishingMethod((replace.getDestFinishingMethod() == null) ? wi.getFinishingMethod() : replace.getDestFinishingMethod());
			
			// Emblem template, special grade and season share one rule: a positive id sets it, a
			// zero or negative id clears it, and null keeps the source value.
			if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0)
			{
				destWi.setEmblemTemplate(replace.getDestEmblemTemplate());
			}
			else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() <= 0) 
			{
				destWi.setEmblemTemplate(null);
			}
			else
			{
				destWi.setEmblemTemplate(wi.getEmblemTemplate());
			}
			if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() > 0)
			{
				destWi.setSpecialGrade(replace.getDestSpecialGrade());
			}
			else if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() <= 0) 
			{
				destWi.setSpecialGrade(null);
			}
			else
			{
				destWi.setSpecialGrade(wi.getSpecialGrade());
			}
			// Free-of-charge maximum is copied from the source; circulating and free quantities
			// start at 0 because no garments are issued yet.
			destWi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge());
			destWi.setChangesPerWeek((replace.getDestChangesPerWeek() > 0) ? replace.getDestChangesPerWeek() : wi.getChangesPerWeek());
			destWi.setCircInventory(0);
			destWi.setFreeOfChargerQty(0);
			// Method 2 takes exactly the replaced quantity as maximum. Otherwise the requested
			// destination maximum is used when positive, else the source maximum; for example,
			// requested 0 with source max 4 gives 4.
			destWi.setMaxInventory(
					(difCircMethod == 2) ? replacedQty : 
						(replace.getDestMaxInventory() > 0 ? replace.getDestMaxInventory() : wi.getMaxInventory()));
			
			// Set dateFrom and dateUnTil. Within wearer borders
			Date startDate = (replace.getDestStartDate() == null) ? wi.getDateActive() : replace.getDestStartDate();
			// The start date is clamped to the wearer's active date, and the end date to the
			// wearer's inactive date, so the new inventory never lies outside the wearer's active
			// period.
			if (ABSUtil.compareSQLDates(startDate, we.getWearer().getDateActive()) < 0)
			{
				startDate = we.getWearer().getDateActive();
			}
			destWi.setDateActive(startDate);
			Date endDate = (replace.getDestEndDate() == null) ? wi.getDateInActive() : replace.getDestEndDate();
			if (ABSUtil.compareSQLDates(endDate, we.getWearer().getDateInactive()) > 0)
			{
				endDate = we.getWearer().getDateInactive();
			}
			destWi.setDateInActive(endDate);
			destWi.setSwingSuitStatus(wi.getSwingSuitStatus());
			if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0)
			{
				destWi.setSeason(replace.getDestSeason());
			}
			else if (replace.getDestSeason() != null && replace.getDestSeason().getID() <= 0)
			{
				destWi.setSeason(null);
			}
			else
			{
				destWi.setSeason(wi.getSeason());
			}
			// Return counters start at 0 for the new inventory.
			destWi.setReturnedQty(0);
			destWi.setQtyToBeReturnedDecreaseMax(0);
			destWi.setQtyToBeReturnedReplacement(0);
			
			// Temporary rent stop dates and the remark are carried over from the source.
			destWi.setTemporaryRentStopStartDate(wi.getTemporaryRentStopStartDate());	
			destWi.setTemporaryRentStopEndDate(wi.getTemporaryRentStopEndDate());
			destWi.setRemark(wi.getRemark());
			// -999 means no dispense credit was chosen, and the source's credit is kept.
			if (replace.getDestDispenseCredit() != -999)
			{
				destWi.setDispenseCredit(replace.getDestDispenseCredit());
			}
			else
			{
				destWi.setDispenseCredit(wi.getDispenseCredit());
			}
			destWi.setPersonalizedGarment(wi.isPersonalizedGarment());			
			// Set modifications
			ArrayList modifications = new ArrayList();
			// Same three-slot rule as for in-place changes (-2 drop, -1 keep when valid for the
			// destination product, other ids insert). Here the validity check uses the destination
			// product.
			for (int j=0; j<3;j++) 
			{
				if (replace.getDestModification(j).getID() != -2)
				{
					if (replace.getDestModification(j).getID() == -1)
					{ //- no strategy has been set for this modification
						WearerInventoryModification wim = getModification(wi.getID(), destWi.getProduct().getID(), (short)(j+1));
						if (wim != null) 
						{
							modifications.add(wim);
						}
					}
					else
					{
						WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());							
						wim.setSequenceNumber((short)(j+1));
						wim.setDbFlag('I');
						modifications.add(wim);
					}				
				}
			}
			destWi.setAllModifications(modifications);

			// set Prices
			if (replace.getDestPrice() == null && !replace.isNullPrice())
			{
				// When no price is chosen and the empty-price option is off, every source price is
				// copied as an insert for the new inventory.
				ArrayList prices = pdWearerInvPrice.loadAll(wi.getID());
				if (prices != null)
				{
					Iterator priceIterator = prices.iterator();			
					while (priceIterator.hasNext())
					{
						WearerInvPrice wip = (WearerInvPrice)priceIterator.next();							
						wip.setDbFlag('I');								
					}
				}
				destWi.setDefaultPrices(prices);
			}
			else if (replace.getAllPrices() != null)
			{
				// Otherwise all prices on the selection are inserted. Prices without an inventory
				// are attached to the new one.
				ArrayList prices = new ArrayList();
				Iterator allPricesIterator = replace.getAllPrices().iterator();
				while (allPricesIterator.hasNext())
				{
					WearerInvPrice wip = (WearerInvPrice)allPricesIterator.next();						
					wip.setDbFlag('I');
					if (wip.getWearerInventory() == null)
					{
						wip.setWearerInventory(destWi);									
					}
					prices.add(wip);	
				}
				destWi.setDefaultPrices(prices);
			}
			return destWi;
		}

		/**
		 * Based on the replacementRenewal, get a correct destination inventory
		 * @param employmentID
		 * @param replace
		 * @return the matching destination inventory, or null if none is found
		 * @throws ServerArchipelException
		 */
		private WearerInventory getDestinationInventory (long employmentID, ReplacementRenewal replace) throws ServerArchipelException 
		{
			// Uses the transaction's connection, so it sees rows written earlier in the same run.
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try
			{
				// Status id of ("UI", "20"), used to count circulating customer-owned and lease
				// garments.
				long statusInCirculationID = AppServer.getInstance().getStatusID("UI",
						"20",session.getLocale());
				// The destination product, and the size when given, are written into the SQL text;
				// only the status and employment values are bound. The first matching row wins.
				String sqlStatement = "select a.wearerinventory_id, " +
						       " (select count(ui.uniqueitem_id)" +
						         " from uniqueitem ui, uniqueitemnonpool uinp" +
						         " where uinp.wearerinventory_id = a.wearerinventory_id and" +
						               " ui.uniqueitem_id = uinp.uniqueitem_id and" +
						               " ui.customerowned = 'Y' and ui.status_id = ?) countCOG," +
						       " (select count(ui.uniqueitem_id)" +
						         " from uniqueitem ui, uniqueitemnonpool uinp" +
						         " where uinp.wearerinventory_id = a.wearerinventory_id and" +
						               " ui.uniqueitem_id = uinp.uniqueitem_id and" +
						               " ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease" +
						  " from wearerinventory a " +
						  " where a.weareremployment_id = ? and a.product_id = "+String.valueOf(replace.getDestProduct().getID());
				
			    if (replace.getDestSize() != null)
			    {
			        sqlStatement = sqlStatement + " and a.sizedefinition_id = "+String.valueOf(replace.getDestSize().getID());				
			    }
				stmt = con.prepareStatement(sqlStatement);
			    stmt.setLong(1, statusInCirculationID);
			    stmt.setLong(2, statusInCirculationID);				
			    stmt.setLong(3, employmentID);
			    rs = stmt.executeQuery();
			    if (rs.next())
			    {
			    	long id = rs.getLong(1);
			    	WearerInventory wi = new WearerInventory(id);
			    	pdWearerInventory.load(wi);
			    	// The counts are kept on the inventory for the remark column of the source
			    	// display.
			    	wi.setCircInvCOG(rs.getInt(2));
			    	wi.setCircInvLease(rs.getInt(3));
			    	return wi;
			    }
			    return null;
			} 
			catch (Exception e)
			{
				// Failures are handled and null is returned, so the caller treats the case as "no
				// existing destination".
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
				return null;
			}
			finally
			{
				try
				{
					DbUtils.close(rs, stmt);
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());			
				}
			}
		}


	/**
	 * Writes one line both to the listener, when present, and to the log file.
	 */
	private void addMsg(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String msg) throws ServerArchipelException{
		if (proxyPL != null)
			proxyPL.setMessage(msg);
		
		logFile.addLine(msg);
	}

	/**
	 * Writes the selection's criteria, then what it is replaced with, then the run type. Unset
	 * criteria print as "all", unset destinations as "same", and cleared emblem or season as
	 * "empty".
	 */
	private void displayHeader(Customer customer, ReplacementRenewal replace, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, boolean isTest) throws ServerArchipelException{

		// Labels are padded to 30 characters, or 60 for the garment-age filters, so the values
		// line up in the log.
		String txt = ABSUtil.rightPad(res.getString("msg_repl_Customer"), 30, ' ') + ": " + customer.getNumber() + " " + customer.getName();
		addMsg(proxyPL, logFile, txt);
		
		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		txt =  res.getString("msg_repl_Replace");
		addMsg(proxyPL, logFile, txt);
		
		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		txt = ABSUtil.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + replace.getProduct().getCode() + " " + (replace.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getProduct().getDescription(session.getCurrentLanguage()).getDescription());
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		if (replace.getWearer() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + replace.getWearer().getWearerNumber() + " " + replace.getWearer().getFullName();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getEmploymentNr() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + replace.getEmploymentNr();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDepartment() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + replace.getDepartment().getNumber() + " " + replace.getDepartment().getDescription();
		else
			txt =  ABSUtil.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getFunction() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + replace.getFunction().getCode() + " " + replace.getFunction().getDescription();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getStartDate() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearers_s_start_date"), 30, ' ') + ": " + replace.getStartDate();
		else
			txt =  ABSUtil.rightPad(res.getString("msg_repl_Wearer_s_start_date"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		if (replace.getSize() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + replace.getSize().getCode() + " " + (replace.getSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getSize().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getFinishingMethod() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + replace.getFinishingMethod().getCode() + " " + (replace.getFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getNrChanges() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getNrChanges();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getMaxInventory() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getMaxInventory();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		if (replace.getNrWeeks() > 0) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with"), 60, ' ') + ": " + replace.getNrWeeks();
			addMsg(proxyPL, logFile, txt);
		}

		if (replace.getNrWashes() > 0) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with1"), 60, ' ') + ": " + replace.getNrWashes();
			addMsg(proxyPL, logFile, txt);
		}

		if (replace.isEndContractInPast()) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with2"), 60, ' ');
			addMsg(proxyPL, logFile, txt);
		}

		if (replace.getIssuedBefore() != null) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_issued"), 60, ' ') + ": " + replace.getIssuedBefore();
			addMsg(proxyPL, logFile, txt);
		}

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		txt =  res.getString("msg_repl_To_be_replace_with");
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestProduct() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + replace.getDestProduct().getCode() + " " + (replace.getDestProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestProduct().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestSize() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + replace.getDestSize().getCode() + " " + (replace.getDestSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestSize().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestFinishingMethod() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + replace.getDestFinishingMethod().getCode() + " " + (replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestChangesPerWeek() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getDestChangesPerWeek();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestMaxInventory() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getDestMaxInventory();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestStartDate() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + replace.getDestStartDate();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestEndDate() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + replace.getDestEndDate();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);


		// An emblem or season id of exactly 0 falls into the "same" text here, while
		// createDestinationWearerInventory clears it for ids <= 0.
		if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + replace.getDestEmblemTemplate().getCode() + " " + replace.getDestEmblemTemplate().getDescription();
		else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() < 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + replace.getDestSeason().getCode();
		else if (replace.getDestSeason() != null && replace.getDestSeason().getID() < 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);


		// The flat-rate price line appears only when wearer inventory prices are enabled and the
		// customer does not allow a wearer total price.
		if (settingWearerInventPrice && !customer.isAllowWearerTotalPrice()) {
			if (replace.getDestPrice() != null)
				txt = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": " + replace.getDestPrice().getPrice();
			else if (replace.isNullPrice())
				txt = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
			else
				txt = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": " + res.getString("msg_repl_Same");
			addMsg(proxyPL, logFile, txt);
		}
		
		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		
		txt = res.getString("msg_repl_type_of_run") + " : " + (isTest ? res.getString("msg_repl_test") : res.getString("msg_repl_final"));
		addMsg(proxyPL, logFile, txt);
	}

	/**
	 * Prints the column headers of the result table between 175-character dash lines.
	 */
	private void displayHeaderTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{
		String txt = ABSUtil.rightPad("-", 175, '-');
		addMsg(proxyPL, logFile, txt);

		txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer"), 50, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Employment_"), 60, ' ') + 
				res.getString("msg_repl_Work_Order_");
		addMsg(proxyPL, logFile, txt);

		// Column widths are 40, 10, 10, 9, 9, 10, 9 and 9. The source and destination rows below
		// reproduce them with one leading space plus 39.
		txt = ABSUtil.rightPad(res.getString("msg_repl_Source_Product"), 40, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Size"), 10, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Fin_Meth_"), 10, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Changes"), 9, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Max_Inv_"), 9, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Circ_Inv"), 10, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Replaced"), 9, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Ordered"), 9, ' ') + 
				res.getString("msg_repl_remark");
		addMsg(proxyPL, logFile, txt);


		txt =  res.getString("msg_repl_Destination_Product");
		addMsg(proxyPL, logFile, txt);

		txt = ABSUtil.rightPad("-", 175, '-');
		addMsg(proxyPL, logFile, txt);
	}

    /**
     * Writes one wearer row: number and name padded to 50, employment sequence padded to 60, then
     * the work order text given by the caller ("-" or a number).
     */
    private void displayWearerInformation(WearerEmployment we, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String workorder) throws ServerArchipelException{

        	String txt = ABSUtil.rightPad(we.getWearer().getWearerNumber() + " " + we.getWearer().getFullName(), 50, ' ') + 
        				 ABSUtil.rightPad(we.getSequenceNumber() + "", 60, ' ') + workorder;
            if (proxyPL != null) 
            	proxyPL.setMessage(txt);
                      
            logFile.addLine(txt);
        }

    /**
     * Source row: the Max Inv column shows orderQuantity and the Replaced column shows quantity.
     * The remark lists circulating customer-owned and lease garment counts when positive.
     */
    private void displayWearerInventorySource(WearerInventory sourceWi, int quantity, int orderQuantity, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{
 		String remark = "";
		if (sourceWi.getCircInvCOG() > 0)
			remark = res.getString("msg_repl_cog_items") + " " + sourceWi.getCircInvCOG();
		if (sourceWi.getCircInvLease() > 0)
			remark += (remark.length() > 0 ? " " : "") + res.getString("msg_repl_lease_items") + " " + sourceWi.getCircInvLease();
		
 		String txt = " " + 
    					ABSUtil.rightPad(sourceWi.getProduct().getCode() + " " + (sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(session.getCurrentLanguage()).getDescription()) , 39, ' ') + 
    					ABSUtil.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ') + 
    					ABSUtil.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ') + 
    					ABSUtil.rightPad(sourceWi.getChangesPerWeek() + "", 9, ' ') + 
    					ABSUtil.rightPad(orderQuantity  + "", 9, ' ') + 
    					ABSUtil.rightPad(sourceWi.getCircInventory() + "", 10, ' ') + 
    					ABSUtil.rightPad(quantity + "", 9, ' ') + 
    					ABSUtil.rightPad("", 10, ' ') + 
    					remark;
    		
		addMsg(proxyPL, logFile, txt);
    }

    /**
     * Destination row: shows the inventory's maximum, and puts the quantity in the Ordered column.
     */
    private void displayWearerInventoryDest(WearerInventory sourceWi, int quantity, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{
    	String txt = " " + 
					ABSUtil.rightPad(sourceWi.getProduct().getCode() + " " + (sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(session.getCurrentLanguage()).getDescription()) , 39, ' ') + 
					ABSUtil.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ') + 
					ABSUtil.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ') + 
					ABSUtil.rightPad(sourceWi.getChangesPerWeek() + "", 9, ' ') + 
					ABSUtil.rightPad(sourceWi.getMaxInventory() + "", 9, ' ') + 
					ABSUtil.rightPad("", 10, ' ') + 
					ABSUtil.rightPad("", 9, ' ') + 
					quantity;
		addMsg(proxyPL, logFile, txt);
    }

    /**
     * Closing dash line of the table.
     */
    private void displayFooterTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{

    	String txt = ABSUtil.rightPad("-", 175, '-');
		addMsg(proxyPL, logFile, txt);
    }

    /**
     * Shared FROM/WHERE part for employments. Placeholder 1 is the customer id and, when a start
     * date is given, placeholder 2 compares wearers' active dates against it; the other filters
     * are written into the text as numbers.
     */
    private String getSQLForEmployments(ReplacementRenewal replace){
    	String sqlStatement = " from wearer aa, weareremployment b, distributionpoint c  where aa.customer_id = ? and aa.wearer_id = b.wearer_id and b.distributionpoint_id = c.distributionpoint_id ";
    	
       if ( replace.getWearer() != null ) 
            sqlStatement += " and aa.wearernumber = " + String.valueOf(replace.getWearer().getWearerNumber());
        
        if ( replace.getEmploymentNr() > 0 )
            sqlStatement += " and b.sequencenumber = " + String.valueOf(replace.getEmploymentNr());
        
        if ( replace.getDepartment() != null)
            sqlStatement += " and c.department_id = " + String.valueOf(replace.getDepartment().getID());
        
        if ( replace.getFunction() != null)
            sqlStatement += " and b.wearerfunction_id = " + String.valueOf(replace.getFunction().getID());
        
        if (replace.getStartDate() != null)
        	sqlStatement += " and aa.dateactive <= ? ";

    	return sqlStatement;
    }


    /**
     * Reads matching employments in wearer number order. For each row it builds the employment
     * with a wearer carrying number, active dates, name and dummy-for-pool flag, plus the delivery
     * point and three embroidery lettering lines.
     */
    private ArrayList getAllEmployments(long customerID, ReplacementRenewal replace) throws ServerArchipelException {
        ArrayList dataArray = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select b.weareremployment_id," +
                    "aa.wearernumber,b.sequencenumber, aa.dateactive, " +
                    "aa.dateinactive, aa.fullname, b.deliverypoint_id," +
                    " aa.dummyforpool, b.embroideryletteringline1, b.embroideryletteringline2, " +
                    "b.embroideryletteringline3 " +
                    getSQLForEmployments(replace);
            stmt = con.prepareStatement(sqlStatement + " order by aa.wearernumber");

            stmt.setLong(1, customerID);
            if (replace.getStartDate() != null)
                stmt.setDate(2, replace.getStartDate());
            rs = stmt.executeQuery();

            while (rs.next()) {
                WearerEmployment we = new WearerEmployment(rs.getLong(1));
                we.setWearer(new Wearer());
                we.getWearer().setWearerNumber(rs.getLong(2));
                we.setSequenceNumber(rs.getShort(3));
                we.getWearer().setDateActive(rs.getDate(4));
                we.getWearer().setDateInactive(rs.getDate(5));
                we.getWearer().setFullName(rs.getString(6));
                // wasNull distinguishes a missing delivery point from id 0.
                long dpID = (rs.getLong(7));
                if (rs.wasNull())
                    we.setDeliveryPoint(null);
                else
                    we.setDeliveryPoint(new DeliveryPoint(dpID));
                // Only the exact value "Y" marks a dummy-for-pool wearer.
                we.getWearer().setDummyForPool(rs.getString(8).equals("Y"));
                we.setEmbroideryLetteringLine1(rs.getString(9));
                we.setEmbroideryLetteringLine2(rs.getString(10));
                we.setEmbroideryLetteringLine3(rs.getString(11));
                dataArray.add(we);
            }
        } catch (Exception e) {
            // On a failure the exception is handed to ExceptionHandlerServer.handle; if that
            // returns, the employments read so far are returned.
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
        return dataArray;
    }

    /**
     * Inventory filter: the product is required; size, finishing method, changes per week and
     * maximum inventory are added only when set (positive for the numbers).
     */
    private String getWhereClauseForInventories(ReplacementRenewal replace) {
        String sqlStatement = " and a.product_id = " + String.valueOf(replace.getProduct().getID());
        if (replace.getSize() != null) {
            sqlStatement += " and a.sizedefinition_id = " + String.valueOf(replace.getSize().getID());
        }
        if (replace.getFinishingMethod() != null) {
            sqlStatement += " and a.finishingmethod_id = " + String.valueOf(replace.getFinishingMethod().getID());
        }
        if (replace.getNrChanges() > 0)
            sqlStatement += " and a.changesperweek = " + String.valueOf(replace.getNrChanges());
        if (replace.getMaxInventory() > 0)
            sqlStatement += " and a.maxinventory = " + String.valueOf(replace.getMaxInventory());

        return sqlStatement;
    }

    /**
     * Loads each matching inventory of one employment in full and adds its counts of circulating
     * customer-owned and lease garments.
     */
    private ArrayList getAllInventories(long employmentID, ReplacementRenewal replace) throws ServerArchipelException {
        ArrayList dataArray = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            long statusInCirculationID = AppServer.getInstance().getStatusID("UI","20", session.getLocale());

            String sqlStatement = "select a.wearerinventory_id, " +
                    "(select count(ui.uniqueitem_id) " +
                    "from uniqueitem ui, uniqueitemnonpool uinp " +
                    "where uinp.wearerinventory_id = a.wearerinventory_id and " +
                    "ui.uniqueitem_id = uinp.uniqueitem_id and " +
                    "ui.customerowned = 'Y' and ui.status_id = ?) countCOG, " +
                    "(select count(ui.uniqueitem_id) " +
                    "from uniqueitem ui, uniqueitemnonpool uinp " +
                    "where uinp.wearerinventory_id = a.wearerinventory_id and " +
                    "ui.uniqueitem_id = uinp.uniqueitem_id and " +
                    "ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease " +
                    " from wearerinventory a " +
                    " where a.weareremployment_id = ? " + getWhereClauseForInventories(replace);

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, statusInCirculationID);
            stmt.setLong(2, statusInCirculationID);
            stmt.setLong(3, employmentID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                long id = rs.getLong(1);
                WearerInventory wi = new WearerInventory(id);
                pdWearerInventory.load(wi);
                wi.setCircInvCOG(rs.getInt(2));
                wi.setCircInvLease(rs.getInt(3));
                dataArray.add(wi);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
        return dataArray;
    }

    /**
     * Reports whether an active inventory matching the selection has circulating plus free
     * quantity different from maximum plus free maximum. Only the first such row is read, and it
     * counts only when both its circulating and its maximum inventory are positive.
     */
    public boolean circInvDiffersFromMaxInv(ReplacementRenewal replace, long custID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select a.circinventory,  a.maxinventory " +
                    " from wearerinventory a " +
                    " where a.weareremployment_id in " +
                    "(select b.weareremployment_id " + getSQLForEmployments(replace) + ")" +
                    getWhereClauseForInventories(replace);

            sqlStatement+="  and a.circinventory + a.freeofchargeqty <> a.maxinventory + a.maxfreeofcharge " +
                    "  and a.dateinactive > sysdate";

            stmt = con.prepareStatement(sqlStatement);
            // Parameters bind in text order: the customer id, then the start date when the
            // selection has one.
            int idx = 1;
            stmt.setLong(idx++, custID);
            if (replace.getStartDate() != null)
                stmt.setDate(idx++, replace.getStartDate());

            rs = stmt.executeQuery();
            if (rs.next() && rs.getLong(1) > 0 && rs.getLong(2) > 0)
                return true;
            else
                return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            return false;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    /**
     * True when the employment has a work order, in a status other than codes 30 and 40, with a
     * line for this product, size and finishing method that is not fully filled or cancelled. For
     * example, 3 ordered, 1 filled and 1 cancelled still counts.
     */
    private boolean existsWorkOrdersInProgress(long wearerEmploymentID,
                                               long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            String sqlStatement
                    = "select  w.workordernumber " +
                    "from workorder w, status s, workorderline l " +
                    "where w.weareremployment_link_id = ?" +
                    " and w.status_id = s.status_id" +
                    " and s.code != ?" +
                    " and s.code != ?" +
                    " and w.workorder_id = l.workorder_id" +
                    " and l.product_link_id = ?" +
                    " and l.sizedefinition_link_id = ?" +
                    " and l.finishingmethod_id = ?" +
                    " and (l.quantityfilled + l.quantitycancelled) < l.quantityordered ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerEmploymentID);
            stmt.setString(2, "30");
            stmt.setString(3, "40");
            stmt.setLong(4, productID);
            stmt.setLong(5, sizeID);
            stmt.setLong(6, finishingMethodID);

            rs = stmt.executeQuery();
            if (rs.next())
                return true;
            else
                return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            return false;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    /**
     * Returns the modification at the given slot of an inventory, as a new insert record, only if
     * it belongs to a modification group of the destination product at the same slot; otherwise
     * null.
     */
    private WearerInventoryModification getModification(long wearerInventoryID,
                                                        long destProductID, short seqNr)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = "select a.modification_id " +
                    "from wearerinventorymodification a, modificationspergroup b " +
                    "where a.wearerinventory_id  = ? and a.sequencenumber = ? and " +
                    "a.modification_id = b.modification_id and " +
                    "exists (select * from productmodificationgroup c " +
                    "where c.modificationgroup_id = b.modificationgroup_id and " +
                    "c.sequencenumber = a.sequencenumber and c.product_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerInventoryID);
            stmt.setShort(2, seqNr);
            stmt.setLong(3, destProductID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                WearerInventoryModification wim = new WearerInventoryModification(rs.getLong(1));
                wim.setSequenceNumber(seqNr);
                wim.setDbFlag('I');
                return wim;
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    /**
     * Lists the eligible unique garments of an inventory, in the order the selection's replace
     * option asks for. Returns null when the selection names only non-unique ids, and an empty
     * list when none qualify.
     */
    public List<UniqueItemNonPool> getAllUniqueGarments(WearerInventory wi,
                                                        ReplacementRenewal replace)
            throws ServerArchipelException {
        if (replace.getNonUniqueIDs()!=null && replace.getUniqueIDs() == null)
            return null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<UniqueItemNonPool> al = new ArrayList<UniqueItemNonPool>();
        try {
            // Garments must have status code 20 or 30. Options 2 and 3 add a days-in-circulation
            // column named DAYS, and options 4 and 5 add total washes, for the ORDER BY below.
            String sqlStatement
                    ="select A.UNIQUEITEM_ID, "+
                    "\t\t\t\tB.DAYSINCIRCPREVISSUE, "+
                    "\t\t\t\tB.LASTISSUEDATE, "+
                    "\t\t\t\tA.PRIMARYID, "+
                    "\t\t\t\tC.FREEEXTRAGARMENT, "+
                    "\t\t\t\tA.CUSTOMEROWNED "+

                    ((replace.getReplaceOption()==2 || replace.getReplaceOption() == 3)?
                            "\t\t\t ,B.DAYSINCIRCPREVISSUE + getdatediff(sysdate, B.LASTISSUEDATE) days "
                            : ((replace.getReplaceOption()==4 || replace.getReplaceOption() == 5)?
                            "\t\t\t ,A.WASHESTOTAL "  : ""))+

                    " from  UNIQUEITEM A, "+
                    "\t\t\t\tUNIQUEITEMFIXEDINFO B, "+
                    "\t\t\t\tUNIQUEITEMNONPOOL C, "+
                    "\t\t\t\tSTATUS  "+

                    "where A.UNIQUEITEM_ID = B.UNIQUEITEM_ID "+
                    "\t\tand A.UNIQUEITEM_ID = C.UNIQUEITEM_ID "+

                    "\t\tand C.WEARERINVENTORY_ID = ? "+
                    "\t\tand A.STATUS_ID = STATUS.STATUS_ID "+
                    "   and (STATUS.CODE = '20' or " +
                    "STATUS.CODE = '30') ";

            // The washes limit is written into the text. The end-of-contract date and the issue
            // date are bound parameters, added in that order.
            if (replace.getNrWashes()>0)
                sqlStatement+=" \tand A.WASHESTOTAL >= "+replace.getNrWashes();

            if (replace.isEndContractInPast())
                sqlStatement += " \tand B.ENDDATEFULLRENT < ? ";

            if (replace.getIssuedBefore()!=null)
                sqlStatement += " \tand B.LASTISSUEDATE <= ? ";

            // A garment already on a replacement line is eligible again only when that line's work
            // order has the bound cancel status. Garments carrying the decrease-maximum or
            // substitute auto flag are excluded.
            sqlStatement +=" \tand (nvl(C.REPLACEMENTWORKORDERLINE_ID, 0) = 0 " +
                    "        or exists (select 1 " +
            "             from WORKORDER W, " +
            "\t\t\t\t\t\t\t\t\tWORKORDERLINE WOL " +
            "           where WOL.WORKORDERLINE_ID = C.REPLACEMENTWORKORDERLINE_ID " +
            "             and W.WORKORDER_ID = WOL.WORKORDER_ID " +
            "             and W.STATUS_ID = ?))"+
            "  \tand not exists (select * " +
            "\t\tfrom UNIQUEITEMFLAG UIF " +
            "\t where UIF.UNIQUEITEM_ID = A.UNIQUEITEM_ID " +
            "\t\t and (UIF.FLAG_ID = ? or UIF.FLAG_ID = ?)) "+
            "order by ";

            // Options 2 and 3 sort by days descending or ascending, options 4 and 5 by washes; all
            // four break ties by item id. Any other option sorts by last issue date.
            sqlStatement += replace.getReplaceOption() == 2? "DAYS desc, C.UNIQUEITEM_ID asc" :
                    (replace.getReplaceOption() == 3 ? "DAYS asc, C.UNIQUEITEM_ID asc" :
                    replace.getReplaceOption() == 4? "A.WASHESTOTAL desc, C.UNIQUEITEM_ID asc" :
                    replace.getReplaceOption() == 5 ? "A.WASHESTOTAL asc, C.UNIQUEITEM_ID asc" : "B.LASTISSUEDATE");
            Status statusCancel = deliveryService.getStatus("WO","40");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wi.getID());
            // The parameter index follows the optional clauses. For example, with only an
            // issued-before date, the order is inventory id, date, cancel status, then the two
            // flag ids.
            int index=2;
            if (replace.isEndContractInPast())
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
            if (replace.getIssuedBefore()!=null)
                stmt.setDate(index++, replace.getIssuedBefore());
            stmt.setLong(index++, statusCancel.getID());
            stmt.setLong(index++, getAutoFlagDecreaseMaxInventoryFromDB());
            stmt.setLong(index++, getAutoFlagSubstituteFromDB());

            rs = stmt.executeQuery();
            while (rs.next()) {
                UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
                // An explicit list of unique ids further restricts the result after the query.
                if (replace.getUniqueIDs()!=null && !replace.getUniqueIDs().contains(uinp.getID()))
                    continue;
                if (replace.getNrWeeks()>0) {
                    // Age in whole weeks: days in circulation before the last issue plus the days
                    // ABSUtil.getDaysBetween returns between today and the last issue, divided by
                    // 7. For example, 20 + 15 = 35 gives 5, so a minimum of 6 weeks skips the
                    // garment.
                    int nrWeeks  = (rs.getInt(2) + ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()), rs.getDate(3)))/ 7;
                    if (nrWeeks < replace.getNrWeeks())
                        continue;
                }
                uinp.setPrimaryID(rs.getString(4));
                uinp.setFreeExtraGarment("Y".equals(rs.getString(5)));
                uinp.setCustomerOwned("Y".equals(rs.getString(6)));
                al.add(uinp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Lists non-unique items of an inventory that are not yet on a replacement line and do not
     * carry the decrease-maximum or substitute flag, oldest issue first. Returns null when the
     * selection names only unique ids.
     */
    public List<NonUniqueItem> getAllNonUniqueGarments(long wearerInventoryID,
                                                       ReplacementRenewal replace)
            throws ServerArchipelException {
        if (replace.getUniqueIDs()!=null && replace.getNonUniqueIDs() == null)
            return null;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<NonUniqueItem> al = new ArrayList<NonUniqueItem>();
        try {
            String sqlStatement = "select A.NONUNIQUEITEM_ID "+
                    " from NONUNIQUEITEM A "+
                    " \twhere A.WEARERINVENTORY_ID = ? ";
            if (replace.getIssuedBefore()!=null)
                sqlStatement+= " \tand A.ISSUEDATE <= ? ";
            // Items with no flag pass through the nvl branch.
            sqlStatement+= " \tand nvl(A.REPLACEMENTWORKORDERLINE_ID, 0) = 0 "+
                    "\t\tand ((A.FLAG_ID <> ? and A.FLAG_ID <> ?) or (nvl(A.FLAG_ID, 0) = 0)) "+
            " order by A.ISSUEDATE";

            stmt = con.prepareStatement(sqlStatement);
            int index=1;
            stmt.setLong(index++, wearerInventoryID);
            if (replace.getIssuedBefore()!=null)
                stmt.setDate(index++, replace.getIssuedBefore());
            stmt.setLong(index++, getAutoFlagDecreaseMaxInventoryFromDB());
            stmt.setLong(index++, getAutoFlagSubstituteFromDB());

            rs = stmt.executeQuery();
            while (rs.next()) {
                NonUniqueItem nui = new NonUniqueItem(rs.getLong(1));
                // An explicit list of non-unique ids restricts the result, and each kept item is
                // loaded in full.
                if (replace.getNonUniqueIDs()!=null && !replace.getNonUniqueIDs().contains(nui.getID()))
                    continue;
                pdNonUniqueItem.loadInfo(nui);
                al.add(nui);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


	/**
	 * Id of auto flag 7 for the session plant, or -1 when it is missing or the lookup fails.
	 * Queries binding -1 then match no flag row for this filter.
	 */
	private long getAutoFlagDecreaseMaxInventoryFromDB() {
		try {
			if (AppServer.getInstance()
					.getAutoFlag(
							7,
							session != null
									&& session.getCurrentBusinessUnit() != null
									&& session.getCurrentBusinessUnit()
											.getPlant() != null ? session
									.getCurrentBusinessUnit().getPlant().getID()
									: -1L) != null)
				return AppServer.getInstance().getAutoFlag(
						7,
						session != null
								&& session.getCurrentBusinessUnit() != null
								&& session.getCurrentBusinessUnit().getPlant() != null ? session
								.getCurrentBusinessUnit().getPlant().getID()
								: -1L).getID();
			else
				ExceptionHandlerServer
						.addToLog("Automatic flag return to stock for decrease max inventory not found !");
		} catch (Exception e) {
			ExceptionHandlerServer
					.handleWithLogOnly(
							e,
							"Automatic flag for decrease max inventory, substitute not found !");
		}
		return -1L;
	}

	/**
	 * Returns the ID of the AutoFlag for Substitute
	 */
	private long getAutoFlagSubstituteFromDB() throws ServerArchipelException {
		// Same lookup for auto flag 12, with -1 as the not-found value.
		try {
			if (AppServer.getInstance()
					.getAutoFlag(
							12,
							session != null
									&& session.getCurrentBusinessUnit() != null
									&& session.getCurrentBusinessUnit()
											.getPlant() != null ? session
									.getCurrentBusinessUnit().getPlant().getID()
									: -1L) != null)
				return AppServer.getInstance().getAutoFlag(
						12,
						session != null
								&& session.getCurrentBusinessUnit() != null
								&& session.getCurrentBusinessUnit().getPlant() != null ? session
								.getCurrentBusinessUnit().getPlant().getID()
								: -1L).getID();
			else
				ExceptionHandlerServer
						.addToLog("Automatic flag for substitute not found !");
		} catch (Exception e) {
			ExceptionHandlerServer
					.handleWithLogOnly(
							e,
							"Automatic flag for decrease max inventory, substitute not found !");
		}
		return -1L;
	}

	/**
	 * Returns the first work order of this run whose employment id matches, or null.
	 */
	private WorkOrder isWorkOrderCreatedBefore(ArrayList workOrders,
			WearerEmployment we) {

		Iterator it = workOrders.iterator();
		while (it.hasNext()) {
			WorkOrder wo = (WorkOrder) it.next();
			if (wo.getWearerEmployment().getID() == we.getID())
				return wo;
		}

		return null;
	}

	/**
	 * Writes to the PDA import log at level 5 only when an importer and a message are given.
	 */
	private void writeInLogPDA(String message,
			ImportPDAGarmentOrdering instanceOfImportPDA) {
		if (instanceOfImportPDA != null && message != null) {
			instanceOfImportPDA.writeInLog(message, 5);
		}
	}

	/**
	 * Finds or builds the work order for one employment while holding the unit's work order
	 * sequence lock, which the finally block always releases. An existing work order may be reused
	 * depending on replacementWO; otherwise a new one is filled and, in a final run, created.
	 */
	private WorkOrder createWorkOrder(Customer customer, WearerInventory wi,
			String customerReference, Date orderedByCustomerDate,
			Date requestedDate, ReasonCode reasonCode, int deliverFrom,
			boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock,
			boolean test, String remark, ReplacementRenewal replace,
			int activateReplacementFlag, String dialogCode,
			long stockroomID, BusinessUnit bu, String webUserLoginName,
			boolean isExpressOrder, WearerInventory destWi, int origin,
			boolean allowPhasedDelivery, long priorityID,
			long workOrderReferenceNumberID, long webUserID, Date expectedDate,
			ImportPDAGarmentOrdering instanceOfImportPDA) throws Exception {

		try {

			// WORKORDERRESERVATION defaults to 1, and DEFAULTWORKORDERDELFROM to 2, when the
			// settings cannot be read.
			int settingWorkOrderReservation = 1;
			try {
				settingWorkOrderReservation = AppServer
						.getInstance()
						.getIntSettingValue(
								session.getCurrentBusinessUnit().getPlant(),
								"WORKORDERRESERVATION");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				settingWorkOrderReservation = 1;
			}

			int settingDefaultWorkorderDelFrom = 2;
			try {
				settingDefaultWorkorderDelFrom = AppServer
						.getInstance()
						.getIntSettingValue(
								session.getCurrentBusinessUnit().getPlant(),
								"DEFAULTWORKORDERDELFROM");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			DeliverySchemeProcedures deliverySchemesProcedures =  Main.getBean(DeliverySchemeProcedures.class);

			// A unit without a loaded plant is loaded first, because the sequence lock, settings
			// and route lookup need its plant.
			if (bu.getPlant() == null) {
				pdBusinessUnit.loadInfo(bu);
				pdPlant.loadInfo(bu.getPlant());
			}

			// Reset before every attempt, so a new work order never inherits the previous call's
			// append state.
			appendToExistingWorkOrder = false;
			PlantService.lockBUSequence(bu, "SEQ_WORKORDER");

			WearerEmployment we = wi.getWearerEmployment();
			WorkOrder wo = null;
			StockRoom stockRoom = null;
			// ordering from central stock
			if (hasCentralStock) {
				// With central stock, the default stock room for the destination's product list
				// entry and the reason code also decides which existing work order can be reused.
				stockRoom = pdStockRoom.getDefaultStockroomForPLPC(customer
						.getID(), destWi.getProduct().getID(), destWi
						.getSizeDefinition().getID(), destWi
						.getFinishingMethod().getID(), reasonCode.getID(),
						true, bu.getID());
			}

			if (replacementWO != 2) {
				// Looks for an open work order of the employment matching stock origin, product,
				// size, finishing method, reason, stock room, express, priority, reference and
				// flag mode.
				wo = pdWorkOrder.getWorkOrderForReplacement(we.getID(),
						fromCustomerOwnedStock, fromCustomerRelatedStock,
						deliverFrom, wi.getProduct().getID(), wi
								.getSizeDefinition().getID(), wi
								.getFinishingMethod().getID(), reasonCode
								.getID(),
						hasCentralStock && stockRoom != null
								&& stockroomID == -1 ? stockRoom.getID()
								: stockroomID,
						hasCentralStock && stockRoom != null
								&& stockroomID == -1 ? stockRoom
								.isFixedStockroom() : false, isExpressOrder,
						priorityID, workOrderReferenceNumberID,
						activateReplacementFlag);

				// Reuse for mode 1, or for mode 3 when the work order is not printed. Any other
				// mode builds a new work order even when one was found.
				if (wo != null
						&& (replacementWO == 1 || (replacementWO == 3 && !wo
								.isWorkOrderPrinted()))) {
					appendToExistingWorkOrder = true;
					return wo;
				}
			}

			// Start-rent-from is the STARTRENTREPLACEMENT value only when DETERMINESTARTRENT is
			// positive; otherwise 0.
			int determineStartRent = 0, startRentReplacement = 0;

			try {
				determineStartRent = AppServer
						.getInstance()
						.getIntSettingValue(bu.getPlant(), "DETERMINESTARTRENT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}
			try {
				startRentReplacement = AppServer
						.getInstance()
						.getIntSettingValue(bu.getPlant(),
								"STARTRENTREPLACEMENT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}

			Status statusNewWO = deliveryService.getStatus("WO", "10");

			Status statusWaitingWO = deliveryService.getStatus("WO", "05");

			// The work order number -999 is kept until the work order is created.
			// createForReplacementNow lets the run delete it when it ends without lines.
			wo = new WorkOrder();
			wo.setCreateForReplacementNow(true);
			wo.setWorkOrderNumber(-999L);
			wo.setWearerEmployment(we);

			wo.setCustomer(customer);

			// Web orders start in the waiting status unless auto-approval is set and central stock
			// is off. Customer approval is required by the internet options or by the web user's
			// own setting.
			if (webUserID > 0) {

				if (hasCentralStock
						|| (customer.getCustomerInternetOptions()) == null
						|| customer.getCustomerInternetOptions()
								.getAutoApproveWebWorkOrder() != 1)
				{
				    wo.setStatus(statusWaitingWO);

					if ((customer.getCustomerInternetOptions() != null && customer
							.getCustomerInternetOptions()
							.isWorkOrderSupApprovalReq())
							||  pdWEBUserCustomer.isWorkorderApprovalRequired(
									customer.getID(), webUserID)) {
						wo.setApprovedByCustomer(false);
						wo.setiApprovedByCustomer(1);
					}
	        } else {
	            wo.setStatus(statusNewWO);
	        }
			}
			else if (webUserLoginName == null) {
				// Orders without a login name wait only when WORKORDERRESERVATION is 4.
				if (settingWorkOrderReservation == 4) {

					wo.setStatus(statusWaitingWO);

				} else {

					wo.setStatus(statusNewWO);

				}
			}
			else {

				// Orders with a login name but no web user id wait when deliverFrom is 0, and then
				// take the default deliverFrom setting.
				if (deliverFrom == 0) {

					wo.setStatus(statusWaitingWO);

					deliverFrom = settingDefaultWorkorderDelFrom;

				} else {

					wo.setStatus(statusNewWO);

				}
			}

			wo.setEntryDate(new Date(System.currentTimeMillis()));
			wo.setRequestDate(orderedByCustomerDate);
			wo.setExpectedCompleteDate(expectedDate);
			wo.setCompletionDate(ABSUtil.getABSMaxDate());
			wo.setReferenceNumber(customerReference);
			wo.setBusinessUnit(bu);
			// With INTERNALCALC, the billing unit comes from the first selected unique item, and
			// the run's unit becomes the internal processing unit.
			if (hasINTERNALCALC) {
				// set business unit & internal processing bu;
				if (replace.getUniqueIDs() != null
						&& replace.getUniqueIDs().size() > 0) {
					long uiID = (Long) replace.getUniqueIDs().get(0);
					long buID = HelperService.getIDByCode("UNIQUEITEM",
							"UNIQUEITEM_ID", "BUSINESSUNIT_ID", uiID);
					wo.setBusinessUnit(pdBusinessUnit
							.getBusinessUnitCodeAndDesc(buID));
					wo.setInternalProcessingBU(bu);
				}
			}

			wo.setDeliverFrom(deliverFrom);

			wo.setCustomerOwned(fromCustomerOwnedStock);
			wo.setBillToCustomerRelated(fromCustomerRelatedStock);
			wo.setAllowPhasedDelivery(allowPhasedDelivery);
			wo.setOrigin(origin);
			wo.setRemark(remark);
			wo.setReasonCode(reasonCode);
			// For example, DETERMINESTARTRENT 1 and STARTRENTREPLACEMENT 2 give 2, while
			// DETERMINESTARTRENT 0 gives 0.
			wo.setStartRentFrom(determineStartRent > 0 ? startRentReplacement
					: 0);
			wo.setStartRentDate(null);
			wo.setCreationUserID(this.getSysUserID());

			wo.setWebUserName(webUserLoginName);
			// The plant department comes from the workstation when one is set, otherwise from the
			// plant's default department.
			if (session.getWorkstation() != null) {
				// set up workstation department
				wo.setPlantDepartment(session.getWorkstation()
						.getPlantDepartment());
			} else {
				PlantDepartment pd = pdPlantDepartment
						.getDefaultPlantDepartment(session
								.getCurrentBusinessUnit().getPlant().getID());
				wo.setPlantDepartment(pd);
			}
			// The work order counts as a replacement when the reason code's inventory trigger is
			// 6.
			wo.setReplacement(wo.getReasonCode().getInventoryTrigger() == 6);
			wo.setWorkOrderPrinted(false);
			wo.setActivateReplacementFlag(activateReplacementFlag);
			wo.setOrderPriority(new OrderPriority(priorityID));
			if (workOrderReferenceNumberID > 0)
				wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(
						workOrderReferenceNumberID));
			if (dialogCode != null) {
				// An unknown dialog code only logs; the work order is then created without a
				// dialog id.
				try {
					// set up dialog id
					dialogID = HelperService.getIDByCode("DIALOGS", "CODE",
							"DIALOG_ID", dialogCode);
					wo.setDialogID(dialogID);

				} catch (Exception e) {
					ExceptionHandlerServer
							.handleWithLogOnly(e, "Dialog Code " + dialogCode
									+ " was not found into database");
				}
			}

				// see if there is a Route for Current Date
				long departmentID = pdDepartment
						.getDepartmentIDForWearerEmployment(we.getID());

				// Route lookup for the requested date; without a stop at the wearer's delivery
				// point, it retries with -2. A work order without any route is only reported to
				// the PDA log.
				RouteStop routeStop = deliverySchemesProcedures
						.getNextRouteStopForCustomer(requestedDate, customer
								.getID(), departmentID,
								2,
								true,
								we.getDeliveryPoint() == null ? -1 : we
										.getDeliveryPoint().getID(), bu
										.getPlant().getID());

				if (routeStop == null
						&& we.getDeliveryPoint() != null
						&& we.getDeliveryPoint().getID() > -1)
					routeStop = deliverySchemesProcedures
							.getNextRouteStopForCustomer(
									requestedDate,
									customer.getID(),
									departmentID,
									2,
									true, -2L, bu.getPlant().getID());

				if (routeStop != null)
					wo.setRoute(routeStop.getRoute());
				else
					writeInLogPDA(
							" replacement - work order does not have assigned a route because is no Route Stop assigned to : custID = "
									+ customer.getID()
									+ " / custNr = "
									+ customer.getNumber()
									+ " requestedDate = "
									+ requestedDate
									+ " deliv point "
									+ (we.getDeliveryPoint() == null ? -1
											: we.getDeliveryPoint().getID())
									+ " plant ID = "
									+ session.getCurrentBusinessUnit()
											.getPlant().getID(),
							instanceOfImportPDA);

			// Stock room precedence: with central stock, the caller's id, else the default room.
			// Without central stock: the caller's id, the customer's ordering room, then the
			// unit's highest-priority room.
			if (hasCentralStock) {
				wo.setExpressOrder(isExpressOrder);
				wo.setProcessingStockRoom(stockroomID != -1 ? new StockRoom(
						stockroomID) : stockRoom);
				wo.setFixedStockRoom(stockRoom != null && stockroomID == -1 ? stockRoom
						.isFixedStockroom()
						: false);
			} else if (stockroomID != -1)
				wo.setProcessingStockRoom(new StockRoom(stockroomID));
			else if (customer.getOrderingStockRoom() != null)
				wo.setProcessingStockRoom(customer.getOrderingStockRoom());
			else {
				StockRoom stockRoomPrio = stockRoomService
						.getStockRoomHighestPriorityForBU(wo.getBusinessUnit()
								.getID());
				wo.setProcessingStockRoom(stockRoomPrio);
			}

			// A real requested date becomes the needed date. The max date triggers
			// calculateWONeededDate, which can still return the max date.
			if (ABSUtil.compareSQLDates(requestedDate, ABSUtil
					.getABSMaxDate()) != 0)
				wo.setNeededDate(requestedDate);
			else
				wo.setNeededDate(calculateWONeededDate(customer.getID(), we
						.getID(), we.getWearer().getID(), wo
						.getProcessingStockRoom().getID(), replace
						.getDestStartDate(), wo.getStatus().getCode()));

			if (!test) {
				wo.setID(pdWorkOrder.create(wo));
			} else {
				// A test run creates no work order; it only takes the next sequence value as the
				// displayed number.
				wo.setWorkOrderNumber(Long.parseLong(pdWorkOrder
						.getSequenceNextNumber("SEQ_WORKORDER_"
								+ wo.getBusinessUnit().getCode())));
			}

			return wo;
		} finally {
			PlantService.unlockBUSequence(bu, "SEQ_WORKORDER");
		}
	}

	/**
	 * Builds one line for the destination inventory and quantity. When the run appends to an
	 * existing work order and that work order has a line with the same product, size, finishing
	 * method and reason, that line's quantity is raised instead.
	 */
	private WorkOrderLine createWorkOrderLine(
			ReserveProductSizeGradeOnStock reserve, Customer customer,
			WearerEmployment we, WorkOrder wo, WearerInventory wi,
			int orderedQty, ReasonCode reasonCode, boolean test,
			boolean isReplaceOnlyQty, int replaceOption,
			long oldWearerInventoryID) throws Exception {

		if (appendToExistingWorkOrder) {
			WorkOrderLine line = pdWorkOrderLine.getWorkOrderLineForReplacement(
							wo.getID(), wi.getProduct().getID(), wi
									.getSizeDefinition().getID(), wi
									.getFinishingMethod().getID(), reasonCode
									.getID());
			if (line != null) {
				return updateExistingWOL(reserve, wo, wi, orderedQty, test,
						line);
			}
		}
		WorkOrderLine line = new WorkOrderLine();

		// Instructions come from the inventory remark, and product, size and finishing method from
		// the inventory.
		line.setInstructions(wi.getRemark());
		line.setProduct(wi.getProduct());
		line.setSizeDefinition(wi.getSizeDefinition());
		line.setFinishingMethod(wi.getFinishingMethod());

		QualityGrade grade;

		// The inventory's special grade wins. Otherwise the default grade is derived from product,
		// size, customer, employment and reason, and a missing grade fails the line with the
		// customer/product/wearer/employment/reason text.
		if (wi.getSpecialGrade() != null)
			grade = wi.getSpecialGrade();
		else {
			grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(),
					wi.getSizeDefinition().getID(), customer, we, reasonCode);
			if (grade == null) {
				throw new Exception(res.getString(" proxyPL_Message55")
						+ " " + customer.getNumber() + "/"
						+ wi.getProduct().getCode() + "/"
						+ we.getWearer().getWearerNumber() + "/"
						+ we.getSequenceNumber() + "/" + reasonCode.getCode());
			}
		}
		line.setRequestedGrade(grade);
		line.setReasonCode(reasonCode);
		line.setCompletionDate(ABSUtil.getABSMaxDate());

		ProductListPerCustomer plpc = null;
		try {
			// A lookup error and a missing entry raise the same error. Its text shows codes, or
			// ids where codes are null.
			plpc = pdPLPC
					.getProductListPerCustomer(new Date(System
							.currentTimeMillis()), customer.getID(), wi
							.getProduct().getID(), wi.getSizeDefinition()
							.getID(), wi.getFinishingMethod().getID(), -1,
							false, true);
		} catch (Exception e) {
			throw new Exception(
					res.getString(" proxyPL_Message56")
							+ " "
							+ customer.getNumber()
							+ "/"
							+ (wi.getProduct().getCode() == null ? String
									.valueOf(wi.getProduct().getID()) : wi
									.getProduct().getCode())
							+ "/"
							+ (wi.getSizeDefinition().getCode() == null ? String
									.valueOf(wi.getSizeDefinition().getID())
									: wi.getSizeDefinition().getCode())
							+ "/"
							+ (wi.getFinishingMethod().getCode() == null ? String
									.valueOf(wi.getFinishingMethod().getID())
									: wi.getFinishingMethod().getCode()));
		}

		if (plpc == null) {
			throw new Exception(
					res.getString(" proxyPL_Message56")
							+ " "
							+ customer.getNumber()
							+ "/"
							+ (wi.getProduct().getCode() == null ? String
									.valueOf(wi.getProduct().getID()) : wi
									.getProduct().getCode())
							+ "/"
							+ (wi.getSizeDefinition().getCode() == null ? String
									.valueOf(wi.getSizeDefinition().getID())
									: wi.getSizeDefinition().getCode())
							+ "/"
							+ (wi.getFinishingMethod().getCode() == null ? String
									.valueOf(wi.getFinishingMethod().getID())
									: wi.getFinishingMethod().getCode()));
		}
		line.setCodeUniquely(plpc.isCodeUniquely());
		line.setQuantityOrdered(orderedQty);
		// Prewash is copied from the product list entry only when the prewash setting is non-zero
		// or used as default.
		if ((prewashForGarments != 0) || isPrewashForGarmentsDefault)
			line.setPrewash(plpc.getAllowPreWash());
		// Extended customer service calculates line dates except on waiting work orders. The work
		// order's needed date then becomes the later of its date and the line's date, or the
		// line's date when it was the max date.
		if (hasExtendedCustomerService
				&& wo.getStatus() != null
				&& !"05".equals(wo.getStatus()
						.getCode())) {

			calculateAndSetWOLExpectedDateAndShippingDate(customer, we, wo,
					line);

			// need to be reset because this overwrites the date from
			// calculateWONeededDate
			if (ABSUtil.compareSQLDates(wo.getNeededDate(), ABSUtil
					.getABSMaxDate()) < 0)
				wo.setNeededDate(ABSUtil.getMaxDate(wo.getNeededDate(), line
						.getExpectedDate()));
			else
				wo.setNeededDate(line.getExpectedDate());
		}
		// Copies the inventory's emblem template onto the line.
		if (wi.getEmblemTemplate() != null) {
			line.setEmblemTemplate(wi.getEmblemTemplate());
		}

		// Modifications and emblems are copied from the inventory before the line is stored.
		line.setDbFlag('I');
		createWOLModifications(wi, line);
		createWOLEmblems(we, wi, line);

		// The replace option is kept only for quantity-only replacement; otherwise it is 0. Both
		// cases record the source inventory.
		if (isReplaceOnlyQty) {
			line.setReplaceOption(replaceOption);
			line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
		} else {
			line.setReplaceOption(0);
			line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
		}

		line.setWorkOrder(wo);

		if (!test) {
			line.setID(pdWorkOrderLine.create(line));
			// After creation, lines delivered from stock (deliverFrom 2) reserve stock, and every
			// stored emblem of the line is reserved too.
			if (wo.getDeliverFrom() == 2L) {
				reserve.makeWorkOrderLineReservation(line, wo);
			}

			ArrayList<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem
					.loadAll(line.getID());
			Iterator itEmblem = emblems.iterator();
			while (itEmblem.hasNext()) {
				WorkOrderLineEmblem emblem = (WorkOrderLineEmblem) itEmblem
						.next();
				reserve.makeWorkOrderLineEmblemReservation(emblem);
			}
		}

		return line;
	}


    /**
     * Raises an existing line's ordered quantity by orderedQty and, in a final run, stores it and
     * updates reservations for the added amount.
     */
    protected WorkOrderLine updateExistingWOL(ReserveProductSizeGradeOnStock reserve, WorkOrder wo, WearerInventory wi, int orderedQty, boolean test, WorkOrderLine line) throws ServerArchipelException {

        line.setInstructions(wi.getRemark());
        line.setQuantityOrdered(line.getQuantityOrdered() + orderedQty);

        if (!test) {
            pdWorkOrderLine.store(line);

            if (wo.getDeliverFrom() == 2L) {
                // The reservation should cover only the added units. For example, a line of 6
                // ordered and 1 cancelled that grew by 2 is reserved as 2 ordered and 0 cancelled,
                // then restored to 6 and 1.
                int prevOrdered = line.getQuantityOrdered();
                int prevCancelled = line.getQuantityCancelled();
                line.setQuantityOrdered(orderedQty);
                line.setQuantityCancelled(0);
                reserve.makeWorkOrderLineReservation(line, wo);
                line.setQuantityOrdered(prevOrdered);
                line.setQuantityCancelled(prevCancelled);
            } else if (hasAdvancedPurchasing && (wo.getDeliverFrom() == 1L)) {
                BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
                backOrderProcessing.synchronizeBackOrderWOLForDirectPurchaseOrder(line);
            }
            // Existing emblem reservations are synchronised with the line's emblems.
            ArrayList<WorkOrderLineEmblem> emblems = line.getAllEmblems();
            Iterator<WorkOrderLineEmblem> itEmblem = emblems.iterator();
            WorkOrderLineEmblem emblem;
            while (itEmblem.hasNext()) {
                emblem = itEmblem.next();
                reserve.syncronizeEmblemReservations(emblem);
            }
        }

        return line;
    }

    /**
     * Copies each inventory modification, with its sequence number and stock-with-standard-size
     * flag, onto the line. An inventory without modifications leaves the line untouched.
     */
    protected void createWOLModifications(WearerInventory wi, WorkOrderLine line) {
        ArrayList modifications = wi.getAllModifications();
        if (modifications == null || modifications.size() <= 0) {
            return;
        }
        ArrayList wolModif = new ArrayList();
        Iterator itModification = modifications.iterator();
        WorkOrderLineModification wolm;
        WearerInventoryModification wim;
        while (itModification.hasNext()) {
            wim = (WearerInventoryModification) itModification.next();
            wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
            wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
            wolModif.add(wolm);
        }
        line.setAllWorkOrderLineModification(wolModif);
    }

    /**
     * Loads the inventory's emblem template and turns each template line into a line emblem record
     * to insert.
     */
    protected void createWOLEmblems(WearerEmployment we, WearerInventory wi, WorkOrderLine line) throws ServerArchipelException {
        if (wi.getEmblemTemplate() == null) {
            return;
        }
        pdEmblemTemplate.load(wi.getEmblemTemplate());

        ArrayList emblems = wi.getEmblemTemplate().getAllEmblems();
        if (emblems == null) {
            return;
        }

        ArrayList workorderlinesemblems = new ArrayList();
        Iterator itEmblemLine = emblems.iterator();
        EmblemTemplateLine embl;
        WorkOrderLineEmblem wole;

        while (itEmblemLine.hasNext()) {
            embl = (EmblemTemplateLine) itEmblemLine.next();
            wole = new WorkOrderLineEmblem();
            wole.setEmblemTemplateLine(embl);
            wole.setProduct(null);
            wole.setSizeDefinition(null);
            wole.setAttachmentBy(embl.getAttachmentBy());
            // Requested emblems are the quantity per garment times the ordered quantity, for
            // example 2 per garment with 3 ordered gives 6.
            wole.setQtyRequested((embl.getQtyPerGarment() * line.getQuantityOrdered()));
            wole.setQtyIssued(0);
            wole.setPlacement(embl.getPlacement());
            wole.setDbFlag('I');
            wole.setEmbroideryLettering(embl.isEmbroideryLettering());

            if (embl.isEmbroideryLettering()) {
                // Emblem type 2 takes the lettering from the employment; other lettering emblems
                // use the template line's own text.
                if (embl.getEmblemType() == 2) {
                    wole.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
                    wole.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
                    wole.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
                } else {
                    wole.setEmbroideryLetteringLine1(embl.getEmbroideryLetteringLine1());
                    wole.setEmbroideryLetteringLine2(embl.getEmbroideryLetteringLine2());
                    wole.setEmbroideryLetteringLine3(embl.getEmbroideryLetteringLine3());
                }
            }

            workorderlinesemblems.add(wole);
        }
        line.setAllEmblems(workorderlinesemblems);
    }

    /**
     * Asks ExpectedDeliveryDateHelper for the line's expected delivery date and internal shipping
     * date, starting from today, for the work order's stock room, unit and the wearer's
     * department.
     */
    protected void calculateAndSetWOLExpectedDateAndShippingDate(Customer customer, WearerEmployment we, WorkOrder wo, WorkOrderLine line) throws ServerArchipelException {

        long stockRoomID = wo.getProcessingStockRoom().getID();
        long customerID = customer.getID();
        long wearerID = we.getWearer().getID();
        long businessUnitID = -1;
        if (wo.getBusinessUnit() != null) {
            businessUnitID = wo.getBusinessUnit().getID();
        }
        // -1 department when the employment has no distribution point or department.
        long departmentID = (we.getDistributionPoint() != null && we.getDistributionPoint().getDepartment() != null) ? we.getDistributionPoint().getDepartment().getID() : -1;

        int preWash = line.getPrewash();
        long lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
        long productID = line.getProduct().getID();
        int typeOfMerchandise = line.getProduct().getTypeOfMerchandise();
        DTOWorkOrderDelivery dto = null;

        ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);

        // A failing calculation is handled, and the previous date of the line stays as it was.
        try {
            dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockRoomID, customerID, productID, wearerID, businessUnitID, lminimumFutureDate, false, preWash, departmentID, typeOfMerchandise);
            line.setExpectedDate(dto.getDefaultDeliveryDate());
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }

        try {
            dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerServiceForProduct(stockRoomID, customerID, productID, businessUnitID, lminimumFutureDate, preWash);
            line.setInternalShippingDate(dto.getDefaultDeliveryDate());
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Sets the quantity method read by the main loop and by createDestinationWearerInventory. It
     * has to be called before a run to take effect.
     */
    public void setDiffCircMethod(int difCircMethod) {
        this.difCircMethod = difCircMethod;
    }

    /**
     * Reports each line modification whose inactive date is before the reference date to the log
     * and listener. Load failures are handled one modification at a time.
     */
    private void checkInactiveModifications(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, WorkOrderLine wol, Date workOrderNeededDate) throws ServerArchipelException {
        if (wol == null) {
            return;
        }
        ArrayList modificationWorkOrderLines = wol.getAllWorkOrderLineModification();
        if (modificationWorkOrderLines != null) {
            Iterator it = modificationWorkOrderLines.iterator();
            WorkOrderLineModification wolm;
            /*
             * Reference date: the work order needed date when given and
             * compareSQLDates(currentDate, neededDate) returns 1, otherwise the current date.
             */
            Date currentDate = new Date(System.currentTimeMillis());
            // For example, a needed date before today is used as the reference; a needed date
            // after today falls back to today.
            Date referenceDate = (workOrderNeededDate != null && ABSUtil.compareSQLDates(currentDate, workOrderNeededDate) == 1) ? workOrderNeededDate : currentDate;

            while (it.hasNext()) {
                wolm = (WorkOrderLineModification) it.next();

                try {
                    pdModification.loadInfo(wolm);
                    if (ABSUtil.compareSQLDates(referenceDate, wolm.getDateInactive()) == 1) {
                        String message = res.getString("msgModification")
                                + " " + wolm.getCode()
                                + " " + res.getString("msgInactive");
                        logFile.addLine(message);
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage(message);
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }

    }

    /**
     * Per-run text log under the log folder's processes subfolder. Start, addLine and end each
     * flush, and failures are handled without stopping the run.
     */
    private class ProcessLogFile {

        private String path;
        private String fileName;
        /**
         * Evaluated when the log object is created, so it records when the run's log was opened.
         */
        private final String startMsg = res.getString("msg_repl_Started_at") + " " + new java.util.Date();
        private OutputStreamWriter fileOutput = null;

        public ProcessLogFile(String processName) throws ServerArchipelException {
            try {
                path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
                File dir = new File(path);
                // When mkdirs fails, the path is left unchanged, and start then fails to open the
                // file, which is handled and logged.
                if (!dir.isDirectory()) {
                    if (dir.mkdirs()) {
                        path = dir.getPath();
                    }
                }
                // The timestamp suffix makes each run's file name unique per millisecond, for
                // example <name>_<timestamp>.txt.
                fileName = processName + "_" + ABSUtil.getTimestampMsToString(new Timestamp(System.currentTimeMillis())) + ".txt";
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        private void start() throws ServerArchipelException {
            try {
                Charset asciiCharset = Charset.forName(charsetName);
                // Overwrites any existing file of the same name (append false) and uses the
                // EXPORTCHARSET-derived charset.
                fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName, false), asciiCharset);
                fileOutput.write(startMsg);
                fileOutput.write("\r\n");
                fileOutput.write("\r\n");
                fileOutput.flush();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        public void end() throws ServerArchipelException {
            try {
                fileOutput.write("\r\n");
                fileOutput.write(res.getString("msg_repl_Finished_at") + " " + new java.util.Date());
                fileOutput.flush();
                fileOutput.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        public void addLine(String msg) throws ServerArchipelException {
            try {
                fileOutput.write(msg);
                fileOutput.write("\r\n");
                fileOutput.flush();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * DEFAULTREQUESTEDDELDAYS setting, or 0 when it cannot be read.
     */
    protected int getSystemSettingDefaultRequestedDeliveryDays() {
        int defaultRequestedDeliveryDays = 0;
        try {
            AppServer.getInstance();
            defaultRequestedDeliveryDays
                    = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            defaultRequestedDeliveryDays = 0;
        }
        return defaultRequestedDeliveryDays;
    }

    /**
     * With extended customer service and a status code other than 05, the needed date is
     * calculated from the later-bounded minimum of today and the inventory start date. Otherwise
     * the max date is returned.
     */
    protected Date calculateWONeededDate(long customerID, long wearerEmploymentID, long wearerID, long processingStockRoomID,
            Date wearerInventoryStartDate, String workOrderStatusCode) throws ServerArchipelException {
        if (hasExtendedCustomerService && !"05".equals(workOrderStatusCode)) {
            Date today = Date.valueOf(LocalDate.now());
            // getMinDateAcceptNull copes with a null start date, so a selection without a
            // destination start date uses today.
            Date minFutureDate = ABSUtil.getMinDateAcceptNull(today, wearerInventoryStartDate);
            long departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wearerEmploymentID);
            return deliveryService.getNeededDateForWOrkOrderGeneration(ABSUtil.fromDateToLong(minFutureDate),
                    customerID, departmentID, 2,
                    true, wearerID, processingStockRoomID, getSystemSettingDefaultRequestedDeliveryDays());
        }
        return ABSUtil.getABSMaxDate();
    }

    /**
     * Re-orders replacement for one garment returned to stock in a batch. Dates, stock room,
     * reference and remark come from the garment's existing replacement work order, and the
     * replacement flag is activated at once (mode 1).
     */
    public ArrayList<WorkOrder> generateWOReplForItemReturnToStockInBatch(ReasonCode rc, ReasonCode rcFree, long orderPriorityID, int deliverFrom,
            CallbackObject pl, DTOUniqueItemReturnToStock uiDTO, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
        UniqueItem ui = uiDTO.getUniqueItem();
        Date orderedDate = ui.getReplacementWorkOrder().getEntryDate();
        Date requestedDate = ui.getReplacementWorkOrder().getRequestDate();
        ReplacementRenewal rr = buildReplacementRenewal(ui, orderedDate);
        ArrayList<ReplacementRenewal> replacementRenewalList = new ArrayList<>();
        replacementRenewalList.add(rr);
        long stockroomID = ui.getReplacementWorkOrder().getProcessingStockRoom().getID();
        String customerReference = ui.getReplacementWorkOrder().getReferenceNumber();
        String remark = ui.getReplacementWorkOrder().getRemark();
        long customerID = ui.getCustomer().getID();
        boolean customerOwned = ui.isCustomerOwned();
        // The garment counts as customer related when it names a related customer with a positive
        // id.
        boolean customerRelated = (ui.getRelatedCustomer() != null && ui.getRelatedCustomer().getID() > 0);
        // The batch dialog code keeps the commit with the caller. The result is the new work
        // orders, or null when the run stopped with only an error message.
        ArrayList<WorkOrder> workOrders = replaceSelectionsWithPhasedDelivery(pl, customerID, replacementRenewalList, false, customerReference, orderedDate,
                requestedDate, rc, deliverFrom, customerOwned, customerRelated, 1, remark, false,
                "ReturnToStockOrRagInBatch", stockroomID, false, false, orderPriorityID, -1L, ui.getBusinessUnit(), rcFree, proxyPL);

        return workOrders;
    }

    /**
     * Builds a single-garment selection limited to the garment's employment, product, size,
     * finishing method and inventory, starting on the ordered date. The item must be a
     * UniqueItemNonPool for the casts to succeed.
     */
    public ReplacementRenewal buildReplacementRenewal(UniqueItem ui, Date orderedDate) {
        ReplacementRenewal rr = new ReplacementRenewal();
        rr.setWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment());
        rr.setEmploymentNr(((UniqueItemNonPool) ui).getWearerEmployment().getSequenceNumber());
        rr.setProduct(ui.getProduct());
        rr.setSize(ui.getSizeDefinition());
        rr.setFinishingMethod(ui.getFinishingMethod());
        // -1 when the garment has no inventory; the id is later passed to the conversion size
        // lookup.
        rr.setWearerInventoryId((((UniqueItemNonPool) ui).getWearerInventory() != null) ? ((UniqueItemNonPool) ui).getWearerInventory().getID() : -1L);
        // Naming the unique id restricts the unique-garment query to this garment and suppresses
        // non-unique items, since no non-unique ids are set.
        rr.addUniqueID(ui.getID());
        rr.setStartDate(orderedDate);
        return rr;
    }

}
