package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;

public class GenericScanProcedures
		implements MethodObject, IGenericScanProcedures {
	protected ABSResourceBundle res;
	protected ContractService contractService;
	protected ScanService scanService;
	protected IPDUniqueItemRoute pdUniqueItemRoute;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDRouteStop pdRouteStop;
	protected IPDCustomer pdCustomer;
	protected IPDWorkstation pdWorkstation;
	protected IPDOptimaHistory pdOptimaHistory;
	protected PlantProcess plantProcess;
	protected Date m_inscanDate;

	/*
	 * Update the OptimaHistory of today for the plant department and
	 * workstation with the optima figure of the product
	 * 
	 * @param quantity quantity to add or substract
	 */
	public void createOptimaHistory(Product product, double quantity, boolean increase, PlantDepartment plantDepartment)
			throws ServerArchipelException {
		double optimaFigure = 0;
		// A zero optima factor would divide by zero, so the figure stays 0. Example: quantity 10
		// with factor 4 gives 2.5, rounded to 3 decimals.
		if (product.getOptimaFactor() != 0) {
			optimaFigure = ABSUtil.round(quantity / product.getOptimaFactor(), 3);
		}

		OptimaHistory oh = new OptimaHistory();

		// Nothing is recorded outside a batch job or a workstation session, and no workstation
		// means no record either (see below). This return comes before any database access.
		if (getSession().getCurrentBatchJob() == null && getSession().getWorkstation() == null) {
			return;
		}

		if (plantDepartment != null) {
			oh.setPlantDepartment(plantDepartment);
		} else {
			if (getSession().getCurrentBatchJob() != null) {
				oh.setPlantDepartment(getSession().getCurrentBatchJob().getPlantDepartment());
			} else if (getSession().getCurrentPlantDepartmentID() > 0) {
				oh.setPlantDepartment(new PlantDepartment(getSession().getCurrentPlantDepartmentID()));
			} else if (getSession().getWorkstation() != null) {
				oh.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
			}

			// if still null, calculate one
			if (oh.getPlantDepartment() == null) {
				long savPlantDepID = getPlantDepartmentID();
				if (savPlantDepID <= -1) {
					return;
				}
				oh.setPlantDepartment(new PlantDepartment(savPlantDepID));
			}
		}

		oh.setWorkstation(getSession().getWorkstation());
		if (oh.getWorkstation() == null) {
			return;
		}

		// Set to today
		oh.setDeliveryDate(new Date(System.currentTimeMillis()));

		try {
			// Each plant department, workstation and day keeps one running total: an existing row
			// is raised or lowered by the figure.
			pdOptimaHistory.loadInfo(oh, false);

			if (increase) {
				oh.setQuantity(oh.getQuantity() + optimaFigure);
			} else {
				oh.setQuantity(oh.getQuantity() - optimaFigure);
			}
			pdOptimaHistory.store(oh);

		} catch (NoDataFoundException e) {
			// A decrease with no row for today is dropped, because there is nothing to subtract
			// from; only an increase creates the row.
			if (increase) {
				if (oh.getPlantDepartment() == null) {
					return;
				}
				oh.setQuantity(optimaFigure);
				pdOptimaHistory.create(oh);
			}
		}
	}

	public void calculateOutgoingRoute(UniqueItem uniqueItem) throws ServerArchipelException {
		// check if there's already outgoing routing info and assign it to the
		// uniqueItem (if it's null it doesnt matter
		UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		} catch (Exception e) {
			uniqueItem.setUniqueItemRoute(null);
		}

		// Determination 0 walks the delivery scheme in Java; determination 1 asks the stored
		// procedure, and only for non-pool items. Any other value leaves the route info as loaded
		// above.
		int deliveryDetermination = getDeliveryDetermination();
		
		Date currentDate = new Date(System.currentTimeMillis());

		if (deliveryDetermination == 0) {

			Route outgoingRoute = null;
			Date routeDate = new Date(System.currentTimeMillis());

			// Look for the next routestop
			try {
				// This cast runs inside the try, so a pool item lands in the catch below and the
				// item still gets a route info with a null outgoing route and today's date.
				DeliveryPoint delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
				// First check if any routestops at all
				boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(uniqueItem.getCustomer().getID(), -1,
						plantProcess == null ? uniqueItem.getBusinessUnit().getPlant().getID()
								: plantProcess.getPlant().getID()) != 0;

				DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
				int count = 0;
				// Get the first possible next route then get the routestop for
				// the related delpoint 
				while (hasStops && count < 365 && outgoingRoute == null) {
					// get the next deliverydate for cust on every iteration
					routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate, uniqueItem.getCustomer().getID(),
							-1, 2, false);

					// Try to get the routestop for the related delpoint
					RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate,
							uniqueItem.getCustomer().getID(), delPoint == null ? -1 : delPoint.getID(),
							plantProcess == null ? uniqueItem.getBusinessUnit().getPlant() : plantProcess.getPlant(),
							0);

					if (routeStop != null) {
						outgoingRoute = routeStop.getRoute();
						ArrayList rs = new ArrayList();
						rs.add(routeStop);
						// The route carries only the one matching stop, so later code that reads
						// its stops sees just the item's own stop.
						outgoingRoute.setAllRouteStops(rs);
					} else {
						// if routestop could not be found, walk 1 day further
						// and try again
						routeDate = ABSUtil.getDatePlusDays(routeDate, 1);
					}
					count++;
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} // update the uniqueItem with outgoingroute info

			// An item with no stored route info gets a new one with ID 0, so the last out route
			// and date can always be set below.
			if (uniqueItem.getUniqueItemRoute() == null) {
				uir = new UniqueItemRoute(0);
				uniqueItem.setUniqueItemRoute(uir);
			}

			uniqueItem.getUniqueItemRoute().setLastOutRoute(outgoingRoute);
			uniqueItem.getUniqueItemRoute().setLastOutDate(routeDate);

		} // CALCULATE the DELIVERY DATE AND ROUTE WITH STORED PROCEDURE CALL
		else if (deliveryDetermination == 1
				&& uniqueItem instanceof UniqueItemNonPool) {
			long plantID = uniqueItem.getBusinessUnit().getPlant().getID();
			long customerId = uniqueItem.getCustomer().getID();
			long delpointId = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint().getID();
			long departmentId = uniqueItem.getDepartment().getID();
			int typeOfMerch = uniqueItem.getProduct().getTypeOfMerchandise();
			ProductListPerCustomer plpc = pdProductListPerCustomer
					.getProductListPerCustomerForUniqueItem(currentDate, uniqueItem, -1, false, true);
			if (plpc == null) {
				// A null date on the second call widens the search when no product list entry is
				// valid today; if both calls find nothing, the item cannot be routed and the scan
				// is refused.
				plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(null, uniqueItem, -1, false, true);
			}
			if (plpc == null) {
				throw new ServerArchipelException(res.getString("msgNoPLPCReturnToStock"));
			}
			long plpcId = plpc.getID();
			long distributionpointId = uniqueItem.getDistributionPointID();
			String addToLog = "N";
			// get the data from a stored procedure
			UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(plantID, customerId,
					delpointId, departmentId, typeOfMerch, currentDate, plpcId, distributionpointId, addToLog, true);

			long uirID = 0;
			try {
				uirID = HelperService.getIDByCode("UNIQUEITEMROUTE", "UNIQUEITEM_ID", "UNIQUEITEM_ID",
						uniqueItem.getID());
			} catch (Exception e) { // no unique item route or more than one
									// found
				uirID = 0;
			}
			// The stored procedure gives only the outgoing part, so the planned and last-in fields
			// are copied over from the stored route row. Without this, saving the new object would
			// blank them.
			if (uirID > 0) {
				UniqueItemRoute uir2 = new UniqueItemRoute(uirID);
				pdUniqueItemRoute.load(uir2);

				uniqueitemroute.setPlannedRS(((UniqueItemRoute) uir2).getPlannedRS());
				uniqueitemroute.setPlannedRouteControl(((UniqueItemRoute) uir2).getPlannedRouteControl());
				uniqueitemroute.setPlannedOutRoute(((UniqueItemRoute) uir2).getPlannedOutRoute());
				uniqueitemroute.setPlannedOutRouteControl(((UniqueItemRoute) uir2).getPlannedOutRouteControl());
				uniqueitemroute.setPlannedOutStop(((UniqueItemRoute) uir2).getPlannedOutStop());
				uniqueitemroute.setPlannedOutDate(((UniqueItemRoute) uir2).getPlannedOutDate());
				uniqueitemroute.setLastInDate(((UniqueItemRoute) uir2).getLastInDate());
				uniqueitemroute.setLastInStop(((UniqueItemRoute) uir2).getLastInStop());
				uniqueitemroute.setLastInRoute(((UniqueItemRoute) uir2).getLastInRoute());
			}
			uniqueItem.setUniqueItemRoute(uniqueitemroute);
			// When a stored row exists, the route info takes the unique item's own ID, since that
			// row is keyed on the item ID.
			uniqueItem.getUniqueItemRoute().setID(uirID > 0 ? uniqueItem.getID() : uniqueItem.getUniqueItemRoute().getID());
			uniqueItem.getUniqueItemRoute().setLastOutDate(uniqueitemroute.getLastOutDate());
			uniqueItem.getUniqueItemRoute().setLastOutRoute(uniqueitemroute.getLastOutRoute());
			uniqueItem.getUniqueItemRoute().setLastOutStop(uniqueitemroute.getLastOutStop());
			if(uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
				try {
					long lastOutRouteNumber = HelperService.getIDByCode("ROUTE", "ROUTE_ID", "ROUTENUMBER", uniqueItem.getUniqueItemRoute().getLastOutRoute().getID());
					// The lookup gives a long that is narrowed to int here. If it fails, the route
					// number is left unset and the route is still used.
					uniqueItem.getUniqueItemRoute().getLastOutRoute().setRouteNumber((int) lastOutRouteNumber);
				} catch (ServerArchipelException se) {
					// Not able to retrieve lastoutroutenumber; don't use!
				}
			}
			if (uniqueItem.getUniqueItemRoute().getLastOutStop() != null) {
				// Unlike the route number lookup, a failure here is not caught and ends the whole
				// calculation.
				long lastOutStop = HelperService.getIDByCode("STOP", "STOP_ID", "STOPNUMBER", uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
				uniqueItem.getUniqueItemRoute().getLastOutStop().setStopNumber((int) lastOutStop);
				
				
				// now have to set the out stop in a collection
				RouteStop routeStop = new RouteStop();
				ArrayList rsList = new ArrayList();
				routeStop.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
				routeStop.setStopID(uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
				routeStop.setStopNumber(uniqueItem.getUniqueItemRoute().getLastOutStop().getStopNumber());
				rsList.add(routeStop);
				if (uniqueItem.getUniqueItemRoute().getLastOutRoute() != null)
					uniqueItem.getUniqueItemRoute().getLastOutRoute().setAllRouteStops(rsList);
			} else if (uniqueitemroute.getPlannedOutRS() != null && uniqueitemroute.getPlannedOutRS().getID() > 0
					&&  uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
				long stopNr = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "STOPNUMBER", uniqueitemroute.getPlannedOutRS().getID());
				uniqueitemroute.getPlannedOutRS().setStopNumber((int) stopNr);
				
				ArrayList rs = new ArrayList();
				rs.add(uniqueitemroute.getPlannedOutRS());
				uniqueItem.getUniqueItemRoute().getLastOutRoute().setAllRouteStops(rs);
			}
		}
	}

	protected boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		try {
			boolean storeNonUniquePerLocation = AppServer.getInstance().getBooleanSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
			return storeNonUniquePerLocation;

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") + " " + "STORENONUNIQUEPERLOCATION" + " "
							+ res.getString("systemsetting_"),
					false, true);
			// Any failure reading the setting is reported and treated as false, so scanning
			// carries on with the default.
			return false;
		}
	}

	public void setInscanDate(Date inscanDate) {
		this.m_inscanDate = inscanDate;
	}

	/**
	 * Create an OutOfCirculationHistory object based on given parameters.
	 * 
	 */

	public OutOfCirculationHistory makeOutOfCirculationHistory(Session session, UniqueItem uniqueitem, RagReason ragReason,
			double enteredPercentage, double calculatedPercentage, int normLifeTime, GenericPrice price,
			SizeDefinition prevSize, boolean forRagBatch, boolean pool, double ragResidualValue,
			ProductListPerCustomer plpc, QualityGrade prevQuality) throws ServerArchipelException {
		int settingOutOfCircHistOpn = 0;
		try {
			settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") + "OUTOFCIRCHISTORYTOPN");
			// If the setting cannot be read it counts as 0, meaning items are not sent straight
			// back to stock because of it.
			settingOutOfCircHistOpn = 0;
		}

		/*
		 * In case the plpc is not known: the plpc is found based on the
		 * customer, product, size and finishing method of the unique item.
		 */
		double replacementPrice = 0.0;
		ProductListPerCustomer plpc1 = null;
		if (plpc == null && uniqueitem.getCustomer() != null) {
			plpc1 = scanService.getProductListPerCustomer(uniqueitem.getCustomer().getID(),
					uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(),
					uniqueitem.getFinishingMethod() != null ? uniqueitem.getFinishingMethod().getID() : -1,
					ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
		}

		// A product list entry found by lookup takes priority; it is only searched for when none
		// was passed in and the item has a customer.
		if (plpc1 != null) {
			replacementPrice = contractService.calculateActualReplacementPrice(plpc1,
					uniqueitem.getUniqueItemFixedInfo());
		} else if (plpc != null) {
			replacementPrice = contractService.calculateActualReplacementPrice(plpc,
					uniqueitem.getUniqueItemFixedInfo());
		}

		try {
			OutOfCirculationHistory history = null;
			if (plantProcess == null)
				history = uniqueitem.makeOutOfCirculationHistory(((Session) getSession()).toUserSession(), ragReason);
			else {
				history = uniqueitem.makeOutOfCirculationHistory(null, ragReason);
				history.setProcessBusinessUnit(uniqueitem.getBusinessUnit());
				String importGDWorkstation = pdWorkstation.getFirstWorkstationCode(plantProcess.getPlant().getID());
				history.setWorkstationCode(importGDWorkstation);
			}
			// set the customer
			if (!pool)
				history.setCustomer(uniqueitem.getCustomer());
			else {
				// For pool items the customer is taken from the distribution point, then from the
				// last distribution point link, then from the related customer.
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null)
					history.setCustomer(((UniqueItemPool) uniqueitem).getDistributionPoint().getDepartment().getCustomer());
				else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null)
					history.setCustomer(((UniqueItemPool) uniqueitem).getLastDistributionPointLink().getDepartmentLink()
							.getCustomerLink().getCustomer());
				else
					history.setCustomer(uniqueitem.getRelatedCustomer());
			}

			// d. check packingNoteID
			if (history.getCustomer() != null) {
				// Set used in printing to determine if we have to print a label
				// or not.
				history.getCustomer().setScansOnDeliveryNote(
						pdCustomer.getScansOnDeliveryNoteForCustomer(history.getCustomer().getID()));

				// -999 marks the history for direct return to stock and -1 sends it on through the
				// product list entry. A history with no customer always gets -1.
				if (history.getCustomer().isReturnedToStockItems() || settingOutOfCircHistOpn == 1)
					// send items directly back to stock
					history.setPackingNoteID(-999);
				else // still go through plpc -> further on
					history.setPackingNoteID(-1);
			} else {
				history.setPackingNoteID(-1);
			}

			// e. determine status
			if (uniqueitem.getLeaseWeeks() != null) { // status scrapped --> system item
				history.setStatus(5);
			} else if (history.getReasonCode() != null && !history.getReasonCode().isChargeResidualValue() && // if the chosen scrap reason in the rag is "normal"
					history.getRagReason() != null && !history.getRagReason().isChargeResidualValue() || // and the chosen rag reason in the batch is "normal"
					uniqueitem.isCustomerOwned() || 
					(getChargeResValueForGrade() != 0 && plpc != null && plpc.isChargeResValueNewOnly()
							&& prevQuality != null && !prevQuality.isNewGarment())) {
				history.setStatus(1);
			} else {
				// usual case
				history.setStatus(0);
			}

			// Plant process imports always get status 1, whatever was decided above.
			if (plantProcess != null) {
				history.setStatus(1);
			}

			// set wearerEmployment and distributionPoint
			if (uniqueitem.getPoolItem() == 2) {
				history.setWearerEmployment(((UniqueItemNonPool) uniqueitem).getWearerEmployment());
				history.setDistributionPoint(((UniqueItemNonPool) uniqueitem).getWearerEmployment()
						.getDistributionPoint());

			}
			if (pool) {
				history.setWearerEmployment(null);
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem).getDistributionPoint());
				} else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem).getLastDistributionPointLink()
							.getDistributionPoint());
				}
				// using the distribution point of the last department of the
				// unique item's related customer
				else if (uniqueitem.getRelatedCustomer() != null) {
					history.setDistributionPoint(new DistributionPoint(pdCustomer
							.getLastDistibutionOfLastDepartment(uniqueitem.getRelatedCustomer().getID())));
				}
			}
			history.setNormLifeTime(normLifeTime);
			history.setChargeType(1);
			if (!forRagBatch) {
				if (uniqueitem.getLeaseWeeks() == null) {
					history.setTheoreticalPercentage(calculatedPercentage);
					history.setEnteredPercentage(enteredPercentage);
					history.setToBeChargePercentage(enteredPercentage);

					if (price != null && uniqueitem.getCustomer() != null) {
						boolean hasResidualValueHistory = AppServer.getInstance().hasModule(
								getSession().getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
						if (!hasResidualValueHistory) {
							history.setResidualValue(price.getPrice());
							history.setAmount(ABSUtil.round(
									history.getResidualValue() * enteredPercentage / 100,
									uniqueitem.getCustomer().getCurrency().getDecimals()));
							history.setCurrency(uniqueitem.getCustomer().getCurrency());

						} else {
							history.setResidualValue(replacementPrice);
							history.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
						}
						// Amount is residual value times entered percentage over 100, rounded to
						// the customer currency decimals. Example: 40.00 at 25% gives 10.00. This
						// runs after the module branch, so amount and currency always end up in
						// customer terms.
						history.setAmount(ABSUtil.round(history.getResidualValue() * enteredPercentage / 100,
								uniqueitem.getCustomer().getCurrency().getDecimals()));
						history.setCurrency(uniqueitem.getCustomer().getCurrency());
					}
				} else {
					// leased item: the entered percentage is the residual
					// value of the item
					history.setTheoreticalPercentage(calculatedPercentage);
					// For a leased item the entered percentage is the item's residual value
					// percentage, while the charge uses the percentage passed in and the fixed
					// residual amount.
					history.setEnteredPercentage(uniqueitem.getResidualValue());
					history.setToBeChargePercentage(enteredPercentage);
					history.setResidualValue(uniqueitem.getResidualValueAmount());
					history.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
					history.setAmount(uniqueitem.getResidualValueAmount());
				}
			} else { // In case of a rag batch: no entered percentage, the
						// theoretical percentage is charged.
				if (uniqueitem.getLeaseWeeks() == null) {
					history.setTheoreticalPercentage(calculatedPercentage);
					history.setEnteredPercentage(0.0);
					history.setToBeChargePercentage(history.getTheoreticalPercentage());
					if (uniqueitem.getCustomer() != null) {
						history.setCurrency(pdCustomer.getCustomerCurrency(uniqueitem.getCustomer().getID()));
					}
				} else {
					// If the item has been leased, the variables in history are
					// different.
					history.setNormLifeTime(0);
					history.setTheoreticalPercentage(uniqueitem.getResidualValue());
					history.setEnteredPercentage(0.0);
					history.setToBeChargePercentage(history.getTheoreticalPercentage());
					history.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
					// Leased items in a rag batch use charge type 3 and norm lifetime 0; all other
					// histories keep charge type 1.
					history.setChargeType(3);
				}
			}
			history.setSizeDefinition(prevSize);
			if (forRagBatch) {
				history.setQualityGrade(null);
				// a rag batch uses the given residual value as value and
				// amount
				history.setResidualValue(ragResidualValue);
				history.setAmount(ragResidualValue);
			}
			return history;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Any failure while building the history is handled here and gives null, so callers
			// must check for null.
			return null;
		}
	}

}
