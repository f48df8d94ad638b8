package obvatia.bl.billing;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Optional;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {
    protected long crtTemporarDummyID = 1;
    protected boolean customerIsCappedClientInvoice;
    protected Hashtable allInventoryCategory;

    

    
    protected void createRESIDENTIAL_LABELInvoiceLines(ProxyCallbackProgressListener proxyPL,
                                                       ScheduledProcessLogFile logProcessing,
                                                       InvoiceHeader invoiceHeader, 
                                                       ArrayList printLabelLines, 
                                                       ArrayList processedLabelResidential, 
                                                       long clientCategoryID) throws ServerArchipelException, IOException {
        // Nothing to bill: null or empty input leaves processedLabelResidential untouched.
        if ((printLabelLines == null) || (printLabelLines.size() == 0)) return;
        
        //Se vor tipari liniile de factura pe centre de cost. Pentru
        //fiecare centru de cost, se va genera o alta linie de factura.
        //De aceea un pas in plus.
        ArrayList distinctCostCenters = new ArrayList(); //retine doar obiectele de tip CostCenter
        
        // Distinct label layouts, compared with contains (equals); each layout yields its own set
        // of invoice lines in the loop below.
        ArrayList labelLayouts = new ArrayList();
        for (Iterator it = printLabelLines.iterator(); it.hasNext(); ) {
            PrintQueueResidentialItem pqri = (PrintQueueResidentialItem)it.next();
            if (!labelLayouts.contains(pqri.getLabelLayout())) {
                labelLayouts.add(pqri.getLabelLayout());
            }
        }
        
        IPOPrice poPrice = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 3);
        if (poPrice == null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CustomerLabelLayoutPrice not defined for PWB");
        }
        for (Iterator it = labelLayouts.iterator(); it.hasNext(); ) {
            LabelLayout ll = (LabelLayout)it.next();
            
            // A customer-level price (type 3) overrides every layout; only when it is absent is
            // the per-layout price for the invoice end date looked up.
            IPOPrice cpoPrice = poPrice;
            if (cpoPrice == null) {
                cpoPrice = pdLabelLayoutPrice.getActualPrice(ll.getID(), invoiceHeader.getEndDate());
                if (cpoPrice == null) {
                    showDebugMessage(proxyPL, logProcessing, 2, "LabelLayoutPrice not defined for label layout " + ll.getCode());
                }
            }
            // -999 marks "no price found"; it is passed on as the line price and to the invoice
            // line builders unchanged, so a missing price shows as -999 there, not as zero.
            double price = (cpoPrice == null ? -999D : cpoPrice.getPrice());
            
            // The patching price (type 5) does not depend on the layout, yet it is looked up
            // again, with its debug message, on every layout pass.
            IPOPrice poPricePaching = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 5);
            if (poPricePaching == null) {
                showDebugMessage(proxyPL, logProcessing, 2, "CustomerLabelLayoutPrice not defined for patching PWB");
            }
            double pricePaching = (poPricePaching == null ? -999D : poPricePaching.getPrice());
            
            ArrayList costCenterReportLinesCharge = new ArrayList();
            ArrayList costCenterInvoiceLinesCharge = new ArrayList(); 
            ArrayList costCenterReportLinesNoCharge = new ArrayList(); // no charge residential label
            ArrayList costCenterInvoiceLinesNoCharge = new ArrayList();
            ArrayList invoiceLineActivitiesPerProcBUCharge = new ArrayList();
            ArrayList invoiceLineActivitiesPerProcBUNoCharge = new ArrayList();
            ArrayList costCenterReportLinesPatching = new ArrayList(); // patching residential 
            ArrayList costCenterInvoiceLinesPatching = new ArrayList();
            ArrayList invoiceLineActivitiesPerProcBUPatching = new ArrayList();
            
            ArrayList processedPQRCharge = new ArrayList();
            ArrayList processedPQRNoCharge = new ArrayList();
            InventoryCategory ic = null;
            long processBU_ID_Charge = -1L;
            long processBU_ID_NoCharge = -1L;
            long processBU_ID_Patching = -1L;
            for (Iterator itLines = printLabelLines.iterator(); itLines.hasNext();) {
                PrintQueueResidentialItem printQueue  = (PrintQueueResidentialItem)itLines.next();
                // Layouts are matched here by ID, while the distinct list above was built with
                // equals; an item whose layout matches none by ID is never priced or returned.
                if (printQueue.getLabelLayout().getID() == ll.getID()) {
                    
                    printQueue.setPrice(0D);
                    // Non-chargeable items keep price 0; chargeable items get the resolved price,
                    // or null when no price was found (the -999 marker), so their amount below
                    // counts the label part as 0.
                    if (printQueue.isChargeable()) printQueue.setPrice(price == -999D ? null : price);
                    
                    CostCenter cc = null;
                    
                    // Assumes every client resolves to a distribution point with a cost center; a
                    // null from either call throws here.
                    DistributionPoint dp = pdClient.getDipAndCC(printQueue.getClient().getID());
                    cc = dp.getCostCenter();
                    
                    printQueue.setCostCenter(cc);
                    
                    // distinctCostCenters is shared across all layouts and all three line kinds,
                    // so it may hold cost centers with no lines for the current kind; the split
                    // branch skips those.
                    if (!existsCostCenter(distinctCostCenters, cc.getID())) { //retine doar valori diferite
                        distinctCostCenters.add(cc);
                    }
                    
                    // The inventory category is taken only for capped-client invoices of document
                    // type 3, from the first matching item, under key "<clientCategoryID>*2*-1",
                    // e.g. "17*2*-1".
                    if (invoiceHeader.getDocumentType() == 3 && customerIsCappedClientInvoice && allInventoryCategory != null && allInventoryCategory.size() > 0) {
                        if (ic == null && clientCategoryID > 0) ic = (InventoryCategory)allInventoryCategory.get("" + clientCategoryID + "*" + 2 + "*-1");
                    }
                    
                    java.sql.Date date = new java.sql.Date(printQueue.getCreationDate().getTime());
                    if (printQueue.isChargeable()) {
                        insertOrUpdateCostCenterReport(costCenterReportLinesCharge, printQueue.getCostCenter(), date, printQueue.getQuantity());
                        insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesCharge, printQueue.getCostCenter(), printQueue.getQuantity());
                        // Only the first item's business unit becomes the line's business unit;
                        // other units are kept per activity entry.
                        if (processBU_ID_Charge == -1) processBU_ID_Charge = printQueue.getBusinessUnit().getID();
                        // Activities carry the cost center only when the customer splits invoices
                        // by cost center (splitInvoices == 2), so they can be extracted per cost
                        // center later.
                        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUCharge, printQueue.getBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : cc, date, printQueue.getQuantity());
                    } else {
                        insertOrUpdateCostCenterReport(costCenterReportLinesNoCharge, printQueue.getCostCenter(), date, printQueue.getQuantity());
                        insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesNoCharge, printQueue.getCostCenter(), printQueue.getQuantity());
                        if (processBU_ID_NoCharge == -1) processBU_ID_NoCharge = printQueue.getBusinessUnit().getID();
                        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUNoCharge, printQueue.getBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : cc, date, printQueue.getQuantity());
                    }
                    // Patching is independent of chargeability: a patched item is counted in the
                    // patching lines and also in either the charge or the no-charge lines.
                    if (printQueue.getPatching() == 1) {
                        insertOrUpdateCostCenterReport(costCenterReportLinesPatching, printQueue.getCostCenter(), date, printQueue.getQuantity());
                        insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesPatching, printQueue.getCostCenter(), printQueue.getQuantity());
                        if (processBU_ID_Patching == -1) processBU_ID_Patching = printQueue.getBusinessUnit().getID();
                        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUPatching, printQueue.getBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : cc, date, printQueue.getQuantity());
                        printQueue.setPatchPrice(pricePaching == -999D ? null : pricePaching);
                    }
                    // Amount is label price plus patch price, each null taken as 0, rounded to the
                    // currency's invoice decimals; e.g. 1.25 + 0.30 gives 1.55 with 2 decimals.
                    printQueue.setAmount(ABSUtil.round((printQueue.getPrice() == null ? 0D : printQueue.getPrice()) + (printQueue.getPatchPrice() == null ? 0D : printQueue.getPatchPrice()), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    
                    if (printQueue.isChargeable()) {
                        processedPQRCharge.add(printQueue);
                    } else {
                        processedPQRNoCharge.add(printQueue);
                    }
                }
            }
            
            ArrayList<InvoiceLine> invLinesCharge = null;
            if (costCenterReportLinesCharge.size() != 0) { // residential label
                invLinesCharge = processInvoiceLinesPerCostCenter(proxyPL, logProcessing, invoiceHeader, distinctCostCenters, ll, price, costCenterReportLinesCharge, costCenterInvoiceLinesCharge, invoiceLineActivitiesPerProcBUCharge, ic, processBU_ID_Charge, 31);
            }
            // Charged items are linked to their invoice lines and returned even when no line was
            // built; the invoice line is then left unset.
            processedLabelResidential.addAll(processPrintQueueResidential(processedPQRCharge, invLinesCharge));
            
            ArrayList<InvoiceLine> invLinesPatching = null;
            // Patched items are never added to processedLabelResidential through this branch; they
            // are returned only through the charge or no-charge lists, linked to those lines.
            if (costCenterReportLinesPatching.size() != 0) { // residential patching
                invLinesPatching = processInvoiceLinesPerCostCenter(proxyPL, logProcessing, invoiceHeader, distinctCostCenters, ll, pricePaching, costCenterReportLinesPatching, costCenterInvoiceLinesPatching, invoiceLineActivitiesPerProcBUPatching, ic, processBU_ID_Patching, 33);
            }
            
            ArrayList<InvoiceLine> invLinesNoCharge = null;
            if (costCenterReportLinesNoCharge.size() != 0) { // residential no charge
                // No-charge lines are billed at price 0.
                invLinesNoCharge = processInvoiceLinesPerCostCenter(proxyPL, logProcessing, invoiceHeader, distinctCostCenters, ll, 0D, costCenterReportLinesNoCharge, costCenterInvoiceLinesNoCharge, invoiceLineActivitiesPerProcBUNoCharge, ic, processBU_ID_NoCharge, 32);
            }
            processedLabelResidential.addAll(processPrintQueueResidential(processedPQRNoCharge, invLinesNoCharge));
        }
    }
    
    /**
     * Links each item to an invoice line: the single line if there is exactly one, otherwise the
     * line whose first cost-center entry has the item's cost center ID. A null or empty line list
     * leaves items unlinked; they are returned either way.
     */
    private ArrayList<PrintQueueResidentialItem> processPrintQueueResidential(ArrayList processed, ArrayList<InvoiceLine> invLineCharge) {
        ArrayList<PrintQueueResidentialItem> processedLabelResidential = new ArrayList<PrintQueueResidentialItem>();
        for (Iterator itLines = processed.iterator(); itLines.hasNext();) {
            PrintQueueResidentialItem pqr  = (PrintQueueResidentialItem)itLines.next();
            if (invLineCharge != null && !invLineCharge.isEmpty()) {
                if (invLineCharge.size() == 1) {
                    pqr.setInvoiceLine(invLineCharge.get(0));
                } else {
                    // Only the first cost-center invoice entry of each line is checked; that is
                    // enough because split lines are built per single cost center.
                    Optional<InvoiceLine> optional = invLineCharge.stream().filter(s -> s.getAllCostCenterInvoiceLines() != null && !s.getAllCostCenterInvoiceLines().isEmpty() 
                                && ((CostCenterInvoiceLine) s.getAllCostCenterInvoiceLines().get(0)).getCostCenter() != null && pqr.getCostCenter() != null 
                                && ((CostCenterInvoiceLine) s.getAllCostCenterInvoiceLines().get(0)).getCostCenter().getID() == pqr.getCostCenter().getID()).findFirst();
                    InvoiceLine il = optional.isPresent() ? optional.get() : null;
                    pqr.setInvoiceLine(il);
                }
            }
            processedLabelResidential.add(pqr);
        }
        return processedLabelResidential;
    }
    
    
    private ArrayList<InvoiceLine> processInvoiceLinesPerCostCenter(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList distinctCostCenters, LabelLayout ll, double price, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivitiesPerProcBU, InventoryCategory ic, long processBU_ID, int subType) {
        // Without cost-center split, all cost centers go into one invoice line; with split (2),
        // one line per cost center that has both report and invoice entries.
        if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
            // se creeaza invoice line
            InvoiceLine inv = processSplitInvoiceLinesPerCostCenter(proxyPL, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, ic, price, invoiceHeader, processBU_ID, ll, subType, logProcessing);
            // Null when the line was skipped for a zero billed quantity.
            return (inv != null ? new ArrayList<InvoiceLine>(Arrays.asList(inv)) : null);
        } else {
            // fiecare centru de cost va aparea inr-o linie de factura separata
            Iterator itCC = distinctCostCenters.iterator();
            ArrayList<InvoiceLine> invlines = new ArrayList<InvoiceLine>();
            while (itCC.hasNext()) {
                CostCenter costCenter = (CostCenter)itCC.next();
                ArrayList costCenterReportLinesSplitCode = extractCostCenterReport(costCenterReportLines, costCenter.getID());
                ArrayList costCenterInvoiceLinesSplitCode = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
                ArrayList invoiceLineActivitiesPerProcBUSplitCode = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
                if ((costCenterReportLinesSplitCode == null) || (costCenterReportLinesSplitCode.size() <= 0) || 
                    (costCenterInvoiceLinesSplitCode == null) || (costCenterInvoiceLinesSplitCode.size() <= 0)) continue;
                
                InvoiceLine inv = processSplitInvoiceLinesPerCostCenter(proxyPL, costCenterReportLinesSplitCode, costCenterInvoiceLinesSplitCode, invoiceLineActivitiesPerProcBUSplitCode, ic, price, invoiceHeader, processBU_ID, ll, subType, logProcessing);
                if (inv != null) invlines.add(inv);
            }
            return invlines;
        }
    }
    
    private InvoiceLine processSplitInvoiceLinesPerCostCenter(ProxyCallbackProgressListener proxyPL, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivitiesPerProcBU, InventoryCategory ic, double price, InvoiceHeader invoiceHeader, long processBU_ID, LabelLayout ll, long subType, ScheduledProcessLogFile logProcessing) {
        // The quantity is truncated to int after being computed with two extra decimals over the
        // currency's amount decimals, so a fractional quantity below 1 gives 0 and no line.
        int billQty = (int)processCostCenterReport(costCenterReportLines, price, 0D, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);//maximum 2 decimale dupa . din cant.
        double amount = processCostCenterInvoice(costCenterInvoiceLines, price, 0D, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);//maximum 2 decimale dupa . din cant.
        
        if (billQty == 0) return null;
        
        // Every subtype (31 charge, 32 no charge, 33 patching) uses invoice line type 27, so the
        // lines differ only by subtype and price.
        InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[27], invoiceHeader, ll.getCode(), getInvLineDescription(invoiceLineTypes[27], invoiceHeader.getCustomer().getLanguage()), billQty, 0D, 0D, amount, processBU_ID);
        invLine.setInvoiceLineSubType(subType);
        invLine.setPrice(price);
        invLine.setAllCostCenterReportLines(costCenterReportLines);
        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
        // Per-business-unit activities are attached only when more than one business unit took
        // part.
        if (hasMoreBU) createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
        // Each created line gets the next temporary ID; the counter is per generator instance and
        // is never reset here.
        invLine.setTemporarDummyID(crtTemporarDummyID++);
        if (ic != null) {
            invLine.setInventoryCategoryCode(ic.getCategoryCode());
            invLine.setInventoryCategoryID(ic.getID());
        }
        return invLine;    
    }
}
