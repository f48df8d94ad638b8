package obvatia.bl.scan;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

/**
 * Clears the item's active stock location and stores it. Only an item given by ID (above zero)
 * also gets a delivery detail, with detail info 2; an item found by primaryID gets none.
 */
public void expectedItemNotFoundOnActiveStock(long uniqueItemID, String primaryID) throws ServerArchipelException {
	UniqueItem ui = null;
	if(uniqueItemID <= 0) {
		ui = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), primaryID, false);
	} else {
		ui = new UniqueItemPool(uniqueItemID);
		pdUniqueItem.loadInfo(ui);
		ActiveStockDeliveryDetail asdd 	= new ActiveStockDeliveryDetail();
		asdd.setActiveStockDelivery(activeStockDelivery);
		asdd.setUniqueID(ui.getPrimaryID());
		// The detail must read the location before it is cleared below, or it would record null.
		asdd.setActiveStockLocation(ui.getActiveStockLocation());
		asdd.setDetailInfo(2);
		pdActiveStockDeliveryDetail.create(asdd);
	}
	ui.setActiveStockLocation(null);
	pdUniqueItem.storeInfo(ui);
}

protected UniqueItem getUniqueItemForOutScanPerRoute(long businessUnitID, String IDCode) throws ServerArchipelException,ScanException{
	int outscanAllowHourInterval 		= getOutscanAllowHourInterval();
	char countWashesAt 					= getCountWashesAt();
	UniqueItem uniqueItem 				= getUniqueItemByIDCode(businessUnitID, IDCode, true);
	UniqueItemFixedInfo uif 			= new UniqueItemFixedInfo(uniqueItem.getID());
	pdUniqueItemFixedInfo.loadInfo(uif);
	uniqueItem.setUniqueItemFixedInfo(uif);
	if(uniqueItem.getPoolItem() == 2) {
		throw new ScanException(res.getString("msgPoolItem"));
	}

	pdStatus.loadInfo(uniqueItem.getStatus());
	if(!uniqueItem.getStatus().equals(getStatus("20"))		&&
	   !uniqueItem.getStatus().equals(getStatus("30")))		{
		if(uniqueItem.getStatus().equals(getStatus("10"))) {
			throw new ScanException(res.getString("msgItem_is_stock"));
		} else {
			throw new ScanException(res.getString("msgItem_is_not_in"));
		}
	}
	pdStay.loadInfo(uniqueItem.getStay());
	// A second outscan of a stay-20 item is refused until outscanAllowHourInterval hours have
	// passed since the last one.
	if(uniqueItem.getLastOutScanDate() != null 									&&
	   uniqueItem.getStay().getStayNr() == 20									&&
	   ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval) {
		ScanException exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
		throw exception;
	}
	ArrayList allFlags 				= pdUniqueItemFlag.loadAll(uniqueItem.getID(), true);
	uniqueItem.setAllUniqueItemFlags(allFlags);
	pdProduct.loadInfo(uniqueItem.getProduct());
	int maxWashes							= getMaxWashes(uniqueItem, null);
	// The scan is refused when maxWashes is above zero, washesTotal + 1 exceeds it, and washes
	// count at 'O', or at 'I' with a positive interval and stay 20. Example: maxWashes 50,
	// washesTotal 50: 50 < 51, refused.
	if(countWashesAt != 'O'												&&
		(countWashesAt != 'I'											||
		 outscanAllowHourInterval <= 0			 						||
		 uniqueItem.getStay().getStayNr() != 20)						||
	   (maxWashes <= 0													||
	    maxWashes >= uniqueItem.getWashesTotal() + 1)) {
		if(countWashesAt != 'O'												&&
		   maxWashes > 0													&&
		   maxWashes < uniqueItem.getWashesTotal())									{
			throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
	    // In every other mode this refuses any item whose washesTotal has reached maxWashes.
	    // Example: maxWashes 50, washesTotal 50 is refused, 49 passes.
	    if(maxWashes > 0                                                 &&
	       maxWashes < uniqueItem.getWashesTotal() + 1)  {
	    	throw new ScanException(res.getString("msgScan_not_accepted1"));
	    }
		// Customer-specific items are refused. The customer is loaded only to put its number in
		// the message.
		if(uniqueItem.getRelatedCustomer() != null) {
			uniqueItem.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(uniqueItem.getRelatedCustomer().getID()));
			throw new ScanException(res.getString("msgCustomerSpecific") + " " + uniqueItem.getRelatedCustomer().getNumber() + "," + res.getString("msgCustomerSpecific2"));
		}

		if(normalOutscanPerRoute) {
			if(uniqueItem.getProduct().getID() != activeStockDelivery.getProduct().getID()) {
				throw new ScanException(res.getString("msgWrongProduct") + res.getString("msgWrongProduct2"));
			}	
			if(uniqueItem.getSizeDefinition().getID() != activeStockDelivery.getSizeDefinition().getID()) {
				throw new ScanException(res.getString("msgWrongSize") + res.getString("msgWrongSize2"));
			}
		} else {
			if(uniqueItem.getProduct().getPutUpType() != 4) {
				throw new ScanException(res.getString("msgWrongPutupType"));
			}
		}
		
		UniqueItemRoute uir			= new UniqueItemRoute(uniqueItem.getID());
		// A missing route is not an error. The item then gets a route with ID 0, so callers never
		// see a null route.
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		} catch(Exception e) {
			uniqueItem.setUniqueItemRoute(null);
		}
		if(uniqueItem.getUniqueItemRoute() == null) {
			uir = new UniqueItemRoute(0);
			uniqueItem.setUniqueItemRoute(uir);
		}
		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
		return uniqueItem;
	}
    throw new ScanException(res.getString("msgScan_not_accepted1"));
}

