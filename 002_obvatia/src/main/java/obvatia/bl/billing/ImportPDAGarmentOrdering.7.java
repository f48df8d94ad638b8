package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a fresh instance, so the per-run state in selection,
 * currentDate and dateForUpdate is not shared between imports.
 */
@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject {

  private ContractService contractService;
  private IPDWearer pdWearer;
  private IPDWearerInventory pdWearerInventory;
  private IPDWearerInvPrice pdWearerInvPrice;
  private IPDWearerEmployment pdWearerEmployment;
  private IPDReasonCode pdReasonCode;
  private IPDWorkOrder pdWorkOrder;
  private IPDBusinessUnit pdBusinessUnit;
  private IPDScan pdScan;
  private IPDOrderPriority pdOrderPriority;
  private int settingActivateReplacementFlag;
  private int debugLevel;

  /**
   * Collects ReplacementRenewal entries built by productSizeChange; exchangeProduct resets it to
   * null before each transaction so earlier entries are not submitted again.
   */
  private ArrayList selection = null;
  Date currentDate;
  Date dateForUpdate;
  private final Object syncObj = new Object();

  /**
   * Queues one replacement from the original product and size to the new ones in selection.
   * Existing records of the target product and size are deleted first. Returns false, without
   * queuing, when one of those records cannot be removed, or on any exception.
   */
  private boolean productSizeChange(ProxyCallbackProgressListener proxyPL,
          WearerEmployment wearerEmployment,
          InvProdXML prodXML, Date routeDate, Customer cust)
          throws ServerArchipelException {
    String codeError = "";
    WearerInventory wearerInventoryOld = null;
    try {
      long wearerInventoryID = 0;
      long prodID = 0;
      long sizeID = 0;
      long newProdID = 0;
      long newSizeID = 0;
      long fmID = 0;
      long embTmpID = 0;
//find Product, Size, Product Orginal, Size original
      newProdID = prodXML.getPID();
      newSizeID = prodXML.getSID();
      fmID = prodXML.getFID();
      prodID = prodXML.getOrgPID();
      sizeID = prodXML.getOrgSID();
// remove the existing records of the new product and size for this wearer
      ArrayList listWI = getProductSizePerWearer(proxyPL, wearerEmployment.getWearer().getID(), 
              prodXML.getPID(), prodXML.getSID(), 
              prodXML.getFID(), prodXML.getTID(), wearerEmployment, cust);

      try {
        // Records are deleted one by one, so a record that blocks the change can stop the loop
        // after earlier records were already deleted.
        if ((listWI != null) && (listWI.size() != 0)) {
          Iterator it = listWI.iterator();
          while (it.hasNext()) {
            WearerInventory wi = (WearerInventory)it.next();
            // give up when the record is still active or in circulation and
            // runs past the max date or has a work order line; otherwise delete it
            if (((wi.getDateInActive().compareTo(currentDate) > 0) || (wi.getCircInventory() != 0)) &&
                    ((wi.getDateInActive().compareTo(ABSUtil.getABSMaxDate()) > 0) || (pdWorkOrder.existsWorkOrderLine(wi))))
              return false;          
            pdWearerInventory.deleteWearerInventory(wi.getID());
          }
        }
      } catch (Exception e) {
        // A failure while checking or deleting is logged only; the replacement is still queued.
        ExceptionHandlerServer.handle(e);
      }
      ReplacementRenewal replace = new ReplacementRenewal();
      replace.setWearerEmployment(wearerEmployment);
      replace.setProduct(new Product(prodID));
      replace.setSize(new SizeDefinition(sizeID));
      replace.setDestProduct(new Product(newProdID));
      replace.setDestSize(new SizeDefinition(newSizeID));
      // An FM ID of 0 means none was given, so the destination keeps no finishing method.
      if (fmID != 0) {
        // do not put FM if not specified
        replace.setDestFinishingMethod(new FinishingMethod(fmID));
      }
      // A template ID of zero or below is passed on as -1.
      if (prodXML.getTID() > 0) {
        replace.setDestEmblemTemplate(new EmblemTemplate(prodXML.getTID()));
      } else {
        replace.setDestEmblemTemplate(new EmblemTemplate(-1));
      }
      replace.setDestMaxInventory(prodXML.getQty());
      replace.setDestChangesPerWeek(prodXML.getChg());
//Start date and End date
      replace.setDestStartDate(new Date(routeDate.getTime()));
      replace.setDestEndDate(ABSUtil.getABSMaxDate());
      // Only a positive price sets a destination price; zero or a negative price leaves prices
      // untouched.
      if (prodXML.getPrice() > 0) {
        WearerInvPrice wiPrice = new WearerInvPrice();
        wiPrice.setPrice(prodXML.getPrice());
// Start date
        wiPrice.setStartDate(new Date(routeDate.getTime()));
//Create a list of price and add it
        ArrayList priceList = new ArrayList();
        priceList.add(wiPrice);
        replace.setDestPrice(wiPrice);
        replace.setAllPrices(priceList);
      }
      if (selection == null) {
        selection = new ArrayList();
      }
      selection.add(replace);
    } catch (Exception ex) {
      writeInLog("Error on Product size change function!" + ex.getMessage(), 3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error on Product size change function!" + ex.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Builds all size changes for the transaction, then runs one replacement procedure over them. It
   * stops at the first product that fails, before any work order is created.
   */
  public boolean exchangeProduct(ProxyCallbackProgressListener proxyPL,
          InvTransXML invTrans, Customer cust, Date routeDate) {
    String msgError = "";
    try {
      Wearer w = null;
      try {
        w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        if (w == null) {
          return false;
        }
      } catch (Exception e) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + e.getMessage());
        }
        writeInLog("Error : " + e.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        return false;
      }
      WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);
      if (!getTransInvDetail(proxyPL, invTrans, w)) {
        return false;
      }
      try {
        pdWearerEmployment.loadRelatedInfo(we);
        ReasonCode reasonCode = null;
        // Stays -1 when the code lookup fails; the exception is only logged and the replacement
        // runs with whatever reasonCode holds.
        long reasonCodeID = -1;
        try {
          reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE",
                  "REASONCODE_ID", invTrans.getReasonCode());
          reasonCode = new ReasonCode(reasonCodeID);
          pdReasonCode.load(reasonCode);
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        // Each transaction starts with an empty selection.
        selection = null;
        InvProdXML prodXML;
        while (itProds.hasNext()) {
          prodXML = (InvProdXML)itProds.next();
          if (!productSizeChange(proxyPL, we, prodXML, routeDate, cust)) {
            return false;
          }
        }
        msgError = "Replacement : Error, please see log file of this process: ";
        ReplacementRenewalProcedure replren = Main.getBean(ReplacementRenewalProcedure.class);
        // determine delivery point of employment
        long dpID = pdWearer.getDeliveryPointOfEmployment(w.getID(), we.getSequenceNumber());
        // requested date is the next delivery date after the route date
        Date requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(routeDate, 1),
                we.getWearer().getCustomer().getID(),
                -1,
                2,
                true,
                dpID);
        OrderPriority orderPriority = null;
        orderPriority = pdOrderPriority.
                getDefaultPriority(OrderPriority.OrderType.WORKORDER, true);
        // Without a default work order priority, a new OrderPriority of type WORKORDER is used so
        // that getID() below has an object to read.
        if (orderPriority == null) {
          // no default priority found
          orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
        }
        replren.setDiffCircMethod(1);
        ArrayList woList = replren.replaceSelectionsOnTrans(null, true, we.getWearer().getCustomer().getID(),
                selection, false, invTrans.getRef(), dateForUpdate,
                requestedDate, reasonCode, 2,
                false,
                false,
                settingActivateReplacementFlag, invTrans.getRem(), false, null, -1, we.getWearer().getID(),
                false, null, false,
                4,
                orderPriority.getID(),
                -1,
                ABSUtil.getABSMaxDate(),
                this, -1, false);
        // No work orders is reported but not treated as a failure; the method still returns true.
        if (woList == null || woList.size() <= 0) {
          msgError = "\t Replacement: no work orders created, please check log file for existing work orders :";
          if (proxyPL != null) {
            proxyPL.setMessage(msgError + replren.logFileName);
          }
          writeInLog(msgError + replren.logFileName, 3);
        } else {
          Iterator itWO = woList.iterator();
          StringBuffer buff = new StringBuffer("\t");
          buff.append(" Replacement: Work order(s) created:");
          while (itWO.hasNext()) {
            WorkOrder woGen = (WorkOrder)itWO.next();
            buff.append(woGen.getWorkOrderNumber());
            buff.append("; ");
          }
          if (proxyPL != null) {
            proxyPL.setMessage(buff.toString());
          }
          // The list of created work orders is written to the log only when debugLevel is above 0.
          if (debugLevel > 0) {
            writeInLog(buff.toString(), 5);
          }
        }
      } catch (ServerArchipelException | ProcessCancelledException e) {
          if (proxyPL != null) {
            proxyPL.setErrorMessage("Error : " + e.getMessage());
          }
          writeInLog("Error : " + e.getMessage(), 3);
          ExceptionHandlerServer.handleWithLogOnly(e, "Error");
          return false;
      }
    } catch (ProcessCancelledException ex) {
      if (proxyPL != null) {
        proxyPL.setErrorMessage(msgError);
      }
      writeInLog(msgError, 3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      return false;
    }
    return true;
  }

  /**
   * Applies the new max quantity to every matching inventory record of the first product in the
   * transaction only. Later products are ignored, and an empty list returns true.
   */
  public boolean decreaseQtyProduct(ProxyCallbackProgressListener proxyPL,
          InvTransXML invTrans, Customer cust, Date routeDate) {
    String msgError = "";

    try {
      Wearer w = null;
      try {
        w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        if (w == null) {
          return false;
        }
      } catch (Exception e) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + e.getMessage());
        }
        writeInLog("Error : " + e.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        return false;
      }
      WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);

      getTransInvDetail(proxyPL, invTrans, w);
      
      
      ArrayList invList = invTrans.getInventories();
      Iterator itProds = invList.iterator();
      if (itProds.hasNext()) {
        InvProdXML prodXML = (InvProdXML)itProds.next();
        ArrayList listWI  = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), 
                prodXML.getPID(), prodXML.getFID(), prodXML.getSID(),
                w, we);
        
        // A null list means the lookup failed and the method returns false. An empty list leaves
        // nothing to update.
        if (listWI == null)
          return false;
        
        Iterator itWearerInv = listWI.iterator(); 
        while (itWearerInv.hasNext()) {
          WearerInventory wInv = (WearerInventory) itWearerInv.next();
          // A quantity still to be returned is set only when the new max is below the items in
          // circulation.
          if (prodXML.getQty() < wInv.getCircInventory()) {
            // items flagged for return to stock, auto replacement or customer owned are not counted
            int itemsReturnToStockFlag = pdScan.getNoOfUniqueItemNonPoolForFlag(wInv.getID(), 7, false);
            int itemsAutoReplacementFlag = (int) pdScan.getNoOfUniqueItemNonPoolForBothReplacementFlag(wInv.getID(),
                    false, false);
            int itemsCustomerOwned = pdScan.getNoOfUniqueItemsCustomerOwned(wInv.getID(), false);
            // Flagged items are subtracted because they leave anyway. For example, circulation 10,
            // new qty 6, one return-to-stock item and one customer-owned item gives 10 - 6 - 2 =
            // 2. A negative result is clamped to 0.
            int difference = wInv.getCircInventory() - prodXML.getQty()
                    - (itemsReturnToStockFlag + itemsAutoReplacementFlag + itemsCustomerOwned);
            wInv.setQtyToBeReturnedDecreaseMax(difference > 0 ? difference : 0);
          }
          // The max and changes per week are overwritten on every record, even when nothing has to
          // be returned.
          wInv.setMaxInventory(prodXML.getQty());
          wInv.setChangesPerWeek(prodXML.getChg());
          try {
            // msgError is reassigned before each step so the catch reports the step that failed.
            msgError = "Product does not exists when try to decrease qty on a wearer inventory record";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
            msgError = "Size definition does not exists when try to decrease qty on a wearer inventory record";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
            msgError = "Error when update wearer inventory record for wearer : " + w.getWearerNumber()
                    + " product " + prodCode + " size " + sizeCode;
            pdWearerInventory.store(wInv);
            // Any nonzero price, negative included, creates a new price record starting on the
            // route date. A duplicate start date makes create fail and the method return false.
            if (prodXML.getPrice() != 0) {
              WearerInvPrice wiPrice = new WearerInvPrice();
              wiPrice.setWearerInventory(wInv);
              wiPrice.setPrice(prodXML.getPrice());
              wiPrice.setStartDate(new Date(routeDate.getTime()));
              try {
                msgError = "Error importing wearer inventory price record for wearer : "
                        + w.getWearerNumber()
                        + ". Please check if already exist a price for the same product " + prodCode
                        + " size " + sizeCode + " start date " + wiPrice.getStartDate();
                pdWearerInvPrice.create(wiPrice);
              } catch (Exception e) {
                if (proxyPL != null) {
                  proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 3);
                ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                return false;
              }
            }
          }catch (Exception ex){
            if (proxyPL != null) {
              proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError,3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
          }
        }
      }
      return true;
      
    } catch (ProcessCancelledException | ServerArchipelException ex){
      if (proxyPL != null) {
        proxyPL.setErrorMessage(msgError);
      }
      writeInLog(msgError,3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      return false;
    }
  }

  /**
   * Handles only the first product of the transaction and only its first inventory record. It then
   * creates one work order for that record.
   */
  public boolean increaseQtyProduct(ProxyCallbackProgressListener proxyPL,
          InvTransXML invTrans, Customer cust, Date routeDate) {
    ArrayList wearerInventories = new ArrayList();
    try {
      Wearer w = null;
      try {
        w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        if (w == null) {
          return false;
        }
      } catch (Exception e) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + e.getMessage());
        }
        writeInLog("Error : " + e.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        return false;
      }
      WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);
      if (we == null) {
        return false;
      }
      getTransInvDetail(proxyPL, invTrans, w);

      ArrayList invList = invTrans.getInventories();
      Iterator itProds = invList.iterator();
      // A transaction without products, or a product without inventory records, counts as success
      // with nothing changed.
      if (!itProds.hasNext()) {
        return true;
      }
      InvProdXML prodXML = (InvProdXML)itProds.next();
      ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(),
              prodXML.getPID(), prodXML.getFID(), prodXML.getSID(),
              w, we);
      if (listWI == null) {
        return false;
      }
      Iterator itWearerInv = listWI.iterator();
      if (!itWearerInv.hasNext()) {
        return true;
      }
      WearerInventory wInv = (WearerInventory) itWearerInv.next();
      // the increase reduces the quantity still to be returned
      if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
        int difference = wInv.getQtyToBeReturnedDecreaseMax() - (prodXML.getQty() - wInv.getMaxInventory());
        wInv.setQtyToBeReturnedDecreaseMax(difference > 0 ? difference : 0);
      }
      wInv.setMaxInventory(prodXML.getQty());
      wInv.setChangesPerWeek(prodXML.getChg());
      String msgError = "Product does not exists when try to increase qty on a wearer inventory record";
      // These lookups run outside the inner try, so their exceptions reach the outer handler,
      // which reports the exception text rather than msgError.
      String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
      msgError = "Size definition does not exists when try to increase qty on a wearer inventory record";
      String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
      try {
        msgError = "Error when update wearer inventory record for wearer : " + w.getWearerNumber() + " Product "
                + prodCode + " Size " + sizeCode;
        pdWearerInventory.store(wInv);
        // The stored record is passed to generateWorkOrderImportPDA as the list of inventories to
        // order.
        wearerInventories.add(wInv);
        if (prodXML.getPrice() != 0) {
          WearerInvPrice wiPrice = new WearerInvPrice();
          wiPrice.setWearerInventory(wInv);
          wiPrice.setPrice(prodXML.getPrice());
          wiPrice.setStartDate(new Date(routeDate.getTime()));
          try {
            msgError = "Error importing wearer inventory price record for wearer : " + w.getWearerNumber()
                    + ". Please check if already exists a price for the same product " + prodCode + " size "
                    + sizeCode + " and start date " + wiPrice.getStartDate();
            pdWearerInvPrice.create(wiPrice);
          } catch (Exception e) {
            if (proxyPL != null) {
              proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError, 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
          }
        }
        try {
          msgError = "Error when create work order for this transaction for wearer "
                  + String.valueOf(w.getWearerNumber()) + ".";
          long woID = generateWorkOrderImportPDA(routeDate, invTrans, cust, we, wearerInventories);
          // A negative ID means no work order was created; msgError still holds the creation error
          // text for the report.
          if (woID > -1) {
            msgError = "\t\tWork order " + String.valueOf(woID) + " is created for wearer "
                    + String.valueOf(we.getWearer().getWearerNumber()) + ".";
            if (proxyPL != null) {
              proxyPL.setMessage(msgError);
              // When a listener is present, success is shown there and not written to the log.
              return true;
            }
            writeInLog(msgError, 1);
            return true;
          }
          if (proxyPL != null) {
            proxyPL.setErrorMessage(msgError);
          }
          writeInLog(msgError, 3);
          return false;
        } catch (Exception e) {
          if (proxyPL != null) {
            proxyPL.setErrorMessage(e.getMessage());
          }
          writeInLog(e.getMessage(), 3);
          ExceptionHandlerServer.handleWithLogOnly(e, "Error");
          return false;
        }
      } catch (Exception ex) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + ex.getMessage());
        }
        writeInLog("Error : " + ex.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        return false;
      }
    } catch (ServerArchipelException | ProcessCancelledException ex) {
      if (proxyPL != null) {
        proxyPL.setErrorMessage("Error : " + ex.getMessage());
      }
      writeInLog("Error : " + ex.getMessage(), 3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      return false;
    }
  }

  /**
   * Imports the per-customer contract transactions in order and tracks customer and stop changes
   * to drive logging and file cleanup. Any exception is logged through writeLogs and turned into a
   * false result, so the declared throws never reaches the caller. A null list is treated as
   * nothing to import.
   */
  public boolean importInvContractTrans(ProxyCallbackProgressListener proxyPL,
          ArrayList invTransContract, String directory)throws Exception {

    try {
      if (invTransContract == null) {
        return true;
      }
      Iterator itInvTrans = invTransContract.iterator();
      InvContractTransPerCustXML invContractTransPerCustXML = null;
      if (proxyPL != null) {
        proxyPL.setNoOfSubunitsBar(invTransContract.size());
      }
      long prevCust = -1;
      long prevStop = -1;
      long custID = -1;
      long stopID = -1;
      BusinessUnit bu = null;
      while (itInvTrans.hasNext()) {
        invContractTransPerCustXML = (InvContractTransPerCustXML)itInvTrans.next();
        // The plant business unit is resolved for every transaction from its route and set before
        // the import, since consecutive transactions may belong to different routes.
        bu = pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(
                invContractTransPerCustXML.getRouteID());
        setBU_Plant(proxyPL, bu);
        custID = invContractTransPerCustXML.getCustID();
        stopID = invContractTransPerCustXML.getStopID();
        // The header is written only when the customer or stop differs from the previous
        // transaction.
        if ((custID != prevCust) || (prevStop != stopID)) {
          writeMsg(proxyPL, "\tImport Inventory Contract Transactions for customer ID  " +
                  custID + " stopID " + stopID, 1, 1 + debugLevel);
          prevCust = custID;
          prevStop = stopID;
        }
        // Without a progress listener, calls on this instance are serialized on syncObj.
        if (proxyPL == null) {
          synchronized (syncObj) {
            importInvContractTransPerCust(null, invContractTransPerCustXML, custID, stopID);
          }
        } else {
          importInvContractTransPerCust(proxyPL, invContractTransPerCustXML, custID, stopID);
        }
        if (proxyPL != null) {
          proxyPL.incrementSubUnitsBar();
        }
        if ((custID != prevCust) || (prevStop != stopID)) {
          // An empty directory turns off the file checks. A -1 status from checkIfCanDelete aborts
          // the whole import with a false result.
          if (!directory.equals("")) {
            if ((prevCust != -1) && (prevStop != -1)) {
              if (!invContractTransPerCustXML.isImported()) {
                File file = new File(directory + File.separator + "After Arrival", "Transaction_" + prevCust + "_" + prevStop + ".xml");
                int statusDelete = checkIfCanDelete(directory, "Transaction", prevCust, prevStop, file);
                if (statusDelete == -1) {
                  throw new Exception("Cannot delete " + file.getName() + file.getPath());
                }
              }
            }
          }
          invContractTransPerCustXML.setIsImported(true);
        }
      }
      // After the loop, the last customer and stop group gets the same file check, using the last
      // IDs seen.
      if (!directory.equals("")) {
        if ((custID != -1) && (stopID != -1)) {
          if (!invContractTransPerCustXML.isImported()) {
            File file = new File(directory + File.separator + "After Arrival", "Transaction_" + prevCust + "_" + prevStop + ".xml");
            int statusDelete = checkIfCanDelete(directory, "Transaction", prevCust, prevStop, file);
            if (statusDelete == -1) {
              throw new Exception("Cannot delete " + file.getName() + file.getPath());
            }
          }
        }
      }
      invContractTransPerCustXML.setIsImported(true);
    } catch (Exception ex) {
      writeLogs(ex.getMessage(), proxyPL, ex);
      return false;
    }
    return true;
  }
}
