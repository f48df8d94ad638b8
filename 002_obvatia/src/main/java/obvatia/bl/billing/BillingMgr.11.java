package obvatia.bl.billing;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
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
public class BillingMgr extends GenericManager implements IBillingMgr {

    transient private IPDRouteControl pdRouteControl;

    transient private IPDInvoiceHeader pdInvoiceHeader;

    transient private IPDProductListPerCustomer pdProductListPerCustomer;

    transient private IPDSoilCount pdSoilCount;

    transient private IPDSoilCountLine pdSoilCountLine;

    transient private IPDDeliveryHistory pdDeliveryHistory;

    transient private IPDStop pdStop;

    transient private IPDMiscellaneousCharge pdMiscellaneousCharge;

    transient private IPDStraightEvenReturn pdStraightEvenReturn;

    transient private IPDPackingNote pdPackingNote;

    transient private IPDDeliveryScan pdDeliveryScan;

    transient private IPDUniqueItemRoute pdUniqueItemRoute;

    transient private IPDBusinessUnit pdBusinessUnit;

    transient private IPDWorkOrder pdWorkOrder;

    transient private IPDBagTag pdBagTag;

    transient private IPDDeliveryVariations pdDeliveryVariations;

    transient private IPDClientDeliveryNote pdClientDeliveryNote;

