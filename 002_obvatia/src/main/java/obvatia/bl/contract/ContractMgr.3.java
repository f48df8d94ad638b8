package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericManager;
import obvatia.bl.IPOChild;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContractPrimaryToSecLink;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
      private transient IPDStandardDelivery pdStandardDelivery;
      private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
      private transient IPDProductListPerCustomer pdProductListPerCustomer;
      private transient IPDResidualValueScheme pdResidualValueScheme;
      private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
      private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
      private transient IPDContractsPerCustomer pdContractsPerCustomer;
      private transient IPDDistributionPoint pdDistributionPoint;
      private transient IPDDepartment pdDepartment;
      private transient IPDCustomer pdCustomer;
      private transient IPDProductSize pdProductSize;
      private transient IPDSizeDefinition pdSizeDefinition;

      private transient IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
      private transient IPDWorkOrder pdWorkOrder;
      private transient IPDStatus pdStatus;
      private transient IPDContractPrimaryToSecLink pdContractPrimaryToSecLink;



      @AbsTransactional(doCommit = true)
      public void deleteProductListPerCustomer(long id) throws ServerArchipelException {
          contractService.deleteProductListPerCustomer(id);
      }

      public ProductListPerCustomer getProductListPerCustomerAndActivePrices(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate, boolean getDummy) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          return contractService.getProductListPerCustomerAndActivePrices(customerID, productID, sizeDefinitionID, finishingMethodID, date, getDummy);
      }

      /**
       * Loads the product list entry with its size definition, and its residual value scheme when
       * it has one, for replacement and renewal use. Returns null when there is no entry.
       */
      public ProductListPerCustomer getProductListPerCustomerForReplacementRenewal(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = null;
          plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, -1, true, true, false, false);
          if (plpc != null) {
              if (plpc.getResidualValueScheme() != null) pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
              pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
          }
          return plpc;
      }

      public ProductListPerCustomer getProductListPerCustomerSmallInfo(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          return pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID,-1, false, true);
      }


      /**
       * The size definition is replaced by the product size for this product and size, so callers
       * get product specific size data.
       */
      public ProductListPerCustomer getProductListPerCustomerAndProductSize(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = null;
          plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);
          if (plpc != null) plpc.setSizeDefinition(pdProductSize.getProductSize(productID, sizeDefinitionID));
          return plpc;
      }

      public ProductListPerCustomer getProductListPerCustomerForResValue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = null;
          plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
          return plpc;
      }

      /**
       * Only the residual value scheme is loaded in addition, and only when there is one.
       */
      public ProductListPerCustomer getProductListPerCustomerForIssue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForIssue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
          if(plpc!=null && plpc.getResidualValueScheme()!=null){
         	 pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
          }
          return plpc;
      }

      public boolean isProductInActiveSeasonChargedWashings(long ldate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int weekNo) throws ServerArchipelException  {
          Date date = ABSUtil.fromLongToDate(ldate);
          return pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(date, customerID, productID, sizeDefinitionID, finishingMethodID, weekNo);
      }

      /**
       * Gives the next delivery date (based on the department of a given customer).
       *
       * @param date               time reference
       * @param customerID
       * @param departmentID
       * @param typeOfMerchandise
       * @param checkNonBusinessDays
       * @param lookForStopMovedin
       * @param addNrDays
       * @param deliveryPointID
       * @return the next delivery date as a long
       */
      public long getNextDeliveryDate(long date, long customerID, long departmentID, int typeOfMerchandise,
                                      boolean checkNonBusinessDays, boolean lookForStopMovedin, long addNrDays, long deliveryPointID) throws ServerArchipelException {

          // Dates cross this interface as long values and are turned into java.sql.Date here and
          // back on return.
          Date nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(ABSUtil.fromLongToDate(date), customerID, departmentID, typeOfMerchandise,
                  checkNonBusinessDays, lookForStopMovedin, addNrDays, deliveryPointID);

          return ABSUtil.fromDateToLong(nextDeliveryDate);
      }

      /**
       * Gives the next route stop (based on the department of a given customer).
       *
       * @param date
       * @param customerID
       * @param departmentID
       * @param typeOfMerchandise
       * @param checkNonBusinessDays
       * @param deliveryPointID
       * @return the next route stop
       * @throws ServerArchipelException
       */
      public RouteStop getNextRouteStopForCustomer(long date, long customerID,
                                                   long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID)
                      throws ServerArchipelException {

          // The delivery scheme procedures are looked up from the container on every call, not
          // injected.
          DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
          return deliverySchemesProcedures.getNextRouteStopForCustomer(ABSUtil.fromLongToDate(date), customerID, departmentID,
                  typeOfMerchandise, checkNonBusinessDays, deliveryPointID);
      }

      /**
       * Loads the adjustment by id. When it has a mounting order, that work order and its status
       * are loaded as well.
       */
      public PersistentObject getRentalQuantityAdjustment(long id) throws ServerArchipelException {
          RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
          rqa.setID(id);
          pdRentalQuantityAdjustment.load(rqa);
          if(rqa.getMountingOrder()!=null){
        	  pdWorkOrder.load(rqa.getMountingOrder());
        	  pdStatus.load(rqa.getMountingOrder().getStatus());
          }
          return rqa;
      }

      @AbsTransactional(doCommit = true)
      public long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID) throws ServerArchipelException {
          return contractService.addRentalQuantityAdjustment(obj, routeAssistantTransaction_ID);
      }

      public PersistentObject getFreeOfChargeAdjustment(long id) throws ServerArchipelException {
          FreeOfChargeAdjustment fca = new FreeOfChargeAdjustment();
          fca.setID(id);
          pdFreeOfChargeAdjustment.load(fca);
          return fca;
      }

      public ArrayList getAllPLPDPForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
          return pdProductListPerDistributionPoint.getAllPLPDP(customerID, productID, sizeDefinitionID, finishingMethodID);
      }

      @AbsTransactional(doCommit = true)
      public POUpdateInfo swapPLPDPCountSequences(long plpdpID1, long plpdpID2) throws ServerArchipelException {
          return pdProductListPerDistributionPoint.swapRows(plpdpID1, plpdpID2);
      }

      /**
       * @param originalPlpdpIdOrder
       * @param newPlpdpIdOrder
       * @param webUserId
       * @throws ServerArchipelException
       */
      @AbsTransactional(doCommit = true)
      public void swapPLPDPCountSequencesForWeb(long[] originalPlpdpIdOrder, long[] newPlpdpIdOrder, long webUserId) throws ServerArchipelException {

          // A null or empty original order does nothing. newPlpdpIdOrder must be at least as long
          // as originalPlpdpIdOrder and list the same ids, or indexing fails partway through after
          // earlier swaps were made.
          if(originalPlpdpIdOrder != null && originalPlpdpIdOrder.length>0){

          for(int i=0;i<originalPlpdpIdOrder.length;i++) {

              long plpdpId1 = originalPlpdpIdOrder[i];
              long plpdpId2 = newPlpdpIdOrder[i];

              // Equal ids at a position mean that slot is already in its target place, so no swap
              // is sent.
              if (plpdpId1 != plpdpId2) {
                  pdProductListPerDistributionPoint.swapRows(plpdpId1, plpdpId2, webUserId);

                  // keep the original order in step with the swap just done
                  int idx=-1;
                  for(int j=0;j<originalPlpdpIdOrder.length;j++) {
                      if(originalPlpdpIdOrder[j] == plpdpId2){
                          idx = j;
                          break;
                      }
                  }
                  // Mirror the swap in the array: i takes the new id and the old slot of that id
                  // takes plpdpId1. If plpdpId2 is not in the array, idx stays -1 and this throws
                  // ArrayIndexOutOfBoundsException after the rows were already swapped.
                  originalPlpdpIdOrder[i] = plpdpId2;
                  originalPlpdpIdOrder[idx] = plpdpId1;
              }
          }
       }
      }

      public ArrayList getAllContractsPerCustomers(long customerID) throws ServerArchipelException {
          return pdContractsPerCustomer.loadAll(customerID);
      }

      public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException{
    	  return pdContractPrimaryToSecLink.getRelatedEndDate(valContractID, valDate, queryForCategory);
      }

      public PersistentObject getActiveContract(long customerID, long lDate) throws ServerArchipelException {
          Date dDate = ABSUtil.fromLongToDate(lDate);
          return pdContractsPerCustomer.getActiveContract(customerID, dDate);
      }

      @AbsTransactional(doCommit = true)
      public void recordLostBusiness(CallbackObject pl, Customer customer, boolean lostCompleteCustomer, Activity activity,
                                     long linactiveDate, GainLostReason lostReason, Competitor competitor, boolean markAllWearersAsInactive, long flagStartDate) throws ServerArchipelException {
          contractService.recordLostBusiness(pl, customer, lostCompleteCustomer, activity, linactiveDate, lostReason, competitor, markAllWearersAsInactive, flagStartDate);
      }

      /**
       * Copies the active standard delivery lines of one consumption point to another, creating
       * new product list rows on the target. Each line is handled in its own try block, so one
       * failed line is logged and reported while the others go on. The progress process is always
       * closed in the finally block, even on the early return when there are no lines.
       */
      @AbsTransactional(doCommit = true)
      public void copyProductListPerDistributionPoint(CallbackObject pl, long fromConsumptionPointID, long toConsumptionPointID,
                                                      boolean copyDeliveryStandards, boolean copyNormStockLevels,
                                                      boolean copyRentalQuantities, boolean copyTemporaryStops) throws ServerArchipelException {
          ProxyCallbackProgressListener proxyPL = null;
          proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, "Consumption Point Logistics", "Copy consumption point logistics", getSession());
          proxyPL.startProcess();

          try {
              DistributionPoint fromDip = new DistributionPoint(fromConsumptionPointID);
              DistributionPoint toDip = new DistributionPoint(toConsumptionPointID);
              pdDistributionPoint.loadInfo(fromDip);
              pdDistributionPoint.loadInfo(toDip);
              pdDepartment.loadInfo(fromDip.getDepartment());
              pdDepartment.loadInfo(toDip.getDepartment());

              // Delivery day amounts only need filtering when the target belongs to another
              // department, because that department may deliver on other days.
              boolean sameDepartment = (fromDip.getDepartment().getID() == toDip.getDepartment().getID());

              pdCustomer.loadInfo(fromDip.getDepartment().getCustomer());
              Customer customer = fromDip.getDepartment().getCustomer();
              // When the customer's standard quantity definition is 2, amounts are copied as they
              // are, with no delivery day filtering.
              boolean usageStandards = (customer.getStandardQtyDefinition() == 2);

              StandardDelivery fromSD = pdStandardDelivery.getDeliveryStandard(fromDip.getID(), (byte) 1);
              StandardDelivery toSD = pdStandardDelivery.getDeliveryStandard(toDip.getID(), (byte) 1);

              Date today = new Date(System.currentTimeMillis());

              ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.loadAll(fromSD.getID());
              // Sorting by count sequence makes the new rows take target sequence numbers in the
              // same relative order as on the source.
              contractService.sortbyPlpdCountSequence(standardDeliveryLines);
              ArrayList<StandardDeliveryLine> standardDeliveryLinesTo = pdStandardDeliveryLine.loadAll(toSD.getID());
              // The target lines are loaded before this check, so an empty source still costs one
              // load. A null source list ends the copy here with a message.
              if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
                  proxyPL.setMessage("No lines found !");
                  return;
              }
              proxyPL.setNoOfUnitsBar(standardDeliveryLines.size());
              for (Iterator<StandardDeliveryLine> it = standardDeliveryLines.iterator(); it.hasNext();) {
                  proxyPL.incrementBar();
                  StandardDeliveryLine sdl = it.next();
                  ProductListPerDistributionPoint oldPLPDP = sdl.getProductListPerDistrPoint();
                  long oldPLPDP_ID = oldPLPDP.getID();
                  // Only lines active today are copied: active on or before today and inactive on
                  // or after today, both ends included.
                  if (ABSUtil.compareSQLDates(sdl.getDateActive(), today) <= 0 &&
                          ABSUtil.compareSQLDates(sdl.getDateInactive(), today) >= 0) {
                      // A line is skipped if the target already has one with the same product,
                      // size and finishing method, and a message names that combination.
                      boolean isFound = false;
                      for(Iterator<StandardDeliveryLine> itx = standardDeliveryLinesTo.iterator(); itx.hasNext();) {
                          StandardDeliveryLine sdlTo = itx.next();
                          long productID1 = sdl.getProductListPerDistrPoint().getProduct().getID();
                          long productID2 = sdlTo.getProductListPerDistrPoint().getProduct().getID();
                          long sizeID1 = sdl.getProductListPerDistrPoint().getSizeDefinition().getID();
                          long sizeID2 = sdlTo.getProductListPerDistrPoint().getSizeDefinition().getID();
                          long fmID1 = sdl.getProductListPerDistrPoint().getFinishingMethod().getID();
                          long fmID2 = sdlTo.getProductListPerDistrPoint().getFinishingMethod().getID();
                          if ((productID1 == productID2) && (sizeID1 == sizeID2) && (fmID1 == fmID2)) {
                              isFound = true;
                              proxyPL.setMessage(getResourceBundle().getString("msgNotCopiedDuplicateFound") + " " +
                                      sdl.getProductListPerDistrPoint().getProduct().getCode() + " / " +
                                      sdl.getProductListPerDistrPoint().getSizeDefinition().getCode() + " / " +
                                      sdl.getProductListPerDistrPoint().getFinishingMethod().getCode() + ".");
                              break;
                          }
                      }
                      if (!isFound) {
                          try {
                              // The loaded source objects are changed and then created again under
                              // the target, so the copy reuses them instead of building new ones.
                              // The copied line becomes active from today.
                              sdl.setStandardDelivery(toSD);
                              sdl.setDateActive(today);
                              // Without copyDeliveryStandards the day amounts are cleared. With
                              // it, amounts for days the target department does not deliver on are
                              // dropped, unless the departments match or usage standards apply.
                              if (!copyDeliveryStandards)
                                  sdl.setAllAmounts(null);
                              else if (!sameDepartment && !usageStandards) {
                                  ArrayList<AmountPerDay> amounts = sdl.getAllAmounts();
                                  if (amounts != null) {
                                      ArrayList<AmountPerDay> newAmounts = new ArrayList<>();
                                      for (Iterator<AmountPerDay> it1 = amounts.iterator(); it1.hasNext();) {
                                          AmountPerDay am = it1.next();
                                          if (toDip.getDepartment().isDeliveredOn(am.getDayNumber()))
                                              newAmounts.add(am);
                                      }
                                      sdl.setAllAmounts(newAmounts);
                                  }
                              }
                              sdl.getProductListPerDistrPoint().setDistributionPoint(toDip);
                              // Year-to-date delivery and planning counters start again at zero
                              // for the new point.
                              sdl.getProductListPerDistrPoint().setDelQtyPrevYear(0);
                              sdl.getProductListPerDistrPoint().setPrevYear(0);
                              sdl.getProductListPerDistrPoint().setPlannedDelQtyCurrentYear(0);

                              // The copy goes to the end of the target point's count sequence. The
                              // value is cast to short, so it wraps if the maximum sequence
                              // reaches Short.MAX_VALUE.
                              sdl.getProductListPerDistrPoint().setCountSequence((short)
                                     (pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(toDip.getID()) + 1));

                              if (!copyNormStockLevels)
                                  sdl.getProductListPerDistrPoint().setAllAmounts(null);

                              // If the target already has a product list row for this product,
                              // size and finishing method, the unique constraint is caught and the
                              // line is linked to that existing row instead.
                              try {
                                  sdl.getProductListPerDistrPoint().setID(pdProductListPerDistributionPoint.create(sdl.getProductListPerDistrPoint()));
                              } catch (UniqueConstrainedException ex) {
                                  sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(
                                          pdProductListPerDistributionPoint.getPLPDPID(toDip.getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
                                          sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                                          sdl.getProductListPerDistrPoint().getFinishingMethod().getID())));

                              }
                              // Rental quantities of the source row are summed into one adjustment
                              // on the new row. It takes the reason code of the first adjustment
                              // that has one. Example: quantities 5, -2 and 3 give one adjustment
                              // of 6.
                              if (copyRentalQuantities) {
                                  ArrayList<RentalQuantityAdjustment> rentalQuantities = pdRentalQuantityAdjustment.loadAll(oldPLPDP_ID);
                                  if(rentalQuantities!=null && rentalQuantities.size()>0){
                                      RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                                      rqa.setProductListPerDistributionPoint(sdl.getProductListPerDistrPoint());
                                      rqa.setAdjustmentDate(new Date(System.currentTimeMillis()));
                                      rqa.setRemark(getResourceBundle().getString("msgCopyfrom_another"));
                                      int amount =0;
                                      for(RentalQuantityAdjustment r : rentalQuantities){
                                          if(rqa.getReasonCode()==null){
                                              rqa.setReasonCode(r.getReasonCode());
                                          }
                                          amount += r.getQuantity();
                                      }
                                      rqa.setQuantity(amount);
                                      pdRentalQuantityAdjustment.create(rqa);
                                  }
                              }
                              // Temporary stops are flagged 'I' so they are inserted as new
                              // children together with the line. With copyTemporaryStops off, the
                              // stops the line was loaded with are kept as they are.
                              if (copyTemporaryStops) {
                                  ArrayList temporaryDeliveryStops = sdl.getTemporaryDeliveryStops();
                                  ArrayList tempDeliveryStops = new ArrayList();
                                  if (temporaryDeliveryStops != null) {
                                      for (Iterator it2 = temporaryDeliveryStops.iterator(); it2.hasNext();) {
                                          IPOChild tds = (IPOChild) it2.next();
                                          tds.setDbFlag('I');
                                          tempDeliveryStops.add(tds);
                                      }
                                  }
                                  sdl.setTemporaryDeliveryStops(tempDeliveryStops);
                              }
                              pdStandardDeliveryLine.create(sdl);
                              proxyPL.setMessage("Create Product " + oldPLPDP.getProduct().getCode());
                          } catch (Exception ex) {
                              proxyPL.setMessage("Fail to add Product " + oldPLPDP.getProduct().getCode() + " " + ex.getMessage());
                              ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");
                          }
                      }
                  }
              }
          } catch (ServerArchipelException | ProcessCancelledException ex) {
              proxyPL.setMessage(ex.getMessage());
              ExceptionHandlerServer.handle(ex);
          } finally {
              proxyPL.endProcess(getSession());
          }


      }

}
