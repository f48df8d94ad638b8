package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Deprecated invoice generator.
 *
 * @deprecated
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

    protected Hashtable invLinesCharged;
    protected SpecialCharge spChargeAppliedToSpecialCharge;

    /**
     * Builds the special charge invoice lines for one invoice. Charges in
     * restrictedCustSpecialCharges are handled one by one. A fixed amount charge becomes a
     * quantity times price line. A percentage charge becomes a line over the amount of the invoice
     * lines it charges, looked up in invLinesCharged. The spChargeAppliedToSpecialCharge charge is
     * left out of that loop and handled last, over the lines it collected. Returns that charge's
     * code when it was considered for this invoice, otherwise null.
     */
    protected String createSPECIALInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter,
            ArrayList helperDates, int noOfDeliveries, boolean direct, HashSet deliveryDates, ArrayList restrictedCustSpecialCharges, ArrayList deliveryNotes,
            ArrayList visitDates, boolean forNoInvoiceLines, HashMap deliveryDatesNoCorrTickets) throws ServerArchipelException {

        ArrayList costCenterReportLines = null;
        ArrayList costCenterInvoiceLines = null;
        ArrayList invoiceLineActivitiesPerProcBU;

        // Returns null when there are no charges. It also returns null when the invoice has no
        // lines, unless forNoInvoiceLines asks to charge an invoice without lines.
        if (restrictedCustSpecialCharges == null || (!forNoInvoiceLines && (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0))) {
            return null;
        }

        //check whether multiple activities are used
        boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity() && hasInvoicePerActivity;

        boolean existActivityWithNotRelatedCharge = false;
        long processingBUWithNotRelatedCharge = -1;

        //add a flag for fixed special charges on an invoice with multiple activities
        boolean addFixedSpecialCharge = true;

        // The activity that includes non activity related charges decides the business unit of
        // percentage lines later on. If several activities have the flag, the last one iterated
        // wins.
        if (isInvoicePerActivity && invoiceHeader.getCustomerActivitiesInvoiced() != null && invoiceHeader.getCustomerActivitiesInvoiced().size() > 0) {
            Iterator it = invoiceHeader.getCustomerActivitiesInvoiced().iterator();
            while (it.hasNext()) {
                CustomerActivities cua = (CustomerActivities) it.next();
                if (cua.isIncludeNotActivityRelCharges()) {
                    existActivityWithNotRelatedCharge = true;
                    processingBUWithNotRelatedCharge = cua.getProcessBusinessUnit().getID();
                }
            }
        }

        // Starts as an empty list, so the contains() checks below stay valid when there is no
        // default cost center.
        ArrayList costCenterSpecialCharges = new ArrayList();

        if (defaultCostCenter != null) {
            costCenterSpecialCharges = pdCostCenterSpecialCharge.loadAll(null, defaultCostCenter.getID());

            // Cost centers that are not specific-charge ones are recorded here, so that charges
            // billed on the last cost center only can be matched later.
            if (lastInvoicedCostCenter == null && !defaultCostCenter.isSpecificSpecialCharge()) {
                lastInvoicedCostCenter = new CostCenter(defaultCostCenter.getID());
            }
        }

        // An invoice that has no lines under BDE or URM still gets fixed and per-weekly or stop
        // charges filtered. Most quantity-based frequencies are skipped for it.
        boolean emptyBDEinvoice = (hasBDE || databasecodeURM) && (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0);

        ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 10,
                invoiceHeader.getEndDate(), true);
        showDebugMessage(proxyPL, logProcessing, 2, "Number of SPECIAL CHARGE Price Lists " + (specialChargePriceLists == null ? -1 : specialChargePriceLists.size()));

        // The sort happens before the loop. It uses a comparator that knows about the
        // applied-to-charge, so the order of the created lines follows it.
        Collections.sort(restrictedCustSpecialCharges, new AbstractInvoiceGenerator_OldMechanism.MySpecialChargeComparator(spChargeAppliedToSpecialCharge));
        CustomerSpecialCharge specialCharge;
        String descrSC, strMsgg;
        DescriptionObject dObjSC;
        GenericSpecialChargePrice currentPrice;
        boolean shouldInvoiceOnCostCenter, onLastCostCenterOnly;
        Iterator it = restrictedCustSpecialCharges.iterator();
        BusinessUnit processBU_forInvoiceLine = null;

        while (it.hasNext()) {
            specialCharge = (CustomerSpecialCharge) it.next();

            // The charge applied on other special charges is billed only after the loop, over the
            // lines gathered while processing the others.
            if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(specialCharge)) {
                continue;
            }

            descrSC = null;
            // Takes the description in the customer's language first and falls back to the plant
            // language. descrSC stays null if neither exists.
            dObjSC = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());

            if (dObjSC == null) {
                dObjSC = specialCharge.getDescription(plantLanguage);
            }

            if (dObjSC != null) {
                descrSC = dObjSC.getDescription();
            }

            // A price list price, if found, overrides the amount or percentage stored on the
            // charge.
            currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, specialCharge, invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
            shouldInvoiceOnCostCenter = false;

            if (defaultCostCenter != null) {
                if (defaultCostCenter.isSpecificSpecialCharge()) {
                    if (costCenterSpecialCharges.contains(specialCharge)) {
                        shouldInvoiceOnCostCenter = true;
                    }
                } else {
                    onLastCostCenterOnly = false;

                    // Fixed charges with frequency 1, 2, 7 or 8 are billed only once across the
                    // cost center invoices. That happens on the last invoiced cost center, so they
                    // are not repeated per cost center.
                    if (specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 1
                            || specialCharge.getFrequency() == 2 || specialCharge.getFrequency() == 7
                            || specialCharge.getFrequency() == 8)) {
                        onLastCostCenterOnly = true;
                    }

                    if (!onLastCostCenterOnly || lastInvoicedCostCenter != null && defaultCostCenter.getID() == lastInvoicedCostCenter.getID()) {
                        shouldInvoiceOnCostCenter = true;
                    }
                }
            }

            // At split level 2 the invoice is per cost center, so the charge must belong to this
            // cost center. At other split levels every charge is considered.
            if (invoiceHeader.getSplitLevel() == 2 && shouldInvoiceOnCostCenter || invoiceHeader.getSplitLevel() != 2) {
                if (specialCharge.isFixedAmount()) {
                    processBU_forInvoiceLine = new BusinessUnit();

                    // Fixed weekly charges are not billed on a per-activity invoice unless some
                    // activity takes non activity related charges. The error or warning is raised
                    // only once per call, because addFixedSpecialCharge is cleared.
                    if (isInvoicePerActivity && !existActivityWithNotRelatedCharge && specialCharge.getFrequency() == 1) {
                        //fixed weekly special charges are not added here when multiple activities are used:
                        //fail when no activity includes the not related charges, warn otherwise
                        if (addFixedSpecialCharge) {
                            addFixedSpecialCharge = false;
                            CustomerActivities activityWithNotRelatedCharge = pdCustomerActivities.getCustomerActivityIncludeNotRelated(invoiceHeader.getCustomer().getID());

                            if (activityWithNotRelatedCharge == null) {
                                throw new ServerArchipelException("Fixed WEEKLY special charges not added because no activity that should include 'not related charges' was found");
                            } else {
                                showWarningMessage(proxyPL, logProcessing,
                                        "Fixed WEEKLY special charges will be added on a different invoice, separate or with frequency " + activityWithNotRelatedCharge.getInvoiceFrequency().getID());
                            }
                        }

                        continue;
                    }

                    InvoiceLineVarious invoiceLine = null;
                    long billedQty = 0;
                    // The price list price wins. Otherwise the charge's amount active at the
                    // invoice end date is used.
                    double factor = (currentPrice != null) ? currentPrice.getPrice() : specialCharge.getActiveAmount(invoiceHeader.getEndDate());
                    boolean acceptSpecialCharge = false;
                    costCenterReportLines = new ArrayList();
                    costCenterInvoiceLines = new ArrayList();
                    invoiceLineActivitiesPerProcBU = new ArrayList();

                    // Invoice type 1 accepts the charge for every frequency except 1, 5 and 6.
                    // Frequency 2 bills once per delivery and 3 or 4 bill once. Any other
                    // frequency keeps a quantity of 0 unless a later block sets it.
                    if (invoiceHeader.getInvoiceType() == 1 && specialCharge.getFrequency() != 5
                            && specialCharge.getFrequency() != 6 && specialCharge.getFrequency() != 1) {
                        acceptSpecialCharge = true;

                        if (specialCharge.getFrequency() == 2) {
                            billedQty = noOfDeliveries;
                        } else if (specialCharge.getFrequency() == 3 || specialCharge.getFrequency() == 4) {
                            billedQty = 1;
                        }
                    }

                    // For invoice type 4 issued direct, only frequency 4 is accepted, with a
                    // quantity of 1.
                    if (invoiceHeader.getInvoiceType() == 4 && direct) {
                        if (specialCharge.getFrequency() == 4) {
                            acceptSpecialCharge = true;
                            billedQty = 1;
                        }
                    }

                    // Weekly charges bill the number of days produced by splitDaysPerWeek over
                    // helperDates. It also fills the cost center lines, which are then priced with
                    // factor at two extra decimals.
                    if (specialCharge.getFrequency() == 1 && shouldInvoiceOnCostCenter && !emptyBDEinvoice && helperDates != null && helperDates.size() >= 1) {
                        acceptSpecialCharge = true;

                        billedQty = splitDaysPerWeek(helperDates, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines);

                        if (billedQty != 0 && factor != 0) {
                            processCostCenterReport(costCenterReportLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1);
                            processCostCenterInvoice(costCenterInvoiceLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                        }
                    }

                    Hashtable processBUccr = new Hashtable();
                    Hashtable processBUcci = new Hashtable();
                    Hashtable billedQtyForProcessBU = new Hashtable();

                    // Frequencies 5 and 10 charge per delivered piece. Both read the lines
                    // collected for this charge in invLinesCharged.
                    if ((specialCharge.getFrequency() == 10 || specialCharge.getFrequency() == 5) && !emptyBDEinvoice) {
                        acceptSpecialCharge = true;
                        ArrayList invLines = (ArrayList) invLinesCharged.get(specialCharge);

                        //added for special charges on delivery note line level
                        if (!(!specialChargeDelPerPieceRent || specialCharge.getFrequency() == 10)) {
                            // The notes and their line lists are copied, so the processing below
                            // cannot change the caller's delivery notes.
                            ArrayList deliveryNotesCopyForSP = null; //work on copies of the delivery notes

                            if (deliveryNotes != null && deliveryNotes.size() != 0) {
                                deliveryNotesCopyForSP = new ArrayList();
                                Iterator deliveryNotesIt = deliveryNotes.iterator();

                                while (deliveryNotesIt.hasNext()) {
                                    PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
                                    PackingNote dn = (PackingNote) oldDN.makeCopy();

                                    if (oldDN.getAllPackingNoteLines() != null) {
                                        dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
                                    }

                                    deliveryNotesCopyForSP.add(dn);
                                }
                            }

                            //calculate the billed qty per processing business unit on delivery line level
                            billedQtyForProcessBU = processDeliveryNotesForSpecialChargePerDeliveredPieces(proxyPL, logProcessing, deliveryNotesCopyForSP, invLines,
                                    specialCharge.getID());
                            deliveryNotesCopyForSP = null;

                            // The same report and invoice line lists are stored for every business
                            // unit. The business unit of the line ends up as the last key
                            // enumerated, and Hashtable order is not defined.
                            if (billedQtyForProcessBU != null && factor != 0) {
                                Enumeration enumProcessBU = billedQtyForProcessBU.keys();

                                long processBU_ID;

                                while (enumProcessBU.hasMoreElements()) {
                                    processBU_ID = (Long) enumProcessBU.nextElement();
                                    billedQty = (Long) billedQtyForProcessBU.get(processBU_ID);

                                    if (billedQty != 0 && factor != 0) {
                                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getEndDate(), billedQty);
                                        // This inserts the quantity and the amount for each
                                        // business unit, rounded to the invoice decimals. For
                                        // example, a factor of 2.5 and a quantity of 3 give 7.5.
                                        insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, billedQty,
                                                ABSUtil.round((factor / 1) * (double) billedQty, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), billedQty, true);
                                    }

                                    processBUccr.put(processBU_ID, costCenterReportLines);
                                    processBUcci.put(processBU_ID, costCenterInvoiceLines);
                                    //put the latest
                                    processBU_forInvoiceLine = new BusinessUnit(processBU_ID);
                                } //end while
                            }
                        } else {
                            processPerDelPieceChargedInvLines(invLines, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, processBU_forInvoiceLine);
                        }
                    }

                    // Frequency 6 bills delivery dates that have no correction ticket, for each
                    // business unit.
                    if (deliveryDatesNoCorrTickets != null && specialCharge.getFrequency() == 6 && !emptyBDEinvoice) {
                        acceptSpecialCharge = true;

                        if (deliveryDatesNoCorrTickets.keySet() != null) {
                            Iterator itBu = deliveryDatesNoCorrTickets.keySet().iterator();

                            while (itBu.hasNext()) {
                                BusinessUnit bu = (BusinessUnit) itBu.next();
                                HashMap deliveryDatesSP = (HashMap) deliveryDatesNoCorrTickets.get(bu);

                                //split up per cost center
                                if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
                                    long billedQtyBU = processPerDelDateChargedInvLines(deliveryDatesSP, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines);
                                    showDebugMessage(proxyPL, logProcessing, 2, "Billed qty = " + billedQtyBU + " for BUid: " + bu.getID() + " (for split up per cc)");
                                    // billedQty adds up over the business units. The amount for
                                    // each business unit is then applied to the running list, so
                                    // the lists are priced again on every pass.
                                    billedQty += billedQtyBU;
                                } //no split up, only per business unit
                                else {
                                    HashSet deliveryDatesNoCorrectionTicket = new HashSet();
                                    Iterator itd = deliveryDatesSP.keySet().iterator();

                                    while (itd.hasNext()) {
                                        long costCenterID = (Long) itd.next();
                                        HashSet deliveryDays = (HashSet) deliveryDatesSP.get(costCenterID);
                                        deliveryDatesNoCorrectionTicket.addAll(deliveryDays);
                                    }

                                    long billedQtyBU = processPerDelDateChargedInvLinesNoSplitUp(deliveryDatesSP, deliveryDatesNoCorrectionTicket, costCenterReportLines,
                                            costCenterInvoiceLines, invoiceLineActivitiesPerProcBU);
                                    showDebugMessage(proxyPL, logProcessing, 2, "Billed qty = " + billedQtyBU + " for BU: " + bu.getID() + " (no split up)");
                                    billedQty += billedQtyBU;
                                }

                                if (billedQty != 0 && factor != 0) {
                                    processCostCenterReport(costCenterReportLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1);
                                    processCostCenterInvoice(costCenterInvoiceLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                                }

                                // A missing business unit, or one with ID -1, falls back to the
                                // session's current business unit.
                                processBUccr.put(((bu != null && bu.getID() != -1) ? bu.getID() : session.getCurrentBusinessUnit().getID()), costCenterReportLines);
                                processBUcci.put(((bu != null && bu.getID() != -1) ? bu.getID() : session.getCurrentBusinessUnit().getID()), costCenterInvoiceLines);
                                billedQtyForProcessBU.put(((bu != null && bu.getID() != -1) ? bu.getID() : session.getCurrentBusinessUnit().getID()), billedQty);
                                //keep the last one
                                processBU_forInvoiceLine = ((bu != null && bu.getID() != -1) ? bu : session.getCurrentBusinessUnit());
                            }
                        }
                    }

                    if (deliveryNotes != null && specialCharge.getFrequency() == 2 && !emptyBDEinvoice && shouldInvoiceOnCostCenter) {
                        acceptSpecialCharge = true;

                        // This frequency 2 quantity replaces the noOfDeliveries value set for
                        // invoice type 1. It counts the visit days split per cost center.
                        billedQty = splitDaysPerWeek(visitDates, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines);

                        if (billedQty != 0 && factor != 0) {
                            processCostCenterReport(costCenterReportLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1);
                            processCostCenterInvoice(costCenterInvoiceLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                        }
                    }

                    // Per-stop charges (frequency 7 for stop kind 1, frequency 8 for stop kind 2)
                    // apply only with BDE, and not to invoice types 4 or 6.
                    if (hasBDE && invoiceHeader.getInvoiceType() != 4 && invoiceHeader.getInvoiceType() != 6) {
                        if (specialCharge.getFrequency() == 7 && shouldInvoiceOnCostCenter) {
                            acceptSpecialCharge = true;

                            ArrayList stops = pdStop.getStopsForCustomer(invoiceHeader.getCustomer().getID(), 1, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
                            billedQty = processPerStopInvLines(stops, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines);

                            if (billedQty != 0 && factor != 0) {
                                processCostCenterReport(costCenterReportLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1);
                                processCostCenterInvoice(costCenterInvoiceLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                            }
                        }

                        if (specialCharge.getFrequency() == 8 && shouldInvoiceOnCostCenter) {
                            acceptSpecialCharge = true;

                            ArrayList stops = pdStop.getStopsForCustomer(invoiceHeader.getCustomer().getID(), 2, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
                            billedQty = processPerStopInvLines(stops, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines);

                            if (billedQty != 0 && factor != 0) {
                                processCostCenterReport(costCenterReportLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1);
                                processCostCenterInvoice(costCenterInvoiceLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                            }
                        }

                        if (specialCharge.getFrequency() == 3 || specialCharge.getFrequency() == 4) {
                            acceptSpecialCharge = true;

                            billedQty = 1;
                        }
                    }

                    if (specialCharge.getFrequency() == 9) {
                        acceptSpecialCharge = true;

                        // Frequency 9 bills the count of active wearers on the invoice date. Under
                        // URM with a per cost center split, the count is limited to the default
                        // cost center, which must then not be null.
                        if (databasecodeURM && invoiceHeader.getCustomer().getSplitInvoices() == 2) {
                            billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), defaultCostCenter.getID());
                        } else {
                            billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), -1);
                        }
                    }

                    // For per-piece charges the quantity is taken from the priced cost center
                    // report, replacing any earlier quantity.
                    if ((specialCharge.getFrequency() == 10 || specialCharge.getFrequency() == 5) && costCenterReportLines != null && costCenterReportLines.size() != 0) {
                        billedQty = (long) processCostCenterReport(costCenterReportLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1);
                        processCostCenterInvoice(costCenterInvoiceLines, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                        processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, factor, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
                    }

                    if (acceptSpecialCharge) {
                        showDebugMessage(proxyPL, logProcessing, 4, "Fixed amt specialCharge: " + specialCharge.getCode() + ", " + "frequency=" + specialCharge.getFrequency() + ", "
                                + "factor=" + factor + ", " + "billQty=" + billedQty
                                + ((specialCharge.getMinInvoiceAmount() == -999.0) ? "" : ", MinInvAmt=" + specialCharge.getMinInvoiceAmount())
                                + ((specialCharge.getMaxInvoiceAmount() == -999.0) ? "" : ", MaxInvAmt=" + specialCharge.getMaxInvoiceAmount()));

                        /**
                         * Here we check whether the SpecialCharge invoiceLine
                         * should be created
                         */
                        boolean shouldCreate = shouldCreateSpChargeInvoiceLine(specialCharge, invoiceHeader.getInvoiceLines());

                        // The message only explains the skip. It lists whichever of the minimum or
                        // maximum amount is set, and -999.0 means not set.
                        if (!shouldCreate) {
                            strMsgg = "\t\tSpecialCharge inv line will not be created because the over amount ";

                            if (specialCharge.getMinInvoiceAmount() != -999.0) {
                                strMsgg += " is smaller than " + specialCharge.getMinInvoiceAmount() + "(MinInvAmt)";
                            }

                            if (specialCharge.getMaxInvoiceAmount() != -999.0) {
                                if (specialCharge.getMinInvoiceAmount() != -999.0) {
                                    strMsgg += " or ";
                                }

                                strMsgg += " is bigger than " + specialCharge.getMaxInvoiceAmount() + "(MaxInvAmt)";
                            }
                            showDebugMessage(proxyPL, logProcessing, 4, strMsgg);
                        }

                        // An invoice with no BDE lines gets no zero-quantity stop charge line.
                        if (emptyBDEinvoice && (specialCharge.getFrequency() == 7
                                || specialCharge.getFrequency() == 8) && billedQty == 0 && invoiceHeader.getInvoiceType() != 4
                                && invoiceHeader.getInvoiceType() != 6) {
                            shouldCreate = false;
                        }

                        // These frequencies are billed on the charge's own business unit, or the
                        // invoice business unit when the charge has none. This overrides any unit
                        // chosen above.
                        if (specialCharge.getFrequency() == 2 || specialCharge.getFrequency() == 1
                                || specialCharge.getFrequency() == 7
                                || specialCharge.getFrequency() == 8 || specialCharge.getFrequency() == 3
                                || specialCharge.getFrequency() == 9) {
                            processBU_forInvoiceLine = specialCharge.getBusinessUnit();

                            if (processBU_forInvoiceLine == null) {
                                processBU_forInvoiceLine = invoiceHeader.getInvoiceBusinessUnit();
                            }

                            billedQtyForProcessBU.put(processBU_forInvoiceLine.getID(), billedQty);
                        }

                        // A zero price is allowed only when zeroLines is set. For document types 4
                        // and 5, or with zeroLines, a line is created even when its quantity or
                        // price is zero.
                        if (processBU_forInvoiceLine != null && (factor != 0 || zeroLines)) {
                            boolean zeroLinesOrRevenue = (zeroLines || invoiceHeader.getDocumentType() == 4
                                    || invoiceHeader.getDocumentType() == 5);

                            if (((billedQty != 0 && factor != 0) || (zeroLinesOrRevenue)) && shouldCreate) {
                                invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16], invoiceHeader,
                                        specialCharge.getCode(), descrSC, billedQty, 0.0, 0.0, billedQty * factor, processBU_forInvoiceLine.getID());
                                // The line counts toward the invoice minimum only if the charge is
                                // included in it too.
                                invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
                                invoiceLine.setPrice(factor);

                                if (invoiceHeader.getCustomer().isTaxable() && taxableCountry != null) {
                                    TaxGroup tg = getApplicableTaxGroup(5, specialCharge.getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(), 0, null);
                                    invoiceLine.setTaxGroup(tg);
                                }

                                // The fixed line is registered under the applied-to-charge, so
                                // that charge bills it afterwards as well.
                                if (invLinesCharged != null && spChargeAppliedToSpecialCharge != null) {
                                    invoiceLine.setAllSpecialCharges(new ArrayList());
                                    invoiceLine.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
                                    ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);

                                    if (invLinesSC == null) {
                                        invLinesSC = new ArrayList();
                                        invLinesCharged.put(spChargeAppliedToSpecialCharge, invLinesSC);
                                    }

                                    invLinesSC.add(invoiceLine);
                                }

                                // These frequencies have no distribution of their own, so the
                                // whole line goes to the default cost center. The frequencies in
                                // the next block attach the lists they computed instead.
                                if (invoiceHeader.getInvoiceType() == 1 && specialCharge.getFrequency() != 5
                                        && specialCharge.getFrequency() != 6 && specialCharge.getFrequency() != 2
                                        && specialCharge.getFrequency() != 1 && specialCharge.getFrequency() != 10) {
                                    createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
                                }

                                if (specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 6
                                        || specialCharge.getFrequency() == 2 || specialCharge.getFrequency() == 1
                                        || specialCharge.getFrequency() == 10) {
                                    invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
                                    invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                                }
                            }

                            // This runs even if no line was created, so invoiceLine may be null
                            // here.
                            boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);

                            if (hasMoreBU) {
                                createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
                            }
                        }
                    }

                    // Fixed charges stop here. The code below handles percentage charges only.
                    continue;
                }

                //percentage special charge on the charged invoice lines
                double spMinAmount = 0.0;
                double spMaxAmount = 0.0;
                ArrayList invLines = (ArrayList) invLinesCharged.get(specialCharge);
                costCenterReportLines = new ArrayList();
                costCenterInvoiceLines = new ArrayList();
                invoiceLineActivitiesPerProcBU = new ArrayList();

                // overAmount is the total of the charged lines, rounded to 6 decimals to limit
                // floating point drift.
                double overAmount = processTaxOrChargedInvLines(invLines, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU);
                overAmount = ABSUtil.round(overAmount, 6);
                double factor = (currentPrice != null) ? currentPrice.getPercentage() : specialCharge.getActivePercentage(invoiceHeader.getEndDate());
                double amount = overAmount * factor / 100.0;

                //a minimum or maximum set on the price wins over the one of the special charge
                spMinAmount = (currentPrice != null && currentPrice.getMinimumAmount() != -999.0) ? currentPrice.getMinimumAmount()
                        : (specialCharge.isHasMinim() ? specialCharge.getMinimumAmount() : -999.0);
                spMaxAmount = (currentPrice != null && currentPrice.getMaximumAmount() != -999.0) ? currentPrice.getMaximumAmount()
                        : (specialCharge.isHasMaxim() ? specialCharge.getMaximumAmount() : -999.0);

                // When the minimum applies, factor is recomputed as an effective percentage. For
                // example, an overAmount of 200 with a minimum of 10 gives a factor of 5. This
                // keeps overAmount × factor / 100 equal to the line amount.
                if (amount < spMinAmount && overAmount > 0.0 && specialCharge.isHasMinim()) {
                    amount = spMinAmount;
                    factor = amount / overAmount * 100.0;
                }

                // The maximum applies only when it is above the minimum, so a maximum that is not
                // set (-999.0) never caps the amount.
                if (amount > spMaxAmount && overAmount > 0.0 && spMaxAmount > spMinAmount && specialCharge.isHasMaxim()) {
                    amount = spMaxAmount;
                    factor = amount / overAmount * 100.0;
                }

                amount = ABSUtil.round(amount, 6);
                showDebugMessage(proxyPL, logProcessing, 4, "Percentage specialCharge: " + specialCharge.getCode() + ", " + "overAmount=" + ABSUtil.round(overAmount, 6) + ", "
                        + "factor=" + factor + ", " + "amount=" + ABSUtil.round(amount, 6));

                if (overAmount != 0.0 && factor != 0.0) {
                    double amountInvoiceLine = amount;

                    //round the line amount to whole units
                    if (roundTotalAmntInvoice == 3) {
                        amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);
                    }

                    long processBU = invoiceHeader.getInvoiceBusinessUnit().getID();

                    // The line goes to the activity's business unit that takes non activity
                    // related charges, if there is one with a positive ID.
                    if (existActivityWithNotRelatedCharge && processingBUWithNotRelatedCharge > 0L) {
                        processBU = processingBUWithNotRelatedCharge;
                    }

                    InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16], invoiceHeader,
                            specialCharge.getCode(), descrSC, 0.0, overAmount, factor, amountInvoiceLine, processBU, spMinAmount, spMaxAmount);
                    invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());

                    if (invoiceHeader.getCustomer().isTaxable() && taxableCountry != null) {
                        invoiceLine.setTaxGroup(getApplicableTaxGroup(5, specialCharge.getID(), taxableCountry.getID(),
                                invoiceHeader.getCustomer().getID(), 0, null));
                    }

                    // The distributions use factor as a fraction (factor / 100) of each charged
                    // amount, so they match the percentage line.
                    processCostCenterReport(costCenterReportLines, factor / 100.0, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, false,
                            roundTotalAmntInvoice == 3, null, 1);
                    processCostCenterInvoice(costCenterInvoiceLines, factor / 100.0, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1,
                            roundTotalAmntInvoice == 3, null, 1);
                    processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, factor / 100.0, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, true, null, 1);
                    invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
                    invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);

                    if (hasMoreBU) {
                        createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
                    }

                    // A percentage charge that depends on the invoice amount is not fed into the
                    // applied-to-charge.
                    if (spChargeAppliedToSpecialCharge != null && !specialCharge.dependsOnInvoiceAmount()) {
                        invoiceLine.setAllSpecialCharges(new ArrayList());
                        invoiceLine.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
                        ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);

                        if (invLinesSC == null) {
                            invLinesSC = new ArrayList();
                            invLinesCharged.put(spChargeAppliedToSpecialCharge, invLinesSC);
                        }

                        invLinesSC.add(invoiceLine);
                    }
                }
            }
        }

        // This re-evaluates the cost center rule for the applied-to-charge. The result also
        // decides the return value.
        shouldInvoiceOnCostCenter = false;

        if (spChargeAppliedToSpecialCharge != null) {
            if (defaultCostCenter != null) {
                if (defaultCostCenter.isSpecificSpecialCharge()) {
                    if (costCenterSpecialCharges.contains(spChargeAppliedToSpecialCharge)) {
                        shouldInvoiceOnCostCenter = true;
                    }
                } else {
                    onLastCostCenterOnly = false;

                    if (spChargeAppliedToSpecialCharge.isFixedAmount() && (spChargeAppliedToSpecialCharge.getFrequency() == 1
                            || spChargeAppliedToSpecialCharge.getFrequency() == 2 || spChargeAppliedToSpecialCharge.getFrequency() == 7
                            || spChargeAppliedToSpecialCharge.getFrequency() == 8)) {
                        onLastCostCenterOnly = true;
                    }

                    if (!onLastCostCenterOnly || lastInvoicedCostCenter != null && defaultCostCenter.getID() == lastInvoicedCostCenter.getID()) {
                        shouldInvoiceOnCostCenter = true;
                    }
                }
            }

            if (invoiceHeader.getSplitLevel() == 2 && shouldInvoiceOnCostCenter || invoiceHeader.getSplitLevel() != 2) {
                ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);

                if (invLinesSC != null && invLinesSC.size() >= 1) {
                    descrSC = null;

                    dObjSC = spChargeAppliedToSpecialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());

                    if (dObjSC == null) {
                        dObjSC = spChargeAppliedToSpecialCharge.getDescription(plantLanguage);
                    }

                    if (dObjSC != null) {
                        descrSC = dObjSC.getDescription();
                    }

                    currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, spChargeAppliedToSpecialCharge, invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
                    costCenterReportLines = new ArrayList();
                    costCenterInvoiceLines = new ArrayList();
                    invoiceLineActivitiesPerProcBU = new ArrayList();

                    double overAmount = processTaxOrChargedInvLines(invLinesSC, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU);
                    boolean fixed = spChargeAppliedToSpecialCharge.isFixedAmount();
                    // A price list percentage is used only for a percentage charge. Fixed charges
                    // use the charge's active percentage.
                    double factor = currentPrice != null && !fixed ? currentPrice.getPercentage() : spChargeAppliedToSpecialCharge.getActivePercentage(invoiceHeader.getEndDate());
                    double amount = overAmount * factor / 100;

                    // Unlike the loop above, a price minimum or maximum is taken even when it is
                    // -999.0. The isHasMinim and isHasMaxim flags still guard their use.
                    double spMinAmount = (currentPrice != null) ? currentPrice.getMinimumAmount() : spChargeAppliedToSpecialCharge.getMinimumAmount();
                    double spMaxAmount = (currentPrice != null) ? currentPrice.getMaximumAmount() : spChargeAppliedToSpecialCharge.getMaximumAmount();

                    if (amount < spMinAmount && overAmount > 0 && spChargeAppliedToSpecialCharge.isHasMinim()) {
                        amount = spMinAmount;
                        factor = amount / overAmount * 100;
                    }

                    if (amount > spMaxAmount && overAmount > 0 && spMaxAmount > spMinAmount && spChargeAppliedToSpecialCharge.isHasMaxim()) {
                        amount = spMaxAmount;
                        factor = amount / overAmount * 100;
                    }

                    showDebugMessage(proxyPL, logProcessing, 3, "SpecialCharge applied to special charge invoice line: " + spChargeAppliedToSpecialCharge.getCode() + ", " + "overAmount="
                            + ABSUtil.round(overAmount, 6) + ", " + "factor=" + factor + ", " + "amount="
                            + ABSUtil.round(amount, 6));

                    // With zeroLines a line is created even when the base or the percentage is
                    // zero.
                    if ((zeroLines) || (overAmount != 0 && factor != 0)) {
                        // The cost center lists are priced here before the line is created, and
                        // again after it with a different flag. The invoice lines are rounded to
                        // the invoice decimals first, then to two extra decimals.
                        processCostCenterReportWithPriceCoefficient(costCenterReportLines, factor / 100, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, false, null, 1);
                        processCostCenterInvoice(costCenterInvoiceLines, factor / 100, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
                        processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, factor / 100, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, true, null, 1);

                        InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16], invoiceHeader,
                                spChargeAppliedToSpecialCharge.getCode(), descrSC, 0.0, overAmount, factor, amount, invoiceHeader.getInvoiceBusinessUnit().getID(), spMinAmount, spMaxAmount);

                        invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && spChargeAppliedToSpecialCharge.isIncludeInInvoiceMinimum());

                        if (invoiceHeader.getCustomer().isTaxable() && taxableCountry != null) {
                            invoiceLine.setTaxGroup(getApplicableTaxGroup(5, spChargeAppliedToSpecialCharge.getID(), taxableCountry.getID(),
                                    invoiceHeader.getCustomer().getID(), 0, null));
                        }

                        processCostCenterReportWithPriceCoefficient(costCenterReportLines, factor / 100, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, true, null, 1);
                        processCostCenterInvoice(costCenterInvoiceLines, factor / 100, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
                        invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
                        invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                        boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);

                        if (hasMoreBU) {
                            createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
                        }
                    }
                }
            }
        }

        // The code is returned whenever the applied-to-charge was eligible for this invoice, even
        // if no line was created.
        if ((spChargeAppliedToSpecialCharge != null && invoiceHeader.getSplitLevel() == 2 && shouldInvoiceOnCostCenter)
                || spChargeAppliedToSpecialCharge != null && invoiceHeader.getSplitLevel() != 2) {
            return spChargeAppliedToSpecialCharge.getCode();
        } else {
            return null;
        }
    }

} // end InvoiceGenerator_1
