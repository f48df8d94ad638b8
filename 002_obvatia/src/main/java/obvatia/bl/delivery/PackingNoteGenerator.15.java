package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    ABSResourceBundle res;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDProduct pdProduct;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDProductGroup pdProductGroup;
    private boolean settlementActive;
    private boolean rentalqtyadjsplitup = false;
    private boolean delVarForBundleRounding;
    private boolean hasOrderBasedSortingModule;
    private boolean hasUniqueBundles;
    private boolean createDelVarForRQA;
    private boolean hasFixedDeliveryAdjustCirc;
    private boolean hasRelatedLoanBilling;
    private int fillDeliveredAmount;
    private int settingForcePickingFromStock;
    private int shortageOverdelivery;
    private int settingAlwaysDeliverManualDV;
    private int bundleRoundMethod;

    /**
     * here the delivery variations are processed
     *
     * @return processed delivery variations
     */
    private ArrayList<DeliveryVariations> addLineToPackNote(ProxyCallbackProgressListener pl, PackingNote packNote, PackingNoteLine packNoteLine, ArrayList delVarLines, boolean generateZeroLines,
            int rentalAmount, boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek, ProductListPerCustomer plpc, boolean fromDelivVariations, String reference) throws ServerArchipelException {
        shortageOverdelivery = 0;

        boolean delAmountFixedDelAdjustCirc = false;
        ProductListPerDistributionPoint plpd = null;
        if (hasFixedDeliveryAdjustCirc) {
            // Only looked up when the setting is on. plpd stays null otherwise and is passed on
            // like that to processRQAFixedDelivery.
            plpd = pdProductListPerDistributionPoint.getPLPD(packNote.getDistributionPoint().getID(), packNoteLine.getProduct().getID(), packNoteLine.getSizeDefinition().getID(), packNoteLine.getFinishingMethod().getID()); 
            delAmountFixedDelAdjustCirc = (plpd != null && plpd.getAdjustCircInventory() == 1); 
        } 

        ArrayList<DeliveryVariations> processedDelVars = calculateReplaceShortageRejectedAmount(packNote, packNoteLine, delVarLines, delAmountFixedDelAdjustCirc);

        // second calculate the amount to deliver
        // by adding the packingnote lines for the delivery variations made by the user
        processedDelVars.addAll(calculateDeliveredAmount(packNote, packNoteLine, delVarLines, plpc));

        // Earlier no-charge rejected and shortage amounts are added before any override, so every
        // later rule works on the total.
        packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() + packNoteLine.getNoChargePrevRejected() + packNoteLine.getNoChargePrevShortage());
        // when everything is calculated
        int delAmount;
        int autoReplaceAmount = 0;

        int soilAmount = calculateSoilAmount(processedDelVars);
        int heavyAndCleanAmount = calculateHeavyAndCleanAmount(processedDelVars);
        int correctLoansAmount = calculateAmountForLoanCorrection(processedDelVars);

        try {
            // Without a product list line for this customer, a soil count can only be booked back
            // on an older list, and the method then returns only the origin-1 variations of
            // sub-type 1 or 7, marked as only processed. Without a soil count it returns an empty
            // list, unless it was called from delivery variations.
            if (plpc == null) {
                if (!fromDelivVariations) {
                    // Product, size and finishing codes are loaded only when empty, so that the
                    // warning message shows readable codes.
                    if (packNoteLine.getProduct().getCode() == null || packNoteLine.getProduct().getCode().equals("")) {
                        pdProduct.loadInfo(packNoteLine.getProduct());
                    }
                    if (packNoteLine.getSizeDefinition().getCode() == null || packNoteLine.getSizeDefinition().getCode().equals("")) {
                        pdSizeDefinition.loadInfo(packNoteLine.getSizeDefinition());
                    }
                    if (packNoteLine.getFinishingMethod().getCode() == null || packNoteLine.getFinishingMethod().getCode().equals("")) {
                        pdFinishingMethod.loadInfo(packNoteLine.getFinishingMethod());
                    }

                    if (pl != null) {
                        pl.setWarningMessage("\t\t" + res.getString("No_valid_Product_List") + " " + packNoteLine.getProduct().getCode() + " "
                                + res.getString("_Size_Definition_") + " " + packNoteLine.getSizeDefinition().getCode()
                                + " " + res.getString("_Finishing_Method_") + " " + packNoteLine.getFinishingMethod().getCode());
                    }
                }
                if (soilAmount != 0) {
                    ProductListPerCustomer oldPLPC = pdProductListPerCustomer.getOldProductListPerCustomer(packNote.getDeliveryDate(), packNote.getDistributionPoint().getDepartment().getCustomer().getID(),
                            packNoteLine.getProduct().getID(), packNoteLine.getSizeDefinition().getID(), packNoteLine.getFinishingMethod().getID());

                    if (oldPLPC != null) {
                        pdProductListPerCustomer.lockAndGetUpdateInfo(oldPLPC);
                        oldPLPC.setQuantityReturned(oldPLPC.getQuantityReturned() + soilAmount);
                        pdProductListPerCustomer.storeInfo(oldPLPC);

                        ArrayList<DeliveryVariations> result = new ArrayList<DeliveryVariations>();
                        for (DeliveryVariations delVar : processedDelVars) {
                            if (delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 7)) {
                                delVar.setOnlyProcessed(true);
                                result.add(delVar);
                            }
                        }
                        return result;
                    } else {
                        if (pl != null && !fromDelivVariations) {
                            pl.setWarningMessage("\t\t\t" + res.getString("No_Old_Product_List"));
                        }
                    }

                }

                if (!fromDelivVariations) {
                    return new ArrayList<>();
                }
            }
            createDelVarForRQA = false;
            boolean allUpdateRentQtyAndNegative = false;

            if (soilAmount + correctLoansAmount + heavyAndCleanAmount == 0) { // if there is soilcount, negative or loan correction. than the allUpdateRentQtyAndNegative is false
                // Only evaluated when there is no soil count, loan correction or heavy/clean
                // amount. It is true only if every variation updates the rent quantity with an
                // amount of 0 or less. For an empty list it is also true, because anyMatch is
                // false.
                allUpdateRentQtyAndNegative = !(processedDelVars.stream().anyMatch((dv) -> (!dv.isUpdateRentQty() || dv.getAmount() > 0))); // true if all are isUpdateRentQty with amount <= 0
            }
            int processedDelVarsBefSize = processedDelVars.size();
            int addToVarAmount = 0;
            if (rentalqtyadjsplitup && !settlementActive) {
                addToVarAmount = plpc != null ? processRentalQuantityAdjustmentsSplitUp(soilAmount + correctLoansAmount + heavyAndCleanAmount, packNote, packNoteLine, processedDelVars, plpc) : 0;
            } else {
                addToVarAmount = plpc != null ? processRentalQuantityAdjustments(soilAmount + correctLoansAmount + heavyAndCleanAmount, packNote, packNoteLine, processedDelVars, plpc) : 0;
            }

            int calculatedDeliveredAmount = 0;

            if (hasRelatedLoanBilling) {
                // -999 marks a line with no manual amount. When manual variations must always be
                // delivered, the line is raised to standard plus manual amount, and the shortfall,
                // less any extra delivery, is kept as a negative calculatedDeliveredAmount.
                if (packNoteLine.getManualAmount() != -999 && settingAlwaysDeliverManualDV == 1) {
                    if (packNoteLine.getDeliveredAmount() < (packNoteLine.getStandardAmount() + packNoteLine.getManualAmount())) {
                        calculatedDeliveredAmount = packNoteLine.getDeliveredAmount() - packNoteLine.getExtraDelivery();
                        packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount() + packNoteLine.getManualAmount());
                    }
                }
            }

            // With a fixed delivery that adjusts the circulating inventory, the line goes back to
            // its standard amount plus any positive extra delivery. The difference from standard
            // is kept in calculatedDeliveredAmount.
            if (delAmountFixedDelAdjustCirc) {
                if (calculatedDeliveredAmount == 0) {
                    calculatedDeliveredAmount = packNoteLine.getDeliveredAmount() - packNoteLine.getStandardAmount();
                } else {
                    calculatedDeliveredAmount -= packNoteLine.getStandardAmount();
                }
                packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount() + (packNoteLine.getExtraDelivery() > 0 ? packNoteLine.getExtraDelivery() : 0));
            }

            // Outstanding amounts block delivery of this line completely.
            if (isOutstandingAmount(processedDelVars)) {
                packNoteLine.setDeliveredAmount(0);
                packNoteLine.setToBeDeliveredAmount(0);
            }

            // Auto replacement runs for frequency 0 or 1, for frequency 2 on the first delivery of
            // the week, and for frequency 3 on the last one. Percentages are rounded up: 15% of a
            // soil count of 7 gives 1.05, which becomes 2.
            if (plpc != null && plpc.getSrcMethod() != 0
                    && ((plpc.getSrcFrequency() == 0 || plpc.getSrcFrequency() == 1) || (plpc.getSrcFrequency() == 2 && firstDeliveryOfWeek)
                    || (plpc.getSrcFrequency() == 3 && lastDeliveryOfWeek))) {
                switch (plpc.getSrcMethod()) {
                    case 1:
                        autoReplaceAmount = (int) ABSUtil.roundUp((plpc.getSrcPercentageSoilCount() * soilAmount) / (float) 100);
                        break;
                    case 2:
                        autoReplaceAmount = (int) ABSUtil.roundUp((plpc.getSrcPercentageInventory() * rentalAmount) / (float) 100);
                        break;
                    case 3:
                        autoReplaceAmount = plpc.getSrcQuantity();
                        break;
                }
            }
            packNoteLine.setAutoReplacementQty(autoReplaceAmount);

            delAmount = packNoteLine.getDeliveredAmount();
            if (plpc != null && plpc.isDeliverReplaceQty()) {
                delAmount += autoReplaceAmount;
            }

            int notMultipleAmount = delAmount;
            int roundedAmount = 0;
            boolean createVar = delVarForBundleRounding || delAmount < 0;
            int stdPackAmount = packNoteLine.getBundleQty();

            if (delAmount > 0) {  // positive amount
                if (stdPackAmount > 1 && packNote.getDistributionPoint().getDepartment().isStandardPackAmount()) {
                    // The bundle-rounded amount replaces delAmount here, while notMultipleAmount
                    // keeps the amount before rounding. roundedAmount is therefore the unrounded
                    // amount minus the rounded one. It is negative when rounding went up and
                    // positive when rounding went down, and that signed difference is what a
                    // delivery variation carries forward.
                    delAmount = calculateDelAmountBasedOnBundleQty(delAmount, stdPackAmount);
                }
                roundedAmount = notMultipleAmount - delAmount;

                if (calculatedDeliveredAmount < 0) {
                    // A negative calculatedDeliveredAmount means the line was forced above its
                    // calculated amount. That negative difference goes into the variation: it is
                    // added to the rounding difference when a variation was already due, and it
                    // replaces the rounding difference otherwise. In both cases a variation is
                    // forced.
                    roundedAmount = createVar ? (roundedAmount + calculatedDeliveredAmount) : calculatedDeliveredAmount;
                    createVar = true;
                }
            } else {

                // When delAmount equals addToVarAmount, the negative amount came only from the
                // rental quantity adjustment handled above, so no minimum-amount variation is
                // derived from it here.
                if (delAmount < 0 && delAmount != addToVarAmount) { // min amount
                    roundedAmount = delAmount;

                    if (calculatedDeliveredAmount != 0) {  // and user has changed amount
                        roundedAmount = calculatedDeliveredAmount;
                        if (roundedAmount > 0) {
                            // delVar should be deleted if existing and there should not be an addition from setting to the delVar
                            createVar = false;
                        }
                    }

                    if (delAmountFixedDelAdjustCirc) {
                        delAmount = packNoteLine.getStandardAmount();
                    }
                }
            }

            // if there are fixed delivery? or something in the line will be update the info into the packnotelines
            // generate zero lines and packingnote should be created from product list
            // If a delVar determins that a packNoteLine should be added then the packNoteLine will be added
            // there can be delVar without packNoteLine if the difference is variation amount and the deloverall amount together is zero
            boolean pnlNeedsToBeAdded = false;
            // The line is only a candidate when the list of delivery variations did not shrink
            // during the rental quantity adjustment. It is also a candidate when the list shrank
            // but some variations remain, or when every variation was a non-positive rent-quantity
            // update.
            if ((processedDelVarsBefSize <= processedDelVars.size()) || (processedDelVarsBefSize > processedDelVars.size()
                    && (processedDelVars.size() > 0 || allUpdateRentQtyAndNegative))) {
                if (plpc != null && plpc.isCreatePackingNote()
                        || (generateZeroLines && (delAmount <= 0 && packNoteLine.getNoChargePrevRejected() >= 0 && packNoteLine.getNoChargePrevShortage() >= 0))
                        || delAmount > 0) {

                    // Negative amounts are written as 0. The variation amount compares the amount
                    // before bundle rounding with the standard amount.
                    packNoteLine.setDeliveredAmount(delAmount > 0 ? delAmount : 0);
                    packNoteLine.setToBeDeliveredAmount(delAmount > 0 ? delAmount : 0);
                    packNoteLine.setVariationAmount(notMultipleAmount - packNoteLine.getStandardAmount());
                    pnlNeedsToBeAdded = true;
                }
            }

            // This only applies to a rounding variation with no manual override, where the
            // variation amount exceeds what is delivered. The STANDARDDELIVERY setting
            // CORRECTSHORTAGES for this distribution point and sequence can then stop the
            // variation from being created. A cleanroom batch, or a product group with shortage
            // correction, still forces it.
            if (createVar && calculatedDeliveredAmount == 0) {
                if (roundedAmount > 0 && packNoteLine.getVariationAmount() > packNoteLine.getToBeDeliveredAmount()) {
                    boolean dsCorrectShortages = "Y".equals(HelperService.getObjectByCode("STANDARDDELIVERY", "CORRECTSHORTAGES", 2, new String[]{"DISTRIBUTIONPOINT_ID", "SEQUENCENUMBER"}, new Object[]{Long.valueOf(packNote.getDistributionPoint().getID()), Byte.valueOf(packNote.getSequenceNumber())}));
                   // getProductGroupForProduct is dereferenced without a null check, so every
                   // product reaching this branch is expected to belong to a product group.
                   ProductGroup pg = pdProductGroup.getProductGroupForProduct(packNoteLine.getProduct().getID());
                   createVar = !dsCorrectShortages || packNote.isCleanroomBatch() || pg.isCorrectionShortages();
                }
            } 

            // No variation is made when there is no rounding difference. None is made either when
            // the rental quantity adjustment created one itself (createDelVarForRQA), or when a
            // nonzero addToVarAmount is not offset to a positive total by soil, loan and
            // heavy/clean amounts. The new variation has ID -1 to mark it as unsaved, origin 4,
            // and falls due on the next day.
            if (roundedAmount != 0 && createVar
                    && (soilAmount + correctLoansAmount + addToVarAmount + heavyAndCleanAmount > 0 || addToVarAmount == 0) && !createDelVarForRQA) {
                DeliveryVariations delVars = new DeliveryVariations();
                delVars.setID(-1);
                delVars.setAmount(roundedAmount);
                delVars.setCauseNote(packNote);
                delVars.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(), 1));
                delVars.setDistributionPoint(packNote.getDistributionPoint());
                delVars.setProduct(packNoteLine.getProduct());
                delVars.setSizeDefinition(packNoteLine.getSizeDefinition());
                delVars.setFinishingMethod(packNoteLine.getFinishingMethod());
                delVars.setFixedAmount(false);
                delVars.setOrigin(4);
                delVars.setPackingNote(null);
                delVars.setProcessed(false);
                if (packNoteLine.getReference() == null) {
                    delVars.setReference(reference);
                } else {
                    delVars.setReference(packNoteLine.getReference());
                }
                delVars.setReasonCode(packNoteLine.getReasonCode());

                processedDelVars.add(delVars);

            } else if (delAmount < 0) { /// there is  no shortageOverdelivery when it is a min amount in delVar. then loans should get correct.
                // the loans should just be lowered before it was higher than missing amount.
                int processedAmount = 0;
                int unprocessedAmount = 0;
                for (DeliveryVariations processedDeliveryVariations : processedDelVars) {
                    if (processedDeliveryVariations.isProcessed()) {
                        processedAmount += processedDeliveryVariations.getAmount();
                    } else {
                        unprocessedAmount += processedDeliveryVariations.getAmount();
                    }
                }
                // With loan billing, negative non-soil variations are copied as new unprocessed
                // origin-4 variations for the next day. toBeProcessed is the processed total minus
                // the unprocessed total, and it limits how much is carried over.
                int toBeProcessed = processedAmount - unprocessedAmount;
                ArrayList<DeliveryVariations> preservedDeliveryVariations = new ArrayList<>();
                for (DeliveryVariations processedDeliveryVariations : processedDelVars) {
                    if (hasRelatedLoanBilling) {
                        if (!processedDeliveryVariations.isUpdateRentQty()) {
                            if (processedDeliveryVariations.getOrigin() != 1) {
                                if (processedDeliveryVariations.getAmount() < 0 && toBeProcessed != 0) {
                                    DeliveryVariations processedDeliveryVariationsClone = (DeliveryVariations) processedDeliveryVariations.makeCopy();
                                    processedDeliveryVariationsClone.setID(-1);
                                    processedDeliveryVariationsClone.setCauseNote(packNote);
                                    processedDeliveryVariationsClone.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(), 1));
                                    processedDeliveryVariationsClone.setFixedAmount(false);
                                    processedDeliveryVariationsClone.setOrigin(4);
                                    processedDeliveryVariationsClone.setPackingNote(null);
                                    processedDeliveryVariationsClone.setProcessed(false);
                                    if (processedDeliveryVariationsClone.getReference() == null) {
                                        processedDeliveryVariationsClone.setReference(reference);
                                    }
                                    // Both values are usually negative here. Example:
                                    // toBeProcessed -3 and clone amount -5 give -3 > -5, so the
                                    // clone takes -3 and the rest is 0. With toBeProcessed -8, the
                                    // clone keeps -5 and -3 remains for the next variation.
                                    if (toBeProcessed > processedDeliveryVariationsClone.getAmount()) {
                                        processedDeliveryVariationsClone.setAmount(toBeProcessed);
                                        toBeProcessed = 0;
                                    } else {
                                        toBeProcessed -= processedDeliveryVariationsClone.getAmount();
                                    }

                                    preservedDeliveryVariations.add(processedDeliveryVariationsClone);
                                }
                            }
                        }
                    }
                }
                processedDelVars.addAll(preservedDeliveryVariations);
            }

            if (delAmountFixedDelAdjustCirc) {
                int M_SoilCount = 0;
                int M_OutstandingLoans = 0;
                int M_ShortageOverDelivery = 0;

                // Ends up as the ID of the last saved variation in the list, or -1 if there is
                // none.
                long delVarId = -1;

                for (DeliveryVariations delVar : processedDelVars) {
                    if (delVar.getID() > 0) {
                        // Only saved variations (ID > 0) count. Soil count covers origin 1 and
                        // inventory trigger 11. Outstanding loans are the negative amounts without
                        // trigger 11, and they are capped at the soil count below. Example: soil
                        // 10 and loans 12 give a delivery of 0.
                        if (delVar.getOrigin() == 1 || (delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() == 11)) {
                            M_SoilCount += delVar.getAmount();
                        }
                        if (delVar.getAmount() < 0) {
                            if (delVar.getReasonCode() == null || delVar.getReasonCode().getInventoryTrigger() != 11) {
                                M_OutstandingLoans += (-delVar.getAmount());
                            }
                        }
                        if (delVar.getOrigin() == 5 && !delVar.isUpdateRentQty()) {
                            M_ShortageOverDelivery = delVar.getAmount();
                        }
                        delVarId = delVar.getID();

                    }
                }

                // M_outstanding loans can't be higher than soilcount
                if (M_OutstandingLoans > M_SoilCount) {
                    M_OutstandingLoans = M_SoilCount;
                }

                delAmount = M_SoilCount - M_OutstandingLoans; 
                processRQAFixedDelivery(pl, packNote, packNoteLine, delAmount, plpd, delVarId);
            }

            // Passive-stock information must be set before calculateDeliveredAmountForPNL, which
            // reads it.
            packNoteLine.getProduct().setRecordPassiveStock(pdProduct.isRecordPassiveStock(packNoteLine.getProduct().getID()));

            calculateDeliveredAmountForPNL(packNote, packNoteLine, plpc);

            if (hasOrderBasedSortingModule) {
                if (packNoteLine.getProduct().getTypeOfMerchandise() == 2) {
                    // For order-based sorting, type-2 products are not delivered by the plant
                    // department with code METRIC.
                    if (packNote.getPlantDepartment().getCode().toUpperCase().equals("METRIC")) {
                        // don't deliver
                        packNoteLine.setDeliveredAmount(0);
                    }
                }
            }
            // Unique pool items that are packs, or that have a packing amount greater than 1, are
            // set to 0 in fill modes 0 and 1. This comes after calculateDeliveredAmountForPNL, so
            // it overrides that method.
            if ((fillDeliveredAmount == 0 || fillDeliveredAmount == 1) && hasUniqueBundles) {
                if (packNoteLine.getProduct().isUniquePoolItem()) {
                    if (packNoteLine.getProduct().isPack() || packNoteLine.getProduct().getPackingAmount() > 1) {
                        packNoteLine.setDeliveredAmount(0);
                    }
                }
            }

            checkCOGandSetDelCOGQty(packNoteLine, plpc);
            if (pnlNeedsToBeAdded) {
                addOrChangeExistingPNL(packNote, packNoteLine);
            } else {
                if (processedDelVars.size() > 0) {
                    for (Object delVarRS : processedDelVars) {
                        DeliveryVariations delVar = (DeliveryVariations) delVarRS;

                        // Without a packing note line to attach to, soil count variations of
                        // sub-type 2 or 3 are detached from the packing note.
                        if (delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 2
                                || delVar.getSoilCountSubType() == 3)) {
                            delVar.setPackingNote(null);
                        }
                    }
                }
            }
            return processedDelVars;

        } catch (ProcessCancelledException pce) {
            // Cancellation is passed on. Any other failure is reported and gives null, so callers
            // must handle a null result.
            throw pce;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Packing_note"));
            return null;
        }
    }

    /**
     * calculate delivery amount for the packNoteLine, based on product
     */
    private void calculateDeliveredAmountForPNL(PackingNote packNote, PackingNoteLine packNoteLine, ProductListPerCustomer plpc) {
        // fillDeliveredAmount selects the mode. 0: unique pool items, and forced-stock passive
        // type-3 products, are not filled. 1: unique pool items are filled only when the customer
        // does not code them uniquely. 2: nothing is filled. 3: unique pool items get the
        // to-be-delivered amount and packs get 0.
        if (fillDeliveredAmount == 0) {
            if (packNoteLine.getProduct().isUniquePoolItem() || (packNoteLine.getProduct().getTypeOfMerchandise() == 3 && packNoteLine.getProduct().isRecordPassiveStock() && settingForcePickingFromStock == 1)) {
                packNoteLine.setDeliveredAmount(0);
            }
        } else if (fillDeliveredAmount == 1) {
            if (packNoteLine.getProduct().isUniquePoolItem()) {
                if (plpc != null) {
                    if (plpc.isCodeUniquely()) {
                        // dont deliver
                        packNoteLine.setDeliveredAmount(0);
                    } else {
                        // we deliver the delivery amount but there should be an override
                        packNoteLine.setDeliveredAmount(packNoteLine.getToBeDeliveredAmount());
                        // A non-positive amount is kept only for packing notes of origin 3; for
                        // any other origin it becomes 0.
                        packNoteLine.setDeliveredAmount((packNoteLine.getDeliveredAmount() <= 0 && packNote.getOrigin() != 3) ? 0 : packNoteLine.getDeliveredAmount());
                    }
                }
            } else if (packNoteLine.getProduct().getTypeOfMerchandise() == 3 && packNoteLine.getProduct().isRecordPassiveStock() && settingForcePickingFromStock == 1) {
                packNoteLine.setDeliveredAmount(0);
            }
        } else if (fillDeliveredAmount == 2) {
            packNoteLine.setDeliveredAmount(0);
        } else if (fillDeliveredAmount == 3) {
            if (packNoteLine.getProduct().isUniquePoolItem()) {
                packNoteLine.setDeliveredAmount(packNoteLine.getToBeDeliveredAmount());
            }
            if (packNoteLine.getProduct().isPack()) {
                packNoteLine.setDeliveredAmount(0);
            }
        }
    }

    /**
     * calculate delivered amount rounded to the bundle quantity
     */
    private int calculateDelAmountBasedOnBundleQty(int delAmount, int stdPackAmount) {
        // Two rounding modes. With bundleRoundMethod >= 1 the amount goes to the nearest whole
        // bundle, and a remainder of exactly half a bundle rounds up. With a value of 0 or less
        // the amount becomes a multiple of stdPackAmount found by ABSUtil.getMultipleOfBiggerThan.
        // The caller only gets here with delAmount > 0 and stdPackAmount > 1, so the division
        // cannot be by zero.
        if (bundleRoundMethod >= 1) {
            int bundlesNr = delAmount / stdPackAmount;
            int difference = delAmount % stdPackAmount;

            // Bundle size 10: 14 gives 1 bundle (10), 15 gives 2 (20), 26 gives 3 (30). With
            // bundleRoundMethod 1, an amount under one bundle, such as 3, still becomes one bundle
            // (10) rather than 0. With bundleRoundMethod 2 it rounds to 0.
            if (difference >= ((double) stdPackAmount / 2D) || (bundleRoundMethod == 1 && bundlesNr == 0)) {
                bundlesNr++;
            }
            delAmount = bundlesNr * stdPackAmount;
        } else {
            delAmount = (int) ABSUtil.getMultipleOfBiggerThan(stdPackAmount, delAmount);
        }
        return delAmount;
    }

}
