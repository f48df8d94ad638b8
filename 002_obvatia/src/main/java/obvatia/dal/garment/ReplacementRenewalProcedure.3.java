package obvatia.dal.garment;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {
    /**
     * Internal resource-bundle.
     */

    private ResourceBundle res;
    private Session session = (Session) AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;

    private IPDWearerInventory pdWearerInventory;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDProductListPerCustomer pdPLPC;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDUniqueItem pdUniqueItem;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDQualityGrade pdQualityGrade;
    private IPDWearer pdWearer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProductConversion pdProductConversion;
    private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;

    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;

    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDStockRoom pdStockRoom;

    private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;

    private IPDWorkOrderReferenceCustomer pdWorkOrderReferenceCustomer;
    private IPDProductSize pdProductSize;
    private IPDReasonCode pdReasonCode;
    boolean appendToExistingWorkOrder;
    private boolean hasProductConvertModule;

    public String logFileName;
    private int replacementWO = 1;
    private ArrayList<WearerInventory> wearerInvList;
    private boolean hasBatchJob;
    private boolean hasModuleNODELIVERYREASONS;
    boolean hasCentralStock;

    private int difCircMethod = 0;

    private boolean chargeReplacedProduct;

    private ScanService scanService;
    private boolean hasExtendedCustomerService;
    private boolean hasFIXEDWOREFERENCE;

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
        String errorMessage = null;
        ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>(1);
        ArrayList result = new ArrayList(2);
        boolean woFailedToCreate = false;
        boolean endProxyPL = false;

        // A proxy listener created here is also ended here. A proxy passed in by the caller is
        // left open.
        if (pl != null && proxyPL == null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, test ? "TestRun" : "FinalRun",
                    session, true);
            endProxyPL = true;
        }

        ProcessLogFile logFile = null;
        wearerInvList = new ArrayList<WearerInventory>();
        boolean isServicingBU = false;
        Flag damageScanFlag = null;
        try {
            // prepare customer
            Customer customer = new Customer(customerID);
            pdCustomer.loadInfo(customer);
            logFile = new ProcessLogFile(res.getString("msg_repl_Replacement_") + customer.getNumber());

            logFileName = logFile.fileName;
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

            // Both the after-replacement auto flag (20) and the replacement flag (4) are required.
            // The damage flag (32) is needed only when damage scanning is requested.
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

            // For a sort batch, the outscan of the first unique in the first selection is undone
            // before replacing.
            if (fromOutscanSortBatch) {
                // undo outscan
                long id = ((Long) ((ReplacementRenewal) selections.get(0)).getUniqueIDs().get(0)).longValue();
                UniqueItemNonPool uinp = new UniqueItemNonPool();
                uinp.setID(id);
                pdUniqueItem.loadInfo(uinp);
                scanService.undoOutscanSortBatch(uinp.getPrimaryID(), hasModuleNODELIVERYREASONS ? 6 : 0);
            }

            // if it's an Internet order
            if (webUserID > 0 && customer.isInternetOrdering()) {
                // get extra options for web order
                CustomerInternetOptions cio = new CustomerInternetOptions();
                cio.setID(customer.getID());
                customer.setCustomerInternetOptions(cio);

                try {
                    pdCustomerInternetOptions.loadInfo(customer.getCustomerInternetOptions(), false);
                } catch (NoDataFoundException e) {
                    // $JL-EXC$
                    // this customer hasn't options for web order
                }
            }

            if (customer.getFirstDaysGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }

            if (customer.getFirstIssueGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }

            if (customer.getQualityGrade() != null) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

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

            BusinessUnit bu = (businessUnit != null ? businessUnit : session.getCurrentBusinessUnit());
            // With a wearer ID, the BU comes from the wearer's first inventory line. ID -1 there
            // falls back to the customer's default BU.
            if (wearerID >= 0) {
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
                                session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
                    } catch (Exception e) {
                        // any exception on this stage will not stop the processing
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }

            }

            if (!test) {
                // Outside a test run, a missing work order number sequence for the BU stops the
                // run before anything is written.
                if (!pdWorkOrder.existsSequence("SEQ_WORKORDER_" + bu.getCode())) {
                    throw new SequenceNotFound(res.getString("msgWorkOrder"), "");
                }
            }

            Status statusWaitForApprove = deliveryService.getStatus("WO", "05");

            Iterator it = selections.iterator();

            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(selections.size());
            }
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
                if (hasProductConvertModule) {
                    isConvertedProduct = setDestinationProductAsConvertedProduct(replace, customerID);
                }
                // display Info
                if (proxyPL != null) {
                    displayHeader(customer, replace, proxyPL, logFile, test);
                }
                ArrayList employments = getAllEmployments(customerID, replace);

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
                        boolean displayWearer = false;

                        // The failure flag is reset for each employment. After the loop it
                        // reflects only the last line attempt, so an earlier failure can be
                        // overwritten by a later success before the final rollback check.
                        woFailedToCreate = false;
                        WearerEmployment we = (WearerEmployment) it2.next();
                        pdWearerEmployment.load(we);
                        // reload wearer
                        pdWearer.loadInfo(we.getWearer());

                        // replacement is not allowed for inactive wearers
                        Date today = new Date(System.currentTimeMillis());
                        // A wearer whose inactive date is before today is skipped without a log
                        // line. The later checks use <=, which also flags wearers ending today.
                        if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), today) < 0) {
                            message = res.getString("msg_inactive_Wearer");
                            // display warning
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            continue;
                        }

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

                            long sizeStarID = pdSizeDefinition.getSizeStarID();
                            Iterator it3 = inventories.iterator();
                            boolean bOldWearerInventoryContainsFOC = false;
                            // loop over all wearerinventories of wearer
                            while (it3.hasNext()) {
                                WearerInventory destWi = null;
                                WearerInventory wi = (WearerInventory) it3.next();

                                // no replacement for inactive inventories
                                if (!isConvertedProduct) {
                                    // Inactive inventories are skipped unless the product is being
                                    // converted, because conversion is allowed to reactivate them.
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

                                // Only pool dummy wearers or personalized garments are replaced.
                                // For these, a destination product given without a size must offer
                                // the source size code.
                                if (we.getWearer().isDummyForPool() || wi.isPersonalizedGarment()) {
                                    if (!isConvertedProduct) {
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
                                boolean existsWorkOrders = existsWorkOrdersInProgress(we.getID(),
                                        wi.getProduct().getID(), wi.getSizeDefinition().getID(),
                                        wi.getFinishingMethod().getID());

                                // get garment items of inventory
                                List<UniqueItemNonPool> uniques = getAllUniqueGarments(wi, replace);
                                List<NonUniqueItem> nonUniques = getAllNonUniqueGarments(wi.getID(), replace);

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
                                    // A free-of-charge quantity counts only when more than one
                                    // item is replaced or the inventory holds a single item. This
                                    // triggers a single warning after the inventory loop.
                                    if (wi.getFreeOfChargerQty() > 0
                                            && (replacedQty > 1 || wi.getMaxInventory() == 1)) {
                                        // check if the wearerinventory contains free of charge garments
                                        bOldWearerInventoryContainsFOC = true;
                                    }
                                    // replace qty not unique wearerinv
                                    if (wearerID == -1 && replace.isReplaceOnlyQty()) {
                                        // For quantity-only replacements with no single wearer,
                                        // the quantity is the smaller of the source and
                                        // destination maximums. Both destination maximum and
                                        // changes per week are set to it.
                                        replacedQty = (wi.getMaxInventory() <= replace.getDestMaxInventory())
                                                ? wi.getMaxInventory()
                                                : replace.getDestMaxInventory();
                                        replace.setDestMaxInventory(replacedQty);
                                        replace.setDestChangesPerWeek(replacedQty);
                                    }

                                    boolean updatedDestWi = false;
                                    // For a converted product, an existing destination inventory
                                    // is increased in place. Its changes per week grow only when
                                    // no conversion is attached to it, and an expired destination
                                    // is reactivated until the max date.
                                    if (hasProductConvertModule && isConvertedProduct) {
                                        destWi = getDestinationInventory(we.getID(), replace);
                                        if (destWi != null) {
                                            destWi.setMaxInventory(destWi.getMaxInventory() + replacedQty);
                                            ProductConversion pc = pdProductConversion
                                                    .getProductConversionForWearerInventory(destWi.getID(), sizeStarID,
                                                            true);
                                            if (pc == null) {
                                                destWi.setChangesPerWeek(destWi.getChangesPerWeek() + replacedQty);
                                            }

                                            // A result below 1 means the destination became
                                            // inactive today or earlier.
                                            if (ABSUtil.compareSQLDates(destWi.getDateInActive(), new Date(System.currentTimeMillis())) < 1) {
                                                destWi.setDateInActive(ABSUtil.getABSMaxDate());
                                            }

                                            pdWearerInventory.store(destWi);
                                            updatedDestWi = true;
                                        } else {
                                            replace.setDestMaxInventory(replacedQty);
                                            replace.setDestChangesPerWeek(replacedQty);
                                        }
                                    }

                                    if (gradeID > 0) {
                                        replace.setDestSpecialGrade(new QualityGrade(gradeID));
                                        pdQualityGrade.load(replace.getDestSpecialGrade());
                                    }

                                    // A new destination inventory is needed only when the product
                                    // or size actually changes and no converted destination was
                                    // found.
                                    if (destWi == null && ((replace.getDestProduct() != null
                                            && replace.getDestProduct().getID() != wi.getProduct().getID())
                                            || (replace.getDestSize() != null
                                                    && replace.getDestSize().getID() != wi.getSizeDefinition()
                                                            .getID()))) {
                                        // create destination wearerinventory
                                        destWi = createDestinationWearerInventory(wi, we, replace, replacedQty);

                                        // check whether the wearer already has a wearerinventory of this kind
                                        try {
                                            WearerInventory wiOld = pdWearerInventory.hasAlreadyWearerInventory(
                                                    destWi.getProduct().getID(), destWi.getSizeDefinition().getID(),
                                                    we.getID());
                                            // Only if we are replacing items, not just quantities
                                            if (!replace.isReplaceOnlyQty()) {
                                                Date currentDate = new Date(System.currentTimeMillis());
                                                // For item replacements, an expired duplicate
                                                // destination with nothing in circulation is deleted
                                                // so that a fresh one can be created.
                                                if (wiOld != null
                                                        && wiOld.getDateInActive().compareTo(currentDate) <= 0) {
                                                    if (wiOld.getCircInventory() == 0) {
                                                        pdWearerInventory.deleteWearerInventory(wiOld.getID());
                                                        wiOld = null;
                                                    }
                                                }
                                            }

                                            boolean createPhaseInWi = true;
                                            DTOPhaseOutWearerInventory dtoPhaseoutWi = null;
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

                                                    // If the phase-in inventory already exists on the
                                                    // employment, its ID is reused and no second
                                                    // phase-in inventory is created.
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

                                                    destWi.setID(pdWearerInventory.addWearerInventoryWithProductConversion(destWi, dtoPhaseoutWi, createPhaseInWi));
                                                    destWi.setPhaseInProductCode(dtoPhaseoutWi
                                                            .getPhaseInWearerInventory().getProduct().getCode());
                                                    destWi.setPhaseInSizeCode(dtoPhaseoutWi.getPhaseInWearerInventory()
                                                            .getSizeDefinition().getCode());

                                                } else {
                                                    destWi.setID(pdWearerInventory.create(destWi));
                                                }
                                            } else {
                                                // an active wearerinventory of this kind may only be reused by a web
                                                // user
                                                if ((ABSUtil.compareSQLDates(wiOld.getDateInActive(),
                                                        ABSUtil.getTruncSysdate()) > 0)
                                                        && ((webUserLoginName == null || webUserLoginName.isEmpty())
                                                                || (webUserID <= 0))) {
                                                    throw new UniqueConstrainedException("",
                                                            res.getString("msg_repl_uses_already_the"));
                                                }

                                                destWi = wiOld;
                                                // A reused destination gets the replaced quantity as
                                                // its maximum, replacing its previous value rather
                                                // than adding to it.
                                                destWi.setMaxInventory(replacedQty);
                                                pdWearerInventory.store(destWi);
                                                updatedDestWi = true;
                                            }

                                            // update the objects to ensute consistancy with the DB
                                            we.getWearerInventories().add(destWi);
                                            if (dtoPhaseoutWi != null && createPhaseInWi) {
                                                we.getWearerInventories().add(dtoPhaseoutWi.getPhaseInWearerInventory());
                                            }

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
                                                        try {
                                                            // A missing phase-out record is signalled by
                                                            // NoDataFoundException, and only then is a link
                                                            // created.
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
                                                        // A link from the source product is added only when
                                                        // a product conversion exists for this customer.
                                                        if (pdProductConversion.existsProductConversion(
                                                                customer.getID(), nextWi.getProduct().getID(),
                                                                destWi.getProduct().getID())) {
                                                            linkByPhaseOutWearerInventory(customer.getID(), nextWi,
                                                                    destWi, false);
                                                        }
                                                    }

                                                }
                                            }
                                            addGenerateWearerInvByReplacement(destWi);

                                        } catch (UniqueConstrainedException e) {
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
                                            wi.setEmblemTemplate(replace.getDestEmblemTemplate());
                                        }
                                        // A negative emblem template ID clears the emblem. A
                                        // positive ID sets it.
                                        if (replace.getDestEmblemTemplate() != null
                                                && replace.getDestEmblemTemplate().getID() < 0) {
                                            wi.setEmblemTemplate(null);
                                        }

                                        ArrayList modifications = new ArrayList();
                                        for (int j = 0; j < 3; j++) {
                                            // ID -2 leaves the modification slot empty, -1 copies
                                            // the existing modification for that slot, and any
                                            // other ID inserts that modification. Slots are
                                            // numbered 1 to 3.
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
                                        wi.setAllModifications(modifications);
                                        if (replace.getDestSpecialGrade() != null) {
                                            wi.setSpecialGrade(replace.getDestSpecialGrade());
                                        }
                                    }

                                    // quantity to order on wol
                                    int orderedQty = replacedQty;
                                    int maxInventory = wi.getMaxInventory();
                                    // The order is capped at the old maximum inventory unless that
                                    // maximum is zero. For example, replacing 5 from a max of 3
                                    // orders 3.
                                    if (orderedQty > wi.getMaxInventory() && wi.getMaxInventory() > 0) {
                                        orderedQty = wi.getMaxInventory();
                                    }

                                    if (destWi != null) {
                                        ProductListPerCustomer wiPLPC = pdPLPC.getFirstActiveProductListPerCustomer(
                                                customerID, wi.getProduct().getID(), -1,
                                                wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), null);
                                        if (chargeReplacedProduct) {
                                            // The replaced product is marked as still to be
                                            // charged only for billing method 1 with changes per
                                            // week, or billing method 3 with inventory billing
                                            // type 2. wiPLPC is used without a null check.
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
                                        // The source inventory shrinks by the replaced amount and
                                        // never goes below 0. With circulation method 1 it is
                                        // always set to 0.
                                        wi.setMaxInventory(wi.getMaxInventory() - replacedQty);

                                        if (wi.getMaxInventory() < 0 || difCircMethod == 1) {
                                            wi.setMaxInventory(0);
                                        }
                                        // Method 2 orders exactly the replaced quantity. Method 1
                                        // orders the whole destination maximum, unless an existing
                                        // destination was only increased.
                                        if (difCircMethod == 2) {
                                            orderedQty = replacedQty;
                                        } else if (difCircMethod == 1) {
                                            orderedQty = updatedDestWi ? replacedQty : destWi.getMaxInventory();
                                        }

                                    } else {
                                        if (difCircMethod == 2) {
                                            // Without a destination, method 2 orders the larger
                                            // circulating count if it exceeds the maximum, so
                                            // surplus garments in circulation are covered.
                                            orderedQty = wi.getCircInventory() > wi.getMaxInventory()
                                                    ? wi.getCircInventory()
                                                    : replacedQty;
                                        } else if (difCircMethod == 1) {
                                            orderedQty = wi.getMaxInventory();
                                        }
                                    }

                                    if (wo == null) {
                                        wo = isWorkOrderCreatedBefore(workOrders, we);

                                        if (wo == null) {
                                            // No workorder has ever been created
                                            // before in this runprocess of replace
                                            // so create a new workorder.
                                            try {
                                                // One work order is shared by all of an employment's
                                                // inventories in this run. If reason code is null,
                                                // the free-of-charge reason code is used.
                                                wo = createWorkOrder(customer, wi, customerReference, orderedDate,
                                                        requestedDate,
                                                        reasonCode != null ? reasonCode : reasonCodeFreeOfCharge,
                                                        deliverFrom, customerOwned, customerRelated, test, remark,
                                                        replace, activateReplacementFlag, dialogCode, stockroomID, bu,
                                                        webUserLoginName, isExpressOrder, (destWi == null ? wi : destWi),
                                                        origin, allowPhasedDelivery, priorityID,
                                                        workOrderReferenceNumberID, webUserID, expectedDate,
                                                        instanceOfImportPDA);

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

                                                // A destination inventory created for a failed work
                                                // order or line is removed so that no orphan is left
                                                // behind. On a test run nothing was stored, so
                                                // nothing is removed.
                                                if (destWi != null && !test) {
                                                    pdWearerInventory.remove(destWi.getID());
                                                }
                                                continue;
                                            }
                                        }
                                    }

                                    WorkOrderLine wol = null;
                                    WorkOrderLine wolFreeOfCharge = null;
                                    int freeOrderedQty = 0;
                                    boolean woChanged = false;

                                    // the variable is true when the workOrder Expected or Internal date is changed
                                    try {
                                        // count the free of charge garments among the uniques
                                        if (uniques != null && reasonCodeFreeOfCharge != null) {
                                            for (UniqueItemNonPool uinp : uniques) {
                                                if (uinp.isFreeExtraGarment()) {
                                                    freeOrderedQty++;
                                                    orderedQty--;
                                                }
                                            }
                                        }

                                        // If every item is free extra, no regular line is created
                                        // and wol stays null.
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
                                                woFailedToCreate = true;
                                                if (proxyPL != null) {
                                                    proxyPL.setErrorMessage(ex.getMessage());
                                                }
                                            }
                                        }

                                        // wol for free of charge garments
                                        if (freeOrderedQty > 0) {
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
                                        // With central stock, a processing stockroom that does not
                                        // serve the BU only produces a warning. The work order is
                                        // still kept.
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
                                                PlantProductSettings pps = new PlantProductSettings();
                                                pps.setProduct(wi.getProduct());
                                                pps.setPlant(session.getCurrentBusinessUnit().getPlant());
                                                try {
                                                    pdPlantProductSettings.load(pps);
                                                } catch (NoDataFoundException e) {
                                                    // $JL-EXC$ - no plant product settings
                                                }

                                                // The plant product approval minimum takes priority.
                                                // The product's own minimum applies only when the
                                                // plant value is 0. Above the minimum, the web work
                                                // order waits for approval.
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
                                            // Lines waiting for approval get max-date expected and
                                            // shipping dates, so they are not planned.
                                            if (statusWaitForApprove.equals(wo.getStatus())) {
                                                wol.setExpectedDate(ABSUtil.getABSMaxDate());
                                                wol.setInternalShippingDate(ABSUtil.getABSMaxDate());
                                                if (!test) {
                                                    pdWorkOrderLine.storeInfo(wol);
                                                }
                                            }
                                            wo.getAllWorkOrderLines().add(wol);
                                            // The work order dates move to the latest line date. A
                                            // max date on either side means not set, and is
                                            // replaced by a real line date.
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
                                            // The work order is stored only when one of its dates
                                            // changed. Lines were stored when they were created.
                                            if (woChanged) {
                                                pdWorkOrder.storeInfo(wo);
                                                if (hasFIXEDWOREFERENCE && hasExtendedCustomerService) {
                                                    pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(
                                                            wo.getExpectedCompleteDate(), workOrderReferenceNumberID,
                                                            customer.getID());
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        String message1;
                                        if (proxyPL == null) {
                                            ExceptionHandlerServer.addToLog(e.getMessage());
                                        } else {
                                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                                        }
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
                                        if (destWi != null && !test) {
                                            pdWearerInventory.remove(destWi.getID());
                                        }
                                        continue;
                                    }

                                    int noItems = 0;
                                    // noItems is the number of old items beyond the destination's
                                    // capacity. For example, an old max of 5 and a destination max
                                    // of 3 gives 2, so the first 2 non-uniques get a flag starting
                                    // today.
                                    if (destWi != null && destWi.getMaxInventory() < maxInventory) {
                                        noItems = maxInventory - destWi.getMaxInventory();
                                    }
                                    // add the single WolReplacement for OutscantSortBatch
                                    if (fromOutscanSortBatch && hasModuleNODELIVERYREASONS) {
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
                                        Iterator it5 = uniques.iterator();
                                        // loop over unique garments of wearerinventory
                                        int index = 1;
                                        // For quantity-only replacements, at most the destination
                                        // max inventory of uniques are flagged. For example, a
                                        // destination max of 2 flags the first 2 uniques even if 4
                                        // are listed.
                                        while (it5.hasNext() && ((!replace.isReplaceOnlyQty())
                                                || ((destWi != null && index <= destWi.getMaxInventory())
                                                        || (destWi == null && index <= replace.getDestMaxInventory())))) {
                                            UniqueItemNonPool uinp = (UniqueItemNonPool) it5.next();
                                            // create uniqueitemflag for Replacement
                                            UniqueItemFlag uif = prepareUniqueItemFlag(flag, uinp);

                                            // if we activate the replacement flag, the start date should be set to
                                            // current date
                                            if (activateReplacementFlag == 1) {
                                                uif.setStartDate(new Date(System.currentTimeMillis()));
                                                if (!searchForDamageScanFlag) {
                                                    // Each unique flag that starts today uses up one of
                                                    // those surplus slots, unless damage-scan flagging
                                                    // is on.
                                                    noItems--;
                                                }
                                            } else {
                                                // otherwise the flag starts at the max date
                                                uif.setStartDate(ABSUtil.getABSMaxDate());
                                            }
                                            String descr = setUniqueItemFlagFreeText(reasonCode, reasonCodeFreeOfCharge,
                                                    wo, uinp, uif);

                                            // merchandise buy-out charge for the replaced garment
                                            if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")
                                                    && flag.getID() == uif.getID() && !uinp.isCustomerOwned()) {
                                                MBYOProcessing mbyoProcessing = (MBYOProcessing) Main
                                                        .getBean(MBYOProcessing.class);
                                                mbyoProcessing.createUniqueMBYOForReplacement(customerID, wi, uinp,
                                                        uif);
                                            }

                                            ArrayList allflags = new ArrayList();
                                            allflags.add(uif);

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

                                            if (!test) {
                                                if (activateReplacementFlag == 2
                                                        || activateReplacementFlag == 3) {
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
                                                        // If the after-replacement flag already exists, the
                                                        // replacement flag uif is marked for update instead.
                                                        // The new after-replacement flag then keeps its
                                                        // default db flag.
                                                        uif.setDbFlag('U');
                                                    } else {
                                                        uniqueItemFlag.setDbFlag('I');
                                                    }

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

                                                    // The flag free text is cut to 80 characters,
                                                    // presumably the column width.
                                                    if (uniqueItemFlag.getFreeText().length() > 80) {
                                                        uniqueItemFlag.setFreeText(
                                                                uniqueItemFlag.getFreeText().substring(0, 80));
                                                    }

                                                    allflags.add(uniqueItemFlag);
                                                }

                                                pdUniqueItemFlag.storeAll(uinp.getID(), allflags);

                                                if ((reasonCodeFreeOfCharge != null) && uinp.isFreeExtraGarment()
                                                        && wolFreeOfCharge != null) {
                                                    // A free-of-charge unique is linked to the
                                                    // free-of-charge line. All other uniques are linked
                                                    // to the regular line, if one was created.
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
                                            index++;
                                        }// end of while

                                    }
                                    // for non uniques that have to be replaced we set the flag and the replacement
                                    // work order line
                                    if (nonUniques != null) {
                                        Iterator it4 = nonUniques.iterator();

                                        // loop over non-unique items
                                        while (it4.hasNext()) {
                                            NonUniqueItem nui = (NonUniqueItem) it4.next();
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
                                            if (!test) {
                                                pdNonUniqueItem.store(nui);
                                            }

                                            // create a MBYO billing item if not strike off
                                            if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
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
                                        displayWearerInformation(we, proxyPL, logFile, test ? "" : (wo.getWorkOrderNumber() + ""));
                                    }
                                    displayWearerInventorySource(wi, replacedQty, wi.getMaxInventory(), proxyPL,
                                            logFile);
                                    displayWearerInventoryDest((destWi == null ? wi : destWi), orderedQty, proxyPL,
                                            logFile);
                                    checkInactiveModifications(proxyPL, logFile,
                                            (wol != null) ? wol : wolFreeOfCharge,
                                            (wo.getNeededDate()));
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

                            if (bOldWearerInventoryContainsFOC && (proxyPL != null)) {
                                proxyPL.setWarningMessage(res.getString("msgWearerInventoryContainsFOC"));
                            }

                        } // wearerinventories found

                    } // loop over employments

                    // commit work for each selection
                    if (proxyPL != null) {
                        displayFooterTable(proxyPL, logFile);
                    } else {
                        // Without a progress listener the transaction is committed after each
                        // selection. With a listener it is committed only once at the end, so all
                        // selections succeed or fail together.
                        if (!test && bCommitTrans && !woFailedToCreate) {
                            Transaction.commit();
                        }
                    }

                } // wearer found
            } // loop over ReplacementRenewal Objects

            if (proxyPL != null) {
                proxyPL.incrementBar();
            }
            it = workOrders.iterator();
            // Work orders made for this run that got no lines are removed. Work orders that were
            // reused, or that still have lines, are kept.
            while (it.hasNext() && !test) {
                WorkOrder wo = (WorkOrder) it.next();
                // Only empty work orders created during this run are skipped from removal by the
                // negated test; anything else is left in place.
                if (!wo.isCreateForReplacementNow()
                        || (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() != 0)) {
                    continue;
                }
                // Removal goes through the iterator so the returned list never contains a deleted
                // work order.
                pdWorkOrder.remove(wo.getID());
                it.remove();
            }

            // A test run returns null before commit or rollback, even though warnings and log
            // lines were written.
            if (test) {
                return null;
            }

            // A failed work order line rolls back everything in this run, except for the batch
            // dialog "ReturnToStockOrRagInBatch", which keeps and commits the lines that did
            // succeed.
            if (woFailedToCreate && !dialogCode.equals("ReturnToStockOrRagInBatch")) {
                Transaction.rollback();
            } else if (bCommitTrans) {
                Transaction.commit();
            }

            result.add(errorMessage);
            // The work order list is returned only when no line failed, so a caller reading it
            // must check the size of the result first: one entry means a failure or an early stop,
            // two mean success.
            if (!woFailedToCreate) {
                result.add(workOrders);
            }
            return result;
        } catch (RuntimeException e) {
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
            if (logFile != null) {
                logFile.end();
            }
            if ((proxyPL != null) && (endProxyPL)) {
                proxyPL.endProcess(session);
            }
        }
        return null;
    }

} // class
