package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SortingColor;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDWearerInventoryCredit;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDCustomerProcessListDetail;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

/* GenericScanProcedures is an implementation of the methods that are typicaly
 * used for scanning, i.e. functions to handle scans and the using of facades
 */
public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {
    protected ABSResourceBundle res;
    protected BillingService billingService;

    protected IPDUniqueItem pdUniqueItem;
    protected IPDUniqueItemRoute pdUniqueItemRoute;
    protected IPDScan pdScan;
    protected IPDRoute pdRoute;
    protected IPDRouteControl pdRouteControl;
    protected IPDDeliveryScan pdDeliveryScan;
    protected IPDDeliveryPoint pdDeliveryPoint;
    protected IPDWearerInventoryCredit pdWearerInventoryCredit;
    protected IPDBatchJob pdBatchJob;
    protected IPDBatchJobContent pdBatchJobContent;
    protected IPDCustomerProcessList pdCustomerProcessList;
    protected IPDCustomerProcessListDetail pdCustomerProcessListDetail;

    protected PlantProcess plantProcess; // used for process if it is applied

    int scanMode;
    String batchnumber;
    private List<SortingColor> sortingColors;
    private List<SortingColor> usedSortingColors;
    SortingColor lastSortingColor;
    boolean hasSortingSupport;

    // used if the batch number is linked to a garment batch.
    GarmentBatch currentGarmentBatch;

    public boolean isFirstIssuePerEmployment(long wearerEmploymentID) throws ServerArchipelException {
        try {
            long issueID = HelperService.getIDByCode(
                "ISSUEHISTORY", "WEAREREMPLOYMENT_LINK_ID","ISSUEHISTORY_ID",
                Long.valueOf(wearerEmploymentID));
            // No issue history for the employment, or a failed lookup, counts as a first issue.
            if(issueID <= 0) return true;
            return false;
        } catch(ServerArchipelException ex) {
            return true;
        }
    }

    protected double getInscanMaxBatchWeight()
        throws ServerArchipelException {
        try {
            return AppServer.getInstance().getFloatSettingValue(
                plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() :
                    plantProcess.getPlant(),
                "INSCANMAXBATCHWEIGHT").floatValue();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
                            res.getString("Error_getting1") + " " +
                            "INSCANMAXBATCHWEIGHT" + " " +
                            res.getString("systemsetting_"), false, true);
            // A missing or unreadable setting yields 0 after reporting the error.
            return 0;
        }
    }

    public void setScanMode(int scanMode, String batchnumber, PersistentObject po) throws ServerArchipelException {
        this.scanMode = scanMode;
        this.batchnumber = batchnumber;
        // A non-garment or null object leaves the previous garment batch in place.
        if (po != null && po instanceof GarmentBatch)
            currentGarmentBatch = (GarmentBatch)po;
    }

    public GarmentBatch getCurrentGarmentBatch() {
        return currentGarmentBatch;
    }

    // builds the sort string according to the customer's garment batch sorting
    public String getSortStringForUI(UniqueItemNonPool uinp) throws ScanException {
        // Padding to fixed widths keeps the sort strings of one mode comparable as text; unknown
        // modes give null.
        switch (uinp.getCustomer().getGarmentBatchSorting()) {
            case 0 : // none
                return null;
            case 1 : // Department
                return ABSUtil.LeftPad(Long.toString(uinp.getWearerEmployment().getDistributionPoint().getDepartment().getNumber()), 24);
            case 2 : // Delivery point
                if(uinp.getWearerEmployment().getDeliveryPoint() != null) {
                    try {
                        pdDeliveryPoint.loadInfo(uinp.getWearerEmployment().getDeliveryPoint());
                    } catch (ServerArchipelException ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    }
                }
                // Assumes a delivery point is present; a failed load is only logged and the code
                // is still read.
                return uinp.getWearerEmployment().getDeliveryPoint().getCode();
            case 3: // Delivery point Bank/Locker
                if(uinp.getWearerEmployment().getLocker() == null)
                    throw new ScanException(res.getString("errorScanCannotBeProcessed_SortingCriteriaNotValid"));
                else {
                    if(uinp.getWearerEmployment().getLocker().getDeliveryPoint() != null) {
                        try {
                            pdDeliveryPoint.loadInfo(uinp.getWearerEmployment().getLocker().getDeliveryPoint());
                        } catch (Exception e) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                        }
                    }
                    // Delivery point, bank and locker are each padded to 6 characters, giving an
                    // 18-character key; a missing delivery point becomes blanks.
                    return ABSUtil.RightPad(uinp.getWearerEmployment().getLocker().getDeliveryPoint() != null ? uinp.getWearerEmployment().getLocker().getDeliveryPoint().getCode() : "", 6, ' ') +
                        ABSUtil.RightPad(uinp.getWearerEmployment().getLocker().getBank(), 6, ' ') +
                        ABSUtil.RightPad(uinp.getWearerEmployment().getLocker().getLocker(), 6, ' ');
                }
            case 4 : // Wearer
                return ABSUtil.LeftPad(Long.toString(uinp.getWearerEmployment().getWearer().getWearerNumber()), 24);
            case 5 : // Product - Size
                // Product and size codes are each padded to 12 characters, so all products sort
                // before sizes are compared.
                return ABSUtil.RightPad(uinp.getProduct().getCode(), 12, ' ') +
                    ABSUtil.RightPad(uinp.getSizeDefinition().getCode(), 12, ' ');
            case 6 : // Product
                return uinp.getProduct().getCode();
            case 7 : // Size
                return uinp.getSizeDefinition().getCode();
        }
        return null;
    }

    private String getSortStringFromDB(long custID, long uiID, long rsID) throws ServerArchipelException {
        return pdScan.getSortStringFromDB(custID, uiID, rsID, hasSortingSupport);
    }

    public String determineSortString(Customer customer, UniqueItem uniqueItem, RouteStop rs) throws ServerArchipelException {
        return getSortStringFromDB(customer.getID(), uniqueItem.getID(), rs.getID());
    }

    protected void writeToLog(OutputStreamWriter log, String text) throws IOException {
        // Each line is flushed right away so the log is complete even if the process stops.
        log.write(text + "\r\n");
        log.flush();
    }
    /**
     * returns the setting "work week grace period" - this is used to determine if a product loss should
     * be charged based on the last scan data, or if it should charged a free loss
     * @return int
     */
    public int getWeeksLossGracePeriod() throws ServerArchipelException {
        try {
            return AppServer.getInstance().getIntSettingValue(
                plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() :
                    plantProcess.getPlant(),
                "WEEKSLOSSGRACEPERIOD");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
                            res.getString("Error_getting1") + " " +
                            "WEEKSLOSSGRACEPERIOD" + " " +
                            res.getString("systemsetting_"), false, true);
            // A missing setting yields a grace period of 0 weeks.
            return 0;
        }
    }

    public boolean isLossChargeInventoryTypeBasedOnMax() throws ServerArchipelException {
        int lossChargeInventoryType = 0;
        try {
            lossChargeInventoryType = AppServer.getInstance().getIntSettingValue(
                plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() :
                    plantProcess.getPlant(),
                    "LOSSCHARGEINVENTORYTYPE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
                            res.getString("Error_getting1") + " " +
                            "LOSSCHARGEINVENTORYTYPE" + " " +
                            res.getString("systemsetting_"), false, true);
        }
        // 2 = based only on max inventory
        return lossChargeInventoryType == 2;
    }

    // freeExtraItem -> flag indicates that the free item is increasing the actual free number of items of the WI->
    // as if it is also checked by UI (max of WI)
    // in this case the WIC will be created (or increased) to later be done maintenance
    protected long createUpdateWearerInventoryCredit(UniqueItem ui, WearerInventory wi, boolean freeExtraItem, int qty, int freeItems) throws ServerArchipelException {
        // When loss charging is based on max inventory, free items are ignored and every returned
        // item is chargeable.
        if(isLossChargeInventoryTypeBasedOnMax())
            freeItems = 0;
        double amount = 0;
        InvoiceLineProduct invLine = new InvoiceLineProduct(0);
        // If the items are added because free items, no amount is charged
        if(!freeExtraItem) {
            double invAmount = 0;
            if(ui != null &&
                ui.getUniqueItemFixedInfo().getLossChargeInvoiceLine() != null &&
                ui.getUniqueItemFixedInfo().getLossChargeInvoiceLine().getID() != 0) {
                invLine = ui.getUniqueItemFixedInfo().getLossChargeInvoiceLine();
                if(invLine.getID() > 0) {
                    try {
                        invLine = (InvoiceLineProduct) billingService.getInvoiceLine(invLine.getID());
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        // A line that fails to load is reset to ID 0 so the wearer inventory's own
                        // loss charge line is tried next.
                        invLine.setID(0);
                    }
                }
            }
            // otherwise take the loss charge invoice line of the wearer inventory
            if(invLine.getID() == 0) {
                if(wi.getLossChargeInvoiceLine() != null &&
                    wi.getLossChargeInvoiceLine().getID() != 0) {
                    invLine = wi.getLossChargeInvoiceLine();
                    try {
                        invLine = (InvoiceLineProduct) billingService.getInvoiceLine(invLine.getID());
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        invLine.setID(0);
                    }
                }
            }

            // A credit that already outweighs billed items (checked only when loss charging is
            // based on max inventory) means no new charge: the amount stays 0 but the quantity is
            // still recorded.
            boolean existsWearerInventoryCredit =
                (isLossChargeInventoryTypeBasedOnMax() ? pdWearerInventoryCredit.isNoOfReturnedItemsHigherThanNoOfBilledItemsPerWI(wi.getID(), invLine.getID(), invLine.getBilledQty()) : false);
            
            if(invLine.getID() > 0 && !existsWearerInventoryCredit) { //exists invoice line and no wear inv cred exists
                // invAmount is computed but the stored credit amount is derived from price and
                // quantity below.
                if(invLine.getAdjustmentReason() != null)
                    invAmount = invLine.getAdjustmentAmount();
                else
                    invAmount = invLine.getAmount();
                // Charge is unit price times the chargeable quantity, scaled by the price factor;
                // e.g. price 12.0, qty 3, freeItems 1, priceFactor 1 gives 24.0. With freeItems
                // above qty the amount goes negative.
                amount = (invLine.getPrice() * (qty - freeItems)) / invLine.getPriceFactor();
            }
        }
        // it is differentiated in the cration date and the invoice line
        WearerInventoryCredit wic = null;
        // Credits are looked up by wearer inventory, today's date and invoice line, so repeated
        // calls on one day with the same line add to one record instead of creating duplicates.
        if(invLine.getID() > 0) {
            // Without a valid invoice line no lookup is done, so every call then creates a new
            // credit with no loss charge line.
            wic = pdWearerInventoryCredit.getWearerInventoryCredit(wi.getID(), new Date(System.currentTimeMillis()), invLine.getID());
        }
        if (wic != null) {
            wic.setQuantity(wic.getQuantity() + qty);
            wic.setAmount(wic.getAmount() + amount);
            pdWearerInventoryCredit.store(wic);
        } else {
            wic = new WearerInventoryCredit();
            wic.setWearerInventoryID(wi.getID());
            wic.setQuantity(qty);
            wic.setAmount(amount);
            wic.setReturnDate(new Date(System.currentTimeMillis()));
            wic.setInvoiceHeader(null);
            if(invLine.getID() > 0) {
                wic.setLossChargeInvoiceLine(invLine);
            } else {
                wic.setLossChargeInvoiceLine(null);
            }
            pdWearerInventoryCredit.create(wic);
        }
        return wic.getID();
    }

    // returns the first sorting color that is not used yet and not taken at the workstation
    protected SortingColor getFirstFreeSortingColor(PersistentObject po, boolean bCreateOrStore) {
        // usedSortingColors is assumed non-null whenever sortingColors is set.
        if (sortingColors == null) return null;
        Iterator it = sortingColors.iterator();
        while (it.hasNext()) {
            SortingColor sc = (SortingColor) it.next();
            // A color is marked used before the workstation check, so a color taken at this
            // workstation stays in usedSortingColors and is skipped on later calls too.
            if (!usedSortingColors.contains(sc)) {
                usedSortingColors.add(sc);
                try {
                    ((CustomerProcessList)po).setSortingcolor(sc);
                    // The candidate color is set on the list before the check because the facade
                    // tests the list itself; the caller overwrites it with the returned value,
                    // null if all are taken.
                    if (pdCustomerProcessList.existsColorPerWorkstation(po, bCreateOrStore)) continue;
                    return sc;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public SortingColor getLastSortingColor(Department dep) {
        try {
            synchronizeSortingColorsForBatchJob();
            //restore the color for department if it already exists in a customer process list
            CustomerProcessList cpl = pdCustomerProcessList.getCustomerProcessList(dep.getID());
            if (cpl != null) {
                lastSortingColor = cpl.getSortingcolor();
                if (lastSortingColor != null) {
                    // The color stored on the process list is replaced by the matching instance
                    // from sortingColors; a color no longer in that list clears the last color.
                    int index = sortingColors.indexOf(cpl.getSortingcolor());
                    if (index >= 0) {
                        lastSortingColor = (SortingColor) sortingColors.get(index);
                    } else
                        lastSortingColor = null;
                }
            }
            // get the first color from the defined  used colors for scanning in case the department is not in a customer process list
            if (lastSortingColor == null && usedSortingColors != null && usedSortingColors.size() > 0)
                lastSortingColor = (SortingColor) usedSortingColors.get(0);
            return lastSortingColor;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                "Error initializing scan procedures !");
            return null;
        }
    }

    public SortingColor getLastSortingColor() {
        // get the first color from the defined  used colors for scanning in case the department is not in a customer process list
        if (lastSortingColor == null && usedSortingColors != null && usedSortingColors.size() > 0)
            lastSortingColor = usedSortingColors.get(0);
        return lastSortingColor;
    }

    public void releaseColor(SortingColor color) {
        // Unlike removeUsedColor, this assumes usedSortingColors is non-null.
        if(color != null)
            usedSortingColors.remove(color);
    }

    public void removeUsedColor(SortingColor color) throws ServerArchipelException {
        if(color != null && usedSortingColors != null) {
            usedSortingColors.remove(color);
        }
    }

    public void createBatchJobContentAndCpl(Department dep, Date date) throws ServerArchipelException {
        createBatchJobContentAndCpl(dep, date, null, false, -1, null);
    }

    public void createBatchJobContentAndCpl(Department dep, Date date, UniqueItem uniqueItem, boolean updatePlannedDeliveryDate, int scanType, DeliveryScan deliveryScan) throws ServerArchipelException {
        boolean reactivate = false;
        BatchJobContent bjc = null;
        // Colors are synchronised before and again right before each color assignment so the
        // free-color search sees the batch job's current state.
        synchronizeSortingColorsForBatchJob();
        if(getSession().getCurrentBatchJob() != null) {
            pdBatchJob.loadInfo(getSession().getCurrentBatchJob());
            // status 3: batch job closed
            if(getSession().getCurrentBatchJob().getStatus() == 3)
                throw new ServerArchipelException(res.getString("msgErrBatchClosed1"), res.getString("msgErrBatchClosed2"));
        }
        // A department without batch job content gets a new active (status 2) content whose ID is
        // stored back on the department.
        if (dep.getBatchJobContentID() == 0) {
            bjc = new BatchJobContent();
            bjc.setBatchJob(getSession().getCurrentBatchJob());
            bjc.setDepartment(dep);
            bjc.setBulk(false);
            bjc.setPlannedDeliveryDate(date);
            bjc.setStatus(2);
            dep.setBatchJobContentID(pdBatchJobContent.create(bjc));
        } else {
            bjc = new BatchJobContent(dep.getBatchJobContentID());
            pdBatchJobContent.loadInfo(bjc);
            if(updatePlannedDeliveryDate)
                bjc.setPlannedDeliveryDate(date);
            //if its status is 3 or 4 set the status to active
            //and set reactivate to true(verify if a color is still available
            //for this batch job content)
            if (bjc.getStatus() == 3 || bjc.getStatus() == 4) {
                reactivate = true;
            }
            // Stores only when the status actually changes; a planned delivery date update on
            // already active content is therefore not stored here.
            if(bjc.getStatus() != 2) {
                bjc.setStatus(2);
                pdBatchJobContent.store(bjc);
            }
        }
        if(uniqueItem != null) {
            try { // set the planned delivery date to the unique item
                uniqueItem.setPlannedDeliveryDate(bjc.getPlannedDeliveryDate());

                // scan type 22: update of the last out route and the route control of the delivery scan
                if (scanType == 22 && uniqueItem instanceof UniqueItemNonPool) {
                    Date plannedDate = bjc.getPlannedDeliveryDate();
                    int driveDay = obvatia.util.ABSUtil.getABSDayOfWeek(plannedDate);
                    if (uniqueItem.getUniqueItemRoute() != null) {
                        uniqueItem.getUniqueItemRoute().setLastOutDate(plannedDate);
                    }
                    if (((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null &&
                            ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer() != null &&
                            ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getCustomer() != null) {
                        long custId = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getCustomer().getID();
                        Route route = pdRoute.getRouteIDForOutscanSortBatch(driveDay, custId, plannedDate);
                        if (route != null && uniqueItem.getUniqueItemRoute() != null)
                            uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
                        RouteControl routeControl = pdRouteControl.getRouteControlForOutscanSortBatch(plannedDate, custId);
                        if (routeControl != null && deliveryScan != null)
                            deliveryScan.setRouteControl(routeControl);

                        // Reached whenever the wearer chain is complete, even when deliveryScan is
                        // null.
                        pdDeliveryScan.store(deliveryScan);
                    }
                }
                // inscan for sorting - next route is set - trigger is "isScanByRoute" setting
                boolean scanByRoute = (plantProcess == null ? isScanByRoute() : false);

                if (scanByRoute && uniqueItem.getUniqueItemRoute() != null) {
                    Route route = pdRoute.getRouteByCustomerAndDeliveryDate(uniqueItem.getCustomer().getID(), uniqueItem.getPlannedDeliveryDate());
                    //check if the planned route is set in the ui route. otherwise it is override by the out scan if it is a standard scan.
                    if(uniqueItem.getUniqueItemRoute().getID() <= 0 || !pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getUniqueItemRoute().getID())){
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(route);
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getPlannedDeliveryDate());
                        pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                    }

                }

                pdUniqueItem.storeInfo(uniqueItem);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        CustomerProcessList cpl = pdCustomerProcessList.getCustomerProcessList(dep.getID());
        // First scan for this department: create the process list, pick a free color against new
        // entries, and link it to the department's batch job content.
        if (cpl == null) {
            cpl = new CustomerProcessList();
            cpl.setWorkstation(getSession().getWorkstation());
            synchronizeSortingColorsForBatchJob();
            cpl.setSortingcolor(getFirstFreeSortingColor(cpl, true));
            cpl.setID(pdCustomerProcessList.create(cpl));

            CustomerProcessListDetail cpld = new CustomerProcessListDetail();
            cpld.setCustomerProcessList(cpl);
            cpld.setBatchJobContent(new BatchJobContent(dep.getBatchJobContentID()));
            pdCustomerProcessListDetail.create(cpld);
        } else {
            // An existing list gets a detail row for this batch job content only once.
            CustomerProcessListDetail cpld = pdCustomerProcessListDetail.getCustomerProcessListDetail(cpl.getID(), bjc.getID());
            if (cpld == null)
            {
                cpld = new CustomerProcessListDetail();
                cpld.setCustomerProcessList(cpl);
                cpld.setBatchJobContent(new BatchJobContent(dep.getBatchJobContentID()));
                pdCustomerProcessListDetail.create(cpld);
            }
            // if re-reactivated we re-assign a free sorting color
            // also if there is no sorting color assigned for the cpl assign one
            if (reactivate || cpl.getSortingcolor() == null) {
                synchronizeSortingColorsForBatchJob();
                cpl.setSortingcolor(getFirstFreeSortingColor(cpl, false));
                pdCustomerProcessList.store(cpl);
            }
        }
        // lastSortingColor is taken from sortingColors so callers get the same instance used in
        // the color lists.
        int index = sortingColors.indexOf(cpl.getSortingcolor());
        if  (index >= 0) {
            lastSortingColor = (SortingColor) sortingColors.get(index);
        } else
            lastSortingColor = null;

        // change status if new
        if (getSession().getCurrentBatchJob().getStatus() == 1) {
            try {
                getSession().getCurrentBatchJob().setStatus(2);
                pdBatchJob.store(getSession().getCurrentBatchJob());
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
        }
    }

    public void createOptimaHistory(Product product, double quantity, boolean increase) throws ServerArchipelException {
        createOptimaHistory(product, quantity, increase, null);
    }
}
