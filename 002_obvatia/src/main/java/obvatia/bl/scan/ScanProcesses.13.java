package obvatia.bl.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

    private void processRewashScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long rewashEmployeeID, long washingProcessID) throws ServerArchipelException {
        boolean scanByRoute = this.isScanByRoute();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        Date currentDate = new Date(timestamp.getTime());
        int deliveryDetermination = this.getDeliveryDetermination();
        Flag flagMaxWashes = this.getAutomaticFlag(1);
        UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uifi);

        uniqueItem.setUniqueItemFixedInfo(uifi);
        boolean completeCheckConfirm = false;

        if (scanFlags != null) {
            for (Iterator it = scanFlags.iterator(); it.hasNext();) {
                ScanFlagVO sf = ScanFlagVO.extractVO(it.next());

                // Any flag that is outside the completeness check and answered "Y" clears the
                // planned delivery date further down.
                if (!sf.isIncludeInCompletnessCheck() && "Y".equals(sf.getFlagResponse())) {
                    completeCheckConfirm = true;
                }
            }
        }

        uniqueItem.setLastScanDate(timestamp);
        // The previous stay must be saved before the stay is overwritten.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);
        uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 31, this.getSession().getLocale())));
        uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);

        int maxWashes = this.getMaxWashes(uniqueItem, null);
        
        // The washes total was already raised above, so the scan that reaches the maximum is the
        // one that adds the flag. With a maximum of 50 and 49 washes, this scan makes 50 and flags
        // the item. A maximum of 0 never flags.
        if ((maxWashes <= uniqueItem.getWashesTotal()) && (maxWashes != 0) && (flagMaxWashes != null)) {
            UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes, new Date(System.currentTimeMillis()), "");
            uif.setDbFlag('I');
            if (uniqueItem.getAllUniqueItemFlags() == null) {
                uniqueItem.setAllUniqueItemFlags(new ArrayList<>());
            }
            // Skip adding when an equal flag is already listed, so repeated rewashes do not stack
            // copies.
            if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
                uniqueItem.getAllUniqueItemFlags().add(uif);
            }
        }

        uniqueItem.setRewashTotal(uniqueItem.getRewashTotal() + 1);

        if (completeCheckConfirm) {
            uniqueItem.setPlannedDeliveryDate(null);
        }

        // Type 4 marks an accepted rewash; only that type undoes the outscan after the scan is
        // stored.
        long transactionTypeID = accept ? 4L : 0L;
        Scan scan = uniqueItem.makeScan(this.getSession().toUserSession(), transactionTypeID);
        scan.setDaysLate(0); // 'not late'
        if (uniqueItem.getUniqueItemRoute() != null) {
            scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
        }

        scan.setReasonCode(null);
        scan.setQualityGrade(null);
        // Customer link precedence for pool items: the current distribution point's customer, then
        // the last distribution point link, then the related customer, else none. Non-pool scans
        // keep the link makeScan gave them.
        if (uniqueItem instanceof UniqueItemPool) {
            UniqueItemPool uip = (UniqueItemPool) uniqueItem;
            if ((uip.getDistributionPoint() != null) && (uip.getDistributionPoint().getDepartment() != null) && (uip.getDistributionPoint().getDepartment().getCustomer() != null)) {
                scan.setCustomerLink(new CustomerLink(uip.getDistributionPoint().getDepartment().getCustomer().getID()));
            } else if ((uip.getLastDistributionPointLink() != null) && (uip.getLastDistributionPointLink().getDepartmentLink() != null) && (uip.getLastDistributionPointLink().getDepartmentLink().getCustomerLink() != null)) {
                scan.setCustomerLink(uip.getLastDistributionPointLink().getDepartmentLink().getCustomerLink());
            } else if (uip.getRelatedCustomer() != null) {
                scan.setCustomerLink(new CustomerLink(uip.getRelatedCustomer().getID()));
            } else {
                scan.setCustomerLink(null);
            }
        }

        // The rewash employee is recorded only at an OR-servicing unit, for products that allow OR
        // pack contents, and for a positive employee ID.
        if (this.getSession().getCurrentBusinessUnit().isOrServicingBU() && (uniqueItem.getProduct().getOrPackContentsAllowed() != 0) && (rewashEmployeeID > 0)) {
            pdUniqueItemFixedInfo.updateRewashEmployeeID(uniqueItem.getID(), rewashEmployeeID);
        }

        if (accept) {
            // Only non-pool items keep per-issue wash counters
            if (uniqueItem instanceof UniqueItemNonPool) {
                UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
                // Loaded first, so the per-issue counters are raised from their stored values.
                pdUniqueItemNonPool.loadInfo(uinp);
                uinp.setWashesThisIssue(uinp.getWashesThisIssue() + 1);
                uinp.setRewashThisIssue(uinp.getRewashThisIssue() + 1);
                pdUniqueItemNonPool.store(uinp);
            }
            // When scanning by route, the existing route's inscan is stored before delivery
            // determination may change the route again.
            if (scanByRoute && uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getID() > 0) {
                pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
            }

            // Stored and then reloaded, so the customer and route lookups below read the persisted
            // item.
            pdUniqueItem.storeInfo(uniqueItem);
            pdUniqueItem.load(uniqueItem);
            Customer customer = null;
            // -1 stands for no delivery point or department, and is passed on as such when none is
            // found.
            long param_delpoint_id = -1;
            long param_department_id = -1;

            if (uniqueItem instanceof UniqueItemPool) {
                if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                    pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                    customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();
                    param_delpoint_id = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint().getID();
                    param_department_id = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getID();
                } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                    // Only the link's ID is known here, so the distribution point is loaded by it.
                    // The link, department link and customer link are then filled from the loaded
                    // data.
                    DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                    pdDistributionPoint.loadRelatedInfo(dip);
                    ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                    ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
                    DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                    dept.setDepartmentNumber(dip.getDepartment().getNumber());
                    dept.setDescription(dip.getDepartment().getDescription());
                    customer = dip.getDepartment().getCustomer();
                    CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                    cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                    cust.setName(dip.getDepartment().getCustomer().getName());
                    dept.setCustomerLink(cust);
                    ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);
                    param_delpoint_id = dip.getDeliveryPoint().getID();
                    param_department_id = dept.getID();
                } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                    customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                    // Replaced by the minimal customer info loaded by ID, and written back to the
                    // item.
                    customer = pdCustomer.getCustomerMinimalInfo(customer.getID());
                    ((UniqueItemPool) uniqueItem).setRelatedCustomer(customer);
                } else {
                    customer = null;
                }

            } else if (uniqueItem instanceof UniqueItemNonPool) {
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                    pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                    param_delpoint_id = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID();
                    param_department_id = uniqueItem.getDepartment().getID();
                }
                customer = uniqueItem.getCustomer();
            }

            if (deliveryDetermination == 1) {
                // The plant is needed for the route and is loaded only when absent.
                if (uniqueItem.getBusinessUnit().getPlant() == null) {
                    pdBusinessUnit.loadInfoAndPlant(uniqueItem.getBusinessUnit());
                }
                long param_plant_id = uniqueItem.getBusinessUnit().getPlant().getID();
                long param_customer_id = (customer != null ? customer.getID() : -1);
                int param_typeofmerch = uniqueItem.getProduct().getTypeOfMerchandise();
                Date param_date = currentDate;

                ProductListPerCustomer plpc = null;
                // For OR pack contents, the plant comes from the processing unit of the product
                // group. The product list entry is looked up by the pack's product, size and
                // finishing method instead of the item's.
                UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);
                if (uniqueORPack != null) {
                    pdUniqueORPack.load(uniqueORPack);
                    BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), param_customer_id);
                    pdBusinessUnit.loadInfoAndPlant(bu);
                    param_plant_id = bu.getPlant().getID();
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(null, param_customer_id, uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID(), -1, false, true);
                } else if (uniqueItem.getPoolItem() == 3) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), -1, false, true);
                } else {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), uniqueItem, -1, false, true);
                }
                // Without a product list entry no delivery can be determined, so the scan is
                // aborted before any route is stored.
                if (plpc == null) {
                    throw new ServerArchipelException(res.getString("msgScanNoPLPC"));
                }
                long param_plpc_id = plpc.getID();

                long param_distributionpoint_id = uniqueItem.getDistributionPointID();
                String param_log = "N";

                if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getID() > 0) {
                    System.out.println("uniqueItem.getUniqueItemRoute().getPlannedOutDate() = " + uniqueItem.getUniqueItemRoute().getPlannedOutDate() + ", " + (uniqueItem instanceof UniqueItemPool));
                    // With an existing route, only non-pool items are replanned. If there is no
                    // planned out date, the last out date is reused when it is today or later;
                    // otherwise a fresh soil determination is made. A planned out date already in
                    // the past gets a clean determination. Pool items, and items whose planned
                    // date is today or later, keep the route as it is.
                    if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null && !(uniqueItem instanceof UniqueItemPool)) {
                        Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
                        if (lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                        } else {
                            UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(param_plant_id, param_customer_id, param_delpoint_id, param_department_id, param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
                            uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
                            uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
                            uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
                        }
                        pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());

                    } else if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemRoute().getPlannedOutDate(), currentDate) < 0 && !(uniqueItem instanceof UniqueItemPool)) {
                        UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
                                param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());

                        pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
                    }
                } else {
                    // Reached when the item has no route or its route ID is not positive. Pool
                    // items take only the last-in fields; non-pool items also take the planned out
                    // date, stop and route.
                    UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
                            param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
                    // A missing planned out date is logged but does not stop the scan.
                    if (uniqueitemroute.getPlannedOutDate() == null) {
                        // Element 1 of the stack trace is this method's frame, so the log entry
                        // points at the rewash scan.
                        applicationAccessService.logNoPackdeterminedelivery(this.getSession(),  "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[1], uniqueItem);
                    }
                    if (uniqueItem instanceof UniqueItemPool) {
                        uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
                        uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
                        uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
                    } else {
                        uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
                        uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
                        uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
                    }
                    // The route is given the item's ID before create, so it is stored under the
                    // item's key.
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }
            // For OR pack contents or pool item type 3, an accepted scan registers an OR pack
            // inscan, commits and returns here. Flag storage, scan creation, the outscan undo and
            // the rent stop update below never run on that path.
            if (uniqueItem.getPoolItem() == 3 || pdProductORPack.isORPackContents(uniqueItem.getID()) != null) {
                this.registerInscanORPack(uniqueItem, 4);
                Transaction.commit();
                return;
            }

        }

        // Loads the flag options per dialog that the next line reads under "RewashScan".
        this.getFlagsForMultipleDialogs();
        this.updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("RewashScan"));
        // Stores the flags, including any max-washes flag marked 'I' above, before the scan is
        // created.
        pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

        scan.setAllFlags(scanFlags);
        // Set the reference to the passed WashingProcess, if available.
        if (washingProcessID > 0) {
            scan.setWashingProcess(new WashingProcess(washingProcessID));
        }

        pdScan.create(scan);
        
        // Undo the Outscan if available (on the rewashing scan).
        if (transactionTypeID == 4L) {
            this.undoOutscan(uniqueItem, transactionTypeID);
        }
        
        // Runs for every scan that reaches this point, accepted or not.
        contractService.setTemporaryRentStopEndDate(uniqueItem, currentDate);
    }

    /**
     * A non-empty list inserts the automatic repair flag. An empty list deletes it only if
     * pointers are recorded. A null list touches no flag. The pointers themselves are always
     * updated at the end.
     */
    public void processRepairPointers(long uniqueItemID, ArrayList repairPointers) throws ServerArchipelException, ScanException {
        Flag flagRepair = this.getAutomaticFlag(3);

        if (flagRepair == null) {
            // With no automatic repair flag configured, nothing can be recorded.
            throw new ScanException(res.getString("msgAuto_flag_for_repair"));
        }

        ArrayList al = new ArrayList();
        UniqueItemFlag uif = new UniqueItemFlag(flagRepair, new Date(System.currentTimeMillis()), res.getString("msgSee_Picture"));
        try {
            if (repairPointers != null && repairPointers.size() > 0) {

                // Free text is taken only from the first entry, and only when it is a
                // RepairPointerInfo; otherwise the default picture hint stays.
                if (repairPointers.get(0) instanceof RepairPointerInfo) {
                    uif.setFreeText(((RepairPointerInfo) repairPointers.get(0)).getFreeText());
                }
                uif.setDbFlag('I');
                al.add(uif);
                pdUniqueItemFlag.storeAll(uniqueItemID, al);
            }
            if (repairPointers != null && repairPointers.size() == 0) {
                // for deleting existing pointers.......
                if (pdUniqueItem.getNoOfRepairPointers(uniqueItemID, flagRepair.getID()) != 0) {
                    uif.setDbFlag('D');
                    al.add(uif);
                    pdUniqueItemFlag.storeAll(uniqueItemID, al);
                }
            }
        } catch (UniqueConstrainedException uce) {
            // The flag already exists, so store it as an update instead
            uif.setDbFlag('U');
            // al still holds the same flag object, so storing it again sends it as an update.
            pdUniqueItemFlag.storeAll(uniqueItemID, al);
        }
        pdUniqueItem.updateRepairPointers(uniqueItemID, flagRepair.getID(), repairPointers);
    }
}
