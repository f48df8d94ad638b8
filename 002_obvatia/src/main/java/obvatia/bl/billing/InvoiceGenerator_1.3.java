package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Kept for older runs. Service costs are billed from status quo items per product list line, with
 * a price per line or, failing that, per customer.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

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
    } // end - createSERVICE_COSTS_InvoiceLines
} // end - class InvoiceGenerator_1
