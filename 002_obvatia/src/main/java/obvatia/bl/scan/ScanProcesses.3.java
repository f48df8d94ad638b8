package obvatia.bl.scan;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, so the code caches below are per
 * instance.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

    /**
     * Only a load in status 2 moves to status 3 and is stored; any other status is left as it is
     * and nothing is written.
     */
    private void updateDeliveryLoad(long deliveryLoadID) throws ServerArchipelException {
        DeliveryLoad deliveryLoad = new DeliveryLoad(deliveryLoadID);
        pdDeliveryLoad.loadInfo(deliveryLoad);
        if (deliveryLoad.getStatus() == 2) {
            deliveryLoad.setStatus(3);
            pdDeliveryLoad.store(deliveryLoad);
        }
    }

    public List<CleanroomBatchContent> getCleanroomBatchContentRecords(UniqueItem uniqueItem, long cleanroomBatchId) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("CLEANROOMBATCH", 1, Long.valueOf(cleanroomBatchId), 9);
        sc.addCondition("UNIQUEITEM", 1, Long.valueOf(uniqueItem.getID()), 9);
        return pdCleanroomBatchContent.getCollection(sc);
    }

    public void updateCleanroomBatchContentOutscanColumn(Scan scan, CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException {
        // Two separate column writes: the outscan record, then the workstation of the current
        // session.
        pdCleanroomBatchContent.updateColumn("CleanroomBatchContent", "OUTSCANRECORD_ID", cleanroomBatchContent.getID(), Long.valueOf(scan.getID()));
        pdCleanroomBatchContent.updateColumn("CleanroomBatchContent", "SCANNINGWORKSTATION_ID", cleanroomBatchContent.getID(), Long.valueOf(getSession().getWorkstation().getID()));
    }

    public CleanroomBatchCustomer createCleanroomBatchCustomerRecord(UniqueItem uniqueItem, long cleanroomBatchId,
                                                                     Date deliveryDate, long delRouteId, Date sterilizationDate) throws ServerArchipelException {
        CleanroomBatchCustomer crbcust = new CleanroomBatchCustomer();
        crbcust.setDistributionPoint(new DistributionPoint(uniqueItem.getDistributionPointID()));
        crbcust.setDeliveryDate(deliveryDate);
        crbcust.setCleanroomBatch(new CleanroomBatch(cleanroomBatchId));
        // A route ID of -1 means no route, and the delivery route is then left unset.
        if (delRouteId != -1) crbcust.setDeliveryRoute(new Route(delRouteId));
        crbcust.setRequiredSterilizationDate(sterilizationDate);
        pdCleanroomBatchCust.create(crbcust);
        return crbcust;
    }

    private void setStopForUniqueItemRoute(UniqueItem uniqueItem) throws ServerArchipelException {
        Stop stop = null;
        // The delivery point is looked up even when no stop query follows.
        long deliveryPointID = pdDistributionPoint.getDeliveryPointForDistributionPoint(uniqueItem.getDistributionPointID());

        // A stop is searched only when the item has a route with a last out route.
        if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
            stop = pdStop.getStopForCustomerForRoute(uniqueItem.getCustomer().getID(),
                    uniqueItem.getUniqueItemRoute().getLastOutRoute().getID(),
                    uniqueItem.getUniqueItemRoute().getLastOutDate(), deliveryPointID);
        }

        // With no stop found, any previous stop is cleared so it does not outlive a route change;
        // without a route nothing is touched.
        if (stop != null) {
            uniqueItem.getUniqueItemRoute().setLastOutStop(stop);
        } else if (uniqueItem.getUniqueItemRoute() != null) {
            uniqueItem.getUniqueItemRoute().setLastOutStop(null);
        }
    }

    private long getDeliveryRouteForCleanroomBatch(UniqueItem uniqueItem, Map<Date, Long> routeAndDate) {
        long routeDeliveryID = -1;
        // The last non-null route in the map's iteration order wins and becomes the last out
        // route. An empty or all-null map returns -1 and leaves the item's route unchanged.
        for (Long routeID : routeAndDate.values()) {
            if (routeID != null) {
                routeDeliveryID = routeID;
                if (uniqueItem.getUniqueItemRoute() != null) {
                    uniqueItem.getUniqueItemRoute().setLastOutRoute(new Route(routeID));
                }
            }
        }

        return routeDeliveryID;
    }

    private Date getDeliveryDateForCleanroomBatch(UniqueItem uniqueItem, Map<Date, Long> routeAndDate) {
        // Only the first key in iteration order is used; an empty map returns null and leaves the
        // last out date unchanged.
        Iterator iterator = routeAndDate.keySet().iterator();
        if (iterator.hasNext()) {
            Date deliveryDate = (Date) iterator.next();
            if (uniqueItem.getUniqueItemRoute() != null) {
                uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
            }

            return deliveryDate;
        }

        return null;
    }

    // Cache of delivery point codes by delivery point link id
    private HashMap<Long, String> htDelPointCodes = new HashMap<Long, String>();

    private String retrieveDeliveryPointCode(long deliveryPointLinkId) throws ServerArchipelException {

        Long key = deliveryPointLinkId;
        String code = htDelPointCodes.get(key);
        if (code == null) {
            code = (String) pdDeliveryPoint.selectOneColumnGeneric("SELECT d.code FROM deliverypoint_link d WHERE d.deliverypoint_link_id = " + deliveryPointLinkId + " ");
            // A missing code is cached as an empty string so the query is not repeated for that
            // ID.
            if (code == null) code = "";
            htDelPointCodes.put(key, code);
        }

        return code;
    }

    // Cache of distribution point numbers by distribution point link id
    private HashMap<Long, Long> htDistribPointNumbers = new HashMap<Long, Long>();

    private long retrieveDistribPointNumber(long distributionPointId) throws ServerArchipelException {

        Long key = distributionPointId;
        Long number = htDistribPointNumbers.get(key);
        if (number == null) {
            BigDecimal bigNr = (BigDecimal) pdDistributionPoint.selectOneColumnGeneric(" SELECT d.distributionpointnumber FROM distributionpoint_link d WHERE d.distributionpoint_link_id = " + distributionPointId + " ");
            // Any fractional part of the database value is dropped by longValue.
            number = bigNr == null ? null : Long.valueOf(bigNr.longValue());
            // A missing number is cached as -1 so the lookup is not repeated.
            if (number == null) number = (long) -1;
            htDistribPointNumbers.put(key, number);
        }

        return number;
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID) throws ServerArchipelException, ScanException {
        // Defaults: transaction type 2, and the packing note line is updated.
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2, true, null, null, null, null,pnID);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException, ScanException {
        // A packing note ID of -1 means the line's own packing note is used.
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2, true, null, null, null, null,-1);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, boolean updatePackingNoteLine) throws ServerArchipelException, ScanException {
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, transactionTypeID, updatePackingNoteLine, null, null, null, null,-1);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID,
                                                                             PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, boolean updatePackingNoteLine, Timestamp timestamp, Date currentDate, DistributionPoint importDP, FinishingMethod importFM,long pnID) throws ServerArchipelException, ScanException {
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, transactionTypeID, updatePackingNoteLine, timestamp, currentDate, importDP, importFM,pnID,false);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID,
                                                                             PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, boolean updatePackingNoteLine, Timestamp timestamp, Date currentDate,
                                                                             DistributionPoint importDP, FinishingMethod importFM,long pnID,boolean setPutUpType) throws ServerArchipelException, ScanException {
        // An explicit packing note ID takes precedence over the one on the line.
        long id = pnID != -1 ?  pnID : pnl.getPackingNote().getID();
        PackingNote pn = loadPackingNoteOrAddToCache(id);

        pnl.setPackingNote(pn);

        updatePackingNoteStatus(pnl, statusChanged, pn);

        boolean parentStatusChanged = false;
        long parentPackingNoteID = -1;
        long parentPackingNoteLineID = -1;
        // Origin 16: the outscan is moved to the linked customer packing note line
        if (pn.getOrigin() == 16) {
            // The parent note and line IDs are kept so the parent can be updated afterwards;
            // outside origin 16 they stay -1.
            parentStatusChanged = statusChanged;
            parentPackingNoteID = pn.getID();
            parentPackingNoteLineID = pnl.getID();

            // This repoints pnl to the linked customer line, reloads it and adds 1 to its
            // delivered amount in memory.
            calculateChildCustomerPackingNoteToAddOutscan(pnl);

            // The parent status is read before pn is replaced by the child note. The outscan then
            // counts as a status change only if the child's status differs, and the child takes
            // the parent's status.
            Status parentPNStatus = pn.getStatus();
            pn = loadPackingNoteOrAddToCache(pnl.getPackingNote().getID());
            statusChanged = parentPNStatus.getID() != pn.getStatus().getID();
            pn.setStatus(parentPNStatus);

            pnl.setPackingNote(pn);
        }

        HashMap<Long, ArrayList<PrintQueue>> result = processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, transactionTypeID, updatePackingNoteLine, timestamp, currentDate, importDP, importFM,pn,setPutUpType);

        // One item is counted as delivered, with bundle number 0.
        updateDeliveredQtyAndAvailableForOutscanOnPN(pn, pnl, parentStatusChanged, parentPackingNoteID, parentPackingNoteLineID, 1,0);

        return result;
    }

    private void updatePackingNoteStatus(PackingNoteLine pnl, boolean statusChanged, PackingNote pn) throws ServerArchipelException {
        if (statusChanged) {

            // The PN status with code "20" is resolved for the session locale and set on both the
            // note and the line's note.
            Status st = new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale()));
            pn.setStatus(st);
            pnl.getPackingNote().setStatus(st);
        }
    }

    private void calculateChildCustomerPackingNoteToAddOutscan(PackingNoteLine pnl) throws ServerArchipelException {
        long packingNoteLineID = pdPackingNoteLine.getLinkedCustomerPackingNoteLineForPoolItem(
                pnl.getPackingNote().getID(),
                pnl.getProduct().getID(),
                pnl.getSizeDefinition().getID(),
                pnl.getFinishingMethod().getID());

        pnl.setID(packingNoteLineID);

        pdPackingNoteLine.loadInfo(pnl);
        pnl.setDeliveredAmount(pnl.getDeliveredAmount() + 1);
    }

    private PackingNote loadPackingNoteOrAddToCache(long id) throws ServerArchipelException {
        // A packing note already held by the scan procedures is reused. Otherwise it is loaded
        // once and registered, so later scans share the same object.
        PackingNote pn = this.scanService.getScanProcedures().getCurrentPackingNote(id);
        if (pn == null) {
            pn = new PackingNote(id);
            pdPackingNote.load(pn);
            addPN(pn);
        }
        return pn;
    }

    private void updateDeliveredQtyAndAvailableForOutscanOnPN(PackingNote pn, PackingNoteLine pnl, boolean parentStatusChanged,
                                                              long parentPackingNoteID, long parentPackingNoteLineID,int deliveredQty,int bundleNo) throws ServerArchipelException {
        // Without the CUSTOMERPACKINGNOTE module for the session plant, no quantities or outscan
        // blocks are written.
        if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERPACKINGNOTE")) {
            // A positive parent ID exists only after the origin 16 redirect. The parent takes the
            // new status only if it changed, all linked notes are blocked, and the parent line is
            // updated. Otherwise this note is blocked and its line is matched by product, size and
            // finishing method.
            if (parentPackingNoteID > 0) {
                if (parentStatusChanged)
                    pdPackingNote.updatePackingNoteStatus(parentPackingNoteID, pn.getStatus().getID());

                pdPackingNote.blockOutscanForAllLinkedToCustomerPackingNote(parentPackingNoteID);
                pdPackingNoteLine.updatePackingNoteLineForScannedUniqueBundle(parentPackingNoteLineID, deliveredQty, bundleNo);
            }
            else {
                pdPackingNote.blockOutscanForCustomerPackingNote(pn.getID());
                pdPackingNoteLine.updateQtyOnCustomerPackingNoteLine(pn.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), deliveredQty, bundleNo);
            }
        }
    }

}
