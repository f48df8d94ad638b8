package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {
    protected void createWASHorWASHNODELIVERYInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList deliveryNotes, ArrayList cdnLines, ArrayList processedCDNLines, boolean checkDeliveryDate, boolean checkFreeOfCharge, Hashtable allActiveWASHPricesPerDate, Hashtable allActiveSALESPricesPerDate, boolean invoiceLineCreated, ArrayList distinctCostCenters, boolean createWashNoDelivery, boolean createWashCOGLine, boolean createWashLOGLine, boolean wash, boolean invoiceLineBasedOnSoil, GenericWashPrice gwp, GenericWashPrice gwpCOG, Hashtable costCenterReportLinesPerPricePerSize, Hashtable costCenterInvoiceLinesPerPricePerSize, Hashtable costCenterReportLinesCOGPerPrice, Hashtable costCenterInvoiceLinesCOGPerPrice, Hashtable costCenterReportLinesHeavySoilPerPrice, Hashtable costCenterInvoiceLinesHeavySoilPerPrice, ArrayList onSiteInventoryForUpdate, Hashtable invoicelineActivitiesPerProcBU_COGPerPrice, Hashtable invoicelineActivitiesPerProcBU_HeavySoilPerPrice, Hashtable invoicelineActivitiesPerProcBU_PerPricePerSize, Hashtable costCenterReportLinesSoldPerPrice, Hashtable costCenterInvoiceLinesSoldPerPrice, Hashtable invoicelineActivitiesPerProcBU_SoldPerPrice, Hashtable costCenterReportLinesFreeCleanChangePerPrice, Hashtable costCenterInvoiceLinesFreeCleanChangePerPrice, Hashtable invoicelineActivitiesPerProcBU_FreeCleanChangePerPrice) throws ServerArchipelException {
        boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
        boolean allowSales = wash && plpc.getBillingMethod() == 4 && plpc.getAllowSales() == 1;
        boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType() == 4 || invoiceHeader.getDocumentType() == 5;
        double discount = plpc.getCurrentDiscountValue(wash ? 1 : 4);
        int deliveredQty = 0;

        boolean delNoteAllowNegative = false;
        try {
            delNoteAllowNegative = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "DELNOTEALLOWNEGATIVE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        boolean useBudget = false;
        if (hasTextileControlling && plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
            CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
            if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 && budget.isUsedForInvoicing()) { //budget is active at the invoice end date
                useBudget = true;
            }
        }

        int qtySoiled = 0;
        DistributionPoint distributionPointBasis = null;
        ArrayList arrayKeyValueForSDL = new ArrayList();
        long processBU_ID = -1;

        if (!invoiceLineCreated && deliveryNotes != null && !plpc.isInvWashBasedOnSoil()) {
            Iterator it = deliveryNotes.iterator();

            // On-site inventory quantities are summed once per call, and the adjustments are
            // collected so the caller can update them afterwards.
            if (plpc.getSoilCountMethod() > 0 && !createWashNoDelivery && recOnSiteInventory) {
                ArrayList onSiteInventory = plpc.getOnSiteInventoryAdjustmentLines();
                if (onSiteInventory != null && onSiteInventory.size() > 0) {
                    Iterator onSiteInventoryIt = onSiteInventory.iterator();
                    while (onSiteInventoryIt.hasNext()) {
                        OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) onSiteInventoryIt.next();
                        qtySoiled += onSite.getQuantity();
                        onSiteInventoryForUpdate.add(onSite);
                    }
                }
            }

            while (it.hasNext()) {
                PackingNote packingNote = (PackingNote) it.next();

                // A free-of-charge note is emptied rather than skipped, so no other pass over the
                // same list can invoice its lines.
                if (packingNote.getFreeOfChargeReason() != null) { // do not invoice this packingnote
                    packingNote.setAllPackingNoteLines(null);
                    continue;
                }

                if (((!checkDeliveryDate) || plpc.isActive(packingNote.getDeliveryDate())) && packingNote.getAllPackingNoteLines() != null) {

                    // For LLG, when a next period exists, notes delivered before the invoice start
                    // date are emptied and left out of the invoice.
                    if (invoiceHeader.getNextPeriodStartDate() != null && forCompanyLLG && ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), packingNote.getDeliveryDate()) > 0) {
                        packingNote.setAllPackingNoteLines(null);
                        continue;
                    }

                    if (!distinctCostCenters.contains(packingNote.getDistributionPoint().getCostCenter()))
                        distinctCostCenters.add(packingNote.getDistributionPoint().getCostCenter());

                    // The first nonzero process business unit seen is used for all invoice lines
                    // created at the end.
                    if (processBU_ID == -1 || processBU_ID == 0)
                        processBU_ID = packingNote.getProcessBU().getID();

                    Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
                    while (itLines.hasNext()) {
                        PackingNoteLine pnLine = (PackingNoteLine) itLines.next();

                        if ((plpc.getProduct().getID() == pnLine.getProduct().getID() || plpc.getProduct().getID() == pnLine.getSubstituteProductID()) &&
                                (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*") || plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID()) &&
                                (plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID())) {

                            if (plpc.getProduct().getID() == pnLine.getSubstituteProductID() || plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID())
                                showDebugMessage(proxyPL, logProcessing, 3, "Product_id " + plpc.getProduct().getID() + " is substituted by product_id " + pnLine.getSubstituteProductID() + " having packingnoteline_id " + pnLine.getID());

                            int deliveredAmt = 0;
                            int noDeliveredAmtCOG = 0;
                            if (!createWashNoDelivery) {
                                // Billable wash quantity is the delivered amount minus every
                                // no-charge bucket and the clean-load quantity, and minus the sold
                                // quantity only when allowSales is set. Example: 20 delivered, 2
                                // first-issue no charge, 3 sold with sales allowed, 1 free clean
                                // change, 0 elsewhere gives 14. The result may go negative; the
                                // LOG branch below decides whether a negative value is kept.
                                deliveredAmt = pnLine.getDeliveredAmount() -
                                        pnLine.getNoChargeFirstIssue() -
                                        pnLine.getNoChargeActiveSeason() -
                                        pnLine.getNoChargeFirstIssueCog() -
                                        pnLine.getNoChargePrevRejected() -
                                        pnLine.getNoChargePrevShortage() -
                                        (allowSales ? pnLine.getQtySold() : 0) -
                                        pnLine.getQtyFreeCleanChange() -
                                        pnLine.getNoChargeGDDeliveryForPool() -
                                        pnLine.getNoChargeGDDeliveryForPoolCOG() -
                                        pnLine.getCleanLoadQty();
                                if (createWashCOGLine || plpc.getChargeWashesOnlyForCOG() == 2) {
                                    // COG quantity is taken out of the wash count here. The COG
                                    // first-issue and pool no-charge amounts were already
                                    // subtracted above, so they are added back to avoid
                                    // subtracting them twice. Example: 20 delivered, 5 COG of
                                    // which 1 is first-issue COG gives 20 - 1 - 5 + 1 = 15 after
                                    // this step, counting only the first pass.
                                    deliveredAmt = deliveredAmt - pnLine.getDeliveredCogQty() + pnLine.getNoChargeFirstIssueCog() + pnLine.getNoChargeGDDeliveryForPoolCOG();
                                }
                                if (createWashCOGLine && plpc.getBillingMethod() == 1) {
                                    // With COG lines and billing method 1, no LOG wash quantity is
                                    // billed for this line at all.
                                    deliveredAmt = 0;
                                }
                            } else {
                                deliveredAmt = pnLine.getNoDeliveryAmount();
                                noDeliveredAmtCOG = pnLine.getNoDeliveryAmountCOG();
                                if (noDeliveredAmtCOG > 0)
                                    createWashCOGLine = true;
                            }

                            double price = 0;
                            double priceSold = 0;
                            Date priceDate = null;
                            // Method 2 with a nonzero invoice frequency prices each line on its
                            // own delivery date. Otherwise the price is looked up on the last day
                            // of the delivery week, and for LLG one day earlier.
                            if (invoicePriceDeterminationMethod == 2 && invoiceHeader.getInvoiceFrequency().getID() != 0) priceDate = packingNote.getDeliveryDate();
                            else {
                                priceDate = ABSUtil.getDateLastDayOfWeek(packingNote.getDeliveryDate());
                                if (this.forCompanyLLG)
                                    priceDate = ABSUtil.getDatePlusDays(priceDate, -1);
                            }

                            if (!wash) {
                                Double dPrice = (Double) allActiveSALESPricesPerDate.get(priceDate);
                                // The value -999 marks a missing price. It travels into the keys
                                // and is checked again before amounts are computed.
                                price = (dPrice != null ? dPrice.doubleValue() : -999);
                            } else {
                                if (plpc.isCOGEnabled(ssCogEnabled)) {
                                    if (invoicePriceDeterminationMethod != 0)
                                        gwp = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, false, plpc.getID());
                                    if (plpc.getChargeWashesOnlyForCOG() == 1 || plpc.getChargeWashesOnlyForCOG() == 3) {
                                        gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 2, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, false, plpc.getID());
                                    }
                                    if (plpc.getChargeWashesOnlyForCOG() == 0) {
                                        // With COG charge setting 0, COG uses the same price
                                        // object as the normal wash.
                                        gwpCOG = gwp;
                                    }
                                    price = gwp == null ? -999 : gwp.getPrice();
                                } else {
                                    Double dPrice = (Double) allActiveWASHPricesPerDate.get(priceDate);
                                    price = (dPrice != null ? dPrice.doubleValue() : -999);
                                }
                                if (allowSales) {
                                    Double dPrice = (Double) allActiveSALESPricesPerDate.get(priceDate);
                                    priceSold = (dPrice != null ? dPrice.doubleValue() : -999);
                                }
                            }
                            showDebugMessage(proxyPL, logProcessing, 3, "NOTE=" + packingNote.getNoteNumber() + ", DelivDate=" + packingNote.getDeliveryDate() + ", DistrPointID=" + packingNote.getDistributionPoint().getID() + ", CostCenterID=" + packingNote.getDistributionPoint().getCostCenter().getID() + ", SizeDefID=" + pnLine.getSizeDefinition().getID() + ", processBUID=" + packingNote.getProcessBU().getID() + (createWashNoDelivery ? ", Qty no charge=" + deliveredAmt : ", QTY=" + deliveredAmt) + ", QTY COG=" + pnLine.getDeliveredCogQty() + ", QTY HeavySoil=" + pnLine.getHeavySoilQty() + ", pnLineID=" + pnLine.getID());

                            String budgetCode = "";
                            if (hasTextileControlling && useBudget) {
                                // A line flagged with no department budget, or a distribution
                                // point excluded in the product list entry, gets an empty budget
                                // code, so it is grouped apart from budgeted quantities.
                                if (pnLine.isNoDepartmentBudget()) budgetCode = "";
                                else budgetCode = plpc.getCustomerBudegetDef().getCode();
                                if (!budgetCode.equals("")) {
                                    ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
                                    if (list != null) {
                                        for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
                                            if (packingNote.getDistributionPoint().equals(plpcDistribPointNoBudget.getDistributionPoint())) {
                                                budgetCode = "";
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
                            distributionPointBasis = packingNote.getDistributionPoint();
                            // When invoices are split per distribution point (setting 2) and the
                            // size is the wildcard "*", results are grouped per actual size as
                            // well.
                            if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getSizeDefinition().getCode().equals("*"))
                                sizeDefBasis = pnLine.getSizeDefinition();
                            if (invoiceHeader.getCustomer().getSplitInvoices() == 2)
                                distributionPointBasis = packingNote.getDistributionPoint();
                            ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
                            Hashtable costCenterReportLinesPerPrice2 = (Hashtable) costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);
                            if (costCenterReportLinesPerPrice2 == null) {
                                costCenterReportLinesPerPrice2 = new Hashtable();
                            }
                            Hashtable costCenterInvoiceLinesPerPrice2 = (Hashtable) costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);
                            if (costCenterInvoiceLinesPerPrice2 == null) {
                                costCenterInvoiceLinesPerPrice2 = new Hashtable();
                            }
                            Hashtable invoicelineActivitiesPerProcBU_PerPrice = (Hashtable) invoicelineActivitiesPerProcBU_PerPricePerSize.get(objectKeyValueForSDL);
                            if (invoicelineActivitiesPerProcBU_PerPrice == null) {
                                invoicelineActivitiesPerProcBU_PerPrice = new Hashtable();
                            }

                            if (createWashLOGLine) {
                                // A line is recorded when its quantity is positive. A negative
                                // quantity is recorded only when negatives are allowed, when the
                                // note has origin 3, or when there is previous rejected or
                                // shortage no-charge (the last case only with hasLoadOptimizer). A
                                // zero quantity is recorded only when previous rejected or
                                // shortage no-charge exists, so that quantity still reaches the
                                // invoice line.
                                if ((deliveredAmt > 0) || (deliveredAmt < 0 && delNoteAllowNegative) || (deliveredAmt < 0 && packingNote.getOrigin() == 3) || (deliveredAmt == 0 && (pnLine.getNoChargePrevRejected() > 0 || pnLine.getNoChargePrevShortage() > 0)) || (deliveredAmt < 0 && (pnLine.getNoChargePrevRejected() > 0 || pnLine.getNoChargePrevShortage() > 0) && hasLoadOptimizer)) {
                                    insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice2, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, price, budgetCode);
                                    // The fifth argument adds back the previous rejected and
                                    // shortage amounts, so the invoice detail carries the gross
                                    // quantity while the priced quantity stays deliveredAmt.
                                    insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice2, packingNote.getDistributionPoint().getCostCenter(), deliveredAmt, price, deliveredAmt + pnLine.getNoChargePrevRejected() + pnLine.getNoChargePrevShortage(), true, false, 0, budgetCode);
                                    // The per-size maps are written back after each insert because
                                    // the inner tables may have been created fresh above and are
                                    // not yet stored.
                                    costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
                                    arrayKeyValueForSDL.add(distributionPointBasis);
                                    costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);

                                    if (checkInternalBusinessUnit || hasWeekStatistics) {
                                        if (invoiceHeader.getCustomer().getSplitInvoices() == 2)
                                            insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, packingNote.getProcessBU(), packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, price, budgetCode);
                                        else
                                            insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), deliveredAmt, price, budgetCode);
                                        invoicelineActivitiesPerProcBU_PerPricePerSize.put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
                                    }
                                }
                            }

                            if (createWashCOGLine || noDeliveredAmtCOG > 0) {
                                if (invoicePriceDeterminationMethod != 0 && gwpCOG == null) {
                                    if (plpc.getChargeWashesOnlyForCOG() == 0)
                                        gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, true, plpc.getID());
                                    if (plpc.getChargeWashesOnlyForCOG() == 1)
                                        gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 2, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, true, plpc.getID());
                                }
                                double priceCOG = gwpCOG == null ? -999 : gwpCOG.getPrice();

                                showDebugMessage(proxyPL, logProcessing, 3, "NOTE=" + packingNote.getNoteNumber() + ", DelivDate=" + packingNote.getDeliveryDate() + ", SizeDefID=" + pnLine.getSizeDefinition().getID() + ", QTY COG=" + pnLine.getDeliveredCogQty() + ", NoChargeFirstIssueCog=" + pnLine.getNoChargeFirstIssueCog());
                                if (!createWashNoDelivery) {
                                    int deliveredAmtCog = 0;
                                    if (!delNoteAllowNegative && packingNote.getOrigin() != 3) {
                                        // COG quantity is clamped at zero unless negatives are
                                        // allowed or the note has origin 3. Example: 2 COG
                                        // delivered, 1 first-issue COG and 3 previous rejected
                                        // gives max(0, -2) = 0, so nothing is booked.
                                        deliveredAmtCog = Math.max(0, pnLine.getDeliveredCogQty() - pnLine.getNoChargeFirstIssueCog() - pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage());
                                    } else {
                                        deliveredAmtCog = (pnLine.getDeliveredCogQty()) - pnLine.getNoChargeFirstIssueCog() - pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage();
                                    }

                                    if ((deliveredAmtCog > 0) || (deliveredAmtCog < 0 && delNoteAllowNegative) || (deliveredAmtCog < 0 && packingNote.getOrigin() == 3)) {
                                        insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesCOGPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmtCog, priceCOG, budgetCode);
                                        insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesCOGPerPrice, packingNote.getDistributionPoint().getCostCenter(), deliveredAmtCog, priceCOG, deliveredAmtCog, true, false, 0, budgetCode);
                                        // The COG amounts go into the separate COG tables. This
                                        // put re-stores the per-size tables unchanged, and those
                                        // tables can be empty if the LOG branch did not run.
                                        costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
                                        costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);
                                        if (checkInternalBusinessUnit || hasWeekStatistics) {
                                            insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_COGPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), deliveredAmtCog, priceCOG, budgetCode);
                                            invoicelineActivitiesPerProcBU_PerPricePerSize.put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
                                        }
                                    }
                                }
                                if (noDeliveredAmtCOG > 0) {
                                    insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesCOGPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), noDeliveredAmtCOG, priceCOG, budgetCode);
                                    // No-delivery COG is booked with 0 as the invoice-detail
                                    // quantity, unlike the delivered branches, which pass the
                                    // quantity itself.
                                    insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesCOGPerPrice, packingNote.getDistributionPoint().getCostCenter(), noDeliveredAmtCOG, priceCOG, 0, true, false, 0, budgetCode);
                                    costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
                                    costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);
                                    if (checkInternalBusinessUnit || hasWeekStatistics) {
                                        insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_COGPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), noDeliveredAmtCOG, priceCOG, budgetCode);
                                        invoicelineActivitiesPerProcBU_PerPricePerSize.put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
                                    }
                                }
                            }

                            if (hasHeavySoil && pnLine.getHeavySoilQty() > 0) {
                                // This reassigns gwp for the heavy-soil price. Later lines in the
                                // same loop that rely on the COG-enabled wash price will see this
                                // value until it is looked up again.
                                gwp = pdPrices.findWashPrice(5, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, plpc.getID());
                                double priceHeavySoil = gwp == null ? -999 : gwp.getPrice();
                                insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesHeavySoilPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getHeavySoilQty(), priceHeavySoil, budgetCode);
                                insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesHeavySoilPerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getHeavySoilQty(), priceHeavySoil, pnLine.getHeavySoilQty(), true, false, 0, budgetCode);
                                if (checkInternalBusinessUnit || hasWeekStatistics)
                                    insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_HeavySoilPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getHeavySoilQty(), priceHeavySoil, budgetCode);
                            }

                            if (hasFreeCleanChange && pnLine.getQtyFreeCleanChange() > 0) {
                                // Free clean change is always booked at price 0. The quantity is
                                // still recorded so a zero-priced line can be shown.
                                insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesFreeCleanChangePerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getQtyFreeCleanChange(), 0, budgetCode);
                                insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesFreeCleanChangePerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getQtyFreeCleanChange(), 0, pnLine.getQtyFreeCleanChange(), true, false, 0, budgetCode);
                                if (checkInternalBusinessUnit || hasWeekStatistics)
                                    insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_FreeCleanChangePerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getQtyFreeCleanChange(), 0, budgetCode);
                            }

                            if (allowSales && pnLine.getQtySold() > 0) {
                                insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesSoldPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getQtySold(), priceSold, budgetCode);
                                insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesSoldPerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getQtySold(), priceSold, pnLine.getQtySold(), true, false, 0, budgetCode);
                                if (checkInternalBusinessUnit || hasWeekStatistics) {
                                    insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_SoldPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getQtySold(), priceSold, budgetCode);
                                }
                            }

                            if (!createWashNoDelivery) {
                                if ((hasModuleOutScanNoDelivery || isCustomerEUT) && (plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4) && plpc.getProduct().getTypeOfMerchandise() != 3) {
                                    // Lines that have a no-delivery amount are left in the packing
                                    // note when out-scan no-delivery or EUT applies, so a later
                                    // no-delivery pass can still find them. Every other matched
                                    // line is removed from the note below.
                                    if ((pnLine.getNoDeliveryAmount() != 0 && (createWashLOGLine || isCustomerEUT)) || (pnLine.getNoDeliveryAmountCOG() != 0 && createWashCOGLine && isCustomerEUT)) {
                                        continue;
                                    }
                                }
                            }

                            // finally the packingnote line is processed !
                            itLines.remove();
                        }
                    }
                }
            }
        }

        Date endOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate());
        // If the invoice does not end on a week end, the previous full week's sales price is used.
        // Example: an end date mid-week maps to the week end after it, minus 7 days.
        if (ABSUtil.compareSQLDates(endOfWeek, invoiceHeader.getEndDate()) != 0)
            endOfWeek = ABSUtil.getDatePlusDays(endOfWeek, -7); //in case of invoicing custom date range, price of previous week is taken in consideration
        Double cdnSalesPrice = (Double) allActiveSALESPricesPerDate.get(endOfWeek);
        double sprice = cdnSalesPrice == null ? -999 : cdnSalesPrice.doubleValue();

        ArrayList cProcessedCDNLines = new ArrayList();
        if (cdnLines != null && !wash) {
            Iterator it = cdnLines.iterator();

            while (it.hasNext()) {
                ClientDeliveryNoteLine cdnLine = (ClientDeliveryNoteLine) it.next();
                String budgetCode = "";
                if (hasTextileControlling && useBudget) {
                    if (cdnLine.isNoDepartmentBudget()) budgetCode = "";
                    else budgetCode = plpc.getCustomerBudegetDef().getCode();
                }
                // clientInvoicedBasedOn 0 checks activity on the delivery date; any other value
                // checks it on the batch date.
                if (((!checkDeliveryDate) || plpc.isActive(clientInvoicedBasedOn == 0 ? cdnLine.getClientDeliveryNote().getDeliveryDate() : cdnLine.getClientDeliveryNote().getBatch().getBatchDate())) && lineBelongToPLPC(plpc, cdnLine.getProduct(), cdnLine.getSizeDefinition(), cdnLine.getFinishingMethod())) {

                    DistributionPoint dip = pdClient.getDipAndCC(cdnLine.getClientDeliveryNote().getClient().getID());

                    if (!distinctCostCenters.contains(dip.getCostCenter()))
                        distinctCostCenters.add(dip.getCostCenter());

                    int deliveredAmt = cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut();
                    showDebugMessage(proxyPL, logProcessing, 3, "CLIENT NOTE=" + cdnLine.getClientDeliveryNote().getNoteNumber() + ", DelivDate=" + (clientInvoicedBasedOn == 0 ? cdnLine.getClientDeliveryNote().getDeliveryDate() : cdnLine.getClientDeliveryNote().getBatch().getBatchDate()) + ", CostCenterID=" + dip.getCostCenter().getID() + ", SizeDefID=" + cdnLine.getSizeDefinition().getID() + ", QTY=" + deliveredAmt);
                    SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
                    distributionPointBasis = null;
                    if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getSizeDefinition().getCode().equals("*"))
                        sizeDefBasis = cdnLine.getSizeDefinition();
                    distributionPointBasis = dip;
                    ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
                    Hashtable costCenterReportLinesPerPrice2 = (Hashtable) costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);
                    if (costCenterReportLinesPerPrice2 == null) {
                        costCenterReportLinesPerPrice2 = new Hashtable();
                    }
                    Hashtable costCenterInvoiceLinesPerPrice2 = (Hashtable) costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);
                    if (costCenterInvoiceLinesPerPrice2 == null) {
                        costCenterInvoiceLinesPerPrice2 = new Hashtable();
                    }
                    Hashtable invoicelineActivitiesPerProcBU_PerPrice = (
                            invoicelineActivitiesPerProcBU_PerPricePerSize != null ? (Hashtable) invoicelineActivitiesPerProcBU_PerPricePerSize.get(objectKeyValueForSDL) : null);
                    if (invoicelineActivitiesPerProcBU_PerPrice == null) {
                        invoicelineActivitiesPerProcBU_PerPrice = new Hashtable();
                    }

                    insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice2, dip.getCostCenter(), cdnLine.getClientDeliveryNote().getDeliveryDate(), deliveredAmt, sprice, budgetCode);
                    // Client delivery note lines are always priced at the single week-end sales
                    // price sprice, not per delivery date.
                    insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice2, dip.getCostCenter(), deliveredAmt, deliveredAmt * sprice, sprice, deliveredAmt * sprice, false, budgetCode);
                    if (checkInternalBusinessUnit || hasWeekStatistics) {
                        if (invoiceHeader.getCustomer().getSplitInvoices() == 2)
                            insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(
                                    invoicelineActivitiesPerProcBU_PerPrice, cdnLine.getClientDeliveryNote().getProcessBU(),
                                    dip.getCostCenter(), cdnLine.getClientDeliveryNote().getDeliveryDate(), deliveredAmt, sprice, budgetCode);
                        else
                            insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(
                                    invoicelineActivitiesPerProcBU_PerPrice, cdnLine.getClientDeliveryNote().getProcessBU(),
                                    null, cdnLine.getClientDeliveryNote().getDeliveryDate(), deliveredAmt, sprice, budgetCode);
                        invoicelineActivitiesPerProcBU_PerPricePerSize.put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
                    }
                    costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
                    arrayKeyValueForSDL.add(distributionPointBasis);
                    costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);
                    //remove processed line
                    it.remove();
                    cdnLine.setCostCenter(dip.getCostCenter());
                    cProcessedCDNLines.add(cdnLine);
                }
            }
        }
        if (costCenterReportLinesPerPricePerSize != null && costCenterReportLinesPerPricePerSize.size() > 0) {
            // The standard delivery line free quantities are subtracted per size and distribution
            // point before merging. That only happens for invoice type 1, not for no-delivery, and
            // only with split setting 2 or per-date free quantities.
            if (checkFreeOfCharge && invoiceHeader.getInvoiceType() == 1 && !createWashNoDelivery && (invoiceHeader.getCustomer().getSplitInvoices() == 2 || freeOfChargeInCplPerDate) && distinctCostCenters.size() >= 1) {
                //loop over all SDL of plpc, which contains freeOfCharge
                // here we include not only SDL.DistrPoint.CostCenter but also otherCostCenters
                Iterator itSIZEandDIP = costCenterReportLinesPerPricePerSize.keySet().iterator();
                while (itSIZEandDIP.hasNext()) {
                    ObjectKeyValueForSDL objectKeyValueForSDL = (ObjectKeyValueForSDL) itSIZEandDIP.next();
                    Hashtable costCenterReportLinesPerPrice2 = (Hashtable) costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);
                    Hashtable costCenterInvoiceLinesPerPrice2 = (Hashtable) costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);
                    Hashtable invoicelineActivitiesPerProcBU_PerPrice = (
                            invoicelineActivitiesPerProcBU_PerPricePerSize != null ? (Hashtable) invoicelineActivitiesPerProcBU_PerPricePerSize.get(objectKeyValueForSDL) : null);
                    Iterator itCC = distinctCostCenters.iterator();
                    while (itCC.hasNext()) {
                        CostCenter costCenter = (CostCenter) itCC.next();

                        SizeDefinition sizeDef = objectKeyValueForSDL.getSizeDefinition();
                        DistributionPoint distributionPoint = objectKeyValueForSDL.getDistributionPoint();

                        ArrayList stDelivLines = null;
                        if (freeOfChargeInCplPerDate) {
                            // With per-date free of charge, only the cost center that owns the
                            // distribution point is searched. Other cost centers get no lines and
                            // are skipped below.
                            if (distributionPoint.getCostCenter() != null && distributionPoint.getCostCenter().getID() == costCenter.getID()) {
                                stDelivLines = pdStandardDeliveryLine.getSDLinesWithFreeOfChargeInCplPerDate(plpc.getProduct().getID(), sizeDef.getID(), plpc.getFinishingMethod().getID(), costCenter.getID(), distributionPoint.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), (int) invoiceHeader.getInvoiceFrequency().getID());
                            }
                        } else {
                            stDelivLines = pdStandardDeliveryLine.getSDLinesWithFreeOfCharge(plpc.getProduct().getID(), sizeDef.getID(), plpc.getFinishingMethod().getID(), costCenter.getID(), distributionPoint.getID(), invoiceHeader.getEndDate(), (int) invoiceHeader.getInvoiceFrequency().getID());
                        }
                        if (!freeOfChargeInCplPerDate || (freeOfChargeInCplPerDate && (distributionPoint.getCostCenter() != null && distributionPoint.getCostCenter().getID() == costCenter.getID()))) {
                            showDebugMessage(proxyPL, logProcessing, 4, "Determine QtyFreeOfCharge from SDL for SizeID=" + sizeDef.getID() + ", distrPointID=" + distributionPoint.getID() + ", costCenterID=" + costCenter.getID() + ":");
                            if (stDelivLines != null && stDelivLines.size() >= 1) {
                                Iterator itSDL = stDelivLines.iterator();
                                while (itSDL.hasNext()) {
                                    StandardDeliveryLine sdl = (StandardDeliveryLine) itSDL.next();
                                    showDebugMessage(proxyPL, logProcessing, 4, "    SDL_ID=" + sdl.getID() + ", Active: " + sdl.getDateActive() + "..." + sdl.getDateInactive() + ", delSch=" + sdl.getDeliveryScheme().getCode() + (sdl.getFreeQtyFrequency() == 0 ? "free of charge is determined: PerRange" : "free of charge is determined: PerInvoice") + ", range of frequency=" + sdl.getProductListPerDistrPoint().getFreeQtyFrequencyDescriptionFromCustomerActivities() + (freeOfChargeInCplPerDate ? " " : ", freeOfChargeQty= " + sdl.getQtyFreeOfCharge()));
                                    if (sdl.getFreeQtyFrequency() == 0) {
                                        // Frequency 10 removes the free quantity per week, 40 per
                                        // four weeks, and anything else per month, all within the
                                        // same range.
                                        if (sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 10) {
                                            removeQuantityPerWeekAndCostCenter(proxyPL, logProcessing, costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2, sdl);
                                            if (invoicelineActivitiesPerProcBU_PerPrice != null)
                                                removeQuantityPerWeekAndCostCenter_fromILA(proxyPL, logProcessing, invoicelineActivitiesPerProcBU_PerPrice, sdl);
                                        } else if (sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 40) {
                                            removeQuantityPer4WeeklyAndCostCenter(proxyPL, logProcessing, costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2, sdl, invoiceHeader.getEndYear(), invoiceHeader.getEndWeek());
                                            if (invoicelineActivitiesPerProcBU_PerPrice != null)
                                                removeQuantityPer4WeeklyAndCostCenter_fromILA(proxyPL, logProcessing, invoicelineActivitiesPerProcBU_PerPrice, sdl, invoiceHeader.getEndYear(), invoiceHeader.getEndWeek());
                                        } else { //monthly
                                            removeQuantityPerMonthlyAndCostCenter(proxyPL, logProcessing, costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2, sdl, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
                                            if (invoicelineActivitiesPerProcBU_PerPrice != null)
                                                removeQuantityPerMonthlyAndCostCenter_fromILA(proxyPL, logProcessing, invoicelineActivitiesPerProcBU_PerPrice, sdl, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
                                        }
                                    } else if (sdl.getFreeQtyFrequency() == 1) {
                                        removeQuantityPerInvoiceAndCostCenter(proxyPL, logProcessing, costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2, sdl, invoiceHeader.getEndDate());
                                        if (invoicelineActivitiesPerProcBU_PerPrice != null)
                                            removeQuantityPerInvoiceAndCostCenter_fromILA(proxyPL, logProcessing, invoicelineActivitiesPerProcBU_PerPrice, sdl, invoiceHeader.getEndDate());
                                    }
                                }
                            } else
                                showDebugMessage(proxyPL, logProcessing, 4, " 0, because it is no SDL defined for this period, or SDL has no free of charge defined. ");
                        }
                    }
                }
            }

            Hashtable costCenterReportLinesPerPriceCummulated = mergeCostCenterReportLines(costCenterReportLinesPerPricePerSize);
            Hashtable costCenterInvoiceLinesPerPriceCummulated = mergeCostCenterInvoiceLines(costCenterInvoiceLinesPerPricePerSize);
            Hashtable invoicelineActivitiesPerProcBU_PerPriceCummulated = mergeInvoiceLineActivitiesLines(invoicelineActivitiesPerProcBU_PerPricePerSize);

            // let's extract the free of charge
            boolean extractFreeOfChargeQty = invoiceHeader.getInvoiceType() == 1 && plpc.getQtyFreeOfCharge() > 0 && !createWashNoDelivery && invoiceHeader.getCustomer().getSplitInvoices() != 2 && !freeOfChargeInCplPerDate;
            if (extractFreeOfChargeQty) {
                if (plpc.getFreeQtyFrequency() == 0) {
                    removeQuantityPerWeek(costCenterReportLinesPerPriceCummulated, costCenterInvoiceLinesPerPriceCummulated, invoicelineActivitiesPerProcBU_PerPriceCummulated, plpc.getQtyFreeOfCharge());
                }
                else
                    removeQuantityPerInvoice(costCenterReportLinesPerPriceCummulated, costCenterInvoiceLinesPerPriceCummulated, invoicelineActivitiesPerProcBU_PerPriceCummulated, plpc.getQtyFreeOfCharge());
            }

            Iterator itx = costCenterReportLinesPerPriceCummulated.keySet().iterator();
            while (itx.hasNext()) {
                KeyStructure key = (KeyStructure) itx.next();
                ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPriceCummulated.get(key);
                ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPriceCummulated.get(key);
                ArrayList invoicelineActivitiesPerProcBU = (
                        (ArrayList) (invoicelineActivitiesPerProcBU_PerPriceCummulated != null ? invoicelineActivitiesPerProcBU_PerPriceCummulated.get(key) : null));
                if (costCenterReportLines != null && costCenterInvoiceLines != null) {
                    double price = key.getPrice();
                    double discount1 = discount;
                    // With net-price invoicing, the discount is folded into the unit price and the
                    // line discount is set to 0. Missing prices (-999) are left as they are.
                    if (isNETPRICEONINVOICE && wash && price != -999) {
                        price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
                        discount1 = 0;
                    }
                    createWASHorSALESInvoiceLines(proxyPL, logProcessing, costCenterInvoiceLines, costCenterReportLines, invoiceHeader, price, discount1, plpc, invoiceLineBasedOnSoil, createWashNoDelivery, wash, qtySoiled, deliveredQty, sprice, cdnSalesPrice, processedCDNLines, cProcessedCDNLines, invoicelineActivitiesPerProcBU, key.getBudget());
                }
            }
            costCenterReportLinesPerPriceCummulated.clear();
            costCenterReportLinesPerPriceCummulated = null;
            costCenterInvoiceLinesPerPriceCummulated.clear();
            costCenterInvoiceLinesPerPriceCummulated = null;

            if (createWashCOGLine && costCenterReportLinesCOGPerPrice != null && costCenterReportLinesCOGPerPrice.size() > 0) {
                Iterator ity = costCenterReportLinesCOGPerPrice.keySet().iterator();
                while (ity.hasNext()) {
                    KeyStructure key = (KeyStructure) ity.next();
                    ArrayList costCenterReportLinesCOG = (ArrayList) costCenterReportLinesCOGPerPrice.get(key);
                    ArrayList costCenterInvoiceLinesCOG = (ArrayList) costCenterInvoiceLinesCOGPerPrice.get(key);
                    ArrayList invoicelineActivitiesPerProcBU_COG = (invoicelineActivitiesPerProcBU_COGPerPrice != null
                            ? (ArrayList) invoicelineActivitiesPerProcBU_COGPerPrice.get(key)  : null);
                    double price = key.getPrice();
                    double discount1 = discount;
                    if (isNETPRICEONINVOICE && wash && price != -999) {
                        price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
                        discount1 = 0;
                    }
                    // Amounts use two extra decimals beyond the currency's invoice decimals, so
                    // rounding happens once at the end.
                    double quantityCOG = processCostCenterReport(costCenterReportLinesCOG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                    processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

                    // A COG line is created only for a nonzero quantity. Zero-line settings do not
                    // apply to COG, unlike heavy soil and free clean change.
                    if (quantityCOG != 0) {
                        double notRoundedAmount = 0;
                        if (price != -999)
                            notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesCOG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                        InvoiceLine invLineCOG = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[2], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantityCOG, (int) quantityCOG, 0, notRoundedAmount, processBU_ID, 0, key.getBudget(), plpc);
                        // Subtype 41 marks no-delivery COG, 46 marks no-delivery COG for EUT, and
                        // 15 marks delivered COG.
                        if (createWashNoDelivery) { //NODELIVERY
                            if (isCustomerEUT)
                                invLineCOG.setInvoiceLineSubType(46L); //EUT
                            else
                                invLineCOG.setInvoiceLineSubType(41L);
                        } else
                            invLineCOG.setInvoiceLineSubType(15L);
                        invLineCOG.setAllCostCenterReportLines(costCenterReportLinesCOG);
                        invLineCOG.setAllCostCenterInvoiceLines(costCenterInvoiceLinesCOG);

                        if (invoicelineActivitiesPerProcBU_COG != null && !invoicelineActivitiesPerProcBU_COG.isEmpty()) {
                            invLineCOG.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_COG.get(0)).getProcessingBusinessUnit());
                        }
                        boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_COG);
                        if (hasMoreBU) {
                            createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, invLineCOG);
                        }
                    }
                }
            }
            costCenterReportLinesPerPricePerSize.clear();
            costCenterReportLinesPerPricePerSize = null;
            costCenterInvoiceLinesPerPricePerSize.clear();

            if (costCenterReportLinesCOGPerPrice != null)
                costCenterReportLinesCOGPerPrice.clear();
            costCenterReportLinesCOGPerPrice = null;
            if (costCenterInvoiceLinesCOGPerPrice != null)
                costCenterInvoiceLinesCOGPerPrice.clear();
            costCenterInvoiceLinesCOGPerPrice = null;
        }

        //-------------------------------------------------------------------- HEAVYSOIL --------------------------------------------------------------------
        if (hasHeavySoil) {
            showDebugMessage(proxyPL, logProcessing, 3, "create HeavySoil Line");
            Iterator ity = costCenterReportLinesHeavySoilPerPrice.keySet().iterator();
            while (ity.hasNext()) {
                KeyStructure key = (KeyStructure) ity.next();
                ArrayList costCenterReportLinesHeavySoil = (ArrayList) costCenterReportLinesHeavySoilPerPrice.get(key);
                ArrayList costCenterInvoiceLinesHeavySoil = (ArrayList) costCenterInvoiceLinesHeavySoilPerPrice.get(key);
                ArrayList invoicelineActivitiesPerProcBU_HeavySoil = (invoicelineActivitiesPerProcBU_HeavySoilPerPrice != null
                        ? (ArrayList) invoicelineActivitiesPerProcBU_HeavySoilPerPrice.get(key) : null);
                double price = key.getPrice();
                double quantity = processCostCenterReport(costCenterReportLinesHeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                // Activities here are rounded to the invoice decimals without the extra two,
                // unlike the report and invoice lines.
                processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_HeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());

                // zeroLinesOrRevenue keeps zero-quantity lines for document types 4 and 5 or when
                // zeroLines is set.
                if (quantity != 0 || zeroLinesOrRevenue) {
                    double notRoundedAmount = 0;
                    if (price != -999)
                        notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesHeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                    InvoiceLine invLineCOG = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[2], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, (int) quantity, 0, notRoundedAmount, processBU_ID, 0, key.getBudget(), plpc);
                    invLineCOG.setInvoiceLineSubType(43L);
                    invLineCOG.setAllCostCenterReportLines(costCenterReportLinesHeavySoil);
                    invLineCOG.setAllCostCenterInvoiceLines(costCenterInvoiceLinesHeavySoil);

                    if (invoicelineActivitiesPerProcBU_HeavySoil != null && !invoicelineActivitiesPerProcBU_HeavySoil.isEmpty()) {
                        invLineCOG.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_HeavySoil.get(0)).getProcessingBusinessUnit());
                    }
                    boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_HeavySoil);
                    if (hasMoreBU) {
                        createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_HeavySoil, invLineCOG);
                    }
                }
            }
        }

        if (hasFreeCleanChange) {
            showDebugMessage(proxyPL, logProcessing, 3, "create FreeCleanChange Line");
            Iterator ity = costCenterReportLinesFreeCleanChangePerPrice.keySet().iterator();
            while (ity.hasNext()) {
                KeyStructure key = (KeyStructure) ity.next();
                ArrayList costCenterReportLinesFreeCleanChange = (ArrayList) costCenterReportLinesFreeCleanChangePerPrice.get(key);
                ArrayList costCenterInvoiceLinesFreeCleanChange = (ArrayList) costCenterInvoiceLinesFreeCleanChangePerPrice.get(key);
                ArrayList invoicelineActivitiesPerProcBU_FreeCleanChange = (invoicelineActivitiesPerProcBU_FreeCleanChangePerPrice != null
                        ? (ArrayList) invoicelineActivitiesPerProcBU_FreeCleanChangePerPrice.get(key) : null);
                double price = key.getPrice();
                double quantity = processCostCenterReport(costCenterReportLinesFreeCleanChange, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_FreeCleanChange, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());

                if (quantity != 0 || zeroLinesOrRevenue) {
                    double notRoundedAmount = 0;
                    if (price != -999)
                        notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesFreeCleanChange, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                    InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[2], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, (int) quantity, 0, notRoundedAmount, processBU_ID, 0, key.getBudget(), plpc);
                    invLine.setInvoiceLineSubType(44L);
                    invLine.setAllCostCenterReportLines(costCenterReportLinesFreeCleanChange);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesFreeCleanChange);

                    if (invoicelineActivitiesPerProcBU_FreeCleanChange != null && !invoicelineActivitiesPerProcBU_FreeCleanChange.isEmpty()) {
                        invLine.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_FreeCleanChange.get(0)).getProcessingBusinessUnit());
                    }
                    boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_FreeCleanChange);
                    if (hasMoreBU) {
                        createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_FreeCleanChange, invLine);
                    }
                }
            }
        }

        if (allowSales && costCenterReportLinesSoldPerPrice.size() > 0) {
            showDebugMessage(proxyPL, logProcessing, 3, "create Sales Line based on PNL.QtySold");
            Iterator ity = costCenterReportLinesSoldPerPrice.keySet().iterator();
            while (ity.hasNext()) {
                KeyStructure key = (KeyStructure) ity.next();
                ArrayList costCenterReportLinesSold = (ArrayList) costCenterReportLinesSoldPerPrice.get(key);
                ArrayList costCenterInvoiceLinesSold = (ArrayList) costCenterInvoiceLinesSoldPerPrice.get(key);
                ArrayList invoicelineActivitiesPerProcBU_Sold = (invoicelineActivitiesPerProcBU_SoldPerPrice != null
                        ? (ArrayList) invoicelineActivitiesPerProcBU_SoldPerPrice.get(key)  : null);
                double price = key.getPrice();
                double quantity = processCostCenterReport(costCenterReportLinesSold, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_Sold, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());

                if (quantity != 0) {
                    double notRoundedAmount = 0;
                    if (price != -999)
                        notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesSold, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                    //here create additional sales line
                    InvoiceLine invLineSold = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, (int) quantity, 0, notRoundedAmount, processBU_ID, 0, key.getBudget(), plpc);
                    invLineSold.setInvoiceLineSubType(1L);
                    invLineSold.setAllCostCenterReportLines(costCenterReportLinesSold);
                    invLineSold.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSold);
                    // This checks the whole per-price table, not this key's list, so a key without
                    // activities can fail on get(0).
                    if (invoicelineActivitiesPerProcBU_SoldPerPrice != null && invoicelineActivitiesPerProcBU_SoldPerPrice.size() > 0) {
                        invLineSold.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_Sold.get(0)).getProcessingBusinessUnit());
                        boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_Sold);
                        if (hasMoreBU) {
                            createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_Sold, invLineSold);
                        }
                    }
                }
            }
        }

        if (costCenterReportLinesHeavySoilPerPrice != null)
            costCenterReportLinesHeavySoilPerPrice.clear();
        costCenterReportLinesHeavySoilPerPrice = null;
        if (costCenterInvoiceLinesHeavySoilPerPrice != null)
            costCenterInvoiceLinesHeavySoilPerPrice.clear();
        costCenterInvoiceLinesHeavySoilPerPrice = null;
        if (invoicelineActivitiesPerProcBU_HeavySoilPerPrice != null)
            invoicelineActivitiesPerProcBU_HeavySoilPerPrice.clear();
        invoicelineActivitiesPerProcBU_HeavySoilPerPrice = null;

        // Sales
        costCenterReportLinesSoldPerPrice.clear();
        costCenterInvoiceLinesSoldPerPrice.clear();
        invoicelineActivitiesPerProcBU_SoldPerPrice.clear();
    }

}
