package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteBox;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDCGPBatch;
import obvatia.dal.scan.IPDCGPSortBox;
import obvatia.dal.scan.IPDCGPSortBoxUniqueItem;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager
        implements IScanMgr
{
    private transient IPDUniqueItem pdUniqueItem;
    private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
    private transient IPDWearerInventory pdWearerInventory;
    private transient IPDRepairHistory pdRepairHistory;
    private transient IPDRepairType pdRepairType;
    private transient IPDWorkOrderLine pdWorkOrderLine;
    private transient IPDActiveStockDelivery pdActiveStockDelivery;
    private transient IPDRouteControl pdRouteControl;
    private transient IPDEmblemTemplateLine pdEmblemTemplateLine;
    private transient IPDCGPSortBox pdCGPSortBox;
    private transient IPDCGPSortBoxUniqueItem pdCGPSortBoxUniqueItem;
    private transient IPDRoute pdRoute;
    private transient IPDPackingNoteBox pdPackingNoteBox;
    private transient IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
    private transient IPDCGPBatch pdCGPBatch;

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

}
