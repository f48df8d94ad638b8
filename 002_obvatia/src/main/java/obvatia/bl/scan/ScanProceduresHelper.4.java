package obvatia.bl.scan;

import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring prototype scope gives each lookup its own instance. State that
 * getUniqueItemForStorageScan stores, such as allStandardDeliveries, is read later by
 * determineActiveStockLocation and checkActiveStockLocationDeliverySchemeAndDay, so those calls
 * must use the same instance.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures{

	/**
	 * @return An ArrayList with : residualValue(Integer) , priceChange(Double), PLPC (ProductListPerCustomer) 
	 */
	public ArrayList determineResidualValue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long reasonCodeID, java.sql.Date issueDate, java.sql.Date referenceDate) throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		try {
			boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()); 
			// A finishing-method specific entry is tried first. If there is none, the lookup is
			// repeated with -1.
			if (finishingMethodID != -1) 
				plpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, customerID, productID, sizeDefinitionID, finishingMethodID);
			
			if (plpc == null) plpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, customerID, productID, sizeDefinitionID, -1);

			if (plpc != null) {   
				ResidualValueScheme rvs = null;
				// Only for the BNL company, a scheme per reason code overrides the scheme of the
				// product list entry.
				if (isBNL && reasonCodeID != -1) rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), reasonCodeID);
				if(rvs == null) rvs = plpc.getResidualValueScheme();
				pdResidualValueScheme.load(rvs);
				ArrayList ret = rvs.determineResidualValue(issueDate, 0, referenceDate, 0);
				// A null result from the scheme is returned as null, without the plpc appended.
				if (ret != null) ret.add(plpc);
				return ret;
			} else {
				// return 0 as residual value
				ArrayList arrayListToReturn = new ArrayList();
				arrayListToReturn.add(0);
				arrayListToReturn.add((Double)0d);				
				arrayListToReturn.add(null);
				return arrayListToReturn;				
			}
		} catch (Exception e) {
			// If the handler returns, the caller receives null rather than a list.
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	/**
	 * @return An ArrayList with : residualValue(Integer) , priceChange(Double), PLPC (ProductListPerCustomer) 
	 */
	public ArrayList determineResidualValue(UniqueItem ui, java.sql.Date referenceDate, ProductListPerCustomer plpc) throws ServerArchipelException {
		return determineResidualValue(ui, referenceDate, plpc, null);
	}
	
	/**
	 * @return An ArrayList with : residualValue(Integer) , priceChange(Double), PLPC (ProductListPerCustomer) 
	 */
	public ArrayList determineResidualValue(UniqueItem ui, java.sql.Date referenceDate, ProductListPerCustomer plpc, ReasonCode reasonCode) throws ServerArchipelException {
		try {	
			boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()); 			
			if (plpc != null) {   
				ResidualValueScheme rvs = null;
				
				if (isBNL && reasonCode != null) rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), reasonCode.getID());
				if(rvs == null) rvs = plpc.getResidualValueScheme();
				// Without any scheme, an empty unloaded scheme is used instead of loading one.
				if (rvs == null) rvs = new ResidualValueScheme();			
				else pdResidualValueScheme.load(rvs);
				
				ArrayList ret = rvs.determineResidualValue(referenceDate, ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue(),ui.getUniqueItemFixedInfo().getLastIssueDate(),ui.getWashesTotal());
				ret.add(plpc);
				return ret;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// This is reached when plpc is null or any step above threw. Unlike the id-based overload,
		// the given plpc is kept as the third element.
		ArrayList arrayListToReturn = new ArrayList();
		arrayListToReturn.add(0);
		arrayListToReturn.add((Double)0d);
		arrayListToReturn.add(plpc);
		return arrayListToReturn;
	}
	
	/**
	 * Loads and validates an item for a storage inscan. Each refusal is a ScanException, and on
	 * success currentSdl and allStandardDeliveries are set.
	 */
	protected UniqueItem getUniqueItemForStorageScan (long businessUnitID, String IDCode) throws ServerArchipelException, ScanException{
		int inscanAllowHourInterval = getInscanAllowHourInterval();
		boolean matInscanRequired = isMatInscanRequired();
		
		
			UniqueItem uniqueItem = null;
			try {
				uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode , true);
			} catch (ServerArchipelException e) {
				// Only the connected business unit failure records a scan before rethrowing. Every
				// other ServerArchipelException is rethrown untouched.
				if (e.getMessage().indexOf(res.getString("msgConnectedBU")) >= 0) {
					
					long id = pdUniqueItem.getUniqueItemID(IDCode, false);
					uniqueItem = new UniqueItemPool(id);
					pdUniqueItem.loadInfo(uniqueItem);
					UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
			        pdUniqueItemFixedInfo.loadInfo(uif);
					uniqueItem.setUniqueItemFixedInfo(uif);
					UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
					try {
						pdUniqueItemRoute.loadInfo(uir, false);
						uniqueItem.setUniqueItemRoute(uir);
						if (uir.getLastInRoute() != null) pdRoute.loadInfo(uir.getLastInRoute());
					} catch (Exception iie) {
						uniqueItem.setUniqueItemRoute(null);
					}
					uniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
					pdUniqueItem.storeInfo(uniqueItem);
					Scan scan = new Scan();
					scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
					scan.setBusinessUnit(uniqueItem.getBusinessUnit());
					scan.setPrimaryID(uniqueItem.getPrimaryID());
					scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
					scan.setSecondaryID(uniqueItem.getSecondaryID());
					if (uniqueItem.getRelatedCustomer() != null) scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
					scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
					scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
					scan.setStay(uniqueItem.getStay());
					scan.setPrevStay(uniqueItem.getPrevStay());
					scan.setScanStation(getSession().getWorkstationCode());
					scan.setStatus(uniqueItem.getStatus());
					scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
					scan.setTransactionType(new TransactionType(98L));
					if (uniqueItem.getUniqueItemRoute() != null) scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
					scan.setCustomerOwned(uniqueItem.isCustomerOwned());
					scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
					java.util.Date today = new java.util.Date(System.currentTimeMillis());
					scan.setYear(ABSUtil.getYearNumberOfWeek(today));
					scan.setWeek(ABSUtil.getWeekNumber(today));
					scan.setDayNo(ABSUtil.getABSDayOfWeek(today));

					// The commit makes the item update and the type 98 scan persist even though
					// the exception is rethrown below.
					pdScan.create(scan);
					Transaction.commit();
				}
					
				throw e;
			}
			// Items with pool item value 2, and non-pool items, are refused.
			if (uniqueItem.getPoolItem() == 2 || uniqueItem instanceof UniqueItemNonPool ) throw new ScanException(res.getString("msgPoolItem")); 
		
			pdProduct.loadInfo(uniqueItem.getProduct());
			if (!uniqueItem.getProduct().isStoreActiveStockLocation()) throw new ScanException(res.getString("msgProductActiveStockLocation"));
			
			pdStatus.loadInfo(uniqueItem.getStatus());
			// Only statuses "20" and "30" are accepted.
			if (!(uniqueItem.getStatus().equals(getStatus("20"))) && !(uniqueItem.getStatus().equals(getStatus("30")))) throw new ScanException(res.getString("msgItem_is_not_in"));
			pdStay.loadInfo(uniqueItem.getStay());
			// An item placed in an active stock location within the last inscanAllowHourInterval
			// hours is refused. The exception carries the loaded location.
			if (uniqueItem.getActiveStockLocation() != null && uniqueItem.getStayChangeDate() != null && ABSUtil.getNoHoursInBetween(uniqueItem.getStayChangeDate(), new java.util.Date()) < inscanAllowHourInterval) {
				ScanException se = new ScanException(res.getString("msgID_Code_was_scanned") + inscanAllowHourInterval + res.getString("msghours_before_"));
				pdActiveStockLocation.loadInfo(uniqueItem.getActiveStockLocation());
				se.setActiveStockLocation(uniqueItem.getActiveStockLocation());
				throw se;
			}
			
			if (matInscanRequired){
				pdStay.loadInfo(uniqueItem.getStay());
				// When mat inscan is required, stay numbers 20 to 29 are refused.
				if (uniqueItem.getStay().getStayNr() >= 20 && uniqueItem.getStay().getStayNr() <= 29) {
					throw new ScanException(res.getString("msgMatInscanRequired"));
				}
			}
			if (uniqueItem.getRelatedCustomer() != null) {
				allStandardDeliveries = pdStandardDeliveryLine.getAllActiveForStorageScan(uniqueItem.getRelatedCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID());
				// The first active standard delivery line becomes currentSdl.
				currentSdl = allStandardDeliveries == null ? null : ((StandardDeliveryLine) allStandardDeliveries.get(0));
				
				if (currentSdl == null) {
					throw new ScanException(res.getString("msgQuitMat"));
				}
			}
			UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
	        pdUniqueItemFixedInfo.loadInfo(uif);
			uniqueItem.setUniqueItemFixedInfo(uif);
			UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
			

			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				uniqueItem.setUniqueItemRoute(uir);
				if (uir.getLastInRoute() != null) pdRoute.loadInfo(uir.getLastInRoute());
			} catch (Exception iie) {
				uniqueItem.setUniqueItemRoute(null);
			}
			pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
			
			getFlagsForMultipleDialogs();
			buildFlagsList(uniqueItem, flagOptionsPerDialog.get("CheckPointScan"));

			return uniqueItem;

		
	}
		
	public ActiveStockLocation determineActiveStockLocation (long uiID) throws ServerArchipelException, ScanException {

		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		// A missing item is reported as a reconnection only when the session was reconnected.
		if (currentUniqueItem == null && getSession().isReconnected()) throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
		
		long customerID = 0;
		if (currentUniqueItem.getRelatedCustomer() != null) customerID = currentUniqueItem.getRelatedCustomer().getID();
		int width = 0;
		int length = 0;
		// A width or length that is not numeric stays 0.
		try {
			width = Integer.parseInt(currentUniqueItem.getSizeDefinition().getWidth());	
		} catch (Exception e) {}
		try {
			length = Integer.parseInt(currentUniqueItem.getSizeDefinition().getLength());	
		} catch (Exception e) {}
		
		// These build parenthesised lists, or stay "" when nothing qualifies. schemesIn holds the
		// IDs of delivery lines that have a scheme, not scheme IDs. Lines 5 and 8 give "(5,8)".
		// daysIn keeps duplicates, so days 1,3 and 1 give "(1,3,1)".
		String schemesIn = "";
		String daysIn = "";
		if (allStandardDeliveries != null) {
			Iterator it = allStandardDeliveries.iterator();
			while (it.hasNext()) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				if (sdl.getDeliveryScheme() != null) {
					if (schemesIn.equals("")) schemesIn = "(";
					// The first entry follows "(" directly and later ones are comma separated.
					if (!schemesIn.equals("(")) schemesIn += ",";
					schemesIn += sdl.getID();
				}
				Iterator it2 = sdl.getAllAmounts().iterator();
				while (it2.hasNext()) {
					AmountPerDay am = (AmountPerDay) it2.next();
					if (daysIn.equals("")) daysIn = "(";
					if (!daysIn.equals("(")) daysIn += ",";
					daysIn += am.getDayNumber();
				}
			}
			if (!schemesIn.equals("")) schemesIn += ")";
			if (!daysIn.equals("")) daysIn += ")";
		}
				

		return pdActiveStockLocation.getAvailableActiveStockLocation(getSession().getCurrentBusinessUnit().getID(), customerID,currentUniqueItem.getProduct().getID(), currentUniqueItem.getSizeDefinition().getID(), width, length, schemesIn, daysIn);		
		
	}

	/**
	 * Returns true when the location restricts neither schemes nor days. Otherwise at least one
	 * scheme and at least one day must overlap, as decided by equals on DeliveryScheme and Day.
	 */
	public boolean checkActiveStockLocationDeliverySchemeAndDay (long uiID, ActiveStockLocation asl) throws ServerArchipelException, ScanException {

		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem == null && getSession().isReconnected()) throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
		
		
		ArrayList deliverySchemes = null;
		ArrayList days = null;
		if (allStandardDeliveries != null) {
			Iterator it = allStandardDeliveries.iterator();
			while (it.hasNext()) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				if (sdl.getDeliveryScheme() != null) {
					if (deliverySchemes == null) deliverySchemes = new ArrayList();
					deliverySchemes.add(sdl.getDeliveryScheme());
				}
				Iterator it2 = sdl.getAllAmounts().iterator();
				while (it2.hasNext()) {
					AmountPerDay am = (AmountPerDay) it2.next();
					if (days == null) days = new ArrayList();
					// Day numbers are added only once.
					if (!days.contains(new Day(am.getDayNumber()))) days.add(new Day(am.getDayNumber()));
				}
			}
		}

		// A location that restricts schemes cannot match an item whose delivery lines have none.
		// This check also keeps deliverySchemes from being null in the loop below.
		if (asl.getAllDelSchemes() != null && asl.getAllDelSchemes().size() > 0 && deliverySchemes == null) return false;
			

		if (asl.getAllDelSchemes() != null && asl.getAllDelSchemes().size() > 0) {
			Iterator it2 = asl.getAllDelSchemes().iterator();
			boolean find = false;
			while (it2.hasNext() && !find) {
				DeliveryScheme ds = (DeliveryScheme) it2.next();
				if (deliverySchemes.contains(ds)) find = true;
			}
			if (!find) return false;
		}

		// The same rule applies to days, which also keeps days from being null below.
		if (asl.getAllDays() != null && asl.getAllDays().size() > 0 && days == null) return false;
			

		if (asl.getAllDays() != null && asl.getAllDays().size() > 0) {
			Iterator it2 = asl.getAllDays().iterator();
			boolean find = false;
			while (it2.hasNext() && !find) {
				Day day = (Day) it2.next();
				if (days.contains(day)) find = true;
			}
			if (!find) return false;
		}

		return true;
	}

	protected UniqueItem getUniqueItemForActiveStockOutScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException{
		char countWashesAt = getCountWashesAt();
		int outscanAllowHourInterval = getOutscanAllowHourInterval();
		// While a delivery detail is active, only its own unique ID may be scanned.
		if (activeStockDeliveryDetail != null && !activeStockDeliveryDetail.getUniqueID().equals(IDCode)) 
			throw new ScanException(res.getString("msgWrongActiveOutscanIDCode"));
		else {
			UniqueItem uniq = getUniqueItemByIDCode(businessUnitID, IDCode , true);
			UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniq.getID());
			pdUniqueItemFixedInfo.loadInfo(uif);
			uniq.setUniqueItemFixedInfo(uif);
			if (uniq.getPoolItem() == 2) throw new ScanException(res.getString("msgPoolItem")); 
			pdStatus.loadInfo(uniq.getStatus());
			if (!(uniq.getStatus().equals(getStatus("20"))) && !(uniq.getStatus().equals(getStatus("30")))) {
				// Status "10" gets its own message. Other statuses besides "20" and "30" get the
				// generic one.
				if(uniq.getStatus().equals(getStatus("10"))){
					throw new ScanException(res.getString("msgItem_is_stock"));
				}
				else throw new ScanException(res.getString("msgItem_is_not_in"));
		}
			pdStay.loadInfo(uniq.getStay());
			// A second outscan at stay 20 within outscanAllowHourInterval hours of the last one is
			// refused.
			if (uniq.getLastOutScanDate() != null && uniq.getStay().getStayNr() == 20 && ABSUtil.getNoHoursInBetween(uniq.getLastOutScanDate(), new java.util.Date()) < outscanAllowHourInterval) {
				{
					ScanException exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
					throw exception;
				}
			}
			ArrayList allFlags = pdUniqueItemFlag.loadAll(uniq.getID(), true);
			uniq.setAllUniqueItemFlags(allFlags);
			pdProduct.loadInfo(uniq.getProduct());

			int maxWashes = getMaxWashes(uniq, null);
			// With maxWashes > 0, these three branches together refuse any item whose washesTotal
			// has reached maxWashes, whatever countWashesAt is. With max 50, a total of 50 or 51
			// is refused and 49 passes. A maxWashes of 0 or less means no limit.
			if ((countWashesAt == 'O' || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniq.getStay().getStayNr() == 20)) && maxWashes > 0 && maxWashes < uniq.getWashesTotal() + 1) { 
				throw new ScanException(res.getString("msgScan_not_accepted1"));
			}
			else if (countWashesAt != 'O' && maxWashes > 0 && maxWashes < uniq.getWashesTotal()) {
				throw new ScanException(res.getString("msgScan_not_accepted1"));
			}
			else if (maxWashes > 0 && maxWashes < uniq.getWashesTotal() + 1) {
				throw new ScanException(res.getString("msgScan_not_accepted1"));
			}
			else if (activeStockLocation != null && uniq.getActiveStockLocation() == null){
				throw new ScanException(res.getString("msgNoActiveStockLocation"));
			}
			else if (activeStockLocation != null && uniq.getActiveStockLocation().getID() != activeStockLocation.getID()) {
				pdActiveStockLocation.loadInfo(uniq.getActiveStockLocation());
				throw new ScanException(res.getString("msgWrongActiveStockLocation") + " " + uniq.getActiveStockLocation().getSection() + " " + uniq.getActiveStockLocation().getLocation());
			}
			else if (uniq.getProduct().getID() != activeStockDelivery.getProduct().getID()) throw new ScanException(res.getString("msgWrongProduct"));
			else if (uniq.getSizeDefinition().getID() != activeStockDelivery.getSizeDefinition().getID()) throw new ScanException(res.getString("msgWrongSize"));
			

			else {
				UniqueItemRoute uir = new UniqueItemRoute(uniq.getID());
				try {
					pdUniqueItemRoute.loadInfo(uir, false);
					uniq.setUniqueItemRoute(uir);
				} catch (Exception iie) {
					uniq.setUniqueItemRoute(null);
				}
				if (uniq.getUniqueItemRoute() == null) {
					// A missing route is replaced by an empty route with ID 0, so the returned
					// item always has a route.
					uir = new UniqueItemRoute(0L);
					uniq.setUniqueItemRoute(uir);
				}
				
				getFlagsForMultipleDialogs();
				buildFlagsList(uniq, flagOptionsPerDialog.get("OutScan"));
				
				return uniq;
			}
		}				
	}


}
