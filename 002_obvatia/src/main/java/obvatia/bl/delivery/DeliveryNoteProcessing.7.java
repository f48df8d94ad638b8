package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ExportLCTTransactions;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {

    /**
     * Bound once, when the prototype bean is created, so the instance must be used in the session
     * that created it; business unit and plant lookups below all go through this session.
     */
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    /**
     * Passed on to createPackingNote for every packing note this instance creates.
     */
    private boolean fromBatchDeliveryNote;

    private IPDPackingNote pdPackingNote;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDCustomer pdCustomer;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDTransportArticle pdTransportArticle;

    private IPDUniqueItem pdUniqueItem;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCleanCountDelivery pdCleanCountDelivery;
    private IPDCustomerActivities pdCustomerActivities;

    private ABSResourceBundle res;
    /**
     * When true, needToCreatePackingNote may still ask for a new packing note even though one
     * already exists for the distribution and delivery point.
     */
    private boolean addToExistingNote;

    /**
     * Reset at the start of every run and then kept across scans, so once set it applies to the
     * circulation updates of all later scans in the same run.
     */
    private boolean bDelayInCirc;

    protected int debugLevel;

    /**
     * Together with hasBatchJob this decides whether a new packing note with nothing on it is
     * given the cancel status before it is created.
     */
    private boolean hasOutScanNoDelivery;
    private boolean hasBatchJob;

    private IPDRaggedItem pdRaggedItem;

    /**
     * Turns the given delivery scans into packing notes and packing note lines, stores them and,
     * when requested, processes the resulting delivery notes.
     *
     * @return the packing notes built from the scans, or null when no packing note could be made
     */
    public ArrayList<PackingNote> processDeliveryScansToPN(ArrayList scans, ProxyCallbackProgressListener proxyPL, long employeeID,
                                                           Date deliveryDate, PlantDepartment plantDepartment, RouteControl rc, long plantDepartmentID,
                                                           BatchJobContent bjc, ArrayList errors, boolean decrementScanTimestamp, boolean showallOutscanSort, long processBU,
                                                           long internalBusinessUnitId, boolean finalizePackingNotes, long internalPlantDepartmentId, boolean doCommit,
                                                           int noOfColli, long cleanroomBatchID, long cleanroomBatchCustomerID, ScanProcedures scanProcedures) throws ServerArchipelException {
        // Set to false when a packing note fails to store, but the method returns packingNotes
        // regardless, so callers learn of failures only through the errors list.
        boolean ret = true;

        // Must be cleared here because this instance can be reused and the flag is otherwise only
        // ever set to true inside the scan loop.
        bDelayInCirc = false;
        Date oldestCutoffDate;
        Date currentDate = new Date(System.currentTimeMillis());

        // Read once per run; it only decides whether a delivery date after today sets
        // bDelayInCirc.
        final boolean isProcessActivated = isProcessActivatedForCurrPlant();

        oldestCutoffDate = null;

        ArrayList<PackingNote> packingNotes = new ArrayList<PackingNote>();

        // Stays 0 when the setting cannot be read, which turns off the cut-off date check and its
        // messages further down.
        int allowDeliveryBeforeCutOff = 0;
        try {
            allowDeliveryBeforeCutOff = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDELIVERYBEFORECUTOFF");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        // need to check the system setting CRBDELIVERYNOTEPERBATCH to obtain the value of crbDeliveryNotePerBatch.
        int crbDeliveryNotePerBatchSS = 0;
        try {
            crbDeliveryNotePerBatchSS = AppServer.getIntSettingValue("CRBDELIVERYNOTEPERBATCH");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            crbDeliveryNotePerBatchSS = 0;
        }
        // Any failure reading the database code leaves the SMG behaviour off; only database code
        // comparison decides it.
        boolean isCustomerSMG = false;
        try {
            isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            isCustomerSMG = false;
        }

        // With EUT, customer-owned items that are not delivered are counted in separate COG
        // counters instead of the plain no-delivery counters.
        boolean isCustomerEUT = false;
        try{
            isCustomerEUT = CustomerCode.EUT.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
        }catch(Exception e){
            isCustomerEUT = false;
        }

        // Status "40" of type "PN" marks a packing note that is created but not processed or
        // returned. If the lookup fails this stays null, and the cancelStatus.equals calls in the
        // storing loop then throw; that failure is caught per packing note.
        Status cancelStatus = null;
        try{
            cancelStatus = deliveryService.getStatusWithinTrans("PN", "40");
        }
        catch(Exception exception)
        {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + exception.getMessage());
        }

        // With a null or empty list nothing is stored and an empty list is returned.
        if (scans != null && !scans.isEmpty()) {
            Iterator it = scans.iterator();
            boolean firstTime = true;
            PackingNoteLine pnl = null;
            // Every packing note created in this run starts with status "20" of type "PN".
            Status status = new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale()));
            TransportArticle ta = null;
            // Without route control the route ID passed on is -1.
            Route route = rc != null ? rc.getRoute() : null;

            DeliveryScan ds = null;
            DeliveryScan prevDs = null;

            PackingNote pn = null;

            // -1 means "not seen yet"; IDs from the scans are expected to be positive so they
            // never equal this marker.
            long dipID = -1;
            long delPointID = -1;
            long prevDipID = -1;
            long prevDelPointID = -1;

            long prodID = -1;
            long prevProdID = -1;

            long sizeID = -1;
            long prevSizeID = -1;

            long fmID = -1;
            long prevFmID = -1;

            long prevUniqueItemID = -1;

            long dipNo = -1;
            long custNo = -1;
            long deptNo = -1;

            int counter = 0;
            int counterWash = 0;
            int counterWashCog = 0;
            int counterCog = 0;
            int counterNoDelivery = 0;
            int counterChargeReturnFromCirc = 0;
            int counterNoDeliveryCOG = 0;
            int counterChargeReturnFromCircCOG = 0;
            int counterFreeCleanChange = 0;
            boolean isFreeCleanChange = false;
            boolean hasDeliveryScans = false;

            int packSeq = 0;

            long firstProductID = 0;

            // Filled by createPackingNoteLine and written only when a batch job content is given.
            ArrayList sCounts = new ArrayList();
            ArrayList cCounts = new ArrayList();
            ArrayList deliveryVariationsFromOSB = new ArrayList();

            final boolean hasExportDelNoteInfo = hasExportDelNoteInfo();
            ExportDeliveryNoteToCSV exporter = null;
            ArrayList notesToExport = null;
            // The single slot is overwritten with each packing note ID before an export, so the
            // exporter always gets a one-element list.
            if (hasExportDelNoteInfo) {
                exporter = Main.getBean(ExportDeliveryNoteToCSV.class);
                exporter.initialize(null, proxyPL);
                notesToExport = new ArrayList();
                notesToExport.add(null);
            }

            final boolean hasLCTTransactions = hasExportLCTTransactions();
            ExportLCTTransactions exportLCTTrans = null;
            if (hasLCTTransactions) {
                exportLCTTrans = Main.getBean(ExportLCTTransactions.class);
            }

            // The scans are expected to be sorted by distribution point, delivery point, product,
            // size and finishing method; a new packing note line starts each time one of these
            // changes, so unsorted input splits the same product over several lines.
            while (it.hasNext()) {

                ds = (DeliveryScan) it.next();

                UniqueItem uniqueItem = null;
                // The customer-owned flag of this item is needed only for the EUT no-delivery
                // counters below; ragged items take it from the ragged item record instead of the
                // unique item.
                if (ds.getUniqueItemLink() != null && ds.getUniqueItemLink().getID() > 0){
                    uniqueItem = new UniqueItemNonPool(ds.getUniqueItemLink().getID());
                    if(!pdRaggedItem.isRaggedItem(ds.getUniqueItemLink().getID()))
                        pdUniqueItem.loadInfo(uniqueItem);
                    else
                    {
                        RaggedItem rg = new RaggedItem(ds.getUniqueItemLink().getID());
                        pdRaggedItem.loadRaggedItemMinInfo(rg);
                        uniqueItem.setCustomerOwned(rg.isCustomerOwned());
                    }
                }

                // Set from the very first scan only and passed to every packing note created in
                // this run.
                if (firstProductID == 0) {
                    firstProductID = ds.getProductLink().getID();
                }

                // These two IDs decide where one packing note ends and the next begins.
                delPointID = ds.getDeliveryPointLink().getID();
                dipID = ds.getDistributionPointLink().getID();

                // Check for standard delivery
                StandardDelivery stdDelivery = pdStandardDelivery.getDeliveryStandard(dipID, (byte) 1, false);
                if (stdDelivery != null) {
                    stdDelivery.setDistributionPoint(new DistributionPoint(dipID));
                }
                ta = stdDelivery != null ? stdDelivery.getTransportArticle() : null;
                if (ta == null) {
                    ta = (TransportArticle) pdTransportArticle.getDefaultTransportArticle();
                }
                if (ta == null) {
                    throw new ServerArchipelException(res.getString("msgTransportArticle"));
                }

                // On the first scan the previous IDs take the current values, so only firstTime
                // opens the first packing note.
                if (prevDipID == -1) {
                    prevDipID = dipID;
                }

                if (prevDelPointID == -1) {
                    prevDelPointID = delPointID;
                }

                // Opens a packing note on the first scan and each time the distribution or
                // delivery point changes; the line still being counted belongs to the previous
                // packing note and must be closed first.
                if (firstTime || (prevDipID != dipID) || (prevDelPointID != delPointID)) {
                    dipNo = ds.getDistributionPointLink().getDistributionPointNumber();
                    deptNo = ds.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
                    custNo = ds.getDistributionPointLink().getDepartmentLink().getCustomerLink().getCustomerNumber();

                    // Nothing has been counted before the first scan, so there is no line to close
                    // yet.
                    if (!firstTime) {
                        // Finish the line counted so far before moving to the next distribution or delivery point
                        pnl = createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery,
                                bjc, sCounts, cCounts, deliveryVariationsFromOSB, false, showallOutscanSort, processBU, internalBusinessUnitId, plantDepartmentID,
                                internalPlantDepartmentId, ds.getUniqueItemLink() != null ? ds.getUniqueItemLink().getID() : -1, counterFreeCleanChange,
                                counterChargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, counterNoDeliveryCOG, counterChargeReturnFromCircCOG, false);

                        testAndSetPutUpType(pn, pnl);

                        // Counters start at zero for the new point; the current scan is counted
                        // further down once the product change check starts a fresh line.
                        counter = 0;
                        counterWash = 0;
                        counterWashCog = 0;
                        counterCog = 0;
                        counterNoDelivery = 0;
                        counterChargeReturnFromCirc = 0;
                        counterNoDeliveryCOG = 0;
                        counterChargeReturnFromCircCOG = 0;
                        counterFreeCleanChange = 0;

                        // A line not flagged 'I' already exists on the packing note; if the list
                        // holds it already it is switched to an update and its delivered amount is
                        // adjusted instead of being added twice.
                        if (pnl.getDbFlag() != 'I') {
                            if (!checkPNLFlagForAdding(pn.getAllPackingNoteLines(), pnl.getID(), prodID, fmID, sizeID)) {
                                pnl.setDbFlag('U');
                                updateDeliveredAmmountOnPNL(pnl, pn);
                                ExceptionHandlerServer.addToLog(new Timestamp(System.currentTimeMillis()) + "-PNL already inserted with: prodID=" + prodID + ", sizeID = " + sizeID + ", fmID=" + fmID
                                        + ". Changed flag to -U-");
                            }
                        } else {
                            pn.addPackingNoteLine(pnl);
                        }

                        // The same packing note can be added more than once when it receives
                        // several lines; the storing loop then stores it again.
                        packingNotes.add(pn);
                    }

                    // check for existing pn
                    PackingNote existingPn = pdPackingNote.existsPackingNoteForDistributionPoint(ds.getDistributionPointLink().getID(), ds.getDeliveryPointLink().getID(), deliveryDate,
                            ((cleanroomBatchID > 0) && (crbDeliveryNotePerBatchSS == 0)));
                    if (existingPn != null) // add to existing pn
                    {
                        pn = existingPn;
                    }

                    // A new packing note is created when the rule asks for one or when no packing
                    // note exists yet for this point.
                    if (needToCreatePackingNote(addToExistingNote, existingPn != null, cleanroomBatchID, crbDeliveryNotePerBatchSS)
                            || (pn == null)) {
                        pn = createPackingNote(proxyPL, employeeID, deliveryDate, ds.getDistributionPointLink().getDescription(), ds.getDistributionPointLink()
                                .getLegacyDistributionPointNumber(), dipID, dipNo, deptNo, custNo, ds.getDeliveryPointLink().getID(), plantDepartment, ta, ds.getCustomerLink().getID(),
                                status, new Date(ds.getScanTimeStamp().getTime()), firstProductID, false, fromBatchDeliveryNote, processBU, -1, internalBusinessUnitId, noOfColli,
                                (route != null) ? route.getID() : -1);
                    }

                    // Returns null only when a progress listener is given; without one a null
                    // packing note fails on the next use.
                    if (pn == null && proxyPL != null) {
                        proxyPL.setMessage(res.getString("msgStopMovedOut"));
                        return null;
                    }

                    if (proxyPL != null) {
                        proxyPL.setMessage(res.getString("msgProcess_delivery_scans_for_customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " "
                                + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                                + pn.getDistributionPoint().getDistributionPointNumber() + ".");

                    }

                    if (prevDipID != dipID) {
                        prevDipID = dipID;
                    }

                    if (prevDelPointID != delPointID) {
                        prevDelPointID = delPointID;
                    }
                    // Setting all three previous values to -1 makes the check below treat the
                    // current scan as the first one of a fresh line.
                    prevProdID = -1;
                    prevSizeID = -1;
                    prevFmID = -1;

                    firstTime = false;
                }

                // Read again on every scan so the numbers always match the latest scan.
                dipNo = ds.getDistributionPointLink().getDistributionPointNumber();
                deptNo = ds.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
                custNo = ds.getDistributionPointLink().getDepartmentLink().getCustomerLink().getCustomerNumber();

                // For a line closed on a point change or at the end this is the count of the last
                // scan read.
                packSeq = ds.getTotalNumberOfPieces();

                prodID = ds.getProductLink().getID();
                sizeID = ds.getSizeDefinitionLink().getID();
                fmID = ds.getFinishingMethod().getID();

                // Initialize prevValues with the first iteration objects' values
                if ((prevProdID == -1) && (prevSizeID == -1) && (prevFmID == -1)) {
                    prevProdID = prodID;
                    prevSizeID = sizeID;
                    prevFmID = fmID;

                    try {
                        isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(pn.getDeliveryDate(), pn.getCustomer().getID(), prodID, sizeID, fmID);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }

                // Product, size or finishing method changed: close the line for the previous
                // values and start counting the current scan as the first item of the new line.
                if ((prevProdID != prodID) || (prevSizeID != sizeID) || (prevFmID != fmID)) {

                    // The piece count comes from the current scan while product, size and
                    // finishing method are the previous ones.
                    pnl = createPackingNoteLine(pn, prevProdID, ds.getTotalNumberOfPieces(), prevFmID, prevSizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc,
                            sCounts, cCounts, deliveryVariationsFromOSB, false, showallOutscanSort, processBU, internalBusinessUnitId, plantDepartmentID, internalPlantDepartmentId, prevUniqueItemID,
                            counterFreeCleanChange, counterChargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, counterNoDeliveryCOG, counterChargeReturnFromCircCOG, false);

                    testAndSetPutUpType(pn, pnl);

                    if (pnl.getDbFlag() != 'I') {
                        if (!checkPNLFlagForAdding(pn.getAllPackingNoteLines(), pnl.getID(), pnl.getProduct().getID(), pnl.getFinishingMethod().getID(), pnl.getSizeDefinition().getID())) {
                            ExceptionHandlerServer.addToLog("--PNL already inserted with: prodID=" + prodID + ", sizeID = " + sizeID + ", fmID=" + fmID + ". Changed flag to -U-");
                            pnl.setDbFlag('U');
                            updateDeliveredAmmountOnPNL(pnl, pn);
                        }
                    } else {
                        pn.addPackingNoteLine(pnl);
                    }

                    if (prevProdID != prodID) {
                        prevProdID = prodID;
                    }
                    if (prevSizeID != sizeID) {
                        prevSizeID = sizeID;
                    }
                    if (prevFmID != fmID) {
                        prevFmID = fmID;
                    }

                    // Expects a unique item link on every scan that starts a new line.
                    prevUniqueItemID = ds.getUniqueItemLink().getID();

                    // Reset those parameters to be set from current scanned object
                    if (ds.getDelNoteAdjustment() >= 0)
                        counter = 1;
                    else
                        counter = 0;

                    // counterWash counts items not charged for washing; counterWashCog counts
                    // those that are also customer owned.
                    if (!ds.isChargeWashing())
                        counterWash = 1;
                    else
                        counterWash = 0;

                    if (ds.getUniqueItemLink().isCustomerOwned())
                        counterCog = 1;
                    else
                        counterCog = 0;

                    if (!ds.isChargeWashing() && ds.getUniqueItemLink().isCustomerOwned())
                        counterWashCog = 1;
                    else
                        counterWashCog = 0;

                    // Checked again for the new line's values, since free clean change depends on
                    // product, size and finishing method.
                    try {
                        isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(pn.getDeliveryDate(), pn.getCustomer().getID(), prevProdID, prevSizeID, prevFmID);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }

                    // An item counts as a free clean change only when no delivery scan for it is
                    // found at this scan's timestamp.
                    if (isFreeCleanChange) {
                        hasDeliveryScans = pdDeliveryScan.existsDeliveryScanForFreeCleanChange(prevUniqueItemID, ds.getScanTimeStamp());
                        if (!hasDeliveryScans) {
                            counterFreeCleanChange = 1;
                        }
                        else {
                            counterFreeCleanChange = 0;
                        }
                    }
                    else {
                        counterFreeCleanChange = 0;
                    }

                    counterNoDeliveryCOG = 0;
                    counterNoDelivery = 0;
                    counterChargeReturnFromCircCOG = 0;
                    counterChargeReturnFromCirc = 0;

                    // Outscan-no-delivery values other than 0 and 2 mean the item is not
                    // delivered: the delivered counters drop to zero and only the no-delivery
                    // counters are set. The value 8 also counts into the
                    // charge-return-from-circulation counter.
                    if (ds.getOutScanNoDelivery() != 0 && ds.getOutScanNoDelivery() != 2) {
                        counter = 0;
                        counterWash = 0;
                        counterWashCog = 0;
                        counterCog = 0;

                        if(isCustomerEUT && uniqueItem != null && uniqueItem.isCustomerOwned())
                        {
                            counterNoDeliveryCOG = 1;
                            if(ds.getOutScanNoDelivery() == 8)
                            {
                                counterChargeReturnFromCircCOG = 1;
                            }

                        }
                        else
                        {
                            counterNoDelivery = 1;
                            if (ds.getOutScanNoDelivery() == 8) {
                                counterChargeReturnFromCirc = 1;
                            }
                        }

                        counterFreeCleanChange = 0;
                    }
                } else {
                    // With SMG, repeated scans of the same unique item next to each other on one
                    // line are counted once; other databases count every scan.
                    if (!isCustomerSMG || (prevUniqueItemID != ds.getUniqueItemLink().getID())) {
                        prevUniqueItemID = ds.getUniqueItemLink().getID();
                        // Same counting rules as for the first scan of a line, but adding to the
                        // running totals.
                        if (ds.getOutScanNoDelivery() != 0 && ds.getOutScanNoDelivery() != 2) {
                            if(isCustomerEUT && uniqueItem != null && uniqueItem.isCustomerOwned())
                            {
                                counterNoDeliveryCOG++;
                                if (ds.getOutScanNoDelivery() == 8) {
                                    counterChargeReturnFromCircCOG++;
                                }
                            }
                            else
                            {
                                counterNoDelivery++;
                                if (ds.getOutScanNoDelivery() == 8) {
                                    counterChargeReturnFromCirc++;
                                }
                            }

                        } else {
                            if (ds.getDelNoteAdjustment() >= 0) {
                                counter++;
                            }

                            if (!ds.isChargeWashing()) {
                                counterWash++;
                            }

                            if (ds.getUniqueItemLink().isCustomerOwned()) {
                                counterCog++;
                            }

                            if (!ds.isChargeWashing() && ds.getUniqueItemLink().isCustomerOwned()) {
                                counterWashCog++;
                            }
                        }

                        // Reset per scan so the free clean change check uses only this scan's
                        // result.
                        hasDeliveryScans = false;
                        if (isFreeCleanChange) {
                            hasDeliveryScans = pdDeliveryScan.existsDeliveryScanForFreeCleanChange(prevUniqueItemID, ds.getScanTimeStamp());
                            if (!hasDeliveryScans) {
                                counterFreeCleanChange++;
                            }
                        }
                        // A delivery date after today sets bDelayInCirc only when the process is
                        // turned on for the current plant; a date of today or earlier leaves the
                        // flag unchanged.
                        if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0) {
                            if (isProcessActivated) {
                                bDelayInCirc = true;
                            } else {
                                bDelayInCirc = false;
                            }
                        }
                    }
                }

                try {
                    // Scans with outscan-no-delivery 8 and scans without a unique item do not
                    // change the circulation assignment.
                    if (ds.getOutScanNoDelivery() != 8) {
                        if (ds.getUniqueItemLink().getID() != 0) {
                            scanProcedures.putAssignedInCirculationOnDeliveryNote(ds.getUniqueItemLink().getID(), deliveryDate, decrementScanTimestamp, bDelayInCirc);
                        }
                    }
                }

                catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage7"));
                    }
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());
                    }
                    errors.add(ds.getUniqueItemLink().getPrimaryID() + " " + ds.getUniqueItemLink().getID() + " " + res.getString(" proxyPL_ErrorMessage7"));
                    errors.add("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());

                    //do not throw exception. Instead add it to the errors list

                }

                prevDs = ds;
                // Every scan is attached to the packing note current at that moment, so
                // updatePNDeliveryScans links it to that note when it is stored.
                pn.addDeliveryScans(ds);
            }

            // Reached when the loop did not process any scan.
            if (firstTime) {
                return null;
            }

            // After the loop the previous IDs were already updated to the last scan's IDs, so this
            // block runs only if they disagree.
            if ((prevDipID != dipID) || (prevDelPointID != delPointID)) {

                if (pn != null) {
                    packingNotes.add(pn);
                }

                // Check and validate the existing PNs for the given distribution point
                PackingNote existingPn = pdPackingNote.existsPackingNoteForDistributionPoint(ds.getDistributionPointLink().getID(), ds.getDeliveryPointLink().getID(), deliveryDate,
                        ((cleanroomBatchID > 0) && (crbDeliveryNotePerBatchSS == 0)));

                // Add to existing pn
                if (existingPn != null) {

                    pn = existingPn;
                }

                if (needToCreatePackingNote(addToExistingNote, existingPn != null, cleanroomBatchID, crbDeliveryNotePerBatchSS) || (pn == null)) {
                    pn = createPackingNote(proxyPL, employeeID, deliveryDate, ds.getDistributionPointLink().getDescription(), ds.getDistributionPointLink().getLegacyDistributionPointNumber(),
                            dipID, dipNo, deptNo, custNo, ds.getDeliveryPointLink().getID(), plantDepartment, ta, ds.getCustomerLink().getID(), status, new Date(ds.getScanTimeStamp().getTime()),
                            firstProductID, false, fromBatchDeliveryNote, processBU, -1, internalBusinessUnitId, noOfColli, (route != null) ? route.getID() : -1);
                }

                pn.addDeliveryScans(ds);

                if (proxyPL != null) {
                    proxyPL.setMessage(res.getString("msgProcess_delivery_scans_for_customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " "
                            + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                            + pn.getDistributionPoint().getDistributionPointNumber() + ".");
                }
            }

            // Create the last packing note line(s) from the last delivery scan
            UniqueItem uniqueItem = null;
            if (ds.getUniqueItemLink() != null && ds.getUniqueItemLink().getID() > 0){
                uniqueItem = new UniqueItemNonPool(ds.getUniqueItemLink().getID());
                if(!pdRaggedItem.isRaggedItem(ds.getUniqueItemLink().getID())){
                    // Here the customer-owned flag is read directly from the UNIQUEITEM table,
                    // where "Y" means customer owned.
                    uniqueItem.setCustomerOwned("Y".equals(HelperService.getObjectByCode("UNIQUEITEM", "CUSTOMEROWNED", Integer.valueOf(1),
                                                                                         new String[]{"UNIQUEITEM_ID"}, new Object[]{ds.getUniqueItemLink().getID()})));
                }
                else{
                        RaggedItem rg = new RaggedItem(ds.getUniqueItemLink().getID());
                        pdRaggedItem.loadRaggedItemMinInfo(rg);
                        uniqueItem.setCustomerOwned(rg.isCustomerOwned());
                    }
            }

            pnl = createPackingNoteLine(pn, prodID, ds.getTotalNumberOfPieces(), fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts,
                    deliveryVariationsFromOSB, false, showallOutscanSort, processBU, internalBusinessUnitId, plantDepartmentID, internalPlantDepartmentId,
                    ds.getUniqueItemLink() != null ? ds.getUniqueItemLink().getID() : -1, counterFreeCleanChange, counterChargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID,
                    counterNoDeliveryCOG, counterChargeReturnFromCircCOG, false);

            testAndSetPutUpType(pn, pnl);

            if (pnl.getDbFlag() != 'I') {
                if (!checkPNLFlagForAdding(pn.getAllPackingNoteLines(), pnl.getID(), prodID, fmID, sizeID)) {
                    ExceptionHandlerServer.addToLog("---PNL already inserted with: prodID=" + prodID + ", sizeID = " + sizeID + ", fmID=" + fmID + ". Changed flag to -U-");
                    pnl.setDbFlag('U');
                    updateDeliveredAmmountOnPNL(pnl, pn);
                }
            } else {
                pn.addPackingNoteLine(pnl);
            }

            // The last packing note is added here; it may already be in the list from an earlier
            // line.
            if (pn != null) {
                packingNotes.add(pn);
            }

            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("msgCreate_delivery_notes"));
            }

            ArrayList notes = new ArrayList();
            if (!packingNotes.isEmpty()) {
                if (proxyPL != null) {
                    proxyPL.setNoOfSubunitsBar(packingNotes.size());
                }

                // The delivery note sequence of the business unit is locked for the whole storing
                // loop and unlocked afterwards.
                PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
                Iterator itp = packingNotes.iterator();
                long id = -1;
                while (itp.hasNext()) {
                    if (proxyPL != null) {
                        proxyPL.incrementSubUnitsBar();
                    }
                    pn = (PackingNote) itp.next();
                    // Decides whether the progress message says created or updated.
                    boolean create = true;
                    try {
                        // A positive ID means the packing note already exists and is updated;
                        // otherwise it is created.
                        if (pn.getID() > 0) {
                            pdPackingNote.store(pn);
                            id = pn.getID();
                            create = false;

                            pdDeliveryScan.updatePNDeliveryScans(pn.getDeliveryScans(), pn.getID(), false);
                        } else {

                            // In a batch job without outscan-no-delivery, a new packing note with
                            // no delivered amount on any line and no container weight is still
                            // created, but with the cancel status.
                            if (!hasOutScanNoDelivery && hasBatchJob) {

                                boolean emptyPackingNote = true;
                                ArrayList packingNoteLines = pn.getAllPackingNoteLines();

                                Iterator packingNoteLinesIterator = packingNoteLines.iterator();
                                while (packingNoteLinesIterator.hasNext()) {
                                    PackingNoteLine packingNoteLine = (PackingNoteLine) packingNoteLinesIterator.next();
                                    if (packingNoteLine.getDeliveredAmount() != 0) {
                                        emptyPackingNote = false;
                                    }
                                }

                                if (emptyPackingNote) {
                                    ArrayList packingNoteContainers = pn.getAllPNContainers();
                                    if (packingNoteContainers != null && !packingNoteContainers.isEmpty()) {
                                        Iterator<PackingNoteContainer> packingNoteContainerIterator = packingNoteContainers.iterator();
                                        while (packingNoteContainerIterator.hasNext()) {
                                            PackingNoteContainer packingNoteContainer = packingNoteContainerIterator.next();
                                            if (packingNoteContainer != null) {
                                                if (packingNoteContainer.getGrossWeight() != 0) {
                                                    emptyPackingNote = false;
                                                }
                                            }
                                        }
                                    }
                                    if (emptyPackingNote) {
                                        pn.setStatus(cancelStatus);
                                    }
                                }
                            }

                            id = pdPackingNote.create(pn);
                            pn.setID(id);

                            pdDeliveryScan.updatePNDeliveryScans(pn.getDeliveryScans(), pn.getID(), false);
                        }

                        // deliveryPointID is always taken from the packing note here.
                        long deliveryPointID = -1;
                        if (deliveryPointID == -1) {
                            deliveryPointID = pn.getDeliveryPoint().getID();
                        }
                        // Soil and clean counts are written once for every stored packing note
                        // while a batch job content is given.
                        if (bjc != null) {
                            pdDeliveryVariations.updateSoilCounts(sCounts);
                            pdCleanCountDelivery.updateCleanCounts(cCounts);
                        }

                        boolean allowProcessDeliveryNote = finalizePackingNotes;
                        // Processing can only be turned off by the cut-off check when a cut-off
                        // setting is active. Example: setting 2 or 3, a delivery date on or before
                        // the oldest cut-off date and a customer without direct invoice deliveries
                        // means the note is stored but not processed.
                        if (allowProcessDeliveryNote && (allowDeliveryBeforeCutOff > 0)) {
                            pdCustomer.loadCustomerInfoForPackingNote(pn.getCustomer());
                            try {
                                oldestCutoffDate = pdCustomerActivities.getMinCutOffDateForPackingNote(pn.getAllPackingNoteLines(), pn.getCustomer().getID());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }

                            // If the PN delivery date is not after the oldest cut off date
                            if (oldestCutoffDate != null) {
                                if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0) {
                                    if ((allowDeliveryBeforeCutOff == 2) && (!pn.getCustomer().isDirectInvDeliveries())) {
                                        allowProcessDeliveryNote = false;
                                    }
                                    if ((allowDeliveryBeforeCutOff == 3) && (!pn.getCustomer().isDirectInvDeliveries())) {
                                        allowProcessDeliveryNote = false;
                                    }
                                }
                            }
                        }

                        if (allowProcessDeliveryNote) {
                            // Cancelled packing notes are never processed and never returned in
                            // notes.
                            if(!cancelStatus.equals(pn.getStatus())) {
                            PackingNote pnProc = processDeliveryNote(null, id, session.getCurrentBusinessUnit().getPlant(), false, true, showallOutscanSort ? deliveryVariationsFromOSB : null);


                            // Retrieve Delivery Note Timestamp
                                POUpdateInfo poUpdateInfo = pdPackingNote.lockAndGetUpdateInfo(pn);
                                pn.setTimestamp(poUpdateInfo.getTimestamp());
                                pn.setSystemUserID(poUpdateInfo.getSystemUserID());

                                pn.getCustomer().setBoxDeliveryDocument(pnProc.getDistributionPoint().getDepartment().getCustomer().isBoxDeliveryDocument());
                        }
                        }

                        if(!cancelStatus.equals(pn.getStatus())) {
                            notes.add(pn);
                        }

                        if (proxyPL != null) {
                            proxyPL.setMessage((create ? res.getString("msgCreated_delivery_note") : res.getString("msgUpdated_delivery_note")) + " " + pn.getNoteNumber() + " "
                                    + res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " "
                                    + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                                    + pn.getDistributionPoint().getDistributionPointNumber() + " " + res.getString("Delivery_date") + " "
                                    + new SimpleDateFormat("dd-MM-yyyy").format(pn.getDeliveryDate()) + ".");

                            if (debugLevel == 6) {
                                for (Iterator iterator = pn.getAllPackingNoteLines().iterator(); iterator.hasNext();) {
                                    PackingNoteLine itPnl = (PackingNoteLine) iterator.next();
                                    proxyPL.setMessage(res.getString("PackingNoteLineID") + itPnl.getID() + " " + res.getString("Product") + " " + itPnl.getProduct().getCode() + " " + res.getString("Size1")
                                            + " " + itPnl.getSizeDefinition().getCode() + " " + res.getString("Finishing_Method") + " " + itPnl.getFinishingMethod().getCode() + " " + res.getString("msgQuantity") + " "
                                            + itPnl.getDeliveredAmount());

                                    Set IDs = new HashSet();
                                    for (Iterator iterator2 = pn.getDeliveryScans().iterator(); iterator2.hasNext();) {
                                        DeliveryScan itDs = (DeliveryScan) iterator2.next();

                                        if ((itDs.getProductLink().getID() == itPnl.getProduct().getID()) && (itDs.getSizeDefinitionLink().getID() == itPnl.getSizeDefinition().getID())
                                                && (itDs.getFinishingMethod().getID() == itPnl.getFinishingMethod().getID())) {
                                            IDs.add(itDs.getUniqueItemLink().getID());
                                        }
                                    }
                                    if (!IDs.isEmpty()) {
                                        ArrayList codes = pdUniqueItem.getPrimaryOrSecondaryID(IDs, true);
                                        StringBuffer str = new StringBuffer();
                                        str.append(res.getString("IDCodes") + ": ");

                                        for (int i = 0, j = codes.size(); i < j; i++) {
                                            str.append(codes.get(i).toString());
                                            if (i != (j - 1)) {
                                                str.append(", ");
                                            }
                                        }

                                        proxyPL.setMessage(str.toString());
                                    }
                                }
                            }
                        }

                        // Only messages: setting 1 warns for customers without direct invoice
                        // deliveries and 3 warns for those with them; 2 and 3 report an error for
                        // customers without them.
                        if ((allowDeliveryBeforeCutOff > 0) && (oldestCutoffDate != null) && (ABSUtil.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0)) {
                            if (((allowDeliveryBeforeCutOff == 1) && (!pn.getCustomer().isDirectInvDeliveries()))
                                    || ((allowDeliveryBeforeCutOff == 3) && (pn.getCustomer().isDirectInvDeliveries()))) {
                                if (proxyPL != null) {
                                    proxyPL.setMessage(res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
                                }
                                errors.add("\t" + res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
                            } else if (((allowDeliveryBeforeCutOff == 2) || (allowDeliveryBeforeCutOff == 3)) && (!pn.getCustomer().isDirectInvDeliveries())) {
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate)
                                            + res.getString("msgCutOffDateErrorLog2"));
                                }
                                errors.add("\t" + res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate)
                                        + res.getString("msgCutOffDateErrorLog2"));

                            }
                        }

                        if (hasExportDelNoteInfo && pn.getCustomer().isExportDelNoteInfo()) {
                            notesToExport.set(0, id);
                            exporter.setPackingNoteIDs(notesToExport);
                            exporter.startExport();
                        }

                        // The LCT transaction export runs only for customers whose search name is
                        // "KLM", ignoring case.
                        if (hasLCTTransactions && pn.getCustomer().getSearchName().equalsIgnoreCase("KLM")) {
                            exportLCTTrans.setPackingNoteIDToExport(id);
                            exportLCTTrans.setProxyPL(proxyPL);
                            exportLCTTrans.export();
                        }

                        // With doCommit each packing note is committed on its own, so a later
                        // failure rolls back only the packing note being stored.
                        if (doCommit) {
                            Transaction.commit();
                        }

                    } catch (Exception e) {
                        ret = false;
                        Transaction.rollback();

                        if (proxyPL != null) {
                            proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage9") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " "
                                    + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                                    + pn.getDistributionPoint().getDistributionPointNumber() + ".");
                        }
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());
                        }
                        errors.add(res.getString(" proxyPL_ErrorMessage9") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " "
                                + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " + pn.getDistributionPoint().getDistributionPointNumber() + ".");
                        errors.add("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());
                    }
                }

                // Not reached if an exception escapes the loop; exceptions inside the loop body
                // are caught per packing note.
                PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            }
            if (notes != null) {
                Iterator it2 = notes.iterator();
                while (it2.hasNext()) {
                    PackingNote pn2 = (PackingNote) it2.next();
                    if (proxyPL != null) {
                        proxyPL.addProcessedObject(pn2);
                    }
                    // Processed packing notes are added to the errors list together with the error
                    // texts, so callers must tell them apart by type.
                    errors.add(pn2);
                }
            }
        }

        return packingNotes;
    }

}
