package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    private IPDProduct pdProduct;

    public static class MaxCartException extends RuntimeException {

        public MaxCartException(String message) {
            super(message);
        }

    }

    // maybe split over several carts
    private ArrayList splitPackingNotesToCarts(PackingNote packNote) throws ServerArchipelException {
        ArrayList<PackingNote> packNotes = new ArrayList<PackingNote>();
        int loadSequenceNr = 1;
        PackingNote packNoteNotOnCart = makePackingNoteNotonCart(packNote);
        // packNote contains only cart lines now

        // fillpercentage of cart! (65x65x65...)
        double maxFillPerc = (double)packNote.getTransportArticle().getMaxFillPercentage() / 100.0;
        // loop product by product
        Collections.sort(packNote.getAllPackingNoteLines(), new MyLoadOptimizerComparator());
        Iterator it = packNote.getAllPackingNoteLines().iterator();
        int packGroup = -1;
        PackingNote packNoteTemp = null;
        ArrayList<PackingNote> packingNotesPerGroup = new ArrayList<PackingNote>();
        while (it.hasNext()) {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            // creates 1 PackingNote per different packingGroup !!
            if (pnl.getProduct().getPackingGroup() != packGroup) {
                // Each group starts as a copy of the cart note, and its lines are added
                // afterwards, so lines are not shared between groups.
                packNoteTemp = (PackingNote) packNote.makeCopy();
                packGroup = pnl.getProduct().getPackingGroup();
                //create new packingNoteGroup
                packingNotesPerGroup.add(packNoteTemp);
            }
            packNoteTemp.addPackingNoteLine(pnl);        
        }    
        
        //per packGroup
        for (int j = 0; j < packingNotesPerGroup.size(); j++){
            ArrayList<PackingNote> packNotesGroup = new ArrayList<PackingNote>();
            PackingNote packNoteGroup = packingNotesPerGroup.get(j);

            // loop product by product
            it = packNoteGroup.getAllPackingNoteLines().iterator();
            boolean hasBaseProduct = false;

            while (it.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it.next();
                
                if (!hasBaseProduct && pnl.getProduct().getPackingProductType() == 1) {
                    hasBaseProduct = true;
                }
                // leave loop at the first supplement article once a base packingtype is detected
                // in that case no supplement article may be loaded onto the cart!
                if (pnl.getProduct().getPackingProductType() == 2 && hasBaseProduct) {
                    break;
                }
                
    
                double volumeFactor = pnl.isIgnoreVolumeFactorFromTransportArticle() ? 1.0 : packNoteGroup.getTransportArticle().getVolumeFactor();
                // The fill percentage only limits carts that hold a base product; supplement-only
                // groups may use the full cart capacity times the volume factor.
                double aux = pnl.getProduct().getMaxCartQty() * volumeFactor * (hasBaseProduct ? maxFillPerc : 1.0);
                int maxFillQty = (int) aux;
                // Truncation can turn a small positive capacity into 0, which would make the
                // division below by zero; any positive capacity is therefore raised to at least
                // one bundle.
                if (maxFillQty == 0 && aux > 0){
                    maxFillQty = 1;
                }
    
                // take multiple of bundle !! eg: 64 + 48 => 48 => 2 packing notes 48+ 16
                // dryerpoeder PB 64 kg
                int noOfNotes = pnl.getToBeDeliveredAmount() / (maxFillQty * pnl.getBundleQty());
                // The remainder stays on the original line and is later either combined into
                // another group note or placed in the free space of an existing note; with
                // maxFillQty 48 and bundle 1, 112 to deliver gives 2 full notes of 48 and a rest
                // of 16.
                int restToBeDelivered = pnl.getToBeDeliveredAmount() % (maxFillQty * pnl.getBundleQty());
                // save changed values adjust at end of method!
                int stdQty = pnl.getStandardAmount();
                int updateRentQtyOrg = pnl.getUpdateRentQty();
                int variationAmount = pnl.getVariationAmount();
                int prevRejects = pnl.getNoChargePrevRejected();
                int prevShortages = pnl.getNoChargePrevShortage();
                for (int i = 0; i < noOfNotes; i++) {
                    PackingNote pn = (PackingNote) packNoteGroup.makeCopy();
                    pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
                    pn.setAllPNContainers(packNote.getAllPNContainers());
    
                    PackingNoteLine newLine = (PackingNoteLine) pnl.makeCopy();
                    newLine.setToBeDeliveredAmount(maxFillQty * pnl.getBundleQty());
    
                    // split excessQty also
                    newLine.setDeliveredExclExcessQty(
                            pnl.getDeliveredExclExcessQty() > newLine.getToBeDeliveredAmount() ? newLine.getToBeDeliveredAmount()
                                    : pnl.getDeliveredExclExcessQty());
                    // The original keeps only what was not given to this note, so the excess
                    // quantity over all split lines adds up to the starting value.
                    pnl.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() - newLine.getDeliveredExclExcessQty());
    
                    // split qtysold
                    newLine.setQtySold(pnl.getQtySold() > newLine.getToBeDeliveredAmount() ? newLine.getToBeDeliveredAmount() : pnl.getQtySold());
                    pnl.setQtySold(pnl.getQtySold() - newLine.getQtySold());
    
                    newLine.setHeavySoilQty(pnl.getHeavySoilQty());
                    // Heavy soil quantity moves entirely to the first split note; later notes copy
                    // the already-zeroed value.
                    pnl.setHeavySoilQty(0);
    
                    // Replacement quantities are cleared on the original after copying, so only
                    // the first split note carries them.
                    pnl.setReplacementQty(0);
                    pnl.setReplacementLossQty(0);
    
                    if (newLine.getDeliveredAmount() > 0) {
                        newLine.setDeliveredAmount(maxFillQty * pnl.getBundleQty());
                    }
                    if (newLine.getDeliveredCogQty() > 0) {
                        newLine.setDeliveredCogQty(newLine.getDeliveredAmount());
                    }
    
                    // adapt standardQty from old value
                    if (stdQty > 0) {
                        if (newLine.getToBeDeliveredAmount() <= stdQty) {
                                newLine.setStandardAmount(newLine.getToBeDeliveredAmount());
                                stdQty = stdQty - newLine.getStandardAmount();
                        } else{
                                newLine.setStandardAmount(stdQty);
                                stdQty = 0;
                        }
                    } else{
                        newLine.setStandardAmount(0);
                    }
                    // adapt variation Qty from old value
                    if (variationAmount > 0 && (newLine.getStandardAmount()<newLine.getToBeDeliveredAmount())) {
                        if (newLine.getToBeDeliveredAmount() <= variationAmount + newLine.getStandardAmount()) {
                            newLine.setVariationAmount(newLine.getToBeDeliveredAmount() - newLine.getStandardAmount());
                            variationAmount = variationAmount - newLine.getVariationAmount();
                        } else{
                                newLine.setVariationAmount(variationAmount);
                                variationAmount = 0;
                        }
                        
                    }else{
                        newLine.setVariationAmount(0);
                    }
                    // adapt prevRejects Qty from old value
                    if (prevRejects > 0) {
                        if (newLine.getToBeDeliveredAmount() <= prevRejects) {
                            newLine.setNoChargePrevRejected(newLine.getToBeDeliveredAmount());
                            prevRejects = prevRejects - newLine.getNoChargePrevRejected();
                        } else{
                            newLine.setNoChargePrevRejected(prevRejects);
                            prevRejects = 0;
                        }
                    } else{
                        newLine.setNoChargePrevRejected(0);
                    }
                    // adapt prevShortages Qty from old value
                    if (prevShortages > 0) {
                        if (newLine.getToBeDeliveredAmount() <= prevShortages) {
                            newLine.setNoChargePrevShortage(newLine.getToBeDeliveredAmount());
                            prevShortages = prevShortages - newLine.getNoChargePrevShortage();
                        } else{
                            newLine.setNoChargePrevShortage(prevShortages);
                            prevShortages = 0;
                        }
                    } else{
                        newLine.setNoChargePrevShortage(0);
                    }
    
    
                    // adapt rentQty from old value
                    if (i < noOfNotes - 1) {
                        // all but last note
                        newLine.setUpdateRentQty(Math.min(newLine.getVariationAmount(), updateRentQtyOrg));
                    } else {
                        // last note
                        if (restToBeDelivered > 0) {
                            newLine.setUpdateRentQty(Math.min(newLine.getVariationAmount(), updateRentQtyOrg)); // rest of update Rent
                                                                                                                // in last note!!
                        } else {
                            newLine.setUpdateRentQty(updateRentQtyOrg);
                        }
    
                    }
    
                    // Kept from going negative when a note takes more rent quantity than is left.
                    if (updateRentQtyOrg > newLine.getUpdateRentQty()) {
                        updateRentQtyOrg = updateRentQtyOrg - newLine.getUpdateRentQty();
                    } else {
                        updateRentQtyOrg = 0;
                    }
    
    
                    // Stock count and previous-delivery figures are not copied to split notes.
                    newLine.setStockCountQty(0);
                    newLine.setNormStockLevel(0);
                    newLine.setPrevDeliveredQty(0);
                    newLine.setPrevStandardQty(0);
    
                    if (newLine.getToBeDeliveredAmount() != 0) {
                        pn.getAllPackingNoteLines().add(newLine);
                    }
    
    
                    if (pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        pn.setPackingNoteReportType((short) 1);
                    }
    
                    // The sequence number is incremented even when the note is dropped below for
                    // having no lines, so numbers can have gaps.
                    pn.setLoadSequenceNr(loadSequenceNr++);
                    if (pn.getAllPackingNoteLines() != null && pn.getAllPackingNoteLines().size() > 0) {
                        packNotesGroup.add(pn);
                    }
                }
    
                pnl.setToBeDeliveredAmount(restToBeDelivered);
                pnl.setStandardAmount(stdQty);
                pnl.setVariationAmount(variationAmount);
                pnl.setUpdateRentQty(updateRentQtyOrg);
                pnl.setNoChargePrevRejected(prevRejects);
                pnl.setNoChargePrevShortage(prevShortages);
    
                if (pnl.getToBeDeliveredAmount() == 0) {
                    it.remove();
                }
            }
    
            // vrije plaats . samen met onderstaande loop herschrijven extra product op cart te combineren
            Collections.sort(packNoteGroup.getAllPackingNoteLines(), new MySequenceComparator(packNoteGroup));
            while (!packNoteGroup.getAllPackingNoteLines().isEmpty()) {
                PackingNoteLine pnl = (PackingNoteLine) packNoteGroup.getAllPackingNoteLines().get(0);
                if (pnl.getProduct().getPackingProductType() == 2) {
                    break;
                }
    
                // makePackingNote removes the lines it packs from packNoteGroup; if it never
                // removes a line, this loop would not end.
                PackingNote pn = makePackingNote(packNoteGroup, true);
                if (pn != null) {
                    if (pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        pn.setPackingNoteReportType((short) 1);
                    }
                    pn.setLoadSequenceNr(loadSequenceNr++);
                    packNotesGroup.add(pn);
                }
            }
    
    
            // plaats overige artikelen
            Iterator<PackingNoteLine> itRest = packNoteGroup.getAllPackingNoteLines().iterator();
            // start packing from last bon to allow first bon to be filled up
            Collections.reverse(packNotesGroup);
            while (itRest.hasNext()) {
                PackingNoteLine pnl = itRest.next();
                // loop through notes
                Iterator<PackingNote> itNotes = packNotesGroup.iterator();
                while (itNotes.hasNext() && pnl.getToBeDeliveredAmount() > 0) {
                    PackingNote pnn = itNotes.next();
                    int newPerc = 0;
                    // vrije plaats berekenen. als kist van 85 % is opgevuld moet onderzocht worden of
                    // andere artikelen
                    // op het vrije stuk ruimte op kist met kist-max-vulpercentage kunnen geladen
                    // worden
                    int percBase = 0;
                    int percSupp = 0;
                    
                    for (PackingNoteLine noteLine : pnn.getAllPackingNoteLines()) {
                        double volumeFactor = noteLine.isIgnoreVolumeFactorFromTransportArticle() ? 1.0 : pnn.getTransportArticle().getVolumeFactor();
                        double fillPerc = volumeFactor * pnn.getTransportArticle().getMaxFillPercentage() / 100.0;
    
                        if (noteLine.getProduct().getPackingProductType() == 1) {
                            // Base
                            percBase = percBase + (int) Math.round(
                                    ((double) noteLine.getToBeDeliveredAmount() / noteLine.getBundleQty())
                                    * 100.0 / (noteLine.getProduct().getMaxCartQty() * fillPerc));
                        } else {
                            // supplement
                            percSupp = percSupp + (int) Math.round(
                                    ((double) noteLine.getToBeDeliveredAmount() / noteLine.getBundleQty())
                                    * 100.0 / (noteLine.getProduct().getMaxCartQty() * volumeFactor));
                        }
                    }
                    // vrije ruimte berekenen
                    if (pnl.getProduct().getPackingProductType() == 2) {
                        // For a supplement, base usage is scaled back to real cart space: with max
                        // fill 85 and percBase 100, 100 - 85 - percSupp of the cart is still free.
                        newPerc = 100 - (int) Math.round(pnn.getTransportArticle().getMaxFillPercentage() * (double)percBase / 100.0) - percSupp;
                    } else {
                        newPerc = 100 - percBase;
                    }
    
                    // No line is added when the note has no free space; the next note is tried
                    // instead.
                    if (newPerc > 0) {
                        double volumeFactor = pnl.isIgnoreVolumeFactorFromTransportArticle() ? 1.0 : packNoteGroup.getTransportArticle().getVolumeFactor();
                        int maxFillQty = (int) ((pnl.getProduct().getMaxCartQty() * volumeFactor * newPerc) / 100.0);
                        PackingNoteLine newLine = (PackingNoteLine) pnl.makeCopy();
    
                        int prevRejects = newLine.getNoChargePrevRejected();
                        int prevShortages = newLine.getNoChargePrevShortage();
    
                        newLine.setHeavySoilQty(pnl.getHeavySoilQty());
                        pnl.setHeavySoilQty(0);
    
                        // Capacity is capped at the whole bundles still to deliver, so a line
                        // never receives more than remains.
                        if (maxFillQty * pnl.getBundleQty() > pnl.getToBeDeliveredAmount()) {
                            // maximaal beschikbare artikelen op cart
                            maxFillQty = pnl.getToBeDeliveredAmount() / pnl.getBundleQty();
                        }
    
                        newLine.setToBeDeliveredAmount(maxFillQty * pnl.getBundleQty());
    
                        // split excessQty also
                        newLine.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() > newLine.getToBeDeliveredAmount()
                                ? newLine.getToBeDeliveredAmount() : pnl.getDeliveredExclExcessQty());
                        pnl.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() - newLine.getDeliveredExclExcessQty());
    
                        // split qtysold
                        newLine.setQtySold(pnl.getQtySold() > newLine.getToBeDeliveredAmount() ? newLine.getToBeDeliveredAmount() : pnl.getQtySold());
                        pnl.setQtySold(pnl.getQtySold() - newLine.getQtySold());
    
                        if (newLine.getDeliveredAmount() > 0) {
                            newLine.setDeliveredAmount(maxFillQty * pnl.getBundleQty());
                        }
                        if (newLine.getDeliveredCogQty() > 0) {
                            newLine.setDeliveredCogQty(newLine.getDeliveredAmount());
                        }
    
                        // adapt standardQty
                        if (newLine.getStandardAmount() > 0) {
                            if (newLine.getToBeDeliveredAmount() <= newLine.getStandardAmount()) {
                                newLine.setStandardAmount(newLine.getToBeDeliveredAmount());
                            }
                        }else{
                            newLine.setStandardAmount(0);
                        }
                        // adapt prevRejects Qty from old value
                        if (prevRejects > 0) {
                            if (newLine.getToBeDeliveredAmount() <= prevRejects) {
                                newLine.setNoChargePrevRejected(newLine.getToBeDeliveredAmount());
                                prevRejects = prevRejects - newLine.getNoChargePrevRejected();
                            } else{
                                newLine.setNoChargePrevRejected(prevRejects);
                                prevRejects = 0;
                            }
                        } else{
                            newLine.setNoChargePrevRejected(0);
                        }
                        // adapt prevShortages Qty from old value
                        if (prevShortages > 0) {
                            if (newLine.getToBeDeliveredAmount() <= prevShortages) {
                                newLine.setNoChargePrevShortage(newLine.getToBeDeliveredAmount());
                                prevShortages = prevShortages - newLine.getNoChargePrevShortage();
                            } else{
                                newLine.setNoChargePrevShortage(prevShortages);
                                prevShortages = 0;
                            }
                        } else{
                            newLine.setNoChargePrevShortage(0);
                        }
    
                        // Here variation is derived from the standard amount instead of shared out
                        // like in the full-cart split.
                        newLine.setVariationAmount(newLine.getToBeDeliveredAmount() - newLine.getStandardAmount());
                        pnl.setVariationAmount(pnl.getVariationAmount() - newLine.getVariationAmount());
                        pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - newLine.getToBeDeliveredAmount());
                        pnl.setNoChargePrevRejected(prevRejects);
                        pnl.setNoChargePrevShortage(prevShortages);
    
                        if (newLine.getToBeDeliveredAmount() != 0) {
                            pnn.addPackingNoteLine(newLine);
                        }
                    }
                }
    
                // Only fully placed lines leave the group; anything left over gets new notes in
                // the loop below.
                if (pnl.getToBeDeliveredAmount() == 0) {
                    itRest.remove();
                }
            }
            Collections.reverse(packNotesGroup);
            // nieuwe nota maken
            while (!packNoteGroup.getAllPackingNoteLines().isEmpty()) {
                PackingNote pn = makePackingNote(packNoteGroup, false);
                if (pn != null) {
                    if (pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        pn.setPackingNoteReportType((short) 1);
                    }
                    pn.setLoadSequenceNr(loadSequenceNr++);
                    packNotesGroup.add(pn);
                }
            }
            packNotes.addAll(packNotesGroup);
        }
        // Lines not carried on a cart always go last, with the highest load sequence number.
        if (packNoteNotOnCart != null) {
            packNoteNotOnCart.setLoadSequenceNr(loadSequenceNr++);
            packNotes.add(packNoteNotOnCart);
        }
        return packNotes;
    } // splitPackingNotesToCarts

    // Fills a packing note with the lines of the given packing sequence, up to 100% of the cart
    private PackingNote old_makePackingNote(PackingNote packNote, int sequence) throws ServerArchipelException {
        PackingNote pn = (PackingNote) packNote.makeCopy();
        pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
        pn.setAllPNContainers(packNote.getAllPNContainers());

        int currentPercentage = 0;
        Iterator it = packNote.getAllPackingNoteLines().iterator();
        while (it.hasNext()) {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            if (pnl.getPackingSequence() == sequence) {
                if (sequence != 0) {
                    if (pnl.getProduct().getMaxCartQty() == 0) {
                        pdProduct.loadInfo(pnl.getProduct());
                        // The product info is loaded before throwing so the message can name its
                        // code; a max cart quantity of 0 would otherwise divide by zero.
                        throw new MaxCartException("Product " + pnl.getProduct().getCode() + ": Max Cart Quantity is 0 !");
                    }
                    // Percentage of the cart taken by this line, e.g. 30 of a max of 120 gives 25.
                    int newPerc = (int)Math.round(((double)(pnl.getToBeDeliveredAmount()*100) / pnl.getProduct().getMaxCartQty()));
                    // Lines are taken in list order and the note is closed at the first line that
                    // no longer fits, even if later lines would still fit.
                    if (newPerc + currentPercentage <= 100) {
                        if (pnl.getDeliveredAmount() > 0) {
                            pnl.setDeliveredAmount(pnl.getToBeDeliveredAmount());
                        }
                        if (pnl.getDeliveredCogQty() > 0) {
                            pnl.setDeliveredCogQty(pnl.getDeliveredAmount());
                        }
                        pnl.setVariationAmount(pnl.getToBeDeliveredAmount() - pnl.getStandardAmount());
                        pn.getAllPackingNoteLines().add(pnl);
                        it.remove();
                        currentPercentage = currentPercentage + newPerc;
                        if (currentPercentage == 100) {
                            return pn;
                        }
                    } else {
                        // doesn't fit anymore on Transportarticle, return packingnote
                        return pn;
                    }
                } else {
                    // Lines with sequence 0 do not count toward the cart percentage and are always
                    // added.
                    pn.getAllPackingNoteLines().add(pnl);
                    it.remove();
                }
            }
        }
        // Null means no line matched the sequence, so callers must handle a missing note.
        if (pn.getAllPackingNoteLines().isEmpty()) {
            return null;
        } else {
            return pn;
        }
    }

}
