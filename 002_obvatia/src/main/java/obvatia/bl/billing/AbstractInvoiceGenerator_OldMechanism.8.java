package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {
  protected IPDCustomerActivities pdCustomerActivities;
  protected IPDProductGroupPerCustomer pdProductGroupPerCustomer;
  protected IPDTaxGroup pdTaxGroup;
  protected IPricesPDHelper pdPrices;
  protected String taxDefinition;
  protected boolean isNETPRICEONINVOICE;

// -------- distinct delivery dates -----------------------------------------
  // delivery dates from delivery notes & client deliv. notes

  protected void getDistinctDeliveryDates(ArrayList deliveryNotes, ArrayList cDeliveryNoteLines, ArrayList salesWashPriceDates) {
    PackingNote pn;
    ClientDeliveryNoteLine cdnlLine;
    Date delDate;

    if(deliveryNotes != null && deliveryNotes.size() >= 1){
      Iterator itDNotes = deliveryNotes.iterator();
      while (itDNotes.hasNext()) {
        pn = (PackingNote) itDNotes.next();
        // Free of charge packing notes give no price date. Dates are added only once, and the
        // caller's list is extended in place, so dates already in it are not added again.
        if (pn.getFreeOfChargeReason() != null) continue;
        delDate = pn.getDeliveryDate();
        if (!salesWashPriceDates.contains(delDate)) {
          salesWashPriceDates.add(delDate);
        }
      }
    }

    if(cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1){
      Iterator itCDNotes = cDeliveryNoteLines.iterator();
      while (itCDNotes.hasNext()) {
        cdnlLine = (ClientDeliveryNoteLine) itCDNotes.next();
        // Client delivery note lines take the date of their parent note and are never filtered for
        // free of charge.
        delDate = cdnlLine.getClientDeliveryNote().getDeliveryDate();
        if (!salesWashPriceDates.contains(delDate)) {
          salesWashPriceDates.add(delDate);
        }
      }
    }

  }

  // --------------------------------------------------------------------------

//if SpecialCharge, Min invoice amount =-999 and max invoice amount =-999, don't consider this feature.
//if SpecialCharge, Min invoice amount =100 and max invoice amount =500, do not generate this special charge if the amount of all mounting invoice lines <=100 or >=500.
//if SpecialCharge, Min invoice amount = 100 and max invoice amount =-999, do not generate this special charge if the amount of all mounting invoice lines <= 100
  protected boolean shouldCreateSpChargeInvoiceLine(SpecialCharge specialCharge, ArrayList invoiceLines) {
    // -999 in both limits switches the amount check off, so the line is created without summing
    // anything.
    boolean ensp = specialCharge.getMinInvoiceAmount() == -999.0
                   &&
                   specialCharge.getMaxInvoiceAmount() == -999.0;

    if (ensp) return true;
    double overAmount = 0.0D;
    if (invoiceLines != null && invoiceLines.size() > 0) {
      Iterator it = invoiceLines.iterator();
      InvoiceLine il;
      while (it.hasNext()) {
        il = (InvoiceLine) it.next();
        if (il.getInvoiceLineType() != null) {
          // sum extended lines, skipping line type 16
          if (il.isExtend() && il.getInvoiceLineType().getType() != 16) {
            overAmount += il.getAmount();
          }
        }
      }
    }

    boolean create = true;
      // Both bounds are exclusive for creation: with min 100 and max 500, totals of 100 or less
      // and of 500 or more both suppress the line, and 100.01 to 499.99 create it. Either limit
      // can be off on its own by holding -999.
      if (specialCharge.getMinInvoiceAmount() != -999.0 && overAmount <=
        specialCharge.getMinInvoiceAmount()) {
      create = false;
    }
      if (specialCharge.getMaxInvoiceAmount() != -999.0) {
      if (specialCharge.getMaxInvoiceAmount() <= overAmount) {
        create = false;
      }
    }
    return create;
  }

  // --------------------------------------------------------------------------

  //fill product group description
  protected Hashtable productGroupsPerCustomer = new Hashtable();

  protected void fillPGDescription(Customer c, ProductGroup pg) throws ServerArchipelException {
    ProductGroupPerCustomer pgpc = null;
    // Lookups are cached per product group for the life of this object, keyed only by group and
    // not by customer, so reusing the object for another customer would return the first
    // customer's entry. A NoDataFoundException is not cached, so a group with no entry is queried
    // again on every call.
    if (productGroupsPerCustomer.containsKey(pg)) {
      pgpc = (ProductGroupPerCustomer) productGroupsPerCustomer.get(pg);
    }
    else {
      pgpc = new ProductGroupPerCustomer();
      pgpc.setCustomer(c);
      pgpc.setProductGroup(pg);
      try {
        pdProductGroupPerCustomer.loadInfo(pgpc, false);
        productGroupsPerCustomer.put(pg, pgpc);
      }
      catch (NoDataFoundException ndfe) {
        pgpc = null;
      }
    }
    // A custom code replaces the group code and adds an 'X' description, and the standard list
    // lookup is skipped. Without a custom code the group is filled from the list in the customer's
    // language.
    if (pgpc != null && pgpc.getCustomCode() != null) {
      pg.setCode(pgpc.getCustomCode());
      pg.addDescription(new DescriptionObject('X', null,
                                              pgpc.getCustomDescription()));
      return;
    }
    getProductGroupFromList(pg);
    updateStrDescription(pg, c.getLanguage());
  }

  // ------------------------------------------------------------
  protected boolean hasImageCare = false;

  public TaxGroup getApplicableTaxGroup(int type, long parentID, long taxableCountryID,
                                        long customerID, int taxType, Date endDate)
      throws ServerArchipelException {
    return getApplicableTaxGroup(type, parentID, taxableCountryID, customerID, taxType, endDate, false);
  }

//if OnlyCustomerTax => apply only customer taxes
  public TaxGroup getApplicableTaxGroup(int type, long parentID, long taxableCountryID,
                                        long customerID, int taxType, Date endDate,
                                        boolean onlyCustomerTax) throws ServerArchipelException {
    //if US TAX => do not search the customer-defined tax
    if (!taxDefinition.equals("US") && customerID > 0) {
      TaxGroup custTaxGroup =
          pdTaxGroup.getRelatedTaxGroupPerCustomer(type, parentID, customerID, taxType, endDate);
      if (custTaxGroup != null || onlyCustomerTax) {
        return custTaxGroup;
      }
    }

    // Returns null when there is neither a customer tax nor a positive country id.
    if (taxableCountryID > 0) {
      return pdTaxGroup.getRelatedTaxGroup(type, parentID, taxableCountryID);
    }
    return null;
  }

  protected Hashtable invoiceLineSubtypeDescriptionHS = null;

  public static int getTaxTypeForCustomerSpecificTax(long invoiceLineTypeID, long invoiceLineSubtype) {
    // Maps invoice line types to the tax type used for customer specific taxes. Type 2 with
    // subtype 15 gives 5, other type 2 lines give 2, and unlisted types give 0.
    if (invoiceLineTypeID == 1L ||
        invoiceLineTypeID == 22L ||
        invoiceLineTypeID == 11L ||
        invoiceLineTypeID == 30L) {
      return 1;
    }

    if (invoiceLineTypeID == 2L) {
      return invoiceLineSubtype == 15L ? 5 : 2;
    }
    else if (invoiceLineTypeID == 7L ||
        invoiceLineTypeID == 8L ||
        invoiceLineTypeID == 9L) {
      return 3;
    }
    else if (invoiceLineTypeID == 5L) {
      return 4;
    }
    return 0;
  }

  protected boolean hasBM2Excess;

  protected boolean hasCustomerInsurancePriceProduct;

// ------------------------------------------------------------
  protected int calculateDeliveredAmountSkipDate(ArrayList sdlLines, Hashtable delAmountsPerScheme) {
    return calculateDeliveredAmount(sdlLines, delAmountsPerScheme, true);
  }

  // ------------------------------------------------------------
  protected int calculateDeliveredAmount(ArrayList sdlLines, Hashtable delAmountsPerScheme) {
    return calculateDeliveredAmount(sdlLines, delAmountsPerScheme, false);
  }

  /**
   * Returns 0 for a null or empty line list or a null map. Lines with no delivery scheme, or whose
   * scheme has no entry in the map, add nothing.
   */
  protected int calculateDeliveredAmount(ArrayList sdlLines, Hashtable delAmountsPerScheme, boolean skipDate) {
    if (sdlLines == null || sdlLines.size() == 0
                      || delAmountsPerScheme == null) return 0;


    Iterator it = sdlLines.iterator();
    StandardDeliveryLine sdl = null;
    int amount = 0;
    Integer val = null;
    while (it.hasNext()) {
      sdl = (StandardDeliveryLine) it.next();
      // With skipDate set, the element after each counted line is consumed unread, so only lines
      // at positions 0, 2, 4 and so on are summed; for five lines, lines 0, 2 and 4 count. This
      // assumes the list alternates a counted line with a line to skip.
      if (skipDate && it.hasNext()) it.next();
      if (sdl.getDeliveryScheme() != null) {
        val = (Integer) delAmountsPerScheme.get(sdl.getDeliveryScheme());
        if (val != null) {
          amount += val.intValue();
        }
      }
    }
    return amount;
  }

  /**
   * Same walk as calculateDeliveredAmount, but totals per cost center. Returns null, not an empty
   * table, when the inputs are missing, so callers must accept null; getCCAmount does.
   */
  protected Hashtable calculateCCDeliveredAmount(ArrayList sdlLines, Hashtable delAmountsPerScheme, boolean skipDate) {
    if (sdlLines == null || sdlLines.size() == 0
                      || delAmountsPerScheme == null) return null;


    Hashtable ccamount =  new Hashtable();
    Iterator it = sdlLines.iterator();
    StandardDeliveryLine sdl = null;
    Integer val = null;
    while (it.hasNext()) {
      sdl = (StandardDeliveryLine) it.next();
      // Same pairing as calculateDeliveredAmount: with skipDate set, every second line is skipped
      // and only even positions add to their cost center.
      if (skipDate && it.hasNext()) it.next();
      if (sdl.getDeliveryScheme() != null) {
        val = (Integer) delAmountsPerScheme.get(sdl.getDeliveryScheme());
        if (val != null) {
          // Amounts are keyed by the cost center of the line's distribution point, so two lines
          // under one cost center are added together; a missing distribution point or cost center
          // throws here.
          Integer amount1 = (Integer)ccamount.get(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
          int amt = amount1==null?0:amount1.intValue();
          amt += val.intValue();
          ccamount.put(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), amt);
        }
      }
    }
    return ccamount;
  }

  // ------------------------------------------------------------
  protected int getCCAmount(CostCenter cc, Hashtable ccAmounts){
    // A null table or an unknown cost center both count as 0.
    if(ccAmounts==null) return 0;
    Integer amount1 = (Integer)ccAmounts.get(cc);
    return amount1==null?0:amount1.intValue();
  }

  protected boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition sizeDef, FinishingMethod finMeth) {
    // A size code of "*" on the list entry matches any size, but product and finishing method must
    // match exactly.
    return plpc.getProduct().equals(product) &&
           (plpc.getSizeDefinition().equals(sizeDef) || plpc.getSizeDefinition().getCode().equals("*")) &&
           plpc.getFinishingMethod().equals(finMeth);
  }

  protected boolean hasEasyCare = false;

  protected boolean hasBudgetProtection;

  // ------------------------------------------------------------

  protected ArrayList getInfoForInsurance(Language customerLanguage, int customerGarmentInsurance, int plpcImageCare) throws ServerArchipelException {
    int invLineSubType = 0;
    String description = "";
    if (getDescriptionForInvoiceLineSubtypeBasedOnTypes() != null) {
      // Which input chooses the subtype depends on flags: without any of the three care options
      // the customer insurance level is used, with budget protection the customer level is mapped
      // to 26 to 30, and otherwise the image care level of the list entry is used. Unmatched
      // values keep subtype 0.
      if (!hasImageCare && !hasEasyCare && ! hasBudgetProtection) {
        switch (customerGarmentInsurance) {
          case 1:
            invLineSubType = 19;
            description = getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(19)), customerLanguage);
            break;
          case 2:
            invLineSubType = 20;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(20)), customerLanguage);
            break;
          case 3:
            invLineSubType = 21;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(21)), customerLanguage);
            break;
          case 4:
            invLineSubType = 22;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(22)), customerLanguage);
            break;
          case 5:
            invLineSubType = 23;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(23)), customerLanguage);
            break;
          case 6:
            invLineSubType = 24;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(24)), customerLanguage);
            break;
          case 7:
            invLineSubType = 25;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(25)), customerLanguage);
            break;
          default:
            description = "Insurance unknown !!!";
            break;
        }
      }
      else if(this.hasBudgetProtection){
        // This branch sets only the subtype, so the description stays empty for levels 0 to 4.
        switch (customerGarmentInsurance) {
          case 0:
          invLineSubType = 26;
          break;
        case 1:
          invLineSubType = 27;
          break;
        case 2:
          invLineSubType = 28;
          break;
        case 3:
          invLineSubType = 29;
          break;
        case 4:
          invLineSubType = 30;
          break;

        default:
          description = "Insurance unknown !!!";
          break;
        }
      }
      else {
        switch (plpcImageCare) {
          case 1:
            invLineSubType = 19;
            description = getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(19)), customerLanguage);
            break;
          case 2:
            invLineSubType = 20;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(20)), customerLanguage);
            break;
          case 3:
            invLineSubType = 21;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(21)), customerLanguage);
            break;
          case 4:
            invLineSubType = 22;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(22)), customerLanguage);
            break;
          case 5:
            invLineSubType = 23;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(23)), customerLanguage);
            break;
          case 6:
            invLineSubType = 24;
            description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(24)), customerLanguage);
            break;
          case 7:
              invLineSubType = 25;
              description = this.getInvLineSubTypeDescription( (InvoiceLineSubType) invoiceLineSubtypeDescriptionHS.get(String.valueOf(25)), customerLanguage);
              break;
          default:
            description = "Insurance unknown !!!";
            break;
        }
      }
    }
    else {
      description = "Insurance unknown !!!";
    }
    // The result is a two element list: the subtype as Integer at index 0 and the description
    // String at index 1.
    ArrayList infoForInsuranceLine = new ArrayList();
    infoForInsuranceLine.add(Integer.valueOf(invLineSubType));
    infoForInsuranceLine.add(description);
    return infoForInsuranceLine;
  }

  /**
   * Builds one price list entry per distinct product, size and finishing method found in the
   * items, with the insurance price (price type 9) attached. Duplicates are only detected after
   * pricing, because pricing can change the size.
   */
  protected ArrayList getDummyPLPCsForInsurance(Customer customer, ArrayList sqItemLines, Date endDate) throws ServerArchipelException {
    ArrayList allDummyPLPCs = new ArrayList();
    Iterator it = sqItemLines.iterator();
    SQItemInCirculation sqic = null;
    ProductListPerCustomer plpc = null;
    boolean alreadyPutInArray;
    CustomerProdSizeFM custProdSizeFM;
    GenericPrice price = null;
    GeneralInsurancePrice generalInsurancePrice = null;

    while (it.hasNext()) {
      sqic = (SQItemInCirculation) it.next();
      plpc = new ProductListPerCustomer();
      plpc.setCustomerID(customer.getID());
      plpc.setProduct(sqic.getProduct());
      plpc.setSizeDefinition(sqic.getSizeDefinition());
      plpc.setFinishingMethod(sqic.getFinishingMethod());
      loadProductFromList(sqic.getProduct());
      loadSizeDefinitionFromList(sqic.getSizeDefinition());
      loadFinishingMethodFromList(sqic.getFinishingMethod());

      custProdSizeFM = new CustomerProdSizeFM(customer,
                                              sqic.getProduct(), sqic.getSizeDefinition(), sqic.getFinishingMethod(),
                                              0);

      if (hasCustomerInsurancePriceProduct) {
        price = pdPrices.findPrice(9, custProdSizeFM, endDate);
        // The price lookup may fall back to a generic size and update custProdSizeFM, so the entry
        // takes that size; entries that share a generic price then merge in belongToArray.
        plpc.setSizeDefinition(custProdSizeFM.getSizeDefinition());//in case we found the price for generic -> plpc must be adjusted
        plpc.setCurrentPrice(9, price);
      }
      else {

        generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9, custProdSizeFM,
        														endDate);
        
        // When the insurance price was found for another size, the entry is moved to that size. A
        // null price still gets set on the entry.
        if(generalInsurancePrice!=null && !generalInsurancePrice.getSizeDefinition().equals(sqic.getSizeDefinition())){
          plpc.setSizeDefinition(generalInsurancePrice.getSizeDefinition());
        }   
        plpc.setCurrentPrice(9, generalInsurancePrice);
      }

      alreadyPutInArray = belongToArray(plpc, allDummyPLPCs);
      if (alreadyPutInArray) continue;

      loadSizeDefinitionFromList(plpc.getSizeDefinition());
      updateStrDescription(plpc.getProduct(), customer.getLanguage());
      updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage());
      updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage());
      boolean found = false;
      try {
        ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
        pgpc.setCustomer(customer);
        pgpc.setProductGroup(plpc.getProduct().getProductGroup());
        pdProductGroupPerCustomer.loadInfo(pgpc, false);
        // This sits inside the try, so if loadInfo throws NoDataFoundException the process
        // business unit is not set and the group comes from the standard list.
        plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));
        if (pgpc.getCustomCode() != null) {
          plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
          plpc.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null,
            pgpc.getCustomDescription()));
          found = true;
        }
      }
      catch (NoDataFoundException e) {
      }
      if (!found) {
        getProductGroupFromList(plpc.getProduct().getProductGroup());
        updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage());
      }
      allDummyPLPCs.add(plpc);
    }
    return allDummyPLPCs;
  }

  // ------------------------------------------------------------

  protected boolean belongToArray(ProductListPerCustomer plpc, ArrayList plpcs) {
    Iterator it = plpcs.iterator();
    ProductListPerCustomer crtPlpc;
    while (it.hasNext()) {
      crtPlpc = (ProductListPerCustomer) it.next();
      if (crtPlpc.getCustomerID() == plpc.getCustomerID() &&
          crtPlpc.getProduct().equals(plpc.getProduct()) &&
          crtPlpc.getSizeDefinition().equals(plpc.getSizeDefinition()) &&
          crtPlpc.getFinishingMethod().equals(plpc.getFinishingMethod())) return true;
    }
    return false;
  }



  // ------------------------------------------------------------
  protected boolean includeDiscountInPrice(int invoiceLineType) {
    // The discount is folded into the price only when net prices are shown on the invoice, and
    // only for line types 1 to 4.
    if(!isNETPRICEONINVOICE) return false;
    if(invoiceLineType != 1 && invoiceLineType != 2 &&
    		invoiceLineType != 3 && invoiceLineType != 4) return false;
    return true;
  }

  
  
  protected double getNETPrice(double price, double discount, int priceDecimals){
    // The discount is a percentage: price 20.00 with discount 15 and 2 decimals gives 17.00.
    return ABSUtil.round(price*(100d-discount)/100d,priceDecimals);
  }

  
  // 0: the weekly price is turned into a rounded monthly price; any other value keeps the weekly price
  protected int coefficientCalculationSS = 0;

  protected double transformInMonthlyPriceOnlyWhenMonthlyPriceIsShownInsteadOfWeekly(double weeklyPrice, InvoiceHeader invoiceHeader,
      double coefficient){
    // -999 marks a missing price and is passed through unchanged, and so is any price while
    // hasBM2Excess is set. Weekly 10.00 with coefficient 4.33 and a 2 decimal currency gives
    // 43.30.
    if (weeklyPrice != -999 && !hasBM2Excess) {
      double monthlyPrice = weeklyPrice * coefficient;
      if (coefficientCalculationSS == 0) {
        return ABSUtil.round(monthlyPrice, invoiceHeader.getCurrency().getDecimals());
      }
      else {
        return weeklyPrice;
      }
    }
    else {
      return weeklyPrice;
    }
  }

  // limits each delivery line to its active period inside [startDate, endDate]; lines with no such period are removed
  protected void fillDeliveryWeeksPerYear(ArrayList stdDelLines, Date startDate, Date endDate)
    throws ServerArchipelException {
  if(stdDelLines!=null && stdDelLines.size()>0){
      Iterator it =  stdDelLines.iterator();
      Date minDate, maxDate;
      int startYear, startWeek, endYear, endWeek;
      StandardDeliveryLine sdl;
      ArrayList deliveryYears ;
      int crtYear;
      try{
        while(it.hasNext()){
          sdl = (StandardDeliveryLine)it.next();
          //startWeek/endWeek are provided only for first and last year
          minDate = ABSUtil.getMaxDate(startDate, sdl.getDateActive()!=null?sdl.getDateActive():ABSUtil.getABSMinDate());
          maxDate = ABSUtil.getPrevEndOfWeekBeforeDate(ABSUtil.getMinDate(endDate, sdl.getDateInactive()!=null?sdl.getDateInactive():ABSUtil.getABSMaxDate()));
          // A start after the end means no active weeks, so the line is removed from the caller's
          // list.
          if(ABSUtil.compareSQLDates(minDate, maxDate)>0){
            it.remove();
            continue;
          }
          // Week based years are used so that a week crossing New Year is counted in one year
          // only.
          startYear = ABSUtil.getYearNumberOfWeek(minDate);
          startWeek = ABSUtil.getWeekNumber(minDate);
          endYear = ABSUtil.getYearNumberOfWeek(maxDate);
          endWeek = ABSUtil.getWeekNumber(maxDate);

          deliveryYears = new ArrayList();
          if(startYear==endYear){
            deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, endWeek));
          }
          else{
            //start year
            deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, ABSUtil.getWeeksInYear(startYear)));

            //middle years
            for(crtYear=startYear+1; crtYear<=endYear-1;crtYear++){
              deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(crtYear, 1, ABSUtil.getWeeksInYear(crtYear)));
            }

            //end year
            deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(endYear, 1, endWeek));
          }
          sdl.setAllDeliveryWeeksPerYear(deliveryYears);
        }
      }
      catch(Exception e){
        // Any failure is passed to the handler and stops the loop, so the remaining lines keep
        // their earlier week data and may still include lines that should have been removed.
        ExceptionHandlerServer.handle(e);
      }
    }
  }


  // ------------------------------------------------------------
}
