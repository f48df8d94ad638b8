package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSalesPriceTableRowHelper;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDDiscountListPerCustomer;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDReferenceWeighing;
import obvatia.dal.delivery.IPDReferenceWeighingDetails;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.product.IPDProductSize;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service bean for contracts, price lists, contract purchase orders, reference weighings
 * and price ratification. Most methods pass straight through to one data-access object. The
 * class-level proxy and transaction annotation apply to every method. Methods that also carry
 * doCommit = true commit their work as one unit, so a failure in any step is not committed.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr
{

   transient private IPDStandardDelivery pdStandardDelivery;
   transient private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
   transient private IPDWearer pdWearer;
   transient private IPDProductSize pdProductSize;
   transient private IPDGeneralPriceList pdGeneralPriceList;
   transient private IPDGeneralDiscountList pdGeneralDiscountList;
   transient private IPDGeneralSalesPrice pdGeneralSalesPrice;
   transient private IPDPriceListPerCustomer pdPriceListPerCustomer;
   transient private IPDCustomerSalesPrice pdCustomerSalesPrice;
   transient private IPDDiscountListPerCustomer pdDiscountListPerCustomer;
   transient private IPDCustomerActivities pdCustomerActivities;
   transient private IPDContractCustomer pdCustomerContracts;
   transient private IPDContract pdContract;
   transient private IPDContractPriceList pdContractPriceList;
   transient private IPDContractPurchaseOrder pdContractPurchaseOrder;
   transient private IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
   transient private IPDInvoiceLineType pdInvoiceLineType;
   transient private IPDReferenceWeighing pdReferenceWeighing;
   transient private IPDReferenceWeighingDetails pdReferenceWeighingDetails;
   transient private IPDContractCompliancy pdContractCompliancy;
   transient private IPDContractAttribute pdContractAttribute;

   // Contracts  ********************************************************************************************************
   @AbsTransactional(doCommit = true)
   public void updateEndDateOnCustContract(ContractCustomer contractCust) throws ServerArchipelException
   {
      pdCustomerContracts.updateEndDateOnCustContract(contractCust);
   }

   /**
    * The three updates run in one committed transaction. The contract price list is marked not
    * agreed ("N"), the general list's USAGE is reset to 0, and the per-customer links for that
    * price type are removed. If any one of them throws, none of them is committed.
    */
   @AbsTransactional(doCommit = true)
   public void disconnectPriceListFromContract(long gpl_ID, long cpl_ID, int pricetype) throws ServerArchipelException
   {
      // The agreed flag is stored as the string "N", while usage below is stored as the number 0.
      pdContractPriceList.updateColumn("CONTRACTPRICELIST", "AGREED", cpl_ID, "N");
      pdGeneralPriceList.updateColumn("GENERALPRICELIST", "USAGE", gpl_ID, 0);
      pdPriceListPerCustomer.disconnectPriceListFromContract(gpl_ID, pricetype);
   }
   
   public boolean isPriceListInUseByCustomers(long gpl_id, int priceType) throws ServerArchipelException
   {
      return pdPriceListPerCustomer.isPriceListInUseByCustomers(gpl_id, priceType);
   }

   /**
    * The contract price list row is removed before the general price list it refers to. This order
    * keeps a referencing row from outliving its target within the transaction.
    */
   @AbsTransactional(doCommit = true)
   public void deletePriceListFromContractAndGeneralPriceList(long cpl_id, long gpl_id) throws ServerArchipelException
   {
      pdContractPriceList.remove(cpl_id);
      pdGeneralPriceList.remove(gpl_id);
   }

   /**
    * Returns false unless the data-access check finds prices for this price list and price type.
    */
   public boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException
   {
      boolean arePricesDefinedForPriceList = false;
      arePricesDefinedForPriceList = pdGeneralPriceList.arePricesDefinedForPriceList(generalPriceListID, priceType);
      return arePricesDefinedForPriceList;
   }

   // Standard deliveries ********************************************************************************************************
   public long getDeliveryPointOfEmployment(long wearerID, int seqNr) throws ServerArchipelException
   {
      return pdWearer.getDeliveryPointOfEmployment(wearerID, seqNr);
   }

   public Map<Integer, List<Integer>> calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) throws ServerArchipelException
   {

      // The bean is fetched on each call, not injected, so each calculation uses whatever instance
      // the container supplies at that moment.
      DeliverySchemeProcedures dsp = Main.getBean(DeliverySchemeProcedures.class);
      return dsp.calculateVisitScheme(customerID, departmentID, year, stdDeliveryLine, languageID);
   }

   public long getCutOffDateForProduct(long customerID, long productID) throws ServerArchipelException
   {
      // The cut-off date is returned as a long made by ABSUtil from the data-access date.
      return ABSUtil.fromDateToLong(pdCustomerActivities.getCutOffDateForProduct(customerID, productID));
   }

   //  PLPD *****************************************************************************************************
   public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID) throws ServerArchipelException
   {
      return pdProductListPerDistributionPoint.getPLPDCollectionForInventoryTab(sc, distribPointID);
   }

   public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdID) throws ServerArchipelException
   {
      return pdProductListPerDistributionPoint.getProductListPerDistributionPointForInventory(plpdID);
   }

   //Customer Prices ********************************************************************************************************
   public ArrayList getCustomerSalesPricesOptimized(SelectionCriteria sc) throws ServerArchipelException
   {
      ArrayList data = null;
      ArrayList results = new ArrayList();

      // The module flags and the label are read once, before the loop, so every row on the page is
      // mapped with the same settings.
      ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
      boolean hasMASTERACCOUNTMANAGEMENT = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
      boolean hasPriceRatification = AppServer.getInstance().hasModule("PRICERATIFICATION");
      // Charge-special-size pricing counts for sales only when the module is present and the
      // CHANGESWEEKRELATEDTOMAX setting selects a sales price type. If either check fails, rows
      // are mapped without it.
      boolean isChargeSpecialSizeDefinedForSales = (AppServer.getInstance().hasModule("CHARGESPECIALSIZE") && PriceTypeBySSChargeSpecialSize.isForSalesPrice(AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX")));

      data = pdCustomerSalesPrice.getCollection(sc);
      // When the caller asks from row 0, the raw GenericPrice collection is returned as it is.
      // Only later pages are mapped to table rows, so callers must handle both element types
      // depending on the begin row they pass.
      if (sc.getBeginRow() == 0)
      {  // begin row 0: the collection is returned without mapping to rows
         return data;
      }

      GenericPrice gp;
      CustomerSalesPriceTableRowHelper rowHelper;

      // An empty collection gives an empty result list, never null.
      for (Iterator it = data.iterator(); it.hasNext();)
      {
         gp = (GenericPrice) it.next();

         // A new helper is built for each row with the same arguments. If one helper is shared
         // across rows, check first that mapObjectToRow keeps no state between calls.
         rowHelper = new CustomerSalesPriceTableRowHelper(AppServer.getInstance(), res.getString("lblMultiple"), getSession().getCurrentLanguage(), hasMASTERACCOUNTMANAGEMENT, hasPriceRatification, isChargeSpecialSizeDefinedForSales);
         results.add(rowHelper.mapObjectToRow(gp));
      }
      return results;
   }

   public GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long date, boolean hasImageCare) throws ServerArchipelException
   {
      // The date arrives as a long and is converted with ABSUtil before the lookup.
      // findBudgetPrice below follows the same rule.
      return Main.getBean(PricesPDHelper.class).findInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, ABSUtil.fromLongToDate(date), hasImageCare);
   }

   public GenericPrice findBudgetPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, long date) throws ServerArchipelException
   {
      return Main.getBean(PricesPDHelper.class).findBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, ABSUtil.fromLongToDate(date));
   }

   //General Price Lists ********************************************************************************************************
   public ArrayList getGeneralPriceLists(SelectionCriteria sc) throws ServerArchipelException
   {
      return pdGeneralPriceList.getCollection(sc);
   }

   public long getNextDeliveryDatePerSDL(long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk)
           throws ServerArchipelException
   {
      // The next delivery date is counted from the current server time, not from a date the caller
      // passes. The -1L fills a parameter with no specific value here.
      Date date = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(new Date(System.currentTimeMillis()), customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, -1L, perPLPC, productID, sizeDefinitionID, fmID, isOutscanBulk);
      // Dates cross this interface as long values. ABSUtil converts them in both directions, here
      // and in the price lookups below.
      return ABSUtil.fromDateToLong(date);
   }

   public double calculateActualReplacementPrice(ProductListPerCustomer plpc, UniqueItemFixedInfo uif) throws ServerArchipelException
   {

      // The replacement price is worked out by contractService from the product list entry and the
      // unique item's fixed info.
      return contractService.calculateActualReplacementPrice(plpc, uif);
   }

   // Contract Purchase Orders ****************************************************************************************************/
   public ArrayList getAllContractPurchaseOrders(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException
   {
      return pdContractPurchaseOrder.getCollection(sc, showOnlyActive);
   }

   public PersistentObject getContractPurchaseOrder(long id) throws ServerArchipelException
   {
      // The object is built with only its id set. load then fills the remaining fields from
      // storage. The same pattern is used for purchase order lines, reference weighings and their
      // details.
      ContractPurchaseOrder obj = new ContractPurchaseOrder(id);
      pdContractPurchaseOrder.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addContractPurchaseOrder(ContractPurchaseOrder cpo) throws ServerArchipelException
   {
      // The add and update of purchase orders go through contractService. Deleting a purchase
      // order calls the data-access object directly.
      return contractService.addContractPurchaseOrder(cpo);
   }

   @AbsTransactional(doCommit = true)
   public void updateContractPurchaseOrder(ContractPurchaseOrder cpo) throws ServerArchipelException
   {
      contractService.updateContractPurchaseOrder(cpo);
   }

   @AbsTransactional(doCommit = true)
   public void deleteContractPurchaseOrder(long id) throws ServerArchipelException
   {
      pdContractPurchaseOrder.remove(id);
   }

   @AbsTransactional(doCommit = true)
   public void updateContractPOInvLineTypeCollection(ArrayList parentIDs, ArrayList contractPOInvLineType) throws ServerArchipelException
   {
      // Both statements take their parameters as (purchase order id, invoice line type id). The
      // insert also takes user and timestamp, and updateRelatedChildren fills those positions.
      String addSqlStatement = "insert into CONTRACTPOINVOICELINETYPE(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
      String removeSqlStatement = "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";
      // Only the first parent id is used. The caller must pass at least one Long, or get(0) or the
      // cast throws.
      pdInvoiceLineType.updateRelatedChildren(addSqlStatement, removeSqlStatement, (Long) parentIDs.get(0), contractPOInvLineType);
   }

   public ArrayList loadContractPOInvLineTypeCollection(ArrayList parentIDs) throws ServerArchipelException
   {
      // The column list follows the insert above. Keep the two in step if the table changes.
      String loadSqlStatement = "select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? ";
      // The class name tells the loader which type to build for each child row. It must match a
      // real class path.
      return pdInvoiceLineType.loadRelatedChildren(loadSqlStatement, (Long) parentIDs.get(0), "obvatia.bl.billing.InvoiceLineType");
   }

   public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException
   {
      return pdContractPurchaseOrder.existDifferentDefBUForCustLinkedToPO(contractPurchaseOrderID);
   }

   //Contract PO Lines ****************************************************************************************************
   public PersistentObject getContractPurchaseOrderLine(long id) throws ServerArchipelException
   {
      ContractPurchaseOrderLine obj = new ContractPurchaseOrderLine(id);
      pdContractPurchaseOrderLine.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addContractPurchaseOrderLine(ContractPurchaseOrderLine obj) throws ServerArchipelException
   {
      return pdContractPurchaseOrderLine.create(obj);
   }

   @AbsTransactional(doCommit = true)
   public void updateContractPurchaseOrderLine(ContractPurchaseOrderLine obj) throws ServerArchipelException
   {
      pdContractPurchaseOrderLine.store(obj);
   }

   @AbsTransactional(doCommit = true)
   public void deleteContractPurchaseOrderLine(long id) throws ServerArchipelException
   {
      pdContractPurchaseOrderLine.remove(id);
   }

   @AbsTransactional(doCommit = true)
   public void updatePLPDQtyCurrentYear(long plpdID, long qty) throws ServerArchipelException
   {
      // The quantity is boxed to a Long so updateColumn writes it as a numeric value.
      pdProductListPerDistributionPoint.updateColumn("PRODUCTLISTPERDISTRIBPOINT", "PLANNEDDELQTYCURRENTYEAR", plpdID, Long.valueOf(qty));
   }

   public boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode) throws ServerArchipelException
   {
      return pdGeneralSalesPrice.isPriceForVolume1(prod_id, size_id, gpl_id, gsp_id, mode);
   }

   public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException
   {
      return pdGeneralPriceList.hasGeneralPriceListWithVolumePricing(cust_id, prod_id, size_id);
   }

   public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID) throws ServerArchipelException
   {
      return pdStandardDelivery.noOfCPSameCombinedTransportationNr(custID, combinedTransportationNr, standarddeliveryID);
   }

   //Product VOLUME WEIGHT ****************************************************************************************************
   public ArrayList getAllReferenceWeighingPerCustomers(SelectionCriteria sc) throws ServerArchipelException
   {
      // Object caching is switched on for the current transaction before the collection is loaded.
      // Later lookups of the same objects within that transaction can then come from the cache.
      Transaction.startCaching(CacheManager.OBJECTS);
      return pdReferenceWeighing.getCollection(sc);
   }

   public PersistentObject getReferenceWeighingPerCustomer(long id) throws ServerArchipelException
   {
      ReferenceWeighing obj = new ReferenceWeighing(id);
      pdReferenceWeighing.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addReferenceWeighingPerCustomer(ReferenceWeighing obj) throws ServerArchipelException
   {
      return pdReferenceWeighing.create(obj);
   }

   @AbsTransactional(doCommit = true)
   public void updateReferenceWeighingPerCustomer(ReferenceWeighing obj) throws ServerArchipelException
   {
      pdReferenceWeighing.store(obj);
   }

   @AbsTransactional(doCommit = true)
   public void deleteReferenceWeighingPerCustomer(long id) throws ServerArchipelException
   {
      pdReferenceWeighing.remove(id);
   }

   /******************************************* reference weighing details   ***********************/
   @AbsTransactional(doCommit = true)
   public void deleteReferenceWeighingDetails(long id) throws ServerArchipelException
   {
      pdReferenceWeighingDetails.remove(id);
   }

   public PersistentObject getReferenceWeighingDetails(long id) throws ServerArchipelException
   {
      ReferenceWeighingDetails obj = new ReferenceWeighingDetails(id);
      pdReferenceWeighingDetails.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addReferenceWeighingDetails(ReferenceWeighingDetails obj) throws ServerArchipelException
   {
      return pdReferenceWeighingDetails.create(obj);
   }

   @AbsTransactional(doCommit = true)
   public void updateReferenceWeighingDetails(ReferenceWeighingDetails obj) throws ServerArchipelException
   {
      pdReferenceWeighingDetails.store(obj);
   }

   //other
   public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, long lWeighingDate, long referenceWeighingID) throws ServerArchipelException
   {
      // The caller's long timestamp is turned into a java.sql.Date before the comparison. The
      // reference weighing id is passed along with it.
      Date weighingDate = ABSUtil.fromLongToDate(lWeighingDate);
      return pdReferenceWeighing.existAnotherReferenceWeighingWithHigherDate(customerID, weighingCategoryID, weighingDate, referenceWeighingID);
   }

   public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException
   {
      return pdReferenceWeighingDetails.getPieceWeight(productID, sizeID);
   }

   public Map<Long, ProductSize> getProductAllSizes(long productID) throws ServerArchipelException
   {
      return pdProductSize.getProductAllSizes(productID);
   }

   public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException
   {
      // getProductSize gives an object that load then fills in full. A null return would fail at
      // load.
      ProductSize ps = pdProductSize.getProductSize(productID, sizeDefinitionID);
      pdProductSize.load(ps);
      return ps;
   }

   //Price Ratification ****************************************************************************************************
   // General Price Lists
   public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType, long generalPriceListID, long currencyID) throws ServerArchipelException
   {
      return pdGeneralPriceList.getGeneralPricesForRatificationDialog(priceType, generalPriceListID, currencyID);
   }

   /**
    * Each confirm and delete pair below commits the whole list in one transaction. A failure
    * partway through commits none of the entries.
    */
   @AbsTransactional(doCommit = true)
   public void confirmRatificationForGeneralPrices(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralPriceList.confirmRatification(prices);
   }

   @AbsTransactional(doCommit = true)
   public void deleteGeneralPricesForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralPriceList.deleteForRatification(prices);
   }

   // General Discount Lists
   public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID) throws ServerArchipelException
   {
      return pdGeneralDiscountList.getGeneralDiscountsForRatificationDialog(priceType, generalPriceListID);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForGeneralDiscounts(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralDiscountList.confirmRatification(prices);

   }

   @AbsTransactional(doCommit = true)
   public void deleteGeneralDiscountsForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralDiscountList.deleteForRatification(prices);
   }

   // Customer Sales Price
   public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID) throws ServerArchipelException
   {
      return pdPriceListPerCustomer.getCustomerPricesForRatificationDialog(customerID, priceType, currencyID);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForCustomerPrices(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdPriceListPerCustomer.confirmRatification(prices);
   }

   @AbsTransactional(doCommit = true)
   public void deleteCustomerPricesForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdPriceListPerCustomer.deleteForRatification(prices);
   }

   //Customer Discounts
   public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType) throws ServerArchipelException
   {
      return pdDiscountListPerCustomer.getCustomerDiscountsForRatificationDialog(customerID, priceType);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForCustomerDiscounts(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdDiscountListPerCustomer.confirmRatification(prices);
   }

   @AbsTransactional(doCommit = true)
   public void deleteCustomerDiscountsForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdDiscountListPerCustomer.deleteForRatification(prices);
   }

   /**
    * Returns the purchase order update information for the given contract.
    */
   public POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException
   {
      return pdContract.getPOUpdateInfo(contractId);
   }

   public ArrayList<ContractCompliancy> getAllContractCompliancyForContract(long contractID) throws ServerArchipelException
   {
      // get contract compliancies per contract
      SelectionCriteria sc = new SelectionCriteria();
      // The filter selects compliancies whose contract_id equals the given contract. The numeric
      // arguments pass operator and type codes to SelectionCriteria.
      sc.addCondition("contract_id", 1, Long.valueOf(contractID), 9);
      ArrayList<ContractCompliancy> list = pdContractCompliancy.getCollection(sc);

      // Each compliancy's attribute and contract are filled in place after the collection loads.
      // This costs two extra loads per row, and an empty list skips the loop.
      for (ContractCompliancy cc : list)
      {
         pdContractAttribute.loadInfo(cc.getContractAttribute());
         pdContract.loadInfo(cc.getContract());
      }

      return list;
   }

}
