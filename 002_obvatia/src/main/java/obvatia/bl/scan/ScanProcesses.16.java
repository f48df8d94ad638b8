package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper
{

    /**
     * Each element of idCodes is a list holding the ID code at index 0 and a six-digit time string
     * at index 1. The return value reflects the last item that either completed or raised a
     * ScanException. Items skipped with continue leave it unchanged.
     */
    public boolean scanUniqueItemsByIDCodeRouteAssistant(RALogFile log, ArrayList idCodes, long stopID, String MobileDeviceCode) throws ServerArchipelException
    {
        boolean result = false;
        UniqueItem uniqueItem = null;
        Iterator it = idCodes.iterator();
        String wsCode = "";
        try
        {
            // If the lookup fails, wsCode stays empty and the scans carry an empty scan station.
            wsCode = pdMobileDevice.getWorkstationCodeForMobileDevice(stopID, MobileDeviceCode);
        }
        catch (ServerArchipelException e1)
        {
        }
        int inscanAllowHourInterval = getInscanAllowHourInterval();
        int onSiteSoilScan = 0;
        // A missing setting counts as 0, which turns off the extra in-scan processing below.
        try {
            onSiteSoilScan = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ONSITESOILSCAN");
        } catch (Exception ex)
        {
            ExceptionHandlerServer.addToLogOnly("System setting ONSITESOILSCAN not found !");
            onSiteSoilScan = 0;
        }
        Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        writeInLog(log, "ID Code    Message      ", 1);
        while (it.hasNext())
        {
            ArrayList ll = (ArrayList)(it.next());
            String IDCode = (String)ll.get(0);
            // An empty time means midnight.
            String time = ((String)ll.get(1)).equals("") ? "000000" : (String)ll.get(1);
            // The date comes from the current timestamp and the time comes from the device. The
            // first eight characters are reordered as positions 6-7, 4-5, 0-3, and the time is
            // appended. A yyyyMMdd prefix therefore becomes ddMMyyyy followed by the time.
            String scanDateStr1 = ABSUtil.getTimestampToString(currentDate).substring(0, 8),
                   scanDateStr = scanDateStr1.substring(6) + scanDateStr1.substring(4, 6) + scanDateStr1.substring(0, 4) + time;
            Timestamp scanDate = null;
            try
            {
                scanDate = ABSUtil.getTimestampFromString(scanDateStr);
            } catch (Exception e)
            {
                ExceptionHandlerServer.addToLogOnly("date !");
            }
            m_inscanDate = new Date(scanDate.getTime());
            try
            {
                // Unknown ID codes are logged and skipped without affecting result.
                uniqueItem = pdUniqueItem.getUniqueItemByIDCodeRouteAssistant(IDCode, stopID);
            } catch (ServerArchipelException e)
            {
                writeInLog(log, IDCode + "     " + "ID Code not found", 2);
                continue;
            }
            try
            {
                pdStatus.loadInfo(uniqueItem.getStatus());
                // Only items in status 20 or 30, or pool items of kind 3, can be scanned in here.
                if ((uniqueItem.getStatus().equals(getStatus("20")) || uniqueItem.getStatus().equals(getStatus("30")) ||
                     uniqueItem.getPoolItem() == 3) == false)
                {
                    writeInLog(log, IDCode + "    " + res.getString("msgItem_is_not_in"), 2);
                    continue;
                }
                pdStay.loadInfo(uniqueItem.getStay());
                // The item is skipped whenever it is in stay 30 with a last in-scan date and a
                // non-zero interval. The warning is written only when that last in-scan is less
                // than the interval in hours before this scan.
                if (uniqueItem.getStay().getStayNr() == 30 && uniqueItem.getLastInScanDate() != null && inscanAllowHourInterval != 0)
                {
                    if (ABSUtil.getNoHoursInBetween(uniqueItem.getLastInScanDate(), scanDate) < inscanAllowHourInterval)
                        writeInLog(log, IDCode + "    " + res.getString("msgID_Code_was_scanned") + inscanAllowHourInterval + res.getString("msghours_before_"), 2);
                    continue;
                }
                if (uniqueItem instanceof UniqueItemPool == false || uniqueItem.getPoolItem() == 3)
                {
                    if (uniqueItem instanceof UniqueItemNonPool)
                        pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
                } else
                {
                    // A pool item with no distribution point that is already in stay 30 has been
                    // scanned in before.
                    if (((UniqueItemPool)uniqueItem).getDistributionPoint() == null &&
                        uniqueItem.getStay().getStayNr() == 30)
                    {
                        writeInLog(log, IDCode + "    " + res.getString("msgAlreadyScanIn"), 2);
                        continue;
                    }
                    if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
                        pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
                }
                WearerInventory wi = null;
                if (uniqueItem instanceof UniqueItemNonPool)
                    wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(),
                            uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? 0 : uniqueItem.getFinishingMethod().getID());
                if (uniqueItem.getCustomer() != null)
                {
                    uniqueItem.getCustomer().setDefaultBU(new BusinessUnit(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", uniqueItem.getCustomer().getID())));
                    uniqueItem.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
                    uniqueItem.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
                }
                pdProduct.loadInfo(uniqueItem.getProduct());
                ProductListPerCustomer plpc = null;
                if (uniqueItem.getCustomer() != null)
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
                // In case no image for Article and Variant
                if(plantProcess == null && uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel())
                {
                    pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
                    uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
                }
                determineAndFillRoute(uniqueItem, false, uniqueItem.getLastInScanDate(), plpc);
                long transactionTypeID = 75L;
                Scan scan = null;
                // Under plant processing the scan is made without a user session.
                if(plantProcess == null)
                    scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
                else
                    scan = uniqueItem.makeScan(null, transactionTypeID);
                scan.setScanTimestamp(scanDate);
                scan.setScanStation(wsCode);
                // The session workstation is set only once, from the first non-empty workstation
                // code, and never replaced afterwards.
                if (wsCode != null && !wsCode.equals("") && getSession().getWorkstation() == null)
                    getSession().setWorkstation((Workstation)pdWorkstation.getWorkstation(wsCode));
                // The batch number ties the scan to the stop; for example, stop 512 gives
                // "ONSITE512".
                scan.setBatchnumber("ONSITE" + stopID);
                pdScan.create(scan);
                // With ONSITESOILSCAN set, the item is also fully in-scanned. If that fails, the
                // scan created above remains, the error is logged, and result is left as it was.
                if (onSiteSoilScan != 0)
                {
                    try
                    {
                        processInScan(uniqueItem, null, true, null, new Timestamp(scanDate.getTime()), true, null, null, 0.0);
                        pdScan.updateScanForOnSiteScan(uniqueItem.getPrimaryID(), getSession().getCurrentBusinessUnit().getID(), scanDate, 1L, stopID, wsCode);
                        result = true;
                    } catch (Exception e)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Process Import Inscan");
                        writeInLog(log, IDCode + "    " + e.getMessage(), 2);
                        continue;
                    }
                }
                else
                    result = true;
                writeInLog(log, IDCode + "    " + "OK", 1);
            } catch (ScanException ex)
            {
                writeInLog(log, "Error while processing ID Code " + IDCode + ". Please check ServerErrorLog file", 3);
                result = false;
            }
        }
        return result;
    }

    /**
     * Writing is skipped when log is null. Callers here use priority 1 for OK lines, 2 for
     * per-item messages and 3 for errors.
     */
    public void writeInLog(RALogFile log, String msg, int priority)
    {
        if (log != null)
            log.write(msg, priority);
    }

    /**
     * Returns false when the plant has no email setting for document type 13, or when any step
     * throws. The exception is handled here and not rethrown.
     */
    private boolean onsiteSoilScanListPDF(Plant plant, long stopID) throws Exception
    {
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("documentType", 1, Integer.valueOf(13), 9);
            sc.addCondition("PLANT_ID", 1, Long.valueOf(plant.getID()), 9);
            ArrayList emailSettings = helperService.genericGetAll(sc, EmailSetting.class);
            if(emailSettings == null || emailSettings.size() == 0)
                return false;
            String pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
            SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
            sendReports.initialize(pdfExportPath, 2);
            Stop stop = new Stop(stopID);
            pdStop.load(stop);
            sendReports.exportOnsiteSoilScanList(plant, stopID, stop.getCustomer().getNumber());
            return true;
        } catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
    }

    /*
    * Outscan for bulk put-up by route.
    * The stay changes to outscan if a planned out route control exists, otherwise to on-shelf.
    */
    public void processOutscanBulkPutUpByRoute(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp) throws ServerArchipelException
    {
        char countWashesAt = getCountWashesAt();
        long stayOutscanID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
        long stayOnShelfID = AppServer.getInstance().getStayID(1, 40, getSession().getLocale());
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        ActiveStockDelivery stockDelivery = null;
        if (uniqueItem.getActiveStockDeliveryID() > 0)
        {
            stockDelivery = new ActiveStockDelivery(uniqueItem.getActiveStockDeliveryID());
            pdActiveStockDelivery.load(stockDelivery);
            // A delivery with a product counts as delivered; one without a product counts as
            // substituted. The cancel method reverses the same counter.
            if(stockDelivery.getProduct() != null)
                stockDelivery.setQuantityDelivered(stockDelivery.getQuantityDelivered() + 1);
            else
                stockDelivery.setQuantitySubstituted(stockDelivery.getQuantitySubstituted() + 1);
            pdActiveStockDelivery.store(stockDelivery);
            // Copies the user ID and timestamp of the stored row back onto the in-memory delivery.
            POUpdateInfo po = pdActiveStockDelivery.lockAndGetUpdateInfo(stockDelivery);
            stockDelivery.setSystemUserID(po.getSystemUserID());
            stockDelivery.setTimestamp(po.getTimestamp());
            ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
            asdd.setActiveStockDelivery(stockDelivery);
            asdd.setUniqueID(uniqueItem.getPrimaryID());
            asdd.setDetailInfo(1);
            pdActiveStockDeliveryDetail.create(asdd);
        }

        uniqueItem.setActiveStockLocation(null);
        uniqueItem.setLastOutScanDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);
        // The previous stay must be captured before the stay is overwritten below.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);
        if(uniqueItem.getUniqueItemRoute().getPlannedOutRouteControl() != null)
            uniqueItem.setStay(new Stay(stayOutscanID));
        else
            uniqueItem.setStay(new Stay(stayOnShelfID));
        // With 'O', washes are counted at outscan, so each outscan adds one wash.
        if(countWashesAt == 'O')
            uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
        //Reset delivery from the stock. This item not in the stock anymore
        uniqueItem.setDeliveryFromStock(false);
        // The distribution point is remembered as the last link before it is cleared.
        uniqueItem.setPlannedDeliveryDate(null);
        if(uniqueItem.getDistributionPoint() != null)
            uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        uniqueItem.setDistributionPoint(null);
        pdUniqueItem.storeInfo(uniqueItem);
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 9L);
        // Puts the scan two seconds after the current time.
        if (incTimestamp)
            scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000));
        scan.setWearerEmploymentLink(null);
        scan.setDaysLate(0);
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        if(stockDelivery != null)
            scan.setRoute(stockDelivery.getRouteControl().getRoute());
        pdScan.create(scan);
        if (stockDelivery != null)
        {
            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(stockDelivery.getRouteControl().getRoute());
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(stockDelivery.getRouteControl().getDrivingDate());
        }
        // A route without a planned date and without a planned route is not kept. An unsaved one
        // is dropped from the item, and a saved one is deleted. Otherwise a new route row is
        // created with the item's ID as its key.
        if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null)
        {
            if (uniqueItem.getUniqueItemRoute().getID() == 0)
                uniqueItem.setUniqueItemRoute(null);
            else
                pdUniqueItemRoute.remove(uniqueItem.getID());
        } else
            if (uniqueItem.getUniqueItemRoute().getID() == 0)
            {
                uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
            } else
                pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
        if (stockDelivery != null)
        {
            // Packing status is raised to at least 3 and never lowered.
            if (stockDelivery.getRouteControl().getPackingstatus() < 3)
                stockDelivery.getRouteControl().setPackingstatus(3);
            // When the route becomes complete, one connected user is released and the route is
            // flagged as completed. The route control is stored in both cases so the packing
            // status change is kept.
            boolean routeCompleted = pdActiveStockDelivery.isRouteCompleted(stockDelivery.getRouteControl().getID());
            if(routeCompleted)
            {
                stockDelivery.getRouteControl().setNoOfConnectedUsers(stockDelivery.getRouteControl().getNoOfConnectedUsers()-1);
                stockDelivery.getRouteControl().setBulkPutUpRouteCompleted(true);
            }
            pdRouteControl.store(stockDelivery.getRouteControl());
        }
    }

    public void cancelOutscanBulkPutUpByRoute(long activeStockDeliveryID, String primaryID, long uniqueItemID) throws ServerArchipelException, ScanException
    {
        long stayOnShelfID = AppServer.getInstance().getStayID(1, 40, getSession().getLocale());
        ActiveStockDelivery stockDelivery = null;
        if (activeStockDeliveryID > 0)
        {
            stockDelivery = new ActiveStockDelivery(activeStockDeliveryID);
            pdActiveStockDelivery.load(stockDelivery);
            if(stockDelivery.getProduct() != null)
                stockDelivery.setQuantityDelivered(stockDelivery.getQuantityDelivered() - 1);
            else
                stockDelivery.setQuantitySubstituted(stockDelivery.getQuantitySubstituted() - 1);
            pdActiveStockDelivery.store(stockDelivery);
            pdActiveStockDeliveryDetail.removeActiveStockDetail(primaryID, activeStockDeliveryID);
            pdRouteControl.loadInfo(stockDelivery.getRouteControl());
            if(stockDelivery.getRouteControl().isBulkPutUpRouteCompleted())
            {
                // Invoice generation status 2 blocks the cancel for a completed route. The message
                // names the route and its driving date.
                if(stockDelivery.getRouteControl().getInvoicesGenStatus() == 2)
                {
                    pdRoute.load(stockDelivery.getRouteControl().getRoute());
                    throw new ScanException(res.getString("errorInvoiceGeneration") + stockDelivery.getRouteControl().getRoute().getRouteNumber() + " " + stockDelivery.getRouteControl().getRoute().getDescription() + " - " + stockDelivery.getRouteControl().getDrivingDate().toString() + ". "
                                            + res.getString("errorTryAgainLater"));
                }
                // The completed flag is cleared only when the route is no longer complete after
                // this cancellation.
                boolean routeCompleted = pdActiveStockDelivery.isRouteCompleted(stockDelivery.getRouteControl().getID());
                if (routeCompleted == false)
                {
                    stockDelivery.getRouteControl().setBulkPutUpRouteCompleted(false);
                    pdRouteControl.store(stockDelivery.getRouteControl());
                }
            }
        }
        // The route row is removed by item ID. The item then goes back to the on-shelf stay.
        pdUniqueItemRoute.remove(uniqueItemID);
        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(getSession().getCurrentBusinessUnit().getID(), primaryID, false, false, false, false);
        Scan scan = ui.makeScan(getSession().toUserSession(), 0L);
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000));
        pdScan.create(scan);
        ui.setStay(new Stay(stayOnShelfID));
        pdUniqueItem.storeInfo(ui);
    }

    public void processOutscanFullLoad(UniqueItemPool uniqueItem) throws ServerArchipelException
    {
        // Looks up the existing delivery for the item's product, size and planned out route
        // control. If none exists, a new one is created. The stop number is always set to -1.
        ActiveStockDelivery activeStock = pdActiveStockDelivery.getDeliveryByProductForPackers(uniqueItem.getProduct().getID(),
                                                                                               uniqueItem.getSizeDefinition().getID(),
                                                                                               uniqueItem.getUniqueItemRoute().getPlannedOutRouteControl().getID());
        if (activeStock == null)
        {
            activeStock = new ActiveStockDelivery(-1);
            activeStock.setRouteControl(uniqueItem.getUniqueItemRoute().getPlannedOutRouteControl());
            activeStock.setProduct(uniqueItem.getProduct());
            activeStock.setSizeDefinition(uniqueItem.getSizeDefinition());
            activeStock.setFinishingMethod(null);
            activeStock.setBusinessUnit(getSession().getCurrentBusinessUnit());
            activeStock.setDeliverFrom(4);
            activeStock.setQuantityDelivered(uniqueItem.getWashesTotal());
            activeStock.setStopNumber(-1);
            pdActiveStockDelivery.create(activeStock);
        } else
        {
            activeStock.setQuantityDelivered(activeStock.getQuantityDelivered() + uniqueItem.getWashesTotal());
            activeStock.setStopNumber(-1);
            pdActiveStockDelivery.store(activeStock);
        }
    }

    /**
     * Passing -1 as currentBatchID creates a new CGP batch. The batch ID is returned so the caller
     * can reuse it for the next scans. A ServerArchipelException is handled here and not rethrown,
     * and the batch ID is still returned.
     */
    public long processCGPScan(long uiID, int scanType, ArrayList scanFlags, boolean accept, long currentBatchID, Date inscanDate, int cartNumber, int batchNumber) throws ServerArchipelException, ScanException
    {
        try
        {
            UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
            // A missing item on a reconnected session means the item was lost with the old
            // connection, so the user is asked to scan again.
            if (currentUniqueItem == null && getSession().isReconnected())
                throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
            ArrayList allFlags = pdUniqueItemFlag.loadAll(uiID, true);
            currentUniqueItem.setAllUniqueItemFlags(allFlags);
            // Only type 41 does any work. Types 42 and 43 are accepted without action, and any
            // other type throws IllegalArgumentException.
            switch(scanType)
            {
                case 41:
                            if(currentBatchID == -1)
                                currentBatchID = createCGPBatch(cartNumber, batchNumber);
                            setScanMode(3, String.valueOf(currentBatchID), null);
                            setInscanDate(inscanDate);
                            processInScan(currentUniqueItem, scanFlags, accept, null, null, 0.0);
                            processCGPSoilReceivingScan(currentUniqueItem, accept, currentBatchID);
                            removeUI(currentUniqueItem);
                            break;
                case 42:
                case 43:
                            break;
                default: throw new IllegalArgumentException("Scan Type " + scanType + " not known !!!");
            }
        }catch(ServerArchipelException ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        return currentBatchID;
    }

    /**
     * Only accepted scans add batch contents. An entry that already exists is ignored via the
     * unique constraint.
     */
    private void processCGPSoilReceivingScan(UniqueItem uniqueItem, boolean accept, long cgpBatchID) throws ServerArchipelException
    {
        CGPBatch cgpBatch = new CGPBatch(cgpBatchID);
        if(accept)
        {
            CGPBatchContents cgpBatchContents = new CGPBatchContents();
            cgpBatchContents.setCgpBatch(cgpBatch);
            // An item without a customer gets a null customer link.
            cgpBatchContents.setCustomerLink(uniqueItem.getCustomer() == null ? null : new CustomerLink(uniqueItem.getCustomer().getID()));
            cgpBatchContents.setRoute(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
            cgpBatchContents.setDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            try
            {
                pdCGPBatchContents.create(cgpBatchContents);
            }catch(UniqueConstrainedException e)
            {
                // nothing ...entry already exist
            }
        }
    }

}
