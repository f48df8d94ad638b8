package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Deprecated variant that overrides how repair history records become invoice lines. Records are
 * grouped by a string key, priced one by one, and then turned into one line per key, or one line
 * per cost center when the customer splits invoices.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

    /**
     * Builds the repair invoice lines for one invoice header from the given RepairHistory records.
     * Side effect: each record gets its price per minute, unit price, amount and possibly status 3
     * written back.
     */
    protected void createREPAIRInvoiceLines(ProxyCallbackProgressListener proxyPL,
                                            ScheduledProcessLogFile logProcessing,
                                            InvoiceHeader invoiceHeader, ArrayList repairLines)
            throws ServerArchipelException {
        // A null or empty list produces no lines and no price lookups.
        if (repairLines == null || repairLines.size() == 0) {
            return;
        }

        // Lines whose billed quantity is zero are still created when zeroLines is set or the
        // document type is 4 or 5.
        boolean zeroLinesOrRevenue = (zeroLines || invoiceHeader.getDocumentType() == 4 || invoiceHeader.getDocumentType() == 5);

        // Repair price lists (type 6) are fetched once for the whole invoice, as of the header end
        // date, and reused for every record.
        ArrayList repairPriceLists =
                pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 6, invoiceHeader.getEndDate(), true);

        showDebugMessage(proxyPL, logProcessing, 2, "Number of Repair Price Lists " + (repairPriceLists == null ? -1 : repairPriceLists.size()));
        showDebugMessage(proxyPL, logProcessing, 2, "Customer's charge repair COG = " + invoiceHeader.getCustomer().getChargeRepairCog());
        showDebugMessage(proxyPL, logProcessing, 2, "Customer's charge repair = " + invoiceHeader.getCustomer().getChargeRepairs());

        ArrayList distinctCostCenters = new ArrayList();

        InvoiceLine invLine = null;

        Hashtable repairLinesPerRepairTypeAndSubtype = new Hashtable();
        if (hasVariableServices) {
            // Keys differ by mode. With variable services, or when repair specification is 0, the
            // key is the subtype alone; otherwise it can also carry a wearer ID and uses '$' and
            // '#' separators.
            splitRepairLinesPerSubtypes(repairLines, repairLinesPerRepairTypeAndSubtype);
        } else {
            splitRepairLinesPerSubtypesNoVariableServices(repairLines, repairLinesPerRepairTypeAndSubtype, invoiceHeader.getCustomer().getRepairSpecifOnInvoice());
        }

        double amount;
        double price;
        double billQty;
        String remark;
        boolean isRepairSpecifOnInvoice = (invoiceHeader.getCustomer().getRepairSpecifOnInvoice() != 0);

        long wearerID = -1l;
        int subtype = 0;
        BusinessUnit processBU = null;
        ArrayList costCenterReportLines = null;
        ArrayList costCenterInvoiceLines = null;
        ArrayList invoiceLineActivitiesPerProcBU = null;
        boolean addRepairToInvoice;
        Iterator it2 = repairLinesPerRepairTypeAndSubtype.keySet().iterator();
        while (it2.hasNext()) {
            String key = (String) it2.next();
            wearerID = -1l;
            // Example: in mode 2, text before '$' of "123" gives wearerID 123, and text after '#'
            // of "4" gives subtype 4. In mode 1 only the part after '#' is read.
            if (hasVariableServices || invoiceHeader.getCustomer().getRepairSpecifOnInvoice() == 0) {
                subtype = Integer.parseInt(key);
            } else {
                //	  	recuperez din cheie : wearerID daca exista, subtype
                if (invoiceHeader.getCustomer().getRepairSpecifOnInvoice() == 2) {
                    wearerID = Long.parseLong(key.substring(0, key.indexOf('$')));
                }
                subtype = Integer.parseInt(key.substring(key.indexOf('#') + 1, key.length()));
            }

            // All totals and collectors are reset per key, so each key yields its own line or
            // lines.
            processBU = null;
            billQty = 0d;
            amount = 0d;
            price = 0d;
            remark = "";
            costCenterReportLines = new ArrayList();
            costCenterInvoiceLines = new ArrayList();
            invoiceLineActivitiesPerProcBU = new ArrayList();
            ArrayList repairLinesPerSubType = (ArrayList) repairLinesPerRepairTypeAndSubtype.get(key);
            if (repairLinesPerSubType != null && repairLinesPerSubType.size() >= 1) {
                Iterator it = repairLinesPerSubType.iterator();
                String repairTypeCode = null;
                String repairTypeDesc = null;
                int repairNumberOfMinutes = 0;
                double repairPricePerMinute = 0.0;
                WearerEmployment wearerEmp = null;

                RepairHistory rh = null;
                GenericRepairPrice currentPrice = null;
                while (it.hasNext()) {
                    rh = (RepairHistory) it.next();
                    // The first record's business unit becomes the process BU of a various invoice
                    // line, even when later records were processed elsewhere.
                    if (processBU == null) {
                        processBU = rh.getBusinessUnit();
                    }

                    currentPrice =
                            pdPrices.findRepairPrice(repairPriceLists, rh.getRepairType(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
                    // -999 marks "no price found" in both price fields. The amount is then 0, so
                    // the record still counts toward quantity but adds nothing to the total.
                    rh.setPricePerMinute(currentPrice == null ? -999d : currentPrice.getPricePerMinute());
                    rh.setUnitPrice(currentPrice == null ? -999d : currentPrice.getPrice());
                    // Amount = quantity x (unit price + price per minute x minutes), rounded to
                    // the currency's invoice decimals. Example: 2 x (5 + 0.5 x 10) = 20.
                    rh.setAmount(currentPrice == null ? 0 : ABSUtil.round(rh.getQuantity() * (rh.getUnitPrice() + rh.getPricePerMinute() * rh.getMinutes()),
                            invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    // A chargeRepair(Cog) or variableServices value other than 2 sets status 3,
                    // which keeps the record off the invoice. Customer-owned items follow the COG
                    // flag, other items the general repair flag.
                    if (rh.getRepairType().getCategory() == 1) {
                        if (rh.getUniqueItem() != null && rh.getUniqueItem().isCustomerOwned()) {
                            if (!(invoiceHeader.getCustomer().getChargeRepairCog() == 2))
                                rh.setStatus(3);
                        } else {
                            if (!(invoiceHeader.getCustomer().getChargeRepairs() == 2))
                                rh.setStatus(3);
                        }
                    } else if (hasVariableServices && (invoiceHeader.getCustomer().getVariableServices() != 2)) {
                        rh.setStatus(3);
                    }

                    showDebugMessage(proxyPL, logProcessing, 6, "RepairHistID=" + rh.getID() +
                            (rh.getUniqueItem() != null ? ", uniqueItem is cust owned=" + rh.getUniqueItem().isCustomerOwned() : "") +
                            ", repairType=" + rh.getRepairType().getCode() + ", price/min=" + rh.getPricePerMinute() +
                            ", price/UNIT=" + rh.getUnitPrice() + ", amount=" + rh.getAmount() +
                            ", MINUTES=" + rh.getMinutes() + ", Status=" + rh.getStatus() +
                            ", process on BU.ID=" + rh.getBusinessUnit().getID());

                    // Only status 0 records are billed. For BNL customers a record must also carry
                    // a nonzero unit or minute price; the -999 marker counts as nonzero.
                    addRepairToInvoice = (rh.getStatus() == 0);
                    if (isCustomerBNL)
                        addRepairToInvoice = addRepairToInvoice && (rh.getPricePerMinute() != 0d || rh.getUnitPrice() != 0d);
                    if (addRepairToInvoice) {
                        CostCenter cc = null;
                        if (rh.getDistributionPoint() != null && rh.getDistributionPoint().getCostCenter() != null) {
                            cc = rh.getDistributionPoint().getCostCenter();
                        }
                        if (cc != null && !existsCostCenter(distinctCostCenters, cc.getID())) {
                            distinctCostCenters.add(cc);
                        }

                        // Each unpriced repair type code is appended as ", CODE". The line price
                        // becomes -999 and stays at that value for the rest of this key.
                        if (currentPrice == null) {
                            price = -999d;
                            remark += ", " + rh.getRepairType().getCode();
                        } else {
                            if (!hasVariableServices && isRepairSpecifOnInvoice) {
                                price = currentPrice.getPrice();
                            }
                        }

                        // Report lines are bucketed by the year-of-week and week number of the
                        // repair date, so weeks spanning a year end fall into the right year.
                        insertOrUpdateCostCenterReport(costCenterReportLines, rh.getDistributionPoint().getCostCenter(),
                                ABSUtil.getYearNumberOfWeek(rh.getRepairDate()), ABSUtil.getWeekNumber(rh.getRepairDate()),
                                rh.getQuantity(), rh.getAmount());

                        insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, rh.getDistributionPoint().getCostCenter(),
                                rh.getQuantity(), rh.getAmount());

                        // The cost center is recorded only when invoices are split (value 2), so
                        // activities can later be extracted per cost center. Otherwise they are
                        // grouped by business unit and week alone.
                        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, rh.getBusinessUnit(),
                                (invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : rh.getDistributionPoint().getCostCenter()),
                                ABSUtil.getYearNumberOfWeek(rh.getRepairDate()), ABSUtil.getWeekNumber(rh.getRepairDate()),
                                rh.getQuantity(), rh.getAmount());

                        amount += rh.getAmount();
                        billQty += rh.getQuantity();
                        // Code, description, price per minute and wearer employment come from the
                        // last billed record of the key.
                        repairTypeCode = rh.getRepairType().getCode();
                        repairTypeDesc = rh.getRepairType().getDescription();

                        if (rh.getStatus() == 0)
                            repairNumberOfMinutes += rh.getMinutes();
                        // The -999 marker is mapped to 0 so it never shows as a minute price on
                        // the line.
                        repairPricePerMinute = (isRepairSpecifOnInvoice ? (rh.getPricePerMinute() == -999d ? 0d : rh.getPricePerMinute()) : 0d);

                        wearerEmp = rh.getWearerEmployment();
                    }
                } //end while

                // Without invoice splitting, one line is made per key. With splitting (value 2),
                // one line is made for each distinct cost center collected so far.
                if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
                    // A line is skipped when nothing was billed, unless zero lines are allowed.
                    if (billQty != 0d || zeroLinesOrRevenue) {
                        if (!hasVariableServices && invoiceHeader.getCustomer().getRepairSpecifOnInvoice() == 2) {
                            InvoiceLineProduct invLineProd = createProductInvoiceLine(proxyPL, logProcessing,
                                    invoiceLineTypes[6], invoiceHeader, null, null, null,
                                    (isRepairSpecifOnInvoice ? repairTypeCode : res.getString("REPAIR")), (isRepairSpecifOnInvoice ? repairTypeDesc : getInvLineDescription(invoiceLineTypes[6], invoiceHeader.getCustomer().getLanguage())),
                                    0, 0, price, 0d, billQty, 0, 0L,
                                    ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                                    invoiceHeader.getInvoiceBusinessUnit().getID(), 0, null, null, repairNumberOfMinutes, repairPricePerMinute);
                            invLineProd.setWearerEmployment(wearerEmp);
                            if (!remark.equals("")) {
                                // substring(1) drops only the leading comma. Example: remark ",
                                // A1, B2" gives " A1, B2" after the prefix.
                                invLineProd.setRemark((res.getString("Repair_Type") + remark.substring(1)));
                            }
                            invLineProd.setPrice(price);
                            invLineProd.setInvoiceLineSubType(subtype);
                            invLineProd.setAllCostCenterReportLines(costCenterReportLines);
                            invLineProd.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

                            // Per-business-unit activities are attached only when records came
                            // from more than one business unit.
                            boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
                            if (hasMoreBU) {
                                createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLineProd);
                            }
                        } else {
                            invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[6], invoiceHeader,
                                    (!hasVariableServices && isRepairSpecifOnInvoice ? repairTypeCode : res.getString("REPAIR")),
                                    (!hasVariableServices && isRepairSpecifOnInvoice ? repairTypeDesc : getInvLineDescription(invoiceLineTypes[6], invoiceHeader.getCustomer().getLanguage())),
                                    billQty, 0d, 0d, ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, processBU.getID(),
                                    "", 0d, 0d, repairNumberOfMinutes, repairPricePerMinute);
                            if (!remark.equals("")) {
                                invLine.setRemark((res.getString("Repair_Type") + remark.substring(1)));
                            }
                            invLine.setPrice(price);
                            invLine.setInvoiceLineSubType(subtype);
                            invLine.setAllCostCenterReportLines(costCenterReportLines);
                            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

                            boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
                            if (hasMoreBU) {
                                createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
                            }
                        }
                    }
                } else
                {
                    ArrayList costCenterReportLinesSplit = null;
                    ArrayList costCenterInvoiceLinesSplit = null;
                    ArrayList invoiceLineActivitiesPerProcBUSplit = null;
                    CostCenter costCenter = null;

                    it = distinctCostCenters.iterator();
                    while (it.hasNext()) {
                        costCenter = (CostCenter) it.next();

                        costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
                        costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
                        invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());

                        if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
                            // The quantity is recomputed from this cost center's report lines. The
                            // amount and minutes still hold the totals of the whole key.
                            billQty = processCostCenterReport(costCenterReportLinesSplit, 0d, 0d, 0, false, 0);
                            if (!hasVariableServices && invoiceHeader.getCustomer().getRepairSpecifOnInvoice() == 2) {
                                InvoiceLineProduct invLineProd = createProductInvoiceLine(proxyPL, logProcessing,
                                        invoiceLineTypes[6], invoiceHeader, null, null, null,
                                        (isRepairSpecifOnInvoice ? repairTypeCode : res.getString("REPAIR")), (isRepairSpecifOnInvoice ? repairTypeDesc : getInvLineDescription(invoiceLineTypes[6], invoiceHeader.getCustomer().getLanguage())),
                                        0, 0, price, 0d, billQty, 0, 0L,
                                        ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                                        invoiceHeader.getInvoiceBusinessUnit().getID(), 0, null, null, repairNumberOfMinutes, repairPricePerMinute);
                                invLineProd.setWearerEmployment(wearerEmp);
                                if (!remark.equals("")) {
                                    invLineProd.setRemark((res.getString("Repair_Type") + remark.substring(1)));
                                }
                                invLineProd.setPrice(price);
                                invLineProd.setInvoiceLineSubType(subtype);
                                invLineProd.setAllCostCenterReportLines(costCenterReportLinesSplit);
                                invLineProd.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);

                                boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
                                if (hasMoreBU) {
                                    createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLineProd);
                                }
                            } else {
                                invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[6], invoiceHeader,
                                        (!hasVariableServices && isRepairSpecifOnInvoice ? repairTypeCode : res.getString("REPAIR")),
                                        (!hasVariableServices && isRepairSpecifOnInvoice ? repairTypeDesc : getInvLineDescription(invoiceLineTypes[6], invoiceHeader.getCustomer().getLanguage())), billQty, 0d, 0d, ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, processBU.getID(), "", 0d, 0d, repairNumberOfMinutes, repairPricePerMinute);
                                if (!remark.equals("")) {
                                    invLine.setRemark((res.getString("Repair_Type") + remark.substring(1)));
                                }
                                invLine.setPrice(price);
                                invLine.setInvoiceLineSubType(subtype);
                                invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
                                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);

                                boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
                                if (hasMoreBU) {
                                    createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);
                                }

                            }
                        }
                    }


                }
                // References are cleared so the collectors of this key are not reused by the next
                // one.
                costCenterReportLines = null;
                costCenterInvoiceLines = null;
                invoiceLineActivitiesPerProcBU = null;
            }
        }
    }

}
