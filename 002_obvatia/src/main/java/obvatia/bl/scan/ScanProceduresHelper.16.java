package obvatia.bl.scan;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

    public UniqueItem getUniqueItemForRepairScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        Customer customer = null;

        int deliveryDetermination = getDeliveryDetermination();
        Date scanDate = new Date();
        Flag flagRepair = getAutomaticFlag(3);
        boolean overAllUnique = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        // -1 means the current plant has no internal processing business unit.
        long internalBusinessUnitID = AppServer.getInstance().checkForInternalProcessingBU(currentPlant) ? getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStock = false;

        // A failed module lookup is logged and counts as no CENTRALSTOCK, so the scan goes on. The
        // INTERNALCALC lookup below has no such guard, and its exception reaches the caller.
        try {
            hasCentralStock = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            hasCentralStock = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        boolean hasInternalCalc = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        // The last argument is false only when the overall-unique setting and the INTERNALCALC
        // module are both on.
        UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, overAllUnique, false, false, -1, false, null, internalBusinessUnitID, hasCentralStock, !(overAllUnique && hasInternalCalc));

        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        pdStay.loadInfo(uniqueItem.getStay());
        pdStatus.loadInfo(uniqueItem.getStatus());

        // Only status codes 20 and 30 are accepted. Any other status stops the scan before
        // item-specific data is loaded.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in1"));
        }

        // For a pool item, the customer comes from the current distribution point, then from the
        // last distribution point link, then from the related customer. If all are null, customer
        // stays null, and the repair check, price list and route steps are skipped.
        if (uniqueItem instanceof UniqueItemPool) {
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();
            } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                // The link is filled from the distribution point loaded by its ID, so it returns
                // with number, description and a department and customer link. The Customer built
                // from it holds only ID, number and name.
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                pdDistributionPoint.loadRelatedInfo(dip);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
                DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                dept.setDepartmentNumber(dip.getDepartment().getNumber());
                dept.setDescription(dip.getDepartment().getDescription());
                CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                cust.setName(dip.getDepartment().getCustomer().getName());
                dept.setCustomerLink(cust);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);

                customer = new Customer(cust.getID());
                customer.setNumber(cust.getCustomerNumber());
                customer.setName(cust.getName());
            } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                Customer cust = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                pdCustomer.loadInfo(cust);
                customer = cust;
            }

        } else if (uniqueItem instanceof UniqueItemNonPool) {
            // For a non-pool item, the wearer's customer is used first and the item's own customer
            // second.
            boolean pool = false;
            if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer() != null) {
                    Wearer wearer = new Wearer(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID());
                    pool = wearer.isDummyForPool();
                    customer = wearer.getCustomer();
                }
                if (customer == null) {
                    customer = ((UniqueItemNonPool) uniqueItem).getCustomer();
                }
            }
            if (((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink() != null) {
                // A wearer that is a pool dummy has its last wearer employment link dropped, so no
                // link data is returned.
                if (pool) {
                    ((UniqueItemNonPool) uniqueItem).setLastWearerEmploymentLink(null);
                } else {
                    pdWearerEmploymentLink.loadInfo(((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink());
                    DistributionPoint dip = new DistributionPoint(((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().getID());
                    pdDistributionPoint.loadRelatedInfo(dip);
                    ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().setDistributionPointNumber(dip.getDistributionPointNumber());
                    ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().setDescription(dip.getDescription());
                    DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                    dept.setDepartmentNumber(dip.getDepartment().getNumber());
                    dept.setDescription(dip.getDepartment().getDescription());
                    CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                    cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                    cust.setName(dip.getDepartment().getCustomer().getName());
                    dept.setCustomerLink(cust);
                    ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().setDepartmentLink(dept);

                    // The customer found through the last link is used only when the wearer
                    // employment gave none.
                    if (customer == null) {
                        customer = new Customer(cust.getID());
                        customer.setNumber(cust.getCustomerNumber());
                        customer.setName(cust.getName());
                    }
                }
            }

            // A repair is allowed only when the customer's CHARGEREPAIRCOG setting (customer-owned
            // items) or CHARGEREPAIRS setting (other items) resolves to an ID above 0. Pool items
            // never reach this check.
            if (customer != null) {
                boolean chargeRepair = false;
                if (uniqueItem.isCustomerOwned()) {
                    chargeRepair = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRCOG", customer.getID()) > 0;
                } else {
                    chargeRepair = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRS", customer.getID()) > 0;
                }
                if (!chargeRepair) {
                    throw new ScanException(res.getString("msgRepairNotAllowed"));
                }
            }
        }

        WearerInventory wi = null;
        if (uniqueItem instanceof UniqueItemNonPool) {
            // This expects every non-pool item to have a wearer employment. A missing finishing
            // method is passed as 0.
            wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? 0 : uniqueItem.getFinishingMethod().getID());
        }
        checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, null);

        pdProduct.loadInfo(uniqueItem.getProduct());
        if (uniqueItem.getFinishingMethod() != null)
        {
            pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
        }

        // A model without its own image takes the parent product's image. The parent is loaded
        // first so that image is present.
        if (uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel()) {
            pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
            uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
        }

        ProductListPerCustomer plpc = null;
        if (customer != null) {

            // Price list source, in order: the ORPACK this item contains, the item itself when it
            // is an ORPACK, or the item's price list valid today.
            UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);
            if (uniqueORPack != null) {//If true, it is item (ie. sock) actually containing a ORPACK.
                pdUniqueORPack.load(uniqueORPack);
                plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, customer.getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID());
            } else if (uniqueItem.getPoolItem() == 3) {//if pool item is 3 stands for an ORPACK
                plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
            } else {
                plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo(new java.sql.Date(System.currentTimeMillis()), uniqueItem);
            }

            if (uniqueItem.getPoolItem() == 3) { // for an ORPACK the processing business unit comes from the product, not from the unique item
                BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
                pdBusinessUnit.load(bu);
                uniqueItem.setBusinessUnit(bu);
            }

            // Without a price list, the customer's return-garments value is left as loaded.
            if (plpc != null) {
                customer.setReturnGarments(plpc.getDelayedEvenExchange());
            }

        }


        if (customer != null) {
            DeliveryPoint delPoint = null;
            if (uniqueItem instanceof UniqueItemNonPool) {
                delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
            } else if (uniqueItem instanceof UniqueItemPool) {
                if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                    delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint();
                }
            }

            uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));

            uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));

            try {

                // If the route load fails, the new empty route stays on the item, so the planned
                // out route is determined below.
                pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);
                if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
                    pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
                }
            } catch (Exception e) {
            }
            if (uniqueItem.getUniqueItemRoute() == null || uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null) {

                // With delivery determination 0, the route comes from the customer's route stop.
                // Otherwise the last out date is reused or a date is derived from the scan.
                if (deliveryDetermination == 0) {
                    RouteStop rs = fillInRoute(uniqueItem, customer);
                    fillPlannedOutRoute(uniqueItem, rs, customer);
                } else {
                    java.sql.Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
                    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
                    // The last out date, stop and route become the planned ones only when no
                    // planned date exists and the last out date compares at or after today. An
                    // earlier last out date falls through to determineDeliveryDateInscan.
                    if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null &&
                            lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                        if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
                            pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
                        }

                    } else {
                        determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
                    }
                }
            }
        }

        // The flag options must be loaded before the "RepairScan" entry is read.
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("RepairScan"));

        // Repair pointers are loaded only when the product has an image and a repair flag is
        // configured.
        if (uniqueItem.getProduct().getImage() != null && flagRepair != null) {
            pdImage.load(uniqueItem.getProduct().getImage());

            uniqueItem.setAllRepairPointers(pdUniqueItem.getRepairPointers(uniqueItem.getID(), flagRepair.getID()));

        }


        // Only the first occurrence of the repair flag is removed from the item's flag list.
        if (flagRepair != null) {
            //remove repair flag from list
            ArrayList flags = uniqueItem.getAllUniqueItemFlags();
            Flag flag = null;
            if (flags != null && flags.size() > 0) {
                for (Iterator it = flags.iterator(); it.hasNext(); ) {
                    flag = (Flag) it.next();
                    if (flag.equals(flagRepair)) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        pdUniqueItem.loadDetailsForBNL(uniqueItem);


        return uniqueItem;
    }

    /**
     * A null scan date and customer ID -1 are passed on.
     */
    protected UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        return getUniqueItemForPoolOutScan(businessUnitID, IDCode, null);
    }

    protected UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String IDCode, Date scanDate) throws ServerArchipelException, ScanException {
        return getUniqueItemForPoolOutScan(businessUnitID, IDCode, scanDate, -1);
    }

    public UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String IDCode, Date scanDate, long customerID) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getUniqueItemObjectForPoolOutScan(businessUnitID, IDCode, customerID);


        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        char countWashesAt = getCountWashesAt();


        // Only pool item code 1 is accepted for a pool out-scan.
        if (uniqueItem.getPoolItem() != 1) {
            throw new ScanException(res.getString("msgScan_not_accepted2"));
        }
        loadInfoAndMakeChecksForPoolOutScan(scanDate, uniqueItem, outscanAllowHourInterval, countWashesAt);
        // An item whose bundle has no out-scan date has to be scanned through that bundle.
        if (uniqueItem.getUniqueBundle() != null) {
            /*check if belongs to bundle*/
            UniqueBundle ub = uniqueItem.getUniqueBundle();
            pdUniqueBundle.loadInfo(ub);
            if (ub.getOutscanDate() == null) {
                throw new ScanException(res.getString("msgScanViaBundle") + " " + ub.getPrimaryID() + "," +
                        res.getString("msgScanViaBundle2"));
            }
        }
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));


        return uniqueItem;
    }

    /**
     * Unlike the repair lookup, the overall-unique argument is always false and the last argument
     * always true here.
     */
    public UniqueItem getUniqueItemObjectForPoolOutScan(long businessUnitID, String IDCode, long customerID) throws ServerArchipelException {
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        long internalBusinessUnitID = AppServer.getInstance().checkForInternalProcessingBU(currentPlant) ? getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStock = false;

        try {
            hasCentralStock = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            hasCentralStock = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, false, false, false, customerID, false, null, internalBusinessUnitID, hasCentralStock, true);

        return uniqueItem;
    }

    /**
     * The item must be a UniqueItemPool, because it is cast below without a check.
     */
    public void loadInfoAndMakeChecksForPoolOutScan(Date scanDate, UniqueItem uniqueItem, int outscanAllowHourInterval, char countWashesAt) throws ServerArchipelException, ScanException {
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        pdStatus.loadInfo(uniqueItem.getStatus());

        // These are the same accepted statuses as for repair, but with a different message key.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }
        pdStay.loadInfo(uniqueItem.getStay());

        if (uniqueItem.getLastOutScanDate() != null && uniqueItem.getStay().getStayNr() == 20) {
            // A null scanDate, as passed by the shorter overloads, means the current time.
            if (scanDate == null) {
                scanDate = new Date();
            }
            // A stay-20 item cannot be out-scanned again within outscanAllowHourInterval hours of
            // its last out-scan. With an interval of 12 and 5 hours in between, 5 < 12 and the
            // scan is refused.
            if (ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), scanDate) < outscanAllowHourInterval) {
                throw new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
            }
        }

        if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {

            pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());

            DistributionPoint dp = ((UniqueItemPool) uniqueItem).getDistributionPoint();
            ((UniqueItemPool) uniqueItem).setDistributionPoint(dp);
        } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
            DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
            pdDistributionPoint.loadRelatedInfo(dip);
            ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
            ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
        }

        pdProduct.loadInfo(uniqueItem.getProduct());


        int maxWashes = getMaxWashes(uniqueItem, null);

        // In this branch the coming wash is counted in advance. With maxWashes 50 and 50 washes so
        // far, 50 < 51 and the scan is refused. A maxWashes of 0 or less sets no limit.
        if ((getUseTreatmentCheck() == 0 && countWashesAt == 'O') ||
                (countWashesAt == 'I' && outscanAllowHourInterval >0  &&
                        uniqueItem.getStay().getStayNr() == 20)) {
            if (maxWashes > 0 && maxWashes < (uniqueItem.getWashesTotal() + 1)) {
                throw new ScanException(res.getString("msgScan_not_accepted3"));
            }
        } else if (countWashesAt != 'O') {
            if (maxWashes > 0 && maxWashes < uniqueItem.getWashesTotal()) {
                throw new ScanException(res.getString("msgScan_not_accepted3"));
            }

        }
        // This check applies whatever countWashesAt is. With maxWashes 50, an item that already
        // has 50 washes is refused.
        if (maxWashes > 0 && maxWashes < (uniqueItem.getWashesTotal() + 1)) {
            throw new ScanException(res.getString("msgScan_not_accepted3"));
        }
    }
}
