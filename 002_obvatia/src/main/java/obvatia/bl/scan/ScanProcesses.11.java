package obvatia.bl.scan;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ScanProcesses extends ScanProceduresHelper{

    /**
     * Adds the max-repairs flag to the item's own flag list and returns that list. It returns the
     * passed list unchanged when no flag is added.
     */
    private ArrayList setAutomaticFlagWhenMaxRepairsReached(UniqueItem currentUniqueItem, ArrayList scanFlagsToBeUpdated,Flag flagMaxRepairs) throws ServerArchipelException {

        int maxRepairs = getMaxRepairs(currentUniqueItem);

        // A maximum of 0 means no limit. The check is "at or above" the maximum. For example, with
        // a maximum of 5, items with 5 or 6 repairs both qualify.
        boolean setAutomaticFlag = maxRepairs <= currentUniqueItem.getRepairsTotal() && maxRepairs != 0 && flagMaxRepairs != null;

        if (setAutomaticFlag) {
            UniqueItemFlag uif = new UniqueItemFlag(flagMaxRepairs, new Date(System.currentTimeMillis()), "");
            uif.setDbFlag('I');

            if (currentUniqueItem.getAllUniqueItemFlags() == null) {
                currentUniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
            }

            // The flag is skipped if an equal one is already present, so repeated scans do not add
            // it twice.
            if (!currentUniqueItem.getAllUniqueItemFlags().contains(uif)) {

                currentUniqueItem.getAllUniqueItemFlags().add(uif);
                // From here the caller holds the item's own list, not a copy, so later edits to it
                // change the item.
                scanFlagsToBeUpdated = currentUniqueItem.getAllUniqueItemFlags();
            }
        }
        return scanFlagsToBeUpdated;
    }
    /**
     * Each line must hold exactly four comma-separated fields: line number, ID code, date and
     * time. A malformed line ends the whole import, but lines already imported stay imported.
     * Errors on single items are only reported, and the loop goes on.
     */
    public void processOfflineScan(CallbackObject pl,ArrayList allLines) throws ServerArchipelException {

        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        String display = null;

        try {

                proxyPL.startProcess();
                for (Iterator it = allLines.iterator(); it.hasNext();) {

                    String line =  (String)it.next();

                    StringTokenizer st = new StringTokenizer(line,",");

                    // StringTokenizer drops empty fields, so "a,,b,c,d" also counts as four
                    // tokens.
                    if (st.countTokens() != 4) {
                        proxyPL.setErrorMessage("Wrong line " + line);
                        return;
                    }

                    st.nextToken(); // Skip line nr.
                    String IDCode = st.nextToken();

                    // Date and time are joined and parsed as one value: 8 digits plus 6 digits
                    // give the 14-character pattern. SimpleDateFormat is lenient by default, so
                    // out-of-range fields roll over instead of failing.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
                    java.util.Date dDate = null;
                    Timestamp timestamp = null;
                    try
                    {
                         dDate = sdfDate.parse(st.nextToken() + st.nextToken());
                         timestamp = new Timestamp(dDate.getTime());
                    }
                    catch (ParseException pe)
                    {
                        proxyPL.setErrorMessage("Cannot parse date/time " + line);
                        return;
                    }

                    int outscanAllowHourInterval = getOutscanAllowHourInterval();
                    Date currentDate = new Date(System.currentTimeMillis());


                    try {

                        display = DateFormat.getDateTimeInstance().format(timestamp) + " " + IDCode;
                        UniqueItem ui = getUniqueItemForOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode);
                        // The interval is measured from the last outscan to now, not to the file's
                        // timestamp. It applies only to items in stay number 20.
                        if (ui.getLastOutScanDate() != null &&
                            ui.getStay().getStayNr() == 20 &&
                            ABSUtil.getNoHoursInBetween(ui.getLastOutScanDate(), new Timestamp(currentDate.getTime())) < outscanAllowHourInterval)throw new ScanHourIntervalException("Not imported, already exist scans within defined time interval.");
                        processOutScan(ui, null, true, false, getSession().getCurrentBusinessUnit(), timestamp, -1L, false, 0L, -1);
                        removeUI(ui);
                        proxyPL.setMessage(display + " " + "> Import Ok.  Customer" + " " + ui.getCustomer().getNumber() + " " + ui.getCustomer().getName() + "\n");

                    }
                    catch (NoDataFoundException ndfe) {
                        proxyPL.setErrorMessage(display + " " + "ID Code not found.");
                    }
                    catch (UniqueConstrainedException uce) {
                        proxyPL.setWarningMessage(display + " " + "Outscan already exists.");
                    }
                    catch (ScanHourIntervalException e)
                    {
                        proxyPL.setWarningMessage(display + " " + e.getMessage());
                    }
                    catch (ScanException se)
                    {
                        proxyPL.setErrorMessage(display + " " + se.getMessage());
                    }
                    catch (ServerArchipelException sae)
                    {
                        proxyPL.setErrorMessage(display + " " + sae.getMessage());
                    }
                    catch (Exception ex)
                    {
                        proxyPL.setErrorMessage(ex.getMessage());
                    }

                }

        }
        catch (ProcessCancelledException pce) {
             proxyPL.setErrorMessage(pce.getMessage());
        }
        catch (ServerArchipelException sae)
        {
             proxyPL.setErrorMessage(sae.getMessage());
        }
        finally {
            // Runs on every exit, including the early returns for bad lines.
            proxyPL.endProcess(getSession());
        }
    }

    /**
     * Sets the bundle field that the other overload reads. That overload must not be called before
     * a bundle is set.
     */
    public ArrayList processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle,long customerID,PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException,ScanException {
        this.uniqueBundle = uniqueBundle;
        return processOutScanBundleOnDeliveryNote(customerID, pnl,statusChanged);
    }
    public ArrayList processOutScanBundleOnDeliveryNote(long customerID,PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException,ScanException {

        long id = 0;
        ArrayList array_Returned = new ArrayList();
        boolean parentStatusChanged;
        PackingNote pn = null;
        long parentPackingNoteID;
        long parentPackingNoteLineID;

        // Bundles of unique items outscan every linked item. Other bundles only update the packing
        // note line counters.
        if(uniqueBundle.getContentsType().equals("U"))
        {
            // Reuses the note already held by the scan procedures so all updates hit one instance.
            // Otherwise it loads the note and registers it.
            pn = scanService.getScanProcedures().getCurrentPackingNote(pnl.getPackingNote().getID());
            if(pn == null)
            {
                pn = new PackingNote(pnl.getPackingNote().getID());
                pdPackingNote.load(pn);
                addPN(pn);
            }
            pnl.setPackingNote(pn);
            updatePackingNoteStatus(pnl, statusChanged,pn);


            // Parent note and line IDs are captured before the line is switched to the linked
            // customer line. They are -1 when the origin is not 16.
            parentStatusChanged = (pn.getOrigin() == 16 && statusChanged) ?  true : false;
            parentPackingNoteID = (pn.getOrigin() == 16) ? pn.getID() : -1;
            parentPackingNoteLineID = (pn.getOrigin() == 16) ? pnl.getID() : -1;

            if(pn.getOrigin() ==16 )
            {
                // The pool line is replaced by the customer line for the same product, size and
                // finishing method. The bundle quantity is then added to that line's delivered
                // amount.
                long packingNoteLineID = pdPackingNoteLine.getLinkedCustomerPackingNoteLineForPoolItem(pnl.getPackingNote().getID(),pnl.getProduct().getID(),pnl.getSizeDefinition().getID(),pnl.getFinishingMethod().getID());
                pnl.setID(packingNoteLineID);
                pdPackingNoteLine.loadInfo(pnl);
                pnl.setDeliveredAmount(pnl.getDeliveredAmount() + uniqueBundle.getQuantity());
                // The parent status is kept, the line's note is looked up again, and statusChanged
                // is recomputed against it. The parent status is then copied onto that note.
                Status pnStatus = pn.getStatus();
                pn = scanService.getScanProcedures().getCurrentPackingNote(pnl.getPackingNote().getID());
                if(pn == null)
                {
                    pn = new PackingNote(pnl.getPackingNote().getID());
                    pdPackingNote.load(pn);
                    addPN(pn);
                }
                statusChanged = (pnStatus.getID() != pn.getStatus().getID()) ? true : false;
                pn.setStatus(pnStatus);
                pnl.setPackingNote(pn);


            }

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("uniqueBundle",1,Long.valueOf(uniqueBundle.getID()),9);
            ArrayList content = pdUniqueBundleItemLink.getCollection(sc);
            Iterator it = content.iterator();
            // Counted once per bundle, before any item is processed.
            pnl.setScannedBundles(pnl.getScannedBundles() + 1);
            int i = 0;
            while (it.hasNext())
            {
                i++;
                UniqueBundleItemLink ubil = (UniqueBundleItemLink)it.next();
                // Every linked item is cast to UniqueItemPool. Any other type throws
                // ClassCastException.
                UniqueItem uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), ubil.getUniqueItem().getPrimaryID(),false);
                UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
                pdUniqueItemFixedInfo.loadInfo(uif);
                uniqueItem.setUniqueItemFixedInfo(uif);

                if(((UniqueItemPool)uniqueItem).getDistributionPoint()!=null)
                {
                    pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
                }
                else if(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()!=null)
                {
                    DistributionPoint dip= new DistributionPoint(((UniqueItemPool)uniqueItem).getLastDistributionPointLink().getID());
                    pdDistributionPoint.loadRelatedInfo(dip);
                    ((UniqueItemPool)uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                    ((UniqueItemPool)uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
                }
                // With a related customer, the distribution point is replaced by a bare object
                // holding only its ID. This drops the info loaded just above.
                if(((UniqueItemPool)uniqueItem).getRelatedCustomer()!=null && ((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
                {
                    ((UniqueItemPool)uniqueItem).setDistributionPoint(new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID()));
                }

                pdProduct.loadInfo(uniqueItem.getProduct());
                addUI(uniqueItem);
                // Reset so an empty result leaves -1. With several entries, the last key iterated
                // wins, and HashMap order is unspecified.
                id=-1;
                // Only the last item passes true. For 3 items the values are false, false, true.
                HashMap<Long, ArrayList<PrintQueue>> hm = processOutScanOnDeliveryNote(uniqueItem.getID(), null, true, customerID, pnl, statusChanged, 96L, (i==content.size()) ? true : false, null,null,null,null,pn,true);
                Iterator iter = hm.entrySet().iterator();
                while(iter.hasNext())
                {
                    Map.Entry<Long,ArrayList> entry = (Map.Entry)iter.next();
                    id=entry.getKey();
                }

                // Inserting at 0, 1 and 2 pushes earlier entries back. After 2 items the list has
                // 6 entries, and indices 0 to 2 hold the latest item.
                array_Returned.add(0,id);
                array_Returned.add(1,pnl.getScannedBundles());
                array_Returned.add(2,pnl.getFinishingMethod().getID());
            }
            // Note totals are updated once per bundle, using the bundle quantity.
            updateDeliveredQtyAndAvailableForOutscanOnPN(pn,pnl,parentStatusChanged,parentPackingNoteID,parentPackingNoteLineID,uniqueBundle.getQuantity(),1);
        }
        else{
            // An existing line is stored with its count raised by one. A new line is created with
            // a count of 1.
            if(pnl.getID()>0)
            {
                pnl.setScannedBundles(pnl.getScannedBundles()+1);
                pdPackingNoteLine.store(pnl);
                id = pnl.getID();
            }
            else
            {
                deliveryService.createPackingNoteLinePerDeliveryScheme(pnl, pnl.getPackingNote());
                pnl.setScannedBundles(1);
                id = pdPackingNoteLine.create(pnl);
            }
            if(statusChanged==true)
            {
                pdPackingNote.store(pnl.getPackingNote());
            }
            array_Returned.add(0,id);
            array_Returned.add(1,pnl.getScannedBundles());
            array_Returned.add(2,pnl.getFinishingMethod().getID());
        }

        // Both branches end with the bundle marked as outscanned and stored.
        uniqueBundle.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "20", getSession().getLocale())));
        uniqueBundle.setStay(new Stay(AppServer.getInstance().getStayID(4,20,getSession().getLocale())));
        uniqueBundle.setOutscanDate(new Date(System.currentTimeMillis()));
        uniqueBundle.setDeliveryNoteNumber(pnl.getPackingNote().getNoteNumber());
        uniqueBundle.setDistributionPoint(pnl.getPackingNote().getDistributionPoint());
        pdUniqueBundle.store(uniqueBundle);

        return array_Returned;
    }

    /**
     * When not accepted, only a scan with code 0 and the flags is recorded. Stock, counters and
     * stay are left untouched.
     */
    public void processOutScanPerRoute(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp) throws ServerArchipelException {

        long webServiceTransactionID = -1;
        Flag flagMaxWashes = getAutomaticFlag(1);
        char countWashesAt = getCountWashesAt();
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        boolean scanByRoute = isScanByRoute();

        if (accept) {

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date currentDate = new Date(System.currentTimeMillis());

            if(normalOutscanPerRoute)
                activeStockDelivery.setQuantityDelivered(activeStockDelivery.getQuantityDelivered() + 1);
            else
                activeStockDelivery.setQuantitySubstituted(activeStockDelivery.getQuantitySubstituted()+1);

            pdActiveStockDelivery.store(activeStockDelivery);

            // Re-reads user and timestamp after the store so the in-memory object matches the
            // stored row for the next store.
            POUpdateInfo po = pdActiveStockDelivery.lockAndGetUpdateInfo(activeStockDelivery);
            activeStockDelivery.setSystemUserID(po.getSystemUserID());
            activeStockDelivery.setTimestamp(po.getTimestamp());

            ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
            asdd.setActiveStockDelivery(activeStockDelivery);
            asdd.setUniqueID(uniqueItem.getPrimaryID());
            asdd.setActiveStockLocation(uniqueItem.getActiveStockLocation());

            if(normalOutscanPerRoute)
                asdd.setDetailInfo(1);
            else
            {
                asdd.setDetailInfo(3);
                asdd.setSubstrProduct(uniqueItem.getProduct());
                asdd.setSubstrSizedefinition(uniqueItem.getSizeDefinition());
            }

            pdActiveStockDeliveryDetail.create(asdd);

            uniqueItem.setActiveStockLocation(null);
            uniqueItem.setLastOutScanDate(timestamp);
            uniqueItem.setLastScanDate(timestamp);

            // The previous stay must be saved before the stay changes, because the wash rule below
            // compares against it.
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItem.setStayChangeDate(timestamp);
            long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
            uniqueItem.setStay(new Stay(stayID));

            // 'O' counts a wash at every outscan, except stock deliveries with at most one issue.
            // 'I' counts only when an interval is set and the item was already in the outscan
            // stay.
            if ((countWashesAt == 'O' && (!uniqueItem.isDeliveryFromStock() || (uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))) 
                || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
                
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);

                int maxWashes = getMaxWashes(uniqueItem, null);

                // Equality, not "at or above": with a maximum of 50, the flag is set on the 50th
                // wash only.
                if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && flagMaxWashes != null) {
                    UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                    uif.setFlagType((short) 1);
                    uif.setStartDate(currentDate);
                    uif.setDbFlag('I');

                    if (uniqueItem.getAllUniqueItemFlags() == null) {
                        uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                    }

                    if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
                        uniqueItem.getAllUniqueItemFlags().add(uif);
                    }
                }
            }

            uniqueItem.setDeliveryFromStock(false);
            uniqueItem.setPlannedDeliveryDate(null);
            uniqueItem.setFinishingMethod(activeStockDelivery.getFinishingMethod());
            // The point is copied into the last link before it is cleared. Swapping these lines
            // loses it.
            if(uniqueItem.getDistributionPoint() != null)
            {
                uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
            }
            uniqueItem.setDistributionPoint(null);

            pdUniqueItem.storeInfo(uniqueItem);
            // The transaction is created before the scan exists. Its scan ID is filled in once the
            // scan is created.
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 9L);
            if (incTimestamp) {
                // Puts the scan timestamp 2000 ms after the current time.
                scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000L));
            }
            
            scan.setWearerEmploymentLink(null);
            scan.setDaysLate(0);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            // Set route for scan
            scan.setRoute(activeStockDelivery.getRouteControl().getRoute());

            // Set flags for scan
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);

            pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(activeStockDelivery.getRouteControl().getRoute());
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(activeStockDelivery.getRouteControl().getDrivingDate());
            if(scanByRoute)
            {
                // The route row is updated when it exists. Otherwise it is created using the
                // item's ID as its ID.
                if (uniqueItem.getUniqueItemRoute().getID() > 0 && pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getUniqueItemRoute().getID())) {
                   pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                } else {
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }
            // Fills flagOptionsPerDialog, which the next call reads.
            getFlagsForMultipleDialogs();

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

            // Packing status is only raised to 3, never lowered.
            if (activeStockDelivery.getRouteControl().getPackingstatus() < 3) {
                    activeStockDelivery.getRouteControl().setPackingstatus(3);
                    pdRouteControl.store(activeStockDelivery.getRouteControl());
            }
        }
        else
        {
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);

            scan.setDistributionPointLink(null);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        }
    }
}
