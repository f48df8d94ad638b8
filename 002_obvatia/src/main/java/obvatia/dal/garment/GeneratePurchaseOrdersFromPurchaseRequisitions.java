package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 
 * This class takes as input a list of PurchaseRequisitions and creates for
 * them PurchaseOrders, PurchaseOrderLines and PurchaseOrderLineDetails. Since a
 * PurchaseOrder has one supplier, only PurchaseRequisitions that have the same
 * supplier can be "in" the same PurchaseOrder. So depending on the supplier of
 * the PurchaseRequisitions in a collection, they will be aggregated in 1 or
 * more PurchaseOrders.
 * 
 * For each PurchaseRequisition:
 * 
 * 1. Determine the PurchaseOrder to which the PurchaseRequisition is being
 * added. 2. If no PurchaseOrder is found create a new one 3. Determine the
 * PurchaseOrderLine to which the PurchaseRequisition is being added; this
 * PurchaseOrderLine has for instance the same Product, Size, Grade and
 * Modifications. 4. If a PurchaseOrderLine is found, merge the
 * PurchaseRequisition with the PurchaseOrderLine, otherwise create a new one.
 * The quantity ordered on the PurchaseOrderLine will be the sum of the qty of
 * all PurchaseRequisitions being merged into it. 5. Link the backorders of the
 * PurchaseRequisition to the PurchaseOrderLineDetail and remove the
 * PurchaseRequisition.
 */

