package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{
    protected void createMISCInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList miscLines, CostCenter defaultCostCenter) throws ServerArchipelException {
        Iterator itMiscLines = miscLines.iterator();
        boolean extend;
        // extend is computed here but is not read anywhere in this method.
        if (deliveryDaysUS) extend = true; else extend = (invoiceHeader.getCustomer().getPaymentMethod() == 1)?true:false;
        while(itMiscLines.hasNext()) {
            MiscellaneousCharge mc = (MiscellaneousCharge)itMiscLines.next();
            // The miscellaneous charge's own business unit is used, falling back to the invoice
            // business unit when the charge has none.
            InvoiceLineVarious invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[15], invoiceHeader, "", mc.getDescription(), mc.getQuantity(), 0, 0, mc.getAmount(), mc.getBusinessUnit()!=null?mc.getBusinessUnit().getID():invoiceHeader.getInvoiceBusinessUnit().getID());
            invLine.setPrice(mc.getPrice());
            invLine.setDiscountPercentage(mc.getDiscount());
            invLine.setTurnoverGroup(mc.getTurnoverGroup());
            invLine.setTaxGroup(mc.getTaxGroup());
            // Cost center records are dated by the week the charge was created, and the default
            // cost center is used when the charge names none.
            createDefaultCostCenterRecords(invLine, mc.getCostCenter()==null?defaultCostCenter:mc.getCostCenter(), ABSUtil.getYearNumberOfWeek(mc.getCreationDate()), ABSUtil.getWeekNumber(mc.getCreationDate()));
        }
    }

    /**
     * Builds one credit line that reverses the loss charge for all open credits of a wearer
     * inventory; every credit taken here is added to processedCredits. The line quantity is the
     * summed credit quantity and its amount is the negated summed amount.
     */
    protected void createLOSS_CREDITInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, WearerInventory wInventory, ArrayList processedCredits) throws ServerArchipelException {
        ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(invoiceHeader.getInvoiceDate(), invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID());
        ArrayList creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());
        loadProductFromList(wInventory.getProduct());
        updateStrDescription(wInventory.getProduct(), invoiceHeader.getCustomer().getLanguage());
        loadSizeDefinitionFromList(wInventory.getSizeDefinition());
        updateStrDescription(wInventory.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
        loadFinishingMethodFromList(wInventory.getFinishingMethod());
        updateStrDescription(wInventory.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());
        fillPGDescription(invoiceHeader.getCustomer(), wInventory.getProduct().getProductGroup());
        ArrayList costCenterReportLines = new ArrayList();
        ArrayList costCenterInvoiceLines = new ArrayList();
        int billQuantity = 0;
        double amount = 0;
        Iterator it = creditLines.iterator();
        while(it.hasNext()) {
            WearerInventoryCredit wic = (WearerInventoryCredit)it.next();
            billQuantity += wic.getQuantity();
            amount += wic.getAmount();
            // Credits are booked as negative amounts per cost center and per return week, so the
            // credit line offsets the earlier loss charge.
            insertOrUpdateCostCenterReport(costCenterReportLines, wInventory.getWearerEmployment().getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(wic.getReturnDate()), ABSUtil.getWeekNumber(wic.getReturnDate()), wic.getQuantity(), -wic.getAmount());
            insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wInventory.getWearerEmployment().getDistributionPoint().getCostCenter(), wic.getQuantity(), -wic.getAmount());
            wic.setCostCenter(wInventory.getWearerEmployment().getDistributionPoint().getCostCenter());
        }
        
        // -999 marks "no price known"; it stays only when there is no loss line and no credited
        // quantity, and then the invoice amount is left at 0.
        double price = -999;
        if (wInventory.getLossChargeInvoiceLine() != null) {
            price = wInventory.getLossChargeInvoiceLine().getPrice();
            // When a loss line exists its price wins: the summed credit amount must equal price
            // times quantity divided by the finishing method price factor, otherwise the amount is
            // recomputed. Example: price 12, quantity 3, factor 2 gives 18.
            if (price*billQuantity/wInventory.getFinishingMethod().getPriceFactor() != amount) {
                showDebugMessage(proxyPL, logProcessing, 3,"WearerInventoryCredits with wrong amounts !!! "+amount+" Will be used price * billQuantity = ");
                amount = price*billQuantity/wInventory.getFinishingMethod().getPriceFactor();
                showDebugMessage(proxyPL, logProcessing, 3,amount+"");
            }
        } else if (billQuantity != 0) {
            // If there is no LOSS Line - the price will be calculated from amount and billQuantity
            price = ABSUtil.round(Math.abs(amount/billQuantity), invoiceHeader.getCustomer().getCurrency().getDecimals());
        }
        // Everything after this point sees a price factor of 1 on this finishing method, including
        // the product line created below, so the factor applied in the consistency check above is
        // not applied a second time.
        wInventory.getFinishingMethod().setPriceFactor(1);
        double notRoundedAmount = 0;
        if (price != -999)
            notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() +2, plpc!=null?plpc.getFinishingMethod().getPriceFactor():1);
        InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[9], invoiceHeader,
                wInventory.getProduct(),
                wInventory.getSizeDefinition(),
                wInventory.getFinishingMethod(),
                plpc!=null?plpc.getCustomCode():null,
                plpc!=null?plpc.getCustomDescription():null,
                plpc!=null?plpc.getBillingMethod():0,
                plpc!=null?plpc.getSoilCountMethod():0,
                -999,
                0,
                billQuantity,
                -billQuantity,
                0,
                notRoundedAmount,
                plpc!=null?plpc.getProcessBU_ID():invoiceHeader.getInvoiceBusinessUnit().getID(), 0, "", plpc);
        if (wInventory.getWearerEmployment() != null)
            pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
        invLine.setAllCostCenterReportLines(costCenterReportLines);
        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        invLine.setPrice(price);
        // The amount is stored negated so the line reduces the invoice total.
        invLine.setAmount(-amount);
        if (plpc!=null)
            invLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
        if (wInventory.getWearerEmployment() != null)
            pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
        invLine.setWearerEmployment(wInventory.getWearerEmployment());
        invLine.setInvoiceLineSubType(16L);
        processedCredits.addAll(creditLines);
    }

    /**
     * Merchandise of type 1 is charged on the product line as a whole, as circulating inventory
     * minus returned quantity. All other types are charged per wearer inventory, and only when the
     * customer is set to charge loss.
     */
    protected void createLOSSInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, List<WearerInventory> wearerInventories, boolean activePLPC, ArrayList priceLists, List<WearerInventory> processedWinv, CostCenter defaultCostCenter, ArrayList processedWinvR, ArrayList processedDecreaseWinv) throws ServerArchipelException {
        if (plpc.getProduct().getTypeOfMerchandise() == 1) {
            double price = plpc.getCurrentPriceValue(3);
            long invoiceLineSubType = 0L;
            if(plpc.getInventoryInCirc() - plpc.getQuantityReturned() > 0) {
                showDebugMessage(proxyPL, logProcessing, 3,"createLOSSInvoiceLines");
                createLossInvoiceLine(proxyPL, logProcessing, plpc, invoiceHeader, plpc.getDateInactive(), defaultCostCenter, plpc.getInventoryInCirc() - plpc.getQuantityReturned(), price, invoiceLineSubType);
            }
        } else
        if (invoiceHeader.getCustomer().isChargeLossCharge()) {
            if (wearerInventories == null || wearerInventories.size() == 0)
                return;
            GenericPrice gp = pdPrices.findPrice(3, priceLists, plpc, invoiceHeader.getEndDate());
            double price = (gp==null?-999:gp.getPrice());
            long invoiceLineSubType = 1L;
            for(Iterator it=wearerInventories.iterator(); it.hasNext();){
                WearerInventory wInv = (WearerInventory)it.next();
                // Inventories that already have a dummy loss line, or that were already charged
                // for inactivity in this run, are skipped and left in the list.
                if(wInv.getDummyLossChargeInvoiceLine() != null || processedWinv.contains(wInv))
                    continue;
                wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), true));
                // skip inventories that are still active with nothing to charge, or that do not belong to this product line
                if((activePLPC &&
                        ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), wInv.getWearerEmployment().getWearer().getDateInactive()) <= 0 &&
                        (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), wInv.getDateInActive()) <= 0 &&
                        ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), wInv.getDummyFlagStartDate()) <= 0 &&
                        ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), wInv.getDummyFlagDecreaseStartDate()) <= 0 &&
                        (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() <= 0 ||
                        wInv.getDecreaseInventory() == 0))) ||
                        !lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod()))
                    continue;
                // A "*" size definition means the price is looked up again for each inventory.
                if(plpc.getSizeDefinition().getCode().equals("*")){
                    gp = pdPrices.findPrice(3, priceLists, plpc, invoiceHeader.getEndDate());
                    price = (gp==null?-999:gp.getPrice());
                }
                // The subtype records why loss is charged. 35 means the wearer is inactive, 34 the
                // inventory is inactive, 39 the inventory decreased and 36 a dummy-flag
                // replacement. 33 means the product line itself is inactive. When the product line
                // is active and none of the dates has passed, the starting subtype 1 and a null
                // date are kept.
                java.sql.Date dateInactive = null;
                if(activePLPC){
                    if(ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getEndDate()) <= 0){
                        dateInactive = wInv.getWearerEmployment().getWearer().getDateInactive();
                        invoiceLineSubType = 35;
                    }else if(ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getEndDate()) <= 0){
                        dateInactive = wInv.getDateInActive();
                        invoiceLineSubType = 34;
                    }else{
                        if(wInv.getDecreaseInventory() > 0){
                            dateInactive = wInv.getDummyFlagDecreaseStartDate();
                            invoiceLineSubType = 39;
                        }
                        // The dummy flag start date overrides the decrease date, unless it equals
                        // the system maximum date, which stands for "not set".
                        if(wInv.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0){
                            dateInactive = wInv.getDummyFlagStartDate();
                            invoiceLineSubType = 36;
                        }
                    }
                }else{
                    dateInactive = plpc.getDateInactive();
                    invoiceLineSubType = 33;
                }
                InvoiceLineProduct ilp = null;
                if (wInv.getWearerEmployment() != null)
                    pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
                loadSizeDefinitionFromList(wInv.getSizeDefinition());
                updateStrDescription(wInv.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
                if(wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0 || wInv.getDecreaseInventory() > 0) {
                    showDebugMessage(proxyPL, logProcessing, 3,"createLOSSInvoiceLines");
                    // Each map entry is a charge percentage with its quantity; every entry becomes
                    // its own loss line priced at that percentage of the base price. Example: 50.0
                    // mapped to 2 gives 2 items at half price.
                    if(wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0){
                        if(processedWinv.contains(wInv))
                            continue;
                        Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();
                        double percentage = 0;
                        int qty = 0;
                        while(itHash.hasNext()){
                            percentage = (Double)itHash.next();
                            qty = (Integer)wInv.getHashLossInactiveWearer().get(percentage);
                            ilp = createLossInvoiceLine(proxyPL, logProcessing, plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty, (price * percentage / 100), invoiceLineSubType);
                            ilp.setSizeDefinition(wInv.getSizeDefinition());
                            ilp.setWearerEmployment(wInv.getWearerEmployment());
                        }
                    }else if(wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0){
                        if(processedWinv.contains(wInv))
                            continue;
                        Iterator itHash = wInv.getHashLossReplacement().keySet().iterator();
                        double percentage = 0;
                        int qty = 0;
                        while(itHash.hasNext()){
                            percentage = (Double)itHash.next();
                            qty = (Integer)wInv.getHashLossReplacement().get(percentage);
                            // Replacement losses always use subtype 36, whatever date branch was
                            // taken above.
                            ilp = createLossInvoiceLine(proxyPL, logProcessing, plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty, (price * percentage / 100), 36);
                            ilp.setSizeDefinition(wInv.getSizeDefinition());
                            ilp.setWearerEmployment(wInv.getWearerEmployment());
                        }
                    }else if(wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0){
                        if(processedWinv.contains(wInv))
                            continue;
                        Iterator itHash = wInv.getHashLossDecreaseInv().keySet().iterator();
                        double percentage = 0;
                        int qty = 0;
                        while(itHash.hasNext()){
                            percentage = (Double)itHash.next();
                            qty = (Integer)wInv.getHashLossDecreaseInv().get(percentage);
                            // Decrease losses always use subtype 39.
                            ilp = createLossInvoiceLine(proxyPL, logProcessing, plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty, (price * percentage / 100), 39);
                            ilp.setSizeDefinition(wInv.getSizeDefinition());
                            ilp.setWearerEmployment(wInv.getWearerEmployment());
                        }
                    }else if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {
                        Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();
                        double percentage = 0;
                        int qty = 0;
                        while(itHash.hasNext()){
                            percentage = (Double)itHash.next();
                            qty = (Integer)wInv.getHashLossInactivePLPC().get(percentage);
                            ilp = createLossInvoiceLine(proxyPL, logProcessing, plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty, (price * percentage / 100), invoiceLineSubType);
                            ilp.setSizeDefinition(wInv.getSizeDefinition());
                            ilp.setWearerEmployment(wInv.getWearerEmployment());
                        }
                    }else{
                        // Without any percentage map, a decrease quantity takes precedence over
                        // the circulating quantity that is still uncharged.
                        ilp = createLossInvoiceLine(proxyPL, logProcessing, plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), wInv.getDecreaseInventory() > 0?wInv.getDecreaseInventory():(wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()), price, invoiceLineSubType);
                    }
                    // Only the last line created from a map is tagged again here; each earlier
                    // line was already tagged inside its loop.
                    ilp.setSizeDefinition(wInv.getSizeDefinition());
                    ilp.setWearerEmployment(wInv.getWearerEmployment());
                    // Only lines past the warning period are linked to the inventory and recorded
                    // as processed. Lines still in the warning period are re-evaluated on a later
                    // run.
                    if(ilp.isExtend()) {
                        wInv.setLossChargeInvoiceLine(ilp);
                        if(invoiceLineSubType == 33 || invoiceLineSubType == 34 || invoiceLineSubType == 35)
                            processedWinv.add(wInv);
                        if(invoiceLineSubType == 36)
                            processedWinvR.add(wInv);
                        if(invoiceLineSubType == 39)
                            processedDecreaseWinv.add(wInv);
                    }
                    showDebugMessage(proxyPL, logProcessing, 6,"\tWearer="+wInv.getWearerEmployment().getWearer()+", Emp="+wInv.getWearerEmployment().getSequenceNumber());
                }
                // Every inventory that reaches this point leaves the caller's list, whether or not
                // a line was created. Inventories passed over earlier by continue stay in it.
                it.remove();
            }
        }
    }

    /**
     * Creates a single loss line for one cost center. The billed quantity comes from the cost
     * center report, and the amount stays 0 when the price is -999.
     */
    protected InvoiceLineProduct createLossInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, java.sql.Date dateInactive, CostCenter costCenter, int quantity, double price, long invoiceLineSubType) throws ServerArchipelException{
        // Whole weeks since the item became inactive, by integer division: 20 days gives 2 weeks.
        int noOfWeeks = ABSUtil.getNoDaysInBetween(dateInactive, invoiceHeader.getEndDate()) / 7;
        showDebugMessage(proxyPL, logProcessing, 6,"LOSS: Product=" + plpc.getProduct().getCode() + ", Size=" + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode() +  ", Quantity=" + quantity + ", Price=" + price);
        ArrayList costCenterReportLines = new ArrayList();
        ArrayList costCenterInvoiceLines = new ArrayList();
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, invoiceHeader.getEndDate(), quantity);
        insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity);
        double billquantity = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() +2, plpc.getFinishingMethod().getPriceFactor());
        double notRoundedAmount = 0;
        if (price != -999)
            notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() +2, plpc.getFinishingMethod().getPriceFactor());
        InvoiceLineProduct invLine;
        invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[9], invoiceHeader,
                plpc.getProduct(),
                plpc.getSizeDefinition(),
                plpc.getFinishingMethod(),
                plpc.getCustomCode(),
                plpc.getCustomDescription(),
                plpc.getBillingMethod(),
                plpc.getSoilCountMethod(),
                price,
                0,
                billquantity,
                0,
                0,
                notRoundedAmount,
                plpc.getProcessBU_ID(), 0, "");
        // A loss line is charged only once the warning period has passed; before that it is listed
        // with a remark counting the weeks still to go. Example: with a warning period of 6 weeks
        // and 2 weeks passed, the remark says 4 weeks and setLossWeeksToGo gets 4.
        invLine.setExtend(noOfWeeks >= weeksWarnLossCharge);
        if (noOfWeeks >= weeksWarnLossCharge) {
            invLine.setRemark(res.getString("msgUnreturnedMerch"));
        } else
        invLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks"));
        // Floored at 0, so an item overdue past the warning period never reports negative weeks to
        // go.
        invLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
        invLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
        invLine.setInvoiceLineSubType(invoiceLineSubType);
        invLine.setAllCostCenterReportLines(costCenterReportLines);
        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        return invLine;
    }

    /**
     * Overload that passes null as the last argument.
     */
    protected void createINSURANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer, InvoiceHeader invoiceHeader, ArrayList sqItemLines) throws ServerArchipelException{
        createINSURANCEInvoiceLines(proxyPL, logProcessing, customer, invoiceHeader, sqItemLines, null);
    }

}
