package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDExchangeCartCycle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {
    private Session session = AppServer.getCurrentSession();
    /**
     * The business logic object to store and retrieve PackingNotes
     */
    private  IPDPackingNote pdPackingNote;
    private IPDPackingNoteContainer pdPackingNoteContainer;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDUniqueItem pdUniqueItem;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDCleanCountDelivery pdCleanCountDelivery;
    private IPDScan pdScan;
    private IPDBagTag pdBagTag;
    private IPDStay pdStay;
    private IPDExchangeCartCycle pdExchangeCartCycle;
    private ABSResourceBundle res;
    private boolean hasExchangeCarts;
    private IPDUniqueORPack pdUniqueORPack;

    /**
     * Builds or updates one packing note line per clean count delivery, keyed by product, size
     * definition and finishing method. New lines are flagged 'I' and merged ones 'U'; the list
     * returns them in delivery order.
     */
    public ArrayList<PackingNoteLine> createOrUpdatePackingNoteLinesForCCD(PackingNote pn,
                                                                                     List<CleanCountDelivery> cleanCountDeliveries, BatchJobContent bjc)
            throws ServerArchipelException {
        PackingNoteLine pnl;
        ArrayList<PackingNoteLine> ccdPackingNoteLines = new ArrayList<PackingNoteLine>(); // a list of all
        // the ccdpnls

        for (CleanCountDelivery ccd : cleanCountDeliveries)
        {
            // The lines are re-read on each iteration, so a line added to the packing note for an
            // earlier delivery can be matched by a later one with the same product, size and
            // finishing method.
            List<PackingNoteLine> packingNoteLines = pn.getAllPackingNoteLines();

            // Stays null when no line matches, or when the lookup throws; the exception is only
            // logged, so a failed lookup falls through to creating a new line.
            PackingNoteLine existingPNL = null; // try to find a
            // packingnoteline
            // with these
            // correct
            // parameters
            try {
                existingPNL = checkIfPnlExistForCombination(packingNoteLines, ccd.getProduct().getID(),
                        ccd.getSizeDefinition().getID(), ccd.getFinishingMethod().getID());
            } catch (Exception e) {
               ExceptionHandler.handleWithLogOnly(e,"");


            }
            int counter = 0;
            counter = pdDeliveryVariations.getAmountForAddToCCDPackingNoteLinesCGP(ccd);
            // Add amount variations to new or existing packingnotelines
            if (existingPNL == null) // creates new pnl
            {
                // When the clean count delivery has a cleanroom batch, the new line starts with a
                // to-be-delivered amount of 0; otherwise it gets the variation counter. The last
                // argument also dereferences getCleanroomBatch(), so a null batch throws here,
                // before the line is created.
                pnl = createPackingNoteLine(pn, ccd.getProduct().getID(), ccd.getProduct().getPackingSequence(),
                        ccd.getFinishingMethod().getID(), ccd.getSizeDefinition().getID(),
                        ccd.getCleanroomBatch() == null ? counter : 0, 0, 0, 0, 0, bjc, new ArrayList(),
                        new ArrayList(), null, false, false, -1L, -1L, -1L, -1L, -1L, 0, 0, ccd.getCleanroomBatch().getID(),-1L);

                pnl.setDbFlag('I'); // set pnl flag new
                ccdPackingNoteLines.add(pnl);

            }
            else
                // updates packingnoteline
            {
                // Merging into an existing line adds the delivered quantity and the variation
                // counter. For example, delivered 10 with quantity 4 and counter 2 becomes
                // delivered 14, variation +2, to-be-delivered +2.
                existingPNL.setDeliveredAmount(existingPNL.getDeliveredAmount() + ccd.getQuantity());
                existingPNL.setVariationAmount(existingPNL.getVariationAmount() + counter);
                existingPNL.setToBeDeliveredAmount(existingPNL.getToBeDeliveredAmount() + counter);
                existingPNL.setDbFlag('U'); // set pnl flag to update
                // A line matched by several deliveries is added to the returned list once per
                // match, so callers can see duplicates.
                ccdPackingNoteLines.add(existingPNL);

            }
            // Runs after the line is built, for both new and merged lines, so the variations and
            // clean counts are tied to this packing note ID.
            pdDeliveryVariations.updateDVForCleanCountDeliveriesCGP(ccd, pn.getID());
            pdCleanCountDelivery.updateCleanCountWithPNForCleanroomBatch(pn.getID(), ccd.getCleanroomBatch().getID(),
                    ccd);
        }
        return ccdPackingNoteLines;
    }

    /**
     * Cancels a packing note. The new status is stored first; after that, ORS packs, variations,
     * bag tags, rental adjustments, straight even returns, delivery scans and exchange cart cycles
     * are undone. If the store fails, the handler's result decides whether the later steps still
     * run.
     */
    public void cancelPackingNote(ProxyCallbackProgressListener proxyPL, PackingNote pn, long status_id,
                                  boolean restoreDV) throws ServerArchipelException {

        // A packing note with status code "30" is rejected before anything is stored, so no
        // cancellation step runs on it.
        if ("30".equals(pn.getStatus().getCode())) {
            throw new RecordChangedException(new POUpdateInfo(pn.getSystemUserID(), pn.getTimestamp()),
                    "status is Processed and can not be cancelled");
        }
        pn.setStatus(new Status(status_id));
        try {
            pdPackingNote.store(pn);
        } catch (Exception e) {
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message104") + " " + pn.getNoteNumber());
            ExceptionHandlerServer.handle(e);
        }
        if (proxyPL != null)
            proxyPL.setMessage(ABSUtil.LeftPad(String.valueOf(pn.getNoteNumber()), 19) + " "
                    + String.valueOf(pn.getDeliveryDate()) + " "
                    + ABSUtil.LeftPad(String.valueOf(pn.getCustomer().getNumber()), 19) + "       "
                    + ABSUtil.LeftPad(String.valueOf(pn.getDepartment().getNumber()), 6) + "        "
                    + ABSUtil.LeftPad(String.valueOf(pn.getDistributionPoint().getDistributionPointNumber()), 6));

        // check if ORS is installed
        boolean hasORS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit()
                .getPlant().getCode(), "ORS");
        // Runs only when the ORS module is installed for the plant of the current business unit.
        if (hasORS)
            restoreORPacks(pn.getID());

        // restore variations
        if (restoreDV)
            restoreDeliveryVariationsForCancelledPackingNote(proxyPL, pn);

        // bagtags
        if (hasBagTags())
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PACKINGNOTE", 1, Long.valueOf(pn.getID()), 9);
            // Only bag tags of this packing note that are in the stay returned for (6, 10) are
            // removed.
            sc.addCondition("STAY", 1, Long.valueOf(pdStay.getStayID(6, 10)), 9);
            ArrayList bagTagsToDelete = pdBagTag.getCollection(sc);
            for (Iterator it = bagTagsToDelete.iterator(); it.hasNext(); ) {
                pdBagTag.remove(((BagTag) it.next()).getID());
            }
        }

        // delete rentalquantityadjustments
        if (restoreDV)
            pdRentalQuantityAdjustment.deleteRelatedRQAperPN(pn.getNoteNumber());

        // update Straight Even Return Retour for cancel packingnote
        pdStraightEvenReturn.updateRecordsForCancelPackingNote(pn.getID());

        // delete duplicate deliveryscans
        pdDeliveryScan.deleteDeliveryscanDuplicates(pn.getID(), -1L);

        // restore all deliveryscans of the packingnote
        pdDeliveryScan.restoreAllForCancelPackingNote(pn.getID(), -1L);

        // delete deliveryscans
        deleteAllDeliveryScansForCancelPackingNote(pn.getID());
        // update some tables
        updateRecordsForCancelPackingNote(pn.getNoteNumber(), pn.getProcessBU().getID());

        if (hasExchangeCarts)
            pdExchangeCartCycle.updateExchangeCartCycleForCancelledPackingNote(pn.getID());


    }


    /**
     * Unique items, ORS packs and scans are updated first, and the container delivery scans are
     * deleted, before the delivery scans themselves are deleted, because the earlier steps are
     * keyed by packing note ID through those delivery scans.
     */
    public void deleteAllDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
        pdUniqueItem.updateUIforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdUniqueItem.updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdUniqueORPack.updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdScan.updateScansforORDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdScan.updateScansforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdPackingNoteContainer.deletePNContainerDSForCancelPackingNote(packingNoteID);
        pdDeliveryScan.deleteDeliveryScansForCancelPackingNote(packingNoteID);
    }

    /**
     * Same clean-up keyed by note number and business unit, for records linked to the note rather
     * than to its delivery scans.
     */
    public void updateRecordsForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
        pdUniqueItem.updateUniqueItemsForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdUniqueItem.updateUniqueORPacksForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdPackingNoteContainer.deletePNContainerForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdUniqueORPack.updateUniqueORPackForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdScan.updateScansORPacksForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdScan.updateScansForCancelPackingNote(pnNoteNumber, businessUnitID);
    }

    /**
     * Detaches every variation of the note and marks it unprocessed, then deletes or inverts the
     * variations caused by the note. Standard deliveries and clean counts are reset last.
     */
    public void restoreDeliveryVariationsForCancelledPackingNote(ProxyCallbackProgressListener proxyPL, PackingNote pn)
            throws ServerArchipelException, UniqueConstrainedException {

        String dvIDs = "[";

        // The bundle may not be loaded yet when this is called directly rather than through
        // cancelPackingNote.
        if (res == null) {
            res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil
                    .getLocale(session.getCurrentLanguage().getCode()));
        }

        // release all DeliveryVariations of the packing note:
        // set their packing notes to null and mark them unprocessed
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PACKINGNOTE_ID", 1, Long.valueOf(pn.getID()), 9);

        ArrayList deliveryVariations = null;
        try {

            // Origin 6 uses a separate bulk lookup; the selection criteria are used only for the
            // other origins.
            if (pn.getOrigin() == 6) {
                deliveryVariations = pdDeliveryVariations.getAllWithBulkPackingNote(pn.getID());
            } else {
                deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
            }
        } catch (Exception e) {
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message107") + " " + pn.getNoteNumber());
            ExceptionHandlerServer.handle(e);
        }
        if (deliveryVariations != null) {
            for (Iterator<DeliveryVariations> it = deliveryVariations.iterator(); it.hasNext(); ) {

                DeliveryVariations dv = it.next();
                dv.setPackingNote(null);
                dv.setProcessed(false);
                // The IDs are collected for the closing log line, for example "[12, 15, " which is
                // logged as "[12, 15, ]".
                dvIDs = dvIDs + dv.getID() + ", ";
                try {
                    pdRentalQuantityAdjustment.deleteRelatedRentalQuantityAdjustments(dv.getID());
                    pdDeliveryVariations.store(dv);
                } catch (UniqueConstrainedException ex) {
                    DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(),
                            dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), -1L,
                            dv.isProcessed(), dv.getDeliveryDate(), dv.getOrigin(), dv.getCauseNote() != null ? dv.getCauseNote().getID() : -1L,
                            dv.isUpdateRentQty(), dv.getSoilCountSubType(), dv.getReference(),
                            dv.getWebOrderLine() == null ? -1L : dv.getWebOrderLine().getID(), dv.getID(),
                            dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1L,
                            dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1L);
                    if (delVarTemp != null) {
                        delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                        pdDeliveryVariations.storeInfo(delVarTemp);
                        continue;
                    } else {
                        throw ex;
                    }

                } catch (Exception e) {
                    if (proxyPL != null)
                        proxyPL.setMessage(res.getString(" proxyPL_Message28") + " " + dv.getID() + " "
                                + res.getString(" proxyPL_Message29") + " " + pn.getNoteNumber());

                    ExceptionHandlerServer.addToLogOnly(new Timestamp(System.currentTimeMillis())
                            + " exception-CancelPN- : " + pn.getNoteNumber() + " DV ID= " + dv.getID() + ", "
                            + e.getMessage());
                }
            }
        }

        // The same criteria object is reused for the second query, so its old condition is cleared
        // first.
        sc.resetConditions();
        // find the variations caused by this packing note

        sc.addCondition("causenote_id", 1, Long.valueOf(pn.getID()), 9);
        deliveryVariations = null;
        try {
            deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
        } catch (Exception e) {
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message108") + " " + pn.getNoteNumber());
            ExceptionHandlerServer.handle(e);
        }
        if (deliveryVariations != null) {
            for (Iterator<DeliveryVariations> it = deliveryVariations.iterator(); it.hasNext(); ) {
                DeliveryVariations dv = it.next();
                // delete the unprocessed ones;
                // store the processed ones again unprocessed, without
                // packing note and with inverted amount
                if (!dv.isProcessed()) {
                    try {
                        pdDeliveryVariations.remove(dv.getID());
                    } catch (Exception e) {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString("proxyPL_Message109") + " " + dv.getID() + " "
                                    + res.getString(" proxyPL_Message29") + " " + pn.getNoteNumber());
                        ExceptionHandlerServer.handle(e);
                    }
                } else {
                    try {
                        dv.setProcessed(false);
                        dv.setPackingNote(null);
                        dv.setAmount(dv.getAmount() * -1);
                        pdDeliveryVariations.create(dv);
                    } catch (UniqueConstrainedException ex) {
                        DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(),
                                dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(),
                                dv.getPackingNote() != null ? dv.getPackingNote().getID() : -1L,
                                dv.isProcessed(), dv.getDeliveryDate(), dv.getOrigin(), dv.getCauseNote() != null ? dv.getCauseNote().getID() : -1L,
                                dv.isUpdateRentQty(), dv.getSoilCountSubType(), dv.getReference(),
                                dv.getWebOrderLine() == null ? -1L : dv.getWebOrderLine().getID(), dv.getID(),
                                dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1L,
                                dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1L);
                        if (delVarTemp != null) {
                            delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                            pdDeliveryVariations.storeInfo(delVarTemp);
                            continue;
                        } else {
                            throw ex;
                        }

                    }
                }
            }
        }

        // update Standard deliveries
        updateStandardDeliveriesForCancelledPN(proxyPL, pn);

        ExceptionHandlerServer.addToLogOnly(new Timestamp(System.currentTimeMillis()) + " CancelPN-- : "
                + pn.getNoteNumber() + " ,DV IDs= " + dvIDs + "], " + res.getString("restore_DV") + " true");
        // The clean counts are restored only after every variation step has completed without an
        // exception leaving the method.
        pdCleanCountDelivery.restoreCleanCounts(pn.getID());
    }

    /**
     * execute the update of the standard deliveries
     *
     * @param pn PackingNote The PackingNote to be processed (required parameter)
     */
    private void updateStandardDeliveriesForCancelledPN(ProxyCallbackProgressListener proxyPL, PackingNote pn)
            throws ServerArchipelException {

        ArrayList standardDeliveries = null;
        try {
            standardDeliveries = pdStandardDelivery.getDeliveryStandardsForPackingNote(pn.getDistributionPoint()
                    .getID(), pn.getSequenceNumber(), pn.getDeliveryDate());
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("proxyPL_Message110") + " " + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }
        if (standardDeliveries != null) {
            for (Iterator it = standardDeliveries.iterator(); it.hasNext(); ) {
                StandardDelivery sd = (StandardDelivery) it.next();
                // Clearing the last packing date lets these standard deliveries be packed again
                // for this delivery date.
                sd.setLastPackingDate(null);
                try {
                    pdStandardDelivery.store(sd);
                } catch (Exception e) {
                    if (proxyPL != null)
                        proxyPL.setMessage(res.getString(" proxyPL_Message30") + " " + sd.getID() + " "
                                + res.getString(" proxyPL_Message29") + " " + pn.getNoteNumber());
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

}
