package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

/*
 * Invoice generator routines that build rent invoice lines for SQ wearers and lockers,
 * grouping cost center reports and invoice lines by price and by distribution point.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

    private static class MyDistributionPointComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            DistributionPoint dip1 = (DistributionPoint)o1;
            DistributionPoint dip2 = (DistributionPoint)o2;
            
            // Orders only by cost center ID; points of the same cost center compare equal and the
            // sort keeps their relative order.
            if (dip1.getCostCenter().getID() == dip2.getCostCenter().getID()) {
                return 0;
            }
            else {
                return dip1.getCostCenter().getID() < dip2.getCostCenter().getID() ? -1 : 1;
            }
        }
    }

    protected final static String SEQ_INVOICE = "SEQ_INVOICE_";

    protected double lastGeneratedAmount = 0;
    protected double generatedAmount = 0.0;
    protected int noOfInvoicesGenerated = 0;

    protected java.util.Hashtable invLinesCharged;
    protected SpecialCharge spChargeAppliedToSpecialCharge;
    protected long crtTemporarDummyID = 1;
    protected ClientDeliveryNote latestClientDeliveryNote;

    protected boolean isRunFromInvoiceJob;
    protected boolean customerIsCappedClientInvoice;

    protected Hashtable allInventoryCategory;
    
    private IPDCustomerProductTogDef pdCustomerProductTogDef;
    private IPDTurnoverGroup pdTurnoverGroup;
    private IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;

    /**
     * Builds one rent product invoice line per wearer function found in the status quo lines, with
     * its cost center report and invoice breakdown attached. Does nothing on null or empty input.
     */
    protected void createRENTInvoiceLinesFromSQWearer(ProxyCallbackProgressListener proxyPL,
                                                      ScheduledProcessLogFile logProcessing,
                                                      InvoiceHeader invoiceHeader,
                                                      java.util.ArrayList sqLines) throws ServerArchipelException {

        if (sqLines == null || sqLines.size() == 0) {
            return;
        }

        double price;
        double quantity;

        // loop through the status quo lines and create a list with wearer functions
        ArrayList wearerFunctions = new ArrayList();
        java.util.Iterator it = sqLines.iterator();
        while (it.hasNext()) {
            SQWearer sqWearer = (SQWearer)it.next();
            // Functions are collected once each, in first-seen order; wearers without a function
            // are ignored and produce no invoice line.
            if (sqWearer.getWearerFunction() != null && !wearerFunctions.contains(sqWearer.getWearerFunction())) {
                wearerFunctions.add(sqWearer.getWearerFunction());
            }
        }

        // now loop through the wearer functions and for each function generate an invoice line
        it = wearerFunctions.iterator();
        while (it.hasNext()) {
            WearerFunction wf = (WearerFunction)it.next();

            // first the report of the wearer lines for this wearer function per cost center
            ArrayList costCenterReportLines = new ArrayList();
            ArrayList costCenterInvoiceLines = new ArrayList();
            java.util.Iterator itLines = sqLines.iterator();
            while (itLines.hasNext()) {
                SQWearer sqWearer = (SQWearer)itLines.next();
                // take only active wearer into account for the calculation of the price
                if (sqWearer.getWearerFunction() != null && sqWearer.getWearerFunction().getID() == wf.getID()) {
                    showDebugMessage(proxyPL, logProcessing, 4, "WF=" + wf.getCode() +
                    																					", BILLQTY=" + sqWearer.getActiveWearersWithFunction() +
                                                                                                        ", year=" + sqWearer.getStatusQuoHeader().getYear() +
                                                                                                        ", week=" + sqWearer.getStatusQuoHeader().getWeek());
                    // Wearers with zero active wearers are skipped, so a function whose lines are
                    // all zero yields no invoice line.
                    if (sqWearer.getActiveWearersWithFunction() != 0) {
                        insertOrUpdateCostCenterReport(costCenterReportLines,
                                                       sqWearer.getDistributionPoint().getCostCenter(),
                                                       sqWearer.getStatusQuoHeader().getYear(),
                                                       sqWearer.getStatusQuoHeader().getWeek(),
                                                       sqWearer.getActiveWearersWithFunction());
                        insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
                                                        sqWearer.getDistributionPoint().getCostCenter(),
                                                        sqWearer.getActiveWearersWithFunction());
                    }
                }
            }

            // each time there is at least one wearer with this function, insert one invoice line
            if (costCenterReportLines != null && costCenterReportLines.size() != 0) {
                price = 0.0;
                // there is an approach by standard inventory for the garment rent prices (customer.GetmentRentSpecification == 6)
                // in this case we retrieve the standard inventory list from the pool of customerToGarment prices
                ArrayList stdInventoryLines = pdStandardInventory.getStdInventoryWFTotal(wf.getID());
                boolean nullPrice = false;
                StringBuilder sbRemark = new StringBuilder("");

                // Specification 6 prices a function as the sum over its standard inventory of
                // product price times the number put in use, e.g. 2 products at 1.50 and 0.75 with
                // 3 and 4 in use give 7.50. Without inventory lines, or for other specifications
                // than 6 and 7, the price stays 0.0.
                if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 6 &&
                       stdInventoryLines != null && stdInventoryLines.size() != 0) {
                    itLines = stdInventoryLines.iterator();
                    while (itLines.hasNext()) {
                        StandardInventory si = (StandardInventory)itLines.next();
                        double productPrice = pdPrices.findCustomerProductPrice(invoiceHeader.getCustomer().getID(),
                                                                                si.getProduct().getID(),
                                                                                invoiceHeader.getEndDate());
                        showDebugMessage(proxyPL, logProcessing, 5,
                                             "Product=" + si.getProduct().getCode() + ", productPrice=" + productPrice + ", putInUse=" + si.getPutInUse());
                        // -999.0 is the "no price found" marker returned by the price lookup; it
                        // is kept out of the sum and the product code is collected into the remark
                        // instead.
                        if (productPrice != -999.0) {
                            price += productPrice * si.getPutInUse();
                        }
                        else {
                            nullPrice = true;
                            if (sbRemark.toString().equals("")) {
                                sbRemark.append(si.getProduct().getCode());
                            }
                            else {
                                sbRemark.append(", " + si.getProduct().getCode());
                            }
                        }
                    }
                }
                else if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 7) {
                    // now retrieve the price of the head line of this wearer function.
                    IPOPrice poPrice = pdDefaultWearerPrice.getActualPrice(wf.getID(), invoiceHeader.getEndDate());
                    // A missing default wearer price becomes the -999.0 marker, but nullPrice
                    // stays false here, so no remark is set for this case.
                    price = (poPrice == null) ? -999.0 : poPrice.getPrice();
                }
                // Rounding to six decimals happens before the null-price override, so a partial
                // sum is never kept once any product lacks a price.
                price = ABSUtil.round(price, 6);
                // One missing product price makes the whole wearer-function price unknown, even if
                // other products were priced; the line then carries -999.0 and a remark listing
                // the unpriced products.
                if (nullPrice) {
                    price = -999.0;
                }
                // The cost center lines are processed with two decimals more than the currency
                // uses, e.g. 4 for a currency with 2 amount decimals, so per cost center values
                // keep precision beyond the final amount.
                quantity = processCostCenterReport(costCenterReportLines, price, 0.0,
                                                   invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                                                   1);

                double notRoundedAmount = 0.0;
                // With an unknown price no amount is computed, so notRoundedAmount stays 0.0 while
                // the quantity from the report is still put on the line.
                if (price != -999.0) {
                    notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines,
                                                                price, 0.0,
                                                                invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                                                                1);
                }
                    
                // now create the invoice line
                InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], 
                                                                      invoiceHeader, null, null, null, 
                                                                      wf.getCode(), wf.getDescription(), 3, 
                                                                      0, price, 0.0, quantity, 0, 0,
                                                                      notRoundedAmount,
                                                                      session.getCurrentBusinessUnit().getID());
                if (nullPrice) {
                    invLine.setRemark(sbRemark.toString());
                }
                invLine.setAllCostCenterReportLines(costCenterReportLines);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            }
        }
    }

    /**
     * Creates invoice lines for the "locker rent", one line per price
     * (and per cost center when the customer splits invoices).
     *
     * @param invoiceHeader
     * @throws ServerArchipelException
     */
    protected void createLOCKER_RENTInvoiceLines(ProxyCallbackProgressListener proxyPL,
                                                 ScheduledProcessLogFile logProcessing,
                                                 InvoiceHeader invoiceHeader,
                                                 java.util.ArrayList sqWearerLines,
                                                 CostCenter defaultCostCenter,
                                                 java.util.ArrayList helperDates) throws ServerArchipelException {

        ArrayList costCenterReportLines = new ArrayList(); // used for report
        ArrayList costCenterInvoiceLines = new ArrayList(); // used for the actual invoice (for direct invoice activities)
        ArrayList invoicelineActivitiesPerProcBU = new ArrayList();

        if (helperDates == null || helperDates.size() == 0) {
            return;
        }

        // retrieve the locker price
        double price;
        Hashtable costCenterReportLinesPerPrice = new Hashtable();
        Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
        Hashtable invoicelineActivitiesPerProcBUPerPrice = new Hashtable();
        price = -999.0;
        long processBU_ID = -1;
                
        // Method 0, frequency 115 and the monthly frequencies use one price taken at the invoice
        // end date; other cases look the price up per date or per week below.
        if (invoicePriceDeterminationMethod == 0 ||
            invoiceHeader.getInvoiceFrequency().getID() == 115L ||
            this.isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
            IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 1);
            price = (poPrice == null) ? -999.0 : poPrice.getPrice();
            if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
                // For frequency 115 the price is converted to a monthly figure using 4.33 weeks
                // per month, e.g. a weekly 2.00 gives 8.66.
                price = this.transformInMonthlyPriceOnlyWhenMonthlyPriceIsShownInsteadOfWeekly(price, invoiceHeader, 4.33);
            }            
        }

        // Charge rent 1 bills the fixed number of lockers from the customer locker settings, on
        // the default cost center and default business unit, independent of the status quo lines.
        if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeRent() == 1) {
            // This check never fires, because empty helper dates already returned at the start.
            if (helperDates.size() == 0) return;
            processBU_ID = invoiceHeader.getCustomer().getDefaultBU().getID();
            if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
                // monthly: one entry on the last helper date
                Date endDate = (Date)helperDates.get(helperDates.size() - 1);
                insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, defaultCostCenter, endDate, invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(), price);
                insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, defaultCostCenter, invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(), price);
                insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesPerProcBUPerPrice, invoiceHeader.getCustomer().getDefaultBU(), defaultCostCenter, endDate, invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(), price);
            }
            else {
                // for each day in the invoice there is added an invoice line for the number of lockers times the price
                Iterator it = helperDates.iterator();
                while (it.hasNext()) {
                    Date date = (Date)it.next();
                    // With a non-zero price method the price is looked up per date, so a price
                    // change within the period splits the entries into several price groups.
                    if (invoicePriceDeterminationMethod != 0) {
                        // get the price of each date
                        IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(), date, 1);
                        price = (poPrice == null) ? -999.0 : poPrice.getPrice();
                    }
                    insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, defaultCostCenter, date, invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(), price);
                    insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, defaultCostCenter, invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(), price);
                    insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesPerProcBUPerPrice, invoiceHeader.getCustomer().getDefaultBU(), defaultCostCenter, date, invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(), price);
                }
            }
        }

        // Charge rent 2 and 3 bill from lockers in use in the status quo lines, grouped per cost
        // center of each distribution point.
        if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeRent() == 2 ||
            invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeRent() == 3) {
            int maxYear = 0, maxWeek = 0;
            if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
                Date endDate = (Date)helperDates.get(helperDates.size() - 1);
                // For monthly frequencies the week that ends before the last helper date is the
                // one billed; the year comes from the week-based year so weeks crossing a year end
                // match.
                maxYear = ABSUtil.getYearNumberOfWeek(ABSUtil.getPrevEndOfWeekBeforeDate(endDate));
                maxWeek = ABSUtil.getWeekNumber(ABSUtil.getPrevEndOfWeekBeforeDate(endDate));
            }

            // A return here also skips the line creation below, so entries made for charge rent 1
            // would not be invoiced when no status quo lines exist.
            if (sqWearerLines == null || sqWearerLines.size() == 0) {
                return;
            }

            // loop through the sq lines and add information for locker usage
            Iterator itLines = sqWearerLines.iterator();
            while (itLines.hasNext()) {
                SQWearer sqWearer = (SQWearer)itLines.next();

                // for monthly, consider only the last week
                if ((invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) &&
                     (sqWearer.getStatusQuoHeader().getYear() != maxYear || sqWearer.getStatusQuoHeader().getWeek() != maxWeek)) {
                    continue;
                }

                showDebugMessage(proxyPL, logProcessing, 4, "BILLQTY=" + sqWearer.getLockersInUse() +
                                                                                    ", year=" + sqWearer.getStatusQuoHeader().getYear() +
                                                                                    ", week=" + sqWearer.getStatusQuoHeader().getWeek());
                if (sqWearer.getLockersInUse() != 0) {

                    // determine what business unit should be in the invoice line
                    if (processBU_ID == -1 || processBU_ID == 0) {
                        processBU_ID = sqWearer.getStatusQuoHeader().getProcessBusinessUnit().getID();
                    }

                    // retrieve the locker price
                    Date date = ABSUtil.getDateLastDayOfWeek(
                                    ABSUtil.getDateFromYearWeekDayClear(sqWearer.getStatusQuoHeader().getYear(),
                                                                        sqWearer.getStatusQuoHeader().getWeek(),
                                                                        Calendar.getInstance().getFirstDayOfWeek()));

                    if (invoicePriceDeterminationMethod != 0) {
                        // get the price of each date
                        IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(), date, 1);
                        price = (poPrice == null) ? -999.0 : poPrice.getPrice();
                    }
                    insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, sqWearer.getDistributionPoint().getCostCenter(), sqWearer.getStatusQuoHeader().getYear(),
                    														sqWearer.getStatusQuoHeader().getWeek(), sqWearer.getLockersInUse(), price);
                    insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, sqWearer.getDistributionPoint().getCostCenter(), sqWearer.getLockersInUse(), price);
                    // The cost center is kept on activities only when invoices are split by cost
                    // center, so the split step can filter them.
                    insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesPerProcBUPerPrice, sqWearer.getStatusQuoHeader().getProcessBusinessUnit(),
                    			invoiceHeader.getCustomer().getSplitInvoices() == 2 ? sqWearer.getDistributionPoint().getCostCenter() : null, date, sqWearer.getLockersInUse(), price);
                }
            }
        }

        ArrayList distributionPoints = null;
        if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
            // Distribution points are sorted by cost center so the split lines come out in cost
            // center order.
            distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
            // sort the distribution points by cost center
            Collections.sort(distributionPoints, new MyDistributionPointComparator());
        }
        
        
        // now create the invoice lines, one line per price memorized in the Hashtable
        if (costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0) {
            Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
            while (itCostCenterReportLinesPerPrice.hasNext()) {
                // Lines are emitted in Hashtable key order, which is not guaranteed; the order of
                // price groups on the invoice is therefore not stable between runs.
                Double dPrice = (Double)itCostCenterReportLinesPerPrice.next();
                costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(dPrice);
                costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(dPrice);
                // The activities table may be empty when no entry was added, so this yields null;
                // the split and process helpers then receive null for this price group.
                invoicelineActivitiesPerProcBU = (invoicelineActivitiesPerProcBUPerPrice != null && invoicelineActivitiesPerProcBUPerPrice.size() > 0) ? (ArrayList)invoicelineActivitiesPerProcBUPerPrice.get(dPrice) : null;
                // The -999.0 sentinel can itself be a key here, so a group of dates or weeks
                // without a locker price still becomes its own invoice line, with zero amount.
                price = dPrice.doubleValue();

                // if the split is true and if there are more the one distribution point, then do the split
                if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size() > 1) {
                    Iterator itCC = distributionPoints.iterator();
                    ArrayList processedCostCenter = new ArrayList();
                    while (itCC.hasNext()) {
                        CostCenter costCenter = ((DistributionPoint)itCC.next()).getCostCenter();
                        // Several distribution points can share a cost center, so each cost center
                        // is handled only once per price group.
                        if (!processedCostCenter.contains(costCenter)) {
	                        ArrayList costCenterReportLinesSplit = this.extractCostCenterReport(costCenterReportLines, costCenter.getID());
	                        ArrayList costCenterInvoiceLinesSplit = this.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
	                        ArrayList invoiceLineActivitiesPerProcBUSplit = this.extractILA_basedOnCostCenter(invoicelineActivitiesPerProcBU, costCenter.getID());
	                        
	                        // Cost centers without entries at this price produce no invoice line.
	                        if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
		                        double quantity = processCostCenterReport(costCenterReportLinesSplit, price, 0.0,
		                                                           invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
		                                                           1);
		                        
		                        // A missing price (-999.0) must not be multiplied into the amount;
		                        // the quantity is still shown so the line records usage without
		                        // charging it.
		                        double amount = price == -999.0 ? 0.0 : price * quantity;
		
		                        processCostCenterInvoice(costCenterInvoiceLinesSplit, price, 0.0,
		                                                 invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
		                                                 1);

		                        processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBUSplit, price, 0.0,
		                                                            invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
		                                                            1);
		                                                 
		                        InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[20], 
														                                    	   invoiceHeader,
														                                    	   res.getString("LOCKER_RENT"),
														                                    	   this.getInvLineDescription(invoiceLineTypes[20], invoiceHeader.getCustomer().getLanguage()),
														                                    	   quantity,
														                                    	   0.0,
														                                    	   0.0,
														                                    	   ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
														                                    	   processBU_ID);
		                        // and add all the cost centers report lines here
		                        invLine.setPrice(price);
		                        invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
		                        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
		
								// here we check if there is more than 1 business unit to set it to the invoice line
								boolean hasMoreBU = this.hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
								if (hasMoreBU) {
									 this.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);
								}
	                        }
                        }
                        processedCostCenter.add(costCenter);
                    }
                }
                else {
                    double quantity = processCostCenterReport(costCenterReportLines, price, 0.0,
                                                       invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                                                       1);
                    
                    // Same rule as the split branch: the sentinel price gives a zero amount while
                    // keeping the quantity.
                    double amount = price == -999.0 ? 0.0 : price * quantity;
    
                    processCostCenterInvoice(costCenterInvoiceLines, price, 0.0,
                                             invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                                             1);

                    processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0.0,
                                                        invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                                                        1);
                                             
                    InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[20], 
								                                    			   invoiceHeader,
								                                    			   res.getString("LOCKER_RENT"),
								                                    			   this.getInvLineDescription(invoiceLineTypes[20], invoiceHeader.getCustomer().getLanguage()),
								                                    			   quantity,
								                                    			   0.0,
								                                    			   0.0,
								                                    			   ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
								                                    			   processBU_ID);
                    // and add all the cost centers report lines here
                    invLine.setPrice(price);
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

                    // here we check if there is more than 1 business unit to set it to the invoice line
                    boolean hasMoreBU = this.hasMoreBU(invoicelineActivitiesPerProcBU);
                    if (hasMoreBU) {
                         this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
                    }
                }
            }   
        }
    }



}
