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

/**
 * <p><b>Procedure for the replacement and renewal of garments.
 * </b>
 * </p>
 */
@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

    /**
     * Line separator used in generated text, written as CRLF whatever the platform.
     */
    protected static final String NEWLINE = "\r\n";
    private ResourceBundle res;
    /**
     * Current session.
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
    boolean settingWearerInventPrice;
    /**
     * Replaced in initialize with the charset mapped from the EXPORTCHARSET setting.
     */
    protected String charsetName = "";
    boolean appendToExistingWorkOrder;
    private boolean hasProductConvertModule;
    public String logFileName;
    /**
     * Default used when the REPLACEMENTWORKORDER setting cannot be read.
     */
    private int replacementWO = 1;
    private long dialogID;
    
    
    private ArrayList<WearerInventory> wearerInvList;
    private boolean hasBatchJob;
    private boolean hasModuleNODELIVERYREASONS;
    boolean hasCentralStock;
    boolean hasINTERNALCALC;
    private int difCircMethod = 0;
    private boolean chargeReplacedProduct;
    private ScanService scanService;
    private boolean hasAdvancedPurchasing;
    private boolean hasExtendedCustomerService;
    private boolean hasFIXEDWOREFERENCE;
    private int prewashForGarments;
    private boolean isPrewashForGarmentsDefault;

    /**
     * Initialisation.
     */
    @PostConstruct
    private void initialize() {
        //ResourceBundle
        res = ResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
        try {
            // Lookup failures are only logged, so a missing setting never stops construction. The
            // flag then stays false.
            settingWearerInventPrice = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            // If the REPLACEMENTWORKORDER lookup fails, replacementWO keeps its field default of
            // 1.
            replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        // Starts at 0 so that a failed EXPORTCHARSET lookup still maps to a charset through
        // getCharsetForSystemSetting.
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
        // Must run after the EXPORTCHARSET lookup, because chset is only final at this point.
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        logFileName = "";
        try {
            // Unlike the other module flags, this one is not reset in the catch. It relies on the
            // boolean field default of false.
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
            // Both values are read in one try. If either call throws, both are reset together so
            // they stay consistent.
            prewashForGarments = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
            isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(session.getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
        } catch (ServerArchipelException ex) {
            prewashForGarments = 0;
            isPrewashForGarmentsDefault = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        
    }
    

    
    /**
     * Depends on the session captured at construction, not on the thread's current session.
     */
    private long getSysUserID() {
        return session.getSysUserProfile().getID();
    }
    
    /**
     * Returns the live list, not a copy, so callers see later additions.
     */
    public ArrayList getGeneratedWearerInvByReplacement () {
        return wearerInvList;
    }
    
    /**
     * Keeps the list free of duplicates, using WearerInventory equality. wearerInvList is never
     * assigned in this class, so calling this before it is set throws a NullPointerException.
     */
    public void addGenerateWearerInvByReplacement(WearerInventory wInv) {
        if (!wearerInvList.contains(wInv)) {
            wearerInvList.add(wInv);
        }
    }
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference,
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, long priorityID,
        long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException {

        // Delegates with wearerID -1L, meaning no single wearer, and with ragAfterReplacement
        // false and no web user login name.
        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1L,
            false, null, isExpressOrder, priorityID, workOrderReferenceNumberID, expectedDate);
    }

    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference,
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, long wearerID, boolean isExpressOrder, long priorityID,
        long workOrderReferenceNumberID) throws ServerArchipelException {

        // Without an expected date, the ABS maximum date is passed on as the expected date.
        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, false, null, isExpressOrder,
            priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
    }


    public ArrayList replaceSelectionsWithPhasedDelivery(CallbackObject pl, long customerID, ArrayList selections, boolean test, String customerReference,
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, boolean allowPhasedDelivery, long priorityID,
            long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {

        // Commit is requested for every dialog except "ReturnToStockOrRagInBatch", which leaves
        // committing to the caller. A null dialogCode throws a NullPointerException here before
        // any work is done.
        return replaceSelectionsOnTrans(pl, !(dialogCode.equals("ReturnToStockOrRagInBatch")), customerID, selections, test, customerReference, orderedDate,
            requestedDate, reasonCode, deliverFrom, customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch,
            dialogCode, stockroomID, -1L, false, null, isExpressOrder, 1, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, 
                businessUnit, reasonCodeFreeOfCharge, ABSUtil.getABSMaxDate(), null, -1L, false, proxyPL);
    }
   
    public ArrayList replaceSelections(CallbackObject pl, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, long priorityID,
        long workOrderReferenceNumberID, Date expectedDate, boolean allowPhasedDelivery) throws ServerArchipelException {

        // Unlike the other replaceSelections overload, the expected date is passed through
        // unchanged, so a null from the caller reaches the full overload as null. The business
        // unit, the import instance and the free-of-charge reason code are left null, and gradeID
        // is -1L.
        return replaceSelectionsOnTrans(pl, true, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1L, false, null,
                isExpressOrder, 1, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, null, expectedDate, null, -1L, false);
    }
    
    public ArrayList replaceSelectionsForWebApp(CallbackObject pl, long customerID, long wearerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, 
            long priorityID, BusinessUnit businessUnit, long webUserID, String webUserLoginName) throws ServerArchipelException {

        // Web requests go straight to replaceSelectionsOnTransProcess and always commit. They use
        // origin 1, no phased delivery and no work order reference number (-1L). The web user ID
        // and login name are passed so the order can be tied to the web user.
        return replaceSelectionsOnTransProcess(pl, true, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, 
                false, webUserLoginName, isExpressOrder, 1, false, priorityID, -1L, businessUnit, null, webUserID, ABSUtil.getABSMaxDate(), null, -1L, 
                false, null);
    }
    
    public ArrayList replaceSelections(CallbackObject pl, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
                boolean ragAfterReplacement, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException {

        // Same as the overload at 270 but can rag after replacement. The expected date falls back
        // to the ABS maximum date.
        return replaceSelectionsOnTrans(pl, true, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1L, ragAfterReplacement, null,
                isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
    }
    
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, long wearerID, boolean ragAfterReplacement,
            boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException {

        // Fills in no web user login name and the ABS maximum date as the expected date.
        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, null,
                isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
    }

    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
            long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException {

        // Origin defaults to 1. The remaining arguments default to no import instance, grade -1L
        // and no damage-scan search.
        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName,
                isExpressOrder, 1, priorityID, workOrderReferenceNumberID, expectedDate, null, -1L, false);
    }
    
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, String customerReference, 
        Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
        int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
            long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, long priorityID, long workOrderReferenceNumberID, 
            Date expectedDate, ImportPDAGarmentOrdering instanceOfImportPDA, long gradeID, boolean searchForDamageScanFlag) throws ServerArchipelException {

        // Phased delivery is off on this path. The business unit and free-of-charge reason code
        // stay null.
        return replaceSelectionsOnTrans(pl, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom,
            customerOwned, customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName,
                isExpressOrder, origin, false, priorityID, workOrderReferenceNumberID, null, expectedDate, instanceOfImportPDA, gradeID,
                    searchForDamageScanFlag);
    }

}