@Service @Scope(value = "prototype") public class GeneratePurchaseOrdersFromPurchaseRequisitions implements
    MethodObject
{
  private IPDOrderPriority            pdOrderPriority;
  private IPDPurchaseOrderHeader      pdPurchaseOrderHeader;
  private IPDPurchaseOrderLine        pdPurchaseOrderLine;
  private IPDMarketSegment            pdMarketSegment;
  private IPDBackOrderRequisitionWOL  pdBackOrderRequisitionWOL;
  private IPDBackOrderRequisitionWOLE pdBackOrderRequisitionWOLE;
  private IPDPurchaseOrderLineDetail  pdPurchaseOrderLineDetail;
  private IPDBackOrderPurchaseOrderWOL  pdBackOrderPurchaseOrderWOL;
  private IPDBackOrderPurchaseOrderWOLE pdBackOrderPurchaseOrderWOLE;
  private IPDPurchaseRequisition pdPurchaseRequisition;
  private IPDSupplier            pdSupplier;
  private IPDBusinessUnit        pdBusinessUnit;

  private Session       session = AppServer.getCurrentSession();
  private MarketSegment marketSegment;

  public OrderPriority getOrderPriorityForPurchaseOrderCategory(boolean allowCombinationOfPurchaseCategories,
      int purchaseRequisitionPurchaseCategory) throws ServerArchipelException
  {
    OrderPriority orderPriority;
    if (allowCombinationOfPurchaseCategories)
    {
      orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(1);
    }
    else
    {
      orderPriority = pdOrderPriority
          .getDefaultPriorityForPurchaseOrderCategory(purchaseRequisitionPurchaseCategory);

    }
    return orderPriority;
  }

  public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> preqList,
      boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException
  {
    long statusWaitingForApproval = AppServer.getInstance().getStatusID("PO", "05",
        this.session.getLocale());
    long statusNew = AppServer.getInstance().getStatusID("PO", "10", this.session.getLocale());
    // Newly created PurchaseOrderHeaders for internal POs
    ArrayList<PurchaseOrderHeader> internalPOHList = new ArrayList<PurchaseOrderHeader>();
    // Holds the status for the requisition being processed; it is reassigned on every iteration
    // from the supplier type and the AUTOMPROCINTPO setting.
    long statusID = -1;
    try
    {
      // The internal-PO market segment is resolved once per run; if the default ID is not
      // positive, marketSegment keeps its previous value, which may be null.
      if (hasERPINTEGRATION())
      {
        long marketSegmentID = pdMarketSegment.getDefaultMarketSegmentForInternalPO();
        if (marketSegmentID > 0)
        {
          marketSegment = new MarketSegment(marketSegmentID);
        }
      }
      int purchaseCategory = 1;
      OrderPriority orderPriority = null;

      // With combination disallowed, requisitions are sorted by purchase category, and -1 forces a
      // priority lookup for the first requisition. Because of the sort, each category switch
      // happens once, e.g. categories 3,1,3 become 1,3,3 and need two lookups instead of three.
      if (!allowCombinationOfPurchaseCategories)
      {
        // Sort the PurchaseRequisitions on purchaseCategory.
        Collections.sort(preqList, new MyPurchaseRequisitionsComparator());
        purchaseCategory = -1;
      }
      else
      {
        // With combination allowed, every requisition shares the category-1 priority, so it is
        // looked up once before the loop.
        orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseCategory);
      }

      Iterator<PurchaseRequisition> itPreq = preqList.iterator();

      while (itPreq.hasNext())
      {
        PurchaseRequisition preq = itPreq.next();

        if (allowCombinationOfPurchaseCategories == false && purchaseCategory != preq.getPurchaseCategory())
        {
          // Set new OrderPriority
          purchaseCategory = preq.getPurchaseCategory();
          orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseCategory);
        }
        // Get other information of supplier(of the PR)
        Supplier supplier = preq.getSupplier();
        pdSupplier.loadInfo(supplier);
        // Only when AUTOMPROCINTPO is 2 and the supplier type is 1 does the PO start as new; every
        // other case waits for approval.
        if (getUseAutomProcIntPO() == 2 && supplier.getSupplierType() == 1)
        {
          // If we do Automatic processing of internal purchase orders
          // set status new rather than waitingforapproval for internal
          // POs
          statusID = statusNew;
        }
        else
        {
          statusID = statusWaitingForApproval;
        }
        // Try to get a PO for the supplier.
        PurchaseOrderHeader poh = pdPurchaseOrderHeader.getPOHForPurchaseRequisition(preq, orderPriority, statusID);
        if (poh == null)
        {
          // Create a PurchaseOrder
          poh = createPurchaseOrder(preq, orderPriority,statusID);
          // Only newly created headers of type 1 are returned; headers that already existed are
          // not added to the result.
          if (poh.getPurchaseorderType() == 1)
          {
            internalPOHList.add(poh);
          }
        }
        ArrayList<PurchaseOrderLine> poLines = poh.getAllPurchaseOrderLines();
        if (poLines == null)
        {
          poLines = new ArrayList<>();
          poh.setAllPurchaseOrderLines(poLines);
        }

        // Calculate the total qty for similar Preq
        // qty price breaks.
        int aggregateQtySum = 0;
        // The price-break quantity sums every requisition in the whole input list with the same
        // supplier, ordering terms and delivery days whose recalc flag is 2. This includes the
        // current one if it qualifies, and also ones already removed earlier in the loop, e.g.
        // three matching requisitions of 10, 20 and 30 give a sum of 60 for each of them.
        if (preq.getSupplierOrderingTerms() != null)
        {
          for (PurchaseRequisition pr : preqList)
          {
            if (pr.getSupplier().getID() == preq.getSupplier().getID()
                && pr.getSupplierOrderingTerms() != null
                && pr.getSupplierOrderingTerms().getID() == preq.getSupplierOrderingTerms().getID()
                && pr.getRecalcNeeded() == 2
                && pr.getSupplierdeliverydays() == preq.getSupplierdeliverydays())
            {
              // Same supplier, ordering terms and delivery days.
              aggregateQtySum += pr.getQtyToOrder();
            }
          }
          IPurchaseRequisitionPriceFinder priceFinder = PurchaseRequisitionPriceFinderFactory
              .getDefaultPriceFinder();
          priceFinder.recalculatePrice(aggregateQtySum, preq);
          // An aggregate price of zero or less leaves the requisition's own purchase price in
          // place.
          if (preq.getAggregatePrice() > 0)
          {
            preq.setPurchasePrice(preq.getAggregatePrice());
          }
        }

        // Create a POLine. It will contain the PurchaseRequisition itself!
        // and is only created if necessary.
        PurchaseOrderLine pol = getPurchaseOrderLine(poLines, preq);
        // The new line is added to the in-memory list so later requisitions in the same run can
        // merge into it.
        if (pol == null)
        {
          pol = createPurchaseOrderLine(preq, poh);
          poh.getAllPurchaseOrderLines().add(pol);
        }
        else
        {
          // Update the QuantityOrdered with the quantity present in the
          // preq
          pdPurchaseOrderLine.updateByAddingToColumn("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID", pol.getID(),
              "QUANTITYORDERED", preq.getQtyToOrder());
          pol.setQuantityOrdered(preq.getQtyToOrder() + pol.getQuantityOrdered());
        }
        // Recalculate the orderamount on the purchaseOrder
        double amount = pol.getQuantityOrdered()
            * (preq.getAggregatePrice() > 0 ? preq.getAggregatePrice() : preq.getPurchasePrice());
        pdPurchaseOrderHeader.updateByAddingToColumn("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID", poh.getID(),
            "ORDERAMOUNT", amount);

        // Get all the POLineDetails belonging to the POLine.

        ArrayList<PurchaseOrderLineDetail> poldLines = pdPurchaseOrderLineDetail.loadAll(pol.getID());

        // Create a PurchaseOrderLineDetail. It will contain the
        // PurchaseRequisition itself!
        pol.setAllPurchaseOrderLineDetail(poldLines);
        PurchaseOrderLineDetail pold = getPurchaseOrderLineDetail(poldLines, preq);
        if (pold == null)
        {
          pold = createPurchaseOrderLineDetail(preq, pol);
          // Add it to the collection. The collection should already be
          // initialized!
          pol.getAllPurchaseOrderLineDetail().add(pold);
        }
        else
        {
          // Update the QuantityOrdered with the quantity present in the
          // preq
          pdPurchaseOrderLineDetail.updateByAddingToColumn("PURCHASEORDERLINEDETAIL",
              "PURCHASEORDERLINEDETAIL_ID", pold.getID(), "QUANTITYORDERED", preq.getQtyToOrder());
        }
        // Backorders are linked to the detail before the requisition is removed, so their link is
        // not lost.
        ArrayList<Long> backOrderExecutionWOLIDList = pdBackOrderRequisitionWOL.getBackOrderExecutionWOLIDs(preq
            .getID());
        pdBackOrderPurchaseOrderWOL.createBackOrderPurchaseWOLForPreqExecutionList(pold.getID(),
            backOrderExecutionWOLIDList);

        ArrayList<Long> backOrderExecutionWOLEIDList = pdBackOrderRequisitionWOLE.getBackOrderExecutionWOLEIDs(preq
            .getID());
        pdBackOrderPurchaseOrderWOLE.createBackOrderPurchaseWOLEForPreqExecutionList(pold.getID(),
            backOrderExecutionWOLEIDList);

        // at this point the preq can safely be removed
        // the backorder is recorded
        pdPurchaseRequisition.remove(preq.getID());

      }
    }
    catch (Exception e)
    {
      // Any failure ends the whole loop; the list returned may then be partial.
      ExceptionHandlerServer.handle(e);

    }

    return internalPOHList;
  }

  /**
   * Creates and persists a header from the first requisition for its supplier. The order amount
   * starts as this requisition's rounded amount.
   */
  private PurchaseOrderHeader createPurchaseOrder(PurchaseRequisition preq, OrderPriority orderPriority,long statusID) throws ServerArchipelException
  {
    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
    Supplier supplier = preq.getSupplier();
    PurchaseOrderHeader poh = new PurchaseOrderHeader();
    poh.setStockRoom(preq.getStockRoom());
    poh.setSupplier(supplier);
    poh.setShipTo(preq.getShipTo());
    poh.setDeliveryPointLinkId(preq.getDeliveryPoint());
    poh.setOrderPriority(orderPriority);
    poh.setOrigin(6);
    // The business unit comes from the stockroom's managing unit and is needed below to build the
    // sequence name.
    poh.setBusinessUnit(preq.getStockRoom().getManagedByBU());
    poh.setOrderDate(currentDate);
    poh.setOrderUser_id(this.session.getSysUserProfile().getID());
    poh.setRequestedDate(preq.getExpectedDeliveryDate());
    poh.setOrdertype(0);

    // This must be the currency of the supplier!!!!
    poh.setCurrency(supplier.getCurrency());
    // The type of our Supplier! This means internal POs or external POs
    poh.setPurchaseorderType(supplier.getSupplierType());
    poh.setSupplyingStockroom(supplier.getSupplyingStockroom());
    poh.setRemark(supplier.getOrderFormRemark());
    poh.setErpExport(true);
    poh.setShipToStockroom(preq.getShipToStockroom());
    poh.setBillToCompany(preq.getBillToCompany());
    double amount = getPurchaseRequisitionAmount(preq);
    poh.setOrderAmount(amount);
    poh.setLegalEntity(preq.getLegalEntity());
    // Set shipment type
    poh.setShipmentType(supplier.getShipmentType());
    // For internal POs with AUTOMPROCINTPO 2, the order number comes from a per-business-unit
    // sequence whose name is the prefix plus the unit code. If this fails, the error is handled
    // and the header is still created without a number.
    if (getUseAutomProcIntPO() == 2 && poh.getPurchaseorderType() == 1)
    {
      BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(poh.getBusinessUnit().getID());
      // If we have AUTOMPROCINTPO 2, give purchase order directly an ordernumber and immediately 
      // set status to new
      poh.setApprovalDate(new java.sql.Date(System.currentTimeMillis()));
      try
      {
        poh.setPurchaseOrderNumber(pdPurchaseOrderHeader
            .getSequenceNextVal("SEQ_PURCHASEORDER_" + bu.getCode()));
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);

      }

    }
    poh.setStatus(new Status(statusID));
    pdPurchaseOrderHeader.create(poh);
    return poh;
  }

  /**
   * Orders requisitions by ascending purchase category only; requisitions with equal categories
   * compare as 0.
   */
  public static class MyPurchaseRequisitionsComparator implements Comparator<PurchaseRequisition>
  {

    @Override
    public int compare(PurchaseRequisition preq1, PurchaseRequisition preq2)
    {
      int result = 0;
      if (preq1.getPurchaseCategory() > preq2.getPurchaseCategory())
      {
        result = 1;
      }
      else if (preq1.getPurchaseCategory() < preq2.getPurchaseCategory())
      {
        result = -1;
      }
      return result;
    }
  }

  /**
   * Returns the first line whose product, size, grade, unique flag, supplier prewash and all three
   * modifications match. A modification matches when both sides are null or both IDs are equal.
   */
  private PurchaseOrderLine getPurchaseOrderLine(ArrayList<PurchaseOrderLine> poLines, PurchaseRequisition preq)
  {
    Iterator<PurchaseOrderLine> itPoline = poLines.iterator();
    PurchaseOrderLine pol = null;
    PurchaseOrderLineDetail pold = null;
    boolean lineFound = false;
    // The integer flag is turned into a boolean so it can be compared with the line's
    // isUniqueitem.
    boolean preqCodeUniquelyBySupplier = preq.getCodeUniquelyBySupplier() == 1;
    while (itPoline.hasNext() && lineFound == false)
    {
      PurchaseOrderLine line = itPoline.next();
      lineFound = preq.getProduct().getID() == line.getProduct().getID();

      lineFound = lineFound && preq.getSizeDefinition().getID() == line.getSizeDefinition().getID();
      lineFound = lineFound && preq.getRequestedGrade().getID() == line.getQualityGrade().getID();
      lineFound = lineFound && preqCodeUniquelyBySupplier == line.isUniqueitem();
      lineFound = lineFound && preq.getPreWashBySupplier() == line.getPrewashBySupplier();

      lineFound = lineFound
          && ((preq.getModification1() == null && line.getModification1() == null) || (preq.getModification1() != null
              && line.getModification1() != null && preq.getModification1().getID() == line.getModification1()
              .getID()));

      lineFound = lineFound
          && ((preq.getModification2() == null && line.getModification2() == null) || (preq.getModification2() != null
              && line.getModification2() != null && preq.getModification2().getID() == line.getModification2()
              .getID()));

      lineFound = lineFound
          && ((preq.getModification3() == null && line.getModification3() == null) || (preq.getModification3() != null
              && line.getModification3() != null && preq.getModification3().getID() == line.getModification3()
              .getID()));
      if (lineFound == true)
      {
        pol = line;
      }
    }
    return pol;
  }

  /**
   * Copies the matching keys from getPurchaseOrderLine so later requisitions with the same keys
   * can merge into this line. On an exception, the handler runs and the unsaved line is still
   * returned.
   */
  private PurchaseOrderLine createPurchaseOrderLine(PurchaseRequisition preq, PurchaseOrderHeader poh) throws ServerArchipelException
  {
    PurchaseOrderLine pol = new PurchaseOrderLine();
    try
    {
      pol.setPurchaseOrderHeader(poh);
      pol.setProduct(preq.getProduct());
      pol.setSizeDefinition(preq.getSizeDefinition());
      pol.setQualityGrade(preq.getRequestedGrade());
      boolean codeUniquelyBySupplier = preq.getCodeUniquelyBySupplier() == 1;
      pol.setUniqueitem(codeUniquelyBySupplier);
      pol.setPrewashBySupplier(preq.getPreWashBySupplier());
      pol.setModification1(preq.getModification1());
      pol.setModification2(preq.getModification2());
      pol.setModification3(preq.getModification3());
      pol.setAggSupplierProductSize(preq.getAggSupplierProductSize());
      // Supplier codes come from the aggregate supplier product when one is present. Otherwise,
      // for internal POs only, the own product and size codes are used.
      if (preq.getAggSupplierProductSize() != null)
      {
        AggSupplierProduct aggSuppProduct = preq.getAggSupplierProductSize().getAggSupplierProduct();
        pol.setSupplierProductCode(aggSuppProduct.getCode());
        pol.setSupplierSizeCode(preq.getAggSupplierProductSize().getSize().getCode());
        if (aggSuppProduct.getRemark() != null)
        {

          // The remark is cut to at most 300 characters, e.g. a 450-character remark keeps
          // characters 0 to 299.
          pol.setRemark(aggSuppProduct.getRemark().substring(0, 
              (aggSuppProduct.getRemark().length()>300 ? 300 : aggSuppProduct.getRemark().length())));
        }
      }
      else if (poh.getPurchaseorderType() == 1)
      {
        pol.setSupplierProductCode(preq.getProduct().getCode());
        pol.setSupplierSizeCode(preq.getSizeDefinition().getCode());
      }
      pol.setSupplierOrderingTerms(preq.getSupplierOrderingTerms());
      pol.setSupplierPriceTerms(preq.getSupplierPriceTerms());
      pol.setSupplierDeliveryDays(preq.getSupplierdeliverydays());
      pol.setQuantityOrdered(preq.getQtyToOrder());

      pol.setPurchasePrice(preq.getPurchasePrice());
      if (hasFININTERFACEPOS())
      {
        pol.setTaxCode("T");
      }
      if (hasERPINTEGRATION() && poh.getPurchaseorderType() == 1)
      { // If we have ERP and it is an internal company, set Market Segment
        pol.setMarketSegment(marketSegment);
      }
      long polID = pdPurchaseOrderLine.create(pol);
      pol.setID(polID);

    }
    catch (Exception e)

    {
      ExceptionHandlerServer.handle(e);
    }
    return pol;
  }

  /**
   * A detail matches on customer (both null or equal IDs), customer-owned flag, prewash and origin
   * 0; only details created here have origin 0.
   */
  private PurchaseOrderLineDetail getPurchaseOrderLineDetail(ArrayList<PurchaseOrderLineDetail> polDetails,
      PurchaseRequisition preq)
  {
    Iterator<PurchaseOrderLineDetail> itPolDetail = polDetails.iterator();
    PurchaseOrderLineDetail pold = null;
    boolean lineFound = false;
    while (itPolDetail.hasNext() && lineFound == false)
    {
      PurchaseOrderLineDetail lineDetail = itPolDetail.next();
      lineFound = ((preq.getCustomer() == null && lineDetail.getCustomerLink() == null) || (preq.getCustomer() != null
          && lineDetail.getCustomerLink() != null && preq.getCustomer().getID() == lineDetail.getCustomerLink()
          .getID()));
      lineFound = lineFound && preq.isCustomerOwned() == lineDetail.isCustomerOwned();
      lineFound = lineFound && preq.getPreWash() == lineDetail.getPrewash();
      lineFound = lineFound && lineDetail.getOrigin() == 0;
      if (lineFound == true)
      {
        pold = lineDetail;
      }
    }
    return pold;
  }

  /**
   * Origin 0 marks the detail as created from a requisition, which is what
   * getPurchaseOrderLineDetail matches on.
   */
  private PurchaseOrderLineDetail createPurchaseOrderLineDetail(PurchaseRequisition preq, PurchaseOrderLine pol) throws ServerArchipelException
  {
    PurchaseOrderLineDetail pold = new PurchaseOrderLineDetail();
    try
    {
      pold.setPurchaseOrderLine(pol);
      if (preq.getCustomer() != null)
      {
        pold.setCustomerLink(new CustomerLink(preq.getCustomer().getID()));
      }
      pold.setCustomerOwned(preq.isCustomerOwned());
      pold.setPrewash(preq.getPreWash());
      pold.setQuantityOrdered(preq.getQtyToOrder());
      pold.setOrigin(0);
      long poldID = pdPurchaseOrderLineDetail.create(pold);
      pold.setID(poldID);
    }
    catch (Exception e)

    {
      ExceptionHandlerServer.handle(e);

    }
    return pold;
  }

  /**
   * Returns the amount of the PurchaseRequisition.
   * 
   * @param preq
   * @return the amount of the PurchaseRequisition
   */
  private double getPurchaseRequisitionAmount(PurchaseRequisition preq)
  {
    // Do not include qtyDeliverable in the calculation of the order amount
    double amount = preq.getQtyToOrder() * preq.getPurchasePrice();
    // The amount is rounded to the supplier currency's invoice decimals, e.g. 3 x 1.235 with 2
    // decimals gives 3.71 if ABSUtil rounds half up.
    amount = ABSUtil.round(amount, preq.getSupplier().getCurrency().getInvoiceAmountDecimals());
    return amount;
  }

  /**
   * This method will check if the plant has the ERP integration module.
   */
  private boolean hasERPINTEGRATION()
  {
    boolean hasERPINTEGRATION = false;
    try
    {
      hasERPINTEGRATION = AppServer.getInstance().hasModule(
          this.session.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
    }
    catch (Exception e)
    {
      // A failed module lookup is logged and treated as the module being absent.
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return hasERPINTEGRATION;
  }

  /**
   * This method will check if the plant has the finance interface module for POS
   */
  private boolean hasFININTERFACEPOS()
  {
    boolean hasFININTERFACEPOS = false;
    try
    {
      hasFININTERFACEPOS = AppServer.getInstance().hasModule(
          this.session.getCurrentBusinessUnit().getPlant().getCode(), "FININTERFACEPOS");
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return hasFININTERFACEPOS;
  }

  /**
   * This method returns the setting for automatic processing of internal purchase orders.
   * 
   * @return the AUTOMPROCINTPO setting value, 0 if it could not be read
   */
  private int getUseAutomProcIntPO()
  {
    int useAutomProcIntPO = 0;
    try
    {
      useAutomProcIntPO = AppServer.getInstance().getIntSettingValue(
          this.session.getCurrentBusinessUnit().getPlant(), "AUTOMPROCINTPO");
    }
    catch (Exception e)
    {
      // A failed setting read yields 0, which disables automatic processing of internal POs.
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return useAutomProcIntPO;
  }
}
