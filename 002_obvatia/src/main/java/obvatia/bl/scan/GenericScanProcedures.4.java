package obvatia.bl.scan;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Iterator;

public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {

  protected IPDUniqueItemRoute pdUniqueItemRoute;
  protected IPDSizeDefinition pdSizeDefinition;
  protected IPDProductListPerCustomer pdProductListPerCustomer;
  protected IPDWashingProcess pdWashingProcess;
  protected IPDDeliveryPoint pdDeliveryPoint;
  protected IPDCustomer pdCustomer;
  protected IPDWorkstation pdWorkstation;
  protected IPDServiceTeam pdServiceTeam;
  protected IPDActiveStockDelivery pdActiveStockDelivery;
  protected IPDFinishingMethod pdFinishingMethod;
  protected IPDStop pdStop;
  protected IPDPlant pdPlant;
  private ArrayList scanStatuses;
  protected ActiveStockDelivery activeStockDelivery;
  protected boolean m_bIsSetInscanDate = false;
  boolean checkForInternalProcessingBU;


  /**
   * Fills the sorting fields of uisi from the item's own customer and its outscan sort type; items
   * without a customer are left untouched.
   */
  protected void setSortingInfo(UniqueItem ui, UniqueItemScanInfo uisi,long businessUnitID) throws ServerArchipelException, ScanException {
    if (ui.getCustomer() == null) return;

    uisi.setSortingInfo(ui.getCustomer().getOutScanSort());
    uisi.setSecondaryID(ui.getSecondaryID());
    switch (ui.getCustomer().getOutScanSort()) {
      case 1:
       uisi.setSortingInfo1("" + ui.getDepartment().getNumber());
       uisi.setSortingInfo2(ui.getDepartment().getDescription());
       break;
      case 2:
      case 8:
       // Sort types 2, 3, 4 and 8 cast to UniqueItemNonPool, so they assume the item has a wearer
       // employment.
       if (((UniqueItemNonPool) ui).getWearerEmployment().getLocker() != null) {
         uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getBank());
         uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getLocker());
         uisi.setLockerID(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getID());
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;
      case 3:
       if (((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser() != null) {
         uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getCode());
         uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDescription());
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;

      case 4:
       // Delivery point is looked up in order: wearer employment, then garment dispenser, then
       // locker; the same order decides the stop on inscan.
       if (((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint() != null) {
         uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getCode());
         uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getDescription());
       } else {
          if (((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser() != null) {
            pdDeliveryPoint.loadInfo(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDeliveryPoint());
            uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getCode());
            uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getDescription());
          }
          else {
             if (((UniqueItemNonPool) ui).getWearerEmployment().getLocker() != null) {
                pdDeliveryPoint.loadInfo(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getDeliveryPoint());
                uisi.setSortingInfo1(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getDeliveryPoint().getCode());
                uisi.setSortingInfo2(((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getDeliveryPoint().getDescription());
             }
             else {
               uisi.setSortingInfo1("");
               uisi.setSortingInfo2("");
             }
          }
       }
       break;

      case 5:
       if (ui.getCustomer().getServiceTeam() != null) {
         uisi.setSortingInfo1(ui.getCustomer().getServiceTeam().getCode());
         uisi.setSortingInfo2(ui.getCustomer().getServiceTeam().getDescription());
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;

      case 6:
       if (ui.getFinishingMethod() != null) {
         uisi.setSortingInfo1(ui.getFinishingMethod().getCode());
         if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
           uisi.setSortingInfo2(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
         }
         else {
           uisi.setSortingInfo2("");
         }
       }
       else {
         uisi.setSortingInfo1("");
         uisi.setSortingInfo2("");
       }
       break;

      case 7:
       pdSizeDefinition.loadInfo(ui.getSizeDefinition());
       uisi.setSortingInfo1(ui.getSizeDefinition().getCode());
       if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
         uisi.setSortingInfo2(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
       }
       else {
         uisi.setSortingInfo2("");
       }
       break;
      case 9:
        // Sort type 9 fills only sortingInfo1; sortingInfo2 keeps whatever it held before.
        String sortAddress = pdProductListPerCustomer.getSortAddressPerCustProdSizeFmForOutscanScreen(businessUnitID,ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(),ui.getFinishingMethod().getID());        
        uisi.setSortingInfo1(sortAddress);
        break;
      case 10:
        WashingProcess wp = pdWashingProcess.getWashingProcesForOutscan(ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
        if(wp!=null)
        {    uisi.setSortingInfo1(wp.getCode());
             uisi.setSortingInfo2(wp.getDescription(getSession().getCurrentLanguage()).getDescription());
             uisi.setWashingProcessColor(wp.getColor());            
        }
        break;
    }

  }

  /**
   * Like setSortingInfo but the sort type comes from the outscan customer given by customerID, not
   * from the item; sort types without a case leave both fields empty.
   */
  protected void setOutscanPoolSortingInfo(UniqueItem ui, UniqueItemScanInfo uisi, long businessUnitID, long customerID, long distributionPointID) throws ServerArchipelException, ScanException {

    Customer outscanCustomer = new Customer(customerID);
    pdCustomer.loadInfo(outscanCustomer);

    uisi.setSortingInfo(outscanCustomer.getOutScanSort());
    uisi.setSecondaryID(ui.getSecondaryID());
    switch (outscanCustomer.getOutScanSort()) {
      case 4:
          // For pool items the delivery point is found through the distribution point rather than
          // a wearer employment.
          DeliveryPoint dp = pdDeliveryPoint.getDeliveryPointForDistribPoint(distributionPointID);
          if (dp != null) {
            uisi.setSortingInfo1(dp.getCode());
            uisi.setSortingInfo2(dp.getDescription());
          }
     break;

      case 5:
       if (outscanCustomer.getServiceTeam() != null) {
         pdServiceTeam.load(outscanCustomer.getServiceTeam());
         uisi.setSortingInfo1(outscanCustomer.getServiceTeam().getCode());
         uisi.setSortingInfo2(outscanCustomer.getServiceTeam().getDescription());
       }
       break;

      case 6:
       if (ui.getFinishingMethod() != null) {
         uisi.setSortingInfo1(ui.getFinishingMethod().getCode());
         if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
          uisi.setSortingInfo2(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
         }
       }
       break;

      case 7:
       pdSizeDefinition.loadInfo(ui.getSizeDefinition());
       uisi.setSortingInfo1(ui.getSizeDefinition().getCode());
       if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
         uisi.setSortingInfo2(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
       }
       break;

      case 9:
       String sortAddress = pdProductListPerCustomer.getSortAddressPerCustProdSizeFmForOutscanScreen(businessUnitID, outscanCustomer.getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(),ui.getFinishingMethod().getID());
       uisi.setSortingInfo1(sortAddress);
       break;

       case 10:
        WashingProcess wp = pdWashingProcess.getWashingProcesForOutscan(outscanCustomer.getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
        if(wp!=null)
        {    uisi.setSortingInfo1(wp.getCode());
             uisi.setSortingInfo2(wp.getDescription(getSession().getCurrentLanguage()).getDescription());
             uisi.setWashingProcessColor(wp.getColor());
        }
        break;
    }

    // Unmatched sort types or null lookups still leave both fields as non-null empty strings.
    if (uisi.getSortingInfo1() == null) {
      uisi.setSortingInfo1("");
    }
    if (uisi.getSortingInfo2() == null) {
      uisi.setSortingInfo2("");
    }
  }

  protected String getMatLabel(UniqueItem ui) {
    String matLabel = "";
    try {
      long customerID = 0;
      if(ui.getCustomer()!=null)
      {
        customerID = ui.getCustomer().getID();
      }
      else
      {
        // Items without a customer take the customer of the active stock delivery;
        // activeStockDelivery must then be set or the exception is logged and "" returned.
        customerID = activeStockDelivery.getCustomer().getID();
      }
      ArrayList info = pdActiveStockDelivery.getInfoForMatLabel(customerID,ui.getProduct().getID(),ui.getSizeDefinition().getID(),activeStockDelivery.getPackingNoteLine().getPackingNote().getID());
      // Fewer than 15 info fields yields an empty label rather than a partial one.
      if (info == null || info.size() < 15) return "";
      // Each field is wrapped in double quotes and comma-separated, giving 17 fields: the 15 info
      // values, the serial number and the user profile name, ending with CRLF. Quotes inside
      // values are not escaped.
      matLabel += "\"" + info.get(0) + '"' + ",";
      matLabel += "\"" + info.get(1) + '"' + ",";
      matLabel += "\"" + info.get(2) + '"' + ",";
      matLabel += "\"" + info.get(3) + '"' + ",";
      matLabel += "\"" + info.get(4) + '"' + ",";
      matLabel += "\"" + info.get(5) + '"' + ",";
      matLabel += "\"" + info.get(6) + '"' + ",";
      matLabel += "\"" + info.get(7) + '"' + ",";
      matLabel += "\"" + info.get(8) + '"' + ",";
      matLabel += "\"" + info.get(9) + '"' + ",";
      matLabel += "\"" + info.get(10) + '"' + ",";
      matLabel += "\"" + info.get(11) + '"' + ",";
      matLabel += "\"" + info.get(12) + '"' + ",";
      matLabel += "\"" + info.get(13) + '"' + ",";
      matLabel += "\"" + info.get(14) + '"' + ",";
      matLabel += "\"" + ui.getPrimaryID() + '"' + ","; // Serial number
      matLabel += '"' + getSession().getSysUserProfile().getName() + '"'; // Userprofile name
      matLabel += "\r\n";
    }
    catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "Error");
    }
    return matLabel;
  }

  protected void calculateSortingSystemString(UniqueItem ui, UniqueItemScanInfo uisi) {
      boolean useDigisort = isUseDigisort();
      try {
          // Nothing is set unless digisort is enabled and the current workstation has a sorting
          // system attached; any exception is logged and leaves uisi unchanged.
          if (useDigisort && pdWorkstation.isSortingSystemAtached(getSession().getWorkstation().getID())) {
            //check for flag
            ArrayList flags = ui.getAllUniqueItemFlags();
            String sortaddress = "";
// The first flag with a non-empty sort address wins and ends the search through the labelled
// break; flag addresses take precedence over the customer's sort type.
run:        if (flags != null) {
              for (Iterator it = flags.iterator();it.hasNext();) {
                Flag uif = (Flag) it.next();
                if (uif.getSortAddress() != null && !uif.getSortAddress().equals("")) {
                  sortaddress = uif.getSortAddress();
                  break run;
                }
              }
            }
            //not yet found -> get from sorttype on customer
            if (sortaddress.equals("")) {
              // Cases 1 to 4 cast to UniqueItemNonPool, so a pool item for a customer with these
              // sort types throws here and is only logged by the catch below.
              switch (ui.getCustomer().getOutScanSort()) {
               case 1:
                 sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getSortAddress();
                break;
               case 2:
                if (((UniqueItemNonPool) ui).getWearerEmployment().getLocker() != null) {
                   sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getLocker().getSortAddress();
                 }
                 break;
               case 3:
                if (((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser() != null) {
                  sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getGarmentDispenser().getSortAddress1();
                  }
                 break;
               case 4:
                 if (((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint() != null) {
                   sortaddress = ((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getSortAddress();
                 }
                 break;
                case 5:
                  if (ui.getCustomer().getServiceTeam() != null) {
                    pdServiceTeam.load(ui.getCustomer().getServiceTeam());
                    sortaddress = ui.getCustomer().getServiceTeam().getSortAddress();
                  }
                  break;
                case 6:
                  if (ui.getFinishingMethod() != null) {
                    pdFinishingMethod.load(ui.getFinishingMethod());
                    sortaddress = ui.getFinishingMethod().getSortAddress();
                  }
                  break;
                case 7:
                  pdSizeDefinition.load(ui.getSizeDefinition());
                  sortaddress = ui.getSizeDefinition().getSortAddress();
                  break;
              }
            }
            if (sortaddress == null) sortaddress = "";
            // no sortaddress found while the customer has an outscan sort: use the overflow sortaddress
            if (sortaddress.equals("") && ui.getCustomer().getOutScanSort() != 0) {
              sortaddress = getOverflowSortaddress();
            }

            if(!sortaddress.equals("")) {
              // A one-character address is left-padded with "0" so substring(0, 2) below cannot
              // fail; an empty address never reaches here.
              if (sortaddress.length() < 2)
                sortaddress = "0" + sortaddress;
              uisi.setSortingsystemString( String.valueOf((char) 15) + "001" + getSession().getWorkstationCode().substring(0, 1) + sortaddress.substring(0, 2) + String.valueOf((char) 3));
            }
          }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }


  public void setIsInscanDate(boolean bIsSetInscanDate){
    m_bIsSetInscanDate = bIsSetInscanDate;
  }

/**
 * Updates uniqueItemRoute with data from uniqueItem if present,
 * creates a routecontrol where needed,
 * updates the stop
 * and create/store the uniqueItemRoute
 * @param uniqueItem UniqueItem
 * @param scanByRoute boolean
 * @throws ServerArchipelException
 */
  protected void updateUniqueItemRouteInfoForInscan(UniqueItem uniqueItem, boolean scanByRoute) throws ServerArchipelException {
    // Pool items lose their planned out route and date on inscan, so their planned delivery date
    // below becomes null.
    if(uniqueItem instanceof UniqueItemPool)
    {
      if(uniqueItem.getUniqueItemRoute()!=null)
      {
        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
        uniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
      }
    }

    if (uniqueItem.getUniqueItemRoute() != null) {
      // planned delivery date follows the planned out date
      uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
    }

    // Only route-based scans create a route control, update the stop and store the route;
    // otherwise just the planned delivery date is copied.
    if (scanByRoute) {
      if (uniqueItem.getUniqueItemRoute() != null) {
          // The route shares the item's ID.
          uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
          Plant routePlant = null;
          // The business unit's plant is used only when internal-processing checking is on and the
          // product does not allow pack contents; otherwise routePlant stays null.
          if (
              checkForInternalProcessingBU &&
              uniqueItem.getProduct().getOrPackContentsAllowed() == 0) {
            // take the plant of the item's business unit
            if (uniqueItem.getBusinessUnit().getPlant() != null && uniqueItem.getBusinessUnit().getPlant().getID() > 0) {
              routePlant = uniqueItem.getBusinessUnit().getPlant();
            }
            else {
              // Falls back to a database lookup when the business unit carries no plant with a
              // positive ID.
              long idPlant = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
              routePlant = new Plant(idPlant);
            }
          }

          // With no route control nothing further happens: the stop is not updated and the route
          // is not stored.
          RouteControl rc = createRouteControl(uniqueItem.getUniqueItemRoute().getPlannedOutRoute(), uniqueItem.getUniqueItemRoute().getPlannedOutDate(), routePlant);

          if (rc != null) {
            // update stop
            long delPoint_ID = -1;
            if(uniqueItem instanceof UniqueItemNonPool){
              UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;
              WearerEmployment wearerEmployment = uinp.getWearerEmployment();

              DeliveryPoint delPoint = null;
              if(wearerEmployment.getDeliveryPoint() != null)
                delPoint = wearerEmployment.getDeliveryPoint();
              else if(wearerEmployment.getGarmentDispenser() != null)
                delPoint = wearerEmployment.getGarmentDispenser().getDeliveryPoint();
              else if (wearerEmployment.getLocker() != null)
                delPoint = wearerEmployment.getLocker().getDeliveryPoint();
              if(delPoint != null)
                delPoint_ID = delPoint.getID();
            }

            pdStop.updateStopForInscan(uniqueItem.getCustomer().getID(), rc.getID(), delPoint_ID);

            // The planned out stop is only looked up once, when it is still unset and a planned
            // out date exists.
            if (uniqueItem.getUniqueItemRoute().getPlannedOutStop() == null && uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null) {
              // get the planned out stop if not yet set
              Stop plannedOutStop = null;
              plannedOutStop = pdStop.getStopForCustomerForRoute(uniqueItem.getCustomer().getID(),uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID(), uniqueItem.getUniqueItemRoute().getPlannedOutDate(),delPoint_ID);
              uniqueItem.getUniqueItemRoute().setPlannedOutStop(plannedOutStop);
              if (plannedOutStop != null) {
                uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(plannedOutStop.getRouteControl());
              }
            }

            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
          }
      }

    }
    else {
      if (uniqueItem.getUniqueItemRoute() != null) {
        uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
      }
    }
  }

  protected Status getStatus(String code) throws ServerArchipelException {
    // A missing or empty status list is a configuration error and throws rather than returning
    // null.
    if (getScanStatuses() == null || getScanStatuses().size() == 0) {
      throw new UnsupportedOperationException("No SCAN STATUS FOUND !!!");
    }
    Status oStatus = null;
    for (Iterator it = scanStatuses.iterator(); it.hasNext(); ) {
      Status status = (Status) it.next();
      if (status.getCode().equals(code)) {
        oStatus = status;
        return oStatus;
      }
    }
    // An unknown code always throws; this method never returns null.
    throw new IllegalArgumentException("No SCAN STATUS of code " + code + " FOUND !!!");
  }

  protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags) throws ServerArchipelException {
    // The shorter overloads default to no repair-pointer flag and fromOutscan false.
    updateFlagsList(uniqueItem,scanFlags,allowedFlags,false);
  }


  protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags,Flag flagRepairPointer) throws ServerArchipelException {
    updateFlagsList(uniqueItem,scanFlags,allowedFlags,flagRepairPointer,false);
  }

  protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags, boolean fromOutscan) throws ServerArchipelException {
    updateFlagsList(uniqueItem,scanFlags,allowedFlags,null,fromOutscan);
  }
}
