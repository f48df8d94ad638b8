package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {
   public void setCurrentUniqueBundle(UniqueBundle ub) throws ServerArchipelException {
      currentUniqueBundle = ub;
   }

   public void updateUniqueItemDepositStockLocation(long uiID, String depositStockScanLocation) throws ServerArchipelException {
      UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
      ((UniqueItemNonPool) currentUniqueItem).setDepositStockLocation(depositStockScanLocation);
      pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) currentUniqueItem);
   }

   public void updateMaxQuantityUniqueBundle (int maxQuantity) throws ServerArchipelException {
      // Requires a bundle set through setCurrentUniqueBundle first.
      currentUniqueBundle.setMaxQuantity(maxQuantity);
      pdUniqueBundle.storeInfo(currentUniqueBundle);
   }

   protected boolean isReissueRaggedItem() throws ServerArchipelException {
      try {
         // The plant comes from the plant process when one is set, else from the session's
         // business unit.
         return AppServer.getInstance().getBooleanSettingValue(plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "REISSUERAGGEDITEM");
      } catch (Exception ex) {
         ExceptionHandlerServer.handle(ex, res.getString("Scanning"), res.getString("Error_getting1") + " " + "REISSUERAGGEDITEM" + " " + res.getString("systemsetting_"), false, true);
         return false;
      }
   }

   public double determineReplacementPriceForRaggedItem(RaggedItem rag) throws ServerArchipelException {
      WearerEmployment we = null;
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date today = new Date(timestamp.getTime());

      // The current wearer employment is preferred; the last one is used only when there is none,
      // and with neither the price is looked up without a wearer.
      if (rag.getWearerEmploymentLink() != null) {
         we = new WearerEmployment(rag.getWearerEmploymentLink().getID());
      } else if (rag.getLastWearerEmploymentLink() != null) {
         we = new WearerEmployment(rag.getLastWearerEmploymentLink().getID());
      }
      UniqueItemNonPool ui = new UniqueItemNonPool();
      ui.setProduct(new Product(rag.getProductLink().getID()));
      ui.setSizeDefinition(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
      ui.setFinishingMethod(rag.getFinishingMethod());

      ui.setWearerEmployment(we);

      UniqueItemFixedInfo uif = new UniqueItemFixedInfo();
      uif.setHistReplacementPriceFirstUse(rag.getHistReplacementPriceFirstUse());
      uif.setHistReplacementPriceLastUse(rag.getHistReplacementPriceLastUse());
      ui.setUniqueItemFixedInfo(uif);

      ProductListPerCustomer plpc = null;
      // Today's product list per customer decides the price; none found gives 0.0.
      plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(today, ui, -1, false, true);

      double replacementPrice = 0.0;
      if (plpc != null) {
         if (plpc.getResidualValueScheme() != null) {
            pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
         }
         try {
            replacementPrice = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      return replacementPrice;
   }

   public void createUniqueItemFromRag() throws ServerArchipelException {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date today = new Date(timestamp.getTime());
      boolean hasResidualValueHistory = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
      int cogRuleReissuedRaggedItem = 0;
      try {
         // Missing setting is only logged; the rule stays 0, which keeps the ragged item's own
         // ownership and residual values.
         cogRuleReissuedRaggedItem = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "COGRULEREISSUEDRAGGEDITEM");
      } catch (Exception ex) {
         ExceptionHandlerServer.addToLogOnly("System setting " + "COGRULEREISSUEDRAGGEDITEM" + " not found !");
      }

      RaggedItem rag = currentRaggedItem;
      // Both pool and non-pool reissue read the wearer employment link, so a ragged item without
      // one cannot be reissued.
      if (rag.getWearerEmploymentLink() == null) {
         throw new ServerArchipelException(res.getString("msgNoWearerEmployment"), res.getString("msgNoWearerEmployment"));
      }

      UniqueItem ui = null;
      ui = createUniqueItemFromRagged(timestamp, today, rag);
      UniqueItemFixedInfo uif = createUniqueItemFixedInfoFromRagged(today, rag);

      ui.setUniqueItemFixedInfo(uif);

      WearerEmployment we = null;
      // The non-pool path needs an active customer and an active wearer inventory for the product
      // and size, and throws otherwise before anything is stored.
      if (rag.getPoolItem() == 2) {
         ui.setPoolItem(2);
         setValuesForUniqueItemNonPoolFromRagged(today, hasResidualValueHistory, cogRuleReissuedRaggedItem, rag, ui, uif);
      } else {
         ui.setPoolItem(1);
         ((UniqueItemPool) ui).setDistributionPoint(rag.getDistributionPoint());
         we = getWearerEmploymentForRagged(today, rag);
         if (ui.getFinishingMethod() == null) {
            ui.setFinishingMethod(new FinishingMethod(pdRaggedItem.getFinishingMethodForRagged(rag.getID())));
         }
         // Pool items pass a replacement price of 0, so without residual value history the stored
         // replacement price is 0.
         setResidualValueOnUniqueItemCreatedFromRagged(hasResidualValueHistory, cogRuleReissuedRaggedItem, rag, ui, we.getWearer().getCustomer(), 0);
      }

      ui.setReissue(true);
      // The new unique item reuses the ragged item's ID, so the residual value history lookup by
      // that ID finds records written while it was ragged; the ragged row is removed only after
      // the create succeeds.
      ui.setID(rag.getID());
      pdUniqueItem.create(ui);
      // The secondary ID is copied only when present and non-empty.
      if (rag.getSecondaryID() != null && !rag.getSecondaryID().equals("")) {
         pdUniqueItem.addSecondaryID(ui.getID(), rag.getSecondaryID(), rag.getPrimaryID());
      }
      pdRaggedItem.remove(rag.getID());
      reissue = true;
   }

   public void setValuesForUniqueItemNonPoolFromRagged(Date today, boolean hasResidualValueHistory, int cogRuleReissuedRaggedItem,
         RaggedItem rag, UniqueItem ui, UniqueItemFixedInfo uif) throws ServerArchipelException {
      Customer customer = null;
      WearerEmployment we = getWearerEmploymentForRagged(today, rag);
      pdCustomer.loadInfo(we.getWearer().getCustomer());
      customer = we.getWearer().getCustomer();
      // The customer counts as active only if flagged active and its inactive date lies after
      // today; an inactive date of today already rejects it.
      if (! (customer.isActive() && ABSUtil.compareSQLDates(customer.getDateInactive(), today) > 0)) {
         ServerArchipelException ex = new ServerArchipelException(res.getString("msgCustomerNoActive"), res.getString("msgCustomerNoActive"));
         throw ex;
      }

      long wearerInventoryID = 0;
      try {
         // Throws when no wearer inventory row matches this employment, product and size.
         wearerInventoryID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "WEAREREMPLOYMENT_ID", we.getID(), "PRODUCT_ID", rag.getProductLink().getID(), "SIZEDEFINITION_ID", rag.getSizeDefinitionLink().getID());
      } catch (ExhaustedResultSetException e) {
         ServerArchipelException ex1 = new ServerArchipelException(res.getString("msgNoWearerInventory"), res.getString("msgNoWearerInventory"));
         throw ex1;
      }

      WearerInventory wi = new WearerInventory(wearerInventoryID);
      pdWearerInventory.loadInfo(wi);
      ui.setFinishingMethod(wi.getFinishingMethod());

      // The wearer inventory must stay active past today, otherwise the item would be issued into
      // an ended inventory line.
      if (!(ABSUtil.compareSQLDates(wi.getDateInActive(), today) > 0)) {
         ServerArchipelException ex2 = new ServerArchipelException(res.getString("msgWearerInventoryInactive"), res.getString("msgWearerInventoryInactive"));
         throw ex2;
      }

      ProductListPerCustomer plpc = null;
      plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(today, ui, -1, false, true);

      double replacementPrice = 0.0;
      // status "40" of unique items marks a ragged item
      long ragStatusID = AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale());
      boolean reissueRag = ui.getPrevStatus() == null ? false : ui.getPrevStatus().getID() == ragStatusID;
      if (reissueRag) {
         if (plpc != null) {
            try {
               replacementPrice = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
            }
         }
      }
      ((UniqueItemNonPool)ui).setGarmentSequenceNumber(scanService.getNextSequenceWI(wearerInventoryID));

      ((UniqueItemNonPool)ui).setWearerEmployment(we);
      ((UniqueItemNonPool)ui).setFreeExtraGarment(false);
      ((UniqueItemNonPool)ui).setWearerInventory(wi);

      setModifficationForRagged(ui, wearerInventoryID);

      // Circulating inventory is raised by one because the reissued item joins this wearer
      // inventory.
      pdWearerInventory.updateColumn("WEARERINVENTORY", "CIRCINVENTORY", wearerInventoryID, Integer.valueOf(wi.getCircInventory() + 1), 2);

      // A garment dispenser transaction is only written when the employment has a dispenser.
      if (we.getGarmentDispenser() != null) {
         createGDTransactionForRagged(ui, uif, we, wi);
      }

      setResidualValueOnUniqueItemCreatedFromRagged(hasResidualValueHistory, cogRuleReissuedRaggedItem, rag, ui, customer, replacementPrice);
   }

   public void createGDTransactionForRagged(UniqueItem ui, UniqueItemFixedInfo uif, WearerEmployment we, WearerInventory wi) throws ServerArchipelException {
      // Dispenser, product, size and quality grade are loaded first so the issue transaction is
      // built from full data.
      pdGarmentDispenser.loadInfo(we.getGarmentDispenser());
      pdProduct.loadInfo(ui.getProduct());
      pdSizeDefinition.loadInfo(ui.getSizeDefinition());
      if (uif.getQualityGrade() != null) {
         pdQualityGrade.loadInfo(uif.getQualityGrade());
      }
      // The transaction is created with status "10" of the "GD" group.
      long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
      GDTransaction gdTransaction = ((UniqueItemNonPool)ui).makeGDTransactionForIssue(gdTransactionStatusID);

      gdTransaction.setPersonalizedItem(wi.isPersonalizedGarment());
      gdTransaction.setDummyForPool(we.getWearer().isDummyForPool());
      gdTransaction.setSecondaryID(ui.getSecondaryID());
      gdTransaction.setCustomerOwned(ui.isCustomerOwned());
      gdTransaction.setAdminNr(we.getWearer().getCustomerEmployeeNumber());
      pdGDTransaction.create(gdTransaction);
   }

   public void setModifficationForRagged(UniqueItem ui, long wearerInventoryID) throws ServerArchipelException {
      ArrayList modifications;
      modifications = pdWearerInventory.loadAllModifications(wearerInventoryID);
      // No modifications, or a null list, leaves the item's modifications untouched.
      if (modifications != null && modifications.size() > 0) {
         Iterator it = modifications.iterator();
         ArrayList allModif = new ArrayList();
         while (it.hasNext()) {
            WearerInventoryModification wim = (WearerInventoryModification) it.next();
            UniqueItemModification uim = new UniqueItemModification(wim.getID());
            uim.setSequenceNumber(wim.getSequenceNumber());
            // Flag 'I' marks each copied modification for insert together with the new unique
            // item.
            uim.setDbFlag('I');
            allModif.add(uim);
         }
         ui.setAllUniqueItemModifications(allModif);
      }
   }

   public WearerEmployment getWearerEmploymentForRagged(Date today, RaggedItem rag) throws ServerArchipelException {
      WearerEmployment we;
      we = new WearerEmployment(rag.getWearerEmploymentLink().getID());
      try {
         pdWearerEmployment.loadInfo(we);
      } catch (NoDataFoundException e) {
         ServerArchipelException ex = new ServerArchipelException(res.getString("msgNoWearerEmployment"), res.getString("msgNoWearerEmployment"));
         throw ex;
      }
      pdWearer.loadInfo(we.getWearer());
      // A wearer whose inactive date is today or earlier is rejected.
      if (!(ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), today) > 0)) {
         ServerArchipelException ex1 = new ServerArchipelException(res.getString("msgWearerNoActive"), res.getString("msgWearerNoActive"));
         throw ex1;
      }
      return we;
   }

   public void setResidualValueOnUniqueItemCreatedFromRagged(boolean hasResidualValueHistory, int cogRuleReissuedRaggedItem,
         RaggedItem rag, UniqueItem ui, Customer customer, double replacementPrice) throws ServerArchipelException {
      ResidualValueHistory rvh = null;
      // Only the first history row found for this item is used; with the module on but no row, the
      // ragged item's own values apply.
      if (hasResidualValueHistory) {
         SelectionCriteria sc = new SelectionCriteria();
         sc.addCondition("UNIQUEITEM_LINK_ID", 1, ui.getID(), 9);
         ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
         if (list != null && list.size() > 0) {
            rvh = list.get(0);
         }
      }
      // Rule 1: an item whose residual value was not charged (0) becomes owned by the wearer's
      // customer with the residual values carried over; if charged (1) it becomes owned by the
      // related customer when linked, else by the wearer's customer, and no residual values are
      // set. Other charge values change nothing.
      if (cogRuleReissuedRaggedItem == 1) {
         if (rag.getResValueCharged() == 0) {
            ui.setCustomerOwned(true);
            ui.setRelatedCustomer(customer);
            if(!hasResidualValueHistory) {
               // The percentage is truncated to a whole number by the cast, e.g. 33.7 becomes 33.
               ui.setResidualValue((long) rag.getResidualValuePercentage());
               ui.setReplacementPrice(replacementPrice);
               ui.setResidualValueAmount(rag.getResidualValue());
            } else if(rvh!=null) {
               ui.setResidualValue((long) rvh.getResidualValuePercentage());
               ui.setReplacementPrice(rvh.getReplacementPrice());
               // Amount is percentage times price over 100; example: 25 percent of 80.0 gives
               // 20.0.
               ui.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
            } else {
               ui.setResidualValue((long) rag.getResidualValuePercentage());
               ui.setReplacementPrice(replacementPrice);
               ui.setResidualValueAmount(rag.getResidualValue());
            }
         } else if (rag.getResValueCharged() == 1) {
            if (rag.getRelatedCustomerLink() != null) {
               ui.setCustomerOwned(true);
               ui.setRelatedCustomer(rag.getRelatedCustomer());
            } else {
               ui.setCustomerOwned(true);
               ui.setRelatedCustomer(customer);
            }
         }
      } else if (cogRuleReissuedRaggedItem == 0) {
         ui.setCustomerOwned(rag.isCustomerOwned());
         ui.setRelatedCustomer(rag.getRelatedCustomer());
         if (rag.isCustomerOwned() && rag.getRelatedCustomer() == null) {
            ui.setRelatedCustomer(customer);
         }
         if(!hasResidualValueHistory) {
            ui.setResidualValue((long) rag.getResidualValuePercentage());
            ui.setReplacementPrice(replacementPrice);
            ui.setResidualValueAmount(rag.getResidualValue());
         } else if(rvh!=null) {
            ui.setResidualValue((long) rvh.getResidualValuePercentage());
            ui.setReplacementPrice(rvh.getReplacementPrice());
            ui.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
         } else {
            ui.setResidualValue((long) rag.getResidualValuePercentage());
            ui.setReplacementPrice(replacementPrice);
            ui.setResidualValueAmount(rag.getResidualValue());
         }
      }
   }


   public UniqueItem createUniqueItemFromRagged(Timestamp timestamp, Date today, RaggedItem rag) throws ServerArchipelException {
      UniqueItem ui;
      // Any pool flag other than 2 yields a pool item, matching the else branch in
      // createUniqueItemFromRag, which casts to UniqueItemPool.
      if (rag.getPoolItem() != 2) {
         ui = new UniqueItemPool(-1L);
      } else {
         ui = new UniqueItemNonPool();
      }
      ui.setBusinessUnit(rag.getBusinessUnit());
      ui.setPrimaryID(rag.getPrimaryID());
      ui.setIdCodeSequenceNumber(1);
      ui.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale())));
      ui.setPrevStatus(new Status(AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale())));
      ui.setStatusChangeDate(timestamp);
      ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 30, getSession().getLocale())));
      ui.setPrevStay(new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale())));
      ui.setStayChangeDate(timestamp);
      ui.setPlannedDeliveryDate(null);
      ui.setLastInScanDate(timestamp);
      ui.setLastScanDate(timestamp);

      ui.setItemInfoUpdateDate(today);
      ui.setProduct(new Product(rag.getProductLink().getID()));
      ui.setSizeDefinition(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
      ui.setFinishingMethod(rag.getFinishingMethod());
      // Overwritten by the caller, which sets 1 or 2 according to the ragged item's pool flag; the
      // class chosen above is what decides pool versus non-pool.
      ui.setPoolItem(2);
      ui.setWashesTotal(rag.getWashesTotal());
      ui.setRepairsTotal(rag.getRepairsTotal());
      ui.setRewashTotal(rag.getRewashTotal());
      ui.setLastWearerEmploymentLink(rag.getLastWearerEmploymentLink());
      return ui;
   }

   public UniqueItemFixedInfo createUniqueItemFixedInfoFromRagged(Date today, RaggedItem rag) throws ServerArchipelException {
      UniqueItemFixedInfo uif = new UniqueItemFixedInfo();
      uif.setPurchaseDate(rag.getPurchaseDate());
      uif.setLastOnStockDate(rag.getLastOnStockDate());
      uif.setFirstIssueDate(rag.getFirstIssueDate());
      uif.setLastIssueDate(rag.getLastIssueDate());
      uif.setNumberOfIssues(rag.getNumberOfIssues());
      uif.setEndDateFullRent(today);
      uif.setQualityGrade(rag.getQualityGrade());
      // Days in circulation before the last issue: total days in circulation minus the days from
      // the last issue to the rag moment. Example: 120 days in circulation, last issued 30 days
      // before ragging, gives 90.
      uif.setDaysInCircPrevIssue(rag.getDaysInCirculation() - ABSUtil.getDaysBetween(rag.getLastIssueDate(), new Date(rag.getRagTimestamp().getTime())));
      // Clamped at zero, since the rag timestamp can lie far enough after the last issue that the
      // subtraction goes negative.
      if (uif.getDaysInCircPrevIssue() < 0) {
         uif.setDaysInCircPrevIssue(0);
      }
      uif.setDaysInStockPrevious(rag.getDaysInStock());
      pdSupplier.loadInfo(rag.getSupplier());
      uif.setSupplier(rag.getSupplier());
      uif.setPurchasePrice(rag.getPurchasePrice());
      uif.setCurrency(rag.getCurrency());
      uif.setReasonCode(rag.getReasonCode());
      uif.setPurchaseOrderLine(rag.getPurchaseOrderLine());
      uif.setSupplierDelNoteNumber(rag.getSupplierDelNoteNumber());
      uif.setHistReplacementPriceFirstUse(rag.getHistReplacementPriceFirstUse());
      uif.setHistReplacementPriceLastUse(rag.getHistReplacementPriceLastUse());
      return uif;
   }

   protected ABSResourceBundle res;
   protected ContractService contractService;
   protected ScanService scanService;

   protected IPDUniqueItem pdUniqueItem;
   protected IPDUniqueItemNonPool pdUniqueItemNonPool;
   protected IPDProduct pdProduct;
   protected IPDSizeDefinition pdSizeDefinition;
   protected IPDProductListPerCustomer pdProductListPerCustomer;
   protected IPDWearerEmployment pdWearerEmployment;
   protected IPDQualityGrade pdQualityGrade;
   protected IPDWearer pdWearer;
   protected IPDGarmentDispenser pdGarmentDispenser;
   protected IPDWearerInventory pdWearerInventory;
   protected IPDRaggedItem pdRaggedItem;
   protected IPDCustomer pdCustomer;
   protected IPDResidualValueScheme pdResidualValueScheme;
   protected IPDGDTransaction pdGDTransaction;
   protected IPDSupplier pdSupplier;
   protected IPDUniqueBundle pdUniqueBundle;
   protected IPDResidualValueHistory pdResidualValueHistory;

   protected PlantProcess plantProcess;

   protected UniqueBundle currentUniqueBundle;
   RaggedItem currentRaggedItem;
   boolean reissue;
}
