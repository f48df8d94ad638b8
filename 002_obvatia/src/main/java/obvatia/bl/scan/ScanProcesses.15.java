package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SendOnSiteSoilScanByEmail;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.MoveStockProcess;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance. State such as currentUniqueBundle and
 * currentContainer is kept between calls on that same instance.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {
    /**
     * Adds the scanned unique item to the current bundle, or records a not accepted scan.
     *
     * @param uiID     the unique item ID
     * @param scanFlags the flags on the item
     * @param accept   true if the outscan must be accepted
     * @param maxQuantity maximum quantity
     * @param customerID the customer of the bundle
     * @throws ServerArchipelException if a database operation fails
     * @throws ScanException           if there is an exception found during the outscan process
     */
    public void processUniqueBundle(long uiID, ArrayList scanFlags, boolean accept, int maxQuantity, long customerID) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getCurrentUniqueItem(uiID);

        // A reconnected session no longer holds the unique item, so the user is asked to scan
        // again instead of continuing.
        if (uniqueItem == null && getSession().isReconnected()) {
            throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
        }

        char countWashesAt = getCountWashesAt();
        // stayIDPrev is read here, before the stay is changed to BUNDLED below, so the INSCAN
        // BUNDLE block at the end sees the stay the item had before this scan.
        long stayIDPrev = uniqueItem.getStay().getID();
        long stayIDOutscan = AppServer.getInstance().getStayID(1, 20, getSession().getLocale()); // OUTSCAN

        int settingInscanBundle = getInscanBundle();

        if (accept) {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date currentDate = new Date(System.currentTimeMillis());

            // Each business unit and workstation has at most one open bundle, stored under the
            // pseudo code "Dummy" plus the workstation code. It is reused before a new one is
            // created.
            if (currentUniqueBundle == null) {
                currentUniqueBundle = pdUniqueBundle.getUniqueBundleIDCode(getSession().getCurrentBusinessUnit().getID(), "Dummy" + getSession().getWorkstationCode());
            }

            if (currentUniqueBundle == null) {
                // Pseudo idcode instead of a real id (unknown at this point)
                currentUniqueBundle = new UniqueBundle();
                currentUniqueBundle.setBusinessUnit(getSession().getCurrentBusinessUnit());
                currentUniqueBundle.setPrimaryID("Dummy" + getSession().getWorkstationCode());
                currentUniqueBundle.setCreationDate(currentDate);
                if (customerID > 0) currentUniqueBundle.setCustomer(new Customer(customerID));
                currentUniqueBundle.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "10", getSession().getLocale())));
                currentUniqueBundle.setStay(new Stay(AppServer.getInstance().getStayID(4, 10, getSession().getLocale())));
                currentUniqueBundle.setProduct(uniqueItem.getProduct());
                currentUniqueBundle.setSizeDefinition(uniqueItem.getSizeDefinition());
                currentUniqueBundle.setFinishingMethod(uniqueItem.getFinishingMethod());
                currentUniqueBundle.setContentsType("U");
                currentUniqueBundle.setQuantity(1);
                currentUniqueBundle.setMaxQuantity(maxQuantity);
                // The ID returned by create is stored on the bundle so that the item link created
                // below points to the stored bundle.
                currentUniqueBundle.setID(pdUniqueBundle.create(currentUniqueBundle));
            } else { // update quantity
                // Each accepted item adds one to the bundle quantity. The max quantity is
                // overwritten with the value passed on this call.
                currentUniqueBundle.setQuantity(currentUniqueBundle.getQuantity() + 1);
                currentUniqueBundle.setMaxQuantity(maxQuantity);
                pdUniqueBundle.storeInfo(currentUniqueBundle);
            }

            currentUniqueBundle.addUniqueItem(uniqueItem);

            UniqueBundleItemLink ubil = new UniqueBundleItemLink();
            ubil.setUniqueBundle(currentUniqueBundle);
            ubil.setUniqueItem(uniqueItem);
            ubil.setBundleScanDate(timestamp);
            pdUniqueBundleItemLink.create(ubil);

            long stayID = AppServer.getInstance().getStayID(1, 39, getSession().getLocale()); // BUNDLED

            uniqueItem.setLastScanDate(timestamp);
            uniqueItem.setUniqueBundle(currentUniqueBundle);

            // The previous stay must be saved before the stay is replaced, because the washes
            // check below reads it.
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItem.setStay(new Stay(stayID)); // BUNDLED
            uniqueItem.setStayChangeDate(timestamp);
            // A pool item leaves its distribution point when bundled. The point is kept as the
            // last distribution point link, which the on site inventory step below reads.
            if (uniqueItem instanceof UniqueItemPool) {
                if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                    ((UniqueItemPool) uniqueItem).setLastDistributionPointLink(new DistributionPointLink(((UniqueItemPool) uniqueItem).getDistributionPoint().getID()));
                }
                ((UniqueItemPool) uniqueItem).setDistributionPoint(null);
            }

            // A wash is counted only when washes are counted at inscan ('I') and the item comes
            // back from the outscan stay.
            if (uniqueItem.getPrevStay().getID() == stayIDOutscan && countWashesAt == 'I') {
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
            }

            Scan scan = null;
            scan = uniqueItem.makeScan(getSession().toUserSession(), 61L);
            scan.setReasonCode(null);
            pdUniqueItem.storeInfo(uniqueItem);
            // The dialog flag options must be loaded before updateFlagsList reads the "OutScan"
            // entry.
            getFlagsForMultipleDialogs();
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            // The item flags are stored after the list has been updated from the scanned flags.
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);

        } else {
            // Outscan not accepted: record the scan without quality grade and reason code

            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        }

        //To create a positive entry in on site inventory adjustment when INSCAN BUNDLE is set
        if (settingInscanBundle == 1) {
            // This block runs whether or not the scan was accepted, but only for items whose stay
            // before this call was the outscan stay.
            if (stayIDPrev == stayIDOutscan) {
                boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
                Date today = new Date(System.currentTimeMillis());
                if (recOnSiteInv) {
                    DistributionPoint dip = null;
                    Customer cust = null;
                    // For accepted scans the link read here is the one just set above. Non pool
                    // items, or pool items without a last link, get no on site adjustment.
                    if (uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                        dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                        pdDistributionPoint.loadRelatedInfo(dip);
                        cust = dip.getDepartment().getCustomer();
                    }
                    if (dip != null) {
                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(today, cust.getID(), dip.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), 5, null, -1);
                    }
                }
                // Keep track of difference in nr of items delivered to a cost center/workstation
                // and actually shipped out on a route
                Customer customer = uniqueItem.getCustomer();
                DistributionPoint initialdip = null;
                if (uniqueItem instanceof UniqueItemPool) {
                    initialdip = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
                }

                ProductListPerCustomer plpc = null;
                // When the item has no customer, the customer of the last distribution point's
                // department is used instead.
                if (customer == null && initialdip != null) {
                    pdDistributionPoint.loadRelatedInfo(initialdip);
                    if (initialdip.getDepartment() != null && initialdip.getDepartment().getCustomer() != null) {
                        customer = initialdip.getDepartment().getCustomer();
                    }
                }
                if (customer != null) plpc = pdProductListPerCustomer.getProductListPerCustomer(today, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), -1, false, true);

                // plpc stays null when no customer could be found.
                createDeliveryVariation(uniqueItem, plpc, initialdip, false, null);
            }
        }
    }

    /**
     * Executes the check part of the chip code for contents process of the issue bag.
     *
     * @param uniqueItemID the updated unique item ID
     * @param idCode       the input ID-Code
     * @param wi           the current wearer inventory.
     * @throws ServerArchipelException if a database operation fails
     */
    public void processChipCodeForIssuebagContentsScan(long uniqueItemID, String idCode, WearerInventory wi) throws ServerArchipelException {

        // update the circulation inventory
        pdWearerInventory.updateWearerInventoryForIssuebagContentsScan(getSession().getCurrentBusinessUnit().getID(), idCode, wi);

        // A value of -1 means no item has this ID code. An existing item is removed so the new non
        // pool item can be created with the same code.
        long uiID = pdUniqueItem.getUniqueItemID(idCode);
        if (uiID != -1) {
            // remove the unknown garment
            pdUniqueItem.remove(uiID);
            // remove the unknown non pool garment
            try {
                // The item may be a pool item without a non pool row, so a failing remove is
                // ignored.
                pdUniqueItemNonPool.remove(uiID);
            } catch (ServerArchipelException se) {
                // no non pool item for this id 
            }
        }

        //make the new uniqueitem
        makeUniqueItemForIssueBagContentsScan(idCode, wi);

        // circinv +1
        pdWearerInventory.loadInfo(wi);
        wi.setCircInventory(wi.getCircInventory() + 1);
        pdWearerInventory.storeInfo(wi);
    }

    /**
     * Creates a unique item (non pool item) for the scanned idcode.
     * Puts this id-code in the wearerinventory
     *
     * @param idCode the id-code of the scanned un-known item.
     * @param wi     the wearer Inventory.
     * @throws ServerArchipelException if a database operation fails
     */
    public void makeUniqueItemForIssueBagContentsScan(String idCode, WearerInventory wi) throws ServerArchipelException {
        Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
        Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
        Stay stayInStock = new Stay(AppServer.getInstance().getStayID(1, 30, getSession().getLocale()));
        Date todayDate = new Date(System.currentTimeMillis());

        // -1L is a placeholder ID until create stores the item.
        UniqueItem uniqueItem = new UniqueItemNonPool(-1L);

        BusinessUnit bu = new BusinessUnit(pdCustomerActivities.getProcessBUForProduct(wi.getWearerEmployment().getWearer().getCustomer().getID(), wi.getProduct().getID()));

        uniqueItem.setBusinessUnit(bu);
        uniqueItem.setPrimaryID(idCode);
        uniqueItem.setStatus(statusInCirc);
        uniqueItem.setPrevStatus(null);
        uniqueItem.setStatusChangeDate(todayTimestamp);
        uniqueItem.setStay(stayInStock);
        uniqueItem.setPrevStay(null);
        uniqueItem.setStayChangeDate(todayTimestamp);
        uniqueItem.setPlannedDeliveryDate(null);
        uniqueItem.setLastInScanDate(null);
        uniqueItem.setLastOutScanDate(null);
        uniqueItem.setLastScanDate(todayTimestamp);
        uniqueItem.setProduct(wi.getProduct());
        uniqueItem.setSizeDefinition(wi.getSizeDefinition());
        uniqueItem.setFinishingMethod(wi.getFinishingMethod());
        uniqueItem.setPoolItem(2);
        uniqueItem.setWashesTotal(0);
        uniqueItem.setRepairsTotal(0);
        uniqueItem.setRewashTotal(0);
        uniqueItem.setCustomerOwned(false);
        uniqueItem.setRelatedCustomer(null);
        uniqueItem.setDeliveryFromStock(false);
        uniqueItem.setStartRentFrom(0);
        uniqueItem.setResidualValue(0d);
        uniqueItem.setSubstituteProduct(null);
        uniqueItem.setSubstituteSizeDefinition(null);
        uniqueItem.setBatchNumber(wi.getRemark());
        uniqueItem.setIdCodeSequenceNumber(1);

        UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo();

        uniqueItemFixedInfo.setPurchaseDate(todayDate);
        uniqueItemFixedInfo.setLastOnStockDate(null);
        uniqueItemFixedInfo.setFirstIssueDate(todayDate);
        uniqueItemFixedInfo.setLastIssueDate(todayDate);
        uniqueItemFixedInfo.setNumberOfIssues(1);
        uniqueItemFixedInfo.setEndDateFullRent(ABSUtil.getABSMaxDate());
        uniqueItemFixedInfo.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
        uniqueItemFixedInfo.setDaysInCircPrevIssue(0);
        uniqueItemFixedInfo.setDaysInStockPrevious(0);

        Supplier defaultSupplier = null;
        // With the ADVANCEDPURCHASING module, the supplier comes from the stock room service.
        // Otherwise the product's own supplier is used.
        if (hasAdvancedPurchasing(bu)) {
            defaultSupplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(bu.getID());
        } else {
            defaultSupplier = wi.getProduct().getSupplier();
        }
        uniqueItemFixedInfo.setSupplier(defaultSupplier);
        uniqueItemFixedInfo.setPurchasePrice(0d);
        // The currency is always taken from the product's supplier, even when a different default
        // supplier was chosen above.
        uniqueItemFixedInfo.setCurrency(wi.getProduct().getSupplier().getCurrency());
        uniqueItemFixedInfo.setIssuedByWorkOrder(null);
        uniqueItemFixedInfo.setReasonCode(new ReasonCode(pdReasonCode.getDefaultReasonForGarment()));
        uniqueItemFixedInfo.setRemark(null);
        uniqueItemFixedInfo.setTemporaryID(true);

        uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

        ((UniqueItemNonPool) uniqueItem).setWearerEmployment(wi.getWearerEmployment());
        ((UniqueItemNonPool) uniqueItem).setWearerInventory(wi);
        ((UniqueItemNonPool) uniqueItem).setGarmentSequenceNumber(scanService.getNextSequenceWI(wi.getID()));

        pdUniqueItem.create(uniqueItem);

        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 71L);
        scan.setWearerEmploymentLink(new WearerEmploymentLink(wi.getWearerEmployment().getID()));
        scan.setDistributionPointLink(new DistributionPointLink(wi.getWearerEmployment().getDistributionPoint().getID()));
        scan.setBatchnumber(wi.getRemark());

        pdScan.create(scan);
    }

    /**
     * A failed module lookup is logged and treated as the module being absent.
     */
    private boolean hasAdvancedPurchasing(BusinessUnit bu) {

        boolean hasADVANCEDPURCHASING = false;
        try {
            hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(bu.getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            hasADVANCEDPURCHASING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        return hasADVANCEDPURCHASING;
    }

    /**
     * Executes the outscan part of the container scan process.
     *
     * @param transactionTypeID the values of the transaction type ID.
     * @param last_pnNumber    the value of last note number.
     * @param distribPointID    the value of distribution point.
     * @throws ServerArchipelException if a database operation fails
     */
    public void processContainerScanForOutscan(long transactionTypeID, long last_pnNumber, long distribPointID) throws ServerArchipelException {
        // Any failure here is passed to ExceptionHandlerServer.handle instead of being thrown
        // directly from this method.
        try {
            //set the current date/time from the system.
            Timestamp currentDate = new Timestamp(System.currentTimeMillis());
            Stay stay = new Stay(AppServer.getInstance().getStayID(2, 20, getSession().getLocale()));

            //set all value for the current container instance.

            currentContainer.setLastBusinessUnit(currentContainer.getBusinessUnit());
            currentContainer.setBusinessUnit(getSession().getCurrentBusinessUnit());

            if (currentContainer.getDistributionPoint() != null) {
                currentContainer.setLastDistributionPoint(new DistributionPointLink(currentContainer.getDistributionPoint().getID()));
            }
            // The previous stay is saved before the stay is replaced, so the comparison below
            // reads the stay the container had before this outscan.
            currentContainer.setPrevStay(currentContainer.getStay());
            currentContainer.setStay(stay);
            currentContainer.setStayChangeDate(currentDate);
            currentContainer.setLastOutScanDate(currentDate);

            if (currentContainer.getPrevStay().getID() == stay.getID()) {
                currentContainer.setNumberOfDaysAtCustPrev(currentContainer.getNumberOfDaysAtCustPrev() + ABSUtil.getDaysBetween(new Date(currentDate.getTime()), new Date(currentContainer.getLastOutScanDate().getTime())));
            }

            currentContainer.setLastNoteNumber(last_pnNumber);
            currentContainer.setDistributionPoint(new DistributionPoint(distribPointID));
            // Every outscan counts as one more shipment.
            currentContainer.setNumberOfShipments(currentContainer.getNumberOfShipments() + 1);

            //store the current container instance with changeed values.
            pdContainer.storeInfo(currentContainer);

            ContainerScan scan = currentContainer.makeScan(getSession().toUserSession(), transactionTypeID);
            pdContainerScan.create(scan);

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Records a stock inventory scan for the unique item, or moves it to the INSPECT location
     * when it is found in another location.
     *
     * @param ui    the scanned unique item
     * @param srlID the stock room location being counted
     * @throws Exception if the processing fails
     */
    public void processUniqueItemForStockInventory(UniqueItem ui, long srlID) throws Exception {
        ArrayList uniqueItemList = new ArrayList();
        uniqueItemList.add(ui.getID());

        // The INSPECT location is looked up inside the item's current stock room, so the item is
        // moved within that stock room only.
        long srlInspectID = pdStockRoomLocation.getStockRoomLocationID(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(), "INSPECT", "INSPECT");
        long reasonCodeID = ui.getUniqueItemFixedInfo().getReasonCode().getID();

        // Items already in an INSPECT location are left as they are, and no scan is recorded.
        if (pdStockRoomLocation.checkLocationTypeForStockRoomLocation(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID(), "INSPECT")) {
            return;
        }

        boolean sameLocation = srlID == ui.getUniqueItemFixedInfo().getStockRoomLocation().getID();
        if (!sameLocation) {
            Date today = new Date(System.currentTimeMillis());
            // The item is moved only when its location's last inventory check is later than 90
            // days before today. For example, a check 30 days ago leads to a move. A check 120
            // days ago, or none at all, records nothing.
            if (ui.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck() != null && ABSUtil.compareSQLDates(ui.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck(), ABSUtil.getDatePlusDays(today, -90)) > 0) {
                String outputFilePath = MoveStockProcess.getOutputFilePath();
                OutputStreamWriter log = null;
                try {
                    // Only write(String) is overridden. Each call adds CRLF and flushes, so lines
                    // already written stay in the file if the move fails partway.
                    log = new OutputStreamWriter(new FileOutputStream(outputFilePath), StandardCharsets.UTF_8) {
                        @Override
                        public void write(String text) throws IOException {
                            super.write(text);
                            super.write("\r\n");
                            flush();
                        }
                    };

                    // The source and target stock room are the same. The item moves from its
                    // current location to INSPECT, and the move uses the same transaction type,
                    // 65, as the inventory scan below.
                    Main.getBean(MoveStockProcess.class).processUniqueStock(null, ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(), ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(), ui.getUniqueItemFixedInfo().getStockRoomLocation().getID(), srlInspectID, " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", 1, 3, false, false, -1L, false, false, false, false, -1L, reasonCodeID, false, log, true, false, uniqueItemList, ui.getUniqueItemFixedInfo().getStockRoomLocation(), false, null, false, false, 65L);

                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                } finally {
                    // The log file is closed even when the move throws.
                    try {
                        if (log != null) {
                            log.close();
                        }
                    } catch (IOException ex) {
                        ExceptionHandlerServer.handle(ex);
                    }
                }

            }
        } else {
            // In the counted location, only an inventory scan is recorded. Customer, wearer,
            // distribution point, issue date and route are cleared on it.
            Scan scan = ui.makeScan(getSession().toUserSession(), 65L);
            scan.setReasonCode(new ReasonCode(reasonCodeID));
            scan.setCustomerLink(null);
            scan.setWearerEmploymentLink(null);
            scan.setDistributionPointLink(null);
            scan.setStatus(ui.getStatus());
            scan.setStay(ui.getStay());
            scan.setIssueDate(null);
            scan.setRoute(null);
            scan.setCustomerOwned(ui.isCustomerOwned());

            try {
                // A failure to store the scan is handled here and not thrown to the caller.
                pdScan.create(scan, false);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Executes soil scan process for unique items from Onsite Service Software
     *
     * @param log   logger instance
     * @param idCodes  unique ID code list
     * @param stopID the stop of the scans
     * @param MobileDeviceCode the code of the mobile device
     * @throws ServerArchipelException if a database operation fails
     */
    public void processOnSiteSoilScan(RALogFile log, ArrayList idCodes, long stopID, String MobileDeviceCode) throws ServerArchipelException {
        // msg holds the current stage, so a ServerArchipelException is logged with the step that
        // failed.
        String msg = "";
        try {
            boolean ret = false;
            msg = "Error while processing on site soil scans.Please check ServerErrorLog file.";

            ret = scanUniqueItemsByIDCodeRouteAssistant(log, idCodes, stopID, MobileDeviceCode);

            // Commit comes after the scans and before the PDF, so the scans stay stored even if
            // the PDF or the email fails.
            Transaction.commit();

            // A PDF is made only when the scans succeeded, and the email is sent only when the PDF
            // was made.
            if (ret) {
                msg = "Error while creating PDF file.Please check ServerErrorLog file.";
                ret = onsiteSoilScanListPDF(getSession().getCurrentBusinessUnit().getPlant(), stopID);
            }
            if (ret == true) {
                SendOnSiteSoilScanByEmail sendReportsByEmail = Main.getBean(SendOnSiteSoilScanByEmail.class);

                // When no email bean is available, the email is skipped.
                if (sendReportsByEmail != null) {
                    sendReportsByEmail.setLogError(log);

                    ArrayList<Long> stopIdL = new ArrayList<>(1);
                    stopIdL.add(stopID);
                    sendReportsByEmail.sendReportsByEmail(getSession().getCurrentBusinessUnit().getPlant(), null, stopIdL);
                }
            }
        } catch (ServerArchipelException ex) {
            // Neither branch rethrows. Failures reach the caller only through the log at level 3.
            writeInLog(log, msg, 3);
        } catch (Exception e) {
            writeInLog(log, e.getMessage(), 3);
        }
    }

}
