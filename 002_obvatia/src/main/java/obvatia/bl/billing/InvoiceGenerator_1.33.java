package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1
    extends InvoiceGeneratorInAdvance {

  protected double lastGeneratedAmount = 0;
  protected double generatedAmount = 0;
  protected int noOfInvoicesGenerated = 0;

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

  // Processes delivery notes to find the quantities delivered for a special charge per delivered piece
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

}
