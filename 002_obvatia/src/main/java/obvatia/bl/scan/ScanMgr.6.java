package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

    transient private IPDUniqueItem pdUniqueItem;
    transient private IPDScan pdScan;
    transient private IPDNonUniqueItem pdNonUniqueItem;
    transient private IPDIssueHistory pdIssueHistory;
    transient private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
    transient private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
    transient private IPDStockReservationPerGrade pdStockReservationPerGrade;
    transient private IPDStockRoomLocation pdStockRoomLocation;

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

}
