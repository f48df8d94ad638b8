package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
@SuppressWarnings("unchecked")
public class InvoiceGenerator_1
  extends InvoiceGeneratorInAdvance
{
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
}