    public ArrayList getConsolidatedInvoicesToPrint(ProxyCallbackProgressListener proxyPL, boolean onlyPrint,
            long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber,
            long fromInvoiceNumber, long toInvoiceNumber, long lfromInvoiceDate, long ltoInvoiceDate,
            boolean excludeCustomersInCluster, long lTestInvoicesDate, boolean printInvoices,
            boolean includeExternalInvoices, boolean includePayByInvoices, boolean fillWeekStatistics,
            boolean finalizeRevenueInvoices, boolean postRevenueToLedger,
            boolean downPaymentInvoices) throws ServerArchipelException {
        final java.sql.Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
        final java.sql.Date fromInvoiceDate = ABSUtil.fromLongToDate(lfromInvoiceDate);
        final java.sql.Date toInvoiceDate = ABSUtil.fromLongToDate(ltoInvoiceDate);
        final java.sql.Date testInvoicesDate = ABSUtil.fromLongToDate(lTestInvoicesDate);

        final InvoiceConsolidatedGenerator invGenerator = Main.getBean(InvoiceConsolidatedGenerator.class);

        invGenerator.initializeInvoiceLineTypes();
        if (!onlyPrint) {
            final ArrayList genInvoices = invGenerator.generateInvoices(proxyPL, invoiceDate, clusterID, frequencyID,
                    minCustomerNumber, maxCustomerNumber, excludeCustomersInCluster, testInvoicesDate, printInvoices,
                    includeExternalInvoices,
                    includePayByInvoices, finalizeRevenueInvoices, postRevenueToLedger, fillWeekStatistics,
                    downPaymentInvoices);
            if (fillWeekStatistics && finalizeRevenueInvoices && genInvoices != null && genInvoices.size() > 0) {
                self(this).fillWeekStatistics(
                        genInvoices,
                        finalizeRevenueInvoices);
            }
            return genInvoices;
        }
        if (!printInvoices) {
            return null;
        }

        try {
            if (!proxyPL.isProcessStarted()) {
                proxyPL.startProcess();
            }
            invGenerator.writeSelections(proxyPL, invoiceDate, clusterID, frequencyID, minCustomerNumber,
                    maxCustomerNumber, fromInvoiceNumber, toInvoiceNumber, fromInvoiceDate, toInvoiceDate);

            proxyPL.setMessage(getResourceBundle().getString("msgFindInvoices"));
            proxyPL.setNoOfUnitsBar(1);
            final ArrayList data = pdInvoiceHeader.getConsolidatedInvoicesToPrint(invoiceDate, clusterID, frequencyID,
                    minCustomerNumber, maxCustomerNumber,
                    fromInvoiceNumber, toInvoiceNumber, fromInvoiceDate, toInvoiceDate,
                    AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale()),
                    excludeCustomersInCluster, includeExternalInvoices,
                    includePayByInvoices,
                    finalizeRevenueInvoices);
            proxyPL.incrementBar();
            if (data == null || data.size() == 0) {
                proxyPL.setMessage(getResourceBundle().getString("msgNoInvoiceFound"));
            }

            return data;
        } finally {
            if (proxyPL != null && !finalizeRevenueInvoices) {
                proxyPL.endProcess(getSession());
            }
        }
    }

    public ArrayList getConsolidatedInvoices(long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber,
            long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber,
            long lfromInvoiceDate, long ltoInvoiceDate,
            boolean excludeCustomersInCluster, boolean includeExternalInvoices,
            boolean includePayByInvoices, boolean finalizeRevenueInvoices,
            boolean emailInvoiceProcess, long invoiceBusinessUnitId) throws ServerArchipelException {
        final java.sql.Date fromInvoiceDate = ABSUtil.fromLongToDate(lfromInvoiceDate);
        final java.sql.Date toInvoiceDate = ABSUtil.fromLongToDate(ltoInvoiceDate);
        final java.sql.Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
        ArrayList data = null;
        data = pdInvoiceHeader.getConsolidatedInvoicesToPrint(invoiceDate, clusterID, frequencyID, minCustomerNumber,
                maxCustomerNumber,
                fromInvoiceNumber, toInvoiceNumber, fromInvoiceDate, toInvoiceDate,
                AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale()),
                excludeCustomersInCluster, includeExternalInvoices, includePayByInvoices,
                finalizeRevenueInvoices, emailInvoiceProcess, invoiceBusinessUnitId);
        return data;
    }

    @AbsTransactional(doCommit = true)
    public void cancelMiscellaneousCharge(long id) throws ServerArchipelException {
        pdMiscellaneousCharge.updateColumn("MISCELLANEOUSCHARGE", "CHARGESTATUS", id, Integer.valueOf(1));
    }

    public PersistentObject getSoilCount(long id, boolean loadCirculatingInventory, boolean fromSoilCountEntryPerConsPoint,
                                         boolean calledFromCleanroomBatch, long washingProcessID,
                                         long cleanroomBatchID) throws ServerArchipelException {
        final SoilCount obj = new SoilCount(id);
        pdSoilCount.loadInfo(obj);
        SelectionCriteria sc = new SelectionCriteria();
        if (fromSoilCountEntryPerConsPoint) {
            sc.addCondition("fromSoilCountEntryPerCons", -1, Long.valueOf(obj.getDistributionPoint().getID()), -1);
        }
        final ArrayList allLines = pdSoilCountLine.loadAll(sc,
                obj.getID(), true, -1L, obj.getDistributionPoint().getID(),
                obj.getCountDate(), false, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
        obj.setAllSoilLines(allLines);

        return obj;
    }

    public ArrayList getProductsForSoilCount(long customerID, long ldate) throws ServerArchipelException {

        return pdProductListPerCustomer.getProductsForSoilCount(customerID, ABSUtil.fromLongToDate(ldate),
                billingService.hasInternalCalcModule());
    }

    public ArrayList getSizesForSoilCount(long customerID, long ldate, long productID) throws ServerArchipelException {
        return pdProductListPerCustomer.getSizesForSoilCount(customerID, ABSUtil.fromLongToDate(ldate), productID);
    }

    public ArrayList getProductsForSoilCountFromWashPriceTable(long customerID,
            long ldate) throws ServerArchipelException {
        return pdProductListPerCustomer.getProductsForSoilCountFromWashPriceTable(customerID,
                ABSUtil.fromLongToDate(ldate), billingService.hasInternalCalcModule());
    }

    public ArrayList getSizesForSoilCountFromWashPriceTable(long customerID, long ldate,
            long productID) throws ServerArchipelException {
        return pdProductListPerCustomer.getSizesForSoilCountFromWashPriceTable(customerID,
                ABSUtil.fromLongToDate(ldate), productID);
    }

    public SoilCount getSoilCount(long dipID, long customerID, long ldate, boolean loadCirculatingInventory) throws ServerArchipelException {
        String companyShortName = AppServer.getInstance().getCompanyShortName();
        if (companyShortName == null) {
            companyShortName = "";
        }
        final boolean isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName);
        final SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(
                SettlementAndSoilCountProcessing.class);
        return settlementAndSoilCountProcessing.getSoilCount(dipID, customerID, ldate, loadCirculatingInventory, isBDE);
    }

    @AbsTransactional(doCommit = true)
    public SoilCount getOrCreateSoilCountForBagTagScan(long bagTagID, long distributionPointID) throws ServerArchipelException {
        return pdSoilCount.getOrCreateSoilCountForBagTagScan(bagTagID, distributionPointID);
    }

    @AbsTransactional(doCommit = true)
    public void updateAndProcessSoilCountLinesForTs(SoilCount soilCount) throws ServerArchipelException {
        if (soilCount == null) {
            return;
        }
        for (final Iterator it = soilCount.getAllSoilLines().iterator(); it.hasNext();) {
            final SoilCountLine scl = (SoilCountLine) it.next();
            if (scl.getDbFlag() == 'I') {
                scl.setID(pdSoilCountLine.create(scl));
            }
            if (scl.getCounted() > 0) {
                pdSoilCountLine.updateSoilCountLine(scl.getID(), 3, scl.getCounted());
            }
            if (scl.getAbused() > 0) {
                pdSoilCountLine.updateSoilCountLine(scl.getID(), 4, scl.getAbused());
            }
        }
        for (final Iterator ite = soilCount.getAllSoilLines().iterator(); ite.hasNext();) {
            final SoilLine stl = (SoilLine) ite.next();
            if (stl.getCountKeyPad() == -999) {
                stl.setCountKeyPad(stl.getCounted());
            } else if (stl.getCounted() != -999) {
                stl.setCountKeyPad(stl.getCountKeyPad()
                        + stl.getCounted());
            }
            if (stl.getCountAbused() == -999) {
                stl.setCountAbused(stl.getAbused());
            } else {
                stl.setCountAbused(stl.getCountAbused()
                        + stl.getAbused());
            }
            stl.setDbFlag('U');
        }
        billingService.processCompleteSoilCount(soilCount, false, false, -1L, null, -1L);
    }

    @AbsTransactional(doCommit = true)
    public void updateAndProcessSoilCountLinesForTsBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {
        billingService.calculateSoilCountLines(soilCount, customerID);
        billingService.processCompleteSoilCountBagTag(soilCount, customerID);
    }

    @AbsTransactional(doCommit = true)
    public void updateSoilCountLinesForTsBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {
        billingService.calculateSoilCountLines(soilCount, customerID);
        pdSoilCountLine.storeAll(soilCount.getID(), soilCount.getAllSoilLines());
        pdBagTag.updateSortedBagTag(soilCount.getBagTag().getID());
        pdStop.processScanBagTag(soilCount.getBagTag().getID());
        final RouteControl rc = pdBagTag.getBagTagRouteControl(soilCount.getBagTag().getID());
        if (rc != null) {
            pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", rc.getID(), Integer.valueOf(2));
        }
    }

    @AbsTransactional(doCommit = true)
    public SoilCountLine updateSoilCountLine(long slID, int col, int qty) throws ServerArchipelException {
        return pdSoilCountLine.updateSoilCountLine(slID, col, qty);
    }

    @AbsTransactional(doCommit = true)
    public long addSoilCountLine(PersistentObject obj, boolean createContactRecord,
            boolean createSoilCountRecord) throws ServerArchipelException {
        if (!(createContactRecord || createSoilCountRecord)) {
            return genericCreate(obj);
        }
        SoilCountLine scl = (SoilCountLine) obj;
        long id = -1;
        if (createSoilCountRecord && (scl.getSoilCount().getID() <= 0)) {
            final SoilCount soilCount = scl.getSoilCount();
            long scID = pdSoilCount.getUnique(soilCount);
            if (scID <= 0) {
                scID = pdSoilCount.create(soilCount);
            }
            soilCount.setID(scID);
            scl.setSoilCount(soilCount);
        }
        id = pdSoilCountLine.create(scl);
        scl.setID(id);
        if (createContactRecord) {
            final int qty = scl.getCountKeyPad();
            final BusinessUnit bu = getSession().getCurrentBusinessUnit();

            boolean hasCMgr = AppServer.getInstance().hasModule("CONTACTMANAGER");

            Language lg = null;
            if (bu.getPlant() != null) {
                lg = bu.getPlant().getLanguage();
            }
            pdBusinessUnit.loadInfo(bu);
            if (bu.getPlant().getLanguage() == null) {
                bu.getPlant().setLanguage(lg);
            }

            if (hasCMgr && (bu.getCreateContactCOG() == 1 || bu.getCreateContactCOG() == 3)) {
                scl = pdSoilCountLine.getLineForContactManager(id);
                final ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        scl.getSoilCount().getCountDate(),
                        scl.getSoilCount().getDistributionPoint().getDepartment().getCustomer().getID(),
                        scl.getProduct().getID(),
                        scl.getSizeDefinition().getID(),
                        scl.getFinishingMethod().getID(), -1, false);
                if (plpc == null) {
                    billingService.createContactForSoilCount(bu, scl.getSoilCount().getDistributionPoint(),
                            scl.getSoilCount().getCountDate(), scl.getProduct().getCode(),
                            scl.getSizeDefinition().getCode(),
                            scl.getFinishingMethod().getCode(), qty, 0);
                }
            }
        }
        return id;
    }

    @AbsTransactional(doCommit = true)
    public void updateRoutesReadyForMarkedTransfer(ArrayList routes, int option,
            boolean packingNoteObligated) throws ServerArchipelException {
        for (final Iterator it = routes.iterator(); it.hasNext();) {
            final RouteControl rc = (RouteControl) it.next();
            pdRouteControl.updateMarkTransfer(rc.getID(), option, packingNoteObligated, rc.hasOnlyPickStops());
        }
    }

    @AbsTransactional(doCommit = true)
    public ArrayList moveStops(ArrayList stops, long ldestDate, Route destRoute,
            int originalRoutPackingStatus, long originalRCDrivingDate,
            long sourceStockroomLocID, long targetStockroomLocID) throws ServerArchipelException {
        final java.sql.Date destDate = ABSUtil.fromLongToDate(ldestDate);
        boolean hasWashRoom = false;
        boolean hasPWBBasis = false;
        int sysSettingDeliveryDateDetermination = 0;
        int ssDelVarDateDetermination = 0;
        boolean ssPWBScanByRoute = false;
        ArrayList pnIDs = new ArrayList();
        ArrayList woIDs = new ArrayList();
        final ArrayList idS = new ArrayList(2);
        hasWashRoom = AppServer.getInstance().hasModule("WASHROOM");
        hasPWBBasis = AppServer.getInstance().hasModule("PWBBASIS");
        sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue(
                "DELIVERYDETERMINATION");
        ssDelVarDateDetermination = AppServer.getIntSettingValue("DELVARDATEDETERMINATION");
        ssPWBScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
        final RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(destRoute.getID(),
                destDate);
        Stop newStop;
        RouteControl originalRC = null;
        // Vse zaustavitve se vedno premikajo na istega destRoute (tako tudi ob
        // transferu), zato uporabim isti RouteControl pri transferu
        for (final Iterator it = stops.iterator(); it.hasNext();) {
            final Stop stop = (Stop) it.next();
            if (originalRC == null) {
                originalRC = stop.getRouteControl();
                originalRC.setPackingstatus(originalRoutPackingStatus);
                originalRC.setDrivingDate(ABSUtil.fromLongToDate(originalRCDrivingDate));
            }

            newStop = (Stop) stop.makeCopy();
            newStop.setStatus(3); // NEW

            newStop.setRouteControl(rc);

            // tretje potem "autonumber" updatea numer1
            newStop.setStopNumber(0);
            newStop.setArrivalTime(null);
            newStop.setDepartureTime(null);
            newStop.setReasonCode(null);
            newStop.setEmailStatusCNTUsageRpt(0);
            newStop.setID(pdStop.create(newStop));
            stop.setMoveToStop(newStop);
            stop.setStatus(2); // Move to
            pdStop.store(stop);
            pdStraightEvenReturn.updateRecordsForMoveStop(stop.getID(),
                    newStop.getID());
            final ArrayList<Long> packingNotesUpdated = pdDeliveryHistory.updateDeliveryHistoryForRouteStop(stop.getID(), destDate);
            if (hasWashRoom) {
                pnIDs = pdPackingNote.getPackingNotesToMove(stop.getID());
                woIDs = pdWorkOrder.updateMountingAndSalesOrdersToMove(stop.getRouteControl().getID(),
                        stop.getID(), rc, newStop.getID());
            }
            pdDeliveryVariations.updateProcessedDeliveryVariationsForMoveStop(stop.getID(), destDate);
            pdPackingNote.updatePackingNotesForMoveStop(stop.getID(),
                    newStop.getID(), rc, 0, destDate);
            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(
                    stop.getID(), rc.getID());

            if (hasPWBBasis && ssPWBScanByRoute) {
                pdClientDeliveryNote.updateClientDeliveryNotesForMoveStop(stop.getID(),
                        newStop.getID(), rc, 0, destDate);
            }

            if (sysSettingDeliveryDateDetermination == 1) {
                // pobrise stare zapise scannanih predmetov
                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stop.getID(), true,
                        rc.getRoute().getID(), newStop.getID(), rc.getDrivingDate(), true);
                // doda nove zape predmeta
                pdUniqueItemRoute.updateUniqueItemsForMoveStop(stop.getID(), -1L, rc.getRoute().getID(),
                        newStop.getID(), rc.getDrivingDate());
                if (packingNotesUpdated != null) {
                    for (final Long pnId : packingNotesUpdated) {
                        pdUniqueItemRoute.updateUniqueItemsForMoveStop(stop.getID(), pnId, rc.getRoute().getID(),
                                newStop.getID(), rc.getDrivingDate());
                    }
                }
            }
            if ((ssDelVarDateDetermination == 1)
                    && (ABSUtil.compareSQLDates(originalRC.getDrivingDate(), destDate)
                    != 0)) {
                pdDeliveryVariations.updateNotProcessedDeliveryVariationsForMoveStop(stop.getID(),
                        destDate, originalRC.getDrivingDate());
            }
            if (AppServer.getInstance().hasModule("BAGTAGS")) {
                pdBagTag.updateBagTagsForMoveStop(stop, newStop);
            }
        }

        // Packing status of the destination and of the original route control
        boolean updateRouteControl = false;
        final DTORouteControlPackingStatus dtoPackingStatus = pdRouteControl.updateRouteControlPackingStatus(rc);
        if ((originalRC != null) && (originalRC.getPackingstatus() == 2) && (dtoPackingStatus != null)) {
            if (((dtoPackingStatus.getPackingStatusAfterUpdate() == 1)
                    || (dtoPackingStatus.getPackingStatusAfterUpdate() == -1))) {
                if ((dtoPackingStatus.getCountStatusInProgress() + dtoPackingStatus.getCountStatusProcessed())
                        == 0) {
                    updateRouteControl = true;
                }
            }
        }
        if (updateRouteControl) {
            pdRouteControl.updateColumn("ROUTECONTROL", "PACKINGSTATUS", rc.getID(), Integer.valueOf(2), 2);
        }
        if (originalRC != null) {
            pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(originalRC,
                    false);
        }
        idS.add(0, pnIDs);
        idS.add(1, woIDs);
        if (hasWashRoom && (idS != null) && (idS.size() > 0)) {
            for (final Iterator itWo = woIDs.iterator(); itWo.hasNext();) {
                final ArrayList woData = (ArrayList) itWo.next();
                final long woID = ((Long) woData.get(0)).longValue();
                final int origin = ((Integer) woData.get(1)).intValue();
                billingService
                        .processWorkOrderToMove(woID, origin, sourceStockroomLocID, targetStockroomLocID, false,
                                destDate);
                // POSEBEJ COMMITAM NASLEDNJU POSAMEZNO WORK ORDER TASKO
                Transaction.commit();
            }
            for (final Iterator itPn = pnIDs.iterator(); itPn.hasNext();) {
                final long woID = ((Long) itPn.next()).longValue();
                billingService.processWorkOrderToMove(woID, 90, sourceStockroomLocID, targetStockroomLocID, true,
                        destDate);
                // POSEBEJ COMMITAM NASLEDNJO POSAMEZNO PACKING NOTE TASKO
                Transaction.commit();
            }
        }
        return idS;
    }
}
