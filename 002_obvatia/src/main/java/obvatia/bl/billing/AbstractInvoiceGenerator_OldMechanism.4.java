package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SeasonWeek;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.bl.product.PackContents;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.product.IPDProductGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Generates invoices with the old billing mechanism: stock transactions for sales notes,
 * relinking work order lines, tax group lookup per invoice line type, rent eligibility checks,
 * delivery note line preparation and the creation of dummy product list entries.
 */
public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

    protected Session session = AppServer.getCurrentSession();

    // internal DLs and session parameters
    protected StockRoomService stockRoomService;
    protected Country taxableCountry;

    // Data Access Layer interface objects
    protected IPDCustomerActivities pdCustomerActivities;
    protected IPDProductGroup pdProductGroup;
    protected IPDProductGroupPerCustomer pdProductGroupPerCustomer;
    protected IPDTaxGroup pdTaxGroup;
    protected IPricesPDHelper pdPrices;
    protected IPDWorkOrder pdWorkOrder;
    protected IPDWorkOrderLine pdWorkOrderLine;
    protected IPDStockQuantity pdStockQuantity;
    protected IPDStockRoomLocation pdStockRoomLocation;
    protected IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
    protected IPDStockTransaction pdStockTransaction;
    protected DeliverySchemeProcedures deliverySchemeProcedures;

    // accountmanager settings
    protected InvoiceLineType[] invoiceLineTypes;
    protected String taxDefinition;
    protected boolean hasUnderUse;
    protected boolean ssCogEnabled = false;
    protected boolean ssChargeWashChangesWeek = false;

    boolean hasInvoicePerActivity;

    private boolean recordPassiveTruckStock;
    private long soldFromTruckStockID;
    private long soldFromStockID;

    protected int invoiceInactiveCPLProducts;

 /**
  * Reduces the truck stock quantity (if passive truck stock is recorded) for the lines of driver sales
  * and sales notes from truck load, and creates the stock and reason code transactions for them.
  */
 protected void createStockTransactionsForSalesNotes(ArrayList workOrders, Date invoiceDate)
         throws ServerArchipelException {
  if (workOrders == null)
   return;

  Iterator it = workOrders.iterator();
  while (it.hasNext()) {
   WorkOrder wo = (WorkOrder)it.next();
   // Lines are processed only for driver sales, or for origin-6 work orders that have no mounting
   // order and are confirmed by the DAL as a sales note from truck load; everything else is
   // skipped.
   if (!wo.isDriverSales()
    && (wo.getOrigin() != 6
                                                                   || wo.getMountingOrder() != null || !pdWorkOrder.isSalesNoteFromTruckLoad(wo.getID())))
    continue;

   StockRoomLocation truckLocation = null;
   if (wo.getRouteControl() != null && recordPassiveTruckStock)
     truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(wo.getRouteControl().getID());

   Iterator itLines = wo.getAllWorkOrderLines().iterator();
   while (itLines.hasNext()) {
    WorkOrderLine wol = (WorkOrderLine)itLines.next();

    // First get default SRG...
    StockReservationPerGrade srpg = null;
    ArrayList srpgIDs = new ArrayList();
    if (wo.getProcessingStockRoom() != null) {
        // Picked work orders whose product delivers from the pick list by serial number take one
        // reservation per picked serial from the DAL; otherwise one entry is built here for the
        // requested grade with the filled quantity.
        if (wo.isWorkOrderPicked() && wol.getProduct().getDeliverFromOnPickListRSCSN() == 1)
            srpgIDs = pdWorkOrderLine.getSRGForPickedSN(wol.getID());
        else {
            srpg = stockRoomService.findStockReservationPerGrade(wo.getProcessingStockRoom().getID(),
                  wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(),
                                                                                                          false);
                    long srpgId;
            // No reservation exists yet for this stock room, product, size and grade, so the stock
            // definition per item and the reservation are created on the fly instead of skipping
            // the line.
            if (srpg == null) {
              long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(wo.getProcessingStockRoom().getID(),
                  wol.getProduct().getID(), wol.getSizeDefinition().getID(), 0, false, true);
                        srpgId =
                    stockRoomService.createOrGetStockReservationPerGrade(sdpiID,
                            wol.getRequestedGrade().getID(), true);
            }
            else
                srpgId = srpg.getID();

            // Each entry is a two-element list, reservation ID as Long then quantity as Integer,
            // matching the shape read back in the loop below; a different order or boxing would
            // break the casts there.
            ArrayList srpgAR = new ArrayList(2);
            srpgAR.add(Long.valueOf(srpgId));
            srpgAR.add(Integer.valueOf(wol.getQuantityFilled()));
            srpgIDs.add(srpgAR);
        }
    }

        // Without a processing stock room the list stays empty, so no stock transaction is written
        // for the line.
        for (int j = 0; j < srpgIDs.size(); j++) {
            ArrayList srpgAR = (ArrayList)srpgIDs.get(j);
            long srpgID = ((Long)srpgAR.get(0)).longValue();
            int qty = ((Integer)srpgAR.get(1)).intValue();

   // Update Stock Location...
    if (recordPassiveTruckStock && truckLocation != null) {
    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpgID, truckLocation.getID(), qty, wol.isCodeUniquely());
    }

    // ...and last update the rest: Overall Stock, Reason Code Transactions; SRG record for Reason Code
    long stockTransID =
     stockRoomService.createOrStoreStockTransaction(srpgID, wol.getReasonCode().getID(), -qty, wol.isCodeUniquely(),
      (!wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID)/*stockRoomID*/, false/*ValidatedForInvoice*/,
      invoiceDate, ABSUtil.getTimestampForDateWithSystemTime(invoiceDate),
                                                                                                            (truckLocation !=
                                                                                                             null?
                                                                                                             truckLocation.getID():
                                                                                                             -1),
                                                                                                           -1, -1, ""/*externalJLCodeLink*/);
            // Uses the same stock room choice as the transaction above, so the two records stay
            // consistent.
            pdStockTransaction.updateStockTransaction(
                    stockTransID,
                    (!wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID),
                    srpgID,
                    wo.getWorkOrderNumber(),
                    6);

    WorkOrderStockTransaction wost = new WorkOrderStockTransaction();
    wost.setStockTransaction(new StockTransaction(stockTransID));
    wost.setWorkOrderLine(wol);
    // Records the line's full filled quantity even when the reservations from the pick list split
    // it into several smaller quantities.
    wost.setQuantity(wol.getQuantityFilled());
    pdWorkOrderStockTransaction.create(wost);
   } // srpgIDs
  } // allWorkOrderLines
  } // workOrders
 }

 /**
  * Attaches each invoiced sales or credit note line to its work order in the invoiced list,
  * creating the line list when it is null. Lines whose work order is not in that list are ignored.
  * Matching relies on the work order's equals.
  */
 protected void relinkWorkOrderLines(ArrayList salesAndCreditNotesInvoiced, ArrayList salesAndCreditNotesLines) {
   if (salesAndCreditNotesInvoiced == null || salesAndCreditNotesLines == null)
     return;

   Iterator itLines = salesAndCreditNotesLines.iterator();
   while (itLines.hasNext()) {
     WorkOrderLine wol = (WorkOrderLine)itLines.next();
     int idx = salesAndCreditNotesInvoiced.indexOf(wol.getWorkOrder());
     if (idx >= 0) {
       WorkOrder wo = (WorkOrder)salesAndCreditNotesInvoiced.get(idx);
       if (wo.getAllWorkOrderLines() == null)
         wo.setAllWorkOrderLines(new ArrayList());
       wo.getAllWorkOrderLines().add(wol);
     }
   }
 }

 protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID) throws ServerArchipelException {
   return getTaxGroupPerInvoiceLineType(allowedTaxGroups, customerID, -1);
 }

 // Customer's localisation
 protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID, long customerCountryID) throws ServerArchipelException {
   return getTaxGroupPerInvoiceLineType(allowedTaxGroups, customerID, customerCountryID, false/*onlyCustomerTax*/);
 }

 // Customer's country tax
 protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID, long customerCountryID, boolean onlyCustomerTax) throws ServerArchipelException {
  // Indexed directly by invoice line type number 1 to 34; slot 0 is never filled.
  TaxGroup taxGroups[] = new TaxGroup[35];

  // US: tax group related to the customer's (or the taxable) country, only if allowed for the customer
  if (taxDefinition.equals("US")) {

    // In the US mode, types without a tax type, or calls without an allowed tax group array, get
    // no tax group. allowedTaxGroups is indexed by the line type's ID, so it must be large enough
    // for every defined type's ID.
    for (int i=1;i<=34;i++) {
      if(isInvoiceLineTypeDefined(i) && invoiceLineTypes[i].getTaxType() != 0 && allowedTaxGroups != null) {
        // The customer's country is used when given; otherwise taxableCountry, which must then be
        // set or this throws.
        taxGroups[i] = pdTaxGroup.getRelatedTaxGroup(4, invoiceLineTypes[i].getID(),
         (customerCountryID!=-1? customerCountryID : taxableCountry.getID()));
        // tax group does need to be allowed for the customer
        if (allowedTaxGroups[(int)invoiceLineTypes[i].getID()] == null || !allowedTaxGroups[(int)invoiceLineTypes[i].getID()].contains(taxGroups[i]))
         taxGroups[i] = null;
      }
      else
       taxGroups[i] = null;
    }
  }
  else {
    for (int i=1;i<=34;i++) {
      // Outside US mode a null taxableCountry is passed on as -1.
      if(isInvoiceLineTypeDefined(i))
        taxGroups[i] = getApplicableTaxGroup(4, invoiceLineTypes[i].getID(), taxableCountry!= null? taxableCountry.getID() : -1, customerID,
                0, null, onlyCustomerTax);
      else
        taxGroups[i] = null;
    }
  }
  return taxGroups; //NB. array holds nulls where no tax group applies
 }

    /**
     * Determines if rent needs to be billed for this {@link StandardDeliveryLine}.
     *
     * @param checkDeliveryScheme whether the delivery scheme must be present and active
     */
    protected boolean shouldBillRentFromSDL(StandardDeliveryLine sdl, Date invoiceDate, boolean checkDeliveryScheme)
 {
  return shouldBillRentFromSDL(sdl,invoiceDate,checkDeliveryScheme,false);
 }

    protected boolean shouldBillRentFromSDL(StandardDeliveryLine sdl, Date invoiceDate, boolean checkDeliveryScheme, boolean billSeason)
 {
  // Inactive lines are still billed when invoiceInactiveCPLProducts is non-zero.
  if (!sdl.isActive(invoiceDate) && invoiceInactiveCPLProducts == 0)
    return false;

  if (checkDeliveryScheme) {
   if (sdl.getDeliveryScheme() == null)
    return false;
   if (!DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), invoiceDate))
    return false;
  }//scheme check

  // Check for rent stoppages
  TemporaryDeliveryStop tdsWeek = sdl.getWeekStop(invoiceDate);
  if (tdsWeek != null && tdsWeek.isTempRentStopWeek())
   return false;
  TemporaryDeliveryStop tdsYearWeek = sdl.getYearWeekStop(invoiceDate);
  if (tdsYearWeek != null && tdsYearWeek.isTempRentStopYearWeek())
   return false;
  TemporaryDeliveryStop tdsDateStop = sdl.getDateStop(invoiceDate);
  if (tdsDateStop != null && tdsDateStop.isTempStopRentForDate())
   return false;

  // Season billing: rent is due only when the invoice date's week number is one of the season's
  // weeks; a season without weeks never bills.
  if (billSeason && sdl.getSeason() != null) {
      if (sdl.getSeason().getAllWeeks() == null || sdl.getSeason().getAllWeeks().size() == 0) {
          return false;
      }
      int week = ABSUtil.getWeekNumber(invoiceDate);
      Iterator it = sdl.getSeason().getAllWeeks().iterator();
      SeasonWeek sw = null;
      while (it.hasNext()) {
          sw = (SeasonWeek)it.next();
          if (sw.getWeekNumber() == week)
              return true;
      }
      return false;
  }

  return true;
 }

 /**
  * Returns false when the module lookup fails; the error is only logged.
  */
 public boolean hasUnderUseModule() {
     boolean hasUnderuse = false;
     try {
       hasUnderuse = AppServer.getInstance().hasModule(
               session.getCurrentBusinessUnit().getPlant().getCode(),
               "UNDERUSE");
     } catch (Exception e) {
       ExceptionHandlerServer.handleWithLogOnly(e, "");
     }
     return hasUnderuse;
 }

 protected void prepareDeliveryNoteLines(
   ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
   ArrayList plpcLines, ArrayList deliveryNotes, boolean skipLines)
  throws ServerArchipelException  {
  if (plpcLines == null || plpcLines.size() == 0)
   return;
  if (deliveryNotes == null || deliveryNotes.size() == 0)
      return;

  Iterator it = plpcLines.iterator();
        // Refreshed on every call so the pack invoicing check below uses the current plant's
        // module setting.
        hasUnderUse = hasUnderUseModule();
  while (it.hasNext()) {
   ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();

   // Prepare PACK lines for invoicing if no cost..
   if (plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) ||
    plpc.shouldInvoice(5, 0) || plpc.shouldInvoice(1, -1)) {

    // Pack charging 2 and 3 both expand packs into content lines; only 2 also removes the pack
    // line.
    if (plpc.getChargeWashesPack() == 2 || plpc.getChargeWashesPack() == 3) {
     showDebugMessage(proxyPL, logProcessing, 2,
      "PREPARE " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode());
     Iterator itDN = deliveryNotes.iterator();
     while (itDN.hasNext()) {
      PackingNote packingNote = (PackingNote)itDN.next();
      // Free-of-charge notes, notes outside the CPL line's active period and notes without lines
      // are left untouched.
      if (packingNote.getFreeOfChargeReason() != null
        || !plpc.isActive(packingNote.getDeliveryDate()) //Check just in case
        || packingNote.getAllPackingNoteLines() == null)
       continue;

      Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
      ArrayList linesToAdd = new ArrayList();
      while (itLines.hasNext()) {
       PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
                  // Set default visible
                  pnLine.setDbFlag('X');
       // A size code of "*" on the CPL line matches any size of the pack line.
       if (pnLine.getProduct().isPack() && pnLine.getProduct().getAllPackContents() != null &&
        plpc.getProduct().getID() == pnLine.getProduct().getID() &&
        (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()
        || plpc.getSizeDefinition().getCode().equals("*")) &&
        plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {

        // Create virtual lines for the pack contents
        Iterator itPack = pnLine.getProduct().getAllPackContents().iterator();
        while (itPack.hasNext()) {
         PackContents pc = (PackContents)itPack.next();
         PackingNoteLine pnl = new PackingNoteLine();
         pnl.setPnlIdForPACK(pnLine.getID());
                 
         pnl.setProduct(pc.getProduct());
         pnl.setSizeDefinition(pc.getSizeDefinition());
         pnl.setFinishingMethod(pc.getFinishingMethod());
         // Content quantity is the per-pack amount times packs delivered; 3 per pack and 5 packs
         // delivered give 15.
         pnl.setDeliveredAmount(pc.getAmount() * pnLine.getDeliveredAmount());
         linesToAdd.add(pnl);
        }

        if (plpc.getChargeWashesPack() == 2) {
         // Remove the pack line itself
         itLines.remove();
        }

       }
      }//itLines

      // Lines cannot be added while iterating the list, so they are added afterwards
      if (linesToAdd != null && linesToAdd.size() != 0)
       packingNote.getAllPackingNoteLines().addAll(linesToAdd);
     }//deliverynotes
    }//pack cost

   } else if (skipLines) {
       showDebugMessage(proxyPL,
           logProcessing, 2,
         "SKIP " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode());
    // ..remove items from delivery notes
       removeMatchingLines(plpc, deliveryNotes, true);
   }//active

  }//plpclines

 }

 /**
  * Removes lines matching the CPL line by product and size, either directly or through the
  * substitute product or size IDs, and by finishing method. With exactMatch false, a "*" size code
  * matches any size.
  */
 protected void removeMatchingLines(ProductListPerCustomer plpc, ArrayList deliveryNotes, boolean exactMatch) {
  Iterator it = deliveryNotes.iterator();
  while (it.hasNext()) {
   PackingNote packingNote = (PackingNote)it.next();
   if (packingNote.getAllPackingNoteLines() == null)
    continue;

   Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
   while (itLines.hasNext()) {
    PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
              boolean sizeMatch = plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID() ;
              if (!exactMatch)
                  sizeMatch = sizeMatch || "*".equals(plpc.getSizeDefinition().getCode());
    if ((plpc.getProduct().getID() == pnLine.getProduct().getID() || plpc.getProduct().getID() == pnLine.getSubstituteProductID())
                 && sizeMatch &&
     plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
     itLines.remove();
    }
   }//itLines
  }//deliverynotes
 }

 // Collective invoice for products that are not in the CPL but appear on client delivery notes
 protected ProductListPerCustomer getDummyPLPCfromCDN(ArrayList cDeliveryNoteLines, Customer customer, Date invoiceDate,
   ArrayList priceLists, ArrayList discountLists, int typeOfMerchandise,
   ArrayList customerActivities /*pre-filtered customer activities needed for work order invoicing of defined products on CPL for collective invoice*/)
  throws ServerArchipelException {
  if (cDeliveryNoteLines == null)
   return null;

  Iterator it = cDeliveryNoteLines.iterator();
  while (it.hasNext()) {
   ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();

   //prepare dummy product
   ProductListPerCustomer plpc = new ProductListPerCustomer();
   // Builds a CPL entry in memory for a client delivery note line; it is active from that note's
   // delivery date up to the invoice date.
   plpc.setCustomerID(customer.getID());
   plpc.setBillingMethod(4); // Deliberately triggering old mechanism
    plpc.setProduct(cdnl.getProduct());
   plpc.setSizeDefinition(cdnl.getSizeDefinition());
   plpc.setFinishingMethod(cdnl.getFinishingMethod());
   plpc.setDateActive(cdnl.getClientDeliveryNote().getDeliveryDate());
   plpc.setDateInactive(invoiceDate);
             
             loadProductFromList(cdnl.getProduct());
             loadSizeDefinitionFromList(cdnl.getSizeDefinition());
             loadFinishingMethodFromList(cdnl.getFinishingMethod());

   // Only lines of the requested merchandise type
   if (plpc.getProduct().getTypeOfMerchandise() != typeOfMerchandise)
    continue;

   // Merchandise type 3: price only, no discount
   if (plpc.getProduct().getTypeOfMerchandise() == 3) {
    // Lines whose invoice line type (5 for merchandise type 3, 26 otherwise) is not defined are
    // dropped from the input list, so they are not offered again.
    if (!isInvoiceLineTypeDefined(5)) {
     it.remove();
     continue;
    }
    plpc.setCurrentPrice(4,
       pdPrices.findPrice(4, priceLists, plpc, invoiceDate));
   }
   else {
    if (!isInvoiceLineTypeDefined(26)) {
     it.remove();
     continue;
    }
    plpc.setCurrentPrice(1,
          pdPrices.findPrice(1, priceLists, plpc, invoiceDate));
    plpc.setCurrentDiscount(1,
         pdPrices.findDiscount(1, discountLists, plpc, invoiceDate));
   }

   // Billing method 4 is only set while prices are looked up; the entry is returned with billing
   // method 0.
   plpc.setBillingMethod(0);

             updateStrDescription(plpc.getProduct(), customer.getLanguage());
   updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage());
   updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage());

             // Customer-specific product group record takes precedence
             boolean found = false;
             try {
       ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
                 pgpc.setCustomer(customer);
       pgpc.setProductGroup(plpc.getProduct().getProductGroup());
       // Throws NoDataFoundException when the customer has no record for the group; the catch
       // below then falls back to the general group.
       pdProductGroupPerCustomer.loadInfo(pgpc, false);//last boolean protect PRODUCT GROUP

       // fix process BU for this product!
       // BU is taken from the client delivery note's invoice BU
       if (cdnl.getClientDeliveryNote().getInvoiceBU() != null)
        plpc.setProcessBU_ID(cdnl.getClientDeliveryNote().getInvoiceBU().getID());
       //else fall back on default
       else
        plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));

       // A custom code replaces the group's code and adds a description with the customer's own
       // text.
       if (pgpc.getCustomCode() != null) {
              plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
              plpc.getProduct().getProductGroup().addDescription(
                    new DescriptionObject('X',null,pgpc.getCustomDescription()));
        found = true;
       }
             } catch (NoDataFoundException e) {
                 // Cannot find with these query parameters
             }

             if (!found) {
        getProductGroupFromList(plpc.getProduct().getProductGroup());
        updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage());
       }

             // Check for a matching activity, otherwise the product is not invoiced: remove it
   if (hasInvoicePerActivity && customerActivities!= null) {
    //Setup data for matching activity checks
        pdProductGroup.loadInfo(plpc.getProduct().getProductGroup());
        long activityID = plpc.getProduct().getProductGroup().getActivity().getID();

    boolean activityToBeInvoiced = false;
    Iterator cua = customerActivities.iterator();
    while (cua.hasNext()) {
     if (activityID == ((CustomerActivities)cua.next()).getActivity().getID()) {
      activityToBeInvoiced = true;
      break;
     }
    }//pre-filtered customer activities

    // The entry is marked with customer ID -1 and its line removed, but it is still returned, so
    // callers must check the customer ID.
    if (!activityToBeInvoiced) {
     plpc.setCustomerID(-1);
     it.remove();
    }
   }

   // Returns after the first line that passes the type checks; call again to process the remaining
   // lines. Null means no line in the list qualified.
   return plpc;

  }//cDeliveryNoteLines

  return null;
 }

 // Overload without the last parameter
 protected ProductListPerCustomer getDummyPLPC(ArrayList allDeliveries, Customer customer, Date invoiceDate,
   ArrayList wPriceLists, ArrayList wDiscountLists, ArrayList sPriceLists,
   boolean hasClientInvoiceProducts) throws ServerArchipelException {
     return getDummyPLPC(allDeliveries, customer, invoiceDate, wPriceLists, wDiscountLists, sPriceLists, hasClientInvoiceProducts, null);
   }
}
