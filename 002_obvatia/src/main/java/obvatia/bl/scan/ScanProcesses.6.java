package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListGenerator;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.QualityTestType;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 *
 * all mechanics for scans and helper methods for scans
 *
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

    // Process Quit Mat flag
    private void procedureQuitMat(UniqueItem uniqueItem) throws ServerArchipelException {
        // Auto flag of the current plant
        Flag flag = null;
        try {
            // Plant ID is -1 when the session has no business unit or plant. Any failure here is
            // handled and leaves the flag null, which skips the whole quit-mat procedure rather
            // than failing the scan.
            flag = AppServer.getInstance().getAutoFlag(13, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1L);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        // Determine the distribution point
        DistributionPoint dip = null;
        // Pool items use the last distribution point link and non-pool items use the wearer's
        // distribution point. Any other item type leaves dip null, so nothing is flagged.
        if (uniqueItem instanceof UniqueItemPool) {
            if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
            }
        } else {
            if (uniqueItem instanceof UniqueItemNonPool) {
                dip = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint();
            }
        }
        // Only when mat storage is used
        if (useMatStorage && flag != null
                && uniqueItem.getProduct().isStoreActiveStockLocation()
                && uniqueItem.getRelatedCustomer() != null && dip != null) {

            // -1 stands for "no finishing method" in both product-list lookups below.
            long fmID = -1;
            if (uniqueItem.getFinishingMethod() != null) {
                fmID = uniqueItem.getFinishingMethod().getID();
            }
            // Find ProductListPerDistributionPoint
            long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(dip.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), fmID);
            // Fallback when the item's own distribution point has no product-list entry: take the
            // first entry for the customer. The distribution point then switches to that entry's
            // point, so both stay consistent.
            if (plpdpID <= 0) {
                ArrayList all = pdProductListPerDistributionPoint.getAllPLPDP(uniqueItem.getRelatedCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), fmID);
                if (all != null && all.size() > 0) {
                    plpdpID = ((ProductListPerDistributionPoint) all.get(0)).getID();
                    dip = ((ProductListPerDistributionPoint) all.get(0)).getDistributionPoint();
                }
            }
            if (plpdpID > 0) {
                // Rental quantity adjustment
                RentalQuantityAdjustment adj = pdRentalQuantityAdjustment.getRentalQuantityAdjustment(plpdpID);
                if (adj != null) {
                    // Missing mats, flagged should be needed and less flagged than needed
                    if (adj.getQuitMatsFlagged() < adj.getQuitMatsToBeFlagged()) {
                        // Quantity to be delivered
                        int qtyToBeDelivered = pdStandardDeliveryLine.getQtyToBeDeliveredForInscan(plpdpID);
                        // Quantity in laundry
                        int qtyInLaundry = (int) pdUniqueItem.countUniqueItemsInLaundry(uniqueItem.getRelatedCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), fmID,uniqueItem.getID());
                        // Flag only when the laundry holds at least the quantity to be delivered
                        if (qtyInLaundry >= qtyToBeDelivered) {
                            // Auto flag the item
                            UniqueItemFlag uif = new UniqueItemFlag(flag.getID());
                            uif.setStartDate(new Date(System.currentTimeMillis()));
                            uif.setDbFlag('I');
                            ArrayList flags = new ArrayList();
                            flags.add(uif);
                            // No exception allowed
                            try {
                                // The flag is stored before the counter is raised. If the flag
                                // already exists, the unique-constraint exception skips the
                                // increment, so one item is not counted twice.
                                pdUniqueItemFlag.storeAll(uniqueItem.getID(), flags);
                                adj.setQuitMatsFlagged(adj.getQuitMatsFlagged() + 1);
                                pdRentalQuantityAdjustment.store(adj);
                            } catch (UniqueConstrainedException uce) {
                                // Not a problem to be nicely caught, already exists
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a scan time, the current time is used for the stay change and last scan date.
     */
    public void processCheckPointScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long qualityTestType_ID) throws ServerArchipelException {
        processCheckPointScan(uniqueItem, scanFlags, accept, qualityTestType_ID, null);
    }

    /**
     * Scan on a Workstation or checkpoint in process
     *
     * @param accept has the scan been accepted
     * @param qualityTestType_ID specifies which kind of quality test the scan
     * relates to. -1 means no quality test.
     */
    public void processCheckPointScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long qualityTestType_ID, Timestamp scanTime) throws ServerArchipelException {
        boolean scanByRoute = isScanByRoute();
        int deliveryDetermination = getDeliveryDetermination();
        Date currentDate = new Date(System.currentTimeMillis());
        if (accept) {
            // Pool type 3 items and OR pack contents are only given a delivery route and an
            // inscan. They are committed and returned early, so no checkpoint scan, flag update,
            // OR pack status update or temporary-assignment release happens for them.
            UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);
            if (uniqueItem.getPoolItem() == 3
                    || uniqueORPack != null) {
                // Determine route for the future delivery
                if (deliveryDetermination == 0) {
                    if (uniqueItem.getUniqueItemRoute() != null
                            && uniqueItem.getUniqueItemRoute().getLastOutDate() != null
                            && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemRoute().getLastOutDate(), currentDate) >= 0) {
                        // Take out date equal to last delivery date if at least equal to current date
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                    }
                } else {
                    // The other mode re-determines the route only when the planned out date has
                    // already passed.
                    if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null && uniqueItem.getUniqueItemRoute().getPlannedOutDate().before(currentDate)) {
                        long param_plant_id = uniqueItem.getBusinessUnit().getPlant().getID();
                        long param_customer_id = uniqueItem.getCustomer().getID();
                        long param_delpoint_id = (((UniqueItemPool) uniqueItem).getLastDistributionPoint() != null ? ((UniqueItemPool) uniqueItem).getLastDistributionPoint().getID() : (((UniqueItemPool) uniqueItem).getDistributionPoint() != null ? ((UniqueItemPool) uniqueItem).getDistributionPoint().getID() : -1));
                        long param_department_id = uniqueItem.getDepartment().getID();
                        int param_typeofmerch = uniqueItem.getProduct().getTypeOfMerchandise();
                        Date param_date = currentDate;
                        ProductListPerCustomer plpc = null;
                        // OR pack contents take their plant from the business unit that processes
                        // the product group for the customer. They are priced by the pack's
                        // product, size and finishing method rather than the item's own.
                        if (uniqueORPack != null) {
                            // Load pack and take the plant of the BU that processes the product group for the customer
                            pdUniqueORPack.load(uniqueORPack);
                            BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
                            pdBusinessUnit.loadInfoAndPlant(bu);
                            param_plant_id = bu.getPlant().getID();
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID());
                        } else {
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
                        }
                        // A missing customer product list aborts the scan before anything is
                        // stored in this branch.
                        if (plpc == null) {
                            throw new ServerArchipelException(res.getString("msgScanNoPLPC"));
                        }
                        long param_plpc_id = plpc.getID();
                        long param_distributionpoint_id = uniqueItem.getDistributionPointID();
                        String param_log = "N";
                        // Select output route
                        UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id, param_department_id, param_typeofmerch,
                                param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                    }
                }
                // Creating an inscan for rentals to be registered here
                registerInscanORPack(uniqueItem, 6);
                // The early return skips the common commit path, so the inscan must be committed
                // here.
                Transaction.commit();
                return;
            } else {
                Timestamp timestamp = null;
                if (scanTime != null) {
                    timestamp = scanTime;
                } else {
                    timestamp = new Timestamp(System.currentTimeMillis());
                }
                // The previous stay must be taken before the stay is replaced, or the history
                // would show the new stay twice.
                uniqueItem.setPrevStay(uniqueItem.getStay());
                uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 33, getSession().getLocale())));
                uniqueItem.setStayChangeDate(timestamp);
                uniqueItem.setLastScanDate(timestamp);

                // The item moves to the session's business unit only when that unit differs and
                // services OR packs.
                if (uniqueItem.getBusinessUnit() != null && (uniqueItem.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()) && getSession().getCurrentBusinessUnit().isOrServicingBU()) {
                    // Without internal calculation, or for articles that allow OR pack contents
                    if (!AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") || uniqueItem.getProduct().getOrPackContentsAllowed() != 0) {
                        uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit());
                    }
                }

                pdUniqueItem.storeInfo(uniqueItem);
            }

            long transactionTypeID;
            // -1 means no quality test, so a plain checkpoint scan (6) is recorded; otherwise a
            // quality test scan (63) is recorded.
            if (qualityTestType_ID == -1) {
                transactionTypeID = 6L;
            } else {
                transactionTypeID = 63L;
            }
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
            // Washes total is kept up to date only for this database code.
            if("SGS".equals(AppServer.getInstance().getDatabaseCode())){
                pdUniqueItem.updateWashesTotal(uniqueItem.getID(), scan.getScanTimestamp());
            }

            if (qualityTestType_ID != -1) {
                scan.setQualityTestType(new QualityTestType(qualityTestType_ID));
            }

            scan.setReasonCode(null);

            // For pool items the scan's customer link is rebuilt from the last customer and stays
            // cleared when there is none.
            if (uniqueItem instanceof UniqueItemPool) {
                scan.setCustomerLink(null);
                DistributionPointLink distributionPointLink = ((UniqueItemPool) uniqueItem).getLastDistributionPointLink();
                Customer customer = ((UniqueItemPool) uniqueItem).getLastCustomer();
                if (customer != null) {
                    scan.setCustomerLink(new CustomerLink(customer.getID()));
                }
                scan.setDistributionPointLink(distributionPointLink);
            } else {
                ((UniqueItemNonPool) uniqueItem).setDepositStockLocation("");
                pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
            }

            if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
                scan.setRoute(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
            }

            if (scanByRoute) {
                logger.debug("processCheckPointScan: is scan by route");
                if (uniqueItem.getUniqueItemRoute() == null) {
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                } else {
                    logger.debug("processCheckPointScan: route not null");
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    long idPlannedRoute = 0;
                    // Any lookup failure leaves 0, which is treated the same as "no planned
                    // route".
                    try {
                        idPlannedRoute = HelperService.getIDByCode("UNIQUEITEMROUTE", "UNIQUEITEM_ID", "PLANNEDOUTROUTE_ID", Long.valueOf(uniqueItem.getID()));
                    } catch (Exception e) {
                    }
                    // Non-pool items without a planned route inherit the last delivery's date,
                    // stop and route, but only when that date is today or later.
                    if(idPlannedRoute == 0 && !(uniqueItem instanceof UniqueItemPool) ){
                        // Check last delivery, for Non-Pools
                        Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
                        if (lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
                            // Take out date equal to last delivery date AND also delivery route AND delivery stop if at least equal to current date
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                        }
                        pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
                    } else {
                        // Determine route for the future delivery again (date may have become due!)
                        if (deliveryDetermination == 1 && (!(uniqueItem instanceof UniqueItemPool)) && (uniqueItem.getUniqueItemRoute().getPlannedOutDate().before(currentDate))) {
                            // Load BU if necessary
                            if (uniqueItem.getBusinessUnit().getPlant() == null) {
                                pdBusinessUnit.load(uniqueItem.getBusinessUnit());
                            }
                            long param_plant_id = uniqueItem.getBusinessUnit().getPlant().getID();
                            long param_customer_id = uniqueItem.getCustomer().getID();
                            long param_delpoint_id = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint().getID();
                            long param_department_id = uniqueItem.getDepartment().getID();
                            int param_typeofmerch = uniqueItem.getProduct().getTypeOfMerchandise();
                            Date param_date = currentDate;
                            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), -1, false, true);
                            if (plpc == null) {
                                throw new ServerArchipelException(res.getString("msgScanNoPLPC"));
                            }
                            long param_plpc_id = plpc.getID();
                            long param_distributionpoint_id = uniqueItem.getDistributionPointID();
                            String param_log = "N";
                            // Select output route
                            UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id, param_department_id, param_typeofmerch,
                                    param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRS(uniqueitemroute.getPlannedOutRS());

                            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
                        }
                    }
                    
                }
            }
            // This must run before updateFlagsList, which reads the per-dialog flag options it
            // fills.
            getFlagsForMultipleDialogs();

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("CheckPointScan"));

            // Flags are stored on the item first, then copied onto the scan record.
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            scan.setAllFlags(scanFlags);
            scan.setScanTimestamp(timestamp);
            pdScan.create(scan);

            // Only a plain checkpoint scan reverses the outscan. Quality test scans leave it in
            // place.
            if (transactionTypeID == 6L) {
                undoOutscan(uniqueItem, transactionTypeID);
            }
            pdSortBatch.updateSortBatchForCheckPointScan(uniqueItem.getID());
            contractService.setTemporaryRentStopEndDate(uniqueItem, currentDate);
        } else {
            // A rejected scan is logged with transaction type 0. The item's stay, route and flags
            // in the database are not changed.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("CheckPointScan"));
            scan.setAllFlags(scanFlags);

            pdScan.create(scan);
        }
        // Runs for both accepted and rejected scans, but not for the early-returned OR path.
        pdUniqueItem.updateORPackStatus(uniqueItem);
        pdWearerTempAssignment.disconnectPoolGarmentFromTemporaryAssignment(uniqueItem.getID());
    }

    /**
     * Confirm picking for a pick list line
     *
     * @param isPickedWithDifferences flag indicates whether the line is picked
     * with differences
     * @param IDCode garment ID code for a serialized garment
     * @param quantity total picked quantity for a non-serialized garment
     * @param pickListID pick list ID
     * @param pickListLineID pick list line ID
     * @param pickListLineLocationID pick list line location ID
     * @param calledFromCompletePicking flag indicates whether this method was
     * called from complete picking process
     * @throws ServerArchipelException
     */
    public void processConfirmPicking(boolean isPickedWithDifferences, String IDCode, int quantity, long pickListID,
            long pickListLineID, long pickListLineLocationID, boolean calledFromCompletePicking) throws ServerArchipelException {
        try {
            PickListGenerator pickListGenerator = Main.getBean(PickListGenerator.class);
            // A garment ID code selects the serialized path; otherwise the confirmation works on
            // quantity and the reservations.
            if (!IDCode.equals("")) {
                UniqueItem ui = getUniqueItemForPickingScan(getSession().getCurrentBusinessUnit().getID(), IDCode, pickListID);
                processPickingScan(ui, null, false, pickListID);
            } else {
                pickListGenerator.updateWorkOrderLineReservationsForMountingOrder(pickListID, quantity, isPickedWithDifferences, pickListLineID);

                pickListGenerator.processConfirmPickingNonUniqueAll(isPickedWithDifferences, quantity, pickListID, pickListLineID, pickListLineLocationID, calledFromCompletePicking);
            }
            // The confirmation check returns 0 when every line of the pick list is confirmed.
            boolean pickListIsConfirmed = pdPickList.isPickListCompletelyConfirmed(pickListID) == 0;
            // Set new status for pick list depending on whether it is completely confirmed or not
            PickList pl = new PickList(pickListID);
            pdPickList.loadInfo(pl);

            // Type 2 pick lists also push picked quantities back to their originating work order
            // lines.
            if (pl.getPickListType() == 2) {
                pickListGenerator.updatePickedQtysForOriginatingWOLines(pickListID, pickListLineID,
                        pickListLineLocationID, quantity);
            }

            // A partly confirmed list is set to status "20"; a complete one gets status "30" with
            // the picking user and completion date.
            if (!pickListIsConfirmed) {
                long statusIDPickListInProgress = AppServer.getInstance().getStatusID("PL", "20", getSession().getLocale());
                pl.setStatus(new Status(statusIDPickListInProgress));
                pdPickList.store(pl);
            } else {
                Date currentDate = new Date((new Timestamp(System.currentTimeMillis())).getTime());
                long statusIDPickListConfirmed = AppServer.getInstance().getStatusID("PL", "30", getSession().getLocale());
                pl.setStatus(new Status(statusIDPickListConfirmed));
                pl.setPickUser(getSession().getSysUserProfile());
                pl.setCompletionDate(currentDate);

                // The work order is confirmed before the pick list is stored with its final
                // status.
                pdWorkOrder.confirmWorkOrderForPickListLine(pickListID, -1);
                pdPickList.store(pl);
            }
        } catch (ScanException ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Basic function for processing a container scan.
     *
     * @param transactionTypeID type of container scan (warehouse in/
     * warehouse out/ in process etc.)
     * @param tareWeight the tare weight of the container if relevant
     * @throws ServerArchipelException
     */
    public void processContainerScan(long transactionTypeID, double tareWeight) throws ServerArchipelException {
        Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        Stay stay = new Stay(AppServer.getInstance().getStayID(2, 10, getSession().getLocale()));
        // The current business unit and distribution point must be copied to the "last" fields
        // before they are overwritten or cleared below.
        currentContainer.setLastBusinessUnit(currentContainer.getBusinessUnit());
        currentContainer.setBusinessUnit(getSession().getCurrentBusinessUnit());
        if (currentContainer.getDistributionPoint() != null) {
            currentContainer.setLastDistributionPoint(new DistributionPointLink(currentContainer.getDistributionPoint().getID()));
            if (currentContainer.getLastOutScanDate() != null) {
                // Days at the customer accumulate across visits and are counted only when an out
                // scan date exists.
                currentContainer.setNumberOfDaysAtCustPrev(currentContainer.getNumberOfDaysAtCustPrev() + ABSUtil.getDaysBetween(new Date(currentDate.getTime()), new Date(currentContainer.getLastOutScanDate().getTime())));
            }
        }
        // Clearing the distribution point marks the container as back in the plant.
        currentContainer.setDistributionPoint(null);
        // The previous stay must be saved before the new stay is set.
        currentContainer.setPrevStay(currentContainer.getStay());
        currentContainer.setStay(stay);
        currentContainer.setStayChangeDate(currentDate);
        currentContainer.setLastInScanDate(currentDate);
        currentContainer.setTareWeight(tareWeight);
        pdContainer.store(currentContainer);
        // The scan is made after the container is stored, so it records the updated business unit
        // and stay.
        ContainerScan scan = currentContainer.makeScan(getSession().toUserSession(), transactionTypeID);
        pdContainerScan.create(scan);
    }

    /**
     * Scan items into deposit stock
     *
     * @param accept has the scan been accepted
     */
    private void processDepositStockScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept) throws ServerArchipelException {
        if (accept) {
            // Rentals to be returned
            if (uniqueItem.getPoolItem() == 1 && uniqueItem.getStay().getID() == AppServer.getInstance().getStayID(1, 20, getSession().getLocale())) {
                // Creating an inscan for rentals to be registered here
                registerInscanORPack(uniqueItem, 18);
                Transaction.commit();
                return;
            } else {
                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                uniqueItem.setLastScanDate(timestamp);
                uniqueItem.setPrevStay(uniqueItem.getStay());
                uniqueItem.setStayChangeDate(timestamp);
                uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 37, getSession().getLocale())));
            }

            long transactionTypeID = 62L;
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);

            scan.setReasonCode(null);
            // A deposit stock scan never counts as late.
            scan.setDaysLate(0);

            if (uniqueItem.getUniqueItemRoute() != null) {
                // The deposit stock scan is tied to the route of the last delivery, not the
                // planned one.
                scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
            }

            pdUniqueItem.storeInfo(uniqueItem);
            if (uniqueItem instanceof UniqueItemNonPool) {
                pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
            }
            getFlagsForMultipleDialogs();

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("DepositStockScan"));

            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        } else {
            // A rejected deposit scan is logged with type 0 and leaves the item's stay unchanged.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("DepositStockScan"));

            scan.setAllFlags(scanFlags);

            pdScan.create(scan);
        }
    }

    /**
     * Scan items into warehouse
     *
     * @param uniqueItem the scanned garment
     * @param delBU the business unit that processes the delivery note
     */
    public void processGDInScan(UniqueItem uniqueItem, BusinessUnit delBU,Timestamp importedTimestamp) throws ServerArchipelException {
        // Warehouse inscans are always accepted and carry no flags, reason or weight.
        processInScan(uniqueItem, null, true, delBU, importedTimestamp,null,null,0.0);

    }

}
