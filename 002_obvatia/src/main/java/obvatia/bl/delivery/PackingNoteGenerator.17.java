package obvatia.bl.delivery;

import obvatia.bl.AmountPerDay;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    private Session session = AppServer.getCurrentSession();
    private IPDDistributionPoint pdDistributionPoint;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDPlantProductSettings pdPlantProductSettings;
    private boolean hasFillPercentage;
    private boolean hasRelatedLoanBilling;
    private boolean isCustomerLLG;
    private int shortageOverdelivery;
    private int deliverSoilAbuseQuantity;


    
    public static class HelperDay{
        public java.sql.Date date;
        public int closeStatus;
        
        HelperDay(java.sql.Date date, int closeStatus){
            this.date = date;
            this.closeStatus = closeStatus;
        }
    }
    

    private void computeRentalQuantityAdjustments(PackingNote packNote, PackingNoteLine packNoteLine, ArrayList<DeliveryVariations> processedDelVars, ArrayList<DeliveryVariations> soilCountDelVars, long plpdpID, boolean rentalqtyadjsplitup) throws ServerArchipelException {
        int scIdx = 0;
        int dvIdx = 0;
    
        int scQty = 0;
        int dvQty = 0;
        int mQty = 0;
        int alReadyProcessedQuantities =0;
        boolean soilRead = false;
        boolean dvRead = false;
    
        DeliveryVariations soilCountDelVar = null;
        DeliveryVariations dv = null;
    
        ArrayList<DeliveryVariations> onlyPozitiveDelVars = new ArrayList<DeliveryVariations>();
        int soilnegative = 0;
    
        for (DeliveryVariations delVar : soilCountDelVars) {
            if (delVar.getAmount() < 0) {
                soilnegative = soilnegative + delVar.getAmount();
            } else {
                onlyPozitiveDelVars.add(delVar);
            }
        }
    
        ArrayList<DeliveryVariations> delVarsForUpdRQA = new ArrayList<DeliveryVariations>();
    
        for (DeliveryVariations d1 : processedDelVars) {
            if ((d1.getOrigin() == 1)
                    || (d1.isUpdateRentQty() && d1.getAmount() < 0 && !d1.isAddToExistingPN())) {
                delVarsForUpdRQA.add(d1);
            }
        }
    
        soilCountDelVars = onlyPozitiveDelVars;
    
        // Pairs soil counts with rental-updating variations like a merge: each pass books one
        // adjustment of mQty, then advances whichever side was used up and carries the rest of the
        // other into the next pass. The loop stops as soon as either list runs out, so leftover
        // quantity on the other side gets no adjustment.
        while (scIdx < soilCountDelVars.size() && dvIdx < delVarsForUpdRQA.size()) {
    
            if (!soilRead) {
                soilCountDelVar = soilCountDelVars.get(scIdx);
                scQty = soilCountDelVar.getAmount();
                soilRead = true;
                // Negative soil counts were summed in soilnegative and are offset against positive
                // counts in list order. For example, soilnegative -5 and counts 3 then 4 give -2
                // after the first, which is skipped, then 2 after the second, which becomes scQty.
                if (soilnegative < 0) {
                    soilnegative = soilnegative + scQty;
                    scQty = soilnegative;
                }
                // While the net is still negative and more positive counts remain, the pass just
                // moves on so the next count can absorb the rest. soilRead stays true, so scIdx is
                // not advanced here.
                if ((soilnegative < 0) && (scIdx < (soilCountDelVars.size() - 1))) {
                    continue;
                }
            }
    
            if (!dvRead) {
                dv = delVarsForUpdRQA.get(dvIdx);
                // skip variations that must not update the rental quantity
                while ((!dv.isUpdateRentQty() || dv.getID() <= 0 || (hasRelatedLoanBilling && dv.getAmount() >= 0)) && dvIdx < delVarsForUpdRQA.size()) {
                    dvIdx++;
                    if (dvIdx < delVarsForUpdRQA.size()) {
                        if (soilCountDelVar.getProduct().getID() == dv.getProduct().getID()
                                && soilCountDelVar.getSizeDefinition().getID() == dv.getSizeDefinition().getID()
                                && soilCountDelVar.getFinishingMethod().getID() == dv.getFinishingMethod().getID()) {
                            dv = delVarsForUpdRQA.get(dvIdx);
                        }
                    }
                }
                // Every remaining variation was skipped, so nothing is left to pair and the method
                // ends with no further adjustments.
                if (dvIdx == delVarsForUpdRQA.size()) {
                    return;
                }
    
                dvRead = true;
                dvQty = dv.getAmount();
            }
    
            // Variation amounts here are normally negative while scQty is positive, so mQty is the
            // one closer to zero. For example, dvQty -3 and scQty 5 give -3, and dvQty -8 and
            // scQty 5 give -5.
            if (dvQty >= -scQty) {
                mQty = dvQty;
            } else {
                mQty = -scQty;
            }
            
            // For an LLG customer whose reason has inventory trigger 2, the adjustment is dated by
            // the packing note delivery date instead of the variation's own date.
            boolean dvAdjustmentLLG = isCustomerLLG && dv.getAdjustmentReason() != null && dv.getAdjustmentReason().getInventoryTrigger() == 2;
    
            createRentalQuantityAdjustment(
                    plpdpID,
                    mQty,
                    dv.getAdjustmentReason(),
                    dv.getReference(),
                    dv.getID(),
                    ((dv.getAdjustmentReason() != null) ? dv.getAdjustmentReason().isSampleIssue() : false),
                    dv.getChargeStartDate(),
                    soilCountDelVar.getOrigin() == 3 ? soilCountDelVar.getDeliveryDate() : soilCountDelVar.getSoilCountDate(),
                    packNoteLine,
                    dv.getOrigin(),
                    dvAdjustmentLLG ? packNote.getDeliveryDate() : dv.getDeliveryDate(),
                    dv.getDeliveryDate(),
                    rentalqtyadjsplitup,
                    false,
                    alReadyProcessedQuantities);
    
            // Running total of quantities booked so far in this call.
            // createRentalQuantityAdjustment uses it so that earlier adjustments count against the
            // loan stock still available.
            alReadyProcessedQuantities = alReadyProcessedQuantities+mQty;
            // When mQty equals -scQty the soil count is used up and the next one is read.
            // Otherwise the negative mQty is added, which reduces the remaining scQty.
            if (mQty == -scQty) {
                scIdx++;
                soilRead = false;
            } else {
                scQty = scQty + mQty;
            }
            // Same rule for the variation side: either move to the next one, or keep the unused
            // remainder in dvQty.
            if (mQty == dvQty) {
                dvIdx++;
                dvRead = false;
            } else {
                dvQty = dvQty - mQty;
            }
        }
    
    }

    /**
     * Creates or extends one rental quantity adjustment and records its ID on the packing note
     * line. If the lookup by unique key finds an existing row, the quantity is added to it. Loan
     * adjustments (origin 2) are capped at the rented stock that is still open.
     */
    private void createRentalQuantityAdjustment(
            long plpdpID,
            int quantity,
            ReasonCode reasonCode,
            String reference,
            long delVarID,
            boolean sampleItem,
            java.sql.Date chargeStartDate,
            java.sql.Date soilCountDate,
            PackingNoteLine packNoteLine,
            int origin,
            java.sql.Date deliveryDate,
            java.sql.Date originalDeliveryDate,
            boolean rentalqtyadjsplitup,
            boolean phaseInLinenORS,
            int alReadyProcessedQuantities) throws ServerArchipelException {
    
        // A zero quantity books nothing and adds no ID to the line.
        if (quantity == 0) {
            return;
        }
        
        boolean dvAdjustmentLLG = isCustomerLLG && reasonCode != null && reasonCode.getInventoryTrigger() == 2;

        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        java.sql.Date adjustmentDate = null;
    
        // Without split-up, a charge start date acts as a lower bound on the adjustment date.
        // Without it, origin 3 and LLG trigger 2 use the delivery date, and all others use the
        // soil count date, or today when that is missing. With split-up the date is always today.
        if (!rentalqtyadjsplitup) {
            if (chargeStartDate == null) {
                if (origin == 3 || dvAdjustmentLLG) {
                    adjustmentDate = deliveryDate;
                } else {
                    if (soilCountDate == null) {
                        adjustmentDate = currentDate;
                    } else {
                        adjustmentDate = soilCountDate;
                    }
                }
            } else {
                if (soilCountDate == null) {
                    adjustmentDate = ABSUtil.getMaxDateAcceptNull(currentDate, chargeStartDate);
                } else {
                    adjustmentDate = ABSUtil.getMaxDateAcceptNull(soilCountDate, chargeStartDate);
                }
            }
        } else {
            adjustmentDate = currentDate;
        }
    
        RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
        rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
        // For phase-in the delivery date replaces the computed date, even though that date was
        // still calculated above.
        rentalQtyAdjustment.setAdjustmentDate(phaseInLinenORS ? deliveryDate : adjustmentDate);
        rentalQtyAdjustment.setQuantity(quantity);
        rentalQtyAdjustment.setReasonCode(reasonCode);
        rentalQtyAdjustment.setRemark(reference);
        // Only inventory trigger 3 marks the adjustment as a loan (origin 2); every other case
        // gets 0.
        rentalQtyAdjustment.setOrigin((reasonCode != null && reasonCode.getInventoryTrigger() == 3) ? 2 : 0);
        rentalQtyAdjustment.setDeliveryVariation(new DeliveryVariations(delVarID));
        rentalQtyAdjustment.setSampleItem(sampleItem);
    
        long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
        int totalLoanRQAs = 0;
        // For loan adjustments, fetch the customer's current rented quantity for this product,
        // size and finishing method as of the chosen date. It is used below to keep the balance
        // from going negative.
        if (rentalQtyAdjustment.getOrigin() == 2) {
            pdProductListPerDistributionPoint.loadInfo(rentalQtyAdjustment.getProductListPerDistributionPoint());
            long customerID = pdDistributionPoint.getCustomerOfDistributionPoint(rentalQtyAdjustment.getProductListPerDistributionPoint().getDistributionPoint().getID());
            totalLoanRQAs = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customerID,
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getProduct().getID(),
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getSizeDefinition().getID(),
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getFinishingMethod().getID(),
                    rentalqtyadjsplitup ? currentDate : ABSUtil.getMaxDateAcceptNull(chargeStartDate != null ? chargeStartDate : originalDeliveryDate, adjustmentDate),
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getDistributionPoint().getID(),
                    2,
                    false);
        }
        if (rqaID > 0) {
            rentalQtyAdjustment.setID(rqaID);
            pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
            // loadInfo overwrites these two fields with the stored row, so they are set again from
            // the current call.
            rentalQtyAdjustment.setDeliveryVariation(new DeliveryVariations(delVarID));
            rentalQtyAdjustment.setRemark(reference);
           
            // The loaded quantity, less what this call already booked, would take the loan balance
            // below zero. The requested quantity is appended to the remark, and the stored
            // quantity is reduced only by the rented amount. For example, stored -2, rented 5 and
            // already booked -4 give -2 + 5 + 4 = 7, which is not below zero, so the normal branch
            // applies.
            if (rentalQtyAdjustment.getOrigin() == 2 && rentalQtyAdjustment.getQuantity() < 0 
            		&& (totalLoanRQAs + rentalQtyAdjustment.getQuantity()-alReadyProcessedQuantities) < 0 ) {  
            	// si il n'y a pas suffisamment de qté en location on ajoute un écart de valorisation
            	rentalQtyAdjustment.setRemark((rentalQtyAdjustment.getRemark() !=null ? rentalQtyAdjustment.getRemark() : "")+";"+String.valueOf(rentalQtyAdjustment.getQuantity()));
            	rentalQtyAdjustment.setQuantity( rentalQtyAdjustment.getQuantity() + totalLoanRQAs*-1);
            	
            } else {
            	// The normal case adds the new quantity to the one already stored.
            	rentalQtyAdjustment.setQuantity(quantity + rentalQtyAdjustment.getQuantity());
            }
    
            pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
        } else {
        	
        	// si il n'y a pas suffisamment de qté en location on ajoute un écart de valorisation
        	if (totalLoanRQAs != 0 && rentalQtyAdjustment.getOrigin() == 2 && rentalQtyAdjustment.getQuantity() < 0 &&
        		totalLoanRQAs + rentalQtyAdjustment.getQuantity()< 0) {
        		rentalQtyAdjustment.setRemark((rentalQtyAdjustment.getRemark() !=null ? rentalQtyAdjustment.getRemark() : "")+";"+String.valueOf(rentalQtyAdjustment.getQuantity()));
        		rentalQtyAdjustment.setQuantity( totalLoanRQAs*-1);
            }
            rqaID = pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
        }
    
        // The ID list is created lazily, because a line may carry several adjustment IDs.
        if (packNoteLine.getRqaIDS() == null) {
            packNoteLine.setRqaIDS(new ArrayList<Long>());
        }
        packNoteLine.getRqaIDS().add(Long.valueOf(rqaID));
    }

    private boolean calculateStdAmounts(PackingNoteLine packNoteLine,
            StandardDeliveryLine stdDelHistory,
            java.sql.Date deliveryDate,
            Department department,
            ArrayList<HelperDay> helperDates,
            boolean includeHolidayUsageFactor,
            ProductListPerCustomer plpc) throws ServerArchipelException{
    
        // With no delivery scheme the standard amount is 0.
        if (stdDelHistory.getDeliveryScheme() == null) {
            packNoteLine.setStandardAmount(0);
            return true;
        } else {
            int dayNo = ABSUtil.getABSDayOfWeek(deliveryDate);
    
            // Standard quantity definition 1 uses only the delivery weekday, scaled in turn by the
            // holiday usage factor, occupancy and fill percentage, each rounded up. For example,
            // 10 at 75% gives 8. Every other definition adds up the helper dates.
            if (department.getCustomer().getStandardQtyDefinition() == 1) {
                int stdDelAmount = getStdAmountPerDay(stdDelHistory.getAllAmounts(), dayNo);
    
                if (includeHolidayUsageFactor) {
                    stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * stdDelHistory.getProductListPerDistrPoint().getHolydayUsageFactor() / 100);
                }
                if (stdDelHistory.getProductListPerDistrPoint().getProduct().isOccupancyRelated()) {
                    stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * department.getOccupancy() / 100);
                }
                if (hasFillPercentage) {
                    // Fill percentage order: a customer-specific value first, then the plant
                    // product settings, then 100 if neither gives one or the lookup fails.
                    long fillPercentage = 100;
                    if (plpc != null && plpc.getSpecificFillPercentage() != null) {
                        fillPercentage = plpc.getSpecificFillPercentage();
                    } else {
                        PlantProductSettings pps = null;
                        if (plpc != null) {
                            try {
                                pps = pdPlantProductSettings.getUnique(session.getCurrentBusinessUnit().getPlant().getID(), plpc.getProduct().getID());
                            } catch (Exception ex) {
                                // only log it; the default of 100 is used
                                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                            }
                        }
                        if (pps != null && pps.getFillPercentage() != null) {
                            fillPercentage = pps.getFillPercentage();
                        }
                    }
                    stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * fillPercentage / 100);
                }
                packNoteLine.setStandardAmount(stdDelAmount);
                return true;
            } else {
                int totalAmount = 0;
                for (HelperDay hd : helperDates) {
                    int stdDelAmount = getStdAmountPerDay(stdDelHistory.getAllAmounts(), ABSUtil.getABSDayOfWeek(hd.date));
    
                    // Close status 2 applies the holiday usage factor, and 1 means a closed day
                    // that contributes nothing. The holiday factor for the delivery date itself is
                    // applied only on an open day (status 0). Fill percentage is not applied in
                    // this branch.
                    if (hd.closeStatus == 2) {
                        stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * stdDelHistory.getProductListPerDistrPoint().getHolydayUsageFactor() / 100);
                    }
                    if (hd.closeStatus == 1) {
                        stdDelAmount = 0;
                    }
                    if (includeHolidayUsageFactor
                            && ABSUtil.compareSQLDates(deliveryDate, hd.date) == 0
                            && hd.closeStatus == 0) {
                        stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * stdDelHistory.getProductListPerDistrPoint().getHolydayUsageFactor() / 100);
                    }
                    totalAmount += stdDelAmount;
                }
    
                if (stdDelHistory.getProductListPerDistrPoint().getProduct().isOccupancyRelated()) {
                    totalAmount = (int) ABSUtil.roundUp((double) totalAmount * department.getOccupancy() / 100);
                }
    
                packNoteLine.setStandardAmount(totalAmount);
    
                return true;
            }
        }
    
    }

    /**
     * Returns the amount for the matching day number. A null list, an empty list or no match gives
     * 0, and the first match wins.
     */
    private int getStdAmountPerDay(ArrayList<AmountPerDay> amountsPerDay, int dayNo) {
        if (amountsPerDay == null || amountsPerDay.isEmpty()) {
            return 0;
        }
        for (AmountPerDay amountPerDay : amountsPerDay) {
            if (amountPerDay.getDayNumber() == dayNo) {
                return amountPerDay.getAmount();
            }
        }
        return 0;
    }

    private boolean isSDLDelivered(ArrayList<AmountPerDay> amountsPerDay, int dayNo) {
        if (amountsPerDay == null || amountsPerDay.isEmpty()) {
            return false;
        }
        for (AmountPerDay amountPerDay : amountsPerDay) {
            if (amountPerDay.getDayNumber() == dayNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the matching replacement, shortage, rejection and, when enabled, fixed overdelivery
     * variations out of toProcessDelVars. Each one is linked to the packing note, marked processed
     * and summed per kind onto the line. The input list is changed in place.
     */
    private ArrayList<DeliveryVariations> calculateReplaceShortageRejectedAmount(PackingNote packNote, PackingNoteLine packNoteLine, ArrayList toProcessDelVars, boolean delAmountFixedDelAdjustCirc) {

        ArrayList<DeliveryVariations> processedDelVars = new ArrayList<DeliveryVariations>();

        if (toProcessDelVars == null || toProcessDelVars.isEmpty()) {
            return processedDelVars;
        }

        Product product = packNoteLine.getProduct();
        SizeDefinition sizeDefinition = packNoteLine.getSizeDefinition();
        FinishingMethod finishingMethod = packNoteLine.getFinishingMethod();

        int replaceAmount = 0;
        int shortageAmount = 0;
        int rejectedAmount = 0;
        int replaceLossAmount = 0;
        DeliveryVariations delVar;

        for (Iterator it = toProcessDelVars.iterator(); it.hasNext();) {

            delVar = (DeliveryVariations) it.next();
            
                if ((delVar.getOrigin() == 7
                        || (delVar.getOrigin() == 1
                        && (delVar.getSoilCountSubType() == 3 || delVar.getSoilCountSubType() == 2))
                        || (delAmountFixedDelAdjustCirc && delVar.getOrigin() == 5 && !delVar.isUpdateRentQty()))
                        && delVar.getProduct().equals(product)
                        && delVar.getSizeDefinition().equals(sizeDefinition)
                        && delVar.getFinishingMethod().equals(finishingMethod)) {
    
                    // An origin 7 variation with subtype 0 counts as replacement. Subtype 6 counts
                    // as replacement loss. Other origin 7 subtypes are still removed and marked
                    // processed but add to no total.
                    if (delVar.getOrigin() == 7 
                    		&& delVar.getSoilCountSubType() == 0) {
                        replaceAmount += delVar.getAmount();
                    }
                    
                    if (delVar.getOrigin() == 7 
                    		&& delVar.getSoilCountSubType() == 6) {
                        replaceLossAmount += delVar.getAmount();
                    } else if (delVar.getOrigin() == 1 && delVar.getSoilCountSubType() == 2) {
                        shortageAmount += delVar.getAmount();
                    } else if (delVar.getOrigin() == 1 && delVar.getSoilCountSubType() == 3) {
                        rejectedAmount += delVar.getAmount();
                    } else if(delVar.getOrigin() == 5 && !delVar.isUpdateRentQty()) {
                        // This adds to an instance field that is never reset here, so the total
                        // builds up across lines for as long as this generator instance lives.
                        shortageOverdelivery += delVar.getAmount();
                    }
    
                    it.remove();
                    
                    delVar.setPackingNote(packNote);
                    delVar.setProcessed(true);
                    processedDelVars.add(delVar);
                }
            
        }

        packNoteLine.setReplacementQty(replaceAmount);
        packNoteLine.setReplacementLossQty(replaceLossAmount);
        packNoteLine.setNoChargePrevShortage(shortageAmount);
        packNoteLine.setNoChargePrevRejected(rejectedAmount);
        // Only when deliverSoilAbuseQuantity is 2 is the replacement amount also recorded as
        // replaced without delivery.
        packNoteLine.setReplaceNoDelQty(deliverSoilAbuseQuantity == 2 ? replaceAmount : 0);

        return processedDelVars;
    }


    /**
     * Sums origin 1 soil counts with subtypes 0, 1 and 7. Shortage (2) and rejected (3) are
     * handled separately above.
     */
    private int calculateSoilAmount(ArrayList<DeliveryVariations> processedDelVars) {

        if (processedDelVars == null || processedDelVars.isEmpty()) {
            return 0;
        }

        int soilAmount = 0;

        for (DeliveryVariations delVar : processedDelVars) {

            if (delVar.getOrigin() == 1
                    && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 0
                    || delVar.getSoilCountSubType() == 7)) {
                soilAmount += delVar.getAmount();
            }
        }

        return soilAmount;
    }

    /**
     * Sums the amounts of variations whose reason code has inventory trigger 11. Variations
     * without a reason code are left out.
     */
    private int calculateAmountForLoanCorrection(ArrayList<DeliveryVariations> processedDelVars) {

        if (processedDelVars == null || processedDelVars.isEmpty()) {
            return 0;
        }

        int soilAmount = 0;

        for (DeliveryVariations delVar : processedDelVars) {

            if (delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() == 11) {
                soilAmount += delVar.getAmount();
            }
        }

        return soilAmount;
    }
    
}
