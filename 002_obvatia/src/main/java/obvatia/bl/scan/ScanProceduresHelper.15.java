package obvatia.bl.scan;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup its own instance, so the inherited loader state is not shared
 * between scans.
 */
@Service
@Scope(value = "prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	protected UniqueItem getUniqueItemForCheckPointScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, true);
		int deliveryDetermination = getDeliveryDetermination();
		pdStatus.loadInfo(uniqueItem.getStatus());
		// Only status codes 20, 30 and 70 pass here. PoolItem 3 items skip this check and must
		// instead have code 40 or 50, which is enforced below.
		if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30")) && !uniqueItem.getStatus().equals(getStatus("70")) && uniqueItem.getPoolItem() != 3) {
			throw new ScanException(res.getString("msgUniqueItemIs") + " " + uniqueItem.getStatus().getFactoryDescription());
		}
		if (uniqueItem instanceof UniqueItemPool) {
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() == null) {
				if (uniqueItem.getStay().getStayNr() == 30) {
					throw new ScanException(res.getString("msgAlreadyScanIn"));
				}
			}
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
				pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
			} else if (((UniqueItemPool) uniqueItem).getLastDistributionPoint() != null) {
				DistributionPoint dip = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
				pdDistributionPoint.loadRelatedInfo(dip);
				pdDistributionPoint.loadDepartmentInfo(dip);
				Department dep = dip.getDepartment();
				pdDepartment.load(dep);
				// The item now carries the last distribution point as its current one, but only in
				// memory. Every later null check in this method sees that value.
				dip.setDepartment(dep); // dep - is currently loaded
				((UniqueItemPool) uniqueItem).setDistributionPoint(dip);
			}
		} else if (uniqueItem instanceof UniqueItemNonPool) {
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
		}
		if (uniqueItem.getPoolItem() == 3) {
			// The fallback above has already copied the last distribution point into the current
			// one, so a status 50 pack is rejected here only when it has neither. The cast assumes
			// every poolItem 3 item is a UniqueItemPool.
			if (uniqueItem.getStatus().getCode().equals("50") && ((UniqueItemPool) uniqueItem).getDistributionPoint() == null) {
				throw new ScanException(res.getString("msgPackIsUsedButNotDelivered"));
			}
			if (!uniqueItem.getStatus().getCode().equals("40") && !uniqueItem.getStatus().getCode().equals("50")) {
				throw new ScanException(res.getString("msgStatusOfPackIs") + (uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()) != null ? uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription() : ""));
			} else if (uniqueItem.getStay().getStayNr() == 50) {
				throw new ScanException(res.getString("msgPackAlreadyScannedIn"));
			}
		}
		WearerInventory wi = null;
		if (uniqueItem instanceof UniqueItemNonPool) {
			wi = pdWearerInventory.loadInfoOutscanWearerInventory((((UniqueItemNonPool) uniqueItem).getWearerEmployment()).getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? 0 : uniqueItem.getFinishingMethod().getID());
		}
		checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, null);
		pdStay.loadInfo(uniqueItem.getStay());
		uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());

		pdProduct.loadInfo(uniqueItem.getProduct());
		// A model without its own image shows its parent's image. The parent is loaded first so
		// that image is filled.
		if (uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel()) {
			pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
			uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
		}

		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		// Route load errors are ignored. The item keeps an empty UniqueItemRoute, so the planned
		// route stays null and is determined further down.
		try {
			pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);
			if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
				pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
			}
		} catch (Exception e) {
		}

		ArrayList routeStops = null;
		if (uniqueItem.getCustomer() != null) {
			// Type 2 fills the garment delivery days and type 1 fills the linen delivery days.
			uniqueItem.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
			uniqueItem.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
			if (uniqueItem.getPoolItem() == 3) {
				// PoolItem 3 items take their processing business unit from the product group for
				// this customer, replacing the one loaded with the item.
				BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
				pdBusinessUnit.load(bu);
				uniqueItem.setBusinessUnit(bu);
			}
		}

		if (uniqueItem.getUniqueItemRoute() == null) {
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		}

		if (deliveryDetermination == 0) {
			fillInRoute(uniqueItem);
		}
		ProductListPerCustomer plpc = null;
		if (uniqueItem.getCustomer() != null) {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
		}
		Date scanDate = new Date();
		// A nonzero delayed even exchange overrides the customer's return garments on the
		// in-memory customer only.
		if (plpc != null && plpc.getDelayedEvenExchange() != 0) {
			uniqueItem.getCustomer().setReturnGarments(plpc.getDelayedEvenExchange());
		}
		// With mode 0, fillInRoute ran earlier. determineAndFillRoute runs only if that left no
		// planned out route.
		if (uniqueItem.getUniqueItemRoute() == null || uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null) {
			if (deliveryDetermination == 0) {
				determineAndFillRoute(uniqueItem, false, scanDate, plpc);
			} else if (deliveryDetermination == 1) {
				java.sql.Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
				java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

				// Mode 1 reuses the last outgoing date, stop and route as the plan when no planned
				// date exists and the last out date compares zero or more against today. Otherwise
				// the date is determined afresh.
				if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null && lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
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

		// Only non-pool items get a planned delivery date, taken from the route, and only if none
		// is set yet.
		if (!(uniqueItem instanceof UniqueItemPool)) {
			if (uniqueItem.getPlannedDeliveryDate() == null && uniqueItem.getUniqueItemRoute() != null) {
				uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
			}
		}

		// This fills flagOptionsPerDialog, which must happen before the dialog's options are
		// looked up by name.
		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("CheckPointScan"));

		// Try to load details for BNL
		pdUniqueItem.loadDetailsForBNL(uniqueItem);

		// Load the product sizes code, description
		pdSizeDefinition.loadSizeDefinitionCodeAndDescription(uniqueItem.getSizeDefinition());

		if (uniqueItem.getFinishingMethod() != null) {
			// Load finishing method code, description
			pdFinishingMethod.loadFinishingMethodCodeAndDesc(uniqueItem.getFinishingMethod());
		}
		return uniqueItem;
	}

	protected UniqueItem getUniqueItemForDepositStockScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		// Find the uniqueitem with IDCode
		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		pdStatus.loadInfo(uniqueItem.getStatus());
		if (uniqueItem instanceof UniqueItemNonPool) {
			// Pool items are not checked for status 20 here.
			if (!uniqueItem.getStatus().equals(getStatus("20"))) {
				throw new ScanException(res.getString("msgUniqueItemIs") + " " + uniqueItem.getStatus().getFactoryDescription());
			}
		}

		// The setting is read per plant of the current business unit. With 0, only personal items
		// are allowed. With 1, pool items are also allowed if an OR pack exists and the business
		// unit has a deposit stock location. With any other value, neither block runs and the
		// wearer employment is not loaded here.
		int ssAllowDepositStockPool = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ALLOWDEPOSITSTOCKPOOL");

		if (ssAllowDepositStockPool == 0) {
			if (!(uniqueItem instanceof UniqueItemNonPool)) {
				throw new ScanException(res.getString("msgUniqueItemNotPers"));
			} else {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
			}
		}

		if (ssAllowDepositStockPool == 1) {
			if (uniqueItem instanceof UniqueItemNonPool) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
			} else if (!pdProductORPack.existsORPackForUniqueItem(uniqueItem.getID())) {
				throw new ScanException(res.getString("msgORUniqueItemNotPers"));
			} else {
				String depositStockLocation = pdBusinessUnit.getDepositStockLocationForBU(getSession().getCurrentBusinessUnit().getID());
				if (depositStockLocation == null) {
					throw new ScanException(res.getString("msgBUDepositLocationNotDef"));
				}
			}
		}
		// Customer may have deposit stock
		if (uniqueItem instanceof UniqueItemNonPool) {
			if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().isDepositStockAllowed()) {
				throw new ScanException(res.getString("msgCustNotAllowDepSt"));
			}
		}

		if (uniqueItem instanceof UniqueItemNonPool) {
			ProductListPerCustomer plpc = null;
			// Any lookup failure is reported with the same message as a missing product list
			// entry.
			try {
				plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
			} catch (Exception ex) {
				throw new ScanException(res.getString("msgPLPCNotF"));
			}

			if (plpc == null) {
				throw new ScanException(res.getString("msgPLPCNotF"));
			}
			if (!plpc.isDepositStockAllowed()) {
				throw new ScanException(res.getString("msgProdNotAllowDepSt"));
			}
			((UniqueItemNonPool) uniqueItem).setDepositStockLocation(plpc.getDepositStockLocation());

		}

		if (uniqueItem.getPoolItem() == 1) {
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
				pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
				pdDistributionPoint.loadDepartmentInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
			} else {
				DistributionPoint dip = null;
				if (((UniqueItemPool) uniqueItem).getLastDistributionPoint() != null) {
					// A fresh DistributionPoint is loaded by ID. Only its department is attached
					// back to the item's last distribution point, and the item's current
					// distribution point stays null.
					dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPoint().getID());
				}
				if (dip != null) {
					pdDistributionPoint.loadInfo(dip);
					pdDistributionPoint.loadDepartmentInfo(dip);
					Department dep = dip.getDepartment();
					pdDepartment.load(dep);
					((UniqueItemPool) uniqueItem).getLastDistributionPoint().setDepartment(dep);
				}
			}
		}

		pdStay.loadInfo(uniqueItem.getStay());
		uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());

		pdProduct.loadInfo(uniqueItem.getProduct());

		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		try {
			pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);

		} catch (Exception e) {

		}

		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("DepositStockScan"));

		return uniqueItem;

	}

	protected UniqueItem getUniqueItemForLateScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		// Find the uniqueitem with IDCode
		boolean scanByRoute = isScanByRoute();
		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);

		pdStatus.loadInfo(uniqueItem.getStatus());
		if (!uniqueItem.getStatus().equals(getStatus("20"))) {
			throw new ScanException(res.getString("msgItem_is_not_in"));
		}
		pdStay.loadInfo(uniqueItem.getStay());
		// Any item that is not poolItem 1 is cast to UniqueItemNonPool next.
		if (uniqueItem.getPoolItem() == 1) {
			throw new ScanException(res.getString("msgScan_not_accepted"));
		}
		pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());

		pdProduct.loadInfo(uniqueItem.getProduct());
		// This requires a parent product. The parent is replaced by its minimal info.
		Product p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
		uniqueItem.getProduct().setParentProduct(p);

		pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());

		if (scanByRoute) {
			UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				if (uir.getLastOutRoute() != null) {
					pdRoute.loadInfo(uir.getLastOutRoute());
				}
				uniqueItem.setUniqueItemRoute(uir);
				calculateOutgoingRoute(uniqueItem);
			} catch (Exception e) {
				uniqueItem.setUniqueItemRoute(null);
			}

			// Copy the last outgoing route into the scan info
			UniqueItemScanInfo uisi1 = new UniqueItemScanInfo();
			if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
				uisi1.setOutRouteID(uniqueItem.getUniqueItemRoute().getLastOutRoute().getID());
				uisi1.setOutStopID(uniqueItem.getUniqueItemRoute().getLastOutStop() == null ? -1 : uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
				uisi1.setOutRouteNumber(uniqueItem.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
				uisi1.setOutRouteDescription(uniqueItem.getUniqueItemRoute().getLastOutRoute().getDescription());
				uisi1.setOutRouteDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
			}

			// An outRouteID of -1 means no last route was copied. Otherwise the last out route is
			// replaced by a bare Route holding only ID, number, description and stops.
			Route outgoneRoute = uisi1.getOutRouteID() == -1 ? null : new Route(uisi1.getOutRouteID());
			if (outgoneRoute != null) {
				outgoneRoute.setRouteNumber(uisi1.getOutRouteNumber());
				outgoneRoute.setDescription(uisi1.getOutRouteDescription());
				outgoneRoute.setAllRouteStops(uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops());
			}
			if (uniqueItem.getUniqueItemRoute() != null) {
				uniqueItem.getUniqueItemRoute().setLastOutRoute(outgoneRoute);
			}
		}

		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));

		return uniqueItem;
	}
}
