package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context its own instance, so per-instance
 * settings such as checkForInternalProcessingBU are not shared.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures 
{
	/**
	 * @param IDCode
	 * @return the UniqueItem of type pool/non pool corresponding to the IDCode
	 * @throws ServerArchipelException
	 * @throws ScanException, in the following cases:<br>
	 * - if corresponding unique item does not have status code 20 or 30<br>
	 * - if the item already has a different primary ID for the configured mode<br>
	 */
	protected UniqueItem getUniqueItemAssignChipScan (long businessUnitID, String IDCode) throws ServerArchipelException, ScanException  
	{
		UniqueItem uniqueItem = null; 
		uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		pdStatus.loadInfo (uniqueItem.getStatus());
		// Only status codes 20 and 30 may be assigned a chip; anything else is rejected.
		if (!uniqueItem.getStatus().getCode().equals("20") && !uniqueItem.getStatus().getCode().equals("30"))
		{
			String statusDesc = uniqueItem.getStatus().getCode();

			// Falls back to the raw status code when there is no description in the session
			// language.
			if(uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()) != null 
					&& uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription() != null){
				statusDesc =uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription(); 
			}
			throw new ScanException (res.getString("msgStatusIs") +" "+ statusDesc);
		}
		
		// Stays 0 if the mode lookup throws and the handler returns, which disables the primary-ID
		// check below.
		int mode = 0;
		try {
			mode = pdUniqueIdConfiguration.getModeForAssignChipScan(getSession().getCurrentBusinessUnit().getID(), 1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		// && binds tighter than ||. In mode 1 the item must already have a secondary ID equal to
		// its primary ID. In mode 2 only a secondary ID that is present and different is rejected.
		// Any other mode, including 0, skips the check.
		if(mode == 1 && (uniqueItem.getSecondaryID()==null || !uniqueItem.getPrimaryID().equals(uniqueItem.getSecondaryID())) ||
				mode == 2 && uniqueItem.getSecondaryID() != null && !uniqueItem.getPrimaryID().equals(uniqueItem.getSecondaryID())) 
			throw new ScanException (res.getString("msgAlreadyHaveDifferentPrimaryID"));
		
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		
		if (uif.getIssuedByWorkOrder() != null)
			pdWorkOrder.loadInfo (uif.getIssuedByWorkOrder());
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		// Any item that is not non-pool is cast to UniqueItemPool. Its own distribution point
		// takes precedence over the last one.
		if (uniqueItem instanceof UniqueItemNonPool)
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		else if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
			pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
		else if (uniqueItem.getLastDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(uniqueItem.getLastDistributionPoint());
		}
		
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
		pdStay.loadInfo(uniqueItem.getStay());

		addUI(uniqueItem);
		return uniqueItem;
	}
	
	/**
	 * Retrieves the outstanding DeliveryScan objects for the given route control
	 * and sets the right route control for them.
	 * @param rc: RouteControl object
	 * @throws ServerArchipelException
	 */
	public void relinkOutStandingDelScans(RouteControl rc) throws ServerArchipelException {
		try {
			ArrayList scans = pdDeliveryScan.getOutstandingRecordsForRouteControl(rc.getID());
			if (scans == null || scans.size() == 0) return;
			Iterator it = scans.iterator();
			DeliveryScan ds = null;
			long prevCustID = -1;
			java.sql.Date date = new java.sql.Date (System.currentTimeMillis());
			Route lastInRoute = null;
			java.sql.Date lastInDate = null;
			RouteStop routeStop = null;
			ArrayList routeStops = null;
			ArrayList allRouteStops = null;
			long prevDipID = -1;
			UniqueItem uniqueItem = null;
			ArrayList garmDelDays = null;
			ArrayList linenDelDays = null;
			ArrayList outRouteControls = null;
			ProductListPerCustomer plpc = null;
			while(it.hasNext()) {
				ds = (DeliveryScan)it.next();
				// Customer data is reloaded only when the customer changes, so runs of scans for
				// one customer share one load. lastInRoute, lastInDate and routeStop are refreshed
				// only when the first scan of a new customer has no route stop. Otherwise the
				// earlier values carry over.
				if ((prevCustID == -1) || (prevCustID != ds.getCustomerLink().getID())) {
					garmDelDays = pdCustomer.getAllDeliveryDays (ds.getCustomerLink().getID(), 2);
					linenDelDays = pdCustomer.getAllDeliveryDays (ds.getCustomerLink().getID(), 1);
					routeStops = pdRouteStop.getRouteStopForCustomerForGarments (ds.getCustomerLink().getID(), -2);
					if(ds.getRouteStop() == null){
						ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(ds.getCustomerLink().getID(), date, ds.getProductLink().getProduct().getTypeOfMerchandise(), ds.getDeliveryPointLink().getID());
						lastInRoute = (Route)al.get(0);
						lastInDate = (java.sql.Date) al.get(1);
						routeStop =(RouteStop)al.get(2);
					}
					prevCustID = ds.getCustomerLink().getID();
				}
				if ((prevDipID == -1) || (prevDipID != ds.getDeliveryPointLink().getID())) {
					allRouteStops = pdRouteStop.getRouteStopForCustomerForGarments (ds.getCustomerLink().getID(), ds.getDeliveryPointLink().getID());
					allRouteStops.addAll(routeStops);
					prevDipID = ds.getDeliveryPointLink().getID();
				}
				
				// Every scan is loaded as non-pool. The pool-item check below skips all items
				// whose value is not 2, so only those reach the UniqueItemNonPool casts, and
				// skipped scans are not updated.
				uniqueItem = new UniqueItemNonPool(ds.getUniqueItemLink().getID());
				pdUniqueItem.loadInfo(uniqueItem);
				if(uniqueItem.getBusinessUnit() != null){
					long plantID = 	pdBusinessUnit.getPlantIdForBusinessUnitId(uniqueItem.getBusinessUnit().getID());
					uniqueItem.getBusinessUnit().setPlant(new Plant(plantID));
				}
				if (uniqueItem.getPoolItem() != 2)
					continue;
			
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
				pdUniqueItemFixedInfo.loadInfo(uif);
				uniqueItem.setUniqueItemFixedInfo(uif);
				
				UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());	
				try {
					pdUniqueItemRoute.loadInfo(uir, false);
					// Scans without a route stop take the customer's last-in route and date. Scans
					// with one take the route of their own route control and the driving date of
					// rc.
					if(ds.getRouteStop() == null){
						uir.setLastInRoute(lastInRoute);
						uir.setLastInDate(lastInDate);
					}else {
						uir.setLastInRoute(ds.getRouteControl().getRoute());
						uir.setLastInDate(rc.getDrivingDate());
					}
					uniqueItem.setUniqueItemRoute(uir);
					if (uir.getLastInRoute() != null )
						pdRoute.loadInfo(uir.getLastInRoute());
				} catch(Exception e2) {
					// A failed route load clears the route info, and the scan is then skipped
					// below with its route control unchanged.
					uniqueItem.setUniqueItemRoute(null);
				}
				
				pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
				// load the related info of the wearer employment
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());

				//Set the right delivery point					
				((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint().setID(ds.getDeliveryPointLink().getID());
				
				if (uniqueItem.getCustomer() != null) {
					uniqueItem.getCustomer().setGarmentDeliveryDays(garmDelDays);
					uniqueItem.getCustomer().setLinenDeliveryDays(linenDelDays);
				}
	
				if (uniqueItem.getCustomer() != null) {
					plpc = 
						pdProductListPerCustomer.getProductListPerCustomerLoadInfo(rc.getDrivingDate(), uniqueItem.getCustomer().getID(),
								uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
				}
				if (plpc != null)
					if(plpc.getDelayedEvenExchange() != 0)
						uniqueItem.getCustomer().setReturnGarments (plpc.getDelayedEvenExchange());
	
				if(ds.getRouteStop() != null) {
					pdRouteStop.loadInfo(ds.getRouteStop());
				}
				// set planned out info
				fillPlannedOutRoute (uniqueItem, ds.getRouteStop() == null ? routeStop : ds.getRouteStop(), uniqueItem.getCustomer(), rc.getDrivingDate(), plpc);
				boolean found = false;
				RouteControl rco = null;
				if(uniqueItem.getUniqueItemRoute() == null)
					continue;
				if(outRouteControls == null)
					outRouteControls = new ArrayList();
				Iterator itr = outRouteControls.iterator();
				while(itr.hasNext() && found == false) {
					rco = (RouteControl) itr.next();
					if (ABSUtil.compareSQLDates(rco.getDrivingDate(),  uniqueItem.getUniqueItemRoute().getPlannedOutDate()) == 0
							&& uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID() == rco.getRoute().getID())
						found = true;
				}
				if(found == true) 
					ds.setRouteControl(rco);
				// With no planned-out route or date the scan is unlinked from any route control.
				// Otherwise the route control for that route and date is created and then read
				// back.
				if(found == false){
					if(uniqueItem.getUniqueItemRoute() == null || uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null 
							|| uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null) {
						ds.setRouteControl(null);
					}
					else{
						Plant routePlant = null;
						// For items that reach this point the pool item is always 2, so only the
						// flag decides. The plant set from the business unit earlier is preferred,
						// and the database lookup is the fallback. routePlant stays null when the
						// flag is off.
						if(this.checkForInternalProcessingBU && uniqueItem.getPoolItem()!= 3) {
							if(uniqueItem.getBusinessUnit().getPlant() != null &&  uniqueItem.getBusinessUnit().getPlant().getID() > 0)
								routePlant = uniqueItem.getBusinessUnit().getPlant();
							else 
							{
								long idPlant = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
								routePlant =  new Plant(idPlant); 
							}
						}
		
						createRouteControl(uniqueItem.getUniqueItemRoute().getPlannedOutRoute(), 
								uniqueItem.getUniqueItemRoute().getPlannedOutDate(),routePlant);
							ds.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(
									uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID(), 
									uniqueItem.getUniqueItemRoute().getPlannedOutDate()));
					}
				}
				// Only the route-control link of the scan is written.
				pdDeliveryScan.updateRouteControlOnly (ds);
			}
			
		}catch (Exception e) {
			// Any failure ends the loop and is only logged; the caller receives no exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
	}
	
	public UniqueItemScanInfo getUniqueItemInfoForScanQuickAssembleORS (String IDCode, UniqueItemScanInfo uisiFirst, int scanType, boolean sameIDCode) 
		throws ServerArchipelException, ScanException
	{
		try {
			// With sameIDCode no item is looked up; the details are copied from uisiFirst instead.
			UniqueItem ui = sameIDCode ? null : 
				getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType);
			UniqueItemScanInfo uisi = new UniqueItemScanInfo();
			// Only scan type 31 is handled; every other type yields null.
			switch (scanType) {
				case 31 : 
					fromUniqueItemToQuickAssembleORPackScanInfo(IDCode, ui, uisiFirst, uisi, scanType, sameIDCode);
					break;
				default :
					uisi = null;
			}
			return uisi;
		} catch (ScanException se) {
			throw se;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle (ex);
			return null;
		}
	}
	
	protected void fromUniqueItemToQuickAssembleORPackScanInfo 
		(String IDCode, UniqueItem ui, UniqueItemScanInfo uisiFirst, UniqueItemScanInfo uisiLast, int scanType, boolean sameIDCode) 
		throws ServerArchipelException
	{
		if (!sameIDCode) {
			uisiLast.setId(ui.getID());
			uisiLast.setPrimaryID(IDCode);
			uisiLast.setProductID(ui.getProduct().getID());
			uisiLast.setProductCode(ui.getProduct().getCode());
			DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
			uisiLast.setProductDescription(dObj == null ? "" : dObj.getDescription());
			dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
			uisiLast.setStatusDescription(dObj == null ? "" : dObj.getDescription());
			uisiLast.setPoolItemValue(ui.getPoolItem());
			uisiLast.setProductVolumeUnits(ui.getProduct().getVolumeUnits());
		} else {
			uisiLast.setId(uisiFirst.getId());
			uisiLast.setPrimaryID(IDCode);
			uisiLast.setProductID(uisiFirst.getProductID());
			uisiLast.setProductCode(uisiFirst.getProductCode());
			uisiLast.setProductDescription(uisiFirst.getProductDescription());
			uisiLast.setStatusDescription(uisiFirst.getStatusDescription());
			uisiLast.setPoolItemValue(uisiFirst.getPoolItemValue());
			uisiLast.setProductVolumeUnits(uisiFirst.getProductVolumeUnits());
		}
		// The list is positional: expiration date, treatment type code, color, description, then
		// the treatment type ID as a Long. When it is null or empty, these fields stay unset.
		ArrayList additionalInfo = pdUniqueItem.getUniqueItemInfoORSForQuickAssembleScan(IDCode, uisiFirst);
		if (additionalInfo != null && !additionalInfo.isEmpty()) {
			uisiLast.setStockExpirationDate((java.sql.Date)additionalInfo.get(0));
			uisiLast.setTreatmentTypeCode((String)additionalInfo.get(1));
			uisiLast.setTreatmentTypeColor((String)additionalInfo.get(2));
			uisiLast.setTreatmentTypeDescription((String)additionalInfo.get(3));
			uisiLast.setTreatmentTypeID((Long)additionalInfo.get(4));
		}
	}
	
	protected UniqueItem getUniqueItemForIssueBagContents (long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		// Placeholder item with ID -1. It carries the wearer's search name in the batch number and
		// the wearer ID in the residual value.
		UniqueItem uniqueItem = new UniqueItemNonPool (-1);
		Wearer w = pdWearer.validateItemForIssueBagContentsScan (res, IDCode);
		if (w != null) {
			uniqueItem.setBatchNumber(w.getSearchName());
			uniqueItem.setResidualValue(w.getID());
		}
		return uniqueItem;
	}

	/**
	 * Maps the placeholder fields back: batch number to setBankCrSticker and the wearer ID to the
	 * residual value.
	 */
	protected void fromUniqueItemToItemForIssueBagContentsInfo (String IDCode, UniqueItem ui, UniqueItemScanInfo uisi, int scanType) throws ServerArchipelException {
		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		uisi.setBankCrSticker(ui.getBatchNumber());
		uisi.setResidualValue(ui.getResidualValue());
	}
	
	public UniqueItem getUniqueItemForStockInventory (long businessUnitID, String IDCode, long stockRoomLocationID) 
		throws ServerArchipelException, ScanException 
	{
		UniqueItem uniqueItem = getUniqueItemByIDCode (businessUnitID, IDCode, true);
		long srlInspectID = -1;	
		
		pdStatus.loadInfo (uniqueItem.getStatus());
		pdStay.loadInfo (uniqueItem.getStay());
		// Rejected only if neither the status nor the stay has code 10; either one is enough.
		if (!uniqueItem.getStatus().getCode().equals("10") && !uniqueItem.getStay().getCode().equals(String.valueOf(10))) 
		{
			throw new ScanException (res.getString("msgUniqueItemNotStock")+". \n"
					+res.getString("msgStatus_")+": "+uniqueItem.getStatus().getFactoryDescription()+", "
					+res.getString("msgStay")+": "+uniqueItem.getStay().getFactoryDescription());
		}
		
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());		
		// The item's stock room must have an INSPECT/INSPECT location, otherwise the scan fails.
		srlInspectID = pdStockRoomLocation.getStockRoomLocationID(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),"INSPECT", "INSPECT");		
		
		if (srlInspectID <= 0) {throw new ScanException(res.getString("msgLocationInspect"));}
		
		if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {		
			boolean sameLocation = stockRoomLocationID == uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(); 
			if (!sameLocation) {
				java.sql.Date today = new java.sql.Date (System.currentTimeMillis());
				// An item scanned outside its own location is accepted only if that location was
				// inventory-checked within the last 90 days. For example, a check 90 days ago
				// rejects the scan, while a check 89 days ago passes. No check date at all also
				// rejects it.
				if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck() == null     			
						|| ABSUtil.compareSQLDates (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck(), ABSUtil.getDatePlusDays(today, -90))<=0) {
					ScanException scanEx = new ScanException (res.getString("msgItemsBelongsToSrl")+": "+uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() +"/" + uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode());					
					throw scanEx;
				}
				uniqueItem.setStockTransferUniqueItem(new StockTransferUniqueItem());
				// The transfer object's primaryId carries the inventory-date message, not an item
				// ID.
				uniqueItem.getStockTransferUniqueItem ().setPrimaryId(res.getString("msgInventoryDate")+" "+uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck());
			} 		
		}
		pdQualityGrade.loadInfo (uniqueItem.getUniqueItemFixedInfo().getQualityGrade());					
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
		
		return uniqueItem;
	}
	
	
	/**
	 * Returns -1 when the processing business unit has no plant.
	 */
	private long getInternalBusinessUnitPlant(long productId, long customerId) throws ServerArchipelException{
		BusinessUnit internalBu = pdProduct.getProcessingBUByProductGroup(productId, customerId);
		pdBusinessUnit.load(internalBu);
		return (internalBu.getPlant() != null ? internalBu.getPlant().getID() : -1);	
	}
}
