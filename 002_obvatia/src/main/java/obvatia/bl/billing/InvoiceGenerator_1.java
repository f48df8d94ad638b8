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
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.EmblemTemplate;
import java.util.Enumeration;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import java.util.HashMap;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Product;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.WorkOrderLine;
import java.util.List;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.applicationaccess.PrintQueue;
import java.io.IOException;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.garment.LabelLayout;
import java.util.Arrays;
import java.util.Optional;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.SQStockCharge;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.GenericSpecialChargePrice;
import java.util.HashSet;
import obvatia.bl.pwb.Client;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.customer.Currency;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.Transaction;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.bl.scan.UniqueItemLoss;
import java.util.StringTokenizer;

/*
 * Invoice generator routines that build rent invoice lines for SQ wearers and lockers,
 * grouping cost center reports and invoice lines by price and by distribution point.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	/**
	 * Orders distribution points by the ID of their cost center so that points sharing a cost
	 * center end up next to each other.
	 */
	private static class MyDistributionPointComparator
		implements Comparator {
	    public int compare(Object o1, Object o2) {
	      DistributionPoint dip1 = (DistributionPoint) o1;
	      DistributionPoint dip2 = (DistributionPoint) o2;
	
	      // Equal cost center IDs compare as 0, and Collections.sort is stable, so points of the
	      // same cost center keep their relative order.
	      if (dip1.getCostCenter().getID() == dip2.getCostCenter().getID()) {
	        return 0;
	      } else {
	        return (dip1.getCostCenter().getID() < dip2.getCostCenter().getID()) ? -1 : 1;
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

	/**
	 * Picks which missing-price log writer is used while saving lines.
	 */
	protected boolean isRunFromInvoiceJob;
    protected boolean customerIsCappedClientInvoice;

    protected Hashtable allInventoryCategory;
    
    private IPDCustomerProductTogDef pdCustomerProductTogDef = null;
    private IPDTurnoverGroup pdTurnoverGroup = null;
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




	protected void createLOCKER_SERVICEInvoiceLines(	ProxyCallbackProgressListener proxyPL, 
														ScheduledProcessLogFile logProcessing,
														InvoiceHeader invoiceHeader,
														ArrayList deliveryNotes) throws ServerArchipelException		{

		
		if (deliveryNotes == null) {
			return;
		}
		if (deliveryNotes.size() == 0) {
			return;
		}

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoicelineActivitiesPerProcBU = new ArrayList();
		
		BusinessUnit processBU = null;


		// in case of split per cost center we need to get the cost centers in each invoice
		ArrayList distributionPoints = null;
		// Split mode 2 means one invoice line per cost center; any other value gives one line
		// spread over all cost centers.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			//gets all costcenters but only for active distributionpoints
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1L, -1L,
					-1L, -1L, -1L, -1L, -1L, -1L);
			// Sorting by cost center ID groups distribution points that share a cost center next
			// to each other, so the split loop meets each cost center in ID order.
			Collections.sort(distributionPoints, new MyDistributionPointComparator());
		}

		int qty = 0;
		
		
		Iterator itLines = deliveryNotes.iterator();
		while (itLines.hasNext()) {
			PackingNote packNote = (PackingNote)itLines.next();
			// Notes with neither lines nor containers are skipped before processBU is taken from
			// them.
			if (packNote.getAllPackingNoteLines() == null && packNote.getAllPNContainers() == null) {
				continue;
			}
			showDebugMessage(proxyPL, logProcessing, 4,
							"Note=" + packNote.getNoteNumber() + ", date=" + packNote.getDeliveryDate() + ", noOfLockers=" + packNote.getNoOfLockers()
								+ ", noOfGarmentsInLocke=" + packNote.getNoOfGarmentsInLocker()
								+ ", processOnBU_ID=" + packNote.getProcessBU().getID());
			
			qty = 0;
			if (processBU == null) {
				processBU = packNote.getProcessBU();
			}
			// Charge service 1 bills per locker, 2 per garment in the locker; any other value
			// leaves qty at 0 and the note adds nothing.
			if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() == 1) {
				qty = packNote.getNoOfLockers();
			}
			else if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() == 2) {
				qty = packNote.getNoOfGarmentsInLocker();
			}
			if (qty != 0) {
				insertOrUpdateCostCenterReport(	costCenterReportLines,
												packNote.getDistributionPoint().getCostCenter(),
												packNote.getDeliveryDate(),
												qty);
				insertOrUpdateCostCenterInvoice(	costCenterInvoiceLines,
													packNote.getDistributionPoint().getCostCenter(),
													qty);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(	invoicelineActivitiesPerProcBU,
																packNote.getProcessBU(), 
																invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : packNote.getDistributionPoint().getCostCenter(),
																packNote.getDeliveryDate(),
																qty);
			}
		}
		if ( (costCenterReportLines != null) && (costCenterReportLines.size() != 0) ) {
			
			// Third argument 2 is passed unexplained to the price lookup; the price is taken as of
			// the invoice end date, not per delivery date.
			IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 2);
			// With no price found, -999.0 still flows into the cost center and activity processing
			// and onto the line via setPrice, while the line amount is forced to 0.0 below.
			double price = poPrice == null ? -999.0 : poPrice.getPrice();
			
			// check if necessary to split this invoicelines in different invoices
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null &&
					distributionPoints.size() > 1) {
				Iterator itCC = distributionPoints.iterator();
				ArrayList processedCostCenter = new ArrayList();
				while (itCC.hasNext()) {
					CostCenter costCenter = ((DistributionPoint)itCC.next()).getCostCenter();
					// Several distribution points can share one cost center; this check makes sure
					// each cost center yields at most one invoice line.
					if (!processedCostCenter.contains(costCenter)) {
						// extract from costCenterReportLines to just get the costcenter specific one
						ArrayList costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
						ArrayList costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
						ArrayList invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoicelineActivitiesPerProcBU, costCenter.getID());
						if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
							// Quantity is the cost center total returned by the report processing,
							// rounded to two decimals beyond the invoice amount, e.g. 2 invoice
							// decimals gives 4.
							double quantity = processCostCenterReport(costCenterReportLinesSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
							double amount = poPrice == null ? 0.0 : price * quantity;
							processCostCenterInvoice(costCenterInvoiceLinesSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
							// Activities here round to the plain invoice decimals, while the
							// non-split branch uses two extra decimals, so split and non-split
							// totals can differ in the last digits.
							processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBUSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), 1);
							
							InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, 
											invoiceLineTypes[21], 
											invoiceHeader,
											res.getString("LOCKER_SERVICE"),
											getInvLineDescription(invoiceLineTypes[21], invoiceHeader.getCustomer().getLanguage()),
											quantity,
											0,
											0,
											ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
											processBU.getID() );
							invLine.setPrice(price);
							invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
							invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);

							
							boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
							// Per-BU activity rows are only attached when more than one process BU
							// contributed; a single BU is already covered by the line itself.
							if (hasMoreBU) {
								createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);
							}
						}
					}
					// Added even when the cost center had no report lines, so it is never
					// revisited by a later distribution point.
					processedCostCenter.add(costCenter);
				}
			}
			else {
				// we don't need to split but it still needs to be spread over the different costcenters
				double quantity = processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
				double amount = poPrice == null ? 0.0 : price * quantity;
				processCostCenterInvoice(costCenterInvoiceLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

				InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, 
												invoiceLineTypes[21], 
												invoiceHeader,
												res.getString("LOCKER_SERVICE"),
												getInvLineDescription(invoiceLineTypes[21], invoiceHeader.getCustomer().getLanguage()),
												quantity,
												0,
												0,
												ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
												processBU.getID() );
				invLine.setPrice(price);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
				}

			}
		}
		costCenterReportLines = null;
		costCenterInvoiceLines = null;
	}

	// returns the customer specific, max quantity and real quantity lines, in that order
	private ArrayList getPLPClistsToProcess(ArrayList plpcLines) {
		if (plpcLines == null) {
			return null;
		}
		ArrayList allArrays = new ArrayList();
		ArrayList plpcMaxQtyCustSpecificLines = null;
		ArrayList plpcRealQtyCustSpecificLines = null;
		ArrayList plpcSpecificLines = null;
		Iterator it = plpcLines.iterator();
		while ( it.hasNext() ) {
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			if ( (plpc.getProduct().getTypeOfMerchandise() == 2) &&
					(plpc.getBillingMethod() == 3)) {
				if (plpc.getChargeServiceCosts() == 1) {
					if (plpc.getChargeServiceCostsFor() == 0) {
						if (plpcRealQtyCustSpecificLines == null) {
							plpcRealQtyCustSpecificLines = new ArrayList();
						}
						plpcRealQtyCustSpecificLines.add(plpc);
					}
					else if (plpc.getChargeServiceCostsFor() == 1) {
						if (plpcMaxQtyCustSpecificLines == null) {
							plpcMaxQtyCustSpecificLines = new ArrayList();
						}
						plpcMaxQtyCustSpecificLines.add(plpc);
					}
				}
				else if (plpc.getChargeServiceCosts() == 2) {
					if (plpcSpecificLines == null) {
						plpcSpecificLines = new ArrayList();
					}
					plpcSpecificLines.add(plpc);
				}
			}
		}
		// Order matters to callers: specific lines, then max quantity, then real quantity. An
		// empty group stays null rather than an empty list.
		allArrays.add(plpcSpecificLines);
		allArrays.add(plpcMaxQtyCustSpecificLines);
		allArrays.add(plpcRealQtyCustSpecificLines);
		return allArrays;
	}


    /**
     * Builds the SERVICE COSTS invoice lines. Both input lists are changed here: each matched
     * status quo item is removed from sqItemLines, and each processed line is removed from the
     * lists that getPLPClistsToProcess returns. The caller's sqItemLines is therefore smaller
     * afterwards.
     */
    protected void createSERVICE_COSTS_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
            InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList sqItemLines) throws ServerArchipelException {

       // With no product list lines there is nothing to price, so no service cost line is made.
       if(plpcLines == null||plpcLines.size() == 0){
            return;
       }

        // With no status quo items there are no quantities to bill. Even the customer-level max
        // line is skipped.
        if (sqItemLines == null || sqItemLines.size() == 0){
            return;
        }

        // Index 0 holds lines with their own service cost price. Index 1 holds customer-priced
        // lines billed on max quantity, and index 2 holds customer-priced lines billed on real
        // quantity.
        ArrayList allArrays = getPLPClistsToProcess(plpcLines);
        ArrayList<ProductListPerCustomer> plpcSpecificLines = (ArrayList<ProductListPerCustomer>) allArrays.get(0);
        ArrayList<ProductListPerCustomer> plpcMaxQtyCustSpecificLines = (ArrayList<ProductListPerCustomer>) allArrays.get(1);
        ArrayList<ProductListPerCustomer> plpcRealQtyCustSpecificLines = (ArrayList<ProductListPerCustomer>) allArrays.get(2);

       Iterator itPLPC;
       ProductListPerCustomer productListPerCustomer;
       SQItemInCirculation sqItemInCirculation;
       double billQuantity;
       double amount;

       // This group runs first. Its matches remove status quo items before the two customer-priced
       // groups see them, so an item is billed at most once across all three blocks. Reordering
       // the blocks changes which price an item gets.
       if (plpcSpecificLines != null && plpcSpecificLines.size() > 0) {
            itPLPC = plpcSpecificLines.iterator();
            while (itPLPC.hasNext()) {
                productListPerCustomer = (ProductListPerCustomer) itPLPC.next();
                // These lists are made new for each product list line, so every line of this group
                // gets its own invoice lines and cost center breakdown.
                ArrayList costCenterReportLines_MAX = new ArrayList();
                ArrayList costCenterInvoiceLines_MAX = new ArrayList();
                ArrayList costCenterReportLines_LOG = new ArrayList();
                ArrayList costCenterInvoiceLines_LOG = new ArrayList();
                ArrayList costCenterReportLines_COG = new ArrayList();
                ArrayList costCenterInvoiceLines_COG = new ArrayList();

                ArrayList invoicelineActivitiesPerProcBU_LOG = new ArrayList();
                ArrayList invoicelineActivitiesPerProcBU_COG = new ArrayList();
                ArrayList invoicelineActivitiesPerProcBU_MAX = new ArrayList();

                double price_LOG;
                double price_COG;
                // The last argument selects the price kind: 0 is used for LOG quantities and 1 for
                // COG quantities. The price in force at the invoice end date is taken.
                PlpcServiceCostsPrice plplcServiceCostsPrice_LOG = (PlpcServiceCostsPrice) this.pdPLPCServiceCostsPrice.getActualPrice(productListPerCustomer.getID(), invoiceHeader.getEndDate(), 0);
                // -999 marks "no price found". The amount blocks below test for it, and in that
                // case they bill the quantity with a zero amount.
                price_LOG = (plplcServiceCostsPrice_LOG==null?-999:plplcServiceCostsPrice_LOG.getPrice());
                
                PlpcServiceCostsPrice plplcServiceCostsPrice_COG = (PlpcServiceCostsPrice) this.pdPLPCServiceCostsPrice.getActualPrice(productListPerCustomer.getID(), invoiceHeader.getEndDate(), 1);
                price_COG = (plplcServiceCostsPrice_COG==null?-999:plplcServiceCostsPrice_COG.getPrice());
               
                
                Iterator<SQItemInCirculation> itLines = sqItemLines.iterator();
                while ( itLines.hasNext() ) {
                    sqItemInCirculation = (SQItemInCirculation) itLines.next();
                    //if product, size definition and finishing method match
                    if (productListPerCustomer.getProduct().getID() == sqItemInCirculation.getProduct().getID() &&
                          ((productListPerCustomer.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID())||(productListPerCustomer.getSizeDefinition().getCode().equals("*")))&&
                          (productListPerCustomer.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID())
                          ){

                        // A value of 1 bills the max inventory quantity. Any other value bills the
                        // real quantities, which gives separate LOG and COG lines.
                        boolean isMaxQty = (productListPerCustomer.getChargeServiceCostsFor() == 1);

                        if (isMaxQty) {// qty for service costs invoice line/s = max
                            // The max line uses price_LOG. No COG line is made for max quantities.
                            double crtMaxBilledQty = sqItemInCirculation.getMaxInv();
                            this.showDebugMessage(proxyPL, logProcessing, 5,"ProductID"+productListPerCustomer.getProduct().getCode() +
                                ", sizeDefID=" + productListPerCustomer.getSizeDefinition().getCode() + ", finMethID=" + productListPerCustomer.getFinishingMethod().getCode() + ", Price=" + price_LOG +
                                ", QTY=" + crtMaxBilledQty + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
                            // The quantity is accumulated per cost center and per year/week of the
                            // status quo header. Repeated weeks are merged into the same entry.
                            this.insertOrUpdateCostCenterReport(costCenterReportLines_MAX, sqItemInCirculation.getDistributionPoint().getCostCenter(), sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtMaxBilledQty, true);
                            this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_MAX, sqItemInCirculation.getDistributionPoint().getCostCenter(),crtMaxBilledQty,  crtMaxBilledQty, false, true); // BilledQty field will hold MaxQty
                            this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_MAX, sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit(), null ,sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtMaxBilledQty, 0);
                        }
                        else { // qty for service costs invoice line/s = part of the real qty
                            // LOG uses the quantity rented per piece and COG uses the COG
                            // circulation quantity. One item feeds both lists.
                            double crtLOGBilledQty = sqItemInCirculation.getQtyRentedPerPiece();
                            double crtCOGBilledQty = sqItemInCirculation.getCogCircInv();
                            this.showDebugMessage(proxyPL, logProcessing, 5,"ProductID"+productListPerCustomer.getProduct().getCode() +
                                    ", sizeDefID=" + productListPerCustomer.getSizeDefinition().getCode() + ", finMethID=" + productListPerCustomer.getFinishingMethod().getCode() + ", Price=" + price_LOG +
                                    ", LOG QTY=" + crtLOGBilledQty + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
                            this.insertOrUpdateCostCenterReport(costCenterReportLines_LOG, sqItemInCirculation.getDistributionPoint().getCostCenter(), sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtLOGBilledQty, true);
                            this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_LOG, sqItemInCirculation.getDistributionPoint().getCostCenter(),crtLOGBilledQty,  crtLOGBilledQty, false, true);// BilledQty field will put LOG rented
                            this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG, sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit(),null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtLOGBilledQty, 0);
                            this.showDebugMessage(proxyPL, logProcessing, 5,"ProductID"+productListPerCustomer.getProduct().getCode() +
                                    ", sizeDefID=" + productListPerCustomer.getSizeDefinition().getCode() + ", finMethID=" + productListPerCustomer.getFinishingMethod().getCode() + ", Price=" + price_COG +
                                    ", COG QTY=" + crtCOGBilledQty + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
                            this.insertOrUpdateCostCenterReport(costCenterReportLines_COG, sqItemInCirculation.getDistributionPoint().getCostCenter(), sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtCOGBilledQty, true);
                            this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COG, sqItemInCirculation.getDistributionPoint().getCostCenter(),crtCOGBilledQty,  crtCOGBilledQty, false, true);// BilledQty field will put COG qty
                            this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit(),null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtCOGBilledQty, 0);


                       }
                       //remove line from sqItemsInCirculaion ArrayList
                       //in order to count only each line once!!!
                       itLines.remove();
                    } // end - if (productListPerCustomer.getProduct().getID() == sqItemInCirculation.getProduct().getID() &&

                } // end - while ( itLines.hasNext() )
                // The invoice-lines list decides whether this product list line matched anything.
                // If none matched, no invoice line is created for it.
                if (costCenterReportLines_MAX != null  && costCenterInvoiceLines_MAX.size()>0) { // in this case this means that this is MAX qty
                  // Intermediate results keep two extra decimals beyond the currency's invoice
                  // decimals, so rounding happens only once, on the final amount. For example,
                  // with 2 invoice decimals the work is done at 4.
                  billQuantity = this.processCostCenterReport(costCenterReportLines_MAX, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  double notRoundedAmount = 0;
                  // The unrounded amount is computed only when a price exists. With -999 it stays
                  // 0, but the quantity is still billed.
                  if (price_LOG != -999){
                    notRoundedAmount = this.processCostCenterInvoice(costCenterInvoiceLines_MAX, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  }
                  this.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_MAX, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  // Index 28 of invoiceLineTypes is the service cost line type and is used by
                  // every line this method creates.
                  InvoiceLineProduct invLine = this.createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[28], invoiceHeader, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(),
                        productListPerCustomer.getCustomCode(), productListPerCustomer.getCustomDescription(),
                        productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price_LOG, 0, billQuantity, 0, 0, notRoundedAmount, productListPerCustomer.getProcessBU_ID(), 0, "", productListPerCustomer);
                  // Subtype 5 is a line-specific max quantity. Subtypes 3 and 4 below are the
                  // line-specific LOG and COG real quantities.
                  invLine.setInvoiceLineSubType(5L);
                  invLine.setAllCostCenterReportLines(costCenterReportLines_MAX);
                  invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_MAX);
                  // The per-business-unit split is attached only when more than one processing
                  // business unit took part.
                  if (hasMoreBU(invoicelineActivitiesPerProcBU_MAX)){
                      this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_MAX, invLine);
                  }
                }
                if (costCenterReportLines_LOG != null  && costCenterInvoiceLines_LOG.size()>0) { // in this case this means that this is LOG real qty

                    billQuantity = this.processCostCenterReport(costCenterReportLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                    double notRoundedAmount = 0;
                    if (price_LOG != -999){
                      notRoundedAmount = this.processCostCenterInvoice(costCenterInvoiceLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                    }
                    this.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  InvoiceLineProduct invLine = this.createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[28], invoiceHeader, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(),
                        productListPerCustomer.getCustomCode(), productListPerCustomer.getCustomDescription(),
                        productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price_LOG, 0, billQuantity, 0, 0, notRoundedAmount, productListPerCustomer.getProcessBU_ID(), 0, "", productListPerCustomer);
                  invLine.setInvoiceLineSubType(3L);
                  invLine.setAllCostCenterReportLines(costCenterReportLines_LOG);
                  invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_LOG);
                  if (hasMoreBU(invoicelineActivitiesPerProcBU_LOG)){
                      this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG, invLine);
                  }
                 }

                if (costCenterReportLines_COG != null && costCenterInvoiceLines_COG.size()>0) { // in this case this means that this is COG real qty
                  billQuantity = this.processCostCenterReport(costCenterReportLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  double notRoundedAmount = 0;
                  if (price_COG != -999){
                    notRoundedAmount = this.processCostCenterInvoice(costCenterInvoiceLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  }
                  this.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  InvoiceLineProduct invLine =  this.createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[28], invoiceHeader, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(),
                        productListPerCustomer.getCustomCode(), productListPerCustomer.getCustomDescription(),
                        productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price_COG, 0, billQuantity, 0, 0, notRoundedAmount, productListPerCustomer.getProcessBU_ID(), 0, "", productListPerCustomer);
                  invLine.setInvoiceLineSubType(4L);
                  invLine.setAllCostCenterReportLines(costCenterReportLines_COG);
                  invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_COG);
                  if (hasMoreBU(invoicelineActivitiesPerProcBU_COG)){
                      this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, invLine);
                  }
                 }
                // The line is removed from the specific list once it is billed.
                itPLPC.remove();

            } // end - while (itPLPC.hasNext())
       }// end - if (plpcSpecificLines != null && plpcSpecificLines.size() > 0)


       // Customer-priced real quantity lines. Unlike the block above, the accumulator lists are
       // created once outside the loop, so all product list lines in this group add into one LOG
       // line and one COG line.
       if (plpcRealQtyCustSpecificLines != null && plpcRealQtyCustSpecificLines.size() > 0) {
            itPLPC = plpcRealQtyCustSpecificLines.iterator();
            // The customer-level price is fetched once for the whole group, with kind 0 for LOG
            // and kind 1 for COG.
            CustomerServiceCostsPrice customerServiceCostsPrice_LOG = (CustomerServiceCostsPrice) this.pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0);
            double price_LOG = (customerServiceCostsPrice_LOG==null?-999:customerServiceCostsPrice_LOG.getPrice());
            CustomerServiceCostsPrice customerServiceCostsPrice_COG = (CustomerServiceCostsPrice) this.pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 1);
            double price_COG = (customerServiceCostsPrice_COG==null?-999:customerServiceCostsPrice_COG.getPrice());

            ArrayList costCenterReportLines_LOG = new ArrayList();
            ArrayList costCenterInvoiceLines_LOG = new ArrayList();
            ArrayList invoicelineActivitiesPerProcBU_LOG = new ArrayList();
            ArrayList costCenterReportLines_COG = new ArrayList();
            ArrayList costCenterInvoiceLines_COG = new ArrayList();
            ArrayList invoicelineActivitiesPerProcBU_COG = new ArrayList();
            double billQuantity_LOG = 0;
            double billQuantity_COG = 0;

            while (itPLPC.hasNext()) {
                productListPerCustomer = (ProductListPerCustomer) itPLPC.next();
                Iterator<SQItemInCirculation> itLines = sqItemLines.iterator();
                while ( itLines.hasNext() ) {
                    sqItemInCirculation = (SQItemInCirculation) itLines.next();
                    if (productListPerCustomer.getProduct().getID() == sqItemInCirculation.getProduct().getID() &&
                          ((productListPerCustomer.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID())||(productListPerCustomer.getSizeDefinition().getCode().equals("*")))&&
                          (productListPerCustomer.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID())){

                          // The processing business units for the product's activity. They decide
                          // whether a per-business-unit split is collected at all.
                          ArrayList allProcessingBU = (ArrayList)this.allProcessingBUPerActivity.get(productListPerCustomer.getProduct().getProductGroup().getActivity());


                          double crtLOGBilledQty = sqItemInCirculation.getQtyRentedPerPiece();
                          double crtCOGBilledQty = sqItemInCirculation.getCogCircInv();
                          this.showDebugMessage(proxyPL, logProcessing, 5,"ProductID"+productListPerCustomer.getProduct().getCode() +
                              ", sizeDefID=" + productListPerCustomer.getSizeDefinition().getCode() + ", finMethID=" + productListPerCustomer.getFinishingMethod().getCode() + ", Price=" + price_LOG +
                              ", LOG QTY=" + crtLOGBilledQty + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
                          this.insertOrUpdateCostCenterReport(costCenterReportLines_LOG, sqItemInCirculation.getDistributionPoint().getCostCenter(), sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtLOGBilledQty, true);
                          this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_LOG, sqItemInCirculation.getDistributionPoint().getCostCenter(), crtLOGBilledQty, crtLOGBilledQty, false, true); // BilledQty field will hold LOG qty
                          // The split is collected only when the activity has more than one
                          // processing business unit. With one or none, the list stays empty.
                          if (allProcessingBU != null &&  allProcessingBU.size() > 1){
                            this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG, sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit(), null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtLOGBilledQty, 0);
                          }
                          this.showDebugMessage(proxyPL, logProcessing, 5,"ProductID"+productListPerCustomer.getProduct().getCode() +
                                ", sizeDefID=" + productListPerCustomer.getSizeDefinition().getCode() + ", finMethID=" + productListPerCustomer.getFinishingMethod().getCode() + ", Price=" + price_COG +
                                ", COG QTY=" + crtCOGBilledQty + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
                          this.insertOrUpdateCostCenterReport(costCenterReportLines_COG, sqItemInCirculation.getDistributionPoint().getCostCenter(), sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtCOGBilledQty, true);
                          this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COG, sqItemInCirculation.getDistributionPoint().getCostCenter(), crtCOGBilledQty, crtCOGBilledQty, false, true); // BilledQty field will hold COG qty
                          if (allProcessingBU != null &&  allProcessingBU.size() > 1){
                            this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit(), null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtCOGBilledQty, 0);
                          }
                          itLines.remove();
                     }
                } // end - while ( itLines.hasNext() )
               // The lists hold everything collected so far in this group, so each call recomputes
               // over the running totals. The value left after the last product list line is the
               // one billed below.
               if (costCenterReportLines_LOG != null  && costCenterInvoiceLines_LOG.size()>0) {
                  billQuantity_LOG = this.processCostCenterReport(costCenterReportLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  this.processCostCenterInvoice(costCenterInvoiceLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  // The per-business-unit totals are processed only when the list has more than
                  // one entry.
                  if (invoicelineActivitiesPerProcBU_LOG.size() > 1){
                      this.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                 }
               }
               if (costCenterReportLines_COG != null && costCenterInvoiceLines_COG.size()>0) {
                  billQuantity_COG = this.processCostCenterReport(costCenterReportLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  this.processCostCenterInvoice(costCenterInvoiceLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  if (invoicelineActivitiesPerProcBU_COG.size() > 1){
                       this.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                 }
               }
               itPLPC.remove();
            } // end - while (itPLPC.hasNext())

            // One customer-level line per kind is made after all product list lines are merged.
            // For example, a bill quantity of 12.5 at price 2.40 with 2 decimals gives 30.00. The
            // amount is rounded here to the currency decimals.
            if (costCenterReportLines_LOG != null  && costCenterInvoiceLines_LOG.size()>0) {
                amount = 0;
                if (price_LOG != -999){
                   amount = ABSUtil.round(billQuantity_LOG * price_LOG, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
                }
                InvoiceLine invLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[28],
                                   invoiceHeader,"SERVICE COSTS",this.getInvLineDescription(invoiceLineTypes[28], invoiceHeader.getCustomer().getLanguage()),
                                   billQuantity_LOG, 0, 0, amount, invoiceHeader.getCustomer().getDefaultBU().getID());
                // Subtypes 0 and 1 are customer-level real quantities for LOG and COG. Subtype 2
                // below is customer-level max.
                invLine.setInvoiceLineSubType(0L); //real qty, LOG
                // A -999 price is stored on the line when no customer price exists. Only the
                // amount is kept at 0.
                invLine.setPrice(price_LOG);
                invLine.setAllCostCenterReportLines(costCenterReportLines_LOG);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_LOG);
                if (hasMoreBU(invoicelineActivitiesPerProcBU_LOG)){
                    this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG, invLine);
                }
             }

           if (costCenterReportLines_COG != null && costCenterInvoiceLines_COG.size()>0) {
                amount = 0;
                if (price_COG != -999){
                   amount = ABSUtil.round(billQuantity_COG * price_COG, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
                }
                InvoiceLine invLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[28],
                                   invoiceHeader,"SERVICE COSTS",this.getInvLineDescription(invoiceLineTypes[28], invoiceHeader.getCustomer().getLanguage()),
                                   billQuantity_COG, 0, 0, amount, invoiceHeader.getCustomer().getDefaultBU().getID());
                invLine.setInvoiceLineSubType(1L); //real qty, COG
                invLine.setPrice(price_COG);
                invLine.setAllCostCenterReportLines(costCenterReportLines_COG);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_COG);
                if (hasMoreBU(invoicelineActivitiesPerProcBU_COG)){
                    this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, invLine);
                }
             }
       }//end if




       // This group runs last, so it only sees status quo items that the earlier groups did not
       // take. It bills max quantity at the customer's LOG price.
       if (plpcMaxQtyCustSpecificLines != null && plpcMaxQtyCustSpecificLines.size() > 0) {
            itPLPC = plpcMaxQtyCustSpecificLines.iterator();
            ArrayList costCenterReportLines = new ArrayList();
            ArrayList costCenterInvoiceLines = new ArrayList();
            ArrayList invoicelineActivitiesPerProcBU = new ArrayList();
            CustomerServiceCostsPrice customerServiceCostsPrice = (CustomerServiceCostsPrice) this.pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0);
            double price = (customerServiceCostsPrice==null?-999:customerServiceCostsPrice.getPrice());
            // Reset here so the single line below holds only this group's quantity. If nothing
            // matches, it stays 0.
            billQuantity = 0;
            while (itPLPC.hasNext()) {
                productListPerCustomer = (ProductListPerCustomer) itPLPC.next();
                Iterator<SQItemInCirculation> itLines = sqItemLines.iterator();
                while ( itLines.hasNext() ) {
                    sqItemInCirculation = (SQItemInCirculation) itLines.next();
                    if (productListPerCustomer.getProduct().getID() == sqItemInCirculation.getProduct().getID() &&
                          ((productListPerCustomer.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID())||(productListPerCustomer.getSizeDefinition().getCode().equals("*")))&&
                          (productListPerCustomer.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID())){


                   ArrayList allProcessingBU = (ArrayList)this.allProcessingBUPerActivity.get(productListPerCustomer.getProduct().getProductGroup().getActivity());


                   double crtMaxBilledQty = sqItemInCirculation.getMaxInv();
                   this.showDebugMessage(proxyPL, logProcessing, 5,"ProductID"+productListPerCustomer.getProduct().getCode() +
                       ", sizeDefID=" + productListPerCustomer.getSizeDefinition().getCode() + ", finMethID=" + productListPerCustomer.getFinishingMethod().getCode() + ", Price=" + price +
                       ", QTY=" + crtMaxBilledQty + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
                   this.insertOrUpdateCostCenterReport(costCenterReportLines, sqItemInCirculation.getDistributionPoint().getCostCenter(), sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtMaxBilledQty, true);
                   this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqItemInCirculation.getDistributionPoint().getCostCenter(), crtMaxBilledQty, crtMaxBilledQty, false, true); // BilledQty field will hold MaxQty
                   if (allProcessingBU != null &&  allProcessingBU.size() > 1){
                      this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit(), null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), crtMaxBilledQty, 0);
                   }
                   itLines.remove();
                   }

                } // end - while ( itLines.hasNext() )
                if (costCenterReportLines != null  && costCenterInvoiceLines.size()>0) { // in this case this means that this is MAX qty
                  // Recomputed over the cumulative lists after each product list line. The final
                  // value is the group total.
                  billQuantity = this.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  this.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  if (invoicelineActivitiesPerProcBU.size() > 1){
                      this.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, productListPerCustomer.getFinishingMethod().getPriceFactor());
                  }
               }
               itPLPC.remove();
            } // end - while (itPLPC.hasNext())

            // This line is always created once the group is non-empty, even when no status quo
            // item matched. In that case it carries quantity 0 and amount 0.
            amount = 0;
            if (price != -999){
               amount = ABSUtil.round(billQuantity * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            }
            InvoiceLine invLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[28],
                               invoiceHeader,"SERVICE COSTS",this.getInvLineDescription(invoiceLineTypes[28], invoiceHeader.getCustomer().getLanguage()),
                               billQuantity, 0, 0, amount, invoiceHeader.getCustomer().getDefaultBU().getID());
            invLine.setInvoiceLineSubType(2L); //only max
            invLine.setPrice(price);
            invLine.setAllCostCenterReportLines(costCenterReportLines);
            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            if (hasMoreBU(invoicelineActivitiesPerProcBU)){
                this.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
            }
        } // end - if (plpcMaxQtyCustSpecificLines != null && plpcMaxQtyCustSpecificLines.size() > 0){
    }

	/**
	 * Builds one rent-emblem invoice line per emblem template from the status quo records matching
	 * the customer product list. Matched records are normally removed from sqItemLines, so later
	 * callers see only what is left.
	 */
	protected void createEMBLEMRENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
		InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList sqItemLines) throws ServerArchipelException {
		// Empty or null inputs add no invoice lines.
		if (plpcLines == null || plpcLines.size() == 0) return;
		if (sqItemLines == null || sqItemLines.size() == 0) return;
		
		Iterator it, itLines;
		Hashtable ccrQuantities = new Hashtable(), cciQuantities = new Hashtable();
		Hashtable ilaPerProcessBU = new Hashtable();
		ArrayList costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU;
		Date lastDateFromWeekBeforeEndDate;
		InvoiceLine invLine;
		ProductListPerCustomer plpc;
		DTOSQItemsInCirculation sqItemInCirculation;
		EmblemTemplate et;
		double price, quantity, notRoundedAmount;
		long qtyToAdd;
		int maxYear, maxWeek;
		long processBU_ID = -1;
		GenericPrice currentPrice;
		boolean considerThisRecord;
		
		it = plpcLines.iterator();
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer)it.next();
			itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				sqItemInCirculation = (DTOSQItemsInCirculation)itLines.next();
				// A product-list size code of "*" matches every size definition of the same
				// product and finishing method.
				if (sqItemInCirculation.getEmblemTemplate() != null && sqItemInCirculation.getEmblemTemplate().isRentEmblem() &&
					plpc.getProduct().getID() == sqItemInCirculation.getProductID() &&
					(plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() ||
					 plpc.getSizeDefinition().getCode().equals("*")) &&
					plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()){
					considerThisRecord = true;
					// For frequency 115 or a monthly price, only the status quo of the last week
					// ending before the invoice end date counts. Older weeks are skipped but still
					// follow the removal rule below.
					if (invoiceHeader.getInvoiceFrequency().getID() == 115L ||
						isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
						lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
						maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
						maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
						considerThisRecord = maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek();
						if (considerThisRecord) 
							showDebugMessage(proxyPL, logProcessing, 3, "Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode() + ", FinMeth=" +
								plpc.getFinishingMethod().getCode() + ", EmblemTemplate=" + sqItemInCirculation.getEmblemTemplate().getCode() +
								", MaxSQYear=" + maxYear + ", MaxSQWeek=" + maxWeek);
					}
					if (considerThisRecord) {
						// The process business unit comes from the first counted record. Both -1
						// and 0 are treated as not yet set.
						if (processBU_ID == -1 || processBU_ID == 0L)
							processBU_ID = sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID();
						qtyToAdd = sqItemInCirculation.getQtyRentEmblem();
						// Items beyond their lifetime are billed only when the product has a
						// positive percentage after depreciation.
						if (plpc.getPercentageAfterDepreciation() > 0)
							qtyToAdd += sqItemInCirculation.getBeyondLifeTimeCirc();
						// All three tables are filled together under the same emblem template key,
						// so every key in ccrQuantities is also present in the other two.
						costCenterReportLines = (ArrayList)ccrQuantities.get(sqItemInCirculation.getEmblemTemplate());
						if (costCenterReportLines == null) {
							costCenterReportLines = new ArrayList();  
							ccrQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterReportLines);
						}
						insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqItemInCirculation.getCostCenterID()), sqItemInCirculation.getStatusQuoHeader().getYear(),
							sqItemInCirculation.getStatusQuoHeader().getWeek(), qtyToAdd);
						
						costCenterInvoiceLines = (ArrayList)cciQuantities.get(sqItemInCirculation.getEmblemTemplate());
						if (costCenterInvoiceLines == null) {
							costCenterInvoiceLines = new ArrayList();  
							cciQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterInvoiceLines);
						}
						insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqItemInCirculation.getCostCenterID()), qtyToAdd);
						
						invoicelineActivitiesPerProcBU = (ArrayList)ilaPerProcessBU.get(sqItemInCirculation.getEmblemTemplate());
						if (invoicelineActivitiesPerProcBU == null) {
							invoicelineActivitiesPerProcBU = new ArrayList();   
							ilaPerProcessBU.put(sqItemInCirculation.getEmblemTemplate(), invoicelineActivitiesPerProcBU);
						}
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, new BusinessUnit(sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID()),
							null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), qtyToAdd, 0.0);
					}
					// When both conditions hold, the record stays in the list and can be counted
					// again for a later product-list line. Otherwise it is removed, so only one
					// product-list line consumes it.
					if (invoiceHeader.getInvoiceFrequency().getID() == 115L && isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
						continue;
					itLines.remove();
				}
			}
		}
		Enumeration enumIter = ccrQuantities.keys();
		while (enumIter.hasMoreElements()) {
			et = (EmblemTemplate)enumIter.nextElement();
			costCenterReportLines = (ArrayList)ccrQuantities.get(et);
			costCenterInvoiceLines = (ArrayList)cciQuantities.get(et);
			invoicelineActivitiesPerProcBU = (ArrayList)ilaPerProcessBU.get(et);
			currentPrice = pdPrices.findPrice(8, et, invoiceHeader.getEndDate());
			// -999.0 marks a missing price
			price = currentPrice == null ? -999.0 : currentPrice.getPrice();
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L) 
				price = transformInMonthlyPriceOnlyWhenMonthlyPriceIsShownInsteadOfWeekly(price, invoiceHeader, 4.33);
			// Two extra decimals beyond the currency's invoice decimals keep the intermediate
			// rounding finer than the final amount.
			quantity = processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
			showDebugMessage(proxyPL, logProcessing, 4, "Emblem Template=" + et.getCode() + ", Qty=" + quantity + ", Price" +
				(invoiceHeader.getInvoiceFrequency().getID() == 115L ? "/month=" : "=") + price);
			notRoundedAmount = 0;
			// Without a price, the amount stays 0 while the quantity is still reported.
			if (price != -999.0) {
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
			}
			// The split per process business unit is computed only when more than one unit is
			// involved.
			if (invoicelineActivitiesPerProcBU.size() > 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
			}
			// The invoice line carries processBU_ID from the first counted record, even when
			// several units contributed.
			invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[19], invoiceHeader, null, null, null, et.getCode(), et.getDescription(),
				0, 0, price, 0.0, quantity, 0, 0L, notRoundedAmount, processBU_ID, 0, "");
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
			if (hasMoreBU) 
				createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
			
		}
		ilaPerProcessBU.clear();
		ccrQuantities.clear();
		cciQuantities.clear();
		ilaPerProcessBU = null;
		ccrQuantities = null;
		cciQuantities = null;
	}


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


	protected void createRESIDENTIAL_WASHInvoiceLines(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines,
			ArrayList processedCDNLines,ArrayList custActivities) throws ServerArchipelException {
		ArrayList wPriceLists=pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1,invoiceHeader.getEndDate(),true);
		ArrayList wDiscountLists=pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1,invoiceHeader.getEndDate(),false);

		//wash product list
		if (plpcLines==null || plpcLines.size()==0) return;//no wash product list defined
		if (cdnLines==null || cdnLines.size()==0) return;//no client delivery notes
		ProductListPerCustomer plpc=null;
		Iterator it=plpcLines.iterator();
		//create invoice lines for one product (InvoiceLine (product line))
		while (it.hasNext()) {
			plpc=(ProductListPerCustomer)it.next();
			if (!plpc.shouldInvoice(26, 0)) continue;
			
			showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());

			// A size code of "*" means the PLPC covers all sizes: dummy PLPCs are built from the
			// delivery note lines first and billed, which consumes those lines before the generic
			// PLPC itself is billed below.
			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs=getDummyPLPCLinesFromCDNLines(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, wPriceLists, wDiscountLists);
				if (dummyPLPCs!=null) {
					Iterator itDummy=dummyPLPCs.iterator();
					while(itDummy.hasNext()) {
						ProductListPerCustomer dummyPLPC=(ProductListPerCustomer)itDummy.next();
						createRESIDENTIAL_WASHInvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines, processedCDNLines, false);
					}
				}
			}
			
			// The price is looked up with price type 4 when price usage is 1, otherwise with type
			// 1, and is stored in slot 1, the slot read back when the invoice line is built.
			plpc.setCurrentPrice(1, pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:1,invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(),false,plpc.getID()));// search for price (INVOICE)
			plpc.setCurrentDiscount(1, pdPrices.findDiscount(1,wDiscountLists, plpc, invoiceHeader.getEndDate(), plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1));

			createRESIDENTIAL_WASHInvoiceLine(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, processedCDNLines, false);
		}
		
		//from cdn add PRODUCTS not in PLPC
		ProductListPerCustomer dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		// This loop only ends because each matching createRESIDENTIAL_WASHInvoiceLine call removes
		// lines from cdnLines; when the returned PLPC has customer ID -1 nothing is removed here,
		// so getDummyPLPCfromCDN must stop returning it on its own or the loop never ends.
		while (dummyPLPC!=null) {
			if(dummyPLPC.getCustomerID()==-1l){
				showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode()+" "+
						"will not be invoiced: Activity is separate or with different frequency");
			}else{
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode());

				createRESIDENTIAL_WASHInvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines,processedCDNLines, true);
			}
			dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		}
	}

	protected void createRESIDENTIAL_WASHInvoiceLine(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,ArrayList cdnLines,ArrayList processedCDNLines,boolean dummyPlpc) throws ServerArchipelException {
		if (cdnLines==null || cdnLines.size()==0) return;//no client delivery notes
		
		ArrayList costCenterReportLines=new ArrayList();
		ArrayList costCenterInvoiceLines=new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU=new ArrayList();
		
		Hashtable costCenterInvoiceLinesPerBudget=new Hashtable();
		Hashtable costCenterReportLinesPerBudget=new Hashtable();
		
		ClientDeliveryNoteLine cdnl=null;
		boolean useBudget=false;
		//first we see if we have a budget defined for this plpc
		if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null) {
			CustomerBudgetDefinition budget=plpc.getCustomerBudegetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(),invoiceHeader.getEndDate())<=0 && ABSUtil.compareSQLDates(budget.getEndDate(),invoiceHeader.getEndDate())>=0 && budget.isUsedForInvoicing()) useBudget=true;
		}
		
		HashMap cprocessedHash=new HashMap();//processed delivery note lines per budget code
		Iterator it=cdnLines.iterator();
		DistributionPoint dp;
		CostCenter cc;
		while(it.hasNext()){
			cdnl=(ClientDeliveryNoteLine)it.next();
			// A line is taken only if it matches the PLPC's product, size and finishing method and
			// either the PLPC was active on the delivery date or the PLPC is a dummy, since dummy
			// PLPCs are billed regardless of their active period.
			if (lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) && (plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()) || dummyPlpc)){
				dp=pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
				cc=dp.getCostCenter();
				showDebugMessage(proxyPL, logProcessing, 3, "ClientDeliveryNoteLineID="+cdnl.getID()+", CostCenterID="+cc.getID());
				int year=ABSUtil.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
				int week=ABSUtil.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
				
				// An empty budget code groups every unbudgeted line under one invoice line; each
				// non-empty code gets its own invoice line further down.
				String budgetCode="";
				if (useBudget){
					//see if client needs budget, in that case we do not use budget department here
					if (cdnl.isNoDepartmentBudget()){
						budgetCode="";
					}else{
						//a distribution point listed without budget does not use the budget
						budgetCode=plpc.getCustomerBudegetDef().getCode();				
						if (!budgetCode.equals("")){
							ArrayList<PLPCDistribPointNoBudget> list=plpc.getAllPLPCDistribPointNoBudget();
							if (list!=null){
								Iterator iterator = list.iterator();
								while (iterator.hasNext()) {
									PLPCDistribPointNoBudget plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) iterator.next();
									// A distribution point listed as having no budget falls back
									// to the empty code even when the PLPC budget applies.
									if (dp.equals(plpcDistribPointNoBudget.getDistributionPoint())){
										budgetCode="";
										break;
									}
								}
							}
						}
					}					
				}
				
				// When clientInvoicedBasedOn is 0, quantities are the counted plus scanned items
				// going out and are reported by the week of the delivery date; otherwise they are
				// the counted plus scanned items coming in, reported by the batch year and week.
				if (clientInvoicedBasedOn==0){
					insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,cc, year, week, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(), budgetCode);
					insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(),false, budgetCode);
				}else{
					insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,cc, cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(), budgetCode);
					insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc, cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(), false, budgetCode);
				}
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
						cdnl.getClientDeliveryNote().getProcessBU(), 
						cdnl.getClientDeliveryNote().getDeliveryDate(), 
						clientInvoicedBasedOn==0?cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut():cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn());
				// Removing the line from cdnLines through the iterator is what keeps it from being
				// billed again by a later PLPC, a dummy PLPC or the "products not in PLPC" pass;
				// without it the same delivery note line could end up on two invoice lines.
				it.remove();
				cdnl.setCostCenter(cc);
				ArrayList cprocessed=(ArrayList)cprocessedHash.get(budgetCode);
				if (cprocessed!=null){
					cprocessed.add(cdnl);
				}else{
					cprocessed=new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode,cprocessed);
				}
			}
		}
		// If no delivery note line matched, no invoice line is created for this PLPC.
		if (costCenterReportLinesPerBudget==null || costCenterReportLinesPerBudget.size()==0) return;
		double price,discount,quantity,notRoundedAmount;	
		Iterator itCostCenterReportLinesPerBudget=costCenterReportLinesPerBudget.keySet().iterator();
		while(itCostCenterReportLinesPerBudget.hasNext()){
			String budget=(String)itCostCenterReportLinesPerBudget.next();
			costCenterReportLines=(ArrayList)costCenterReportLinesPerBudget.get(budget);
			costCenterInvoiceLines=(ArrayList)costCenterInvoiceLinesPerBudget.get(budget);
			price=plpc.getCurrentPriceValue(1);
			discount=plpc.getCurrentDiscountValue(1);
			// Amounts are worked at two more decimals than the currency's invoice precision, for
			// example 4 decimals for a currency invoiced with 2, so rounding happens later.
			quantity=processCostCenterReport(costCenterReportLines,price,discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
			notRoundedAmount=0;
			// A price of -999 means no price was found: the amount stays 0 and the delivery note
			// lines get a null price.
			if (price!=-999) notRoundedAmount=processCostCenterInvoice(costCenterInvoiceLines,price,discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
	
			// The per-business-unit activity list covers every budget code of this PLPC, so it is
			// recomputed and attached to each budget's invoice line.
			processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU,price,discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
			
			InvoiceLine invLine=createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[26], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), 
					price,discount,quantity,0,0L,notRoundedAmount,plpc.getProcessBU_ID(), 0, budget,plpc);
			// Each generated line gets a fresh temporary ID from this per-generator counter, so
			// lines can be told apart before they are saved.
			invLine.setTemporarDummyID(this.crtTemporarDummyID++);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			boolean hasMoreBU=hasMoreBU(invoiceLineActivitiesPerProcBU);
			if (hasMoreBU) createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			ArrayList cprocessed=(ArrayList)cprocessedHash.get(budget);
			if (cprocessed!=null && cprocessed.size()>0){
				it=cprocessed.iterator();
				long processBU_ID=-1;
				while (it.hasNext()) {
					cdnl=(ClientDeliveryNoteLine)it.next();
					cdnl.setInvoiceLine(invLine);
					cdnl.setPrice(price==-999?null:price);			
					processedCDNLines.add(cdnl);
					// The processing business unit is taken from the first line whose ID is
					// neither -1 nor 0; once a real ID is found it is kept.
					if (processBU_ID==-1 || processBU_ID==0) processBU_ID=cdnl.getClientDeliveryNote().getProcessBU().getID(); 
				}
				invLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
			}
		}		
		costCenterReportLines=null;	costCenterInvoiceLines=null;	cprocessedHash=null;
	}

	/**
	 * Same flow as createRESIDENTIAL_WASHInvoiceLines, but the price and discount lists come from
	 * the caller and clientCategoryID is passed through to each line.
	 */
	protected void createRESIDENTIAL_WASH_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines,
			ArrayList processedCDNLines, ArrayList wPriceLists, ArrayList wDiscountLists,ArrayList custActivities,long clientCategoryID) throws ServerArchipelException {
		//wash product list
		if (plpcLines==null || plpcLines.size()==0) return;//no wash product list defined
		if (cdnLines==null || cdnLines.size()==0) return;//no client delivery notes
		ProductListPerCustomer plpc=null;
		//create invoice lines for one product (InvoiceLine (product line))
		Iterator it=plpcLines.iterator();
		while (it.hasNext()) {
			plpc=(ProductListPerCustomer)it.next();
			if (!plpc.shouldInvoice(26, 0)) continue;
			
			showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());

			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs=getDummyPLPCLinesFromCDNLines(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, wPriceLists, wDiscountLists);
				if (dummyPLPCs!=null) {
					Iterator itDummy=dummyPLPCs.iterator();
					while(itDummy.hasNext()) {
						ProductListPerCustomer dummyPLPC=(ProductListPerCustomer)itDummy.next();
						createRESIDENTIAL_WASH_Client_InvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines, processedCDNLines, clientCategoryID, false);
					}
				}
			}
			
			plpc.setCurrentPrice(1, pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:1,invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(),false,plpc.getID()));// search for price (INVOICE)
			plpc.setCurrentDiscount(1, pdPrices.findDiscount(1,wDiscountLists, plpc, invoiceHeader.getEndDate(),plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1));

			createRESIDENTIAL_WASH_Client_InvoiceLine(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, processedCDNLines, clientCategoryID, false);
		}
		
		//from cdn add PRODUCTS not in PLPC
		ProductListPerCustomer dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		while (dummyPLPC!=null) {
			if(dummyPLPC.getCustomerID()==-1l){
				showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode()+" "+
						"will not be invoiced: Activity is separate or with different frequency");
			}else{
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode());

				createRESIDENTIAL_WASH_Client_InvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines,
						processedCDNLines, clientCategoryID, true);
			}
			// Termination relies on the same line removal as the loop above.
			dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		}
	}


	protected void createRESIDENTIAL_WASH_Client_InvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList cdnLines, ArrayList processedCDNLines, long clientCategoryID, boolean dummyPLPC)
	throws ServerArchipelException {
		if (cdnLines==null || cdnLines.size()==0)
			return;
		double	quantity = 0;
		HashMap cprocessedHash = new HashMap();
		ArrayList allProcessedCDN = new ArrayList();

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();
		Hashtable costCenterReportLinesPerBudget = new Hashtable();
		InventoryCategory ic = null;
		boolean useBudget = false;
		if (hasTextileControlling){
			// budget usage 2: budget taken from the customer budget definition
			if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null){
				CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
				// The budget applies only if its validity range covers the invoice end date, with
				// both ends inclusive.
				if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate())<=0 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate())>=0)
					useBudget=true;
			}
		}
		long processBU_ID=-1;
		InvoiceLine invLine = null;
		// -999 marks "no price found". It is checked before computing amounts and turns into a
		// null price on the delivery note lines.
		double price=-999,discount=0;
		for (Iterator it = cdnLines.iterator(); it.hasNext(); ){
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
			String budgetCode = "";
			if (lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) &&
					(plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()) || dummyPLPC)){
				// Takes the process BU of the first matching line. 0 is treated as unset like -1,
				// so a later line can still fill it.
				if (processBU_ID==-1 || processBU_ID==0)
					processBU_ID = cdnl.getClientDeliveryNote().getProcessBU().getID();
				if (hasWeekStatistics){
					DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
					if (hasTextileControlling && useBudget){
						if (cdnl.isNoDepartmentBudget()){
							budgetCode = "";
						}else{
							budgetCode = plpc.getCustomerBudegetDef().getCode();
						}
						// A distribution point in the PLPC's no-budget list overrides the budget
						// code, and the first match is enough.
						if (!budgetCode.equals("")){
							ArrayList list = plpc.getAllPLPCDistribPointNoBudget();
							if (list!=null){
								for (Iterator it2 = list.iterator(); it2.hasNext(); ){
									PLPCDistribPointNoBudget plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) it2.next();
									if (dp.equals(plpcDistribPointNoBudget.getDistributionPoint())){
										budgetCode = "";
										break;
									}
								}
							}
						}
					}
					int year = ABSUtil.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
					int week = ABSUtil.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
					CostCenter cc = dp.getCostCenter();
					showDebugMessage(proxyPL, logProcessing, 3, "ClientDeliveryNoteLineID="+cdnl.getID()+", countedAndScannedOut="+(cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut())+", countedAndScannedIn="+(cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn())+", CostCenterID="+cc.getID());
					// 0: invoiced on the quantities sent out, otherwise on the quantities received
					if (clientInvoicedBasedOn==0){
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(),budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), false,budgetCode);
					}else{
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(),budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false,budgetCode);
					}
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, cdnl.getClientDeliveryNote().getProcessBU(),
							cdnl.getClientDeliveryNote().getDeliveryDate(),
							 clientInvoicedBasedOn==0?
									 (double)(cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut()):cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn());

				}else
					quantity += clientInvoicedBasedOn==0?cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut():cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn();
				// Tracks the most recently delivered note across all calls, because the field is
				// never reset in this method. On equal dates the first one seen is kept.
				if (latestClientDeliveryNote==null || ABSUtil.compareSQLDates(latestClientDeliveryNote.getDeliveryDate(), cdnl.getClientDeliveryNote().getDeliveryDate())<0)
					latestClientDeliveryNote = cdnl.getClientDeliveryNote();
				// Consumes the matched line from the caller's list, so later PLPCs and the
				// dummy-PLPC pass in createSALES_Client_InvoiceLines never see it again. Removal
				// goes through the iterator; calling cdnLines.remove here would throw
				// ConcurrentModificationException.
				it.remove();
				allProcessedCDN.add(cdnl);
				// Lines are grouped by budget code so each invoice line created per budget below
				// gets only its own delivery note lines. Lines without a budget, including those
				// at an excluded distribution point, share the "" key.
				ArrayList cprocessed = (ArrayList)cprocessedHash.get(budgetCode);
				if (cprocessed!=null)
					cprocessed.add(cdnl);
				else{
					cprocessed = new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode, cprocessed);
				}
			}
		}
		//WEEK STATISTICS
		if (hasWeekStatistics && costCenterReportLinesPerBudget!=null && costCenterReportLinesPerBudget.size()!=0){
			for (Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator();itCostCenterReportLinesPerBudget.hasNext(); ){
				String budget = (String) itCostCenterReportLinesPerBudget.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);
				price = plpc.getCurrentPriceValue(1);
				discount = plpc.getCurrentDiscountValue(1);
				// This condition is always true inside this branch. The scale passed is the
				// invoice decimals + 2, e.g. 2 decimals gives intermediate amounts with 4
				// decimals.
				if (hasWeekStatistics)
					processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				// The quantity is recomputed from the cost center report lines of this budget,
				// replacing the running total.
				quantity = processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount=0;
				if (price!=-999)
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());


				invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[26], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, notRoundedAmount, processBU_ID, 0, budget, plpc);
				// Gives each generated line a unique temporary ID through the instance-wide
				// counter, which keeps increasing across calls.
				invLine.setTemporarDummyID(crtTemporarDummyID++);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				if (hasWeekStatistics){
					// Per-BU activities are attached only when more than one processing BU took
					// part. A single BU is already carried by processBU_ID.
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if (hasMoreBU){
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,invLine);
					}
				}

				// The inventory category key is "<clientCategoryID>*0*<productID>". Note that ic
				// is not cleared between budgets, so a value found once stays for the later ones.
				if (invoiceHeader.getDocumentType()==3){
					if (customerIsCappedClientInvoice && allInventoryCategory!=null && allInventoryCategory.size()>0 && clientCategoryID>0)
						ic = (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+0+"*"+plpc.getProduct().getID());
				}
				if (ic!=null){
					invLine.setInventoryCategoryID(ic.getID());
					invLine.setInventoryCategoryCode(ic.getCategoryCode());
				}

				ArrayList cprocessed = (ArrayList)cprocessedHash.get(budget);
				if (cprocessed!=null && cprocessed.size()>0){
					for (Iterator it = cprocessed.iterator(); it.hasNext(); ){
						ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
						cdnl.setInvoiceLine(invLine);
						cdnl.setPrice(price==-999?null:Double.valueOf(price));
						processedCDNLines.add(cdnl);
					}
				}
			}
		}

		//END WEEK STATISTICS
		else if (quantity>0){
			price = plpc.getCurrentPriceValue(1);
			discount = plpc.getCurrentDiscountValue(1);
			double notRoundedAmount=0;
			// Only reached when quantity > 0. A non-positive total produces no invoice line, and
			// the consumed lines are not added to processedCDNLines.
			if (costCenterReportLines!=null && costCenterReportLines.size()>0){
				quantity = processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				if (price!=-999)
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
			}else
				notRoundedAmount = ABSUtil.round(((double)price/plpc.getFinishingMethod().getPriceFactor())*(double)quantity*(100-discount)/100, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[26], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, notRoundedAmount, processBU_ID, 0,"", plpc);
			invLine.setTemporarDummyID(crtTemporarDummyID++);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			if (invoiceHeader.getDocumentType()==3){
				if (customerIsCappedClientInvoice && allInventoryCategory!=null && allInventoryCategory.size()>0 && clientCategoryID>0)
					ic = (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+0+"*"+plpc.getProduct().getID());
			}
			if (ic!=null){
				invLine.setInventoryCategoryID(ic.getID());
				invLine.setInventoryCategoryCode(ic.getCategoryCode());
			}
			for (Iterator it = allProcessedCDN.iterator(); it.hasNext(); ){
				ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
				cdnl.setInvoiceLine(invLine);
				cdnl.setPrice(price==-999?null:Double.valueOf(price));
				processedCDNLines.add(cdnl);
			}
		}

		// Clears only the local references. The invoice line keeps the lists that were set on it.
		costCenterReportLines = null;
		costCenterInvoiceLines = null;
	}

	/**
	 * Creates the sales invoice lines for the customer's product list and then for
	 * delivered products that are not in that list.
	 */
	protected void createSALES_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines, ArrayList processedCDNLines, ArrayList wPriceLists, ArrayList wDiscountLists, ArrayList custActivities, long clientCategoryID)
	throws ServerArchipelException {
		if (plpcLines==null || plpcLines.size()==0)
			return;
		if (cdnLines==null || cdnLines.size()==0)
			return;
		ProductListPerCustomer plpc=null;
		InventoryCategory ic = null;
		if (invoiceHeader.getDocumentType()==3){
			if (customerIsCappedClientInvoice && allInventoryCategory!=null && allInventoryCategory.size()>0 && clientCategoryID>0)
				ic = (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+3+"*-1");
		}
		for (Iterator it=plpcLines.iterator(); it.hasNext(); ){
			plpc = (ProductListPerCustomer)it.next();
			// Skips PLPCs that should not be invoiced for invoice type 5 at this moment.
			if (!plpc.shouldInvoice(5, 0))
				continue;
			showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());
			// A size of "*" is a wildcard. Dummy PLPCs per concrete size are built from the
			// delivered lines and invoiced first, and after that the wildcard PLPC itself is
			// processed as well.
			if (plpc.getSizeDefinition().getCode().equals("*")){
				ArrayList dummyPLPCs = getDummyPLPCLinesFromCDNLines(proxyPL, logProcessing, invoiceHeader, plpc, cdnLines, wPriceLists, wDiscountLists);
				if (dummyPLPCs!=null){
					for (Iterator itDummy = dummyPLPCs.iterator(); itDummy.hasNext(); ){
						ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)itDummy.next();
						createSALES_Client_InvoiceLine(proxyPL, logProcessing, invoiceHeader, dummyPLPC, cdnLines, processedCDNLines, ic, false);
					}
				}
			}
			// The current sales price and discount are stored in slot 4 of the PLPC before the
			// line is created, which reads them from there.
			plpc.setCurrentPrice(4, pdPrices.findSalesPrice(invoiceHeader.getCustomer().getID(), plpc, invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
			plpc.setCurrentDiscount(4, pdPrices.findDiscount(4, wDiscountLists, plpc, invoiceHeader.getEndDate(), (plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1)));

			createSALES_Client_InvoiceLine(proxyPL, logProcessing, invoiceHeader, plpc, cdnLines, processedCDNLines, ic, false);

		}
		// Loops until no dummy PLPC can be built. Each pass must consume delivery note lines or
		// set them aside, or the same PLPC comes back and the loop never ends.
		for (plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 5, custActivities); 
			plpc!=null; plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 5, custActivities)){
			// A customer ID of -1 marks a product whose activity has a different frequency, so it
			// is logged and not invoiced.
			if (plpc.getCustomerID()==-1){
				showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode()+" "+"will not be invoiced: Activity with different frequency");
				continue;
			}
			else
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());
			createSALES_Client_InvoiceLine(proxyPL, logProcessing, invoiceHeader, plpc, cdnLines, processedCDNLines, ic, true);
			continue;

		}
	}

	/**
	 * Returns true when the activities name at least two different processing BUs. As a side
	 * effect, activities without a BU get the session's current BU.
	 */
	protected boolean hasMoreBU(ArrayList invoiceLineActivitiesPerProcBU){
		if (invoiceLineActivitiesPerProcBU==null)
			return false;
		Iterator it = invoiceLineActivitiesPerProcBU.iterator();
		InvoiceLineActivity ilA=null;
		BusinessUnit procBU=null;
		boolean hasMore=false;
		while (it.hasNext()){
			ilA = (InvoiceLineActivity)it.next();
			if (ilA.getProcessingBusinessUnit()==null)
				ilA.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
			if (procBU==null)
				procBU = ilA.getProcessingBusinessUnit();
			else
				if (procBU.getID()!=ilA.getProcessingBusinessUnit().getID())
					hasMore=true;
		}
		return hasMore;
	}

	/**
	 * The list must not be empty: it[next] throws NoSuchElementException otherwise. Returns the BU
	 * of the first activity only.
	 */
	protected BusinessUnit getUniqueProcessBU(ArrayList invoiceLineActivitiesPerProcBU){
		Iterator it = invoiceLineActivitiesPerProcBU.iterator();
		InvoiceLineActivity ilA = (InvoiceLineActivity)it.next();
		BusinessUnit procBU = ilA.getProcessingBusinessUnit();
		return procBU;
	}


    /**
     * Turns the delivery note lines in cdnLines that match plpc into product invoice lines on
     * invoiceHeader, one per budget code. Matched lines are taken out of cdnLines and added to
     * processedCDNLines. Nothing happens for a null or empty list.
     */
    protected void createSALES_Client_InvoiceLine(ProxyCallbackProgressListener proxyPL, 
    		ScheduledProcessLogFile logProcessing, 
    		InvoiceHeader invoiceHeader, 
    		ProductListPerCustomer plpc, 
			ArrayList cdnLines, ArrayList processedCDNLines,
			InventoryCategory ic,
			boolean dummyPLPC) throws ServerArchipelException
	{
		if (null == cdnLines || 0 == cdnLines.size())
			return;
		
		// Internal business unit handling is on only when the plant setting equals exactly 1.
		boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
		
		//statistics data
		double quantity = 0; 
		
		HashMap cprocessedHash = new HashMap(); //temporar list for the processed cdnlines, when create the product invoiceline
		InvoiceLine invLine; 
		Iterator it;
		
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();//used for weekly statistics
		Hashtable costCenterReportLinesPerBudget = new Hashtable();//used for weekly statistics
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList(); //this list is used to create the invoice line activities
	
		boolean useBudget = false;
		String budgetCode = "";
		// A budget is considered only with textile controlling on and a budget usage of 2. It also
		// needs a budget definition.
		if (hasTextileControlling && plpc.getBudgetUsage() ==2 && plpc.getCustomerBudegetDef() != null)
		{
				CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
				// use budget when budget is active at the end of the invoice period,
				//   budget is marked to be used for invoicing and
				//   product has merchandise type 3
    		if( ABSUtil.compareSQLDates( budget.getStartDate(), invoiceHeader.getEndDate() ) <= 0 
					 && ABSUtil.compareSQLDates( budget.getEndDate(), invoiceHeader.getEndDate() ) >= 0  
					 	&&	budget.isUsedForInvoicing()
					 		&& plpc.getProduct().getTypeOfMerchandise() == 3)    				  	
			{		
			 	useBudget = true;
			 }
		}	
		
		for (it = cdnLines.iterator();it.hasNext();)
		{
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
			// Because && binds tighter than ||, a dummy PLPC accepts every line, whatever its
			// product and whether the PLPC is active on the delivery date.
			if(lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) &&
				(plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate())) || dummyPLPC)
			{
				DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
				
				if (hasWeekStatistics)
				{						
					// The budget code is reset for each line so that a code from the previous line
					// does not carry over.
					budgetCode=""; // by default considered not budget
					if(hasTextileControlling && useBudget)
					{
						if (cdnl.isNoDepartmentBudget())
							budgetCode="";
						else 
						{
							budgetCode=plpc.getCustomerBudegetDef().getCode();
							// verify the distributionpoint is considered budget for that PLPC
							if(budgetCode.equals(""))
								;
							else 
							{
								 // Distribution points in this list are exempt from the budget,
								 // and their lines are billed under "".
								 ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
								 if(list == null)
									 ; // no exceptions for plpc then the dp is budget
								 else 
									for(PLPCDistribPointNoBudget plpcDistribPointNoBudget : list)
									{
										if ( dp.equals ( plpcDistribPointNoBudget.getDistributionPoint() ) )// the cdnline/dp is not considered budget
										{
											budgetCode="";
											break;
										}
									}	 
							}
						}
					}
					
					int year = ABSUtil.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
					int week = ABSUtil.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
					CostCenter cc = dp.getCostCenter();

					showDebugMessage(proxyPL, logProcessing, 3, 
   		  			"ClientDeliveryNoteLineID=" + cdnl.getID() + 
   		  			", countedAndScannedOut=" + (cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut()) + 
   		  			", countedAndScannedIn="  + (cdnl.getQtyCountedIn() +  cdnl.getQtyScannedIn()) +
   		  			", CostCenterID=" + cc.getID());  
					  
					// A setting of 0 bills on the quantities counted and scanned out, by delivery
					// week. Any other value bills on the quantities counted and scanned in, by the
					// batch's year and week.
					if (clientInvoicedBasedOn == 0)
					{
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), false, budgetCode);
					}
					else
					{
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, cdnl.getClientDeliveryNote().getBatch().getYear(), 
								cdnl.getClientDeliveryNote().getBatch().getWeek(), cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false, budgetCode);
					}
				}
				else
				{
					// Without week statistics, only a plain total quantity is gathered and no
					// per-budget cost center data is built.
					if (clientInvoicedBasedOn == 0)
						quantity += cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut();
					else
						quantity += cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn();						
				}
				
				if (checkInternalBusinessUnit || hasWeekStatistics)
				{
					if (clientInvoicedBasedOn == 0)
					{
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
								cdnl.getClientDeliveryNote().getProcessBU(), cdnl.getClientDeliveryNote().getDeliveryDate(), 
								cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut());
					}
					else
					{
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
								cdnl.getClientDeliveryNote().getProcessBU(), null,
								cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), 
								cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false);
					}
				}
				
				//set als possible end date
				if(null == latestClientDeliveryNote || ABSUtil.compareSQLDates(latestClientDeliveryNote.getDeliveryDate(), cdnl.getClientDeliveryNote().getDeliveryDate()) < 0 )
				{
					latestClientDeliveryNote = cdnl.getClientDeliveryNote();
				}
				// Removing the line from the caller's list means a line matched by this PLPC is
				// never offered to a later PLPC in the same run.
				it.remove(); //it remove the processed line			
				// Matched lines are grouped by budget code, with "" for non-budget lines, so each
				// group can later be linked to the invoice line created for that budget.
				ArrayList cprocessed = (ArrayList)cprocessedHash.get(budgetCode);
				if(null != cprocessed)
					cprocessed.add(cdnl);
				else
				{
					cprocessed = new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode,cprocessed);
				}	
			}
		}
		
		//call create invoice line
		if ( (hasWeekStatistics && null != costCenterReportLinesPerBudget && 0 != costCenterReportLinesPerBudget.size())
			|| quantity > 0)
		{
			// repeat for each budget
			Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator();
			while (itCostCenterReportLinesPerBudget.hasNext()) 
			{
				 String budget = (String) itCostCenterReportLinesPerBudget.next();
				 costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
				 costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);
				 double price=plpc.getCurrentPriceValue(4);
				 double discount=plpc.getCurrentDiscountValue(4);
				 double notRoundedAmount = 0;
				 if (null != costCenterReportLines && costCenterReportLines.size() > 0)
				 {
				 	// Cost center calculations use two more decimals than the invoice currency, so
				 	// rounding happens only once, on the final amounts.
				 	quantity = processCostCenterReport(costCenterReportLines, price, discount, 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				 	if (price != -999.0)
				 	{
				 		notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount, 
							invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				 	}
				 	if 	(hasWeekStatistics)
				 	{
				 		processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount, 
				 			invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				 	}
				 }
				 else
				 {
					//use the normal price and discount
					notRoundedAmount = ABSUtil.round((price / (plpc.getFinishingMethod().getPriceFactor()))* (double)quantity * (100 - discount) / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			 	 }
				 invLine = createProductInvoiceLine(proxyPL, logProcessing,
						invoiceLineTypes[5], 
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), 
						plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, budget, plpc);
				 
				 // The counter lives on the instance, so temporary IDs stay unique across every
				 // call made by this generator.
				 invLine.setTemporarDummyID(crtTemporarDummyID++);
				
				 //put costcenterinvoicelines/costcenterreportlines on invoice line
				 invLine.setAllCostCenterReportLines(costCenterReportLines);
				 invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				 
				 if (hasWeekStatistics)
				 {
				 	//insert the invoice line activities where is needed					 	
				 	boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
				 	if (hasMoreBU)
				 	{
					 	createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
				 	}
				 }
				 if(ic != null)
				 {
				 	invLine.setInventoryCategoryCode(ic.getCategoryCode());
				 	invLine.setInventoryCategoryID(ic.getID());
				 }
				 //set the temporary invoiceline to the related cdnlines + set the price
				 ArrayList cprocessed = (ArrayList)cprocessedHash.get(budget);
				 if(null != cprocessed)
				 {
					for (it = cprocessed.iterator();it.hasNext();)
					{
						ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
						cdnl.setInvoiceLine(invLine);
						// A price of -999.0 means no price is set. It is stored as null on the
						// delivery line instead of as a number.
						cdnl.setPrice(price == -999.0 ? null : Double.valueOf(price));
						processedCDNLines.add(cdnl);
					}
				 }
				 boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
	 			 // hasMoreBU is computed again here because this block runs with or without week
	 			 // statistics.
	 			 if (null != invoiceLineActivitiesPerProcBU && invoiceLineActivitiesPerProcBU.size() >= 1)
				 {
				 	//already created at invLine 
				 	//filter the lines to create
				 	InvoiceLineActivity ilA = null; //used for last invline activity
				 	double sumAmount = 0;
				 	for (it = invoiceLineActivitiesPerProcBU.iterator();it.hasNext();)
				 	{
					 	ilA = (InvoiceLineActivity)it.next();
					 	// With only one processing business unit, and that unit being the
					 	// invoicing one, the activity is dropped because it adds nothing beyond
					 	// the invoice line itself.
					 	if (!hasMoreBU && 
						 	invoiceHeader.getInvoiceBusinessUnit() != null && 
							ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID())
					 	{
							it.remove();
						 	continue;
					 	}
						// Without a price, activities get a zero amount and stay out of sumAmount.
						if ( price != -999.0 ) {
							ilA.setAmount(	ABSUtil.round( price * (double)ilA.getBilledQty()
											* (100 - discount) / 100.0, 
											invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
							sumAmount += ilA.getAmount();
						} else
						{
							ilA.setAmount(0);
						}
					 	ilA.setInvoiceLine(invLine);
					}
				 	// Each activity amount is rounded separately, so their sum can drift from the
				 	// invoice line amount. The difference goes onto the last activity so the
				 	// activities add up exactly. For example, a line of 10.00 split three ways as
				 	// 3.33 + 3.33 + 3.33 leaves the last activity at 3.34.
				 	if(ilA != null)	
					ilA.setAmount(ABSUtil.round(ilA.getAmount() + (invLine.getAmount() - sumAmount), 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals())); //add the invLine ammount difference to the last invline activities.
				 	invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
				 }
			}
		}
		costCenterReportLines=null;
		costCenterInvoiceLines=null;
	}

    /**
     * Decides whether under-use is billed for the invoiced week. The answer depends on where the
     * month end falls relative to that week. A null header always returns true.
     */
    protected boolean shouldBillUnderUse(InvoiceHeader invoiceHeader)
    {
    	if(invoiceHeader == null)
    		return true;
    	
    	// Snapping to the first day of the week makes the month checks below independent of the
    	// weekday of the end date.
    	Date endDate = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getEndDate());
    	int crtMonth = ABSUtil.getMonthNumber(endDate);
    	// If the week start and the dates 7 and 14 days later all fall in the same month, no month
    	// end is near and the method returns false. For example, a week starting on the 3rd gives
    	// the 10th and the 17th, all in one month.
    	int month7 = ABSUtil.getMonthNumber(ABSUtil.getDatePlusDays(endDate, 7));
    	int month14 = ABSUtil.getMonthNumber(ABSUtil.getDatePlusDays(endDate, 14));
    	    	
    	if( !(crtMonth == month7 && month7 == month14) ) {
        	Date lastdayMonth = ABSUtil.getDateLastDayOfMonth(endDate);
        	int lastweekMonth = ABSUtil.getWeekNumber(lastdayMonth);
        	int week = ABSUtil.getWeekNumber(invoiceHeader.getEndDate());

        	// The month end falls inside the invoiced week, and it counts only when it is on ABS
        	// day 3 or later.
        	if (lastweekMonth == week) {
        		// the last day of the month falls in the invoiced week

        		if(ABSUtil.getABSDayOfWeek(lastdayMonth) >= 3) {
        			return true;
        		}
        	}
        	else {
        		// The month end falls in the following week, on an ABS day before 3, so this week
        		// is taken as the month's last billable week.
        		if (lastweekMonth == week + 1 && ABSUtil.getABSDayOfWeek(lastdayMonth) < 3) {
        			return true;
        		}        		
        	}
    	}
    	
    	return false;
    }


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


	protected void createWASHorSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList deliveryNotes, ArrayList cdnLines, ArrayList processedCDNLines,
			boolean checkDeliveryDate, boolean checkFreeOfCharge, Hashtable allActiveWASHPricesPerDate, Hashtable allActiveSALESPricesPerDate,
			ArrayList onSiteInventoryForUpdate) throws ServerArchipelException {
		
		boolean invoiceLineBasedOnSoil = false;
		boolean invoiceLineCreated = false;
		int deliveredQty = 0;
		int qtySoiled = 0;
		
		// Type of merchandise 3, or a "charge only for COG" value of 4, makes this product a sales
		// line rather than a wash line.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 && plpc.getChargeWashesOnlyForCOG() != 4;

		//NOTE: as we have a single plpc, the createWashNoDelivery is true or false (for that plpc only)
		boolean createWashNoDelivery = wash && (hasModuleOutScanNoDelivery && plpc.getBillingMethod() == 3 || 
				isCustomerEUT && (plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4)) && plpc.getProduct().getTypeOfMerchandise() != 3;
		boolean allowSales = wash && plpc.getBillingMethod() == 4 && plpc.getAllowSales() == 1;
		
		ArrayList distinctCostCenters = new ArrayList();

		if (invoiceHeader.getCustomer().getSplitInvoices() != 2
				&& freeOfChargeInCplPerDate == false) {
			showDebugMessage(proxyPL, logProcessing, 3, "QTY FREE OF CHARGE =" + plpc.getQtyFreeOfCharge());
		}

		// Lines are built only when the matching invoice line type exists (2 for wash, 5 for
		// sales). The first part of the test also passes for a non-wash product when neither heavy
		// soil nor free clean change is active.
		if ((!wash && !hasHeavySoil && !hasFreeCleanChange) || isInvoiceLineTypeDefined(2)) { 
			if ((wash && !allowSales) || isInvoiceLineTypeDefined(5)) {
				int chargeOnlyCog = plpc.getChargeWashesOnlyForCOG();
				// In wash-no-delivery mode the charge-only-COG setting decides the line kinds:
				// values 1 and 3 give a COG line, and every value except 3 gives a LOG line.
				boolean createWashCOGLine = createWashNoDelivery ? (chargeOnlyCog == 3 || chargeOnlyCog == 1)
						: (wash && plpc.isCOGEnabled(ssCogEnabled));
				boolean createWashLOGLine = createWashNoDelivery ? chargeOnlyCog != 3
						: (!wash || plpc.isLOGEnabled());

				// With heavy soil, a plpc that should not be invoiced for type 2 loses its LOG
				// line. This applies only to billing methods above 0, except method 4.
				if (hasHeavySoil && !plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) && plpc.getBillingMethod() > 0
						&& plpc.getBillingMethod() != 4) {
					createWashLOGLine = false;
				}

				// Find prices
				GenericWashPrice gwp = null;
				GenericWashPrice gwpCOG = null;

				if (wash) {
					showDebugMessage(proxyPL, logProcessing, 3,
							"createWashCOGLine=" + createWashCOGLine + ", createWashLOGLine=" + createWashLOGLine);
				}

				Hashtable costCenterReportLinesPerPricePerSize = new Hashtable();
				Hashtable costCenterInvoiceLinesPerPricePerSize = new Hashtable();
				Hashtable costCenterReportLinesCOGPerPrice = null;
				Hashtable costCenterInvoiceLinesCOGPerPrice = null;
				Hashtable costCenterReportLinesHeavySoilPerPrice = null;
				Hashtable costCenterInvoiceLinesHeavySoilPerPrice = null;

				Hashtable costCenterReportLinesSoldPerPrice = new Hashtable();
				Hashtable costCenterInvoiceLinesSoldPerPrice = new Hashtable();

				Hashtable costCenterReportLinesFreeCleanChange = null;
				Hashtable costCenterInvoiceLinesFreeCleanChange = null;

				Hashtable invoicelineActivitiesPerProcBU_COGPerPrice = null;
				Hashtable invoicelineActivitiesPerProcBU_HeavySoilPerPrice = null;
				Hashtable invoicelineActivitiesPerProcBU_SoldPerPrice = new Hashtable();
				
				Hashtable invoicelineActivitiesPerProcBU_PerPricePerSize = new Hashtable();
				Hashtable invoicelineActivitiesPerProcBU_FreeCleanChange = new Hashtable();
				
				if (hasHeavySoil) {
					costCenterReportLinesHeavySoilPerPrice = new Hashtable();
					costCenterInvoiceLinesHeavySoilPerPrice = new Hashtable();
					invoicelineActivitiesPerProcBU_HeavySoilPerPrice = new Hashtable();
				}

				if (hasFreeCleanChange) {
					costCenterReportLinesFreeCleanChange = new Hashtable();
					costCenterInvoiceLinesFreeCleanChange = new Hashtable();
					invoicelineActivitiesPerProcBU_FreeCleanChange = new Hashtable();
				}

				costCenterReportLinesCOGPerPrice = new Hashtable();
				costCenterInvoiceLinesCOGPerPrice = new Hashtable();
				invoicelineActivitiesPerProcBU_COGPerPrice = new Hashtable();

				// The COG price is looked up only when the price determination method is 0. Price
				// usage 1 selects price kind 4, otherwise kind 2. gwp uses kind 1 and also needs
				// COG to be enabled.
				if (invoicePriceDeterminationMethod == 0) {
					gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 2, invoiceHeader
							.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getEndDate(), true, plpc.getID());
				}

				if (plpc.isCOGEnabled(ssCogEnabled) && invoicePriceDeterminationMethod == 0) {
					gwp = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4
							: 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc
							.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false, plpc.getID());
				}

				// Process on-site inventory with "based on soil" = true
				if (wash && plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod() == 3 && !createWashNoDelivery && recOnSiteInventory) {
					double price = 0;

					ArrayList onSiteInventory = plpc.getOnSiteInventoryAdjustmentLines();

					if (onSiteInventory != null && onSiteInventory.size() > 0) {
						CostCenter ccPrevious = null, cc = null;
						Date inventoryDate = null;
						SizeDefinition sizeDefBasis = null;
						DistributionPoint distributionPointBasis = null;
						OnSiteInventoryAdjustment onSite;
						for (Iterator onSiteInventoryIt = onSiteInventory.iterator(); onSiteInventoryIt.hasNext();) {
							onSite = (OnSiteInventoryAdjustment) onSiteInventoryIt.next();

							cc = onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter();

							// Consecutive adjustments merge into one soiled total while they share
							// the same distribution point and either the same cost center or a
							// different inventory date than the previous group. A cost center
							// change on the same date, or any distribution point change, flushes
							// the previous group through createWashBasedOnSoil first.
							if (ccPrevious != null
									&& (ccPrevious.getID() == cc.getID() || ABSUtil.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0)
									&& distributionPointBasis.equals(onSite.getProductListPerDistribPoint().getDistributionPoint())) {
								qtySoiled += onSite.getQuantity();
							} else {
								if (ccPrevious != null) {
									createWashBasedOnSoil(proxyPL, logProcessing, ccPrevious, plpc, distributionPointBasis, qtySoiled, deliveredQty, 
											sizeDefBasis, costCenterReportLinesPerPricePerSize,	costCenterInvoiceLinesPerPricePerSize, 
											inventoryDate, price, distinctCostCenters);
								}

								qtySoiled = onSite.getQuantity();
								distributionPointBasis = onSite.getProductListPerDistribPoint().getDistributionPoint();
								sizeDefBasis = plpc.getSizeDefinition();

								// New qty soiled and new cost center then find
								// price to
								// fill in hashtables
								if (ABSUtil.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0) {
									// find price
									Date priceDate;
									
									// Method 2 prices by the exact inventory date; any other
									// method prices by the last day of that week. The date must
									// match a key of allActiveWASHPricesPerDate exactly, or the
									// lookup misses.
									if (invoicePriceDeterminationMethod == 2)
										priceDate = onSite.getInventoryDate();
										else
										priceDate = ABSUtil.getDateLastDayOfWeek(onSite.getInventoryDate());
										
									Double dPrice = (Double) allActiveWASHPricesPerDate.get(priceDate);
									// A date with no active wash price gets the price -999. The
									// overload that builds invoice lines tests for exactly this
									// value and leaves the line amount at 0 instead of pricing it.
									price = dPrice != null ? dPrice.doubleValue() : -999;
								}

								inventoryDate = onSite.getInventoryDate();

								// deliveredQty is recomputed for every new group, and the value is
								// passed to createWashBasedOnSoil when that group is flushed.
								deliveredQty = calculateAmount(proxyPL, logProcessing, deliveryNotes, deliveredQty, distinctCostCenters, plpc);

								ccPrevious = cc;
								
								if (!distinctCostCenters.contains(ccPrevious))
									distinctCostCenters.add(ccPrevious);

							}

							// Every adjustment, whether merged or starting a new group, is queued
							// for update by the caller.
							onSiteInventoryForUpdate.add(onSite);
						}

						// The final group is never flushed inside the loop, so it is handled here.
						// Only this last call sets invoiceLineBasedOnSoil, and invoiceLineCreated
						// becomes true whenever at least one adjustment was seen.
						if (ccPrevious != null) {
							invoiceLineBasedOnSoil = createWashBasedOnSoil(proxyPL, logProcessing, ccPrevious, plpc, distributionPointBasis, qtySoiled, deliveredQty,
									sizeDefBasis, costCenterReportLinesPerPricePerSize, costCenterInvoiceLinesPerPricePerSize, inventoryDate, price,
									distinctCostCenters);
							invoiceLineCreated = true; //invoiceline must be created
						}
					} else {
						// With no on-site adjustments the delivered amount is still calculated,
						// but the result is discarded here.
						calculateAmount(proxyPL, logProcessing, deliveryNotes, deliveredQty, distinctCostCenters, plpc);
					}
				}


				// Create invoice lines!!!
				createWASHorWASHNODELIVERYInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, cdnLines, processedCDNLines, checkDeliveryDate,
						checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, invoiceLineCreated, distinctCostCenters, false, createWashCOGLine,
						createWashLOGLine, wash, invoiceLineBasedOnSoil, gwp, gwpCOG, costCenterReportLinesPerPricePerSize, costCenterInvoiceLinesPerPricePerSize,
						costCenterReportLinesCOGPerPrice, costCenterInvoiceLinesCOGPerPrice, costCenterReportLinesHeavySoilPerPrice,
						costCenterInvoiceLinesHeavySoilPerPrice, onSiteInventoryForUpdate, invoicelineActivitiesPerProcBU_COGPerPrice,
						invoicelineActivitiesPerProcBU_HeavySoilPerPrice, invoicelineActivitiesPerProcBU_PerPricePerSize, costCenterReportLinesSoldPerPrice,
						costCenterInvoiceLinesSoldPerPrice, invoicelineActivitiesPerProcBU_SoldPerPrice, costCenterReportLinesFreeCleanChange,
						costCenterInvoiceLinesFreeCleanChange, invoicelineActivitiesPerProcBU_FreeCleanChange);
				
				if (createWashNoDelivery) {
					createWASHorWASHNODELIVERYInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, cdnLines, processedCDNLines, checkDeliveryDate,
							checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, invoiceLineCreated, distinctCostCenters, true, createWashCOGLine,
							createWashLOGLine, wash, invoiceLineBasedOnSoil, gwp, gwpCOG, costCenterReportLinesPerPricePerSize, costCenterInvoiceLinesPerPricePerSize,
							costCenterReportLinesCOGPerPrice, costCenterInvoiceLinesCOGPerPrice, costCenterReportLinesHeavySoilPerPrice,
							costCenterInvoiceLinesHeavySoilPerPrice, onSiteInventoryForUpdate, invoicelineActivitiesPerProcBU_COGPerPrice,
							invoicelineActivitiesPerProcBU_HeavySoilPerPrice, invoicelineActivitiesPerProcBU_PerPricePerSize, costCenterReportLinesSoldPerPrice,
							costCenterInvoiceLinesSoldPerPrice, invoicelineActivitiesPerProcBU_SoldPerPrice, costCenterReportLinesFreeCleanChange,
							costCenterInvoiceLinesFreeCleanChange, invoicelineActivitiesPerProcBU_FreeCleanChange);	
				}
			}
		}
	}

	protected void createWASHorSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ArrayList costCenterInvoiceLines, ArrayList costCenterReportLines, InvoiceHeader invoiceHeader, double price, double discount1,
			ProductListPerCustomer plpc, boolean invoiceLineBasedOnSoil, boolean createWashNoDelivery, boolean wash, int qtySoiled, int deliveredQty, 
			double sprice, Double cdnSalesPrice, ArrayList processedCDNLines, ArrayList cProcessedCDNLines, 
			ArrayList invoicelineActivitiesPerProcBU, String budget) throws ServerArchipelException {
		
		Iterator it1;		
		ClientDeliveryNoteLine cdnLine;
		double notRoundedAmount;
		InvoiceLine invLine;
		
		double quantity = processCostCenterReport(costCenterReportLines, price, discount1, 
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
		
		double deliveredFromCostCenterinvoiceline = getDeliveredAmountCostCenterInvoiceLine(costCenterInvoiceLines);
		// Document types 4 and 5, or the zeroLines setting, force a line even when the quantity is
		// zero.
		boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType() == 4 || 
		invoiceHeader.getDocumentType() == 5; 
			
		// Create invoice line if qty has made something
		if (quantity != 0 || zeroLinesOrRevenue) {
			notRoundedAmount = 0;

			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount1, 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			// Line type index 2 is used for wash and 5 for sales. The delivered quantity is 0 for
			// wash-no-delivery, the soil-based delivered amount for soil lines, and otherwise the
			// cost center invoice total truncated to int.
			invLine = createProductInvoiceLine(
					proxyPL,
					logProcessing,
					invoiceLineTypes[wash ? 2 : 5],
					invoiceHeader,
					plpc.getProduct(),
					plpc.getSizeDefinition(),
					plpc.getFinishingMethod(),
					plpc.getCustomCode(),
					plpc.getCustomDescription(),
					plpc.getBillingMethod(),
					plpc.getSoilCountMethod(),
					price,
					discount1,
					quantity,
					createWashNoDelivery ? 0
							: (invoiceLineBasedOnSoil ? deliveredQty : (int) deliveredFromCostCenterinvoiceline),
					0L,
					notRoundedAmount,
					plpc.getProcessBU_ID(),
					qtySoiled/*soiledQty*/,
					budget,
					plpc);
			
			if (createWashNoDelivery) {
				invLine.setInvoiceLineSubType(41L);
			}

			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			// Each new line gets a temporary ID from the instance counter, unique within this
			// generator.
			invLine.setTemporarDummyID(crtTemporarDummyID++);

			// If both flags are set, this assignment runs after the one for wash-no-delivery, so
			// subtype 39 replaces 41.
			if (invoiceLineBasedOnSoil)
				invLine.setInvoiceLineSubType(39L);

			// Delivery note lines are linked only when the line price equals the sales price,
			// compared as exact doubles. The linked lines are then added to processedCDNLines.
			if (price == sprice && cProcessedCDNLines.size() > 0) {
				it1 = cProcessedCDNLines.iterator();
				while (it1.hasNext()) {
					cdnLine = (ClientDeliveryNoteLine) it1.next();
					cdnLine.setInvoiceLine(invLine);
					cdnLine.setPrice(cdnSalesPrice);
				} 
				processedCDNLines.addAll(cProcessedCDNLines);
			}

			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);

			if (invoicelineActivitiesPerProcBU != null && invoicelineActivitiesPerProcBU.size() >= 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);

				// The line takes the business unit of the first activity. Separate activity
				// records are created only when there is more than one business unit.
				invLine.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit());
			}
		}

	}

	/**
	 * Adds the soiled quantity of one cost center and distribution point to the
	 * report and invoice hashtables, keyed by size definition and distribution point.
	 * 
	 * @return whether the invoice line is based on soil; false if an error occurred
	 */
	private boolean createWashBasedOnSoil(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, CostCenter ccPrevious, ProductListPerCustomer plpc, DistributionPoint distributionPointBasis,
			int qtySoiled, int deliveredQty, SizeDefinition sizeDefBasis,
			Hashtable costCenterReportLinesPerPricePerSize, Hashtable costCenterInvoiceLinesPerPricePerSize, Date dateReceiving, double price,
			ArrayList distinctCostCenters) {
		try {
			showDebugMessage(proxyPL, logProcessing, 3, "Invoicing wash based on soil for "
					+ ", Product=" + plpc.getProduct().getCode()
					+ ", SizeDef=" + plpc.getSizeDefinition().getCode()
					+ ", FinishingMethod=" + plpc.getFinishingMethod().getCode()
					+ ", DistrPointID=" + distributionPointBasis.getID()
					+ ", CostCenterID=" + ccPrevious.getID() + ", QTY=" + qtySoiled + ", DeliveredAmount=" + deliveredQty 
					+ ", dateReceiving=" + dateReceiving);

			// Lines are keyed by size definition plus distribution point. Existing per-price
			// tables are reused, so repeated calls for the same key accumulate into them.
			ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);

			Hashtable costCenterReportLinesPerPrice = (Hashtable) costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);

			if (costCenterReportLinesPerPrice == null)
				costCenterReportLinesPerPrice = new Hashtable();

			Hashtable costCenterInvoiceLinesPerPrice = (Hashtable) costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);

			if (costCenterInvoiceLinesPerPrice == null)
				costCenterInvoiceLinesPerPrice = new Hashtable();
			
			insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice, ccPrevious, dateReceiving, qtySoiled, price, "");
			
			// nu se aplica discount-ul
			insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, ccPrevious, qtySoiled, price,
					deliveredQty > 0 ? deliveredQty : qtySoiled, true, false, 0, "");

			costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice);
			costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice);

			if (!distinctCostCenters.contains(ccPrevious))
				distinctCostCenters.add(ccPrevious);

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return false;
		}
		// invoiceline based on soil
		return plpc.isInvWashBasedOnSoil();
	}


	/**
	 * Create UNDERUSE invoice lines for the given product list per customer, per distribution point
	 * where the customer or the underuse method asks for it.
	 */
	protected void createUNDERUSELine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Date startUnderUse, Date endUnderUse, int fromIndex, int toIndex, CostCenter defaultCostCenter, int underUseMethod) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 3, "Create UNDERUSE Line");

		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);

		ArrayList distributionPoints = null;

		// A minimum turnaround of zero means no minimum quantity, so no underuse can arise.
		if (plpc.getMinimumTurnAround() == 0)
		{
			showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}

		// Per distribution point lines are needed for split invoices of type 2 and for method 4;
		// otherwise one pseudo point with the default cost center stands for the whole customer.
		if ((invoiceHeader.getCustomer().getSplitInvoices() == 2) || (underUseMethod == 4))
		{
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L);
		}

		if (distributionPoints == null || distributionPoints.size() < 1)
		{
			distributionPoints = new ArrayList();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(defaultCostCenter);
			distributionPoints.add(ds);
		}

		// For method 4, when the underuse end is not the last day of the invoice end week, the
		// period is cut to the day before the invoice end.
		if (underUseMethod == 4 && ABSUtil.compareSQLDates(endUnderUse, ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0)
		{
			endUnderUse = ABSUtil.getPrevDayBeforeDate(invoiceHeader.getEndDate(), 1);
		}

		// Year and week label the cost-center report lines; method 4 uses the possibly shortened
		// underuse end, others the invoice end.
		int year = ABSUtil.getYearNumberOfWeek((underUseMethod == 4) ? endUnderUse : invoiceHeader.getEndDate());
		int week = ABSUtil.getWeekNumber((underUseMethod == 4) ? endUnderUse : invoiceHeader.getEndDate());

		InvoiceLineProduct invLine = null;

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		//distributionpoint underuse
		for (Iterator distPointIt = distributionPoints.iterator(); distPointIt.hasNext(); )
		{
			HashMap rentQtyPerYearWeek = null;

			DistributionPoint dp = (DistributionPoint) distPointIt.next();

			CostCenter firstCostCenter = dp.getCostCenter();

			long quantity;
			long billQty;

			if (underUseMethod == 4)
			{
				int qty = 0;

				if (plpc.getInventoryBillingType() == 1)
				{
					qty = pdSQItemInCirculation.getRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(), endUnderUse, dp.getID());

					// -999 means no SQ item in circulation for this point; the point is skipped
					// and the others are still processed.
					if (qty == -999)
					{
						showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ ((underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2) ? " for CostCenterID " + firstCostCenter.getID() : ""));
						continue;
					}
				}
				else
				{
					ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false, invoiceInactiveCPLProducts);

					if (standardDeliveryLines == null || standardDeliveryLines.size() == 0)
					{
						showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; No CPL lines active");
						// No active CPL lines ends the whole method, not just this distribution
						// point, since the lines do not depend on the point.
						return;
					}

					rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false, standardDeliveryLines, false);

					if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.size() <= 0)
					{
						showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ ((underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2) ? " for CostCenterID " + firstCostCenter.getID() : ""));
						continue;
					}

					for (Iterator itRQAPerYearWeek = rentQtyPerYearWeek.keySet().iterator(); itRQAPerYearWeek.hasNext(); )
					{
						Long yearWeek = (Long) itRQAPerYearWeek.next();
						long rentalQty = (Long) rentQtyPerYearWeek.get(yearWeek);

						showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE yearweek/ qty:  " + yearWeek + "/" + rentalQty);

						qty += rentalQty;
					}
				}

				plpc.setInventoryInCirc(qty);
			}
			else
			{
				plpc.setInventoryInCirc(pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), ((invoiceHeader.getCustomer().getSplitInvoices() != 2) ? -1L : dp.getID())));
			}

			// The number of weeks in the invoice period scales the minimum quantity derived from
			// the inventory in circulation.
			quantity = plpc.getMinQuantityToInvoice(underUseMethod, ABSUtil.getNoWeeksInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));

			showDebugMessage(proxyPL, logProcessing, 4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on " + plpc.getInventoryInCirc() + (((underUseMethod == 4) && (invoiceHeader.getCustomer().getSplitInvoices() != 2)) ? " for CostCenterID " + firstCostCenter.getID() : ""));
			showDebugMessage(proxyPL, logProcessing, 4, "Min quantity=" + quantity);

			billQty = 0;

			InvoiceLine invoiceLine;

			// calculate quantity to be billed on this invoice
			for (int i = fromIndex; i <= toIndex; i++)
			{
				invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);

				// Without split invoices and outside method 4 all billed WASH on the lines counts,
				// and the cost center comes from the first report line of each line, so the last
				// line in the range wins.
				if ((invoiceHeader.getCustomer().getSplitInvoices() != 2) && (underUseMethod != 4))
				{
					billQty += invoiceLine.getBilledQty();
					firstCostCenter = ((CostCenterReport) invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();
				}
				else
				{
					ArrayList costCenterReports = invoiceLine.getAllCostCenterReportLines();

					if (costCenterReports != null && costCenterReports.size() > 0)
					{
						for (Iterator it = costCenterReports.iterator(); it.hasNext(); )
						{
							CostCenterReport costLine = (CostCenterReport) it.next();

							if (costLine.getCostCenter().getID() == firstCostCenter.getID())
							{
								if (underUseMethod == 4)
								{
									Date dateCostCenterReport = ABSUtil.getLastWeekDate(costLine.getYear(), costLine.getWeek());

									// Method 4 only counts cost-center report quantities whose
									// week ends on or before endUnderUse.
									if (ABSUtil.compareSQLDates(endUnderUse, dateCostCenterReport) >= 0)
									{
										billQty += costLine.getQuantity();
									}
								}
								else
								{
									billQty += costLine.getQuantity();
								}
							}
						}
					}
				}
			}

			// Falls back to the default cost center when neither the point nor the invoice lines
			// supplied one.
			if (firstCostCenter == null)
			{
				firstCostCenter = defaultCostCenter;
			}

			showDebugMessage(proxyPL, logProcessing, 4, "Bill quantity for WASH on this invoice=" + billQty);

			//for underuse method 4: add the total quantity billed for WASH in the underuse period
			if (underUseMethod == 4)
			{
				//query the total quantity for WASH billed for this Customer-PLPC and cost center
				billQty += pdInvoiceHeader.getWashBilledQuantity(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), (plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID()), startUnderUse, endUnderUse, firstCostCenter.getID(), (underUseMethod == 4));

				showDebugMessage(proxyPL, logProcessing, 4, "Total bill quantity for WASH in underuse period=" + billQty);
			}

			// A negative total, e.g. from credits, is treated as nothing billed so it cannot raise
			// the underuse quantity.
			if ((underUseMethod == 4) && (billQty < 0))
			{
				billQty = 0;
			}

			//quantity to bill = min quantity - quantity billed for WASH
			quantity = quantity - billQty;

			showDebugMessage(proxyPL, logProcessing, 4, "Qty invoiced for underuse(Min quantity - Total bill quantity for WASH in underuse period) =" + quantity);

			boolean createZeroAmountLine = false;

			// Method 4 still writes a zero line when the minimum is met, so the period leaves a
			// record; -999 marks a missing price and is turned into 0 for it.
			if ((underUseMethod == 4) && (quantity <= 0))
			{
				createZeroAmountLine = true;
				quantity = 0;

				showDebugMessage(proxyPL, logProcessing, 4, "Qty is put to 0 =" + quantity);

				if (price == -999.0)
				{
					price = 0;
				}
			}

			if (quantity > 0 || createZeroAmountLine)
			{
				// Method 4 without split invoices: after the first distribution point has created
				// the line, later points only add to its cost-center lines instead of creating
				// another line.
				if ((underUseMethod == 4) && (invoiceHeader.getCustomer().getSplitInvoices() != 2) && invLine != null)
				{
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();

					int priceFactor = 1;

					if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getPriceFactor() > 0)
					{
						priceFactor = plpc.getFinishingMethod().getPriceFactor();
					}

					double notRoundAmount = 0;

					// Amount stays 0 when the price is the -999 marker; otherwise e.g. 10 pieces
					// at 2.00 with price factor 2 and 10% discount give 10*1.00*90/100 = 9.00.
					if (price != -999.0)
					{
						notRoundAmount = quantity * (price / priceFactor) * (100 - discount) / 100;
					}

					insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), invLine.getDeliveredQty(), false);
				}
				else
				{
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, (underUseMethod == 3) ? plpc.getInventoryInCirc() : 0, plpc.getProcessBU_ID(), plpc);

					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();

					insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, invLine.getAmount());
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false);
				}

				invLine.setInvoiceLineSubType(6L);
				// The minimum is restored as underuse quantity plus WASH billed, e.g. 40 + 60 =
				// 100.
				invLine.setMinQuantity(quantity + billQty); // set Minimum invoice quantity
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

				if (underUseMethod == 4)
				{
					// The extra-info window covers at most the five weeks before endUnderUse, or
					// starts later at the invoice start if that is more recent.
					Date startDateForILA = (ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), ABSUtil.getDatePlusWeeks(endUnderUse, -5)) < 0) ? ABSUtil.getDatePlusWeeks(endUnderUse, -5) : invoiceHeader.getStartDate();
					ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();

					if (costReportExtraInfoLines == null)
					{
						costReportExtraInfoLines = new ArrayList();
					}

					if (plpc.getInventoryBillingType() == 1)
					{
						ArrayList sqItemForLast5Weeks = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, startDateForILA, endUnderUse, dp.getID());

						if (sqItemForLast5Weeks != null)
						{
							sqItemForLast5Weeks = (ArrayList) sqItemForLast5Weeks.get(1);

							int yearweek = 0;

							CostReportExtraInfo crei = null;

							for (Iterator it = sqItemForLast5Weeks.iterator(); it.hasNext(); )
							{
								SQItemInCirculation sqItem = (SQItemInCirculation) it.next();

								// SQ items are assumed grouped by yearWeek; each change of week
								// closes the previous entry and starts a new one, summing
								// quantities within the week.
								if (yearweek == 0 || yearweek != sqItem.getYearWeek())
								{
									// keep the line of the previous week before starting a new one
									if (crei != null)
									{
										costReportExtraInfoLines.add(crei);
									}

									crei = new CostReportExtraInfo(firstCostCenter.getID());

									crei.setInvoiceLine(invLine);

									// yearWeek is encoded as year*100+week, e.g. 202412 gives year
									// 2024 and week 12.
									crei.setYear(sqItem.getYearWeek() / 100);
									crei.setWeek(sqItem.getYearWeek() % 100);
									crei.setStandardQuantity(sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());

									yearweek = sqItem.getYearWeek();
								}
								else if (yearweek == sqItem.getYearWeek())
								{
									crei.setStandardQuantity(crei.getStandardQuantity() + sqItem.getQtyRentedPerPiece() + sqItem.getBeyondLifeTimeCirc());
								}
							}

							if (crei != null)
							{
								costReportExtraInfoLines.add(crei);
							}

							invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
						}
					}
					else
					{
						int i = 1;
						// rentQtyPerYearWeek is only filled in the method 4 non-SQ branch, which
						// is the only path reaching here; the map keeps its value from this same
						// distribution point.
						ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeek.keySet());
						Collections.sort(rentQtyPerYearWeekKeySet);
						Collections.reverse(rentQtyPerYearWeekKeySet);

						CostReportExtraInfo creiOld;

						// Keys are sorted newest first and i counts only newly added weeks, so at
						// most five new weeks are recorded; weeks merged into an existing entry do
						// not count.
						for (Iterator itRQAPerYearWeek = rentQtyPerYearWeekKeySet.iterator(); (itRQAPerYearWeek.hasNext() && (i < 6)); )
						{
							Long yearWeek = (Long) itRQAPerYearWeek.next();

							if (Long.parseLong(ABSUtil.getYYWK(startDateForILA)) <= yearWeek && yearWeek <= Long.parseLong(ABSUtil.getYYWK(endUnderUse)))
							{
								boolean alreadyExists = false;

								for (int idx = 0; idx < costReportExtraInfoLines.size(); idx++)
								{
									creiOld = (CostReportExtraInfo) costReportExtraInfoLines.get(idx);

									if (creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == (int) (yearWeek / 100) && creiOld.getWeek() == (int) (yearWeek % 100))
									{
										creiOld.setStandardQuantity(creiOld.getStandardQuantity() + (long) rentQtyPerYearWeek.get(yearWeek));
										alreadyExists = true;
									}
								}

								if (!alreadyExists)
								{
									CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());

									crei.setInvoiceLine(invLine);

									crei.setYear((int) (yearWeek / 100));
									crei.setWeek((int) (yearWeek % 100));
									crei.setStandardQuantity((long) rentQtyPerYearWeek.get(yearWeek));
									i++;

									costReportExtraInfoLines.add(crei);
								}
							}
						}

						invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
					}
				}
			}
		}

		// Method 4 without split invoices merges every distribution point into one invoice line,
		// so amount and billed quantity are recomputed from the summed cost-center lines only
		// after the loop.
		if (underUseMethod == 4 && (invoiceHeader.getCustomer().getSplitInvoices() != 2) && invLine != null)
		{
			processCostCenterInvoice(costCenterInvoiceLines, price, (0), (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor());

			invLine.setAmount(ABSUtil.round(getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invLine.setBilledQty(getTotalQuantityCostCenterReport(costCenterReportLines));
		}
	}


  // create UNDERUSE lines per week and cost center based on the minimum turn around
  protected void createUNDERUSELinePerWeekUnderuse4(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, java.sql.Date startUnderUse, java.sql.Date endUnderUse, int fromIndex, int toIndex, CostCenter defaultCostCenter, int underUseMethod) throws ServerArchipelException {
    showDebugMessage(proxyPL, logProcessing, 3, "Create UNDERUSE Line");
    InvoiceLineProduct invLine = null;
    Hashtable delQtysPerYearWeek = null;
    InvoiceLine invoiceLine = null;
    long minQtyPerWeek = 0;
    double minQty = 0;
    CostCenterReport costLine;
    ArrayList costCenterReportLines, costCenterInvoiceLines;

    HashMap rentQtyPerYearWeek = null;
    Hashtable rentQtyPerYearWeekForILA = new Hashtable();
    CostCenter firstCostCenter = null;

    double price = plpc.getCurrentPriceValue(2);
    double discount = plpc.getCurrentDiscountValue(2);

    // A minimum turn around of zero means no minimum applies, so no UNDERUSE line can result and
    // the method stops before any lookups.
    if(plpc.getMinimumTurnAround() == 0) {
      showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
      return;
    }

    // With no active distribution points, a single placeholder point carrying the default cost
    // center is used, so the loop below still runs once.
    ArrayList distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
    if(distributionPoints == null || distributionPoints.size() < 1) {
      distributionPoints = new ArrayList();
      DistributionPoint ds = new DistributionPoint();
      ds.setCostCenter(defaultCostCenter);
      distributionPoints.add(ds);
    }

    // When the underuse end is not the last day of the invoice end week, it is pulled back to the
    // day before the invoice end date.
    if(ABSUtil.compareSQLDates(endUnderUse, ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0) {
      endUnderUse = ABSUtil.getPrevDayBeforeDate(invoiceHeader.getEndDate(), 1);
    }

    // Foreach costCenter
    costCenterReportLines = new ArrayList();
    costCenterInvoiceLines = new ArrayList();

    for(Iterator distPointIt = distributionPoints.iterator(); distPointIt.hasNext(); ) {
      // Delivered quantities are collected per distribution point, so the table is reset on each
      // pass.
      delQtysPerYearWeek = new Hashtable();
      DistributionPoint dp = (DistributionPoint)distPointIt.next();
      firstCostCenter = dp.getCostCenter();

      if(plpc.getInventoryBillingType() == 1) {
        ArrayList sqItems = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(), endUnderUse, firstCostCenter.getID());
        // Only the list at index 1 of the result is used; an empty result skips this cost center
        // only.
        if(sqItems == null || (ArrayList)sqItems.get(1) == null) {
          showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; no SQ item in circulation found in period: " +
              invoiceHeader.getStartDate() + "," + endUnderUse + " for CostCenterID " + firstCostCenter.getID());
          continue;
        }
        sqItems = (ArrayList)sqItems.get(1);
        rentQtyPerYearWeek = new HashMap();
        for(Iterator it = sqItems.iterator(); it.hasNext(); ) {
          SQItemInCirculation sqItem = (SQItemInCirculation)it.next();
          int yearWeek = sqItem.getYearWeek();
          if(rentQtyPerYearWeek.containsKey(yearWeek))
            rentQtyPerYearWeek.put(yearWeek, ((Long)rentQtyPerYearWeek.get(yearWeek)).longValue() + sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());
          else
            rentQtyPerYearWeek.put(yearWeek, sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());
        }
      }
      else {
        ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false, invoiceInactiveCPLProducts);
        if(standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
          showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; No CPL lines active");
          // Unlike the other empty cases, no delivery lines ends the whole method, not just this
          // distribution point.
          return;
        }

        rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false, standardDeliveryLines, false);
        if(rentQtyPerYearWeek == null || rentQtyPerYearWeek.size() <= 0) {
          showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; no rental quantities found in period: " +
              invoiceHeader.getStartDate() + "," + endUnderUse + (underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID " + firstCostCenter.getID() : ""));
          continue;
        }
      }
      // The raw rented quantities are copied here, before the loop below overwrites them with
      // minimums. The extra info lines later report these raw values.
      rentQtyPerYearWeekForILA.putAll(rentQtyPerYearWeek);

      // Calculate Minimum per week
      for(Iterator it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext(); ) {
        Long yearWeek = (Long)it.next();
        // The minimum is the rented quantity times the turn around percentage, rounded up. For
        // example, 37 rented at 25 gives 9.25, which becomes 10.
        minQty = 1.0 * ((Long)rentQtyPerYearWeek.get(yearWeek)).longValue() * plpc.getMinimumTurnAround();
        minQty = minQty / 100.0;
        minQtyPerWeek = ABSUtil.roundUp(minQty);
        showDebugMessage(proxyPL, logProcessing, 4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on rentQty=" + rentQtyPerYearWeek.get(yearWeek) + " per yearWeek=" + yearWeek + " for CostCenterID=" + firstCostCenter.getID() + "; Min quantity=" + minQty);
        // This replaces the rented quantity with the minimum for the same week.
        rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
      }

      for(int i2 = fromIndex; i2 <= toIndex; i2++) {
        invoiceLine = (InvoiceLine)invoiceHeader.getInvoiceLines().get(i2);
        ArrayList costCenterReports = invoiceLine.getAllCostCenterReportLines();

        if(costCenterReports != null && costCenterReports.size() > 0) {
          for(Iterator it = costCenterReports.iterator(); it.hasNext(); ) {
            costLine = (CostCenterReport)it.next();
            if(costLine.getCostCenter().getID() == firstCostCenter.getID()) {
              Date dateCostCenterReport = ABSUtil.getLastWeekDate(costLine.getYear(), costLine.getWeek());
              // Check if week in costreport line <= underuse enddate
              if(ABSUtil.compareSQLDates(endUnderUse, dateCostCenterReport) >= 0) {
                // The key is year * 100 + week, so year 2024 week 7 becomes 202407. Dividing by
                // 100 and taking modulo 100 split it back into year and week.
                Long thisYearWeek = (long)(costLine.getYear() * 100 + costLine.getWeek());
                if(delQtysPerYearWeek.containsKey(thisYearWeek))
                  delQtysPerYearWeek.put(thisYearWeek, (Long)delQtysPerYearWeek.get(thisYearWeek) + ABSUtil.roundUp(costLine.getQuantity()));
                else
                  delQtysPerYearWeek.put(thisYearWeek, ABSUtil.roundUp(costLine.getQuantity()));
              }
            }
          }
        }
      }

      // Also take previous wash quantities into account
      delQtysPerYearWeek = pdInvoiceHeader.getWashBilledQuantityPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), (plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID()), startUnderUse, endUnderUse, firstCostCenter.getID(), delQtysPerYearWeek);

      // Enough wash qtys ?
      for(Iterator it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext(); ) {
        // This is declared inside the loop so no value carries over from the previous week.
        double quantity; // necessary to reset every time !
        Long yearWeek = (Long)it.next();

        if(delQtysPerYearWeek.containsKey(yearWeek)) {
          if((Long)delQtysPerYearWeek.get(yearWeek) > 0)
            rentQtyPerYearWeek.put(yearWeek, (Long)rentQtyPerYearWeek.get(yearWeek) - (Long)delQtysPerYearWeek.get(yearWeek));
        }
        quantity = ((Long)rentQtyPerYearWeek.get(yearWeek)).longValue();
        // Deliveries that meet or exceed the minimum give a negative shortfall. It is clamped to
        // zero, and the -999 price marker is reset to 0.
        if(quantity < 0) {
          quantity = 0;
          if(price == -999.0) price = 0;
        }

        // One invoice line is shared across all weeks and cost centers. The first week creates it,
        // and later weeks add to its cost center lists.
        if(invLine != null) {
          costCenterReportLines = invLine.getAllCostCenterReportLines();
          costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();
          int priceFactor = 1;
          if((plpc.getFinishingMethod() != null) && (plpc.getFinishingMethod().getPriceFactor() > 0))
            priceFactor = plpc.getFinishingMethod().getPriceFactor();
          double notRoundAmount = 0;
          // A price of -999 yields a zero amount. Otherwise, for example, 10 pieces at price 6
          // with price factor 2 and discount 20 give 10 * 3 * 0.8 = 24.
          if(price != -999.0)
            notRoundAmount = (quantity * (price / (double)priceFactor) * (100.0 - discount) / 100.0);
          insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, (int)(yearWeek / 100), (int)(yearWeek % 100), quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
          insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), invLine.getDeliveredQty(), false);
        }
        else {
          // On this first creation the line's own amount is used for the cost center entries,
          // instead of the amount computed in the branch above.
          invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, plpc.getProcessBU_ID(), plpc);

          costCenterReportLines = new ArrayList();
          costCenterInvoiceLines = new ArrayList();

          insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, (int)(yearWeek / 100), (int)(yearWeek % 100), quantity, invLine.getAmount());
          insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false);
          invLine.setInvoiceLineSubType(6L);
          invLine.setAllCostCenterReportLines(costCenterReportLines);
          invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        }
        showDebugMessage(proxyPL, logProcessing, 4, "Underuse qty=" + rentQtyPerYearWeek.get(yearWeek) + " per yearWeek=" + yearWeek + " for CostCenterID=" + firstCostCenter.getID());
      }

      if(invLine != null) {
        ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();
        boolean existsAlreadyCostCenterExtraInfo = false;
        if(costReportExtraInfoLines == null)
          costReportExtraInfoLines = new ArrayList();
        else
          existsAlreadyCostCenterExtraInfo = true;

        // Extra info starts at most 5 weeks before the underuse end date
        Date startDateForILA = (ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), ABSUtil.getDatePlusWeeks(endUnderUse, -5)) < 0) ? ABSUtil.getDatePlusWeeks(endUnderUse, -5) : invoiceHeader.getStartDate();
        int i = 1;

        // Sort HashTable rentQtyPerYearWeekForILA key values to make sure we take the last 5 weeks
        ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeekForILA.keySet());
        Collections.sort(rentQtyPerYearWeekKeySet);
        Collections.reverse(rentQtyPerYearWeekKeySet);
        for(Iterator itRentQtyYearWeek = rentQtyPerYearWeekKeySet.iterator(); itRentQtyYearWeek.hasNext() && i < 6; ) {
          Long yearWeek = (Long)itRentQtyYearWeek.next();

          if(Long.parseLong(ABSUtil.getYYWK(startDateForILA)) <= yearWeek && yearWeek >= Long.parseLong(ABSUtil.getYYWK(endUnderUse))) {
            // Sum rentQty for the same year-week
            boolean alreadyExists = false;
            if(existsAlreadyCostCenterExtraInfo) {
              for(int idx = 0; idx < costReportExtraInfoLines.size(); idx++) {
                CostReportExtraInfo creiOld = (CostReportExtraInfo)costReportExtraInfoLines.get(idx);
                if((creiOld.getID() == firstCostCenter.getID()) && creiOld.getYear() == (int)(yearWeek / 100) && creiOld.getWeek() == (int)(yearWeek % 100)) {
                  creiOld.setStandardQuantity(creiOld.getStandardQuantity() + ((Long)rentQtyPerYearWeekForILA.get(yearWeek)).longValue());
                  alreadyExists = true;
                }
              }
            }
            if(!alreadyExists) {
              CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
              crei.setInvoiceLine(invLine);
              crei.setYear((int)(yearWeek / 100));
              crei.setWeek((int)(yearWeek % 100));
              crei.setStandardQuantity(((Long)rentQtyPerYearWeekForILA.get(yearWeek)).longValue());

              i++;
              costReportExtraInfoLines.add(crei);
            }
          }
        }
        invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
      }
    }


    // The amount and billed quantity are taken from the cost center lists of the shared line after
    // all distribution points are processed.
    if(invLine != null) {
      invLine.setAmount(getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines));
      invLine.setBilledQty(getTotalQuantityCostCenterReport(costCenterReportLines));
    }
  }


	protected void createUNDERUSELinePerWeek(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
											 ProductListPerCustomer plpc, int fromIndex, int toIndex, CostCenter defaultCostCenter)
			throws ServerArchipelException {
		showDebugMessage(proxyPL, logProcessing, 3, "Create UNDERUSE Line ");

		//if the plpc.minTurnAround is 0 => no UNDERUSE Line is created
		if (plpc.getMinimumTurnAround() == 0) {
			showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}
		showDebugMessage(proxyPL, logProcessing, 4, "Min Turn Around=" + plpc.getMinimumTurnAround());

		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);
		java.sql.Date startDateUnderUse = invoiceHeader.getStartDate();
		// The period is stretched to the end of the week holding the invoice end date, so the last
		// rental week is counted in full.
		java.sql.Date endDateUnderUse = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate());

		//first get the rental quantities from the InvoiceHeader period
		//Note: the quantities from db (repository) are multiply with 100 (for quick maths allright)
		showDebugMessage(proxyPL, logProcessing, 4, "Determine rental quantities in period: " + startDateUnderUse + "," + endDateUnderUse);
		//rentQtyPerYearWeek:
		//the key(long) is: year*100+week => e.g. 201121 is year2011,week21
		HashMap rentQtyPerYearWeek =
				pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition()
						.getID(), plpc.getFinishingMethod().getID(), startDateUnderUse, endDateUnderUse, -1L, false);

		if (rentQtyPerYearWeek != null && rentQtyPerYearWeek.size() > 0) {
			Hashtable minQtysPerYearWeek = new Hashtable();
			Hashtable delQtysPerYearWeek = new Hashtable();

			//Calculate MINIMUM QTY based on the minimum TurnAround in the certain rental period and further
			//subtract the delivered qties within the same rental period.
			//
			//the qty(long) is the rental qty per week:
			//NOTE:
			//The value is multiply with 100 (so in the table the decimals are shown)
			//As we keep here the entire value (including the decimals, we need to
			//divive by 100 the final values to procude the correct values to show on reports,invoices etc.
			long sumAllMinQtys = 0;
			// Holds the largest year*100+week key seen in rentals and deliveries. That week
			// receives the remainder so the weekly split adds up exactly.
			long lastYearWeek = 0;
			for (Iterator it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext();) {
				Long yearWeek = (Long) it.next();
				//the rental qty per week: multiply with 100 (to keep decimals).
				double qty = (1.0 * ((Long) rentQtyPerYearWeek.get(yearWeek)) * plpc.getMinimumTurnAround());
				qty = (qty / 100);
				long minQtyPerWeek = ABSUtil.roundUp(qty);
				rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
				minQtysPerYearWeek.put(yearWeek, minQtyPerWeek);
				sumAllMinQtys += minQtyPerWeek;
				//takes the last yearweek from rental...
				if (lastYearWeek < yearWeek) lastYearWeek = yearWeek;
			}

			//2.then subtract deliveries per week within the same period
			//get the sum of bills-line.qty : that's the total qty invoiced
			long qtyDelivered = 0;
			CostCenter firstCostCenter = null;
			StringBuilder sbDelQtysPerWeek = new StringBuilder("DeliveredQtys/yearweek: ");
			for (int i = fromIndex; i <= toIndex; i++) {
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
				// Sums billed quantities for lines fromIndex through toIndex inclusive. These must
				// lie within the invoice's line list.
				qtyDelivered = (long) (qtyDelivered + invoiceLine.getBilledQty());
				//take the first costCenter to show in invoiceLine for UNDERUSE
				if (firstCostCenter == null) firstCostCenter = ((CostCenterReport) invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();

				//determine in which week the deliveries are.
				for (Iterator itCC = invoiceLine.getAllCostCenterReportLines().iterator(); itCC.hasNext();) {
					CostCenterReport costCenterReport = (CostCenterReport) itCC.next();
					Long yearWeek = (long) (costCenterReport.getYear() * 100 + costCenterReport.getWeek());
					//for debugging purposes..
					sbDelQtysPerWeek.append(costCenterReport.getQuantity() + "/" + yearWeek + "; ");
					if (rentQtyPerYearWeek.containsKey(yearWeek))
						//the value is already multiply with 100 on the cost center report
						rentQtyPerYearWeek.put(yearWeek, (Long) rentQtyPerYearWeek.get(yearWeek) - ABSUtil.roundUp(costCenterReport.getQuantity()));
					else rentQtyPerYearWeek.put(yearWeek, -1L * ABSUtil.roundUp(costCenterReport.getQuantity()));
					//keep delivered quantity
					if (delQtysPerYearWeek.containsKey(yearWeek))
						delQtysPerYearWeek.put(yearWeek, (Long) delQtysPerYearWeek.get(yearWeek) + ABSUtil.roundUp(costCenterReport.getQuantity()));
					else delQtysPerYearWeek.put(yearWeek, ABSUtil.roundUp(costCenterReport.getQuantity()));
					//the last week also takes the delivery weeks into account
					if (lastYearWeek < yearWeek) lastYearWeek = yearWeek;
				}
			}
			//as well take the default cost center in case there was no delivery
			if (firstCostCenter == null) firstCostCenter = defaultCostCenter;

			showDebugMessage(proxyPL, logProcessing, 4, sbDelQtysPerWeek.toString());

			showDebugMessage(proxyPL, logProcessing, 3, "Sum of all min qtys per weeks=" + sumAllMinQtys + ";Bill qty on this invoice=" + qtyDelivered +
															  "==> Underuse qty=" + (sumAllMinQtys - qtyDelivered));

			//if the substraction is zero or negative => no UNDERUSE Line is created
			//in conclusion the Underuse qty is not allow to be "negative":
			//The quantity exceeding the minimum quantity in a given week will 
			//not be subtracted from the underuse quantity in subsequent weeks. 
			if (sumAllMinQtys - qtyDelivered <= 0) {
				showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; Underuse qty < 0 (" + (sumAllMinQtys - qtyDelivered) + ")!");
				return;
			}
			//---- initialization for ditribution of the underuse qty per week
			long underuseTotalAmt = (sumAllMinQtys - qtyDelivered);
			long underusePositiveAmt = 0;
			//sum up the positive underuse quantities per week
			for (Iterator itR = rentQtyPerYearWeek.keySet().iterator(); itR.hasNext();) {
				Long yearWeek = (Long) itR.next();
				long underuseQtyPerWeek = (Long) rentQtyPerYearWeek.get(yearWeek);
				
				
				if (underuseQtyPerWeek > 0)
				{
					underusePositiveAmt += underuseQtyPerWeek;
				}								
			}

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			long qtyAlreadyBilled = 0;
			for (Iterator itCC = rentQtyPerYearWeek.keySet().iterator(); itCC.hasNext();) {
				Long yearWeek = (Long) itCC.next();
				//generate the lines for the weeks different from last week
				if (yearWeek == lastYearWeek) continue;

				long underuseQtyPerWeek = (Long) rentQtyPerYearWeek.get(yearWeek);
				
				//distribute the underuse total proportionally over the weeks
				underuseQtyPerWeek = Math.round(underuseQtyPerWeek*underuseTotalAmt/underusePositiveAmt);
				
				//in case the underuseQtyPerWeek is <0 (it can be negative as multiple weeks can be delivered within 1 invoice),
				//we force always to be 0.
				if (underuseQtyPerWeek <= 0) underuseQtyPerWeek = 0;
			
				qtyAlreadyBilled += underuseQtyPerWeek;
				
				long minQtyPerWeek = 0;
				if ((Long) minQtysPerYearWeek.get(yearWeek) != null) minQtyPerWeek = (Long) minQtysPerYearWeek.get(yearWeek);
				long delQtyPerWeek = 0;
				if ((Long) delQtysPerYearWeek.get(yearWeek) != null) delQtyPerWeek = (Long) delQtysPerYearWeek.get(yearWeek);

				//for the CostCenterReport operations the qty must be divided by 100
				insertOrUpdateCostCenterReport_UnderuseUK(costCenterReportLines, firstCostCenter, (int) (yearWeek / 100), (int) (yearWeek % 100), underuseQtyPerWeek,
						minQtyPerWeek, delQtyPerWeek);
				//for invoice op. on the Cost center, the amount aren't not used internally.
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerWeek);
			}
			//the last week is calculated from the difference at the end and assigned to this invoiceLine
			//this amount is the difference (to be sure that the sum is equal to underuseTotalAmt)
			long underuseQtyPerLastWeek = (underuseTotalAmt - qtyAlreadyBilled);
			long minQtyPerLastWeek = 0;
			//keep min and del qties for last week of underuse 
			//for "correct" reporting even that last week is negative or 0
			if (minQtysPerYearWeek.get(lastYearWeek) != null) minQtyPerLastWeek = (Long) minQtysPerYearWeek.get(lastYearWeek);
			long delQtyPerYearWeek = 0;
			if (delQtysPerYearWeek.get(lastYearWeek) != null) delQtyPerYearWeek = (Long) delQtysPerYearWeek.get(lastYearWeek);
			insertOrUpdateCostCenterReport_UnderuseUK(costCenterReportLines, firstCostCenter, (int) (lastYearWeek / 100), (int) (lastYearWeek % 100),
					underuseQtyPerLastWeek, minQtyPerLastWeek, delQtyPerYearWeek);
			double notRoundAmount = 0;
			// The amount uses the total underuse quantity and the discount percentage. Example:
			// qty 500, price 2.0, discount 10 gives 500*2.0*90/100 = 900. -999.0 means no price,
			// and the amount then stays 0.
			if (price != -999.0) notRoundAmount = underuseTotalAmt * price * (100 - discount) / 100;
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerLastWeek, notRoundAmount);

			//rounding and summing up the amounts are all done in the process methods
			double quantity = processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
					.getFinishingMethod().getPriceFactor());
			double notRoundedAmount = 0;
			// No amount is calculated when the price is undefined (-999.0), so the line keeps
			// amount 0.
			if (price != -999.0)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
						.getFinishingMethod().getPriceFactor());

			InvoiceLineProduct invLine =
					createProductInvoiceLine(proxyPL, logProcessing, this.invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
							plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc);
			// Subtype 6 marks this line as the underuse line.
			invLine.setInvoiceLineSubType(6L); //set the underuse flag on the new invoiceLine
			//note: the min qty is set here without scaling
			invLine.setMinQuantity(sumAllMinQtys);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			rentQtyPerYearWeek.clear();
			rentQtyPerYearWeek = null;
			minQtysPerYearWeek.clear();
			minQtysPerYearWeek = null;
			delQtysPerYearWeek.clear();
			delQtysPerYearWeek = null;
		} else {
			showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; no rental quantities found in period: " +
																					  startDateUnderUse + "," + endDateUnderUse);
		}

	}

	protected void createSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
										   ArrayList salesHistoryLines) throws ServerArchipelException {
		// Null or empty sales history gives no sales lines.
		if (salesHistoryLines == null || salesHistoryLines.size() == 0) return;

		boolean checkInternalBusinessUnit =
				(AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1);

		ArrayList salesPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);

		showDebugMessage(proxyPL, logProcessing, 2, "Number of Sales Price Lists active at " + invoiceHeader.getEndDate() + " " + salesPriceLists.size());

		//load all dates active prices
		Hashtable allActiveSALESPriceListsPerDate = new Hashtable();
		ArrayList distinctDates = new ArrayList();
		
		java.sql.Date endOfWeek = invoiceHeader.getEndDate();
		//add the default price lists as the invoiceHeader.getEndDate()
		allActiveSALESPriceListsPerDate.put(endOfWeek, salesPriceLists);
		//order the items in salesHistUpdate per sales date!!!
		Collections.sort(salesHistoryLines, new InvoiceGeneratorBasic.SalesHistoryLinesComparator());
			
		for (Iterator it = salesHistoryLines.iterator(); it.hasNext();) {
			GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
			java.sql.Date auxiliarDate = new java.sql.Date(gsh.getSalesdate().getTime());
			// With determination method 2 the sales date is used as is; otherwise the end of its
			// week is used.
			if(invoicePriceDeterminationMethod!=2)
				auxiliarDate = ABSUtil.getDateLastDayOfWeek(auxiliarDate);
			
			//a date beyond the invoice end date is limited to the invoice end date
			endOfWeek = (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate) < 0 ? invoiceHeader.getEndDate(): auxiliarDate);
			// Price lists are loaded once per distinct capped date and cached for the second loop.
			if (!distinctDates.contains(endOfWeek)) {
				distinctDates.add(endOfWeek);
				//just to use an already loaded list in cache
				ArrayList activePriceLists = salesPriceLists;
				// With method 0 or invoice frequency 115, only the lists active at the invoice end
				// date are used.
				if (invoicePriceDeterminationMethod != 0
						&& invoiceHeader.getInvoiceFrequency().getID() != 115L)
				{
					//reload possible different active prices at this "endOfWeek" date
					activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, endOfWeek, true);
				}
			
				allActiveSALESPriceListsPerDate.put(endOfWeek, activePriceLists);
			}			
		}

		Product product = null;
		SizeDefinition sizeDef = null;
		BusinessUnit processBU = null;
		java.sql.Date endWeekOfSalesDate = null;
		long invoiceLineSubType = 0;
		boolean oneGSHFoundWithoutAPrice = false;
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		//keep data for ProcessTime invoiceLineActivities per process BU incl. cost center (per week)
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		String remark = "";
		double price = -999.0;
		//endOfWeek is already determined in upper loop
		java.sql.Date previousDate = endOfWeek;
		for (Iterator it = salesHistoryLines.iterator(); it.hasNext();) {
			GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
			loadProductFromList(gsh.getProduct());
			// A new price is needed when product or size changes, on the first row, or when the
			// week-based method finds a different week than the last priced one. Note that it is
			// computed before sizeDef and endWeekOfSalesDate are reassigned.
			boolean determineNewPrice = (product == null || sizeDef == null || endWeekOfSalesDate == null ||
										 !product.equals(gsh.getProduct()) || !sizeDef.equals(gsh.getSizeDefinition()) || 
										 //InvoicePriceDetermination=ON_WEEK/ON_BI_WEEK: we need to reload 
										 (
										  (invoicePriceDeterminationMethod!=0 &&
										   invoiceHeader.getInvoiceFrequency().getID()!=115L &&
										   ABSUtil.compareSQLDates(endWeekOfSalesDate, previousDate)!=0)));
			
			sizeDef = gsh.getSizeDefinition();
			endWeekOfSalesDate = endOfWeek;
			if (product == null || processBU == null) {
				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + gsh.getProduct().getCode() + " ON BusinessUnit_ID= " + processBU.getID());
			}
			// Invoice lines are grouped by product plus process business unit. A change in either
			// flushes the gathered cost center data into one line, so the sort order matters.
			if (product.getID() != gsh.getProduct().getID() || processBU.getID() != gsh.getProcessBusinessUnit().getID()) {
				//create the invoiceline for the gathered previous products
				createSALESInvoiceLine(proxyPL, logProcessing, invoiceHeader, product, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, remark,
						invoiceLineSubType, oneGSHFoundWithoutAPrice, processBU.getID(), invoiceLineActivitiesPerProcBU);
				remark = "";

				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				costCenterReportLinesPerPrice = new Hashtable();
				costCenterInvoiceLinesPerPrice = new Hashtable();
				//initialize the array
				invoiceLineActivitiesPerProcBU = new ArrayList();
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + gsh.getProduct().getCode() + " ON BusinessUnit_ID= " + processBU.getID());
				oneGSHFoundWithoutAPrice = false;
			}
			if (determineNewPrice) {
				ArrayList activePriceLists = salesPriceLists;
				//determine date for which we will get the price
				java.sql.Date endOfWeekToGetPrice = invoiceHeader.getEndDate();
				
				if (
						//unless the price is determined on the first invoice or the invoice frequency is onDemand,
						//the price is determined again from the price lists active at the end of the sales week
						invoicePriceDeterminationMethod != 0 &&
						invoiceHeader.getInvoiceFrequency().getID() != 115L)
				{
					java.sql.Date saledate = new java.sql.Date(gsh.getSalesdate().getTime());
					java.sql.Date auxiliarDate = ABSUtil.getDateLastDayOfWeek(saledate);
					//a date beyond the invoice end date is limited to the invoice end date
					endOfWeekToGetPrice = (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate) < 0 ? invoiceHeader.getEndDate(): auxiliarDate);
					
					endWeekOfSalesDate = endOfWeekToGetPrice;
					// Always found in the cache, since the first loop stored the same capped
					// end-of-week date under the same conditions.
					activePriceLists = ((ArrayList) allActiveSALESPriceListsPerDate.get(endOfWeekToGetPrice));
				}

				//determine price based on invoice price determination in the sales price lists
				GenericPrice gPrice = null;
				if (activePriceLists != null) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setBillingMethod(4);
					plpc.setCustomerID(invoiceHeader.getCustomer().getID());
					plpc.setProduct(gsh.getProduct());
					plpc.setSizeDefinition(gsh.getSizeDefinition());
					gPrice = pdPrices.findPrice(4, activePriceLists, plpc, endOfWeekToGetPrice);
				}
				// -999.0 is the marker for no price found, and it flags the current line.
				price = (gPrice != null ? gPrice.getPrice() : -999.0);
				if (price == -999.0) oneGSHFoundWithoutAPrice = true;
				//keep the prev date
				previousDate = endOfWeekToGetPrice;
			}
			//If the sales price is NOT_DEFINED => set it to the price determined above
			if (gsh.getSalesPrice() == -999.0) {
				//update price and amount in the current Sales History
				gsh.setSalesPrice(price);
				double discount = gsh.getDiscountPercentage() == -999.0 ? 0 : gsh.getDiscountPercentage();
				gsh.setAmount(price == -999.0 ? 0 : ABSUtil.round(
						gsh.getSalesPrice() * gsh.getQuantity() * (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}
			//insert/update the costcenter report for these products
			showDebugMessage(proxyPL, logProcessing, 3, "SizeDefID=" + gsh.getSizeDefinition().getID() + ", QTY=" + gsh.getQuantity() + ", PRICE="
															  + (price == -999.0 ? "NULL" : "" + price));
			// Only status-0 rows are added to cost center data and activities, while price filling
			// above applies to every row.
			if (gsh.getStatus() == 0) {
				if (price == -999.0) {
					loadSizeDefinitionFromList(gsh.getSizeDefinition());
					// Unpriced product/size pairs are collected into the line remark.
					remark = remark + ",(" + gsh.getProduct().getCode() + "," + gsh.getSizeDefinition().getCode() + ")";
				}
				insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, gsh.getDistributionPoint().getCostCenter(),
						ABSUtil.getYearNumberOfWeek(gsh.getSalesdate()), ABSUtil.getWeekNumber(gsh.getSalesdate()), gsh.getQuantity(), gsh.getAmount(), 0.0);

				insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, gsh.getDistributionPoint().getCostCenter(), gsh.getQuantity(), gsh.getAmount(), 0.0);

				//start gather product qty/cc/yearwkNumber/wkNumber/qty
				//check whether invoice line activities should still be calculated for this GSH
				if (checkInternalBusinessUnit || hasWeekStatistics) {
					//add the GarmentSalesHistory.QTY to the proper array
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, gsh.getProcessBusinessUnit(),
							gsh.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(gsh.getSalesdate()), ABSUtil.getWeekNumber(gsh.getSalesdate()),
							gsh.getQuantity(), gsh.getAmount());
				}
			}
		}

		//create the last invoiceline
		createSALESInvoiceLine(proxyPL, logProcessing, invoiceHeader, product, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, remark,
				invoiceLineSubType, oneGSHFoundWithoutAPrice, processBU.getID(), invoiceLineActivitiesPerProcBU);

		salesPriceLists = null;
		allActiveSALESPriceListsPerDate.clear();
		allActiveSALESPriceListsPerDate = null;
		distinctDates = null;
		costCenterReportLinesPerPrice.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice = null;
		invoiceLineActivitiesPerProcBU.clear();
		invoiceLineActivitiesPerProcBU = null;
	}

	/**
	 * Returns the first work order with the given ID, or null if none matches.
	 */
	private WorkOrder getWO(ArrayList array, long WOid) {
		for (Iterator it = array.iterator(); it.hasNext();) {
			WorkOrder wo = (WorkOrder) it.next();
			if (wo.getID() == WOid) return wo;
		}
		return null;
	}


    @SuppressWarnings("unchecked")
    protected void createSALESOrderPostageTransportCostInvoiceLines(
            ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
            ArrayList salesAndCreditNotesLines, Date startDate, Date endDate) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 2, "Create SALES ORDER TRANSPORT COST LINE ");
		if ((salesAndCreditNotesLines != null) && (salesAndCreditNotesLines.size() != 0))
		{			
			double		mTransportCost = 0.0;
            double		mChargeTransportCost = 0.0;
            double		mWeight = 0.0;
            double		mUnitPrice = 0.0;
            double		mNetSalesOrderAmount = 0.0;
            DeliveryTerm	mDeliveryTerm = null;
            double		mMaxNetOrderValue = 0.0;
            
            
            ArrayList costCenterReportLines = new ArrayList();
            ArrayList costCenterInvoiceLines = new ArrayList();
            
            
            ArrayList workOrdersID = new ArrayList();
            ArrayList workOrders = new ArrayList();
            ArrayList packingNotes = new ArrayList();
            
            
            Iterator it = salesAndCreditNotesLines.iterator();
            
            while (it.hasNext())
            {
                // Every element must be a WorkOrderLine; anything else throws ClassCastException.
                WorkOrderLine wol = (WorkOrderLine) it.next();
                
                // The primitive ID is autoboxed to Long here, so the contains check matches the
                // Long values added below and each order ID is kept once.
                if (!workOrdersID.contains(wol.getWorkOrder().getID()))
                {
                    workOrdersID.add(Long.valueOf(wol.getWorkOrder().getID()));
                }
                
                if (!workOrders.contains(wol.getWorkOrder()))
                {
                    workOrders.add(wol.getWorkOrder());
                }
            }
            
            // Only the IDs are sent to the query; the work order objects are kept so the packing
            // note's sales note can be swapped back for them.
            packingNotes = (ArrayList) pdPackingNote.getPackingNotesForTransportCost(workOrdersID, startDate, endDate);
            
            Iterator it2 = packingNotes.iterator();
            
			while (it2.hasNext())
			{
                PackingNote pn = (PackingNote) it2.next();
                WorkOrder wo = pn.getSalesNote();
                
				// Replaces the sales note from the packing note with the instance gathered from
				// the invoice lines, so every later read uses those work order objects.
				wo = getWO(workOrders, wo.getID());
				
                mWeight = garmentService.getSalesOrderLinesWeight(wo.getID());
                
				// -999 means no transport costs are set on the sales order itself
				if (wo.getTransportCosts() != -999.0D)
				{
					mTransportCost = wo.getTransportCosts(); 
				}
				else
				{
					mTransportCost = garmentService.getSalesOrderTransportCosts(wo.getID(), -1L);
				}
				
				// The unit price is looked up for the current system date, not for the delivery or
				// invoice period.
				mUnitPrice = garmentService.getSalesOrderDeliveryTermUnitPrice(wo.getID(), mWeight, new Date(System.currentTimeMillis()));
				
				double salesOrderLinesTotalAmount = garmentService.getSalesOrderLinesTotalAmount(wo.getID());
				double salesOrderLinesTotalDiscount = garmentService.getSalesOrderLinesTotalDiscount(wo.getID());
				double salesOrderLinesEmblemTotalAmount = garmentService.getSalesOrderLinesEmblemTotalAmount(wo.getID());
				double salesOrderLinesEmblemTotalDiscount = garmentService.getSalesOrderLinesEmblemTotalDiscount(wo.getID(), -1L);
				
				// Net goods value before the general discount, e.g. (200 - 20) + (50 - 10) = 220.
				double subTotal1 = (salesOrderLinesTotalAmount-salesOrderLinesTotalDiscount) + (salesOrderLinesEmblemTotalAmount-salesOrderLinesEmblemTotalDiscount);
				
				// With 10 percent: 220 * 10 / 100 = 22, so subTotal2 = 198, and with transport 15
				// the net order amount is 213.
				double mGeneralOrderDiscount = subTotal1 * wo.getDiscountPercentage() / 100.0D;
				
				double subTotal2 = subTotal1 - mGeneralOrderDiscount;
								
				mNetSalesOrderAmount = subTotal2 + mTransportCost;
				
				
				// The delivery term is loaded only when the order has one with a non-zero ID;
				// otherwise mDeliveryTerm and mMaxNetOrderValue keep their current values.
				if ((wo.getDeliveryTerms() != null) && (wo.getDeliveryTerms().getID() != 0L))
				{
					mDeliveryTerm = wo.getDeliveryTerms();
					
					pdDeliveryTerm.load(mDeliveryTerm);
					mMaxNetOrderValue = mDeliveryTerm.getMaxNetOrderValue();
				}
				
				// Transport is charged only while the net amount, transport included, is not above
				// the term's maximum; e.g. 213 against a maximum of 250 charges 15.
				if (mNetSalesOrderAmount > mMaxNetOrderValue)
				{
					mChargeTransportCost = 0.0;
				}
				else
				{
					mChargeTransportCost = mTransportCost;
				}
				
				showDebugMessage(proxyPL, logProcessing, 2, "Process PackingNote= "+pn.getNoteNumber() +", SalesNote= "+wo.getWorkOrderNumber());
				showDebugMessage(proxyPL, logProcessing, 4, "DeliveryTerm= "+(mDeliveryTerm != null ? mDeliveryTerm.getCode() :"")+", MaxNetOrderValue= "+mMaxNetOrderValue+", OrderWeight= "+mWeight+", PrintDate= "+wo.getRequestDate()+", UnitPrice= "+mUnitPrice+", NetSalesOrderAmount= "+mNetSalesOrderAmount+", CalculatedTransportCosts= "+mChargeTransportCost);
				
				if (mNetSalesOrderAmount > mMaxNetOrderValue)
				{
					showDebugMessage(proxyPL, logProcessing, 2, "No postage/transport costs may be charged because the total order value exceeds the maximum amount as defined for the delivery term");
				}
								
				// A zero or negative transport cost creates no invoice line.
				if (mChargeTransportCost > 0.0D)
				{
					InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing,
						invoiceLineTypes[16],
						invoiceHeader, (mDeliveryTerm != null ? mDeliveryTerm.getCode() : ""),
						(mDeliveryTerm != null  && mDeliveryTerm.getDescription(session.getCurrentLanguage()) != null ? mDeliveryTerm.getDescription(session.getCurrentLanguage()).getDescription() : ""),
						mWeight, 0.0D, 0.0D,
						ABSUtil.round(mChargeTransportCost, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
						mUnitPrice, invoiceHeader.getInvoiceBusinessUnit().getID(), "");
					
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();
					// Cost center totals use the packing note's delivery week and the year of that
					// week, so deliveries in a week spanning New Year fall into the right week.
					insertOrUpdateCostCenterReport(costCenterReportLines, wo.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), mWeight,mChargeTransportCost);					
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wo.getDistributionPoint().getCostCenter(), mWeight,mChargeTransportCost);										
					// The subtype must stay 2 to match the "16*2" tax key looked up below.
					invLine.setInvoiceLineSubType(2L);
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					invLine.setRemark("Sales Order# "+wo.getWorkOrderNumber()+", first delivery via Delivery Note# "+pn.getNoteNumber());

					TaxGroup taxGroup = null;
		    		TaxGroup[] taxGroups =  getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID());
		    		
		    		Hashtable<String, TaxGroup> taxGroupPerInvoiceLineSubtype = (Hashtable<String, TaxGroup>) pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
					if (taxGroupPerInvoiceLineSubtype!=null && taxGroupPerInvoiceLineSubtype.size()>0)
					{
						// The key is the invoice line type index and subtype joined by "*".
						String key = "16*2";
						taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
					}
					// Falls back to the tax group of line type 16 when there is no
					// subtype-specific one.
					if (taxGroup==null)
						taxGroup = taxGroups[16];
					
					invLine.setTaxGroup(taxGroup);
				}
			}
		}
		else
		{
			showDebugMessage(proxyPL, logProcessing, 2, "No postage/transport costs found to be charged ");
		}
	}

    @SuppressWarnings("unchecked")
    protected void createSALESOrderDiscountInvoiceLines(
            ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
            ArrayList salesAndCreditNotesLines, Date startDate, Date endDate
            , ArrayList deliveryNotesIDs) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 2, "Create GENERAL SALES ORDER DISCOUNT LINE ");
		if ((salesAndCreditNotesLines != null) && (salesAndCreditNotesLines.size() != 0))
		{		
			ArrayList costCenterReportLines = new ArrayList();
	        ArrayList costCenterInvoiceLines = new ArrayList();
	        
	        
	        boolean buChanged = false,
			productChanged = false,
			percentageChanged = false,
            costCenterChanged = false,
            deliveryDayChanged = false;
	        
	        
			long prevBU_id = -1,
			prevProd_id = -1,
			prevCostCenter_id = -1;
			
			// The previous values start as -1 or 0, so the first packing note line is compared
			// against these starting values.
			double prevPercentage = 0.0,
			discount = 0.0;
			
			int prevWeek = 0;
			int prevYear = 0;
			
			String descr = null;
			
			ArrayList workOrders = new ArrayList();
			List<PackingNoteLine> packingNoteLines = new ArrayList<PackingNoteLine>();
			
			
			Iterator it = salesAndCreditNotesLines.iterator();
            
            while (it.hasNext())
            {            	
                WorkOrderLine wol = (WorkOrderLine) it.next();
                
                long woID = wol.getWorkOrder().getID();
                
                // Only orders with a positive discount percentage are queried; others cannot
                // produce a discount line.
                if (!workOrders.contains(woID) && (wol.getWorkOrder().getDiscountPercentage() > 0.0))
                {
                    workOrders.add(Long.valueOf(woID));
                }
            }
            
            // The query is skipped when no order qualifies, leaving packingNoteLines empty.
            if (workOrders != null && workOrders.size() > 0)
            {
	        	packingNoteLines = (List<PackingNoteLine>) pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders, startDate, endDate, deliveryNotesIDs);
            }
            
			if ((packingNoteLines != null) && (packingNoteLines.size() != 0))
			{			
				it = packingNoteLines.iterator();
				
				while (it.hasNext()) 
				{
					PackingNoteLine pnl = (PackingNoteLine)it.next();
					
					loadProductFromList(pnl.getProduct());
					
					buChanged = pnl.getPackingNote().getProcessBU().getID() == prevBU_id;
					productChanged = pnl.getProduct().getID() == prevProd_id;
					percentageChanged = pnl.getTaxPercentage() == prevPercentage;
					costCenterChanged = pnl.getPackingNote().getDistributionPoint().getCostCenter().getID() == prevCostCenter_id;
					deliveryDayChanged = (ABSUtil.getWeekNumber(pnl.getPackingNote().getDeliveryDate()) != prevWeek) || (prevYear != ABSUtil.getYearNumber(pnl.getPackingNote().getDeliveryDate()));
					
	                // The line's percentage applied to its amount, e.g. 150 * 10 / 100 = 15.00 in
	                // the currency's decimals.
	                discount = ABSUtil.round(pnl.getAmount() * (pnl.getTaxPercentage() / 100.0), invoiceHeader.getCurrency().getDecimals());
					
					if (buChanged || productChanged || percentageChanged || costCenterChanged || deliveryDayChanged)
					{
						// Each generated line gets its own cost center lists, so totals are not
						// shared between lines.
						costCenterReportLines = new ArrayList();
				        costCenterInvoiceLines = new ArrayList();
				        
				        showDebugMessage(proxyPL, logProcessing, 2, "Process Discount Percentage="+pnl.getTaxPercentage()+", Product="+pnl.getProduct().getCode()+", Amount="+pnl.getAmount()+", Discount="+discount);
				        
						// Lines with a zero discount are only logged.
						if (discount > 0.00)
						{
							descr = null;
							
							// The description falls back from the customer language to the plant
							// language, and stays null when neither exists.
							DescriptionObject dObj = (DescriptionObject)pnl.getProduct().getDescription(invoiceHeader.getCustomer().getLanguage());
							
							if (dObj == null)
							{
								dObj = (DescriptionObject)pnl.getProduct().getDescription(plantLanguage);
							}
							
							if (dObj != null)
							{
								descr = dObj.getDescription();
							}
							
							InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing,
								invoiceLineTypes[5],
								invoiceHeader, pnl.getProduct().getCode(),
								descr,
								0.0D, pnl.getAmount(), pnl.getTaxPercentage(),
								ABSUtil.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), pnl.getPackingNote().getProcessBU().getID());
							
							TurnoverGroup tg = (TurnoverGroup)pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(
								5L,
								5);
							
							// set turnover group //
							if (tg != null)
							{
								invLine.setTurnoverGroup(tg);
							}
							else
							{
								// Without a turnover group for subtype 5, the default group at
								// index 5 is used.
								invLine.setTurnoverGroup(turnoverGroups[5]);
							}
							
							// Assign amount per customer turnover group and corresponding bu //
							invLine.setAmountPerCustomerTurnoverGroupAndBU((HashMap) pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(invoiceHeader.getCustomer().getID(), pnl.getProduct().getID(), invLine.getInvoiceLineType().getID(), invLine.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals(), invLine.getInvoiceLineSubType(), invLine.getAllInvoiceLineActivities(), invLine));					
			
							// Check if there is an InvoiceLineAmount // 
							if (invLine.getAmountPerCustomerTurnoverGroupAndBU() == null && invLine.getTurnoverGroup() != null)
			    			{
			    				// Uses the line's processing business unit and falls back to the
			    				// session's current one.
			    				long buID = -1;
			    				
			    				if (invLine.getProcessingBusinessUnit() != null)
			    					buID = invLine.getProcessingBusinessUnit().getID();
			    				else
			    					buID = session.getCurrentBusinessUnit().getID();
			    				
			    				HashMap map = new HashMap(1);
			    				// The key is the turnover group ID and business unit ID joined by
			    				// "||", holding the whole line amount.
			    				map.put(invLine.getTurnoverGroup().getID()+"||"+buID, invLine.getAmount());
			    				
			    				invLine.setAmountPerCustomerTurnoverGroupAndBU(map);
			    			}
		    
							if (costCenterChanged || deliveryDayChanged)
							{
								insertOrUpdateCostCenterReport(costCenterReportLines, pnl.getPackingNote().getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(pnl.getPackingNote().getDeliveryDate()), ABSUtil.getWeekNumber(pnl.getPackingNote().getDeliveryDate()), 0.0,ABSUtil.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));					
							}
							
							if (costCenterChanged || deliveryDayChanged)
							{
								insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, pnl.getPackingNote().getDistributionPoint().getCostCenter(), 0.0,ABSUtil.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							}
							
							// The subtype must stay 5 to match the "5*5" tax key and the customer
							// specific tax type lookup.
							invLine.setInvoiceLineSubType(5L);
							invLine.setAllCostCenterReportLines(costCenterReportLines);
							invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
							
							// Get applicable taxgroup for this product //
							TaxGroup taxGroup = null;
							int taxxType =  getTaxTypeForCustomerSpecificTax(invLine.getInvoiceLineType().getID(), invLine.getInvoiceLineSubType());
							taxGroup = getApplicableTaxGroup(2, pnl.getProduct().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(), taxxType, null);
							// If no customer specific tax found get the default one
							if (taxGroup == null)
							{
								   TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID());
								   
						    	   Hashtable<String, TaxGroup> taxGroupPerInvoiceLineSubtype = (Hashtable<String, TaxGroup>) pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
						    	   if (taxGroupPerInvoiceLineSubtype!=null && taxGroupPerInvoiceLineSubtype.size()>0)
								   {
									    String key = "5*5";
									    taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
								   }
								   if (taxGroup==null)
									   taxGroup = taxGroups[5];
							}
							
							invLine.setTaxGroup(taxGroup);
						}
					}
					
					// The previous values are updated after every packing note line, including
					// those that produced no invoice line.
					prevBU_id = pnl.getPackingNote().getProcessBU().getID();
					prevProd_id = pnl.getProduct().getID();
					prevPercentage = pnl.getTaxPercentage();
					prevCostCenter_id = pnl.getPackingNote().getDistributionPoint().getCostCenter().getID();
					prevWeek = ABSUtil.getWeekNumber(pnl.getPackingNote().getDeliveryDate());
					prevYear = ABSUtil.getYearNumber(pnl.getPackingNote().getDeliveryDate());
				}
			}
			else
			{
				showDebugMessage(proxyPL, logProcessing, 2, "No general sales order discount found to be generated");
			}
		}
		else
		{
			showDebugMessage(proxyPL, logProcessing, 2, "No general sales order discount found to be granted ");
		}
	}

    /**
     * Shortcut that calls the full overload with false and null for the remaining options.
     */
    protected ArrayList<PackingNote> createSALESInvoiceLinesFromWO(
            ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
            ArrayList salesAndCreditNotesLines,
            ArrayList salesAndCreditNotesInvoiced) throws ServerArchipelException
    {
        return createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, salesAndCreditNotesInvoiced, false, null, null, null);
    }


	private void updateInvoiceHeaderOnPackingNoteLineForSales(InvoiceHeader invoiceHeader, ArrayList deliveryNotes)
	{
		if(deliveryNotes != null && deliveryNotes.size() > 0)
		{
			Iterator itDN = deliveryNotes.iterator();
			while(itDN.hasNext())
			{
				PackingNote packingNote = (PackingNote) itDN.next();
				ArrayList pnlines = packingNote.getAllPackingNoteLines();
				// Notes without lines keep their existing line ID list untouched.
				if(pnlines==null || pnlines.size()<=0) continue;
				Iterator itLines = pnlines.iterator();
				ArrayList pnlIdToAdd = new ArrayList();
				while(itLines.hasNext())
				{
					PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
					pnLine.setInvoiceHeader(invoiceHeader);
					pnlIdToAdd.add(Long.valueOf(pnLine.getID()));
				}
				packingNote.setPackingNoteLinesIds(pnlIdToAdd);
			}
		}
	}

	protected ArrayList<PackingNote> createSALESInvoiceLinesFromWO(ProxyCallbackProgressListener proxyPL,
										ScheduledProcessLogFile logProcessing,
										InvoiceHeader invoiceHeader, 
										ArrayList salesAndCreditNotesLines,
										ArrayList salesAndCreditNotesInvoiced,
										boolean forSalesOrder,
										ArrayList gshForSalesOrderLinesInvoiced,
										ArrayList gshForSalesOrderLineEmblemsInvoiced,
										ArrayList deliveryNotes)
	throws ServerArchipelException
	{
		if(salesAndCreditNotesLines == null || salesAndCreditNotesLines.size()== 0)
		{
			showDebugMessage(proxyPL, logProcessing, 2, "No sales line from Sales/Credit Notes found to be created ");
			// Returns null rather than an empty list, and the given delivery notes are not stamped
			// when there are no lines.
			return null;
		}
		boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
		
		showDebugMessage(proxyPL, logProcessing, 2, "PROCESS SALES AND CREDIT NOTES ");
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		
		// For Sales and Credit Notes
		// Create invoice lines and fill cost center report eling.
		Hashtable costCenterReportLinesPerProductSizePrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerProductSizePrice = new Hashtable();
		Hashtable invoiceLineActivitiesPerProductSizePrice = new Hashtable(); // used in connection with costCenterInvoiceLinesPerProductSizePrice
		
		double billQty = 0;
		double amount = 0;
		long invoiceLineSubType = 0;
		Date salesDate =  null;
		int prevWorkOrderNumber = -1;
		// Used for SALES ORDER
		ArrayList workOrders = null;
		Iterator it = salesAndCreditNotesLines.iterator();
		while ( it.hasNext() )
		{
			// Fresh lists per work order line so each invoice line owns only its own cost-center
			// entries.
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();
			WorkOrderLine wol = (WorkOrderLine) it.next();
			
			if(workOrders == null) workOrders = new ArrayList();
			// The check tests the raw ID while a Long is stored, so its result depends on how
			// contains compares the two; the list feeds the later packing-note lookup, where
			// repeats only widen the query.
			if(!workOrders.contains(wol.getWorkOrder().getID())) workOrders.add(Long.valueOf(wol.getWorkOrder().getID()));
			
			salesDate = wol.getWorkOrder().getCompletionDate();

			// Load Refs
			loadProductFromList(wol.getProduct());
			loadSizeDefinitionFromList(wol.getSizeDefinition());
			loadFinishingMethodFromList(wol.getFinishingMethod());
			
			// GET BILL QUANTITY - Get the filled quantity of the Sales Note
			String supplMsg = "";
			if ( wol.getWorkOrder().getOrigin() == 6)
			{
				invoiceLineSubType = 17L;
				supplMsg = " SALES NOTE=";
				billQty = wol.getQuantityFilled();
			}
			else if(wol.getWorkOrder().getOrigin() == 7)
			{
				invoiceLineSubType = 18L;
				supplMsg = " CREDIT NOTE=";
				// With trade enabled the returned quantity stays positive; otherwise it is negated
				// so credit-note amounts come out negative.
				if(hasTrade)
					billQty =  wol.getQuantityReturned();
				else
					billQty =  - wol.getQuantityReturned();
			}

			// SHOW DEBUG MESSAGE
			if (prevWorkOrderNumber != wol.getWorkOrder().getWorkOrderNumber())
				showDebugMessage(proxyPL, logProcessing, 3, "PROCESS " + supplMsg + wol.getWorkOrder().getWorkOrderNumber() + ", Sales Date=" + salesDate);
			
			ProductListPerCustomer plpc = null;
			// GET THE PRODUCT LIST PER CUSTOMER - Get the known prod/size/priceFact/price
			try
			{
				updateStrDescription(wol.getProduct(), invoiceHeader.getCustomer().getLanguage());
				updateStrDescription(wol.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
				updateStrDescription(wol.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());
				// Fill the product group description using the product group
				fillPGDescription(invoiceHeader.getCustomer(), wol.getProduct().getProductGroup());
				plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
			}
			catch(Exception e){};
			// The finishing method's price factor is forced to 1 before the line is created, so
			// only the customer price list's factor (via plpc) can scale the price.
			wol.getFinishingMethod().setPriceFactor(1);		
			
			prevWorkOrderNumber = (int) wol.getWorkOrder().getWorkOrderNumber();
			double netSalesPrice = -999;
			// CALCULATE AMOUNT if Sale Note or Credit Note
			if ( wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7)
			{
				// calculate net salesPrice
				netSalesPrice = ABSUtil.round(wol.getSalesPrice()*((100.0-wol.getDiscount())/100.0), invoiceHeader.getCurrency().getDecimals());
			}
			// SHOW DEBUG MESSAGE
			showDebugMessage(proxyPL, logProcessing, 4, "Product=" + wol.getProduct().getCode() + ", SizeDef=" + wol.getSizeDefinition().getCode() + ", FinMeth=" + wol.getFinishingMethod().getCode() + ", BilledQty=" + billQty + ", SalesPrice=" + (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()));

			// CALCULATE AMOUNT if Sale Note nor Credit Note
			if ( wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7)
			{
				// Origin 6 (sales note) and 7 (credit note) are priced at the discounted net
				// price; any other origin uses the raw sales price with no discount, and billQty
				// keeps its value from the previous line because neither branch above assigns it.
				amount = billQty * netSalesPrice;
			}
			else
			{
				amount = billQty * wol.getSalesPrice();
			}
			// Round the amount
			amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			insertOrUpdateCostCenterReport(costCenterReportLines,
										   wol.getWorkOrder().getDistributionPoint().getCostCenter(),
								   		   ABSUtil.getYearNumberOfWeek(salesDate),
								   		   ABSUtil.getWeekNumber(salesDate),
								   		   billQty,
								   		   amount);
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
										   wol.getWorkOrder().getDistributionPoint().getCostCenter(),
								   		   billQty,
								   		   amount);
			if(checkInternalBusinessUnit || hasWeekStatistics)
			{
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
															 wol.getWorkOrder().getBusinessUnit(),
															 null,//costcentre
															 ABSUtil.getYearNumberOfWeek(salesDate),
													   		 ABSUtil.getWeekNumber(salesDate),
													   		 billQty,
													   		 amount);
			}
			// billQty is replaced by the quantity returned from the cost-center report pass, and
			// that value is what the invoice line records.
			billQty = processCostCenterReport(costCenterReportLines, 
											  (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()),
											  0.0,
											  invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, // maximum decimals,
											  (plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1));
			double notRoundedAmount = 0;
			// -999 marks "no net price computed"; when the price equals it the cost-center invoice
			// pass is skipped and the line is created with a not-rounded amount of 0.
			if((wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice())!=-999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines,
														(wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()),
														0.0,
														invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, // maximum decimals,
														(plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1));

			// CREATE INVOICE LINE - Create Invoice Line with Product, Size and Finishing Method
			InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing,
							 				  invoiceLineTypes[5],
							 				  invoiceHeader,
							 				  wol.getProduct(),
							 				  wol.getSizeDefinition(),
							 				  wol.getFinishingMethod(),
							 				  (plpc != null ? plpc.getCustomCode() : null),
							 				  (plpc != null ? plpc.getCustomDescription() : null),
							 				  0,//qtyFactor,
							 				  0,//qtyCollected,
									  		  (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()),
									  		  0.0,//buyingCost,
									  		  billQty,
									  		  (int)billQty,
									  		  0L,
									  		  notRoundedAmount,
									  		  wol.getWorkOrder().getBusinessUnit().getID(),
											  0,
									  		  "",//emblem description
									  		  plpc);

			// round the amount
			invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
			if(hasMoreBU)
				createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,invLine);
			
			invLine.setInvoiceLineSubType(invoiceLineSubType);

			// Sales-order runs record garment sales history IDs per line instead of marking the
			// work order as invoiced.
			if(!forSalesOrder)
			{
				if(!salesAndCreditNotesInvoiced.contains(wol.getWorkOrder()))
					salesAndCreditNotesInvoiced.add(wol.getWorkOrder());
			}
			else
			{
				ArrayList<Long> arGarmentSalesHistory = wol.getGarmentSalesHistoryIDs();
				Iterator<Long> iterator = arGarmentSalesHistory.iterator();
				while(iterator.hasNext())
				{
					long gshID = iterator.next();
					DTOGarmentSalesHistory dto = new DTOGarmentSalesHistory(gshID);
					// The cost center is attached only when both distribution point and cost
					// center exist; the history entry is still recorded without it.
					if(wol.getWorkOrder().getDistributionPoint()!=null && wol.getWorkOrder().getDistributionPoint().getCostCenter()!=null)
						dto.setCostCenterID(wol.getWorkOrder().getDistributionPoint().getCostCenter().getID());
					if(!gshForSalesOrderLinesInvoiced.contains(dto))
						gshForSalesOrderLinesInvoiced.add(dto);
				}
			}

			costCenterReportLines = null;
			costCenterInvoiceLines = null;
			// This is set to null after the first line and never re-created, so the activities
			// call at 172 and hasMoreBU at 221 receive null for every later line.
			invoiceLineActivitiesPerProcBU=null;

			// emblems
			if(settingEmblemsOnSalesNote==1
			   && wol.getAllEmblems()!=null
			   && wol.getAllEmblems().size()>0)
			   {
				   Iterator itEmblems = wol.getAllEmblems().iterator();
				   double netSalesPriceEmblem = -999;
				   while(itEmblems.hasNext())
				   {
					   WorkOrderLineEmblem wole = (WorkOrderLineEmblem)itEmblems.next();
					   // Emblems take the discount of their parent work order line, not one of
					   // their own, rounded to the currency's price decimals like the line's net
					   // price.
					   netSalesPriceEmblem = ABSUtil.round(wole.getSalesPrice()*((100.0-wol.getDiscount())/100.0), invoiceHeader.getCurrency().getDecimals());
					   // Emblems lacking product or size are not priced into the accumulators, yet
					   // their garment sales history IDs are still collected below.
					   if(wole.getProduct()!=null && wole.getSizeDefinition()!=null)
					   {
						   // Emblem figures accumulate across all lines by product, size and price
						   // and become invoice lines only after the loop.
						   insertOrUpdateCostCenterReportHT(costCenterReportLinesPerProductSizePrice,
															wol.getWorkOrder().getDistributionPoint().getCostCenter(),
															ABSUtil.getYearNumberOfWeek(salesDate),
															ABSUtil.getWeekNumber(salesDate),
															wole.getQtyIssued(),
															wole.getQtyIssued()*netSalesPriceEmblem,
															netSalesPriceEmblem,
															wole.getProduct().getID(),
															wole.getSizeDefinition().getID()
															);

						   insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerProductSizePrice,
															wol.getWorkOrder().getDistributionPoint().getCostCenter(),
															wole.getQtyIssued(),
															netSalesPriceEmblem,
															wole.getQtyIssued(),
															wole.getProduct().getID(),
															wole.getSizeDefinition().getID()
															);
						if(checkInternalBusinessUnit || hasWeekStatistics)
						{
						   insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(invoiceLineActivitiesPerProductSizePrice,
																				 wol.getWorkOrder().getBusinessUnit(),
																				 (invoiceHeader.getCustomer().getSplitInvoices() == 2?wol.getWorkOrder().getDistributionPoint().getCostCenter():null),
																				 ABSUtil.getYearNumberOfWeek(salesDate),
																				 ABSUtil.getWeekNumber(salesDate),
																				 wole.getQtyIssued(),
																				 wole.getQtyIssued()*netSalesPriceEmblem,
																				 netSalesPriceEmblem,
																				 wole.getProduct().getID(),
																				 wole.getSizeDefinition().getID());
						}
					   }
					   if(forSalesOrder)
						{
							ArrayList<Long> arGarmentSalesHistory = wole.getGarmentSalesHistoryIDs();
							Iterator<Long> iterator = arGarmentSalesHistory.iterator();
							while(iterator.hasNext())
							{
								long gshID = iterator.next();
								if(!gshForSalesOrderLineEmblemsInvoiced.contains(gshID))
									gshForSalesOrderLineEmblemsInvoiced.add(gshID);
							}
						}
				   }
			   }
		}
		// Emblem lines are created once, with the sub type of the last processed work order line.
		if(settingEmblemsOnSalesNote==1
		   && costCenterReportLinesPerProductSizePrice.size()>0 && costCenterInvoiceLinesPerProductSizePrice.size()>0)
		{
			createSALESInvoiceLineForWOLE(proxyPL,logProcessing, invoiceHeader, costCenterReportLinesPerProductSizePrice, costCenterInvoiceLinesPerProductSizePrice,invoiceLineSubType,invoiceLineActivitiesPerProductSizePrice);
			costCenterReportLinesPerProductSizePrice.clear();
			costCenterInvoiceLinesPerProductSizePrice.clear();
		}
		// Retrieve the attached shipping and discounts line after all sales and creditnotes lines has been saved
		if(deliveryNotes==null && workOrders!=null && workOrders.size()>0)
		{
			List<PackingNoteLine> packingNoteLines = pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders, invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), null);
			if(packingNoteLines!=null && packingNoteLines.size()>0)
			{
				deliveryNotes = new ArrayList();
				for(PackingNoteLine pnl : packingNoteLines)
				{
					// Registers the line on its packing note so the note's ID list includes it
					// when lines are stamped with this invoice.
					pnl.getPackingNote().addPackingNoteLineID(pnl);
					if(!deliveryNotes.contains(pnl.getPackingNote())) deliveryNotes.add(pnl.getPackingNote());
				}
			}
		}
		// Every line of every delivery note is stamped with this invoice, and each note's line ID
		// list is replaced by the IDs of those lines.
		updateInvoiceHeaderOnPackingNoteLineForSales(invoiceHeader, deliveryNotes);
		return deliveryNotes;
	}


	/**
	 * Prepare the data before calling the create product invoice line method
	 * <p>
	 * @param proxyPL IN ProxyPL
	 * @param logProcessing IN ScheduledProcessLog
	 * @param invoiceHeader IN InvoiceHeader
	 * @param product IN Product
	 * @param costCenterReportLinesPerPrice IN Hashtable <Double, ArrayList<CostCenterReportLine>>
	 * @param costCenterInvoiceLinesPerPrice IN Hashtable <Double, ArrayList<CostCenterInvoiceLine>>
	 * @param remark IN String added to the remark of the line, if not empty
	 * @param invoiceLineSubType IN long the subtype of the line
	 * @param oneGSHFoundWithoutAPrice IN boolean 
	 * @param processBU_ID PARAM long, defining the processing BU to book with
	 * @param invoiceLineActivitiesPerProcBU  ArrayList<InvoiceLineActivity>
	 * @throws ServerArchipelException
	 */
	protected void createSALESInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
		InvoiceHeader invoiceHeader, Product product, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice,
		String remark, long invoiceLineSubType, boolean oneGSHFoundWithoutAPrice, long processBU_ID,  ArrayList invoiceLineActivitiesPerProcBU)
		throws ServerArchipelException {
	
		// Variable definition
		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		Double dPrice = null;
		double price = 0.0;
		double billQuantity = 0.0;
		double amount = 0.0;
	
		InvoiceLine invLine = null;
	
		ArrayList distributionPoints = null;
		ArrayList processedCostCenter = new ArrayList();
		ArrayList costCenterReportLinesSplit = null;
		ArrayList costCenterInvoiceLinesSplit = null;
		long prevCostCenter_ID = -1;
	
		updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
		fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup()); 
	
		// Split mode 2 is the only mode that splits by cost center. The distribution points are
		// loaded once, before the loop over the prices.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection( invoiceHeader.getCustomer().getID(),
				-1,-1,-1,-1,-1,-1,-1,-1);
		}
	
		// Hashtable key order is unspecified, so the order in which lines are created per price is
		// not fixed.
		Iterator it = costCenterReportLinesPerPrice.keySet().iterator();
		while (it.hasNext()) {
			dPrice = (Double) it.next();
	
			costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
			costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);
	
			// Splitting only on Cost Center splitting by distribution point
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size() > 1) {
				// Process the cost centers in order of their ID
				Collections.sort(distributionPoints, new MyDistributionPointComparator());
	
				Iterator itCC = distributionPoints.iterator();
				prevCostCenter_ID = -1;
				while (itCC.hasNext()) {
					CostCenter costCenter = ((DistributionPoint) itCC.next()).getCostCenter();
	
					// CostCenter instances are matched with equals, so a cost center reached
					// through several distribution points is billed only once per call.
					if (!processedCostCenter.contains(costCenter)) { // If we have more then one distribution point on a cost center it would be processed multiple times
						costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
						costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
						ArrayList invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
	
						if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
							billQuantity = processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0);
							if (billQuantity != 0.0) {
								// Together with the sort, this skips a distribution point whose
								// cost center equals the one just handled.
								if (prevCostCenter_ID != costCenter.getID()) { // If we have more then one distribution point on a cost center it would be processed in a double loop
									amount = getTotalAmountCostCenterReport(costCenterReportLinesSplit);
									price = 0.0;
									if (oneGSHFoundWithoutAPrice) {
										// When a GSH was found without a price, the line carries
										// -999.0 instead of 0.0 as its price; the amount still
										// comes from the report lines.
										price = -999.0;
									}
									
									invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, product,
										null, null, null, null, 0, 0, price, 0.0, billQuantity, (int) billQuantity, 0, amount,processBU_ID);
									if (!remark.equals("")){
										// The remark is expected to start with a separator
										// character, which substring(1) drops before the resource
										// prefix is added. An empty remark adds nothing; a null
										// remark is not allowed.
										invLine.setRemark(res.getString(" invLine_Remark1")+remark.substring(1));						
									}
									// Round the amount to the precision of the currency
									invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
									invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
									invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
									invLine.setInvoiceLineSubType(invoiceLineSubType);
									
									// Align the amounts of the activities with the billed amount of the line
		 							boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
									if (invoiceLineActivitiesPerProcBUSplit != null && invoiceLineActivitiesPerProcBUSplit.size() >= 1) {
									 	InvoiceLineActivity ilA = null;
									 	it = invoiceLineActivitiesPerProcBUSplit.iterator();
									 	double sumAmount = 0;
									 	while(it.hasNext()) {
									 		ilA = (InvoiceLineActivity) it.next();
									 		// only with one processing businessUnit the activity of the invoice businessUnit is dropped
									 		if(! hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()){
								 				// With a single processing business unit, the
								 				// activity of the invoice business unit is removed.
								 				it.remove();
											}
									 		else{ // round the remaining activities
									 			ilA.setAmount(ABSUtil.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
									 			sumAmount += ilA.getAmount();
								 				ilA.setInvoiceLine(invLine);	
									 		}			
								 		}	
									 	// add the rounding rest to the last activity
								 		if(ilA != null) {
									 		// The activities are rounded one by one, so their sum
									 		// can drift from the rounded line amount. The
									 		// difference goes to the last activity. Example with 2
									 		// decimals: line 10.00, three activities of 3.333
									 		// round to 3.33 each, sum 9.99, balance 0.01, last
									 		// activity becomes 3.34.
									 		double balance = invLine.getAmount() - sumAmount;
									 		ilA.setAmount(ABSUtil.round(ilA.getAmount()+balance, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
								 		}
								 		invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBUSplit);
								 	}							
								}
							}
						}
	
						// The cost center is marked as processed even when it produced no line, so
						// it is not extracted again.
						processedCostCenter.add(costCenter);
					}
					// This is updated for every distribution point, including skipped ones, so
					// consecutive points of one cost center compare equal.
					prevCostCenter_ID = costCenter.getID();
				}
			} else { // no cost center splitting
				// Evaluate all the report Lines
				billQuantity = getTotalQuantityCostCenterReport(costCenterReportLines);
				// A price whose report lines total zero quantity produces no invoice line and
				// leaves the activities untouched.
				if (billQuantity != 0.0) {
					amount = getTotalAmountCostCenterReport(costCenterReportLines);
					price = 0.0;
					if (oneGSHFoundWithoutAPrice) {
						price = -999.0;
					}
					ProductListPerCustomer plpc = null;
					// Any failure while looking up the customer product list is ignored; the line
					// is then created without a custom code or description.
					try {
						plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(invoiceHeader.getCustomer().getID(), product.getID(), -1);
					} catch (Exception e) {
						plpc = null;
					}
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, product, null, null,
						(plpc != null ? plpc.getCustomCode() : null), (plpc != null ? plpc.getCustomDescription() : null), 0, 0, price, 0.0, billQuantity, (int) billQuantity, 0, amount, processBU_ID);
					if (!remark.equals("")){
						invLine.setRemark(res.getString(" invLine_Remark1")+remark.substring(1));						
					}
					// Round the amount to the precision of the currency
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					invLine.setInvoiceLineSubType(invoiceLineSubType);
	
					// Align the amounts of the activities with the billed amount of the line
		 			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if (invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1) {
					 	InvoiceLineActivity ilA = null;
					 	it = invoiceLineActivitiesPerProcBU.iterator();
					 	double sumAmount = 0;
					 	while(it.hasNext()) {
					 		ilA = (InvoiceLineActivity) it.next();
					 		// If hasMoreBU keep the original amount and do the booking to more then one BU
					 		if(! hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()){
				 				it.remove();
				 			} else { // Round
					 			ilA.setAmount(ABSUtil.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					 			sumAmount += ilA.getAmount();
				 				ilA.setInvoiceLine(invLine);	
					 		}			
				 		}
				 		
				 		// add the rounding rest to the last activity
				 		if(ilA != null) {
					 		double balance = invLine.getAmount() - sumAmount;
					 		ilA.setAmount(ABSUtil.round(ilA.getAmount()+balance, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				 		}
				 		
				 		invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
				 	}			
				}
			}
	
			// These are reset so that no list from one price carries over to the next key.
			costCenterReportLines = null;
			costCenterInvoiceLines = null;
		}
	}

	/**
	 * Prepare the data before calling the create product invoice line method
	 * <p>
	 * @param proxyPL IN ProxyPL
	 * @param logProcessing IN ScheduledProcessLog
	 * @param invoiceHeader IN InvoiceHeader
	 * @param costCenterReportLinesPerProductSizePrice IN Hashtable <ProductSizePrice, ArrayList<CostCenterReportLine>>
	 * @param costCenterInvoiceLinesPerProductSizePrice IN Hashtable <ProductSizePrice, ArrayList<CostCenterInvoiceLine>>
	 * @param invoiceLineSubType IN long the subtype of the line
	 * @param invoiceLineActivitiesPerProductSizePrice IN Hashtable product/size ArrayList<InvoiceLineActivities>
	 * @throws ServerArchipelException
	 */
	protected void createSALESInvoiceLineForWOLE(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
		InvoiceHeader invoiceHeader, Hashtable costCenterReportLinesPerProductSizePrice, Hashtable costCenterInvoiceLinesPerProductSizePrice, long invoiceLineSubType, 
		Hashtable invoiceLineActivitiesPerProductSizePrice) throws ServerArchipelException {

		ProductSizePrice psp = null;
		Product product = null;
		SizeDefinition size = null;
		double price = 0.0;
		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		ArrayList invoiceLineActivitiesPerProcBU = null;
		// Variable definition
		double billedQuantity = 0.0;
		double amount = 0.0;

		InvoiceLine invLine = null;

		ArrayList distributionPoints = null;
		ArrayList processedCostCenter = new ArrayList();
		ArrayList costCenterReportLinesSplit = null;
		ArrayList costCenterInvoiceLinesSplit = null;
		ArrayList invoiceLineActivitiesPerProcBUSplit = null;
		long prevCostCenter_ID = -1;

		// Same flow as createSALESInvoiceLine, but keyed by product, size and price. It books with
		// the session's current business unit instead of a passed one.
		showDebugMessage(proxyPL, logProcessing, 3, "create SALES Invoice Line For WOL Emblem ");
		
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection( invoiceHeader.getCustomer().getID(), -1,-1,-1,-1,-1,-1,-1,-1);
		}

		Iterator it = costCenterReportLinesPerProductSizePrice.keySet().iterator(); 
		while (it.hasNext()) {
			
			psp = (ProductSizePrice) it.next();
			// The price comes from the key itself, not from the report lines.
			price = psp.getPrice();
			
			// load the Product Size definition
			product = new Product(psp.getProduct_ID());
			size = new SizeDefinition(psp.getSizeDefinition_ID());
			loadProductFromList(product);
			loadSizeDefinitionFromList(size);
			
			updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
			updateStrDescription(size, invoiceHeader.getCustomer().getLanguage());
			
			costCenterReportLines = (ArrayList) costCenterReportLinesPerProductSizePrice.get(psp);
			costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerProductSizePrice.get(psp);
			invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProductSizePrice.get(psp);
	
			// Splitting only on Cost Center splitting by distribution point
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size() > 1) {
				// Process the cost centers in order of their ID
				Collections.sort(distributionPoints, new MyDistributionPointComparator());
	
				Iterator itCC = distributionPoints.iterator();
				prevCostCenter_ID = -1;
				while (itCC.hasNext()) {
					CostCenter costCenter = ((DistributionPoint) itCC.next()).getCostCenter();
	
					if (!processedCostCenter.contains(costCenter)) { // If we have more then one distribution point on a cost center it would be processed multiple times
						costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
						costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
						// split the invoice line activities by cost center
						invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
	
						if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
							billedQuantity = processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0);
							if (billedQuantity != 0.0) {
								if (prevCostCenter_ID != costCenter.getID()) { // If we have more then one distribution point on a cost center it would be processed in a double loop
									amount = getTotalAmountCostCenterReport(costCenterReportLinesSplit);
									
									// create the invoiceLine
									invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, 
											product, size, null, null, null,
											0, 0, price, 0.0, billedQuantity, (int) billedQuantity, 0, amount,session.getCurrentBusinessUnit().getID());
									// Round the amount to the precision of the currency
									invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); 
									invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
									invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
									
									// only create the activities if we have more then one BU
									boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
									// Activities are attached only when more than one business
									// unit is involved. With a single one, the line has no
									// activity records.
									if(hasMoreBU) {
										createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);	
									}
									invLine.setInvoiceLineSubType(invoiceLineSubType);
								}
							}
						}
						processedCostCenter.add(costCenter);
					}
					prevCostCenter_ID = costCenter.getID();
				}
			} else { // no cost center splitting
				// Evaluate all the report Lines
				billedQuantity = getTotalQuantityCostCenterReport(costCenterReportLines);
				if (billedQuantity != 0.0) {
					amount = getTotalAmountCostCenterReport(costCenterReportLines);
					
					// size.getCode() is evaluated here, so the size definition must have been
					// loaded.
					showDebugMessage(proxyPL, logProcessing, 4,
		 			   "Product=" + product.getCode() +", SizeDef=" + size.getCode() +", BilledQty=" + billedQuantity + ", SalesPrice=" + price);
					
					// create the invoiceLine
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, 
							product, size, null,
							null, null, 0, 0, price, 0.0, billedQuantity, (int) billedQuantity, 0,  amount,session.getCurrentBusinessUnit().getID());
					
					// Round the amount to the precision of the currency
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); 
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					
					// only create the activities if we have more then one BU
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if(hasMoreBU) {
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);	
					}
					invLine.setInvoiceLineSubType(invoiceLineSubType);
				}
			}
	
			costCenterReportLines = null;
			costCenterInvoiceLines = null;
		}
	}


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
                    // flag, other items the general repair flag; a repair without an item keeps its own flag.
                    if (rh.getRepairType().getCategory() == 1) {
                        if (rh.getUniqueItem() != null ? rh.getUniqueItem().isCustomerOwned() : rh.isCustomerOwned()) {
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


	/**
	 * Creates the prep charge and emblem invoice lines.
	 *
	 * @param proxyPL the progress listener
	 * @param logProcessing the process log file
	 * @param invoiceHeader the invoice header
	 * @param issueLines the issue lines
	 * @param emblemHistories the emblem histories
	 * @param customer the customer
	 * @throws ServerArchipelException the server archipel exception
	 */
	protected void createEMBLEMInvoiceLines(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader,ArrayList issueLines, ArrayList emblemHistories,Customer customer) throws ServerArchipelException
	{
		// The method returns early only when both lists are empty; either one alone is still
		// processed.
		if (issueLines==null || issueLines.size()==0)
			if (emblemHistories==null || emblemHistories.size()==0)
				return;
		
		if (issueLines!=null && issueLines.size()!=0)
		{
		ArrayList distinctCostCenters = new ArrayList();
		
		double billQty=0;
		
		double amount=0;
		// Prep charges are free until the customer's active date plus its no-prep-charge days;
		// earlier lines get status 4 below.
		Date endFreeDate = ABSUtil.getDatePlusDays(invoiceHeader.getCustomer().getDateActive(), invoiceHeader.getCustomer().getDaysNoPrepCharge());
		showDebugMessage(proxyPL,logProcessing,2,"End Free Date=" + endFreeDate);
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean priceNull=false;
		BusinessUnit processBU=null;
		IPOPrice poPrice;
		double price;
		Iterator it = issueLines.iterator();
		while (it.hasNext())
		{
			IssueHistory ih = (IssueHistory)it.next();
			if (processBU==null)
				processBU=ih.getProcessBusinessUnit();
			// A line without a reason code is priced with reason ID -1.
			poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(),invoiceHeader.getEndDate(),ih.getReasonCode()==null?-1:ih.getReasonCode().getID());
			// -999 marks a missing prep-charge price; it is kept only where the status branches
			// below leave it unchanged.
			price=poPrice==null?-999:poPrice.getPrice();	
			// issue lines with status 1 or 2 keep their status
			if (ih.getIssueStatus()==1 ||ih.getIssueStatus()==2)
			{
				// Lines with status 1 or 2 keep their status, but a missing price is stored as 0
				// instead of -999.
				if (poPrice==null)
					price=0;	
			}
			else
			{
				// Status assignment order matters: a disallowed reason (3) wins over the free
				// period (4), which wins over a missing price (5). Only a status 0 line can become
				// 3.
				if (ih.getReasonCode().isAllowPrepCharges()==false&&ih.getIssueStatus()==0)
					ih.setIssueStatus(3);
				else
				if (ABSUtil.compareSQLDates(exportProteus==false?ih.getAssignDate():ih.getInCircDate() ,endFreeDate)<0)
					ih.setIssueStatus(4);
				else
					if (poPrice==null)
						ih.setIssueStatus(5);
					else //price is fine: reset a status 5 line to status 0
						if (ih.getIssueStatus()==5)
							ih.setIssueStatus(0);
			}

			// A status 3 line with no price stores 0 rather than -999.
			if (ih.getIssueStatus()==3&&poPrice==null)
				price=0;
			ih.setPrepCharge(price);
			// Without a price the amount is 0; otherwise price times quantity, rounded to the
			// currency's decimals. Example: 1.25 * 3 with 2 decimals gives 3.75.
			ih.setAmount(poPrice==null?0:ABSUtil.round(price*ih.getQuantity(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			showDebugMessage(proxyPL,logProcessing,6,"IssueHistoryID=" + ih.getID() + ", QTY=" + ih.getQuantity()+ ", price=" + price + ", ReasonCodeID=" + (ih.getReasonCode()==null?-999:ih.getReasonCode().getID())  + ", STATUS=" + ih.getIssueStatus()+ ", ASSIGNDATE=" + (exportProteus==false?ih.getAssignDate():ih.getInCircDate())	+ " ON BusinessUnit_ID= " + processBU.getID());
			// Only status 0 lines are billed and added to the cost-center and business-unit
			// aggregates.
			if (ih.getIssueStatus()==0)
			{
				insertOrUpdateCostCenterReport(costCenterReportLines,ih.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(exportProteus==false?ih.getAssignDate():ih.getInCircDate()),ABSUtil.getWeekNumber(exportProteus==false?ih.getAssignDate():ih.getInCircDate()),ih.getQuantity(),ih.getAmount());
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,ih.getDistributionPoint().getCostCenter(),ih.getQuantity(),ih.getAmount());
				// The cost center is passed only when invoices are split per cost center (2), so
				// activities can be extracted per cost center later. The week here always comes
				// from the assign date.
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ih.getProcessBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices()!=2?null:ih.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(ih.getAssignDate()), ABSUtil.getWeekNumber(ih.getAssignDate()), ih.getQuantity(), ih.getAmount());
				amount+=ih.getAmount();
				billQty+=ih.getQuantity();
				if (existsCostCenter(distinctCostCenters,ih.getDistributionPoint().getCostCenter().getID())==false)
					distinctCostCenters.add(ih.getDistributionPoint().getCostCenter());
			}
			// One unpriced line is enough to flag the whole prep-charge invoice line with price
			// -999.
			if (price==-999)
				priceNull=true;
		}
		// Split mode 2 gives one invoice line per distinct cost center; any other value gives a
		// single line.
		if (invoiceHeader.getCustomer().getSplitInvoices()!=2)
		{
			// No invoice line is created when nothing was billed.
			if (billQty!=0)
			{
				InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader, "PREP CHARGE",
						getInvLineDescription(invoiceLineTypes[12],invoiceHeader.getCustomer().getLanguage())
						,billQty,0.0,0.0,
				ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),processBU.getID());
				// Subtype 9 is the prep-charge line; emblem lines below use 10.
				invLine.setInvoiceLineSubType(9L);
				invLine.setPrice(priceNull?-999:0);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
			// Per-business-unit activities are attached only when hasMoreBU reports true.
			if (hasMoreBU)
				createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			}
		}else
		{
			//per cost center -> id=2;
			Iterator itCC = distinctCostCenters.iterator();
			while (itCC.hasNext())
			{
				CostCenter costCenter = (CostCenter)itCC.next();
				ArrayList costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
				ArrayList costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
				if (costCenterReportLinesSplit!=null&&costCenterReportLinesSplit.size()>0)
				{
			// The quantity is recomputed from this cost center's report lines, overwriting the
			// overall total.
			billQty =processCostCenterReport(costCenterReportLinesSplit,0.0,0.0,0,false,0);
			if (billQty!=0)
			{
				InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader,"PREP CHARGE",
				getInvLineDescription(invoiceLineTypes[12],invoiceHeader.getCustomer().getLanguage())
				,billQty,0.0,0.0,
				ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),processBU.getID());
				invLine.setInvoiceLineSubType(9L);
				invLine.setPrice(priceNull?-999:0);
				invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);
			}
				}
			}
		}
		
	
		costCenterReportLines = null;
		costCenterInvoiceLines=null;
		invoiceLineActivitiesPerProcBU=null;
		}
		
		if (emblemHistories!=null && emblemHistories.size()!=0)
		{
		double price=0;
		int billQty=0;
		double amount=0;
		// Emblem specification 1 or 3 produces one invoice line per emblem type; any other value
		// produces a single line.
		boolean detailed = (customer.getEmblemSpecification()==3 || customer.getEmblemSpecification()==1);
		Iterator it = emblemHistories.iterator();
		// emblem histories grouped per emblem type and per emblem charge
		Hashtable [] prices = new Hashtable[4];
		for (int i=0;i<4;i++)
			prices[i]= new Hashtable();
		ArrayList costCenterReportLines_OTHER = new ArrayList();
		ArrayList costCenterInvoiceLines_OTHER = new ArrayList();
		ArrayList costCenterReportLines_COMPANY = new ArrayList();
		ArrayList costCenterInvoiceLines_COMPANY = new ArrayList();
		ArrayList costCenterReportLines_NAME = new ArrayList();
		ArrayList costCenterInvoiceLines_NAME = new ArrayList();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_OTHER = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_COMPANY = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_NAME = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		while (it.hasNext())
		{
			EmblemHistory eh = (EmblemHistory)it.next();
			// A history without both product and size is priced through its template line. One
			// with no template line either is skipped with a warning.
			if (eh.getEmblemProduct()==null || eh.getSizeDefinition()==null)
			{
				if (eh.getEmblemTemplateLine()==null)
				{
					showWarningMessage(proxyPL,logProcessing,"\t\tCustomer " + customer.getNumber() + ": Emblem History line is neither product nor emblem template !");
					continue;
				}
				// The template line gets a new template that holds only this customer before the
				// type 7 price lookup.
				eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(customer);
				GenericPrice gp = pdPrices.findPrice(7,eh.getEmblemTemplateLine(),invoiceHeader.getInvoiceDate());
				eh.setEmblemCharge(gp==null?-999:gp.getPrice());
				
			}
			else
			{
				// A temporary template line is built, so the history's own template line is not
				// changed by the lookup.
				EmblemTemplateLine etl = new EmblemTemplateLine();
				if (eh.getEmblemTemplateLine()!=null)
					etl.setID(eh.getEmblemTemplateLine().getID());
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(customer);
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				GenericPrice gp = pdPrices.findPrice(7,etl,invoiceHeader.getInvoiceDate());
				showDebugMessage(proxyPL,logProcessing,4,"general price for " + eh.getEmblemProduct().getID() + " size " + eh.getSizeDefinition().getID()
				+ " is " + gp
				);

				eh.setEmblemCharge(gp==null?-999:gp.getPrice());
			}
			// The charge, autoboxed to Double, is the key, so every unpriced history shares the
			// -999 group.
			ArrayList al = (ArrayList)prices[eh.getEmblemType()].get(eh.getEmblemCharge());
			if (al==null)
			{
				al = new ArrayList();
				prices[eh.getEmblemType()].put(eh.getEmblemCharge(),al);
			}
			// a missing price is marked with -999
			if (eh.getEmblemCharge()==-999)
				price=-999;
			
			// Only status 0 histories enter the price groups, but every history gets an amount.
			if (eh.getStatus()==0)
			al.add(eh);
			// An unpriced history gets amount 0, so it adds quantity but no money.
			if (eh.getEmblemCharge()==-999)
				eh.setAmount(0);
			else
				eh.setAmount(ABSUtil.round(eh.getEmblemCharge()*eh.getQuantity(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			if (eh.getStatus()==0)
			{
				// In detailed mode each emblem type keeps its own aggregates; types outside 1 to 3
				// are counted in the totals but get no aggregates.
				if (detailed)
				{
					// emblem types: 3 = other, 1 = company, 2 = name
					if (eh.getEmblemType()==3)
					{
				insertOrUpdateCostCenterReport(costCenterReportLines_OTHER,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_OTHER,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_OTHER, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
					}
					else
					if (eh.getEmblemType()==1)
					{
						insertOrUpdateCostCenterReport(costCenterReportLines_COMPANY,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
						insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COMPANY,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_COMPANY, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
					}
					else
					if (eh.getEmblemType()==2)
					{

						insertOrUpdateCostCenterReport(costCenterReportLines_NAME,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
						insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_NAME,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_NAME, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
					}
				}
				else
				{
				insertOrUpdateCostCenterReport(costCenterReportLines,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
				}
			billQty+=eh.getQuantity();
			amount+=eh.getAmount();
			}
		}
		if (detailed)
		{
			boolean hasElem=false;
			// Quantity and amount are reset per type and rebuilt from the price groups, replacing
			// the totals from the loop above.
			for (int i=0;i<4;i++)
			{
				Enumeration iter = prices[i].keys();
			hasElem=false;
			billQty=0;
			amount=0;
			while(iter.hasMoreElements())
			{
				hasElem=true;
				Double dPrice = (Double)iter.nextElement();
				ArrayList al =(ArrayList)prices[i].get(dPrice);
				Iterator it2 = al.iterator();
				while (it2.hasNext())
				{
					EmblemHistory eh = (EmblemHistory)it2.next();

					billQty+=eh.getQuantity();
					amount+=eh.getAmount();
				}
			}
			// A type with an empty table gets no line. For type 0 the description stays null.
			if (hasElem==true)
			{
				String description=null;
				if (i==3)
					description=res.getString("txtOtherEmblems");
				else
					if (i==1)
						description=res.getString("txtCompanyEmblems");
					else
						if (i==2)
							description=res.getString("txtNameEmblems");
				// A type whose rounded amount is 0 gets no invoice line, even when it has
				// quantity.
				if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())==0)
					continue;
				InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader, "EMBLEM",
				description
				,billQty,0.0,0.0,
				ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),session.getCurrentBusinessUnit().getID());
				invLine.setInvoiceLineSubType(10L);
				invLine.setPrice(price);
				if (i==3)
				{
					invLine.setAllCostCenterReportLines(costCenterReportLines_OTHER);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_OTHER);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU_OTHER);
					if (hasMoreBU)
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_OTHER, invLine);
				}
				else
					if (i==1)
					{
						invLine.setAllCostCenterReportLines(costCenterReportLines_COMPANY);
						invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_COMPANY);
						boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU_COMPANY);
						if (hasMoreBU)
							createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_COMPANY, invLine);
					}
					else
						if (i==2)
						{
							invLine.setAllCostCenterReportLines(costCenterReportLines_NAME);
							invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_NAME);
							boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU_NAME);
							if (hasMoreBU)
								createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_NAME, invLine);

						}
			}
			}
		}
		else
		{
			// In non-detailed mode a single line is created only for a nonzero rounded amount.
			if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0)
			{
		InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader, "EMBLEM",
		getInvLineDescription(invoiceLineTypes[12],invoiceHeader.getCustomer().getLanguage())
		,billQty,0.0,0.0,
		ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),session.getCurrentBusinessUnit().getID());
		invLine.setInvoiceLineSubType(10L);
		invLine.setPrice(price);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
		if (hasMoreBU)
			createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			}
		}
		costCenterReportLines_OTHER  = null;
		costCenterInvoiceLines_OTHER  = null;
		costCenterReportLines_COMPANY=null;
		costCenterInvoiceLines_COMPANY=null;
		costCenterReportLines_NAME=null;
		costCenterInvoiceLines_NAME=null;
		costCenterReportLines=null;
		costCenterInvoiceLines=null;
}
	}


	/**
	 * Prices each label print line, totals the billable ones by code and name type, and turns the
	 * totals into invoice lines with their cost-center and business-unit details.
	 */
	protected void createLABELInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList printLabelLines, CostCenter defaultCostCenter) throws ServerArchipelException, IOException {
		// A null or empty list creates nothing and leaves the header untouched.
		if (printLabelLines == null || printLabelLines.size() == 0)
			return;

		IPOPrice poPriceCode = null;
		// Code labels are priced only when the customer has a code layout. The customer-specific
		// price (kind 1) is tried first, then the general price of that layout, both as of the
		// invoice end date.
		if (invoiceHeader.getCustomer().getCodeLabelLayout() != null) {
			//on prend d'abord le tarif du client,
			//sinon celui du label layout.
			poPriceCode =
					pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader
							.getEndDate(), 1);
			if (poPriceCode == null) {
				showDebugMessage(proxyPL, logProcessing, 2, "CustomerLabelLayoutPrice not defined for code label layout "
						+ invoiceHeader.getCustomer().getCodeLabelLayout().getCode());
				poPriceCode =
						pdLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getCodeLabelLayout().getID(),
								invoiceHeader.getEndDate());
				if (poPriceCode == null) {
					showDebugMessage(proxyPL, logProcessing, 2, "LabelLayoutPrice not defined for code label layout "
							+ invoiceHeader.getCustomer().getCodeLabelLayout().getCode());
				}
			}
			if (poPriceCode != null) {
				showDebugMessage(proxyPL, logProcessing, 2, "Price for Code label layout "
						+ invoiceHeader.getCustomer().getCodeLabelLayout().getCode() + "=" + poPriceCode.getPrice());
			}
		}

		IPOPrice poPriceName = null;
		// Name labels follow the same fallback as code labels, with customer price kind 2.
		if (invoiceHeader.getCustomer().getNameLabelLayout() != null) {
			poPriceName =
					pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader
							.getEndDate(), 2);
			if (poPriceName == null) {
				showDebugMessage(proxyPL, logProcessing, 2, "CustomerLabelLayoutPrice not defined for name label layout "
						+ invoiceHeader.getCustomer().getNameLabelLayout().getCode());
				poPriceName =
						pdLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getNameLabelLayout().getID(),
								invoiceHeader.getEndDate());
				if (poPriceName == null) {
					showDebugMessage(proxyPL, logProcessing, 2, "LabelLayoutPrice not defined for name label layout "
							+ invoiceHeader.getCustomer().getNameLabelLayout().getCode());
				}
			}
			if (poPriceName != null) {
				showDebugMessage(proxyPL, logProcessing, 2, "Price for Name label layout "
						+ invoiceHeader.getCustomer().getNameLabelLayout().getCode() + "=" + poPriceName.getPrice());
			}

		}
		//separation code and name labels...
		double billQtyCode = 0.0;
		double amountCode = 0.0;
		// -999 is the "no price" marker checked at line 112. It is also the value handed to the
		// invoice lines' setPrice when neither price lookup found anything.
		double priceCode = (poPriceCode == null ? -999 : poPriceCode.getPrice());
		ArrayList costCenterReportLinesCode = new ArrayList();
		ArrayList costCenterInvoiceLinesCode = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBUCode = new ArrayList();

		double billQtyName = 0.0;
		double amountName = 0.0;
		double priceName = (poPriceName == null ? -999 : poPriceName.getPrice());
		ArrayList distinctCostCenters = new ArrayList();
		BusinessUnit processBU = null;
		ArrayList costCenterReportLinesName = new ArrayList();
		ArrayList costCenterInvoiceLinesName = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBUName = new ArrayList();

		Iterator it = printLabelLines.iterator();
		while (it.hasNext()) {
			PrintQueue printQueue = (PrintQueue) it.next();
			// The first print queue's business unit becomes the process unit for every invoice
			// line created. The early return at line 22 guarantees the loop runs at least once, so
			// it is set before use.
			if (processBU == null) {
				processBU = printQueue.getBusinessUnit();
			}

			// Label type 1 is billed at the code price and every other type at the name price. The
			// block below can still replace this price.
			printQueue.setPrice(printQueue.getLabelLayout().getLabelType() == 1 ? priceCode : priceName);
			// When the customer has no layout for this label type, the price comes from the print
			// queue's own layout. The line also gets status 1, so the status-0 test at line 120
			// keeps it out of every total and cost-center list below.
			if ((printQueue.getLabelLayout().getLabelType() == 1
					&& invoiceHeader.getCustomer().getCodeLabelLayout() == null)
					|| 
				(printQueue.getLabelLayout().getLabelType() == 2
					&& invoiceHeader.getCustomer().getNameLabelLayout() == null)) {
				//Si la customer n'a pas defini de label layout code/name, le prix utilise 
				//pour la facturation des codes labels vient de la label layout defini dans le print queue.
				printQueue.setStatus(1);
				IPOPrice poPriceLL =
						pdLabelLayoutPrice.getActualPrice(printQueue.getLabelLayout().getID(), invoiceHeader.getEndDate());
				if (poPriceLL != null) {
					printQueue.setPrice(poPriceLL.getPrice());
				} else {
					// With no layout price, the line is priced at 0, not -999, so its amount is 0
					// either way.
					printQueue.setPrice(0.0);
				}
			}
			// The -999 marker means no price was found, so such lines get amount 0 rather than a
			// negative one. Any real price is multiplied by quantity, for example 0.25 × 40 =
			// 10.0.
			printQueue.setAmount(printQueue.getPrice() == -999 ? 0.0 : (printQueue.getPrice() * printQueue.getQuantity()));
			
			showDebugMessage(proxyPL, logProcessing, 3, 
					(printQueue.getLabelLayout().getLabelType() == 1 ? "CODE" : "NAME")
						+ "LabelLayout " + printQueue.getLabelLayout().getCode()
						+ ", QTY=" + printQueue.getQuantity()
						+ ", STATUS=" + printQueue.getStatus()
						+ ", CREATIONDATE=" + printQueue.getCreationDate());
			// Only status-0 lines feed the quantities, amounts and cost-center lists. A line
			// already at another status is priced and logged but never billed here.
			if (printQueue.getStatus() == 0) {
				CostCenter cc = null;
				// Lines without a wearer employment are charged to the default cost center. If
				// that is null, the getID call below throws.
				if (printQueue.getWearerEmployment() != null) {
					cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
				} else {
					cc = defaultCostCenter;
				}
				// Each cost center is recorded once, compared by ID, and this list drives the
				// per-cost-center loop in split mode.
				if (!existsCostCenter(distinctCostCenters, cc.getID()))
					distinctCostCenters.add(cc);
				if (printQueue.getLabelLayout().getLabelType() == 1) {
					//------------------ LAYOUT CODE -----------------
					insertOrUpdateCostCenterReport(costCenterReportLinesCode, cc,
							ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())),
							printQueue.getQuantity(), printQueue.getAmount());
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesCode, cc, printQueue.getQuantity(),
							printQueue.getAmount());
					// When split mode is 2, activities are keyed by cost center so they can be
					// extracted per cost center later. Otherwise the cost center is null and
					// activities group by business unit and week only.
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUCode, printQueue
							.getBusinessUnit(),
							(invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null
									: cc), ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(),
							printQueue.getAmount());
					amountCode += printQueue.getAmount();
					billQtyCode += printQueue.getQuantity();
				} else {
					//------------------ LAYOUT NAME -----------------
					insertOrUpdateCostCenterReport(costCenterReportLinesName, cc,
							ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())),
							printQueue.getQuantity(), printQueue.getAmount());
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesName, cc, printQueue.getQuantity(),
							printQueue.getAmount());
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUName, printQueue
							.getBusinessUnit(),
							(invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null
									: cc), ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(),
							printQueue.getAmount());
					amountName += printQueue.getAmount();
					billQtyName += printQueue.getQuantity();
				}
			}
		}
		// Split mode 2 builds one code line and one name line per distinct cost center. Any other
		// value builds at most one code line and one name line for the whole header.
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			// A type with zero billed quantity produces no invoice line, even if some labels of
			// that type were priced.
			if (billQtyCode != 0.0) {
				InvoiceLine invLineCode =
						createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
								invoiceHeader,
								res.getString("invoiceLineCode_CodeLabel"), getInvLineDescription(
										invoiceLineTypes[12], invoiceHeader.getCustomer()
												.getLanguage()), billQtyCode, // business quantity
						0.0, // bonus quantity
						0.0, // retail
						ABSUtil.round(amountCode, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
						processBU.getID());
				// Every label invoice line, code or name, split or not, gets subtype 11.
				invLineCode.setInvoiceLineSubType(11L);
				invLineCode.setPrice(priceCode);
				invLineCode.setAllCostCenterReportLines(costCenterReportLinesCode);
				invLineCode.setAllCostCenterInvoiceLines(costCenterInvoiceLinesCode);
				// Per-business-unit activity rows are attached only when the lines span more than
				// one business unit.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUCode);
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUCode, invLineCode);
			}
			if (billQtyName != 0.0) {
				InvoiceLine invLineName =
						createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
								invoiceHeader,
								res.getString("invoiceLineCode_NameLabel"), getInvLineDescription(
										invoiceLineTypes[12], invoiceHeader.getCustomer()
												.getLanguage()), billQtyName, // business quantity
						0.0, // bonus quantity
						0.0, // retail
						ABSUtil.round(amountName, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
						processBU.getID());
				invLineName.setInvoiceLineSubType(11L);
				invLineName.setPrice(priceName);
				invLineName.setAllCostCenterReportLines(costCenterReportLinesName);
				invLineName.setAllCostCenterInvoiceLines(costCenterInvoiceLinesName);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUName);
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUName, invLineName);
			}
		} else {
			// Multiple invoices per cost center.
			Iterator itCC = distinctCostCenters.iterator();
			while (itCC.hasNext()) {
				CostCenter costCenter = (CostCenter) itCC.next();
				ArrayList costCenterReportLinesSplitCode = extractCostCenterReport(costCenterReportLinesCode, costCenter
						.getID());
				ArrayList costCenterInvoiceLinesSplitCode = extractCostCenterInvoice(costCenterInvoiceLinesCode, costCenter
						.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplitCode =
						extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBUCode, costCenter.getID());
				if (costCenterReportLinesSplitCode != null && costCenterReportLinesSplitCode.size() > 0) {
					// In split mode the billed quantity is recomputed from this cost center's
					// report lines, not taken from the running total.
					billQtyCode = processCostCenterReport(costCenterReportLinesSplitCode, 0.0, 0.0, 0, false, 0);
					InvoiceLine invLineCode =
							createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
									invoiceHeader,
									res.getString("invoiceLineCode_CodeLabel"), getInvLineDescription(
											invoiceLineTypes[12], invoiceHeader.getCustomer()
													.getLanguage()), billQtyCode, // business quantity
							0.0, // bonus quantity
							0.0, // retail
							ABSUtil.round(amountCode, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
							processBU.getID());
					invLineCode.setInvoiceLineSubType(11L);
					invLineCode.setPrice(priceCode);
					invLineCode.setAllCostCenterReportLines(costCenterReportLinesSplitCode);
					invLineCode.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplitCode);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplitCode);
					if (hasMoreBU)
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplitCode, invLineCode);
				}
				ArrayList costCenterReportLinesSplitName = extractCostCenterReport(costCenterReportLinesName, costCenter
						.getID());
				ArrayList costCenterInvoiceLinesSplitName = extractCostCenterInvoice(costCenterInvoiceLinesName, costCenter
						.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplitName =
						extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBUName, costCenter.getID());
				if (costCenterReportLinesSplitName != null && costCenterReportLinesSplitName.size() > 0) {
					billQtyName = processCostCenterReport(costCenterReportLinesSplitName, 0.0, 0.0, 0, false, 0);
					InvoiceLine invLineName =
							createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
									invoiceHeader,
									res.getString("invoiceLineCode_NameLabel"), getInvLineDescription(
											invoiceLineTypes[12], invoiceHeader.getCustomer()
													.getLanguage()), billQtyName, // business quantity
							0.0, // bonus quantity
							0.0, // retail
							ABSUtil.round(amountName, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
							processBU.getID());
					invLineName.setInvoiceLineSubType(11L);
					invLineName.setPrice(priceName);
					invLineName.setAllCostCenterReportLines(costCenterReportLinesSplitName);
					invLineName.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplitName);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplitName);
					if (hasMoreBU)
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplitName, invLineName);
				}
			}
		}
	}

	/**
	 * Matches by cost center ID, not by object identity. A null or empty list gives false.
	 */
	protected boolean existsCostCenter(ArrayList ar, long costCenterID) {
		if (ar != null && ar.size() > 0) {
			Iterator it = ar.iterator();
			boolean existsCC = false;
			while (it.hasNext()) {
				CostCenter costCenter = (CostCenter) it.next();
				if (costCenter.getID() == costCenterID) {
					existsCC = true;
					break;
				}
			}
			return existsCC;
		} else {
			return false;
		}
	}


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


	/**
	 * Creates invoice lines for the delivery note special charges of a residential
	 * customer, one line per special charge and price, with the cost center taken
	 * from each client's DIP.
	 */
	protected void createRESIDENTIAL_SPECIAL_Customer_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
								ScheduledProcessLogFile logProcessing, 
								InvoiceHeader invoiceHeader,
								ArrayList clientDelNoteSpCharges)
		throws ServerArchipelException, IOException {
		
		if ( clientDelNoteSpCharges == null || clientDelNoteSpCharges.size() == 0 ) return;
		
		// The loop below only closes a group when the code or the active amount differs from the
		// previous element, so this sort must put equal code and amount next to each other;
		// otherwise one charge could be split over several invoice lines.
		Collections.sort(clientDelNoteSpCharges, new MyCDNSCComparator(invoiceHeader.getEndDate()));
		ArrayList processedCDNSPCharges = new ArrayList();
		InvoiceLine invLine;
		Iterator it = clientDelNoteSpCharges.iterator();
		SpecialCharge prevSpCharge = null;
		// Placeholder price before any element is read. It never reaches an invoice line, because
		// the first element finds the cost center lists empty and so closes no group.
		double price = -999.999;
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		while( it.hasNext() ) {
			ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge)it.next();
			
			// A group is closed only when something has been gathered and the current element has
			// a different code, or a different active amount at the invoice end date, from the
			// previous one.
			boolean createInvLine = (costCenterReportLines.size() != 0);
			if (createInvLine)
				createInvLine = (prevSpCharge != null && (!clientdeliverynotespeccharge.getSpecialCharge().getCode().equals(prevSpCharge.getCode()) ||
						clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate()) != price)
					);

			int billQty;
			DescriptionObject dObjSC;
			String descrSC;
			if (createInvLine) {
				// Quantity is taken from the gathered cost center report lines, computed with two
				// more decimals than the currency. For example, a currency with 2 decimals gives 4
				// here. The cast to int drops any fractional part.
				billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
																invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
																1);
				processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
																	1);
				descrSC = null;
				dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
				if (dObjSC == null)
					dObjSC = prevSpCharge.getDescription(plantLanguage);
				if (dObjSC != null)
					descrSC = dObjSC.getDescription();
				
				// A zero quantity creates no line. The lists are still reset below, so the charges
				// of that group are left without an invoice line.
				if (billQty != 0) {
                    invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                            invoiceHeader,
                            prevSpCharge.getCode(), 
                            descrSC,
                            billQty,
                            0, 0, 
                            ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                            price,
                            invoiceHeader.getInvoiceBusinessUnit().getID(), "");
                    invLine.setInvoiceLineSubType(37L);
                    invLine.setPrice(price);
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    // The counter is an instance field shared by all methods of this generator, so
                    // each created line gets the next number, starting at 1.
                    invLine.setTemporarDummyID(crtTemporarDummyID++);
                    
                    // Every charge of the closed group is linked to the new line and given the
                    // group price.
                    Iterator itP = processedCDNSPCharges.iterator();
                    while ( itP.hasNext() ) {
                        ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                        processedCDNSC.setInvoiceLine(invLine);
                        processedCDNSC.setPrice(price);
                    }
				}				
				
				// New lists are made here instead of clearing the old ones, because the line just
				// created keeps references to the old lists.
				costCenterReportLines = new ArrayList();
				costCenterInvoiceLines = new ArrayList();
				processedCDNSPCharges = new ArrayList();
			}
			
			// The cost center must be set before the two inserts below, which use it as their key.
			clientdeliverynotespeccharge.setCostCenter(pdClient.getDipAndCC(clientdeliverynotespeccharge.getClientDeliveryNote().getClient().getID()).getCostCenter());
			// When clientInvoicedBasedOn is 0, report lines are kept per delivery date; otherwise
			// they are kept per batch year and week.
			if ( clientInvoicedBasedOn == 0 ) {
				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
						clientdeliverynotespeccharge.getClientDeliveryNote().getDeliveryDate(),
						clientdeliverynotespeccharge.getQuantity() );
			} else {
				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getYear(),
						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getWeek(),
						clientdeliverynotespeccharge.getQuantity() );
				
			}
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getQuantity());
			processedCDNSPCharges.add(clientdeliverynotespeccharge);
	        // The charge and its amount are kept for the comparison on the next element, and as
	        // the data of the last group after the loop.
	        prevSpCharge = clientdeliverynotespeccharge.getSpecialCharge();
	        price = clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			
		}
		
		// The last group is never closed inside the loop, so it is flushed here. The input list is
		// not empty, so prevSpCharge is set at this point.
		int billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
				1);
		processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
														1);
		String descrSC = null;
		// The customer language is tried first and the plant language second. If neither has a
		// description, the line gets a null description.
		DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObjSC == null)
			dObjSC = prevSpCharge.getDescription(plantLanguage);
		if (dObjSC != null)
			descrSC = dObjSC.getDescription();
		
		if (billQty != 0) {
            invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                    invoiceHeader,
                    prevSpCharge.getCode(), 
                    descrSC,
                    billQty,
                    0, 0,
                    ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                    price,
                    session.getCurrentBusinessUnit().getID(), "");
            invLine.setInvoiceLineSubType(37L);
            invLine.setPrice(price);
            invLine.setAllCostCenterReportLines(costCenterReportLines);
            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            invLine.setTemporarDummyID(crtTemporarDummyID++);
            
            Iterator itP = processedCDNSPCharges.iterator();
            while ( itP.hasNext() ) {
                ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                processedCDNSC.setInvoiceLine(invLine);
                processedCDNSC.setPrice(price);
            }
		}				
		processedCDNSPCharges = null;
	}

	/**
	 * Creates invoice lines for the delivery note special charges of a residential
	 * client, one line per special charge and price. Cost center lines are kept
	 * only when week statistics are on.
	 */
	protected void createRESIDENTIAL_SPECIAL_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
								ScheduledProcessLogFile logProcessing, 
								InvoiceHeader invoiceHeader,
								ArrayList clientDelNoteSpCharges)
		throws ServerArchipelException, IOException {
		
		if ( clientDelNoteSpCharges == null || clientDelNoteSpCharges.size() == 0 ) return;
		
		Collections.sort(clientDelNoteSpCharges, new MyCDNSCComparator(invoiceHeader.getEndDate()));
		SpecialCharge prevSpCharge = null;
		double price = -999.999;
		int billQty = 0;
		ArrayList processedCDNSPCharges = new ArrayList();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		InvoiceLine invLine;
		Iterator it = clientDelNoteSpCharges.iterator();
		while( it.hasNext() ) {
			ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge)it.next();
			// The active amount is read once per element and is reused both for the group
			// comparison and as the next price.
			double activeAmt = clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			
			// On the first element prevSpCharge is null, so the first element never closes a
			// group.
			if (prevSpCharge != null &&
					( !clientdeliverynotespeccharge.getSpecialCharge().getCode().equals(prevSpCharge.getCode()) ||
						(activeAmt != price && price != -999.99)
					) 
				) {
				// the special charge is changed
				
                String descrSC = null;
                DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
                if (dObjSC == null)
                    dObjSC = prevSpCharge.getDescription(plantLanguage);
                if (dObjSC != null)
                    descrSC = dObjSC.getDescription();
				
                // Quantity comes from the cost center lists only when week statistics are on.
                // Otherwise billQty has been summed directly from the charge quantities.
                if (hasWeekStatistics){
    				billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
    						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
    						1);
    				processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
    						1);
                }
				if (billQty != 0) {
                    invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                            invoiceHeader,
                            prevSpCharge.getCode(), 
                            descrSC,
                            billQty,
                            0, 0,
                            ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                            price,
                            invoiceHeader.getInvoiceBusinessUnit().getID(), "");
                    invLine.setInvoiceLineSubType(37L);
                    invLine.setPrice(price);
                    invLine.setTemporarDummyID(crtTemporarDummyID++);
                    
                    if (hasWeekStatistics){
                        invLine.setAllCostCenterReportLines(costCenterReportLines);
                        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    }
                    
                    Iterator itP = processedCDNSPCharges.iterator();
                    while ( itP.hasNext() ) {
                        ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                        processedCDNSC.setInvoiceLine(invLine);
                        processedCDNSC.setPrice(price);
                    }
				}				
				// billQty is reset because, without week statistics, it adds up across the
				// elements of a group.
				billQty= 0;
				processedCDNSPCharges = new ArrayList();
				// The lists are only replaced when week statistics are on, because only then are
				// they filled and handed to a line.
				if (hasWeekStatistics){
				    costCenterReportLines = new ArrayList();
				    costCenterInvoiceLines = new ArrayList();
				}
				
			}
			
			// Without week statistics no cost center is set on the charge, and only the plain
			// quantity is counted.
			if (!hasWeekStatistics)
				billQty += clientdeliverynotespeccharge.getQuantity();
			else{
    			// The cost center comes from the default for this customer and client pair.
    			clientdeliverynotespeccharge.setCostCenter(pdClient.getDefaultCostCenter(invoiceHeader.getCustomer().getID(),
    					clientdeliverynotespeccharge.getClientDeliveryNote().getClient().getID()));
    			
    			if ( clientInvoicedBasedOn == 0 ) {
    				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
    						clientdeliverynotespeccharge.getClientDeliveryNote().getDeliveryDate(),
    						clientdeliverynotespeccharge.getQuantity() );
    			} else {
    				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
    						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getYear(),
    						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getWeek(),
    						clientdeliverynotespeccharge.getQuantity() );
    			}
    			
    			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getQuantity());
				
			}
			
			processedCDNSPCharges.add(clientdeliverynotespeccharge);
	        prevSpCharge = clientdeliverynotespeccharge.getSpecialCharge();
	        price = activeAmt;
		}
		
		// The last group is flushed here, the same way as inside the loop.
		if (hasWeekStatistics){
			billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
					1);
			processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					1);
		}
		
        String descrSC = null;
        // The list was not empty, so prevSpCharge holds the charge of the last element.
        DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
        if (dObjSC == null)
            dObjSC = prevSpCharge.getDescription(plantLanguage);
        if (dObjSC != null)
            descrSC = dObjSC.getDescription();
		
		if (billQty != 0) {
            invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                        invoiceHeader,
                        prevSpCharge.getCode(), 
                        descrSC,
                        billQty,
                        0, 0,
                        ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                        price,
                        session.getCurrentBusinessUnit().getID(), "");
            invLine.setInvoiceLineSubType(37L);
            invLine.setPrice(price);
            invLine.setTemporarDummyID(crtTemporarDummyID++);
            
            if (hasWeekStatistics){
                invLine.setAllCostCenterReportLines(costCenterReportLines);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            }
            
            Iterator itP = processedCDNSPCharges.iterator();
            while ( itP.hasNext() ) {
                ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                processedCDNSC.setInvoiceLine(invLine);
                processedCDNSC.setPrice(price);
            }
		}				
		
		processedCDNSPCharges = null;
	}

	/**
	 * Creates one invoice line per special charge of the invoice categories
	 * when the client is residential, billed once at the charge's active amount.
	 * 
	 * @param   proxyPL                 the progress listener
	 * @param   logProcessing           the process log file
	 * @param   invoiceHeader           the InvoiceHeader object
	 * @param   spChargesPerInvCategory the special charges of the invoice categories
     */
    protected void createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
            ScheduledProcessLogFile logProcessing, 
            InvoiceHeader invoiceHeader,
            ArrayList spChargesPerInvCategory)
    throws ServerArchipelException, IOException {
        // This overload passes a null default cost center.
        createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory, null);
    }

	/**
	 * Creates one invoice line per special charge of the invoice categories
	 * when the client is residential, billed once at the charge's active amount.
	 * 
	 * @param   proxyPL                 the progress listener
	 * @param   logProcessing           the process log file
	 * @param   invoiceHeader           the InvoiceHeader object
	 * @param   spChargesPerInvCategory the special charges of the invoice categories
	 * @param   defaultCostCenter       the cost center for the cost center records of each line
     */
    protected void createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
            ScheduledProcessLogFile logProcessing, 
            InvoiceHeader invoiceHeader,
            ArrayList spChargesPerInvCategory,
            CostCenter defaultCostCenter) throws ServerArchipelException, IOException {
		
		
		if ( spChargesPerInvCategory == null || spChargesPerInvCategory.size() == 0 ) return;
		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		long billedQty;
		double factor;
		Iterator it = spChargesPerInvCategory.iterator();
				
		while( it.hasNext() ) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();

            String descrSC = null;
            DescriptionObject dObjSC = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
            if (dObjSC == null)
                dObjSC = specialCharge.getDescription(plantLanguage);
            if (dObjSC != null)
                descrSC = dObjSC.getDescription();
			
			// Each special charge is billed exactly once. For example, an active amount of 12.5 at
			// the invoice end date gives a line amount of 1 × 12.5 = 12.5.
			billedQty = 1;
			factor = specialCharge.getActiveAmount(invoiceHeader.getEndDate());
				// create the invoice line
			InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
			                            invoiceHeader, 
			                            specialCharge.getCode(), 
			                            descrSC,
			                            billedQty,
			                            0,
			                            0,
			                            billedQty * factor,
			                            invoiceHeader.getInvoiceBusinessUnit().getID());
			
			// The line stays subject to the invoice minimum only if it already was and the special
			// charge is also included in the minimum.
			invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
			invoiceLine.setPrice(factor);
			invoiceLine.setInvoiceLineSubType(37L);
				
			createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
		}
        
	}


  /**
   * Generates Remaining invoice lines. 
   * 
   * Implementation:
   * - First of all it's checked if the line has a valid billing status
   * - and normal processing can continue.
   * - all active replace pricelists are loaded for the current invoice header.
   * - The following loop takes care of:
   *   - collecting the correct Residual Value. 
   *     If the missing history line had a Residual Value, this RV is used, 
   *     otherwise, a new residual value price is taken from the pricelist.
   *   - take the Residual Value as amount (* the quantity * the ToBeChargePercentage).
   *   - A list of remarks is created, which contains all the products/sizes for which
   *     no price is found. This will be included in the created invoice line.
   * - When later on the invoice lines are created (one per invoice category)
   *   the Report Lines and the Activities are split in case the customer wants split invoices.
   */
  @SuppressWarnings("unused")
  protected void createREMAININGInvoiceLines (
      ProxyCallbackProgressListener proxyPL,
      ScheduledProcessLogFile logProcessing,
      InvoiceHeader invoiceHeader,
      ArrayList outOfCircLines) 
      throws ServerArchipelException {
    if (outOfCircLines == null || outOfCircLines.size() == 0) return;
    //
    ArrayList replacePriceLists;
    //
    replacePriceLists = pdPrices.getAllActivePriceLists (
        invoiceHeader.getCustomer (), 3, invoiceHeader.getEndDate (), true);
    showDebugMessage (proxyPL, logProcessing, 2,"Number of Replace Price Lists " + (replacePriceLists == null ? -1 : replacePriceLists.size()));
    //
    Hashtable  costCenterReportLinesPerInvoiceCategory = new Hashtable ();
    Hashtable  costCenterInvoiceLinesPerInvoiceCategory = new Hashtable ();
    Hashtable  invoiceLineActivitiesPerProcBUPerInvoiceCategory = new Hashtable ();
    Hashtable  remarkPerInvoiceCategory = new Hashtable ();
    Hashtable  pricePerInvoiceCategory = new Hashtable ();
    //
    
    GenericPrice currentPrice = null;
    ProductListPerCustomer plpc;
    OutOfCirculationHistory och;
    //
    ArrayList distinctCostCenters = new ArrayList();
    //
    Iterator it = outOfCircLines.iterator ();
    String remark;
    long processBU_ID = -1;
    //
    Integer invoiceCategory;
    //
    boolean missingPrice = false;
    double minResValueAmount;
    CustomerMinResValueAmount customerMinResValueAmount;
    //
    while (it.hasNext ()) {
      och = (OutOfCirculationHistory)it.next ();
      //
      invoiceCategory = new Integer(0);
      // Without BNL every line falls into invoice category 0, which gives sub type 0 below.
      if (isCustomerBNL) invoiceCategory = och.getReasonCode ().getInvoiceCategory ();
      //
      if (processBU_ID==-1L || processBU_ID==0L)
        processBU_ID = och.getProcessBusinessUnit ().getID ();           
      //
      if (och.getStatus () != 5 && !hasResidualValueHistory) { 
        // Without a usable Residual Value the price is taken from the replace pricelist
        if (och.getResidualValue () == -999 ||
            och.getResidualValue () == 0 &&
            och.getStatus () != 1 &&
            och.getStatus () != 2) {
          plpc = new ProductListPerCustomer ();
          plpc.setBillingMethod (1);
          plpc.setCustomerID (invoiceHeader.getCustomer ().getID ());
          plpc.setProduct (och.getProduct ());
          plpc.setSizeDefinition (och.getSizeDefinition ());
          //
          currentPrice = pdPrices.findPrice (
              3, 
              replacePriceLists, plpc,
              invoiceHeader.getEndDate ());
          // If no price is found, -999 is used as Residual Value and the amount stays 0
          och.setResidualValue (currentPrice == null? -999 : currentPrice.getPrice ());
          // An amount already set above 0 is kept. Otherwise amount = residual value * quantity *
          // percentage / 100, rounded to the currency's invoice decimals; e.g. 12.40 * 3 * 50 /
          // 100 = 18.60.
          if (!(och.getAmount ()>0))
            och.setAmount (currentPrice == null ? 0 :
              ABSUtil.round(
                  och.getResidualValue ()*och.getQuantity ()*och.getToBeChargePercentage ()/100,
                  invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()));
          //
          // No price found: the price of the invoice lines is reported as missing (-999)
          if (currentPrice == null &&
              och.getStatus () != 1){
            //
            missingPrice = true;
          }
        }
      } else if (!hasResidualValueHistory) {
        // Use the very same given residual price but recalc. amount
        och.setAmount(ABSUtil.round(
            och.getResidualValue ()*och.getQuantity (), 
            invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()));
      }
      //
      //  Recalculate Status if already valued and velocity is reflected
      if (och.getStatus () != 1
          && och.getStatus () != 2) {
        // Lines in status 1 or 2 are never changed here. A 0 percentage sets status 3; a customer
        // that is not charged residual value always ends in status 4, overriding that.
        if (och.getToBeChargePercentage() == 0)
          och.setStatus (3);
        //
        // Directly Not Billed when Status is Not Charge Residual Value
        if (!invoiceHeader.getCustomer ().isChargeResidualValue ())
          och.setStatus (4);
      }
      //
      showDebugMessage (proxyPL, logProcessing, 6,"OutOfCircHistID="+och.getID ()+", RESVAL="+och.getResidualValue ()+", QTY="+och.getQuantity ()+", PERC="+och.getToBeChargePercentage()+", STATUS="+och.getStatus ()+", procBU="+och.getProcessBusinessUnit ().getID ());
      // Minimum residual value amount
      if (hasMinResidualValueAmount && 
          och.getStatus()==0)
      {
          // Any failure while looking up the minimum is only logged, so the line keeps its
          // computed amount and the run continues.
          try {
              // Get the corresponding Pricing
            	plpc = pdProductListPerCustomer.getProductListPerCustomer (
              				                invoiceHeader.getEndDate (), 
          						            invoiceHeader.getCustomer ().getID (), 
          						            och.getProduct ().getID (), 
          						            och.getSizeDefinition ().getID (),
          						            -1L, 
          						            -1, 
          						            false, 
          						            true);
              
          	// Get The Minimum Residual Value defined for the corresponding Pricing
              if (plpc != null && plpc.isMinResidualValueAmount()) 
              { 	
              	customerMinResValueAmount = (CustomerMinResValueAmount) 
              								   pdPrices.findPrice (108, 
              								   						       plpc, 
              								   						       invoiceHeader.getEndDate ());
              	minResValueAmount = customerMinResValueAmount != null ? customerMinResValueAmount.getPrice() : 0.0d;
              
              	// Only raises the amount: with a minimum of 10.00 and a computed amount of 6.50
              	// the line is charged 10.00 and flagged; an amount of 12.00 is left as it is. A
              	// missing or zero minimum changes nothing.
              	if (minResValueAmount > 0 && minResValueAmount > och.getAmount()) {
                      // Update amount
              		och.setAmount (minResValueAmount);
                      // Update Minimum amount status to know if the line is charged with the minimum amount
                      och.setMinimumAmountCharged (true);
                  }
              }
            } catch (Exception e) {
          	  ExceptionHandlerServer.handleWithLogOnly(e,"");
            }
      }            
      //        
      // Do we need to charge this line?
      if (och.getStatus () == 0 ||
          och.getStatus () == 5) { 
      	// One price is kept per invoice category; each charged line overwrites it, so it holds the
      	// last line's value (0 or -999).
      	Double dPrice = ((Double)pricePerInvoiceCategory.get (invoiceCategory));          
      	if (dPrice==null) dPrice = 0.0;
          // The -999 check uses currentPrice, which carries over from the last line that needed a
          // replace price lookup, not necessarily this line; a line that never looked up a price
          // still counts as missing if an earlier lookup failed.
          if ((och.getResidualValue () == -999 ||
               och.getResidualValue () == 0) &&
               currentPrice == null) {
            loadProductFromList (och.getProduct ());
            loadSizeDefinitionFromList (och.getSizeDefinition ());
            //
            remark = (String)remarkPerInvoiceCategory.get (invoiceCategory);
            // Each entry is prefixed with a comma; substring(1) below drops the leading one, e.g.
            // ",(A,M),(B,L)" becomes "(A,M),(B,L)".
            if (remark==null) remark = "";
            remark += ",("+och.getProduct ().getCode ()+","+
               och.getSizeDefinition ().getCode ()+")";
            //
            remarkPerInvoiceCategory.put (invoiceCategory,remark);
            //
            dPrice = -999.0;
          }
          //
          ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerInvoiceCategory.get (invoiceCategory);
          // New lists are only created here and stored in the maps after the inserts, so each
          // category accumulates into the same lists across lines.
          if (costCenterReportLines==null) 
            costCenterReportLines = new ArrayList();
          //
          ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerInvoiceCategory.get (invoiceCategory);
          if (costCenterInvoiceLines==null) 
            costCenterInvoiceLines = new ArrayList();            
          //
          ArrayList invoiceLineActivitiesPerProcBU = (ArrayList)invoiceLineActivitiesPerProcBUPerInvoiceCategory.get (invoiceCategory);
          if (invoiceLineActivitiesPerProcBU==null)
            invoiceLineActivitiesPerProcBU = new ArrayList ();
          //      
          insertOrUpdateCostCenterReport (
              costCenterReportLines,
              och.getDistributionPoint ().getCostCenter (),
              ABSUtil.getYearNumberOfWeek (och.getOutOfCircDate ()),
              ABSUtil.getWeekNumber (och.getOutOfCircDate ()),
              och.getQuantity (),
              och.getAmount ());
          //
          insertOrUpdateCostCenterInvoice (
              costCenterInvoiceLines,
              och.getDistributionPoint ().getCostCenter (),
              och.getQuantity (),
              och.getAmount ());            
          //
          insertOrUpdateInvoiceLineActivitiesPerProcBU (
              invoiceLineActivitiesPerProcBU,
              och.getProcessBusinessUnit (),
              invoiceHeader.getCustomer ().getSplitInvoices ()
                != 2 ? null :
              och.getDistributionPoint ().getCostCenter (),
              ABSUtil.getYearNumberOfWeek (och.getOutOfCircDate ()),
              ABSUtil.getWeekNumber (och.getOutOfCircDate ()),
              och.getQuantity (),
              och.getAmount ());            
          //
          pricePerInvoiceCategory.put (invoiceCategory,dPrice);
          costCenterReportLinesPerInvoiceCategory.put (invoiceCategory,costCenterReportLines);
          costCenterInvoiceLinesPerInvoiceCategory.put (invoiceCategory,costCenterInvoiceLines);
          invoiceLineActivitiesPerProcBUPerInvoiceCategory.put (invoiceCategory,invoiceLineActivitiesPerProcBU);
          // Keep tracking of the unique cost centers for split invoices
          if (!existsCostCenter (distinctCostCenters, och.getDistributionPoint ().getCostCenter ().getID ())) {
            distinctCostCenters.add (och.getDistributionPoint ().getCostCenter ());
          }
          
        }
    }
    
    // Code and description are the same for every line created by this method.
    String code = res.getString ("REMAIN");
    String description = getInvLineDescription (invoiceLineTypes [10], 
        invoiceHeader.getCustomer ().getLanguage ());
    //
    // lets's iterate over the different invoice categories
    Iterator itInvoiceCategories = costCenterReportLinesPerInvoiceCategory.keySet ().iterator ();
    while (itInvoiceCategories.hasNext ()) {
      //      
      invoiceCategory = (Integer)itInvoiceCategories.next ();
      //
      ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerInvoiceCategory.get (invoiceCategory);
      ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerInvoiceCategory.get (invoiceCategory);
      ArrayList invoiceLineActivitiesPerProcBU = (ArrayList)invoiceLineActivitiesPerProcBUPerInvoiceCategory.get (invoiceCategory);        
      Double price = (Double)pricePerInvoiceCategory.get (invoiceCategory);
      //
      // Invoice line sub type per invoice category
      int invoiceLineSubType = 0;
      // Categories other than 1, 2 and 3 keep sub type 0.
      switch (invoiceCategory.intValue ()) {
        case 1 : invoiceLineSubType = 26; break;
        case 2 : invoiceLineSubType = 27; break;
        case 3 : invoiceLineSubType = 28; break;          
      }
      //
      if (invoiceHeader.getCustomer ().getSplitInvoices () != 2) {      
        //
        double billQty = getTotalQuantityCostCenterReport (costCenterReportLines);
        //
        if (billQty!=0) {
          double amount = getTotalAmountCostCenterReport (costCenterReportLines);
          //        
          InvoiceLineProduct invLine;
          //
          invLine =
              createProductInvoiceLine (
                  proxyPL, logProcessing, 
                  invoiceLineTypes [10], 
                  invoiceHeader,
                  null, null, null,
                  code,
                  description,
                  0, // Unitary price
                  0, // Residual Value
                  amount>0 ? 0.0 :
                  missingPrice? -999 : price, 
                  0, //ActualCost
                  (double)billQty, (int)billQty, 0, // paidByCustomer
                  amount,
                  processBU_ID);
          // The amount is rounded again to the currency decimals because it is the sum of
          // separately rounded line amounts.
          invLine.setAmount (ABSUtil.round(
              amount,
              invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()));
          //
          remark = (String)remarkPerInvoiceCategory.get (invoiceCategory);
          //
          if (remark!=null && !remark.equals (""))
            invLine.setRemark ("(Product, Size)="+remark.substring (1));
          //
          // A missing price (-999) is shown as 0 when an amount is charged
          if (amount>0) {
            // Unboxing comparison: price is never null here because every category key in
            // pricePerInvoiceCategory is written together with
            // costCenterReportLinesPerInvoiceCategory. A category price of -999 means at least one
            // line in it had no price.
            if (price == -999) invLine.setPrice (Double.valueOf (0.0));
            else invLine.setPrice (price);
          }
          //
          invLine.setAllCostCenterReportLines (costCenterReportLines);
          invLine.setAllCostCenterInvoiceLines (costCenterInvoiceLines);
          //
          boolean hasMoreBU = hasMoreBU (invoiceLineActivitiesPerProcBU);
          // Activities per processing business unit are only attached when more than one business
          // unit is involved.
          if (hasMoreBU)
            createInvoiceLineActivitiesPerProcBU (
              invoiceLineActivitiesPerProcBU,
              invLine);
          //
          invLine.setInvoiceLineSubType (invoiceLineSubType);
          //        
        } 
      } else {
      // per cost center an invoice line has to be created as we have
      // to make a split
        Iterator itCC = distinctCostCenters.iterator ();
        // Split mode (splitInvoices 2) creates one invoice line per cost center; in this mode the
        // activities were also keyed by cost center so they can be extracted here.
        while (itCC.hasNext ()) {
          CostCenter costCenter = (CostCenter)itCC.next ();
          //        
          ArrayList 
              costCenterReportLinesSplit = extractCostCenterReport (
                costCenterReportLines, costCenter.getID ());
          //
          ArrayList costCenterInvoiceLinesSplit = extractCostCenterInvoice (
              costCenterInvoiceLines, costCenter.getID ());
          //
          ArrayList invoiceLineActivitiesPerProcBUSplit =
            extractILA_basedOnCostCenter (invoiceLineActivitiesPerProcBU, 
                costCenter.getID ());
          //            
          if (costCenterReportLinesSplit == null
              || costCenterReportLinesSplit.size () <= 0) continue;
          //
          double billQty = processCostCenterReport (
              costCenterReportLinesSplit,
                0,
                0, 0,
                false, 0);
          //
          if (billQty!=0) {
            double amount = getTotalAmountCostCenterReport (costCenterReportLinesSplit);
            //        
            InvoiceLineProduct invLine;
            //
            invLine =
                createProductInvoiceLine (
                    proxyPL, logProcessing, 
                    invoiceLineTypes [10], 
                    invoiceHeader,
                    null, null, null,
                    code,
                    description,
                    0, // Unitary price
                    0, // Residual Value
                    amount>0 ? 0.0 : price, 
                    0, //ActualCost
                    (double)billQty, (int)billQty, 0, // paidByCustomer
                    amount,
                    processBU_ID);
            invLine.setAmount (ABSUtil.round(
                amount,
                invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()));
            //
            remark = (String)remarkPerInvoiceCategory.get (invoiceCategory);
            //
            if (remark!=null && !remark.equals (""))
              invLine.setRemark ("(Product, Size)="+remark.substring (1));
            //
            // A missing price (-999) is shown as 0 when an amount is charged
            if (amount>0) {
              // Unlike the non-split branch, a split line with no charged amount is always marked
              // -999, even when the category price was found.
              if (price == -999) invLine.setPrice (Double.valueOf (0.0));
              else invLine.setPrice (price);
            } else 
              invLine.setPrice (-999.0);
            //
            invLine.setAllCostCenterReportLines (costCenterReportLinesSplit);
            invLine.setAllCostCenterInvoiceLines (costCenterInvoiceLinesSplit);
            //
            boolean hasMoreBU = hasMoreBU (invoiceLineActivitiesPerProcBUSplit);
            if (hasMoreBU)
              createInvoiceLineActivitiesPerProcBU (
                  invoiceLineActivitiesPerProcBUSplit,
                invLine);
            //
            invLine.setInvoiceLineSubType (invoiceLineSubType);
            //        
          }
        }
      }
    }
    //
    replacePriceLists = null;
    //
    costCenterReportLinesPerInvoiceCategory.clear();
    costCenterReportLinesPerInvoiceCategory = null;
    //
    costCenterInvoiceLinesPerInvoiceCategory.clear();
    costCenterInvoiceLinesPerInvoiceCategory = null;
    //
    remarkPerInvoiceCategory.clear();
    remarkPerInvoiceCategory = null;
    //
    pricePerInvoiceCategory.clear();
    pricePerInvoiceCategory = null;
  }

  /**
   * Generates the Restocking invoice lines 
   * 
   * Implementation:
   * - While looping over the missing lines, the amount is the
   *   result of all missing lines of a Restocking Fee Pricing type.
   * - If create split invoices, the Report lines and activities are 
   *   splitted here.
   */  
  @SuppressWarnings("unused")
  protected void createRESTOCKINGInvoiceLines (
      ProxyCallbackProgressListener proxyPL,
      ScheduledProcessLogFile logProcessing,
      InvoiceHeader invoiceHeader,
      ArrayList outOfCircLines) 
      throws ServerArchipelException {
    if (outOfCircLines == null || outOfCircLines.size () == 0) return;
    //
    double price = 0;
    double billQty = 0;
    double amount = 0;
    String remarks = "";
    OutOfCirculationHistory och;
    ArrayList costCenterReportLines = new ArrayList ();
    ArrayList costCenterInvoiceLines = new ArrayList ();
    ArrayList distinctCostCenters = new ArrayList ();
    ArrayList invoiceLineActivitiesPerProcBU = new ArrayList ();
    BusinessUnit processBU = null;
    //  
    // Actual restocking fee price of the customer, applied to all lines
    IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice (
        invoiceHeader.getCustomer ().getID (),invoiceHeader.getEndDate ());
    //
    Iterator it = outOfCircLines.iterator ();
    String code = res.getString ("RESTOCK");
    String description = res.getString ("RESTOCK_DESCR");
    //
    while (it.hasNext ()) {
      //
      och = (OutOfCirculationHistory)it.next ();
      //
      // As used for summation, set the correct Residual Value and
      // concerning amount so we can treat every line individually.
      och.setResidualValue (poPrice == null ? -999 : poPrice.getPrice ());
      // Unlike remaining lines, restocking amounts ignore the charge percentage: e.g. 2.50 * 4 =
      // 10.00.
      och.setAmount (poPrice == null ? 0 : 
        ABSUtil.round(
          och.getResidualValue ()*och.getQuantity (),
          invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()));
      //
      showDebugMessage (proxyPL, logProcessing, 3, "RESVAL="+och.getResidualValue ()+", QTY="+och.getQuantity ()+", PERC="+och.getToBeChargePercentage ()+", STATUS="+och.getStatus ());
      //
      if (och.getStatus () == 0 ||
          och.getStatus () == 5) { 
        //
        price = poPrice == null ? -999 : poPrice.getPrice ();
        //
        insertOrUpdateCostCenterReport (
            costCenterReportLines,
            och.getDistributionPoint ().getCostCenter (),
            ABSUtil.getYearNumberOfWeek (och.getOutOfCircDate ()),
            ABSUtil.getWeekNumber (och.getOutOfCircDate ()),
            och.getQuantity (),
            och.getAmount ());
        //
        insertOrUpdateCostCenterInvoice (
            costCenterInvoiceLines,
            och.getDistributionPoint ().getCostCenter (),
            och.getQuantity (),
            och.getAmount ());        
        //
        insertOrUpdateInvoiceLineActivitiesPerProcBU (
            invoiceLineActivitiesPerProcBU,
            och.getProcessBusinessUnit (),
            invoiceHeader.getCustomer ().getSplitInvoices ()
              != 2 ? null :
            och.getDistributionPoint ().getCostCenter (),
            ABSUtil.getYearNumberOfWeek (och.getOutOfCircDate ()),
            ABSUtil.getWeekNumber (och.getOutOfCircDate ()),
            och.getQuantity (),
            och.getAmount ());
        //
        amount += och.getAmount ();
        billQty += och.getQuantity ();
        //
        // Keep tracking of the unique cost centers for split invoices
        if (!existsCostCenter (distinctCostCenters, och.getDistributionPoint ().getCostCenter ().getID ())) {
          distinctCostCenters.add (och.getDistributionPoint ().getCostCenter ());
        }
        
      }
    }
    //
    // from this point invoice lines will be created for summarized values
    // but every time the specific currency round is applied.
    if (invoiceHeader.getCustomer ().getSplitInvoices () != 2) {    
      // billQty is recomputed from the report lines, replacing the running total summed in the
      // loop.
      billQty = getTotalQuantityCostCenterReport (costCenterReportLines);
      //    
      if (billQty!=0) { 
        InvoiceLine invLine = createVariousInvoiceLine (
            proxyPL, logProcessing,
            invoiceLineTypes [12], 
            invoiceHeader,
            code,
            description,
            billQty, 0, 0, //repeating and future charge quantities 
            ABSUtil.round(
                amount,
                invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()),
            price,
            ((InvoiceLineActivity)invoiceLineActivitiesPerProcBU.get (0)).getProcessingBusinessUnit ().getID (), "");
        //
        if (!remarks.equals (""))
          invLine.setRemark ("(Product, Size)="+remarks.substring (1));
        //
        invLine.setInvoiceLineSubType (12L);
        //
        invLine.setPrice (price);
        //
        invLine.setAllCostCenterReportLines (costCenterReportLines);
        invLine.setAllCostCenterInvoiceLines (costCenterInvoiceLines);
        //    
        boolean hasMoreBU = hasMoreBU (invoiceLineActivitiesPerProcBU);
        if (hasMoreBU)
          createInvoiceLineActivitiesPerProcBU (
              invoiceLineActivitiesPerProcBU,
              invLine);
      }
    } else {
      // per cost center an invoice line has to be created as we have
      // to make a split
      Iterator itCC = distinctCostCenters.iterator ();
      while (itCC.hasNext ()) {
        CostCenter costCenter = (CostCenter)itCC.next ();
        //        
        ArrayList costCenterReportLinesSplit = extractCostCenterReport (
                  costCenterReportLines, costCenter.getID ());
          //
          ArrayList costCenterInvoiceLinesSplit = extractCostCenterInvoice (
              costCenterInvoiceLines, costCenter.getID ());
          //
          ArrayList invoiceLineActivitiesPerProcBUSplit =
            extractILA_basedOnCostCenter (invoiceLineActivitiesPerProcBU, 
                costCenter.getID ());
          //        
        if (costCenterReportLinesSplit == null
            || costCenterReportLinesSplit.size () <= 0) continue;
        //
        billQty = processCostCenterReport (
            costCenterReportLinesSplit, 0, 0, 0,
            false, 0);
        //
        if (billQty!=0) {
          InvoiceLine invLine = createVariousInvoiceLine (
              proxyPL, logProcessing,
              invoiceLineTypes [12], 
              invoiceHeader,
              code,
              description,
              billQty, 0, 0, //repeating and future charge quantities 
              ABSUtil.round(
                  getTotalAmountCostCenterReport (costCenterReportLinesSplit),
                  invoiceHeader.getCurrency ().getInvoiceAmountDecimals ()),
              price,
              ((InvoiceLineActivity)invoiceLineActivitiesPerProcBUSplit.
                get (0)).getProcessingBusinessUnit ().getID (), "");
          //
          if (!remarks.equals (""))
            invLine.setRemark ("(Product, Size)="+remarks.substring (1));
          //
          invLine.setInvoiceLineSubType (12L);
          //
          invLine.setPrice (price);
          //
          invLine.setAllCostCenterReportLines (costCenterReportLinesSplit);
          invLine.setAllCostCenterInvoiceLines (costCenterInvoiceLinesSplit);
          //        
          boolean hasMoreBU = hasMoreBU (invoiceLineActivitiesPerProcBUSplit);
          if (hasMoreBU)
            createInvoiceLineActivitiesPerProcBU (
                invoiceLineActivitiesPerProcBUSplit,
                invLine);
        }
      }
    }
  }  


	/*
	 * Builds the weighing invoice lines from weighing tickets, delivery notes
	 * and client delivery notes, one invoice line group per weighing category.
	 */
	@SuppressWarnings("deprecation")
	protected void createWEIGHTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, 
											InvoiceHeader invoiceHeader, ArrayList wCategPerCust, 
											ArrayList weighingTickets, ArrayList deliveryNotes, ArrayList cdnHeaders, 
											boolean soil, ArrayList transferDeliveryNotes) 
					throws ServerArchipelException
	{
		boolean useDeliveryDate = soil && AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGESOILWGHTONDELDATE");
		boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
		if (wCategPerCust == null || wCategPerCust.size() <= 0) return;

		WeighingCategory wCategory = null;
		double price = 0;
		double discount = 0;
		double soilPerc = 0;
		int invoiceMethod = 0;
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();
		Hashtable costCenterReportLinesPerBudget = new Hashtable();
		ArrayList processedCDNHeaders = new ArrayList();
		long processBU_ID = -1;
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean useBudget = false;
		for (Iterator it = wCategPerCust.iterator(); it.hasNext(); )
		{
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) it.next();
			showDebugMessage(proxyPL, logProcessing, 2, "TRY " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			// Soil runs take only invoice methods 2 and 4, and non-soil runs take only method 3.
			// All other entries are ignored.
			if ((soil && (wcpc.getInvoiceMethod() == 2 || wcpc.getInvoiceMethod() == 4)) || (!soil && wcpc.getInvoiceMethod() == 3))
			{
				useBudget = false;
				String budgetCode = "";
				// A budget is applied only when budget usage is 2 and the invoice end date lies
				// within the budget's start and end dates (both inclusive). The budget must also
				// be marked as used for invoicing.
				if (wcpc.getBudgetUsage() == 2 
					 && wcpc.getCustomerBudgetDef() != null)
				{
					CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
					if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0
						 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0
						 && budget.isUsedForInvoicing())
					{
						useBudget = true;
						budgetCode = wcpc.getCustomerBudgetDef().getCode();
					}
				}
				
				// Totals build up across consecutive entries that share a weighing category.
				// Entries for one category must be adjacent in wCategPerCust, otherwise the
				// category gets more than one invoice line.
				if (wCategory == null) 
				{
					wCategory = wcpc.getWeighingCategory();
					showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + wCategory.getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
					price = wcpc.getCurrentPriceValue(5);
					discount = wcpc.getCurrentDiscountValue(5);
					if (!soil) soilPerc = wcpc.getSoilPercentage();
					invoiceMethod = wcpc.getInvoiceMethod();
				} else if (wCategory.getID() != wcpc.getWeighingCategory().getID())
				{
					createWEIGHTInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[soil ? 3 : 4], invoiceHeader, wCategory, 
							 								price, discount, 0, costCenterReportLinesPerBudget, costCenterInvoiceLinesPerBudget, 
							 								processedCDNHeaders, null, invoiceLineActivitiesPerProcBU, processBU_ID);
					wCategory = wcpc.getWeighingCategory();
					price = wcpc.getCurrentPriceValue(5);
					discount = wcpc.getCurrentDiscountValue(5);
					invoiceMethod = wcpc.getInvoiceMethod();
					if (!soil) soilPerc = wcpc.getSoilPercentage();
					costCenterInvoiceLinesPerBudget = new Hashtable();
					costCenterReportLinesPerBudget = new Hashtable();
					invoiceLineActivitiesPerProcBU = new ArrayList();
					processedCDNHeaders.clear();
					showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + wCategory.getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
				}
				
				if (weighingTickets != null) 
				{
					for (Iterator itWT = weighingTickets.iterator(); itWT.hasNext(); )
					{
						WeighingTicket wt = (WeighingTicket) itWT.next();
						// A ticket is skipped when invoice method 4 is set and its origin is not
						// 2, when this customer category is not active on the weighing date, or
						// when it has no lines.
						if (((invoiceMethod == 4
									&& wt.getOrigin() != 2) || 
							 		!wcpc.isActive(wt.getWeighingDate())) || 
							 wt.getWeighingTicketLines() == null) continue;
						
						for (Iterator itWTLines = wt.getWeighingTicketLines().iterator(); itWTLines.hasNext(); )
						{
							WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
							if (wtLine.getWeighingCategory().getID() == wCategory.getID())
							{
								if (processBU_ID == -1) processBU_ID = wt.getProcessBU().getID();
  							showDebugMessage(proxyPL, logProcessing, 3, "WT=" + wt.getTicketNumber() 
  								  + ", QTY=" + (wtLine.getGrossWeight() - wtLine.getTareWeight())
  								  + ", procBU=" + wt.getProcessBU().getID());
								
								CostCenter cc = null;
								if (wtLine.getDistributionPoint() == null) 
									cc = wtLine.getDepartment().getCostCenter();
								else cc = wtLine.getDistributionPoint().getCostCenter();
								Date deliveryDate = useDeliveryDate ? wt.getDeliveryDate() : wt.getWeighingDate();
								int year = ABSUtil.getYearNumberOfWeek(deliveryDate);
								int week = ABSUtil.getWeekNumber(deliveryDate);
								// A ticket line flagged as having no department budget is booked
								// under the empty budget code, even when the customer budget
								// applies.
								if (useBudget && !wtLine.isNoDepartmentBudget()) 
									 budgetCode = wcpc.getCustomerBudgetDef().getCode();
								else budgetCode = "";
								insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
																year, week,  
								 								(wtLine.getGrossWeight() - wtLine.getTareWeight()),
								 								budgetCode);
								insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, 
																wtLine.getGrossWeight() - wtLine.getTareWeight(), true, budgetCode);
								if (checkInternalBusinessUnit || hasWeekStatistics)
									insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, wt.getProcessBU(), 
														 useDeliveryDate ? wt.getDeliveryDate() : wt.getWeighingDate(), 
								 						 (wtLine.getGrossWeight() - wtLine.getTareWeight()));
								// Matched ticket lines are removed from the caller's ticket list.
								// A later entry for the same category, for example one valid in
								// another period, therefore cannot count the same weight twice.
								itWTLines.remove();
							}
						}
					}
				}
				// Delivery notes count for non-soil runs, and for soil runs only under invoice
				// method 4.
				if (deliveryNotes != null && (!soil || (soil && invoiceMethod == 4)))
				{
					// processBU_ID is reset here, so the first matching note sets it again.
					processBU_ID = -1;
					for (Iterator itPN = deliveryNotes.iterator(); itPN.hasNext(); )
					{
						PackingNote pn = (PackingNote) itPN.next();
						// Free-of-charge notes, notes outside the active period and notes without
						// containers are rejected. Origin 8 notes count only for soil and all
						// other origins only for non-soil.
						boolean acceptPN = pn.getFreeOfChargeReason() == null && wcpc.isActive(pn.getDeliveryDate()) && pn.getAllPNContainers() != null && pn.getAllPNContainers().size() != 0;
						if (!soil)
						{
							acceptPN = acceptPN && pn.getOrigin() != 8;
						} else acceptPN = acceptPN && pn.getOrigin() == 8;
						
						if (!acceptPN)
						{
							showDebugMessage(proxyPL, logProcessing, 4, "Not accepted PN=" + pn.getNoteNumber() + 
									(pn.getFreeOfChargeReason() != null ? " has FreeOfChargeReason=" : "") + 
									", WCPC is " + (!wcpc.isActive(pn.getDeliveryDate()) ? "not" : "") + " active on " + pn.getDeliveryDate() + ", origin=" + pn.getOrigin() + 
									", no of PNContainers=" + (pn.getAllPNContainers() != null ? pn.getAllPNContainers().size() : 0));
							continue;
						}
						
						// The IDs of accepted origin 8 notes are returned to the caller through
						// transferDeliveryNotes.
						if (transferDeliveryNotes != null && pn.getOrigin() == 8)
							transferDeliveryNotes.add(Long.valueOf(pn.getID()));
					
						if (useBudget) budgetCode = wcpc.getCustomerBudgetDef().getCode();
						else budgetCode = "";
						for (Iterator itPNC = pn.getAllPNContainers().iterator(); itPNC.hasNext(); )
						{
							PackingNoteContainer pnc = (PackingNoteContainer) itPNC.next();
							if (pnc.getWeighingCategory() != null && pnc.getWeighingCategory().getID() == wCategory.getID())
							{
								if (processBU_ID == -1) processBU_ID = pn.getProcessBU().getID();
  							showDebugMessage(proxyPL, logProcessing, 3, "PN=" + pn.getNoteNumber() 
  								  + ", QTY=" + (pnc.getGrossWeight() - pnc.getTareWeight())
  								  + ", procBU=" + pn.getProcessBU().getID());
								insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, pn.getDistributionPoint().getCostCenter(), 
										ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), 
										pnc.getGrossWeight() - pnc.getTareWeight(), budgetCode);
								insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, pn.getDistributionPoint().getCostCenter(), 
										pnc.getGrossWeight() - pnc.getTareWeight(), true, budgetCode);
								if (checkInternalBusinessUnit || hasWeekStatistics)
									insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, pn.getProcessBU(), 
										pn.getDeliveryDate(), pnc.getGrossWeight() - pnc.getTareWeight());
							}
						}
					}
				}
				
				if (cdnHeaders != null && !cdnHeaders.isEmpty() && soil)
				{
				  processBU_ID = -1;
					for (Iterator itCDN = cdnHeaders.iterator(); itCDN.hasNext(); )
					{
						ClientDeliveryNote pn = (ClientDeliveryNote) itCDN.next();
						boolean acceptPN = wcpc.isActive(pn.getDeliveryDate());
						if (!acceptPN)
						{
							showDebugMessage(proxyPL, logProcessing, 4, "Not accepted CDN=" + pn.getNoteNumber());
							continue;
						}
						if (pn.getWeighingCategory() != null && pn.getWeighingCategory().getID() == wCategory.getID())
						{						  
							if (processBU_ID == -1) processBU_ID = pn.getProcessBU().getID();
  						showDebugMessage(proxyPL, logProcessing, 3, "CDN=" + pn.getNoteNumber() 
  						  + ", QTY=" + (pn.getGrossWeight() - pn.getTareWeight())
  						  + ", procBU=" + pn.getProcessBU().getID());
							CostCenter cc = pdClient.getDipAndCC(pn.getClient().getID()).getCostCenter();
							if (useBudget) budgetCode = wcpc.getCustomerBudgetDef().getCode();
							else budgetCode = "";
							insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
								ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), 
								pn.getGrossWeight() - pn.getTareWeight(), budgetCode);
							insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, 
									pn.getGrossWeight() - pn.getTareWeight(), true, budgetCode);
							if (checkInternalBusinessUnit || hasWeekStatistics)
								insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, pn.getProcessBU(), 
									pn.getDeliveryDate(), pn.getGrossWeight() - pn.getTareWeight());
							// Matched client delivery notes are kept so they can receive the
							// invoice line and weight price once the line is created.
							processedCDNHeaders.add(pn);
						}
					}
				}
			}
		}
		if (wCategory != null) 
		{
			// The final category is flushed here because the loop flushes only when the category
			// changes.
			createWEIGHTInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[soil ? 3 : 4], invoiceHeader, wCategory, 
							 								price, discount, 0, costCenterReportLinesPerBudget, costCenterInvoiceLinesPerBudget, 
							 								processedCDNHeaders, null, invoiceLineActivitiesPerProcBU, processBU_ID);
			// set invoice line and weight price to cdn
			if (processedCDNHeaders != null && processedCDNHeaders.size() > 0)
			{
				for (Iterator it = processedCDNHeaders.iterator(); it.hasNext(); )
				{
					ClientDeliveryNote procCdn = (ClientDeliveryNote) it.next();
					// The results are copied back onto the matching element of cdnHeaders, which
					// is found through indexOf and therefore through equals.
					ClientDeliveryNote cdn = (ClientDeliveryNote) cdnHeaders.get(cdnHeaders.indexOf(procCdn));
					cdn.setInvoiceLine(procCdn.getInvoiceLine());
					cdn.setWeightPrice(procCdn.getWeightPrice());
				}
			}
		}
				
	}

	protected void createWEIGHTInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, 
															  InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, 
																WeighingCategory wCategory, double price, double discount, 
																double soilPerc, Hashtable costCenterReportLinesPerBudget, 
																Hashtable costCenterInvoiceLinesPerBudget, ArrayList processedCDNHeaders, 
																InventoryCategory ic, ArrayList invoiceLineActivitiesPerProcBU, long processBU_ID) 
							throws ServerArchipelException
	{
		// -999 means "no price". In that case the net-price conversion is skipped and amounts are
		// left unset further down.
		if ((isNETPRICEONINVOICE && price != -999)) 
		{
			// With net prices on the invoice, the discount is folded into the price and then set
			// to 0 so it is not applied again.
			price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
			discount = 0;
		}
		if (wCategory != null)
		{
			// Categories with weighting use 1 and a registration unit round to that unit's
			// decimals. All others use weightDecimals.
			int decimals = (wCategory.getWeightingUse() == 1 && wCategory.getRegistrationUnit() != null) ? 
													wCategory.getRegistrationUnit().getDecimals() : weightDecimals;
			
			// With no report lines, no invoice line is created and the processed client delivery
			// notes are left unassigned.
			if (costCenterReportLinesPerBudget == null || costCenterReportLinesPerBudget.size() == 0) return;
			
			for (Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator(); 
						itCostCenterReportLinesPerBudget.hasNext(); )
			{
				String budget = (String) itCostCenterReportLinesPerBudget.next();
				ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
				ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);

				// One invoice line is created per budget code. Budgets without report lines are
				// skipped.
				if (costCenterReportLines == null || costCenterReportLines.size() == 0) continue;

				showDebugMessage(proxyPL, logProcessing, 4, "soilPerc=" + soilPerc);
				double quantity = 0;
				for (Iterator it = costCenterReportLines.iterator(); it.hasNext(); )
				{
					CostCenterReport costReportInfo = (CostCenterReport) it.next();
					// Each quantity is rounded first, and the line total is summed from these
					// rounded values before the soil percentage is added. Example: 200 kg with
					// soilPerc 5 gives 200 × 105 / 100 = 210 kg.
					costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), decimals));
					quantity += costReportInfo.getQuantity();
					costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity() * (100 + soilPerc) / 100, decimals));
					if (price != -999)
						costReportInfo.setAmount(ABSUtil.round(price * costReportInfo.getQuantity() 
													* (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				}
				for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext(); )
				{
					CostCenterInvoiceLine costReportInfo = (CostCenterInvoiceLine) it.next();
					costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity() * (100 + soilPerc) / 100, decimals));
					if (price != -999)
						costReportInfo.setAmount(ABSUtil.round(price * costReportInfo.getQuantity() 
																	* (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				}
				
				// The line quantity is the rounded sum scaled by the soil percentage. Because of
				// separate rounding it can differ slightly from the sum of the per-cost-center
				// quantities.
				InvoiceLine invLine = createWeighingInvoiceLine(proxyPL, logProcessing, invoiceLineType, invoiceHeader, wCategory, price, discount, 
												ABSUtil.round(quantity * (100 + soilPerc) / 100, decimals), processBU_ID, budget);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				// Each created line takes the next temporary ID from a counter held per generator
				// instance.
				invLine.setTemporarDummyID(crtTemporarDummyID ++);
				if (ic != null)
				{
					invLine.setInventoryCategoryCode(ic.getCategoryCode());
					invLine.setInventoryCategoryID(ic.getID());
				}
				
				// Activity amounts are calculated with two more decimals than invoice amounts.
				processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
										1);
				// Activities per process business unit are attached only when more than one unit
				// is involved.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
				if (hasMoreBU)
				{
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
				}

				// save data for processed CDN
				for (Iterator itCDN = processedCDNHeaders.iterator(); itCDN.hasNext(); )
				{
					ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
					cdn.setInvoiceLine(invLine);
					cdn.setWeightPrice(price);
				}
			}
		}
	}


	/**
	 * Builds weight invoice lines for weighing categories whose invoice method is 2, using notes
	 * whose own weighing category matches and whose delivery date the category accepts. Returns
	 * with no lines when either input list is null or empty. Matched notes are appended to
	 * processedCDNHeaders, and latestClientDeliveryNote is moved forward to the newest delivery
	 * date seen.
	 */
	protected void createRESIDENTIAL_WEIGHTInvoiceLines(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader,
            ArrayList wCategPerCust,
            ArrayList cdnHeaders,
            ArrayList processedCDNHeaders,
            long clientCategoryID)
	throws ServerArchipelException {
		if (wCategPerCust == null ||
				wCategPerCust.size()<=0) {
			return;
		}
		if (cdnHeaders == null ||
				cdnHeaders.size()<=0) {
			return;
		}
		double minInvAmtWeight = invoiceHeader.getInvoiceHeaderClient()
								 .getClient()
								 .getBillingInfo().
								 getInvoiceCategory().
								 getMinimumInvoiceWeight();
		showDebugMessage(proxyPL, logProcessing, 3, "Min Inv Amt Weight of the inv categ= " + minInvAmtWeight);
		WeighingCategory wCategory = null;
		double price = 0.0;
		double discount = 0.0;
		double billeqQty = 0.0;
		double deliveredQty = 0.0;
		InventoryCategory ic = null;
		if (invoiceHeader.getDocumentType() == 3 &&
				customerIsCappedClientInvoice &&
				allInventoryCategory != null && 
				allInventoryCategory.size()>0 &&
				clientCategoryID > 0) {
			// The lookup key is client category, 4 and -1 joined by "*", e.g. category 7 gives
			// "7*4*-1". ic stays null unless the document type is 3, the customer is a capped
			// client invoice and a category ID above zero is given.
			ic = (InventoryCategory) allInventoryCategory.get("" + clientCategoryID + 
					  						"*" + 
					  						4 + 
					  						"*" + 
					  						"-1");
		}
		Iterator it = wCategPerCust.iterator();
		long processBU_ID = -1;
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();
		Hashtable costCenterReportLinesPerBudget = new Hashtable();
		boolean useBudget = false;
		String budgetCode = "";
		while (it.hasNext()) {
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) it.next();
			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "TRY " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			if (wcpc.getInvoiceMethod() != 2) {
				continue;
			} 
			useBudget = false;
			budgetCode = "";
			// A budget applies only when usage is 2, it is flagged for invoicing and its date
			// range covers the invoice end date; otherwise the line carries an empty budget code.
			if (wcpc.getBudgetUsage() == 2 &&
					wcpc.getCustomerBudgetDef() != null) {
				CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
				if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 &&
						ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 &&
						budget.isUsedForInvoicing()) {
					useBudget = true;
					budgetCode = wcpc.getCustomerBudgetDef().getCode();
				}
			}
			// A weighing category change flushes the totals gathered for the previous category
			// into one line before the new category's price and discount overwrite price and
			// discount. The check reads wCategory, which is set only after a note matched, so a
			// category with no accepted notes never triggers a flush.
			if (wCategory != null &&
					wCategory.getID() != 
						wcpc.getWeighingCategory().getID()) {
				//create previous
				if ((processBU_ID == -1 ||
						processBU_ID == 0) && 
						processedCDNHeaders.size() > 0) {
					processBU_ID = ((ClientDeliveryNote) processedCDNHeaders.get(0)).getProcessBU().getID();
				}
				if (hasWeekStatistics) {
					createWEIGHTInvoiceLine(proxyPL, 
							logProcessing, 
							invoiceLineTypes[3], 
							invoiceHeader, 
							wCategory, 
							price, 
							discount, 
							0, 
							costCenterReportLinesPerBudget,
							costCenterInvoiceLinesPerBudget,
							processedCDNHeaders,
							ic,
							null, processBU_ID);
				} else {
					InvoiceLine invLine = createWeighingInvoiceLine(
								proxyPL, 
								logProcessing, 
								invoiceLineTypes[3], 
								invoiceHeader, 
								wCategory, 
								price, 
								discount, 
								ABSUtil.round(billeqQty, weightDecimals), processBU_ID,
								budgetCode);
					((InvoiceLineProduct) invLine).setDeliveredQty(ABSUtil.round(deliveredQty, weightDecimals));
					invLine.setTemporarDummyID(crtTemporarDummyID++);
					if (ic != null) {
						invLine.setInventoryCategoryCode(ic.getCategoryCode());
						invLine.setInventoryCategoryID(ic.getID());
					}
					//Set the invoice line as the residue of all CDN
					ArrayList copyProcessedCDNHeaders = new ArrayList(processedCDNHeaders);
					Iterator itCDN = copyProcessedCDNHeaders.iterator();
					while (itCDN.hasNext()) {
						ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
						cdn.setInvoiceLine(invLine);
						cdn.setWeightPrice(price);
						processedCDNHeaders.add(cdn);
					}
				}
				billeqQty = 0.0;
				deliveredQty = 0.0;
			}
			
			price = wcpc.getCurrentPriceValue(5);
			discount = wcpc.getCurrentDiscountValue(5);

			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "PROCESS " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			Iterator itCDN = cdnHeaders.iterator();
			while (itCDN.hasNext()) {
				ClientDeliveryNote pn = (ClientDeliveryNote) itCDN.next();
				boolean acceptPN = wcpc.isActive(pn.getDeliveryDate());
				if (!acceptPN) {
					showDebugMessage(proxyPL, 
							logProcessing, 
							4, "Not accepted CDN=" + pn.getNoteNumber() + ", delivery date =" + pn.getDeliveryDate());
					continue;
				}
				// billeqQty is reset for every note and then set to that note's weight alone, so
				// only the last matching note's billable weight survives to the line.
				// deliveredQty, by contrast, keeps adding across notes until the flush.
				billeqQty = 0.0;
				if (pn.getWeighingCategory() != null &&
						pn.getWeighingCategory().getID() == 
							wcpc.getWeighingCategory().getID()) {
					// The billable weight is the net weight raised to the invoice category's
					// minimum, e.g. gross 12.0, tare 2.0, minimum 15.0 gives 15.0 billed while
					// 10.0 is added to deliveredQty.
					billeqQty = Math.max(pn.getGrossWeight() - pn.getTareWeight(), 
										 minInvAmtWeight);
					deliveredQty += pn.getGrossWeight() - pn.getTareWeight();
					showDebugMessage(proxyPL, 
							logProcessing, 
							3, "CDN=" + pn.getNoteNumber() + ", QTY=" + billeqQty);

					int year = ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate());
					int week = ABSUtil.getWeekNumber(pn.getDeliveryDate());
					if (hasWeekStatistics) {
						CostCenter cc = pdClient.getDipAndCC(pn.getClient().getID()).getCostCenter();
						if (clientInvoicedBasedOn == 0) {
							insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week, billeqQty, budgetCode);
						} else {
							//the batch year and week are the week during production
							insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, pn.getBatch().getYear(), pn.getBatch().getWeek(), billeqQty, budgetCode);
						}
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, billeqQty, true, budgetCode);
					}
					processedCDNHeaders.add(pn);
					//Keep the latest cdn
					if (latestClientDeliveryNote == null ||
							ABSUtil.compareSQLDates(latestClientDeliveryNote.getDeliveryDate(), pn.getDeliveryDate()) < 0) {
						latestClientDeliveryNote = pn;
					}
					wCategory = wcpc.getWeighingCategory();
				}
			}
		}
		
		//Final processing
		if (wCategory != null) {
			if ((processBU_ID == -1 ||
					processBU_ID == 0) && 
					processedCDNHeaders.size() > 0) {
				processBU_ID = ((ClientDeliveryNote) processedCDNHeaders.get(0)).getProcessBU().getID();
			}
			
			if (hasWeekStatistics) {
				createWEIGHTInvoiceLine(proxyPL, 
						logProcessing, 
						invoiceLineTypes[3], 
						invoiceHeader, 
						wCategory, 
						price, 
						discount, 
						0, 
						costCenterReportLinesPerBudget,
						costCenterInvoiceLinesPerBudget,
						processedCDNHeaders,
						ic,
						null, processBU_ID);
			} else {
				InvoiceLine invLine = createWeighingInvoiceLine(
						proxyPL, 
						logProcessing, 
						invoiceLineTypes[3], 
						invoiceHeader, 
						wCategory, 
						price, 
						discount, 
						ABSUtil.round(billeqQty, weightDecimals), wCategory.getProcessBU_ID(),
						budgetCode);
				((InvoiceLineProduct) invLine).setDeliveredQty(ABSUtil.round(deliveredQty, weightDecimals));
				invLine.setTemporarDummyID(crtTemporarDummyID++);
				if (ic != null) {
					invLine.setInventoryCategoryCode(ic.getCategoryCode());
					invLine.setInventoryCategoryID(ic.getID());
				}
				//Set the invoice line as the residue of all CDN
				Iterator itCDN = processedCDNHeaders.iterator();
				while (itCDN.hasNext()) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
					cdn.setInvoiceLine(invLine);
					cdn.setWeightPrice(price);
				}
			}
		}
	}

	/**
	 * Builds one lease line for a product, size and price group. A failed customer product list
	 * lookup is only logged; the line then falls back to an empty list entry on the current
	 * business unit, and blank custom code or description fall back to the product's own.
	 */
	protected void createLEASEInvoiceLine(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, 
			Product product, 
			SizeDefinition sizeDefinition,
			ArrayList costCenterReportLines,
			ArrayList costCenterInvoiceLines,
            ArrayList invoiceLineActivitiesPerProcBU,
            int billQty,
            double price)
	throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		try {
			updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
			fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup());
			updateStrDescription(sizeDefinition, invoiceHeader.getCustomer().getLanguage());

			plpc = pdProductListPerCustomer.getProductListPerCustomer(
					invoiceHeader.getEndDate(), 
					invoiceHeader.getCustomer().getID(), 
					product.getID(), 
					sizeDefinition.getID(), 
					-1,
					5);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		if (plpc == null) {
			//Use the default values of the product
			showWarningMessage(proxyPL, 
					logProcessing, 
					"\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": LEASE Product list per customer not found for : Product " + product.getCode() + ", Size " + sizeDefinition.getCode());
			plpc = new ProductListPerCustomer();
			plpc.setProcessBU_ID(session.getCurrentBusinessUnit().getID());
		} else {
			plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID()));
		}
		if (plpc.getCustomCode() == null ||
				plpc.getCustomCode().trim().equals("")) {
			plpc.setCustomCode(product.getCode());
		}
		if (plpc.getCustomDescription()==null || 
				plpc.getCustomDescription().trim().equals("")) {
			plpc.setCustomDescription(product.getStrDescription());
		}
		
		InvoiceLineProduct invLine = createProductInvoiceLine(
				proxyPL, logProcessing, invoiceLineTypes[22], invoiceHeader, 
				product, sizeDefinition, null, 
				plpc.getCustomCode(), plpc.getCustomDescription(), 
				5, 0, price, 
				0.0, billQty, 
				billQty, 0, plpc.getProcessBU_ID());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		
		// Activity amounts use two more decimals than the currency's invoice amounts.
		processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
        boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
        // Per-BU activity lines are attached only when the quantities span more than one
        // processing BU.
        if (hasMoreBU) {
            createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
        }
	}

	/**
	 * Create all invoice lines regarding to the lease headers.
	 */
	protected void createLEASEInvoiceLines(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, 
			ArrayList sqLeaseLines)
	throws ServerArchipelException {
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		int billQty = 0;
		Product previousProduct = null;
		SizeDefinition previousSizeDefinition = null;
		// -999 marks that no lease line has been seen yet, so the first line always starts a
		// group.
		double previousPrice = -999;
		boolean newProductOrSizeOrPrice = false;
		Iterator it = sqLeaseLines.iterator();
		while (it.hasNext()) {
			SQLease sqLease = (SQLease) it.next();
			loadProductFromList(sqLease.getProduct());
			loadSizeDefinitionFromList(sqLease.getSizeDefinition());
			newProductOrSizeOrPrice = false;
			/*
			 * Compare with the previous product, sizeDefinition and price
			 * in order to create the invoice line.
			 * All lease lines attached must have the same product, sizeDefinition and price. 
			 */
			if (previousProduct == null ||
					!previousProduct.equals(sqLease.getProduct())) {
				newProductOrSizeOrPrice = true;
			}
			if (previousSizeDefinition == null ||
					!previousSizeDefinition.equals(sqLease.getSizeDefinition())) {
				newProductOrSizeOrPrice = true;
			}
			if (previousPrice == -999 || 
					previousPrice != sqLease.getPrice()) {
				newProductOrSizeOrPrice = true;
			}
			if (newProductOrSizeOrPrice) {
				//Create invoice line and reset the temporary lists for cost centers
				if (previousProduct != null &&
						previousSizeDefinition != null &&
						previousPrice != -999) {
					createLEASEInvoiceLine(proxyPL, logProcessing, invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, billQty, previousPrice);
				}
				//Reset - start
				costCenterReportLines = new ArrayList();
				costCenterInvoiceLines = new ArrayList();
				billQty = 0;
				//Reset - end
			}
			//Accumulate the temporary lists.
			DistributionPoint dip = sqLease.getDistributionPoint();
			if (dip == null &&
					sqLease.getWearerEmployment() != null) {
				dip = sqLease.getWearerEmployment().getDistributionPoint();
			}
			
			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "PROCESS " + "Product=" + sqLease.getProduct().getCode() + ", SizeDef=" + sqLease.getSizeDefinition().getCode() + ", LeasePrice=" + sqLease.getPrice() + ", QTY=" + sqLease.getQuantity());
			showDebugMessage(proxyPL, 
					logProcessing, 
					3, " DistributionPointID=" + (dip!=null?(""+dip.getID()):"null"));
			
			//Process
			if ((sqLease.getQuantity() != 0) 
					&& (dip != null)) {
				createCCLines(dip.getCostCenter(),
                        		costCenterReportLines, 
                        		costCenterInvoiceLines,
                			sqLease.getStatusQuoHeader().getYear(),
                			sqLease.getStatusQuoHeader().getWeek(),
                			sqLease.getQuantity(),
                			sqLease.getQuantity(),
                			true);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
	    				sqLease.getStatusQuoHeader().getProcessBusinessUnit(),
	    				null,
	    				sqLease.getStatusQuoHeader().getYear(),
	    				sqLease.getStatusQuoHeader().getWeek(),
	    				sqLease.getQuantity(),
	    				0
				);
				billQty += sqLease.getQuantity();
			} else {
				//Skip the line
				it.remove();
			}
			previousProduct = sqLease.getProduct();
			previousSizeDefinition = sqLease.getSizeDefinition();
			previousPrice = sqLease.getPrice();
		}
		//Final processing
		if (previousProduct != null &&
				previousSizeDefinition != null &&
				previousPrice != -999) {
			createLEASEInvoiceLine(proxyPL, logProcessing, invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, billQty, previousPrice);
		}
	}

	/**
	 * Builds a single stock charge line for all status quo lines, priced at the customer's stock
	 * charge price valid at the invoice end date. When no price is found it warns and bills at
	 * 0.0.
	 */
	protected void createSTOCK_CHARGELine(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
            InvoiceHeader invoiceHeader, 
            ArrayList sqStockChargeLines,
            CostCenter defaultCostCenter)
	throws ServerArchipelException {
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		double price = 0.0;
		double billQty = 0.0;
		IPOPrice poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		if (poPrice == null) {
			showWarningMessage(proxyPL, 
					logProcessing, 
					"\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Customer stock charge price not found. ");
		} else {
			price = poPrice.getPrice();
			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "Customer stock charge price=" + price);
		}
		BusinessUnit processBU = null;
		Iterator it = sqStockChargeLines.iterator();
		while (it.hasNext()) {
			SQStockCharge sqStockCharge = (SQStockCharge) it.next();

			showDebugMessage(proxyPL, 
					logProcessing, 
					3, "SQYear=" + sqStockCharge.getStatusQuoHeader().getYear() + ", " + 
								  "SQWeek=" + sqStockCharge.getStatusQuoHeader().getWeek() + ", " + 
								  "ProcessBU_ID=" + sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit().getID() + ", " + 
								  "QTY=" + sqStockCharge.getQuantity());

			// processBU keeps the first line's processing BU but is not passed on; the line is
			// created on the current business unit.
			if (processBU == null) {
				processBU = sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit();
			}
			insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
                		sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit(),
                		defaultCostCenter,
                		sqStockCharge.getStatusQuoHeader().getYear(),
                		sqStockCharge.getStatusQuoHeader().getWeek(),
                		sqStockCharge.getQuantity(),
                		false
        	);
			createCCLines(defaultCostCenter, 
					costCenterReportLines, 
					costCenterInvoiceLines,
					sqStockCharge.getStatusQuoHeader().getYear(),
					sqStockCharge.getStatusQuoHeader().getWeek(),
					sqStockCharge.getQuantity());
			billQty += sqStockCharge.getQuantity();
		}
		InvoiceLine invLine = createVariousInvoiceLine(proxyPL, 
				logProcessing, 
				invoiceLineTypes[23], 
				invoiceHeader, "", 
				getInvLineDescription(invoiceLineTypes[23],
						invoiceHeader.getCustomer().getLanguage()), 
				billQty, 
				0, 
				0.0, 
				price * billQty, 
				session.getCurrentBusinessUnit().getID());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		
		processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
        boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
        if (hasMoreBU) {
            createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
        }
	}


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


	/**
	 * Decides whether insurance is billed on this invoice at all, then picks a customer-level or
	 * product-level price. With US delivery days the rule is "first linen billing day of the
	 * week"; otherwise insurance is created only when no other generated invoice exists in the
	 * same week, so it is billed at most once per week.
	 */
	protected void createINSURANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer, InvoiceHeader invoiceHeader, ArrayList sqItemLines, ArrayList customerActivities) throws ServerArchipelException {
		boolean createInsurace = true;
		if (deliveryDaysUS) {
			// Delivery days are reloaded for garments (2) and linen (1) before the first-of-week
			// check, which reads them from the customer.
			customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
			customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
			createInsurace = isFirstOfWeekBilledLinenOnDate(invoiceHeader.getInvoiceDate(), customer);
			showDebugMessage(proxyPL, logProcessing, 6, "Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
			showDebugMessage(proxyPL, logProcessing, 6, "Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());
			showDebugMessage(proxyPL, logProcessing, 6, "Customer isFirstOfWeekBilledLinen On InvoiceDate=" + createInsurace);

			if (!createInsurace) {
				showDebugMessage(proxyPL, logProcessing, 2, "Customer " + customer.getNumber() + " has no linnen billing date on invoice Date , insurance line(s) not created!");
			}
		} else {
			long existingIHNr = -1;

			// When activities are given, the lookup for an existing invoice in the week is limited
			// to those activities; otherwise any generated invoice for the customer and business
			// unit in that week blocks insurance.
			if (customerActivities != null)
				existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), session.getCurrentBusinessUnit().getID(), ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()), customerActivities);
			else
				existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), session.getCurrentBusinessUnit().getID(), ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			// existsGeneratedInvoice returns -1 when nothing is found, so any value of 0 or above
			// counts as another invoice.
			boolean existsAnotherInvoice = existingIHNr > -1;
			if (existsAnotherInvoice)
				showDebugMessage(proxyPL, logProcessing, 2, "Another invoice ( " + existingIHNr + ") found the invoice week for customer " + customer.getNumber() + ", insurance line(s) not created!");
			createInsurace = !existsAnotherInvoice;
		}
		if (!createInsurace)
			return;

		// Only insurance price types 0 and 1 produce lines; any other value silently creates none.
		if (customer.getInsurancePriceType() == 0)
			createINSURANCEInvoiceLines_PricePerCustomer(proxyPL, logProcessing, invoiceHeader, sqItemLines);
		else if (customer.getInsurancePriceType() == 1)
			createINSURANCEInvoiceLines_PricePerProduct(proxyPL, logProcessing, invoiceHeader, sqItemLines);
	}

	/**
	 * Builds one insurance line for all circulating items together, priced by a single
	 * customer-level price valid at the invoice end date.
	 */
	protected void createINSURANCEInvoiceLines_PricePerCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList sqItemLines) throws ServerArchipelException {
		if (sqItemLines == null || sqItemLines.size() == 0)
			// don't create an invoiceline
			return;

		showDebugMessage(proxyPL, logProcessing, 2, "Create insurance lines defined on customer level");
		IPOPrice poPrice = pdCustomerInsurancePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		// -999 marks "no price found"; quantities are still collected and the line is still
		// written, but with a zero amount.
		double price = poPrice == null ? -999d : poPrice.getPrice();
		double billQty = 0;
		showDebugMessage(proxyPL, logProcessing, 2, "InvoiceInsuranceMethod=" + invoiceInsuranceMethod + ", Price=" + price);
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		Iterator it = sqItemLines.iterator();
		while (it.hasNext()) {
			SQItemInCirculation sqic = (SQItemInCirculation) it.next();
			// Method 1 bills the total circulating inventory, any other value bills the maximum
			// inventory; customer-owned goods are subtracted in both cases. For example, 120 in
			// circulation with 20 customer-owned bills 100.
			double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() : sqic.getMaxInv();
			crtBilledQty -= sqic.getCogCircInv();
			showDebugMessage(proxyPL, logProcessing, 5, "ProductID" + sqic.getProduct().getID() + ", sizeDefID=" + sqic.getSizeDefinition().getID() + ", finMethID=" + sqic.getFinishingMethod().getID() + ", QTY=" + crtBilledQty + ", YEAR=" + sqic.getStatusQuoHeader().getYear() + ", WEEK=" + sqic.getStatusQuoHeader().getWeek());
			insertOrUpdateCostCenterReport(costCenterReportLines, sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqic.getDistributionPoint().getCostCenter(), crtBilledQty);
			billQty += crtBilledQty;
		}

		// A net quantity of zero writes no line, which includes totals where negative and positive
		// items cancel out.
		if (billQty != 0) {
			String description = getInvLineDescription(invoiceLineTypes[11], invoiceHeader.getCustomer().getLanguage());
			ArrayList infoForInsuranceLine = getInfoForInsurance(invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), 0);
			int invLineSubType = ((Integer) infoForInsuranceLine.get(0)).intValue();
			description += (String) infoForInsuranceLine.get(1);
			// Subtype 0 means the customer's garment insurance could not be resolved, so the
			// description is replaced to make the line stand out.
			if (invLineSubType == 0)
				description = "Insurance unknown !!!";
			double notRoundAmount = 0;
			if (price != -999)
				notRoundAmount = billQty * price;
			showDebugMessage(proxyPL, logProcessing, 5, "notRoundAmount=" + notRoundAmount);
			// The quantity reported on the line is recomputed from the cost-center report lines,
			// so the summed billQty above only decides whether a line is created. Two extra
			// decimals beyond the currency keep precision until final rounding.
			billQty = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

			InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[11], invoiceHeader, null, null, null, null, description, 0, 0, price, 0, billQty, 0, 0, notRoundedAmount, invoiceHeader.getCustomer().getDefaultBU().getID(), 0, "");
			invLine.setInvoiceLineSubType(invLineSubType);
			invLine.setPrice(price);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		}
	}

	/**
	 * Creates one insurance line per customer product entry, priced per product, size and
	 * finishing method. Matched items are removed from sqItemLines, so the caller's list is
	 * consumed and an item is billed only once.
	 */
	protected void createINSURANCEInvoiceLines_PricePerProduct(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList sqItemLines) throws ServerArchipelException {
		Iterator it;
		ProductListPerCustomer plpc;
		showDebugMessage(proxyPL, logProcessing, 2, "Create insurance lines defined on product level");
		if (sqItemLines == null || sqItemLines.size() == 0)
			// don't create an invoiceline
			return;

		ArrayList dummyPLPCs = getDummyPLPCsForInsurance(invoiceHeader.getCustomer(), sqItemLines, invoiceHeader.getEndDate());
		it = dummyPLPCs.iterator();
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer) it.next();
			// Entries for a specific size are handled first so they claim their items before the
			// wildcard "*" entries, which match any size, get a chance to take them.
			if (plpc.getSizeDefinition().getCode().equals("*")) // first check products with specified sizedefs
				continue;
			ArrayList allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();

			ArrayList invoicelineActivitiesPerProcBU = new ArrayList();

			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(invoiceHeader.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 0);
			GenericPrice generalInsurancePrice = pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getEndDate());
			double price = generalInsurancePrice == null ? -999d : generalInsurancePrice.getPrice();

			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				SQItemInCirculation sqic = (SQItemInCirculation) itLines.next();
				if (plpc.getProduct().getID() != sqic.getProduct().getID() || plpc.getSizeDefinition().getID() != sqic.getSizeDefinition().getID() || plpc.getFinishingMethod().getID() != sqic.getFinishingMethod().getID())
					continue;
				double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() : sqic.getMaxInv();
				crtBilledQty -= sqic.getCogCircInv();
				showDebugMessage(proxyPL, logProcessing, 5, "ProductID" + plpc.getProduct().getID() + ", sizeDefID=" + plpc.getSizeDefinition().getID() + ", finMethID=" + plpc.getFinishingMethod().getID() + ", Price=" + price + ", QTY=" + crtBilledQty + ", YEAR=" + sqic.getStatusQuoHeader().getYear() + ", WEEK=" + sqic.getStatusQuoHeader().getWeek());
				insertOrUpdateCostCenterReport(costCenterReportLines, sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqic.getDistributionPoint().getCostCenter(), crtBilledQty);
				// Activity splits per processing business unit are only tracked when more than one
				// unit processes this activity.
				if (allProcessingBU != null && allProcessingBU.size() > 1) {
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, sqic.getStatusQuoHeader().getProcessBusinessUnit(), sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty, 0.0);
				}

				// Removal stops the wildcard pass from billing this item again.
				itLines.remove();
			}
			double billQuantity = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			// Per-unit activity amounts are computed only when items came from more than one
			// processing unit.
			if (invoicelineActivitiesPerProcBU.size() > 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			}

			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[11], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
			if (hasMoreBU) {
				createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
			}

			// The handled entry is dropped so the second pass sees only wildcard entries and any
			// that were skipped.
			it.remove();
		} // while (it.hasNext())
		// Second pass: wildcard-size entries match on product and finishing method only and take
		// whatever items the first pass left.
		it = dummyPLPCs.iterator();
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer) it.next();
			if (!plpc.getSizeDefinition().getCode().equals("*")) // then check products valid for all sizedefs
				continue;
			ArrayList allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();

			ArrayList invoicelineActivitiesPerProcBU = new ArrayList();

			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(invoiceHeader.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 0);
			// Here the price is cast to GeneralInsurancePrice, so a different GenericPrice subtype
			// returned for price type 9 would throw ClassCastException.
			GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getEndDate());
			double price = generalInsurancePrice == null ? -999d : generalInsurancePrice.getPrice();

			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				SQItemInCirculation sqic = (SQItemInCirculation) itLines.next();
				if (plpc.getProduct().getID() != sqic.getProduct().getID() || plpc.getFinishingMethod().getID() != sqic.getFinishingMethod().getID())
					continue;
				double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() : sqic.getMaxInv();
				crtBilledQty -= sqic.getCogCircInv();
				showDebugMessage(proxyPL, logProcessing, 5, "ProductID" + plpc.getProduct().getID() + ", sizeDef=*, finMethID=" + plpc.getFinishingMethod().getID() + ", Price=" + price + ", QTY=" + crtBilledQty + ", YEAR=" + sqic.getStatusQuoHeader().getYear() + ", WEEK=" + sqic.getStatusQuoHeader().getWeek());
				insertOrUpdateCostCenterReport(costCenterReportLines, sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqic.getDistributionPoint().getCostCenter(), crtBilledQty);
				if (allProcessingBU != null && allProcessingBU.size() > 1) {
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, sqic.getStatusQuoHeader().getProcessBusinessUnit(), sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty, 0.0);
				}

				itLines.remove();
			}
			double billQuantity = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			if (invoicelineActivitiesPerProcBU.size() > 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());
			}
			// A line is created even when no item matched, with zero quantity and amount.
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[11], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
			if (hasMoreBU) {
				createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
			}
		} // while (it.hasNext())
	}

	/**
	 * Adds one finance-charge line per charge, computed as a percentage of the amount due. A
	 * charge of 5 percent on 200.00 due gives 10.00.
	 */
	protected void createFINANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList financeCharges, CostCenter defaultCostCenter) throws ServerArchipelException {
		// Finance charges are never the only content of an invoice; an invoice with no other lines
		// gets none.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
			// don't create an invoiceline
			return;

		CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();
		// Charges are added only when the debtor has them set to go on the invoice (1) and a
		// positive number of days is configured.
		if (cbi.getFinanceChargePutOn() != 1 || cbi.getFinanceChargeDays() <= 0)
			// financeCharge are not put on the invoice, or won't be charged yet
			return;

		InvoiceLineVarious invoiceLine;
		Iterator it = financeCharges.iterator();
		while (it.hasNext()) {
			FinanceCharge fc = (FinanceCharge) it.next();
			double amount = fc.getAmountDue() * fc.getPercentage() / 100d;

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			// The whole amount due is booked on the default cost center; the cost-center
			// processors then apply the percentage as the unit price.
			insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getEndDate(), fc.getAmountDue());
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, fc.getAmountDue());
			processCostCenterReport(costCenterReportLines, fc.getPercentage() / 100d, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
			processCostCenterInvoice(costCenterInvoiceLines, fc.getPercentage() / 100d, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
			invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[13], invoiceHeader, "", getInvLineDescription(invoiceLineTypes[13], invoiceHeader.getCustomer().getLanguage()), 0, fc.getAmountDue(), fc.getPercentage(), amount, invoiceHeader.getInvoiceBusinessUnit().getID());
			invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
			invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			// Marks the charge as processed on the invoice date so the caller can tell it has been
			// billed.
			fc.setDateProcessed(invoiceHeader.getInvoiceDate());
		}
	}


	/**
	 * Attaches the applicable customer special charges to the invoice lines.
	 * Returns the remaining customer special charges, or null if there are none.
	 * @throws ServerArchipelException
	 */
	protected ArrayList attachSpecialChargesToInvoiceLines(InvoiceHeader invoiceHeader, boolean direct) throws ServerArchipelException
	{
		// When databasecodeURM is set, a header with no lines still goes on to load charges.
		if(! databasecodeURM && (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0))
			return null;
		// Only the customer's special charges are read here; none of them means nothing to attach,
		// so null is returned before any per-line work or state change.
		ArrayList custSpecialCharges = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, true);
		if(custSpecialCharges == null || custSpecialCharges.size() == 0)
			return null;

		// Special charges applicable per invoice line type
		ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
		for(int i = 0; i < invoiceLineTypes.length; i++)
		{
			if(invoiceLineTypes[i] != null && invoiceLineTypes[i].isDefineSpecialCharge())
				invLineTypeCustSpecCharges[i] = getApplicableCharges(custSpecialCharges, invoiceLineTypes[i].getSpecialCharges());
			else
				invLineTypeCustSpecCharges[i] = null;
		}

		//Set the only invoiceLine Type allowed to have this special charge applied
		spChargeAppliedToSpecialCharge = null;
		// Only the first charge found for line type index 16 is kept, and it is swapped for the
		// equal element of the customer list so the customer's own instance is used later.
		if(invLineTypeCustSpecCharges[16] != null && invLineTypeCustSpecCharges[16].size() >= 1) 
		{
			spChargeAppliedToSpecialCharge = (SpecialCharge)invLineTypeCustSpecCharges[16].get(0);
			if (custSpecialCharges.contains(spChargeAppliedToSpecialCharge))
			{
				//get the one belonging to the customer
				int index = custSpecialCharges.indexOf(spChargeAppliedToSpecialCharge);
				spChargeAppliedToSpecialCharge = (CustomerSpecialCharge)custSpecialCharges.get(index);
			}
			else //set it to null
				spChargeAppliedToSpecialCharge = null;
		}

		Iterator it;
		SpecialCharge specialCharge;
		// Keys are SpecialCharge objects, so lookups depend on their equals/hashCode; the same
		// equality is used by contains/indexOf on custSpecialCharges above.
		invLinesCharged = new Hashtable(custSpecialCharges.size());

		// This pass both seeds invLinesCharged with empty lists for charges keyed regardless of
		// lines, and removes from custSpecialCharges the ones not returned to the caller. In
		// direct mode only frequencies 4 to 8 stay; otherwise only frequency 4 is dropped. Removal
		// goes through the iterator to avoid a concurrent modification failure.
		it = custSpecialCharges.iterator();
		while (it.hasNext())
		{
			specialCharge = (SpecialCharge)it.next();
			if(direct)
			{
				if(specialCharge.getFrequency() == 4 || (specialCharge.isFixedAmount() && specialCharge.getFrequency() == 5))
					invLinesCharged.put(specialCharge, new ArrayList());
				if(specialCharge.getFrequency() != 4 && specialCharge.getFrequency() != 5 &&
						specialCharge.getFrequency() != 6 && specialCharge.getFrequency() != 7 &&
						specialCharge.getFrequency() != 8
						)
					it.remove();
			}
			else
			{
				if((! specialCharge.isFixedAmount() && specialCharge.getFrequency() == 4)
						|| (specialCharge.isFixedAmount() && specialCharge.getFrequency() == 5))
					invLinesCharged.put(specialCharge, new ArrayList());
				if(specialCharge.getFrequency() == 4)
					it.remove();
			}

		}

		it = (invoiceHeader.getInvoiceLines() == null ? new ArrayList() : invoiceHeader.getInvoiceLines()).iterator();
		while (it.hasNext())
		{
			InvoiceLine invoiceLine = (InvoiceLine)it.next();

			// Check here which special charges are applicable
			ArrayList specialCharges = null;
			// Lines pass only if they have a type, are extended, are not type 9 with subtype 16,
			// are not type 31, and have no budget code (null or empty).
			if(invoiceLine.getInvoiceLineType() != null && invoiceLine.isExtend() && (invoiceLine.getInvoiceLineType().getID() != 9L || invoiceLine.getInvoiceLineSubType() != 16L) && invoiceLine.getInvoiceLineType().getID() != 31L && (invoiceLine.getBudgetCode() == null || "".equals(invoiceLine.getBudgetCode())) )
			{
				// Types 1 and 2, and type 5 with a subtype other than 5, take the
				// product/finishing-method branch below; every other type takes this branch, and
				// only types whose getType() is 3 or 4 get weighing-category charges.
				if((invoiceLine.getInvoiceLineType().getID() != 1L && invoiceLine.getInvoiceLineType().getID() != 2L) 
					 && (invoiceLine.getInvoiceLineType().getID() != 5L || invoiceLine.getInvoiceLineSubType() == 5L))
				{
					if(invoiceLine.getInvoiceLineType().getType() == 4 || invoiceLine.getInvoiceLineType().getType() == 3)
					{
						//Product specific charges (General)
						InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
						specialCharges = getApplicableCharges(custSpecialCharges, pdSpecialCharge.loadRelatedChildren("select W.WEIGHINGCATEGORY_ID, W.SPECIALCHARGE_ID, W.SYSTEMUSER_ID, W.TIMESTAMP " +
								" from WEIGHINGCATEGORYCHARGE W, SPECIALCHARGE SC where W.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID " +
								"and SC.FREQUENCY <> 10 and W.WEIGHINGCATEGORY_ID = ?", invoiceLineProduct.getWeighingCategory().getID(), "obvatia.bl.billing.SpecialCharge"));
						ArrayList specialCharges1 = pdWCPCSpecialCharge.loadSpecialChargesPerCsutomerWeghingCategory(invoiceLineProduct.getWeighingCategory().getID(), invoiceHeader.getCustomer().getID()); 
						if(specialCharges != null)
							specialCharges = PersistentObject.union(specialCharges, specialCharges1);
						else
							specialCharges = specialCharges1;
					}
				}
				else
				{
					// In this branch every line is assumed to be an InvoiceLineProduct; the cast
					// fails otherwise.
					InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
					if(invoiceLineProduct.getProduct() != null && invoiceLineProduct.getFinishingMethod() != null)
					{
						ArrayList filteredCustSpecialCharges = new ArrayList();
						int lineType = (int)invoiceLine.getInvoiceLineType().getID();
						for(int i = 0; i < custSpecialCharges.size(); i++)
						{
							SpecialCharge spCharge = (SpecialCharge)custSpecialCharges.get(i);
							// A charge with no line types (null or empty) applies to all;
							// otherwise it must appear in the per-type list for this line type's
							// ID, which must be below 35.
							if(spCharge.getInvoiceLineTypes() == null || (spCharge.getInvoiceLineTypes() != null && spCharge.getInvoiceLineTypes().size() == 0) || (spCharge.getInvoiceLineTypes() != null && invLineTypeCustSpecCharges[lineType] != null && invLineTypeCustSpecCharges[lineType].contains(spCharge)))
								filteredCustSpecialCharges.add(spCharge);
						}
						specialCharges = getApplicableCharges(filteredCustSpecialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getFinishingMethod().getID(), 0, specialChargeDelPerPieceRent));
					}
					if(!specialChargeDelPerPieceRent && (invoiceLine.getInvoiceLineType().getID() == 2L || (invoiceLine.getInvoiceLineType().getID() == 5L && invoiceLine.getInvoiceLineSubType() != 5L ))&& (invoiceLineProduct.getProduct() != null && invoiceLineProduct.getFinishingMethod() != null))
					{
						specialCharges = PersistentObject.union(specialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getFinishingMethod().getID(), 2));
					}
				}

				//Calculate charges per invoiceline type
				if(specialCharges == null)
					specialCharges = invLineTypeCustSpecCharges[invoiceLine.getInvoiceLineType().getType()]; // use the ones from the relevant invoice line type
				else
				{
					specialCharges = PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[invoiceLine.getInvoiceLineType().getType()]);
				}

				// finally now attach the applicable special charges
				if(specialCharges != null && specialCharges.size() != 0)
				{
					Iterator itSpecialCharges = specialCharges.iterator();

					while(itSpecialCharges.hasNext())
					{
						boolean add = false;
						specialCharge = (SpecialCharge)itSpecialCharges.next();

						if(invoiceLine.getAllSpecialCharges() == null)
							invoiceLine.setAllSpecialCharges(new ArrayList());

						// Decide whether the charge applies to this line
						if(direct)
						{
							// In direct mode, frequency 7 needs a stop with delivery fee 1 and
							// frequency 8 needs delivery fee 2.
							if((invoiceHeader.getStop() != null && invoiceHeader.getStop().getDeliveryFee() == 1 && specialCharge.getFrequency() == 7 ) ||
									(invoiceHeader.getStop() != null && invoiceHeader.getStop().getDeliveryFee() == 2 && specialCharge.getFrequency() == 8 ) ||
									(specialCharge.getFrequency() == 4) ||
									specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 4 || specialCharge.getFrequency() == 6)
									|| !specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 6)
							)
								add = true;
						}
						else
						{
							// Outside direct mode every charge except frequency 4 is attached to
							// the line.
							if(specialCharge.getFrequency() != 4)
								add = true;
						}

						if(add)
						{
							invoiceLine.getAllSpecialCharges().add(specialCharge);

							// An existing empty list is replaced with a new one before the line is
							// added, so the map always ends up holding a list with this line for
							// the charge.
							ArrayList invLines  = (ArrayList)invLinesCharged.get(specialCharge);
							if(invLines == null || invLines.size() == 0)
							{
								invLines = new ArrayList();
								invLinesCharged.put(specialCharge, invLines);
							}
							invLines.add(invoiceLine);
						}
					}
				}
			}
		}
		invLineTypeCustSpecCharges = null;
		return custSpecialCharges;
	}

	/**
	 * Prepares the customer special charges for the delivery fee only, without attaching them to invoice lines.
	 * Returns the remaining customer special charges, or null if there are none.
	 * @throws ServerArchipelException
	 */
	protected ArrayList attachSpecialChargesToInvoiceLinesJustDelFee(InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		// Unlike the method above, this uses the one-argument loadAll and never touches invoice
		// lines; it only rebuilds spChargeAppliedToSpecialCharge and invLinesCharged and trims the
		// list.
		ArrayList custSpecialCharges = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID());
		if(custSpecialCharges == null || custSpecialCharges.size() == 0)
			return null;

		// Special charges applicable per invoice line type
		ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
		for(int i = 0; i < invoiceLineTypes.length; i++)
		{
			if(invoiceLineTypes[i] != null && invoiceLineTypes[i].isDefineSpecialCharge())
				invLineTypeCustSpecCharges[i] = getApplicableCharges(custSpecialCharges, invoiceLineTypes[i].getSpecialCharges());
			else
				invLineTypeCustSpecCharges[i] = null;
		}

		//Set the only invoiceLine Type allowed to have this special charge applied
		spChargeAppliedToSpecialCharge = null;
		if(invLineTypeCustSpecCharges[16] != null && invLineTypeCustSpecCharges[16].size() >= 1) 
		{
			spChargeAppliedToSpecialCharge = (SpecialCharge)invLineTypeCustSpecCharges[16].get(0);
			if (custSpecialCharges.contains(spChargeAppliedToSpecialCharge))
			{
				//get the one belonging to the customer
				int index = custSpecialCharges.indexOf(spChargeAppliedToSpecialCharge);
				spChargeAppliedToSpecialCharge = (CustomerSpecialCharge)custSpecialCharges.get(index);
			}
			else //set it to null
				spChargeAppliedToSpecialCharge = null;
		}

		Iterator it;
		SpecialCharge specialCharge;
		invLinesCharged = new Hashtable(custSpecialCharges.size());

		it = custSpecialCharges.iterator();
		while (it.hasNext())
		{
			specialCharge = (SpecialCharge)it.next();
			// Same keying and removal rule as the non-direct pass above: non-fixed frequency 4 and
			// fixed frequency 5 get empty lists, and frequency 4 charges are removed from what is
			// returned.
			if(! specialCharge.isFixedAmount() && specialCharge.getFrequency() == 4
					|| specialCharge.isFixedAmount() && specialCharge.getFrequency() == 5)
				invLinesCharged.put(specialCharge, new ArrayList());
			if(specialCharge.getFrequency() == 4)
				it.remove();
		}
		invLineTypeCustSpecCharges = null;
		return custSpecialCharges;
	}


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


    protected void createMINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, boolean direct) throws ServerArchipelException
    {
        // Without lines, a minimum line is only built when the run produces minimum-only invoices.
        if ((invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0) && !onlyMinAmountInvoice)
            return;
        double minAmount = 0.0;
        if (direct)
        {
            // The raw minimum is checked for zero here, but the value used below is the
            // header-aware overload, which may differ.
            if (invoiceHeader.getCustomer().getDirectInvMinimumAmount()==0.0)
                return;
            minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
        }
        else
        {
            if (invoiceHeader.getCustomer().getMinimumInvoiceAmount()==0.0)
                return;
            minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
        }
        double amount = 0.0;
        boolean existsAtLeastAnInvoiceLineSubjectToMin = false;
        // With no lines at all (only reachable when onlyMinAmountInvoice is set) the full minimum
        // is still charged, so the flag is forced true.
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0)
            existsAtLeastAnInvoiceLineSubjectToMin = true;
        if (invoiceHeader.getInvoiceLines()!=null)
        {
            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
            {
                InvoiceLine invoiceLine = (InvoiceLine)it.next();
                if (invoiceLine.isSubjectToMinimum())
                {
                    amount += invoiceLine.getAmount();
                    existsAtLeastAnInvoiceLineSubjectToMin = true;
                }
            }
        }
        // A negative total of subject lines, such as a net credit, never triggers a minimum line.
        if (amount < 0.0)
            return;
        // Only lines flagged as subject to the minimum count toward it; if none exist on a
        // non-empty invoice, no minimum line is added.
        if (amount < minAmount && existsAtLeastAnInvoiceLineSubjectToMin)
        {
            InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[17],
                                                               invoiceHeader, res.getString("MIN"),
                                                               getInvLineDescription(invoiceLineTypes[17], invoiceHeader.getCustomer().getLanguage()),
                                                               0.0, 0.0, 0.0, minAmount - amount,
                                                               invoiceHeader.getInvoiceBusinessUnit().getID());
            ArrayList[] allowedTaxGroups = null;
            if (taxDefinition.equals("US") && invoiceHeader.getCustomer().getStates()!=null)
            {
                // Index 0 stays null and indexes 1 to 34 hold the state's tax groups per line
                // type, so the array is indexed by type directly.
                allowedTaxGroups = new ArrayList[35];
                allowedTaxGroups[0] = null;
                for(int ilt=1; ilt<=34; ilt ++)
                {
                    allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt);
                }
            }
            TaxGroup[] taxGroupsOnCust = getTaxGroupPerInvoiceLineType(allowedTaxGroups, invoiceHeader.getCustomer().getID(),
                                                                       invoiceHeader.getCustomer().getCountry().getID(), true);
            Hashtable taxGroupPerInvoiceLineSubtype =
                                                pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
            TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, -1L);
            // Tax group lookup order for the minimum line: customer's setting for type 17, then
            // the country's type*subtype map, then the general default for type 17.
            TaxGroup taxGroup = taxGroupsOnCust[17];
            if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
            {
                // Map keys have the form "type*subtype", the same form used in
                // attachTaxesToInvoiceLinesEU.
                String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
            }
            if (taxGroup==null)
                taxGroup = taxGroups[17];
            invoiceLine.setTaxGroup(taxGroup);

            if (invoiceHeader.getCustomer().isWeeklyMinInvAmount())
            {
                // the missing amount is spread over the covered weeks; the rounding rest goes to the last week
                ArrayList costCenterReportLines = new ArrayList<>();
                ArrayList costCenterInvoiceLines = new ArrayList<>();
                int noWeeks = invoiceHeader.getNoWeeksCovered();
                // Truncated to whole units per week; the fractional part and any weeks beyond
                // noWeeks are not covered here. Example: missing 250.75 over 4 weeks gives 62 per
                // week and 2.75 left over. noWeeks of zero would divide by zero and give infinity
                // or NaN before the cast.
                int amtPerWeek = (int)((minAmount - amount) / noWeeks);
                // The rest is rounded to the currency's invoice decimals and later added to the
                // last week, so the weekly parts sum to the missing amount. With 250.75 over 4
                // weeks: 250.75 - 62*4 = 2.75.
                double extraAmtLastWeek = ABSUtil.round(minAmount - amount - amtPerWeek * noWeeks,
                                                        invoiceHeader.getCurrency().getInvoiceAmountDecimals());
                int minYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getStartDate());
                int minWeek = ABSUtil.getWeekNumber(invoiceHeader.getStartDate());
                int maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate());
                int maxWeek = ABSUtil.getWeekNumber(invoiceHeader.getEndDate());
                // A next-period end date extends the weekly spread past this invoice's own end
                // date.
                if (invoiceHeader.getNextPeriodEndDate()!=null)
                {
                    maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getNextPeriodEndDate());
                    maxWeek = ABSUtil.getWeekNumber(invoiceHeader.getNextPeriodEndDate());
                }
                // Weeks are counted per week-based year, so a range crossing a year boundary is
                // walked year by year using that year's own week count.
                if (minYear == maxYear)
                {
                    for (int week = minWeek; week <= maxWeek; week++)
                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, minYear, week, 0.0, amtPerWeek);
                }
                else
                {
                    for (int week = minWeek; week <= ABSUtil.getWeeksInYear(minYear); week++)
                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, minYear, week, 0.0, amtPerWeek);
                    for (int year = minYear + 1; year < maxYear; year++)
                    {
                        for (int week = 1; week <= ABSUtil.getWeeksInYear(year); week++)
                            insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, year, week, 0.0, amtPerWeek);
                    }
                    for (int week = 1; week <= maxWeek; week++)
                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear, week, 0.0, amtPerWeek);
                }
                // The rest is added to the last week's existing row through insertOrUpdate rather
                // than written as an extra week.
                if (extraAmtLastWeek != 0.0)
                    insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear, maxWeek, 0.0, extraAmtLastWeek);
                // A single cost center line carries the whole missing amount, while the report
                // lines carry its weekly split.
                CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
                costCenterInvoiceLine.setCostCenter(defaultCostCenter);
                costCenterInvoiceLine.setQuantity(0.0);
                costCenterInvoiceLine.setAmount(minAmount - amount);
                costCenterInvoiceLines.add(costCenterInvoiceLine);
                invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
                invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            }
            else
                createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
        }
    }

    protected void createRESIDENTIAL_MINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // Overload without a default cost center, so no cost center records are created.
        createRESIDENTIAL_MINInvoiceLines(proxyPL, logProcessing, invoiceHeader, null);
    }

    protected void createRESIDENTIAL_MINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter) throws ServerArchipelException
    {
        // Same rule as the general minimum: an empty invoice gets a minimum line only in
        // minimum-only runs.
        if ((invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0) && !onlyMinAmountInvoice)
            return;
        Client client = invoiceHeader.getInvoiceHeaderClient().getClient();
        double minAmount = client.getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
        if (minAmount == 0.0)
            return;
        double amount = 0.0;
        if (invoiceHeader.getInvoiceLines()!=null)
        {
            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
            {
                InvoiceLine invoiceLine = (InvoiceLine)it.next();
                if (invoiceLine.isSubjectToMinimum())
                    amount += invoiceLine.getAmount();
            }
        }
        if (amount < 0.0)
            return;
        if (amount < minAmount)
        {
            // The minimum line's business unit comes from the client's invoice category when that
            // has one, otherwise from the invoice header.
            InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[17],
                                                               invoiceHeader, res.getString("MIN"),
                                                               getInvLineDescription(invoiceLineTypes[17], invoiceHeader.getCustomer().getLanguage()),
                                                               0.0, 0.0, 0.0, minAmount - amount,
                                                               client.getBillingInfo().getInvoiceCategory().getBusinessUnit() != null
                                                               ? client.getBillingInfo().getInvoiceCategory().getBusinessUnit().getID()
                                                               : invoiceHeader.getInvoiceBusinessUnit().getID());
            // Unlike the general minimum, no tax group is set here and cost center records are
            // only made when week statistics are on and a cost center is given.
            if (hasWeekStatistics && defaultCostCenter != null)
                createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
        }
    }

    protected void attachTaxesToInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
		// Any tax definition other than "US", including null, is handled by the EU rules.
		if ("US".equals(taxDefinition))
			attachTaxesToInvoiceLinesUS_NO_SC(proxyPL, logProcessing, invoiceHeader);
		else
			attachTaxesToInvoiceLinesEU(proxyPL, logProcessing, invoiceHeader);
    }

    protected void attachTaxesToInvoiceLinesEU(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        if (! invoiceHeader.getCustomer().isTaxable())
            return;
        if (taxableCountry==null)
            return;
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0)
            return;
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, -1L);
        // when tax group specified, we override the value from TaxGroupPerInvoiceLineType because it takes priority
        TaxGroup[] taxGroupsOnCust = getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), -1L, true);
        // Tax Group overridden by invoice line sub type
        Hashtable taxGroupPerInvoiceLineSubtype =
                                                pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());

        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            TaxGroup taxGroup = null;

            if (invoiceLine.getInvoiceLineType()!=null)
            {
                // Product lines (type IDs 1 and 2) and types 7, 8, 22, 26, 30 and type 5 with a
                // subtype other than 5 take the product branch below; the cast there assumes these
                // lines are InvoiceLineProduct.
                if (invoiceLine.getInvoiceLineType().getID()!=1L &&
                    invoiceLine.getInvoiceLineType().getID()!=2L &&
                    invoiceLine.getInvoiceLineType().getType()!=7 &&
                    invoiceLine.getInvoiceLineType().getType()!=8 &&
                    (invoiceLine.getInvoiceLineType().getType()!=5 || invoiceLine.getInvoiceLineSubType()==5L) &&
                    invoiceLine.getInvoiceLineType().getType()!=22 &&
                    invoiceLine.getInvoiceLineType().getType()!=26 &&
                    invoiceLine.getInvoiceLineType().getType()!=30)
                {
                    // Types 3 and 4 look up the tax group by weighing category; the cast assumes
                    // those lines are InvoiceLineProduct.
                    if (invoiceLine.getInvoiceLineType().getType()!=4 &&
                        invoiceLine.getInvoiceLineType().getType()!=3)
                    {
                        // Types 15 and 16 and type 5 with subtype 5 keep the tax group already set
                        // on the line.
                        if (invoiceLine.getInvoiceLineType().getType()==5 &&
                            invoiceLine.getInvoiceLineSubType()==5L)
                            taxGroup = invoiceLine.getTaxGroup();
                        else if (invoiceLine.getInvoiceLineType().getType()==16)
                            taxGroup = invoiceLine.getTaxGroup();
                        else if (invoiceLine.getInvoiceLineType().getType()==15)
                            taxGroup = invoiceLine.getTaxGroup();
                        else
                        {
                            // The customer's setting for this type takes priority over the subtype
                            // map and the general default.
                            taxGroup = taxGroupsOnCust[invoiceLine.getInvoiceLineType().getType()];
                            if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
                            {
                                String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                                taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                            }
                            if (taxGroup==null)
                                taxGroup = taxGroups[invoiceLine.getInvoiceLineType().getType()];
                        }
                    }
                    else
                    {
                        InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                        taxGroup = getApplicableTaxGroup(3, invoiceLineProduct.getWeighingCategory().getID(),
                                                         taxableCountry.getID(), invoiceHeader.getCustomer().getID(),
                                                         0, invoiceHeader.getEndDate());
                    }
                }
                else
                {
                    InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                    // A product line without a product gets no product-specific group and falls
                    // through to the fallbacks.
                    if (invoiceLineProduct.getProduct()!=null) {
                        int taxxType = getTaxTypeForCustomerSpecificTax(invoiceLine.getInvoiceLineType().getID(), invoiceLine.getInvoiceLineSubType());
                        taxGroup = getApplicableTaxGroup(2, invoiceLineProduct.getProduct().getID(),
                                                         taxableCountry.getID(), invoiceHeader.getCustomer().getID(),
                                                         taxxType, null);
                    }
                }
                // Any branch that found nothing falls back to the subtype map and then the default
                // for the type, so a null group is still possible only when the default itself is
                // null.
                if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
                {
                    String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                    taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                }
                if (taxGroup==null)
                    taxGroup = taxGroups[invoiceLine.getInvoiceLineType().getType()];

                invoiceLine.setTaxGroup(taxGroup);
            }
        }
        taxGroups = null;
    }

    protected void attachTaxesToInvoiceLinesUS_NO_SC(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        if (! invoiceHeader.getCustomer().isTaxable())
            return;
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0 ||
            invoiceHeader.getCustomer().getStates()==null)
            return;
        if (taxableCountry==null)
            return;
        if (taxDefinition==null)
            return;
        if (invoiceHeader.getCustomer().getStates() != null)
          pdStates.loadInfo(invoiceHeader.getCustomer().getStates());
        if (invoiceHeader.getCustomer().getCityTaxAuthority() != null)
            pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCityTaxAuthority());
        if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null)
            pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCountyTaxAuthority());

        // Sized 35 so type IDs 1 to 34 can be used as indexes; a higher ID would fail with an
        // index error below.
        ArrayList[] allowedTaxGroups = new ArrayList[35];
        allowedTaxGroups[0] = null;
        for(int ilt=1; ilt<=34; ilt ++)
        {
            allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt);
        }
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(allowedTaxGroups, -1L, invoiceHeader.getCustomer().getCountry().getID());
        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            TaxGroup taxGroup = null;

            // This exclusion list compares ID 22 where the EU version compares type 22, and it has
            // no type 30 check, so such lines may be routed differently here.
            if (invoiceLine.getInvoiceLineType().getID()!=1L &&
                invoiceLine.getInvoiceLineType().getID()!=2L &&
                invoiceLine.getInvoiceLineType().getType()!=7 &&
                invoiceLine.getInvoiceLineType().getType()!=8 &&
                (invoiceLine.getInvoiceLineType().getType()!=5 || invoiceLine.getInvoiceLineSubType()==5L) &&
                invoiceLine.getInvoiceLineType().getID()!=22L &&
                invoiceLine.getInvoiceLineType().getType()!=26)
            {
                // Other types keep a null group here and get the state-filtered default below.
                if (invoiceLine.getInvoiceLineType().getType()!=4 &&
                    invoiceLine.getInvoiceLineType().getType()!=3)
                {
                    if (invoiceLine.getInvoiceLineType().getType()==5 &&
                        invoiceLine.getInvoiceLineSubType()==5L)
                        taxGroup = invoiceLine.getTaxGroup();
                    else if (invoiceLine.getInvoiceLineType().getType()==16)
                        taxGroup = invoiceLine.getTaxGroup();
                    else if (invoiceLine.getInvoiceLineType().getType()==15)
                        taxGroup = invoiceLine.getTaxGroup();
                }
                else
                {
                    InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                    taxGroup = pdTaxGroup.getRelatedTaxGroup(3, invoiceLineProduct.getWeighingCategory().getID(),
                                                   taxableCountry.getID());
                }
            }
            else
            {
                InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                if (invoiceLineProduct.getProduct()!=null)
                    taxGroup = pdTaxGroup.getRelatedTaxGroup(2, invoiceLineProduct.getProduct().getID(),
                                                   taxableCountry.getID());
            }

            // A found group is kept only if the state allows it for this line type; otherwise the
            // line gets no tax group. The allowed list is indexed by type ID, while the default is
            // indexed by type.
            if (taxGroup==null)
                invoiceLine.setTaxGroup(taxGroups[invoiceLine.getInvoiceLineType().getType()]);
            else if (allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()] != null && allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()].contains(taxGroup))
                invoiceLine.setTaxGroup(taxGroup);
            else
                invoiceLine.setTaxGroup(null); // => no tax group for that invoice line
        }
    }

    protected void attachTaxesToInvoiceLinesUS_SC(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        if (! invoiceHeader.getCustomer().isTaxable())
            return;
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0 ||
            invoiceHeader.getCustomer().getStates()==null)
            return;
        if (taxableCountry==null)
            return;
        if (taxDefinition==null)
            return;

        ArrayList[] allowedTaxGroups = new ArrayList[35];
        allowedTaxGroups[0] = null;
        for(int ilt=1; ilt<=34; ilt ++)
        {
            allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt);
        }
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(allowedTaxGroups, -1L, invoiceHeader.getCustomer().getCountry().getID());
        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            TaxGroup taxGroup = null;

            // Only type 16 lines are touched; other lines keep whatever tax group they already
            // have.
            if (invoiceLine.getInvoiceLineType().getType()==16)
            {
                taxGroup = invoiceLine.getTaxGroup();
                if (taxGroup==null)
                    invoiceLine.setTaxGroup(taxGroups[invoiceLine.getInvoiceLineType().getType()]);
                else if (allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()] != null && allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()].contains(taxGroup))
                    invoiceLine.setTaxGroup(taxGroup);
                else
                    invoiceLine.setTaxGroup(null); // => no tax group for that invoice line
            }
        }
    }

    protected void createTAXInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
		// Same dispatch as attachTaxesToInvoiceLines: only "US" selects the US variant.
		if ("US".equals(taxDefinition))
			createTAXInvoiceLinesUS(proxyPL, logProcessing, invoiceHeader);
		else
			createTAXInvoiceLinesEU(proxyPL, logProcessing, invoiceHeader);
    }


	/**
	 * Process the taxes for European invoices
	 *
	 * @param   proxyPL
	 * @param   logProcessing
	 * @param   invoiceHeader the invoice table to process
	 * @throws  ServerArchipelException
	 */
	protected void createTAXInvoiceLinesEU(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			                               InvoiceHeader invoiceHeader) throws ServerArchipelException {

		if (!invoiceHeader.getCustomer().isTaxable())
			return;

		// EEC taxable
		if (this.taxableCountry == null)
			return;

		// sanity check
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
			return;

		// extract invoice lines subdivided per tax group
		Hashtable invLinesTaxed = new Hashtable();
		// Only extended lines with a tax group are taxed; they are bucketed by tax group code so
		// each group gets one tax line. The Hashtable gives no fixed order, so tax lines may be
		// created in any group order.
		for (Iterator it=invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); ) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.getTaxGroup() != null && invoiceLine.isExtend()) {
				ArrayList invLines = (ArrayList)invLinesTaxed.get(invoiceLine.getTaxGroup().getCode());
				if (invLines == null)
					invLines = new ArrayList();
				invLines.add(invoiceLine);
				invLinesTaxed.put(invoiceLine.getTaxGroup().getCode(), invLines);
			}
		}

		for (Enumeration enumIter=invLinesTaxed.keys(); enumIter.hasMoreElements();) {
			String taxGroup = (String)enumIter.nextElement();
			ArrayList invLines = (ArrayList)invLinesTaxed.get(taxGroup);
			// process tax amount
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			double overAmount = this.processTaxOrChargedInvLines(proxyPL, logProcessing, invLines, costCenterReportLines, costCenterInvoiceLines, null, true);

			// The collected cost center lines are first passed through with coefficient 1.0 and
			// two extra decimals, and only then scaled by the tax rate below, so the report lines
			// hold tax amounts matching the tax line.
			processCostCenterReportWithPriceCoefficient(costCenterReportLines, 1.0/*coefficient*/, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, true, 1, false, null, 1);
			// apply credit limit reduction percentage : FOR CUSTOMERS FROM BELGIUM !!!
			if (invoiceHeader.getDebtor() != null &&
				invoiceHeader.getDebtor().getCountry() != null &&
				"BE".equals(invoiceHeader.getDebtor().getCountry().getCode())) {
				if (invoiceHeader.getCreditLimitPerc() != 0.0) {
					// Belgian debtors only: the taxable base is reduced by the credit limit
					// percentage before tax. Example: base 1000.0 with 2.0% gives 980.0, so tax at
					// 21% is 205.80 instead of 210.00.
					overAmount -= (overAmount * invoiceHeader.getCreditLimitPerc() / 100.0);
				}
			}

			// The tax group is looked up by code for the customer's country; an unknown code
			// aborts the whole invoice with an exception instead of silently skipping the tax.
			TaxGroup foundTaxGroup = this.pdTaxGroup.getTaxGroupForCode(taxGroup, invoiceHeader.getCustomer().getCountry().getID());
			if (foundTaxGroup == null)
				throw new ServerArchipelException(res.getString("Tax_group1")+" "+ taxGroup + " "+ res.getString("not_defined1"),
						                                        res.getString("Tax_group1")+" "+ taxGroup + " "+ res.getString("not_defined1"));
			double factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
			// For databases coded LTS or CIW a tax line is still written when the rate is 0%, as
			// long as the taxed amount is not zero; other databases skip zero-rate groups.
			boolean createTaxLineForZeroPercentage = AppServer.getInstance().getDatabaseCode() != null && (AppServer.getInstance().getDatabaseCode().equals("LTS") || AppServer.getInstance().getDatabaseCode().equals("CIW"));
			// Nothing is created when the group's net amount is exactly zero, even for LTS or CIW.
			if ((factor != .0d || createTaxLineForZeroPercentage) && overAmount != .0d) {
				showDebugMessage(proxyPL, logProcessing, 4, "TaxGroup: "+ taxGroup + ", percentage="+ factor + ", overAmount="+ overAmount);
				// Tax is computed on the per-group net after any Belgian reduction, then rounded
				// to whole units when roundTotalAmntInvoice is 3, otherwise to the currency's
				// invoice decimals. Example: 1000.00 net at 21% gives 210.00.
				double amount = overAmount * factor / 100.0;
				if (this.roundTotalAmntInvoice == 3)
					amount = ABSUtil.round(amount, 0);
				else
					amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

				InvoiceLine invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
				                 invoiceHeader, taxGroup, foundTaxGroup.getDescription(), 0.0, overAmount, factor, amount, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());


				processCostCenterReport(costCenterReportLines, factor/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, true, 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
	            processCostCenterInvoice(costCenterInvoiceLines, factor/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);

				invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
				invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
		}

		// The map is cleared after all tax lines are created; the invoice lines themselves are
		// still referenced by the header.
		invLinesTaxed.clear();
		invLinesTaxed = null;

	}

	/**
	 * Process the taxes for US invoices
	 *
	 * @param   proxyPL
	 * @param   logProcessing
	 * @param   invoiceHeader the invoice table to process
	 * @throws  ServerArchipelException
	 */
	protected void createTAXInvoiceLinesUS(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			                               InvoiceHeader invoiceHeader) throws ServerArchipelException {


		if (!invoiceHeader.getCustomer().isTaxable())
			return;

		// sanity check
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
			return;

		// no state for the customer, no tax
		if (invoiceHeader.getCustomer().getStates() == null)
			return;

		// US taxable
		if (this.taxableCountry == null)
			return;

		// Tax definition
		if (this.taxDefinition == null)
			return;

		// sanity check for taxable lines
		if (!this.existLinesTaxable(invoiceHeader.getInvoiceLines()))
			return;


		// amounts and cost center lines per tax type
		double amount[]                        = new double[4];
		// Indexed by tax type; the loops below only use types 1 to 3, so slot 0 collects amounts
		// whose line type has tax type 0 and is never taxed. A tax type outside 0 to 3 would throw
		// ArrayIndexOutOfBoundsException.
		double amountForState[]                = new double[4];
		ArrayList[] ccReportLines = new ArrayList[4];
		ArrayList[] ccInvoiceLines = new ArrayList[4];

		for (int i=0; i<4; i++) {
			amount[i]         = 0.0;
			ccReportLines[i]  = new ArrayList();
			ccInvoiceLines[i] = new ArrayList();
		}


		// aggregate amounts by taxType
		this.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());

		// This list must exist for the customer's state after loadStatesTaxGroup; a missing entry
		// makes the contains call below throw NullPointerException.
		ArrayList suppressPerTaxGroup = (ArrayList)this.suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates());

		for (Iterator it=invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); ) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null) {
				// The region (city and county) base includes every taxed line, while the state
				// base excludes tax groups suppressed for the state, so the two bases can differ.
				amount[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				// the state tax only applies to tax groups not suppressed for the state
				if (!suppressPerTaxGroup.contains(invoiceLine.getTaxGroup())) {
					amountForState[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				}

				// cost center lines
				for (Iterator itCCLines = invoiceLine.getAllCostCenterReportLines().iterator(); itCCLines.hasNext(); ) {
					CostCenterReport ccR = (CostCenterReport)itCCLines.next();
					this.insertOrUpdateCostCenterReport(ccReportLines[invoiceLine.getInvoiceLineType().getTaxType()], ccR.getCostCenter(),
													                            ccR.getYear(), ccR.getWeek(), ccR.getAmount());
				}
				// cost center invoice lines
				for (Iterator itCCILines = invoiceLine.getAllCostCenterInvoiceLines().iterator(); itCCILines.hasNext(); ) {
					CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine)itCCILines.next();
					this.insertOrUpdateCostCenterInvoice(ccInvoiceLines[invoiceLine.getInvoiceLineType().getTaxType()], ccIL.getCostCenter(), ccIL.getAmount());
				}
			}
		}


		// complete customer info with state and tax authorities when not filled in
		if (invoiceHeader.getCustomer().getStates() == null ||
			invoiceHeader.getCustomer().getCityTaxAuthority() == null ||
			invoiceHeader.getCustomer().getCountyTaxAuthority() == null) {
			// The customer is reloaded by ID only to fill in missing state and city or county tax
			// authorities; the states check at the top of the method already returned when the
			// state was null.
			Customer custAux = new Customer(invoiceHeader.getCustomer().getID());
			pdCustomer.loadCustomerInfoForInvoice(custAux);
			invoiceHeader.getCustomer().setStates(custAux.getStates());
			invoiceHeader.getCustomer().setCityTaxAuthority(custAux.getCityTaxAuthority());
			invoiceHeader.getCustomer().setCountyTaxAuthority(custAux.getCountyTaxAuthority());
		}

		// load state, city and county tax authorities
		if (invoiceHeader.getCustomer().getStates() != null) {
			this.pdStates.load(invoiceHeader.getCustomer().getStates());
		}
		if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
			this.pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
		}
		if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
			this.pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
		}

		// process each main group of tax
		String taxText = null;
		boolean zeroLinesOrRevenue = false;
		for (int taxType=1; taxType<=3; taxType++) {
			taxText = res.getString("Tax1");

			// state tax
			if (amountForState[taxType] != 0.0 || this.zeroLines) {
				double taxRate = invoiceHeader.getCustomer().getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
				double amountInvoiceLine = amountForState[taxType] * taxRate / 100.0;
				// Unlike the EU path, amounts are only rounded when roundTotalAmntInvoice is 3;
				// otherwise the unrounded product is stored.
				if (this.roundTotalAmntInvoice == 3)
					amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);

				InvoiceLineVarious invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
                		invoiceHeader, invoiceHeader.getCustomer().getStates().getCode(),
                		invoiceHeader.getCustomer().getStates().getCode() + " "+ taxText,
                		0.0,
                		amountForState[taxType], taxRate, amountInvoiceLine, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());

				invoiceLine.setExtend(true);
				invoiceLine.setTaxType(taxType);

				this.processCostCenterReport(ccReportLines[taxType], /*coefficient*/taxRate/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, (this.roundTotalAmntInvoice == 3), 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
				this.processCostCenterInvoice(ccInvoiceLines[taxType], /*coefficient*/taxRate/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);

				// The shared per-type lists are handed to the state line after being scaled by the
				// state rate; city and county lines below copy from these same lists.
				invoiceLine.setAllCostCenterReportLines(ccReportLines[taxType]);
				invoiceLine.setAllCostCenterInvoiceLines(ccInvoiceLines[taxType]);
			}

			// Document types 4 and 5, or zeroLines, force the region tax check even when the
			// region base is zero; a zero local rate still suppresses the line.
			zeroLinesOrRevenue = this.zeroLines || invoiceHeader.getDocumentType()==4 || invoiceHeader.getDocumentType()==5;
			// region tax
			if (amount[taxType] != 0.0 || zeroLinesOrRevenue) {
				// city tax
				if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
					double localPerc = invoiceHeader.getCustomer().getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
					if (localPerc != 0.0) {

						double amountInvoiceLine = amount[taxType] * localPerc / 100.0;
						if (this.roundTotalAmntInvoice == 3)
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);

						InvoiceLineVarious invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
                		                                           invoiceHeader,
                		                                           invoiceHeader.getCustomer().getCityTaxAuthority().getTaxAuthorityCode(),
                		                                           invoiceHeader.getCustomer().getCityTaxAuthority().getName()+ " " + taxText,
                		                                           0.0,
                		                                           amount[taxType], localPerc, amountInvoiceLine, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());
						invoiceLine.setExtend(true);
						invoiceLine.setTaxType(taxType);

						// cost center lines
						invoiceLine.setAllCostCenterReportLines(new ArrayList());
						// Each item is copied with makeCopy before scaling so that the city
						// coefficient is not applied on top of the objects already owned by the
						// state line.
						for (Iterator itCC = ccReportLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterReport ccR = (CostCenterReport)itCC.next();
							ccR = (CostCenterReport)ccR.makeCopy();
							invoiceLine.getAllCostCenterReportLines().add(ccR);
						}
						// cost center invoice lines
						invoiceLine.setAllCostCenterInvoiceLines(new ArrayList());
						for (Iterator itCC = ccInvoiceLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine)itCC.next();
							ccIL = (CostCenterInvoiceLine)ccIL.makeCopy();
							invoiceLine.getAllCostCenterInvoiceLines().add(ccIL);
						}

						// A missing code falls back to the first 11 characters of the description;
						// shorter descriptions are used whole and a null description leaves the
						// code null.
						if (invoiceLine.getCode() == null) {
							String descr = invoiceLine.getDescription();
							if (descr != null && descr.length() >= 11)
								descr = descr.substring(0, 11);
							invoiceLine.setCode(descr);
						}
						this.processCostCenterReport(invoiceLine.getAllCostCenterReportLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, (this.roundTotalAmntInvoice == 3), 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
						this.processCostCenterInvoice(invoiceLine.getAllCostCenterInvoiceLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);
					}
				}
				// county tax
				if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
					double localPerc = invoiceHeader.getCustomer().getCountyTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
					if (localPerc != 0.0) {
						double amountInvoiceLine = amount[taxType] * localPerc / 100.0;
						if (this.roundTotalAmntInvoice == 3)
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);

						InvoiceLineVarious invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
                		                invoiceHeader,
                		                invoiceHeader.getCustomer().getCountyTaxAuthority().getTaxAuthorityCode(),
                		                invoiceHeader.getCustomer().getCountyTaxAuthority().getName() + " " + taxText,
                		                0.0, amount[taxType], localPerc, amountInvoiceLine, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());
						invoiceLine.setExtend(true);
						invoiceLine.setTaxType(taxType);

						// cost center lines
						invoiceLine.setAllCostCenterReportLines(new ArrayList());
						// Copies are taken for the same reason as for the city line, so state,
						// city and county lines each scale their own cost center objects.
						for (Iterator itCC = ccReportLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterReport ccR = (CostCenterReport)itCC.next();
							ccR = (CostCenterReport)ccR.makeCopy();
							invoiceLine.getAllCostCenterReportLines().add(ccR);
						}
						// cost center invoice lines
						invoiceLine.setAllCostCenterInvoiceLines(new ArrayList());
						for (Iterator itCC = ccInvoiceLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine)itCC.next();
							ccIL = (CostCenterInvoiceLine)ccIL.makeCopy();
							invoiceLine.getAllCostCenterInvoiceLines().add(ccIL);
						}

						if (invoiceLine.getCode() == null) {
							String descr = invoiceLine.getDescription();
							if (descr != null && descr.length() >= 11)
								descr = descr.substring(0, 11);
							invoiceLine.setCode(descr);
						}
						this.processCostCenterReport(invoiceLine.getAllCostCenterReportLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, (this.roundTotalAmntInvoice == 3), 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
						this.processCostCenterInvoice(invoiceLine.getAllCostCenterInvoiceLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);
					}
				}
			}
		}

	}

	/**
	 * Get special and discount charges applicable to the invoice
	 *
	 * @param   custSpecialCharges list of customer special charges
	 * @param   specialCharges list of special charges applicable for this customer
	 * @return  ArrayList       list of applicable SpecialCharge objects, or null if none
	 */
	protected ArrayList getApplicableCharges(ArrayList custSpecialCharges, ArrayList specialCharges) {

		// Empty or null input on either side yields null rather than an empty list, and so does a
		// result with no matches; callers must handle null.
		if(custSpecialCharges == null || custSpecialCharges.size() == 0 ||
		        specialCharges == null || specialCharges.size() == 0)
			return null;

		ArrayList applicableCharges = new ArrayList();
		for (Iterator it=specialCharges.iterator(); it.hasNext(); ) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();

			// Matching relies on SpecialCharge equality through contains; the result keeps the
			// order of specialCharges.
			if (custSpecialCharges.contains(specialCharge))
				applicableCharges.add(specialCharge);
		}
		if (applicableCharges.size() == 0)
			return null;
		else
			return applicableCharges;
	}

	/**
	 * Shorthand that runs without progress listener, log or debug output.
	 */
	protected double processTaxOrChargedInvLines(ArrayList invoiceLines, ArrayList costCenterReportLines,
									             ArrayList costCenterInvoiceLines,
									             ArrayList invoiceLineActivitiesPerProcBU) {
		return this.processTaxOrChargedInvLines(null, null, invoiceLines, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, false);
	}

	protected double processTaxOrChargedInvLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ArrayList invoiceLines,
			ArrayList costCenterReportLines,
			ArrayList costCenterInvoiceLines,
			ArrayList invoiceLineActivitiesPerProcBU, boolean showDebugInfo) {
		// Null or empty input returns 0.0 and leaves the output lists untouched.
		if ( invoiceLines == null || invoiceLines.size() == 0)
			return 0.0;

		double amount = 0.0;
		for(Iterator it=invoiceLines.iterator(); it.hasNext(); ) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();

			if (showDebugInfo)
				showDebugMessage(proxyPL, logProcessing, 6, "InvLineType=" + invoiceLine.getInvoiceLineType().getType() + ", CODE=" + invoiceLine.getCode() + ", tax=" + ((invoiceLine.getTaxGroup() != null) ? invoiceLine.getTaxGroup().getCode() : " ") + ", amt=" + invoiceLine.getAmount() + ", qty=" + invoiceLine.getBilledQty());

			// The returned total is the plain sum of line amounts; cost center lines and
			// activities are only accumulated into the caller's lists, not into this total.
			amount += invoiceLine.getAmount();
			ArrayList ccRLines = invoiceLine.getAllCostCenterReportLines();
			if (ccRLines != null && ccRLines.size() != 0) {
				// cost center lines
				for(Iterator itCCRLines = ccRLines.iterator(); itCCRLines.hasNext(); ) {
					CostCenterReport ccr = (CostCenterReport)itCCRLines.next();
					this.insertOrUpdateCostCenterReport(costCenterReportLines, ccr.getCostCenter(), ccr.getYear(), ccr.getWeek(), ccr.getAmount());

					// insert in ArrayList of returned values
					if (invoiceLine.getAllInvoiceLineActivities() == null)
						this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine.getProcessingBusinessUnit() != null && invoiceLine.getProcessingBusinessUnit().getID() >0 ? invoiceLine.getProcessingBusinessUnit() : invoiceLine.getInvoiceHeader().getCustomer().getDefaultBU(),
							 	                                                                          /*costCenter*/null, ccr.getYear(), ccr.getWeek(), ccr.getQuantity(), ccr.getAmount());
				}
			}

			ArrayList ccILines = invoiceLine.getAllCostCenterInvoiceLines();
			if (ccILines != null && ccILines.size() != 0) {
				// cost center invoice lines
				for(Iterator itCCILines = ccILines.iterator(); itCCILines.hasNext(); ) {
					CostCenterInvoiceLine cci = (CostCenterInvoiceLine)itCCILines.next();
					this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cci.getCostCenter(), cci.getAmount());
				}
			}
			ArrayList ilaLines = invoiceLine.getAllInvoiceLineActivities();
			if (ilaLines != null && ilaLines.size() != 0) {
				// invoice line activities
				for(Iterator itILA = ilaLines.iterator(); itILA.hasNext(); ) {
					InvoiceLineActivity ila = (InvoiceLineActivity)itILA.next();
					// Lines with activities contribute them directly, so a line is counted either
					// from its cost center lines or from its activities, never both.
					this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ila.getProcessingBusinessUnit(),
							                                          ila.getCostCenter(), ila.getYear(), ila.getWeek(), ila.getBilledQty(), ila.getAmount());
				}
			}

		}

		return amount;
	}


	protected ArrayList findDeliveryNotesToInvoice(Customer customer, int invoiceType, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen) throws ServerArchipelException{
		return findDeliveryNotesToInvoice(customer, invoiceType, startDate, endDate, invoiceBU, tgForecastGen, null);
	}

	protected ArrayList findDeliveryNotesToInvoice(Customer customer, int invoiceType, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen, ArrayList custActivities) throws ServerArchipelException{
		ArrayList deliveryNotes = null;
		// finds all (normal) packing notes that must be invoiced
		// only find for specific invoiceBU if settings for this instance has option CheckInvoicedBU on true
		
		if(!isInvoiceLineTypeDefined(2) && !isInvoiceLineTypeDefined(5)){
			// Either of the two query forms is used, depending on whether an activity filter was
			// passed; an empty list still goes to the filtered form.
			if(custActivities != null)
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
					(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), true, 
					invoiceType, tgForecastGen, custActivities);
			else 
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
						(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), true, 
						invoiceType, tgForecastGen);
			
			// Correction notes (kind 3) from before startDate are added only for invoice type 1
			// outside forecast generation.
			if((invoiceType==1) && !tgForecastGen){
				//for invoice type 1, correction notes should also be included
				ArrayList correctionTickets = null;
				if(custActivities != null)
				correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
						(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, 3, true, custActivities);
				else
					correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
							(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, 3, true);
				// The main query may return null; in that case the correction list takes its place
				// instead of being appended.
				if(deliveryNotes == null)
					deliveryNotes = correctionTickets;
				else
					deliveryNotes.addAll(correctionTickets);
			}
		} else {
			//invoice line type 2 or 5 is defined
			if(custActivities != null)
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), (checkInvoicedBU ? invoiceBU.getID() : -1L), 
					startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), 
					true, invoiceType, tgForecastGen, true, custActivities);
			else 
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), (checkInvoicedBU ? invoiceBU.getID() : -1L), 
						startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), 
						true, invoiceType, tgForecastGen, true);
		}
		
		return deliveryNotes;
	}

	protected ArrayList findDeliveryNotesToInvoiceDirectEU(Customer customer, RouteControl routeControl, Date invoiceDate, BusinessUnit invoiceBU) throws ServerArchipelException{
		ArrayList statuses = new ArrayList();
		statuses.add(statusDelNotePrinted);
		//find all 'printed' delivery notes that have not yet been invoiced
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statuses, invoiceBU.getID(), routeControl.getID(), invoiceDate, false, false, true, true);
		
		//correction notes are included as well
		ArrayList correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), invoiceBU.getID(), invoiceDate, 3, false);
		if(deliveryNotes == null)
			deliveryNotes = correctionTickets;
		else
			deliveryNotes.addAll(correctionTickets);

		//if invoice line type 2 or 5 is defined, the delivery note lines must be filled too
		if(isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5))
			pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
		
		return deliveryNotes;
	}

	protected ArrayList findWeighingTicketsToInvoice(Customer customer, int invoiceType, boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen) throws ServerArchipelException{
		return findWeighingTicketsToInvoice(customer, invoiceType, soil, startDate, endDate, invoiceBU, tgForecastGen, null);
	}

	protected ArrayList findWeighingTicketsToInvoice(Customer customer, int invoiceType, boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen, ArrayList customerActivities) throws ServerArchipelException{
		ArrayList tickets = null;
		//finds all soiled/clean weighing tickets that have not been invoiced
		if (customerActivities != null && customerActivities.size()>0){
			tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, tgForecastGen, customerActivities);
		} else
		tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, tgForecastGen);

		// Older tickets (kind 2) from before startDate are added only for invoice type 1 outside
		// forecast generation.
		if((invoiceType==1) && !tgForecastGen){
			//for invoice type 1, older not invoiced tickets should also be included
			ArrayList correctionTickets = pdWeighingTicket.getOldNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, 2);
			if(tickets == null)
				tickets = correctionTickets;
			else
				tickets.addAll(correctionTickets);
		}
		// The lines are filled after merging, so the older tickets get their lines too.
		if (customerActivities != null && customerActivities.size()>0)
			pdWeighingTicketLine.fillLinesToInvoice(tickets, customerActivities, null);
		else 
			pdWeighingTicketLine.fillLinesToInvoice(tickets, null);
		
		return tickets;
	}

	protected ArrayList findWeighingTicketsToInvoiceDirectEU(Customer customer, boolean soil, Date invoiceDate, BusinessUnit invoiceBU, boolean isDIRECTinvoiceGeneration) throws ServerArchipelException{
		//finds all soiled/clean weighing tickets that have not been invoiced
		ArrayList tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, invoiceBU.getID(), invoiceDate, isDIRECTinvoiceGeneration);
		pdWeighingTicketLine.fillLinesToInvoice(tickets, null);
		return tickets;
	}

	/**
	 * 
	 * @param proxyPL
	 * @param logProcessing Printed messages for clients 
	 * @param logMissingPrices
	 * @param invoiceHeader
	 * @param codeSP
	 * @param simulationJob
	 * @param settingStoreTestInvoiceJob
	 * @throws ServerArchipelException
	 * @throws IOException
	 */
	public void saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, String codeSP, boolean simulationJob, boolean settingStoreTestInvoiceJob) throws ServerArchipelException, IOException{
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, simulationJob, settingStoreTestInvoiceJob, false);
	}

	public void saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, String codeSP, boolean simulationJob, boolean settingStoreTestInvoiceJob, boolean update) throws ServerArchipelException, IOException{
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, simulationJob, settingStoreTestInvoiceJob, update, false);
	}

	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, String codeSP, boolean simulationJob, boolean settingStoreTestInvoiceJob, boolean update, boolean isUsedForCreditInv) throws ServerArchipelException, IOException{
		return saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, simulationJob, settingStoreTestInvoiceJob, update, isUsedForCreditInv, false, false);
	}

	/**
	 * 
	 * @param proxyPL
	 * @param logProcessing Printed messages for clients 
	 * @param logMissingPrices
	 * @param invoiceHeader
	 * @param codeSP
	 * @param simulationJob
	 * @param settingStoreTestInvoiceJob
	 * @param update
	 * @param isUsedForCreditInv - Specifies if we use this method to save invoice header for standard invoice or for credit invoice
	 * @param createTaxInvoiceLines - on update, lines of type 18 are created as well
	 * @param generateRevenueInvoices 
	 * @return the ID of the newly created invoice header when used for a credit invoice, otherwise -1
	 * @throws ServerArchipelException
	 * @throws IOException
	 */
	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,  InvoiceHeader invoiceHeader, String codeSP, 
	        boolean simulationJob, boolean settingStoreTestInvoiceJob, boolean update, boolean isUsedForCreditInv, boolean createTaxInvoiceLines, boolean generateRevenueInvoices) throws ServerArchipelException, IOException{
		//sorts the lines in logical order
		if(!isUsedForCreditInv)
			Collections.sort(invoiceHeader.getInvoiceLines(),new InvoiceGeneratorBasic.MyInvoiceLineComparator(invoiceLineSequences, codeSP));
		else if (hasInvoiceCurrency)
		    roundTotalAmntInvoice = invoiceHeader.getCustomer().getCurrency().getRoundingMethod();
		long newIHcreated_ID = -1L;

		double amount = 0;
		double amountWithoutTax = 0;
		double amountUnderuse = 0;
		
		int lineNo = 0;
		
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator();it.hasNext();){
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if(!isUsedForCreditInv){
				
				// Numbers are handed out before the null type check, so a line dropped just below
				// still uses up a number and leaves a gap in the sequence.
				lineNo++;
				invoiceLine.setLineNumber(lineNo);
				
				// A line without a type is removed through the iterator, which is the only way to
				// drop it from the list during this loop without a
				// ConcurrentModificationException.
				if(invoiceLine.getInvoiceLineType()==null){
					it.remove();
					continue;
				}
				
				// Lines of type 18 are pushed to number 9500 or above, so they follow every line
				// numbered before them; lineNo jumps too, so later lines keep counting from 9501
				// upward.
				if (invoiceLine.getInvoiceLineType().getID()==18L && invoiceLine.getLineNumber()<9500) {
				    invoiceLine.setLineNumber(9500);
				    lineNo = 9500;
				}
				int startMin = 0;
				int startSpecial = 0;
				// Types 16 and 17 get the start blocks 8000 and 9000; whichever type has the lower
				// entry in invoiceLineSequences gets 8000. For example, if index 17 holds 3 and
				// index 16 holds 5, type 17 starts at 8000 and type 16 at 9000.
				if (invoiceLineSequences[17] < invoiceLineSequences[16]) {
				    startMin = 8000;
				    startSpecial = 9000;
				} else {
				    startMin = 9000;
				    startSpecial = 8000;
				}
				// A line is raised to its block start only when its running number is still below
				// it; a line that already numbers higher keeps its number.
				if (invoiceLine.getInvoiceLineType().getID()==17L && invoiceLine.getLineNumber()<startMin) {
				    invoiceLine.setLineNumber(startMin);
				    lineNo = startMin;
				}
				if (invoiceLine.getInvoiceLineType().getID()==16L && invoiceLine.getLineNumber()<startSpecial) {
				    invoiceLine.setLineNumber(startSpecial);
				    lineNo = startSpecial;
				}
	
				if(isRunFromInvoiceJob){
					writeLogMissingPricesInvoiceJob(logMissingPrices, invoiceHeader, invoiceLine);
				} else{
					writeLogMissingPrices(logMissingPrices, invoiceHeader, invoiceLine);
				}
				//only some types of lines keep their remark
				if(invoiceLine.getInvoiceLineType().getID() != 9L && invoiceLine.getInvoiceLineSubType() != 41L
				        && (invoiceLine.getInvoiceLineType().getID() != 16L || invoiceLine.getInvoiceLineSubType() != 2L)
				        && invoiceLine.getInvoiceLineType().getID() != 32L 
				        && invoiceLine.getInvoiceLineSubType() != 1L
				        && invoiceLine.getInvoiceLineType().getID() != 2L
				        && invoiceLine.getInvoiceLineType().getID() != 1L
				        ){
					invoiceLine.setRemark(null);
				}
	
			}
			// Only extended lines count toward the invoice total; the others stay on the invoice
			// but add nothing to it.
			if(!invoiceLine.isExtend()){
				//amount of line is not added to the invoice totals
			} else {
				amount += invoiceLine.getAmount();
			}
			//lines of type 18, and lines of type 9 that are not extended, are left out of the amount without tax
			if(invoiceLine.getInvoiceLineType().getID() != 18L && !(invoiceLine.getInvoiceLineType().getID()==9L && !invoiceLine.isExtend())){
				if(!invoiceLine.isExtend());
				else{
					amountWithoutTax+= invoiceLine.getAmount();
				}
			}
			// Underuse is summed from type 1, subtype 6 lines only when underuse method 2 is
			// active, whether or not those lines are extended.
			if(hasUnderUse && (underUseMethod==2) && invoiceLine.getInvoiceLineType().getID() == 1L && invoiceLine.getInvoiceLineSubType() == 6L){
				//calculate the total underuse for underuse method 2
				amountUnderuse+= invoiceLine.getAmount(); 
			}
		}
		// All three totals are rounded once, after summing, to the currency's decimals, so each
		// line is not rounded on its own.
		amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		amountWithoutTax = ABSUtil.round(amountWithoutTax, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		amountUnderuse = ABSUtil.round(amountUnderuse, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		invoiceHeader.setPreBilledAmount(amount);
		// The amount to pay starts out equal to the pre-billed amount; cash collected is reset to
		// zero below.
		invoiceHeader.setPayThisAmount(amount);
		invoiceHeader.setUnderUseAmount(amountUnderuse);
		// The credit limit is only set when the debtor has billing info and does not take
		// consolidated invoices; otherwise the header keeps whatever value it held before.
		if (invoiceHeader.getDebtor().getCustomerBillingInfo() !=null && !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()){
	
			// For debtors whose country code is BE, the percentage is taken from the amount
			// without tax; for all others, from the full pre-billed amount. For example, with
			// 1000.00 and 20% the credit limit becomes 200.00.
			if(invoiceHeader.getDebtor().getCountry()!= null && "BE".equals(invoiceHeader.getDebtor().getCountry().getCode()))
				invoiceHeader.setCreditLimitAmount(ABSUtil.round(amountWithoutTax * invoiceHeader.getCreditLimitPerc()/100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			else
				invoiceHeader.setCreditLimitAmount(ABSUtil.round(invoiceHeader.getPreBilledAmount() * invoiceHeader.getCreditLimitPerc()/100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
	
			// With credit squeeze type 2 the limit is stored as a negative value.
			if(creditSqueezeType == 2)
				invoiceHeader.setCreditLimitAmount(-invoiceHeader.getCreditLimitAmount());
		}
	
		invoiceHeader.setCashCollected(0.0);
		invoiceHeader.setTotalAmountExclVAT(amountWithoutTax);
		// Consolidated-invoice debtors are rounded only with rounding method 3. This runs after
		// the totals above are set, so roundEUAmounts sees the final amounts.
		if(roundTotalAmntInvoice>0 && invoiceHeader.getDebtor().getCustomerBillingInfo()!=null && (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || roundTotalAmntInvoice==3)){
			invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
		}
		boolean withExtraInfoSet = false;
		if (invoiceHeader.getInvoiceHeaderClient() != null){
			withExtraInfoSet=true;
		}
	
		// Simulation jobs persist nothing unless storing test invoices is switched on; in that
		// case the method returns -1 at the end.
		if(!simulationJob || settingStoreTestInvoiceJob){
			if(update){
				pdInvoiceHeader.store(invoiceHeader, withExtraInfoSet); 
				
			}else{
				// Invoice type 8 is flagged to create; the new ID is written back to the header
				// before the lines are saved, so the lines can refer to it.
				newIHcreated_ID = pdInvoiceHeader.create((invoiceHeader.getInvoiceType() == 8), invoiceHeader);
				invoiceHeader.setID(newIHcreated_ID);
			}
			
			// For credit invoices only the header is stored; the lines, currency and history data
			// are not written here.
			if(isUsedForCreditInv)
				return newIHcreated_ID;
			
			showDebugMessage(proxyPL, logProcessing, 1, "createInvoice="+invoiceHeader.getID());
			Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
			ArrayList invoiceLinesExcessAmount = null;
			while (itInvLines.hasNext()) {
				InvoiceLine invLine = (InvoiceLine)itInvLines.next();
				
				// For type 7 the adjustments are fetched for every line, including lines that are
				// then skipped on update.
				if (invoiceHeader.getInvoiceType()==7) {
				    invoiceLinesExcessAmount = invLine.getAllAdjustments();
				}
				// create invoiceline
				if(!update || (update && invLine.getInvoiceLineType().getID() == 17L) || (update && createTaxInvoiceLines && invLine.getInvoiceLineType().getID() == 18L)) {
					// The line must be created first, because every child record below is keyed by
					// the line's ID.
					pdInvoiceLine.create(invLine);
					
					if (invoiceHeader.getInvoiceType()==7 && invoiceLinesExcessAmount!=null && invoiceLinesExcessAmount.size()>0) {
					    pdInvoiceLine.updateInvoiceLineExcessAmount(invoiceLinesExcessAmount, invLine.getID());
					    
					}
	
					if(invLine.getAllCostCenterInvoiceLines()!=null && invLine.getAllCostCenterInvoiceLines().size()>=1) {
						pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(),invLine.getAllCostCenterInvoiceLines());
					}
					if(invLine.getAllCostCenterReportLines()!=null && invLine.getAllCostCenterReportLines().size()>=1) {
						pdInvoiceLine.createCostCenterReport(invLine.getID(),invLine.getAllCostCenterReportLines());
					}
					if (invLine.getAllInvoiceLineAdditions()!=null && invLine.getAllInvoiceLineAdditions().size()>=1) {
						pdInvoiceLine.createInvoiceLineAddition(invLine.getID(),invLine.getAllInvoiceLineAdditions());
					}
					if(invLine.getAllInvoiceLineDetails()!=null && invLine.getAllInvoiceLineDetails().size()>=1){
						pdInvoiceLine.createInvoiceLineDetail(invLine,invLine.getAllInvoiceLineDetails());	
					}
					if(invLine.getAllCostReportExtraInfoLines()!=null && invLine.getAllCostReportExtraInfoLines().size()>=1){
						pdInvoiceLine.createCostReportExtraInfo(invLine.getID(),invLine.getAllCostReportExtraInfoLines());
					}
					
					if(invLine.getAllInvoiceLineClientRents()!=null && invLine.getAllInvoiceLineClientRents().size()>=1){
						pdInvoiceLine.createInvoiceLineClientRents(invLine.getID(),invLine.getAllInvoiceLineClientRents());
					}
	
					 if(invLine.getAllInvoiceLineActivities()!=null && invLine.getAllInvoiceLineActivities().size()>=1){
					    	pdInvoiceLine.createInvoiceLineActivitiesPerProcBU(invLine.getID(), invLine.getAllInvoiceLineActivities());
					 }
				}
			}
			if (hasInvoiceCurrency){
				// The currency records are created for a new invoice (!update) and updated on an
				// update.
				createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, !update);
			}
	
			//store the cost center historical invoice data
			if(!update){
				if(invoiceHeader.getAllCostCenterHistInvData()!=null){
					Iterator itCCHID = invoiceHeader.getAllCostCenterHistInvData().iterator();
					while(itCCHID.hasNext()){
						CostCenterHistInvData costCenterHistInvData = (CostCenterHistInvData)itCCHID.next();
	
						// Rows with origin 9, and rows missing any of the actual or calculated
						// values, are skipped.
						if(costCenterHistInvData.getOrigin()!=9 
								&& costCenterHistInvData.getCc_actualquantity()!=null 
								&& costCenterHistInvData.getCc_actualsampleqty()!=null 
								&& costCenterHistInvData.getCc_actualprice()!=null 
								&& costCenterHistInvData.getCc_actualdiscount()!=null 
								&& costCenterHistInvData.getCc_rentstop()!=null
								&& costCenterHistInvData.getCc_calcprice()!=null){
							costCenterHistInvData.setInvoiceHeader(invoiceHeader);
							// A duplicate row is logged and skipped, so the rest of the invoice is
							// still saved.
							try {
								pdCostCenterHistInvData.create(costCenterHistInvData);
							} catch (UniqueConstrainedException e) {
								ExceptionHandlerServer.handleWithLogOnly(e,
										res.getString("Error")+" costCenterHistInvData has duplicate value in invoiceHeader.getAllCostCenterHistInvData() - because there are two or more plpcs invoiced with the same size/fm/product: costCenterHistInvData.getInvoiceHeader().getID()"+costCenterHistInvData.getInvoiceHeader().getID()+
										" costCenterHistInvData.getProduct().getCode()"+costCenterHistInvData.getProduct().getCode()+
										" costCenterHistInvData.getFinishingMethod().getCode()"+costCenterHistInvData.getFinishingMethod().getCode()+
										" costCenterHistInvData.getSizedefinition().getCode()"+costCenterHistInvData.getSizedefinition().getCode()+
										" costCenterHistInvData.getDistributionPoint().getID()"+costCenterHistInvData.getDistributionPoint().getID()+
										" costCenterHistInvData.getCc_actualquantity()"+costCenterHistInvData.getCc_actualquantity()+
										" costCenterHistInvData.getCostCenter().getID()"+costCenterHistInvData.getCostCenter().getID());
							}
	
						}
					}
				}
			}
		}
		// Callers that are not creating credit invoices always get -1 back.
		return -1L;
	}

	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU, Date endDate, boolean directEU) throws ServerArchipelException, IOException{
		checkNotProcessedNotes(logNotProcessedNotes,  logNotClosedBatches, customer, invoiceBU, endDate, true, false, directEU);
	}


	/**
	 * Without a start date, the check runs from ABSUtil.getABSMinDate(), so it covers the whole
	 * history up to endDate.
	 */
	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU,
                                          java.sql.Date endDate, boolean pwbCustomers, boolean pwbClients, boolean directEU)
	throws ServerArchipelException, IOException {
		checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer, invoiceBU, ABSUtil.getABSMinDate(), endDate, pwbCustomers, pwbClients, directEU);
	}

    /**
     * Defaults customerChanged to true, so the notes are always checked.
     */
    protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU,
                                          java.sql.Date startDate, java.sql.Date endDate, boolean pwbCustomers, boolean pwbClients, boolean directEU)
    throws ServerArchipelException, IOException {
        checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer, invoiceBU, startDate, endDate, pwbCustomers, pwbClients, directEU, true);
    }

	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU, 
			   java.sql.Date startDate, java.sql.Date endDate, boolean pwbCustomers, boolean pwbClients, boolean directEU, boolean customerChanged) 
	throws ServerArchipelException, IOException {
		// When customerChanged is false, nothing is checked or logged. Callers pass false to avoid
		// logging the same customer's notes again.
		if (customerChanged) {
			boolean isCDNAlreadyAdded = false; 
          if (pwbCustomers) {
				// check on Packingnote, weighing tickets & client delivery notes (if residential settings has been set)
				//check for packingnotes
				if (isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(4)) {
					ArrayList statuses = new ArrayList();
					statuses.add(statusPackingNote);
					statuses.add(statusDelNoteInProgress);
					// When checkInvoicedBU is off, -1L is passed instead of the invoicing business
					// unit id. The same applies to every query in this method.
					ArrayList notInvoicedNotes = pdPackingNote.getNotesInfo(customer.getID(), statuses, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, directEU);
					if (notInvoicedNotes != null) {
					  Iterator it = notInvoicedNotes.iterator();
					  while (it.hasNext()) {
					    PackingNote packingNote = (PackingNote) it.next();
							// Origin 3 marks a correction packing note. For weighing tickets
							// below, origin 2 marks a correction.
							String noteType = packingNote.getOrigin() == 3 ? "CORRECTION" : "DELIVERY";
							// The status description is optional, and an empty string is logged
							// when none exists for the session language.
							DescriptionObject dObj = packingNote.getStatus().getDescription(session.getCurrentLanguage());
							String statusDescr = "";
							if (dObj != null)
								statusDescr = dObj.getDescription();
					    addToLog(logNotProcessedNotes, noteType + ";" + packingNote.getNoteNumber() + ";" + customer.getNumber()
					    		+ ";" + ABSUtil.getDefaultDateFormat().format(packingNote.getDeliveryDate()) + ";" + statusDescr, 3);
					    // Each logged note increments this counter, which is kept across
					    // customers.
					    noOfNotProcessedNotes++;
					  }
					}
				}
				
				//check for soilnotes (bulk)
				if (isInvoiceLineTypeDefined(3)) {
					ArrayList notInvoicedNotes = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNoteInProgress.getID(),
							true, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, directEU);
					if (notInvoicedNotes != null) {
					  Iterator it = notInvoicedNotes.iterator();
					  while (it.hasNext()) {
					    WeighingTicket weighingTicket = (WeighingTicket) it.next();
							String noteType = weighingTicket.getOrigin() == 2 ? "CORRECTION" : "SOIL";
					    addToLog(logNotProcessedNotes, noteType + ", " + weighingTicket.getTicketNumber() + ", "
					    		+ customer.getNumber() + ", " + ABSUtil.getDefaultDateFormat().format(weighingTicket.getWeighingDate())
					    		+ ", " + statusWNoteInProgress.getDescription(session.getCurrentLanguage()), 3);
					    noOfNotProcessedNotes++;
					  }
					}
				}

				//check for soilnotes (Clean)
				if (isInvoiceLineTypeDefined(4)) {
					ArrayList notInvoicedNotes = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNoteInProgress.getID(),
							false, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, directEU);
					if (notInvoicedNotes != null) {
					  Iterator it = notInvoicedNotes.iterator();
					  while (it.hasNext()) {
					    WeighingTicket weighingTicket = (WeighingTicket) it.next();
							String noteType = weighingTicket.getOrigin() == 2 ? "CORRECTION" : "CLEAN";
					    addToLog(logNotProcessedNotes, noteType + ", " + weighingTicket.getTicketNumber() + ", "
					    		+ customer.getNumber() + ", " + ABSUtil.getDefaultDateFormat().format(weighingTicket.getWeighingDate())
					    		+ ", " + statusWNoteInProgress.getDescription(session.getCurrentLanguage()), 3);
					    noOfNotProcessedNotes++;
					  }
					}
				}				

				//check for residential client delivery notes
				if (customer.getCustomerResidentialSettings() != null) {
					// Client delivery notes are checked only for customers with residential
					// settings, and only when one of these line types is defined.
					if (isInvoiceLineTypeDefined(3) ||
							isInvoiceLineTypeDefined(26) ||
							isInvoiceLineTypeDefined(5) ||
					        isInvoiceLineTypeDefined(27)) {
					  ArrayList notClosedClientDeliveryNotes = pdClientDeliveryNote.getNotesInfo((checkInvoicedBU ? invoiceBU.getID() : -1L),
							  customer.getID(), startDate, endDate);
					  if (notClosedClientDeliveryNotes != null) {
					    Iterator it = notClosedClientDeliveryNotes.iterator();
					    long batch_id = -1; 
					    int numberNotes = 0;
					    boolean firstTime = true;
					    ClientDeliveryNote cdn;
					    ClientDeliveryNote prevClientDN = null;
					    String msg = ""; 
					    
					    while (it.hasNext()) {
					    	cdn = (ClientDeliveryNote) it.next();
					    	
					    	//open batch has been encountered
					    	if (batch_id != cdn.getBatch().getID() && !firstTime) {
					    		// The fixed widths (16, 6, 5, 10, 12, 30, 10) form column-aligned
					    		// rows in the not-closed-batches log. Values longer than a width
					    		// are not cut off here.
					    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
										ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
										ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
										ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
										ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
					    		addToLog(logNotClosedBatches, msg, 3);
					    		numberNotes = 1;
					    		noOfNotClosedBatches++;
					    	} else
					    		numberNotes++;
					    	
					    	// The first note opens the first batch, so it is counted here. Every
					    	// later batch is counted when the id changes, which gives one count
					    	// per distinct consecutive batch. Example: batch ids 7,7,9 log batch 7
					    	// with 2 notes when 9 arrives, and noOfNotClosedBatches rises by 2 in
					    	// total.
					    	if (firstTime)
					    		noOfNotClosedBatches++;
					    	
					    	String noteType = ("Client delivery note, " + getOriginForCDN(cdn.getOrigin()));
						    	                  
					    	addToLog(logNotProcessedNotes, noteType + ";" + cdn.getNoteNumber() + ";"
					    			+ customer.getNumber() + ";" + ABSUtil.getDefaultDateFormat().format(cdn.getDeliveryDate()), 3);
					      noOfNotProcessedNotes++;
					      // Set only when at least one note was iterated. An empty or null result
					      // still lets the client branch below run its own query.
					      isCDNAlreadyAdded = true;
					      firstTime = false;
					      prevClientDN = cdn;
					      batch_id = cdn.getBatch().getID();
					    }
					    // The last batch is never closed inside the loop, so it is logged here
					    // with its running count. prevClientDN stays null when the list is empty,
					    // and then nothing is written.
					    if (prevClientDN != null) {
					    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
										ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
										ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
										ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
										ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
				    		addToLog(logNotClosedBatches, msg, 3)  ;   
				    	} 
					  }
					}
				}
			}
			// Residential client delivery notes are logged once per call. When the customer branch
			// above already added any, this block is skipped so the same notes are not counted
			// twice. The block repeats the batch grouping above, so a change to the log format
			// must be made in all four places.
			if (pwbClients && !isCDNAlreadyAdded) {
				//check for residential client delivery notes
				ArrayList notClosedClientDeliveryNotes = pdClientDeliveryNote.getNotesInfo((checkInvoicedBU ? invoiceBU.getID() : -1L),
						customer.getID(), startDate, endDate);
				if (notClosedClientDeliveryNotes != null) {
					Iterator it = notClosedClientDeliveryNotes.iterator();
					long batch_id = -1; 
					int numberNotes = 0;
				    boolean firstTime = true;
				    ClientDeliveryNote cdn;
				    String msg = ""; 
				    ClientDeliveryNote prevClientDN = null; 
				    while (it.hasNext()) {
				    	cdn = (ClientDeliveryNote) it.next();
				    	         
				      	//open batch has been encountered
				    	if (batch_id != cdn.getBatch().getID() && !firstTime) {
				    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
								  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
								  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
									ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
									ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
									ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
									ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
				    		addToLog(logNotClosedBatches, msg, 3);		    		
				    		numberNotes = 1;
					    	noOfNotClosedBatches++;
				    	} else
				    		numberNotes++;
				    	
				    	if (firstTime)
					    	noOfNotClosedBatches++;
				    	
				    	String noteType = ("Client delivery note, " + getOriginForCDN(cdn.getOrigin()));
					    	                  
				    	addToLog(logNotProcessedNotes, noteType + ";" + cdn.getNoteNumber() + ";"
				    			+ customer.getNumber() + ";" + ABSUtil.getDefaultDateFormat().format(cdn.getDeliveryDate()), 3);
				    	noOfNotProcessedNotes++;
					    
					    firstTime = false;
					    prevClientDN = cdn; 
					    batch_id = cdn.getBatch().getID();
				    }
				    if (prevClientDN != null) {
			    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
							  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
							  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
								ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
								ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
								ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
								ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
		    		addToLog(logNotClosedBatches, msg, 3);	
		    	}
				}
			}
		}
	}

	/**
	 * Maps a client delivery note origin code to its label for the log. Codes outside 1..6 give
	 * "unknown origin" instead of failing.
	 */
	protected String getOriginForCDN(int origin) {
		switch (origin) {
		case 1: return "ORIGIN_MANUAL";
		case 2: return "ORIGIN_SOIL_RECEIVING_SCAN_WASH";
		case 3: return "ORIGIN_SOIL_RECEIVING_SCAN_BULK";
		case 4: return "ORIGIN_OUTSCAN"; 
		case 5: return "ORIGIN_CONVERSION";
		case 6: return "ORIGIN_SOIL_RECEIVING_RETURN_TO_OWNER"; 
		default: return "unknown origin";
		}
	}

	/**
	 * Fills the route stop, stop and route control on the invoice header. Any exception is passed
	 * to the server handler and not rethrown, so the header may be left partly filled.
	 */
	protected void fillRouteInfoForSTE(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader)
	throws ServerArchipelException {
		//if the customer has not a route stop defined, it is pointless to continue
		try {
			// The count is restricted to the plant of the session's current business unit.
			boolean hasStops = (pdRouteStop.getNoOfRouteStopsForCustomer(invoiceHeader.getCustomer().getID(), -1L, session.getCurrentBusinessUnit().getPlant().getID()) > 0);

			if (!hasStops) {
				showDebugMessage(proxyPL, logProcessing, 4, "Customer has no route stop!");
				return;
			}
			
			//if the customer has no route stop on the invoicedate, the next delivery date (containing a route stop) is used
			RouteStop visitedRouteStop = null;
			Date visitedDate = invoiceHeader.getInvoiceDate();

			boolean isCustomerVisitedOnInvDate;
			// A failure in the visit check is treated as not visited, so the method falls through
			// to the next-delivery-date search.
			try {
				isCustomerVisitedOnInvDate = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(visitedDate, invoiceHeader.getCustomer().getID(),  false);
			} catch (Exception e) {
				isCustomerVisitedOnInvDate = false;
			}

			if (!isCustomerVisitedOnInvDate)
				showDebugMessage(proxyPL, logProcessing, 4, "Customer is not visited on invoicedate!");

			//customer is visited
			if (isCustomerVisitedOnInvDate) {
				visitedRouteStop = deliverySchemeProcedures.getRouteStopForCustomer(visitedDate, invoiceHeader.getCustomer().getID(), -1L);
				if (visitedRouteStop != null)
					showDebugMessage(proxyPL, logProcessing, 4, "Customer is visited on invoicedate, route/stop: " + visitedRouteStop.getRoute().getRouteNumber() + "/" + visitedRouteStop.getStopNumber());
			}

			if (visitedRouteStop == null) {
				showDebugMessage(proxyPL, logProcessing, 4, "Customer has no route stop on invoicedate!");
				// The search starts the day after the invoice date, because the invoice date
				// itself already had no route stop. visitedDate may be null here, and it is passed
				// on unchanged.
				visitedDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), 1), invoiceHeader.getCustomer().getID(), -1L, -1, false);
				if (visitedDate != null)
					showDebugMessage(proxyPL, logProcessing, 4, "Next delivery date for the customer is " + visitedDate);
				visitedRouteStop = deliverySchemeProcedures.getRouteStopForCustomer(visitedDate, invoiceHeader.getCustomer().getID(), -1L);
				if (visitedRouteStop != null)
					showDebugMessage(proxyPL, logProcessing, 4, "Customer is visited on " + visitedDate + ", route nr/stop nr: " + visitedRouteStop.getRoute().getRouteNumber() + "/" + visitedRouteStop.getStopNumber());
				else
					showDebugMessage(proxyPL, logProcessing, 4, "Customer has no route stop on " + visitedDate);
			}
			// At this point, we have an invoicedate and visited date + visited route stop
			if (visitedRouteStop == null)
				return;
			
			// Reached only with a non-null route stop. Without a route control for that route and
			// date, a placeholder Stop with id -1 carries just the stop number from the route
			// stop.
			RouteControl routeControl = pdRouteControl.getRouteControlForRouteAndDate(visitedRouteStop.getRoute().getID(), visitedDate);
			if (routeControl != null) {
				invoiceHeader.setRouteControl(routeControl);
				// The stop comes from the billing service. It is dereferenced right away in the
				// debug message, so a null result here would raise an exception that the outer
				// catch absorbs.
				Stop stop = billingService.getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), routeControl, visitedRouteStop);
				showDebugMessage(proxyPL, logProcessing, 4, "Found route control for customer on date/route nr " + visitedDate + "/" + visitedRouteStop.getRoute().getRouteNumber() + ": " + routeControl.getID() + ", and the stop is " + stop.getStopNumber());
				invoiceHeader.setStop(stop);
			} else {
				Stop stop = new Stop(-1L);
				stop.setStopNumber(visitedRouteStop.getStopNumber());
				showDebugMessage(proxyPL, logProcessing, 4, "No route control found for customer on date/route " + visitedDate + "/" + visitedRouteStop.getRoute().getRouteNumber());
				invoiceHeader.setStop(stop);
			}
			showDebugMessage(proxyPL, logProcessing, 4, "So, route stop found " + visitedRouteStop);
			invoiceHeader.setRouteStop(visitedRouteStop);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	protected void createInvoiceForClient(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, 
			ScheduledProcessLogFile logMissingPrices, int invoiceType, InvoiceHeader invoiceHeader, boolean createSpecialChargeLines,
			boolean createMinInvAmountLines, boolean createTaxInvoiceLines,
			ArrayList cdNotes, ArrayList processedCDNLines, ArrayList printResidentialLabelLines, ArrayList clientDelNoteSpCharges, boolean generateRevenueInvoices, CostCenter defaultCostCenter)
	throws ServerArchipelException, IOException {

		// attach taxes to invoice lines (if relevant)
        if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18))
        	attachTaxesToInvoiceLines(proxyPL, logProcessing, invoiceHeader);

        // For US tax definitions, this runs in addition to the general tax attachment above, not
        // in place of it.
        if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition))
        	attachTaxesToInvoiceLinesUS_SC(proxyPL, logProcessing, invoiceHeader);

		//create CAPPED EXCESS AMOUNTS invoice lines
		if ((hasCappedClientInvoices || hasResidentialFlatRate) && invoiceHeader.getCustomer().getCustomerResidentialSettings() != null &&
				invoiceHeader.getCustomer().getCustomerResidentialSettings().getCappedClientInvoice() == 1 && isInvoiceLineTypeDefined(29) &&
				invoiceHeader.getInvoiceHeaderClient().getClient() instanceof ClientResident && invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() > 0
				&& invoiceHeader.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 2) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create CAPPED EXCESS AMOUNTS Invoice Lines based on Inventory Category");
			createCAPPED_EXCESS_AMOUNTS_InvoiceLines(proxyPL, logProcessing, invoiceHeader.getInvoiceHeaderClient().getClient(),
					invoiceHeader, invoiceHeader.getDebtor().getID());
		}

		//create RESIDENTIAL_MIN invoice lines
		if (createMinInvAmountLines && isInvoiceLineTypeDefined(17)) {			
			showDebugMessage(proxyPL, logProcessing, 1, "Create MIN INVOICE AMOUNT Invoice Line");
            // With week statistics, the default cost center is passed along to the minimum-amount
            // lines.
            if (hasWeekStatistics) createRESIDENTIAL_MINInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter);
            else createRESIDENTIAL_MINInvoiceLines(proxyPL, logProcessing, invoiceHeader);
        }

		//create TAX invoice lines
		if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create TAX Invoice Lines");
			createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
		}

		//save the invoice header and invoice lines
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, null, false, true);

		//set the delivery notes to invoiced in the database
		if (!generateRevenueInvoices) {
			if (cdNotes != null)
				pdClientDeliveryNote.setNotesToInvoiced(cdNotes);
			if (processedCDNLines != null)
				pdClientDeliveryNoteLine.setLinesToInvoiced(processedCDNLines);
			if (printResidentialLabelLines != null)
				pdPrintQueueResidential.setLinesToInvoiced(printResidentialLabelLines);
			if (clientDelNoteSpCharges != null)
				pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(clientDelNoteSpCharges);
		}
	}


  protected void displayAmtAfterGeneratingInvoice(ProxyCallbackProgressListener proxyPL,
      ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, int invoiceType,
      ArrayList custActivities) throws ServerArchipelException {

    InvoiceHeader lastIH = null;
    String lastAmountText = "";
    // The previous invoice amount is only looked up for invoice type 1. When the business unit is
    // not checked, -1 is passed instead of the business unit ID.
    if(invoiceType == 1) {
      lastIH = pdInvoiceHeader.getPreviousGeneratedInvoice(invoiceHeader.getCustomer().getID(),
          invoiceHeader.getID(),invoiceHeader.getSplitUpCode(),true,(checkInvoicedBU)?invoiceHeader.getInvoiceBusinessUnit().getID():-1L,custActivities);
      // When there is no previous invoice, 0.0 is shown as its amount.
      lastAmountText = res.getString("last_gen_invoice") + " " +
                       ( (lastIH == null) ? 0.0 : lastIH.getPreBilledAmount()) + ", ";
    }

    String splitText = "";
    if(invoiceHeader.getSplitUpCode() != null) {
      splitText = res.getString("CostCenter") + " " + invoiceHeader.getSplitUpCode() + ", ";
    }

    showMessage(proxyPL, logProcessing,
                res.getString("Customer") + " "+ invoiceHeader.getCustomer().getNumber() + ", " +
                splitText +
                " " + res.getString("invoice_amount") + " " +
                invoiceHeader.getPreBilledAmount() + ", " + lastAmountText +
                res.getString("invoice_period") + " " +
                ABSUtil.getDefaultDateFormat().format(
                    invoiceHeader.getStartDate()) + "/" +
                ABSUtil.getDefaultDateFormat().format(
                    invoiceHeader.getEndDate()));
    showMessage(proxyPL, logProcessing, "\r\n");
    showMessage(proxyPL, logProcessing, "\r\n");

    // The running totals feed later reporting. The previous amount is only added when a previous
    // invoice exists.
    noOfInvoicesGenerated++;
    if(lastIH != null)
      lastGeneratedAmount += lastIH.getPreBilledAmount();
    generatedAmount += invoiceHeader.getPreBilledAmount();

  }

  // and sums them per process business unit.
  private Hashtable processDeliveryNotesForSpecialChargePerDeliveredPieces(ProxyCallbackProgressListener proxyPL,
      ScheduledProcessLogFile logProcessing, ArrayList deliveryNotes, ArrayList invLines,long specialChargeID) {

    long qty = 0;
    Hashtable billedQtyForProcessBU = new Hashtable();

    // Invoice lines are only matched against delivery notes when both lists have entries.
    if(invLines != null && invLines.size() != 0 && deliveryNotes != null && deliveryNotes.size() != 0) {
    // Search for product codes in all delivery notes included on this invoice
    for(Iterator invit = invLines.iterator(); invit.hasNext(); ) {
      InvoiceLine invLine = (InvoiceLine)invit.next();

      if(invLine instanceof InvoiceLineProduct) {
        Product pr = ((InvoiceLineProduct)invLine).getProduct();
        SizeDefinition sz = ((InvoiceLineProduct)invLine).getSizeDefinition();
        FinishingMethod fm = ((InvoiceLineProduct)invLine).getFinishingMethod();

        showDebugMessage(proxyPL, logProcessing, 3,
                         "InvLine=" + invLine.getLineNumber() + ", productCode=" + pr.getCode() + ", sizeCode="+sz.getCode() + ", fmCode=" +fm.getCode());

        for (Iterator it = deliveryNotes.iterator(); it.hasNext(); ) {
          boolean deleteDeliveryNote = false;
          PackingNote packingNote = (PackingNote) it.next();

          ArrayList pnLines = packingNote.getAllPackingNoteLines();
          if (pnLines != null && pnLines.size() > 0) {
            for (Iterator itLines = pnLines.iterator(); itLines.hasNext(); ) {
              PackingNoteLine pnLine = (PackingNoteLine) itLines.next();

              if (pr.getID() == pnLine.getProduct().getID() &&
                  (sz.getID() == pnLine.getSizeDefinition().getID() || sz.getCode().equals("*")) &&
                  fm.getID() == pnLine.getFinishingMethod().getID()) {
                // Only lines with the same product, size and finishing method are counted
                showDebugMessage(proxyPL, logProcessing,3,
                                 "    NOTE=" + packingNote.getNoteNumber() + ", DelivDate=" + packingNote.getDeliveryDate() + ", qty per pn line =" + pnLine.getDeliveredAmount() + ", pnLineID=" + pnLine.getID());

                // Matched packing note lines are removed from the note, so each delivered line
                // counts once across all invoice lines. A note left with no lines is removed from
                // the list, so it is not counted again in the second pass below.
                itLines.remove();
                deleteDeliveryNote = true;
                packingNote.setSpecialChargeAmount(pnLine.getDeliveredAmount() +
                                                   packingNote.getSpecialChargeAmount());
              }
            }
          }
          // A note is only summed once all its lines have matched some invoice line. Its
          // accumulated special charge amount is then added to the total of its process business
          // unit.
          if (deleteDeliveryNote &&
              packingNote.getAllPackingNoteLines().size() == 0) {
            it.remove();

            if((Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID()) != null)
              qty = (Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID());
            else
              qty = 0;
            // The accumulated special charge amount is cast to long, so any fractional part is
            // dropped before it is summed.
            qty += (long) packingNote.getSpecialChargeAmount();
            billedQtyForProcessBU.put(packingNote.getProcessBU().getID(),qty);

            showDebugMessage(proxyPL, logProcessing, 3,
                             "  NOTE qty=" + packingNote.getSpecialChargeAmount());
          }
        }
      }
    }
    }

    // These are delivery notes for which there were no invoice lines defined
    if(deliveryNotes != null && deliveryNotes.size() != 0) {
      showDebugMessage(proxyPL, logProcessing, 3,
                       "Delivery notes with lines that have no invoice line attached : ");

      for (Iterator it = deliveryNotes.iterator(); it.hasNext(); ) {
        int qtyProd = 0;
        PackingNote packingNote = (PackingNote) it.next();

        try {
          qtyProd = pdProductFinishingMethod.getQtyDeliveredForSpecialChargeFromDeliveryNote(packingNote.getID(),specialChargeID);
          if(qtyProd > 0)
            showDebugMessage(proxyPL, logProcessing, 3,
                             "    NOTE=" + packingNote.getNoteNumber() + ", DelivDate=" + packingNote.getDeliveryDate() + "  NOTE qty=" + qtyProd);

            if((Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID()) != null)
              qty = (Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID());
            else
              qty = 0;
            qty += qtyProd;
            billedQtyForProcessBU.put(packingNote.getProcessBU().getID(),qty);

        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
          qty = 0;
        }

      }
    }

    return billedQtyForProcessBU;
  }

  /**
   * Adds delivered quantities of note lines that match the product list entry to deliveredQty, and
   * adds each note's cost center to distinctCostCenters if it is not there yet.
   */
  private int calculateAmount(ProxyCallbackProgressListener proxyPL,
                              ScheduledProcessLogFile logProcessing,
                              ArrayList deliveryNotes,int deliveredQty,ArrayList distinctCostCenters, ProductListPerCustomer plpc) {
    // Delivery is only summed when the caller passes zero. Every note line is still visited so
    // that all distinct cost centers get collected.
    if(deliveredQty == 0 && deliveryNotes != null && deliveryNotes.size()>0)
    for (Iterator it = deliveryNotes.iterator(); it.hasNext(); ) {
      PackingNote packingNote = (PackingNote) it.next();

      ArrayList pnLines = packingNote.getAllPackingNoteLines();
      if (pnLines != null && pnLines.size() > 0)
        for (Iterator itLines = pnLines.iterator(); itLines.hasNext(); ) {
          PackingNoteLine pnLine = (PackingNoteLine) itLines.next();

          if(!distinctCostCenters.contains(packingNote.getDistributionPoint().getCostCenter()))
            distinctCostCenters.add(packingNote.getDistributionPoint().getCostCenter());

          if(plpc.getProduct().getID() == pnLine.getProduct().getID() &&
             (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*"))&&
             plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
            showDebugMessage(proxyPL, logProcessing, 3,
                             "NOTE="+packingNote.getNoteNumber() + ", DelivDate=" +
                             packingNote.getDeliveryDate() + ", DistrPointID=" + packingNote.getDistributionPoint().getID() + ", CostCenterID=" + packingNote.getDistributionPoint().getCostCenter().getID() +
                             ", SizeDefID=" +  pnLine.getSizeDefinition().getID() + ", Delivered QTY=" + pnLine.getDeliveredAmount() + ", QTY COG=" + pnLine.getDeliveredCogQty() + ", " + "pnLineID=" + pnLine.getID());

            // Matched lines are removed from their packing note, so the same delivered quantity is
            // not counted again for another product list entry.
            deliveredQty += pnLine.getDeliveredAmount();
            itLines.remove();
          }

        }
    }
    return deliveredQty;
  }

  /**
   * True as soon as one line has a line type with a tax type above zero; false for an empty list.
   */
  public boolean existLinesTaxable(ArrayList invoiceLines) {
    boolean existLines = false;

    for (Iterator it = invoiceLines.iterator();
         it.hasNext(); ) {
      InvoiceLine invoiceLine = (InvoiceLine) it.next();

      // The first taxable line is enough, so the loop stops there.
      if(invoiceLine.getInvoiceLineType().getTaxType() > 0) {
        existLines = true;
        break;
      }


    }

    return existLines;
  }

  /**
   * Adds a minimum amount line to the first processed header when the amounts subject to minimum
   * stay below the customer's minimum, whether direct or regular.
   */
  protected void createMINInvoiceLinePerOneCostCenter(ProxyCallbackProgressListener proxyPL,
      ScheduledProcessLogFile logProcessing, ArrayList invoiceHeaders,
      boolean direct, InvoiceHeader onlyInvoiceHeader,CostCenter onlyCostCenter) throws ServerArchipelException, IOException {

    InvoiceHeader invoiceHeader = null;
    Iterator it = invoiceHeaders.iterator();
    boolean firstInvoice = true;
    double minAmount = 0;
    double amount = 0;
    CostCenter defaultCostCenter=null;
    InvoiceHeader invoiceHeaderFirst = null;

    while (it.hasNext()) {
      invoiceHeader = (InvoiceHeader) it.next();

      // Without the braces, this reads as (has lines) or onlyMinAmountInvoice, so when only
      // minimum amount invoices are generated, headers without lines are also processed.
      if (invoiceHeader.getInvoiceLines() != null &&
          invoiceHeader.getInvoiceLines().size() != 0 || onlyMinAmountInvoice) {
        // Minimum amount and the header that gets the minimum line both come from the first
        // processed header. A minimum of zero for the customer ends the method without creating a
        // line.
        if (firstInvoice) {
          invoiceHeaderFirst = invoiceHeader;
          if(direct) {
            if(invoiceHeader.getCustomer().getDirectInvMinimumAmount() == 0)
              return;

            minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
          }
          else {
            if(invoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0)
              return;

            minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
          }
        }

        if (invoiceHeader.getInvoiceLines() != null) {
          for (Iterator itl = invoiceHeader.getInvoiceLines().iterator();
               itl.hasNext(); ) {
            InvoiceLine invoiceLine = (InvoiceLine) itl.next();

            if (invoiceLine.isSubjectToMinimum()) {
              amount += invoiceLine.getAmount();
              // The cost center of the first cost center line on the first header becomes the
              // default cost center for the minimum line.
              if (firstInvoice && defaultCostCenter == null && invoiceLine.getAllCostCenterInvoiceLines() != null && invoiceLine.getAllCostCenterInvoiceLines().size() > 0)
              defaultCostCenter = ( (CostCenterInvoiceLine)invoiceLine.getAllCostCenterInvoiceLines().get(0)).getCostCenter();
            }
          }
        }
        firstInvoice = false;
       }
    }
    // A negative total subject to minimum never triggers a minimum line.
    if(amount < 0)
      return;

    Currency plantCurrency = null;
    Currency customerInvoiceCurrency = null;

    if (amount < minAmount) {
      // The currencies are saved before the header is loaded again, so they can be put back on the
      // customer before saving.
      if (!firstInvoice) {
        plantCurrency = invoiceHeaderFirst.getCustomer().getPlantCurrency();
        customerInvoiceCurrency = invoiceHeaderFirst.getCustomer().getInvoiceCurrency();
        pdInvoiceHeader.load(invoiceHeaderFirst);
      }

      // The minimum line carries only the gap between the minimum and the summed amount, with zero
      // quantity and price.
      InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing,
          invoiceLineTypes[17],
          invoiceHeaderFirst,
          res.getString("MIN"),
          getInvLineDescription(invoiceLineTypes[17], invoiceHeaderFirst.getCustomer().getLanguage()),
          0, 0, 0, minAmount - amount, invoiceHeaderFirst.getInvoiceBusinessUnit().getID());

      ArrayList[] allowedTaxGroups = null;
      // For US tax definition with a customer state, the allowed tax groups are loaded per invoice
      // line type 1 to 34. Index 0 stays unused.
      if(taxDefinition.equals("US") && invoiceHeaderFirst.getCustomer().getStates() != null) {
        // Tax groups of the customer's state per invoice line type
        allowedTaxGroups = new ArrayList[35];
        allowedTaxGroups[0] = null;
        for(int ilt=1;ilt<=34;ilt++) {
          allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeaderFirst.getCustomer().getStates().getID(),ilt);
        }
      }
      TaxGroup[] taxGroupsOnCust = getTaxGroupPerInvoiceLineType(allowedTaxGroups,
          invoiceHeaderFirst.getCustomer().getID(), invoiceHeaderFirst.getCustomer().getCountry().getID(),true);
      TaxGroup taxGroup = taxGroupsOnCust[17];

      // The tax group is looked up in three steps: first by customer, then by line type and
      // subtype for the customer's country using the key "type*subtype", then the general default
      // for line type 17.
      if (taxGroup == null) {
        Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeaderFirst.getCustomer().getCountry().getID());
        if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
          String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
          taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
        }
      }

      if (taxGroup == null) {
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, -1L);
        taxGroup = taxGroups[17];
      }

      invoiceLine.setTaxGroup(taxGroup);

      // For a weekly minimum, the gap is spread over report lines per week with a single cost
      // center line for the full gap. Otherwise default cost center records are created.
      if(invoiceHeaderFirst.getCustomer().isWeeklyMinInvAmount()) {
        ArrayList costCenterReportLines = new ArrayList();
        ArrayList costCenterInvoiceLines = new ArrayList();

        int noWeeks = invoiceHeaderFirst.getNoWeeksCovered();

        // Integer division spreads the gap evenly over the weeks and drops the fraction; the
        // remainder goes to the last week below. Example: a gap of 100.50 over 4 weeks gives 25
        // per week, and the remaining 0.50 is booked on the last week.
        int amtPerWeek = (int) ( (minAmount - amount) / noWeeks);
        // The remainder is rounded to the invoice currency's decimals, so a gap that splits
        // exactly into whole weeks adds no extra report line.
        double extraAmtLastWeek = ABSUtil.round((minAmount -amount - (amtPerWeek * noWeeks)),invoiceHeaderFirst.getCurrency().getInvoiceAmountDecimals());

        int minYear = ABSUtil.getYearNumberOfWeek(invoiceHeaderFirst.getStartDate());
        int minWeek = ABSUtil.getWeekNumber(invoiceHeaderFirst.getStartDate());
        int maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeaderFirst.getEndDate());
        int maxWeek = ABSUtil.getWeekNumber(invoiceHeaderFirst.getEndDate());

        // When a next period end date is set, the weekly spread runs up to that date instead of
        // the invoice end date.
        if(invoiceHeaderFirst.getNextPeriodEndDate() != null) {
          maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeaderFirst.getNextPeriodEndDate());
          maxWeek = ABSUtil.getWeekNumber(invoiceHeaderFirst.getNextPeriodEndDate());
        }

        if(minYear == maxYear) {
          for(int week=minWeek;week<=maxWeek;week++)
            insertOrUpdateCostCenterReport(costCenterReportLines,defaultCostCenter,minYear,week,0, amtPerWeek);
        }
        else {
          // When the period crosses a year boundary, weeks are walked to the end of the first
          // year, then through any whole years between, then from week 1 of the last year.
          for(int week=minWeek; week <= ABSUtil.getWeeksInYear(minYear);week++)
            insertOrUpdateCostCenterReport(costCenterReportLines,defaultCostCenter,minYear,week,0, amtPerWeek);
          for(int year=(minYear+1);year < maxYear;year++) {
            for(int week=1; week <= ABSUtil.getWeeksInYear(year);week++)
              insertOrUpdateCostCenterReport(costCenterReportLines,defaultCostCenter,year,week,0, amtPerWeek);
          }
          for(int week=1;week<=maxWeek;week++)
            insertOrUpdateCostCenterReport(costCenterReportLines,defaultCostCenter,maxYear,week,0, amtPerWeek);
        }
        // The rounding remainder is added on top of the regular amount for the last week, not
        // booked as a separate week.
        if(extraAmtLastWeek != 0)
          insertOrUpdateCostCenterReport(costCenterReportLines,defaultCostCenter,maxYear,maxWeek,0, extraAmtLastWeek);

        CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
        costCenterInvoiceLine.setCostCenter(defaultCostCenter);
        costCenterInvoiceLine.setQuantity(0);
        costCenterInvoiceLine.setAmount(minAmount - amount);
        costCenterInvoiceLines.add(costCenterInvoiceLine);

        invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
        invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
      }
      else
        createDefaultCostCenterRecords(invoiceLine,defaultCostCenter);

      // Existing lines of type 18 are deleted from storage and from the header. They are rebuilt
      // afterwards, so they include the new minimum line.
      boolean createTaxInvoiceLines = false;
      Iterator linesIt = (invoiceHeaderFirst.getInvoiceLines() != null)?invoiceHeaderFirst.getInvoiceLines().iterator():null;
      while(linesIt != null && linesIt.hasNext()) {
        Object line = linesIt.next();
        if(line instanceof InvoiceLineVarious && ((InvoiceLineVarious)line).getInvoiceLineType().getType() == 18) {
          pdInvoiceLine.removeRecords("invoiceline", "invoiceline_id",
                                      Long.valueOf( ( (InvoiceLineVarious) line).getID()));
          linesIt.remove();
          createTaxInvoiceLines = true;
        }
      }
      if(createTaxInvoiceLines && isInvoiceLineTypeDefined(18)) {
        showDebugMessage(proxyPL, logProcessing,1,
          "RECreate TAX Invoice Lines for default costcenter");
        createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeaderFirst);
      }

      if (!firstInvoice) {
        invoiceHeaderFirst.getCustomer().setInvoiceCurrency(customerInvoiceCurrency);
        invoiceHeaderFirst.getCustomer().setPlantCurrency(plantCurrency);
      }

      // The header is saved before the totals are overwritten with its prebilled amount, and only
      // after that is the transaction committed.
      saveInvoiceHeader(proxyPL, logProcessing, null, invoiceHeaderFirst, "", false,
                        true, true, false, createTaxInvoiceLines,false);

      // These totals are replaced, not added to, by the amount of the header that holds the
      // minimum line.
      lastGeneratedAmount = invoiceHeaderFirst.getPreBilledAmount();
      generatedAmount = invoiceHeaderFirst.getPreBilledAmount();

      Transaction.commit();
    }

  }


	/**
	 * Create invoice line LOSS
	 * 
	 * @param invoiceHeader
	 *            the invoice header
	 * @param uiLossCredit
	 *            lists of UniqueItemLoss objects, key = invoice line subtype
	 */
	protected void createLOSS_CREDIT_ForPool_InvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, HashMap uiLossCredit, int subtype) throws ServerArchipelException {
	
		ArrayList uiLOSS_CREDIT = (ArrayList) uiLossCredit.get(subtype);
	
		if (uiLOSS_CREDIT != null && uiLOSS_CREDIT.size() > 0) {
	
			String description = pdInvoiceLineSubType.getDescription(subtype, 9L, session.getCurrentLanguage().getID());
	
			double amount = 0;
			int billQty = 0;
	
			Iterator it = uiLOSS_CREDIT.iterator();
			UniqueItemLoss uil;
	
			// Cost Center Report for the invoice line i.e.
			// CostCenterReport
			ArrayList costCenterReportLines = new ArrayList();
	
			// Cost Center Report for the invoice line i.e.
			// CostCenterInvoiceLine
			ArrayList costCenterInvoiceLines = new ArrayList();
	
			// Invoice line activities ProcessBussinesUnit i.e.
			// InvoiceLineActivitiesPerProcessBU
			ArrayList invoicelineActivities = new ArrayList();
	
			BusinessUnit bu = invoiceHeader.getInvoiceBusinessUnit();
	
			while (it.hasNext()) {
	
				uil = (UniqueItemLoss) it.next();
				// Each item is marked with loss status 1 as it is billed.
				uil.setLossStatus(1);
	
				// Subtype 37 takes the loss amount, and any other subtype takes the credit amount.
				amount = (subtype == 37 ? uil.getLossAmount() : uil.getCreditAmount());
				billQty = 1;
	
				// After the loop, bu holds the business unit of the last item. That unit becomes
				// the invoice line's business unit.
				bu = new BusinessUnit(uil.getProcessBuID());
	
				// Product Line Cost Center
				CostCenter cc = new CostCenter(uil.getCostCenterID());
	
				// Fill up Cost Center Invoice Line
				// ---------------------------------
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, billQty, amount);
	
				// Under loss method 1, when loss periods exist, the year and week come from the
				// loss period end date. Otherwise they come from the invoice end date.
				insertOrUpdateCostCenterReport(costCenterReportLines, cc, ABSUtil.getYearNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()),
						ABSUtil.getWeekNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()), billQty, amount);
	
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivities, bu, null, ABSUtil.getYearNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()),
						ABSUtil.getWeekNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()), billQty, amount);
	
			} // end while    	
	
			// The last argument is one more than the currency's invoice decimals.
			double billQuantity = processCostCenterReport(costCenterReportLines, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 1);
	
			// Generate the invoice line
			// -----------------------------------------
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[9], invoiceHeader, null, null, null, null,
					description, 0, 0, 0.0, 0.0, billQuantity, 0, 0, bu.getID());
	
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	
			invLine.setAllCostCenterReportLines(costCenterReportLines);
	
			// Activity lines per business unit are only created when the items span more than one
			// business unit.
			boolean hasMoreBU = hasMoreBU(invoicelineActivities);
			if (hasMoreBU) {
				// Now generate for each bu activity found the activitiy
				// invoiceLineActivitiesPerProcessBU invoice line
				// --------------------------------------------------
				createInvoiceLineActivitiesPerProcBU(invoicelineActivities, invLine);
			}
	
			invLine.setInvoiceLineSubType(subtype);
			// The final amount is the total of the cost center report lines and replaces the
			// amount given at creation.
			invLine.setAmount(getTotalAmountCostCenterReport(costCenterReportLines));
		}
	
	}

	protected void createCAPPED_EXCESS_AMOUNTS_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Client client, InvoiceHeader invoiceHeader, long customerID) throws ServerArchipelException {

		Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
		Hashtable invLinesPerICAndTGCode = new Hashtable();
		InvoiceLine invoiceLine;
		String key = "";

		while (itLines.hasNext()) {

			invoiceLine = (InvoiceLine) itLines.next();

			if (invoiceLine.isExtend() && invoiceLine.getInventoryCategoryID() > 0) {

				// The key joins the inventory category ID and code with the tax group ID and code,
				// separated by "*". A null tax group becomes -1 and an empty code. StringTokenizer
				// later skips empty tokens, so an empty code leaves the previous key's value in
				// place, and the fields after it shift.
				key = invoiceLine.getInventoryCategoryID() + "*" + invoiceLine.getInventoryCategoryCode() + "*" + (invoiceLine.getTaxGroup() == null ? -1L : invoiceLine.getTaxGroup().getID()) + 
						"*" + (invoiceLine.getTaxGroup() == null ? "" : invoiceLine.getTaxGroup().getCode());

				// check if there is already a key and put the sum					
				if (invLinesPerICAndTGCode.get(key) != null) {
					invLinesPerICAndTGCode.put(key, (Double) invLinesPerICAndTGCode.get(key) + invoiceLine.getAmount());
				}
				else{
					invLinesPerICAndTGCode.put(key, invoiceLine.getAmount());
				}
			}
		}

		Iterator it = invLinesPerICAndTGCode.keySet().iterator();

		// These values are declared outside the loop, so a token missing from a key keeps the
		// value from the previous key.
		long inventoryCategoryID = -1;
		String inventoryCategoryCode = "";

		long taxGroupID = -1;
		String taxGroupCode = "";

		while (it.hasNext()) {

			key = (String) it.next();

			StringTokenizer st = new StringTokenizer(key, "*");

			if (st.hasMoreTokens()) {
				inventoryCategoryID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				inventoryCategoryCode = st.nextToken();
			}
			if (st.hasMoreTokens()) {
				taxGroupID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				taxGroupCode = st.nextToken();
			}

			// If the client category has no inventory for this category, invoiceTo stays 0 and no
			// excess line is created.
			int invoiceTo = 0;
			double cappedAmount = 0;

			// The client must be a ClientResident, otherwise this cast throws.
			if (((ClientResident) client).getClientCategory().getAllInventories() != null) {

				Iterator itCCI = ((ClientResident) client).getClientCategory().getAllInventories().iterator();
				ClientCategoryInventory cci;

				while (itCCI.hasNext()) {
					cci = (ClientCategoryInventory) itCCI.next();

					if (cci.getInventoryCategory().getID() == inventoryCategoryID) {
						invoiceTo = cci.getInvoiceTo();
						cappedAmount = cci.getCappedAmount();
						break;
					}
				}
			}

			double amount = (Double) invLinesPerICAndTGCode.get(key);

			if (invoiceTo == 2 && amount > 0) {

				InvoiceLine invLine = createExcessAmountInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[29], 
						invoiceHeader, inventoryCategoryCode, getInvLineDescription(invoiceLineTypes[29], invoiceHeader.getCustomer().getLanguage()), 
								session.getCurrentBusinessUnit().getID(), client.getBillingInfo(), cappedAmount, customerID);

				invLine.setInvoiceLineSubType(1L);

				// Only the part above the cap is credited, as a negative amount. For example, 150
				// against a cap of 100 gives -50. At or below the cap, the line amount is 0 and it
				// is marked as invoiced to the customer.
				if (amount > cappedAmount) {
					invLine.setAmount(ABSUtil.round(amount - cappedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) * -1);
				} else {
					invLine.setAmount(0.0);
					((InvoiceLineExcessAmount) invLine).setInvoicedToCustomer(true);
				}

				invLine.setTaxGroup(new TaxGroup(taxGroupID));
				(invLine.getTaxGroup()).setCode(taxGroupCode);

				invLine.setInventoryCategoryID(inventoryCategoryID);
				invLine.setInventoryCategoryCode(inventoryCategoryCode);
			}
		}
	}

	// create invoice line for various budget
	protected void createBudgetInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, long customerID) throws ServerArchipelException {

		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) {
			return;
		}

		Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
		TaxGroup taxGroup = null;
		TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID());

		// as we must generate for each of the budget found an invoice line, we
		// must find the appropriate tax group
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());

		if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
			// Subtype key in the form "type*subtype". The budget tax group is looked up here
			// first, and the per-type table is used only when this lookup finds nothing.
			String key = "31*0";

			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
		}

		if (taxGroup == null) {
			taxGroup = taxGroups[31];
		}

		ArrayList budgets = pdCustomerBudgetDefinition.getCustomerBudgetForInvoice(customerID, invoiceHeader.getEndDate());
		if (budgets == null || budgets.size() == 0) {
			return;
		}

		Iterator itBudget = budgets.iterator();
		CustomerBudgetDefinition custBudget;

		double price = 0;
		double sumInvoiceLinesAmount = 0;
		double factor = 0;
		int qty = 0;

		ArrayList linesToUpdate = new ArrayList();
		while (itBudget.hasNext()) {
			// Budgets that are not of type 0 always bill a quantity of 1.
			qty = 1; //default value of quantity
			custBudget = (CustomerBudgetDefinition) itBudget.next();
			// only budgets of type 0 take their quantity from the
			// quantities entered for the invoice period
			if (custBudget.getBudgetType() == 0) {
				qty = pdCustomerInvoiceBudget.getQuantityForInvoice(customerID,
						invoiceHeader.getStartYear(), invoiceHeader.getStartMonth(),
						invoiceHeader.getEndYear(), invoiceHeader.getEndMonth(), custBudget.getID());
				// A negative quantity means no quantities were entered for the period. The
				// transaction is rolled back and the whole invoice run fails for this customer.
				if (qty < 0) {
					showDebugMessage(proxyPL, logProcessing, 4, "No quantities have been entered for customer "
							+ invoiceHeader.getCustomer().getNumber() + " Budget " + custBudget.getCode() + ", no invoice could be generated.");
					Transaction.rollback();
					throw new ServerArchipelException("No quantities have been entered for customer " + invoiceHeader.getCustomer().getNumber() + " Budget "
							+ custBudget.getCode() + ", no invoice could be generated.");
				}
			}

			price = 0;
			try {
				price = pdInvoiceHeader.callBudgetPrice(customerID, custBudget, invoiceHeader);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			// A price of 0, including when the price lookup failed and was only logged, is passed
			// on as -999 for the unit price. The amount stays qty * 0.
			InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[31], 
					invoiceHeader,custBudget.getCode(), custBudget.getDescription(), qty, 0d, 0d, qty * price, price == 0 ? -999 : price,
							invoiceHeader.getCustomer().getDefaultBU().getID(), "");

			invLine.setTaxGroup(taxGroup);

			// The line list is walked again for every budget. The lines created for earlier
			// budgets are in it too, but only the listed line types are summed.
			itLines = invoiceHeader.getInvoiceLines().iterator();

			// put back to Zero when new loop
			sumInvoiceLinesAmount = 0d;
			// The lists and the sum are reset per budget, so one budget's lines never scale with
			// another's factor.
			linesToUpdate.clear();
			factor = 0d;
			// first sum amounts of invoice lines correspond to budget and other
			// types updated
			while (itLines.hasNext()) {
				InvoiceLine il = (InvoiceLine) itLines.next();
				if (il.getBudgetCode() != null && il.getBudgetCode().equals(custBudget.getCode())
						&& (il.getInvoiceLineType().getID() == 1L 
						|| il.getInvoiceLineType().getID() == 2L 
						|| il.getInvoiceLineType().getID() == 26L
						|| il.getInvoiceLineType().getID() == 30L 
						|| il.getInvoiceLineType().getID() == 5L
						|| il.getInvoiceLineType().getID() == 4L
						|| il.getInvoiceLineType().getID() == 3L)) {

					sumInvoiceLinesAmount += il.getAmount();
					linesToUpdate.add(il);
				}
			}

			// With no matching lines or a zero sum, the factor stays 0. The lines are left
			// unscaled and no offsetting budget line is created.
			if (sumInvoiceLinesAmount != 0d) {
				// ratio between the budget amount and the summed line amounts
				factor = ((qty * price) / sumInvoiceLinesAmount);
			} else {
				factor = 0d;
			}

			double sum = 0d;
			// go through the modified lines and update them
			if (linesToUpdate.size() > 0) {
				Iterator it = linesToUpdate.iterator();
				// update each invoice line
				while (it.hasNext()) {
					InvoiceLine il = (InvoiceLine) it.next();
					// keep the original amount of the invoice line
					il.setOriginalAmount(il.getAmount());
					// Line amounts are rounded to the invoice decimals, but the cost center
					// amounts below are scaled without rounding, so their totals can differ
					// slightly from the line amount.
					il.setAmount(ABSUtil.round(il.getAmount() * factor, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					sum += il.getAmount();

					ArrayList costCenterInvoiceLines2 = il.getAllCostCenterInvoiceLines();

					if (costCenterInvoiceLines2 != null && costCenterInvoiceLines2.size() > 0) {
						Iterator it2 = costCenterInvoiceLines2.iterator();
						while (it2.hasNext()) {
							CostCenterInvoiceLine costReportInfo = (CostCenterInvoiceLine) it2.next();
							// keep the original amount of the cost center invoice line
							costReportInfo.setOriginalAmount(costReportInfo.getAmount());
							costReportInfo.setAmount(costReportInfo.getAmount() * factor);

						}
					}

					ArrayList costCenterReportLines2 = il.getAllCostCenterReportLines();

					if (costCenterReportLines2 != null && costCenterReportLines2.size() > 0) {
						Iterator it2 = costCenterReportLines2.iterator();
						while (it2.hasNext()) {
							CostCenterReport costReportInfo = (CostCenterReport) it2.next();
							costReportInfo.setAmount(costReportInfo.getAmount() * factor);

						}
					}

				}
			}

			/*
			 * create a second line to have the amount of the budget
			 */

			if (factor != 0) {
				// The offsetting line uses the rounded sum of the scaled lines, not qty * price.
				// This way it cancels exactly what was added to the matching lines.
				invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[31],
						invoiceHeader,custBudget.getCode(), custBudget.getDescription(), -qty, 0d, 0d, -sum, price, session.getCurrentBusinessUnit().getID(), custBudget.getCode());
				invLine.setTaxGroup(taxGroup);
			}

		}
	}

}
