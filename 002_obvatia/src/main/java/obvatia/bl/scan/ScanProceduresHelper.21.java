package obvatia.bl.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	/**
	 * Determine the next available inscan date for unique item.
	 *
	 * @param uniqueItem					Unique Item for which the delivery date is determined.
	 * @param scanDate					Scan date to be used start the search (normally the current date).
	 * @throws ScanException					If no product list per customer is found for the unique item.
	 * @throws ServerArchipelException	If there is a data access exception.
	 */
	public void determineDeliveryDateInscan(
		UniqueItem			uniqueItem,
		Date				scanDate,
		ProductListPerCustomer	plpc,
		boolean				fillOnlyPlannedOutDate) throws ServerArchipelException, ScanException {

		java.sql.Date currentDate = new java.sql.Date(scanDate.getTime());

		pdBusinessUnit.loadInfoAndPlant(uniqueItem.getBusinessUnit());
		long customerId = - 1;
		// In scan mode 5 a pool item does not take its own or last customer. The customer then
		// comes from the department of its distribution point.
		if (uniqueItem.getCustomer() != null && (this.scanMode != 5 || uniqueItem instanceof UniqueItemNonPool)) {
			customerId = uniqueItem.getCustomer().getID();
		} else if(
			uniqueItem instanceof UniqueItemPool && (this.scanMode != 5 || uniqueItem instanceof UniqueItemNonPool)) {
			customerId = ((UniqueItemPool)uniqueItem).getLastCustomer() != null ? ((UniqueItemPool)uniqueItem).getLastCustomer().getID() : -1;
		}
		long delpointId = - 1;
		long depId = - 1;
		if (uniqueItem instanceof UniqueItemNonPool) {
			delpointId = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint().getID();
		} else if(uniqueItem instanceof UniqueItemPool) {
			if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
				DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
				if (dip != null) {
					pdDistributionPoint.loadInfo(dip);
					delpointId = dip.getDeliveryPoint().getID();
					depId = dip.getDepartment().getID();
					pdDepartment.loadInfo(dip.getDepartment());
					if (customerId < 0)
						customerId = dip.getDepartment().getCustomer().getID();
				}
			} else if(((UniqueItemPool)uniqueItem).getLastDistributionPoint() != null) {
				DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getLastDistributionPoint().getID());
				if (dip != null) {
					pdDistributionPoint.loadInfo(dip);
					delpointId = dip.getDeliveryPoint().getID();
					pdDistributionPoint.loadDepartmentInfo(dip);
					depId = dip.getDepartment().getID();
					pdDepartment.loadInfo(dip.getDepartment());
					if (customerId < 0)
						customerId = dip.getDepartment().getCustomer().getID();
				}
			}
		}

		// Without a customer no route can be determined, so the item's route is left untouched and
		// nothing is thrown.
		if (customerId < 0)
			return;

		// The item's own department takes precedence over the department of its distribution
		// point.
		long departmentId = (uniqueItem.getDepartment() != null ? uniqueItem.getDepartment().getID() : depId);

		// If the item is contents of an OR pack, the business unit is switched to the one
		// processing the item's product group for this customer.
		UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true, false);
		if (uniqueORPack != null) {
			pdUniqueORPack.load(uniqueORPack);
			BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), customerId);
			pdBusinessUnit.loadInfoAndPlant(bu);
		}

		// A list passed by the caller is used as given. Otherwise an OR pack is looked up by the
		// pack's product, size and finishing method, and pool item type 3 by the item's own
		// customer rather than customerId.
		if (plpc == null) {
			if (uniqueORPack != null)
				plpc = pdProductListPerCustomer.getProductListPerCustomer(
					null,
					customerId,
					uniqueORPack.getProduct().getID(),
					uniqueORPack.getSizeDefinition().getID(),
					uniqueORPack.getFinishingMethod().getID(),
					-1,
					false,
					true);
			else{
				if(uniqueItem.getPoolItem() == 3){
					plpc = pdProductListPerCustomer.getProductListPerCustomer(
						null,
						uniqueItem.getCustomer().getID(),
						uniqueItem.getProduct().getID(),
						uniqueItem.getSizeDefinition().getID(),
						uniqueItem.getFinishingMethod().getID(),
						-1,
						false,
						true);
				}else
					plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo(currentDate, uniqueItem);
			}
		}

		if (plpc == null)
			throw new ScanException(res.getString("msgScanNoPLPC"));

		// The type of merchandise comes from the list's product and falls back to the item's
		// product when the list has none.
		int typeOfMerch = pdProduct.getTypeOfMerchandise(plpc.getProduct() != null ? plpc.getProduct().getID() :uniqueItem.getProduct().getID());

		long plpcId = plpc.getID();

		long distributionpointId = uniqueItem.getDistributionPointID();

		String addToLog = "N";

		long internalPlantId = this.getInternalBusinessUnitPlant(uniqueItem.getProduct().getID(),customerId);

		UniqueItemRoute uniqueitemroute = new UniqueItemRoute();

		// Only these two branches compute a route. A pool item whose list has no delayed even
		// exchange keeps the freshly constructed UniqueItemRoute, so its planned out date is
		// logged as missing and its values are copied below.
		if (uniqueItem instanceof UniqueItemNonPool) {
			uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
				internalPlantId,
				customerId,
				delpointId,
				departmentId,
				typeOfMerch,
				currentDate,
				plpcId,
				distributionpointId,
				addToLog);
		} else if (uniqueItem instanceof UniqueItemPool && plpc.getDelayedEvenExchange() > 0) {
			// Outside scan mode 5, a pool item without its own distribution point uses the last
			// distribution point link for the route search.
			if ((this.scanMode != 5) && (distributionpointId <= 0) && ((UniqueItemPool)uniqueItem).getLastDistributionPointLink() != null) {
				distributionpointId = ((UniqueItemPool)uniqueItem).getLastDistributionPointLink().getID();
			}

			uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
				internalPlantId,
				customerId,
				delpointId,
				departmentId,
				typeOfMerch,
				currentDate,
				plpcId,
				distributionpointId,
				addToLog,
				fillOnlyPlannedOutDate);

			// If the first pass yields a planned out date before the scan date, the search is
			// repeated from that planned out date, and the second result replaces the first.
			if (ABSUtil.compareSQLDates(uniqueitemroute.getPlannedOutDate(), currentDate) < 0) {
				// The planned out date lies before the current date: determine again, starting from that date.
				uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
					internalPlantId,
					customerId,
					delpointId,
					departmentId,
					typeOfMerch,
					uniqueitemroute.getPlannedOutDate(),
					plpcId,
					distributionpointId,
					addToLog,
					fillOnlyPlannedOutDate);
			}
		}

		if (uniqueitemroute.getPlannedOutDate() == null){
			// Index 2 of the stack trace is the frame that called this method: index 0 is
			// getStackTrace and index 1 is this method.
			applicationAccessService.logNoPackdeterminedelivery(getSession(), "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[2], uniqueItem);
		}

		// The stored route is loaded first so that fields not copied below keep their stored
		// values. If no row exists, the object is kept as it is.
		if (uniqueItem.getUniqueItemRoute() == null)
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		else {
			try {
				pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);
			} catch (NoDataFoundException ex) {
				// No UniqueItemRoute entries exist for this unique item ID.
			}
		}

		uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
		uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
		uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
		uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
		uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
		uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
		uniqueItem.getUniqueItemRoute().setPlannedOutRS(uniqueitemroute.getPlannedOutRS());
		// The planned out route is only loaded when it has a positive ID.
		if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID() > 0) {
			pdRoute.load(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
		}
		uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
	}


	/**
	 * Get the Unique Item to be used for out scan by route for put up by route for which the ID code is given as argument.
	 *
	 * @param businessUnitID			ID of the Business Unit to which the unique item should belong.
	 * @param IDCode				ID Code used to search for the unique item.
	 * @param routeControls			ArrayList filled with all route control IDs automatically determined for current driving date (this array may
	 *							already contain all controls, or just controls for today's customers).
	 * @return						UniqueItem object.
	 * @throws ServerArchipelException	If there is a data access exception.
	 * @throws ScanException				If the retrieved unique item cannot be used for the out scan.
	 */
	protected UniqueItem getUniqueItemForOutScanBulkPutUpByRoute(
		long					businessUnitID,
		String					IDCode,
		ArrayList				routeControls) throws ServerArchipelException, ScanException {

		// Same lookup with substitute mode off.
		return getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, false);
	}


	/**
	 * Get the Unique Item to be used for out scan by route for put up by route for which the ID code is given as argument.
	 *
	 * @param businessUnitID			ID of the Business Unit to which the unique item should belong.
	 * @param IDCode				ID Code used to search for the unique item.
	 * @param routeControls			ArrayList filled with all route control IDs automatically determined for current driving date (this array may
	 *							already contain all controls, or just controls for today's customers).
	 * @return						UniqueItem object.
	 * @throws ServerArchipelException	If there is a data access exception.
	 * @throws ScanException				If the retrieved unique item cannot be used for the out scan.
	 */
	protected UniqueItem getUniqueItemForOutScanBulkPutUpByRoute(
		long					businessUnitID,
		String					IDCode,
		ArrayList				routeControls,
		boolean					isSubstituteMode) throws ServerArchipelException, ScanException {

		// Same lookup outside a multi-read.
		return getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, isSubstituteMode, false);
	}


	/**
	 * Get the Unique Item to be used for out scan by route for put up by route for which the ID code is given as argument.
	 *
	 * @param businessUnitID			ID of the Business Unit to which the unique item should belong.
	 * @param IDCode				ID Code used to search for the unique item.
	 * @param routeControls			ArrayList filled with all route control IDs automatically determined for current driving date (this array may
	 *							already contain all controls, or just controls for today's customers).
	 * @param isMultiRead				<b><code>true</code></b> if the unique item is searched while reading multiple ID codes.
	 * 							<b><code>false</code></b> otherwise.
	 * @return						UniqueItem object.
	 * @throws ServerArchipelException	If there is a data access exception.
	 * @throws ScanException				If the retrieved unique item cannot be used for the out scan.
	 */
	protected UniqueItem getUniqueItemForOutScanBulkPutUpByRoute(
		long					businessUnitID,
		String					IDCode,
		ArrayList				routeControls,
		boolean					isSubstituteMode,
		boolean					isMultiRead) throws ServerArchipelException, ScanException {

		// The date is taken from the system clock, not from the caller.
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());	// Get the current date.
		Customer customer = null;
		ProductListPerCustomer plpc = null;
		int outscanAllowHourInterval = getOutscanAllowHourInterval();

		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		if(uniqueItem.getRelatedCustomer() != null)
			customer = uniqueItem.getRelatedCustomer();
		// Pool item type 2 is always rejected. In a multi-read the message adds the product, size
		// and finishing codes so the item can be identified within the batch.
		if (uniqueItem.getPoolItem() == 2) {
			if (!isMultiRead)
				throw new ScanException(res.getString("msgPoolItem"));

			pdUniqueItem.loadSizeDescription(uniqueItem);
			throw new ScanException(res.getString("msgPoolItem") + " " +
					res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
					res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
					res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());

		}

		pdStatus.loadInfo(uniqueItem.getStatus());
		pdStay.loadInfo(uniqueItem.getStay());

		// The interval, put-up type and uniquely-coded checks apply only to items that were
		// outscanned before and are in stay 20. For example, with an interval of 12 hours, an item
		// last outscanned 5 hours ago is rejected.
		if (uniqueItem.getLastOutScanDate() != null && uniqueItem.getStay().getStayNr() == 20) {
			// Reject the item if its last outscan was performed less than the allowed number of hours ago.
			if(ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(),new Date()) < outscanAllowHourInterval){
				ScanException exception = null;

				if(!isMultiRead)
					exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
				else{
					pdUniqueItem.loadSizeDescription(uniqueItem);

					exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_") + " " +
							res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
							res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
							res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
				}
				throw exception;

			}

			pdProduct.loadInfo(uniqueItem.getProduct());
			Product p = pdProduct.getProductFabricInfo(uniqueItem.getProduct().getID(), getSession().getCurrentLanguage().getID());
			uniqueItem.getProduct().setColor(p.getColor());

			// Settings are read for the plant of the session's business unit, not the item's.
			// Missing, inactive or non-4 put-up settings reject the item.
			PlantProductSettings plantSettings = pdPlantProductSettings.findPlantProductSettingsForProduct(
					uniqueItem.getProduct().getID(),
					getSession().getCurrentBusinessUnit().getPlant().getID());
			if(plantSettings == null || plantSettings.getPutUpType() != 4 || !plantSettings.isActive()){
				if(!isMultiRead)
					throw new ScanException(res.getString("msgWrongPutupType"));
				else{
					pdUniqueItem.loadSizeDescription(uniqueItem);

					throw new ScanException(res.getString("msgWrongPutupType") + " " +
							res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
							res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
							res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
				}
			}

			if (customer != null) {
				plpc = pdProductListPerCustomer.getProductListPerCustomer(
						currentDate,
						customer.getID(),
						uniqueItem.getProduct().getID(),
						uniqueItem.getSizeDefinition().getID(),
						uniqueItem.getFinishingMethod().getID(),
						-1,
						false,
						true,
						false);
				// A missing list passes. Only a list found without unique coding rejects the item.
				if (plpc != null && ! plpc.isCodeUniquely()) {
					if(!isMultiRead)
						throw new ScanException(res.getString("errorUniqueCoded"));
					else{
						pdUniqueItem.loadSizeDescription(uniqueItem);

						throw new ScanException(res.getString("errorUniqueCoded") + " " +
								res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
								res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
								res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
					}
				}
			}
		}

		// Any failure to load the route, not only missing data, leaves the item with a route of ID
		// 0.
		UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		}catch (Exception e) {
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));
		}
		if(uniqueItem.getUniqueItemRoute() == null)
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));

		// Get the active stock delivery for the product, size and customer within the route controls.
		ActiveStockDelivery activeStock = pdActiveStockDelivery.getDeliveryByProductSizeRoute(
			uniqueItem.getProduct().getID(),
			uniqueItem.getSizeDefinition().getID(),
			customer != null ? customer.getID() : - 1,
			routeControls);
		//get setting value
		int systemSettingBULKPUTUPEXTRASCANS = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "BULKPUTUPEXTRASCANS");
		// Fall back to the active stock of the single route control.
		if (activeStock == null && (isSubstituteMode || (isMultiRead && systemSettingBULKPUTUPEXTRASCANS == 0)) && routeControls != null && routeControls.size() == 1 && uniqueItem.getRelatedCustomer() == null) {
			activeStock = pdActiveStockDelivery.getActiveStockForSubstitute((Long)routeControls.get(0));
		}
		if (activeStock != null) {

			RouteControl rc = activeStock.getRouteControl();
			pdRouteControl.loadInfo(rc);
			pdRoute.loadInfo(rc.getRoute());

			// Raise an exception if the invoices are being generated for the route control.
			if (rc.getInvoicesGenStatus() == 2)
				throw new ScanException(res.getString("errorInvoiceGeneration") + rc.getRoute().getRouteNumber() + " " + rc.getRoute().getDescription() + " - " + rc.getDrivingDate().toString() + ". " + res.getString("errorTryAgainLater"));

			uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(rc);
			uniqueItem.getUniqueItemRoute().setPlannedOutDate(rc.getDrivingDate());
			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(rc.getRoute());

			((UniqueItemPool)uniqueItem).setActiveStockDeliveryID(activeStock.getID());

			if(rc.getRoute().getDepot() != null){
				// The depot code is fetched separately by depot ID and stored on the route's
				// depot.
				String depotCode = (String) this.helperService.getObjectByCode("depot", "code", 1, new String[]{"depot_id"}, new Object[]{rc.getRoute().getDepot().getID()});
				rc.getRoute().getDepot().setCode(depotCode);
			}

			if(customer != null){
				long delPoint = - 1;
				if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
					DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
					if (dip != null) {
						pdDistributionPoint.loadInfo(dip);
						delPoint = dip.getDeliveryPoint().getID();
					}
				}
				long routePlantID = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
				// The list is read by position: route at 0, date at 1, route stop at 2.
				ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customer.getID(), rc.getDrivingDate(), uniqueItem.getProduct().getTypeOfMerchandise(), delPoint, false, routePlantID);
				Route lastInRoute = (Route)al.get(0);
				java.sql.Date lastInDate = (java.sql.Date)al.get(1);
				RouteStop routeStop = (RouteStop)al.get(2);
				Stop stop = pdStop.getStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), rc.getDrivingDate(), delPoint);
				uniqueItem.getUniqueItemRoute().setLastInRoute(lastInRoute);
				uniqueItem.getUniqueItemRoute().setLastInDate(lastInDate);
				uniqueItem.getUniqueItemRoute().setPlannedOutRS(routeStop);
				uniqueItem.getUniqueItemRoute().setPlannedOutStop(stop);
			}
		} else {
			if (isMultiRead && customer != null) {
				// This requires at least one route control. The first one stands for the driving
				// date and route.
				RouteControl rc = new RouteControl(((Long)routeControls.get(0)).longValue());
				pdRouteControl.loadInfo(rc);

				long delPoint = - 1;
				if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
					DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
					if (dip != null) {
						pdDistributionPoint.loadInfo(dip);
						delPoint = dip.getDeliveryPoint().getID();
					}
				}
				Stop stop = pdStop.getStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), rc.getDrivingDate(), -1);
				// In a multi-read, an item for a customer with no stop on that route is rejected.
				if (stop == null) {
					pdUniqueItem.loadSizeDescription(uniqueItem);
					throw new ScanException(res.getString("errorRouteNotDefinedForCustomer") + " " +
						res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
						res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
						res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
				}
			}
			// Without an active stock delivery all planned out data is cleared, and the active
			// stock delivery ID is set to -1.
			uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(null);
			uniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
			((UniqueItemPool)uniqueItem).setActiveStockDeliveryID(-1);

			uniqueItem.getUniqueItemRoute().setPlannedOutRS(null);
			uniqueItem.getUniqueItemRoute().setPlannedOutStop(null);

			if(customer != null){
				long distribPointID = (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) ? ((UniqueItemPool)uniqueItem).getDistributionPoint().getID(): -1;
				// The packing instructions are stored as the item's repair remark. When the item
				// has no distribution point, -1 is passed.
				String instructions = pdStandardDeliveryLine.getPackingInstructionsForProduct(distribPointID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), customer.getID());
				uniqueItem.setRemarkForRepairPointer(instructions);
			}
		}

		return uniqueItem;
	}

}
