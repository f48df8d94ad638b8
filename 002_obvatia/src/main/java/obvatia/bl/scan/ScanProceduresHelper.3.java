package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup of this bean its own instance, so per-scan state such as
 * m_inscanDate and the flag lists is not shared between callers.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

    public UniqueItem getUniqueItemForOutLineScan(long businessUnitID, String IDCode) throws ServerArchipelException,
            ScanException {
    	
        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
        Customer customer = null;
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only items whose status equals one of these two status codes can be out-scanned; any
        // other status throws before anything else is loaded.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }
        pdStay.loadInfo(uniqueItem.getStay());
        if (uniqueItem.getPrevStay() != null)
            pdStay.loadInfo(uniqueItem.getPrevStay()); // load the prev stay.
        boolean pool = false;
        if (uniqueItem instanceof UniqueItemPool) {
            pool = true;
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                //customer + department
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();

            } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                // The link only holds an ID, so the distribution point is loaded from it and its
                // number, description, department and customer are copied back into the link
                // chain.
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                pdDistributionPoint.loadRelatedInfo( dip);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());


                DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                dept.setDepartmentNumber(dip.getDepartment().getNumber());
                dept.setDescription(dip.getDepartment().getDescription());
                //CustomerLink + Customer
                customer = dip.getDepartment().getCustomer();
                CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                cust.setName(dip.getDepartment().getCustomer().getName());
                dept.setCustomerLink(cust);

                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);

            } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                // The related customer is replaced by a freshly loaded minimal copy and written
                // back to the item.
                customer = pdCustomer.getCustomerMinimalInfo(customer.getID());
                ((UniqueItemPool) uniqueItem).setRelatedCustomer(customer);
            } else {
                // Without a customer the planned date calculation further down is skipped.
                customer = null;
            }
        } else if (uniqueItem instanceof UniqueItemNonPool) {
            //info wearer employment
            if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
            }
            customer = uniqueItem.getCustomer();
        }
        pdProduct.loadInfo(uniqueItem.getProduct());
        UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
        // A failure while loading the route is handled and swallowed, so the scan continues and
        // the route object is attached even if it stayed empty.
        try {
            pdUniqueItemRoute.loadInfo(uir, false);
            if (uir.getPlannedOutRoute() != null) {
                pdRoute.loadInfo(uir.getPlannedOutRoute());

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        uniqueItem.setUniqueItemRoute(uir);

        /////////////planned date calculation//////////////
        if (uniqueItem.getPlannedDeliveryDate() == null && customer != null) {
            //fetch delivery days
            customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
            // The second argument picks the kind of day list, 2 for garment and 1 for linen,
            // matching the setter that receives each result.
            customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
            //fetch fixed delPoint if exists
            DeliveryPoint delPoint = null;
            if (uniqueItem instanceof UniqueItemNonPool) {
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                    delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
                }
            } else if (uniqueItem instanceof UniqueItemPool
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint() != null) {
                delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint();
            }
            //make delivery scheme calculation
            RouteStop rs = fillInRoute(uniqueItem, customer);
            //Process fill plannedOut route
            if (!pool) {
                // Only non-pool items get a planned out route and planned delivery date; pool
                // items stop after the in-route calculation.
                fillPlannedOutRoute(uniqueItem, rs, customer);
                uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            }
        }

        // Flag options are reloaded for every dialog, and only the out-scan set is applied to this
        // item.
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
        return uniqueItem;
    }

    /**
     * Rewash scan
     *
     * @param businessUnitID -
     * @param IDCode         -
     * @return UniqueItem
     * @throws ServerArchipelException -
     * @throws ScanException           -
     */
    public UniqueItem getUniqueItemForRewashScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true, 
        		AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID(), true);
        int deliveryDetermination = getDeliveryDetermination();
        Date scanDate = new Date();

        Customer customer = null;
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only items whose status equals one of these two status codes may be rewashed; any other
        // status throws here, before washing process, route or flags are touched.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }
        pdStay.loadInfo(uniqueItem.getStay());
        if (uniqueItem.getPrevStay() != null)
            pdStay.loadInfo(uniqueItem.getPrevStay()); // load the prev stay.

        boolean pool = false;
        if (uniqueItem instanceof UniqueItemPool) {
            pool = true;
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                //customer + department
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();

            } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                pdDistributionPoint.loadRelatedInfo( dip);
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

            } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                customer = pdCustomer.getCustomerMinimalInfo(customer.getID());
                ((UniqueItemPool) uniqueItem).setRelatedCustomer(customer);
            } else {
                customer = null;
            }
        } else if (uniqueItem instanceof UniqueItemNonPool) {
            //info wearer employment
            if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
            }
            customer = uniqueItem.getCustomer();
        }

        /////////load wearer inventory//////////
        WearerInventory wi = null;
    	// Wearer inventory is read only for non-pool items with a wearer employment; a missing
    	// finishing method is passed as 0.
    	if (uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
    		wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), 
    				uniqueItem.getFinishingMethod() == null ? 0L : uniqueItem.getFinishingMethod().getID());
    	}
    	// Called even when no wearer inventory was found, in which case wi is null.
    	checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, null);
        pdProduct.loadInfo(uniqueItem.getProduct());
        ProductListPerCustomer plpc = null;
        if (customer != null) {
            //check for or pack
            UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);

            if (uniqueORPack != null) {
                pdUniqueORPack.load(uniqueORPack);
                plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, customer.getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(),
                        uniqueORPack.getFinishingMethod().getID());
            } else {
                // For pool item kind 3 the list is looked up without a date; every other kind uses
                // today's date and the item itself.
                if (uniqueItem.getPoolItem() == 3) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, uniqueItem.getCustomer().getID(),
                            uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
                } else {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo( new java.sql.Date(System.currentTimeMillis()), uniqueItem);
                }
            }
            //set the processing BusinessUnit determined by the product group
            if (uniqueItem.getPoolItem() == 3) {
                BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
                pdBusinessUnit.load(bu);
                uniqueItem.setBusinessUnit(bu);
            }

            // Washing process priority is the customer product list, then the plant product
            // settings, then the product's own default.
            if (plpc != null && plpc.getWashProcess() != null) {
                uniqueItem.setWashingProcess(plpc.getWashProcess());
            } else {
            	//try to fetch alternative washing process from PlantProductSettings
            	SelectionCriteria scWP = new SelectionCriteria();
            	scWP.addCondition("type", 1, Integer.valueOf(1), 9);
            	ArrayList washingProcesses = pdWashingProcess.getCollection(scWP);
            	PlantProductSettings pps = pdPlantProductSettings.findPlantProductSettingsForProduct(uniqueItem.getProduct().getID(), uniqueItem.getBusinessUnit().getPlant().getID());
            	// Plant product settings win only with useMultiPlantSetting on, at least one
            	// washing process matching the type filter, and settings that carry a washing
            	// process.
            	if(useMultiPlantSetting && (washingProcesses != null && washingProcesses.size() > 0 && pps != null && pps.getWashProcess() != null) ){ 
            		uniqueItem.setWashingProcess(pps.getWashProcess());
            	}else{
            		uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
            	}
            }
            if (plpc != null) {
                //flag as reusable garment (delayed even exchange)
                customer.setReturnGarments(plpc.getDelayedEvenExchange());
            }
        } else {
            uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());// without a customer we rely on the product's standard washing process
        }
        // Loads the details of whichever washing process was chosen above.
        pdWashingProcess.loadInfo(uniqueItem.getWashingProcess());

        UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
        try {
            pdUniqueItemRoute.loadInfo(uir, false);
            if (uir.getPlannedOutRoute() != null) {
                pdRoute.loadInfo(uir.getPlannedOutRoute());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        uniqueItem.setUniqueItemRoute(uir);

        /////////////planned date calculation//////////////
        if (!pool && uniqueItem.getPlannedDeliveryDate() == null && customer != null) {
            //fetch delivery days
            customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
            customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
            //fetch fixed delPoint if exists
            DeliveryPoint delPoint = null;
            if (uniqueItem instanceof UniqueItemNonPool) {
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                    delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
                }
            } else if (uniqueItem instanceof UniqueItemPool
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint() != null) {
                delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint();
            }

            if (!pool) {
            	// A delivery determination of 0 plans through the route stop scheme; any other
            	// value plans by date through the last delivery or the inscan delivery scheme.
            	if (deliveryDetermination == 0) {
            		//make delivery scheme calculation
            		RouteStop rs = fillInRoute(uniqueItem, customer);
            		//Process fill plannedOut route
            		fillPlannedOutRoute(uniqueItem, rs, customer);
            	} else {
            		java.sql.Date lastOutDate = uir.getLastOutDate();
            		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
            		// The last delivery is reused only when no planned out date exists and the
            		// last out date is today or later; with a last out date of day 12 and today
            		// day 10 it is copied, with day 9 the scheme is recalculated from the scan
            		// date.
            		if (uir.getPlannedOutDate() == null && (lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0)) {
            			//the item has no planned date, so we simply use the last delivery information
            			uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
            			uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
            			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
            			if (uir.getPlannedOutRoute() != null) {
            				pdRoute.loadInfo(uir.getPlannedOutRoute());
            			}
            		} else {
            			//we don't know which date to take as a base for the del scheme calcualtion, so we use the current scan date
            			//although the item might be put on a wrong del scheme
            			determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
            		}
            	}
            	// The planned delivery date mirrors the route's planned out date and stays null if
            	// no date was found.
            	uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            }
        }

        getFlagsForMultipleDialogs();
        // Only the rewash dialog's flag set is applied here.
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("RewashScan"));
        return uniqueItem;
    }


    /**
     * Requires a non-null wearer employment; its delivery point is taken first, then the garment
     * dispenser's, then the locker's.
     */
    public void fillInRouteAndPlannedOutRoute(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {

        WearerEmployment wearerEmployment = uniqueItemNonPool.getWearerEmployment();

        // Find DeliveryPoint
        DeliveryPoint delPoint = null;
        if (wearerEmployment.getDeliveryPoint() != null) {
            delPoint = wearerEmployment.getDeliveryPoint();

        } else if (wearerEmployment.getGarmentDispenser() != null) {
            delPoint = wearerEmployment.getGarmentDispenser().getDeliveryPoint();
        } else if (wearerEmployment.getLocker() != null) {
            delPoint = wearerEmployment.getLocker().getDeliveryPoint();
        }

        ArrayList routeStops = null;

        // fetch delivery days
        if (uniqueItemNonPool.getCustomer() != null) {
            uniqueItemNonPool.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItemNonPool.getCustomer().getID(), 2));
            uniqueItemNonPool.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItemNonPool.getCustomer().getID(), 1));
        }
        // A fresh route object replaces any earlier one, so the calculation never builds on stale
        // planned data.
        uniqueItemNonPool.setUniqueItemRoute(new UniqueItemRoute(uniqueItemNonPool.getID()));
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        java.sql.Date startDate = m_inscanDate;

        // In batch mode the in-route calculation starts one day before the inscan date, so an
        // inscan on day 10 searches from day 9.
        if (modifyDateForBatchJob()) {
            startDate = ABSUtil.getDatePlusDays(startDate, -1);
        }

        //make delivery scheme calculation
        RouteStop rs = fillInRoute(uniqueItemNonPool, uniqueItemNonPool.getCustomer(), startDate);

        // Fill PlannedOutRoute, never starting before today in batch mode
        startDate = m_inscanDate;
        if (useBatchJob && ABSUtil.compareSQLDates(m_inscanDate, today) < 0)
            startDate = today;
        fillPlannedOutRoute(uniqueItemNonPool, rs, uniqueItemNonPool.getCustomer(), startDate, null);

        uniqueItemNonPool.setPlannedDeliveryDate(uniqueItemNonPool.getUniqueItemRoute().getPlannedOutDate());
    }

    /**
     * Requires both customer and department to be set; the first delivery date is counted from the
     * inscan date.
     */
    public void fillPlannedDeliveryDate(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        java.sql.Date firstDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(m_inscanDate, uniqueItemNonPool.getCustomer().getID(),
                uniqueItemNonPool.getDepartment().getID(), 0, true);
        uniqueItemNonPool.setPlannedDeliveryDate(firstDeliveryDate);
    }


    /**
     * @param ui            -
     * @param referenceDate -
     * @return ArrayList with elements:
     * @throws ServerArchipelException -
     *                                 <br/> ^[0]- int out type (delete if value=1) 0-NON DAMAGED garment. 1-DAMAGED
     *                                 <br/> ^[1]- residual value
     *                                 <br/> ^[2]- ProductListPerCustomer
     */
    public ArrayList determineResidualValue(UniqueItem ui, java.sql.Date referenceDate) throws ServerArchipelException {
        // Same as the overload below with no reason code.
        return determineResidualValue(ui, null, referenceDate);
    }

    /**
     * @param ui            -
     * @param referenceDate -
     * @return ArrayList with elements:
     * @throws ServerArchipelException -
     *                                 <br/> ^[0]- int out type (delete if value=1) 0-NON DAMAGED garment. 1-DAMAGED
     *                                 <br/> ^[1]- residual value
     *                                 <br/> ^[2]- ProductListPerCustomer
     */
    public ArrayList determineResidualValue(UniqueItem ui, ReasonCode reasonCode, java.sql.Date referenceDate) throws ServerArchipelException {
        // Without a customer the result is out type 0, residual value 0.0 and no product list.
        if (ui.getCustomer()==null){
            ArrayList arrayListToReturn = new ArrayList<>();
            arrayListToReturn.add(Integer.valueOf(0));
            arrayListToReturn.add(Double.valueOf(0.0));
            arrayListToReturn.add(null);
            return arrayListToReturn;
        }
        //fetch plpc parameter
        ProductListPerCustomer plpc = null;

        //get plpc
        // first try specific finishing method
        // #1
        try{
            // The product list lookup runs from most to least specific: with reference date and
            // finishing method, with reference date and -1L, then both again without a date.
            if (ui.getFinishingMethod() != null){
                plpc = pdProductListPerCustomer.getProductListPerCustomer( referenceDate, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
            }
            // #2
            if (plpc == null){
                plpc = pdProductListPerCustomer.getProductListPerCustomer( referenceDate, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), -1L);
            }

            // then without referenceDate !
            // #3
            if (plpc == null){
                if (ui.getFinishingMethod() != null){
                    plpc = pdProductListPerCustomer.getProductListPerCustomer( null, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
                }
                // #4
                if (plpc == null){
                    plpc = pdProductListPerCustomer.getProductListPerCustomer( null, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), -1L);
                }
            }
        }catch( Exception e){
            ExceptionHandlerServer.handle(e);
        }
        return determineResidualValue(ui, referenceDate, plpc, reasonCode);
    }

    public ArrayList determineResidualValue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date issueDate, java.sql.Date referenceDate) throws ServerArchipelException {
        // Passes -1L as the extra argument of the seven-argument overload.
        return determineResidualValue(customerID, productID, sizeDefinitionID, finishingMethodID, -1L, issueDate, referenceDate);
    }

}
