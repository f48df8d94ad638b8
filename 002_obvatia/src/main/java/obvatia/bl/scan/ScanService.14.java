package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineReplacement;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

    private IPDUniqueItem pdUniqueItem;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDCustomer pdCustomer;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDProduct pdProduct;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDReasonCode pdReasonCode;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
    private IPDPickListLineOrigin pdPickListLineOrigin;
    /**
     * Nineteen parameters in order: work order state, then the unique-item flag, then stock source
     * and labels; callers pass them positionally.
     */
    private IPDCustomerActivities pdCustomerActivities;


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

}
