package obvatia.bl.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance. State such as the inscan date and
 * flagOptionsPerDialog lives on that instance.
 */
@Service
@Scope(value = "prototype")
public class ScanProcesses extends ScanProceduresHelper {

  /**
   * Dispatches one scan of an item by scan type. If the item is not found and the session was not
   * reconnected, nothing is processed and an empty list is returned. An unknown scan type throws
   * IllegalArgumentException.
   */
  public ArrayList processScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber,
      Date inscanDate, long qualityTestType_ID, long pickListID, long employeeID, long washingProcessID, Date outscanDate, long outgoingRouteID,
      Date outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, final String customerContainer, final double productWeight, final long sterilizationDate, final long dpForPool, final long deliveryLoadID) throws ServerArchipelException, ScanException {
    ArrayList printQueuesToReturn = new ArrayList();
    try {
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss.SSS");
        if (AppServer.getInstance().isScansExtraloggingEnabled()) {
            ExceptionHandlerServer.addToLog("START PROCESS SCAN: " + uiID + " SCAN TYPE: " + scantype
                    + " TIME: " + LocalDateTime.now().format(dateFormat));
        }
        UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
        // After a reconnect, a missing item is reported with the host and port and a request to
        // scan again, instead of being skipped silently.
        if ((currentUniqueItem == null) && getSession().isReconnected()) {
            throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                           + ". " + res.getString("msgScanAgain"));
        }
        if (currentUniqueItem == null) {
            return printQueuesToReturn;
        }
        
        ArrayList allFlags = pdUniqueItemFlag.loadAll(uiID, true);
        currentUniqueItem.setAllUniqueItemFlags(allFlags);

        switch (scantype) {
            case 1:
                setInscanDate(inscanDate);
                this.processInScan(currentUniqueItem, scanFlags, accept, null, null, false,
                                   false, cleanroomBatch, customerContainer, productWeight, sterilizationDate, dpForPool);
                // The caller's inscan date applies to this one inscan only. It is then reset to
                // now, so later scans on this instance don't reuse it.
                setInscanDate(new Date(Calendar.getInstance().getTime().getTime()));
                break;
            case 2:
                processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, cleanroomBatchNumber, 2, 
                               outgoingRouteID, outgoingRouteDate, outgoingStopId, customerContainer, productWeight, deliveryLoadID);
                break;
            // These types do no processing here. They differ only in whether the item is removed
            // afterwards.
            case 3:
            case 14:
            case 23:
            case 25:
            case 26:
                break;
            case 4:
                processRewashScan(currentUniqueItem, scanFlags, accept, employeeID, washingProcessID);
                break;
            case 5:
                processLateScan(currentUniqueItem, scanFlags, accept);
                break;
            case 6:
                processCheckPointScan(currentUniqueItem, scanFlags, accept, qualityTestType_ID);
                break;
            case 10:
                processRepairPointers(uiID, scanFlags);
                break;
            case 15:
                // Only type 15 fills the returned print queues; every other type returns an empty
                // list. Types 15, 16, 39 and 40 cast to UniqueItemPool, so a non-pool item throws
                // ClassCastException there.
                printQueuesToReturn = processActiveStockOutScan((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);  
                break;
            case 16:
                processOutScanPerRoute((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
                break;
            case 17:
                processBundleSortScan(currentUniqueItem, scanFlags, accept);
                break;
            case 18:
                processDepositStockScan(currentUniqueItem, scanFlags, accept);
                break;
            case 22:
                processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, null, outscanDate, 22);
                break;
            case 24:
                processPickingScan(currentUniqueItem, scanFlags, accept, pickListID);
                break;
            case 39:
                processOutscanBulkPutUpByRoute((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
                break;
            case 40:
                processOutscanFullLoad((UniqueItemPool) currentUniqueItem);
                break;
            default:
                throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
        }

        // Types 15, 14, 18, 25 and 26 keep the item. Every other type, including the no-op types 3
        // and 23, passes it to removeUI after processing.
        if ((scantype != 15)
                && (scantype != 14)
                && (scantype != 18)
                && (scantype != 25)
                && (scantype != 26)) {
            removeUI(currentUniqueItem);
        }

        if (AppServer.getInstance().isScansExtraloggingEnabled()) {
            ExceptionHandlerServer.addToLog("END PROCESS SCAN: " + currentUniqueItem.getPrimaryID() + " SCAN TYPE: " + scantype
                    + " TIME: " + LocalDateTime.now().format(dateFormat));
            ExceptionHandlerServer.addToLog("=====================================================================");
        }
      } catch (ServerArchipelException ex) {
        ExceptionHandlerServer.handle(ex);
      }
    return printQueuesToReturn;
  }
  /**
   * Same dispatch as processScan but for fewer scan types; 17, 39 and 40 throw here. Returns the
   * item's route, creating and loading one if the item has none, or null if no item is found.
   */
  public UniqueItemRoute processScanforHolidayLogistics(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber,
      Date inscanDate, String primaryID) throws ServerArchipelException, ScanException {
    // These fixed values are passed to the handlers in place of the parameters that processScan
    // receives.
    long qualityTestType_ID=-1;
    long pickListID=-1;
    long employeeID=-1;
    long washingProcessID=-1;
    Date outscanDate=null;
    long outgoingRouteID=-1;
    Date outgoingRouteDate=null;
    long outgoingStopId=-1;
    UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
    if ((currentUniqueItem == null) && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                     + ". " + res.getString("msgScanAgain"));
    }
    if (currentUniqueItem == null) {
      // Falls back to a lookup by primary ID in the current business unit. For non-pool items,
      // their non-pool data is loaded as well.
      currentUniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), primaryID, false, true, false);
      if(currentUniqueItem instanceof UniqueItemNonPool) pdUniqueItemNonPool.load((UniqueItemNonPool) currentUniqueItem);
    }
    // The item is reloaded for this scan type by primary ID, replacing whichever instance was
    // found above.
    currentUniqueItem = getUniqueItemForScan(currentUniqueItem.getPrimaryID(), getSession().getCurrentBusinessUnit().getID(), scantype, -1L);
    if(currentUniqueItem!=null && currentUniqueItem.getUniqueItemRoute()==null){
      currentUniqueItem.setUniqueItemRoute(new UniqueItemRoute(currentUniqueItem.getID()));
      pdUniqueItemRoute.load(currentUniqueItem.getUniqueItemRoute());
    }
      
    ArrayList allFlags = pdUniqueItemFlag.loadAll(uiID, true);
    // Existing flags are kept when loadAll returns null.
    if (allFlags != null) {
        currentUniqueItem.setAllUniqueItemFlags(allFlags);
    }
    switch (scantype) {
        case 1:
            setInscanDate(inscanDate);
            this.processInScan(currentUniqueItem, scanFlags, accept, null, null, 0.0);
            setInscanDate(new Date(Calendar.getInstance().getTime().getTime()));
            break;
        case 2:
            processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, cleanroomBatchNumber, 2, outgoingRouteID, outgoingRouteDate, outgoingStopId, null, 0.0, -1L);
            break;
        case 3:
        case 14:
        case 23:
        case 25:
        case 26:
            break;
        case 4:
            processRewashScan(currentUniqueItem, scanFlags, accept, employeeID, washingProcessID);
            break;
        case 5:
            processLateScan(currentUniqueItem, scanFlags, accept);
            break;
        case 6:
            processCheckPointScan(currentUniqueItem, scanFlags, accept, qualityTestType_ID);
            break;
        case 10:
            processRepairPointers(uiID, scanFlags);
            break;
        case 15:
            processActiveStockOutScan((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
            break;
        case 16:
            processOutScanPerRoute((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
            break;
        case 18:
            processDepositStockScan(currentUniqueItem, scanFlags, accept);
            break;
        case 22:
            this.processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, null, outscanDate, 22);
            break;
        case 24:
            processPickingScan(currentUniqueItem, scanFlags, accept, pickListID);
            break;
        default:
            throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
    }

    if (scantype != 15 && scantype != 14 && scantype != 18 && scantype != 25 && scantype != 26) {
        removeUI(currentUniqueItem);
    }

    if(currentUniqueItem!=null) return currentUniqueItem.getUniqueItemRoute(); else return null;
  }

  /**
   * Records a stock correction scan with the given reason. If the item is not found and the
   * session was not reconnected, nothing happens.
   */
  public void processStockCorrectionUnique(long uiID, boolean changeLocation, ReasonCode reason) throws Exception {
    UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
    if ((currentUniqueItem == null) && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                     + ". " + res.getString("msgScanAgain"));
    }
    if (currentUniqueItem != null) {
      currentUniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
      long transactionTypeID = 84L;
      Scan scan = currentUniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
      scan.setReasonCode(reason);

      // Modifications are loaded before the copy so the old snapshot shares the same list.
      currentUniqueItem.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(currentUniqueItem.getID()));
      if (changeLocation) {
        // The current item gets the new location. The copy gets its own fixed info reset to the
        // old location, so the stock room service sees both the before and after state.
        currentUniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(stockRoomLocation);
        UniqueItem oldUniqueItem = (UniqueItem) currentUniqueItem.makeCopy();
        oldUniqueItem.setAllUniqueItemModifications(currentUniqueItem.getAllUniqueItemModifications());
        oldUniqueItem.setUniqueItemFixedInfo((UniqueItemFixedInfo) currentUniqueItem.getUniqueItemFixedInfo().makeCopy());
        oldUniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(currentStockRoomLocation);

        stockRoomService.updateStockInfoForUniqueItem(oldUniqueItem, currentUniqueItem, transactionTypeID, reason, true);
      }
      scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 1000L)); // one second ahead of the current time
      pdScan.create(scan);
      pdUniqueItem.storeInfo(currentUniqueItem);
      // Fixed info is stored only when the location changed.
      if (changeLocation) {
        pdUniqueItemFixedInfo.storeInfo(currentUniqueItem.getUniqueItemFixedInfo());
      }
    }
  }

  /**
   * Moves the item into the active stock location with stay (1, 34), records a scan with
   * transaction type 7, and finishes with procedureQuitMat.
   */
  public void processStorageScan(long uiID, ArrayList scanFlags, ActiveStockLocation activeStockLocation)
          throws ServerArchipelException, ScanException {
    UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
    if ((currentUniqueItem == null) && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                     + ". " + res.getString("msgScanAgain"));
    }
    Timestamp currentDate = new Timestamp(System.currentTimeMillis());
    long uniqueItemActualStayID = AppServer.getInstance().getStayID(1, 34, getSession().getLocale());
    Stay stay = new Stay(uniqueItemActualStayID);
    currentUniqueItem.setActiveStockLocation(activeStockLocation);
    currentUniqueItem.setLastScanDate(currentDate);
    // The previous stay must be saved before the stay is overwritten, because the scan below
    // copies both.
    currentUniqueItem.setPrevStay(currentUniqueItem.getStay());
    currentUniqueItem.setStay(stay);
    currentUniqueItem.setStayChangeDate(currentDate);
    pdUniqueItem.store(currentUniqueItem);
   if (currentUniqueItem.getUniqueItemRoute() != null) {
       // Storing clears the planned outgoing route and date.
       currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
       currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
       pdUniqueItemRoute.store(currentUniqueItem.getUniqueItemRoute());
    }
        // store flags
    getFlagsForMultipleDialogs(); //fill the flagOptionsPerDialog HashMap
    // Flags are updated with the options of the "CheckPointScan" dialog.
    updateFlagsList(currentUniqueItem, scanFlags, flagOptionsPerDialog.get("CheckPointScan"));
    pdUniqueItemFlag.storeAll(currentUniqueItem.getID(), currentUniqueItem.getAllUniqueItemFlags());

    // add the scan
    Scan scan = new Scan();
    scan.setScanTimestamp(currentDate);
    scan.setBusinessUnit(currentUniqueItem.getBusinessUnit());
    scan.setPrimaryID(currentUniqueItem.getPrimaryID());
    scan.setUniqueItemLink(new UniqueItemLink(currentUniqueItem.getID()));
    scan.setSecondaryID(currentUniqueItem.getSecondaryID());
    if (currentUniqueItem.getRelatedCustomer() != null) {
      scan.setCustomerLink(new CustomerLink(currentUniqueItem.getRelatedCustomer().getID()));
    }
    scan.setProductLink(new ProductLink(currentUniqueItem.getProduct().getID()));
    scan.setSizeDefinitionLink(new SizeDefinitionLink(currentUniqueItem.getSizeDefinition().getID()));
    scan.setStay(currentUniqueItem.getStay());
    scan.setPrevStay(currentUniqueItem.getPrevStay());
    scan.setScanStation(getSession().getWorkstationCode());
    scan.setStatus(currentUniqueItem.getStatus());
    scan.setIssueDate(currentUniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
    scan.setTransactionType(new TransactionType(7L));
    if (currentUniqueItem.getUniqueItemRoute() != null) {
      scan.setRoute(currentUniqueItem.getUniqueItemRoute().getLastInRoute());
    }
    scan.setCustomerOwned(currentUniqueItem.isCustomerOwned());
    scan.setQualityGrade(currentUniqueItem.getUniqueItemFixedInfo().getQualityGrade());
    java.util.Date today = new java.util.Date(System.currentTimeMillis());
    // The week-based year is used so that year and week stay consistent around the turn of the
    // year.
    scan.setYear(ABSUtil.getYearNumberOfWeek(today));
    scan.setWeek(ABSUtil.getWeekNumber(today));
    scan.setDayNo(ABSUtil.getABSDayOfWeek(today));
    scan.setAllFlags(scanFlags);
    pdScan.create(scan);

    // Runs last, after the item, route, flags and scan have been stored.
    procedureQuitMat(currentUniqueItem);
  }
  
  public void processTreatmentScan(long uiID, boolean accept, ArrayList scanFlags, ArrayList registeredTreatments, String batchNumber, Date treatmentDate) throws ServerArchipelException, ScanException {
    UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
    if (uniqueItem == null && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
              + ". " + res.getString("msgScanAgain"));
    }
    boolean scanByRoute = this.isScanByRoute();
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    if (uniqueItem != null) {
      if (accept) {
          // The stay moves to the treated stay. The exception is company code POS with the item
          // already in stay (1, 20): there the stay and stay change date are left as they are. The
          // last scan date is updated either way.
          if (!CustomerCode.POS.getCode().equals(companyCode) || uniqueItem.getStay().getID() != AppServer.getInstance().getStayID(1, 20, getSession().getLocale())) {
              uniqueItem.setPrevStay(uniqueItem.getStay());

              uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 38, getSession().getLocale())));

              uniqueItem.setStayChangeDate(timestamp);
          }
          uniqueItem.setLastScanDate(timestamp);

          pdUniqueItem.storeInfo(uniqueItem);

          // add the scan        
          Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 63L);

          scan.setQualityTestType(null);
          scan.setReasonCode(null);
          // For pool items, the customer link is replaced by the last customer, or left null if
          // there is none. Non-pool items have their deposit stock location cleared instead.
          if (uniqueItem instanceof UniqueItemPool) {
            scan.setCustomerLink(null);
            DistributionPointLink distributionPointLink = ((UniqueItemPool) uniqueItem).getLastDistributionPointLink();
            Customer customer = ((UniqueItemPool) uniqueItem).getLastCustomer();
            if (customer != null) {
              scan.setCustomerLink(new CustomerLink(customer.getID()));
            }
            scan.setDistributionPointLink(distributionPointLink);
          } else {
            ((UniqueItemNonPool) uniqueItem).setDepositStockLocation("");
            pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
          }

          if (uniqueItem.getUniqueItemRoute() != null) {
            scan.setRoute(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());

          }

          // The route's ID must equal the item ID before createOrStoreInscan is called.
          if (scanByRoute && uniqueItem.getUniqueItemRoute() != null) {
            uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
          }
          getFlagsForMultipleDialogs(); //fill the flagOptionsPerDialog HashMap

          updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("TreatmentScan"));
          pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
          scan.setAllFlags(scanFlags);

          scan.setBatchnumber(batchNumber);

          // Each registered treatment gets its own scan row, carrying that treatment type.
          // Afterwards, the item's flags for all of those treatment type IDs are removed in one
          // call. A null or empty list produces a single scan with no treatment type.
          if (registeredTreatments != null && registeredTreatments.size() > 0) {
            ArrayList toBeRemoved = new ArrayList();
            Iterator it = registeredTreatments.iterator();
            TreatmentScan ts = null;
            while (it.hasNext()) {
              ts = (TreatmentScan) it.next();
              scan.setTreatmentType(ts.getTreatmentType());
              // The same Scan object is reused for every treatment, and its ID is overwritten on
              // each pass. The treatment scan must therefore be linked and created in this same
              // iteration, before the next create changes the ID.
              scan.setID(pdScan.create(scan));

              ts.setScan(scan);
              pdTreatmentScan.create(ts);

              // Collected IDs are passed to removeForTreatmentTypeIDs after the loop.
              toBeRemoved.add(Long.valueOf(ts.getTreatmentType().getID()));
            }

            pdUniqueItemFlag.removeForTreatmentTypeIDs(uiID, toBeRemoved);
          } else {
            // add the scan
            scan.setTreatmentType(null);
            scan.setID(pdScan.create(scan));
          }

      } else {
        // add the scan
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0);
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("TreatmentScan"));
        scan.setAllFlags(scanFlags);
        pdScan.create(scan);
      }
    }
  }
}
