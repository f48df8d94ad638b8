package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures{

	/**
	 * Parses a fixed-width code of at least 35 characters, or substring throws. Plant is 0-3,
	 * product 3-15, size 15-22, quantity 22-25, route 25-29 and date 29-35 (ddMMyy). Each field
	 * has its '*' padding stripped before use.
	 */
	protected UniqueItem getUniqueItemForFullLoad(String IDCode)throws ServerArchipelException,ScanException{

		// SimpleDateFormat is lenient by default, so a day or month out of range rolls over
		// instead of failing. The two-digit year is resolved against a window around the current
		// date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");
		
		// The item is never persisted here (ID -1). The route holder is created up front so the
		// setters further down do not hit null.
		UniqueItem uniqueItem = new UniqueItemPool(-1L);
		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(-1L));
		long productID = -1;
		long sizeID = -1;
		long routeID = -1;

		int quantity = -1;
		int routeNumber = -1;
		java.sql.Date drivingDate = null;

		RouteControl rc = null;

		// PLANT ------------------------
		String plantCode = IDCode.substring(0, 3).replaceAll("\\*", "");
		
		// The scan is rejected before any lookup when the plant differs from the current business
		// unit's plant. Case is ignored, so "abc" matches "ABC".
		if(!plantCode.equalsIgnoreCase(getSession().getCurrentBusinessUnit().getPlant().getCode()) )
			throw new ScanException(res.getString("errorDifferentPlant") + " " + plantCode + ".");
			
		
		// PRODUCT ------------------------
		String productCode = IDCode.substring(3, 15).replaceAll("\\*", "");
		
		
		
		
		// SIZE ------------------------
		String  sizeCode   = IDCode.substring(15, 22).replaceAll("\\*", "");
		

		
		// QUANTITY ------------------------
		String  quantityString  = IDCode.substring(22, 25).replaceAll("\\*", "");
		
		
		
		// ROUTE ------------------------
		String routeNumberString = IDCode.substring(25, 29).replaceAll("\\*", "");
		
		// DATE ------------------------
		String  dateString  = IDCode.substring(29, 35).replaceAll("\\*", "");
		

		//-------------------------------------------- PRODUCT  --------------------------------------------
		try {
			productID = HelperService.getIDByCode("product", "code", "product_id", productCode);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoProduct1") + " " + productCode + " " +
			res.getString("errorNoProduct2") + ".");
		}

		//-------------------------------------------- SIZE DEFINITION  --------------------------------------------
		try {
			sizeID = HelperService.getIDByCode("sizedefinition", "code", "sizedefinition_id", sizeCode);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoSize1") + " " + sizeCode + " " +
			res.getString("errorNoSize2") + ".");
		}
		// ------------------------ QUANTITY_TOTAL  ------------------------
		 try {
			 // A field made only of '*' becomes "" and fails here. Leading zeros are fine: "005"
			 // gives 5.
			 quantity = Integer.parseInt(quantityString);
		} catch (Exception e) {
			throw new ScanException(res.getString("errQuantity"));
		}
		
		// ------------------------ ROUTE  ------------------------
		 try {
			 // A four-digit field such as "0012" gives route number 12.
			 routeNumber = Integer.parseInt(routeNumberString);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoRoute"));
		}
		
		// ------------------------ DATE  ------------------------
		 try {
			Date date = dateFormat.parse(dateString);
			drivingDate = new java.sql.Date(date.getTime());
		} catch (Exception e) {
			throw new ScanException(res.getString("errorDateFormat"));
		}
		
	
		// Get Route ID
		try {
			// A route number alone does not identify a route; it is resolved per driving date and
			// plant.
			routeID = pdRoute.getRouteIDByDateAndPlant(routeNumber, drivingDate,getSession().getCurrentBusinessUnit().getPlant().getID());	
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoRoute"));
		}
		
		// Get route control for route and date
		try {
			rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, drivingDate);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorRouteControl1")+ " " + routeNumber + " "+ res.getString("errorRouteControl2") + " " + ABSUtil.getABSDateFormatted(getSession().getLocale(), drivingDate));
		}
		
		// A null result gets the same message as a failed lookup. rc is dereferenced when the
		// values are set, so null must stop here.
		if(rc == null)
			throw new ScanException(res.getString("errorRouteControl1")+ " " + routeNumber + " "+ res.getString("errorRouteControl2") + " " + ABSUtil.getABSDateFormatted(getSession().getLocale(), drivingDate));
		
		
		// Get Description of route
		String routeDescription = null;		
		// A missing route description is not fatal. The error is handled and the description stays
		// null.
		try {
		
			routeDescription = (String)HelperService.getObjectByCode("route","description",1,new String[]{"route_id"},new Object[]{Long.valueOf(routeID)});
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		
				
		// -------------------------------------- SET THE VALUES ---------------------------------------- //
		uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(rc);
		uniqueItem.getUniqueItemRoute().setPlannedOutDate(drivingDate);
		uniqueItem.getUniqueItemRoute().setPlannedOutRoute(rc.getRoute());
		
		uniqueItem.setProduct(new Product(productID));
		uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
		
		uniqueItem.setWashesTotal(quantity);
		
		String prodDescription = pdProduct.getDescription(uniqueItem.getProduct().getID(), getSession().getCurrentLanguage().getID());	
		// The product description is kept in the ABC code field.
		// fromUniqueItemToScanInfoForFullLoad reads it back from there as the description.
		uniqueItem.getProduct().setABCCode(prodDescription);
		uniqueItem.getProduct().setCode(productCode);
		
		
		String sizeDescription = pdSizeDefinition.getDescription(uniqueItem.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID());		
		uniqueItem.getSizeDefinition().setDescription(sizeDescription);
		uniqueItem.getSizeDefinition().setCode(sizeCode);
		
		uniqueItem.getUniqueItemRoute().getPlannedOutRoute().setDescription(routeDescription);
		uniqueItem.getUniqueItemRoute().getPlannedOutRoute().setRouteNumber(routeNumber);
		
		
		return uniqueItem;
		
	}
	
	/**
	 * Expects an item built by getUniqueItemForFullLoad. When a route holder exists, its route
	 * control and route must both be set.
	 */
	protected void fromUniqueItemToScanInfoForFullLoad(UniqueItem ui, UniqueItemScanInfo uisi)throws ServerArchipelException{
		uisi.setId(ui.getID());
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		uisi.setProductDescription(ui.getProduct().getABCCode());
		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		uisi.setSizeDescription(ui.getSizeDefinition().getDescription());
		uisi.setWashes(ui.getWashesTotal());

		if(ui.getUniqueItemRoute() != null){
			uisi.setPlannedOutDate(ui.getUniqueItemRoute().getPlannedOutDate());
			uisi.setPlannedOutRouteControlID(ui.getUniqueItemRoute().getPlannedOutRouteControl().getID());
			uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
			uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
			uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
			
			// Get PlannedOutDayOfWeek
			int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
			// dayDesc is indexed by the Java day-of-week number, so the ABS numbering is converted
			// first.
			dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);		
			uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);	
		}
	}
	
		
	public UniqueItem getUniqueItemForCGPSoilReceivingScan(long businessUnitID, String IDCode)throws ServerArchipelException,ScanException{
		UniqueItem uniqueItem = null;

		// Passed through to the lookup; a connected business unit surfaces as an exception handled
		// below.
		boolean ignoreConnectedBU = true;
				
		int inscanAllowHourInterval=getInscanAllowHourInterval();
		int deliveryDetermination = getDeliveryDetermination();
		// Get uniqueItem by code
		try { 
			uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID,IDCode,ignoreConnectedBU,true);
		} catch (ServerArchipelException e) {
			// Cases are told apart by the localized message text, so they depend on the message
			// containing these resource strings.
			if(e.getMessage().indexOf(res.getString("msgConnectedBU")) >= 0){
				// Product is allocated to a connected BusinessUnit, so create an inscan
				long id = pdUniqueItem.getUniqueItemID(IDCode, false);
				uniqueItem = new UniqueItemPool(id);
				pdUniqueItem.loadInfo(uniqueItem);
				
				// Fill UniqueItemFixedInfo
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
				pdUniqueItemFixedInfo.loadInfo(uif);
				uniqueItem.setUniqueItemFixedInfo(uif);
				
				// Fill UniqueItemRoute
				UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
				
				// A route that cannot be loaded is not fatal. The item then carries no route and
				// the scan is stored without one.
				try{
					pdUniqueItemRoute.loadInfo(uir, false);
					uniqueItem.setUniqueItemRoute(uir);
					
					// Get last inRoute
					if(uir.getLastInRoute()!=null)
						pdRoute.loadInfo(uir.getLastInRoute());
				}catch (Exception ex) {
					uniqueItem.setUniqueItemRoute(null);
				}
				
				// Update
				uniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
				// Storage order is the item, then the web service transaction, then the scan. The
				// scan ID exists only after pdScan.create, so the transaction is updated with it
				// afterwards.
				pdUniqueItem.storeInfo(uniqueItem);
				
				// Create a wst
				long webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1L);
				
				// Create and store scan
				Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 98L);
				scan.setIssueDate(new java.sql.Date(System.currentTimeMillis()));
				scan.setDaysLate(0);
				if(uniqueItem.getUniqueItemRoute()!=null)
					scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
				pdScan.create(scan);
				
				// Update WebServiceTransaction
				pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
				// The commit covers the item update, the web service transaction and the scan.
				// Afterwards the original exception is still rethrown at the end of this catch, so
				// the caller gets the error while the scan stays stored.
				Transaction.commit();
			} else if(e.getMessage().indexOf(res.getString("msgItemIsRag")) >= 0) {
				// NEW item is RAG
				ABSResourceBundle resCGP = ABSResourceBundle.getBundle("TSCGP_Res");
				// The RAG case is reported with the text from the TSCGP_Res bundle rather than
				// rethrown as is.
				throw new ScanException(resCGP.getString("msgItemIsRag"));
			}
			throw e;
		}
		
		
		// Check if the right Status 
		pdStatus.loadInfo(uniqueItem.getStatus());
		// The item is accepted when its status equals "20" or "30", or when getPoolItem() returns
		// 3. Only when none of these hold is it rejected.
		if(!uniqueItem.getStatus().equals(getStatus("20")) && 
				!uniqueItem.getStatus().equals(getStatus("30")) &&
				uniqueItem.getPoolItem() != 3)
			throw new ScanException(res.getString("msgItem_is_not_in"));
		
		// The stay must be loaded before getStayNr is read below.
		pdStay.loadInfo(uniqueItem.getStay());
		
		// Check wether to make an inscan, because it might be recently scanned
		if (uniqueItem.getStay().getStayNr() == 30 &&
			uniqueItem.getLastInScanDate() != null &&
			ABSUtil.getNoHoursInBetween(uniqueItem.getLastInScanDate(),new Date()) < inscanAllowHourInterval) {
			
			throw new ScanException(res.getString("msgID_Code_was_scanned")+ " " + inscanAllowHourInterval + " " + res.getString("msghours_before_"));
		} else {
			if(uniqueItem instanceof UniqueItemPool) {
				if(((UniqueItemPool)uniqueItem).getDistributionPoint()!=null)
					pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
			} else if(uniqueItem instanceof UniqueItemNonPool)
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		}
		
		
		
		WearerInventory wi = null;
		// wi stays null for pool items and is passed on as null.
		if (uniqueItem instanceof UniqueItemNonPool){
			wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(), 
					  uniqueItem.getProduct().getID(), 
					  uniqueItem.getSizeDefinition().getID(), 
					  (uniqueItem.getFinishingMethod() == null)? 0L: uniqueItem.getFinishingMethod().getID());
		}
		
		checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, false, null);
		
		
		if(uniqueItem.getCustomer()!=null){
			// Fill the customer's default business unit
			uniqueItem.getCustomer().setDefaultBU(new BusinessUnit(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", Long.valueOf(uniqueItem.getCustomer().getID()))));
		}
		
		pdProduct.loadInfo(uniqueItem.getProduct());		
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
	
		// ------------------------- PRODUCTLISTPERCUSTOMER  ------------------------- 
		ProductListPerCustomer plpc = null;

		// plpc stays null when there is no customer or no matching product list line.
		if(uniqueItem.getCustomer() != null){
			// Tries to get the product list the customer, could be that there is no line in the pool (rag libery)
			plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), 
					uniqueItem.getCustomer().getID(),
					uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(),
					(uniqueItem.getFinishingMethod() != null) ? uniqueItem.getFinishingMethod().getID() : 0L);
		}
		
		Date scanDate = null;

		// The scan date is only set for mode 1, using m_inscanDate when present and today
		// otherwise. Mode 0 passes null, and any other value skips route and delivery handling
		// entirely.
		if(deliveryDetermination == 1)
			scanDate = (m_inscanDate != null) ? m_inscanDate: new java.sql.Date(System.currentTimeMillis());
			
		// ---------------------------------------- DETERMINE AND FILL THE ROUTE ----------------------------------------
		if(deliveryDetermination == 0)
			determineAndFillRoute(uniqueItem
					, false
					, scanDate 	// Registration date
					, plpc);		// ProductListPerCustomer
		else if(deliveryDetermination == 1){
			// In mode 1 only non-pool items get a delivery date.
			if(uniqueItem instanceof UniqueItemNonPool){
				determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
			}
		}
		
		if(uniqueItem.getCustomer() != null){
			uniqueItem.getCustomer().setVisitAddress(pdCustomer.getVisitAddress(uniqueItem.getCustomer().getID()));
		}

		// The flags must be loaded before buildFlagsList reads the "InScan" options.
		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("InScan"));
		
		return uniqueItem;
	}
	
	public UniqueItem getUniqueItemForCGPCleanSortScan(long businessUnitID, String IDCode)throws ServerArchipelException,ScanException{
		
		UniqueItem uniqueItem;
		// Get uniqueItem by code
		try { 
			// Whether the ID code is looked up across all garments follows the application's
			// database setting.
			uniqueItem = getUniqueItemByIDCode(businessUnitID,IDCode,true,
					AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());
			
		} catch (ServerArchipelException e) {
			if(e.getMessage().indexOf(res.getString("msgItemIsRag")) >= 0) {
				// NEW item is RAG
				ABSResourceBundle resCGP = ABSResourceBundle.getBundle("TSCGP_Res");
				throw new ScanException(resCGP.getString("msgItemIsRag"));
			}
			throw e;
		}
	
		pdUniqueItem.loadInfo(uniqueItem);

		// Fill UniqueItemFixedInfo
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		// Fill UniqueItemRoute
		UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
		// A route that cannot be loaded is not fatal; the item continues without one.
		try{
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		}catch (Exception ex) {
			uniqueItem.setUniqueItemRoute(null);
		}

		
		// Load status and stay
		pdStatus.loadInfo(uniqueItem.getStatus());
		pdStay.loadInfo(uniqueItem.getStay());
		
		

		if(uniqueItem instanceof UniqueItemNonPool)
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		
		if(uniqueItem.getCustomer()!=null)
			uniqueItem.getCustomer().setVisitAddress(pdCustomer.getVisitAddress(uniqueItem.getCustomer().getID()));
		
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());

		getFlagsForMultipleDialogs();
		// This scan builds its flag list from the "OutScan" options.
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
		
		return uniqueItem;
	}
	
	/**
	 * fromUniqueItemToCGPScanInfo
	 * Fill the UniqueItemScanInfo with information 
	 * 
	 * @param IDCode: scanned ID code
	 * @param ui: UniqueItem 
	 * @param uisi: UniqueItemScanInfo
	 */
	protected void fromUniqueItemToCGPScanInfo(String IDCode,UniqueItem ui, UniqueItemScanInfo uisi){
		
		uisi.setId(ui.getID());					
		uisi.setPrimaryID(IDCode);
		
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		// A missing description in the session language becomes "" rather than null.
		uisi.setProductDescription((dObj==null)?"":dObj.getDescription());
		uisi.setProductVolumeUnits(ui.getProduct().getVolumeUnits());
		
		uisi.setSizeID(ui.getSizeDefinition().getID());
		
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
		uisi.setSizeDescription((dObj==null)?"":dObj.getDescription());
		
		uisi.setStatusID(ui.getStatus().getID());
		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription((dObj==null)?"":dObj.getDescription());
		
		uisi.setStayID(ui.getStay().getID());
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription((dObj==null)?"":dObj.getDescription());
		uisi.setStayChangeDate(ui.getStayChangeDate());
		
		if(ui.getCustomer()!=null){
			uisi.setCustomerID(ui.getCustomer().getID());
			uisi.setCustomerNumber(ui.getCustomer().getNumber());
			uisi.setCustomerName(ui.getCustomer().getName());
			uisi.setSortingInfo(ui.getCustomer().getCgpSeal());
			if(ui.getCustomer().getDefaultBU() != null)
				uisi.setCustomerDefaultBUID(ui.getCustomer().getDefaultBU().getID());
			
			// The visit address city is passed on as the sort info color.
			if(ui.getCustomer().getVisitAddress() != null && ui.getCustomer().getVisitAddress().getCity() != null)
				uisi.setSortInfoColor(ui.getCustomer().getVisitAddress().getCity());
			
			if(ui.getDepartment() != null){
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment().getDescription());	
				uisi.setDistributionPointID(ui.getDistributionPointID());
			}
			else{
				// -1 marks a customer without a department.
				uisi.setDepartmentID(-1L);
			}
		}
		else {
			// With no customer, both customer and department are marked -1.
			uisi.setCustomerID(-1L);
			uisi.setDepartmentID(-1L);
		}
		
		// PlannedOut
		if(ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getPlannedOutRoute() != null){
			uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
			// -1 marks a planned route without a stop.
			uisi.setPlannedOutStopID((ui.getUniqueItemRoute().getPlannedOutStop() == null) ? -1L : ui.getUniqueItemRoute().getPlannedOutStop().getID());
			uisi.setPlannedOutStopNr((ui.getUniqueItemRoute().getPlannedOutStop() == null) ? -1 : ui.getUniqueItemRoute().getPlannedOutStop().getStopNumber());
			uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
			uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
			// Get PlannedOutDayOfWeek
			if(ui.getUniqueItemRoute().getPlannedOutDate() != null &&
					ABSUtil.getNoDaysInBetween(new Date(),ui.getUniqueItemRoute().getPlannedOutDate()) <= 6) {
				int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
				dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);		
				uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);	
			}
			uisi.setPlannedOutDate(ui.getUniqueItemRoute().getPlannedOutDate());
		}
		
		// Flags
		uisi.setFlags(ui.getAllUniqueItemFlags());	
	}
}
