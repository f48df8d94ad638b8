package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {
    ABSResourceBundle res;
    private Session session = AppServer.getCurrentSession();
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDRouteControl pdRouteControl;
    private IPDProduct pdProduct;
    private boolean hasLoadOptimiser;
    private boolean isCalledFromDeliveryVarForm;
    private boolean hasFixedDeliveryAdjustCirc;
    private boolean hasRelatedLoanBilling;
    private boolean isCustomerANG;
    private boolean isCustomerSHL;

    private static class Old_MySequenceComparator implements Comparator<PackingNoteLine>, Serializable {
        public int compare(PackingNoteLine pnl1, PackingNoteLine pnl2) {
            int val = compareNumbers(pnl1.getPackingSequence(), pnl2.getPackingSequence());
            if (val != 0) {
                return val;
            }
            // Fill percentage of one cart. Example: 7 to be delivered with a max cart qty of 10
            // gives 70. A max cart qty of 0 makes the double division produce infinity, which the
            // cast clamps to Integer.MAX_VALUE.
            int perc1 = (int) Math.round(pnl1.getToBeDeliveredAmount() * 100 / (double)pnl1.getProduct().getMaxCartQty());
            int perc2 = (int) Math.round(pnl2.getToBeDeliveredAmount() * 100 / (double)pnl2.getProduct().getMaxCartQty());
            // The comparison is negated so that, within the same packing sequence, fuller lines
            // sort first.
            return -compareNumbers(perc1, perc2);
        }
    }

    private static class MyPNSequenceComparator implements Comparator<PackingNote>, Serializable {
        public int compare(PackingNote pn1, PackingNote pn2) {
            // This assumes every note already has at least one line. An empty note throws
            // IndexOutOfBoundsException.
            PackingNoteLine pnl1 = (PackingNoteLine)pn1.getAllPackingNoteLines().get(0);
            PackingNoteLine pnl2 = (PackingNoteLine)pn2.getAllPackingNoteLines().get(0);
            return compareNumbers(pnl1.getPackingSequence(), pnl2.getPackingSequence());
        }
    }

    public static class MaxCartException extends RuntimeException {
        public MaxCartException(String message) {
            super(message);
        }
    }

    private ArrayList<PackingNote> savePackingNote(ProxyCallbackProgressListener proxyPL, PackingNote packNote, RouteControl routeControl, RouteStop rs, ArrayList<DeliveryVariations> processedDelVars, int noOfCopies, boolean connectAllDelvars, PackingNote bulkPackingNote, boolean isGeneratingZeroLines, boolean fromExchangeCart) throws ServerArchipelException {
        ArrayList<PackingNote> generatePackNotes = new ArrayList();
        // Skips a note with nothing to deliver or replace when a matching note already exists, so
        // a zero-line note is not generated twice. This never applies to calls from the delivery
        // variation form.
        if (!this.isCalledFromDeliveryVarForm && (isGeneratingZeroLines) && getToBeDeliveredAmount(packNote) + getReplaceNoDelAmount(packNote) == 0 && this.pdPackingNote.isPackingNoteFound(packNote.getDistributionPoint().getID(), packNote.getDeliveryDate(), packNote.getOrigin(), packNote.getPlantDepartment().getID(), packNote.getBulkPackingNoteID())) {
            return generatePackNotes;
        }
        if (routeControl != null) {
            if ((routeControl.getDriver() == null) && (rs.getRoute() != null)) {
                routeControl.setDriver(rs.getRoute().getDriver());
            }
            routeControl.setPackingstatus(2);
            // An ID of -1 means the route control is not persisted yet, so it is created.
            // Otherwise only its packing status is updated.
            if (routeControl.getID() == -1L) {
                this.pdRouteControl.create(routeControl);
            } else {
                this.pdRouteControl.updateRouteControlPackingStatus(routeControl.getID(), 2);
            }
        }
        long statusCancelled = AppServer.getInstance().getStatusID("PN", "40", this.session.getLocale());
        ArrayList<PackingNote> packingNotes = new ArrayList();
        if ((bulkPackingNote != null) && (!packNote.isStraightEvenReturn()) && (!packNote.getDistributionPoint().getDepartment().isExcludeFromBulkDelivery())) {
            // The first use of a new bulk note creates it with note number 0 and registers it.
            // Later uses lock the existing bulk note before its lines are merged below.
            if (bulkPackingNote.getID() == -1L) {
                bulkPackingNote.setNoteNumber(0L);
                this.pdPackingNote.create(bulkPackingNote);
                this.pdPackingNote.setBulkPackingNote(bulkPackingNote.getID());
                if (proxyPL != null) {
                    proxyPL.setMessage("\t" + this.res.getString("_Create_bulk_packing_note") + " " + bulkPackingNote.getNoteNumber());
                    proxyPL.addProcessedObject(bulkPackingNote.createVO());
                }
                generatePackNotes.add(bulkPackingNote);
            } else {
                this.pdPackingNote.lockAndGetUpdateInfo(bulkPackingNote);
            }
            // Notes under a bulk note of origin 6 are stored as cancelled; only the bulk note
            // carries the goods.
            if (bulkPackingNote.getOrigin() == 6) {
                packNote.setStatus(new Status(statusCancelled));
                packNote.getStatus().setCode("40");
            }
            packNote.setBulkPackingNoteID(bulkPackingNote.getID());
        }
        // This condition must match the one at the link step below. Both decide whether the note
        // is split into carts and whether variations are linked per cart.
        if ((!fromExchangeCart) && (this.hasLoadOptimiser) && (bulkPackingNote == null) &&packNote.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) {
            if (!this.isCustomerANG && !this.isCustomerSHL) {
                packingNotes.addAll(splitPackingNotesToCarts(packNote));
            } else {
                packingNotes.addAll(old_splitPackingNotesToCarts(packNote));
            }
        }
        else {
            packingNotes.add(packNote);
        }
        Iterator it = packingNotes.iterator();
        while (it.hasNext())
        {
            PackingNote pn = (PackingNote)it.next();
            // The invoice and internal business units are looked up from the product on the first
            // line only.
            PackingNoteLine pnl = (PackingNoteLine)pn.getAllPackingNoteLines().get(0);
            BusinessUnit invBU = this.pdProduct.getInvoiceBusinessUnit(pn.getDistributionPoint().getDepartment().getCustomer().getID(), pnl.getProduct().getID());
            if (invBU != null) {
                pn.setInvoiceBU(invBU);
            }
            BusinessUnit internalBU = this.pdProduct.getInternalProcessingBusinessUnitForProduct(pn.getProcessBU().getID(), pn.getDistributionPoint().getDepartment().getCustomer().getID(), pnl.getProduct().getID());
            if (internalBU != null) {
                pn.setInternalProcessingBU(internalBU);
            }
            for (int i = 0; i < noOfCopies; i++)
            {
                // The note number is reset before each create, so every copy is stored as a new
                // note. The same object is added once per copy, and each create overwrites its ID.
                pn.setNoteNumber(0L);
                // With fixed delivery adjustment, a note with nothing to deliver is still created,
                // but as cancelled and with sequence number 2.
                if ((this.hasFixedDeliveryAdjustCirc) && (getToBeDeliveredAmount(pn) == 0))
                {
                    pn.setStatus(new Status(statusCancelled));
                    pn.setSequenceNumber((byte)2);
                }
                pn.setID(this.pdPackingNote.create(pn));
                if (proxyPL != null)
                {
                    if (pn.getStatus().getID() == statusCancelled) {
                        proxyPL.setMessage("\t\t" + this.res.getString("_Create_cancel_packing_note") + " " + pn.getNoteNumber());
                    } else {
                        proxyPL.setMessage("\t\t" + this.res.getString("_Create_packing_note") + " " + pn.getNoteNumber());
                    }
                    proxyPL.addProcessedObject(pn.createVO());
                }
                generatePackNotes.add(pn);
            }
        }
        // The lines are moved onto the bulk note with their amounts multiplied by the number of
        // copies. Delivery, replacement and location data are cleared because the bulk line is a
        // fresh aggregate.
        if ((bulkPackingNote != null) && (!packNote.isStraightEvenReturn()) && (!packNote.getDistributionPoint().getDepartment().isExcludeFromBulkDelivery())) {
            for (PackingNoteLine pnline : packNote.getAllPackingNoteLines()) {
                int savToBeDelivered = pnline.getToBeDeliveredAmount();
                int savStandard = pnline.getStandardAmount();
                int savVarAmount = pnline.getVariationAmount();
                pnline.setID(-1L);
                pnline.setPackingNote(bulkPackingNote);
                pnline.setToBeDeliveredAmount(savToBeDelivered * noOfCopies);
                pnline.setVariationAmount(savVarAmount * noOfCopies);
                pnline.setStandardAmount(savStandard * noOfCopies);
                pnline.setDeliveredAmount(0);
                pnline.setDeliveredCogQty(0);
                pnline.setLocation(null);
                pnline.setRemarkForPackingInstructions(null);
                pnline.setAutoReplacementQty(0);
                pnline.setReplacementQty(0);
                pnline.setReplacementLossQty(0);
                pnline.setUpdateRentQty(0);
                pnline.setOrigin('\001');
                try {
                    this.pdPackingNoteLine.create(pnline, false);
                } catch (UniqueConstrainedException uce) {
                    this.pdPackingNoteLine.updateBulkPackingNoteLine(bulkPackingNote.getID(), pnline.getProduct().getID(), pnline.getSizeDefinition().getID(), pnline.getFinishingMethod().getID(), savToBeDelivered * noOfCopies, savVarAmount * noOfCopies, savStandard * noOfCopies);
                }
            }
        }
        if ((!fromExchangeCart) && (this.hasLoadOptimiser) && (bulkPackingNote == null) && packNote.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) {
            ArrayList<DeliveryVariations> delVarsSplit = new ArrayList();
            // Only stored, unprocessed variations are pulled out for linking to carts. The others
            // stay for the generic pass below.
            Iterator<DeliveryVariations> itDelVarsSplit = processedDelVars.iterator();
            while (itDelVarsSplit.hasNext()) {
                DeliveryVariations delVars = itDelVarsSplit.next();
                if ((delVars.getID() > 0L) && (!delVars.isOnlyProcessed())) {
                    delVarsSplit.add(delVars);
                    itDelVarsSplit.remove();
                }
            }
            // The running delivered totals are reset before the variations are linked, and again
            // afterwards so that none of the linking totals are left on the lines.
            updateDeliveredAmountNoPickup(packingNotes);
            Collections.sort(delVarsSplit, new LoadOptimizerDeliveryVariationsComparator());
            if (delVarsSplit.size() > 0) {
                Iterator<DeliveryVariations> itDelVars = delVarsSplit.iterator();
                while (itDelVars.hasNext()) {
                    DeliveryVariations delVars = itDelVars.next();
                    linkDeliveryVariations(packingNotes, delVars);
                }
            }
            updateDeliveredAmountNoPickup(packingNotes);
            // The linked variations are added back so that the loop below still stores or removes
            // them.
            processedDelVars.addAll(delVarsSplit);
        }
        Iterator<DeliveryVariations> itDelVars = processedDelVars.iterator();
        while (itDelVars.hasNext()) {
            DeliveryVariations delVars = itDelVars.next();
            if (delVars.isOnlyProcessed()) {
                delVars.setPackingNote(null);
                delVars.setProcessed(true);
                if (proxyPL != null) {
                    proxyPL.setMessage("\t\t" + this.res.getString("The_Following_Product") + " " + delVars.getProduct().getCode() + " "
                            + this.res.getString("having") + this.res.getString("msgSPSize") +
                            " " + delVars.getSizeDefinition().getCode() + " " + this.res.getString("and") + this.res.getString("Finishing_Method") + " " +
                            delVars.getFinishingMethod().getCode() + " " + this.res.getString("not_active_counted_and_processed"));
                }
                this.pdDeliveryVariations.storeInfo(delVars);
            } else if (delVars.getID() == -1L) {
                // New variations are saved only if they belong to this note or if all variations
                // are to be connected. Otherwise they stay in the list for a later note.
                if ((delVars.getCauseNote().equals(packNote)) || (connectAllDelvars)) {
                    delVars.setCauseNote(getMatchingPackingNote(delVars, packingNotes));
                    try {
                        this.pdDeliveryVariations.create(delVars);
                    } catch (UniqueConstrainedException ex) {
                        DeliveryVariations delVarTemp = this.pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(), delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(), delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1L, delVars.isProcessed(), delVars.getDeliveryDate(), delVars.getOrigin(), delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1L, delVars.isUpdateRentQty(), delVars.getSoilCountSubType(), delVars.getReference(), delVars.getWebOrderLine() == null ? -1L : delVars.getWebOrderLine().getID(), delVars.getID(), delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1L, delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1L);
                        if (delVarTemp == null) {
                            throw ex;
                        }
                        delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                        this.pdDeliveryVariations.storeInfo(delVarTemp);
                    }
                    itDelVars.remove();
                }
            } else if ((delVars.getPackingNote() == null) || (delVars.getPackingNote().getID() == -1L) || (delVars.getPackingNote().equals(packNote)) || (connectAllDelvars)) {
                // Under the load optimiser, variations already linked to a stored cart keep that
                // link and are only dropped from the list.
                if ((!this.hasLoadOptimiser) || (bulkPackingNote != null) || (!packNote.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) || (delVars.getPackingNote() == null) || (delVars.getPackingNote().getID() == -1L)) {
                    delVars.setPackingNote(getMatchingPackingNote(delVars, packingNotes));
                    try {
                        this.pdDeliveryVariations.store(delVars);
                    } catch (UniqueConstrainedException ex) {
                        DeliveryVariations delVarTemp = this.pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(), delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(), delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1L, delVars.isProcessed(), delVars.getDeliveryDate(), delVars.getOrigin(), delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1L, delVars.isUpdateRentQty(), delVars.getSoilCountSubType(), delVars.getReference(), delVars.getWebOrderLine() == null ? -1L : delVars.getWebOrderLine().getID(), delVars.getID(), delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1L, delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1L);
                        if (delVarTemp == null) {
                            throw ex;
                        }
                        delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                        this.pdDeliveryVariations.storeInfo(delVarTemp);
                        // The amount now lives on the existing row, so this duplicate row is
                        // deleted.
                        this.pdDeliveryVariations.remove(delVars.getID());
                    }
                }
                itDelVars.remove();
            }
        }
        return generatePackNotes;
    }

    /**
     * Spreads a variation across cart lines that have spare capacity. Each overflow is split off
     * into a new supplementary variation on the full cart, and whatever is left moves on to later
     * carts. If no line has room, the variation keeps its remaining amount and is not stored here.
     */
    private void linkDeliveryVariations(ArrayList<PackingNote> packingNotes, DeliveryVariations delVars) throws ServerArchipelException {
        if (packingNotes.isEmpty()) {
            return;
        }
        for (PackingNote pn : packingNotes) {
            for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
                if (isSameDVAndPNLProductSizeFM(delVars, pnl) &&
                        pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmountNoPickup()) {
                    // A positive variation that is not of origin 1 and whose reason code does not
                    // have inventory trigger 11 first raises a negative running total back to
                    // zero.
                    if (this.hasRelatedLoanBilling) {
                        if ((delVars.getAmount() > 0) && (delVars.getOrigin() != 1) &&
                                (delVars.getReasonCode() == null || delVars.getReasonCode().getInventoryTrigger() != 11) &&
                                (pnl.getDeliveredAmountNoPickup() < 0)) {
                            pnl.setDeliveredAmountNoPickup(0);
                        }
                    }
                    // If the whole amount fits, the variation is linked to this note and the
                    // search stops. Example: 10 to be delivered, 6 already used and an amount of 3
                    // fits. An amount of 5 would split 4 off onto this cart and carry 1 on.
                    if (pnl.getToBeDeliveredAmount() >= pnl.getDeliveredAmountNoPickup() + delVars.getAmount()) {
                        delVars.setPackingNote(pn);
                        pnl.setDeliveredAmountNoPickup(pnl.getDeliveredAmountNoPickup() + delVars.getAmount());
                        this.pdDeliveryVariations.store(delVars);
                        return;
                    } else {
                        DeliveryVariations dvSupplimentary = (DeliveryVariations) delVars.makeCopy();
                        dvSupplimentary.setID(-1L);
                        dvSupplimentary.setAmount(pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmountNoPickup());
                        dvSupplimentary.setPackingNote(pn);
                        pnl.setDeliveredAmountNoPickup(pnl.getDeliveredAmountNoPickup() + dvSupplimentary.getAmount());
                        delVars.setAmount(delVars.getAmount() - dvSupplimentary.getAmount());
                        this.pdDeliveryVariations.create(dvSupplimentary);
                    }
                }
            }
        }
    }

    private void updateDeliveredAmountNoPickup(ArrayList<PackingNote> packingNotes) {
        if (packingNotes.size() > 0) {
            packingNotes.stream()
                    .flatMap(packingNote -> packingNote.getAllPackingNoteLines().stream())
                    .forEach(pnl -> pnl.setDeliveredAmountNoPickup(0));
        }
    }

    private boolean isSameDVAndPNLProductSizeFM(DeliveryVariations delVars, PackingNoteLine pnl) {
        return delVars.getProduct().getID() == pnl.getProduct().getID() &&
                delVars.getSizeDefinition().getID() == pnl.getSizeDefinition().getID() &&
                delVars.getFinishingMethod().getID() == pnl.getFinishingMethod().getID();
    }

    /**
     * Builds the reverse entry for a temporary loan. It is a new, unprocessed variation with the
     * negated amount, dated at the loan's end date, which updates the rent quantity and points
     * back to the original packing note as its cause.
     */
    public DeliveryVariations fillDeliveryVariationsForTemporaryLoan(DeliveryVariations delVars) {
        DeliveryVariations tempLoanDelVars = (DeliveryVariations)delVars.makeCopy();
        tempLoanDelVars.setID(-1L);
        tempLoanDelVars.setAmount(delVars.getAmount() * -1);
        tempLoanDelVars.setDeliveryDate(delVars.getEndDate());
        tempLoanDelVars.setUpdateRentQty(true);
        tempLoanDelVars.setPackingNote(null);
        tempLoanDelVars.setCauseNote(delVars.getPackingNote());
        tempLoanDelVars.setProcessed(false);
        tempLoanDelVars.setEndDate(null);
        return tempLoanDelVars;
    }

    private ArrayList<PackingNote> old_splitPackingNotesToCarts(PackingNote packNote) throws ServerArchipelException {
        ArrayList<PackingNote> packNotes = new ArrayList<>();
        PackingNote pn0 = old_makePackingNote(packNote, 0);
        pn0 = addProductsWithZeroMaxCartQty(pn0, packNote);
        Iterator<PackingNoteLine> it = packNote.getAllPackingNoteLines().iterator();
        while (it.hasNext())
        {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            // A zero max cart qty would divide by zero below. The product is loaded first so that
            // the error message can show its code.
            if (pnl.getProduct().getMaxCartQty() == 0) {
                this.pdProduct.loadInfo(pnl.getProduct());
                throw new PackingNoteGenerator.MaxCartException("Product " + pnl.getProduct().getCode() + ": Max Cart Quantity is 0 !");
            }
            // Whole carts only; the remainder is handled below. Example: to-be-delivered 25 with a
            // max cart qty of 10 gives 2 full-cart notes and a remainder of 5.
            int noOfNotes = pnl.getToBeDeliveredAmount() / pnl.getProduct().getMaxCartQty();
            int stdQty = pnl.getStandardAmount();
            int updateRentQtyOrg = pnl.getUpdateRentQty();
            int restToBeDelivered = pnl.getToBeDeliveredAmount() - pnl.getProduct().getMaxCartQty() * noOfNotes;
            for (int i = 0; i < noOfNotes; i++)
            {
                PackingNote pn = (PackingNote)packNote.makeCopy();
                pn.setAllPackingNoteLines(new ArrayList());
                pn.setAllPNContainers(packNote.getAllPNContainers());
                PackingNoteLine pnl1 = (PackingNoteLine)pnl.makeCopy();
                pnl1.setToBeDeliveredAmount(pnl.getProduct().getMaxCartQty());
                if (pnl1.getDeliveredAmount() > 0) {
                    pnl1.setDeliveredAmount(pnl.getProduct().getMaxCartQty());
                }
                if (pnl1.getDeliveredCogQty() > 0) {
                    pnl1.setDeliveredCogQty(pnl1.getDeliveredAmount());
                }
                // Standard quantity fills the full carts first, in order. Example: standard 15 and
                // cart size 10 give the first cart standard 10 and the second standard 5; any
                // later cart gets standard 0.
                if (stdQty > 0) {
                    if (pnl1.getToBeDeliveredAmount() <= stdQty)
                    {
                        pnl1.setStandardAmount(pnl1.getToBeDeliveredAmount());
                        stdQty -= pnl1.getStandardAmount();
                    }
                    else
                    {
                        pnl1.setStandardAmount(stdQty);
                        stdQty = 0;
                    }
                }
                else {
                    pnl1.setStandardAmount(0);
                }
                // Whatever in the cart is not standard counts as variation, so standard plus
                // variation always equals the max cart qty on these lines.
                pnl1.setVariationAmount(pnl.getProduct().getMaxCartQty() - pnl1.getStandardAmount());
                // The rent-update quantity is capped by each cart's variation. Only the very last
                // note, and only when no remainder follows, takes the whole uncapped rest, so
                // nothing is lost when there is no remainder line to carry it.
                if (i < noOfNotes - 1) {
                    pnl1.setUpdateRentQty(Math.min(pnl1.getVariationAmount(), updateRentQtyOrg));
                } else if (restToBeDelivered > 0) {
                    pnl1.setUpdateRentQty(Math.min(pnl1.getVariationAmount(), updateRentQtyOrg));
                } else {
                    pnl1.setUpdateRentQty(updateRentQtyOrg);
                }
                // Keeps a running balance of the rent-update quantity not yet handed out. It never
                // goes below zero, and whatever is left stays on the remainder line.
                if (updateRentQtyOrg > pnl1.getUpdateRentQty()) {
                    updateRentQtyOrg -= pnl1.getUpdateRentQty();
                } else {
                    updateRentQtyOrg = 0;
                }
                pnl1.setStockCountQty(0);
                pnl1.setNormStockLevel(0);
                pnl1.setPrevDeliveredQty(0);
                pnl1.setPrevStandardQty(0);
                // Only the first full-cart note for a line keeps the replacement quantity, so it
                // is not multiplied across the copies.
                if (i > 0) {
                    pnl1.setReplacementQty(0);
                }
                pn.getAllPackingNoteLines().add(pnl1);
                packNotes.add(pn);
            }
            // The source line keeps only the remainder. If nothing is left, it is removed, so only
            // partial carts reach the grouping loop below.
            pnl.setToBeDeliveredAmount(restToBeDelivered);
            // The leftover standard is written back only when positive. Otherwise the line keeps
            // its previous standard amount.
            if (stdQty > 0) {
                pnl.setStandardAmount(stdQty);
            }
            pnl.setUpdateRentQty(updateRentQtyOrg);
            if (pnl.getToBeDeliveredAmount() == 0) {
                it.remove();
            }
        }
        // Orders the remaining lines by packing sequence and then by how full a cart they would
        // make, fullest first, before they are grouped per sequence.
        Collections.sort(packNote.getAllPackingNoteLines(), new Old_MySequenceComparator());
        // This loop ends only if old_makePackingNote takes the lines it packs out of packNote's
        // list. Each pass starts a note at the packing sequence of the first remaining line.
        while (!packNote.getAllPackingNoteLines().isEmpty())
        {
            PackingNoteLine pnl = (PackingNoteLine)packNote.getAllPackingNoteLines().get(0);
            PackingNote pn = old_makePackingNote(packNote, pnl.getPackingSequence());
            packNotes.add(pn);
        }
        if (packNotes.size() > 0) {
            Collections.sort(packNotes, new MyPNSequenceComparator());
        }
        // The note built for products with a zero max cart qty always goes last, after the
        // sequence sort.
        if (pn0 != null) {
            packNotes.add(pn0);
        }
        return packNotes;
    }

}
