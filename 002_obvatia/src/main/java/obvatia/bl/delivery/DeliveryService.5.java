package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.StringAsNumber;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService
    extends GenericService {

    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDRoute pdRoute;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDRouteControl pdRouteControl;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCustomerActivities pdCustomerActivities;

    /**
     * wrapper for the function processDeliveryNote in class DeliveryNoteProcessing,
     * raise the message record locked if the packing note is locked
     * @param pn PackingNote
     * @param plant Plant
     * @param correctionTicket boolean
     * @throws ServerArchipelException
     */
    public PackingNote processDeliveryNote(ProxyCallbackProgressListenerWithLogger proxyPL, PersistentObject pn, Plant plant,
                                           boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        try {
            // NOWAIT makes the lock check fail at once instead of waiting for another session to
            // release the packing note row.
            pdPackingNote.checkTimestamp( (PackingNote)pn , "NOWAIT");
        } catch (RecordChangedException ex) {
            // A changed or locked note is reported with the user and timestamp of the last update.
            // No rollback is done on this path, unlike the generic failure below.
            throw new RecordChangedException( ex.getPOUpdateInfo(),
                                              getResourceBundle().getString("Packingnote_is_locked") + " User name : " +
                                              ex.getPOUpdateInfo().getSystemUserID() + " at timestamp : " + ex.getPOUpdateInfo().getTimestamp());
        } catch (ServerArchipelException sae) {
            // Any other failure of the lock check rolls back the current transaction before the
            // "locked" message is raised.
            Transaction.rollback();
            throw new ServerArchipelException( getResourceBundle().getString("Packingnote_is_locked"), sae.getOriginalMessage());
        }

        // A fresh DeliveryNoteProcessing bean is fetched and initialised for every call. The note
        // is then processed by ID, not by the passed object.
        DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
        dnp.initialize(false, null);
        return dnp.processDeliveryNote(proxyPL, pn.getID(), plant, correctionTicket, onSiteInventory);
    }


   public ArrayList addDeliveryNoteLinesForCounting(long packingNoteID, long customerID, long distributionPointID, int sequenceNumber,
                                                    long invoiceBusinessUnitID,
                                                    boolean fromContract, Timestamp ts,
                                                    java.sql.Date deliveryDate, int origin, long processBusinessUnitID,
                                                    long internalProcBusinessUnitID,boolean checkInvoiceBU,
                                                    boolean addRQA)

       throws ServerArchipelException {
       // This overload passes -1 as the correction reason code ID, meaning no correction reason.
       return addDeliveryNoteLinesForCounting(packingNoteID, customerID, distributionPointID, sequenceNumber,
                                  invoiceBusinessUnitID, fromContract, ts, deliveryDate, origin,
                                  processBusinessUnitID, internalProcBusinessUnitID,checkInvoiceBU,
                                  addRQA, -1);
   }

   public ArrayList addDeliveryNoteLinesForCounting(long packingNoteID, long customerID, long distributionPointID, int sequenceNumber,
                                                    long invoiceBusinessUnitID,
                                                    boolean fromContract, Timestamp ts,
                                                    java.sql.Date deliveryDate, int origin, long processBusinessUnitID,
                                                    long internalProcBusinessUnitID,boolean checkInvoiceBU,
                                                    boolean addRQA, long correctionReasonCodeID)
       throws ServerArchipelException {
       ArrayList lines = null;
       try {
           // The timestamp check runs only for an existing packing note (ID > 0). New notes have
           // nothing to compare against.
           if (packingNoteID > 0)
               try {
                   PackingNote pn = new PackingNote(packingNoteID);
                   pn.setTimestamp(ts);
                   pdPackingNote.checkTimestamp(pn);
               }
               catch (RecordChangedException ex) {
                   // A timestamp mismatch is rethrown with the "locked" message and the original
                   // update info.
                   throw new RecordChangedException( ex.getPOUpdateInfo(),
                                                     getResourceBundle().getString(
                       "Packingnote_is_locked"));
               }
          lines = pdPackingNoteLine.addDeliveryNoteLinesForCounting(packingNoteID, customerID, distributionPointID, sequenceNumber,
                                                                    invoiceBusinessUnitID, fromContract, deliveryDate, origin,
                                                                              processBusinessUnitID, internalProcBusinessUnitID, checkInvoiceBU, addRQA, correctionReasonCodeID);
       }
       catch (ServerArchipelException ex) {
             // For a new packing note (ID <= 0), any ServerArchipelException is swallowed and null
             // is returned. Callers must handle a null list.
             if (packingNoteID > 0) {
                  throw ex;
             }
       }

       return lines;
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       boolean createPnlLinePerDelScheme=false;
       try{
          // If the setting cannot be read, it stays false and the call does nothing.
          createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
       }catch (Exception e){
           ExceptionHandlerServer.handleWithLogOnly(e, "can not create CREATEPNLLINEPERDELSCHEME");
       }
       if (!createPnlLinePerDelScheme){return;}
       createPackingNoteLinePerDeliverySchemeNoSER(createPnlLinePerDelScheme, pnl, pn);
   }
   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param createPnlLinePerDelSchemeSysSetting boolean
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(boolean createPnlLinePerDelSchemeSysSetting,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       // Each overload repeats the setting check, so calling any of them directly with false is a
       // no-op.
       if (!createPnlLinePerDelSchemeSysSetting){return;}
       // The product list entry is looked up at today's date. The delivery scheme below is matched
       // against the packing note's delivery date instead.
       ProductListPerCustomer plpc =
           pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(
               System.currentTimeMillis()),
                                                pn.getCustomer().getID(),
                                                pnl.getProduct().getID(),
                                                pnl.getSizeDefinition().
                                                getID(),
                                                pnl.getFinishingMethod().
                                                getID());
       createPackingNoteLinePerDeliverySchemeNoSER(createPnlLinePerDelSchemeSysSetting, plpc, pnl, pn);
   }


   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param createPnlLinePerDelSchemeSysSetting boolean
    * @param plpc ProductListPerCustomer
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(boolean createPnlLinePerDelSchemeSysSetting,
                                                        ProductListPerCustomer plpc,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       if (!createPnlLinePerDelSchemeSysSetting){return;}
       if (plpc == null) {
           return;
       }
       ArrayList deliveryschemes = null;
       DeliverySchemeProcedures dsProcedures = null;
       // This non-SEE variant only collects delivery schemes when the product list entry is not a
       // straight even exchange.
       if (!plpc.isStraightEvenExchange()) {
           deliveryschemes =
                           pdStandardDeliveryLine.getAllDeliverySchemes(
                               plpc.getID());
           if (deliveryschemes != null) {
               // dsProcedures stays null when no schemes were found. The next overload then
               // returns without adding anything.
               dsProcedures = Main.getBean(DeliverySchemeProcedures.class);
           }
       }
       createPackingNoteLinePerDeliverySchemeNoSER(dsProcedures, createPnlLinePerDelSchemeSysSetting, deliveryschemes, plpc, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param createPnlLinePerDelSchemeSysSetting boolean
    * @param plpc ProductListPerCustomer
    * @param deliveryschemes ArrayList
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(DeliverySchemeProcedures dsProcedures,
                                                        boolean createPnlLinePerDelSchemeSysSetting,
                                                        ArrayList deliveryschemes,
                                                        ProductListPerCustomer plpc,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
        if (!createPnlLinePerDelSchemeSysSetting){return;}
        if (plpc == null) {
           return;
       }
       if (dsProcedures == null){ return;}
       // Creation needs a non-SEE entry and a scheme list. Otherwise the line is left untouched.
       if (!plpc.isStraightEvenExchange() && deliveryschemes !=null) {
           Iterator it = deliveryschemes.iterator();
           DeliveryScheme foundDS = null;
           StandardDeliveryLine foundSDL = null;
           // loop over the list, check if one ds is compatible with the date of the pn
           while (it.hasNext() && (foundDS == null)) {
               StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
               DeliveryScheme ds = sdl.getDeliveryScheme();
               if (DeliverySchemeProcedures.
                       isDeliverySchemeActive(ds, pn.getDeliveryDate())) {
                   foundDS = ds;
                   foundSDL = sdl;
               }
           }
           // accept the first element of the DS as found (even not compatible with the packingnote date)
           if (foundDS == null) {
               // Without an active scheme, the first scheme of the list is used anyway, together
               // with its own active date.
               foundSDL = (StandardDeliveryLine)deliveryschemes.get(0);
               foundDS = foundSDL.getDeliveryScheme();
           }
           if (foundDS != null) {
               // The line is flagged 'I' for insert. All delivered quantity is booked on the
               // scheme and nothing remains to be delivered.
               PnLinePerDelSchemeNonSee pnlds = new PnLinePerDelSchemeNonSee();
               pnlds.setPackingNoteLine(pnl);
               pnlds.setDeliveryScheme(foundDS);
               pnlds.setDbFlag('I');
               pnlds.setStartDate(foundSDL.getDateActive());
               pnlds.setDeliveredQty(pnl.getDeliveredAmount());
               pnlds.setToBeDeliveredQty(0);
               pnl.addPnLinePerDelSchemeNonSee(pnlds);
           }
       }
   }

   public void createPackingNoteLinePerDeliveryScheme(PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       // This variant uses the "for issue" product list lookup, also at today's date.
       ProductListPerCustomer plpc =
           pdProductListPerCustomer.getProductListPerCustomerForIssue(new java.sql.Date(
               System.currentTimeMillis()),
                                                pn.getCustomer().getID(),
                                                pnl.getProduct().getID(),
                                                pnl.getSizeDefinition().
                                                getID(),
                                                pnl.getFinishingMethod().
                                                getID());
       createPackingNoteLinePerDeliveryScheme(plpc, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param plpc ProductListPerCustomer
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       ArrayList deliveryschemes = null;
       if (plpc == null) {
           return;
       }
       // Unlike the NoSER variant, schemes are only fetched for straight even exchange entries.
       // For other entries the list stays null and nothing is created.
       if (plpc.isStraightEvenExchange()){
           deliveryschemes =
                           pdStandardDeliveryLine.getAllDeliverySchemes(
                               plpc.getID());
       }
       createPackingNoteLinePerDeliveryScheme(plpc, deliveryschemes, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param plpc ProductListPerCustomer
    * @param deliveryschemes ArrayList
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc, ArrayList deliveryschemes,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       if (plpc == null) {
           return;
       }
       // The same selection rule applies as in the non-SEE variant: first active scheme, else the
       // first of the list.
       if (plpc.isStraightEvenExchange() && deliveryschemes !=null) {
           Iterator it = deliveryschemes.iterator();
           DeliveryScheme foundDS = null;
           StandardDeliveryLine foundSDL = null;
           // loop over the list, check if one ds is compatible with the date of the pn
           while (it.hasNext() && (foundDS == null)) {

               StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
               DeliveryScheme ds = sdl.getDeliveryScheme();
               if (DeliverySchemeProcedures.
                   isDeliverySchemeActive(ds, pn.getDeliveryDate())) {
                   foundDS = ds;
                   foundSDL = sdl;
               }
           }
           // accept the first element of the DS as found (even not compatible with the packingnote date)
           if (foundDS == null) {
               foundSDL = (StandardDeliveryLine)deliveryschemes.get(0);
               foundDS = foundSDL.getDeliveryScheme();
           }
           // No to-be-delivered quantity is set here, only the delivered amount.
           PackingNoteLinePerDelScheme pnlds = new PackingNoteLinePerDelScheme();
           pnlds.setPackingNoteLine(pnl);
           pnlds.setDeliveryScheme(foundDS);
           pnlds.setDbFlag('I');
           pnlds.setStartDate(foundSDL.getDateActive());
           pnlds.setDeliveredQty(pnl.getDeliveredAmount());
           pnl.addPackingNoteLinePerDeliveryScheme(pnlds);
       }
   }


       /**
        * Detaches every rental quantity adjustment from the given delivery variation.
        */
       public void updateRQA(long dvID) throws ServerArchipelException {

     ArrayList allRQAForDV = null;
     RentalQuantityAdjustment rqa =null;
     try {
         allRQAForDV = pdRentalQuantityAdjustment.getRQAForDelVar(dvID);
     }

     catch (Exception e) {
       // A failed lookup is handled and the method returns without changes.
       ExceptionHandlerServer.handle(e);
       allRQAForDV = null;
     }

     if (allRQAForDV != null) {
       for (int i = 0; i < allRQAForDV.size(); i++) {
         try {
             rqa = (RentalQuantityAdjustment) allRQAForDV.get(i);
             if (rqa != null) {
                 // Each adjustment is reloaded before storing, so the store works on its current
                 // database state.
                 pdRentalQuantityAdjustment.load(rqa);
                 rqa.setDeliveryVariation(null);
                 pdRentalQuantityAdjustment.store(rqa);
             }
         } catch (Exception ex) {
             // Clearing the delivery variation can collide with an existing row (unique or primary
             // key). In that case the quantity is merged through a dedicated update instead. Other
             // errors are handled per row, and the loop continues.
             if (ex instanceof
                 UniqueConstrainedException || (ex instanceof SQLException && (( (SQLException)ex).getErrorCode() ==
                                                                              ExceptionHandlerServer.DUP_VAL_ON_INDEX ||
                                                                              ( (SQLException)ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
             pdRentalQuantityAdjustment.updateRentalQtyAndSetNullDelVar(rqa);
             }else{
                   ExceptionHandlerServer.handle(ex);
             }
         }
       }
     }
   }

    /**
     * check plant department, depot, department and business unit
     *
     * @param pn PackingNote
     * @throws ServerArchipelException
     * @return boolean
     */
    public boolean checkPackingNote(PackingNote pn, int selectionOn, String minDepotCode, String maxDepotCode,
                                    long minDepartmentCode, long maxDepartmentCode,
                                    String minPackDepCode, String maxPackDepCode,
                                    long businessunit_id) throws
        ServerArchipelException {

        //plants departments
        if (!minPackDepCode.equals(" ")) {
            // A blank minimum means no lower bound. Codes are compared as numbers when possible,
            // so "9" sorts before "10".
            if (StringAsNumber.compareStringsAsNumbers(pn.getPlantDepartment().getCode(),
                                                       minPackDepCode) < 0) {
                return false;
            }
        }
        // "ZZZZZZ" means no upper bound on the plant department code.
        if (!maxPackDepCode.equals("ZZZZZZ")
            ) {
            if (StringAsNumber.compareStringsAsNumbers(pn.getPlantDepartment().getCode(),
                                                       maxPackDepCode) > 0) {
                return false;
            }
        }

        //check route
        if (selectionOn == 2) {
            if (!minDepotCode.equals(" ")) {
                // Checking route and depot for null first keeps the code comparison from
                // dereferencing null.
                if (pn.getRoute() == null) {
                    return false;
                }
            }
            if (!minDepotCode.equals(" ")) {
                if (pn.getRoute().getDepot() == null) {
                    return false;
                }
            }
            if (!minDepotCode.equals(" ")) {
                if (StringAsNumber.compareStringsAsNumbers(pn.getRoute().getDepot().getCode(),
                    minDepotCode) < 0) {
                    return false;
                }
            }
            // The depot upper bound uses a twelve-character "ZZZZZZZZZZZZ" as no bound, not the
            // six-character plant department value.
            if (!maxDepotCode.equals("ZZZZZZZZZZZZ")) {
                if (pn.getRoute() == null) {
                    return false;
                }
            }
            if (!maxDepotCode.equals("ZZZZZZZZZZZZ")) {
                if (pn.getRoute().getDepot() == null) {
                    return false;
                }
            }
            if (!maxDepotCode.equals("ZZZZZZZZZZZZ")) {
                if (StringAsNumber.compareStringsAsNumbers(pn.getRoute().getDepot().getCode(),
                    maxDepotCode) > 0) {
                    return false;
                }
            }
        }

        //check department
        if (selectionOn == 3) {
            if (minDepartmentCode != 0) {
                if (pn.getDepartment().getNumber() < minDepartmentCode) {
                    return false;
                }
            }
            if (maxDepartmentCode != 999999) {
                if (pn.getDepartment().getNumber() > maxDepartmentCode) {
                    return false;
                }
            }
        }

        //check business unit of customer
        try{
            // A note passing the range filters is still kept only if the customer is processed by
            // the business unit. Any error here counts as not processed.
            if (pdCustomer.isCustomerProcessedByBusinessUnit(pn.getCustomer().getID(), businessunit_id)) {
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            return false;
        }

    }


    public void updateStopAndRouteControl(PackingNote pn) throws ServerArchipelException {
        if (pn.getRoute() != null) {
           // The route control is matched on route and delivery date. If one exists, the stop is
           // recalculated from it.
           RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(pn.getRoute().getID(),
                pn.getDeliveryDate());
            if (rc != null) {
                determineAndFillStop(null, pn, rc, true);
            }
            else {
                // no route control for the delivery date: the packingnote no longer lies on a route
                pn.setStop(null);
                pn.setRouteControl(null);
            }
        }
        else {
            pn.setStop(null);
            pn.setStopNumber(0);
            pn.setRouteControl(null);
        }
    }

    /**
     * Returns -1 when the setting cannot be read, which disables the billing method lookup.
     */
    private int getSS_ShowDelVarBillingMethod() {
        int showDelVarBillingMethod = -1;
        try {
            showDelVarBillingMethod = AppServer.getIntSettingValue("SHOWDELVARBILLINGMETHOD");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        return showDelVarBillingMethod;
    }

    /**
     * determines the billing method for a delivery variation from the product list per customer
     * valid at the delivery date; returns -1 unless setting SHOWDELVARBILLINGMETHOD is 1
     *
     * @param customerID
     * @param product
     * @param size
     * @param fm
     * @param deliveryDate
     * @return int
     */
    public int calculateBillingMethodForDelVar(long customerID, Product product, SizeDefinition size, FinishingMethod fm, long deliveryDate) {
        // Only setting value 1 enables the lookup. Any other value, including a read failure,
        // yields -1.
        if (getSS_ShowDelVarBillingMethod() == 1) {
            int billingMethod = -1;

            //first search the PLPC
            ProductListPerCustomer plpc;
            try {
                plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        ABSUtil.fromLongToDate(deliveryDate), customerID, product.getID(),
                        size.getCode().equals("*") ? -1 : size.getID(), fm.getID(), -1, false, true);
            }catch (Exception e){
                plpc = null;
            }

            //now take the billing method of the PLPC, else look it up
            try {
                // A billing method of 0 on the product list counts as unset, and a separate lookup
                // is used. Errors leave the result at -1.
                if (plpc != null && plpc.getBillingMethod() != 0) {
                    billingMethod = plpc.getBillingMethod();
                }else{
                    Date date = ABSUtil.fromLongToDate(deliveryDate);
                    billingMethod = pdProductListPerCustomer.getPLPCBillingMethod(customerID, product.getID(), size.getID(), fm.getID(), date);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e,"");
            }
            return billingMethod;
        }
        return -1;
    }

    public ArrayList getAllActiveRoutesForTSPWB(long dayID, long customerID, long date) throws ServerArchipelException{
        Date activeDate = ABSUtil.fromLongToDate(date);
        // The plant is derived from the business unit that processes this customer's PWB products.
        long processingBU = pdCustomerActivities.getProcessBUForPWBProduct(customerID);
        return pdRoute.getAllActiveRoutesForTS(pdPlant.getPlantForBusinessUnit(processingBU),dayID,customerID,activeDate);
    }

    public ArrayList getAllActiveRoutesForTS(long plantID, long dayID, long customerID, long date) throws ServerArchipelException{
        Date activeDate = ABSUtil.fromLongToDate(date);
        return pdRoute.getAllActiveRoutesForTS(plantID, dayID,customerID,activeDate);

    }

    public Date getNeededDateForWOrkOrderGeneration(long lfutureDate, long customerID,
                                                    long departmentID, int typeOfMerchandise,
                                                    boolean checkNonBusinessDays, long wearerID,
                                                    long stockRoomID, int addNrDays) throws
        ServerArchipelException {

        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        Date today = ABSUtil.getTruncSysdate();
        int defaultDelDays = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
        // addNrDays -1 means "use the DEFAULTREQUESTEDDELDAYS setting". For example, with the
        // setting at 3, the earliest start is today + 3.
        Date initialStartDate = ABSUtil.getDatePlusDays(today, addNrDays == -1 ? defaultDelDays : addNrDays);
        Date neededDate = null;
        // -999 means no future date. Only the fallback lookup from the earliest start then runs.
        if (lfutureDate != -999) {
            Date futureDate = ABSUtil.fromLongToDate(lfutureDate);
            Date startDate = ABSUtil.fromLongToDate(lfutureDate);
            Date nextDeliveryDate = null;
            // The start is walked back one day at a time until a next delivery date falls before
            // the future date, or the start passes the earliest start. Example: future date 20th,
            // earliest start 12th. Starts 20th, 19th, ... are tried. The first one whose next
            // delivery is before the 20th wins. Otherwise the result of the 12th is kept.
            do {
                nextDeliveryDate = contractService.getNextDeliveryDate(deliverySchemesProcedures,
                                                                 wearerID,
                                                                 startDate,
                                                                 customerID,
                                                                 departmentID,
                                                                 typeOfMerchandise,
                                                                 checkNonBusinessDays);
                neededDate = nextDeliveryDate;
                if (ABSUtil.compareSQLDates(nextDeliveryDate, futureDate) < 0) {
                    break;
                }
                else {
                    startDate = ABSUtil.getDatePlusDays(startDate, -1);
                }
            }
            while (ABSUtil.compareSQLDates(startDate, initialStartDate) >= 0);
        }
        // This only applies when no future date was given or the lookup returned null.
        if (neededDate == null) {
            neededDate = contractService.getNextDeliveryDate(deliverySchemesProcedures,
                                                             wearerID,
                                                             initialStartDate,
                                                             customerID,
                                                             departmentID,
                                                             typeOfMerchandise,
                                                             checkNonBusinessDays);
        }
        return neededDate;
    }

    /**
     * processes the packing notes linked to a customer packing note
     * @param pn PackingNote
     * @param plant Plant
     * @param correctionTicket boolean
     * @throws ServerArchipelException
     */
    public void processCustomerDeliveryNote(PackingNote pn, Plant plant, boolean
                                            correctionTicket,  boolean
                                            onSiteInventory) throws ServerArchipelException {

        // The customer packing note's status is updated before its linked notes are processed.
        pdPackingNote.updateStatusCustomerPackingNote(pn.getID());

        ArrayList<PackingNote> allLinkedNotes = pdPackingNote.getAllLinkedNotes(pn.getID());
        // Status "PN"/"40" is the cancelled status here. Notes with it are skipped.
        Status statusCancelled = deliveryService.getStatus("PN", "40");

         // cancelled notes shouldn't be processed
        for(PackingNote linkedNote:allLinkedNotes){
            if(linkedNote.getStatus().getID() != statusCancelled.getID()){
                    // Delivered quantities are pushed to the linked note's lines before that note
                    // is processed, so processing sees them.
                    pdPackingNoteLine.updateDeliveredQtyOnLinkedPNline(linkedNote.getID());
                    // Each linked note goes through the locking check of processDeliveryNote. A
                    // locked note aborts the rest of the loop.
                    deliveryService.processDeliveryNote(null, linkedNote, plant, correctionTicket,
                                               onSiteInventory);
            }
        }
        // Delivered quantities on the customer packing note are recalculated only after all linked
        // notes have been processed.
        pdPackingNote.updateDeliveredQtyCustomerPackingNote(pn.getID());
   }
}
