package obvatia.bl.scan;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

    /**
     * Records a dispenser transaction of type 21 for the item with every counter set to zero.
     */
    protected void createGDTransaction(UniqueItemPool uniqueItem, DistributionPoint dp, GarmentDispenser gd) throws ServerArchipelException {
        long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        GDTransaction gdTransaction = new GDTransaction();
        gdTransaction.setCustomer(dp.getDepartment().getCustomer());
        gdTransaction.setGdTransactionType(21);
        gdTransaction.setCreationDate(now);
        gdTransaction.setStatus(new Status(gdTransactionStatusID));
        gdTransaction.setGarmentDispenserCode(gd.getCode());
        gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
        // An item never outscanned takes today as its last issue date.
        gdTransaction.setLastIssueDate(uniqueItem.getLastOutScanDate() == null ? ABSUtil.fromTimestampToDate(now) : ABSUtil.fromTimestampToDate(uniqueItem.getLastOutScanDate()));
        gdTransaction.setProductCode(uniqueItem.getProduct().getCode());
        gdTransaction.setSizeCode(uniqueItem.getSizeDefinition().getCode());
        gdTransaction.setNumberOfWashings(0L);
        gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
        gdTransaction.setChangesPerWeek(0);
        gdTransaction.setPersonalizedItem(false);
        gdTransaction.setCredit(0);
        gdTransaction.setCustomerOwned(false);

        pdGDTransaction.create(gdTransaction);
    }

    /**
     * Updates every item returned for this ID as delivered on the packing note and writes its
     * delivery scan, scan and item rows in batches.
     */
    private void updatePackContentsForOutscanDeliveyNotes(long uniqueItemID, long finishingMethodPLPC, long customerID, PackingNoteLine pnl, PackingNote pn, Date currentDate, Timestamp timestamp, DistributionPoint importDP, long transactionTypeID, long webServiceTransactionID) throws ServerArchipelException {
        ArrayList uniqueItems = pdUniqueORPack.getUniqueItemsFromUPUC(uniqueItemID);
        UniqueItemPool ui = null;
        UniqueORPack up = null;
        Iterator it = uniqueItems.iterator();
        ArrayList<DeliveryScan> deliveryScans = null;
        ArrayList<Scan> scans = null;
        while (it.hasNext()) {
            ui = (UniqueItemPool) it.next();
            pdUniqueItem.loadInfo(ui);
            finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());

            // When the lookup gives a negative ID, the packing note line's own finishing method is
            // used if it has one.
            if ((finishingMethodPLPC < 0) && (pnl != null) && (pnl.getFinishingMethod() != null)) {
                finishingMethodPLPC = pnl.getFinishingMethod().getID();
            }
            // Pool item 3 is treated as a pack: its own delivery data and status are set, then the
            // items under it are handled by the recursive call.
            if (ui.getPoolItem() == 3) {
                up = new UniqueORPack(ui.getID());
                pdUniqueORPack.loadInfo(up);
                up.setDeliveryTimestamp(new Timestamp(currentDate.getTime()));
                up.setDeliveryEmployee(pn.getEmployee());
                pdUniqueORPack.storeInfo(up);
                ui.setPrevStay(ui.getStay());
                ui.setStayChangeDate(timestamp);
                long stayId = AppServer.getInstance().getStayID(3, 20, getSession().getLocale());
                ui.setStay(new Stay(stayId));
                ui.setPrevStatus(ui.getStatus());
                long statusId = AppServer.getInstance().getStatusID("OR", "40", getSession().getLocale());
                Status s = new Status(statusId);
                s.setStatusType("OR");
                s.setCode("40");
                ui.setStatus(s);
                ui.setStatusChangeDate(timestamp);
                // Recursion depth follows how deeply items are nested under this ID; each level
                // writes its own batch, so inner items are stored before the items of the calling
                // level.
                updatePackContentsForOutscanDeliveyNotes(ui.getID(), finishingMethodPLPC, customerID, pnl, pn, currentDate, timestamp, importDP, transactionTypeID, webServiceTransactionID); // recursive function
            } else {
                ui.setPrevStay(ui.getStay());
                long stayId = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
                ui.setStayChangeDate(timestamp);
                ui.setStay(new Stay(stayId));
                ui.setPrevStatus(ui.getStatus());
                ui.setLastScanDate(timestamp);
                ui.setLastOutScanDate(timestamp);
                ui.setLastDeliveryNoteNumber(pn.getNoteNumber());
                // Washes are counted here only when counting is set to outscan.
                if (getCountWashesAt() == 'O') {
                    ui.setWashesTotal(ui.getWashesTotal() + 1);
                }
                ui.setDeliveryFromStock(false);
                ui.setPlannedDeliveryDate(null);
                if (pnl != null) {
                    ui.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
                } else {
                    long plpcFinMet = pdProductListPerCustomer.getPLPCFinishingMethod(customerID, ui.getProduct().getID(), ui.getSizeDefinition().getID());
                    if (plpcFinMet > 0) {
                        ui.setFinishingMethod(new FinishingMethod(plpcFinMet));
                    }
                }
                ui.setActiveStockLocation(null);
                pdUniqueItemFlag.deleteUPUCRemovableFlags(ui.getID());
            }
            // The current distribution point is saved as the last one before it is replaced from
            // the packing note below.
            if (ui.getDistributionPoint() != null) {
                ui.setLastDistributionPointLink(new DistributionPointLink(ui.getDistributionPoint().getID()));
            }
            if (pn != null) {
                ui.setDistributionPoint(new DistributionPoint(pn.getDistributionPoint().getID()));
                pdDistributionPoint.loadInfo(ui.getDistributionPoint());
                pdDepartment.loadInfo(ui.getDistributionPoint().getDepartment());
            }
            // Fixed info is loaded fresh for every item because fillScan reads the last issue date
            // from it.
            UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(ui.getID());
            ui.setUniqueItemFixedInfo(uniqueItemFixedInfo);
            pdUniqueItemFixedInfo.loadInfo(uniqueItemFixedInfo);
            if (ui.getRelatedCustomer() != null) {
                ui.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(ui.getRelatedCustomer().getID()));
            }
            // The distribution point must already be set, since fillDeliveryScan reads its ID.
            DeliveryScan ds = fillDeliveryScan(ui, pnl, timestamp, customerID, importDP, ui.isDeliveryFromStock());
            if (deliveryScans == null) {
                deliveryScans = new ArrayList<>();
            }
            deliveryScans.add(ds);
            Scan s = ui.makeScan(getSession().toUserSession(), transactionTypeID);
            fillScan(s, ui, pnl, timestamp, customerID, importDP);
            if (scans == null) {
                scans = new ArrayList<>();
            }
            scans.add(s);
        }
        // Both lists are created together on the first item, so an empty item list writes nothing,
        // not even the batch update of the items.
        if ((scans != null) && (deliveryScans != null)) {
            pdDeliveryScan.batchInsertDeliveryScans(deliveryScans);
            pdScan.batchInsertScans(scans, webServiceTransactionID);
            pdUniqueItem.batchUpdate(uniqueItems);
            // Only the last scan of this level is linked to the web service transaction, and only
            // when its ID is positive.
            if (webServiceTransactionID > 0 && scans.get(scans.size() - 1).getID() > 0) {
                pdWebServiceTransaction.updateScanID(webServiceTransactionID, scans.get(scans.size() - 1).getID());
            }
        }
    }

    /**
     * Builds the delivery scan for one item; the caller must have set the item's distribution
     * point.
     */
    private DeliveryScan fillDeliveryScan(UniqueItemPool uniqueItem, PackingNoteLine pnl, Timestamp timestamp, long customerID, DistributionPoint importDP, boolean fromStock) throws ServerArchipelException {
        DeliveryScan deliveryScan = new DeliveryScan();
        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setCustomerLink(new CustomerLink(customerID));
        deliveryScan.setWearerEmploymentLink(null);
        deliveryScan.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        if (pnl != null) {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(pnl.getPackingNote().getDeliveryPoint().getID()));
        }
        if (importDP != null) {
            // Set after the packing note line's delivery point, so an import distribution point
            // overrides it.
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(importDP.getDeliveryPoint().getID()));
        }
        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
        // A delivery from stock records no previous stay.
        if (fromStock) {
            deliveryScan.setFromStock(true);
            deliveryScan.setPreviousStay(null);
        } else {
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        }
        deliveryScan.setReasonCode(null);
        deliveryScan.setPlantDepartment(new PlantDepartment(getPlantDepartmentID()));

        // Called once the fields above are set, because it receives the filled delivery scan.
        deliveryScan.setChargeWashing(determineDeliveryScanChargeWashing(deliveryScan, uniqueItem));
        if (pnl != null) {
            deliveryScan.setPackingNote(pnl.getPackingNote());
        }
        // Uses the customer, product and business unit already on the scan, so it must follow
        // those setters.
        deliveryScan.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(deliveryScan.getCustomerLink().getID(), deliveryScan.getProductLink().getID(), deliveryScan.getBusinessUnit().getID()));
        deliveryScan.setScanStation(getSession().getWorkstationCode());
        return deliveryScan;
    }

    /**
     * Fills a scan made by makeScan with stay, issue date, note number, route and customer.
     */
    public void fillScan(Scan scan, UniqueItemPool uniqueItem, PackingNoteLine pnl, Timestamp timestamp, long customerID, DistributionPoint importDP) throws ServerArchipelException {
        scan.setStay(new Stay(AppServer.getInstance().getStayID(uniqueItem.getPoolItem(), 20, getSession().getLocale())));
        // Requires the item's fixed info to be set; a null here fails the scan.
        scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        if (pnl != null) {
            scan.setLastDeliveryNoteNumber(pnl.getPackingNote().getNoteNumber());
        }
        // The route stays null when there is no packing note line or its note has no route.
        if ((pnl != null) && (pnl.getPackingNote().getRoute() != null)) {
            scan.setRoute(pnl.getPackingNote().getRoute());
        } else {
            scan.setRoute(null);
        }
        scan.setCustomerLink(new CustomerLink(customerID));
        // The scan time is overridden only for imports; otherwise makeScan's timestamp stays.
        if (importDP != null) {
            scan.setScanTimestamp(timestamp);
        }
    }

    public ArrayList processActiveStockOutScan(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp) throws ServerArchipelException {
        return processActiveStockOutScan(uniqueItem, scanFlags, true, true, false);
    }

    /**
     * Outscans one item from active stock against the current active stock delivery; returns the
     * print queue records created for its label.
     */
    public ArrayList processActiveStockOutScan(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, boolean alternativeProcedure) throws ServerArchipelException {
        long webServiceTransactionID = -1;
        Flag flagMaxWashes = getAutomaticFlag(1);
        char countWashesAt = getCountWashesAt();
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        if (accept) {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date currentDate = new Date(System.currentTimeMillis());
            // The delivered quantity is raised and stored before any item change, on every
            // accepted scan.
            activeStockDelivery.setQuantityDelivered(activeStockDelivery.getQuantityDelivered() + 1);
            pdActiveStockDelivery.storeInfo(activeStockDelivery);
            if (!alternativeProcedure) {
                // A scan without a detail record creates one with detail info 1; an existing
                // detail is changed to 5 instead.
                if (activeStockDeliveryDetail == null) {
                    ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
                    asdd.setActiveStockDelivery(activeStockDelivery);
                    asdd.setUniqueID(uniqueItem.getPrimaryID());
                    asdd.setActiveStockLocation(uniqueItem.getActiveStockLocation());
                    asdd.setDetailInfo(1);
                    pdActiveStockDeliveryDetail.create(asdd);
                } else {
                    activeStockDeliveryDetail.setDetailInfo(5);
                    pdActiveStockDeliveryDetail.store(activeStockDeliveryDetail);
                }
            }
            uniqueItem.setActiveStockLocation(null);
            uniqueItem.setLastOutScanDate(timestamp);
            uniqueItem.setLastScanDate(timestamp);
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItem.setStayChangeDate(timestamp);
            long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
            uniqueItem.setStay(new Stay(stayID));
            // The wash rule reads the previous stay set just above, so that assignment must stay
            // first; with 'I', a wash is counted only when the item was already in the target
            // stay.
            if ((countWashesAt == 'O' && (!uniqueItem.isDeliveryFromStock() || (uniqueItem.getUniqueItemFixedInfo() != null && (uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))))
                    || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
                int maxWashes = getMaxWashes(uniqueItem, null);
                // A limit of 0 means no flag is ever added.
                if (maxWashes != 0) {            // not unlimited
                    // Equality, not greater-or-equal, so the flag is added once, on the scan that
                    // reaches the limit; an item already past the limit gets no new flag.
                    if (maxWashes == uniqueItem.getWashesTotal()) {
                        if (flagMaxWashes != null) {
                            UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                            uif.setFlagType((short) 1);
                            uif.setStartDate(currentDate);
                            uif.setDbFlag('I');
                            if (uniqueItem.getAllUniqueItemFlags() == null) {
                                uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                            }
                            // Relies on UniqueItemFlag equality so that a repeated outscan does
                            // not add the same flag twice.
                            if (uniqueItem.getAllUniqueItemFlags().contains(uif) == false) {
                                uniqueItem.getAllUniqueItemFlags().add(uif);
                            }
                        }
                    }
                }
            }
            uniqueItem.setDeliveryFromStock(false);
            uniqueItem.setPlannedDeliveryDate(null);
            uniqueItem.setFinishingMethod(activeStockDelivery.getPackingNoteLine().getFinishingMethod());
            // The old distribution point is kept as the last link before the packing note's point
            // replaces it; with none, the link is cleared.
            if (uniqueItem.getDistributionPoint() != null) {
                uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
            } else {
                uniqueItem.setLastDistributionPointLink(null);
            }
            uniqueItem.setDistributionPoint(activeStockDelivery.getPackingNoteLine().getPackingNote().getDistributionPoint());
            pdUniqueItem.storeInfo(uniqueItem);
            // Created after the item is stored; its ID is tied to the scan once the scan exists.
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1L);
            DeliveryScan deliveryScan = new DeliveryScan();
            deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
            deliveryScan.setScanTimeStamp(timestamp);
            deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
            deliveryScan.setCustomerLink(new CustomerLink(activeStockDelivery.getCustomer().getID()));
            deliveryScan.setWearerEmploymentLink(null);
            deliveryScan.setDistributionPointLink(new DistributionPointLink(activeStockDelivery.getPackingNoteLine().getPackingNote().getDistributionPoint().getID()));
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(activeStockDelivery.getPackingNoteLine().getPackingNote().getDeliveryPoint().getID()));
            deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
            deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
            deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
            deliveryScan.setRouteControl(activeStockDelivery.getRouteControl());
            deliveryScan.setPackingNote(activeStockDelivery.getPackingNoteLine().getPackingNote());
            deliveryScan.setFromStock(false);
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
            deliveryScan.setReasonCode(null);
            deliveryScan.setPlantDepartment(activeStockDelivery.getPackingNoteLine().getPackingNote().getPlantDepartment());
            deliveryScan.setChargeWashing(true);
            deliveryScan.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(deliveryScan.getCustomerLink().getID(), deliveryScan.getProductLink().getID(), deliveryScan.getBusinessUnit().getID()));
            deliveryScan.setScanStation(getSession().getWorkstationCode());

            pdDeliveryScan.create(deliveryScan);

            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 8L);
            if (incTimestamp) {
                // Puts the scan two seconds after the current time, e.g. 10:00:00 becomes
                // 10:00:02.
                scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000));
            }
            scan.setCustomerLink(new CustomerLink(activeStockDelivery.getCustomer().getID()));
            scan.setWearerEmploymentLink(null);
            scan.setDaysLate(0);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            scan.setRoute(activeStockDelivery.getRouteControl().getRoute());
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
            pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(activeStockDelivery.getRouteControl().getRoute());
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(activeStockDelivery.getRouteControl().getDrivingDate());
            // An ID of 0 means no route row exists yet, so one is created under the item's own ID.
            if (uniqueItem.getUniqueItemRoute().getID() == 0) {
                uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
            } else {
                pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
            }
            // Loads the per-dialog flag options read on the next line.
            getFlagsForMultipleDialogs();
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            PackingNoteLine pnl = activeStockDelivery.getPackingNoteLine();
            pdStatus.loadInfo(pnl.getPackingNote().getStatus());
            // The packing note status is moved on only from code "10"; any other status is left as
            // it is.
            if (pnl.getPackingNote().getStatus().getCode().equals("10")) {
                long statusID = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
                pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), statusID);
            }
            // The packing status is only raised to 3, never lowered.
            if (activeStockDelivery.getRouteControl().getPackingstatus() < 3) {
                activeStockDelivery.getRouteControl().setPackingstatus(3);
                pdRouteControl.store(activeStockDelivery.getRouteControl());
            }
            pnl.setDeliveredAmount(pnl.getDeliveredAmount() + 1);
            if (uniqueItem.isCustomerOwned()) {
                pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + 1);
            }
            // The line is stored with the system user and timestamp read under the lock.
            POUpdateInfo po = pdPackingNoteLine.lockAndGetUpdateInfo(pnl);
            pnl.setSystemUserID(po.getSystemUserID());
            pnl.setTimestamp(po.getTimestamp());
            pdPackingNoteLine.store(pnl);
        } else {
            // A rejected scan records only a scan with its flags; delivery counts, the item and
            // its route are not changed.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        }
        ArrayList printQueuesToReturn = new ArrayList();
        // No label is queued for the alternative procedure, for company "HUE", or when the
        // business unit has no active stock label layout.
        if (!alternativeProcedure && !companyName.equals("HUE")
                && getSession().getCurrentBusinessUnit().getLabelLayoutActiveStock() != null) {
            try {
                long labelLayoutID = getSession().getCurrentBusinessUnit().getLabelLayoutActiveStock().getID();
                long labelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayoutID);
                // -1 means no printer or layout is configured, so no queue record is made.
                if (labelPrinterID != -1 && labelLayoutID != -1) {
                    printQueuesToReturn.add(applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, labelPrinterID, labelLayoutID, 1, false));
                }
            } catch (Exception e) {
                // A printing failure goes to the exception handler; the method still returns the
                // list, which may be empty.
                ExceptionHandlerServer.handle(e);
            }
        }
        return printQueuesToReturn;
    }

}
