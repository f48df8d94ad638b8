package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDBackOrderPurchaseOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOLE;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMUAWearerProfile;
import obvatia.dal.garment.IPDPOHeaderConfirmation;
import obvatia.dal.garment.IPDPOLineConfirmation;
import obvatia.dal.garment.IPDPhaseOutWearerInventory;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequisition;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class GarmentService extends GenericService  {

    private IPDReasonCode pdReasoncode;
    private IPDCostCenter pdCostCenter;
    private IPDQualityGrade pdQualityGrade;
    private IPDLocker pdLocker;
    private IPDWearer pdWearer;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDCustomer pdCustomer;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDUniqueItem pdUniqueItem;
    private IPDStatus pdStatus;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDProductConversionLine pdProductConversionLine;
    private IPDProductConversionSize pdProductConversionSize;
    private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDProductSize pdProductSize;
    private IPDEmailSetting pdEmailSetting;
    private IPDWEBUser pdWEBUser;
    private IPDPlant pdPlant;
    private IPDLanguage pdLanguage;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDStockQuantity pdStockQuantity;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDPlantProductSizeSettings pdPlantProductSizeSettings;
    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDDeliveryHistory pdDeliveryHistory;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDPackContents pdPackContents;
    private IPDStockTransaction pdStockTransaction;
    private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDMatOrderingInfo pdMatOrderingInfo;
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDProductConversion pdProductConversion;
    private IPDProductConvWrInventory pdProductConvWrInventory;
    private IPDProductConversionCPL pdProductConversionCPL;
    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private IPDFlag pdFlag;
    private IPDBackOrderWOL pdBackOrderWOL;
    private IPDBackOrderWOLE pdBackOrderWOLE;
    private IPDPOLineConfirmation pdPOLineConfirmation;
    private IPDPOHeaderConfirmation pdPOHeaderConfirmation;
    private IPDDepot pdDepot;
    private IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;
    private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
    private IPDPurchaseRequisition pdPurchaseRequisition;
    private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
    private IPDMUAWearerProfile pdMUAWearerProfile;
    private IPDWearerEmpPrice pdWearerEmpPrice;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;

    /**
     * Get the qualitygrade for the given priority
     *
     * @param priority priority for a quality grade
     * @return the quality grade
     */
    public QualityGrade getQualityGradeForPriority(int priority) throws ServerArchipelException {
        // The condition codes 1 and 9 passed to SelectionCriteria are kept as they are. If several
        // grades match, the first one returned is used.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("priority", 1, priority, 9);
        ArrayList qualityGrades = pdQualityGrade.getCollection(sc);
        if (qualityGrades != null && qualityGrades.size() > 0) {
            return (QualityGrade)qualityGrades.get(0);
        }
        // No grade with this priority is treated as an error, never as null.
        throw new ServerArchipelException(getResourceBundle().getString("msgQualityGrade1") + " " + priority + " " + getResourceBundle().getString("msgQualityGrade2"));
    }

    /**
     * This method gets called in case of cancelation of a workorder.
     *
     * @param workOrderID primary key of a WorkOrder
     * @param directIssue indicator to update direct issue quantities
     */
    public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue) throws ServerArchipelException {
        updateWorkOrderStatusToCancel(workOrderID, directIssue, false, false);
    }

    public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue, boolean isMountingOrder, boolean isDismountingOrder) throws ServerArchipelException{
        // A webUserId of -1 is passed when no web user started the cancel.
        updateWorkOrderStatusToCancel(workOrderID, directIssue, isMountingOrder, isDismountingOrder, -1);
    }

    public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue, boolean isMountingOrder, boolean isDismountingOrder, long webUserId) throws ServerArchipelException {

        boolean updateDirectIssueQuantities = directIssue;
        boolean hasModuleApparel = false;
        // A failing module lookup is treated as the module being absent, so cancelling still
        // works.
        try {
            hasModuleApparel = AppServer.getInstance().hasModule("APPARELINTERFACE");
        } catch (Exception ex) {
            hasModuleApparel = false;
        }

        // Direct issue quantities are only given back for plain orders and mounting orders; a
        // dismounting order never touches them, even when directIssue is true.
        updateDirectIssueQuantities = updateDirectIssueQuantities && ((!isMountingOrder && !isDismountingOrder) || isMountingOrder);
        if (updateDirectIssueQuantities) {
            // Returned direct issue quantities are always booked against the grade with priority
            // 1; this throws if no such grade exists.
            QualityGrade gradeNew = getQualityGradeForPriority(1);
            ArrayList amounts = pdWorkOrder.getCancelAmounts(workOrderID);
            if (amounts != null) {
                ArrayList quantitiesCancel = new ArrayList();
                // the amounts come in triples: quantity, purchase line id, passive stock flag
                Iterator it = amounts.iterator();
                // Each pass consumes exactly three elements, so the list length must be a multiple
                // of three or next() throws NoSuchElementException.
                while (it.hasNext()) {
                    int qty = (Integer) it.next();
                    long purchaseLineID = (Long) it.next();
                    // The passive stock flag is compared by its text, so only "Y" counts as true.
                    boolean recordPassiveStock = (it.next().toString().equals("Y"));
                    updateDirectIssueQuantitiesForCancelWorkOrder(purchaseLineID, gradeNew.getID(), qty, recordPassiveStock);
                }
            }
        }

        WorkOrder wo = new WorkOrder(workOrderID);
        pdWorkOrder.loadInfo(wo);
        pdReasoncode.loadInfo(wo.getReasonCode());
        //check to see if this is a replacement WO
        if (wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 6) {
            //remove the MBYOs
            if(AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")){
                MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
                mbyoProcessing.deleteAllMBYOforReplacementWorkOrder(workOrderID);
            }
            //blank out the replaced WOL on the WOLs of this replacement WO
            pdWorkOrder.updateReplacementWOLs(wo.getID());
        }

        // Mounting and dismounting orders leave the wearer budget untouched.
        if (!isMountingOrder && !isDismountingOrder) {
            //for all workorderlines -cancelled quantity of the budget
            //create budget transactions
            createWearerBudgetTransaction(wo);
        }

        //for workorderlines with a purchaseorderline, cancel the remaining quantity on that purchaseorderline
        if (hasModuleApparel || wo.getOrigin() == 8) {
            // Only work orders with deliver-from value 2 pass open quantities back to their
            // purchase order lines.
            if (wo.getDeliverFrom() == 2L) {
                wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(workOrderID));
                if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
                    Iterator it = wo.getAllWorkOrderLines().iterator();
                    WorkOrderLine wol = null;
                    while (it.hasNext()) {
                        wol = (WorkOrderLine) it.next();
                        // The quantity still open is ordered minus filled minus cancelled. For
                        // example, with 10 ordered, 4 filled and 1 cancelled, 5 is cancelled.
                        int qtyToCancel = wol.getQuantityOrdered() - wol.getQuantityFilled() - wol.getQuantityCancelled();
                        if (wol.getPurchaseOrderLine() != null) {
                            updateQuantityForCancelWorkOrder(wol.getPurchaseOrderLine().getID(), qtyToCancel, wol.getProduct().isRecordPassiveStock());
                        }
                    }
                }
            }
        }

        //if advanced purchasing module, cancel any related backorders
        if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {
            BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
            backOrderProcessing.cancelBackOrderLinesForWorkOrder(wo);
        }

        // The status is changed after the purchase order and backorder updates above, which read
        // the work order's lines and quantities.
        pdWorkOrder.updateWorkOrderStatusToCancel(workOrderID, isMountingOrder || isDismountingOrder, webUserId);
        // A dismounting order keeps its grade reservations.
        if (!isDismountingOrder) {
            decreaseStockReservationPerGradeForWorkOrder(workOrderID);
        }

        //cancel the purchase orders related to this workorder
        if (wo.getOrigin() == 8 && wo.getReferenceNumber() != null) {
            cancelPurchaseOrdersFromWO(wo);
        }
    }

    /**
     * This method creates a WearerBudgetTransaction for the cancel workorder
     * with reserved budget adjustment
     *
     * @param wo the Workorder
     */
    public void createWearerBudgetTransaction(WorkOrder wo) throws ServerArchipelException {
        boolean hasWearerGarmentBudgetModule = false;
        // Unlike the apparel check, a failing module lookup here is reported through the server
        // handler, and the budget step is then skipped.
        try {
            hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        if (!hasWearerGarmentBudgetModule) {
            return;
        }
        if (wo.getWearerEmployment() != null) {
            pdWearerEmployment.loadInfo(wo.getWearerEmployment());
            pdWearer.loadInfo(wo.getWearerEmployment().getWearer());
            pdCustomer.loadInfo(wo.getWearerEmployment().getWearer().getCustomer());
            if (wo.getWearerEmployment().getWearer().getCustomer().isWearerGarmentsBudget()) {
                //get the current budget
                Date currentDate = new Date(System.currentTimeMillis());
                // The array is replaced by the lookup result. Index 1 holds the actual budget and
                // index 2 the reserved amount, and the result may be null.
                long[] wearerActBudget = new long[4];
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(wo.getWearerEmployment().getID(), currentDate, currentDate);

                //reserved adjustment
                wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
                if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
                    Iterator it = wo.getAllWorkOrderLines().iterator();
                    WorkOrderLine wol = null;
                    while (it.hasNext()) {
                        wol = (WorkOrderLine) it.next();
                        WearerBudgetTransaction wbt = new WearerBudgetTransaction();
                        wbt.setWearerEmployment(wo.getWearerEmployment());
                        wbt.setTransactionDate(currentDate);
                        wbt.setActualBudget(wearerActBudget != null ? (int) wearerActBudget[1] : 0);
                        // The adjustment is negative: open quantity times the garment budget value
                        // per line. For example, 3 open at value 20 gives -60.
                        wbt.setReservedAdjustment(-1
                                * (wol.getQuantityOrdered() - wol.getQuantityFilled() - wol.getQuantityCancelled())
                                * wol.getWearerGarmentBudgetValue());
                        wbt.setActualReserved(wearerActBudget != null ? (int) wearerActBudget[2] + wbt.getReservedAdjustment() : wbt.getReservedAdjustment());
                        // The reserved amount is never stored below zero.
                        if (wbt.getActualReserved() < 0) {
                            wbt.setActualReserved(0);
                        }
                        // The running reserved total is carried forward, so every following line
                        // adjusts from the value this line left.
                        if (wearerActBudget != null) {
                            wearerActBudget[2] = wbt.getActualReserved();
                        }
                        // Origin 7 is the code these cancel transactions are stored with.
                        wbt.setOrigin((byte) 7);
                        wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
                        wbt.setProduct(wol.getProduct());
                        // Lines with nothing open, or with a zero budget value, create no
                        // transaction.
                        if (wbt.getReservedAdjustment() != 0) {
                            pdWearerBudgetTransaction.create(wbt);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method calculates and decreases the stock reservation per grades for
     * the given workorder, when workorder picking is not used.
     *
     * @param workOrderID primary key
     */
    public void decreaseStockReservationPerGradeForWorkOrder(long workOrderID) throws ServerArchipelException {
        /* first, handle the overall workorder related stock reservations */
        boolean useWorkOrderPicking = AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
        // With work order picking switched on, the reservations are not released here.
        if (!useWorkOrderPicking) {
            pdWorkOrder.updateStockReservationsPerGradeForCancel(workOrderID);
            //now delete the emblem reservations
            ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(workOrderID);
            if (emblems != null && emblems.size() > 0) {
                ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
                // The reservation helper must be initialized with the current session's plant
                // before any emblem reservation is deleted.
                reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
                Iterator it = emblems.iterator();
                WorkOrderLineEmblem embl = null;
                while (it.hasNext()) {
                    embl = (WorkOrderLineEmblem) it.next();
                    reserve.deleteWorkOrderLineEmblemReservation(embl.getID());
                }
            }
        }
    }

    /**
     * This method updates the quantity ordered of a cancelled workorder
     * for the purchaseline related to the workorderline.
     *
     * @param purchaseLineID primary key
     * @param qty the quantity to cancel
     * @param recordPassiveStock does the product have passive stock
     */
    public void updateQuantityForCancelWorkOrder(long purchaseLineID, int qty, boolean recordPassiveStock) throws ServerArchipelException {
        PurchaseOrderLine line = new PurchaseOrderLine(purchaseLineID);
        pdPurchaseOrderLine.loadInfo(line);
        pdPurchaseOrderHeader.loadInfo(line.getPurchaseOrderHeader());
        pdStatus.loadInfo(line.getPurchaseOrderHeader().getStatus());
        String status = line.getPurchaseOrderHeader().getStatus().getCode();
        // Only purchase orders whose header status code is "10" are changed; any other status
        // leaves the line and reservations as they are.
        if (status.equals("10")) {
            // The reservation is decreased by the quantity the data layer returns as cancelled,
            // which may differ from the quantity requested.
            int qtyCancelled = pdPurchaseOrderLine.updateQuantityCancelledDeliverFromStock(purchaseLineID, qty);
            if (recordPassiveStock) {
                //also update the stock reservation per grade
                StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(line.getPurchaseOrderHeader().getStockRoom().getID(),
                        line.getProduct().getID(),
                        line.getSizeDefinition().getID(),
                        false,
                        -1,
                        line.getQualityGrade().getID());
                if (srg != null) {
                    pdStockReservationPerGrade.updateQtyOrdered(srg.getID(), qtyCancelled, line.isUniqueitem());
                }
            }
        }
    }

    /**
     * This method updates the quantity ordered direct issue of a cancelled workorder
     * for the purchaseline related to the workorderline.
     *
     * @param purchaseLineID primary key
     * @param gradeID primary key of the quality grade
     * @param qty the quantity to cancel
     * @param recordPassiveStock does the product have passive stock
     */
    public void updateDirectIssueQuantitiesForCancelWorkOrder(long purchaseLineID, long gradeID, int qty, boolean recordPassiveStock) throws ServerArchipelException {
        PurchaseOrderLine line = new PurchaseOrderLine(purchaseLineID);
        pdPurchaseOrderLine.loadInfo(line);
        pdPurchaseOrderHeader.loadInfo(line.getPurchaseOrderHeader());
        pdStatus.loadInfo(line.getPurchaseOrderHeader().getStatus());
        String status = line.getPurchaseOrderHeader().getStatus().getCode();
        if (status.equals("10")) {
            int qtyCancelled = pdPurchaseOrderLine.updateQuantityOrderedDirectIssue(purchaseLineID, qty);
            if (recordPassiveStock) {
                //also update the stock reservation per grade
                StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(line.getPurchaseOrderHeader().getStockRoom().getID(),
                        line.getProduct().getID(),
                        line.getSizeDefinition().getID(),
                        line.getPurchaseOrderHeader().getCustomer() != null,
                        line.getPurchaseOrderHeader().getCustomer() == null ? -1 : line.getPurchaseOrderHeader().getCustomer().getID(),
                        gradeID);
                if (srg != null) {
                    pdStockReservationPerGrade.updateQtyOrderedDirectIssue(srg.getID(), qtyCancelled, line.isUniqueitem());
                }
            }
        }
    }

    /**
     * This method cancels the quantities of the workorderlines on the
     * purchaseorderlines related to the given workorder
     *
     * @param wo workorder
     */
    public void cancelPurchaseOrdersFromWO(WorkOrder wo) throws ServerArchipelException {
        try {
            long statusID = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            PurchaseOrderHeader po = pdPurchaseOrderHeader.getPOHForStockTransHeader(wo);
            pdPurchaseOrderHeader.loadInfo(po);
            boolean updatePOStatus = true;
            // A purchase order already in status 50 is left alone, so cancelling twice does not
            // subtract the quantities from the reservations a second time.
            if (po.getStatus().getID() != statusID) {
                ArrayList lines = pdPurchaseOrderLine.loadAll(po.getID());
                if (lines != null) {
                    Iterator it2 = lines.iterator();
                    while (it2.hasNext()) {
                        PurchaseOrderLine line = (PurchaseOrderLine) it2.next();
                        //get the related workorderline
                        WorkOrderLine wol = pdWorkOrderLine.getWOLForCancelPO(
                                wo.getID(),
                                line.getProduct().getID(),
                                line.getSizeDefinition().getID(),
                                line.isUniqueitem(),
                                line.getQualityGrade().getID());
                        line.setQuantityCancelled(wol.getQuantityCancelled());
                        // A line's cancelled quantity becomes the work order line's only if that
                        // does not exceed the ordered quantity and is larger than the line's own;
                        // otherwise the line's value stays. Line 433 has already copied the work
                        // order line value onto the line, so the second half of this test compares
                        // that value with itself and is never true here.
                        int m_cancelled = ((line.getQuantityOrdered() - wol.getQuantityCancelled()) >= 0 && wol.getQuantityCancelled() > line.getQuantityCancelled()) ? wol.getQuantityCancelled() : line.getQuantityCancelled();
                        // Only the part of the cancelled quantity that was ordered for direct
                        // issue comes off the direct issue counters. For example, with 5 cancelled
                        // and 3 ordered direct issue, 3 is used.
                        int m_cancelledDirectIssue = Math.min(m_cancelled, line.getQuantityOrderedDirrectIssue());
                        //update the stockreservationpergrades too
                        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(po.getStockRoom().getID(),
                                line.getProduct().getID(),
                                line.getSizeDefinition().getID(),
                                po.getCustomer() != null,
                                po.getCustomer() == null ? -1 : po.getCustomer().getID(),
                                line.getQualityGrade().getID());
                        if (srg != null) {
                            if (line.isUniqueitem()) {
                                // Counters are floored at zero so cancelling more than is still
                                // recorded as ordered never leaves a negative reservation.
                                srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - m_cancelled, 0L));
                                srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
                            } else {
                                srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - m_cancelled, 0L));
                                srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
                            }
                            pdStockReservationPerGrade.store(srg);
                        }
                        // One work order line that was already partly filled keeps the purchase
                        // order out of the cancelled status, though its lines are still updated.
                        if (wol.getQuantityFilled() > 0) {
                            updatePOStatus = false;
                        }
                        line.setQuantityCancelled(m_cancelled);
                        pdPurchaseOrderLine.store(line);
                        //for backorders which are related to po lines
                        if (hasModuleAdvancedPurchasing()) {
                            PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
                            purchaseOrderProcessing.cancelAllPurchaseOrderLineDetails(line);
                        }
                    }
                }
                if (updatePOStatus) {
                    po.setStatus(new Status(statusID));
                    po.setCancelDate(new Date(System.currentTimeMillis()));
                    po.setCancelUser_id(getSession().getSysUserProfile().getID());
                }
                pdPurchaseOrderHeader.store(po);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

}
