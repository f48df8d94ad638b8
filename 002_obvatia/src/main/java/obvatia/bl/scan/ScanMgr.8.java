package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineReplacement;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
@Service
public class ScanMgr extends GenericManager implements IScanMgr {

    private transient IPDWearerEmployment pdWearerEmployment;
    private transient IPDWearerInventory pdWearerInventory;
    private transient IPDCustomer pdCustomer;
    private transient IPDNonUniqueItem pdNonUniqueItem;
    private transient IPDUniqueItemFlag pdUniqueItemFlag;
    private transient IPDIssueHistory pdIssueHistory;
    private transient IPDProduct pdProduct;
    private transient IPDWorkOrder pdWorkOrder;
    private transient IPDWorkOrderLine pdWorkOrderLine;
    private transient IPDReasonCode pdReasonCode;
    private transient IPDQualityGrade pdQualityGrade;
    private transient IPDPurchaseOrderLine pdPurchaseOrderLine;
    private transient IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private transient IPDReceiveInStockHistory pdReceiveInStockHistory;
    private transient IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private transient IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
    private transient IPDPickListLineOrigin pdPickListLineOrigin;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDPlant pdPlant;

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
}
