package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService

{
  private IPDUniqueItem pdUniqueItem;
  private IPDDistributionPoint pdDistributionPoint;
  private IPDWearerEmployment pdWearerEmployment;
  private IPDCustomer pdCustomer;
  private IPDProduct pdProduct;
  private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
  private IPDStockReservationPerGrade pdStockReservationPerGrade;
  private IPDUniqueItemEmblem pdUniqueItemEmblem;
  private IPDStandardLocationPerProduct pdStandardLocationPerProduct;
  private IPDStockTransaction pdStockTransaction;
  private IPDStockQuantity pdStockQuantity;

  public void buyOut(ProxyCallbackProgressListener proxyPL, ProductListPerCustomer plpc, WearerInventory wi) throws ServerArchipelException
  {
    long statusUICirc = AppServer.getInstance().getStatusID("UI", "20", this.getSession().getLocale());
    long statusUIStock = AppServer.getInstance().getStatusID("UI", "10", this.getSession().getLocale());
    long productID = -1;
    long customerID = -1;



    java.util.Date currentDate = new java.util.Date(System.currentTimeMillis());
    try
    {
      ArrayList items = this.pdUniqueItem.getUniqueItemsForBuyOut(plpc, wi);
      if (items == null || items.size() < 1)
      {
        return;
      }
      else
      {//item(s) found
        proxyPL.setNoOfSubunitsBar(items.size());

        OutOfCirculationHistory outCircHist = new OutOfCirculationHistory();
        // Product and customer come from the product list when one is given, and otherwise from
        // the wearer inventory's distribution point chain. At least one of the two must be
        // non-null.
        if (plpc != null)
        {
          productID = plpc.getProduct().getID();
          customerID = plpc.getCustomer().getID();
        }
        else
        {
          productID = wi.getProduct().getID();
          customerID = wi.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().getID();
        }
        outCircHist.setProduct(new Product(productID));
        outCircHist.setCustomer(new Customer(customerID));
        // The status is 5 and the charge type is 4, the buy-out type. Each history row stands for
        // exactly one item.
        outCircHist.setStatus(5);
        outCircHist.setChargeType(4); //buy out
        outCircHist.setProcessBusinessUnit(this.getSession().getCurrentBusinessUnit());
        outCircHist.setQuantity(1); //quantity is always 1 in this use case
        outCircHist.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(currentDate));
        outCircHist.setOutOfCircWeek(ABSUtil.getWeekNumber(currentDate));
        outCircHist.setOutOfCircDay(ABSUtil.getABSDayOfWeek(currentDate));
        outCircHist.setNormLifeTime(0);
        outCircHist.setInvoiceNumber(0);
        outCircHist.setEnteredPercentage(0d);
        outCircHist.setWorkstationCode(this.getSession().getWorkstationCode());
        outCircHist.setForBusinessUnit(new BusinessUnit());
        outCircHist.setReasonCode(new ReasonCode());
        outCircHist.setDistributionPoint(new DistributionPoint());

        // One WearerEmployment and one DistributionPoint are reused for every item, just as
        // outCircHist itself is. Each pass overwrites their IDs before create, so a field that is
        // set only in one branch keeps its value from the item before.
        WearerEmployment we = new WearerEmployment();
        DistributionPoint dip = new DistributionPoint();
        outCircHist.setCurrency(new Currency());
        outCircHist.setSizeDefinition(new SizeDefinition());


        Iterator it = items.iterator();
        while (it.hasNext())
        {
          UniqueItem ui = (UniqueItem) it.next();

          // Every field that differs per item must be set again inside the loop, because the same
          // history object is written once per item.
          outCircHist.setOutOfCircDate(new Timestamp(System.currentTimeMillis()));

          outCircHist.setResidualValue(ui.getResidualValueAmount());
          outCircHist.setAmount(ui.getResidualValueAmount());
          outCircHist.getForBusinessUnit().setID(ui.getBusinessUnit().getID());
          outCircHist.setInCircDate(ui.getUniqueItemFixedInfo().getLastIssueDate());
          outCircHist.getReasonCode().setID(ui.getUniqueItemFixedInfo().getReasonCode().getID());
          // Weeks in use for the previous issue are rounded up, so any part week counts as a full
          // one: 10 days gives 10/7 = 1.43, stored as 2.
          outCircHist.setWeeksInUsePrevIssue ((int) ABSUtil.roundUp(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() /7d));
          outCircHist.setWeeksInUseThisIssue (0);

          if (ui instanceof UniqueItemNonPool)
          {
            if (ui.getStatus().getID() == statusUICirc)
            {
              // Only an item in circulation status gets weeks in use for this issue, rounded to
              // the nearest week: 10 days since the last issue gives 1.43, stored as 1. Every
              // other item keeps the 0 set above.
              outCircHist.setWeeksInUseThisIssue ((int) ABSUtil.round(((double)ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new Date(currentDate.getTime()))/7d),0));
            }

            // The history row gets a new object that carries only the item's ID, not the loaded
            // item itself.
            UniqueItem newUI = new UniqueItemNonPool(ui.getID());
            we.setID(((UniqueItemNonPool) ui).getWearerEmployment().getID());
            we.setDistributionPoint(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint());
            outCircHist.setWearerEmployment(we);
            dip.setID(we.getDistributionPoint().getID());
            outCircHist.setDistributionPoint(dip);
            ((UniqueItemNonPool) ui).getWearerEmployment().setWearer(new Wearer());
            ((UniqueItemNonPool) ui).getWearerEmployment().getWearer().setCustomer(new Customer(customerID));
            outCircHist.setUniqueItem(newUI);

          }
          else
          {
            UniqueItem newUI = new UniqueItemPool(ui.getID());
            // Pool items have no wearer, so the wearer employment is cleared here. Otherwise a
            // wearer left over from an earlier non-pool item in the loop would be written on this
            // row.
            outCircHist.setWearerEmployment(null);
            dip.setID(((UniqueItemPool) ui).getDistributionPoint().getID());
            outCircHist.setDistributionPoint(dip);
            outCircHist.setUniqueItem(newUI);
          }

          outCircHist.setPrimaryID(ui.getPrimaryID());
          outCircHist.setCustomerOwned(ui.isCustomerOwned());
          outCircHist.setCustomerRelated(ui.getRelatedCustomer() != null);
          outCircHist.getCurrency().setID(ui.getUniqueItemFixedInfo().getCurrency().getID());
          outCircHist.setTheoreticalPercentage(ui.getResidualValue());

          ArrayList resValues;
          if (plpc != null)
          {
            resValues = this.getScanProcedures().determineResidualValue(ui, new Date(currentDate.getTime()), plpc);
          }
          else
          {
            resValues = this.getScanProcedures().determineResidualValue(ui, new Date(currentDate.getTime()));
          }
          // Only the second entry of determineResidualValue's result is used, as the to-be-charged
          // percentage. When a product list is given, it is passed along to that calculation.
          outCircHist.setToBeChargePercentage(((Double) resValues.get(1)));
          outCircHist.setEndDateFullRent(ui.getUniqueItemFixedInfo().getEndDateFullRent());
          // The stock room is set only when the item has a location with a stock room. Because the
          // history object is reused, the stock room of an earlier item stays in place when this
          // item has none.
          if (ui.getUniqueItemFixedInfo().getStockRoomLocation() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom() != null)
          {
            outCircHist.setStockRoom(new StockRoom(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID()));
          }
          outCircHist.getSizeDefinition().setID(ui.getSizeDefinition().getID());
          this.pdOutOfCirculationHistory.create(outCircHist);


          //Set the new lease weeks

          ui.setLeaseWeeks(null);
          // After the history row is written, the item becomes customer owned and carries no
          // residual value. The history row has to be created first, because it records the
          // residual value from before this reset.
          ui.setResidualValueAmount(0d);
          ui.setResidualValue(0d);
          ui.setCustomerOwned(true);
          this.pdUniqueItem.updateResidualValueForLease(ui);
          
          // Start of MAG Extension
          if (ui.getStatus().getID() == statusUIStock)
          {
        	  // The move to customer-owned stock happens only for items still in stock status, and
        	  // only when the MAG module is present.
        	  if (AppServer.getInstance().hasModule("MAG"))
        		  this.stockRoomService.moveUIFromCustomerRelatedStockToCustomerOwnedStock(ui, customerID);
          }
      	  // End of MAG Extension

          proxyPL.setMessage(this.getResourceBundle().getString("msgBuyOut") + " " + ui.getPrimaryID());
          proxyPL.incrementSubUnitsBar();
        }

      }
    }
    catch (Exception e)
    {
      // Any failure stops the loop, so items that were already handled stay bought out. The error
      // message is passed to the progress listener and then to the server exception handler.
      proxyPL.setErrorMessage(this.getResourceBundle().getString("msgFailed_buy_out") + e.getMessage());
      ExceptionHandlerServer.handle(e);
    }
  }


  /**
   * Detaches a unique item's emblem. When the emblem returns to stock, an out-of-circulation row
   * is logged and, for products that record passive stock, the stock quantity is raised. In every
   * case the emblem link is removed at the end. Nothing happens if the emblem is not marked for
   * detach.
   */
  public void detachUniqueEmblem(UniqueItem uniqueitem, UniqueItemEmblem embl, RagReason ragReason) throws ServerArchipelException
  {
    boolean pool;
    long transactionTypeID = 15L;
    Date today = new Date (System.currentTimeMillis());
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());

    if (!embl.isDetach()) return;

    // Pool flag 1 means a pool item. Flag 2 is a non-pool item with a current wearer, and any
    // other value uses the last wearer or distribution point links.
    pool = (uniqueitem.getPoolItem() == 1);
    //DetachToStockReservationPerQualityGrade  --> retrieve the default quality grade
    long qualitygradeID = helperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", 1);

    if (embl.getProduct() != null && embl.isReturnToStock())
    {
      OutOfCirculationHistory oh = new OutOfCirculationHistory();
      oh.setProcessBusinessUnit(this.getSession().getCurrentBusinessUnit());
      oh.setForBusinessUnit(uniqueitem.getBusinessUnit());
      oh.setOutOfCircDate(timestamp);
      oh.setReasonCode(embl.getReturnReason());
      oh.setQuantity((int) (embl.getQuantity()));
      oh.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(today));
      oh.setOutOfCircWeek(ABSUtil.getWeekNumber(today));
      oh.setOutOfCircDay(ABSUtil.getABSDayOfWeek(today));
      oh.setRagReason(ragReason);
      if (!pool)
      {
        oh.setCustomer(uniqueitem.getCustomer());
      }
      else
      {// pool item
        // The customer of a pool item is found in this order: its current distribution point, then
        // its last distribution point link, then its related customer.
        if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null)
        {
          oh.setCustomer(((UniqueItemPool) uniqueitem).getDistributionPoint().getDepartment().getCustomer());
        }
        else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null)
        {
          oh.setCustomer(((UniqueItemPool) uniqueitem).getLastDistributionPointLink().getDepartmentLink().getCustomerLink().getCustomer());
        }
        else
        {
          oh.setCustomer(uniqueitem.getRelatedCustomer());
        }
      }
      oh.setStatus(1);

      if (!pool)
      {
        if (uniqueitem.getPoolItem() == 2)
        {  // item with already a actual wearer
          oh.setWearerEmployment(((UniqueItemNonPool) uniqueitem).getWearerEmployment());
          oh.setDistributionPoint(((UniqueItemNonPool) uniqueitem).getWearerEmployment().getDistributionPoint());
        }
        else if (uniqueitem.getLastWearerEmploymentLink() != null)
        {// item with link(s)
          WearerEmployment we = new WearerEmployment(uniqueitem.getLastWearerEmploymentLink().getID());
          this.pdWearerEmployment.loadWithoutWearerInventories(we);
          oh.setWearerEmployment(we);
          oh.setDistributionPoint(we.getDistributionPoint());
          // For a non-pool item without a direct customer, the customer is taken from the linked
          // wearer's or distribution point's department.
          if (oh.getCustomer() == null)
            oh.setCustomer(we.getDistributionPoint().getDepartment().getCustomer());
        }
        else if (uniqueitem.getLastDistributionPoint() != null)
        {
          DistributionPoint dp = uniqueitem.getLastDistributionPoint();
          this.pdDistributionPoint.loadRelatedInfo(dp);
          oh.setDistributionPoint(dp);
          if (oh.getCustomer() == null)
            oh.setCustomer(dp.getDepartment().getCustomer());
        }
      }
      else
      {// pool item

        oh.setWearerEmployment(null);

        if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null)
        {
          oh.setDistributionPoint(((UniqueItemPool) uniqueitem).getDistributionPoint());
        }
        else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null)
        {// item with link(s)
          oh.setDistributionPoint(((UniqueItemPool) uniqueitem).getLastDistributionPointLink().getDistributionPoint());
        }
        else
        {
          if (uniqueitem.getRelatedCustomer() != null)
          { // item with RelatedCustomer(not link)
            // When a pool item has only a related customer, the last distribution point of that
            // customer's last department is used.
            oh.setDistributionPoint(new DistributionPoint(this.pdCustomer.getLastDistibutionOfLastDepartment(uniqueitem.getRelatedCustomer().getID())));
          }
        }
      }
      oh.setProduct(embl.getProduct());
      oh.setSizeDefinition(embl.getSizeDefinition());
      oh.setWorkstationCode(this.getSession().getWorkstationCode());
      oh.setCustomerOwned(false);
      oh.setCustomerRelated(false);
      oh.setQualityGrade(new QualityGrade(qualitygradeID));
      oh.setStockRoom(embl.getReturnStockRoom());
      oh.setChargeType(1);
      // A history row is written only when a customer could be determined. Without one, no row is
      // created, but the stock booking below still goes ahead.
      if (oh.getCustomer() != null) // check if customer is known in history

        this.pdOutOfCirculationHistory.create(oh);
    }
    // The isDetach check is always true here because of the early return. Passive stock is
    // recorded only for products that have the flag set.
    if (embl.isDetach() && embl.isReturnToStock() && embl.getProduct() != null && embl.getProduct().isRecordPassiveStock())
    {

      //create or extend StockDefinitionPerItem
      long stockDefinitionPerItemID = this.stockRoomService.createOrGetStockDefinitionPerItem(
          embl.getReturnStockRoom().getID(),
          embl.getProduct().getID(),
          embl.getSizeDefinition().getID(),
          0,
          false, true,
          this.pdProduct.getSupplierInfo(embl.getProduct().getID()).getID());

      //create or extend StockReservationPerGrade
      long stockReservationPerGradeID = this.stockRoomService.createOrGetStockReservationPerGrade(stockDefinitionPerItemID, qualitygradeID, true);

      //create or extend StockQuantity
      if (embl.getStockRoomLocation() != null)
      {
        StockRoomLocation srl = null;
        srl = embl.getStockRoomLocation();
        // The return value of this call is not used. After it, the quantity at the emblem's
        // location is raised by the emblem quantity.
        this.pdStockQuantity.existsStockQuantityPerLocation(srl.getID(), stockReservationPerGradeID);
        this.pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, (int) embl.getQuantity(), srl.getID(), true);
      }
      else
      {
        // When the emblem has no location, the quantity is added to the grade reservation's
        // non-unique count instead.
        StockReservationPerGrade srpg = new StockReservationPerGrade(stockReservationPerGradeID);
        this.pdStockReservationPerGrade.loadInfo(srpg);
        srpg.setQtyNonUnique(srpg.getQtyNonUnique() + embl.getQuantity());
        this.pdStockReservationPerGrade.storeInfo(srpg);
      }
      //store StockTransaction
      long stockTransactionID = this.stockRoomService.createOrStoreStockTransaction(
          stockReservationPerGradeID,                         //stock StockReservationPerGradeID
          embl.getReturnReason().getID(), //reason ID
          embl.getQuantity(),                               //quantity
          false,                          //incremental
          transactionTypeID,              //transactionTypeID
          false,                          //isManual
          today,                          //transactionDate
          timestamp,                      //transactionTimeStamp
          -1,                             //dateSlip
          embl.getStockRoomLocation() != null ? embl.getStockRoomLocation().getID() : -1,
          -1,
          ""                              //reference
          );
      // The transaction is re-stamped with type 15 and its reservation once it has been created.
      this.pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, stockReservationPerGradeID);

      //create or extend SRLocationPerSRandProductAndCustomer
      ArrayList locations = new ArrayList();
      // A standard location is looked up only when the emblem has no location of its own. The
      // first non-customer-owned match gets a zero-quantity stock entry, so the product is placed
      // at that location.
      if (embl.getStockRoomLocation() == null)
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("stockRoom", 1, embl.getReturnStockRoom().getID(), 9);
        sc.addCondition("customer", 1, 0L, 9);
        sc.addCondition("product", 1, embl.getProduct().getID(), 9);
        sc.addCondition("customerOwned", 1, "N", 9);
        locations = this.pdStandardLocationPerProduct.getCollection(sc);
      }
      if (locations != null && locations.size() > 0)
      {
        StockRoomLocation srl = ((StandardLocationPerProduct) locations.get(0)).getStockRoomLocation();
        this.stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID, srl.getID(), 0, false);
      }

    }
    // The emblem link is removed even when nothing was returned to stock.
    this.pdUniqueItemEmblem.remove(embl.getID());
  }

  /**
   * Does the same work as detachUniqueEmblem for a template emblem, without a unique item. The
   * quantity is the quantity per garment times qty, for example 2 per garment on 3 garments gives
   * 6. Customer, wearer employment and distribution point come straight from the IDs passed in,
   * and the history row is written without a check for a customer.
   */
  public void detachNonUniqueEmblem(EmblemTemplateLine embl, RagReason ragReason, int qty, long customerID, long weareremploymentID, long dpointID) throws ServerArchipelException
  {
    if (!embl.isDetach()) return;

    Date today = new Date (System.currentTimeMillis());
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    long transactionTypeID = 15L;

    long qualitygradeID = helperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", 1);

    if (embl.getProduct() != null && embl.isReturnToStock())
    {
      OutOfCirculationHistory oh = new OutOfCirculationHistory();
      oh.setProcessBusinessUnit(this.getSession().getCurrentBusinessUnit());
      // Both the processing and the owning business unit are the session's current one.
      oh.setForBusinessUnit(this.getSession().getCurrentBusinessUnit());
      oh.setOutOfCircDate(timestamp);
      oh.setReasonCode(embl.getReturnReason());
      oh.setQuantity(embl.getQtyPerGarment() * qty);
      oh.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(today));
      oh.setOutOfCircWeek(ABSUtil.getWeekNumber(today));
      oh.setOutOfCircDay(ABSUtil.getABSDayOfWeek(today));
      oh.setRagReason(ragReason);
      oh.setCustomer(new Customer(customerID));
      oh.setStatus(1);
      oh.setWearerEmployment(new WearerEmployment(weareremploymentID));
      oh.setDistributionPoint(new DistributionPoint(dpointID));
      oh.setProduct(embl.getProduct());
      oh.setSizeDefinition(embl.getSizeDefinition());
      oh.setWorkstationCode(this.getSession().getWorkstationCode());
      oh.setCustomerOwned(false);
      oh.setCustomerRelated(false);
      oh.setQualityGrade(new QualityGrade(qualitygradeID));
      oh.setStockRoom(embl.getReturnStockRoom());
      oh.setChargeType(1);
      this.pdOutOfCirculationHistory.create(oh);
    }
    if (embl.isDetach() && embl.isReturnToStock() && embl.getProduct() != null && embl.getProduct().isRecordPassiveStock())
    {

      //create or extend StockDefinitionPerItem
      long stockDefinitionPerItemID = this.stockRoomService.createOrGetStockDefinitionPerItem(
          embl.getReturnStockRoom().getID(),
          embl.getProduct().getID(),
          embl.getSizeDefinition().getID(),
          0,
          false, true,
          this.pdProduct.getSupplierInfo(embl.getProduct().getID()).getID());

      //create or extend StockReservationPerGrade
      long stockReservationPerGradeID = this.stockRoomService.createOrGetStockReservationPerGrade(stockDefinitionPerItemID, qualitygradeID, true);

      //create or extend StockQuantity
      if (embl.getStockRoomLocation() != null)
      {
        StockRoomLocation srl = null;
        srl = embl.getStockRoomLocation();
        this.pdStockQuantity.existsStockQuantityPerLocation(srl.getID(), stockReservationPerGradeID);
        this.pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, (embl.getQtyPerGarment() * qty), srl.getID(), true);
      }
      else
      {
        StockReservationPerGrade srpg = new StockReservationPerGrade(stockReservationPerGradeID);
        this.pdStockReservationPerGrade.loadInfo(srpg);
        srpg.setQtyNonUnique(srpg.getQtyNonUnique() + embl.getQtyPerGarment() * qty);
        this.pdStockReservationPerGrade.storeInfo(srpg);
      }
      //store StockTransaction
      long stockTransactionID = this.stockRoomService.createOrStoreStockTransaction(
          stockReservationPerGradeID,                       //stock StockReservationPerGradeID
          embl.getReturnReason().getID(), //reason ID
          (embl.getQtyPerGarment() * qty),                        //quantity
          false,                          //incremental
          transactionTypeID,              //transactionTypeID
          false,                          //isManual
          today,                          //transactionDate
          timestamp,                      //transactionTimeStamp
          -1,                             //dateSlip
          embl.getStockRoomLocation() != null ? embl.getStockRoomLocation().getID() : -1,
          -1,
          ""                              //reference
          );
      this.pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, stockReservationPerGradeID);

      //create or extend SRLocationPerSRandProductAndCustomer
      ArrayList locations = new ArrayList();
      if (embl.getStockRoomLocation() == null)
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("stockRoom", 1, embl.getReturnStockRoom().getID(), 9);
        sc.addCondition("customer", 1, 0L, 9);
        sc.addCondition("product", 1, embl.getProduct().getID(), 9);
        sc.addCondition("customerOwned", 1, "N", 9);
        locations = this.pdStandardLocationPerProduct.getCollection(sc);
      }
      if (locations != null && locations.size() > 0)
      {
        StockRoomLocation srl = ((StandardLocationPerProduct) locations.get(0)).getStockRoomLocation();
        this.stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID, srl.getID(), 0, false);
      }
    }
  }

}
