package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

	//create delivery scan at inscanning for a non-pool unique item
    public void createDeliveryScanAtInscan(UniqueItem uniqueItem, boolean fromOutscanSortBatch, boolean scanByRoute, Timestamp timestamp, Scan scan, UniqueItemNonPool uinp) throws ServerArchipelException {
        DeliveryScan ds = new DeliveryScan(); 
        ds.setBusinessUnit(uniqueItem.getBusinessUnit());
        ds.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        ds.setScanTimeStamp(timestamp); 
        ds.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID())); 
        ds.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID())); 
        ds.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));
        // Delivery point precedence: the wearer employment's own point, then its garment
        // dispenser's point, then its locker's point. The distribution point's default point is
        // used only when none of these applies.
        if (uinp.getWearerEmployment().getDeliveryPoint()!=null)
        {
        	ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDeliveryPoint().getID()));
        }
        else
        {
        	if (uinp.getWearerEmployment().getGarmentDispenser()!=null)
        	{
        		ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getID()));
        	}    
        	else
        	{
        	   if (uinp.getWearerEmployment().getLocker()!=null)
        	   {        	     	
        	       ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getLocker().getDeliveryPoint().getID()));
        	   }        		
        	}
        }
        //if delivery point have not been set then set it to distribution point's default delivery point
        if (ds.getDeliveryPointLink()==null)
        {
        	ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID()));
        }
        ds.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        ds.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        ds.setFinishingMethod(uniqueItem.getFinishingMethod());    
        if (scanByRoute)//scan by route
        {
            if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null)
            {
                ds.setRouteControl  (pdRouteControl.getRouteControlForRouteAndDate(uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID(), uniqueItem.getUniqueItemRoute().getPlannedOutDate()));
            }
        }
        ds.setFromStock(false); 
        /*The previous stay of the unique item before it's former delivery scan at another location. 
         * This field is not null only when the unique item was in stock before*/
        ds.setPreviousStay(uniqueItem.getPrevStay());
        ds.setPlantDepartment(new PlantDepartment(getPlantDepartmentID()));
        ds.setChargeWashing(true);    
        // The cast requires uniqueItem to be a UniqueItemNonPool, otherwise a ClassCastException
        // is thrown.
        ds.setLocker(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker());
        /*if DeliveryScan is to be created for a UniqueItem scanned in an OUT_SCAN_SORT_BATCH as *
         * part of the OR Batches processing functionality, the delivery scan will take the same *
         * timestamp of the scanning that took place in the sort batch                           */
        if (fromOutscanSortBatch)
        {
        	ds.setScanTimeStamp(scan.getScanTimestamp());
        }
        // Only scan modes 1 and 3 carry a batch number.
        if (this.scanMode == 1 || this.scanMode == 3)//delivery batch procedure
        {
           ds.setBatchNumber(this.batchnumber);
        }
        // The customer, product and business unit must already be set on ds, because the lookup
        // reads them back from it.
        ds.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(ds.getCustomerLink().getID(), 
        		  ds.getProductLink().getID(), ds.getBusinessUnit().getID()));
        ds.setScanStation(getSession().getWorkstationCode());
        pdDeliveryScan.create(ds);     
    }
    
    /**
     * Returns true only for a pool item whose last distribution point has a garment dispenser on
     * its delivery point, whose customer's dispenser is a general pool one with
     * generalPoolOrdering = 1, and which already has an issue scan. Otherwise it returns false.
     */
    public boolean skipDVCreation (UniqueItem uniqueItem) throws ServerArchipelException
    {
    	/*skip DV creation if the pool unique item has an issue scan and the customer garment dispenser
    	* of its last distribution point's customer has generalPoolOrdering = 1*/
    	boolean skipDVCreation = false;
        if (uniqueItem instanceof UniqueItemPool)
        {
        	UniqueItemPool uip = (UniqueItemPool)uniqueItem;
        	DistributionPoint dp = uip.getLastDistributionPoint(); 
        	if (dp != null)
        	{
        		pdDistributionPoint.loadRelatedInfo(dp);
        		// Stays 0 when the distribution point has no department or customer.
        		long custID = 0;
            	if ( dp.getDepartment() != null && dp.getDepartment().getCustomer() != null)
            	{
            		custID = dp.getDepartment().getCustomer().getID();
            	}
        		GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dp.getDeliveryPoint().getID());   	
        		if (gd != null && pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())) 
        		{
        			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(custID);
        			pdCustomerGarmentDispenser.load(customerGarmentDispenser);
        			if (customerGarmentDispenser.getGeneralPoolOrdering() == 1)
        			{
        				if (pdScan.ExistsIssueScanPool(uniqueItem.getID()))
        				{
        					skipDVCreation = true;
        				}
        			}
        		}
        	}
        }
        return skipDVCreation; 
    }
    

    public void setDistributionPointForPoolInCleanroomBatch (UniqueItem uniqueItem, long dpForPool) throws ServerArchipelException
    {
        // Loads the distribution point and its department before assigning it. The cast requires a
        // UniqueItemPool.
        DistributionPoint dipForPool = new DistributionPoint(dpForPool); 
        if (dipForPool !=null)
        {
        	pdDistributionPoint.loadInfo(dipForPool); 
        	pdDepartment.loadInfo(dipForPool.getDepartment());
            ((UniqueItemPool)uniqueItem).setDistributionPoint(dipForPool);
        }   
    }
    
    public CleanroomBatchCustomer createOrUpdateCleanroomBatchCustomer (UniqueItem uniqueItem, long sterilizationDate, long cleanroomBatchId) throws ServerArchipelException
    {
    	/*create CleanroomBatchCustomer(PRODUCT LOGISTICS - MOVE) record if not exists yet, else
    	update tb_cleanroombatchcustomer.requiredsterilizationdate to reflect the most recent dateSt 
    	coming from Customer*/

    	long delRouteId = uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null?uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID():-1;
    	CleanroomBatchCustomer crbcust = pdCleanroomBatchCust.getCleanroomBatchCustomer(uniqueItem.getDistributionPointID(),cleanroomBatchId,delRouteId, uniqueItem.getPlannedDeliveryDate());
    	if (crbcust == null) 
    	{

    		crbcust = createCleanroomBatchCustomerRecord(uniqueItem, cleanroomBatchId,  uniqueItem.getPlannedDeliveryDate(), delRouteId, ABSUtil.fromLongToDate(sterilizationDate));
    	}
    	else
    	{
    		// -999 means no sterilization date was supplied, and the existing record then keeps
    		// its stored date. The create branch above converts the value without this check.
    		if (sterilizationDate != -999)
    		{
    			pdCleanroomBatchCust.updateColumn("CleanroomBatchCustomer","REQUIREDSTERILIZATIONDATE",crbcust.getID(),ABSUtil.fromLongToDate(sterilizationDate)); 
    		}
    	}
    	return crbcust;
    }
    
    public DTORouteDeliveryDateInfo getDeliveryRouteAndDate (long dipID, long depId, long customerId) throws ServerArchipelException
    {
    	DTORouteDeliveryDateInfo dtoRouteDeliveryDate = getOutgoingRoute(dipID,customerId,depId);
    	// When the outgoing-route search yields no positive ID, the delivery date is recalculated
    	// from today using the delivery scheme alone.
    	if (dtoRouteDeliveryDate.getID() <= 0)
    	{
    		calculateDeliveryDateForCustomer (depId,customerId,dtoRouteDeliveryDate);
    	}
    	return dtoRouteDeliveryDate;
    }
    
        
    public DTORouteDeliveryDateInfo getOutgoingRoute (long dipID, long customerID, long department) throws ServerArchipelException
	{
		Route outgoingRoute = null;
		Date routeDate = new Date(System.currentTimeMillis());
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		DistributionPoint distrPoint = new DistributionPoint(dipID); 
		pdDistributionPoint.load(distrPoint);
		DeliveryPoint delPoint = new DeliveryPoint(distrPoint.getDeliveryPoint().getID());
		int count = 0;
		// Use the plant of the plant process when one is set, otherwise the plant of the session's
		// current business unit.
		Plant plant = (this.plantProcess==null) ? getSession().getCurrentBusinessUnit().getPlant() : this.plantProcess.getPlant();
		boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID,delPoint.getID(),plant.getID())!=0;
		
		//search at most one year ahead for a delivery date with a route stop
		while (hasStops && count<365 && outgoingRoute == null) 
		{
			routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate,  customerID , department, 2, false); // 2=order
			RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate, customerID, delPoint.getID(), plant,0);
			if (routeStop != null) 
			{
				outgoingRoute = routeStop.getRoute(); 
			}
			else
			{
				// Move one day past a date that had no stop, so the next search starts from the
				// following day.
				routeDate = ABSUtil.getDatePlusDays(routeDate, 1);
			}
			count++;
		}
	
		return new DTORouteDeliveryDateInfo(outgoingRoute,routeDate);
	}
 
    public void calculateDeliveryDateForCustomer (long depId, long customerId, DTORouteDeliveryDateInfo dtoRouteDeliveryDate) throws ServerArchipelException
    {
		Date currentDate = new Date(System.currentTimeMillis());
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		dtoRouteDeliveryDate.setDeliveryDate(deliverySchemeProcedures.getNextDeliveryDate(currentDate, customerId, depId, 2, false)); //2=order 
    }
    
	//Creates a record in CleanroomBatchContent(PRODUCT LOGISTICS - CONTENT)
    public void createCleanroomBatchContent(UniqueItem uniqueItem, String container, double productWeight, long sterilizationDate,Scan scan, long cleanroomBatchId, CleanroomBatchCustomer crbcust) throws ServerArchipelException
    {
    	 CleanroomBatchContent cleanroomBatchContent = new CleanroomBatchContent();
    	 // The batch is referenced by ID only and is not loaded.
    	 CleanroomBatch cb = new CleanroomBatch(cleanroomBatchId);
    	 cleanroomBatchContent.setCleanroomBatch(cb);
    	 cleanroomBatchContent.setUniqueItem(uniqueItem);
    	 cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());
    	 cleanroomBatchContent.setInscanRecord(scan);
    	 cleanroomBatchContent.setProductWeight(productWeight);
    	 cleanroomBatchContent.setCleanroomBatchCustomer(crbcust);
    	 cleanroomBatchContent.setCustomerContainer(container);
    	 cleanroomBatchContent.setRequiredSterilizationDate(ABSUtil.fromLongToDate(sterilizationDate));
    	 pdCleanroomBatchContent.create(cleanroomBatchContent);
    }
    
    //registers the OR pack inscan without a web order line and scan station
    protected void registerInscanORPack (UniqueItem uniqueItem, int scanType) throws ServerArchipelException
    {
    	// Delegates with no web order line and no scan station.
    	registerInscanORPack(uniqueItem, scanType, null, null);
    }
    
}