/**
 * Result codes: 0 already at the location, 1 lookup failed, 2 rag, 3 connected business unit, 4
 * status not 10, 5 product, size or grade differ, 6 stock type mismatch, 7 location not available,
 * 8 location available.
 */
public CheckUniqueItemValue checkIDCodeForCorrectionUnique(String IDCode, long productID, long sizeID, long gradeID, int stockType, long stockRoomLocationID) throws Exception {
	UniqueItem uniqueItem = null;
	CheckUniqueItemValue checkUniqueItemValue = new CheckUniqueItemValue();
	try {
		uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);
		checkUniqueItemValue.setID(uniqueItem.getID());
	} catch(ServerArchipelException e) {
		// Failures are told apart only by the resource text found in the exception message.
		// Changing those texts changes the codes returned.
		if(e.getMessage().indexOf(res.getString("msgConnectedBU")) >=0) {
			checkUniqueItemValue.setValue(3);
			return checkUniqueItemValue;
		}
		if(e.getMessage().indexOf(res.getString("msgItemIsRag")) >=0) {
			checkUniqueItemValue.setValue(2);
			return checkUniqueItemValue;
		}
		checkUniqueItemValue.setValue(1);
		return checkUniqueItemValue;
	}
	pdStatus.loadInfo(uniqueItem.getStatus());
	if(!uniqueItem.getStatus().equals(getStatus("10"))) {
		checkUniqueItemValue.setValue(4);
		return checkUniqueItemValue;
	}
	UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
	pdUniqueItemFixedInfo.loadInfo(uif);
	uniqueItem.setUniqueItemFixedInfo(uif);

	if(uniqueItem.getProduct().getID() != productID ||
	   uniqueItem.getSizeDefinition().getID() != sizeID ||
	   uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID() != gradeID) {
		checkUniqueItemValue.setValue(5);
		return checkUniqueItemValue;
	}
	// Stock type 1 needs an item with no related customer, and every other type needs one. Type 2
	// also excludes customer-owned items, and type 3 requires them.
	if((stockType == 1 && uniqueItem.getRelatedCustomer() != null) ||
	   (stockType != 1 && uniqueItem.getRelatedCustomer() == null) ||
	   (stockType == 2 && uniqueItem.isCustomerOwned()) ||
	   (stockType == 3 && !uniqueItem.isCustomerOwned())) {
		checkUniqueItemValue.setValue(6);
		return checkUniqueItemValue;
	}
	// This sets the shared currentStockRoomLocation field as well as the local check.
	currentStockRoomLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
	pdStockRoomLocation.loadInfo(currentStockRoomLocation);
	pdStockRoom.loadInfo(currentStockRoomLocation.getStockRoom());
	if(currentStockRoomLocation != null &&
	   currentStockRoomLocation.getID() == stockRoomLocationID) {
		checkUniqueItemValue.setValue(0);
		return checkUniqueItemValue;
	}
	stockRoomLocation = new StockRoomLocation(stockRoomLocationID);
	pdStockRoomLocation.loadInfo(stockRoomLocation);
	StockRoom stockRoom = stockRoomLocation.getStockRoom();
	pdStockRoom.loadInfo(stockRoom);
	// first the standard locations, then the overflow locations
	SelectionCriteria sc = new SelectionCriteria();
	// Standard locations are fetched first, and overflow locations are appended after them. The
	// search stops at the first ID match.
	sc.addCondition("standardVSOverflow", 1, true, 9);
	sc.addCondition("stockRoomID", 1, stockRoom.getID(), 9);
	if(stockRoom.isVolumeCheck()) {
		sc.addCondition("volumeCheck", 1, null, 9);
	}
	sc.addCondition("productID", 1, productID, 9);
	sc.addCondition("sizeDefinitionID", 1, sizeID, 9);
    if(uniqueItem.getRelatedCustomer() != null) {
    	sc.addCondition("customerRelatedID", 1, uniqueItem.getRelatedCustomer().getID(), 9);
	}
    sc.addCondition("customerOwned", 1, uniqueItem.isCustomerOwned(), 9);
    sc.addCondition("isGradeNew", 1, uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment(), 9);
    ArrayList availableLocations = pdStockRoomLocation.getAvailableLocations(sc, false);
	sc = new SelectionCriteria();
	sc.addCondition("standardVSOverflow", 1, false, 9);
	sc.addCondition("stockRoomID", 1, stockRoom.getID(), 9);
	if(stockRoom.isVolumeCheck()) {
		sc.addCondition("volumeCheck", 1, null, 9);
	}
	sc.addCondition("productID", 1, productID, 9);
	sc.addCondition("sizeDefinitionID", 1, sizeID, 9);
    if(uniqueItem.getRelatedCustomer() != null) {
    	sc.addCondition("customerRelatedID", 1, uniqueItem.getRelatedCustomer().getID(), 9);
	}
    sc.addCondition("customerOwned", 1, uniqueItem.isCustomerOwned(), 9);
    sc.addCondition("isGradeNew", 1, uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment(), 9);
	// A null first result is replaced with an empty list so the overflow locations can still be
	// added.
	if(availableLocations == null) {
		availableLocations = new ArrayList();
	}
	availableLocations.addAll(pdStockRoomLocation.getAvailableLocations(sc, false));
	Iterator it = availableLocations.iterator();
	while(it.hasNext()) {
		StockRoomLocation srl = (StockRoomLocation)it.next();
		if(srl.getID() == stockRoomLocationID) {
			checkUniqueItemValue.setValue(8);
			return checkUniqueItemValue;
		}
	}
	checkUniqueItemValue.setValue(7);
	return checkUniqueItemValue;
}

