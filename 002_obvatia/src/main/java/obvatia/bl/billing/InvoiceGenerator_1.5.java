package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
@SuppressWarnings({"deprecation", "unchecked"})
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

    protected void createWASHorSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList deliveryNotes, ArrayList cdnLines, ArrayList processedCDNLines, CostCenter defaultCostCenter, boolean checkFreeOfCharge, ArrayList soilHistory, ArrayList custActivities) throws ServerArchipelException {

        ArrayList wPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1, invoiceHeader.getEndDate(), true);
        ArrayList wDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1, invoiceHeader.getEndDate(), false);
        ArrayList sPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);
        ArrayList rPriceLists = null;
        ArrayList rDiscountLists = null;

        //Debug
        showDebugMessage(proxyPL, logProcessing, 3, "Number of Wash Price Lists active at " + invoiceHeader.getEndDate() + "=" + (wPriceLists == null ? -1 : wPriceLists.size()));
        showDebugMessage(proxyPL, logProcessing, 3, "Number of Wash Discount Lists active at " + invoiceHeader.getEndDate() + "=" + (wDiscountLists == null ? -1 : wDiscountLists.size()));
        showDebugMessage(proxyPL, logProcessing, 3, "Number of Sales Price Lists active at " + invoiceHeader.getEndDate() + "=" + (sPriceLists == null ? -1 : sPriceLists.size()));

        //If with underuse
        if (hasUnderUse) {
            rPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), true);
            rDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
            showDebugMessage(proxyPL, logProcessing, 3, "Number of Rent Price Lists active at " + invoiceHeader.getEndDate() + "=" + (rPriceLists == null ? -1 : rPriceLists.size()));
        }

        Hashtable allActiveWASHPriceListsPerDate = new Hashtable();
        Hashtable allActiveSALESPriceListsPerDate = new Hashtable();

        ArrayList salesWashPriceDates = getDistinctEndOfWeeksDeliveryDates(deliveryNotes, cdnLines);

        //Add the end of week of each on-site inventory date for soil based wash billing
        if (plpcLines != null && plpcLines.size() > 0) {
            Iterator plpcIt = plpcLines.iterator();
            while (plpcIt.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) plpcIt.next();
                // Only soil-based wash lines with billing method 3 contribute inventory dates, so
                // their weeks get a price lookup even without a delivery in that week.
                if (plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod() == 3) {
                    ArrayList onSiteInventoryAdjustments = plpc.getOnSiteInventoryAdjustmentLines();
                    if (onSiteInventoryAdjustments != null && onSiteInventoryAdjustments.size() > 0) {
                        Iterator onSiteInventoryIt = onSiteInventoryAdjustments.iterator();
                        while (onSiteInventoryIt.hasNext()) {
                            OnSiteInventoryAdjustment osia = (OnSiteInventoryAdjustment) onSiteInventoryIt.next();
                            Date dateReceiving = osia.getInventoryDate();
                            Date endOfWeekDateReceiving = ABSUtil.getDateLastDayOfWeek(dateReceiving);
                            // Dates are kept distinct so each is priced once; contains relies on
                            // Date equality, which compares the time part too.
                            if (!salesWashPriceDates.contains(endOfWeekDateReceiving)) {
                                salesWashPriceDates.add(endOfWeekDateReceiving);
                            }
                        }
                    }
                }
            }
        }

        // With price determination method 2 and a non-zero frequency, the individual delivery
        // dates are also added to the list, not only their week ends.
        if (invoicePriceDeterminationMethod == 2 && (invoiceHeader.getInvoiceFrequency().getID() != 0)) {
            getDistinctDeliveryDates(deliveryNotes, cdnLines, salesWashPriceDates);
        }
        Collections.sort(salesWashPriceDates);

        //Case when not in the list the last date of activity(if So should be invoiced) and the end of invoice period
        Date endOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate());
        //for company LLG subtract 1 day
        if (forCompanyLLG) {
            // For this company the week end used here is one day earlier than the normal last day
            // of week; the later comparison with the invoice end date uses this shifted value.
            endOfWeek = ABSUtil.getDatePlusDays(endOfWeek, -1);
        }
        if (!salesWashPriceDates.contains(endOfWeek)) {
            salesWashPriceDates.add(endOfWeek);
        } //If the week does not end on the invoice end date, also use the end of the previous week
        // When the invoice ends mid-week, the current week end lies after the period, so the
        // previous week end (seven days earlier, time cleared) is also added. Example: period
        // ending on a Wednesday adds that week's last day and the one a week before.
        if (ABSUtil.compareSQLDates(endOfWeek, invoiceHeader.getEndDate()) != 0) {
            endOfWeek = ABSUtil.getDateClear(ABSUtil.getDatePlusDays(endOfWeek, -7));
        }
        if (!salesWashPriceDates.contains(endOfWeek)) {
            salesWashPriceDates.add(endOfWeek);
        }
        // After sorting ascending and appending the week-end fallbacks, the list is reversed so
        // iteration runs from the latest date down; the two appended dates land first, ahead of
        // the sorted ones.
        Collections.reverse(salesWashPriceDates);

        // Per-date price lists are looked up only when a price determination method is set, the
        // frequency is not 115, and the frequency is non-zero or all services are invoiced
        // directly; otherwise every date maps to the lists active at the invoice end date.
        if (invoicePriceDeterminationMethod != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115L && (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)) {
            Date salesWashPriceDate;
            ArrayList activePriceLists;
            for (Iterator itHelperDates = salesWashPriceDates.iterator(); itHelperDates.hasNext(); ) {
                salesWashPriceDate = (Date) itHelperDates.next();
                activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1, salesWashPriceDate, true);
                if (activePriceLists != null) {
                    allActiveWASHPriceListsPerDate.put(salesWashPriceDate, activePriceLists);
                }

                activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, salesWashPriceDate, true);
                if (activePriceLists != null) {
                    allActiveSALESPriceListsPerDate.put(salesWashPriceDate, activePriceLists);
                }
            }
        } else {
            // Hashtable rejects null values, so a null wPriceLists or sPriceLists here throws when
            // put; the per-date branch above guards against null before putting.
            if (salesWashPriceDates != null && salesWashPriceDates.size() > 0) {
                Date lastDayOfWeek;
                for (Iterator itHelperDates = salesWashPriceDates.iterator(); itHelperDates.hasNext(); ) {
                    lastDayOfWeek = (Date) itHelperDates.next();
                    allActiveWASHPriceListsPerDate.put(lastDayOfWeek, wPriceLists);
                    allActiveSALESPriceListsPerDate.put(lastDayOfWeek, sPriceLists);
                }
            }
        }

        //UnderUse: If with underuse and not the services in advance it is determined if the month end is in period
        Date startUnderUse = null;
        Date endUnderUse = invoiceHeader.getEndDate();
        boolean monthEnd = false;

        // Underuse start is worked out only when underuse applies, the frequency is non-zero or
        // all services are invoiced directly, and the invoice type is not 4. Method 2 leaves the
        // start null; method 3 also leaves it null here.
        if (hasUnderUse && (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && invoiceHeader.getInvoiceType() != 4) {
            if (underUseMethod == 1) {
                monthEnd = shouldBillUnderUse(invoiceHeader);
                if (monthEnd) {
                    // Monthly underuse starts on the first day of the month of the invoice start
                    // date, so it can reach back before the invoice period.
                    startUnderUse = ABSUtil.getDateFirstDayOfMonth(invoiceHeader.getStartDate());
                    showDebugMessage(proxyPL, logProcessing, 3, "Start UnderUse(Monthly underuse calculation)=" + ABSUtil.getDefaultDateFormat().format(startUnderUse));
                }

            } else if (underUseMethod == 2) {

                if (invoiceHeader.getInvoiceFrequency().isWeekly()) {
                    showDebugMessage(proxyPL, logProcessing, 3, "Start UnderUse(Weekly underuse calculation)=" + (startUnderUse != null ? ABSUtil.getDefaultDateFormat().format(startUnderUse) : " "));
                }
            } else if (underUseMethod == 4) {
                startUnderUse = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getStartDate());
                showDebugMessage(proxyPL, logProcessing, 3, "Start UnderUse(Weekly underuse calculation for linen and garments)=" + ABSUtil.getDefaultDateFormat().format(startUnderUse));
            }
        }

        Hashtable allActiveWASHPricesPerDate = new Hashtable();
        Hashtable allActiveSALESPricesPerDate = new Hashtable();

        if (plpcLines != null && plpcLines.size() != 0) {
            Iterator it = plpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                // A line is kept if it bills either the wash or the sales service; skipped lines
                // also have their matching delivery lines removed so the later not-in-list pass
                // does not bill them as unknown products.
                if (plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, false, hasHeavySoil, ssChargeWashChangesWeek)
                        || plpc.shouldInvoice(5, 0)) {
                    //OK
                } else {
                    showDebugMessage(proxyPL, logProcessing, 2, "SKIP " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode());
                    if (deliveryNotes != null && !directInvoiceAllServices) {
                        removeMatchingLines(plpc, deliveryNotes, false);
                    }
                    continue;
                }

                // Price tables are rebuilt for every line because buildPriceListsPerDate fills
                // them with prices specific to that line.
                allActiveWASHPricesPerDate.clear();
                allActiveWASHPricesPerDate = null;
                allActiveWASHPricesPerDate = new Hashtable();

                allActiveSALESPricesPerDate.clear();
                allActiveSALESPricesPerDate = null;
                allActiveSALESPricesPerDate = new Hashtable();

                //set the discount
                plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, wDiscountLists, plpc, invoiceHeader.getEndDate()));

                buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 1, allActiveWASHPriceListsPerDate, allActiveWASHPricesPerDate);
                buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 4, allActiveSALESPriceListsPerDate, allActiveSALESPricesPerDate);

                // Invoice line count before this line's lines are added; together with cSize - 1
                // it bounds the range of lines created for this product that the underuse step
                // works on.
                int lastLineIndex = (invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size());

                showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() + ", ChargeWashesOnlyForCOG= " + plpc.getDescriptionChargeWashesOnlyForCOG());
                // A size of "*" stands for all sizes: dummy lines per actual size found on the
                // packing notes are built and invoiced first, unless the line is soil-based with
                // billing method 3.
                if (plpc.getSizeDefinition().getCode().equals("*") && (!plpc.isInvWashBasedOnSoil() || plpc.getBillingMethod() != 3)) {
                    boolean wash = plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, false, hasHeavySoil, ssChargeWashChangesWeek);
                    // Wash lines use wash prices and discounts under type 1; otherwise sales
                    // prices under type 4 with no discount lists.
                    ArrayList dummyPLPCs = getDummyPLPCLinesFromPN(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, wash ? wPriceLists : sPriceLists, wash ? wDiscountLists : null, wash ? 1 : 4);
                    //For each of the dummies created create accordingly the allPrices per dates
                    if (dummyPLPCs != null) {
                        Hashtable allActiveWASHPricesPerDatePerSize = new Hashtable();
                        Hashtable allActiveSALESPricesPerDatePerSize = new Hashtable();
                        Iterator itDummy = dummyPLPCs.iterator();
                        while (itDummy.hasNext()) {
                            ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();
                            buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 1, allActiveWASHPriceListsPerDate, allActiveWASHPricesPerDatePerSize);
                            buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 4, allActiveSALESPriceListsPerDate, allActiveSALESPricesPerDatePerSize);
                            createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, dummyPLPC, deliveryNotes, cdnLines, processedCDNLines, true, checkFreeOfCharge, allActiveWASHPricesPerDatePerSize, allActiveSALESPricesPerDatePerSize, soilHistory);
                        }
                        allActiveWASHPricesPerDatePerSize.clear();
                        allActiveWASHPricesPerDatePerSize = null;
                        allActiveSALESPricesPerDatePerSize.clear();
                        allActiveSALESPricesPerDatePerSize = null;
                    }
                }

                createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, cdnLines, processedCDNLines, true, checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, soilHistory);

                //UNDER-USE lines
                if (hasUnderUse && plpc.getBillingMethod() == 2 && invoiceHeader.getInvoiceType() != 4) {
                    int cSize = (invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size());
                    plpc.setCurrentPrice(2, pdPrices.findPrice(2, rPriceLists, plpc, invoiceHeader.getEndDate()));
                    plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, rDiscountLists, plpc, invoiceHeader.getEndDate()));

                    //create the UNDER USE lines
                    if (((underUseMethod == 1 && monthEnd) || (underUseMethod == 3)) || ((underUseMethod == 4 && !directInvoiceAllServices))) {
                        createUNDERUSELine(proxyPL, logProcessing, invoiceHeader, plpc, startUnderUse, endUnderUse, lastLineIndex, cSize - 1, defaultCostCenter, underUseMethod);
                    }

                    if (underUseMethod == 4 && directInvoiceAllServices) {
                        createUNDERUSELinePerWeekUnderuse4(proxyPL, logProcessing, invoiceHeader, plpc, startUnderUse, endUnderUse, lastLineIndex, cSize - 1, defaultCostCenter, underUseMethod);
                    }

                    //Underuse Method weekly
                    if (underUseMethod == 2) {
                        createUNDERUSELinePerWeek(proxyPL, logProcessing, invoiceHeader, plpc, lastLineIndex, cSize - 1, defaultCostCenter);
                    }
                }
            }
        }

        ProductListPerCustomer plpc;

        //List with PLPC for Products from Packing Notes without a record in PLPC table
        ArrayList plpclistdummy = new ArrayList();
        if (deliveryNotes != null) {
            for (Iterator it = deliveryNotes.iterator(); it.hasNext(); ) {
                PackingNote packingNote = (PackingNote) it.next();
                // Free-of-charge notes and notes without lines produce no not-in-list products.
                if (packingNote.getAllPackingNoteLines() == null || packingNote.getFreeOfChargeReason() != null) { //do not process delivery notes if free of charge set or no lines
                    continue;
                }
                for (Iterator itLines = packingNote.getAllPackingNoteLines().iterator(); itLines.hasNext(); ) {

                    PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
                    // A temporary line is built from each packing note line to check whether it
                    // exists in the customer's product list and to price it.
                    plpc = new ProductListPerCustomer();
                    plpc.setCustomerID(invoiceHeader.getCustomer().getID());
                    plpc.setBillingMethod(4);
                    plpc.setProduct(pnLine.getProduct());
                    plpc.setSizeDefinition(pnLine.getSizeDefinition());
                    plpc.setFinishingMethod(pnLine.getFinishingMethod());
                    //Does it exists on PLPC?
                    int isPLPC = 0;
                    if (directInvoiceAllServices) {
                        isPLPC = pdProductListPerCustomer.existsProductListPerCustomer(plpc, true, true);
                    } else {
                        isPLPC = pdProductListPerCustomer.existsProductListPerCustomer(plpc);
                    }
                    loadProductFromList(plpc.getProduct());
                    loadSizeDefinitionFromList(plpc.getSizeDefinition());
                    loadFinishingMethodFromList(plpc.getFinishingMethod());

                    //Set a price list for the plpc - depending on the type of merchandize
                    if (plpc.getProduct().getTypeOfMerchandise() == 3) {
                        if (!isInvoiceLineTypeDefined(5)) { //if for this customer no sales line defined skip all garments of this type
                            packingNote.getPackingNoteLinesIds().remove(new Long(pnLine.getID())); //remove from list of ids
                            itLines.remove();
                            continue;
                        }
                        plpc.setCurrentPrice(4, pdPrices.findPrice(4, sPriceLists, plpc, invoiceHeader.getEndDate()));
                    } else {
                        if (!isInvoiceLineTypeDefined(2)) { //if for this customer no wash line defined skip all garments of this type
                            packingNote.getPackingNoteLinesIds().remove(new Long(pnLine.getID())); //remove from list of ids
                            itLines.remove();
                            continue;
                        }
                        // Products that exist in the list (result 1 or 2) but do not bill wash, or
                        // bill sales, are dropped from the note's lines without removing their ID.
                        if (isPLPC == 2 || isPLPC == 1) {
                            boolean shouldInvoiceService = plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek);
                            if (!shouldInvoiceService || plpc.shouldInvoice(5, 0)) {
                                itLines.remove();
                                continue;
                            }
                        }
                        if (isPLPC == 0 && forCompanyLLG) {
                            plpc.setChargeWashesOnlyForCOG(0);
                        }
                        plpc.setCurrentPrice(1, pdPrices.findPrice(1, wPriceLists, plpc, invoiceHeader.getEndDate()));
                        plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, wDiscountLists, plpc, invoiceHeader.getEndDate()));
                    }
                    //Products not in PLPC have billing Method 0
                    plpc.setBillingMethod(0);
                    // Convert the DB descriptions by the correct customer language descriptions
                    updateStrDescription(plpc.getProduct(), invoiceHeader.getCustomer().getLanguage());

                    updateStrDescription(plpc.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());

                    updateStrDescription(plpc.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());
                    //Determine Product Group
                    boolean found = false;
                    try {
                        ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
                        pgpc.setCustomer(invoiceHeader.getCustomer());
                        pgpc.setProductGroup(plpc.getProduct().getProductGroup());
                        pdProductGroupPerCustomer.loadInfo(pgpc, false);
                        plpc.setProcessBU_ID(packingNote.getProcessBU().getID());

                        // A customer-specific code and description for the product group replace
                        // the group's own; when there is none, or no record exists, the shared
                        // group and its language description are used.
                        if (pgpc.getCustomCode() != null) {
                            plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
                            plpc.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
                            found = true;
                        }
                    } catch (NoDataFoundException e) {
                    }
                    if (!found) {
                        getProductGroupFromList(plpc.getProduct().getProductGroup());
                        updateStrDescription(plpc.getProduct().getProductGroup(), invoiceHeader.getCustomer().getLanguage());
                    }

                    if (plpc != null) {
                        plpclistdummy.add(plpc);
                        // Temporary lines get negative IDs (-1, -2, ...) so they never share an ID
                        // with stored list rows, which are assumed positive. One line is created
                        // per packing note line, so the same product can appear more than once.
                        plpc.setID(-1 * plpclistdummy.size());
                    }
                }
            }
            if (plpclistdummy != null && plpclistdummy.size() > 0) {
                ProductListPerCustomer plpcdummy;
                for (Iterator itp = plpclistdummy.iterator(); itp.hasNext(); ) {
                    plpcdummy = (ProductListPerCustomer) itp.next();

                    showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC " + plpcdummy.getProduct().getCode() + ", " + plpcdummy.getSizeDefinition().getCode() + ", " + plpcdummy.getFinishingMethod().getCode());

                    allActiveWASHPricesPerDate.clear();
                    allActiveWASHPricesPerDate = null;
                    allActiveWASHPricesPerDate = new Hashtable();
                    allActiveSALESPricesPerDate.clear();
                    allActiveSALESPricesPerDate = null;
                    allActiveSALESPricesPerDate = new Hashtable();
                    buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpcdummy, invoiceHeader, 1, allActiveWASHPriceListsPerDate, allActiveWASHPricesPerDate);
                    buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpcdummy, invoiceHeader, 4, allActiveSALESPriceListsPerDate, allActiveSALESPricesPerDate);

                    createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcdummy, deliveryNotes, cdnLines, processedCDNLines, false, checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, soilHistory);

                }
            }
        }

        //Process Lines from Client Direct delivery notes processedCDNLines that are are not in delivery notes deliveryNotes nor in PLPC plpcLines
        for (plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), sPriceLists, null, 3, custActivities); plpc != null;
                plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 3, custActivities)) {

            // A customer ID of -1 marks a product whose activity is billed separately or with a
            // different frequency; it is logged and skipped.
            if (plpc.getCustomerID() == -1) {
                showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() + " will not be invoiced: Activity is separate or with different frequency");
            } else {
                showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC from client delivery notes  " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode());
                allActiveSALESPricesPerDate.clear();
                allActiveSALESPricesPerDate = null;
                allActiveSALESPricesPerDate = new Hashtable();
                buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 4, allActiveSALESPriceListsPerDate, allActiveSALESPricesPerDate);
                // Only sales prices are rebuilt here; the wash table still holds whatever the last
                // earlier product left in it.
                createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, cdnLines, processedCDNLines, false, checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, soilHistory);
            }
        }

        allActiveWASHPriceListsPerDate.clear();
        allActiveWASHPriceListsPerDate = null;
        allActiveSALESPriceListsPerDate.clear();
        allActiveSALESPriceListsPerDate = null;
        allActiveWASHPricesPerDate.clear();
        allActiveWASHPricesPerDate = null;
        allActiveSALESPricesPerDate.clear();
        allActiveSALESPricesPerDate = null;
        salesWashPriceDates = null;
    }
}
