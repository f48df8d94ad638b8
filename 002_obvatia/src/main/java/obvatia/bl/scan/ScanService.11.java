package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {
    private IPDUniqueItem pdUniqueItem;

    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

    private IPDDistributionPoint pdDistributionPoint;
    private IPDCustomer pdCustomer;
    private IPDScan pdScan;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDProduct pdProduct;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDReasonCode pdReasonCode;

    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;

    private IPDPickListLineOrigin pdPickListLineOrigin;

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

}
