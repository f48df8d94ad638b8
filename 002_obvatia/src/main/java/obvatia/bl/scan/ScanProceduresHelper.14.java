package obvatia.bl.scan;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection its own instance, so the scan state fields here are not
 * shared between users of this helper.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {
	
	/**
	 * Enables the delivery load checks, which also need a positive deliveryLoadID.
	 */
	protected boolean hasGuaranteedMinimumDelivery;
	
	/**
	 * gets unique item for out scan operation
	 * @param businessUnitID
	 * @param IDCode
	 * @param uniqueItem
	 * @param log
	 * @param bLoadInfo
	 * @param deliveryLoadID
	 * @return set unique item for out scan operation
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	protected UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode, UniqueItem uniqueItem, ScheduledProcessLogFile log, boolean bLoadInfo, long deliveryLoadID)
		throws ServerArchipelException, ScanException {
		
		int outscanAllowHourInterval = getOutscanAllowHourInterval();
    	char countWashesAt = getCountWashesAt();
    	// Route-based scanning is only considered without a plant process. Otherwise
    	// calculateOutgoingRoute is skipped.
    	boolean scanByRoute = plantProcess==null?isScanByRoute():false;

    	// Without a plant process the item passed in is replaced by a lookup on IDCode. With one,
    	// IDCode is ignored, and the caller's item must be loaded and castable to
    	// UniqueItemNonPool.
    	if (plantProcess == null)
    	{
	        uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true, AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID(), true);
			UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
			pdUniqueItemFixedInfo.loadInfo(uif);
			uniqueItem.setUniqueItemFixedInfo(uif);
    	}

    	//check status,else exception
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only statuses "20" and "30" may be scanned out. "10" gets the stock message and every
        // other status the general one.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && 
            !uniqueItem.getStatus().equals(getStatus("30"))){
            if(uniqueItem.getStatus().equals(getStatus("10"))){
                throw new ScanException(res.getString("msgItem_is_stock"));
            } 
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }

        pdStay.loadInfo(uniqueItem.getStay());
        // The repeat-outscan check applies only to items already scanned out once whose stay
        // number is 20.
        if((uniqueItem.getLastOutScanDate()!=null) && (uniqueItem.getStay().getStayNr()==20)){
        	
        	pdUniqueItem.loadInfo(uniqueItem);
        	pdBusinessUnit.loadInfo(uniqueItem.getBusinessUnit());
        	
        	//----------------------------LOAD THE ROUTE DATA FOR THE ITEM
            UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
            // Any failure while loading route data leaves the item without route info. The message
            // then has no route line instead of the scan failing.
            try {
            	pdUniqueItemRoute.loadInfo(uir, false);
                if (uir.getLastOutRoute() != null)
                    pdRoute.loadInfo(uir.getLastOutRoute());
                uniqueItem.setUniqueItemRoute(uir);
            } catch(Exception e2) {uniqueItem.setUniqueItemRoute(null);}            
        	
        	//----------------------------SHOW THE LAST OUTGOING ROUTE IN THE ERROR-MESSAGE
            UniqueItemScanInfo routeScanInfo = new UniqueItemScanInfo();
            if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getLastOutRoute()!=null) {
            	routeScanInfo.setOutRouteID(uniqueItem.getUniqueItemRoute().getLastOutRoute().getID());
            	routeScanInfo.setOutStopID( (uniqueItem.getUniqueItemRoute().getLastOutStop() == null) ? -1 : uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
            	routeScanInfo.setOutRouteNumber(uniqueItem.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
            	routeScanInfo.setOutRouteDescription(uniqueItem.getUniqueItemRoute().getLastOutRoute().getDescription());
            	routeScanInfo.setOutRouteDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
            }
            // An out route ID of -1 means no last outgoing route, and routeInfo stays empty.
            Route outgoneRoute = (routeScanInfo.getOutRouteID() == -1)?null:new Route(routeScanInfo.getOutRouteID());
            if (outgoneRoute != null)
            {
            	outgoneRoute.setRouteNumber(routeScanInfo.getOutRouteNumber());
            	outgoneRoute.setDescription(routeScanInfo.getOutRouteDescription());
            }

            String routeInfo = "";
            if (outgoneRoute != null)
            	routeInfo = outgoneRoute.getRouteNumber() + " " + outgoneRoute.getDescription();
           
            String boxMessage = null;
            int boxNo = 0;
            int box=0;
            if (scanMode == 2)
            {
            	// A positive result is the box in the current garment batch that already holds
            	// this item. It is added to both the message and the exception.
            	box = pdGarmentBatchScan.isUniqueItemScannedIn(currentGarmentBatch.getID(), uniqueItem.getID(), 1);
            	if (box > 0) {
            		boxMessage = res.getString("msgScan_not_accepted5")+" "+box+".";
            		boxNo = box;
            	}
            }
            
            // Example message: "<box text> <scanned text> 24 <hours text>\n12 North", where 12 is
            // the route number and North its description. With no box message it starts with a
            // space.
            ScanException exception = new ScanException((boxMessage==null?"":boxMessage)+" "+res.getString("msgID_Code_was_scanned")+" "+outscanAllowHourInterval+" "+ res.getString("msghours_before_")+"\n"+routeInfo);
            exception.setBoxNumber(boxNo);
			if(plantProcess == null && uniqueItem.getPoolItem()==2) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
				
				WearerInventory wi = null;
				if (uniqueItem instanceof UniqueItemNonPool)
				{
					wi= pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(),
							uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
					if (wi!=null)
						((UniqueItemNonPool)uniqueItem).setWearerInventory(wi);
				}
				
				pdProduct.loadInfo(uniqueItem.getProduct());
				pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
				
				//----------------------------SHOW THE SORTING INFO TO USER
               	UniqueItemScanInfo uisi = new UniqueItemScanInfo();
               	fromUniqueItemToScanInfo(uniqueItem, uisi, true);
               	
               	setSortingInfo(uniqueItem, uisi, businessUnitID);

				if(uniqueItem.getSizeDefinition() != null && uniqueItem.getSizeDefinition().getCode() == null){
					pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
				}
       	
				if(uniqueItem.getSizeDefinition() != null){
           			uisi.setSizeCodeCrSticker(uniqueItem.getSizeDefinition().getCode());
           			if(uniqueItem.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null){
           				uisi.setSizeDescription(uniqueItem.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
           			}
       	   		}	
				exception.setUiScanInfo(uisi);
               		
				exception.setHoursIntervalException(true);
          			
          			
				// The sorting string is computed only when digisort is on and this workstation has
				// a sorting system attached.
				if((isUseDigisort())&&(pdWorkstation.isSortingSystemAtached(getSession().getWorkstation().getID()))){
					if(uniqueItem.getCustomer().getOutScanSort()>1){
          					
						if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker()!=null)
							pdLocker.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker());
						
						
						if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser()!=null)
							pdGarmentDispenser.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser());
						
						
						if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint()!=null)
							pdDeliveryPoint.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint());
          					
      				}
					getFlagsForMultipleDialogs();
					if(useBatchJob && 
						getSession().getCurrentBatchJob() != null)
							buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScanSortBatch"));
					else
	      				buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
					calculateSortingSystemString(uniqueItem, uisi);
					exception.setSortingString(uisi.getSortingSystemString());
				}
			}	
		
			// The exception above is built on every repeat outscan but thrown only inside the
			// interval. With an interval of 24, a last outscan 10 hours ago is rejected and one 30
			// hours ago continues. The data loaded above stays on uniqueItem either way.
			if(ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval)
				throw exception;
		}
            
        	
    	if (plantProcess == null)
    	{
	        //check for pool
	        if(uniqueItem.getPoolItem()!=2){
	            String message = res.getString("msgScan_not_accepted0")+"\n";
	            if(uniqueItem.getPoolItem()==1)
				{
					// In scan mode 5 a pool item with a related customer raises
					// UniquePoolItemException, so callers can tell it apart from a general pool
					// item.
					if (scanMode == 5)
					{
						if (uniqueItem.getRelatedCustomer()==null)
				            throw new ScanException(res.getString("msgItem_general_pool_items"));
						throw new UniquePoolItemException(res.getString("msgItem_is_pool"));
					}
					
	                message+=res.getString("msgScan_not_accepted");
	            }else if(uniqueItem.getPoolItem()==0){
	                message+=res.getString("msgItem_is_stock");
	            }else if(uniqueItem.getPoolItem() ==3){
	            	message+=res.getString("msgORPack");
	            }
	            throw new ScanException(message);
	        }
    	}
    	else
    	{
    		pdUniqueItemNonPool.loadInfo((UniqueItemNonPool)uniqueItem);
    	}
    	
    	//----------------------------LOAD THE WEARER INFOR FOR THE ITEM
        pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());

        if (useBatchJob && (getSession().getCurrentBatchJob() != null || isOutscanPlantDeptCheck))
        {
        	Department dep = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
        	// The department's own plant department takes precedence over the customer's. If
        	// neither is set the item is rejected, so no batch-job outscan goes ahead without a
        	// plant department.
        	if (dep.getPlantDepartment()!=null && dep.getPlantDepartment().getID() != getSession().getCurrentPlantDepartmentID())
        	{
        		pdPlantDepartment.loadInfo(dep.getPlantDepartment());
        		throw new ScanException(res.getString("msgItemPlantDepartmentProcess") + " " + dep.getPlantDepartment().getCode() + " " + dep.getPlantDepartment().getDescription());
        	}
        	
        	if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment() != null && dep.getCustomer().getPlantDepartment().getID() != getSession().getCurrentPlantDepartmentID())
        	{
        		pdPlantDepartment.loadInfo(dep.getCustomer().getPlantDepartment());
        		throw new ScanException(res.getString("msgItemPlantDepartmentProcess") + " " + dep.getCustomer().getPlantDepartment().getCode() + " " + dep.getCustomer().getPlantDepartment().getDescription());
        	}
        	
        	if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment() == null)
        	{
        		throw new ScanException(res.getString("msgPlantDepartmentNotSet"));
        	}
        	
        	if (getSession().getCurrentBatchJob() != null)
        	{
            	try
            	{
	            	// Finds the batch job content for this department. Status 4 marks it closed
	            	// and status 3 released.
	            	long id = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID" , getSession().getCurrentBatchJob().getID(), "DEPARTMENT_LINK_ID", dep.getID());
	        		dep.setBatchJobContentID(id);
	        		BatchJobContent bjc = new BatchJobContent(id);
	        		pdBatchJobContent.loadInfo(bjc);
	        		if (bjc.getStatus() == 4)
	        			dep.setClosedBatchJobContent(true);
	        		if (bjc.getStatus() == 3)
	        			dep.setReleasedBatchJobContent(true);
            	}
            	catch(ExhaustedResultSetException e)
            	{
            		// No content row for this department: record the workstation already using it,
            		// if any, and use content ID 0.
            		String ws = pdBatchJobContent.useAtAnotherWorkstation(dep.getID());
            		if (ws != null)
            			dep.setDepartmentOnAnotherWS(ws);
            		dep.setBatchJobContentID(0);
            	}
        	}
        }
        
        if(plantProcess == null) {
	        //---------------------------LOAD THE SORTING INFO FOR THE CUSTOMER
	        if(uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getOutScanSort()>1){
				
				if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker()!=null)
					pdLocker.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker());
				
				
				if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser()!=null)
					pdGarmentDispenser.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser());
				
				
				if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint()!=null)
					pdDeliveryPoint.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint());
				
				if(uniqueItem.getCustomer().getServiceTeam() != null)
					pdServiceTeam.loadInfo(uniqueItem.getCustomer().getServiceTeam());
				
				if(uniqueItem.getFinishingMethod() != null)
					pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
			}
        }
        
      //----------------------------START TO LOAD THE WEARER INVENTORY INFO--------------------------
    	WearerInventory wi = null;
    	if (uniqueItem instanceof UniqueItemNonPool)
    	{
    		// A substitute product is matched with its substitute size but the item's own
    		// finishing method.
    		if(uniqueItem.getSubstituteProduct() == null){
    			wi= pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(),
    					uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
    		}
    		else{
    			wi= pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(),
    					uniqueItem.getSubstituteProduct().getID(), uniqueItem.getSubstituteSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
    		}
    		if (wi!=null)
    			((UniqueItemNonPool)uniqueItem).setWearerInventory(wi);
    	}
    	
    	//----------------------------READ THE AUFOMATIC FLAGS FOR OUT SCAN
        getAutomaticFlag(4);
        getAutomaticFlag(12);
        getAutomaticFlag(7);
        //----------------------------CHECK THE AUTOMATIC FLAG RETURN TO STOCK
        checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, log);
        
        pdUniqueItemFlag.loadAll(uniqueItem.getID(), true);
        
        //----------------------------LOAD THE INFO FOR THE UNIQUE ITEM
        
        pdProduct.loadInfo(uniqueItem.getProduct());
        // Replaces the parent product with its minimal info, so the product must have a parent.
        Product p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
        uniqueItem.getProduct().setParentProduct(p);
        pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
                 
        //---------------------------CHECK IF THE MAX WASHES HAS BEEN REACHED
        int maxWashes = getMaxWashes(uniqueItem,null);
        // Only when the treatment check is 0. A maxWashes of 0 means no limit. With maxWashes 50,
        // a washesTotal of 50 is rejected and 49 is accepted, whatever countWashesAt holds.
        if (getUseTreatmentCheck() == 0)
        {
    	    if((countWashesAt=='O' || (countWashesAt=='I' && outscanAllowHourInterval>0 && uniqueItem.getStay().getStayNr()==20))
    	            && maxWashes>0 && maxWashes< uniqueItem.getWashesTotal()+1)
    	            	throw new ScanException(res.getString("msgScan_not_accepted1"));
	            else if(countWashesAt!='O' && maxWashes>0 && maxWashes<uniqueItem.getWashesTotal())
		            	throw new ScanException(res.getString("msgScan_not_accepted1"));
		            else if (maxWashes>0 && maxWashes<uniqueItem.getWashesTotal()+1)
		                	throw new ScanException(res.getString("msgScan_not_accepted1"));
        }
        

		if(scanByRoute){
			calculateOutgoingRoute(uniqueItem);
		}
		
		// Applies only to non-pool items on a positive delivery load. It relies on the wearer
		// inventory found above being set. The checks run in this order: dummy, wearer linked to
		// the lot, already scanned on the lot, quantity already delivered.
		if(hasGuaranteedMinimumDelivery && uniqueItem instanceof UniqueItemNonPool && deliveryLoadID > 0){
			if(pdUniqueItem.existsDummyForPoolWearer(uniqueItem.getID()))
				throw new ScanException(res.getString("msgNotPersonalizedGarment"));
			if(pdDeliveryLoadDetail.acceptUniqueItemForOutscan(deliveryLoadID, (((UniqueItemNonPool)uniqueItem).getWearerInventory().getID()))==false)
				throw new ScanException(res.getString("msgWearerNotLinkedToCurrentLot"));	
			if(pdDeliveryLoadDetailScan.isItemAlreadyScannedOnDeliveryLot(uniqueItem.getID(), deliveryLoadID)){
				ScanException scanException = new ScanException(res.getString("msgItemAlreadyScannedForCurrentDeliveryLoad"));
				// Carries the customer so the caller can show the sort position for a duplicate
				// scan.
				scanException.setShouldShowSortPosition(true);
				UniqueItemScanInfo uisi = new UniqueItemScanInfo();
				uisi.setId(uniqueItem.getID());
				uisi.setCustomerID(uniqueItem.getCustomer().getID());
				uisi.setCustomerName(uniqueItem.getCustomer().getName());
				uisi.setCustomerNumber(uniqueItem.getCustomer().getNumber());
				scanException.setUiScanInfo(uisi);
				throw scanException;
			}
			if(pdDeliveryLoad.isAllQuantityDelivered(deliveryLoadID, uniqueItem.getID()))
				throw new ScanException(res.getString("msgProductNotRequired"));
		}
		
		if (plantProcess==null)
    	{
			if(useBatchJob && 
				getSession().getCurrentBatchJob() != null)
					buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScanSortBatch"));
			else
	        	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
    	}
	    pdUniqueItem.loadDetailsForBNL(uniqueItem, bLoadInfo);
				
		if((usePrintCrSticker==true) && (uniqueItem.getFinishingMethod()!=null)){
			uniqueItem.setExpirationDays(pdProductFinishingMethod.getExpirationDays(uniqueItem.getProduct().getID(), uniqueItem.getFinishingMethod().getID()));
		}
	
	 	// Rejects an item already counted as a delivery scan for the batch job's plant department.
	 	if((hasModuleNODELIVERYREASONS) && (getSession().getCurrentBatchJob() != null) && (getSession().getCurrentBatchJob().getPlantDepartment() != null)){
			//check to see if item has been already scanned for delivery on the current Plant Department
	 		long countScannedToday = pdDeliveryScan.getDeliveryScanCountForNoDeliveryReason(uniqueItem.getID(), getSession().getCurrentBatchJob().getPlantDepartment().getID());
			if(countScannedToday > 0){
				throw new ScanException(res.getString("msgScanNotAcceptedNoDelivery"));
			}
		}

	 	//----------------------------LOAD THE CUSTOMER said if SORTING needed on OUTSCAN
	 	uniqueItem.getCustomer().setGarmentBatchSorting((int)HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "GARMENTBATCHSORTING", uniqueItem.getCustomer().getID()));
		// Together with the mode 2 check further down, a customer with non-zero garment batch
		// sorting can only be outscanned in mode 2, and in mode 2 only such customers are
		// accepted.
		if(scanMode != 2 && uniqueItem.getCustomer().getGarmentBatchSorting()!=0)
		{
			throw new ScanException(res.getString("msgCustomerSetForGarmentBatchSorting"));
		}

	 	//SORTING PROCESS
	 	if(scanMode == 2)
		{
	 		//CHECK IF ITEM ALREADY SCANNED IN CURRENT BATCH IN OTHER BOX
	 		int box = pdGarmentBatchScan.isUniqueItemScannedIn(currentGarmentBatch.getID(), uniqueItem.getID(), 1);
	 		if (box > 0)
	 		{
	 			ScanException se = new ScanException(res.getString("msgGarmentAlreadyScanIn1") + " " + box + res.getString("msgGarmentAlreadyScanIn2"));
	 			se.setBoxNumber(box);
	 			throw se;
	 		}
	 		
	 		//check if customer is set for garment batch sorting
	 		if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getGarmentBatchSorting() == 0)
				throw new ScanException(res.getString("msgCustomerNotSetForGarmentBatchSorting"));
	 		
	 		//check also if unique item is not pool
	 		if (uniqueItem.getPoolItem() == 1)
	 			throw new ScanException(res.getString("msgUniqueItemPool"));
	 		
	 		//check if uniqueItem already scanned in another batch
	 		int anotherBatchNo = pdGarmentBatchScan.isUniqueItemScannedInAnotherBatch(currentGarmentBatch.getID(), uniqueItem.getID());
	 		if (anotherBatchNo > 0)
	 			throw new ScanException(res.getString("msgGarmentScannedInOtherBatch1") + " " + anotherBatchNo + " " + res.getString("msgGarmentScannedInOtherBatch2"));
	 		
	 		//check if garment batch sort already exists
	 		ArrayList boxes = new ArrayList();
	 		String sortingString = getSortStringForUI((UniqueItemNonPool)uniqueItem);
	 		if (sortingString == null)
	 			throw new ScanException ("SortingString for item can not be determined!");
	 		
	 		// A next box number of 1 means the batch has no boxes yet. Its boxes are sorted and
	 		// committed first, so the number is read again before a new sort is created.
	 		long boxMax = pdGarmentBatch.getNextBoxNumberForBatch(currentGarmentBatch.getID());
	 		if (boxMax==1){
	 			pdGarmentBatch.sortBoxesForBatch(currentGarmentBatch.getID());
	 			Transaction.commit();
	 		}

		 	SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("garmentbatch", 1, currentGarmentBatch.getID(), 9);
			sc.addCondition("customer", 1, uniqueItem.getCustomer().getID(), 9);
			sc.addCondition("sortString", 1, sortingString, 9);
	 		
			boxes = pdGarmentBatchSort.getCollection(sc);
	 		// A batch, customer and sort string combination reuses its existing box. Otherwise a
	 		// sort with ID -1 gets the next box number and is only set on the batch, not stored
	 		// here.
	 		if (boxes.size() == 0)
	 		{
	 			GarmentBatchSort gbs = new GarmentBatchSort(-1);
	 			gbs.setGarmentBatch(currentGarmentBatch);
	 			gbs.setCustomerLink(new CustomerLink( ((UniqueItemNonPool)uniqueItem).getCustomer().getID()) );
	 			gbs.setSortString(sortingString);
	 			gbs.setGarmentBatchSorting(((UniqueItemNonPool)uniqueItem).getCustomer().getGarmentBatchSorting());
	 			boxMax = pdGarmentBatch.getNextBoxNumberForBatch(currentGarmentBatch.getID());
	 			gbs.setBoxNumber(boxMax);
	 			currentGarmentBatch.setCurrentGarmentBatchSort(gbs);
	 		}
	 		else
	 		{
	 			currentGarmentBatch.setCurrentGarmentBatchSort((GarmentBatchSort)boxes.get(0));	
	 		}
	 	}
	    //END SORTING
		
		return uniqueItem;
	}
	
	
}