/**
 * When one list is null or empty, the other list is returned unchanged and unsorted, and it may be
 * null. Only when both have items is a new list made and sorted with MyRagItemsComparator.
 */
public ArrayList mixArrays(ArrayList allUniqueItemsToRag, ArrayList allNonUniqueItemsToRag) {
	if(allUniqueItemsToRag == null ||
	   allUniqueItemsToRag.size() <= 0) {
		return allNonUniqueItemsToRag;
   } else if(allNonUniqueItemsToRag == null ||
			 allNonUniqueItemsToRag.size() <= 0) {
		return allUniqueItemsToRag;
   } else {
	   ArrayList mixedItems = new ArrayList();
	   mixedItems.addAll(allUniqueItemsToRag);
	   mixedItems.addAll(allNonUniqueItemsToRag);
   	   Collections.sort(mixedItems, new GenericScanProcedures.MyRagItemsComparator());
   	   return mixedItems;
   }
}

protected UniqueItem getUniqueItemForUniqueBundles(long businessUnitID, String IDCode) throws ServerArchipelException,ScanException {
	boolean isMultiScan 				= false;
	if(hasUniqueBundlesMultiRead													&&
	   getSession().getWorkstation() != null										&&
	   getSession().getWorkstation().isMultiReadScannerAttached())					{
		isMultiScan = true;
	}
	// A multi-read scanner may keep scanning into a bundle that is already full. Single scans stop
	// once quantity equals maxQuantity.
	if(!isMultiScan 																&&
	   currentUniqueBundle != null													&&
	   currentUniqueBundle.getQuantity() == currentUniqueBundle.getMaxQuantity())	{
		throw new ScanException(res.getString("msgBundleCompleted"));
	}
	UniqueItem uniqueItem 							= getUniqueItemByIDCode(businessUnitID, IDCode, true);
	UniqueItemFixedInfo uif 						= new UniqueItemFixedInfo(uniqueItem.getID());
	pdUniqueItemFixedInfo.loadInfo(uif);
	uniqueItem.setUniqueItemFixedInfo(uif);
	pdStatus.loadInfo(uniqueItem.getStatus());
	if(!uniqueItem.getStatus().equals(getStatus("20"))) {
		throw new ScanException(res.getString("msgItem_is_not_in"));
	}
	pdStay.loadInfo(uniqueItem.getStay());
	if(uniqueItem.getPoolItem() == 2) {
		throw new ScanException(res.getString("msgPoolItem"));
	}
	if(uniqueItem.getPoolItem() == 3) {
		throw new ScanException(res.getString("msgORPack"));
	}
	int outscanAllowHourInterval = getOutscanAllowHourInterval();
	if(uniqueItem.getUniqueBundle() != null) {
		// With no interval, an item already in a bundle is refused while that bundle has no
		// delivery note number above zero.
		if(outscanAllowHourInterval == 0) {
			pdUniqueBundle.loadInfo(uniqueItem.getUniqueBundle());
			if(uniqueItem.getUniqueBundle().getDeliveryNoteNumber() <= 0) {
				throw new ScanException(res.getString("msgItemAlreadyScannedBundle"));
			} 
		} else {
			long id = 0;
			try {
				id = HelperService.getIDByCode("UNIQUEBUNDLEITEMLINK",
											   "UNIQUEBUNDLEITEMLINK_ID",
											   "UNIQUEBUNDLE_ID",
											   uniqueItem.getUniqueBundle().getID(),
											   "UNIQUEITEM_LINK_ID",
											   uniqueItem.getID()); 
				UniqueBundleItemLink ubil = new UniqueBundleItemLink(id);
				pdUniqueBundleItemLink.loadInfo(ubil);
				// With an interval, an item is refused while its link to the bundle is younger
				// than the interval.
				if(ABSUtil.getNoHoursInBetween(ubil.getBundleScanDate(), new Date(System.currentTimeMillis())) < outscanAllowHourInterval) {
					throw new ScanException(res.getString("msgItemAlreadyScannedBundle"));
				}
			} catch(ExhaustedResultSetException e) {}
		}
	}
	pdProduct.loadInfo(uniqueItem.getProduct());
	if(uniqueItem.getProduct().isPack()) {
		throw new ScanException(res.getString("msgProductPack"));
	}
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getProduct().getID() != uniqueItem.getProduct().getID()) {
		throw new ScanException(res.getString("msgProductBundle"));
	}
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getSizeDefinition().getID() != uniqueItem.getSizeDefinition().getID()) {
		throw new ScanException(res.getString("msgSizeBundle"));
	}
	// Finishing methods are compared only when both the bundle and the item have one.
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getFinishingMethod() != null &&
	   uniqueItem.getFinishingMethod() != null &&
	   currentUniqueBundle.getFinishingMethod().getID() != uniqueItem.getFinishingMethod().getID()) {
		throw new ScanException(res.getString("msgFinishingMethodBundle"));
	}
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getCustomer() == null &&
	   uniqueItem.getRelatedCustomer() != null) {
		throw new ScanException(res.getString("msgBundleRelatedCustomer"));
	}		
	// A customer bundle may not mix general items with customer-related items, whichever kind the
	// new item is.
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getCustomer() != null) {
		if(uniqueItem.getRelatedCustomer() != null) {
			// check for mixing
			ArrayList uniques = currentUniqueBundle.getAllUniqueItems();
			Iterator it = uniques.iterator();
			boolean foundGeneral = false;
			while(it.hasNext() &&
				  !foundGeneral) {
				UniqueItem ui = (UniqueItem)it.next();
				if(ui.getRelatedCustomer() == null) {
					foundGeneral = true;
				}
			}
			if(foundGeneral) {
				throw new ScanException(res.getString("msgBundleMixGeneralCustomer"));
			}
		} else {
			// check for mixing
			ArrayList uniques = currentUniqueBundle.getAllUniqueItems();
			Iterator it = uniques.iterator();
			boolean foundCustomer = false;
			while(it.hasNext() &&
				  !foundCustomer) {
				UniqueItem ui = (UniqueItem)it.next();
				if(ui.getRelatedCustomer() != null) {
					foundCustomer = true;
				}
			}
			if(foundCustomer) {
				throw new ScanException(res.getString("msgBundleMixGeneralCustomer"));
			}		
		}
	}
	// The related customer must also be the same customer the bundle's customer resolves to
	// through getCustomerRelatedInfo.
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getCustomer() != null &&
	   uniqueItem.getRelatedCustomer() != null) {
		Customer customer = pdCustomer.getCustomerRelatedInfo(currentUniqueBundle.getCustomer().getID());
		if(customer.getID() != uniqueItem.getRelatedCustomer().getID()) {
			throw new ScanException(res.getString("msgBundleRelatedCustomer2"));
		}
	}
	char countWashesAt			= getCountWashesAt();
	int maxWashes				= getMaxWashes(uniqueItem, null);
	// Wash limits are checked only when the treatment check setting is 0.
	if(getUseTreatmentCheck() == 0) {
		if((countWashesAt == 'O' 												||
			(countWashesAt == 'I'												&&
			 outscanAllowHourInterval > 0 			 							&&
			 uniqueItem.getStay().getStayNr() == 20))							&& 
	       maxWashes > 0                                                  		&&
		   maxWashes < uniqueItem.getWashesTotal() + 1) 					{
		    	throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
		if(countWashesAt != 'O' 												&&
		   maxWashes > 0                                                  		&&
		   maxWashes < uniqueItem.getWashesTotal())						{
		    	throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
		// This refuses any item whose washesTotal has reached a positive maxWashes, whatever
		// countWashesAt is.
		if(maxWashes > 0                                                    	&&
		   maxWashes < uniqueItem.getWashesTotal() + 1) 					{
		    	throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
	}
	
	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
	if(uniqueItem.getFinishingMethod() != null) {
		pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
	}
	pdProductGroup.loadInfo(uniqueItem.getProduct().getProductGroup());
	getFlagsForMultipleDialogs();
	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
	return uniqueItem;
}


}
