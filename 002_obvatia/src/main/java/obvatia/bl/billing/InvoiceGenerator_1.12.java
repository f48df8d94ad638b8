package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * InvoiceGenerator allows you to generate an invoice for a customer object.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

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
            if(existsAlreadyCostCenterExtraInfo) {
              for(int idx = 0; idx < costReportExtraInfoLines.size(); idx++) {
                CostReportExtraInfo creiOld = (CostReportExtraInfo)costReportExtraInfoLines.get(idx);
                if((creiOld.getID() == firstCostCenter.getID()) && creiOld.getYear() == (int)(yearWeek / 100) && creiOld.getWeek() == (int)(yearWeek % 100)) {
                  creiOld.setStandardQuantity(creiOld.getStandardQuantity() + ((Long)rentQtyPerYearWeekForILA.get(yearWeek)).longValue());
                }
              }
            }
            else {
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

}
